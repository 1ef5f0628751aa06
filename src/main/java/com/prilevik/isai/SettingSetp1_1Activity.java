/*
 * Collects a server domain name, IP, port and SSL choice on a setup screen, fills the fields with
 * the stored values, and tries push registration when a network is present. Tapping next creates a
 * fresh handler and an AsyncTask that shows a progress dialog. On its worker thread the task
 * checks the fields, stores them in AppSettings and opens a stream to a push service URL built
 * from them. Success moves on to the second setup step, while any failure sends its text through
 * the handler, which picks the dialog title from the shared MsgState. Back and the previous button
 * return to the first setup screen.
 */
package com.prilevik.isai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.prilevik.framework.AppSettings;
import com.prilevik.framework.net.Network;
import com.prilevik.isai.controller.SettingSetpController;

import java.net.URL;

public class SettingSetp1_1Activity extends BaseActivity {

    private Context context;
    private SettingSetpController ctl;
    private EditText txtDomainName, txtServerIP, txtServerPort;
    private CheckBox chkssl;
    

    private Handler handler;
    @SuppressWarnings({ "unused" })
    private MessageState MsgState = MessageState.Init;
    public enum MessageState{Init, Success, Error, Warning, DomainName, IP, Port};
    

    /**
     * Selects the work doInBackground performs: CheckServer runs checkServer, and Init does
     * nothing.
     */
    private TaskStep Step = TaskStep.Init;
    public enum TaskStep{Init, CheckServer};
    private String showname = "";
    private ProgressDialog authProgressDialog = null;
    private TheTask task = null;

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingstep1_2);
        
        context = this;
        ctl = new SettingSetpController(context);
        txtDomainName = (EditText) findViewById(R.id.txtDomainName);
        txtServerIP = (EditText) findViewById(R.id.txtServerIP);
        txtServerPort = (EditText) findViewById(R.id.txtServerPort);
        chkssl = (CheckBox) findViewById(R.id.chkssl);
        
        String Version = "";
        try {
            Version = ""+context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView lblVersion = ((TextView) findViewById(R.id.lblVersion));
        lblVersion.setText("ISAI For Android v" + Version);
        
        // Records this screen as the caller in a static field of the next step's activity.
        SettingSetp2Activity.PageInfo = "SettingSetp1_1Activity";

        findViewById(R.id.ibtnPre).setOnClickListener(new ibtnPreClickListener());
    	findViewById(R.id.ibtnNext).setOnClickListener(new btnNextClickListener());
    	

    	setDisplayInfo();
    }

    private String getResString(int ResStringID){
    	// Returns empty text instead of throwing while context is still unset, that is before
    	// onCreate assigns it.
    	return context == null ? "" : context.getString(ResStringID);
    }

    /**
     * Show Server info
     */
    private void setDisplayInfo() {
        String domainName = AppSettings.getDomainName();
        String ip = AppSettings.getIP();
        String port = AppSettings.getPort();
        
		txtDomainName.setText(domainName);
		txtServerIP.setText(ip);
		txtServerPort.setText(port);

		getGoogleGcm();
	}
    
    private void getGoogleGcm(){
        if (Network.isNetworkAvailable()) {
            try {
	            GCMRegistrar.checkDevice(context);
	            GCMRegistrar.checkManifest(context);
	            final String regId = GCMRegistrar.getRegistrationId(context);
	            
	            // An empty registration id means the device is not registered yet, so a
	            // registration request is made; otherwise the existing id is saved to AppSettings.
	            if (regId.equals("")) {
	                GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID"); 
	            }else{
	            	AppSettings.setRegistrationId(regId);
	            }
            } catch (Exception e) {
				// registration problems are ignored
			}
        }
    }
    
    /**
     * finish() drops this screen from the back stack, so backing out of the opened screen does not
     * return here.
     */
    private void showIntent(Class<?> cls) {
		Intent intent = new Intent(context, cls);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	private void checkServer() {
    	// Concatenating with "" turns the editable text into a String, and trim makes
    	// whitespace-only input count as empty.
    	String domainName = (""+txtDomainName.getText()).trim();
    	String serverIP = (""+txtServerIP.getText()).trim();
    	String port = (""+txtServerPort.getText()).trim();
    	String ssl = "N";
    	
    	if (chkssl.isChecked()) {
    		ssl = "Y";
		}
    	
    	// The checks run in order and only the first failure is reported, e.g. an empty domain and
    	// an empty IP produce only error_1001.
    	if (domainName.equals("")) {
			showHandlerMessage(MessageState.DomainName, getResString(R.string.error_1001));
		}else if (serverIP.equals("")) {
			showHandlerMessage(MessageState.IP, getResString(R.string.error_1002));
		}else if (port.equals("")) {
			showHandlerMessage(MessageState.Port, getResString(R.string.error_1003));
		}else if (!Network.isNetworkAvailable()) {
			showHandlerMessage(MessageState.Warning, getResString(R.string.error_1004));
		}else{
			
			// If setSSLState returns false, none of the branches below run and no message is sent.
			if(AppSettings.setSSLState(ssl)){
				// The domain is stored lowercased, while the URL below is built from the text as
				// entered.
				if (!AppSettings.setDomainName(domainName.toLowerCase())) {
					showHandlerMessage(MessageState.Error, getResString(R.string.error_1005));
				}else if (!AppSettings.setIP(serverIP)) {
					showHandlerMessage(MessageState.Error, getResString(R.string.error_1008));
				}else if (!AppSettings.setPort(port)) {
					showHandlerMessage(MessageState.Error, getResString(R.string.error_1009));
				}else{
					URL url;
					try {
	                    if (ssl.equals("Y")) {
	                        url = new URL(String.format("https://%s:%s/%s/pss/cryptopushservice.asmx", serverIP, port, domainName));
	                    }else{
	                        url = new URL(String.format("http://%s:%s/%s/pss/cryptopushservice.asmx", serverIP, port, domainName));
	                    }

	                    // Any failure to open the service URL counts as an unreachable server; the
	                    // stream is only opened to test the connection, never read, and closed.
	                    url.openStream().close();
	                    showIntent(SettingSetp2Activity.class);
					} catch (Exception e) {
						// After a failed connection the stored domain, IP and port are cleared,
						// but the SSL state saved above stays as set.
						showHandlerMessage(MessageState.DomainName, getResString(R.string.error_1006));
						AppSettings.setDomainName("");
						AppSettings.setIP("");
						AppSettings.setPort("");
					}
				}
			}
		}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	// Back opens the first setup screen and reports the key as handled; every other key goes
    	// to the default handling.
    	boolean status = false;
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:
        	showIntent(SettingSetp1Activity.class);
        	status = true;
			break;
		default:
			status = super.onKeyDown(keyCode, event);
        }
    	return status;
    }
    
    private void setTheTask(){
		task = new TheTask();
	}
    
    private void setMyHandler(){
		handler = new MyHandler();
	}
    
    /**
     * The handler is created inside the click listener on the main thread, so handleMessage runs
     * there too and can show dialogs even though checkServer runs on the worker thread.
     */
    class MyHandler extends Handler{
    	@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (MsgState){
			// Error gets the error title, while Warning and the three field states get the warning
			// title; Init and Success show no dialog. msg.obj holds the text passed to
			// showHandlerMessage.
			case Error: showMessage(getResString(R.string.error), msg.obj.toString()); break;
			case Warning: 
			case DomainName:
			case IP:
			case Port:
				showMessage(getResString(R.string.warning), msg.obj.toString()); break;
			default: break;
			}
			if(task!=null)
				task.onPostExecute(null);
		}
    }
    
    private void showMessage(String Title, String Message) {
		// A message consisting of the literal text "null" is shown as an empty message.
		getAlertDialog(Title, Message.equals("null")?"":Message).show();
	}
    
    private AlertDialog getAlertDialog(String Title, String Message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Title);
		builder.setMessage(Message);
		builder.setPositiveButton(getResString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				switch (MsgState) {
				case DomainName: txtDomainName.requestFocus(); break;
				case IP: txtServerIP.requestFocus(); break;
				case Port: txtServerPort.requestFocus(); break;
				default: break;
				}
				MsgState = MessageState.Init;
			}
		});
		// The dialog consumes Home key events and lets every other key fall through.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean bResult = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_HOME:
					bResult = true;
					break;
				}
				return bResult;
			}
		});
		return builder.create();
	}
    
    private void showHandlerMessage(MessageState type, String text){
    	// Dismisses the progress dialog before reporting, then sets MsgState before sending so the
    	// handler sees this type. msg.what is filled, but the handler reads MsgState instead.
    	if(task!=null)
			task.onPostExecute(null);
    	MsgState = type;
		Message msg = new Message();
		msg.what = type.hashCode();
		msg.obj = text;
		handler.sendMessage(msg);
	}
    
    private class TheTask extends AsyncTask<Void, Void, Void> {
    	@Override
		protected void onPreExecute() {
			// Shows an indeterminate, non-cancelable dialog with an empty title and showname as
			// its message.
			authProgressDialog = ProgressDialog.show(context, "", showname, true, false);
    		authProgressDialog.show();
		}
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Waits 50 ms before the check; an interrupt skips the check entirely.
				Thread.sleep(50L);
				switch (Step) {
				case CheckServer: checkServer(); break;
				default: break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
        @Override
        protected void onPostExecute(Void result) {
        	// Besides the normal AsyncTask completion, showHandlerMessage and the handler also
        	// call this directly, so dismiss can run more than once for the same dialog.
        	authProgressDialog.dismiss();
        }
    }
    
    private class btnNextClickListener implements View.OnClickListener{
    	public void onClick(View v) {
    		// Each tap builds a new handler and task because an AsyncTask instance can execute
    		// only once. showname and Step must be set before execute, since onPreExecute and
    		// doInBackground read them.
    		setMyHandler();
    		setTheTask();
    		showname = getResString(R.string.setp1_01);
    		Step = TaskStep.CheckServer;
			task.execute();
    	}
    }
    
    private class ibtnPreClickListener implements View.OnClickListener{
    	public void onClick(View v) {
    		showIntent(SettingSetp1Activity.class);
    	}
    }
}
