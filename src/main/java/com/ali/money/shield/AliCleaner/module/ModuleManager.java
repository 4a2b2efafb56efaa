/*
 * Keeps modules in insertion order and routes requests to them by their tag string. showModule
 * hides every non-matching module before showing the match and records its tag, which
 * getCurrentModule and onBackPressed later resolve. Pause and resume reach only shown modules.
 */
package com.ali.money.shield.AliCleaner.module;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModuleManager {

    private Set<BaseModule> modules = new LinkedHashSet<BaseModule>();

    private String currentTag;
    
    public void addModule(BaseModule module) {
        // BaseModule does not override equals here, so this rejects only the same instance added
        // twice.
        if (module != null && !modules.contains(module)) {
            modules.add(module);
        }
    }
    
    public void setModuleArgs(String moduleTag, Bundle args) {
        if (!TextUtils.isEmpty(moduleTag)) {
            for (BaseModule m : modules) {
                // Only the first module with the tag gets the args, so tags are expected to be
                // unique.
                if (moduleTag.equals(m.getModuleTagStr())) {
                    m.setArgs(args);
                    break;
                }
            }
        }
    }
    
    public void resumeAll() {
        for (BaseModule m : modules) {
            if (m.isShown()) {
                m.onResume();
            }
        }
    }
    
    public void pauseAll() {
        for (BaseModule m : modules) {
            if (m.isShown()) {
                m.onPause();
            }
        }
    }
    
    public void showModule(String moduleTag, boolean show) {
        if (!TextUtils.isEmpty(moduleTag)) {
            if (show) {
                BaseModule visibleM = null;
                // Others are hidden even if no module matches, so showModule with an unknown tag
                // leaves the parent empty and currentTag unchanged.
                for (BaseModule m : modules) {
                    if (moduleTag.equals(m.getModuleTagStr())) {
                        visibleM = m;
                    } else {
                        m.show(false);
                    }
                }
                if (visibleM != null) {
                    currentTag = moduleTag;
                    visibleM.show(true);
                }
            } else {
                // Hiding does not clear currentTag, so getCurrentModule still returns the hidden
                // module.
                for (BaseModule m : modules) {
                    if (moduleTag.equals(m.getModuleTagStr())) {
                        m.show(false);
                    }
                }
            }
        }
    }
    
    public BaseModule getCurrentModule() {
        if (!TextUtils.isEmpty(currentTag)) {
            for (BaseModule m : modules) {
                if (currentTag.equals(m.getModuleTagStr())) {
                    return m;
                }
            }
        }
        return null;
    }
    
    public void removeAll() {
        for (BaseModule m : modules) {
            m.show(false);
        }
        currentTag = null;
        modules.clear();
    }

    /**
     * Returns the current module's answer, or false when no current module is found.
     */
    public boolean onBackPressed() {
        
        BaseModule module = getCurrentModule();
        if(null != module) {
            return module.onBackPressed();
        }
        
        return false;
    }
}
