/*
 * Adapts a list of AppServiceInfo entries for a list view, showing each entry's server name as the
 * row title and its address and port on a second line.
 */
package com.prilevik.isai;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilevik.framework.data.AppServiceInfo;

import java.util.List;

public class SettingSetpListViewAdapter extends BaseAdapter {
	private List<AppServiceInfo> alAppInfo;
	private Context context;
	private TextView lblTitle;
	private TextView lblName;
	
	/**
	 * Keeps the given list itself rather than a copy, so later changes to it show up once the view
	 * is refreshed.
	 */
	public SettingSetpListViewAdapter(Context context,List<AppServiceInfo> alAppInfo) {
		this.context = context;
		this.alAppInfo = alAppInfo;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call, and the two label fields only hold the views of
		// the latest row built.
		View v = View.inflate(context, R.layout.settinglist, null);
		lblTitle = (TextView) v.findViewById(R.id.lblTitle);
		lblName = (TextView) v.findViewById(R.id.lblName);
		AppServiceInfo appInfo = alAppInfo.get(position);
		lblTitle.setText(appInfo.ServerName);
		// For host h and port 8080 the second line reads "Host:h, Port:8080".
		lblName.setText("Host:" + appInfo.ServerAddress + ", Port:" + appInfo.Port);
		return v;
	}

	@Override
	public int getCount() {
		return alAppInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return alAppInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if entries before it are added
		// or removed.
		return position;
	}

}
