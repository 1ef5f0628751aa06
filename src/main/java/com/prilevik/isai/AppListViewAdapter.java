/*
 * Adapts a list of AppInfo records into grid or list rows, each showing the app name, an icon and
 * an unread-count badge. getView builds a fresh row per position from the record's fields. A
 * non-empty Icon string is Base64-decoded into a bitmap, and an empty one falls back to the
 * default icon. IsNew equal to "true" swaps the row background, and MsgCount selects the badge
 * image.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilevik.framework.data.AppInfo;

import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class AppListViewAdapter extends BaseAdapter
{

	private List<AppInfo> alAppInfo;
	private Context context;
	/**
	 * These view fields are reassigned on each getView call and only point at the most recently
	 * built row.
	 */
	private ImageView imgAppIcon;
	private TextView lblAppName;
	
	private ImageView imgNotice;
	 

	public AppListViewAdapter(Context context, List<AppInfo> alAppInfo)
	{
		this.context = context;
		this.alAppInfo = alAppInfo;
	}

	public int getCount()
	{
		return alAppInfo.size();
	}

	public Object getItem(int position)
	{
		return alAppInfo.get(position);
	}

	public long getItemId(int position)
	{
		// The id is simply the position, so it does not follow an item if the list is reordered.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v;
		// A new row is inflated on every call and convertView is not used.
		v = View.inflate(context, R.layout.applist, null);
		LinearLayout layout = (LinearLayout)v.findViewById(R.id.linearLayout3);

		imgAppIcon = (ImageView) v.findViewById(R.id.imgAppIcon);

		imgNotice=(ImageView) v.findViewById(R.id.imgnew);
		
		

		lblAppName = (TextView) v.findViewById(R.id.lblAppName);
		
		

		
		final AppInfo appInfo = alAppInfo.get(position);

		lblAppName.setText(appInfo.AppName);
		String imgBase64 = appInfo.Icon;

		if (!imgBase64.equals(""))
		{
			Drawable drg = new BitmapDrawable(getIcon(imgBase64));
			imgAppIcon.setBackgroundDrawable(drg);
		}
		else
			imgAppIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.defaulticon));

		if(appInfo.IsNew.equals("true"))
			layout.setBackgroundResource(R.drawable.appnew04_114x114);
		
		imgAppIcon.setVisibility(View.VISIBLE);

		
		// A record with an empty AppName has its icon hidden, leaving the row blank apart from the
		// background.
		if(appInfo.AppName.equals(""))
		imgAppIcon.setVisibility(View.GONE);
		
		
		// MsgCount must be a decimal integer string, or Integer.valueOf throws
		// NumberFormatException.
		int count = Integer.valueOf(appInfo.MsgCount);

		// Zero hides the badge and 1 to 9 each get their own image. Any other value, such as 12 or
		// a negative number, falls to default and shows red10.
		switch (count) {
		case 0:
			imgNotice.setBackgroundResource(R.drawable.red00);

			imgNotice.setVisibility(View.GONE);
			
			break;
		case 1:
			imgNotice.setBackgroundResource(R.drawable.red01);
			break;
		case 2:
			imgNotice.setBackgroundResource(R.drawable.red02);
			break;
		case 3:
			imgNotice.setBackgroundResource(R.drawable.red03);
			break;
		case 4:
			imgNotice.setBackgroundResource(R.drawable.red04);
			break;
		case 5:
			imgNotice.setBackgroundResource(R.drawable.red05);
			break;
		case 6:
			imgNotice.setBackgroundResource(R.drawable.red06);
			break;
		case 7:
			imgNotice.setBackgroundResource(R.drawable.red07);

			break;
		case 8:
			imgNotice.setBackgroundResource(R.drawable.red08);

			break;
		case 9:
			imgNotice.setBackgroundResource(R.drawable.red09);

			break;
		default:
			imgNotice.setBackgroundResource(R.drawable.red10);

			break;
		}
		
		return v;

	}

	@SuppressWarnings("deprecation")
	private Bitmap getIcon(String imgBase64)
	{
		// The string's bytes are Base64-decoded and the result is handed to BitmapFactory, which
		// returns null if the bytes are not a supported image.
		Base64 img = new Base64();
		byte[] byteimg = img.decode(imgBase64.getBytes());
		return BitmapFactory.decodeByteArray(byteimg, 0, byteimg.length);
	}
}
