/*
 * Returns an identifier for the device: the telephony device ID, or Android's secure ANDROID_ID
 * setting when that ID is absent or a placeholder.
 */
package com.prilevik.framework;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class MachineId {	
	private Context context;
	public MachineId(Context context)
	{
		this.context= context;
	}
	public  String getMachineId()//获取机器ID
	{
		TelephonyManager tManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		String _result = tManager.getDeviceId();
		// Null, the text "null", fifteen zeros and the empty string all count as no usable device
		// ID.
		if (_result == null || _result.equals("null")
			|| _result.equals("000000000000000") || _result.equals("") ) {
			_result = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return _result;
	}

}
