/*
 * Shows one pay slip for a chosen year and month by posting a GET_GZD request to the server set in
 * ParamMng and turning the JSON reply into rows of key/value views in llView. The year lives as
 * plain digits in tv_year, and the month as currentIndex into months, which selectItem sets while
 * rebuilding mlist. Two sets of controls feed these values: the tvYear/tvMonth picker dialogs, and
 * a collapsible month grid (ll_date) with previous/next year arrows. searchSalary reads both
 * values, so initView must select a month before the first search. Only a grid tap and the search
 * icon start a query; the dialogs and the year arrows just change the values used by the next
 * search.
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;
import com.ixronix.netstatus.MyNetProcess;
import com.ixronix.newUI.SalaryCompareActivity;
import com.ixronix.newUI.StatisticsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalaryActivity extends Activity {
    Context context;
    ParamMng paramMng;
    ImageView ivBack;
    TextView tvYear;
    TextView tvMonth;
    ImageView tvSearch;
    LinearLayout llView;
    /**
     * Seven year labels, filled in initView with the current year in the middle: for current year
     * N they run from N-3 to N+3.
     */
    String[] years = new String[7];
    /**
     * Two-digit month codes. selectItem(String) matches against these exactly, so a month string
     * without its leading zero selects nothing.
     */
    String[] months = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };

    private LinearLayout ll_date;
    private ImageView iv_last;
    private TextView tv_date;
    private TextView tv_year;
    private ImageView iv_next;
    private TextView tv_compare;
    private GridView grid;
    private MyAdapter adapter;
    /**
     * True while the month grid panel ll_date is visible. Both the Back key and the date toggles
     * read and flip it.
     */
    private boolean isShow = false;
    /**
     * One MonthBean per entry in months, rebuilt on every selectItem call. The grid adapter shows
     * it, and searchSalary reads its month at currentIndex.
     */
    private ArrayList<MonthBean> mlist = new ArrayList<>();

	/**
	 * Index of the selected month in months and mlist. It changes only when selectItem finds a
	 * match, so an unmatched selection keeps the previous month.
	 */
	private int currentIndex; //当前选中

    /**
     * A grid tap closes the panel with an animation, makes the tapped month current, shows the
     * year and month in tv_date, and then queries right away.
     */
    private AdapterView.OnItemClickListener onitem = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Animation ani = AnimationUtils.loadAnimation(context, R.anim.close_anima);
            ll_date.startAnimation(ani);
            selectItem(position);
            ll_date.setVisibility(View.GONE);
            isShow = false;
            tv_date.setText(tv_year.getText() + "年" + mlist.get(position).getMonth() + "月");
            // 按日期查询
            searchSalary();
        }
    };

    SingleValueDialog singleValueDialog;
    MyNetProcess mnp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 开启硬件加速
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.salary_activity);
        context = this;

        // The parameters are loaded and refreshed before the first search, because searchSalary
        // reads the group code, phone number, host and port from paramMng.
        paramMng = new ParamMng(this);
        paramMng.init();
        paramMng.refresh();

        initView();
        // 初始化时查询数据
        searchSalary();
        initListener();
    }

    private void initView(){
        tv_compare = (TextView) findViewById(R.id.tv_compare);
        tv_year = (TextView) findViewById(R.id.tv_year);
        iv_next = (ImageView) findViewById(R.id.iv_next);
        iv_last = (ImageView) findViewById(R.id.iv_last);
        tv_date = (TextView) findViewById(R.id.tv_date);
        ll_date = (LinearLayout) findViewById(R.id.ll_date);

        grid = (GridView) findViewById(R.id.gridview);

        ivBack = (ImageView) findViewById(R.id.salary_iv_back);
        tvYear = (TextView) findViewById(R.id.salary_tv_year);
        tvMonth = (TextView) findViewById(R.id.salary_tv_month);
        tvSearch = (ImageView) findViewById(R.id.salary_tv_search);
        llView = (LinearLayout) findViewById(R.id.salary_ll_view);

        adapter = new MyAdapter();
        // The adapter is attached before selectItem runs below, so the first selection also
        // refreshes the grid.
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(onitem);


        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.CHINA);
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM", Locale.CHINA);
        String curYear = sdf.format(new Date(System.currentTimeMillis()));
        String curMonth = sdf1.format(new Date(System.currentTimeMillis()));
        // 存放年份，共7项用于滚动选择年份
        for (int i = 0; i < years.length; i++) {
            // Example: if curYear is N, i = 0 gives N-3 and i = 6 gives N+3.
            years[i]=String.valueOf(Integer.parseInt(curYear)-3+i);
        }
        tvYear.setText(curYear + "年");
        tvMonth.setText(curMonth + "月");
        Log.v("month year-->", curMonth + "  " + curYear);

        //设置默认月份为上个月
        try {
            // The default is the previous month. January rolls back to 12 of the previous year,
            // and otherwise the month is decremented, so March gives 2 in the same year.
            int monthInt = Integer.parseInt(curMonth);
            int yearInt = Integer.parseInt(curYear);
            if(monthInt == 1){
                monthInt = 12;
                yearInt -= 1;
            }else{
                monthInt -= 1;
            }
            // tv_year gets only the digits, because the year arrows and searchSalary parse or send
            // its text as is. tvYear carries the 年 suffix for display.
            tvYear.setText(yearInt + "年");
            tv_year.setText(""+yearInt);

            tv_date.setText(yearInt + "年" + monthInt + "月");

            // Months below 10 are padded so they match the entries in months: 3 becomes "03",
            // while 11 stays "11". tv_date above shows the month unpadded.
            if(monthInt > 9){
                tvMonth.setText(monthInt + "月");
                selectItem(""+monthInt);
            }else{
                selectItem("0"+monthInt);
                tvMonth.setText("0" + monthInt + "月");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initListener(){

        // One listener serves every clickable view and branches on the view id.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    case R.id.salary_iv_back: // 关闭页面
                        finish();
                        overridePendingTransition(0, R.anim.umeng_fb_slide_out_from_right);
                        break;
                    case R.id.salary_tv_year: // 选择年份
                        // A new dialog is created for each tap and stored in the field, so the
                        // dismiss listener reads the results of the dialog that was just closed.
                        // An empty result leaves the year unchanged.
                        singleValueDialog = new SingleValueDialog(context, years, "年");
                        singleValueDialog.setCancelable(true);
                        singleValueDialog.show();
                        singleValueDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The picked value updates tvYear and tv_year; searchSalary takes
                                // its year from tv_year.
                                if (!singleValueDialog.results.equals("")) {
                                    tvYear.setText(singleValueDialog.results + "年");
                                    tv_year.setText(singleValueDialog.results);

                                }
                            }
                        });
                        break;
                    case R.id.salary_tv_month: // 选择月份
                        singleValueDialog = new SingleValueDialog(context, months, "月");
                        singleValueDialog.setCancelable(true);
                        singleValueDialog.show();
                        singleValueDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (!singleValueDialog.results.equals("")) {
                                    tvMonth.setText(singleValueDialog.results + "月");
                                    // Only the selection changes here; a query waits for the
                                    // search icon or a grid tap.
                                    selectItem(singleValueDialog.results);
                                }
                            }
                        });
                        break;
                    case R.id.salary_tv_search:
                        searchSalary();
                        break;
                    case R.id.ll_date:
                        // This toggle shows the panel without an animation and hides it with the
                        // close animation. The tv_date toggle below animates both ways.
                        if(isShow){
                            Animation ani = AnimationUtils.loadAnimation(context, R.anim.close_anima);
                            ll_date.startAnimation(ani);
                            ll_date.setVisibility(View.GONE);
                            isShow = false;
                        }else {
                            ll_date.setVisibility(View.VISIBLE);
                            isShow = true;
                        }
                        break;

                    case R.id.tv_date:
                        if(isShow){
                            Animation ani = AnimationUtils.loadAnimation(context, R.anim.close_anima);
                            ll_date.startAnimation(ani);
                            ll_date.setVisibility(View.GONE);
                            isShow = false;
                        }else {
                            Animation ani = AnimationUtils.loadAnimation(context, R.anim.open_anima);
                            ll_date.startAnimation(ani);
                            ll_date.setVisibility(View.VISIBLE);
                            isShow = true;
                        }
                        break;

                    case R.id.iv_last: //上一年
                        // The year arrows shift tv_year by one without querying; the next search
                        // uses the new year. parseInt relies on tv_year holding digits only.
                        int lastYear = Integer.parseInt(tv_year.getText().toString());
                        tv_year.setText(""+(lastYear - 1));
                        break;

                    case R.id.iv_next:
                        int nextYear = Integer.parseInt(tv_year.getText().toString());
                        tv_year.setText(""+(nextYear + 1));
                        break;

                    case R.id.tv_compare: // 工资对比

                        startActivity(new Intent(context, SalaryCompareActivity.class));
                        break;

                    default:
                        break;
                }
            }
        };

        ivBack.setOnClickListener(clickListener);
        tvYear.setOnClickListener(clickListener);
        tvMonth.setOnClickListener(clickListener);
        tvSearch.setOnClickListener(clickListener);
        tv_year.setOnClickListener(clickListener);
        ll_date.setOnClickListener(clickListener);
        tv_date.setOnClickListener(clickListener);
        iv_next.setOnClickListener(clickListener);
        iv_last.setOnClickListener(clickListener);
        tv_compare.setOnClickListener(clickListener);
    }

	private StatisticsUtil statistics; //访问统计

    private void searchSalary() {
        // Request fields: ZWYF is the year digits followed by the two-digit month code, so month
        // index 4 of year Y sends Y05. CX is the phone number taken from ParamMng.
        Map<String, String> nvpsList = new HashMap<String, String>();
        nvpsList.put("ACTION", "GET_GZD");
        nvpsList.put("JTBM", paramMng.m_jtbm);
        nvpsList.put("GNBM", "gzd");
        final String year = tv_year.getText().toString();
        // mlist must already be filled and currentIndex must be valid; otherwise get throws before
        // any request is sent.
        final String month = mlist.get(currentIndex).getMonth();
        nvpsList.put("ZWYF", year + month);
        nvpsList.put("CX", paramMng.GetPhoneNumber());

        mnp = new MyNetProcess().setOnCompeleteListener(new MyNetProcess.OnCompeleteListener() {

            @Override
            public void onComplete(boolean isSuccess, Object object) {
                if (isSuccess) {
                    System.out.println("jfk:" + object.toString());
                    // Old rows are cleared only on success, so results do not pile up across
                    // searches. The error listener also clears them, so a failed request does not
                    // leave the previous contents.
                    llView.removeAllViews();
                    dataResponse(object.toString());
                    // The reference to the finished request is dropped once its reply has been
                    // handled.
                    mnp = null;

                    //访问统计
                    statistics = new StatisticsUtil(context, "dhtxl_com.tzgg.open.Salary", year + month);
                    statistics.start();
                }
            }
        }).setOnErrorListener(new MyNetProcess.OnErrorListener() {

            @Override
            public void onError(int ErrorCode) {
                llView.removeAllViews();
            }
        });
        // The endpoint is built from the configured host, port and GlobalVariable.COM path; the
        // result arrives through the listeners registered above.
        mnp.doPost(
                "http://" + paramMng.m_ip + ":" + paramMng.m_port + "/" + GlobalVariable.COM
                        + "/servlet/BaseQuestServ",
                nvpsList, this);
    }

    /**
     * Adds a key/value row with no background of its own; dataResponse uses the three-argument
     * form instead.
     */
    void setIncludeValue(String key, String value) {
        View vSalary = LayoutInflater.from(this).inflate(R.layout.salary_item, null);
        vSalary.setPadding(0, 0, 0, 0);
        ((TextView) vSalary.findViewById(R.id.tv_key)).setText(key);
        ((TextView) vSalary.findViewById(R.id.tv_value)).setText(value);
        llView.addView(vSalary);
    }

    void setIncludeValue(String key, String value, int sum) {
        View vSalary = LayoutInflater.from(this).inflate(R.layout.salary_item, null);
        vSalary.setPadding(0, 0, 0, 0);
        ((TextView) vSalary.findViewById(R.id.tv_key)).setText(key);
        ((TextView) vSalary.findViewById(R.id.tv_value)).setText(value);
        // Alternates the row colours by index: even rows such as 0 and 2 get blue_color1, odd rows
        // get blue_color.
        if (sum % 2 == 0) {
            vSalary.setBackgroundColor(getResources().getColor(R.color.blue_color1));
        } else {
            vSalary.setBackgroundColor(getResources().getColor(R.color.blue_color));
        }
        llView.addView(vSalary);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isShow){

                Animation ani = AnimationUtils.loadAnimation(context, R.anim.close_anima);
                ll_date.startAnimation(ani);

                isShow = false;
                ll_date.setVisibility(View.GONE);
            }else {
                finish();
                overridePendingTransition(0, R.anim.umeng_fb_slide_out_from_right);
            }
            return true;
        }
        // Back is consumed: it first closes an open month
        // panel, and only closes the screen when the panel is hidden. Other keys get default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Expects an object with a SUCCESS string and a MSG value whose string form parses to an
     * object holding items, which parses to an array of [key, value] arrays. Any SUCCESS text
     * other than "false" is treated as success. Any parse or type error is only printed, so llView
     * keeps whatever rows were added before the failure.
     */
    void dataResponse(String dataStr) {
        JSONObject jo;
        JSONObject jo1;

        JSONArray joCondition;
        try {
            jo = new JSONObject(dataStr);
            String isSuccess = jo.getString("SUCCESS");
            if (!isSuccess.equals("false")) {

                llView.setGravity(Gravity.CENTER_HORIZONTAL);
                jo1 = new JSONObject(jo.getString("MSG"));
                joCondition = new JSONArray(jo1.getString("items"));
                // Each inner array gives its first element as the key and its second as the value,
                // and its index picks the row colour.
                for (int i = 0; i < joCondition.length(); i++) {
                    JSONArray jo2 = joCondition.getJSONArray(i);
                    String key = jo2.getString(0);
                    String value = jo2.getString(1);
                    setIncludeValue(key, value, i);
                }
            } else {
                // With no slip, a 130 dp failure icon and a message are centred in llView in place
                // of the rows.
                llView.setGravity(Gravity.CENTER);
                //无数据显示
                TextView tv_content = new TextView(SalaryActivity.this);
                tv_content.setText("暂时没有工资单！！！");
                tv_content.setTextColor(getResources().getColor(R.color.white));
                tv_content.setTextSize(18.0f);
                tv_content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                ImageView iv_icon = new ImageView(context);
                iv_icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                iv_icon.setImageResource(R.drawable.failed_icon);
                iv_icon.setLayoutParams(new LinearLayout.LayoutParams(StringUtil.dip2px(context, 130),
                        StringUtil.dip2px(context, 130)));

                llView.addView(iv_icon);
                llView.addView(tv_content);
            }
        } catch (Exception e) {
            System.err.println(e.getMessage());
        }
    }

    /**
     * Month grid adapter over mlist. getItem and getItemId return placeholders, and the click
     * listener works from the position alone.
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
                v = LayoutInflater.from(context).inflate(R.layout.month_item, null);
                holder = new HolderView();
                holder.tv_month = (TextView) v.findViewById(R.id.tv_month);
                v.setTag(holder);
            } else {
                holder = (HolderView) v.getTag();
            }
            holder.tv_month.setText(mlist.get(position).getMonth() + " 月");

            // The selected month is drawn white on blue, and every other month black on white.
            if (mlist.get(position).select) {
                holder.tv_month.setBackgroundColor(context.getResources().getColor(R.color.blue_color));
                holder.tv_month.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                holder.tv_month.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.tv_month.setTextColor(context.getResources().getColor(R.color.black));
            }

            return v;
        }
    }


    /**
     * Rebuilds mlist with only the month at index selected. An index outside 0 to 11 leaves every
     * month unselected and currentIndex unchanged.
     */
    private void selectItem(int index){

        mlist.clear();
        for (int i = 0; i < months.length; i++) {
            MonthBean mb = new MonthBean();
            mb.setMonth(months[i]);
            if(i == index){
            	currentIndex=i;
                mb.setSelect(true);
            }else {
                mb.setSelect(false);
            }
            Log.v("select by int", mb.getMonth() + " " + mb.select);
            mlist.add(mb);
        }
        // The adapter can still be null if this runs before initView creates it.
        if(null != adapter){
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Same as the int version, but matches by code: "05" selects index 4, while "5" matches
     * nothing and leaves currentIndex as it was.
     */
    private void selectItem(String str){

        mlist.clear();
        for (int i = 0; i < months.length; i++) {
            MonthBean mb = new MonthBean();
            mb.setMonth(months[i]);
            if(months[i].equals(str)){
            	currentIndex=i;
                mb.setSelect(true);
            }else {
                mb.setSelect(false);
            }
            Log.v("select by str", mb.getMonth() + " " + mb.select);
            mlist.add(mb);
        }
        if(null != adapter){
            adapter.notifyDataSetChanged();
        }
    }


    private class HolderView{
        private TextView tv_month;
    }

    private class MonthBean {
        private String month; //月份
        private boolean select; //是否选中
        public String getMonth() {
            return month;
        }
        public void setMonth(String month) {
            this.month = month;
        }
        public boolean isSelect() {
            return select;
        }
        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
