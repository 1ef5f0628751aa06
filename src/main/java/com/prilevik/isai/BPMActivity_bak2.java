/*
 * Shows one inbox message as a series of pages and, when the message asks for an answer, builds a
 * reply form and queues the answer in the outbox. onCreate parses the Inbox extra's XML into
 * mcontent, and CreateWebView then fills pageId with the message's view pages plus optional
 * "Reply", "Attachment" and "ReplyContent" pages. The arrow buttons, the attachment button and
 * flings each move by looking up NowPageId in pageId, showing the new page through DisplayWebView,
 * updating NowPageId and redrawing the page dots with Number. displayReply creates native widgets
 * and writes their view ids back into the FId fields of the parsed nodes; SubmitButton and the
 * showbpmDialog list find the widgets again by those ids, so the reply page must have been built
 * before either runs. A valid answer is copied into rcontent, turned into XML by ReplyContent,
 * stored by AddOutBox, and the inbox row is set to state "39" before the screen returns to
 * MsgActivity.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
 * Implements the touch and gesture interfaces itself, but its own gesture callbacks all return
 * false or do nothing; page flipping by swipe happens in the inner GestureCallBack, which onTouch
 * reaches through _GestureDetector.
 */
public class BPMActivity_bak2 extends BaseActivity implements View.OnTouchListener, GestureDetector.OnGestureListener{
	private final String LOGTAG="BPMActivity";
	private GestureDetector _GestureDetector;
	private ImageButton imgleft ;
	private ImageButton imgright ;
	private WebView browser;
	/**
	 * Ordered page keys used for navigation and for the number of dots. Entries are view Ids from
	 * mcontent.View, with "Reply" placed first and "Attachment" and "ReplyContent" placed last
	 * when they apply. For example, two views plus attachments on a message that can still be
	 * answered give [v1, v2, "Attachment", "ReplyContent"].
	 */
	private String[] pageId;
	private List<Attachment> alAttachment=null;
	private AttachmentAdapter attAdapter=null;
	private ImageButton ibtnAtt;// 附件按鈕
	/**
	 * Static, so one value is shared by every instance of this activity. displayReply sets it to
	 * the name of the last ReplyInfo node when it builds the submit options, and btnUploadOnClick
	 * uses it as the prefix of the "nothing chosen" warning.
	 */
	private static String checkName=""; 
	private Button btnBack;
	private TextView titlename ;
	private final int WC=ViewGroup.LayoutParams.WRAP_CONTENT;
	private final int FP=ViewGroup.LayoutParams.FILL_PARENT;
	private ReplyMessageContent rcontent=null;
	/**
	 * Starting view ids for generated widgets: text boxes count up from 100, check boxes, radio
	 * buttons and the submit button count up from 500, and spinners count up from 1000. The ranges
	 * stay apart only while fewer than 400 text boxes and fewer than 500 ids in the middle range
	 * are created.
	 */
	private final int txtid=100;
	private final int cbid=500;
	private final int spid=1000;
	private String[] submits;
	private MessageContent mcontent=null;
	private Inbox im;
	private Display m_display;
	/**
	 * Key of the page on screen. The navigation handlers find its position by comparing trimmed
	 * strings against pageId, and they default to index 0 when it is not found.
	 */
	private String NowPageId="";//現在pageId
	LinearLayout weblayout,attlayout;
	private LinearLayout layout5;// 页码圆点布局
	private Context context;
	private AppInfo appInfo=null;
	private BPMController ctl;
	VideoView video;
	
	private ProgressDialog dialog=null;

	//暂停网页内的视频或音乐
	private void WebPause(){
		// Calls WebView.onPause through reflection on the most recent browser, so audio or video
		// in the page stops. Every reflection failure is caught and ignored, so when the method
		// cannot be reached the call does nothing instead of throwing. A null browser, before any
		// web page exists, is skipped.
		try {
			if (browser!=null)
			Class.forName("android.webkit.WebView")
								.getMethod("onPause", (Class[]) null)
								.invoke(browser,  (Object[]) null);
		} catch(ClassNotFoundException cnfe) {   
		} catch(NoSuchMethodException nsme) {
		} catch(InvocationTargetException ite) {
		} catch(IllegalAccessException iae) {
		}		
	}	

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newbpm01);
 
        context=this;
        // The detector reports to GestureCallBack rather than to this activity, so only that inner
        // class's onFling changes pages.
        _GestureDetector = new GestureDetector(new GestureCallBack());
        
        attlayout=(LinearLayout)this.findViewById(R.id.attlayout);
        
        weblayout=(LinearLayout)this.findViewById(R.id.weblayout);
		ctl=new BPMController(context);
		m_display=getWindowManager().getDefaultDisplay();
		
		// im must be present, since its Content is parsed a few lines below. appInfo is only
		// carried back to MsgActivity on each exit path.
		im=(Inbox)this.getIntent().getSerializableExtra("Inbox");
		appInfo=(AppInfo)this.getIntent().getSerializableExtra("AppInfo");
		
		// The empty MessageContent is replaced at once by the parser's result. All later code
		// reads View, ReplyInfo, SubmitInfo and Params from this object, and displayReply writes
		// widget ids into its nodes.
		mcontent=new MessageContent();
		ParseXml parsexml=new ParseXml();
		mcontent= parsexml.MessageParsexml(im.Content,context);

		//画圆点
	    layout5=(LinearLayout)this.findViewById(R.id.linearLayout5);
	    titlename=(TextView)this.findViewById(R.id.TitleName);// 標題
	    ibtnAtt = (ImageButton) this.findViewById(R.id.ibtnAtt);
	    ibtnAtt.setOnClickListener(ibtnAttOnClick);
	    btnBack = (Button) this.findViewById(R.id.btnBack);
	    btnBack.setOnClickListener(btnBackOnClick);
	    imgright = (ImageButton) this.findViewById(R.id.imgright);
	    imgright.setOnClickListener(imgrightOnClick);
	    imgleft = (ImageButton) this.findViewById(R.id.imgleft);
	    imgleft.setOnClickListener(imgleftOnClick);
	    // An alpha of 150 out of 255 makes both arrow backgrounds semi-transparent. The left arrow
	    // starts hidden because the first page has nothing before it, and the attachment button
	    // stays hidden unless CreateWebView finds attachments.
	    imgleft.getBackground().setAlpha(150);
	    imgright.getBackground().setAlpha(150);
	    imgleft.setVisibility(View.GONE);
	    ibtnAtt.setVisibility(View.GONE);   
		
		// Must run after every view above has been looked up, because CreateWebView sets the
		// title, arrow visibility, attachment button and dot row.
		actiontabsA();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        WebPause();//暂停网页内的视频或音乐
    }   
	   
    /**
     * Click handler for the submit button that displayReply adds under the radio options. It looks
     * up each SubmitInfo entry's RadioButton by FId and keeps the Name of the checked one. The
     * buttons share one RadioGroup, which keeps a single one checked.
     */
    private View.OnClickListener btnUploadOnClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			String Name="";
			String message="";
				boolean result=false;
				RadioButton rb ;
				for(String submit:mcontent.SubmitInfo.keySet()){
					ResultNode oNode = mcontent.SubmitInfo.get(submit);

					rb= (RadioButton)findViewById(oNode.FId);
					// A radio that cannot be found ends the scan with result false, so the warning
					// built from checkName is shown and nothing is submitted.
					if (rb==null) {
						message=getResString(R.string.bpmmsg);
						result=false;
						break;
					}										
					if (rb.isChecked()){
						result=true;
						Name=oNode.Name;														
					}
				}
			
				if (!result) {
					showMessage(checkName+getResString(R.string.bpm_msg02));
	
				}else{
					SubmitButton(Name);
				}
		}
    };
    
	/**
	 * Jumps straight to the attachment page, whose index depends on whether a ReplyContent page
	 * follows it. With no reply inputs, or in state "39", "Attachment" is the last entry
	 * (length-1) and the right arrow hides. Otherwise it is second to last. Example: [v1, v2,
	 * "Attachment", "ReplyContent"] gives count 2, with both arrows shown.
	 */
	private View.OnClickListener ibtnAttOnClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int count=0;
			WebPause();//暂停网页内的视频或音乐
			if (mcontent.ReplyInfo.size()==0 || im.State.equals("39")){
				count=pageId.length -1;
				imgleft.setVisibility(View.VISIBLE);
				imgright.setVisibility(View.GONE);
			}else{
				count=pageId.length -2;
				imgleft.setVisibility(View.VISIBLE);
				imgright.setVisibility(View.VISIBLE);
			}	
			DisplayWebView(pageId[count]);
	    	NowPageId=pageId[count];
			//繪制出指定選中的圓點
			Number(count);
	    }				
	};	
	

	
	/**
	 * For a message that can still be answered, moves to the last page, which is then
	 * "ReplyContent", unless it is already showing, and opens the list of submit choices. When
	 * there are no reply inputs, or the state is "39", nothing happens.
	 */
	private View.OnClickListener btnCheckOnClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			WebPause();//暂停网页内的视频或音乐
			int count=0;
			if (mcontent.ReplyInfo.size()==0 || im.State.equals("39")){
			}else
			{
				if (NowPageId.equals("ReplyContent")) {
				}else
				{
					count=pageId.length -1;
					imgleft.setVisibility(View.VISIBLE);
					imgright.setVisibility(View.GONE);
					DisplayWebView(pageId[count]);
					NowPageId=pageId[count];
					Number(count);
				}
				showbpmDialog();
			}
		}
    };	
	/**
	 * Returns to MsgActivity with the same AppInfo and closes this screen. The back key and a
	 * successful submit leave the same way.
	 */
	private View.OnClickListener btnBackOnClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			WebPause();
			Intent intent = new Intent(context, MsgActivity.class);		
			intent.putExtra("AppInfo",appInfo);
	        startActivity(intent);
	        finish();
	    }
	};	
	
	/**
	 * Finds NowPageId's index i and shows page i-1, hiding the left arrow when that reaches index
	 * 0. The handler relies on the left arrow being hidden on the first page, because a match at
	 * i=0 would read pageId[-1].
	 */
	private View.OnClickListener imgleftOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WebPause();//暂停网页内的视频或音乐
			imgleft.setVisibility(View.VISIBLE);
			imgright.setVisibility(View.VISIBLE);
			int count=0;
            // The loop does not stop at the first match. If the same key appears more than once,
            // each match renders a page and the last one sets count.
            for(int i=0;i<pageId.length;i++){
            	String page=pageId[i].trim();
            	if (NowPageId.trim().equals(page)){
            		DisplayWebView(pageId[i-1]);	            
        			count=i-1;
            		if (i-1==0){
            			imgleft.setVisibility(View.GONE);
            			imgright.setVisibility(View.VISIBLE);
            		}
            	}
            }
	    	// count stays 0 when NowPageId is not in pageId, so the first key becomes current even
	    	// though no page was drawn.
	    	NowPageId=pageId[count];
			
			//繪制出指定選中的圓點
			Number(count);				
		}
	};
	
	/**
	 * Mirror of imgleftOnClick: shows page i+1 and hides the right arrow when i+1 is the last
	 * index. Example: with four pages and NowPageId at index 2, page 3 is shown and the right
	 * arrow hides. The handler relies on the right arrow being hidden on the last page.
	 */
	private View.OnClickListener imgrightOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WebPause();//暂停网页内的视频或音乐
			imgleft.setVisibility(View.VISIBLE);
			imgright.setVisibility(View.VISIBLE);
			int count=0;
            for(int i=0;i<pageId.length;i++){
            	String page=pageId[i].trim();
            	if (NowPageId.trim().equals(page)){
            		DisplayWebView(pageId[i+1]);	            	            		
        			count=i+1;
            		if (i+1==(pageId.length-1)){
            			imgleft.setVisibility(View.VISIBLE);
            			imgright.setVisibility(View.GONE);
            		}
            	}
            }
	    	NowPageId=pageId[count];
			
			//繪制出指定選中的圓點
			Number(count);							
		}			
	};	
	/**
	 * Validates the reply widgets, then builds rcontent from them and the chosen submit option
	 * name, saves it to the outbox and closes the screen. The first pass only checks values. The
	 * second pass reads the same widgets by FId, so both passes depend on displayReply having run.
	 */
	private void SubmitButton(String name) {
		String message="";
		String _value="";
        InputNode iNode;
        boolean result=true;
		// The first pass stops at the first problem, so only one message is shown. For a missing
		// widget the message is bpmmsg; for an empty required field it is the field name followed
		// by bpm_msg02.
		for(int i=0;i<mcontent.ReplyInfo.size();i++){

            iNode = mcontent.ReplyInfo.get(i);            
            	if (iNode.Type.equals("TextBox"))
            	{
                	EditText txt=(EditText)findViewById(iNode.FId);
                	if (txt==null) {
    					message=getResString(R.string.bpmmsg);
    					result=false;
    					break;
                	}                  	
                	if (iNode.IsNullable==false){                               	
                       	String inputtxt=txt.getText().toString().trim();                          	
                       	if (inputtxt.equals("")){
        					message=iNode.Name+getResString(R.string.bpm_msg02);
        					result=false;
        					break;
                       	}
                	}
            	}else if(iNode.Type.equals("MultiSelect") ||  iNode.Type.equals("ChoiceMultiple")){
            		// For a required multi-choice field, result starts false and becomes true when
            		// any box is checked. Example: three options with none checked leave result
            		// false and a "<name>" plus bpm_msg02 message.
            		if (iNode.IsNullable==false) {
            			result=false;
            			message=iNode.Name+getResString(R.string.bpm_msg02);
            		
                        for(int j=0;j<iNode.Options.size();j++){
			                OptionNode oNode = iNode.Options.get(j);					
			                CheckBox cb= (CheckBox)findViewById(oNode.FId);
		                	if (cb==null) {
		    					message=getResString(R.string.bpmmsg);
		    					result=false;
		    					break;
		                	}                  	
							if (cb.isChecked()){
								result=true;
								message="";
							}
            			}
                        if (!result)
                        	break;
                   
            		}
           		
            	}else if(iNode.Type.equals("SingleSelect") ||  iNode.Type.equals("MultipleChoice")){
                	if (iNode.IsNullable==false){                  		
    	                Spinner sp=(Spinner)findViewById(iNode.FId);
                    	if (sp==null) {
        					message=getResString(R.string.bpmmsg);
        					result=false;
        					break;
                    	}                  	
                    	           		
    					// The spinner's entry at position 0 is the blank string that displayReply
    					// adds, so a required spinner left on it fails here.
    					if (sp.getSelectedItem().toString().equals("")){
                			message=iNode.Name+getResString(R.string.bpm_msg02);
                			result=false;
                			break;
                		} 
                	}
            	}       		              	       	         	            	           	           
		}
		
			// The second pass runs only when every check passed. Params are copied into new
			// ParamNode objects keyed by name, so a later duplicate name replaces an earlier one.
			if (result) {							

				rcontent = new ReplyMessageContent();
				Map<String,ParamNode> _params=new HashMap<String,ParamNode>();						
				ParamNode pNode ;
				for (String param : mcontent.Params.keySet()){
					pNode = new ParamNode();
					ParamNode oNode = mcontent.Params.get(param);
					pNode.name= oNode.name;
					pNode.value=oNode.value;        
					_params.put(pNode.name, pNode);													
				}				
				rcontent.Params=_params;	
							
				Map<String,ResultNode> _result=new HashMap<String,ResultNode>();						
				ResultNode rNode ;
				CheckBox cb ;
				Spinner sp;
	            EditText txt ;
	            OptionNode oNode;
	    		for(int i=0;i<mcontent.ReplyInfo.size();i++){

	                iNode = mcontent.ReplyInfo.get(i);
	                if (iNode.Type.equals("TextBox")){
	                	txt = (EditText)findViewById(iNode.FId);
						rNode = new ResultNode();
	                	rNode.Id=iNode.Id;
	                   	rNode.Name=iNode.Name;
						rNode.Value=txt.getText().toString();
						_result.put(rNode.Id, rNode);						
	                }else if (iNode.Type.equals("MultiSelect") || iNode.Type.equals("ChoiceMultiple")){
	                	// Checked option values are joined with "|" in option order. Example:
	                	// options valued "a", "b" and "c", with a and c checked, give "a|c". If
	                	// none are checked the value is "".
	                	_value="";
                        for(int j=0;j<iNode.Options.size();j++){
			                oNode = iNode.Options.get(j);					
			                cb= (CheckBox)findViewById(oNode.FId);
							if (cb.isChecked()){
								if (_value.equals(""))
									_value+=oNode.Value;
								else
									_value+="|"+oNode.Value;								
							}
                        }
                        rNode = new ResultNode();
	                	rNode.Id=iNode.Id;
	                	rNode.Name=iNode.Name;
						rNode.Value=_value;
						_result.put(rNode.Id, rNode);							
	                }else if (iNode.Type.equals("SingleSelect") || iNode.Type.equals("MultipleChoice")){
	                	_value="";
							sp=(Spinner)findViewById(iNode.FId);
	                        // The spinner shows option names, so the selected name is mapped back
	                        // to its Value. When names repeat, the last matching option wins. The
	                        // blank entry matches no option and leaves "".
	                        for(int j=0;j<iNode.Options.size();j++){
	                        	oNode = iNode.Options.get(j);
								if (oNode.Name.equals(sp.getSelectedItem().toString())) {
									_value=oNode.Value;
								}
	                        }
							rNode = new ResultNode();
		                	rNode.Id=iNode.Id;
		                	rNode.Name=iNode.Name;
							rNode.Value=_value;
							_result.put(rNode.Id, rNode);					
	                }else if (iNode.Type.equals("Submit")){									
						for(String submit:mcontent.SubmitInfo.keySet()){
							ResultNode sNode = mcontent.SubmitInfo.get(submit);										
							if (sNode.Name.equals(name)) {
								rNode = new ResultNode();
								rNode.Id="result";
								rNode.Name=iNode.Name;
								rNode.Value=sNode.Value;
								_result.put(rNode.Id, rNode);										
							}
						}
					} 
	    		}
				rcontent.SubmitInfo=_result;						
				// If the outbox insert fails, the screen stays open with resultcode_1029 and the
				// inbox state is left unchanged.
				if (!AddOutBox()) {
					showMessage(getResString(R.string.resultcode_1029));
					return;
				}
				// The state is written only after the outbox row is stored. CreateWebView and the
				// navigation handlers treat "39" as having no editable reply page.
				ctl.UpdateInboxState(im.RxMessageId, "39");//已回覆狀態
				Intent intent = new Intent(context, MsgActivity.class);		
				intent.putExtra("AppInfo", appInfo);
		        startActivity(intent);
		        finish();  
			}else{							
				showMessage(message);
			}
	}
	

	/**
	 * Returns "" while context is null, which is only the case before onCreate has assigned it.
	 */
	private String getResString(int r){
		String _str="";
		if (context==null) {
			_str="";
		}else
		{
			_str=context.getString(r);
		}
		return _str;
	}
	private void actiontabsA(){
		CreateWebView();
	}
	/**
	 * Sizes pageId from the view count plus one slot for each extra page, then fills the slots in
	 * order and shows the first page. Example: state "39", AttachmentFlag "true" and two views
	 * give result 2 and pageId ["Reply", v1, v2, "Attachment"]. A message that is not in state
	 * "39", has reply inputs and has no attachments gives [v1, v2, "ReplyContent"].
	 */
	private void CreateWebView(){
		int icount=0;	
		int result=0;
		if (im.State.equals("39")) //已回覆狀態
			{result +=1;icount +=1;}
		if (im.AttachmentFlag.equals("true")) {result +=1;}
		if (!im.State.equals("39") && mcontent.ReplyInfo.size()>0) {result +=1;}
		pageId = new String[mcontent.View.size() + result];
		// When "Reply" takes slot 0, the reply page is shown first, and icount is already 1, so
		// every view is only registered and none is rendered.
		if (1==icount){
			pageId[0]="Reply";
			NowPageId="Reply";
			DisplayWebView(pageId[0]);
		}
		for(int key=0;key<mcontent.View.size();key++){
				String id=mcontent.View.get(key).Id;
				String name=mcontent.View.get(key).Name;
				// The else branch runs only for the first view and only when there is no "Reply"
				// page. It renders that view and makes it the current page.
				if (icount!=0) {
					pageId[icount]=id;
					icount +=1;
				}else
				{						
						titlename.setText(name);
						imgleft.setVisibility(View.GONE);
						NowPageId=id;
						String content=mcontent.View.get(key).Content;
						setWebLayout(content) ;
						pageId[icount]=id;
						icount +=1;
				}
		}
		if (im.AttachmentFlag.equals("true")) {
			ibtnAtt.setVisibility(View.VISIBLE);
			pageId[icount]="Attachment";
			icount +=1;
		}
		if (!im.State.equals("39") && mcontent.ReplyInfo.size()>0) {
			pageId[icount]="ReplyContent";
			icount +=1;
		}
		// One page leaves nothing to move to, so the right arrow hides. Zero pages happen only
		// with no views and no extra pages, and Number(0) then draws no dots.
		if (1==icount) {
			imgright.setVisibility(View.GONE);
		}	
		if (icount==0) {
			imgleft.setVisibility(View.GONE);
			imgright.setVisibility(View.GONE);
		}
		
		Number(0);		
	}
	//绘制页码圆点，标出当前页
	@SuppressWarnings("deprecation")
	public void Number(int count){
		// The dot row is rebuilt on every call. Each pageId entry gets one inflated imagelayout
		// with the round_16 background, and only the dot at count gets a label, its 1-based
		// number. Example: count 2 with four pages gives labels "", "", "3", "".
		layout5.removeAllViews();
		for(int i=0;i<pageId.length;i++){
			View v=new View(this);
			LayoutInflater inflater = (LayoutInflater)
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View myLayout= inflater.inflate(R.layout.imagelayout, null);		         
			ImageButton iv=(ImageButton) myLayout.findViewById(R.id.imageView1);
            TextView t=(TextView) myLayout.findViewById(R.id.textView1);
	        iv.setBackgroundResource(R.drawable.round_16);            	
			if (i==count){
		           t.setText(i+1+"");
		           layout5.addView(myLayout);
		           
			}else{

					t.setText("");						
					layout5.addView(myLayout);
			}
		}
	}
	private void DisplayWebView(String tag){
		// Tags are matched with ==, so only the same String object matches. This holds for calls
		// from this class because pageId stores the Id strings taken from mcontent.View, and the
		// fixed keys are interned literals.
		for(int key=0;key<mcontent.View.size();key++){
			String id=mcontent.View.get(key).Id;
			String name=mcontent.View.get(key).Name;
			if (tag==id) {
				titlename.setText(name);
				String content=mcontent.View.get(key).Content;
				setWebLayout(content) ;
			}
		}
	    // Shows a saved answer. Reply rows stored under this message's RxMessageId are used first.
	    // When there are none, the reply is parsed out of the original message XML, and either
	    // list is rendered by ReplyHTML.
	    if ("Reply" ==tag){
	    	titlename.setText(getResString(R.string.bpm_msg01));// 回复
	    	  List<Reply> plist;
			  plist = ctl.getOutboxContent(im.RxMessageId);
			 if (plist.size()==0){
		  	  ParseXml parsexml=new ParseXml();
		      plist= parsexml.ReplyParsexml(im.Content);
			 }
		      String content =ReplyHTML(plist);
	    	setWebLayout(content);
	    }
	    if ("Attachment" ==tag){
	    	titlename.setText(getString(R.string.attachment));// 附件
	    	// The attachment list is read from the controller each time the page opens, so files
	    	// added since the last visit appear.
	    	this.alAttachment = ctl.getInboxAttachment(im.MessageId);
			 LinearLayout weblayout1=(LinearLayout)this.findViewById(R.id.weblayout);
	    	 weblayout1.removeAllViews();
			 ScrollView scrollView1=(ScrollView)this.findViewById(R.id.scrollView1);
				scrollView1.setVisibility(View.GONE); 			 
			// From here on, the weblayout field points to the attachment container. Later code
			// that draws a web page looks up weblayout by id again, so the web pages still land in
			// the right place.
			weblayout=(LinearLayout)this.findViewById(R.id.attlayout);
			weblayout.removeAllViews();
			// With no attachments the page stays blank: the scroll view is hidden and both
			// containers are empty.
			if (this.alAttachment.size()==0) {
				return;
			}
			ListView listview = new ListView(this);  
			listview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			this.attAdapter = new AttachmentAdapter(context, this.alAttachment);
			listview.setSelection(0);
			listview.setAdapter(attAdapter); 	
			listview.setOnItemClickListener(listenerAttachment);  
			weblayout.addView(listview);  
			
    	 }
	    if ("ReplyContent" ==tag){
	    	titlename.setText(getString(R.string.bpm_msg01));// 回复內容
	    	
	    	// The reply form is built as native widgets, not HTML. Building it again assigns the
	    	// ids anew from the same starting values.
	    	displayReply();
	    }	    

	}
	//打开附件，本地不存在时下载
    private AdapterView.OnItemClickListener listenerAttachment = new AdapterView.OnItemClickListener() {         
        // Opens a stored attachment from external storage, or downloads it when it is missing. The
        // file path is external storage, then ISAI/inbox/, the MessageId and the FileName. The
        // doubled separator this builds is collapsed by File.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            Attachment att =(Attachment)parent.getItemAtPosition(position);
        	File f = new File(sdcardDir + File.separator +"/ISAI/inbox/" + im.MessageId + "/" + att.FileName);
        	File inboxDir = new File(sdcardDir + File.separator +"/ISAI/inbox/");
        	File messageDir = new File(sdcardDir + File.separator +"/ISAI/inbox/" + im.MessageId);
        	// Both containment checks must pass before the file is used. Example: a FileName of
        	// "../x.pdf" resolves into the inbox folder, not the message folder, so a failure
        	// toast is shown and nothing is opened or downloaded.
        	if (!isInsideFolder(inboxDir, messageDir) || !isInsideFolder(messageDir, f)) {
        		Toast.makeText(context, getResString(R.string.downloadfailure), Toast.LENGTH_LONG).show();
        		return;
        	}
        	// An existing local copy is opened directly, with no network access.
        	if (f.exists()){
        		FileViewer.openFile(BPMActivity_bak2.this, f);
        	}else{
            // Without a network, a dialog with error_1004 is shown and no download starts.
            if (!Network.isNetworkAvailable()) {
                showMessage("", getResString(R.string.error_1004));
                
            } else {
            	String downloadUrl=att.SourceUri;
    			String ip = AppSettings.getIP();
    			String port = AppSettings.getPort();
    			String domainName = AppSettings.getDomainName();
    			String sslhttp = AppSettings.getSSLState().equals("Y") ? "https" : "http";
    			downloadUrl = String.format("%s://%s:%s%s", new Object[] {sslhttp, ip, port, downloadUrl });
                String SourceUri = downloadUrl;
                String fileName=att.FileName;
                if (!SourceUri.contains("http")) {
                	SourceUri = "http://" + SourceUri;
				}   
                String fileSize="0";
    			// An attachment with an empty SourceUri is fetched through FileDownloader.aspx
    			// instead, using its AttachmentId as rowid, catalog "msg" and the session id from
    			// the proxy. Only this path passes the stored FileSize; otherwise "0" is passed.
    			if (att.SourceUri.equals("")){
    				fileSize=att.FileSize;
					TripleDesWebServicePushServiceProxy proxy =new TripleDesWebServicePushServiceProxy();
					SourceUri = String.format("%s://%s:%s/%s/PSS/FileDownloader.aspx?rowid=%s&catalog=msg&sessionid=%s", new Object[] {sslhttp, ip, port,domainName,att.AttachmentId,proxy.getSessionId() });
    			}
                 
        		// URLUtil.isNetworkUrl accepts only http and https addresses. A valid one starts
        		// AppFileDownUtils with the file name and the relative folder inbox/<MessageId>/,
        		// and results are reported back to MyHandler.
        		if (URLUtil.isNetworkUrl(SourceUri)) {
					Handler handler = new MyHandler();				
					 AppFileDownUtils app = new AppFileDownUtils(BPMActivity_bak2.this,context,handler, SourceUri, fileName,att.FileName,"inbox/" + im.MessageId + "/",
								false,fileSize);				
					app.start();     
				} else {
					Toast.makeText(context, getResString(R.string.update_msg02), Toast.LENGTH_LONG).show();
				}              
            }        	
        	}
            
        }    
    };    
    /**
     * Turns download status codes into toasts. It is created inside a click callback, on the main
     * thread, so the toasts are shown there. Codes other than 1, 2 and 3 are ignored.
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
			{
				Toast.makeText(context, getResString(R.string.actbpmdownload06), Toast.LENGTH_LONG).show();
			}
			break;
			default:
				break;
			}
		}
	}
    private boolean isInsideFolder(File base, File file) {
		try {
			// Canonical paths resolve "." and ".." parts and symbolic links before comparing. The
			// trailing separator stops a sibling such as ".../inbox2" from passing as inside
			// ".../inbox". Any IOException counts as outside.
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}
    private final int MSG_FINISH = 1;
	private final int MSG_FAILURE = 2;
	private final int MSG_DOWNING = 3;
	
	private void setWebLayout(String content) {        	 
			String ip = AppSettings.getIP();
			String port = AppSettings.getPort();
			String httpPath = String.format("http://%s:%s", new Object[] {ip, port });
			content=content.replace("$HttpPath", httpPath);
					ScrollView scrollView1=(ScrollView)this.findViewById(R.id.scrollView1);
					scrollView1.setVisibility(View.VISIBLE); 
					
					attlayout=(LinearLayout)this.findViewById(R.id.attlayout);
					attlayout.removeAllViews();
	    		   	
					weblayout=(LinearLayout)this.findViewById(R.id.weblayout);
		    		weblayout.removeAllViews();
	
		    		// A new WebView is created for each page and stored in browser, so WebPause
		    		// always reaches the one currently on screen. The old view is dropped when its
		    		// container is cleared above.
		    		browser = new WebView(this);
		    		browser.setVisibility(View.VISIBLE);
		    					    		    	
		    		browser.setWebChromeClient(new WebChromeClient(){});
		    		browser.getSettings().setJavaScriptEnabled(true);
		    		
			        
		    		browser.getSettings().setPluginState(WebSettings.PluginState.ON);		    		
		    		browser.setBackgroundColor(Color.parseColor("#00000000"));//解決webview加載時背景問題
		    		// JavaScript and plugins are enabled before loading. Each load prepends
		    		// "<!DOCTYPE html>" to the content, and the later load call below replaces the
		    		// document from this one.
		    		browser.loadDataWithBaseURL("about:blank", "<!DOCTYPE html>" +content, "text/html", "UTF-8",null);//要设置为UTF-8编码
		    		browser.getSettings().setSupportZoom(true);
		    		browser.getSettings().setBuiltInZoomControls(true);
					browser.loadDataWithBaseURL("", "<!DOCTYPE html>" +content, "text/html", "utf-8","");
	
					browser.setLayoutParams(new ViewGroup.LayoutParams(FP, FP));  						
					weblayout.addView(browser);	
	}
	/**
	 * Builds the reply form as native widgets in weblayout, one row per ReplyInfo node, followed
	 * by the submit options and a submit button after the last node. Each widget's id is written
	 * into its node's FId, which the submit paths use later to read values. If ReplyInfo is empty,
	 * only the cleared white container remains.
	 */
	private void displayReply(){
		ScrollView scrollView1=(ScrollView)this.findViewById(R.id.scrollView1);
		scrollView1.setVisibility(View.VISIBLE); 

		attlayout=(LinearLayout)this.findViewById(R.id.attlayout);
		attlayout.removeAllViews();
   		
		LinearLayout weblayout=(LinearLayout)this.findViewById(R.id.weblayout);
		weblayout.removeAllViews();
		weblayout.setBackgroundResource(R.color.white_color);
		LinearLayout layout1;
		LinearLayout layout2;
		// Each page build starts the id counters again from the base values, so rebuilding the
		// form gives the same widgets the same ids.
		int count=txtid;
		int cdcount=cbid;
		int submitcount=0;
		int spcount=spid;

		for(int i=0;i<mcontent.ReplyInfo.size();i++){
            InputNode iNode = mcontent.ReplyInfo.get(i);
        	// A Label row shows "Name:InnerText" as plain text and records no id, so the submit
        	// paths skip it.
        	if (iNode.Type.equals("Label"))
        	{
        		layout1=new LinearLayout(context);
	       		 layout1.setLayoutParams(new LayoutParams(m_display.getWidth()-10, WC));
	       		 layout1.setOrientation(LinearLayout.HORIZONTAL);
        		TextView lbl =new TextView(context);
	       		lbl.setTextColor(Color.BLACK);
	       		lbl.setText(iNode.Name+":"+iNode.InnerText);
	       		lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
	       		lbl.setLayoutParams(new LayoutParams(WC, WC));
				layout1.addView(lbl);	
				weblayout.addView(layout1);
                TextView lblSpace =new TextView(context);
                lblSpace.setLayoutParams(new LayoutParams(3, 3));
                lblSpace.setText("  ");
	       		weblayout.addView(lblSpace);
        	}
        	if (iNode.Type.equals("SubTitle"))
        	{
        		layout1=new LinearLayout(context);
	       		 layout1.setLayoutParams(new LayoutParams(m_display.getWidth()-10, WC));
	       		 layout1.setOrientation(LinearLayout.HORIZONTAL);
	       		layout1.setBackgroundResource(R.color.gray_color);
        		TextView lbl =new TextView(context);
	       		lbl.setTextColor(Color.BLACK);
	       		lbl.setText(iNode.Name);
	       		lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP,20);
	       		lbl.setLayoutParams(new LayoutParams(WC, WC));
				layout1.addView(lbl);	
				weblayout.addView(layout1);
                TextView lblSpace =new TextView(context);
                lblSpace.setLayoutParams(new LayoutParams(3, 3));
                lblSpace.setText("  ");
	       		weblayout.addView(lblSpace);
        	}else if (iNode.Type.equals("TextBox"))        		
        	{
	       		 layout1=new LinearLayout(context);
	       		 layout1.setLayoutParams(new LayoutParams(m_display.getWidth()-10, WC));
	       		 layout1.setOrientation(LinearLayout.HORIZONTAL);                    				    		    			
				    TextView lblIsNullable =new TextView(context);
				    lblIsNullable.setLayoutParams(new LayoutParams(WC, FP));
                     // A required field gets a green strip in front of its label. This is the only
                     // visual sign that the field cannot be left empty.
                     if (iNode.IsNullable==false){
                       	lblIsNullable.setBackgroundResource(R.color.green1_color);
                       	lblIsNullable.setText("  ");
                       	layout1.addView(lblIsNullable);
                     }
               		TextView lbl =new TextView(context);
               		lbl.setText(iNode.Name);
               		lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
               		lbl.setLayoutParams(new LayoutParams(WC, WC));
				    layout1.addView(lbl);
				    EditText txt = new EditText(context);
				    txt.setId(count);
				    iNode.FId=count;
					String value=iNode.DefaultValue;
					// A default of exactly "$Today" becomes the current date in yyyy/MM/dd form.
					// Any other default is used unchanged.
					if (iNode.DefaultValue.equals("$Today")){	
						String dateValue="";
						 Date date = new Date();  
						    //设置日期格式  
						    if (date != null) {  
						     dateValue = new SimpleDateFormat("yyyy/MM/dd").format(date);  
						    }
						value=value.replace("$Today",dateValue);
					}
					txt.setText(value);
				    txt.setHint(iNode.Name + "                   ");
				    txt.setLayoutParams(new LayoutParams(FP, WC));
				    layout1.addView(txt);
				    weblayout.addView(layout1);
                    TextView lblSpace =new TextView(context);
                    lblSpace.setLayoutParams(new LayoutParams(3, 3));
                    lblSpace.setText("  ");
               		weblayout.addView(lblSpace);
               		count +=1;
        	}else if(iNode.Type.equals("MultiSelect") || iNode.Type.equals("ChoiceMultiple")){
           		 layout2 = new LinearLayout(context);
           		 layout2.setLayoutParams(new LayoutParams(m_display.getWidth()-10, WC));
           		 layout2.setOrientation(LinearLayout.VERTICAL);
           		 
           		 layout1=new LinearLayout(context);
           		 layout1.setLayoutParams(new LayoutParams(m_display.getWidth()-10, WC));
           		 layout1.setOrientation(LinearLayout.HORIZONTAL);                    				    		    
           		 layout1.setBackgroundResource(R.color.gray_color);				    			
				    TextView lblIsNullable =new TextView(context);
				    lblIsNullable.setLayoutParams(new LayoutParams(WC, FP));
                     if (iNode.IsNullable==false){
                       	lblIsNullable.setBackgroundResource(R.color.green1_color);
                       	lblIsNullable.setText("  ");
                       	layout1.addView(lblIsNullable);
                     }
               		TextView lbl =new TextView(context);
               		lbl.setText(iNode.Name);
               		lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
               		lbl.setLayoutParams(new LayoutParams(WC, WC));
				    layout1.addView(lbl);
				    layout2.addView(layout1);

                    // Each option becomes a CheckBox checked according to IsSelected. Its id,
                    // taken from the middle range, is written to the option's FId because the
                    // submit code reads options one by one.
                    for(int j=0;j<iNode.Options.size();j++){
		                OptionNode oNode = iNode.Options.get(j);
		                CheckBox cb= new CheckBox(context);
		                cb.setTextColor(Color.BLACK);//TextColor
		                cb.setText(oNode.Name);
		                cb.setChecked(oNode.IsSelected);
		                cb.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		                cb.setId(cdcount);
		                oNode.FId=cdcount;
		                cb.setLayoutParams(new LayoutParams(FP, WC));
		                layout2.addView(cb);						                
		                cdcount +=1;
                    }
                    weblayout.addView(layout2);

                    TextView lblSpace =new TextView(context);
                    lblSpace.setLayoutParams(new LayoutParams(3, 3));
                    lblSpace.setText("  ");
               		weblayout.addView(lblSpace);	                    		
            }else if(iNode.Type.equals("SingleSelect") || iNode.Type.equals("MultipleChoice")){
           		 layout1=new LinearLayout(context);
           		 layout1.setLayoutParams(new LayoutParams(m_display.getWidth()-10, WC));
           		 layout1.setOrientation(LinearLayout.HORIZONTAL);                   					    		    			
				    TextView lblIsNullable =new TextView(context);
				    lblIsNullable.setLayoutParams(new LayoutParams(WC, FP));
                     if (iNode.IsNullable==false){
                       	lblIsNullable.setBackgroundResource(R.color.green1_color);
                       	lblIsNullable.setText("  ");
                       	layout1.addView(lblIsNullable);
                     }
               		TextView lbl =new TextView(context);
               		lbl.setText(iNode.Name);
               		lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
               		lbl.setLayoutParams(new LayoutParams(WC, WC));
				    layout1.addView(lbl);
				    
			    	String option[];	
			    	
			    	// A blank entry is put first so a spinner can show "no choice". Option indexes
			    	// therefore shift by one. Example: options A and B, with B selected, give ["",
			    	// "A", "B"] and isSelect 2. With nothing selected, -1 is passed to
			    	// setSelection.
			    	option=new String[iNode.Options.size()+1];
				    int isSelect=-1;
		    		option[0]="";
                    for(int j=0+1;j<iNode.Options.size()+1;j++){
		                OptionNode oNode = iNode.Options.get(j-1);
		                
		                option[j]=oNode.Name;
		                
		                if (oNode.IsSelected){
		                	isSelect=j;
		                }
                    }
 	
					Spinner sp=new Spinner(this);
					sp.setId(spcount);
					// The spinner's id is stored on the node itself rather than on its options,
					// because the chosen name is mapped back to a value at submit time.
					iNode.FId=spcount;
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, option);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp.setAdapter(adapter);
					sp.setSelection(isSelect);
					sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {					        
					    public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
					    }					        
					    public void onNothingSelected(AdapterView<?> adapterView) {
					    }					    
					});  
	                sp.setLayoutParams(new LayoutParams(FP, WC));
	                layout1.addView(sp);
	
	                weblayout.addView(layout1);	
	
	                TextView lblSpace =new TextView(context);
	                lblSpace.setLayoutParams(new LayoutParams(3, 3));
	                lblSpace.setText("  ");
               		weblayout.addView(lblSpace);		                    		
					
               		spcount +=1;
            }
            
            // Runs once, after the last node. The radio options and the submit button always
            // follow the last ReplyInfo row, whatever that row's type is.
            if (i==mcontent.ReplyInfo.size()-1) {
            	submitcount=0;
                LinearLayout layout3 = new LinearLayout(context);
                layout3.setLayoutParams(new LayoutParams(m_display.getWidth()-10, WC));
                layout3.setOrientation(LinearLayout.VERTICAL);
                layout3.setPadding(50, 0, 5, 0);

                RadioGroup rg = new RadioGroup(context);
                
                for(String submit:mcontent.SubmitInfo.keySet()){
                	// The header row is added only for the first SubmitInfo entry. It always shows
                	// the required strip and takes its text from the last node's name, which is
                	// also stored in checkName.
                	if (submitcount==0) {
                        layout2 = new LinearLayout(context);
                        layout2.setLayoutParams(new LayoutParams(m_display.getWidth()-10, WC));
                        layout2.setOrientation(LinearLayout.VERTICAL);
                        
                        layout1=new LinearLayout(context);
                        layout1.setLayoutParams(new LayoutParams(m_display.getWidth()-10, WC));
                        layout1.setOrientation(LinearLayout.HORIZONTAL);                    				    		    
                        layout1.setBackgroundResource(R.color.gray_color);				    			
     				    TextView lblIsNullable =new TextView(context);
     				    lblIsNullable.setLayoutParams(new LayoutParams(WC, FP));
		                       	lblIsNullable.setBackgroundResource(R.color.green1_color);
		                       	lblIsNullable.setText("  ");
		                       	layout1.addView(lblIsNullable);
		               		TextView lbl =new TextView(context);
		               		lbl.setText(iNode.Name);
		               		checkName=iNode.Name;
		               		lbl.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		               		lbl.setLayoutParams(new LayoutParams(WC, WC));
     				    layout1.addView(lbl);
     				    layout2.addView(layout1);
         				submitcount +=1;
         				weblayout.addView(layout2);
                	}
	                ResultNode rNode = mcontent.SubmitInfo.get(submit);
		            RadioButton rb= new RadioButton(context); 
		            rb.setTextColor(Color.BLACK);//TextColor
		            rb.setText(rNode.Name);
		            rb.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		            // Radio ids continue from where the check boxes stopped, so they can never
		            // repeat a check box id within one build.
		            rb.setId(cdcount);
		            rNode.FId=cdcount;
		            rb.setEnabled(true);
		            // A radio starts checked when its Value appears as a substring of the last
		            // node's DefaultValue. Example: the default "Y" checks the option valued "Y".
		            // An option with an empty Value counts as contained in any default.
		            if(iNode.DefaultValue.contains(rNode.Value)) {
		            	rb.setChecked(true);
		            }
                    rb.setLayoutParams(new LayoutParams(FP, WC));
                       rg.addView(rb);
			            cdcount +=1;
                }
                layout3.addView(rg);
              	weblayout.addView(layout3);
           		
            	//Submit
                
                LinearLayout layout4 = new LinearLayout(context);
                layout4.setLayoutParams(new LayoutParams(m_display.getWidth()-10, WC));
                layout4.setOrientation(LinearLayout.VERTICAL);
                layout4.setGravity(Gravity.CENTER);

                 // The submit button takes the next free id in the middle range and submits
                 // through btnUploadOnClick.
                 final Button btn= new Button(context);
                 btn.setTextColor(Color.BLACK);//TextColor
                 btn.setText(context.getString(R.string.submit));
                 btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
                 btn.setId(cdcount);
				 btn.setOnClickListener(btnUploadOnClick);	                 
                 btn.setBackgroundResource(R.drawable.btn_a_02);
                 btn.setLayoutParams(new LayoutParams(WC, WC));                                        
                 layout4.addView(btn);		                    
               		weblayout.addView(layout4);
            }

		}
  
	}
	
	private void showbpmDialog(){
		// Opens a list of the submit option names. Picking one runs the same validate, build and
		// save sequence as SubmitButton, with the picked name in place of the checked radio.
		// Cancel only closes the dialog.
		AlertDialog.Builder _builder = new AlertDialog.Builder(context);
		_builder.setTitle(getResString(R.string.bpm_check));	
		_builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {						                	
                    public void onClick(DialogInterface dialog, int which) {																     										        	 
                    }
                });


		// submits follows SubmitInfo's keySet order, so the index "which" from the dialog points
		// at the same entry in this array.
		submits=new String[mcontent.SubmitInfo.size()];
		int i=0;
		for(String submit:mcontent.SubmitInfo.keySet()){
			ResultNode rNode = mcontent.SubmitInfo.get(submit);
			submits[i]=rNode.Name;
			i++;
		}
		_builder.setItems(submits,
	                new DialogInterface.OnClickListener() {						                	
	                    public void onClick(DialogInterface dialog, int which) {
	             		boolean result=true;
	        			String message="";
	        			int i;
	        			// This validation recognises only the types "TextBox", "MultiSelect" and
	        			// "SingleSelect". A "SingleSelect" spinner left on the blank entry is
	        			// rejected whether or not the field is nullable.
	        			for(i=0;i<mcontent.ReplyInfo.size();i++){
	
	        	            InputNode iNode = mcontent.ReplyInfo.get(i);
	        	            
	        	            	if (iNode.Type.equals("TextBox"))
	        	            	{
	        	                	EditText txt=(EditText)findViewById(iNode.FId);
	        	                	if (txt==null) {
	        	    					message=getResString(R.string.bpmmsg);
	        	    					result=false;
	        	    					break;
	        	                	}                  	
	        	                	if (iNode.IsNullable==false){                               	
	        	                       	String inputtxt=txt.getText().toString().trim();                          	
	        	                       	if (inputtxt.equals("")){
	        	        					message=iNode.Name+getResString(R.string.bpm_msg02);
	        	        					result=false;
	        	        					break;
	        	                       	}
	        	                	}
	        	            	}else if(iNode.Type.equals("MultiSelect")){
	        	            		if (iNode.IsNullable==false) {
	        	            			result=false;
	        	            			message=iNode.Name+getResString(R.string.bpm_msg02);
	        	            		
	        	                        for(int j=0;j<iNode.Options.size();j++){
	        				                OptionNode oNode = iNode.Options.get(j);					
	        				                CheckBox cb= (CheckBox)findViewById(oNode.FId);
	        			                	if (cb==null) {
	        			    					message=getResString(R.string.bpmmsg);
	        			    					result=false;
	        			    					break;
	        			                	}                  	
	        								if (cb.isChecked()){
	        									result=true;
	        									message="";
	        								}
	        	            			}
	        	                        if (!result)
	        	                        	break;
	        	                   
	        	            		}
	        	           		
	        	            	}else if(iNode.Type.equals("SingleSelect")){
	        	    	                Spinner sp=(Spinner)findViewById(iNode.FId);
				                    	if (sp==null) {
				        					message=getResString(R.string.bpmmsg);
				        					result=false;
				        					break;
				                    	}                  	
				                    	           		
	        	    					if (sp.getSelectedItem().toString().equals("")){
	        	                			message=iNode.Name+getResString(R.string.bpm_msg02);
	        	                			result=false;
	        	                			break;
	        	                		} 
	        	            	}       		              	       	         	            	           	           
	        			}
	        			
	        				if (result) {				
	        					
	
	        					rcontent = new ReplyMessageContent();
	        					Map<String,ParamNode> _params=new HashMap<String,ParamNode>();						
	        					ParamNode pNode ;
	        					for (String param : mcontent.Params.keySet()){
	        						pNode = new ParamNode();
	        						ParamNode oNode = mcontent.Params.get(param);
	        						pNode.name= oNode.name;
	        						pNode.value=oNode.value;        
	        						_params.put(pNode.name, pNode);													
	        					}				
	        					rcontent.Params=_params;	
	        								
	        					Map<String,ResultNode> _result=new HashMap<String,ResultNode>();						
	        					ResultNode rNode ;
	        					OptionNode oNode;
	        					CheckBox cb ;
	        					Spinner sp;
	        		            EditText txt ;
	        		    		for(i=0;i<mcontent.ReplyInfo.size();i++){
	
	        		                InputNode iNode = mcontent.ReplyInfo.get(i);
	        		                if (iNode.Type.equals("TextBox")){
	        		                	txt = (EditText)findViewById(iNode.FId);
	        							rNode = new ResultNode();
	        		                	rNode.Id=iNode.Id;
	        		                   	rNode.Name=iNode.Name;
	        							rNode.Value=txt.getText().toString();
	        							_result.put(rNode.Id, rNode);						
	        		                }else if (iNode.Type.equals("MultiSelect")){
	        		                	String _value="";
	        	                        for(int j=0;j<iNode.Options.size();j++){
	        				                oNode = iNode.Options.get(j);					
	        				                cb= (CheckBox)findViewById(oNode.FId);
	        								if (cb.isChecked()){
	        									if (_value.equals(""))
	        										_value+=oNode.Value;
	        									else
	        										_value+="|"+oNode.Value;								
	        								}
	        	                        }
	        	                        rNode = new ResultNode();
	        		                	rNode.Id=iNode.Id;
	        		                	rNode.Name=iNode.Name;
	        							rNode.Value=_value;
	        							_result.put(rNode.Id, rNode);							
	        		                }else if (iNode.Type.equals("SingleSelect")){
	        		                	String _value="";
	        								sp=(Spinner)findViewById(iNode.FId);
	        		                        for(int j=0;j<iNode.Options.size();j++){
	        		                        	oNode = iNode.Options.get(j);
	        									if (oNode.Name.equals(sp.getSelectedItem().toString())) {
	        										_value=oNode.Value;
	        									}
	        		                        }
	        								rNode = new ResultNode();
	        			                	rNode.Id=iNode.Id;
	        			                	rNode.Name=iNode.Name;
	        								rNode.Value=_value;
	        								_result.put(rNode.Id, rNode);					
	        		                }else if (iNode.Type.equals("Submit")){									
	        							for(String submit:mcontent.SubmitInfo.keySet()){
	        								ResultNode sNode = mcontent.SubmitInfo.get(submit);										
	        								// The picked item is matched by name back to its
	        								// SubmitInfo entry to get the Value that is sent as
	        								// the "result" entry.
	        								if (sNode.Name.equals(submits[which].toString())) {
	        									rNode = new ResultNode();
	        									rNode.Id="result";
	        									rNode.Name=iNode.Name;
	        									rNode.Value=sNode.Value;
	        									_result.put(rNode.Id, rNode);										
	        								}
	        							}
	        						} 
	        		    		}
	        					rcontent.SubmitInfo=_result;						
	        					// As in SubmitButton, a failed outbox insert keeps the screen open
	        					// and leaves the inbox state unchanged.
	        					if (!AddOutBox()) {
	        						showMessage(getResString(R.string.resultcode_1029));
	        						return;
	        					}
	        					ctl.UpdateInboxState(im.RxMessageId, "39");//已回覆狀態

	        					Intent intent = new Intent(context, MsgActivity.class);		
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

	// 轉義XML屬性值中的特殊字元
	private String xmlAttr(String value) {
		// TextUtils.htmlEncode escapes <, >, &, " and ', so values cannot break out of the quoted
		// XML attribute. A null stays null, and String.format then writes the text "null".
		return value == null ? null : TextUtils.htmlEncode(value);
	}

    private String ReplyContent() {
        // Serialises rcontent, so it must be filled before the call. Example output: <?xml
        // version="1.0" encoding="utf-8" ?><content contentType="REPLY"><params><param name="k"
        // value="v" /></params><submitInfo><result id="result" name="n" value="1"
        // /></submitInfo></content>, with entries in the maps' iteration order.
        String _result = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>";
        _result = String.format("%s<content contentType=\"%s\">", _result,"REPLY");
        _result = String.format("%s<params>", _result);
        ParamNode pNode;
        
        for (String param : rcontent.Params.keySet()) {
            pNode = rcontent.Params.get(param);
            _result = String.format("%s<param name=\"%s\" value=\"%s\" />", _result, xmlAttr(pNode.name), xmlAttr(pNode.value));
        }

        _result = String.format("%s</params>", _result);
        _result = String.format("%s<submitInfo>", _result);
        ResultNode rNode;

        for (String submit : rcontent.SubmitInfo.keySet()) {
            rNode = rcontent.SubmitInfo.get(submit);
                _result = String.format("%s<result id=\"%s\" name=\"%s\" value=\"%s\" />", _result, xmlAttr(rNode.Id), xmlAttr(rNode.Name), xmlAttr(rNode.Value));
        }
        _result = String.format("%s</submitInfo>", _result);
        _result = String.format("%s</content>", _result);

        return _result;
    }	
    
	// 新增資料到DB outbox  
	private boolean AddOutBox(){
		
		// StatusTime is the current time. TransmitTime is the same clock time one day later.
		// Example: a StatusTime of day D at 10:30:00 gives a TransmitTime of day D+1 at 10:30:00.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date currentTime = new Date(); //得到當前系統時間
		String getdate = formatter.format(currentTime); //將日期時間格式轉換爲字符串
		
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c=Calendar.getInstance();
		String getdate1 = "";
		try {
			// The time is formatted and parsed back with the same pattern, which drops
			// milliseconds. If parsing failed, c would keep Calendar.getInstance()'s current time
			// and would still be moved one day ahead.
			c.setTime(sdf.parse(getdate));
		} catch (ParseException e) {
			e.printStackTrace();
		}  //设置当前日期 
		c.add(Calendar.DATE, 1);  //把日期往后增加一天,整数 往后推,负数往前移动 
		SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    getdate1 = sdf1.format(c.getTime());
	    
	    
		Outbox outbox= new Outbox();
		// A random UUID gives each outbox row its own TxMessageId, while MessageId links the row
		// to the inbox message being answered.
		outbox.TxMessageId=UUID.randomUUID().toString();
		outbox.ChannelCode = im.ChannelCode.toUpperCase();
		outbox.SourceDomain=AppSettings.getDomainName();
		outbox.Sender=AppSettings.getAccount();
		outbox.ReceiverType="U";
		outbox.ReceiverList=im.AgentSender;
		// The reply goes to AgentSender unless it is blank or the literal text "null", in which
		// case it goes to the original Sender.
		if(im.AgentSender.trim().equals("") || im.AgentSender.trim().equals("null"))outbox.ReceiverList=im.Sender;
		outbox.BccList="";
		outbox.Subject="RE:" + im.Subject;
		outbox.Content=ReplyContent();
		outbox.ContentType="REPLY";
		outbox.AttachmentList="";
		outbox.AlertFlag="false";
		outbox.MessageId=im.RxMessageId;
		outbox.State="10";
		outbox.TransmitTime=getdate1;
		outbox.StatusTime=getdate;
		outbox.StatusLog=getResString(R.string.bpm_msg01)+"["+im.Subject+"]";

	    // The result of the insert is returned as is; both submit paths stop on false.
	    return ctl.InsertOutbox(outbox);
	}

	private String ReplyHTML(List<Reply>  plist){
		// Maps each submit option's Value to its Name. A reply whose Value is a submit value is
		// shown by option name. Example: the value "1" of an option named "Approve" is shown as
		// "Approve", while any other value is shown as stored.
		Map<String,String> htSubmit=new Hashtable<String,String>();
		for(String submit:mcontent.SubmitInfo.keySet()){
			ResultNode rNode = mcontent.SubmitInfo.get(submit);
			htSubmit.put(rNode.Value, rNode.Name);
		}
		 StringBuilder sb = new StringBuilder();  
		 sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" ); 
		 sb.append("  <html xmlns=\"http://www.w3.org/1999/xhtml\">");  
		 sb.append("  <head>");  
		 sb.append("  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
		 sb.append("  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no, minimum-scale=1.0, maximum-scale=1.0\" />"); 
		 sb.append("  <title></title>");  
		 sb.append("  <style type=\"text/css\">");   
		 sb.append("    body{ ");  
		 sb.append("  margin: 4px 6px 0px 6px;"); 
		 sb.append("   color: #E7E7E7;");
		 sb.append("  }");
		
		 sb.append("    div#content{");
		 sb.append("margin: 0px;");
		 sb.append("   width:100%;");
		 sb.append("   height:100%;");
		 sb.append("   font-size:16px;");
		 sb.append("   vertical-align:text-top;");
		 sb.append("   font-family: \"微軟正黑體\", \"新細明體\", \"細明體\", \"標楷體\";  ");  
		 sb.append("    }");
		 sb.append("    ul{list-style-type:none ; clear:both; margin:0 0 12px 0; padding:0; }");  		 
		 sb.append("    ui{  ");
		 sb.append("  border: 1px solid   #2A2A2A; ");
		 sb.append("  color:      #ffffff; ");
		 sb.append("  font-weight: bold;");
		 sb.append("   text-shadow: 0 -1px 1px #000000;  ");
		 sb.append("    -moz-border-radius: 12px;"); //FF  
		 sb.append("      -webkit-border-radius: 12px; ");//Safari，Chrome  
		 sb.append("      border-radius: 12px;");//Opera、IExplorer9  
		 sb.append("  }");
		 sb.append("    div.blue ul li.title{  ");
		 sb.append("       margin: 0px;");
		 sb.append("     padding:8px 4px 8px 8px;");
		 sb.append("     border:dashed 0px #000000;  ");
		 sb.append("         ");  
		 sb.append("   -moz-border-radius-topleft: 16px;  "); //FF  
		 sb.append("     -webkit-border-top-left-radius:16px;  ");//Safari，Chrome  
		 sb.append("     border-top-left-radius:16px;");//Opera、IExplorer9  
		
		 sb.append("      -moz-border-radius-topright: 16px;  "); //FF  
		 sb.append("     -webkit-border-top-right-radius:16px;  ");//Safari，Chrome  
		 sb.append("     border-top-right-radius:16px;");//Opera、IExplorer9  
		
		 sb.append("   text-shadow: 0 -1px 1px #333;");
		 sb.append("   color:#ffffff;  ");
		 sb.append("  background-image:-moz-linear-gradient(top,#81A8CE,#5E87B0);  ");  
		 sb.append("  background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#81A8CE),color-stop(1,#5E87B0));");  
		 sb.append("    -ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#81A8CE',EndColorStr='#5E87B0')\"");
		 sb.append("  }   li.bottom{"); 
		 sb.append("   color:#333;");  
		 sb.append("   -moz-border-radius-bottomright:16px;"); //FF  
		 sb.append("   -webkit-border-bottom-right-radius:16px;");//Safari，Chrome  
		 sb.append("   border-bottom-right-radius:16px;");//Opera、IExplorer9  
		
		 sb.append("   -moz-border-radius-bottomleft:16px;"); //FF  
		 sb.append("      -webkit-border-bottom-left-radius:16px;");//Safari，Chrome  
		 sb.append("     border-bottom-left-radius:16px;");//Opera、IExplorer9  
		 sb.append("  }    li{");
		 sb.append("   margin: 0px;");
		 sb.append("   padding:8px 8px 8px 8px;");
		 sb.append("   border: 1px solid #ccc;");
		 sb.append("   color:#333;");
		 sb.append("   background-image:-moz-linear-gradient(top,#ffffff,#E7E7E7);");  
		 sb.append("   background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#ffffff),color-stop(1,#E7E7E7));");  
		 sb.append("    -ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#ffffff',EndColorStr='#E7E7E7')\"");
		 sb.append("    border:dashed 5px #000000;");
		 sb.append("  }");
		 sb.append("  div.blue ul li.title_b{"); 
		 sb.append("   text-shadow: 0 -1px 1px #333;");
		 sb.append("   color:#ffffff;  ");
		 sb.append("  background-image:-moz-linear-gradient(top,#81A8CE,#5E87B0);  ");  
		 sb.append("  background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#81A8CE),color-stop(1,#5E87B0));");  
		 sb.append("    -ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#81A8CE',EndColorStr='#5E87B0')\"");
		 sb.append("  }");
		 
		 sb.append("  div.yellow ul li.title_b{"); 
		 sb.append("   text-shadow: 0 -1px 1px #333;");
		 sb.append("   color:#ffffff;  ");
		 sb.append("  background-image:-moz-linear-gradient(top,#ffe63e,#ffc000);  ");  
		 sb.append("  background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#ffe63e),color-stop(1,#ffc000));");  
		 sb.append("    -ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#ffe63e',EndColorStr='#ffc000')\"");
		 sb.append("  }");
		 sb.append("  div.yellow ul li.title{  ");
		 sb.append("       margin: 0px;");
		 sb.append("     padding:8px 4px 8px 8px;");
		 sb.append("     border:dashed 0px #000000;  ");
		 sb.append("         ");  
		 sb.append("   -moz-border-radius-topleft: 16px;  "); //FF  
		 sb.append("     -webkit-border-top-left-radius:16px;  ");//Safari，Chrome  
		 sb.append("     border-top-left-radius:16px;");//Opera、IExplorer9  
		
		 sb.append("    -moz-border-radius-topright: 16px;  "); //FF  
		 sb.append("     -webkit-border-top-right-radius:16px;  ");//Safari，Chrome  
		 sb.append("     border-top-right-radius:16px;");//Opera、IExplorer9  
		
		 sb.append("   text-shadow: 0 -1px 1px #333;");
		 sb.append("   color:#ffffff;  ");
		 sb.append("  background-image:-moz-linear-gradient(top,#ffe63e,#ffc000);  ");  
		 sb.append("  background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#ffe63e),color-stop(1,#ffc000));");  
		 sb.append("    -ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#ffe63e',EndColorStr='#ffc000')\"");
		 sb.append("  }");
		 
		 sb.append("    div.green ul li.title_b{"); 
		 sb.append("   text-shadow: 0 -1px 1px #333;");
		 sb.append("   color:#ffffff;  ");
		 sb.append("  background-image:-moz-linear-gradient(top,#ffe63e,#ffc000);  ");  
		 sb.append("  background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#ffe63e),color-stop(1,#ffc000));");  
		 sb.append("    -ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#ffe63e',EndColorStr='#ffc000')\"");
		 sb.append("  }");
		 sb.append("  div.green ul li.title{  ");
		 sb.append("       margin: 0px;");
		 sb.append("     padding:8px 4px 8px 8px;");
		 sb.append("     border:dashed 0px #000000;  ");
		 sb.append("         ");  
		 sb.append("   -moz-border-radius-topleft: 16px;  "); //FF  
		 sb.append("     -webkit-border-top-left-radius:16px;  ");//Safari，Chrome  
		 sb.append("     border-top-left-radius:16px;");//Opera、IExplorer9  
		
		 sb.append("      -moz-border-radius-topright: 16px;  "); //FF  
		 sb.append("     -webkit-border-top-right-radius:16px;  ");//Safari，Chrome  
		 sb.append("     border-top-right-radius:16px;");//Opera、IExplorer9  
		
		 sb.append("   text-shadow: 0 -1px 1px #333;");
		 sb.append("   color:#ffffff;  ");
		 sb.append("  background-image:-moz-linear-gradient(top,#ffe63e,#ffc000);  ");  
		 sb.append("  background-image:-webkit-gradient(linear,left top,left bottom,color-stop(0,#ffe63e),color-stop(1,#ffc000));");  
		 sb.append("    -ms-filter:\"progid:DXImageTransform.Microsoft.gradient(startColorStr='#ffe63e',EndColorStr='#ffc000')\"");
		 sb.append("  }");
		 sb.append("  textarea{border: 0px solid #ccc; width:100%;}");
		 sb.append(" </style>  </head><body>");  
		 // Each reply becomes a two-item list, its name as the title and its value below. Both are
		 // HTML-escaped before insertion, and the content div uses the "yellow" style.
		 sb.append("    <div id=\"content\" class=\"yellow\">");  
		 Reply r;
		 for(int i=0;i<plist.size();i++){
			 r=plist.get(i);
			 
			 if (htSubmit.containsKey(r.Value)) {
				sb.append("<ul>");
				 sb.append("<li class=\"title\">"+TextUtils.htmlEncode(r.Name)+"</li>");
				 sb.append("<li>"+TextUtils.htmlEncode(htSubmit.get(r.Value))+"</li>");
				sb.append("</ul>");
			 }
			 else{
				 sb.append("<ul>");
				 sb.append("<li class=\"title\">"+TextUtils.htmlEncode(r.Name)+"</li>");
				 sb.append("<li>"+TextUtils.htmlEncode(r.Value)+"</li>");
				 sb.append("</ul>");
			 }		 
			 
		 }
		 sb.append("</div></body></html>");
		 
		return sb.toString();
		
	}
	private void showMessage(String title,String message) {
		// The literal text "null" is shown as an empty message. message itself must not be null
		// because equals is called on it.
		message=message.equals("null")?"":message;
		AlertDialog alertDialog = getAlertDialog(title, message);
		alertDialog.show();
	}
	private void showMessage(String message) {
			message=message.equals("null")?"":message;
			AlertDialog alertDialog = getAlertDialog(getResString(R.string.warning), message);
			alertDialog.show();
	}
	private AlertDialog getAlertDialog(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getResString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		// Returning true for KEYCODE_HOME marks that key as handled while the dialog is open.
		// Every other key falls through to the default handling.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_HOME:
					return true;
				default:
					break;
				}
				return false;
			}
		});
		return builder.create();
	}	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
     boolean returned = true;
     // Back follows the same exit as btnBack, minus WebPause. Every other key is passed to the
     // default handling, whose result is returned.
     switch (keyCode) {
      case KeyEvent.KEYCODE_BACK: {
  		Intent intent = new Intent(context, MsgActivity.class);		
		intent.putExtra("AppInfo", appInfo);
        startActivity(intent);
        finish();
      }
      break;
      default:
       returned = super.onKeyDown(keyCode, event);
       break;
     }
     return returned;
    } 
	/**
	 * These activity-level gesture callbacks do nothing. Swipes are handled by GestureCallBack,
	 * through _GestureDetector.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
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
		// Touch events are passed to _GestureDetector, and its result tells the caller whether the
		// event was consumed.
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
			// A horizontal move of more than 100 pixels flips one page. Moving to the right goes
			// back and moving to the left goes forward. Example: a fling from x=300 to x=150 gives
			// x1-x2 = 150, so the next page is shown. Unlike the arrow handlers, flings do not
			// call WebPause.
			boolean result=false;
			float x1 = e1.getX();
			float x2 = e2.getX();
			
			// Same index lookup as imgleftOnClick, so it assumes the current page is not the
			// first.
			if ((x1 - x2) < -100) {
				// 翻到上一页
				result=true;
				imgleft.setVisibility(View.VISIBLE);
				imgright.setVisibility(View.VISIBLE);
				int count=0;
	            for(int i=0;i<pageId.length;i++){
	            	String page=pageId[i].trim();
	            	if (NowPageId.trim().equals(page)){
	            		DisplayWebView(pageId[i-1]);	            
	        			count=i-1;
	            		if (i-1==0){
	            			imgleft.setVisibility(View.GONE);
	            			imgright.setVisibility(View.VISIBLE);
	            		}
	            	}
	            }
		    	NowPageId=pageId[count];
				
				//繪制出指定選中的圓點
				Number(count);							
			}

			// Same index lookup as imgrightOnClick, so it assumes the current page is not the
			// last.
			if ((x1 - x2) > 100) {
				// 翻到下一页
				result=true;
				imgleft.setVisibility(View.VISIBLE);
				imgright.setVisibility(View.VISIBLE);
				int count=0;
	            for(int i=0;i<pageId.length;i++){
	            	String page=pageId[i].trim();
	            	if (NowPageId.trim().equals(page)){
	            		DisplayWebView(pageId[i+1]);	            	            		
	        			count=i+1;
	            		if (i+1==(pageId.length-1)){
	            			imgleft.setVisibility(View.VISIBLE);
	            			imgright.setVisibility(View.GONE);
	            		}
	            	}
	            }
		    	NowPageId=pageId[count];
				
				//繪制出指定選中的圓點
				Number(count);							
			}			
			
			return result;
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
		
	}
}
