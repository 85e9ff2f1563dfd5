/*
 * Shows a feed of posts loaded from the AddNewStatus servlet in a pull-to-refresh list. Newer
 * posts come from getData and older ones from getBottomData, and the two are told apart by the
 * MATH operator and by the aid and bid ids. At startup a background thread checks connectivity and
 * posts to mhandler. mhandler then either fetches from the network or parses the JSON that
 * onDestroy saved to the "friendcircle" file, which uses the server's own format. jsonParse and
 * jsonBottom build FriendCircleBean objects into flist and fill the static avatar and department
 * caches through getImg; MyAdapter then draws each row with praise, delete, expand and image-grid
 * actions.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.NewMoCall;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.Picture.ImageShow;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.FaceUtil;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.NetStatus;
import com.ixronix.newUI.InfoCenterActivity;
import com.ixronix.slide.GridViewWihtoutScroll;
import com.ixronix.slide.MyDialog;
import com.ixronix.slide.MyScrollListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendCircleListActivity extends Activity{
	private ImageView iv_back,iv_add;
	private MyScrollListView listview;
	private MyAdapter adapter;
	private Context context;
	private View foot;
	private FaceUtil faceUtil;
	/**
	 * Static caches keyed by the poster's phone number: hashimg holds the avatar path and hashbmmc
	 * holds the "department(region)" label. They outlive this activity, so each phone is looked up
	 * in the database only once per process.
	 */
	public static HashMap<String, String> hashimg = new HashMap<String, String>(),hashbmmc = new HashMap<String, String>();
	private MyDB dba;
	private ImageLoader mloader;
	/**
	 * flist is the adapter's data, ordered newest first. templist is a snapshot of flist that
	 * jsonParse takes so it can rebuild the list with new posts in front, or restore it on
	 * failure.
	 */
	private ArrayList<FriendCircleBean> flist = new ArrayList<FriendCircleBean>(),templist = new ArrayList<FriendCircleBean>();
	/**
	 * aid is the id of the newest loaded post, sent by getData to ask for posts after it. bid is
	 * the id of the oldest loaded post, used by getBottomData for older pages. index and count are
	 * sent unchanged with each request.
	 */
	private int aid = 0,index = 0 , count = 10 ,flag = 0;
	private final int ADD = 11;
	private LinearLayout ll,ll_alert;
	private TextView tv_new_msg,tv_publish;
	/**
	 * Message 0 is sent 100 ms after finish() from both the back key and the back icon, so
	 * InfoCenterActivity.refreshPYQ runs once this screen is closing.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				InfoCenterActivity.refreshPYQ();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window-level hardware acceleration; it is set before setContentView so it applies to the
		// inflated layout.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, 
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		setContentView(R.layout.friend_circle_list_activity);
		context = this;
		// params must be initialised before GetJTMC and GetJGMC here, and before the praise
		// request later reads the organisation fields from it.
		params = new ParamMng(context);
		params.init();
		faceUtil = new FaceUtil(context);
		jtmc = params.GetJTMC();
		jgmc = params.GetJGMC();
		dba  = new MyDB(context);
		mloader = ImageLoader.getInstance(3, ImageLoader.Type.FIFO);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		// The screen width is kept because the adapters size the image grid and its thumbnails as
		// fractions of it.
		width = wm.getDefaultDisplay().getWidth();  
		height = wm.getDefaultDisplay().getHeight();
		// getBmmc runs before initView so that qy and bmmc are filled before any praise request
		// can be sent.
		getBmmc();
		initView();
		// The connectivity check runs off the main thread. mhandler was created on the main
		// thread, so getData or the cache read it triggers runs there.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if(NetStatus.isConnecting(context)){
					mhandler.sendEmptyMessage(0);
				}else{
					mhandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	int width,height;
	/**
	 * Reads the current user's region (QY) and department (BMMC) from the local contacts table by
	 * phone number. A null column becomes "". If no row matches, both fields stay unset. Any
	 * exception is only printed, and the database is then not closed.
	 */
	private void getBmmc() {
		try {
			dba.open();
			String selection = "CH = '" + GlobalVariable.PHONE_NUMBER + "'";
			Cursor c = dba.getContacts(null, selection, null, null);
			if(c.moveToFirst()){
				qy = c.getString(c.getColumnIndex("QY"));
				bmmc = c.getString(c.getColumnIndex("BMMC"));
				if(qy==null){
					qy = "";
				}
				if(bmmc==null){
					bmmc = "";
				}
			}
			c.close();
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Binds views and wires listeners. The adapter is attached before the footer view, and
	 * bottom-of-list loading is skipped while isFresh marks a request in flight.
	 */
	private void initView() {
		ll = (LinearLayout) findViewById(R.id.ll);
		tv_new_msg = (TextView) findViewById(R.id.tv_new_msg);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		listview = (MyScrollListView) findViewById(R.id.list);
		foot = LayoutInflater.from(context).inflate(R.layout.friendcircle_foot_view, null);
		ll_alert = (LinearLayout) findViewById(R.id.ll_alert);
		tv_publish = (TextView) findViewById(R.id.tv_publish);
		listview.setonRefreshListener(onrefresh);
		adapter = new MyAdapter();
		listview.setAdapter(adapter);
		listview.addFooterView(foot);
		listview.setOnItemClickListener(onitem);
		listview.setonBottomTwiceListener(new MyScrollListView.OnBottomTwiceListener() {
			
			@Override
			public void onBottomTwice() {
				
			}
		});
		listview.setonBottomListener(new MyScrollListView.OnBottomListener() {
			
			@Override
			public void onBottom() {
				if(!isFresh)
					getBottomData();
			}
		});
		// Asks the server for new comments and mentions; the bar shows when there are any.
		new CheckComment(context).setCompleteCMTListener(new CheckComment.CompleteCMTListener() {
			public void complete(String msg) {
			}

			public void complete() {
				ll.setVisibility(CheckComment.cmtlist.size() + CheckComment.atlist.size() > 0 ? View.VISIBLE : View.GONE);
			}
		}).getComment();
		// The bar is shown at once from whatever comment or mention lists are already held; the
		// completion callback above updates it again once the server answers.
		if(CheckComment.cmtlist!=null&&CheckComment.cmtlist.size()>0){// 有评论
			ll.setVisibility(View.VISIBLE);
		}else{
			ll.setVisibility(View.GONE);
			if(CheckComment.atlist!=null&&CheckComment.atlist.size()>0){
				ll.setVisibility(View.VISIBLE);
			}else{
				ll.setVisibility(View.GONE);
			}
		}
		
		tv_publish.setOnClickListener(clickListener);
		tv_new_msg.setOnClickListener(clickListener);
		iv_add.setOnClickListener(clickListener);
		iv_back.setOnClickListener(clickListener);
	}
	/**
	 * Fills the two static caches for one phone number and skips each query whose key is already
	 * cached. The caller must have dba open, which is why both JSON parsers open and close it
	 * around their loops. Example: BMMC "A@B" with QY "X" is stored as "A-B(X)". A null BMMC gives
	 * "(X)". The maps are keyed by the raw number, while only the query text uses the escaped
	 * form.
	 */
	private void getImg(String ch) {
		// 转义单引号，防止拼接进查询语句时被注入
		String safeCh = ch.replace("'", "''");
		if (!hashimg.containsKey(ch)) {
			Cursor c_img = dba.queryConstantImage("userid = '" + safeCh + "'");
			if (c_img.moveToFirst()) {
				String imgPath = c_img.getString(c_img
						.getColumnIndex("userhead"));
				hashimg.put(ch, imgPath);
			}
			c_img.close();
		}
		if (!hashbmmc.containsKey(ch)){

			String select = "CH ='" + safeCh + "'";

			Cursor c = dba.getContacts(null, select, null, null);
			if (c.moveToFirst()) {
				String qy = c.getString(c.getColumnIndex("QY"));
				String bmmc = c.isNull(c.getColumnIndex("BMMC")) ? "" : c.getString(c.getColumnIndex("BMMC"))
						.replaceAll("@", "-");
				hashbmmc.put(ch, bmmc + "(" + qy + ")");
			}
			c.close();

		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == 4) {

			finish();
			
			handler.sendEmptyMessageDelayed(0, 100);

		}

		return false; 

	} 
	/**
	 * List positions are shifted by one against flist, so position p shows flist[p-1]. Position
	 * flist.size()+1 is the footer and is ignored.
	 */
	private AdapterView.OnItemClickListener onitem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			if(position==flist.size()+1)
				return;
			Intent i = new Intent(context,FriendCircleContentActivity.class);
			FriendCircleBean fb = flist.get(position-1);
			i.putExtra("aid", fb.getAid());
			Bundle bundle = new Bundle();
			bundle.putSerializable("fb", fb);
			i.putExtras(bundle);
			// selectIndex records which post was opened, so that onActivityResult request 99 can
			// write the returned counts back into it.
			selectIndex = position-1;
			startActivityForResult(i, 99);
		}
	};
	private ParamMng params;
	private String qy,bmmc,jtmc,jgmc;
	/**
	 * Requests the page older than bid (MATH=<) and appends it through jsonBottom. isFresh is set
	 * first and cleared as soon as the response arrives, which stops the bottom listener from
	 * firing duplicate requests. A null response only shows a toast.
	 */
	private void getBottomData(){
		isFresh = true;
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT
				+ "/" + GlobalVariable.COM
				+ "/servlet/AddNewStatus?ACTION=GETINFO&JTBM="
				+ GlobalVariable.JTBM + "&ID=" + bid + "&INDEX=" + index + "&COUNT="
				+ count + "&MATH=<&SJHM="+GlobalVariable.PHONE_NUMBER;
		new MyNetProcess().setOnCompeleteListener(
				new MyNetProcess.OnCompeleteListener() {

					@Override
					public void onComplete(boolean isSuccess, Object object) {
						isFresh = false;
						if (object != null) {
							Log.v("Friend object-->", object.toString());
							if (jsonBottom(object.toString())) {
								if (adapter != null)
									adapter.notifyDataSetChanged();

							}
						} else {

							Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
						}

					}
				}).doGet(url, context);
	}
	private int selectIndex;
	/**
	 * Appends each post in MSG to the end of flist and fills the caches for its author. It then
	 * moves bid to the last post's aid so the next page starts after it. When SUCCESS is false the
	 * footer is removed, so no further bottom loads are offered. The return value is the SUCCESS
	 * flag, and the caller refreshes the adapter only when it is true.
	 */
	private boolean jsonBottom(String str) {
		boolean flag = false;
		try {
			 
			JSONObject json = new JSONObject(str);
			flag = json.optBoolean("SUCCESS");
			if (flag) {
				JSONArray jarray = json.optJSONArray("MSG");
				dba.open();
				try {
				 
				for (int i = 0; i < jarray.length(); i++) {
					FriendCircleBean fb = new FriendCircleBean();
					JSONObject j = (JSONObject) jarray.opt(i);
					fb.setAid(j.optString("aid"));
					fb.setJgbm(j.optString("jgbm"));
					fb.setJtbm(j.optString("jtbm"));
					fb.setName(j.optString("xm"));
					fb.setContent(j.optString("nr"));
					fb.setImageCount(j.optString("tpsl"));
					fb.setPhone(j.optString("ch"));
					getImg(fb.getPhone());
					// tpsl is the image count as text; for "0" no path list is built, so the
					// adapter hides the grid for that post.
					if (!fb.getImageCount().equals("0")) {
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
					flist.add(fb);
				}
				} finally {
					// The database is closed even if a malformed entry throws, because getImg
					// needed it open for the whole loop.
					dba.close();
				}
				 
				if (flist.size() > 0) {
					bid = Integer.parseInt(flist.get(flist.size() - 1).getAid());
				}
				
			}else{
				listview.removeFooterView(foot);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * Requests posts newer than aid (MATH=>) and merges them in front through jsonParse. The
	 * pull-to-refresh header is reset before the response is handled, and isFresh is cleared only
	 * after parsing ends.
	 */
	private void getData() {
		isFresh = true;
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT
				+ "/" + GlobalVariable.COM
				+ "/servlet/AddNewStatus?ACTION=GETINFO&JTBM="
				+ GlobalVariable.JTBM + "&ID=" + aid + "&INDEX=" + index + "&COUNT="
				+ count + "&MATH=>&SJHM="+GlobalVariable.PHONE_NUMBER;
		new MyNetProcess().setOnCompeleteListener(
				new MyNetProcess.OnCompeleteListener() {

					@Override
					public void onComplete(boolean isSuccess, Object object) {
						listview.onRefreshComplete();
						if (object != null) {
							Log.v("Friend object-->", object.toString());
							if (jsonParse(object.toString())) {
								if (adapter != null)
									adapter.notifyDataSetChanged();

							}
						} else {

							Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
						}
						isFresh = false;
					}
				}).doGet(url, context);
	} 
	private int bid;
	
	/**
	 * Ignored while another load is running, so one pull cannot start a second request.
	 */
	private MyScrollListView.OnRefreshListener onrefresh = new MyScrollListView.OnRefreshListener() {

		@Override
		public void onRefresh(TextView tipsTextview, ProgressBar progressBar,
				TextView lastUpdatedTextView) {
			if(!isFresh)
				getData();
		}
	};
	private ArrayList<String> getList(int n) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < n % 9; i++) {
			list.add("http://pic6.nipic.com/20100203/4306814_113837009849_2.jpg");
		}
		return list;
	}
	private ArrayList<String> getList(JSONArray jarray) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < jarray.length(); i++) {
			list.add("http://" + GlobalVariable.IP + GlobalVariable.PORT
					+ jarray.optString(i));
		}
		return list;
	}
	/**
	 * Message 0 means the device is online and fetches fresh posts. Message 1 means it is offline
	 * and parses the cached file with the same jsonParse used for network replies.
	 */
	private Handler mhandler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				getData();
				break;
			case 1:
				//取缓存
				try {
					String str = StringUtil.readFile("friendcircle", context);
					jsonParse(str);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	/**
	 * Merges a fresh reply in front of the current list. It snapshots flist into templist, clears
	 * flist, adds every post in MSG, then re-appends the snapshot. Afterwards aid is the first
	 * post's id and bid the last. Example: with flist holding ids 5,4 and a reply with 7,6, the
	 * result is 7,6,5,4, with aid 7 and bid 4. An empty result removes the footer and shows the
	 * empty-state view.
	 */
	private boolean jsonParse(String str) {
		boolean flag = false;
		try {
			 
			JSONObject json = new JSONObject(str);
			flag = json.optBoolean("SUCCESS");
			if (flag) {
				templist.clear();
				for(int i=0;i<flist.size();i++){
					templist.add(flist.get(i));
				}
				dba.open();
				try {
				flist.clear();
				JSONArray jarray = json.optJSONArray("MSG");
				for (int i = 0; i < jarray.length(); i++) {
					FriendCircleBean fb = new FriendCircleBean();
					JSONObject j = (JSONObject) jarray.opt(i);
					fb.setAid(j.optString("aid"));
					fb.setJgbm(j.optString("jgbm"));
					fb.setJtbm(j.optString("jtbm"));
					fb.setName(j.optString("xm"));
					fb.setContent(j.optString("nr"));
					fb.setImageCount(j.optString("tpsl"));
					fb.setPhone(j.optString("ch"));
					getImg(fb.getPhone());
					if (!fb.getImageCount().equals("0")) {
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
					flist.add(fb);
				}
				} finally {
					dba.close();
				}
				Log.v("templist size--->", ""+templist.size());
				for(int n=0;n<templist.size();n++){
					flist.add(templist.get(n));
				}
				if (flist.size() > 0) {
					aid = Integer.parseInt(flist.get(0).getAid());
					bid = Integer.parseInt(flist.get(flist.size() - 1).getAid());
				}
			}
			if (flist.size() == 0) {
				listview.removeFooterView(foot);
				ll_alert.setVisibility(View.VISIBLE);
			}else{
				ll_alert.setVisibility(View.GONE);
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			// If parsing fails with an exception other than JSONException after SUCCESS was true,
			// the snapshot is restored, so the adapter never keeps a half-rebuilt list. The method
			// then returns false.
			if (flag) {
				flist.clear();
				flist.addAll(templist);
			}
			flag = false;
		}
		return flag;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are handled only when the child screen returns RESULT_OK.
		if(resultCode==RESULT_OK){
			switch(requestCode){
			// The detail screen returns the post's new praise count, comment count and praised
			// state, which are written into the post opened through selectIndex.
			case 99:
				String dz = data.getStringExtra("praise");
				 String pl = data.getStringExtra("comment");
				 boolean isPraise = data.getBooleanExtra("isPraise", false);
				 flist.get(selectIndex).setCmtCount(pl);
				 flist.get(selectIndex).setPraiseCount(dz);
				 flist.get(selectIndex).setPraise(isPraise);
				 adapter.notifyDataSetChanged();
				break;
				// Request 0 comes from the reply list; once the new replies have been seen, the
				// new-message bar is hidden.
				case 0:
					ll.setVisibility(View.GONE);
					break;
				// Request 11 is ADD, from the upload screen; a refresh pulls the new post in at
				// the top.
				case 11:
					getData();
					break;
			}
		}
	}
	private boolean isFresh = false;
	/**
	 * The back icon repeats the back-key path: it finishes, then posts the delayed refresh
	 * message. The add icon and the publish text both open the upload screen.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.tv_new_msg:
				Intent i = new Intent(context,FriendCircleReplyListActivity.class);
				startActivityForResult(i, 0);
				break;
			case R.id.iv_add:
			case R.id.tv_publish:
				startActivityForResult(new Intent(context,
						UploadFriendCircleActivity.class), ADD);
				break;
			case R.id.iv_back:
				finish();
				handler.sendEmptyMessageDelayed(0, 100);
				break;

			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		JSONObject json = new JSONObject();
		try {
			json.put("SUCCESS", true);
			JSONArray jarray = new JSONArray();
			for(int i=0;i<flist.size();i++){
				JSONObject j = new JSONObject();
				FriendCircleBean fb = flist.get(i);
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
				j.put("dz", fb.getPraiseCount());
				j.put("praise", fb.isPraise() ? "1" : "0");
				JSONArray jj = new JSONArray();
				if(!fb.getImageCount().equals("0")){
					for(int n=0;n<fb.getPathlist().size();n++){
						String p = fb.getPathlist().get(n);
						String host = "http://" + GlobalVariable.IP + GlobalVariable.PORT;
						jj.put(p.startsWith(host) ? p.substring(host.length()) : p);
					}
				}
				j.put("tp", jj);
				jarray.put(j);
				if(i>20){
					break;
				}
			}
			json.put("MSG", jarray);
			if(flist.size()>0){
				StringUtil.writeFile("friendcircle", json.toString(), context);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Feeds flist to the list view; getItem and getItemId are not used here, so they return
	 * placeholders.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return flist.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			View v = convertView;
			HolderView holder ;
			if(v==null){
				holder = new HolderView();
				v = LayoutInflater.from(context).inflate(R.layout.friendcircle_list_item, null);
				holder.tv_bmmc = (TextView) v.findViewById(R.id.tv_bmmc);
				holder.tv_comment = (TextView) v.findViewById(R.id.tv_comment);
				holder.tv_content = (TextView) v.findViewById(R.id.tv_content);
				holder.tv_dianzan = (TextView) v.findViewById(R.id.tv_dianzan);
				holder.tv_name = (TextView) v.findViewById(R.id.tv_name);
				holder.tv_time = (TextView) v.findViewById(R.id.tv_time);
				holder.iv_head = (ImageView) v.findViewById(R.id.iv_head);
				holder.grid = (GridViewWihtoutScroll) v.findViewById(R.id.grid);
				holder.tv_delete = (TextView) v.findViewById(R.id.tv_delete);
				holder.tv_open = (TextView) v.findViewById(R.id.tv_open);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.grid.getLayoutParams();
				// The grid takes four fifths of the screen width: for width 1080, 1080/5*4 gives
				// 864.
				params.width = width/5*4;
				holder.grid.setLayoutParams(params);
				holder.iv_praise = (ImageView) v.findViewById(R.id.iv_praise);
				v.setTag(holder);
			}else{
				holder = (HolderView) v.getTag();
			}
			final FriendCircleBean fb = flist.get(position);
			holder.tv_name.setText(fb.getName());
			holder.tv_comment.setText(fb.getCmtCount());
			// The delete action is shown only on posts whose phone number matches the signed-in
			// user.
			if(fb.getPhone().equals(GlobalVariable.PHONE_NUMBER)){
				holder.tv_delete.setVisibility(View.VISIBLE);
			}else{
				holder.tv_delete.setVisibility(View.GONE);
			}
			holder.iv_head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,NewMoCall.class);
					intent.putExtra("name", fb.getName());
					intent.putExtra("number",fb.getPhone());
					startActivity(intent);
				}
			});
			holder.tv_name.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,NewMoCall.class);
					intent.putExtra("name", fb.getName());
					intent.putExtra("number",fb.getPhone());
					startActivity(intent);
				}
			});
			holder.tv_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Deletion asks for confirmation first. The post leaves flist only after the
					// server's reply has SUCCESS true, and a null reply or a false flag shows the
					// failure toast.
					final MyDialog dialog = new MyDialog(context);
					dialog.setMessage("确定删除这条动态吗？");
					dialog.show();
					dialog.setOnPositiveClick(new MyDialog.OnPositiveClick() {
						
						@Override
						public void onClick() {
							String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT
									+ "/" + GlobalVariable.COM
									+ "/servlet/AddNewStatus?ACTION=DELCOMMMENT&AID="
									+ fb.getAid() + "&CH="+GlobalVariable.PHONE_NUMBER;
							new MyNetProcess().setOnCompeleteListener(
									new MyNetProcess.OnCompeleteListener() {
										
										@Override
										public void onComplete(boolean isSuccess, Object object) {
											dialog.dismiss();
											if(object!=null){
												try {
													if(new JSONObject(object.toString()).optBoolean("SUCCESS")){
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
					dialog.setOnNativeClick(new MyDialog.OnNativeClick() {
						
						@Override
						public void onClick() {
							dialog.dismiss();
						}
					});
				}
			});
			// The head URL is built from the last path segment of the cached avatar path, with the
			// .jpg text removed; for ".../x.jpg" the name is "x". The default avatar is set before
			// the async load, so a recycled row does not show another user's head while loading.
			if (hashimg.get(fb.getPhone()) != null) {
				String imgPath = hashimg.get(fb.getPhone());
				String path = "";
				try {
					String[] ss = imgPath.split("/");
					String name = ss[ss.length - 1].replaceAll(".jpg", "");
					path = "http://" + GlobalVariable.IM_IP + "/"
							+ GlobalVariable.IMHELPER
							+ "/upload/headfile/" + name;
				} catch (Exception e) {
					e.printStackTrace();
				}
				holder.iv_head.setImageResource(R.drawable.default_avatar_01);
				mloader.loadImage(path, holder.iv_head);
			} else
				holder.iv_head.setImageResource(R.drawable.default_avatar_01);
			if(fb.isPraise()){
				holder.iv_praise.setImageResource(R.drawable.dianzan_icon_press);
			}else{
				holder.iv_praise.setImageResource(R.drawable.dianzan_icon);
			}
			holder.tv_content.setText(faceUtil.parseFace(fb.getContent()));
			final HolderView view1 = holder;
			// The row's praise icon is tagged with its post, so the praise callback can tell
			// whether this view still shows the same post after recycling.
			holder.iv_praise.setTag(fb);
			// Content is clamped to five lines on every bind. The check is posted to run after
			// layout, because the line count is known only then; the toggle appears only when
			// there are more than five lines.
			holder.tv_content.setMaxLines(5);
			holder.tv_open.setText("全文");
			holder.tv_content.post(new Runnable() {
				
				@Override
				public void run() {
					
					if(view1.tv_content.getLineCount()>5){
						view1.tv_open.setVisibility(View.VISIBLE);
					}else{
						view1.tv_open.setVisibility(View.GONE);
					}
				}
			});
			holder.tv_open.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The toggle switches between the five-line clamp and a limit of 10000 lines,
					// and uses its own label to know which state it is in.
					if(view1.tv_open.getText().equals("全文")){
						view1.tv_content.setMaxLines(10000);
						view1.tv_open.setText("收起");
					}else{
						view1.tv_content.setMaxLines(5);
						view1.tv_open.setText("全文");
					}
				}
			});
			holder.iv_praise.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A praise is sent only if the post is not praised yet. On a non-null success
					// reply the count is parsed and increased by one, so "4" becomes "5", and the
					// post is marked praised. A failed request only shows a toast, and repeat taps
					// only show the already-praised toast.
					if(!fb.isPraise()){
						String share_url = "http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+"/servlet/AddNewStatus?ACTION=SETCOMMMENT";
						Map<String,String> para = new HashMap<String, String>();
						para.put("JTBM", params.GetJTBM());
						para.put("JGBM", params.GetJGBM());
						para.put("JGMC", params.GetJGMC());
						para.put("JTMC", params.GetJTMC());
						para.put("QYMC", ""+qy);
						para.put("BMMC", ""+bmmc);
						para.put("PYQID", fb.getAid());
						para.put("FHID", "0");
						para.put("FHXM",  "");
						para.put("FHCH",  "");
						para.put("CH",params.GetPhoneNumber());
						para.put("XM", params.GetXM());
						para.put("CMT", "0");
						para.put("PRAISE", "1");
						para.put("CMTJSON","");
						
						new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
							
							@Override
							public void onComplete(boolean isSuccess, Object object) {
								if(isSuccess){
									if(object!=null){
										if(view1.iv_praise.getTag() == fb){
											view1.iv_praise.setImageResource(R.drawable.dianzan_icon_press);
											view1.tv_dianzan.setText(""+(Integer.parseInt(fb.getPraiseCount())+1));
										}
										fb.setPraiseCount(""+(Integer.parseInt(fb.getPraiseCount())+1));
										fb.setPraise(true);
										adapter.notifyDataSetChanged();
										Log.v("发表评论",object.toString());
									}else{
										Log.v("发表评论", "object is null");
									}
								}else{
									Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
								}
							}
						}).doPost(share_url, para, context);
					}else{
						Toast.makeText(context, "您已经赞过啦", Toast.LENGTH_SHORT).show();
					}
				}
			});
			// The raw time is set first, so it stays visible if StringUtil.dateTool throws on an
			// unexpected format.
			holder.tv_dianzan.setText(fb.getPraiseCount());
			holder.tv_time.setText(fb.getTime());
			try {
				holder.tv_time.setText(StringUtil.dateTool(fb.getTime()));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			holder.tv_bmmc.setText(hashbmmc.get(fb.getPhone()));
			if (fb.getImageCount().equals("0")) {
				holder.grid.setVisibility(View.GONE);
			} else {
				// Column count follows the image count: one image gives one column, two give two,
				// and three or more give three.
				if(fb.getPathlist().size()==1){
					holder.grid.setNumColumns(1);
				}else if(fb.getPathlist().size()==2){
					holder.grid.setNumColumns(2);
				}else if(fb.getPathlist().size()>2){
					holder.grid.setNumColumns(3);
				}
				holder.grid.setVisibility(View.VISIBLE);
				holder.grid.setAdapter(new MyGridAdapter(fb.getPathlist()));
				holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position_, long id) {
						Intent i = new Intent(context, ImageShow.class);
						i.putExtra("path", fb.getPathlist().get(position_));
						i.putExtra("paths", fb.getPathlist());
						startActivity(i);
					}
				});
			}
			

			return v;
		}

	}
	/**
	 * Caches a grid cell's image view in the cell's tag.
	 */
	class GridHolder{
		ImageView iv_img;
	}
	/**
	 * Holds the image URLs of one post; a new instance is made for each bind in MyAdapter.getView.
	 */
	private class MyGridAdapter extends BaseAdapter{
		ArrayList<String> list;
		public MyGridAdapter(ArrayList<String> mlist){
			list=mlist;
		}
		@Override
		public int getCount() {
			return list.size();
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
			View v = convertView;
			GridHolder holder;
			if(v==null){
				v =LayoutInflater.from(context).inflate(R.layout.friendcircle_grid_item, null);
				holder = new GridHolder();
				holder.iv_img = (ImageView) v.findViewById(R.id.iv_img);
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.iv_img.getLayoutParams();
				// Thumbnail size is chosen from the image count when a cell is inflated. For width
				// 1080 it is 540 for one image, 360 for two and 270 for three or more, always
				// square.
				if(getCount()==1){
					param.width = width/2;
					param.height = width/2;
				}else if(getCount()==2){
					param.width = width/3;
					param.height = width/3;
				}else if(getCount()>=3){
					param.width = width/4;
					param.height = width/4;
				}
				holder.iv_img.setLayoutParams(param);
				v.setTag(holder);
			}else{
				holder = (GridHolder) v.getTag();
			}
			mloader.loadImage(list.get(position),holder.iv_img );
			
			return v;
		}

	}
	/**
	 * Caches one row's child views in its tag, so recycled rows skip findViewById.
	 */
	private class HolderView {
		private TextView tv_name, tv_time, tv_content, tv_dianzan, tv_comment,
				tv_bmmc,tv_delete,tv_open;
		private ImageView iv_head,iv_praise;
		private GridViewWihtoutScroll grid;
	}
}
