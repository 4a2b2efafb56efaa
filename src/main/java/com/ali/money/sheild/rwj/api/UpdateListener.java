/*
 * Callbacks for update messages and final success; both default to no-ops.
 */
package com.ali.money.sheild.rwj.api;

/**
 * 特征库升级信息的收听器。
 */
public class UpdateListener {

    public void onUpdateMessage(String message) {
    }

    public void onUpdateFinished(boolean success) {
    }
}
