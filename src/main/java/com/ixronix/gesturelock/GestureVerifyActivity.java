package com.ixronix.gesturelock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixronix.ContactsPlus.ContactsPlusActivity;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;

/**
 * Asks for the stored gesture password at start; the right gesture opens the main screen.
 */
public class GestureVerifyActivity extends Activity implements GestureView.OnGestureListener {
	private TextView tvTip;
	private GestureView gestureView;
	private ParamMng param;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_activity);
		param = new ParamMng(this);
		param.init();
		tvTip = (TextView) findViewById(R.id.text_tip);
		tvTip.setText("请绘制手势密码");
		gestureView = new GestureView(this, this);
		((FrameLayout) findViewById(R.id.gesture_container)).addView(gestureView);
	}

	@Override
	public void onGesture(String code) {
		if (code.equals(param.getGesturePassword())) {
			startActivity(new Intent(this, ContactsPlusActivity.class));
			finish();
		} else {
			tvTip.setText("手势密码错误，请重新绘制");
			gestureView.showWrong(true);
		}
	}
}
