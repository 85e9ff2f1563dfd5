/*
 * Shows a list of new comments and mentions on friend-circle posts, taken from the static lists
 * CheckComment.cmtlist and CheckComment.atlist. onCreate copies both lists into clist and resolves
 * each sender's head image path into the shared FriendCircleListActivity.hashimg cache. It then
 * binds clist to the ListView. Tapping a row opens the post in FriendCircleContentReplyActivity
 * and drops that row, and onResume finishes the screen with RESULT_OK once clist is empty.
 * onDestroy empties the static lists and stores the current time as the comment time in ParamMng.
 */
package com.ixronix.friendcircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.FaceUtil;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.slide.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FriendCircleReplyListActivity extends Activity{

	private ListView listview;
	private ImageView iv_back;
	/**
	 * Rows in display order, comments first and then mentions; adapter positions and the click
	 * handler both index into this list.
	 */
	private ArrayList<CheckCommentBean> clist =new ArrayList<CheckCommentBean>();
	private MyAdapter adapter;
	private Context context;
	private ParamMng params;
	
	private MyDB dba;
	
	private ImageLoader mloader;
	private FaceUtil faceUtil;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendcircle_reply_list_activity);
		context=this;
		
		mloader=ImageLoader.getInstance();
		params=new ParamMng(this);
        params.init();
        
	    dba = new MyDB(context);
		faceUtil=new FaceUtil(context);
		// initData must fill clist before initView builds the adapter, and both run before
		// onResume reads clist's size.
		initData();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes after returning from a tapped post, whose row the click handler has already
		// removed from clist.
		if(adapter!=null)
		adapter.notifyDataSetChanged();
		// Finishes with RESULT_OK when nothing is left to show, including the first resume when
		// both static lists were null or empty.
		if(clist.size()==0){
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
	private void initData(){
		try {
			// The database stays open for the whole loop because getImg queries it for each entry;
			// an exception is only printed, leaving clist with the rows added so far.
			MyDB.open();
			if(CheckComment.cmtlist!=null){
			for (int i = 0; i < CheckComment.cmtlist.size(); i++) {
				getImg(CheckComment.cmtlist.get(i).getCh());
				clist.add(CheckComment.cmtlist.get(i));
			  }
			}
			if(CheckComment.atlist!=null){
				for (int i = 0; i < CheckComment.atlist.size(); i++) {
					getImg(CheckComment.atlist.get(i).getCh());
					clist.add(CheckComment.atlist.get(i));
				  }
			}
			MyDB.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
    }

	private void initView(){
		iv_back=(ImageView) findViewById(R.id.iv_back);
		listview=(ListView) findViewById(R.id.listview);
		adapter =new MyAdapter();
		listview.setAdapter(adapter);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent i=new Intent(context,FriendCircleContentReplyActivity.class);
				i.putExtra("aid", clist.get(position).getPyqid());
				startActivity(i);
				// The row is removed just after the reply screen starts, so it is already gone
				// when this screen resumes and refreshes its adapter.
				clist.remove(position);
			}
		});
	}

	
	/**
	 * Queries the head image path for a user id only when the shared cache lacks it, escaping the
	 * id for the SQL filter. When no row matches, nothing is cached and getView falls back to
	 * default_avatar_02.
	 */
	private void getImg(String ch){
        if (!FriendCircleListActivity.hashimg.containsKey(ch) ) {
            Cursor c_img= dba.queryConstantImage("userid = " + DatabaseUtils.sqlEscapeString(ch));
            if (c_img.moveToFirst()) {
                String imgPath=c_img.getString(c_img.getColumnIndex("userhead"));
                FriendCircleListActivity.hashimg.put(ch, imgPath);
            }
            c_img.close();
        }
    }
	
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return clist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v=convertView;
			HolderView holder;
			if(v==null){
				holder=new HolderView();
				v=LayoutInflater.from(context).inflate(R.layout.friend_circle_reply_item, null);
				holder.iv_cmt=(ImageView) v.findViewById(R.id.iv_cmt);
				holder.iv_head=(CircleImageView) v.findViewById(R.id.iv_head);
				holder.tv_cmt=(TextView) v.findViewById(R.id.tv_cmt);
				holder.tv_time=(TextView) v.findViewById(R.id.tv_time);
				holder.tv_name=(TextView) v.findViewById(R.id.tv_name);
				holder.tv_content=(TextView) v.findViewById(R.id.tv_content);
				v.setTag(holder);
			}else{
				holder=(HolderView) v.getTag();
			}
			CheckCommentBean cb=clist.get(position);
			// A tpsl of "0" shows the text content; any other value shows the image view, filled
			// from the first tplist entry when there is one.
			if(cb.getTpsl().equals("0")){
				holder.tv_content.setVisibility(View.VISIBLE);;
				holder.iv_cmt.setVisibility(View.GONE);
			}else{
				holder.tv_content.setVisibility(View.GONE);
				holder.iv_cmt.setVisibility(View.VISIBLE);;
			}
			Log.v("friend reply --->", cb.getNr()+"__");
			holder.tv_content.setText(faceUtil.parseFace(cb.getNr()));
			if(cb.getTplist().size()>0){
				mloader.loadImage(cb.getTplist().get(0), holder.iv_cmt);
			}
			// With no comment text, tv_cmt shows only a 30dp icon on its right. Otherwise the icon
			// is cleared, since a recycled view may still carry it, and the text is shown with
			// faces parsed.
			if(StringUtil.isEmpty(cb.getCmtjson())){
				Drawable nav_up=getResources().getDrawable(R.drawable.dianzan_press);
				nav_up.setBounds(0, 0, StringUtil.dip2px(context, 30), StringUtil.dip2px(context, 30));
				holder.tv_cmt.setText("");
				holder.tv_cmt.setCompoundDrawables(null, null, nav_up, null);
			}else{
				holder.tv_cmt.setCompoundDrawables(null, null, null, null);
				holder.tv_cmt.setText(faceUtil.parseFace(cb.getCmtjson()));
			}
			holder.tv_name.setText(cb.getXm());
			holder.tv_time.setText(cb.getCmttime());
			if(FriendCircleListActivity.hashimg.get(cb.getCh())!=null){
				String imgPath=FriendCircleListActivity.hashimg.get(cb.getCh());
				String path="";
				try{
					// The URL is built from the last path segment with ".jpg" removed. For
					// example, "/x/abc.jpg" gives "abc" and then
					// IM_IP/IMHELPER/upload/headfile/abc. If this throws, path stays empty and is
					// still passed to the loader.
					String[] ss=imgPath.split("/");
					String name=ss[ss.length-1].replaceAll(".jpg", "");
					path="http://" + GlobalVariable.IM_IP+"/"+GlobalVariable.IMHELPER+"/upload/headfile/"+name;
				}catch(Exception e){
					e.printStackTrace();
				}
				// The placeholder is set first so a recycled row does not keep showing the
				// previous user's head while the new one loads.
				holder.iv_head.setImageResource(R.drawable.default_avatar_01);
				mloader.loadImage(path, holder.iv_head);
			}else{
				holder.iv_head.setImageResource(R.drawable.default_avatar_02);
			}
			return v;
		}
		
	}
	
    
	
	private class HolderView{
		ImageView iv_cmt;
		CircleImageView iv_head;
		TextView tv_cmt;
		TextView tv_name;
		TextView tv_content;
		TextView tv_time;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves with RESULT_OK, as the back icon does; every key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the shared lists keeps the same entries from being listed again the next time
		// this screen opens.
		if(CheckComment.cmtlist!=null){
			CheckComment.cmtlist.clear();
		}
		if(CheckComment.atlist!=null){
			CheckComment.atlist.clear();
		}
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        // The close time is saved as text in 24-hour yyyy-MM-dd HH:mm:ss form, in the default time
        // zone.
        params.setCommentTime(sdf.format(date));
	}
}
