/*
 * Groups Record items under a title so a list can show and select them together. Selecting the
 * group pushes the state down to each child. Each child with this group set reports back through
 * onChildSelected or onChildDeselected, which keep a count and mark the group selected once every
 * child is selected. Mode is pushed down the same way.
 */
package com.alibaba.mobile.callrecorder.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Recording group.
 */
public class RecordGroup implements RecordInfo {
  public String title;
  public int mode;
  public boolean selected;
  private int selectedCount;
  private ArrayList<Record> records;

  @Override
  public int getId() {
    // -1 marks a group as having no row id.
    return -1;
  }

  @Override
  public String getNumber() {
    return null;
  }

  @Override
  public String getFilePath() {
    return null;
  }

  @Override
  public int getSize() {
    return 0;
  }

  @Override
  public long getStartTime() {
    return 0;
  }

  @Override
  public int getDuration() {
    return 0;
  }

  @Override
  public int getDirection() {
    return 0;
  }

  @Override
  public void setSelected(boolean selected) {
    // The group's own selected flag is not set here; it changes only as children report back.
    if (records != null) {
      final int size = records.size();
      for (int i = 0; i < size; ++i) {
        Record record = records.get(i);
        record.setSelected(selected);
      }
    }
  }

  @Override
  public boolean isSelected() {
    return selected;
  }

  public void setMode(int mode) {
    this.mode = mode;
    // Children share the group's mode.
    if (records != null) {
      final int size = records.size();
      for (int i = 0; i < size; ++i) {
        Record record = records.get(i);
        record.setMode(mode);
      }
    }
  }

  @Override
  public int getMode() {
    return mode;
  }

  @Override
  public boolean isFileEmpty() {
    return true;
  }

  @Override
  public String getDisplayName() {
    return title;
  }

  @Override
  public Bitmap getAvatar() {
    return null;
  }

  @Override
  public boolean isImportant() {
    return false;
  }

  @Override
  public String getNote() {
    return null;
  }

  @Override
  public String getName() {
    return null;
  }

  @Override
  public boolean isImported() {
    return false;
  }

  public Record getRecord(int position) {
    // With a list present, an out-of-range position throws IndexOutOfBoundsException from
    // ArrayList.get.
    return records != null ? records.get(position) : null;
  }

  public int getRecordCount() {
    return records != null ? records.size() : 0;
  }

  public void addRecord(Record record) {
    if (records == null) {
      records = new ArrayList<Record>();
    }
    records.add(record);
  }

  public void onChildSelected() {
    selectedCount++;
    // With three records, the third selection takes selectedCount from 2 to 3 and marks the group
    // selected.
    if (selectedCount >= records.size()) {
      selected = true;
    } else {
      selected = false;
    }
  }

  public void onChildDeselected() {
    selectedCount--;
    // Deselecting one of three selected records takes the count from 3 to 2, below the size, so
    // the group is no longer selected.
    if (selectedCount < records.size()) {
      selected = false;
    } else {
      selected = true;
    }
  }
}
