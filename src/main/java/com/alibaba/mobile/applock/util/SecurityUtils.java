/*
 * Hashes strings with MD5, and encrypts or decrypts them with AesCipher using the key from
 * AppConfig.CryptoKeyProvider. md5 returns "" for empty input or when hashing fails.
 */
package com.alibaba.mobile.applock.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.mobile.applock.config.AppConfig;
import com.alibaba.mobile.applock.log.LogUtil;
import com.alibaba.mobile.security.common.util.AesCipher;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SecurityUtils {

  public static final String md5(final String s) {
    if (TextUtils.isEmpty(s)) {
      return "";
    }
    try {
      final MessageDigest digest = MessageDigest.getInstance("MD5");
      digest.update(s.getBytes("UTF-8"));
      final byte[] messageDigest = digest.digest();
      // The digest becomes concatenated signed decimals, not hex: bytes 0x0F, 0xFF give "15-1".
      return bytesToString(messageDigest);
    } catch (final NoSuchAlgorithmException e) {
      LogUtil.error("SecurityUtils", e.toString());
    } catch (final UnsupportedEncodingException e) {
      LogUtil.error("SecurityUtils", e.toString());
    }
    return "";
  }

  // Joins the signed decimal value of each byte.
  private static String bytesToString(final byte[] bt) {
    final StringBuilder result = new StringBuilder();
    for (final byte b : bt) {
      result.append(b);
    }
    return result.toString();
  }

  public static final String encrypt(final Context ctx, final String orig) {
    // The same key serves both directions, so decrypt reverses what encrypt produced.
    return AesCipher.encrypt(orig, AppConfig.CryptoKeyProvider.getKey());
  }

  public static final String decrypt(final Context ctx, final String orig) {
    return AesCipher.decrypt(orig, AppConfig.CryptoKeyProvider.getKey());
  }

  private static char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
                                      '7', '8', '9', 'a', 'b', 'c',
                                      'd', 'e', 'f'};
}
