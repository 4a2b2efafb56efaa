package com.alibaba.mtl.appmonitor.model;

import com.alibaba.appmonitor.pool.Poolable;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values of the dimensions of one monitor commit, by dimension name.
 */
public class DimensionValueSet implements Poolable {

    protected Map<String, String> map = new LinkedHashMap<String, String>();

    @Override
    public void recycle() {
        map.clear();
    }

    @Override
    public void init(Object... args) {
        if (map == null) {
            map = new LinkedHashMap<String, String>();
        }
    }
}
