/*
 * Declares an activity that adds nothing to ChatBaseActivity's creation behaviour.
 */
package com.ixronix.myspark.activity;

import android.os.Bundle;

public class TestActivity extends ChatBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
