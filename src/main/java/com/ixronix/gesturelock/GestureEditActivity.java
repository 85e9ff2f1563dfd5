package com.ixronix.gesturelock;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;

/**
 * Sets the gesture password: drawn twice alike (at least 4 points), it is stored and the screen
 * closes with RESULT_OK.
 */
public class GestureEditActivity extends Activity implements GestureView.OnGestureListener {
	private TextView tvTip;
	private GestureView gestureView;
	private String first;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_activity);
		tvTip = (TextView) findViewById(R.id.text_tip);
		tvTip.setText("请绘制手势密码");
		gestureView = new GestureView(this, this);
		((FrameLayout) findViewById(R.id.gesture_container)).addView(gestureView);
	}

	@Override
	public void onGesture(String code) {
		if (code.length() < 4) {
			tvTip.setText("至少连接4个点，请重新绘制");
			gestureView.showWrong(true);
		} else if (first == null) {
			first = code;
			tvTip.setText("请再次绘制手势密码");
			gestureView.showWrong(false);
		} else if (first.equals(code)) {
			ParamMng param = new ParamMng(this);
			param.init();
			param.setGesturePassword(code);
			setResult(RESULT_OK);
			finish();
		} else {
			first = null;
			tvTip.setText("两次绘制不一致，请重新绘制");
			gestureView.showWrong(true);
		}
	}
}
