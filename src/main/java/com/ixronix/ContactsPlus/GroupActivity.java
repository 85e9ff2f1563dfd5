/*
 * Lists the device's contact groups and filters them by name as the user types. showGroup queries
 * the Groups summary provider on every resume, wraps each row's title in a ContactInfo, keeps the
 * full result in aOrgList and shows it through GroupAdapter. searchGroup rebuilds aList from
 * aOrgList by substring match and installs a new adapter. Every display change, including the font
 * and colour handlers, works by creating a fresh adapter over aList rather than updating the
 * existing one. GroupAdapter shows one row per group containing only its title.
 */
package com.ixronix.ContactsPlus;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

import java.util.ArrayList;

public class GroupActivity extends ListActivity 
{
	// 群组适配器
	private GroupAdapter mGroupAdapter;
	
	// 群组信息
	private ArrayList<ContactInfo> aList;
	/**
	 * Unfiltered result of the last query. searchGroup reads from it, so narrowing and then
	 * widening the filter brings earlier matches back.
	 */
	private ArrayList<ContactInfo> aOrgList;
	
	// 搜索事件是否获得焦点
	private boolean bSearchFocus = false;
	
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group);
        
        // 根据布局获取ListView
        ListView lv = getListView();
        // 启用过滤
        lv.setTextFilterEnabled(true);
        // 设置点击事件
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          	public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
          	}
        });
        
        // 搜索文本
        EditText searchEdit = (EditText) findViewById(R.id.group_search_edit);
        // Every change to the text runs a new search, including the clear done by the refresh menu
        // item.
        searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 搜索
				searchGroup();
			}
		});
        searchEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	} 
	
	@Override
    protected void onResume() {
    	super.onResume();
    	
        // 显示群组
        showGroup();
        
        getListView();
    }
	
    // 搜索编辑框获得焦点
    public void changeSearchEditFocus()
    {
    	// The body runs only once per activity instance: after the first call bSearchFocus stays
    	// true, so later calls neither refocus the box nor show the keyboard again.
    	if ( !bSearchFocus )
    	{
    		// 获取搜索编辑框
    		EditText searchEdit = (EditText) findViewById(R.id.group_search_edit);
    		searchEdit.setFocusableInTouchMode(true);
    		searchEdit.setFocusable(true);
    		searchEdit.setCursorVisible(true);
    		//获得焦点
            InputMethodManager imm = (InputMethodManager)getSystemService("input_method");
            imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
            bSearchFocus = true;
    	}
    }
    
    // 打开群组通讯录列表
    private void contactList(String group)
    {
    	// 创建意图
    	Intent intent = new Intent(getApplicationContext(),ContactsActivity.class);
    	// 启动通讯录列表
    	startActivity(intent);
    }
    
    /**
     * Does nothing until showGroup has loaded at least one group. Matching is a case-sensitive
     * contains, so an empty search keeps every group. For groups "Family" and "Friends", typing
     * "F" keeps both and "Fam" keeps one.
     */
    private void searchGroup()
    {
    	if ( aOrgList == null || aOrgList.size() <= 0 )
    		return;
    	
    	aList = new ArrayList<ContactInfo>();
    	
    	EditText edit = (EditText) this.findViewById(R.id.group_search_edit);
        String search = edit.getText().toString();
        for (int i = 0; i < aOrgList.size(); i++) 
        {
			ContactInfo ci = aOrgList.get(i);
			if (ci.C_XM.contains(search))
				aList.add(ci);
		}
        // 群组信息适配器
        mGroupAdapter = new GroupAdapter(this,aList);
    	// 显示群组信息
        setListAdapter(mGroupAdapter); 
    }
    
    private void showGroup()
    {
    	showGroup("");
    }
    
    /**
     * Rebuilds aList from scratch on each call, so a resume shows the full list even if the search
     * box still holds text.
     */
    private void showGroup(String search)
    {
    	aList = new ArrayList<ContactInfo>();
    	
    	// 1. 查询条件
		String[] projection_data = new String[] 
		{ 		
			"_id",
			"summ_count",
			"title",
		};
		String selection = "";
		
		// 2. 排序条件
		String order = ContactsContract.Groups.TITLE +" COLLATE LOCALIZED ASC";
		int iTotal = 0;
		
		// 3. 查询并获取CURSOR
		Cursor mCursor = 
			getContentResolver().
				query(ContactsContract.Groups.CONTENT_SUMMARY_URI,
					  projection_data,
					  selection,
					  null,
					  order);
		
		// 遍历Cursor中的数据并计数
		if (mCursor != null) 
        {	
            if(mCursor.moveToFirst()) 
            {
	            do 
	            {
	            	ContactInfo ci = new ContactInfo();
	            	try
	            	{
	            		// 编号
	            		String C_ID = mCursor.getString(0);
	            	}
	            	catch(Exception e)
	            	{
	            	}
	            	
	            	try
	            	{
	            		// 成员数
	            		String C_COUNT = mCursor.getString(1);
	            	}
	            	catch(Exception e)
	            	{
	            	}
	            	
	            	// If this read throws, the group is still added, with C_XM left unset by this
	            	// loop.
	            	try
	            	{
	            		// 群组名称
	            		ci.C_XM = mCursor.getString(2);
	            	}
	            	catch(Exception e)
	            	{
	            	}
	            	
	            	aList.add(ci);
	            	iTotal++;
	            } while (mCursor.moveToNext());
            
            	// The count label changes only when the cursor has at least one row, so with no
            	// groups it keeps its previous text.
            	setText("Count:" + iTotal);
            }
            
            // 保存数据,以便检索
            aOrgList = aList;
            
            mCursor.close();
    	
	    	// 群组信息适配器
	        mGroupAdapter = new GroupAdapter(this,aList);
	    	// 显示群组信息
	        setListAdapter(mGroupAdapter);
        }
    }
    
    // 显示条数
    private void setText(String message)
    {
    	TextView text = (TextView) findViewById(R.id.group_text);
    	text.setText(message);
    }
    
	// 选项菜单选项被选择事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The font size, colour and setting items fall through to the same break, so they report
		// the event as handled without acting on it. Unknown items return false so the framework
		// can handle them.
		boolean bRet = true;
		// 处理菜单选项事件
		switch (item.getItemId())
		{
			// 字体大小
			case R.id.option_fontsize:
			// 字体颜色
			case R.id.option_color:
			// 设置
			case R.id.option_setting:
				break;
			case R.id.option_refresh:
	    		// 查找输入文字并清空
	    		EditText searchEdit = (EditText) findViewById(R.id.group_search_edit);
	    		// Clearing the box fires onTextChanged and a search first. showGroup then reloads
	    		// from the provider and replaces that result.
	    		searchEdit.setText("");
				// 刷新界面
				showGroup();
	    		break;
			// 关于
			case R.id.option_about:
				Intent aboutIntent = new Intent(this,AboutActivity.class);
				startActivity(aboutIntent);
				break;
			default:
				bRet = false;
				break;
		}
		return bRet;
	}
	
	// 改变字体大小
	public void changeFontSize(int size)
	{
		// 群组信息适配器
        mGroupAdapter = new GroupAdapter(this,aList);
        // 显示群组信息
        setListAdapter(mGroupAdapter); 
	}
	
	// 改变索引字体大小
	public void changeIndexFontSize(int size)
	{
		// 群组信息适配器
        mGroupAdapter = new GroupAdapter(this,aList);
        // 显示群组信息
        setListAdapter(mGroupAdapter); 
	}
	
	// 改变字体颜色
	public void changeFontColor(int color)
	{
		// 群组信息适配器
        mGroupAdapter = new GroupAdapter(this,aList);
        // 显示群组信息
        setListAdapter(mGroupAdapter); 
	}
	
	// 改变字体背景颜色
	public void changeFontBGColor(int color)
	{
		// 设置背景颜色
    	getListView().setBackgroundColor(color);
    	
    	// 群组信息适配器
        mGroupAdapter = new GroupAdapter(this,aList);
        // 显示群组信息
        setListAdapter(mGroupAdapter); 
	}
	
	// 改变索引字体颜色
	public void changeIndexFontColor(int color)
	{
		// 群组信息适配器
        mGroupAdapter = new GroupAdapter(this,aList);
        // 显示群组信息
        setListAdapter(mGroupAdapter); 
	}
	
	// 改变索引字体背景颜色
	public void changeIndexFontBGColor(int color)
	{
    	// 群组信息适配器
        mGroupAdapter = new GroupAdapter(this,aList);
        // 显示群组信息
        setListAdapter(mGroupAdapter); 
	}
	
    /**
     * The SectionIndexer methods report no sections: getSections returns null and both position
     * lookups return 0. getItemId also returns 0 for every row.
     */
    class GroupAdapter extends BaseAdapter implements SectionIndexer 
    {
        private Context context; 
        private ArrayList<ContactInfo> groupList;
        private int iWidth;
        
        public GroupAdapter(Context mcontext,ArrayList<ContactInfo> mList) 
        {
            context = mcontext;
            groupList = mList;
            // 获取设备显示窗口的宽
			WindowManager wm = 
				(WindowManager)getSystemService(Context.WINDOW_SERVICE);
			// The display width is read once, when the adapter is built.
			iWidth = wm.getDefaultDisplay().getWidth();
        }

        public int getCount()
        {
            return groupList.size();
        }

        public Object getItem(int position) 
        {
            return groupList.get(position);
        }

        public long getItemId(int position) 
        {
            return 0;
        }

        /**
         * Inflates a new row on every call and ignores convertView, so scrolling creates fresh
         * views. Only the title text is filled in.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = getLayoutInflater().inflate(R.layout.group_row, parent,false);
            LinearLayout llSection = (LinearLayout) view.findViewById(R.id.group_section);
            
            // 根据下标获取群组信息
            ContactInfo ci = (ContactInfo) groupList.get(position);
            String name = ci.C_XM;
            // 获取显示姓名控件
            TextView title = (TextView) view.findViewById(R.id.name_text);
            title.setText(name);
            
            return (view);
        }

        /**
         * Appends a left-padded, vertically centred label to the given header layout.
         */
        public void setSection(LinearLayout header, String label) 
        {
            TextView text = new TextView(context);
            text.setText(label);
            text.setPadding(5, 0, 0, 0);
            text.setGravity(Gravity.CENTER_VERTICAL);
            header.addView(text);
        } 

        public int getPositionForSection(int section) 
        {
            return 0; 
        }

        public int getSectionForPosition(int position) 
        {
            return 0; 
        }

        public Object[] getSections() 
        {
            return null; 
        }
    }
}
