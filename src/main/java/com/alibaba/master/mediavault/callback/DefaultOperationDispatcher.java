/*
 * Implements OperationDispatcher by forwarding each request to the MediaVaultManager singleton. A
 * request either fetches files by type or loads a directory's images or videos.
 */
package com.alibaba.master.mediavault.callback;

import com.alibaba.master.mediavault.FileConsumer;
import com.alibaba.master.mediavault.MediaVaultManager;

/**
 * @title: DefaultOperationDispatcher
 */
public class DefaultOperationDispatcher implements OperationDispatcher{

    @Override
    public void executeTypeOperation(int type, boolean hasThumbnails,
        FileConsumer consumer) {
        MediaVaultManager.getInstance().getFiles(type,hasThumbnails,consumer);
    }

    @Override
    public void executeOperation(int type, String path, boolean hasThumbnails,
        FileConsumer consumer) {
        // Type 1 loads images and type 2 loads videos; for any other type the consumer is not
        // passed on.
        if(1 == type) {
            MediaVaultManager.getInstance().loadImages(path,hasThumbnails,consumer);
        }else if(2 == type) {
            MediaVaultManager.getInstance().loadVideos(path,hasThumbnails,consumer);
        }
    }
}
