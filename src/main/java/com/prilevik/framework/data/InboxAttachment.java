/*
 * Serializable record with a primitive DBrowID that starts at zero and String fields that start
 * null; its fields match OutboxAttachment one for one.
 */
package com.prilevik.framework.data;

import java.io.Serializable;

public class InboxAttachment implements Serializable {
	
	public long DBrowID;
	public String RowOutbox;
	public String MessageId;
	public String SeqNo;
	public String FileName;
	public String FileType;
	public String FileSize;
	public String AttachmentId;
	public String FileImage;

}
