/*
 * Shows a company directory as a collapsible tree in a ListView: region rows at the top,
 * department rows indented by level under an open region or department, and member rows with a
 * call button and an avatar. A click on a region or department rebuilds the whole visible list
 * from the database. refreshMulti_Tree opens the clicked node and refreshMulti_Close shuts it;
 * each fills the shared static tempList, copies it into multiList and tells MultiAdapter to
 * redraw. At startup initList first lists the region rows, then mhandler runs setFresh to load the
 * region filter, favorites and avatar paths before the tree is rebuilt again. The database helpers
 * assume the connection is already open, so they run only between a refresh's dba.open and the
 * close in its finally block.
 */
package com.ixronix.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.ContactsData;
import com.ixronix.ContactsPlus.ContactsNewActivity;
import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.NewMoCall;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.skin.SkinPackageManager;
import com.ixronix.slide.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be attached when the view is created, because m_cx, the database wrapper
 * and ParamMng are all built from getActivity there.
 */
public class GroupContactsFragment extends Fragment {
	
	private ListView list;
	private Context m_cx; 
	private MyDB dba;
	
	/**
	 * Static, so every instance of this fragment shares one adapter reference and one row list.
	 * initList replaces multiAdapter, and each rebuild clears and refills multiList in place.
	 */
	public static MultiAdapter multiAdapter;
	/**
	 * Rows in display order. MultiAdapter reads only this list, so a clicked position is the same
	 * index here.
	 */
	public static ArrayList<ContactsData> multiList = new ArrayList<ContactsData>();
	/**
	 * Scratch list that a tree rebuild fills completely before copying it into multiList, so those
	 * rebuilds never hand the adapter a half-built tree.
	 */
	public static ArrayList<ContactsData> tempList = new ArrayList<ContactsData>();
	private ImageLoader imageLoad;
	/**
	 * Avatar path per member CH value. getImage fills it from the image table and onActivityResult
	 * updates it; getView uses only the last path segment of each value.
	 */
	private HashMap<String,String> hashImage = new HashMap<String, String>();
	ParamMng param;

	/**
	 * CH values of favorite contacts, loaded by searchFavoriteContact and checked in getView.
	 */
	HashSet<String> hashset = new HashSet<String>();
	/**
	 * Region names allowed in the tree, parsed in setFresh from ParamMng's default region JSON.
	 * When it is empty, every region from the database is shown.
	 */
	HashSet<String> qyset = new HashSet<String>();
	private int[] resId;
	private TextView tv_name;
	private LinearLayout ll_name;
	/**
	 * Index of the first visible row. The scroll listener keeps it current, and a click uses it to
	 * hold the clicked row at the same screen offset after a rebuild.
	 */
	private int firstItem;
	
	private Handler handler;
	private String tempStr;
	/**
	 * Request code for the member call screen; onActivityResult acts only on this code.
	 */
	private final int GROUP = 92;
	
	/**
	 * Bound to the looper of the thread that constructs the fragment. Message 0 only redraws the
	 * current rows. Message 1 reloads settings through setFresh and then resets the tree to shut
	 * regions.
	 */
	private Handler mhandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				//重置list内容，进行刷新
				if(multiAdapter!= null){
					multiAdapter.notifyDataSetChanged();
				}
				
				break;
			case 1:
				setFresh();
				// Empty arguments match no region, so only the region rows that pass the filter
				// are listed, all shut.
				refreshMulti_Tree("", "", "", "", "");
				break;
			default:
				break;
			}
		};		
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.group_contacts_fragment, container,false);
		m_cx = getActivity();
		// The database wrapper is created per view. Each query method below opens and closes it
		// around its own work.
		dba = new MyDB(m_cx);
		imageLoad = ImageLoader.getInstance(3, ImageLoader.Type.FIFO);
		// Four default avatars. Member rows cycle through them by list position until a loaded
		// image replaces them.
		resId = new int[]{R.drawable.default_avatar_01,R.drawable.default_avatar_02,R.drawable.default_avatar_03,R.drawable.default_avatar_04};

		param= new ParamMng(m_cx);
		
		param.init();
		// Favorites are read here once, before the list exists; setFresh clears them and reads
		// them again.
		searchFavoriteContact();
		tv_name = (TextView) v.findViewById(R.id.tv_name);
		ll_name = (LinearLayout) v.findViewById(R.id.ll_name);
		list = (ListView) v.findViewById(R.id.list_group);
		// Every touch on the list broadcasts the keyboard action. Returning false lets the list
		// still handle the scroll or click itself.
		list.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Intent intent = new Intent();
				intent.setAction(ContactsNewActivity.KEYBOARD);
				m_cx.sendBroadcast(intent);
				return false;
			}
		});
		// initList must run before the message below, because it creates multiAdapter, and the
		// rebuild in mhandler's case 1 calls notifyDataSetChanged on it.
		initList();
		// A new thread is started on every onCreateView and quit in onDestroyView.
		HandlerThread hthread = new HandlerThread("refresh");
		hthread.start();
		Looper looper = hthread.getLooper();
		handler = new Handler(looper){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					//重置list内容，进行刷新
					if(multiAdapter!= null){
						multiAdapter.notifyDataSetChanged();
					}
					
					break;
				case 1:
					setFresh();
					break;
				default:
					break;
				}
			};
		};

		// setFresh runs once on mhandler, after initList, and the list is then rebuilt with the
		// loaded region filter.
		mhandler.sendEmptyMessage(1);
		return v;
		
		
	}
	private void changeInit() {
		// Skin colors come from a separate resource package when SkinPackageManager holds one.
		// getIdentifier returns 0 for a name that package lacks, so each view falls back to the
		// app's own white or new_color.
		if (SkinPackageManager.getInstance(m_cx).mResources != null) {

			Resources mResource = SkinPackageManager.getInstance(m_cx).mResources;
			int color_group_list_bg = mResource.getIdentifier("group_list_bg",
					"color", "com.ixronix.skin_res");
			if (color_group_list_bg == 0) {
				list.setBackgroundColor(m_cx.getResources().getColor(
						R.color.white));
			} else {
				list.setBackgroundColor(mResource
						.getColor(color_group_list_bg));
			}
			int icon_group_list_bg = mResource.getIdentifier("group_list_bg",
					"drawable", "com.ixronix.skin_res");
			// When the skin has a drawable for the list background, it replaces the color set just
			// above.
			if (icon_group_list_bg != 0) {
				list.setBackgroundDrawable(mResource
						.getDrawable(icon_group_list_bg));
			}

			int color_group_ll_name = mResource.getIdentifier("group_ll_name",
					"color", "com.ixronix.skin_res");
			if (color_group_ll_name == 0) {
				ll_name.setBackgroundColor(getResources().getColor(
						R.color.white));
			} else {
				ll_name.setBackgroundColor(mResource
						.getColor(color_group_ll_name));
			}

			int color_group_tv_name = mResource.getIdentifier("group_tv_name",
					"color", "com.ixronix.skin_res");
			if (color_group_tv_name == 0) {
				tv_name.setTextColor(getResources().getColor(
						R.color.new_color));
			} else {
				tv_name.setTextColor(mResource
						.getColor(color_group_tv_name));
			}

		}else{
			// Without a skin package all three views get the default colors, so switching back
			// from a skin restores them on the next onResume.
			list.setBackgroundColor(m_cx.getResources().getColor(
					R.color.white));
			ll_name.setBackgroundColor(getResources().getColor(
					R.color.white));
			tv_name.setTextColor(getResources().getColor(
					R.color.new_color));
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// handler is set only once onCreateView has run, hence the null check before quitting its
		// looper.
		if (handler != null) {
			handler.getLooper().quit();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		  switch (requestCode) {
		case GROUP:
			// data is null when the call screen finishes without a result intent; in that case
			// nothing is redrawn.
			if(data !=null){
				// A non-empty path replaces the avatar path stored for that member's CH, so the
				// next redraw builds its image address from the new file name.
				if(!StringUtil.isEmpty(data.getStringExtra("path"))){
					String ch = data.getStringExtra("ch");
					String path = data.getStringExtra("path");
					hashImage.put(ch, path);
				}
				//本地改变数据
				mhandler.sendEmptyMessage(0);
			}
			break;

		default:
			break;
		}
	}
	
	//重置
	public void setFresh() {

		// At startup it runs on mhandler's thread. It reloads the region filter, favorites and avatar paths,
		// then asks mhandler to redraw. It does not rebuild the tree itself.
		if (dba == null) {
			dba = new MyDB(getActivity());
		}
		try {
			// The filter is rebuilt from scratch so regions removed from the setting stop showing.
			// Example: [{"qy":"East"},{"qy":"West"}] leaves qyset holding East and West, and the
			// tree lists only those two region rows.
			qyset.clear();
			// A JSONException is only printed, leaving qyset with whatever entries were parsed
			// before it.
			JSONArray jarray = new JSONArray(param.getDefualtQY());
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject j = jarray.optJSONObject(i);
				Log.v("group qy", j.optString("qy") + "__"
						+ j.optString("qy").length());
				qyset.add(j.optString("qy"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		hashset.clear();
		searchFavoriteContact();
		getImage();
		// Only redraws. Rebuilding with the new filter is left to the caller, as mhandler's case 1
		// does right after this call.
		mhandler.sendEmptyMessage(0);

	}
	
	
	/**
	 * Lists the shut region rows first, then attaches the adapter and the click and scroll
	 * listeners.
	 */
	private void initList() {
		multiAdapter = new MultiAdapter();
		refreshMulti_Tree("", "", "", "", "");
		list.setAdapter(multiAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ContactsData contactsData = new ContactsData();
				// The row is read from multiList by click position, which matches the adapter's
				// order.
				contactsData = multiList.get(position);
				// Member rows open the call screen for a result under GROUP. Region and department
				// rows toggle open or shut, and each toggle rebuilds the whole list.
				if (contactsData.isend) {
					Intent launchCall = new Intent(m_cx, NewMoCall.class);
					launchCall.putExtra("name", contactsData.name);
					launchCall.putExtra("number", contactsData.number);
					startActivityForResult(launchCall, GROUP);
				} else {
					if (contactsData.isexpland) {
						Log.v("refreshMulti-->", "区域：" + contactsData.qy
								+ "__部门：" + contactsData.bmmc + "__层级："
								+ contactsData.bmmc_level + "__全名："
								+ contactsData.name);
						refreshMulti_Close(contactsData.qy,
								contactsData.bmmc, contactsData.bmmc_level,
								contactsData.name, contactsData.parent);
					} else {
						refreshMulti_Tree(contactsData.qy,
								contactsData.bmmc, contactsData.bmmc_level,
								contactsData.name, contactsData.parent);
						// Keeps the clicked row at the same height on screen. Example: clicking
						// position 12 while row 8 is first visible gives p = 4; if the rebuilt
						// list has the node at index 10, selecting 6 puts it 4 rows down again. A
						// node that is not found gives -1, so the list jumps to the top.
						int p = position - firstItem;
						int ppp = getPosition(multiList,
								contactsData.qy, contactsData.bmmc,
								contactsData.bmmc_level, contactsData.name,
								contactsData.parent);
						if ((ppp - p) >= 0) {
							list.setSelection(ppp - p);
						} else {
							list.setSelection(0);
						}
						Log.v("refreshMulti", position + "   " + firstItem
								+ "区域：" + contactsData.qy + "__部门："
								+ contactsData.bmmc + "__层级："
								+ contactsData.bmmc_level + "__全名："
								+ contactsData.name);
					}
				}
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Skin colors are reapplied on every resume, so a skin changed elsewhere shows on return.
		changeInit();
	}

	/**
	 * 查找与给定节点信息相同的条目位置，未找到返回-1
	 */
	private int getPosition(ArrayList<ContactsData> clist, String qy,
			String bmmc, String bmmc_level, String name, String parent) {
		// A match needs all five fields equal. Null fields, such as on member rows, do not match
		// non-null values.
		int flag = -1;
		try {
			// A linear scan that stops at the first match, so with duplicate rows the earliest
			// index wins. An exception before a match is printed and yields -1.
			for (int i = 0; i < clist.size(); i++) {
				ContactsData cd = clist.get(i);
				if (same(cd.qy, qy) && same(cd.bmmc, bmmc)
						&& same(cd.bmmc_level, bmmc_level)
						&& same(cd.name, name) && same(cd.parent, parent)) {
					flag = i;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Null-safe equality: two nulls count as equal, but a null and a string never do.
	 */
	private boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** 多级树显示部分 */
	class MultiAdapter extends BaseAdapter {

		/**
		 * The row count always follows multiList, so any change to that list needs
		 * notifyDataSetChanged before the list draws again.
		 */
		@Override
		public int getCount() {
			return multiList.size();
		}

		@Override
		public Object getItem(int position) {
			return multiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled. A new view is inflated only when none is offered, and the holder
			// kept in its tag avoids repeated findViewById calls.
			XMView xmView = null;
			final ContactsData contactsData = multiList.get(position);
			if (convertView == null) {
				xmView = new XMView();
				convertView = LayoutInflater.from(m_cx).inflate(
						R.layout.contacts_elv_child, null);
				xmView.tvName = (TextView) convertView
						.findViewById(R.id.contacts_elv_child_tv_name);
				xmView.tvNumber = (TextView) convertView
						.findViewById(R.id.contacts_elv_child_tv_number);
				xmView.ivView = (ImageView) convertView
						.findViewById(R.id.contacts_elv_child_iv);
				xmView.iv_call = (ImageView) convertView
						.findViewById(R.id.iv_call);
				xmView.iv_favorite = (ImageView) convertView
						.findViewById(R.id.iv_favorite);
				xmView.tv_zw = (TextView) convertView.findViewById(R.id.tv_zw);
				xmView.v_line = convertView.findViewById(R.id.v_line);
				convertView.setTag(xmView);
			} else {
				xmView = (XMView) convertView.getTag();
			}
			// Skin text colors are applied per row only when a skin package is loaded. Without
			// one, a recycled row keeps whatever color it already had.
			if (SkinPackageManager.getInstance(m_cx).mResources != null) {

				Resources mResource = SkinPackageManager.getInstance(m_cx).mResources;
				int color_group_list_tv_name = mResource.getIdentifier(
						"group_list_tv_name", "color", "com.ixronix.skin_res");
				if (color_group_list_tv_name == 0) {
					xmView.tvName.setTextColor(getResources().getColor(
							R.color.black));
				} else {
					xmView.tvName.setTextColor(mResource
							.getColor(color_group_list_tv_name));
				}

				int color_group_list_tv_number = mResource.getIdentifier(
						"group_list_tv_number", "color", "com.ixronix.skin_res");
				if (color_group_list_tv_number == 0) {
					xmView.tvNumber.setTextColor(getResources().getColor(
							R.color.black));
				} else {
					xmView.tvNumber.setTextColor(mResource
							.getColor(color_group_list_tv_number));
				}

				int color_group_list_tv_zw = mResource.getIdentifier(
						"group_list_tv_zw", "color", "com.ixronix.skin_res");
				if (color_group_list_tv_zw == 0) {
					xmView.tv_zw.setTextColor(getResources().getColor(
							R.color.black));
				} else {
					xmView.tv_zw
							.setTextColor(mResource.getColor(color_group_list_tv_zw));
				}

			}
			// The listener captures this row's data, so a recycled view always dials the row now
			// bound to it. Without the CALL_PHONE permission, ACTION_CALL throws
			// SecurityException, which shows a short toast instead.
			xmView.iv_call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Uri uri = Uri.fromParts("tel", contactsData.number,
								null);
						Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
						startActivity(callIntent);
					} catch (SecurityException e1) {
						Toast.makeText(m_cx, "应用没有获取拨打电话权限",
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			// Member rows show position, name, number and the call button. Department and region
			// rows hide these and show an open or shut arrow instead.
			if (contactsData.isend) {
				xmView.tv_zw.setText("" + contactsData.cz);
				xmView.tvName.setText(contactsData.name);
				xmView.tvNumber.setVisibility(View.VISIBLE);
				xmView.iv_call.setVisibility(View.VISIBLE);
				xmView.iv_favorite.setVisibility(View.GONE);
				xmView.tvName.setHeight(ScreenUtils.dip2px(m_cx, 60));
				xmView.tvNumber.setText(contactsData.number);
				xmView.v_line.setVisibility(View.GONE);
				tempStr = contactsData.number;
				if (hashset.contains(contactsData.ch)) {
					xmView.iv_favorite
							.setImageResource(R.drawable.collect_click_item);
				} else {
					xmView.iv_favorite
							.setImageResource(R.drawable.collect_item);
				}
				// Padding is reset because a recycled view may have been an indented department
				// row.
				convertView.setPadding(0, 0, 0, 0);
				xmView.ivView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				// Default avatar by position modulo 4; for example, position 5 shows
				// default_avatar_02 until loadImage sets a fetched image.
				xmView.ivView.setImageResource(resId[position % 4]);
				String path = "";
				try {
					String[] ss = hashImage.get(contactsData.ch).split("/");
					String name = ss[ss.length - 1].replaceAll(".jpg", "");
					path = "http://" + GlobalVariable.IM_IP + "/"
							+ GlobalVariable.IMHELPER
							+ "/upload/headfile/" + name;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				imageLoad.loadImage(path, xmView.ivView);
			} else {
				// An empty bmmc marks a region row, which is labeled with its region name and not
				// indented.
				if (StringUtil.isEmpty(contactsData.bmmc)) {
					xmView.tvName.setText(contactsData.qy);
					convertView.setPadding(0, 0, 0, 0);
				} else {
					xmView.tvName.setText(contactsData.bmmc);
					try {
						// The indent is (level + 1) × 20 pixels, so level 0 gets 20 and level 2
						// gets 60. A level that is not a number is printed, and the previous
						// padding stays.
						convertView
								.setPadding(
										(Integer.parseInt(contactsData.bmmc_level) + 1) * 20,
										0, 0, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				xmView.tv_zw.setText("");
				xmView.tvNumber.setVisibility(View.GONE);
				xmView.iv_call.setVisibility(View.GONE);
				xmView.iv_favorite.setVisibility(View.GONE);
				xmView.v_line.setVisibility(View.GONE);
				xmView.tvName.setHeight(ScreenUtils.dip2px(m_cx, 50));
				// Arrow drawables depend on the open state and, for departments, on whether the
				// level is 0, 1 or deeper.
				if (contactsData.isexpland) {
					if (StringUtil.isEmpty(contactsData.bmmc)) {
						xmView.ivView.setImageResource(R.drawable.up);
					} else {
						// 用颜色区区分层级关系
						if (Integer.parseInt(contactsData.bmmc_level) == 0) {
							xmView.ivView.setImageResource(R.drawable.up5);
						} else if (Integer.parseInt(contactsData.bmmc_level) == 1) {
							xmView.ivView.setImageResource(R.drawable.up2);
						} else {
							xmView.ivView.setImageResource(R.drawable.up4);
						}
					}
				} else {
					if (StringUtil.isEmpty(contactsData.bmmc)) {
						xmView.ivView.setImageResource(R.drawable.down);
					} else {
						if (Integer.parseInt(contactsData.bmmc_level) == 0) {
							xmView.ivView.setImageResource(R.drawable.down5);
						} else if (Integer.parseInt(contactsData.bmmc_level) == 1) {
							xmView.ivView.setImageResource(R.drawable.down2);
						} else {
							xmView.ivView.setImageResource(R.drawable.down4);
						}
					}
				}
			}
			return convertView;
		}
	}
	/**
	 * Holder for one row's child views, stored as the row view's tag.
	 */
	class XMView {
		TextView tvName;
		TextView tvNumber;
		ImageView ivView;
		TextView tv_zw;
		ImageView iv_call;
		ImageView iv_favorite;
		LinearLayout ll_top;
		LinearLayout ll_bottom;
		View v_line;
	}
	/**
	 * 搜索收藏联系人
	 */
	public void searchFavoriteContact() {
		try {
			dba.open();
			// Only rows whose SC column is '1' count as favorites. Their CH values are added to
			// hashset, which this method never clears, so callers that need a fresh set clear it
			// first.
			String searchString = "SC ='1'";
			Cursor c = dba.getFavoriteCH(searchString);
			if (c.moveToFirst()) {
				do {
					String ch = c.getString(c.getColumnIndex("CH"));
					hashset.add(ch);
				} while (c.moveToNext());
			}
			// This method opens and closes dba itself, so it must not run inside a refresh that
			// still needs the connection open.
			c.close();
			dba.close();
		} catch (SQLiteException e) {
			Log.v("getContacts caught", e.getMessage());
		} catch (Exception e) {

			e.printStackTrace();
		}
	}/**
	 * 根据点击的节点生成一个树（设置为闭合状态）
	 * @param qy 区域
	 * @param bmmc 部门名称
	 * @param level 层级
	 * @param allname 全名
	 * @param parent 父层级名称
	 */
	private void refreshMulti_Close(String qy, String bmmc, String level,String allname, String parent) {
		// Rebuilds the list as refreshMulti_Tree does but leaves the clicked node shut. The result
		// holds the region rows, the clicked node's ancestors with their members, the siblings at
		// each ancestor level, and the clicked node among its siblings without its contents.
		try {
			tempList.clear();
			dba.open();
			//BMMC 部门名称 CZ 职位
			Cursor qyC = dba.getGroup("qy");
			
			while (qyC.moveToNext()) {
				ContactsData qyCD = new ContactsData();
				qyCD.level = 0;
				qyCD.isend = false;
				qyCD.name = qyC.getString(qyC.getColumnIndex("QY"));
				qyCD.qy = qyC.getString(qyC.getColumnIndex("QY"));
				qyCD.bmmc_level = "";
				qyCD.bmmc = "";
				qyCD.parent = "";
				// A region stays open only when the click came from below it; clicking the region
				// row itself, whose bmmc is empty, shows it shut.
				if(StringUtil.isNotEmpty(qy) && qyCD.name.equals(qy)){
					qyCD.isexpland = StringUtil.isNotEmpty(bmmc);
				}
				// With a filter set, regions outside it are skipped entirely, and only a listed
				// region can be expanded below.
				if(qyset.size() != 0){
					if(qyset.contains(qyCD.name)){
						tempList.add(qyCD);
					}else{
						//不做处理，避免展开别的区域影响结果
					}
				}else{
					tempList.add(qyCD);
				}
				

				if(qyset.size() != 0){
					if(StringUtil.isNotEmpty(qy) && qyCD.name.equals(qy) ){
						if(qyset.contains(qyCD.name)){
							ArrayList<ContactsData> pList = new ArrayList<ContactsData>();
							// Ancestors of the clicked node, top-level department first, found by
							// walking up all_name paths in getParent.
							pList = getParentList(qy,allname,level,parent);
							// 部门节点时先加入区域下的直属成员
							if (!StringUtil.isEmpty(bmmc)) {
								mergeList(tempList, getXM(qy, ""));
							}
							Log.v("pList size", pList.size() + "个");
							for (int i = 0; i < pList.size(); i++) {
								Log.v("parent name", pList.get(i).bmmc + "____"
										+ pList.get(i).name + "____"
										+ pList.get(i).is_node);
								tempList.add(pList.get(i));
								mergeList(tempList, getXM(pList.get(i).qy,
										pList.get(i).name));
								// 展开最底层的树
								if(i == pList.size() - 1){
									// The direct parent's children include the clicked node
									// itself, which is added here as a plain shut row.
									ArrayList<ContactsData> childList = getChildList(pList.get(i).qy, pList.get(i).bmmc, pList.get(i).bmmc_level, pList.get(i).is_node,pList.get(i).name);
									for(int j=0;j<childList.size();j++){
										ContactsData child = childList.get(j);
										tempList.add(child);
										if(child.name.equals(allname)){
										}
									}
								}
								
							}
							ArrayList<ContactsData> temp = new ArrayList<ContactsData>();
							for (int i = pList.size() - 1; i >= 0; i--) {
								temp.add(pList.get(i));
							}
							//展开所有父节点和兄弟节点
							for (int i = 0; i < temp.size(); i++) {
								ContactsData ccd = new ContactsData();
								ccd = temp.get(i);
								ArrayList<ContactsData> childlist = getChildList(ccd.qy,ccd.bmmc, ccd.bmmc_level, ccd.is_node,ccd.name);
								
								if (temp.size() > 1) {
									for (int j = 0; j < childlist.size(); j++) {
										if (!childlist.get(j).name.equals(allname)) {
											Log.v("temp", "name:" + allname);
										}
									}
								}
								allname = ccd.name;
								Log.v("xm", ccd.name);
								Log.v("brother", ccd.bmmc + "   1");
								Log.v("brother", ccd.bmmc + "   2");
								// Each ancestor's siblings are appended, skipping the ancestor
								// itself by bmmc, so every level above the clicked node keeps its
								// other departments listed.
								ArrayList<ContactsData> blist = getBrotherList(ccd.qy, ccd.parent, ccd.bmmc_level, ccd.bmmc);
								for (int j = 0; j < blist.size(); j++) {
									Log.v("brother", ccd.bmmc + "的兄弟：" + blist.get(j).bmmc);
									if (!blist.get(j).bmmc.equals(ccd.bmmc)) {
										tempList.add(blist.get(j));
									}
								}
								
								Log.v("brother", ccd.bmmc + "   4");
							}
							
							// A top-level department has no ancestors, so the departments of its
							// level are listed directly, the clicked one included, all shut.
							if (pList.size() == 0 && !StringUtil.isEmpty(bmmc)) {
								ArrayList<ContactsData> bList = getBrotherList(qy, "", level, bmmc);
								for (int i = 0; i < bList.size(); i++) {
									ContactsData bcd = new ContactsData();
									bcd = bList.get(i);
									tempList.add(bcd);
									if (bcd.bmmc.equals(bmmc)) {

									}
								}
							}
						}else{
							//不做处理，避免展开别的区域影响结果
						}
					}
				}else{
					if(StringUtil.isNotEmpty(qy) && qyCD.name.equals(qy) ){
						// With no configured regions qyset is empty, so every region is accepted.
						if(qyset.isEmpty() || qyset.contains(qyCD.name)){
							ArrayList<ContactsData> pList = new ArrayList<ContactsData>();
							pList = getParentList(qy,allname,level,parent);
							// 部门节点时先加入区域下的直属成员
							if (!StringUtil.isEmpty(bmmc)) {
								mergeList(tempList, getXM(qy, ""));
							}
							Log.v("pList size", pList.size() + "个");
							for (int i = 0; i < pList.size(); i++) {
								Log.v("parent name", pList.get(i).bmmc + "____"
										+ pList.get(i).name + "____"
										+ pList.get(i).is_node);
								tempList.add(pList.get(i));
								mergeList(tempList, getXM(pList.get(i).qy,
										pList.get(i).name));
								// 展开最底层的树
								if(i == pList.size() - 1){
									ArrayList<ContactsData> childList = getChildList(pList.get(i).qy, pList.get(i).bmmc, pList.get(i).bmmc_level, pList.get(i).is_node,pList.get(i).name);
									for(int j=0;j<childList.size();j++){
										ContactsData child = childList.get(j);
										tempList.add(child);
										if(child.name.equals(allname)){
										}
									}
								}
								
							}
							ArrayList<ContactsData> temp = new ArrayList<ContactsData>();
							for (int i = pList.size() - 1; i >= 0; i--) {
								temp.add(pList.get(i));
							}
							//展开所有父节点和兄弟节点
							for (int i = 0; i < temp.size(); i++) {
								ContactsData ccd = new ContactsData();
								ccd = temp.get(i);
								ArrayList<ContactsData> childlist = getChildList(ccd.qy,ccd.bmmc, ccd.bmmc_level, ccd.is_node,ccd.name);
								
								if (temp.size() > 1) {
									for (int j = 0; j < childlist.size(); j++) {
										if (!childlist.get(j).name.equals(allname)) {
											Log.v("temp", "name:" + allname);
										}
									}
								}
								allname = ccd.name;
								Log.v("xm", ccd.name);
								Log.v("brother", ccd.bmmc + "   1");
								Log.v("brother", ccd.bmmc + "   2");
								ArrayList<ContactsData> blist = getBrotherList(ccd.qy, ccd.parent, ccd.bmmc_level, ccd.bmmc);
								for (int j = 0; j < blist.size(); j++) {
									Log.v("brother", ccd.bmmc + "的兄弟：" + blist.get(j).bmmc);
									if (!blist.get(j).bmmc.equals(ccd.bmmc)) {
										tempList.add(blist.get(j));
									}
								}
								
								Log.v("brother", ccd.bmmc + "   4");
							}
							
							if (pList.size() == 0 && !StringUtil.isEmpty(bmmc)) {
								ArrayList<ContactsData> bList = getBrotherList(qy, "", level, bmmc);
								for (int i = 0; i < bList.size(); i++) {
									ContactsData bcd = new ContactsData();
									bcd = bList.get(i);
									tempList.add(bcd);
									if (bcd.bmmc.equals(bmmc)) {

									}
								}
							}
						}else{
							//不做处理，避免展开别的区域影响结果
						}
					}
				}

				

			}
			qyC.close();
			// multiList is cleared only after the whole tree is built, and the copy keeps
			// tempList's order.
			multiList.clear();
			
			// 获取ContactsData
			for (int i = 0; i < tempList.size(); i++) {
				multiList.add(tempList.get(i));
			}
			
			multiAdapter.notifyDataSetChanged();
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("erorr", e.toString());
		} finally {
			// dba is closed here even when a query throws. The catch only prints, so a failure
			// before the copy leaves the previous multiList in place.
			dba.close();
		}
	}
	/**
	 * 根据点击的节点生成一个树（设置为张开状态）
	 * @param qy 区域
	 * @param bmmc 部门名称
	 * @param level 层级
	 * @param allname 全名
	 * @param parent 父层级名称
	 */
	private void refreshMulti_Tree(String qy, String bmmc, String level,
			String allname, String parent) {
		// Rebuilds the list from the database. It adds each allowed region row and, under the
		// clicked region, its direct members, then the chain of ancestor departments with their
		// members. Next comes the clicked node, marked open, followed by its members and child
		// departments, then the other children of each ancestor, and finally the siblings of the
		// top-level ancestor.
		try {
			tempList.clear();
			dba.open();
			//BMMC 部门名称 CZ 职位
			Cursor qyC = dba.getGroup("qy");
			
			while (qyC.moveToNext()) {
				ContactsData qyCD = new ContactsData();
				qyCD.level = 0;
				qyCD.isend = false;
				qyCD.name = qyC.getString(qyC.getColumnIndex("QY"));
				qyCD.qy = qyC.getString(qyC.getColumnIndex("QY"));
				qyCD.bmmc_level = "";
				qyCD.bmmc = "";
				qyCD.parent = "";
				Log.v("multi qy", qyCD.name + "__" + qyCD.name.length());
				// Only the clicked region, or the region holding the clicked department, is marked
				// open; other regions stay shut.
				if(StringUtil.isNotEmpty(qy) && qyCD.name.equals(qy) ){
					qyCD.isexpland = true;
				}
				if(qyset.size() != 0){
					if(qyset.contains(qyCD.name)){
						tempList.add(qyCD);
						Log.v("qycd",qyCD.name);
					}else{
						//不做处理，避免展开别的区域影响结果
					}
				}else{
					tempList.add(qyCD);
				}
				
				
				
				if(qyset.size() != 0){
					if(StringUtil.isNotEmpty(qy) && qyCD.name.equals(qy) ){
						if(qyset.contains(qyCD.name)){
							ArrayList<ContactsData> pList = new ArrayList<ContactsData>();
							// getParentList returns ancestors top-level first. An empty result
							// means the clicked node is a region or a top-level department; that
							// case is handled after the loops.
							pList = getParentList(qy,allname,level,parent);
							// 部门节点时先加入区域下的直属成员
							if (!StringUtil.isEmpty(bmmc)) {
								mergeList(tempList, getXM(qy, ""));
							}
							Log.v("pList size", pList.size() + "个");
							for (int i = 0; i < pList.size(); i++) {
								Log.v("parent name", pList.get(i).bmmc + "____"
										+ pList.get(i).name + "____"
										+ pList.get(i).is_node);
								tempList.add(pList.get(i));
								mergeList(tempList, getXM(pList.get(i).qy,
										pList.get(i).name));
								// 展开最底层的树
								if(i == pList.size() - 1){
									ArrayList<ContactsData> childList = getChildList(pList.get(i).qy, pList.get(i).bmmc, pList.get(i).bmmc_level, pList.get(i).is_node,pList.get(i).name);
									for(int j=0;j<childList.size();j++){
										ContactsData child = childList.get(j);
										tempList.add(child);
										// The clicked node is found among its parent's children by
										// all_name, marked open in place, and followed at once by
										// its own members and child departments.
										if(child.name.equals(allname)){
											tempList.get(tempList.size()-1).isexpland = true;
											mergeList(tempList, getXM(child.qy, child.name));
											mergeList(tempList, getChildList(child.qy, child.bmmc, child.bmmc_level,child.is_node,child.name));
										}
									}
								}
								
							}
							// Reversed so the walk goes from the direct parent upward. allname
							// then serves as the name to skip: first the clicked node, then each
							// ancestor already listed, so a level's children are added without
							// repeating the branch that is already open.
							ArrayList<ContactsData> temp = new ArrayList<ContactsData>();
							for (int i = pList.size() - 1; i >= 0; i--) {
								temp.add(pList.get(i));
							}
							for (int i = 0; i < temp.size(); i++) {
								Log.v("parent", temp.get(i).bmmc);
							}
							//展开所有父节点和兄弟节点
							for (int i = 0; i < temp.size(); i++) {
								ContactsData ccd = new ContactsData();
								ccd = temp.get(i);
								ArrayList<ContactsData> childlist = getChildList(ccd.qy,ccd.bmmc, ccd.bmmc_level, ccd.is_node,ccd.name);
								if (temp.size() > 1) {
									for (int j = 0; j < childlist.size(); j++) {
										if (!childlist.get(j).name.equals(allname)) {//加入除已展开节点外的子节点
											Log.v("temp", "name:" + allname);
											tempList.add(childlist.get(j));
										}
									}
								}
								allname = ccd.name;
								Log.v("xm", ccd.name);
								// Only the topmost ancestor's siblings are added, completing the
								// first level of departments in the region.
								if (i == temp.size() - 1) {
									ArrayList<ContactsData> blist = getBrotherList(ccd.qy, ccd.parent, ccd.bmmc_level, ccd.bmmc);
									for (int j = 0; j < blist.size(); j++) {
										Log.v("brother open", ccd.bmmc + "的兄弟：" + blist.get(j).bmmc);
										if (!blist.get(j).bmmc.equals(ccd.bmmc)) {
											tempList.add(blist.get(j));
										}
									}
								}
							}
							
							if (pList.size() == 0) {//当前节点为第一级，没有父节点
								if (!StringUtil.isEmpty(bmmc)) {//当前节点不是区域节点
									// When the result holds the clicked department, it is opened
									// in place with its members and children; its siblings stay
									// shut.
									ArrayList<ContactsData> bList = getBrotherList(qy, "", level, bmmc);
									for (int i = 0; i < bList.size(); i++) {
										ContactsData bcd = new ContactsData();
										bcd = bList.get(i);
										tempList.add(bcd);
										if (bcd.bmmc.equals(bmmc)) {//展开当前节点
											tempList.get(tempList.size()-1).isexpland = true;
											mergeList(tempList, getXM(bcd.qy, bcd.name));
											mergeList(tempList, getChildList(bcd.qy, bcd.bmmc, bcd.bmmc_level,bcd.is_node,bcd.name));
										}
									}
								}else{//当前节点为区域节点
									mergeList(tempList, getXM(qy, ""));
									// A region click lists the members with an empty department,
									// then the level 0 departments, because getChildList turns the
									// empty level into 0.
									mergeList(tempList, getChildList(qy, bmmc, level,"0",""));
								}
							}
						}else{
							//不做处理，避免展开别的区域影响结果
						}
					}
				}else{
					// With no region filter, the same steps run for the clicked region without the
					// membership check.
					if(StringUtil.isNotEmpty(qy) && qyCD.name.equals(qy) ){
						ArrayList<ContactsData> pList = new ArrayList<ContactsData>();
						pList = getParentList(qy,allname,level,parent);
						// 部门节点时先加入区域下的直属成员
						if (!StringUtil.isEmpty(bmmc)) {
							mergeList(tempList, getXM(qy, ""));
						}
						Log.v("pList size", pList.size() + "个");
						for (int i = 0; i < pList.size(); i++) {
							Log.v("parent name", pList.get(i).bmmc + "____"
									+ pList.get(i).name + "____"
									+ pList.get(i).is_node);
							tempList.add(pList.get(i));
							mergeList(tempList, getXM(pList.get(i).qy,
									pList.get(i).name));
							// 展开最底层的树
							if(i == pList.size() - 1){
								ArrayList<ContactsData> childList = getChildList(pList.get(i).qy, pList.get(i).bmmc, pList.get(i).bmmc_level, pList.get(i).is_node,pList.get(i).name);
								for(int j=0;j<childList.size();j++){
									ContactsData child = childList.get(j);
									tempList.add(child);
									if(child.name.equals(allname)){
										tempList.get(tempList.size()-1).isexpland = true;
										mergeList(tempList, getXM(child.qy, child.name));
										mergeList(tempList, getChildList(child.qy, child.bmmc, child.bmmc_level,child.is_node,child.name));
									}
								}
							}
							
						}
						ArrayList<ContactsData> temp = new ArrayList<ContactsData>();
						for (int i = pList.size() - 1; i >= 0; i--) {
							temp.add(pList.get(i));
						}
						for (int i = 0; i < temp.size(); i++) {
							Log.v("parent", temp.get(i).bmmc);
						}
						//展开所有父节点和兄弟节点
						for (int i = 0; i < temp.size(); i++) {
							ContactsData ccd = new ContactsData();
							ccd = temp.get(i);
							ArrayList<ContactsData> childlist = getChildList(ccd.qy,ccd.bmmc, ccd.bmmc_level, ccd.is_node,ccd.name);
							if (temp.size() > 1) {
								for (int j = 0; j < childlist.size(); j++) {
									if (!childlist.get(j).name.equals(allname)) {//加入除已展开节点外的子节点
										Log.v("temp", "name:" + allname);
										tempList.add(childlist.get(j));
									}
								}
							}
							allname = ccd.name;
							Log.v("xm", ccd.name);
							if (i == temp.size() - 1) {
								ArrayList<ContactsData> blist = getBrotherList(ccd.qy, ccd.parent, ccd.bmmc_level, ccd.bmmc);
								for (int j = 0; j < blist.size(); j++) {
									Log.v("brother open", ccd.bmmc + "的兄弟：" + blist.get(j).bmmc);
									if (!blist.get(j).bmmc.equals(ccd.bmmc)) {
										tempList.add(blist.get(j));
									}
								}
							}
						}
						
						if (pList.size() == 0) {//当前节点为第一级，没有父节点
							if (!StringUtil.isEmpty(bmmc)) {//当前节点不是区域节点
								ArrayList<ContactsData> bList = getBrotherList(qy, "", level, bmmc);
								for (int i = 0; i < bList.size(); i++) {
									ContactsData bcd = new ContactsData();
									bcd = bList.get(i);
									tempList.add(bcd);
									if (bcd.bmmc.equals(bmmc)) {//展开当前节点
										tempList.get(tempList.size()-1).isexpland = true;
										mergeList(tempList, getXM(bcd.qy, bcd.name));
										mergeList(tempList, getChildList(bcd.qy, bcd.bmmc, bcd.bmmc_level,bcd.is_node,bcd.name));
									}
								}
							}else{//当前节点为区域节点
								mergeList(tempList, getXM(qy, ""));
								mergeList(tempList, getChildList(qy, bmmc, level,"0",""));
							}
						}
					}
				}
				
				
				

			}
			qyC.close();
			multiList.clear();
			
			// 获取ContactsData
			for (int i = 0; i < tempList.size(); i++) {
				multiList.add(tempList.get(i));
			}
			
			// The adapter is told of the change before the finally block closes dba. If a query
			// throws before the copy, multiList keeps its previous rows and no redraw happens
			// here.
			multiAdapter.notifyDataSetChanged();
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("erorr", e.toString());
		} finally {
			dba.close();
		}

	}
	/**
	 * 获取头像
	 */
	public void getImage() {
		try {
			dba.open();
			// A null selection reads every row of the image table. Each userid is mapped to its
			// userhead path, and later rows overwrite earlier ones for the same id.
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
			// Closing is guarded separately, so a failure there is printed instead of reaching the
			// caller.
			try {
				dba.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Appends slist to list in order without removing duplicates.
	 */
	private void mergeList(ArrayList<ContactsData> list,
			ArrayList<ContactsData> slist) {
		for (int i = 0; i < slist.size(); i++) {
			list.add(slist.get(i));
		}
	}
	/**根据部门和区域获取部门下面的成员信息*/
	private ArrayList<ContactsData> getXM(String qy, String bmmc) {
		ArrayList<ContactsData> cList = new ArrayList<ContactsData>();
		try {
			// Runs on the connection opened by the calling refresh. Callers pass an empty bmmc for
			// a region's own members and a department's all_name otherwise.
			Cursor xmC = dba.getXM(qy, bmmc);
			if (xmC.moveToFirst()) {
				do {
					ContactsData xmCD = new ContactsData();
					// These become leaf rows: getView shows their CZ, name and number, and a click
					// opens the call screen.
					xmCD.isend = true;
					xmCD.name = xmC.getString(xmC.getColumnIndex("XM"));
					xmCD.number = xmC.getString(xmC.getColumnIndex("DH"));
					xmCD.ch = xmC.getString(xmC.getColumnIndex("CH"));
					xmCD.cz = xmC.getString(xmC.getColumnIndex("CZ"));
					cList.add(xmCD);
				} while (xmC.moveToNext());
			}
			xmC.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cList;
	}
	/**获取兄弟列表 */
	public ArrayList<ContactsData> getBrotherList(String qy, String parent,
			String level, String bmmc) {
		ArrayList<ContactsData> cList = new ArrayList<ContactsData>();
		try {
			
			// Rows come from getBMMC_Brother. Callers compare each row's bmmc with the one passed
			// in to skip or open the node itself.
			Cursor c = dba.getBMMC_Brother(qy, parent, level, bmmc);
			if (c.moveToFirst()) {
				do {
					ContactsData cd = new ContactsData();
					cd.bmmc = c.getString(c.getColumnIndex("name"));
					cd.parent = c.getString(c.getColumnIndex("parent_name"));
					cd.name = c.getString(c.getColumnIndex("all_name"));
					cd.bmmc_level = c.getString(c.getColumnIndex("level"));
					cd.isexpland = false;
					// The region is copied from the argument instead of being read from the row.
					cd.qy = qy;
					cList.add(cd);
				} while (c.moveToNext());
			}

			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cList;
	}
	/**获取子节点列表*/
	private ArrayList<ContactsData> getChildList(String qy, String bmmc,
			String level, String isNode, String allname) {
		ArrayList<ContactsData> cList = new ArrayList<ContactsData>();
		try {
			// The query asks for the level below the given one: level "1" becomes "2", and an
			// empty level, as for a region, becomes "0". A non-numeric level throws, is printed
			// and yields an empty list.
			int lv = 0;
			if (!StringUtil.isEmpty(level)) {
				lv = Integer.parseInt(level) + 1;
			}
			Cursor c = dba.getBMMC_Child(qy, bmmc, lv + "");
			if (c.moveToFirst()) {
				do {
					ContactsData cd = new ContactsData();
					cd.bmmc = c.getString(c.getColumnIndex("name"));
					cd.parent = c.getString(c.getColumnIndex("parent_name"));
					cd.name = c.getString(c.getColumnIndex("all_name"));
					cd.bmmc_level = c.getString(c.getColumnIndex("level"));
					cd.is_node = c.getString(c.getColumnIndex("is_node"));
					cd.isexpland = false;
					cd.qy = qy;
					cList.add(cd);

				} while (c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cList;
	}
	/**获取从第一级部门到父级部门的列表
	 */
	private ArrayList<ContactsData> getParentList(String qy, String bmmc,
			String level, String parent) {
		ArrayList<ContactsData> cList = new ArrayList<ContactsData>();
		ArrayList<ContactsData> temp = new ArrayList<ContactsData>();
		ContactsData cd = new ContactsData();
		cd = getParent(qy, bmmc, level, parent);
		// Walks upward one level per call, passing the found parent's all_name and level while the
		// original parent argument stays unchanged. The loop ends when getParent returns a node
		// without a level, which happens when a lookup finds no row.
		while (!StringUtil.isEmpty(cd.bmmc_level)) {
			cList.add(cd);
			cd = getParent(qy, cd.name, cd.bmmc_level, parent);
			
		}
		// cList runs from the direct parent upward; reversing it puts the top level first.
		// Example: if lookups yield A@B and then A before one fails, the result is [A, A@B].
		if (cList.size() > 0) {
			for (int i = cList.size() - 1; i >= 0; i--) {
				temp.add(cList.get(i));
			}
		}
		
		return temp;
	}
	/**获取父级部门节点信息
	 */
	private ContactsData getParent(String qy, String bmmc, String level,
			String parent) {
		ContactsData cd = new ContactsData();
		ContactsData temp = new ContactsData();
		
		
		// Two lookups: the first reads the given node itself, and the second finds its parent by
		// stripping the node's own name from its all_name at one level less. Only the parent,
		// marked open, is returned; if either lookup finds nothing, the result is a fresh
		// ContactsData with no fields set here.
		try {
			// 查询当前部门的父部门
			Cursor c = dba.getBMMC_Node(qy, bmmc, level, parent);
			if (c.moveToFirst()) {
				cd.bmmc = c.getString(c.getColumnIndex("name"));
				cd.parent = c.getString(c.getColumnIndex("parent_name"));
				cd.bmmc_level = c.getString(c.getColumnIndex("level"));
				cd.name = c.getString(c.getColumnIndex("all_name"));
				cd.qy = c.getString(c.getColumnIndex("qy"));
				c.close();
				// 查询父部门的内容信息
				if (StringUtil.isEmpty(cd.bmmc)) {
					Log.v("node", "node is empty");
				} else {
					
					// Example: a node at level 2 with all_name A@B@C and name C leads to a lookup
					// of A@B at level 1.
					int lv = Integer.parseInt(cd.bmmc_level) - 1;
					Cursor cc = dba.getBMMC_Node(cd.qy, fitStr(cd.name,cd.bmmc), lv + "", cd.parent);
					if (cc.moveToFirst()) {
						temp.bmmc = cc.getString(cc.getColumnIndex("name"));
						temp.is_node = cc.getString(cc.getColumnIndex("is_node"));
						temp.bmmc_level = lv + "";
						temp.parent = cc.getString(cc.getColumnIndex("parent_name"));
						temp.isexpland = true;
						temp.qy = qy;
						temp.name = cc.getString(cc.getColumnIndex("all_name"));
						
					}
					cc.close();
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return temp;
	}
	/**
	 * Drops a trailing "@" plus the department name, so ("A@B@C", "C") gives "A@B", while ("A@B",
	 * "C") comes back unchanged. A null allname throws NullPointerException, which is printed and
	 * yields an empty string.
	 */
	private String fitStr(String allname, String bmmc) {
		String name = "";
		try {
			if (allname.endsWith("@" + bmmc)) {
				name = allname
						.substring(0, allname.lastIndexOf("@" + bmmc));
			} else {
				name = allname;
			}
			Log.v("fitStr", name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * Builds a fixed-depth list directly into multiList: regions, then the BMMC departments of the
	 * chosen region. For the chosen department it lists the members directly when getMultiCZ
	 * returns exactly one row. Otherwise it lists the non-empty CZ groups, the members of the
	 * chosen group under it, and then the rows getMultiXM returns for an empty CZ.
	 */
	private void refreshMulti(String qy, String bmmc, String cz) {
		try {
			multiList.clear();

			dba.open();
			Cursor qyC = dba.getGroup("qy");
			while (qyC.moveToNext()) {
				ContactsData qyCD = new ContactsData();
				qyCD.level = 0;
				qyCD.isend = false;
				qyCD.name = qyC.getString(qyC.getColumnIndex("QY"));
				qyCD.qy = qyC.getString(qyC.getColumnIndex("QY"));
				if(StringUtil.isNotEmpty(qy) && qyCD.name.equals(qy) ){
					qyCD.isexpland = true;
				}
				multiList.add(qyCD);
				if (StringUtil.isNotEmpty(qy) && qyCD.name.equals(qy)) {
					Cursor bmC = dba.getMultiBM(qy);
					while (bmC.moveToNext()) {
						ContactsData bmCD = new ContactsData();
						bmCD.level = 1;
						bmCD.isend = false;
						bmCD.name = bmC.getString(bmC.getColumnIndex("BMMC"));
						bmCD.bmmc = bmC.getString(bmC.getColumnIndex("BMMC"));
						bmCD.qy = qy;

						if (StringUtil.isNotEmpty(bmmc) && bmCD.name.equals(bmmc)) {
							bmCD.isexpland = true;
						}

						if (StringUtil.isNotEmpty(bmCD.bmmc)) {
							multiList.add(bmCD);
							if (StringUtil.isNotEmpty(bmmc) && bmCD.name.equals(bmmc)) {
								Cursor czC = dba.getMultiCZ(qy, bmmc);

								if (czC.getCount() == 1) {
									Cursor xmC = dba.getXM(qy, bmmc);
									while (xmC.moveToNext()) {
										ContactsData xmCD = new ContactsData();
										xmCD.name = xmC
												.getString(xmC
														.getColumnIndex("XM"));
										xmCD.number = xmC
												.getString(xmC
														.getColumnIndex("DH"));
										xmCD.level = 2;
										xmCD.isend = true;
										xmCD.ch = xmC.getString(xmC
												.getColumnIndex("CH"));
										// Each member costs one extra query for its avatar, whose
										// path is kept only where ishavehead is 1.
										Cursor imageCC = dba
												.queryConstantImage("userid = '"
														+ xmCD.ch
														+ "' and ishavehead= 1 ");
										if (imageCC.moveToFirst()) {
											xmCD.imagePath = imageCC
													.getString(imageCC
															.getColumnIndex("userhead"));
										}
										imageCC.close();
										multiList.add(xmCD);
									}
									xmC.close();
								} else {
									while (czC.moveToNext()) {
										if (!czC.getString(
												czC.getColumnIndex("CZ"))
												.equals("")) {
											ContactsData czCD = new ContactsData();
											czCD.level = 2;
											czCD.isend = false;
											czCD.name = czC.getString(czC
													.getColumnIndex("CZ"));
											czCD.bmmc = bmmc;
											czCD.qy = qy;
											czCD.cz = czC
													.getString(czC
															.getColumnIndex("CZ"));
											if (StringUtil.isNotEmpty(cz)
													&& czCD.name.equals(cz)) {
												czCD.isexpland = true;
											}
											multiList.add(czCD);

											if (StringUtil.isNotEmpty(cz)
													&& czCD.name.equals(cz)) {
												Cursor czXMC = dba.getMultiXM(
														qy, bmmc, cz);

												while (czXMC.moveToNext()) {

													ContactsData multiCD = new ContactsData();
													multiCD.level = 3;
													multiCD.isend = true;
													multiCD.name = czXMC
															.getString(czXMC
																	.getColumnIndex("XM"));
													multiCD.number = czXMC
															.getString(czXMC
																	.getColumnIndex("DH"));
													multiCD.ch = czXMC
															.getString(czXMC
																	.getColumnIndex("CH"));
													Cursor imageCC = dba
															.queryConstantImage("userid = '"
																	+ multiCD.ch
																	+ "' and ishavehead= 1 ");
													if (imageCC.moveToFirst()) {
														multiCD.imagePath = imageCC
																.getString(imageCC
																		.getColumnIndex("userhead"));
													}
													imageCC.close();
													multiList.add(multiCD);
												}

												czXMC.close();
											}
										}
									}
									Cursor MultiXMC = dba
											.getMultiXM(qy, bmmc, "");
									while (MultiXMC.moveToNext()) {
										ContactsData xmCD = new ContactsData();
										xmCD.name = MultiXMC.getString(MultiXMC
												.getColumnIndex("XM"));
										xmCD.number = MultiXMC
												.getString(MultiXMC
														.getColumnIndex("DH"));
										xmCD.level = 2;
										xmCD.isend = true;
										xmCD.ch = MultiXMC.getString(MultiXMC
												.getColumnIndex("CH"));
										Cursor imageCC = dba
												.queryConstantImage("userid = '"
														+ xmCD.ch
														+ "' and ishavehead= 1 ");
										if (imageCC.moveToFirst()) {
											xmCD.imagePath = imageCC
													.getString(imageCC
															.getColumnIndex("userhead"));
										}
										imageCC.close();
										multiList.add(xmCD);
									}
									MultiXMC.close();
								}
								czC.close();
							}
						} else {
							// 部门名称为空时直接列出成员
							Cursor xmC = dba.getXM(qy, bmCD.bmmc);
							while (xmC.moveToNext()) {
								ContactsData xmCD = new ContactsData();
								xmCD.name = xmC
										.getString(xmC
												.getColumnIndex("XM"));
								xmCD.number = xmC
										.getString(xmC
												.getColumnIndex("DH"));
								xmCD.level = 2;
								xmCD.isend = true;
								xmCD.ch = xmC.getString(xmC
										.getColumnIndex("CH"));
								Cursor imageCC = dba
										.queryConstantImage("userid = '"
												+ xmCD.ch
												+ "' and ishavehead= 1 ");
								if (imageCC.moveToFirst()) {
									xmCD.imagePath = imageCC
											.getString(imageCC
													.getColumnIndex("userhead"));
								}
								imageCC.close();
								multiList.add(xmCD);
							}
							xmC.close();
						}
					}
					bmC.close();
				}
			}
			qyC.close();
		} catch (Exception e) {
			// 查询失败时仍刷新列表并关闭数据库
		} finally {
			// Redraw and close run in finally, so a failed query still shows the rows added before
			// it, while the empty catch discards the exception itself.
			multiAdapter.notifyDataSetChanged();
			try {
				dba.close();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

	}
	
	
}
