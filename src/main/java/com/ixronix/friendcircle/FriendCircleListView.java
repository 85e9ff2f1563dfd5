/*
 * Builds the scrollable feed of posts and exposes its inflated root through getView. Posts come
 * from an HTTP servlet or, when offline, from a local cache file. The constructor reads the user's
 * region and department from the local contacts database and wires the list. A background thread
 * then posts message 0 (network fetch) or 1 then 2 (read cache, refresh) to mhandler, so the work
 * runs on that handler's looper. Pull-to-refresh calls getData with the newest id aid and puts the
 * results above the current posts; reaching the bottom calls getBottomData with the oldest id bid
 * and appends. Both paths share flist and the isFresh flag, and the host forwards onActivityResult
 * and calls onDestroy, which writes the leading posts back to the cache file.
 */
package com.ixronix.friendcircle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.Picture.ImageLoader.Type;
import com.ixronix.Picture.ImageShow;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.FaceUtil;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.MyNetProcess.OnCompeleteListener;
import com.ixronix.netstatus.NetStatus;
import com.ixronix.slide.GridViewWihtoutScroll;
import com.ixronix.slide.MyDialog;
import com.ixronix.slide.MyDialog.OnNativeClick;
import com.ixronix.slide.MyDialog.OnPositiveClick;
import com.ixronix.slide.MyScrollListView;
import com.ixronix.slide.MyScrollListView.OnBottomListener;
import com.ixronix.slide.MyScrollListView.OnBottomTwiceListener;
import com.ixronix.slide.MyScrollListView.OnRefreshListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not itself a View: it owns an inflated layout and its adapters, so the host embeds getView() and
 * forwards lifecycle calls to it.
 */
public class FriendCircleListView {
	private View view;
	private ImageView iv_add;
	private LinearLayout ll;
	private TextView tv_new_msg;
	private TextView tv_publish;
	private MyScrollListView listview;
	private Context context;
	private View foot;
	private MyAdapter adapter;
	/**
	 * Posts currently shown, newest first; the adapter, the click handlers and onActivityResult
	 * index into it directly, and each change is followed by notifyDataSetChanged.
	 */
	private ArrayList<FriendCircleBean> flist=new ArrayList<FriendCircleBean>();
	/**
	 * Scratch copy of flist that jsonParse uses to put freshly fetched posts ahead of those
	 * already shown.
	 */
	private ArrayList<FriendCircleBean> templist=new ArrayList<FriendCircleBean>();
	/**
	 * Id of the first post in flist, sent as ID with MATH=> by getData; it stays 0 until the first
	 * successful parse.
	 */
	private int aid=0;//更新用
	/**
	 * Id of the last post, sent as ID with MATH=< by getBottomData; both parsers update it.
	 */
	private int bid;//拉底用
	/**
	 * index and count are sent as INDEX=0 and COUNT=10 on every request; nothing in this class
	 * changes them.
	 */
	private int index=0;
	private int count=10;
	private int flag=0;
	private LinearLayout ll_alert;

	/**
	 * Screen size in pixels, read once in the constructor; width sizes the image grid and its
	 * thumbnails.
	 */
	int width,height;//获取宽高
	private ParamMng params;
	private FaceUtil faceUtil;//带表情的文字高亮
	private String jgmc,jtmc;
	/**
	 * Static caches keyed by phone number and shared by every instance: the avatar path from the
	 * image table, and a "department(region)" label. getImg fills each entry at most once.
	 */
	public static HashMap<String, String> hashimg=new HashMap<String, String>();
	public static HashMap<String, String> hashbmmc=new HashMap<String, String>();
	private MyDB dba;
	private String qy,bmmc;
	private ImageLoader mloader;
	/**
	 * Position in flist of the post opened from the list; it is used when request code 99 returns.
	 */
	private int selectIndex;
    private final int ADD=11;
    /**
     * Post type filter: parsed posts whose lx field differs are dropped. With the default empty
     * string, only posts whose lx is empty or missing are kept, because optString returns "" for a
     * missing key. This is independent of the LX value written into the request URLs.
     */
    private String lx="";

    public FriendCircleListView(Context c) {
        // Empty filter, so only posts with an empty or missing lx are shown.
        this(c, "");
    }

    /**
     *
     * @param c
     * @param lx 只显示类型与此相同的动态
     */
    public FriendCircleListView(Context c,String lx) {
        super();
        context=c;
        this.lx=lx;
        // Inflated without a parent, so root layout params from the XML take effect only once the
        // host attaches the view.
        view=LayoutInflater.from(context).inflate(R.layout.friend_circle_list_view, null);
        params=new ParamMng(context);
        // Called before the Get reads below and before those in the praise handler.
        params.init();
        faceUtil=new FaceUtil(context);
        jtmc=params.GetJTMC();
        jgmc=params.GetJGMC();
        dba=new MyDB(context);
        mloader=ImageLoader.getInstance(3, Type.FIFO);
        WindowManager w=(WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        width=w.getDefaultDisplay().getWidth();
        height=w.getDefaultDisplay().getHeight();
        // Runs synchronously on the calling thread, so qy and bmmc are read from the local
        // database before the list is wired.
        getBmmc();
        initView(view);
        // The connectivity check runs off the UI thread and only posts messages, so fetching and
        // parsing start on mhandler's thread. When offline, message 1 loads the cache and message
        // 2 refreshes the list, in that queue order.
        new Thread(new Runnable() {
            public void run() {
                if(NetStatus.isConnecting(context)){
                    mhandler.sendEmptyMessage(0);
                }else{
                    mhandler.sendEmptyMessage(1);
                    mhandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * The no-argument Handler constructor binds it to the looper of the thread that runs the
     * constructor.
     */
    private Handler mhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://联网获取
                    getData();
                    break;
                case 1://离线数据
                    try {
                        // Reads the file written by onDestroy, whose JSON has the same shape as a
                        // server reply so jsonParse can consume it. No notify happens here;
                        // message 2 follows.
                        String str=StringUtil.readFile("friendcircle",context);
                        Log.v("off line str-->",str+"_");
                        jsonParse(str);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case 2://update
                    if(adapter!=null)
                        adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

	public View getView() {
		return view;
	}
	/**
	 * List positions are shifted by one: position p maps to flist.get(p-1), and position
	 * flist.size()+1 is treated as the footer and ignored. For example, with 3 posts, position 2
	 * opens flist.get(1) and position 4 does nothing.
	 */
	private OnItemClickListener onitem=new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if(position!=flist.size()+1){
				Intent i=new Intent(context, FriendCircleContentActivity.class);
				FriendCircleBean fb=flist.get(position-1);
				i.putExtra("aid", fb.getAid());
				
				Bundle bundle=new Bundle();
				bundle.putSerializable("fb", fb);
				i.putExtras(bundle);
				selectIndex=(position-1);
				// Request code 99 lets onActivityResult copy the praise and comment counts back.
				// Only an Activity can receive a result, so any other context just starts the
				// screen.
				if(context instanceof Activity){
					((Activity) context).startActivityForResult(i, 99);
				}else{
					context.startActivity(i);
				}
			}
		}
	};
	/**
	 * 初始化控件
	 */
	private void initView(View view) {
		iv_add=(ImageView) view.findViewById(R.id.iv_add);
		ll=(LinearLayout) view.findViewById(R.id.ll);
		tv_new_msg=(TextView) view.findViewById(R.id.tv_new_msg);
		listview=(MyScrollListView) view.findViewById(R.id.list);
		foot = LayoutInflater.from(context).inflate(R.layout.friendcircle_foot_view, null);
		ll_alert = (LinearLayout)view.findViewById(R.id.ll_alert);
		tv_publish=(TextView) view.findViewById(R.id.tv_publish);
		listview.setonRefreshListener(onrefresh);
		adapter=new MyAdapter();
		listview.setAdapter(adapter);
		listview.addFooterView(foot);
		listview.setOnItemClickListener(onitem);
		listview.setonBottomTwiceListener(new OnBottomTwiceListener() {
			public void onBottomTwice() {
			}
		});
		listview.setonBottomListener(new OnBottomListener() {
			public void onBottom() {
				// Skips the bottom load while any fetch is outstanding.
				if(!isFresh){
					getBottomData();
				}

			}
		});
		//判断是否有评论或@我的
		// Asks the server for new comments and mentions; the bar shows when there are any.
		new CheckComment(context).setCompleteCMTListener(new CheckComment.CompleteCMTListener() {
			public void complete(String msg) {
			}

			public void complete() {
				ll.setVisibility(CheckComment.cmtlist.size() + CheckComment.atlist.size() > 0 ? View.VISIBLE : View.GONE);
			}
		}).getComment();
		// Until the asynchronous check completes, the bar follows whatever CheckComment's static
		// lists already hold. The nested branches amount to showing it when either list is
		// non-null and non-empty.
		if (CheckComment.cmtlist != null && CheckComment.cmtlist.size() > 0) {
			ll.setVisibility(View.VISIBLE);
		} else {
			ll.setVisibility(View.GONE);
			if (CheckComment.atlist != null && CheckComment.atlist.size() > 0) {
				ll.setVisibility(View.VISIBLE);
			} else {
				ll.setVisibility(View.GONE);
			}
		}
		tv_publish.setOnClickListener(clickListener);
		tv_new_msg.setOnClickListener(clickListener);
		iv_add.setOnClickListener(clickListener);
	}
	/**
	 * iv_add and tv_publish both open the upload screen with plain startActivity, so no result,
	 * including ADD, comes back from them.
	 */
	private OnClickListener clickListener=new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_add://添加新动态
				context.startActivity(new Intent(context, UploadFriendCircleActivity.class));
                break;
			case R.id.tv_new_msg://消息
				Intent i=new Intent(context, FriendCircleReplyListActivity.class);
				context.startActivity(i);
				break;
			case R.id.tv_publish://发布新消息
				context.startActivity(new Intent(context, UploadFriendCircleActivity.class));
				break;
			}
		}
	};
	
	/**
	 * 获取部门名称
	 */
	private void getBmmc(){
		// Finds the current user's row by phone number. If no row matches, qy and bmmc stay null,
		// and the praise request's ""+ concatenation sends them as the text "null".
		try {
			dba.open();
			String selection="CH = '"+GlobalVariable.PHONE_NUMBER+"'";
			Cursor c=dba.getContacts(null, selection, null, null);
			if(c.moveToFirst()){
				qy=c.getString(c.getColumnIndex("QY"));
				bmmc=c.getString(c.getColumnIndex("BMMC"));
				if(qy==null)
					qy="";
				if(bmmc==null)
					bmmc="";
			}
			c.close();
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 从sql中获取联系人的头像
	 * @param ch
	 */
	private void getImg(String ch){
		// 号码来自服务器，转义单引号后再拼入查询条件
		String safeCh=ch.replace("'", "''");
		// Called for each parsed post while jsonParse or jsonBottom holds dba open; this method
		// neither opens nor closes it. Cache keys use the raw number. A number with no row leaves
		// no entry, so its lookup is repeated on the next parse.
		if(!hashimg.containsKey(ch)){
			Cursor c_img=dba.queryConstantImage("userid = '"+safeCh+"'");
			if(c_img.moveToFirst()){
				String imgPath=c_img.getString(c_img.getColumnIndex("userhead"));
				hashimg.put(ch, imgPath);
			}
			c_img.close();
		}
		if(!hashbmmc.containsKey(ch)){
			String select="CH ='"+safeCh+"'";
			Cursor c=dba.getContacts(null,select, null, null);
			if(c.moveToFirst()){
				String qy=c.getString(c.getColumnIndex("QY"));
				// A null BMMC becomes empty, and each '@' is shown as '-'. For example, BMMC
				// "Sales@East" with QY "North" is stored as "Sales-East(North)".
				String bmmc=c.isNull(c.getColumnIndex("BMMC"))?"":c.getString(c.getColumnIndex("BMMC")).replaceAll("@", "-");
				hashbmmc.put(ch, bmmc+"("+qy+")");
			}
			c.close();
		}

	}
	/**
	 * Set while a network fetch is outstanding; the refresh and bottom listeners check it before
	 * starting another.
	 */
	private boolean isFresh=false;
	/**
	 * Requests posts older than bid. Unlike getData, its callback does not end the pull-to-refresh
	 * animation, and it clears isFresh before parsing.
	 */
	private void getBottomData(){
		isFresh=true;
		String url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+"/servlet/AddNewStatus?ACTION=GETINFO&JTBM="+GlobalVariable.JTBM+"&ID="+bid+"&INDEX="+index+"&COUNT="+count+"&MATH=<&SJHM="+GlobalVariable.PHONE_NUMBER+"&LX=xydd";
		new MyNetProcess().setOnCompeleteListener(new OnCompeleteListener() {
			
			public void onComplete(boolean isSuccess, Object object) {
				isFresh=false;
				if(object!=null){
					Log.v("Friend object-->",object.toString());
					if(jsonBottom(object.toString())){
						if(adapter!=null)
							adapter.notifyDataSetChanged();
					}
						
				}else{
					
					Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
				}
				
			}
		}).doGet(url, context);
	}
	/**
	 * 拉底加载时解析json数据
	 * @param str
	 * @return
	 */
	private boolean jsonBottom(String str){
		// Appends parsed posts to the end of flist; nothing compares them with posts already
		// shown. dba is opened here for getImg's lookups.
		boolean flag=false;
		try {
			JSONObject json=new JSONObject(str);
			flag=json.optBoolean("SUCCESS");
			if(flag){
				JSONArray jarray=json.optJSONArray("MSG");
				dba.open();
				for(int i=0;i<jarray.length();i++){
					FriendCircleBean fb=new FriendCircleBean();
					JSONObject j=(JSONObject) jarray.opt(i);
					fb.setAid(j.optString("aid"));
					fb.setJgbm(j.optString("jgbm"));
					fb.setJtbm(j.optString("jtbm"));
					fb.setName(j.optString("xm"));
					fb.setContent(j.optString("nr"));
					fb.setImageCount(j.optString("tpsl"));
					fb.setPhone(j.optString("ch"));
					getImg(fb.getPhone());
					// tpsl is compared as text, so only the exact string "0" skips images, and a
					// missing tpsl ("") still reads tp. If tp is absent, getList throws; the catch
					// below swallows it, and posts added before that stay in flist.
					if(!fb.getImageCount().equals("0")){
						fb.setPathlist(getList(j.optJSONArray("tp")));
					}
					fb.setTime(j.optString("sj"));
					fb.setPraiseCount(j.optString("dz"));
					fb.setCmtCount(j.optString("pl"));
					if(j.optString("praise").equals("1")){
						fb.setPraise(true);
					}else{
						fb.setPraise(false);
					}
					if(j.optString("lx").equals(lx)){
					    flist.add(fb);
                    }
				}
				dba.close();
				// bid follows the last raw entry, even one dropped by the lx filter, so the next
				// page starts after it. A non-numeric aid throws NumberFormatException, which is
				// caught below, leaving bid unchanged.
				if(jarray.length()>0){
					bid=Integer.parseInt(((JSONObject) jarray.opt(jarray.length()-1)).optString("aid"));
				}
			}else{
				// A reply without SUCCESS true is taken as having no more pages: the footer is
				// removed and the caller skips notifying.
				listview.removeFooterView(foot);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * 从网络获取数据
	 */
	private void getData(){
		// Fetches posts newer than aid, which jsonParse places above the current list. The
		// callback ends the refresh animation first, whatever the outcome, and clears isFresh only
		// after parsing.
		isFresh=true;
		String url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+"/servlet/AddNewStatus?ACTION=GETINFO&JTBM="+GlobalVariable.JTBM+"&ID="+aid+"&INDEX="+index+"&COUNT="+count+"&MATH=>&SJHM="+GlobalVariable.PHONE_NUMBER+"&LX=xydd";
		new MyNetProcess().setOnCompeleteListener(new OnCompeleteListener() {
			
			public void onComplete(boolean isSuccess, Object object) {
				listview.onRefreshComplete();
				if(object!=null){
					Log.v("Friend object-->",object.toString());
					if(jsonParse(object.toString())){
						if(adapter!=null)
							adapter.notifyDataSetChanged();
					}
						
				}else{
					
					Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
				}
				isFresh=false;
			}
		}).doGet(url, context);
	}
	private OnRefreshListener onrefresh=new OnRefreshListener() {
		
		public void onRefresh(TextView tipsTextview,
				ProgressBar progressBar, TextView lastUpdatedTextView) {
			// While another fetch runs, the pull gesture is closed at once instead of sending a
			// second request.
			if(!isFresh){
				getData();
				
			}else{
				listview.onRefreshComplete();
			}
		}
	};
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				
				break;

			}
		}
	};
	//测试用获取图片列表
	private ArrayList<String> getList(int n){
		ArrayList<String> list=new ArrayList<String>();
		for(int i=0;i<n%9;i++){
			list.add("http://pic6.nipic.com/20100203/4306814_113837009849_2.jpg");
		}
		return list;
	}
	/**
	 * 获取服务器的图片请求列表
	 * @param jarray
	 * @return
	 */
	private ArrayList<String> getList(JSONArray jarray){
		ArrayList<String> list=new ArrayList<String>();
		for(int i=0;i<jarray.length();i++){
			list.add("http://"+GlobalVariable.IP+GlobalVariable.PORT+jarray.optString(i));
		}
		return list;
	}
	/**
	 * 解析json数据
	 * @param str
	 * @return
	 */
	private boolean jsonParse(String str){
		// Used for both server replies and the offline cache. New posts go first, then every
		// previously shown post after them; no step removes posts present in both.
		boolean flag=false;
		// A JSONException can only come from the JSONObject constructor, before flist is touched.
		// Other failures midway, such as a missing tp array or a non-numeric aid, restore this
		// copy.
		ArrayList<FriendCircleBean> old=new ArrayList<FriendCircleBean>(flist);
		try {
			JSONObject json=new JSONObject(str);
			flag=json.optBoolean("SUCCESS");
			if(flag){
				dba.open();
				// Copies the shown posts aside so flist can be refilled with the new ones first.
				templist.clear();
				for(int i=0;i<flist.size();i++){
					templist.add(flist.get(i));
				}
				flist.clear();
				JSONArray jarray=json.optJSONArray("MSG");
				for(int i=0;i<jarray.length();i++){
					FriendCircleBean fb=new FriendCircleBean();
					JSONObject j=(JSONObject) jarray.opt(i);
					fb.setAid(j.optString("aid"));
					fb.setJgbm(j.optString("jgbm"));
					fb.setJtbm(j.optString("jtbm"));
					fb.setName(j.optString("xm"));
					fb.setContent(j.optString("nr"));
					fb.setImageCount(j.optString("tpsl"));
					fb.setPhone(j.optString("ch"));
					getImg(fb.getPhone());
					if(!fb.getImageCount().equals("0")){
						fb.setPathlist(getList(j.optJSONArray("tp")));
					}
					fb.setTime(j.optString("sj"));
					fb.setPraiseCount(j.optString("dz"));
					fb.setCmtCount(j.optString("pl"));
					if(j.optString("praise").equals("1")){
						fb.setPraise(true);
					}else{
						fb.setPraise(false);
					}
					Log.v("get LX-->",j.optString("lx")+"_");
					// Same type filter as jsonBottom; dropped posts still had their avatar and
					// label cached by getImg.
					if(j.optString("lx").equals(lx)) {
                        flist.add(fb);
                    }
				}
				dba.close();
				Log.v("templist size--->", templist.size()+"");
				for(int n=0;n<templist.size();n++){
					flist.add(templist.get(n));
				}
				
				// aid and bid come from the ends of the merged list. For example, new ids 105 and
				// 104 ahead of shown ids 103 down to 94 give aid=105 and bid=94.
				if(flist.size()>0){
					aid=Integer.parseInt(flist.get(0).getAid());
					bid=Integer.parseInt(flist.get(flist.size()-1).getAid());
				}
			}
			// Also runs when SUCCESS is false: an empty list removes the footer and shows the
			// empty-state alert.
			if(flist.size()==0){
				listview.removeFooterView(foot);
				ll_alert.setVisibility(View.VISIBLE);
			}else{
				ll_alert.setVisibility(View.GONE);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			flist.clear();
			flist.addAll(old);
		}
		return flag;
	}
	/**
	 * getItem and getItemId return placeholders; the click handler reads flist directly.
	 */
	private class MyAdapter extends BaseAdapter{

		public int getCount() {
			return flist.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v=convertView;
			HolderView holder=null;
			if(v==null){
				holder=new HolderView();
				v=LayoutInflater.from(context).inflate(R.layout.friendcircle_list_item, null);
				holder.tv_bmmc=(TextView) v.findViewById(R.id.tv_bmmc);
				holder.tv_comment=(TextView) v.findViewById(R.id.tv_comment);
				holder.tv_content=(TextView)v.findViewById(R.id.tv_content);
				holder.tv_dianzan=(TextView) v.findViewById(R.id.tv_dianzan);
				holder.tv_name=(TextView) v.findViewById(R.id.tv_name);
				holder.tv_time=(TextView) v.findViewById(R.id.tv_time);
				holder.iv_head=(ImageView) v.findViewById(R.id.iv_head);
				holder.grid=(GridViewWihtoutScroll) v.findViewById(R.id.grid);
				holder.tv_open=(TextView) v.findViewById(R.id.tv_open);
				holder.tv_delete=(TextView) v.findViewById(R.id.tv_delete);
				// Done only when a row is inflated. Integer division comes first: width 1080 gives
				// 1080/5*4 = 864.
				LinearLayout.LayoutParams params=(android.widget.LinearLayout.LayoutParams) holder.grid.getLayoutParams();
				params.width=width/5*4;
				holder.grid.setLayoutParams(params);
				holder.iv_praise=(ImageView) v.findViewById(R.id.iv_praise);
				v.setTag(holder);
			}else{
				holder=(HolderView) v.getTag();
			}
			final FriendCircleBean fb=flist.get(position);
			
			holder.tv_name.setText(fb.getName());
			holder.tv_comment.setText(fb.getCmtCount());
			// The delete action appears only on the user's own posts.
			if(fb.getPhone().equals(GlobalVariable.PHONE_NUMBER)){
				holder.tv_delete.setVisibility(View.VISIBLE);
			}else{
				holder.tv_delete.setVisibility(View.GONE);
			}
			// Re-attached on every bind so the listener captures the post now shown in this row.
			holder.tv_delete.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					final MyDialog dialog=new MyDialog(context);
					dialog.setMessage("确定删除这条动态吗？");
					dialog.show();
					dialog.setOnPositiveClick(new OnPositiveClick() {
						
						public void onClick() {
							// Deletion is requested by aid and the user's number. On SUCCESS, that
							// same bean is removed from flist and the list refreshes.
							String url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+"/servlet/AddNewStatus?ACTION=DELCOMMMENT&AID="+fb.getAid()+"&CH="+GlobalVariable.PHONE_NUMBER;
							new MyNetProcess().setOnCompeleteListener(new OnCompeleteListener() {
								
								public void onComplete(boolean isSuccess, Object object) {
									dialog.dismiss();
									if(object!=null){
										try {
											JSONObject json=new JSONObject(object.toString());
											if(json.optBoolean("SUCCESS")){
												flist.remove(fb);
												adapter.notifyDataSetChanged();
												Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
											}else{
												Toast.makeText(context, "删除失败，请检查网络连接", Toast.LENGTH_SHORT).show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
									}else{
										Toast.makeText(context, "删除失败，请检查网络连接", Toast.LENGTH_SHORT).show();
									}
								}
							}).doGet(url, context);
						}
					});
					dialog.setOnNativeClick(new OnNativeClick() {
						
						public void onClick() {
							dialog.dismiss();
						}
					});
				}
			});
			// The avatar URL uses the last segment of the cached path with ".jpg" removed, placed
			// under the IM server's headfile folder. For example, "x/u123.jpg" gives "u123".
			// replaceAll takes a regex, so the dot matches any character.
			if(hashimg.get(fb.getPhone())!=null){
				String imgPath=hashimg.get(fb.getPhone());

				final String path;
				String path1 = "";
				try {
					String[] ss=imgPath.split("/");
					String name=ss[ss.length-1].replaceAll(".jpg", "");
					path1="http://"+GlobalVariable.IM_IP+"/"+GlobalVariable.IMHELPER+"/upload/headfile/"+name;
				} catch (Exception e) {
					e.printStackTrace();
				}

				path=path1;
				// The default avatar is set first so a recycled row does not keep the previous
				// user's picture while loading.
				holder.iv_head.setImageResource(R.drawable.default_avatar_01);
				mloader.loadImage(path, holder.iv_head);
				
			}else{
				holder.iv_head.setImageResource(R.drawable.default_avatar_01);
			}
			if(fb.isPraise()){
				holder.iv_praise.setImageResource(R.drawable.dianzan_icon_press);
			}else{
				holder.iv_praise.setImageResource(R.drawable.dianzan_icon);
			}
			
			holder.tv_content.setText(faceUtil.parseFace(fb.getContent()));
			final HolderView view=holder;
			// Line count is known only after layout, so the check is posted to run once the
			// TextView is laid out; tv_open shows for text over five lines.
			holder.tv_content.post(new Runnable() {
				
				public void run() {
					if(view.tv_content.getLineCount()>5){
						view.tv_open.setVisibility(View.VISIBLE);
					}else{
						view.tv_open.setVisibility(View.GONE);
					}
				}
			});
			holder.tv_open.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// Toggles by comparing the button's current label; 10000 lines lifts the limit
					// in practice.
					if(view.tv_open.getText().equals("全文")){
						view.tv_content.setMaxLines(10000);
						view.tv_open.setText("收起");
					}else{
						view.tv_content.setMaxLines(5);
						view.tv_open.setText("全文");
					}
				}
			});
			holder.iv_praise.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// A praise is sent as a comment record with CMT "0" and PRAISE "1", carrying
					// qy and bmmc from getBmmc. A bean already marked praised sends nothing.
					if(!fb.isPraise()){
						String url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+"/servlet/AddNewStatus?ACTION=SETCOMMMENT";
						Map<String, String> para=new HashMap<String, String>();
						para.put("JTBM", params.GetJTBM());
						para.put("JGBM", params.GetJGBM());
						para.put("JGMC", params.GetJGMC());
						para.put("JTMC", params.GetJTMC());
						para.put("QYMC", ""+qy);
						para.put("BMMC", ""+bmmc);
						para.put("PYQID", fb.getAid());
						para.put("FHID", "0");
						para.put("FHXM", "");
						para.put("FHCH", "");
						para.put("CH", params.GetPhoneNumber());
						para.put("XM", params.GetXM());
						para.put("CMT", "0");
						para.put("PRAISE", "1");
						para.put("CMTJSON", "");
						new MyNetProcess().setOnCompeleteListener(new OnCompeleteListener() {
							
							public void onComplete(boolean isSuccess, Object object) {
								if(isSuccess){
									if(object!=null){
										view.iv_praise.setImageResource(R.drawable.dianzan_icon_press);
										// The count is incremented locally rather than re-read
										// from the server, so "4" becomes "5" in both the view and
										// the bean.
										view.tv_dianzan.setText((Integer.parseInt(fb.getPraiseCount())+1)+"");
										fb.setPraiseCount((Integer.parseInt(fb.getPraiseCount())+1)+"");
										fb.setPraise(true);
										Log.v("发表评论", object.toString());
									}else{

										Log.v("发表评论", "object is null");
									}
								}else{
									Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
								}
							}
						}).doPost(url, para, context);
					}else{
						Toast.makeText(context, "您已经赞过啦", Toast.LENGTH_SHORT).show();
					}
				}
			});
			// The raw time is set first so the row still shows text if dateTool throws.
			holder.tv_dianzan.setText(fb.getPraiseCount());
			holder.tv_time.setText(fb.getTime());
			try {
				holder.tv_time.setText(StringUtil.dateTool(fb.getTime()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			holder.tv_bmmc.setText(hashbmmc.get(fb.getPhone()));
			// Column count follows the number of image paths: 1 gives 1 column, 2 gives 2, and
			// more gives 3.
			if(fb.getImageCount().equals("0")){
				holder.grid.setVisibility(View.GONE);
			}else{
				if(fb.getPathlist().size()==1){
					holder.grid.setNumColumns(1);
				}else if(fb.getPathlist().size()==2){
					holder.grid.setNumColumns(2);
				}else if(fb.getPathlist().size()>2){
					holder.grid.setNumColumns(3);
				}
				holder.grid.setVisibility(View.VISIBLE);
				// A new grid adapter per bind, so a recycled row shows only this post's images.
				holder.grid.setAdapter(new MyGridAdapter(fb.getPathlist()));
				holder.grid.setOnItemClickListener(new OnItemClickListener() {
					
					public void onItemClick(AdapterView<?> parent, View view, int pos,
							long id) {
						Intent i=new Intent(context, ImageShow.class);
						i.putExtra("path", fb.getPathlist().get(pos));
						i.putExtra("paths", fb.getPathlist());
						context.startActivity(i);
					}
				});
			}
			
			return v;
		}
		
	}

    /**
     * 处理其他页面返回的结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Code 99 writes the detail screen's counts into the
        // post at selectIndex, and ADD refetches newer posts.
        if(resultCode==Activity.RESULT_OK){
            switch (requestCode) {
                case 0://浏览信息
                    ll.setVisibility(View.GONE);
                    break;
                case 99://点赞或评论
                    // Both extras are read as strings; a missing one yields null, which is stored
                    // as the count.
                    String dz=data.getStringExtra("praise");
                    String pl=data.getStringExtra("comment");
                    boolean isPraise=data.getBooleanExtra("isPraise", false);
                    flist.get(selectIndex).setCmtCount(pl);
                    flist.get(selectIndex).setPraiseCount(dz);
                    flist.get(selectIndex).setPraise(isPraise);
                    adapter.notifyDataSetChanged();
                    break;
                case ADD://添加新动态
                    getData();
                    break;
                default:
                    break;
            }
        }
    }
	/**
	 * 保存数据至本地文件，供离线时读取
	 */
	public void onDestroy(){
		// Writes the list in the shape jsonParse reads, with SUCCESS true, so an offline start can
		// rebuild it. lx is written as this instance's filter, so each cached post passes that
		// filter when read back by an instance with the same filter.
		JSONObject json=new JSONObject();
		try {
			json.put("SUCCESS", true);
			JSONArray jarray=new JSONArray();
			for(int i=0;i<flist.size();i++){
				JSONObject j=new JSONObject();
				FriendCircleBean fb=flist.get(i);
				j.put("aid", fb.getAid());
				j.put("jgbm", fb.getJgbm());
				j.put("jtbm", fb.getJtbm());
				j.put("xm", fb.getName());
				j.put("ch", fb.getPhone());
				j.put("nr", fb.getContent());
				j.put("tpsl", fb.getImageCount());
				j.put("sj", fb.getTime());
				j.put("wd", "0");
				j.put("jd", "0");
				j.put("pl", fb.getCmtCount());
				j.put("dz",fb.getPraiseCount());
				j.put("lx", lx);
				j.put("praise", fb.isPraise()?"1":"0");
				JSONArray jj=new JSONArray();
				if(!fb.getImageCount().equals("0")){
					for(int n=0;n<fb.getPathlist().size();n++){
						String p=fb.getPathlist().get(n);
						String host="http://"+GlobalVariable.IP+GlobalVariable.PORT;
						// Strips the host prefix so getList(JSONArray) can add it back on reload;
						// paths that do not start with it are kept whole.
						jj.put(p.startsWith(host)?p.substring(host.length()):p);
					}
				}
				j.put("tp", jj);
				jarray.put(j);
				// The check comes after the put, so indices 0 through 21 are written: at most 22
				// posts.
				if(i>20)
					break;
			}
			json.put("MSG",jarray);
			// Nothing is written when flist is empty, so the earlier cache file is left as it was.
			if(flist.size()>0){
				StringUtil.writeFile("friendcircle", json.toString(), context);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	private class MyGridAdapter extends BaseAdapter{
		ArrayList<String> list;
		public MyGridAdapter(ArrayList<String> mlist) {
			super();
			list=mlist;
		}
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v=convertView;
			GridHolder holder;
			if(v==null){
				v=LayoutInflater.from(context).inflate(R.layout.friendcircle_grid_item,null);
				holder=new GridHolder();
				holder.iv_img=(ImageView) v.findViewById(R.id.iv_img);
				LinearLayout.LayoutParams param=(android.widget.LinearLayout.LayoutParams) holder.iv_img.getLayoutParams();
				// Thumbnail size depends on the post's image count: one image is half the screen
				// wide, two a third, three or more a quarter. For example, width 1080 gives 540,
				// 360 or 270 pixel squares. Sizing happens only when a cell is inflated.
				if(getCount()==1){
					param.width=width/2;
					param.height=width/2;
				}else if(getCount()==2){
					param.width=width/3;
					param.height=width/3;
				}else if(getCount()>=3){
					param.width=width/4;
					param.height=width/4;
				}
				holder.iv_img.setLayoutParams(param);
				v.setTag(holder);
			}else{
				holder=(GridHolder) v.getTag();
			}
			// The image loader is called on every bind, so recycled cells request their new path.
			mloader.loadImage(list.get(position), holder.iv_img);
			return v;
		}
		
	}
	/**
	 * Row cache for a grid cell's image view, stored in the cell's tag.
	 */
	class GridHolder{
		ImageView iv_img;
	}
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	private class HolderView{
		private TextView tv_bmmc;
		private TextView tv_name;
		private TextView tv_time;
		private TextView tv_comment;
		private TextView tv_dianzan;
		private TextView tv_content;
		private TextView tv_open;
		private GridViewWihtoutScroll grid;
		private ImageView iv_head;
		private TextView tv_delete;
		private ImageView iv_praise;
	}
}
