/*
 * Writes, deletes and reads outbox records through named SQL commands. InsertOutbox copies each
 * Outbox field unchanged onto the matching param, and DeleteOutbox sets one message id. Both run
 * through Insert and always store the base result. getOutboxContent selects rows by message id.
 */
package com.prilevik.isai.xcs.dataservice;

import android.content.Context;

import com.prilevik.framework.Result;
import com.prilevik.framework.data.Outbox;
import com.prilevik.framework.data.XmlCommand;

import java.util.List;

public class BPMDataService extends DataService {

	private Result result;
	
	public Result getResult() {
		return result;
	}

	public BPMDataService(Context context, int xcsSource, DataProvider dp)
	{
		super(context, xcsSource, dp);
	}


	/**写发件箱
	 * @param outbox
	 * @return 是否插入成功
	 */
	public boolean InsertOutbox(Outbox outbox)
	{
		boolean res=true;
		XmlCommand cmd=Commands.get("InsertOutbox");
		// A null field bound to a param typed string or int in the resource throws
		// NullPointerException when the SQL is prepared.
		cmd.Params.get("txmessageid").Value=outbox.TxMessageId;
		cmd.Params.get("channelcode").Value=outbox.ChannelCode;
		cmd.Params.get("sourcedomain").Value=outbox.SourceDomain;
		cmd.Params.get("sender").Value=outbox.Sender;
		cmd.Params.get("receivertype").Value=outbox.ReceiverType;
		cmd.Params.get("receiverlist").Value=outbox.ReceiverList;
		cmd.Params.get("bcclist").Value=outbox.BccList;
		
		cmd.Params.get("subject").Value=outbox.Subject;
		cmd.Params.get("content").Value=outbox.Content;
		cmd.Params.get("acontenttype").Value=outbox.ContentType;
		cmd.Params.get("attachmentlist").Value=outbox.AttachmentList;
		cmd.Params.get("alertflag").Value=outbox.AlertFlag;
		cmd.Params.get("messageid").Value=outbox.MessageId;
		cmd.Params.get("state").Value=outbox.State;
		cmd.Params.get("statuslog").Value=outbox.StatusLog;
		cmd.Params.get("transmittime").Value=outbox.TransmitTime;
		cmd.Params.get("statustime").Value=outbox.StatusTime;

		res=Insert(cmd);
		this.result=getDataResult();
		return res;
	}
	
	public boolean DeleteOutbox(String messageId) {
		boolean res = true;
		XmlCommand cmd = Commands.get("DeleteOutbox");
		cmd.Params.get("messageid").Value = messageId;

		// Insert, Update and Delete all call ExecuteNonQuery, so the delete statement runs the
		// same way through Insert.
		res = Insert(cmd);
		this.result = getDataResult();
		return res;
	}
	
	/**
	 * The key getOutboxcontent must match the command's name attribute exactly, because names are
	 * stored without case folding.
	 */
	public List<DataRow> getOutboxContent(String rxMessageId) {
		//填充语句
		XmlCommand cmd = Commands.get("getOutboxcontent");
		cmd.Params.get("messageid").Value = rxMessageId;
		List<DataRow> alRow = Select(cmd);

		if (alRow == null) {
			this.result = getDataResult();
			return null;
		}
		return alRow;
	}
}
