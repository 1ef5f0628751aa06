/*
 * Downloads a URL to a local file with HttpURLConnection GET requests, trying up to three times.
 * The outcome of the last attempt is recorded in a Result, which getResult exposes after
 * DownloadFile returns.
 */
package com.prilevik.isai.service;

import android.util.Log;

import com.prilevik.framework.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ISAIDownload {
	private Result result;

	public Result getResult() {
		return result;
	}

	public boolean DownloadFile(String downfilepath, File file) {
		int downFileSize = 0;
		int progress = 0;
		// Result starts as failed so the first pass runs, and each later pass returns at once if
		// the previous one succeeded.
		result = new Result(false, 0, "", new Object[0]);
		int errornumber = 3;
		for (int j = 0; j < errornumber; j++) {
			if (result.getIsSuccessed())
				return result.getIsSuccessed();
			try {
				String strurl = "";
				String[] Strurls = downfilepath.split("/");
				for (int i = 0; i < Strurls.length; i++) {
					if ("" == Strurls[i])
						strurl += "/";
					else if ("" == strurl)
						strurl += Strurls[i];
					else {
						// Only the last path segment is URL-encoded, and only when the path has no
						// query string. URLEncoder writes a space as "+", which the replace below
						// turns into "%20", e.g. "a b.pdf" gives "a+b.pdf" and then "a%20b.pdf".
						// That replace hits every "+" in the URL.
						if (i == Strurls.length - 1 && !downfilepath.contains("?"))
							Strurls[i] = URLEncoder.encode(Strurls[i], "UTF-8");
						strurl += "/" + Strurls[i];
					}
				}
				strurl = strurl.replace("+", "%20");
				URL document = new URL(strurl);
				HttpURLConnection conn = (HttpURLConnection) document
						.openConnection();
				if (conn == null)
					return false;
				conn.setReadTimeout(10000);
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				// Any status other than 200 marks this attempt failed and lets the loop retry.
				// Each attempt that gets 200 truncates and rewrites the target file.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					int fileSize = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int len;
					int temp = -1;
					while ((len = is.read(buffer)) != -1) {
						downFileSize += len;
						fos.write(buffer, 0, len);
						synchronized (this) {
							if (downFileSize == fileSize || temp == progress)
								continue;
							temp = progress;
						}
					}
					fos.flush();
					fos.close();
					is.close();
					result = new Result(true, 0, "Success", new Object[0]);
				} else {
					result = new Result(false, 0, "DownloadFail", new Object[0]);
				}
			} catch (Exception err) {
				result = new Result(false, 0, err.getMessage(), new Object[0]);
				Log.e("AhzyFisActivity", "downloadFile catch Exception:", err);
			}
		}
		return result.getIsSuccessed();
	}
}
