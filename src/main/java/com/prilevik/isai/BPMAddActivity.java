/*
 * Collects a leave request on a form screen, renders it as an HTML summary wrapped in an XML
 * message, and sends it through a web-service proxy to the receivers typed into the form. Pressing
 * OK builds a fresh Handler and AsyncTask. The task shows a progress dialog, and its worker thread
 * builds the content, logs in when no session id is held, calls Transmitting and then Transmitted,
 * and stores a local copy through the controller. Each outcome goes through showHandlerMessage,
 * which records MsgState and posts to the handler, so the result alert is shown on the main
 * thread. OK on a success alert moves to MsgActivity. The two date buttons share one
 * DatePickerDialog, and dateid tells its listener which button's stored date to update.
 */
package com.prilevik.isai;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.prilevik.framework.AppSettings;
import com.prilevik.framework.MachineId;
import com.prilevik.framework.Result;
import com.prilevik.framework.data.AppInfo;
import com.prilevik.framework.data.Outbox;
import com.prilevik.isai.controller.BPMAddController;
import com.prilevik.isai.webservice.TripleDesWebServicePushServiceProxy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Activity holding the form widgets, the stored dates for the start and end buttons, and the
 * upload state that the main thread and the background task share.
 */
public class BPMAddActivity extends BaseActivity {

	/**
	 * Set to the activity itself in onCreate. Until then getResString returns an empty string
	 * instead of looking up a resource.
	 */
	private Context context;
	/**
	 * Controller used only after a successful send, to store a copy of the sent outbox record.
	 */
	private BPMAddController ctl;

	/**
	 * Text inputs read when the message is built: edit01 is the apply date, edit03 the receiver
	 * list, edit04 the agent item, edit05 the leave year and edit09 the reason. edit02 is filled
	 * with the account but is not read back anywhere in this class.
	 */
	private EditText edit01, edit02, edit03, edit04, edit05,edit09;
	/**
	 * Buttons whose labels carry values: edit06 holds the leave type, edit07 the start date and
	 * edit08 the end date. Each one opens a chooser when clicked.
	 */
	private Button edit06,edit07,edit08;
	/**
	 * Read from the starting intent under the key "AppInfo". Its AppCode becomes the channel code,
	 * and the object is passed on to MsgActivity under the same key.
	 */
	private AppInfo appInfo = null;
	/**
	 * Created in the OK click handler, which runs on the main thread. The handler therefore
	 * delivers its messages on that thread even when the worker thread sends them.
	 */
	private Handler handler;
	/**
	 * Assigned each time onCreateDialog runs. The same dialog serves both date buttons, and the
	 * click handlers call updateDate on it.
	 */
	private DatePickerDialog datePickerDialog;
	private Calendar calendar;
	/**
	 * Holds the view id of the date button that opened the picker. The picker listener writes a
	 * date only when this equals R.id.edit07 or R.id.edit08, so any other value makes a chosen
	 * date do nothing.
	 */
	private int dateid = 7;
	/**
	 * Last chosen start date, with the month zero-based as Calendar returns it.
	 */
	private int mYear7, mMonth7, mDay7;
	/**
	 * Last chosen end date, with the month zero-based as Calendar returns it.
	 */
	private int mYear8, mMonth8, mDay8;
	/**
	 * Date handed to the DatePickerDialog constructor in onCreateDialog. The click handlers copy
	 * the start or end date into these fields just before showing the dialog.
	 */
	private int mYear, mMonth, mDay;

	/**
	 * Work unit that doInBackground switches on. Only UploadOutbox leads to any work.
	 */
	public enum TaskStep {
		Init, UploadOutbox
	}

	/**
	 * The OK handler sets this to UploadOutbox before the task runs.
	 */
	private TaskStep Step = TaskStep.Init;
	/**
	 * Kind of outcome last reported. It picks the alert title and decides whether the alert's OK
	 * button leaves the screen.
	 */
	public enum MessageState {
		Init, Success, Error, Warning
	}

	/**
	 * Written by showHandlerMessage on the worker thread. It is read later on the main thread by
	 * MyHandler and by the alert's positive button.
	 */
	private MessageState MsgState = MessageState.Init;
	/**
	 * Text for the progress dialog. It is set before the task executes because onPreExecute reads
	 * it.
	 */
	private String showname = "";
	/**
	 * Shown in onPreExecute and dismissed in onPostExecute.
	 */
	private ProgressDialog authProgressDialog = null;
	/**
	 * Rebuilt on every OK press. showHandlerMessage and MyHandler use it to close the progress
	 * dialog.
	 */
	private TheTask task = null;

	// 程式起始點
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bpmadd);
		context = this;

		Intent startingIntent = getIntent();
		// Takes the app descriptor passed by the launching screen. Later code reads
		// appInfo.AppCode without a null check, so a launch without this extra would fail at send
		// time.
		appInfo = (AppInfo) startingIntent.getSerializableExtra("AppInfo");

		ctl = new BPMAddController(context);

		// All three date sets start at today. The first picker therefore opens on today's date,
		// and both date buttons show today until the user changes them.
		calendar = Calendar.getInstance();
		mYear7 = calendar.get(Calendar.YEAR);
		mMonth7 = calendar.get(Calendar.MONTH);
		mDay7 = calendar.get(Calendar.DAY_OF_MONTH);
		mYear8 = calendar.get(Calendar.YEAR);
		mMonth8 = calendar.get(Calendar.MONTH);
		mDay8 = calendar.get(Calendar.DAY_OF_MONTH);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);

		edit06 = (Button) findViewById(R.id.edit06);
		edit07 = (Button) findViewById(R.id.edit07);
		edit08 = (Button) findViewById(R.id.edit08);
		edit01 = (EditText) findViewById(R.id.edit01);
		edit02 = (EditText) findViewById(R.id.edit02);
		edit05 = (EditText) findViewById(R.id.edit05);
		edit03 = (EditText) findViewById(R.id.edit03);
		edit04 = (EditText) findViewById(R.id.edit04);
		edit09 = (EditText) findViewById(R.id.edit09);
		// Calendar.MONTH is zero-based, so one is added for display: a month value of 0 is shown
		// as 1. The apply date uses slashes, while the date buttons use hyphens like setDateFormat
		// does.
		edit01.setText(String.format("%s/%s/%s", mYear, mMonth+1, mDay));
		edit02.setText(AppSettings.getAccount());
		// The leave year defaults to the current year as plain digits.
		edit05.setText(new StringBuilder(String.valueOf(mYear)).toString());
		// This default matches the first entry of the leave-type chooser, which always opens with
		// index 0 checked.
		edit06.setText("請特休");
		edit07.setText(String.format("%s-%s-%s", mYear, mMonth+1, mDay));
		edit08.setText(String.format("%s-%s-%s", mYear, mMonth+1, mDay));
		
		// Each control gets its own listener instance. The date buttons are looked up again by id,
		// but they are the same views as edit07 and edit08.
		findViewById(R.id.btnBack).setOnClickListener(new btnBackOnClick());
		findViewById(R.id.btnOK).setOnClickListener(new btnOKOnClick());
		findViewById(R.id.edit06).setOnClickListener(new edit06OnClick());
		findViewById(R.id.edit07).setOnClickListener(new edit07OnClick());
		findViewById(R.id.edit08).setOnClickListener(new edit08OnClick());

		setDisplayInfo();
	}

	/**
	 * Looks up a string resource through the stored context. It returns an empty string when the
	 * context has not been set yet.
	 */
	private String getResString(int id) {
		if (context == null)
			return "";

		return context.getString(id);
	}

	private void setDisplayInfo() {
	}


	/**
	 * Starts the given activity and finishes this one, so Back will not return to the form. It
	 * then applies the zoom animation, which has to follow startActivity and finish to affect this
	 * transition.
	 */
	private void showIntent(Class<?> cls) {
		Intent intent = new Intent(context, cls);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
	
	/**
	 * Android calls this only the first time showDialog runs for a given id and reuses the
	 * returned dialog after that. So mYear, mMonth and mDay set the initial date only on the first
	 * opening; the click handlers call updateDate for every opening.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		datePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// dateid picks which stored date and label to update. For example, after
						// the end button is clicked dateid is R.id.edit08; choosing day 5 of month
						// index 2 stores mMonth8 = 2 and mDay8 = 5, and edit08 shows the year
						// followed by "-3-5".
						switch (dateid) {
						case R.id.edit07:
							mYear7 = year;
							mMonth7 = monthOfYear;
							mDay7 = dayOfMonth;
							edit07.setText(setDateFormat(year, monthOfYear,
									dayOfMonth));
							break;
						case R.id.edit08:
							mYear8 = year;
							mMonth8 = monthOfYear;
							mDay8 = dayOfMonth;
							edit08.setText(setDateFormat(year, monthOfYear,
									dayOfMonth));
							break;
						default:
							break;
						}
					}
				}, mYear, mMonth, mDay);
		return datePickerDialog;
	}
	
	/**
	 * Joins year, month and day with hyphens and no zero padding, adding one to the zero-based
	 * month. For example, a year with month 0 and day 9 becomes that year followed by "-1-9".
	 */
	private String setDateFormat(int year, int monthOfYear, int dayOfMonth) {
		return new StringBuilder().append(String.valueOf(year)).append("-")
				.append(String.valueOf(monthOfYear + 1)).append("-")
				.append(String.valueOf(dayOfMonth)).toString();
	}

	private void UploadOutbox() {

		// The HTML from getView is placed verbatim as the text of the page element. It is already
		// entity-escaped, so it reads as character data and not as child elements.
		String OutboxContent = " <?xml version=\"1.0\" encoding=\"utf-8\" ?> \r\n" +
	" <content contentType=\"MSG\"> \r\n" +
	" <params> \r\n" +
	"    <param name=\"messageid\" value=\"@MESSAGEID\"/> \r\n" +
	"  </params> \r\n" +
	"  <view> \r\n" +
	"    <page id=\"page1\" name=\"摘要\"> \r\n " + getView().toString() + "\r\n" +
    "    </page> \r\n" +
    "  </view> \r\n" +
    "  @REPLAYINFO \r\n" +
    " </content> ";

		OutboxContent = OutboxContent + "";

		// UploadOutBoxContent has already reported any failure to the user through
		// showHandlerMessage, so nothing more is done here.
		if (!UploadOutBoxContent(OutboxContent))
			return;

	}

	/**
	 * Fills an Outbox record, puts the message id and the reply form into the placeholders, makes
	 * sure a session exists, and sends in two calls. It returns true only when the optional login,
	 * Transmitting and Transmitted all succeed. Any failure shows a Warning with the server's
	 * message and returns false, which skips the later steps and the local insert.
	 */
	private boolean UploadOutBoxContent(String OutboxContent) {
		String sOutboxContent = OutboxContent;

		// getdate is the current time in seconds precision. It is used in the subject and as
		// StatusTime.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentTime = new Date();
		String getdate = formatter.format(currentTime);

		// Parsing getdate back drops the milliseconds, and adding one day gives TransmitTime:
		// 10:15:30 today becomes 10:15:30 the next day, in the same pattern. If parsing threw, cal
		// would keep the current instant and still move one day ahead.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(sdf.parse(getdate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		cal.add(Calendar.DATE, 1);

		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String getdate1 = sdf1.format(cal.getTime());

		Outbox outbox = new Outbox();
		// A new random UUID for each send. It fills @MESSAGEID and identifies the message again in
		// the Transmitted call.
		outbox.TxMessageId = UUID.randomUUID().toString();
		outbox.ChannelCode = appInfo.AppCode;
		outbox.SourceDomain = AppSettings.getDomainName();
		outbox.Sender = AppSettings.getAccount();
		outbox.ReceiverType = "U";
		// Receivers are taken from edit03 as typed. The + "" turns the Editable into a String.
		outbox.ReceiverList = edit03.getText() + "";
		outbox.BccList = "";
		// The subject is the account and the leave-type label, each in brackets, followed by
		// getdate.
		outbox.Subject = "[" + AppSettings.getAccount() + "][" + edit06.getText() + "]" + getdate;
		outbox.Content = sOutboxContent;
		outbox.ContentType = "MSG";
		outbox.AttachmentList = "";
		outbox.AlertFlag = "true";
		outbox.MessageId = "";
		outbox.State = "10";
		outbox.TransmitTime = getdate1;
		outbox.StatusTime = getdate;
		// Status log text is the resource prefix followed by the subject in brackets.
		outbox.StatusLog = getResString(R.string.bpm_msg01) + "[" + outbox.Subject + "]";

		// The flag becomes "true" only for a non-empty AttachmentList. Since the list was set to
		// an empty string just above, it stays "false" here.
		String AttachmentFlag = "false";
		if (!outbox.AttachmentList.equals(""))
			AttachmentFlag = "true";

		// Only the copy being sent gets the placeholders filled. OutboxContent keeps them, so the
		// local copy can be built differently further down.
		sOutboxContent = sOutboxContent.replace("@MESSAGEID", outbox.TxMessageId);

		// Reply form for receivers: an optional comment text box with a default value, and a
		// submit input offering Approve and Disapprove, with Approve as the default.
		String xml = " <replyInfo> \r\n" +
	    "    <input id=\"comment\" name=\"不同意之理由\" isNullable=\"true\" type=\"TextBox\" defaultValue=\"無意見\"/> \r\n" +
	    "    <input id=\"result\" type=\"Submit\" defaultValue=\"Approve\"> \r\n" +
	    "      <option id=\"btn1\" name=\"准\" value=\"Approve\"/> \r\n" +
	    "      <option id=\"btn2\" name=\"不准\" value=\"Disapprove\"/> \r\n" +
	    "    </input> \r\n" +
	    "  </replyInfo> ";
		
		sOutboxContent = sOutboxContent.replace("@REPLAYINFO", xml);
		outbox.Content = sOutboxContent;
		
		// A proxy is built on each send from the stored IP, port and domain.
		String IP = AppSettings.getIP();
		String Port = AppSettings.getPort();
		String DomainName = AppSettings.getDomainName();
		TripleDesWebServicePushServiceProxy proxy = new TripleDesWebServicePushServiceProxy(
				IP, Port, DomainName);

		// The session id is static on the proxy class, so it is shared across proxy instances and
		// sends. Login runs only when it matches the empty literal, and on success re.getMessage()
		// carries the new session id that is stored back.
		String sid = TripleDesWebServicePushServiceProxy.getSessionId();
		if ("" == sid) {

			MachineId machineid = new MachineId(context);
			String DeviceType = AppSettings.getDeviceType();
			String Account = AppSettings.getAccount();
			String Password = AppSettings.getPassword();
			// Logs in with the stored account, password and device type, plus this device's
			// machine id and the package name. The last two arguments are empty strings.
			Result re = proxy.Login(Account, Password, DeviceType,
					machineid.getMachineId(), context.getPackageName(), "", "");

			if (!re.getIsSuccessed()) {
				showHandlerMessage(MessageState.Warning, re.getMessage());
				return false;
			} else {
				TripleDesWebServicePushServiceProxy.setSessionId(re.getMessage());
			}
		}

		// Sends every outbox field in one call, with the computed AttachmentFlag in place of the
		// attachment list. The two trailing arguments are empty strings.
		Result ret = proxy.Transmitting(outbox.TxMessageId, outbox.ChannelCode,
				outbox.Sender, outbox.ReceiverType, outbox.ReceiverList,
				outbox.BccList, outbox.Subject, outbox.Content,
				outbox.ContentType, outbox.TransmitTime, AttachmentFlag,
				outbox.AlertFlag, outbox.SourceDomain, "", "");
		
		if (!ret.getIsSuccessed()) {
			showHandlerMessage(MessageState.Warning, ret.getMessage());
			return false;
		}

		// Second call for the same TxMessageId. It runs only after Transmitting succeeded.
		ret = proxy.Transmitted(outbox.TxMessageId, "20", "Success");
		
		if (!ret.getIsSuccessed()) {
			showHandlerMessage(MessageState.Warning, ret.getMessage());
			return false;
		}

		// The stored copy is built from the untouched OutboxContent: the message id is filled in
		// and @REPLAYINFO is removed. The local record therefore lacks the approval form that
		// receivers get.
		outbox.Content = OutboxContent.replace("@MESSAGEID", outbox.TxMessageId)
				.replace("@REPLAYINFO", "");
		// The record is saved before the success message is posted, so when the success alert
		// appears the local copy already exists.
		ctl.InsertInbox(outbox);
		showHandlerMessage(MessageState.Success, "發送成功！");

		return true;
	}

	/**
	 * Builds a new task on each OK press, because an AsyncTask instance can be executed only once.
	 */
	private void setTheTask() {
		task = new TheTask();
	}

	/**
	 * A Handler built with no Looper argument binds to the current thread's looper. It is called
	 * from the OK click, so the handler is bound to the main thread.
	 */
	private void setMyHandler() {
		handler = new MyHandler();
	}

	/**
	 * The literal text "null", for example a server message that was turned into a string, is
	 * shown as an empty message.
	 */
	private void showMessage(String title, String msg) {
		if (msg.equals("null"))
			msg = "";
		AlertDialog alertDialog = getAlertDialog(title, msg);
		alertDialog.show();
	}

	/**
	 * Builds the result alert. The positive button leaves for MsgActivity, carrying AppInfo and
	 * finishing this screen, only when MsgState is Success. For Error or Warning it just closes
	 * the alert, leaving the form as it was.
	 */
	private AlertDialog getAlertDialog(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton(getResString(R.string.ok),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (MsgState == MessageState.Success) {
							Intent mainIntent = new Intent(context,
									MsgActivity.class);
							mainIntent.putExtra("AppInfo", appInfo);
							startActivity(mainIntent);
							finish();
						}
					}
				});
		// Consumes HOME key events by returning true. Every other key, BACK included, returns
		// false and gets the dialog's default handling.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean ret = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_HOME:
					ret = true;
					break;
				default:
					ret = false;
					break;
				}

				return ret;
			}
		});
		return builder.create();
	}

	/**
	 * Called from the worker thread in UploadOutBoxContent. It needs the handler that the OK press
	 * creates. It reports one outcome to the user on the main thread.
	 */
	private void showHandlerMessage(MessageState state, String Msg) {
		// Dismisses the progress dialog by calling onPostExecute directly, before the task itself
		// finishes.
		if (task != null)
			task.onPostExecute(null);

		// MsgState is written before the message is posted, because MyHandler reads this field,
		// not the message, to choose the alert title.
		MsgState = state;
		Message message = new Message();
		// what carries the state's hash code, but MyHandler switches on MsgState and does not read
		// it.
		message.what = state.hashCode();
		message.obj = Msg;
		// Hands the message to the main-thread handler, which shows the alert there.
		handler.sendMessage(message);
	}

	/**
	 * Runs on the main thread. It shows an alert titled by MsgState, using a literal success title
	 * or the error or warning resource, and shows nothing for Init. It then calls onPostExecute on
	 * the current task again to close the progress dialog.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (MsgState) {
			case Success:
				showMessage("成功", msg.obj.toString());
				break;
			case Error:
				showMessage(getResString(R.string.error), msg.obj.toString());
				break;
			case Warning:
				showMessage(getResString(R.string.warning), msg.obj.toString());
				break;
			default:
				break;
			}

			if (task != null)
				task.onPostExecute(null);
		}
	}

	// Typed text goes into HTML that is itself escaped inside the XML message
	private static String escapeText(String text) {
		return text.replace("&", "&amp;amp;").replace("<", "&amp;lt;")
				.replace(">", "&amp;gt;").replace("\"", "&amp;quot;");
	}

	/**
	 * Returns the whole leave-form page as entity-escaped HTML. Each tag is written as
	 * &lt;...&gt;, so the page survives as plain character data inside the XML page element. It
	 * reads the current form fields while it builds the body.
	 */
	private StringBuilder getView() {
		StringBuilder sb = new StringBuilder();

		// The head and style come first. The base rules stack each th above its td as blocks for
		// narrow screens. The 737–1024px block and the 1025px-and-wider block lay them out as
		// table cells at 18% and 82%, and the widest block also centers the wrapper at 960px.
		sb.append(" &lt;!DOCTYPE html&gt; \r\n" +
	"    &lt;html&gt;\r\n" +
	"    &lt;head&gt;\r\n" +
	"    &lt;meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /&gt;\r\n" +
	"    &lt;meta name=\"format-detection\" content=\"telephone=no\"&gt;\r\n" +
	"    &lt;meta name=\"viewport\" content=\"width=device-width; initial-scale=1; maximum-scale=1; minimum-scale=1; user-scalable=no;\"&gt;\r\n" +
	"    &lt;title&gt;請假單&lt;/title&gt;\r\n" +
	"    &lt;/head&gt;\r\n" +
	"    &lt;style&gt;\r\n" +
	"    html, body, div, span, applet, object, iframe,\r\n" +
	"    h1, h2, h3, h4, h5, h6, p, blockquote, pre,\r\n" +
	"    a, abbr, acronym, address, big, cite, code,\r\n" +
	"    del, dfn, em, img, ins, kbd, q, s, samp,\r\n" +
	"    small, strike, strong, sub, sup, tt, var,\r\n" +
	"    b, u, i, center,\r\n" +
	"    dl, dt, dd, ol, ul, li,\r\n" +
	"    fieldset, form, label, legend,\r\n" +
	"    table, caption, tbody, tfoot, thead, tr, th, td,\r\n" +
	"    article, aside, canvas, details, embed, \r\n" +
	"    figure, figcaption, footer, header, hgroup, \r\n" +
	"    menu, nav, output, ruby, section, summary,\r\n" +
	"    time, mark, audio, video {\r\n" +
	"\t    margin: 0;\r\n" +
	"\t    padding: 0;\r\n" +
	"\t    border: 0;\r\n" +
	"\t    font-size: 100%;\r\n" +
	"\t    font: inherit;\r\n" +
	"\t    vertical-align: baseline;\r\n" +
	"   }\r\n" +
	"    article, aside, details, figcaption, figure, \r\n" +
	"    footer, header, hgroup, menu, nav, section {\r\n" +
	"\t    display: block;\r\n" +
	"    }\r\n" +
	"    body {line-height: 1;}\r\n" +
	"    ol, ul {list-style: none;}\r\n" +
	"    blockquote, q {quotes: none;}\r\n" +
	"    blockquote:before, blockquote:after,\r\n" +
	"    q:before, q:after {\r\n" +
	"\t    content: '';\r\n" +
	"\t    content: none;\r\n" +
	"    }\r\n" +
	"    table {\r\n" +
	"\t    border-collapse: collapse;\r\n" +
	"\t    border-spacing: 0;\r\n" +
	"    }\r\n" +
	"    *{\r\n" +
	"\t    margin: 0;\r\n" +
	"\t    padding: 0;\r\n" +
	"\t    -webkit-box-sizing:border-box;\r\n" +
	"\t    box-sizing:border-box;\r\n" +
	"    }\r\n" +
	"    html,body{ \r\n" +
	"\t    font-family:Arial, Helvetica, \"微軟正黑體\", sans-serif;\r\n" +
	"\t    -webkit-text-size-adjust:none;\r\n" +
	"\t    min-height:100%;\r\n" +
	"\t    -webkit-box-sizing:border-box;\r\n" +
	"\t    box-sizing:border-box;\r\n" +
	"\t    background:#eee;\r\n" +
	"    }\r\n" +
	"    #WRAPPER{\r\n" +
	"       width:100%;\r\n" +
	"       background-color:#eee;\r\n" +
	"       overflow:auto;\r\n" +
	"       min-height:100%;\r\n" +
	"    }\r\n" +
	"    #TOP{\r\n" +
	"       width:100%;\r\n" +
	"       margin:0 auto;\r\n" +
	"       background-color:#FFF;\r\n" +
	"    }\r\n" +
	"    #TOP h1{\r\n" +
	"       float:none;\r\n" +
	"       padding:0;\t\r\n" +
	"       width:100%;\r\n" +
	"       height:60px;\r\n" +
	"       line-height:60px;\r\n" +
	"       background-image: url('data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAEgAAADoCAYAAABM8aKpAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QjlFMzg1OEI5NEE3MTFFNDlCMjBGODQxOTI2NjQ1M0MiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QjlFMzg1OEM5NEE3MTFFNDlCMjBGODQxOTI2NjQ1M0MiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpCOUUzODU4OTk0QTcxMUU0OUIyMEY4NDE5MjY2NDUzQyIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpCOUUzODU4QTk0QTcxMUU0OUIyMEY4NDE5MjY2NDUzQyIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Pt539cEAABAuSURBVHja7J17kBTFHcd7LvyR/zKVv7VY8rBKrZI5jaJ5uctDIiFy+OJ1wI0PQHncnYomxnC7RTQalENBQUR3DxAKUW4PEORx7BCN8X2DFZPKo2QtU/knf2T8I+Vx3E7n17MzMLc3u9MzPTM7sztd1XWw89juT39/v+7+dc8shzFGcaqeWmIEMSCmNIHmJLm4LtnADOTWSeuVyg8N10MFCE4tsJcjPL6uwu2mIEtMClJV1f9CR9nEVBc9XaP0jdSAmnUwQAWoNF5BmR9d9mQ6apV95++/JJ1NIRQmFsakqtg/E2sIQOPqgWNAY+txoTfOI8Sd0f9d9MMHRRMQDArhz6TpVzxd9NbEAhgHBZEADBkxK7EPsklHPu3i4Q/p0RLE3GZdtanINFklgCpzVNPhM508lL8ANeiH3Av5LHzWwQSI+KDKHMV0UF4jAJwhKL5AunySS+QvRlk41uFeQfrNzDlqqX9oNYFTgKInzA190SpQNj+0usMdIBgvVOaojoNIV1894+yBT1Z1MCmopOeopbmtm2XgkwIIipVPNeXs/o9WJl37oCg56X0f3i9A7t/34X2k10K3XbNFhrLTQFrqsBcbL8ewp70frBDKvRVuA8EX4P8apDt/8IIGCaxAKZkswpzhOO8Q0Pgc5rT7fQKHIw6ZL6laebX/w+daxedfu1WGKoCSkGJVN8h9DTsO2vnecgFrvRXmK8qsfQ7HNUgLryOQLM0tt2jK1rwzH2QhwzCm7LvLyPimUCLKsRi7QRag7AU4T4PUPmWbDJ+lRrGqQIbjam7x9dvEhhwo7vjjvQIMPwolhAGOVlmLrA1RtPPgfA1Sxw0vGr3bpo4btosNORfb/s49mvlAKXnKcI8AubD97XtSy36yQ7nrh9vJLF9uyNn8trfvvgjHQTtiHRLkVvZ4kHHTkAnp+T/cJZAuHFUqhz7JnoQ7wuiUN0uiBodDmKdQy7jEIZRbdeMrYkPGgzYVOrRBINTcrXJynamsSHNi5ABtPLVU9zkcX9aG47Lluqf2ibQnRyomvWFwSVk5HOJtwVgfzj00badoup+mwLXTdipsAbMQDBSfOrFYj+fACNkiPjUujx/9j4ED9yP3IfcTIm9ivyNwoEvmwOdgarGMVc6vZuy6AOeJ4+28Wu7iBbuLQ29i64+1CyViVu678txjN+0WTfcrw7FRjkNA9YGTObZIIHuTMENvtW7mRThwP55MMzjMCbQ3oDOxSh0GAGzd0YVlh0ylHDyuWGSck/nZHrHCEoTyNIO+AlSAzgcsoUePLACzMpTj/LsJnMdn7RnXlY+6mDFRARoN0AetPTRfGFXZfM7vZ++1HOeMjul9MZUx0CkooG69c2CeMKqNkDkHysFjlLPxln1i9XqoPikoAEAr++/UxzkuR8gcym2e85rodUOHQkHLD9yhdeUlKuVYHs9tu3W/SNvQ2HsF+RcPuuv127UwqDZ9cOPrQDk7bnudam41EjUFLdl/W1k5NYJd2Ka36rv9DeqJp5vOhgrQCPZn6APg+930VliHs3feAdHJdb4paMQnE4MWnauNlJ1Dyr0xv1903CAuFNRCpyA8LrtNs/e0CSSTf++f3y9DoVOQFVJ4I4/UyHDcFRySzoGCrDIzIOKDKjODanrPY7Vw0+5bNEgDC/IaJJC/QkxgxOK7TDl3cEFedG3SpkbQGgIsw846AlfQOe16xJ+HqcRPd/1Cg3R04QBAUlNwTCHHrTJ8Z+6tRQMii0kPA2RzPoeRlpkBfQ03q8zuC6mWM1YBEi5c3zdbgzTYfkgGECk4plw450LGuVPtB0VWn3cO7mWVmQEZtmqm776QYzIPLViYnCtDenfxIVASSsHninHOiIpyf1pySPSiUxjG1pkZ0DBIfLhC8iwmVmE6PMyRCpe/MkuD9NHSw5qSQKUKUc7HHYc9geNWQRNoFeRdIS3vRUKphe/suDn1+T1H5c/EN+Xvvzyr9R93HynWutd3X56Vhj891OMgF+M5ul6swvufZ1BQje5bc9yXvHSzpiQ7ONXKZZdHTZmmLpTxIA8Hh7XVyMMImWx/k1nu5aC4covNdwU+F/v3srdSXt1rhK1YMjRG6j/L31LYAYV0+4ub8MUF5XAo9d8Vx2yf24g0IJfl0uB8teI41UMtlPGgUPJBJeflkhHA+d/9x6mf+In0DjOHC5oyB3BGVp7w/nGosG7atGo4bO2UAA6XKq12BscBoEibGOnGU6jTORxqQCismzjty1WG0z2ouP0KSkAoioDKcB44pbB8BUfzgiVu47TKk4rI5mnhgFJCz9ZwHnQPx9HbXyxaqlrBwpDKcB4qKF7cLNo+qBqctZLi1Q199kHGhZyXjqc2nIdPK14Sp1WQ5FOlvEoEioge8RYOtZNu5hS/5C0GFAOKAcWAYkAxoBhQDChOMaAYUAwoBhS6NIH1BqOo1+syJVGAId0JqDsSCkpAJnumSeyFPOlzVs9tsYmVXxExZAHDgNbVzIB4HUKtjeS9utk1JaAuRLc60tOMgIhqOh047mSzAepCzp7R6GkmQE7UU1cV1QtQB3L30G5PswDqdHld4CpqqZN6EgzX9zQ6INYKBqqilhCqJx8mFbWETD3lNfYaP0YUtIpaQqgeAikTFhW1hEg9yARGCouKWkKknhwaGwMKhYpaQqgeFCYV+Q0ooYcznKrHiYqyfkKa4NF9kvrUgQS/Juv/dlLoaiAMFSVtGsH4SSxZd/Kn9b8yYgzfUgMaRb1mCBP1ggnI/YuQ7NRjhkcLWzA1WGUyYJ0xQTOAVk1Vt+ABEOJY55jU4VeaRNHCBZ99DVHpAGmsCahbqQkIwBhh0CAGYkQdaUplDAVQHgInBZDkWk46KDg5SjiGeYgBlImIowAiSVgCggNCgHDEAK5xC6mzmoL8XocivmYuQ0UJpFaK8RFrErzu5u3Mo2g4QY/ul9KVPkevjNeqT1QDpDAow+g2v9Jb2BiH+NnzSBWmIaCLD9pMNg1F3NTHEhCZTdMutiu6uUgoHEmpUZaEPt3poLzXgKUPgu6NkNvkwJn1+jxG8iolHcCRgcOmqt08HOx24CuMn14IM6Qufb5Gq0KRdiSddUJdd5xKyOA4qcO4QWLN2TycKEZcSU4buLUSTk0FRVxJjstcOQejjgdFUEmewaECFDFInsKhBsQAKciU9sMVOAq5uoCUDgiOMRD03E86jknrkDKUp3cGBMgXOK4A6ZDSlDNyHgWzU7XNDziuAemQaOMzNwYwjeD9gMMEyATJztwEnwHZ3b/IMjbzYl2s3rN5O/X0sQxcm+FZjYksF7d45APsJoF+JrugXKLegOxa6IzPgIqMDeg7oARjC/utICYVBWFiReR/8s3MmFY1zAtsHrRwmz5mMnql04huC4zRCIJNI0qBA/LAvMj1vVVGwkl9ClHUx1o5Gz/X5kdP1uKzeck1wJDQBM1DczTn2qlDqBcgu5b5wmJQR+ZxQw5CE2ZQ/ch6p0cxrIDsTMzcsmldBT2ILZiW1CGZQdF0BEIYTayoK8ULMNVAGVv8JMbG9BaQvhPELvXr/iOB/EttegMIYVNQwi9Z+zRpnRx0N+9H5SV9/DPRhRNHoTIxty1Sw1eR4FtKd+bk35OQN9tl6mZivIdgrGCYoUn1glSveBAJgXRTqkTSIXkBig8SkOLymowOZpPDa82g3E6ApSABDbgEk0ZsQTRJv4/oEFTezZexrmrQzNTJea0egLG6Ly0o2mfQPPdBtfxCzmVLuwHVqgNQqnQEKeQycMf8NmD9/UHGTlNeL5CE6vdK9zZTbyXbmZbd+4Pi1yWHtJuPAcWAYkBxigHFgGJAMaAYUAwoBhQDigHFKQYUA/IpjVk45DiuLoX4y5eZBCqv3ZNgl7HyQIJdmSsu7cnXo0xGnGxMwKwegD77Mq09GcQhznJJBiOcu/LStNiUgD4truPhO88im/UqKOHcqyZm8vUAVFcfBEXoUjHmyU8S18pQ2N56lbFuCvr488eo1GNK4tWT1ueaRkFQgC5VVXnIiDL3NI2C3v/no0Q1ZzmHa+VQUnHK957INbyCVKIe8D3k9+KdZLimp+EV9M7fHuHhixyrx6yiH1/2ZK5hFaRi5Eo9F1Sk4s6GVVDhr2t5TttwyTFuvsKp5OUbpCAUNCFo31Pu1pmXu4kvkhpKQcf//IDTcY9dSs248hmpYRQE39cFX+rlRvJAVBSIgt78tKvseziO95h6atZVm6TIKwi+rA0T0/J+q43vKvJdQfmhNUQ9Q4jz6XEEjFJzWp+T/FKQr4AOfLJKgHv6/fNXCtSBbBPL33r1FiV0gF7/eKXxymQC4VuQBU7b9s8lUB0SRpioqYjKz6ppr0O+/ZrnJV8B7fvwflLZhFZ5TnuOQn+hY30guERnfgH3F1BtDd68a1+QXAHa+8F9ZFC3FD4SUKMnjIq47OwzC67bWqwJaPf7K8CpcgXUDGDGg9IekVg0ZWuuajcPB/oxMaHm3PxKpkG9u95bbvixsYCy7y5LljBxtk29NZiM18j4ShwHSEU4ieJ90whVe12yqsZwagIqYVyM2WipaK0gjPI4Oq9A9jP1VZ2LbZbENK7jD7+GIMlrktnWqjHp1clsWsU4Z7fa2aBZBjApqtn8xlNLs9j7R7NDrRxQS6p7ap9CPRfbMLgkC4ebAZIMVU+tnbZTcTxZffLEYidv2I0mHFDOIzN2Ka5n848fbyc9W1ejwnn0pt0Kczxo/bH2Dkz/8vzIwPnNzN0KczzISOljizrg9MhD4nSf0zPz1aoRSNcRxV8fWRh1JWm91W9n7akZnmUKuT58eAFAwtkIKicHdex+6ud7bWPXzDHp7oPzIqUkAqf3ln3Um0E9Cdqvyt8ZCUgEzpa21xztlPVsVWPZgTvSKNxzN3n7rftbnV7k2crq+ZK2zBJmQAMsFzMDGgl5BBIzvk+aXUFYTYbcBSXqCmhYxRNDDihZXwWpOBFyQGjmq3MSxxYNFOujIIzDbmJkoYYsggYP6Pq+2YlhVY3COJEAygcO6GuMBQ5zoacD0yLX73xkAjSiYiEiq7CJugA6p0LLcFxUTKwOCsIowUVkqfqSl24W/nXvUTlQQOc1E4tMImYWHKBvb5spjEZrKd9VT+Ya0HmME1yk+OBg3yc9qiLvezAOSQD9NCabQcvrcbzHCgoOUEnrwTwrvNSCUGZ45QnJ+OCbW2ZkyEYKD1d3XXX1rgNm33huegGx738mSy/do2tOSlVb8LnppGI9HoFqLa05SeWomQNmJbYZRhHaIoM7T+ZsTXnNSTKHErlnp2egzNV+xYU28YEpCPVO63dRWFLZDOoezLmuYu80otoeV+rtHqSuIHvIFeMBB4AUwP8semAwzWwk3YPEHCW0kYDCTkDlA/VBWnpmqp0fIutPzyLy9vEHT/nzS3XPTCWN1GvjhMl3t0IZik4VxAbo6RSvF66jKpiHCsH8cvjTqQ7d9CpBEacsQjlkZwbi5dM+G5IJvWCCXiAZrZXq85PqG5KCXg5eM8W1kuzOg1gAitP4FL+BKgbElv4vwABSNYxR9uWe4gAAAABJRU5ErkJggg==');\r\n" +
	"       background-repeat:no-repeat;\r\n" +
	"       background-size:50px;\r\n" +
	"       background-position:5px 7px;\r\n" +
	"       text-indent:54px;\r\n" +
	"       margin:0 auto;\r\n" +
	"       overflow:hidden;\r\n" +
	"       white-space:nowrap;/\r\n" +
	"       text-overflow:ellipsis;\r\n" +
	"       font-size:20px;\r\n" +
	"       color:#0C6500;\r\n" +
	"       font-weight:bolder;\r\n" +
	"    }\r\n" +
	"    .page{ width:100%; padding:4px 0px; background-color:#eee; display:block;}\r\n" +
	"    .page h3{ \r\n" +
	"       width:99%; \r\n" +
	"       margin:3px auto; \r\n" +
	"       border-bottom:3px #666 solid;\r\n" +
	"       font-weight:bolder;\r\n" +
	"       text-indent:4px;\r\n" +
	"       color:#666;\r\n" +
	"       height:28px;\r\n" +
	"       line-height:28px;\r\n" +
	"    }\r\n" +
	"    table { \r\n" +
	"       width:98%; \r\n" +
	"       background-color:#fff; \r\n" +
	"       margin:4px auto; \r\n" +
	"       -webkit-border-radius: 3px;\r\n" +
	"       -moz-border-radius: 3px;\r\n" +
	"       border-radius: 3px;\r\n" +
	"       padding:4px 13px; \r\n" +
	"    }\r\n" +
	"    table tr{ border-bottom:none;}\r\n" +
	"    table tr:first-child th{\r\n" +
	"       -webkit-border-radius:3px 3px 0px 0px;\r\n" +
	"       -moz-border-radius:3px 3px 0px 0px;\r\n" +
	"       border-radius:3px 3px 0px 0px;\r\n" +
	"    }\r\n" +
	"    table tr:last-child th{\r\n" +
	"       -webkit-border-radius:0px;\r\n" +
	"       -moz-border-radius:0px;\r\n" +
	"       border-radius:0px;\r\n" +
	"    }\r\n" +
	"    table tr th{\r\n" +
	"       -webkit-border-radius:0px;\r\n" +
	"       -moz-border-radius:0px;\r\n" +
	"       border-radius:0px;\r\n" +
	"       background-color:#3DB575;\r\n" +
	"       background-image: url('data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAEgAAADoCAYAAABM8aKpAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QjlFMzg1OEI5NEE3MTFFNDlCMjBGODQxOTI2NjQ1M0MiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QjlFMzg1OEM5NEE3MTFFNDlCMjBGODQxOTI2NjQ1M0MiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpCOUUzODU4OTk0QTcxMUU0OUIyMEY4NDE5MjY2NDUzQyIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpCOUUzODU4QTk0QTcxMUU0OUIyMEY4NDE5MjY2NDUzQyIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Pt539cEAABAuSURBVHja7J17kBTFHcd7LvyR/zKVv7VY8rBKrZI5jaJ5uctDIiFy+OJ1wI0PQHncnYomxnC7RTQalENBQUR3DxAKUW4PEORx7BCN8X2DFZPKo2QtU/knf2T8I+Vx3E7n17MzMLc3u9MzPTM7sztd1XWw89juT39/v+7+dc8shzFGcaqeWmIEMSCmNIHmJLm4LtnADOTWSeuVyg8N10MFCE4tsJcjPL6uwu2mIEtMClJV1f9CR9nEVBc9XaP0jdSAmnUwQAWoNF5BmR9d9mQ6apV95++/JJ1NIRQmFsakqtg/E2sIQOPqgWNAY+txoTfOI8Sd0f9d9MMHRRMQDArhz6TpVzxd9NbEAhgHBZEADBkxK7EPsklHPu3i4Q/p0RLE3GZdtanINFklgCpzVNPhM508lL8ANeiH3Av5LHzWwQSI+KDKHMV0UF4jAJwhKL5AunySS+QvRlk41uFeQfrNzDlqqX9oNYFTgKInzA190SpQNj+0usMdIBgvVOaojoNIV1894+yBT1Z1MCmopOeopbmtm2XgkwIIipVPNeXs/o9WJl37oCg56X0f3i9A7t/34X2k10K3XbNFhrLTQFrqsBcbL8ewp70frBDKvRVuA8EX4P8apDt/8IIGCaxAKZkswpzhOO8Q0Pgc5rT7fQKHIw6ZL6laebX/w+daxedfu1WGKoCSkGJVN8h9DTsO2vnecgFrvRXmK8qsfQ7HNUgLryOQLM0tt2jK1rwzH2QhwzCm7LvLyPimUCLKsRi7QRag7AU4T4PUPmWbDJ+lRrGqQIbjam7x9dvEhhwo7vjjvQIMPwolhAGOVlmLrA1RtPPgfA1Sxw0vGr3bpo4btosNORfb/s49mvlAKXnKcI8AubD97XtSy36yQ7nrh9vJLF9uyNn8trfvvgjHQTtiHRLkVvZ4kHHTkAnp+T/cJZAuHFUqhz7JnoQ7wuiUN0uiBodDmKdQy7jEIZRbdeMrYkPGgzYVOrRBINTcrXJynamsSHNi5ABtPLVU9zkcX9aG47Lluqf2ibQnRyomvWFwSVk5HOJtwVgfzj00badoup+mwLXTdipsAbMQDBSfOrFYj+fACNkiPjUujx/9j4ED9yP3IfcTIm9ivyNwoEvmwOdgarGMVc6vZuy6AOeJ4+28Wu7iBbuLQ29i64+1CyViVu678txjN+0WTfcrw7FRjkNA9YGTObZIIHuTMENvtW7mRThwP55MMzjMCbQ3oDOxSh0GAGzd0YVlh0ylHDyuWGSck/nZHrHCEoTyNIO+AlSAzgcsoUePLACzMpTj/LsJnMdn7RnXlY+6mDFRARoN0AetPTRfGFXZfM7vZ++1HOeMjul9MZUx0CkooG69c2CeMKqNkDkHysFjlLPxln1i9XqoPikoAEAr++/UxzkuR8gcym2e85rodUOHQkHLD9yhdeUlKuVYHs9tu3W/SNvQ2HsF+RcPuuv127UwqDZ9cOPrQDk7bnudam41EjUFLdl/W1k5NYJd2Ka36rv9DeqJp5vOhgrQCPZn6APg+930VliHs3feAdHJdb4paMQnE4MWnauNlJ1Dyr0xv1903CAuFNRCpyA8LrtNs/e0CSSTf++f3y9DoVOQFVJ4I4/UyHDcFRySzoGCrDIzIOKDKjODanrPY7Vw0+5bNEgDC/IaJJC/QkxgxOK7TDl3cEFedG3SpkbQGgIsw846AlfQOe16xJ+HqcRPd/1Cg3R04QBAUlNwTCHHrTJ8Z+6tRQMii0kPA2RzPoeRlpkBfQ03q8zuC6mWM1YBEi5c3zdbgzTYfkgGECk4plw450LGuVPtB0VWn3cO7mWVmQEZtmqm776QYzIPLViYnCtDenfxIVASSsHninHOiIpyf1pySPSiUxjG1pkZ0DBIfLhC8iwmVmE6PMyRCpe/MkuD9NHSw5qSQKUKUc7HHYc9geNWQRNoFeRdIS3vRUKphe/suDn1+T1H5c/EN+Xvvzyr9R93HynWutd3X56Vhj891OMgF+M5ul6swvufZ1BQje5bc9yXvHSzpiQ7ONXKZZdHTZmmLpTxIA8Hh7XVyMMImWx/k1nu5aC4covNdwU+F/v3srdSXt1rhK1YMjRG6j/L31LYAYV0+4ub8MUF5XAo9d8Vx2yf24g0IJfl0uB8teI41UMtlPGgUPJBJeflkhHA+d/9x6mf+In0DjOHC5oyB3BGVp7w/nGosG7atGo4bO2UAA6XKq12BscBoEibGOnGU6jTORxqQCismzjty1WG0z2ouP0KSkAoioDKcB44pbB8BUfzgiVu47TKk4rI5mnhgFJCz9ZwHnQPx9HbXyxaqlrBwpDKcB4qKF7cLNo+qBqctZLi1Q199kHGhZyXjqc2nIdPK14Sp1WQ5FOlvEoEioge8RYOtZNu5hS/5C0GFAOKAcWAYkAxoBhQDChOMaAYUAwoBhS6NIH1BqOo1+syJVGAId0JqDsSCkpAJnumSeyFPOlzVs9tsYmVXxExZAHDgNbVzIB4HUKtjeS9utk1JaAuRLc60tOMgIhqOh047mSzAepCzp7R6GkmQE7UU1cV1QtQB3L30G5PswDqdHld4CpqqZN6EgzX9zQ6INYKBqqilhCqJx8mFbWETD3lNfYaP0YUtIpaQqgeAikTFhW1hEg9yARGCouKWkKknhwaGwMKhYpaQqgeFCYV+Q0ooYcznKrHiYqyfkKa4NF9kvrUgQS/Juv/dlLoaiAMFSVtGsH4SSxZd/Kn9b8yYgzfUgMaRb1mCBP1ggnI/YuQ7NRjhkcLWzA1WGUyYJ0xQTOAVk1Vt+ABEOJY55jU4VeaRNHCBZ99DVHpAGmsCahbqQkIwBhh0CAGYkQdaUplDAVQHgInBZDkWk46KDg5SjiGeYgBlImIowAiSVgCggNCgHDEAK5xC6mzmoL8XocivmYuQ0UJpFaK8RFrErzu5u3Mo2g4QY/ul9KVPkevjNeqT1QDpDAow+g2v9Jb2BiH+NnzSBWmIaCLD9pMNg1F3NTHEhCZTdMutiu6uUgoHEmpUZaEPt3poLzXgKUPgu6NkNvkwJn1+jxG8iolHcCRgcOmqt08HOx24CuMn14IM6Qufb5Gq0KRdiSddUJdd5xKyOA4qcO4QWLN2TycKEZcSU4buLUSTk0FRVxJjstcOQejjgdFUEmewaECFDFInsKhBsQAKciU9sMVOAq5uoCUDgiOMRD03E86jknrkDKUp3cGBMgXOK4A6ZDSlDNyHgWzU7XNDziuAemQaOMzNwYwjeD9gMMEyATJztwEnwHZ3b/IMjbzYl2s3rN5O/X0sQxcm+FZjYksF7d45APsJoF+JrugXKLegOxa6IzPgIqMDeg7oARjC/utICYVBWFiReR/8s3MmFY1zAtsHrRwmz5mMnql04huC4zRCIJNI0qBA/LAvMj1vVVGwkl9ClHUx1o5Gz/X5kdP1uKzeck1wJDQBM1DczTn2qlDqBcgu5b5wmJQR+ZxQw5CE2ZQ/ch6p0cxrIDsTMzcsmldBT2ILZiW1CGZQdF0BEIYTayoK8ULMNVAGVv8JMbG9BaQvhPELvXr/iOB/EttegMIYVNQwi9Z+zRpnRx0N+9H5SV9/DPRhRNHoTIxty1Sw1eR4FtKd+bk35OQN9tl6mZivIdgrGCYoUn1glSveBAJgXRTqkTSIXkBig8SkOLymowOZpPDa82g3E6ApSABDbgEk0ZsQTRJv4/oEFTezZexrmrQzNTJea0egLG6Ly0o2mfQPPdBtfxCzmVLuwHVqgNQqnQEKeQycMf8NmD9/UHGTlNeL5CE6vdK9zZTbyXbmZbd+4Pi1yWHtJuPAcWAYkBxigHFgGJAMaAYUAwoBhQDigHFKQYUA/IpjVk45DiuLoX4y5eZBCqv3ZNgl7HyQIJdmSsu7cnXo0xGnGxMwKwegD77Mq09GcQhznJJBiOcu/LStNiUgD4truPhO88im/UqKOHcqyZm8vUAVFcfBEXoUjHmyU8S18pQ2N56lbFuCvr488eo1GNK4tWT1ueaRkFQgC5VVXnIiDL3NI2C3v/no0Q1ZzmHa+VQUnHK957INbyCVKIe8D3k9+KdZLimp+EV9M7fHuHhixyrx6yiH1/2ZK5hFaRi5Eo9F1Sk4s6GVVDhr2t5TttwyTFuvsKp5OUbpCAUNCFo31Pu1pmXu4kvkhpKQcf//IDTcY9dSs248hmpYRQE39cFX+rlRvJAVBSIgt78tKvseziO95h6atZVm6TIKwi+rA0T0/J+q43vKvJdQfmhNUQ9Q4jz6XEEjFJzWp+T/FKQr4AOfLJKgHv6/fNXCtSBbBPL33r1FiV0gF7/eKXxymQC4VuQBU7b9s8lUB0SRpioqYjKz6ppr0O+/ZrnJV8B7fvwflLZhFZ5TnuOQn+hY30guERnfgH3F1BtDd68a1+QXAHa+8F9ZFC3FD4SUKMnjIq47OwzC67bWqwJaPf7K8CpcgXUDGDGg9IekVg0ZWuuajcPB/oxMaHm3PxKpkG9u95bbvixsYCy7y5LljBxtk29NZiM18j4ShwHSEU4ieJ90whVe12yqsZwagIqYVyM2WipaK0gjPI4Oq9A9jP1VZ2LbZbENK7jD7+GIMlrktnWqjHp1clsWsU4Z7fa2aBZBjApqtn8xlNLs9j7R7NDrRxQS6p7ap9CPRfbMLgkC4ebAZIMVU+tnbZTcTxZffLEYidv2I0mHFDOIzN2Ka5n848fbyc9W1ejwnn0pt0Kczxo/bH2Dkz/8vzIwPnNzN0KczzISOljizrg9MhD4nSf0zPz1aoRSNcRxV8fWRh1JWm91W9n7akZnmUKuT58eAFAwtkIKicHdex+6ud7bWPXzDHp7oPzIqUkAqf3ln3Um0E9Cdqvyt8ZCUgEzpa21xztlPVsVWPZgTvSKNxzN3n7rftbnV7k2crq+ZK2zBJmQAMsFzMDGgl5BBIzvk+aXUFYTYbcBSXqCmhYxRNDDihZXwWpOBFyQGjmq3MSxxYNFOujIIzDbmJkoYYsggYP6Pq+2YlhVY3COJEAygcO6GuMBQ5zoacD0yLX73xkAjSiYiEiq7CJugA6p0LLcFxUTKwOCsIowUVkqfqSl24W/nXvUTlQQOc1E4tMImYWHKBvb5spjEZrKd9VT+Ya0HmME1yk+OBg3yc9qiLvezAOSQD9NCabQcvrcbzHCgoOUEnrwTwrvNSCUGZ45QnJ+OCbW2ZkyEYKD1d3XXX1rgNm33huegGx738mSy/do2tOSlVb8LnppGI9HoFqLa05SeWomQNmJbYZRhHaIoM7T+ZsTXnNSTKHErlnp2egzNV+xYU28YEpCPVO63dRWFLZDOoezLmuYu80otoeV+rtHqSuIHvIFeMBB4AUwP8semAwzWwk3YPEHCW0kYDCTkDlA/VBWnpmqp0fIutPzyLy9vEHT/nzS3XPTCWN1GvjhMl3t0IZik4VxAbo6RSvF66jKpiHCsH8cvjTqQ7d9CpBEacsQjlkZwbi5dM+G5IJvWCCXiAZrZXq85PqG5KCXg5eM8W1kuzOg1gAitP4FL+BKgbElv4vwABSNYxR9uWe4gAAAABJRU5ErkJggg==');\r\n" +
	"       background-position:5px -20px;\r\n" +
	"       background-repeat:no-repeat;\r\n" +
	"       background-size:20px;\r\n" +
	"       width:100%;\r\n" +
	"       display:block;\r\n" +
	"       color:#fff;\r\n" +
	"       height:26px;\r\n" +
	"       line-height:26px;\r\n" +
	"       font-size:18px;\r\n" +
	"       text-indent:28px;\r\n" +
	"       text-align:left;\r\n" +
	"       overflow:hidden;\r\n" +
	"       white-space:nowrap;\r\n" +
	"       text-overflow:ellipsis;\r\n" +
	"    }\r\n" +
	"    table tr td{\r\n" +
	"       width:100%;\r\n" +
	"       display:block;\r\n" +
	"       min-height:26px;\r\n" +
	"       line-height:26px;\r\n" +
	"       padding:2px 6px 2px 6px;\r\n" +
	"    }\r\n" +
	"    table tr td .box{ width:100%; display:block; border-bottom:#CCC 1px dashed;border-right:none;}\r\n" +
	"    .box.gray:first-child{\r\n" +
	"       -webkit-border-radius:3px 3px 0px 0px;\r\n" +
	"       -moz-border-radius:3px 3px 0px 0px;\r\n" +
	"       border-radius:3px 3px 0px 0px;\r\n" +
	"    }\r\n" +
	"    .box.gray{ \r\n" +
	"       background:#e4e4e4; \r\n" +
	"       color:#333;\r\n" +
	"       font-weight:bolder; \r\n" +
	"       border-bottom:none;\r\n" +
	"       padding:0 4px;\r\n" +
	"    }\r\n" +
	"    .box.gray:last-child{ \r\n" +
	"       background:#fff;\r\n" +
	"       border:#e4e4e4 1px solid;\r\n" +
	"       -webkit-border-radius:0px 0px 3px 3px;\r\n" +
	"       -moz-border-radius:0px 0px 3px 3px;\r\n" +
	"       border-radius:0px 0px 3px 3px;}\r\n" +
	"    table tr td .box:last-child{ border-bottom:none; border-right:none;}\r\n" +
	"    table tr td span{font-weight:bolder; color:#037506;}\r\n" +
	"    .green2{ background:#DCFFE1}\r\n" +
	"    @media screen and (min-width: 737px) and (max-width: 1024px) {\r\n" +
	"    #WRAPPER{\r\n" +
	"       width:100%;\r\n" +
	"       background-color:#eee;\r\n" +
	"       min-height:100%;\r\n" +
	"       height:auto;\r\n" +
	"    }\r\n" +
	"    #TOP{\r\n" +
	"       width:100%;\r\n" +
	"       margin:0 auto;\r\n" +
	"       background-color:#FFF;\r\n" +
	"    }\r\n" +
	"    #TOP h1{\r\n" +
	"       float:none;\r\n" +
	"       padding:0;\t\r\n" +
	"       width:100%;\r\n" +
	"       height:60px;\r\n" +
	"       line-height:60px;\r\n" +
	"       background-image: url('data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAEgAAADoCAYAAABM8aKpAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QjlFMzg1OEI5NEE3MTFFNDlCMjBGODQxOTI2NjQ1M0MiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QjlFMzg1OEM5NEE3MTFFNDlCMjBGODQxOTI2NjQ1M0MiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpCOUUzODU4OTk0QTcxMUU0OUIyMEY4NDE5MjY2NDUzQyIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpCOUUzODU4QTk0QTcxMUU0OUIyMEY4NDE5MjY2NDUzQyIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Pt539cEAABAuSURBVHja7J17kBTFHcd7LvyR/zKVv7VY8rBKrZI5jaJ5uctDIiFy+OJ1wI0PQHncnYomxnC7RTQalENBQUR3DxAKUW4PEORx7BCN8X2DFZPKo2QtU/knf2T8I+Vx3E7n17MzMLc3u9MzPTM7sztd1XWw89juT39/v+7+dc8shzFGcaqeWmIEMSCmNIHmJLm4LtnADOTWSeuVyg8N10MFCE4tsJcjPL6uwu2mIEtMClJV1f9CR9nEVBc9XaP0jdSAmnUwQAWoNF5BmR9d9mQ6apV95++/JJ1NIRQmFsakqtg/E2sIQOPqgWNAY+txoTfOI8Sd0f9d9MMHRRMQDArhz6TpVzxd9NbEAhgHBZEADBkxK7EPsklHPu3i4Q/p0RLE3GZdtanINFklgCpzVNPhM508lL8ANeiH3Av5LHzWwQSI+KDKHMV0UF4jAJwhKL5AunySS+QvRlk41uFeQfrNzDlqqX9oNYFTgKInzA190SpQNj+0usMdIBgvVOaojoNIV1894+yBT1Z1MCmopOeopbmtm2XgkwIIipVPNeXs/o9WJl37oCg56X0f3i9A7t/34X2k10K3XbNFhrLTQFrqsBcbL8ewp70frBDKvRVuA8EX4P8apDt/8IIGCaxAKZkswpzhOO8Q0Pgc5rT7fQKHIw6ZL6laebX/w+daxedfu1WGKoCSkGJVN8h9DTsO2vnecgFrvRXmK8qsfQ7HNUgLryOQLM0tt2jK1rwzH2QhwzCm7LvLyPimUCLKsRi7QRag7AU4T4PUPmWbDJ+lRrGqQIbjam7x9dvEhhwo7vjjvQIMPwolhAGOVlmLrA1RtPPgfA1Sxw0vGr3bpo4btosNORfb/s49mvlAKXnKcI8AubD97XtSy36yQ7nrh9vJLF9uyNn8trfvvgjHQTtiHRLkVvZ4kHHTkAnp+T/cJZAuHFUqhz7JnoQ7wuiUN0uiBodDmKdQy7jEIZRbdeMrYkPGgzYVOrRBINTcrXJynamsSHNi5ABtPLVU9zkcX9aG47Lluqf2ibQnRyomvWFwSVk5HOJtwVgfzj00badoup+mwLXTdipsAbMQDBSfOrFYj+fACNkiPjUujx/9j4ED9yP3IfcTIm9ivyNwoEvmwOdgarGMVc6vZuy6AOeJ4+28Wu7iBbuLQ29i64+1CyViVu678txjN+0WTfcrw7FRjkNA9YGTObZIIHuTMENvtW7mRThwP55MMzjMCbQ3oDOxSh0GAGzd0YVlh0ylHDyuWGSck/nZHrHCEoTyNIO+AlSAzgcsoUePLACzMpTj/LsJnMdn7RnXlY+6mDFRARoN0AetPTRfGFXZfM7vZ++1HOeMjul9MZUx0CkooG69c2CeMKqNkDkHysFjlLPxln1i9XqoPikoAEAr++/UxzkuR8gcym2e85rodUOHQkHLD9yhdeUlKuVYHs9tu3W/SNvQ2HsF+RcPuuv127UwqDZ9cOPrQDk7bnudam41EjUFLdl/W1k5NYJd2Ka36rv9DeqJp5vOhgrQCPZn6APg+930VliHs3feAdHJdb4paMQnE4MWnauNlJ1Dyr0xv1903CAuFNRCpyA8LrtNs/e0CSSTf++f3y9DoVOQFVJ4I4/UyHDcFRySzoGCrDIzIOKDKjODanrPY7Vw0+5bNEgDC/IaJJC/QkxgxOK7TDl3cEFedG3SpkbQGgIsw846AlfQOe16xJ+HqcRPd/1Cg3R04QBAUlNwTCHHrTJ8Z+6tRQMii0kPA2RzPoeRlpkBfQ03q8zuC6mWM1YBEi5c3zdbgzTYfkgGECk4plw450LGuVPtB0VWn3cO7mWVmQEZtmqm776QYzIPLViYnCtDenfxIVASSsHninHOiIpyf1pySPSiUxjG1pkZ0DBIfLhC8iwmVmE6PMyRCpe/MkuD9NHSw5qSQKUKUc7HHYc9geNWQRNoFeRdIS3vRUKphe/suDn1+T1H5c/EN+Xvvzyr9R93HynWutd3X56Vhj891OMgF+M5ul6swvufZ1BQje5bc9yXvHSzpiQ7ONXKZZdHTZmmLpTxIA8Hh7XVyMMImWx/k1nu5aC4covNdwU+F/v3srdSXt1rhK1YMjRG6j/L31LYAYV0+4ub8MUF5XAo9d8Vx2yf24g0IJfl0uB8teI41UMtlPGgUPJBJeflkhHA+d/9x6mf+In0DjOHC5oyB3BGVp7w/nGosG7atGo4bO2UAA6XKq12BscBoEibGOnGU6jTORxqQCismzjty1WG0z2ouP0KSkAoioDKcB44pbB8BUfzgiVu47TKk4rI5mnhgFJCz9ZwHnQPx9HbXyxaqlrBwpDKcB4qKF7cLNo+qBqctZLi1Q199kHGhZyXjqc2nIdPK14Sp1WQ5FOlvEoEioge8RYOtZNu5hS/5C0GFAOKAcWAYkAxoBhQDChOMaAYUAwoBhS6NIH1BqOo1+syJVGAId0JqDsSCkpAJnumSeyFPOlzVs9tsYmVXxExZAHDgNbVzIB4HUKtjeS9utk1JaAuRLc60tOMgIhqOh047mSzAepCzp7R6GkmQE7UU1cV1QtQB3L30G5PswDqdHld4CpqqZN6EgzX9zQ6INYKBqqilhCqJx8mFbWETD3lNfYaP0YUtIpaQqgeAikTFhW1hEg9yARGCouKWkKknhwaGwMKhYpaQqgeFCYV+Q0ooYcznKrHiYqyfkKa4NF9kvrUgQS/Juv/dlLoaiAMFSVtGsH4SSxZd/Kn9b8yYgzfUgMaRb1mCBP1ggnI/YuQ7NRjhkcLWzA1WGUyYJ0xQTOAVk1Vt+ABEOJY55jU4VeaRNHCBZ99DVHpAGmsCahbqQkIwBhh0CAGYkQdaUplDAVQHgInBZDkWk46KDg5SjiGeYgBlImIowAiSVgCggNCgHDEAK5xC6mzmoL8XocivmYuQ0UJpFaK8RFrErzu5u3Mo2g4QY/ul9KVPkevjNeqT1QDpDAow+g2v9Jb2BiH+NnzSBWmIaCLD9pMNg1F3NTHEhCZTdMutiu6uUgoHEmpUZaEPt3poLzXgKUPgu6NkNvkwJn1+jxG8iolHcCRgcOmqt08HOx24CuMn14IM6Qufb5Gq0KRdiSddUJdd5xKyOA4qcO4QWLN2TycKEZcSU4buLUSTk0FRVxJjstcOQejjgdFUEmewaECFDFInsKhBsQAKciU9sMVOAq5uoCUDgiOMRD03E86jknrkDKUp3cGBMgXOK4A6ZDSlDNyHgWzU7XNDziuAemQaOMzNwYwjeD9gMMEyATJztwEnwHZ3b/IMjbzYl2s3rN5O/X0sQxcm+FZjYksF7d45APsJoF+JrugXKLegOxa6IzPgIqMDeg7oARjC/utICYVBWFiReR/8s3MmFY1zAtsHrRwmz5mMnql04huC4zRCIJNI0qBA/LAvMj1vVVGwkl9ClHUx1o5Gz/X5kdP1uKzeck1wJDQBM1DczTn2qlDqBcgu5b5wmJQR+ZxQw5CE2ZQ/ch6p0cxrIDsTMzcsmldBT2ILZiW1CGZQdF0BEIYTayoK8ULMNVAGVv8JMbG9BaQvhPELvXr/iOB/EttegMIYVNQwi9Z+zRpnRx0N+9H5SV9/DPRhRNHoTIxty1Sw1eR4FtKd+bk35OQN9tl6mZivIdgrGCYoUn1glSveBAJgXRTqkTSIXkBig8SkOLymowOZpPDa82g3E6ApSABDbgEk0ZsQTRJv4/oEFTezZexrmrQzNTJea0egLG6Ly0o2mfQPPdBtfxCzmVLuwHVqgNQqnQEKeQycMf8NmD9/UHGTlNeL5CE6vdK9zZTbyXbmZbd+4Pi1yWHtJuPAcWAYkBxigHFgGJAMaAYUAwoBhQDigHFKQYUA/IpjVk45DiuLoX4y5eZBCqv3ZNgl7HyQIJdmSsu7cnXo0xGnGxMwKwegD77Mq09GcQhznJJBiOcu/LStNiUgD4truPhO88im/UqKOHcqyZm8vUAVFcfBEXoUjHmyU8S18pQ2N56lbFuCvr488eo1GNK4tWT1ueaRkFQgC5VVXnIiDL3NI2C3v/no0Q1ZzmHa+VQUnHK957INbyCVKIe8D3k9+KdZLimp+EV9M7fHuHhixyrx6yiH1/2ZK5hFaRi5Eo9F1Sk4s6GVVDhr2t5TttwyTFuvsKp5OUbpCAUNCFo31Pu1pmXu4kvkhpKQcf//IDTcY9dSs248hmpYRQE39cFX+rlRvJAVBSIgt78tKvseziO95h6atZVm6TIKwi+rA0T0/J+q43vKvJdQfmhNUQ9Q4jz6XEEjFJzWp+T/FKQr4AOfLJKgHv6/fNXCtSBbBPL33r1FiV0gF7/eKXxymQC4VuQBU7b9s8lUB0SRpioqYjKz6ppr0O+/ZrnJV8B7fvwflLZhFZ5TnuOQn+hY30guERnfgH3F1BtDd68a1+QXAHa+8F9ZFC3FD4SUKMnjIq47OwzC67bWqwJaPf7K8CpcgXUDGDGg9IekVg0ZWuuajcPB/oxMaHm3PxKpkG9u95bbvixsYCy7y5LljBxtk29NZiM18j4ShwHSEU4ieJ90whVe12yqsZwagIqYVyM2WipaK0gjPI4Oq9A9jP1VZ2LbZbENK7jD7+GIMlrktnWqjHp1clsWsU4Z7fa2aBZBjApqtn8xlNLs9j7R7NDrRxQS6p7ap9CPRfbMLgkC4ebAZIMVU+tnbZTcTxZffLEYidv2I0mHFDOIzN2Ka5n848fbyc9W1ejwnn0pt0Kczxo/bH2Dkz/8vzIwPnNzN0KczzISOljizrg9MhD4nSf0zPz1aoRSNcRxV8fWRh1JWm91W9n7akZnmUKuT58eAFAwtkIKicHdex+6ud7bWPXzDHp7oPzIqUkAqf3ln3Um0E9Cdqvyt8ZCUgEzpa21xztlPVsVWPZgTvSKNxzN3n7rftbnV7k2crq+ZK2zBJmQAMsFzMDGgl5BBIzvk+aXUFYTYbcBSXqCmhYxRNDDihZXwWpOBFyQGjmq3MSxxYNFOujIIzDbmJkoYYsggYP6Pq+2YlhVY3COJEAygcO6GuMBQ5zoacD0yLX73xkAjSiYiEiq7CJugA6p0LLcFxUTKwOCsIowUVkqfqSl24W/nXvUTlQQOc1E4tMImYWHKBvb5spjEZrKd9VT+Ya0HmME1yk+OBg3yc9qiLvezAOSQD9NCabQcvrcbzHCgoOUEnrwTwrvNSCUGZ45QnJ+OCbW2ZkyEYKD1d3XXX1rgNm33huegGx738mSy/do2tOSlVb8LnppGI9HoFqLa05SeWomQNmJbYZRhHaIoM7T+ZsTXnNSTKHErlnp2egzNV+xYU28YEpCPVO63dRWFLZDOoezLmuYu80otoeV+rtHqSuIHvIFeMBB4AUwP8semAwzWwk3YPEHCW0kYDCTkDlA/VBWnpmqp0fIutPzyLy9vEHT/nzS3XPTCWN1GvjhMl3t0IZik4VxAbo6RSvF66jKpiHCsH8cvjTqQ7d9CpBEacsQjlkZwbi5dM+G5IJvWCCXiAZrZXq85PqG5KCXg5eM8W1kuzOg1gAitP4FL+BKgbElv4vwABSNYxR9uWe4gAAAABJRU5ErkJggg==');\r\n" +
	"\t    background-repeat:no-repeat;\r\n" +
	"\t    background-size:50px;\r\n" +
	"\t    background-position:5px 7px;\r\n" +
	"\t    text-indent:54px;\r\n" +
	"\t    margin:0 auto;\r\n" +
	"        overflow:hidden;\r\n" +
	"        white-space:nowrap;\r\n" +
	"        text-overflow:ellipsis;\r\n" +
	"\t    font-size:20px;\r\n" +
	"\t    color:#0C6500;\r\n" +
	"\t    font-weight:bolder;\r\n" +
	"    }\r\n" +
	"    .page{ width:100%; padding:4px 0px; background-color:#eee; display:block;}\r\n" +
	"    .page h3{ \r\n" +
	"       width:99%; \r\n" +
	"       margin:3px auto; \r\n" +
	"       border-bottom:3px #666 solid;\r\n" +
	"       font-weight:bolder;\r\n" +
	"       text-indent:4px;\r\n" +
	"       color:#666;\r\n" +
	"       height:28px;\r\n" +
	"       line-height:28px;\r\n" +
	"    }\r\n" +
	"    table { \r\n" +
	"       width:98%; \r\n" +
	"       background-color:#fff; \r\n" +
	"       margin:4px auto; \r\n" +
	"       -webkit-border-radius: 3px;\r\n" +
	"       -moz-border-radius: 3px;\r\n" +
	"       border-radius: 3px;\r\n" +
	"       padding:4px 13px; \r\n" +
	"    }\r\n" +
	"    table tr:first-child th{\r\n" +
	"       -webkit-border-radius:3px 0px 0px 0px;\r\n" +
	"       -moz-border-radius:3px 0px 0px 0px;\r\n" +
	"       border-radius:3px 0px 0px 0px;\r\n" +
	"    }\r\n" +
	"    table tr:last-child th{\r\n" +
	"       -webkit-border-radius:0px 0px 0px 3px;\r\n" +
	"       -moz-border-radius:0px 0px 0px 3px;\r\n" +
	"       border-radius:0px 0px 0px 3px;\r\n" +
	"    }\r\n" +
	"    table tr{ border-bottom:2px solid #eee;}\r\n" +
	"    table tr th{\r\n" +
	"       -webkit-border-radius:0px;\r\n" +
	"       -moz-border-radius:0px;\r\n" +
	"       border-radius:0px;\r\n" +
	"       background-color:#3DB575;\r\n" +
	"       background-image:none;\r\n" +
	"       background-position:5px -20px;\r\n" +
	"       background-repeat:no-repeat;\r\n" +
	"       background-size:20px;\r\n" +
	"       width:18%;\r\n" +
	"       display:table-cell;\r\n" +
	"       color:#fff;\r\n" +
	"       height:26px;\r\n" +
	"       line-height:26px;\r\n" +
	"       font-size:18px;\r\n" +
	"       text-indent:8px;\r\n" +
	"       text-align:left;\r\n" +
	"       vertical-align: middle;\r\n" +
	"    }\r\n" +
	"    table tr td{\r\n" +
	"       width:82%;\r\n" +
	"       display:table-cell;\r\n" +
	"       min-height:26px;\r\n" +
	"       line-height:26px;\r\n" +
	"       padding:2px 6px 2px 6px;\r\n" +
	"    }\r\n" +
	"    table tr td .box{ width:49.3%; display:inline-block; border-bottom:none; border-right:none;}\r\n" +
	"    .box.gray:first-child{\r\n" +
	"       -webkit-border-radius:3px 3px 0px 0px;\r\n" +
	"       -moz-border-radius:3px 3px 0px 0px;\r\n" +
	"       border-radius:3px 3px 0px 0px;\r\n" +
	"       vertical-align:top;\r\n" +
	"    }\r\n" +
	"    .box.gray{ \r\n" +
	"       background:#e4e4e4; \r\n" +
	"       color:#333;\r\n" +
	"       font-weight:bolder; \r\n" +
	"       border-bottom:none;\r\n" +
	"       padding:0 4px;\r\n" +
	"       width:100%;\r\n" +
	"    }\r\n" +
	"    .box.gray:last-child{ \r\n" +
	"       background:#fff;\r\n" +
	"       border:#e4e4e4 1px solid;\r\n" +
	"       -webkit-border-radius:0px 0px 3px 3px;\r\n" +
	"       -moz-border-radius:0px 0px 3px 3px;\r\n" +
	"       border-radius:0px 0px 3px 3px;}\r\n" +
	"    table tr td .box:last-child{ border-bottom:none;}\r\n" +
	"    table tr:last-child td{\r\n" +
	"       -webkit-border-radius:0px 3px 0px 0px;\r\n" +
	"       -moz-border-radius:0px 3px 0px 0px;\r\n" +
	"       border-radius:0px 3px 0px 0px;}\r\n" +
	"    table tr td span{font-weight:bolder; color:#037506;}\r\n" +
	"    table tr td .green2:last-child{ width:100%;}\r\n" +
	"    .green2{ background:#DCFFE1}\r\n" +
	"\t    }\r\n" +
	"    @media screen and (min-width: 1025px) {\r\n" +
	"    html,body{ \r\n" +
	"\t    background:#fff;\r\n" +
	"    }\r\n" +
	"    #WRAPPER{\r\n" +
	"\t    width:960px;\r\n" +
	"\t    background-color:#eee;\r\n" +
	"\t    overflow:auto;\r\n" +
	"\t    margin:0 auto;\r\n" +
	"    }\r\n" +
	"    #TOP{\r\n" +
	"\t    width:100%;\r\n" +
	"\t    margin:0 auto;\r\n" +
	"\t    background-color:#FFF;\r\n" +
	"    }\r\n" +
	"    #TOP h1{\r\n" +
	"\t    float:none;\r\n" +
	"\t    padding:0;\t\r\n" +
	"\t    width:100%;\r\n" +
	"\t    height:60px;\r\n" +
	"\t    line-height:60px;\r\n" +
	"        background-image: url('data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAEgAAADoCAYAAABM8aKpAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAAyJpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvIiB4bWxuczp4bXBNTT0iaHR0cDovL25zLmFkb2JlLmNvbS94YXAvMS4wL21tLyIgeG1sbnM6c3RSZWY9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9zVHlwZS9SZXNvdXJjZVJlZiMiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6QjlFMzg1OEI5NEE3MTFFNDlCMjBGODQxOTI2NjQ1M0MiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6QjlFMzg1OEM5NEE3MTFFNDlCMjBGODQxOTI2NjQ1M0MiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDpCOUUzODU4OTk0QTcxMUU0OUIyMEY4NDE5MjY2NDUzQyIgc3RSZWY6ZG9jdW1lbnRJRD0ieG1wLmRpZDpCOUUzODU4QTk0QTcxMUU0OUIyMEY4NDE5MjY2NDUzQyIvPiA8L3JkZjpEZXNjcmlwdGlvbj4gPC9yZGY6UkRGPiA8L3g6eG1wbWV0YT4gPD94cGFja2V0IGVuZD0iciI/Pt539cEAABAuSURBVHja7J17kBTFHcd7LvyR/zKVv7VY8rBKrZI5jaJ5uctDIiFy+OJ1wI0PQHncnYomxnC7RTQalENBQUR3DxAKUW4PEORx7BCN8X2DFZPKo2QtU/knf2T8I+Vx3E7n17MzMLc3u9MzPTM7sztd1XWw89juT39/v+7+dc8shzFGcaqeWmIEMSCmNIHmJLm4LtnADOTWSeuVyg8N10MFCE4tsJcjPL6uwu2mIEtMClJV1f9CR9nEVBc9XaP0jdSAmnUwQAWoNF5BmR9d9mQ6apV95++/JJ1NIRQmFsakqtg/E2sIQOPqgWNAY+txoTfOI8Sd0f9d9MMHRRMQDArhz6TpVzxd9NbEAhgHBZEADBkxK7EPsklHPu3i4Q/p0RLE3GZdtanINFklgCpzVNPhM508lL8ANeiH3Av5LHzWwQSI+KDKHMV0UF4jAJwhKL5AunySS+QvRlk41uFeQfrNzDlqqX9oNYFTgKInzA190SpQNj+0usMdIBgvVOaojoNIV1894+yBT1Z1MCmopOeopbmtm2XgkwIIipVPNeXs/o9WJl37oCg56X0f3i9A7t/34X2k10K3XbNFhrLTQFrqsBcbL8ewp70frBDKvRVuA8EX4P8apDt/8IIGCaxAKZkswpzhOO8Q0Pgc5rT7fQKHIw6ZL6laebX/w+daxedfu1WGKoCSkGJVN8h9DTsO2vnecgFrvRXmK8qsfQ7HNUgLryOQLM0tt2jK1rwzH2QhwzCm7LvLyPimUCLKsRi7QRag7AU4T4PUPmWbDJ+lRrGqQIbjam7x9dvEhhwo7vjjvQIMPwolhAGOVlmLrA1RtPPgfA1Sxw0vGr3bpo4btosNORfb/s49mvlAKXnKcI8AubD97XtSy36yQ7nrh9vJLF9uyNn8trfvvgjHQTtiHRLkVvZ4kHHTkAnp+T/cJZAuHFUqhz7JnoQ7wuiUN0uiBodDmKdQy7jEIZRbdeMrYkPGgzYVOrRBINTcrXJynamsSHNi5ABtPLVU9zkcX9aG47Lluqf2ibQnRyomvWFwSVk5HOJtwVgfzj00badoup+mwLXTdipsAbMQDBSfOrFYj+fACNkiPjUujx/9j4ED9yP3IfcTIm9ivyNwoEvmwOdgarGMVc6vZuy6AOeJ4+28Wu7iBbuLQ29i64+1CyViVu678txjN+0WTfcrw7FRjkNA9YGTObZIIHuTMENvtW7mRThwP55MMzjMCbQ3oDOxSh0GAGzd0YVlh0ylHDyuWGSck/nZHrHCEoTyNIO+AlSAzgcsoUePLACzMpTj/LsJnMdn7RnXlY+6mDFRARoN0AetPTRfGFXZfM7vZ++1HOeMjul9MZUx0CkooG69c2CeMKqNkDkHysFjlLPxln1i9XqoPikoAEAr++/UxzkuR8gcym2e85rodUOHQkHLD9yhdeUlKuVYHs9tu3W/SNvQ2HsF+RcPuuv127UwqDZ9cOPrQDk7bnudam41EjUFLdl/W1k5NYJd2Ka36rv9DeqJp5vOhgrQCPZn6APg+930VliHs3feAdHJdb4paMQnE4MWnauNlJ1Dyr0xv1903CAuFNRCpyA8LrtNs/e0CSSTf++f3y9DoVOQFVJ4I4/UyHDcFRySzoGCrDIzIOKDKjODanrPY7Vw0+5bNEgDC/IaJJC/QkxgxOK7TDl3cEFedG3SpkbQGgIsw846AlfQOe16xJ+HqcRPd/1Cg3R04QBAUlNwTCHHrTJ8Z+6tRQMii0kPA2RzPoeRlpkBfQ03q8zuC6mWM1YBEi5c3zdbgzTYfkgGECk4plw450LGuVPtB0VWn3cO7mWVmQEZtmqm776QYzIPLViYnCtDenfxIVASSsHninHOiIpyf1pySPSiUxjG1pkZ0DBIfLhC8iwmVmE6PMyRCpe/MkuD9NHSw5qSQKUKUc7HHYc9geNWQRNoFeRdIS3vRUKphe/suDn1+T1H5c/EN+Xvvzyr9R93HynWutd3X56Vhj891OMgF+M5ul6swvufZ1BQje5bc9yXvHSzpiQ7ONXKZZdHTZmmLpTxIA8Hh7XVyMMImWx/k1nu5aC4covNdwU+F/v3srdSXt1rhK1YMjRG6j/L31LYAYV0+4ub8MUF5XAo9d8Vx2yf24g0IJfl0uB8teI41UMtlPGgUPJBJeflkhHA+d/9x6mf+In0DjOHC5oyB3BGVp7w/nGosG7atGo4bO2UAA6XKq12BscBoEibGOnGU6jTORxqQCismzjty1WG0z2ouP0KSkAoioDKcB44pbB8BUfzgiVu47TKk4rI5mnhgFJCz9ZwHnQPx9HbXyxaqlrBwpDKcB4qKF7cLNo+qBqctZLi1Q199kHGhZyXjqc2nIdPK14Sp1WQ5FOlvEoEioge8RYOtZNu5hS/5C0GFAOKAcWAYkAxoBhQDChOMaAYUAwoBhS6NIH1BqOo1+syJVGAId0JqDsSCkpAJnumSeyFPOlzVs9tsYmVXxExZAHDgNbVzIB4HUKtjeS9utk1JaAuRLc60tOMgIhqOh047mSzAepCzp7R6GkmQE7UU1cV1QtQB3L30G5PswDqdHld4CpqqZN6EgzX9zQ6INYKBqqilhCqJx8mFbWETD3lNfYaP0YUtIpaQqgeAikTFhW1hEg9yARGCouKWkKknhwaGwMKhYpaQqgeFCYV+Q0ooYcznKrHiYqyfkKa4NF9kvrUgQS/Juv/dlLoaiAMFSVtGsH4SSxZd/Kn9b8yYgzfUgMaRb1mCBP1ggnI/YuQ7NRjhkcLWzA1WGUyYJ0xQTOAVk1Vt+ABEOJY55jU4VeaRNHCBZ99DVHpAGmsCahbqQkIwBhh0CAGYkQdaUplDAVQHgInBZDkWk46KDg5SjiGeYgBlImIowAiSVgCggNCgHDEAK5xC6mzmoL8XocivmYuQ0UJpFaK8RFrErzu5u3Mo2g4QY/ul9KVPkevjNeqT1QDpDAow+g2v9Jb2BiH+NnzSBWmIaCLD9pMNg1F3NTHEhCZTdMutiu6uUgoHEmpUZaEPt3poLzXgKUPgu6NkNvkwJn1+jxG8iolHcCRgcOmqt08HOx24CuMn14IM6Qufb5Gq0KRdiSddUJdd5xKyOA4qcO4QWLN2TycKEZcSU4buLUSTk0FRVxJjstcOQejjgdFUEmewaECFDFInsKhBsQAKciU9sMVOAq5uoCUDgiOMRD03E86jknrkDKUp3cGBMgXOK4A6ZDSlDNyHgWzU7XNDziuAemQaOMzNwYwjeD9gMMEyATJztwEnwHZ3b/IMjbzYl2s3rN5O/X0sQxcm+FZjYksF7d45APsJoF+JrugXKLegOxa6IzPgIqMDeg7oARjC/utICYVBWFiReR/8s3MmFY1zAtsHrRwmz5mMnql04huC4zRCIJNI0qBA/LAvMj1vVVGwkl9ClHUx1o5Gz/X5kdP1uKzeck1wJDQBM1DczTn2qlDqBcgu5b5wmJQR+ZxQw5CE2ZQ/ch6p0cxrIDsTMzcsmldBT2ILZiW1CGZQdF0BEIYTayoK8ULMNVAGVv8JMbG9BaQvhPELvXr/iOB/EttegMIYVNQwi9Z+zRpnRx0N+9H5SV9/DPRhRNHoTIxty1Sw1eR4FtKd+bk35OQN9tl6mZivIdgrGCYoUn1glSveBAJgXRTqkTSIXkBig8SkOLymowOZpPDa82g3E6ApSABDbgEk0ZsQTRJv4/oEFTezZexrmrQzNTJea0egLG6Ly0o2mfQPPdBtfxCzmVLuwHVqgNQqnQEKeQycMf8NmD9/UHGTlNeL5CE6vdK9zZTbyXbmZbd+4Pi1yWHtJuPAcWAYkBxigHFgGJAMaAYUAwoBhQDigHFKQYUA/IpjVk45DiuLoX4y5eZBCqv3ZNgl7HyQIJdmSsu7cnXo0xGnGxMwKwegD77Mq09GcQhznJJBiOcu/LStNiUgD4truPhO88im/UqKOHcqyZm8vUAVFcfBEXoUjHmyU8S18pQ2N56lbFuCvr488eo1GNK4tWT1ueaRkFQgC5VVXnIiDL3NI2C3v/no0Q1ZzmHa+VQUnHK957INbyCVKIe8D3k9+KdZLimp+EV9M7fHuHhixyrx6yiH1/2ZK5hFaRi5Eo9F1Sk4s6GVVDhr2t5TttwyTFuvsKp5OUbpCAUNCFo31Pu1pmXu4kvkhpKQcf//IDTcY9dSs248hmpYRQE39cFX+rlRvJAVBSIgt78tKvseziO95h6atZVm6TIKwi+rA0T0/J+q43vKvJdQfmhNUQ9Q4jz6XEEjFJzWp+T/FKQr4AOfLJKgHv6/fNXCtSBbBPL33r1FiV0gF7/eKXxymQC4VuQBU7b9s8lUB0SRpioqYjKz6ppr0O+/ZrnJV8B7fvwflLZhFZ5TnuOQn+hY30guERnfgH3F1BtDd68a1+QXAHa+8F9ZFC3FD4SUKMnjIq47OwzC67bWqwJaPf7K8CpcgXUDGDGg9IekVg0ZWuuajcPB/oxMaHm3PxKpkG9u95bbvixsYCy7y5LljBxtk29NZiM18j4ShwHSEU4ieJ90whVe12yqsZwagIqYVyM2WipaK0gjPI4Oq9A9jP1VZ2LbZbENK7jD7+GIMlrktnWqjHp1clsWsU4Z7fa2aBZBjApqtn8xlNLs9j7R7NDrRxQS6p7ap9CPRfbMLgkC4ebAZIMVU+tnbZTcTxZffLEYidv2I0mHFDOIzN2Ka5n848fbyc9W1ejwnn0pt0Kczxo/bH2Dkz/8vzIwPnNzN0KczzISOljizrg9MhD4nSf0zPz1aoRSNcRxV8fWRh1JWm91W9n7akZnmUKuT58eAFAwtkIKicHdex+6ud7bWPXzDHp7oPzIqUkAqf3ln3Um0E9Cdqvyt8ZCUgEzpa21xztlPVsVWPZgTvSKNxzN3n7rftbnV7k2crq+ZK2zBJmQAMsFzMDGgl5BBIzvk+aXUFYTYbcBSXqCmhYxRNDDihZXwWpOBFyQGjmq3MSxxYNFOujIIzDbmJkoYYsggYP6Pq+2YlhVY3COJEAygcO6GuMBQ5zoacD0yLX73xkAjSiYiEiq7CJugA6p0LLcFxUTKwOCsIowUVkqfqSl24W/nXvUTlQQOc1E4tMImYWHKBvb5spjEZrKd9VT+Ya0HmME1yk+OBg3yc9qiLvezAOSQD9NCabQcvrcbzHCgoOUEnrwTwrvNSCUGZ45QnJ+OCbW2ZkyEYKD1d3XXX1rgNm33huegGx738mSy/do2tOSlVb8LnppGI9HoFqLa05SeWomQNmJbYZRhHaIoM7T+ZsTXnNSTKHErlnp2egzNV+xYU28YEpCPVO63dRWFLZDOoezLmuYu80otoeV+rtHqSuIHvIFeMBB4AUwP8semAwzWwk3YPEHCW0kYDCTkDlA/VBWnpmqp0fIutPzyLy9vEHT/nzS3XPTCWN1GvjhMl3t0IZik4VxAbo6RSvF66jKpiHCsH8cvjTqQ7d9CpBEacsQjlkZwbi5dM+G5IJvWCCXiAZrZXq85PqG5KCXg5eM8W1kuzOg1gAitP4FL+BKgbElv4vwABSNYxR9uWe4gAAAABJRU5ErkJggg==');\r\n" +
	"\t    background-repeat:no-repeat;\r\n" +
	"\t    background-size:50px;\r\n" +
	"\t    background-position:5px 7px;\r\n" +
	"\t    text-indent:54px;\r\n" +
	"\t    margin:0 auto;\r\n" +
	"\t    font-size:16px;\r\n" +
	"\t    color:#0C6500;\r\n" +
	"\t    font-weight:bolder;\r\n" +
	"    }\r\n" +
	"    .page{ width:100%; padding:4px 0px; background-color:#eee; display:block;}\r\n" +
	"    .page h3{ \r\n" +
	"       width:99%; \r\n" +
	"       margin:3px auto; \r\n" +
	"       border-bottom:3px #666 solid;\r\n" +
	"       font-weight:bolder;\r\n" +
	"       text-indent:4px;\r\n" +
	"       color:#666;\r\n" +
	"       height:28px;\r\n" +
	"       line-height:28px;\r\n" +
	"    }\r\n" +
	"    table { \r\n" +
	"       width:98%; \r\n" +
	"       background-color:#fff; \r\n" +
	"       margin:4px auto; \r\n" +
	"       -webkit-border-radius: 3px;\r\n" +
	"       -moz-border-radius: 3px;\r\n" +
	"       border-radius: 3px;\r\n" +
	"       padding:4px 13px; \r\n" +
	"    }\r\n" +
	"    table tr:first-child th{\r\n" +
	"       -webkit-border-radius:3px 0px 0px 0px;\r\n" +
	"       -moz-border-radius:3px 0px 0px 0px;\r\n" +
	"       border-radius:3px 0px 0px 0px;\r\n" +
	"    }\r\n" +
	"    table tr{ border-bottom:2px solid #eee;}\r\n" +
	"    table tr th{\r\n" +
	"       -webkit-border-radius:0px;\r\n" +
	"       -moz-border-radius:0px;\r\n" +
	"       border-radius:0px;\r\n" +
	"       background-color:#3DB575;\r\n" +
	"       background-image:none;\r\n" +
	"       background-position:5px -20px;\r\n" +
	"       background-repeat:no-repeat;\r\n" +
	"       background-size:20px;\r\n" +
	"       width:18%;\r\n" +
	"       display:table-cell;\r\n" +
	"       color:#fff;\r\n" +
	"       height:26px;\r\n" +
	"       line-height:26px;\r\n" +
	"       font-size:14px;\r\n" +
	"       text-indent:8px;\r\n" +
	"       text-align:left;\r\n" +
	"       vertical-align: middle;\r\n" +
	"    }\r\n" +
	"    table tr td{\r\n" +
	"       width:82%;\r\n" +
	"       display:table-cell;\r\n" +
	"       min-height:26px;\r\n" +
	"       line-height:26px;\r\n" +
	"       padding:2px 6px 2px 6px;\r\n" +
	"    }\r\n" +
	"    table tr td .box{ width:49.3%; display:inline-block; border-bottom:none; border-right:none;}\r\n" +
	"    .box.gray:first-child{\r\n" +
	"       -webkit-border-radius:3px 3px 0px 0px;\r\n" +
	"       -moz-border-radius:3px 3px 0px 0px;\r\n" +
	"       border-radius:3px 3px 0px 0px;\r\n" +
	"       vertical-align:top;\r\n" +
	"    }\r\n" +
	"    .box.gray{ \r\n" +
	"       background:#e4e4e4; \r\n" +
	"       color:#333;\r\n" +
	"       font-weight:bolder; \r\n" +
	"       border-bottom:none;\r\n" +
	"       padding:0 4px;\r\n" +
	"       width:100%;\r\n" +
	"    }\r\n" +
	"    .box.gray:last-child{ \r\n" +
	"       background:#fff;\r\n" +
	"       border:#e4e4e4 1px solid;\r\n" +
	"       -webkit-border-radius:0px 0px 3px 3px;\r\n" +
	"       -moz-border-radius:0px 0px 3px 3px;\r\n" +
	"       border-radius:0px 0px 3px 3px;}\r\n" +
	"    table tr td .box:last-child{ border-bottom:none;}\r\n" +
	"    table tr td span{font-weight:bolder; color:#037506;}\r\n" +
	"    table tr td .green2:last-child{ width:100%;}\r\n" +
	"    .green2{ background:#DCFFE1}\r\n" +
	"    }\r\n" +
	"    &lt;/style&gt; \r\n");
		
		// The free-text fields go through escapeText. The leave type and the two dates are taken
		// from the button labels as they stand.
		String ApplyDate = escapeText(edit01.getText() + "");
		String AgentItem = escapeText(edit04.getText() + "");
		String LeaveYear = escapeText(edit05.getText() + "");
		String LeaveType = edit06.getText() + "";
		String StartDate = edit07.getText() + "";
		String EndDate = edit08.getText() + "";
	    String Reason = escapeText(edit09.getText() + "");
		
		// The heading is the leave-type label followed by a fixed suffix. The rows mix form
		// values, including the account from AppSettings, with fixed text.
		sb.append("    &lt;body&gt; \r\n" +
	"    &lt;div id=\"WRAPPER\"&gt;\r\n" +
	"    &lt;div id=\"TOP\"&gt;\r\n" +
	"      &lt;h1&gt;" + LeaveType  + "申請&lt;/h1&gt;\r\n" +
	"    &lt;/div&gt;\r\n" +
	"    &lt;div class=\"page\"&gt;\r\n" +
	"      &lt;table&gt;\r\n" +
	"      &lt;tr&gt;&lt;th&gt;申請日期&lt;/th&gt;&lt;td&gt;" + ApplyDate + "&lt;/td&gt;&lt;/tr&gt;\r\n" +
	"      &lt;tr&gt;&lt;th&gt;請假申請人&lt;/th&gt;\r\n" +
	"          &lt;td&gt;\r\n" +
	"          &lt;div class=\"box\"&gt;&lt;span&gt;工號:&lt;/span&gt;A12000&lt;/div&gt;\r\n" +
	"          &lt;div class=\"box\"&gt;&lt;span&gt;姓名:&lt;/span&gt;" + AppSettings.getAccount() + "&lt;/div&gt;\r\n" +
	"          &lt;div class=\"box\"&gt;&lt;span&gt;部門代號:&lt;/span&gt;A12&lt;/div&gt;\r\n" +
	"          &lt;div class=\"box\"&gt;&lt;span&gt;部門姓名:&lt;/span&gt;業務部&lt;/div&gt;\r\n" +
	"          &lt;/td&gt;\r\n" +
	"      &lt;/tr&gt;\r\n" +
	"      &lt;tr&gt;&lt;th&gt;代理人&lt;/th&gt;\r\n" +
	"          &lt;td&gt;\r\n" +
	"          &lt;div class=\"box\"&gt;&lt;span&gt;部門代號:&lt;/span&gt;A12&lt;/div&gt;\r\n" +
	"          &lt;div class=\"box\"&gt;&lt;span&gt;部門姓名:&lt;/span&gt;業務部&lt;/div&gt;\r\n" +
	"          &lt;div class=\"box green2\"&gt;&lt;span&gt;是否代理簽核:&lt;/span&gt;是&lt;/div&gt;\r\n" +
	"          &lt;/td&gt;&lt;/tr&gt;\r\n" +
	"      &lt;tr&gt;&lt;th&gt;代理事項&lt;/th&gt;&lt;td&gt;" + AgentItem + "&lt;div class=\"box\"&gt;&lt;/div&gt;&lt;/td&gt;&lt;/tr&gt;\r\n" +
	"      &lt;tr&gt;&lt;th&gt;休假年度&lt;/th&gt;&lt;td&gt;" + LeaveYear + "&lt;/td&gt;&lt;/tr&gt;\r\n" +
	"      &lt;tr&gt;&lt;th&gt;請假類別&lt;/th&gt;\r\n" +
	"          &lt;td&gt;\r\n" +
	"          &lt;div class=\"box gray\"&gt;" + LeaveType + "&lt;/div&gt;\r\n" +
	"          &lt;div class=\"box gray\"&gt;請特休(1天)&lt;/div&gt;\r\n" +
	"          &lt;/td&gt;\r\n" +
	"      &lt;/tr&gt;\r\n" +
	"      &lt;tr&gt;&lt;th&gt;請假時間&lt;/th&gt;\r\n" +
	"          &lt;td&gt;\r\n" +
	"          &lt;div class=\"box\"&gt;&lt;span&gt;開始日期:&lt;/span&gt;" + StartDate + "&lt;/div&gt;\r\n" +
	"          &lt;div class=\"box\"&gt;&lt;span&gt;結束日期:&lt;/span&gt;" + EndDate + "&lt;/div&gt;\r\n" +
	"          &lt;div class=\"box green2\"&gt;天數&lt;/div&gt;\r\n" +
	"          &lt;/td&gt;\r\n" +
	"      &lt;/tr&gt;\r\n" +
	"      &lt;tr&gt;&lt;th&gt;請假事由&lt;/th&gt;&lt;td&gt;&lt;div class=\"box\"&gt;" + Reason + "&lt;/div&gt;&lt;/td&gt;&lt;/tr&gt;\r\n" +
	"      &lt;tr&gt;&lt;th&gt;發email通知&lt;/th&gt;\r\n" +
	"          &lt;td&gt;\r\n" +
	"          &lt;div class=\"box\"&gt;alice@mail.example&lt;/div&gt;\r\n" +
	"          &lt;div class=\"box\"&gt;bob@mail.example&lt;/div&gt;\r\n" +
	"          &lt;div class=\"box\"&gt;carol@mail.example&lt;/div&gt;\r\n" +
	"          &lt;div class=\"box\"&gt;dave@mail.example&lt;/div&gt;\r\n" +
	"          &lt;/td&gt;\r\n" +
	"      &lt;/tr&gt;\r\n" +
	"      &lt;tr&gt;&lt;th&gt;承辦人&lt;/th&gt;\r\n" +
	"          &lt;td&gt;&lt;div class=\"box\"&gt;王小明&amp;李大華&amp;張志強&amp;林美玲&amp;吳建國&lt;/div&gt;&lt;/td&gt;\r\n" +
	"      &lt;/tr&gt;\r\n" +
	"      &lt;/table&gt;\r\n" +
	"    &lt;/div&gt;\r\n" +
	"    &lt;/div&gt;\r\n" +
	"    &lt;/body&gt;\r\n" +
	"    &lt;/html&gt; ");

		// Returned as a StringBuilder. UploadOutbox calls toString on it while building the
		// envelope.
		return sb;
	}

	/**
	 * Returns to MsgActivity with the same AppInfo and finishes this screen, dropping whatever was
	 * entered in the form.
	 */
	private class btnBackOnClick implements View.OnClickListener  {
		public void onClick(View v) {
			Intent mainIntent = new Intent(context,MsgActivity.class);
			mainIntent.putExtra("AppInfo", appInfo);
			startActivity(mainIntent);
			finish();
		}
	}
	
	/**
	 * Order matters here. The handler and task must exist before execute, because the worker
	 * reports through both, and showname must be set before onPreExecute reads it.
	 */
	private class btnOKOnClick implements View.OnClickListener  {
		public void onClick(View v) {
			setMyHandler();
			setTheTask();
			showname = getResString(R.string.setp3_01);
			Step = TaskStep.UploadOutbox;
			task.execute();
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread, while doInBackground runs on a worker
	 * thread. The progress dialog is indeterminate and not cancelable, so it stays up until
	 * onPostExecute dismisses it.
	 */
	private class TheTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			authProgressDialog = ProgressDialog.show(context, "", showname, true,
					false);
			authProgressDialog.show();
		}

		protected Void doInBackground(Void... params) {
			try {
				// A short pause before the work. An InterruptedException can only come from this
				// sleep; it is printed and the switch is skipped.
				Thread.sleep(50);
				switch(Step)
				{
					case UploadOutbox:
						UploadOutbox();
						break;
					default:
						break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Besides running after doInBackground, this is also called directly by showHandlerMessage
		 * and MyHandler, so it can run more than once for one task.
		 */
		protected void onPostExecute(Void result) {
			authProgressDialog.dismiss();
		}
	}
	
	/**
	 * Opens a single-choice list of three leave types with the first one checked, whatever the
	 * current label is. Picking an entry sets the label and closes the list, and the negative
	 * button closes it without a change.
	 */
	private class edit06OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(context)
					.setTitle("請假類別")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(
							new String[] { "請特休", "請事假","請病假" },
							0,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// This array must keep the same order as the one passed to
									// setSingleChoiceItems, because which is an index into the
									// displayed list.
									String[] leaveTypes = {"請特休", "請事假","請病假" };
									edit06.setText(new StringBuilder().append(leaveTypes[which]).toString());
									dialog.dismiss();
								}
							}).setNegativeButton("返回", null).show();
		}
	}
	
	/**
	 * Marks the start button as the target, copies its stored date into mYear, mMonth and mDay for
	 * the first creation, and shows dialog 0. updateDate then moves the reused dialog to the
	 * stored start date. It relies on datePickerDialog being assigned inside the first showDialog
	 * call.
	 */
	private class edit07OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			dateid = R.id.edit07;
			mYear = mYear7;
			mMonth = mMonth7;
			mDay = mDay7;
			showDialog(0);
			datePickerDialog.updateDate(mYear7, mMonth7, mDay7);
		}
	}
	
	/**
	 * Same steps for the end button. Both buttons share dialog id 0, and only dateid and the date
	 * pushed by updateDate tell the two uses apart.
	 */
	private class edit08OnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			dateid = R.id.edit08;
			mYear = mYear8;
			mMonth = mMonth8;
			mDay = mDay8;
			showDialog(0);
			datePickerDialog.updateDate(mYear8, mMonth8, mDay8);
		}
	}
	
}
