package com.alibaba.wlc.zeus.clean;

import com.alibaba.wlc.zeus.ZException;

public interface Cleaner {
    void restore(String path) throws ZException;

    void separated(String path) throws ZException;

    void uninstall(String path) throws ZException;
}
