/*
 * Shows a contact directory read from the local MyDB database in two modes. The first is a
 * hierarchical list (lv_multi, MultiAdapter over multiList) that expands qy rows, then bmmc rows,
 * then cz rows, down to people. The second is a flat list (lv, ContactsAdapter over aList) that is
 * filtered by the search box and ordered by the sort dialog. searchContact rebuilds aList from a
 * query shaped by the kind of text typed, and refreshMulti rebuilds multiList around the one
 * expanded path. Both methods open dba before their queries and close it afterwards. getImage
 * fills hashImage before the first search so flat rows can carry avatar paths. Swiping a flat row
 * calls or texts the number, tapping a person opens NewMoCall, and the side bar jumps to the first
 * row whose l_qp starts with the touched letter.
 */
package com.ixronix.ContactsPlus;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.BitmapUtil;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.myspark.util.XMPPHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity hosts both lists and receives side-bar letter touches through
 * onTouchingLetterChanged.
 */
public class ContactsActivity extends ListActivity  implements
		MySideBar.OnTouchingLetterChangedListener {
	
	private MySideBar myView;
	private TextView overlay;

	private ContactsAdapter mContactsAdapter;
	/**
	 * Static, so it can be reached through the class without an activity reference; onCreate
	 * replaces it with a new adapter each time it runs.
	 */
	public static MultiAdapter multiAdapter;
	ListActivity m_ListActivity;
	private EditText searchEdit; 
	Context m_cx;
	/**
	 * Static and recreated in onCreate. Each query method opens it before reading and closes it in
	 * a finally block.
	 */
	static MyDB dba;
	private UpdateContactImage updateImage;
	
	
	
	SwipeDismissListView lv ;
	
	
	TextView tvGroup, tvAll;
	LinearLayout mLinearLayout;
	ListView lv_multi;
	/**按区域列表**/
	public static ArrayList<ContactsData> multiList = new ArrayList<ContactsData>();
	/**
	 * Rows of the flat list. searchContact clears and refills this same object, and
	 * ContactsAdapter.Set receives this object, so a refill shows after notifyDataSetChanged
	 * without calling Set again.
	 */
	private ArrayList<MyContacts> aList = new ArrayList<MyContacts>();

	private ArrayList<MyContacts> tList = new ArrayList<MyContacts>();
	/** 当前position **/
	int m_position = 0;
	int flag = 0;
	/**
	 * Posted on handler to hide the letter overlay after a delay.
	 */
	private OverlayThread overlayThread = new OverlayThread();

	/**
	 * Set to true whenever a non-leaf or person row of the hierarchical list is tapped.
	 */
	public static boolean isChange=false;

	public ProgressDialog myDialog = null;
	public String[] strList = null;
	/**
	 * SQL LIKE wildcard filters passed to searchContact. While both keep these values and the text
	 * is of the "other" kind, searchContact drops the WHERE clause entirely.
	 */
	String qy = "%";
	String bmmc = "%" ;
	ImageView ivFavorite,ivSort,ivMuti,ivClear;

	/**
	 * Sort clause copied from Spinner_Sort.strOrder when the sort dialog closes, then passed to
	 * getContactsOrderBy; it stays empty until a choice is made.
	 */
	String orderBy = "" ;
	boolean isGroup = true;
	ParamMng params;
	Spinner_Sort spinner_Sort;
	int qyPosition = 0;
	int bmmcPosition = 0;
	int itemHeight = 56;
	int groupHeight = 50;
	int paddingLeft = 36;
	ToggleButton tgFavorite;
	TextView tvMuti;
	TextView tvFavorite;
	TextView spinnerSort;
	private static Thread thread;

	/**
	 * Message 0 reruns the search with the current box text. The same handler schedules and
	 * cancels overlayThread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					searchContact(searchEdit.getText().toString(), qy, bmmc);
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_list);		
		dba = new MyDB(this);
		// The list declared in contact_list must be a SwipeDismissListView, or this cast throws
		// ClassCastException.
		lv = (SwipeDismissListView) getListView();
		lv.setTextFilterEnabled(true);
		m_ListActivity = this;
		

		
		myView = (MySideBar) findViewById(R.id.myView);
		myView.setOnTouchingLetterChangedListener(this);
		overlay = (TextView) findViewById(R.id.tvLetter);
		tvGroup = (TextView) findViewById(R.id.contacts_tv_group);
		tvAll = (TextView) findViewById(R.id.contacts_tv_all);
		// Hidden until a side-bar letter is touched.
		overlay.setVisibility(View.INVISIBLE);
		mLinearLayout = (LinearLayout) findViewById(R.id.contact_ll_bar);
		lv_multi = (ListView) findViewById(R.id.contacts_lv_multi);
		 ivFavorite = (ImageView) findViewById(R.id.contact_img_favorite);
		 ivSort = (ImageView) findViewById(R.id.sp_img_sort);
		 ivMuti = (ImageView) findViewById(R.id.contact_img_mutil);
		searchEdit = (EditText)findViewById(R.id.contact_search_edit);//得到此布局的搜索框
        m_cx = this;
        /** 得到头像地址列表 **/
        getImage();
        updateImage = new UpdateContactImage(m_cx);


		// Indexes aList directly with the dismissed position, which matches the adapter rows
		// because ContactsAdapter wraps aList itself. State 1 dials the number; any other state
		// opens an SMS composer for it.
		lv.setOnDismissCallback(new SwipeDismissListView.OnDismissCallback() {
			@Override
			public void onDismiss(int dismissPosition, int state) {
				Intent phoneIntent = null;
				if(state == 1)
				{
					phoneIntent = new Intent("android.intent.action.CALL",
							Uri.fromParts("tel", aList.get(dismissPosition).s_num,
									null));
				}
				else
				{
					phoneIntent = new Intent("android.intent.action.SENDTO",
							Uri.parse("smsto:" + aList.get(dismissPosition).s_num));
				}
				// A CALL intent without the call permission throws SecurityException, which is
				// shown as a toast instead of crashing.
				try{
					startActivity(phoneIntent);
				}catch(SecurityException e) {
					Toast.makeText(m_cx, "应用没有获取拨打电话权限", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Passes the row's name and number to NewMoCall as extras "name" and "number".
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos,
									long id) {
				MyContacts t_contacts = aList.get(pos);
				Intent intent = new Intent(m_ListActivity, NewMoCall.class);
				intent.putExtra("name", t_contacts.name);
				intent.putExtra("number", t_contacts.s_num);
				startActivity(intent);
			}
		});
		
		spinnerSort = (TextView)findViewById(R.id.sp_tv_sort);
		spinner_Sort = new Spinner_Sort(m_ListActivity);
		spinnerSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spinner_Sort.show();
			}
		});
		ivSort.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spinner_Sort.show();
			}
		});

		// Runs after the sort dialog closes. An empty order string means no choice was made, so
		// the list is left as it is. Otherwise the search reruns with the new order and the
		// adapter is reattached so the list redraws from the top.
		spinner_Sort.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				orderBy = spinner_Sort.strOrder;

				if(orderBy.equals("")||orderBy== null) return;
				searchContact(searchEdit.getText().toString(), qy,bmmc);
				mContactsAdapter.Set(aList);
				m_ListActivity.setListAdapter(mContactsAdapter);
			}
		});

		tvMuti = (TextView)findViewById(R.id.contact_tv_muti);
		tvMuti.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactsActivity.this, MutiContactsActivity.class);
				startActivity(intent);
				
			}
		});
		ivMuti.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactsActivity.this, MutiContactsActivity.class);
				startActivity(intent);
			}
		});
		tvFavorite = (TextView)findViewById(R.id.contact_favorite_tv);
		tvFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactsActivity.this, FavoriteContactsActivity.class);
				startActivity(intent);
				
			}
		});
		ivFavorite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ContactsActivity.this, FavoriteContactsActivity.class);
				startActivity(intent);
				
			}
		});
		/*****Adapter***/
		mContactsAdapter = new ContactsAdapter(m_ListActivity);
		// Must exist before refreshMulti runs, because refreshMulti calls notifyDataSetChanged on
		// it in its finally block.
		multiAdapter = new MultiAdapter();
		
		
		/** 从数据库中获取联系人 **/
		refreshMulti("", "", "");
		lv_multi.setAdapter(multiAdapter);
		
		/***多个区域列表监听事件**/ 
		lv_multi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Person rows (isend) open NewMoCall. A collapsed group row rebuilds the tree with its
			// own path expanded. An expanded row rebuilds with only its parents' path, so it
			// collapses. For example, tapping an expanded level-1 row with qy "A" calls
			// refreshMulti("A","","") and keeps "A" open.
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos,
									long id) {
				isChange=true;
				ContactsData e=new ContactsData();
				e=multiList.get(pos);
				if(e.isend)
				{
					Intent intent = new Intent(m_ListActivity, NewMoCall.class);
					intent.putExtra("name",e.name);
					intent.putExtra("number", e.number);
					startActivity(intent);

				}
				else
				{
					if(!e.isexpland)
					{
						refreshMulti(e.qy,e.bmmc,e.cz);
						Log.v("refreshMulti", "区域："+e.qy+"__部门："+e.bmmc+"__职务："+e.cz + "__");
					}
					else
					{
						//收回
						switch (e.level)
						{
							case 0:
								refreshMulti("", "", "");
								break;
							case 1:
								refreshMulti(e.qy,"","");
								break;
							case 2:
								refreshMulti(e.qy,e.bmmc,"");
								break;
						}
					}
				}
			}
		});
		
		/**区域和列表切换*/
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the flat list: it shows the side bar and lv and hides lv_multi.
                // Clearing non-empty search text fires the TextWatcher, which reruns the search
                // with empty text.
                isGroup = false;
                tvAll.setBackgroundColor(getResources().getColor(R.color.bule));
                tvGroup.setBackgroundColor(getResources().getColor(R.color.grey_title_bg));
                tvAll.setTextColor(getResources().getColor(R.color.grey_title_bg));
                tvGroup.setTextColor(getResources().getColor(R.color.bule));
                if(!searchEdit.getText().toString().equals("")) searchEdit.setText("");
                myView.setVisibility(View.VISIBLE);
                lv_multi.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
            }
        });
        
        tvGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isGroup is set before the text is cleared, so the TextWatcher sees group mode
                // and restores lv_multi itself.
                isGroup = true;
                tvAll.setBackgroundColor(getResources().getColor(R.color.grey_title_bg));
                tvGroup.setBackgroundColor(getResources().getColor(R.color.bule));
                tvAll.setTextColor(getResources().getColor(R.color.bule));
                tvGroup.setTextColor(getResources().getColor(R.color.grey_title_bg));
                if(!searchEdit.getText().toString().equals("")) searchEdit.setText("");
                myView.setVisibility(View.GONE);
                lv_multi.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);

            }
        });
        // Reruns the search on every edit. Non-empty text always shows the flat list, even in
        // group mode. Empty text hides the clear icon and brings back the hierarchical list only
        // when isGroup is true.
        searchEdit.addTextChangedListener(new TextWatcher() {//给其添加文本改变监听器
			@Override
			public void afterTextChanged(Editable s) {
				searchContact(searchEdit.getText().toString(), qy,bmmc);
				if(s.toString().equals(""))
				{
					ivClear.setVisibility(View.INVISIBLE);
					if(isGroup)
					{

						lv_multi.setVisibility(View.VISIBLE);
						lv.setVisibility(View.GONE);
					}

				}
				else
				{
					lv_multi.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
					ivClear.setVisibility(View.VISIBLE);
				}
				// Needed because aList was refilled in place by searchContact.
				mContactsAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		ivClear = (ImageView)findViewById(R.id.contact_search_clear);
		ivClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});
		
		/***********************************所有联系人******************************************************/
        /** 从数据库中获取联系人 **/
        searchContact(searchEdit.getText().toString(), qy, bmmc);
        // The first load uses empty text with qy and bmmc still "%". getInputType("") returns 3,
        // so the query has no WHERE clause and lists every contact.
        mContactsAdapter.Set(aList);
        m_ListActivity.setListAdapter(mContactsAdapter);

	}
	@Override
	protected void onResume() {
		// If the overlay view from StartBroadcastReceiver is still shown and no call is active, it
		// is removed from its window manager and the ring flag is cleared. isCall ends up false on
		// every resume.
		if(StartBroadcastReceiver.lay!=null&&!StartBroadcastReceiver.isCall)
		{
			XMPPHelper.IS_RING = false;
			StartBroadcastReceiver.wm.removeView(StartBroadcastReceiver.lay);
			StartBroadcastReceiver.lay=null;
			StartBroadcastReceiver.isCall=false;
		}
		if(StartBroadcastReceiver.isCall){
			StartBroadcastReceiver.isCall=false;
		}
		super.onResume();

	}
	/**
	 * 刷新集合竖向菜单
	 */
	private void refreshMulti(String qy, String bmmc, String cz)
	{
		// Rebuilds multiList from scratch for the path (qy, bmmc, cz); an empty string means
		// nothing is expanded at that level. Every qy row is always listed. Only the matching qy
		// gets bmmc children, and only the matching bmmc gets cz rows or people. level drives both
		// the indent and which path a collapse goes back to.
		try {
			multiList.clear();
			//添加区域
			dba.open();
			//区域
			Cursor qyC = dba.getGroup("qy");
			while(qyC.moveToNext())
			{
				ContactsData qyCD = new ContactsData();
				qyCD.level = 0;
				qyCD.isend = false;
				qyCD.name = qyC.getString(qyC.getColumnIndex("QY"));
				qyCD.qy = qyC.getString(qyC.getColumnIndex("QY"));
				// Marks the row as expanded, so it shows the up arrow and a later tap collapses
				// it.
				if(StringUtil.isNotEmpty(qy) && qyCD.name.equals(qy))
				{
					qyCD.isexpland = true;
				}
				multiList.add(qyCD);

				//部门名称
				if(StringUtil.isNotEmpty(qy) && qyCD.name.equals(qy))
				{
					//同一个区域
					Cursor bmC = dba.getMultiBM(qy);
					while(bmC.moveToNext())
					{
						ContactsData bmCD = new ContactsData();

						bmCD.level = 1;
						bmCD.isend = false;
						bmCD.name = bmC.getString(bmC.getColumnIndex("BMMC"));
						bmCD.bmmc = bmC.getString(bmC.getColumnIndex("BMMC"));
						bmCD.qy = qy;
						if(StringUtil.isNotEmpty(bmmc) && bmCD.name.equals(bmmc))
						{
							bmCD.isexpland = true;
						}
						// A bmmc value that is empty gets no row of its own. Its people are listed
						// directly under the qy at level 2, and the loop moves on.
						if(!StringUtil.isNotEmpty(bmCD.bmmc)){
							//区域内没有部门，直接添加此人名字
							Cursor xmC = dba.getXM(qy,bmCD.bmmc);
							while(xmC.moveToNext())
							{
								ContactsData xmCD = new ContactsData();
								xmCD.name = xmC.getString(xmC.getColumnIndex("XM"));
								xmCD.number = xmC.getString(xmC.getColumnIndex("DH"));
								xmCD.level = 2;
								xmCD.isend = true;
								xmCD.ch = xmC.getString(xmC.getColumnIndex("CH"));
								// The avatar path comes from the first image row for this ch that
								// has ishavehead 1. If there is none, imagePath keeps the value
								// ContactsData gives it.
								Cursor imageCC = dba.queryConstantImage("userid = '"+xmCD.ch+"' "+"and ishavehead= 1 ");
								if (imageCC.moveToFirst()){
									xmCD.imagePath = imageCC.getString(imageCC.getColumnIndex("userhead"));
								}
								imageCC.close();
								multiList.add(xmCD);
							}
							xmC.close();
							continue;
						}
						else if(StringUtil.isNotEmpty(bmmc)|| StringUtil.isNotEmpty(bmCD.bmmc))
						{
							// Non-empty bmmc values become expandable level-1 rows.
							multiList.add(bmCD);
						}
						else{
							continue;
						}


							//部门名称
							if(StringUtil.isNotEmpty(bmmc) && bmCD.name.equals(bmmc))
							{
								//同一个部门,如果部门内只有一个职务
								Cursor czC = dba.getMultiCZ(qy, bmmc);
								// A bmmc with exactly one cz skips the cz level and lists its
								// people at level 2. With, say, three cz values, each non-empty cz
								// becomes a level-2 row. After those rows come the people that
								// getMultiXM returns for an empty cz.
								if(czC.getCount() == 1){
									Cursor xmC = dba.getXM(qy, bmmc);
									while(xmC.moveToNext())
									{
										ContactsData xmCD = new ContactsData();
										xmCD.name = xmC.getString(xmC.getColumnIndex("XM"));
										xmCD.number = xmC.getString(xmC.getColumnIndex("DH"));
										xmCD.level = 2;
										xmCD.isend = true;
										xmCD.ch = xmC.getString(xmC.getColumnIndex("CH"));
										Cursor imageCC = dba.queryConstantImage("userid = '"+xmCD.ch+"' "+"and ishavehead= 1 ");
										if (imageCC.moveToFirst()){
											xmCD.imagePath = imageCC.getString(imageCC.getColumnIndex("userhead"));
										}
										imageCC.close();
										multiList.add(xmCD);

									}
									xmC.close();

								}
								else {
									//同一个部门,如果部门内有多个职务
									while(czC.moveToNext())
									{
										//判断职务是否为空
										if (!czC.getString(czC.getColumnIndex("CZ")).equals("")){
											ContactsData czCD = new ContactsData();
											czCD.level = 2;
											czCD.isend = false;
											czCD.name = czC.getString(czC.getColumnIndex("CZ"));
											czCD.bmmc = bmmc;
											czCD.qy = qy;
											czCD.cz = czC.getString(czC.getColumnIndex("CZ"));
											if(StringUtil.isNotEmpty(cz) && czCD.name.equals(cz))
											{
												czCD.isexpland = true;
											}
											multiList.add(czCD);

											// The expanded cz lists its people at level 3, right
											// after its own row.
											if(StringUtil.isNotEmpty(cz) && czCD.name.equals(cz))
											{
												Cursor czXMC =dba.getMultiXM(qy, bmmc, cz);
												while(czXMC.moveToNext())
												{
													ContactsData multiCD = new ContactsData();
													multiCD.level = 3;
													multiCD.isend = true;
													multiCD.name = czXMC.getString(czXMC.getColumnIndex("XM"));
													multiCD.number = czXMC.getString(czXMC.getColumnIndex("DH"));
													multiCD.ch = czXMC.getString(czXMC.getColumnIndex("CH"));
													Cursor imageCC = dba.queryConstantImage("userid = '"+multiCD.ch+"' "+"and ishavehead= 1 ");
													if (imageCC.moveToFirst()){
														multiCD.imagePath = imageCC.getString(imageCC.getColumnIndex("userhead"));
													}
													imageCC.close();
													multiList.add(multiCD);

												}
												czXMC.close();
											}
										}

									}
									// Appended after all cz rows, at level 2.
									Cursor MultiXMC =dba.getMultiXM(qy, bmmc,"");
									while(MultiXMC.moveToNext())
									{
										ContactsData xmCD = new ContactsData();
										xmCD.name = MultiXMC.getString(MultiXMC.getColumnIndex("XM"));
										xmCD.number = MultiXMC.getString(MultiXMC.getColumnIndex("DH"));
										xmCD.level = 2;
										xmCD.isend = true;
										xmCD.ch = MultiXMC.getString(MultiXMC.getColumnIndex("CH"));
										Cursor imageCC = dba.queryConstantImage("userid = '"+xmCD.ch+"' "+"and ishavehead= 1 ");
										if (imageCC.moveToFirst()){
											xmCD.imagePath = imageCC.getString(imageCC.getColumnIndex("userhead"));
										}
										imageCC.close();
										multiList.add(xmCD);
									}
									MultiXMC.close();

								}
								// Closed after both the single-cz and the multi-cz branch.
								czC.close();


							}

					}
					bmC.close();
				}


			}
			qyC.close();
		} catch (Exception e) {
			// Any failure is only logged, so multiList keeps whatever rows were added before it.
			Log.e("refreshMulti", "refreshMulti failed", e);
		}finally{
			// Runs even after a failure, so the list redraws from the cleared or partial
			// multiList.
			multiAdapter.notifyDataSetChanged();
			try {
				dba.close();
			} catch (NullPointerException e){
				e.printStackTrace();
			}
		}

	}


	/**
	 * 竖向菜单适配器
	 *
	 */
	class MultiAdapter extends BaseAdapter
	{
		/**
		 * Reads the static multiList directly, so positions are indexes into it and refreshMulti
		 * needs no Set call.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the XMView stored in the recycled view's tag. Person rows show the number and
			// an avatar; other rows hide the number and show an up or down arrow according to
			// isexpland.
			XMView xmView = null;
			new ContactsData();
			ContactsData contactsData = multiList.get(position);
			if(convertView == null)
			{
				xmView = new XMView();
				convertView = LayoutInflater.from(m_cx).inflate(R.layout.contacts_elv_child, null);
				xmView.tvName = (TextView)convertView.findViewById(R.id.contacts_elv_child_tv_name);
				xmView.tvNumber = (TextView)convertView.findViewById(R.id.contacts_elv_child_tv_number);
				xmView.ivView = (ImageView)convertView.findViewById(R.id.contacts_elv_child_iv);
				convertView.setTag(xmView);
			}
			else
			{
				xmView = (XMView)convertView.getTag();
			}
			xmView.tvName.setText(contactsData.name);
			if(contactsData.isend)
			{
				xmView.tvNumber.setVisibility(View.VISIBLE);
				xmView.tvNumber.setText(contactsData.number);
				// A path containing "/upload/headfile/" shows the default avatar. Unless
				// UpdateContactImage.IS_DOWN is set, it also starts downImage with the list,
				// adapter and position. Other non-empty paths are decoded at 240 by 240 through
				// BitmapUtil, with a NullPointerException falling back to the default.
				if (contactsData.imagePath.contains("/upload/headfile/")){
					if (!UpdateContactImage.IS_DOWN){
						new UpdateContactImage(m_cx).downImage(multiList,multiAdapter,position);
					}
					xmView.ivView.setImageResource(R.drawable.default_avatar);
				}else if (!contactsData.imagePath.equals("")){
					try {
						xmView.ivView.setImageBitmap(BitmapUtil.readBitmapByPath(m_cx, contactsData.imagePath,240,240));

					}catch (NullPointerException exception){
						exception.printStackTrace();
						xmView.ivView.setImageResource(R.drawable.default_avatar);//将图标变为默认
					}
				}else {
					xmView.ivView.setImageResource(R.drawable.default_avatar);
				}

				xmView.ivView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			else
			{

				xmView.tvNumber.setVisibility(View.GONE);
				if(contactsData.isexpland)
				{
					xmView.ivView.setImageResource(R.drawable.up);
				}
				else
				{
					xmView.ivView.setImageResource(R.drawable.down);
				}
				xmView.ivView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			// Indents by 30 pixels per level; for example, a level-3 person gets 90 pixels of left
			// padding.
			convertView.setPadding(contactsData.level*30, 0, 0, 0);
			return convertView;
		}
	}
	class QYView
	{
		TextView tvGroup;
		ImageView ivView;
	}
	class BMMCXMView
	{
		TextView tvName;
		TextView tvNumber;
	}
	/**
	 * Holder for the three views of a hierarchical row, stored in the row's tag.
	 */
	class XMView
	{
		TextView tvName;
		TextView tvNumber;
		ImageView ivView;
	}
	class BMMCView
	{
		ExpandableListView elvView;
	}

	public class MyBMMC
	{
		public String bmmc;
		public boolean isExpand;
		public String name;
		public String s_num;

		public MyBMMC(String _bmmc, boolean _isExpand, String _name, String _s_num) {
			bmmc = _bmmc;
			isExpand = _isExpand;
			name = _name;
			s_num = _s_num;
		}
	}

	/**
	 * Does not call super.onKeyDown and always returns false, so the default back handling that
	 * super would start is skipped. exitBy2Click decides whether to finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("keydonw");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.v("isExit",isExit+"___1");
			exitBy2Click();		//调用双击退出函数
			Log.v("isExit",isExit+"____2");
		}
		return false;
	}
	/**
	 * Static flag that stays true for two seconds after a first back press.
	 */
	private static Boolean isExit = false;
	/**
	 * The first press sets the flag, shows a toast and schedules a Timer to clear the flag after
	 * 2000 ms; the timer cancels itself after that single run. A second press while the flag is
	 * still true finishes the activity.
	 */
	private void exitBy2Click() {
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			final Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					tExit.cancel();
				}
			}, 2000); // 如果2秒钟内没有再按返回键，则取消退出
	} else {
			Log.v("isFinish","啊啊啊啊，被结束了。。。。");
		finish();
	}
}

/**
 * Multiplies by the display density and adds 0.5 before truncating. For example, 10 at density 2.0
 * gives 20.5, which becomes 20.
 */
public int px2dip(float pxValue) {
	// 获取屏幕密度
	DisplayMetrics dm = getResources().getDisplayMetrics();
	float density = dm.density;

	float dipValue = pxValue * density + 0.5f;
	return (int)  dipValue;

}


	/**
	 * Returns 0 for all digits, 1 for all ASCII letters, and 2 when the text contains any
	 * character in the range U+4E00 to U+9FA5 (found anywhere, not anchored). Anything else,
	 * including the empty string, returns 3. For example, "138" gives 0, "zs" gives 1, a Han
	 * character followed by a letter gives 2, and "a1" gives 3.
	 */
	public int getInputType(String text){
		String regEx_name = "[\\u4e00-\\u9fa5]";
		String regEx_py = "^[A-Za-z]+$";
		String regEx_number = "^\\d+$";
		Pattern p = Pattern.compile(regEx_number);
		Matcher m ;
		m = p.matcher(text);
		boolean result = m.find();
		if(result)
		{

			return 0;
		}
		p = Pattern.compile(regEx_py);
		m = p.matcher(text);
		result = m.find();
		if(result)
		{

			return 1;
		}
		p = Pattern.compile(regEx_name);
		m = p.matcher(text);
		result = m.find();
		if(result)
		{

			return 2;
		}
		//表示什么都不是
		return 3;
	}

	/** 得到头像地址列表 **/
	private HashMap<String, String> hashImage = new HashMap<String, String>();
	/**
	 * Loads every row returned by queryConstantImage(null) into hashImage, mapping userid to
	 * userhead; a repeated userid keeps the last value. Errors are printed and the map keeps
	 * whatever was read.
	 */
	public void getImage()
	{
		try {
			dba.open();
			Cursor c=dba.queryConstantImage(null);
			if (c.moveToFirst()){
				do{
					hashImage.put(c.getString(c.getColumnIndex("userid")), c.getString(c.getColumnIndex("userhead")));
				}while(c.moveToNext());
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				dba.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

	}

	/**
	 * Classifies the search box's current text; every caller in this class also passes that same
	 * text as the argument. Type 0 matches DH or CH, type 1 matches JP or uppercased QP, and type
	 * 2 matches XM, each as a contains match. Each is narrowed by QY and BMMC unless bmmc is the
	 * label literal. For example, "13" with both filters at "%" gives "( DH like ? OR CH like ? )
	 * and ( QY like ? AND BMMC like ? )" with the arguments %13%, %13%, %, %.
	 */
	public void searchContact(String text, String qy, String bmmc) {
		long a = System.currentTimeMillis();
		int input_type = getInputType(searchEdit.getText().toString());
		aList.clear();

		String selection = null;
		String[] selectionArgs=null;
		String[] columns = { "DH", "XM", "QP", "CH", "QY", "BMMC" };

		if (input_type == 0) {

			if(bmmc == "全部联系人"){
				selection = " " + "DH" + " " + "like" + " ?" + " OR " + "CH" + " "+"like"+" ?";//选择电话或则员工号
				selectionArgs = new String[] { "%" + text + "%", "%" + text + "%" };}
			else {
				selection = " ( " + "DH" + " " + "like" + " ?" + " OR " + "CH" + " "+"like"+" ?"
						+" ) and ( "+"QY"+" "+"like"+ " ? AND "+"BMMC"+" "+"like"+" ? )";
				selectionArgs = new String[] { "%" + text + "%", "%" + text + "%", qy, bmmc };}
		} else if (input_type == 1) {
			if(bmmc == "全部联系人"){
				selection = "JP" + " " + "like" + " ?" + " or" + " " + "QP" + " "+"like" + " ?" ;
				selectionArgs = new String[] { "%" + text + "%", "%" + text.toUpperCase() + "%" };
			}
			else{
			selection = "( " + "JP" + " " + "like" + " ?" + " or" + " " + "QP" + " "+"like" + " ?" + " )" +
					" and ( "+"QY" + " "+"like"+" ?" + " AND "+"BMMC"+" "+"like"+" ?" +")";
			selectionArgs = new String[] { "%" + text + "%", "%" + text.toUpperCase() + "%", qy, bmmc };
		}		}
		else if (input_type == 2) {
			// 名字可以含任意字符，作为参数传入
			if(bmmc == "全部联系人")
			{
				selection = "XM" + " " + "like" + " ?";
				selectionArgs = new String[] { "%" + text + "%" };
			}
			else
			{
				selection = "XM" + " " + "like" + " ?" +
						" and ( "+"QY" + " "+"like"+" ?" + " AND "+"BMMC"+" "+"like"+" ?" +")";
				selectionArgs = new String[] { "%" + text + "%", qy, bmmc };
			}

		}else {
			// Type 3 filters on qy and bmmc alone, or not at all when bmmc is the label literal or
			// both filters are still "%".
			if(bmmc == "全部联系人")
			{
				selection = null;
			}
			else if(bmmc == "%"&&qy == "%"){
				selection = null;
			}
			else
			{
				selection = "QY like ? AND BMMC like ?";
				selectionArgs = new String[2];
				selectionArgs[0] = qy;
				selectionArgs[1] = bmmc;
			}
		}

		Log.v("contact sql", "sql:" + selection + "____");
		Log.v("contact activity断点1", System.currentTimeMillis() - a + "ms");
		// imagePath comes from hashImage keyed by ch; a missing key becomes the empty string.
		String dh,xm,ch,qp,qy1,bmmc1,imagePath="";
		try {
			dba.open();
			Cursor c = dba.getContactsOrderBy(columns, selection, selectionArgs,orderBy);
			try{
				if (c.moveToFirst()) {
					do {

						dh = c.getString(c.getColumnIndex("DH"));
						xm = c.getString(c.getColumnIndex("XM"));
						ch = c.getString(c.getColumnIndex("CH"));
						qp=c.getString(c.getColumnIndex("QP"));
						qy1=c.getString(c.getColumnIndex("QY"));
						bmmc1 = c.getString(c.getColumnIndex("BMMC"));
						//为避免崩溃添加try catch
						try{
							imagePath=hashImage.get(ch);
							if(imagePath==null) imagePath="";

						}catch (Exception e){
							e.printStackTrace();
							imagePath="";
						}

						MyContacts tmp = new MyContacts(xm, dh, qp, imagePath, qy1, bmmc1, false,ch);
						aList.add(tmp);
					} while (c.moveToNext());

					Log.v("contact activity断点2", System.currentTimeMillis() - a + "ms");
				}
			} catch (Exception e) {
				Log.e("searchContact", "reading contacts failed", e);
			}
			finally
			{
				c.close();
			}

		} catch (SQLiteException e) {
			Log.v("getContacts caught", e.getMessage());
		} finally {
			dba.close();
		}
		Log.v("contact activity断点3", System.currentTimeMillis() - a + "ms");
	}


    /**
     * Shows the touched letter and restarts its one-second hide timer. Removing the pending
     * runnable first keeps the overlay visible during quick successive touches. The list then
     * jumps to the row that alphaIndexer finds.
     */
    @Override
    public void onTouchingLetterChanged(String s) {
        Log.i("coder", "s:" + s);
        overlay.setText(s);
        overlay.setVisibility(View.VISIBLE);
        handler.removeCallbacks(overlayThread);
        // 延迟一秒后执行，让overlay为不可见
        handler.postDelayed(overlayThread, 1000);
        if (alphaIndexer(s) >= 0) {
            int position = alphaIndexer(s);
            Log.i("coder", "position:" + position);
            m_ListActivity.setSelection(position);
        }
    }
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }
    /**
     * Returns the index of the first aList row whose l_qp starts with s. In a non-empty list with
     * no match it returns 0. For example, l_qp values "BAI" and "CHEN" with s "C" give 1, and s
     * "Z" gives 0.
     */
    public int alphaIndexer(String s) {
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

    /** 取首字母，非字母返回# **/
    private String getAlpha(String str) {
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+{1}");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        }
        return "#";
    }


	/**
	 * Adapter for the flat list over conList. Set must be called before the list asks for
	 * getCount, because conList starts null. The SectionIndexer methods return fixed values;
	 * jumping by letter goes through the side bar instead.
	 */
	class ContactsAdapter extends BaseAdapter implements SectionIndexer {
		private LayoutInflater mInflater;


		/**
		 * Index of the row painted red; -1 means no row is highlighted.
		 */
		private int selectItem = -1;

		public ContactsAdapter(Context context) {

			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setSelectItem(int selectItem) {
			this.selectItem = selectItem;
		}

		private ArrayList<MyContacts> conList;

		public void Set(ArrayList<MyContacts> list) {
			conList = list;
		}

		@Override
		public int getCount() {//总个数
			return conList.size();
		}

		@Override
		public MyContacts getItem(int position) {
			return conList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/******************************获取查询结果******************************************************************/

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;

			ViewHolder holder = null;

			// Inflates a new row when there is no recycled view, or when the recycled view carries
			// no holder tag.
			if (v == null || (v != null && v.getTag() == null)) {

				v = mInflater.inflate(R.layout.contact_row, null);
				holder = new ViewHolder();
				//成员绑定视图
				holder.mName = (TextView) v.findViewById(R.id.name);
				holder.mNumber = (TextView) v.findViewById(R.id.number);
				holder.tv_catalog = (TextView) v.findViewById(R.id.tv_catalog);
				holder.llItem =(RelativeLayout)v.findViewById(R.id.contactitem_layout);
				holder.img = (ImageView) v.findViewById(R.id.contactitem_avatar_iv);//获取ListView里面的头像
				v.setTag(holder);

			} else {
				holder = (ViewHolder) v.getTag();
			}

			holder.mMyContacts = getItem(position);
			holder.mName.setText(holder.mMyContacts.name);
			holder.mNumber.setText(holder.mMyContacts.s_num);

			v.setTag(holder);
			/***************************选中的条目显示红色**************************************/
			if (position == selectItem) {
				v.setBackgroundColor(Color.RED);//选择变红色
			} else {
				v.setBackgroundColor(Color.TRANSPARENT);//没选择为透明色
			}
			//显示catalog，首字母索引
			String catalog = null;
			// The catalog letter is the first character of l_qp, or "#" when l_qp is empty. A
			// header shows at position 0 and wherever the letter differs from the previous row's.
			// For example, "BAI", "BO", "CHEN" get headers at 0 ("B") and 2 ("C").
			try {
				catalog = holder.mMyContacts.l_qp.substring(0, 1); //获取到字母
			} catch (StringIndexOutOfBoundsException e) {
				catalog = "#";
				e.printStackTrace();
			}
			if (position == 0) {
				holder.tv_catalog.setVisibility(View.VISIBLE);
				holder.tv_catalog.setText(catalog);
			} else {
				String lastCatalog = null;
				try {
					lastCatalog = aList.get(position - 1).l_qp
							.substring(0, 1);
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
			/** 判断并设置联系人头像 **/
			if (holder.mMyContacts.imagePath.contains("/upload/headfile/")){
				holder.img.setImageResource(R.drawable.default_avatar);
			}else if (!holder.mMyContacts.imagePath.equals("")){

				holder.img.setImageBitmap(BitmapUtil.readBitmapByPath(m_cx, holder.mMyContacts.imagePath, 240, 240));
			}else {
				//没有头像设置默认
				holder.img.setImageResource(R.drawable.default_avatar);
			}
			holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);

			return v;
		}


		@Override
		public int getPositionForSection(int section) {
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}
	}
	
	/**
	 * Inserts an empty raw contact first, because both data rows need its id. It then adds a
	 * structured-name row and a mobile phone row. A null name returns false without writing
	 * anything. Any exception returns false, but the inserts already done are not undone.
	 */
	public boolean insert(String name, String PhoneNumber) {
	    if (name == null) {
	        return false;
	    }
	    try {

	        ContentResolver cr = getContentResolver();
	        ContentValues values = new ContentValues();
	        Uri rawContactUri = cr.insert(RawContacts.CONTENT_URI, values);
	        long rawContactId = ContentUris.parseId(rawContactUri);
	        values.clear();
	        values.put(Data.RAW_CONTACT_ID, rawContactId);
	        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
	        values.put(StructuredName.DISPLAY_NAME, name);
	        cr.insert(Data.CONTENT_URI, values);
	        values.clear();
	        values.put(Data.RAW_CONTACT_ID, rawContactId);
	        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
	        values.put(Phone.TYPE, Phone.TYPE_MOBILE);
	        values.put(Phone.NUMBER, PhoneNumber);
	        cr.insert(Data.CONTENT_URI, values);
	        return true;
	    } catch (Exception e) {
	        return false;
	    }
	}
	
}
