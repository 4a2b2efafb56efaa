/*
 * Pairs a contact name with its photo; Record falls back to both.
 */
package com.alibaba.mobile.callrecorder.model;

import android.graphics.Bitmap;

/**
 * Contact photo.
 */
public class ContactPhoto {
  public String name;

  public Bitmap photo;
}
