/*
 * Stores app info and inbox messages locally through named XmlCommands taken from the inherited
 * Commands map, filling parameters from AppInfo, Inbox and Attachment objects. The save paths
 * first run a select to choose between update and insert. isAppInfo adds a NoUpdate state when a
 * stored row already has the same version, while isInbox chooses only Update, Insert or Null. Most
 * writes copy the base class's data result into the result field only when they fail, so getResult
 * can still show an earlier call's outcome after a success. DeleteAppInfo and the methods taking
 * an AppInfo catch and log exceptions, and the other methods let them propagate.
 */
package com.prilevik.isai.xcs.dataservice;

import android.content.Context;

import com.google.code.microlog4android.Level;
import com.prilevik.framework.Logger;
import com.prilevik.framework.Result;
import com.prilevik.framework.data.AppInfo;
import com.prilevik.framework.data.Attachment;
import com.prilevik.framework.data.Inbox;
import com.prilevik.framework.data.XmlCommand;

import java.util.List;

public class InboxReceiverDataService extends DataService
{
	/**
	 * Null until set. Failed writes assign it, as do isAppInfo after each select, DeleteAppInfo
	 * after each DeleteApp that returns, and isInbox when its select yields null.
	 */
	private Result result;
	
	public Result getResult(){return result;}
	
	private DataState step = DataState.Init;
	
	public InboxReceiverDataService(Context context, int xcsSource, DataProvider dataProvider) 
	{
		super(context, xcsSource, dataProvider);
	}
	/**
	 * 删除AppCode
	 * @param account
	 * @param domainName
	 * @param appCodes
	 * @return
	 */
	public boolean DeleteAppInfo(String account, String domainName, String appCodes)
	{
		boolean result = false;

		try
		{
			result = DeleteApp(account,domainName,appCodes);
			// The local boolean shadows the field, so this.result is needed here. It is set after
			// every DeleteApp that returns, whether it succeeded or failed. If DeleteApp throws,
			// the field keeps its earlier value and false is returned.
			this.result = getDataResult();
		}
		catch (Exception ex)
		{
			Logger.write(Level.ERROR, "DeleteAppInfo", ex.getMessage());
		}

		return result;
	}
	/**
	 * 插入或更新AppInfo
	 * @param appinfo
	 * @return
	 */
	public boolean InsertAppInfo(AppInfo appinfo)
	{
		boolean result = false;

		try
		{
			DataState step = isAppInfo(appinfo);

			// Update rewrites every column, NoUpdate reports success without writing, Insert adds
			// a row, and Null gives false. isAppInfo never returns Init, so no other value reaches
			// this switch.
			switch (step)
			{
				case Update: // 已经存在，需要更新
					result = UpdateApp(appinfo);
					break;

				case NoUpdate:// 不更新
					result = true;
					break;

				case Insert:// 需要插入
					result = InsertApp(appinfo);
					break;

				case Null:// 执行失败
					result = false;
					break;
			}

		}
		catch (Exception ex)
		{
			Logger.write(Level.ERROR, "InsertAppInfo", ex.getMessage());
		}

		return result;
	}
	/**
	 * 判断AppInfo是否存在
	 * @param appinfo
	 * @return
	 */
	public DataState isAppInfo(AppInfo appinfo)
	{
		DataState result;

		try
		{
			XmlCommand cmd = Commands.get("isAppInfo");
			// The app code is upper-cased here, as in UpdateApp, InsertApp, checkAppPicture and
			// updateAppInfoIcon, so the lookup uses the same form those methods write and query
			// with.
			cmd.Params.get("appcode").Value = appinfo.AppCode.toUpperCase();
			cmd.Params.get("userid").Value = appinfo.UserId;
			cmd.Params.get("domainname").Value = appinfo.DomainName;

			List<DataRow> alRow = Select(cmd);

			// Null is the default. It stays in place when Select returns null or when the data
			// result reports failure.
			result = DataState.Null;
			// Stored after every select that returns, not only on failure, so getResult after a
			// lookup describes this select.
			this.result = getDataResult();// 获取执行结果

			if (alRow != null)
			{
				if (this.result.getIsSuccessed())
				{
					if (alRow.size() > 0)
					{
						// Any matching row gives Update unless some row carries exactly the
						// caller's version string. For example, stored versions 1.0 and 1.2 with
						// appinfo.Version 1.2 give NoUpdate, while 1.3 gives Update.
						result = DataState.Update;
						for (DataRow row : alRow)
						{
							if (row.getString("version").equals(appinfo.Version))
							{
								result = DataState.NoUpdate;
								break;
							}
						}
					}
					else
					{
						// A successful select with zero rows means no row exists yet for this
						// user, domain and app code.
						result = DataState.Insert;
					}
				}

			}
		}
		catch (Exception ex)
		{
			// Exceptions also yield Null, for example a null AppCode failing on toUpperCase, so
			// InsertAppInfo returns false without writing.
			result = DataState.Null;

			Logger.write(Level.ERROR, "isAppInfo", ex.getMessage());
		}

		return result;
	}
	/**
	 * 判断App图片信息是否存在
	 * @param appinfo
	 * @return
	 */
	public boolean checkAppPicture(AppInfo appinfo)
	{
		boolean result = false;

		try
		{
			XmlCommand cmd = Commands.get("isAppPicture");
			cmd.Params.get("userid").Value = appinfo.UserId;
			cmd.Params.get("domainname").Value = appinfo.DomainName;
			cmd.Params.get("appcode").Value = appinfo.AppCode.toUpperCase();

			List<DataRow> alRow = Select(cmd);

			// Returns true as soon as one matching row has a non-empty icon, and false when there
			// are no rows. A null list or a null icon throws, and the catch logs it and leaves
			// false. This method never touches the result field.
			for(DataRow row : alRow)
			{
				String str =  row.getString("icon");
				if(!str.equals(""))
				{
					result = true;
					break;
				}
			}
		}
		catch (Exception ex)
		{
			Logger.write(Level.ERROR, "isAppPicture", ex.getMessage());
		}

		return result;
	}
	/**
	 * 更新appinfo里的icon图片
	 * @param appinfo
	 * @param Icon
	 * @return
	 */
	public boolean updateAppInfoIcon(AppInfo appinfo, String Icon)
	{
		boolean boResult = false;
		try
		{
			XmlCommand cmd = Commands.get("updateAppInfoIcon");
			cmd.Params.get("userid").Value = appinfo.UserId;
			cmd.Params.get("domainname").Value = appinfo.DomainName;
			cmd.Params.get("appcode").Value = appinfo.AppCode.toUpperCase();
			cmd.Params.get("icon").Value = Icon;
			// Besides user, domain and the upper-cased app code, only the icon value is sent. On
			// failure the data result is kept for getResult.
			if(!Update(cmd))
			{
				boResult = false;
				result = getDataResult();// 获取执行结果
			}
			else
			{
				boResult = true;
			}
		}
		catch (Exception ex)
		{
			boResult = false;
			Logger.write(Level.ERROR, "updateAppInfoIcon", ex.getMessage());
		}
		return boResult;
	}
	/**
	 * 更新AppInfo
	 * @param appinfo
	 * @return
	 */
	public boolean UpdateApp(AppInfo appinfo)
	{
		boolean res = false;

		try
		{
			// Fills every AppInfo column except packagename, which only InsertApp sends. The app
			// code is upper-cased but the channel code is lower-cased.
			XmlCommand cmd = Commands.get("UpdateApp");
			cmd.Params.get("userid").Value = appinfo.UserId;
			cmd.Params.get("domainname").Value = appinfo.DomainName;
			cmd.Params.get("appid").Value = appinfo.AppId;
			cmd.Params.get("appcode").Value = appinfo.AppCode.toUpperCase();
			cmd.Params.get("appname").Value = appinfo.AppName;
			cmd.Params.get("seqno").Value = appinfo.SeqNo;
			cmd.Params.get("apptype").Value = appinfo.AppType;
			cmd.Params.get("icon").Value = appinfo.Icon;
			cmd.Params.get("platformlist").Value = appinfo.PlatformList;
			cmd.Params.get("isdelete").Value = appinfo.IsDelete;
			cmd.Params.get("notes").Value = appinfo.Notes;
			cmd.Params.get("isvisible").Value = appinfo.IsVisible;
			cmd.Params.get("isenable").Value = appinfo.IsEnable;
			cmd.Params.get("version").Value = appinfo.Version;
			cmd.Params.get("platformname").Value = appinfo.PlatformName;
			cmd.Params.get("uri").Value = appinfo.Uri;
			cmd.Params.get("updatecommand").Value = appinfo.UpdateCommand;
			cmd.Params.get("forceupdate").Value = appinfo.ForceUpdate;
			cmd.Params.get("history").Value = appinfo.History;
			cmd.Params.get("isnew").Value = appinfo.IsNew;
			// A null ChannelCode or AppCode throws before Update runs. The catch logs it, res
			// stays false and the result field keeps its earlier value.
			cmd.Params.get("channelcode").Value = appinfo.ChannelCode.toLowerCase();
			
			if(!Update(cmd))
			{
				result = getDataResult();// 获取执行结果
			}
			else
			{
				res = true;
			}
		}
		catch (Exception ex)
		{
			Logger.write(Level.ERROR, "UpdateApp", ex.getMessage());
		}

		return res;
	}
	/**
	 * 插入AppInfo
	 * @param appinfo
	 * @return
	 */
	public boolean InsertApp(AppInfo appinfo)
	{
		boolean res = false;
		try
		{
			// The command key is InsertAppInfo rather than the method name. Its parameters match
			// UpdateApp's plus packagename.
			XmlCommand cmd = Commands.get("InsertAppInfo");
			cmd.Params.get("userid").Value = appinfo.UserId;
			cmd.Params.get("domainname").Value = appinfo.DomainName;
			cmd.Params.get("appid").Value = appinfo.AppId;
			cmd.Params.get("appcode").Value = appinfo.AppCode.toUpperCase();
			cmd.Params.get("appname").Value = appinfo.AppName;
			cmd.Params.get("seqno").Value = appinfo.SeqNo;
			cmd.Params.get("apptype").Value = appinfo.AppType;
			cmd.Params.get("icon").Value = appinfo.Icon;
			cmd.Params.get("platformlist").Value = appinfo.PlatformList;
			cmd.Params.get("isdelete").Value = appinfo.IsDelete;
			cmd.Params.get("notes").Value = appinfo.Notes;
			cmd.Params.get("isvisible").Value = appinfo.IsVisible;
			cmd.Params.get("isenable").Value = appinfo.IsEnable;
			cmd.Params.get("version").Value = appinfo.Version;
			cmd.Params.get("platformname").Value = appinfo.PlatformName;
			cmd.Params.get("uri").Value = appinfo.Uri;
			cmd.Params.get("updatecommand").Value = appinfo.UpdateCommand;
			cmd.Params.get("forceupdate").Value = appinfo.ForceUpdate;
			cmd.Params.get("history").Value = appinfo.History;
			cmd.Params.get("isnew").Value = appinfo.IsNew;
			cmd.Params.get("packagename").Value = appinfo.PackageName;
			cmd.Params.get("channelcode").Value = appinfo.ChannelCode.toLowerCase();
			
			if(!Insert(cmd))
			{
				result = getDataResult();
			}
			else
			{
				res = true;
			}
		}
		catch (Exception ex)
		{
			Logger.write(Level.ERROR, "InsertApp", ex.getMessage());
		}

		return res;
	}
	// 插入或更新InboxMessage
	public boolean SaveInboxMessage(Inbox im)
	{
		boolean res = false;
		// The lookup runs before the column alteration. A Null state from a failed select matches
		// no case, so the method returns false without writing.
		DataState step = isInbox(im);
		// Runs on every save, whatever the lookup returned, and its boolean return is not used
		// here.
		AlterColumnExec("inbox","agentsender");
		switch (step)
		{
			case Update: // 已经存在，需要修改
			{
				res = UpdateInbox(im);
				break;
			}
			case Insert:// 需要插入
			{
				res = InsertInbox(im);
				break;
			}
		}
		
		return res;
	}
	//判断Inbox是否存在
	private DataState isInbox(Inbox im)
	{
		DataState result;

		XmlCommand cmd = Commands.get("isInbox");
		cmd.Params.get("rxmessageid").Value = im.RxMessageId;

		List<DataRow> alRow = Select(cmd);
		
		// Only a null list counts as failure here. Unlike isAppInfo, the data result's success
		// flag is not checked, and the result field is stored only in this branch.
		if (alRow == null)
		{
			result = DataState.Null;
			this.result = getDataResult();// 获取执行结果
		}
		else
		{
			if(alRow.size() > 0)
			{
				result = DataState.Update;
			}
			else
			{
				result = DataState.Insert;
			}
		}

		return result;
	}
	
	/**
	 * Sends the table and column names through the Altertable command using Insert. res starts
	 * true and is never changed, so a failed Insert shows only through the result field.
	 */
	public boolean AlterColumnExec(String tablename, String column)
	{
		boolean res = true;

		XmlCommand cmd = Commands.get("Altertable");
		cmd.Params.get("tablename").Value = tablename;
		cmd.Params.get("column").Value = column;
		
		if(!Insert(cmd))
		{
			result = getDataResult();
		}
		
		return res;
	}
	
	// 修改Inbox
	private boolean UpdateInbox(Inbox im)
	{
		boolean res = false;
		XmlCommand cmd = Commands.get("UpdateInbox");
		cmd.Params.get("creator").Value = im.Creator;
		// CreateDate needs at least 19 characters, or substring throws an exception that
		// propagates to the caller. A value shaped like yyyy-MM-ddTHH:mm:ss.fff keeps its first 19
		// characters, and the T becomes a space, giving yyyy-MM-dd HH:mm:ss.
		cmd.Params.get("createdate").Value = im.CreateDate.substring(0, 19).replace("T", " ");
		cmd.Params.get("rxmessageid").Value = im.RxMessageId;
		// Inbox channel codes are upper-cased, the reverse of the app rows, and source domain and
		// owner are lower-cased. A null value in any of these three fields throws, and nothing
		// here catches it.
		cmd.Params.get("channelcode").Value = im.ChannelCode.toUpperCase();
		cmd.Params.get("sourcedomain").Value = im.SourceDomain.toLowerCase();
		cmd.Params.get("sender").Value = im.Sender;
		cmd.Params.get("owner").Value = im.Owner.toLowerCase();
		cmd.Params.get("receiverlist").Value = im.ReceiverList;
		cmd.Params.get("bcclist").Value = im.BccList;
		cmd.Params.get("subject").Value = im.Subject;
		cmd.Params.get("content").Value = im.Content;
		cmd.Params.get("acontenttype").Value = im.ContentType;
		// The attachment list column is always written empty. Attachment rows are written by
		// InsertAttachment.
		cmd.Params.get("attachmentlist").Value = "";
		cmd.Params.get("alertflag").Value = im.AlertFlag;
		cmd.Params.get("messageid").Value = im.MessageId;
		cmd.Params.get("state").Value = im.State;
		cmd.Params.get("statuslog").Value = im.StatusLog;
		cmd.Params.get("receivetime").Value = im.ReceiveTime;
		cmd.Params.get("statustime").Value = im.StatusTime;
		cmd.Params.get("attachmentflag").Value = im.AttachmentFlag;
		cmd.Params.get("priority").Value = im.Priority;
		cmd.Params.get("keywords").Value = im.Keywords;
		cmd.Params.get("agentsender").Value = im.AgentSender;
		
		if(!Update(cmd))
		{
			result = getDataResult();// 获取执行结果
		}
		else
		{
			res = true;
		}

		return res;
	}
	// 插入Inbox
	private boolean InsertInbox(Inbox im)
	{
		boolean res = false;

		// Sends the same parameters, formatted the same way as in UpdateInbox, under the
		// InsertInbox command.
		XmlCommand cmd = Commands.get("InsertInbox");
		cmd.Params.get("creator").Value = im.Creator;
		cmd.Params.get("createdate").Value = im.CreateDate.substring(0, 19).replace("T", " ");
		cmd.Params.get("rxmessageid").Value = im.RxMessageId;
		cmd.Params.get("channelcode").Value = im.ChannelCode.toUpperCase();
		cmd.Params.get("sourcedomain").Value = im.SourceDomain.toLowerCase();
		cmd.Params.get("sender").Value = im.Sender;
		cmd.Params.get("owner").Value = im.Owner.toLowerCase();
		cmd.Params.get("receiverlist").Value = im.ReceiverList;
		cmd.Params.get("bcclist").Value = im.BccList;
		cmd.Params.get("subject").Value = im.Subject;
		cmd.Params.get("content").Value = im.Content;
		cmd.Params.get("acontenttype").Value = im.ContentType;
		cmd.Params.get("attachmentlist").Value = "";
		cmd.Params.get("alertflag").Value = im.AlertFlag;
		cmd.Params.get("messageid").Value = im.MessageId;
		cmd.Params.get("state").Value = im.State;
		cmd.Params.get("statuslog").Value = im.StatusLog;
		cmd.Params.get("receivetime").Value = im.ReceiveTime;
		cmd.Params.get("statustime").Value = im.StatusTime;
		cmd.Params.get("attachmentflag").Value = im.AttachmentFlag;
		cmd.Params.get("priority").Value = im.Priority;
		cmd.Params.get("keywords").Value = im.Keywords;
		cmd.Params.get("agentsender").Value = im.AgentSender;
		
		if(!Insert(cmd))
		{
			result = getDataResult();
		}
		else
		{
			res = true;
		}

		return res;
	}
	// 插入附件记录
	public boolean InsertAttachment(Attachment at)
	{
		boolean res = false;

		// Attachment fields are passed unchanged, with no case folding. DeleteAttachment removes
		// these rows by message id through DeleteInboxAttachment.
		XmlCommand cmd = Commands.get("InsertInboxAttachment");
		cmd.Params.get("attachmentid").Value = at.AttachmentId;
		cmd.Params.get("messageid").Value = at.MessageId;
		cmd.Params.get("seqno").Value = at.SeqNo;
		cmd.Params.get("filename").Value = at.FileName;
		cmd.Params.get("filetype").Value = at.FileType;
		cmd.Params.get("filesize").Value = at.FileSize;
		cmd.Params.get("sourceuri").Value = at.SourceUri;
		
		if(!Insert(cmd))
		{
			result = getDataResult();
		}
		else
		{
			res = true;
		}

		return res;
	}
	// 删除Inbox
	public boolean DeleteInbox(String rxMessageId)
	{
		boolean res = false;

		XmlCommand cmd = Commands.get("DeleteInbox");
		cmd.Params.get("rxmessageid").Value = rxMessageId;
		
		if(!Delete(cmd))
		{
			result = getDataResult();
		}
		else
		{
			res = true;
		}

		return res;
	}
	// 删除Attachment
	public boolean DeleteAttachment(String messageid)
	{
		boolean res = false;

		XmlCommand cmd = Commands.get("DeleteInboxAttachment");
		cmd.Params.get("messageid").Value = messageid;
		
		if(!Delete(cmd))
		{
			result = getDataResult();
		}
		else
		{
			res = true;
		}

		return res;
	}
	// 删除App
	public boolean DeleteApp(String account, String domainName, String appCodes)
	{
		boolean res = false;

		XmlCommand cmd = Commands.get("DeleteApp");
		cmd.Params.get("userid").Value = account;
		cmd.Params.get("domainname").Value = domainName;
		// appCodes is sent exactly as given, without the upper-casing that DeleteAppCode applies.
		cmd.Params.get("appcode").Value = appCodes;
		
		if(!Delete(cmd))
		{
			result = getDataResult();
		}
		else
		{
			res = true;
		}

		return res;
	}
	// 删除AppCode
	public boolean DeleteAppCode(String account, String domainName, String appCode)
	{
		boolean res = false;

		XmlCommand cmd = Commands.get("DeleteAppCode");
		cmd.Params.get("userid").Value = account;
		cmd.Params.get("domainname").Value = domainName;
		cmd.Params.get("appcode").Value = appCode.toUpperCase();
		
		if(!Delete(cmd))
		{
			result = getDataResult();
		}
		else
		{
			res = true;
		}

		return res;
	}
	
	// 删除Inbox
	public boolean DeleteInboxAll()
	{
		boolean res = false;

		// Each of the four *All methods runs a parameterless command, returns true on success and
		// stores the data result on failure.
		XmlCommand cmd = Commands.get("DeleteInboxAll");
		
		if(!Delete(cmd))
		{
			result = getDataResult();
		}
		else
		{
			res = true;
		}

		return res;
	}
	// 删除InboxAttachment
	public boolean DeleteInboxAttachmentAll()
	{
		boolean res = false;

		XmlCommand cmd = Commands.get("DeleteInboxAttachmentAll");
		
		if(!Delete(cmd))
		{
			result = getDataResult();
		}
		else
		{
			res = true;
		}

		return res;
	}
	// 删除Outbox
	public boolean DeleteOutboxAll()
	{
		boolean res = false;

		XmlCommand cmd = Commands.get("DeleteOutboxAll");
		
		if(!Delete(cmd))
		{
			result = getDataResult();
		}
		else
		{
			res = true;
		}

		return res;
	}
	// 删除OutboxAttachment
	public boolean DeleteOutboxAttachmentAll()
	{
		boolean res = false;

		XmlCommand cmd = Commands.get("DeleteOutboxAttachmentAll");
		
		if(!Delete(cmd))
		{
			result = getDataResult();
		}
		else
		{
			res = true;
		}

		return res;
	}
	// 获取过期MessageId列表
	public List<DataRow> GetExpireInboxList(String expireDate)
	{
		List<DataRow> alInbox = null;

		XmlCommand cmd = Commands.get("GetExpireInboxList");
		cmd.Params.get("createdate").Value = expireDate;
		// The list from Select is returned as it is, and the result field is not updated, so
		// getResult does not describe this query.
		alInbox = Select(cmd);

		return alInbox;
	}
	// 获取过期MessageId列表
	public List<DataRow> GetExpireOutboxList(String expireDate)
	{
		List<DataRow> alOutbox = null;

		XmlCommand cmd = Commands.get("GetExpireOutboxList");
		// expireDate is passed unchanged as the createdate parameter, as in GetExpireInboxList.
		cmd.Params.get("createdate").Value = expireDate;
		alOutbox = Select(cmd);

		return alOutbox;
	}
	
	/**
	 * Init is only the step field's starting value. The lookups return Update, Insert or Null, and
	 * isAppInfo can also return NoUpdate.
	 */
	public enum DataState
	{
		Init,
		Update,
		Insert,
		Null,
		NoUpdate
	}
}
