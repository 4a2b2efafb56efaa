/*
 * JSON array that, when recycled, returns its poolable elements to the object pool and then
 * empties itself. Nested pooled values therefore go back too.
 */
package com.alibaba.appmonitor.pool;

import com.alibaba.fastjson.JSONArray;

public class ReuseJSONArray extends JSONArray implements Poolable {

    private static final long serialVersionUID = -4243576223670082606L;

    @Override
	public void recycle() {
        for (Object object : this) {
            if (object instanceof Poolable) {
                ObjectPool.getInstance().recycle((Poolable) object);
            }
        }
        super.clear();
    }

    @Override
	public void init(Object... args) {
        // nothing
    }

}
