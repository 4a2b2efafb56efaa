/*
 * The list row contract shared by a single Record and a RecordGroup, so an adapter can show,
 * select and read either through one type.
 */
package com.alibaba.mobile.callrecorder.model;

import android.graphics.Bitmap;

/**
 * The recording item interface.
 */
public interface RecordInfo {
  int getId();

  void setSelected(boolean selected);

  String getNumber();

  String getFilePath();

  int getSize();

  long getStartTime();

  int getDuration();

  int getDirection();

  boolean isSelected();

  int getMode();

  boolean isFileEmpty();

  String getDisplayName();

  Bitmap getAvatar();

  boolean isImportant();

  String getNote();

  String getName();

  boolean isImported();
}
