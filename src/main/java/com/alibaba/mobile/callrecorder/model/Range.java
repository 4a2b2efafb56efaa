package com.alibaba.mobile.callrecorder.model;

/**
 * A start/end pair.
 */
public class Range {
  public int start;
  /**
   * Plain pair; nothing checks that start is not after end.
   */
  public int end;
}
