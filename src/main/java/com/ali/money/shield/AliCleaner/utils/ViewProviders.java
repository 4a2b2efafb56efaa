/*
 * Holds a one-method interface for objects that can supply a View.
 */
package com.ali.money.shield.AliCleaner.utils;

import android.view.View;

public class ViewProviders {
    /**
     * 一个view的提供者。
     */
    public static interface ViewProvider {
        View getView();
    }
}
