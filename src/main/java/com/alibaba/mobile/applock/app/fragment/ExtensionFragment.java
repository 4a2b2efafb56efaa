/*
 * Base fragment that splits view setup into two hooks, run after the view is created: onFindViews
 * first, then onRegisterListeners, so listeners can use views found in the first step.
 */
package com.alibaba.mobile.applock.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class ExtensionFragment extends Fragment {

    protected abstract void onFindViews(View view);

    protected abstract void onRegisterListeners(View view);

    /**
     * The cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller
     * assigns the result.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T find(View parent, int viewId) {
        return (T) parent.findViewById(viewId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.onFindViews(view);
        this.onRegisterListeners(view);
    }
}
