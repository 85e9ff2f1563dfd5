/*
 * Left sliding menu whose rows each open a screen or an action. onCreateView inflates the layout
 * and registers this fragment as the click listener for every row, and onClick chooses what to do
 * from the tapped view's id. The context is taken from the hosting activity when the view is
 * created, so clicks rely on the fragment being attached.
 */
package com.ixronix.dhjgjt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixronix.ContactsPlus.CompanyActivity;
import com.ixronix.ContactsPlus.ContactUpdateActivity;
import com.ixronix.ContactsPlus.MarketingActivity;
import com.ixronix.ContactsPlus.VersionManager;
import com.ixronix.newUI.SettingActivity;
import com.ixronix.newUI.ShareWebActivity;

public class LeftSlidingMenuFragment extends Fragment implements
		android.view.View.OnClickListener {
	private Context context;
	private LinearLayout ll_app_collect;
	private LinearLayout ll_update_contact;
	private LinearLayout ll_appupdate;
	private LinearLayout ll_app_share;
	private LinearLayout ll_setting;
	private LinearLayout ll_aboutus;
	private LinearLayout ll_website;
	private LinearLayout ll_sina_weibo;
	private LinearLayout ll_wechat;
	/**
	 * Request code sent with the contact-update screen, so that its result can be told apart when
	 * it comes back to this fragment.
	 */
	static final int START_DOWNLOAD_CONTACTS = 1010; // 更新联系人界面的请求码
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity is captured here, rather than in onAttach, and used as the context for
		// every intent that onClick builds.
		context = getActivity();
		View view = inflater.inflate(R.layout.main_left_fragment, container,
				false);
		ll_app_collect = (LinearLayout) view.findViewById(R.id.ll_app_collect);
		ll_app_collect.setOnClickListener(this);
		ll_app_share = (LinearLayout) view.findViewById(R.id.ll_app_share);
		ll_app_share.setOnClickListener(this);
		ll_update_contact = (LinearLayout) view
				.findViewById(R.id.ll_update_contact);
		ll_update_contact.setOnClickListener(this);
		ll_appupdate = (LinearLayout) view.findViewById(R.id.ll_appupdate);
		ll_appupdate.setOnClickListener(this);
		ll_setting = (LinearLayout) view.findViewById(R.id.ll_setting);
		ll_setting.setOnClickListener(this);
		ll_aboutus = (LinearLayout) view.findViewById(R.id.ll_aboutus);
		ll_aboutus.setOnClickListener(this);
		ll_website = (LinearLayout) view.findViewById(R.id.ll_website);
		ll_website.setOnClickListener(this);
		ll_sina_weibo = (LinearLayout) view.findViewById(R.id.ll_sina_weibo);
		ll_sina_weibo.setOnClickListener(this);
		ll_wechat = (LinearLayout) view.findViewById(R.id.ll_wechat);
		ll_wechat.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Each case matches one row id registered in onCreateView. Any other id falls through and
		// does nothing.
		switch (v.getId()) {
		case R.id.ll_app_collect:
			startActivity(new Intent(context, CollectActivity.class));
			break;
		case R.id.ll_app_share:
			startActivity(new Intent(context, ShareWebActivity.class));
			break;
		case R.id.ll_update_contact:
			// Started for a result, unlike the other screens, using START_DOWNLOAD_CONTACTS as the
			// request code.
			startActivityForResult(new Intent(context,
					ContactUpdateActivity.class), START_DOWNLOAD_CONTACTS);
			break;
		case R.id.ll_appupdate:
			// No screen is opened here; a new VersionManager is built on each tap and its version
			// check is run.
			VersionManager mUpdateManager = new VersionManager(context);
			mUpdateManager.versionChech();
			break;
		case R.id.ll_setting:
			startActivity(new Intent(context, SettingActivity.class));
			break;
		case R.id.ll_aboutus:
			startActivity(new Intent(context, AboutusActivity.class));
			break;
		case R.id.ll_website:
			Intent intent = new Intent(context, MarketingActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_sina_weibo:
			// CompanyActivity receives a URL, a "count" flag set to false and an "action" string
			// as extras.
			Intent intent2 = new Intent(context, CompanyActivity.class);
			intent2.putExtra("URL", "http://social.example/p/company");
			intent2.putExtra("count", false);
			intent2.putExtra("action", "dhtxl_com.tzgg.MoreApp");
			startActivity(intent2);
			break;
		case R.id.ll_wechat:
				// intent2 is declared in the earlier case, but the whole switch is one scope, so
				// it can be reassigned here.
				intent2 = new Intent(context, SinopecWechatActivity.class);
				startActivity(intent2);
			break;
		}
	}
}
