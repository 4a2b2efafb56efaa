/*
 * Describes one recording file: name, path, timestamp, and its bit and sample rates.
 */
package com.alibaba.mobile.callrecorder.model;

/**
 * The recorder information.
 */
public class FileRecord {
  public String fileName;
  public String filePath;
  public long timestamp;
  public int bitRate;
  public int sampleRate;
}
