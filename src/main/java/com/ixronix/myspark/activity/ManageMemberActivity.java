/*
 * Shows a checkbox list of contacts from the local MyDB database so that a room member can be
 * picked for removal from the chat room named by the "jid" extra. searchContact rebuilds aList
 * from the search text and the region/department filter chosen in SpinnerELVDialog, keeping only
 * numbers listed in RoomInfoActivity.mList other than the user's own number. hashMap holds each
 * row's checked state by its position in aList and must be reset whenever aList is rebuilt. On
 * submit the checked numbers are sent to a removal script over HTTP, and after a SUCCESS reply
 * each removed number is sent an XMPP notice. The alphabet side bar jumps to the first row whose
 * full pinyin starts with the touched letter.
 */
package com.ixronix.myspark.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.MySideBar;
import com.ixronix.ContactsPlus.MyUncaughtExceptionHandler;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.ContactsPlus.SpinnerELVDialog;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.MessageUtil;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.myspark.util.XMPPHelper;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.NetStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.XMPPException;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 管理员删除成员  页面
 */
public class ManageMemberActivity extends ListActivity implements MySideBar.OnTouchingLetterChangedListener {
    /**
     * Current rows, cleared and refilled in place by searchContact; the adapter is handed this
     * same list object, and each index here is also the key into hashMap.
     */
    private ArrayList<MyContacts> aList = new ArrayList<MyContacts>();
    MyDB dba;
   
    /**
     * Spinner labels: "全部联系人" first, then the non-empty region and department values appended by
     * getGroup.
     */
    ArrayList<String> list = new ArrayList<String>();// spinner
    /**
     * Numbers checked at submit time, kept separately so noticeOthers can message each one after
     * the server reply.
     */
    ArrayList<String> member = new ArrayList<String>();
    int m_position = 0;
    /**
     * SQL LIKE pattern for the region; "%" matches any value.
     */
    String qy = "%";
    /**
     * SQL LIKE pattern for the department; "%" matches any value and "" means only people with an
     * empty department.
     */
    String bmmc = "%";

    private MySideBar myView;
    private TextView overlay;// 字母显示框
    private OverlayThread overlayThread = new OverlayThread();// 显示字母框线程
    private CheckBox cbBox = null;
    /**
     * Checked state per row position. getView and submit unbox hashMap.get(i), so every index of
     * aList needs an entry or a NullPointerException follows.
     */
    private HashMap<Integer, Boolean> hashMap = null;
    public ProgressDialog myDialog = null;
  
    ParamMng params;
    String roomname;
    /**
     * Comma-joined checked numbers, sent as the "member" parameter of the removal request.
     */
    String memberNumbers = "";
    String name = "";

    String jid;
    Context context;
    String host = "http://" + GlobalVariable.IM_IP + ":"
            + GlobalVariable.IM_PORT;
    TextView submit;
    private ListActivity m_ListActivity;
    SpinnerELVDialog spinnerELVDialog;
    // 搜索栏相关变量
    private EditText searchEdit;
    ImageView ivClear, ivBack;
    private TextView spinner;

    private ContactsAdapter mContactsAdapter;
    static final int START_DOWNLOAD_CONTACTS = 1010;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 捕获异常
        Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler(this));
        setContentView(R.layout.manage_member);

        ListView lv = getListView();
        lv.setTextFilterEnabled(true);
        m_ListActivity = this;
        context = this;
        jid = getIntent().getStringExtra("jid");
        roomname = getIntent().getStringExtra("name");
        Log.v("addnewmember", jid);
        dba = new MyDB(this);

        myView = (MySideBar) findViewById(R.id.myView);
        myView.setOnTouchingLetterChangedListener(this);
        overlay = (TextView) findViewById(R.id.tvLetter);
        
        overlay.setVisibility(View.INVISIBLE);
        cbBox = (CheckBox) findViewById(R.id.cb_all);
        submit = (TextView) findViewById(R.id.tv_submit);
        searchEdit = (EditText) findViewById(R.id.muticontact_search_edit); 
        ivClear = (ImageView) findViewById(R.id.muticontact_search_clear);
        ivBack = (ImageView) findViewById(R.id.createroom_iv_back);
        hashMap = new HashMap<Integer, Boolean>();

        spinner = (TextView) findViewById(R.id.spinner1);
        spinnerELVDialog = new SpinnerELVDialog(this);
        list.add("全部联系人");
        // Fills the spinner labels before the adapter and first search are set up.
        getGroup();
        mContactsAdapter = new ContactsAdapter();
        params = new ParamMng(context);
        params.init();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // Toggles the row's box and records the new state under the clicked position,
                // which is the same index getView reads.
                CheckBox checkBox = (CheckBox) arg1.findViewById(R.id.cb);
                Boolean wasChecked = checkBox.isChecked();
                checkBox.setChecked(!wasChecked);
                hashMap.put(arg2, !wasChecked);
            }
        });
        // On first load the search text is empty, so getInputType gives 3; with qy and bmmc both
        // "%" the filter is "QY like '%%%'", which matches every non-null region.
        searchContact(searchEdit.getText().toString(), qy, bmmc);
        mContactsAdapter.Set(aList);
       
        // Seeds an unchecked entry for every row so the unboxing in getView and submit has a
        // value.
        for (int i=0;i<aList.size();i++) {
      
            hashMap.put(i, false);
        }
        
        m_ListActivity.setListAdapter(mContactsAdapter);
        initListener();
    }

    void initListener(){
    	ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    	
    	cbBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {

                if (isChecked) {
                    // Walks keys 0..size-1; after a search shrinks the list, higher keys left from
                    // earlier searches are set too, but submit reads only up to aList.size().
                    for (int i = 0; i < hashMap.size(); i++) {
                        hashMap.put(i, true);
                    }
                } else {
                    for (int i = 0; i < hashMap.size(); i++) {
                        hashMap.put(i, false);
                    }
                }
                mContactsAdapter.notifyDataSetChanged();
            }
        });
    	spinnerELVDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dialog exposes the picked region and department as fields, read here once it
                // closes.
                qy = spinnerELVDialog.qy;
                bmmc = spinnerELVDialog.bmmc;
                Log.v("分组旋转", "区域：" + qy + "  部门名称：" + bmmc + "  ___");
                if (qy == null || qy.equals("") || qy.equals("全部联系人")) {
                    qy = "%";
                }
                if (bmmc == null || bmmc.equals("") || bmmc.equals("全部联系人")) {
                    bmmc = "%";
                }
                // Maps the "no department" label to an empty pattern, so BMMC like '' matches only
                // an empty department.
                if (bmmc.equals("无部门人员")) {
                    bmmc = "";
                }

                // Identity comparison; it holds when the values were set to the "%" literal just
                // above, since equal string literals share one instance.
                if (qy == "%" && bmmc == "%") {
                    spinner.setText("全部联系人");
                } else if (qy == "%") {
                    spinner.setText("全部联系人 —— " + bmmc);
                } else if (bmmc == "%" && qy != null) {
                    spinner.setText(qy + "");
                } else if (bmmc == "") {
                    spinner.setText(qy + " —— 无部门人员");
                } else {
                    spinner.setText(qy + " —— " + bmmc);
                }
                // Requeries with the new filter, unchecks every row and rebinds so the list
                // redraws from position 0.
                searchContact(searchEdit.getText().toString(), qy, bmmc);
                for (int i=0;i<aList.size();i++) {
                    hashMap.put(i, false);
                }
                mContactsAdapter.Set(aList);
                m_ListActivity.setListAdapter(mContactsAdapter);
            }
        });
    	
    	ivClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which reloads the list without a
                // keyword.
                searchEdit.setText("");
            }
        });
    	
    	searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (!s.toString().equals("")) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs a full database query on every edit; the selection is reset after rebinding
                // because the old positions no longer point at the same people.
                searchContact(searchEdit.getText().toString(), qy, bmmc);
                mContactsAdapter.Set(aList);
                m_ListActivity.setListAdapter(mContactsAdapter);
                for (int i=0;i<aList.size();i++) {
                    hashMap.put(i, false);
                }
            }
        });
    	submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reset before each collection so repeated taps on submit don't append to earlier
                // selections.
                memberNumbers = "";
                name = "";
                member.clear();

                for (int i = 0; i < aList.size(); i++) {
                    if (hashMap.get(i)) {
                        memberNumbers = (memberNumbers + aList.get(i).s_num + ",");
                        name = (name + aList.get(i).name + ",");
                        member.add(aList.get(i).s_num);

                    }
                }
                // Drops the trailing comma, for example "a,b," becomes "a,b"; name is trimmed the
                // same way.
                if (memberNumbers.length() > 0) {
                    memberNumbers = memberNumbers.substring(0,
                            memberNumbers.length() - 1);
                    name = name.substring(0, name.length() - 1);
                    Log.v("number list", memberNumbers);
                }
                
                if (memberNumbers.equals("")) {
                    Toast.makeText(m_ListActivity, "请选择要邀请的成员", Toast.LENGTH_SHORT).show();
                } else { // 弹确认框
                    // Checks connectivity before offering the confirmation, since confirming
                    // starts the network request.
                    if (!NetStatus.isConnecting(context)) {

                        Toast.makeText(m_ListActivity, "网络异常", Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                m_ListActivity)
                                .setTitle("你确定踢出以下成员吗")
                                .setMessage(name)
                                .setPositiveButton("确定", deleteConfirmListener)
                                .setNegativeButton("取消",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                            }
                                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            }
        });
    }

    /**
     * One row: name from column XM, s_num from CH and l_qp from QP, as filled by searchContact.
     */
    private class MyContacts {
        public String name;
        public String s_num;
        public String l_qp;

        public MyContacts(String n, String sn, String qp) {
            this.name = n;
            this.s_num = sn;
            this.l_qp = qp;
        }
    }

    /**
     * Caches the row views in the row's tag so findViewById runs only when a row is inflated.
     */
    public class ViewHolder {
        TextView mName;
        MyContacts mMyContacts;
        TextView mNumber;
        TextView tv_catalog;
    }

    /**
     * Adapter over the list passed to Set, which in this activity is always aList, so counts and
     * items track each search.
     */
    class ContactsAdapter extends BaseAdapter {
        private ArrayList<MyContacts> conList;
        /**
         * Position drawn with a red background; -1 matches no row.
         */
        private int selectItem = -1;

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

        public void Set(ArrayList<MyContacts> list) {
            this.conList = list;
        }

        @Override
        public int getCount() {
            return conList.size();
        }

        @Override
        public MyContacts getItem(int position) {
            return conList.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;

            // Inflates a new row only when there is no recycled view or it carries no holder.
            if (v == null || v.getTag() == null) {
                v = (View) LayoutInflater.from(context).inflate(
                        R.layout.muticontact_row, null);
                // 建立列表项的view对象
                holder = new ViewHolder();
                holder.mName = (TextView) v.findViewById(R.id.name);
                holder.mNumber = (TextView) v.findViewById(R.id.number);
                holder.tv_catalog = (TextView) v.findViewById(R.id.tv_catalog);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            holder.mMyContacts = getItem(position);
            holder.mName.setText(holder.mMyContacts.name);
            // The number view is blanked and hidden, so each row shows only the name and its
            // checkbox.
            holder.mNumber.setText("");
            holder.mNumber.setVisibility(View.GONE);
            v.setTag(holder);
            if (position == selectItem) {
                v.setBackgroundColor(0xFFFF0000);
            } else
                v.setBackgroundColor(0);

            // 获得当前position所对应的数据
            String catalog = "";
            // Section letter is the first character of the full pinyin; a null or empty QP leaves
            // it as "".
            if (StringUtil.isNotEmpty(holder.mMyContacts.l_qp)) {
                try {
                    catalog = holder.mMyContacts.l_qp.substring(0, 1);
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    catalog = "#";
                }
            }
            // The first row always shows its letter; a later row shows it only when it differs
            // from the previous row's, for example "ZHAOSI" followed by "ZHANGSAN" gives "Z" once.
            if (position == 0) {
                holder.tv_catalog.setVisibility(View.VISIBLE);
                holder.tv_catalog.setText(catalog);
            } else {
                String lastCatalog;
                try {
                    // Reads the previous row from aList, the same list the adapter shows; a null
                    // or empty QP there falls back to "#".
                    lastCatalog = aList.get(position - 1).l_qp.substring(0, 1);
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                    lastCatalog = "#";
                } catch (NullPointerException e) {
                    lastCatalog = "#";
                }
                if (catalog.equals(lastCatalog)) {
                    holder.tv_catalog.setVisibility(View.GONE);
                } else {
                    holder.tv_catalog.setVisibility(View.VISIBLE);
                    holder.tv_catalog.setText(catalog);
                }
            }
            CheckBox checkbox = (CheckBox) v.findViewById(R.id.cb);
            // The checkbox is restored from hashMap on every bind because recycled rows keep the
            // previous row's checked state.
            checkbox.setChecked(hashMap.get(position));
            return v;
        }
    }

    DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Endpoint built from the configured IM host and helper path.
            String url = host + "/" + GlobalVariable.IMHELPERPY
                    + "/autofun/ofroom/delMember.py";
            HashMap<String, String> param = new HashMap<String, String>();
            // czy carries the operator's own number from ParamMng; roomname carries the room jid,
            // not its display name.
            param.put("czy", params.GetPhoneNumber() + "");
            param.put("roomname", jid);
            param.put("member", memberNumbers);
            new ProgressDialog(m_ListActivity);
            // Stays on screen until the post completes, when the callback dismisses it.
            final ProgressDialog dialog1 = ProgressDialog.show(m_ListActivity, "系统提示",
                    "正在上传信息，请勿关闭");
            new MyNetProcess().setOnCompeleteListener(
                    new MyNetProcess.OnCompeleteListener() {

                        @Override
                        public void onComplete(boolean isSuccess, Object object) {
                            // Members are notified only when the server replied SUCCESS true. The
                            // progress dialog is dismissed, result code 2 is set and the activity
                            // finishes whether or not the post succeeded.
                            boolean removed = false;
                            try {
                                // Any reply that isn't a JSON object leaves removed false via the
                                // JSONException; optBoolean also gives false when SUCCESS is
                                // absent.
                                removed = isSuccess && object != null
                                        && new JSONObject(object.toString()).optBoolean("SUCCESS");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (removed) {
                                Log.v("add new member", object.toString());
                                noticeOthers(member);
                            } else {
                                Log.v("add new member", "没有返回json");
                            }
                            dialog1.dismiss();
                            // Result code 2 tells the calling screen that a removal was attempted.
                            setResult(2);
                            finish();
                        }
                    }).doPost(url, param, context);
        }
    };

    /**
     * Sends a removal notice to each number only while XMPPHelper reports a completed login and a
     * live connection; otherwise nothing is sent.
     */
    public void noticeOthers(ArrayList<String> member) {
        if (XMPPHelper.IS_LOGIN && !XMPPHelper.IS_LODING
                && XMPPHelper.getConnection().isConnected()) {

            // Notice text carries the room name in quotes, with the room jid after '@'.
            String msgStr = "管理员把你移出了\"" + roomname + "\"群@" + jid;
            for (int i = 0; i < member.size(); i++) {
                Log.v("member", member.get(i));
                String msg = MessageUtil.getMessage(member.get(i), msgStr,
                        5, 0);
                // Sets the shared chat target to the number on the fixed domain and opens a chat
                // to it, so each member gets a separate chat.
                XMPPHelper.SERVER_NAME = member.get(i) + "@wzim1";
                XMPPHelper.connectChat();
                if (msgStr.length() > 0 && XMPPHelper.chat != null) {
                    try {
                        XMPPHelper.chat.sendMessage(msg);
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Clears the shared target and chat so the next iteration connects afresh;
                    // this runs only when a chat was opened.
                    XMPPHelper.SERVER_NAME = "";
                    XMPPHelper.chat = null;
                }
            }
        }
    }

    /**
     * jason解析创建房间json并入库
     * 
     * @param jsonText
     */
    public boolean insertRoom(String jsonText) {
        // Returns the SUCCESS flag; only when it is true are the MSG fields stored as a room row,
        // with the database opened and closed around the insert.
        boolean flag = false;
        try {
            JSONObject json = new JSONObject(jsonText);
            flag = json.optBoolean("SUCCESS");
            if (flag) {
                JSONObject msgJson = json.optJSONObject("MSG");
                MyDB.open();
                ContentValues values = new ContentValues();
                values.put("Jid", msgJson.optString("roomJID"));
                values.put("Des", msgJson.optString("roomdes"));
                values.put("PassWord", msgJson.optString("roomPassword"));
                values.put("Title", msgJson.optString("roomtitle"));
                dba.insertDBRoom(values);
                MyDB.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Appends every non-empty region value, then every non-empty department value, to the spinner
     * labels; a database error is logged and leaves the labels gathered so far.
     */
    public void getGroup() {
        try {
            MyDB.open();
            Cursor c = dba.getGroup("qy");
            if (c.moveToFirst()) {
                do {
                    String value = c.getString(c.getColumnIndex("QY"));
                    if (value.length() > 0) {
                        list.add(value);
                    }
                } while (c.moveToNext());
            }
            c.close();
            c = dba.getGroup("bmmc");
            if (c.moveToFirst()) {
                do {
                    String value = c.getString(c.getColumnIndex("BMMC"));
                    if (value.length() > 0) {
                        list.add(value);
                    }
                } while (c.moveToNext());
            }
            c.close();
            MyDB.close();
        } catch (SQLiteException e) {
            Log.v("getContacts caught", e.getMessage());
        }
    }

    /**
     * Picks a WHERE clause from the kind of search text, runs it over CH, XM and QP, and refills
     * aList with matching rows whose numbers appear in RoomInfoActivity.mList and aren't the
     * user's own.
     */
    public void searchContact(String searchString, String qy, String bmmc) {
        int input_type = getInputType(searchEdit.getText().toString());
        String[] projection = new String[] { "CH", "XM", "QP" };
        String selection;
        String[] selectionArgs = null;
        // 单引号加倍，使输入保持在SQL字符串常量内
        String keyword = searchString.replace("'", "''");
        // 号码
        if (input_type == 0) {
            if (bmmc == "全部联系人") {
                selection = " CH like '%" + keyword + "%'";
            } else {
                // Number search with a filter; for example keyword "138" with both patterns "%"
                // gives " CH like '%138%' and ( QY like '%' and BMMC like '%' )".
                selection = " CH like '%" + keyword
                        + "%' and ( QY like '" + qy + "' and BMMC like '" + bmmc
                        + "' )";
            }
        }

        else if (input_type == 1) {
            // 全拼或首字母
            if (bmmc == "全部联系人") {
                selection = "JP like '%" + keyword
                        + "%'or QP like '%" + keyword.toUpperCase() + "%'";
            } else {
                // Letter search matches JP as typed and QP upper-cased, for example "zs" gives JP
                // like '%zs%' or QP like '%ZS%'.
                selection = "( JP like '%" + keyword
                        + "%' or QP like '%" + keyword.toUpperCase()
                        + "%' ) and ( QY like '" + qy + "' and BMMC like '" + bmmc
                        + "')";
            }

        } else if (input_type == 2) {
            // 姓名
            if (bmmc == "全部联系人") {
                selection = "XM like '%" + keyword + "%'";
            } else {
                // Chinese-character search matches the keyword anywhere in the name.
                selection = "XM like '%" + keyword
                        + "%' and ( QY like '" + qy + "' and BMMC like '" + bmmc
                        + "')";
            }
        }
        else {
            if (bmmc == "全部联系人") {
                selection = null;
            } else if (bmmc.equals("%")) {
                // No usable keyword: the region is matched as a substring and the department isn't
                // filtered.
                selection = "QY like '%" + qy + "%'";
            } else {
                // Department compared by equality, so "" keeps only people with an empty
                // department.
                selection = "QY like '%" + qy + "%' and BMMC = '" + bmmc + "'";
            }
        }

        try {
            // Cleared in place rather than replaced so the adapter's reference stays valid.
            aList.clear();
            MyDB.open();
            Cursor c = dba.getContacts(projection, selection, selectionArgs,
                    null);
            if (c.moveToFirst()) {
                do {
                    String ch = c.getString(c.getColumnIndex("CH"));
                    String xm = c.getString(c.getColumnIndex("XM"));
                    String qp = c.getString(c.getColumnIndex("QP"));
                    MyContacts tmp = new MyContacts(xm, ch, qp);
                    // isExist returns false for numbers that are in the room list, so this keeps
                    // room members and drops the user's own number.
                    if (!isExist(ch) && !ch.equals(GlobalVariable.PHONE_NUMBER)) {
                        aList.add(tmp);
                    }

                } while (c.moveToNext());
            }
            c.close();
            MyDB.close();
        } catch (SQLiteException e) {
            Log.v("getContacts caught", e.getMessage());
        }

    }

    /**
     * Returns false as soon as item equals an entry of RoomInfoActivity.mList, and true when no
     * entry matches.
     */
    public boolean isExist(String item) {
        boolean flag = true;
        for (int i = 0; i < RoomInfoActivity.mList.size(); i++) {
            if (item.equals(RoomInfoActivity.mList.get(i))) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * Created during construction on the main thread, so the delayed hide runs on the UI thread.
     */
    private Handler handler = new Handler() {
    };

    @Override
    public void onTouchingLetterChanged(String s) {
        overlay.setText(s);
        overlay.setVisibility(View.VISIBLE);
        // Cancels any pending hide so repeated touches keep the letter visible for a full second
        // after the last one.
        handler.removeCallbacks(overlayThread);
        // 延迟一秒后执行，让overlay为不可见
        handler.postDelayed(overlayThread, 1000);
        // 判断用户选择的项目
        if (alphaIndexer(s) >= 0) {
            int position = alphaIndexer(s);
            m_ListActivity.setSelection(position);
        }
    }

    public int alphaIndexer(String s) {

        // For rows "BAI", "CHEN" and letter "C": row 0 misses and sets 0, row 1 matches and
        // returns 1; letter "Z" returns 0.
        int position = 27;
        for (int i = 0; i < aList.size(); i++) {
            if (aList.get(i).l_qp.startsWith(s)) {
                position = i;
                break;
            }
            position = 0;
        }
        return position;
    }

    /**
     * A Runnable posted to handler, not a separate thread; it hides the letter overlay.
     */
    private class OverlayThread implements Runnable {

        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    // 向通讯录添加联系人
    public boolean insert(String name, String phoneNumber) {
        // Adds a phone contact as a raw contact plus a name row and a mobile number row linked by
        // its id; returns true only when all three inserts finish without an exception, and
        // returns false at once for a null name.
        boolean result = false;
        if (name != null) {
            try {
                ContentResolver cr = getContentResolver();
                ContentValues values = new ContentValues();
                // 第一步：先把联系人ID存入到raw_contancts表，一次插入行
                Uri rawContactUri = cr.insert(RawContacts.CONTENT_URI, values);

                // 第二步：根据联系人ID，把姓名存入到data表
                long rawContactId = ContentUris.parseId(rawContactUri);
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                // These strings are the content item types of StructuredName and Phone.
                values.put(Data.MIMETYPE,
                        "vnd.android.cursor.item/name");
                values.put(StructuredName.DISPLAY_NAME, name);
                cr.insert(Data.CONTENT_URI, values);

                // 第三步：根据联系人ID，把电话存入到data表
                values.clear();
                values.put(Data.RAW_CONTACT_ID, rawContactId);
                values.put(Data.MIMETYPE,
                        "vnd.android.cursor.item/phone_v2");
                values.put(Phone.TYPE, Phone.TYPE_MOBILE);
                values.put(Phone.NUMBER, phoneNumber);
                cr.insert(Data.CONTENT_URI, values);
                result = true;
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Tests in order: digits only gives 0, letters only gives 1, any Chinese character anywhere
     * gives 2, anything else, including empty text, gives 3. For example "张3" gives 2 and "abc1"
     * gives 3.
     */
    int getInputType(String input) {
        String regEx_name = "[\\u4e00-\\u9fa5]";
        String regEx_py = "^[A-Za-z]+$";
        String regEx_number = "^\\d+$";
        Pattern pattern = Pattern.compile(regEx_number);
        Matcher matcher = pattern.matcher(input);
        boolean result = matcher.find();
        if (result) {
            return 0;
        } else if (Pattern.compile(regEx_py).matcher(input).find()) {

            return 1;
        } else if (Pattern.compile(regEx_name).matcher(input).find()) {
            return 2;
        } else {
            return 3; // 非法字符
        }

    }

}
