/*
 * Plain record whose String fields all start as empty strings rather than null.
 */
package com.prilevik.framework.data;

public class Attachment {
	
	public String AttachmentId = "";
	public String MessageId = "";
	public String SeqNo = "";
	public String FileName = "";
	public String FileType = "";
	public String FileSize = "";
	public String SourceUri = "";
	public String IsRecall = "";

}
