/*
 * Builds and runs the form for one step of a workflow. From a JSON task array it picks the current
 * task: the one whose code equals taskcode, or the first when taskcode is empty. It renders that
 * task's inputs as tappable TextViews in ll_view, its picture and file pickers as grids in
 * ll_file, and one row per task in ll_link showing each step's handler. Answers collect in
 * paramhsah by input name, and picker contents live in per-name adapters whose maps run from slot
 * 0 with "" as the trailing add slot. Pickers are launched through startActivityForResult, and the
 * public setters feed their results back. submit validates rows, fields and attachment counts,
 * then uploads everything in one request.
 */
package com.ixronix.flow;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.ixronix.ContactsPlus.ChoicePeopleActivity;
import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.Picture.ImageLoader;
import com.ixronix.Picture.PicFileListActivity;
import com.ixronix.com.location.LocationService;
import com.ixronix.dhjgjt.R;
import com.ixronix.form.BaseInfo;
import com.ixronix.form.FilesBean;
import com.ixronix.form.InputBean;
import com.ixronix.form.InputDialog;
import com.ixronix.form.UploadFormUtil;
import com.ixronix.label.LabelListActivity;
import com.ixronix.myspark.activity.FilesActivity;
import com.ixronix.myspark.util.BitmapUtil;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.slide.GridViewWihtoutScroll;
import com.ixronix.slide.MyDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context passed in must be an Activity: picker launches, a refused access check and a
 * successful submit all cast it to Activity.
 */
public class TaskView {
    private Context context;
    /**
     * Root view inflated from task_view; getView hands it to the host, and initView looks up the
     * four containers inside it.
     */
    private View v;
    /**
     * Form answers sent on submit, keyed by input name. inputJsonParse seeds required inputs with
     * "" so that submit rejects them until filled. Any key whose value is empty at submit time
     * blocks the upload, including dependents that refresh has reset to "". Besides field names it
     * receives jsonuser, x and y from the location listener, and sjhm, instid and taskid from
     * addParamHash.
     */
    private HashMap<String, String> paramhsah = new HashMap<String, String>();
    /**
     * Input name to display title, used to name the missing field in submit's toast and in the
     * "complete first" toasts; jsonuser gets its own title so a missing handler list is named too.
     */
    private HashMap<String, String> titlehash = new HashMap<String, String>();
    /**
     * Input name to its src string, recorded by inputJsonParse for every input.
     */
    private HashMap<String, String> srchash = new HashMap<String, String>();
    /**
     * Picker name to title, used in submit's minimum-count toasts.
     */
    private HashMap<String, String> filetitlehash = new HashMap<String, String>();
    /**
     * Files to upload, rebuilt by submit on each call as picker name plus a 1-based slot counter
     * mapped to a local path, e.g. photo1 and photo2.
     */
    private HashMap<String, String> filehash = new HashMap<String, String>();
    // doc field hash
    private HashMap<String, String> dochash = new HashMap<String, String>();
    /**
     * Request codes for the gallery, camera and file choosers, all launched from addFileView's
     * grids.
     */
    public static final int PICFILE = 21; // 图库
    public static final int CAMERA = 22; // 相机
    public static final int FILE = 11; // 文件
    /**
     * Further request codes: REQUESTCODE for choicemember inputs, ONE for picking a single handler
     * for a link row, TEMPLATE for array inputs, so the results can be told apart.
     */
    public static final int REQUESTCODE = 33;
    public static final int ONE = 34;
    public static final int TEMPLATE = 35;

    //图片
    private HashMap<String, MyAdapter> adaterhash = new HashMap<String, MyAdapter>();
    // 文件
    private HashMap<String, MyFileAdapter> fileadapterhash = new HashMap<String, MyFileAdapter>();

    /**
     * Supplies GetXM(), shown as the handler of the first link row of a new flow; init() runs in
     * each constructor before any use.
     */
    private ParamMng params;
    /**
     * Filled only by jsonParseFlow, which stores its own task set here rather than in the flowall
     * field.
     */
    private FlowBean flowbean = new FlowBean();
    /**
     * Contacts database, opened around each batch of name lookups in addLinkView and
     * getNamesByPhones and closed when the batch is done.
     */
    private MyDB dba;

    // 所有的任务
    FlowAllTaskBean flowall = new FlowAllTaskBean();
    /**
     * Built only by jsonParseFlow as ctxpath plus each path; submit and getLink build their URLs
     * from the selected FlowTaskBean instead.
     */
    private String url_submit;
    private String url_list;
    private String url_log;
    private String url_user;
    private String url_cando;
    // 判断是否设置为下一环节选择
    private boolean isNextChoice = true;
    /**
     * Set when a trans action opened the handler picker on the current task's row, so that picking
     * a different action afterwards restores that row's saved handler.
     */
    private boolean isPressTrans = false;

    /**
     * Holds only the input TextViews; setArray, setMember and refresh cast every child to TextView
     * and its tag to InputBean, so nothing else may be added here.
     */
    private LinearLayout ll_view;
    /**
     * Holds one inflated pic_choice_view per picture or file FilesBean; getDocData clears it
     * before rebuilding.
     */
    private LinearLayout ll_file;
    /**
     * One task_link_item child per task in task-list order, so a child's index is the task's index
     * in submit, setLinkMember and the trans handling.
     */
    private LinearLayout ll_link;
    private TextView tv_submit;
    /**
     * Name of the choicemember input whose picker is open; setMember writes the result only into
     * that input.
     */
    private String choiceId;

    /**
     * Shared click handler; initView wires only tv_submit to it, which starts submit.
     */
    private View.OnClickListener l = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch(v.getId())
            {
                case R.id.tv_submit:
                    submit();

                    break;
            }
        }
    };
    /**
     * Source of prefill values: getInfoHash is called with an input's value string, with an input
     * name, or with a whole ${...} token.
     */
    private BaseInfo baseinfo;
    /**
     * Name of the picker grid that launched the gallery, camera or file chooser. setCamera, the
     * loaders and the handler look up the adapter by this name, so it must still hold that name
     * when the result arrives.
     */
    private String currentSelect;
    /**
     * Index of the link row whose handler is being chosen; setLinkMember writes into ll_link's
     * child at this index.
     */
    private int select_link_index = 0;
    /**
     * Sent as taskid on submit once setTaskId has given it a non-empty value.
     */
    private String taskid;

    /**
     * Starts a new flow: with taskcode unset, jsonParseTask takes the first task as current.
     * initView must run before the add calls because they append into ll_view, ll_file and
     * ll_link.
     */
    public TaskView(Context c, String flowsrc)
    {
        this.context = c;
        v = LayoutInflater.from(context).inflate(R.layout.task_view, null);
        params = new ParamMng(context);
        params.init();
        baseinfo = new BaseInfo(context);
        dba = new MyDB(context);
        initView(v);
        // Must precede the add calls: it chooses the current task and fills paramhsah and
        // titlehash from that task's inputs.
        jsonParseTask(flowsrc);
        addInputView(flowall.getFlowtaskbean().getInputlist());
        addFileView(flowall.getFlowtaskbean().getFileslist());
        // No server call is made here; the rows come from the task list alone, with the current
        // user filled into row 0.
        addLinkView();
    }
    /**
     *
     * @param c 上下文
     * @param taskcode 当前任务编码，为空时取第一个任务
     */
    public TaskView(Context c,String flowsrc,String taskcode,String instid,String docid)
    {
        // These fields are assigned before parsing because jsonParseTask reads taskcode to choose
        // the current task.
        this.context = c;
        this.taskcode = taskcode;
        this.instid = instid;
        this.docid = docid;
        v = LayoutInflater.from(c).inflate(R.layout.task_view, null);
        params = new ParamMng(context);
        params.init();
        baseinfo = new BaseInfo(context);
        dba = new MyDB(context);
        initView(v);
        jsonParseTask(flowsrc);
        addInputView(flowall.getFlowtaskbean().getInputlist());
        addFileView(flowall.getFlowtaskbean().getFileslist());
        // Fetches this instance's task states; addLinkView(hashlink) builds the rows only when the
        // reply arrives, so ll_link stays empty until then and submit sees no rows.
        getLink();
        // With a docid, saved values are fetched, and the input and file views are rebuilt from
        // them once the reply arrives, replacing the ones just added.
        if(!StringUtil.isEmpty(docid))
            getDocData();

    }
    /**
     * Code of the task being worked on; empty means a new flow. It selects the current task, which
     * row submit requires a handler for, and whether actioncode choices change isNextChoice.
     */
    private String taskcode;
    /**
     * Flow instance id, posted to the task list URL in getLink and added to the submit parameters
     * when non-empty.
     */
    private String instid;

    /**
     * Id of a saved document; when non-empty the second constructor loads its values into dochash.
     */
    private String docid;
    /**
     * json解析
     */
    private void jsonParseTask(String str)
    {
        // Expects a JSON array of task objects, each with codes, names, URL parts and nested input
        // and files arrays held as strings. A parse error ends the loop but keeps the tasks read
        // so far, because the list is set on each pass.
        try {
            JSONArray jarray = new JSONArray(str);
            ArrayList<FlowTaskBean> tasklist = new ArrayList<FlowTaskBean>();
            for (int i = 0; i <jarray.length(); i++) {
                JSONObject j = new JSONObject(jarray.optString(i));
                FlowTaskBean ftb = new FlowTaskBean();
                Log.v("jsonParseTask-->", j.optString("taskcode") +"___" + taskcode+"  "+"___" + i);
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

                // Inputs and files are parsed only for the selected task, because inputJsonParse
                // also writes into paramhsah, titlehash and srchash. Parsing every task would put
                // other steps' required fields into submit's checks. If no task matches taskcode,
                // the current task is not set here.
                if(StringUtil.isEmpty(taskcode)) {
                    if(i == 0) {
                        ftb.setInputlist(inputJsonParse(j.optString("input")));
                        ftb.setFileslist(filesJsonParse(j.optString("files")));
                        flowall.setFlowtaskbean(ftb);
                    }
                } else{
                    if(taskcode.equals(""+ftb.getTaskcode())) {
                        ftb.setInputlist(inputJsonParse(j.optString("input")));
                        ftb.setFileslist(filesJsonParse(j.optString("files")));
                        flowall.setFlowtaskbean(ftb);
                    }

                }
                // Every task, selected or not, is kept in order for the link rows; setTasklist is
                // repeated on each pass with the same list object.
                tasklist.add(ftb);
                flowall.setTasklist(tasklist);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 后台获取具体doc的数据
     */
    private void getDocData() {
        // Address is the flow service base from GlobalVariable (IP, PORT, FLOW_COM) plus
        // task/getdata with the docid as query.
        String url = "http://"+ GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.FLOW_COM+"/task/getdata?docid="+docid;
        MyNetProcess mnp = new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener(){

            @Override
            public void onComplete(boolean isSuccess,Object object){
                if(isSuccess)
                {
                    if(object != null)
                    {
                        // dochash must be filled before the views are rebuilt, since addInputView
                        // reads it to prefill labels and paramhsah.
                        jsonParseDoc(object.toString());

                        // Old views are removed so each field appears once. addFileView puts a
                        // fresh adapter under the same name, so submit sees only the new grid, and
                        // pictures picked before the reply are no longer part of the form.
                        ll_view.removeAllViews();
                        addInputView(flowall.getFlowtaskbean().getInputlist());
                        ll_file.removeAllViews();
                        addFileView(flowall.getFlowtaskbean().getFileslist());
                    }
                }
            }
        });
        mnp.doGet(url,context);
    }

    private void jsonParseDoc(String str) {
        try {
            // Expects SUCCESS true and MSG holding a JSON object as text; each key and its value
            // as a string go into dochash, replacing any earlier value for that key. A false or
            // missing SUCCESS leaves dochash unchanged.
            JSONObject json = new JSONObject(str);
            if(json.optBoolean("SUCCESS")) {
                JSONObject j = new JSONObject(json.optString("MSG"));
                Iterator<String> iter = j.keys();
                while(iter.hasNext())
                {
                    String key = (String) iter.next();
                    String value = j.optString(key);
                    dochash.put(key,value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * json解析
     */
    private void jsonParseFlow(String str)
    {
        try {
            // Reads a flow definition record: header fields go into flowbean, and jsontemplate
            // holds JSON text with the _s_-prefixed flow keys, the URL parts and a task array.
            JSONObject json = new JSONObject(str);
            flowbean.setAid(json.optString("aid"));
            flowbean.setJtbm(json.optString("jtbm"));
            flowbean.setFlowcode(json.optString("flowcode"));
            flowbean.setFlowname(json.optString("flowname"));
            flowbean.setVersion(json.optString("version"));
            flowbean.setDqzt(json.optString("dqzt"));
            flowbean.setCzsj(json.optString("czsj"));
            flowbean.setFlowid(json.optString("flowid"));
            // This local FlowAllTaskBean is separate from the flowall field, so the field is not
            // changed here; the parsed tasks are reachable only through flowbean.setFlowtask at
            // the end.
            FlowAllTaskBean flowall = new FlowAllTaskBean();
            JSONObject jall = new JSONObject(json.optString("jsontemplate"));
            flowall.setJtbm(jall.optString("_s_jtbm"));
            flowall.setFlowcode(jall.optString("_s_flowcode"));
            flowall.setFlowname(jall.optString("flowname"));
            flowall.setVersion(jall.optString("_s_version"));
            flowall.setUrl_ctxpath(jall.optString("url_ctxpath"));
            flowall.setUrl_tasksubmit(jall.optString("url_tasksubmit"));
            flowall.setUrl_tasklgo(jall.optString("url_tasklog"));
            flowall.setUrl_tasklist(jall.optString("url_tasklist"));
            flowall.setUrl_taskuser(jall.optString("url_taskuser"));
            flowall.setUrl_taskcando(jall.optString("url_taskcando"));
            // Each URL is ctxpath followed directly by the relative path, with no separator added
            // between them.
            url_submit = flowall.getUrl_ctxpath()+flowall.getUrl_tasksubmit();
            url_cando = flowall.getUrl_ctxpath()+flowall.getUrl_taskcando();
            url_list = flowall.getUrl_ctxpath()+flowall.getUrl_tasklist();
            url_log = flowall.getUrl_ctxpath()+flowall.getUrl_tasklgo();
            url_user = flowall.getUrl_ctxpath()+flowall.getUrl_taskuser();

            JSONArray jtask = new JSONArray(jall.optString("task"));
            ArrayList<FlowTaskBean> tasklist = new ArrayList<FlowTaskBean>();
            for (int i = 0; i < jtask.length(); i++) {
                FlowTaskBean ftb = new FlowTaskBean();
                JSONObject j = jtask.optJSONObject(i);
                ftb.setTaskcode(j.optString("_s_taskcode"));
                ftb.setTaskname(j.optString("_s_taskname"));
                ftb.setExpdays(j.optString("_s_expdays"));
                // Unlike jsonParseTask, every task's inputs and files are parsed here, so
                // paramhsah, titlehash and srchash collect entries from all tasks.
                ftb.setCando(""+j.optString("cando"));
                ftb.setInputlist(inputJsonParse(j.optString("input")));
                ftb.setFileslist(filesJsonParse(j.optString("files")));

                if(StringUtil.isEmpty(taskcode)) {
                    if(i == 0) {
                        flowall.setFlowtaskbean(ftb);
                    }
                } else{
                    if(taskcode.equals(""+ftb.getTaskcode()))
                        flowall.setFlowtaskbean(ftb);
                }
                tasklist.add(ftb);
            }
            flowall.setTasklist(tasklist);
            flowbean.setFlowtask(flowall);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView(View v)
    {
        // Looks up the containers that the add methods fill and binds the submit button to the
        // shared listener.
        ll_file = (LinearLayout) v.findViewById(R.id.ll_file);
        ll_view = (LinearLayout) v.findViewById(R.id.ll_view);
        tv_submit = (TextView) v.findViewById(R.id.tv_submit);
        ll_link = (LinearLayout) v.findViewById(R.id.ll_link);
        tv_submit.setOnClickListener(l);
    }

    public View getView()
    {
        return v;
    }

    public void stopLocation()
    {
        // Does nothing when no LocationService has been assigned.
        if(locationService != null)
            locationService.stop();
    }

    private void isAccess(String url) {
        // Checks with the server whether the user may act. A reply whose SUCCESS is not true, or a
        // failed request, finishes the host Activity and shows a toast. A reply that does not
        // parse as JSON is only logged, and the Activity stays open.
        MyNetProcess mnp = new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener(){

            @Override
            public void onComplete(boolean isSuccess,Object object){
                if(isSuccess)
                {
                    try {
                        if(object != null) {
                            JSONObject json = new JSONObject(object.toString());
                            if(!json.optBoolean("SUCCESS")){
                                Activity activity = (Activity) context;
                                activity.finish();
                                Toast.makeText(context,"您没有操作权限",Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Activity activity = (Activity) context;
                    activity.finish();
                    Toast.makeText(context,"请检查网络连接",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mnp.doGet(url,context);

    }

    private ArrayList<FilesBean> filesJsonParse(String str) {
        ArrayList<FilesBean> fileslist = new ArrayList<FilesBean>();
        // An empty str gives an empty list without parsing; a malformed one gives the entries read
        // before the error.
        if(!StringUtil.isEmpty(str)) {
            try {
                JSONArray jarray = new JSONArray(str);
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject j = jarray.optJSONObject(i);
                    FilesBean fb = new FilesBean();
                    // optInt gives 0 when max or min is missing. With max 0 the gallery choice
                    // refuses every picture, because the empty grid already counts 0, which is not
                    // below 0.
                    fb.setMax(j.optInt("max"));
                    fb.setMin(j.optInt("min"));
                    fb.setName(j.optString("name"));
                    fb.setTitle(j.optString("title"));
                    fb.setPostfix(j.optString("postfix"));
                    fb.setType(j.optString("type"));
                    fileslist.add(fb);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return fileslist;
    }

    private ArrayList<InputBean> inputJsonParse(String str) {
        ArrayList<InputBean> inputlist = new ArrayList<InputBean>();
        // There is no empty check here, unlike filesJsonParse: an empty or malformed string throws
        // JSONException. It is caught, so the method returns the inputs read so far and jsonuser
        // is not seeded.
        try {
            JSONArray jarray = new JSONArray(str);
            for (int i = 0; i < jarray.length(); i++) {
                InputBean ib = new InputBean();
                JSONObject j = jarray.optJSONObject(i);
                ib.setName(j.optString("name"));
                ib.setReadonly(j.optString("readonly"));
                ib.setSrc(j.optString("src"));
                ib.setTitle(j.optString("title"));
                ib.setType(j.optString("type"));
                ib.setValue(j.optString("value"));
                ib.setVisible(j.optString("visible"));
                ib.setTemplate(j.optString("template"));
                ib.setMustfill(j.optString("mustfill"));
                inputlist.add(ib);
                // Only required inputs (mustfill "1") enter paramhsah now. An empty value seeds
                // "", otherwise whatever baseinfo.getInfoHash returns for the value string is
                // stored. Either way, submit blocks while the stored value is empty.
                if(ib.getMustfill().equals("1")) {
                    if(ib.getValue().equals(""))
                        paramhsah.put(ib.getName(),"");
                    else
                        paramhsah.put(ib.getName(),baseinfo.getInfoHash(ib.getValue()));
                }
                // Titles and srcs are recorded for every input, required or not, so the toasts can
                // name any field.
                titlehash.put(ib.getName(),ib.getTitle());
                srchash.put(ib.getName(),ib.getSrc());
            }
            // jsonuser is seeded and titled so submit's generic empty check covers it; submit
            // overwrites it with the handler JSON before that check.
            paramhsah.put("jsonuser","");
            titlehash.put("jsonuser","办理人员");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return inputlist;
    }

    public void setLinkMember(String name,String phone){
        // Writes the chosen handler into the row at select_link_index, which the tap that launched
        // the picker set. The phone goes into the tag because submit reads handlers from tags, not
        // from text.
        View ll = ll_link.getChildAt(select_link_index);
        TextView tv_step = (TextView) ll.findViewById(R.id.tv_stepname);
        TextView tv_name = (TextView) ll.findViewById(R.id.tv_choicename);
        tv_name.setText(name);
        tv_name.setTag(phone);

    }

    private void getLink()
    {
        // POSTs instid to the selected task's ctxpath plus tasklist path to get each task's state
        // and handler for this instance.
        FlowTaskBean ftb = flowall.getFlowtaskbean();
        String url =  ftb.getUrl_ctxpath()+ftb.getUrl_tasklist();

        HashMap<String,String> param = new HashMap<String,String>();
        param.put("instid",instid);

        MyNetProcess mnp = new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

            @Override
            public void onComplete(boolean isSuccess, Object object) {
                if(isSuccess)
                {
                    if(object != null)
                    {
                        try {
                            // Expects SUCCESS true and MSG as a JSON array whose elements carry
                            // aid, taskcode, taskname, taskuser and state. taskuser is taken as
                            // the handler's phone for that taskcode, and each element is appended
                            // to flist in reply order.
                            HashMap<String,String> hashlink = new HashMap<String,String>();
                            JSONObject json = new JSONObject(object.toString());
                            Log.v("link object-->",object.toString());
                            if(json.optBoolean("SUCCESS")) {
                                 JSONArray jarray = new JSONArray(json.optString("MSG"));
                                for(int i = 0; i<jarray.length();i ++){
                                    JSONObject j = new JSONObject(jarray.optString(i));
                                    // If a taskcode repeats in the reply, hashlink keeps the last
                                    // element's taskuser.
                                    hashlink.put(j.optString("taskcode"),j.optString("taskuser"));
                                    FlowListBean fb = new FlowListBean();
                                    fb.setAid(j.optString("aid"));
                                    fb.setTaskcode(j.optString("taskcode"));
                                    fb.setTaskname(j.optString("taskname"));
                                    fb.setTaskuser(j.optString("taskuser"));
                                    fb.setState(j.optString("state"));
                                    flist.add(fb);

                                }
                                // addLinkView reads flist by task index, so the reply must hold at
                                // least as many elements as the task list, in task order.
                                addLinkView(hashlink);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        mnp.doPost(url,param,context);
    }

    private String oldname ;
    private String oldphone;

    /**
     * Builds one row per task for an existing instance. Rows after the current task open a
     * single-person picker, while the current and earlier rows only show a toast. Each row's icon
     * follows flist's state at the same index: "0" gives the plain icon, anything else the
     * completed one.
     */
    private void addLinkView(HashMap<String, String> hashlink) {
        ArrayList<FlowTaskBean> tasklist = flowall.getTasklist();
        // Each row is a quarter of the screen wide and 150dp tall with 5dp top and bottom margins,
        // so four rows fit across.
        int w = StringUtil.getScreenWidth(context) / 4;
        dba.open();
        // current becomes the index whose task code equals taskcode, or 0 when taskcode is empty;
        // with no match it stays 0.
        int current = 0 ;
        for (int k = 0; k < tasklist.size(); k++)
            if(StringUtil.isEmpty(taskcode) ? k == 0 : taskcode.equals(tasklist.get(k).getTaskcode()))
                current = k;
        for (int i = 0; i < tasklist.size(); i++) {
            FlowTaskBean task = tasklist.get(i);
            final View ll = LayoutInflater.from(context).inflate(R.layout.task_link_item, null);
            ImageView iv_link = (ImageView) ll.findViewById(R.id.iv_link);
            TextView tv_step = (TextView) ll.findViewById(R.id.tv_stepname);
            TextView tv_name = (TextView) ll.findViewById(R.id.tv_choicename);
            RelativeLayout rl_link = (RelativeLayout) ll.findViewById(R.id.rl_link);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, StringUtil.dip2px(context,150));
            lp.setMargins(0, StringUtil.dip2px(context,5), 0, StringUtil.dip2px(context,5));
            rl_link.setLayoutParams(lp);
            // The row's index is kept as its tag so the click listener can tell which task it
            // belongs to.
            ll.setTag(i);
            tv_step.setText("" + task.getTaskname());
            ll_link.addView(ll);
            // A task with no handler in the reply gets a null phone. Its lookup may throw, which
            // is caught, and the empty check below then blanks both name and phone, so submit sees
            // an empty tag.
            String phone = hashlink.get(task.getTaskcode());
            String name = "";
            try {
                name = dba.getContactsName(phone);
            } catch (Exception e) {
                e.printStackTrace();
            }
                if (StringUtil.isEmpty(phone)) {
                    name = "";
                    phone = "";
                }

            Log.v("taskname-->", task.getTaskname() + "  " + task.getTaskcode() + "__" + phone+"-----"+name);
            tv_name.setText(name);
            tv_name.setTag(phone);
            // The current row's handler is saved so that a trans choice, which overwrites this
            // row, can be undone in the actioncode handling.
            if(i == current){
                current = i;
                oldname = (String) tv_name.getText();
                oldphone = (String) tv_name.getTag();
            }

            if(flist.get(i).getState().equals("0"))
            {
                iv_link.setImageResource(R.drawable.task_link_item1);
            }
            else
            {
                iv_link.setImageResource(R.drawable.task_link_item_complete1);
            }
            // Only later steps can be reassigned. The picker URL is ctxpath plus taskuser path
            // with the task's flowcode, taskcode and jtbm as query values, so the list belongs to
            // that step.
            if(i > current)
            iv_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select_link_index = (Integer) ll.getTag();
                    Activity activity = (Activity) context;

                    //默认不允许多选
                    Intent intent = new Intent(context,ChoicePeopleActivity.class);
                    intent.putExtra("one", true);
                    FlowTaskBean ftb = flowall.getTasklist().get(select_link_index);
                    String url =  ftb.getUrl_ctxpath()+ftb.getUrl_taskuser()+"?flowcode="+ftb.getFlowcode()+"&taskcode="+ftb.getTaskcode()+"&jtbm="+ftb.getJtbm();

                    intent.putExtra("src",url);
                    activity.startActivityForResult(intent, ONE);

                }
            });
            else
                iv_link.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        Toast.makeText(context,"无法修改",Toast.LENGTH_SHORT).show();

                    }
                });
        }
        dba.close();
    }

    /**
     * Builds the rows for a new flow. Row 0 shows params.GetXM() with the local PHONE_NUMBER as
     * its tag and the completed icon, and has no click listener. Every other row opens the
     * single-person picker when tapped.
     */
    private void addLinkView()
    {
        ArrayList<FlowTaskBean> tasklist = flowall.getTasklist();
        int w = StringUtil.getScreenWidth(context)/4;
        for (int i=0;i<tasklist.size();i++) {
            FlowTaskBean task = tasklist.get(i);
            final View ll = LayoutInflater.from(context).inflate(R.layout.task_link_item, null);
            ImageView iv_link = (ImageView) ll.findViewById(R.id.iv_link);
            TextView tv_step = (TextView) ll.findViewById(R.id.tv_stepname);
            TextView tv_name = (TextView) ll.findViewById(R.id.tv_choicename);
            RelativeLayout rl_link = (RelativeLayout) ll.findViewById(R.id.rl_link);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, StringUtil.dip2px(context, 150));
            lp.setMargins(0, StringUtil.dip2px(context,5), 0, StringUtil.dip2px(context,5));
            rl_link.setLayoutParams(lp);
            ll.setTag(i);
            tv_step.setText("" + task.getTaskname());
            Log.v("taskname-->", task.getTaskname()+"  "+task.getTaskcode()+"__");
            ll_link.addView(ll);
            if (i == 0) {
                tv_name.setText(params.GetXM());
                tv_name.setTag(GlobalVariable.PHONE_NUMBER);
                iv_link.setImageResource(R.drawable.task_link_item_complete1);
            }
            else
            {
                // An empty tag marks a row with no handler yet; submit refuses a new flow while
                // row 1 still has one.
                tv_name.setTag("");
            }
            if(i != 0)
                iv_link.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select_link_index = (Integer) ll.getTag();
                        Activity activity = (Activity) context;

                        //默认不允许多选
                        Intent intent = new Intent(context,ChoicePeopleActivity.class);
                        intent.putExtra("one", true);
                        FlowTaskBean ftb = flowall.getTasklist().get(select_link_index);
                        String url =  ftb.getUrl_ctxpath()+ftb.getUrl_taskuser()+"?flowcode="+ftb.getFlowcode()+"&taskcode="+ftb.getTaskcode()+"&jtbm="+ftb.getJtbm();

                        intent.putExtra("src",url);
                        activity.startActivityForResult(intent, ONE);

                    }
                });
        }
    }

    /**
     * Adds one grid per FilesBean of type pic or file; other types get no view. Each grid owns a
     * map of slot index to local path, and the same map object is given to the adapter and
     * captured by the click listener. Changes made through getHash() are therefore seen by both.
     */
    private void addFileView(ArrayList<FilesBean> filelist) {
        if(filelist != null ) {
            for (int i = 0; i < filelist.size(); i++) {
                final FilesBean fb = filelist.get(i);
                if (fb.getType().equals("pic")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.pic_choice_view, null);
                    TextView tv = (TextView) view.findViewById(R.id.tv_title);
                    final GridViewWihtoutScroll grid = (GridViewWihtoutScroll) view.findViewById(R.id.gridview);
                    tv.setText(fb.getTitle());
                    ll_file.addView(view);
                    //加一个点击事件
                    final HashMap<Integer, String> pathNames = new HashMap<Integer, String>();
                    // Starts with only the add slot. Keys must stay contiguous from 0, because the
                    // adapter's getView looks up every position from 0 to size-1.
                    pathNames.put(0, "");

                    filetitlehash.put(fb.getName(), fb.getTitle());
                    final MyAdapter adapter = new MyAdapter();
                    adapter.setMax(fb.getMax());
                    adapter.setMin(fb.getMin());
                    // Putting under the name replaces any earlier adapter with that name, e.g.
                    // when getDocData rebuilds the views.
                    adaterhash.put(fb.getName(), adapter);
                    adapter.setData(pathNames);
                    grid.setAdapter(adapter);
                    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Log.v("pathNames---->", pathNames.get(position) + "________" + position);
                            // 点击已有图片则删除，否则选择图片
                            if (pathNames.get(position) != null && pathNames.get(position).equals("") == false) {

                                final MyDialog dialog = new MyDialog(context);
                                dialog.setMessage("确定删除这张照片吗？");
                                dialog.show();
                                // The position is copied to a final local so the dialog's callback
                                // can read it.
                                final int sss = position;
                                dialog.setOnPositiveClick(new MyDialog.OnPositiveClick() {

                                    @Override
                                    public void onClick() {
                                        // Removal shifts later slots down one. With {0:a, 1:b,
                                        // 2:c, 3:""} and position 1, the loop covers i 0 to 2 and
                                        // yields {0:a, 1:c, 2:""}, one entry fewer.
                                        HashMap<Integer, String> temphash = new HashMap<Integer, String>();
                                        for (int i = 0; i < pathNames.size() - 1; i++) {
                                            int flag = i;
                                            if (flag >= sss)
                                                temphash.put(i, pathNames.get(flag + 1));
                                            else
                                                temphash.put(i, pathNames.get(flag));
                                        }
                                        pathNames.clear();
                                        Iterator<Integer> iter = temphash.keySet().iterator();
                                        while (iter.hasNext()) {

                                            int idx = (Integer) iter.next();
                                            String value = temphash.get(idx);
                                            pathNames.put(idx, value);
                                        }
                                        // A full grid has no trailing add slot, so one is appended
                                        // again. For example, {0:a, 1:b} at max 2 with slot 0
                                        // deleted becomes {0:b} and then {0:b, 1:""}.
                                        if (pathNames.isEmpty() || !pathNames.get(pathNames.size() - 1).equals(""))
                                            pathNames.put(pathNames.size(), "");
                                        // setData hands back the same map object, so the adapter
                                        // and this listener keep sharing it.
                                        if (adapter != null) {
                                            adapter.setData(pathNames);
                                            adapter.notifyDataSetChanged();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setOnNativeClick(new MyDialog.OnNativeClick() {

                                    @Override
                                    public void onClick() {
                                        dialog.dismiss();
                                    }
                                });
                            } else {

                                String[] items = {"相册", "相机"};
                                new AlertDialog.Builder(context).setTitle("选择图片来源")
                                        .setItems(items, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                String pDate = (String) DateFormat.format("yyyyMMddkkmmss", new Date().getTime());
                                                String s1 = pDate;
                                                String s = Environment.getExternalStorageDirectory() + "/dh";
                                                // The camera file is named image_ plus a
                                                // yyyyMMddkkmmss timestamp and written under the dh
                                                // folder of external storage.
                                                String photoName = "image_" + s1 + ".jpg";
                                                photoName = photoName.trim();

                                                Activity activity = (Activity) context;

                                                switch (which) {
                                                    case 0://图库
                                                        Intent intent0 = new Intent(context, PicFileListActivity.class);
                                                        intent0.putExtra("requset", 20);
                                                        // The gallery may return at most max minus the
                                                        // pictures already present; with max 9 and {0:a,
                                                        // 1:b, 2:""} it allows 7. At or over max, only a
                                                        // toast is shown and nothing is launched.
                                                        if (getImagesCount(pathNames)>= fb.getMax()) {
                                                            intent0.putExtra("count", 0);
                                                            Toast.makeText(context, "最多只能选取" + fb.getMax() + "张图片", Toast.LENGTH_SHORT).show();

                                                        } else {
                                                            // currentSelect is set just before launching so that
                                                            // setPic knows which grid the result belongs to.
                                                            currentSelect = fb.getName();
                                                            intent0.putExtra("count", fb.getMax()-getImagesCount(pathNames));
                                                            activity.startActivityForResult(intent0, PICFILE);
                                                        }

                                                        break;
                                                    case 1://相机
                                                        String s12 = (String) DateFormat.format("yyyyMMddkkmmss", new Date().getTime());
                                                        // EXTRA_OUTPUT tells the camera app where to write;
                                                        // camerapath keeps the same path for setCamera to
                                                        // read.
                                                        final Intent cmaIntent = new Intent("android.media.action.IMAGE_CAPTURE");
                                                        final Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/dh/", photoName));
                                                        camerapath = Environment.getExternalStorageDirectory() + "/dh/" + photoName;
                                                        currentSelect = fb.getName();
                                                        cmaIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                                        activity.startActivityForResult(cmaIntent, CAMERA);
                                                        break;
                                                }
                                            }
                                        }).create().show();
                            }

                        }
                    });

                } else if (fb.getType().equals("file")) {
                    // File grids follow the picture grids but use MyFileAdapter and the
                    // FilesActivity chooser. There is no max check before launching; only
                    // loadFileList's add-slot rule stops growth at max.
                    final Activity activity = (Activity) context;
                    View view = LayoutInflater.from(context).inflate(R.layout.pic_choice_view, null);
                    TextView tv = (TextView) view.findViewById(R.id.tv_title);
                    final GridViewWihtoutScroll grid = (GridViewWihtoutScroll) view.findViewById(R.id.gridview);
                    tv.setText(fb.getTitle());
                    ll_file.addView(view);
                    //加一个点击事件
                    final HashMap<Integer, String> pathNames = new HashMap<Integer, String>();
                    pathNames.put(0, "");

                    filetitlehash.put(fb.getName(), fb.getTitle());
                    final MyFileAdapter adapter = new MyFileAdapter();
                    adapter.setMax(fb.getMax());
                    adapter.setMin(fb.getMin());
                    fileadapterhash.put(fb.getName(), adapter);
                    adapter.setData(pathNames);
                    grid.setAdapter(adapter);
                    grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Log.v("pathNames---->", pathNames.get(position) + "________" + position);
                            // 点击已有文件则删除，否则选择文件
                            if (pathNames.get(position) != null && pathNames.get(position).equals("") == false) {

                                final MyDialog dialog = new MyDialog(context);
                                dialog.setMessage("确定删除此文件吗？");
                                dialog.show();
                                final int sss = position;
                                dialog.setOnPositiveClick(new MyDialog.OnPositiveClick() {

                                    @Override
                                    public void onClick() {
                                        // Same shift-down removal as for picture grids, including
                                        // restoring the add slot when the grid was full.
                                        HashMap<Integer, String> temphash = new HashMap<Integer, String>();
                                        for (int i = 0; i < pathNames.size() - 1; i++) {
                                            int flag = i;
                                            if (flag >= sss)
                                                temphash.put(i, pathNames.get(flag + 1));
                                            else
                                                temphash.put(i, pathNames.get(flag));
                                        }
                                        pathNames.clear();
                                        Iterator<Integer> iter = temphash.keySet().iterator();
                                        while (iter.hasNext()) {

                                            int idx = (Integer) iter.next();
                                            String value = temphash.get(idx);
                                            pathNames.put(idx, value);
                                        }
                                        if (pathNames.isEmpty() || !pathNames.get(pathNames.size() - 1).equals(""))
                                            pathNames.put(pathNames.size(), "");
                                        if (adapter != null) {
                                            adapter.setData(pathNames);
                                            adapter.notifyDataSetChanged();
                                        }
                                        dialog.dismiss();
                                    }
                                });
                                dialog.setOnNativeClick(new MyDialog.OnNativeClick() {

                                    @Override
                                    public void onClick() {
                                        dialog.dismiss();
                                    }
                                });
                            } else {
                                // Tapping the add slot records which grid asked, then opens the
                                // file chooser with request code FILE.
                                currentSelect = fb.getName();
                                Intent intent = new Intent(context, FilesActivity.class);
                                activity.startActivityForResult(intent, FILE);
                            }

                        }
                    });

                }
            }
        }
    }

    /**
     * Stopped by stopLocation and after a successful submit, in each case only when it is
     * non-null.
     */
    private LocationService locationService;

    /**
     * A fix is stored only when its type is 161 or 61. It writes longitude into x and latitude
     * into y of paramhsah, so they are submitted with the form. Other fixes leave earlier
     * coordinates in place.
     */
    private BDLocationListener mListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //经纬度
            if (location != null && location.getLocType() != 167
                    && (location.getLocType() == 161 || location.getLocType() == 61)) {
                paramhsah.put("x", "" + location.getLongitude());
                paramhsah.put("y", "" + location.getLatitude());
            }
        }

    };
    /**
     * 显示输入界面
     *
     * @param inputlist
     */
    private void addInputView(ArrayList<InputBean> inputlist) {
        // A null list adds nothing.
        if(inputlist != null) {
        for (int i = 0; i < inputlist.size(); i++) {
            final InputBean ib = inputlist.get(i);
            Log.v("addview--->",ib.getVisible()+"__");
            // Only inputs with visible "1" get a view. A hidden required input still sits in
            // paramhsah and blocks submit while its seeded value is empty.
            if(ib.getVisible().equals("1")) {
                final TextView tv = new TextView(context);
                tv.setBackgroundResource(R.drawable.flow_bg_icon);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(StringUtil.dip2px(context, 0), StringUtil.dip2px(context, 0), StringUtil.dip2px(context, 0), StringUtil.dip2px(context, 10));
                tv.setMinHeight(StringUtil.dip2px(context, 40));
                tv.setLayoutParams(lp);
                // A saved document value replaces the placeholder and is copied into paramhsah.
                // Array values are rendered by getArray, choicemember values are treated as phone
                // lists and shown as contact names, and anything else is shown as it is.
                String docname = dochash.get(ib.getName());
                if(StringUtil.isEmpty(docname)) {
                    tv.setText("点击选择"+ib.getTitle());
                }
                else
                {
                    paramhsah.put(ib.getName(),docname);
                    if(ib.getType().equals("array"))
                        tv.setText(getArray(paramhsah.get(ib.getName()),ib.getTemplate()));
                    else  if(ib.getType().equals("choicemember"))
                        tv.setText(""+getNamesByPhones(docname));
                    else
                        tv.setText(docname);

                }
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(context.getResources().getColor(R.color.weixin));
                // Required inputs get a small marker on the left, bounded from 5 to 13dp across
                // and 0 to 8dp down.
                if (ib.getMustfill().equals("1")) {
                    Drawable image = context.getResources().getDrawable(R.drawable.must_fill_icon);
                    image.setBounds(StringUtil.dip2px(context, 5), 0, StringUtil.dip2px(context, 13), StringUtil.dip2px(context, 8));
                    tv.setCompoundDrawables(image, null, null, null);
                }
                ll_view.addView(tv);
                // Read-only inputs stay visible but disabled, so the click handler below does not
                // fire for them.
                if (ib.getReadonly().equals("1"))
                    tv.setEnabled(false);
                // The InputBean tag lets setArray, setMember and refresh find a view by input
                // name.
                tv.setTag(ib);
                // A non-empty baseinfo value for the input's value string overrides both the
                // document value and the placeholder, in the label and in paramhsah.
                String value = baseinfo.getInfoHash(ib.getValue());
                Log.v("value--->", "___" + value + "___" + ib.getValue() + "__");
                if (value != null && !value.equals("")) {
                    tv.setText(value);
                    paramhsah.put(ib.getName(), value);
                }
                if (ib.getType().equals("choicemember")) {
                    String member = null;
                    if (!StringUtil.isEmpty(member)) {
                        try {
                            JSONObject json = new JSONObject(member);
                            paramhsah.put(ib.getName(), json.getString("phones"));
                            tv.setText(json.optString("names"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Dispatches on input type. Each branch stores the answer in paramhsah under the
                // input name and shows it in tv.
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ib.getType().equals("text")) {

                            final InputDialog idialog = new InputDialog(context);
                            idialog.setTitle("请输入" + ib.getTitle());
                            // The dialog is prefilled only when an answer exists, so the
                            // placeholder prompt is not offered as input text.
                            if (!StringUtil.isEmpty(paramhsah.get(ib.getName()))) {
                                idialog.setInput("" + tv.getText());
                            }
                            idialog.setOnInputPositiveListener(new InputDialog.OnInputPositiveListener() {

                                @Override
                                public void click() {
                                    // An empty entry is rejected and keeps the old answer. An
                                    // unchanged entry closes without calling refresh, so
                                    // dependents are cleared only when the text really changes.
                                    if (StringUtil.isEmpty(idialog.getInput())) {
                                        Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
                                        idialog.dismiss();
                                    } else {
                                        if (tv.getText().toString().equals(idialog.getInput())) {
                                            idialog.dismiss();
                                        } else {
                                            tv.setText(idialog.getInput());
                                            paramhsah.put(ib.getName(), idialog.getInput());
                                            refresh(ib.getName());
                                            idialog.dismiss();
                                        }
                                    }
                                }
                            }).setOnInputNegativeListener(
                                    new InputDialog.OnInputNegativeListener() {

                                        @Override
                                        public void click() {
                                            idialog.dismiss();
                                        }
                                    }).show();

                        } else if (ib.getType().equals("combol")) {
                            try {
                                // src is first read as a JSON array of objects whose keys are
                                // stored values and whose values are labels, all merged; a later
                                // duplicate key replaces an earlier one. If src is not such JSON,
                                // e.g. a path with a query, the catch below loads the choices from
                                // the server instead.
                                JSONArray jarray = new JSONArray("" + ib.getSrc());
                                final HashMap<String, String> kv = new HashMap<String, String>();

                                for (int i = 0; i < jarray.length(); i++) {

                                    JSONObject json = jarray.optJSONObject(i);
                                    Iterator<String> iter = json.keys();
                                    while (iter.hasNext()) {
                                        String key = (String) iter.next();
                                        String value = json.optString("" + key);
                                        kv.put(key, value);
                                    }

                                }
                                // items and keys are filled side by side from kv, so the index
                                // chosen in the dialog maps a label to its key. The order is
                                // HashMap iteration order, not src order.
                                final String[] items = new String[kv.size()];
                                final String[] keys = new String[kv.size()];
                                int indexkey = 0;



                                Iterator<String> iter = kv.keySet().iterator();
                                while (iter.hasNext()) {
                                    String key = (String) iter.next();
                                    String value = kv.get(key);
                                    items[indexkey] = value;
                                    keys[indexkey] = key;
                                    indexkey++;
                                }
                                new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.v("getcombol--->", "__" + paramhsah.get(ib.getName()) + "__" + ib.getName() + "___" + keys[which] + "___");
                                        // Answering for the first time, or picking the same key
                                        // again, does not call refresh. Switching to a different
                                        // key clears every input whose src depends on this one.
                                        if (StringUtil.isEmpty(paramhsah.get(ib.getName()))
                                                || paramhsah.get(ib.getName()).equals(keys[which])) {
                                            paramhsah.put(ib.getName(), keys[which]);
                                            tv.setText(items[which]);

                                        } else {
                                            paramhsah.put(ib.getName(), keys[which]);
                                            tv.setText(items[which]);
                                            refresh(ib.getName());
                                        }

                                        //处理转交的数据
                                        if(ib.getName().equals("actioncode")){
                                            if(keys[which].startsWith("trans") && !StringUtil.isEmpty(taskcode)){
                                                Toast.makeText(context, "请选择转交的对象", Toast.LENGTH_SHORT).show();

                                                ArrayList<FlowTaskBean> tasklist = flowall.getTasklist();
                                                for(int i = 0 ; i< tasklist.size();i++){

                                                    if(tasklist.get(i).getTaskcode().equals(taskcode))
                                                    {
                                                        select_link_index = i;
                                                        pressIndex = i;
                                                        TextView tv_name = (TextView) ((LinearLayout)ll_link.getChildAt(select_link_index)).findViewById(R.id.tv_choicename);
                                                        isPressTrans = true;
                                                        break;
                                                    }


                                                }

                                                Activity activity = (Activity) context;
                                                Intent intent = new Intent(context, ChoicePeopleActivity.class);
                                                intent.putExtra("one", true);

                                                FlowTaskBean ftb = flowall.getTasklist().get(select_link_index);
                                                String url =  ftb.getUrl_ctxpath()+ftb.getUrl_taskuser()+"?flowcode="+ftb.getFlowcode()+"&taskcode="+ftb.getTaskcode()+"&jtbm="+ftb.getJtbm();

                                                intent.putExtra("src",url);
                                                activity.startActivityForResult(intent, ONE);
                                            }else if(!StringUtil.isEmpty(taskcode) && isPressTrans){
                                                TextView tv_name = (TextView) ((LinearLayout)ll_link.getChildAt(pressIndex)).findViewById(R.id.tv_choicename);
                                                tv_name.setText(oldname);
                                                tv_name.setTag(oldphone);
                                            }

                                        // On an existing task, only new_ and next_ actions make
                                        // submit require the next row's handler. back_, trans_,
                                        // complete_, terminal_ and any other prefix make it
                                        // optional.
                                        if(!StringUtil.isEmpty(taskcode))
                                            if(keys[which].startsWith("back_") ||keys[which].startsWith("trans_") || keys[which].startsWith("complete_") || keys[which].startsWith("terminal_"))
                                                isNextChoice = false;
                                            else if(keys[which].startsWith("new_") ||keys[which].startsWith("next_") )
                                                isNextChoice = true;
                                            else
                                                isNextChoice = false;

                                        }


                                    }
                                }).create().show();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Fallback: POST to src without its query, with parameters built
                                // by makepostHashmap. If an input referenced by ^{...} is
                                // unanswered, that returns null and getCombleData skips the
                                // request.
                                getCombleData(tv, getToPost(ib.getSrc()), makepostHashmap(ib.getSrc()), ib);

                            }



                        } else if (ib.getType().equals("choicemember")) {
                            Activity activity = (Activity) context;
                            // Remembered so that setMember fills this input when the picker
                            // returns.
                            choiceId = ib.getName();
                            if (!StringUtil.isEmpty(ib.getSrc())) {
                                Intent intent = new Intent(context, ChoicePeopleActivity.class);
                                // getUrl substitutes answers and baseinfo values into src. If a
                                // referenced answer is missing it shows a toast and returns "",
                                // and the picker is still opened with that empty src.
                                intent.putExtra("src", getUrl(ib.getSrc()));
                                activity.startActivityForResult(intent, REQUESTCODE);
                            } else {
                                //标签选择界面
                                Intent intent = new Intent(context, LabelListActivity.class);
                                activity.startActivityForResult(intent, REQUESTCODE);
                            }
                        } else if (ib.getType().equals("date")) {
                            DatePickerDialog.OnDateSetListener datesetting = new DatePickerDialog.OnDateSetListener(){

                                @Override
                                public void onDateSet(DatePicker view, int year,
                                                      int monthOfYear, int dayOfMonth) {

                                    // DatePicker months are zero-based, so one is added. No zero
                                    // padding is applied, so month index 2 and day 5 end the
                                    // stored string with "-3-5".
                                    int i = monthOfYear + 1;
                                    paramhsah.put(ib.getName(), year + "-" + i + "-" + dayOfMonth);
                                    tv.setText(year + "-" + i + "-" + dayOfMonth);
                                }
                            };
                            // The dialog opens on StringUtil's year, month and day, with one
                            // subtracted from the month to match the zero-based picker.
                            new DatePickerDialog(context,datesetting,StringUtil.getYear(),StringUtil.getMonth()-1,StringUtil.getDay()).show();

                        } else if (ib.getType().equals("time")) {
                            TimePickerDialog.OnTimeSetListener setting = new TimePickerDialog.OnTimeSetListener() {

                                @Override
                                public void onTimeSet(TimePicker view, int hour,
                                                      int minute) {
                                    // Stored as hour:minute:00 without padding, so 9 and 5 give
                                    // "9:5:00"; the dialog opens at 0:00 in 24-hour mode.
                                    paramhsah.put(ib.getName(), hour + ":" + minute + ":00");
                                    tv.setText(hour + ":" + minute + ":00");

                                }
                            };
                            new TimePickerDialog(context, setting, 0, 0, true).show();
                        } else if (ib.getType().equals("set")) {
                            if (!StringUtil.isEmpty(ib.getSrc())) {
                                try {
                                    // src is a JSON array of arrays of strings. Each inner value
                                    // is offered once, deduplicated by the set, in the set's
                                    // iteration order. A parse error is caught and no dialog is
                                    // shown; an empty src shows none either.
                                    HashSet<String> set = new HashSet<String>();
                                    JSONArray jarray = new JSONArray(ib.getSrc());
                                    for (int i = 0; i < jarray.length(); i++) {
                                        JSONArray jj = new JSONArray(jarray.optString(i));
                                        for (int n = 0; n < jj.length(); n++)
                                            set.add(jj.optString(n));
                                    }
                                    Iterator<String> iter = set.iterator();
                                    int indexset = 0;
                                    final String[] items = new String[set.size()];
                                    while (iter.hasNext()) {
                                        String key = (String) iter.next();
                                        items[indexset] = key;
                                        indexset++;
                                    }
                                    new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Same refresh rule as combol: only replacing a
                                            // different earlier answer clears dependents.
                                            if (StringUtil.isEmpty(paramhsah.get(ib.getName()))
                                                    || paramhsah.get(ib.getName()).equals(items[which])) {
                                                paramhsah.put(ib.getName(), items[which]);
                                                tv.setText(items[which]);

                                            } else {
                                                paramhsah.put(ib.getName(), items[which]);
                                                tv.setText(items[which]);
                                                refresh(ib.getName());
                                            }
                                        }
                                    }).create().show();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                        // array is tested after the chain rather than inside it. Its editor gets
                        // the template and the input name as tag; setArray takes a name to write a
                        // result back into the matching view.
                        if (ib.getType().equals("array")) {
                            Activity activity = (Activity) context;
                            Intent intent = new Intent(context, FlowArrayTyepActivity.class);
                            intent.putExtra("template", ib.getTemplate());
                            intent.putExtra("tag", ib.getName());
                            activity.startActivityForResult(intent, TEMPLATE);
                        }

                    }
                });
            }
        }

        }
    }

    /**
     * Collects document values whose key starts with name, so "pic" matches "pic1" and "pic2" and
     * any longer key with that prefix. Each value is taken as a URL whose last path segment names
     * a cache file under dh/.temp, downloaded through BitmapUtil.readBitmapByIn when absent. Slot
     * i follows HashMap key order, and a failed download leaves index i out of the map.
     */
    private HashMap<Integer, String> getImageHash(String name) {
        HashMap<Integer, String> hash = new HashMap<Integer, String>();

        Iterator<String> iter = dochash.keySet().iterator();
        ArrayList<String> list = new ArrayList<String>();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            String value = dochash.get(key);
            if(key.startsWith(name))
               list.add(value);
        }
        for(int i = 0;i  < list.size();i ++)
        {
            String url = list.get(i);
            String[] ss = url.split("/");
            String fname = ss[ss.length-1];
            File file = new File(Environment.getExternalStorageDirectory()+"/dh/.temp/"+fname);
            if(file.exists())
            {
                hash.put(i,file.toString());
            }
            else
            {
                try {
                   BitmapUtil.readBitmapByIn(url,file);
                    hash.put(i,file.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return hash;
    }

    /**
     * Turns an array answer into plain text. template is a JSON array of name and title pairs, and
     * str is a JSON object mapping each name to a column array. The row count is the first
     * column's length; each row lists title:value per column, then a dash separator. For example,
     * {"a":["1","2"],"b":["x","y"]} with titles A and B gives A:1, B:x, separator, A:2, B:y,
     * separator.
     */
    public String getArray(String str,String template) {
        HashMap<String,String> thash = new HashMap<>();
        try {
            JSONArray jarray = new JSONArray(template);
            for (int i = 0 ; i< jarray.length();i++)
            {
                JSONObject j = new JSONObject(jarray.optString(i));
                // A column with no template entry prints "null:" as its title, because thash.get
                // returns null.
                thash.put(j.optString("name"),j.optString("title"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = "";
        ArrayList<String> plist = new ArrayList<String>();
        ArrayList<JSONArray> jlist = new ArrayList<JSONArray>();
        try {

        JSONObject json = new JSONObject(str);
        HashMap <String,Integer> hashleight = new HashMap<String,Integer>();
            Iterator<String> iter = json.keys();
        while(iter.hasNext())
        {
            String key = (String) iter.next();
            JSONArray jarray = json.optJSONArray(key);
            jlist.add(jarray);
            plist.add(key);
        }

        // An empty object gives 0 rows and an empty string. A bad template only leaves titles
        // null, while a bad str returns "".
        int num = jlist.isEmpty() ? 0 : jlist.get(0).length();
        for (int i = 0; i < num ; i++) {
            for(int n = 0;n< jlist.size();n++)
            {
                String key = plist.get(n);
                content += thash.get(key)+":"+jlist.get(n).optString(i)+"\n";
            }
            content += "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\n";
        }
    } catch (JSONException e) {
        e.printStackTrace();
    }
        return content;
    }

    /**
     * Maps a comma-separated phone list to contact names, each prefixed by two spaces: "a,b" gives
     * two spaces, the name for a, two spaces, then the name for b. The database is closed in
     * finally; if a lookup throws, the loop stops and the names gathered so far are returned.
     */
    private String getNamesByPhones(String phones) {
        String name = "";
        String[] ss =  phones.split(",");
        if(ss!= null && ss.length != 0)
        {
            try {
                dba.open();
                try {
                    for(int i = 0; i< ss.length;i ++)
                    name += "  "+dba.getContactsName(ss[i]);
                } finally {
                    dba.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return name;
        }
        return phones;
    }

    /**
     * Parses like getArray but renders HTML: each column becomes a paragraph with the title in red
     * and the value after it, and each row ends with a dotted rule. The raw JSON str, not the
     * HTML, is stored in paramhsah under name, so submit sends the data itself. Only the first
     * ll_view child with that input name is updated and left-aligned.
     */
    public void setArray(String str,String name,String template){
        HashMap<String,String> thash = new HashMap<>();
        try {
            JSONArray jarray = new JSONArray(template);
            for (int i = 0 ; i< jarray.length();i++)
            {
                JSONObject j = new JSONObject(jarray.optString(i));
                thash.put(j.optString("name"),j.optString("title"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = "";
        ArrayList<String> plist = new ArrayList<String>();
        ArrayList<JSONArray> jlist = new ArrayList<JSONArray>();
        try {

            JSONObject json = new JSONObject(str);
            HashMap <String,Integer> hashleight = new HashMap<String,Integer>();
            Iterator<String> iter = json.keys();
            while(iter.hasNext())
            {
                String key = (String) iter.next();
                JSONArray jarray = json.optJSONArray(key);
                jlist.add(jarray);
                plist.add(key);
            }

            int num = jlist.isEmpty() ? 0 : jlist.get(0).length();
            content = "";
            for (int i = 0; i < num ; i++) {
                String table = "";
                String row = "";
                for(int n = 0;n< jlist.size();n++)
                {
                    String key = plist.get(n);
                    row += "<p><font size=5 color=red > "+thash.get(key)+":</font><font  >"+jlist.get(n).optString(i)+"</font></p>";
                }
                table += row;
                table += "<hr style=\" height:2px;border:none;border-top:2px dotted #185598;\" />";
                content += table;
            }
            content ="<html><body width=\"100%\" height=5px >"+content+"</body></html>" ;
            Log.d("setArray--->",content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The casts hold because addInputView is the only method here that adds children to
        // ll_view.
        for(int i = 0; i<ll_view.getChildCount();i ++) {
            TextView tv = (TextView) ll_view.getChildAt(i);
            InputBean ib = (InputBean) tv.getTag();
            if(ib.getName().equals(name)){
                paramhsah.put(ib.getName(), str);
                tv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                tv.setText(Html.fromHtml(content));
                break;
            }
        }

    }

    /**
     * Must be called before submit for taskid to be sent.
     */
    public void setTaskId(String taskid) {
        this.taskid = taskid;

    }

    /**
     * Runs after submit's empty-value check, so these keys are not validated. sjhm is set to
     * PHONE_NUMBER on each call, while instid and taskid are added only when non-empty.
     */
    private void addParamHash() {
        paramhsah.put("sjhm",GlobalVariable.PHONE_NUMBER);

        if(!StringUtil.isEmpty(instid))
            paramhsah.put("instid",instid);
        if(!StringUtil.isEmpty(taskid))
            paramhsah.put("taskid",taskid);
    }

    /**
     * Row index used by the trans handling to restore oldname and oldphone; set together with
     * select_link_index.
     */
    private int pressIndex;
    /**
     * 提交最新数据
     */
    public void submit() {

        if(paramhsah != null || paramhsah.size() != 0)
        {
            // The link rows become jsonuser, a JSON object of taskcode to handler phone ("" when
            // none), read from each row's tag by index. The loop runs over ll_link's children, so
            // it runs zero times before getLink's reply has built them, and jsonuser is then
            // empty.
            ArrayList<FlowTaskBean> tasklist = flowall.getTasklist();
            JSONObject jsonuser = new JSONObject();
            int i = 0;
            for( i = 0; i< ll_link.getChildCount();i ++)
            {
                View ll = ll_link.getChildAt(i);
                TextView tv_name = (TextView) ll.findViewById(R.id.tv_choicename);
                String phone = (String) tv_name.getTag();
                Log.v("link phone-->",""+phone+"__");
                // For a new flow, row 1, the step after the starter, must have a handler; a
                // missing one aborts submit with a toast naming that step.
                if(StringUtil.isEmpty(taskcode)) {
                    if (i == 1) {
                        if (StringUtil.isEmpty(phone)) {
                            Toast.makeText(context, "请选择" + tasklist.get(i).getTaskname() + "环节的办理人", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            try {

                                jsonuser.put(tasklist.get(i).getTaskcode(), "" + phone);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        try {
                            if (StringUtil.isEmpty(phone)) {
                                jsonuser.put(tasklist.get(i).getTaskcode(), "");
                            } else {

                                jsonuser.put(tasklist.get(i).getTaskcode(), "" + phone);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                else // 任务已经设置了taskcode
                {
                    // For an existing task, task_link_current is set when the loop reaches the row
                    // whose code equals taskcode. The following row must then have a handler only
                    // while isNextChoice is true.
                    if(taskcode.equals(tasklist.get(i).getTaskcode())) // 如果任务是当前taskcode的办理人 取得索引值
                        task_link_current = i ;
                    if(i== task_link_current+1){
                        if(StringUtil.isEmpty(phone) && isNextChoice == true)
                        {
                            Toast.makeText(context, "请选择" + tasklist.get(i).getTaskname() + "环节的办理人", Toast.LENGTH_SHORT).show();
                            return;
                        } else
                        {
                            try {

                                jsonuser.put(tasklist.get(i).getTaskcode(),""+phone);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else //如果不是当前taskcode的办理人
                    {
                        try {
                            if(StringUtil.isEmpty(phone))
                                jsonuser.put(tasklist.get(i).getTaskcode(),"");
                            else
                                jsonuser.put(tasklist.get(i).getTaskcode(),""+phone);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Serialises the object, e.g. {"t1":"","t2":"p"} for two tasks, so jsonuser is never
            // empty at the check below.
            paramhsah.put("jsonuser",jsonuser+"");

            // Any empty value blocks submit and names the field from titlehash; only the first one
            // met in HashMap order is reported.
            Iterator<String> iterparam = paramhsah.keySet().iterator();
            while (iterparam.hasNext()) {
                String key = (String) iterparam.next();
                String value = paramhsah.get(key);
                if(StringUtil.isEmpty(value))
                {
                    Toast.makeText(context,"请完成"+titlehash.get(key)+"的数据",Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Each picture grid needs at least min filled slots. getHashNotEmptyCount skips ""
            // slots, so the trailing add slot is not counted, and min 0 passes on every call.
            Iterator<String> iteradapter = adaterhash.keySet().iterator();
            while(iteradapter.hasNext())
            {
                String key = (String) iteradapter.next();
                MyAdapter adapter = adaterhash.get(key);
                HashMap<Integer,String> hash = adapter.getHash();
                if(adapter.getMin() > getHashNotEmptyCount(hash)) {
                    Toast.makeText(context,filetitlehash.get(key)+"至少需要添加"+adapter.getMin()+"张图片",Toast.LENGTH_SHORT).show();
                    return  ;
                }
            }
            // File grids follow the same minimum rule, checked after all picture grids.
            Iterator<String> iterfile = fileadapterhash.keySet().iterator();
            while(iterfile.hasNext())
            {
                String key = (String) iterfile.next();
                MyFileAdapter adapter = fileadapterhash.get(key);
                HashMap<Integer,String> hash = adapter.getHash();
                if(adapter.getMin() > getHashNotEmptyCount(hash)) {
                    Toast.makeText(context,filetitlehash.get(key)+"至少需要添加"+adapter.getMin()+"个文件",Toast.LENGTH_SHORT).show();
                    return  ;
                }
            }
            // filehash is rebuilt from scratch on each call, so a repeated submit holds only the
            // current slots. ii counts every slot visited, empty ones included: {0:a, 1:b, 2:""}
            // under "photo" gives photo1 = a and photo2 = b.
            filehash.clear();
            iteradapter = adaterhash.keySet().iterator();
            while(iteradapter.hasNext())
            {
                String key = (String) iteradapter.next();
                MyAdapter adapter = adaterhash.get(key);
                HashMap<Integer,String> hash = adapter.getHash();
                Iterator<Integer> iter = hash.keySet().iterator();
                int ii = 0;
                while(iter.hasNext())
                {
                    int flag = (Integer) iter.next();
                    String path = hash.get(flag);
                    ii ++;
                    if(StringUtil.isEmpty(path))
                        continue;
                    else
                        filehash.put(key+ii,path);

                }
            }
            iteradapter = fileadapterhash.keySet().iterator();
            while(iteradapter.hasNext())
            {
                String key = (String) iteradapter.next();
                MyFileAdapter adapter = fileadapterhash.get(key);
                HashMap<Integer,String> hash = adapter.getHash();
                Iterator<Integer> iter = hash.keySet().iterator();
                int ii = 0;
                while(iter.hasNext())
                {
                    int flag = (Integer) iter.next();
                    String path = hash.get(flag);
                    ii ++;
                    if(StringUtil.isEmpty(path))
                        continue;
                    else
                        filehash.put(key+ii,path);

                }
            }

            addParamHash();
            final ProgressDialog pd = new ProgressDialog(context);
            pd.setMessage("正在提交...");
            pd.show();

            String url_submit = this.url_submit;
            String url = flowall.getFlowtaskbean().getUrl_ctxpath()+flowall.getFlowtaskbean().getUrl_tasksubmit();

            // Fields and files go in one upload to the selected task's ctxpath plus tasksubmit
            // path. Only a JSON reply with SUCCESS true finishes the Activity and stops location
            // updates. SUCCESS false leaves the form open for another try, and a reply that is not
            // JSON is only logged.
            UploadFormUtil upload = new UploadFormUtil(paramhsah,filehash,context).setOnCompeleteListener(new UploadFormUtil.OnCompeleteUploadListener() {
                @Override
                public void onComplete(boolean isSuccess, Object object) {
                    pd.dismiss();
                    if(isSuccess)
                    {
                        if(object != null)
                        {
                            Log.v("UploadFormUtil--->",object.toString()+"__");
                            try {
                                JSONObject json = new JSONObject(object.toString());
                                if(json.optBoolean("SUCCESS"))
                                {
                                    Toast.makeText(context,"提交成功", Toast.LENGTH_SHORT).show();
                                    Activity activity = (Activity) context;
                                    activity.finish();
                                    if(locationService != null)
                                        locationService.stop();
                                }
                                else
                                    Toast.makeText(context,"提交失败", Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    else
                    {
                        Toast.makeText(context,"网络不稳定", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            upload.execute(url);
        }
        else
        {
            Toast.makeText(context,"客户端无法发送该类型通告",Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Counts filled slots from 0 up to the first empty one, as FillFormView does.
     */
    private int getImagesCount(HashMap<Integer, String> hash) {
        // Example: {0:a, 1:b, 2:""} returns 2, and {0:a, 1:"", 2:c} returns 1 because counting
        // stops at the first empty slot.
        int flag = 0;
        for (int i = 0; i < hash.size(); i++) {
            if (hash.get(i).equals(""))
                return flag;
            flag = i + 1;
        }
        return flag;
    }

    private int getHashNotEmptyCount(HashMap<Integer, String> hash) {
        // Counts each non-empty slot from 0 to size-1, unlike getImagesCount: {0:a, 1:"", 2:c}
        // gives 2.
        int flag = 0;
        for(int i = 0 ; i < hash.size(); i++)
        {
            if(!StringUtil.isEmpty(hash.get(i)))
                flag++;
        }
        return flag;
    }

    /**
     * Path the camera app was told to write to, set right before the camera is launched.
     */
    private String camerapath;
    /**
     * Adds the photo at camerapath to the grid named by currentSelect. It writes into the last
     * slot, which must be the empty add slot, then adds a new add slot while the grid is below
     * max. For example, max 3 with {0:a, 1:""} becomes {0:a, 1:photo, 2:""}; with max 2 it ends at
     * {0:a, 1:photo}.
     */
    public void setCamera() {
        String path = camerapath;
        File files = new File(path);
        HashMap<Integer, String> pathNames = adaterhash.get(currentSelect).getHash();
        // Files over 120 KiB, i.e. 123904 bytes or more because of the integer division, are read
        // again with 1000 by 1000 as bounds. They are saved at quality 90 under a
        // millisecond-timestamp name, and the stored path expects saveBmpToSd2 to write into
        // dh/.sendImage.
        if(files.length() / 1024 > 120)
        {
            Bitmap bm = BitmapUtil.readBitmapByPath(context,path,1000,1000);
            String pname = System.currentTimeMillis()+".jpg";
            BitmapUtil.saveBmpToSd2(bm,pname,90);
            pathNames.put(pathNames.size()-1,Environment.getExternalStorageDirectory()+"/dh/.sendImage/"+pname);
        }
        else
        {
            pathNames.put(pathNames.size()-1,path);
        }
        if(pathNames.size() < adaterhash.get(currentSelect).getMax())
            pathNames.put(pathNames.size(), "");

        // The map was edited in place, so setData only hands back the same object before the grid
        // is redrawn.
        if (adaterhash.get(currentSelect) != null) {
            adaterhash.get(currentSelect).setData(pathNames);
            adaterhash.get(currentSelect).notifyDataSetChanged();
        }

    }
    /**
     * Entry point for gallery results; currentSelect must still name the grid that launched the
     * chooser.
     */
    public void setPic(ArrayList<String> imglist) {
        loadImageList(imglist);
    }
    /**
     * Entry point for file chooser results, with the same currentSelect requirement as setPic.
     */
    public void setFile(ArrayList<String> filelist) {
        loadFileList(filelist);
    }

    /**
     * Works on a copy of the grid's map on a worker thread, then posts it to handler as what 0,
     * which copies it into the adapter's own map. The map the grid draws from is therefore
     * unchanged until the handler swaps in the new contents.
     */
    private void loadImageList(final ArrayList<String> vlist) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle("");
        dialog.setMessage("请稍等...");
        dialog.show();

        new Thread() {
            public void run() {
                super.run();
                HashMap<Integer, String> pathNames = new HashMap<Integer, String>(adaterhash.get(currentSelect).getHash());
                // Appending starts at the last slot, replacing the add slot: {0:a, 1:""} plus
                // paths x and y gives {0:a, 1:x, 2:y}, then an add slot at 3 while below max.
                int index = pathNames.size()-1;
                for (int i = 0; i < vlist.size(); i++) {
                    File files = new File(vlist.get(i));
                    System.out.println(pathNames.size() - 1 + "-----------" + vlist.get(i));
                    if(files.length() / 1024 > 120)
                    {
                        Bitmap bm = BitmapUtil.readBitmapByPath(context,vlist.get(i),1000,1000);
                        String pname = System.currentTimeMillis()+".jpg";
                        BitmapUtil.saveBmpToSd2(bm,pname,90);
                        pathNames.put(index+i,Environment.getExternalStorageDirectory()+"/dh/.sendImage/"+pname);
                    }
                    else
                    {

                        if(vlist.get(i).length() > 0)
                            pathNames.put(index+i, vlist.get(i));
                    }
                }

                dialog.dismiss();

                // No add slot is appended once the count reaches max; with max 9 and 9 entries,
                // the grid only offers deletion.
                if (pathNames.size() < adaterhash.get(currentSelect).getMax())
                    pathNames.put(pathNames.size(), "");

                Message msg = new Message();
                msg.obj = pathNames;
                msg.what = 0;
                handler.sendMessage(msg);

            }
        }.start();

    }

    /**
     * Same as loadImageList but without resizing, and posts what 1 so the handler updates the file
     * adapter instead.
     */
    private void loadFileList(final ArrayList<String> vlist) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle("");
        dialog.setMessage("请稍等...");
        dialog.show();

        new Thread() {
            public void run() {
                super.run();
                HashMap<Integer, String> pathNames = new HashMap<Integer, String>(fileadapterhash.get(currentSelect).getHash());
                int index = pathNames.size()-1;
                for (int i = 0; i < vlist.size(); i++) {
                    File files = new File(vlist.get(i));
                    System.out.println(pathNames.size() - 1 + "-----------" + vlist.get(i));
                    if(vlist.get(i).length() > 0)
                        pathNames.put(index+i, vlist.get(i));

                }

                dialog.dismiss();

                if (pathNames.size() < fileadapterhash.get(currentSelect).getMax())
                    pathNames.put(pathNames.size(), "");

                Message msg = new Message();
                msg.obj = pathNames;
                msg.what = 1;
                handler.sendMessage(msg);


            }
        }.start();
    }

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * created this TaskView. The adapter's map is cleared and refilled rather than replaced,
     * because the grid's click listener holds that same map object, so both see the new slots.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){

            super.handleMessage(msg);
            switch(msg.what) {
                case 0:
                    adaterhash.get(currentSelect).getHash().clear();
                    adaterhash.get(currentSelect).getHash().putAll((HashMap<Integer, String>) msg.obj);
                    adaterhash.get(currentSelect).notifyDataSetChanged();
                    break;
                case 1:
                    fileadapterhash.get(currentSelect).getHash().clear();
                    fileadapterhash.get(currentSelect).getHash().putAll((HashMap<Integer, String>) msg.obj);
                    fileadapterhash.get(currentSelect).notifyDataSetChanged();
            }
        }
    };
    /**
     * Grid adapter for a picture picker: one cell per slot in pathNames, where "" draws the add
     * icon and a path draws a thumbnail. max and min start at 9 and 0 and are overwritten from the
     * FilesBean in addFileView.
     */
    private class MyAdapter extends BaseAdapter{
        /**
         * Shared with the grid's click listener; replaced only through setData.
         */
        HashMap<Integer, String> pathNames = new HashMap<Integer, String>();
        private int max = 9;
        private int min = 0;
        private ImageLoader mLoader;

        public MyAdapter() {
            mLoader = ImageLoader.getInstance();
        }

        public void setMin(int m) {
            min = m;
        }

        public int getMin() {
            return min;
        }

        public void setMax(int m) {
            max = m;
        }

        public int getMax() {
            return max;
        }

        /**
         * Keeps the given map object itself, which the click listeners and the handler depend on
         * to stay in sync.
         */
        public void setData(HashMap<Integer,String> hash) {
            pathNames = hash;
        }

        public HashMap<Integer,String> getHash() {
            return  pathNames;
        }

        @Override
        public int getCount() {
            return pathNames.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holder;
            View v = convertView;
            if (v == null) {
                holder = new HolderView();
                v = LayoutInflater.from(context).inflate(R.layout.upload_friendcircle_item, null);
                holder.iv_pic = (ImageView) v.findViewById(R.id.iv_pic);
                v.setTag(holder);
            } else {
                holder = (HolderView) v.getTag();
            }
            Log.v("adapter poision-->", pathNames.get(position) + "---" + position);
            // Each position from 0 to size-1 must have an entry here, since get(position) is used
            // directly.
            if (pathNames.get(position).equals("")) {
                holder.iv_pic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.iv_pic.setImageResource(R.drawable.friend_add_icon);
            } else {
                holder.iv_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The thumbnail is decoded from the file on each bind, with 70dp as bounds.
                Bitmap bmp = BitmapUtil.readBitmapByPath(context, pathNames.get(position), StringUtil.dip2px(context,70),StringUtil.dip2px(context,70));
                holder.iv_pic.setImageBitmap(bmp);


            }
            return v;
        }

    }


    /**
     * Same slot model as MyAdapter, for file pickers; filled slots show one generic file icon
     * instead of a thumbnail.
     */
    private class MyFileAdapter extends BaseAdapter {
        HashMap<Integer, String> pathNames = new HashMap<Integer, String>();
        private int max = 9;
        private int min = 0;
        private ImageLoader mLoader;

        public MyFileAdapter() {
            mLoader = ImageLoader.getInstance();
        }

        public void setMin(int m) {
            min = m;
        }

        public int getMin() {
            return min;
        }

        public void setMax(int m) {
            max = m;
        }

        public int getMax() {
            return max;
        }

        public void setData(HashMap<Integer,String> hash) {
            pathNames = hash;
        }

        public HashMap<Integer,String> getHash() {
            return  pathNames;
        }

        @Override
        public int getCount() {
            return pathNames.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HolderView holder;
            View v = convertView;
            if (v == null) {
                holder = new HolderView();
                v = LayoutInflater.from(context).inflate(R.layout.upload_friendcircle_item, null);
                holder.iv_pic = (ImageView) v.findViewById(R.id.iv_pic);
                v.setTag(holder);
            } else {
                holder = (HolderView) v.getTag();
            }
            Log.v("adapter poision-->", pathNames.get(position) + "---" + position);
            if (pathNames.get(position).equals("")) {
                holder.iv_pic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.iv_pic.setImageResource(R.drawable.friend_add_icon);
            } else {
                holder.iv_pic.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.iv_pic.setImageResource(R.drawable.filetype);
            }
            return v;
        }

    }

    /**
     * Stored as the cell's tag so that a recycled cell reuses its ImageView lookup.
     */
    class HolderView {
        private ImageView iv_pic;
    }

    /**
     * Task states from getLink, appended in reply order and read by task index in addLinkView.
     */
    private ArrayList<FlowListBean> flist = new ArrayList<>();
    /**
     * Index of the current task's row, set during submit's link loop.
     */
    private int task_link_current = 0;

    /**
     * Fills the choicemember input named by choiceId: names become its text and phones its stored
     * answer. If no visible input has that name, nothing changes.
     */
    public void setMember(String names,String phones) {
        for(int i= 0 ; i< ll_view.getChildCount();i++){
            TextView tv = (TextView) ll_view.getChildAt(i);
            InputBean ib = (InputBean) tv.getTag();
            if(ib.getType().equals("choicemember") && ib.getName().equals(choiceId))
            {
                tv.setText(names);
                paramhsah.put(ib.getName(),phones);
                JSONObject j = new JSONObject();
                try {
                    j.put("names", names);
                    j.put("phones", phones);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    private String getToPost(String url) {
        String temp = url;
        if(url.contains("?"))
            temp = url.split("\\?")[0];
        if(!temp.startsWith("http://"))
            temp = "http://"+ GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.FLOW_COM+temp;
        Log.v("getToPost-->",url+"__");
        Log.v("getToPost--->",""+temp);
        return temp;
    }

    /**
     * Removes spaces, splits on '&' and reads key=value pairs from the second piece on, skipping
     * the first piece, which holds the path. "list?a=1&b=2&c" gives {b:2}: "a=1" sits in the
     * skipped piece and "c" has no '='. A piece with nothing after '=' is dropped.
     */
    private HashMap<String,String> getUrlHash(String url) {
        HashMap<String,String> param = new HashMap<String,String>();
        url = url.replace(" ","");
        String[] ss = url.split("&");
        if(ss != null && ss.length > 1 ){
            for(int i = 1 ;i < ss.length;i++){
                String str = ss[i];
                if(str.contains("=")){
                    String[] kv = str.split("=");
                    if(kv.length > 1)
                        param.put(kv[0],kv[1]);
                }
            }
        }
        return param;
    }
    /**
     * Seeds an answer from baseinfo keyed by the input name. The else pairs with the inner null
     * check, so nothing happens when baseinfo is null.
     */
    private void setParamHash(InputBean ib){
        if(baseinfo != null)
            if(baseinfo.getInfoHash(ib.getName()) == null)
                paramhsah.put(ib.getName(),"");
        else
               paramhsah.put(ib.getName(),baseinfo.getInfoHash(ib.getName()));
    }
    /**
     * Normalises a missing value to "" so that submit's empty check catches it.
     */
    private void setParamHash(String key,String value){
        if(StringUtil.isEmpty(value))
            paramhsah.put(key, "");
        else
            paramhsah.put(key, value);
    }
    /**
     * Clears every input whose src contains ^{key}: its answer becomes "" and its label returns to
     * the placeholder. It recurses on each cleared input's name, so when prov changes, city and
     * then district depending on city are cleared in one call. Cleared answers stay in paramhsah
     * as "", so submit asks for them until they are chosen again.
     */
    private void refresh(String key) {
        for(int i = 0;i < ll_view.getChildCount();i ++)
        {
            TextView tv = (TextView) ll_view.getChildAt(i);
            InputBean ib = (InputBean) tv.getTag();
            if(ib != null) {
                if(ib.getSrc().contains("^{" + key + "}")) {
                    paramhsah.put(ib.getName(),"");
                    tv.setText("点击选择"+ib.getTitle());
                    refresh(ib.getName());
                }
            }

        }
    }

    /**
     * Turns the query part of a src into POST parameters. A ^{name} in a value is replaced by the
     * answer already given for that input. A ${name} is replaced by baseinfo's value for the full
     * token. For example, "list?dept=^{bm}&id=${sjhm}" gives dept = paramhsah "bm" and id =
     * baseinfo "${sjhm}". Fixed text and every placeholder of a value are kept.
     */
    private HashMap<String,String> makepostHashmap(String url){
        HashMap<String,String> param = new HashMap<String,String>();
        // Placeholder names may use only lowercase letters and underscore; ^{Bm} or ${id1} are not
        // matched and stay as literal text.
        String regEx = "\\^\\{[a-z_]{1,}\\}";
        String regEx1 = "[\\^\\{\\}]";
        String regEx2  = "\\$\\{[a-z_]{1,}\\}";
        Pattern p = Pattern.compile(regEx);
        Pattern p1 = Pattern.compile(regEx2);
        // Only the part after the first '?' is read; a src without '?' gives an empty map, so the
        // POST carries no parameters.
        if(url.contains("?")&& url.length() >1) {
            String[] ss = url.split("\\?", -1)[1].split("&");
            for(int i = 0; i <ss.length;i ++){
                String temp = ss[i];
                if(temp.contains("=")&& temp.length() >1){
                    String key = temp.split("=")[0];

                    // The -1 limit keeps an empty value, so "a=" gives key a with value "" instead
                    // of failing on a missing second element.
                    String tempvalue = temp.split("=", -1)[1];
                    param.put(key,tempvalue+"");
                    final Matcher m = p.matcher(tempvalue);
                    while (m.find()) {
                        String tempv = m.group().replaceAll(regEx1, "");

                            String value = paramhsah.get(tempv);
                            // An unanswered reference stops the whole build: a toast names the
                            // field and null is returned, which makes getCombleData close its
                            // dialog without sending.
                            if (StringUtil.isEmpty(value)) {
                                Toast.makeText(context, "请先完成" + titlehash.get(m.group().replaceAll(regEx1, "")), Toast.LENGTH_SHORT).show();
                                return null;
                            }
                            Log.v("p.matcher--->",tempv+"   "+value);
                            param.put(key,param.get(key).replace(m.group(),value+""));
                    }
                    final Matcher m1= p1.matcher(tempvalue);
                    while (m1.find()) {
                        String tempv = m1.group();
                        // A missing baseinfo value is inserted as the text "null" because of value
                        // + "".
                        String value = baseinfo.getInfoHash(tempv);
                        Log.v("p1.matcher--->",tempv+"   "+value);
                        param.put(key,param.get(key).replace(tempv,value+""));
                    }
                }
            }
        }
        return param;
    }


    private String getUrl(String str){
        String url = str;
        String regEx = "\\^\\{[a-z_]{1,}\\}";
        String regEx1 = "[\\^\\{\\}]";
        String regEx2  = "\\$\\{[a-z_]{1,}\\}";
        Pattern p = Pattern.compile(regEx);
        Pattern p1 = Pattern.compile(regEx2);
        // Matching runs on the original str while replacements go into url, so a substituted
        // answer is never scanned again for placeholders.
        final Matcher m = p.matcher(str);
        while(m.find()){
            String s1 = m.group();
            String s11 = paramhsah.get(s1.replaceAll(regEx1,""));
            if(StringUtil.isEmpty(s11))
            {
                Toast.makeText(context,"请先完成"+titlehash.get(s1.replaceAll(regEx1, "")),Toast.LENGTH_SHORT).show();
                return "";
            }
            url = url.replace(s1,s11);
        }
        final Matcher m1 = p1.matcher(str);
        while(m1.find()){
            String s1 = m1.group();
            String s11 = baseinfo.getInfoHash(s1);
            url = url.replace(s1,s11);
        }
        if(!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://"+ GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.FLOW_COM+url;
        return url;
    }

    /**
     * Loads combol choices with a GET to src. The reply must have SUCCESS true and MSG as an array
     * of two-element arrays; element 0 is stored and element 1 shown. An empty src closes the
     * progress dialog without a request, a failed request shows a network toast, and SUCCESS false
     * shows nothing.
     */
    private void getCombleData(final TextView tv, String src,  final InputBean ib) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("获取数据...");
        pd.show();
        MyNetProcess mnp = new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener(){

            @Override
            public void onComplete(boolean isSuccess, Object object) {
                if(isSuccess) {
                    if(object != null)
                    {
                        try {
                            Log.v("getcomble data--->", ""+object);
                            JSONObject json = new JSONObject(object.toString());
                            if(json.optBoolean("SUCCESS")){
                                JSONArray jarray = new JSONArray(json.optString("MSG"));
                                final String[] items = new String[jarray.length()];
                                final String[] keys = new String[jarray.length()];
                                for (int i = 0; i <jarray.length(); i++) {
                                    items[i] = jarray.optJSONArray(i).optString(1);
                                    keys[i] = jarray.optJSONArray(i).optString(0);

                                }
                                new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.v("getcombol--->",
                                                "__"
                                                        + paramhsah.get((ib.getName())) + "__"
                                                        + (ib.getName()) + "___"
                                                        + keys[which] + "___");
                                        // Same rule as the inline combol list: only replacing a
                                        // different earlier answer calls refresh.
                                        if (StringUtil.isEmpty(paramhsah
                                                .get(ib.getName()))
                                                || paramhsah.get(ib.getName())
                                                .equals(
                                                        keys[which])) {
                                            paramhsah.put(
                                                    ib.getName(),
                                                    keys[which]
                                            );
                                            tv.setText(items[which]);

                                        } else {
                                            paramhsah.put(
                                                    ib.getName(),
                                                    keys[which]
                                            );
                                            tv.setText(items[which]);
                                            refresh(ib.getName());
                                        }
                                    }
                                }).create().show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
                else
                {
                    Toast.makeText(context,"获取数据失败，请检查网络",Toast.LENGTH_SHORT).show();
                }
                // The dialog closes after the reply is handled, whether it succeeded, failed or
                // did not parse.
                pd.dismiss();
            }
        });
        if(!StringUtil.isEmpty(src))
            mnp.doGet(src, context);
        else
            pd.dismiss();
    }

    /**
     * POST variant used by the combol fallback, with reply handling identical to the GET variant.
     * A null param from makepostHashmap closes the dialog without a request.
     */
    private void getCombleData(final TextView tv, String url,HashMap<String,String> param, final InputBean ib) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("获取数据...");
        pd.show();
        MyNetProcess mnp = new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener(){

            @Override
            public void onComplete(boolean isSuccess, Object object) {
                if(isSuccess) {
                    if(object != null)
                    {
                        try {
                            Log.v("getcomble data--->", ""+object);
                            JSONObject json = new JSONObject(object.toString());
                            if(json.optBoolean("SUCCESS")){
                                JSONArray jarray = new JSONArray(json.optString("MSG"));
                                final String[] items = new String[jarray.length()];
                                final String[] keys = new String[jarray.length()];
                                for (int i = 0; i <jarray.length(); i++) {
                                    items[i] = jarray.optJSONArray(i).optString(1);
                                    keys[i] = jarray.optJSONArray(i).optString(0);

                                }
                                new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.v("getcombol--->",
                                                "__"
                                                        + paramhsah.get((ib.getName())) + "__"
                                                        + (ib.getName()) + "___"
                                                        + keys[which] + "___");
                                        if (StringUtil.isEmpty(paramhsah
                                                .get(ib.getName()))
                                                || paramhsah.get(ib.getName())
                                                .equals(
                                                        keys[which])) {
                                            paramhsah.put(
                                                    ib.getName(),
                                                    keys[which]
                                            );
                                            tv.setText(items[which]);

                                        } else {
                                            paramhsah.put(
                                                    ib.getName(),
                                                    keys[which]
                                            );
                                            tv.setText(items[which]);
                                            refresh(ib.getName());
                                        }
                                    }
                                }).create().show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
                else
                {
                    Toast.makeText(context,"获取数据失败，请检查网络",Toast.LENGTH_SHORT).show();
                }
                pd.dismiss();
            }
        });
        if(param != null)
            mnp.doPost(url, param,context);
        else
            pd.dismiss();
    }
}
