package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixronix.dhjgjt.R;

/**
 * Switch account: "退出登录" signs this phone out (the next start asks for a login) and returns
 * RESULT_OK; "取消" returns without a change.
 */
public class ExitFromSettings extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_dialog);
		findViewById(R.id.exitBtn0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ParamMng param = new ParamMng(ExitFromSettings.this);
				param.init();
				param.setIsLogin(false);
				param.SetPhoneNumber("");
				GlobalVariable.IS_LOGIN = false;
				setResult(RESULT_OK);
				finish();
			}
		});
		findViewById(R.id.exitBtn1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
