/*
 * Reads two boolean configuration flags, both defaulting to true, to set up crash protection: the
 * constructor creates a FinalizeGuard and registers a FinalizerCatcher, and applyConfiguration
 * then installs that guard and, below Lollipop, disables JIT compilation.
 */
package com.alibaba.motu.crashreporter;

import android.content.Context;
import android.os.Build;

import com.alibaba.motu.crashreporter.catcher.FinalizerCatcher;
import com.alibaba.motu.crashreporter.finalizer.FinalizeGuard;
import com.pnf.dex2jar0;

class CrashInitializer {

    Context context;
    Configuration config;

    CatcherManager catcherManager;

    FinalizeGuard finalizer;

    CrashInitializer(Context context, Configuration config, CatcherManager catcherManager) {
        this.context = context;
        this.config = config;
        this.catcherManager = catcherManager;

        if (this.config.getBoolean("Configuration.enableFinalizeFake", true)) {
            this.finalizer = new FinalizeGuard();
            this.catcherManager.add(new FinalizerCatcher());
        }
    }

    void applyConfiguration() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (this.config.getBoolean("Configuration.disableJitCompilation", true)
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            InstalledAppScanner.instance.disableJitCompilation();
        }

        // The finalizer exists only if this flag was true when the constructor ran, so the flag
        // must not turn true between the two calls.
        if (this.config.getBoolean("Configuration.enableFinalizeFake", true)) {
            this.finalizer.install();
        }
    }

}
