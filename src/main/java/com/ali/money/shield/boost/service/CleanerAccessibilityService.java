/*
 * Accessibility service that forwards its lifecycle callbacks and events to CleanerListener
 * objects. In onCreate it hands itself to the shared BoostPlusHelper and registers that helper as
 * its listener, which is how the helper sees Settings screens while a run is active.
 */
package com.ali.money.shield.boost.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.alibaba.mobile.security.common.util.Logger2;
import com.pnf.dex2jar0;

import java.util.ArrayList;
import java.util.List;

public class CleanerAccessibilityService extends AccessibilityService {

    public interface CleanerListener {

        void onServiceConnected2();

        void onAccessibilityEvent2(AccessibilityEvent event);

        void onInterrupt2();

        boolean onUnbind2(Intent intent);
    }

    /**
     * Filled only in onCreate, so it holds the one shared helper.
     */
    private List<CleanerListener> listeners = new ArrayList<CleanerListener>(0);

    @Override
    public void onCreate() {
        dex2jar0.mark(dex2jar0.isActive() ? 1 : 0);
        super.onCreate();
        BoostPlusHelper helper = BoostPlusHelper.getInstance();
        helper.setService(this);
        listeners.add(helper);
    }

    @Override
    protected void onServiceConnected() {
        dex2jar0.mark(dex2jar0.isActive() ? 1 : 0);
        super.onServiceConnected();
        Logger2.debug("Boost.CleanerAccessibilityService", "CleanerAccessibilityService onServiceConnected:");

        for (CleanerListener listener : listeners) {
            listener.onServiceConnected2();
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        dex2jar0.mark(dex2jar0.isActive() ? 1 : 0);
        Logger2.debug("Boost.CleanerAccessibilityService", "onAccessibilityEvent:" + event);
        // Events without a source node are dropped here, so listeners can rely on getSource having
        // been non-null at dispatch.
        if (event == null || event.getSource() == null) {
            return;
        }

        for (CleanerListener listener : listeners) {
            listener.onAccessibilityEvent2(event);
        }
    }

    @Override
    public void onInterrupt() {
        dex2jar0.mark(dex2jar0.isActive() ? 1 : 0);
        for (CleanerListener listener : listeners) {
            listener.onInterrupt2();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        dex2jar0.mark(dex2jar0.isActive() ? 1 : 0);
        for (CleanerListener listener : listeners) {
            // The listeners' return values are ignored; the result comes from the superclass.
            listener.onUnbind2(intent);
        }

        return super.onUnbind(intent);
    }

}
