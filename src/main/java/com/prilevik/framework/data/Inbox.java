/*
 * Serializable record kept in public fields that callers set and read directly; it nests its
 * attachments as a List of Attachment objects that starts empty.
 */
package com.prilevik.framework.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Inbox implements Serializable{
	
	public String RowInbox;
	public String MessageId;
	public String Sender;
	public String ReceiverList;
	public String BccList;
	public String SourceDomain;
	public String ChannelCode;
	/**
	 * Priority defaults to the text N, so a record built without a priority still has one.
	 */
	public String Priority = "N";
	public String Subject;
	public String Content;
	public String CreateDate;
	public String State;
	public String StatusTime;
	public String StatusLog;
	public String AlertFlag;
	
	public String ReceiveTime;
	public String ContentType;
	public String Owner;
	public String Creator;
	/**
	 * DBrowID is a boxed Long that starts null, unlike the primitive long of the same name in
	 * Outbox and the attachment records.
	 */
	public Long DBrowID;
	public String IsRecall;
	public String AttachmentFlag;
	public String Keywords = "";
	public boolean Checked = false;
	public String RxMessageId;
	public String AgentSender = "";
	public List<Attachment> AttachmentList = new ArrayList();

}
