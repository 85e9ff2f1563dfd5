package com.ixronix.ContactsPlus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that reloads when it is pulled down from its top: a header line says so, and
 * OnRefreshListener.onRefresh runs; the owner calls onRefreshComplete when the new rows are in.
 */
public class PullToRefreshListView extends ListView {
	private static final int PULL = 120;
	private OnRefreshListener onRefreshListener;
	private TextView header;
	private float downY = -1;
	private boolean refreshing;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setPadding(10, 10, 10, 10);
		header.setText("下拉刷新");
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			if (downY >= 0 && event.getY() - downY > PULL && !refreshing && onRefreshListener != null) {
				refreshing = true;
				header.setText("正在刷新...");
				onRefreshListener.onRefresh();
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(event);
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setText("下拉刷新");
	}

	public interface OnRefreshListener {
		void onRefresh();
	}
}
