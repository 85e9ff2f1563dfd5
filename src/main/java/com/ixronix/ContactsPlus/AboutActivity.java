/*
 * Shows the about layout; tapping the about_send button starts an ACTION_SENDTO intent whose
 * mailto URI comes from the email string resource, so an email app opens with that address.
 */
package com.ixronix.ContactsPlus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ixronix.dhjgjt.R;

public class AboutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        Button bt = (Button) findViewById(R.id.about_send);
        bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });


    }

    /**
     * 发送邮件的方法
     */
    private void sendEmail() {
        // SENDTO with a mailto URI limits the handlers to email apps, and the address is read from
        // resources at click time.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" +
                getString(R.string.email)));
        startActivity(intent);
    }
}
