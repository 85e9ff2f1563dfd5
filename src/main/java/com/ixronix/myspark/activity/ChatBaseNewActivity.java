package com.ixronix.myspark.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.ContactsPlusActivity;
import com.ixronix.ContactsPlus.GeneratorContactCountIcon;
import com.ixronix.ContactsPlus.MyUncaughtExceptionHandler;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.fragment.FriendFragment;
import com.ixronix.myspark.fragment.GroupFragment;
import com.ixronix.skin.ISkinUpdate;
import com.ixronix.skin.SkinPackageManager;

import java.util.Timer;
import java.util.TimerTask;

import org.geometerplus.android.fbreader.FBReaderApplication;

public class ChatBaseNewActivity extends FragmentActivity implements ISkinUpdate
{
	private LinearLayout ll_friend;
	private LinearLayout ll_tab;
	private LinearLayout ll_group;
	private ImageView iv_add;
	private LinearLayout ll_chat;

	private ImageView iv_friend;
	private ImageView iv_group;

	private ImageView iv_right;
	private TextView tv_friend;
	private TextView tv_group;

	private TextView tv_title;

	private Context context;

	public static int friend_count = 0;

	public static int group_count = 0;

	Fragment groupFragment = new GroupFragment();

	Fragment friendFragment = new FriendFragment();

	private static Boolean isExit = false;

	public static final String FRIEND_ICON_CHANGE = "com.ixronix.friendiconchange";
	public static final String FRIEND_ICON_CLEAR = "com.ixronix.friendiconclear";
	public static final String GROUP_ICON_CHANGE = "com.ixronix.groupiconchange";
	public static final String GROUP_ICON_CLEAR = "com.ixronix.groupiconclear";

	ChatIconBroadcast broadcast;

	class ChatIconBroadcast extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals(FRIEND_ICON_CHANGE))
			{
				iv_friend.setVisibility(View.VISIBLE);
				friend_count = 1;
				if(isFriend)
				{

				}
				else
				{

				}
			}
			else if(intent.getAction().equals(FRIEND_ICON_CLEAR))
			{
				friend_count = 0;
				iv_friend.setVisibility(View.GONE);
				if(isFriend)
				{

				}
				else
				{

				}
			}
			else if(intent.getAction().equals(GROUP_ICON_CHANGE))
			{
				group_count = 1;
				iv_group.setVisibility(View.VISIBLE);
				if(isFriend)
				{

				}
				else
				{

				}
			}
			else if(intent.getAction().equals(GROUP_ICON_CLEAR))
			{
				group_count = 0;
				iv_group.setVisibility(View.GONE);
				if(isFriend)
				{

				}
				else
				{

				}
			}

		}

	}

	// 联系人未读图标生成器
	static GeneratorContactCountIcon generatorContactCountIcon;
	public static boolean isLoaded = false;


	public static  Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
				case 1:
					Bitmap bitmap =generatorContactCountIcon.generatorContactCountIconWithoutFit(R.drawable.menu,0);
					iv_left.setImageBitmap(bitmap);
					iv_left.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					break;
			}


		}

	};
	private static  ImageView iv_left;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(this));
		setContentView(R.layout.chatbase_new_activity);
		context = this;
        FBReaderApplication.getInstance().mActivitys.add(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(FRIEND_ICON_CHANGE);
        filter.addAction(FRIEND_ICON_CLEAR);
        filter.addAction(GROUP_ICON_CHANGE);
        filter.addAction(GROUP_ICON_CLEAR);
        broadcast = new ChatIconBroadcast();
        this.registerReceiver(broadcast, filter);

		generatorContactCountIcon= new GeneratorContactCountIcon(context);

		iniView();

		setDefault();

		changeInit();
	}

	private void setDefault()
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tx = fm.beginTransaction();

		tx.add(R.id.contacts_content, friendFragment, "friend");
		tx.add(R.id.contacts_content, groupFragment, "group");
		tx.hide(groupFragment);
		tx.commitAllowingStateLoss();
	}

	private void changeInit()
	{
		if(SkinPackageManager.getInstance(this).mResources != null)
		{
			Resources mResource = SkinPackageManager.getInstance(this).mResources;
			int color_chat_ll_chat = mResource.getIdentifier("chat_ll_chat", "color",
					"com.ixronix.skin_res");
			if(color_chat_ll_chat == 0)
			{
				ll_chat.setBackgroundColor(getResources().getColor(R.color.white));
			}
			else
			{
				ll_chat.setBackgroundColor(mResource.getColor(color_chat_ll_chat));
			}

			int icon_chat_img_ll_chat = mResource.getIdentifier("main_img", "drawable",
					"com.ixronix.skin_res");
			if(icon_chat_img_ll_chat != 0)
			{
				ll_chat.setBackgroundDrawable(mResource.getDrawable(icon_chat_img_ll_chat));
			}

			int color_chat_tv_title = mResource.getIdentifier("chat_tv_title", "color",
					"com.ixronix.skin_res");
			if(color_chat_tv_title == 0)
			{
				tv_title.setTextColor(getResources().getColor(R.color.white));
			}
			else
			{
				tv_title.setTextColor(mResource.getColor(color_chat_tv_title));
			}

			int color_chat_tv_title_bg = mResource.getIdentifier("chat_tv_title_bg", "color",
					"com.ixronix.skin_res");
			if(color_chat_tv_title_bg == 0)
			{
				tv_title.setBackgroundColor(getResources().getColor(R.color.weixin));
			}
			else
			{
				tv_title.setBackgroundColor(mResource.getColor(color_chat_tv_title_bg));
			}

			int icon_chat_img_iv_add = mResource.getIdentifier("chat_img_iv_add", "drawable",
					"com.ixronix.skin_res");
			if(icon_chat_img_iv_add == 0)
			{
				iv_add.setImageResource(R.drawable.addgroup_icon);
			}
			else
			{
				iv_add.setImageDrawable(mResource.getDrawable(icon_chat_img_iv_add));
			}

			int xml_chat_drawable_ll_tab = mResource.getIdentifier("chat_drawable_ll_tab",
					"drawable", "com.ixronix.skin_res");
			if(xml_chat_drawable_ll_tab == 0)
			{
				ll_tab.setBackgroundResource(R.drawable.chat_bg);
			}
			else
			{
				ll_tab.setBackgroundDrawable(mResource.getDrawable(xml_chat_drawable_ll_tab));
			}
			change(R.id.ll_friend);
		}
		else
		{
			ll_chat.setBackgroundColor(getResources().getColor(R.color.white));
			tv_title.setTextColor(getResources().getColor(R.color.white));
			tv_title.setBackgroundColor(getResources().getColor(R.color.weixin));
			iv_add.setImageResource(R.drawable.addgroup_icon);
			ll_tab.setBackgroundResource(R.drawable.chat_bg);
		}
	}

	private void change(int id)
	{
		if(SkinPackageManager.getInstance(this).mResources != null)
		{
			Resources mResource = SkinPackageManager.getInstance(this).mResources;
			int color_chat_tv_tab = mResource.getIdentifier("chat_tv_tab", "color",
					"com.ixronix.skin_res");
			int color_chat_tv_tab_select = mResource.getIdentifier("chat_tv_tab_select", "color",
					"com.ixronix.skin_res");
			int xml_chat_drawable_ll_friend_select = mResource.getIdentifier(
					"chat_drawable_ll_friend_select", "drawable", "com.ixronix.skin_res");
			int xml_chat_drawable_ll_group_select = mResource.getIdentifier(
					"chat_drawable_ll_group_select", "drawable", "com.ixronix.skin_res");

			switch (id)
			{
				case R.id.ll_friend:
					if(color_chat_tv_tab_select == 0)
					{
						tv_friend.setTextColor(getResources().getColor(R.color.new_color));
					}
					else
					{
						tv_friend.setTextColor(mResource.getColor(color_chat_tv_tab_select));
					}
					if(color_chat_tv_tab == 0)
					{
						tv_group.setTextColor(getResources().getColor(R.color.white));
					}
					else
					{
						tv_group.setTextColor(mResource.getColor(color_chat_tv_tab));
					}
					if(xml_chat_drawable_ll_friend_select == 0)
					{
						ll_friend.setBackgroundResource(R.drawable.chat_left_bg);
					}
					else
					{
						ll_friend.setBackgroundDrawable(mResource
								.getDrawable(xml_chat_drawable_ll_friend_select));
					}

					ll_group.setBackgroundColor(getResources().getColor(R.color.cache));
					break;
				case R.id.ll_group:
					if(color_chat_tv_tab_select == 0)
					{
						tv_group.setTextColor(getResources().getColor(R.color.new_color));
					}
					else
					{
						tv_group.setTextColor(mResource.getColor(color_chat_tv_tab_select));
					}
					if(color_chat_tv_tab == 0)
					{
						tv_friend.setTextColor(getResources().getColor(R.color.white));
					}
					else
					{
						tv_friend.setTextColor(mResource.getColor(color_chat_tv_tab));
					}
					if(xml_chat_drawable_ll_group_select == 0)
					{
						ll_group.setBackgroundResource(R.drawable.chat_right_bg);
					}
					else
					{
						ll_group.setBackgroundDrawable(mResource
								.getDrawable(xml_chat_drawable_ll_group_select));
					}
					ll_friend.setBackgroundColor(getResources().getColor(R.color.cache));
					break;
				default:
					break;
			}
		}
		else
		{
			switch (id)
			{
				case R.id.ll_friend:
					ll_friend.setBackgroundResource(R.drawable.chat_left_bg_press);
					tv_friend.setTextColor(getResources().getColor(R.color.white));
					ll_group.setBackgroundResource(R.drawable.chat_right_bg);
					tv_group.setTextColor(getResources().getColor(R.color.new_green));
					break;
				case R.id.ll_group:
					ll_friend.setBackgroundResource(R.drawable.chat_left_bg);
					tv_friend.setTextColor(getResources().getColor(R.color.new_green));
					ll_group.setBackgroundResource(R.drawable.chat_right_bg_press);
					tv_group.setTextColor(getResources().getColor(R.color.white));
					break;
				default:
					break;
			}
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * 初始化布局文件
	 */
	private void iniView()
	{
		ll_tab = (LinearLayout) findViewById(R.id.ll_tab);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_chat = (LinearLayout) findViewById(R.id.ll_chat);
		ll_friend = (LinearLayout) findViewById(R.id.ll_friend);
		ll_group = (LinearLayout) findViewById(R.id.ll_group);
		iv_friend = (ImageView) findViewById(R.id.iv_friend);
		iv_group = (ImageView) findViewById(R.id.iv_group);
		iv_right=(ImageView)findViewById(R.id.iv_right_menu);
		iv_left=(ImageView)findViewById(R.id.iv_left_menu);

		tv_friend = (TextView) findViewById(R.id.tv_friend);
		tv_group = (TextView) findViewById(R.id.tv_group);
		iv_add = (ImageView) findViewById(R.id.iv_addgroup);

		isLoaded=true;

		if(ContactsPlusActivity.isUNRead){
			handler.sendEmptyMessage(1);
		}
		
		ll_friend.setOnClickListener(clickListener);
		ll_group.setOnClickListener(clickListener);
		iv_left.setOnClickListener(clickListener);
		iv_right.setOnClickListener(clickListener);
		iv_add.setOnClickListener(clickListener);
	}

	final int ADD = 3;
	private View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction tx = fm.beginTransaction();

			switch (v.getId())
			{
				case R.id.iv_left_menu:
					ContactsPlusActivity.mMenu.leftToggle();
					break;
				case R.id.iv_right_menu:
					ContactsPlusActivity.mMenu.rightToggle();
					break;
				case R.id.iv_addgroup:
					Intent intent = new Intent(ChatBaseNewActivity.this.context,
							CreateRoomActivity.class);
					ChatBaseNewActivity.this.startActivityForResult(intent, ADD);
					break;
				case R.id.ll_friend:
					isFriend = true;
					change(R.id.ll_friend);
					if(friend_count > 0)
					{
						iv_friend.setVisibility(View.VISIBLE);
					}
					else
					{
						iv_friend.setVisibility(View.GONE);
					}
					if(group_count > 0)
					{
						iv_group.setVisibility(View.VISIBLE);
					}
					else
					{
						iv_group.setVisibility(View.GONE);
					}
					if(friendFragment == null){
						friendFragment = new FriendFragment();
					} else {
						tx.hide(groupFragment);
						tx.show(friendFragment);
					}

					tx.commitAllowingStateLoss();
					handler.sendEmptyMessageDelayed(3,20);
					break;

				case R.id.ll_group:
					isFriend = false;
					change(R.id.ll_group);
					if(friend_count > 0)
					{
						iv_friend.setVisibility(View.VISIBLE);
					}
					else
					{
						iv_friend.setVisibility(View.GONE);
					}
					if(group_count > 0)
					{
						iv_group.setVisibility(View.VISIBLE);
					}
					else
					{
						iv_group.setVisibility(View.GONE);
					}
					if(groupFragment == null){
						groupFragment = new GroupFragment();
					}else{
						tx.hide(friendFragment);
						tx.show(groupFragment);
					}
					
					tx.commitAllowingStateLoss();
					handler.sendEmptyMessageDelayed(3,20);
					break;
			}
		}
	};

	private boolean isFriend = true;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case ADD:

					break;
				default:
					break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		System.out.println("keydonw");

		return false;
	}

	private void exitBy2Click()
	{
		final Timer tExit;
		if(isExit == false)
		{
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					isExit = false; // 取消退出
					tExit.cancel();
				}
			}, 2000); // 2秒后重置退出标志

		}
		else
		{
			finish();
		}
	}




	@Override
	protected void onDestroy()
	{
        FBReaderApplication.getInstance().mActivitys.remove(this);
		super.onDestroy();
		this.unregisterReceiver(broadcast);
	}

	@Override
	public void updateTheme()
	{
		changeInit();
	}

}
