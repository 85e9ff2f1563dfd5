/*
 * Runs the splash screen at app start and routes the user to login, the main screen, a
 * push-notification target, gesture lock, or first-run guide pages. onCreate installs the crash
 * handler, starts StepService, loads the splash bitmap and calls initView, which reads stored
 * state through ParamMng and picks the route. On the normal path intoMain shows the splash with a
 * countdown and a background thread jumps on after StartInfo's delay unless a tap already left the
 * screen. When the guide pages are shown, MyAdapter serves the pre-decoded images and its last
 * page records first-run completion.
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.ixronix.dhjgjt.R;
import com.ixronix.flow.FlowTaskActivity;
import com.ixronix.gesturelock.GestureEditActivity;
import com.ixronix.gesturelock.GestureVerifyActivity;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.newUI.MeetingInfoByNetActivity;
import com.ixronix.newUI.StartInfoBean;
import com.ixronix.step.StepService;

import java.io.File;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
	Intent intent;
	Context context;
	ImageView iv_welcom;
	StartInfo startInfo;
	Bitmap bmp;
	ParamMng paramMng;
	/**
	 * Five guide-page images; ivTitle is sized to match, so page index 4 is the last page and the
	 * only one that leaves the guide.
	 */
	int[] imagesId = { R.drawable.new_index1, R.drawable.new_index2, R.drawable.new_index3, R.drawable.new_index4, R.drawable.new_index5, };
	ImageView[] ivTitle = {};
	ViewPager viewPager;
	int pagerId = 0;
	MyAdapter adapter;
	/**
	 * Start timestamp, used only for the elapsed-milliseconds log at the end of initView.
	 */
	long time = System.currentTimeMillis();
	String aid = "";
	boolean IsInit;
	/**
	 * Cleared by the skip and content taps so the delayed thread in intoMain does not start
	 * ContactsPlusActivity a second time.
	 */
	boolean isJump = true;
	private LinearLayout ll;
	private TextView tv_time, tv_getContent;
	/**
	 * Countdown value shown in tv_time; the timer thread decrements it and the handler reads it on
	 * the UI thread.
	 */
	int second;
	/**
	 * Created while the activity is constructed on the main thread, so message 0 posted from the
	 * Timer thread updates tv_time on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				tv_time.setText(second + "");
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so exceptions in the rest of startup also reach MyUncaughtExceptionHandler.
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(this));
		setContentView(R.layout.welcome);
		intent = getIntent();
		try {
			AVAnalytics.trackAppOpened(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Intent intent1 = new Intent(this, StepService.class);
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(intent1);

		context = this;
		iv_welcom = (ImageView) findViewById(R.id.welcom_view);
		viewPager = (ViewPager) findViewById(R.id.home_viewpager);
		ll = (LinearLayout) findViewById(R.id.ll_jump);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_getContent = (TextView) findViewById(R.id.tv_getContent);
		paramMng = new ParamMng(context);
		paramMng.init();
		startInfo = new StartInfo(context, "");
		try {
			// An OutOfMemoryError here is caught so startup continues with an empty splash view.
			bmp = startInfo.getBitmap(iv_welcom);
			iv_welcom.setImageBitmap(bmp);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		ivTitle = new ImageView[imagesId.length];
		// initView may already have started another activity and called finish(); onCreate still
		// runs to the end and builds the pager.
		initView();
		// The guide images are decoded up front only when IsInit is false; otherwise ivTitle keeps
		// null entries.
		if (!IsInit) {
			for (int i = 0; i < ivTitle.length; i++) {
				ImageView imageView = new ImageView(context);
				ivTitle[i] = imageView;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPurgeable = true;
				// ARGB_4444 at sample size 1 keeps full resolution with 2 bytes per pixel instead
				// of 4.
				opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
				opts.inSampleSize = 1;
				opts.inJustDecodeBounds = false;
				bmp = BitmapFactory.decodeStream(getResources().openRawResource(imagesId[i]), null, opts);
				imageView.setImageBitmap(bmp);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}
		adapter = new MyAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// Position of the leftmost page currently visible while scrolling.
				pagerId = arg0;

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 drops alpha and uses 2 bytes per pixel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	/**
	 * Prepares storage folders, reads login and account state, and either shows a state dialog or
	 * routes onward; it runs before the pager is built.
	 */
	void initView() {
		paramMng = new ParamMng(context);
		paramMng.init();
		paramMng.refresh();
		// Each folder under external storage is created only when absent; mkdirs also creates
		// missing parents.
		File dh = new File(Environment.getExternalStorageDirectory() + "/dh");
		if (!dh.exists()) {
			dh.mkdirs();
		}
		File temp = new File(Environment.getExternalStorageDirectory() + "/dh/.temp/");
		if (!temp.exists()) {
			temp.mkdirs();
		}

		File temp1 = new File(Environment.getExternalStorageDirectory() + "/dh/.temp1/");
		if (!temp1.exists()) {
			temp1.mkdirs();
		}

		File icon = new File(Environment.getExternalStorageDirectory() + "/dh/.icon/");
		if (!icon.exists()) {
			icon.mkdirs();
		}

		File file = new File(Environment.getExternalStorageDirectory() + "/dh/.downloadFile/");
		if (!file.exists()) {
			file.mkdirs();
		}
		File filedown = new File(Environment.getExternalStorageDirectory() + "/dh/.filedownload/");
		if (!filedown.exists()) {
			filedown.mkdirs();
		}
		File apk = new File(Environment.getExternalStorageDirectory() + "/dh/.apk/");
		if (!apk.exists()) {
			apk.mkdirs();
		}
		IsInit = paramMng.GetInit();
		if (paramMng.getLoaderPagerVersion().equals("2")) {
			IsInit = true;
		} else {
			IsInit = false;
		}
		// Whatever the checks above set, this assignment leaves IsInit true, so the routing branch
		// below runs and the guide-page loop in onCreate is skipped.
		IsInit = true;

		GlobalVariable.IS_LOGIN = paramMng.getIsLogin();
		String state = paramMng.GetPhoneState();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		// The stored phone state decides the path: DESTROY and PAUSE show a dialog whose button
		// finishes the activity, REGAIN routes only after its button is tapped, and any other
		// value goes straight to routing.
		if (state.equals("com.ixronix.ContactsPlus.DESTROY")) {
			builder.setTitle("示例集团");
			builder.setMessage("示例集团已注销，如需安装请连接\nwww.download.example获得最新版本");
			builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.create().show();

		} else if (state.equals("com.ixronix.ContactsPlus.PAUSE")) {
			builder.setTitle("示例集团");
			builder.setMessage("示例集团已暂停使用，如需开通请与运营商联系");
			builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.create().show();
			// Drops the three push channels, named by prefix plus the stored phone number and the
			// two codes, and saves the installation so the change is sent.
			PushService.unsubscribe(context, "CH" + paramMng.GetPhoneNumber());
			PushService.unsubscribe(context, "JT" + paramMng.GetJTBM());
			PushService.unsubscribe(context, "JG" + paramMng.GetJGBM());
			PushService.setDefaultPushCallback(context, WelcomeActivity.class);
			AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
				@Override
				public void done(AVException e) {
					AVInstallation.getCurrentInstallation().saveInBackground();
				}
			});
		} else if (state.equals("com.ixronix.ContactsPlus.REGAIN")) {
			builder.setTitle("示例集团");
			builder.setMessage("示例集团已恢复使用，感谢您的使用");
			builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clears the stored state so the recovery dialog is not shown again on the
					// next start.
					paramMng.SetPhoneState("");
					if (IsInit) {
						if (GlobalVariable.IS_LOGIN) {
							startActivity(new Intent(context, ContactsPlusActivity.class));
							finish();
						} else {
							Intent intent = new Intent(context, Login_message.class);
							intent.putExtra("islogin", true);
							startActivity(intent);
							finish();
						}
					}
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else if (IsInit) {
			Log.v("IsInit", IsInit + "");
			 if (GlobalVariable.IS_LOGIN) {
				Log.v("globalVariable login", GlobalVariable.IS_LOGIN + "");
				// A logged-in user is routed by the push payload in the launch intent's
				// "com.ixronix.Data" extra when present, otherwise to intoMain.
				if (intent == null) {
					Log.v("action", "intent is null");
					intoMain();
				} else {
					Log.v("action", "intent is not null");
					if (intent.getExtras() != null) {
						Log.v("budle", "budle is not null");
						// A missing extra or malformed JSON throws and lands in one of the catches
						// below, which fall back to intoMain.
						String str = intent.getExtras().getString("com.ixronix.Data");
						try {
							JSONObject json = new JSONObject(str);
							String aid = json.optString("aid");

							String tzlx = json.optString("tzlx");
							String action = json.optString("action");
							if (action.equals("com.ixronix.ContactsPlus.Notice")) {
								Intent i;
								// Case-insensitive match: a tzlx such as "ack_meeting" opens
								// MeetingInfoByNetActivity, anything else opens
								// notifyInfoActivity.
								if (tzlx.toUpperCase().contains("ACK")) {
									i = new Intent(this, MeetingInfoByNetActivity.class);
								} else {
									i = new Intent(this, notifyInfoActivity.class);
								}
								i.putExtra("AID", aid);
								i.putExtra("tzlx", tzlx);
								startActivity(i);
								finish();
							}
							else if (action.equals("com.ixronix.flow.Notice")) {
								JSONObject jflow = new JSONObject(str);
								String taskcode = jflow.optString("taskcode");
								String instid = jflow.optString("instid");
								String flowcode = jflow.optString("flowcode");
								String taskid = jflow.optString("taskid");
								String docid = jflow.optString("docid");
								Intent i = new Intent(context, FlowTaskActivity.class);
								i.putExtra("taskcode", taskcode);
								i.putExtra("instid", instid);
								i.putExtra("flowcode", flowcode);
								i.putExtra("taskid", taskid);
								i.putExtra("docid", docid);
								startActivity(i);
								finish();
							} else if (action.equals("com.ixronix.flow.Record")) {
								JSONObject jflow = new JSONObject(str);
								String instid = jflow.optString("instid");
								String flowcode = jflow.optString("flowcode");
								Intent i = new Intent(context, FlowTaskActivity.class);
								i.putExtra("instid", instid + "");
								i.putExtra("flowcode", flowcode + "");
								i.putExtra("isOnlyLog", true);
								startActivity(i);
								finish();
							} else {
								intoMain();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							intoMain();
						} catch (Exception e2) {
							intoMain();
						}
					} else {
						intoMain();
						Log.v("budle", "budle is null");
					}
				}
			} else {
				Intent intent = new Intent(context, Login_message.class);
				intent.putExtra("islogin", true);
				startActivity(intent);
				finish();
			}
		}
		Log.v("welcome 断点1", System.currentTimeMillis() - time + "ms");
	}

	private void intoMain() {
		// With getTime() at 3000 ms, second starts at 4; the ticks at 0, 1, 2 and 3 s each post an
		// update and decrement it, and the timer is cancelled when it reaches 0.
		second = startInfo.getTime() / 1000 + 1;
		final Timer timer = new Timer(true);
		TimerTask task = new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				second--;
				if (second == 0) {
					timer.cancel();
				}
			}
		};

		// First tick runs immediately, then every 1000 ms on the Timer's daemon thread.
		timer.schedule(task, 0, 1000);
		Log.v("gesture pwd", paramMng.getString("IsGesturePassword", "0"));
		// Hides the guide pager and shows the splash image with the skip area.
		viewPager.setVisibility(View.GONE);
		iv_welcom.setVisibility(View.VISIBLE);
		ll.setVisibility(View.VISIBLE);
		// The content link is shown only when StartInfo supplies a non-empty URL, which is passed
		// on to ContactsPlusActivity.
		final StartInfoBean sb = startInfo.getStartInfo();
		if (sb != null) {
			if (!StringUtil.isEmpty(sb.getUrl())) {
				tv_getContent.setVisibility(View.VISIBLE);
				tv_getContent.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isJump = false;
						Intent start = new Intent(context, ContactsPlusActivity.class);
						start.putExtra("url", sb.getUrl());
						startActivity(start);
						finish();
					}
				});
			}
		}
		ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aid = "123";
				isJump = false;
				Intent start = new Intent(context, ContactsPlusActivity.class);
				startActivity(start);
				finish();
			}
		});

		iv_welcom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// Waits the same delay as the countdown off the UI thread, then picks the next screen.
		new Thread() {

			@Override
			public void run() {
				super.run();

				try {
					Thread.sleep(startInfo.getTime());
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Gesture lock on: with no saved gesture, GestureEditActivity is opened for result
				// code 0; with one, the user goes to verification.
				if (paramMng.getString("IsGesturePassword", "0").equals("1")) {
					if (paramMng.getGesturePassword().equals("")) {
						Intent intent = new Intent(context, GestureEditActivity.class);
						startActivityForResult(intent, 0);
					} else {
						Intent intent = new Intent(context, GestureVerifyActivity.class);
						startActivity(intent);
						finish();
					}
				} else {

					// Skipped if a tap has already moved on, so only one ContactsPlusActivity
					// starts.
					if (isJump) {
						Intent start = new Intent(context, ContactsPlusActivity.class);
						start.putExtra("aid", aid);
						startActivity(start);
						finish();
					}

				}
			}
		}.start();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the gesture setup from intoMain; after a successful setup the user is
		// sent to verification. Other results leave the activity open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				Intent i = new Intent(context, GestureVerifyActivity.class);
				startActivity(i);
				finish();
				break;

			default:
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// bmp holds whichever bitmap was decoded last, the splash image or the last guide image,
		// so only that one is recycled here.
		if (bmp != null) {
			if (!bmp.isRecycled()) {
				bmp.recycle();
			}
		}
		iv_welcom = null;
	}

	/**
	 * Serves the pre-built ImageViews in ivTitle; each position maps to the view at the same
	 * index.
	 */
	class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return ivTitle.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			// Null entries, left when the guide images were not decoded, are not added to the
			// pager.
			if (container != null) if (ivTitle[position]!=null){
				((ViewPager) container).addView(ivTitle[position], 0);
			}
			// The last page finishes the guide: a first run goes to Login_message and marks init
			// done, otherwise to the main screen; both store loader version "2", the value
			// initView compares against.
			if (position == 4) {
				ivTitle[position].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (paramMng.GetInit() == false) {
							Intent intent = new Intent(context, Login_message.class);
							intent.putExtra("islogin", true);
							startActivity(intent);
							paramMng.SetInit(true);
							paramMng.setLoaderPageVersion("2");
						} else {
							paramMng.setLoaderPageVersion("2");
							Intent start = new Intent(context, ContactsPlusActivity.class);
							startActivity(start);
						}
						finish();
					}
				});
			}
			return ivTitle[position];
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(ivTitle[position]);
		}

	}

}
