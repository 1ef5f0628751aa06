/*
 * Backs a list of inbox categories. Each row shows one InboxType's Keyword and Count, getItem
 * returns that InboxType, and the row's position doubles as its id.
 */
package com.prilevik.isai;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilevik.isai.xcs.datamodel.InboxType;

import java.util.List;

/** 訊息類別選單：每列為類別名稱與數量 */
public class MenuListViewAdapter extends BaseAdapter {
	private Context context;
	private List<InboxType> alType;
	private TextView lblTitle, lblCount;

	public MenuListViewAdapter(Context context, List<InboxType> alType) {
		this.context = context;
		this.alType = alType;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so lblTitle and
		// lblCount only ever point at the views of the row built last.
		View v = View.inflate(context, R.layout.menulist, null);
		lblTitle = (TextView) v.findViewById(R.id.lblTitle);//類別名稱
		lblCount = (TextView) v.findViewById(R.id.lblCount);//數量

		InboxType itype = alType.get(position);

		lblTitle.setText(itype.Keyword);
		lblCount.setText(String.valueOf(itype.Count));

		return v;
	}
	// 該列的id
	public long getItemId(int position) {
		return position;
	}
	// 該列的物件
	public Object getItem(int position) {
		return alType.get(position);
	}
	// 全部有幾列
	public int getCount() {
		return alType.size();
	}
}
