/*
 * Shows a pushed message in a dialog-styled, transparent window and lets the user either open the
 * message menu or dismiss it. The text arrives in the GCMMSG intent extra. The Yes button starts
 * the menu screen and closes this one, while Close and Back only close it. Each creation records
 * itself in a static field.
 */
package com.prilevik.isai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public class DialogMessageBoxActivity extends BaseActivity {

	private Context context;
	public static Activity lastInstance;

	/** 當Activity第一次被建立，會呼叫這個Function */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Overwritten on each onCreate, so it refers to the most recently created dialog.
		lastInstance = this;
		setTheme(R.style.myDialogTheme);
		setTitle("");
		setVisible(true);
		setContentView(R.layout.dialogbg);
		context = this;

		getWindow().setBackgroundDrawableResource(R.drawable.transparent_bg);

		String msg = getIntent().getStringExtra("GCMMSG");
		// 顯示推播訊息的 TextView
		TextView lblGCMMsg = (TextView) findViewById(R.id.lblGCMMsg);
		// 是鍵的 OnClickListener

		findViewById(R.id.btnYes).setOnClickListener(new btnYesClickListener());
		// 取消鍵的 OnClickListener
		findViewById(R.id.btnClose).setOnClickListener(new btnCloseClickListener());
		lblGCMMsg.setText(msg);
	}

	private class btnYesClickListener implements View.OnClickListener {

		public void onClick(View arg0) {

			// 直接將頁面切換到訊息選單的 Activity
			showIntent(MsgMenuActivity.class);
		}
	}

	private class btnCloseClickListener implements View.OnClickListener {

		public void onClick(View arg0) {
			finish();
		}
	}

	/** 切換到指定的 Activity 並關閉本視窗 */
	private void showIntent(Class<?> clazz) {

		Intent i = new Intent(context, clazz);

		startActivity(i);
		finish();
		// Called right after startActivity and finish so that the zoom animations apply to this
		// switch instead of the default transition.
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	// 攔截使用者的事件，覆蓋原本設定
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean returnValue = false;
		// 返回鍵直接關閉視窗
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			// Only the back key is handled here; every other key gets the default handling and its
			// result.
			returnValue = super.onKeyDown(keyCode, event);
		}

		return returnValue;
	}

}
