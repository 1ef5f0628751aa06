/*
 * Shows a web app page with all of VoteWebViewShow's screen and web setup, replacing only the way
 * back. The Back button and the hardware back key both go through showBack.
 */
package com.prilevik.isai;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * 以網頁元件開啟網頁型App（extras AppUrl、AppName）。
 * 畫面與網頁設定沿用 VoteWebViewShow，只有「返回」不同：回到開啟它的清單。
 */
public class WebViewShow extends VoteWebViewShow {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 設定Back按鈕
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBack();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showBack();
			// Returning true consumes the key, so the default back handling does not run alongside
			// showBack.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// MenuAppActivity 以 startActivityForResult 開啟，WebActivity 以 startActivity 開啟
	private void showBack() {
		// getCallingActivity is non-null only when the screen was started for a result, and that
		// decides which list to return to.
		Intent intent = new Intent(this, getCallingActivity() != null ? MenuAppActivity.class : WebActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
}
