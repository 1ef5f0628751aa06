/*
 * Binds a list of AppInfo entries to rows that show each app's name and icon. getView inflates a
 * fresh row and decodes the Base64 icon string through getIcon, or uses the default icon when that
 * string is empty. It hides the icon when the name is empty. getItemId returns the position, which
 * callers use as the list index.
 */
package com.prilevik.isai;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevik.framework.data.AppInfo;

import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class WebListViewAdapter extends BaseAdapter {

	private List<AppInfo> alAppInfo = null;
	private Context context;
	private TextView lblAppName, lblAppVersion;
	private ImageView imgAppIcon;

	public WebListViewAdapter(Context context, List<AppInfo> alAppInfo) {
		this.context = context;
		this.alAppInfo = alAppInfo;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused, and the view fields are overwritten on every call, so they
		// only refer to the most recent row.
		View view = View.inflate(context, R.layout.applist, null);
		imgAppIcon = (ImageView) view.findViewById(R.id.imgAppIcon);
		lblAppName = (TextView) view.findViewById(R.id.lblAppName);

		AppInfo app = alAppInfo.get(position);

		lblAppName.setText(app.AppName);
		String img = app.Icon;
		if (!img.equals("")) {
			@SuppressWarnings("deprecation")
			Drawable image = new BitmapDrawable(getIcon(img));
			imgAppIcon.setBackgroundDrawable(image);
		}
		else
			imgAppIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaulticon));

		imgAppIcon.setVisibility(View.VISIBLE);
		if (app.AppName.equals(""))
			imgAppIcon.setVisibility(View.GONE);

		return view;
	}

	private Bitmap getIcon(String img) {
		Base64 base64 = new Base64();
		byte[] pic = base64.decode(img.getBytes());
		// BitmapFactory returns null when the decoded bytes are not an image.
		return BitmapFactory.decodeByteArray(pic, 0, pic.length);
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
		return position;
	}

}
