package com.ixronix.dhjgjt;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.ixronix.newUI.NoticeClassView;

/**
 * My favourites: the notices kept in the file "jarraycollect", listed by NoticeClassView in its
 * "collect" mode; the list is read again each time the screen shows.
 */
public class CollectActivity extends Activity {
	private NoticeClassView nview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchtz);
		nview = new NoticeClassView(this, new String[0], "collect");
		((LinearLayout) findViewById(R.id.ll_searchmain)).addView(nview.getView());
	}

	@Override
	protected void onResume() {
		super.onResume();
		nview.refresh();
	}
}
