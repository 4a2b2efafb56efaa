/*
 * Holds two RegularSyncFile references, a package cache entry and a recorder adapter entry,
 * exposed through getters; toString prints both inside a DpServerConfiguration label using their
 * own toString.
 */
package com.ali.money.shield.alicleanerlib.net.config;

import com.ali.money.shield.alicleanerlib.net.RegularSyncFile;
import com.pnf.dex2jar0;

public class ServerConfiguration {

    private RegularSyncFile pkgCacheAll;

    private RegularSyncFile recoderAdapter;
    
    public RegularSyncFile getRecoderAdapter() {
        return recoderAdapter;
    }

    
    public RegularSyncFile getPkgCacheAll() {
        return pkgCacheAll;
    }

    @Override
    public String toString() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        return "DpServerConfiguration [" 
                + ", pkgcache_all=" + pkgCacheAll + ", recoder_adapter=" + recoderAdapter + "]";
    }

}
