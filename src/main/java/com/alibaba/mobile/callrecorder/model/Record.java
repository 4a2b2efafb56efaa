/*
 * Holds one stored recording as a RecordInfo, adding contact data, UI selection state and an
 * optional parent RecordGroup. Selection changes flow upward: setSelected reports to the group
 * that setGroup registered and to the selectionListener.
 */
package com.alibaba.mobile.callrecorder.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.mobile.callrecorder.database.DatabaseSchema;
import com.alibaba.mobile.callrecorder.fragment.AudioSelectListener;
import com.alibaba.mobile.callrecorder.util.FileUtils2;

public class Record implements RecordInfo {
  private RecordGroup group;
  public ContactPhoto contact;
  public int mode;
  public int important;
  public int id;
  public int imported;
  public int duration;
  public int direction;
  public int size;
  public int pagerIndex;
  public long startTime;
  public String name;
  public String number;
  public String filePath;
  public String note;
  public boolean selected;
  public boolean fileEmpty;
  public AudioSelectListener selectionListener;

  /**
   * RecordGroup.addRecord does not call this, so the group's selected count only follows children
   * that were also given the group here.
   */
  public void setGroup(RecordGroup group) {
    this.group = group;
  }


  @Override
  public int getId() {
    return id;
  }

  @Override
  public String getNumber() {
    return number;
  }

  @Override
  public String getFilePath() {
    return filePath;
  }

  @Override
  public int getSize() {
    return size;
  }

  @Override
  public long getStartTime() {
    return startTime;
  }

  @Override
  public int getDuration() {
    return duration;
  }

  @Override
  public int getDirection() {
    return direction;
  }

  @Override
  public void setSelected(boolean selected) {
    // Only a real change notifies, so calling setSelected(true) twice counts once in the group.
    if (this.selected != selected) {
      this.selected = selected;
      if (group != null) {
        if (selected) {
          group.onChildSelected();
        } else {
          group.onChildDeselected();
        }
      }
      if(selectionListener != null) {
        selectionListener.onAudioSelected(this, selected);
      }
    }
  }

  @Override
  public boolean isSelected() {
    return selected;
  }


  public void setMode(int mode) {
    this.mode = mode;
  }

  @Override
  public int getMode() {
    return mode;
  }

  @Override
  public boolean isFileEmpty() {
    return fileEmpty;
  }

  @Override
  public String getDisplayName() {
    // Falls back in order: stored name, contact name, phone number, the file name taken from
    // filePath, then the empty string. For example, with no name, no contact and a null number, a
    // record with a file path shows the file name.
    return TextUtils.isEmpty(name) ? (contact != null && !TextUtils.isEmpty(contact.name) ? contact.name
        : TextUtils.isEmpty(number) ? (TextUtils.isEmpty(filePath) ? "" : FileUtils2.getFileName(filePath))
        : number) : name;
  }

  @Override
  public Bitmap getAvatar() {
    return (contact != null && contact.photo != null) ? contact.photo : null;
  }


  public void setName(String name) {
    this.name = name;
  }

  @Override
  public boolean isImportant() {
    // True for starred records; SOURCE_DEFAULT equals SOURCE_CALL, which equals MARK_IMPORTANT.
    return important == DatabaseSchema.SOURCE_DEFAULT;
  }

  @Override
  public String getNote() {
    return note;
  }

  @Override
  public String getName() {
    // Same fallback as getDisplayName but stops after the contact name, returning null instead of
    // a number or file name.
    return TextUtils.isEmpty(name) ? (contact != null && !TextUtils.isEmpty(contact.name) ? contact.name
        : null) : name;
  }

  @Override
  public boolean isImported() {
    // Any positive value counts as imported; zero or negative does not.
    return imported > 0;
  }
}
