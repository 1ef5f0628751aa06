/*
 * Shows the inbox messages of one app as a tickable list, filters them by state, and deletes the
 * ticked messages after the user confirms. Loading runs through an AsyncTask that shows a progress
 * dialog and then posts to a Handler, which rebuilds the list adapter on the UI thread from the
 * shared alInbox field. The filter buttons query EditController on the UI thread first, then run
 * the same task only to show the dialog and trigger that rebuild. MsgState is set before a Handler
 * message is sent or an alert is shown; the Handler and the alert's OK button read it to decide
 * what to do. A receiver registered between onStart and onStop reloads the full list whenever a
 * "Message" broadcast arrives.
 */
package com.prilevik.isai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilevik.framework.data.AppInfo;
import com.prilevik.framework.data.Inbox;
import com.prilevik.isai.controller.EditController;
import com.prilevik.isai.model.AppManager;
import com.prilevik.isai.xcs.datamodel.InboxType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class EditActivity extends BaseActivity{

    /**
     * Every inbox read and delete goes through this controller, which is built from the activity
     * context in onCreate.
     */
    private EditController ctl;
    private Context context;
    private IntentFilter filter;
    private NewMessageReceiver newMsgReceiver;
    
    private Handler handler;
    /**
     * The list currently on screen; each filter, reload and delete replaces it, and the adapter
     * and the tick counters read it.
     */
    private List<Inbox> alInbox=null;
    private List<InboxType> alType=null;
    private EditListViewAdapter editAdapter=null;
    private MenuListViewAdapter menuAdapter=null;
    private ListView gvList=null;
    private ListView listMenu=null;
    private int selectIndex=0;
    private String msgChannelCode="";
    /**
     * The uppercased AppCode of the incoming AppInfo, used as the filter key for every inbox
     * query; it stays empty when no AppInfo was passed.
     */
    private String msgAppCode="";


    /**
     * Whether the last press of the select-all button ticked every row, so the next press clears
     * them instead.
     */
    private boolean isCheck=false;
    private Button btnDeleteCheck;
    private Button btnAllCheck;
    
    private TextView lblMsg=null;
    private View app = null;
    
    private ImageView imgAll=null;
    private ImageView imgNRead=null;
    private ImageView imgRead=null;
    private ImageView imgReply=null;
    
    private AppInfo appInfo=null;



    /**
     * Only Error, Warning, DisplayType and DisplayMessage are handled by MyHandler, and only
     * DispalyInbox triggers work in the alert's OK handler; any other value does nothing there.
     */
    public enum MessageState{Init,Success,Error,Warning,DisplayType,DispalyInbox,DisplayMessage}
    public enum MsgBtnState{All, NRead,Read, Reply}
    /**
     * Chooses which method TheTask.doInBackground runs; Init matches no case, so a task run with
     * it only sleeps.
     */
    public enum TaskStep{Init,GetMessageInfo,GetMessageType}
    	
    /**
     * Action string that NewMessageReceiver is registered for in onStart.
     */
    private final String BROADCAST_MESSAGE = "Broadcast_Messages";
    	
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit);

        this.context = this;

        // The extra may be absent, which is why appInfo is null-checked below and when the title
        // label is set.
        this.appInfo = (AppInfo) getIntent().getSerializableExtra("AppInfo");
        ctl = new EditController(this.context);

        
        if(this.appInfo==null){
            msgChannelCode = "";
            msgAppCode = "";
        }else{
            msgChannelCode = this.appInfo.ChannelCode.toLowerCase();
            msgAppCode = this.appInfo.AppCode.toUpperCase();
        }


        this.app = this.findViewById(R.id.app);
        this.app.findViewById(R.id.btnEdit).setOnClickListener(new btnEditClickListener());
        this.app.findViewById(R.id.btnBack).setOnClickListener(new btnBackClickListener());
    

        this.app.findViewById(R.id.btnAll).setOnClickListener(new btnAllClickListener());
        this.app.findViewById(R.id.btnRead).setOnClickListener(new btnReadClickListener());
        this.app.findViewById(R.id.btnNRead).setOnClickListener(new btnNReadClickListener());
        this.app.findViewById(R.id.btnReply).setOnClickListener(new btnReplyClickListener());
        
        lblMsg = (TextView) this.app.findViewById(R.id.lblMsg);


        btnAllCheck = (Button)app.findViewById(R.id.btnAllCheck);
        btnAllCheck.setOnClickListener(new btnAllCheckClickListener());
        btnAllCheck.setText(getResString(R.string.eidt_allcheck));
        
        btnDeleteCheck = (Button)app.findViewById(R.id.btnDeleteCheck);
        btnDeleteCheck.setOnClickListener(new btnDeleteCheckClickListener());

        gvList = (ListView) this.app.findViewById(R.id.gvList);
        
        TextView lblSpace = (TextView) this.app.findViewById(R.id.lblSpace);
        // Fills the spacer label with a long run of blank HTML paragraphs so that it takes up
        // vertical space in the layout.
        lblSpace.setText(Html.fromHtml("&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />&nbsp;<p />"));


        imgAll=(ImageView) this.app.findViewById(R.id.imgAll);
        imgNRead=(ImageView)this.app.findViewById(R.id.imgNRead);
        imgRead=(ImageView)this.app.findViewById(R.id.imgRead);
        imgReply=(ImageView)this.app.findViewById(R.id.imgReply);


        
        // The All marker starts visible because the first load below fetches the unfiltered inbox.
        DisplayLine(MsgBtnState.All);
        
        lblMsg.setText(appInfo == null ? "" : appInfo.AppName);


        selectIndex = 0;
        
        // The handler must be created here on the UI thread, because a no-argument Handler binds
        // to the current thread's looper; the background task's messages are then handled on the
        // UI thread.
        setMyHandler();
		
        setTheTask();
			
        // showname is read by TheTask.onPreExecute, and Step by doInBackground, so both must be
        // set before execute.
        showname = getResString(R.string.msg_syncdata);
			
        Step=TaskStep.GetMessageInfo;
			
        task.execute();

        // Started after the first load has been queued; the call does not depend on this screen's
        // state.
        AppManager appManager = new AppManager();
        appManager.ISAIStartService(this.context);

    }

    /**
     * Returns an empty string instead of failing if the context has not been set yet.
     */
    private String getResString(int r){
        return (this.context==null) ? "" : this.context.getString(r);
    } 

    /**
     * Hides all four tab markers, then shows only the one for the chosen filter, so exactly one
     * marker is visible after each call.
     */
    private void DisplayLine(MsgBtnState state){


        imgAll.setVisibility(View.GONE);
        imgNRead.setVisibility(View.GONE);
        imgRead.setVisibility(View.GONE);
        imgReply.setVisibility(View.GONE);
        switch(state){
        case All:
            imgAll.setVisibility(View.VISIBLE);
            break;
        case NRead:
            imgNRead.setVisibility(View.VISIBLE);
            break;
        case Read:
            imgRead.setVisibility(View.VISIBLE);
            break;
        case Reply:
            imgReply.setVisibility(View.VISIBLE);
            break;
        }

    }
    

    /**
     * Decodes a Base64 text into bytes and builds a Bitmap from them; decodeByteArray returns null
     * if the bytes are not a supported image.
     */
    private Bitmap getIcon(String icon){
        Base64 base64 = new Base64();

        byte[] byteimg = base64.decode(icon.getBytes());

        return BitmapFactory.decodeByteArray(byteimg, 0, byteimg.length);
    }

    private void getMessageInfo(){
    
        // Runs on the background thread through TheTask; the result is shown only once the handler
        // rebuilds the adapter.
        alInbox = ctl.getInbox(msgAppCode);
        
        try 
        {
            Thread.sleep(500);
        } catch (InterruptedException e) 
        {
            e.printStackTrace();
        }	
           
        // The empty message text is not used for DisplayMessage; the handler only resets the
        // selection and redraws.
        showHandlerMessage(MessageState.DisplayMessage,"");

    }

    @Override
    protected void onStart() {


        super.onStart();
        // A null filter means no receiver is registered, so the receiver is registered only once
        // per start.
        if(filter==null)
        {
            filter = new IntentFilter(BROADCAST_MESSAGE);
       
            newMsgReceiver = new NewMessageReceiver();
            registerReceiver(newMsgReceiver, filter);
        }


    }

	@Override
	protected void onStop() {
		// Clearing the filter here lets the next onStart register a fresh receiver.
		if (newMsgReceiver != null)
        {
            unregisterReceiver(newMsgReceiver);
            newMsgReceiver = null;
            filter = null;
        }
		super.onStop();
	}
    
    public class NewMessageReceiver extends BroadcastReceiver
    {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Prefixing "" turns a missing extra into the string "null", so equals cannot throw on
			// a null value.
			String serviceFlag = "" + intent.getStringExtra("TypeFlag");
			
			if(serviceFlag.equals("Message"))
			{
				// Reloads the full inbox for this app whenever a "Message" broadcast arrives, so
				// the marker moves to the All tab.
				alInbox = ctl.getInbox(msgAppCode);
				DisplayLine(MsgBtnState.All);
					
				setDisplayInfo();					
			}
		}

    }
    	
    
    /**
     * Rebuilds the adapter from alInbox, rebinds the click listener and relabels the delete button
     * with the number of ticked rows.
     */
    private void setDisplayInfo(){
    	
        if(alInbox==null){
            alInbox = new ArrayList<Inbox>(); 
        }
    	
    	// A new adapter is built on each call rather than notifying the old one, so the list
    	// always reflects the current alInbox object.
    	editAdapter = new EditListViewAdapter(context, alInbox);

        gvList.setAdapter(editAdapter);

        gvList.setOnItemClickListener(OnItemClickMsg);
        
        int count =0;
        for(Inbox im: alInbox){
            if(im.Checked)
                count +=1;
        }

        String eidt_deletecheck=context.getString(R.string.eidt_deletecheck);
        if(count==0){
            btnDeleteCheck.setText(String.format("%s",eidt_deletecheck));
        }
        else{
            // For example, with the label text "Delete" and 3 ticked rows this sets "Delete(3)";
            // with 0 rows it shows the label alone.
            btnDeleteCheck.setText(String.format("%s(%s)", eidt_deletecheck,count));
        }
        
    }
    
    private AdapterView.OnItemClickListener OnItemClickMsg = new AdapterView.OnItemClickListener() {
       @Override
       public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	   
    	   // Uses the row id as an index into alInbox, so it relies on the adapter returning ids
    	   // that match list positions.
    	   Inbox inbox = alInbox.get((int) id);
    	   
    	   if (inbox.Checked)
    		   inbox.Checked = false;
    	   else
    		   inbox.Checked = true;
    	   
    	   selectIndex = position;
    	   
		   ImageView imgCheck = (ImageView) view.findViewById(R.id.imgCheck);
		   // Sets the unticked image first and swaps to the ticked one only when the row is now
		   // checked.
		   imgCheck.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox2));
		   
		   if(inbox.Checked)
			   imgCheck.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox1));
			
		   // The count is redone over the whole list on each tap, so the delete label matches the
		   // ticked rows.
		   int count =0;
	        for(Inbox im: alInbox){
	            if(im.Checked)
	                count +=1;
	        }

	        String eidt_deletecheck=context.getString(R.string.eidt_deletecheck);
	        if(count==0){
	            btnDeleteCheck.setText(String.format("%s",eidt_deletecheck));
	        }
	        else{
	            btnDeleteCheck.setText(String.format("%s(%s)", eidt_deletecheck,count));
	        }

       }
     };

    /**
     * The current screen is finished after starting the next one, so going back does not return
     * here.
     */
    private void showIntent(Class<?> cls){
        Intent intent = new Intent(context, cls);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    private class btnEditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
        	// Passes the same AppInfo on, so the next screen keeps the same app.
        	Intent intent = new Intent(context, MsgActivity.class);
        	intent.putExtra("AppInfo", appInfo);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }
    }
  

    /**
     * Deletes depth first: children go before their parent, because File.delete fails on a
     * non-empty directory; it stops and returns false at the first child that cannot be deleted.
     */
    private boolean deleteDir(File dir){
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // Also reached for a plain file or a missing path; for a missing path delete returns
        // false.
        return dir.delete();
    }

    /**
     * 取得MessageType資訊
     */
    private void getMessageType(){

        // Does no query of its own; the filter handlers have already loaded alInbox, so this only
        // waits briefly before asking the handler to redraw.
        try 
        {
			Thread.sleep(500);
		} 
        catch (InterruptedException e) 
        {
			e.printStackTrace();
		}	
		
        showHandlerMessage(MessageState.DisplayType,"");
      
    }
    

    
    private class btnDeleteCheckClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {


            // Nothing to delete on an empty or unloaded list, so no dialog is shown.
            if(alInbox==null || alInbox.size()==0) return;

            boolean anyChecked=false;

            for(Inbox inbox : alInbox){
                if(inbox.Checked){
                    anyChecked=true;
                    break;
                }
            }
            if(anyChecked){
                // Set before the dialog so its OK button runs the delete branch; without a ticked
                // row no dialog appears.
                MsgState = MessageState.DispalyInbox;
                showMessage(getResString(R.string.warning), getResString(R.string.eidt_msg01));
            }
        }
    }
    
    
    
    private class btnReadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
    
            DisplayLine(MsgBtnState.Read);

            // The state codes are passed unchanged to getInboxStateInfo together with the app
            // code.
            String state="29,39";
            alInbox = ctl.getInboxStateInfo(state,msgAppCode);
            
            // A fresh Handler and a fresh task are created on each press, because an AsyncTask
            // instance can be executed only once.
            setMyHandler();
            // 建立Task對像
            setTheTask();

            showname = getResString(R.string.msg_syncdata);

            // 執行的步驟
            Step = TaskStep.GetMessageType;

            // 執行task
            task.execute();
        }
    }

    private class btnNReadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
	
        	DisplayLine(MsgBtnState.NRead);

            String state="20";
            alInbox = ctl.getInboxStateInfo(state,msgAppCode);

            
            setMyHandler();
            // 建立Task對像
            setTheTask();

            showname = getResString(R.string.msg_syncdata);

            // 執行的步驟
            Step = TaskStep.GetMessageType;

            // 執行task
            task.execute();
        }
    } 

    private class btnReplyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
	
        	DisplayLine(MsgBtnState.Reply);

            String state="39";
            alInbox = ctl.getInboxStateInfo(state,msgAppCode);
            
            setMyHandler();
            // 建立Task對像
            setTheTask();
           	
            showname = getResString(R.string.msg_syncdata);

            // 執行的步驟
            Step = TaskStep.GetMessageType;

            // 執行task
            task.execute();
        }
    } 

    private class btnAllClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
	
        	DisplayLine(MsgBtnState.All);
        	
            // Lists the state codes of the Read, NRead and Reply filters together.
            String state="20,29,39";
            alInbox = ctl.getInboxStateInfo(state,msgAppCode);

            setMyHandler();

            // 建立Task物件
            setTheTask();

            showname = getResString(R.string.msg_syncdata);

            // 執行的步驟
            Step = TaskStep.GetMessageType;

            // 執行task
            task.execute();
        }
    } 
    
    
    
    private class btnBackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            showIntent(MsgMenuActivity.class);
        }
    }
  
    
    
    private class btnAllCheckClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // Leaves the button label and isCheck unchanged when there are no rows.
            if(alInbox==null || alInbox.size()==0) return;

           
            btnAllCheck.setText(getResString(R.string.eidt_allcheck));

            // The label tells the next action: after ticking all it offers cancel, after clearing
            // all it offers select all.
            if(!isCheck){
               btnAllCheck.setText(getResString(R.string.eidt_allcancel));
            }
                
            // Every row takes the same value, so rows ticked one by one are overwritten.
            for(Inbox inbox : alInbox)
                inbox.Checked= !isCheck;
                
            isCheck= !isCheck;

            setDisplayInfo();

        }
    }
    
    /**
     * Replaced by setTheTask before each run; the handler and showHandlerMessage use it to close
     * the progress dialog.
     */
    private TheTask task = null;

    // AsyncTask
    private class TheTask extends AsyncTask<Void, Void, Void> {
    	
        @Override 
        protected void onPreExecute() {
        	
            // Indeterminate and not cancelable, so the user cannot dismiss the dialog while
            // loading.
            authProgressDialog = ProgressDialog.show(EditActivity.this.context, "", showname, true, false);
            authProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
            	
                // An interrupt during either sleep is printed and the method still returns null.
                Thread.sleep(50);
                
            	switch(Step){
            	case GetMessageInfo:
            		getMessageInfo();
            		break;
            	case GetMessageType:
            		getMessageType();
            		break;
            	}

            } catch (InterruptedException e) {
            	
            	e.printStackTrace();
            }

            return null;
        }
        
        @Override
        protected void onPostExecute(final Void unused) {
            // Can be reached more than once per run, because showHandlerMessage and MyHandler also
            // call this method directly.
            authProgressDialog.dismiss();
        }
    }
    
    private void setTheTask(){
        task = new TheTask();
    }
    
    private void setMyHandler(){
        handler= new MyHandler(); 
    }
    
    /**
     * Runs on the UI thread and switches on the shared MsgState field rather than on msg.what, so
     * MsgState must be set before each message is sent.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            switch (MsgState){
                case Error:
                    // msg.obj holds the text passed to showHandlerMessage.
                    showMessage(getResString(R.string.error), msg.obj.toString());
                    break;
                case Warning:
                    showMessage(getResString(R.string.warning), msg.obj.toString());
                    break;
                case DisplayType:
                    selectIndex=0;

                    setDisplayInfo();
                    break;
                case DisplayMessage:
                    selectIndex=0;

                    setDisplayInfo();
                    break;
            }

            // Closes the progress dialog once the list has been redrawn.
            if(task!=null)
                task.onPostExecute(null);	

        }
    }
    
    private void showMessage(String title, String message) {

        // Turns the literal text "null" into an empty message.
        if (message.equals("null"))
            message = "";
        
        AlertDialog alertDialog = getAlertDialog(title, message);
        alertDialog.show();

    }
    
    private AlertDialog getAlertDialog(String title, String message) {


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getResString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads MsgState when OK is pressed, not when the dialog is built.
                switch(MsgState){
                    case Success:break;
                    case Error:break;   
                    case DispalyInbox:
                        
                        // For each checked message, the files under ISAI/inbox/<MessageId> on
                        // external storage are removed first, then the attachment records keyed by
                        // MessageId, then the inbox row keyed by RxMessageId. The list is then
                        // reloaded through getInbox, unfiltered, so the marker moves to the All
                        // tab.
                        for(Inbox im: alInbox){
                            if(im.Checked){

                                File sdcardDir = Environment.getExternalStorageDirectory();
                                String path=sdcardDir+File.separator+"/ISAI/inbox/"+im.MessageId+"/";							
                      
                                deleteDir(new File(path));
                                ctl.DeleteAttachment(im.MessageId);
                                ctl.DeleteInbox(im.RxMessageId);
                            }
                        }
                        
                        alInbox = ctl.getInbox(msgAppCode);
                        DisplayLine(MsgBtnState.All);
                        selectIndex=0;
                        
                        setDisplayInfo();
                        break;
                }
                
                // Reset after every OK press, so a later dialog does not repeat the delete.
                MsgState = MessageState.Init;
            }
        });
         
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {

                // Only the Home key is consumed while the dialog is open; every other key is
                // passed on.
                boolean result = false;
               
                switch (keyCode) {
                    case KeyEvent.KEYCODE_HOME:
                        result = true;
                        break;
                }
                return result;
            }
        });
         

        return builder.create();
    }
    
    private void showHandlerMessage(MessageState state, String message){

        if(task!=null)
            task.onPostExecute(null);

        
        // Must be assigned before sendMessage, because MyHandler reads this field, not the
        // message.
        MsgState = state;
       	
        Message m = new Message();    
        // The what value is filled in but MyHandler does not read it.
        m.what = state.hashCode();
        m.obj = message;
        
        // Called from the background thread; the Handler moves the work onto the UI thread, where
        // the views can be changed.
        handler.sendMessage(m);
    }
    
    /**
     * Written by onCreate and the filter handlers just before task.execute, and read in
     * doInBackground.
     */
    private TaskStep Step= TaskStep.Init;
    
    /**
     * Shared by the Handler, the delete button and the alert's OK button, which resets it to Init.
     */
    private MessageState MsgState=MessageState.Init;
    private String showname="";
    
    /**
     * Created in onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog authProgressDialog = null;
    
    
    @Override public boolean onKeyDown(int keyCode, KeyEvent event){ 
        boolean result=false;
           	
        switch(keyCode){
            // Back goes to MsgActivity with the same AppInfo and finishes this screen, instead of
            // the default back behaviour.
            case KeyEvent.KEYCODE_BACK: 
                Intent intent = new Intent(context, MsgActivity.class);
                intent.putExtra("AppInfo", appInfo);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                result=true;
                break;
            default:
                result= super.onKeyDown(keyCode, event);
        	}
           	
        return result; 
    }

}
