/*
 * Holds one result row as column name to value, with lenient converters for missing or unparseable
 * values.
 */
package com.prilevik.isai.xcs.dataservice;

import java.util.Hashtable;
import java.util.Map;

public class DataRow {
	private Map<String,Object> columns=new Hashtable<String,Object>();
	
	public void Add(String key,Object value)
	{
		if(columns.containsKey(key)){columns.remove(key);}
		columns.put(key, value);
	}
	
	public String getString(String key)
	{
		// A missing column gives the text null, not a null reference.
		return columns.get(key)+"";
	}
	
	public int getInteger(String key)
	{
		// Falls back to 1 when the column is missing or not an integer; for example, abc gives 1.
		return ToInteger(1,columns.get(key));
	}
	
	
	public Long getLong(String key)
	{
		return ToLong(1,columns.get(key));					
	}

	public int ToInteger(int def,Object source)
	{
		int res=def;
		if(source!=null)
		try {
			res =Integer.parseInt(source+"");
		} catch (Exception e) {

		}
		return res;
	}
	
	public long ToLong(long def,Object source)
	{
		long res=def;
		if(source!=null)
		try {
			res =Long.parseLong(source+"");
		} catch (Exception e) {

		}
		return res;
	}
}
