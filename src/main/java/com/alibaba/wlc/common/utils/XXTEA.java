/*
 * Encrypts and decrypts byte arrays. Bytes are packed little-endian into 32-bit words, and the key
 * is padded or cut to 16 bytes, which makes four words. The word array is then mixed in place over
 * several rounds. encrypt appends the plaintext length as an extra word before mixing, so the
 * ciphertext is 4 × (ceil(len/4) + 1) bytes; decrypt reads that trailing word back to trim its
 * output. Both return empty input unchanged.
 */
package com.alibaba.wlc.common.utils;

public final class XXTEA {
    private static final int DELTA = -1640531527;

    private static int mix(int sum, int y, int z, int p, int e, int[] k) {
        // The key index (p & 3) ^ e always falls in 0..3, which matches the four words built from
        // fixKey.
        return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[(p & 0x3 ^ e)] ^ z);
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        }
        return toByteArray(encrypt(toIntArray(data, true), toIntArray(fixKey(key), false)), false);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        if (data.length == 0) {
            return data;
        }
        return toByteArray(decrypt(toIntArray(data, false), toIntArray(fixKey(key), false)), true);
    }

    private static int[] encrypt(int[] v, int[] k) {
        int n = v.length - 1;
        if (n < 1) {
            return v;
        }
        int z = v[n];
        int y = 0;

        // The round count falls as the block grows. For 5 plaintext bytes, v has 3 words, so q = 6
        // + 52/3 = 23 rounds.
        int q = 6 + 52 / (n + 1);
        int sum = 0;
        while (q-- > 0) {
            // Subtracting 1640531527 is the same as adding DELTA. sum steps once per round, and
            // bits 2–3 of sum pick e.
            sum -= 1640531527;
            int e = sum >>> 2 & 0x3;
            for (int p = 0; p < n; p++) {
                y = v[(p + 1)];
                z = v[p] += mix(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += mix(sum, y, z, n, e, k);
        }

        return v;
    }

    private static int[] decrypt(int[] v, int[] k) {
        int n = v.length - 1;
        if (n < 1) {
            return v;
        }
        int y = v[0];
        int q = 6 + 52 / (n + 1);
        // The start is q times the step that encrypt adds each round, because the hex literal and
        // DELTA are the same int. sum therefore counts back to zero after exactly q rounds, which
        // undoes them with the words in reverse order.
        for (int sum = q * 0x9E3779B9; sum != 0; sum -= DELTA) {
            int e = sum >>> 2 & 0x3;
            for (int p = n; p > 0; p--) {
                int z = v[(p - 1)];
                y = v[p] -= mix(sum, y, z, p, e, k);
            }
            v[0] = (y = v[0] - mix(sum, y, v[n], 0, e, k));
        }
        return v;
    }

    private static byte[] fixKey(byte[] key) {
        // Shorter keys are padded with zero bytes and longer ones are cut to their first 16 bytes,
        // so keys that differ only after byte 16 act the same.
        if (key.length != 16) {
            byte[] fixedKey = new byte[16];
            if (key.length < 16)
                System.arraycopy(key, 0, fixedKey, 0, key.length);
            else {
                System.arraycopy(key, 0, fixedKey, 0, 16);
            }
            return fixedKey;
        }
        return key;
    }

    private static int[] toIntArray(byte[] data, boolean includeLength) {
        int n = (data.length & 0x3) == 0 ? data.length >>> 2 : (data.length >>> 2) + 1;
        int[] result;
        if (includeLength) {
            result = new int[n + 1];
            result[n] = data.length;
        } else {
            result = new int[n];
        }
        n = data.length;
        for (int i = 0; i < n; i++) {
            // Byte i goes into word i/4 at bit (i%4)*8. For example, bytes 01 02 03 04 05 give the
            // words 0x04030201 and 0x00000005, plus the length 5 when includeLength is set.
            result[(i >>> 2)] |= (data[i] & 0xFF) << ((i & 0x3) << 3);
        }
        return result;
    }

    private static byte[] toByteArray(int[] data, boolean includeLength) {
        int n = data.length << 2;
        if (includeLength) {
            int m = data[(data.length - 1)];
            n -= 4;
            // With 3 words, n is 8, so the stored length m must be 5..8. Any other value, as from
            // a wrong key or corrupt data, yields null.
            if ((m < n - 3) || (m > n))
                return null;
            n = m;
        }
        byte[] result = new byte[n];
        for (int i = 0; i < n; i++) {
            result[i] = ((byte) (data[(i >>> 2)] >>> ((i & 0x3) << 3)));
        }
        return result;
    }
}
