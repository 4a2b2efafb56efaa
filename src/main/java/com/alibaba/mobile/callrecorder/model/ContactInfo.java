package com.alibaba.mobile.callrecorder.model;

import android.graphics.drawable.Drawable;

/**
 * Contact information.
 */
public class ContactInfo {
  public String name;

  public String number;

  /**
   * Stays null when the contact has no picture.
   */
  public Drawable icon = null;//default no pic

}
