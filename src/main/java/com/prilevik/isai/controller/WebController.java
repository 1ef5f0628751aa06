/*
 * Adds nothing beyond BaseController's constructor and inherited methods.
 */
package com.prilevik.isai.controller;

import android.content.Context;

public class WebController  extends BaseController{
	public WebController(Context context) {
		super(context);
	}
}
