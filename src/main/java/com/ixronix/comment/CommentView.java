/*
 * Builds a comment-and-praise panel for one notice and keeps it in sync with the server. The
 * constructor inflates the layout, and init() binds the views and wires listeners that share reply
 * state (isCMT, hfid, hfxm, hfch) and focus state. getComment() fetches all entries, parses them
 * with dataRespense, splits them into text comments and praise records, renders the first batch of
 * rows and refreshes the praise line via setPraise. The "more" label appends later batches, and
 * each row's listener turns the input box into a reply to that comment. The id and tzlx fields are
 * read whenever a request is built, so they must be set before any request is sent.
 */
package com.ixronix.comment;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.CommentData;
import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.NotificationInfo;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.MyNetProcess.OnCompeleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentView{
	TextView tv_more,tv_praise;
	ImageView iv_praise,iv_comment;
	LinearLayout container,ll;
	EditText et_comment;
	ListView list;
	Button send;
	BaseAdapter adapter;
	private ParamMng param;
	MyNetProcess mnp;
	NotificationInfo info;
	LayoutInflater mInflater;
	InputMethodManager mInput;
	String id;
	private String aid;
	String tzlx;
	private Context context;
	/**
	 * isCMT is sent as CMT: 0 for a top-level comment, 1 for a reply to another user's comment.
	 */
	int isCMT=0,index;
	/**
	 * Reply target (comment aid, name, phone number); "0" and empty strings mean no target.
	 */
	String hfid = "0",hfxm="",hfch="";
	/**
	 * isPraise blocks a second praise post; isFocus mirrors the input box focus and is only
	 * updated by its focus listener.
	 */
	boolean isPraise = false,isFocus =false;
	/**
	 * flag counts comment rows already added to container, which is also the mList index of the
	 * next row to render.
	 */
	int flag = 0,flag1=0;
	/**
	 * cList holds every parsed entry, mList the entries with non-empty text, and pList the praise
	 * entries.
	 */
	ArrayList<CommentData> mList = new ArrayList<CommentData>(),
							cList = new ArrayList<CommentData>(),
							pList = new ArrayList<CommentData>();
	private View v;

	/**
	 * The layout is inflated here, but no child views are looked up until init().
	 */
	public CommentView(Context context, String aid){
		this.context = context;
		this.aid = aid;
		this.param = new ParamMng(context);
		param.init();
		v = LayoutInflater.from(context).inflate(R.layout.comment_view, null);

	}
	
	/**
	 * Must run before getComment(), because that method's callback writes to container, tv_more
	 * and iv_praise, which are assigned here.
	 */
	public void init(){
		mInput = (InputMethodManager) this.context.getSystemService(this.context.INPUT_METHOD_SERVICE);
		iv_comment = (ImageView)v.findViewById(R.id.comment);
		et_comment = (EditText)v.findViewById(R.id.et_comment);
		list = (ListView)v.findViewById(R.id.comment_list);
		ll = (LinearLayout)v.findViewById(R.id.comment_input);
		send = (Button)v.findViewById(R.id.sendcomment);
		tv_praise= (TextView)v.findViewById(R.id.praise);
		iv_praise = (ImageView)v.findViewById(R.id.iv_greater);
		container = (LinearLayout)v.findViewById(R.id.comment_container);
		tv_more = (TextView)v.findViewById(R.id.more_comment);
		
		iv_praise.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Besides a successful post, getComment() also sets isPraise when the current
				// phone number appears among the praise entries, so the button then only shows a
				// toast.
				if(isPraise==false){
				String url = "http://"+ param.m_ip+ ":"+ param.m_port + "/" + GlobalVariable.COM +"/servlet/BaseQuestServ?ACTION=SET_CMT";
				Map<String,String> map = new HashMap<String,String>();
				map.put("JTBM", param.GetJTBM());
				map.put("TZID", id);
				// A praise record carries no text and no reply target: CMT 0, PRAISE 1 and an
				// empty CMTJSON.
				map.put("FHID", "0"+"");
				map.put("FHXM", ""+"");
				map.put("FHCH", ""+"");
				map.put("CH", param.GetPhoneNumber());
				map.put("XM", param.GetXM());
				map.put("CMT", "0" + "");
				map.put("PRAISE", "1" + "");
				map.put("TZLX", tzlx);
				map.put("CMTJSON", "");
				mnp = new MyNetProcess()
				.setOnCompeleteListener(new OnCompeleteListener() {
					
					@Override
					public void onComplete(boolean isSuccess, Object object) {
						if(isSuccess){
							if(object!=null){
								Log.v("发表评论", object.toString());
								isPraise = true;
								iv_praise.setImageResource(R.drawable.dianzan_press);
								// Reloads everything so the new praise shows up in the name line.
								getComment();
							}else{
								Log.v("发表评论", "object is null");
							}
						}else{
							Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
						}
						Log.v("发送评论信息", et_comment.getText().toString());
					}
				}).doPost(url, map, context);
				mnp=null;
				}else{
					Toast.makeText(context, "您已经赞过啦", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		iv_comment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The comment icon always switches the box back to a top-level comment.
				isCMT = 0;
				hfid = "0";
				hfxm = "";
				hfch = "";
				et_comment.setHint("发表评论");
				et_comment.requestFocus();
			}
		});
		
		et_comment.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking the box clears the reply target only while it is empty; a half-typed
				// reply keeps its target.
				if(et_comment.getText().toString().equals("")){
					isCMT = 0;
					hfid = "0";
					hfxm = "";
					hfch = "";
					et_comment.setHint("发表评论");
				}
			}
		});
		
		et_comment.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Every back-key ACTION_DOWN reaching this field is consumed, whether or not it
				// has focus; other back-key actions and all other keys return false.
				if (keyCode == event.KEYCODE_BACK){
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						
						if(isFocus){
							mInput.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
							et_comment.clearFocus();
							isCMT = 0;
							hfid = "0";
							hfxm = "";
							hfch = "";
							et_comment.setHint("发表评论");
						}
			        	return true;
			        }
		        }
				return false;
			}
		});
		
		et_comment.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			
				// Losing focus also erases the typed text, so any clearFocus() discards a draft
				// and its reply target.
				if(hasFocus){
					
					mInput.showSoftInput(et_comment, 0);
					isFocus = true;
				}else{
					isFocus = false;
					mInput.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
					et_comment.setText("");
					isCMT = 0;
					hfid = "0";
					hfxm = "";
					hfch = "";
					et_comment.setHint("发表评论");
				}
			}
		});

		tv_more.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				tv_more.setFocusable(true);
					// Continues from flag. The break fires after the row at flag 18, 27, …, so
					// each click adds up to 9 rows (e.g. flag 10 renders rows 10–18 and leaves
					// flag at 19).
					for(int j=flag;j<mList.size();j++){
						LinearLayout l = new LinearLayout(context);
						LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
						lp.setMargins(30, 0, 30, 0);
						l.setGravity(Gravity.CENTER_VERTICAL);
						l.setLayoutParams(lp);
						l.setOrientation(LinearLayout.VERTICAL);
						l.setBackgroundResource(R.color.grey_title_bg);
						TextView tv_name = new TextView(context);
						tv_name.setTextSize(16);
						tv_name.setTextColor(Color.rgb(0x33, 0x99, 0xff));
						if(mList.get(j).getCmt().equals("1")){
							tv_name.setText(mList.get(j).getXm()+"回复"+mList.get(j).getHfxm()+": ");
						}else{
							tv_name.setText(mList.get(j).getXm()+": ");
						}
						TextView tv_content= new TextView(context);
						tv_content.setTextColor(Color.BLACK);
						tv_content.setText(mList.get(j).getCmtjson());
						l.addView(tv_name);
						l.addView(tv_content);
						View view = new View(context);
						container.addView(l);
						// getChildAt(j) matches mList index j because getComment() empties
						// container, resets flag and rows are only ever appended in order.
						container.getChildAt(j).setOnClickListener(getListener(j));
						// Shown once the last comment in mList has been added.
						if(flag == mList.size()-1){
							tv_more.setText("没有更多评论了");
						}
							
						if(flag%9 ==0&&flag!=0){
							flag++;
							break;
						}
						flag++;
					}
			}
		});
		
		send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The reply state set by row clicks is sent here; an empty hfid/hfxm/hfch pair
				// means a top-level comment.
				String url = "http://"+ param.m_ip+ ":"+ param.m_port + "/" + GlobalVariable.COM +"/servlet/BaseQuestServ?ACTION=SET_CMT";
				Map<String,String> map = new HashMap<String,String>();
				map.put("JTBM", param.GetJTBM());
				map.put("TZID", id);
				map.put("FHID", hfid);
				map.put("FHXM", hfxm);
				map.put("FHCH", hfch);
				map.put("CH", param.GetPhoneNumber());
				map.put("XM", param.GetXM());
				map.put("CMT", isCMT + "");
				map.put("PRAISE", "0" + "");
				map.put("TZLX", tzlx);
				map.put("CMTJSON", et_comment.getText().toString());
				// Whitespace-only text is rejected; the map is built first but only posted when
				// the trimmed text is non-empty.
				if(!et_comment.getText().toString().trim().equals("")){
				mnp = new MyNetProcess()
				.setOnCompeleteListener(new OnCompeleteListener() {
					
					@Override
					public void onComplete(boolean isSuccess, Object object) {
						// Reloads even when the post fails.
						getComment();
						if(isSuccess){
							if(object!=null){
								Log.v("发表评论", object.toString());
							}
						}else{
							Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
						}
						Log.v("发送评论信息", et_comment.getText().toString());
						// clearFocus() fires the focus listener, which hides the keyboard and
						// resets the reply state before the text is cleared here.
						et_comment.clearFocus();
						et_comment.setText("");
						
					}
				}).doPost(url, map, context);
				mnp=null;
				}else{
					Toast.makeText(context, "评论信息不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	public ArrayList<CommentData>  getComment(){
		// Unlike SET_CMT, this URL is assembled from GlobalVariable rather than param, and JTBM is
		// sent both in the query and in the body.
		String url = "http://"+ GlobalVariable.IP + GlobalVariable.PORT + "/"+ GlobalVariable.COM +"/servlet/BaseQuestServ?ACTION=GET_CMT&JTBM="
				+ param.GetJTBM();
		Map<String,String> map = new HashMap<String,String>();
		map.put("JTBM", param.GetJTBM());
		map.put("TZID", id);
		System.out.println("通知id："+id);
		System.out.println(url);

		mnp = new MyNetProcess()
				.setOnCompeleteListener(new OnCompeleteListener() {

					@Override
					public void onComplete(boolean isSuccess,
							Object object) {
						if(isSuccess && object!=null){
							if(object!=null){
								Log.v("获取评论信息", object.toString());
							}
							
							
							// Every successful load rebuilds from scratch: lists emptied, rows
							// removed and flag reset to 0.
							cList.clear();
							mList.clear();
							pList.clear();
							container.removeAllViews();
							flag=0;
							cList = dataRespense(object.toString());
							for(int i=0;i<cList.size();i++){
								// Entries with empty text are kept out of mList; an entry with
								// text and praise "1" lands in both mList and pList.
								if(cList.get(i).getCmtjson().equals("")){
								}else{
									// Entries posted from the current phone number show the name
									// "我" (me), as does a reply aimed at that number.
									if(cList.get(i).getCh().equals(param.GetPhoneNumber())){
										cList.get(i).setXm("我");
										Log.v("myself", cList.get(i).getXm());
									}
									if(cList.get(i).getHfch().equals(param.GetPhoneNumber())){
										cList.get(i).setHfxm("我");
									}
									mList.add(cList.get(i));
										
									}
									// Praise entries feed setPraise(); one from this phone marks
									// the praise button pressed.
									if(!cList.get(i).getPraise().equals("1")){
										
									}else{
										if(cList.get(i).getCh().equals(param.GetPhoneNumber())){
											cList.get(i).setXm("我");
											Log.v("myself", cList.get(i).getXm());
										}
										pList.add(cList.get(i));
										if(cList.get(i).getCh().equals(param.GetPhoneNumber())){
											isPraise = true;
											iv_praise.setImageResource(R.drawable.dianzan_press);
										}
										Log.v("点赞", ""+i);
									}

								
								
							}
							
							// With no comments the "more" label shows a placeholder instead of a
							// prompt.
							if(mList.size()==0){
								tv_more.setText("还没有人发表评论");
							}
							
							// First batch starting at flag 0: the break fires after row 9, so up
							// to 10 rows appear and flag ends at 10.
							for(int j=flag;j<mList.size();j++){
								LinearLayout l = new LinearLayout(context);
								l.setOrientation(LinearLayout.VERTICAL);
								l.setBackgroundResource(R.color.grey_title_bg);
								LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
								lp.setMargins(30, 0, 30, 0);
								l.setLayoutParams(lp);
								TextView tv_name = new TextView(context);
								tv_name.setTextSize(16);
								tv_name.setTextColor(Color.rgb(0x00, 0x00, 0x00));
								if(mList.get(j).getCmt().equals("1")){
									tv_name.setText(mList.get(j).getXm()+"回复"+mList.get(j).getHfxm()+": ");
								}else{
									tv_name.setText(mList.get(j).getXm()+": ");
								}
								TextView tv_content= new TextView(context);
								tv_content.setTextColor(Color.rgb(0x92, 0x92, 0x92));
								tv_content.setText(mList.get(j).getCmtjson());
								
								l.addView(tv_name);
								l.addView(tv_content);
								container.addView(l);
								container.getChildAt(j).setOnClickListener(getListener(j));
								if(flag == mList.size()-1){
									tv_more.setText("没有更多评论了");
								}
									
								if(flag%9 ==0&&flag!=0){
									flag++;
									break;
								}
								flag++;
							}
							setPraise();
							Log.v("评论数量", ""+mList.size());
						}
					}
				}).doPost(url, map, context);
		
		// The result is delivered through mList, pList and the views, never through this return
		// value, which is always null.
		return null;

	}
	
	/**
	 * The row index is captured, so it must stay valid for mList until the next reload rebuilds
	 * the rows.
	 */
	public OnClickListener getListener(final int i){
		OnClickListener l = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// While the box has focus, a row click only dismisses the keyboard; otherwise
					// it opens the box as a reply.
					if(isFocus){
						et_comment.clearFocus();
						mInput.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);
					}else{
					Toast.makeText(context, mList.get(i).getCmtjson(), Toast.LENGTH_SHORT).show();
			        mInput.showSoftInput(et_comment, 0);
			        et_comment.requestFocus();
			        
					// Clicking your own comment starts a top-level comment; any other comment sets
					// that comment's aid, name and phone as the reply target.
					if(mList.get(i).getCh().equals(param.GetPhoneNumber())){
						isCMT = 0;
						hfid="0";
						hfxm="";
						hfch="";
						et_comment.setHint("发表评论:");
					}else{
						isCMT=1;
						hfid=mList.get(i).getAid();
						hfxm =mList.get(i).getXm();
						hfch=mList.get(i).getCh();
						et_comment.setHint("回复"+hfxm);
					}
					}
			}
		};
		return l;
	}
	
	/**
	 * 解析服务器返回的JSON字符串，然后装进CommentData对象中的方法
	 * @param str
	 * @return
	 */
	public  ArrayList<CommentData> dataRespense(String str) {
		// This local list shadows the field. It stays empty when SUCCESS is not "true"; on a
		// JSONException, entries parsed before the failure are still returned.
		ArrayList<CommentData> cList = new ArrayList<CommentData>();

			try {
				if (new JSONObject(str).optString("SUCCESS").equals("true")) {
					JSONArray jsonArray = (JSONArray) new JSONObject(str)
							.opt("MSG");
					for (int i = 0; i < jsonArray.length(); i++) {
						
						JSONObject json = (JSONObject) jsonArray.opt(i);
						CommentData cdata = new CommentData();
						// getString throws if a key is missing, which ends parsing at that entry.
						cdata.setAid(json.getString("aid"));
						cdata.setJtbm(json.getString("jtbm"));
						cdata.setTzid(json.getString("tzid"));
						cdata.setHfid(json.getString("fhid"));
						cdata.setHfch(json.getString("fhch") + "");
						cdata.setHfxm(json.getString("fhxm") + "");
						cdata.setCh(json.getString("ch"));
						cdata.setXm(json.getString("xm"));
						cdata.setCmt(json.getString("cmt"));
						cdata.setCmtjson(json.getString("cmtjson"));
						cdata.setCmtdate(json.getString("cmttime"));
						cdata.setPraise(json.getString("praise"));
						
						cList.add(cdata);
						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();

			}
		
		return cList;
	}
	
	public void setPraise(){
		// Names are joined with commas. At index 10 (the 11th name) the total is appended and the
		// loop stops, so 15 praises show 11 names followed by "等15人". With no praise the line is
		// blank.
		String s = "";
		if(pList.size()!=0){
			for(int i=0;i<pList.size();i++){
				if(i==0){
					s= pList.get(i).getXm();
				}else{
					s=s+","+pList.get(i).getXm();
				}
				if(i==10){
					s = s+"等"+pList.size()+"人";
					break;
				}
			}
			s=s+"觉得很赞";
		}

		tv_praise.setText(s);
	}
	
	/**
	 * Returns the root inflated in the constructor; its listeners are only active after init().
	 */
	public View getView(){
		
		return v;
	}
}
