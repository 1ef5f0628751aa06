package com.prilevik.isai.service;

import com.prilevik.isai.webservice.TripleDesWebServicePushServiceProxy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 上傳發件箱附件（OutboxSender.UploadOutboxAttachment）。
 * The code names no upload endpoint; the file's bytes are posted to {baseUri}/PSS/FileUploader.aspx,
 * the peer of the PSS/FileDownloader.aspx that attachments are downloaded from, with the same
 * rowid/catalog/sessionid parameters plus the message id, sequence number and file type.
 */
public class ISAIUpload {

	public boolean Upload(String filePath, String fileId, String messageId, int seqNo, String fileType,
			String baseUri) throws IOException {
		// Every text parameter is URL-encoded so '&', '=' or spaces in ids cannot split the query.
		// seqNo is an int and needs none.
		String strurl = String.format("%s/PSS/FileUploader.aspx?rowid=%s&catalog=msg&messageid=%s&seqno=%d&filetype=%s&sessionid=%s",
				baseUri, URLEncoder.encode(fileId, "UTF-8"), URLEncoder.encode(messageId, "UTF-8"), seqNo,
				URLEncoder.encode(fileType, "UTF-8"),
				URLEncoder.encode(TripleDesWebServicePushServiceProxy.getSessionId(), "UTF-8"));
		File file = new File(filePath);
		HttpURLConnection conn = (HttpURLConnection) new URL(strurl).openConnection();
		// The 10 s applies to reading the reply.
		conn.setReadTimeout(10000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		// The length is declared up front and the body is streamed unbuffered. The bytes written
		// must match it exactly, or the request fails.
		conn.setFixedLengthStreamingMode((int) file.length());
		OutputStream os = conn.getOutputStream();
		FileInputStream fis = new FileInputStream(file);
		byte[] buffer = new byte[1024];
		int len;
		while ((len = fis.read(buffer)) != -1)
			os.write(buffer, 0, len);
		fis.close();
		os.close();
		// Only 200 counts as success. Asking for the code also completes the request.
		boolean result = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		conn.disconnect();
		return result;
	}
}
