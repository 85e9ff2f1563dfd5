/*
 * A settings-style screen inside a Fragment: a header image, a settings row and a grid of five
 * actions that open other screens, check for a new version or clear stored chat data. onCreateView
 * wires every view to one of two listeners and loads the header picture from the local database.
 * Grid taps are ignored unless ContactsPlusActivity.isOpen is true. Both contact-update screens
 * return through onActivityResult with START_DOWNLOAD_CONTACTS, which refreshes the header image
 * and closes ContactsPlusActivity.mMenu.
 */
package com.ixronix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixronix.ContactsPlus.ContactUpdateActivity;
import com.ixronix.ContactsPlus.ContactsNewActivity;
import com.ixronix.ContactsPlus.ContactsPlusActivity;
import com.ixronix.ContactsPlus.ContactsUpdate2Activity;
import com.ixronix.ContactsPlus.FeedBackActivity;
import com.ixronix.ContactsPlus.GlobalVariable;
import com.ixronix.ContactsPlus.MyDB;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.ContactsPlus.RecommendActivity;
import com.ixronix.ContactsPlus.SharedActivity;
import com.ixronix.ContactsPlus.VersionManager;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.BitmapUtil;
import com.ixronix.myspark.util.DateUtil;
import com.ixronix.slide.MyDialog;

import java.io.File;

public class RolateAnimFragment extends Fragment {
    /**
     * Request code shared by the header-image tap and grid item 0, so one branch in
     * onActivityResult handles results from both contact-update screens.
     */
    static final int START_DOWNLOAD_CONTACTS = 1010;
    GridView gird;
    /**
     * Labels for the grid cells. They run parallel to views, so index i pairs names[i] with
     * views[i], and both arrays must keep the same length and order as the position switch in
     * onItemClick.
     */
    String[] names = {"更新通讯录", "更新程序", "清空聊天记录", "意见反馈", "软件分享"};
    int[] views = {R.drawable.genxintongxunlu, R.drawable.genxinchenxu, R.drawable.qingkongliaotianjilu, R.drawable.danweiyuandi,
            R.drawable.ruanjianfenxiang};
    ImageView iv_head;
    LinearLayout ll_setting;
    MyDB myDB;
    Activity activity;
    Context context;
    MyDialog mDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context, myDB and mDialog are created here before the adapter and setHeadImage run,
        // because both depend on them.
        View v = inflater.inflate(R.layout.rolateanim_activity, container, false);
        context = getActivity();
        myDB = new MyDB(context);
        activity = (Activity) context;
        mDialog = new MyDialog(context);
        gird = (GridView) v.findViewById(R.id.grid);
        iv_head = (ImageView) v.findViewById(R.id.iv_head);
        ll_setting = (LinearLayout) v.findViewById(R.id.ll_setting);
        iv_head.setOnClickListener(clickListener);
        ll_setting.setOnClickListener(clickListener);
        gird.setOnItemClickListener(onItem);
        gird.setAdapter(new MyAdapter());

        // Must come after iv_head is looked up, since setHeadImage writes into that view.
        setHeadImage();

        return v;
    }

    /**
     * Caches a grid cell's child views on the cell's tag, so a recycled cell skips the
     * findViewById lookups.
     */
    class ViewHolder {
        ImageView ivView;
        TextView tvName;
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            // The grid's size follows names, so an entry added to names also needs a drawable in
            // views, or getView goes out of bounds.
            return names.length;
        }

        @Override
        public Object getItem(int position) {

            return names[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A null convertView means no recycled cell is available: inflate one and attach a new
            // holder. Otherwise reuse the holder stored on the recycled cell.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.rolateanim_lv_item, null);
                viewHolder.ivView = (ImageView) convertView.findViewById(R.id.rolateanim_lv_iv_view);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.rolateanim_lv_tv_name);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Icon and label are set on every call, new or recycled, so a reused cell never keeps
            // another position's content.
            viewHolder.ivView.setImageResource(views[position]);
            viewHolder.tvName.setText(names[position]);
            return convertView;
        }

    }

    // 监听
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Views are told apart by id: the header image opens the contact-update screen for a
            // result, and the settings row opens RecommendActivity without one.
            switch (arg0.getId()) {
                case R.id.iv_head:
                    startActivityForResult(new Intent(context,
                            ContactsUpdate2Activity.class), START_DOWNLOAD_CONTACTS);
                    break;
                case R.id.ll_setting:

                    startActivity(new Intent(context, RecommendActivity.class));
                    break;

                default:
                    break;
            }
        }
    };
    private AdapterView.OnItemClickListener onItem = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Tap positions line up with the names array: 0 opens a contact update, 1 runs a
            // version check, 2 asks before clearing chat data, 3 opens feedback and 4 opens
            // sharing.
            if (ContactsPlusActivity.isOpen) {
                switch (position) {
                    case 0:
                        startActivityForResult(new Intent(context,
                                        ContactUpdateActivity.class),
                                START_DOWNLOAD_CONTACTS);
                        break;
                    case 1:
                        VersionManager mUpdateManager = new VersionManager(
                                context);
                        mUpdateManager.versionChech();

                        break;
                    case 2:
                        // The dialog is shown first and its two buttons are wired afterwards. Each
                        // tap on this item attaches new listeners, replacing the earlier ones.
                        mDialog.show();
                        mDialog.setOnPositiveClick(new MyDialog.OnPositiveClick() {

                            @Override
                            public void onClick() {

                                // Chat records and group chat records are deleted between a
                                // matching open and close on MyDB.
                                myDB.open();
                                myDB.deleteChatRecord("");
                                myDB.deleteChatGroupRecord("");
                                myDB.close();

                                File file = new File(
                                        Environment.getExternalStorageDirectory()
                                                + "/dh/");
                                // listFiles returns null when the directory does not exist or is
                                // not a directory, which is why of the null check. File.delete
                                // does not recurse, so it removes plain files and empty
                                // subdirectories only.
                                File[] files = file.listFiles();
                                if (files != null) {
                                    for (File src : files) {
                                        src.delete();
                                    }
                                }

                                // After clearing, the group update time is reset to now in both
                                // the in-memory GlobalVariable and the persisted ParamMng, so the
                                // two stay in step.
                                String date = DateUtil
                                        .getDate("yyyy-MM-dd  HH:mm:ss");
                                GlobalVariable.GROUP_UPDATE_DATE = date;

                                ParamMng param = new ParamMng(context);
                                param.init();
                                param.setGroupUpdateDate(date);

                                Toast.makeText(context, "聊天记录已清除！", Toast.LENGTH_SHORT).show();
                                mDialog.dismiss();
                            }
                        });

                        mDialog.setOnNativeClick(new MyDialog.OnNativeClick() {

                            @Override
                            public void onClick() {
                                mDialog.dismiss();
                            }
                        });

                        break;
                    case 3:
                        startActivity(new Intent(context, FeedBackActivity.class));

                        break;
                    case 4:
                        startActivity(new Intent(context, SharedActivity.class));

                        break;

                    default:
                        break;
                }
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Cancelled or failed results fall through with no effect. Only RESULT_OK for
        // START_DOWNLOAD_CONTACTS refreshes anything.
        if (resultCode == activity.RESULT_OK) {
            switch (requestCode) {
                case START_DOWNLOAD_CONTACTS:
                    // ContactsNewActivity's handler gets message 0 only when its isLoad flag is
                    // set. The header image and menu are handled in either case.
                    if (ContactsNewActivity.isLoad) {
                        ContactsNewActivity.handler.sendEmptyMessage(0);

                    }
                    setHeadImage();
                    ContactsPlusActivity.mMenu.close();
                    break;
            }
        }
    }

    /**
     * Overridden with an empty body, so nothing is written to outState and the superclass method
     * is not called.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Reads the user's stored head image path from the database and shows it, or the default oval
     * drawable when none is stored.
     */
    private void setHeadImage() {

        try {

            myDB.open();

            // Matches rows whose userid equals GlobalVariable.PHONE_NUMBER and whose ishavehead is
            // '1'. When several rows match, only the first row's userhead is used.
            String where = "userid ='" + GlobalVariable.PHONE_NUMBER
                    + "' and ishavehead ='1' ";
            Cursor c = myDB.queryConstantImage(where);

            String strImg = "";
            if (c.moveToFirst()) {
                strImg = c.getString(c.getColumnIndex("userhead"));
            }

            c.close();

            // When no row matches, strImg keeps its initial empty value, and a null column value
            // is caught as well; both cases show R.drawable.oval.
            if (strImg == null || strImg.equals("")) {


                iv_head.setImageResource(R.drawable.oval);

            } else {
                // The stored path is decoded through BitmapUtil with 240 and 240 passed as the
                // size arguments.
                iv_head.setImageBitmap(BitmapUtil.readBitmapByPath(context,
                        strImg, 240, 240));
            }

        } catch (Exception e) {
        } finally {
            // Runs even when the query or decoding throws, so the database opened above is always
            // closed. Exceptions themselves are swallowed, leaving the image as it was.
            myDB.close();
        }
    }

}
