/*
 * A mutable holder for a private key, a public key, a server domain and a thread pool, each null
 * until a constructor or setter fills it. Each constructor sets only the fields it takes, and only
 * setExecutor can supply the executor. No value is checked or copied.
 */
package com.alibaba.wlc.common.config;

import java.util.concurrent.ThreadPoolExecutor;

public class WlcConfig {
    private String privateKey = null;
    private String publicKey = null;
    private String serverDomain = null;
    private ThreadPoolExecutor executor = null;

    public WlcConfig() {
    }

    public WlcConfig(String privateKey, String publicKey) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
    }

    public WlcConfig(String privateKey, String publicKey, String serverDomain) {
        this.privateKey = privateKey;
        this.publicKey = publicKey;
        this.serverDomain = serverDomain;
    }

    public ThreadPoolExecutor getExecutor() {
        return this.executor;
    }

    public void setExecutor(ThreadPoolExecutor executor) {
        this.executor = executor;
    }

    public String getPrivateKey() {
        return this.privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getPublicKey() {
        return this.publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getServerDomain() {
        return this.serverDomain;
    }

    public void setServerDomain(String serverDomain) {
        this.serverDomain = serverDomain;
    }
}
