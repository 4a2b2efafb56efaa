package com.uploader.export;

/**
 * Stand-in for the file uploader SDK (not available): listener of an upload task.
 */
public interface ITaskListener {
}
