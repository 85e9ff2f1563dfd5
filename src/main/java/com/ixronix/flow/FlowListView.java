/*
 * Builds a view that shows the steps of one flow instance as cells in ll_link. The constructor
 * parses the task definitions passed in src, finds the container, then posts instid to the first
 * task's context path plus its tasklist URL. The reply fills flist, plus an index-to-user map that
 * addLinkView uses to label each cell with a contact name and a state. getView returns the root
 * right away; the cells are added later, when the asynchronous reply arrives.
 */
package com.ixronix.flow;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;
import com.ixronix.form.BaseInfo;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowListView {
    private ParamMng params;
    private Context context;
    private BaseInfo baseinfo;
    private LinearLayout ll_link,ll_view,ll_file;
    private View v;
    private FlowBean flowbean=new FlowBean();
    private FlowAllTaskBean flowall=new FlowAllTaskBean();
    private ArrayList<FlowListBean> flist=new ArrayList<FlowListBean>();
    /**
     * Maps the state codes "0", "1" and "2" to labels.
     */
    private HashMap<String,String>statehash=new HashMap<String, String>();
    private String instid,taskcode;
    private MyDB dba;


    public FlowListView(Context ctx,String src, String instid) {
        context=ctx;
        this.instid=instid;
        v= LayoutInflater.from(ctx).inflate(R.layout.flow_list_view, null);
        params=new ParamMng(context);
        params.init();
        baseinfo=new BaseInfo(context);
        dba=new MyDB(context);
        // jsonParseTask must run before getLink, which reads the first parsed task. initView must
        // run before it too, because the reply adds cells into ll_link.
        makeState();
        jsonParseTask(src);
        initView(v);
        getLink();
    }
    private void makeState() {
        statehash.put("0", "初始化");
        statehash.put("1", "待办");
        statehash.put("2", "已办");
    }
    private void initView(View v) {
        ll_link=(LinearLayout) v.findViewById(R.id.ll_link);
    }

    public View getView(){
        return v;
    }
    /**
     * Parses the task definitions; only the first one is used to load the link list.
     */
    private void jsonParseTask(String str) {
        try {
            JSONArray jarray=new JSONArray(str);
            ArrayList<FlowTaskBean> tasklist=new ArrayList<FlowTaskBean>();
            for(int i=0;i<jarray.length();i++){
                // Each element is read as a string and parsed again. This works whether the array
                // holds objects or JSON text.
                JSONObject j=new JSONObject(jarray.optString(i));
                FlowTaskBean ftb=new FlowTaskBean();
                ftb.setTaskcode(j.optString("taskcode"));
                ftb.setTaskname(j.optString("taskname"));
                ftb.setExpdays(j.optString("expdays"));
                ftb.setUrl_ctxpath(""+j.optString("url_ctxpath"));
                ftb.setJtbm(""+j.optString("jtbm"));
                ftb.setUrl_taskcando(""+j.optString("url_taskcando"));
                ftb.setUrl_tasklgo(""+j.optString("url_tasklog"));
                ftb.setUrl_tasklist(""+j.optString("url_tasklist"));
                ftb.setUrl_tasksubmit(""+j.optString("url_tasksubmit"));
                ftb.setUrl_taskuser(""+j.optString("url_taskuser"));
                ftb.setVersion(""+j.optString("version"));
                ftb.setFlowcode(""+j.optString("flowcode"));
                ftb.setFlowname(""+j.optString("flowname"));
                tasklist.add(ftb);
                flowall.setTasklist(tasklist);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void getLink(){
        FlowTaskBean ftb=new FlowTaskBean();
        // With no tasks, no request is made and ll_link stays empty.
        if(flowall.getTasklist().size()!=0){
            ftb=(FlowTaskBean) flowall.getTasklist().get(0);
            // The URL is the task's context path followed by its tasklist path.
            String url=ftb.getUrl_ctxpath()+ftb.getUrl_tasklist();
            HashMap <String,String> param=new HashMap<>();
            param.put("instid", instid);
            new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
                @Override
                public void onComplete(boolean isSuccess, Object object) {
                    if(isSuccess){
                        if(object!=null){
                            try {
                                // Keys are list indexes as strings, so entry i matches flist item
                                // i in addLinkView.
                                HashMap <String,String> hashlink=new HashMap<>();
                                JSONObject json=new JSONObject(object.toString());
                                Log.v("link object-->",object.toString());
                                if(json.optBoolean("SUCCESS")){
                                    flist.clear();
                                    // MSG carries the step array as JSON text.
                                    JSONArray jarray=new JSONArray(json.optString("MSG"));
                                    for(int i=0;i<jarray.length();i++){
                                        JSONObject j=new JSONObject(jarray.optString(i));
                                        hashlink.put(String.valueOf(i),j.optString("taskuser"));
                                        FlowListBean fb=new FlowListBean();
                                        fb.setAid(j.optString("aid"));
                                        fb.setTaskcode(j.optString("taskcode"));
                                        fb.setTaskname(j.optString("taskname"));
                                        fb.setTaskuser(j.optString("taskuser"));
                                        fb.setState(j.optString("state"));
                                        flist.add(fb);
                                    }
                                    addLinkView(hashlink);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }

            }).doPost(url, param,context);
        }
    }
    /**
     * Each cell is a quarter of the screen width and 150dp high, with 5dp top and bottom margins;
     * for example, a 1080px-wide screen gives 270px cells. The database stays open for the whole
     * loop while each task user's contact name is looked up.
     */
    private void addLinkView(HashMap<String,String> hashlink) {
        flowall.getTasklist();
        View linkView;
        int w;
        TextView tv_step,tv_name;
        ImageView iv_link;
        w=(StringUtil.getScreenWidth(context)/4);
        LinearLayout.LayoutParams lp;
        RelativeLayout rl_link;
        dba.open();
        for(int i=0;i<flist.size();i++){
            FlowListBean task=flist.get(i);
            linkView=LayoutInflater.from(context).inflate(R.layout.task_link_item, null);
            iv_link=(ImageView) linkView.findViewById(R.id.iv_link);
            tv_step=(TextView) linkView.findViewById(R.id.tv_stepname);
            tv_name=(TextView) linkView.findViewById(R.id.tv_choicename);
            rl_link=(RelativeLayout) linkView.findViewById(R.id.rl_link);
            lp=new LinearLayout.LayoutParams(w, StringUtil.dip2px(context,150));
            lp.setMargins(0,StringUtil.dip2px(context, 5),0,StringUtil.dip2px(context,5));
            rl_link.setLayoutParams(lp);
            // The tag holds the cell's index in flist.
            linkView.setTag(i);
            tv_step.setText(""+task.getTaskname());
            ll_link.addView(linkView);
            String phone=hashlink.get(String.valueOf(i));
            String name="";
            try {
                name=dba.getContactsName(phone);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty user blanks both the shown name and the phone number kept in the tag.
            if(StringUtil.isEmpty(phone)){
                name="";
                phone="";
            }
            Log.v("taskname-->",task.getTaskname()+"  "+task.getTaskcode()+"__"+phone+"-----"+name);
            tv_name.setText(name);
            // The name view carries the user's phone number as its tag.
            tv_name.setTag(phone);
            // State "0" shows 未办 with the plain image. States "1" and "2" share the complete
            // image. Any other value keeps the plain name and the layout's default image.
            if(task.getState().equals("0")){
                //初始化
                tv_name.setText(name+"\n(未办)");
                iv_link.setImageResource(R.drawable.task_link_item1);
            }else if(task.getState().equals("1")){
                //待办
                tv_name.setText(name+"\n(待办)");
                iv_link.setImageResource(R.drawable.task_link_item_complete1);
            }else if(task.getState().equals("2")){
                //已办
                tv_name.setText(name+"\n(已办)");
                iv_link.setImageResource(R.drawable.task_link_item_complete1);
            }
        }
        dba.close();
    }

}
