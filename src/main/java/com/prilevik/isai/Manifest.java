package com.prilevik.isai;

/**
 * 重新定义 permission 的资源定义
 */
public final class Manifest {

	/** 重新定义 permission */
	public static final class permission {
		/**
		 * Push 专用权限
		 */
		public static final String C2D_MESSAGE = "com.prilevik.isai.permission.C2D_MESSAGE";
	}
}
