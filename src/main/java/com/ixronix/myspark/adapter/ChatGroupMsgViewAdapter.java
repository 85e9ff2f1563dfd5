/*
 * Binds a list of chat messages to left (incoming) or right (outgoing) bubble rows, for a
 * one-to-one chat when no group name is set and for a group chat otherwise. getView picks the
 * layout through getItemViewType, reuses rows through ViewHolder, and branches on the message's
 * send state: "0" shows a spinner and starts a transfer through DownFile or UpFile, "2" shows a
 * failed mark, and any other value shows the message as done. The content text decides how the
 * bubble renders: voice (.amr), image (.jpg/.png), openable file, or plain text. Click, long-click
 * and failed-mark listeners handle playback, viewing, copy, delete and resend, writing changes to
 * MyDB and the backing list before calling notifyDataSetChanged.
 */
package com.ixronix.myspark.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.NewMoCall;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.Picture.PictureShowActivity;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.bean.ChatMsgEntity;
import com.ixronix.myspark.util.BitmapUtil;
import com.ixronix.myspark.util.DateUtil;
import com.ixronix.myspark.util.DownFile;
import com.ixronix.myspark.util.FaceUtil;
import com.ixronix.myspark.util.MessageUtil;
import com.ixronix.myspark.util.OpenFileUtil;
import com.ixronix.myspark.util.UpFile;

import java.io.File;
import java.io.IOException;
import java.util.List;

@SuppressLint("NewApi")
public class ChatGroupMsgViewAdapter extends BaseAdapter {

	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Backing messages, stored by reference, so delete and resend change the caller's list too;
	 * list index doubles as row position and item id.
	 */
	private List<ChatMsgEntity> coll;
	private LayoutInflater mInflater;
	private FaceUtil faceUtil;
	private Context context;
	/**
	 * Opened and closed around each write in the dialogs, and also handed to the transfer calls.
	 */
	private MyDB myDB;
	/**
	 * Audio and sensor services let the proximity sensor switch between normal and in-call audio
	 * mode during voice playback.
	 */
	private AudioManager am;
	private SensorManager sm;
	/**
	 * Null selects one-to-one behaviour (DownFile/UpFile single calls and the chat table);
	 * non-null selects group transfers, the group table and the group update date.
	 */
	private String groupName;
	private ImageLoader mLoader;

	/**
	 * Sets up a one-to-one adapter; groupName stays null.
	 */
	public ChatGroupMsgViewAdapter(Context context,
			List<ChatMsgEntity> coll) {
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		faceUtil = new FaceUtil(context);
		this.context = context;
		myDB = new MyDB(context);
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mLoader = ImageLoader.getInstance(1, ImageLoader.Type.FIFO);
	}

	/**
	 * Same setup as the two-argument constructor plus the group name, which switches the adapter
	 * to group behaviour.
	 */
	public ChatGroupMsgViewAdapter(Context context,
			List<ChatMsgEntity> coll, String groupName) {
		this.coll = coll;
		mInflater = LayoutInflater.from(context);
		faceUtil = new FaceUtil(context);
		this.context = context;
		myDB = new MyDB(context);
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		this.groupName = groupName;
		mLoader = ImageLoader.getInstance(1, ImageLoader.Type.FIFO);
	}
	
	/**
	 * Takes effect only for rows bound after the call, since getView reads groupName at bind time.
	 */
	public void setGroupName(String groupName) {
		
		this.groupName = groupName;
	}

	public int getCount() {
		return coll.size();
	}

	public Object getItem(int position) {
		return coll.get(position);
	}

	/**
	 * The position is the id, so ids shift when a row is removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Incoming messages (getMsgType true) map to 0 and the left layout, outgoing ones to 1 and the
	 * right layout, so a row is reused only for a message of the same direction and its holder's
	 * views match the layout.
	 */
	public int getItemViewType(int position) {
		ChatMsgEntity entity = coll.get(position);

		return entity.getMsgType() ? IMsgViewType.IMVT_COM_MSG
				: IMsgViewType.IMVT_TO_MSG;
	}

	/**
	 * Must equal the number of distinct values getItemViewType returns (0 and 1).
	 */
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Every view field is set again on each call because rows are reused; any field not reset here
	 * would keep the previous message's state.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMsgEntity entity = coll.get(position);
		boolean isComMsg = entity.getMsgType();
		// A non-null intent marks the text as a file that an app might open; it decides the file
		// bubble below and what a tap does.
		final Intent intent = OpenFileUtil
				.openFile(entity.getText());
		Log.v("filepath", entity.getText());
		final ViewHolder viewHolder;
		// Only a fresh row inflates a layout and looks up its views; a reused row takes the holder
		// stored in its tag.
		if (convertView == null) {
			if (isComMsg) {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_left, null);
			} else {
				convertView = mInflater.inflate(
						R.layout.chatting_item_msg_text_right, null);

			}
			viewHolder = new ViewHolder();
			viewHolder.tvSendTime = (TextView) convertView
					.findViewById(R.id.tv_sendtime);
			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tv_username);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			viewHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			viewHolder.ivNoSend = (ImageView) convertView
					.findViewById(R.id.iv_nosend);
			viewHolder.ivSendFail = (ImageView) convertView
					.findViewById(R.id.iv_sendfailed);
			viewHolder.tvLayer = (TextView) convertView
					.findViewById(R.id.chatting_tv_layer);
			viewHolder.llLayer = (LinearLayout) convertView
					.findViewById(R.id.chatting_ll_layer);
			viewHolder.ivUserHead = (ImageView) convertView
					.findViewById(R.id.iv_userhead);
			viewHolder.isComMsg = isComMsg;
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Cleared first so a reused row does not keep another message's voice duration.
		viewHolder.tvTime.setText("");
		viewHolder.tvSendTime.setText(entity.getDate());
		String path = "";
		// The head image URL is built from GlobalVariable values and the last path segment of
		// imagePath with ".jpg" removed; if imagePath is null the exception is caught, path stays
		// empty and the default head remains.
		try {
			String[] ss = entity.imagePath.split("/");
			String name = ss[ss.length-1].replaceAll(".jpg", "");
			path = "http://"+GlobalVariable.IM_IP+"/"+GlobalVariable.IMHELPER+"/upload/headfile/"+name;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reset to the default head before loading, so a reused row does not keep the previous
		// sender's picture.
		viewHolder.ivUserHead.setImageResource(R.drawable.default_head);
		mLoader.loadImage(path, viewHolder.ivUserHead);
		
		String text;
		// State "0" is pending: the shown text is the "data" field parsed out of the raw text, a
		// rotating spinner is shown and a transfer is started.
		if (entity.getSuccessSend().equals("0")) {
			text = (String) MessageUtil.parseData(entity.getText()).get(
					"data");
			Log.v("text from data", text + "___" + entity.getSuccessSend());
			viewHolder.ivNoSend.setVisibility(View.VISIBLE);
			viewHolder.ivSendFail.setVisibility(View.GONE);
			viewHolder.tvLayer.setVisibility(View.VISIBLE);
			// A linear interpolator keeps the spinner turning at constant speed, with no easing at
			// each turn.
			Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.rotate);  
			LinearInterpolator lin = new LinearInterpolator();  
			operatingAnim.setInterpolator(lin);  

			viewHolder.ivNoSend.setAnimation(operatingAnim);

			// Incoming messages are downloaded and outgoing ones uploaded, each with its own flag
			// for one-to-one and group mode.
			if (isComMsg) {
				// A download starts only while IS_GROUP_DOWN is false, so rebinding the row on
				// scroll does not start a second one while that flag is set.
				// Built without a group name, the adapter serves the one-to-one chat.
				if (groupName == null && !DownFile.IS_DOWN) {
					DownFile.downFile(viewHolder.ivNoSend, viewHolder.tvLayer, myDB, position, context);
				} else if (groupName != null && !DownFile.IS_GROUP_DOWN) {
					DownFile.downGroupFile(viewHolder.ivNoSend,
							viewHolder.tvLayer, myDB, position);
				}
			} else {
				// The layer text starts at "0" when the upload is launched with the spinner and
				// layer views.
				if (groupName == null && !UpFile.IS_UP) {
					viewHolder.tvLayer.setText("0");
					UpFile.upFile(viewHolder.ivNoSend, viewHolder.tvLayer, myDB, position, context);
				} else if (groupName != null && !UpFile.IS_GROUP_UP) {
					viewHolder.tvLayer.setText("0");
					UpFile.upGroupFile(viewHolder.ivNoSend, viewHolder.tvLayer,
							myDB, position, context);
				}
			}

		} else if (entity.getSuccessSend().equals("2")) {
			// State "2" is failed: the spinner is stopped and hidden, the failed mark shown
			// (tapping it offers resend) and the layer hidden.
			text = entity.getText();
			viewHolder.ivNoSend.clearAnimation();
			viewHolder.ivNoSend.setVisibility(View.GONE);
			viewHolder.ivSendFail.setVisibility(View.VISIBLE);
			viewHolder.llLayer.setVisibility(View.GONE);
			viewHolder.tvLayer.setVisibility(View.GONE);

		} else {
			// Any other state, such as "1", is a finished message shown without spinner or failed
			// mark.
			text = entity.getText();
			viewHolder.ivNoSend.clearAnimation();
			viewHolder.ivNoSend.setVisibility(View.GONE);
			viewHolder.ivSendFail.setVisibility(View.GONE);
			viewHolder.tvLayer.setVisibility(View.GONE);
		}

		// With null text the content view keeps its previous content and taps on it do nothing.
		if (text != null) {
			Log.v("is file", text + " ___我是文件哦");
			// Matching is by substring of the lower-cased text, so ".amr" anywhere in the text,
			// even mid-path, counts as voice.
			if (text.toLowerCase().contains(".amr")) {

				viewHolder.tvContent.setText("");
				viewHolder.tvContent
						.setCompoundDrawablesWithIntrinsicBounds(
								0,
								0,
								R.drawable.chatto_voice_playing,
								0);
				// A finished voice message whose text is not a server upload path is played from
				// the local file: it is prepared once to read its length, shown in whole seconds
				// (4500 ms becomes 4"), then released.
				if (entity.getSuccessSend().equals("1")
						&& !entity.getText().contains(
								"/"+GlobalVariable.IMHELPER+"/upload")) {
					MediaPlayer mediaPlayer = new MediaPlayer();
					try {
						mediaPlayer.reset();
						mediaPlayer.setDataSource(entity.getText());
						mediaPlayer.prepare();
						viewHolder.tvTime.setText(mediaPlayer.getDuration()
								/ 1000 + "\"");
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						mediaPlayer.release();
					}
				} else if (entity.getSuccessSend().equals("2")) {
					// A failed recording is prepared and released without showing a duration.
					MediaPlayer mediaPlayer = new MediaPlayer();
					try {
						mediaPlayer.reset();
						mediaPlayer.setDataSource(text);
						mediaPlayer.prepare();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						mediaPlayer.release();
					}
				}
			} else if (text.toLowerCase().contains(".jpg")
					|| text.toLowerCase().contains(".png")) {
				// Images are drawn as the right compound drawable of the content text, scaled so
				// the shorter side is 100 dp.
				Drawable d = BitmapUtil.compressDrawable(text, context);
				if (d.getIntrinsicWidth() > 0) {
					// Example: a 200x400 drawable has height >= width, so bounds are 100 dp wide
					// and 400*100/200 = 200 dp tall; the ratio uses integer division before the dp
					// conversion.
					if (d.getIntrinsicHeight() >= d.getIntrinsicWidth()) {
						d.setBounds(0, 0, Dp2Px(context, 100),
								Dp2Px(context, d.getIntrinsicHeight() * 100
										/ d.getIntrinsicWidth()));
					} else {
						d.setBounds(
								0,
								0,
								Dp2Px(context, d.getIntrinsicWidth() * 100
										/ d.getIntrinsicHeight()),
								Dp2Px(context, 100));
					}

					if (entity.getSuccessSend().equals("2")) {

						viewHolder.ivSendFail.setVisibility(View.VISIBLE);
						viewHolder.tvContent.setText("");
						viewHolder.tvContent.setCompoundDrawables(null,
								null, d, null);
					} else {
						viewHolder.ivSendFail.setVisibility(View.GONE);
						viewHolder.tvContent.setText("");
						viewHolder.tvContent.setCompoundDrawables(null,
								null, d, null);
					}
				} else {
					// A width of zero or less counts as unreadable, and a placeholder replaces the
					// picture.
					viewHolder.tvContent.setText("");
					viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(
							0, 0, R.drawable.unabel_images, 0);
				}

			} else {
				// A text with an opening intent is shown as a saved-file path with a file icon
				// above it; in state "2" the failed mark is shown as well.
				if (intent != null) {

					if (entity.getSuccessSend().equals("2")) {
						viewHolder.ivSendFail.setVisibility(View.VISIBLE);
						viewHolder.tvContent.setText("文件保存在："+text);
						viewHolder.tvContent
								.setCompoundDrawablesWithIntrinsicBounds(0,
										R.drawable.chat_pathfile, 0, 0);
					} else {
						viewHolder.tvContent.setText("文件保存在："+text);
						viewHolder.tvContent
								.setCompoundDrawablesWithIntrinsicBounds(0,
										R.drawable.chat_pathfile, 0, 0);
					}

				} else {
					Log.v("intent is not null",
							"不可以打开");
					// Otherwise the text is an ordinary message passed through faceUtil.parseFace,
					// and any drawable left from a reused row is cleared.
					viewHolder.tvContent.setText(faceUtil.parseFace(text));
					viewHolder.tvContent
							.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									0, 0);
				}
			}

		}
		// Final copies for the listeners below, which run after getView returns.
		final String s1 = text;
		final ViewHolder holder = viewHolder;
		viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (s1 == null) {
					return;
				}
				// Voice plays only for a finished local file and while isPlay is false, so a tap
				// during playback does nothing.
				if (s1.toLowerCase().contains(".amr")) {
					if (entity.getSuccessSend().equals("1")
							&& !s1.contains("/"+GlobalVariable.IMHELPER
									+ "/upload") && !isPlay) {
						playMusic(s1, holder);
					}
				} else if (s1.toLowerCase().contains(".jpg")
						|| s1.toLowerCase().contains(".png")) {

					// Images open in PictureShowActivity with the group name and file path;
					// isGroup is sent as true in one-to-one mode as well.
					Intent i = new Intent(context, PictureShowActivity.class);
					i.putExtra("user", groupName);
					i.putExtra("file", s1);
					i.putExtra("isGroup", true);
					context.startActivity(i);
				} else if (intent != null) {
					// No app may match the file intent; that is reported with a toast instead of
					// ending the app.
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						Toast.makeText(context, "没有应用可以打开该文件",
								Toast.LENGTH_SHORT).show();
					}

				}

			}
		});

		viewHolder.ivSendFail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Item 0 resends; item 1 just closes the dialog.
				String[] chr = { "重发", "取消" };
				AlertDialog dialog = new AlertDialog.Builder(context)
						.setTitle("")
						.setItems(chr,
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										switch (which) {
										case 0:
											// Resend sets the state to "0" in memory and in the
											// database, then rebinds; the rebound row takes the
											// pending branch and starts the transfer again if its
											// flag allows. parseInt needs a numeric id.
											entity.setSuccessSend("0");
											coll.get(position).setSuccessSend(
													"0");
											myDB.open();
											myDB.updateSuccessSendChatRecord(Integer
													.parseInt(entity.getId()),
													0);
											myDB.close();
											notifyDataSetChanged();
											break;

										default:
											break;
										}
									}
								}).create();
				dialog.show();
			}
		});

		viewHolder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Item 0 copies and item 1 deletes this row's text as shown, the parsed data for a
				// pending row.
				String[] chr = { "复制", "删除" };
				AlertDialog dialog = new AlertDialog.Builder(context)
						.setTitle("系统提示")
						.setItems(chr,
								new android.content.DialogInterface.OnClickListener() {

									@SuppressWarnings("deprecation")
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										switch (which) {
										case 0:

											// The content clipboard exists from Honeycomb on;
											// older systems use the text clipboard.
											if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
												// 得到剪贴板管理器
												android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
														.getSystemService(Context.CLIPBOARD_SERVICE);
												// 创建普通字符型ClipData
												ClipData clip = ClipData
														.newPlainText("label",
																s1);
												// 将ClipData内容放到系统剪贴板里。
												clipboard.setPrimaryClip(clip);
											} else {
												android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
														.getSystemService(Context.CLIPBOARD_SERVICE);
												clipboard.setText(s1);
											}

											Toast.makeText(context,
													"已复制到剪贴板:\n" + s1,
													Toast.LENGTH_SHORT).show();
											break;
										case 1:
											// The id is put in quotes inside a WHERE clause passed
											// to the delete call.
											String whereString = "  where ID = '"
													+ entity.getId() + "'";
											Log.v("sql", whereString);
											myDB.open();
											// A one-to-one chat (no group name) keeps its rows in
											// its own table.
											if (groupName == null)
												myDB.deleteChatRecord(whereString);
											else
												myDB.deleteChatGroupRecord(whereString);
											myDB.close();
											// position is the one captured at bind time;
											// notifyDataSetChanged then rebinds every row with its
											// new position.
											coll.remove(position);
											notifyDataSetChanged();

											// The same timestamp goes to the global variable and
											// to ParamMng, for a group message only.
											if (groupName != null) {
												String date = DateUtil.getDate("yyyy-MM-dd  HH:mm:ss");
												GlobalVariable.GROUP_UPDATE_DATE = date;
												ParamMng paramMng = new ParamMng(
														context);
												paramMng.init();
												paramMng.setGroupUpdateDate(date);
											}
											Toast.makeText(context,
													"删除：\n" + entity.getText(),
													Toast.LENGTH_SHORT).show();
											break;

										default:
											break;
										}
									}
								}).create();
				dialog.show();
				return true;
			}
		});
		// Only incoming rows show the sender's name and open NewMoCall with name and number on a
		// head tap; outgoing rows show a fixed label, and since the view types keep directions
		// apart they never carry an incoming row's head listener.
		if(isComMsg){
			viewHolder.tvUserName.setText(entity.getName());
			viewHolder.ivUserHead.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent launchCall = new Intent(context,
							NewMoCall.class);
					launchCall.putExtra("name",
							entity.getName());
					launchCall
					.putExtra("number", entity.getUser());
					context.startActivity(launchCall);
				}
			});
		}else{
			viewHolder.tvUserName.setText("我");
		}
		
		return convertView;
	}

	/**
	 * View lookups for one row, cached in the row's tag.
	 */
	static class ViewHolder {
		public TextView tvSendTime, tvUserName, tvContent, tvTime;
		public ImageView ivUserHead, ivView, ivNoSend, ivSendFail;
		public TextView tvLayer;
		public LinearLayout llLayer;
		public boolean isComMsg = true;
	}

	/**
	 * Values returned by getItemViewType; they must stay between 0 and getViewTypeCount() - 1.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	/**
	 * Builds a view intent for a local image path with an image MIME type; FLAG_ACTIVITY_NEW_TASK
	 * lets it start from a context that is not an activity.
	 */
	public static Intent getImageFileIntent(String param) {

		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "image/*");
		return intent;
	}

	/**
	 * Set while the two-argument playMusic plays and cleared on completion; the content click
	 * handler checks it.
	 */
	private boolean isPlay = false;

	/**
	 * Plays a file on the shared player, stopping any current track first; the proximity listener
	 * registered here is removed on completion or failure.
	 */
	private void playMusic(String name) {
		Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		SensorEventListener lsn = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent e) {
				System.out.println(e.values[0]);
				// A reading above zero means nothing is near the sensor, so normal mode; zero
				// means the phone is at the ear and in-call mode is set.
				if (e.values[0] > 0.0) {
					// 正常模式
					am.setMode(AudioManager.MODE_NORMAL);
				} else { // 贴着耳朵
					am.setMode(AudioManager.MODE_IN_CALL);
				}
			}

			@Override
			public void onAccuracyChanged(Sensor s, int accuracy) {
			}
		};
		sm.registerListener(lsn, sensor, SensorManager.SENSOR_DELAY_GAME);

		try {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(name);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					sm.unregisterListener(lsn);
				}
			});

		} catch (Exception e) {
			sm.unregisterListener(lsn);
			e.printStackTrace();
		}
	}

	/**
	 * Plays one voice file on a player created for this call and shows "播放中..." in the row's time
	 * view; synchronized on the adapter so two calls cannot overlap.
	 */
	private synchronized void playMusic(String name, final ViewHolder holder) {
		final MediaPlayer mMediaPlayer = new MediaPlayer();
		Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		final SensorEventListener lsn = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent e) {
				System.out.println(e.values[0]);
				if (e.values[0] > 0.0) {
					// 正常模式
					am.setMode(AudioManager.MODE_NORMAL);
				} else { // 贴着耳朵
					am.setSpeakerphoneOn(false);
					am.setMode(AudioManager.MODE_IN_CALL);
				}
				// Each sensor change stops, prepares and restarts the file from its start in the
				// newly chosen audio mode.
				mMediaPlayer.stop();
				// 切换播放的来源，先停止当前的播放
				mMediaPlayer.reset();
				try {
					mMediaPlayer.setDataSource(name);
					mMediaPlayer.prepare();
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (SecurityException e1) {
					e1.printStackTrace();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				mMediaPlayer.start();
			}

			@Override
			public void onAccuracyChanged(Sensor s, int accuracy) {
			}
		};
		sm.registerListener(lsn, sensor, SensorManager.SENSOR_DELAY_GAME);

		try {
			// This local player shadows the field mMediaPlayer.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
				holder.tvTime.setText(mMediaPlayer.getDuration() / 1000 + "\"");
				isPlay = false;
			} else {
				mMediaPlayer.reset();
				mMediaPlayer.setDataSource(name);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
				holder.tvTime.setText("播放中...");
				isPlay = true;
				// On completion the sensor listener is removed, the duration is shown again in
				// whole seconds, isPlay is cleared and the player released.
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						sm.unregisterListener(lsn);
						holder.tvTime.setText(mMediaPlayer.getDuration() / 1000
								+ "\"");
						isPlay = false;
						mMediaPlayer.release();
					}
				});
				mMediaPlayer.setOnTimedTextListener(new MediaPlayer.OnTimedTextListener() {

					@Override
					public void onTimedText(MediaPlayer mp, TimedText text) {

					}
				});

				// Playback starts in normal mode; the proximity listener changes the mode
				// afterwards.
				am.setMode(am.MODE_NORMAL);
			}

		} catch (Exception e) {
			// On failure the sensor listener, audio mode and player are all reset.
			sm.unregisterListener(lsn);
			am.setMode(am.MODE_NORMAL);
			mMediaPlayer.release();
			e.printStackTrace();
		}
	}

	/**
	 * Converts dp to pixels rounded to nearest: at density 2.0, 100 dp gives 200.5, cast to 200.
	 */
	public static int Dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Inverse of Dp2Px: at density 2.0, 300 px gives 150.5, cast to 150.
	 */
	public static int Px2Dp(Context context, float px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

}
