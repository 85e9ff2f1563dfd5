/*
 * Shows one friend-circle post with its comments and likes, and lets the user like the post,
 * comment on it, or reply to someone else's comment. onCreate reads the post id and calls getData,
 * which fetches the post with a GET request and parses it in jsonParse. It then reads the user's
 * region, department and the poster's head image from the local database, and calls initView and
 * then getComment. getComment posts a request, parses the reply in dataRespense, splits the
 * entries into comments (mList) and likes (pList), rebuilds the comment rows and refreshes the
 * liker line with setPraise. The reply target fields isCMT, hfid, hfxm and hfch are shared:
 * getListener sets them, the send button reads them, and several click, key and focus handlers
 * reset them to a plain comment.
 */
package com.ixronix.friendcircle;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.CommentData;
import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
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

/**
 * Fields are declared at both ends of the class, and most views stay null until initView runs
 * inside the post-loading callback.
 */
public class FriendCircleContentReplyActivity extends Activity {
	ParamMng param;
	/**
	 * Holds the post built by jsonParse; it is null until that succeeds, and initView dereferences
	 * it without checking.
	 */
	private FriendCircleBean fb;
	private TextView tv_name, tv_time, tv_comment, tv_dianzan, tv_content,tv_bmmc;
	private ImageView iv_head;
	private GridViewWihtoutScroll grid;
	private ImageView iv_back;
	private int width, height;
	String id, tzlx;
	NotificationInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendcircle_content_activity);

		context = this;
		param = new ParamMng(context);
		param.init();
		param.refresh();
		faceUtil = new FaceUtil(context);
		// The post id from the "aid" extra; it is sent in every request, as ID, PYQID or TZID.
		id = getIntent().getStringExtra("aid");
		dba = new MyDB(context);
		// One loader instance serves the header avatar, the image grid and every comment row
		// avatar.
		mloader = ImageLoader.getInstance(3, ImageLoader.Type.FIFO);
		// getData returns at once; the layout stays empty until the network callback fills it.
		getData();
	}

	private void getData() {
		
		// index is not assigned anywhere in this class, so INDEX is always 0, and COUNT=1 asks for
		// a single post.
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.COM
                + "/servlet/AddNewStatus?ACTION=GETINFO&JTBM=" + GlobalVariable.JTBM + "&ID=" + id + "&INDEX=" + index
                + "&COUNT=1"  +"&MATH==&SJHM="+GlobalVariable.PHONE_NUMBER
                ;		
		new MyNetProcess().setOnCompeleteListener(new OnCompeleteListener() {

			@Override
			public void onComplete(boolean isSuccess, Object object) {
				// Only a non-null object is handled, and isSuccess is not checked; a null result
				// shows the "network is poor" toast.
				if (object != null) {
					Log.v("Friend object-->", object.toString());
					// A false result (bad JSON, SUCCESS not true, or no post built) leaves the
					// screen empty and loads no comments.
					if (jsonParse(object.toString())) {
						try {							
							dba.open();
							// QY and BMMC are sent later with likes and comments; they are forced
							// to "" because "" + null would send the text "null".
							String selection = "CH = '" + GlobalVariable.PHONE_NUMBER + "'";

							Cursor c = dba.getContacts(null, selection, null, null);
							if (c.moveToFirst()) {
								qy = c.getString(c.getColumnIndex("QY"));
								bmmc = c.getString(c.getColumnIndex("BMMC"));
								if (qy == null) {
									qy = "";
								}
								if (bmmc == null) {
									bmmc = "";
								}

							}
							c.close();
							// 转义单引号，防止服务器数据破坏查询语句
							Cursor c_img = dba.queryConstantImage("userid = '" + fb.getPhone().replace("'", "''") + "'");
							if (c_img.moveToFirst()) {
								imgPath = c_img.getString(c_img.getColumnIndex("userhead"));
							}
							c_img.close();
							dba.close();

						} catch (Exception e) {
							e.printStackTrace();
						}
						
						initView();
						getComment();
					}
				} else {
					Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
				}
			}

		}).doGet(url, context);
	}

	/**
	 * flag is the SUCCESS value, and each element of MSG overwrites fb, so the last element wins.
	 * If MSG is missing, the null array throws, the error is caught, and fb stays null, so the
	 * method returns false even though flag is true.
	 */
	private boolean jsonParse(String str) {
		boolean flag = false;
		try {
			JSONObject json = new JSONObject(str);
			flag = json.optBoolean("SUCCESS");
			if (flag) {
				JSONArray jarray = json.optJSONArray("MSG");
				for (int i = 0; i < jarray.length(); i++) {
					fb = new FriendCircleBean();
					JSONObject j = (JSONObject) jarray.opt(i);
					fb.setAid(j.optString("aid"));
					fb.setJgbm(j.optString("jgbm"));
					fb.setJtbm(j.optString("jtbm"));
					fb.setName(j.optString("xm"));
					fb.setContent(j.optString("nr"));
					fb.setImageCount(j.optString("tpsl"));
					fb.setPhone(j.optString("ch"));
					// Paths are read only when tpsl isn't "0"; initView uses the same test to
					// decide whether the grid is shown, so the two checks must agree.
					if (!fb.getImageCount().equals("0"))
						fb.setPathlist(getList(j.optJSONArray("tp")));
					fb.setTime(j.optString("sj"));
					fb.setPraiseCount(j.optString("dz"));
					fb.setCmtCount(j.optString("pl"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag && fb != null;
	}

	private ArrayList<String> getList(JSONArray jarray) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < jarray.length(); i++) {
			list.add("http://" + GlobalVariable.IP + GlobalVariable.PORT + jarray.optString(i));
		}
		return list;
	}

	int index;

	/**
	 * Called once, from the getData callback. It binds the header, image grid, face picker,
	 * comment input, like button, "more" link and send button.
	 */
	public void initView() {

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// width sizes the image grid here and each grid cell in MyGridAdapter; height is read but
		// not used.
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_bmmc=(TextView) findViewById(R.id.tv_bmmc);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_dianzan = (TextView) findViewById(R.id.tv_dianzan);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		grid = (GridViewWihtoutScroll) findViewById(R.id.grid);
		grid_face=(GridView) findViewById(R.id.grid_face);
		iv_face=(ImageView) findViewById(R.id.iv_face);
		String path = "";
		try {
			// replaceAll treats ".jpg" as a regular expression, so the dot matches any character;
			// for example "a/b/u12.jpg" gives the name "u12".
			String[] ss = imgPath.split("/");
			String name = ss[ss.length - 1].replaceAll(".jpg", "");
			path = "http://" + GlobalVariable.IM_IP + "/" + GlobalVariable.IMHELPER + "/upload/headfile/" + name;	
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The default avatar is set first so it shows while loading, or when the path is empty.
		iv_head.setImageResource(R.drawable.default_avatar_01);
		mloader.loadImage(path, iv_head);
		tv_name.setText(fb.getName());
		tv_comment.setText(fb.getCmtCount());
		tv_content.setText(faceUtil.parseFace(fb.getContent()));
		tv_dianzan.setText(fb.getPraiseCount());
		// The raw time stays on screen if dateTool throws.
		tv_time.setText(fb.getTime());
		try {
			tv_time.setText(StringUtil.dateTool(fb.getTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The department label comes from ParamMng, which holds the current user's names, not from
		// the post.
		tv_bmmc.setText(param.GetJTMC()+"("+param.GetJGMC()+")");
		// One image gives one column, two give two, and three or more give three; a "0" count
		// hides the grid.
		if (fb.getImageCount().equals("0")) {
			grid.setVisibility(View.GONE);
		} else {
			if (fb.getPathlist().size() == 1) {
				grid.setNumColumns(1);
			} else if (fb.getPathlist().size() == 2) {
				grid.setNumColumns(2);
			} else if (fb.getPathlist().size() > 2) {
				grid.setNumColumns(3);
			}
			grid.setVisibility(View.VISIBLE);
			grid.setAdapter(new MyGridAdapter(fb.getPathlist()));

			grid.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position_, long id) {
					// ImageShow receives both the tapped path and the whole list so it can page
					// through the images.
					Intent i = new Intent(context, ImageShow.class);
					i.putExtra("path", (String) fb.getPathlist().get(position_));
					i.putExtra("paths",fb.getPathlist());
					startActivity(i);
				}
			});
		}

		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The face adapter is created once and attached each time the picker is shown.
		cFaceGridAdapter=new ChatFaceGridAdapter(context);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// isFace tracks whether the face grid is visible, so each tap toggles it.
		iv_face.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (isFace) {
					grid_face.setVisibility(View.GONE);
					isFace = false;
				} else {
					grid_face.setVisibility(View.VISIBLE);
					grid_face.setAdapter(cFaceGridAdapter);
					isFace = true;
				}
			}
			
		});
		grid_face.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Inserts the tapped face name at the cursor; for example, with text "ab" and the
				// cursor at 1, the name goes between "a" and "b". The cursor then moves past the
				// first "]" at or after start; if there is none, indexOf gives -1 and the cursor
				// goes to 0.
				int start = et_comment.getSelectionStart();
				String str = et_comment.getText().toString();
				if (str.equals("")) {
				    str = GlobalVariable.FACES_STATIC_NAME[arg2];
				} else {
					if (start == 0) {
						str = GlobalVariable.FACES_STATIC_NAME[arg2] + str;
					} else if (start == str.length()) {
						str = str + GlobalVariable.FACES_STATIC_NAME[arg2];
					} else {
						str = str.substring(0, start) + GlobalVariable.FACES_STATIC_NAME[arg2] + str.substring(start, str.length());
					}
				}
				et_comment.setText(str);;
				et_comment.setSelection(str.indexOf("]", start) + 1);
			}

		});

		// Integer division happens first, so a width of 1080 gives 1080/5*4 = 864.
		LayoutParams params = (LayoutParams) grid.getLayoutParams();
		params.width = width / 5 * 4;
		grid.setLayoutParams(params);
		mInput = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		iv_comment = (ImageView) findViewById(R.id.comment);
		et_comment = (EditText) findViewById(R.id.et_comment);
		list = (ListView) findViewById(R.id.comment_list);
		ll = (LinearLayout) findViewById(R.id.comment_input);
		send = (Button) findViewById(R.id.sendcomment);
		tv_praise = (TextView) findViewById(R.id.praise);
		iv_praise = (ImageView) findViewById(R.id.iv_greater);
		container = (LinearLayout) findViewById(R.id.comment_container);
		tv_more = (TextView) findViewById(R.id.more_comment);
		// A like is sent as a comment record with PRAISE "1", CMT "0", empty CMTJSON and FHID "0".
		// isPraise blocks repeat taps on this screen. It becomes true only after a successful
		// reply with a body, or when getComment finds the user's phone number among the likers.
		iv_praise.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!isPraise) {
					// 提交点赞
					String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.COM + "/servlet/AddNewStatus?ACTION=SETCOMMMENT";

					Map<String, String> para = new HashMap<String, String>();
					para.put("JTBM", param.GetJTBM());
					para.put("JGBM", param.GetJGBM());
					para.put("JGMC", param.GetJGMC());
					para.put("JTMC", param.GetJTMC());
					para.put("QYMC", "" + qy);
					para.put("BMMC", "" + bmmc);
					para.put("PYQID", id);
					para.put("FHID", "0");
					para.put("FHXM", "");
					para.put("FHCH", "");
					para.put("CH", param.GetPhoneNumber());
					para.put("XM", param.GetXM());
					para.put("CMT", "0");
					para.put("PRAISE", "1");
					para.put("CMTJSON", "");
					mnp = new MyNetProcess().setOnCompeleteListener(new OnCompeleteListener() {

						public void onComplete(boolean isSuccess, Object object) {
							if (isSuccess) {
								if (object != null) {
									Log.v("发表评论", object.toString());
									isPraise = true;
									iv_praise.setImageResource(R.drawable.dianzan_press);
									getComment();
								} else
									Log.v("发表评论", "object is null");
							} else
								Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
							Log.v("发送评论信息", et_comment.getText().toString());
						}

					}).doPost(url, para, context);
					mnp = null;
				} else
					Toast.makeText(context, "您已经赞过啦", Toast.LENGTH_SHORT).show();
			}
		});
		iv_comment.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The comment icon clears any reply target, so the next send is a plain comment on
				// the post.
				isCMT = 0;
				hfid = "0";
				hfxm = "";
				hfch = "";
				et_comment.setHint("发表评论");
				et_comment.requestFocus();
			}
		});
		// Tapping the field clears the reply target only when the field is empty, so a half-typed
		// reply keeps its target.
		et_comment.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (et_comment.getText().toString().equals("")) {
					isCMT = 0;
					hfid = "0";
					hfxm = "";
					hfch = "";
					et_comment.setHint("发表评论");
				}
			}
		});
		// A back-key press reaching the field is always consumed on ACTION_DOWN; when the field
		// has focus it also hides the keyboard and resets the reply target.
		et_comment.setOnKeyListener(new OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (isFocus) {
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
				return false;
			}

		});
		// Losing focus clears the typed text as well as the reply target, so any unsent draft is
		// dropped. The send callback's clearFocus depends on this reset.
		et_comment.setOnFocusChangeListener(new OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					mInput.showSoftInput(et_comment, 0);

					isFocus = true;
				} else {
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
		et_comment.addTextChangedListener(mTextWatcher);
		// Appends plain text rows from index flag onward and stops after the row where flag is a
		// nonzero multiple of 9. Starting at 0 it adds rows 0 to 9 (ten rows); the next tap adds
		// rows 10 to 18. getChildAt(j) assumes the container already holds exactly j rows.
		tv_more.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				tv_more.setFocusable(true);
				for (int j = flag; j < mList.size(); j++) {
					LinearLayout l = new LinearLayout(context);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					lp.setMargins(30, 0, 30, 0);
					l.setGravity(16);
					l.setLayoutParams(lp);
					l.setOrientation(LinearLayout.VERTICAL);
					l.setBackgroundResource(R.color.grey_title_bg);
					TextView tv_name = new TextView(context);
					tv_name.setTextSize(16);
					tv_name.setTextColor(Color.rgb(51, 153, 255));
					//判断这条评论是否为回复别人的评论
					if (mList.get(j).getCmt().equals("1"))
						tv_name.setText(mList.get(j).getXm() + "回复" + mList.get(j).getHfxm() + ": ");
					else
						tv_name.setText(mList.get(j).getXm() + ": ");

					TextView tv_content = new TextView(context);
					tv_content.setTextColor(Color.BLACK);
					tv_content.setText(mList.get(j).getCmtjson());
					l.addView(tv_name);
					l.addView(tv_content);

					View v_view = new View(context);
					container.addView(l);
					container.getChildAt(j).setOnClickListener(getListener(j));
					// The text changes once flag reaches the last index of mList.
					if (flag == mList.size() - 1) {
						tv_more.setText("没有更多评论了");
					}
					if ((flag % 9 == 0) && (flag != 0)) {
						flag++;
						break;
					}
					flag++;
				}
			}
		});
		// The request is built from the current reply target, and blank or whitespace-only text is
		// rejected before anything is sent.
		send.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// 提交发表的评论
				String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.COM + "/servlet/AddNewStatus?ACTION=SETCOMMMENT";

				Map<String, String> para = new HashMap<String, String>();
				para.put("JTBM", param.GetJTBM());
				para.put("JGBM", param.GetJGBM());
				para.put("JGMC", param.GetJGMC());
				para.put("JTMC", param.GetJTMC());
				para.put("QYMC", "" + qy);
				para.put("BMMC", "" + bmmc);
				para.put("PYQID", id);
				para.put("FHID", hfid);
				para.put("FHXM", hfxm);
				para.put("FHCH", hfch);
				para.put("CH", param.GetPhoneNumber());
				para.put("XM", param.GetXM());
				// CMT "1" marks a reply; FHID, FHXM and FHCH name the comment and the person being
				// answered.
				para.put("CMT", "" + isCMT);
				para.put("PRAISE", "0");
				para.put("CMTJSON", et_comment.getText().toString());
				if (!et_comment.getText().toString().trim().equals("")) {
					mnp = new MyNetProcess().setOnCompeleteListener(new OnCompeleteListener() {

						public void onComplete(boolean isSuccess, Object object) {
							// Comments are reloaded whether or not the send succeeded. clearFocus
							// then fires the focus listener, which empties the field and resets
							// the reply target.
							getComment();
							if (isSuccess) {
								if (object != null) {
									Log.v("发表评论", object.toString());
								}
							} else
								Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
							Log.v("发送评论信息", et_comment.getText().toString());
							et_comment.clearFocus();
							et_comment.setText("");
						}

					}).doPost(url, para, context);
					mnp = null;
				} else {
					Toast.makeText(context, "评论信息不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Names are joined with commas. When i reaches 100 it appends "等N人" and stops, so at most 101
	 * names are listed; for example, three likers A, B, C give "A,B,C觉得很赞".
	 */
	public void setPraise() {
		String str = null;
		if (pList.size() != 0) {
			for (int i = 0; i < pList.size(); i++) {
				if (i == 0)
					str = pList.get(i).getXm();
				else
					str = str + "," + pList.get(i).getXm();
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
	}

	/**
	 * The database is opened here because getImg queries it for each entry, and finally always
	 * closes it. Only JSONException is caught; any other error leaves the method. SUCCESS is
	 * compared as the string "true", which optString also yields for a JSON boolean.
	 */
	public ArrayList<CommentData> dataRespense(String str) {
		ArrayList<CommentData> cList = new ArrayList<CommentData>();
		try {
			dba.open();
			JSONObject json = new JSONObject(str);
			String SUCCESS = json.optString("SUCCESS");
			if (SUCCESS.equals("true")) {
				JSONArray jsonArray = (JSONArray) new JSONObject(str).opt("MSG");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json_ = (JSONObject) jsonArray.opt(i);
					CommentData cdata = new CommentData();
					cdata.setAid(json_.optString("aid"));
					cdata.setJtbm(json_.optString("jtbm"));
					cdata.setTzid(json_.optString("pyqid"));
					cdata.setHfid(json_.optString("fhid"));
					cdata.setHfch("" + json_.optString("fhch"));

					cdata.setHfxm("" + json_.optString("fhxm"));
					cdata.setCh(json_.optString("ch"));
					getImg(json_.optString("ch"));
					cdata.setXm(json_.optString("xm"));
					cdata.setCmt(json_.optString("cmt"));
					cdata.setCmtjson(json_.optString("cmtjson"));
					cdata.setCmtdate(json_.optString("cmttime"));
					cdata.setPraise(json_.optString("praise"));
					cList.add(cdata);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			dba.close();
		}
		return cList;
	}

	/**
	 * Caches each user's head-image path, keyed by phone number, in FriendCircleListActivity's
	 * static map, and queries only on a cache miss. A user with no row gets no entry, so that user
	 * is queried again next time. dba must already be open.
	 */
	private void getImg(String ch) {
		if (!FriendCircleListActivity.hashimg.containsKey(ch)) {
			// 转义单引号，防止服务器数据破坏查询语句
			Cursor c_img = dba.queryConstantImage("userid = '" + ch.replace("'", "''") + "'");
			if (c_img.moveToFirst()) {
				String imgPath = c_img.getString(c_img.getColumnIndex("userhead"));
				FriendCircleListActivity.hashimg.put(ch, imgPath);
			}
			c_img.close();
		}
	}

	/**
	 * Shows a cancelable progress dialog, then posts GETCMTINFO for up to 100 entries starting at
	 * 0. The results arrive only in the callback, and the return value is always null.
	 */
	public ArrayList<CommentData> getComment() {
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.COM + "/servlet/AddNewStatus?ACTION=GETCMTINFO&ID=" + id + "&INDEX=0&COUNT=100";
		Map<String, String> map = new HashMap<String, String>();
		map.put("JTBM", param.GetJTBM());
		map.put("TZID", id);
		System.out.println("通知id：" + id);
		System.out.println(url);

		new ProgressDialog(context);
		final ProgressDialog dialog = ProgressDialog.show(context, "提示", "正在加载，请稍等...");
		dialog.setCancelable(true);

		mnp = new MyNetProcess().setOnCompeleteListener(new OnCompeleteListener() {

			public void onComplete(boolean isSuccess, Object object) {
				// The dialog closes on any result; on failure the lists and rows are left as they
				// were.
				dialog.dismiss();
				if (isSuccess) {
					if (object != null)
						Log.v("获取评论信息", object.toString());
					// Everything is cleared and flag reset before rebuilding, so reloading after a
					// like or a send doesn't duplicate rows.
					cList.clear();
					mList.clear();
					pList.clear();
					container.removeAllViews();
					flag = 0;
					cList = dataRespense(object.toString());
					for (int i = 0; i < cList.size(); i++) {

						// An entry counts as a comment when its cmtjson isn't empty, and as a like
						// when praise is "1", so one entry can be both. A record from the like
						// button (empty CMTJSON, PRAISE "1") lands only in pList. The user's own
						// entries are renamed "我".
						if (!cList.get(i).getCmtjson().equals("")) {
							if (cList.get(i).getCh().equals(param.GetPhoneNumber())) {
								cList.get(i).setXm("我");
								Log.v("myself", cList.get(i).getXm());
							}

							if (cList.get(i).getHfch().equals(param.GetPhoneNumber())) {
								cList.get(i).setHfxm("我");

							}

							mList.add(cList.get(i));

						}
						if (cList.get(i).getPraise().equals("1")) {
							if (cList.get(i).getCh().equals(param.GetPhoneNumber())) {
								cList.get(i).setXm("我");
								Log.v("myself", cList.get(i).getXm());
							}

							pList.add(cList.get(i));
							if (cList.get(i).getCh().equals(param.GetPhoneNumber())) {
								isPraise = true;
								iv_praise.setImageResource(R.drawable.dianzan_press);
							}
							Log.v("点赞", "" + i);
						}

					}
					// With no comments, the link shows a "no comments yet" message; otherwise it
					// is hidden.
					if (mList.size() == 0) {
						tv_more.setText("还没有人发表评论");
					} else {
						tv_more.setVisibility(View.GONE);
					}
					for (int j = flag; j < mList.size(); j++) {
						View v = LayoutInflater.from(context).inflate(R.layout.friend_circle_content_item, null);
						CircleImageView iv_head = (CircleImageView) v.findViewById(R.id.iv_head);
						TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
						TextView tv_time = (TextView) v.findViewById(R.id.tv_time);
						TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
						if (mList.get(j).getCmt().equals("1")) {
							// Names are HTML-escaped before going into the markup, so angle
							// brackets in a name show as text.
							tv_name.setText(Html.fromHtml("<font  color=#0085d0>" + TextUtils.htmlEncode(mList.get(j).getXm()) + "</font>" + "<font  color=#000000>回复</font>" + "<font  color=#0085d0>" + TextUtils.htmlEncode(mList.get(j).getHfxm()) + "</font>" + "<font  color=#000000>"));

						}else{
							tv_name.setText(Html.fromHtml("<font  color=#0085d0>" + TextUtils.htmlEncode(mList.get(j).getXm()) + "</font><font  color=#000000>"));
						}
						//获取头像
						if (FriendCircleListActivity.hashimg.get(mList.get(j).getCh()) != null) {
							String imgPath = FriendCircleListActivity.hashimg.get(mList.get(j).getCh());
							String path = "";
							try {
								String[] ss = imgPath.split("/");
								String name = ss[ss.length - 1].replaceAll(".jpg", "");
								path = "http://" + GlobalVariable.IM_IP + "/" + GlobalVariable.IMHELPER + "/upload/headfile/" + name;	
							} catch (Exception e) {
								e.printStackTrace();
							}
							iv_head.setImageResource(R.drawable.default_avatar_01);
							mloader.loadImage(path, iv_head);
						} else {
							iv_head.setImageResource(R.drawable.default_avatar_02);
						}
						tv_time.setText(mList.get(j).getCmtdate());
						tv_content.setText(faceUtil.parseFace(mList.get(j).getCmtjson()));
						container.addView(v);
						// getChildAt(j) matches the new row because the container was emptied and
						// flag reset to 0 above.
						container.getChildAt(j).setOnClickListener(getListener(j));
					}
					setPraise();
					Log.v("评论数量", "" + mList.size());
				}

			}

		}).doPost(url, map, context);
		return null;
	}

	/**
	 * When the input has focus, a row tap only dismisses it, and the focus listener clears the
	 * text. Otherwise it shows the comment, focuses the input and sets the reply target: the
	 * user's own comment gives a plain comment, and anyone else's gives a reply to that comment's
	 * aid, name and phone.
	 */
	public OnClickListener getListener(final int i) {
		OnClickListener l = new OnClickListener() {
			public void onClick(View v) {
				if (isFocus) {
					et_comment.clearFocus();
					mInput.hideSoftInputFromWindow(et_comment.getWindowToken(), 0);

				} else {
					Toast.makeText(context, mList.get(i).getCmtjson(), Toast.LENGTH_SHORT).show();
					mInput.showSoftInput(et_comment, 0);
					et_comment.requestFocus();
					if (mList.get(i).getCh().equals(param.GetPhoneNumber())) {  
						isCMT = 0;
						hfid = "0";
						hfxm = "";
						hfch = "";
						et_comment.setHint("发表评论:");
					}else{ 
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

	class HolderView {
		TextView name;
		TextView content;
	}

	/**
	 * getItem returns null and getItemId 0, so only getCount and getView carry data. Cells are
	 * square: with one or two images, each is width/3 (360 on a 1080 screen); with three or more,
	 * width/4 (270). The size is set only when a cell is inflated, which works because the count
	 * is fixed per adapter.
	 */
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
			View v = convertView;
			GridHolder holder;
			if (v == null) {
				v = LayoutInflater.from(context).inflate(R.layout.friendcircle_grid_item, null);
				holder = new GridHolder();
				holder.iv_img = (ImageView) v.findViewById(R.id.iv_img);
				LayoutParams param = (LayoutParams) holder.iv_img.getLayoutParams();

				if (getCount() == 1) {
					param.width = width / 3;
					param.height = width / 3;
				} else if (getCount() == 2) {
					param.width = width / 3;
					param.height = width / 3;
				} else if (getCount() >= 3) {
					param.width = width / 4;
					param.height = width / 4;
				}

				holder.iv_img.setLayoutParams(param);

				v.setTag(holder);
			} else {
				holder = (GridHolder) v.getTag();
			}
			mloader.loadImage(list.get(position), holder.iv_img);// 加载网络路徑
			return v;
		}

	}

	class GridHolder {
		ImageView iv_img;
	}

	/**
	 * Head-image path of the post's author, filled in getData; "" when not found.
	 */
	private String imgPath = "";
	Context context;
	InputMethodManager mInput;
	LayoutInflater mInflater;
	ImageView iv_comment;
	EditText et_comment;
	ListView list;
	LinearLayout ll;
	Button send;
	private boolean isFace=false;
	TextView tv_praise;
	ImageView iv_praise;
	LinearLayout container;
	TextView tv_more;
	/**
	 * Reply target: isCMT 0 with hfid "0" and empty name and phone means a plain comment on the
	 * post.
	 */
	int isCMT = 0;
	String hfid = "0";
	String hfxm = "";
	String hfch = "";
	boolean isPraise = false;
	boolean isFocus = false;
	/**
	 * Index of the next row the "more" link would add; getComment resets it to 0.
	 */
	int flag = 0;
	int flag1 = 0;

	/**
	 * mList holds entries with text, cList every parsed entry, and pList the likers; getComment
	 * replaces all three on each reload.
	 */
	ArrayList<CommentData> mList = new ArrayList<CommentData>();
	ArrayList<CommentData> cList = new ArrayList<CommentData>();
	ArrayList<CommentData> pList = new ArrayList<CommentData>();
	BaseAdapter adapter;
	MyNetProcess mnp;
	WebView browser;

	MyDB dba;
	private ImageLoader mloader;
	private List<String> imgList = new ArrayList<String>();
	private String qy = "", bmmc = "";
	ChatFaceGridAdapter cFaceGridAdapter;
	private GridView grid_face;
	private ImageView iv_face;
	private StatisticsUtil statistics;

	private FaceUtil faceUtil;//表情处理类

	/**
	 * Enforces a 500-character limit and re-renders face names as the user types.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;
		int l = 0;
		int location = 0;

		public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			temp = s;
			// Records the length and cursor position before the edit, for use in afterTextChanged.
			l = s.length();
			location = et_comment.getSelectionStart();
		}

		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

		}

		public void afterTextChanged(Editable s) {

			editStart = et_comment.getSelectionStart();
			editEnd = et_comment.getSelectionEnd();
			// Over the limit, it deletes from the character before the cursor to the selection
			// end, then restores the cursor to the old start.
			if (temp.length() > 500) {
				Toast.makeText(context, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				et_comment.setText(s);
				et_comment.setSelection(tempSelection);
			}
			System.out.println(s.toString());
			// Only when the text grew is it reset through parseFace, and the cursor goes back to
			// where it was before the edit; for example, typing at position 5 leaves it at 5.
			if (l < s.toString().length()) {
				et_comment.setText(faceUtil.parseFace(s.toString()));
				et_comment.setSelection(location);
			}
		}

	};

}
