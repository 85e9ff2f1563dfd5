/*
 * Signs a user in by phone number: it asks an SMS service for a verification code, checks the
 * typed code against a hash the service returns, then confirms the number with the app's own
 * server and stores the group data that server sends back. The first request
 * (login_btn_getmessage, then dataResponse) fills md5 and starts the resend countdown, and
 * dataResponse may detect an exempt number and call login itself. login runs the server check on a
 * worker thread through dxsqChech, which writes the phone number and group codes into ParamMng and
 * GlobalVariable. On success, push subscriptions are set up and updateAssistant refreshes the
 * assistant tables and downloads their images, while the worker thread waits on shared volatile
 * counters before finishing. Failures reach the UI thread through mHandler.
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.avos.avoscloud.PushService;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.myspark.util.XMPPHelper;
import com.ixronix.netstatus.MyHttpUrlConnectionUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.MyNetProcess.OnCompeleteListener;
import com.ixronix.netstatus.MyNetProcess.OnErrorListener;
import com.ixronix.skin.SkinPackageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Login_message extends Activity {

    /**
     * Message code posted by the login threads when the server check does not return "1"; mHandler
     * turns it into a toast and closes the screen.
     */
    static final int FAIL_GET_CONTACT = 0;
    /**
     * Phone number captured when a code is requested; btn_login refuses to proceed while it is
     * empty, so a code must be requested before logging in.
     */
    String number = "";
    public ProgressDialog myDialog = null;
    Context m_context;
    int zip;
    /**
     * Hash taken from the "chk" field of the code response. login compares the typed code's hash
     * with it, and dataResponse compares it with the exemption hash.
     */
    String md5;
    MyNetProcess mnp;
    /**
     * Set only by dataResponse when the server hash matches the all-nines exemption value; login
     * then skips the typed-code check.
     */
    boolean isExempt = false;
    /**
     * Read from the "islogin" extra: when true, a successful login opens ContactsUpdate2Activity,
     * otherwise it returns RESULT_OK to the caller.
     */
    boolean isLogin = false;
    ParamMng param;
    private Button btnGetMsg;
    private EditText mUser, etVerify;
    int err_code;
    int size_head, size_body;
    String err_msg;
    private MyDB myDB;
    TimeCount time;
    private LinearLayout ll_login;

    /**
     * Download counters shared between network callbacks and the login worker thread, hence
     * volatile. The two *Count fields start at -1, meaning the list has not arrived yet, and are
     * set to the number of rows stored; the other two count finished downloads. The login thread
     * spins until each pair is equal.
     */
    private volatile int assistant = 0;
    private volatile int assistantIcon = 0;
    private volatile int assistantCount = -1;
    private volatile int assistantIconCount = -1;
    /**
     * Closes the activity on any message it receives.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finish();
        }
    };

    /**
     * Package name, sent as the "app" query parameter of the server check.
     */
    private String app = "";

    /**
     * Built during field initialisation on the main thread, so its messages run on the UI thread;
     * this lets the worker threads show a toast and call finish safely.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FAIL_GET_CONTACT:
                    Toast.makeText(m_context, "该号码未开通集团短号业务", Toast.LENGTH_LONG)
                            .show();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_login);
        m_context = this;

        // init and refresh load the stored parameters before anything reads them; btn_login and
        // dxsqChech repeat this on fresh instances.
        param = new ParamMng(m_context);
        param.init();
        param.refresh();
        app = m_context.getPackageName();
        myDB = new MyDB(m_context);
        // Opens the database through a static call after the instance is built; onDestroy closes
        // it through the same instance.
        MyDB.open();
        Bundle extrasBundle = getIntent().getExtras();
        if (extrasBundle != null) {
            isLogin = extrasBundle.getBoolean("islogin");
        }
        ll_login = (LinearLayout) findViewById(R.id.ll_login);
        mUser = (EditText) findViewById(R.id.login_user_edit);
        etVerify = (EditText) findViewById(R.id.login_user_verify);
        btnGetMsg = (Button) findViewById(R.id.login_btn_verify);
        ImageView ivBack = (ImageView) findViewById(R.id.login_iv_back);
        myDialog = new ProgressDialog(this);
        myDialog.setTitle("正在连接服务器");
        myDialog.setMessage("请等待...");

        // 60-second countdown with one tick per second, used to lock the request button after a
        // code is sent.
        time = new TimeCount(60000, 1000);

        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Applies the skin background only after ll_login has been looked up.
        changeInit();
    }


    /**
     * Picks the login background from an installed skin package if it has one. getIdentifier
     * returns 0 for a missing name, so the specific login image is tried first, then the generic
     * main image, then the bundled drawable. The bundled drawable is also used when no skin
     * resources are loaded.
     */
    private void changeInit() {
        if (SkinPackageManager.getInstance(this).mResources != null) {
            Resources mResource = SkinPackageManager.getInstance(this).mResources;
            int icon_main_img = mResource.getIdentifier("main_img", "drawable", "com.ixronix.skin_res");
            int icon_login_img_ll_login = mResource.getIdentifier("login_img_ll_login", "drawable", "com.ixronix.skin_res");
            if (icon_login_img_ll_login != 0) {
                ll_login.setBackgroundDrawable(mResource.getDrawable(icon_login_img_ll_login));
            } else if (icon_main_img != 0) {
                ll_login.setBackgroundDrawable(mResource.getDrawable(icon_main_img));
            } else {
                ll_login.setBackgroundResource(R.drawable.new_login_bg);
            }
        } else {
            ll_login.setBackgroundResource(R.drawable.new_login_bg);
        }
    }

    @Override
    protected void onDestroy() {
        System.out.println("destroy");
        // Pairs with the MyDB.open call in onCreate.
        myDB.close();
        super.onDestroy();
    }

    /**
     * Requests a verification code for the typed number. The request URL carries the number, the
     * configured channel and a key code derived from the number and a fresh timestamp. The dialog
     * is dismissed only when a non-null success response arrives and has been handed to
     * dataResponse; the error listener only prints the code.
     */
    public void login_btn_getmessage(View view) {
        if (StringUtil.isEmpty((mUser.getText() + ""))) {
            Toast.makeText(getApplicationContext(), "请输入号码", Toast.LENGTH_SHORT).show();
            return;
        }
        myDialog.show();
        // The empty check above looks at the raw text, so a number made only of spaces reaches
        // this point and is rejected after trimming.
        number = mUser.getText().toString().trim();
        if (number.equals(null) || number.equals("")) {
            myDialog.dismiss();
            Toast.makeText(getApplicationContext(), "请输入号码", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject para = new JSONObject();
        try {
            para.put("phone", number);
            para.put("channel", "dh-checkcode");
            para.put("checkcode", "1");
        } catch (Exception e) {
        }
        String timestamp = StringUtil.getTimestamp();
        String code = StringUtil.getKeycode(number, timestamp);
        String url = "https://sms.example/cmpp_client/servlet/CheckCodeV2?sjhm="
                + number + "&channel=" + GlobalVariable.CMPPCHANNEL
                + "&_keycode=" + code + "&_timestamp=" + timestamp;

        Log.v("url", url);
        mnp = new MyNetProcess()
                .setOnCompeleteListener(new OnCompeleteListener() {

                    @Override
                    public void onComplete(boolean isSuccess, Object object) {
                        if (isSuccess && object != null) {
                            System.out.println("jfk:" + object.toString());
                            dataResponse(object.toString());
                            mnp = null;
                            myDialog.dismiss();
                        }
                    }
                }).setOnErrorListener(new OnErrorListener() {

                    @Override
                    public void onError(int ErrorCode) {
                        System.out.println("ErrorCode:" + ErrorCode);
                    }
                });
        mnp.doGetWithoutCheck(url, m_context);
    }

    /**
     * Rebuilds the parameter store so login and the server check work on freshly loaded values.
     */
    public void btn_login(View v) {
        param = new ParamMng(m_context);
        param.init();
        param.refresh();

        if ((number == null) || number.equals("")) {
            Toast.makeText(getApplicationContext(), "请输入号码和验证码", Toast.LENGTH_SHORT)
                    .show();
        } else {
            login(isExempt);

        }

    }

    /**
     * Checks the code and runs the server check. The typed code's hash is the MD5 of the code
     * followed by the number with every "1" turned into "2": number 13812345678 with code 4321
     * hashes "432123822345678". This must equal md5 from the code response. An exempt number skips
     * that comparison. In both branches the network work runs on a new thread, and the dialog is
     * dismissed as soon as that thread starts, not when it ends.
     */
    private void login(boolean _isExempt) {
        String verify = etVerify.getText().toString();
        String verifyMD5 = MD5Encoder.encode(verify + number.replace("1", "2"));
        if (_isExempt) {
            myDialog.show();
            new Thread() {
                public void run() {
                    String strResult = null;

                    try {
                        // Stores the number before the server call; dxsqChech later reloads
                        // ParamMng and overwrites the group fields.
                        param.SetPhoneNumber(number);
                        TokenManager token = new TokenManager(m_context);
                        token.getToken();
                        String url = "http://" + GlobalVariable.IP
                                + GlobalVariable.PORT + "/"
                                + GlobalVariable.COM
                                + "/itf?czdm=dxsq&sjlx=android&charset=UTF-8&sjhm=" + number
                                + "&app=" + app;
                        // dxsqChech returns "1" for an accepted number and "2" when the reply is
                        // empty or the call throws; any other first field also falls into the
                        // failure branch below.
                        strResult = dxsqChech(url, number);

                        Log.v("strResult", strResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs in finally so that an exception in the try still leads to either
                        // the success path or the failure message.
                        if ("1".equals(strResult)) {
                            String phonenumber = param.GetPhoneNumber();
                            String jgbm = param.GetJGBM();
                            String jtbm = param.GetJTBM();
                            // Subscribes to push channels for the group code ("JG"), the company
                            // code ("JT") and the phone number ("CH"), each only when its value is
                            // non-empty. dxsqChech has already unsubscribed the old values.
                            if (!(jgbm.equals(null)) && !jgbm.equals("")) {
                                PushService.subscribe(m_context, "JG" + jgbm,
                                        WelcomeActivity.class);
                            }
                            if (!(jtbm.equals(null)) && !jtbm.equals("")) {
                                PushService.subscribe(m_context, "JT" + jtbm,
                                        WelcomeActivity.class);
                            }
                            if (!(phonenumber.equals(null))
                                    && !phonenumber.equals("")) {
                                PushService.subscribe(m_context, "CH"
                                        + phonenumber, WelcomeActivity.class);
                            }
                            Log.v("succese", number);
                            if (isLogin) {
                                Intent intent = new Intent(Login_message.this,
                                        ContactsUpdate2Activity.class);
                                intent.putExtra("islogin", true);
                                startActivity(intent);
                            } else {
                                setResult(RESULT_OK);
                            }
                            // Starts both assistant downloads, then spins until every started
                            // download has reported back. For example, three assistant rows and
                            // two icon rows set the counts to 3 and 2, and the loop ends once the
                            // completion callbacks have raised the finished counters to 3 and 2. A
                            // failed list request sets its count to 0, which matches an untouched
                            // finished counter of 0.
                            updateAssistant();
                            // wait until all assistant images and icons are downloaded
                            while (assistant != assistantCount || assistantIcon != assistantIconCount) {

                            }
                            // 取消SDK长链接
                            XMPPHelper.disConnect();
                            finish();
                        } else {
                            // Failure goes through mHandler because this code runs off the UI
                            // thread.
                            Message msg = new Message();
                            msg.what = FAIL_GET_CONTACT;
                            msg.obj = 1;
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            }.start();
            myDialog.dismiss();
        } else {
            Log.v("isEmpty", "没有");
            // Without exemption an empty code is rejected before any hashing result is used.
            if (verify.equals("")) {
                Toast.makeText(getApplicationContext(), "请输入验证码",
                        Toast.LENGTH_SHORT).show();
                return;
            } else {

                // Only a match with the server hash lets the second worker thread start; a
                // mismatch just shows an error toast.
                if (verifyMD5.equals(md5)) {
                    myDialog.show();
                    new Thread() {
                        public void run() {
                            String strResult = null;

                            try {
                                param.SetPhoneNumber(number);
                                TokenManager token = new TokenManager(m_context);
                                token.getToken();
                                String url = "http://" + GlobalVariable.IP
                                        + GlobalVariable.PORT
                                        + "/"
                                        + GlobalVariable.COM
                                        + "/itf?czdm=dxsq&sjlx=android&charset=UTF-8&sjhm=" + number
                                        + "&app=" + app;
                                strResult = dxsqChech(url, number);

                                Log.v("strResult:", strResult);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if ("1".equals(strResult)) {
                                    String phonenumber = param.GetPhoneNumber();
                                    String jgbm = param.GetJGBM();
                                    String jtbm = param.GetJTBM();
                                    if (!(jgbm.equals(null))
                                            && !jgbm.equals("")) {
                                        PushService.subscribe(m_context, "JG"
                                                + jgbm, WelcomeActivity.class);
                                    }
                                    if (!(jtbm.equals(null))
                                            && !jtbm.equals("")) {
                                        PushService.subscribe(m_context, "JT"
                                                + jtbm, WelcomeActivity.class);
                                    }
                                    if (!(phonenumber.equals(null))
                                            && !phonenumber.equals("")) {
                                        PushService.subscribe(m_context, "CH"
                                                + phonenumber,
                                                WelcomeActivity.class);
                                    }

                                    if (isLogin) {
                                        Intent intent = new Intent(
                                                Login_message.this,
                                                ContactsUpdate2Activity.class);
                                        intent.putExtra("islogin", true);
                                        System.out.println("isLogin");
                                        startActivity(intent);
                                    } else {
                                        setResult(RESULT_OK);
                                    }
                                    updateAssistant();

                                    // wait until all assistant images and icons are downloaded
                                    while (assistant != assistantCount || assistantIcon != assistantIconCount) {

                                    }
                                    // 取消SDK长链接
                                    XMPPHelper.disConnect();
                                    finish();
                                } else {
                                    Message msg = new Message();
                                    msg.what = FAIL_GET_CONTACT;
                                    msg.obj = 1;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        }
                    }.start();
                    myDialog.dismiss();
                } else {
                    Toast.makeText(getApplicationContext(), "验证码错误",
                            Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    /**
     * Calls the app server to confirm the number and stores the reply. A key-code and timestamp
     * query is appended with "&" or "?" depending on whether the URL already has a query. The
     * reply is split on "#": field 0 is the result, 1 the company code, 2 the group code, 4 a
     * name, 5 the company name and 6 the group name, and field 3 is not read. A reply with fewer
     * than seven fields throws, and the catch turns that into "2".
     */
    public String dxsqChech(String url, String sjhm) {
        String result;
        if (url.contains("?")) {
            url += "&" + StringUtil.getCodeTimestampUrl(sjhm);
        } else {
            url += "?" + StringUtil.getCodeTimestampUrl(sjhm);
        }
        Log.v("dxsqChech url-->", url);
        try {
            MyHttpUrlConnectionUtil myHttpUrlConnectionUtil = new MyHttpUrlConnectionUtil();
            result = myHttpUrlConnectionUtil.doGetReturnStrWithoutKeyCode(url);
            if (!StringUtil.isEmpty(result)) {
                Log.v("result str:", result);
                String[] str = result.split("#");
                result = str[0];
                param = new ParamMng(this);
                param.init();
                param.refresh();
                // Each old push channel is unsubscribed just before its stored value is replaced,
                // so the unsubscribe uses the previous value.
                PushService.unsubscribe(m_context, "CH" + param.GetPhoneNumber());
                param.SetPhoneNumber(number);
                // GlobalVariable.PHONE_NUMBER and GlobalVariable.JTBM must be set here, because
                // updateAssistant builds its request URLs from them after this call returns.
                GlobalVariable.PHONE_NUMBER = number;
                PushService.unsubscribe(m_context, "JT" + param.GetJTBM());
                param.SetJTBM(str[1]);
                GlobalVariable.JTBM = str[1];
                PushService.unsubscribe(m_context, "JG" + param.GetJGBM());
                param.SetJGBM(str[2]);
                param.SetXM(str[4]);
                param.SetJTMC(str[5]);
                param.SetJGMC(str[6]);
                // Clears the cached counters and area values so they are fetched again for the new
                // number.
                param.SetWEBCOUNT("");
                param.SetTIME("");
                param.setDefualtQY("");
                param.setQY("");

            } else {
                // An empty reply is reported as "2", which login treats as failure.
                result = "2";
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "2";
        }
        return result;

    }

    /**
     * Handles the code-request reply. With resultcode "0" it stores "chk" in md5, builds a string
     * of cklen nines (cklen 4 gives "9999"; a missing cklen falls back to "999999") and starts the
     * countdown. Any other code shows the server message, and codes "1" and "9" also show a fixed
     * notice. If md5 equals the hash of those nines plus the number with "1" turned into "2", the
     * number is exempt and login runs at once. On a non-zero code md5 keeps its earlier value; if
     * none was set yet, that comparison throws and the catch ends the method.
     */
    void dataResponse(String str_result) {
        try {
            JSONObject result = new JSONObject(str_result);
            JSONObject subResult;
            String resultCode = result.getString("resultcode");

            String resultmsg;
            String strmd = "";
            if (resultCode.equals("0")) {
                subResult = new JSONObject(result.getString("data"));
                md5 = subResult.getString("chk");
                try {
                    int cklen = subResult.getInt("cklen");
                    for (int i = 0; i < cklen; i++) {
                        strmd += "9";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    strmd = "999999";
                }

                // Locks the request button for 60 seconds once a code has been issued.
                time.start();
            } else {
                resultmsg = result.optString("resultmsg");
                Toast.makeText(m_context, "" + resultmsg, Toast.LENGTH_SHORT)
                        .show();
            }

            if (resultCode.equals("1")) {
                Toast.makeText(m_context, "该号码不属于集团短号，无法获取验证", Toast.LENGTH_SHORT)
                        .show();
            }
            if (resultCode.equals("9")) {
                Toast.makeText(m_context, "该号码不属于集团短号，无法获取验证", Toast.LENGTH_SHORT)
                        .show();
            }
            if (md5.equals(MD5Encoder.encode(
                    strmd + number.replace("1", "2")))) {
                Toast.makeText(m_context, "该号码已经开通免验证    ",
                        Toast.LENGTH_SHORT).show();
                isExempt = true;
                login(isExempt);
                Log.v("md5", "MD5正确  md5:" + md5 + "   " + MD5Encoder.encode("999999") + "  " + MD5Encoder.encode("9999"));
            } else {
                Log.v("md5", "MD5不正确  md5:" + md5 + "   " + MD5Encoder.encode("999999") + "  " + MD5Encoder.encode("9999"));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps a server status code to a readable message and toasts it; a code not in the map yields
     * null, which StringUtil.isEmpty is expected to reject so that nothing is shown.
     */
    private void msgAlert(String msg) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("WZ_SUCCESS", "成功");
        hashMap.put("WZ_NOT_IN_WHITE", "发送号码不在白名单中");
        hashMap.put("WZ_LESS_INTERVAL", "间隔时间未到");
        hashMap.put("WZ_DB_EXCEPTION", "数据库错误");
        hashMap.put("WZ_NO_SERVER", "不存在的短信服务");
        hashMap.put("WZ_NO_CHANNEL", "不存在的频道");
        hashMap.put("WZ_NO_CHANNEL_CAUSE_BY_ERROR_CONFIG_IN_T_SMS_CHANNEL", "由于配置错误导致的频道不存在");
        hashMap.put("WZ_CMPP_SENDMSG_ERROR", "CMPP发送短信异常");
        hashMap.put("WZ_PARA_NULL", "整个参数为空");
        hashMap.put("WZ_PARA_PHONE", "电话为空");
        hashMap.put("WZ_PARA_MSG", "MSG为空");
        hashMap.put("WZ_PARA_SPCODE", "SPCODE为空");
        hashMap.put("WZ_PARA_CHANNEL", "CHANNEL为空");
        hashMap.put("WZ_PARA_CHK_ONLY", "CHANNEL只允许验证码");
        hashMap.put("WZ_PARA_CHK", "验证码字段错误");
        hashMap.put("WZ_DES_ERROR", "DES错误");
        hashMap.put("WZ_SJHM_NEQ_PHONE_ERROR", "sjhm和phone不等，用于加密接口");
        hashMap.put("WZ_UNDEFINE", "未定义");
        String alert = hashMap.get(msg);
        if (!StringUtil.isEmpty(alert)) {
            Toast.makeText(this, "" + alert, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Refreshes the assistant data. It makes sure both storage folders exist, empties them, then
     * fires two asynchronous GETs: the assistant list for the company and phone number, and the
     * icon list for the company. Each reply replaces its table and then starts the image
     * downloads, and the counters it sets are what the login thread waits on.
     */
    private void updateAssistant() {
        File dirPath = new File(GlobalVariable.STORAGE_PATH + "Assistant/");
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
        File dirPath2 = new File(GlobalVariable.STORAGE_PATH + "AssistantIcon/");
        if (!dirPath2.exists()) {
            dirPath2.mkdirs();
        }
        deleteFile();
        String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.COM + "/servlet/BaseQuestServ" + "?ACTION=GET_DM_TZLX&JTBM=" + GlobalVariable.JTBM + "&SJHM=" + GlobalVariable.PHONE_NUMBER;
        System.out.println(url);
        new MyNetProcess().setOnCompeleteListener(new OnCompeleteListener() {

            @Override
            public void onComplete(boolean isSuccess, Object object) {
                // Setting the count first means the waiting loop sees 0 even when the request
                // fails or the JSON is unusable.
                assistantCount = 0;
                if (isSuccess) {
                    try {
                        // The old rows are removed before parsing, so a parse error leaves the
                        // table with only the rows inserted before the error.
                        myDB.deleteAssistant();
                        JSONObject allData = new JSONObject(object.toString());
                        if (allData.getBoolean("SUCCESS")) {
                            JSONArray data = new JSONArray(allData.getString("MSG"));
                            for (int i = 0; i < data.length(); i++) {
                                ContentValues cValues = new ContentValues();
                                JSONObject subdata = new JSONObject(data.getString(i));
                                Iterator<?> subKeys = subdata.keys();
                                // Every key of the JSON object becomes a column of the same name,
                                // so the server field names must match the table columns.
                                while (subKeys.hasNext()) {
                                    String keyString = (String) subKeys.next();
                                    String valueString = subdata.getString(keyString);
                                    cValues.put(keyString, valueString);
                                }
                                assistantCount++;
                                myDB.insertAssistant(cValues);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs in finally so that downloads start for whatever rows were stored,
                        // even after a parse error.
                        updateAssistantImagePath();
                    }
                }
            }
        }).setOnErrorListener(new OnErrorListener() {

            @Override
            public void onError(int ErrorCode) {
            }
        }).doGet(url, this);
        // The icon list is filtered only by company code, unlike the assistant list above.
        url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/" + GlobalVariable.COM + "/servlet/BaseQuestServ" + "?ACTION=GET_DM_TZLX_ICON&JTBM=" + GlobalVariable.JTBM;
        new MyNetProcess().setOnCompeleteListener(new OnCompeleteListener() {
            @Override
            public void onComplete(boolean isSuccess, Object object) {
                assistantIconCount = 0;
                if (isSuccess) {
                    try {
                        Log.d("获取图标", object.toString() + "");
                        param = new ParamMng(m_context);
                        param.init();
                        myDB.deleteAssistantIcon();
                        JSONObject allData = new JSONObject(object.toString());
                        if (allData.getBoolean("SUCCESS")) {
                            // The whole icon reply is also kept in the parameter store, and the
                            // "plsx" value is saved separately through setIsShowCH.
                            param.setDM_Icon(object.toString());
                            JSONArray data = new JSONArray(allData.getString("MSG"));
                            for (int i = 0; i < data.length(); i++) {
                                ContentValues cValues = new ContentValues();
                                JSONObject subdata = new JSONObject(data.getString(i));
                                Iterator<?> subKeys = subdata.keys();
                                while (subKeys.hasNext()) {
                                    String keyString = (String) subKeys.next();
                                    String valueString = subdata.getString(keyString);
                                    cValues.put(keyString, valueString);
                                    if ("plsx".equals(keyString)) {
                                        param.setIsShowCH(subdata.optString(keyString));
                                    }
                                }
                                assistantIconCount++;
                                myDB.insertAssistantIcon(cValues);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        updateAssistantIconImagePath();
                    }
                }

            }

        }).setOnErrorListener(new OnErrorListener() {

            @Override
            public void onError(int ErrorCode) {
            }
        }).doGet(url, this);
    }

    /**
     * Removes the files directly inside both download folders; listFiles returns null when a
     * folder is missing or unreadable, and that case is skipped.
     */
    private void deleteFile() {
        File file = new File(GlobalVariable.STORAGE_PATH + "Assistant/");
        File[] files = file.listFiles();
        if (files != null) {
            for (File pic : files) {
                pic.delete();
            }
        }
        File file2 = new File(GlobalVariable.STORAGE_PATH + "AssistantIcon/");
        File[] files2 = file2.listFiles();
        if (files2 != null) {
            for (File pic : files2) {
                pic.delete();
            }
        }
    }


    private void updateAssistantIconImagePath() {
        Cursor cursor = myDB.queryAssistantIcon();
        String path = GlobalVariable.STORAGE_PATH + "AssistantIcon/";
        List<ContentValues> contentx = new ArrayList<ContentValues>();
        try {
            while (cursor.moveToNext()) {
                ContentValues cValues = new ContentValues();
                String post = GlobalVariable.IP + GlobalVariable.PORT;

                String url = "http://" + post + cursor.getString(cursor.getColumnIndex("url"));
                String name = url.substring(url.lastIndexOf("/") + 1, url.length());
                cValues.put("url", path + name);
                cValues.put("id", cursor.getInt(cursor.getColumnIndex("id")));
                cValues.put("link", url);
                contentx.add(cValues);
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }
        if (contentx.size() > 0) {
            for (int i = 0; i < contentx.size(); i++) {
                File file = new File(contentx.get(i).getAsString("url"));
                String url = contentx.get(i).getAsString("link");
                final ContentValues cValues = new ContentValues();
                cValues.put("url", contentx.get(i).getAsString("url"));
                cValues.put("id", contentx.get(i).getAsInteger("id"));
                new MyNetProcess().setOnCompeleteListener(new OnCompeleteListener() {
                    @Override
                    public void onComplete(boolean isSuccess, Object object) {
                        // Counted before the success check so that failed downloads also let the
                        // login thread's wait finish.
                        assistantIcon++;
                        if (isSuccess) {
                            try {
                                // Only a successful download replaces the row's url with the local
                                // file path, matched by id.
                                myDB.updateAssistantIcon(cValues);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).setOnErrorListener(new OnErrorListener() {


                    @Override
                    public void onError(int ErrorCode) {
                    }
                }).doDownload(url, file);
            }
        }
    }

    /**
     * Same flow as the icon downloads, but for assistant rows, using the "bz" column as the
     * server-relative image path and the Assistant folder for the local copy.
     */
    private void updateAssistantImagePath() {
        Cursor cursor = myDB.queryAssistant();
        String path = GlobalVariable.STORAGE_PATH + "Assistant/";
        List<ContentValues> contentx = new ArrayList<ContentValues>();
        try {
            while (cursor.moveToNext()) {
                ContentValues cValues = new ContentValues();
                String post = GlobalVariable.IP + GlobalVariable.PORT;

                String bz = "http://" + post + cursor.getString(cursor.getColumnIndex("bz"));
                String name = bz.substring(bz.lastIndexOf("/") + 1, bz.length());
                cValues.put("id", cursor.getInt(cursor.getColumnIndex("id")));
                cValues.put("bz", path + name);
                cValues.put("link", bz);
                contentx.add(cValues);
            }
        } catch (Exception e) {
        } finally {
            cursor.close();
        }

        if (contentx.size() > 0) {
            for (int i = 0; i < contentx.size(); i++) {
                File file = new File(contentx.get(i).getAsString("bz"));
                String url = contentx.get(i).getAsString("link");
                final ContentValues cValues = new ContentValues();
                cValues.put("bz", contentx.get(i).getAsString("bz"));
                cValues.put("id", contentx.get(i).getAsInteger("id"));
                new MyNetProcess().setOnCompeleteListener(new OnCompeleteListener() {

                    @Override
                    public void onComplete(boolean isSuccess, Object object) {
                        // Counted on every completion, successful or not, to match assistantCount.
                        assistant++;
                        if (isSuccess) {
                            try {
                                myDB.updateAssistant(cValues);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).setOnErrorListener(new OnErrorListener() {

                    @Override
                    public void onError(int ErrorCode) {
                    }
                }).doDownload(url, file);

            }
        }
    }


    /**
     * Drives the resend button. Each tick disables it and shows the whole seconds left, so 45300
     * ms left shows "45秒". When the time runs out the button is re-enabled with retry text.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            btnGetMsg.setText("重新验证");
            btnGetMsg.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            btnGetMsg.setEnabled(false);
            btnGetMsg.setText(millisUntilFinished / 1000 + "秒");
        }
    }


}
