/*
 * Form screen that creates a meeting notice. The user picks date and time through dialogs, chooses
 * attendees in LabelListActivity, and types a title and content. The attendee picker returns a
 * file name whose JSON holds parallel phone and name arrays. These become a displayed name list
 * and a comma-separated phone list, both kept in fields. Submit checks the required fields in a
 * fixed order; when the network is up, it posts the form through MyNetProcess and finishes with
 * RESULT_OK on success.
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ixronix.dhjgjt.R;
import com.ixronix.label.LabelListActivity;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.NetStatus;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMeetingActivity extends Activity {

    private EditText et_date;
    private EditText et_time;
    private EditText et_title;
    private EditText et_member;
    private EditText et_content;
    private CheckBox cb_isPush;
    private ImageView iv_back;
    private TextView tv_submit;

    // 是否推送
    boolean isPush = false;

    /**
     * Request code that ties attendee-picker results back in onActivityResult.
     */
    final int CHOICE = 11;
    /**
     * Comma-separated attendee names shown in et_member; name_id holds the matching phones in the
     * same order, and an empty name_id blocks submission.
     */
    String names = "";
    String name_id = "";

    private Context context;
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;
    private ParamMng params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_meeting_activity);
        context = this;
        // ParamMng gets init then refresh once here; submit later reads GetJGBM from this same
        // instance.
        params = new ParamMng(context);
        params.init();
        params.refresh();
        initView();
    }

    private void initView() {
        et_date = (EditText) findViewById(R.id.et_date);
        et_time = (EditText) findViewById(R.id.et_time);
        et_title = (EditText) findViewById(R.id.et_title);
        et_member = (EditText) findViewById(R.id.et_member);
        et_content = (EditText) findViewById(R.id.et_content);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        cb_isPush = (CheckBox) findViewById(R.id.cb_ispush);
        // The time dialog opens at 00:00 in 24-hour mode. The date dialog's month is lowered by
        // one, matching the +1 in datesetting, because DatePickerDialog counts months from zero.
        timePickerDialog = new TimePickerDialog(this, setting, 0, 0, true);
        datePickerDialog = new DatePickerDialog(this, datesetting, StringUtil.getYear(), StringUtil.getMonth() - 1,
                StringUtil.getDay());
        // One listener serves all these views and branches on the view id in onClick.
        et_date.setOnClickListener(onClickListener);
        et_time.setOnClickListener(onClickListener);
        et_title.setOnClickListener(onClickListener);
        et_member.setOnClickListener(onClickListener);
        iv_back.setOnClickListener(onClickListener);
        tv_submit.setOnClickListener(onClickListener);
        cb_isPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isPush = isChecked;
            }
        });

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_submit:
                    // Checks run in the order content, date, time, title, attendees; only the
                    // first empty one is reported, and submit runs only when all pass.
                    if (StringUtil.isEmpty(et_content.getText().toString()))
                        Toast.makeText(context, "请输入通知内容", Toast.LENGTH_SHORT).show();
                    else if (StringUtil.isEmpty(et_date.getText().toString()))
                        Toast.makeText(context, "请选择参会日期", Toast.LENGTH_SHORT).show();
                    else if (StringUtil.isEmpty(et_time.getText().toString()))
                        Toast.makeText(context, "请选择参会时间", Toast.LENGTH_SHORT).show();
                    else if (StringUtil.isEmpty(et_title.getText().toString()))
                        Toast.makeText(context, "请输入会议标题", Toast.LENGTH_SHORT).show();
                    else if (StringUtil.isEmpty(name_id))
                        Toast.makeText(context, "请选择参会人员", Toast.LENGTH_SHORT).show();
                    else
                        submit();
                    break;
                case R.id.et_date:
                    datePickerDialog.show();
                    break;
                case R.id.et_time:
                    timePickerDialog.show();
                    break;
                case R.id.et_member:
                    Intent i = new Intent(context, LabelListActivity.class);
                    // The picker's reply arrives in onActivityResult under request code CHOICE.
                    startActivityForResult(i, CHOICE);
                    break;

                default:
                    break;
            }
        }
    };
    TimePickerDialog.OnTimeSetListener setting = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // No zero padding is applied: hour 9 and minute 5 give "9:5:00".
            et_time.setText(hourOfDay + ":" + minute + ":" + "00");

        }
    };

    DatePickerDialog.OnDateSetListener datesetting = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, hence +1; year y, month index 0, day 7 gives "y-1-7".
            et_date.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
        }
    };

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves names and name_id as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOICE:
                    String str;
                    // The picker returns a file name rather than the data; readFile loads that
                    // file's text, which must be a JSON object whose phone and name values are
                    // JSON array strings.
                    String filename = data.getStringExtra("filename");
                    try {
                        str = StringUtil.readFile(filename, context);
                        JSONObject json = new JSONObject(str);
                        JSONArray jphone = new JSONArray(json.optString("phone"));
                        JSONArray jname = new JSONArray(json.optString("name"));
                        // The loop length follows the phone array, and each new entry is prefixed,
                        // so phones ["a","b","c"] give name_id "c,b,a". Index 0 resets both
                        // strings, so a new pick replaces the old one, and a missing name at an
                        // index yields "" from optString.
                        for (int i = 0; i < jphone.length(); i++) {
                            if (i == 0) {
                                names = jname.optString(i);
                                name_id = jphone.optString(i);
                            } else {
                                names = (jname.optString(i) + "," + names);
                                name_id = (jphone.optString(i) + "," + name_id);
                            }
                        }
                        et_member.setText(names);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "读取参会人员失败", Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "读取参会人员失败", Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private void submit() {
        // Without connectivity nothing is sent and only a toast is shown.
        if (NetStatus.isConnecting(context)) {
            // No colon is inserted between IP and PORT here, so the URL uses GlobalVariable.PORT
            // exactly as stored.
            String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/dh/dh/saveByAppTTzgg.do";
            HashMap<String, String> param = new HashMap<String, String>();
            // Form values map to the server's ttzgg parameters; tzlx is fixed to ACK0, and qy and
            // bmmc go out empty.
            param.put("username", GlobalVariable.PHONE_NUMBER);
            param.put("ttzgg.jgbm", params.GetJGBM());
            param.put("ttzgg.jtbm", GlobalVariable.JTBM);
            param.put("ttzgg.bt", et_title.getText().toString() + "");
            param.put("ttzgg.tzlx", "ACK0");
            param.put("ttzgg.qy", "");
            param.put("ttzgg.bmmc", "");
            param.put("tododate", et_date.getText().toString() + "");
            param.put("todotime", et_time.getText().toString() + "");
            param.put("tzry_id", name_id + "");
            param.put("parse", "on");
            param.put("ttzgg.nr", et_content.getText().toString() + "");

            MyNetProcess nt = new MyNetProcess();
            nt.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

                // On success the caller gets RESULT_OK and this screen closes; on failure the form
                // stays filled, so the user can submit again.
                public void onComplete(boolean isSuccess, Object object) {
                    if (isSuccess) {
                        // object may be null; the guarded toString means a null reply still counts
                        // as success.
                        try {
                            Log.v("addmeet object", object.toString() + "");
                        } catch (Exception e) {
                            Log.v("addmeet object", "object为空");
                        }
                        Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }).doPost(url, param, context);
        } else {

            Toast.makeText(context, "网络不可用，请检查网络连接", Toast.LENGTH_SHORT).show();
        }
    }

}
