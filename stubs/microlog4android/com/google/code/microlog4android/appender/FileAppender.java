/*
 * Stand-in for the microlog4android library (com.google.code.microlog4android), which is not
 * available from any repository. Written from how this app calls it, only the members it uses.
 */
package com.google.code.microlog4android.appender;

import android.os.Environment;
import android.util.Log;

import com.google.code.microlog4android.Level;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes each line to a file on external storage (the name is relative to its root). With
 * append false the file is emptied when the first line is written.
 */
public class FileAppender extends Appender {
	private String fileName = "microlog.txt";
	private boolean append = false;
	private Writer writer;

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	@Override
	protected synchronized void append(Level level, String source, String line) {
		try {
			if (writer == null) {
				File file = new File(Environment.getExternalStorageDirectory(), fileName);
				writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
			}
			writer.write(line);
			writer.write("\r\n");
			writer.flush();
		} catch (IOException e) {
			// A log file that cannot be written must not stop the app; logcat still gets the line.
			Log.w("FileAppender", "cannot write " + fileName + ": " + e);
		}
	}
}
