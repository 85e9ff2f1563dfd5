/*
 * Shows a two-button dialog with no title bar and a scrolling message. The title and message
 * setters only store strings, and onCreate applies them when it inflates the layout, so they must
 * be set before the dialog is first shown. Taps on the OK and cancel views are routed to optional
 * OnPositiveClick and OnNativeClick callbacks, and a tap does nothing when its callback is unset.
 */
package com.ixronix.slide;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;

public class MyDialog extends Dialog {

    private Context context;
    private TextView tv_msg;
    private TextView tv_ok, tv_cancel, tv_title;
    private String title, m_msg;
    OnNativeClick onnativeclick;
    OnPositiveClick onpositiveclick;

    public MyDialog(Context context, int theme) {
        super(context, theme);
    }

    public MyDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, so this call comes
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_dialog);
        initView();
    }

    private void initView() {
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_title = (TextView) findViewById(R.id.tv_title);
        // Lets a long message scroll inside the TextView.
        tv_msg.setMovementMethod(ScrollingMovementMethod.getInstance());
        // If the text is empty or unset, the layout's own text is kept.
        if (!StringUtil.isEmpty(m_msg))
            tv_msg.setText(m_msg);

        if (!StringUtil.isEmpty(title))
            tv_title.setText(title + "");


        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSingleTouchPositive();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSingleTouchNative();
            }
        });


    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String msg) {
        this.m_msg = msg;
    }

    /**
     * tv_ok is assigned only in initView, so this works only after onCreate has run. Appending ""
     * turns a null argument into the text "null".
     */
    public void setPositiveText(String str) {
        tv_ok.setText(str + "");
    }

    public void setNativeText(String str) {
        tv_cancel.setText(str + "");
    }

    /**
     * The OK view's click listener calls this method. Nothing here dismisses the dialog; that is
     * left to the callback.
     */
    public void onSingleTouchPositive() {
        if (onpositiveclick != null)
            onpositiveclick.onClick();
    }

    public void onSingleTouchNative() {
        if (onnativeclick != null)
            onnativeclick.onClick();
    }

    public interface OnNativeClick {
        public void onClick();
    }

    public interface OnPositiveClick {
        public void onClick();
    }

    public void setOnNativeClick(OnNativeClick onnativeclick) {
        this.onnativeclick = onnativeclick;
    }

    public void setOnPositiveClick(OnPositiveClick onpositiveclick) {
        this.onpositiveclick = onpositiveclick;
    }
}
