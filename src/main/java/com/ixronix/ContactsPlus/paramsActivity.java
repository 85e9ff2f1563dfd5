/*
 * Edits the server IP, port and APK download URL kept by ParamMng. The fields start with the
 * current values, and Save writes all three through set_params and closes the screen. Cancel
 * closes the screen without writing anything.
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixronix.dhjgjt.R;

public class paramsActivity extends Activity {

	ParamMng params;

	private Button save_button;
	private Button cancel_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.params);

		final EditText edit_ip = (EditText) findViewById(R.id.edit_Ip);
		final EditText edit_port = (EditText) findViewById(R.id.editPort);
		final EditText edit_url = (EditText) findViewById(R.id.editURL);
		params = new ParamMng(this);
		params.init();
		params.refresh();
		edit_ip.setText(params.m_ip);
		edit_port.setText(params.m_port);
		edit_url.setText(params.m_apk_url);
		save_button = (Button) findViewById(R.id.params_save_button);
		save_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The texts are saved exactly as typed, with no check on the format of the port or
				// address here.
				params.set_params(edit_ip.getText().toString(), edit_port
						.getText().toString(), edit_url.getText().toString());
				paramsActivity.this.finish();
			}
		});

		cancel_button = (Button) findViewById(R.id.params_cancel_button);
		cancel_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				paramsActivity.this.finish();
			}
		});

	}

}
