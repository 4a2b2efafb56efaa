/*
 * Holds three content strings passed to BaseRecord, plus an integer version exposed through
 * getVersion.
 */
package com.ali.money.shield.alicleanerlib.provider;

public class ProviderInfo extends BaseRecord {
	private int version;
	public ProviderInfo(String content1, String content2, String content3, int version) {
		super(content1, content2, content3);
		this.version = version;
	}
	public int getVersion() {
		return version;
	}
}
