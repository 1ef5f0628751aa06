/*
 * Holds one inbox category: its code, keyword name and item count.
 */
package com.prilevik.isai.xcs.datamodel;

public class InboxType {

	public String Code="";//分类名代码
	public String Keyword="";//分类名
	public int Count=0;//分类的数量
	
	public void InboxType(){
	}
}
