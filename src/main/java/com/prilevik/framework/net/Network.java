/*
 * Reports whether the device currently has a connected, available active network. It reads the
 * app-wide context from MainApplication and asks the connectivity service, answering false
 * whenever any step cannot complete.
 */
package com.prilevik.framework.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prilevik.isai.MainApplication;

public class Network
{
    public static boolean isNetworkAvailable()
    {

    	boolean available = false;
    	
    	// Any exception thrown in this block, such as from the service lookup, skips the
    	// assignment below, so the method answers false.
    	try{
	    	Context context = MainApplication.getContext();
	    	
	    	// With no application context yet there is no way to query connectivity, so this
	    	// counts as offline.
	    	if(context==null)
	    		return false;
	    	
	        ConnectivityManager connectivityManager = (ConnectivityManager) context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	        // getActiveNetworkInfo gives null when no default network exists, which is handled the
	        // same as disconnected.
	        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	        if (networkInfo == null || !networkInfo.isConnected())
	        	return false;
	        	
	        if (!networkInfo.isAvailable())
	        	return false;
	        	
	        available= true;
    	}catch(Exception ex){;}
    	
		return available;
    }
}
