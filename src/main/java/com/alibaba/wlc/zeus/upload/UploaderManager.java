/*
 * Keeps one shared UnsupportedUploader, created on the first getInstance call with that call's
 * config and Context; later calls return it and ignore their arguments.
 */
package com.alibaba.wlc.zeus.upload;

import android.content.Context;

import com.alibaba.wlc.common.Exception.WlcException;
import com.alibaba.wlc.common.config.WlcConfig;

import zeus.UnsupportedUploader;

public class UploaderManager {
	private static Uploader uploader = null;
	
	public synchronized static Uploader getInstance(WlcConfig config, Context context) throws WlcException {
		if (uploader == null) {
			uploader = new  UnsupportedUploader(config, context);
		}
		
		return uploader;
	}
}
