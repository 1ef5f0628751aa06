/*
 * Shows one received inbox message as a set of pages the user can flip through with arrow buttons,
 * horizontal flings or a numbered dot indicator. The pages are the parsed HTML views, then an
 * optional attachment list, then an optional reply form that is built from ReplyInfo nodes. Each
 * generated form control gets a numeric view ID that is written back into its node as FId, and
 * validation, submission and enabling later find the control again through that ID. The OK and
 * Cancel buttons turn the form into a REPLY XML string and run an AsyncTask. That task sends the
 * XML through the web service proxy, updates the local inbox and outbox, and posts the outcome to
 * a UI-thread handler. The list dialog only writes the reply to the local outbox, and the link
 * buttons open a session-tagged URL in VoteWebViewShow or in an external browser.
 */
package com.prilevik.isai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilevik.framework.AppSettings;
import com.prilevik.framework.FileViewer;
import com.prilevik.framework.MachineId;
import com.prilevik.framework.Result;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements OnTouchListener and OnGestureListener, but the activity's own gesture callbacks do
 * nothing and return false; onTouch forwards events to a detector built around GestureCallBack,
 * which handles the page-flipping flings.
 */
public class VoteActivity extends BaseActivity implements View.OnTouchListener, GestureDetector.OnGestureListener {

	private final String LOGTAG = "VoteActivity";
	private LinearLayout attlayout;
	private LinearLayout weblayout;
	private LinearLayout web2layout;
	/**
	 * Attachments loaded from the controller each time the Attachment page is shown; they back the
	 * list adapter and the item click handler.
	 */
	private List<Attachment> alAttachment = null;
	private AttachmentAdapter attAdapter = null;
	/**
	 * Shorthands for layout parameters, used when building views in code.
	 */
	private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	/**
	 * Gives access to the local inbox and outbox store: state updates, outbox inserts and deletes,
	 * stored reply lookups and attachment lists.
	 */
	private BPMController ctl;
	/**
	 * Reply built by the list dialog path; ReplyContent serializes it, so it must be filled before
	 * AddOutBox runs.
	 */
	private ReplyMessageContent rcontent = null;
	/**
	 * Starting view ID for TextBox fields: the first gets 100, the next 101, and so on, one per
	 * TextBox node.
	 */
	private final int txtid = 100;
	/**
	 * Starting view ID shared by checkboxes, radio buttons and their comment fields: the first
	 * option control gets 500 and each control or comment field takes the next number.
	 */
	private final int cbid = 500;
	private final int spid = 1000;
	/**
	 * Parsed message: View pages, ReplyInfo form nodes, SubmitInfo actions and Params; most
	 * handlers read it, and displayReply writes FIds into its nodes.
	 */
	private MessageContent mcontent = null;
	/**
	 * Ordered page keys: the view IDs first, then "Attachment" if the message has attachments,
	 * then "ReplyContent" if it has a reply form.
	 */
	private String[] pageId;
	/**
	 * Left padding in pixels for option groups in the reply form; assigned at the end of onCreate,
	 * before any navigation can build the form.
	 */
	private int imgwidth;
	/**
	 * Key of the page currently shown; navigation looks up its position in pageId to find the
	 * neighbouring page.
	 */
	private String NowPageId = "";
	private Context context;
	private Display m_display;
	/**
	 * Inbox message received in the starting intent; its Content is parsed, and its IDs, sender
	 * and State drive storage and the button state.
	 */
	private Inbox im;
	private AppInfo appInfo = null;

	private LinearLayout layout5;
	private TextView titlename;

	private ImageButton ibtnAtt;
	private Button btnBack;
	private ImageButton imgright;
	private ImageButton imgleft;

	private Button btnOK;
	private Button btnCancel;

	private Button btnLink;
	private Button btnLink1;

	private ProgressBar loadingProgress;
	private ProgressBar progress_horizontal;

	/**
	 * Reply XML built on the UI thread by SubmitButton and read by UploadOutBoxContent on the
	 * background thread.
	 */
	private String OutboxContent = "";

	private View.OnClickListener ibtnAttOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Jumps straight to the attachment page. With no reply form the attachment page is
			// last, so the right arrow is hidden; otherwise it is second to last. Example: 2
			// views, attachments and a form give pageId length 4, so count 2 selects "Attachment".
			int count = 0;
			if (0 == mcontent.ReplyInfo.size()) {
				count = pageId.length - 1;
				imgleft.setVisibility(View.VISIBLE);
				imgright.setVisibility(View.GONE);
			} else {
				count = pageId.length - 2;
				imgleft.setVisibility(View.VISIBLE);
				imgright.setVisibility(View.VISIBLE);
			}
			DisplayWebView(pageId[count]);
			NowPageId = pageId[count];
			Number(count);
		}
	};

	// 顯示內建BPM
	private View.OnClickListener btnCheckOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Acts only when the message has a reply form; moves to the final ReplyContent page
			// first, if needed, so the form controls exist before the dialog validates them.
			if (0 != mcontent.ReplyInfo.size()) {
				if (!NowPageId.equals("ReplyContent")) {
					int count = pageId.length - 1;
					imgleft.setVisibility(View.VISIBLE);
					imgright.setVisibility(View.GONE);
					DisplayWebView(pageId[count]);
					NowPageId = pageId[count];
					Number(count);
				}

				// 設定選項Dialog
				showbpmDialog();

			}
		}
	};

	// 表單事件選項-核准/同意
	private View.OnClickListener btnOKOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			String Name = btn.getText() + "";
			String Id = "";
			String Value = "";
			String Action = "";
			for(String submit:mcontent.SubmitInfo.keySet()){
				ResultNode oNode = mcontent.SubmitInfo.get(submit);
				if(oNode.Name.equals(Name)){
					Id = oNode.Id;
					Value = oNode.Value;
					Action = oNode.Action;
				}
			}
			// Marks the approval path; UploadOutBoxContent reads this flag to build a RE:/REPLY
			// outbox entry and to set the inbox state to 39.
			btnState=true;
			// True makes SubmitButton check required fields before building the reply.
			SubmitButton(Name,true);
		}
	};

	// 表單事件選項-否決/拒絕
	private View.OnClickListener btnCancelOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			String Name = btn.getText() + "";
			String Id = "";
			String Value = "";
			String Action = "";
			for(String submit:mcontent.SubmitInfo.keySet()){
				ResultNode oNode = mcontent.SubmitInfo.get(submit);
				if(oNode.Name.equals(Name)){
					Id = oNode.Id;
					Value = oNode.Value;
					Action = oNode.Action;
				}
			}
			// Marks the reject path, which UploadOutBoxContent sends as UPDATE and records as
			// inbox state 29.
			btnState=false;
			// False skips field validation, so a reject can be sent with required fields left
			// empty.
			SubmitButton(Name,false);
		}
	};

	// 因應表單加入轉向網頁按鈕
	private View.OnClickListener btnLinkOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Network.isNetworkAvailable()) {
				Button btn = (Button) v;
				String Name = btn.getText() + "";
				String Id = "";
				String Value = "";
				String Action = "";
				// The submit node whose Name equals the button text holds the target URL in its
				// Value; if several nodes match, the last one wins.
				for(String submit:mcontent.SubmitInfo.keySet()){
					ResultNode oNode = mcontent.SubmitInfo.get(submit);
					if(oNode.Name.equals(Name)){
						Id = oNode.Id;
						Value = oNode.Value;
						Action = oNode.Action;
					}
				}
				
				String AppUrl = Value;

				if (!AppUrl.contains("http")) {
					AppUrl = "http://" + AppUrl;
				}
				TripleDesWebServicePushServiceProxy proxy = new TripleDesWebServicePushServiceProxy();
				AppUrl = AppUrl.replace("$SessionId", proxy.getSessionId());
				AppUrl = AppUrl + (AppUrl.contains("?") ? "&" : "?") + "SessionId="
						+ proxy.getSessionId();
				// The random number makes each generated URL differ from the last one.
				AppUrl = AppUrl + "&random=" + Math.random();

				// The inbox message and AppInfo travel with the intent, and this activity finishes
				// once the web page activity starts.
				Intent intent = new Intent(context, VoteWebViewShow.class);
				intent.putExtra("AppUrl", AppUrl);
				intent.putExtra("AppName", Name);
				Bundle bundle = new Bundle();
				bundle.putSerializable("Inbox", im);
				bundle.putSerializable("AppInfo", appInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();

			} else
				showMessage("", getResString(R.string.error_1004));
		}
	};

	// 因應表單加入轉向網頁按鈕
	private View.OnClickListener btnLinkOnClick1 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Button btn = (Button) v;
			if (Network.isNetworkAvailable()) {
				// Looks the submit node up by a fixed name rather than by the button text, because
				// this button's label carries an extra prefix set in displayReply.
				String Name = "看結果";
				String Id = "";
				String Value = "";
				String Action = "";
				for (String submit : mcontent.SubmitInfo.keySet()) {
					ResultNode oNode = mcontent.SubmitInfo.get(submit);
					if (oNode.Name.equals(Name)) {
						Id = oNode.Id;
						Value = oNode.Value;
						Action = oNode.Action;
					}
				}
				String AppUrl = Value;
				if (!AppUrl.contains("http")) {
					AppUrl = "http://" + AppUrl;
				}
				TripleDesWebServicePushServiceProxy proxy = new TripleDesWebServicePushServiceProxy();
				AppUrl = AppUrl.replace("$SessionId", proxy.getSessionId());
				AppUrl = AppUrl + (AppUrl.contains("?") ? "&" : "?") + "SessionId=" + proxy.getSessionId();
				AppUrl = AppUrl + "&random=" + Math.random();

				/**
				 * 呼叫外部瀏覽器 開啟網頁
				 */
				Uri uri = Uri.parse(AppUrl);
				// ACTION_VIEW hands the URL to whatever external app handles it, and this activity
				// stays open.
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);

			} else
				showMessage("", getResString(R.string.error_1004));
		}
	};

	private View.OnClickListener btnBackOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Returns to the message list with the same AppInfo and closes this screen.
			Intent intent = new Intent(context, MsgActivity.class);
			intent.putExtra("AppInfo", appInfo);
			startActivity(intent);
			finish();
		}
	};

	// 左移事件
	private View.OnClickListener imgleftOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shows both arrows, finds the current page's position and shows the page before it,
			// hiding the left arrow when that is index 0. If no entry matches, count stays 0 and
			// only the indicator and NowPageId move to the first page.
			imgleft.setVisibility(View.VISIBLE);
			imgright.setVisibility(View.VISIBLE);
			int count = 0;
			for (int i = 0; i < pageId.length; i++) {
				String page = pageId[i].trim();
				if (NowPageId == page) {
					DisplayWebView(pageId[i - 1]);
					count = i - 1;
					if (i - 1 == 0) {
						imgleft.setVisibility(View.GONE);
						imgright.setVisibility(View.VISIBLE);
					}
				}
			}
			NowPageId = pageId[count];
			Number(count);
		}
	};

	// 右移事件
	private View.OnClickListener imgrightOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Mirror of the left handler: shows the next page and hides the right arrow when it
			// reaches the last index. Example: with 3 pages, moving from index 1 to 2 equals
			// length-1, so the right arrow disappears.
			imgleft.setVisibility(View.VISIBLE);
			imgright.setVisibility(View.VISIBLE);
			int count = 0;
			for (int i = 0; i < pageId.length; i++) {
				String page = pageId[i].trim();
				if (NowPageId.trim() == page) {
					DisplayWebView(pageId[i + 1]);
					count = i + 1;
					if (i + 1 == pageId.length - 1) {
						imgleft.setVisibility(View.VISIBLE);
						imgright.setVisibility(View.GONE);
					}

				}
			}
			NowPageId = pageId[count];
			Number(count);
		}
	};
	/**
	 * Turns raw touch events from onTouch into fling callbacks on GestureCallBack.
	 */
	private GestureDetector _GestureDetector;
	/**
	 * Static handle on the most recently created instance, assigned in onCreate.
	 */
	public static VoteActivity voteActivity;

	/**
	 * Codes that MyHandler switches on to choose which download toast to show.
	 */
	private final int MSG_FINISH = 1;
	private final int MSG_FAILURE = 2;
	private final int MSG_DOWNING = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: the intent extras and parsed content must be ready, and every view
		// looked up, before actiontabsA builds the first page, because CreateWebView reads
		// mcontent, titlename and both arrow buttons.
		super.onCreate(savedInstanceState);
		// 設定顯示的layout
		setContentView(R.layout.vote);
		context = this;
		voteActivity = this;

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
		// The parser's result replaces the empty MessageContent created on the previous line.
		mcontent = parsexml.MessageParsexml(im.Content, context);

		layout5 = (LinearLayout) findViewById(R.id.linearLayout5);

		titlename = (TextView) findViewById(R.id.TitleName);

		// 附件懸浮按鈕
		ibtnAtt = (ImageButton) findViewById(R.id.ibtnAtt);
		ibtnAtt.setOnClickListener(ibtnAttOnClick);

		// 回上頁按鈕
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(btnBackOnClick);

		// 右移按鈕
		imgright = (ImageButton) findViewById(R.id.imgright);
		imgright.setOnClickListener(imgrightOnClick);

		// 左移按鈕
		imgleft = (ImageButton) findViewById(R.id.imgleft);
		imgleft.setOnClickListener(imgleftOnClick);
		// 設定按鈕透明度
		imgleft.getBackground().setAlpha(150);
		imgright.getBackground().setAlpha(150);

		// The first page has no predecessor; the attachment button stays hidden until
		// CreateWebView sees the attachment flag.
		imgleft.setVisibility(View.GONE);
		ibtnAtt.setVisibility(View.GONE);

		// 核准/同意
		btnOK = (Button) findViewById(R.id.btnOK);
		// 否決/拒絕
		btnCancel = (Button) findViewById(R.id.btnCancel);

		btnLink = (Button) findViewById(R.id.btnLink);

		btnLink1 = (Button) findViewById(R.id.btnLink1);
		// 設定事件連結
		btnOK.setOnClickListener(btnOKOnClick);
		btnCancel.setOnClickListener(btnCancelOnClick);
		btnLink.setOnClickListener(btnLinkOnClick);
		// 設定開啟瀏覽器指定連結事件
		btnLink1.setOnClickListener(btnLinkOnClick1);

		LinearLayout btnlayout = (LinearLayout) findViewById(R.id.btnlayout);
		// The action button bar starts hidden; only DisplayWebView for the ReplyContent page makes
		// it visible.
		btnlayout.setVisibility(View.GONE);

		loadingProgress = (ProgressBar) findViewById(R.id.loadingProcessBar);
		progress_horizontal = (ProgressBar) findViewById(R.id.progress_horizontal);

		actiontabsA();

		imgwidth = 50;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An incoming intent with isExit set to true closes this instance; any other new intent is
		// ignored.
		boolean isExit = intent.getBooleanExtra("isExit", false);
		if (isExit) {
			finish();
		}
	}

	private String getResString(int r) {
		// Returns an empty string when no context has been set yet, instead of looking the
		// resource up.
		if (null == context)
			return "";
		return context.getString(r);
	}

	// 封發按鈕事件選項
	private void SubmitButton(String Name,boolean isCheck){
		
		// 檢查網路
		if (Network.isNetworkAvailable()) {
			// When isCheck is set, every required field is validated first, stopping at the first
			// failure. A TextBox must be non-blank, a checkbox group needs one checked box and a
			// non-blank comment for any checked comment option, and a radio group needs one
			// checked button. A control missing from the screen yields the bpmmsg text.
			if(isCheck){
				//判斷控項是否為null
				String message = "";
				boolean result = true;
				// The loop breaks on the first failing node, so the dialog names only that field.
				for (int i = 0; i < mcontent.ReplyInfo.size(); i++) {
					InputNode iNode = mcontent.ReplyInfo.get(i);
					if (iNode.Type.equals("TextBox")) {
						EditText txt = (EditText) findViewById(iNode.FId);
						if (null == txt) {
							message = getResString(R.string.bpmmsg);
							result = false;
							break;
						}
						if (!iNode.IsNullable) {
							String inputtxt = txt.getText().toString().trim();
							if (inputtxt.equals("")) {
								message = iNode.Name
										+ getResString(R.string.bpm_msg02);
								result = false;
								break;
							}
						}
					} else if (iNode.Type.equals("MultiSelect")
							|| iNode.Type.equals("ChoiceMultiple")) {
						// Starts out failed and turns true when any box is checked, so a required
						// group with nothing checked keeps the "name + bpm_msg02" message.
						if (!iNode.IsNullable) {
							message = iNode.Name
									+ getResString(R.string.bpm_msg02);
							result = false;
							for (int j = 0; j < iNode.Options.size(); j++) {
								OptionNode oNode = iNode.Options.get(j);
								CheckBox cb = (CheckBox) findViewById(oNode.FId);
								if (null == cb) {
									message = getResString(R.string.bpmmsg);
									result = false;
									break;
								}
								if (cb.isChecked()) {
									result = true;
									message = "";
								}
								if (oNode.allowComment) {
									if (cb.isChecked()) {
										// A checkbox option's comment field uses the option's FId
										// + 1, because displayReply reserves the next ID right
										// after a comment-allowing checkbox.
										EditText txt = (EditText) findViewById(oNode.FId + 1);
										if (null == txt) {
											message = getResString(R.string.bpmmsg);
											result = false;
											break;
										}
										String inputtxt = txt.getText()
												.toString().trim();
										if (inputtxt.equals("")) {
											message = iNode.Name
													+ getResString(R.string.bpm_msg02);
											result = false;
											break;
										}
									}
								}
							}
							if (!result)
								break;
						}
					} else if (iNode.Type.equals("SingleSelect")
							|| iNode.Type.equals("MultipleChoice")) {
						if (!iNode.IsNullable) {
							result = false;
							message = iNode.Name
									+ getResString(R.string.bpm_msg02);
							for (int j = 0; j < iNode.Options.size(); j++) {
								OptionNode oNode = iNode.Options.get(j);
								RadioButton rb = (RadioButton) findViewById(oNode.FId);
								if (null == rb) {
									message = getResString(R.string.bpmmsg);
									result = false;
									break;
								}
								if (rb.isChecked()) {
									result = true;
									message = "";
								}
								if (oNode.allowComment) {
									if (rb.isChecked()) {
										// A radio group's comment field ID is stored on the group
										// node's FId, not on the option, following how
										// displayReply numbers it.
										EditText txt = (EditText) findViewById(iNode.FId);
										if (null == txt) {
											message = getResString(R.string.bpmmsg);
											result = false;
											break;
										}
										String inputtxt = txt.getText()
												.toString().trim();
										if (inputtxt.equals("")) {
											message = iNode.Name
													+ getResString(R.string.bpm_msg02);
											result = false;
											break;
										}
									}
								}
							}
							if (!result)
								break;
						}
					}
				}
				if (!result) {
					showMessage(message);
					return;
				}
			}
			
			// Builds the reply by string concatenation: all Params first, then one result element
			// per form node in ReplyInfo order; TextBox text and comment text go through
			// escapeXml.
			String _result = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
			_result += "<content contentType=\"REPLY\">";
			_result += "<params>";
			for (String param : mcontent.Params.keySet()) {
				ParamNode oNode = mcontent.Params.get(param);
				_result += String.format(
						"<param name=\"%s\" value=\"%s\" />",
						oNode.name, oNode.value);
			}
			_result += "</params>";
			_result += "<submitInfo>";
			for (int i = 0; i < mcontent.ReplyInfo.size(); i++) {

				InputNode iNode = mcontent.ReplyInfo.get(i);

				if (iNode.Type.equals("TextBox")) {
					EditText txt = (EditText) findViewById(iNode.FId);
					_result += String.format(
							"<result id=\"%s\" name=\"%s\" value=\"%s\" />",
							iNode.Id, iNode.Name, escapeXml(txt.getText().toString()));
				} else if (iNode.Type.equals("MultiSelect")
						|| iNode.Type.equals("ChoiceMultiple")) {
					// multi joins the values of checked options with "|", e.g. A and C checked
					// gives "A|C". A checked comment option sends the typed comment as its option
					// value and is flagged isSelected, while multi keeps the option's own value.
					String option = "";
					String multi = "";
					for (int j = 0; j < iNode.Options.size(); j++) {
						OptionNode oNode = iNode.Options.get(j);
						CheckBox cb = (CheckBox) findViewById(oNode.FId);
						if (!cb.isChecked()) {
							if (oNode.allowComment) {
								option += String
										.format("<option id=\"%s\" name=\"%s\" value=\"%s\" allowComment=\"%s\" />",
												oNode.Id, oNode.Name,
												oNode.Value, oNode.allowComment
														+ "");
							} else {
								option += String
										.format("<option id=\"%s\" name=\"%s\" value=\"%s\" />",
												oNode.Id, oNode.Name,
												oNode.Value);
							}
						} else {
							if (oNode.allowComment) {
								EditText txt = (EditText) findViewById(oNode.FId + 1);
								String inputtxt = txt.getText().toString()
										.trim();
								option += String
										.format("<option id=\"%s\" name=\"%s\" value=\"%s\" allowComment=\"%s\" isSelected=\"true\" />",
												oNode.Id, oNode.Name, escapeXml(inputtxt),
												oNode.allowComment + "");
							} else {
								option += String
										.format("<option id=\"%s\" name=\"%s\" value=\"%s\" isSelected=\"%s\" />",
												oNode.Id, oNode.Name,
												oNode.Value, "true");
							}
							if (multi.equals("")) {
								multi += oNode.Value;
							} else {
								multi += "|" + oNode.Value;
							}
						}
					}
					_result += String
							.format("<result id=\"%s\" name=\"%s\" value=\"%s\" >",
									iNode.Id, iNode.Name, multi);
					_result += option;
					_result += "</result>";
				} else if (iNode.Type.equals("SingleSelect")
						|| iNode.Type.equals("MultipleChoice")) {
					// value becomes the checked radio option's value; when that option allows a
					// comment, the comment text goes into the option element and value stays
					// empty.
					String option = "";
					String value = "";
					for (int j = 0; j < iNode.Options.size(); j++) {
						OptionNode oNode = iNode.Options.get(j);
						RadioButton rb = (RadioButton) findViewById(oNode.FId);
						if (!rb.isChecked()) {
							if (oNode.allowComment) {
								option += String
										.format("<option id=\"%s\" name=\"%s\" value=\"%s\" allowComment=\"%s\" />",
												oNode.Id, oNode.Name,
												oNode.Value, oNode.allowComment
														+ "");
							} else {
								option += String
										.format("<option id=\"%s\" name=\"%s\" value=\"%s\" />",
												oNode.Id, oNode.Name,
												oNode.Value);
							}
						} else {
							if (oNode.allowComment) {
								EditText txt = (EditText) findViewById(iNode.FId);
								String inputtxt = txt.getText().toString()
										.trim();
								option += String
										.format("<option id=\"%s\" name=\"%s\" value=\"%s\" allowComment=\"%s\" isSelected=\"true\" />",
												oNode.Id, oNode.Name, escapeXml(inputtxt),
												oNode.allowComment + "");
							} else {
								option += String
										.format("<option id=\"%s\" name=\"%s\" value=\"%s\" isSelected=\"%s\" />",
												oNode.Id, oNode.Name,
												oNode.Value, "true");
								value = oNode.Value;
							}
						}
					}
					_result += String
							.format("<result id=\"%s\" name=\"%s\" value=\"%s\" >",
									iNode.Id, iNode.Name, value);
					_result += option;
					_result += "</result>";
				} else if (iNode.Type.equals("Submit")) {
					String option = "";
					String value = "";
					for(String submit:mcontent.SubmitInfo.keySet()){
						ResultNode oNode = mcontent.SubmitInfo.get(submit);
						if (!oNode.Name.equals(Name)) {
							option += String
									.format("<option id=\"%s\" name=\"%s\" value=\"%s\" />",
											oNode.Id, oNode.Name,
											oNode.Value);
						} else {
							option += String
									.format("<option id=\"%s\" name=\"%s\" value=\"%s\" isSelected=\"%s\" />",
											oNode.Id, oNode.Name,
											oNode.Value, "true");
							value = oNode.Value;
						}
						
					}
					_result += String
							.format("<result id=\"%s\" name=\"%s\" value=\"%s\" >",
									iNode.Id, iNode.Name, value);
					_result += option;
					_result += "</result>";
				}
			}
			_result += "</submitInfo>";
			_result += "</content>";

	        // Stored for the background task. The handler is created here on the UI thread before
	        // the task can post through it, and Step tells doInBackground which job to run.
	        OutboxContent = _result;
	        
	        setMyHandler();
	        setTheTask();
	        
			showname = "資料處理中請稍後";
			Step = TaskStep.UploadOutbox;
	        // A fresh TheTask is made on every submit, because an AsyncTask instance can be
	        // executed only once.
	        this.task.execute();
		} else {
			// With no network the handler is still created first, because showHandlerMessage posts
			// through it.
			setMyHandler();
			showHandlerMessage(MessageState.Warning, getResString(R.string.error_1004));
		}
	}

	//上傳回傳內容
	private boolean UploadOutBoxContent(){
		
		// Runs on the background thread and reads btnState and OutboxContent set earlier on the UI
		// thread. It builds an Outbox entry, logs in if there is no session, sends the entry and
		// confirms the send, then updates local state. Returns false on any server failure, after
		// posting a warning.
		boolean state = btnState;
		String content = OutboxContent;
		
		// 現在時間
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentTime = new Date();/* 取得現在的時間 */
		String getdate = formatter.format(currentTime);

		// The time just formatted is parsed back into a Calendar and one day is added, so
		// TransmitTime is the same clock time on the next day, e.g. 10:15:30 becomes 10:15:30 one
		// day later.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(sdf.parse(getdate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.add(Calendar.DAY_OF_MONTH, 1);

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String getdate1 = sdf1.format(c.getTime());

		// Outbox
		Outbox om = new Outbox();
		if (state) {
			// 核准 state = 39
			// Outbox
			om.TxMessageId = UUID.randomUUID().toString();
			om.ChannelCode = im.ChannelCode.toUpperCase();
			om.SourceDomain = AppSettings.getDomainName();
			om.Sender = AppSettings.getAccount();
			om.ReceiverType = "U";
			om.ReceiverList = im.AgentSender;
			// A blank agent sender, or the literal text "null", sends the reply to "WebAgent"
			// instead.
			if (im.AgentSender.trim().equals("")
					|| im.AgentSender.trim().equals("null")) {
				om.ReceiverList = "WebAgent";
			}
			om.BccList = "";
			om.Subject = "RE:" + im.Subject;
			om.Content = content;
			om.ContentType = "REPLY";
			om.AttachmentList = "";
			om.AlertFlag = "false";
			om.MessageId = im.RxMessageId;
			om.State = "10";
			om.TransmitTime = getdate1;
			om.StatusTime = getdate;
			om.StatusLog = getResString(R.string.bpm_msg01) + "[" + im.Subject
					+ "]";
		} else {
			// 回退 state = 29
			// Outbox
			om.TxMessageId = UUID.randomUUID().toString();
			om.ChannelCode = im.ChannelCode.toUpperCase();
			om.SourceDomain = AppSettings.getDomainName();
			om.Sender = AppSettings.getAccount();
			om.ReceiverType = "U";
			// 回傳給AgentSender
			om.ReceiverList = im.AgentSender;
			if (im.AgentSender.trim().equals("")
					|| im.AgentSender.trim().equals("null")) {
				om.ReceiverList = "WebAgent";
			}
			om.BccList = "";
			om.Subject = "UPDATE:" + im.Subject;
			om.Content = content;
			om.ContentType = "UPDATE";
			om.AttachmentList = "";
			om.AlertFlag = "false";
			om.MessageId = im.RxMessageId;
			om.State = "10";
			om.TransmitTime = getdate1;
			om.StatusTime = getdate;
			om.StatusLog = getResString(R.string.bpm_msg01) + "[" + im.Subject
					+ "]";
		}

		// Both branches set AttachmentList to "", so the flag sent here stays "false".
		String attachmentFlag = "false";
		if (!om.AttachmentList.equals(""))
			attachmentFlag = "true";

		// 重新登入
		String ip = AppSettings.getIP();
		String port = AppSettings.getPort();
		String domainName = AppSettings.getDomainName();
		TripleDesWebServicePushServiceProxy proxy = new TripleDesWebServicePushServiceProxy(
				ip, port, domainName);
		// With no session on the proxy, the stored account, password, device type and machine ID
		// are used to log in; a failed login posts its message as a warning, and a successful one
		// returns the new session ID as its message.
		String sessionId = proxy.getSessionId();
		if ("" == sessionId) {
			MachineId machineid = new MachineId(context);
			String deviceType = AppSettings.getDeviceType();
			String account = AppSettings.getAccount();
			String password = AppSettings.getPassword();
			Result result = proxy
					.Login(account, password, deviceType,
							machineid.getMachineId(), context.getPackageName(),
							"", "");
			if (!result.getIsSuccessed()) {
				showHandlerMessage(MessageState.Warning, result.getMessage());
				return false;
			}
			sessionId = result.getMessage();
		}
		boolean res = true;

		// Sending happens in two server calls: VoteTransmitting delivers the entry, then
		// VoteTransmitted confirms it with status "20". The local inbox and outbox change only
		// after both succeed.
		Result result = proxy.VoteTransmitting(sessionId, om.TxMessageId,
				om.ChannelCode, om.Sender, om.ReceiverType, om.ReceiverList,
				om.BccList, om.Subject, om.Content, om.ContentType,
				om.TransmitTime, attachmentFlag, om.AlertFlag, om.SourceDomain,
				"", "");
		if (!result.getIsSuccessed()) {
			showHandlerMessage(MessageState.Warning, result.getMessage());
			res = false;
		} else {
			// 寫入封發內容
			result = proxy.VoteTransmitted(om.TxMessageId, "20", "Success");
			if (!result.getIsSuccessed()) {
				showHandlerMessage(MessageState.Warning, result.getMessage());
				res = false;
			} else {
				res = true;
				// 更新訊息狀態
				if (state) {
					// 核准 state=39
					// 更新Inbox
					ctl.UpdateInboxState(im.RxMessageId, "39");// 更新狀態
					// Updating the in-memory state lets displaybtn, run later by the handler,
					// switch the buttons to the approved layout.
					im.State = "39";
					// 更新Outbox
					om.State = "29"; // 更新狀態
					// 寫入Outbox
					ctl.InsertOutbox(om);
					showHandlerMessage(MessageState.Success, "上傳成功！");
				} else {
					// 回退 state=29
					// 更新Inbox
					ctl.UpdateInboxState(im.RxMessageId,
							"29");// 更新狀態
					// After a rollback the local outbox rows for this message are deleted, and
					// Success2 makes the handler unlock the form again.
					im.State = "29";
					// 刪除Outbox
					ctl.DeleteOutbox(im.RxMessageId);
					showHandlerMessage(MessageState.Success2, "上傳成功！");
				}
			}
		}
		return res;
	}
	
	// 設定Enable
	private void SetEnable(boolean res) {
		// Enables or disables every generated control through the FIds set in displayReply, so it
		// works only after the form has been built. Called with false after an approval and with
		// true after a rollback.
		for (int i = 0; i < mcontent.ReplyInfo.size(); i++) {
			InputNode iNode = mcontent.ReplyInfo.get(i);
			if (iNode.Type.equals("TextBox")) {
				EditText txt = (EditText) findViewById(iNode.FId);
				txt.setEnabled(res);
			} else if (iNode.Type.equals("MultiSelect")
					|| iNode.Type.equals("ChoiceMultiple")) {
				for (int j = 0; j < iNode.Options.size(); j++) {
					OptionNode oNode = iNode.Options.get(j);
					CheckBox cb = (CheckBox) findViewById(oNode.FId);
					cb.setEnabled(res);
					if (oNode.allowComment) {
						EditText txt = (EditText) findViewById(oNode.FId + 1);
						txt.setEnabled(res);
					}
				}
			} else if (iNode.Type.equals("SingleSelect")
					|| iNode.Type.equals("MultipleChoice")) {
				for (int j = 0; j < iNode.Options.size(); j++) {
					OptionNode oNode = iNode.Options.get(j);
					RadioButton rb = (RadioButton) findViewById(oNode.FId);
					rb.setEnabled(res);
					if (oNode.allowComment) {
						EditText txt = (EditText) findViewById(iNode.FId);
						txt.setEnabled(res);
					}
				}
			}
		}
	}

	// 顯示網頁或內建bpm
	private void actiontabsA() {
		CreateWebView();
	}

	// 建置網頁
	private void CreateWebView() {
		// Sizes pageId as the view count plus one for attachments and one for a reply form, e.g. 3
		// views, attachments and a form give v1, v2, v3, "Attachment", "ReplyContent". Only the
		// first view is rendered now, setting the title and NowPageId.
		int icount = 0;
		int result = 0;

		if (im.AttachmentFlag.equals("true")) {
			result++;
		}
		if (mcontent.ReplyInfo.size() > 0) {
			result++;
		}

		pageId = new String[mcontent.View.size() + result];
		for (int key = 0; key < mcontent.View.size(); key++) {
			// 取值
			String id = mcontent.View.get(key).Id;
			String name = mcontent.View.get(key).Name;

			if (icount != 0) {
				pageId[icount] = id;
				icount++;
			} else {
				// 設定網頁內容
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
		// 內建bpm select

		if (mcontent.ReplyInfo.size() > 0) {
			pageId[icount] = "ReplyContent";
			icount++;
		}

		// A single page leaves nothing to move to, so the right arrow is hidden.
		if (1 == icount)
			imgright.setVisibility(View.GONE);

		if (1 == mcontent.ReplyInfo.size()) {

		}

		// With no pages both arrows are hidden.
		if (0 == icount) {
			imgleft.setVisibility(View.GONE);
			imgright.setVisibility(View.GONE);
		}
		Number(0);

	}

	// 切頁icon設定
	public void Number(int count) {

		// Rebuilds the indicator from scratch with one inflated dot per page; only the current
		// page shows its 1-based number, e.g. count 2 labels the third dot "3" and leaves the
		// others blank.
		layout5.removeAllViews();

		for (int i = 0; i < pageId.length; i++) {
			new View(this);
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View mylayoutview = li.inflate(R.layout.imagelayout, null);

			ImageButton v = (ImageButton) mylayoutview
					.findViewById(R.id.imageView1);
			TextView t = (TextView) mylayoutview.findViewById(R.id.textView1);

			v.setBackgroundResource(R.drawable.round_16);
			if (i == count) {
				t.setText(i + 1 + "");
				layout5.addView(mylayoutview);
			} else {
				t.setText("");
				layout5.addView(mylayoutview);
			}
		}
	}

	// 顯示網頁
	private void DisplayWebView(String tag) {
		
		// Hides the button bar and both progress bars, then renders the page for tag: a matching
		// view ID loads that view's HTML, "Reply" renders stored outbox replies as HTML,
		// "Attachment" shows the file list, and "ReplyContent" builds the native form with the
		// buttons visible.
		LinearLayout btnlayout = (LinearLayout) findViewById(R.id.btnlayout);
		btnlayout.setVisibility(View.GONE);
		
		progress_horizontal.setVisibility(android.view.View.GONE);
		loadingProgress.setVisibility(android.view.View.GONE);
		
		for (int key = 0; key < mcontent.View.size(); key++) {
			// 取值
			String id = mcontent.View.get(key).Id;
			String name = mcontent.View.get(key).Name;
			// 設定網頁內容
			if (tag == id) {
				titlename.setText(name);
				String content = mcontent.View.get(key).Content;
				setWebLayout(content);
			}
		}

		// select bpm select
		if ("Reply" == tag) {
			titlename.setText(getResString(R.string.bpm_msg01));
			List<Reply> plist = ctl.getOutboxContent(im.RxMessageId);
			String content = ReplyHTML(plist);
			setWebLayout(content);
		}

		// 附件
		if ("Attachment" == tag) {
			titlename.setText(getString(R.string.attachment));
			alAttachment = ctl.getInboxAttachment(im.MessageId);

			LinearLayout weblayout1 = (LinearLayout) findViewById(R.id.weblayout);
			weblayout1.removeAllViews();

			LinearLayout web2layout = (LinearLayout) findViewById(R.id.web2layout);
			web2layout.removeAllViews();
			ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
			scrollView1.setVisibility(View.GONE);

			// The attachment list goes into the attlayout container, which also becomes the
			// weblayout field until setWebLayout looks the layouts up again.
			weblayout = (LinearLayout) findViewById(R.id.attlayout);
			weblayout.removeAllViews();
			// An empty attachment list leaves the page blank, with the containers already cleared.
			if (alAttachment.size() == 0) {

				return;
			}
			ListView listview = new ListView(this);
			listview.setLayoutParams(new ViewGroup.LayoutParams(FP, FP));

			attAdapter = new AttachmentAdapter(context, alAttachment);

			listview.setSelection(0);
			listview.setAdapter(attAdapter);
			listview.setOnItemClickListener(listenerAttachment);
			weblayout.addView(listview);
		}

		// 內建
		if ("ReplyContent" == tag) {
			List<Reply> plist = new ArrayList<Reply>();

			btnlayout.setVisibility(View.VISIBLE);

			titlename.setText(getString(R.string.bpm_msg01));
			// State "39" means already answered: the stored vote content is passed in, so
			// displayReply fills and locks the fields. Otherwise an empty list gives an editable
			// form.
			if (!im.State.equals("39"))
				// 顯示因應表單欄位值
				displayReply(mcontent, plist);
			else {
				// 顯示回簽內容
				plist = ctl.getOutboxVoteContent(im.RxMessageId);
				displayReply(mcontent, plist);
			}
		}
	}

	// 設定網頁
	private void setWebLayout(String content) {
		String ip = AppSettings.getIP();
		String port = AppSettings.getPort();
		String sslstate = AppSettings.getSSLState();
		String sslhttp = "http";
		if (sslstate.equals("Y")) {
			sslhttp = "https";
		}
		String httpPath = String.format("%s://%s:%s", sslhttp, ip, port);
		String s = content.replace("$HttpPath", httpPath);

		// Hides the form's scroll view and clears all three containers, so only the new WebView is
		// visible.
		ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		scrollView1.setVisibility(View.GONE);

		attlayout = (LinearLayout) findViewById(R.id.attlayout);
		attlayout.removeAllViews();
		weblayout = (LinearLayout) findViewById(R.id.weblayout);
		weblayout.removeAllViews();
		web2layout = (LinearLayout) findViewById(R.id.web2layout);
		web2layout.removeAllViews();
		WebView wview = new WebView(this);
		// Loads the HTML string directly, with about:blank as the base URL.
		wview.loadDataWithBaseURL("about:blank", s, "text/html", "UTF-8", null);
		wview.setLayoutParams(new ViewGroup.LayoutParams(FP, FP));
		WebSettings webSettings = wview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true); // 顯示放大縮小
		// 开启 DOM storage 功能
		wview.getSettings().setDomStorageEnabled(true);

		wview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wview.setWebChromeClient(new WebChromeClient() {
			/**
			 * 顯示網頁讀取狀態
			 */
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// The thin bar follows the load progress and is hidden and reset once it reaches
				// 100.
				progress_horizontal.setProgress(newProgress);
				if (newProgress == 100) {
					progress_horizontal
							.setVisibility(android.view.View.INVISIBLE);
					progress_horizontal.setProgress(0);
				}
			}

			// 詢問使用者是否允許定位
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				// Asks the user; OK grants location to that origin and Cancel denies it, and in
				// both cases the choice is not retained.
				new AlertDialog.Builder(context)
						.setMessage(getString(R.string.geolocation_prompt, origin))
						.setPositiveButton(getResString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						})
						.setNegativeButton(getResString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						}).show();
			}
		});

		wview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				progress_horizontal.setVisibility(android.view.View.VISIBLE);
				loadingProgress.setVisibility(android.view.View.VISIBLE);

				super.onPageStarted(view, url, favicon);
			}

			/**
			 * 攔截網址撥打電話要求
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// tel: links are handed to a dialer through ACTION_VIEW, and returning true stops
				// the WebView from loading them; every other URL returns false and loads in place.
				boolean res = false;
				if (!url.startsWith("file://")
						&& !url.startsWith("file:///")) {
					if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(url));
						startActivity(intent);
						res = true;
					}
				}
				return res;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				loadingProgress.setVisibility(android.view.View.GONE);
				progress_horizontal.setVisibility(android.view.View.GONE);
				progress_horizontal.setProgress(0);

				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				loadingProgress.setVisibility(android.view.View.GONE);
				// A load error hides the spinner and shows the network error dialog.
				showMessage("", getResString(R.string.error_1004));
			}
		});
		web2layout.addView(wview);

	}

	// 因應表單顯示回簽內容
	private void displayReply(MessageContent mcontent, List<Reply> plist) {
		// Builds the reply form natively in the scroll view. Example: a TextBox, then a checkbox
		// group whose second of three options allows a comment, gives EditText 100, checkboxes
		// 500, 501 and 503, and comment field 502. Matching entries in plist prefill the fields
		// and disable them.
		ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		scrollView1.setVisibility(View.VISIBLE);

		attlayout = (LinearLayout) findViewById(R.id.attlayout);
		attlayout.removeAllViews();
		LinearLayout weblayout = (LinearLayout) findViewById(R.id.weblayout);
		weblayout.removeAllViews();
		LinearLayout web2layout = (LinearLayout) findViewById(R.id.web2layout);
		web2layout.removeAllViews();
		weblayout.setBackgroundResource(R.color.white_color);

		int count = txtid;
		int cdcount = cbid;

		for (int i = 0; i < mcontent.ReplyInfo.size(); i++) {

			InputNode iNode = mcontent.ReplyInfo.get(i);
			if (iNode.Type.equals("Label")) {
				LinearLayout layout1 = new LinearLayout(context);
				layout1.setLayoutParams(new LinearLayout.LayoutParams(
						m_display.getWidth() - 10, WC));
				layout1.setOrientation(LinearLayout.HORIZONTAL);

				TextView lbl = new TextView(context);
				lbl.setTextColor(Color.BLACK);
				lbl.setText(iNode.Name + ":" + iNode.InnerText);
				lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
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
				layout1.setLayoutParams(new LinearLayout.LayoutParams(
						m_display.getWidth() - 10, WC));
				layout1.setOrientation(LinearLayout.HORIZONTAL);
				layout1.setBackgroundResource(R.color.gray_color);

				TextView lbl = new TextView(context);
				lbl.setTextColor(Color.BLACK);
				lbl.setText(iNode.Name);
				lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
				lbl.setLayoutParams(new LinearLayout.LayoutParams(WC, WC));
				layout1.addView(lbl);

				weblayout.addView(layout1);

				TextView lblSpace = new TextView(context);
				lblSpace.setLayoutParams(new LinearLayout.LayoutParams(3, 3));
				lblSpace.setText("  ");

				weblayout.addView(lblSpace);
			} else if (iNode.Type.equals("TextBox")) {
				LinearLayout layout1 = new LinearLayout(context);
				layout1.setLayoutParams(new LinearLayout.LayoutParams(
						m_display.getWidth() - 10, WC));
				layout1.setOrientation(LinearLayout.VERTICAL);

				LinearLayout layout2 = new LinearLayout(context);
				layout2.setLayoutParams(new LinearLayout.LayoutParams(
						m_display.getWidth() - 10, WC));
				layout2.setOrientation(LinearLayout.HORIZONTAL);

				TextView lblIsNullable = new TextView(context);
				lblIsNullable.setLayoutParams(new LinearLayout.LayoutParams(
						WC, FP));

				if (!iNode.IsNullable) {
					lblIsNullable.setBackgroundResource(R.color.green1_color);
					lblIsNullable.setText("  ");
					layout2.addView(lblIsNullable);
				}

				TextView lbl = new TextView(context);
				lbl.setText(iNode.Name);
				lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
				lbl.setLayoutParams(new LinearLayout.LayoutParams(WC, WC));
				layout2.addView(lbl);

				layout1.addView(layout2);

				EditText txt = new EditText(context);
				txt.setId(count);
				// Saving the ID on the node is what lets validation, submission and SetEnable find
				// this EditText later.
				iNode.FId = count;
				String value = iNode.DefaultValue;
				// A default of "$Today" becomes the current date in yyyy/MM/dd form.
				if (iNode.DefaultValue.equals("$Today")) {
					String dateValue = "";
					Date date = new Date();
					if (null != date) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy/MM/dd");
						dateValue = sdf.format(date);
					}
					value = value.replace("$Today", dateValue);
				}
				txt.setText(value);
				txt.setEnabled(true);
				String values = "";
				// A stored answer for this field overrides the default and locks the field; if
				// several replies match, the last one is used.
				for (Reply r : plist) {
					if (r.id.equals(iNode.Id)) {
						values = r.Value;
					}
				}
				if (!values.equals("")) {
					txt.setEnabled(false);
					txt.setText(values);
				}
				txt.setHint(iNode.Name + "                   ");

				txt.setLayoutParams(new LinearLayout.LayoutParams(FP, WC));
				layout1.addView(txt);

				weblayout.addView(layout1);

				TextView lblSpace = new TextView(context);
				lblSpace.setLayoutParams(new LinearLayout.LayoutParams(3, 3));
				lblSpace.setText("  ");

				weblayout.addView(lblSpace);
				count++;
			} else if (iNode.Type.equals("MultiSelect")
					|| iNode.Type.equals("ChoiceMultiple")) {
				LinearLayout layout2 = new LinearLayout(context);
				layout2.setLayoutParams(new LinearLayout.LayoutParams(
						m_display.getWidth() - 10, WC));
				layout2.setOrientation(LinearLayout.VERTICAL);

				LinearLayout layout1 = new LinearLayout(context);
				layout1.setLayoutParams(new LinearLayout.LayoutParams(
						m_display.getWidth() - 10, WC));
				layout1.setOrientation(LinearLayout.HORIZONTAL);
				layout1.setBackgroundResource(R.color.gray_color);

				TextView lblIsNullable = new TextView(context);
				lblIsNullable.setLayoutParams(new LinearLayout.LayoutParams(
						WC, FP));

				if (!iNode.IsNullable) {
					lblIsNullable.setBackgroundResource(R.color.green1_color);
					lblIsNullable.setText("  ");
					layout1.addView(lblIsNullable);
				}

				TextView lbl = new TextView(context);
				lbl.setText(iNode.Name);
				lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
				lbl.setLayoutParams(new LinearLayout.LayoutParams(WC, WC));
				layout1.addView(lbl);

				layout2.addView(layout1);

				String values = "";
				for (Reply r : plist) {
					if (r.id.equals(iNode.Id)) {
						values = r.Value;
					}
				}
				boolean allowComment = false;
				String otherVlue = "";
				int txtId = 0;

				LinearLayout layout3 = new LinearLayout(context);
				layout3.setLayoutParams(new LinearLayout.LayoutParams(
						m_display.getWidth() - 10, WC));
				layout3.setOrientation(LinearLayout.VERTICAL);
				layout3.setPadding(imgwidth, 0, 5, 0); // 調整checkbox位置
				for (int j = 0; j < iNode.Options.size(); j++) {
					OptionNode oNode = iNode.Options.get(j);

					CheckBox cb = new CheckBox(context);
					cb.setTextColor(Color.BLACK);
					cb.setText(oNode.Name);
					cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
					cb.setId(cdcount);
					oNode.FId = cdcount;

					// Initial state comes from IsSelected, and an option whose DefaultValue
					// contains its own Id is forced on. When a stored answer exists, the box is
					// checked only if its value appears among the "|"-separated values, e.g. "A|C"
					// checks the options valued A and C.
					cb.setChecked(oNode.IsSelected);
					cb.setEnabled(true);

					if (oNode.DefaultValue.contains(oNode.Id)) {
						cb.setChecked(true);
					}
					if (!values.equals("")) {
						cb.setEnabled(false);
						boolean res = false;
						String _values = values.replace("|", "@");
						String[] valesstr = _values.split("@");
						for (int k = 0; k < valesstr.length; k++) {
							if (valesstr[k].equals(oNode.Value)) {
								res = true;
								break;
							}
						}
						cb.setChecked(res);
					}
					cb.setLayoutParams(new LinearLayout.LayoutParams(FP, WC));
					layout3.addView(cb);
					cdcount++;

					if (oNode.allowComment) {
						// The ID right after this checkbox is reserved for the comment field,
						// which matches SubmitButton's FId + 1 lookup. A stored comment for this
						// option is picked up, and its checkbox is forced on.
						txtId = cdcount;
						allowComment = true;
						for (Reply r : plist) {
							if (r.id.equals(iNode.Id)) {
								for (int k = 0; k < r.Options.size(); k++) {
									OptionNode oNode2 = r.Options.get(k);
									if (oNode2.Id.equals(oNode.Id)) {
										otherVlue = oNode2.Value;
										cb.setChecked(true);
									}
								}
							}
						}

						cdcount++;
					}
				}

				// One comment EditText is added per group, using the ID reserved by the last
				// comment-allowing option; it is also stored on the group node.
				if (allowComment) {

					EditText txt = new EditText(context);
					txt.setId(txtId);
					iNode.FId = txtId;

					String value = otherVlue;
					if (iNode.DefaultValue.equals("$Today")) {
						String dateValue = "";
						Date date = new Date();
						if (null != date) {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy/MM/dd");
							dateValue = sdf.format(date);
						}
						value = value.replace("$Today", dateValue);
					}
					txt.setText(value);
					txt.setEnabled(true);
					if (!values.equals("")) {
						txt.setEnabled(false);
					}
					layout3.addView(txt);
				}
				layout2.addView(layout3);
				weblayout.addView(layout2);

				TextView lblSpace = new TextView(context);
				lblSpace.setLayoutParams(new LinearLayout.LayoutParams(3, 3));
				lblSpace.setText("  ");

				weblayout.addView(lblSpace);

			} else if (iNode.Type.equals("SingleSelect")
					|| iNode.Type.equals("MultipleChoice")) {

				LinearLayout layout2 = new LinearLayout(context);
				layout2.setLayoutParams(new LinearLayout.LayoutParams(
						m_display.getWidth() - 10, WC));
				layout2.setOrientation(LinearLayout.VERTICAL);

				LinearLayout layout1 = new LinearLayout(context);
				layout1.setLayoutParams(new LinearLayout.LayoutParams(
						m_display.getWidth() - 10, WC));
				layout1.setOrientation(LinearLayout.HORIZONTAL);
				layout1.setBackgroundResource(R.color.gray_color);

				TextView lblIsNullable = new TextView(context);
				lblIsNullable.setLayoutParams(new LinearLayout.LayoutParams(
						WC, FP));
				if (!iNode.IsNullable) {
					lblIsNullable.setBackgroundResource(R.color.green1_color);
					lblIsNullable.setText("  ");
					layout1.addView(lblIsNullable);
				}

				TextView lbl = new TextView(context);
				lbl.setText(iNode.Name);
				lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
				lbl.setLayoutParams(new LinearLayout.LayoutParams(WC, WC));
				layout1.addView(lbl);
				layout2.addView(layout1);

				String values = "";
				for (Reply r : plist) {
					if (r.id.equals(iNode.Id)) {
						values = r.Value;
					}
				}

				LinearLayout layout3 = new LinearLayout(context);
				layout3.setLayoutParams(new LinearLayout.LayoutParams(
						m_display.getWidth() - 10, WC));
				layout3.setOrientation(LinearLayout.VERTICAL);
				layout3.setPadding(imgwidth, 0, 5, 0); // 調整radiobutton位置

				boolean allowComment = false;
				String otherVlue = "";

				RadioGroup rg = new RadioGroup(context);
				for (int j = 0; j < iNode.Options.size(); j++) {
					OptionNode oNode = iNode.Options.get(j);

					RadioButton rb = new RadioButton(context);
					rb.setTextColor(Color.BLACK);
					rb.setText(oNode.Name);
					rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
					rb.setId(cdcount);
					oNode.FId = cdcount;
					rb.setChecked(oNode.IsSelected);
					rb.setEnabled(true);

					// Here the group's DefaultValue is checked for the option Id, unlike
					// checkboxes, which check the option's own DefaultValue.
					if (iNode.DefaultValue.contains(oNode.Id)) {
						rb.setChecked(true);
					}
					boolean rbcheck = false;
					// With a stored answer the button is locked, and it is checked when the stored
					// value contains its option value; an option with an empty value stays
					// unchecked because the stored value is non-empty here.
					if (!values.equals("")) {
						rb.setEnabled(false);
						if (values.contains(oNode.Value)) {
							if (oNode.Value.equals("")) {

								if (values.equals(oNode.Value)) {
									rb.setChecked(true);
									rbcheck = true;
								} else {
									rb.setChecked(false);
									rbcheck = false;
								}

							} else {
								rb.setChecked(true);
								rbcheck = true;
							}
						} else {
							rb.setChecked(false);
						}
					}

					rb.setLayoutParams(new LinearLayout.LayoutParams(FP, WC));
					rg.addView(rb);
					cdcount++;

					if (oNode.allowComment) {
						allowComment = true;
						for (Reply r : plist) {
							if (r.id.equals(iNode.Id)) {
								for (int k = 0; k < r.Options.size(); k++) {
									OptionNode oNode2 = r.Options.get(k);
									if (oNode2.Id.equals(oNode.Id)) {
										otherVlue = oNode2.Value;
										rb.setChecked(rbcheck);
									}
								}
							}
						}
					}
				}
				layout3.addView(rg);

				if (allowComment) {

					EditText txt = new EditText(context);
					// The radio group's comment field takes the next ID after all its buttons, and
					// the group node's FId points to it, which is where SubmitButton and SetEnable
					// look.
					txt.setId(cdcount);
					iNode.FId = cdcount;
					String value = otherVlue;
					if (iNode.DefaultValue.equals("$Today")) {
						String dateValue = "";
						Date date = new Date();
						if (null != date) {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy/MM/dd");
							dateValue = sdf.format(date);
						}
						value = value.replace("$Today", dateValue);
					}
					txt.setText(value);
					txt.setEnabled(true);
					if (!values.equals("")) {
						txt.setEnabled(false);
					}
					txt.setPadding(35, 0, 5, 0); // 調整輸入框位置
					layout3.addView(txt);
					cdcount++;
				}

				layout2.addView(layout3);
				weblayout.addView(layout2);
				TextView lblSpace = new TextView(context);
				lblSpace.setLayoutParams(new LinearLayout.LayoutParams(3, 3));
				lblSpace.setText("  ");

				weblayout.addView(lblSpace);
			}
			// After the last node the bottom buttons are set up from SubmitInfo: a Value of "OK"
			// in any case labels btnOK, "CANCEL" labels btnCancel, and Action "link" labels
			// btnLink. btnLink1 is hidden again at the end.
			if (i == mcontent.ReplyInfo.size() - 1) {
				btnOK.setVisibility(View.GONE);
				btnCancel.setVisibility(View.GONE);
				btnLink.setVisibility(View.GONE);
				btnLink1.setVisibility(View.GONE);
				for(String submit:mcontent.SubmitInfo.keySet()){
					ResultNode rNode = mcontent.SubmitInfo.get(submit);
					if (rNode.Value.toUpperCase().equals("OK")) {
						btnOK.setVisibility(View.VISIBLE);
						btnOK.setText(rNode.Name);
					} else if (rNode.Value.toUpperCase().equals("CANCEL")) {
						btnCancel.setVisibility(View.VISIBLE);
						btnCancel.setText(rNode.Name);
					}
					
					if (rNode.Action.equals("link")) {
						btnLink.setVisibility(View.VISIBLE);
						btnLink1.setVisibility(View.VISIBLE);
						btnLink.setText(rNode.Name);
						btnLink1.setText("另開" + rNode.Name);
					}
				}
				
				btnLink1.setVisibility(View.GONE);
			}
		}
		// Button enabling depends on the message state, so it runs after the form is built.
		displaybtn();
	}

	// 顯示按扭
	private void displaybtn() {
		// Before approval, when the state is not "39", only OK is enabled and shown blue. After
		// approval OK is disabled, the others are enabled and shown blue, and the container is
		// disabled.
		btnOK.setEnabled(true);
		btnCancel.setEnabled(true);
		btnLink.setEnabled(true);
		btnLink1.setEnabled(true);
		weblayout.setEnabled(true);

		if (!im.State.equals("39")) {
			btnOK.setBackgroundResource(R.drawable.buttonblue);
			btnCancel.setBackgroundResource(R.drawable.buttonwhite);
			btnLink.setBackgroundResource(R.drawable.buttonwhite);
			btnLink1.setBackgroundResource(R.drawable.buttonwhite);
			
			btnCancel.setEnabled(false);
			btnLink.setEnabled(false);
			btnLink1.setEnabled(false);
		} else {
			weblayout.setEnabled(false); // 設定表單不可編輯
			// 設定按鈕顏色
			btnOK.setBackgroundResource(R.drawable.buttonwhite);
			btnCancel.setBackgroundResource(R.drawable.buttonblue);
			btnLink.setBackgroundResource(R.drawable.buttonblue);
			btnLink1.setBackgroundResource(R.drawable.buttonblue);

			btnOK.setEnabled(false);
		}

	}

	// 設定BPM選項
	private String[] submits;
	/**
	 * Offers the SubmitInfo names as a list, with which indexing into submits in the map's
	 * iteration order. A valid choice builds rcontent with copied Params and one result per field
	 * keyed by node Id, plus a "result" entry for the chosen action. It then writes the reply to
	 * the local outbox, sets the inbox state to 39 and returns to the message list, without any
	 * server call.
	 */
	private void showbpmDialog() {
		AlertDialog.Builder _builder = new AlertDialog.Builder(context);
		//設定Dialog Title
		_builder.setTitle(getResString(R.string.bpm_check));
		//設定取消按鈕事件
		_builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		//設定Dialog項目
		submits = new String[mcontent.SubmitInfo.size()];
		int i = 0;
		for(String submit:mcontent.SubmitInfo.keySet()){
			ResultNode rNode = mcontent.SubmitInfo.get(submit);
			submits[i] = rNode.Name;
			i++;
		}
		
		_builder.setItems(submits,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//判斷控項是否為null
						String message = "";
						// Unlike SubmitButton, this validation checks only that required fields
						// are filled or selected and ignores comment fields.
						boolean result = true;
						for (int i = 0; i < mcontent.ReplyInfo.size(); i++) {
							InputNode iNode = mcontent.ReplyInfo.get(i);
							if (iNode.Type.equals("TextBox")) {
								EditText txt = (EditText) findViewById(iNode.FId);		
								if(null == txt){
									message = getResString(R.string.bpmmsg);
									result = false;
									break;
								}
								if (!iNode.IsNullable) {
									String inputtxt = txt.getText().toString()
											.trim();
									if (inputtxt.equals("")) {
										message = iNode.Name
												+ getResString(R.string.bpm_msg02);
										result = false;
										break;
									}
								}
							} else if (iNode.Type.equals("MultiSelect")
									|| iNode.Type.equals("ChoiceMultiple")) {
								if (!iNode.IsNullable) {
									message = iNode.Name
											+ getResString(R.string.bpm_msg02);
									result = false;
									for (int j = 0; j < iNode.Options.size(); j++) {
										OptionNode oNode = iNode.Options
												.get(j);
										CheckBox cb = (CheckBox) findViewById(oNode.FId);
										if(null == cb){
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
							} else if (iNode.Type.equals("SingleSelect")
									|| iNode.Type.equals("MultipleChoice")) {
								if (!iNode.IsNullable) {
									message = iNode.Name
											+ getResString(R.string.bpm_msg02);
									result = false;
									for (int j = 0; j < iNode.Options.size(); j++) {
										OptionNode oNode = iNode.Options
												.get(j);
										RadioButton rb = (RadioButton) findViewById(oNode.FId);
										if(null == rb){
											message = getResString(R.string.bpmmsg);
											result = false;
											break;
										}
										if (rb.isChecked()) {
											result = true;
											message = "";
										}
									}
									if (!result)
										break;
								}
							}
						}
						if (result) {
							// 寫入本地資料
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
									EditText txt = (EditText) findViewById(iNode.FId);
									ResultNode rNode = new ResultNode();
									rNode.Id = iNode.Id;
									rNode.Name = iNode.Name;
									rNode.Value = txt.getText().toString();
									_result.put(rNode.Id, rNode);
								} else if (iNode.Type.equals("MultiSelect")
										|| iNode.Type.equals("ChoiceMultiple")) {
									String multi = "";
									for (int j = 0; j < iNode.Options.size(); j++) {
										OptionNode oNode = iNode.Options
												.get(j);
										CheckBox cb = (CheckBox) findViewById(oNode.FId);
										if (cb.isChecked()) {
											if (multi.equals("")) {
												multi += oNode.Value;
											} else {
												multi += "|" + oNode.Value;
											}
										}
									}
									ResultNode rNode = new ResultNode();
									rNode.Id = iNode.Id;
									rNode.Name = iNode.Name;
									rNode.Value = multi;
									_result.put(rNode.Id, rNode);
								} else if (iNode.Type.equals("SingleSelect")
										|| iNode.Type.equals("MultipleChoice")) {
									String value = "";
									for (int j = 0; j < iNode.Options.size(); j++) {
										OptionNode oNode = iNode.Options
												.get(j);
										RadioButton rb = (RadioButton) findViewById(oNode.FId);
										if (rb.isChecked()) {
											value = oNode.Value;
										}
									}
									ResultNode rNode = new ResultNode();
									rNode.Id = iNode.Id;
									rNode.Name = iNode.Name;
									rNode.Value = value;
									_result.put(rNode.Id, rNode);
								} else if (iNode.Type.equals("Submit")) {
									
									for(String submit:mcontent.SubmitInfo.keySet()){
										ResultNode oNode = mcontent.SubmitInfo.get(submit);
										if(oNode.Name.equals(submits[which].toString())){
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
							// If the local insert fails an error is shown and the screen stays
							// open, with the inbox state unchanged.
							if (!AddOutBox()) {
								showMessage(getResString(R.string.resultcode_1029));
								return;
							}
							ctl.UpdateInboxState(im.RxMessageId,"39");
							// 返回離開
							Intent intent = new Intent(context,
									MsgActivity.class);
							intent.putExtra("AppInfo", appInfo);
							startActivity(intent);
							finish();
						}else{
							showMessage(message);
						}
					}
				});
		_builder.show();

	}

	// ReplyContent
	private String ReplyContent() {

		// Serializes rcontent into the same REPLY envelope as SubmitButton, with one flat result
		// element per stored ResultNode and only the values escaped.
		String _result = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
		_result += "<content contentType=\"REPLY\">";
		_result += "<params>";
		for (String param : rcontent.Params.keySet()) {
			ParamNode pNode = rcontent.Params.get(param);
			_result += String.format("<param name=\"%s\" value=\"%s\" />",
					pNode.name, pNode.value);
		}
		_result += "</params>";
		_result += "<submitInfo>";
		for(String submit:rcontent.SubmitInfo.keySet()){
			ResultNode rNode = rcontent.SubmitInfo.get(submit);
			_result += String.format(
					"<result id=\"%s\" name=\"%s\" value=\"%s\" />",
					rNode.Id, rNode.Name, escapeXml(rNode.Value));
		}
		_result += "</submitInfo>";
		_result += "</content>";
		return _result;
	}

	// 轉義XML屬性值中的特殊字元；用數字參照，因ParseXml讀回時先還原一層 &lt; &gt; &amp;
	private static String escapeXml(String value) {
		// "&" is replaced first so the entities added by the later replacements are not escaped
		// again, e.g. a<b & "c" becomes a&#60;b &#38; &#34;c&#34;.
		return value.replace("&", "&#38;").replace("<", "&#60;").replace(">", "&#62;").replace("\"", "&#34;");
	}

	// AddOutBox
	private boolean AddOutBox() {

		// 現在時間
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Builds a local outbox entry addressed to the message's Sender. StatusTime is now, and
		// TransmitTime is now with the minutes set to 30, e.g. 14:05:12 gives 14:30:12 in the same
		// hour. Returns the controller's insert result.
		Date currentTime = new Date();/* 取得現在的時間 */
		String getdate = formatter.format(currentTime);

		SimpleDateFormat formatter1 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date currentTime1 = new Date();

		currentTime1.setMinutes(30);
		String getdate1 = formatter1.format(currentTime1);

		Outbox outbox = new Outbox();

		outbox.TxMessageId = UUID.randomUUID().toString();
		outbox.ChannelCode = im.ChannelCode.toUpperCase();
		outbox.SourceDomain = AppSettings.getDomainName();
		outbox.Sender = AppSettings.getAccount();
		outbox.ReceiverType = "U";
		outbox.ReceiverList = im.Sender;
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
		outbox.StatusLog = getResString(R.string.bpm_msg01) + "[" + im.Subject
				+ "]";
		return ctl.InsertOutbox(outbox);
	}

	// 回簽內容加入網頁句子
	private String ReplyHTML(List<Reply> plist) {

		// 判斷是否為核准或否決
		Map<String, String> htSubmit = new Hashtable<String, String>();
		// Maps each submit Value to its display Name so a stored action code shows as its label,
		// e.g. Value "OK" named "Approve" shows "Approve". A duplicate Value keeps the later Name,
		// and a null key or value would throw, since Hashtable rejects nulls.
		for(String submit:mcontent.SubmitInfo.keySet()){
			ResultNode rNode = mcontent.SubmitInfo.get(submit);
			htSubmit.put(rNode.Value, rNode.Name);
		}

		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">  ");
		sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">  ");
		sb.append("<head>  ");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />  ");
		sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no, minimum-scale=1.0, maximum-scale=1.0\" />  ");
		sb.append("<title></title>  ");
		// 樣式設定
		sb.append("<style type=\"text/css\">    ");

		sb.append("body{   margin: 4px 6px 0px 6px;   color: #E7E7E7;  }    ");

		sb.append("div#content{margin: 0px;   width:100%;   height:100%;   font-size:16px;   vertical-align:text-top;   font-family: \"微軟正黑體\", \"新細明體\", \"細明體\", \"標楷體\";      }    ");

		sb.append("ul{list-style-type:none ; clear:both; margin:0 0 12px 0; padding:0; }    ");

		sb.append("ui{    border: 1px solid   #2A2A2A;   color:      #ffffff;   font-weight: bold;   text-shadow: 0 -1px 1px #000000;      -moz-border-radius: 12px;      -webkit-border-radius: 12px;       border-radius: 12px;  }    ");

		sb.append("div.blue ul li.title{         ");
		sb.append("margin: 0px;     ");
		sb.append("padding:8px 4px 8px 8px;     ");
		sb.append("border:dashed 0px #000000;              ");
		sb.append("-moz-border-radius-topleft: 16px;       -webkit-border-top-left-radius:16px;       border-top-left-radius:16px;      -moz-border-radius-topright: 16px;       -webkit-border-top-right-radius:16px;       border-top-right-radius:16px;   ");
		sb.append("text-shadow: 0 -1px 1px #333;   ");
		sb.append("color:#ffffff;    ");
		sb.append("background-image:-moz-linear-gradient(top,#81A8CE,#5E87B0);    ");
		sb.append("background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#81A8CE),color-stop(1,#5E87B0));    ");
		sb.append("-ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#81A8CE',EndColorStr='#5E87B0')\"  ");
		sb.append("}   ");

		sb.append("li.bottom{   ");
		sb.append("color:#333;   ");
		sb.append("-moz-border-radius-bottomright:16px;   ");
		sb.append("-webkit-border-bottom-right-radius:16px;   ");
		sb.append("border-bottom-right-radius:16px;   ");
		sb.append("-moz-border-radius-bottomleft:16px;      ");
		sb.append("-webkit-border-bottom-left-radius:16px;     ");
		sb.append("border-bottom-left-radius:16px;  ");
		sb.append("}    ");

		sb.append("li{   ");
		sb.append("margin: 0px;   ");
		sb.append("padding:8px 8px 8px 8px;   ");
		sb.append("border: 1px solid #ccc;   ");
		sb.append("color:#333;   ");
		sb.append("background-image:-moz-linear-gradient(top,#ffffff,#E7E7E7);   ");
		sb.append("background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#ffffff),color-stop(1,#E7E7E7));    ");
		sb.append("-ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#ffffff',EndColorStr='#E7E7E7')\"    ");
		sb.append("border:dashed 5px #000000;  ");
		sb.append("}  ");

		sb.append("div.blue ul li.title_b{   ");
		sb.append("text-shadow: 0 -1px 1px #333;   ");
		sb.append("color:#ffffff;    ");
		sb.append("background-image:-moz-linear-gradient(top,#81A8CE,#5E87B0);    ");
		sb.append("background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#81A8CE),color-stop(1,#5E87B0));    ");
		sb.append("-ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#81A8CE',EndColorStr='#5E87B0')\"  ");
		sb.append("}  ");
		sb.append("div.yellow ul li.title_b{   ");
		sb.append("text-shadow: 0 -1px 1px #333;   ");
		sb.append("color:#ffffff;    ");
		sb.append("background-image:-moz-linear-gradient(top,#ffe63e,#ffc000);    ");
		sb.append("background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#ffe63e),color-stop(1,#ffc000));    ");
		sb.append("-ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#ffe63e',EndColorStr='#ffc000')\"  ");
		sb.append("}  ");

		sb.append("div.yellow ul li.title{         ");
		sb.append("margin: 0px;     ");
		sb.append("padding:8px 4px 8px 8px;     ");
		sb.append("border:dashed 0px #000000;              ");
		sb.append("-moz-border-radius-topleft: 16px;       -webkit-border-top-left-radius:16px;       border-top-left-radius:16px;    ");
		sb.append("-moz-border-radius-topright: 16px;       -webkit-border-top-right-radius:16px;       border-top-right-radius:16px;   ");
		sb.append("text-shadow: 0 -1px 1px #333;   ");
		sb.append("color:#ffffff;    ");
		sb.append("background-image:-moz-linear-gradient(top,#ffe63e,#ffc000);    ");
		sb.append("background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#ffe63e),color-stop(1,#ffc000));    ");
		sb.append("-ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#ffe63e',EndColorStr='#ffc000')\"  }    ");

		sb.append("div.green ul li.title_b{   text-shadow: 0 -1px 1px #333;   color:#ffffff;    ");
		sb.append("background-image:-moz-linear-gradient(top,#ffe63e,#ffc000);    ");
		sb.append("background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#ffe63e),color-stop(1,#ffc000));    ");
		sb.append("-ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#ffe63e',EndColorStr='#ffc000')\"  }  ");

		sb.append("div.green ul li.title{         ");
		sb.append("margin: 0px;     ");
		sb.append("padding:8px 4px 8px 8px;     ");
		sb.append("border:dashed 0px #000000;              ");
		sb.append("-moz-border-radius-topleft: 16px;       -webkit-border-top-left-radius:16px;       border-top-left-radius:16px;      ");
		sb.append("-moz-border-radius-topright: 16px;       -webkit-border-top-right-radius:16px;       border-top-right-radius:16px;   ");
		sb.append("text-shadow: 0 -1px 1px #333;   color:#ffffff;    ");
		sb.append("background-image:-moz-linear-gradient(top,#ffe63e,#ffc000);    ");
		sb.append("background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#ffe63e),color-stop(1,#ffc000));    ");
		sb.append("-ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#ffe63e',EndColorStr='#ffc000')\"  }  ");

		sb.append("textarea{border: 0px solid #ccc; width:100%;} ");
		sb.append("</style>  ");
		sb.append("</head><body>    ");
		// bpm表單為黃色配置
		sb.append("<div id=\"content\" class=\"yellow\">");
		// Each stored reply becomes its own list with a title item holding the field name and a
		// body item holding the value, or the action label when the value is a submit code.
		for (int i = 0; i < plist.size(); i++) {
			Reply r = plist.get(i);
			if (htSubmit.containsKey(r.Value)) {
				sb.append("<ul>");
				sb.append("<li class=\"title\">" + r.Name + "</li>");
				sb.append("<li>" + htSubmit.get(r.Value) + "</li>");
				sb.append("</ul>");
			} else {
				sb.append("<ul>");
				sb.append("<li class=\"title\">" + r.Name + "</li>");
				sb.append("<li>" + r.Value + "</li>");
				sb.append("</ul>");
			}
		}
		sb.append("</div>");
		sb.append("</body></html>");
		return sb.toString();
	}

	// 提示訊息
	/**
	 * 顯示提示訊息
	 * 
	 * @param title
	 *            標題
	 * @param message
	 *            欲顯示的訊息文字
	 */
	private void showMessage(String title, String message) {
		// The literal text "null" is shown as an empty message.
		String msg = "";
		if (message.equals("null")) {
			msg = "";
		} else {
			msg = message;
		}
		AlertDialog alertDialog = getAlertDialog(title, msg);
		alertDialog.show();
	}

	// 提示訊息
	private void showMessage(String message) {
		// Same as the two-argument version, but with the warning title.
		String msg = "";
		if (message.equals("null")) {
			msg = "";
		} else {
			msg = message;
		}
		AlertDialog alertDialog = getAlertDialog(
				getResString(R.string.warning), msg);
		alertDialog.show();
	}

	// 提示訊息
	private AlertDialog getAlertDialog(String title, String message) {
		// OK only dismisses the dialog; the key listener consumes the HOME key and lets every
		// other key through.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getResString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_HOME:
					return true;
				default:
					return false;
				}

			}
		});
		return builder.create();
	}

	// 重寫onKeyDown方法，攔截返回事件，開啟上一頁;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the message list with the same AppInfo and finishes this screen; other keys
		// get the default handling.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(context, MsgActivity.class);
			intent.putExtra("AppInfo", appInfo);
			startActivity(intent);
			finish();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	// 列表項目事件
	private AdapterView.OnItemClickListener listenerAttachment = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The local copy lives under ISAI/inbox/<MessageId>/<FileName> in external storage. A
			// name that resolves outside that folder is refused with a toast, e.g. FileName "../x"
			// resolves to inbox/x, which is not under inbox/<MessageId>/.
			File sdcardDir = Environment.getExternalStorageDirectory();
			Attachment att = (Attachment) parent.getItemAtPosition(position);
			File f = new File(sdcardDir + File.separator + "/ISAI/inbox/"
					+ im.MessageId + "/" + att.FileName); // 實體物件是否存在
			File inboxDir = new File(sdcardDir + File.separator + "/ISAI/inbox/");
			File messageDir = new File(inboxDir, im.MessageId);
			if (!isInsideFolder(inboxDir, messageDir)
					|| !isInsideFolder(messageDir, f)) {
				Toast.makeText(context, getResString(R.string.downloadfailure),
						Toast.LENGTH_LONG).show();
				return;
			}
			// An existing file opens at once; otherwise it is downloaded from the server, but only
			// when the network is up.
			if (f.exists()) {
				FileViewer.openFile(VoteActivity.this, f);
			} else {
				if (Network.isNetworkAvailable()) {
					String downloadUrl = att.SourceUri;
					String ip = AppSettings.getIP();
					String port = AppSettings.getPort();
					String sslhttp = AppSettings.getSSLState().equals("Y") ? "https" : "http";
					downloadUrl = String.format("%s://%s:%s%s", sslhttp, ip, port,
							downloadUrl);
					String SourceUri = downloadUrl;

					String fileName = att.FileName;
					if (!SourceUri.contains("http")) {
						SourceUri = "http://" + SourceUri;
					}
					// A URL that is not http or https after the prefixing step shows the
					// update_msg02 toast and nothing is downloaded.
					if (!URLUtil.isNetworkUrl(SourceUri)) {
						Toast.makeText(
								context,
								getResString(R.string.update_msg02),
								Toast.LENGTH_LONG).show();
					} else {
						// Each download gets its own MyHandler, and the files are saved under the
						// message's inbox folder.
						MyHandler handler = new MyHandler();

						AppFileDownUtils app = new AppFileDownUtils(
								VoteActivity.this, context, handler,
								SourceUri, fileName, att.FileName, "inbox/"
										+ im.MessageId + "/", false, "0");
						app.start();
					}
				} else {
					showMessage("", getResString(R.string.error_1004));
				}
			}
		}
	};

	// 檢查路徑是否位於指定資料夾內
	private boolean isInsideFolder(File base, File file) {
		// Compares canonical paths, so "." and ".." segments are resolved first. The separator is
		// appended so a sibling such as inbox2 does not pass as inside inbox, and the base folder
		// itself is not counted as inside. An IOException counts as outside.
		try {
			String basePath = base.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	class MyHandler extends android.os.Handler {
		/**
		 * Shows a toast for the finish, failure and in-progress codes and ignores any other code.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_FINISH:
				Toast.makeText(context,
						getResString(R.string.actbpmdownload07), Toast.LENGTH_LONG).show();
				break;
			case MSG_FAILURE:
				Toast.makeText(context, getResString(R.string.downloadfailure),
						Toast.LENGTH_LONG).show();
				break;
			case MSG_DOWNING:
				Toast.makeText(context,
						getResString(R.string.actbpmdownload06), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	public boolean onDown(MotionEvent e) {
		// The activity's own gesture listener methods do nothing; the real fling handling is in
		// GestureCallBack.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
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
		// Feeds every touch event to the detector, whose result decides whether the touch counts
		// as consumed.
		return _GestureDetector.onTouchEvent(event);
	}

	class GestureCallBack implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// The horizontal distance decides the direction: moving right by more than 100 px (x1
			// - x2 < -100) goes to the previous page, and moving left by more than 100 goes to the
			// next, e.g. x1=300 and x2=150 gives 150, the next page. Smaller moves return false.
			float x1 = e1.getX();
			float x2 = e2.getX();

			if (x1 - x2 < -100) {
				imgleft.setVisibility(View.VISIBLE);
				imgright.setVisibility(View.VISIBLE);
				int count = 0;
				for (int i = 0; i < pageId.length; i++) {
					String page = pageId[i].trim();
					if (NowPageId == page) {
						DisplayWebView(pageId[i - 1]);
						count = i - 1;
						if (i - 1 == 0) {
							imgleft.setVisibility(View.GONE);
							imgright.setVisibility(View.VISIBLE);
						}
					}
				}
				NowPageId = pageId[count];
				Number(count);
				return true;
			} else if (x1 - x2 > 100) {
				imgleft.setVisibility(View.VISIBLE);
				imgright.setVisibility(View.VISIBLE);
				int count = 0;
				for (int i = 0; i < pageId.length; i++) {
					String page = pageId[i].trim();
					if (NowPageId.trim() == page) {
						DisplayWebView(pageId[i + 1]);
						count = i + 1;
						if (i + 1 == pageId.length - 1) {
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
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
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
	
	/**
	 * 訊息狀態
	 */
	public enum MessageState {
		/**
		 * 起始
		 */
		Init, /**
		 * 成功 (核准)
		 */
		Success, /**
		 * 錯誤
		 */
		Error, /**
		 * 警告
		 */
		Warning, /**
		 * 成功 (回退)
		 */
		Success2
	}
	
	/**
	 * 按鈕狀態
	 */
	private boolean btnState = false;

	/**
	 * 步驟
	 */
	public enum TaskStep {
		/**
		 * 起始
		 */
		Init, /**
		 * 上傳回傳結果封發
		 */
		UploadOutbox
	}
	
	/**
	 * 步驟
	 */
	private TaskStep Step = TaskStep.Init;

	/**
	 * 訊息狀態
	 */
	private MessageState MsgState = MessageState.Init;

	/**
	 * 工作
	 */
	private TheTask task;
	/**
	 * 宣告顯示
	 */
	private String showname = "";
	
	private ProgressDialog authProgressDialog = null;
	
	private Handler uploadResultHandler;
	
	/**
	 * 執行緒
	 * 
	 */
	private class TheTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs UploadOutBoxContent off the UI thread with a modal progress dialog; results reach
		 * the screen through showHandlerMessage and UploadResultHandler, not through the task's
		 * return value.
		 */
		@Override
		protected void onPreExecute() {
			// Indeterminate and not cancelable, so the user cannot leave the dialog while the
			// upload runs.
			authProgressDialog = ProgressDialog.show(context, "", showname,
					true, false);
			authProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Waits 50 ms before starting the step chosen by Step.
				Thread.sleep(50);
				switch (Step) {
				case UploadOutbox:
					UploadOutBoxContent();
					break;
				default:
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Closes the progress dialog; showHandlerMessage and the result handler call this
			// method as well.
			authProgressDialog.dismiss();
		}
	}

	/**
	 * 產生執行緒
	 */
	private void setTheTask() {
		// A new instance is needed before every execute, because each AsyncTask runs once.
		task = new TheTask();
	}

	/**
	 * 產生控制項控制事件 (處理忙碌 - Stop)
	 */
	private void setMyHandler() {
		// Creating the handler here, from SubmitButton on the UI thread, binds it to the main
		// looper, so its messages are handled on the UI thread.
		uploadResultHandler = new UploadResultHandler();
	}
	
	/**
	 * 建立訊息提示忙碌視窗
	 * 
	 * @param state
	 *            MessageState
	 * @param msg
	 *            String
	 */
	private void showHandlerMessage(MessageState state, String msg) {
		// Records the outcome in MsgState and sends the text as the message object; the receiver
		// switches on MsgState, so the what code, taken from the enum's hashCode, is not what
		// decides the branch.
		if (task != null)
			task.onPostExecute(null);
		MsgState = state;

		Message m = new Message();
		m.what = state.hashCode();
		m.obj = msg;
		uploadResultHandler.sendMessage(m);
	}
	
	/**
	 * 控制事件 (處理忙碌 - Stop)
	 * 
	 */
	class UploadResultHandler extends Handler {
		/**
		 * Success shows the approved button layout and locks the form, Success2 restores the
		 * editable form, and Error and Warning show the text in a dialog. The progress dialog is
		 * then closed.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (MsgState) {
			case Success:
				// 顯示按鈕
				displaybtn();
				// 設定表單不可編輯
				SetEnable(false);
				break;
			case Error:
				showMessage(getResString(R.string.error), msg.obj.toString());
				break;
			case Warning:
				showMessage(getResString(R.string.warning), msg.obj.toString());
				break;
			case Success2:
				// 顯示按鈕
				displaybtn();
				// 設定表單可編輯
				SetEnable(true);
				break;
			}
			if (task != null)
				task.onPostExecute(null);
		}
	}
}
