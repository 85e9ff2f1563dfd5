/*
 * Shows a form screen whose layout comes from a configuration record fetched for the "type" extra:
 * either a paged list of records or an embedded web page. onCreate first tries a cached copy of
 * that configuration, stored in a local file named after the type, and posts to the server only
 * when no cache is found. formatJsonParse fills the shared format bean fb and rewrites the cache
 * on every successful reply. In "local" mode the src URL is split into an endpoint (getToPost) and
 * POST parameters (makepostHashmap), and getData pages through records using the last aid as
 * MINAID until a page adds nothing. MyAdapter renders each row by filling fb's title and content
 * templates with that row's fields through replaceContent, while "H5" mode hides the list and
 * loads the URL built by getUrl in a WebAppView.
 */
package com.ixronix.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.MyUncaughtExceptionHandler;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.Picture.ImageShow;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.MyNetProcess.OnCompeleteListener;
import com.ixronix.slide.GridViewWihtoutScroll;
import com.ixronix.slide.ListViewWithoutScroll;
import com.ixronix.slide.MyScrollListView;
import com.ixronix.slide.MyScrollListView.OnBottomListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormDataShowActivity extends Activity {

	private Context context;
	private String tzlx;
	private ImageView iv_back;
	private BaseInfo baseinfo;
	
	/**
	 * Cache from a CH value to the XM column of the contacts table, filled by getPeopleInfo; a CH
	 * with no matching row is never stored, so it is queried again on the next call.
	 */
	private HashMap<String, String> chhash = new HashMap<String, String>();
	private HashMap<String, String> titlehash = new HashMap<String, String>();
	
	private MyDB dba;
	private int width;//屏幕宽度
	private LinearLayout ll_view;
	/**
	 * Values from the "param" extra, used to fill ^{name} placeholders in src; never null after
	 * initData.
	 */
	private HashMap<String, String> paramhash = new HashMap<String, String>();
	private ImageLoader mloader;
	private WebAppView webview;
	
	private MyScrollListView list;
	/**
	 * Records loaded so far, in arrival order; each page is appended, so the list only grows.
	 */
	private ArrayList<FormDataBean> flist = new ArrayList<FormDataBean>();
	private MyAdapter adapter;
	private View foot;
	/**
	 * Display format parsed from the configuration: mode, source URL and the per-row templates
	 * shared by every row.
	 */
	private FormShowFormatBean fb = new FormShowFormatBean();
	/**
	 * aid of the last loaded record, sent as MINAID so the server can return the next page; empty
	 * for the first request.
	 */
	private String minaid = "";
	private ParamMng params;
	
	/**
	 * Set once a page adds no records; it stops further bottom-of-list loads.
	 */
	private boolean isEnd = false;
	/**
	 * True while a getData request is in flight, so reaching the bottom again does not send a
	 * second request for the same page.
	 */
	private boolean isFresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		  // Installed before setup runs, so an exception thrown during setup also reaches this
		  // handler.
		  Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(this));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_data_show_activity);
		initData();
		initView();
		String str = "";
		// A type that contains a path separator or equals "." or ".." is not used as a file name,
		// so str stays empty and the configuration is fetched from the server.
		if(isPlainFileName(tzlx)){
			try {
				str = StringUtil.readFile(tzlx, context);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// No cache, or an empty one, means the configuration is fetched; a successful reply from
		// getFormData also writes the cache.
		if(StringUtil.isEmpty(str)){
			getFormData();
		}else{
			formatJsonParse(""+str);
			// A mode other than "local" or "H5" leaves the screen empty apart from the list
			// footer.
			if("local".equals(fb.getLocalH5())){
				//传入的是get传参模式。
				//传入的是get传参模式。把其中的参数解析出来之后，在进行手动组装
				getData(getToPost(fb.getSrc()),makepostHashmap(fb.getSrc()));
			}else if("H5".equals(fb.getLocalH5())){
				list.setVisibility(View.GONE);
				webview = new WebAppView(context, getUrl(fb.getSrc()));
				ll_view.addView(webview.getView());
			}
		}
	}

	/**
	 * True when name is a single path component: "notice" passes, while "a/notice", "." and ".."
	 * fail. null is accepted.
	 */
	private boolean isPlainFileName(String name){
		if(name == null){
			return true;
		}
		return name.equals(new File(name).getName()) && !".".equals(name) && !"..".equals(name);
	}

	private void initData() {
		context = this;
		params = new ParamMng(context);
		params.init();
		Intent i = getIntent();
		tzlx = i.getStringExtra("type");
		// The extra is cast without a check; a missing extra gives null, which is replaced below
		// with an empty map so placeholder lookups simply find nothing.
		paramhash = (HashMap<String, String>) i.getSerializableExtra("param");
		if(paramhash == null){
			paramhash = new HashMap<String, String>();
		}
		// Screen width in pixels, used later to size the picture grids and their cells.
		width = StringUtil.getScreenWidth(context);
		dba = new MyDB(context);
		mloader = ImageLoader.getInstance();
		baseinfo = new BaseInfo(context);
	}

	private void initView() {
		ll_view = (LinearLayout) findViewById(R.id.ll_view);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		list = (MyScrollListView) findViewById(R.id.list);
		// The footer stays under the list until jsonParse sees a page that adds no records.
		foot = LayoutInflater.from(context).inflate(R.layout.friendcircle_foot_view, null);
		list.addFooterView(foot);
		adapter = new MyAdapter();
		list.setAdapter(adapter);
		list.setonBottomTwiceListener(new MyScrollListView.OnBottomTwiceListener() {
			@Override
			public void onBottomTwice() {
			}
		});
		// Each time the list reaches the bottom, the next page is requested unless one is already
		// loading or the end has been reached.
		list.setonBottomListener(new OnBottomListener() {
			@Override
			public void onBottom() {
				if(!isFresh && !isEnd){
					getData(getToPost(fb.getSrc()),makepostHashmap(fb.getSrc()));
				}
			}
		});
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 通过ch获取xm
	 * @param ch
	 */
	private void getPeopleInfo(String ch){
		// The query is skipped when the CH is already cached, and only the first matching row is
		// used.
		if(!chhash.containsKey(ch)){
			String select = "CH ='" + ch + "'";
			Cursor c = dba.getContacts(null, select, null, null);
			if (c.moveToFirst()) {
				String name = c.getString(c
						.getColumnIndex("XM"));
				chhash.put(ch, name);
			}
		}
	}
	
	/**
	 * 远程获取条转连接
	 */
	private void getFormData(){
		// Configuration endpoint; its reply is the same JSON that formatJsonParse caches for the
		// type.
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
				+ GlobalVariable.COM + "/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestTZLX&METHOD=GetTzlxBZ2";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("JTBM", params.GetJTBM());
		param.put("TZLX", tzlx);
		param.put("SJHM", params.GetPhoneNumber());
		// The callback repeats the branching in onCreate, so the cached path and the remote path
		// set up the screen the same way once fb is filled.
		new MyNetProcess().setOnCompeleteListener(new OnCompeleteListener() {
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				if(isSuccess){
					if(object != null){
						Log.v("object", ""+object.toString());
						formatJsonParse(""+object.toString());
						if("local".equals(fb.getLocalH5())){
							//传入的是get传参模式。
							//传入的是get传参模式。把其中的参数解析出来之后，在进行手动组装
							getData(getToPost(fb.getSrc()),makepostHashmap(fb.getSrc()));
						}else if("H5".equals(fb.getLocalH5())){
							Log.v("getFormData H5--->", fb.getSrc() + "_");
							Log.v("getFormData H5--->", getUrl(fb.getSrc()) + "_");
							list.setVisibility(View.GONE);
							webview = new WebAppView(context, getUrl(fb.getSrc()));
							ll_view.addView(webview.getView());
						}
					}
				}
			}
		}).doPost(url, param, context);
		
	}
	
	/**
	 * Builds the page URL for H5 mode from src. For example, "/page.jsp?id=^{id}" with paramhash
	 * id=7 becomes "/page.jsp?id=7" before the server prefix is added.
	 */
	private String getUrl(String str){
		//localH5类型为H5的url内容是src   ,localRecordFormat内容的格式{title:$}
		String s = "" + str;
		String url = s;
		// Only lowercase letters and underscores are matched, so a token such as ^{ID} is left in
		// the text unchanged.
		String regEx = "\\^\\{[a-z_]{1,}\\}";
		String regEx1 = "[\\^\\{\\}]";// 正则表达式
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(s);
		// Matches are found in the original s but replaced in url, and replace changes every
		// occurrence, so a placeholder used twice is handled on its first match.
		while (m.find()) {
			String temp = m.group();
			String tempv = temp.replaceAll(regEx1, "");
			String value = paramhash.get(tempv);
			if(StringUtil.isEmpty(value)){
				// A missing or empty parameter drops the placeholder rather than leaving it in the
				// URL.
				url = url.replace(temp, "");
			}else{
				url = url.replace(temp, value);
			}
		}
		
		//普通模式中的替换
		String regEx2 = "\\$\\{[a-z_]{1,}\\}";
		Pattern pp = Pattern.compile(regEx2);
		Matcher mm = pp.matcher(s);
		while (mm.find()) {
			String tempk = mm.group();
			// The whole token, including "${" and "}", is the lookup key passed to BaseInfo.
			String temp = baseinfo.getInfoHash(tempk);
			url = url.replace(tempk, temp);
		}
		
		if(!url.startsWith("http://") && ! url.startsWith("https://")){
			url =  "http://" + GlobalVariable.IP  + GlobalVariable.PORT + "/" + GlobalVariable.COM + url;
		}
		
		return url;
	}
	
	/**
	 * JsonObject的解析
	 * @param str
	 */
	private void formatJsonParse(String str){
		try {
			JSONObject jj = new JSONObject(str);
			// A false or missing SUCCESS leaves both fb and the cache unchanged.
			boolean isSuccess = jj.optBoolean("SUCCESS");
			if(isSuccess){
				// The raw reply is cached under the type name, which is what onCreate reads back
				// on the next launch.
				if(isPlainFileName(tzlx)){
					try {
						StringUtil.writeFile(tzlx, str, context);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// MSG holds a second JSON document as a string; an absent MSG gives an empty
				// string, which fails to parse and is caught below.
				JSONObject json = new JSONObject(""+jj.optString("MSG"));
				fb.setLocalH5(json.optString("localH5"));
				fb.setSrc(json.optString("src"));
				fb.setLocalVersion(json.optString("localVersion"));
				// Without localRecordFormat, the row templates keep whatever values they held
				// before.
				if(!StringUtil.isEmpty(""+json.optString("localRecordFormat"))){
					JSONObject j = new JSONObject(""+json.optString("localRecordFormat"));
					fb.setTitle(j.optString("title"));
					fb.setContent(j.optString("content"));
					fb.setPic(j.optString("pic"));
					fb.setFile(j.optString("file"));
					fb.setPosition(j.optString("position"));
					fb.setCollapse(j.optString("collapse"));
					
					// The same six templates are also kept in a map, from which the adapter reads
					// the collapse rule.
					HashMap<String, String> formathash = new HashMap<String, String>();
					formathash.put("title", j.optString("title"));
					formathash.put("content", j.optString("content"));
					formathash.put("pic", j.optString("pic"));
					formathash.put("file", j.optString("file"));
					formathash.put("position", j.optString("position"));
					formathash.put("collapse", j.optString("collapse"));
					fb.setFormathash(formathash);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * param is changed in place: MINAID is added, holding the cursor from the previous page.
	 */
	private void getData(String url,HashMap<String, String> param){
		isFresh = true;
		param.put("MINAID", minaid);
		new MyNetProcess().setOnCompeleteListener(new OnCompeleteListener() {
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				if (isSuccess) {
					if (object != null) {
						Log.v("getData--->", "" + object.toString());
						jsonParse(object.toString());
						if(adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
				} 
				// Reset on both success and failure, so a failed page can be retried by scrolling
				// to the bottom again.
				isFresh = false;
			}
		}).doPost(url, param, context);
	}
	
	/**
	 * json的解析
	 * @param str
	 */
	private void jsonParse(String str){
		try {
			JSONObject json = new JSONObject(str);
			boolean isSss = json.optBoolean("SUCCESS");
			if (isSss) {
				int count = 0;
				// The size before this page is kept so that the end of the data can be detected
				// below.
				count = flist.size();
				// MSG is a JSON array encoded as a string, with one object per record.
				JSONArray jarray = new JSONArray(json.optString("MSG"));
				for (int i = 0; i < jarray.length(); i++) {
					FormDataBean fb = new FormDataBean();
					JSONObject j = jarray.optJSONObject(i);
					fb.setAid(j.optString("aid"));
					// Every field of the record is copied as a string, so a template can reference
					// any column by its name.
					Iterator<String> iter = j.keys();
					HashMap<String, String> hash = new HashMap<String, String>();
					while(iter.hasNext()){
						String key = iter.next();
						hash.put(key, j.optString(key));
					}
					fb.setHash(hash);
					// The pic field is itself a JSON array of image addresses; anything else gives
					// an empty picture list.
					fb.setPiclist(getListByJson(j.optString("pic")));
					// this.fb is the format bean, shadowed here by the local record bean. When a
					// collapse rule exists, rows start collapsed.
					if(StringUtil.isEmpty(this.fb.getCollapse())){
						fb.setClose(false);
					}else{
						fb.setClose(true);
					}
					flist.add(fb);
				}
				// Reports the total loaded so far, not just the size of this page.
				Toast.makeText(context, "有" + flist.size() + "条消息", Toast.LENGTH_SHORT).show();
				if (flist.size() == 0) {
					Toast.makeText(context, "对不起，没有符合条件的数据", Toast.LENGTH_LONG)
							.show();
				} else {
					// The last record's aid becomes the cursor for the next request.
					minaid = flist.get(flist.size() - 1).getAid();
				}
				// A page that adds nothing marks the end: for example, 20 rows before and 20
				// after. An empty first reply also ends paging.
				if (flist.size() == count) {
					isEnd = true;
					list.removeFooterView(foot);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//获取需要下载的文件的链接参数
	private HashMap<String, String> getFileHash(String str){
		String s = "" + str;
		HashMap<String, String> hash = new HashMap<String, String>();
		try {
			JSONArray jarray = new JSONArray(s);
			Log.e("getFileHash-->",jarray.toString() + "_");
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject j = jarray.optJSONObject(i);
				Log.e("file index-->",j.toString() + "_");
				hash.put(j.optString("url"), j.optString("filename"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hash;
	}
	
	//获取需要下载的文件的链接参数
		private ArrayList<FileBean> getFileList(String str){
			String s = "" + str;
			ArrayList<FileBean> flist = new ArrayList<FileBean>();
			try {
				JSONArray jarray = new JSONArray(s);
				Log.e("getFileHash-->",jarray.toString() + "_");
				for (int i = 0; i < jarray.length(); i++) {
					JSONObject j = jarray.optJSONObject(i);
					Log.e("file index-->",j.toString() + "_");
					FileBean fb = new FileBean();
					fb.setName(j.optString("filename"));
					fb.setUrl(j.optString("url"));
					flist.add(fb);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return flist;
		}
	
	/**解析成为数组
	 * @param str
	 * @return
	 */
	private ArrayList<String> getListByJson(String str){
		String s = "" + str;
		ArrayList<String> list = new ArrayList<String>();
		try {
			JSONArray jarray = new JSONArray(s);
			if (jarray != null) {
				for (int i = 0; i < jarray.length(); i++) {
					list.add(jarray.optString(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	private String getToPost(String url){
		String temp = "";
		String s = "" + url;
		if(s.contains("?")){
			String[] ss = s.split("\\?");
			temp = ss[0];
			if(!temp.startsWith("http://") && !temp.startsWith("https://") ){
				temp = "http://" + GlobalVariable.IP  + GlobalVariable.PORT + "/" + GlobalVariable.COM + temp ;
			}
		}
		Log.v("getToPost-->", s+"__");
		Log.v("getToPost--->", "" + temp);
		return temp;
	}
	
	/**
	 * 生成参数的HashMap
	 * @param url
	 * @return
	 */
	private HashMap<String, String> makepostHashmap(String url){
		String s = url  + "";
		HashMap<String, String> param = new HashMap<String, String>();
		String regEx = "\\^\\{[a-z_]{1,}\\}";
		String regEx1 = "[\\^\\{\\}]";// 正则表达式
		String regEx2 = "\\$\\{[a-z_]{1,}\\}";
		Pattern p = Pattern.compile(regEx);
		Pattern p1 = Pattern.compile(regEx2);
		// Every name=value pair after "?" becomes a POST parameter. Pairs without "=" are skipped.
		// A placeholder is replaced in place: "a=x^{id}" with id=7 gives a=x7.
		if(s.contains("?") && s.length()>1){
			// Only the text between the first and the second "?" is read.
			String sss = s.split("\\?", -1)[1];
			String[] ss = sss.split("&");
			for(int i=0;i<ss.length;i++){
				String temp = ss[i];
				if(temp.contains("=") && temp.length()>1){
					// The key is the text before the first "=" and the value is the text between
					// the first and second "=", so "a=b=c" gives key a and value b.
					String key = temp.split("=")[0];
					String tempvalue = temp.split("=", -1)[1];
					param.put(key, tempvalue+"");
					
					// Placeholders are found in the raw value but replaced in the stored one, so
					// each replacement builds on the result of the previous one.
					Matcher m = p.matcher(tempvalue);
					while (m.find()) {
						String tempv = m.group();
						tempv = tempv.replaceAll(regEx1, "");
						String value = paramhash.get(tempv+"");
						if(StringUtil.isEmpty(value)){
							param.put(key, param.get(key).replace(m.group(), ""));
						}else{
							Log.v("p.matcher--->",tempv+"   "+value);
							param.put(key, param.get(key).replace(m.group(), value+""));
						}
					}
					
					Matcher m1 = p1.matcher(tempvalue);
					while (m1.find()) {
						String tempv = m1.group();
						// ${name} tokens are filled from BaseInfo, the same way getUrl fills them.
						String value = baseinfo.getInfoHash(tempv);
						Log.v("p1.matcher--->",tempv+"   "+value);
						param.put(key, param.get(key).replace(tempv, value+""));
					}
					
				}
			}
		}
		return param;
	}
	
	/**
	 * 对要替换的数据中，替换相应的参数值
	 * @param str
	 * @param param
	 * @return
	 */
	private String replaceContent(String str,HashMap<String, String> param){
		String url = str;
		//localH5类型为H5的url内容是src   ,localRecordFormat内容的格式{title:$}
		String regEx = "\\^\\{[a-z_]{1,}\\}";
		String regEx1 = "[\\^\\{\\}]";// 正则表达式
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		while (m.find()) {
			String temp = m.group();
			String tempv = temp.replaceAll(regEx1, "");
			String value = param.get(tempv);
			if(StringUtil.isEmpty(value)){
				url = url.replace(temp, "");
			}else{
				url = url.replace(temp, value);
			}
		}
		
		//普通模式中的替换
		String regEx2 = "\\$\\{[a-z_]{1,}\\}";
		Pattern pp = Pattern.compile(regEx2);
		Matcher mm = pp.matcher(str);
		while (mm.find()) {
			String tempk = mm.group();
			String temp = baseinfo.getInfoHash(tempk);
			url = url.replace(tempk, temp);
		}
		return url;
	}
	
	/**
	 * Renders one row per record in flist; every row uses the same templates from fb, filled with
	 * its own field map.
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
			final HolderView holder;
			if(v == null){
				holder =  new HolderView();
				v = LayoutInflater.from(context).inflate(R.layout.form_data_item, null);
				holder.tv_content = (TextView) v.findViewById(R.id.tv_content);
				holder.tv_title = (TextView) v.findViewById(R.id.tv_title);
				holder.grid = (GridViewWihtoutScroll) v.findViewById(R.id.grid);
				holder.ll_view = (LinearLayout) v.findViewById(R.id.ll_view);
				holder.ll_file = (LinearLayout) v.findViewById(R.id.ll_file);
				LayoutParams params = (LayoutParams) holder.grid.getLayoutParams();
				// The picture grid takes four fifths of the screen width, using integer division:
				// a 1080 px screen gives 216 * 4 = 864 px.
				params.width = width / 5 * 4;
				holder.grid.setLayoutParams(params);
				v.setTag(holder);
			}else{
				holder = (HolderView) v.getTag();
			}
			final FormDataBean fdb = flist.get(position);
			HashMap<String, String> hash = fdb.getHash();
			holder.tv_title.setText("" + replaceContent(fb.getTitle(), hash));
			holder.tv_content.setText("" + replaceContent(fb.getContent(), hash));
			// The column count follows the picture count: 1, 2, or 3 for three or more pictures.
			if(fdb.getPiclist().size() == 0){
				holder.grid.setVisibility(View.GONE);
			}else{
				if(fdb.getPiclist().size() == 1){
					holder.grid.setNumColumns(1);
				}else if(fdb.getPiclist().size() == 2){
					holder.grid.setNumColumns(2);
				}else if(fdb.getPiclist().size() > 2){
					holder.grid.setNumColumns(3);
				}
				holder.grid.setVisibility(View.VISIBLE);
				// A new adapter is set on every bind, because a recycled row view may have shown
				// another record's pictures.
				holder.grid.setAdapter(new MyGridAdapter(fdb.getPiclist()));
				holder.grid.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position_, long id) {
						Intent i = new Intent(context,ImageShow.class);
						// ImageShow receives the tapped address along with the full list of
						// addresses.
						i.putExtra("path", fdb.getPiclist().get(position_));
						i.putExtra("paths", fdb.getPiclist());
						startActivity(i);
					}
				});
			}
			
			// Collapse applies only when the format names a rule. The rule text is tested by
			// substring, so "pic,content" hides both the grid and the content.
			if(!StringUtil.isEmpty(fb.getFormathash().get("collapse"))){
				final String collapse = fb.getFormathash().get("collapse");
				// The collapsed state is read from the record rather than from the view, so it
				// survives view recycling; it also overrides the grid visibility set above.
				if(flist.get(position).isClose()){
					if(collapse.contains("pic")){
						holder.grid.setVisibility(View.GONE);
					}
					if(collapse.contains("content")){
						holder.tv_content.setVisibility(View.GONE);
					}
				}else{
					if(collapse.contains("pic")){
						holder.grid.setVisibility(View.VISIBLE);
					}
					if(collapse.contains("content")){
						holder.tv_content.setVisibility(View.VISIBLE);
					}
				}
				
				final HolderView holder1 = holder;
				// The listener is replaced on every bind and captures this position, so a tap
				// toggles the record the row currently shows.
				holder.tv_title.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.v("isClose", "" + flist.get(position).isClose());
						if(!flist.get(position).isClose()){
							if(collapse.contains("pic")){
								holder1.grid.setVisibility(View.GONE);
							}
							if(collapse.contains("content")){
								holder1.tv_content.setVisibility(View.GONE);
							}
							flist.get(position).setClose(true);
						}else{
							if(collapse.contains("pic")){
								holder1.grid.setVisibility(View.VISIBLE);
							}
							if(collapse.contains("content")){
								holder1.tv_content.setVisibility(View.VISIBLE);
							}
							flist.get(position).setClose(false);
						}
					}
				});
			}
			
			return v;
		}
		
	}
	
	/**
	 * Child views of one row, looked up once when the row view is first inflated and then reused
	 * through the view tag.
	 */
	private class HolderView{
		private TextView tv_title,tv_content;
		private GridViewWihtoutScroll grid;
		private LinearLayout ll_view,ll_file;
	}
	
	/**
	 * Shows the images of one record, holding the list it was given.
	 */
	private class MyGridAdapter extends BaseAdapter{
		ArrayList<String> list;
		public MyGridAdapter(ArrayList<String> mlist){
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
			GridHolder holder ;
			if(v == null){
				v = LayoutInflater.from(context).inflate(R.layout.friendcircle_grid_item, null);
				holder = new GridHolder();
				holder.iv_img = (ImageView) v.findViewById(R.id.iv_img);
				LayoutParams param = (LayoutParams) holder.iv_img.getLayoutParams();
				// Cell size is set only when a cell is inflated. A 1080 px screen gives 540 px for
				// one image, 360 px for two and 270 px for three or more.
				if(getCount()==1){
					param.width = width / 2;
					param.height = width / 2;
				}else if(getCount()==2){
					param.width = width / 3;
					param.height = width / 3;
				}else if(getCount()>=3){
					param.width = width / 4;
					param.height = width / 4;
				}
				holder.iv_img.setLayoutParams(param);
				v.setTag(holder);
			}else{
				holder = (GridHolder) v.getTag();
			}
			// The image is loaded through the shared ImageLoader obtained in initData.
			mloader.loadImage(list.get(position), holder.iv_img);
			return v;
		}
		
	}
	
	class GridHolder{
		ImageView iv_img;
	}
	/**
	 * Binds each file row to the name of the FileBean at that position.
	 */
	private class MyListAdapter extends BaseAdapter{
		private ArrayList<FileBean> flist = new ArrayList<FileBean>();
		public MyListAdapter(ArrayList<FileBean> l){
			flist = l;
		}
		@Override
		public int getCount() {
			return 0;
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
			ListHolder holder ;
			if(v == null){
				v = LayoutInflater.from(context).inflate(R.layout.file_listview_item, null);
				holder = new ListHolder();
				holder.tv_name = (TextView)v.findViewById(R.id.tv_name);
				v.setTag(holder);
			}else{
				holder = (ListHolder) v.getTag();
			}
			holder.tv_name.setText(flist.get(position).getName());
			return v;
		}
		
	}
	
	class ListHolder{
		TextView tv_name;
	}
	
	
	//文件下载的布局
private ListViewWithoutScroll getListview(String tag,HashMap<String, String> hash)throws Exception{
		
		// Builds a list of files from the file template filled with one record's fields. It is
		// hidden when no files result, and a tap opens the file's url with a VIEW intent.
		ListViewWithoutScroll list = new ListViewWithoutScroll(context);
		list.setDividerHeight(0);

		LinearLayout.LayoutParams     pll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		list.setLayoutParams(pll);
		
		String str = "" + replaceContent(fb.getFile(), hash);

		final  ArrayList<FileBean> flist = getFileList(str);
		if(flist == null || flist.size() == 0){
			list.setVisibility(View.GONE);
		}else{
			list.setAdapter(new MyListAdapter(flist));
			list.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Intent intent = new Intent();   
					intent.setAction("android.intent.action.VIEW");   
					Uri content_url = Uri.parse(""+flist.get(position).getUrl());   
					intent.setData(content_url);   
					startActivity(intent);
				}
			});
		}
		return list;
	}

	/**
	 * Builds a standalone picture grid from the pic template filled with hash, sized and given
	 * columns the same way as the grid in MyAdapter.
	 */
	private View getGridview(String tag,HashMap<String, String> hash)throws Exception{
		View v = LayoutInflater.from(context).inflate(R.layout.gridviewwithout_view, null);
		GridViewWihtoutScroll grid = (GridViewWihtoutScroll) v.findViewById(R.id.grid);
		LayoutParams params =(LayoutParams) grid.getLayoutParams();
		params.width = width / 5 * 4;
		grid.setLayoutParams(params);
		
		String str = "" + replaceContent(fb.getPic(), hash);
		Log.v("getGridview-->", str + "_");
		final ArrayList<String> list  = getListByJson(str);
		// An empty result hides the grid; otherwise a tap opens ImageShow just as in the row grid.
		if(list!=null && list.size()==0){
			grid.setVisibility(View.GONE);
		}else{
			if(list.size()==1){
				grid.setNumColumns(1);
			}else if(list.size()==2){
				grid.setNumColumns(2);
			}else if(list.size()>2){
				grid.setNumColumns(3);
			}
			grid.setAdapter(new MyGridAdapter(list));
			grid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Intent i = new Intent(context,ImageShow.class);
					i.putExtra("path", list.get(position));
					i.putExtra("paths", list);
					startActivity(i);
				}
			});
		}
		
		return v;
	}
	
	//文件下载的布局
		private LinearLayout getFileLayout(String tag,HashMap<String, String> hash)throws Exception{
			// Builds one blue link per file from the file template filled with hash: the link text
			// is the filename and a tap opens the url. Links follow HashMap order rather than JSON
			// order, and a url listed twice appears only once.
			final LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams     pll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			pll.setMargins(StringUtil.dip2px(context, 5), StringUtil.dip2px(context, 5), StringUtil.dip2px(context, 5), StringUtil.dip2px(context, 5));
			
			String str = "" + replaceContent(fb.getFile(), hash);
			Log.e("getFileLayout-->",str + "_");
			HashMap<String, String> param = getFileHash(str);
			Log.e("getFileLayout-->",param.size() + "_");
			
			LinearLayout.LayoutParams     pl = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			pl.setMargins(StringUtil.dip2px(context, 5), StringUtil.dip2px(context, 5), StringUtil.dip2px(context, 5), StringUtil.dip2px(context, 5));
			
			Iterator<String> iter = param.keySet().iterator();
			while( iter.hasNext()){
				final String key = iter.next();
				String value = param.get(key);
				TextView tv = new TextView(context);
				tv.setText(value);
				tv.setTextColor(getResources().getColor(R.color.blue_color));
				tv.setTextSize(13);
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();   
						intent.setAction("android.intent.action.VIEW");   
						// key is the url of this link, captured by the final variable so each link
						// opens its own address.
						Uri content_url = Uri.parse(""+ key);   
						intent.setData(content_url);   
						startActivity(intent);
					}
				});
				
				ll.addView(tv);
			}
			
			return ll;
		}
		
		
		/**
		 * Works like the map-based overload but takes the fields of the loaded record at position,
		 * which must be a valid index into flist.
		 */
		private LinearLayout getFileLayout(String tag ,int position)throws Exception{
			final LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams     pll = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			pll.setMargins(StringUtil.dip2px(context, 5), StringUtil.dip2px(context, 5), StringUtil.dip2px(context, 5), StringUtil.dip2px(context, 5));
			
			String str = "" + replaceContent(fb.getFile(), flist.get(position).getHash());
			Log.e("getFileLayout-->",str + "_");
			HashMap<String, String> param = getFileHash(str);
			Log.e("getFileLayout-->",param.size() + "_");
			
			LinearLayout.LayoutParams     pl = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			pl.setMargins(StringUtil.dip2px(context, 5), StringUtil.dip2px(context, 5), StringUtil.dip2px(context, 5), StringUtil.dip2px(context, 5));
			
			Iterator<String> iter = param.keySet().iterator();
			while( iter.hasNext()){
				final String key = iter.next();
				String value = param.get(key);
				TextView tv = new TextView(context);
				tv.setText(value);
				tv.setTextColor(getResources().getColor(R.color.blue_color));
				tv.setTextSize(13);
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();   
						intent.setAction("android.intent.action.VIEW");   
						Uri content_url = Uri.parse(""+ key);   
						intent.setData(content_url);   
						startActivity(intent);
					}
				});
				
				ll.addView(tv);
			}
			
			return ll;
		}
}
