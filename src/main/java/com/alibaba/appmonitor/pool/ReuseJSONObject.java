/*
 * JSON object that, when recycled, returns its poolable values to the object pool and then clears
 * itself. Because it is already empty on reuse, init has nothing to set up.
 */
package com.alibaba.appmonitor.pool;

import com.alibaba.fastjson.JSONObject;

public class ReuseJSONObject extends JSONObject implements Poolable {

    private static final long serialVersionUID = 1465414806753619992L;

    @Override
	public void recycle() {
        for (Object object : this.values()) {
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
