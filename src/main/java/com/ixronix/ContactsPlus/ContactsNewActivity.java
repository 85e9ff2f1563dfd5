/*
 * Runs the contacts screen, where four fragments (group, all, favorite and multiple selection)
 * share one content frame under a tab bar. A tab click hides the other fragments and restyles the
 * tab icons, using a skin package when one is loaded. It also updates curFlag and currentTag,
 * which the search box and onTabActivityResult use to reach the visible fragment. Typed search
 * text waits for a 500 ms pause, then goes to the current fragment's setSearch. The multiple tab
 * adds an import action, which writes the selected names and numbers to the system contacts
 * provider on a worker thread, and a group SMS action. Static flags set by the static handler tell
 * each tab to reload the next time it is shown.
 */
package com.ixronix.ContactsPlus;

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
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.Interface.OnTabActivityResultListener;
import com.ixronix.T9.T9;
import com.ixronix.dhjgjt.R;
import com.ixronix.fragment.AllContactsFragment;
import com.ixronix.fragment.FavoriteContactFragment;
import com.ixronix.fragment.GroupContactsFragment;
import com.ixronix.fragment.MultipleFragment;
import com.ixronix.skin.ISkinUpdate;
import com.ixronix.skin.SkinPackageManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsNewActivity extends FragmentActivity implements View.OnTouchListener, OnTabActivityResultListener,ISkinUpdate{
	Context context;
	private ImageView iv_search;
	ImageView iv_all;
	ImageView iv_message;
	ImageView iv_import;
	ImageView iv_multiple;
	ImageView iv_favorite;
	ImageView iv_group;
	/**
	 * Static so the static handler can change its image for messages 1 and 2. It holds the view
	 * from the instance whose initView ran last.
	 */
	static ImageView iv_menu;
	ImageView iv_more;
	ImageView iv_clear;
	FrameLayout fl;
	LinearLayout ll;
	private LinearLayout ll_search;
	/**
	 * All four fragments are created with the activity. setDefault replaces this group instance
	 * with a new one before adding all four to the frame.
	 */
	GroupContactsFragment groupFragment = new GroupContactsFragment();
	AllContactsFragment allFragment = new AllContactsFragment();
	FavoriteContactFragment favoritesFragment = new FavoriteContactFragment();
	MultipleFragment multipleFragment =new MultipleFragment();
	
	private ParamMng params;
	
	private KeyboardBroadcast keybroadcast;
	
	/**
	 * Tab identifiers stored in curFlag. curFlag starts at 0, which matches no tab, until
	 * setDefault sets GROUP.
	 */
	final int GROUP = 1;
	final int ALL = 2;
	final int FAVORITE = 3;
	final int MULTIPLE = 4;
	
	EditText et_search;
	private View v1;
	private View v2;
	private View v3;
	/**
	 * Selects which fragment's setSearch receives the debounced search text.
	 */
	int curFlag = 0;
	/**
	 * Always one of the tags passed to tx.add in setDefault, so findFragmentByTag in
	 * onTabActivityResult can find the fragment.
	 */
	private String currentTag;
	private ImageView iv_dial;
	private TextView tv_title;
	private LinearLayout ll_view;
	private TextView tv_dial;
	
	/**
	 * Static because handler case 1 uses it without an activity instance. It is replaced each time
	 * onCreate runs.
	 */
	static GeneratorContactCountIcon generatorContactCountIcon;
	
    /**
     * All four flags are set together by handler message 0. Each tab's click handler reloads its
     * own fragment and clears only its own flag.
     */
    public static boolean isFresh_group = false;
    public static boolean isFresh_all = false;
    public static boolean isFresh_favorite = false;
    public static boolean isFresh_multiple = false;
	
	public ProgressDialog myDialog = null;
	
	/**
	 * Set to false each time a debounced search fires, and isLoad is set to true at the end of
	 * onCreate. Nothing in this class reads either flag.
	 */
	public static boolean isContinue = true;
	public static boolean isLoad = false;
	
	/**
	 * Holds the single pending search. Each keystroke cancels it and schedules a new one.
	 */
	Timer timer = null;
	/**
	 * Read once in onCreate from ParamMng. The value "1" enables the two-map import and the SMS
	 * choice dialog.
	 */
	private String isShow_ch;
	/**
	 * True only during the two seconds after a first back press.
	 */
	private static Boolean isExit = false;
	/**
	 * Message 0 marks every tab stale. Message 1 rebuilds the menu icon from R.drawable.menu
	 * through generatorContactCountIcon, with a second argument of 0. Message 2 restores the menu
	 * icon's click-state drawable.
	 */
	public static Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				isFresh_all = true;
				isFresh_favorite = true;
				isFresh_group = true;
				isFresh_multiple = true;
				break;
			case 1:
				Bitmap bitmap = generatorContactCountIcon
				.generatorContactCountIconWithoutFit(R.drawable.menu, 0);
				iv_menu.setImageBitmap(bitmap);
				iv_menu.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				break;
			case 2:
				iv_menu.setImageResource(R.drawable.menu_click_bg);
				break;
				
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and setContentView so the window is created with hardware
		// acceleration.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		super.onCreate(savedInstanceState);
		// The default handler applies process-wide, so it also covers the search Timer threads and
		// the import thread started below.
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(ContactsNewActivity.this)); 
		setContentView(R.layout.new_contact_activity);
		context = this;
		
		generatorContactCountIcon = new GeneratorContactCountIcon(this);
		keybroadcast = new KeyboardBroadcast();
		
		// init must run before getIsShowCH, because isShow_ch is read only here and later decides
		// the import and message behaviour.
		params = new ParamMng(context);
		params.init();
		isShow_ch = params.getIsShowCH();
		// Any broadcast with the KEYBOARD action hides the soft keyboard for the search box.
		IntentFilter fitler = new IntentFilter();
    	fitler.addAction(KEYBOARD);
    	registerReceiver(keybroadcast, fitler);
		// initView must run before setDefault, because setDefault changes the visibility of
		// iv_import and iv_message.
		initView();
		setDefault();
		isLoad = true;
		
	}
	private void initView() {
		iv_search = (ImageView) findViewById(R.id.iv_search);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		tv_dial = (TextView) findViewById(R.id.tv_dial);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_view = (LinearLayout) findViewById(R.id.ll_view);
		iv_dial =(ImageView)findViewById(R.id.iv_dial);
		iv_group = (ImageView) findViewById(R.id.iv_group);
		iv_all = (ImageView) findViewById(R.id.iv_all);
		iv_favorite = (ImageView) findViewById(R.id.iv_favorite);
		iv_multiple = (ImageView) findViewById(R.id.iv_multiple);
		et_search =(EditText) findViewById(R.id.et_contacts);
		iv_message =(ImageView) findViewById(R.id.iv_message);
		iv_import = (ImageView) findViewById(R.id.iv_import);
		iv_menu = (ImageView) findViewById(R.id.iv_left_menu);
		iv_more =(ImageView) findViewById(R.id.iv_right_menu);
		iv_clear =(ImageView) findViewById(R.id.iv_clear);
		fl = (FrameLayout) findViewById(R.id.contacts_content);	
		ll = (LinearLayout) findViewById(R.id.ll_contact);
		v1 = (View)findViewById(R.id.v1);
		v2 = (View)findViewById(R.id.v2);
		v3 = (View)findViewById(R.id.v3);
		// A touch on the contact container hides the keyboard (see onTouch).
		ll.setOnTouchListener(this);
		iv_all.setOnClickListener(l);
		iv_group.setOnClickListener(l);
		iv_favorite.setOnClickListener(l);
		iv_multiple.setOnClickListener(l);
		iv_message.setOnClickListener(l);
		iv_import.setOnClickListener(l);
		iv_menu.setOnClickListener(l);
		iv_more.setOnClickListener(l);
		iv_clear.setOnClickListener(l);
		iv_dial.setOnClickListener(l);
		tv_dial.setOnClickListener(l);
		et_search.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			
				// The clear button appears only while the box has text.
				if (et_search.getText().toString().equals("")) {
					iv_clear.setVisibility(View.GONE);
				} else {
					iv_clear.setVisibility(View.VISIBLE);
				}
				// Cancelling the previous timer means only the last keystroke in a burst triggers
				// a search. Typing "1" then "2" within 500 ms cancels the first task, and a single
				// search runs 500 ms after the "2".
				if(timer!=null){
					timer.cancel();
				}
				timer = new Timer();
				
				// search only after input pauses for 500 ms; a single digit is skipped
				timer.schedule(new TimerTask() { 
			              
			            @Override  
			            public void run() {  
			    			// Runs on the Timer's own thread, not the main thread.
			    			isContinue = false;
			    			int type = getInputType(et_search.getText().toString());
			    			// A single digit is skipped. For example, "5" does nothing while "55"
			    			// and "a" are searched. Empty text returns type 3 from getInputType,
			    			// so an empty string is still passed to setSearch.
			    			if (type == 0
									&& (et_search.getText().length() <= 1)) {
								
							}else{
								// The search goes to whichever fragment curFlag names. A tab click
								// sets curFlag before clearing the text, so the resulting empty
								// search reaches the newly selected tab.
								if(curFlag==MULTIPLE){
									multipleFragment.setSearch(et_search.getText().toString());
								}else if(curFlag==ALL){
									allFragment.setSearch(et_search.getText().toString());
								}else if(curFlag==FAVORITE){
									favoritesFragment.setSearch(et_search.getText().toString());
								}else if(curFlag==GROUP){
									// The group tab has no search, so the first search typed there
									// switches the visible fragment to the all tab and sets
									// curFlag to ALL.
									FragmentManager fm = getSupportFragmentManager();
									FragmentTransaction tx = fm.beginTransaction();
									tx.show(allFragment);
									tx.hide(groupFragment);
									tx.hide(favoritesFragment);
									tx.hide(multipleFragment);
									tx.commitAllowingStateLoss();
									curFlag = ALL;
									// Both messages run on the main thread in the order sent: 1
									// greys all tabs through setIvBg, then 0 whitens the all tab.
									// Reversing them would leave the all tab grey.
									mhandler.sendEmptyMessage(1);
									mhandler.sendEmptyMessage(0);
									allFragment.setSearch(et_search.getText().toString());
								}	
							}		
			            }  
			      
			        }, 500);
				
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			public void afterTextChanged(Editable s) {
			
				
			}
		});
	}
	
	//0是数字,1是字母,2含汉字,3是其他
    int getInputType(String str){
		String regEx_name = "[\\u4e00-\\u9fa5]"; 
		String regEx_py = "^[A-Za-z]+$"; 
		String regEx_number = "^\\d+$"; 
		// Checks run in order and the first match wins. "123" gives 0, "abc" gives 1, and "a1"
		// gives 3. An empty string matches none of the patterns because of the + quantifiers, so
		// it also gives 3.
		int type = 3;
		Pattern p; 
		Matcher m; 
		    p = Pattern.compile(regEx_number);
			m = p.matcher(str); 
			boolean result = m.find(); 
			if (result) { 
			   type =0;  
			} else  {
				p = Pattern.compile(regEx_py);
				m = p.matcher(str); 
				boolean result1 = m.find(); 
				if (result1) { //只包含字母
					type = 1; 
				} else {
					p = Pattern.compile(regEx_name);
					m = p.matcher(str); 
					boolean result2 = m.find(); 
					if(result2){//包含汉字
						type = 2; 
					}
				}
			}
			return type;
    }
	
	/**
	 * Adds all four fragments once, under the same tags that currentTag uses. Later tab clicks
	 * then only show and hide them.
	 */
	private void setDefault() {
		groupFragment = new GroupContactsFragment();	
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();
		curFlag = GROUP;
		currentTag="GROUP";
		tx.add(R.id.contacts_content, groupFragment,"GROUP");
		tx.add(R.id.contacts_content, allFragment,"ALL");
		tx.add(R.id.contacts_content, favoritesFragment,"FAVORITE");
		tx.add(R.id.contacts_content, multipleFragment,"MULTIPLE");
		tx.hide(allFragment);
		tx.hide(favoritesFragment);
		tx.hide(multipleFragment);
		// commitAllowingStateLoss, like every commit in this class, does not throw if the state
		// has already been saved.
		tx.commitAllowingStateLoss();
		// Import and message are only made visible on the multiple tab.
		iv_import.setVisibility(View.GONE);
		iv_message.setVisibility(View.GONE);
		iv_group.setBackgroundColor(getResources().getColor(R.color.white));
	}
	
	/**
	 * Reapplies the skin on every onResume. Each resource is looked up by name in the skin
	 * package. getIdentifier returns 0 when the name is missing, and the code then falls back to
	 * the built-in resource. The group tab is painted as selected and the other three as
	 * unselected.
	 */
	private void changeInit(){
		if(SkinPackageManager.getInstance(ContactsNewActivity.this).mResources!=null){
			Resources mResource = SkinPackageManager.getInstance(ContactsNewActivity.this).mResources;
			
			int icon_contact_img_multiple = mResource.getIdentifier("contact_img_multiple", "drawable", "com.ixronix.skin_res");
			if(icon_contact_img_multiple==0){
				iv_multiple.setImageResource(R.drawable.new_multiple);
			}else{
				iv_multiple.setImageDrawable(mResource.getDrawable(icon_contact_img_multiple));
			}
			
			int icon_contact_img_group_select = mResource.getIdentifier("contact_img_group_select", "drawable", "com.ixronix.skin_res");
			if(icon_contact_img_group_select==0){
				iv_group.setImageResource(R.drawable.new_group_click);
			}else{
				iv_group.setImageDrawable(mResource.getDrawable(icon_contact_img_group_select));
			}
			
			int icon_contact_img_all = mResource.getIdentifier("contact_img_all", "drawable", "com.ixronix.skin_res");
			if(icon_contact_img_all==0){
				iv_all.setImageResource(R.drawable.new_all);
			}else{
				iv_all.setImageDrawable(mResource.getDrawable(icon_contact_img_all));
			}
			
			int icon_contact_img_favorite = mResource.getIdentifier("contact_img_favorite", "drawable", "com.ixronix.skin_res");
			if(icon_contact_img_favorite==0){
				iv_favorite.setImageResource(R.drawable.new_favorite);
			}else{
				iv_favorite.setImageDrawable(mResource.getDrawable(icon_contact_img_favorite));
			}
			
			// One "contact_tab" color is shared by the three unselected tabs. "contact_tab_select"
			// is used only for the selected group tab.
			int color_contact_tab_select = mResource.getIdentifier("contact_tab_select", "color", "com.ixronix.skin_res");
			int color_contact_tab = mResource.getIdentifier("contact_tab", "color", "com.ixronix.skin_res");
			if(color_contact_tab_select==0){
				iv_group.setBackgroundColor(getResources().getColor(R.color.white));
			}else{
				iv_group.setBackgroundColor(mResource.getColor(color_contact_tab_select));
			}
			if(color_contact_tab==0){
				iv_all.setBackgroundColor(getResources().getColor(R.color.grey_guide));
			}else{
				iv_all.setBackgroundColor(mResource.getColor(color_contact_tab));
			}
			if(color_contact_tab==0){
				iv_multiple.setBackgroundColor(getResources().getColor(R.color.grey_guide));;
			}else{
				iv_multiple.setBackgroundColor(mResource.getColor(color_contact_tab));
			}
			if(color_contact_tab==0){
				iv_favorite.setBackgroundColor(getResources().getColor(R.color.grey_guide));
			}else{
				iv_favorite.setBackgroundColor(mResource.getColor(color_contact_tab));
			}
			
			int icon_contact_img_import = mResource.getIdentifier("contact_img_import", "drawable", "com.ixronix.skin_res");
			int icon_contact_img_message = mResource.getIdentifier("contact_img_message", "drawable", "com.ixronix.skin_res");
			if(icon_contact_img_import==0){
				iv_import.setImageResource(R.drawable.download_click_bg1);
			}else{
				iv_import.setImageDrawable(mResource.getDrawable(icon_contact_img_import));
			}
			if(icon_contact_img_message==0){
				iv_message.setImageResource(R.drawable.iv_message1);
			}else{
				iv_message.setImageDrawable(mResource.getDrawable(icon_contact_img_message));
			}
			
			int color_contact_title = mResource.getIdentifier("contact_title", "color", "com.ixronix.skin_res");
			int color_contact_title_bg = mResource.getIdentifier("contact_title_bg", "color", "com.ixronix.skin_res");
			if(color_contact_title==0){
				tv_title.setTextColor(getResources().getColor(R.color.white));
			}else{
				tv_title.setTextColor(mResource.getColor(color_contact_title));
			}
			if(color_contact_title_bg==0){
				tv_title.setBackgroundColor(getResources().getColor(R.color.weixin));
			}else{
				tv_title.setBackgroundColor(mResource.getColor(color_contact_title_bg));
			}
			
			int color_contact_dial = mResource.getIdentifier("contact_dial", "color", "com.ixronix.skin_res");
			if(color_contact_dial==0){
				tv_dial.setTextColor(getResources().getColor(R.color.white));
			}else{
				tv_dial.setTextColor(mResource.getColor(color_contact_dial));
			}
			
			int color_contact_ll = mResource.getIdentifier("contact_ll", "color", "com.ixronix.skin_res");
			if(color_contact_ll==0){
				ll.setBackgroundColor(getResources().getColor(R.color.white));
			}else{
				ll.setBackgroundColor(mResource.getColor(color_contact_ll));
			}
			
			// A main_img drawable replaces the container background color just set. When it is
			// absent, that color stays.
			int icon_contact_img_ll_bg = mResource.getIdentifier("main_img", "drawable", "com.ixronix.skin_res");
			if (icon_contact_img_ll_bg != 0) {
				ll.setBackgroundDrawable(mResource.getDrawable(icon_contact_img_ll_bg));
			}
			
			int color_contact_ll_search = mResource.getIdentifier("contact_ll_search", "color", "com.ixronix.skin_res");
			if(color_contact_ll_search==0){
				ll_search.setBackgroundColor(getResources().getColor(R.color.white));
			}else{
				ll_search.setBackgroundColor(mResource.getColor(color_contact_ll_search));
			}
			
			// With a skin, the hint and the typed text share one color. The built-in fallback uses
			// gray for the hint and black for the text.
			int color_contact_et_search_hint = mResource.getIdentifier("contact_et_search_hint", "color", "com.ixronix.skin_res");
			if(color_contact_et_search_hint==0){
				et_search.setHintTextColor(getResources().getColor(R.color.gray));
				et_search.setTextColor(getResources().getColor(R.color.black));
			}else{
				et_search.setHintTextColor(mResource.getColor(color_contact_et_search_hint));
				et_search.setTextColor(mResource.getColor(color_contact_et_search_hint));
			}
			
			int icon_contact_img_iv_search = mResource.getIdentifier("contact_img_iv_search", "drawable", "com.ixronix.skin_res");
			if(icon_contact_img_iv_search==0){
				iv_search.setImageResource(R.drawable.search_bar_icon_normal);
			}else{
				iv_search.setImageDrawable(mResource.getDrawable(icon_contact_img_iv_search));
			}
			
		}else{
			iv_multiple.setImageResource(R.drawable.new_multiple);
			iv_group.setImageResource(R.drawable.new_group_click);
			iv_all.setImageResource(R.drawable.new_all);
			iv_favorite.setImageResource(R.drawable.new_favorite);
			iv_group.setBackgroundColor(getResources().getColor(R.color.white));
			iv_all.setBackgroundColor(getResources().getColor(R.color.grey_guide));
			iv_multiple.setBackgroundColor(getResources().getColor(R.color.grey_guide));
			iv_favorite.setBackgroundColor(getResources().getColor(R.color.grey_guide));
			iv_import.setImageResource(R.drawable.download_click_bg1);
			iv_message.setImageResource(R.drawable.iv_message1);
			ll.setBackgroundColor(getResources().getColor(R.color.white));
			ll_search.setBackgroundColor(getResources().getColor(R.color.white));
			et_search.setHintTextColor(getResources().getColor(R.color.gray));
			iv_search.setImageResource(R.drawable.search_bar_icon_normal);
		}
	}

	/**
	 * Paints one tab as selected, with its selected icon and the "contact_tab_select" color or
	 * white. Callers run setIvBg first so only the clicked tab stands out. An unknown id changes
	 * nothing.
	 */
	private void changeImage(int id){
		if(SkinPackageManager.getInstance(ContactsNewActivity.this).mResources!=null){
			Resources mResource = SkinPackageManager.getInstance(ContactsNewActivity.this).mResources;
			int color_contact_tab_select = mResource.getIdentifier("contact_tab_select", "color", "com.ixronix.skin_res");
			switch (id) {
			case R.id.iv_group:
				int icon_contact_img_group_select = mResource.getIdentifier("contact_img_group_select", "drawable", "com.ixronix.skin_res");
				if(icon_contact_img_group_select==0){
					iv_group.setImageResource(R.drawable.new_group_click);
				}else{
					iv_group.setImageDrawable(mResource.getDrawable(icon_contact_img_group_select));
				}
				if(color_contact_tab_select==0){
					iv_group.setBackgroundColor(getResources().getColor(R.color.white));
				}else{
					iv_group.setBackgroundColor(mResource.getColor(color_contact_tab_select));
				}
				break;
			case R.id.iv_favorite:
				int icon_contact_img_favorite_select = mResource.getIdentifier("contact_img_favorite_select", "drawable", "com.ixronix.skin_res");
				if(icon_contact_img_favorite_select==0){
					iv_favorite.setImageResource(R.drawable.new_favorite_click);
				}else{
					iv_favorite.setImageDrawable(mResource.getDrawable(icon_contact_img_favorite_select));
				}
				if(color_contact_tab_select==0){
					iv_favorite.setBackgroundColor(getResources().getColor(R.color.white));
				}else{
					iv_favorite.setBackgroundColor(mResource.getColor(color_contact_tab_select));
				}
				break;
			case R.id.iv_all:
				int icon_contact_img_all_select = mResource.getIdentifier("contact_img_all_select", "drawable", "com.ixronix.skin_res");
				if(icon_contact_img_all_select==0){
					iv_all.setImageResource(R.drawable.new_all_click);
				}else{
					iv_all.setImageDrawable(mResource.getDrawable(icon_contact_img_all_select));
				}
				if(color_contact_tab_select==0){
					iv_all.setBackgroundColor(getResources().getColor(R.color.white));
				}else{
					iv_all.setBackgroundColor(mResource.getColor(color_contact_tab_select));
				}
				break;
			case R.id.iv_multiple:
				int icon_contact_img_multiple_select = mResource.getIdentifier("contact_img_multiple_select", "drawable", "com.ixronix.skin_res");
				if(icon_contact_img_multiple_select==0){
					iv_multiple.setImageResource(R.drawable.new_multiple_click);
				}else{
					iv_multiple.setImageDrawable(mResource.getDrawable(icon_contact_img_multiple_select));
				}
				if(color_contact_tab_select==0){
					iv_multiple.setBackgroundColor(getResources().getColor(R.color.white));
				}else{
					iv_multiple.setBackgroundColor(mResource.getColor(color_contact_tab_select));
				}
				break;
			default:
				break;
			}
		}else{
			switch (id) {
			case R.id.iv_group:	
				iv_group.setImageResource(R.drawable.new_group_click);	
				iv_group.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			case R.id.iv_favorite:
				iv_favorite.setImageResource(R.drawable.new_favorite_click);
				iv_favorite.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			case R.id.iv_all:
				iv_all.setBackgroundColor(getResources().getColor(R.color.white));
				iv_all.setImageResource(R.drawable.new_all_click);			
				break;
			case R.id.iv_multiple:
				iv_multiple.setImageResource(R.drawable.new_multiple_click);		
				iv_multiple.setBackgroundColor(getResources().getColor(R.color.white));
				break;
			}
		}
	}
	
	/**
	 * Action matched in KeyboardBroadcast. It is public and static, so any component can send it
	 * to hide the keyboard here.
	 */
	public static String KEYBOARD = "com.ixronix.keyboard.dismiss";
	
	private View.OnClickListener l = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Every click first hides the soft keyboard and opens one transaction. Only the tab
			// cases commit that transaction.
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction tx = fm.beginTransaction();
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
			switch (v.getId()) {
			
			case R.id.iv_left_menu:
				// Both side buttons toggle the same static menu held by ContactsPlusActivity.
				ContactsPlusActivity.mMenun.toggleMenu();
				break;
			case R.id.iv_right_menu:
				ContactsPlusActivity.mMenun.toggleMenu();
				break;
				
			case R.id.iv_group:
				// Each tab sets its own visibility pattern on the v1, v2 and v3 divider views.
				v1.setVisibility(View.VISIBLE);
				v2.setVisibility(View.GONE);
				v3.setVisibility(View.GONE);
				setIvBg();
				iv_import.setVisibility(View.GONE);
				iv_message.setVisibility(View.GONE);
				changeImage(v.getId());
				curFlag = GROUP;
				currentTag="GROUP";
				if (groupFragment == null) {
					groupFragment = new GroupContactsFragment();	
					tx.add(R.id.contacts_content, allFragment,"ALL");
					tx.hide(allFragment);
					tx.hide(favoritesFragment);
					tx.hide(multipleFragment);
				} else {
					// The group fragment is reloaded through setFresh only when handler message 0
					// has marked it stale since it was last shown.
					tx.show(groupFragment);
					tx.hide(allFragment);
					tx.hide(favoritesFragment);
					tx.hide(multipleFragment);
					if(isFresh_group){
						groupFragment.setFresh();
						isFresh_group = false;
					}
				}
				tx.commitAllowingStateLoss();
				
				break;
				
			case R.id.iv_favorite:
			
				v1.setVisibility(View.GONE);
				v2.setVisibility(View.VISIBLE);
				v3.setVisibility(View.VISIBLE);
				iv_import.setVisibility(View.GONE);
				iv_message.setVisibility(View.GONE);
				setIvBg();
				changeImage(v.getId());
				curFlag = FAVORITE;
				currentTag="FAVORITE";
				if (favoritesFragment == null) {				
					favoritesFragment = new FavoriteContactFragment();
					tx.add(R.id.contacts_content, favoritesFragment,"FAVORITE");
					tx.hide(allFragment);
					tx.hide(groupFragment);
					tx.hide(multipleFragment);
					et_search.setText("");
				} else {
					tx.show(favoritesFragment);
					tx.hide(allFragment);
					tx.hide(groupFragment);
					tx.hide(multipleFragment);
					// The current list is kept only if the box is already empty, the fragment
					// reports data and it is not stale. Otherwise the text is set to "", which
					// runs the watcher and then clears the stale flag.
					if(et_search.getText().toString().equals("")&&favoritesFragment.isData&&(!isFresh_favorite)){
					}else{
						et_search.setText("");
						isFresh_favorite = false;
					}
				}
				Log.v("favorite fragment",""+favoritesFragment.isData);
				tx.commitAllowingStateLoss();
				
				break;
			case R.id.iv_import:				
				// When isShow_ch is "1", entries from both getHashMap and getHashMapDH are
				// inserted. Otherwise only getHashMapDH entries are inserted. In each map the key
				// is passed as the phone number and the value as the name.
				if(isShow_ch.equals("1")){
					 new AlertDialog.Builder(context)   
		                 .setIcon(R.drawable.icon1)   
		                 .setTitle("提示")   
		                 .setMessage("将会添加所选联系人")   
		                 .setPositiveButton("确定", new DialogInterface.OnClickListener() {   
		  
		                      public void onClick(DialogInterface dialog, int whichButton) {   
		                    	 
		                    	CharSequence strDialogTitle = "添加联系人到通讯录"; 
		                        CharSequence strDialogBody = "添加数据中，请稍后...";  
		                        myDialog = ProgressDialog.show(context, strDialogTitle, strDialogBody,true);
		                        
		                        // Provider inserts run off the main thread while the indeterminate
		                        // progress dialog is shown. The finally block closes the dialog
		                        // whether the inserts finish or throw.
		                        new Thread(){       
		                            public void run(){   
		                            	HashMap<String, String> hashMap_num = multipleFragment.getHashMap();	
		                                	HashMap<String, String> hashMap_dh = multipleFragment.getHashMapDH();
		                                
										try {
											HashMap<String, String> hash_dh = hashMap_dh;		
											String key;
											Iterator<Map.Entry<String, String>> iter = hashMap_num.entrySet().iterator();  
											while(iter.hasNext()){
												Map.Entry<String, String> entry = iter.next(); 
										        key = entry.getKey();
										        Object val = entry.getValue();
										       // Each entry becomes a separate new raw contact. An
										       // entry found in both maps is inserted twice.
										       insert((String)val,key);
											}
																		
											Iterator<Map.Entry<String, String>> iter1 = hash_dh.entrySet().iterator();  
											while(iter1.hasNext()){
												Map.Entry<String, String> entry = iter1.next(); 
										        key = entry.getKey();
										        Object val = entry.getValue();
										        insert((String)val,key);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}finally{
											myDialog.dismiss();
										}
										
		                            }
		                        }.start();
		                    	
		                          
		                          
		                      }   
		                 })   
		                 .setNegativeButton("取消", new DialogInterface.OnClickListener() {   
		                      public void onClick(DialogInterface dialog, int whichButton) {   
		                          
		                      }   
		                 })   
		                 .show();   
					
				}else{
					 new AlertDialog.Builder(context)   
		                 .setIcon(R.drawable.icon1)   
		                 .setTitle("提示")   
		                 .setMessage("将会添加所选联系人")   
		                 .setPositiveButton("确定", new DialogInterface.OnClickListener() {   
		                      public void onClick(DialogInterface dialog, int whichButton) { 
		                    	CharSequence strDialogTitle = "添加联系人到通讯录"; 
		                        CharSequence strDialogBody = "添加数据中，请稍后...";  
		                        myDialog = ProgressDialog.show(context, strDialogTitle, strDialogBody,true);
		                        
		                        new Thread(){       
		                            public void run(){   	                              	
										HashMap<String, String> hashMap_num = multipleFragment.getHashMap();
										HashMap<String, String> hashMap_dh = multipleFragment.getHashMapDH();
										try {
											HashMap<String, String> hash_dh = hashMap_dh;		
											
											String key;
											Iterator<Map.Entry<String, String>> iter = hashMap_num.entrySet().iterator(); 
											Iterator<Map.Entry<String, String>> iter1 = hash_dh.entrySet().iterator();  
											// In this branch only the getHashMapDH entries are
											// written to the provider.
											while(iter1.hasNext()){
												Map.Entry<String, String> entry = iter1.next(); 
										        key = entry.getKey();
										        Object val = entry.getValue();
										        insert((String)val,key);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}finally{
											myDialog.dismiss();
										}
										
		                            }
		                        }.start(); 
		                      }   
		                 })   
		                 .setNegativeButton("取消", new DialogInterface.OnClickListener() {   
		                      public void onClick(DialogInterface dialog, int whichButton) {   
		                          
		                      }   
		                 })   
		                 .show(); 

				}
										
				break;
			case R.id.iv_message:
				// Item 0 sends to the getHashMap keys and item 1 to the getHashMapDH keys.
				final String items[]={"使用长号群发","使用短号群发"};
				AlertDialog	dialog1 = new AlertDialog.Builder(context).setItems(items, 
					new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							multipleFragment.getHashMap();
							HashMap<String,String> hashMap_num;
							if(which==0){
								hashMap_num = multipleFragment.getHashMap();
							}else{
								hashMap_num = multipleFragment.getHashMapDH();
							}
							String key;
							String result = "";		
							boolean one = false;
							Iterator<Map.Entry<String, String>> iter = hashMap_num.entrySet().iterator();  
							while(iter.hasNext()){
								Map.Entry<String, String> entry = iter.next(); 
						        key = entry.getKey();
						        // Keys are joined with ";", so keys "111" and "222" give
						        // "smsto:111;222". The order follows the HashMap's iteration
						        // order. An empty map gives "smsto:" with no recipient.
						        if(!one){
						        	result = key;
						        	one = true;
						        }else{
						        	result = result+";"+key;
						        }	
						        Object val1 = entry.getValue();								
							}
							try{
								Uri uri = Uri.parse("smsto:"+result);
								Intent smsIntent = new Intent(Intent.ACTION_SENDTO,uri);
								startActivity(smsIntent);
							}catch(Exception ex){
								Toast.makeText(context, "该设备未获取短信权限", Toast.LENGTH_SHORT).show();
							}
						}
					}).create();
				// Without the "1" setting there is no choice: the getHashMapDH keys are used
				// directly.
				if(isShow_ch.equals("1")){
					dialog1.show();
				}else{
					HashMap<String, String> hashMap_dh = multipleFragment.getHashMapDH();

					String key;
					String result = "";
					boolean one = false;
					Iterator<Map.Entry<String, String>> iter = hashMap_dh.entrySet().iterator();  
					while(iter.hasNext()){
						Map.Entry<String, String> entry = iter.next(); 
				        key = entry.getKey();
				        if(!one){
				        	result = key;
				        	one = true;
				        }else{
				        	result = result+";"+key;
				        }	
				        Object val1 = entry.getValue();								
					}
					try {
						Uri uri = Uri.parse("smsto:"+result);
						Intent smsIntent = new Intent(Intent.ACTION_SENDTO,uri);
						startActivity(smsIntent);
					}catch(Exception ex){
						Toast.makeText(context, "该设备未获取短信权限", Toast.LENGTH_SHORT).show();
					}
				}		
				break;
			case R.id.iv_clear:
				// Runs the watcher, which hides the clear button and, after 500 ms, sends an empty
				// search to the current tab.
				et_search.setText("");
				break;
				
			case R.id.iv_all:	
				v1.setVisibility(View.VISIBLE);
				v2.setVisibility(View.VISIBLE);
				v3.setVisibility(View.GONE);
				iv_import.setVisibility(View.GONE);
				iv_message.setVisibility(View.GONE);
				setIvBg();
				changeImage(v.getId());
				curFlag = ALL;
				currentTag ="ALL";
				if (allFragment == null) {			
					allFragment = new AllContactsFragment();
					tx.add(R.id.contacts_content, allFragment,"ALL");
					tx.hide(groupFragment);
					tx.hide(favoritesFragment);
					tx.hide(multipleFragment);
				} else {
					tx.show(allFragment);					
					tx.hide(groupFragment);
					tx.hide(favoritesFragment);
					tx.hide(multipleFragment);
					// Same rule as the favorite tab: the list is kept only if the box is empty,
					// the fragment has data and it is not stale. Otherwise clearing the text
					// reloads the list through the debounced search.
					if(et_search.getText().toString().equals("")&&allFragment.isData&&(!isFresh_all)){
					}else{
						et_search.setText("");
						isFresh_all = false;
					}
				}
				Log.v("group fragment",""+allFragment.isData);
				tx.commitAllowingStateLoss();
				
				break;
			case R.id.iv_multiple:
				
				v1.setVisibility(View.GONE);
				v2.setVisibility(View.GONE);
				v3.setVisibility(View.VISIBLE);
				setIvBg();
				// Only the multiple tab shows the import and message buttons. Every other tab
				// hides them.
				iv_import.setVisibility(View.VISIBLE);
				iv_message.setVisibility(View.VISIBLE);
				changeImage(v.getId());
				curFlag = MULTIPLE;
				currentTag="MULTIPLE";
				if (multipleFragment == null) {		
					multipleFragment =new MultipleFragment();
					tx.add(R.id.contacts_content, multipleFragment,"MULTIPLE");
					tx.hide(allFragment);
					tx.hide(favoritesFragment);
					tx.hide(groupFragment);
					et_search.setText("");
				} else {
					tx.show(multipleFragment);
					tx.hide(allFragment);
					tx.hide(favoritesFragment);
					tx.hide(groupFragment);
					// The same keep-or-clear rule as the all and favorite tabs, with the
					// conditions checked in a different order.
					if(et_search.getText().toString().equals("")&&(!isFresh_multiple)&&multipleFragment.isData){
					}else{
						et_search.setText("");	
						isFresh_multiple = false;
					}
				}
				tx.commitAllowingStateLoss();
				
				break;
			case R.id.tv_dial:
				
				// The text and the icon both open the T9 activity.
				startActivity(new Intent(context,T9.class));
				
				break;
			case R.id.iv_dial:
				
				startActivity(new Intent(context,T9.class));
				
				break;
			}
		}
	};
	
	/**
	 * Inserts an empty raw contact, then links a structured-name row and a mobile-phone row to it
	 * through its id. A null name returns false without touching the provider. Any exception
	 * returns false, and rows written before the failure stay in place.
	 */
	public boolean insert(String name,String PhoneNumber)   
	{   
	boolean success = false;   
	        if (name!=null) {  
	                try {   
	                ContentResolver cr = this.getContentResolver();   
	                ContentValues values = new ContentValues();   
	                Uri rawContactUri= cr.insert(RawContacts.CONTENT_URI, values); 
	                // The two data rows below need this id. parseId reads it from the last path
	                // segment of the returned URI.
	                long rawContactId = ContentUris.parseId(rawContactUri);   
	                // The same ContentValues object is reused, so it must be cleared between
	                // inserts to keep columns from leaking into the next row.
	                values.clear();   
	                values.put(Data.RAW_CONTACT_ID, rawContactId);   
	                values.put(Data.MIMETYPE,StructuredName.CONTENT_ITEM_TYPE);   
	                values.put(StructuredName.DISPLAY_NAME, name);   
	                cr.insert(Data.CONTENT_URI, values);   
	                values.clear();   
	  
	                //电话   
	                values.put(Data.RAW_CONTACT_ID, rawContactId);   
	                values.put(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE);   
	                values.put(Phone.TYPE, Phone.TYPE_MOBILE); //手机   
	                values.put(Phone.NUMBER, PhoneNumber);
	                cr.insert(Data.CONTENT_URI, values);   
	                Log.v("insert number-->",name+"---"+PhoneNumber);
	              success = true;   
	        } catch (Exception e) {
			}   
	        }   
	return success;   
	}
	/**
	 * Resets all four tabs to their unselected icons and the shared "contact_tab" color, or
	 * grey_guide when the skin lacks that color. It is called before changeImage so the earlier
	 * selection does not stay highlighted.
	 */
	private void setIvBg() {
		if(SkinPackageManager.getInstance(ContactsNewActivity.this).mResources!=null){
			Resources mResource = SkinPackageManager.getInstance(ContactsNewActivity.this).mResources;
			
			int icon_contact_img_multiple = mResource.getIdentifier("contact_img_multiple", "drawable", "com.ixronix.skin_res");
			if(icon_contact_img_multiple==0){
				iv_multiple.setImageResource(R.drawable.new_multiple);
			}else{
				iv_multiple.setImageDrawable(mResource.getDrawable(icon_contact_img_multiple));
			}
			
			int icon_contact_img_group = mResource.getIdentifier("contact_img_group", "drawable", "com.ixronix.skin_res");
			if(icon_contact_img_group==0){
				iv_group.setImageResource(R.drawable.new_group);
			}else{
				iv_group.setImageDrawable(mResource.getDrawable(icon_contact_img_group));
			}
			
			int icon_contact_img_all = mResource.getIdentifier("contact_img_all", "drawable", "com.ixronix.skin_res");
			if(icon_contact_img_all==0){
				iv_all.setImageResource(R.drawable.new_all);
			}else{
				iv_all.setImageDrawable(mResource.getDrawable(icon_contact_img_all));
			}
			
			int icon_contact_img_favorite = mResource.getIdentifier("contact_img_favorite", "drawable", "com.ixronix.skin_res");
			if(icon_contact_img_favorite==0){
				iv_favorite.setImageResource(R.drawable.new_favorite);
			}else{
				iv_favorite.setImageDrawable(mResource.getDrawable(icon_contact_img_favorite));
			}
			
			int color_contact_tab = mResource.getIdentifier("contact_tab", "color", "com.ixronix.skin_res");
			if(color_contact_tab==0){
				iv_group.setBackgroundColor(getResources().getColor(R.color.grey_guide));
			}else{
				iv_group.setBackgroundColor(mResource.getColor(color_contact_tab));
			}
			if(color_contact_tab==0){
				iv_all.setBackgroundColor(getResources().getColor(R.color.grey_guide));
			}else{
				iv_all.setBackgroundColor(mResource.getColor(color_contact_tab));
			}
			if(color_contact_tab==0){
				iv_multiple.setBackgroundColor(getResources().getColor(R.color.grey_guide));;
			}else{
				iv_multiple.setBackgroundColor(mResource.getColor(color_contact_tab));
			}
			if(color_contact_tab==0){
				iv_favorite.setBackgroundColor(getResources().getColor(R.color.grey_guide));
			}else{
				iv_favorite.setBackgroundColor(mResource.getColor(color_contact_tab));
			}
		}else{
			iv_all.setImageResource(R.drawable.new_all);
			iv_group.setImageResource(R.drawable.new_group);
			iv_favorite.setImageResource(R.drawable.new_favorite);
			iv_multiple.setImageResource(R.drawable.new_multiple);
			iv_all.setBackgroundColor(getResources().getColor(R.color.grey_guide));
			iv_group.setBackgroundColor(getResources().getColor(R.color.grey_guide));
			iv_favorite.setBackgroundColor(getResources().getColor(R.color.grey_guide));
			iv_multiple.setBackgroundColor(getResources().getColor(R.color.grey_guide));
		}
	}
	
	  /**
	   * Created on the main thread as an instance field, so messages sent from the search Timer
	   * thread are handled on the UI thread.
	   */
	  private Handler mhandler = new Handler() {
			
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				
				case 0:
					iv_all.setBackgroundColor(getResources().getColor(
							R.color.white));
					break;
				case 1:
					setIvBg();
					break;
				}
				
			}
		};
	
	/**
	 * Passes the result to the fragment with tag currentTag, which the tab handlers keep in step
	 * with the tab the user selected.
	 */
	public void onTabActivityResult(int requestCode, int resultCode,
			Intent data) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment f=fm.findFragmentByTag(currentTag);
		f.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * super is not called, so the FragmentActivity writes nothing into outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}
	
	protected void onResume() {
		super.onResume();
		// Reapplying the skin here picks up skin changes made while the screen was in the
		// background.
		changeInit();
	}
	
	private void keyboarddismiss(){
	  	InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	  	imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0); 
	    }

	/**
	 * Registered in onCreate for the KEYBOARD action. The action is checked again here before the
	 * keyboard is hidden.
	 */
	class KeyboardBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent.getAction().equals(KEYBOARD)){
				keyboarddismiss();
			}
		}  	  
	  }
	/**
	 * ACTION_DOWN hides the keyboard. Returning false leaves the event unconsumed, so the view's
	 * normal touch handling still runs.
	 */
	public boolean onTouch(View arg0, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
			Log.v("action", "down");
			break;
		case MotionEvent.ACTION_MOVE:
			Log.v("action", "move");
			
			break;
		
		}
		
		return false;
	}
	/**
	 * Does nothing here, because the skin is reapplied through changeInit in onResume.
	 */
	@Override
	public void updateTheme() {
		
	}
	 /**
	  * Back presses go to exitBy2Click. super.onKeyDown is never called and false is returned for
	  * every key.
	  */
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				exitBy2Click();
			}
			return false;
		}
	 
	  /**
	   * The first press shows a toast and sets isExit, and a timer clears it 2000 ms later. A
	   * press at 0 s shows the toast, a press at 1.5 s then finishes the activity, but a press at
	   * 2.5 s shows the toast again. The task cancels its own Timer so the timer thread ends.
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
}
