/*
 * Builds a screen section that puts its view into a shared parent frame on demand. newModule
 * creates a subclass by reflection and gives it the activity, parent frame and manager. show(true)
 * gets the view through the createView hook and makes it the parent's only child. show(false)
 * drops the view, so the next show builds a new one. mView being non-null is what isShown reports,
 * and the empty hooks (onShown, onPause, onResume, onArgsUpdated, onBackPressed) are for
 * subclasses to override.
 */
package com.ali.money.shield.AliCleaner.module;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BaseModule {

    private Activity mActivity;
    private FrameLayout mParent;
    private View mView;
    /**
     * Holds the view only while onShown(false) runs, so getView still returns it then even though
     * mView is already null and isShown reports false.
     */
    private View mTmpView;
    private ModuleManager mModuleManager;
    private String mModuleTagStr;
    private Bundle mArgs;
    
    /**
     * The quick way to create a module.
     * @param activity The activity who manage this module.
     * @param parent Where the module's view will add to.
     * @param moduleManager The manager of the module.
     * @param c The Class of the module.
     * @return
     */
    public static BaseModule newModule(Activity activity, FrameLayout parent, ModuleManager moduleManager, Class<? extends BaseModule> c) {
        // Needs an accessible no-argument constructor on the subclass; if it fails, the stack
        // trace is printed and null is returned, so callers must check. The tag is not set here,
        // and tag lookups in ModuleManager need setModuleTagStr.
        try {
            BaseModule module = c.newInstance();
            module.mActivity = activity;
            module.mParent = parent;
            module.mModuleManager = moduleManager;
            return module;
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    public Activity getActivity() {
        return mActivity;
    }
    
    public ModuleManager getModuleManager() {
        return mModuleManager;
    }
    
    public View getView() {
        return (mView != null) ? mView : mTmpView;
    }
    
    public FrameLayout getParent() {
        return mParent;
    }
    
    public String getModuleTagStr() {
        return mModuleTagStr;
    }
    
    public void setModuleTagStr(String tagStr) {
        mModuleTagStr = tagStr;
    }
    
    public boolean isShown() {
        return mView != null;
    }
    
    /**
     * Shows or hides the module's view in the parent.
     */
    public void show(boolean show) {
        if (mParent != null) {
            if (show) {
                ensureView();
                // Only the parent's first child is checked, so showing a module that is already
                // attached does nothing and onShown(true) fires once per attach, before the view
                // is added.
                if (mParent.getChildAt(0) != mView) {
                    onShown(true);
                    mParent.removeAllViews();
                    mParent.addView(mView);
                }
            } else if (null != mView && mParent.getChildAt(0) == mView) {
                // The view is moved to mTmpView before the hook so onShown(false) can still reach
                // it through getView, then both fields are cleared.
                mTmpView = mView;
                mView = null;
                onShown(false);
                mTmpView = null;
                mParent.removeAllViews();
            }
        }
    }
    
    public void onPause() {
        
    }
    
    public void onResume() {
        
    }
    
    public void setArgs(Bundle args) {
        // This compares references, so passing the same Bundle again skips onArgsUpdated even if
        // its contents changed.
        if (mArgs != args) {
            mArgs = args;
            onArgsUpdated();
        }
    }
    
    public Bundle getArgs() {
        return mArgs;
    }
    
    public void onArgsUpdated() {
        
    }
    
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }
    
    private void ensureView() {
        // mView is cleared on every hide, so each show after a hide inflates a new view.
        if (mView == null) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            mView = createView(inflater, mParent);
        }
    }
    
    protected void onShown(boolean shown) {
        
    }

    public boolean onBackPressed() {
    
        return false;
    }
}
