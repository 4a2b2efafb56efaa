/*
 * Lists encrypt and decrypt outcomes, each with a numeric code that VaultEncryptor puts in its
 * error event text.
 */
package com.alibaba.master.mediavault.encrypt;

public enum ResultCode {

	OK(0), ERR_EXCEPTION(1), ERR_BAD_HEADER_LENGTH(2), ERR_INVALID_IDENTIFY_STRING(3), ERR_MD5_INCONSISTENT(4),
	ERR_CREATE_PARENT_DIR_FAILED(5), UNKNOWN(-1);

	private int code;

	ResultCode(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

}
