/*
 * Shows the comment thread of one flow instance and lets the user post a comment or reply to
 * someone. onCreate reads the instance id and a file key from the intent, builds the views, then
 * posts to the getcomments endpoint. The JSON reply is parsed into FlowCommentBean items, whose
 * user codes are turned into contact names through a cached lookup, and each item is inflated into
 * ll_cmt. Tapping a comment sets touser, which sendComment posts with the message, and the thread
 * is reloaded after every send callback. On destroy, the locally stored change list is updated for
 * this instance: its comment time is stamped with the current time and its unread mark is cleared.
 */
package com.ixronix.flow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.adapter.ChatFaceGridAdapter;
import com.ixronix.myspark.util.FaceUtil;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.slide.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowCommentActivity extends Activity {
    private GridView grid_face;
    private ImageView iv_back,iv_face;
    private LinearLayout ll_cmt;
    private EditText et_cmt;
    private TextView tv_send;
    private Context context;
    /**
     * flag names the local file that flowChange rewrites, and instid identifies the flow instance.
     * touser is the reply target, either "PUBLIC" or a user code; comment taps set it and
     * sendComment reads it.
     */
    private String flag,instid,touser;
    private    ArrayList<FlowCommentBean> flist=new ArrayList<FlowCommentBean>();
    //人名的缓存
    private HashMap<String,String>hashname=new HashMap<String, String>();

    /**
     * isFace tracks whether the face grid is shown. isFocus selects the branch in each comment
     * row's tap handler.
     */
    private boolean isFocus=false,isFace=false;
    private ParamMng params;
    private MyDB dba;
    private InputMethodManager mInput;
    private FaceUtil faceUtil;
    private ChatFaceGridAdapter cFaceGridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flow_comment_activity);
        context=this;
        instid=getIntent().getStringExtra("instid");
        flag= getIntent().getStringExtra("flag");
        params=new ParamMng(context);
        params.init();
        dba=new MyDB(context);
        mInput = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        faceUtil=new FaceUtil(context);
        // initView must run before getComment, because the parsed reply adds rows into ll_cmt.
        // params and dba must also exist first, since jsonParse and the row handlers use them.
        initView();
        getComment();
    }
    private void initView() {
        ll_cmt=(LinearLayout) findViewById(R.id.ll_cmt);
        et_cmt=(EditText) findViewById(R.id.et_cmt);
        tv_send=(TextView) findViewById(R.id.tv_send);
        iv_back=(ImageView) findViewById(R.id.iv_back);
        grid_face=(GridView) findViewById(R.id.grid_face);
        iv_face=(ImageView) findViewById(R.id.iv_face);
        tv_send.setOnClickListener(clickListener);
        iv_back.setOnClickListener(clickListener);
        cFaceGridAdapter=new ChatFaceGridAdapter(context);
        grid_face.setAdapter(cFaceGridAdapter);
        grid_face.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //表情
                int start = et_cmt.getSelectionStart();
                String content = et_cmt.getText().toString();
                if(content.equals("")){
                    content=GlobalVariable.FACES_STATIC_NAME[position];
                }else{
                    if (start == 0)
                        content=GlobalVariable.FACES_STATIC_NAME[position]+content;
                    else if(start == content.length())
                        content=content+GlobalVariable.FACES_STATIC_NAME[position];
                    else
                        content=content.substring(0,start)+GlobalVariable.FACES_STATIC_NAME[position]+content.substring(start, content.length());
                }
                // setText fires mTextWatcher, which may re-render faces and move the caret, so the
                // selection set on the next line is the one that stays.
                et_cmt.setText(content);
                // The caret goes one past the first ']' at or after the old caret position. If no
                // ']' is found, indexOf gives -1 and the caret goes to 0.
                et_cmt.setSelection(content.indexOf("]",start)+1);

            }
        });
        iv_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFace) {
                    grid_face.setVisibility(View.GONE);
                    isFace=false;
                }else{
                    // The adapter is set again on every show.
                    grid_face.setVisibility(View.VISIBLE);
                    grid_face.setAdapter(cFaceGridAdapter);
                    isFace=true;
                }
            }
        });
        et_cmt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an empty input drops any reply target. sendComment turns the empty
                // touser into "PUBLIC".
                if(et_cmt.getText().toString().equals("")){
                    touser="";
                    et_cmt.setHint("发表评论");
                }
            }
        });
        et_cmt.addTextChangedListener(mTextWatcher);
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_send:
                    // If StringUtil.isEmpty reports the text as empty, only a toast is shown and
                    // no request is made.
                    if(StringUtil.isEmpty(et_cmt.getText().toString())){
                        Toast.makeText(context, "请输入内容", Toast.LENGTH_SHORT).show();
                    }else{
                        sendComment(et_cmt.getText().toString());
                    }
                    break;

                default:
                    break;
            }
        }
    };
    //根据code获取名字
    private String getName(String code){
        String name="";
        if(code.equals("PUBLIC")){
            name="";
        }else{
            name=hashname.get(code);
            if(StringUtil.isEmpty(name)){
                name=dba.getContactsNameByAll(code);
                hashname.put(code, name);
            }
        }
        return name;
    }
    private void getComment() {
        String url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.FLOW_COM+"/task/getcomments";
        HashMap<String,String>param=new HashMap<String,String>();
        param.put("instid", ""+instid);
        // Failed or null replies are ignored, so the rows already shown stay in place.
        new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
            @Override
            public void onComplete(boolean isSuccess, Object object) {
                if(isSuccess){
                    if(object!=null){
                        jsonParse(object.toString());
                    }
                }

            }
        }).doPost(url, param,context);
    }
    private void jsonParse(String str) {
        try {
            JSONObject json=new JSONObject(str);
            boolean success=json.optBoolean("SUCCESS");
            // The list and the rows are replaced only when SUCCESS is true. They are cleared
            // before MSG is parsed.
            if(success){
                flist.clear();
                ll_cmt.removeAllViews();
                // MSG carries the comment array as JSON text, so it is parsed a second time.
                JSONArray jarray=new JSONArray(json.optString("MSG"));
                // The database is opened once for the whole loop, because getName may query
                // contacts for every item.
                dba.open();
                FlowCommentBean fcb;
                for(int i=0;i<jarray.length();i++){
                    JSONObject j=jarray.optJSONObject(i);
                    fcb=new FlowCommentBean();
                    fcb.setAid(j.optString("aid"));
                    fcb.setInstid(j.optString("instid"));
                    fcb.setCzsj(j.optString("czsj"));
                    fcb.setFrom(j.optString("fromuser"));
                    fcb.setTo(j.optString("touser"));
                    fcb.setMsg(j.optString("msg"));
                    // Both ends of each comment get a name. A "PUBLIC" target gets an empty one.
                    fcb.setToname(getName(fcb.getTo()));
                    fcb.setFromname(getName(fcb.getFrom()));
                    flist.add(fcb);
                    addCommentView(fcb);
                }
                dba.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e) {

        }
    }
    /**
     * Inflates one comment row. The header reads "from 回复 to" in colour when the comment has a
     * target, or only the author otherwise. Tapping the row sets the reply target.
     */
    private void addCommentView(final FlowCommentBean fcb) {
        View v=LayoutInflater.from(context).inflate(R.layout.friend_circle_content_item, null);
        CircleImageView view=(CircleImageView) v.findViewById(R.id.iv_head);
        TextView tv_name=(TextView) v.findViewById(R.id.tv_name);
        TextView tv_time=(TextView) v.findViewById(R.id.tv_time);
        TextView tv_content=(TextView) v.findViewById(R.id.tv_content);
        tv_time.setText(fcb.getCzsj());
        // faceUtil.parseFace renders face codes in the message for display.
        tv_content.setText(faceUtil.parseFace(fcb.getMsg()));
        if(!fcb.getTo().equals("PUBLIC")){
            tv_name.setText(Html.fromHtml("<font  color=#0085d0>"+fcb.getFromname()+"</font><font  color=#000000>"+"回复"+"</font><font  color=#0085d0>"+fcb.getToname()+"</font><font  color=#000000>"));
        }else{
            tv_name.setText(Html.fromHtml("<font  color=#0085d0>"+fcb.getFromname()+"</font><font  color=#000000>"+""));
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFocus){
                    et_cmt.clearFocus();
                    mInput.hideSoftInputFromWindow(et_cmt.getWindowToken(), 0);
                }else{
                    mInput.showSoftInput(et_cmt, 0);
                    et_cmt.requestFocus();
                    // Codes are compared with the user's own phone number, which sendComment sends
                    // as fromuser. Tapping your own comment switches back to a public comment;
                    // tapping anyone else's makes a reply to its author.
                    if(fcb.getFrom().equals(params.GetPhoneNumber())){
                        et_cmt.setHint("发表评论");
                        touser="PUBLIC";
                    }else{
                        et_cmt.setHint("回复"+fcb.getFromname());
                        touser=fcb.getFrom();
                    }
                }
            }
        });
        // Rows are appended in the order the server returned them.
        ll_cmt.addView(v);
    }
    private void sendComment(String msg) {
        // A missing target means a public comment.
        if(StringUtil.isEmpty(touser)){
            touser="PUBLIC";
        }
        String url="http://"+GlobalVariable.IP+GlobalVariable.PORT+"/"+GlobalVariable.FLOW_COM+"/task/comment";
        HashMap<String,String>param=new HashMap<String,String>();
        // The "" prefix turns a null value into the text "null" rather than dropping the
        // parameter.
        param.put("instid", ""+instid);
        param.put("fromuser", ""+params.GetPhoneNumber());
        param.put("touser", ""+touser);
        param.put("msg", ""+msg);
        new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {
            @Override
            public void onComplete(boolean isSuccess, Object object) {
                try {
                    if(isSuccess){
                        if(object!=null){
                            JSONObject json=new JSONObject(object.toString());
                            boolean success=json.optBoolean("SUCCESS");
                            // On success the input is cleared. That change also passes through
                            // mTextWatcher, but the text shrinks, so it does not re-render faces.
                            if(success){
                                Toast.makeText(context, "提交成功", Toast.LENGTH_SHORT).show();
                                et_cmt.setText("");;
                                et_cmt.clearFocus();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This call sits outside the success checks, so the thread is reloaded after every
                // callback, including failures.
                getComment();
            }
        }).doPost(url, param,context);
    }

    /**
     * beforeTextChanged captures the old length and caret position. afterTextChanged enforces the
     * 500-character limit and re-renders face codes.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;
        private int editStart ;
        private int editEnd ;
        int previousLength=0,location=0;

        public void beforeTextChanged(CharSequence s, int start,int count, int after) {
            temp = s;
            previousLength=s.length();
            location= et_cmt.getSelectionStart();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        public void afterTextChanged(Editable s) {
            editStart = et_cmt.getSelectionStart();
            editEnd = et_cmt.getSelectionEnd();
            // When the text is over 500 characters, the range from one before the caret to the
            // selection end is deleted. For a single typed character this removes that character.
            // The text is then set again and the caret is restored.
            if (temp.length() > 500) {
                Toast.makeText(context, "你输入的字数已经超过了限制！",Toast.LENGTH_SHORT).show();
                s.delete(editStart-1, editEnd);
                int tempSelection = editStart;
                et_cmt.setText(s);
                et_cmt.setSelection(tempSelection);
            }
            System.out.println(s.toString());
            // text grew: re-render face codes as images
            if (previousLength < s.toString().length()) {
                et_cmt.setText(faceUtil.parseFace(s.toString()));
                et_cmt.setSelection(location);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // flowChange runs after super.onDestroy, every time the screen is closed.
        flowChange();
    }
    /**
     * Reads the JSON array stored in the file named by flag. The entry whose instid matches gets
     * "cmt" set to the current time, formatted yyyy-MM-dd HH:mm:ss, and "unreadtype" set to
     * FlowChangeBean.NULL. All entries are written back in the same order. If the file is empty,
     * nothing is written.
     */
    private void flowChange(){
        try {
            String str=StringUtil.readFile(flag, context);
            if(!StringUtil.isEmpty(str)){
                JSONArray jarray=new JSONArray(str);
                JSONArray tempjarray=new JSONArray();
                for(int i=0;i<jarray.length();i++){
                    JSONObject j=jarray.optJSONObject(i);
                    FlowChangeBean fcb=new FlowChangeBean();
                    fcb.setInstid(j.optString("instid"));
                    fcb.setCommenttime(j.optString("cmt"));
                    fcb.setCzsj(j.optString("czsj"));
                    fcb.setType(j.optString("type"));
                    fcb.setUnreadtype(j.optString("unreadtype"));
                    if(j.optString("instid").equals(instid)){
                        j.put("cmt",""+StringUtil.getTime("yyyy-MM-dd HH:mm:ss"));
                        j.put("unreadtype", FlowChangeBean.NULL);
                        Log.v("cmt__flowChange-->", j.optString("instid")+"  "+j.optString("cmt"));
                    }
                    // Every entry is copied, whether changed or not, so no entry is lost in the
                    // rewrite.
                    tempjarray.put(j);
                }
                StringUtil.writeFile(""+flag, tempjarray.toString(),context);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
