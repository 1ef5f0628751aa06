/*
 * Copies android.os.Build and Build.VERSION values into public instance fields when an instance is
 * created, so one object carries the device's build details.
 */
package com.prilevik.framework;

import android.os.Build;

public class OsBuild {

	public String board = Build.BOARD ;
	public String phoneversion = Build.VERSION.RELEASE ;
	public String brand = Build.BRAND;
	public String cpu = Build.CPU_ABI;
	public String device = Build.DEVICE;
	public String display = Build.DISPLAY ;
	public String fingerprint = Build.FINGERPRINT;
	public String host = Build.HOST ;
	public String id = Build.ID;
	public String manufacturer = Build.MANUFACTURER;
	public String model = Build.MODEL ;
	public String product = Build.PRODUCT ;
	public String tags = Build.TAGS ;
	public String type = Build.TYPE;
	public String user = Build.USER;
	public String v_CODENAME = Build.VERSION.CODENAME;
	public String v_INCREMENTAL = Build.VERSION.INCREMENTAL;
	public String v_SDK = Build.VERSION.SDK;
	/**
	 * SDK_INT is the numeric API level; v_SDK holds the same level through the older string field.
	 */
	public int v_SDK_INT = Build.VERSION.SDK_INT;
	/**
	 * These repeat the board and manufacturer values under upper-case names, so each pair holds
	 * identical strings.
	 */
	public String BOARD = Build.BOARD;
	public String BOOTLOADER = Build.BOOTLOADER;
	public String HARDWARE = Build.HARDWARE;
	public String MANUFACTURER = Build.MANUFACTURER;
}
