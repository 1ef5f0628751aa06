package com.prilevik.isai;

import android.app.Application;
import android.content.Context;

/**
 * The application (named in AndroidManifest.xml). Keeps the application context for code that
 * has none of its own (AppSettings, Network, the web service proxy).
 */
public class MainApplication extends Application
{
	private static Context context;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Null until onCreate has run. It is the application context, so the static field holds no
		// activity.
		context = getApplicationContext();
	}

	public static Context getContext()
	{
		return context;
	}
}
