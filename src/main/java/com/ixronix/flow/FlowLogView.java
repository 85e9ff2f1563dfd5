/*
 * Builds an Android view that shows the processing log of one workflow instance. The constructor
 * reads the task description JSON in src, inflates the layout, and then posts the instance id to a
 * log URL built from that task. The response is turned into log beans in loglist, and each bean
 * becomes a clickable TextView added to the container. Clicking an entry that has a document id
 * opens a detail screen; otherwise a short toast appears.
 */
package com.ixronix.flow;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowLogView {


	private LinearLayout ll_view;
	private View v;
	private String src;
	private Context context;
	private String instid;
	FlowAllTaskBean flowall = new FlowAllTaskBean();
	private MyDB dba;
	private ArrayList<FlowLogBean> loglist = new ArrayList<FlowLogBean>();
	private String taskid;
	/**
	 * The order here matters: jsonParseTask must run before getData, which reads the task bean it
	 * stores, and initView must run before getData so that addView has ll_view to fill.
	 */
	public FlowLogView(Context context,String src,String instid){
		this.context = context;
		this.src = src;
		this.instid = instid;
		dba = new MyDB(context);
		jsonParseTask(src);
		v = LayoutInflater.from(context).inflate(R.layout.flow_log_view,null);
		initView(v);
		getData();
	}

	
	public View getView(){
		return v;
	}
	
	private void initView(View v) {
		ll_view = (LinearLayout) v.findViewById(R.id.ll_view);
	}
	
	private void getData(){
		FlowTaskBean ftb = flowall.getFlowtaskbean();
		// Without a task bean there is no log URL to call, so no request is made and the view
		// stays empty.
		if(ftb == null){
			return;
		}
		// The log URL is the context path followed by the log path, so "/app" and "/tasklog" give
		// "/app/tasklog".
		String url = ftb.getUrl_ctxpath() + ftb.getUrl_tasklgo();
		HashMap<String, String> param = new HashMap<String, String>();
		// Appending "" turns a null id into the text "null" instead of passing null.
		param.put("instid", instid+"");
		MyNetProcess np = new MyNetProcess();
		np.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener(){
			@Override
			public void onComplete(boolean isSuccess,Object object) {
				// A failed request or a null payload is ignored, and the list is left without
				// entries.
				if(isSuccess){
					if(object != null){
						jsonParseLog(object.toString());
						try {
							// Any exception from building the rows, such as from the contacts
							// database, is caught here so it does not escape the listener.
							addView();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		np.doPost(url, param, context);
	}
	
	
	private void jsonParseLog(String str){
		try {
			JSONObject json = new JSONObject(str);
			// The list is cleared and rebuilt only when SUCCESS is true, and MSG holds the entries
			// as a JSON array encoded in a string.
			if(json.optBoolean("SUCCESS")){
				loglist.clear();
				JSONArray jarray = new JSONArray(json.optString("MSG"));
				for(int i=0;i<jarray.length();i++){
					FlowLogBean fb = new FlowLogBean();
					JSONObject j = new JSONObject(jarray.optString(i));
					fb.setActioncode(j.optString("actioncode"));
					fb.setActionname(j.optString("actionname"));
					fb.setAid(j.optString("aid"));
					fb.setCzsj(j.optString("czsj"));
					fb.setCzy(j.optString("czy"));
					fb.setFlowcode(j.optString("flowcode"));
					fb.setFlowname(j.optString("flowname"));
					fb.setInstid(j.optString("instid"));
					fb.setJtbm(j.optString("jtbm"));
					fb.setTaskcode(j.optString("taskcode"));
					fb.setTaskid(j.optString("taskid"));
					fb.setTaskname(j.optString("taskname"));
					fb.setVersion(j.optString("version"));
					// An empty msg is not stored, so addView's emptiness check on the bean's msg
					// decides whether the opinion line is shown.
					if(!StringUtil.isEmpty(j.optString("msg"))){
						fb.setMsg(j.optString("msg"));
					}
					// docid is set to "" when empty, which the click handler's emptiness check
					// treats as no detail.
					if(StringUtil.isEmpty(j.optString("docid"))){
						fb.setDocid("");
					}else{
						fb.setDocid( j.optString("docid"));
					}
					loglist.add(fb);
				}
			}
		} catch (JSONException e) {
			// A malformed entry stops parsing, but entries added before it stay in loglist.
			e.printStackTrace();
		}
		
	}
	
	private void addView() throws Exception{
		// The database is opened once for all contact-name lookups and closed after the loop.
		dba.open();
		for(int i=0;i<loglist.size();i++){
			// The bean is final so that each row's click listener captures its own entry.
			final FlowLogBean fb = loglist.get(i);
			String phone = fb.getCzy();
			// The operator field is used as a phone number to look up the contact's name.
			String name = dba.getContactsName(phone);
			TextView tv = new TextView(context);
			tv.setBackgroundResource(R.drawable.flow_bg_icon);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// The margins are 0 on the left and right, 10dp on top and 5dp on the bottom,
			// converted to pixels.
			lp.setMargins(StringUtil.dip2px(context, 0), StringUtil.dip2px(context, 10), StringUtil.dip2px(context, 0), StringUtil.dip2px(context, 5));
			tv.setMinHeight(StringUtil.dip2px(context, 40));
			tv.setLayoutParams(lp);
			if(StringUtil.isEmpty(fb.getMsg())){
				tv.setText("环节:"+fb.getTaskname()+"\n操作:"+fb.getActionname()+"\n操作员:"+name);
			}else{
				tv.setText("环节:"+fb.getTaskname()+"\n操作:"+fb.getActionname()+"\n操作员:"+name+"\n意见:"+fb.getMsg());
			}
			tv.setGravity(Gravity.LEFT);
			tv.setPadding(StringUtil.dip2px(context, 15), StringUtil.dip2px(context, 5), StringUtil.dip2px(context, 5), StringUtil.dip2px(context, 5));
			tv.setTextColor(context.getResources().getColor(R.color.weixin));
			tv.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(StringUtil.isEmpty(fb.getDocid())){
						Toast.makeText(context, "没有更多信息", Toast.LENGTH_SHORT).show();
					}else{
						Intent intent = new Intent(context,FlowLogDetailActivity.class);
						// Each extra has "" appended, so a null value reaches the detail screen as
						// "null".
						intent.putExtra("src", src+"");
						intent.putExtra("docid", fb.getDocid()+"");
						intent.putExtra("taskcode", fb.getTaskcode()+"");
						context.startActivity(intent);
					}
				}
				
			});
			ll_view.addView(tv);
		}
		dba.close();
	}
	
	
	
	
	// each entry overwrites the current task, so the last one in the array is used
	private void jsonParseTask(String str){
		try {
			// src must be a JSON array; an object or invalid text leaves flowall with no task
			// bean.
			JSONArray jarray = new  JSONArray(str);
			ArrayList<FlowTaskBean> tasklist = new ArrayList<FlowTaskBean>();
			for(int i=0;i<jarray.length();i++){
				JSONObject j = new JSONObject(jarray.optString(i));
				FlowTaskBean ftb = new FlowTaskBean();
				ftb.setTaskcode(j.optString("taskcode"));
				ftb.setTaskname(j.optString("taskname"));
				ftb.setExpdays(j.optString("expdays"));
				ftb.setUrl_ctxpath(""+j.optString("url_ctxpath"));
				ftb.setJtbm(""+j.optString("jtbm"));
				ftb.setUrl_taskcando(""+j.optString("url_taskcando"));
				// The url_tasklog key is stored through setUrl_tasklgo, which getData reads back
				// to build the log URL.
				ftb.setUrl_tasklgo(""+j.optString("url_tasklog"));
				ftb.setUrl_tasklist(""+j.optString("url_tasklist"));
				ftb.setUrl_tasksubmit(""+j.optString("url_tasksubmit"));
				ftb.setUrl_taskuser(""+j.optString("url_taskuser"));
				ftb.setVersion(""+j.optString("version"));
				ftb.setFlowcode(""+j.optString("flowcode"));
				ftb.setFlowname(""+j.optString("flowname"));
				flowall.setFlowtaskbean(ftb);
				flowall.setTasklist(tasklist);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
}
