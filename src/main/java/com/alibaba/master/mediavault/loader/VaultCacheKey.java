/*
 * Glide cache key built from a single string, used both for memory-cache equality and for the
 * disk-cache digest.
 */
package com.alibaba.master.mediavault.loader;

import android.text.TextUtils;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public class VaultCacheKey implements Key {
    String cacheKey;

    public VaultCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof VaultCacheKey) {
            VaultCacheKey tmp = (VaultCacheKey)obj;
            // An empty or null key is never equal to anything, not even to a key holding the same
            // value.
            return !TextUtils.isEmpty(cacheKey) && cacheKey.equals(tmp.cacheKey);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return cacheKey.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // getBytes encodes with the platform default charset.
        messageDigest.update(cacheKey.getBytes());
    }
}
