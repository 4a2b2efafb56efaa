/*
 * Hands out one shared UnsupportedReporter, built on the first call; the config and Context passed
 * on later calls are ignored, and synchronization stops concurrent first calls from building two.
 */
package com.alibaba.wlc.zeus.report;

import android.content.Context;

import com.alibaba.wlc.common.config.WlcConfig;

import zeus.UnsupportedReporter;

public class ReportServiceFactory {
    private static Report reportService = null;

    public synchronized static Report getReportService(WlcConfig config, Context context) {
        if (reportService == null) {
            reportService = new UnsupportedReporter(config, context);
        }

        return reportService;
    }
}
