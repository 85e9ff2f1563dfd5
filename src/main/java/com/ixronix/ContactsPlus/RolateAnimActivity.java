/*
 * Shows a seven-row menu with an icon and a label on each row, and handles a tap by its row
 * position. Depending on the row, it opens another screen, runs a version check, clears chat data
 * after a confirmation dialog, or shares a text link through a chooser. names and views are
 * parallel arrays that the adapter reads at the same position, so they must keep the same length
 * and the same order as the cases in onItemClick. Back presses go through a two-press exit,
 * guarded by a static flag that a timer resets.
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.DateUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RolateAnimActivity extends ListActivity implements AdapterView.OnItemClickListener {

	/**
	 * Row labels, indexed by position. getCount uses this length, so views needs at least as many
	 * entries, and the switch cases in onItemClick follow this index order.
	 */
	String[] names = { "个人中心", "更新通讯录", "参数设置", "更新程序", "清空全部聊天记录", "意见反馈", "软件分享" };
	int[] views = { R.drawable.rolateanim_iv_book, R.drawable.updatecontact,
			R.drawable.rolateanim_iv_setting, R.drawable.rolateanim_iv_update,
			R.drawable.rolateanim_iv_clear, R.drawable.rolateanim_iv_feedback,
			R.drawable.shared };
	MyDB myDB;
	Activity activity;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rolateanim_activity);
		context = this;
		myDB = new MyDB(context);
		activity = (Activity) context;
		ListView lv = this.getListView();
		lv.setOnItemClickListener(this);
		lv.setAdapter(new MyAdapter());
	}

	/**
	 * Request code that links the row 0 launch to the check in onActivityResult.
	 */
	static final int START_DOWNLOAD_CONTACTS = 1010;

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only an OK result from the row 0 screen starts ContactsPlusActivity and closes this
		// menu. Any other result is just passed on to the superclass.
		if (requestCode == START_DOWNLOAD_CONTACTS && resultCode == RESULT_OK) {
			startActivity(new Intent(RolateAnimActivity.this,
					ContactsPlusActivity.class));
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return names[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled. A new row is inflated once and its child views are cached in a
			// ViewHolder stored as the tag, so later binds skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.rolateanim_lv_item, null);
				holder.ivView = (ImageView) convertView
						.findViewById(R.id.rolateanim_lv_iv_view);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.rolateanim_lv_tv_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.ivView.setImageResource(views[position]);
			holder.tvName.setText(names[position]);
			return convertView;
		}
	}

	class ViewHolder {
		ImageView ivView;
		TextView tvName;
	}

	/**
	 * Static, so every instance of this activity shares it. True marks the two-second window after
	 * the first Back press.
	 */
	private static Boolean isExit = false;

	/**
	 * Back starts or completes the two-press exit. The method returns false for every key, Back
	 * included, so the event is reported as not handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		System.out.println("keydonw");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}

	/**
	 * The first press sets the flag, shows a hint and schedules a Timer to clear the flag after
	 * 2000 ms. A second press inside that window finishes the activity. The timer cancels itself
	 * once it fires, which ends its thread.
	 */
	private void exitBy2Click() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			final Timer tExit = new Timer();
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

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:
			startActivityForResult(new Intent(RolateAnimActivity.this,
					ContactsUpdate2Activity.class), START_DOWNLOAD_CONTACTS);
			break;
		case 1:
			// 通讯录更新
			startActivity(new Intent(this, ContactUpdateActivity.class));
			break;
		case 2:
			// 功能推荐
			startActivity(new Intent(RolateAnimActivity.this,
					RecommendActivity.class));
			break;
		case 3:
			// 版本更新
			VersionManager mUpdateManager = new VersionManager(this);
			mUpdateManager.versionChech();
			break;
		case 4:
			// 清空全部聊天记录
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("确定清除所有聊天记录?")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The database is opened only for the two deletes and closed
									// again before the file cleanup starts.
									myDB.open();
									// 个人聊天和群聊天记录都要删除
									myDB.deleteChatRecord("");
									myDB.deleteChatGroupRecord("");
									myDB.close();
									File f = new File(
											Environment
													.getExternalStorageDirectory()
													+ "/dh/");
									File[] files = f.listFiles();
									// listFiles returns null when the directory is missing or
									// unreadable. In that case only the file loop is skipped.
									if (files != null) {
										for (File file : files) {
											file.delete();
										}
									}
										// 清空后重置群更新日期
										String date = DateUtil
												.getDate("yyyy-MM-dd  HH:mm:ss");
										// The same timestamp is stored in the global variable and,
										// through ParamMng, in the saved parameters; init is
										// called before setGroupUpdateDate.
										GlobalVariable.GROUP_UPDATE_DATE = date;
										ParamMng m_paramMng = new ParamMng(
												context);
										m_paramMng.init();
										m_paramMng.setGroupUpdateDate(date);
										Toast.makeText(getBaseContext(),
												"聊天记录已清除！", Toast.LENGTH_SHORT)
												.show();
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int whichButton) {
							//nothing to do
						}
					}).show();
			break;
		case 5:
			// 意见反馈
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case 6:
			// 软件分享
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
			intent.putExtra(Intent.EXTRA_TEXT,
					"示例集团下载地址：\n http://www.download.example \n"
							+ " --来自示例集团");
			// The share text is sent as plain text, and the chooser that wraps it takes this
			// activity's title as its heading.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, getTitle()));
			break;
		}
	}

}
