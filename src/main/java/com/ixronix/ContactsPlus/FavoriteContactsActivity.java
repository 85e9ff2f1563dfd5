/*
 * Shows the user's favorite contacts from a local database in a swipeable list, with a search box,
 * a filter dialog and a letter side bar. The aList list is shared state. searchFavoriteContact and
 * searchContact each clear and refill it, and the adapter holds that same list object, so each
 * refill is followed by Set and setListAdapter to redraw. The search text and the dialog's two
 * filter values feed searchContact, which builds a different query for each input type. Swipes,
 * taps and side-bar touches all index into aList by list position.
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
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ixronix.dhjgjt.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FavoriteContactsActivity extends ListActivity implements MySideBar.OnTouchingLetterChangedListener
{

	ListActivity m_ListActivity;

	TextView tvMuti;

	ToggleButton tgFavorite;

	ImageView imgFavorite;

	private EditText searchEdit;

	ImageView ivClear;

	private MySideBar myView;

	private TextView overlay;

	private ContactsAdapter mContactsAdapter;

	Context m_cx;

	MyDB dba;

	/**
	 * Rows currently on screen; list view positions index directly into it, and the adapter holds
	 * this same object.
	 */
	private ArrayList<MyContacts> aList = new ArrayList<MyContacts>();

	private ArrayList<MyContacts> fList = new ArrayList<MyContacts>();

	private final int SC = 0x00;

	private final int SPINNER = 0x01;

	private final int SORT = 0x02;

	private final int MUTIL = 0x03;

	private int flag = 0x01;

	int m_position = 0;

	private OverlayThread overlayThread = new OverlayThread();

	Spinner_Sort spinner_Sort;

	ParamMng params;

	TextView spinner2, spinnerSort;

	SpinnerELVDialog spinnerELVDialog;

	public ProgressDialog myDialog = null;

	public String[] strList = null;

	/**
	 * Filter values for the QY and BMMC columns in LIKE clauses; "%" matches any value.
	 */
	String qy = "%";

	String bmmc = "%";

	String orderBy = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_contact_list);
		final SwipeDismissListView lv = (SwipeDismissListView) getListView();

		lv.setTextFilterEnabled(true);// 过滤
		m_ListActivity = this;

		myView = (MySideBar) findViewById(R.id.myViewlist);
		myView.setOnTouchingLetterChangedListener(this);

		overlay = (TextView) findViewById(R.id.tvLetterList);
		overlay.setVisibility(View.INVISIBLE);

		m_cx = this;

		lv.setOnDismissCallback(new SwipeDismissListView.OnDismissCallback()
		{

			@Override
			public void onDismiss(int dismissPosition, int state)
			{
				Intent intent;
				// State 1 dials the row's number; any other state opens an SMS composer addressed
				// to it.
				if (state == 1)
				{
					intent = new Intent(Intent.ACTION_CALL, Uri.fromParts(
							"tel", aList.get(dismissPosition).s_num, null));
				} else
				{
					intent = new Intent(Intent.ACTION_SENDTO,
							Uri.parse("smsto:" + aList.get(dismissPosition).s_num));
				}
				// ACTION_CALL needs the call permission; without it startActivity throws
				// SecurityException, which is reported here as a toast.
				try
				{
					startActivity(intent);
				} catch (SecurityException e)
				{
					Toast.makeText(m_cx, "应用没有获取拨打电话权限",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	        @Override  
	        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,  
	                long arg3) {  
	        	// arg2 is the tapped position, which indexes aList because the adapter shows that
	        	// list in the same order.
	        	MyContacts user = aList.get(arg2); 
	        	Intent init_intent = new Intent();
	        	init_intent.setClass(m_ListActivity, NewMoCall.class);
	        	init_intent.putExtra("name", user.name);
	        	init_intent.putExtra("number", user.s_num);
	    		startActivity(init_intent); 
	        }  
		}); 
		imgFavorite = (ImageView) findViewById(R.id.contact_favorite_list_img);
		imgFavorite.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View paramAnonymousView)
			{
				finish();
			}
		});

		mContactsAdapter = new ContactsAdapter(m_ListActivity);

		searchEdit = (EditText) this
				.findViewById(R.id.contact_search_edit_list);
		searchEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				// Runs on every edit, including the clear button's setText(""); an empty box gives
				// input type 3, so only the dialog's filter values restrict the rows.
				searchContact(searchEdit.getText().toString(), qy, bmmc);
				mContactsAdapter.Set(aList);
				m_ListActivity.setListAdapter(mContactsAdapter);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// This listener is registered before ivClear is assigned further down, so it
				// relies on no text change arriving before that assignment.
				if (!s.toString().equals(""))
				{
					ivClear.setVisibility(View.VISIBLE);
				} else
				{
					ivClear.setVisibility(View.INVISIBLE);
				}
			}
		});

		spinnerELVDialog = new SpinnerELVDialog(m_ListActivity);

		spinnerELVDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						qy = spinnerELVDialog.qy;
						bmmc = spinnerELVDialog.bmmc;
						// Null, empty or the all-contacts label becomes the "%" wildcard, so the
						// LIKE clauses match every value.
						if (qy == null || qy.equals("")
								|| qy.equals("全部联系人"))
						{
							qy = "%";
						}
						if (bmmc == null || bmmc.equals("")
								|| bmmc.equals("全部联系人"))
						{
							bmmc = "%";
						}

						// The label shows all contacts when both filters are wildcards, and
						// otherwise names the chosen values.
						if (qy == "%" && bmmc == "%")
						{
							spinner2.setText("全部联系人");
						} else if (qy == "%")
						{
							spinner2.setText("全部联系人 —— " + bmmc);
						} else
						{
							spinner2.setText(qy + " —— " + bmmc);
						}
						// 更新搜索界面
						searchContact(searchEdit.getText().toString(), qy, bmmc);
						mContactsAdapter.Set(aList);
						m_ListActivity.setListAdapter(mContactsAdapter);
					}
				});

		ivClear = (ImageView) findViewById(R.id.contact_search_clear);
		ivClear.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				searchEdit.setText("");
			}
		});

		// 显示全部
		searchFavoriteContact();

		// The adapter must be given the refilled list and reattached for the view to redraw.
		mContactsAdapter.Set(aList);
		m_ListActivity.setListAdapter(mContactsAdapter);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Reloads favorites each time the activity returns to the foreground. After onCreate the
		// load therefore runs a second time, and any search result on screen is replaced by the
		// full favorite list.
		searchFavoriteContact();

		mContactsAdapter.Set(aList);
		m_ListActivity.setListAdapter(mContactsAdapter);
	}

	// 判断输入方式 0为数字 1为拼音 2为中文汉字
	public int getInputType(String input)
	{
		// The tests run in order: all digits gives 0, all ASCII letters gives 1, any CJK character
		// anywhere gives 2, and anything else gives 3. For example "138" gives 0, "zhang" gives 1,
		// "张a" gives 2, and "a1" or an empty string gives 3.
		String regEx_name = "[\\u4e00-\\u9fa5]";

		// 仅拼音输入
		String regEx_py = "^[A-Za-z]+$";

		// 数字输入
		String regEx_number = "^\\d+$";

		Pattern p = Pattern.compile(regEx_number);
		Matcher m = p.matcher(input);
		boolean result = m.find();
		if (result)
		{
			return 0;
		} else
		{
			p = Pattern.compile(regEx_py);
			m = p.matcher(input);
			result = m.find();
			if (result)
			{
				return 1;
			} else
			{
				p = Pattern.compile(regEx_name);
				m = p.matcher(input);
				result = m.find();
				if (result)
				{
					return 2;
				} else
				{
					return 3;
				}
			}
		}
	}

	// 搜索收藏联系
	public void searchFavoriteContact()
	{
		// Opens a new database helper on each call. Each row fills MyContacts from the DH, XM, QP
		// and CH columns and leaves the other string fields empty.
		dba = new MyDB(this);
		try
		{
			dba.open();
			aList.clear();
			Cursor c = dba.getAllFavoriteContact();

			if (c.moveToFirst())
			{
				do
				{
					String dh = c.getString(c
							.getColumnIndex("DH"));

					String xm = c.getString(c
							.getColumnIndex("XM"));

					String ch = c.getString(c
							.getColumnIndex("CH"));

					String qp = c.getString(c
							.getColumnIndex("QP"));

					MyContacts tmp = new MyContacts(xm, dh, qp, "", "", "",
							false, ch);
					this.aList.add(tmp);
				} while (c.moveToNext());
			}
			c.close();

			dba.close();
		} catch (SQLiteException ex)
		{
			Log.v("getContacts caught", ex.getMessage());
		}
	}

	// 搜索联系人
	public void searchContact(String keyword, String qy, String bmmc)
	{
		// The input type comes from the search box text, not from the keyword argument; both
		// callers pass that same text.
		int input_type = getInputType(searchEdit.getText().toString());
		String[] columns = null;
		String selection = null;
		String[] selectionArgs = null;
		aList.clear();
		columns = new String[] { "DH", "XM", "QP", "CH" };
		// 数字搜索
		if (input_type == 0)
		{
			if (bmmc == "全部联系人")
			{
				// A number search matches the keyword anywhere in DH.
				selection = " DH like ?";
				selectionArgs = new String[] { "%" + keyword + "%" };
			} else
			{
				selection = " DH like ? and ( QY like ? AND BMMC like ? )";
				selectionArgs = new String[] { "%" + keyword + "%", qy, bmmc };
			}
		} else if (input_type == 1)
		{
			if (bmmc == "全部联系人")
			{
				// Letter input is matched against JP as typed and against QP upper-cased; for "zs"
				// the arguments are "%zs%" and "%ZS%".
				selection = "JP like ? or QP like ?";
				selectionArgs = new String[] { "%" + keyword + "%",
						"%" + keyword.toUpperCase() + "%" };
			} else
			{
				selection = "(JP like ? or QP like ?) and ( QY like ? AND BMMC like ?)";
				selectionArgs = new String[] { "%" + keyword + "%",
						"%" + keyword.toUpperCase() + "%", qy, bmmc };
			}
		} else if (input_type == 2)
		{
			if (bmmc == "全部联系人")
			{
				selection = "XM like ?";
				selectionArgs = new String[] { "%" + keyword + "%" };
			} else
			{
				selection = "XM like ? and ( QY like ? AND BMMC like ?)";
				selectionArgs = new String[] { "%" + keyword + "%", qy, bmmc };
			}
		} else
		{
			if (bmmc == "全部联系人")
			{
				// A null selection lets the query return every row.
				selection = null;
			} else
			{
				// With no usable keyword, only the two filter columns restrict the rows.
				selection = "QY like ? AND BMMC like ?";
				selectionArgs = new String[] { qy, bmmc };
			}
		}
		dba = new MyDB(this);
		try
		{
			dba.open();
			Cursor c = dba.getContactsOrderBy(columns, selection, selectionArgs,
					orderBy);
			try
			{
			if (c.moveToFirst())
			{
				do
				{
					String dh = c.getString(c
							.getColumnIndex("DH"));

					String xm = c.getString(c
							.getColumnIndex("XM"));

					String ch = c.getString(c
							.getColumnIndex("CH"));

					String qp = c.getString(c
							.getColumnIndex("QP"));

					MyContacts tmp = new MyContacts(xm, dh, qp, "", "", "",
							false, ch);
					this.aList.add(tmp);
				} while (c.moveToNext());
			}
			} finally
			{
				// The cursor is closed even if reading a row throws, and the database is closed in
				// the outer finally.
				c.close();
			}
		} catch (SQLiteException ex)
		{
			Log.v("getContacts caught", ex.getMessage());
		} finally
		{
			dba.close();
		}
	}

	@Override
	public void onTouchingLetterChanged(String s)
	{

		Log.i("coder", "s:" + s);
		// 该字母首次出现的位置
		overlay.setText(s);
		overlay.setVisibility(View.VISIBLE);
		// Removing the pending hide before posting it again restarts the one-second timer, so the
		// overlay stays visible while the finger keeps moving.
		handler.removeCallbacks(overlayThread);
		handler.postDelayed(overlayThread, 1000);
		if (alphaIndexer(s) >= 0)
		{
			int position = alphaIndexer(s);
			Log.i("coder", "position:" + position);
			m_ListActivity.setSelection(position);
		}

	}

	private class OverlayThread implements Runnable
	{

		@Override
		public void run()
		{
			overlay.setVisibility(View.GONE);
		}

	}

	/**
	 * Scans aList in order and returns the index of the first entry whose l_qp starts with s. When
	 * no entry matches, the result is 0, which scrolls to the top.
	 */
	public int alphaIndexer(String s)
	{
		int position = 27;

		for (int i = 0; i < aList.size(); i++)
		{
			if (aList.get(i).l_qp.startsWith(s))
			{
				position = i;
				break;
			} else
			{
				position = 0;
			}
		}
		return position;
	}

	// 取首字母，非字母返回 "#"
	private String getAlpha(String str)
	{
		if (str == null)
		{
			return "#";
		}

		if (str.trim().length() == 0)
		{
			return "#";
		}

		char c = str.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+{1}");
		if (pattern.matcher(c + "").matches())
		{
			return (c + "").toUpperCase();
		} else
		{
			return "#";
		}
	}

	/**
	 * Renders the shared contact list with a letter header above the first row of each initial.
	 */
	class ContactsAdapter extends BaseAdapter implements SectionIndexer
	{

		private ArrayList<MyContacts> conList;

		private LayoutInflater mInflater;

		private int selectItem = -1;

		public ContactsAdapter(Context _context)
		{

			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public void setSelectItem(int selectItem)
		{
			this.selectItem = selectItem;
		}

		public void Set(ArrayList<MyContacts> list)
		{
			// Keeps a reference, not a copy, so later clears and refills of the passed list change
			// what the adapter shows.
			conList = list;
		}

		@Override
		public int getCount()
		{
			return conList.size();
		}

		@Override
		public MyContacts getItem(int position)
		{
			return conList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;

			// Views without a holder tag are inflated fresh; recycled views reuse their holder's
			// child views that were already looked up.
			if (convertView != null && convertView.getTag() != null)
			{
				holder = (ViewHolder) convertView.getTag();
			} else
			{
				convertView = mInflater.inflate(R.layout.contact_row, null);
				holder = new ViewHolder();

				holder.mName = (TextView) convertView.findViewById(R.id.name);
				holder.mNumber = (TextView) convertView.findViewById(R.id.number);
				holder.tv_catalog = (TextView) convertView.findViewById(R.id.tv_catalog);
				holder.llItem = (RelativeLayout) convertView.findViewById(R.id.contactitem_layout);
				convertView.setTag(holder);
			}

			holder.mMyContacts = getItem(position);

			holder.mName.setText(holder.mMyContacts.name);
			holder.mNumber.setText(holder.mMyContacts.s_num);
			convertView.setTag(holder);
			
			// selectItem starts at -1, so no row is highlighted until setSelectItem is called.
			if(position == this.selectItem)
			{
				convertView.setBackgroundColor(Color.RED); 
			}
			else
			{
				convertView.setBackgroundColor(Color.TRANSPARENT); 
			}

			
			// The header letter is shown only when it differs from the previous row's letter. For
			// example, rows with l_qp "ZHANG", "ZHAO", "LI" show "Z", nothing, "L". l_qp must be
			// non-empty or substring throws.
			String catalog = holder.mMyContacts.l_qp.substring(0, 1);
			    // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
			if (position == 0) {
			holder.tv_catalog.setVisibility(View.VISIBLE);
			holder.tv_catalog.setText(catalog);
			} else {
			String lastCatalog = aList.get(position - 1).l_qp.substring(0, 1);
			if (catalog.equals(lastCatalog)) {
			holder.tv_catalog.setVisibility(View.GONE);
			} else {
			holder.tv_catalog.setVisibility(View.VISIBLE);
			holder.tv_catalog.setText(catalog);
			}
			}
			
			return convertView;
		}

		@Override
		public Object[] getSections()
		{
			return null;
		}

		@Override
		public int getPositionForSection(int sectionIndex)
		{
			return 0;
		}

		@Override
		public int getSectionForPosition(int position)
		{
			return 0;
		}
	}

	static final int START_DOWNLOAD_CONTACTS = 1010;

	/**
	 * Created during activity construction, so it posts to the main thread; it is used only to
	 * hide the letter overlay after a delay.
	 */
	private Handler handler = new Handler()
	{
	};

	/**
	 * Adds a device contact with a display name and one mobile number. A null name returns false
	 * before the provider is touched.
	 */
	public boolean insert(String name, String PhoneNumber)
	{
		boolean result = false;
		if (name == null)
			return result;
		try
		{
			ContentResolver cr = getContentResolver();
			ContentValues values = new ContentValues();
			// The empty insert creates the raw contact; its id links the name row and phone row
			// added next.
			Uri rawContactUri = cr.insert(RawContacts.CONTENT_URI, values);
			long rawContactId = ContentUris.parseId(rawContactUri);
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			values.put(StructuredName.DISPLAY_NAME, name);
			cr.insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.TYPE, Phone.TYPE_MOBILE);
			values.put(Phone.NUMBER, PhoneNumber);
			cr.insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
			// Any exception skips this line and leaves result false; rows inserted before the
			// failure are kept.
			result = true;
		} catch (Exception e)
		{
		}

		return result;
	}
}
