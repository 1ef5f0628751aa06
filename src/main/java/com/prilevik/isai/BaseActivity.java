/*
 * Common base activity; its onUserLeaveHint just defers to Activity.
 */
package com.prilevik.isai;

import android.app.Activity;

public class BaseActivity extends Activity{
	
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
	}
	
	
}
