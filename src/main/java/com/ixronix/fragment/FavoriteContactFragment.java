/*
 * Shows the contacts marked as favourites in a lettered list, with a letter side bar for jumping,
 * tap-to-call and colours taken from an optional skin package. A caller passes a search string to
 * setSearch, which posts one job to a background HandlerThread. That job reloads the favourite CH
 * set from rows with SC = '1' and the userid-to-head-image map, then queries contacts by number,
 * pinyin, name or QY/BMMC and keeps only rows whose CH is a favourite. The result goes to
 * mhandler, which swaps it into aList, the same list the adapter reads, and refreshes the view
 * while messages 1, 0 and 2 show the progress dialog, notify the adapter and dismiss the dialog.
 */
package com.ixronix.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixronix.ContactsPlus.ContactsNewActivity;
import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyContacts;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.MySideBar;
import com.ixronix.ContactsPlus.NewMoCall;
import com.ixronix.ContactsPlus.ViewHolder;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.dhjgjt.R;
import com.ixronix.skin.SkinPackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 收藏联系人界面
 */
public class FavoriteContactFragment extends Fragment implements
		MySideBar.OnTouchingLetterChangedListener {
	MyDB dba;
	/**
	 * Area and department filters passed to every search as LIKE patterns; the default "%" matches
	 * any value, and while both hold these defaults the fallback branch queries without a WHERE
	 * clause.
	 */
	String qy = "%", bmmc = "%";
	private MySideBar myView;
	private TextView overlay;
	/**
	 * One shared runnable, so onTouchingLetterChanged can cancel the pending hide before
	 * scheduling a new one.
	 */
	private OverlayThread overlayThread = new OverlayThread();
	ProgressDialog dialog;

	/**
	 * Rows currently shown; the adapter holds this same list object, so it is only refilled in
	 * place on the mhandler thread and then notified.
	 */
	private ArrayList<MyContacts> aList = new ArrayList<MyContacts>();
	private ContactsAdapter mContactsAdapter;
	private HandlerThread hThread;
	private Handler searchHandler;
	ListView lv;
	private Context m_cx;
	// 查询
	String orderBy = "";
	/**
	 * Last string given to setSearch; searchContact classifies this field with getInputType, so it
	 * should match the str argument.
	 */
	String searchStr = "";
	LinearLayout ll_name;
	TextView tv_name;
	/**
	 * CH values of favourite contacts, rebuilt by refresh before each search and used to drop
	 * non-favourite rows.
	 */
	HashSet<String> hashset = new HashSet<String>();

	/**
	 * Maps userid to userhead path and is looked up with a contact's CH; getImage only puts into
	 * it and nothing here removes entries.
	 */
	private HashMap<String, String> hashImage = new HashMap<String, String>();

	/**
	 * Set true after a background load whose search string was empty, false after a filtered load
	 * or on destroy and detach.
	 */
	public boolean isData = false;

	/**
	 * Runs on hThread. Messages and posts queue in order on mhandler, so the dialog shows first,
	 * then the list swap posted by searchContact runs, then notify (0) and dismiss (2). Favourites
	 * and images must load before searchContact because it filters on hashset and reads hashImage.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			mhandler.sendEmptyMessage(1);
			refresh();
			getImage();
			searchContact(searchStr, qy, bmmc);
			mhandler.sendEmptyMessage(0);
			mhandler.sendEmptyMessage(2);

			if (searchStr.equals("")) {
				isData = true;
			} else {
				isData = false;
			}
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.favorite_contact_fragment, container,
				false);
		m_cx = this.getActivity();
		imageLoad = ImageLoader.getInstance(2, ImageLoader.Type.LIFO);
		dba = new MyDB(m_cx);

		dialog = new ProgressDialog(getActivity());
		// Not cancellable, so it stays up until message 2 from the search job dismisses it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("请稍等...");
		// Created before initVew because initVew attaches it to the list view.
		mContactsAdapter = new ContactsAdapter(m_cx);

		initVew(v);
		return v;
	}

	public void onResume() {
		super.onResume();
		// The skin package is read again each time the fragment resumes, so its current colours
		// are applied.
		changeInit();
	}

	private void initVew(View v) {
		ll_name = (LinearLayout) v.findViewById(R.id.ll_name);
		tv_name = (TextView) v.findViewById(R.id.tv_name);
		lv = (ListView) v.findViewById(R.id.list_all);
		lv.setTextFilterEnabled(true);

		myView = (MySideBar) v.findViewById(R.id.myView);
		myView.setOnTouchingLetterChangedListener(this);
		overlay = (TextView) v.findViewById(R.id.tvLetter);
		overlay.setVisibility(View.INVISIBLE);

		// Sends the ContactsNewActivity.KEYBOARD broadcast on every touch event; returning false
		// leaves scrolling and item clicks to the list itself.
		lv.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Intent intent = new Intent();
				intent.setAction(ContactsNewActivity.KEYBOARD);
				m_cx.sendBroadcast(intent);
				return false;
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int index,
					long arg3) {
				// click go to phone
				MyContacts contact = aList.get(index);

				// index is the row position in aList, so the call screen gets that contact's name
				// and s_num as extras.
				Intent launchCall = new Intent(m_cx, NewMoCall.class);
				launchCall.putExtra("name", contact.name);
				launchCall.putExtra("number", contact.s_num);
				startActivity(launchCall);
			}
		});
		// Set keeps a reference to aList, not a copy, so later in-place changes appear after
		// notifyDataSetChanged.
		mContactsAdapter.Set(aList);
		lv.setAdapter(mContactsAdapter);
	}

	// 改变界面
	private void changeInit() {
		// getIdentifier returns 0 when the skin package lacks the named resource, and each lookup
		// then falls back to the app's own colour; with no skin loaded all three views get the
		// defaults.
		if (SkinPackageManager.getInstance(m_cx).mResources != null) {
			// add skin logic
			Resources mResource = SkinPackageManager.getInstance(m_cx).mResources;
			int color_favo_list_bg = mResource.getIdentifier("favo_list_bg",
					"color", "com.ixronix.skin_res");
			if (color_favo_list_bg == 0) {
				lv.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				lv.setBackgroundColor(mResource.getColor(color_favo_list_bg));
			}

			int icon_favo_img_list_bg = mResource.getIdentifier(
					"favo_img_list_bg", "drawable", "com.ixronix.skin_res");
			// A drawable found in the skin replaces the colour background set just above.
			if (icon_favo_img_list_bg != 0) {
				lv.setBackgroundDrawable(mResource
						.getDrawable(icon_favo_img_list_bg));
			}

			int color_favo_ll_name = mResource.getIdentifier("favo_ll_name",
					"color", "com.ixronix.skin_res");
			if (color_favo_ll_name == 0) {
				ll_name.setBackgroundColor(getResources().getColor(R.color.white));
			} else {
				ll_name.setBackgroundColor(mResource.getColor(color_favo_ll_name));
			}

			int color_favo_tv_name = mResource.getIdentifier("favo_tv_name",
					"color", "com.ixronix.skin_res");
			if (color_favo_tv_name == 0) {
				tv_name.setTextColor(getResources().getColor(R.color.new_color));
			} else {
				tv_name.setTextColor(mResource.getColor(color_favo_tv_name));
			}

		} else {

			lv.setBackgroundColor(getResources().getColor(R.color.white));
			ll_name.setBackgroundColor(getResources().getColor(R.color.white));
			tv_name.setTextColor(getResources().getColor(R.color.new_color));
		}
	}

	public void refresh() {

		// Cleared first so contacts no longer marked SC = '1' are not carried over from the
		// previous search.
		hashset.clear();
		searchFavoriteContact();

	}

	public void getImage() {
		try {
			dba.open();
			// Each row maps userid to its userhead path; a later row with the same userid
			// overwrites the earlier one.
			Cursor c = dba.queryConstantImage(null);

			if (c.moveToFirst()) {
				do {
					hashImage.put(c.getString(c.getColumnIndex("userid")),
							c.getString(c.getColumnIndex("userhead")));
				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing sits in finally so the database is released even when the query or reading
			// throws.
			try {
				dba.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * All calls share one HandlerThread, so the database work runs off the main thread.
	 * Dialog and list updates go back through mhandler, which is bound to the looper of the thread
	 * that created this fragment.
	 */
	public void setSearch(String searchStr) {
		this.searchStr = searchStr;
		if (hThread == null) {
			hThread = new HandlerThread("all_handler");
			hThread.start();
			searchHandler = new Handler(hThread.getLooper());
		}
		searchHandler.post(runnable);

	}

	public void onTouchingLetterChanged(String s) {
		Log.i("coder", "s:" + s);
		overlay.setText(s);
		overlay.setVisibility(View.VISIBLE);
		// Removing the pending hide first restarts the one-second timer, so the letter stays
		// visible while the finger keeps moving over the bar.
		handler.removeCallbacks(overlayThread);
		handler.postDelayed(overlayThread, 1000);
		// Jumps to the first contact whose l_qp starts with the touched letter.
		if (alphaIndexer(s) >= 0) {
			int position = alphaIndexer(s);
			Log.i("coder", "position:" + position);
			lv.setSelection(position);
		}
	}

	/**
	 * Scans aList in order and returns the first index whose l_qp starts with s. Each non-matching
	 * row resets position to 0, so with no match the result is 0, the top, and only an empty list
	 * keeps the starting 27. Example: l_qp values A, B, C and s = "B" give 0 after the first row,
	 * then 1 and stop.
	 */
	public int alphaIndexer(String s) {
		int position = 27;
		// 找到第一个以该字母开头的联系人的位置
		for (int i = 0; i < aList.size(); i++) {
			if (aList.get(i).l_qp.startsWith(s)) {
				position = i;
				break;
			} else {
				position = 0;
			}
		}
		return position;
	}

	private class OverlayThread implements Runnable {
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Bound to the thread that builds the fragment; it times the overlay hide and, on message 0,
	 * reruns searchContact with the current fields on that thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				searchContact(searchStr, qy, bmmc);
				break;

			}
		}

	};

	/**
	 * Also bound to the creating thread: 1 shows the progress dialog, 2 dismisses it, 0 tells the
	 * adapter aList changed.
	 */
	Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dialog.show();
				break;
			case 2:
				dialog.dismiss();
				break;
			case 0:
				mContactsAdapter.notifyDataSetChanged();
				break;

			}
		}

	};

	/**
	 * Collects the CH of every row matching SC = '1' into hashset; only SQLiteException is caught,
	 * so other exceptions reach the caller.
	 */
	public void searchFavoriteContact() {

		try {
			String selection;
			dba.open();
			selection = "SC ='1'";

			Cursor c = dba.getFavoriteCH(selection);

			if (c.moveToFirst()) {
				do {
					String CH = c.getString(c.getColumnIndex("CH"));
					hashset.add(CH);
				} while (c.moveToNext());
			}
			c.close();
			dba.close();

		} catch (SQLiteException se) {
			Log.v("getContacts caught", se.getMessage());
		}
	}

	// 查询联系人
	public void searchContact(String str, String qy, String bmmc) {
		String selection;
		long start = System.currentTimeMillis();
		// The type comes from the searchStr field, while the LIKE patterns are built from str.
		int inputType = getInputType(searchStr);

		final ArrayList<MyContacts> result = new ArrayList<MyContacts>();
		String[] columns = new String[] { "DH", "XM", "QP", "CH", "QY", "BMMC" };
		String[] selectionArgs = null;
		// Type 0, digits only: for "138" both DH and CH are matched against "%138%".
		if (inputType == 0) {
			// 数字
			if (bmmc == "全部联系人") {
				selection = " DH like ? OR CH like ?";
				selectionArgs = new String[] { "%" + str + "%", "%" + str + "%" };
			} else {
				// With area and department filtering, qy and bmmc are bound without added
				// wildcards, so they act as patterns only through any % they already contain.
				selection = " ( DH like ? OR CH like ? ) and "
						+ "( QY like ? AND BMMC like ? )";
				selectionArgs = new String[] { "%" + str + "%",
						"%" + str + "%", qy, bmmc };
			}
		} else if (inputType == 1) {
			// 拼音
			if (bmmc == "全部联系人") {
				// 匹配简拼或全拼
				selection = "JP like ?" + "or QP" + " like ?";
				// JP is matched with the input as typed and QP with its upper-case form; for "zs"
				// the arguments are "%zs%" and "%ZS%".
				selectionArgs = new String[] { "%" + str + "%",
						"%" + str.toUpperCase() + "%" };
			} else {
				selection = "JP like ?" + "or QP"
						+ " like ? and ( QY like ? AND BMMC like ?)";
				selectionArgs = new String[] { "%" + str + "%",
						"%" + str.toUpperCase() + "%", qy, bmmc };
			}
		} else if (inputType == 2) {
			// 姓名
			if (bmmc == "全部联系人") {
				selection = "XM like ?";
				selectionArgs = new String[] { "%" + str + "%" };
			} else {
				selection = "XM like ? and ( QY like ? AND BMMC like ?)";
				selectionArgs = new String[] { "%" + str + "%", qy, bmmc };
			}
		} else {
			// Type 3 covers the empty string and mixed input such as "a1"; no text condition is
			// added, only the optional QY/BMMC filter.
			if (bmmc == "全部联系人") {
				selection = null;
			} else if (bmmc == "%" && qy == "%") {
				selection = null;
			} else {
				selection = "QY like ? AND BMMC like ?";

				selectionArgs = new String[] { qy, bmmc };

			}
		}
		Log.v("favoritecontacts contact sql", "sql:" + selection + "____");

		Log.v("contact activity断点1", (System.currentTimeMillis() - start) + "ms");
		try {
			dba.open();

			// Rows come back in orderBy order, empty here; the adapter's letter headers only merge
			// adjacent rows with the same first l_qp letter.
			Cursor c = dba.getContactsOrderBy(columns, selection,
					selectionArgs, orderBy);

			try {
				if (c.moveToFirst()) {
					do {
						String DH = c.getString(c.getColumnIndex("DH"));
						String XM = c.getString(c.getColumnIndex("XM"));
						String CH = c.getString(c.getColumnIndex("CH"));
						String QP = c.getString(c.getColumnIndex("QP"));
						String QY = c.getString(c.getColumnIndex("QY"));
						String BMMC = c.getString(c.getColumnIndex("BMMC"));
						String imagePath = "";
						try {
							// The head image is looked up by CH against hashImage's userid keys; a
							// missing entry becomes "" rather than null so getView can split it.
							imagePath = hashImage.get(CH);
							if (imagePath == null) {
								imagePath = "";
							}
						} catch (Exception e) {
							e.printStackTrace();
							imagePath = "";
						}

						MyContacts tmp = new MyContacts(XM, DH, QP, imagePath,
								QY, BMMC, true, CH);

						// Favourite filtering happens here, after the query, by checking CH
						// against hashset.
						if (hashset.contains(CH)) {
							result.add(tmp);
						}

					} while (c.moveToNext());
					Log.v("contact activity断点2",
							(System.currentTimeMillis() - start) + "ms");
				}

			} catch (Exception e) {

			} finally {
				// The cursor is closed even when reading a row fails; such a failure leaves result
				// with the rows read so far.
				c.close();
			}
			dba.close();
		} catch (SQLiteException se) {
			Log.v("getContacts caught", se.getMessage());
		}
		Log.v("contact activity断点3", (System.currentTimeMillis() - start) + "ms");
		// aList is refilled on mhandler's thread, where the list view reads it, not on the
		// background thread running this search.
		mhandler.post(new Runnable() {
			public void run() {
				aList.clear();
				aList.addAll(result);
				mContactsAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * Returns 0 when the whole string is digits, 1 when it is only ASCII letters, 2 when it
	 * contains any character in U+4E00..U+9FA5, otherwise 3. The empty string matches none and
	 * gives 3; "张3" gives 2 and "a1" gives 3.
	 */
	public int getInputType(String searchStr) {
		String regEx_name = "[\\u4e00-\\u9fa5]";
		String regEx_py = "^[A-Za-z]+$";
		String regEx_number = "^\\d+$";
		Pattern p = Pattern.compile(regEx_number);
		Matcher m = p.matcher(searchStr);
		boolean result = m.find();
		if (result) {
			return 0;

		} else {
			Pattern p2 = Pattern.compile(regEx_py);
			Matcher m2 = p2.matcher(searchStr);
			boolean result2 = m2.find();
			if (result2) {
				return 1;
			} else {

				Pattern p3 = Pattern.compile(regEx_name);
				Matcher m3 = p3.matcher(searchStr);
				boolean result3 = m3.find();
				if (result3) {
					return 2;
				} else {
					return 3;

				}

			}

		}
	}

	/**
	 * Reads rows from the list given to Set, which must be called before the list view asks for
	 * getCount.
	 */
	class ContactsAdapter extends BaseAdapter implements SectionIndexer {

		private LayoutInflater mInflater;
		private ArrayList<MyContacts> conList;

		public ContactsAdapter(Context _context) {
			mInflater = LayoutInflater.from(m_cx);

		}

		/**
		 * Row drawn with a red background; the default -1 matches no position.
		 */
		private int selectItem = -1;

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		public void Set(ArrayList<MyContacts> list) {
			conList = list;
		}

		public int getCount() {
			return conList.size();
		}

		public MyContacts getItem(int position) {
			return conList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public int getPositionForSection(int arg0) {
			return 0;
		}

		public int getSectionForPosition(int arg0) {
			return 0;
		}

		public Object[] getSections() {
			return null;
		}

		public View getView(int position, View v, ViewGroup parent) {

			ViewHolder holder;

			// A recycled row without a holder tag is treated as new and inflated again.
			if (v == null || v.getTag() == null) {
				v = mInflater.inflate(R.layout.contact_row, null);

				holder = new ViewHolder();
				holder.mName = (TextView) v.findViewById(R.id.name);
				holder.mNumber = (TextView) v.findViewById(R.id.number);
				holder.tv_catalog = (TextView) v.findViewById(R.id.tv_catalog);
				holder.llItem = (RelativeLayout) v
						.findViewById(R.id.contactitem_layout);
				holder.img = (ImageView) v
						.findViewById(R.id.contactitem_avatar_iv);

				holder.iv_favorite = (ImageView) v
						.findViewById(R.id.iv_favorite);
				holder.tv_bmmc = (TextView) v.findViewById(R.id.tv_bmmc);
				holder.tv_qy = (TextView) v.findViewById(R.id.tv_qy);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			// Same skin lookup pattern as changeInit, repeated for each row: a 0 identifier falls
			// back to the app colour.
			if (SkinPackageManager.getInstance(m_cx).mResources != null) {
				Resources mResource = SkinPackageManager.getInstance(m_cx).mResources;
				int color_favo_list_tv_catlog_bg = mResource.getIdentifier(
						"favo_list_tv_catlog_bg", "color", "com.ixronix.skin_res");
				if (color_favo_list_tv_catlog_bg == 0) {
					holder.tv_catalog.setBackgroundColor(getResources().getColor(
							R.color.grey_guide));
				} else {
					holder.tv_catalog.setBackgroundColor(mResource
							.getColor(color_favo_list_tv_catlog_bg));

				}

				int color_favo_list_tv_catlog = mResource.getIdentifier(
						"favo_list_tv_catlog", "color", "com.ixronix.skin_res");
				if (color_favo_list_tv_catlog == 0) {
					holder.tv_catalog.setTextColor(getResources().getColor(
							R.color.weixin));
				} else {
					holder.tv_catalog.setTextColor(mResource
							.getColor(color_favo_list_tv_catlog));
				}

				int color_favo_list_tv_name = mResource.getIdentifier(
						"favo_list_tv_name", "color", "com.ixronix.skin_res");
				if (color_favo_list_tv_name == 0) {
					holder.mName.setTextColor(getResources().getColor(
							R.color.contact_name));
				} else {
					holder.mName.setTextColor(mResource
							.getColor(color_favo_list_tv_name));
				}

				int color_favo_list_tv_number = mResource.getIdentifier(
						"favo_list_tv_number", "color", "com.ixronix.skin_res");
				if (color_favo_list_tv_number == 0) {
					holder.mNumber.setTextColor(getResources().getColor(
							R.color.contact_name));
				} else {
					holder.mNumber.setTextColor(mResource
							.getColor(color_favo_list_tv_number));
				}

				int color_favo_list_tv_bmmc = mResource.getIdentifier(
						"favo_list_tv_bmmc", "color", "com.ixronix.skin_res");
				if (color_favo_list_tv_bmmc == 0) {
					holder.tv_bmmc.setTextColor(getResources().getColor(
							R.color.grey));
				} else {
					holder.tv_bmmc.setTextColor(mResource
							.getColor(color_favo_list_tv_bmmc));
				}

				int color_favo_list_tv_qy = mResource.getIdentifier(
						"favo_list_tv_qy", "color", "com.ixronix.skin_res");
				if (color_favo_list_tv_qy == 0) {
					holder.tv_qy.setTextColor(getResources()
							.getColor(R.color.grey));
				} else {
					holder.tv_qy.setTextColor(mResource
							.getColor(color_favo_list_tv_qy));
				}
			} else {

				holder.tv_catalog.setBackgroundColor(getResources().getColor(
						R.color.grey_guide));
				holder.tv_catalog.setTextColor(getResources().getColor(
						R.color.weixin));
				holder.mName.setTextColor(getResources().getColor(
						R.color.contact_name));
				holder.mNumber.setTextColor(getResources().getColor(
						R.color.contact_name));

				holder.tv_bmmc.setTextColor(getResources()
						.getColor(R.color.grey));
				holder.tv_qy.setTextColor(getResources().getColor(R.color.grey));
			}

			holder.mMyContacts = getItem(position);

			holder.mName.setText(holder.mMyContacts.name);
			holder.mNumber.setText(holder.mMyContacts.s_num);

			holder.tv_bmmc.setText(holder.mMyContacts.bmmc);
			holder.tv_qy.setText(holder.mMyContacts.qy);

			// Hidden because every row that reaches this list passed the favourite check.
			holder.iv_favorite.setVisibility(View.GONE);

			v.setTag(holder);

			if (position == selectItem) {
				v.setBackgroundColor(Color.RED);
			} else {
				v.setBackgroundColor(Color.TRANSPARENT);
			}

			String catalog;
			try {
				// The header letter is the first character of l_qp; an empty l_qp throws here and
				// becomes "#".
				catalog = holder.mMyContacts.l_qp.substring(0, 1);
			} catch (StringIndexOutOfBoundsException e) {
				catalog = "#";
				e.printStackTrace();
			}
			// 如果不是第一行，得到上一个的catalog与本次比较
			if (position == 0) {

				holder.tv_catalog.setVisibility(View.VISIBLE);
				holder.tv_catalog.setText(catalog);

			} else {
				// The previous row is read from aList, the same object as conList. Example: l_qp
				// values LI, LIU, WANG show header L at 0, hide it at 1 and show W at 2.
				String lastCatalog;
				try {
					lastCatalog = aList.get(position - 1).l_qp.substring(0, 1);
				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
					lastCatalog = "#";
				}
				if (catalog.equals(lastCatalog)) {

					holder.tv_catalog.setVisibility(View.GONE);

				} else {
					holder.tv_catalog.setVisibility(View.VISIBLE);
					holder.tv_catalog.setText(catalog);
				}
			}

			String path = "";
			try {
				// Only the file name of imagePath is used: "a/b/123.jpg" gives "123", appended to
				// the GlobalVariable host and helper path under /upload/headfile/. An empty path
				// still gives a URL ending in headfile/.
				String[] sss = holder.mMyContacts.imagePath.split("/");

				String headget = sss[sss.length - 1].replaceAll(".jpg", "");

				path = "http://" + GlobalVariable.IM_IP + "/"
						+ GlobalVariable.IMHELPER
						+ "/upload/headfile/" + headget;

			} catch (Exception e) {
				e.printStackTrace();
			}

			// The default avatar is set before loading; position % 4 cycles the four placeholders,
			// so position 5 uses resId[1].
			holder.img.setImageResource(resId[position % 4]);

			imageLoad.loadImage(path, holder.img);

			holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);

			return v;
		}

	}

	/**
	 * Four default avatars cycled by row position in getView.
	 */
	private int[] resId = new int[] { R.drawable.default_avatar_01,
			R.drawable.default_avatar_02, R.drawable.default_avatar_03,
			R.drawable.default_avatar_04 };

	private ImageLoader imageLoad;

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		super.onDestroy();
		isData = false;
		// The thread is stopped and cleared so a later setSearch starts a fresh one.
		if (hThread != null) {
			hThread.quit();
			hThread = null;
		}
	}

	public void onDetach() {
		super.onDetach();
		// isData is reset on detach as it is on destroy.
		isData = false;
	}

}
