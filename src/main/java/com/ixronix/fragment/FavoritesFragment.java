package com.ixronix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.ContactsPlusActivity;
import com.ixronix.ContactsPlus.GeneratorContactCountIcon;
import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MarketingActivity;
import com.ixronix.ContactsPlus.MessageExists;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.MyUncaughtExceptionHandler;
import com.ixronix.ContactsPlus.Notification2Activity;
import com.ixronix.ContactsPlus.SalaryActivity;
import com.ixronix.book.NewBookActivity;
import com.ixronix.comment.CommentListActivity;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.DownFile;
import com.ixronix.netstatus.MyNetProcess;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoritesFragment extends Fragment

{

	private static int assistant = 0;
	private static int assistantIcon = 0;
	private static int assistantCount = -1;
	private static int assistantIconCount = -1;
	static final int START_DOWNLOAD_CONTACTS = 1010;// 开始下载通讯录

	MessageExists msgExist;
	GeneratorContactCountIcon generatorContactCountIcon;
	static MessageExists messageExists;
	Intent intent;
	int resId[] = { R.drawable.huiyizhuli, R.drawable.tongzhi,
			R.drawable.neibuwenjian, R.drawable.guizhangzhidu,
			R.drawable.gongzidan, R.drawable.shoujiyuelanshi,
			R.drawable.genduoyinyong, R.drawable.danweiyuandi,
			R.drawable.huodongtuijian,
	};

	public static ArrayList<HashMap<String, Object>> dataList;
	private static ProgressDialog progressDialog;
	private Context context;
	private Activity activity;
	private static ImageView ivIcon;
	private static TextView tvTitle;

	private static MyDB myDB;
	ListView list;
	static MessageAdapter messageAdapter;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(
				getActivity()));
		View v = inflater.inflate(R.layout.favorites_list, container, false);
		list = (ListView) v.findViewById(R.id.list);
		ivIcon = (ImageView) v.findViewById(R.id.favorites_iv_icon);
		tvTitle = (TextView) v.findViewById(R.id.favorites_tv_title);

		context = getActivity();
		msgExist = new MessageExists(context);
		generatorContactCountIcon = new GeneratorContactCountIcon(context);

		messageExists = new MessageExists(context);
		// 把Context转为Activity
		activity = (Activity) context;

		myDB = new MyDB(context);

		File dir = new File(GlobalVariable.STORAGE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(GlobalVariable.STORAGE_PATH + "Assistant/");
		if (!file.exists()) {
			file.mkdirs();
		}
		File file2 = new File(GlobalVariable.STORAGE_PATH + "AssistantIcon/");
		if (!file2.exists()) {
			file2.mkdirs();
		}
		progressDialog = ProgressDialog.show(context, "加载", "加载中，请稍候...");

		dataList = new ArrayList<HashMap<String, Object>>();
		messageAdapter = new MessageAdapter(context, dataList);
		list.setAdapter(messageAdapter);
		updateAssistantIcon();
		updateAssistant();
		list.setOnItemClickListener(new ItemClickListener());
		return v;
	}

	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshData();

			changeMessageIcon();
		}
	};

	private static void refreshData() {

		myDB.open();
		if (assistant == assistantCount && assistantIcon == assistantIconCount) {

			dataList.clear();
			Cursor c = myDB.queryAssistant();
			synchronized (c) {
				try {
					while (c.moveToNext()) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("id", c.getString(c.getColumnIndex("id")));
						map.put("dmbh", c.getString(c.getColumnIndex("dmbh")));
						map.put("bz", BitmapFactory.decodeFile(c.getString(c
								.getColumnIndex("bz"))));
						map.put("url", c.getString(c.getColumnIndex("bz")));
						map.put("dmnr", c.getString(c.getColumnIndex("dmnr")));
						map.put("Unread", 0);
						dataList.add(map);
					}
				} catch (Exception e) {

				} finally {
					c.close();
				}
			}

			Cursor c2 = myDB.queryAssistantIcon();
			synchronized (c2) {
				try {
					if (c2.moveToFirst()) {
						ivIcon.setImageBitmap(BitmapFactory.decodeFile(c2
								.getString(c2.getColumnIndex("url"))));
						tvTitle.setText(c2.getString(c2.getColumnIndex("tzmc")));
					}
				} catch (Exception e) {

				} finally {
					c2.close();
				}
			}

			messageAdapter.notifyDataSetChanged();
			progressDialog.dismiss();
			changeMessageIcon();
		}
		myDB.close();

	}

	@Override
	public void onResume() {
		super.onResume();
		changeMessageIcon();

		msgExist.getMessageTypeCount("all");

	}

	/**
	 * 角标的加载
	 */

	public static void changeMessageIcon() {
		if (dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				String tzType = dataList.get(i).get("dmbh").toString();
				if (!tzType.equals("")) {
					int count = messageExists.getMessageTypeCount(tzType);
					dataList.get(i).put("Unread", count);
				}
			}
			messageAdapter.notifyDataSetChanged();
		}
	}

	class MessageAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		Context context;
		ArrayList<HashMap<String, Object>> list;

		public MessageAdapter(Context context,
				ArrayList<HashMap<String, Object>> list) {
			this.context = context;
			this.list = list;
			mInflater = LayoutInflater.from(context);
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
			View result = convertView;
			ViewHolder viewHolder;

			if (result == null || result.getTag() == null) {
				result = mInflater.inflate(R.layout.griditem, null);
				viewHolder = new ViewHolder();
				viewHolder.textView = (TextView) result
						.findViewById(R.id.ItemText);
				viewHolder.imageView = (ImageView) result
						.findViewById(R.id.ItemImage);

				viewHolder.iv_unread = (ImageView) result
						.findViewById(R.id.iv_unread);
				viewHolder.tv_unread = (TextView) result
						.findViewById(R.id.tv_unread);

				result.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) result.getTag();
			}
			try {
				viewHolder.textView.setText(list.get(position).get("dmnr")
						.toString());

				int count = (Integer) list.get(position).get("Unread");

				if (list
						.get(position)
						.get("url")
						.toString()
						.contains(
								new StringBuilder()
										.append("/")
										.append(GlobalVariable.COM).append("/img")
										.toString()) && !DownFile.IS_ASSISTANT) {
					DownFile.downAssistant(myDB, list.get(position));
				}

				Bitmap bm;
				if ((Bitmap) list.get(position).get("bz") != null) {
					bm = ((Bitmap) list.get(position).get("bz")).copy(
							Bitmap.Config.ARGB_8888, true);
				} else {
					bm = BitmapFactory.decodeResource(context
							.getResources(), R.drawable.affirm).copy(
							Bitmap.Config.ARGB_8888, true);
				}

				if (list.get(position).get("bz") == null && position < resId.length) {
					bm = BitmapFactory.decodeResource(context.getResources(),
							resId[position]).copy(Bitmap.Config.ARGB_8888, true);
				}

				viewHolder.imageView.setImageBitmap(bm);

				viewHolder.iv_unread.setVisibility(View.GONE);
				if (count > 0) {
					viewHolder.tv_unread.setVisibility(View.VISIBLE);
					if (count > 99) {
						viewHolder.tv_unread.setText("···");
					} else {
						viewHolder.tv_unread.setText(count + "");
					}

				} else {
					viewHolder.tv_unread.setVisibility(View.GONE);
				}

				result.setTag(viewHolder);
			} catch (Exception e) {
			}

			return result;
		}
	}

	private String getPhoneContacts(String contact_id) {
		String number = "";
		Cursor c = null;
		try {

			c = activity
					.getContentResolver()
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND "
									+ ContactsContract.CommonDataKinds.Phone.DATA2 + "=2",
							new String[] { contact_id }, null);
			if (c.moveToNext()) {
				number = c.getString(c
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				Log.v("DISPLAY NUMBER", number);
			} else {
				Toast.makeText(context, "联系人没有手机号码", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			number = "";
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return number;
	}

	/**
	 * 点击事件启动activity
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (ContactsPlusActivity.isOpen) {
				String str = dataList.get(position).get("dmbh").toString();
				if (str.equals("0") || str.equals("1") || str.equals("2")
						|| str.equals("3") || str.equals("ACK0")) {
					Intent intent = new Intent(context,
							Notification2Activity.class);
					intent.putExtra("id", position);
					startActivity(intent);
				} else {
					if (str.equals("Salary")) {
						Intent intent = new Intent(context,
								SalaryActivity.class);
						startActivity(intent);
					} else {
						if (str.equals("Library")) {
							Intent intent = new Intent(context,
									NewBookActivity.class);
							startActivity(intent);
						} else {
							if (str.equals("MoreApp")) {
								Intent intent = new Intent(context,
										MarketingActivity.class);
								startActivity(intent);
							} else {
								if (str.contains("CMT")) {
									Intent intent = new Intent(context,
											CommentListActivity.class);
									intent.putExtra("id", position);
									startActivity(intent);
								} else {
									Intent intent = new Intent(context,
											Notification2Activity.class);
									intent.putExtra("id", position);
									startActivity(intent);
								}
							}
						}
					}
				}
			}
		}
	}

	public Bitmap returnBitMap(String url) {
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(url);
			InputStream is = myFileUrl.openStream();
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 25:
			switch (resultCode) {
			case Activity.RESULT_OK:
				String result = data.getStringExtra("result3");
				Toast.makeText(context,
						"第3个activity的requestCode的值为" + requestCode,
						Toast.LENGTH_LONG).show();
				break;
			}
			break;
		case 15:
			switch (resultCode) {
			case Activity.RESULT_CANCELED:
				break;
			default:
				Uri result = data.getData();

				String resultuid = result.getLastPathSegment();
				String numberString = getPhoneContacts(resultuid);

				if (!numberString.equals("")) {
					try {
						Uri uri = Uri.fromParts("tel", numberString, null);
						Intent intent = new Intent(Intent.ACTION_CALL, uri);
						startActivity(intent);
					} catch (SecurityException se) {
						Toast.makeText(context, "应用没有获取拨打电话权限",
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			break;
		default:
			break;
		}
	}

	class ViewHolder {
		TextView textView;
		ImageView imageView;
		ImageView iv_unread;
		TextView tv_unread;
	}

	private void updateAssistantIcon() {
		myDB.open();
		Cursor cursor = myDB.queryAssistantIcon();
		if (cursor.moveToFirst()) {
			assistantIcon = assistantIconCount;
			String link = cursor.getString(cursor.getColumnIndex("url"));
			String tzmc = cursor.getString(cursor.getColumnIndex("tzmc"));
			String id = cursor.getString(cursor.getColumnIndex("id"));
			tvTitle.setText(tzmc);
			if (link.contains("/" + GlobalVariable.COM + "/img")) {
				String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + link;
				String path = GlobalVariable.STORAGE_PATH + "AssistantIcon/";
				String srcUrlSub = url.substring(url.lastIndexOf("/") + 1,
						url.length());
				File file = new File(path + srcUrlSub);
				final ContentValues values = new ContentValues();
				values.put("id", id);
				values.put("url", path + srcUrlSub);
				new MyNetProcess().setOnCompeleteListener(
						new MyNetProcess.OnCompeleteListener() {
							@Override
							public void onComplete(boolean bl, Object object) {
								if (bl) {
									try {
										myDB.open();
										myDB.updateAssistantIcon(values);
										myDB.close();
										ivIcon.setImageBitmap(BitmapFactory
												.decodeFile(values
														.getAsString("url")));
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						})
						.setOnErrorListener(new MyNetProcess.OnErrorListener() {

							@Override
							public void onError(int errorId) {

							}
						}).doDownload(url, file);
			}
			cursor.close();
		} else {
			cursor.close();
			File file = new File(GlobalVariable.STORAGE_PATH
					+ "AssistantIcon/");
			File[] filess = file.listFiles();
			if (filess != null) {
				for (File fileTemp : filess) {
					fileTemp.delete();
				}
			}
			String urlTemp = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.COM
					+ "/servlet/BaseQuestServ" + "?ACTION=GET_DM_TZLX_ICON"+ "&JTBM=" + GlobalVariable.JTBM;
			new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener()
			{
				@Override
				public void onComplete(boolean bl, Object result)
				{
					System.out.println("mnp-icon");
					if (!bl) return;
					try {
						myDB.open();
						myDB.deleteAssistantIcon();
						JSONObject object = new JSONObject(result.toString());
						if (object.getBoolean("SUCCESS")) {
							assistantIconCount = 0;
							JSONArray array = new JSONArray(object.getString("MSG"));
							for(int i = 0; i < array.length(); i++) {
								ContentValues values = new ContentValues();
								JSONObject object2 = new JSONObject(array.getString(i));
								Iterator<String> iterator = object2.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									values.put(key, object2.getString(key));
								}
								assistantIconCount++;
								myDB.insertAssistantIcon(values);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						updateAssistantIconImagePath();
						myDB.close();
					}
				}
			})
			.setOnErrorListener(new MyNetProcess.OnErrorListener() {
				@Override
				public void onError(int errorCode) {
					assistantIconCount = assistantIcon;
					assistant = assistantCount;
					refreshData();
					changeMessageIcon();
				}
			})
			.doGet(urlTemp, context);
			myDB.close();
		}
	}

	/**
	 * 加载助理列表，本地无数据时从服务器获取
	 */
	private void updateAssistant() {
		myDB.open();
		Cursor cursor = myDB.queryAssistant();
		if(cursor.getCount() > 0){
			assistant = assistantCount;
			refreshData();
			changeMessageIcon();
			cursor.close();
		} else {
			cursor.close();
			File files = new File(GlobalVariable.STORAGE_PATH + "Assistant/");
			File[] filess = files.listFiles();
			if (filess != null) {
				for (File file : filess) {
					file.delete();
				}
			}
			String urlTemp = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.COM
					+ "/servlet/BaseQuestServ" + "?ACTION=GET_DM_TZLX"+"&JTBM=" + GlobalVariable.JTBM;
			new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
				@Override
				public void onComplete(boolean bl, Object result) {
					System.out.println("mnp-assis");
					if (!bl) return;
					try {
						myDB.deleteAssistant();
						JSONObject object = new JSONObject(result.toString());
						if (object.getBoolean("SUCCESS")) {
							assistantCount = 0;
							JSONArray array = new JSONArray(object.getString("MSG"));
							for(int i = 0; i < array.length(); i++) {
								ContentValues values = new ContentValues();
								JSONObject object2 = new JSONObject(array.getString(i));
								Iterator<String> iterator = object2.keys();
								while (iterator.hasNext()) {
									String key = iterator.next();
									values.put(key, object2.getString(key));
								}
								assistantCount++;
								myDB.insertAssistant(values);
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
					} finally {
						updateAssistantImagePath();
					}
				}
			})
			.setOnErrorListener(new MyNetProcess.OnErrorListener() {
				@Override
				public void onError(int errorCode) {
					assistant = assistantCount;
					assistantIcon = assistantIconCount;
					refreshData();
					changeMessageIcon();
				}
			})
			.setOnProgressUpdateListener(new MyNetProcess.OnProgressUpdateListener() {
				@Override
				public void onProgressUpdate(int progress) {
					System.out.println(progress);
				}
			})
			.doGet(urlTemp, context);
			myDB.close();
		}
	}

	/**
	 * 下载图片
	 */
	private void updateAssistantIconImagePath() {
		myDB.open();
		Cursor cursor = myDB.queryAssistantIcon();
		String path = GlobalVariable.STORAGE_PATH + "AssistantIcon/";
		List<ContentValues> list = new ArrayList<ContentValues>();
		try {
			while (cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				String link = "http://" + GlobalVariable.IP + GlobalVariable.PORT + cursor.getString(cursor.getColumnIndex("url"));
				String srcUrlSub = link.substring(link.lastIndexOf("/") + 1, link.length());
				values.put("url", path + srcUrlSub);
				values.put("id", cursor.getInt(cursor.getColumnIndex("id")));
				values.put("link", link);
				list.add(values);
			}
		} catch (Exception e) {

		} finally {
			cursor.close();
		}
		if(list.size() > 0){
			for (int i = 0; i < list.size(); i++) {
				File file = new File(list.get(i).getAsString("url"));
				String url = list.get(i).getAsString("link");
				final ContentValues values = new ContentValues();
				values.put("url", list.get(i).getAsString("url"));
				values.put("id", list.get(i).getAsInteger("id"));
				new MyNetProcess().setOnCompeleteListener(
						new MyNetProcess.OnCompeleteListener() {
							@Override
							public void onComplete(boolean bl, Object object) {
								if (bl) {
									try {
										assistantIcon++;
										myDB.updateAssistantIcon(values);

										refreshData();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						})
						.setOnErrorListener(new MyNetProcess.OnErrorListener() {
							@Override
							public void onError(int errorId) {
								assistantIcon++;
								refreshData();
							}
						}).doDownload(url, file);
			}
		}
		myDB.close();
	}

	/**
	 * 下载图片
	 */
	private void updateAssistantImagePath() {
		myDB.open();
		Cursor cursor = myDB.queryAssistant();
		String path = GlobalVariable.STORAGE_PATH + "Assistant/";
		List<ContentValues> list = new ArrayList<ContentValues>();
		try {
			while (cursor.moveToNext()) {
				ContentValues values = new ContentValues();
				String link = "http://" + GlobalVariable.IP + GlobalVariable.PORT + cursor.getString(cursor.getColumnIndex("bz"));
				String srcUrlSub = link.substring(link.lastIndexOf("/") + 1, link.length());
				values.put("id", cursor.getInt(cursor.getColumnIndex("id")));
				values.put("bz", path + srcUrlSub);
				values.put("link", link);
				list.add(values);
			}
		} catch(Exception e) {

		} finally {
			cursor.close();
		}
		if(list.size() > 0){
			for (int i = 0; i < list.size(); i++) {
				File file = new File(list.get(i).getAsString("bz"));
				String url = list.get(i).getAsString("link");
				final ContentValues values = new ContentValues();
				values.put("bz", list.get(i).getAsString("bz"));
				values.put("id", list.get(i).getAsInteger("id"));
				new MyNetProcess().setOnCompeleteListener(
						new MyNetProcess.OnCompeleteListener() {
							@Override
							public void onComplete(boolean bl, Object object) {
								if (bl) {
									try {
										assistant++;
										myDB.open();
										myDB.updateAssistant(values);
										myDB.close();
										refreshData();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						})
						.setOnErrorListener(new MyNetProcess.OnErrorListener() {
							@Override
							public void onError(int errorId) {
								assistant++;
								refreshData();
							}
						}).doDownload(url, file);
			}
		}
		myDB.close();
	}
}
