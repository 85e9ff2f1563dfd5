/*
 * Refreshes cached server code tables. updateDM posts the JTBM from ParamMng to GET_DM_TZLX. On
 * success it stores the MSG array with setDM_TZLX and starts a background download of the icon
 * files named in each entry's bz field; a failed or array-less reply stores an empty string. Once
 * that reply arrives, it chains to updateIsShowCH, which GETs GET_DM_TZLX_ICON, stores the whole
 * reply with setDM_Icon and writes each entry's plsx value through setIsShowCH. Both requests go
 * through MyNetProcess and return nothing to the caller.
 */
package com.ixronix.newUI;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.myspark.util.BitmapUtil;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTzlx {
    private Context context;
    private ParamMng params;

    public UpdateTzlx(Context c){
        this.context=c;
        params=new ParamMng(context);
        params.init();

    }

    public void updateDM(){

        String url="http://"
                + GlobalVariable.IP
                + GlobalVariable.PORT
                + "/"
                + GlobalVariable.COM
                + "/servlet/BaseQuestServ?ACTION=GET_DM_TZLX";
        HashMap<String, String> param =new HashMap<String, String>();
        param.put("JTBM",params.GetJTBM());
        new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
            @Override
            public void onComplete(boolean isConnect, Object object) {
                // A null reply or a JSON parse error leaves the stored DM_TZLX value unchanged.
                if(object != null) {
                    try {
                        JSONObject json=new JSONObject(object.toString());
                        if (json.optBoolean("SUCCESS")){
                            JSONArray jarray = json.optJSONArray("MSG");
                            if(jarray != null) {
                                Log.v("jarray", jarray.toString());
                                params.setDM_TZLX(jarray.toString());
                                downPic(jarray.toString());
                            }else
                                params.setDM_TZLX("");
                        }else
                            params.setDM_TZLX("");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Sits outside the null check and the try, so the icon request follows every reply
                // to the first request.
                updateIsShowCH();
            }
        }).doPost(url,param,context);

    }

    private void updateIsShowCH(){
        // JTBM here comes from GlobalVariable in the query string, not from ParamMng as in
        // updateDM.
        String url = "http://"
                + GlobalVariable.IP
                + GlobalVariable.PORT
                + "/"
                + GlobalVariable.COM
                + "/servlet/BaseQuestServ" + "?"
                +"ACTION=GET_DM_TZLX_ICON"+"&"
                +"JTBM="+ GlobalVariable.JTBM;
        new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
            @Override
            public void onComplete(boolean isConnect, Object object) {
                // Requires isConnect as well as a non-null reply, unlike updateDM.
                if (object != null && isConnect) {
                    try {

                        Log.d("获取图标", object.toString() + "");
                        JSONObject jsonObject = new JSONObject(object.toString());
                        if (jsonObject.getBoolean("SUCCESS")==true) {
                            params.setDM_Icon(object.toString());


                            // MSG is read as a string and parsed again, which accepts either an
                            // array or a string holding one.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("MSG"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ContentValues cValues = new ContentValues();

                                JSONObject data = new JSONObject(jsonArray.getString(i));

                                Iterator<String> iterator = data.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    cValues.put(key, data.getString(key));
                                    // Each entry's plsx overwrites the one before, so the last
                                    // entry wins: plsx values 1 then 0 leave 0 stored.
                                    if ("plsx".equals(key)) {
                                        params.setIsShowCH(data.optString(key));

                                    }


                                }


                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).doGet(url, context);

    }

    public boolean isDate(){
        boolean flag=true;
        String dmDate=params.getDM_Date();
        if(StringUtil.isEmpty(dmDate)){
            flag=true;
        }

        return flag;
    }

    private void downPic(final String jsonarray){
        new Thread(){
            @Override
            public void run() {
                try {

                    JSONArray jarray =new JSONArray(jsonarray);
                    for (int i=0;i<jarray.length();i++){
                        String bz = (String) jarray.optJSONObject(i).opt("bz");
                        String[] ss = bz.split("/");
                        String filename = ss[ss.length-1];
                        File file=new File(GlobalVariable.STORAGE_PATH+ "Assistant/"+filename);
                        // A file with the same name is reused without any download. The inner try
                        // means one failed download does not stop the rest of the loop.
                        if (!file.exists()){
                            try {
                                if(bz.startsWith("http"))
                                    BitmapUtil.readBitmapByIn(bz, file);
                                else
                                    BitmapUtil.readBitmapByIn("http://"+GlobalVariable.IP+GlobalVariable.PORT+bz, file);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                super.run();
            }
        }.start();
    }
}
