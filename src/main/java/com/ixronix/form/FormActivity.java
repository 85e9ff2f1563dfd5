/*
 * Hosts the FillFormView for the "type" extra and passes results from child screens back into it.
 * onCreate builds the view into ll_view. onActivityResult sends each successful result to the view
 * by request code. onDestroy stops the view's location updates.
 */
package com.ixronix.form;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormActivity extends Activity{
   private String type;
   private ImageView iv_back;
   private LinearLayout ll_view;
   private Context context;
   private FillFormView ffv;
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.form_activity);
      context = this;
      Intent in = getIntent();
      // Null when the launching intent has no "type" extra, and it is passed on as is.
      type = in.getStringExtra("type");
      initView();
   }
   
   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
   }
   private void initView() {
      iv_back = (ImageView) findViewById(R.id.iv_back);
      ll_view = (LinearLayout) findViewById(R.id.ll_view);
      
      ffv = new FillFormView(context, type);
      ll_view.addView(ffv.getView());
      
      iv_back.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            FormActivity.this.finish();  
         }
      });
   };
   
   @Override
   protected void onDestroy() {
      super.onDestroy();
      // ffv is set in initView during onCreate, so it exists by the time the activity is
      // destroyed.
      ffv.stopLocation();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Results other than RESULT_OK, such as a cancel, are ignored and their data is never read.
      if(resultCode==RESULT_OK){
         switch (requestCode) {
         // A single "filepath" extra is wrapped in a one-element list, because setFile takes a
         // list.
         case 11:
            String filepath = data.getStringExtra("filepath");
            ArrayList<String> filelist = new ArrayList<String>();
            filelist.add(filepath);
            ffv.setFile(filelist);
            break;
         case 21:
            Toast.makeText(context, "选择了照片", Toast.LENGTH_SHORT).show();
            ArrayList<String> vlist = data.getStringArrayListExtra("imgs");
            ffv.setPic(vlist);
            break;
         // No extras are read here; the view is only told that a camera capture finished.
         case 22:
            ffv.setCamera();
            break;
            
         // Members arrive either as a JSON file named by "filename" or directly as "name" and "id"
         // extras.
         case 33:
            Bundle b = data.getExtras();
            String names = "";
            String name_id = "";
            String filename = data.getStringExtra("filename");
            if(!StringUtil.isEmpty(filename)){
               String str ;
               try {
                  str = StringUtil.readFile(filename,context);
                  JSONObject json = new JSONObject(str);
                  // optString gives "" for a missing key, and new JSONArray("") throws
                  // JSONException, which is reported by the toast below.
                  JSONArray jphone = new JSONArray(json.optString("phone"));
                  JSONArray jname = new JSONArray(json.optString("name"));
                  // Each later entry is prepended, so the lists come out reversed. For example,
                  // phone ["1","2","3"] with names ["A","B","C"] gives names "C,B,A" and name_id
                  // "3,2,1". The count comes from phone; a missing name yields "".
                  for(int i=0;i<jphone.length();i++){
                     if(i==0){
                        names = jname.optString(i);
                        name_id = jphone.optString(i);
                     }else{
                        names=jname.optString(i)+","+names;
                        name_id=jphone.optString(i)+","+name_id;
                     }
                  }
                  // Only reached after the whole file has parsed, so a read or parse failure
                  // leaves the form's members unchanged.
                  ffv.setMember(names,name_id);
               } catch (IOException e) {
                  e.printStackTrace();
                  Toast.makeText(context, "读取人员失败", Toast.LENGTH_SHORT).show();
               } catch (JSONException e) {
                  e.printStackTrace();
                  Toast.makeText(context, "读取人员失败", Toast.LENGTH_SHORT).show();
               }
            }else{
               ffv.setMember(b.getString("name"),b.getString("id"));
            }
            
            break;
         default:
            break;
         }
      }
   }
}
