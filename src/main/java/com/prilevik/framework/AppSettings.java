/*
 * Stores string settings in the application's default SharedPreferences through static setter and
 * getter pairs, each tied to one fixed key. Every pair goes through setResValue and getResValue,
 * which fetch the context from MainApplication and share one lock. A getter for a key that was
 * never written falls back to the string resource with the same name. All values are kept as
 * strings, flags and numbers such as port or latitude included, so callers parse them.
 */
package com.prilevik.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.prilevik.isai.MainApplication;
import com.prilevik.isai.R;

public class AppSettings  extends PreferenceActivity 
{
	/**
	 * Single static monitor shared by every read and write in this class, so the preference calls
	 * made here from different threads never overlap.
	 */
	private static Object lockObj = new Object();

	/**
	 * The key literal must match the one in the paired getter; if the two differed, the setter
	 * would write an entry that the getter never reads.
	 */
	public static boolean setSSLState(String n)
	{
		return setResValue("sslstate", n);
	}
	public static String getSSLState()
	{
		// Returns the stored value, the text of R.string.sslstate if the key was never written, or
		// an empty string if there is no context.
		return getResValue("sslstate", R.string.sslstate);
	}	
	
	public static boolean setGCMState(String n)
	{
		return setResValue("gcmstate", n);
	}
	public static String getGCMState()
	{
		return getResValue("gcmstate", R.string.gcmstate);
	}	
	
	public static boolean setDataPool(String n)
	{
		return setResValue("datapool", n);
	}
	public static String getDataPool()
	{
		return getResValue("datapool", R.string.datapool);
	}
	
	public static boolean setScanRatio(String n)
	{
		return setResValue("scanratio", n);
	}
	public static String getScanRatio()
	{
		return getResValue("scanratio", R.string.scanratio);
	}
	
	public static boolean setISAIDirections(String n)
	{
		return setResValue("isaidirections", n);
	}
	public static String getISAIDirections()
	{
		return getResValue("isaidirections", R.string.isaidirections);
	}
	
	public static boolean setISAIUrl(String n)
	{
		return setResValue("isaiurl", n);
	}
	public static String getISAIUrl()
	{
		return getResValue("isaiurl", R.string.isaiurl);
	}
	
	
	public static boolean setISAIversion(String n)
	{
		return setResValue("isaiversion", n);
	}
	public static String getISAIversion()
	{
		return getResValue("isaiversion", R.string.isaiversion);
	}
	
	
	public static boolean setIsSyncAppInfo(String n)
	{
		return setResValue("issyncappinfo", n);
	}
	public static String getIsSyncAppInfo()
	{
		return getResValue("issyncappinfo", R.string.issyncappinfo);
	}

	public static boolean setGpsYn(String n)
	{
		return setResValue("gpsyn", n);
	}
	public static String getGpsYn()
	{
		return getResValue("gpsyn", R.string.gpsyn);
	}

	
	public static boolean setLongitude(String n)
	{
		return setResValue("longitude", n);
	}
	public static String getLongitude()
	{
		return getResValue("longitude", R.string.longitude);
	}
	
	
	public static boolean setLatitude(String n)
	{
		return setResValue("latitude", n);
	}
	public static String getLatitude()
	{
		return getResValue("latitude", R.string.latitude);
	}
	
	
	public static boolean setIsVoice(String n)
	{
		return setResValue("isvoice", n);
	}
	public static String getIsVoice()
	{
		return getResValue("isvoice", R.string.isvoice);
	}
	
	
	public static boolean setIsShock(String n)
	{
		return setResValue("isshock", n);
	}
	public static String getIsShock()
	{
		return getResValue("isshock", R.string.isshock);
	}
	
	

	public static boolean setOnlineTime(String n)
	{
		return setResValue("onlinetime", n);
	}
	public static String getOnlineTime()
	{
		return getResValue("onlinetime", R.string.onlinetime);
	}
	
	
	public static boolean setReceiverDay(String n)
	{
		return setResValue("receiverday", n);
	}
	public static String getReceiverDay()
	{
		return getResValue("receiverday", R.string.receiverday);
	}
	
	
	public static boolean setWaitTime(String n)
	{
		return setResValue("waittime", n);
	}
	public static String getWaitTime()
	{
		return getResValue("waittime", R.string.waittime);
	}
	
	
	public static boolean setExpireDays(String n)
	{
		return setResValue("expiredays", n);
	}
	public static String getExpireDays()
	{
		return getResValue("expiredays", R.string.expiredays);
	}
	
	
	
	public static boolean setAccount(String n)
	{
		return setResValue("account", n);
	}
	public static String getAccount()
	{
		return getResValue("account", R.string.account);
	}
	
	
	public static boolean setPassword(String n)
	{
		return setResValue("password", n);
	}
	public static String getPassword()
	{
		return getResValue("password", R.string.password);
	}
	
	public static boolean setDomainName(String n)
	{
		return setResValue("domainname", n);
	}
	public static String getDomainName()
	{
		return getResValue("domainname", R.string.domainname);
	}
	
	

	public static boolean setPort(String n)
	{
		return setResValue("port", n);
	}
	/**
	 * The port is held as text; a caller needing a number must parse it and handle text that is
	 * not a valid number.
	 */
	public static String getPort()
	{
		return getResValue("port", R.string.port);
	}
	
	
	
	public static boolean setIP(String n)
	{
		return setResValue("ip", n);
	}
	public static String getIP()
	{
		return getResValue("ip", R.string.ip);
	}
	
	
	
	
	public static boolean setDeviceType(String n)
	{
		return setResValue("devicetype", n);
	}
	public static String getDeviceType()
	{
		return getResValue("devicetype", R.string.devicetype);
	}
	
	
	
	public static boolean setRegistrationId(String n)
	{
		return setResValue("registrationid", n);
	}
    public static String getRegistrationId()
	{
		return getResValue("registrationid", R.string.registrationid);
	}
	
	
    
    
	public static boolean setMsgAppName(String n)
	{
		return setResValue("msgappname", n);
	}
    public static String getMsgAppName()
	{
		return getResValue("msgappname", R.string.msgappname);
	}
	
	
	
	/**
	 * Writes one key synchronously with commit and returns that result, true when the value was
	 * stored. When MainApplication.getContext() returns null, nothing is written and false is
	 * returned.
	 */
	private static boolean setResValue(String key, String value)
	{
        Context context = MainApplication.getContext();
		if ( context == null )
		{
			return false;
		}
		// Holding the lock while obtaining the editor and committing keeps concurrent setters from
		// interleaving those steps.
		synchronized (lockObj)
		{

			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, value);
            return editor.commit();
        }
	}

	/**
	 * Example: if "port" was never set, getPort returns the text of R.string.port; after
	 * setPort("8080") it returns "8080".
	 */
	private static String getResValue(String key, int resID)
	{
		String endValue = "";		
		Context c = MainApplication.getContext();
		// Without a context, neither the preferences nor the resource default can be read, so an
		// empty string comes back; callers cannot tell this from a stored empty value.
		if ( c == null )
		{
			return "";
		}
		synchronized (lockObj)
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
			// The resource default is looked up on every call, even when the key already has a
			// stored value.
			endValue = prefs.getString(key, c.getString(resID));
		}
		
		return endValue;
	}

	
	
	
}
