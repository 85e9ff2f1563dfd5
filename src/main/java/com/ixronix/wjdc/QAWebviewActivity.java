/*
 * Shows a questionnaire page in a web view and lets that page's script either reload the page or
 * close the screen. onCreate reads the url, id, type and view extras and loads stored parameters.
 * initView then loads the first url that makeUrl builds. The page calls resp on the jsObject
 * bridge: for one view value it reloads a newly built url, and otherwise the activity finishes, as
 * the back image does.
 */
package com.ixronix.wjdc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ixronix.ContactsPlus.JavascriptInterface;
import com.ixronix.ContactsPlus.ParamMng;
import com.ixronix.dhjgjt.R;
import com.ixronix.myspark.util.StringUtil;

import java.util.UUID;

public class QAWebviewActivity extends Activity {

    private ImageView iv_back;
    private WebView webview;

    private Context context;
    private ParamMng params;
    private String ip_com;
    private String id, type, view;
    protected void onCreate(Bundle arg0) {
        // setFlags changes only the bits in its mask, here the hardware-acceleration flag, and it
        // runs before setContentView so the window is set up before its views exist.
        getWindow().setFlags(0x1000000, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        super.onCreate(arg0);
        setContentView(R.layout.qa_webview_activity);

        context = this;
        Intent i = getIntent();
        ip_com = i.getStringExtra("url");
        id = i.getStringExtra("id");
        type = i.getStringExtra("type");
        view = i.getStringExtra("view");
        params = new ParamMng(context);
        // params.init must run before initView, because makeUrl reads the phone number and the
        // jtbm value from params.
        params.init();
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebChromeClient(new WebChromeClient());
        webview.addJavascriptInterface(new JsObject(), "jsObject");
        String url = makeUrl(id, type);
        Log.v("QAWebview ulr--->", url + "__");
        webview.loadUrl(url);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });

    }

    public class JsObject {

        @JavascriptInterface
        public void resp(String jsstr){
            if ("xwga_toupiao".equals(view)) {
                // the bridge runs on its own thread; the web view takes calls on the main thread
                runOnUiThread(new Runnable() {
                    public void run() {
                        webview.loadUrl(makeUrl(id, type));
                    }
                });
            } else {
                finish();
            }

        }
    }

    private String makeUrl(String id, String type){
        String sjhm;
        // type and the url extra are dereferenced here, so both must be present; with anonyguid
        // each call draws a new UUID whose 36 characters shrink to 32 upper-case hex digits, so
        // every reload sends a new identity.
        if (type.equals("anonyip")) {
            sjhm = StringUtil.getLocalMacAddress(context);
        } else if (type.equals("anonyguid")) {
            UUID uuid = UUID.randomUUID();
            sjhm = uuid.toString().toUpperCase().replaceAll("-", "");
        } else {
            sjhm = params.GetPhoneNumber();
        }
        if (!ip_com.trim().endsWith("/")) {
            // ip_com is rewritten in place, so the slash is added once and later calls find it
            // there; a base of a/b yields a/b/get_wj?sjhm=…&id=…&jtbm=….
            ip_com = ip_com + "/";
        }
        String url = ip_com + "get_wj?sjhm=" + sjhm + "&id=" + id
                + "&jtbm=" + params.GetJTBM();
        return url;
    }


}
