/*
 * Lists the current user's pending flow tasks and opens one in FlowTaskActivity when its row is
 * tapped. Each onResume clears tlist and calls checkFlow, which shows a loading dialog and posts
 * the group code and phone number to the gettasktodo endpoint; the refresh icon calls checkFlow
 * too. The callback passes the response to jsonParseCheck, which refills tlist and the name cache
 * hashname and writes the contact name into each task's txt2. Only then is the adapter notified,
 * and MyAdapter renders txt2 as HTML label/value lines.
 */
package com.ixronix.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlowCheckActivity extends Activity {
    private ListView list;
    private ImageView iv_refresh;
    private ImageView iv_back;
    private TextView tv_title;
    private ArrayList<FlowRecordBean> flist = new ArrayList<FlowRecordBean>();
    /**
     * Tasks shown in the list. onResume clears it before each request, but the refresh icon does
     * not, so a refresh that fails keeps the old rows.
     */
    private ArrayList<FlowTaskBean> tlist = new ArrayList<FlowTaskBean>();
    private Context context;
    private ParamMng params;
    private String task;
    private HashMap<String, String> statehash = new HashMap<String, String>();
    private MyAdapter adapter;
    /**
     * Cache from a task's sjhm to its contact name, filled in jsonParseCheck.
     */
    private HashMap<String, String> hashname = new HashMap<String, String>();
    private MyDB dba;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flow_check_activity);
        context = this;

        dba = new MyDB(context);
        task = getIntent().getStringExtra("task");
        params = new ParamMng(context);
        params.init();
        // initView creates the adapter, which onResume needs for notifyDataSetChanged right after
        // onCreate.
        initView();
    }


    private void initView() {
        iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        list = (ListView) findViewById(R.id.list);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkFlow();
            }
        });
        list.setOnItemClickListener(onitem);
        adapter = new MyAdapter();
        list.setAdapter(adapter);
        statehash.put("0", "正在审批");
        statehash.put("1", "完结");
        statehash.put("-1", "注销");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first keeps stale rows from being shown or tapped while the new request runs.
        tlist.clear();
        adapter.notifyDataSetChanged();
        checkFlow();
    }

    private AdapterView.OnItemClickListener onitem = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The row position indexes tlist directly.
            String taskcode = tlist.get(i).getTaskcode();
            String instid = tlist.get(i).getInstid();
            String flowcode = tlist.get(i).getFlowcode();
            String taskid = tlist.get(i).getTaskid();
            String docid = tlist.get(i).getDocid();

            Intent intent = new Intent(context, FlowTaskActivity.class);
            intent.putExtra("taskcode", taskcode);
            intent.putExtra("instid", instid);
            intent.putExtra("flowcode", flowcode);
            intent.putExtra("taskid", taskid);
            intent.putExtra("docid", docid);
            startActivity(intent);

        }
    };

    private void checkFlow() {
        // This URL uses the fixed path segment "flow_com", not GlobalVariable.FLOW_COM.
        String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/flow_com/task/gettasktodo";
        HashMap<String, String> param = new HashMap<String, String>();
        // The "" prefix sends the text "null" when a value is missing.
        param.put("jtbm", "" + params.GetJTBM());
        param.put("sjhm", "" + params.GetPhoneNumber());
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage("获取数据...").create();
        dialog.show();
        new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
            @Override
            public void onComplete(boolean isSuccess, Object object) {
                // The dialog is dismissed in both branches. A reply with SUCCESS false still
                // counts as success here and shows no message.
                if (isSuccess && object != null) {
                    Log.v("check object-->", "_" + object);
                    jsonParseCheck(object.toString());
                    dialog.dismiss();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    dialog.dismiss();
                    Toast.makeText(context, "网络问题，请检查网络", Toast.LENGTH_SHORT).show();
                }

            }
        }).doPost(url, param, context);
    }

    private void jsonParseCheck(String str) {
        try {
            JSONObject json = new JSONObject(str);
            if (json.optBoolean("SUCCESS")) {
                tlist.clear();
                dba.open();
                JSONArray jarray = new JSONArray(json.optString("MSG"));
                // An empty array shows a notice and skips the loop, leaving tlist empty.
                if (jarray.length() == 0) {
                    Toast.makeText(context, "没有数据", Toast.LENGTH_SHORT).show();
                }
                for (int i = 0; i < jarray.length(); i++) {
                    // optJSONObject returns null for a non-object element; the next line then
                    // throws, and the catch stops the parse with the rows added so far.
                    JSONObject j = jarray.optJSONObject(i);
                    FlowTaskBean fb = new FlowTaskBean();
                    fb.setTaskid(j.optString("taskid"));
                    fb.setInstid(j.optString("instid"));
                    fb.setFlowname(j.optString("flowname"));
                    fb.setFlowcode(j.optString("flowcode"));
                    fb.setOwner(j.optString("owner"));
                    fb.setTaskcode(j.optString("taskcode"));
                    fb.setDocid(j.optString("docid"));
                    fb.setInstname(j.optString("instname"));
                    fb.setTxt(j.optString("txt"));
                    fb.setTxt2(j.optString("txt2"));
                    fb.setSjhm(j.optString("sjhm"));
                    tlist.add(fb);

                    // Same cache rule as for owners in FlowAttentinActivity: a non-empty cached
                    // name is reused, and an empty one is looked up again.
                    if (!StringUtil.isEmpty(fb.getSjhm())) {
                        String name = "";
                        if (StringUtil.isEmpty(hashname.get(fb.getSjhm()))) {
                            name = dba.getContactsName(fb.getSjhm());
                        } else {
                            name = hashname.get(fb.getSjhm());
                        }
                        hashname.put("" + fb.getSjhm(), name);
                        // Every "SJHM" in the raw txt2 becomes the name, e.g. "Owner：SJHM" with
                        // name "N" gives "Owner：N". replaceAll treats the name as a replacement
                        // string, so a '$' or '\' in it is not taken literally.
                        String txt2 = "" + j.optString("txt2").replaceAll("SJHM",name);
                        fb.setTxt2(txt2);
                    }
                }
                dba.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return tlist.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            HolderView holder = null;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.flow_check_item, null);
                holder = new HolderView();

                holder.tv_flowname = (TextView) view.findViewById(R.id.tv_flowname);
                holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
                holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                holder.tv_taskname = (TextView) view.findViewById(R.id.tv_taskname);
                view.setTag(holder);
            } else {
                holder = (HolderView) view.getTag();
            }

            FlowTaskBean fb = tlist.get(i);
            // The task-name row and the time row are always hidden in this list.
            holder.tv_taskname.setVisibility(View.GONE);

            // With an empty txt2 the title is "标题" followed directly by instname, with no
            // separator.
            if(StringUtil.isEmpty(fb.getTxt2())){
                holder.tv_title.setText("标题"+fb.getInstname());
            }else{
                // Each line of txt2 becomes one paragraph. A line with the full-width colon "："
                // shows the text before it in grey with an ASCII colon, then the text after it;
                // e.g. "Type：Leave" gives grey "Type:" then "Leave". Text after a second
                // full-width colon is dropped.
                String[]array=fb.getTxt2().split("\n");
                String html="";
                if(array!=null) {
                for (int j = 0; j < array.length; j++) {
                    String item = array[j];
                    if(item.contains("：")) {
                        html += "<p><font  color=#858e99 size=\"22\" >" + item.split("：", -1)[0] + ":" + "</font>"
                                + item.split("：", -1)[1] + "</p>";
                    }else{
                        // A line without the colon is shown whole in grey, with a colon and an
                        // extra line break added.
                        html += "<p><font color=#858e99 size=5 >" + item+":"+"</p>"+"<br>";
                    }
                }
                }
                Log.d("html",html);
                holder.tv_title.setText(Html.fromHtml(html));
            }


            // hashname is filled under sjhm keys, so this lookup finds a name only when the owner
            // equals some task's sjhm; otherwise "null" is appended.
            if (!StringUtil.isEmpty(fb.getOwner())) {
                holder.tv_state.setText("发起人:" + hashname.get(fb.getOwner()));
                holder.tv_state.setVisibility(View.VISIBLE);
            } else {
                holder.tv_state.setVisibility(View.GONE);
            }
            holder.tv_time.setVisibility(View.GONE);
            holder.tv_flowname.setText(fb.getFlowname());
            return view;
        }
    }

    /**
     * Caches one row's child views, stored in the row's tag.
     */
    private class HolderView {
        TextView tv_title;
        TextView tv_taskname;
        TextView tv_flowname;
        TextView tv_state;
        TextView tv_time;
    }

    /**
     * Builds a chooser with one entry per task: its flowname, then a line holding the name cached
     * for its owner. Picking an entry opens FlowTaskActivity with the same extras as a row tap.
     */
    private void showCheck(){
        String[]names=new String[tlist.size()];
        for(int i=0;i<tlist.size();i++){
            names[i]=tlist.get(i).getFlowname()+"\n"+hashname.get(tlist.get(i).getOwner());
        }
        AlertDialog dialog=new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String taskcode = tlist.get(which).getTaskcode();
                String instid = tlist.get(which).getInstid();
                String flowcode = tlist.get(which).getFlowcode();
                String taskid = tlist.get(which).getTaskid();
                String docid = tlist.get(which).getDocid();
                Intent intent = new Intent(context, FlowTaskActivity.class);
                intent.putExtra("taskcode", taskcode);
                intent.putExtra("instid", instid);
                intent.putExtra("flowcode", flowcode);
                intent.putExtra("taskid", taskid);
                intent.putExtra("docid", docid);
                startActivity(intent);
            }
        }).create();
        dialog.show();
    }
}
