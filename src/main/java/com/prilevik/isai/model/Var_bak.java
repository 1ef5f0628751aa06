/*
 * Shared static state and helpers: a name constant, database name and version, and one AppInfo set
 * and read process-wide. Helpers read string resources and package version data through
 * MainApplication's context. appInfo is null until setAppInfo is called.
 */
package com.prilevik.isai.model;

import android.content.pm.PackageManager;
import android.util.Log;

import com.prilevik.framework.data.AppInfo;
import com.prilevik.isai.MainApplication;

public class Var_bak {

    public static final String BROADCAST_MESSAGE = "Broadcast_Messages";
    
    private static String TAG = "Var";

    public static String DATABASE_NAME = "isai.db";
    public static int DATABASE_VERSION = 1;

    private static Object lockObj = new Object();
    private static AppInfo appInfo = null;

    public static AppInfo getAppInfo() {
        return appInfo;
    }
    public static void setAppInfo(AppInfo appinfo) {
    	appInfo = appinfo;
    }

    // **************************************************************************
    // * 1. XML 리소스 텍스트 구해오기
    // **************************************************************************
    public static String getResValue(int resId) {

    	// Uses the application context, so it works from anywhere once MainApplication has a
    	// context.
    	String value = MainApplication.getContext().getString(resId);

        return value;
    }

    /**
     * Reads a string resource just like getResValue.
     */
    public static String getErrorMessage(int resId) {
    	String message = "";
    	
    	message = MainApplication.getContext().getString(resId);
        
        return message;
    }
    
    public static int getVerCode(String packageName) {
        int verCode = -1;
        try {
            verCode = MainApplication.getContext().getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch(PackageManager.NameNotFoundException e) {
            // An unknown package is only logged, and the caller receives -1.
            Log.e(TAG, e.getMessage());
        }
        return verCode;
    }

    public static String getVerName(String packageName) {
        String verName = "";
        try {
            verName = MainApplication.getContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch(PackageManager.NameNotFoundException e) {
            // An unknown package is only logged, and the caller receives "".
            Log.e(TAG, e.getMessage());
        }
        return verName;
    }
}
