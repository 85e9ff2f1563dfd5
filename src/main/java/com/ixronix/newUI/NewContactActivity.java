/*
 * Hosts four contact-list fragments stacked in one frame and shows one at a time, switching when a
 * tab icon is clicked and recording the visible one in curFlag (1 group, 2 all, 3 favorite, 4
 * multiple). Typing in the search box starts a 500 ms debounce, after which the text goes to the
 * fragment that matches curFlag; from the group tab it first switches to the all list. The static
 * flags are all set by message 0 of the static handler, and each tab clears its own flag when it
 * reloads. The multiple tab adds two actions on its selection: opening an SMS composer and writing
 * the entries into the system contacts on a background thread. A broadcast and touches on the main
 * layout hide the soft keyboard.
 */
package com.ixronix.newUI;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixronix.ContactsPlus.ContactsPlusActivity;
import com.ixronix.ContactsPlus.GeneratorContactCountIcon;
import com.ixronix.ContactsPlus.MyUncaughtExceptionHandler;
import com.ixronix.dhjgjt.R;
import com.ixronix.fragment.AllContactsFragment;
import com.ixronix.fragment.FavoriteContactFragment;
import com.ixronix.fragment.GroupContactsFragment;
import com.ixronix.fragment.MultipleFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewContactActivity extends FragmentActivity implements View.OnTouchListener{
	ImageView iv_group,iv_all,iv_favorite,iv_multiple,iv_message,iv_import,iv_clear,iv_more;
	/**
	 * Static so the static handler can reach it; it holds the view from the most recently created
	 * instance.
	 */
	static ImageView iv_menu;
	EditText et_search;
	LinearLayout ll;
	
	GroupContactsFragment groupFragment = new GroupContactsFragment();
	AllContactsFragment allFragment = new AllContactsFragment();
	FavoriteContactFragment favoritesFragment = new FavoriteContactFragment();
	MultipleFragment	multipleFragment = new MultipleFragment();
	
	/**
	 * These values match curFlag's codes, but the code compares curFlag with the literals 1 to 4
	 * directly.
	 */
	final int GROUP = 1;
	final int ALL = 2;
	final int FAVORITE = 3;
	final int MULTIPLE = 4;
	/**
	 * Stays 0 until setDefault sets it to 1.
	 */
	int curFlag = 0;
	FrameLayout fl;
	Context context;
	/**
	 * Static because message 1 of the static handler draws the menu icon with it.
	 */
	static GeneratorContactCountIcon generatorContactCountIcon;
	public ProgressDialog	myDialog = null;
	Timer timer = null;
	/**
	 * These four flags are set together by handler message 0 and cleared one at a time when that
	 * tab is shown again.
	 */
	public static boolean isFresh_group = false;
	public static boolean isFresh_all = false;
	public static boolean isFresh_favorite = false;
	public static boolean isFresh_multiple = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies to uncaught exceptions on every thread of the process, not only this activity.
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(this));
		setContentView(R.layout.contacts_new_fragmentactivity);
		
		context = this;
		generatorContactCountIcon = new GeneratorContactCountIcon(this);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		keybroadcast = new KeyboardBroadcast();
		IntentFilter fitler = new IntentFilter();
		fitler.addAction(KEYBOARD);
		registerReceiver(keybroadcast, fitler);
		initView();
		// Must follow initView, because it changes the icons that initView looks up.
		setDefault();
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(keybroadcast);
		super.onDestroy();
	}
	private void initView(){
		
		iv_group = (ImageView) findViewById(R.id.iv_group);
		iv_all = (ImageView) findViewById(R.id.iv_all);
		iv_favorite = (ImageView) findViewById(R.id.iv_favorite);
		iv_multiple = (ImageView) findViewById(R.id.iv_multiple);
		et_search = (EditText) findViewById(R.id.et_contacts);
		iv_message = (ImageView) findViewById(R.id.iv_message);
		iv_import = (ImageView) findViewById(R.id.iv_import);
		iv_menu = (ImageView) findViewById(R.id.iv_left_menu);
		iv_more = (ImageView) findViewById(R.id.iv_right_menu);
		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		fl = (FrameLayout) findViewById(R.id.contacts_content);
		ll = (LinearLayout) findViewById(R.id.ll_contact);
		// Touches on the main layout go to onTouch, which hides the keyboard.
		ll.setOnTouchListener(this);
		iv_all.setOnClickListener(clickListener);
		iv_group.setOnClickListener(clickListener);
		iv_favorite.setOnClickListener(clickListener);
		iv_multiple.setOnClickListener(clickListener);
		iv_message.setOnClickListener(clickListener);
		iv_import.setOnClickListener(clickListener);
		iv_menu.setOnClickListener(clickListener);
		iv_more.setOnClickListener(clickListener);
		iv_clear.setOnClickListener(clickListener);
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon is shown only while the box has text.
				if(et_search.getText().toString().equals("")){
					iv_clear.setVisibility(View.GONE);
				}					
				else
					iv_clear.setVisibility(View.VISIBLE);
				// restart the delayed search on every change
				if(timer!=null){
					timer.cancel();
				}
				timer = new Timer();
				// The task runs on the Timer's background thread; icon changes are therefore sent
				// through mhandler to the thread that created the activity.
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {
						// Each debounced run clears the static isContinue flag before searching.
						isContinue = false;
						int type = getInputType(et_search.getText().toString());
						// Input of digits only waits for a third digit; any other input searches
						// at once. For example, "ab" and "138" search, but "12" does not.
						if(type!=0||et_search.getText().length()>2){
							if(curFlag==4)
								multipleFragment.setSearch(et_search.getText().toString());
							else if(curFlag == 2)
								allFragment.setSearch(et_search.getText().toString());
							else if(curFlag == 3){
								favoritesFragment.setSearch(et_search.getText().toString());
							}
							else if(curFlag == 1){
								// From the group tab a search switches to the all list, sets
								// curFlag to 2, and then searches there.
								FragmentManager fm = getSupportFragmentManager();
								FragmentTransaction tx = fm.beginTransaction();
								tx.show(allFragment);
								tx.hide(groupFragment);
								tx.hide(favoritesFragment);
								tx.hide(multipleFragment);
								tx.commitAllowingStateLoss();
								curFlag=2;
								// Order matters: message 1 grays all four icons and message 0 then
								// paints the all icon green; sent the other way round, the green
								// would be overwritten.
								mhandler.sendEmptyMessage(1);
								mhandler.sendEmptyMessage(0);
								allFragment.setSearch(et_search.getText().toString());							
							}
						}
					}
				}, 500);
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	// 0: digits only, 1: letters only, 2: contains Chinese characters, 3: anything else
	int getInputType(String input){
		// Checks run in order: whole text digits, whole text Latin letters, then any one character
		// in the CJK range anywhere. For example, "138" gives 0, "abc" gives 1, "李a" gives 2, and
		// "a1" gives 3. An empty string matches no pattern and gives 3, so clearing the box still
		// triggers a search with "".
		String regEx_name = "[\\u4e00-\\u9fa5]"; 
		String regEx_py = "^[A-Za-z]+$";
		String regEx_number="^\\d+$";
		Pattern pattern;
		pattern = Pattern.compile(regEx_number);
		Matcher matcher = pattern.matcher(input);
		// With ^ and $ anchors, find() only succeeds when the whole input matches.
		boolean result = matcher.find();
		if (result)
		{
			return 0;	
		}
		pattern = Pattern.compile(regEx_py);
		matcher = pattern.matcher(input);
		result = matcher.find(); 
		if (result)
		{
			return 1;
		}
		else{
		pattern = Pattern.compile(regEx_name); 
		matcher = pattern.matcher( input );   
		result = matcher.find();
		if (result)
		{
			return 2;
		}
		else return 3;
		}
	}
	private void setDefault(){
		// Replaces the instance made by the field initializer, so only this one is attached to the
		// frame.
		groupFragment=new GroupContactsFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		curFlag = 1;
		// All four fragments are added once with tags and three are hidden, so later tab clicks
		// only show and hide them.
		tx.add(R.id.contacts_content, groupFragment,"GROUP");
		tx.add(R.id.contacts_content, allFragment,"ALL");
		tx.add(R.id.contacts_content, favoritesFragment,"FAVORITE");
		tx.add(R.id.contacts_content, multipleFragment,"MULTIPLE");
		tx.hide(allFragment);
		tx.hide(favoritesFragment);
		tx.hide(multipleFragment);
		tx.commitAllowingStateLoss();
		iv_import.setVisibility(View.GONE);
		iv_message.setVisibility(View.GONE);
		iv_group.setBackgroundColor(getResources().getColor(R.color.new_green));
	}
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			FragmentManager fm = NewContactActivity.this.getSupportFragmentManager();
			FragmentTransaction tx = fm.beginTransaction();
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Every click first hides the soft keyboard, whatever the view.
			imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
			switch (v.getId()) {
			case R.id.iv_left_menu:
				// Both menu icons toggle the same static menu.
				ContactsPlusActivity.mMenun.toggleMenu();
				break;
			case R.id.iv_right_menu:
				ContactsPlusActivity.mMenun.toggleMenu();
				break;
			case R.id.iv_group:
				// setIvBg resets all tab icons before this tab highlights its own.
				setIvBg();
				iv_import.setVisibility(View.GONE);
				iv_message.setVisibility(View.GONE);
				iv_group.setImageResource(R.drawable.new_group_click);
				iv_group.setBackgroundColor(getResources().getColor(R.color.new_green));
				curFlag = 1;
				if(groupFragment==null){
					groupFragment=new GroupContactsFragment();
					tx.add(R.id.contacts_content, allFragment,"ALL");
					tx.hide(allFragment);
					tx.hide(favoritesFragment);
					tx.hide(multipleFragment);
				}else{
					tx.show(groupFragment);
					tx.hide(allFragment);
					tx.hide(favoritesFragment);		
					tx.hide(multipleFragment);		
					// A pending reload for the group list runs once, and the flag is then cleared.
					if(isFresh_group){
						groupFragment.setFresh();
						isFresh_group = false;
					}
				}
				tx.commitAllowingStateLoss();
				break;
			case R.id.iv_all:
				iv_import.setVisibility(View.GONE);
				iv_message.setVisibility(View.GONE);
				setIvBg();
				iv_all.setBackgroundColor(getResources().getColor(R.color.new_green));
				iv_all.setImageResource(R.drawable.new_all_click);
				curFlag = 2;
				if(allFragment==null){
					allFragment=new AllContactsFragment();
					tx.add(R.id.contacts_content, allFragment,"ALL");
					tx.hide(groupFragment);
					tx.hide(favoritesFragment);
					tx.hide(multipleFragment);
				}else{
					tx.show(allFragment);
					tx.hide(groupFragment);
					tx.hide(favoritesFragment);
					tx.hide(multipleFragment);
					// Clearing the box fires the TextWatcher, which after 500 ms searches "" (type
					// 3) in the all list and so reloads it. This happens when a search is active,
					// the list has no data, or a reload was flagged.
					if(!et_search.getText().toString().equals("")||!allFragment.isData||isFresh_all){
						et_search.setText("");
						isFresh_all = false;
					}
				}
				Log.v("group fragment", ""+allFragment.isData);
				tx.commitAllowingStateLoss();
				break;
			case R.id.iv_favorite:
				iv_import.setVisibility(View.GONE);
				iv_message.setVisibility(View.GONE);
				setIvBg();
				iv_favorite.setImageResource(R.drawable.new_favorite_click);
				iv_favorite.setBackgroundColor(getResources().getColor(R.color.new_green));
				curFlag = 3;
				if(favoritesFragment==null){
					favoritesFragment=new FavoriteContactFragment();
					tx.add(R.id.contacts_content, favoritesFragment,"FAVORITE");
					tx.hide(allFragment);
					tx.hide(groupFragment);
					tx.hide(multipleFragment);
					et_search.setText("");
				}else{
					tx.show(favoritesFragment);
					tx.hide(allFragment);
					tx.hide(groupFragment);
					tx.hide(multipleFragment);
					// Same reload rule as the all tab, applied to the favorites list.
					if(!et_search.getText().toString().equals("")||!favoritesFragment.isData||isFresh_favorite){
						et_search.setText("");
						isFresh_favorite = false;
					}
				}
				Log.v("favorite fragment", ""+favoritesFragment.isData);
				tx.commitAllowingStateLoss();
				break;
			case R.id.iv_multiple:
				setIvBg();
				// Only the multiple tab shows the message and import icons, since both act on its
				// selection.
				iv_import.setVisibility(View.VISIBLE);
				iv_message.setVisibility(View.VISIBLE);
				iv_multiple.setImageResource(R.drawable.new_multiple_click);
				iv_multiple.setBackgroundColor(getResources().getColor(R.color.new_green));
				curFlag = 4;
				if(multipleFragment==null){
					multipleFragment=new MultipleFragment();
					tx.add(R.id.contacts_content, multipleFragment,"MULTIPLE");
					tx.hide(allFragment);
					tx.hide(favoritesFragment);
					tx.hide(groupFragment);
					et_search.setText("");
				}else{
					tx.show(multipleFragment);
					tx.hide(allFragment);
					tx.hide(favoritesFragment);
					tx.hide(groupFragment);
					// Same reload rule as the other tabs, applied to the multiple list.
					if(!et_search.getText().toString().equals("")||isFresh_multiple||!multipleFragment.isData){
						et_search.setText("");
						isFresh_multiple = false;
					}
				}
				tx.commitAllowingStateLoss();
				break;
			case R.id.iv_message:
				// The map's keys are joined with ";" to build the recipients. For example, keys
				// "123" and "456" give "smsto:123;456", with HashMap's unspecified order, and an
				// empty map gives "smsto:".
				HashMap<String ,String> hashMap_num = multipleFragment.getHashMap();
				boolean one = false;
				String result = "";
				Iterator<Map.Entry<String, String>> iter = hashMap_num.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry<String, String> entry = iter.next();
					String key = entry.getKey();
					if(!one){
						result = key;
						one =true;
					}else{
						result = result+";"+key;
					}
					entry.getValue();
					
				}
				try {
					Uri uri=Uri.parse("smsto:"+result);
					Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
					startActivity(smsIntent);
					} catch (Exception e) {
						Toast.makeText(context, "该设备未获取短信权限",Toast.LENGTH_SHORT).show();
					} 
				break;
			case R.id.iv_import:
				// The confirm button shows an indeterminate progress dialog and inserts each
				// selected entry on a new thread. The finally block dismisses the dialog even if
				// the loop throws.
				AlertDialog dialog = new AlertDialog.Builder(context)
				.setIcon(R.drawable.icon1)
				.setTitle("提示")
				.setMessage("将会添加所选联系人")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						/* 显示进度框 */
						CharSequence strDialogTitle = "添加联系人到通讯录";// 进度框标题
						CharSequence strDialogBody = "添加数据中，请稍后...";// 进度框内容
						myDialog = ProgressDialog.show(context, strDialogTitle,
								strDialogBody, true);
						new Thread() {
							public void run() {
								HashMap<String, String> hashMap_num = multipleFragment.getHashMap();								
								try {
									Iterator<Map.Entry<String, String>> iter = hashMap_num.entrySet().iterator();
									while(iter.hasNext()){
										Map.Entry<String, String> entry = iter.next();
										String key = (String) entry.getKey();
										String val = (String) entry.getValue();
										// The key is passed as the phone number and the value as
										// the name. insert catches its own exceptions and returns
										// false, so a failed entry does not stop the loop, and its
										// result is ignored.
										insert(val, key);
									}
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									myDialog.dismiss();
								}
							}
						}.start();
					}
				  				  
				  }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					  public void onClick(DialogInterface dialog, int whichButton) {
					  }
				  }).show();
				break;
			case R.id.iv_clear:
				et_search.setText("");
				break;
			default:
				break;
			}
		}
	};
	// 向联系人库中插入数据
		public boolean insert(String name,String PhoneNumber) {
			boolean success = false;
			if(name==null){
				return false;
			}
			try {
				// 创建一个空的ContentValues
				ContentResolver cr = getContentResolver();
				ContentValues values = new ContentValues();
	 
				// 向RawContacts.CONTENT_URI执行一个空值插入
				// 目的是获取系统返回的rawContactId
				Uri rawContactUri = cr.insert(RawContacts.CONTENT_URI, values);
				// parseId reads the trailing id of the returned Uri; if the provider returns null,
				// this throws and the method returns false.
				long rawContactId = ContentUris.parseId(rawContactUri);
				// Clearing is needed so the next row does not carry keys from the previous one.
				values.clear();
	 
				// 往刚才的id添加数据
				values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE,StructuredName.CONTENT_ITEM_TYPE);
				values.put(StructuredName.DISPLAY_NAME, name);// 添加姓名
				cr.insert(android.provider.ContactsContract.Data.CONTENT_URI,values);
	 
	 
				values.clear();
				values.put(android.provider.ContactsContract.Data.RAW_CONTACT_ID,rawContactId);
				values.put(android.provider.ContactsContract.Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE);
				values.put(Phone.TYPE, Phone.TYPE_MOBILE);
				values.put(Phone.NUMBER, PhoneNumber);// 手机
				cr.insert(android.provider.ContactsContract.Data.CONTENT_URI,values);

				success = true;
			} catch (Exception e) {
			}
	 
			return success;
	 
		}
		/**
		 * Sets all four tab icons to their unselected image and gray background; each tab click
		 * then highlights only its own.
		 */
		private void setIvBg(){
			iv_all.setImageResource(R.drawable.new_all);
			iv_group.setImageResource(R.drawable.new_group);
			iv_favorite.setImageResource(R.drawable.new_favorite);
			iv_multiple.setImageResource(R.drawable.new_multiple);
			iv_all.setBackgroundColor(getResources().getColor(R.color.new_gray));
			iv_group.setBackgroundColor(getResources().getColor(R.color.new_gray));
			iv_favorite.setBackgroundColor(getResources().getColor(R.color.new_gray));
			iv_multiple.setBackgroundColor(getResources().getColor(R.color.new_gray));
		}
	/**
	 * Message 0 flags all four lists for reload on their next tab visit, message 1 redraws the
	 * menu icon from a generated count icon with count 0, and message 2 sets the clicked menu
	 * image and then falls through to default, which does nothing.
	 */
	public static Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				isFresh_all = true;//重新加载
				isFresh_favorite = true;
				isFresh_group = true;
				isFresh_multiple = true;
				break;
			case 1:
				// Relies on the static fields set in onCreate and initView; before those run they
				// are null.
				Bitmap bitmap = generatorContactCountIcon.generatorContactCountIconWithoutFit(
						R.drawable.menu, 0);
				iv_menu.setImageBitmap(bitmap);
				iv_menu.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				break;
			case 2:
				iv_menu.setImageResource(R.drawable.menu_click_bg);
				
			    
			default:
				break;
			}
		}
		
	};
	/**
	 * Created with the activity, so its messages run on the activity's thread. This lets the
	 * search TimerTask change icons safely.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				iv_all.setBackgroundColor(getResources().getColor(R.color.new_green));
				break;
			case 1:
				setIvBg();
				break;

			default:	
				break;
			}
		}
	};
	@Override
    public boolean onKeyDown( int keyCode, KeyEvent event) {
    	System.out.println("keydonw");
    	// Every key event is left to the default handling.
    	return super.onKeyDown(keyCode, event);
	}
	private static Boolean isExit = false;
    /**
     * The first call sets isExit, shows a toast and schedules a reset after 2000 ms; a second call
     * before the reset finishes the activity. For example, presses at 0 s and 1.5 s exit, but
     * presses at 0 s and 2.5 s only show the toast again. The reset task also cancels its own
     * Timer.
     */
    private void exitBy2Click() {
        final Timer tExit;
        if (isExit == false) {
                isExit = true;
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                tExit = new Timer();
                tExit.schedule(new TimerTask() {
                        @Override
                        public void run() {
                                isExit = false;
                                tExit.cancel();
                        }
                }, 2000); 
        } else {
                finish();
        }
    }
	/**
	 * Any broadcast with this action, received while the activity exists, hides the keyboard.
	 */
	public static String KEYBOARD = "com.ixronix.keyboard.dismiss";
	private KeyboardBroadcast keybroadcast;
	/**
	 * Stores nothing, not even the default view and fragment state, since super is not called.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	public static boolean isContinue = true;
	class KeyboardBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is checked even though the filter only registers this one.
			if (intent.getAction().equals(KEYBOARD)) {
				keyboarddismiss();
			}
		}
	}
	private void keyboarddismiss(){
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
	      switch (event.getAction()) {
          //按下的时候
	      case MotionEvent.ACTION_DOWN:	            	  
              InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
              Log.v("action", "down");
	            break;
          //移动的时候
	      case MotionEvent.ACTION_MOVE:
	            Log.v("action", "move");
	            break;
	      default:
	            break;
	      }
		// Returning false leaves the event unconsumed, so the layout's normal touch handling still
		// runs.
		return false;
	}
}
