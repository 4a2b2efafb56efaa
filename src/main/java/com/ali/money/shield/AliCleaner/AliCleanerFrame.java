/*
 * Hosts the cleaner's scan, clear and result screens inside one frame that replaces a ViewStub.
 * The constructor swaps the stub for a frame layout that does not save its children's view state.
 * It loads default items into one ScanDataManager and registers this object as an observer of it.
 * It then builds three modules, each given the same activity, layout, ModuleManager and data
 * manager. Lifecycle, back-press and start calls are all forwarded to the ModuleManager, and
 * onChanged ignores data changes.
 */
package com.ali.money.shield.AliCleaner;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.ali.money.shield.AliCleaner.data.ItemTreeManager;
import com.ali.money.shield.AliCleaner.data.ScanDataManager;
import com.ali.money.shield.AliCleaner.module.BaseModule;
import com.ali.money.shield.AliCleaner.module.DataModule;
import com.ali.money.shield.AliCleaner.module.ModuleManager;
import com.ali.money.shield.AliCleaner.module.clear.ClearModule;
import com.ali.money.shield.AliCleaner.module.result.ResultModule;
import com.ali.money.shield.AliCleaner.module.scan.ScanModule;

/**
 * Scan->Clear->Result
 */
public class AliCleanerFrame implements ItemTreeManager.ChangeListener {

    /**
     * Both references are set to null in destroy, so this frame must not be used after destroy.
     */
    private Activity activity;
    private View contentView;
    private ModuleManager moduleManager = new ModuleManager();
    private ScanDataManager dataManager = new ScanDataManager();

    public AliCleanerFrame(Activity activity, ViewStub viewStub) {
        this.activity = activity;
        // This must run before createModules, which casts contentView to FrameLayout to parent the
        // modules.
        this.contentView = NoSaveStateFrameLayout.inflate(viewStub);

        // initDataManager reads the activity field, so it depends on the assignment two lines
        // above.
        initDataManager();
        dataManager.setRootCount(3);
        dataManager.addObserver(this);
        createModules();
    }

    public void startScan() {
        // The tag must match the string given to the scan module in createModules for the
        // ModuleManager to pick it out.
        moduleManager.showModule("module_tag_str_scan", true);
    }

    public void resume() {
        moduleManager.resumeAll();
    }

    public void pause() {
        moduleManager.pauseAll();
    }

    public void destroy() {
        // References are dropped and the observer is unregistered before the modules are removed.
        contentView = null;
        activity = null;
        dataManager.removeObserver(this);
        moduleManager.removeAll();
    }

    public boolean handleBack() {
        return moduleManager.onBackPressed();
    }

    private void initDataManager() {
        dataManager.loadDefaultItems(activity);
    }

    private void createModules() {
        FrameLayout layout = (FrameLayout) contentView;

        // All three modules share a single ScanDataManager instance, so they all see one item
        // tree. Each is registered under its own tag string.
        DataModule module = (DataModule) BaseModule.newModule(this.activity, layout, moduleManager, ScanModule.class);
        module.setModuleTagStr("module_tag_str_scan");
        module.setDataManager(dataManager);
        moduleManager.addModule(module);

        module = (DataModule) BaseModule.newModule(this.activity, layout, moduleManager, ClearModule.class);
        module.setModuleTagStr("module_tag_str_clear");
        module.setDataManager(dataManager);
        moduleManager.addModule(module);

        module = (DataModule) BaseModule.newModule(this.activity, layout, moduleManager, ResultModule.class);
        module.setModuleTagStr("module_tag_str_result");
        module.setDataManager(dataManager);
        moduleManager.addModule(module);
    }

    @Override
    public void onChanged(ItemTreeManager manager) {
        //nothing
    }

    /**
     * Freezing and thawing only itself means that the children's view state is neither saved nor
     * restored along with the activity.
     */
    public static class NoSaveStateFrameLayout extends FrameLayout {

        public NoSaveStateFrameLayout(Context context) {
            super(context);
        }

        @Override
        protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
            dispatchFreezeSelfOnly(container);
        }

        @Override
        protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
            dispatchThawSelfOnly(container);
        }

        /**
         * Puts the new layout in the stub's place, at the same child index and with the stub's
         * layout params when it has any. If the stub has no ViewGroup parent, the layout is
         * returned without being attached.
         */
        private static NoSaveStateFrameLayout inflate(ViewStub viewStub) {
            NoSaveStateFrameLayout layout = new NoSaveStateFrameLayout(viewStub.getContext());
            ViewParent viewParent = viewStub.getParent();
            if (null != viewParent && viewParent instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) viewParent;
                int index = parent.indexOfChild(viewStub);
                // removeViewInLayout removes the stub without requesting a layout pass; the
                // addView that follows requests one.
                parent.removeViewInLayout(viewStub);
                // The layout params are read from the stub object itself, so they are still
                // available after its removal.
                ViewGroup.LayoutParams layoutParams = viewStub.getLayoutParams();
                if (null != layoutParams) {
                    parent.addView(layout, index, layoutParams);
                } else {
                    parent.addView(layout, index);
                }
            }
            return layout;
        }
    }

}
