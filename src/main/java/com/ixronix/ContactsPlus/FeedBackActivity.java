/*
 * Lets the user type feedback and post it to a server. onCreate loads the layout and builds a
 * ParamMng, calling init then refresh, before wiring the views. The submit handler later reads the
 * phone number, host and port from that ParamMng. Tapping back finishes the activity. Tapping
 * submit checks connectivity and non-empty trimmed text, builds a form map with an action code and
 * device details, and posts it through MyNetProcess. Its completion callback closes the screen
 * only when the reply's SUCCESS field is the string "true".
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.dhjgjt.R;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.NetStatus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedBackActivity extends Activity {
	MyNetProcess mnp;
	private Map<String, String> param;
	private ParamMng paramMng;
	Context context;
	private EditText feedback_et;// 反馈内容
	private ImageView back_iv;// 返回
	private TextView submit_tv;// 提交

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		paramMng = new ParamMng(FeedBackActivity.this);
		context = FeedBackActivity.this;
		// Both calls run before init wires the listeners, so any click handler sees a ParamMng
		// that has already been initialised and refreshed.
		paramMng.init();
		paramMng.refresh();
		init();
	}

	public void init() {
		feedback_et = (EditText) findViewById(R.id.feedback_content);
		back_iv = (ImageView) findViewById(R.id.feedback_iv_back);
		submit_tv = (TextView) findViewById(R.id.feedback_tv_submit);
		back_iv.setOnClickListener(clickListener);
		submit_tv.setOnClickListener(clickListener);
		feedback_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The toast appears only when the trimmed text is exactly 500 characters long; at
				// 499 or 501 nothing is shown.
				if (feedback_et.getText().toString().trim().length() == 500) {
					Toast.makeText(FeedBackActivity.this, "意见内容超出范围，字数请在500字以内。",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.feedback_iv_back:
				FeedBackActivity.this.finish();
				break;
			case R.id.feedback_tv_submit:
				// A fresh map on each submit means keys from an earlier attempt never carry over.
				param = new HashMap<String, String>();
				String feedback_content = feedback_et.getText().toString()
						.trim();
				Log.v("feedback", feedback_content);
				// Connectivity is checked before emptiness, so empty text while offline shows the
				// network message, not the empty-input prompt.
				if (NetStatus.isConnecting(FeedBackActivity.this)) {
					if (!feedback_content.equals("")) {
						param.put("ACTION", "SET_YJFK");
						// The body starts with a header between @ signs holding the OS release and
						// device model, followed by a newline and the user's text.
						param.put("YJFK", "@android "
								+ android.os.Build.VERSION.RELEASE + " 机型："
								+ android.os.Build.MODEL + "@\n "
								+ feedback_content);
						param.put("SJHM", paramMng.GetPhoneNumber());
						param.put("SJLX", "android");
						param.put("BM", GlobalVariable.PACKAGE_NAME);
						param.put("BBH", GlobalVariable.PACKAGE_CODE);
						mnp = new MyNetProcess()
								.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
									@Override
									public void onComplete(boolean isSuccess,
											Object object) {
										// A reply that is not JSON, or a null reply, throws here
										// and shows a failure toast.
										try {
											JSONObject objec = new JSONObject(
													object.toString());
											// optString yields an empty string for a missing key,
											// so a reply without SUCCESS takes the failure branch
											// and shows the raw reply.
											if (objec.optString("SUCCESS")
													.equals("true")) {
												Toast.makeText(
														FeedBackActivity.this,
														"您的意见已收录，谢谢！",
														Toast.LENGTH_SHORT)
														.show();
												FeedBackActivity.this.finish();
											} else {
												Toast.makeText(
														FeedBackActivity.this, "提交失败:"
																+ object.toString(),
														Toast.LENGTH_SHORT)
														.show();
											}
										} catch (Exception e) {
											e.printStackTrace();
											Toast.makeText(
													FeedBackActivity.this, "提交失败",
													Toast.LENGTH_SHORT)
													.show();
										}
									}
								});
						mnp.doPost("http://" + paramMng.m_ip + ":"
								+ paramMng.m_port + "/" + GlobalVariable.COM
								+ "/servlet/BaseQuestServ", param, context);
						Log.v("feedback\turl", "http://" + paramMng.m_ip + ":"
								+ paramMng.m_port + "/" + GlobalVariable.COM
								+ "/servlet/BaseQuestServ");
					} else {
						Toast.makeText(FeedBackActivity.this, "请输入您的意见，谢谢！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(FeedBackActivity.this, "对不起，网络异常!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};
}
