package com.alibaba.mobile.security.powersaver.bean;

/**
 * Power saver module info
 */
public class SettingInfo extends BaseItem {
	//Action types
	public int actionType;
	// Action value
	public int actionValue;
	// Action name
	public String actionName;
	// Action description
	public String actionDesc;
	// icon res id
	public int iconRes;

	/**
	 * The action type, value and name are not printed.
	 */
	public String toString() {
		return "### SettingInfo:mTitle=" + title + ",mActionDesc="
				+ actionDesc + ",iconRes=" + iconRes;
	}
}
