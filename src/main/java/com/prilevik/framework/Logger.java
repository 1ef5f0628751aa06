/*
 * Sends log messages through the microlog4android root logger to a dated log file and to Android
 * logcat. All state is static, so every instance and the static write method share one root logger
 * and one set of settings. Opening first deletes the log file dated reserveday days back, then
 * attaches a file appender and a logcat appender and gives every appender one pattern formatter.
 * The constructor opens right away, and write opens on first use if nothing has opened yet.
 */
package com.prilevik.framework;

import android.os.Environment;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.appender.Appender;
import com.google.code.microlog4android.appender.FileAppender;
import com.google.code.microlog4android.appender.LogCatAppender;
import com.google.code.microlog4android.format.PatternFormatter;
import com.google.code.microlog4android.repository.DefaultLoggerRepository;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {
	/**
	 * Stays null until open runs; write uses that null to decide whether to open.
	 */
	private static com.google.code.microlog4android.Logger rootLogger = null;
	private static  String s_defaultTimeStampPattern = "yyyy-MM-dd HH:mm:ss";
	private static  String s_defaultDatePattern = "yyyy-MM-dd";
	private static String lineEnd = "\r\n";
	/**
	 * Today's date as eight digits, yyyyMMdd with the dashes removed.
	 */
	private static String todate = "";
	private static String fileName = "";
	/**
	 * Age in days of the one file that DeleteLog removes.
	 */
	private static int reserveday = 2;
	private static String filePath = "";
	
	/**
	 * Each construction overwrites the shared static settings and opens again.
	 */
	public Logger(String fileName, int reserveday, String filePath)
	{
		Logger.fileName=fileName;
		Logger.reserveday=reserveday;
		Logger.filePath=filePath;
		open();
	}
	
	
	
	private static void open()
	{	
		// Runs before todate is set, and reads fileName and reserveday, so the caller must assign
		// those first.
		DeleteLog();
		todate=convertDateToString().replace("-", "");
		
		if (rootLogger==null) {
			rootLogger = DefaultLoggerRepository.INSTANCE.getRootLogger();
		}

		FileAppender fileAppender = new FileAppender();
		// With fileName "app", the file is named with the date digits followed by "app.log".
		fileAppender.setFileName(todate +fileName+ ".log");
		fileAppender.setAppend(true);
		rootLogger.addAppender(fileAppender);
		
		rootLogger.addAppender(new LogCatAppender());

		// create a new formatter instance
		PatternFormatter formatter = new PatternFormatter();
		// set the pattern that we want to use for our log messages
		formatter.setPattern("%d %P %c - %m %T");

		// get the number of appenders registered with the root logger
		int numberOfAppenders = rootLogger.getNumberOfAppenders();

		// Covers any appender already on the root logger, not just the two added here.
		for (int appenderNo = 0; appenderNo < numberOfAppenders; appenderNo++) {
			Appender appender = rootLogger.getAppender(appenderNo);
			
			appender.setFormatter(formatter);
		}
		
	}
	
	public static void write(Level level,String Source,String Message)
	{
		// The lock only covers the check-and-open; the log call itself runs outside it.
		synchronized (Logger.class) { if (rootLogger==null) open(); }
		rootLogger.log(level, Source, Message);
	}
	/**
	 * Delete log
	 */
	private static void DeleteLog()
	{
		Date _today = new Date();                                              
		// Date normalises out-of-range days. On the 1st with reserveday 2, setDate(-1) gives the
		// 30th of a 31-day previous month.
		_today.setDate(_today.getDate() - reserveday);                                                
	    String oldDate = convertDateToString(_today,s_defaultDatePattern).replace("-", "");

		
		// Only the file for exactly that date, under the external storage root, is checked and
		// deleted.
		String path=Environment.getExternalStorageDirectory().toString()+"/"+oldDate+fileName+".log";
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
	}
	
	private static String getTodayTimeStampString()                           
	{                                                                        
	    Date _today = new Date();                                              
	    return convertDateToString(_today,s_defaultTimeStampPattern);                     
	}
	private static String convertDateToString()                           
	{                                                                        
	    Date _today = new Date();                                              
	    return convertDateToString(_today,s_defaultDatePattern);                     
	}
	
	/**
	 * Returns an empty string for a null date. Formats with the default locale and time zone.
	 */
	private static String convertDateToString(java.util.Date date, String pattern)
	{
	    String _returnValue = "";                                              
	    if (date != null)
	    {
	        SimpleDateFormat _df = new SimpleDateFormat(pattern);              
	        _returnValue = _df.format(date);                                 
	    }
	    return _returnValue;                                                   
	}

}
