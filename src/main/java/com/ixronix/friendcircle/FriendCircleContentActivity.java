/*
 * Shows one friend-circle post passed in through the launching intent, together with its comments
 * and praises, and lets the user praise it, comment on it or reply to a comment. onCreate reads
 * the user's company fields and the author's avatar path from the local database, then initView
 * binds the post and the listeners, and getComment fetches the comment list from the server. Each
 * fetch rebuilds the shared lists, the comment rows and the praise line. The reply target (isCMT,
 * hfid, hfxm, hfch) is shared by the send button and by several listeners that reset it. On back,
 * the activity returns the praise flag and the praise and comment counts as its result.
 */
package com.ixronix.friendcircle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.CommentData;
import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.NewMoCall;
import com.ixronix.ContactsPlus.NotificationInfo;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.Picture.ImageShow;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.adapter.ChatFaceGridAdapter;
import com.ixronix.myspark.util.FaceUtil;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.MyNetProcess.OnCompeleteListener;
import com.ixronix.newUI.StatisticsUtil;
import com.ixronix.slide.CircleImageView;
import com.ixronix.slide.GridViewWihtoutScroll;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendCircleContentActivity extends Activity{
	
	Context context;
	private ImageView iv_back,iv_head,iv_face;
	private TextView  tv_name,tv_time,tv_content,tv_comment,tv_dianzan,tv_bmmc;
	private GridViewWihtoutScroll grid;
	private GridView grid_face;
	private int width,height;
	
	LayoutInflater mInflater;
	MyDB dba;
	NotificationInfo info;
	String id;
	int index;
	String tzlx;
	ParamMng param;
	private ImageLoader mloader;
	ListView list;
	BaseAdapter adapter;
	WebView browser;

	ImageView iv_comment,iv_praise;
	LinearLayout ll;
	LinearLayout container;
	TextView tv_praise,tv_more;
	EditText et_comment;
	Button send;
	int isCMT=0;//0为最上面评论，1为评论的评论
	String hfid="0";//评论内容的id
	String hfxm="";//评论人的名字
	String hfch="";//评论人的电话
	InputMethodManager mInput;
	/**
	 * Set true after a successful praise post, or when a fetched praise entry carries the user's
	 * own phone. It blocks a second praise and is returned to the caller.
	 */
	boolean isPraise=false;
	/**
	 * Mirrors et_comment's focus. The back key and comment-row taps use it to decide whether a tap
	 * only dismisses the input.
	 */
	boolean isFocus=false;
	ChatFaceGridAdapter cFaceGridAdapter;
	/**
	 * Index of the next comment row to render into container. Each fetch resets it to 0, and the
	 * "more" handler advances it.
	 */
	int flag=0;
	int flag1=0;

	/**
	 * mList holds entries with non-empty comment text, pList holds praise entries, and cList holds
	 * every entry parsed from the last response. One entry can be in both mList and pList.
	 */
	ArrayList<CommentData> mList=new ArrayList<CommentData>();
	ArrayList<CommentData> cList=new ArrayList<CommentData>();
	ArrayList<CommentData> pList=new ArrayList<CommentData>();
	MyNetProcess mnp;
	private List<String> imgList = new ArrayList<String>();
	/**
	 * Praise count (dz) and comment count (pl) as strings, set by setPraise and getComment and
	 * sent back in the result intent. Both stay null until a fetch succeeds.
	 */
	private String dz;
	private String pl;
	/**
	 * Company and department of the local user, sent with every praise and comment request. They
	 * start as empty strings so the requests carry "" when the database has no value.
	 */
	private String qy="";
	private String bmmc="";
	private String imgPath="";
	private FaceUtil faceUtil;
	private FriendCircleBean fb;
	private boolean mPraise;
	private boolean isFace=false;
	private StatisticsUtil statistics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendcircle_content_activity);
		context=this;
		param = new ParamMng(context);// 读取参数设置
		param.init();
		param.refresh();
		faceUtil=new FaceUtil(context);
		// initView reads fb without a null check, so the launching intent must supply the "fb"
		// extra.
		id = getIntent().getStringExtra("aid");
		fb=(FriendCircleBean) getIntent().getSerializableExtra("fb");
		mloader = ImageLoader.getInstance(3,ImageLoader.Type.FIFO);
		
		dba=new MyDB(context);
		try {
			dba.open();
			// sqlEscapeString quotes the phone number, so it is compared as a SQL string literal.
			String selection = "CH = " + DatabaseUtils.sqlEscapeString(String.valueOf(GlobalVariable.PHONE_NUMBER));
			Cursor c = dba.getContacts(null, selection, null, null);
			// Only the first matching contact row is used. A null column is turned into "" so the
			// request parameters built from it stay empty.
			if (c.moveToFirst()) {
				qy = c.getString(c.getColumnIndex("QY"));
				bmmc = c.getString(c.getColumnIndex("BMMC"));
				if(qy==null){
					qy="";
				}
				if(bmmc==null){
					bmmc="";
				}
			}
			c.close();
			
			//获取头像的路径
			Cursor c_img = dba.queryConstantImage("userid = " + DatabaseUtils.sqlEscapeString(String.valueOf(fb.getPhone())));
			if (c_img.moveToFirst()) {
				imgPath = c_img.getString(c_img.getColumnIndex("userhead"));
			}
			c_img.close();
			
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// initView must run first, because the getComment callback writes into container, tv_more
		// and iv_praise, which initView binds.
		initView();
		getComment();
	}

	public void initView(){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
	    // The screen width sizes the image grid (four fifths of the width) and each thumbnail in
	    // MyGridAdapter.
	    width = wm.getDefaultDisplay().getWidth();  
	    height = wm.getDefaultDisplay().getHeight();  
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_bmmc = (TextView) findViewById(R.id.tv_bmmc);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_dianzan = (TextView) findViewById(R.id.tv_dianzan);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		grid = (GridViewWihtoutScroll) findViewById(R.id.grid);
		grid_face = (GridView)findViewById(R.id.grid_face);
		iv_face = (ImageView) findViewById(R.id.iv_face);
		
		String path="";
		try {
			// The avatar URL uses only the last path segment with ".jpg" removed; replaceAll takes
			// a regex, so the dot matches any character. For example "/x/head/u12.jpg" gives
			// "u12". An empty imgPath gives a URL ending in "headfile/".
			String[] ss=imgPath.split("/");
			String name=ss[ss.length-1].replaceAll(".jpg", "");
			path="http://"+GlobalVariable.IM_IP+"/"+GlobalVariable.IMHELPER+"/upload/headfile/"+name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The default avatar stays in place until the loader replaces it.
		iv_head.setImageResource(R.drawable.default_avatar_01);
		mloader.loadImage(path, iv_head);
		
		tv_name.setText(fb.getName());
		tv_comment.setText(fb.getCmtCount());
		tv_content.setText(faceUtil.parseFace(fb.getContent()));
		tv_dianzan.setText(fb.getPraiseCount());
		// The raw time is set first so it is still shown if dateTool throws.
		tv_time.setText(fb.getTime());
		try {
			tv_time.setText(StringUtil.dateTool(fb.getTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		tv_bmmc.setText(param.GetJTMC()+"("+param.GetJGMC()+")");
		
		// An image count of "0" hides the grid. Otherwise the column count follows the path count:
		// 1 gives 1 column, 2 gives 2, and 3 or more gives 3.
		if (fb.getImageCount().equals("0")) {
			grid.setVisibility(View.GONE);
		}else{
			if (fb.getPathlist().size()==1) {
				grid.setNumColumns(1);
			}else if (fb.getPathlist().size()==2) {
				grid.setNumColumns(2);
			}else if (fb.getPathlist().size()>2) {
				grid.setNumColumns(3);
			}
			grid.setVisibility(View.VISIBLE);
			grid.setAdapter(new MyGridAdapter(fb.getPathlist()));
			grid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent i = new Intent(context, ImageShow.class);
					i.putExtra("path", fb.getPathlist().get(position));
					i.putExtra("paths", fb.getPathlist());
					startActivity(i);
				}
			});
		}
		
		cFaceGridAdapter=new ChatFaceGridAdapter(context);
		
		
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the same result as onKeyDown; dz and pl are null if no fetch has
				// succeeded.
				Intent i=new Intent();
				i.putExtra("isPraise", isPraise);
				i.putExtra("praise",dz);
				i.putExtra("comment",pl);
				setResult(RESULT_OK, i);
				finish();
			}
		});
		
		iv_face.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The face picker toggles on each tap, and its adapter is set again every time it
				// opens.
				if (isFace) {
					grid_face.setVisibility(View.GONE);
					isFace=false;
				}else{
					grid_face.setVisibility(View.VISIBLE);
					grid_face.setAdapter(cFaceGridAdapter);
					isFace=true;
				}
			}
		});
		
		// 表情选择
		grid_face.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				// Inserts the chosen face name at the cursor. An empty box gets just the name;
				// otherwise the name is added in front, at the end, or split into the text at the
				// cursor.
				int start = et_comment.getSelectionStart();// 默认光标位置
				String retContent = et_comment.getText().toString();
				if (retContent.equals("")) {
					retContent = GlobalVariable.FACES_STATIC_NAME[position];
				} else if (start == 0) {
					retContent = GlobalVariable.FACES_STATIC_NAME[position]
							+ retContent;
				} else if (start == retContent.length()) {
					retContent = retContent
							+ GlobalVariable.FACES_STATIC_NAME[position];
				} else {
					retContent = retContent.substring(0, start)
							+ GlobalVariable.FACES_STATIC_NAME[position]
							+ retContent.substring(start, retContent.length());
				}
				et_comment.setText(retContent);
				// The cursor moves just past the first ']' at or after the old cursor position. If
				// no ']' is found, indexOf returns -1 and the cursor goes to 0.
				int index = retContent.indexOf("]", start) + 1;
				et_comment.setSelection(index);
			}
		});
		
		android.widget.LinearLayout.LayoutParams params=(android.widget.LinearLayout.LayoutParams) grid.getLayoutParams();
		// For example, a 1080-pixel-wide screen gives a grid 864 pixels wide (1080/5 = 216, times
		// 4).
		params.width=(width/5)*4;
		grid.setLayoutParams(params);

		


		mInput=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		iv_comment=(ImageView) findViewById(R.id.comment);
		et_comment=(EditText) findViewById(R.id.et_comment);
		list=(ListView) findViewById(R.id.comment_list);
		ll=(LinearLayout) findViewById(R.id.comment_input);
		send=(Button) findViewById(R.id.sendcomment);
		tv_praise=(TextView) findViewById(R.id.praise);
		iv_praise=(ImageView) findViewById(R.id.iv_greater);
		container=(LinearLayout) findViewById(R.id.comment_container);
		tv_more=(TextView) findViewById(R.id.more_comment);

		iv_praise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A praise uses the same SETCOMMMENT action as a comment, but with PRAISE=1,
				// CMT=0, empty comment text and no reply target.
				if (isPraise==false) {

					// 发布状态的参数
					final String url = "http://" + GlobalVariable.IP
							+ GlobalVariable.PORT + "/" + GlobalVariable.COM
							+ "/servlet/AddNewStatus?ACTION=SETCOMMMENT";
					Map<String, String> para = new HashMap<String, String>();
					para.put("JTBM", param.GetJTBM());
					para.put("JGBM", param.GetJGBM());
					para.put("JGMC", param.GetJGMC());
					para.put("JTMC", param.GetJTMC());
					para.put("QYMC", qy + "");
					para.put("BMMC", bmmc + "");
					para.put("PYQID", id);
					para.put("FHID", "0");
					para.put("FHXM", "");
					para.put("FHCH", "");
					para.put("CH", param.GetPhoneNumber());
					para.put("XM", param.GetXM());
					para.put("CMT", 0 + "");
					para.put("PRAISE", 1 + "");
					para.put("CMTJSON", "");

					mnp = new MyNetProcess()
							.setOnCompeleteListener(new OnCompeleteListener() {

								@Override
								public void onComplete(boolean isSuccess,
										Object object) {
									// Only a successful call with a non-null response marks the
									// post as praised, and it then refetches so the praise line
									// and the counts update.
									if (isSuccess) {
										if (object != null) {
											Log.v("发表评论", object.toString());	
											isPraise=true;
											iv_praise.setImageResource(R.drawable.dianzan_press);
											getComment();
										} else {
											Log.v("发表评论", "object is null");
										}
									} else {
										Toast.makeText(context, "失败",
												Toast.LENGTH_SHORT).show();
									}
									Log.v("发送评论信息",
											et_comment.getText().toString());
								}
							});
					mnp.doPost(url, para, context);
					mnp = null;
				} else {
					Toast.makeText(context, "您已经赞过啦", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		iv_comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The comment icon always resets to a top-level comment on the post.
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
				// Tapping the box clears the reply target only when it is empty, so a reply being
				// typed keeps its target.
				if (et_comment.getText().toString().equals("")) {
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
				// b becomes true for every back-key press, so the event is consumed here even when
				// the box is unfocused.
				boolean b=false;
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (isFocus) {
						mInput.hideSoftInputFromWindow(et_comment.getWindowToken(),0);
						et_comment.clearFocus();
						isCMT = 0;
						hfid = "0";
						hfxm = "";
						hfch = "";
						et_comment.setHint("发表评论");
					}
					b=true;
				}
				return b;
			}
		});

		et_comment.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mInput.showSoftInput(et_comment, 0);
					isFocus=true;
				} else {

					// Losing focus also throws away any typed text and the reply target, including
					// the clearFocus call made after a send.
					isFocus=false;
					mInput.hideSoftInputFromWindow(
							et_comment.getWindowToken(), 0);
					et_comment.setText("");
					isCMT = 0;
					hfid = "0";
					hfxm = "";
					hfch = "";
					et_comment.setHint("发表评论");
				}
			}
		});

		et_comment.addTextChangedListener(mTextWatcher);

		// 查看更多评论点击事件
		tv_more.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_more.setFocusable(true);
				// Appends plain text rows starting at flag. A batch stops after rendering a row
				// taken when flag is a nonzero multiple of 9. Starting from 0, a click renders
				// indices 0 to 9 and leaves flag at 10; the next click renders 10 to 18.
				for (int j = flag; j < mList.size(); j++) {
					// 创建一个线性布局管理器来放评论的内容
					LinearLayout l = new LinearLayout(context);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							-1, -1);
					lp.setMargins(30, 0, 30, 0);
					l.setGravity(Gravity.CENTER_VERTICAL);
					l.setLayoutParams(lp);
					l.setOrientation(LinearLayout.VERTICAL);
					l.setBackgroundResource(R.color.grey_title_bg);
					// 评论人姓名
					TextView tv_name = new TextView(context);
					tv_name.setTextSize(16);
					tv_name.setTextColor(Color.rgb(51, 153, 255));// 设置字体为蓝色
					if (mList.get(j).getCmt().equals("1")) {// 如果是对评论的评论就在开头加上回复
						tv_name.setText(mList.get(j).getXm() + "回复"
								+ mList.get(j).getHfxm() + ": ");
					} else {// 否则就只显示姓名
						tv_name.setText(mList.get(j).getXm() + ": ");
					}
					// 评论内容
					TextView tv_content = new TextView(context);
					tv_content.setTextColor(Color.BLACK);
					tv_content.setText(mList.get(j).getCmtjson());

					l.addView(tv_name);// 先添加评论人姓名
					l.addView(tv_content);// 然后评论内容
					
					new View(context);
				    
					container.addView(l);// 把这个评论内容添加到容器里面去
					// getChildAt(j) assumes the container child index equals the mList index,
					// which holds only while rows are added in order from an emptied container.
					container.getChildAt(j).setOnClickListener(getListener(j));
					// The label changes once the last comment in mList has been rendered.
					if (flag==mList.size()-1) {
						tv_more.setText("没有更多评论了");
					}
					if (flag % 9 == 0 && flag != 0) {
						flag++;
						break;
					} else {
						flag++;
					}

				}
			}
		});

	// 发表评论点击事件
		send.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
					// 发布状态的参数
						final String url = "http://" + GlobalVariable.IP
								+ GlobalVariable.PORT + "/" + GlobalVariable.COM
								+ "/servlet/AddNewStatus?ACTION=SETCOMMMENT";
						Map<String, String> para = new HashMap<String, String>();
						para.put("JTBM", param.GetJTBM());
						para.put("JGBM", param.GetJGBM());
						para.put("JGMC", param.GetJGMC());
						para.put("JTMC", param.GetJTMC());
						para.put("QYMC", qy + "");
						para.put("BMMC", bmmc + "");
						para.put("PYQID", id);
						// The reply fields come from getListener when the user tapped someone
						// else's comment, and from the resets otherwise (FHID "0", CMT 0).
						para.put("FHID", hfid);
						para.put("FHXM", hfxm);
						para.put("FHCH", hfch);
						para.put("CH", param.GetPhoneNumber());
						para.put("XM", param.GetXM());
						para.put("CMT", isCMT + "");
						para.put("PRAISE", 0 + "");
						para.put("CMTJSON", et_comment.getText()
								.toString());

						// Blank or whitespace-only text is rejected before any request is sent.
						if (!(et_comment.getText().toString().trim()
								.equals(""))) {
							mnp = new MyNetProcess()
									.setOnCompeleteListener(new OnCompeleteListener() {

										@Override
										public void onComplete(boolean isSuccess,
												Object object) {
											// The list is refetched whether the post succeeded or
											// failed. Clearing focus afterwards also resets the
											// reply target through the focus listener.
											getComment();
											if (isSuccess) {
												if (object != null) {
													Log.v("发表评论", object.toString());
												}
											} else {
												Toast.makeText(context, "失败",
														Toast.LENGTH_SHORT).show();
											}
											Log.v("发送评论信息",
													et_comment.getText().toString());
											et_comment.clearFocus();
											et_comment.setText("");
										}
									});
							mnp.doPost(url, para, context);
							mnp = null;
						} else {
							Toast.makeText(context, "评论信息不能为空", Toast.LENGTH_SHORT)
									.show();
						}
				}
			});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back-key press reaching the activity finishes it with the result. The method
		// returns false for all keys.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			Intent i=new Intent();
			i.putExtra("isPraise", isPraise);
			i.putExtra("praise",dz);
			i.putExtra("comment",pl);
			setResult(RESULT_OK, i);
			finish();
		}
		return false;
	}
	
	TextWatcher mTextWatcher = new TextWatcher() {
		int l=0;
		private CharSequence temp;
		private int editStart;
		private int editEnd;
		int location=0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Records the text length and cursor position before the edit, so afterTextChanged can
			// tell whether the text grew and where to put the cursor back.
			temp = s;
			l=s.length();
			location=et_comment.getSelectionStart();
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = et_comment.getSelectionStart();
			editEnd = et_comment.getSelectionEnd();
			// Over 500 characters, the range from one before the cursor to the selection end is
			// deleted, the text is set again, and the cursor is restored to where the edit left
			// it.
			if (temp.length() > 500) {
				  //超过了字数限制，删掉刚输入的字
                Toast.makeText(context, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();          
                s.delete(editStart-1, editEnd);
                int journal = editStart;              
                et_comment.setText(s);
                et_comment.setSelection(journal);
		     }
			System.out.println(s.toString());
			// Only a grown text is re-parsed for faces. setText runs this watcher again, and that
			// nested pass parses again only if the text grew once more. The cursor goes back to
			// the position recorded before the edit.
			if(l<s.toString().length()){
				et_comment.setText(faceUtil.parseFace(s.toString()));
				et_comment.setSelection(location);//让光标保持和原来一样，不然会移到表情的最后面
			}
		}
	};
	
	//获取头像图片
	private void getImg(String ch){
		// Caches avatar paths in the static map shared with FriendCircleListActivity, keyed by
		// phone. A phone with no database row stays uncached and is queried again each time. dba
		// must be open; dataRespense opens it around these calls.
		if(!FriendCircleListActivity.hashimg.containsKey(ch)){
			Cursor c_img = dba.queryConstantImage("userid = " + DatabaseUtils.sqlEscapeString(String.valueOf(ch)));
			if (c_img.moveToFirst()) {
				String imgPath = c_img.getString(c_img
						.getColumnIndex("userhead"));
				FriendCircleListActivity.hashimg.put(ch, imgPath);
			}
			c_img.close();
		}
	}

	class HolderView {
		TextView name;
		TextView content;
	}

	public void setPraise() {

		String str = null;
		// Names are joined with commas. At index 100 the total-count suffix is added and the loop
		// stops, so at most 101 names are listed. Two praisers A and B give "A,B" followed by the
		// trailing phrase. An empty list clears the line.
		if (pList.size() != 0) {
			for (int i = 0; i < pList.size(); i++) {
				if (i == 0) {
					str = pList.get(i).getXm();
				} else {
					str = str + "," + pList.get(i).getXm();
				}
				if (i == 100) {
					str = str + "等" + pList.size() + "人";
					break;
				}
			}
			str = str + "觉得很赞";
		} else {
			str = "";
		}
		tv_praise.setText(str);
		// The praise count returned to the caller is the size of pList, not the number of names
		// shown.
		dz = pList.size() + "";
	}

	public ArrayList<CommentData> dataRespense(String str) {
		// This local list shadows the cList field; the caller assigns the result to the field.
		ArrayList<CommentData> cList = new ArrayList<CommentData>();
		try {
			dba.open();
			JSONObject json = new JSONObject(str);
			// Only a SUCCESS value of "true" is parsed; any other response yields an empty list.
			// optString returns "" for missing keys, so the getters used later with equals never
			// return null from here.
			String success = json.optString("SUCCESS");
			// 只有成功才解析JSON
			if (success.equals("true")) {
				JSONArray jsonArray = (JSONArray) new JSONObject(str)
						.opt("MSG");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json1 = (JSONObject) jsonArray.opt(i);
					CommentData cdata = new CommentData();
					cdata.setAid(json1.optString("aid"));
					cdata.setJtbm(json1.optString("jtbm"));
					cdata.setTzid(json1.optString("pyqid"));
					cdata.setHfid(json1.optString("fhid"));
					cdata.setHfch("" + json1.optString("fhch"));
					cdata.setHfxm("" + json1.optString("fhxm"));
					cdata.setCh(json1.optString("ch"));
					getImg(json1.optString("ch"));
					cdata.setXm(json1.optString("xm"));
					cdata.setCmt(json1.optString("cmt"));
					cdata.setCmtjson(json1.optString("cmtjson"));
					cdata.setCmtdate(json1.optString("cmttime"));
					cdata.setPraise(json1.optString("praise"));
					cList.add(cdata);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}  finally {
			// The database is closed even after a JSON error. In that case the entries parsed
			// before the error are still returned.
			dba.close();
		}
		return cList;
	}

	// 获取评论信息
	public ArrayList<CommentData> getComment() {

		// The URL asks for entries from index 0 with a count of 100, and the same post id is also
		// sent as TZID in the POST body.
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
				+ GlobalVariable.COM + "/servlet/AddNewStatus?ACTION=GETCMTINFO"
				+ "&ID=" + id + "&INDEX=0" + "&COUNT=100";
		Map<String, String> map = new HashMap<String, String>();
		map.put("JTBM", param.GetJTBM());
		map.put("TZID", id);

		System.out.println("通知id：" + id);

		System.out.println(url);
		new ProgressDialog(context);
		// The dialog is cancelable and is dismissed in the callback whatever the outcome.
		final ProgressDialog dialog = ProgressDialog.show(context, "提示", "正在加载，请稍等...");
		dialog.setCancelable(true);
		mnp = new MyNetProcess()
				.setOnCompeleteListener(new OnCompeleteListener() {

					@Override
					public void onComplete(boolean isSuccess, Object object) {
						dialog.dismiss();
						if (isSuccess && object != null) {
							if (object != null) {
								Log.v("获取评论信息", object.toString());
							}
							// 先把所有list清空
							cList.clear();
							mList.clear();
							pList.clear();
							container.removeAllViews();
							flag = 0;
							cList = dataRespense(object.toString());

							// Each entry is checked twice: non-empty text makes it a comment, and
							// praise "1" makes it a praise. The user's own phone replaces the name
							// with "我" (me) for display.
							for (int i = 0; i < cList.size(); i++) {
								if (cList.get(i).getCmtjson().equals(""))
									;
								else {
									if (cList.get(i).getCh()
											.equals(param.GetPhoneNumber())) {
										cList.get(i).setXm("我");
										Log.v("myself", cList.get(i).getXm());
									}
									if (cList.get(i).getHfch()
											.equals(param.GetPhoneNumber())) {
										cList.get(i).setHfxm("我");
									}
									mList.add(cList.get(i));
								}
								if (cList.get(i).getPraise().equals("1")) {
									if (cList.get(i).getCh()
											.equals(param.GetPhoneNumber())) {
										cList.get(i).setXm("我");
										Log.v("myself", cList.get(i).getXm());
									}
									pList.add(cList.get(i));
									if (cList.get(i).getCh()
											.equals(param.GetPhoneNumber())) {
										// Finding the user's own praise here restores the praised
										// state and icon.
										isPraise = true;
										iv_praise
												.setImageResource(R.drawable.dianzan_press);
									}
									Log.v("点赞", i + "");
								}
							}

							// tv_more shows a notice only when there are no comments and is hidden
							// otherwise, because this loop renders every comment at once.
							if (mList.size() == 0) {
								tv_more.setText("还没有人发表评论");
							}else{
								tv_more.setVisibility(View.GONE);
							}
							pl = mList.size() + "";
							for (int j = flag; j < mList.size(); j++) {
								View v1 = LayoutInflater.from(context).inflate(
										R.layout.friend_circle_content_item, null);
								CircleImageView iv_head=(CircleImageView) v1.findViewById(R.id.iv_head);
								TextView tv_name=(TextView) v1.findViewById(R.id.tv_name);
								TextView tv_time=(TextView) v1
								.findViewById(R.id.tv_time);
								TextView tv_content=(TextView) v1.findViewById(R.id.tv_content);
								
								//评论人
								CommentData cd=mList.get(j);
								
								String path="";
								// A cached avatar path is turned into a URL the same way as the
								// post author's avatar. Commenters with no cached path get a
								// different default avatar.
								if (FriendCircleListActivity.hashimg.get(mList.get(j).getCh())!=null) {
									String img=FriendCircleListActivity.hashimg.get(mList.get(j).getCh());
									try {
										String[] ss=img.split("/");
										String name=ss[ss.length-1].replaceAll(".jpg", "");;
										path="http://"+GlobalVariable.IM_IP+"/"+GlobalVariable.IMHELPER+"/upload/headfile/"+name;
									} catch (Exception e) {
										e.printStackTrace();
									}
									iv_head.setImageResource(R.drawable.default_avatar_01);
									mloader.loadImage(path, iv_head);
								}else{
									iv_head.setImageResource(R.drawable.default_avatar_02);
								}
								
								if (mList.get(j).getCmt().equals("1")) {
									// HTML font tags colour the names blue and the reply word
									// black.
									tv_name.setText(Html.fromHtml("<font  color=#0085d0>" + mList.get(j).getXm()
											+ "</font><font  color=#000000>回复</font><font  color=#0085d0>"+ mList.get(j).getHfxm()
											+ "</font><font  color=#000000>"));
								} else {
									tv_name.setText(Html.fromHtml("<font  color=#0085d0>" + mList.get(j).getXm()
											+ "</font><font  color=#000000>"));
								}
								
								tv_time.setText(mList.get(j).getCmtdate());
								tv_content.setText(faceUtil.parseFace(mList.get(j).getCmtjson()));
								
								iv_head.setOnClickListener(new OnClickListener() {
									
									@Override
									public void onClick(View v) {
										Intent intent=new Intent(context,NewMoCall.class);
										// The "我" display name is mapped back to the user's own
										// name from the settings before opening NewMoCall.
										if(cd.getXm().equals("我")){
											intent.putExtra("name", param.GetXM());
										}else{
											intent.putExtra("name", cd.getXm());
										}
										intent.putExtra("number", cd.getCh());
										startActivity(intent);
									}
								});
								container.addView(v1);
								// Because the container was emptied just before this loop, child j
								// is the row for mList index j.
								container.getChildAt(j).setOnClickListener(
										getListener(j));
							}
							setPraise();
							Log.v("评论数量", mList.size() + "");
						}
					}
				});
		mnp.doPost(url, map, context);
		// Always returns null; the comments are delivered through the callback.
		return null;
	}

	public OnClickListener getListener(final int i) {
		OnClickListener l = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When the input is focused, a tap on a row only dismisses it. Otherwise the tap
				// opens the input and sets the reply target.
				if (isFocus) {
					et_comment.clearFocus();
					mInput.hideSoftInputFromWindow(et_comment.getWindowToken(),
							0);
				} else {
					Toast.makeText(context, mList.get(i).getCmtjson(),
							Toast.LENGTH_SHORT).show();
					mInput.showSoftInput(et_comment, 0);
					et_comment.requestFocus();
					// Tapping your own comment starts a top-level comment. Tapping someone else's
					// sets a reply to that comment's aid, name and phone. Gaining focus does not
					// reset these fields, so the target survives the requestFocus call above.
					if (mList.get(i).getCh().equals(param.GetPhoneNumber())) {
						isCMT = 0;
						hfid = "0";
						hfxm = "";
						hfch = "";
						et_comment.setHint("发表评论:");
					} else {
						isCMT = 1;
						hfid = mList.get(i).getAid();
						hfxm = mList.get(i).getXm();
						hfch = mList.get(i).getCh();
						et_comment.setHint("回复" + hfxm);
					}
				}

			}
		};
		return l;
	}
	
	// 图片网格适配器
		private class MyGridAdapter extends BaseAdapter {

			ArrayList<String> list;

			public MyGridAdapter(ArrayList<String> mlist) {
				list = mlist;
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
				GridHolder holder;
				View v = convertView;
				if (v == null) {
					v = LayoutInflater.from(context).inflate(
							R.layout.friendcircle_grid_item, null);
					holder = new GridHolder();
					holder.iv_img = (ImageView) v.findViewById(R.id.iv_img);
					
					LinearLayout.LayoutParams param=(LinearLayout.LayoutParams) holder.iv_img.getLayoutParams();
					
					
					// Thumbnails are square and sized by the image count. For example, on a screen
					// 1080 pixels wide, 1 image is 540 pixels, 2 images are 360 each, and 3 or
					// more are 270 each. Sizes are set only when a view is inflated; this is
					// enough because the count never changes for one adapter.
					if (getCount()==1) {
						param.width=width/2;
						param.height=width/2;
					}else if (getCount()==2) {
						param.width=width/3;
						param.height=width/3;
					}else if (getCount()>=3) {
						param.width=width/4;
						param.height=width/4;
					}
					holder.iv_img.setLayoutParams(param);
					
					v.setTag(holder);
				} else {
					holder = (GridHolder) v.getTag();
				}

				mloader.loadImage(list.get(position), holder.iv_img);

				return v;
			}

		}
	

	/**
	 * Stored as the grid item's tag so a recycled view reuses its ImageView without another
	 * lookup.
	 */
	class GridHolder {
		ImageView iv_img;
	}
}
