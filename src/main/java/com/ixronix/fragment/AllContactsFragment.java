/*
 * Shows the full contact list with a search box, qy and bmmc filters, a sort order, favourite
 * stars and avatars. setSearch starts each load on a short-lived background thread, which reloads
 * favourites and avatar paths, rebuilds tList from the database and posts messages to mhandler.
 * mhandler shows the progress dialog, copies tList into aList for the inner adapter and hides the
 * dialog, in that order. A letter side bar jumps the list to the first matching row. Colours come
 * from an optional skin package and fall back to the app's own resources.
 */
package com.ixronix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.Drawable;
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
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.ContactsPlus.Spinner_Sort;
import com.ixronix.ContactsPlus.ViewHolder;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.skin.SkinPackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives side bar letter touches through onTouchingLetterChanged; aList is what the list shows,
 * and tList is the buffer each search rebuilds.
 */
public class AllContactsFragment extends Fragment
		implements
			MySideBar.OnTouchingLetterChangedListener {
	private LinearLayout ll_name;
	private TextView tv_sort;
	private TextView tv_name;
	/**
	 * The default qy and bmmc filters are the LIKE wildcard %, which matches any value, so with no
	 * search text the query needs no WHERE clause.
	 */
	String qy = "%";
	String bmmc = "%";
	private Context m_cx;
	ListView lv;
	private MySideBar myView;
	private TextView overlay;
	/**
	 * A single reused runnable, so removeCallbacks can cancel a pending hide of the letter
	 * overlay.
	 */
	private OverlayThread overlayThread = new OverlayThread();
	/**
	 * aList backs the adapter and is changed only by mhandler. tList is filled by searchContact on
	 * the background thread and copied into aList by message 0.
	 */
	private ArrayList<MyContacts> aList = new ArrayList<MyContacts>();
	private ArrayList<MyContacts> tList = new ArrayList<MyContacts>();
	private ContactsAdapter mContactsAdapter;
	/**
	 * The sort clause comes from spinner_Sort when it closes and is passed to every contact query.
	 * It stays empty until a sort is picked.
	 */
	String orderBy = "";
	TextView iv_sort;
	Spinner_Sort spinner_Sort;
	ProgressDialog dialog;
	/**
	 * Holds the last text given to setSearch. The background runnable and getInputType read this
	 * field, not a parameter.
	 */
	String searchStr = "";
	MyDB dba;
	ParamMng param;
	int index;
	/**
	 * getView resets this to 0 whenever it shows a header and increments it for each row it draws.
	 */
	int cFlag;
	int[] resColor = {R.color.white,R.color.new_green};
	public static final int AllF = 22;
	/**
	 * Holds the CH values of contacts marked as favourites. The background load writes it and
	 * getView reads it, so each access locks on the set itself.
	 */
	HashSet<String> hashset = new HashSet<String>();
	final int MOCALL = 1;
	// 为加载图片做准备
	private HashMap<String, String> hashImage = new HashMap<String, String>();
	/**
	 * Set by the background load to true after a search with empty text, otherwise false. Detach
	 * and destroy reset it.
	 */
	public boolean isData = false;
	private final String TAG = "AllContactsFragment";

	/**
	 * Holds the qy values a row may have to be listed. It is filled from param's default QY JSON,
	 * and when it is empty every row passes.
	 */
	HashSet<String> qyset = new HashSet<String>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.all_contacts_fragment, container,
				false);
		m_cx = getActivity();
		param = new ParamMng(m_cx);
		param.init();
		// Each object in the stored JSON array adds its qy string. A parse error is only printed,
		// and the entries read before it are kept.
		try {
			JSONArray jarray = new JSONArray(param.getDefualtQY());
			Log.v("Deafualt QY--->",param.getDefualtQY() + "__");
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject j = jarray.optJSONObject(i);
				qyset.add(j.optString("qy"));
				Log.v("Qy--->",j.optString("qy") + "__");
			}
		} catch (JSONException e) {
				e.printStackTrace();
		}
		dialog = new ProgressDialog(getActivity());
		dba = new MyDB(m_cx);
		// The dialog cannot be cancelled or touched away, so only message 2 on mhandler closes it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setMessage("请稍等...");
		Log.v(TAG, "0");

		// 加载头像
		mContactsAdapter = new ContactsAdapter(m_cx);
		spinner_Sort = new Spinner_Sort(m_cx);

		Log.v(TAG, "2");
		initVew(v);
		Log.v(TAG, "4");
		return v;
	}

	/**
	 * Puts nothing into outState and does not call super.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState){
		
	}
	/**
	 * Wires the list, side bar, overlay and sort control. onCreateView must create
	 * mContactsAdapter and spinner_Sort before this runs.
	 */
	private void initVew(View v) {
		ll_name = (LinearLayout)v.findViewById(R.id.ll_name);
		tv_sort = (TextView)v.findViewById(R.id.tv_sort);
		tv_name = (TextView)v.findViewById(R.id.tv_name);
		lv = (ListView) v.findViewById(R.id.list_all);

		myView = (MySideBar) v.findViewById(R.id.myView);
		myView.setOnTouchingLetterChangedListener(this);

		overlay = (TextView) v.findViewById(R.id.tvLetter);
		iv_sort = (TextView) v.findViewById(R.id.tv_sort);
		overlay.setVisibility(View.INVISIBLE);

		// Opens NewMoCall for the tapped row and passes its position, so onActivityResult can
		// update that row's avatar path.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				MyContacts contact = aList.get(arg2);
				Intent launchCall = new Intent(getActivity(), NewMoCall.class);
				launchCall.putExtra("name", contact.name);
				launchCall.putExtra("number", contact.s_num);
				launchCall.putExtra("position", arg2);
				startActivityForResult(launchCall, AllF);
			}
		});

		// Broadcasts the KEYBOARD action on every touch of the list. It returns false so the list
		// still scrolls and handles clicks.
		lv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Intent intent = new Intent();
				intent.setAction(ContactsNewActivity.KEYBOARD);
				m_cx.sendBroadcast(intent);
				return false;
			}
		});

		// The adapter counts and reads aList directly, so later changes to aList show after
		// notifyDataSetChanged.
		mContactsAdapter.Set(aList);
		lv.setAdapter(mContactsAdapter);
		// 监听排序点击事件
		iv_sort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spinner_Sort.show();
			}
		});
		// 监听排序界面消失事件
		spinner_Sort.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				orderBy = spinner_Sort.strOrder;
				if (!orderBy.equals("") && orderBy != null) {
					setSearch(searchStr);
				}
			}
		});
	}

	// 自定义皮肤
	private void changeInit() {
		// Each skin value is looked up by name in the skin package. getIdentifier returns 0 when
		// the name is absent, and that selects the app's own colour or drawable.
		if (SkinPackageManager.getInstance(m_cx).mResources != null) {
			Resources mResource = SkinPackageManager.getInstance(m_cx).mResources;
			int color_all_list_bg = mResource.getIdentifier("all_list_bg", "color", "com.ixronix.skin_res");
			if(color_all_list_bg == 0){
				lv.setBackgroundColor(getResources().getColor(R.color.white));
			}else{
				lv.setBackgroundColor(mResource.getColor(color_all_list_bg));
			}
			
			
			int icon_all_img_list_bg = mResource.getIdentifier("all_img_list_bg", "drawable", "com.ixronix.skin_res");
			// A skin drawable, when present, replaces the background colour set just above.
			if(icon_all_img_list_bg != 0){
				lv.setBackgroundDrawable(mResource.getDrawable(icon_all_img_list_bg));
			}
			
			
			int color_all_ll_name = mResource.getIdentifier("all_ll_name", "color", "com.ixronix.skin_res");
			if(color_all_ll_name == 0){
				ll_name.setBackgroundColor(getResources().getColor(R.color.white));
			}else{
				ll_name.setBackgroundColor(mResource.getColor(color_all_ll_name));
			}
			
			
			int color_all_tv_name = mResource.getIdentifier("all_tv_name", "color", "com.ixronix.skin_res");
			if(color_all_tv_name == 0){
				tv_name.setTextColor(getResources().getColor(R.color.new_color));
			}else{
				tv_name.setTextColor(mResource.getColor(color_all_tv_name));
			}
			
			
			int color_all_tv_sort = mResource.getIdentifier("all_tv_sort", "color", "com.ixronix.skin_res");
			if(color_all_tv_sort == 0){
				tv_sort.setTextColor(getResources().getColor(R.color.new_color));
			}else{
				tv_sort.setTextColor(mResource.getColor(color_all_tv_sort));
			}
			
			int icon_all_img_tv_sort = mResource.getIdentifier("all_img_tv_sort", "drawable", "com.ixronix.skin_res");
			if(icon_all_img_tv_sort == 0){
				Drawable icon = getResources().getDrawable(
						R.drawable.selected_icon);
				// Compound drawables need bounds before they are drawn. Here they are set to the
				// icon's minimum size.
				icon.setBounds(0, 0, icon.getMinimumWidth(),
						icon.getMinimumHeight());
				tv_sort.setCompoundDrawables(icon, null, null, null);
			}else{
				Drawable icon = mResource.getDrawable(
						icon_all_img_tv_sort);
				icon.setBounds(0, 0, icon.getMinimumWidth(),
						icon.getMinimumHeight());
				tv_sort.setCompoundDrawables(icon, null, null, null);
			}
			
		} else {
			lv.setBackgroundColor(getResources().getColor(R.color.white));
			ll_name.setBackgroundColor(getResources().getColor(R.color.white));
			tv_name.setTextColor(getResources().getColor(R.color.new_color));
			tv_sort.setTextColor(getResources().getColor(R.color.new_color));
			Drawable icon = getResources().getDrawable(
					R.drawable.selected_icon);
			icon.setBounds(0, 0, icon.getMinimumWidth(),
					icon.getMinimumHeight());
			tv_sort.setCompoundDrawables(icon, null, null, null);
		}

	}

	/**
	 * Clears the favourite set before reloading it, so contacts no longer marked drop out. It is
	 * called from the background runnable.
	 */
	public void refresh() {
		synchronized (hashset) {
			hashset.clear();
		}
		searchFavoriteContact();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The skin is reapplied on every resume, so a skin change made elsewhere shows on return.
		changeInit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity mContext = getActivity();
		// Only RESULT_OK for the AllF request is handled. When the path extra is empty, no row
		// changes, but the adapter is still refreshed.
		if (resultCode == mContext.RESULT_OK) {
			switch (requestCode) {
			case AllF:
				if (data != null) {
					if (!StringUtil.isEmpty(data.getStringExtra("path"))) {
						String ch = data.getStringExtra("ch");
						String path = data.getStringExtra("path");
						int index = data.getIntExtra("position", -1);
						// -1 is the default when no position came back. In that case the first row
						// with the same CH gets the path; for example, a ch matching row 3 updates
						// only row 3.
						if (index == -1) {
							for (int i = 0; i < aList.size(); i++) {
								MyContacts ct = aList.get(i);
								if (ct.ch.equals(ch)) {
									ct.imagePath = path;
									aList.set(i, ct);
									break;
								}
							}
						} else {
							// The returned position indexes aList directly, so it must still point
							// to the row that was tapped.
							aList.get(index).imagePath = path;
						}
					}
					if (mContactsAdapter != null) {
						mContactsAdapter.Set(aList);
						mContactsAdapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Each call reloads qyset, stores the text and starts a new HandlerThread. The load runnable
	 * and then a quit runnable are posted to its looper, so the thread ends after this one load.
	 */
	public void setSearch(String str) {
		Log.v(TAG, "5");
		try {
			qyset.clear();
			JSONArray jarray = new JSONArray(param.getDefualtQY());
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject j = jarray.optJSONObject(i);
				qyset.add(j.optString("qy"));
			}
		} catch (JSONException e) {
				e.printStackTrace();
		}
		searchStr = str;
		final HandlerThread hThread = new HandlerThread("all_handler");
		hThread.start();
		Handler handler = new Handler(hThread.getLooper());
		handler.post(runnable);
		handler.post(new Runnable() {
			@Override
			public void run() {
				hThread.quit();
			}
		});
		Log.v(TAG, "8");
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the background thread. The three messages to mhandler are queued in order:
			// the dialog appears, the rows are swapped in, then the dialog closes.
			Log.v(TAG, "6");
			mhandler.sendEmptyMessage(1);
			refresh();
			getImage();
			searchContact(searchStr, qy, bmmc);
			mhandler.sendEmptyMessage(0);
			mhandler.sendEmptyMessage(2);
			// isData records whether the list now holds the unfiltered result of an empty search.
			if (searchStr.equals("")) {
				isData = true;
			} else {
				isData = false;
			}
			Log.v(TAG, "7");
		}
	};
	/**
	 * Built without an explicit looper, so it handles messages on the looper of the thread that
	 * constructs the fragment. There it touches the dialog, aList and the adapter.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Locks the fragment, the same monitor the synchronized searchContact holds, so
				// the copy never reads tList while it is being rebuilt.
				synchronized (AllContactsFragment.this) {
					aList.clear();
					for (int i = 0; i < tList.size(); i++) {
						aList.add(tList.get(i));
					}
				}
				mContactsAdapter.notifyDataSetChanged();
				break;
			case 1:
				dialog.show();
				break;
			case 2:
				dialog.dismiss();
				break;
			default:
				break;
			}
		}

	};
	// 滑动右侧
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				searchContact(searchStr, qy, bmmc);
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onTouchingLetterChanged(String s) {
		Log.i("coder", "s:" + s);
		overlay.setText(s);
		overlay.setVisibility(View.VISIBLE);
		// Removing the pending hide first restarts the one-second timer on each new letter, so the
		// overlay stays while the finger moves.
		handler.removeCallbacks(overlayThread);
		handler.postDelayed(overlayThread, 1000);
		if (alphaIndexer(s) >= 0) {
			int position = alphaIndexer(s);
			Log.i("coder", "position:" + position);
			lv.setSelection(position);
		}
	}

	// 右侧跳转
	public int alphaIndexer(String s) {
		// Returns the index of the first row whose l_qp starts with s. It returns 0 when rows
		// exist but none match, and 27 when aList is empty. For example, rows "an" and "bo" with s
		// "b" give 1.
		int position = 27;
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

	/**
	 * Posted to handler and run on its thread rather than as a separate thread; it hides the
	 * letter overlay.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	/**
	 * Placeholder avatars, picked by row position modulo four. For example, position 5 shows
	 * default_avatar_02.
	 */
	private int[] resId = {
			R.drawable.default_avatar_01, R.drawable.default_avatar_02,
			R.drawable.default_avatar_03, R.drawable.default_avatar_04 };

	// 加载图片
	public void getImage() {
		// Adds each userid-to-userhead pair to hashImage. The map is only added to, so later loads
		// overwrite entries for the same userid.
		try {
			dba.open();
			Cursor c = dba.queryConstantImage(null);
			if (c.moveToFirst()) {
				do {
					hashImage.put(
							c.getString(c.getColumnIndex("userid")),
							c.getString(c.getColumnIndex("userhead")));
				} while (c.moveToNext());
			}

			c.close();
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			try {
				dba.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 搜索收藏
	public void searchFavoriteContact() {
		// Collects CH from rows whose SC is '1' into hashset. refresh clears the set before
		// calling this.
		try {
			dba.open();
			String selection = "SC ='1'";
			Cursor c = dba.getFavoriteCH(selection);
			if (c.moveToFirst()) {
				do {
					String ch = c.getString(c.getColumnIndex("CH"));
					synchronized (hashset) {
						hashset.add(ch);
					}
				} while (c.moveToNext());
			}
			c.close();
			dba.close();
		} catch (SQLiteException e) {
			Log.v("getContacts caught", e.getMessage());
		}
	}

	// 搜索联系人
	public synchronized void searchContact(String str, String qy, String bmmc) {

		// Builds a parameterised WHERE clause from the type of searchStr, binds the text as
		// %text%, and fills tList with rows that pass the qyset check.
		String selection = null;
		String[] selectionArgs = null;
		long time = System.currentTimeMillis();
		int input_type = getInputType(searchStr);
		tList.clear();
		String[] columns = {"DH", "XM", "QP", "CH", "QY", "BMMC"};
		// 搜索内容以参数传入
		String likeStr = "%" + str + "%";
		// Type 0 is all digits and matches DH or CH containing the text. For example, "138" binds
		// "%138%" to both.
		if (input_type == 0) {
			if (bmmc == "全部联系人") {
				selection = " DH like ?" + " OR "
						+ "CH like ?";
				selectionArgs = new String[] {likeStr, likeStr};
			} else {
				selection = " ( DH like ?" + " OR "
						+ "CH like ?" + " ) and"
						+ " ( QY like ? AND " + "BMMC like ? )";
				selectionArgs = new String[] {likeStr, likeStr, qy, bmmc};
			}
		} else if (input_type == 1) {
			// Letters match JP as typed and QP in upper case. For example, "zs" binds "%zs%" and
			// "%ZS%".
			String upperLikeStr = "%" + str.toUpperCase() + "%";
			if (bmmc == "全部联系人") {
				selection =
						"JP like ?"
						+ " or QP like ?";
				selectionArgs = new String[] {likeStr, upperLikeStr};
			} else {
				selection =
						"( JP like ?"
						+ " or QP like ? )"
						+ " and (" + " QY like ?" + " AND "
						+ "BMMC like ?)";
				selectionArgs = new String[] {likeStr, upperLikeStr, qy, bmmc};
			}

		} else if (input_type == 2) {
			if (bmmc == "全部联系人") {
				selection = "XM like ?";
				selectionArgs = new String[] {likeStr};
			} else {
				selection = "XM like ?" + " and"
						+ " ( QY like ?" + " AND "
						+ "BMMC like ?)";
				selectionArgs = new String[] {likeStr, qy, bmmc};
			}
		} else {
			// With no usable text and both filters at %, the whole table is read. Otherwise only
			// the qy and bmmc filters apply.
			if (bmmc == "全部联系人") { // 默认
				selection = null;
				selectionArgs = null;
			} else if (bmmc == "%" &&  qy == "%") {
				selection = null;
				selectionArgs = null;
			} else{
				selection = "QY like ? AND BMMC like ?";
				selectionArgs = new String[] {qy, bmmc};
			}
		}
		Log.v("allcontact contact sql","sql:"+selection+"____");
		Log.v("contact activity断点1", System.currentTimeMillis() - time + "ms");
		try {
			dba.open();
			Cursor c = dba.getContactsOrderBy(columns, selection, selectionArgs, orderBy);
			try {
				if (c.moveToFirst()) {
					do {
						String dh = c.getString(c.getColumnIndex("DH"));
						String xm = c.getString(c.getColumnIndex("XM"));
						String ch = c.getString(c.getColumnIndex("CH"));
						String qp = c.getString(c.getColumnIndex("QP"));
						String qy1 = c.getString(c.getColumnIndex("QY"));
						String bmmc1 = c.getString(c.getColumnIndex("BMMC"));
						String imagePath = "";
						try {
							// Contacts without an entry in hashImage get an empty imagePath, which
							// getView still turns into a URL.
							imagePath = hashImage.get(ch);
							if (imagePath == null) {
								imagePath = "";
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						MyContacts tmp;
						boolean favorite;
						synchronized (hashset) {
							favorite = hashset.contains(ch);
						}
						if (favorite) {
							tmp = new MyContacts(xm, dh, qp, imagePath, qy1, bmmc1,
									true, ch);
						} else {
							tmp = new MyContacts(xm, dh, qp, imagePath, qy1, bmmc1,
									false, ch);
						}
						// A row is kept if its qy is in qyset, if its CH equals the phone number
						// from param, or if qyset is empty.
						if (qyset.contains(tmp.qy) || tmp.ch.equals(param.GetPhoneNumber()) || qyset.size() == 0){
							tList.add(tmp);
						}
						
					} while (c.moveToNext());
					Log.v("contact activity断点2", System.currentTimeMillis() - time + "ms");
				}
			} catch (Exception e) {

			} finally {
				// The cursor is closed even when reading a row throws. Rows added before the error
				// stay in tList.
				c.close();
			}
			dba.close();
		} catch (SQLiteException e) {
			Log.v("getContacts caught", e.getMessage());
		}
		Log.v("contact activity断点3", System.currentTimeMillis() - time + "ms");
	}

	// 判断输入类型
	public int getInputType(String str) {
		// Checks run in order. All digits gives 0, all ASCII letters gives 1, a Chinese character
		// anywhere gives 2, and anything else gives 3. For example, "138"→0, "Li"→1, "a1"→3, and
		// the empty string→3 because ^\d+$ needs at least one digit.
		int slx = 0;
		String regEx_name = "[\\u4e00-\\u9fa5]";
		String regEx_py = "^[A-Za-z]+$";
		String regEx_number = "^\\d+$";
		Pattern p = Pattern.compile(regEx_number);
		Matcher m = p.matcher(str);
		boolean result = m.find();
		if (result) {
			slx = 0;
		} else {
			p = Pattern.compile(regEx_py);
			m = p.matcher(str);
			result = m.find();
			if (result) {
				slx = 1;
			} else {
				p = Pattern.compile(regEx_name);
				m = p.matcher(str);
				result = m.find();
				if (result) {
					slx = 2;
				} else {
					slx = 3;
				}
			}
		}
		return slx;
	}

	// 设置收藏
	public void setSC(String ch, String sc) {
		// Writes the flag for one CH only. hashset and the list are not reloaded, so the star
		// changes after the next search.
		try {
			dba.open();
			dba.insertFavorite(ch, sc);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dba.close();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears isData so the fragment no longer reports loaded data after it is destroyed.
		isData = false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		isData = false;
	}

	// 列表适配器
	class ContactsAdapter extends BaseAdapter implements SectionIndexer {
		private LayoutInflater mInflater;
		/**
		 * Set stores a list here, but getCount, getItem and getView read aList from the fragment.
		 */
		private ArrayList<MyContacts> conList;
		private int selectItem = -1;
		private ImageLoader imageLoad;

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@Override
		public int getPositionForSection(int section) {
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		public void Set(ArrayList<MyContacts> list) {
			conList = list;
		}

		public ContactsAdapter(Context _context) {
			// Inflates rows with the fragment's context. Avatars are loaded through the shared
			// ImageLoader instance.
			mInflater = LayoutInflater.from(m_cx);
			imageLoad = ImageLoader.getInstance(1, ImageLoader.Type.LIFO);
		}

		public int getCount() {
			return aList.size();
		}

		public MyContacts getItem(int arg0) {
			return aList.get(arg0);
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows without a ViewHolder tag are inflated afresh, and recycled rows reuse their
			// holder.
			index = position;
			View v = convertView;
			ViewHolder holder;
			if (v == null || v.getTag() == null) {
				v = mInflater.inflate(R.layout.contact_row, null);
				holder = new ViewHolder();

				holder.mName = (TextView) v.findViewById(R.id.name);
				holder.mNumber = (TextView) v.findViewById(R.id.number);
				holder.tv_catalog = (TextView) v.findViewById(R.id.tv_catalog);
				holder.llItem = (RelativeLayout) v
						.findViewById(R.id.contactitem_layout);
				holder.img = (ImageView) v.findViewById(R.id.contactitem_avatar_iv);
				holder.iv_favorite = (ImageView) v.findViewById(R.id.iv_favorite);
				holder.tv_bmmc = (TextView) v.findViewById(R.id.tv_bmmc);
				holder.tv_qy = (TextView) v.findViewById(R.id.tv_qy);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			// 自定义皮肤
			if (SkinPackageManager.getInstance(m_cx).mResources != null) {
				// Skin colours are looked up again on every row, with the same fallback to app
				// colours when a name is absent.
				Resources mResource = SkinPackageManager.getInstance(m_cx).mResources;
				int color_all_list_tv_catlog_bg = mResource.getIdentifier("all_list_tv_catlog_bg", "color",
						"com.ixronix.skin_res");
				if(color_all_list_tv_catlog_bg == 0){
					holder.tv_catalog.setBackgroundColor(getResources().getColor(R.color.grey_guide));
				}else{
					holder.tv_catalog.setBackgroundColor(mResource.getColor(color_all_list_tv_catlog_bg));
				}
				
				
				int color_all_list_tv_catlog = mResource.getIdentifier("all_list_tv_catlog", "color",
						"com.ixronix.skin_res");
				if(color_all_list_tv_catlog == 0){
					holder.tv_catalog.setTextColor(getResources().getColor(R.color.weixin));
				}else{
					holder.tv_catalog.setTextColor(mResource.getColor(color_all_list_tv_catlog));
				}
					
				
				
				int color_all_list_tv_name = mResource.getIdentifier("all_list_tv_name", "color",
						"com.ixronix.skin_res");
				if(color_all_list_tv_name == 0){
					holder.mName.setTextColor(getResources().getColor(R.color.contact_name));
				}else{
					holder.mName.setTextColor(mResource.getColor(color_all_list_tv_name));
				}
				
				
				int color_all_list_tv_number = mResource.getIdentifier("all_list_tv_number", "color",
						"com.ixronix.skin_res");
				if(color_all_list_tv_number == 0){
					holder.mNumber.setTextColor(getResources().getColor(R.color.contact_name));
				}else{
					holder.mNumber.setTextColor(mResource.getColor(color_all_list_tv_number));
				}
				
				
				int color_all_list_tv_bmmc = mResource.getIdentifier("all_list_tv_bmmc", "color",
						"com.ixronix.skin_res");
				if(color_all_list_tv_bmmc == 0){
					holder.tv_bmmc.setTextColor(getResources().getColor(R.color.grey));
				}else{
					holder.tv_bmmc.setTextColor(mResource.getColor(color_all_list_tv_bmmc));
				}
				
				
				int color_all_list_tv_qy = mResource.getIdentifier("all_list_tv_qy", "color",
						"com.ixronix.skin_res");
				if(color_all_list_tv_qy == 0){
					holder.tv_qy.setTextColor(getResources().getColor(R.color.grey));
				}else{
					holder.tv_qy.setTextColor(mResource.getColor(color_all_list_tv_qy));
				}
			} else {
				holder.tv_catalog.setBackgroundColor(getResources().getColor(R.color.grey_guide));
				holder.tv_catalog.setTextColor(getResources().getColor(R.color.weixin));
				holder.mName.setTextColor(getResources().getColor(R.color.contact_name));
				holder.mNumber.setTextColor(getResources().getColor(R.color.contact_name));
				holder.tv_bmmc.setTextColor(getResources().getColor(R.color.grey));
				holder.tv_qy.setTextColor(getResources().getColor(R.color.grey));
				
			}
			holder.mMyContacts = getItem(position);
			holder.mName.setText(holder.mMyContacts.name);
			holder.mNumber.setText(holder.mMyContacts.s_num);
			holder.tv_qy.setText(holder.mMyContacts.qy);
			holder.tv_bmmc.setText(holder.mMyContacts.bmmc);
			String catalog;
			try {
				// The header letter is the first character of l_qp, or "#" when l_qp is empty.
				catalog = holder.mMyContacts.l_qp.substring(0, 1);
			} catch (StringIndexOutOfBoundsException e) {
				catalog = "#";
				e.printStackTrace();
			}
			// A header shows on the first row and wherever the letter differs from the previous
			// row's. For example, "li", "liu", "ma" show "l" on row 0 and "m" on row 2.
			if (position == 0) {
				cFlag = 0;
				holder.tv_catalog.setVisibility(View.VISIBLE);
				holder.tv_catalog.setText(catalog);
			} else {
				String lastCatalog;
				try {
					lastCatalog = aList.get(position - 1).l_qp.substring(0, 1);
				} catch (StringIndexOutOfBoundsException e) {
					lastCatalog = "#";
					e.printStackTrace();
				}
				if (catalog.equals(lastCatalog)) {
					holder.tv_catalog.setVisibility(View.GONE);
				} else {
					cFlag = 0;
					holder.tv_catalog.setVisibility(View.VISIBLE);
					holder.tv_catalog.setText(catalog);
				}
			}
			cFlag++;

			// 头像
			String path = "";
			try {
				// The last path segment with .jpg removed becomes the file name on the IM server.
				// For example, "a/b/x.jpg" gives ".../upload/headfile/x", and an empty imagePath
				// gives a URL ending in "headfile/".
				String[] ss = holder.mMyContacts.imagePath.split("/");
				String name = ss[ss.length - 1].replaceAll(".jpg", "");
				path = "http://" + GlobalVariable.IM_IP + "/"
						+ GlobalVariable.IMHELPER + "/upload/headfile/" + name;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The placeholder is set first, so recycled rows never show a stale avatar while the
			// loader fetches the URL.
			holder.img.setImageResource(resId[position % resId.length]);
			imageLoad.loadImage(path, holder.img);
			holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			boolean favorite;
			// The star reads the same locked favourite set the background load fills.
			synchronized (hashset) {
				favorite = hashset.contains(holder.mMyContacts.ch);
			}
			if (favorite) {
				holder.iv_favorite.setImageResource(R.drawable.collect_click_item);
			} else {
				holder.iv_favorite.setImageResource(R.drawable.collect_item);
			}
			return v;
		}
	}

}
