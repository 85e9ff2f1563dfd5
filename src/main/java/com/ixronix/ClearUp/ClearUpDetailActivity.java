/*
 * Builds a list that mixes group header rows, marked by a null phone, with contact rows, and keeps
 * a side bar of 26 letters in step with it. initContactData must run before initViews, because the
 * letter adapter reads mLetters and the touch handler reads mLetterAndIndexMap. Dragging on the
 * bar jumps the list to the header whose name equals the touched letter, and scrolling the list
 * highlights the letter of the first visible row. A large letter overlay is shown during jumps and
 * flings and hidden one second after the gesture ends.
 */
package com.ixronix.ClearUp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists local contacts under group header rows, with an A–Z letter bar at the side. Tapping a
 * contact row opens the merge screen for that row's name.
 */
public class ClearUpDetailActivity extends Activity {

	Context context;
	private ListView mContactListView;
	private ListView mLetterListView;

	private TextView mIndexLetterView;

	private List<ClearUpContact> mContactDataList = new ArrayList<ClearUpContact>();
	private String[] mLetters;
	/**
	 * Maps a header name to its row position in mContactDataList. Only header rows go in, so a
	 * letter finds a row only if a header is named exactly that letter.
	 */
	private HashMap<String, Integer> mLetterAndIndexMap = new HashMap<String, Integer>();
	/**
	 * The position last jumped to from the bar, -1 until the first jump, so repeated touch events
	 * over the same letter do not re-select the row.
	 */
	private int mChooseIndex = -1;
	private ContactListAdapter mContactListAdapter;
	private LetterListAdapter mLetterListAdapter;
	private Handler mHandler = null;
	private final int DISMISS_MSG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clearup_detailactivity);
		context = this;

		initContactData();
		findViews();
		initViews();
		mContactListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ClearUpContact data = mContactDataList.get(position);
						// Header rows carry no phone and are not merge targets.
						if (data.getPhone() == null) {
							return;
						}
						Log.v("getName", data.getName());
						Log.v("getPhone", data.getPhone());
						Log.v("getSortKey", data.getSortKey());

						Intent intent = new Intent();
						intent.setClass(context,ClearUpAmalgamateActivity.class);
						// ClearUpAmalgamateActivity reads only the "getName" extra and looks up
						// the numbers itself.
						intent.putExtra("getName", data.getName());
						intent.putExtra("getPhone", data.getPhone());

						startActivity(intent);
						
					}
				});

	}

	private void initContactData() {
		List<ClearUpContact> cups = ClearUpUtils.getLocalContactList(this,
				false, true);
		mContactDataList.addAll(cups);
		mLetters = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I",
				"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
				"V", "W", "X", "Y", "Z" };

		for (int i = 0; i < mContactDataList.size(); i++) {
			ClearUpContact data = mContactDataList.get(i);
			// A null phone marks a header row; if several headers share a name, the later position
			// replaces the earlier one.
			if (data.getPhone() == null) {
				mLetterAndIndexMap.put(mContactDataList.get(i).getName(), i);
			}
		}
	}

	private void findViews() {
		mContactListView = (ListView) findViewById(R.id.contact_list);
		mLetterListView = (ListView) findViewById(R.id.letter_list);
		mIndexLetterView = (TextView) findViewById(R.id.index_letter);
	}

	private void initViews() {
		mLetterListAdapter = new LetterListAdapter(this);
		mLetterListAdapter.setSelect("A");
		mLetterListView.setAdapter(mLetterListAdapter);
		mContactListAdapter = new ContactListAdapter(
				this, mContactDataList);
		mContactListView.setAdapter(mContactListAdapter);

		mContactListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			private int mScrollState;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
				// When scrolling stops, the overlay is scheduled to hide after one second.
				if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					dismissIndexLetter();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				String letter;
				// During a fling the overlay follows the first visible row's letter; during a
				// finger drag only the bar highlight changes.
				if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					letter = mContactListAdapter
							.getFirstPinyin(firstVisibleItem);
					mLetterListAdapter.setSelect(letter);
					showIndexLetter(mLetterListAdapter.getSelect());
				} else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					letter = mContactListAdapter
							.getFirstPinyin(firstVisibleItem);
					mLetterListAdapter.setSelect(letter);
				}
			}

		});

		mLetterListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String letter;
				float y = event.getY();
				// Maps the touch height onto the 26 letters: with a 520-pixel bar, y = 130 gives
				// 130 * 26 / 520 = 6.5, truncated to 6, which is letter G. Touches above or below
				// the bar are clamped to A or Z.
				int index = (int) (y * mLetters.length / mLetterListView
						.getHeight());
				if (index >= mLetters.length) {
					index = mLetters.length - 1;
				}
				if (index < 0) {
					index = 0;
				}
				letter = mLetters[index];
				// Reused as the target row. It stays -1 when the letter has no header, so the list
				// does not move.
				index = -1;
				if (mLetterAndIndexMap.containsKey(letter)) {
					index = mLetterAndIndexMap.get(letter);
				}
				int oldChooseIdx = mChooseIndex;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A gray background marks the bar as pressed until ACTION_UP clears it.
					v.setBackgroundColor(Color.LTGRAY);
					mLetterListAdapter.setSelect(letter);
					if (index != -1 && index != oldChooseIdx) {
						showIndexLetter(letter);
						mContactListView.setSelection(index);
						mChooseIndex = index;
					}
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundColor(Color.TRANSPARENT);
					dismissIndexLetter();
					break;
				case MotionEvent.ACTION_MOVE:
					mLetterListAdapter.setSelect(letter);
					if (index != -1 && index != oldChooseIdx) {
						showIndexLetter(letter);
						mContactListView.setSelection(index);
						mChooseIndex = index;
					}
					break;
				default:
					break;
				}
				// Returns false so this listener does not mark the event consumed.
				return false;
			}
		});
	}

	/**
	 * Cancels any pending hide, so an overlay shown again within the one-second delay stays up.
	 */
	private void showIndexLetter(String letter) {
		if (mIndexLetterView.getVisibility() == View.GONE) {
			mIndexLetterView.setVisibility(View.VISIBLE);
		}
		if (mHandler != null) {
			mHandler.removeMessages(DISMISS_MSG);
		}
		mIndexLetterView.setText(letter);
	}

	private void dismissIndexLetter() {
		if (mIndexLetterView.getVisibility() == View.VISIBLE) {
			if (mHandler != null) {
				mHandler.removeMessages(DISMISS_MSG);
			}
			// A fresh Handler is made for each dismissal after clearing the old one's message.
			// showIndexLetter cancels through the current field, so only the latest delayed hide
			// can fire.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == DISMISS_MSG) {
						mIndexLetterView.setVisibility(View.GONE);
					}
				}
			};
			mHandler.sendEmptyMessageDelayed(DISMISS_MSG, 1000);
		}
	}

	private class LetterListAdapter extends ArrayAdapter<String> {

		private String mSelected;

		public LetterListAdapter(Context context) {
			super(context, 0, mLetters);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView letterView = null;
			if (convertView == null) {
				letterView = new TextView(ClearUpDetailActivity.this);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						mContactListView.getMeasuredHeight() / 26);
				letterView.setLayoutParams(params);
				letterView.setGravity(Gravity.CENTER);
				letterView.setTextColor(getResources().getColor(
						R.color.text_gray));
			} else {
				letterView = (TextView) convertView;
			}
			letterView.setText(getItem(position));
			// The comparison ignores case, so the case of the sort key does not affect the
			// highlight.
			if (getItem(position).equalsIgnoreCase(mSelected)) {
				letterView.setTextColor(Color.rgb(0, 204, 0));
			} else {
				letterView.setTextColor(Color.GRAY);
			}
			return letterView;
		}

		public void setSelect(String select) {
			mSelected = select;
			notifyDataSetChanged();
		}

		public String getSelect() {
			return mSelected;
		}
	}

	private class ContactListAdapter extends ArrayAdapter<ClearUpContact> {

		public ContactListAdapter(Context context, List<ClearUpContact> objects) {
			super(context, 0, objects);

		}

		@Override
		public ClearUpContact getItem(int position) {
			return mContactDataList.get(position);
		}

		@Override
		public int getViewTypeCount() {
			// Two view types let the list recycle header views only for headers and contact views
			// only for contacts. This way the holder read from a recycled view's tag has the
			// fields its type needs.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {

			ClearUpContact data = mContactDataList.get(position);
			if (data.getPhone() == null)
				return 0;// 分组名称
			else
				return 1;// 联系人
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ClearUpContact data = getItem(position);

			int iType = getItemViewType(position);
			switch (iType) {
			case 0:
				ViewHolder holder;
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.cleaerupdetail_parent_item, parent, false);

					holder = new ViewHolder();
					holder.parenrttext = (TextView) convertView
							.findViewById(R.id.text);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.parenrttext.setText(data.getName());
				break;
			case 1:
				ViewHolder childholder;

				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.clearupdetail_lv_item, parent, false);
					childholder = new ViewHolder();
					childholder.childname = (TextView) convertView
							.findViewById(R.id.name);
					childholder.childphone = (TextView) convertView
							.findViewById(R.id.phone);
					convertView.setTag(childholder);
				} else {
					childholder = (ViewHolder) convertView.getTag();
				}
				childholder.childname.setText(data.getName());
				childholder.childphone.setText(data.getPhone());
				break;

			default:
				break;
			}

			return convertView;
		}

		public String getFirstPinyin(int position) {
			ClearUpContact data = getItem(position);
			// Uses the whole sort key, uppercased, as the bar letter. It highlights a bar entry
			// only when that key equals one of A to Z, ignoring case.
			return data.getSortKey().toUpperCase();
		}

		/**
		 * Shared by both row kinds: headers fill only parenrttext, and contact rows fill only
		 * childname and childphone.
		 */
		class ViewHolder {
			TextView parenrttext;
			TextView childname;
			TextView childphone;
		}
	}

}
