/*
 * Stores an Outbox message as an inbox record through the InsertInbox SQL command. Outbox fields
 * are copied onto the command's params, some of them reused for several columns. Insert runs the
 * statement, and the base result is kept in result only when it fails.
 */
package com.prilevik.isai.xcs.dataservice;

import android.content.Context;

import com.prilevik.framework.Result;
import com.prilevik.framework.data.Outbox;
import com.prilevik.framework.data.XmlCommand;

public class BPMAddDataService extends DataService {

	private Result result;
	
	public Result getResult() {
		return result;
	}

	public BPMAddDataService(Context context, int xcsSource, DataProvider dp)
	{
		super(context, xcsSource, dp);
	}

	/**
	 * 添加流程
	 * @param om：流程信息
	 * @return 是否插入成功
	 */
	public boolean InsertInbox(Outbox om){
		XmlCommand cmd=Commands.get("InsertInbox");//获取xml文件insertinbox节点
    	// Sender also fills sender and owner below, and TxMessageId fills both rxmessageid and
    	// messageid.
    	cmd.Params.get("creator").Value=om.Sender;
    	cmd.Params.get("createdate").Value=om.TransmitTime;
    	cmd.Params.get("rxmessageid").Value=om.TxMessageId;
    	// Channel code is stored upper-case and domain lower-case; a null ChannelCode or
    	// SourceDomain throws NullPointerException before any SQL runs.
    	cmd.Params.get("channelcode").Value=om.ChannelCode.toUpperCase();
    	cmd.Params.get("sourcedomain").Value=om.SourceDomain.toLowerCase();
        cmd.Params.get("sender").Value=om.Sender;
		cmd.Params.get("owner").Value=om.Sender;
		cmd.Params.get("receiverlist").Value=om.ReceiverList;
		cmd.Params.get("bcclist").Value=om.BccList;
		cmd.Params.get("subject").Value=om.Subject;
		cmd.Params.get("content").Value=om.Content;
		cmd.Params.get("acontenttype").Value=om.ContentType;
		cmd.Params.get("attachmentlist").Value="";
		cmd.Params.get("alertflag").Value=om.AlertFlag;
		cmd.Params.get("messageid").Value=om.TxMessageId;
		// State, attachment flag, priority, keywords and agent sender are fixed values, not taken
		// from the Outbox.
		cmd.Params.get("state").Value="29";
		cmd.Params.get("statuslog").Value=om.StatusLog;
		cmd.Params.get("receivetime").Value=om.TransmitTime;
		cmd.Params.get("statustime").Value=om.StatusTime;
		cmd.Params.get("attachmentflag").Value="false";
		cmd.Params.get("priority").Value="N";
		cmd.Params.get("keywords").Value="";
		cmd.Params.get("agentsender").Value="pcagent";

		if(!Insert(cmd)){this.result=getDataResult(); return false;}
		return true;
	}
}
