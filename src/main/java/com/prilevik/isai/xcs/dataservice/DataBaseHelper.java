/*
 * Creates and upgrades the local SQLite database isai.db for SQLiteOpenHelper. onCreate reads the
 * create statements from the createtable XML resource through DataXmlReader and runs them, tables
 * first and then indexes. onUpgrade drops the five tables and rebuilds them with onCreate, so
 * stored rows are lost.
 */
package com.prilevik.isai.xcs.dataservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.prilevik.framework.data.XmlCommand;
import com.prilevik.isai.R;

import java.util.Map;

public class DataBaseHelper extends SQLiteOpenHelper{

	private static String DATABASE_NAME = "isai.db";
	private static int DATABASE_VERSION = 1;
	private Context context;
	
	/**
	 * Package-private, so only classes in this package, such as DataProvider, can build the
	 * helper.
	 */
	DataBaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context=context;
	}	
	
    @Override
    public void onCreate(SQLiteDatabase db)
    {
			Map<String, XmlCommand> commandMap=null;
			commandMap=new DataXmlReader(context).ReadXmlCommand(R.xml.createtable);
			// Each named command must exist in the resource, or get returns null and reading
			// CommandText throws, failing database creation.
			String sql=commandMap.get("CreateInbox").CommandText;
			db.execSQL(sql);
			db.execSQL(commandMap.get("CreateOutbox").CommandText);
			db.execSQL(commandMap.get("CreateInboxAttachment").CommandText);
			db.execSQL(commandMap.get("CreateOutboxAttachment").CommandText);
			db.execSQL(commandMap.get("Createusermenu").CommandText);	
			// Indexes follow the tables they index, because creating an index on a missing table
			// fails.
			db.execSQL(commandMap.get("CreateIndexInbox").CommandText);
			db.execSQL(commandMap.get("CreateIndexOutbox").CommandText);
			db.execSQL(commandMap.get("CreateIndexInboxAttachment").CommandText);
			db.execSQL(commandMap.get("CreateIndexOutboxAttachment").CommandText);
			db.execSQL(commandMap.get("CreateIndexusermenu").CommandText);
    }

    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
		if(!db.isOpen())SQLiteDatabase.openOrCreateDatabase(DATABASE_NAME, null);
		db.execSQL("DROP TABLE IF EXISTS Inbox");
		db.execSQL("DROP TABLE IF EXISTS Outbox");
		db.execSQL("DROP TABLE IF EXISTS InboxAttachment");
		db.execSQL("DROP TABLE IF EXISTS OutboxAttachment");
		db.execSQL("DROP TABLE IF EXISTS usermenu");
		onCreate(db);
    }		
}
