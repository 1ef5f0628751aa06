/*
 * Converts arbitrary objects to primitives by parsing their string form, falling back to a
 * caller-supplied default when the object is null or does not parse. It also formats the current
 * time as text.
 */
package com.prilevik.framework;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DefConverter 
{ 
	public DefConverter() 
	{         
	}        
	
	/**
	 * Boolean.parseBoolean never throws, so any non-null value other than a case-insensitive
	 * "true" yields false, not def; def comes back only for null.
	 */
	public boolean ToBoolean(boolean def,Object value)
	{
		boolean result = def;        
		try        
		{ 
			if (value!=null)        
			{        
				result = Boolean.parseBoolean(""+ value);        
			}        
		}        
		catch (Exception e1) { }        
		return result;        
	}        
	 
	
	public int ToInteger(int def,Object value){        
		int result = def;        
		try
		{        
			if (value!=null)
			{        
				// String concatenation turns the value into text, so Integer 5 and "5" both give
				// 5, while "5.0" or "abc" throw and leave def in place.
				result = Integer.parseInt(""+ value);        
			}  
		}
		catch (Exception e1) { }
		return result;
	}        

	 
	public long ToLong(long def,Object value){        
		long result = def;        
		try
		{        
			if (value!=null) {        
				result = Long.parseLong(""+ value);        
			}  
		}
		catch (Exception e1) { }
		return result;
	}        
         
	 
	public float ToSingle(float def,Object value){
		float result = def;        
		try
		{        
			if (value!=null) {        
				result = Float.parseFloat(""+ value);        
			}  
		}
		catch (Exception e1) { }
		return result;
	}        

	 
	public double ToDouble(double def,Object value){        
		double result = def;        
		try
		{        
			if (value!=null) {        
				result = Double.parseDouble(""+ value);        
			}  
		}
		catch (Exception e1) { }
		return result;
	}        

	 
	/**
	 * Formats the current time with the given SimpleDateFormat pattern, for example "yyyy-MM-dd";
	 * an invalid pattern throws IllegalArgumentException, which is not caught here.
	 */
	public String getDate(String format)
	{        
		Date mDate = null;
		String mReturnValue = "";        
		mDate = new Date();        
		if (mDate !=null)
		{        
			SimpleDateFormat df = new SimpleDateFormat(format);        
			mReturnValue = df.format(mDate);        
		}        
		return mReturnValue;        
	}
	
	
	
}
