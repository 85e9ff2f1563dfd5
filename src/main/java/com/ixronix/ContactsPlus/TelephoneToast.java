/*
 * Shows a contact card as a custom Toast view: a name, a phone number, labelled detail fields and
 * a head image. The card stays on screen because it is re-shown once a second. show posts a
 * delayed Handler message, and the handler calls show again and counts a tick. cancel sets a
 * shared flag that stops this loop. The card panel can also be dragged up and down by touch.
 */
package com.ixronix.ContactsPlus;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.Picture.ImageLoader;
import com.ixronix.dhjgjt.R;

public class TelephoneToast {
	private Context context;
	private View v;
	private String name;
	private String phone;
	private String qy;
	private String bmmc;
	private String zw;
	private TextView tv_name;
	private TextView tv_close;
	private TextView tv_phone;
	private TextView tv_qy;
	private TextView tv_bmmc;
	private TextView tv_zw;
	private ImageView iv_head;
	private boolean isCancel = false;
	private ImageLoader loader;
	private LinearLayout ll1;
	private int index = 0;
	private String imgPath = "";
	private Toast toast;

	int downX = 0;
	int downY = 0;
	int top = 0;
	int bottom = 0;
	/**
	 * Number of one-second ticks after which the handler cancels the toast; with the default 30
	 * the card stays up about 30 seconds.
	 */
	int timeup = 30;
	
	public TelephoneToast(Context context) {
		Log.v("telephone-->", "new telephoneToast");
		this.context = context;
		
		loader = ImageLoader.getInstance();
		LayoutInflater inflater = LayoutInflater.from(context);
		v = inflater.inflate(R.layout.toast_make_call_view, null);
		initView(v);
		// 设置Toast位置
		toast = new Toast(context);
		// Only this constructor pins the toast to the top; the other one leaves the default
		// position.
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.setView(v);
	}
	
	
	
	public TelephoneToast(final Context context,String name,String phone,String qy,String bmmc,String zw,String Path) {
		this.context = context;
		this.name = name;
		this.phone = phone;
		this.qy = qy;
		this.bmmc = bmmc;
		this.zw = zw;
		this.imgPath = Path;
		loader = ImageLoader.getInstance();
		LayoutInflater inflater = LayoutInflater.from(context);
		v = inflater.inflate(R.layout.toast_make_call_view, null);
		initView(v);
		toast = new Toast(context);
		toast.setView(v);

		
	}
	public void setData(String name,String phone,String qy,String bmmc,String zw,String imgPath){
		tv_name.setText(""+name);
		tv_phone.setText("电话："+phone);
		tv_qy.setText("区域："+qy);
		tv_bmmc.setText("部门："+bmmc);
		tv_zw.setText("职务："+zw);
		iv_head.setImageResource(R.drawable.person_head_icon);
		loader.loadImage(imgPath, iv_head);
	}

	
	private void initView(View v){
		iv_head = (ImageView)v.findViewById(R.id.iv_head);
		tv_name = (TextView)v.findViewById(R.id.tv_name);
		tv_close = (TextView)v.findViewById(R.id.tv_close);
		tv_phone = (TextView)v.findViewById(R.id.tv_number);
		tv_qy = (TextView)v.findViewById(R.id.tv_qy);
		tv_bmmc = (TextView)v.findViewById(R.id.tv_bmmc);
		tv_zw = (TextView)v.findViewById(R.id.tv_zw);
		ll1 = (LinearLayout)v.findViewById(R.id.ll1);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// The panel is full screen width and a third of screen height; for example, 1080x1920
		// gives 1080x640.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width, height/3);
		ll1.setLayoutParams(params);
		tv_close.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		top = ll1.getTop();
		bottom = ll1.getBottom();
		ll1.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					downX = (int)event.getX();
					downY = (int)event.getY();
					break;
				case MotionEvent.ACTION_MOVE:

					int moveX = (int) (event.getX() - downX);// 手指移动时的水平坐标-手指初始按下时的水平坐标
					int moveY = (int) (event.getY() -  downY);// 手指移动时的垂直坐标-手指初始按下时的垂直坐标
					
					LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)ll1.getLayoutParams();
					// Only the vertical offset is applied: with top 0, a press at y=100 moved to
					// y=160 sets topMargin to 60.
					param.topMargin = top+moveY;
					ll1.setLayoutParams(param);
					break;
				case MotionEvent.ACTION_UP:
					top = ll1.getTop();
					bottom = ll1.getBottom();
					break;
				}
				// Returning true consumes ACTION_DOWN, which keeps the MOVE and UP events coming
				// to this listener.
				return true;		
			}
		});
	}
	/**
	 * This value is compared by equality with the tick count, so it must be set above the ticks
	 * already counted to take effect.
	 */
	public void setTimeup(int time){
		timeup = time;
	}
	
	public void show(){
		Log.v("tele show-->", "show!!");
		// Fallback used if the SDK string cannot be parsed; below 21 nothing is shown and no tick
		// loop starts.
		int version = 22;
		try {
			version = Integer.parseInt(Build.VERSION.SDK);
			
			Log.v("Android SDK Viersion", version+"__");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(!isCancel && version >= 21){
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
			// Schedules the next tick one second later; the handler calls show again, which
			// schedules the following one.
			handler.sendEmptyMessageDelayed(0, 1000);
		}

		
	}
	
	public void cancel(){
		Log.v("tele cancel-->", "cancel!!");
		// Nothing resets this flag, so once cancelled this instance will not show again and the
		// tick loop stops.
		isCancel = true;
		if(toast!=null){
			toast.cancel();
		}
	}
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					if(toast!=null && !isCancel){
						show();
						Log.v("tele handle", "toast is not null");
					}else{
						Log.v("tele handle", "toast is null");
					}
					// Ticks are counted even when the toast is not re-shown; at index == timeup,
					// cancel ends the loop.
					index++;
					Log.v("index", index+"s");
					if(index == timeup){
						cancel();
					}
					break;
				default:
					break;
					}
		};
	};
}
