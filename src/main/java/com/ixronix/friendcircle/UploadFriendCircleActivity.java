/*
 * Lets the user compose a status post of text, face tags and up to nine pictures, then sends it to
 * a server servlet. Picture slots live in pathNames, keyed from 0 upward, where an empty string
 * marks the trailing slot that the grid draws as an add icon. Choosing an album or camera image
 * fills that slot and appends a new empty one while fewer than nine entries exist, and deleting a
 * picture shifts the later entries down. Results from the picture picker, the camera and the
 * remind-friend screen arrive through onActivityResult, and upload() turns the text, the reminded
 * names and the non-empty paths into one UploadUtil request.
 */
package com.ixronix.friendcircle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.Picture.PicFileListActivity;
import com.ixronix.dhjgjt.R;
import com.ixronix.friendcircle.UploadUtil.OnCompeleteUploadListener;
import com.ixronix.myspark.activity.SmiliesEditText;
import com.ixronix.myspark.adapter.ChatFaceGridAdapter;
import com.ixronix.myspark.util.BitmapUtil;
import com.ixronix.myspark.util.FaceUtil;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.NetStatus;
import com.ixronix.slide.GridViewWihtoutScroll;
import com.ixronix.slide.MyDialog;
import com.ixronix.slide.MyDialog.OnNativeClick;
import com.ixronix.slide.MyDialog.OnPositiveClick;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadFriendCircleActivity extends Activity {
	
	private SmiliesEditText et_input;
	private GridViewWihtoutScroll gridview;
	private Context context;
	private TextView tv_send;
	private ImageView iv_back;
	private RelativeLayout rl_want;
	private RelativeLayout rl_who;
	
	private MyAdapter adapter;
	private LinearLayout ll;
	private TextView tv_want;
	
	/**
	 * Slot index to image path. The entry "" is the add slot and sits last while fewer than nine
	 * pictures are chosen, so the map holds at most nine entries.
	 */
	private HashMap<Integer,String> pathNames = new HashMap<Integer,String>();
	/**
	 * Set just before the source dialog's choice is handled; onActivityResult joins photoPath and
	 * photoName to find the camera file.
	 */
	String photoName = "";
	private String photoPath = Environment.getExternalStorageDirectory()+"/dh";
	
	private ParamMng params;
	private ProgressDialog dialog;
	
	private ImageView iv_face;
	private GridView grid_face;
	private ImageView iv_clear;
	/**
	 * Tracks whether the face grid is showing, so one button can toggle it.
	 */
	private boolean isFace = false;
	/**
	 * Known face tags, used by judgeFace to decide whether a trailing bracketed run is one tag.
	 */
	private HashSet<String> faceSet = new HashSet<String>();
	
	private String strname = "";
	/**
	 * Phone data returned by the same screen, sent unchanged as the RYAT field.
	 */
	private String strphone = "";
	
	private FaceUtil faceUtil;
	ChatFaceGridAdapter cFaceGridAdapter;
	InputMethodManager imm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_friendcircle_activity);
		context = this;
		params = new ParamMng(context);
		params.init();
		faceUtil = new FaceUtil(context);
		imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

		initFace();
		initView();
	}
	
	private void initFace(){
		// Copies every static face name into faceSet for constant-time lookup.
		for (int i = 0; i < GlobalVariable.FACES_STATIC_NAME.length; i++) {
			faceSet.add(GlobalVariable.FACES_STATIC_NAME[i]);
		}
	}
	
	private void initView(){
		tv_want = (TextView) findViewById(R.id.tv_want);
		rl_want = (RelativeLayout) findViewById(R.id.rl_want);
		rl_who = (RelativeLayout) findViewById(R.id.rl_who);
		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		iv_face = (ImageView) findViewById(R.id.iv_face);
		grid_face = (GridView) findViewById(R.id.grid_face);
		tv_send = (TextView) findViewById(R.id.tv_send);
		et_input  = (SmiliesEditText) findViewById(R.id.et_input);
		gridview =  (GridViewWihtoutScroll) findViewById(R.id.gridview);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll = (LinearLayout) findViewById(R.id.ll);
		tv_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				upload();
			}
		});
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_input.addTextChangedListener(mTextWatcher);
		
		// Seeds the single empty slot so the grid starts with only the add icon.
		pathNames.put(0, "");
		adapter = new MyAdapter();
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(onItemListener);
		cFaceGridAdapter = new ChatFaceGridAdapter(context);
		iv_face.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The keyboard is hidden first so it does not cover the face grid being shown.
				imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
				if(isFace){
					iv_clear.setVisibility(View.GONE);
					grid_face.setVisibility(View.GONE);
					isFace = false;
				}else{
					iv_clear.setVisibility(View.VISIBLE);
					grid_face.setVisibility(View.VISIBLE);
					grid_face.setAdapter(cFaceGridAdapter);
					isFace = true;
				}
			}
		});
		grid_face.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Inserts the chosen tag at the cursor. The text is rebuilt as before-cursor + tag
				// + after-cursor, with the empty, start and end cases split out.
				int start = et_input.getSelectionStart();
				String str = et_input.getText().toString();
				if(str.equals("")){
					str = GlobalVariable.FACES_STATIC_NAME[position];
				}else if(start==0){
					str =GlobalVariable.FACES_STATIC_NAME[position] + str;
				}else if(start == str.length()){
					str = str + GlobalVariable.FACES_STATIC_NAME[position];
				}else{
					str = str.substring(0, start) + GlobalVariable.FACES_STATIC_NAME[position]+str.substring(start,str.length());
				}
				et_input.setText(str);
				// Puts the cursor after the first "]" at or after the old cursor, which is the end
				// of the inserted tag when the tag ends in "]".
				et_input.setSelection(str.indexOf("]",start)+1);
			}
		});
		
		iv_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				delete();
			}
		});
		
		rl_who.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,WhoCanSeeActivity.class);
				startActivityForResult(i, 12);
			}
		});
		
		rl_want.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,RemindFriendActivity.class);
				i.putExtra("name", strname);
				i.putExtra("phone", strphone);
				startActivityForResult(i, 13);
			}
		});
		
	}
	// Returns the text with its trailing face tag, or else its last character, removed.
	public String judgeFace(String str){
		String msg = "null";
		System.out.println("content:"+str+"-------------"+str.charAt(str.length()-1));
		if(str!=null){
			int l = str.length();
			String lastStr = str.substring(l-1,l);
			// When the text ends in "]", the scan walks back to the nearest "[". If that run up to
			// the end is a known face, the whole run is cut; if it is not, or no "[" exists, only
			// the last character goes.
			if("]".equals(lastStr)){
				System.out.println("1---------"+l);
				// Example: if "hi" + tag is passed and the tag is in faceSet, "hi" comes back. For
				// "a]" the scan reaches i == 0 without a "[" and returns "a".
				for (int i = l-1; i >=0; i--) {
					if(str.charAt(i) == '['){
						System.out.println(str.charAt(i)+"----"+i);
						String temp = str.substring(i,str.length());
						System.out.println("temp:"+temp);
						if(faceSet.contains(temp)){
							msg = str.substring(0,i);
							break;
						}else{
							msg = str.substring(0,str.length()-1);
							break;
						}
					}
					if(i==0){
						msg = str.substring(0,str.length()-1);
						break;
					}
					
				}
			}else{
				System.out.println("2");
				msg = str.substring(0,str.length()-1);
			}
		}
		
		return msg;
	}
	
	private void delete(){
		// Splits the text at the cursor, trims only the part before it with judgeFace, rejoins
		// both parts and re-parses faces. Example: "ab|cd" with the cursor at 2 gives
		// judgeFace("ab") = "a", so i = 1 and the cursor moves to 1.
		int c = et_input.getSelectionStart();
		// A cursor at 0 has nothing before it to remove, and judgeFace needs a non-empty string.
		if(c>0){
			String p = et_input.getText().toString();
			String temp = p.substring(0,c);
			String temp1 = p.substring(et_input.getSelectionStart(),p.length());
			String str = judgeFace(temp);
			et_input.setText(faceUtil.parseFace(str+temp1));
			int i = temp.length()-str.length();
			et_input.setSelection(c-i, c-i);
		}
		
		
	}
	private void upload(){
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("正在上传...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		
		// Each name in the strname JSON array becomes "@name", and the result is prepended to the
		// typed text in NR.
		String atname = "";
		if(!StringUtil.isEmpty(strname)){
			try {
				JSONArray jname = new JSONArray(strname);
				for(int i = 0; i< jname.length();i++){
					atname += "@"+jname.optString(i);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		String url = "http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.COM+"/servlet/AddNewStatus?ACTION=UPLOAD";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("JGBM", params.GetJGBM());
		param.put("JTBM", params.GetJTBM());
		param.put("XM", params.GetXM());
		param.put("CH", params.GetPhoneNumber());
		param.put("NR", atname+et_input.getText().toString());
		param.put("RYJSON", "");
		param.put("RYAT", strphone);
		
		
		// Picture count: with nine entries the last is either the empty slot (8 pictures) or a
		// picture (9). Otherwise one entry is the empty slot, so a size of 4 sends "3".
		if(pathNames.size()==9){
			if(pathNames.get(8).equals("")){
				param.put("TPSL", 8+"");
			}else{
				param.put("TPSL", 9+"");
			}
		}else{
			param.put("TPSL", pathNames.size()-1+"");
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		// SJ is the local send time as "yyyy-MM-dd HH:mm:ss". WD and JD are always sent as 0.
		param.put("SJ", sdf.format(date));
		param.put("WD", 0+"");
		param.put("JD", 0+"");
		
		// Files are keyed by their slot index as a string, and the empty add slot is left out.
		HashMap<String,String> pichash = new HashMap<String,String>();
		for (int i = 0; i < pathNames.size(); i++) {
			if(!pathNames.get(i).equals("")){
				pichash.put(i+"", pathNames.get(i));
			}
		}
		// The callback dismisses the progress dialog and reads the reply as JSON. SUCCESS true
		// returns RESULT_OK to the caller and closes this screen; anything else shows a failure
		// toast. A null reply only closes the dialog.
		UploadUtil upload = new UploadUtil(param,pichash).setOnCompeleteListener(new OnCompeleteUploadListener() {
			@Override
			public void onComplete(boolean isSuccess, Object object) {
				dialog.dismiss();
				if (object != null) {
					Log.v("upload friend object--->", object.toString());
					JSONObject result;
					try {
						result = new JSONObject(object.toString());
						if (result.optBoolean("SUCCESS") == true) {
							Toast.makeText(context,"上传成功", Toast.LENGTH_SHORT).show();
							UploadFriendCircleActivity.this.setResult(RESULT_OK);
							UploadFriendCircleActivity.this.finish();
						}else {
							Toast.makeText(context,"上传失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}				
					
				}
				
			}
		});
		// The built task runs only when the network is connected and there is either text or at
		// least one picture path. Every other branch dismisses the dialog itself, since no
		// callback will.
		if (NetStatus.isConnecting(context)) {
			if(StringUtil.isEmpty(et_input.getText().toString())&&isHashEmpty(pathNames)){
				dialog.dismiss();
				Toast.makeText(context,"请填写内容或者选择图片", Toast.LENGTH_SHORT).show();
			}else{
				upload.execute(url);
			}
		}else {
			dialog.dismiss();
			Toast.makeText(context,"网络不通", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns true when no slot from 0 to size-1 holds a non-empty path. The trailing "" slot
	 * therefore never counts as a picture.
	 */
	private boolean isHashEmpty(HashMap<Integer,String> hash){
		boolean flag = true;
		for (int i = 0; i < hash.size(); i++) {
			if(!StringUtil.isEmpty(hash.get(i))){
				flag =false; break;
			}
		}
		
		return flag;
	}
	
	
	/**
	 * beforeTextChanged records the old length and cursor, which afterTextChanged compares against
	 * once the edit is applied.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {    
	    
	    private CharSequence temp; 
	    private int editStart ;  
	    private int editEnd ;  
	   int lastLength = 0;
	   int location = 0;
	    public void beforeTextChanged(CharSequence s, int start,    
	            int count, int after) {    
	        temp = s;  
	        lastLength = s.length();
	        location = et_input.getSelectionStart();
	    }    
	      
	    public void onTextChanged(CharSequence s, int start, int before,    
	            int count) {    
	    }    
	      
	    public void afterTextChanged(Editable s) {    
	          
	        editStart = et_input.getSelectionStart();    
	        editEnd = et_input.getSelectionEnd();    
	          
	        // Over 500 characters, the span from one before the cursor to the selection end is
	        // deleted and the text and cursor are reset, so the typed character is dropped.
	        if (temp.length() > 500) { 
	        	Toast.makeText(context, "你输入的字数已经超过了限制！", Toast.LENGTH_SHORT).show();
	            s.delete(editStart-1, editEnd);
	            int tempSelection = editStart-1; 
	            et_input.setText(s);  
	            et_input.setSelection(tempSelection);      
	        }    
	        System.out.println(s.toString());
	       // Text that grew is re-parsed so new face tags render, and the cursor returns to the
	       // position recorded before the edit. setText re-enters this watcher, but that nested
	       // pass re-parses only if the length grows again.
	       if(lastLength<s.toString().length()){
	    	   et_input.setText(faceUtil.parseFace(s.toString()));
	    	   et_input.setSelection(location);
	       }
	    }    
	};
	
	private AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Tapping the empty slot asks for a picture source; tapping a filled slot asks to
			// delete that picture.
			if (pathNames.get(position).equals("")) {
				String[] items = { "相册", "相机" };
				AlertDialog dlg = new AlertDialog.Builder(context)
						.setTitle("选择图片来源")
						.setItems(items, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									final int which) {
								// A timestamped file name is prepared for the camera case; the
								// album case does not use it.
								String pDate = (String) DateFormat.format("yyyyMMddkkmmss",new Date().getTime());
								photoPath = Environment.getExternalStorageDirectory()+ "/dh";
								photoName = "image_"+pDate+".jpg";
								photoName = photoName.trim();
								switch (which) {
								case 0:
									Intent intent = new Intent(context,PicFileListActivity.class);
									intent.putExtra("requset", 20);
									// The picker is told how many more images it may return, 9
									// minus the leading filled slots. It is not opened at all when
									// nine are already chosen.
									if(getImagesCount(pathNames)>=9){
										intent.putExtra("count", 0);
										Toast.makeText(context,"最多只能选取9张图片", Toast.LENGTH_SHORT).show();
									}else{
										intent.putExtra("count", 9-getImagesCount(pathNames));
										startActivityForResult(intent, 0);
									}
									break;
								case 1:
									String pDate1 = (String) DateFormat.format("yyyyMMddkkmmss",new Date().getTime());
									// The camera writes full size into /dh/photoName, and result
									// code 1 reads it back from there.
									Intent intent1 = new Intent("android.media.action.IMAGE_CAPTURE");
									Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/dh/", photoName));
									intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
									startActivityForResult(intent1, 1);
								}
							}
						}).create();
				dlg.show();
				Log.v("photopath", photoPath+"   "+photoName);
			} else {
				final MyDialog dialog = new MyDialog(context);
				dialog.setMessage("确定删除这张照片吗？");
				dialog.show();
				dialog.setOnPositiveClick(new OnPositiveClick() {
					@Override
					public void onClick() {
						// Rebuilds the map one entry shorter. Indexes before position are copied,
						// and each later index takes its successor. Example: {0:a,1:b,2:c,3:""}
						// with position 1 becomes {0:a,1:c,2:""}.
						HashMap<Integer,String> temphash = new HashMap<Integer,String>();
						for (int i = 0; i < pathNames.size()-1; i++) {
							int flag;
							if(i>=position){
								flag = i+1;
								temphash.put(i, pathNames.get(flag));
							}else{
								flag = i;
								temphash.put(i, pathNames.get(flag));
							}
							
						}
						pathNames.clear();
						pathNames = temphash;
						// When the list was full with nine pictures, the shortened map ends in a
						// picture, so an empty slot is appended to bring the add icon back.
						if(!pathNames.get(pathNames.size()-1).equals("")){
							pathNames.put(pathNames.size(), "");
						}
						if (adapter != null) {
							adapter.notifyDataSetChanged();
							// The invalidate is posted so it runs after the grid has handled the
							// data change.
							gridview.post(new Runnable() {
								@Override
								public void run() {
									ll.invalidate();
								}
							});
						}
						dialog.dismiss();
					}
				});
				dialog.setOnNativeClick(new OnNativeClick() {
					@Override
					public void onClick() {
						dialog.dismiss();
					}
				});

			}
		}
	};
	/**
	 * One grid cell per slot. getItem and getItemId return null and 0, and getView reads pathNames
	 * by position directly.
	 */
	private class MyAdapter extends BaseAdapter {
		private ImageLoader mLoader = ImageLoader.getInstance();

		public MyAdapter() {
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
			View v = convertView;
			HolderView holder;
			// Reuses a recycled cell's holder when there is one and inflates a new cell only when
			// none is given.
			if (v == null) {
				holder = new HolderView();
				v = LayoutInflater.from(context).inflate(R.layout.upload_friendcircle_item, null);
				holder.iv_pic = (ImageView) v.findViewById(R.id.iv_pic);
				v.setTag(holder);
			} else {
				holder = (HolderView) v.getTag();
			}
			Log.v("adapter poision-->", pathNames.get(position)+ "---"+position+"");

			if (pathNames.get(position).equals("")) {
				holder.iv_pic.setScaleType(ScaleType.CENTER_INSIDE);
				holder.iv_pic.setImageResource(R.drawable.friend_add_icon);
			} else {
				holder.iv_pic.setScaleType(ScaleType.CENTER_CROP);
				// A filled slot is decoded at 70dp on each side whenever the cell is bound, and
				// center-cropped into the square.
				Bitmap bmp = BitmapUtil.readBitmapByPath(context, pathNames.get(position),StringUtil.dip2px(context, 70), StringUtil.dip2px(context, 70));
				holder.iv_pic.setImageBitmap(bmp);
			}
			return v;
		}

	}

	class HolderView {
		private ImageView iv_pic;
	}
	
	/**
	 * Runs the file work on a background thread behind a wait dialog. New paths start at the
	 * current empty slot's index, so the first one replaces the add slot. Example: {0:a,1:""}
	 * places new images at 1, 2 and onward.
	 */
	private void loadImageList(final ArrayList<String> vlist) {
		dialog = new ProgressDialog(context);
		dialog.setTitle("");
		dialog.setMessage("请稍等...");
		dialog.show();
		new Thread() {
			@Override
			public void run() {
				super.run();
				int index = pathNames.size()-1;
				HashMap<Integer,String> added = new HashMap<Integer,String>();
				for (int i = 0;i< vlist.size();i++) {
					File files = new File(vlist.get(i));
					System.out.println((pathNames.size()-1) + "-----------"+ vlist.get(i));
					// Files larger than 120 KB are decoded at up to 1000x1000 and re-saved under
					// /dh/.sendImage with quality 100; smaller files are used in place.
					if(files.length()/1024>120){
						Bitmap bm = BitmapUtil.readBitmapByPath(context, vlist.get(i),1000,1000);
						String pname = System.currentTimeMillis()+".jpg";
						BitmapUtil.saveBmpToSd2(bm, pname, 100);
						added.put(index+i, Environment.getExternalStorageDirectory()+"/dh/.sendImage/"+pname);
					}else{
						// Empty path strings from the picker are skipped.
						if(vlist.get(i).length()>0){
							added.put(index+i,vlist.get(i));
						}
					}
					
				}
				// The new entries are collected off the main thread. Merging them into pathNames,
				// the adapter refresh and dialog dismissal are passed to the handler, which runs
				// them on the main thread where it was created.
				handler.obtainMessage(0, added).sendToTarget();
			}
		}.start();

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Adds the collected entries, then appends a new empty slot only while fewer than
				// nine entries exist. Example: {0:a,1:""} plus two images gives size 3, so slot 3
				// becomes "".
				pathNames.putAll((HashMap<Integer,String>) msg.obj);
				if (pathNames.size() < 9) {
					pathNames.put(pathNames.size(), "");
				}
				dialog.dismiss();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Counts the leading filled slots and stops at the first "". Example: {0:a,1:b,2:""} gives 2,
	 * and nine filled slots give 9.
	 */
	private int getImagesCount(HashMap<Integer,String> hash){
		
		int flag = 0;
		for (int i = 0; i < hash.size(); i++) {
			if(hash.get(i).equals("")){
				break;
			}else{
				flag = i+1;
			}
		}
		return flag;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The album picker returns its chosen paths in the "imgs" extra.
			case 0:
				ArrayList<String> vlist = data.getStringArrayListExtra("imgs");
				loadImageList(vlist);
				break;
			case 1:
				// Same 120 KB rule as loadImageList, but at quality 90. The result fills the
				// current empty slot at size-1, and a new empty slot follows only while fewer than
				// nine entries exist.
				String path = photoPath+ "/"+photoName;
				File files = new File(path);
				if(files.length()/1024>120){
					Bitmap bm = BitmapUtil.readBitmapByPath(context, path,1000,1000);
					String pname = System.currentTimeMillis()+".jpg";
					BitmapUtil.saveBmpToSd2(bm, pname, 90);
					pathNames.put(pathNames.size()-1, Environment.getExternalStorageDirectory()+"/dh/.sendImage/"+pname);
				}else{
					pathNames.put(pathNames.size()-1, path);
				}
				if(pathNames.size()<9){
					pathNames.put(pathNames.size(), "");
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;
			// The returned names, a JSON array, are shown space-separated in tv_want. Null extras
			// are then turned into "" so later emptiness checks and RYAT always get a string.
			case 13:
				strphone = data.getStringExtra("phone");
				strname = data.getStringExtra("name");
				Log.v("remind info",strname+"__"+strphone);
				try {
					JSONArray jname = new JSONArray(strname);
					String name = "";
					for(int i = 0 ;i < jname.length();i++){
						name += " "+jname.optString(i);
					}
					tv_want.setText(name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (strphone == null) {
					strphone = "";
				}
				if (strname == null) {
					strname = "";
				}
				break;
			}

		}
	}

}
