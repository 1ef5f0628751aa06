/*
 * Serializable record with the same fields as InboxAttachment: a primitive DBrowID starting at
 * zero and String fields starting null.
 */
package com.prilevik.framework.data;

import java.io.Serializable;

public class OutboxAttachment implements Serializable {
	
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
