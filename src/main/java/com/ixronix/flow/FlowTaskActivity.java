package com.ixronix.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One workflow instance. It loads the flow's task definitions (flowcode), then shows the task
 * to handle (TaskView, for taskcode; a new instance when there is none) with the instance's
 * action log, or with isOnlyLog the step strip and the log. Picker results go back to TaskView.
 */
public class FlowTaskActivity extends Activity {
	private Context context;
	private LinearLayout ll_view;
	private TextView tv_title;
	private TaskView taskView;
	private String taskcode, instid, flowcode, taskid, docid;
	private boolean isOnlyLog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_task_activity);
		context = this;
		Intent in = getIntent();
		taskcode = in.getStringExtra("taskcode");
		instid = in.getStringExtra("instid");
		flowcode = in.getStringExtra("flowcode");
		taskid = in.getStringExtra("taskid");
		docid = in.getStringExtra("docid");
		isOnlyLog = in.getBooleanExtra("isOnlyLog", false);
		ll_view = (LinearLayout) findViewById(R.id.ll_view);
		tv_title = (TextView) findViewById(R.id.tv_title);
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_comment)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(context, FlowCommentActivity.class);
				i.putExtra("instid", instid);
				i.putExtra("flag", "flow_change");
				startActivity(i);
			}
		});
		getFlow();
	}

	private void getFlow() {
		ParamMng params = new ParamMng(context);
		params.init();
		String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.FLOW_COM + "/task/getflow";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("flowcode", "" + flowcode);
		param.put("jtbm", "" + params.GetJTBM());
		new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
			public void onComplete(boolean isSuccess, Object object) {
				try {
					JSONObject json = new JSONObject(object.toString());
					if (!json.optBoolean("SUCCESS"))
						throw new Exception(json.optString("MSG"));
					String src = json.optString("MSG");
					tv_title.setText(new JSONArray(src).optJSONObject(0).optString("flowname"));
					if (isOnlyLog) {
						ll_view.addView(new FlowListView(context, src, instid).getView());
					} else if (StringUtil.isEmpty(taskcode)) {
						taskView = new TaskView(context, src);
						ll_view.addView(taskView.getView());
					} else {
						taskView = new TaskView(context, src, taskcode, instid, docid);
						taskView.setTaskId(taskid);
						ll_view.addView(taskView.getView());
					}
					if (!StringUtil.isEmpty(instid))
						ll_view.addView(new FlowLogView(context, src, instid).getView());
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "获取流程失败", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}).doPost(url, param, context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (taskView != null)
			taskView.stopLocation();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || taskView == null)
			return;
		switch (requestCode) {
		case TaskView.PICFILE:
			taskView.setPic(data.getStringArrayListExtra("imgs"));
			break;
		case TaskView.CAMERA:
			taskView.setCamera();
			break;
		case TaskView.FILE:
			ArrayList<String> filelist = new ArrayList<String>();
			filelist.add(data.getStringExtra("filepath"));
			taskView.setFile(filelist);
			break;
		case TaskView.REQUESTCODE:
			String filename = data.getStringExtra("filename");
			if (StringUtil.isEmpty(filename)) {
				taskView.setMember(data.getStringExtra("name"), data.getStringExtra("id"));
				break;
			}
			// a label: its members, as FormActivity reads them
			try {
				JSONObject json = new JSONObject(StringUtil.readFile(filename, context));
				JSONArray jphone = new JSONArray(json.optString("phone"));
				JSONArray jname = new JSONArray(json.optString("name"));
				String names = "", phones = "";
				for (int i = 0; i < jphone.length(); i++) {
					names = i == 0 ? jname.optString(i) : jname.optString(i) + "," + names;
					phones = i == 0 ? jphone.optString(i) : jphone.optString(i) + "," + phones;
				}
				taskView.setMember(names, phones);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "读取人员失败", Toast.LENGTH_SHORT).show();
			}
			break;
		case TaskView.ONE:
			taskView.setLinkMember(data.getStringExtra("name"), data.getStringExtra("id"));
			break;
		case TaskView.TEMPLATE:
			taskView.setArray(data.getStringExtra("json"), data.getStringExtra("tag"), data.getStringExtra("template"));
			break;
		}
	}
}
