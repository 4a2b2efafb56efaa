package com.alibaba.master.mediavault.callback;

import com.alibaba.master.mediavault.FileConsumer;

public interface OperationDispatcher {

    /**
     * 执行操作
     *
     * @param type           文件类型
     * @param path           目录
     * @param hasThumbnails 是否需要缩略图
     */
    void executeOperation(int type, String path, boolean hasThumbnails,
        FileConsumer consumer);

    /**
     * 按类型获取文件
     *
     * @param type           文件类型
     */

    void executeTypeOperation(int type, boolean hasThumbnails,
        FileConsumer consumer);
}
