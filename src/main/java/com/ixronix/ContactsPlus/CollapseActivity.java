/*
 * Crash report screen. It shows the error text passed in the "ex" extra, prefixes it with the
 * Android release and device model, and uploads it on creation when the network is up. The upload
 * posts a SET_YJFK action with the text, the phone number from ParamMng, the package name and the
 * version code to the BaseQuestServ servlet. Along the way it stores the package name and code in
 * GlobalVariable. Restart opens ContactsPlusActivity and closes this screen, while Exit only
 * closes it.
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.netstatus.NetStatus;

import java.util.HashMap;

public class CollapseActivity extends Activity {
    private Context context;

    private Button btnRestart;
    private Button btnExit;
    /**
     * Error text; onCreate adds the device prefix, and upLog replaces an empty value with a fixed
     * message.
     */
    private String info = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collapse_activity);
        context =this;

        Bundle extras = getIntent().getExtras();
        info = extras.getString("ex");

        TextView tv = (TextView) findViewById(R.id.collapse_data);
        btnRestart = (Button) findViewById(R.id.collapse_restart);
        btnExit = (Button) findViewById(R.id.collapse_exit);

        // The view shows the text as received, before the device prefix is added.
        tv.setText(info);
        Log.e("err", ""+info);

        try{
            // Release R and model M give "@android R 机型：M@\n" followed by the original error text.
            info = "@android " + Build.VERSION.RELEASE + " 机型：" + Build.MODEL + "@\n" + info;
        }catch(Exception e){
            e.printStackTrace();
        }
        // Runs on every onCreate, so recreating this screen sends the report again.
        upLog();

        btnRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,ContactsPlusActivity.class);
                startActivity(intent);
                finish();
            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 上传错误信息.
     */
    private void upLog() {
        if (NetStatus.isConnecting(this)) {
            // init and refresh run before the phone number, ip and port are read from this
            // instance below.
            ParamMng paramMng = new ParamMng(this);
            paramMng.init();
            paramMng.refresh();
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("ACTION", "SET_YJFK");
            if (StringUtil.isEmpty(info))
                info = "没有获取到出错信息";
            GlobalVariable.PACKAGE_NAME = context.getPackageName();
            // If the package lookup fails, PACKAGE_CODE keeps whatever value it held before.
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(GlobalVariable.PACKAGE_NAME, 0);
                GlobalVariable.PACKAGE_CODE = String.valueOf(packageInfo.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            param.put("YJFK", info);
            param.put("SJHM", paramMng.GetPhoneNumber());
            param.put("SJLX", "android");
            param.put("BM",GlobalVariable.PACKAGE_NAME);
            param.put("BBH",GlobalVariable.PACKAGE_CODE);
            // The URL joins ParamMng's ip and port with a colon and uses GlobalVariable.COM as the
            // path prefix.
            MyNetProcess nt = new MyNetProcess();

            nt.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

                @Override
                public void onComplete(boolean isSuccess, Object object) {
                    // The outcome is only printed; a failed upload is neither retried nor shown to
                    // the user.
                    System.out.println(isSuccess);
                    if (isSuccess) {
                        System.out.println(object.toString());
                    }
                }
            }).doPost(
                    "http://" + paramMng.m_ip + ":" + paramMng.m_port
                            + "/" + GlobalVariable.COM
                            + "/servlet/BaseQuestServ", param, context);
        }
    }
}
