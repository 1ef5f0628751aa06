/*
 * Supplies rows for a message list, each showing one Inbox item's subject and creation date. Row
 * positions map straight onto the list, so the position also serves as the row id.
 */
package com.prilevik.isai;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilevik.framework.data.Inbox;

import java.util.List;

public class DialogListViewAdapter extends BaseAdapter {
	private Context context;	
	private List<Inbox> alInbox;	
	private TextView lblTitle, lblTime;
	
	public DialogListViewAdapter(Context context, List<Inbox> alInbox) {
		this.context = context;
		this.alInbox = alInbox;
	}
	
	/**
	 * Only swaps the list reference; the attached list view shows the new data after
	 * notifyDataSetChanged is called on this adapter.
	 */
	public void setList(List<Inbox> alInbox) {
		this.alInbox = alInbox;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, and convertView is not reused.
		View v = View.inflate(context, R.layout.dialogmsglist, null);
		lblTitle = (TextView)v.findViewById(R.id.lblTitle);//主旨
		lblTime= (TextView)v.findViewById(R.id.lblTime);//時間
		
		Inbox inbox = alInbox.get(position);
		
		lblTime.setText(inbox.CreateDate);
		
		lblTitle.setText(inbox.Subject);//主旨
		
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
