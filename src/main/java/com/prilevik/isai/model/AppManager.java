/*
 * Starts the ISAIService and restarts it when it seems stalled. ISAIStartService asks
 * isServiceWorked whether the service is started. If it is not, the service is launched. Otherwise
 * the time saved under the "inboxreceivetime" preference is compared with now, and at six minutes
 * or more the service is stopped and, after a five-second wait, started again. That wait blocks
 * the thread that called ISAIStartService.
 */
package com.prilevik.isai.model;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.prilevik.isai.R;
import com.prilevik.isai.service.ISAIService;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Date;

public class AppManager {

	public void ISAIStartService(Context context) {

		// isServiceWorked gives false both when the service is absent from the list and when it is
		// listed but not started, and either case leads to a plain start.
		if (!isServiceWorked(context)) {
			context.startService(new Intent(context,ISAIService.class));
		} else {
			Date date = new Date();
			// This format must match the one stored under "inboxreceivetime", because the stored
			// string is read back as a time with it.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String tdate = formatter.format(date);
			SharedPreferences res = PreferenceManager
                    .getDefaultSharedPreferences(context);
            String inboxreceivetime = res.getString("inboxreceivetime", context.getString(R.string.inboxreceivetime));
			if(!inboxreceivetime.equals("")){
				double itime = formatter.parse(inboxreceivetime, new ParsePosition(0)).getTime();
				// Both times become epoch milliseconds. For example, a receive time 7 minutes ago
				// gives 420000 ms, not under 360000, so the service restarts, while 5 minutes
				// gives 300000 and nothing happens. An empty stored value skips this check
				// entirely.
				double idate = formatter.parse(tdate, new ParsePosition(0)).getTime();
				// 服务长时间未收到消息时重启服务
				if (!(idate - itime < 6 * 60 * 1000)) {
					// Stopping first matters, because startService on a running service only
					// delivers a new start command and does not recreate it.
					ISAIStopService(context);
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					context.startService(new Intent(context,ISAIService.class));
				}
			}
		}
	}

	public void ISAIStopService(Context context) {
		context.stopService(new Intent(context, ISAIService.class));
	}

	private boolean isServiceWorked(Context context) {
		// 获得成功运行的服务
		ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 entries are searched, and the expected class name is built from the
		// app package plus ".service.ISAIService", so only a class under that path matches.
		List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(100);
		// 开始查看是否含有指定服务
		for (int i = 0; i < runningService.size(); i++) {
			String serverName = runningService.get(i).service.getClassName();
			String name = context.getPackageName() + ".service.ISAIService";
			if (serverName.equals(name)) {
				// The started flag is true when the service was started rather than only bound.
				return runningService.get(i).started;
			}
		}
		return false;
	}

	private ActivityManager.RunningServiceInfo getServiceInstance(Context context, String serviceName) {
		ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Searches the first 30 running services for an exact class name and returns that entry,
		// or null when none matches.
		List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(30);
		// 开始查看是否含有指定服务
		for (int i = 0; i < runningService.size(); i++) {
			String serverName = runningService.get(i).service.getClassName();
			if (serverName.equals(serviceName)) {
				return runningService.get(i);
			}
		}
		return null;
	}
}
