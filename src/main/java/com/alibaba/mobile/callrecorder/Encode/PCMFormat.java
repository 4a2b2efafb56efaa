package com.alibaba.mobile.callrecorder.Encode;

import android.media.AudioFormat;

/**
 * Pairs a sample width in bytes with the matching AudioFormat encoding constant.
 */
public enum PCMFormat {
	
	/** 8 bits per sample. Unsigned by default. */
	PCM_8BIT(1, AudioFormat.ENCODING_PCM_8BIT),
	
	/** 16 bits per sample. Signed by default. */
	PCM_16BIT(2, AudioFormat.ENCODING_PCM_16BIT);
	
	
	private int bytesPerSample;
	private int encoding;
	
	
	PCMFormat(int bytesPerSample, int encoding) {
		this.bytesPerSample = bytesPerSample;
		this.encoding = encoding;
	}
	
	public int getEncoding() {
		return encoding;
	}
}
