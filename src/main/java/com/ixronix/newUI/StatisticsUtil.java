/*
 * Reports use of a feature to the server's SetGnsyqk endpoint. start posts STATE 0 and end posts
 * STATE 1. Each post carries JGBM, JTBM and the phone number from ParamMng, plus the action name
 * and access URL given at construction. When omitted, action stays null and access_url stays an
 * empty string. Replies are ignored, so callers never learn whether a post arrived.
 */
package com.ixronix.newUI;

import android.content.Context;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.netstatus.MyNetProcess;

import java.util.HashMap;

public class StatisticsUtil {
    private Context context;
    private String action;
    private ParamMng params;
    private String access_url="";

    /**
     * Each constructor calls params.init() before the start and end methods read from params.
     */
    public  StatisticsUtil(Context c){
        this.context=c;
        params=new ParamMng(context);
        params.init();
    }

    public  StatisticsUtil(Context c,String action_name){
        this.context=c;
        this.action=action_name;
        params=new ParamMng(context);
        params.init();
    }

    public  StatisticsUtil(Context c,String action_name,String ac_url){
        this.context=c;
        this.action=action_name;
        this.access_url=ac_url;
        params=new ParamMng(context);
        params.init();
    }

    public void start(){
        // IP and PORT are joined with no separator, so any colon must already be part of PORT.
        String url =  "http://"
                + GlobalVariable.IP
                + GlobalVariable.PORT
                + "/"
                + GlobalVariable.COM
                + "/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestBaseInfo&METHOD=SetGnsyqk";
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("JGBM", params.GetJGBM());
        param.put("JTBM", params.GetJTBM());
        param.put("SJHM", params.GetPhoneNumber());
        param.put("STATE","0");
        param.put("FUN_PATH",action);
        param.put("ACCESS_URL",access_url);
        // The completion listener is empty, so the post is fire-and-forget.
        new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
            @Override
            public void onComplete(boolean isConnect, Object object) {

            }
        }).doPost(url,param,context);
    }
    /**
     * Same request as start with STATE 1. Nothing enforces calling start first or pairing the two
     * calls.
     */
    public void end(){
        String url =  "http://"
                + GlobalVariable.IP
                + GlobalVariable.PORT
                + "/"
                + GlobalVariable.COM
                + "/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestBaseInfo&METHOD=SetGnsyqk";
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("JGBM", params.GetJGBM());
        param.put("JTBM", params.GetJTBM());
        param.put("SJHM", params.GetPhoneNumber());
        param.put("STATE","1");
        param.put("FUN_PATH",action);
        param.put("ACCESS_URL",access_url);
        new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
            @Override
            public void onComplete(boolean isConnect, Object object) {

            }
        }).doPost(url,param,context);
    }
}
