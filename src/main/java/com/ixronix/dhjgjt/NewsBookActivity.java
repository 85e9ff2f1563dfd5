/*
 * Full-screen host for NKBookView: onCreate sets the booknew layout and calls init, which adds the
 * book view's content into the ll_book container and makes the back image close the activity.
 */
package com.ixronix.dhjgjt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixronix.newUI.NKBookView;

public class NewsBookActivity extends Activity {
	private NKBookView nkbook;
	private Context context;
	LinearLayout ll_book;
	ImageView back;
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.booknew);
		context = this;
		init();
	}

	public void init() {
		ll_book = (LinearLayout) findViewById(R.id.ll_book);
		nkbook = new NKBookView(context);
		// The view must be taken from NKBookView and added here, because the layout holds only an
		// empty container for it.
		view = nkbook.getView();
		ll_book.addView(view);
		back = (ImageView) findViewById(R.id.book_iv_back);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.book_iv_back:
					finish();
					break;

				}
			}
		};
		back.setOnClickListener(listener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
