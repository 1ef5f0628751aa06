/*
 * Runs one download on its own thread once the caller starts it. Messages go to the caller's
 * Handler in a fixed order: 3 first, then either 2 or 1. The installer intent is only started
 * after 1 has been sent, and only for an APK. Every message is empty and carries only its code.
 */
package com.prilevik.isai.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.prilevik.isai.service.ISAIDownload;

import java.io.File;

/**
 * 下載檔案到 SD卡/ISAI/{saveDir}{fileName}，以 Handler 通知呼叫者：
 * 1 下載完成、2 下載失敗、3 下載中。isApk 時下載完成後開啟安裝畫面。
 * 下載本身交給 service/ISAIDownload。
 */
public class AppFileDownUtils extends Thread {
	private static final int MSG_FINISH = 1;
	private static final int MSG_FAILURE = 2;
	private static final int MSG_DOWNING = 3;

	private Context context;
	private Handler handler;
	private String url;
	private String fileName;
	private String saveDir;
	private boolean isApk;

	public AppFileDownUtils(Activity activity, Context context, Handler handler, String url, String fileName,
			String displayName, String saveDir, boolean isApk, String fileSize) {
		// 呼叫者多半隨即 finish()，所以只留 Application 的 Context
		this.context = context.getApplicationContext();
		this.handler = handler;
		this.url = url;
		this.fileName = fileName;
		this.saveDir = saveDir;
		this.isApk = isApk;
	}

	@Override
	public void run() {
		handler.sendEmptyMessage(MSG_DOWNING);

		// saveDir is appended right after ISAI/. For example, saveDir "inbox/msg-0002" with
		// fileName "note.txt" gives ISAI/inbox/msg-0002/note.txt on external storage.
		File dir = new File(Environment.getExternalStorageDirectory(), "ISAI" + File.separator + saveDir);
		dir.mkdirs();
		File file = new File(dir, fileName);

		if (!new ISAIDownload().DownloadFile(url, file)) {
			// 不留下不完整的檔案，否則下次點選會直接開啟它
			file.delete();
			handler.sendEmptyMessage(MSG_FAILURE);
			return;
		}
		handler.sendEmptyMessage(MSG_FINISH);

		if (isApk) {
			// 開啟APK安裝
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The start goes through the application context rather than an Activity, so
				// Android requires FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				context.startActivity(intent);
			} catch (Exception e) {
				Log.e("AppFileDownUtils", "install catch Exception:", e);
			}
		}
	}
}
