package com.prilevik.framework;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Parsers that return the caller's default instead of throwing when the value is null or cannot be
 * parsed.
 */
public class DefConverter 
{ 
	public DefConverter() 
	{         
	}        
	
	public boolean ToBoolean(boolean def,Object obj)
	{
		boolean _out1 = def;        
		try        
		{ 
			if (obj!=null)        
			{        
				// Any text other than "true" (in any case) gives false, so def only applies to
				// null input.
				_out1 = Boolean.parseBoolean(""+ obj);        
			}        
		}        
		catch (Exception e1) { }        
		return _out1;        
	}        
	 
	
	public int ToInteger(int def,Object obj){        
		int _out1 = def;        
		try
		{        
			if (obj!=null)
			{        
				// The value is parsed from its string form, so "12.0" or " 12" falls back to def.
				_out1 = Integer.parseInt(""+ obj);        
			}  
		}
		catch (Exception e1) { }
		return _out1;
	}        

	 
	public long ToLong(long def,Object obj){        
		long _out1 = def;        
		try
		{        
			if (obj!=null) {        
				_out1 = Long.parseLong(""+ obj);        
			}  
		}
		catch (Exception e1) { }
		return _out1;
	}        
         
	 
	public float ToSingle(float def,Object obj){
		float _out1 = def;        
		try
		{        
			if (obj!=null) {        
				_out1 = Float.parseFloat(""+ obj);        
			}  
		}
		catch (Exception e1) { }
		return _out1;
	}        

	 
	public double ToDouble(double def,Object obj){        
		double _out1 = def;        
		try
		{        
			if (obj!=null) {        
				_out1 = Double.parseDouble(""+ obj);        
			}  
		}
		catch (Exception e1) { }
		return _out1;
	}        

	 
	public String getDate(String format)
	{        
		Date mDate = null;
		String mReturnValue = "";        
		mDate = new Date();        
		if (mDate !=null)
		{        
			// The pattern follows SimpleDateFormat, e.g. "yyyyMMdd". It uses the default locale
			// and time zone, and a malformed pattern throws.
			SimpleDateFormat df = new SimpleDateFormat(format);        
			mReturnValue = df.format(mDate);        
		}        
		return mReturnValue;        
	}
	
	
	
}
