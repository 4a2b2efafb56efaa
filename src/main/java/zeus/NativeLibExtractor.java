/*
 * Returns the path of the native library lib<name>.so in the app's data directory, copying it out
 * of the APK's lib/armeabi folder the first time. The copy is written to a .tmp file and then
 * renamed, so a file at the final path is treated as complete. Returns null when the APK has no
 * such entry.
 */
package zeus;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NativeLibExtractor {

	private static File getLibFile(Context context, String libName) {

		String distPath = context.getApplicationInfo().dataDir;
		// For libName "zeus" this gives "libzeus.so".
		String fileName = String.format("lib%s.so", libName);
		return new File(distPath, fileName);
	}

	public static String getNativeLibPath(Context context, String libName)
			throws Exception {

		File libFile = getLibFile(context, libName);

		// Only existence is checked; size and contents are not compared with the copy in the APK.
		if (libFile.exists()) {
			return libFile.getAbsolutePath();
		} else {
			// Extract the library from the APK into the app's data directory
			ApplicationInfo applicationInfo = context.getApplicationInfo();
			String apkPath = applicationInfo.sourceDir;

			ZipFile zipFile = null;
			InputStream in = null;
			OutputStream out = null;

			try {
				zipFile = new ZipFile(apkPath);
				// Only the armeabi folder is searched; other ABI folders are never tried.
				String entryName = String.format("lib/armeabi/lib%s.so",
						libName);
				ZipEntry entry = zipFile.getEntry(entryName);

				if (entry != null) {
					in = zipFile.getInputStream(entry);
					byte[] buf = new byte[1024];
					int len;

					// Writing under a temporary name keeps a partly written file from ever
					// appearing at the final path.
					File tmpFile = new File(libFile.getPath() + ".tmp");
					out = new FileOutputStream(tmpFile);
					while ((len = in.read(buf, 0, buf.length)) != -1) {
						out.write(buf, 0, len);
					}
					// The stream is closed before the rename. The second close in finally has no
					// further effect on a FileOutputStream.
					out.close();
					if (!tmpFile.renameTo(libFile)) {
						tmpFile.delete();
						throw new Exception("Cannot move " + tmpFile + " to " + libFile);
					}

					return libFile.getAbsolutePath();
				}
			} finally {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
				if (zipFile != null) {
					zipFile.close();
				}
			}
		}

		// Reached only when the APK has no entry for the library.
		return null;
	}
}
