package com.prilevik.isai;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevik.framework.data.Inbox;

import java.util.List;

/**
 * Builds list rows from an Inbox list. The row id equals the position, and MsgActivity relies on
 * that to look up the clicked item.
 */
public class MsgListViewAdapter extends BaseAdapter {
	private List<Inbox> alInbox;

	private Context context;

	private TextView lblTitle;// 主旨
	private TextView lblSender;// 寄件者
	private TextView lblTime;// 時間
	private ImageView imgState;// 狀態
	private ImageView imgAtt;// 附件圖

	public MsgListViewAdapter(Context context, List<Inbox> alInbox) {
		this.context = context;
		this.alInbox = alInbox;
	}

	/**
	 * The list is swapped without notifyDataSetChanged, so the caller must refresh the view
	 * itself.
	 */
	public void setList(List<Inbox> alInbox) {
		this.alInbox = alInbox;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused. The row widgets are also
		// held in fields, so they only point at the most recent row.
		View v = View.inflate(context, R.layout.msglist, null);
		imgState = (ImageView) v.findViewById(R.id.imgState);
		lblTitle = (TextView) v.findViewById(R.id.lblTitle);
		lblSender = (TextView) v.findViewById(R.id.lblSender);
		lblTime = (TextView) v.findViewById(R.id.lblTime);
		imgAtt = (ImageView) v.findViewById(R.id.imgAtt);

		Inbox inbox = alInbox.get(position);

		String sender = inbox.Sender;

		if (inbox.Sender.contains("<")) {
			int index = inbox.Sender.indexOf("<");

			sender = sender.substring(0, index);
		}

		lblSender
				.setText((new StringBuilder())
						.append(getResString(R.string.msg_sender)).append(
								sender).toString());
		lblTime.setText(inbox.CreateDate);
		lblTitle.setText(inbox.Subject);
		imgState.setVisibility(View.VISIBLE);
		imgAtt.setVisibility(View.GONE);

		// The attachment icon is shown only when AttachmentFlag is exactly "true", and the check
		// is case-sensitive.
		if (inbox.AttachmentFlag.equals("true")) {
			imgAtt.setVisibility(View.VISIBLE);
		}

		// 20:未讀信件
		// 29:已讀未回覆
		// 39:已讀已回覆
		if (inbox.State.equals("20")) {
			imgState.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.unread01a));

		} else if (inbox.State.equals("29")) {
			imgState.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.read01b));

		} else if (inbox.State.equals("39")) {
			imgState.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.reply01a_32x32));
		} else {
			// Any state other than 20, 29 or 39 gets no icon.
			imgState.setVisibility(View.GONE);
		}
		return v;
	}

	public int getCount() {
		// how many items are in the data set represented by this Adapter
		return alInbox.size();
	}

	public Object getItem(int position) {
		// get the data item associated with the specified position in the data
		// set
		return alInbox.get(position);
	}

	public long getItemId(int position) {
		// get the row id associated with the specified position in the list
		return position;
	}

	private String getResString(int resId) {
		Context ct = this.context;
		if (ct == null) {
			return "";
		}
		return ct.getString(resId);
	}
}
