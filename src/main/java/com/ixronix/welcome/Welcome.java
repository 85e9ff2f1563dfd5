/*
 * Bare activity that runs only the default creation and sets no layout.
 */
package com.ixronix.welcome;

import android.app.Activity;
import android.os.Bundle;

public class Welcome extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
