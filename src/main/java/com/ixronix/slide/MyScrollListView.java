package com.ixronix.slide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh. Its first row is always the refresh header (so item positions
 * are one more than the data index); it is hidden until the list, scrolled to the top, is pulled
 * down. Pulled far enough and released, it shows "refreshing" and calls the OnRefreshListener with
 * its tips text, progress bar and last-updated text; onRefreshComplete() hides it again.
 * When a scroll that moved towards the end comes to rest on the last row, OnBottomListener is
 * called (load the next page); when that happens again with no rows added since, the
 * OnBottomTwiceListener is called as well.
 */
public class MyScrollListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh(TextView tipsTextview, ProgressBar progressBar, TextView lastUpdatedTextView);
	}

	public interface OnBottomListener {
		void onBottom();
	}

	public interface OnBottomTwiceListener {
		void onBottomTwice();
	}

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The header moves a third of the finger's way. */
	private static final int RATIO = 3;

	private LinearLayout header;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ProgressBar progressBar;
	private int headerHeight;
	private int state = DONE;
	private boolean isRecord;
	private int startY;
	private int downY;
	private boolean towardsEnd;
	private int lastBottomCount = -1;

	private OnRefreshListener refreshListener;
	private OnBottomListener bottomListener;
	private OnBottomTwiceListener bottomTwiceListener;

	public MyScrollListView(Context context) {
		super(context);
		init(context);
	}

	public MyScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		header.setGravity(Gravity.CENTER);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		row.setPadding(0, pad, 0, pad / 2);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.INVISIBLE);
		row.addView(progressBar);
		tipsTextview = new TextView(context);
		tipsTextview.setText("下拉刷新");
		tipsTextview.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tipsTextview.setPadding(pad, 0, 0, 0);
		row.addView(tipsTextview);
		header.addView(row);
		lastUpdatedTextView = new TextView(context);
		lastUpdatedTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		lastUpdatedTextView.setPadding(0, 0, 0, pad);
		header.addView(lastUpdatedTextView);
		header.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		header.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(header, null, false);

		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && towardsEnd && atBottom()) {
					boolean again = getCount() == lastBottomCount;
					lastBottomCount = getCount();
					if (bottomListener != null) {
						bottomListener.onBottom();
					}
					if (again && bottomTwiceListener != null) {
						bottomTwiceListener.onBottomTwice();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
	}

	private boolean atBottom() {
		return getCount() > getHeaderViewsCount() && getLastVisiblePosition() == getCount() - 1;
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setonBottomListener(OnBottomListener bottomListener) {
		this.bottomListener = bottomListener;
	}

	public void setonBottomTwiceListener(OnBottomTwiceListener bottomTwiceListener) {
		this.bottomTwiceListener = bottomTwiceListener;
	}

	/** Hides the header after a refresh and notes the time. */
	public void onRefreshComplete() {
		if (state == REFRESHING) {
			lastUpdatedTextView.setText("最近更新："
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		}
		changeState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = y;
			towardsEnd = false;
			if (getFirstVisiblePosition() == 0) {
				isRecord = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (refreshListener == null || state == REFRESHING) {
				break;
			}
			if (!isRecord && getFirstVisiblePosition() == 0) {
				isRecord = true;
				startY = y;
			}
			if (isRecord) {
				int pull = (y - startY) / RATIO;
				if (pull > 0 && getFirstVisiblePosition() == 0) {
					changeState(pull >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					header.setPadding(0, pull - headerHeight, 0, 0);
				} else if (state != DONE) {
					changeState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			towardsEnd = y < downY;
			isRecord = false;
			if (state == RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
				changeState(REFRESHING);
				refreshListener.onRefresh(tipsTextview, progressBar, lastUpdatedTextView);
			} else if (state != REFRESHING) {
				changeState(DONE);
			}
			break;
		}
		return super.onTouchEvent(event);
	}

	private void changeState(int newState) {
		state = newState;
		switch (newState) {
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.INVISIBLE);
			tipsTextview.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.INVISIBLE);
			tipsTextview.setText("松开刷新");
			break;
		case REFRESHING:
			header.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText("正在刷新...");
			break;
		default:
			header.setPadding(0, -headerHeight, 0, 0);
			progressBar.setVisibility(View.INVISIBLE);
			tipsTextview.setText("下拉刷新");
			break;
		}
	}
}
