/*
 * Defines a file encryption backend. It encrypts and decrypts between paths, reads decrypted bytes
 * into memory, detects encrypted files and reads their header.
 */
package com.alibaba.master.mediavault.encrypt;

import android.content.ContentValues;

public interface EncryptionEngine {

	EncryptResult encryptFile(String srcPath, String dstPath, boolean isDeleteSrcFile, ContentValues extras);
	EncryptResult decryptFile(String srcPath, String dstPath, boolean isDeleteSrcFile);
	byte[] readDecrypted(String path);
	boolean isEncrypted(String path);
	EncryptHeader getHeader(String path);
}
