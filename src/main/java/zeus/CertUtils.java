/*
 * Reads the signer certificates of an APK and reduces them to digest strings. readCertificates
 * opens the APK as a JAR and reads AndroidManifest.xml to the end so that the JAR verifier
 * attaches its signers. It then keeps the encoded first certificate of each signer's path.
 * hashCertificates hashes those bytes and joins the results, and getCertDigests runs it for MD5
 * and SHA1. When no certificates are found, getCertDigests returns an empty map rather than null.
 */
package zeus;

import com.alibaba.wlc.common.log.Logger;
import com.alibaba.wlc.common.utils.HashUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.CodeSigner;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class CertUtils {

	/**
	 * Returns null for null or empty input. A single certificate yields its bare hash. Several
	 * certificates are hashed, sorted and joined with commas, so signer order does not matter:
	 * hashes "b1" and "a9" give "a9,b1".
	 */
	private static String hashCertificates(List<byte[]> certificates,
			String type) {
		String result = null;
		if (certificates != null && certificates.size() > 0) {
			int certsCount = certificates.size();

			if (certsCount == 1) {
				result = HashUtils.getDataHash(certificates.get(0), type);
			} else if (certsCount > 1) {
				List<String> list;
				list = new ArrayList<String>();
				for (byte[] certByte : certificates) {
					list.add(HashUtils.getDataHash(certByte, type));
				}

				Collections.sort(list);

				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < certsCount; i++) {
					sb.append(list.get(i));
					if (i < certsCount - 1) {
						sb.append(",");
					}
				}
				result = sb.toString();
			}
		}
		return result;
	}

	public static Map<String, String> getCertDigests(File apkFile) {
		List<byte[]> certificates = readCertificates(apkFile);
		Map<String, String> digests = new HashMap<String, String>();
		// When readCertificates returns null or an empty list, the map stays empty, so callers
		// must check whether the keys are present.
		if (certificates != null && certificates.size() > 0) {
			String md5 = hashCertificates(certificates, "MD5");
			String sha1 = hashCertificates(certificates, "SHA1");

			digests.put("MD5", md5);
			digests.put("SHA1", sha1);
		}
		return digests;
	}

	/**
	 * 获取APK文件中各签名者的第一个证书
	 */
	private static List<byte[]> readCertificates(File apkFile) {
		final String FILE_NAME = "AndroidManifest.xml";

		JarFile jarFile = null;
		InputStream is = null;
		try {
			jarFile = new JarFile(apkFile);
			JarEntry entry = jarFile.getJarEntry(FILE_NAME);
			// An APK with no manifest entry yields null, not an empty list.
			if (entry == null) {
				return null;
			}
			is = jarFile.getInputStream(entry);
			if (is != null) {
				// The entry must be read completely before its signers are available
				final int BUFFER_SIZE = 8192;
				byte[] buf = new byte[BUFFER_SIZE];
				// The bytes read are discarded; the loop only drives the stream to its end.
				while (is != null && is.read(buf, 0, buf.length) != -1) {
				}
			} else {
				return null;
			}

			// Null when the entry is unsigned, which also yields null.
			CodeSigner[] codeSigners = entry.getCodeSigners();
			if (codeSigners == null) {
				return null;
			}

			List<byte[]> result = new ArrayList<byte[]>();
			for (CodeSigner codeSigner : codeSigners) {
				CertPath cp = codeSigner.getSignerCertPath();

				if (cp == null)
					continue;

				List<? extends Certificate> certs = cp.getCertificates();

				if (certs == null || certs.size() <= 0)
					continue;

				// Only the first certificate of each path is kept, so a signer contributes exactly
				// one entry.
				Certificate cert = cp.getCertificates().get(0);

				try {
					result.add(cert.getEncoded());
				} catch (CertificateEncodingException e) {
					Logger.error("CertUtils", e.getMessage());
				}
			}

			return result;
		} catch (Throwable e) {
			Logger.error("CertUtils", e.toString());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			if (jarFile != null) {
				try {
					jarFile.close();
				} catch (IOException e) {
				}
			}
		}

		return null;
	}
}
