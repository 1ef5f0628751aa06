/*
 * Base for the data services. It loads the named SQL commands of one XML resource into Commands
 * and runs them through a DataProvider passed in by the caller. Select, Update, Insert, Delete,
 * Create and DropTable each forward to the provider and then copy its result, so getDataResult
 * reflects the latest call; all of them except Select use ExecuteNonQuery. Close and the
 * transaction calls act on the provider, so they affect every service sharing it.
 */
package com.prilevik.isai.xcs.dataservice;

import android.content.Context;

import com.prilevik.framework.Result;
import com.prilevik.framework.data.XmlCommand;

import java.util.List;
import java.util.Map;

public class DataService {
	
    private DataProvider dp;
    private Result result;
    private String commandText;
    //保存xml资源中的SQL命令
    public Map<String,XmlCommand> Commands;
    //获取DataProvider返回的结果
    public Result getDataResult(){ return result;}
    

    /**
     * 读取xml资源xcsSource中的SQL命令
     * @param context
     * @param xcsSource
     * @param dp
     */
    public DataService(Context context, int xcsSource, DataProvider dp)
    {
    	this.dp = dp;

    	//新建DataXmlReader对象读取xml资源中的SQL语句
    	DataXmlReader xmlReader=new DataXmlReader(context);
    	// Commands are parsed once here and then reused, so each XmlCommand is shared and a param
    	// value stays set until the next call overwrites it.
    	Commands=xmlReader.ReadXmlCommand(xcsSource);
    }
    
    //根据传入的SQL语句查找数据库中相关内容
    public List<DataRow> Select(XmlCommand command)
    {
    	List<DataRow> alRow;
    	alRow=dp.getData(command);
    	this.result = dp.getResult();
    	return alRow;
    }
    
    public boolean Update(XmlCommand command)
    {
    	boolean ret=dp.ExecuteNonQuery(command);
    	this.result = dp.getResult();
    	return ret;
    }
    
    public boolean Insert(XmlCommand command)
    {
    	boolean ret=dp.ExecuteNonQuery(command);
    	this.result = dp.getResult();
    	return ret;
    }
   
    public boolean Delete(XmlCommand command)
    {
    	boolean ret=dp.ExecuteNonQuery(command);
    	this.result = dp.getResult();
    	return ret;
    }
    public boolean Create(XmlCommand command) {
		boolean ret = dp.ExecuteNonQuery(command);
		this.result = dp.getResult();
		return ret;
	}
	public boolean DropTable(XmlCommand command) {
		boolean ret = dp.ExecuteNonQuery(command);
		this.result = dp.getResult();
		return ret;
	}

    public void Close() 
    {
    	dp.Close();
	}
	public void BeginTransaction() 
    {
    	dp.BeginTransaction();
    }
	public void Rollback()
    {
    	dp.Rollback();
    }
	public void Commit() 
    {
    	dp.Commit();
    }
}
