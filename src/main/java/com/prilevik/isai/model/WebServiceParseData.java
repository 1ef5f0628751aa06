/*
 * Turns web-service responses into lists of Inbox, AppInfo and Attachment records by plain string
 * scanning rather than an XML parser. Each list method first undoes the entity escaping of the
 * payload. It then repeatedly finds the next record start tag, cuts the text just past it, and
 * asks ParseXml.getFieldValue for each field by its open and close tags. Every method builds its
 * own ParseXml and list, so calls share no state. The stored Context is not read by any of these
 * methods.
 */
package com.prilevik.isai.model;

import android.content.Context;

import com.google.code.microlog4android.Level;
import com.prilevik.framework.AppSettings;
import com.prilevik.framework.HTMLDecoder;
import com.prilevik.framework.Logger;
import com.prilevik.framework.data.AppInfo;
import com.prilevik.framework.data.Attachment;
import com.prilevik.framework.data.Inbox;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WebServiceParseData {
	private Context context;

	public WebServiceParseData(Context context) {
		this.context = context;
	}

	// 解析接收資料
	public List<Inbox> getListInbox(String substring) {
		List<Inbox> alInbox = new ArrayList<Inbox>();

		int posBegin = 0;
		String beginTag = "<Inbox>";
		// Entities are unescaped with &amp; last, so a doubly escaped sequence loses only one
		// level: "&amp;lt;" becomes "&lt;", not "<".
		substring = substring.replace("&lt;", "<");
		substring = substring.replace("&gt;", ">");
		substring = substring.replace("&amp;", "&");

		ParseXml parsexml = new ParseXml();
		try {
			// Each pass cuts the text past the found tag, so the next indexOf finds the following
			// record. The loop ends once no "<Inbox>" remains, and an input without one yields an
			// empty list.
			while ((posBegin = substring.indexOf(beginTag)) != -1) {
				// ReceiveTime is the device's current local time in this pattern, taken when the
				// record is parsed, not a value from the payload.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date currentTime = new Date();
				String dateString = formatter.format(currentTime);

				// Dropping the xml:space attribute lets a tag written as <Content
				// xml:space="preserve"> match the plain "<Content>" pattern. Field searches run
				// over all the remaining text, from this record to the end of the input.
				substring = substring.substring(posBegin + beginTag.length())
						.replace(" xml:space=\"preserve\"", "");
				Inbox inbox = new Inbox();
				inbox.Creator = parsexml.getFieldValue(substring, "<Creator>",
						"</Creator>");
				inbox.CreateDate = parsexml.getFieldValue(substring,
						"<CreateDate>", "</CreateDate>");
				inbox.RxMessageId = parsexml.getFieldValue(substring,
						"<RxMessageId>", "</RxMessageId>");
				inbox.ChannelCode = parsexml.getFieldValue(substring,
						"<ChannelCode>", "</ChannelCode>");
				// When ChannelCode comes back empty, the AppCode value is used instead.
				if (inbox.ChannelCode.equals(""))
					inbox.ChannelCode = parsexml.getFieldValue(substring,
							"<AppCode>", "</AppCode>");
				inbox.SourceDomain = parsexml.getFieldValue(substring,
						"<SourceDomain>", "</SourceDomain>");
				// An empty SourceDomain falls back to the domain held in AppSettings.
				if (inbox.SourceDomain.equals(""))
					inbox.SourceDomain = AppSettings.getDomainName();
				inbox.Sender = parsexml.getFieldValue(substring, "<Sender>",
						"</Sender>");
				inbox.Owner = parsexml.getFieldValue(substring, "<Owner>",
						"</Owner>");
				inbox.ReceiverList = parsexml.getFieldValue(substring,
						"<ReceiverList>", "</ReceiverList>");
				inbox.BccList = parsexml.getFieldValue(substring, "<BccList>",
						"</BccList>");
				inbox.Subject = parsexml.getFieldValue(substring, "<Subject>",
						"</Subject>");
				inbox.Content = parsexml.getFieldValue(substring, "<Content>",
						"</Content>");
				inbox.ContentType = parsexml.getFieldValue(substring,
						"<ContentType>", "</ContentType>");
				inbox.AttachmentFlag = parsexml.getFieldValue(substring,
						"<AttachmentFlag>", "</AttachmentFlag>");
				inbox.AlertFlag = parsexml.getFieldValue(substring,
						"<AlertFlag>", "</AlertFlag>");
				inbox.MessageId = parsexml.getFieldValue(substring,
						"<MessageId>", "</MessageId>");
				inbox.State = parsexml.getFieldValue(substring, "<State>",
						"</State>");
				inbox.StatusLog = parsexml.getFieldValue(substring,
						"<StatusLog>", "</StatusLog>");
				inbox.ReceiveTime = dateString;
				inbox.StatusTime = parsexml.getFieldValue(substring,
						"<StatusTime>", "</StatusTime>");
				inbox.IsRecall = parsexml.getFieldValue(substring,
						"<IsRecall>", "</IsRecall>");
				inbox.Priority = parsexml.getFieldValue(substring,
						"<Priority>", "</Priority>");
				inbox.Keywords = parsexml.getFieldValue(substring,
						"<Keywords>", "</Keywords>");
				inbox.AgentSender = parsexml.getFieldValue(substring,
						"<AgentSender>", "</AgentSender>");

				alInbox.add(inbox);
			}
		} catch (Exception e) {

		}
		// Any exception ends parsing silently, and the records completed before it are still
		// returned.
		return alInbox;
	}

	// 解析功能列表資料
	public List<AppInfo> getListAppInfo(String substring) {
		List<AppInfo> alAppinfo = new ArrayList<AppInfo>();

		int posBegin = 0;
		String beginTag = "<AppList>";
		substring = substring.replace("&lt;", "<");
		substring = substring.replace("&gt;", ">");
		substring = substring.replace("&amp;", "&");

		ParseXml parsexml = new ParseXml();
		try {
			// Same cutting loop as the inbox parser, keyed on "<AppList>".
			while ((posBegin = substring.indexOf(beginTag)) != -1) {
				substring = substring.substring(posBegin + beginTag.length())
						.replace(" xml:space=\"preserve\"", "");
				AppInfo appInfo = new AppInfo();
				// UserId and DomainName come from the current AppSettings values, not from the
				// payload, so every record gets the same two values.
				appInfo.UserId = com.prilevik.framework.AppSettings
						.getAccount();
				appInfo.DomainName = com.prilevik.framework.AppSettings
						.getDomainName();
				appInfo.AppId = parsexml.getFieldValue(substring,
						"<AI_RowId>", "</AI_RowId>");
				appInfo.AppCode = parsexml.getFieldValue(substring,
						"<AppCode>", "</AppCode>");
				appInfo.AppName = parsexml.getFieldValue(substring,
						"<AppName>", "</AppName>");
				appInfo.SeqNo = parsexml.getFieldValue(substring,
						"<SeqNo>", "</SeqNo>");
				appInfo.AppType = parsexml.getFieldValue(substring,
						"<AppType>", "</AppType>");
				appInfo.Icon = parsexml.getFieldValue(substring, "<Icon>",
						"</Icon>");
				appInfo.PlatformList = parsexml.getFieldValue(substring,
						"<PlatformList>", "</PlatformList>");
				appInfo.IsDelete = parsexml.getFieldValue(substring,
						"<IsDelete>", "</IsDelete>");
				appInfo.Notes = parsexml.getFieldValue(substring, "<Notes>",
						"</Notes>");
				appInfo.IsVisible = parsexml.getFieldValue(substring,
						"<IsVisible>", "</IsVisible>");
				appInfo.IsEnable = parsexml.getFieldValue(substring,
						"<IsEnable>", "</IsEnable>");
				appInfo.Version = parsexml.getFieldValue(substring,
						"<Version>", "</Version>");
				appInfo.PlatformName = parsexml.getFieldValue(substring,
						"<PlatformName>", "</PlatformName>");
				appInfo.Uri = parsexml.getFieldValue(substring, "<Uri>",
						"</Uri>");
				// UpdateCommand is HTML-decoded once more on top of the entity replacement done
				// above.
				appInfo.UpdateCommand = HTMLDecoder.decode(parsexml
						.getFieldValue(substring, "<UpdateCommand>",
								"</UpdateCommand>"));
				appInfo.ForceUpdate = parsexml.getFieldValue(substring,
						"<ForceUpdate>", "</ForceUpdate>");
				appInfo.History = parsexml.getFieldValue(substring,
						"<History>", "</History>");
				// IsNew and PackageName are not read from the payload and start empty.
				appInfo.IsNew = "";
				appInfo.PackageName = "";
				appInfo.ChannelCode = parsexml.getFieldValue(substring,
						"<ChannelCode>", "</ChannelCode>");
				alAppinfo.add(appInfo);
			}
		} catch (Exception e) {
			Logger.write(Level.ERROR, "getListAppInfo", e.getMessage());
		}

		// A failure is logged, and the records parsed so far are returned.
		return alAppinfo;
	}

	// 解析附件資料
	public List<Attachment> getListAttachmentInfo(String substring) {
		// Attachments arrive as <Table1> rows, and unlike the other two methods this one leaves
		// xml:space attributes in place.
		substring = substring.replace("&lt;", "<");
		substring = substring.replace("&gt;", ">");
		substring = substring.replace("&amp;", "&");

		List<Attachment> alAttachment = new ArrayList<Attachment>();
		int posBegin = 0;
		String beginTag = "<Table1>";
		ParseXml parsexml = new ParseXml();
		try {
			while ((posBegin = substring.indexOf(beginTag)) != -1) {
				substring = substring.substring(posBegin + beginTag.length());
				Attachment at = new Attachment();
				at.AttachmentId = parsexml.getFieldValue(substring,
						"<AttachmentId>", "</AttachmentId>");
				at.MessageId = parsexml.getFieldValue(substring,
						"<MessageId>", "</MessageId>");
				at.SeqNo = parsexml.getFieldValue(substring, "<SeqNo>",
						"</SeqNo>");
				at.FileName = parsexml.getFieldValue(substring,
						"<FileName>", "</FileName>");
				at.FileType = parsexml.getFieldValue(substring,
						"<FileType>", "</FileType>");
				at.FileSize = parsexml.getFieldValue(substring,
						"<FileSize>", "</FileSize>");
				at.SourceUri = parsexml.getFieldValue(substring,
						"<SourceUri>", "</SourceUri>");
				alAttachment.add(at);
			}
		} catch (Exception e) {

		}
		// Exceptions are swallowed, and rows parsed before them are returned.
		return alAttachment;
	}

}
