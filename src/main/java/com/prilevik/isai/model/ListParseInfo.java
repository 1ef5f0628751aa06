/*
 * Turns lists of DataRow records, read by column name, into Inbox, AppInfo, Attachment and Outbox
 * objects, one object per row in input order; an empty input gives an empty list. Each method
 * builds a fresh list and a fresh object per row, so results share no state. Inbox fields are
 * forced to text by appending "", so a null value becomes the text "null". The other three methods
 * assign getString results directly and keep them as returned.
 */
package com.prilevik.isai.model;

import com.prilevik.framework.data.AppInfo;
import com.prilevik.framework.data.Attachment;
import com.prilevik.framework.data.Inbox;
import com.prilevik.framework.data.Outbox;
import com.prilevik.isai.xcs.dataservice.DataRow;

import java.util.ArrayList;
import java.util.List;

public class ListParseInfo {
	
	//解析收件箱的集合
	public static List<Inbox> getListInbox(List<DataRow> alRow){
		List<Inbox> alInbox= new ArrayList<Inbox>();
		Inbox inbox;
		for (DataRow row : alRow) {
			inbox = new Inbox();
			// The _id value passes through its decimal text and back, so DBrowID holds the same
			// number as a long.
			inbox.DBrowID=Long.parseLong(row.getLong("_id")+"");
			inbox.Creator=row.getString("creator")+"";
			inbox.CreateDate=row.getString("createdate")+"";
			inbox.RxMessageId=row.getString("rxmessageid")+"";
			inbox.ChannelCode=row.getString("channelcode")+"";
			inbox.SourceDomain=row.getString("sourcedomain")+"";
			inbox.Sender=row.getString("sender")+"";
			inbox.Owner=row.getString("owner")+"";
			inbox.ReceiverList=row.getString("receiverlist")+"";
			inbox.BccList=row.getString("bcclist")+"";
			inbox.Subject=row.getString("subject")+"";
			inbox.Content=row.getString("content")+"";
			inbox.ContentType=row.getString("contenttype")+"";
			inbox.AttachmentFlag=row.getString("attachmentflag")+"";
			inbox.AlertFlag=row.getString("alertflag")+"";
			inbox.MessageId=row.getString("messageid")+"";
			inbox.State=row.getString("state")+"";
			inbox.StatusLog=row.getString("statuslog")+"";
			inbox.ReceiveTime=row.getString("receivetime")+"";
			inbox.StatusTime=row.getString("statustime")+""; 
			inbox.IsRecall=row.getString("isrecall")+"";
			inbox.Priority=row.getString("priority")+"";
			inbox.Keywords=row.getString("keywords")+"";
			inbox.AgentSender=row.getString("agentsender")+"";
			// Because of the "" append above, an absent lowercase column shows up here as the text
			// "null" rather than a null reference, which is why both texts are tested. If the
			// capitalised column is missing too, AgentSender ends as "null".
			if(inbox.AgentSender.equals("")||inbox.AgentSender.equals("null"))
			{
				inbox.AgentSender=row.getString("AgentSender")+""; //部分数据的列名为大写
			}
    		// Rows are appended in order, so index i of the result matches index i of alRow.
    		alInbox.add(inbox);
        }
		return alInbox;
	}
	
	//解析应用信息的集合
	public static List<AppInfo> getListAppInfo(List<DataRow> alRow){
		// Unlike the inbox method, fields are copied from getString unchanged, so callers may see
		// null where a column is absent.
		List<AppInfo> alAppinfo= new ArrayList<AppInfo>();
		AppInfo appInfo;
		for (DataRow row : alRow) {
			appInfo = new AppInfo();
			appInfo.DBrowID=Long.parseLong(row.getLong("_id")+"");
			appInfo.UserId=row.getString("userid");
			appInfo.DomainName=row.getString("domainname");
			appInfo.AppId=row.getString("appid");
			appInfo.AppCode=row.getString("appcode");
			appInfo.AppName=row.getString("appname");
			appInfo.SeqNo=row.getString("seqno");
			appInfo.AppType=row.getString("apptype");
			appInfo.Icon=row.getString("icon");
			appInfo.PlatformList=row.getString("platformlist");
			appInfo.ChannelCode=row.getString("channelcode");
			appInfo.IsDelete=row.getString("isdelete");
			appInfo.Notes=row.getString("notes");
			appInfo.IsVisible=row.getString("isvisible");
			appInfo.IsEnable=row.getString("isenable");
			appInfo.Version=row.getString("version");
			appInfo.PlatformName=row.getString("platformname");
			appInfo.Uri=row.getString("uri");
			appInfo.UpdateCommand=row.getString("updatecommand");
			appInfo.ForceUpdate=row.getString("forceupdate");
			appInfo.History=row.getString("history");
			appInfo.PackageName=row.getString("packagename");
			appInfo.IsNew=row.getString("isnew");
    		alAppinfo.add(appInfo);
        }
		return alAppinfo;
	}
	
	// 解析附件的集合
	public static List<Attachment> getListAttachment(List<DataRow> alRow) {
		// Attachments get no database row id; AttachmentId and MessageId from the row are the only
		// identifiers set.
		List<Attachment> alAttachment = new ArrayList<Attachment>();
		Attachment att;
		for (DataRow row : alRow) {
			att = new Attachment();
			att.AttachmentId=row.getString("attachmentid");
			att.MessageId=row.getString("messageid");
			att.SeqNo=row.getString("seqno");
			att.FileName=row.getString("filename");
			att.FileType=row.getString("filetype");
			att.FileSize=row.getString("filesize");
			att.SourceUri=row.getString("sourceuri");
			alAttachment.add(att);
		}
		return alAttachment;
	}
	
	// 解析发件箱的集合
	public static List<Outbox> getListOutbox(List<DataRow> alRow) {
		// Outbox rows get DBrowID the same way as inbox rows, but their text fields keep
		// getString's result unchanged.
		List<Outbox> alOutbox = new ArrayList<Outbox>();
		Outbox outbox;
		for (DataRow row : alRow) {
			outbox = new Outbox();
			outbox.DBrowID=Long.parseLong(row.getLong("_id")+"");
			outbox.TxMessageId=row.getString("txmessageid");
			outbox.ChannelCode=row.getString("channelcode");
			outbox.SourceDomain=row.getString("sourcedomain");
			outbox.Sender=row.getString("sender");
			outbox.ReceiverList=row.getString("receiverlist");
			outbox.ReceiverType=row.getString("receivertype");
			outbox.BccList=row.getString("bcclist");
			outbox.Subject=row.getString("subject");
			outbox.Content=row.getString("content");
			outbox.ContentType=row.getString("contenttype");
			outbox.AttachmentList=row.getString("attachmentlist");
			outbox.AlertFlag=row.getString("alertflag");
			outbox.MessageId=row.getString("messageid");
			outbox.State=row.getString("state");
			outbox.StatusLog=row.getString("statuslog");
			outbox.TransmitTime=row.getString("transmittime");
			outbox.StatusTime=row.getString("statustime");
			alOutbox.add(outbox);
		}
		return alOutbox;
	}
}
