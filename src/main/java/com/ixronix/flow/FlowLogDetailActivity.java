/*
 * Shows the details of one workflow task. The task array in the "src" intent extra is parsed
 * first, and only the chosen task has its input and file definitions parsed. That task is the one
 * whose code matches the "taskcode" extra, or the first task when that extra is empty. A GET for
 * the "docid" document then fills paramhsah, the shared map from field name to value, and the
 * callback adds one TextView per visible input and one grid per picture or file field. paramhsah
 * feeds the field text, the grid contents and ^{name} substitution in URL templates; ${name}
 * tokens are filled from BaseInfo instead. Choosing from a combo dialog writes paramhsah and
 * clears dependent fields through refresh.
 */
package com.ixronix.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.Picture.ImageShow;
import com.ixronix.Picture.PicFileListActivity;
import com.ixronix.dhjgjt.R;
import com.ixronix.form.BaseInfo;
import com.ixronix.form.FilesBean;
import com.ixronix.form.InputBean;
import com.ixronix.myspark.activity.FilesActivity;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.slide.GridViewWihtoutScroll;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 工作流详情数据
 *
 */
public class FlowLogDetailActivity extends Activity{
	/**
	 * Opened and closed around each batch of contact-name lookups in getNamesByPhones.
	 */
	private MyDB dba;//数据库
	private Context context;
	/**
	 * docid selects the document fetched by getData and is passed on to the download screen.
	 */
	private String docid;
	/**
	 * Picks which entry of the src task array becomes the current task; an empty value means the
	 * first entry.
	 */
	private String taskcode;
	/**
	 * Full path the camera is told to write to, set just before the capture intent starts.
	 */
	private String camerapath;
	/**
	 * Name of the picture or file field whose empty cell was tapped, set before a picker or the
	 * camera is launched.
	 */
	private String currentSelect;
	private ParamMng params;
	private ArrayList<FlowLogBean> loglist=new ArrayList<FlowLogBean>();
	private FlowBean flowbean=new FlowBean();  /***流程实体类对象 */
	/**
	 * Holds every parsed task plus the current one. getData's callback reads the current task's
	 * input and file lists from here, so jsonParseTask must run first.
	 */
	FlowAllTaskBean flowall=new FlowAllTaskBean();
	/**
	 * Central map from field name to its current string value. It is seeded with input defaults,
	 * then overwritten by server data, then by BaseInfo values in addInputView. Picture and file
	 * entries hold JSON text with fileurl and filename.
	 */
	private HashMap<String, String> paramhsah=new HashMap<String, String>(); /***流程参数*/
	/**
	 * Titles used by the "please complete" toast when a ^{name} token has no value.
	 */
	private HashMap<String, String> titlehash=new HashMap<String, String>(); /***参数标题*/
	private HashMap<String, String> srchash=new HashMap<String, String>(); /**** 链接路径*/
	private HashMap<String, String> filetitlehash=new HashMap<String, String>(); /**** 文件名称*/
	private HashMap<String, String> filehash=new HashMap<String, String>(); /**** 文件*/
	private int select_link_index=0;
	private LinearLayout ll_view;
	private LinearLayout ll_file;
	/**
	 * Grid adapters keyed by field name, registered only for fields that have at least one stored
	 * entry.
	 */
	private HashMap<String, MyAdapter> adaterhash=new HashMap<String, MyAdapter>();  /**** 流程附件*/
	private HashMap<String, MyFileAdapter> fileadapterhash=new HashMap<String, MyFileAdapter>();  /**** 流程附件*/
	private BaseInfo baseinfo;
	private ImageView iv_back;
	private String src;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of steps matters. jsonParseTask needs the extras read by getintent and the
		// BaseInfo built above, and getData's callback adds views to the containers found by
		// initView.
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.flow_log_detail_activity);
		baseinfo=new BaseInfo(context);
		dba =new MyDB(context);
		getintent();
		jsonParseTask(src);
		initView();
		getData();
	}
	/**
	 * Request codes for startActivityForResult; PICFILE, CAMERA and FILE are the ones launched
	 * here.
	 */
	public static final int PICFILE=21;
	public static final int CAMERA=22;
	public static final int FILE=11;
	public static final int REQUESTCODE=33;
	public static final int ONE=34;
	public static final int TEMPLATE=35;
	
	/**
	 * 获取log数据
	 */
	private void getData() {
		// The server address is built from GlobalVariable parts, and docid is appended as the only
		// query parameter.
		String url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.FLOW_COM+"/task/getdata?docid="+docid;
		MyNetProcess mnp=new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				// Fields are added only on a successful, non-null response; a failed request adds
				// nothing.
				if(isSuccess){
					if(object!=null){
						// jsonParse must run before the views are built, because both builders
						// read paramhsah.
						jsonParse(object.toString());
						addInputView(flowall.getFlowtaskbean().getInputlist());
						addFileView(flowall.getFlowtaskbean().getFileslist());
					}
				}
			}
		});
		mnp.doGet(url, context);
	}
	/**
	 * 解析数据
	 * @param content
	 */
	private void jsonParse(String content) {
		try{
			JSONObject json=new JSONObject(content);
			// When SUCCESS is false, paramhsah keeps what inputJsonParse put there.
			boolean success=json.optBoolean("SUCCESS");
			if(success){
				// MSG is a JSON object sent as a string. Each member is stored as text, so nested
				// objects or arrays become their JSON form, and each one overwrites any default of
				// the same name.
				JSONObject j=new JSONObject(json.optString("MSG"));
				Iterator<String> iter=j.keys();
				while(iter.hasNext()){
					String key=iter.next();
					String value=j.optString(key);
					paramhsah.put(key, value);
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * 获取intent
	 */
	private void getintent() {
		Intent i=getIntent();
		taskcode=i.getStringExtra("taskcode");
		docid=i.getStringExtra("docid");
		src=i.getStringExtra("src");
	}
	/**
	 * 初始化View
	 */
	private void initView() {
		iv_back=(ImageView) findViewById(R.id.iv_back);
		ll_view=(LinearLayout) findViewById(R.id.ll_view);	
		ll_file=(LinearLayout) findViewById(R.id.ll_file);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Only the chosen task gets its input and files parsed; the other tasks keep just codes, names
	 * and URLs. If taskcode matches no entry, no current task is set.
	 */
	private void jsonParseTask(String taskJson) {
		try {
			JSONArray jarray=new JSONArray(taskJson);
			ArrayList<FlowTaskBean> tasklist=new ArrayList<FlowTaskBean>();
			for(int i=0;i<jarray.length();i++){
				JSONObject j=new JSONObject(jarray.optString(i));
				FlowTaskBean ftb=new FlowTaskBean();
				Log.v("jsonParseTask-->", j.optString("taskcode")+"___"+taskcode+"  ___"+i);
				
				ftb.setTaskcode(j.optString("taskcode"));
				ftb.setTaskname(j.optString("taskname"));
				ftb.setExpdays(j.optString("expdays"));
				ftb.setUrl_ctxpath(""+j.optString("url_ctxpath"));
				ftb.setJtbm(""+j.optString("jtbm"));
				ftb.setUrl_taskcando(""+j.optString("url_taskcando"));
				ftb.setUrl_tasklgo(""+j.optString("url_tasklog"));
				ftb.setUrl_tasklist(""+j.optString("url_tasklist"));
				ftb.setUrl_tasksubmit(""+j.optString("url_tasksubmit"));
				ftb.setUrl_taskuser(""+j.optString("url_taskuser"));
				ftb.setVersion(""+j.optString("version"));
				ftb.setFlowcode(""+j.optString("flowcode"));
				ftb.setFlowname(""+j.optString("flowname"));
				// With no taskcode, index 0 becomes current; otherwise the entry with the matching
				// code does. A later duplicate code replaces an earlier match.
				if(StringUtil.isEmpty(taskcode)){
					if(i==0){
						ftb.setInputlist(inputJsonParse(j.optString("input")));
						ftb.setFileslist(filesJsonParse(j.optString("files")));
						flowall.setFlowtaskbean(ftb);
					}
				}else{
					if(taskcode.equals(""+ftb.getTaskcode())){
						ftb.setInputlist(inputJsonParse(j.optString("input")));
						ftb.setFileslist(filesJsonParse(j.optString("files")));
						flowall.setFlowtaskbean(ftb);
					}
				}
				tasklist.add(ftb);
				// The same list object is stored on every pass, so flowall sees each task as it is
				// appended.
				flowall.setTasklist(tasklist);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An empty string yields an empty list, and a parse failure returns the entries read before
	 * it. max and min become 0 when missing, because optInt returns 0.
	 */
	private ArrayList<FilesBean> filesJsonParse(String filesJson) {
		ArrayList<FilesBean> fileslist=new ArrayList<FilesBean>();
		if(!StringUtil.isEmpty(filesJson)){
			try{
				JSONArray jarray=new JSONArray(filesJson);
				for(int i=0;i<jarray.length();i++){
					JSONObject j=jarray.optJSONObject(i);
					FilesBean fb=new FilesBean();
					fb.setMax(j.optInt("max"));
					fb.setMin(j.optInt("min"));
					fb.setName(j.optString("name"));
					fb.setTitle(j.optString("title"));
					fb.setPostfix(j.optString("postfix"));
					fb.setType(j.optString("type"));
					fileslist.add(fb);
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return fileslist;
	}
	/**
	 * Besides building the list, this seeds paramhsah, titlehash and srchash for each input. The
	 * input's value field is used as a key into BaseInfo, not as the value itself: an empty value
	 * stores "", and otherwise the BaseInfo entry for that key is stored.
	 */
	private ArrayList<InputBean>  inputJsonParse(String inputJson) {
		ArrayList<InputBean> inputlist=new ArrayList<InputBean>();
		try {
			JSONArray jarray=new JSONArray(inputJson);
			for(int i=0;i<jarray.length();i++){
				InputBean ib=new InputBean();
				JSONObject j=jarray.optJSONObject(i);
				ib.setName(j.optString("name"));
				ib.setReadonly(j.optString("readonly"));
				ib.setSrc(j.optString("src"));
				ib.setTitle(j.optString("title"));
				ib.setType(j.optString("type"));
				ib.setValue(j.optString("value"));
				ib.setVisible(j.optString("visible"));
				ib.setTemplate(j.optString("template"));
				inputlist.add(ib);
				if(ib.getValue().equals(""))
				{
					paramhsah.put(ib.getName(), "");
				}else{
					paramhsah.put(ib.getName(), baseinfo.getInfoHash(ib.getValue()));
				}
				titlehash.put(ib.getName(), ib.getTitle());
				srchash.put(ib.getName(),  ib.getSrc());
				
			}
			// After a successful parse, jsonuser is present with an empty value and a fixed
			// handler title for prompts.
			paramhsah.put("jsonuser", "");
			titlehash.put("jsonuser", "办理人员");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return inputlist;
	}
	/**
	 * 通过phones 查询出名字
	 * @param phones
	 * @return 
	 */
	private String getNamesByPhones(String phones) {
		// Replaces each comma-separated phone with its contact name from MyDB, each name prefixed
		// with two spaces: "111,222" gives "  A  B" for names A and B. The early return fires only
		// when the text is nothing but commas, because split drops trailing empty strings.
		String name="";
		String[] ss=phones.split(",");
		if(ss==null || ss.length==0)return phones;
		try{
			dba.open();
			for(int i=0;i<ss.length;i++){
				name=name+"  "+dba.getContactsName(ss[i]);
			}
			dba.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return name;
	}
	/**
	 * Only inputs whose visible flag is "1" get a view, and readonly "1" disables that view. The
	 * text depends on the type: "array" is rendered by getArray with the input's template,
	 * "choicemember" turns stored phones into contact names, and anything else shows the stored
	 * value. Each TextView is tagged with its InputBean, which refresh relies on.
	 */
	private void addInputView(ArrayList<InputBean> inputlist) {
		if(inputlist==null){
			return;
		}
		for(int i=0;i<inputlist.size();i++){
			final InputBean ib=inputlist.get(i);
			Log.v("addview--->", ib.getVisible()+"__");
			if(ib.getVisible().equals("1")){
				TextView tv=new TextView(context);
				tv.setBackgroundResource(R.drawable.flow_bg_icon);
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(StringUtil.dip2px(context, 0), StringUtil.dip2px(context, 00), StringUtil.dip2px(context, 0), StringUtil.dip2px(context, 10));
				tv.setMinHeight(StringUtil.dip2px(context, 40));
				tv.setLayoutParams(lp);
				tv.setText(ib.getTitle()+":\n"+paramhsah.get(ib.getName()));
				tv.setPadding(StringUtil.dip2px(context, 5), StringUtil.dip2px(context, 5), StringUtil.dip2px(context, 5), StringUtil.dip2px(context, 5));
				tv.setGravity(Gravity.LEFT);
				tv.setTextColor(context.getResources().getColor(R.color.weixin));
				ll_view.addView(tv);
				if(ib.getReadonly().equals("1")){
					tv.setEnabled(false);
				}
				// Read after jsonParse has run, so this is the server value wherever the server
				// sent one.
				final String docname=paramhsah.get(ib.getName());
				if(ib.getType().equals("array")){
					tv.setText(ib.getTitle()+":\n"+getArray(paramhsah.get(ib.getName()),ib.getTemplate()));
				}else if(ib.getType().equals("choicemember")){
					tv.setText(ib.getTitle()+":\n"+getNamesByPhones(docname));
				}else{
					tv.setText(ib.getTitle()+":\n"+docname);
				}
				tv.setTag(ib);

				// A non-empty BaseInfo entry for the value key replaces both the stored value and
				// the shown text, and that text drops the title.
				final String value=baseinfo.getInfoHash(ib.getValue());
				Log.v("value--->", "___"+value+"___"+ib.getValue()+"__");
				if(value!=null&&!value.equals("")){
					tv.setText(value);
					paramhsah.put(ib.getName(), value);
				}
				if(ib.getType().equals("choicemember")){
					String member=null;
					if(!StringUtil.isEmpty(member)){
						try {
							JSONObject json=new JSONObject(member);
							paramhsah.put(ib.getName(), json.getString("phones"));
							tv.setText(json.optString("names"));
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}


			}

		}
		
	}
	/**
	 * 
	 * @param dataJson   data:{a:[0,1,2,3],b:['a','b','c'],d:['d','d','d']}
	 * @param template   [{name:a,title:名称}]
	 * @return
	 */
	public String getArray(String dataJson,String template){
		// Maps column name to display title. A bad template leaves the map empty, so every line
		// starts with "null".
		HashMap<String, String> thash=new HashMap<String, String>();
		try {
			JSONArray jarray=new JSONArray(template);
			for(int i=0;i<jarray.length();i++){
				JSONObject j=new JSONObject(jarray.optString(i));
				thash.put(j.optString("name"), j.optString("title"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String content="";
		ArrayList<String> plist=new ArrayList<String>();
		ArrayList<JSONArray> jlist=new ArrayList<JSONArray>();
		
		try {
			JSONObject json=new JSONObject(dataJson);
			HashMap<String, String> hash=new HashMap<String,String>();
			
			Iterator<String> iter=json.keys();
			while(iter.hasNext()){
				String key=iter.next();
				JSONArray jarray=json.optJSONArray(key);
				jlist.add(jarray);
				plist.add(key);
			}
			// The row count comes from the first column's array, and the columns are read as
			// parallel arrays. A shorter column gives empty strings, since optString returns ""
			// past the end. Example: data {a:[1,2],b:[x,y]} with titles A and B gives
			// "A:1\nB:x\n", a dash line, then "A:2\nB:y\n" and another dash line.
			int num=jlist.isEmpty()?0:jlist.get(0).length();
			for(int i=0;i<num;i++){
				for(int n=0;n<jlist.size();n++){
					String key=plist.get(n);
					content=content
							+thash.get(key)
							+":"
							+jlist.get(n).optString(i)
							+"\n";
				}
				// Separator line written after each row.
				content=content+"\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\n";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return content;
	}
	/**
	 * Collects every paramhsah value whose key starts with name and numbers them 0, 1, 2 in
	 * HashMap iteration order, which need not match insertion order. A prefix match also catches
	 * longer names: for name "pic", both "pic1" and "picture" match. Grid positions and
	 * getImagesCount index by these contiguous keys.
	 */
	private HashMap<Integer, String> getImageHash(String name){
		HashMap<Integer, String> hash=new HashMap<Integer, String>();
		String key;
		String value;
		Iterator<String> iter=paramhsah.keySet().iterator();
		int index=0;
		while(iter.hasNext()){
			key=iter.next();
			value=paramhsah.get(key);
			if(key.startsWith(name)){
				hash.put(index, value);
				index++;
			}
		}
		return hash;
	}
	/**
	 * Only the "pic" and "file" types get a section. The heading is added before the entry check,
	 * so a field with no stored entries still shows its title with an empty grid and no click
	 * handler.
	 */
	private void addFileView(ArrayList<FilesBean> filelist) {
		if(filelist==null)return;
		for(int i=0;i<filelist.size();i++){
			final FilesBean fb=filelist.get(i);
			if(fb.getType().equals("pic")){
				View view=LayoutInflater.from(context).inflate(R.layout.pic_choice_view, null);
				TextView tv=(TextView) view.findViewById(R.id.tv_title);
				GridViewWihtoutScroll grid=(GridViewWihtoutScroll) view.findViewById(R.id.gridview);
				tv.setText(fb.getTitle());
				ll_file.addView(view);
				final HashMap<Integer, String> pathNames=getImageHash(fb.getName());
				if(pathNames!=null && pathNames.size()==0){
					continue;
				}
				filetitlehash.put(fb.getName(), fb.getTitle());
				final MyAdapter adapter=new MyAdapter();
				adapter.setMax(fb.getMax());
				adapter.setMin(fb.getMin());
				adaterhash.put(fb.getName(), adapter);
				adapter.setData(pathNames);
				grid.setAdapter(adapter);
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// A non-empty cell opens the image viewer on its fileurl together with
						// every url of this field. An empty cell offers album or camera, and any
						// entry that is not valid JSON contributes an empty url.
						Log.v("pathNames---->", pathNames.get(position)+"________"+position);
						if(pathNames.get(position)!=null && !pathNames.get(position).equals("")){
							ArrayList<String> imgList=new ArrayList<String>();
							Iterator<Integer> iter=pathNames.keySet().iterator();
							String value;
							int key;
							while(iter.hasNext()){
								key=iter.next();
								value=pathNames.get(key);
								String url="";
								try {
									url = new JSONObject(value).optString("fileurl");
								} catch (Exception e) {
									e.printStackTrace();
								}
								imgList.add(url);
							}
							
							
							String url="";
							try {
								url = new JSONObject(pathNames.get(position)).optString("fileurl");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Intent intent=new Intent(context, ImageShow.class);
							intent.putExtra("path", url);
							intent.putStringArrayListExtra("paths", imgList);
							startActivity(intent);
						}else{
							final String[] items={"相册","相机"};
							AlertDialog dialog=new AlertDialog.Builder(context).setTitle("选择图片来源").setItems(items, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									final String pDate = (String) DateFormat.format("yyyyMMddkkmmss",
											new Date().getTime());
									String s = Environment.getExternalStorageDirectory() + "/dh";
									String photoName = "image_" + pDate + ".jpg";
									photoName = photoName.trim();
									Activity a=(Activity) context;
									Intent intent = null;
									switch (which) {
									case 0:
										intent = new Intent(context, PicFileListActivity.class);
										intent.putExtra("requset", 20);
										// For the album, the picker is told how many more images
										// fit: max minus the count of leading non-empty entries.
										// At or above max, only a toast is shown. Example: max 3
										// with two entries passes 1.
										int count=getImagesCount(pathNames);
										if(count>=fb.getMax()){
											intent.putExtra("count", 0);
											Toast.makeText(context, "最多只能选取"+fb.getMax()+"张图片", Toast.LENGTH_SHORT).show();
										}else{
											currentSelect=fb.getName();
											intent.putExtra("count",fb.getMax()-getImagesCount(pathNames));
											a.startActivityForResult(intent, PICFILE);
										}
										break;
									case 1:
										final String pDate1 = (String) DateFormat.format("yyyyMMddkkmmss",
												new Date().getTime());
										intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
										// The camera writes into the dh folder of external
										// storage, and camerapath records that same path; both
										// this path and the intent's Uri use photoName, not
										// pDate1.
										Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()
												+ "/dh/", photoName));
										camerapath=Environment.getExternalStorageDirectory()
												+ "/dh/"+ photoName;
										currentSelect=fb.getName();
										intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
										a.startActivityForResult(intent, CAMERA);
										break;
									default:
										break;
									}
								}
							}).create();
							dialog.show();
						}
					}
				});
				
			}else if(fb.getType().equals("file")){
				final Activity activity=(Activity) context;
				View view=LayoutInflater.from(context).inflate(R.layout.pic_choice_view, null);
				TextView tv=(TextView) view.findViewById(R.id.tv_title);
				GridViewWihtoutScroll grid=(GridViewWihtoutScroll) view.findViewById(R.id.gridview);
				tv.setText(fb.getTitle());
				ll_file.addView(view);
				final HashMap<Integer, String> pathNames=getImageHash(fb.getName());
				if(pathNames!=null && pathNames.size()==0){
					continue;
				}
				filetitlehash.put(fb.getName(), fb.getTitle());
				final MyFileAdapter adapter=new MyFileAdapter();
				adapter.setMax(fb.getMax());
				adapter.setMin(fb.getMin());
				fileadapterhash.put(fb.getName(), adapter);
				adapter.setData(pathNames);
				grid.setAdapter(adapter);
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// A non-empty cell opens the download screen with its fileurl, filename
						// and the docid. An empty cell records the field in currentSelect and
						// starts FilesActivity for result FILE.
						Log.v("pathNames---->", pathNames.get(position)+"________"+position);
						if(pathNames.get(position)!=null && !pathNames.get(position).equals("")){
							String url="";
							String filename="";
							try {
								JSONObject jj=new JSONObject(pathNames.get(position));
								url =jj.optString("fileurl");
								filename=jj.optString("filename");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Intent intent=new Intent(context,FlowFileDownlaodActivity.class);
							intent.putExtra("url", url);
							intent.putExtra("name", filename);
							intent.putExtra("docid", docid);
							activity.startActivity(intent);
							
						}else{
							currentSelect=fb.getName();
							Intent intent = new Intent(context, FilesActivity.class);
							activity.startActivityForResult(intent, FILE);
						}
					}
				});
			}
		}
	}
	/**
	 * Counts entries from index 0 up to the first empty string, so {0:"a",1:"",2:"b"} gives 1.
	 * This relies on keys 0 to size-1 all being present, as getImageHash produces them.
	 */
	private int getImagesCount(HashMap<Integer, String> hash) {
		int flag=0;
		for(int i=0;i<hash.size();i++){
			if(hash.get(i).equals("")){
				break;
			}else{
				flag=i+1;
			}
		}
		return flag;
	}
	private String getToPost(String url) {
		String temp="";
		if(url.contains("?")){
			temp=url.split("\\?")[0];
			if(!temp.startsWith("http://")){
				temp="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+temp;
			}
		}
		Log.v("getToPost-->", url+"__");
		Log.v("getToPost--->", ""+temp);
		return temp;
	}
	/**
	 * Splits on '&' after removing spaces and skips the first piece, which still carries the path
	 * and the first parameter. A piece needs text after '=': "p?x=1&y=2&z=" yields only y=2,
	 * because split drops z's empty trailing value.
	 */
	private HashMap<String, String> getUrlHash(String url){
		HashMap<String, String> param=new HashMap<String, String>();
		String[] ss=url.replace(" ", "").split("&");
		if(ss==null || ss.length<=1)return param;
		String pair;
		for(int i=1;i<ss.length;i++){
			pair=ss[i];
			if(pair.contains("=")){
				String[] kv=pair.split("=");
				if(kv.length>1){
					param.put(kv[0], kv[1]);
				}
			}
		}
		return param;
	}
	/**
	 * Copies BaseInfo's entry under the input's name, storing "" when BaseInfo has none, so
	 * paramhsah does not get null for that key.
	 */
	private void setParamHash(InputBean ib) {
		if(baseinfo==null)return;
		if(baseinfo.getInfoHash(ib.getName())==null){
			paramhsah.put(ib.getName(), "");
		}else{
			paramhsah.put(ib.getName(), baseinfo.getInfoHash(ib.getName()));
		}
	}
	/**
	 * Normalises null or empty to "", so later isEmpty checks and string concatenation see one
	 * form.
	 */
	private void setParamHash(String key,String value) {
		if(StringUtil.isEmpty(value)){
			paramhsah.put(key, "");
		}else{
			paramhsah.put(key, value);
		}
	}
	/**刷新
	 * @param key
	 */
	private void refresh(String key) {
		// Clears every shown input whose src template contains ^{key} and sets a prompt asking to
		// choose it again. It then recurses with that input's name, so if B's src uses ^{a} and
		// C's uses ^{b}, refresh("a") clears B and then C.
		for(int i=0;i<ll_view.getChildCount();i++){
			TextView tv=(TextView) ll_view.getChildAt(i);
			InputBean ib=(InputBean) tv.getTag();
			if(ib==null)continue;
			if(ib.getSrc().contains("^{"+key+"}")){
				paramhsah.put(ib.getName(), "");
				tv.setText("点击选择"+ib.getTitle());
				refresh(ib.getName());
			}
		}
	}
	/**
	 * 拼接成为参数
	 * @param url
	 * @return
	 */
	private HashMap<String, String> makepostHashmap(String url){
		// Turns the query part of a URL template into POST parameters; placeholder names may
		// contain only lowercase letters and underscores. ^{name} is filled from paramhsah, and an
		// empty value shows a toast naming the field and returns null, so the POST getCombleData
		// skips its request. ${name} is looked up in BaseInfo with the whole token, braces
		// included, as the key.
		HashMap<String, String> param=new HashMap<String, String>();
		String regEx="\\^\\{[a-z_]{1,}\\}";
		String regEx1="[\\^\\{\\}]";
		String regEx2="\\$\\{[a-z_]{1,}\\}";
		Pattern p = Pattern.compile(regEx);  
		Pattern p1 = Pattern.compile(regEx2);  
		if(url.contains("?") && url.length()>1){
			String[] ss=url.split("\\?", -1)[1].split("&");
			String temp;String key;
			Matcher m;Matcher m1;
			String value;
			String tempvalue;
			String tempv;
			for(int i=0;i<ss.length;i++){
				temp=ss[i];
				if(temp.contains("=") && temp.length()>1){
					// Only the text between the first and second '=' becomes the value, and split
					// with -1 keeps an empty value, so "k=" maps k to "".
					key=temp.split("=")[0];
					tempvalue=temp.split("=", -1)[1];
					param.put(key, tempvalue+"");
					// Each token is substituted inside the value. For example "id=^{docid}" maps
					// id to the paramhsah value of "docid".
					m=p.matcher(tempvalue);
					while(m.find()){
						tempv=m.group().replaceAll(regEx1,"");
						value=paramhsah.get(tempv);
						if(StringUtil.isEmpty(value)){
							Toast.makeText(context, "请先完成"+titlehash.get(m.group().replaceAll(regEx1,"")), Toast.LENGTH_SHORT).show();
							return null;
						}
						Log.v("p.matcher--->", tempv+"   "+value);
						// Replaces every occurrence of the token in the value built so far, while
						// matching continues over the original text.
						param.put(key, param.get(key).replace(m.group(), value+""));
					}
					m1=p1.matcher(tempvalue);
					while(m1.find()){
						tempv=m1.group();
						value=baseinfo.getInfoHash(tempv);
						Log.v("p1.matcher--->", tempv+"   "+value);
						// A missing BaseInfo entry is written as the text "null".
						param.put(key, param.get(key).replace(tempv, value+""));
					}
				}
			}
		}
		return param;
	}
	
	
	/**
	 * Runs the same two substitutions over the whole template, then prefixes the server base. An
	 * unfilled ^{} token shows a toast and returns "" with no prefix. Matching scans the original
	 * template, so substituted values are never rescanned.
	 */
	private String getUrl(String urlTemplate) {
		String url=urlTemplate;
		String regEx="\\^\\{[a-z_]{1,}\\}";
		String regEx1="[\\^\\{\\}]";
		String regEx2="\\$\\{[a-z_]{1,}\\}";
		Pattern p = Pattern.compile(regEx);  
		Matcher m = p.matcher(urlTemplate);
		String s1,s11;
		while(m.find()){
			s1=m.group();
			s11=paramhsah.get(s1.replaceAll(regEx1,""));
			if(StringUtil.isEmpty(s11)){
				Toast.makeText(context, "请先完成"+titlehash.get(s1.replaceAll(regEx1,"")), Toast.LENGTH_SHORT).show();
				return "";
			}
			url=url.replace(s1, s11);
		}
		
		 Pattern pp = Pattern.compile(regEx2);  
		 m = pp.matcher(urlTemplate);
		while(m.find()){
			s1=m.group();
			s11=baseinfo.getInfoHash(s1);
			url=url.replace(s1, s11);
		}
		
		url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+url;
		return url;
	}
	/**
	 * 获取combol_data 
	 * @param tv
	 * @param src
	 * @param ib
	 */
	private void getCombleData(final TextView tv, String src, final InputBean ib) {
		// GETs src and expects {SUCCESS, MSG}, where MSG is a JSON array of [key,label] pairs;
		// labels fill the dialog and keys are stored. The progress dialog is dismissed at the end
		// of each completion callback. With an empty src it is dismissed at once and no request is
		// sent.
		final ProgressDialog pd=new ProgressDialog(context);
		pd.setMessage("获取数据...");
		pd.show();
		MyNetProcess mnp=new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				if(isSuccess){
					if(object!=null){
						try{
							Log.v("getcomble data--->", ""+object);
							JSONObject json=new JSONObject(object.toString());
							boolean success=json.optBoolean("SUCCESS");
							if(success){
								JSONArray jarray=new JSONArray(json.optString("MSG"));
								final String[] items=new String[jarray.length()];
								final String[] keys=new String[jarray.length()];
								for(int i=0;i<jarray.length();i++){
									items[i]=jarray.optJSONArray(i).optString(1);
									keys[i]=jarray.optJSONArray(i).optString(0);
								}
								AlertDialog dialog=new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Log.v("getcombol--->", "__"+paramhsah.get(ib.getName())+"__"+ib.getName()+"___"+keys[which]+"___");
										// Changing an already set value to a different key also
										// clears dependent fields through refresh. A first choice,
										// or the same key again, just stores the key and label.
										if(! StringUtil.isEmpty(paramhsah.get(ib.getName()))
												&& 
												! paramhsah.get(ib.getName()).equals(keys[which])){
											paramhsah.put(ib.getName(), keys[which]);
											tv.setText(items[which]);
											refresh(ib.getName());
										}else{
											paramhsah.put(ib.getName(), keys[which]);
											tv.setText(items[which]);
										}
									}
								}).create();
								dialog.show();
							}
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
				}else{
					Toast.makeText(context, "获取数据失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
				pd.dismiss();
			}
		});
		if(!StringUtil.isEmpty(src)){
			mnp.doGet(src, context);
		}else{
			pd.dismiss();
		}
	}
	/**
	 * Same as the GET variant but POSTs param. A null param, as makepostHashmap returns when a
	 * placeholder is unfilled, skips the request.
	 */
	private void getCombleData(final TextView tv, String url, HashMap<String, String> param, final InputBean ib) {
		final ProgressDialog pd=new ProgressDialog(context);
		pd.setMessage("获取数据...");
		pd.show();
		MyNetProcess mnp=new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				if(isSuccess){
					if(object!=null){
						try{
							Log.v("getcomble data--->", ""+object);
							JSONObject json=new JSONObject(object.toString());
							boolean success=json.optBoolean("SUCCESS");
							if(success){
								JSONArray jarray=new JSONArray(json.optString("MSG"));
								final String[] items=new String[jarray.length()];
								final String[] keys=new String[jarray.length()];
								for(int i=0;i<jarray.length();i++){
									items[i]=jarray.optJSONArray(i).optString(1);
									keys[i]=jarray.optJSONArray(i).optString(0);
								}
								AlertDialog dialog=new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Log.v("getcombol--->", "__"+paramhsah.get(ib.getName())+"__"+ib.getName()+"___"+keys[which]+"___");
										if(! StringUtil.isEmpty(paramhsah.get(ib.getName()))
												&& 
												! paramhsah.get(ib.getName()).equals(keys[which])){
											paramhsah.put(ib.getName(), keys[which]);
											tv.setText(items[which]);
											refresh(ib.getName());
										}else{
											paramhsah.put(ib.getName(), keys[which]);
											tv.setText(items[which]);
										}
									}
								}).create();
								dialog.show();
							}
						}catch(JSONException e){
							e.printStackTrace();
						}
					}
				}else{
					Toast.makeText(context, "获取数据失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
				pd.dismiss();
			}
		});
		if(param!=null){
			mnp.doPost(url,param, context);
		}else{
			pd.dismiss();
		}
	}
	/**
	 * 图片适配器
	 *
	 */
	private class MyAdapter extends BaseAdapter{
		/**
		 * One cell per entry of a picture field: an empty entry shows the add icon, otherwise its
		 * fileurl is loaded by ImageLoader. Positions map directly to the keys from getImageHash.
		 * max and min are only stored and read back through the getters; getView does not use
		 * them.
		 */
		HashMap<Integer, String> pathNames=new HashMap<Integer, String>();
		private int max=9;
		private int min=0;
		
		private ImageLoader mLoader;
		public MyAdapter() {
			mLoader=ImageLoader.getInstance();
		}
		public void setMin(int m){
			this.min=m;
		}
		public int getMin(){
			return min;
		}
		public void setMax(int m){
			this.max=m;
		}
		public int getMax(){
			return max;
			
		}
		public void setData(HashMap<Integer, String> hash) {
			pathNames=hash;
		}
		public HashMap<Integer, String> getHash(){
			return pathNames;
		}
		@Override
		public int getCount() {
			return pathNames.size();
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
				v=LayoutInflater.from(context).inflate(R.layout.upload_friendcircle_item, null);
				holder.iv_pic=(ImageView) v.findViewById(R.id.iv_pic);
				v.setTag(holder);
			}else{
				holder=(HolderView) v.getTag();
			}
			Log.v("adapter poision-->", pathNames.get(position)+"---"+position);
			String fileJson= pathNames.get(position);
			String url="";
			try {
				// A non-JSON entry leaves url empty; the check below tests the raw entry, not the
				// url.
				url=new JSONObject(fileJson).optString("fileurl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(pathNames.get(position).equals("")){
				holder.iv_pic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				holder.iv_pic.setImageResource(R.drawable.friend_add_icon);
			}else{
				holder.iv_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
				mLoader.loadImage(url,holder.iv_pic);
			}
			return v;
		}
		
	}
	/**
	 * Kept in each cell's tag so a recycled cell skips findViewById.
	 */
	class HolderView{
		private ImageView iv_pic;
	}
	
	/**
	 * File cells load nothing: an empty entry shows the add icon and every other entry a generic
	 * file icon.
	 */
	private class MyFileAdapter extends BaseAdapter{
		HashMap<Integer, String> pathNames=new HashMap<Integer, String>();
		private int max=9;
		private int min=0;
		private ImageLoader mLoader;
		public MyFileAdapter() {
			mLoader=ImageLoader.getInstance();
		}
		public void setMin(int m){
			this.min=m;
		}
		public int getMin(){
			return min;
		}
		public void setMax(int m){
			this.max=m;
		}
		public int getMax(){
			return max;
			
		}
		public void setData(HashMap<Integer, String> hash) {
			pathNames=hash;
		}
		public HashMap<Integer, String> getHash(){
			return pathNames;
		}
		@Override
		public int getCount() {
			return pathNames.size();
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
				v=LayoutInflater.from(context).inflate(R.layout.upload_friendcircle_item, null);
				holder.iv_pic=(ImageView) v.findViewById(R.id.iv_pic);
				v.setTag(holder);
			}else{
				holder=(HolderView) v.getTag();
			}
			Log.v("adapter poision-->", pathNames.get(position)+"---"+position);
			if(pathNames.get(position).equals("")){
				holder.iv_pic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				holder.iv_pic.setImageResource(R.drawable.friend_add_icon);
			}else{
				holder.iv_pic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				holder.iv_pic.setImageResource(R.drawable.filetype);
			}
			return v;
		}
		
	}
	/**
	 * Stores longitude as "x" and latitude as "y" in paramhsah, only for network or GPS fixes; any
	 * other result type leaves both unchanged.
	 */
	private BDLocationListener mListener =new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation result)
		{
			if(result!=null){
				if (result.getLocType() != BDLocation.TypeServerError) 
				{
					if (result.getLocType() == BDLocation.TypeNetWorkLocation 
							||result.getLocType() == BDLocation.TypeGpsLocation) 
					{
						paramhsah.put("x", result.getLongitude()+"");
						paramhsah.put("y", result.getLatitude()+"");
					}
				}
			}
		}
	};
	
}
