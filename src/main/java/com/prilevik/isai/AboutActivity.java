/*
 * Shows the app version and a text label, and sends the user back to the menu screen when the back
 * button or back key is pressed. The caller passes an "ActivityName" extra naming the screen it
 * came from. showIntent turns that into a MenuAppActivity.PageState value, starts MenuAppActivity
 * and finishes this screen with a zoom transition.
 */
package com.prilevik.isai;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

public class AboutActivity extends BaseActivity
{
	private Context context;
	private TextView lblVersion;
	private TextView lblCom;
	/**
	 * Holds the "ActivityName" extra; the back handlers compare it against "web", "app", "msg",
	 * "edit" and "msgmenu".
	 */
	private String activityName = "";
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		context = this;
		activityName = getIntent().getStringExtra("ActivityName");

		lblVersion = (TextView) findViewById(R.id.lblVersion);
		lblCom = (TextView) findViewById(R.id.lblCom);
		
		
		findViewById(R.id.btnBack).setOnClickListener(new btnBackClickListener());
		lblCom.setText(getResString(R.string.about_01));
		setDisplayInfo();
	}

	/**
	 * Returns an empty string if called before onCreate has set context.
	 */
	private String getResString(int id)
	{
		if (context == null)
			return "";
		return context.getString(id);
	}

	private class lblComClickListener implements OnClickListener
	{
		public void onClick(View v)
		{

			Uri uri = Uri.parse(getResString(R.string.company));
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	/**
	 * If the package lookup throws NameNotFoundException, versionName stays empty, so the label
	 * shows only the about_03 prefix.
	 */
	private void setDisplayInfo()
	{
		String versionName = "";
		try
		{
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(),
					0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("AboutActivity", e.getMessage());
		}
		lblVersion.setText(getResString(R.string.about_03) + versionName);
	}

	/**
	 * The class is matched by simple name: MsgMenuActivity sets PageState 0, AppActivity 1 and
	 * WebActivity 2, while MsgActivity and EditActivity leave it unchanged. Each call opens
	 * MenuAppActivity whichever class is passed.
	 */
	@SuppressWarnings("rawtypes")
	private void showIntent(Class ct)
	{
		if ("MsgMenuActivity".equals(ct.getSimpleName()))
		{
			MenuAppActivity.PageState = 0; 
		}
		
		if ("AppActivity".equals(ct.getSimpleName()))
		{
			MenuAppActivity.PageState = 1; 
		}
		
		if ("WebActivity".equals(ct.getSimpleName()))
		{
			MenuAppActivity.PageState = 2; 
		}
		
		
		Intent it = new Intent(context, MenuAppActivity.class);
		startActivity(it);
		finish();
		this.overridePendingTransition(R.anim.zoomin,R.anim.zoomout);				
	}

	private class btnBackClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (activityName.equals("web"))
				showIntent(WebActivity.class);
			else if (activityName.equals("app"))
				showIntent(AppActivity.class);
			else if (activityName.equals("msg"))
				showIntent(MsgActivity.class);
			else if (activityName.equals("edit"))
				showIntent(EditActivity.class);
			else if (activityName.equals("msgmenu"))
				showIntent(MsgMenuActivity.class);
		}
	}

	/**
	 * The back key is consumed even when activityName matches none of the known values; in that
	 * case nothing is started and this screen stays open.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (activityName.equals("web"))
				showIntent(WebActivity.class);
			else if (activityName.equals("app"))
				showIntent(AppActivity.class);
			else if (activityName.equals("msg"))
				showIntent(MsgActivity.class);
			else if (activityName.equals("edit"))
				showIntent(EditActivity.class);
			else if (activityName.equals("msgmenu"))
				showIntent(MsgMenuActivity.class);
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
}
