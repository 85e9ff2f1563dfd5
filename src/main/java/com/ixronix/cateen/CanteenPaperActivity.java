/*
 * Shows a single meal voucher. onCreate reads five string extras from the launching intent, then
 * initView puts them into text views and marks the voucher valid or expired. Validity is a plain
 * string comparison between today's date, formatted yyyy-MM-dd, and the date extra. The back icon
 * only finishes the activity.
 */
package com.ixronix.cateen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;

/**
 * 用餐凭证
 */
public class CanteenPaperActivity extends Activity {
	private ImageView iv_back;
	private TextView tv_yclx,tv_ycsj,tv_num,tv_date,tv_price,tv_state;
	private Context context;
	private String yclx,ycsj,num,date,price;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.canteen_paper_activity);
		context= this;
		
		Intent i =getIntent();
		if(i!=null){
			yclx = i.getStringExtra("yclx");
			ycsj = i.getStringExtra("ycsj");
			num = i.getStringExtra("num");
			date = i.getStringExtra("date");
			price = i.getStringExtra("price");
		}
		initView();
	}

	private void initView(){
		tv_price =(TextView) findViewById(R.id.tv_price);
		tv_state =(TextView) findViewById(R.id.tv_state);
		iv_back =(ImageView) findViewById(R.id.iv_back);
		
		tv_yclx=(TextView) findViewById(R.id.tv_yclx);
		tv_ycsj=(TextView) findViewById(R.id.tv_ycsj);
		tv_num=(TextView) findViewById(R.id.tv_num);
		tv_date=(TextView) findViewById(R.id.tv_date);
		
		// Concatenating with an empty string turns a missing extra into the text "null" instead of
		// throwing; the quantity and price lines behave the same way.
		tv_yclx.setText(""+yclx);
		tv_ycsj.setText(""+ycsj);
		tv_date.setText(""+date);
		tv_num.setText(num+"份");
		tv_price.setText(price+"元");
		String now = StringUtil.getTime("yyyy-MM-dd");
		// Only an exact string match counts as valid. A date in another format, such as a month
		// without its leading zero, a future date or a missing extra all show as expired.
		if(now.equals(date)){
			Toast.makeText(context, "有效", Toast.LENGTH_SHORT).show();
			tv_state.setText("有  效");
			tv_state.setBackgroundColor(getResources().getColor(R.color.green_color));
		}
		else{
			Toast.makeText(context, "过期", Toast.LENGTH_SHORT).show();
			tv_state.setText("过  期");
			tv_state.setBackgroundColor(getResources().getColor(R.color.gray));
		}
		
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
