/*
 * An Android login screen that reads an account and password from two text fields, prompting the
 * user when either is empty. A Handler turns numeric message codes into toast feedback and
 * follow-up actions. On login success it saves the credentials and starts another screen. On
 * registration success it saves them, returns a success result and closes.
 */
package com.ixronix.myspark.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.config.UserInfo;
import com.ixronix.myspark.fragment.FriendFragment;
import com.ixronix.myspark.util.DialogUtil;
import com.ixronix.myspark.util.ETUtil;

public class LoginActivity extends Activity
{
	private EditText LoginAccounts;

	private EditText LoginPassword;

	private Button LoginButton;


    /**
     * Created during construction on the UI thread, so handleMessage runs there. Codes 0, 2 and 3
     * cover connection and login outcomes, 4 to 7 registration outcomes, and any other code is
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				DialogUtil.getInstance().showToast(LoginActivity.this, "连接失败");
				break;
			case 2:
				DialogUtil.getInstance().showToast(LoginActivity.this, "登录成功");
				// The credentials are read from the fields when the message arrives, not when the
				// request was made.
				UserInfo.getInstance(LoginActivity.this).save(
						ETUtil.getText(LoginAccounts), ETUtil.getText(LoginPassword));
				Intent intent = new Intent(LoginActivity.this, FriendFragment.class);
				startActivity(intent);
				break;

			case 3:
				DialogUtil.getInstance().showToast(LoginActivity.this, "登录失败");
				break;
			case 4:
				DialogUtil.getInstance().showToast(LoginActivity.this, "注册失败,服务器没有响应");
				break;
			case 5:
				DialogUtil.getInstance().showToast(LoginActivity.this, "注册成功");

				UserInfo.getInstance(LoginActivity.this).save(
						ETUtil.getText(LoginAccounts), ETUtil.getText(LoginPassword));
				// -1 equals Activity.RESULT_OK, so the caller sees success after finish().
				setResult(-1);
				finish();

				break;
			case 6:
				DialogUtil.getInstance().showToast(LoginActivity.this, "注册失败,错误409");
				break;
			case 7:
				DialogUtil.getInstance().showToast(LoginActivity.this, "注册失败,其他错误");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// The fields must be bound before the listener and the startup login call read them.
		findViewById();
		setListener();
		//自动登录
		this.login(ETUtil.getText(LoginAccounts), ETUtil.getText(LoginPassword));
	}

	private void setListener()
	{
		this.LoginButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				login(ETUtil.getText(LoginAccounts), ETUtil.getText(LoginPassword));
			}

		});
	}

	/**
	 * This overload takes no arguments, so it does not hide Activity.findViewById(int), which it
	 * calls.
	 */
	private void findViewById()
	{
		this.LoginAccounts = (EditText) findViewById(R.id.login_accounts);
		this.LoginPassword = (EditText) findViewById(R.id.login_password);
		this.LoginButton = (Button) findViewById(R.id.login_btn);

	}

	private void login(String account, String password)
	{
		// The check reads the fields directly rather than the passed strings.
		if (ETUtil.isEmpty(LoginAccounts, LoginPassword))
		{
			DialogUtil.getInstance().showToast(this, "请填写完整信息");
		}

	}

}
