/*
 * Carries a batch of ScanParameter items with a mode, a flag bit set and a priority; clone gives
 * the copy its own list of cloned items.
 */
package com.alibaba.wlc.service.app.bean;

import java.util.ArrayList;
import java.util.List;

public class ScanRequest implements Cloneable {

    public List<ScanParameter> params;
    public Const.ScanMode mode;
    public int flag;
    public int priority;

    public void addToParams(ScanParameter param) {
        if (params == null) {
            params = new ArrayList<ScanParameter>();
        }

        params.add(param);
    }

    public static int getParamsSize(ScanRequest request) {
        return request.params == null ? 0 : request.params.size();
    }

    @Override
    public ScanRequest clone() throws CloneNotSupportedException {
        // Rebuilding the list lets params be added or removed on the copy without touching the
        // original. ScanParameter.clone is field-by-field, though, so extraInfos maps stay shared.
        // A null entry added through addToParams makes this throw NullPointerException.
        ScanRequest other = (ScanRequest)super.clone();

        List<ScanParameter> newParams = null;
        if (other.params != null) {
            newParams = new ArrayList<ScanParameter>(other.params.size());
            for (ScanParameter param : other.params) {
                newParams.add(param.clone());
            }
        }

        other.params = newParams;
        return other;
    }
}
