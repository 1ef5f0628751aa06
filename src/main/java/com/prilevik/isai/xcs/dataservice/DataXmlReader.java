/*
 * Parses a compiled XML resource of SQL commands into a map keyed by command name. A command start
 * tag opens a new XmlCommand with a name and description. Each param tag adds a Param to it, text
 * becomes its SQL, and its end tag stores it. Tag and attribute names match without regard to
 * case, but command and param names keep their case.
 */
package com.prilevik.isai.xcs.dataservice;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.prilevik.framework.data.Param;
import com.prilevik.framework.data.XmlCommand;

import java.util.Hashtable;
import java.util.Map;

public class DataXmlReader {
    private String MsgError="";
    private Context context;
    
    public DataXmlReader(Context context)
    {
    	this.context=context;
    }
    
    /**读取资源ID为xmlcmd的xml文件中的SQL命令
     * @param xmlcmd
     * @return 以命令名为key的命令集合
     */
    public Map<String,XmlCommand> ReadXmlCommand(int xmlcmd)
    {
    	//key为命令名，value为对应的XmlCommand
        Map<String,XmlCommand> mapCommand = new Hashtable<String,XmlCommand>();
        XmlCommand command = null;
        //从xml资源中读取数据
        XmlResourceParser xml=context.getResources().getXml(xmlcmd);
		try{
			// The first next() moves past the document start to the first real event.
			int eventType = xml.next(); 
			String start,end;
			do{
				if(eventType==xml.START_TAG){    
					start=xml.getName().toLowerCase();
					if(start.equals("command"))
					{
	        			command=new XmlCommand();
	        			
	        			int count = xml.getAttributeCount(); 
	                    for(int i=0;i < count;i++){         
	                    	if(xml.getAttributeName(i).toLowerCase().equals("name"))
	                    	{command.Name=xml.getAttributeValue(i);}
	                    	else if(xml.getAttributeName(i).toLowerCase().equals("description")) 
	                    	{command.Description=xml.getAttributeValue(i);}
	                    }
					}
					else if(start.equals("param"))
					{
						Param param=new Param();
	        			int count = xml.getAttributeCount(); 
	                    for(int i=0;i < count;i++){       
	                    	if(xml.getAttributeName(i).toLowerCase().equals("name"))
	                    	{param.Name=xml.getAttributeValue(i);}
	                    	else if(xml.getAttributeName(i).toLowerCase().equals("description")) 
	                    	{param.Description=xml.getAttributeValue(i).toLowerCase();}
	                    	else if(xml.getAttributeName(i).toLowerCase().equals("type")) {
	                    		// Only string, int and option are recognised; any other type
	                    		// leaves param.Type unchanged.
	                    		String type=xml.getAttributeValue(i).toLowerCase();
	                    		if(type.equals("string"))param.Type=Param.DbType.String;
	                    		if(type.equals("int"))param.Type=Param.DbType.Int;
	                    		if(type.equals("option"))param.Type=Param.DbType.Option;
	                    	}
	                    } 
	                    // A param with an earlier param's name replaces it. A param before any
	                    // command tag, or one without a name, throws and ends parsing.
	                    command.Params.put(param.Name, param);
					}
				}
				else if(eventType==xml.END_TAG){
			    	end=xml.getName();
			    	end=xml.getName().toLowerCase();
			    	if(end.equals("command"))
			    	{
		        		mapCommand.put(command.Name, command);
		        		// A fresh object here means text after the end tag does not overwrite the
		        		// stored command's SQL.
		        		command=new XmlCommand();
		            }   
			    }
				else if(eventType==xml.TEXT){
			         // Each text event overwrites CommandText, so only the last text block inside
			         // a command is kept.
			         command.CommandText=xml.getText();
			     }       
				eventType = xml.next(); }
			while (eventType != xml.END_DOCUMENT);// 是否读完
		} catch (Exception e) 
		{
			// On any error parsing stops, and the commands stored so far are still returned.
			this.MsgError=e.getMessage();
			Log.e("", MsgError);			
		}
		return mapCommand;
    }
}
