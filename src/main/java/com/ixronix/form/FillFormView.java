/*
 * Builds a form screen for one notice type from a server JSON description, submits it, and caches
 * that JSON in a local file so the next opening can skip the request. Parsing fills a FormBean and
 * seeds paramhsah with the keys that must be non-empty at submit time. addInputView then turns
 * each input entry into a tappable row, and addFileView turns each file entry into a photo or file
 * grid. Each grid keeps one HashMap<Integer,String> of paths keyed from 0, with a trailing empty
 * string as the add cell. setCamera, setPic, setFile and setMember take picker results and depend
 * on currentSelect or choiceId having been set just before the picker was launched. Fields can
 * refer to other fields with ^{name} and to baseinfo with ${name}, and refresh clears dependent
 * fields when a value changes.
 */
package com.ixronix.form;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.ixronix.ContactsPlus.ChoicePeopleActivity;
import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.Picture.PicFileListActivity;
import com.ixronix.com.location.LocationService;
import com.ixronix.dhjgjt.R;
import com.ixronix.label.LabelListActivity;
import com.ixronix.myspark.activity.FilesActivity;
import com.ixronix.myspark.util.BitmapUtil;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.slide.GridViewWihtoutScroll;
import com.ixronix.slide.MyDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geometerplus.android.fbreader.FBReaderApplication;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FillFormView
{
	/**
	 * Resolves the value tokens of inputs, and ${name} tokens in URLs, to prefilled values through
	 * getInfoHash.
	 */
	private BaseInfo baseinfo;
	private Context context;
	private ParamMng params;
	private FormBean fb=new FormBean();
	//存储上传参数的hash表
	private HashMap<String, String> paramhsah=new HashMap<String, String>();
	/**
	 * Maps a field name to its title so that validation toasts can name the field that is missing.
	 * x and y are added here when the form asks for a position.
	 */
	private HashMap<String, String> titlehash=new HashMap<String, String>();
	/**
	 * Maps a field name to its src string. It is filled by inputJsonParse for every input entry.
	 */
	private HashMap<String, String> srchash=new HashMap<String, String>();
	/**
	 * Maps a grid name to its title, which the minimum-count toasts in submit use.
	 */
	private HashMap<String, String> filetitlehash=new HashMap<String, String>();
	/**
	 * Rebuilt on each submit. Keys are the grid name plus a 1-based counter, and values are local
	 * file paths handed to UploadFormUtil.
	 */
	private HashMap<String, String> filehash=new HashMap<String, String>();
	/**
	 * Maps a picture grid name to its adapter. The adapter's map is the live list of chosen paths
	 * for that grid.
	 */
	private HashMap<String, MyAdapter> adaterhash=new HashMap<String, MyAdapter>();
	/**
	 * Maps a file grid name to its adapter. It works the same way as adaterhash but holds
	 * non-image files.
	 */
	private HashMap<String, MyFileAdapter> fileadapterhash=new HashMap<String, MyFileAdapter>();
	private View rootView;
	private String tzlx;
	private LinearLayout ll_file;
	private LinearLayout ll_view;
	private TextView tv_submit;
	private LocationService locationService;

	/**
	 * Name of the grid whose picker was launched last. setCamera, loadImageList, loadFileList and
	 * the handler all look up their adapter by it, so it must be set before
	 * startActivityForResult.
	 */
	private String currentSelect;
	/**
	 * Path handed to the camera as EXTRA_OUTPUT. setCamera later reads the photo from this path.
	 */
	private String camerapath;
	/**
	 * Name of the choicemember input that launched the member picker. setMember uses it to find
	 * the row to update.
	 */
	private String choiceId;
	/**
	 * Views are bound before the form is loaded because both the cached path and the fetched path
	 * end in addInputView and addFileView, which add children to ll_view and ll_file.
	 */
	public FillFormView(final Context c,String tz)
	{
		context=c;
		tzlx=tz;
		rootView=LayoutInflater.from(c).inflate(R.layout.fill_form_view, null);
		
		params = new ParamMng(context);
		params.init();
		baseinfo=new BaseInfo(context);
		
		initView(rootView);
		
		
		String str="";
	
		try
		{
			// The cache file is named after the notice type plus "content" and is written by
			// jsonParse on every SUCCESS reply. If the read throws, str stays empty and the form
			// is fetched from the server instead.
			str=StringUtil.readFile(tzlx+"content", context);
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		if(StringUtil.isEmpty(str))
		{
			getFormData();
		}else
		{
			Log.v("read file--->", str+"__");
			jsonParse(str);
			// Same three-way outcome as the fetch callback. A missing action closes the activity.
			// An empty cando builds the views at once. Otherwise the cando URL is resolved and
			// checked by isAccess before any view is built.
			if(paramhsah==null&&paramhsah.size()==0)
			{
				Activity act=(Activity) context;
				act.finish();
				Toast.makeText(act, "客户端无法发送该类型通告", Toast.LENGTH_SHORT).show();
			}else if(fb==null||fb.getAction()==null)
			{
				Activity	act=(Activity) context;
				act.finish();
				Toast.makeText(act, "客户端无法发送该类型通告", Toast.LENGTH_SHORT).show();
			}else if (StringUtil.isEmpty(fb.getCando()))
			{
				addInputView(fb.getInputlist());
				addFileView(fb.getFileslist());
			}else
			{
				isAccess(getUrl(fb.getCando()));
			}
		}
	}
	private void initView(View view)
	{
		ll_file=(LinearLayout) view.findViewById(R.id.ll_file);
		ll_view=(LinearLayout) view.findViewById(R.id.ll_view);
		tv_submit=(TextView) view.findViewById(R.id.tv_submit);
		// The submit button is the only view wired to clickListener, so its switch has a single
		// real case.
		tv_submit.setOnClickListener(clickListener);
	}
	private  View.OnClickListener clickListener=new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.tv_submit:
				submit();
				break;

			default:
				break;
			}
		}
	};
	public View getView()
	{
		return rootView;
	}
	/**
	 * Only network or GPS fixes are accepted. Each accepted fix overwrites x with the longitude
	 * and y with the latitude, so submit always sends the latest fix.
	 */
	private BDLocationListener mListener=new BDLocationListener()
	{
		
		public void onReceiveLocation(BDLocation location) {
			if (location != null && location.getLocType() != BDLocation.TypeServerError
					&& (location.getLocType() == BDLocation.TypeNetWorkLocation||location.getLocType()==BDLocation.TypeGpsLocation)) {

				paramhsah.put("x", location.getLongitude()+"");
				paramhsah.put("y", location.getLatitude()+"");
			}
		}
	};
	/**
	 * Fetches the form description for this tzlx. On a failed request nothing is shown and the
	 * activity stays open; a reply without a form finishes it.
	 */
	private void getFormData()
	{
		// Endpoint built from GlobalVariable's host, port and path. JTBM, TZLX and SJHM identify
		// the group, notice type and phone number for the lookup.
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
				+ GlobalVariable.COM + "/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestTZLX&METHOD=GetTzlxBZ2";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("JTBM", params.GetJTBM());
		param.put("TZLX", tzlx);
		param.put("SJHM", params.GetPhoneNumber());
		new MyNetProcess().setOnCompeleteListener
		(new MyNetProcess.OnCompeleteListener() 
			{
				public void onComplete(boolean isSuccess, Object object)
				{
					if(isSuccess&&object!=null)
					{
						Log.v("object", object.toString()+"__");
						// The reply text has the same shape as the cached file, so it goes through
						// the same jsonParse and branch logic as the constructor.
						jsonParse(object.toString());
						if(paramhsah==null&&paramhsah.size()==0)
						{
							Activity act=(Activity) context;
							act.finish();
							Toast.makeText(act, "客户端无法发送该类型通告", Toast.LENGTH_SHORT).show();
						}else if(fb==null||fb.getAction()==null)
						{
							Activity	act=(Activity) context;
							act.finish();
							Toast.makeText(act, "客户端无法发送该类型通告", Toast.LENGTH_SHORT).show();
						}else if (StringUtil.isEmpty(fb.getCando()))
						{
							addInputView(fb.getInputlist());
							addFileView(fb.getFileslist());
						}else
						{
							isAccess(getUrl(fb.getCando()));
						}
					}
					

					
				}
			}).doPost(url, param,context);
		
	}

	/**
	 * Safe to call when no position was requested, because locationService is only assigned in
	 * jsonParse when position is "1".
	 */
	public void stopLocation() {
		if (locationService != null) {
			locationService.unregisterListener(mListener);
			locationService.stop();
		}
	}
	/**
	 * Parses the outer reply, whose MSG value is itself a JSON string. Only a SUCCESS reply is
	 * cached and copied into fb. Any parse failure is printed and fb keeps its earlier fields.
	 */
	private void jsonParse(String str)
	{
		try
		{
			JSONObject json=null;
			json=new JSONObject(str);
			if(json.optBoolean("SUCCESS"))
			{
				
						// The exact reply text is cached, so the constructor can later replay it
						// through this same method.
						StringUtil.writeFile(tzlx+"content", str,context);
						
					
					
				
				
				JSONObject j=new JSONObject(json.optString("MSG"));
				fb.setTitle(j.optString("title"));
				fb.setComment(j.optString("comment"));
				fb.setPosition(j.optString("position"));
				// A position of "1" makes location part of the submitted data.
				if(j.optString("position")!=null&&j.optString("position").equals("1"))
				{
					// Blank x and y values make submit refuse to send until a fix has filled them,
					// because submit rejects any empty value. titlehash gives that toast its field
					// name.
					paramhsah.put("x", "");
					paramhsah.put("y", "");
					paramhsah.put("gpstype", "bd09");
					titlehash.put("x", "位置");
					titlehash.put("y", "位置");
					Activity cat=(Activity) context;
					// The shared LocationService lives on the application object, which assumes
					// the context is an Activity whose application is an FBReaderApplication.
					locationService=((FBReaderApplication)cat.getApplication()).locationService;
					locationService.setLocationOption(locationService.getDefaultLocationClientOption());
					locationService.registerListener(mListener);
					locationService.start();
				}
				fb.setAction(j.optString("action"));
				fb.setTzlx(j.optString("tzlx"));
				fb.setUplinkcode(j.optString("code"));
				fb.setCando(j.optString("cando"));
				Log.v("jsonParse--->", j.optString("title")+"  "+j.optString("title"));
				// The input and files arrays are converted back to text and parsed by the two
				// helpers. inputJsonParse also fills paramhsah, titlehash and srchash as a side
				// effect.
				fb.setInputlist(inputJsonParse(j.optJSONArray("input").toString()));
				fb.setFileslist(filesJsonParse(j.optJSONArray("files").toString()));
				
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
	/**
	 * A Handler created with no arguments binds to the looper of the constructing thread.
	 * loadImageList and loadFileList post here so that adapters are only updated off their worker
	 * threads.
	 */
	private Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// what 0 targets the picture adapter of currentSelect, and what 1 targets the file
				// adapter. msg.obj is the same path map after the worker thread has filled it.
				adaterhash.get(currentSelect).setData((HashMap<Integer, String>) msg.obj);
				adaterhash.get(currentSelect).notifyDataSetChanged();
				break;
			case 1:
				fileadapterhash.get(currentSelect).setData((HashMap<Integer, String>) msg.obj);
				fileadapterhash.get(currentSelect).notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Permission check for forms with cando. A SUCCESS reply builds the views from the already
	 * parsed fb. A refusal or a network failure closes the activity with a toast.
	 */
	private void isAccess(String url)
	{
		new MyNetProcess().setOnCompeleteListener
		(new MyNetProcess.OnCompeleteListener()
		{
			public void onComplete(boolean isSuccess, Object object)
			{
				if(isSuccess)
				{
					if(object!=null)
					{
						
						try
						{
							JSONObject json=new JSONObject(object.toString());
							if(json.optBoolean("SUCCESS"))
							{
								addInputView(fb.getInputlist());
								addFileView(fb.getFileslist());
							}else
							{
								Activity act=(Activity) context;
								act.finish();
								Toast.makeText(context, "您没有操作权限", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						
					}
					

					
				}else
				{
					Activity act=(Activity) context;
					act.finish();
					Toast.makeText(context, "请检查网络连接", Toast.LENGTH_SHORT).show();
				}
			}
		}).doGet(url,context);
	}
	/**
	 * One FilesBean per entry. optInt yields 0 for a missing max or min, and optString yields ""
	 * for missing text. Only the types "pic" and "file" get a view later.
	 */
	private ArrayList<FilesBean> filesJsonParse(String str)
	{
		ArrayList<FilesBean> fileslist=new ArrayList<FilesBean>();
		try
		{
			JSONArray jarray=new JSONArray(str);
			for (int i = 0; i < jarray.length(); i++)
			{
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
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return fileslist;
	}
	/**
	 * Builds InputBeans. optString returns "" for missing keys, which is why the equals calls
	 * below never see null from the JSON.
	 */
	private ArrayList<InputBean> inputJsonParse(String str)
	{
		ArrayList<InputBean> inputlist=new ArrayList<InputBean>();
		try
		{
			JSONArray jarray=new JSONArray(str);
			for (int i = 0; i < jarray.length(); i++)
			{
				InputBean ib=new InputBean();
				JSONObject j=jarray.optJSONObject(i);
				ib.setName(j.optString("name"));
				ib.setReadonly(j.optString("readonly"));
				ib.setSrc(j.optString("src"));
				ib.setTitle(j.optString("title"));
				ib.setType(j.optString("type"));
				ib.setValue(j.optString("value"));
				ib.setVisible(j.optString("visible"));
				ib.setDatatype(j.optString("datatype"));
				ib.setRank(j.optString("rank"));
				ib.setMustfill(j.optString("mustfill"));
				ib.setFormat(j.optString("format"));
				Log.v("inputjson--->", "__"+ib.getVisible()+"___"+ib.getName()+"  "+j.optString("visible"));
				inputlist.add(ib);
				// Only must-fill fields enter paramhsah here. Since submit rejects blank values,
				// putting "" makes the field required. A non-empty value token is resolved through
				// baseinfo as a default.
				if(ib.getMustfill().equals("1"))
				{
					if(ib.getValue().equals(""))
					{
						paramhsah.put(ib.getName(), "");
					}else
					{
						paramhsah.put(ib.getName(), baseinfo.getInfoHash(ib.getValue()));	
					}
						
				}
				// Every input, required or not, gets a title and src entry. Other code resolves
				// ^{name} references and toasts through these two maps.
				titlehash.put(ib.getName(), ib.getTitle());
				srchash.put(ib.getName(), ib.getSrc());
				
			}
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		
		return inputlist;
		
	}
	/**
	 * Adds one grid per file entry to ll_file. A "pic" grid offers the album or the camera, a
	 * "file" grid opens FilesActivity, and any other type is skipped.
	 */
	private void addFileView(ArrayList<FilesBean> filelist)
	{
		if(filelist==null)return;
		for (int i = 0; i < filelist.size(); i++)
		{
			final FilesBean fb=filelist.get(i);
			if(fb.getType().equals("pic"))
			{
				View view=LayoutInflater.from(context).inflate(R.layout.pic_choice_view, null);
				final TextView tv=(TextView) view.findViewById(R.id.tv_title);
				final GridViewWihtoutScroll grid=(GridViewWihtoutScroll) view.findViewById(R.id.gridview);
				tv.setText(fb.getTitle());
				ll_file.addView(view);
				// Path map shared by the click listener and the adapter. It starts as {0:""}, a
				// single add cell.
				final HashMap<Integer, String> pathNames=new HashMap<Integer, String>();
				pathNames.put(0, "");
				filetitlehash.put(fb.getName(), fb.getTitle());
				final MyAdapter adapter=new MyAdapter();
				adapter.setMax(fb.getMax());
				adapter.setMin(fb.getMin());
				// Registered under the field name so that submit, setCamera and loadImageList can
				// find this grid later.
				adaterhash.put(fb.getName(), adapter);
				adapter.setData(pathNames);
				grid.setAdapter(adapter);
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
						{
							Log.v("pathNames---->", pathNames.get(position)+"________"+position);
							// Tapping a cell that holds a path asks whether to delete it. Tapping
							// the empty add cell opens the source choice instead.
							if(pathNames.get(position)!=null&&!pathNames.get(position).equals(""))
							{
								final MyDialog dialog = new MyDialog(context);
								dialog.setMessage("确定删除这张照片吗？");
								dialog.show();
								dialog.setOnPositiveClick(new MyDialog.OnPositiveClick() {
									
									public void onClick() {
										// Deletion shifts later entries down by one. For example,
										// {0:a,1:b,2:""} with position 0 becomes {0:b,1:""}. The
										// map is cleared and refilled rather than replaced, so the
										// adapter keeps the same object.
										HashMap<Integer, String> temphash=new HashMap<Integer, String>();
										for (int i = 0; i < pathNames.size()-1; i++) {
											int flag=i;
											if(flag>=position)
												temphash.put(i, pathNames.get(flag+1));
											else
												temphash.put(i, pathNames.get(flag));
										}
										pathNames.clear();
										Iterator<Integer> iter=temphash.keySet().iterator();
										while (iter.hasNext())
										{
											int idx=iter.next();
											String value=temphash.get(idx);
											pathNames.put(idx, value);
											
										}
										// Re-adds the add cell when the grid had been full. For
										// example, with max 2, {0:a,1:b} minus b gives {0:a}, then
										// {0:a,1:""}.
										if(!pathNames.get(pathNames.size()-1).equals(""))
											pathNames.put(pathNames.size(), "");
										if(adapter!=null)
										{
											adapter.setData(pathNames);
											adapter.notifyDataSetChanged();
										}
										dialog.dismiss();
									}
								});
								dialog.setOnNativeClick(new MyDialog.OnNativeClick() {
									
									public void onClick() {
										dialog.dismiss();
									}
								});
								
							}else
							{
								String[] items = { "相册", "相机" };
								new AlertDialog.Builder(context)
								.setTitle("选择图片来源")
								.setItems(items,
										new DialogInterface.OnClickListener()
										{

											
											public void onClick(
													DialogInterface dialog,
													int which)
											{
												// Timestamp for the camera file name. kk is the 1–24
												// hour field of Android's DateFormat.
												String pDate = (String) DateFormat
														.format("yyyyMMddkkmmss",
																new Date()
																		.getTime());
												String s = Environment
														.getExternalStorageDirectory()
														+ "/dh";
												String photoName = "image_"
														+ pDate + ".jpg";
												photoName = photoName.trim();
											
												Activity activity=(Activity) context;
												switch (which)
												{
												// 相册
												case 0:
													Intent intent=new Intent(context, PicFileListActivity.class);
													intent.putExtra("requset", 20);
													// When the leading filled cells already reach max,
													// only a toast is shown. The break skips
													// startActivityForResult.
													if(getImagesCount(pathNames)>=fb.getMax())
													{
														intent.putExtra("count", 0);
														Toast.makeText(context, "最多只能选取"+fb.getMax()+"张图片", Toast.LENGTH_SHORT).show();
														break;
													}
													currentSelect=fb.getName();
													// The album picker is told how many images may still
													// be chosen. For example, max 9 with 3 images gives
													// 6.
													intent.putExtra("count", fb.getMax()-getImagesCount(pathNames));
													activity.startActivityForResult(intent, PICFILE);
													break;
												// 相机
												case 1:
													String s11 = (String) DateFormat
															.format("yyyyMMddkkmmss",
																	new Date()
																			.getTime());
													intent = new Intent(
															"android.media.action.IMAGE_CAPTURE");
													Uri imageUri = Uri
															.fromFile(new File(
																	Environment
																			.getExternalStorageDirectory()
																			+ "/dh/",
																	photoName));
													// Kept so that setCamera can read the same file the
													// camera was told to write under the dh folder of
													// external storage.
													camerapath=Environment
															.getExternalStorageDirectory()
													+ "/dh/"+photoName;
													currentSelect=fb.getName();

													intent.putExtra(
															MediaStore.EXTRA_OUTPUT,
															imageUri);
													activity.startActivityForResult(
															intent, CAMERA);
													break;
												}
											}
										}).create().show();
							}
						}});
			}else if(fb.getType().equals("file"))
			{
				final Activity activity=(Activity) context;
				View view=LayoutInflater.from(context).inflate(R.layout.pic_choice_view, null);
				final TextView tv=(TextView) view.findViewById(R.id.tv_title);
				final GridViewWihtoutScroll grid=(GridViewWihtoutScroll) view.findViewById(R.id.gridview);
				tv.setText(fb.getTitle());
				ll_file.addView(view);
				final HashMap<Integer, String> pathNames=new HashMap<Integer, String>();
				pathNames.put(0, "");
				filetitlehash.put(fb.getName(), fb.getTitle());
				final MyFileAdapter adapter=new MyFileAdapter();
				adapter.setMax(fb.getMax());
				adapter.setMin(fb.getMin());
				fileadapterhash.put(fb.getName(), adapter);
				adapter.setData(pathNames);
				grid.setAdapter(adapter);
				grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
						{
							Log.v("pathNames---->", pathNames.get(position)+"________"+position);
							if(pathNames.get(position)!=null&&!pathNames.get(position).equals(""))
							{
								final MyDialog dialog = new MyDialog(context);
								dialog.setMessage("确定删除此文件吗？");
								dialog.show();
								dialog.setOnPositiveClick(new MyDialog.OnPositiveClick() {
									
									public void onClick() {
										HashMap<Integer, String> temphash=new HashMap<Integer, String>();
										for (int i = 0; i < pathNames.size()-1; i++) {
											int flag=i;
											if(flag>=position)
												temphash.put(i, pathNames.get(flag+1));
											else
												temphash.put(i, pathNames.get(flag));
										}
										pathNames.clear();
										Iterator<Integer> iter=temphash.keySet().iterator();
										while (iter.hasNext())
										{
											int idx=iter.next();
											String value=temphash.get(idx);
											pathNames.put(idx, value);
											
										}
										if(!pathNames.get(pathNames.size()-1).equals(""))
											pathNames.put(pathNames.size(), "");
										if(adapter!=null)
										{
											adapter.setData(pathNames);
											adapter.notifyDataSetChanged();
										}
										dialog.dismiss();
									}
								});
								dialog.setOnNativeClick(new MyDialog.OnNativeClick() {
									
									public void onClick() {
										dialog.dismiss();
									}
								});
								
							}else
							{
								// The file picker is not told any limit. loadFileList only stops
								// re-adding the add cell once max is reached.
								currentSelect=fb.getName();
								Intent intent=new Intent(context, FilesActivity.class);
								activity.startActivityForResult(intent, FILE);
							}
						}});
			}
		}
		
		
	}
	/**
	 * Adds one centred TextView per visible input to ll_view. Its text is a prompt until a value
	 * exists, and its tag is the InputBean, which setMember and refresh rely on.
	 */
	@SuppressLint("NewApi")
	private void addInputView(ArrayList<InputBean> inputlist)
	{
		if(inputlist==null)return;
		
		for (int i = 0; i < inputlist.size(); i++)
		{
			final InputBean ib=inputlist.get(i);
			Log.v("addview--->", ib.getVisible()+"__");
			// Inputs whose visible is not "1" get no row, but their paramhsah defaults from
			// inputJsonParse still apply at submit.
			if(ib.getVisible().equals("1"))
			{
				final TextView tv=new TextView(context);
				tv.setBackgroundResource(R.drawable.circle_shape_blue_select);
				LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(StringUtil.dip2px(context, 30), StringUtil.dip2px(context, 10), StringUtil.dip2px(context, 30), StringUtil.dip2px(context, 5));
				tv.setMinHeight(StringUtil.dip2px(context, 40));
				tv.setLayoutParams(lp);
				// The prompt wording differs between typed text and every chooser type.
				if(ib.getType().equals("text"))
				{
					tv.setText("点击输入"+ib.getTitle());
				}else
				{
					tv.setText("点击选择"+ib.getTitle());
				}
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(context.getResources().getColor(R.color.blue_color));
				// Must-fill rows get a small left icon sized in dp: 5 to 13 wide and 8 high.
				if(ib.getMustfill().equals("1"))
				{
					Drawable image=context.getResources().getDrawable(R.drawable.must_fill_icon); 
					image.setBounds(StringUtil.dip2px(context, 5), 0, StringUtil.dip2px(context, 13), StringUtil.dip2px(context, 8));
						tv.setCompoundDrawables(image, null, null, null);
				}
				ll_view.addView(tv);
				// A read-only row is disabled, so its click listener never fires, but any
				// prefilled value still goes into paramhsah below.
				if(ib.getReadonly().equals("1"))
					tv.setEnabled(false);
				// setMember and refresh cast every child of ll_view to TextView and read this tag,
				// so nothing else may be added to ll_view.
				tv.setTag(ib);
				// A non-empty baseinfo value for the value token replaces the prompt and becomes
				// the submitted value.
				String value=baseinfo.getInfoHash(ib.getValue());
				Log.v("value--->", "___"+value+"___"+ib.getValue()+"__");
				if(value!=null&&!value.equals(""))
				{
					tv.setText(value);
					paramhsah.put(ib.getName(), value);
				}
				
				// The last member choice is restored from a file named by the form's code, which
				// setMember writes as JSON with names and phones.
				if(ib.getType().equals("choicemember"))
				{
					String member = null;
					try
					{
						member = StringUtil.readFile(fb.getUplinkcode(), context);
					} catch (IOException e)
					{
						e.printStackTrace();
					}
					if (!StringUtil.isEmpty(member))
					{
					
						JSONObject json;
						try
						{
							json = new JSONObject(member);
							// getString throws when phones is missing, and that is caught below,
							// so the row keeps its prompt.
							paramhsah.put(ib.getName(), json.getString("phones"));
							tv.setText(json.optString("names"));
						} catch (JSONException e)
						{
							e.printStackTrace();
						}catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				tv.setOnClickListener(new View.OnClickListener()
				{
					
					public void onClick(View v)
					{
						// Typed input goes through InputDialog. The datatype picks the keyboard:
						// int gives digits, float gives digits with a decimal point, and anything
						// else gives the default.
						if(ib.getType().equals("text"))
						{
							final InputDialog idialog=new InputDialog(context);
							if(ib.getDatatype()==null||ib.getDatatype().equals(""))
							{
								
							}else if(ib.getDatatype().equals("int"))
							{
								idialog.setInputType(InputType.TYPE_CLASS_NUMBER);
							}else if (ib.getDatatype().equals("float"))
							{
								idialog.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
							}
							// Empty branch, so the rank only affects validation on confirm.
							if(ib.getRank()!=null&!ib.getRank().equals(""))
							{
								
							}
							idialog.setTitle("请输入"+ib.getTitle());
							idialog.setOnInputPositiveListener(new InputDialog.OnInputPositiveListener() {
								
								public void click()
								{
									// Blank input only shows a toast and closes the dialog, and
									// the stored value is left unchanged.
									if(StringUtil.isEmpty(idialog.getInput()))
									{
										Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
										idialog.dismiss();
									}else if(ib.getRank()!=null&!ib.getRank().equals(""))
									{
										// The rank is "min" or "min,max". Any other count of parts
										// leaves both bounds "" and skips the range checks after
										// parsing.
										int lenght=ib.getRank().split(",").length;
										String min="";
										String max="";
										if(lenght==1)
										{
											min=ib.getRank().split(",")[0];
										}else if (lenght==2)
										{
											min=ib.getRank().split(",")[0];
											max=ib.getRank().split(",")[1];
										}
										float count;
										try
										{
											// A rank forces the input to be numeric. A non-number
											// shows a toast and returns with the dialog still
											// open.
											count=Float.parseFloat(idialog.getInput());
										} catch (NumberFormatException e)
										{
											Toast.makeText(context, "请输入数字", Toast.LENGTH_SHORT).show();
											return;
										}
										if(lenght==1)
										{
											
											// The lower bound is exclusive. With rank "0", the
											// value 0 is rejected and 0.5 is accepted.
											if(count>Float.parseFloat(min))
											{
												
												// Re-entering the shown text just closes the dialog,
												// so dependent fields are not cleared by refresh.
												if(tv.getText().toString().equals(idialog.getInput()))
												{
													idialog.dismiss();	
												}else
												{
													tv.setText(idialog.getInput());
													
													paramhsah.put(ib.getName(), idialog.getInput());
													refresh(ib.getName());
													idialog.dismiss();
												}
												
											}else
											{
												Toast.makeText(context, "数值必须大于"+min
														, Toast.LENGTH_SHORT).show();
											}
												
										}else if (lenght==2)
										{
											// Both bounds are exclusive. With rank "0,100", 50
											// passes while 0 and 100 are rejected, and the dialog
											// stays open.
											if(count>Float.parseFloat(min)&&count<Float.parseFloat(max))
											{
													
												
												if(tv.getText().toString().equals(idialog.getInput()))
												{
													idialog.dismiss();	
												}else
												{
													tv.setText(idialog.getInput());
													
													paramhsah.put(ib.getName(), idialog.getInput());
													refresh(ib.getName());
													idialog.dismiss();
												}
											}else
											{
												Toast.makeText(context, "数值必须在"+min+"--"+max+"之间"
														, Toast.LENGTH_SHORT).show();
											}
												
										}
									}else
									{
										if(tv.getText().toString().equals(idialog.getInput()))
										{
											idialog.dismiss();	
										}else
										{
											tv.setText(idialog.getInput());
											
											paramhsah.put(ib.getName(), idialog.getInput());
											refresh(ib.getName());
											idialog.dismiss();
										}
											
									}
									
								}
							}).setOnInputNegativeListener(new InputDialog.OnInputNegativeListener() {
								
								public void click() {
									idialog.dismiss();
								}
							}).show();
						}else if (ib.getType().equals("combol"))
						{
							// getToPost gives the absolute endpoint without its query string.
							// makepostHashmap turns the query into POST values and returns null
							// when a referenced field is blank, in which case no request is made.
							getCombleData(tv, getToPost(ib.getSrc()),makepostHashmap( ib.getSrc()),ib);
							
								
								
						}else if ( ib.getType().equals("choicemember"))
						{
							Activity activity=(Activity) context;
							choiceId=ib.getName();
							// With a src the member list comes from a resolved URL. Without one,
							// LabelListActivity is used. Both return under REQUESTCODE.
							if(!StringUtil.isEmpty(ib.getSrc()))
							{
								Intent intent=new Intent(context, ChoicePeopleActivity.class);
								intent.putExtra("src", getUrl(ib.getSrc()));
								activity.startActivityForResult(intent, REQUESTCODE);
							}else
							{
								Intent intent=new Intent(context, LabelListActivity.class);
								activity.startActivityForResult(intent, REQUESTCODE);
							}
							
						}else if(ib.getType().equals("date"))
						{
							 DatePickerDialog.OnDateSetListener datesetting=new DatePickerDialog.OnDateSetListener() {
		                            
		                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		                            	// DatePicker months are 0-based, so 1 is added before
		                            	// formatting.
		                            	int i=monthOfYear+1;
		                            	String format=ib.getFormat();
		                            	// The yyyy, MM and dd placeholders are swapped for the
		                            	// year and a zero-padded month and day. For example, month
		                            	// index 2 and day 5 give 03 and 05.
		                            	String ss=format.replaceAll("yyyy", year+"");
		                            	if(i>9)
			                            	ss= ss.replaceAll("MM", i+"");
		                            	else
			                            	ss= ss.replaceAll("MM", "0"+i);
		                            	if(dayOfMonth>9)
			                            	ss= ss.replaceAll("dd", dayOfMonth+"");
		                            	else
			                            	ss= ss.replaceAll("dd", "0"+dayOfMonth);
		                            	// With no format the text falls back to year-month-day
		                            	// without padding, for example 2 becomes 3 and 5 stays 5.
		                            	String s1 = year + "-" + i + "-" + dayOfMonth;
		                            	if(StringUtil.isEmpty(format))
		                            		ss=s1;
		                            	
										
		                            	paramhsah.put(ib.getName(), ss);
		                            	tv.setText(ss);
		                            }
		                        };
		                        
							
							 // StringUtil.getMonth() is treated as 1-based, hence the minus one
							 // for the picker.
							 DatePickerDialog datePickerDialog=new DatePickerDialog(context, datesetting, StringUtil.getYear(), StringUtil.getMonth()-1, StringUtil.getDay());
							 
							 String format=ib.getFormat();
							 if(!StringUtil.isEmpty(format))
							 {
								 	// hide the day/month/year spinners the format doesn't use
								 	if(!format.contains("dd"))
									((ViewGroup)((ViewGroup) datePickerDialog.getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
			                        // Child indexes 0, 1 and 2 inside the picker's first two
			                        // nested ViewGroups are taken as the year, month and day
			                        // spinners, so this depends on the picker's internal layout.
			                        if(!format.contains("MM"))
			                        	((ViewGroup)((ViewGroup) datePickerDialog.getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
			                        if(!format.contains("yyyy"))
			                        	((ViewGroup)((ViewGroup) datePickerDialog.getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
		                           
							 }
								datePickerDialog.show();
								
						}else if(ib.getType().equals("time"))
						{
							TimePickerDialog.OnTimeSetListener setting=new TimePickerDialog.OnTimeSetListener() {
								
								
								// The time is stored as hour:minute:00 without zero padding. For
								// example, 9 and 5 give 9:5:00.
								public void onTimeSet(TimePicker view, int hour, int minute) {
									paramhsah.put(ib.getName(), hour+":"+minute+":"+"00");
									tv.setText(hour+":"+minute+":"+"00");
								}
							};
							// The picker opens at 0:00 in 24-hour mode.
							TimePickerDialog timePickerDialog=new TimePickerDialog(context, setting, 0, 0, true);
							timePickerDialog.show();
							
						}
					}
				});
			}
		}

	}
	/**
	 * Validates in order: every paramhsah value must be non-empty, then every picture grid, then
	 * every file grid must hold at least its min paths. The first failure shows a toast and stops.
	 */
	public void submit()
	{
		if(paramhsah==null&&paramhsah.size()==0)
		{
			Toast.makeText(context, "客户端无法发送该类型通告", Toast.LENGTH_SHORT).show();
			return;
		}
		if(fb==null||fb.getAction()==null)
		{
			Toast.makeText(context,"客户端无法发送该类型通告",  Toast.LENGTH_SHORT).show();
			return;
		}
		Iterator<String> iterparam=paramhsah.keySet().iterator();
		while(iterparam.hasNext())
		{
			String key=iterparam.next();
			String value=paramhsah.get(key);
			if(StringUtil.isEmpty(value))
			{
				Toast.makeText(context, "请完成"+titlehash.get(key)+"的数据", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		// getHashNotEmptyCount ignores the add cell. For example, min 2 with {0:a,1:""} counts 1
		// and is rejected.
		Iterator<String> iteradapter=adaterhash.keySet().iterator();
		while(iteradapter.hasNext())
		{
			String key=iteradapter.next();
			MyAdapter adapter=adaterhash.get(key);
			HashMap<Integer, String> hash=adapter.getHash();
			if(adapter.getMin()>getHashNotEmptyCount(hash))
			{
				Toast.makeText(context, filetitlehash.get(key)+"至少需要添加"+adapter.getMin()+"张图片", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		
		Iterator<String> iterfile=fileadapterhash.keySet().iterator();
		while(iterfile.hasNext())
		{
			String key=iterfile.next();
			MyFileAdapter adapter=fileadapterhash.get(key);
			HashMap<Integer, String> hash=adapter.getHash();
			if(adapter.getMin()>getHashNotEmptyCount(hash))
			{
				Toast.makeText(context, filetitlehash.get(key)+"至少需要添加"+adapter.getMin()+"个文件", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		
		// filehash is cleared first so that paths from an earlier failed submit are not sent
		// twice.
		filehash.clear();
		 iteradapter=adaterhash.keySet().iterator();
		while(iteradapter.hasNext())
		{
			String key=iteradapter.next();
			MyAdapter adapter=adaterhash.get(key);
			HashMap<Integer, String> hash=adapter.getHash();
			
			Iterator<Integer> iter=hash.keySet().iterator();
			 // flag counts every key, the add cell included, and only non-empty paths are stored.
			 // So "photo" with {0:a,1:""} yields photo1 to a.
			 int flag=0;
			while (iter.hasNext())
			{
				int i=iter.next();
				String path=hash.get(i);
				flag++;
				if(!StringUtil.isEmpty(path))
				{
					filehash.put(key+flag, path);
				}
			}
		}
		//添加其他的文件
		iteradapter=fileadapterhash.keySet().iterator();
		while(iteradapter.hasNext())
		{
			String key=iteradapter.next();
			MyFileAdapter adapter=fileadapterhash.get(key);
			HashMap<Integer, String> hash=adapter.getHash();
			
			Iterator<Integer> iter=hash.keySet().iterator();
			 int flag=0;
			while (iter.hasNext())
			{
				int i=iter.next();
				String path=hash.get(i);
				flag++;
				if(!StringUtil.isEmpty(path))
				{
					filehash.put(key+flag, path);
				}
			}
		}
		final ProgressDialog pd=new ProgressDialog(context);
		pd.setMessage("正在提交...");
		pd.show();
		String url;
		// An absolute action is used as is. Otherwise it is appended to the server base built from
		// GlobalVariable.
		if(fb.getAction().startsWith("http://")||fb.getAction().startsWith("https://"))
		{
			url=fb.getAction();
		}else
		{
			url="http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
						+ GlobalVariable.COM+fb.getAction();
		}
		UploadFormUtil upload=new UploadFormUtil(paramhsah, filehash,context).setOnCompeleteListener(new UploadFormUtil.OnCompeleteUploadListener()
		{
			
			public void onComplete(boolean isSuccess, Object object) {
				pd.dismiss();
				if(isSuccess)
				{
					if(object!=null)
					{
						Log.v("UploadFormUtil--->", object.toString()+"__");
						try
						{
							JSONObject json=new JSONObject(object.toString());
							// Success returns RESULT_OK to the caller, closes the activity and
							// stops location updates. A non-SUCCESS reply only shows a toast, so
							// the user can retry.
							if(json.optBoolean("SUCCESS"))
							{
								Toast.makeText(context	, "提交成功", Toast.LENGTH_SHORT).show();
								Activity activity=(Activity) context;
								activity.setResult(Activity.RESULT_OK);
								activity.finish();
								if(locationService!=null)
									locationService.stop();
								
							}else
							{
								Toast.makeText(context	, "提交失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						
					}
					

					
				}else
				{
					Toast.makeText(context	, "网络不稳定", Toast.LENGTH_SHORT).show();
				}
			}
		});
		upload.execute(url);
		
	}
	/**
	 * Counts non-empty paths at keys 0 to size-1. It assumes the keys are contiguous from 0, as
	 * every writer in this class keeps them.
	 */
	private int getHashNotEmptyCount(HashMap<Integer, String> hash)
	{
		int flag=0;
		for (int i = 0; i < hash.size(); i++) {
			if(!StringUtil.isEmpty(hash.get(i)))
				flag++;
		}
		return flag;
	}
	/**
	 * Request codes passed to startActivityForResult: REQUESTCODE for the member pickers, FILE for
	 * FilesActivity, PICFILE for the album and CAMERA for the camera.
	 */
	public static final int REQUESTCODE=33;
	public static final int FILE=11;
	public static final int PICFILE=21;
	public static final int CAMERA=22;
	/**
	 * Stores the photo taken for currentSelect. camerapath and currentSelect must both have been
	 * set by the camera branch of the picture grid.
	 */
	public void setCamera() {
		String path=camerapath;
		File files = new File(path);
		HashMap<Integer, String> pathNames=adaterhash.get(currentSelect).getHash();
		// Photos over 120 whole kilobytes are decoded at up to 1000 by 1000, saved at quality 90
		// under a millisecond-stamped name, and that copy is used instead.
		if(files.length()/1024>120)
		{
		
			Bitmap bm = BitmapUtil.readBitmapByPath(context, path, 1000, 1000);
			String pname = System.currentTimeMillis() + ".jpg";
			BitmapUtil.saveBmpToSd2(bm, pname, 90);
			// The path goes into the trailing add cell at size-1.
			pathNames.put(pathNames.size()-1, Environment.getExternalStorageDirectory()
					+ "/dh/.sendImage/" + pname);
		}else {
			pathNames.put(pathNames.size()-1, path);
		}
		// A new add cell is appended only while the grid is below max. For example, with max 3,
		// {0:""} becomes {0:p,1:""}, while with max 1 it stays {0:p}.
		if(pathNames.size()<adaterhash.get(currentSelect).getMax())
		{
			pathNames.put(pathNames.size(), "");
		}
		if(adaterhash.get(currentSelect)!=null)
		{
			adaterhash.get(currentSelect).setData(pathNames);
			adaterhash.get(currentSelect).notifyDataSetChanged();
		}
		
		
	}
	/**
	 * Entry point for album results. The work runs in loadImageList on a worker thread.
	 */
	public void setPic(ArrayList<String> imglist)
	{
		loadImageList(imglist);
	}
	public void setFile( ArrayList<String> filelist)
	{
		loadFileList(filelist);	
	}
	/**
	 * Fills the current picture grid from a list of chosen paths while a progress dialog is shown.
	 * The result is posted to the handler with what 0 for the redraw.
	 */
	private  void loadImageList(final ArrayList<String> vlist) {

		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle("");
		dialog.setMessage("请稍等...");
		dialog.show();

		new Thread() {
			@Override
			public void run()
			{
				super.run();
				HashMap<Integer, String> pathNames=adaterhash.get(currentSelect).getHash();
				// Writing starts at the add cell. For example, {0:a,1:""} plus two images writes
				// keys 1 and 2.
				int index=pathNames.size()-1;
				for (int i = 0; i < vlist.size(); i++) {
					File files = new File(vlist.get(i));
					System.out.println((pathNames.size()-1)
							+ "-----------" + vlist.get(i));
					// Large images get the same recompression as setCamera, and each copy is named
					// by the current millisecond.
					if (files.length() / 1024 > 120) {
						Bitmap bm = BitmapUtil.readBitmapByPath(context,
								vlist.get(i), 1000, 1000);
						String pname = System.currentTimeMillis() + ".jpg";
						BitmapUtil.saveBmpToSd2(bm, pname, 90);
						pathNames.put(index+i, Environment
								.getExternalStorageDirectory()
								+ "/dh/.sendImage/" + pname);
					} else {
						if(vlist.get(i).length() >0)
							pathNames.put(index+i, vlist.get(i));
					}
				}
				dialog.dismiss();
				// After the batch, an add cell is appended only if the grid is still below max.
				if(pathNames.size()<adaterhash.get(currentSelect).getMax())
				{
					pathNames.put(pathNames.size(), "");
				}
				Message msg=new Message();
				msg.obj=pathNames;
				msg.what=0;
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Same flow as loadImageList for the file grid of currentSelect, without size checks or
	 * recompression, posting what 1.
	 */
	private void loadFileList(final ArrayList<String> vlist)
	{
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle("");
		dialog.setMessage("请稍等...");
		dialog.show();

		new Thread() {
			@Override
			public void run()
			{
				super.run();
				HashMap<Integer, String> pathNames=fileadapterhash.get(currentSelect).getHash();
				int index=pathNames.size()-1;
				for (int i = 0; i < vlist.size(); i++) {
					File files = new File(vlist.get(i));
					System.out.println((pathNames.size()-1)
							+ "-----------" + vlist.get(i));
					
						if(vlist.get(i).length() >0)
							pathNames.put(index+i, vlist.get(i));
					}
				
				dialog.dismiss();
				if(pathNames.size()<fileadapterhash.get(currentSelect).getMax())
				{
					pathNames.put(pathNames.size(), "");
				}
				Message msg=new Message();
				msg.obj=pathNames;
				msg.what=1;
				handler.sendMessage(msg);
			}
		}.start();
	}
		
	
	/**
	 * Counts the leading filled cells up to the first empty one. For example, {0:a,1:b,2:""} gives
	 * 2, and a full {0:a,1:b} also gives 2.
	 */
	private int getImagesCount(HashMap<Integer, String> hash)
	{
		int flag=0;
		for (int i = 0; i < hash.size(); i++)
		{
			if(hash.get(i).equals(""))
				return flag;
			else
				flag=i+1;
			
		}
		return flag;
	}
	
	/**
	 * Finds the row of the choicemember input named choiceId. It shows the names and submits the
	 * phones.
	 */
	public void setMember(String names,String phones)
	{
		 for (int i = 0; i < ll_view.getChildCount(); i++) {
			
			
				TextView tv=(TextView) ll_view.getChildAt(i);
				InputBean ib=(InputBean) tv.getTag();
				if(ib.getType().equals("choicemember")&&ib.getName().equals(choiceId))
				{
					tv.setText(names);
					paramhsah.put(ib.getName(), phones);
					JSONObject j=new JSONObject();
					try
					{
						j.put("names", names);
						j.put("phones", phones);
						// The choice is saved under the form's code so that addInputView can
						// restore it the next time this form opens.
						StringUtil.writeFile(fb.getUplinkcode(), j.toString(), context);
					} catch (JSONException e)
					{
						e.printStackTrace();
					} catch (IOException e)
					{
						e.printStackTrace();
					}catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			 
		}
	}
	/**
	 * Returns the endpoint part of a src. For example, "/q/list?x=1" becomes the server base plus
	 * "/q/list". A src without "?" yields "".
	 */
	private String getToPost(String url)
	{
		String temp = "";
		if(url.contains("?"))
		{
			
			 temp=url.split("\\?")[0];
			 if(!temp.startsWith("http://")&&!temp.startsWith("https://"))
			 temp="http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
						+ GlobalVariable.COM+temp;
		}
		Log.v("getToPost-->", url+"__");
		Log.v("getToPost--->", temp+"");
		return temp;
	}
	/**
	 * Spaces are removed, and the first &-segment, which holds the path and first pair, is
	 * skipped. For example, "a?x=1&y=2&z=3" gives {y:2, z:3}. Pairs without a value after "=" are
	 * dropped.
	 */
	private HashMap<String, String> getUrlHash(String url)
	{
		HashMap<String, String> param=new HashMap<String, String>();
		String[] ss=url.replace(" ", "").split("&");
		if(ss!=null&&ss.length>1)
		{
			for (int i = 1; i < ss.length; i++) {
				String str=ss[i];
				if(str.contains("="))
				{
					String[] kv=str.split("=");
					if(kv.length>1)
					{
						param.put(kv[0], kv[1]);
					}
				}
			}
		}
		return param;
	}
	/**
	 * Puts the baseinfo value for the field's own name into paramhsah, or "" when there is none,
	 * so the field counts as unfilled at submit.
	 */
	private void setParamHash(InputBean ib)
	{
		if(baseinfo!=null)
		{
			 if(baseinfo.getInfoHash(ib.getName())==null)
			 {
				 paramhsah.put(ib.getName(), "");
			 }else
			 {
				 paramhsah.put(ib.getName(), baseinfo.getInfoHash(ib.getName()));
			 }
		}
	}
	/**
	 * Normalises an empty value to "" before storing it, so submit treats it as unfilled.
	 */
	private void setParamHash(String key,String value)
	{
		 if(StringUtil.isEmpty(value))
		 {
			 paramhsah.put(key, "");
		 }else
		 {
			 paramhsah.put(key, value);
		 }
	}
	/**
	 * Clears every row whose src mentions ^{key}, then recurses on that row. For example, with
	 * city depending on province and district on city, changing province clears city and then
	 * district.
	 */
	private void refresh(String key)
	{
		for (int i = 0; i < ll_view.getChildCount(); i++) {
			
			
			TextView tv=(TextView) ll_view.getChildAt(i);
			InputBean ib=(InputBean) tv.getTag();
			// The match is a plain substring test on the src text, so it only finds dependants
			// that refer to key through the ^{...} form.
			if(ib!=null&&ib.getSrc().contains("^{"+key+"}"))
			{
				paramhsah.put(ib.getName(), "");
				tv.setText("点击选择"+ib.getTitle());
				refresh(ib.getName());
			}
		 
	}
	}
	/**
	 * Builds POST parameters from the query part of src. ^{name} is replaced by the current form
	 * value, which must already be filled, or a toast names the field and null is returned.
	 * ${name} is looked up in baseinfo using the whole token. Each token is spliced into the value.
	 * For example, "id=^{city}" sends id set to the city value.
	 * Names match only lowercase letters and underscores.
	 */
	private HashMap<String, String> makepostHashmap(String url)
	{
		// regEx matches ^{name} tokens, regEx1 strips the ^, { and } characters to get the name,
		// and regEx2 matches ${name} tokens.
		HashMap<String, String> param=new HashMap<String, String>();
		String regEx = "\\^\\{[a-z_]{1,}\\}";
		String regEx1 = "[\\^\\{\\}]";
		String regEx2 = "\\$\\{[a-z_]{1,}\\}";
		Pattern p = Pattern.compile(regEx);
		Pattern p1 = Pattern.compile(regEx2);
		if(url.contains("?")&&url.length()>1)
		{
			// The limit -1 keeps empty trailing parts, so "a?" still yields one empty query.
			String[] ss=url.split("\\?", -1)[1].split("&");
			for (int i = 0; i < ss.length; i++)
			{
				String temp=ss[i];
				if(temp.contains("=")&&temp.length()>1)
				{
					String key=temp.split("=")[0];
					String tempvalue=temp.split("=", -1)[1];
					// The raw value is stored first. Each match below then edits that stored value
					// in place, so several tokens in one value are all replaced.
					param.put(key, tempvalue+"");
					Matcher m=p.matcher(tempvalue);
					while (m.find())
					{
						String tempv=m.group().replaceAll(regEx1, "");
						String value=paramhsah.get(tempv);
						if(StringUtil.isEmpty(value))
						{
							Toast.makeText(context, "请先完成"+titlehash.get(m.group().replaceAll(regEx1, "")), Toast.LENGTH_SHORT).show();
							return null;
						}
						Log.v("p.matcher--->",tempv+"   "+value);
						// Tokens are replaced inside the stored value. For example, "k=a^{city}b"
						// with city 12 becomes "a12b".
						param.put(key, param.get(key).replace(m.group(), value+""));
					}
					Matcher m1=p1.matcher(tempvalue);
					while (m1.find())
					{
						String tempv=m1.group();
						String value=baseinfo.getInfoHash(tempv);
						Log.v("p1.matcher--->",tempv+"   "+value);
						param.put(key, param.get(key).replace(tempv, value+""));
					}
				}
			}
		}
		return param;
	}
	/**
	 * Resolves ^{name} from form values and ${name} from baseinfo, then makes the URL absolute.
	 * For example, "/x?cid=^{city}" with city 12 becomes the server base plus "/x?cid=12".
	 */
	private String getUrl(String str)
	{
		String url=str;
		String regEx = "\\^\\{[a-z_]{1,}\\}";
		String regEx1 = "[\\^\\{\\}]";
		String regEx2 = "\\$\\{[a-z_]{1,}\\}";
		Pattern p = Pattern.compile(regEx);
		Matcher m=p.matcher(str);
		while (m.find())
		{
			String s=m.group();
			String s1=paramhsah.get(s.replaceAll(regEx1, ""));
			if(StringUtil.isEmpty(s1))
			{
				Toast.makeText(context, "请先完成"+titlehash.get(s.replaceAll(regEx1, "")), Toast.LENGTH_SHORT).show();
				// A blank referenced field shows a toast and returns "", so the caller gets an
				// empty URL.
				return "";
			}
			url=url.replace(s, s1);
		}
		Pattern pp = Pattern.compile(regEx2);
		Matcher mm=pp.matcher(str);
		// Matching runs on the original str while replacing in url, so ^{...} replacements above
		// cannot create new ${...} matches.
		while (mm.find())
		{
			String s=mm.group();
			String s1=baseinfo.getInfoHash(s);
				
			url=url.replace(s, s1);
			}
		if(!url.startsWith("http://")&&!url.startsWith("https://"))
		{
			url= "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
					+ GlobalVariable.COM + url;
		}
		return url;
	}
	/**
	 * GET variant. It fetches choice pairs for a combo row and shows them in a list dialog. An
	 * empty src makes no request and just closes the progress dialog.
	 */
	private void getCombleData(final TextView tv,String src,final InputBean ib)
	{
		final ProgressDialog pd=new ProgressDialog(context);
		pd.setMessage("获取数据...");
		pd.show();
		MyNetProcess mnp=new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener()
		{
			
			public void onComplete(boolean isSuccess, Object object)
			{
				if(isSuccess)
				{
					if(object!=null)
					{
						try
						{
							Log.v("getcomble data--->", object+"");
							JSONObject json=new JSONObject(object.toString());
							if(json.optBoolean("SUCCESS"))
							{
								// MSG is a JSON array of pairs. Index 0 is the key that gets
								// submitted and index 1 is the label that gets shown.
								JSONArray jarray=new JSONArray(json.optString("MSG"));
								final String[] items=new String[jarray.length()];
								final String[] keys=new String[jarray.length()];
								for (int i = 0; i < jarray.length(); i++)
								{
									items[i]=jarray.optJSONArray(i).optString(1);
									keys[i]=jarray.optJSONArray(i).optString(0);
								}
								new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {
										Log.v("getcombol--->", "__"+paramhsah.get(ib.getName())+"__"+ib.getName()+"___"+keys[which]+"___");
											 // Dependent fields are cleared only when a different
											 // key replaces an earlier non-empty one. A first
											 // pick, or picking the same key again, leaves them
											 // alone.
											 if(!StringUtil.isEmpty(paramhsah.get(ib.getName()))&&!paramhsah.get(ib.getName()).equals(keys[which]))
												{
													paramhsah.put(ib.getName(), keys[which]);
													tv.setText(items[which]);
													refresh(ib.getName());
												}else
												{
													paramhsah.put(ib.getName(), keys[which]);
													tv.setText(items[which]);
												}
											
									}
								}).create().show();
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						
					}
					

					
				}else
				{
					Toast.makeText(context, "获取数据失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
				pd.dismiss();
			}
		});
		if(!StringUtil.isEmpty(src))
			mnp.doGet(src, context);
		else
			pd.dismiss();
	}
	/**
	 * POST variant used by addInputView. A null param, from makepostHashmap, means a referenced
	 * field was blank, so no request is sent.
	 */
	private void getCombleData(final TextView tv,String url,HashMap<String, String> param,final InputBean ib)
	{
		final ProgressDialog pd=new ProgressDialog(context);
		pd.setMessage("获取数据...");
		pd.show();
		MyNetProcess mnp=new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener()
		{
			
			public void onComplete(boolean isSuccess, Object object)
			{
				if(isSuccess)
				{
					if(object!=null)
					{
						try
						{
							Log.v("getcomble data--->", object+"");
							JSONObject json=new JSONObject(object.toString());
							if(json.optBoolean("SUCCESS"))
							{
								JSONArray jarray=new JSONArray(json.optString("MSG"));
								final String[] items=new String[jarray.length()];
								final String[] keys=new String[jarray.length()];
								for (int i = 0; i < jarray.length(); i++)
								{
									items[i]=jarray.optJSONArray(i).optString(1);
									keys[i]=jarray.optJSONArray(i).optString(0);
								}
								new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which)
									{
										Log.v("getcombol--->", "__"+paramhsah.get(ib.getName())+"__"+ib.getName()+"___"+keys[which]+"___");
										
											if(!StringUtil.isEmpty(paramhsah.get(ib.getName()))&&!paramhsah.get(ib.getName()).equals(keys[which]))
											{
												paramhsah.put(ib.getName(), keys[which]);
												tv.setText(items[which]);
												refresh(ib.getName());
											}else
											{
												paramhsah.put(ib.getName(), keys[which]);
												tv.setText(items[which]);
											}
										
										
									}
								}).create().show();
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						
					}
					

					
				}else
				{
					Toast.makeText(context, "获取数据失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
				pd.dismiss();
			}
		});
		if(param!=null)
			mnp.doPost(url, param,context);
		else
			pd.dismiss();
	}
	 /**
	  * Grid adapter for picture fields. One cell per map entry, where "" shows the add icon and a
	  * path shows a 70 dp thumbnail.
	  */
	 private class MyAdapter extends BaseAdapter
	 {
	    	 HashMap<Integer, String> pathNames =new HashMap<Integer, String>();
	    	
	    	 
	    	 public MyAdapter() {
			}
	    	 /**
	    	  * Default limits, which addFileView always overwrites with the values from the form's
	    	  * files entry.
	    	  */
	    	 private int max=9;
	    	 private int min=0;
	    	 public void setMin(int m)
	    	 {
	    		 min=m;
	    	 }
	    	 public int getMin()
	    	 {
	    		 return min;
	    	 }
	    	 public void setMax(int m)
	    	 {
	    		 max=m;
	    	 }
	    	 public int getMax()
	    	 {
	    		 
	    		 return max;
	    	 }
	    	/**
	    	 * Keeps the map by reference. Every writer in this class mutates the same map object,
	    	 * so the click listener's captured map and the adapter stay in step.
	    	 */
	    	public void setData(HashMap<Integer, String> hash)
	    	{
	    		pathNames=hash;
	    	}
	    	public HashMap<Integer, String> getHash()
	    	{
	    		return pathNames;
	    	}
			
			/**
			 * The count includes the trailing add cell whenever it exists.
			 */
			public int getCount()
			{
				return pathNames.size();
			}

			
			public Object getItem(int poision) {
				return null;
			}

			
			public long getItemId(int poision) {
				return 0;
			}

			ImageLoader mLoader=ImageLoader.getInstance();
			
			/**
			 * The bitmap is decoded from disk on every bind, sized to 70 dp, and cached views only
			 * reuse the holder.
			 */
			public View getView(final int poision, View view, ViewGroup parent)
			{
				HolderView holder;
				if(view==null)
				{
					holder=new HolderView();
					view=LayoutInflater.from(context).inflate(R.layout.upload_friendcircle_item, null);
					holder.iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
					view.setTag(holder);
				}else
				{
					holder=(HolderView) view.getTag();
				}
				
				Log.v("adapter poision-->", pathNames.get(poision)+"---"+poision);
				if(pathNames.get(poision).equals(""))
				{
					holder.iv_pic.setScaleType(ScaleType.CENTER_INSIDE);
					holder.iv_pic.setImageResource(R.drawable.friend_add_icon);
				}else
				{
					
					 holder.iv_pic.setScaleType(ScaleType.CENTER_CROP);
					Bitmap bmp= BitmapUtil.readBitmapByPath(context, pathNames.get(poision),StringUtil.dip2px(context, 70), StringUtil.dip2px(context, 70));
					holder.iv_pic.setImageBitmap(bmp);
				}
				return view;
			}
			
		}
	    /**
	     * Holder shared by both adapters. It caches the single ImageView of the
	     * upload_friendcircle_item layout.
	     */
	    class HolderView {

			private ImageView iv_pic;
			
		}
	    /**
	     * Grid adapter for file fields. It mirrors MyAdapter but shows a fixed icon instead of
	     * reading the file.
	     */
	    private class MyFileAdapter extends BaseAdapter
	    {
	    	 HashMap<Integer, String> pathNames =new HashMap<Integer, String>();
	    	
	    	 
	    	 public MyFileAdapter() {
			}
	    	 private int max=9;
	    	 private int min=0;
	    	 public void setMin(int m)
	    	 {
	    		 min=m;
	    	 }
	    	 public int getMin()
	    	 {
	    		 return min;
	    	 }
	    	 public void setMax(int m)
	    	 {
	    		 max=m;
	    	 }
	    	 public int getMax()
	    	 {
	    		 
	    		 return max;
	    	 }
	    	public void setData(HashMap<Integer, String> hash)
	    	{
	    		pathNames=hash;
	    	}
	    	public HashMap<Integer, String> getHash()
	    	{
	    		return pathNames;
	    	}
			
			public int getCount()
			{
				return pathNames.size();
			}

			
			public Object getItem(int poision) {
				return null;
			}

			
			public long getItemId(int poision) {
				return 0;
			}

			ImageLoader mLoader=ImageLoader.getInstance();
			
			public View getView(final int poision, View view, ViewGroup parent)
			{
				HolderView holder;
				if(view==null)
				{
					holder=new HolderView();
					view=LayoutInflater.from(context).inflate(R.layout.upload_friendcircle_item, null);
					holder.iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
					view.setTag(holder);
				}else
				{
					holder=(HolderView) view.getTag();
				}
				
				Log.v("adapter poision-->", pathNames.get(poision)+"---"+poision);
				// "" marks the add cell, the same convention the picture grid uses.
				if(pathNames.get(poision).equals(""))
				{
					holder.iv_pic.setScaleType(ScaleType.CENTER_INSIDE);
					holder.iv_pic.setImageResource(R.drawable.friend_add_icon);
				}else
				{
					
					 holder.iv_pic.setScaleType(ScaleType.CENTER_INSIDE);
					 // generic icon for any chosen file
					holder.iv_pic.setImageResource(R.drawable.filetype);
					
				}
				return view;
			}
			
		}
}
