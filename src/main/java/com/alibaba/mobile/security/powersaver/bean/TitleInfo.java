package com.alibaba.mobile.security.powersaver.bean;

/**
 * Title info
 */
public class TitleInfo extends BaseItem{
	//title icon res id
	public int titleIconResId;
	//Title description
	public String titleDesc;

	/**
	 * The title inherited from BaseItem is not printed.
	 */
	public String toString() {
		return "### TitleInfo:mTitleIconResId" + titleIconResId + ",mTitleDesc="
				+ titleDesc;
	}
}
