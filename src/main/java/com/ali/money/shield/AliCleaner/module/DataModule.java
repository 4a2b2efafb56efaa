/*
 * Extends a module with a slot for an ItemTreeManager and a helper that tints the host activity's
 * top banner and the status bar with one colour.
 */
package com.ali.money.shield.AliCleaner.module;

import android.app.Activity;
import android.view.View;

import com.ali.money.shield.AliCleaner.data.ItemTreeManager;
import com.ali.money.shield.AliCleaner.utils.ViewProviders;
import com.alibaba.mobile.security.libui.util.SystemBarHelper;

public class DataModule extends BaseModule {

    private ItemTreeManager mDataManager;
    
    public ItemTreeManager getDataManager() {
        return mDataManager;
    }
    
    public void setDataManager(ItemTreeManager dataManager) {
        mDataManager = dataManager;
    }
    
    private View getTopBanner() {
        Activity activity = getActivity();
        // The banner exists only when the activity implements ViewProviders.ViewProvider;
        // otherwise just the status bar is tinted.
        if (activity instanceof ViewProviders.ViewProvider) {
            return ((ViewProviders.ViewProvider) activity).getView();
        }
        return null;
    }
    
    public void setTopBannerBgColor(int color) {
        View v = getTopBanner();
        if (v != null) {
            v.setBackgroundColor(color);
        }
        SystemBarHelper.setStatusBarTint(getActivity(), color);
    }
    
}
