/*
 * Offers three sort options as tappable text views in an alert dialog. A tap records a sort key in
 * the public strOrder field, highlights the tapped view and dismisses the dialog, so the caller
 * reads strOrder after dismissal.
 */
package com.ixronix.ContactsPlus;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

public class Spinner_Sort extends AlertDialog{
	TextView tvName,tvLetter,tvOther;
	/**
	 * Stays the empty string when the dialog is closed without a tap.
	 */
	public String strOrder = "";
	Context context;

	public Spinner_Sort(Context context) {
		super(context);
		this.context = context;
	}
	/**
	 * Sets every option back to white so only the tapped one ends up highlighted.
	 */
	private void setBg(){
		tvName.setBackgroundResource(R.color.white);
		tvLetter.setBackgroundResource(R.color.white);
		tvOther.setBackgroundResource(R.color.white);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spinner_sort);
		this.setTitle("排序");
		tvName = (TextView) findViewById(R.id.spinner_sort_tv_name);
		tvLetter = (TextView) findViewById(R.id.spinner_sort_tv_letter);
		tvOther = (TextView) findViewById(R.id.spinner_sort_tv_other);
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The reset runs first, so the case below colours only the tapped view.
				setBg();
				switch (v.getId()) {
				case R.id.spinner_sort_tv_name:
					strOrder = "XM";
					tvName.setBackgroundResource(R.color.new_blue);
					break;
				case R.id.spinner_sort_tv_letter:
					strOrder = "QP";
					tvLetter.setBackgroundResource(R.color.new_blue);
					break;
				case R.id.spinner_sort_tv_other:
					strOrder = "_id";
					tvOther.setBackgroundResource(R.color.new_blue);
					break;
				default:
					break;
				}
				// Runs after every tap, so exactly one choice is recorded per showing.
				dismiss();
			}
		};
		tvName.setOnClickListener(onClickListener);
		tvLetter.setOnClickListener(onClickListener);
		tvOther.setOnClickListener(onClickListener);
	}
	
	
}
