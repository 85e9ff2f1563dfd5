/*
 * Shows the list of flow records that the server returns for the path given in the "task" intent
 * extra, and opens a record's log when its row is tapped. onCreate loads the phone number and
 * group code through ParamMng, builds the views and adapter, then getData posts the request. The
 * completion callback hands the response to jsonParse, which refills flist and the owner-name
 * cache hashname, and then notifies the adapter. MyAdapter reads flist, statehash and hashname
 * directly, so all three must be filled before notifyDataSetChanged runs.
 */
package com.ixronix.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowAttentinActivity extends Activity {
    private Context context;
    private TextView tv_title;
    private ImageView iv_back;
    private ListView list;
    private ParamMng params;
    /**
     * Path segment appended to the request URL in getData; if the extra is absent it is null and
     * the URL ends in "/task/null".
     */
    private String task;
    /**
     * Rows shown in the list. They are replaced only after a successful parse, so a failed request
     * keeps the previous rows.
     */
    private ArrayList<FlowRecordBean> flist = new ArrayList<FlowRecordBean>();
    private MyDB dba;
    private MyAdapter adapter;
    /**
     * Maps the server's state code to its label; a code outside the three keys added in initView
     * renders as "状态:null".
     */
    private HashMap<String, String> statehash = new HashMap<String, String>();
    /**
     * Cache from owner value to contact name, kept for the activity's lifetime so repeated owners
     * skip the MyDB query.
     */
    private HashMap<String, String> hashname = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flow_attention_activity);
        context = this;
        task = getIntent().getStringExtra("task");
        params = new ParamMng(context);
        params.init();
        dba = new MyDB(context);

        // initView must run before getData so that the adapter already exists when the network
        // callback notifies it.
        initView();
        getData();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        list = (ListView) findViewById(R.id.list);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list.setOnItemClickListener(onitem);
        adapter = new MyAdapter();
        list.setAdapter(adapter);

        // State labels: "0" is in approval, "1" is finished, "-1" is cancelled.
        statehash.put("0", "正在审批");
        statehash.put("1", "完结");
        statehash.put("-1", "注销");
    }

    private AdapterView.OnItemClickListener onitem = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Position i indexes flist directly, because each adapter row maps one-to-one onto
            // flist.
            FlowRecordBean fb = flist.get(i);
            Intent intent = new Intent(context, FlowTaskActivity.class);
            // The "" prefix turns a null field into the text "null" instead of a null extra.
            intent.putExtra("instid", "" + fb.getInstid());
            intent.putExtra("flowcode", "" + fb.getFlowcode());
            // Opens FlowTaskActivity with the log-only flag. FlowCheckActivity opens the same
            // screen without this flag and with the task ids instead.
            intent.putExtra("isOnlyLog", true);
            startActivity(intent);
        }
    };

    private void getData() {
        String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.FLOW_COM + "/task/" + task;
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("sjhm", params.GetPhoneNumber());
        param.put("jtbm", params.GetJTBM());
        new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
            @Override
            public void onComplete(boolean isSuccess, Object object) {
                // On failure or a null response nothing changes and no message is shown.
                if (isSuccess && object != null) {
                    jsonParse(object.toString());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }).doPost(url, param, context);
    }

    private void jsonParse(String str) {
        try {
            JSONObject json = new JSONObject(str);
            // When SUCCESS is false or missing, flist and the list stay as they were.
            if (json.optBoolean("SUCCESS")) {
                flist.clear();
                dba.open();
                // optString returns a nested array as its JSON text, so MSG may be an array or a
                // string that holds one.
                JSONArray jarray = new JSONArray(json.optString("MSG"));
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject j = new JSONObject(jarray.optString(i));
                    FlowRecordBean fb = new FlowRecordBean();
                    fb.setInstid(j.optString("instid"));
                    fb.setFlowcode(j.optString("flowcode"));
                    fb.setFlowname(j.optString("flowname"));
                    fb.setEddate(j.optString("eddate"));
                    fb.setInstname(j.optString("instname"));
                    fb.setState(j.optString("state"));
                    fb.setStdate(j.optString("stdate"));
                    fb.setTaskname(j.optString("taskname"));
                    fb.setOwner(j.optString("owner"));

                    // A cached non-empty name is reused; otherwise MyDB is queried. The result is
                    // stored even when empty, so an empty name is looked up again next time.
                    if (!StringUtil.isEmpty(fb.getOwner())) {
                        String name = "";
                        if (StringUtil.isEmpty(hashname.get(fb.getOwner()))) {
                            name = dba.getContactsName(fb.getOwner());
                        } else {
                            name = hashname.get(fb.getOwner());
                        }
                        hashname.put("" + fb.getOwner(), name);
                    }
                    // If a later element throws, the catch below leaves flist with only the rows
                    // added so far.
                    flist.add(fb);
                }
                dba.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * getItem and getItemId return placeholders, so the click handler reads flist by position
     * instead.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return flist.size();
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
            // A recycled row reuses the holder stored in its tag, which skips the findViewById
            // calls.
            HolderView holder = null;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.flow_record_item, null);
                holder = new HolderView();

                holder.tv_flowname = (TextView) view.findViewById(R.id.tv_flowname);
                holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
                holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
                holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                holder.tv_taskname = (TextView) view.findViewById(R.id.tv_taskname);
                holder.tv_owner = (TextView) view.findViewById(R.id.tv_owner);
                view.setTag(holder);
            } else {
                holder = (HolderView) view.getTag();
            }

            FlowRecordBean fb = flist.get(i);
            holder.tv_taskname.setText("当前环节:" + fb.getTaskname());
            holder.tv_title.setText("标题:" + fb.getInstname());
            holder.tv_state.setText("状态:" + statehash.get(fb.getState()));

            // jsonParse stores an entry for every non-empty owner, so this lookup finds the name
            // stored there, which may be empty.
            if(StringUtil.isEmpty(fb.getOwner())){
                holder.tv_owner.setVisibility(View.GONE);
            }else{
                holder.tv_owner.setVisibility(View.VISIBLE);
                holder.tv_owner.setText("发起人:"+hashname.get(fb.getOwner()));
            }

            holder.tv_time.setText(fb.getStdate());
            holder.tv_flowname.setText(fb.getFlowname());
            return view;
        }
    }

    /**
     * Caches one row's child views and is attached to the row as its tag.
     */
    private class HolderView {
        TextView tv_title;
        TextView tv_taskname;
        TextView tv_flowname;
        TextView tv_state;
        TextView tv_time;
        TextView tv_owner;
    }
}
