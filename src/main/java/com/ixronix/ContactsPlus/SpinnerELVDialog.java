/*
 * Builds a two-level picker dialog: top-level groups come from the QY column and each group's
 * children from the BMMC column, read through MyDB when the dialog is created. Groups can be
 * limited to those named in the JSON list that ParamMng returns as the default QY. qyList and
 * bmmcList are filled in step, so group index i in one always matches child list i in the other,
 * and the adapter and click handlers read both by the same position. A child tap sets the public
 * qy and bmmc fields and dismisses the dialog for the caller to read.
 */
package com.ixronix.ContactsPlus;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpinnerELVDialog extends Dialog {
	/**
	 * Index 0 is always the fixed all-contacts label, then one entry per accepted QY value,
	 * parallel to bmmcList.
	 */
	ArrayList<String> qyList = new ArrayList<String>();
	ArrayList<ArrayList<String>> bmmcList = new ArrayList<ArrayList<String>>();
	ExpandableListView expandableListView;
	MyDB dba;
	ParamMng param;
	/**
	 * Both stay null until the user makes a choice, so a null check tells the caller the dialog
	 * was dismissed without a pick.
	 */
	public String qy,bmmc;
	Context context;
	/**
	 * An empty set means no filter, so every non-empty QY value is shown.
	 */
	HashSet<String> qyset = new HashSet<String>();
	
	public SpinnerELVDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features cannot be requested once content
		// exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_spinner);
		expandableListView = (ExpandableListView) findViewById(R.id.contacts_spinner_elv);
		dba = new MyDB(context);
		param = new ParamMng(context);
		param.init();
		try {
			// If the stored text is not valid JSON the exception is swallowed and qyset stays
			// empty, which shows all groups.
			JSONArray jarray = new JSONArray(param.getDefualtQY());
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject j = jarray.optJSONObject(i);
				qyset.add(j.optString("qy"));
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Lists are filled before the adapter is created so the first layout pass sees every
		// group.
		getGroup();
		this.setCanceledOnTouchOutside(true);
		spinnerEXPAdapter = new SpinnerEXPAdapter();
		expandableListView.setAdapter(spinnerEXPAdapter);
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				// Both lists are read at the same index, which relies on the parallel filling in
				// getGroup.
				qy = qyList.get(groupPosition);
				bmmc = bmmcList.get(groupPosition).get(childPosition);
				dismiss();
				return false;
			}
		});
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			
			@Override
			public void onGroupExpand(int position) {
				Log.v("expandable", "index:"+position+"  bmmcList size:"+bmmcList.size());
				// Collapses every other group so only one group is open at a time.
				for (int i = 0; i < qyList.size(); i++) {
					if (position != i) {
						expandableListView.collapseGroup(i);
					}
				}
				if (bmmcList.get(position).size() == 0) {
					qy = qyList.get(position);
					dismiss();
				}
			}
		});
		this.setTitle("选择");
	}
	/**
	 * 得到分组
	 */
	public void getGroup(){
		// Reads all groups and their children in one pass; a SQLiteException anywhere is only
		// logged, leaving whatever was added so far.
		dba = new MyDB(context);
		try {
			Log.v("getGroup", "begin");
			dba.open();
			Cursor c = dba.getGroup("qy");
			int count = c.getCount();
			ArrayList<String> nullzzArray = new ArrayList<String>();
			// The label group and its one-item child list are added together to keep both lists
			// the same length.
			qyList.add("全部联系人");
			dba.getGroup("bmmc").close();
			ArrayList<String> strBmmcArr2 = new ArrayList<String>();
			strBmmcArr2.add("全部联系人");
			bmmcList.add(strBmmcArr2);

			if (count > 0) {
				Log.v("getGroup", "数量大于0");
				if (c.moveToFirst()) {
					Log.v("getGroup", "moveToFirst");
					do {
						String groupStr = c.getString(c
								.getColumnIndex("QY"));
						Log.v("getGroup", "groupstr:"+groupStr);
						// For example, a default-QY list of [{"qy":"A"}] keeps only group A, while
						// an empty list keeps every group with a non-empty name.
						if (groupStr.length() > 0 && (qyset.contains(groupStr)||qyset.size() == 0)) {
							qyList.add(groupStr);
							Cursor mCursor = dba
									.getGroupForChild(groupStr);
							int childNumber = mCursor.getCount(); // 获取组中子项的数量
							ArrayList<String> strBmmcArr = new ArrayList<String>();
							// Each group's first child is the group name followed by the
							// all-contacts label, so a group with no BMMC rows still has one
							// child.
							strBmmcArr.add(groupStr+"全部联系人");
							Log.v("getGroup", "childCount:" + childNumber);
							// Child rows are read only when the child cursor has rows.
							if (childNumber > 0
									&& mCursor.moveToFirst()) {
								do {
									String childStr = mCursor
											.getString(mCursor
													.getColumnIndex("BMMC"));
									Log.v("getGroup", "childStr:" + childStr
											+ "____");
									// Empty BMMC values are shown under a fixed placeholder label
									// instead of a blank row.
									if (childStr.length() > 0) {
										strBmmcArr.add(childStr);
									} else {
										strBmmcArr.add("无部门人员");
									}// end else
								} while (mCursor
										.moveToNext());
							}
							// Added in the same branch as the qyList entry so the indices stay
							// aligned.
							bmmcList.add(strBmmcArr);
							mCursor.close();
						}
					} while (c.moveToNext());
				}// end first
			} else {
				Log.v("getGroup", "数量小于0");
			}
			c.close();
			dba.close();
		} catch (SQLiteException sqle) {

			Log.v("getContacts caught", sqle.getMessage());
		}
	}
	SpinnerEXPAdapter spinnerEXPAdapter;
	
	class SpinnerEXPAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the display string, which is the same value the child click stores in bmmc.
			return bmmcList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
			// A recycled row already holds its ChildView as the tag, so only new rows inflate the
			// layout and look up the TextView.
			ChildView childView = new ChildView();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.contacts_spinner_child, null);
				childView.tvChild = (TextView) convertView.findViewById(R.id.contacts_spinner_child);
				convertView.setTag(childView);
			}else {
				childView = (ChildView) convertView.getTag();
			}
			childView.tvChild.setText(bmmcList.get(groupPosition).get(childPosition));
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return bmmcList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return qyList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return qyList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			GroupView groupView = new GroupView();
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.contacts_spinner_group, null);
				groupView.tvGroup = (TextView) convertView.findViewById(R.id.contacts_spinner_group);
				groupView.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				convertView.setTag(groupView);
			}else {
				groupView = (GroupView) convertView.getTag();
			}
			groupView.tvGroup.setText(qyList.get(groupPosition));
			// The arrow icon follows the expanded state, which the expand listener keeps to one
			// group at a time.
			if (isExpanded) {
				groupView.iv_icon.setImageResource(R.drawable.up);
			}else {
				groupView.iv_icon.setImageResource(R.drawable.down);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which are not stable if the lists change.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
	
	class GroupView{
		TextView tvGroup;
		ImageView iv_icon;
	}
	class ChildView{
		TextView tvChild;
	}
	
}
