/*
 * Shows one stored meeting notice and lets the user confirm attendance or ask for leave. On
 * creation the notice is read from the local database by its id, and its HTML body is rewritten so
 * image sources and link targets become absolute server URLs. The body is then loaded into a
 * WebView whose link clicks are routed to a download screen or an external viewer. A GET request
 * fetches the members' acknowledgement list, which feeds the list adapter, the date label, the
 * countdown and the schedule bean. Submitting a choice posts it, then on success saves the state
 * locally, may add a calendar entry and reloads the list.
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.Picture.ImageLoader;
import com.ixronix.Picture.ImageShow;
import com.ixronix.dhjgjt.R;
import com.ixronix.filemanager.FileDownloadActivity;
import com.ixronix.form.InputDialog;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.newUI.StatisticsUtil;
import com.ixronix.schedule.ScheduleBean;
import com.ixronix.schedule.ScheduleUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MeetingControlActivity extends Activity {
    private MyAdapter adapter;
    private ImageLoader mloader;
    private ParamMng params;
    /**
     * Reassigned with a new instance by GetNotifyInfo; every use opens and closes it around a
     * single operation.
     */
    private MyDB dba;// 数据库对象
    /**
     * Notice id from the "AID" intent extra; it is the local lookup key, the TZID of both server
     * requests and part of the statistics tag.
     */
    private String aid;
    private TextView tv_time_last;
    private TextView tv_date;
    private TextView tv_title;
    private TextView tv_list;
    private TextView tv_web;
    private TextView tv_commit;
    private WebView browser;
    private ImageView iv_fm;
    /**
     * Filled by parseJson; the adapter and the item click both index it directly, so row position
     * equals list index.
     */
    private ArrayList<MeetingMemberBean> mlist = new ArrayList<MeetingMemberBean>();
    private String img = "";
    private Context context;
    private NotificationInfo info;
    private String tzlx;// 通知类型
    private ListView listview;
    private ImageView iv_back;
    private View v_flag;
    /**
     * "0" hides member phone numbers in the list; any other value shows them.
     */
    private String isShow_ch = "1";
    /**
     * Publisher name shown above the web content, set by GetNotifyInfo before the page is loaded.
     */
    private String czy = "";
    private StatisticsUtil statistics;
    /**
     * Filled in two steps: aid, title and plain-text content in GetNotifyInfo, then start and end
     * time in getList from the first member's time.
     */
    private ScheduleBean scheduleBean = new ScheduleBean();
    /**
     * Set by computerTimeLast; it stays false if the time never parses, so a calendar entry can
     * still be written.
     */
    private boolean isFinish = false;//会议是否结束
    /**
     * Maps each anchor href, with a bare ":80" removed, to its anchor text; the download screen
     * uses it to name the file.
     */
    private HashMap<String, String> linkhash = new HashMap<String, String>();
    /**
     * Tapping a member opens the call screen with that member's name and phone, using the row
     * position as the mlist index.
     */
    private AdapterView.OnItemClickListener onitem = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MeetingMemberBean mmb = mlist.get(position);
            Intent launchCall = new Intent(context, NewMoCall.class);// 电话
            launchCall.putExtra("name", mmb.getName());// 名字
            launchCall.putExtra("number", mmb.getPhone());// 号码
            startActivity(launchCall);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);// 开启硬件加速
        setContentView(R.layout.meeting_control_activity);
        context = this;
        params = new ParamMng(context);
        params.init();
        params.refresh();
        dba = new MyDB(context);
        mloader = ImageLoader.getInstance();
        tzlx = getIntent().getStringExtra("tzlx");
        aid = getIntent().getStringExtra("AID");
        // Statistics are keyed by notice type and id, and ended in onDestroy.
        statistics = new StatisticsUtil(this, "dhtxl_com.tzgg.open." + tzlx, aid);
        statistics.start();
        isShow_ch = params.getIsShowCH();
        initView();
        initData();
    }

    /**
     * Loads the notice synchronously first, because the title, button state, web content, link map
     * and cover image all derive from it.
     */
    private void initView() {
        tv_time_last = (TextView) findViewById(R.id.tv_time_last);
        iv_fm = (ImageView) findViewById(R.id.iv_fm);
        v_flag = findViewById(R.id.v_flag);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        listview = (ListView) findViewById(R.id.listview);
        tv_list = (TextView) findViewById(R.id.tv_list);
        tv_web = (TextView) findViewById(R.id.tv_webview);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_date = (TextView) findViewById(R.id.tv_date);

        browser = (WebView) findViewById(R.id.webview);
        browser.setVisibility(View.VISIBLE);
        tv_list.setVisibility(View.VISIBLE);

        info = GetNotifyInfo(aid);
        // DQZT "2" means leave and "1" means attend, the same codes submitInfo sends; either one
        // disables the button so a stored choice cannot be resubmitted.
        if (info.DQZT != null && info.DQZT.equals("2")) {
            tv_commit.setEnabled(false);
            tv_commit.setText("已确认(请假)");
        }
        if (info.DQZT != null && info.DQZT.equals("1")) {
            tv_commit.setEnabled(false);
            tv_commit.setText("已确认(参加)");
        }
        tv_title.setText(info.BT);
        tv_date.setText("");
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
        // userAgent 前加上 wizdom 标识
        browser.getSettings().setUserAgentString("wizdom " + browser.getSettings().getUserAgentString());
        browser.getSettings().setDefaultTextEncodingName("utf-8");
        browser.getSettings().setJavaScriptEnabled(true);
        browser.getSettings().setPluginState(WebSettings.PluginState.ON);
        browser.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        browser.getSettings().setAllowFileAccess(true);

        browser.getSettings().setBuiltInZoomControls(false);
        browser.getSettings().setDefaultTextEncodingName("utf-8");
        browser.getSettings().setBlockNetworkImage(false);
        browser.getSettings().setBlockNetworkLoads(false);
        browser.getSettings().setDomStorageEnabled(true);
        browser.getSettings().setAllowFileAccess(true);
        // The name "imagelistner" must match the object name used by the script that
        // addImageClickListner injects.
        browser.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");//图片点击

        browser.setWebViewClient(new MyWebViewClient());
        // The base URL is null, so links and images work only because makeUrlRight already made
        // them absolute; czy was set during GetNotifyInfo above.
        browser.loadDataWithBaseURL(null,
                "<div align=right> <SUB>发布者:" + czy + "</SUB></div>"
                        + info.NR, "text/html", "UTF-8", null);

        //jsoup 解析详情获取链接
        org.jsoup.nodes.Document doc = Jsoup.parse(info.NR);
        Elements links = doc.getElementsByTag("a");
        String linkHref = "";
        String linkText = "";
        for (Element link : links) {
            linkHref = link.attr("href").replaceAll(":80(?![0-9])", "");//去掉端口号80
            linkText = link.text();
            linkhash.put(linkHref, linkText);
            Log.e("Jsoup", linkHref + "\n" + linkText);
        }
        tv_list.setOnClickListener(clickListener);
        tv_web.setOnClickListener(clickListener);
        tv_commit.setOnClickListener(clickListener);
        iv_back.setOnClickListener(clickListener);
        listview.setOnItemClickListener(onitem);
        // The default drawable shows until the blurred cover loads, or stays if no image path is
        // found.
        iv_fm.setImageResource(R.drawable.person_head_bg);
        img = getImagePath(info.NR);
        mloader.removeBitmap(img);
        mloader.loadBlurImage(img, iv_fm);

        // Runs after the views are bound, because it resizes and animates v_flag.
        computeView();
    }

    /**
     * 计算会议时间 距离开始还有多久
     */
    private void computerTimeLast(String time) {
        // Concatenation turns null into "null", which fails to parse; the exception is caught and
        // the label stays unchanged.
        String s = time + "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        long daytime = 24 * 60 * 60 * 1000;
        long hourtime = 60 * 60 * 1000;
        try {
            // Inputs shorter than 11 characters are treated as "yyyy-MM-dd", so the meeting is
            // taken to start at midnight of that day.
            if (s.length() < 11) {
                date = sdf1.parse(s);
            } else {
                date = sdf.parse(s);
            }
            long s1 = date.getTime();// 会议开始时间
            long s2 = System.currentTimeMillis();//当前时间
            // Example: 190,800,000 ms left gives day = 2, then a remainder of 18,000,000 /
            // 3,600,000 gives hour = 5, so the label shows 2 days and 5 hours.
            long s3 = s1 - s2;
            // "Finished" is judged against the start time only, because getList sets start and end
            // to the same value.
            if (s3 < 0) {// 会议已结束
                tv_time_last.setTextColor(getResources().getColor(R.color.pink));
                tv_time_last.setText("已结束");
                isFinish = true;
            } else {
                isFinish = false;
                // Integer division truncates, so 23 hours 59 minutes still counts as day 0.
                int day = (int) (s3 / daytime);
                tv_time_last.setTextColor(getResources().getColor(R.color.white));
                int hour;
                if (day == 0) {
                    hour = (int) (s3 / hourtime);
                    if (hour == 0) {
                        tv_time_last.setText("距离开始还有不到一个小时");
                    } else {
                        tv_time_last.setText("距离开始还有:" + hour + "个小时");
                    }
                } else {
                    hour = (int) ((s3 - day * daytime) / hourtime);
                    if (hour == 0) {
                        tv_time_last.setText("距离开始还有:" + day + "天");
                    } else {
                        tv_time_last.setText("距离开始还有:" + day + "天" + hour
                                + "个小时");
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    int screenW;
    int offset;
    Animation animation;

    /**
     * The indicator is a third of the screen wide and centred within a half-width tab; with
     * screenW 1080 the width is 360 and offset is (540 - 360) / 2 = 90, and it slides from -360 to
     * 90.
     */
    private void computeView() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        v_flag.getLayoutParams().width = screenW / 3;
        offset = (screenW / 2 - screenW / 3) / 2;
        animation = new TranslateAnimation(-screenW / 3, offset, 0, 0);
        // fillAfter keeps the indicator at its end position; the tab handlers rely on it resting
        // at offset or at offset + screenW/2.
        animation.setFillAfter(true);
        animation.setDuration(1000);
        v_flag.startAnimation(animation);

    }

    /**
     * Takes the first string StringUtil.match returns for the content and the two marker
     * arguments; on an exception or no match the path is empty.
     */
    private String getImagePath(String content) {
        String path = "";
        List<String> list = null;
        try {
            list = StringUtil.match(content, "mate",
                    "WZIMG");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list != null && list.size() > 0) {
            String s = list.get(0);
            if (s.contains("http:")) {
                path = s;
            } else {
                // A path without "http:" is treated as server-relative and prefixed with the host,
                // port and "/dh".
                path = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/dh" + list.get(0);
            }
        }
        Log.v("moblie path", path + "__");
        return path;
    }

    /**
     * 提交接口
     */
    private void submitInfo(String state, String remark) {
        // state "1" means attend and "2" means leave; null or empty state and remark are sent as
        // empty strings.
        if (StringUtil.isEmpty(state)) {
            state = "";
        }
        if (StringUtil.isEmpty(remark)) {
            remark = "";
        }
        // The callback reads this field rather than state, so it sees whichever state the latest
        // submitInfo call stored.
        flag = state;
        String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
                + GlobalVariable.COM + "/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestTZGG&METHOD=SetAck";
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("JTBM", params.GetJTBM());
        param.put("SJHM", params.GetPhoneNumber());
        param.put("ACK", state);
        param.put("JGBM", params.GetJGBM());
        // The remark typed into the dialog is sent as ACKJSON.
        param.put("ACKJSON", remark);
        param.put("TZID", aid);

        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("正在提交数据...");
        dialog.show();
        MyNetProcess mynet = new MyNetProcess();
        mynet.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

            @Override
            public void onComplete(boolean isSuccess, Object object) {
                // The progress dialog closes first, whatever the outcome.
                dialog.dismiss();
                // On a failed request or a null body nothing is shown and the button stays enabled
                // for another try.
                if (isSuccess) {
                    if (object == null)
                        return;
                    Log.v("object-->", object.toString() + "__");
                    try {
                        JSONObject json = new JSONObject(object.toString());
                        // On SUCCESS the label is updated and, for attend only, a calendar entry
                        // is written if the meeting has not started and has a known time.
                        if (json.optBoolean("SUCCESS")) {
                            if (flag.equals("2")) {
                                tv_commit.setText("已确认(请假)");
                            } else if (flag.equals("1")) {
                                tv_commit.setText("已确认(参加)");
                                // 参加并且没结束会议才写入日程
                                if (!isFinish && !StringUtil.isEmpty(scheduleBean.getStartTime())) {
                                    ScheduleUtil.insertSchedule(context, scheduleBean);
                                }
                            }
                            // Storing the new state locally makes initView disable the button on
                            // the next open; the list is refetched so the user's own new state
                            // appears.
                            dba.open();
                            dba.updateNotificationDQZT(aid, flag);
                            dba.close();
                            tv_commit.setEnabled(false);
                            getList();
                        } else {
                            // Shown when SUCCESS is false or missing.
                            Toast.makeText(context, "" + json.optString("MSG"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }


            }
        });
        mynet.doPost(url, param, context);

    }

    private void initData() {
        getList();
    }

    /**
     * Expects a SUCCESS flag and a MSG array of member objects; the list is cleared first, so a
     * parse error or a false SUCCESS leaves it empty.
     */
    private void parseJson(String response) {
        mlist.clear();
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("SUCCESS")) {
                JSONArray jarray = json.optJSONArray("MSG");
                mlist.clear();
                for (int i = 0; i < jarray.length(); i++) {
                    MeetingMemberBean mmb = new MeetingMemberBean();
                    JSONObject j = (JSONObject) jarray.optJSONObject(i);
                    // optString gives "" for missing keys, so name, state, phone, time and device
                    // are never null.
                    mmb.setName(j.optString("xm"));
                    mmb.setState(j.optString("ack"));
                    mmb.setPhone(j.optString("ch"));
                    mmb.setTime(j.optString("todotime"));
                    mmb.setDevice(j.optString("sjlx"));
                    Log.v("json name-->", mmb.getName() + "---" + mmb.getState());
                    mlist.add(mmb);
                }
                // The adapter is checked for null because this runs from a network callback.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback ignores isSuccess and parses any non-null response body.
     */
    private void getList() {
        String url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + "/"
                + GlobalVariable.COM + "/servlet/BaseQuestServ?CLASS=com.ixronix.basequest.QuestTzggACKInfo&METHOD=get_tzgg_ack_info"
                + "&JTBM=" + params.GetJTBM()
                + "&TZID=" + aid
                + "";
        MyNetProcess mynet = new MyNetProcess();
        mynet.setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

            @Override
            public void onComplete(boolean isSuccess, Object object) {
                if (object != null) {
                    Log.v("object-->", object.toString() + "__");
                    parseJson(object.toString());
                    // The first member's time stands for the meeting time: date label, schedule
                    // start and end, and countdown; if the list is empty or that time is blank,
                    // all of these keep their previous values.
                    if (mlist != null && mlist.size() > 0
                            && !StringUtil.isEmpty(mlist.get(0).getTime())) {
                        tv_date.setText("参加时间：" + mlist.get(0).getTime());
                        scheduleBean.setStartTime(mlist.get(0).getTime());
                        scheduleBean.setEndTime(mlist.get(0).getTime());
                        computerTimeLast(mlist.get(0).getTime());
                    }
                }
            }
        });
        mynet.doGet(url, context);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // isList is true while the web content is visible and false while the member list is;
            // the indicator slides only when the tab actually changes.
            switch (v.getId()) {
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.tv_webview:
                    if (!isList) {
                        // Moves the indicator from the second tab position back to the first,
                        // matching where computeView first placed it.
                        animation = new TranslateAnimation(offset + screenW / 2,
                                offset, 0, 0);
                        animation.setFillAfter(true);
                        animation.setDuration(300);
                        v_flag.startAnimation(animation);

                    }
                    isList = true;
                    listview.setVisibility(View.GONE);
                    browser.setVisibility(View.VISIBLE);
                    tv_list.setTextColor(getResources().getColor(R.color.weixin));
                    tv_web.setTextColor(getResources().getColor(R.color.blue_color));

                    break;
                case R.id.tv_list:
                    if (isList) {
                        // Moves the indicator from the first tab position to the second, half a
                        // screen to the right.
                        animation = new TranslateAnimation(offset, offset + screenW
                                / 2, 0, 0);
                        animation.setFillAfter(true);
                        animation.setDuration(300);
                        v_flag.startAnimation(animation);
                    }
                    isList = false;
                    listview.setVisibility(View.VISIBLE);
                    browser.setVisibility(View.GONE);
                    tv_list.setTextColor(getResources().getColor(R.color.blue_color));
                    tv_web.setTextColor(getResources().getColor(R.color.weixin));
                    break;

                // The dialog's positive button submits "1" (attend) and its negative button
                // submits "2" (leave), each with the typed text as the remark.
                case R.id.tv_commit:
                    final InputDialog idialog = new InputDialog(context);
                    idialog.setNegativeMsg("请假");
                    idialog.setPositiveMst("参加");
                    idialog.setTitle("请选择(可以填写备注)");

                    idialog.setOnInputPositiveListener(new InputDialog.OnInputPositiveListener() {
                        @Override
                        public void click() {
                            idialog.dismiss();
                            // 提交
                            submitInfo("1", idialog.getInput());
                        }
                    })
                            .setOnInputNegativeListener(new InputDialog.OnInputNegativeListener() {
                                @Override
                                public void click() {
                                    idialog.dismiss();

                                    // 提交
                                    submitInfo("2", idialog.getInput());
                                }
                            })
                            .show();

                    break;

            }

        }
    };
    /**
     * The last state passed to submitInfo, read when its POST completes.
     */
    String flag = "";
    /**
     * Default avatars are chosen by position modulo 4, so rows 0 and 4 share the first image.
     */
    private int[] resId = {R.drawable.default_avatar_01,
            R.drawable.default_avatar_02, R.drawable.default_avatar_03,
            R.drawable.default_avatar_04};

    boolean isList = true;

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    class HolderView {
        private TextView tv_name, tv_phone, tv_state;
        private ImageView iv_head;
        private LinearLayout ll;
    }

    /**
     * getItem returns null and getItemId returns 0; callers read mlist directly by position.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return mlist.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            HolderView holder;
            if (v == null) {
                holder = new HolderView();
                v = LayoutInflater.from(context).inflate(
                        R.layout.meeting_control_item, null);
                holder.iv_head = ((ImageView) v.findViewById(R.id.iv_head));
                holder.tv_state = ((TextView) v.findViewById(R.id.tv_state));
                holder.tv_name = ((TextView) v.findViewById(R.id.tv_name));
                holder.tv_phone = ((TextView) v.findViewById(R.id.tv_phone));
                holder.ll = (LinearLayout) v.findViewById(R.id.ll);
                v.setTag(holder);
            } else {
                holder = (HolderView) v.getTag();
            }
            // Both branches set visibility, because a recycled row keeps whatever visibility its
            // previous position left.
            if (position==0){
                holder.ll.setVisibility(View.VISIBLE);
            }else{
                holder.ll.setVisibility(View.GONE);
            }
            MeetingMemberBean mmb = mlist.get(position);
            holder.tv_name.setText(mmb.getName());
            if (isShow_ch.equals("0")) {
                holder.tv_phone.setText("");
            } else {
                holder.tv_phone.setText(mmb.getPhone());
            }
            holder.iv_head.setImageResource(resId[position % 4]);
            // Unknown state values fall through to "unconfirmed", the same as "0".
            if (mmb.getState().equals("0")) {
                // 0 未确认，1 参加，2 请假
                holder.tv_state.setText("未确认");
                holder.tv_state.setTextColor(getResources().getColor(R.color.gray_down));
            } else if (mmb.getState().equals("1")) {
                holder.tv_state.setText("参加");
                holder.tv_state.setTextColor(getResources().getColor(R.color.black));
            } else if (mmb.getState().equals("2")) {
                holder.tv_state.setText("请假");
                holder.tv_state.setTextColor(getResources().getColor(R.color.pink));
            } else {
                holder.tv_state.setText("未确认");
                holder.tv_state.setTextColor(getResources().getColor(R.color.gray_down));
            }

            return v;
        }
    }

    /**
     * Sets onclick only on images present when the script runs, each passing its src to openImage;
     * it is called from onPageFinished.
     */
    private void addImageClickListner() {
        // 遍历所有的img节点，添加onclick函数，点击时调用本地java接口方法openImage
        browser.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{    objs[i].onclick=function()    " +
                "  {          window.imagelistner.openImage(this.src);      " +
                "}  }" +
                "})()");
    }

    //浏览器
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String tempurl = url;
            if (!url.startsWith("http")) {
                if (url.startsWith("/" + GlobalVariable.PLATFORM)) {
                    url = "http://" + GlobalVariable.IP + GlobalVariable.PORT + url;
                } else {
                    url = "http://" + url;
                }
            }
            Log.v("url--->", url);
            HashSet<String> set = new HashSet<String>();
            set.add("doc");
            set.add("docx");
            set.add("pdf");
            set.add("txt");
            set.add("jpg");
            set.add("png");
            set.add("mp4");
            set.add("xls");
            set.add("xlsx");
            set.add("ppt");
            set.add("zip");
            set.add("rar");
            set.add("wps");
            set.add("apk");
            // The extension is the text after the last dot of the whole URL, e.g. ".../report.PDF"
            // gives "pdf" after lowercasing, which selects the download screen.
            String temp[] = url.split("\\.");
            for (int i = 0; i < temp.length; i++) {
                Log.v("temp", temp[i] + "__");
            }
            if (temp == null) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            } else if (set.contains(temp[temp.length - 1].toLowerCase())) {

                // The name lookup uses the URL as the WebView passed it, before any prefix was
                // added; with no match the extra becomes the text "null".
                Log.v("filename\t", tempurl + "\n" + linkhash.get(tempurl));
                Intent intent = new Intent(context, FileDownloadActivity.class);
                intent.putExtra("aid", "" + aid);
                intent.putExtra("tzlx", tzlx);
                intent.putExtra("url", url);
                intent.putExtra("name", "" + linkhash.get(tempurl));
                intent.putExtra("tzmc", "");
                intent.putExtra("title", "" + info.BT);
                intent.putExtra("postfix", temp[temp.length - 1].toLowerCase());
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // JavaScript is re-enabled at both page start and finish, because the injected click
            // script needs it.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            // html加载完成之后，添加监听图片的点击js函数
            addImageClickListner();

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            //错误时调用
        }

    }

    /**
     * Exposed to page scripts as "imagelistner"; openImage opens ImageShow for the clicked image
     * source.
     */
    public class JavascriptInterface {

        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        public void openImage(String img) {
            System.out.println(img);

            Intent intent = new Intent(context, ImageShow.class);
            intent.putExtra("path", img);
            startActivity(intent);
            Log.v("img path", img);
        }

    }

    public String makeUrlRight(String content) {
        String[] flag = content.split("<img");
        String temp = flag[0];
        for (int i = 1; i < flag.length; i++) {
            flag[i] = "<img  style=\"display:block;width:100%;\" " + flag[i];
            System.out.println(flag[i]);
            temp += fixUrl(flag[i]);
        }
        String[] href = temp.split("<a ");
        temp = href[0];
        for (int i = 1; i < href.length; i++) {
            href[i] = "<a " + splitHref(href[i]);
            temp += href[i];
        }
        System.out.println(temp);
        temp = temp.replaceAll("width=[\"][0-9]{1,4}[\"]", " ").replaceAll("height=[\"][0-9]{1,4}[\"]", " ");
        return temp;
    }

    // 补全 href 中缺少的 http:// 前缀
    private String splitHref(String part) {
        Log.v("splitHref-->", part);
        String temp = part;
        if (temp.contains("href=\"")) {
            temp = part.split("href=\"")[0] + "href=\"" + fixHref(part.split("href=\"")[1]);
        }
        Log.v("splitHref out-->", temp + "");
        return temp;

    }

    private String fixHref(String nr) {
        // The test covers the whole rest of the segment, so any absolute scheme found there leaves
        // it unchanged.
        if (nr.contains("http://") || nr.contains("http//") || nr.contains("https://")) {

        } else {
            if (nr.startsWith("/" + GlobalVariable.PLATFORM)) {
                nr = "http://" + GlobalVariable.IP + GlobalVariable.PORT + nr;
            } else {
                nr = "http://" + nr;
            }
        }
        return nr;
    }

    /**
     * Closes the statistics session started in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        statistics.end();
    }

    public String fixUrl(String nr) {
        String temp = nr;
        if (nr.contains("src=\"http://") || nr.contains("src=\"www") || nr.contains("src=\"http//") || nr.contains("src=\"https://")) {

        } else {
            if (nr.split("src=\"").length > 1) {
                String rest = nr.split("src=\"")[1];
                temp = nr.split("src=\"")[0] + "src=\"http://" + GlobalVariable.IP + GlobalVariable.PORT + (rest.startsWith("/") ? "" : "/") + rest;
                nr = temp;
            }

        }
        return nr;
    }

    public NotificationInfo GetNotifyInfo(String id) {
        NotificationInfo info = new NotificationInfo();
        // Replaces the dba field, which is closed again in the finally block.
        dba = new MyDB(this);
        try {
            dba.open();
            String[] columns = null;
            // The id is escaped as an SQL literal; a null id gives "AID = null", which matches no
            // row in SQL, so an empty info is returned.
            String sql = " AID = " + (id == null ? "null" : DatabaseUtils.sqlEscapeString(id));
            Cursor c = dba.getNotification(columns, sql, null, null);

            // If several rows match, each later row overwrites the fields, so the last one wins.
            if (c.moveToFirst()) {
                do {
                    info.AID = c.getString(c.getColumnIndex("AID"));
                    info.BT = c.getString(c.getColumnIndex("BT"));
                    info.CZSJ = c.getString(c.getColumnIndex("CZSJ"));
                    info.TZLX = c.getString(c.getColumnIndex("TZLX"));
                    info.NR = c.getString(c.getColumnIndex("NR"));
                    info.DQZT = c.getString(c.getColumnIndex("DQZT"));
                    info.CZY = c.getString(c.getColumnIndex("CZY"));
                    // NR is stored already rewritten, so initView's link map and image path see
                    // absolute URLs.
                    info.NR = makeUrlRight(info.NR);

                    scheduleBean.setAid(info.AID);
                    scheduleBean.setTitle(info.BT);
                    // Tags, &nbsp;, carriage returns and all spaces are stripped, e.g.
                    // "<p>Room&nbsp;3 </p>" becomes "Room3".
                    scheduleBean.setContent(info.NR.replaceAll("</?[^<>]*>", "").replaceAll("&nbsp;", "").replaceAll("\r", "").trim().replaceAll(" ", ""));
                } while (c.moveToNext());
            }
            c.close();

            // The publisher code is looked up among contacts; an empty result falls back to a
            // fixed administrator label.
            String contactsName = dba.getContactsNameByAll("" + info.CZY);
            if (StringUtil.isEmpty(contactsName)) {
                czy = "管理员";
            } else {
                czy = contactsName;
            }

        } catch (SQLiteException e) {
            // SQLite errors are logged, other exceptions are ignored, and whatever was filled in
            // is returned.
            Log.v("GetLocalNotify caught", e.getMessage());
        } catch (Exception e) {

        } finally {
            dba.close();
        }
        return info;

    }
}
