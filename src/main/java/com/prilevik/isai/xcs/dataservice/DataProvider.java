/*
 * Runs SQL against the app database and returns rows as DataRow lists, with the outcome in a
 * Result. Each call replaces that Result, so getResult reports only the latest operation. An
 * XmlCommand becomes plain SQL by decoding XML escapes and replacing each @name placeholder with
 * its param value. ExecuteNonQuery runs statements and getData runs queries. BeginTransaction sets
 * isTransation until Commit or Rollback, which stops getData from closing the database
 * mid-transaction.
 */
package com.prilevik.isai.xcs.dataservice;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.code.microlog4android.Level;
import com.prilevik.framework.Logger;
import com.prilevik.framework.Result;
import com.prilevik.framework.data.Param;
import com.prilevik.framework.data.XmlCommand;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

//包含具体操作从数据到结果的所有动作
//将SQL操作返回的结果封装到DataRow或者Result对象中

public class DataProvider {	private DataBaseHelper dbHelper;
	private SQLiteDatabase db;
	private Result result;
	private String commandText;
	private boolean isTransation;
	private Context context;

	public Result getResult() {
		return result;
	}
	
	public DataProvider(Context context)
	{
		this.context=context;
		this.dbHelper=new DataBaseHelper(context);
		db=this.dbHelper.getWritableDatabase();
	}

	public void Open()
	{
		if(!this.db.isOpen()){isTransation = false; this.db=this.dbHelper.getWritableDatabase();}
	}
	
	public void Close()
	{
		this.db.close();
	}
	
	public void BeginTransaction() 
	{
		isTransation=true;
		db=this.dbHelper.getWritableDatabase();
		db.beginTransaction();
	}
	
	public void Rollback()
	{
		db.endTransaction();
		isTransation=false;
	}
	
	public void Commit()
	{
		// The transaction must be marked successful before endTransaction, or its changes are
		// rolled back.
		db.setTransactionSuccessful();
		db.endTransaction();
		isTransation=false;		
	}
	
	public boolean ExecuteNonQuery(String cmdText,Object ...args)
	{
		result=new Result(true,0,"sucessed!");

  	 // Open reopens the database if getData closed it. Only SQLException is caught, so other
  	 // errors reach the caller.
  	 try {
  	    // 打开数据库
  	    Open();
  	    // 执行SQL语句
  	    db.execSQL(cmdText);
        Logger.write(Level.INFO, "DataProvider.executeNoneQuery()", cmdText);
  	   } catch (SQLException err) {
  	    // 处理异常，输出错误信息
  		   result=new Result(false,0,err.getMessage());   		   
           Logger.write(Level.ERROR, "DataProvider.executeNoneQuery()", result.getMessage());
  	} 				
		
		return result.getIsSuccessed();
	}
	
	public boolean ExecuteNonQuery(XmlCommand cmd,Object ...args)
	{
		result=new Result(true,0,"sucessed!");
		String cmdText=prepareCommandText(cmd);    
		return ExecuteNonQuery(cmdText);
	}
	
	private String prepareCommandText(XmlCommand cmd)
	{
		// Escapes are decoded before substitution, with &amp; last, so &amp;lt; ends as &lt;
		// rather than <.
		String cmdText = cmd.CommandText.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
		for (String s : cmd.Params.keySet()) {
			Param pm = cmd.Params.get(s);
			String pv = pm.Value; 
			switch (pm.Type) {
			case String: // 字符串参数加引号并转义单引号
				pv = String.format(" '%s' ", pv.replace("'", "''")); 
				break;
			case Int: // 数值参数必须为数字，否则按字符串处理
				// Example: " 42 " passes isNumber and becomes 42, while 4a fails and is quoted as
				// '4a'. Other types, such as Option, keep the raw value.
				pv = isNumber(pv) ? pv.trim() : String.format(" '%s' ", pv.replace("'", "''"));
				break;
			}    
			// Every occurrence of @ plus the name is replaced, and map order is not fixed, so
			// param names must not be prefixes of one another, as id and idx would be.
			cmdText = cmdText.replace("@" + pm.Name, pv);
		}
		return cmdText;
	}

	private static boolean isNumber(String value)
	{
		try {
			new BigDecimal(value.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
    public List<DataRow> getData(XmlCommand cmd)
    {
    	String cmdText = prepareCommandText(cmd);
    
    	return getData(cmdText);
    }   
    // get data from Database
    private List<DataRow> getData(String cmdText,Object ...args) 
    {
        Cursor cursor = null;
        SQLiteDatabase dbRead = null;
        List<DataRow> list=new ArrayList<DataRow>();

        DataRow row;
        try {
            // With SQLiteOpenHelper this is normally the same object as db, so closing it below
            // also closes db, which Open later reopens.
            dbRead = dbHelper.getReadableDatabase();
            // 获得游标
            cursor = dbRead.rawQuery(cmdText, new String[] {});
            if (cursor.getCount() != 0) {
                if (cursor != null) {
                	// 将游标移至第一条记录位置
                   cursor.moveToFirst();
                }
                do {
                	row=new DataRow();

                    for (int i = 0; i < cursor.getColumnCount(); i++) {
	                	  String key = cursor.getColumnName(i);
	                	  String value;
	                	  // _id is read as a long; other columns use getString, so a SQL NULL
	                	  // becomes the text null.
	                	  if (key.equals("_id")) {
	                	    value = cursor.getLong(i) + "";
	                	  } else {
	                	    value = cursor.getString(i) + "";
	                	  }
                        row.Add(key, value);
                    }
                    
                	list.add(row);

		    	}
		    	while (cursor.moveToNext());
                result = new Result(true, 0, "");
            } else {
                result = new Result(true, 0, "");
            }

        } catch (Exception err) {
        	// Rows read before the error are still returned; the failure shows only in getResult.
        	result = new Result(false, 0, err.getMessage());

              Logger.write(Level.INFO, "DataProvider.getData()", "commandText = " + cmdText);
              Logger.write(Level.ERROR, "DataProvider.getData()", result.getMessage());
        }    
        if (cursor != null) {
            cursor.close();
        }
        // Closing is skipped during a transaction, since closing the database would end it.
        if (dbRead != null && !isTransation) {
            dbRead.close();
        }
        return list;     
    } 
}
