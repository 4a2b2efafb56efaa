package com.ali.babasecurity.appmonitor.b;

import android.content.Intent;

/**
 * 自定义解锁配置
 */
public interface LockConfig {

    /**
     * 是否启用检测功能
     */
    public boolean isEnabled();

    /**
     * 获取自定义解锁Intent
     */
    public Intent getLockIntent();
}
