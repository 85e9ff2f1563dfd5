/*
 * An activity that fetches a list of online books from a servlet by POST, shows them in a grid,
 * records each newly seen book in a local database, and downloads a tapped book to external
 * storage. init builds the request URL and parameters, then calls getOnlineBooks. Its completion
 * listener parses the reply with dataResponse, which also inserts unseen rows, and then binds a
 * MessageAdapter. onItemClick checks the database's download flag and starts a DownloadTask. That
 * task relabels the visible grid cell as progress arrives, marks the row downloaded when done, and
 * reports through mHandler. The list, listsize and db fields are shared by the network callback,
 * the adapter, the click handler and the task.
 */
package com.ixronix.book;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;
import com.ixronix.netstatus.MyHttpUrlConnectionUtil;
import com.ixronix.netstatus.MyNetProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class OnlineBookActivity extends Activity implements AdapterView.OnItemClickListener {
	private Context context;

	private GridView gridView;
	private String url = "";
	private ImageView image;
	private TextView text;
	private ProgressDialog pDialog;
	private MyDB db;
	private ArrayList<HashMap<String, String>> list;
	private ArrayList<ViewHolder> holders = new ArrayList<ViewHolder>();
	private int listsize;
	private BookResponse bookResponse;
	private MyNetProcess mnp;// 网络处理工具
	private Map<String, String> param;
	private MessageAdapter msgAdapter;// 信息适配器
	private int flag = 0;
	/**
	 * Set in onDestroy so that a late network completion returns early instead of touching views
	 * and the dialog of a finished activity.
	 */
	private boolean destroyed = false;
	String host = "";
	int width;
	ParamMng paramMng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlinebook);
		context = this;
		init();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		// Dismissing the dialog here keeps its window from staying attached after the activity is
		// gone.
		pDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * GridView.getChildAt counts only the on-screen children, so the adapter position is shifted
	 * by the first visible position. For example, position 7 with first visible 4 gives child 3.
	 * The result is null when the cell is scrolled off screen.
	 */
	private ViewHolder holderAt(int position) {
		View child = gridView.getChildAt(position - gridView.getFirstVisiblePosition());
		return child == null ? null : (ViewHolder) child.getTag();
	}

	public void init() {
		final DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm); // 获得窗口信息
		width = dm.widthPixels;// 屏幕宽
		// 获取配置参数
		paramMng = new ParamMng(context);
		paramMng.init();
		paramMng.refresh();
		host = GlobalVariable.IP;
		// IP, PORT and COM are concatenated with nothing between IP and PORT, so PORT's value
		// follows the host directly.
		url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
				+ GlobalVariable.COM + "/servlet/BaseQuestServ";

		String jtbm = paramMng.GetJTBM();

		pDialog = new ProgressDialog(context);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setMessage("正在加载中.....");

		db = new MyDB(context);

		gridView = (GridView) findViewById(R.id.onlinebook_gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 选择器背景透明

		// The request body asks for action GET_BOOK, scoped by the JTBM value read from the stored
		// settings.
		param = new HashMap<String, String>();
		param.put("ACTION", "GET_BOOK");
		param.put("JTBM", jtbm);
		list = new ArrayList<HashMap<String, String>>();
		getOnlineBooks(url, param);

	}

	@SuppressWarnings("deprecation")
	public void getOnlineBooks(String url, final Map<String, String> param) {

		// On success, list and listsize are replaced and a fresh adapter is bound. The click
		// listener is registered only at this point, so taps cannot reach onItemClick before data
		// exists. On failure, the dialog is cancelled and a toast is shown. The error listener
		// only prints the code.
		mnp = new MyNetProcess()
				.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
					@Override
					public void onComplete(boolean isSuccess, Object object) {
						if (destroyed) {
							return;
						}
						if (isSuccess) {
							System.out.println("jfk:" + object.toString());
							list = dataResponse(object.toString());
							listsize = list.size();
							Log.v("listsize", list.size() + "");
							msgAdapter = new MessageAdapter(context, list);
							gridView.setAdapter(msgAdapter);
							gridView.setOnItemClickListener(OnlineBookActivity.this);
							pDialog.cancel();
							mnp = null;
						} else {
							pDialog.cancel();
							Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
						}
					}
				})
				.setOnErrorListener(new MyNetProcess.OnErrorListener() {//设置一个网络错误情况的Listener
			@Override
			public void onError(int ErrorCode) {
				System.out.println("ErrorCode:" + ErrorCode);
			}
		});
		// The spinner is shown before the post starts and is cancelled in the completion listener.
		pDialog.show();
		mnp.doPost(url, param, OnlineBookActivity.this);

	}
	
	//处理网上图书返回数据
	ArrayList<HashMap<String, String>> dataResponse(String jsonText) {
		// The reply must be an object with a "MSG" array, and each element becomes a map with id,
		// title, url and isVisible "1". A JSONException ends parsing but keeps the entries already
		// added, so the list can be partial. A reply without "MSG" yields an empty list.
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray jsonArray = new JSONObject(jsonText).getJSONArray("MSG");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = (JSONObject) jsonArray.opt(i);

				HashMap<String, String> param = new HashMap<String, String>();
				param.put("id", json.getString("aid"));
				// The display name is the aid followed by the last slash-separated segment of the
				// title. For example, aid "12" and title "books/a.pdf" give "12a.pdf". This same
				// string later becomes the download file name.
				String bookname=json.getString("aid")+json.getString("title").split("/")[json.getString("title").split("/").length-1];
				param.put("title", bookname);
				param.put("url", setURL(json.getString("wjlj")));
				param.put("isVisible", "1");

				Log.v("listmsg", json.getString("aid"));

				list.add(param);
				// The database is opened and closed once per element. A row is inserted only when
				// the aid is not stored yet, so reloading does not duplicate books. The aid must
				// be numeric because it is parsed into the integer id column, and IsDownload
				// starts at "0".
				db.open();
				if (!db.isExist(json.getString("aid"))) {
					ContentValues value = new ContentValues();
					value.put("id", Integer.parseInt(json.getString("aid")));
					Log.v("aid",json.getString("aid"));
					value.put("Name", bookname);
					value.put("OnlinePath",setURL(json.getString("wjlj")));
					value.put("IsDownload", "0");
					int row = (int) db.insertBook(value);

					Log.v("json1",i + " " + json.getString("aid") + " "+ json.getString("title") + " 插到了" + row + "行 ");
				}
				db.close();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v("listsize", list.size() + "");
		return list;
	}

	public String setURL(String url) {
		String str = "" + url;
		if (!str.startsWith("http")) {
			str = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/dh/"
					+ str;
		}
		return str;
	}

	// 下载图书
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions beyond the loaded entries are ignored. The download flag is looked up by aid,
		// and the URL and the position travel to the task as strings because its parameters are
		// Strings.
		if (position < listsize){
			Log.v("click", position + "   listsize" + listsize);
			String aid = list.get(position).get("id");
			db.open();
			if (!db.isDwonload(aid)) {
				DownloadTask task = new DownloadTask();
				task.execute(list.get(position).get("url"), position + "");
				Log.v("url", list.get(position).get("url"));	
			}else {
				Toast.makeText(context, "本书已存在", Toast.LENGTH_SHORT).show();
			}
			db.close();
		}
	}

	/**
	 * Each instance keeps the list it was built with, which is why the completion listener creates
	 * a new adapter whenever the list is replaced.
	 */
	class MessageAdapter extends BaseAdapter {

		LayoutInflater mInflater;
		ArrayList<HashMap<String, String>> list;
		Context context;

		public MessageAdapter(Context context,
				ArrayList<HashMap<String, String>> list) {
			this.context = context;
			this.list = list;
			mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view is reused only if it already carries a holder. Every newly made
			// holder is appended to holders, which mHandler cases 1 and 2 index.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.book_gv_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.book_item_gv_view);
				holder.name_tv = (TextView) convertView
						.findViewById(R.id.book_item_gv_name);
				holder.describe_tv = (TextView) convertView
						.findViewById(R.id.book_item_gv_describe);
				holders.add(holder);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows marked isVisible "0" would keep whatever a recycled view last showed.
			// dataResponse always sets "1".
			if (!list.get(position).get("isVisible").equals("0")) {
				holder.name_tv.setText(list.get(position).get("title"));
				// This uses the same lock as the download completion callback, so each open, query
				// and close sequence here cannot overlap that callback's update.
				synchronized (context) {
					db.open();
					if (db.isDwonload(list.get(position).get("id"))) {
						holder.describe_tv.setText("已下载");
					} else {
						holder.describe_tv.setText("未下载");
					}
					db.close();
				}
				convertView.setTag(holder);
			}
			return convertView;
		}
	}

	class ViewHolder {
		ImageView image;
		TextView describe_tv;
		TextView name_tv;
	}

	/**
	 * params[0] is the file URL and params[1] is the grid position written as a decimal string.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		TextView progress;

		public DownloadTask() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			try {
				Log.v("values", values[0] + "------" + values[1]);
				// values[0] is the percent and values[1] is the position. The update is dropped
				// when that cell is not on screen.
				ViewHolder holder = holderAt(values[1]);
				if (holder == null) {
					return;
				}
				// At 100 the cell's name shows the title again and its description reads success.
				// Below 100, the name shows the percent, such as "45%".
				if (values[0].equals(100)) {
					holder.describe_tv.setText("下载成功");
					holder.name_tv
							.setText(list.get(values[1]).get("title"));
				} else {
					holder.name_tv.setText(values[0] + "%");
				}
			} catch (IndexOutOfBoundsException e) {
				Log.v("error", values[0] + "------" + values[1]);
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		@Override
		protected String doInBackground(final String... params) {
			// Files go to /dh/download/ under external storage, and the folder is created if
			// missing.
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/dh/download/");
			if (!file.exists()) {
				file.mkdirs();
			}
			File downloadFile = new File(Environment
					.getExternalStorageDirectory() + "/dh/download/", list.get(
					Integer.parseInt(params[1])).get("title"));
			try {
				// The resolved path of the title-based file name must lie inside the download
				// folder. Otherwise, or if the canonical path cannot be resolved, the task returns
				// without downloading.
				if (!downloadFile.getCanonicalPath().startsWith(
						file.getCanonicalPath() + File.separator)) {
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			MyHttpUrlConnectionUtil mhuu = new MyHttpUrlConnectionUtil();
			mhuu.setOnDownloadProgressListener(
					new MyHttpUrlConnectionUtil.OnDownloadProgressListener() {
						@Override
						public void onProgress(int progress) {
							try {
								int index = Integer.parseInt(params[1]);
								// publishProgress hands the percent and the position to
								// onProgressUpdate on the UI thread.
								publishProgress(progress,
										Integer.parseInt(params[1]));
								Log.v("values", params[0] + "------" + index);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).setOnHttpUrlConnectionListener(
					new MyHttpUrlConnectionUtil.OnHttpUrlConnectionListener() {
						@Override
						public void onComplete(Object obj) {
							// The row whose id equals the book's aid is marked downloaded and its
							// local path is stored. The update count chooses message 3 (success
							// toast) or 4 (failure toast), so the toast is shown through mHandler.
							synchronized (context) {
								db.open();
								ContentValues values = new ContentValues();
								values.put("IsDownload", "1");
								values.put("LocalPath", Environment
										.getExternalStorageDirectory()
										+ "/dh/download/"
										+ list.get(Integer.parseInt(params[1]))
												.get("title"));
								String s = "Name = '"
										+ list.get(
												Integer.parseInt(params[1]))
												.get("title") + "'";
								String whereCluase = "id='"
										+ list.get(
												Integer.parseInt(params[1]))
												.get("id") + "'";
								int res = db.updateBook(values, whereCluase, null);
								if (res > 0) {
									mHandler.sendEmptyMessage(3);
								} else {
									mHandler.sendEmptyMessage(4);
								}
								db.close();
							}
						}
					}).doDownload(params[0], downloadFile);
			// Every path returns null, and onPostExecute does nothing beyond the superclass.
			return null;
		}

	}

	/**
	 * Cases 3 and 4 show the download result toasts. Cases 1 and 2 swap the book image of the
	 * holder at index flag in holders, which are kept in creation order.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				holders.get(flag).image.setImageResource(R.drawable.downloadbook);
				break;
			}
			case 2: {
				holders.get(flag).image.setImageResource(R.drawable.nodownloadbook);
				break;
			}
			case 3: {
				Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
				break;
			}
			case 4: {
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			 }
			}
		}
	};

	/**
	 * Back finishes the activity and applies the slide-out animation through getParent(), which is
	 * non-null only when this activity is embedded in a parent. The key event is still passed to
	 * the superclass afterwards.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			((Activity)context).getParent().overridePendingTransition(0, R.anim.umeng_fb_slide_out_from_right);
		}
		return super.onKeyDown(keyCode, event);
	}
}
