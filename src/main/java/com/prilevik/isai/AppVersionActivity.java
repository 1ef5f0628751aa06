/*
 * Shows the details of one app passed in as an AppInfo extra and lets the user install, update or
 * open it. onCreate fills the labels and icon, parses the UpdateCommand XML into UpdateScript
 * entries to pick an install URL and mode, then either opens an external URL or loads an HTML page
 * in a WebView. The install button opens a store page, launches the installed app, or starts an
 * AppFileDownUtils download whose errors come back through MyHandler. A second download path
 * (query_wc, QueryRunnable, TimeRunnable, m_handlerDL) shares the progress holder querydata and
 * the dialog labels, saves the bytes to an app file and opens it with the package installer.
 * onRestart and onActivityResult refresh the button from the installed version or the installer
 * result.
 */
package com.prilevik.isai;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prilevik.framework.AppSettings;
import com.prilevik.framework.data.AppInfo;
import com.prilevik.framework.data.UpdateScript;
import com.prilevik.framework.net.Network;
import com.prilevik.isai.controller.AppVersionController;
import com.prilevik.isai.model.AppFileDownUtils;
import com.prilevik.isai.model.ParseXml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class AppVersionActivity extends BaseActivity{
	private AppVersionController ctl;
    private Context context;
    private AppInfo appInfo = null;
    private List<UpdateScript> alUpdate = null;
    private TextView lblAppName,lblVersion, lblReleaseTime;
    private ImageView imgIcon; 
    private Button btnInstall, btnBack;
    private LinearLayout InstallView;
    private String AndriodHtmlURL = "";
    private String AndriodInstallURL = "";
    /**
     * Mode of the last parsed UpdateScript, or iPhoneUrlInstall when the command XML contains
     * storeUri; it chooses the branch in onCreate and in the install click.
     */
    private UpdateScript.Command AndriodState;
    private boolean AppInstall = false;
    /**
     * Static, so shared by every instance; onCreate sets it true and nothing in this class sets it
     * false.
     */
    private static boolean OpenInstall;
    private int REQUEST_CODE = 0;
    
    /**
     * Package name of the app, static like OpenInstall, handed to startApplication.
     */
    private static String UriStr;
	
    private OnClickListener btnInstallOnClick = new OnClickListener() {
		public void onClick(View arg0) {
			// Checks run in order: network, empty install URL, store mode, direct launch, and only
			// then the download.
			if (!Network.isNetworkAvailable()) {
				showMessage("",getResString(R.string.error_1004));
			}else if (AndriodInstallURL.trim().equals("")) {
		    	showMessage("",getResString(R.string.update_msg01));
		    }else if (AndriodState == UpdateScript.Command.iPhoneUrlInstall) {
	    		// Store mode opens the store details page for the package name and closes this
	    		// screen.
	    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appInfo.Uri)));
	    		finish();
	    	}else if (!OpenInstall) { //如果不可直接打開
		    	startApplication(UriStr);
				finish();
			}else {
				//開始下載
				AndriodInstallURL = AndriodInstallURL.replace("$PUSHSERVER", AppSettings.getIP());
				AndriodInstallURL = AndriodInstallURL.replace("$PSPORT", AppSettings.getPort());
				AndriodInstallURL = AndriodInstallURL.replace("$DOMAINNAME", AppSettings.getDomainName());
				
				SourceUri = AndriodInstallURL;

				// The file name is the last path segment, e.g. "host/apps/demo.apk" gives
				// "demo.apk"; a URL ending in "/" gives an empty name.
				String[]name = SourceUri.split("/");
	        	m_fileNameDL = name[name.length-1].toString();
	        	
	        	if (!SourceUri.contains("http")) {
	        		SourceUri = "http://" + SourceUri;
				}
	        	
	        	if (!URLUtil.isNetworkUrl(SourceUri)) {
	        		Toast.makeText(context, getResString(R.string.update_msg02), Toast.LENGTH_LONG).show();
				}else{
		        	// The button stays disabled until MyHandler receives GET_ERROR or the screen
		        	// is rebuilt.
		        	btnInstall.setText(getResString(R.string.update_download));
		        	btnInstall.setEnabled(false);
		        	
					//新的APK下載
	               	Handler handler = new MyHandler();
	            	AppFileDownUtils app = new AppFileDownUtils(AppVersionActivity.this, context, handler,SourceUri, m_fileNameDL, appInfo.AppName, "apk", true, "0"); 
                    app.start();
                    
                    String deviceType = AppSettings.getDeviceType();

                    // The download is logged as soon as it starts, not when it completes.
                    ctl.ReportAppDownloadLog(appInfo.AppCode, appInfo.Version, deviceType);
				}
		    }
		    
		}
	};
	
    private OnClickListener btnBackOnClick = new OnClickListener() {
    	public void onClick(View arg0) {
    		// PageState is set before starting MenuAppActivity so that screen can read which page
    		// to show; onKeyDown does the same for the back key.
    		MenuAppActivity.PageState = 1;
        	Intent intent = new Intent(context, MenuAppActivity.class);
    		startActivity(intent);
        	finish();
		}
	};
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	context = this;
    	setContentView(R.layout.update);
    	ctl = new AppVersionController(this);
    	
        // The AppInfo extra is required; without it the label setup below fails.
        appInfo = (AppInfo)getIntent().getSerializableExtra("AppInfo");
        
        InstallView = (LinearLayout) findViewById(R.id.linearLayout1);
        lblAppName = (TextView) findViewById(R.id.lblAppName);
        lblVersion = (TextView) findViewById(R.id.lblVersion);
        lblReleaseTime = (TextView) findViewById(R.id.lblReleaseTime);
        imgIcon = (ImageView) findViewById(R.id.imgIcon);
        btnInstall = (Button) findViewById(R.id.btnInstall);
        btnInstall.setOnClickListener(btnInstallOnClick);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(btnBackOnClick);
        
        lblAppName.setText(appInfo.AppName);
        lblVersion.setText(getResString(R.string.update_version) + appInfo.Version);
        // The release time is read straight from the raw command XML with getAttribute, not from
        // the parsed scripts.
        lblReleaseTime.setText(getResString(R.string.update_relase) + getAttribute(appInfo.UpdateCommand, "releaseTime"));
        
        // The icon arrives as Base64 text and is decoded to a bitmap by getIcon.
        Drawable drawable = new BitmapDrawable(getIcon(appInfo.Icon));
        imgIcon.setImageDrawable(drawable);
        
        UriStr = appInfo.Uri;
        OpenInstall = true;
        
        // IsNew and IsUpdate are strings; only the exact text "false" marks the app as already
        // installed.
        if (appInfo.IsNew.equals("false")) {
        	btnInstall.setText(getResString(R.string.update_installed));
        	btnInstall.setEnabled(false);
        }else{
        	if (appInfo.IsUpdate.equals("true")) { //有更新程式
        		btnInstall.setText(getResString(R.string.update_update));
        	}
        }

        alUpdate = new ArrayList<UpdateScript>();
        ParseXml parse = new ParseXml();
        
        alUpdate = parse.UpdateScriptParsexml(appInfo.UpdateCommand);
        
        // Later entries overwrite earlier ones, so the last script decides AndriodState and the
        // URLs.
        for (int j = 0; j < alUpdate.size(); j++) {
			UpdateScript us = alUpdate.get(j);
			AndriodState = us.Type;
			if (UpdateScript.Command.Install	==  us.Type) {
				AndriodInstallURL = us.SourceUri;
				AndriodHtmlURL = "";
			}else if (UpdateScript.Command.iPhoneAppInstall	==  us.Type) { //IOS
				AndriodInstallURL = us.plistUri;
				AndriodHtmlURL = us.htmlUri;
			}else if (UpdateScript.Command.iPhoneUrlInstall  ==  us.Type) { //IOS2
				AndriodHtmlURL = us.storeUri;
			}
		}
        
        // Any occurrence of the text "storeUri" in the XML forces store mode, whatever the scripts
        // said.
        if (appInfo.UpdateCommand.contains("storeUri")) {
        	AndriodState = UpdateScript.Command.iPhoneUrlInstall;
		}
				
		// In store mode the external URL is the "value" attribute of the command XML, and no
		// WebView page is loaded.
		if (UpdateScript.Command.iPhoneUrlInstall  ==  AndriodState) { //IOS2
			String value = getAttribute(appInfo.UpdateCommand, "value");
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(value)));
		} else {
			ShowWebView(AndriodHtmlURL);
			if (!Network.isNetworkAvailable()) {
				showMessage("",getResString(R.string.error_1004));
			}
		}
    }
    
    /**
     * Returns "" when context is still null, i.e. before onCreate assigns it.
     */
    private String getResString(int resId) {
    	return (null == context) ? "" : context.getString(resId);
    }
    
	@Override
	protected void onRestart() {
		super.onRestart(); 
		// Coming back to this screen, for example from the installer, re-reads the installed
		// package state.
		isCheckApp();
	}
	
	private void isCheckApp() {
		if (null != appInfo) {
		    PackageInfo p = null;
		    try {
		    	// A package that is not installed throws NameNotFoundException, leaving p null and
		    	// the button as an enabled install button.
		    	p = context.getPackageManager().getPackageInfo(appInfo.Uri, 0);
			} catch (NameNotFoundException e) {
				p = null;
				e.printStackTrace();
			}
			
			if (null != btnInstall) {
	    		btnInstall.setText(getResString(R.string.update_install));
				btnInstall.setEnabled(true);
				
				if (null != p) {
				    // String concatenation turns a null versionName into the text "null", which
				    // the next check relies on.
				    String versionName = p.versionName + ""; //版本名稱
					String versionCode = p.versionCode + ""; //版本編碼	
					
					if (versionName.equals("null")) {
						// Without a version name the version code is compared as text, e.g. code
						// 12 matches Version "12".
						if (versionCode.equals(appInfo.Version)) { //已安裝
							btnInstall.setText(getResString(R.string.update_installed));
							btnInstall.setEnabled(false);
						}else{ //非最新版本
							btnInstall.setText(getResString(R.string.update_update));
						}
					}else{
						if (versionName.equals(appInfo.Version)) { //已安裝
							btnInstall.setText(getResString(R.string.update_installed));
							btnInstall.setEnabled(false);
						}else{ //非最新版本
							btnInstall.setText(getResString(R.string.update_update));
						}
					}
				}
			}
		}
	}
	
	private void startApplication(String packagename)
    {
		try {	
				ActivityInfo _ai;
				// Launches the first activity the package declares; a package with no activities
				// throws, which the catch below logs, and nothing starts.
				_ai = context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES).activities[0];
				if(_ai != null)
				{
					String _sName = _ai.name;
			    	Intent intent = new Intent();
					intent.setComponent(new ComponentName(packagename, _sName));
			        startActivity(intent);    
				}
		}catch (NameNotFoundException e) {
				e.printStackTrace();
		}catch(Exception e) {
				e.printStackTrace();
		}
     
    }
	
	WebView webview;
	private void ShowWebView(String htmlurl) {
		// An empty URL leaves the WebView untouched.
		if (!htmlurl.equals("")) {
			webview = (WebView) findViewById(R.id.WebAppView);
		    webview.getSettings().setJavaScriptEnabled(true);//啟用javascript	    
		    webview.loadUrl(htmlurl);
		}
	}
	
    private Bitmap getIcon(String icon) {
    	Base64 img = new Base64();
    	byte[] byteimg = img.decode(icon.getBytes());
    	return  BitmapFactory.decodeByteArray(byteimg, 0, byteimg.length);
    }
    
    private void showMessage(String message) {
    	Toast.makeText(this, message, Toast.LENGTH_LONG).show();    	
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MenuAppActivity.PageState = 1;
			Intent intent = new Intent(context, MenuAppActivity.class);
			startActivity(intent);
	        finish();
		}
		// The default handling still runs after finish() for the back key.
		return super.onKeyDown(keyCode, event);
	}
    
    ProgressDialog dialog = null;
	private Dialog _progressDialog;
	private TextView _lblTimer;
	private TextView _lblItemName;
	private ProgressBar _pbarQuery;
	private DownloadFile querydata = new DownloadFile();
	private Thread _queryThread;
	private long _startTime;
	private Thread _timeThread;
	private Handler _timeHandler;
	private Handler _handler;
	
	/**
	 * Progress holder written by the download thread and read every second by TimeRunnable to
	 * refresh the dialog.
	 */
	public class DownloadFile {
        public int Position = 0;
    	public int ProgressNum = 0;
    	public String time = "";
    	public String ItemName = "";
    }
    
    /**
     * Builds a centered dialog at 85% of the display width and 70% of its height, e.g. 918 px wide
     * on a 1080 px display, and binds the labels that TimeRunnable updates.
     */
    private void ShowDialog(final int dialog_layout) {
    	String deviceType = AppSettings.getDeviceType();
    	_progressDialog = new Dialog(context, R.style.myDialogTheme);
		_progressDialog.setContentView(dialog_layout);
		Window dialogWindow = _progressDialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);       
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int)(d.getWidth() * 0.85);
        lp.height = (int)(d.getHeight() * 0.7);
        
        // When this comparison holds, the width shrinks to half the display.
        if ("AndriodPad" == deviceType) {
        	 lp.width = (int)(d.getWidth() * 0.5);
             lp.height = (int)(d.getHeight() * 0.7);
		}
     
        lp.alpha = 1.0f;
        dialogWindow.setAttributes(lp);

		_lblItemName = (TextView) _progressDialog.findViewById(R.id.lblItemName1);
		_pbarQuery = (ProgressBar) _progressDialog.findViewById(R.id.progressbar1);
		_lblTimer = (TextView) _progressDialog.findViewById(R.id.lblTimer1);
		
		_progressDialog
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					// Returning false leaves every key, including back, to the dialog's default
					// handling.
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
						return false;
					}
				});

		_progressDialog.show();

	}
    
    private String SourceUri = "", m_fileNameDL;
	private boolean fileresult = true;
	private byte[] m_downloadData;
	private ProgressDialog m_progressDialog;
	private int fileSize = 0;
	private final int GET_SUCCESS = 0;
	private final int GET_ERROR = 2;
	/**
	 * Receives messages from AppFileDownUtils; only GET_ERROR is acted on, restoring an enabled
	 * install button so the user can retry.
	 */
	class MyHandler extends Handler {
        @Override
		public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            switch (msg.what) {
				case GET_ERROR: {
					btnInstall.setText(getResString(R.string.update_install));
		        	btnInstall.setEnabled(true);
				}
				break;
				default:
				break;
            }
        }
}
    
    //下載檔案====================================================================
	private final int pbarDialg_ID = 3;
	/**
	 * Maps an app code to the path of its downloaded file, filled after each successful download.
	 */
	private Map<String, Object> m_apkinfo = new HashMap<String, Object>();
	private String tappCode = "app";
	
	@Override
	protected Dialog onCreateDialog(int idDialog) {
		Dialog newdialog = null;

		switch (idDialog) {
		case pbarDialg_ID:
			newdialog = buildProgressbarDialog();
			break;
		}

		return newdialog;
	}
	
/**
 * Resets progress, creates the download and timer runnables, and starts the download thread only
 * when the URL is a network URL after unescaping.
 */
public void query_wc() {
		
		querydata.ProgressNum = 0;
		_queryThread = new Thread(new QueryRunnable());
		_timeThread = new Thread(new TimeRunnable());
		_timeHandler = new Handler();
		
		// Undoes XML escaping of ampersands in query strings.
		SourceUri = SourceUri.replace("&amp;", "&");
		if (!SourceUri.contains("http")) {
    		SourceUri = "http://" + SourceUri;
		}
    	
    	if (URLUtil.isNetworkUrl(SourceUri))
    			_queryThread.start();
	}
	
	class QueryRunnable implements Runnable {
		@Override
		public void run() {
			Message _message = new Message();
			try {
				// The timer runnable is rescheduled on _timeHandler rather than started as a
				// thread, so it runs on the handler's thread every second.
				_timeHandler.removeCallbacks(_timeThread);
				_startTime = System.currentTimeMillis();
				_timeHandler.postDelayed(_timeThread, 1000);

				String _www = SourceUri;
				// The literal "Error" stops the download; the finally block still dismisses the
				// dialog.
				if (_www.equals("Error")) {
					return;
				}

				try {
					querydata.ItemName = getString(R.string.actbpmdownload02) + "10%...";
					querydata.ProgressNum = 10;

					// Any earlier copy of the file is deleted before the new one is fetched.
					File f = new File("data/data/" + context.getPackageName() +"/files/" + m_fileNameDL);
					if (f.exists()) {
                		f.delete();
                	}

					querydata.ItemName = getString(R.string.actbpmdownload03) + "20%...";
					querydata.ProgressNum = 20;
					fileresult = true;
					URL _url = new URL(_www);					
				    HttpURLConnection _conn = (HttpURLConnection) _url.openConnection();
				    // Only connecting is limited to 15 seconds; reading has no timeout set here.
				    _conn.setConnectTimeout(15000);

					querydata.ItemName = getString(R.string.actbpmdownload04) + "40%...";
					querydata.ProgressNum = 40;
				    
					// On any response other than 200 no message is sent, so nothing is saved or
					// opened.
					if (_conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						fileSize = _conn.getContentLength();
						byte[] _data = readInputStream(_conn.getInputStream());

						querydata.ItemName = getString(R.string.actbpmdownload05) + "...";
						querydata.ProgressNum = 100;
						
						_message = m_handlerDL.obtainMessage();
				        Bundle _bundle = new Bundle();
						
						// The whole file travels in the message bundle, together with the app code
						// and target path read by m_handlerDL.
						_bundle.putByteArray("RESPONSE", _data);
						_bundle.putString("APPCODE", tappCode);				
						_bundle.putString("APKFILEPATH", f.getAbsolutePath());
						_message.setData(_bundle);
						
						m_handlerDL.sendMessage(_message);
					}
				} catch (Exception _e) {
					_e.printStackTrace();
				}
			}catch(Exception e) {
				_timeHandler.removeCallbacks(_timeThread);
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}finally{
				// Runs whether or not the download succeeded, pausing half a second before closing
				// the progress dialog.
				try {
					Thread.sleep(500);
				}catch(Exception en) {
					en.printStackTrace();
				}				
				_progressDialog.dismiss();
			}
		}
				
	}
	
	class TimeRunnable implements Runnable {
		@Override
		public void run() {
			// Elapsed time is shown as minutes:seconds without padding, e.g. 65000 ms shows "1:5".
			long spendTime = System.currentTimeMillis() - _startTime;
			long minu = ((spendTime / 1000) / 60);
			long second = ((spendTime / 1000) % 60);
			String queryTime = minu + ":" + second;
			_lblItemName.setText(querydata.ItemName);
			_pbarQuery.setProgress(querydata.ProgressNum);
			_lblTimer.setText(queryTime);
			// Reschedules itself, so it keeps running until removeCallbacks is called with it.
			_timeHandler.postDelayed(this, 1000);
		}
	}
	
	/**
	 * Used by onCreateDialog; binds the same label and bar fields as ShowDialog, so whichever
	 * dialog was built last gets the updates.
	 */
	private Dialog buildProgressbarDialog() {
		View dialogView = LayoutInflater.from(context).inflate(R.layout.downloadprogressbar, null);

		_lblItemName = (TextView) dialogView.findViewById(R.id.lblItemName1);
		_pbarQuery = (ProgressBar) dialogView.findViewById(R.id.progressbar1);
		_lblTimer = (TextView) dialogView.findViewById(R.id.lblTimer1);

		_progressDialog = new AlertDialog.Builder(context)
				.setTitle(getString(R.string.actbpmdownload01))
				.setView(dialogView).create();

		return _progressDialog;
	}
	
	
	private byte[] readInputStream(InputStream inStream) throws Exception {
		int _len = -1;
		int _size = 512;
		int oc = 0;
		// Sets how many 512-byte reads pass per progress step, e.g. a length of 100000 gives 4000;
		// an unknown length of -1 gives 0, so progress rises on every read.
		int totail = fileSize*1024 / _size / 50;
		byte[] _buffer = new byte[_size];
		ByteArrayOutputStream _outStream = new ByteArrayOutputStream();
		
		while ((_len = inStream.read(_buffer)) != -1) {
			_outStream.write(_buffer, 0, _len);
			if (++oc > totail) {
				querydata.ProgressNum++;
				querydata.ItemName = getString(R.string.actbpmdownload06) + querydata.ProgressNum + "%...";
				oc = 0;
			}
		}

		byte[] _data = _outStream.toByteArray();

		_outStream.close();
		inStream.close();

		querydata.ItemName = getString(R.string.actbpmdownload06) + "..";
		// After reading, progress is set to 80 whatever count it reached during the loop.
		querydata.ProgressNum = 80;
		
		return _data;
	}
	
	private void saveDownloadData() {
	  	 // fileresult is set true at the start of each QueryRunnable download.
	  	 if (fileresult) {
	  		saveDownloadDataToFile();
	     }
	}
	
	private void saveDownloadDataToFile() {
		try {
			FileOutputStream _fout;
			// Writes into the app's private files directory under m_fileNameDL; any write error is
			// ignored silently.
			_fout = this.openFileOutput(m_fileNameDL,  Context.MODE_WORLD_READABLE);
			_fout.write(m_downloadData);
            _fout.flush();
            _fout.close();
		} catch (Exception _e) {
		}
	}

	
	/**
	 * Runs on the thread that created the activity; a message without APKFILEPATH is ignored.
	 */
	private Handler m_handlerDL = new Handler() {
        @Override
		public void handleMessage(Message msg) {
            String _appcode = msg.getData().getString("APPCODE");
			String _apkfilepath = msg.getData().getString("APKFILEPATH");
			
            if (null != _apkfilepath) {
				_progressDialog.dismiss();
				m_downloadData = msg.getData().getByteArray("RESPONSE");				
	            saveDownloadData();
				
				try {
					 openFile(new File(_apkfilepath));//開啟APK
					 // This pause blocks the handler's thread for one second after the installer
					 // is launched.
					 Thread.sleep(1000);   
	            } catch (InterruptedException e) {   
	                e.printStackTrace();   
	            }   
				
				m_apkinfo.put(_appcode, _apkfilepath);			
        	}
	    	
        }
};

/**
 * Opens the file in whatever app handles its MIME type, and waits for a result under REQUEST_CODE
 * so onActivityResult can update the button.
 */
private void openFile(File f) {
	Intent intent = new Intent();  
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setAction(Intent.ACTION_VIEW);  
    String type = getMIMEType(f);
    intent.setDataAndType(Uri.fromFile(f),  type);
    setResult(RESULT_OK, intent);
    startActivityForResult(intent, REQUEST_CODE);
   }
 
 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 super.onActivityResult(requestCode, resultCode, data);
	 // Any result for this request sets AppInstall; only RESULT_OK marks the app installed and
	 // disables the button.
	 if (requestCode == REQUEST_CODE) {
		 AppInstall = true;
		 if (resultCode == RESULT_OK) {
			 btnInstall.setText("已安裝");
			 btnInstall.setEnabled(false);
		}else {
			btnInstall.setText("安裝");
			btnInstall.setEnabled(true);
        }
	 }else {
		 btnInstall.setText("安裝");
		 btnInstall.setEnabled(true);
     }
 }
 
//获取文件MIME类型  
 private String getMIMEType(File f) { 
     String type="";  
     // The extension is the text after the last dot, lowercased; a name without a dot uses the
     // whole name.
     String fName = f.getName();  
     /* 取得扩展名 */  
     String end=fName.substring(fName.lastIndexOf(".")+1,fName.length()).toLowerCase();   
     /* 依扩展名的类型决定MimeType */  
     if(end.equals("m4a") || end.equals("mp3") || end.equals("mid") ||   
             end.equals("xmf") || end.equals("ogg") || end.equals("wav")){  
         type = "audio"; //音频的mimetype  
     }else if(end.equals("3gp") || end.equals("mp4")){  
         type = "video"; //视频的mimetype  
     }else if(end.equals("jpg") || end.equals("gif") || end.equals("png") ||  
     		end.equals("jpeg") || end.equals("bmp")){  
         type = "image"; //图像的mimetype  
     }else if(end.equals("apk")){  
         type = "application/vnd.android.package-archive";
     }else{  
         type = "*";  
     }  
     if(end.equals("apk")){  
           
     }else{  
         type += "/*";    
     }  
     return type;  
 }
 
	/**
	 * Reads an attribute value from XML text by plain string search, not by parsing.
	 */
	public static String getAttribute(String xmlstring, String attr) {

		String _result = "";

		int _endTag = -1;
		int _startTag;

		// Takes the first occurrence of the name anywhere, even inside a longer name or in text.
		int _sttrTag = xmlstring.indexOf(attr);
		if (_sttrTag != -1) {
			// Skips the name plus two characters for '="', e.g. in value="abc" the scan starts at
			// index 7.
			_startTag = (attr.length() + _sttrTag) + 2;
			for (int i = _startTag; i < xmlstring.length(); i++) {
				try {
					if (xmlstring.substring(i, i + 1).equals("\"")) { // '"'
						break; //強制終止迴圈
					}
				} catch (Exception _e) {
				}
				// Each character before the closing quote moves the end forward; for value="abc"
				// the end becomes 10 and the result is "abc".
				_endTag = (i + 1);
			}
			// When the first scanned character is a quote, as in value="", the end stays -1 and ""
			// is returned; with no closing quote the value runs to the end of the text.
			_result = _endTag == -1 ? "" : xmlstring.substring(_startTag, _endTag);
		}

		return _result;
	}
	
	private void showMessage(String title, String message) {
		// The literal text "null" is shown as an empty message.
		message = message.equals("null") ? "" : message;
		
		AlertDialog alertDialog = getAlertDialog(title, message);
		alertDialog.show();
	}
	
	private AlertDialog getAlertDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// The positive button only closes the dialog.
		builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		});
		
		return builder.create();
	}
	
}
