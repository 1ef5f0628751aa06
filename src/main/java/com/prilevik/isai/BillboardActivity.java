/*
 * Displays one inbox message as a set of pages. The Inbox extra's XML content is parsed into
 * MessageContent views, and each view's HTML is rendered in a WebView. CreateWebView fills pageId
 * with the view ids in order, plus a trailing "Attachment" entry when AttachmentFlag is "true".
 * NowPageId tracks the shown page as the arrows and the attachment button move through it, and
 * Number redraws the dot indicator. On the attachment page, tapping a file opens a local copy if
 * one exists; otherwise AppFileDownUtils downloads it and reports back through MyHandler toasts.
 * Back returns to MsgActivity carrying the same AppInfo extra.
 */
package com.prilevik.isai;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilevik.framework.AppSettings;
import com.prilevik.framework.FileViewer;
import com.prilevik.framework.data.AppInfo;
import com.prilevik.framework.data.Attachment;
import com.prilevik.framework.data.Inbox;
import com.prilevik.framework.data.MessageContent;
import com.prilevik.framework.net.Network;
import com.prilevik.isai.controller.BillboardController;
import com.prilevik.isai.model.AppFileDownUtils;
import com.prilevik.isai.model.ParseXml;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;

public class BillboardActivity extends BaseActivity {
	private static final String LOGTAG = "NewBillboardActivity";
	private Context context;
	private TextView titlename;
	private ImageButton ibtnAtt;
	private MessageContent mcontent = null;
	private String[] pageId;
	private Button btnback ;
	private ImageButton imgleft;
	private ImageButton imgright;
	private LinearLayout layout5;
	private List<Attachment> alAttachment =null;
	private AttachmentAdapter attAdapter = null;
	private String NowPageId = "";
	private BillboardController ctl;
	private Inbox im;
		
	private HashMap<String, Object> inboxMap;
	
	private AppInfo appInfo;
	
	/**
	 * MyHandler turns these message codes into toasts: 3 for download in progress, 1 for finished,
	 * 2 for failure.
	 */
	private final int MSG_FINISH = 1;
	private final int MSG_FAILURE = 2;
	private final int MSG_DOWNING = 3;
	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newbillboard01);
		context = this;
		
		ParseXml parsexml = new ParseXml();

		ctl = new BillboardController(context);
		
		
		// Both extras are expected from the caller, and im must be present because its Content is
		// parsed straight away.
		im = (Inbox)getIntent().getSerializableExtra("Inbox");
		appInfo = (AppInfo) getIntent().getSerializableExtra("AppInfo");
		
		
		
		mcontent = new MessageContent();
		// The parse result replaces the empty MessageContent created just above.
		mcontent = parsexml.MessageParsexml(im.Content, context);
		
		layout5 =  (LinearLayout) findViewById(R.id.linearLayout5);

		
		titlename = (TextView) findViewById(R.id.TitleName);
		
		
		
		btnback = (Button) findViewById(R.id.btnBack);
		btnback.setOnClickListener(btnbackOnClick);
		
		ibtnAtt = (ImageButton) findViewById(R.id.ibtnAtt);
		ibtnAtt.setOnClickListener(ibtnAttOnClick);
		
		imgright = (ImageButton) findViewById(R.id.imgright);
		imgright.setOnClickListener(imgrightOnClick);
		
		imgleft = (ImageButton) findViewById(R.id.imgleft);
		imgleft.setOnClickListener(imgleftOnClick);
				
		// Alpha 100 out of 255 makes both arrow backgrounds partly transparent.
		imgleft.getBackground().setAlpha(100);
		imgright.getBackground().setAlpha(100);
		// The attachment button stays hidden unless CreateWebView finds AttachmentFlag set to
		// "true".
		ibtnAtt.setVisibility(android.view.View.GONE);
		
		actiontabsA();

	}
	
	 private String getResString(int id)
	 {
		if(context==null)
			return "";
		return context.getString(id);
	 }
	 
	@Override
	public void onPause()
	{
		super.onPause();
		WebView webview = (WebView) findViewById(R.id.webview1);
		// Pause the WebView through reflection
		try {
		    // If any of the four reflective steps fails, the exception is ignored and the WebView
		    // simply is not paused.
		    Class.forName("android.webkit.WebView")
		            .getMethod("onPause", (Class[]) null)
		                    .invoke(webview, (Object[]) null);
		    
		} catch(ClassNotFoundException cnfe) {
		
		} catch(NoSuchMethodException nsme) {
		  
		} catch(InvocationTargetException ite) {
		   
		} catch (IllegalAccessException iae) {
		    
		}
	}
	
	private void actiontabsA()
	{
		CreateWebView();
		 
	}
	
	private void CreateWebView(){
		// pageCount adds one slot for the attachment page. For example, 3 views plus an attachment
		// give pageId [v0, v1, v2, "Attachment"].
		int pageCount = 0;
		int filledPages = 0;
		 if(im.AttachmentFlag.equals("true"))
			 pageCount = pageCount + 1;
			 
			pageId = new String[mcontent.View.size()+pageCount];
			
			for(int i=0; i< mcontent.View.size();i++)
			{
				String id = mcontent.View.get(i).Id;
				String name = mcontent.View.get(i).Name;
				// Only the first view (filledPages 0) is rendered here, sets the title and hides
				// the left arrow; later views just record their ids.
				if(filledPages != 0)
				{
					pageId[filledPages] = id;
					filledPages=filledPages+1;
				}
				else
				{
					titlename.setText(name); 
					imgleft.setVisibility(View.GONE);
					NowPageId = id;
					String content = mcontent.View.get(i).Content;
					setWebLayout(content);
				
					pageId[filledPages] = id;
					filledPages=filledPages+1;
										
				}
			}
			
				if(im.AttachmentFlag.equals("true"))
				{
					ibtnAtt.setVisibility(android.view.View.VISIBLE);
					pageId[filledPages] = "Attachment";
					filledPages=filledPages+1;
				}
		    
				// With a single view and no attachment there is nowhere to go right, so that arrow
				// is hidden.
				if(1 == mcontent.View.size() && im.AttachmentFlag.equals("false"))
				{
					imgright.setVisibility(View.GONE);
				}
				// No views and no attachment leaves pageId empty, so both arrows are hidden.
				if(filledPages ==0)
				{
					imgleft.setVisibility(View.GONE);
					imgright.setVisibility(View.GONE);
				}
				Number(0);
			   
	}
	
	private View.OnClickListener imgleftOnClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			imgleft.setVisibility(View.VISIBLE);
			imgright.setVisibility(View.VISIBLE);
			int icount =0;
			// Finds NowPageId in pageId and shows the entry before it. For example, current index
			// 2 renders index 1, and reaching index 0 hides the left arrow. If no entry matches,
			// icount stays 0.
			for(int ncount = 0;ncount<pageId.length;ncount++)
			{
				String tag = String.valueOf(pageId[ncount]).trim();
				if(NowPageId.trim().equals(tag))
					{
					DisplayWebView(pageId[ncount-1]);
					icount = ncount-1;
					if((ncount-1)==0)
						{
						imgleft.setVisibility(View.GONE);
						imgright.setVisibility(View.VISIBLE);
						}
					}
			}
			NowPageId = pageId[icount];
			Number(icount);
		}
	};
	
	private View.OnClickListener imgrightOnClick = new View.OnClickListener() {
		
		public void onClick(View v) {
			imgleft.setVisibility(android.view.View.VISIBLE);
			imgright.setVisibility(android.view.View.VISIBLE);
			int icount=0;
			
			// Finds NowPageId and shows the entry after it. With 4 entries, moving from index 2 to
			// index 3 reaches the last one and hides the right arrow.
			for(int ncount = 0;ncount<pageId.length;ncount++)
			{
				String tag = String.valueOf(pageId[ncount]).trim();
				if(NowPageId.trim().equals(tag))
					{
					DisplayWebView(pageId[ncount+1]);
					icount =ncount+1;
					if((ncount+1)==pageId.length-1)
						{
						imgleft.setVisibility(android.view.View.VISIBLE);
						imgright.setVisibility(android.view.View.GONE);
						}
					}
			}
			NowPageId = pageId[icount];
			Number(icount);
		}
	};
	
	/**
	 * Rebuilds one round dot per page; only the dot at current is labelled, with its 1-based
	 * number. For example, current 2 labels the third dot "3".
	 */
	public void Number(int current)
	{
		layout5.removeAllViews();	
		for(int i = 0;i<pageId.length;i++)		
		    {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			View view = inflater.inflate(R.layout.imagelayout, null);		
			ImageButton imag = (ImageButton) view.findViewById(R.id.imageView1);		
		    TextView text = (TextView) view.findViewById(R.id.textView1);
			imag.setBackgroundResource(R.drawable.round_16);		
			if(i==current)
			   {			
				 text.setText(String.valueOf(i+1));		
				
				 layout5.addView(view);
			    }		
				else
				{
			    text.setText("");		
				layout5.addView(view);
				}
		 }
	}
	
	
	private void DisplayWebView(String tag) {

		for(int i=0; i< mcontent.View.size();i++)
		{
			String id = mcontent.View.get(i).Id;
			String name = mcontent.View.get(i).Name;
			// pageId holds the same String objects read from mcontent.View, and the same
			// "Attachment" literal, so these reference comparisons hit on those entries.
			if(tag==id)
			{
				titlename.setText(name);
				String content = mcontent.View.get(i).Content;
				
				setWebLayout(content); 
			}
		}
			if("Attachment" == tag)
			{	   			   			   	
  				titlename.setText(getString(R.string.attachment));
				// The attachment page swaps the WebView for a ListView of the message's
				// attachments, and hides the right arrow because this page is always last.
				alAttachment = ctl.getInboxAttachment(im.MessageId);
				LinearLayout weblayout = (LinearLayout) findViewById(R.id.weblayout);
				weblayout.removeAllViews();
				imgright.setVisibility(View.GONE);
				
				
				WebView webview = (WebView) findViewById(R.id.webview1);				
					webview.setVisibility(android.view.View.GONE);			
				// An empty attachment list leaves the area blank below the title.
				if(alAttachment.size()!=0)
				{					
					ListView listview = new ListView(context);
					listview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
					attAdapter = new AttachmentAdapter(context, alAttachment);								
					listview.setSelection(0);
 					listview.setAdapter(attAdapter);
					listview.setOnItemClickListener(listenerAttachment);
					weblayout.addView(listview);				
				}
			  }
	}
		
	
	private void setWebLayout(String content) {
		String ip = AppSettings.getIP();
		String port = AppSettings.getPort();
		String httpPath = String.format("http://%s:%s", ip, port);
		content = content.replace("$HttpPath", httpPath);

		LinearLayout weblayout = (LinearLayout) findViewById(R.id.weblayout);	
		// Clearing weblayout removes any attachment ListView left from the attachment page before
		// the WebView is shown again.
		weblayout.removeAllViews();
		WebView webview = (WebView) findViewById(R.id.webview1);
		webview.setVisibility(android.view.View.VISIBLE);
		
		webview.setWebChromeClient(new WebChromeClient() {
		});
		
		webview.getSettings().setJavaScriptEnabled(true);			
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);		
		webview.setBackgroundColor(Color.parseColor("#00000000"));		
		
				
		// The base URL about:blank means links in the content only resolve if they are absolute,
		// which is why $HttpPath is substituted first.
		webview.loadDataWithBaseURL("about:blank", content, "text/html", "UTF-8",
				null);
		
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);

	}
	
	private AdapterView.OnItemClickListener listenerAttachment = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
			
			File sdcardDir = Environment.getExternalStorageDirectory();

			Attachment at = (Attachment) parent.getItemAtPosition(position);
			// The local copy lives under external storage at ISAI/inbox/<MessageId>/<FileName>,
			// the same folder passed to the downloader below.
			File file1 = new File(sdcardDir + File.separator + "/ISAI/inbox" + "/"+im.MessageId + "/" + at.FileName);
			File inboxDir = new File(sdcardDir + File.separator + "/ISAI/inbox");
			File messageDir = new File(sdcardDir + File.separator + "/ISAI/inbox" + "/"+im.MessageId);
			
			// Both the message folder and the file must resolve inside their parent folders, or
			// the tap is rejected with a failure toast.
			if (!isInside(inboxDir, messageDir) || !isInside(messageDir, file1))
			{
				Toast.makeText(context,getResString(R.string.downloadfailure), Toast.LENGTH_LONG).show();
				return;
			}
			
			// An existing local copy is opened directly, with no network check or download.
			if(file1.exists())
			{
				FileViewer.openFile(BillboardActivity.this, file1);
				return;
			}
			if (!Network.isNetworkAvailable())
			{
				showMessage("",getResString(R.string.error_1004));
				return;
			}
			
			String SourceUri = at.SourceUri;
			final String ip = AppSettings.getIP();
			final String port = AppSettings.getPort();
			SourceUri = String.format("http://%s:%s%s", ip, port, SourceUri);
			String Name = at.FileName;
			
			if (!SourceUri.contains("http"))
			{
				SourceUri = "http://"+SourceUri;
			}
			
			if (!URLUtil.isNetworkUrl(SourceUri))
			{
			 Toast.makeText(context, getResString(R.string.update_msg02), Toast.LENGTH_LONG).show();
			}
			else
			{
				Handler handler = new MyHandler();
				// The download runs on a separate thread started here, and progress is posted to
				// the handler created on the UI thread.
				AppFileDownUtils appUp = new AppFileDownUtils(BillboardActivity.this,context, handler,SourceUri,Name, at.FileName,"inbox/"+im.MessageId+"/",false,"0");
				appUp.start();
			}
			
		}
	};
	
	/**
	 * Canonical paths resolve ".." segments and symbolic links before comparing. The appended
	 * separator stops a sibling such as inbox2 from matching the base inbox. Any IOException
	 * counts as outside.
	 */
	private static boolean isInside(File base, File file)
	{
		try
		{
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	private View.OnClickListener ibtnAttOnClick = new View.OnClickListener() {
		
		public void onClick(View v) {

			// The attachment entry is always last in pageId, so the button jumps straight to index
			// length-1.
			int iAtt =  pageId.length-1;
			 
			DisplayWebView(pageId[iAtt]);
			imgleft.setVisibility(View.VISIBLE);
			imgright.setVisibility(View.GONE);
		
			
			
			NowPageId = pageId[iAtt];
			Number(iAtt);
		}
	};
	
	/**
	 * Created with no Looper argument from the click handler, so handleMessage runs on the UI
	 * thread, where the toasts can be shown.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_DOWNING:
				Toast.makeText(context,getResString(R.string.actbpmdownload06), Toast.LENGTH_LONG).show();
				break;
				
			case MSG_FINISH:
				Toast.makeText(context,getResString(R.string.actbpmdownload07), Toast.LENGTH_LONG).show();
				break;
				
			case MSG_FAILURE:
				Toast.makeText(context,getResString(R.string.downloadfailure), Toast.LENGTH_LONG).show();
				
				break;

			default:
				break;
			}
	}
	}
	
	private View.OnClickListener btnbackOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			
			// Passing AppInfo back lets MsgActivity rebuild the list for the same app.
			Intent intent = new Intent(context, MsgActivity.class);
			intent.putExtra("AppInfo",appInfo);
			startActivity(intent);
			finish();
		}
	};
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key does the same as the back button and consumes the event.
			Intent it = new Intent(context, MsgActivity.class);
			it.putExtra("AppInfo",appInfo);
			startActivity(it);
			finish();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
	
	private void showMessage(String title, String message)
	{

		// A message equal to the text "null" is shown as an empty dialog body.
		AlertDialog alertDialog = getAlertDialog(title, "" + (message.equals("null")?"":message));
		alertDialog.show();
	}
	
	private AlertDialog getAlertDialog(String title, String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// The OK button adds no action of its own; pressing it closes the dialog.
		builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
	
			}
		});
		
		return builder.create();
	}
	
}
