/*
 * Builds the app's main screen and starts its background work. onCreate loads saved settings
 * through ParamMng into GlobalVariable statics, subscribes to push channels, starts TService, and
 * builds a TabHost backed by a LocalActivityManager with three child activities, plus a left
 * sliding-menu fragment. A worker thread checks connectivity and posts message 2 to handler; when
 * online, updateMessage fetches the server clock offset, runs count and version checks, downloads
 * notices newer than the newest local one, and loads chat rooms before the XMPP login. The
 * lifecycle callbacks forward to activityGroup so the tab activities follow this one, and
 * ProcessResponse parses a caret-delimited reply into notification rows.
 */
package com.ixronix.ContactsPlus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;
import com.ixronix.T9.T9;
import com.ixronix.dhjgjt.HyzlListActivity;
import com.ixronix.dhjgjt.IndexMultiNotificationActivity;
import com.ixronix.dhjgjt.LeftSlidingMenuFragment;
import com.ixronix.dhjgjt.R;
import com.ixronix.dhjgjt.SearchTzActivity;
import com.ixronix.dhjgjt.SlidingMenun;
import com.ixronix.fragment.FavoritesFragment;
import com.ixronix.fragment.RolateAnimFragment;
import com.ixronix.myspark.bean.RoomData;
import com.ixronix.myspark.util.DateUtil;
import com.ixronix.myspark.util.MobileInfoUtils;
import com.ixronix.myspark.util.NotificationSetUtil;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.myspark.util.XMPPHelper;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.NetHandler;
import com.ixronix.netstatus.NetStatus;
import com.ixronix.skin.ISkinUpdate;
import com.ixronix.slide.BinarySlidingMenu;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.geometerplus.android.fbreader.FBReaderApplication;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ISkinUpdate so that a skin change can reset the bottom tab icons and label colours
 * through updateTheme.
 */
public class ContactsPlusActivity extends FragmentActivity implements ISkinUpdate {
	/****** 定义模块常量 *****/
	public final static String TAB_INDEX = "tabindex";
	public final static String TAB_NOTICE = "tabnotice";
	public final static String TAB_CONTACTS = "tabcontacts";
	public final static String TAB_DAIL = "tab_dail";
	public final static String TAB_HYZL = "tab_hyzl";
	public final static String TAB_TALK = "tab_talk";
	public final static String TAB_SETTING ="tab_setting";

	private LinearLayout ll_tab;
	private FrameLayout fl_main;
	public static BinarySlidingMenu mMenu;// 左右滑
	public static boolean isDialKeyboard = false;
	/**
	 * Assigned in initGuide and toggled by the settings icon; it is static, so it outlives any one
	 * instance and can be reached as ContactsPlusActivity.mMenun.
	 */
	public static SlidingMenun mMenun;
	public static boolean isOpen = false;
	/**
	 * Set once in onCreate: true when MessageExists reports more than zero messages of type "all".
	 */
	public static boolean isUNRead = false;
	/**
	 * The Handler is created during field initialisation on the thread that builds the activity,
	 * so handleMessage runs on the main thread and can show toasts and start activities. Message 1
	 * checks connectivity itself, while message 2 relies on isNet, which the worker thread in
	 * onCreate stores before it posts. When offline, both cases pass message 99 to netHandler.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				System.out.println("Handler thread ID---->"
						+ Thread.currentThread().getId());
				if (!NetStatus.isConnecting(ContactsPlusActivity.this)) {
					netHandler.sendEmptyMessage(99);
				} else {
					isNet = true;
					// The token is fetched only when the stored one is null or blank; for example,
					// "  " trims to length 0 and triggers getToken.
					if (params.getToken() == null
							|| params.getToken().trim().length() == 0) {
						token.getToken();
					}
					updateMessage();
					// As long as getInitBMMC returns false, every online pass repeats the toast
					// and opens ContactUpdateActivity.
					if (!params.getInitBMMC()) {
						Toast.makeText(m_cx, "由于版本升级，请更新通讯录", Toast.LENGTH_LONG).show();
						startActivity(new Intent(m_cx, ContactUpdateActivity.class));
					}
				}
			} else if (msg.what == 2) {
				if (!isNet) {
					netHandler.sendEmptyMessage(99);
				} else {
					isNet = true;
					updateMessage();
					if (!params.getInitBMMC()) {
						Toast.makeText(m_cx, "由于版本升级，请更新通讯录", Toast.LENGTH_LONG).show();
						startActivity(new Intent(m_cx, ContactUpdateActivity.class));
					}
				}
			}
		}
	};
	/**
	 * Records the last tab picked in the click listener in initGuide: 1 for the index tab, 2 for
	 * HYZL and 3 for contacts.
	 */
	private int flag = 2;
	/**
	 * The font loads from assets when the class is first loaded, so FBReaderApplication.context
	 * must already be set at that point or the static initialiser throws.
	 */
	public static Typeface typeFace = Typeface
			.createFromAsset(FBReaderApplication.context.getAssets(),
					"fonts/fsong.ttf");
	FavoritesFragment favoriteFragment;
	RolateAnimFragment rolateanimFragment;
	/**
	 * Static flag for the double-back exit: true during the two seconds after the first Back
	 * press.
	 */
	private static Boolean isExit = false;
	public String[] strList = null;
	/**
	 * Built with this during field initialisation; bodyResponse later replaces it with a fresh
	 * MyDB.
	 */
	MyDB dba = new MyDB(this);
	TokenManager token = new TokenManager(this);
	public static LinearLayout linearLayout;
	boolean isRead = false;
	boolean isChatRead = false;
	NetHandler netHandler;
	String host = "http://" + GlobalVariable.IM_IP + ":"
			+ GlobalVariable.IM_PORT;
	/**
	 * Time the instance was created; each Log.v tagged 断点 prints the milliseconds elapsed since
	 * then.
	 */
	long time = System.currentTimeMillis();
	GeneratorContactCountIcon generatorContactCountIcon;
	MessageExists messageExists;
	insertTXT inserttxt;
	private TabHost tabHost;
	private Intent tsIntent;
	countManager cntMng;
	VersionManager verMng;
	ParamMng params;
	LinearLayout ll1;
	LinearLayout ll2;
	LinearLayout ll3;
	ImageView iv1;
	ImageView iv2;
	ImageView iv3;
	TextView tv1;
	TextView tv2;
	TextView tv3;
	ImageView iv_search;
	TextView tv_dial;
	TextView tv_addmeeting;
	final int ADD_MEETING = 10;
	TextView tv_title;
	View vBar;
	private Fragment mContent;
	LinearLayout ll4;
	LinearLayout ll5;
	ImageView iv4;
	ImageView iv5;
	Context m_cx;
	ImageView iv_seting;
	LeftSlidingMenuFragment leftmenu;

	private Bitmap bmp;
	private ImageView iv_lead;

	/**
	 * err_code, err_msg, size_body and zip are filled by HeadResponse and read by ProcessResponse
	 * to decide whether a body gets parsed.
	 */
	int err_code;
	String err_msg;
	int size_body;
	int width;
	boolean isNet;

	int zip;
	private int index = 0;
	/**
	 * Hosts the activities shown inside the tabs; onCreate, onResume, onPause and onDestroy each
	 * forward to it.
	 */
	private LocalActivityManager activityGroup;

	@Override
	protected void onResume() {
		System.out.println("onresume");
		// When an incoming-call overlay is showing, returning here clears the ring flag and
		// removes the overlay view from the window manager. Nulling lay and resetting isCall
		// ensures the view is removed only once.
		if (StartBroadcastReceiver.lay != null) {
			if (StartBroadcastReceiver.isCall) {
				XMPPHelper.IS_RING=false;
				StartBroadcastReceiver.wm.removeView(StartBroadcastReceiver.lay);
				StartBroadcastReceiver.lay = null;
				StartBroadcastReceiver.isCall = false;
			}
		}
		Log.v("断点3", (System.currentTimeMillis() - time) + "ms");
		super.onResume();
		// Forwarded after super.onResume so the current child tab activity resumes together with
		// this host.
		activityGroup.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing tells the child activities whether they are being finished or only paused.
		activityGroup.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {

		// Within this class only onCreate sets IS_EXIT back to false.
		XMPPHelper.IS_EXIT=true;

		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On request code 88 with RESULT_OK, the screen rebuilds itself by starting a new instance
		// and finishing the current one.
		if (requestCode == 88 && resultCode == RESULT_OK) {
			startActivity(new Intent(ContactsPlusActivity.this,
					ContactsPlusActivity.class));
			ContactsPlusActivity.this.finish();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {

		System.out.println("destroy======================================");
		// Undoes the registration in onCreate, so the application-wide activity list drops this
		// instance.
		FBReaderApplication.getInstance().mActivitys.remove(this);
		XMPPHelper.IS_EXIT=true;
		super.onDestroy();
		activityGroup.dispatchDestroy(isFinishing());

	}

	@Override
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    // Replaces the default uncaught-exception handler for every thread in the process, not
	    // only this activity's thread.
	    Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(this));
		
		setContentView(R.layout.index_slidemenu);
		FBReaderApplication.getInstance().mActivitys.add(this);
		XMPPHelper.IS_EXIT=false;
		m_cx = this;
		System.out.println("Activity thread ID---->"
				+ Thread.currentThread().getId());
		netHandler = new NetHandler(m_cx);
		/**
		 * 创建目录文件
		 */
		File file = new File(Environment.getExternalStorageDirectory() + "/dh/");
		// mkdir creates only the last path level, under the external storage root.
		if (!file.exists()) {
			file.mkdir();
		}
		
		GlobalVariable.PACKAGE_NAME = m_cx.getPackageName();
		// If the package lookup throws, the trace is printed and PACKAGE_CODE keeps whatever value
		// it held before.
		try {
			GlobalVariable.PACKAGE_CODE = String.valueOf(m_cx
 .getPackageManager().getPackageInfo(GlobalVariable.PACKAGE_NAME, 0).versionCode);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}


		Log.v("断点4", (System.currentTimeMillis() - time) + "ms");
		// init and refresh must run before any of the getters below, which read the settings they
		// load.
		params = new ParamMng(this);
		params.init();
		params.refresh();
		params.GetJGBM();
		String jtbm = params.GetJTBM();
		System.out.println("全局变量初始化");
		// 推送消息
		PushService.setDefaultPushCallback(this, WelcomeActivity.class);
		PushService.subscribe(this, "CH" + params.GetPhoneNumber(),
				WelcomeActivity.class);
		PushService.subscribe(this, "JT" + params.GetJTBM(),
				WelcomeActivity.class);
		PushService.subscribe(this, "JG" + params.GetJGBM(),
				WelcomeActivity.class);

        PushService.setNotificationIcon(R.drawable.ic_contactsplus);

		AVInstallation.getCurrentInstallation().put("appName",
				GlobalVariable.PACKAGE_NAME);
		AVInstallation.getCurrentInstallation().put("appVersion",
				GlobalVariable.PACKAGE_CODE);
		AVInstallation.getCurrentInstallation().put("appDisplayName", "示例集团");
		AVInstallation.getCurrentInstallation().put("phoneVersion", Build.VERSION.RELEASE);
		AVInstallation.getCurrentInstallation().put("phoneModel", Build.MODEL);
		// The callback ignores e and starts a second background save, whether or not the first
		// save succeeded.
		AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
			@Override
			public void done(AVException e) {
				AVInstallation.getCurrentInstallation().saveInBackground();
			}
		});
		/**
		 * 升级完删除头像文件
		 */
		if (!params.getIsDeleteIconFile()) {
			File temp;
			try {
				temp = new File(Environment.getExternalStorageDirectory()
						+ "/dh/Assistant/");
				deleteFile(temp);
				params.setIsDeleteIconFile(true);
				Log.v("Delete file---》", temp.toString());
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
		Log.v("断点5", (System.currentTimeMillis() - time) + "ms");
		// 初始化全局变量
		GlobalVariable.init(this);

		GlobalVariable.IP = params.m_ip;
		GlobalVariable.PORT = ":" + params.m_port;
		GlobalVariable.PHONE_NUMBER = params.GetPhoneNumber();
		GlobalVariable.JTBM = jtbm;
		GlobalVariable.MYNAME = params.GetXM();
		GlobalVariable.IS_VIBRATOR = params.getString("IsVibrator", "1").equals(
				"1");
		GlobalVariable.IS_VOICE = params.getString("IsVoice", "1").equals(
				"1");
		GlobalVariable.IS_GROUP_VIBRATOR = params.getString("IsGroupVibrator",
				"1").equals("1");
		GlobalVariable.IS_GROUP_VOICE = params.getString("IsGroupVoice", "1")
				.equals("1");
		GlobalVariable.GROUP_UPDATE_DATE = params.getGroupUpdateDate();
		GlobalVariable.PACKAGE_NAME = m_cx.getPackageName();
		GlobalVariable.IS_DIAL_VOICE = params.getString("IsDialVoice", "1")
				.equals("1");
		try {
			GlobalVariable.PACKAGE_CODE = String.valueOf(m_cx
 .getPackageManager().getPackageInfo(GlobalVariable.PACKAGE_NAME, 0).versionCode);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		Log.v("断点6", (System.currentTimeMillis() - time) + "ms");
		tsIntent = getIntent();
		tsIntent.getExtras();

		// 开启消息服务
		startService();
		Log.v("断点7", (System.currentTimeMillis() - time) + "ms");
		// Passing true puts the manager in single-activity mode. It must get dispatchCreate before
		// tabHost.setup, because tabs whose content is an Intent need a LocalActivityManager.
		activityGroup = new LocalActivityManager(this, true);
		activityGroup.dispatchCreate(savedInstanceState);
		messageExists = new MessageExists(this);
		tabHost = (TabHost) findViewById(R.id.tab);
		tabHost.setup(activityGroup);
		// Tabs are added in index, HYZL, contacts order; the first one added is current at start,
		// which matches the highlight set by changeImage later in this method.
		tabHost.addTab(tabHost
				.newTabSpec(TAB_INDEX)
				.setIndicator(TAB_INDEX)
				.setContent(new Intent(this,
						IndexMultiNotificationActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_HYZL).setIndicator(TAB_HYZL)
				.setContent(new Intent(this, HyzlListActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_CONTACTS)
				.setIndicator(TAB_CONTACTS)
				.setContent(new Intent(this, ContactsNewActivity.class)));

		Log.v("断点8", (System.currentTimeMillis() - time) + "ms");
		// Must run after setContentView and before changeDefault and changeImage, which use the
		// views it looks up.
		initGuide();
		Log.v("断点9", (System.currentTimeMillis() - time) + "ms");

		generatorContactCountIcon = new GeneratorContactCountIcon(this);

		if (messageExists.getMessageTypeCount("all") > 0) {
			isUNRead = true;
		} else {
			isUNRead = false;
		}
		leftmenu = new LeftSlidingMenuFragment();
		FragmentTransaction tx = ContactsPlusActivity.this
				.getSupportFragmentManager().beginTransaction();
		tx.add(R.id.leftmenu, leftmenu, "LEFTMENU");
		// commitAllowingStateLoss lets the menu fragment be committed even if the activity state
		// has already been saved.
		tx.commitAllowingStateLoss();
		/*
		 * 注册通知栏广播
		 */
		Intent intent = new Intent("com.ixronix.myspark.RegisterNotification");
		sendBroadcast(intent);
		Log.v("断点1", (System.currentTimeMillis() - time) + "ms");
		// The connectivity check runs off the main thread; its result goes into isNet, and message
		// 2 hands control back to handler on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				isNet = NetStatus.isConnecting(ContactsPlusActivity.this);
				handler.sendEmptyMessage(2);
			}
		}).start();

		Log.v("断点2", (System.currentTimeMillis() - time) + "ms");

		String url = getIntent().getStringExtra("url");
		// A non-empty "url" extra in the launching intent opens CompanyActivity at once, with
		// fixed count and action extras.
		if (!StringUtil.isEmpty(url)) {
			Intent intentUrl = new Intent(m_cx, CompanyActivity.class);
			intentUrl.putExtra("URL", url);
			intentUrl.putExtra("count", true);
			intentUrl.putExtra("action", "dhtxl_com.jtxx_pic.startup");
			startActivity(intentUrl);
		}
		// changeDefault resets all three tabs, then changeImage highlights the first one to match
		// the initial tab.
		changeDefault();
		changeImage(R.id.radio_button1);

		// The positive button stores setBaohuo(true) and the negative button stores nothing, so
		// declining brings this dialog back on every onCreate.
		final AlertDialog dialogbh = new AlertDialog.Builder(m_cx, 5).setCancelable(true).setTitle("提示")
				.setMessage(
						"您的手机没有授予本应用自动启动和允许后台活动权限,您会收不到即时推送消息")
				.setPositiveButton("现在去开启", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MobileInfoUtils.jumpStartInterface(m_cx);
						params.setBaohuo(true);
						dialog.dismiss();
					}
				}).setNegativeButton("暂不开启", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		final AlertDialog dialogtz = new AlertDialog.Builder(m_cx, 5).setCancelable(true).setTitle("提示")
				.setMessage(
						"您的手机没有授予本应用通知权限,您会收不到即时推送消息")
				.setPositiveButton("现在去开启", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NotificationSetUtil.gotoSet(m_cx);
						params.setTongzhi(true);
						dialog.dismiss();
					}
				}).setNegativeButton("暂不开启", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// The notification prompt appears only if the user has not accepted it before and the
		// system reports notifications as disabled; the auto-start prompt below checks only its
		// stored flag.
		if(!params.getTongzhi()) {
			if(!NotificationSetUtil.isNotificationEnabled(m_cx)) {
				dialogtz.show();
			}
		}
		if(!params.getBaohuo()) {
			dialogbh.show();
		}

	}

	/**
	 * Deletes recursively, children first, because File.delete does not remove a directory that
	 * still has entries. The directory itself is deleted by the last call after its contents are
	 * gone.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}

			}
			file.delete();
		}
	}

	private void leadImage(int resIcon) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPurgeable = true;
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opts.inSampleSize = 1;
			opts.inJustDecodeBounds = false;
			// The previous bitmap is recycled before the new one is decoded, so two full-size
			// ARGB_8888 images are never held at once. If decoding then fails, the error is only
			// printed and the old bitmap stays recycled.
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			bmp = BitmapFactory.decodeStream(getResources().openRawResource(
					resIcon), null, opts);
			iv_lead.setImageBitmap(bmp);

		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Looks up the header and tab views and wires their clicks. Each of the three tabs has an
	 * icon, a label and a container, and all nine views share one listener, so tapping any part of
	 * a tab does the same thing.
	 */
	void initGuide() {
		ll_tab = (LinearLayout) findViewById(R.id.ll_tab);
		mMenun = (SlidingMenun) findViewById(R.id.sliding_menu);
		ll1 = (LinearLayout) findViewById(R.id.main_ll_button1);
		ll2 = (LinearLayout) findViewById(R.id.main_ll_button2);
		ll3 = (LinearLayout) findViewById(R.id.main_ll_button3);

		iv1 = (ImageView) findViewById(R.id.radio_button1);
		iv2 = (ImageView) findViewById(R.id.radio_button2);
		iv3 = (ImageView) findViewById(R.id.radio_button3);

		tv1 = (TextView) findViewById(R.id.main_tv_button1);
		tv2 = (TextView) findViewById(R.id.main_tv_button2);
		tv3 = (TextView) findViewById(R.id.main_tv_button3);
		tv_dial = (TextView) findViewById(R.id.tv_dial);
		tv_addmeeting = (TextView) findViewById(R.id.tv_addmeeting);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.getPaint().setFakeBoldText(true);
		vBar = findViewById(R.id.maintabs_v_bar);
		fl_main = (FrameLayout) findViewById(R.id.fl_main);
		iv_search =  (ImageView)findViewById(R.id.iv_search);
		iv_search.setVisibility(View.VISIBLE);
		// The search icon starts visible because the index tab is selected first; the tab listener
		// hides it on the other two tabs.
		iv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ContactsPlusActivity.this, SearchTzActivity.class));
			}
		});
		iv_seting = (ImageView) findViewById(R.id.iv_seting);
		iv_seting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenun.toggleMenu();
			}
		});
		tv_dial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ContactsPlusActivity.this, T9.class));
			}
		});
		// Opens AddMeetingActivity with tzlx "ACK0" and request code ADD_MEETING.
		tv_addmeeting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(ContactsPlusActivity.this, AddMeetingActivity.class); 
				i.putExtra("tzlx","ACK0");
				startActivityForResult(i, ADD_MEETING);
			}
		});

		// changeDefault first un-highlights every tab. Each case then shows the header action for
		// its tab (search for the index tab, add-meeting for HYZL, dial for contacts), highlights
		// that tab and switches the TabHost by its tag. Ids not listed leave all tabs reset and
		// the current tab unchanged.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				changeDefault();
				switch (v.getId()) {
				case R.id.main_ll_button1:
				case R.id.radio_button1:
				case R.id.main_tv_button1:
					iv_search.setVisibility(View.VISIBLE);
					tv_dial.setVisibility(View.GONE);
					tv_addmeeting.setVisibility(View.GONE);
					changeImage(R.id.radio_button1);
					tabHost.setCurrentTabByTag(TAB_INDEX);
					flag = 1;
					break;
				case R.id.main_ll_button2:
				case R.id.radio_button2:
				case R.id.main_tv_button2:
					iv_search.setVisibility(View.GONE);
					tv_dial.setVisibility(View.GONE);
					tv_addmeeting.setVisibility(View.VISIBLE);
					changeImage(R.id.radio_button2);
					tabHost.setCurrentTabByTag(TAB_HYZL);
					flag = 2;
					break;
				case R.id.main_ll_button3:
				case R.id.radio_button3:
				case R.id.main_tv_button3:
					iv_search.setVisibility(View.GONE);
					tv_dial.setVisibility(View.VISIBLE);
					tv_addmeeting.setVisibility(View.GONE);
					changeImage(R.id.radio_button3);
					tabHost.setCurrentTabByTag(TAB_CONTACTS);
					flag = 3;
					break;
				
				}
			}
		};

		iv1.setOnClickListener(onClickListener);
		iv2.setOnClickListener(onClickListener);
		iv3.setOnClickListener(onClickListener);
		tv1.setOnClickListener(onClickListener);
		tv2.setOnClickListener(onClickListener);
		tv3.setOnClickListener(onClickListener);
		ll1.setOnClickListener(onClickListener);
		ll2.setOnClickListener(onClickListener);
		ll3.setOnClickListener(onClickListener);
		
	}


	/**
	 * Highlights only the tab whose icon id is passed and does not un-highlight the others, so
	 * callers run changeDefault first. Any other id changes nothing.
	 */
	@SuppressLint("NewApi")
	private void changeImage(int id) {

		switch (id) {
		case R.id.radio_button1:
			iv1.setImageResource(R.drawable.indexpress);
			tv1.setTextColor(getResources().getColor(R.color.tabtextpress));
			break;
		case R.id.radio_button2:
			iv2.setImageResource(R.drawable.chat_icon_click);
			tv2.setTextColor(getResources().getColor(R.color.tabtextpress));
			break;
		case R.id.radio_button3:
			iv3.setImageResource(R.drawable.contacts_icon_click);
			tv3.setTextColor(getResources().getColor(R.color.tabtextpress));
			break;
		}
	}

	/**
	 * Restores labels, label colours and icons of all three tabs to their unselected state.
	 */
	private void changeDefault() {
		tv1.setTextColor(getResources().getColor(R.color.tabtext));
		tv2.setTextColor(getResources().getColor(R.color.tabtext));
		tv3.setTextColor(getResources().getColor(R.color.tabtext));
		tv1.setText(R.string.index_message);
		tv2.setText(R.string.main_hyzl);
		tv3.setText(R.string.main_txl);
		iv1.setImageResource(R.drawable.indexjy);
		iv2.setImageResource(R.drawable.chat_icon);
		iv3.setImageResource(R.drawable.contacts_icon);

	}

	/**
	 * Writes nothing into outState and skips the superclass call.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}


	/**
	 * Starts TService; the same Intent class is used by stopService to stop it.
	 */
	private void startService() {

		Intent i = new Intent(this, TService.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startService(i);
	}

	private void stopService() {

		Intent i = new Intent(this, TService.class);
		stopService(i);
	}

	/**
	 * Sets isRead from the count of unread messages of type "all" and isChatRead from whether any
	 * chat message is unread.
	 */
	private void changeMessageIcon() {
		if (messageExists.getMessageTypeCount("all") > 0) {
			isRead = true;
		} else {
			isRead = false;
		}
		if (messageExists.isChatMessageUnRead()) {
			isChatRead = true;
		} else {
			isChatRead = false;
		}
	}


	/**
	 * Runs only on the main thread through handler. When online, it starts several independent
	 * network requests, each handled in its own callback. Nothing runs when isNet is false except
	 * clearing XMPPHelper.IS_NET.
	 */
	private void updateMessage() {
		if (isNet) {
			// This local time shadows the field of the same name, so the timings logged below
			// measure this call only.
			final long time = System.currentTimeMillis();
			new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

				@Override
				public void onComplete(boolean isSuccess, Object object) {
					if (isSuccess) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(object.toString());
							if (jsonObject.getString("SUCCESS").equals("true")) {
								String str = jsonObject.getString("MSG");
								// Stores the server clock minus the local clock in whole seconds.
								// For example, a server time of 1000000 ms and a local time of
								// 990000 ms give 10, and -1500 ms truncates to -1.
								GlobalVariable.DATE_DIFFERENCE = (DateUtil.getWebDate(str) - System.currentTimeMillis()) / 1000;
								//换算出服务器时间与本地时间的秒差
								System.out.println(GlobalVariable.DATE_DIFFERENCE);
							}
							Log.v("1", "用时：" + (System.currentTimeMillis() - time));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}).doGet("http://" + GlobalVariable.IM_IP + "/" + GlobalVariable.IMHELPER + "/servlet/ImQuestServ?ACTION=GET_DATETIME", this);
			XMPPHelper.IS_NET = true;
			String phonenumber = params.GetPhoneNumber();
			String isUpdateApp = params.getIsUpdateApp();
			String isUpdatePeople = params.getIsUpdatePeople();
			Log.i("通知", "当前的网络连接可用");
			String isPush = params.getIsPush();

			Log.v("2", "用时：" + (System.currentTimeMillis() - time));
			if (isPush.equals("1")) {

			}
			Log.v("3", "用时：" + (System.currentTimeMillis() - time));
			// The count and version managers receive the outermost parent activity, found by
			// walking getParent until it returns null.
			if (phonenumber != null && isUpdatePeople.equals("1")) {
				Activity activity = this;
				while (activity.getParent() != null) {
					activity = activity.getParent();
				}
				cntMng = new countManager(activity);
				cntMng.webcountChech(phonenumber);
			}

			if (isUpdateApp.equals("1")) {
				Activity activity = this;
				while (activity.getParent() != null) {
					activity = activity.getParent();
				}
				verMng = new VersionManager(activity);
				verMng.versionChech();
			}
			Log.v("4", "用时：" + (System.currentTimeMillis() - time));
			// The database is opened only long enough to read the largest and smallest stored aid
			// across all notice types; it is closed before the network requests start.
			this.dba.open();
			String aId = this.dba.getMaxaId("all");
			String miniaid = this.dba.getMinAid("all");
			Log.v("5", "用时：" + (System.currentTimeMillis() - time));
			this.dba.close();
			Log.i("通知", "当前的网络连接可用");
			// Requests up to 300 notices of every type whose aid follows the newest stored one,
			// starting at index 0.
			String cUrl = "http://" + params.m_ip + ":" + params.m_port + "/"
					+ GlobalVariable.COM
					+ "/servlet/BaseQuestServ?ACTION=GET_TZGG&sjhm="
					+ GlobalVariable.PHONE_NUMBER + "&jtbm="
					+ GlobalVariable.JTBM + "&jgbm=" + params.GetJGBM() + "&aid="
					+ aId + "&index=0&count=300&tzlx=all";
			Log.v("getdata url--->", cUrl);
			final String url = "http://" + params.m_ip + ":" + params.m_port + "/"
					+ GlobalVariable.COM
					+ "/servlet/BaseQuestServ?ACTION=GET_TZGG";

			// The smallest aid is copied into a final local so the completion callback can send it
			// as miniaid.
			final String s = miniaid;
			// After the notice download completes, a "GetTzgg" broadcast tells listeners that new
			// notices arrived, and DelTZDataTask then runs the deletion request built from the
			// smallest local aid.
			new GetCommunicateDataTask(m_cx).setOnCommunicateCompleteListener(new GetCommunicateDataTask.GetCommunitcateComplete() {
				@Override
				public void OnComplete() {
					String checkupdate = "http://" + params.m_ip + ":" + params.m_port
							+ "/" + GlobalVariable.COM + "/itf?czdm=newtzggls&jgbm="
							+ params.m_jgbm + "&jtbm="+params.m_jtbm + "&charset=UTF-8&time=" + params.getTZDelDate();
					String delUrl = "http://" + params.m_ip + ":" + params.m_port + "/"
							+ GlobalVariable.COM
							+ "/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestTZGG&METHOD=GetTzggLs&jgbm="
							+ params.GetJGBM()
							 + "&jtbm="+params.GetJTBM()
							 + "&sjhm=" + params.GetPhoneNumber()
							+ "&miniaid=" + s;
					Log.v("delete", delUrl);
					m_cx.sendBroadcast(new Intent().setAction("GetTzgg"));
					new DelTZDataTask(ContactsPlusActivity.this).execute(delUrl);
				}
			}).execute(cUrl);

			// Posts the phone number as username to list chat rooms. A successful getRoomInfo
			// leads to the XMPP login, a failed one shows a toast, and a null response does
			// nothing.
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("username", params.GetPhoneNumber());
			new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

				@Override
				public void onComplete(boolean isSuccess, Object object) {
					Log.v("roomInfo--->", isSuccess + "___object is null");
					if (object != null) {
						Log.v("roomInfo", object.toString());
						if (getRoomInfo(object.toString())) {
							XMPPHelper.connectAndLogin(new MyDB(m_cx), netHandler,
									GlobalVariable.PHONE_NUMBER, "1");
							Log.v("phone number",
									GlobalVariable.PHONE_NUMBER + "");
						} else {
							Toast.makeText(m_cx, "获取房间失败，请检查网络", Toast.LENGTH_SHORT).show();
						}

					}

				}
			}).doPost("http://" + GlobalVariable.IM_IP + ":" + GlobalVariable.IM_PORT + "/"
					+ GlobalVariable.IMHELPERPY + "/autofun/ofroom/listRoom.py", param, m_cx);
			new StartInfo(m_cx, "").getData();
		} else {
			XMPPHelper.IS_NET = false;
			Log.i("通知", "当前的网络连接不可用");
		}
	}

	/**
	 * Returns the reply's SUCCESS value; a reply that is not valid JSON returns false. On success
	 * it saves the raw reply to a file named after the jtbm plus "_group", then replaces every
	 * cached room: the database table and both GlobalVariable collections are cleared and rebuilt
	 * from MSG. On failure the old cache stays as it is.
	 */
	public boolean getRoomInfo(String str) {
		boolean flag = false;
		try {
			JSONObject json = new JSONObject(str);
			flag = json.optBoolean("SUCCESS");
			if (flag) {
				try {
					StringUtil.writeFile(params.GetJTBM() + "_group", str, m_cx);
				} catch (IOException e) {
					e.printStackTrace();
				}
				dba.open();
				dba.deleteDBRoom();
				GlobalVariable.ROOMDATA.clear();
				GlobalVariable.ROOMINFO = new HashMap<String, String>();
				JSONArray jsonarray = json.optJSONArray("MSG");
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject j = jsonarray.optJSONObject(i);
					RoomData rd = new RoomData();
					rd.setTitle(j.optString("title"));
					rd.setDes(j.optString("des"));
					rd.setJid(j.optString("jid"));
					rd.setPassword(j.optString("pwd"));
					GlobalVariable.ROOMDATA.add(rd);
					// ROOMINFO maps each room jid to its password; a duplicate jid keeps the
					// password of the later entry.
					GlobalVariable.ROOMINFO.put(j.optString("jid"),
							j.optString("pwd"));
					ContentValues values = new ContentValues();
					values.put("Jid", j.optString("jid"));
					values.put("PassWord", j.optString("pwd"));
					values.put("Des", j.optString("des"));
					values.put("Title", j.optString("title"));
					dba.insertDBRoom(values);
				}
				dba.close();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * A reply without "^OK^" triggers a token refresh and nothing else. Otherwise the header is
	 * parsed, and the body is stored only when err_code is 0 and zip is not 1.
	 */
	public void ProcessResponse(String resp) {
		Log.v("GetDataTask", "result:" + resp);
		if (!resp.contains("^OK^")) {
			token.getToken();
		} else {
			HeadResponse(resp);
			if (err_code == 0) {
				if (zip != 1) {
					bodyResponse(resp);
				}
			}
		}
	}

	/**
	 * Splits on carets and assigns the first four tokens in order to size_body, err_code, err_msg
	 * and zip; later tokens are ignored. For example, "12^0^OK^0^…" gives size 12, code 0, message
	 * "OK", zip 0. StringTokenizer skips empty tokens, so "a^^b" shifts b into the second slot. A
	 * parse failure ends the loop, and the remaining fields keep their previous values.
	 */
	public void HeadResponse(String resp) {
		StringTokenizer strT = new StringTokenizer(resp, "^");
		try {
			int i = 0;
			while (strT.hasMoreTokens()) {
				String str = strT.nextToken();
				if (str != null) {
					switch (i) {
					case 0:
						this.size_body = Integer.parseInt(str);
						break;
					case 1:
						this.err_code = Integer.parseInt(str);
						break;
					case 2:
						this.err_msg = str;
						break;
					case 3:
						this.zip = Integer.parseInt(str);
						break;
					}
				}
				i++;
			}
		} catch (Exception e) {
			Log.v("异常：", "" + e);
		}
	}

	/**
	 * The body is the text after the last caret. It is split on the literal four-character text
	 * backslash, r, backslash, n, and each part becomes one record for InsertRecd.
	 */
	public void bodyResponse(String resp) {
		String bodystr = new String();
		final int index = resp.lastIndexOf("^");
		bodystr = resp.substring(index + 1);
		Log.v("bodystr", bodystr);
		final String[] headarray = bodystr.split("^");
		if (headarray.length == 0) {
			token.getToken();
		}
		// A fresh MyDB replaces the field. An exception ends the loop early, and finally closes
		// the database in every case.
		dba = new MyDB(this);
		try {
			dba.open();
			final String[] array = bodystr.split("\\\\r\\\\n");
			final int count = array.length;
			for (int i = 0; i < count; i++) {
				InsertRecd(array[i]);
			}

		} catch (Exception e) {
			return;
		} finally {
			dba.close();
		}
	}

	/**
	 * Splits on the literal two characters backslash and a, with a limit of 5, so any further
	 * separators stay inside the fifth field. The fields are taken in the order aid, title, time,
	 * type, content. Records with fewer than five fields are skipped, and each stored notice
	 * starts with DQZT "0".
	 */
	public void InsertRecd(String recd) {
		NotificationInfo ni = new NotificationInfo();
		final String[] array = recd.split("\\\\a", 5);
		if (array.length >= 5) {
			ni.AID = array[0] == null ? "" : array[0];
			ni.TZLX = array[3] == null ? "" : array[3];
			ni.BT = array[1] == null ? "" : array[1];
			ni.NR = array[4] == null ? "" : array[4];
			ni.CZSJ = array[2] == null ? "" : array[2];
			ni.DQZT = "0";
			dba.insertNotification(ni);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("keydonw");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click();// 调用双击退出函数
		}

		return false;
	}

	/**
	 * A first Back press sets isExit and schedules a timer that clears it after 2000 ms; a second
	 * press inside that window finishes the activity. The timer cancels itself after running once.
	 */
	private void exitBy2Click() {
		final Timer tExit;
		if (isExit == false) {
			isExit = true; // 准备退出
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					tExit.cancel();
				}
			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {
			finish();

		}

	}

	/**
	 * Plain holder of a notification's aid, type, name, time and read state, all set by the
	 * constructor.
	 */
	public class MyNotifications {
		public String aid;
		public String type;
		public String name;
		public String time;
		public boolean isread;

		public MyNotifications(String naid, String ntype, String nname,
				String ntime, boolean nisread) {
			aid = naid;
			type = ntype;
			name = nname;
			time = ntime;
			isread = nisread;
		}
	}

	@Override
	public void updateTheme() {
		changeDefault();
		changeImage(R.id.radio_button3);
	}
}
