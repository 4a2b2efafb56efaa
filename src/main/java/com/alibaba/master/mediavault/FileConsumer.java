/*
 * Callback interface that takes one MediaFiles collection of a chosen subtype.
 */
package com.alibaba.master.mediavault;

public interface FileConsumer<E extends MediaFiles> {
    void accept(E files);
}
