/*
 * Inserts or updates one application record through named XML commands inherited from DataService,
 * and can run a delete command. InsertAppInfo first runs the "isAppInfo" lookup by app id, then
 * runs the update command if a row exists or the insert command if none does. Any failed command
 * copies the data result into the shared result field, which callers read through getResult after
 * a false return.
 */
package com.prilevik.isai.xcs.dataservice;

import android.content.Context;

import com.prilevik.framework.Result;
import com.prilevik.framework.data.AppInfo;
import com.prilevik.framework.data.XmlCommand;

import java.util.List;

public class SettingSetpDataService extends DataService {
    private DataState step = DataState.Init;
    /**
     * Assigned only when a lookup, update, insert or delete fails; successful calls leave the
     * previous value in place.
     */
    private Result result;

    public SettingSetpDataService(Context context, int parXcsSource, DataProvider parDataProvider) {
        super(context, parXcsSource, parDataProvider);
    }

    public Result getResult() {
        return result;
    }


    /**
     * Returns true only when the chosen update or insert succeeds; a failed lookup yields Null,
     * falls to the default branch and returns false with result already set.
     */
    public boolean InsertAppInfo(AppInfo appinfo) {
        boolean result = false;
        DataState step = isAppInfo(appinfo);
        switch (step) {
            case Update:
                result = UpdateApp(appinfo);
                break;
            case Insert:
                result = InsertApp(appinfo);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Maps the lookup outcome to a state: a null row list means the select failed, an empty list
     * means no row for this app id, so Insert, and one or more rows, for example a single match,
     * means Update.
     */
    private DataState isAppInfo(AppInfo appinfo) {
        DataState step = DataState.Init;
        // Reuses the shared command object from Commands and overwrites its appid parameter before
        // each select.
        XmlCommand cmd = Commands.get("isAppInfo");
        cmd.Params.get("appid").Value = appinfo.AppId;
        List<DataRow> alRow = Select(cmd);
        if (alRow == null) {
            result = getDataResult();
            step = DataState.Null;
        } else {
            if (alRow.size() > 0) {
                step = DataState.Update;
            } else {
                step = DataState.Insert;
            }
        }
        return step;

    }

    /**
     * Binds the record's fields under the "UpdateApp" command; unlike the insert, it sets no
     * userid, domainname or packagename parameter.
     */
    private boolean UpdateApp(AppInfo appinfo) {
        XmlCommand cmd = Commands.get("UpdateApp");
        cmd.Params.get("appid").Value = appinfo.AppId;
        cmd.Params.get("appcode").Value = appinfo.AppCode;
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
        cmd.Params.get("channelcode").Value = appinfo.ChannelCode;
        // On failure the data result is kept before returning false so the caller can inspect it.
        if (!Update(cmd)){
            result = getDataResult();
            return false;
        }
        return true;
    }

    /**
     * Binds the full field set, including user, domain and package name, to the "InsertAppInfo"
     * command.
     */
    private boolean InsertApp(AppInfo appinfo) {
        XmlCommand cmd = Commands.get("InsertAppInfo");
        cmd.Params.get("userid").Value = appinfo.UserId;
        cmd.Params.get("domainname").Value = appinfo.DomainName;
        cmd.Params.get("appid").Value = appinfo.AppId;
        cmd.Params.get("appcode").Value = appinfo.AppCode;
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
        cmd.Params.get("channelcode").Value = appinfo.ChannelCode;
        if (!Insert(cmd)) {
            result = getDataResult();
            return false;
        }
        return true;
    }

    /**
     * Runs the "DeleteApp" command without setting any parameters, so it acts with whatever values
     * the command already holds.
     */
    public boolean DeleteAppInfo() {
        XmlCommand cmd = Commands.get("DeleteApp");
        if (!Delete(cmd)) {
            result = getDataResult();
            return false;
        }
        return true;
    }

    /**
     * Init is only a starting value; Null marks a lookup whose select returned no list.
     */
    public enum DataState {
        Init, Update, Insert, Null
    }
}
