/*
 * Runs a background loop that reads pending outbox rows from the local data service, sends each
 * message and its attachment files to a web service, marks the message sent on the server and in
 * the local store, and posts status notifications. Start launches a worker thread whose loop
 * dispatches on the shared step field; each step method does one unit of work and sets the next
 * step. Stop ends the loop by clearing isRuning and aborting the proxy. Init must run first
 * because it creates the proxy, data service, queue and notification manager that the other steps
 * use. When the GPS setting is not "N", the worker asks MyHandler to fetch a location on the
 * thread that built this object and waits in UnKnow; that thread then sets the step, either to
 * upload the location or to report the failure.
 */
package com.prilevik.isai.model;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.code.microlog4android.Level;
import com.prilevik.framework.AppSettings;
import com.prilevik.framework.Logger;
import com.prilevik.framework.MachineId;
import com.prilevik.framework.Result;
import com.prilevik.framework.data.Outbox;
import com.prilevik.framework.net.Network;
import com.prilevik.isai.R;
import com.prilevik.isai.service.ISAIUpload;
import com.prilevik.isai.webservice.TripleDesWebServicePushServiceProxy;
import com.prilevik.isai.xcs.dataservice.DataProvider;
import com.prilevik.isai.xcs.dataservice.DataRow;
import com.prilevik.isai.xcs.dataservice.OutboxSenderDataService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class OutboxSender {
	private TripleDesWebServicePushServiceProxy proxy = null;// WebService代理
	private Result result;
	/**
	 * Read and written by the worker loop and also by SetPosition on the handler's thread, so a
	 * location result can redirect the loop while it waits in UnKnow.
	 */
	private SenderStep step = SenderStep.Init;// 步骤标志
	private Thread outboxthread = null;// 发件箱发送线程
	private Context context;
	private OutboxSenderDataService ds;
	private DataProvider dp;
	private OutboxQueue queue;
	/**
	 * Last coordinates seen by updateWithNewLocation; 0 when no location is known, which is stored
	 * as the "0.0" text that getGooglePosition treats as no fix.
	 */
	private double lat = 00.0;// 纬度
	private double lng = 00.0;// 经度
	private Handler mHandler;// 通知信息Handler
	private NotificationManager mNotifManager;// 通知信息
	/**
	 * Text shown by the next NotificationMarker or SendNotification; each step that leads to one
	 * of them sets it first.
	 */
	private String notificationMessage = "";// 通知信息内容
	private Handler handler;
	/**
	 * Base wait in milliseconds, used in multiples: 20 s after an empty outbox or no network, 25 s
	 * before resending a failed message, 10 s before a notification is cleared.
	 */
	private int delayTime = 5000;
	private boolean isRuning = false; // 是否运行中
	/**
	 * Values of Message.what sent to the handler given to Start; SendNotification picks PLAY_SHOCK
	 * when the app has a task and PLAY_VOICE otherwise.
	 */
	private final int PLAY_SHOCK = 1; // 播放震动
	private final int PLAY_VOICE = 2; // 播放声音

	/**
	 * 发件箱发件初始化
	 * @param context应用程序上下文
	 */
	public OutboxSender(Context context) {
		this.context = context;
		// A Handler built with no Looper argument binds to the Looper of the calling thread, so
		// SetPosition runs on the thread that constructs this object, not on the worker.
		handler = new MyHandler();
	}
	/**
	 * 获得资源字符串
	 * @param resId 字符资源id
	 * @return 返回资源id字符串
	 */
	private String getResString(int resId) {
		// Returns an empty string instead of failing when no context was given.
		if (context == null) {
			return "";
		}
		return  context.getString(resId);
	}

	public void Start(Handler mHandler) {
			
		// isRuning is set only by the worker thread once it starts, so two quick calls to Start
		// before that can both start a thread.
		if (!isRuning) {
			// This handler only receives the PLAY_SHOCK or PLAY_VOICE messages sent by
			// SendNotification.
			this.mHandler = mHandler;
			outboxthread = new Thread(new outboxRunnable());
			outboxthread.start();
		}
	}

	public void Destroy() {
		try {
			// Stop ends the loop after its current step, and the interrupt cuts short a sleep in
			// Pause. Any exception, such as a null thread when Start was never called, is ignored.
			Stop();
			outboxthread.interrupt();
		} catch (Exception e) {
		}
	}

	/**
	 * 终止发件箱传送线程
	 */
	public void Stop() {
		isRuning = false; //修改是否运行中
		// The proxy exists only after Init has run on the worker thread, hence the null check.
		if (proxy != null) {
			proxy.Abort();
		}
	}

	/**
	 * 初始化
	 */
	private void Init() {
		// 获取消息管理器
		mNotifManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 取得参数设置
		final String ip = AppSettings.getIP();
		final String port = AppSettings.getPort();
		final String domainName = AppSettings.getDomainName();
		// 实例化WebServicePushServiceProxy[代理类]
		proxy = new TripleDesWebServicePushServiceProxy(ip, port, domainName);
		// 实例化 数据提供对象
		dp = new DataProvider(context);
		// 初始化OutboxSender业务
		ds = new OutboxSenderDataService(context, R.xml.outboxsender, dp);
		// 定位服务标志
		step = SenderStep.GPSLocation;

		// 初始消息队列
		queue = new OutboxQueue();
	}

	
	/**
	 * 定位
	 * @return 需要取得位置信息时返回true
	 */
	private boolean GPSLocation() {
		// Both the no-network and GPS-off cases return false, and the worker then sets the step to
		// Listening, so the GPSLocation assigned here is replaced and Listening does its own
		// network check. Any setting other than "N" means a location is wanted.
		if (!Network.isNetworkAvailable()) {

			step = SenderStep.GPSLocation;
			// 休眠一段时间
			Pause(delayTime * 4);
			// 下一个状态, 继续监听
		} else if (AppSettings.getGpsYn().equals("N")) {
			step = SenderStep.Listening;
		} else {
			// UnKnow holds the worker in short sleeps while the handler thread fetches the
			// position.
			step = SenderStep.UnKnow;
			return true;
		}
		return false;
	}
	/**
	 * Count of 3-second waits spent in UnKnow; because the test is pause > 10, the worker gives up
	 * after 11 waits (about 33 s) and goes to Listening. MyHandler and SetPosition reset it.
	 */
	private int pause = 0;
	/**
	 * 设置位置
	 * @param context
	 */
	private void SetPosition(Context context) {
		// 注册获取位置信息接口
		AppSettings.setLatitude("0.0");
		AppSettings.setLongitude("0.0");
		boolean res = false;
		try {
			// Up to 10 tries with no sleep between them, each re-reading the last known location
			// and registering the same listener again.
			for (int i = 0; i < 10; i++) {
				if (getGooglePosition(context)) {
					res = true;
					break;
				}
			}
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
			// 取得位置信息
			if (!res) {
				// With GPS set to "N", later GPSLocation calls skip positioning until the setting
				// is changed elsewhere.
				AppSettings.setGpsYn("N");
				notificationMessage = getResString(R.string.outboxsender_04);
				step = OutboxSender.SenderStep.SendNotification;
				return;
			}
			// 下一个状态,上传定位数据
			step = SenderStep.GPSUpload;

		} catch (Exception e) {
			AppSettings.setGpsYn("N");
			notificationMessage = getResString(R.string.outboxsender_04);
			// //下一个状态,通知异常
			step = OutboxSender.SenderStep.SendNotification;
			return;
		}
		// Reached only on success; both failure paths return before it.
		pause = 0;
	}
	/**
	 * 取得google位置
	 * @param context上下文
	 * @return 成功设置纬度
	 */
	private boolean getGooglePosition(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);// 高精度
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// With enabledOnly true, getBestProvider chooses only among providers that are currently
		// enabled.
		String provider = locationManager.getBestProvider(criteria, true);
		android.location.Location location = locationManager
				.getLastKnownLocation(provider);
		updateWithNewLocation(location);
		locationManager.requestLocationUpdates(provider, 2000, 10,
				locationListener);
		// A fix counts only if the stored pair is not both "0.0" and each value contains a dot.
		// Example: a null last location gives lat = lng = 0, stored as "0.0", so the result is
		// false; 31.2 and 121.5 give true.
		return ("0.0".equals(AppSettings.getLatitude())
				&& "0.0".equals(AppSettings.getLongitude()) ? false : !AppSettings
				.getLongitude().contains(".") ? false : AppSettings
				.getLatitude().contains("."));
	}

	// 定位监听
	private final LocationListener locationListener = new LocationListener() {
		
		public void onLocationChanged(android.location.Location location) {
			updateWithNewLocation(location);
		}

		
		public void onProviderDisabled(String provider) {
			// A disabled provider resets the stored coordinates to "0.0".
			updateWithNewLocation(null);
		}

		
		public void onProviderEnabled(String provider) {

		}

		
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	/**
	 * 刷新经纬度
	 * @param location 定位位置
	 */
	private void updateWithNewLocation(android.location.Location location) {
		if (location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
		} else {
			lat = 0;
			lng = 0;
		}
		// Concatenating a double always yields text with a decimal point, so 0 becomes "0.0", the
		// form that getGooglePosition compares against.
		AppSettings.setLatitude("" + lat);
		AppSettings.setLongitude("" + lng);

	}

	/**
	 * 位置数据上传
	 */
	private void GPSUpload() {
		final String deviceType = AppSettings.getDeviceType();
		MachineId machine = new MachineId(context);
		final String machineId = machine.getMachineId();
		final String account = AppSettings.getAccount();
		final String longitude = AppSettings.getLongitude();
		final String latitude = AppSettings.getLatitude();
		final String altitude = "";
		final String place = "";
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		final String logTime = df.format(date);
		final String actionType = "CHECK";
		final String actionInfo = "";
		
		
		// //上传定位数据
		result = proxy.ReportDeviceLocation(deviceType,
				machineId, account, longitude, latitude, altitude, place,
				logTime, actionType, actionInfo);

		// Coordinates are cleared right after the report, whatever its result, so the next
		// positioning starts from "0.0".
		AppSettings.setLatitude("0.0");
		AppSettings.setLongitude("0.0");
		
		// Both outcomes set GPS to "N", so a location is reported once and later cycles go
		// straight to Listening; only the notification text differs.
		if (!result.getIsSuccessed()) {
			notificationMessage = getResString(R.string.outboxsender_04);
			AppSettings.setGpsYn("N");
			
			// 下一个状态,通知异常
			step = SenderStep.SendNotification;
		} else {

			AppSettings.setGpsYn("N");
			// ///更新消息内容
			notificationMessage = getResString(R.string.outboxsender_03);
			// 下一个状态,发送通知
			step = SenderStep.SendNotification;
		}

	}

	/**
	 * 监听
	 */ 
	private void Listening() {

		if (!Network.isNetworkAvailable()) {
			step = SenderStep.GPSLocation;
			// 休眠一段时间
			Pause(delayTime * 4);
		} else {
			// 取出发件箱信息
			List<DataRow> alRow = ds.getOuboxInfo();
			// 处理
			if (alRow != null && alRow.size() != 0) {
				try {

					// The queue is rebuilt from the current rows each time, so a message left at
					// the head after a failed step is read again from the store.
					queue.clear();
					// 解析信息
					List<Outbox> list = ListParseInfo.getListOutbox(alRow);
					// 将发件信息加入传送队列
					for (Outbox om : list) {
						queue.add(om);
					}

				} catch (Exception e) {
					// If parsing fails the outbox is read again after the same pause as an empty
					// outbox.
					step = SenderStep.GPSLocation;
					Pause(delayTime * 4);
					return;
				}
				// 显示通知
				notificationMessage = getResString(R.string.outboxsender_01);
				// NotificationMarker shows this text and then hands over to Transmitting for the
				// first queued message.
				step = SenderStep.NotificationMarker;
			} else {
				step = SenderStep.GPSLocation;
				// 休眠一段时间
				Pause(delayTime * 4);
			}
		}
	}

	/**
	 * 传送
	 */
	private void Transmitting() {
		// 取出队列头信息
		if (queue.size() == 0) {
			step = SenderStep.GPSLocation;
		} else {
			// peek leaves the message at the head. It is removed only in UpdateOutboxMessageState
			// after every step has succeeded, so each retry works on the same message.
			Outbox om = queue.peek();

			// 传送消息
			String attachmentFlag = "false";
			// Any non-empty attachment list sends "true"; the files themselves are sent later in
			// FileUpload.
			if (!om.AttachmentList.equals("")) {
				attachmentFlag = "true";
			}

			result = proxy.Transmitting(om.MessageId, om.ChannelCode,
					om.Sender, om.ReceiverType, om.ReceiverList, om.BccList,
					om.Subject, om.Content, om.ContentType, om.TransmitTime,
					attachmentFlag, om.AlertFlag, om.SourceDomain, "", "");
			if (!result.getIsSuccessed()) {
				// A failure whose message names PK_MessageInfo is handled like success and moves
				// on to the files. Any other failure leaves the step at Transmitting, so the same
				// message is resent after a 25 s pause.
				if (result.getMessage().contains("PK_MessageInfo")) {
					step = SenderStep.FileUpload;
				} else {
					// 休眠一段时间
					Pause(delayTime * 5);
				}
			} else {
				step = SenderStep.FileUpload;
			}
		}
	}

	/**
	 * 上传文件
	 */
	private void FileUpload() {
		// 取出队列头信息
		if (queue.size() == 0) {
			step = SenderStep.GPSLocation;
		} else {
			Outbox om = queue.peek();

			// With no attachments, the upload is skipped.
			if (om.AttachmentList.equals("")) {
				step = SenderStep.Transmitted;
			}

			else {
				// 上传附件
				if (!UploadOutboxAttachment(om)) {
					// On failure the message stays in the store; the next Listening reads it
					// again.
					step = SenderStep.GPSLocation;
				} else {
					step = SenderStep.Transmitted;
				}
			}
		}
	}

	/**
	 * 更新已传送状态
	 */
	private void Transmitted() {
		// 取出队列头信息

		if (queue.size() == 0) {
			step = SenderStep.GPSLocation;
		} else {
			Outbox om = queue.peek();
			// Reports status "20" with "Success" for the head message; on failure the worker goes
			// back to the start of the cycle without changing the local state.
			result = proxy.Transmitted(om.MessageId, "20", "Success");
			if (!result.getIsSuccessed()) {
				step = SenderStep.GPSLocation;
			} else {
				step = SenderStep.UpdateOutboxMessageState;
			}
		}
	}

	/**
	 * 上传发件箱附件
	 * @param om 发件箱消息
	 * @return 成功上传
	 */
	private boolean UploadOutboxAttachment(Outbox om) {
		boolean result = true;
		final String ip = AppSettings.getIP();
		String domainName = AppSettings.getDomainName();
		String port = AppSettings.getPort();
		// 获取SSL设置状态
		String sslstate = AppSettings.getSSLState();
		// 定义HTTP标识类型 http和https
		String sslhttp = "http";
		// 标示上文是http还是https
		if (sslstate.equals("Y"))
			sslhttp = "https";
		String uri = sslhttp + "://" + ip + ":" + port + "/" + domainName;

		// Each listed file that exists is uploaded under a new random UUID, with the message id
		// and a sequence number that counts only uploaded files; missing files are skipped.
		// Example: "a.jpg;gone.png;b.txt" with gone.png missing uploads a.jpg as 0 and b.txt as 1.
		String[] path = om.AttachmentList.split(";");
		int i, seqNo = 0;

		try {
			String filepath;
			ISAIUpload outboxUpload = new ISAIUpload();
			for (i = 0; i < path.length; i++) {

				filepath = path[i] + "";
				File f = new File(filepath);
				if (f.exists()) {
					String fileType = "." + getFileType(filepath);
					if (!outboxUpload.Upload(filepath, UUID.randomUUID()
							.toString(), om.MessageId, seqNo, fileType, uri)) {
						// The first failed upload ends the method, and later files are not tried.
						return false;
					} else {
						seqNo++;
						result = true;
					}
				}
			}
			// True only when every existing file was uploaded; if no listed file exists there is
			// nothing to upload and it stays true.
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 得到文件类型
	 * @param str 文件名称
	 * @return 文件扩展名
	 */
	private String getFileType(String str) {
		// Takes everything after the last dot, so "/sdcard/x.jpg" gives "jpg"; with no dot,
		// lastIndexOf returns -1 and the whole string is returned.
		int typeIndex = str.lastIndexOf('.') + 1;
		int typeLength = str.length();
		return str.substring(typeIndex, typeLength);// 取得文件扩展名
	}

	/**
	 * 更新发件箱消息标志
	 */
	private void UpdateOutboxMessageState() {
		// 取出队列头信息
		if (queue.size() == 0) {
			step = SenderStep.GPSLocation;
		} else {
			Outbox om = queue.peek();
			// 修改发件箱消息标志
			boolean res = ds.UpdateOutboxMessageState(om.MessageId, "29",
					om.StatusLog);
			// If the update fails, the step stays UpdateOutboxMessageState, so the loop calls this
			// again at once with no pause.
			if (res) {
				// 从队列中删除已传送完毕的信息
				queue.remove(om);
				notificationMessage = getResString(R.string.outboxsender_02);

				// 下一个状态，通知消息
				step = (queue.size() == 0) ? (SenderStep.SendNotification)
						: (SenderStep.Transmitting);
			}
		}
	}

	/**
	 * 停止线程
	 */
	private void StopThread() {
		outboxthread.stop();
	}

	/**
	 * 暂停
	 * @param delayTime 暂停时间
	 */
	private void Pause(int delayTime) {
		try {
			// An interrupt only ends the sleep early; the loop keeps running unless isRuning was
			// cleared.
			Thread.sleep(delayTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通知标签
	 */
	private void NotificationMarker() {
		// //使消息生效
		Notification notification = new Notification(R.drawable.logo,
				notificationMessage, System.currentTimeMillis());
		// //消息标志
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		// The second assignment replaces the first, so only FLAG_AUTO_CANCEL is set.
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		PendingIntent contentIntent = PendingIntent.getActivity(
				context, 0, new Intent(), 0);
		// /设置消息栏 标题信息
		notification.setLatestEventInfo(context, notificationMessage, null,
				contentIntent);

		// /通知
		mNotifManager.notify(R.drawable.logo, notification);

		step = SenderStep.Transmitting;
	}

	/**
	 * 发送通知信息
	 */
	private void SendNotification() {

		Message alertMsg = new Message();

		// //创建通知
		Notification notification = new Notification(R.drawable.logo,
				notificationMessage, System.currentTimeMillis());
		// //消息标志
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// //设置消息指定跳转地址
		PendingIntent contentIntent = PendingIntent.getActivity(
				context, 0, new Intent(), 0);
		// /设置消息栏 标题信息
		notification.setLatestEventInfo(context, notificationMessage, null,
				contentIntent);

		// Both branches post the notification and move to CancelNotification. They differ only in
		// the alert code sent to the Start handler and in whether it is sent before or after
		// notify.
		if (isAppRunning(context)) {

			mNotifManager.notify(R.drawable.logo, notification);
			alertMsg.what = PLAY_SHOCK;
			mHandler.sendMessage(alertMsg);
			step = SenderStep.CancelNotification;
		} else {

			alertMsg.what = PLAY_VOICE;
			mHandler.sendMessage(alertMsg);
			mNotifManager.notify(R.drawable.logo, notification);
			step = SenderStep.CancelNotification;
		}
	}

	/**
	 * 取消通知
	 */
	private void CancelNotification() {
		// The notification stays for 10 s, and the worker does nothing else during that time.
		Pause(delayTime * 2);
		// Both posting methods use this id, so each new notification replaces the last one and
		// this call removes whichever is showing.
		mNotifManager.cancel(R.drawable.logo);
		step = SenderStep.GPSLocation;

	}

	/**
	 * 判断应用是否在运行
	 * @param context 上下文
	 * @return 是否在运行
	 */
	private boolean isAppRunning(Context context) {

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Checks up to 100 running tasks; the app counts as running if any task has a top or base
		// activity from this package.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);

		boolean isAppRunning = false;

		String MY_PKG_NAME = context.getPackageName();

		for (ActivityManager.RunningTaskInfo info : list) {

			if (info.topActivity.getPackageName().equals(MY_PKG_NAME)
					|| info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
				isAppRunning = true;
			}

		}

		return isAppRunning;
	}

	// 开个线程上传发件
	class outboxRunnable implements Runnable {
		
		public void run() {
			try {
				// An uncaught exception ends the thread after logging and clears isRuning, so a
				// later Start can launch a new worker.
				workerMethod();
			} catch (Exception e) {
				// 将异常信息写入日志
				Logger.write(Level.ERROR, "outboxRunnable", e.getMessage());
				isRuning = false;
			}
		}

		/**
		 * 工作的方法
		 */
		public void workerMethod() {
			isRuning = true;
			// //初始化
			step = OutboxSender.SenderStep.Init;
			// Each pass runs one step method, which sets the step for the next pass; the loop ends
			// when isRuning is cleared.
			while (isRuning) {
				switch (step) {
				case Init:
					Init();
					break;
				case GPSLocation:
					// True means a location is wanted: the empty message makes MyHandler call
					// SetPosition on its own thread, while the worker waits in UnKnow.
					if (!GPSLocation()) {
						step = OutboxSender.SenderStep.Listening;
					} else {
						 // 指定GPS
						handler.sendMessage(new Message());
					}
					break;
				case GPSUpload:
					GPSUpload();
					break;
				case Listening:
					Listening();
					break;
				case Transmitting:
					Transmitting();
					break;
				case FileUpload:
					FileUpload();
					break;
				case Transmitted:
					Transmitted();
					break;
				case UpdateOutboxMessageState:
					UpdateOutboxMessageState();
					break;
				case NotificationMarker:
					NotificationMarker();
					break;
				case SendNotification:
					SendNotification();
					break;
				case CancelNotification:
					CancelNotification();
					break;
				case StopThread:
					StopThread();
					break;
				case Stop:
					Stop();
					break;
				case UnKnow:
					// Waits in 3 s steps until SetPosition changes the step, or gives up after 11
					// waits and reads the outbox.
					if (pause > 10) {
						step = OutboxSender.SenderStep.Listening;
						pause = 0;
					} else {
						Pause(3000);
						pause++;
					}
					
					break;
				}
			}

			isRuning = false;
		}

	}

	class MyHandler extends Handler { // handle为Handler子类
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Resetting the counter gives SetPosition a full wait window before the worker gives
			// up on it.
			pause = 0;
			
			SetPosition(context);
		}
	}

	public enum SenderStep {

		Init, // //初始化
		GPSLocation, // //定位
		GPSUpload, // //上传GPS设置
		Listening, // //获取发件箱信息
		Transmitting, // //传送
		FileUpload, // //上传文件
		Transmitted, // //发送已传送消息
		UpdateOutboxMessageState, // //更新发件箱发送状态
		NotificationMarker, // //显示有新通知
		SendNotification, // //发送通知
		CancelNotification, // //清除通知
		StopThread, // //停止线程
		Stop, // /中断传送
		UnKnow
	};
}
