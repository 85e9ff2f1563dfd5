/*
 * Shows one contact looked up in the local database by the number and name in the launching
 * intent, and lets the user call, text, email, copy fields, share the record by SMS, open a chat
 * and toggle a favorite mark. onCreate binds the views and calls Setbmmc, which fills the string
 * fields from the contacts table and the image table and then starts checkImageUpdate. That method
 * asks the server for the current head path, stores it and passes it to downImage to load the
 * picture. getSC stores the favorite state in both temp1 and temp2, and the collect icon changes
 * only temp2. When the screen is left by the back key or the back icon, a difference between the
 * two sets refresh flags in ContactsNewActivity, and a non-empty lastImg returns path, ch and
 * position with RESULT_OK.
 */
package com.ixronix.ContactsPlus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.Picture.ImageLoader;
import com.ixronix.Picture.ImageShow;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.activity.ChatActivity;
import com.ixronix.myspark.util.BitmapUtil;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.myspark.util.XMPPHelper;
import com.ixronix.netstatus.MyNetProcess;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NewMoCall extends Activity {

	private Context context;
	/**
	 * The copy buttons read their text back from tv_ch, tv_dh, tv_zj and tv_email, so the
	 * clipboard gets whatever is displayed rather than the string fields.
	 */
	private TextView tv_name, tv_qy, tv_bmmc, tv_ch, tv_zj, tv_dh, tv_zw,
			tv_email, tv_desc, tv_open, tv_share;
	private ImageView iv_head, iv_collect;
	/**
	 * isFavorite holds the text "1" or "0", set by getSC and flipped by the collect listener; each
	 * reader checks only these two values.
	 */
	private String name, zj = null, bmmc = null, cz = null, email = null, ch,
			dh, isFavorite = null;
	private LinearLayout ll_call, ll_msg, ll_chat, ll_dh, ll_ch, ll_zj,
			ll_collect;
	private RelativeLayout rl_open;
	/**
	 * These start as empty strings and keep that value when Setbmmc finds no image row.
	 */
	private String imagePath = "", ishead = "", descp = "", qy = "";
	private String localPath = Environment.getExternalStorageDirectory()
			+ "/dh+/.icon/";
	private ImageLoader imageloader;
	/**
	 * isOpen records whether the description is expanded; only the rl_open listener changes it.
	 */
	private boolean isOpen = false, isChange = false;
	/**
	 * downImage sets these to files under dh/.temp, named after the new and the old head names.
	 */
	File file = null, oldfile = null;

	private ParamMng param;
	private int position;
	/**
	 * temp1 is the favorite state at load time and temp2 the current one; they are compared when
	 * the screen is left.
	 */
	private String temp1;
	private String temp2;
	MyDB dba;
	private ImageView iv_back;
	/**
	 * lastImg is the head URL built by downImage; a non-empty value makes the screen return a
	 * result to its caller.
	 */
	String lastImg;
	/**
	 * tempImg is the path passed to ImageShow when the head is tapped: first the stored local
	 * path, then the server path once checkImageUpdate answers.
	 */
	private String tempImg;

	private ImageView iv_copy_dh;

	private ImageView iv_copy_phone;

	private ImageView iv_copy_zj;
	private ImageView iv_copy_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The hardware-acceleration flag is set before super.onCreate and setContentView so the
		// window is created with it.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		super.onCreate(savedInstanceState);
		// This replaces the process-wide default handler, so it applies to every thread, not only
		// this screen.
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(
				NewMoCall.this));
		setContentView(R.layout.personal_info_activity);
		this.context = this;

		imageloader = ImageLoader.getInstance();
		param = new ParamMng(NewMoCall.this.context);
		// init runs before getIsShowCH is read a few lines below.
		param.init();
		// dba must exist before Setbmmc runs, since Setbmmc and every database helper here use it.
		dba = new MyDB(this);

		iv_copy_dh = (ImageView) findViewById(R.id.iv_copy_dh);
		iv_copy_phone = (ImageView) findViewById(R.id.iv_copy_phone);
		iv_copy_zj = (ImageView) findViewById(R.id.iv_copy_zj);
		iv_copy_email = (ImageView) findViewById(R.id.iv_copy_email);

		iv_back = (ImageView) findViewById(R.id.iv_back);

		iv_head = (ImageView) findViewById(R.id.iv_head);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_qy = (TextView) findViewById(R.id.tv_qy);
		tv_bmmc = (TextView) findViewById(R.id.tv_bmmc);
		tv_zw = (TextView) findViewById(R.id.tv_zw);
		tv_ch = (TextView) findViewById(R.id.tv_phone);
		tv_dh = (TextView) findViewById(R.id.tv_dh);
		tv_zj = (TextView) findViewById(R.id.tv_zj);
		tv_share = (TextView) findViewById(R.id.tv_share);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_desc = (TextView) findViewById(R.id.tv_description);
		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		tv_open = (TextView) findViewById(R.id.tv_zhankai);
		ll_ch = (LinearLayout) findViewById(R.id.ll_phone);
		ll_dh = (LinearLayout) findViewById(R.id.ll_dh);
		ll_zj = (LinearLayout) findViewById(R.id.ll_zj);
		rl_open = (RelativeLayout) findViewById(R.id.rl_open);

		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		ll_chat = (LinearLayout) findViewById(R.id.ll_chat);
		ll_collect = (LinearLayout) findViewById(R.id.ll_collect);
		ll_msg = (LinearLayout) findViewById(R.id.ll_msg);

		// With the setting at "0" the ch row is hidden, and the share text below also leaves ch
		// out.
		if (param.getIsShowCH().equals("0")) {
			ll_ch.setVisibility(View.GONE);
			Toast.makeText(context, "长号已隐藏", Toast.LENGTH_SHORT).show();
		}

		Intent i = getIntent();
		name = i.getStringExtra("name");
		dh = i.getStringExtra("number");
		// position defaults to -1 when absent and is returned unchanged in the result.
		position = i.getIntExtra("position", -1);
		// Setbmmc fills ch, dh and the other fields that everything below reads. If it throws,
		// the screen tells so and closes.
		try {
			// Setbmmc can overwrite the field dh with the DH column of the matched row, so dh may
			// differ from the extra after this call.
			Setbmmc(dh, name);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "联系人信息加载失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// getSC must follow Setbmmc because ch is known only after the lookup; it also sets
		// isFavorite, which the next lines dereference.
		getSC(ch);
		tv_name.setText(name);
		tv_ch.setText(ch);
		tv_bmmc.setText(bmmc);
		tv_zj.setText(zj);
		tv_dh.setText(dh);
		tv_zw.setText(cz);
		tv_email.setText(email);
		// For any value other than "1" or "0" neither icon is set and the layout's default image
		// stays.
		if (isFavorite.equals("1")) {
			iv_collect.setImageResource(R.drawable.person_collected);
		} else if (isFavorite.equals("0")) {
			iv_collect.setImageResource(R.drawable.person_collect);
		}
		tv_qy.setText(qy);
		tv_desc.setText(descp);

		// The email and zj checks come first so they take effect even when a null descp then
		// throws inside this block.
		try {
			if (email == null || email.equals("")) {
				iv_copy_email.setVisibility(View.GONE);
			}
			if (zj == null || zj.equals("")) {
				iv_copy_zj.setVisibility(View.GONE);
			}
			if (!descp.trim().equals("") && descp.trim() != null) {
				if (descp.trim().equals("0")) {
				}
			}

		} catch (NullPointerException e) {
		}

		// The SMS body is built at click time from the current fields; string concatenation writes
		// a null field as the text null.
		tv_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// An smsto: URI with no recipient lets the user pick who receives the shared
					// text.
					Uri smsToUri = Uri.parse("smsto:");
					Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
					if (param.getIsShowCH().equals("0")) {
						mIntent.putExtra(
								"sms_body",
								"姓名：" + NewMoCall.this.name + "\n区域："
										+ NewMoCall.this.qy + "\n部门："
										+ NewMoCall.this.bmmc + "\n短号："
										+ NewMoCall.this.dh + "\n职务："
										+ NewMoCall.this.cz + "\n电子邮箱："
										+ NewMoCall.this.email + "\n座机："
										+ NewMoCall.this.zj);
					} else {
						mIntent.putExtra(
								"sms_body",
								"姓名：" + NewMoCall.this.name + "\n区域："
										+ NewMoCall.this.qy + "\n部门："
										+ NewMoCall.this.bmmc + "\n手机："
										+ NewMoCall.this.ch + "\n短号："
										+ NewMoCall.this.dh + "\n职务："
										+ NewMoCall.this.cz + "\n电子邮箱："
										+ NewMoCall.this.email + "\n座机："
										+ NewMoCall.this.zj);
					}
					context.startActivity(mIntent);

				} catch (SecurityException e) {
					Toast.makeText(context, "应用没有获取短信权限", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		rl_open.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isOpen) {
					isOpen = false;
					tv_open.setText("展开");

				} else {
					isOpen = true;
					tv_open.setText("收起");
				}
				// The description is single-line when collapsed and multi-line when expanded.
				tv_desc.setSingleLine(isOpen ? false : true);

			}
		});
		// ACTION_CALL dials dh at once rather than opening the dialer, and needs the call
		// permission; without it a SecurityException becomes a toast.
		ll_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (dh == null) {
						return;
					}
					Uri uri = Uri.fromParts("tel", dh, null);
					Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
					startActivity(callIntent);
				} catch (SecurityException e) {
					Toast.makeText(context, "应用没有获取拨打电话权限",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		ll_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("smsto:" + dh);
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(smsIntent);

			}
		});
		ll_chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Chat opens only when XMPPHelper reports a finished login and a live connection;
				// ch is what ChatActivity receives as its name extra.
				if (XMPPHelper.IS_LOGIN && !XMPPHelper.IS_LODING
						&& XMPPHelper.getConnection().isConnected()) {
					System.out.println(ch);
					Intent intent = new Intent(NewMoCall.this,
							ChatActivity.class);
					intent.putExtra("name", ch);
					startActivity(intent);
				} else {
					Toast.makeText(NewMoCall.this, "聊天登录不成功，可能是网络原因，请稍候重试！",
							Toast.LENGTH_LONG).show();
				}

			}
		});
		// Mirrors the Back-key handling in onKeyDown so the back icon and the hardware key return
		// the same result.
		View.OnClickListener listener_back=new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent();
				i.putExtra("path", "" + lastImg);
				i.putExtra("ch", ch);
				i.putExtra("position", position);
				// With an empty lastImg no result is set, so the caller gets the default
				// RESULT_CANCELED.
				if (!StringUtil.isEmpty(lastImg)) {
					setResult(RESULT_OK, i);
				}
				// finish only schedules the close, so the flags below are still written.
				finish();
				if (!temp1.equals(temp2)) {
					ContactsNewActivity.isFresh_all = true;
					ContactsNewActivity.isFresh_favorite = true;
				}
			}
		};
		
		// One listener serves nine views and picks the action by view id.
		View.OnClickListener li=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.iv_head:
					Intent i = new Intent(context, ImageShow.class);
					// tempImg is the server path once checkImageUpdate has answered, otherwise the
					// stored local path.
					i.putExtra("path", tempImg);
					startActivity(i);
					break;
				case R.id.ll_phone:
					Uri uri;
					Intent callIntent;
					// A null or empty ch makes the tap do nothing.
					if (ch != null && !ch.equals("")) {
						uri = Uri.fromParts("tel", ch, null);
						callIntent = new Intent(Intent.ACTION_CALL, uri);
						try {
							startActivity(callIntent);
						} catch (SecurityException e) {
							Toast.makeText(context, "应用没有获取拨打电话权限",
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				// Each copy case puts the displayed text on the clipboard as plain text; any
				// failure shows a failure toast.
				case R.id.iv_copy_phone:
					try {
						ClipboardManager myClipboard;
						myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						ClipData myClip;
						myClip = ClipData.newPlainText("text",
								tv_ch.getText().toString());
						myClipboard.setPrimaryClip(myClip);

						Toast.makeText(context,
								"已复制" + tv_ch.getText().toString(), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(context, "复制失败", Toast.LENGTH_SHORT).show();
					}

					break;
				case R.id.ll_dh:
					if (dh != null && !dh.equals("")) {
						uri = Uri.fromParts("tel", dh, null);
						callIntent = new Intent(Intent.ACTION_CALL, uri);
						try {
							startActivity(callIntent);
						} catch (SecurityException e) {
							Toast.makeText(context, "应用没有获取拨打电话权限",
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case R.id.iv_copy_dh:
					try {
						ClipboardManager myClipboard;
						myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						ClipData myClip;
						myClip = ClipData.newPlainText("text",
								tv_dh.getText().toString());
						myClipboard.setPrimaryClip(myClip);

						Toast.makeText(context,
								"已复制" + tv_dh.getText().toString(), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(context, "复制失败", Toast.LENGTH_SHORT).show();
					}
					break;

				// Same call flow as ll_phone, using zj.
				case R.id.ll_zj:
					if (zj != null && !zj.equals("")) {
						uri = Uri.fromParts("tel", zj, null);
						callIntent = new Intent(Intent.ACTION_CALL, uri);
						try {
							startActivity(callIntent);
						} catch (SecurityException e) {
							Toast.makeText(context, "应用没有获取拨打电话权限",
									Toast.LENGTH_SHORT).show();
						}
					}
					break;

				case R.id.iv_copy_zj:
					try {
						ClipboardManager myClipboard;
						myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						ClipData myClip;
						myClip = ClipData.newPlainText("text",
								tv_zj.getText().toString());
						myClipboard.setPrimaryClip(myClip);

						Toast.makeText(context,
								"已复制" + tv_zj.getText().toString(), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(context, "复制失败", Toast.LENGTH_SHORT).show();
					}
					break;
				// An empty email does nothing; otherwise a mailto: intent is sent, and any
				// exception, such as no mail app, is only logged.
				case R.id.tv_email:
					if (!StringUtil.isEmpty(email)) {
						try {
							Intent intent = new Intent(
									Intent.ACTION_SENDTO);
							intent.setData(Uri.parse("mailto:"
									+ tv_email.getText().toString()));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case R.id.iv_copy_email:

					try {
						ClipboardManager myClipboard;
						myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						ClipData myClip;
						myClip = ClipData.newPlainText("text",
								tv_email.getText().toString());
						myClipboard.setPrimaryClip(myClip);

						Toast.makeText(context,
								"已复制" + tv_email.getText().toString(),
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						Toast.makeText(context, "复制失败", Toast.LENGTH_SHORT).show();
					}

					break;

				default:
					break;
				}
			}
		};
		
		// iv_collect and iv_back get their own listeners below.
		ll_ch.setOnClickListener(li);
		ll_dh.setOnClickListener(li);
		ll_zj.setOnClickListener(li);
		iv_head.setOnClickListener(li);
		tv_email.setOnClickListener(li);
		iv_copy_dh.setOnClickListener(li);
		iv_copy_email.setOnClickListener(li);
		iv_copy_phone.setOnClickListener(li);
		iv_copy_zj.setOnClickListener(li);

		iv_collect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "0" inserts a favorite row for ch and "1" deletes it; temp2 follows so the exit
				// check sees the change.
				if (isFavorite.equals("0")) {
					setSC(ch, "1");
					Toast.makeText(getApplicationContext(), "已收藏该联系人！", Toast.LENGTH_SHORT)
							.show();
					iv_collect.setImageResource(R.drawable.person_collected);
					isFavorite = "1";
					temp2 = isFavorite;
				} else if (isFavorite.equals("1")) {
					deleteSC(ch);
					Toast.makeText(getApplicationContext(), "已取消收藏该联系人！",
							Toast.LENGTH_SHORT).show();
					iv_collect.setImageResource(R.drawable.person_collect);
					isFavorite = "0";
					temp2 = isFavorite;
				}
			}
		});
		iv_back.setOnClickListener(listener_back);
	}

	/**
	 * The Back key returns the same data as the back icon; the method returns false for every key,
	 * reporting it as not handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("keydonw");
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent i = new Intent();
			i.putExtra("path", "" + lastImg);
			i.putExtra("ch", ch);
			i.putExtra("position", position);
			if (!StringUtil.isEmpty(lastImg)) {
				setResult(RESULT_OK, i);
			}
			finish();
			// The refresh flags are set only when the favorite state differs from the state at
			// load.
			if (temp1 != null && !temp1.equals(temp2)) {
				ContactsNewActivity.isFresh_all = true;
				ContactsNewActivity.isFresh_favorite = true;
			}
		}
		return false;

	}

	private void loadImage() {
		Log.v("down  imagePath", imagePath);
		if (imagePath.contains("/upload/headfile/")) {
			if (!UpdateContactImage.IS_DOWN) {
				String fileName = imagePath.substring("/upload/headfile/"
						.length());
				String name = fileName + ".jpg";
				String url = "http://" + GlobalVariable.IM_IP + "/"
						+ GlobalVariable.IMHELPER + imagePath;
				File file = new File(
						Environment.getExternalStorageDirectory()
								+ "/dh/.icon/" + name);
				System.out.println(url);
				System.out.println("file:" + file.getPath());
				// Any old copy is removed first so the download writes a fresh file; delete
				// returns false when no file exists, and that is ignored.
				file.delete();
				System.out.println("file1:" + file.getPath());
				MyNetProcess my = new MyNetProcess();
				my.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

					@Override
					public void onComplete(boolean isSuccess, Object object) {
						try {
							// The callback expects the downloaded File; a null or non-File object
							// throws and is only logged.
							File f = (File) object;
							ContentValues value = new ContentValues();
							value.put("userhead", f.getPath());
							dba.open();
							// The stored head for this contact now points at the downloaded file,
							// so a later Setbmmc shows it without the server.
							dba.updateConstantImage(value, "userid = " + sqlLiteral(ch));
							dba.close();
							Bitmap bmp = BitmapUtil.readBitmapByPath(context,
									f.getPath(), 240, 240);
							iv_head.setImageBitmap(bmp);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				my.doDownload(url, file);
			}

		} else {
			if (imagePath.equals("0") || imagePath.equals("")) {
				iv_head.setImageResource(R.drawable.person_head_icon);
			} else {
				Log.v("iamgefdf", imagePath);
				try {
					Bitmap bmp = BitmapUtil.readBitmapByPath(context,
							imagePath, 240, 240);
					iv_head.setImageBitmap(bmp);
				} catch (Exception e) {
					iv_head.setImageResource(R.drawable.person_head_icon);
				}
			}

		}
		iv_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap opens the file at imagePath in an external viewer through
				// getImageFileIntent.
				NewMoCall.this.context.startActivity(getImageFileIntent(imagePath));
			}
		});
	}

	/**
	 * checkImageUpdate asks the server for the head URL of ch and expects JSON with SUCCESS and a
	 * MSG array. The userhead from the array is written to the image table: inserted when no row
	 * has this userid, updated otherwise. It is then passed to downImage along with the old
	 * imagePath. A null response or a false SUCCESS changes nothing.
	 */
	public void checkImageUpdate() {
		String url = "http://" + GlobalVariable.IM_IP + "/"
				+ GlobalVariable.IMHELPER
				+ "/servlet/ImQuestServ?ACTION=GET_MYHEADURL&SJHM=" + ch;
		MyNetProcess myNetProcess = new MyNetProcess();
		myNetProcess
				.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

					@Override
					public void onComplete(boolean isSuccess, Object object) {
						if (object != null) {
							try {
								String newPath = "";
								JSONObject json = new JSONObject(
										object.toString());
								if (json.optBoolean("SUCCESS")) {
									JSONArray jarray = json
											.optJSONArray("MSG");
									// Only the last entry's userhead survives: with two entries
									// the second wins, and an empty array leaves newPath as "".
									for (int i = 0; i < jarray.length(); i++) {
										newPath = jarray.optJSONObject(i)
												.optString("userhead");
									}
									tempImg = newPath;
									Log.v("mocall---->", newPath + "_");
									ContentValues value = new ContentValues();
									value.put("userhead", newPath);
									value.put("userid", ch);
									dba.open();
									// The row count decides between insert and update, so each
									// userid gets at most one row from this code.
									Cursor c = dba.queryConstantImage("userid =" + sqlLiteral(ch));
									int count = c.getCount();
									c.close();
									if (count == 0) {
										dba.insertConstantImage(value);
									} else {
										dba.updateConstantImage(value,
												"userid = " + sqlLiteral(ch));
									}
									dba.close();
									downImage(newPath, imagePath);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}).doGet(url, NewMoCall.this);
	}

	/**
	 * downImage takes the last path segment of str, removes ".jpg" and builds the server URL from
	 * it; replaceAll treats ".jpg" as a regex, so the dot matches any character. For example,
	 * "/upload/headfile/u12.jpg" gives name "u12" and path ending "/upload/headfile/u12". A null
	 * oldname throws after path is set, leaving name1 null, so the check below sets isChange.
	 */
	private void downImage(String str, String oldname) {
		String path = "";
		String dir = Environment.getExternalStorageDirectory() + "/dh/.temp";
		String name = null, name1 = null;
		try {
			String arr[] = str.split("/");
			name = arr[arr.length - 1].replaceAll(".jpg", "");
			path = "http://" + GlobalVariable.IM_IP + "/"
					+ GlobalVariable.IMHELPER + "/upload/headfile/" + name;
			file = new File(dir, "" + name);
			String arr1[] = oldname.split("/");
			name1 = arr1[arr1.length - 1].replaceAll(".jpg", "");
			oldfile = new File(dir, "" + name1);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// lastImg is set even when path stayed "", and then no result is returned.
		lastImg = path;
		imageloader.loadImage(path, iv_head);

		try {
			// isChange marks that the server head name differs from the stored one; a null name
			// throws here and is only logged.
			if (!name.equals(name1)) {
				isChange = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Intent getImageFileIntent(String param) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "image/*");
		return intent;
	}

	@Override
	protected void onResume() {
		System.out.println("onre");
		// An overlay left by StartBroadcastReceiver for a call is removed from its window manager
		// before lay is cleared, then the ring and call flags are reset.
		if (StartBroadcastReceiver.lay != null && StartBroadcastReceiver.isCall) {
			XMPPHelper.IS_RING=false;
			StartBroadcastReceiver.wm.removeView(StartBroadcastReceiver.lay);
			StartBroadcastReceiver.lay = null;
			StartBroadcastReceiver.isCall = false;
		}
		super.onResume();
	}

	/**
	 * Setbmmc matches a contact whose DH or CH equals the given number and whose XM equals the
	 * name, and fills the fields from the first row. It then reads imagePath, ishead and descp
	 * from the image row for ch. It shows the stored head at once and starts the server check.
	 * With no contact row ch stays null, sqlLiteral yields NULL, and "userid = NULL" matches no
	 * row in SQL.
	 */
	public void Setbmmc(String dh, String xm) {
		String[] columns = { "BMMC", "ZJ", "CZ", "EMAIL", "CH",
				"DH", "QY" };
		String selection = "(DH =? OR CH = ?) AND XM=?";
		dba.open();
		Cursor c = dba.getContacts(columns, selection, new String[] {
				dh,
				dh,
				xm }, null);
		if (c.getCount() != 0) {

			c.moveToFirst();
			bmmc = c.getString(c.getColumnIndex("BMMC"));
			zj = c.getString(c.getColumnIndex("ZJ"));
			// The parameter dh shadows the field, so this.dh is needed to store the table value.
			this.dh = c.getString(c.getColumnIndex("DH"));
			cz = c.getString(c.getColumnIndex("CZ"));
			email = c.getString(c.getColumnIndex("EMAIL"));
			ch = c.getString(c.getColumnIndex("CH"));
			qy = c.getString(c.getColumnIndex("QY"));
			// Non-breaking spaces are stripped from ch; a null CH throws here, and onCreate's
			// catch closes the screen.
			ch = ch.replaceAll("\u00A0", "");
			
		}
		c.close();
		Cursor cursor = dba.queryConstantImage("userid = " + sqlLiteral(ch));
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			imagePath = cursor.getString(cursor.getColumnIndex("userhead"));
			// Appending "" turns a null column into the text "null".
			ishead = cursor.getString(cursor.getColumnIndex("ishavehead"))
					+ "";
			String desp = cursor.getString(cursor
					.getColumnIndex("userdescription"));
			descp = desp;
			Log.v("imagepath", imagePath);
		}
		cursor.close();
		tempImg = imagePath;
		dba.close();
		// The stored head is shown right away while checkImageUpdate waits for the server.
		imageloader.loadImage(imagePath, iv_head);
		checkImageUpdate();
	}

	/**
	 * getDescription looks up the image row by its ID column and turns a null or empty description
	 * into ""; any exception also leaves descp as "".
	 */
	public void getDescription(String ch) {
		try {
			dba.open();
			Cursor c = dba.queryConstantImage("ID = " + sqlLiteral(ch));
			if (c.getCount() != 0) {
				c.moveToFirst();
				descp = c.getString(c.getColumnIndex("userdescription"));
				if (descp == null || descp.equals("")) {
					descp = "";
				}
				Log.v("description", descp + "____________" + ch);
			}
			c.close();
			dba.close();
		} catch (Exception e) {
			e.printStackTrace();
			descp = "";
		}
	}

	/**
	 * getSC counts favorite rows whose CH equals ch: any row gives "1", none gives "0". Both
	 * snapshots start equal, so leaving without toggling sets no refresh flags.
	 */
	public void getSC(String ch) {
		dba.open();
		Cursor c = dba.getFavorteContact(null, " CH = " + sqlLiteral(ch),
				null);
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

	/**
	 * sqlLiteral quotes the value for SQL with doubled inner quotes, so O'Neil becomes 'O''Neil';
	 * null becomes the bare keyword NULL.
	 */
	private static String sqlLiteral(String value) {
		return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
	}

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
	 * getCH needs both DH and XM to match, unlike Setbmmc, which also accepts a CH match; it
	 * returns the first row's CH, or null when none matches.
	 */
	public String getCH(String dh, String xm) {
		String ch = null;
		String[] columns = { "BMMC", "ZJ", "CZ", "EMAIL", "CH" };
		String selection = "DH =? AND XM=?";
		dba.open();
		Cursor c = dba.getContacts(columns, selection, new String[] { dh, xm },
				null);
		if (c.getCount() != 0) {

			c.moveToFirst();
			ch = c.getString(c.getColumnIndex("CH"));

		}
		c.close();
		dba.close();
		return ch;
	}
}
