/*
 * Builds rows for an editable message list. Each Inbox item shows its sender, subject, date, a
 * selection box, an attachment icon and a status icon. The status code string picks the status
 * icon, and rows with an unknown code lose both the status icon and the selection box.
 */
package com.prilevik.isai;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevik.framework.data.Inbox;

import java.util.List;

public class EditListViewAdapter extends BaseAdapter {
	private Context context;	
	private List<Inbox> alInbox;	
	/**
	 * These view fields are reassigned on every getView call, so after rendering they hold only
	 * the views of the last row built.
	 */
	private TextView lblTitle, lblSender, lblTime;
	private ImageView imgCheck, imgAtt, imgState;
	
	public EditListViewAdapter(Context context, List<Inbox> alInbox) {
		this.context = context;
		this.alInbox = alInbox;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = View.inflate(context, R.layout.editlist, null);
		imgState = (ImageView)v.findViewById(R.id.imgState);//狀態
		imgCheck = (ImageView)v.findViewById(R.id.imgCheck);//選取
		lblTitle = (TextView)v.findViewById(R.id.lblTitle);//主旨
		lblSender = (TextView)v.findViewById(R.id.lblSender);//發件人
		lblTime= (TextView)v.findViewById(R.id.lblTime);//時間
		imgAtt = (ImageView)v.findViewById(R.id.imgAtt);//附件
		
		Inbox inbox = alInbox.get(position);
		
		lblSender.setText("寄件人：" + inbox.Sender);//發件人
		lblTime.setText(inbox.CreateDate);
		
		lblTitle.setText(inbox.Subject);//主旨
		
		//儲存Checkbox的 Tag(position)
		imgCheck.setTag(position);		
		// The unchecked image is set first and replaced only when Checked is true, so an unchecked
		// item shows checkbox2.
		imgCheck.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox2));
		if(inbox.Checked) {
			imgCheck.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.checkbox1));
		}
		
		imgAtt.setVisibility(View.GONE);
		// The flag is a string, so only the exact text "true" shows the attachment icon.
		if(inbox.AttachmentFlag.equals("true")) {
			imgAtt.setVisibility(View.VISIBLE);
		}
			
		imgState.setVisibility(View.VISIBLE);
		
		// Any code other than "20", "29" or "39", for example "30", falls to the last branch and
		// hides both the state icon and the selection box.
		if(inbox.State.equals("20")) {
			//未讀
			imgState.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.unread01a));
		}else
		if(inbox.State.equals("29")) {
			//已讀			
			imgState.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.read01b));
		}else
		if(inbox.State.equals("39")) {
			//已回復			
			imgState.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.reply01a_32x32));
		}else {
			imgCheck.setVisibility(View.GONE);
			imgState.setVisibility(View.GONE);
		}	
		
		return v;
	}	
	// 該列的id
	public long getItemId(int position) {
		return position;
	}
	// 該列的物件
	public Object getItem(int position) {
		return alInbox.get(position);
	}
	// 全部有幾列
	public int getCount() {
		return alInbox.size();
	}
}
