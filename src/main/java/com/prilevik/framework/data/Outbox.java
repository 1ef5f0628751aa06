/*
 * Serializable record with public String fields that start null and a primitive DBrowID that
 * starts at zero.
 */
package com.prilevik.framework.data;

import java.io.Serializable;

public class Outbox implements Serializable {
	
	public String RowOutbox;
	public String MessageId;
	public String Sender;
	public String ReceiverList;
	public String BccList;
	public String SourceDomain;
	public String ReceiverType;
	public String ChannelCode;
	
	public String Subject;
	public String Content;
	public String ContentType;
	public String TxMessageId;
	public String State;
	public String StatusLog;
	public String AlertFlag;
	
	public String TransmitTime;
	public String StatusTime;
	public long DBrowID;
	/**
	 * AttachmentList is a single String here, whereas Inbox keeps a List of Attachment objects
	 * under the same name.
	 */
	public String AttachmentList;

}
