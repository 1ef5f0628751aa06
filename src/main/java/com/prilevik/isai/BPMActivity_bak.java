/*
 * Shows one workflow message from the inbox as a set of swipe-style pages and lets the user answer
 * it. onCreate parses the message content into mcontent, and CreateWebView fills pageId with the
 * page order. The arrow buttons, the attachment button and the reply button move NowPageId through
 * that array, and Number redraws the page indicator. Each page is shown by DisplayWebView as HTML,
 * an attachment list or a native input form. Submitting from the dialog checks the form, saves an
 * outbox record through BPMController, marks the inbox item and returns to MsgActivity.
 */
package com.prilevik.isai;

import android.app.AlertDialog;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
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
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Shared state: mcontent and im are set once in onCreate. pageId and NowPageId track the page
 * sequence and the current page. submits and rcontent carry data from the submit dialog into the
 * code that builds the outbox record.
 */
public class BPMActivity_bak extends BaseActivity {
	private final String LOGTAG = "BPMActivity";
	private Context context;
	private BPMController ctl;
	private Display m_display;
	private Inbox im;
	private MessageContent mcontent = null;
	private String NowPageId = "";
	private TextView titlename;
	private Button btnBack;
	private Button btnCheck;
	private ImageButton ibtnAtt;
	private String[] pageId;
	private String[] submits;

	private ImageButton imgright;
	private ImageButton imgleft;
	private List<Attachment> alAttachment = null;
	private AttachmentAdapter attAdapter = null;

	/**
	 * WC and FP are short names for the layout size constants used by every view this activity
	 * builds in code.
	 */
	private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private final int FP = LinearLayout.LayoutParams.FILL_PARENT;
	private ReplyMessageContent rcontent = null;
	/**
	 * Base view ids for generated form widgets: text boxes count up from 100, checkboxes from 500
	 * and spinners from 1000. The ranges stay apart only while there are at most 400 text boxes
	 * and 500 checkboxes.
	 */
	private final int txtid = 100;
	private final int cbid = 500;
	private final int spid = 1000;
	private LinearLayout layout5;
	private AppInfo appInfo=null;

	/**
	 * Expects an "Inbox" extra whose Content is parsed into mcontent before any page is built. The
	 * listeners are attached first, and then actiontabsA lays out the pages and shows the first
	 * one.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newbpm01);
		context = this;
		ctl = new BPMController(context);
		m_display = getWindowManager().getDefaultDisplay();
		im = (Inbox) getIntent().getSerializableExtra("Inbox");
		appInfo = (AppInfo) getIntent().getSerializableExtra("AppInfo");
		mcontent = new MessageContent();
		ParseXml parsexml = new ParseXml();
		mcontent = parsexml.MessageParsexml(im.Content, context);
		layout5 = (LinearLayout) findViewById(R.id.linearLayout5);
		titlename = (TextView) findViewById(R.id.TitleName);
		ibtnAtt = (ImageButton) findViewById(R.id.ibtnAtt);
		ibtnAtt.setOnClickListener(ibtnAttOnClick);
		btnCheck = (Button) findViewById(R.id.btnCheck);
		btnCheck.setOnClickListener(btnCheckOnClick);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(btnBackOnClick);
		imgright = (ImageButton) findViewById(R.id.imgright);
		imgright.setOnClickListener(imgrightOnClick);
		imgleft = (ImageButton) findViewById(R.id.imgleft);
		imgleft.setOnClickListener(imgleftOnClick);
		// 設定透明度
		imgleft.getBackground().setAlpha(100);
		imgright.getBackground().setAlpha(100);
		btnCheck.setText(getResString(R.string.bpm_check));
		imgleft.setVisibility(View.GONE);
		ibtnAtt.setVisibility(View.GONE);
		actiontabsA();
	}

	/**
	 * Returns "" instead of a resource string when context is not yet set; context is assigned at
	 * the start of onCreate.
	 */
	private String getResString(int id) {
		String result = "";
		if (context == null)
			return result;
		else
			result = context.getString(id);
		return result;
	}

	// GET PAGE ID
	private void actiontabsA() {
		// Only delegates to CreateWebView, which does all the page setup.
		CreateWebView();

	}

	// 佈局
	private void CreateWebView() {
		// 第一個頁面
		int icount = 0;
		// result counts the extra non-view pages so pageId can be sized. Example: state "39",
		// AttachmentFlag "true" and 2 views give 2 + 2 = 4 slots.
		int result = 0;
		// In this state the first page is the saved "Reply" summary, and icount starts at 1 so the
		// views are appended after it.
		if (im.State.equals("39")) {
			btnCheck.setText(getResString(R.string.bpm_check01));
			result++;
			icount++;
		}
		if (im.AttachmentFlag.equals("true"))
			// 附件
			result++;
		if (!im.State.equals("39") && mcontent.ReplyInfo.size() > 0)
			// 回堵頁面(未送出)
			result++;
		// Final order: optional "Reply", then every view Id, then optional "Attachment", then
		// optional "ReplyContent". Example with state not "39", 2 views, attachments and reply
		// fields: [v0, v1, "Attachment", "ReplyContent"].
		pageId = new String[mcontent.View.size() + result];

		// Shows the reply summary as the first page; the view loop below then only records ids and
		// renders none of them.
		if (1 == icount) {
			pageId[0] = "Reply";
			NowPageId = "Reply";
			DisplayWebView(pageId[0]);
		}

		for (int key = 0; key < mcontent.View.size(); key++) {
			String id = mcontent.View.get(key).Id;
			String name = mcontent.View.get(key).Name;
			// When no "Reply" page came first, the first view is rendered at once and becomes
			// NowPageId; every view, including the first, gets its own slot.
			if (icount != 0) {
				pageId[icount++] = id;
			} else {
				titlename.setText(name);
				imgleft.setVisibility(View.GONE);
				NowPageId = id;
				String content = mcontent.View.get(key).Content;
				setWebLayout(content);
				pageId[icount++] = id;
			}
		}
		if (im.AttachmentFlag.equals("true")) {
			// 顯示附件圖示
			ibtnAtt.setVisibility(View.VISIBLE);
			// 將附件加至頁面最後
			pageId[icount++] = "Attachment";
		}
		if (!im.State.equals("39") && mcontent.ReplyInfo.size() > 0)
			// 將回堵頁面(未送出) 加至頁面最後
			pageId[icount++] = "ReplyContent";
		// With a single page there is nothing to the right, so the right arrow is hidden.
		if (1 == icount) {
			imgright.setVisibility(View.GONE);
		}
		// 另設定送出鈕
		btnCheck.setText(getResString(R.string.checkbpm));
		btnCheck.setBackgroundResource(R.drawable.btn_home_01_bg);
		// With no reply fields, the check button is blanked and given another background; its
		// click handler also returns early in this case.
		if (mcontent.ReplyInfo.size() == 0) {
			btnCheck.setText("");
			btnCheck.setBackgroundResource(R.drawable.btn_home_01c_bg);
		}
		// icount is 0 only when there are no views and no extra pages, so both arrows are hidden.
		if (icount == 0) {
			imgleft.setVisibility(View.GONE);
			imgright.setVisibility(View.GONE);
		}
		// 用來產生第幾頁

		Number(0);
	}

	// 附件點選事件
	private View.OnClickListener ibtnAttOnClick = new View.OnClickListener() {
		// Jumps to the attachment page, which is the last slot unless a "ReplyContent" page
		// follows it. In that case it is second to last and the right arrow stays visible.
		// Example: [v0, "Attachment", "ReplyContent"] gives count 1.
		public void onClick(View v) {
			int count = 0;
			if (mcontent.ReplyInfo.size() == 0 || im.State.equals("39")) {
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

	// 回覆點選事件
	private View.OnClickListener btnCheckOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Nothing to submit when there are no reply fields or the item is already in state
			// "39".
			if (mcontent.ReplyInfo.size() == 0 || im.State.equals("39"))
				return;
			// The reply form must be on screen before the dialog opens, because the dialog's
			// handler reads the generated widgets by id. So the code first moves to the last page,
			// which is "ReplyContent" whenever this point is reached.
			if (!NowPageId.equals("ReplyContent")) {
				int count = pageId.length - 1;
				imgleft.setVisibility(View.VISIBLE);
				imgright.setVisibility(View.GONE);
				DisplayWebView(pageId[count]);
				NowPageId = pageId[count];
				Number(count);
			}
			showbpmDialog();
		}
	};

	// 回上一頁
	private View.OnClickListener btnBackOnClick = new View.OnClickListener() {
		// Returns to the message list with the same AppInfo and closes this screen instead of
		// going back in the activity stack.
		public void onClick(View v) {
			Intent intent = new Intent(context, MsgActivity.class);
			intent.putExtra("AppInfo", appInfo);
			startActivity(intent);
			finish();
		}
	};

	// 向左點選事件
	private View.OnClickListener imgleftOnClick = new View.OnClickListener() {
		// Finds the index of NowPageId and shows the page before it; the left arrow is hidden on
		// page 0. Example: on v1 in [v0, v1, "Attachment"], v0 is shown and count becomes 0. If
		// NowPageId is not found, count stays 0 and only the indicator resets.
		public void onClick(View v) {
			imgleft.setVisibility(View.VISIBLE);
			imgright.setVisibility(View.VISIBLE);
			int count = 0;
			for (int i = 0; i < pageId.length; i++) {
				String page = pageId[i].trim();
				if (NowPageId.trim().equals(page)) {
					DisplayWebView(pageId[i - 1]);
					count = i - 1;

					// Reaching the first page leaves nothing to the left, so only the right arrow
					// stays.
					if (i - 1 == 0) {
						imgleft.setVisibility(View.GONE);
						imgright.setVisibility(View.VISIBLE);
					}
				}
			}
			// NowPageId is updated after the loop, so the comparison inside the loop keeps using
			// the page the user was on.
			NowPageId = pageId[count];
			Number(count);
		}
	};

	// 向右點選事件
	private View.OnClickListener imgrightOnClick = new View.OnClickListener() {
		// Mirrors the left handler: it shows the page after the current one and hides the right
		// arrow on reaching the last index. Example: in [v0, v1, "Attachment"], moving from v1
		// reaches index 2, the last.
		public void onClick(View v) {
			imgleft.setVisibility(View.VISIBLE);
			imgright.setVisibility(View.VISIBLE);
			int count = 0;
			for (int i = 0; i < pageId.length; i++) {
				String page = pageId[i].trim();
				if (NowPageId.trim().equals(page)) {
					DisplayWebView(pageId[i + 1]);
					count = i + 1;

					// The last slot is pageId.length - 1; landing there hides the right arrow.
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
	// 數字刷新
	public void Number(int count) {
		// Rebuilds the indicator from scratch on every page change. It creates one inflated item
		// per pageId entry, and only the current page shows its 1-based number.
		layout5.removeAllViews();
		for (int i = 0; i < pageId.length; i++) {
			View v = new View(this);
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View item = inflater.inflate(R.layout.imagelayout, null);
			ImageButton imageButton = (ImageButton) item.findViewById(R.id.imageView1);
			TextView label = (TextView) item.findViewById(R.id.textView1);
			imageButton.setBackgroundResource(R.drawable.round_16);
			// Example: count 2 with four pages shows "", "", "3", "".
			if (i == count) {
				label.setText(String.valueOf(i + 1));
				layout5.addView(item);
			} else {
				label.setText("");
				layout5.addView(item);
			}

		}
	}

	// DISPLAY wEBVIEW
	private void DisplayWebView(String tag) {
		// tag 為頁面得ID
		for (int key = 0; key < mcontent.View.size(); key++) {
			String id = mcontent.View.get(key).Id;
			String name = mcontent.View.get(key).Name;
			// Matches by reference; pageId holds the very Id strings taken from mcontent.View, so
			// the current view is found.
			if (tag == id) {
				titlename.setText(name);
				String content = mcontent.View.get(key).Content;
				setWebLayout(content);

			}
		}

		// "Reply" shows what was already submitted. ctl.getOutboxContent is given im.RxMessageId,
		// the same id AddOutBox stores as the outbox MessageId, and the result is rendered through
		// ReplyHTML.
		if ("Reply" == tag) {
			titlename.setText(getResString(R.string.bpm_msg01));
			List<Reply> plist = ctl.getOutboxContent(im.RxMessageId);
			String content = ReplyHTML(plist);
			setWebLayout(content);
		}
		// 點選附件得事件
		if ("Attachment" == tag) {
			titlename.setText(getString(R.string.attachment));

			// Attachments are loaded again on each visit. The web area is cleared and the scroll
			// view hidden, so the list fills the attachment layout.
			alAttachment = ctl.getInboxAttachment(im.MessageId);
			LinearLayout weblayout = (LinearLayout) findViewById(R.id.weblayout);
			weblayout.removeAllViews();

			ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
			scrollView1.setVisibility(View.GONE);

			LinearLayout attlayout = (LinearLayout) findViewById(R.id.attlayout);
			attlayout.removeAllViews();

			// With no attachments the page stays empty apart from the title.
			if (alAttachment.size() == 0)
				return;

			ListView listview = new ListView(this);
			listview.setLayoutParams(new ViewGroup.LayoutParams(FP, FP));

			attAdapter = new AttachmentAdapter(context, alAttachment);
			listview.setSelection(0);
			listview.setAdapter(attAdapter);

			listview.setOnItemClickListener(listenerAttachment);
			attlayout.addView(listview);
		}

		// The reply form is built from native widgets, not HTML, by displayReply.
		if ("ReplyContent" == tag) {
			titlename.setText(getString(R.string.bpm_msg01));
			displayReply();
		}
	}

	private void setWebLayout(String content) {
		// 將 $HttpPath 換成伺服器位址
		String ip = AppSettings.getIP();
		String port = AppSettings.getPort();

		String httpPath = String.format("http://%s:%s", ip, port);
		content = content.replace("$HttpPath", httpPath);
		// Shows the scroll view and empties the attachment layout, undoing what the attachment
		// page set up.
		ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);

		scrollView1.setVisibility(View.VISIBLE);
		LinearLayout attlayout = (LinearLayout) findViewById(R.id.attlayout);
		attlayout.removeAllViews();
		LinearLayout weblayout = (LinearLayout) findViewById(R.id.weblayout);
		weblayout.removeAllViews();
		// A new WebView is created for every page shown; the old one is dropped by the
		// removeAllViews just above. JavaScript and zoom controls are turned on for the loaded
		// page.
		WebView wview = new WebView(this);
		wview.loadDataWithBaseURL("about:blank", content, "text/html", "UTF-8",
				null);
		wview.setLayoutParams(new ViewGroup.LayoutParams(FP, FP));
		WebSettings webSettings = wview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		weblayout.addView(wview);
	}

	/**
	 * Builds one row per ReplyInfo node. Each input widget gets a sequential id that is stored
	 * back into the node's FId, so showbpmDialog can find the widget again with findViewById.
	 */
	private void displayReply() {
		ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
		scrollView1.setVisibility(View.VISIBLE);
		LinearLayout attlayout = (LinearLayout) findViewById(R.id.attlayout);
		attlayout.removeAllViews();
		LinearLayout bpmlayout = (LinearLayout) findViewById(R.id.weblayout);
		bpmlayout.removeAllViews();
		bpmlayout.setBackgroundResource(R.color.white_color);
		// Counters start at the base ids on every call, so rebuilding the form gives the same ids
		// as before.
		int count = txtid;
		int cdcount = cbid;
		int spcount = spid;

		for (int i = 0; i < mcontent.ReplyInfo.size(); i++) {
			InputNode iNode = mcontent.ReplyInfo.get(i);
			// This check stands apart from the else-if chain below, so a "Label" node is also
			// tested against the other types and matches none of them. Its text reads as
			// Name:InnerText.
			if (iNode.Type.equals("Label")) {
				LinearLayout layout = new LinearLayout(context);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						m_display.getWidth() - 10, WC);
				layout.setLayoutParams(param);
				layout.setOrientation(LinearLayout.HORIZONTAL);

				TextView lbl = new TextView(context);
				lbl.setTextColor(Color.BLACK);
				lbl.setText(iNode.Name + ":" + iNode.InnerText);
				lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
						WC, WC);
				lbl.setLayoutParams(param1);
				layout.addView(lbl);
				bpmlayout.addView(layout);
				// 間隔
				TextView lblSpace = new TextView(context);
				lblSpace.setLayoutParams(new LinearLayout.LayoutParams(3, 3));
				lblSpace.setText("  ");
				bpmlayout.addView(lblSpace);

			}
			// Subtitles get a gray background and hold no input, so they use no id.
			if (iNode.Type.equals("SubTitle")) {
				LinearLayout layout = new LinearLayout(context);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						m_display.getWidth() - 10, WC);
				layout.setLayoutParams(param);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setBackgroundResource(R.color.gray_color);
				TextView lbl = new TextView(context);
				lbl.setTextColor(Color.BLACK);
				lbl.setText(iNode.Name);
				lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
						WC, WC);
				lbl.setLayoutParams(param1);
				layout.addView(lbl);
				bpmlayout.addView(layout);
				// 間隔
				TextView lblSpace = new TextView(context);
				lblSpace.setLayoutParams(new LinearLayout.LayoutParams(3, 3));
				lblSpace.setText("  ");
				bpmlayout.addView(lblSpace);
			} else if (iNode.Type.equals("TextBox")) {
				LinearLayout layout = new LinearLayout(context);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						m_display.getWidth() - 10, WC);
				layout.setLayoutParams(param);
				layout.setOrientation(LinearLayout.HORIZONTAL);

				// 小圖示
				TextView lblIsNullable = new TextView(context);
				lblIsNullable.setLayoutParams(new LinearLayout.LayoutParams(
						WC, FP));
				// Required fields get a small green marker placed before the label; optional
				// fields get no marker.
				if (!iNode.IsNullable) {
					lblIsNullable.setBackgroundResource(R.color.green1_color);
					lblIsNullable.setText("  ");
					layout.addView(lblIsNullable);
				}

				TextView lbl = new TextView(context);
				lbl.setText(iNode.Name);
				lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				lbl.setLayoutParams(new LinearLayout.LayoutParams(WC, WC));
				layout.addView(lbl);

				EditText txt = new EditText(context);
				// The EditText id is also written to iNode.FId; validation and result building
				// look the box up by that value.
				txt.setId(count);
				iNode.FId = count;
				// DefaultValue seeds the box. Only a value equal to "$Today" is replaced, by the
				// current date as four-digit year, two-digit month and two-digit day separated by
				// slashes.
				String value = iNode.DefaultValue;

				// 判斷是否有今日
				if (iNode.DefaultValue.equals("$Today")) {
					String dateValue = "";
					Date date = new Date();
					if (date != null) {
						SimpleDateFormat format = new SimpleDateFormat(
								"yyyy/MM/dd");
						dateValue = format.format(date);
					}
					value = value.replace("$Today", dateValue);
				}

				txt.setText(value);
				txt.setHint(iNode.Name + "                   ");
				txt.setLayoutParams(new LinearLayout.LayoutParams(FP, WC));
				layout.addView(txt);
				bpmlayout.addView(layout);
				// 間隔
				TextView lblSpace = new TextView(context);
				lblSpace.setLayoutParams(new LinearLayout.LayoutParams(3, 3));
				lblSpace.setText("  ");
				bpmlayout.addView(lblSpace);
				// The text box counter advances only for TextBox nodes, so ids stay consecutive
				// among text boxes.
				count++;

			} else if (iNode.Type.equals("MultiSelect")) {

				// Options are stacked vertically, one CheckBox each. Each box's id is stored in
				// its OptionNode's FId, and the preselected state comes from IsSelected.
				LinearLayout layout = new LinearLayout(context);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						m_display.getWidth() - 10, WC);
				layout.setLayoutParams(param);
				layout.setOrientation(LinearLayout.VERTICAL);

				// 小圖示
				TextView lblIsNullable = new TextView(context);
				lblIsNullable.setLayoutParams(new LinearLayout.LayoutParams(
						WC, FP));
				if (!iNode.IsNullable) {
					lblIsNullable.setBackgroundResource(R.color.green1_color);
					lblIsNullable.setText("  ");
					layout.addView(lblIsNullable);
				}

				TextView lbl = new TextView(context);
				lbl.setText(iNode.Name);
				lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				lbl.setLayoutParams(new LinearLayout.LayoutParams(WC, WC));
				layout.addView(lbl);
				for (int j = 0; j < iNode.Options.size(); j++) {
					OptionNode oNode = iNode.Options.get(j);
					CheckBox cb = new CheckBox(context);
					cb.setTextColor(Color.BLACK);
					cb.setText(oNode.Name);
					cb.setChecked(oNode.IsSelected);
					cb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

					cb.setId(cdcount);
					oNode.FId = cdcount++;
					cb.setLayoutParams(new LinearLayout.LayoutParams(FP, WC));
					layout.addView(cb);
				}

				bpmlayout.addView(layout);
				// 間隔
				TextView lblSpace = new TextView(context);
				lblSpace.setLayoutParams(new LinearLayout.LayoutParams(3, 3));
				lblSpace.setText("  ");
				bpmlayout.addView(lblSpace);

			} else if (iNode.Type.equals("SingleSelect")) {

				LinearLayout layout = new LinearLayout(context);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						m_display.getWidth() - 10, WC);
				layout.setLayoutParams(param);
				layout.setOrientation(LinearLayout.HORIZONTAL);

				// 小圖示
				TextView lblIsNullable = new TextView(context);
				lblIsNullable.setLayoutParams(new LinearLayout.LayoutParams(
						WC, FP));
				if (!iNode.IsNullable) {
					lblIsNullable.setBackgroundResource(R.color.green1_color);
					lblIsNullable.setText("  ");
					layout.addView(lblIsNullable);
				}

				TextView lbl = new TextView(context);
				lbl.setText(iNode.Name);

				lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				lbl.setLayoutParams(new LinearLayout.LayoutParams(WC, WC));
				layout.addView(lbl);
				// Spinner
				String[] option = new String[iNode.Options.size() + 1];
				int isSelect = -1;
				option[0] = "";
				for (int j = 1; j < iNode.Options.size() + 1; j++) {
					OptionNode oNode = iNode.Options.get(j - 1);
					option[j] = oNode.Name;
					if (oNode.IsSelected)
						isSelect = j;
				}
				// 將可選擇的資料儲存
				Spinner sp = new Spinner(this);
				// The spinner id goes into the node's FId so the submit handler can read the
				// chosen name.
				sp.setId(spcount);
				iNode.FId = spcount;
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, option);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				sp.setAdapter(adapter);
				sp.setSelection(isSelect); // 為被選中的項目
				sp.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView adapterView,
							View view, int position, long id) {
					}

					public void onNothingSelected(AdapterView adapterView) {
					}
				});
				sp.setLayoutParams(new LinearLayout.LayoutParams(FP, WC));
				layout.addView(sp);
				bpmlayout.addView(layout);

				// 間隔
				TextView lblSpace = new TextView(context);
				lblSpace.setLayoutParams(new LinearLayout.LayoutParams(3, 3));
				lblSpace.setText("  ");
				bpmlayout.addView(lblSpace);
				spcount++;
			}
		}

		if (mcontent.ReplyInfo.size() == 0)
			showbpmDialog();
	}

	/**
	 * Lists each SubmitInfo entry's Name as a choice. Choosing one checks the form, builds
	 * rcontent, saves an outbox record and marks the inbox item. Cancel does nothing.
	 */
	private void showbpmDialog() {
		// 送出鈕
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getResString(R.string.bpm_check));

		// 動態產生項目
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							final int which) {
					}
				});

		// submits follows SubmitInfo's key iteration order, and the click handler uses which as an
		// index into this same array to get the chosen name back.
		submits = new String[mcontent.SubmitInfo.size()];
		int i = 0;
		for (String submit : mcontent.SubmitInfo.keySet()) {

			ResultNode rNode = mcontent.SubmitInfo.get(submit);
			submits[i++] = rNode.Name;
		}

		builder.setItems(submits, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 進入提示點選後的動作
				// 檢查必填
				String msg = "";
				// Validation stops at the first problem and shows msg. A widget missing by FId,
				// meaning the form is not built, gives the bpmmsg text. An empty required field
				// gives its name followed by bpm_msg02.
				boolean bcheck = true;
				for (int i = 0; i < mcontent.ReplyInfo.size(); i++) {
					InputNode iNode = mcontent.ReplyInfo.get(i);
					// A required text box must be non-blank after trimming; optional ones are not
					// checked.
					if (iNode.Type.equals("TextBox")) {
						EditText txt = (EditText) findViewById(iNode.FId);
						if (txt == null) {
							msg = getResString(R.string.bpmmsg);
							bcheck = false;
							break;
						} else {
							if (!iNode.IsNullable) {
								String inputtxt = txt.getText().toString()
										.trim();
								if (inputtxt.equals("")) {
									msg = iNode.Name
											+ getResString(R.string.bpm_msg02);
									bcheck = false;
									break;
								}
							}
						}
					} else if (iNode.Type.equals("MultiSelect")) {
						// A required multi-select starts as failing, and any checked box clears
						// the failure. Example: with three boxes and only the second checked,
						// bcheck ends true.
						if (!iNode.IsNullable) {
							bcheck = false;
							msg = iNode.Name
									+ getResString(R.string.bpm_msg02);
							for (int j = 0; j < iNode.Options.size(); j++) {
								OptionNode oNode = iNode.Options.get(j);
								CheckBox chk = (CheckBox) findViewById(oNode.FId);
								if (chk == null) {
									msg = getResString(R.string.bpmmsg);
									bcheck = false;
									break;
								} else {
									if (chk.isChecked()) {
										bcheck = true;
										msg = "";
									}
								}
							}
							if (!bcheck)
								break;
						}
					} else if (iNode.Type.equals("SingleSelect")) {
						// Every single-select must hold a non-blank choice, whether or not
						// IsNullable is set, because the blank slot 0 is rejected.
						Spinner sp = (Spinner) findViewById(iNode.FId);
						if (sp == null) {
							msg = getResString(R.string.bpmmsg);
							bcheck = false;
							break;
						} else {
							if (sp.getSelectedItem().toString().equals("")) {
								msg = iNode.Name
										+ getResString(R.string.bpm_msg02);
								bcheck = false;
								break;
							}
						}
					}
				}

				if (bcheck) {
					// 組成回覆內容
					rcontent = new ReplyMessageContent();

					// Message parameters are copied into new ParamNode objects keyed by name for
					// the reply.
					Map<String, ParamNode> params = new HashMap<String, ParamNode>();
					for (String param : mcontent.Params.keySet()) {
						ParamNode pNode = new ParamNode();
						ParamNode ps = mcontent.Params.get(param);
						pNode.name = ps.name;
						pNode.value = ps.value;
						params.put(pNode.name, pNode);
					}
					rcontent.Params = params;

					// Results are keyed by input Id. A later node with the same Id replaces an
					// earlier one.
					Map<String, ResultNode> resultMap = new HashMap<String, ResultNode>();
					for (int i = 0; i < mcontent.ReplyInfo.size(); i++) {
						InputNode iNode = mcontent.ReplyInfo.get(i);
						if (iNode.Type.equals("TextBox")) {
							EditText txt = (EditText) findViewById(iNode.FId);
							ResultNode rNode = new ResultNode();
							rNode.Id = iNode.Id;
							rNode.Name = iNode.Name;
							rNode.Value = txt.getText().toString();
							resultMap.put(rNode.Id, rNode);
						} else if (iNode.Type.equals("MultiSelect")) {
							// Checked option values are joined with "|". Example: values "a" and
							// "c" checked give "a|c"; with none checked the value is "".
							String multi = "";
							for (int j = 0; j < iNode.Options.size(); j++) {
								OptionNode oNode = iNode.Options.get(j);
								CheckBox chk = (CheckBox) findViewById(oNode.FId);
								if (chk.isChecked()) {
									if (multi.equals("")) {
										multi = multi + oNode.Value;
									} else {
										multi = multi + "|" + oNode.Value;
									}
								}
							}
							ResultNode rNode = new ResultNode();
							rNode.Id = iNode.Id;
							rNode.Name = iNode.Name;
							rNode.Value = multi;
							resultMap.put(rNode.Id, rNode);
						} else if (iNode.Type.equals("SingleSelect")) {
							// The spinner shows names, so the chosen name is mapped back to its
							// option Value. The blank choice matches no option and leaves "".
							String value = "";
							Spinner sp = (Spinner) findViewById(iNode.FId);
							for (int j = 0; j < iNode.Options.size(); j++) {
								OptionNode oNode = iNode.Options.get(j);
								if (oNode.Name.equals(sp.getSelectedItem()
										.toString())) {
									value = oNode.Value;
								}
							}
							ResultNode rNode = new ResultNode();
							rNode.Id = iNode.Id;
							rNode.Name = iNode.Name;
							rNode.Value = value;
							resultMap.put(rNode.Id, rNode);
						} else if (iNode.Type.equals("Submit")) {
							for (String submit : mcontent.SubmitInfo.keySet()) {

								ResultNode oNode = mcontent.SubmitInfo
										.get(submit);
								if (oNode.Name.equals(submits[which]
										.toString())) {
									ResultNode rNode = new ResultNode();
									rNode.Id = "result";
									rNode.Name = iNode.Name;
									rNode.Value = oNode.Value;
									resultMap.put(rNode.Id, rNode);
								}
							}
						}
					}
					// rcontent must be complete before AddOutBox, because ReplyContent serializes
					// it. The inbox state is changed only after the outbox insert succeeds.
					rcontent.SubmitInfo = resultMap;
					// AddOutbox
					if (!AddOutBox()) {
						// When the insert fails, a message is shown and the user stays on this
						// screen with the form intact.
						showMessage(getResString(R.string.resultcode_1029));
						return;
					}
					// 將Inbox 存檔好再跳入主畫面
					ctl.UpdateInboxState(im.RxMessageId, "39");
					// After saving, the user goes back to the message list. Reopening this item
					// then takes the state "39" path in CreateWebView.
					Intent intent = new Intent(context, MsgActivity.class);
					intent.putExtra("AppInfo", appInfo);
					startActivity(intent);
					finish();
				} else {
					showMessage(msg);
				}
			}
		});

		builder.show();

	}

	// 轉換 XML/HTML 特殊字元
	private static String escape(String s) {
		// Encodes HTML/XML special characters for the generated markup; null passes through as
		// null.
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	/**
	 * Serializes rcontent as the REPLY XML document: a params section with one param per entry,
	 * then a submitInfo section with one result per entry. Example output element: <param name="k"
	 * value="v" />.
	 */
	private String ReplyContent() {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
		xml += "<content contentType=\"REPLY\">";
		xml += "<params>";
		// Every name and value is escaped before being put between quotes, so quotes or angle
		// brackets in input do not break the XML.
		for (String param : rcontent.Params.keySet()) {
			ParamNode pNode = rcontent.Params.get(param);
			xml += String.format(
					"<param name=\"%s\" value=\"%s\" />",
					escape(pNode.name), escape(pNode.value));
		}
		xml += "</params>";

		xml += "<submitInfo>";
		for (String submit : rcontent.SubmitInfo.keySet()) {
			ResultNode rNode = rcontent.SubmitInfo.get(submit);
			xml += String
					.format("<result id=\"%s\" name=\"%s\" value=\"%s\" />",
							escape(rNode.Id), escape(rNode.Name), escape(rNode.Value));
		}
		xml += "</submitInfo>";
		xml += "</content>";
		return xml;
	}

	private boolean AddOutBox() {
		// 取得時間
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// TransmitTime and StatusTime get the same timestamp string, formatted as year-month-day
		// and 24-hour time.
		Date currentTime = new Date();
		String getdate = formatter.format(currentTime);
		Outbox outbox = new Outbox();
		// A random UUID gives each outgoing record its own transmit id.
		outbox.TxMessageId = java.util.UUID.randomUUID().toString();
		outbox.ChannelCode = im.ChannelCode.toUpperCase();
		outbox.SourceDomain = AppSettings.getDomainName();
		outbox.Sender = AppSettings.getAccount();
		outbox.ReceiverType = "U";
		// The reply goes to the original message's sender as a single receiver, with receiver type
		// "U" and no BCC.
		outbox.ReceiverList = im.Sender;
		outbox.BccList = "";
		outbox.Subject = "FW:" + im.Subject;
		// Needs rcontent to be set already; it is built in the submit handler just before this
		// call.
		outbox.Content = ReplyContent();
		outbox.ContentType = "REPLY";
		outbox.AttachmentList = "";
		outbox.AlertFlag = "false";
		// Links the record to the inbox item. getOutboxContent is later given the same RxMessageId
		// to rebuild the "Reply" page.
		outbox.MessageId = im.RxMessageId;
		outbox.State = "10";
		outbox.TransmitTime = getdate;
		outbox.StatusTime = getdate;
		outbox.StatusLog = getResString(R.string.bpm_msg01) + "[" + im.Subject
				+ "]";
		// 儲存資料

		return ctl.InsertOutbox(outbox);
	}

	/**
	 * Renders the saved reply entries as styled HTML lists, one title line and one value line per
	 * entry.
	 */
	private String ReplyHTML(List<Reply> plist) {
		// Maps each submit Value back to its display Name, so the stored "result" value is shown
		// as the label the user picked. Hashtable rejects null keys and values, so every
		// SubmitInfo entry needs a non-null Value and Name.
		Map<String, String> htSubmit = new Hashtable<String, String>();
		for (String submit : mcontent.SubmitInfo.keySet()) {
			ResultNode rNode = mcontent.SubmitInfo.get(submit);
			htSubmit.put(rNode.Value, rNode.Name);
		}

		// The head holds fixed CSS for blue, yellow and green title styles; the content div uses
		// the yellow class.
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">  ");
		sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\">  ");
		sb.append("<head>  ");
		sb.append("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />  ");
		sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no, minimum-scale=1.0, maximum-scale=1.0\" />  ");
		sb.append("<title></title>  ");
		// 樣式
		sb.append("<style type=\"text/css\">    ");
		// 自定義
		sb.append("body{   margin: 4px 6px 0px 6px;   color: #E7E7E7;  }    ");
		sb.append("div#content{margin: 0px;   width:100%;   height:100%;   font-size:16px;   vertical-align:text-top;   font-family: \"微軟正黑體\", \"新細明體\", \"細明體\", \"標楷體\";      }    ");
		// 底下
		sb.append("ul{list-style-type:none ; clear:both; margin:0 0 12px 0; padding:0; }    ");
		sb.append("ui{    border: 1px solid   #2A2A2A;   color:      #ffffff;   font-weight: bold;   text-shadow: 0 -1px 1px #000000;      -moz-border-radius: 12px;      -webkit-border-radius: 12px;       border-radius: 12px;  }    ");

		// 藍色==================================
		sb.append("div.blue ul li.title{         margin: 0px;     padding:8px 4px 8px 8px;     border:dashed 0px #000000;              -moz-border-radius-topleft: 16px;       -webkit-border-top-left-radius:16px;       border-top-left-radius:16px;      -moz-border-radius-topright: 16px;       -webkit-border-top-right-radius:16px;       border-top-right-radius:16px;   text-shadow: 0 -1px 1px #333;   color:#ffffff;    background-image:-moz-linear-gradient(top,#81A8CE,#5E87B0);    background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#81A8CE),color-stop(1,#5E87B0));    -ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#81A8CE',EndColorStr='#5E87B0')\"  }   ");

		// 底部圓角
		sb.append("li.bottom{   color:#333;   -moz-border-radius-bottomright:16px;   -webkit-border-bottom-right-radius:16px;   border-bottom-right-radius:16px;   -moz-border-radius-bottomleft:16px;      -webkit-border-bottom-left-radius:16px;     border-bottom-left-radius:16px;  }    ");

		// 一般鋪底
		sb.append("li{   margin: 0px;   padding:8px 8px 8px 8px;   border: 1px solid #ccc;   color:#333;   background-image:-moz-linear-gradient(top,#ffffff,#E7E7E7);   background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#ffffff),color-stop(1,#E7E7E7));    -ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#ffffff',EndColorStr='#E7E7E7')\"    border:dashed 5px #000000;  }  ");

		// 藍色==================================
		sb.append("div.blue ul li.title_b{   text-shadow: 0 -1px 1px #333;   color:#ffffff;    background-image:-moz-linear-gradient(top,#81A8CE,#5E87B0);    background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#81A8CE),color-stop(1,#5E87B0));    -ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#81A8CE',EndColorStr='#5E87B0')\"  }  ");

		// 黃===================================
		sb.append("div.yellow ul li.title_b{   text-shadow: 0 -1px 1px #333;   color:#ffffff;    background-image:-moz-linear-gradient(top,#ffe63e,#ffc000);    background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#ffe63e),color-stop(1,#ffc000));    -ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#ffe63e',EndColorStr='#ffc000')\"  }  ");

		sb.append("div.yellow ul li.title{         margin: 0px;     padding:8px 4px 8px 8px;     border:dashed 0px #000000;              -moz-border-radius-topleft: 16px;       -webkit-border-top-left-radius:16px;       border-top-left-radius:16px;    -moz-border-radius-topright: 16px;       -webkit-border-top-right-radius:16px;       border-top-right-radius:16px;   text-shadow: 0 -1px 1px #333;   color:#ffffff;    background-image:-moz-linear-gradient(top,#ffe63e,#ffc000);    background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#ffe63e),color-stop(1,#ffc000));    -ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#ffe63e',EndColorStr='#ffc000')\"  }    ");

		// green ===============================================
		sb.append("div.green ul li.title_b{   text-shadow: 0 -1px 1px #333;   color:#ffffff;    background-image:-moz-linear-gradient(top,#ffe63e,#ffc000);    background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#ffe63e),color-stop(1,#ffc000));    -ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#ffe63e',EndColorStr='#ffc000')\"  }  ");
		sb.append("div.green ul li.title{         margin: 0px;     padding:8px 4px 8px 8px;     border:dashed 0px #000000;              -moz-border-radius-topleft: 16px;       -webkit-border-top-left-radius:16px;       border-top-left-radius:16px;      -moz-border-radius-topright: 16px;       -webkit-border-top-right-radius:16px;       border-top-right-radius:16px;   text-shadow: 0 -1px 1px #333;   color:#ffffff;    background-image:-moz-linear-gradient(top,#ffe63e,#ffc000);    background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#ffe63e),color-stop(1,#ffc000));    -ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#ffe63e',EndColorStr='#ffc000')\"  }  ");

		// ==============================================
		sb.append("textarea{border: 0px solid #ccc; width:100%;} </style>  </head><body>    ");
		// 內容
		sb.append("<div id=\"content\" class=\"yellow\">");
		for (int i = 0; i < plist.size(); i++) {
			Reply r = plist.get(i);
			// Example: a SubmitInfo entry with Value "A" and Name "Go" shows "Go" for any reply
			// whose Value is "A". Other replies show their raw value. Both paths escape the text.
			if (htSubmit.containsKey(r.Value)) {

				sb.append("<ul>");
				sb.append("<li class=\"title\">" + escape(r.Name) + "</li>");
				sb.append("<li>" + escape(htSubmit.get(r.Value)) + "</li>");
				sb.append("</ul>");
			} else {

				sb.append("<ul>");
				sb.append("<li class=\"title\">" + escape(r.Name) + "</li>");
				sb.append("<li>" + escape(r.Value) + "</li>");
				sb.append("</ul>");

			}

		}

		sb.append("</div>");
		sb.append("</body>");
		sb.append("</html>");
		return sb.toString();
	}

	// 附件下載事件
	private OnItemClickListener listenerAttachment = new OnItemClickListener() {
		// Opens an attachment that is already on external storage under
		// ISAI/inbox/<MessageId>/<FileName>. Otherwise it downloads it from the configured server
		// when the network is up.
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			Attachment att = (Attachment) parent.getItemAtPosition(position);

			// inboxDir is the base that the target path must stay under; FileName comes from the
			// attachment record.
			File inboxDir = new File(sdcardDir + File.separator + "/ISAI/"
					+ "inbox/");
			File f = new File(sdcardDir + File.separator + "/ISAI/" + "inbox/"
					+ im.MessageId + "/" + att.FileName);
			// Names that would resolve outside the inbox folder, such as one with "../" parts, are
			// refused with the download failure message.
			if (!isInsideDir(inboxDir, f)) {
				showMessage(getResString(R.string.downloadfailure));
				return;
			}
			if (f.exists()) {
				FileViewer.openFile( BPMActivity_bak.this, f);
			} else {
				// 判斷是否有網路連線
				if (!Network.isNetworkAvailable()) {
					showMessage("",
							getResString(R.string.error_1004));
					return;
				}

				// 檔案下載
				String downloadUrl = att.SourceUri;

				String ip = AppSettings.getIP();
				String port = AppSettings.getPort();

				String sslhttp = AppSettings.getSSLState().equals("Y") ? "https" : "http";
				downloadUrl = String.format("%s://%s:%s%s", sslhttp, ip, port,
						downloadUrl);

				String SourceUri = downloadUrl;
				String fileName = att.FileName;

				// The formatted URL already starts with http or https, so this prefix step only
				// applies if the format yields something without "http".
				if (!SourceUri.contains("http"))
					SourceUri = "http://" + SourceUri;

				// Only http(s) URLs are downloaded; any other value just shows a toast.
				if (!URLUtil.isNetworkUrl(SourceUri)) {
					// Could be a local file
					Toast.makeText(context,
							getResString(R.string.update_msg02),
							Toast.LENGTH_LONG).show();
				} else {
					// The handler is created on the UI thread here, so the toasts in MyHandler
					// appear on that thread. The file is saved under inbox/<MessageId>/, the same
					// folder checked above.
					Handler handler = new MyHandler();

					AppFileDownUtils app = new AppFileDownUtils(
							BPMActivity_bak.this, context, handler, SourceUri,
							fileName, att.FileName,
							"inbox/" + im.MessageId + "/", false, "0");
					app.start();
				}
			}

		}
	};

	/**
	 * Compares canonical paths so that ".." and symbolic links are resolved first. The trailing
	 * separator stops a sibling such as /a/inboxes/x from matching base /a/inbox. Any IOException
	 * counts as outside.
	 */
	private static boolean isInsideDir(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Message codes that MyHandler turns into toasts.
	 */
	private final int MSG_FINISH = 1;
	private final int MSG_FAILURE = 2;
	private final int MSG_DOWNING = 3;

	/**
	 * Maps what-codes 1, 2 and 3 to the finished, failed and downloading toasts; other codes are
	 * ignored.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_FINISH:
				Toast.makeText(context,
						getResString(R.string.actbpmdownload07),
						Toast.LENGTH_LONG).show();
				break;
			case MSG_FAILURE:
				Toast.makeText(context,
						getResString(R.string.downloadfailure),
						Toast.LENGTH_LONG).show();
				break;
			case MSG_DOWNING:
				Toast.makeText(context,
						getResString(R.string.actbpmdownload06),
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

	/**
	 * The literal text "null" is shown as an empty message; message itself must not be null
	 * because equals is called on it.
	 */
	private void showMessage(String title, String message) {
		if (message.equals("null"))
			message = "";
		AlertDialog alertDialog = getAlertDialog(title, message);
		alertDialog.show();
	}

	/**
	 * Same as the two-argument form but always uses the warning title.
	 */
	private void showMessage(String message) {
		if (message.equals("null"))
			message = "";
		AlertDialog alertDialog = getAlertDialog(
				getResString(R.string.warning), message);
		alertDialog.show();
	}

	/**
	 * Builds a dialog with an OK button that only dismisses it.
	 */
	private AlertDialog getAlertDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getResString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		// Consumes HOME key events while the dialog is open; other keys get default handling.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean ret = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_HOME:
					ret = true;
					break;
				}
				return ret;
			}
		});

		return builder.create();

	}

	/**
	 * Back does the same as btnBack: it starts MsgActivity with the AppInfo and finishes this
	 * screen. Other keys keep default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(context, MsgActivity.class);
			intent.putExtra("AppInfo", appInfo);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
