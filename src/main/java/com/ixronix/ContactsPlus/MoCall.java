/*
 * Shows one contact's details, looked up in the local MyDB from the name and number passed in the
 * launching intent, and offers calling, messaging, chat, sharing by SMS and favourite toggling.
 * onCreate first calls Setbmmc, which fills the fields and starts the avatar check, and then calls
 * getSC, which needs the ch value Setbmmc found. The avatar check asks the server for the current
 * head path when the network is up, stores a changed path, and then calls loadImage to download
 * the image or decode it from disk. The favourite state read at load is kept in temp1 and the
 * current state in temp2. When the screen is left by the cancel button or the back key and the two
 * differ, ContactsNewActivity's refresh flags are set.
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.activity.ChatActivity;
import com.ixronix.myspark.util.BitmapUtil;
import com.ixronix.myspark.util.XMPPHelper;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.MyNetProcess.OnCompeleteListener;
import com.ixronix.netstatus.NetStatus;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录详情
 */
public class MoCall extends Activity {
	/**
	 * name and dh start as the intent extras; Setbmmc replaces dh with the stored DH value when a
	 * row matches.
	 */
	private String name, dh;
	private String zj = null, bmmc = null, cz = null, email = null;
	private TextView tv_name, tv_number, tv_bmmc, tv_zj, tv_dh, tv_cz, tv_email,description;
	private ImageView call_but, sms_but, chat_but, bt_cancel,iv_favorite;
	/**
	 * Holds "1" or "0" once getSC runs, and the favourite click flips it.
	 */
	private String isFavorite = null;
	/**
	 * imagePath is a server path containing "/upload/headfile/", a local file path, or "0" or ""
	 * for the default avatar; only an ishead of "1" starts the server check.
	 */
	private String imagePath = "",ishead = "",descp = "";
	MyDB dba;
	private String ch;
	private RelativeLayout rl_zj;
	private RelativeLayout rl_dh;
	private RelativeLayout rl_ch;
	private ParamMng param;
	private TextView share;
	private Context	context;
	/**
	 * temp1 is the favourite state at load and temp2 the current one; leaving compares them to
	 * decide whether the list screen refreshes.
	 */
	private String temp1,temp2;
	private String qy = "";
	private RelativeLayout rl_qm;
	private RelativeLayout rl_email;
	private TextView tv_qy;
	private TextView tv_qm;
	private ImageView mQuickContactBadge;
	/**
	 * Used only as a prefix that checkImageUpdate strips from imagePath before comparing it with
	 * the server path.
	 */
	private String localPath = Environment.getExternalStorageDirectory()
			+ "/dh+/.icon/";

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the handler for every thread in the process that has no handler of its own, not
		// just this activity.
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(
				this));
		setContentView(R.layout.info_contactdetail);

		context = this;
		param = new ParamMng(context);
		param.init();
		dba = new MyDB(MoCall.this);
		mQuickContactBadge = (ImageView) findViewById(R.id.viewContactQuickContactBadge);

		tv_name = (TextView) findViewById(R.id.xmText);
		tv_number = (TextView) findViewById(R.id.TextPhone);
		tv_bmmc = (TextView) findViewById(R.id.bmmcText);
		tv_zj = (TextView) findViewById(R.id.zjText);
		tv_dh = (TextView) findViewById(R.id.dhText);
		tv_cz = (TextView) findViewById(R.id.czText);
		tv_email = (TextView) findViewById(R.id.emailText);
		chat_but = (ImageView) findViewById(R.id.imageButton3);

		iv_favorite = (ImageView) findViewById(R.id.my_favorite_info);

		rl_zj = (RelativeLayout) findViewById(R.id.info_rl_zj);
		rl_dh = (RelativeLayout) findViewById(R.id.info_rl_dh);
		rl_ch = (RelativeLayout) findViewById(R.id.info_rl_ch);

		description = (TextView) findViewById(R.id.tv_description);
		share = (TextView) findViewById(R.id.tv_share);
		tv_qy = (TextView) findViewById(R.id.qyText);
		tv_qm = (TextView) findViewById(R.id.qmText);
		rl_qm = (RelativeLayout) findViewById(R.id.info_rl_qm);
		rl_email = (RelativeLayout) findViewById(R.id.info_rl_email);

		// When the ch row is hidden, the dh row is recoloured white and the zj row new_gray.
		if (param.getIsShowCH().equals("0")) {
			rl_ch.setVisibility(View.GONE);
			rl_dh.setBackgroundColor(getResources().getColor(R.color.white));
			rl_zj.setBackgroundColor(getResources().getColor(R.color.new_gray));
		}

		Intent i = getIntent();
		name = i.getStringExtra("name");
		dh = i.getStringExtra("number");
		// If loading fails, a toast is shown and the activity finishes, and the return keeps the
		// rest of setup from running on unset fields.
		try {
			Setbmmc(dh, name);// 获取数据函数初始化其它信息
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "联系人信息加载失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Must follow Setbmmc, because the favourite lookup is keyed by the ch value Setbmmc
		// reads.
		getSC(ch);

		tv_name.setText(name);
		tv_number.setText(ch);
		tv_bmmc.setText(bmmc);
		tv_zj.setText(zj);
		tv_dh.setText(dh);
		tv_cz.setText(cz);
		tv_email.setText(email);

		if (isFavorite.equals("1")) {
			iv_favorite.setImageResource(R.drawable.favorite_click);
		} else if (isFavorite.equals("0")) {
			iv_favorite.setImageResource(R.drawable.favorite);
		}

		// description shows the signature after a label prefix, while tv_qm shows the bare value.
		description.setText("签名：" + (descp == null ? "" : descp));
		tv_qy.setText(qy);
		tv_qm.setText(descp);
		try {
			if (this.email == null || this.email.equals("")) {
				rl_email.setVisibility(View.GONE);
			}
			if (this.zj == null || this.zj.equals("")) {
				rl_zj.setVisibility(View.GONE);
			}
			// A signature of "0" counts as empty, so its row is hidden just like a blank one.
			if (this.descp == null || this.descp.trim().equals("")
					|| this.descp.trim().equals("0")) {
				rl_qm.setVisibility(View.GONE);
			}

		} catch (NullPointerException e) {
			rl_zj.setVisibility(View.GONE);
			rl_email.setVisibility(View.GONE);
			rl_qm.setVisibility(View.GONE);
		}

		call_but = (ImageView) findViewById(R.id.imageButton1);
		sms_but = (ImageView) findViewById(R.id.imageButton2);
		bt_cancel = (ImageView) findViewById(R.id.info_iv_cancel);
		share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开短信编辑页面，正文填入该联系人的信息
				try {
					// "smsto:" with no recipient opens the composer with only the body filled. The
					// body lists every field, whether or not its row was hidden.
					Uri smsToUri = Uri.parse("smsto:");
					Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					mIntent.putExtra("sms_body", "姓名："+name +"\n区域：" +qy+"\n部门："+bmmc+"\n手机："+ch +"\n短号："+dh +"\n职务："
							+cz +"\n电子邮箱："+email +"\n座机："+ zj);
					context.startActivity(mIntent);
				}catch(SecurityException e){
					Toast.makeText(context, "应用没有获取短信权限", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		rl_qm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The field cannot take focus, so the dialog only displays the signature. The text
				// copied in includes the label prefix from description, e.g. "签名：hello".
				final EditText inputServer = new EditText(context);
				inputServer.setEnabled(true);
				inputServer.setFocusableInTouchMode(false);
				inputServer.setFocusable(false);
				if(!description.getText().toString().equals("")){
					inputServer.setText(description.getText().toString());
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("个性签名").setIcon(
						android.R.drawable.ic_dialog_info).setView(inputServer)
						.setNegativeButton("确定", null);
				builder.show();
			}
		});
		description.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final EditText inputServer = new EditText(context);
				inputServer.setEnabled(true);
				inputServer.setFocusableInTouchMode(false);
				inputServer.setFocusable(false);
				if(!description.getText().toString().equals("")){
					inputServer.setText(description.getText().toString());
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("个性签名").setIcon(
						android.R.drawable.ic_dialog_info).setView(inputServer)
						.setNegativeButton("确定", null);
				builder.show();
			}
		});

		call_but.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				try {
					// 侦听事件，使用原始号码进行呼叫。
					if (dh == null) {
						return;
					}
					Uri uri = Uri.fromParts("tel", dh, null);
					Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(callIntent);
				}catch(SecurityException e){
					Toast.makeText(context, "应用没有获取拨打电话权限", Toast.LENGTH_SHORT).show();
				}
				
			}
		});

		sms_but.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				// 调用系统编辑短信的界面
				Uri uri = Uri.parse("smsto:" + dh);
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(smsIntent);
			}
		});

		chat_but.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Chat opens only when XMPP is logged in, not still logging in, and connected. The
				// contact is passed to ChatActivity as ch under the key "name".
				if (!XMPPHelper.IS_LOGIN || XMPPHelper.IS_LODING
						|| !XMPPHelper.getConnection().isConnected()) {
					Toast.makeText(
							MoCall.this,
							"聊天登录不成功，可能是网络原因，请稍候重试！",
							Toast.LENGTH_LONG).show();
				} else {
					System.out.println(ch);
					Intent i = new Intent(MoCall.this, ChatActivity.class);

					i.putExtra("name", ch);
					
					startActivity(i);

				}
				
			}
		});


		bt_cancel.setOnClickListener(new OnClickListener() {
			@Override			
			public void onClick(View v) {
				// finish only schedules the close, so the refresh flags below are still set.
				setResult(RESULT_OK);
				finish();
				if(!temp1.equals(temp2)){
					ContactsNewActivity.isFresh_all = true;
					ContactsNewActivity.isFresh_favorite = true;
				}
			}
		});

		iv_favorite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checking "0" adds a favourite row with value "1", and checking "1" deletes the
				// rows for ch. The icon, isFavorite and temp2 then follow the new state.
				if (isFavorite.equals("0")) {
					setSC(ch, "1");
					Toast.makeText(getApplicationContext(), "已收藏该联系人！", Toast.LENGTH_SHORT).show();
					iv_favorite.setImageResource(R.drawable.favorite_click);
					isFavorite = "1";
					temp2 = isFavorite;
				} else if (isFavorite.equals("1")) {
					deleteSC(ch);
					Toast.makeText(getApplicationContext(), "已取消收藏该联系人！", Toast.LENGTH_SHORT)
							.show();
					iv_favorite.setImageResource(R.drawable.favorite);
					isFavorite = "0";
					temp2 = isFavorite;
				}
			}
		});
		// One listener serves the zj, dh and ch rows and picks the number by view id. Each case
		// dials only a non-empty number, and a SecurityException, thrown when the call permission
		// is missing, becomes a toast.
		OnClickListener onClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.info_rl_zj:
					Uri uri_zj = Uri.fromParts("tel", zj, null);
					Intent callIntent_zj = new Intent(Intent.ACTION_CALL,
							uri_zj);
					if (zj != null && !zj.equals("")) {
						try {
							startActivity(callIntent_zj);
						}catch(SecurityException e){
							Toast.makeText(context, "应用没有获取拨打电话权限", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case R.id.info_rl_dh:
					if (dh != null && !dh.equals("")) {
						Uri uri_dh = Uri.fromParts("tel", dh, null);
						Intent callIntent_dh = new Intent(Intent.ACTION_CALL,
								uri_dh);
						try {
							startActivity(callIntent_dh);
						}catch(SecurityException e){
							Toast.makeText(context, "应用没有获取拨打电话权限", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case R.id.info_rl_ch:
					Uri uri_ch = Uri.fromParts("tel", ch, null);
					Intent callIntent_ch = new Intent(Intent.ACTION_CALL,
							uri_ch);
					if (ch != null && !ch.equals("")) {
						try {
							startActivity(callIntent_ch);
						}catch(SecurityException e){
							Toast.makeText(context, "应用没有获取拨打电话权限", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
			}

		};

		rl_ch.setOnClickListener(onClickListener);
		rl_dh.setOnClickListener(onClickListener);
		rl_zj.setOnClickListener(onClickListener);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("keydonw");
		// The back key closes the screen the same way the cancel button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			if(!temp1.equals(temp2)){
				ContactsNewActivity.isFresh_all = true;
				ContactsNewActivity.isFresh_favorite = true;
			}
		}
		return false;
	}

	private void loadImage() {
		Log.v("down  imagePath", imagePath);
		// A server path is handled only while UpdateContactImage.IS_DOWN is false. The file name
		// is what follows the prefix, e.g. "/upload/headfile/abc" becomes "abc", saved as
		// "<external storage>/dh/.icon/abc.jpg".
		if (imagePath.contains("/upload/headfile/")) {
			if (!UpdateContactImage.IS_DOWN) {
				String fileName = imagePath.substring("/upload/headfile/"
						.length());

				String url = "http://" + GlobalVariable.IM_IP
						+ "/" + GlobalVariable.IMHELPER
						+ imagePath;
				File file = new File(Environment
						.getExternalStorageDirectory()
						+ "/dh/.icon/" + fileName + ".jpg");
				// A name that resolves outside the icon folder, e.g. "../x", gets the default
				// avatar and no download.
				if (!isInsideFolder(new File(Environment
						.getExternalStorageDirectory()
						+ "/dh/.icon/"), file)) {
					mQuickContactBadge.setImageResource(R.drawable.default_avatar);
				} else {
					System.out.println(url);
					System.out.println("file:" + file.getPath());
					// Any old copy is deleted before the download writes the file again.
					file.delete();
					System.out.println("file1:" + file.getPath());
					new MyNetProcess()
							.setOnCompeleteListener(new OnCompeleteListener() {

								@Override
								public void onComplete(boolean isSuccess,
										Object object) {
									try {
										File f = (File) object;
										// After download, the local path replaces the server path
										// in memory and in the image table, so later loads read it
										// from disk.
										imagePath = f.getPath();
										ContentValues value = new ContentValues();
										value.put("userhead", f.getPath());
										dba.open();
										dba.updateConstantImage(value, "userid = '" + ch + "'");
										dba.close();

										Bitmap bmp = BitmapUtil.readBitmapByPath(context,f.getPath(),
												240, 240);

										mQuickContactBadge
												.setImageBitmap(bmp);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).doDownload(url, file);
				}
			}
		} else {
			// A local path is decoded to 240x240, and any decoding failure falls back to the
			// default avatar.
			if (imagePath.equals("0") || imagePath.equals("")) {
				mQuickContactBadge.setImageResource(R.drawable.default_avatar);
			} else {
				Log.v("iamgefdf", imagePath);
				try {
					Bitmap bmp = BitmapUtil.readBitmapByPath(context,imagePath, 240,
							240);

					mQuickContactBadge.setImageBitmap(bmp);
				} catch (Exception e) {
					mQuickContactBadge
							.setImageResource(R.drawable.default_avatar);
				}
			}
		}
		// Tapping the avatar opens whatever imagePath currently holds in an image viewer.
		mQuickContactBadge.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(getImageFileIntent(imagePath));
			}
		});
	}

	private static boolean isInsideFolder(File folder, File file) {
		try {
			// Canonical paths resolve ".." and links. The trailing separator keeps a sibling
			// folder such as ".icon2" from matching the prefix.
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	// 检查更新本地图片
	public void checkImageUpdate() {
		// Without a network connection, the stored path is loaded as it is.
		String url = "http://" + GlobalVariable.IM_IP + "/"
				+ GlobalVariable.IMHELPER
				+ "/servlet/ImQuestServ?ACTION=GET_MYHEADURL&SJHM=" + ch;
		if (NetStatus.isConnecting(context)) {
			new MyNetProcess().setOnCompeleteListener(new OnCompeleteListener() {

				@Override
				public void onComplete(boolean isSuccess, Object object) {
					if (object != null) {
						try {
							String path = "";
							JSONObject json = new JSONObject(object.toString());
							// Only a SUCCESS of true is acted on. If MSG has several entries, the
							// last one's userhead is used.
							if (json.optBoolean("SUCCESS")) {
								JSONArray jarray = json.optJSONArray("MSG");
								for (int i = 0; i < jarray.length(); i++) {
									JSONObject obj = jarray.optJSONObject(i);
									path = obj.optString("userhead");
								}
								
								// Both paths are reduced to a bare name before comparing. For
								// example, localPath + "abc.jpg" and "/upload/headfile/abc" both
								// become "abc", so the stored image is loaded again and nothing is
								// downloaded.
								String temp = imagePath;
								String temp1 = path;
								temp = temp.replaceAll(localPath, "");
								temp = temp.replaceAll(".jpg", "");
								temp = temp.replaceAll("/upload/headfile/", "");
								temp1 = temp1.replaceAll("/upload/headfile/", "");
								// A different name means the server has a new avatar: the server
								// path is stored and loadImage downloads it.
								if (!temp1.equals(temp)) {
									imagePath = path;
									ContentValues value = new ContentValues();
									value.put("userhead", imagePath);
									dba.open();
									dba.updateConstantImage(value, "userid = '" + ch + "'");
									dba.close();
									loadImage();
								} else {
									Log.v("temp", "temp1:"+ temp1 +"___temp:"+temp+"___" );
									loadImage();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}
			}).doGet(url, this);
		} else {
			loadImage();
		}

	}

	public Intent getImageFileIntent(String filePath)
	{
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Uri uri = Uri.fromFile(new File(filePath));

		intent.setDataAndType(uri, "image/*");

		return intent;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		System.out.println("onre");
		// If an overlay from StartBroadcastReceiver is still showing for a call, it is removed
		// from the window manager and the ring and call flags are cleared before resuming.
		if (StartBroadcastReceiver.lay != null && StartBroadcastReceiver.isCall) {
			XMPPHelper.IS_RING = false;

			StartBroadcastReceiver.wm.removeView(StartBroadcastReceiver.lay);

			StartBroadcastReceiver.lay = null;

			StartBroadcastReceiver.isCall = false;
		}
		super.onResume();
	}

	public void Setbmmc(String dh, String xm) {
		String[] colums = { "BMMC", "ZJ", "CZ", "EMAIL", "CH", "DH", "QY" };
		// The passed number may match either the DH or the CH column, together with the name. Only
		// the first matching row is read.
		String wheres = "(DH =? OR CH = ?) AND XM=?";
		dba.open();
		Cursor c = dba.getContacts(colums, wheres, new String[] { dh, dh, xm },null);
		if (c.getCount() != 0) {
			c.moveToFirst();
			bmmc = c.getString(c.getColumnIndex("BMMC"));
			zj = c.getString(c.getColumnIndex("ZJ"));
			this.dh = c.getString(c.getColumnIndex("DH"));
			cz = c.getString(c.getColumnIndex("CZ"));
			email = c.getString(c.getColumnIndex("EMAIL"));
			ch = c.getString(c.getColumnIndex("CH"));
			qy = c.getString(c.getColumnIndex("QY"));
			// Non-breaking spaces are removed from ch because it is used as the key for the image,
			// favourite and chat lookups.
			ch = ch.replaceAll("\u00a0", "");
		}
		c.close();

		// If no contact row matched, ch is still null here.
		Cursor cursor = dba.queryConstantImage("userid = " + ch);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			imagePath = cursor.getString(cursor.getColumnIndex("userhead"));
			// Concatenating with "" turns a null column into the text "null", so only a stored "1"
			// starts the image check.
			ishead = "" + cursor.getString(cursor.getColumnIndex("ishavehead"));
			descp = cursor.getString(cursor.getColumnIndex("userdescription"));
			Log.v("imagepath", imagePath);
		}
		cursor.close();
		dba.close();
		if (ishead.equals("1")) {

			checkImageUpdate();

			Log.v("mocall is down", "down");
		} else {
			Log.v("mocall is down", "not down");
			mQuickContactBadge.setImageResource(R.drawable.default_avatar);
		}
	}

	/**
	 * Reads the signature for the image-table row whose ID equals ch. Null, empty or any exception
	 * leaves descp as "".
	 */
	public void getDescription(String ch) {
		try {
			dba.open();
			Cursor c = dba.queryConstantImage("ID = " + ch);
			if (c.getCount() != 0) {
				c.moveToFirst();

				descp = c.getString(c.getColumnIndex("userdescription"));
				if (descp == null || descp.equals("")) {
					descp = "";
				}
				Log.v("description", descp + "____________" + ch);

			}

			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
			descp = "";
		}

	}

	// 查询该联系人是否已收藏

	public void getSC(String ch) {
		dba.open();
		// Any favourite row with this CH counts as favourite. Both snapshots are reset to the
		// result.
		Cursor c = dba.getFavorteContact(null, " CH = '" + ch + "'", null);
		if (c.getCount() != 0) {
			isFavorite = "1";
		} else {
			isFavorite = "0";
		}
		temp1 = isFavorite;
		temp2 = isFavorite;
		c.close();
		dba.close();
	}

	// 设置收藏使用的方法
	public void setSC(String ch, String sc) {
		dba.open();
		dba.insertFavorite(ch, sc);
		dba.close();
	}

	public void deleteSC(String ch) {
		dba.open();
		dba.deletFavoriteInfo(new String[] { ch });
		dba.close();
	}

	/**
	 * Returns the CH of the first contact that matches both DH and the name, or null if there is
	 * none.
	 */
	public String getCH(String dh, String xm) {
		String ch = null;
		String[] colums = { "BMMC", "ZJ", "CZ", "EMAIL", "CH" };
		String wheres = "DH =? AND XM=?";
		dba.open();
		Cursor c = dba.getContacts(colums, wheres, new String[] { dh, xm },null);
		if (c.getCount() != 0) {
			c.moveToFirst();
			ch = c.getString(c.getColumnIndex("CH"));
		}
		c.close();
		dba.close();
		return ch;
	}

}
