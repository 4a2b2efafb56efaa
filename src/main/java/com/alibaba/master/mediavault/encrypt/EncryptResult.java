/*
 * Carries the outcome of an encrypt or decrypt call: a result code, plus a destination path and
 * header that are set through setters after construction.
 */
package com.alibaba.master.mediavault.encrypt;

public final class EncryptResult {
	private String destPath;
	private ResultCode resultCode;
	private EncryptHeader header;

	EncryptResult (ResultCode resultCode) {
		this.resultCode = ResultCode.UNKNOWN;
		this.resultCode = resultCode;
	}

	public ResultCode getResultCode() {
		return resultCode;
	}

	public String getDestPath() {
		return destPath;
	}

	public void setDestPath(String destPath) {
		this.destPath = destPath;
	}

	public EncryptHeader getHeader() {
		return header;
	}

	public void setHeader(EncryptHeader header) {
		this.header = header;
	}
}
