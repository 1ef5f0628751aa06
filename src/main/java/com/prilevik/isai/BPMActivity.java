/*
 * Shows one inbox message as a row of pages the user can move through, and lets the user answer it
 * from a native reply form. onCreate parses the message XML into mcontent. CreateWebView then
 * fills pageId in a fixed order: an optional "Reply" page, one page per content view, an optional
 * "Attachment" list and an optional "ReplyContent" form. The arrows, the attachment button and
 * horizontal flings all find NowPageId in pageId, call DisplayWebView for the neighbouring key and
 * redraw the dots with Number. displayReply must run before any submission, because it gives each
 * input view an id and stores that id in the node's FId. SubmitButton and the showbpmDialog
 * handler read those views back, build the reply, store it through AddOutBox and mark the inbox
 * record "39".
 */
package com.prilevik.isai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.prilevik.framework.AppSettings;
import com.prilevik.framework.FileViewer;
import com.prilevik.framework.data.AppInfo;
import com.prilevik.framework.data.Attachment;
import com.prilevik.framework.data.Inbox;
import com.prilevik.framework.data.InputNode;
import com.prilevik.framework.data.MessageContent;
import com.prilevik.framework.data.OptionNode;
import com.prilevik.framework.data.Outbox;
import com.prilevik.framework.data.ParamNode;
import com.prilevik.framework.data.Reply;
import com.prilevik.framework.data.ReplyMessageContent;
import com.prilevik.framework.data.ResultNode;
import com.prilevik.framework.net.Network;
import com.prilevik.isai.controller.BPMController;
import com.prilevik.isai.model.AppFileDownUtils;
import com.prilevik.isai.model.ParseXml;
import com.prilevik.isai.webservice.TripleDesWebServicePushServiceProxy;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The activity's own gesture callbacks all return false. Paging by fling is done by the
 * GestureCallBack instance built in onCreate, and onTouch forwards touch events to that detector.
 */
public class BPMActivity extends BaseActivity implements OnTouchListener, OnGestureListener {
	private final String LOGTAG = BPMActivity.class.getSimpleName();

	private ImageButton ibtnAtt;
	private Button btnBack;
	private ImageButton imgleft, imgright;

	private TextView titlename;

	VideoView video;

	/**
	 * Loaded again from the controller each time the Attachment page is shown.
	 */
	private List<Attachment> alAttachment = null;
	private AttachmentAdapter attAdapter = null;

	/**
	 * Shorthands for the layout parameter sizes used throughout displayReply.
	 */
	private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private final int FP = LinearLayout.LayoutParams.FILL_PARENT;

	/**
	 * Stays null until a submission passes validation; ReplyContent reads its Params and
	 * SubmitInfo to build the reply XML.
	 */
	private ReplyMessageContent rcontent = null;

	/**
	 * Starting view ids handed out by displayReply: text boxes count up from 100, check boxes from
	 * 500 and spinners from 1000. For example, the second text box gets 101. The radio buttons and
	 * the submit button continue the check-box counter.
	 */
	private final int txtid = 100;
	private final int cbid = 500;
	private final int spid = 1000;

	/**
	 * Parsed from the inbox content in onCreate. Its View, ReplyInfo, SubmitInfo and Params
	 * collections drive every page and the reply.
	 */
	private MessageContent mcontent = null;

	/**
	 * Ordered page keys. Sized exactly in CreateWebView, so an index outside 0..length-1 has no
	 * page.
	 */
	private String[] pageId;

	/**
	 * Key of the page on screen. Navigation finds its index by comparing trimmed strings against
	 * pageId.
	 */
	private String NowPageId = "";

	/**
	 * Inbox record passed in the "Inbox" extra. onCreate needs it at once, because its Content is
	 * parsed right away.
	 */
	private Inbox im;
	private AppInfo appInfo = null;

	/**
	 * Holds the WebView built by setWebLayout.
	 */
	private LinearLayout web2layout;

	/**
	 * Holds the attachment list.
	 */
	private LinearLayout attlayout;

	/**
	 * Holds the native reply form. DisplayWebView may repoint this field at the attachment
	 * container.
	 */
	private LinearLayout weblayout;

	private Context context;

	private WebView browser;

	private LinearLayout layout5;

	/**
	 * Its width minus 10 sets the width of each row in the reply form.
	 */
	private Display m_display;

	private BPMController ctl;

	private GestureDetector _GestureDetector;

	private ProgressDialog dialog = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.newbpm01);
		context = this;

		// Flings are turned into page changes by GestureCallBack.onFling.
		_GestureDetector = new GestureDetector(new GestureCallBack());

		attlayout = (LinearLayout) findViewById(R.id.attlayout);
		weblayout = (LinearLayout) findViewById(R.id.weblayout);
		web2layout = (LinearLayout) findViewById(R.id.web2layout);

		ctl = new BPMController(context);

		m_display = getWindowManager().getDefaultDisplay();

		im = (Inbox) getIntent().getSerializableExtra("Inbox");
		appInfo = (AppInfo) getIntent().getSerializableExtra("AppInfo");
		
		mcontent = new MessageContent();
		
		ParseXml parsexml = new ParseXml();
		
		// The parsed result replaces the empty object from the line above. Its views, reply
		// inputs, submit choices and params are what every later step reads.
		mcontent = parsexml.MessageParsexml(im.Content,context);

		layout5 = (LinearLayout) findViewById(R.id.linearLayout5);
		
		titlename = (TextView) findViewById(R.id.TitleName);

		ibtnAtt = (ImageButton) findViewById(R.id.ibtnAtt);
		ibtnAtt.setOnClickListener(ibtnAttOnClick);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(btnBackOnClick);
		
		imgright = (ImageButton) findViewById(R.id.imgright);
		imgright.setOnClickListener(imgrightOnClick);
		
		imgleft = (ImageButton) findViewById(R.id.imgleft);
		imgleft.setOnClickListener(imgleftOnClick);
		// Alpha 150 of 255 leaves the arrow backgrounds partly see-through.
		imgleft.getBackground().setAlpha(150);
		imgright.getBackground().setAlpha(150);

		// 第一次的時候按鈕隱藏
		
		imgleft.setVisibility(View.GONE);

		// CreateWebView shows this button again only when AttachmentFlag is "true".
		ibtnAtt.setVisibility(View.GONE);

		// Builds pageId and shows the first page.
		actiontabsA();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the current WebView so its content stops when the activity goes to the
		// background.
		WebPause(); //需在暫停時呼叫
	}
	/**
	 * Looks up WebView.onPause by reflection and calls it on the current browser, if there is one.
	 * Any failure to find or call the method is swallowed, so the call does nothing instead of
	 * throwing. Every page change calls this first, so the WebView about to be replaced is paused.
	 */
	private void WebPause() {
		try {
			if (browser !=null)
				Class.forName("android.webkit.WebView").getMethod("onPause", (Class<?>[]) null).invoke(browser, (Object[]) null);
		}  catch (ClassNotFoundException cnfe)  {}
		catch (NoSuchMethodException nsme)  {}
		catch (InvocationTargetException ite)  {}
		catch (IllegalAccessException iae)  {}				
	}

	/**
	 * Handler for the submit button built at the end of displayReply. It scans the submit radio
	 * buttons and keeps the Name of a checked one. If none is checked it warns using checkName;
	 * otherwise it passes that Name to SubmitButton.
	 */
	private OnClickListener btnUploadOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			boolean result = false;
			String Name = "";

			for (String submit : mcontent.SubmitInfo.keySet()) {

				ResultNode oNode = mcontent.SubmitInfo.get(submit);

				RadioButton rb = ((RadioButton) findViewById(oNode.FId));
				// A radio id with no view behind it ends the scan as "nothing selected".
				if (rb == null) {
					getResString(R.string.bpmmsg);
					result = false;
					break;
				}
				if (rb.isChecked()) {
					result = true;
					Name = oNode.Name;
				}

			}

			if (!result) {
				// checkName holds the caption of the submit group, set while displayReply built
				// it.
				showMessage(checkName + getResString(R.string.bpm_msg02));
			} else {
				SubmitButton(Name);
			}
		}
	};

	/**
	 * Jumps straight to the Attachment page. With no reply form (no reply inputs, or state "39"),
	 * Attachment is the last key, so the right arrow is hidden. Otherwise it sits just before
	 * ReplyContent. For example, pages [v1, v2, Attachment, ReplyContent] give count 2 and keep
	 * both arrows.
	 */
	private OnClickListener ibtnAttOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			WebPause();
			int count;
			if ((mcontent.ReplyInfo.size() == 0) || (im.State.equals("39") == true)) {
				
				count = pageId.length - 1;
				imgleft.setVisibility(View.VISIBLE);
				imgright.setVisibility(View.GONE);
			}
			else
			{
				
				count = pageId.length -2 ;
				imgleft.setVisibility(View.VISIBLE);
				imgright.setVisibility(View.VISIBLE);	
			}		
			
			DisplayWebView(pageId[count]);
			
			NowPageId = pageId[count];
			Number(count);		
		}

	};
	
/**
 * Acts only when a reply form exists. It moves to the last page (ReplyContent) unless that page is
 * already shown, then opens the choice dialog from showbpmDialog.
 */
private OnClickListener btnCheckOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			WebPause();
			if ( (mcontent.ReplyInfo.size() != 0) && (im.State.equals("39") != true)) { 
			if (!NowPageId.equals("ReplyContent") ) {
			int count = pageId.length - 1;
			imgleft.setVisibility(View.VISIBLE);
			imgright.setVisibility(View.GONE);
			DisplayWebView(pageId[count]);			
			NowPageId = pageId[count];
			Number(count);
			}
			showbpmDialog();
			
			}
			
		}
	};
	
	/**
	 * Returns to the message list, passes AppInfo back and closes this activity.
	 */
	private OnClickListener btnBackOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			WebPause();
			Intent intent = new Intent();
			intent.setClass(context, MsgActivity.class);
			intent.putExtra("AppInfo", appInfo);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Shows the page before NowPageId. For example, with NowPageId at index 2, index 1 is shown
	 * and count becomes 1. Reaching index 0 hides the left arrow. If NowPageId is not found, count
	 * stays 0 and the first key becomes current.
	 */
	private OnClickListener imgleftOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			WebPause();
			imgleft.setVisibility(View.VISIBLE);
			imgright.setVisibility(View.VISIBLE);
			int count = 0;
					for (int i = 0; i < pageId.length; i++) {
						String page = pageId[i].trim();
						if (NowPageId.trim().equals(page)) {
							DisplayWebView(pageId[i - 1]);
							count = i - 1;
							if ((i - 1) == 0) {
								imgleft.setVisibility(View.GONE);	
								imgright.setVisibility(View.VISIBLE);
							}
						}
					}
			NowPageId = pageId[count];
			Number(count);
		}
	};

/**
 * Mirror of the left arrow. It shows the page after NowPageId and hides the right arrow when the
 * new index is the last one. For example, at index 2 of 4 it moves to 3 and hides the arrow.
 */
private OnClickListener imgrightOnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			WebPause();
			imgleft.setVisibility(View.VISIBLE);
			imgright.setVisibility(View.VISIBLE);
			int count = 0;			
					for (int i = 0; i < pageId.length; i++) {
						String page = pageId[i].trim();
						if (NowPageId.trim().equals(page)) {
							DisplayWebView(pageId[i + 1]);
							count = i + 1;
							if ((i + 1) == pageId.length -1) {
								imgleft.setVisibility(View.VISIBLE);	
								imgright.setVisibility(View.GONE);
							}
						}
					}
			NowPageId = pageId[count];
			Number(count);
		}
	};

	// 送出確認
	private void SubmitButton(String name) {
		// Works in two passes over ReplyInfo. The first pass checks required inputs and stops at
		// the first problem. The second reads every input into ResultNodes.
		boolean result = true;
		String message = "";
		for (int i = 0; i < mcontent.ReplyInfo.size(); i++) {

			InputNode iNode = mcontent.ReplyInfo.get(i);

			if (iNode.Type.equals("TextBox")) {

				EditText txt = ((EditText) findViewById(iNode.FId));
				// A null view means the form was not built with these FIds, so submission stops
				// with a general message.
				if (txt == null) {
					message = getResString(R.string.bpmmsg);
					result = false;
					break;
				}
				if (iNode.IsNullable == false) {
					String inputtxt = txt.getText().toString().trim();
					if (inputtxt.equals("")) {
						message = iNode.Name + getResString(R.string.bpm_msg02);
						result = false;
						break;
					}
				}
			} else if (iNode.Type.equals("MultiSelect") || iNode.Type.equals("ChoiceMultiple")) {
				// A required multi-select starts as failed and is cleared as soon as any of its
				// boxes is checked. For example, three options with none ticked keep result false
				// and a message naming the field.
				if (iNode.IsNullable == false) {
					result = false;
					message = iNode.Name + getResString(R.string.bpm_msg02);
					for (int j = 0; j < iNode.Options.size(); j++) {

						OptionNode oNode = iNode.Options.get(j);

						CheckBox cb = (CheckBox) findViewById(oNode.FId);
						if (cb == null) {
							message = getResString(R.string.bpmmsg);
							result = false;
							break;
						}
						if (cb.isChecked()) {
							result = true;
							message = "";
						}

					}
					// Leaves the outer loop so the message about this field is the one shown.
					if (!result)
						break;
				}

			} else if (iNode.Type.equals("SingleSelect") || iNode.Type.equals("MultipleChoice")) {

				if (iNode.IsNullable == false) {
					Spinner sp = (Spinner) findViewById(iNode.FId);
					if (sp == null) {
						message = getResString(R.string.bpmmsg);
						result = false;
						break;
					}
					// Item 0 of every spinner is the blank entry added in displayReply, so leaving
					// it selected counts as empty.
					if (sp.getSelectedItem().toString().equals("")) {
						message = iNode.Name + getResString(R.string.bpm_msg02);
						result = false;
						break;
					}
				}
			}
		}
		if (result) {
			rcontent = new ReplyMessageContent();
			Map<String, ParamNode> _params = new HashMap<String, ParamNode>();

			// Params are copied into new nodes keyed by name, so duplicate names keep only the
			// last one.
			for (String param : mcontent.Params.keySet()) {

				ParamNode pNode = new ParamNode();
				ParamNode oNode = mcontent.Params.get(param);
				pNode.name = oNode.name;
				pNode.value = oNode.value;
				_params.put(pNode.name, pNode);

			}
			rcontent.Params = _params;

			Map<String, ResultNode> _result = new HashMap<String, ResultNode>();

			for (int i = 0; i < mcontent.ReplyInfo.size(); i++) {

				InputNode iNode = mcontent.ReplyInfo.get(i);

				if (iNode.Type.equals("TextBox")) {

					EditText txt = ((EditText) findViewById(iNode.FId));
					ResultNode rNode = new ResultNode();
					rNode.Id = iNode.Id;
					rNode.Name = iNode.Name;
					// Stored untrimmed; trimming above only decides whether the field is empty.
					rNode.Value = txt.getText().toString();

					_result.put(rNode.Id, rNode);

				} else if (iNode.Type.equals("MultiSelect") || iNode.Type.equals("ChoiceMultiple")) {

					// Checked option values are joined with "|" in option order. For example,
					// ticking A and C gives "A|C", and ticking none gives "".
					String multi = "";

					for (int j = 0; j < iNode.Options.size(); j++) {

						OptionNode oNode = iNode.Options.get(j);

						CheckBox cb = (CheckBox) findViewById(oNode.FId);
						if (cb.isChecked()) {
							if (multi.equals("")) {
								multi += oNode.Value;
							} else {
								multi = multi + "|" + oNode.Value;
							}
						}

					}

					ResultNode rNode = new ResultNode();
					rNode.Id = iNode.Id;
					rNode.Name = iNode.Name;
					rNode.Value = multi;
					_result.put(rNode.Id, rNode);

				} else if (iNode.Type.equals("SingleSelect") || iNode.Type.equals("MultipleChoice")) {
					String value = "";
					Spinner sp = (Spinner) findViewById(iNode.FId);
					// Maps the spinner's display text back to the option Value. The blank entry
					// matches no option and yields "". If two options share a Name, the later one
					// wins.
					for (int j = 0; j < iNode.Options.size(); j++) {
						OptionNode oNode = iNode.Options.get(j);
						if (oNode.Name.equals(sp.getSelectedItem().toString()))
							value = oNode.Value;
					}
					ResultNode rNode = new ResultNode();
					rNode.Id = iNode.Id;
					rNode.Name = iNode.Name;
					rNode.Value = value;
					_result.put(rNode.Id, rNode);
				} else if (iNode.Type.equals("Submit")) {
					for (String submit : mcontent.SubmitInfo.keySet()) {

						ResultNode oNode = mcontent.SubmitInfo.get(submit);
						if (oNode.Name.equals(name)) {
							ResultNode rNode = new ResultNode();
							rNode.Id = "result";
							rNode.Name = iNode.Name;
							rNode.Value = oNode.Value;
							_result.put(rNode.Id, rNode);
						}
					}
				}
			}
			rcontent.SubmitInfo = _result;
			// If the outbox insert fails, the user stays on the form and the inbox state is left
			// unchanged.
			if (!AddOutBox()) {
				showMessage(getResString(R.string.resultcode_1029));
				return;
			}
			// The state is set only after the reply is stored. When the message is opened again,
			// CreateWebView sees "39", leaves out the form and shows the Reply page first.
			ctl.UpdateInboxState(im.RxMessageId, "39");
			Intent intent = new Intent();
			intent.setClass(context, MsgActivity.class);
			intent.putExtra("AppInfo", appInfo);
			startActivity(intent);
			finish();
		} else {
			showMessage(message);
		}
	}
	private String getResString(int r) {
		// Returns an empty string when no context is set.
		return (context == null) ? "" : context.getString(r);
	}

	private void actiontabsA() {
		CreateWebView();
	}

	/**
	 * First counts the extra pages so pageId has exactly the needed length: Reply when state is
	 * "39", Attachment when flagged, ReplyContent when not "39" and there are reply inputs. It
	 * then fills the keys in that order with the views in between. For example, state not "39",
	 * attachments present and two views give [v1, v2, Attachment, ReplyContent].
	 */
	private void CreateWebView() {
		int icount = 0, result = 0;
		// 先檢查共有幾個Tab,動態生成顯示,以免造成空白
		if (im.State.equals("39") == true)
			{
			// icount starting at 1 makes the view keys go after the Reply key at slot 0.
			result++;
			icount++;			
			}
		if (im.AttachmentFlag.equals("true"))
			{
			result++;
			}
		if (im.State.equals("39") != true)
			{
			if (mcontent.ReplyInfo.size() > 0)
				result++;
			}
		// 更新陣列大小,避免造成內容假重複
		pageId = new String[result + mcontent.View.size()];
		// With a Reply page, that page is shown first.
		if (1 == icount) {
			pageId[0] = "Reply";
			NowPageId = "Reply";
			DisplayWebView(pageId[0]);
		}
		for (int key = 0; key < mcontent.View.size(); key++) {
			String id = mcontent.View.get(key).Id;
			String name = mcontent.View.get(key).Name;
			// With Reply in slot 0, views are only recorded. Otherwise the first view is displayed
			// straight away, and later iterations take the recording branch because icount is no
			// longer 0.
			if (icount != 0) {
				pageId[icount] = id;
				icount++;
			} else {
				titlename.setText(name);	
				imgleft.setVisibility(View.GONE);
				NowPageId = id;
				String content = mcontent.View.get(key).Content;
				setWebLayout(content);
				pageId[icount] = id;
				icount++;
			}
		}
		if (im.AttachmentFlag.equals("true")) {
			ibtnAtt.setVisibility(View.VISIBLE);
			pageId[icount] = "Attachment";
			icount++;
		}
		if (im.State.equals("39") != true) {
			if (mcontent.ReplyInfo.size() > 0) {
				pageId[icount] = "ReplyContent";
				icount++;
			}
		}
		// A single page leaves nothing to move to, so the right arrow is hidden.
		if (1 == icount) {
			imgright.setVisibility(View.GONE);
			}
		if ( icount == 0 ) {
			imgleft.setVisibility(View.GONE);
			imgright.setVisibility(View.GONE);
		}
		// Draws the indicators with the first page marked.
		Number(0);
	}
	
	/**
	 * Rebuilds the page indicator row with one dot per pageId entry. Only the dot at count gets a
	 * label, its 1-based position. For example, count 2 of 4 puts "3" on the third dot.
	 */
	public void Number(int count) {
		layout5.removeAllViews();
		for ( int i = 0 ; i < pageId.length; i++)
		{		
		new View(this);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View item = inflater.inflate(R.layout.imagelayout, null);
		ImageButton imageButton = (ImageButton) item.findViewById(R.id.imageView1);
		TextView label = (TextView) item.findViewById(R.id.textView1);
		imageButton.setBackgroundResource(R.drawable.round_16);
		if ( i == count)
		{
		label.setText( i + 1 +"" );		
		layout5.addView(item);
		}
		else
		{
			label.setText("");
			layout5.addView(item);
		}
		}
		
	}
	

	/**
	 * Shows the page for a key: a content view id, "Reply", "Attachment" or "ReplyContent". Keys
	 * are compared with ==, so callers must pass the same String objects held in pageId (view Id
	 * objects or the literals). An equal but separate string matches no page.
	 */
	private void DisplayWebView(String tag) {
		for (int key = 0; key < mcontent.View.size(); key++) {
			String id = mcontent.View.get(key).Id;
			String name = mcontent.View.get(key).Name;
			if (tag == id) {
				
				titlename.setText(name);
				String content = mcontent.View.get(key).Content;
				setWebLayout(content);
			}
		}
		if ("Reply" == tag) {
			
			titlename.setText(getResString(R.string.bpm_msg01));
			// Prefers the answers stored in the outbox for this message. When there are none, it
			// falls back to the reply data parsed from the inbox content.
			List<Reply> plist = ctl.getOutboxContent(im.RxMessageId);
			if (plist.size() == 0) {
				ParseXml parsexml = new ParseXml();
				plist = parsexml.ReplyParsexml(im.Content);
			}
			String content = ReplyHTML(plist);
			setWebLayout(content);
		}
		if ("Attachment" == tag) {
		
			titlename.setText(getString(R.string.attachment));
			
			alAttachment = ctl.getInboxAttachment(im.MessageId);

			LinearLayout weblayout1 = (LinearLayout) findViewById(R.id.weblayout);
			weblayout1.removeAllViews();
			web2layout = (LinearLayout) findViewById(R.id.web2layout);
			web2layout.removeAllViews();

			ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
			scrollView1.setVisibility(View.GONE);

			// From here the weblayout field points at the attachment container. setWebLayout and
			// displayReply look the views up again, so they are not affected.
			weblayout = (LinearLayout) findViewById(R.id.attlayout);
			weblayout.removeAllViews();

			web2layout = (LinearLayout) findViewById(R.id.web2layout);
			weblayout1.removeAllViews();

			// With no attachments, the page keeps only its title.
			if (alAttachment.size() == 0) {
				return;
			}
			ListView listview = new ListView(this);

			listview.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			attAdapter = new AttachmentAdapter(context, alAttachment);
			listview.setSelection(0);
			listview.setAdapter(attAdapter);
			listview.setOnItemClickListener(listenerAttachment);
			weblayout.addView(listview);
		}
		if ("ReplyContent" == tag) {
			
			titlename.setText(getString(R.string.bpm_msg01));
			displayReply();
		}
	}

	/* 顯示附件 */
	private OnItemClickListener listenerAttachment = new OnItemClickListener() {

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			File sdcardDir = Environment.getExternalStorageDirectory();

			Attachment att = (Attachment) parent.getItemAtPosition(position);

			File f = new File(sdcardDir + File.separator + "/ISAI/inbox/" + im.MessageId + "/" + att.FileName);

			// A FileName whose ".." parts resolve outside the inbox folder is refused with the
			// download-failure toast.
			if (!isInsideFolder(new File(sdcardDir, "ISAI" + File.separator + "inbox"), f)) {
				Toast.makeText(context, getResString(R.string.downloadfailure), Toast.LENGTH_LONG).show();
				return;
			}

			if (f.exists()) {
				FileViewer.openFile(BPMActivity.this, f);
			} else {
				// don't exists file in local storage
				// find it in server then download and open
				if (!Network.isNetworkAvailable()) {
					showMessage("", getResString(R.string.error_1004));
				} else {
					String downloadUrl = att.SourceUri;
					String ip = AppSettings.getIP();
					String port = AppSettings.getPort();
					String domainName = AppSettings.getDomainName();
					String sslstate = AppSettings.getSSLState();
					String sslhttp = "http";
					if (sslstate.equals("Y"))
						sslhttp = "https";
					downloadUrl = String.format("%s://%s:%s%s", sslhttp, ip, port, downloadUrl);

					String SourceUri = downloadUrl;
					String fileName = att.FileName;
					if (!SourceUri.contains("http")) {
						SourceUri = "http://" + SourceUri;
					}
					String fileSize = "0";
					// An attachment with no SourceUri is fetched through FileDownloader.aspx
					// instead. The URL carries the attachment id, the catalog "msg" and the
					// current session id. Only this case passes the real file size to the
					// downloader; otherwise "0" is passed.
					if (att.SourceUri.equals("")) {

						fileSize = att.FileSize;
						// http://ip:port/domain/PSS/FileDownloader.aspx?rowid=&catalog=&sessionid=
						new TripleDesWebServicePushServiceProxy();
						String sessionid = TripleDesWebServicePushServiceProxy.getSessionId();

						SourceUri = String
								.format("%s://%s:%s/%s/PSS/FileDownloader.aspx?rowid=%s&catalog=msg&sessionid=%s",
										sslhttp, ip, port, domainName, att.AttachmentId, sessionid);

					}

					// URLUtil.isNetworkUrl accepts only http and https URLs. Anything else is
					// reported with a toast.
					if (!URLUtil.isNetworkUrl(SourceUri)) {
						Toast.makeText(context, getResString(R.string.update_msg02),
								Toast.LENGTH_LONG).show();
					} else {
						// Created from the item click on the main thread, so MyHandler shows its
						// toasts on that thread.
						Handler handler = new MyHandler();
						AppFileDownUtils app = new AppFileDownUtils(BPMActivity.this, context, handler, SourceUri,
								fileName, att.FileName, "inbox/" + im.MessageId + "/", false,fileSize);

						app.start();
					}
				}
			}
		}
	};

	/**
	 * Canonical paths resolve ".." and links before the prefix test. The added separator stops a
	 * sibling folder such as "inbox2" from passing as "inbox". An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	// 轉換顯示的HTML
	private void setWebLayout(String content) {
		String ip = AppSettings.getIP();
		String port = AppSettings.getPort();
		String sslstate = AppSettings.getSSLState();
		String sslhttp = "http";
		if (sslstate.equals("Y"))
			sslhttp = "https";
		String httpPath = String.format("%s://%s:%s", sslhttp, ip, port);

		String s = content.replace("$HttpPath", httpPath);

		ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		scrollView1.setVisibility(View.GONE);

		attlayout = (LinearLayout) findViewById(R.id.attlayout);
		attlayout.removeAllViews();

		weblayout = (LinearLayout) findViewById(R.id.weblayout);
		weblayout.removeAllViews();

		web2layout = (LinearLayout) findViewById(R.id.web2layout);
		web2layout.removeAllViews();

		browser = new WebView(this);
		browser.setVisibility(View.VISIBLE);
		browser.setWebChromeClient(new WebChromeClient() {
		});
		browser.getSettings().setJavaScriptEnabled(true);
		browser.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Alpha 0 makes the WebView background transparent.
		browser.setBackgroundColor(Color.parseColor("#00000000"));
		// For content with the youtube host, the value of the first src="…" in the whole content
		// is taken. After each </iframe> a line break and a full-screen link are added, and the
		// link sets location.href to that value.
		if (s.contains("www.youtube.com")) {
			String full = "</iframe><br><a href=\"#\" onclick=\"javascript:location.href='%s'\">全螢幕</a><br>";
			int start = s.indexOf("src=\"") + 5;
			String temp = s.substring(start);
			int end = temp.indexOf("\"");
			String youtubeString = temp.substring(0, end);
			full = String.format(full, youtubeString);

			s = s.replace("</iframe>", full);

			browser.loadDataWithBaseURL("about:blank", s, "text/html", "UTF-8", null);
		} else {
			browser.loadDataWithBaseURL("about:blank", s, "text/html", "UTF-8", null);
		}
		browser.getSettings().setSupportZoom(true);
		browser.getSettings().setBuiltInZoomControls(true);
		// Issued last, with a doctype added and an empty base URL. This is the load that leaves
		// the page in the WebView.
		browser.loadDataWithBaseURL("", "<!DOCTYPE html>" + s, "text/html", "utf-8", "");
		// 強迫轉換格式

		browser.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		web2layout.addView(browser);

	}

	// 顯示回覆
	private void displayReply() {

		ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		scrollView1.setVisibility(View.VISIBLE);

		attlayout = (LinearLayout) findViewById(R.id.attlayout);
		attlayout.removeAllViews();

		web2layout = (LinearLayout) findViewById(R.id.web2layout);
		web2layout.removeAllViews();

		LinearLayout weblayout = (LinearLayout) findViewById(R.id.weblayout);
		weblayout.removeAllViews();

		weblayout.setBackgroundResource(R.color.white_color);

		// The counters restart from their bases on every call, so rebuilding the form gives the
		// same ids again.
		int count = txtid;
		int cdcount = cbid;
		int spcount = spid;

		for (int i = 0; i < mcontent.ReplyInfo.size(); i++) {

			InputNode iNode = mcontent.ReplyInfo.get(i);

			if (iNode.Type.equals("Label")) {
				LinearLayout layout1 = new LinearLayout(context);
				layout1.setLayoutParams(new LinearLayout.LayoutParams(m_display.getWidth() - 10, WC));
				layout1.setOrientation(LinearLayout.HORIZONTAL);

				TextView lbl = new TextView(context);

				lbl.setTextColor(Color.BLACK);
				// Label rows are read-only and show "Name:InnerText".
				lbl.setText(iNode.Name + ":" + iNode.InnerText);
				lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				lbl.setLayoutParams(new LinearLayout.LayoutParams(WC, WC));

				layout1.addView(lbl);
				weblayout.addView(layout1);

				TextView lblSpace = new TextView(context);
				lblSpace.setLayoutParams(new LinearLayout.LayoutParams(3, 3));
				lblSpace.setText("  ");

				weblayout.addView(lblSpace);
			}
			if (iNode.Type.equals("SubTitle")) {
				LinearLayout layout1 = new LinearLayout(context);
				layout1.setLayoutParams(new LinearLayout.LayoutParams(m_display.getWidth() - 10, WC));
				layout1.setOrientation(LinearLayout.HORIZONTAL);
				layout1.setBackgroundResource(R.color.gray_color);

				TextView lbl = new TextView(context);

				lbl.setTextColor(Color.BLACK);
				lbl.setText(iNode.Name);
				lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				lbl.setLayoutParams(new LinearLayout.LayoutParams(WC, WC));

				layout1.addView(lbl);
				weblayout.addView(layout1);

				TextView lblSpace = new TextView(context);
				lblSpace.setLayoutParams(new LinearLayout.LayoutParams(3, 3));
				lblSpace.setText("  ");

				weblayout.addView(lblSpace);
			} else if (iNode.Type.equals("TextBox")) {
				LinearLayout layout1 = new LinearLayout(context);
				layout1.setLayoutParams(new LinearLayout.LayoutParams(m_display.getWidth() - 10, WC));
				layout1.setOrientation(LinearLayout.HORIZONTAL);
				TextView lblIsNullable = new TextView(context);
				lblIsNullable.setLayoutParams(new LinearLayout.LayoutParams(WC, FP));
				// A required field gets a narrow green strip before its label.
				if (iNode.IsNullable == false) {
					lblIsNullable.setBackgroundResource(R.color.green1_color);
					lblIsNullable.setText("  ");
					layout1.addView(lblIsNullable);
				}

				TextView lbl = new TextView(context);

				lbl.setText(iNode.Name);
				lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				lbl.setLayoutParams(new LinearLayout.LayoutParams(WC, WC));

				layout1.addView(lbl);

				EditText txt = new EditText(context);
				txt.setId(count);
				iNode.FId = count;
				String value = iNode.DefaultValue;
				// Only a default equal to "$Today" is replaced, by the current date in yyyy/MM/dd
				// form.
				if (iNode.DefaultValue.equals("$Today")) {
					String dateValue = "";
					Date date = new Date();
					if (date != null)
						dateValue = new SimpleDateFormat("yyyy/MM/dd").format(date);
					value = value.replace("$Today", dateValue);
				}
				txt.setText(value);
				txt.setHint(iNode.Name + "                   ");
				txt.setLayoutParams(new LinearLayout.LayoutParams(FP, WC));

				layout1.addView(txt);

				weblayout.addView(layout1);

				TextView lblSpace = new TextView(context);
				lblSpace.setLayoutParams(new LinearLayout.LayoutParams(3, 3));
				lblSpace.setText("  ");

				weblayout.addView(lblSpace);

				count++;

			} else if (iNode.Type.equals("MultiSelect") || iNode.Type.equals("ChoiceMultiple")) {

				LinearLayout layout2 = new LinearLayout(context);
				layout2.setLayoutParams(new LinearLayout.LayoutParams(m_display.getWidth() - 10, WC));
				layout2.setOrientation(LinearLayout.VERTICAL);

				LinearLayout layout1 = new LinearLayout(context);
				layout1.setLayoutParams(new LinearLayout.LayoutParams(m_display.getWidth() - 10, WC));
				layout1.setOrientation(LinearLayout.HORIZONTAL);
				layout1.setBackgroundResource(R.color.gray_color);
				TextView lblIsNullable = new TextView(context);
				lblIsNullable.setLayoutParams(new LinearLayout.LayoutParams(WC, FP));
				if (iNode.IsNullable == false) {
					lblIsNullable.setBackgroundResource(R.color.green1_color);
					lblIsNullable.setText("  ");
					layout1.addView(lblIsNullable);
				}

				TextView lbl = new TextView(context);

				lbl.setText(iNode.Name);
				lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				lbl.setLayoutParams(new LinearLayout.LayoutParams(WC, WC));

				layout1.addView(lbl);

				layout2.addView(layout1);

				for (int j = 0; j < iNode.Options.size(); j++) {

					OptionNode oNode = iNode.Options.get(j);

					CheckBox cb = new CheckBox(context);
					cb.setTextColor(Color.BLACK);
					cb.setText(oNode.Name);

					// Each box starts checked when its option IsSelected is true.
					cb.setChecked(oNode.IsSelected);

					cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

					cb.setId(cdcount);
					oNode.FId = cdcount;
					cb.setLayoutParams(new LinearLayout.LayoutParams(FP, WC));

					layout2.addView(cb);
					cdcount++;
				}

				weblayout.addView(layout2);

				TextView lblSpace = new TextView(context);
				lblSpace.setLayoutParams(new LinearLayout.LayoutParams(3, 3));
				lblSpace.setText("  ");

				weblayout.addView(lblSpace);

			} else if (iNode.Type.equals("SingleSelect") || iNode.Type.equals("MultipleChoice")) {
				LinearLayout layout1 = new LinearLayout(context);
				layout1.setLayoutParams(new LinearLayout.LayoutParams(m_display.getWidth() - 10, WC));
				layout1.setOrientation(LinearLayout.HORIZONTAL);

				TextView lblIsNullable = new TextView(context);
				lblIsNullable.setLayoutParams(new LinearLayout.LayoutParams(WC, FP));

				if (iNode.IsNullable == false) {
					lblIsNullable.setBackgroundResource(R.color.green1_color);
					lblIsNullable.setText("  ");
					layout1.addView(lblIsNullable);
				}

				TextView lbl = new TextView(context);

				lbl.setText(iNode.Name);
				lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				lbl.setLayoutParams(new LinearLayout.LayoutParams(WC, WC));

				layout1.addView(lbl);

				// Entry 0 is blank and option j-1 sits at entry j. isSelect ends as the last
				// selected option's entry, or stays -1 if none is selected. For example, options
				// [A, B selected] give ["", A, B] and isSelect 2.
				String option[] = new String[iNode.Options.size() + 1];
				int isSelect = -1;
				option[0] = "";
				for (int j = 1; j < iNode.Options.size() + 1; j++) {

					OptionNode oNode = iNode.Options.get(j - 1);

					option[j] = oNode.Name;
					if (oNode.IsSelected)
						isSelect = j;
				}

				Spinner sp = new Spinner(this);
				sp.setId(spcount);
				iNode.FId = spcount;
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
						option);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sp.setAdapter(adapter);
				sp.setSelection(isSelect);
				sp.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView parent, View view, int position, long id) {
					}

					@Override
					public void onNothingSelected(AdapterView parent) {
					}
				});
				sp.setLayoutParams(new LinearLayout.LayoutParams(FP, WC));

				layout1.addView(sp);
				weblayout.addView(layout1);

				TextView lblSpace = new TextView(context);
				lblSpace.setLayoutParams(new LinearLayout.LayoutParams(3, 3));
				lblSpace.setText("  ");

				weblayout.addView(lblSpace);

				spcount++;
			}
			// After the last reply node, whatever its type, the submit choices and the button are
			// added. With no reply inputs there is no submit button, and CreateWebView adds no
			// ReplyContent page either.
			if (i == (mcontent.ReplyInfo.size() - 1)) {
				int submitcount = 0;
				LinearLayout layout3 = new LinearLayout(context);
				layout3.setLayoutParams(new LinearLayout.LayoutParams(m_display.getWidth() - 10, WC));
				layout3.setOrientation(LinearLayout.VERTICAL);
				layout3.setPadding(50, 0, 5, 0);
				RadioGroup rg = new RadioGroup(context);

				for (String submit : mcontent.SubmitInfo.keySet()) {
					// The heading row is built once, before the first radio button. It uses the
					// last node's Name, which is also saved in checkName for the "not selected"
					// warning.
					if (submitcount == 0) {
						LinearLayout layout2 = new LinearLayout(context);
						layout2.setLayoutParams(new LinearLayout.LayoutParams(m_display.getWidth() - 10, WC));
						layout2.setOrientation(LinearLayout.VERTICAL);

						LinearLayout layout1 = new LinearLayout(context);
						layout1.setLayoutParams(new LinearLayout.LayoutParams(m_display.getWidth() - 10, WC));
						layout1.setOrientation(LinearLayout.HORIZONTAL);
						layout1.setBackgroundResource(R.color.gray_color);
						TextView lblIsNullable = new TextView(context);
						lblIsNullable.setLayoutParams(new LinearLayout.LayoutParams(WC, FP));
						lblIsNullable.setBackgroundResource(R.color.green1_color);
						lblIsNullable.setText("  ");
						layout1.addView(lblIsNullable);

						TextView lbl = new TextView(context);

						lbl.setText(iNode.Name);
						checkName = iNode.Name;
						lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
						lbl.setLayoutParams(new LinearLayout.LayoutParams(WC, WC));

						layout1.addView(lbl);

						layout2.addView(layout1);

						submitcount++;
						weblayout.addView(layout2);
					}

					ResultNode rNode = mcontent.SubmitInfo.get(submit);

					RadioButton rb = new RadioButton(context);
					rb.setTextColor(Color.BLACK);
					rb.setText(rNode.Name);

					rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

					/* 如果有選到怎設true */
					rb.setId(cdcount);
					rNode.FId = cdcount;
					rb.setEnabled(true);

					// A choice starts checked when its Value appears anywhere in the last node's
					// DefaultValue. For example, a default of "AB" contains both "A" and "B".
					if (iNode.DefaultValue.contains(rNode.Value))
						rb.setChecked(true);

					rb.setLayoutParams(new LinearLayout.LayoutParams(FP, WC));

					rg.addView(rb);

					cdcount++;
				}

				layout3.addView(rg);
				weblayout.addView(layout3);

				LinearLayout layout4 = new LinearLayout(context);
				layout4.setLayoutParams(new LinearLayout.LayoutParams(m_display.getWidth() - 10, WC));
				layout4.setOrientation(LinearLayout.VERTICAL);
				layout4.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

				Button btn = new Button(context);

				btn.setTextColor(Color.BLACK);
				btn.setText(context.getString(R.string.submit));

				btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				// The button takes the next id after the last radio button.
				btn.setId(cdcount);
				btn.setOnClickListener(btnUploadOnClick);
				btn.setBackgroundResource(R.drawable.btn_a_02);
				btn.setLayoutParams(new LinearLayout.LayoutParams(WC, WC));
				layout4.addView(btn);

				weblayout.addView(layout4);

			}
		}
	}
	
    /**
     * Offers the submit choices as a list dialog. Picking one validates and submits like
     * SubmitButton, using submits[which] as the chosen name. This handler handles only the
     * "MultiSelect" and "SingleSelect" type names, and checks the spinner whether or not the field
     * is nullable.
     */
    private void showbpmDialog() {
	AlertDialog.Builder _builder = new AlertDialog.Builder(context);
	_builder.setTitle(getResString(R.string.bpm_check));
	_builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		}
	});
	// Filled in the same key order used for the dialog items, so which indexes the choice the user
	// tapped.
	submits = new String[mcontent.SubmitInfo.size()];
	int  i =0;
	for (String submit : mcontent.SubmitInfo.keySet()) {
	ResultNode rNode = mcontent.SubmitInfo.get(submit);
	submits[i]=rNode.Name;
	i++;
	}
	
	
	_builder.setItems(submits, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		boolean result = true;
		String message = "";
		for (int i = 0; i < mcontent.ReplyInfo.size(); i++) {

			InputNode iNode = mcontent.ReplyInfo.get(i);

			if (iNode.Type.equals("TextBox")) {

				EditText txt = ((EditText) findViewById(iNode.FId));
				if (txt == null) {
					message = getResString(R.string.bpmmsg);
					result = false;
					break;
				}
				if (iNode.IsNullable == false) {
					String inputtxt = txt.getText().toString().trim();
					if (inputtxt.equals("")) {
						message = iNode.Name + getResString(R.string.bpm_msg02);
						result = false;
						break;
					}
				}
			} else if (iNode.Type.equals("MultiSelect")) {
				if (iNode.IsNullable == false) {
					result = false;
					message = iNode.Name + getResString(R.string.bpm_msg02);
					for (int j = 0; j < iNode.Options.size(); j++) {

						OptionNode oNode = iNode.Options.get(j);

						CheckBox cb = (CheckBox) findViewById(oNode.FId);
						if (cb == null) {
							message = getResString(R.string.bpmmsg);
							result = false;
							break;
						}
						if (cb.isChecked()) {
							result = true;
							message = "";
						}

					}
					if (!result)
						break;
				}

			} else if (iNode.Type.equals("SingleSelect")) {

				// Here a blank spinner is rejected even for nullable fields.
				Spinner sp = (Spinner) findViewById(iNode.FId);
				if (sp == null) {
					message = getResString(R.string.bpmmsg);
					result = false;
					break;
				}
				if (sp.getSelectedItem().toString().equals("")) {
					message = iNode.Name + getResString(R.string.bpm_msg02);
					result = false;
					break;
				}
			}
		}
		if (result) {
			rcontent = new ReplyMessageContent();
			Map<String, ParamNode> _params = new HashMap<String, ParamNode>();

			for (String param : mcontent.Params.keySet()) {

				ParamNode pNode = new ParamNode();
				ParamNode oNode = mcontent.Params.get(param);
				pNode.name = oNode.name;
				pNode.value = oNode.value;
				_params.put(pNode.name, pNode);

			}
			rcontent.Params = _params;

			Map<String, ResultNode> _result = new HashMap<String, ResultNode>();

			for (int i = 0; i < mcontent.ReplyInfo.size(); i++) {

				InputNode iNode = mcontent.ReplyInfo.get(i);

				if (iNode.Type.equals("TextBox")) {

					EditText txt = ((EditText) findViewById(iNode.FId));
					ResultNode rNode = new ResultNode();
					rNode.Id = iNode.Id;
					rNode.Name = iNode.Name;
					rNode.Value = txt.getText().toString();

					_result.put(rNode.Id, rNode);

				} else if (iNode.Type.equals("MultiSelect")) {

					String multi = "";

					for (int j = 0; j < iNode.Options.size(); j++) {

						OptionNode oNode = iNode.Options.get(j);

						CheckBox cb = (CheckBox) findViewById(oNode.FId);
						if (cb.isChecked()) {
							if (multi.equals("")) {
								multi += oNode.Value;
							} else {
								multi = multi + "|" + oNode.Value;
							}
						}

					}

					ResultNode rNode = new ResultNode();
					rNode.Id = iNode.Id;
					rNode.Name = iNode.Name;
					rNode.Value = multi;
					_result.put(rNode.Id, rNode);

				} else if (iNode.Type.equals("SingleSelect")) {
					String value = "";
					Spinner sp = (Spinner) findViewById(iNode.FId);
					for (int j = 0; j < iNode.Options.size(); j++) {
						OptionNode oNode = iNode.Options.get(j);
						if (oNode.Name.equals(sp.getSelectedItem().toString()))
							value = oNode.Value;
					}
					ResultNode rNode = new ResultNode();
					rNode.Id = iNode.Id;
					rNode.Name = iNode.Name;
					rNode.Value = value;
					_result.put(rNode.Id, rNode);
				} else if (iNode.Type.equals("Submit")) {
					for (String submit : mcontent.SubmitInfo.keySet()) {

						ResultNode oNode = mcontent.SubmitInfo.get(submit);
						// Matches the tapped item's text against the choice Names to find the
						// Value stored under "result".
						if (oNode.Name.equals(submits[which].toString())) {
							ResultNode rNode = new ResultNode();
							rNode.Id = "result";
							rNode.Name = iNode.Name;
							rNode.Value = oNode.Value;
							_result.put(rNode.Id, rNode);
						}
					}
				}
			}
			rcontent.SubmitInfo = _result;
			if (!AddOutBox()) {
				showMessage(getResString(R.string.resultcode_1029));
				return;
			}
			ctl.UpdateInboxState(im.RxMessageId, "39");
			Intent intent = new Intent();
			intent.setClass(context, MsgActivity.class);
			intent.putExtra("AppInfo", appInfo);
			startActivity(intent);
			finish();
		} else {
			showMessage(message);
		}
		}
	});

	_builder.show();
    }

	// 回覆的XML
	@SuppressWarnings("unchecked")
	private String ReplyContent() {

		// Builds the reply XML: a REPLY content element holding every param and every result as
		// attributes, each escaped. For example, a result with id "f1", name "Note" and value
		// "a<b" becomes <result id="f1" name="Note" value="a&#60;b" />.
		String _result = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";

		_result += "<content contentType=\"REPLY\">";

		/* 固定參數處理 */
		_result += "<params>";

		for (String param : rcontent.Params.keySet()) {

			ParamNode pNode = rcontent.Params.get(param);
			_result += String.format("<param name=\"%s\" value=\"%s\" />", escapeXml(pNode.name), escapeXml(pNode.value));
		}

		_result += "</params>";

		_result += "<submitInfo>";

		for (String submit : rcontent.SubmitInfo.keySet()) {

			ResultNode rNode = rcontent.SubmitInfo.get(submit);
			_result += String.format("<result id=\"%s\" name=\"%s\" value=\"%s\" />", escapeXml(rNode.Id),
					escapeXml(rNode.Name), escapeXml(rNode.Value));
		}

		_result += "</submitInfo>";

		_result += "</content>";
		return _result;

	}

	// 屬性值跳脫,避免輸入內容破壞XML；用數字參照，因ParseXml讀回時先還原一層 &lt; &gt; &amp;
	private static String escapeXml(String value) {
		// Null passes through as null, which String.format writes as the text "null".
		if (value == null) {
			return null;
		}
		// "&" is replaced first so the references added next are not escaped again. For example,
		// "x" & y becomes &#34;x&#34; &#38; y.
		return value.replace("&", "&#38;").replace("<", "&#60;").replace(">", "&#62;").replace("\"", "&#34;");
	}

	/**
	 * Fills an Outbox record for this reply and returns whether the controller stored it.
	 * TransmitTime is the current time plus one day and StatusTime is the current time, both as
	 * yyyy-MM-dd HH:mm:ss. MessageId is the inbox RxMessageId, which links the reply to this
	 * message.
	 */
	private boolean AddOutBox() {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentTime = new Date();
		String getdate = formatter.format(currentTime);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		try {
			// Parses a string just made with the same pattern. If parsing failed, the Calendar
			// would still hold the current instant from getInstance.
			c.setTime(sdf.parse(getdate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// For example, 10:00 on one day becomes 10:00 on the next day.
		c.add(Calendar.DATE, 1); // 日期 +1
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String getdate1 = sdf1.format(c.getTime());
		Outbox outbox = new Outbox();

		outbox.TxMessageId = UUID.randomUUID().toString();
		outbox.ChannelCode = im.ChannelCode.toUpperCase();
		outbox.SourceDomain = AppSettings.getDomainName();
		outbox.Sender = AppSettings.getAccount();
		outbox.ReceiverType = "U";
		outbox.ReceiverList = im.AgentSender;
		// Replies go to the agent sender unless that is blank or the literal text "null", in which
		// case they go to the original sender.
		if ((im.AgentSender.trim().equals("")) || (im.AgentSender.trim().equals("null"))) {
			outbox.ReceiverList = im.Sender;
		}
		outbox.BccList = "";
		outbox.Subject = "RE:" + im.Subject;
		outbox.Content = ReplyContent();
		outbox.ContentType = "REPLY";
		outbox.AttachmentList = "";
		outbox.AlertFlag = "false";
		outbox.MessageId = im.RxMessageId;
		outbox.State = "10";
		outbox.TransmitTime = getdate1;
		outbox.StatusTime = getdate;
		outbox.StatusLog = getResString(R.string.bpm_msg01) + "[" + im.Subject + "]";

		return ctl.InsertOutbox(outbox);
	}

	// 動態生成 content HTML
	private String ReplyHTML(List<Reply> plist) {
		// Maps each submit choice's Value to its Name, so a stored answer that is a choice value
		// is shown by the choice's name. Any other answer is shown as stored. All text is
		// HTML-encoded before it is placed in the page.
		Map<String, String> htSubmit = new Hashtable<String, String>();

		for (String submit : mcontent.SubmitInfo.keySet()) {
			ResultNode rNode = mcontent.SubmitInfo.get(submit);
			htSubmit.put(rNode.Value, rNode.Name);
		}

		StringBuilder sb = new StringBuilder();

		sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">");
		sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">");
		sb.append("<head>");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");

		sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no, minimum-scale=1.0, maximum-scale=1.0\" />");

		sb.append("<title></title>");

		sb.append("<style type=\"text/css\">");
		sb.append("  body{");
		sb.append("   margin: 4px 6px 0px 6px;");
		sb.append("   color: #E7E7E7;");
		sb.append("  }");

		sb.append("  div#content{");
		sb.append("margin: 0px;");
		sb.append("   width:100%;");
		sb.append("   height:100%;");
		sb.append("   font-size:16px;");
		sb.append("   vertical-align:text-top;");
		sb.append("   font-family: \"微軟正黑體\", \"新細明體\", \"細明體\", \"標楷體\";");
		sb.append("  }");

		sb.append("  ul{list-style-type:none ; clear:both; margin:0 0 12px 0; padding:0; }");

		sb.append("  ui{");
		sb.append("   border: 1px solid   #2A2A2A;");
		sb.append("   color:      #ffffff;");
		sb.append("   font-weight: bold;");
		sb.append("   text-shadow: 0 -1px 1px #000000;");
		sb.append("     -moz-border-radius: 12px;");
		sb.append("     -webkit-border-radius: 12px;");
		sb.append("      border-radius: 12px;");
		sb.append("  }");

		sb.append("  div.blue ul li.title{");
		sb.append("     margin: 0px;");
		sb.append("    padding:8px 4px 8px 8px;");
		sb.append("    border:dashed 0px #000000;");

		sb.append("     -moz-border-radius-topleft: 16px;");
		sb.append("      -webkit-border-top-left-radius:16px;");
		sb.append("      border-top-left-radius:16px;");
		sb.append("     -moz-border-radius-topright: 16px;");
		sb.append("      -webkit-border-top-right-radius:16px;");
		sb.append("      border-top-right-radius:16px;");
		sb.append("  text-shadow: 0 -1px 1px #333;");
		sb.append("  color:#ffffff;");
		sb.append("  background-image:-moz-linear-gradient(top,#81A8CE,#5E87B0);");
		sb.append("   background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#81A8CE),color-stop(1,#5E87B0));");
		sb.append("   -ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#81A8CE',EndColorStr='#5E87B0')\"");
		sb.append(" }");

		sb.append("  li.bottom{");
		sb.append("  color:#333;");
		sb.append("-moz-border-radius-bottomright:16px;");
		sb.append(" -webkit-border-bottom-right-radius:16px;");
		sb.append(" border-bottom-right-radius:16px;");
		sb.append("-moz-border-radius-bottomleft:16px;");
		sb.append("    -webkit-border-bottom-left-radius:16px;");
		sb.append("    border-bottom-left-radius:16px;");
		sb.append(" }");

		sb.append("  li{");
		sb.append("  margin: 0px;");
		sb.append("  padding:8px 8px 8px 8px;");
		sb.append(" border: 1px solid #ccc;");
		sb.append("  color:#333;");
		sb.append("    background-image:-moz-linear-gradient(top,#ffffff,#E7E7E7);");
		sb.append("    background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#ffffff),color-stop(1,#E7E7E7));");
		sb.append("    -ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#ffffff',EndColorStr='#E7E7E7')\"");
		sb.append("    border:dashed 5px #000000;");
		sb.append("  }");

		sb.append(" div.blue ul li.title_b{");
		sb.append("  text-shadow: 0 -1px 1px #333;");
		sb.append("  color:#ffffff;");
		sb.append("    background-image:-moz-linear-gradient(top,#81A8CE,#5E87B0);");
		sb.append("    background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#81A8CE),color-stop(1,#5E87B0));");
		sb.append("    -ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#81A8CE',EndColorStr='#5E87B0')\"");
		sb.append(" }");

		sb.append(" div.yellow ul li.title_b{");
		sb.append("  text-shadow: 0 -1px 1px #333;");
		sb.append("  color:#ffffff;");
		sb.append("    background-image:-moz-linear-gradient(top,#ffe63e,#ffc000);");
		sb.append("    background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#ffe63e),color-stop(1,#ffc000));");
		sb.append("    -ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#ffe63e',EndColorStr='#ffc000')\"");
		sb.append(" }");

		sb.append(" div.yellow ul li.title{");
		sb.append("     margin: 0px;");
		sb.append("    padding:8px 4px 8px 8px;");
		sb.append("    border:dashed 0px #000000;");

		sb.append("     -moz-border-radius-topleft: 16px;");
		sb.append("      -webkit-border-top-left-radius:16px;");
		sb.append("      border-top-left-radius:16px;");
		sb.append(" -moz-border-radius-topright: 16px;");
		sb.append("      -webkit-border-top-right-radius:16px;");
		sb.append("      border-top-right-radius:16px;");
		sb.append("  text-shadow: 0 -1px 1px #333;");
		sb.append("  color:#ffffff;");
		sb.append("    background-image:-moz-linear-gradient(top,#ffe63e,#ffc000);");
		sb.append("    background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#ffe63e),color-stop(1,#ffc000));");
		sb.append("    -ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#ffe63e',EndColorStr='#ffc000')\"");
		sb.append(" }");

		sb.append("   div.green ul li.title_b{");
		sb.append("  text-shadow: 0 -1px 1px #333;");
		sb.append("  color:#ffffff;");
		sb.append("    background-image:-moz-linear-gradient(top,#ffe63e,#ffc000);");
		sb.append("    background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#ffe63e),color-stop(1,#ffc000));");
		sb.append("    -ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#ffe63e',EndColorStr='#ffc000')\"");
		sb.append(" }");

		sb.append(" div.green ul li.title{");
		sb.append("     margin: 0px;");
		sb.append("    padding:8px 4px 8px 8px;");
		sb.append("    border:dashed 0px #000000;");

		sb.append("     -moz-border-radius-topleft: 16px;");
		sb.append("      -webkit-border-top-left-radius:16px;");
		sb.append("      border-top-left-radius:16px;");
		sb.append("     -moz-border-radius-topright: 16px;");
		sb.append("      -webkit-border-top-right-radius:16px;");
		sb.append("      border-top-right-radius:16px;");
		sb.append("  text-shadow: 0 -1px 1px #333;");
		sb.append("  color:#ffffff;");
		sb.append("    background-image:-moz-linear-gradient(top,#ffe63e,#ffc000);");
		sb.append("    background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#ffe63e),color-stop(1,#ffc000));");
		sb.append("    -ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#ffe63e',EndColorStr='#ffc000')\"");
		sb.append(" }");

		sb.append("  textarea{border: 0px solid #ccc; width:100%;}");
		sb.append(" </style>");

		sb.append(" </head>");

		sb.append("<body>");

		// The yellow class selects the yellow title rules from the style block above.
		sb.append("    <div id=\"content\" class=\"yellow\">");

		for (int i = 0; i < plist.size(); i++) {

			Reply r = plist.get(i);

			// For example, with a choice whose Value is "1" and Name is "Approve", a stored answer
			// "1" is shown as "Approve".
			if (htSubmit.containsKey(r.Value)) {

				sb.append("<ul>");
				sb.append("<li class=\"title\">" + TextUtils.htmlEncode(r.Name) + "</li>");
				sb.append("<li>" + TextUtils.htmlEncode(htSubmit.get(r.Value)) + "</li>");
				sb.append("</ul>");

			} else {
				sb.append("<ul>");
				sb.append("<li class=\"title\">" + TextUtils.htmlEncode(r.Name) + "</li>");
				sb.append("<li>" + TextUtils.htmlEncode(r.Value) + "</li>");
				sb.append("</ul>");

			}
		}
		sb.append("</div></body></html>");
		return sb.toString();
	}

	private void showMessage(String title, String message) {

		// The literal text "null" is shown as an empty message.
		if (message.equals("null"))
			message = "";

		AlertDialog alertDialog = getAlertDialog(title, message);
		alertDialog.show();
	}

	private void showMessage(String message) {
		if (message.equals("null"))
			message = "";

		AlertDialog alertDialog = getAlertDialog(getResString(R.string.warning), message);
		alertDialog.show();
	}

	/**
	 * The OK button only dismisses the dialog. The key listener consumes HOME key events while the
	 * dialog is open and lets every other key through.
	 */
	private AlertDialog getAlertDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);

		builder.setPositiveButton(getResString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_HOME:
					return true;
				}
				return false;
			}
		});

		return builder.create();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back goes to the message list the same way as btnBack. Every other key keeps its default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			Intent intent = new Intent();
			intent.setClass(context, MsgActivity.class);
			intent.putExtra("AppInfo", appInfo);
			startActivity(intent);
			finish();

			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Turns download status codes into toasts. Codes other than the three constants are ignored.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_FINISH:
				Toast.makeText(context, getResString(R.string.actbpmdownload07), Toast.LENGTH_LONG).show();
				break;
			case MSG_FAILURE:
				Toast.makeText(context, getResString(R.string.downloadfailure), Toast.LENGTH_LONG).show();
				break;
			case MSG_DOWNING:
				Toast.makeText(context, getResString(R.string.actbpmdownload06), Toast.LENGTH_LONG).show();
				break;
			}
		}
		
	}

	/**
	 * The what values MyHandler recognises.
	 */
	private final int MSG_FINISH = 1, MSG_FAILURE = 2, MSG_DOWNING = 3;

	class GestureCallBack implements OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		/*
		 * e1：第1个ACTION_DOWN MotionEvent e2：最后一个ACTION_MOVE MotionEvent velocityX：X轴上的移动速度，像素/秒
		 * velocityY：Y轴上的移动速度，像素/秒
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			// Start x minus end x. A finger moving right by more than 100 pixels makes this below
			// -100 and shows the previous page. Moving left by more than 100 shows the next page.
			// For example, down at 300 and up at 150 gives 150, so the next page is shown. Smaller
			// moves return false.
			float x = e1.getX() - e2.getX();
			if (x < -100) { // 向右邊滑動,回到上一頁

				imgleft.setVisibility(View.VISIBLE);
				imgright.setVisibility(View.VISIBLE);
				int count = 0;
				for (int i = 0; i < pageId.length; i++) {
					String page = pageId[i].trim();

					if (NowPageId.trim().equals(page)) {

						// Same index handling as the left arrow: index 0 hides the left arrow, and
						// an unmatched NowPageId falls back to index 0.
						DisplayWebView(pageId[i - 1]);
						count = i - 1;
						if ((i - 1) == 0) {
							imgleft.setVisibility(View.GONE);
							imgright.setVisibility(View.VISIBLE);
						}

					}
				}
				NowPageId = pageId[count];
				Number(count);

				return true;
			} else if (x > 100) { // 向左邊滑動,前往下一頁
				imgleft.setVisibility(View.VISIBLE);
				imgright.setVisibility(View.VISIBLE);
				int count = 0;
				for (int i = 0; i < pageId.length; i++) {
					String page = pageId[i].trim();

					if (NowPageId.trim().equals(page)) {
						// Same index handling as the right arrow: reaching the last index hides
						// the right arrow.
						DisplayWebView(pageId[i + 1]);
						count = i + 1;
						if ((i + 1) == pageId.length - 1) {
							imgleft.setVisibility(View.VISIBLE);
							imgright.setVisibility(View.GONE);
						}
					}
				}
				NowPageId = pageId[count];
				Number(count);

				return true;
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Hands the touch stream to the detector whose GestureCallBack does the paging.
		return _GestureDetector.onTouchEvent(event);
	}

	/**
	 * Static, so it is shared by every instance. displayReply sets it, and btnUploadOnClick reads
	 * it in its warning.
	 */
	private static String checkName = "";
	
	/**
	 * Filled by showbpmDialog and read by its item handler to learn which choice was tapped.
	 */
	private String[] submits;
}
