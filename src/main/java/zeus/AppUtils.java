/*
 * Lists and inspects installed Android packages through the package manager. getAppFiles asks
 * getInstalledApplications for every installed package and maps each one to its APK file, dropping
 * packages with the system flag unless asked to keep them. If getInstalledPackages throws,
 * getInstalledApplications falls back to parsing the output of the "pm list packages" shell
 * command and looking up each name. isPackageInstalled and getAppInfo look up a single package and
 * report any failure as false, or as an AppInfo with found false, instead of throwing. sha1Of
 * builds a fingerprint from an app's identity fields.
 */
package zeus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.wlc.common.log.Logger;
import com.alibaba.wlc.common.utils.HashUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {
	/**
	 * Result of getAppInfo. When the lookup fails, found is false, name is null and system is
	 * false.
	 */
	public static class AppInfo {
		public String name = null;
		public Boolean system = false;// 是否是系统app
		public Boolean found = false;

		AppInfo(String name, boolean system, boolean found) {
			this.name = name;
			this.system = system;
			this.found = found;
		}
	}

	@SuppressLint("DefaultLocale")
	public static String sha1Of(String appName, String packageName,
			String signatureSha1, long appVersionCode) {
		// Fields are joined with '|' in a fixed order, so ("Notes", "a.b", "ab12", 7) hashes the
		// string "Notes|a.b|ab12|7". Changing the order or the separator changes every
		// fingerprint. getBytes uses the platform default charset.
		String joint = String.format("%s|%s|%s|%d", appName, packageName,
				signatureSha1, appVersionCode);
		return HashUtils.getDataSha1(joint.getBytes());
	}

	/**
	 * Never returns null; if both sources fail it returns an empty list, or a partial list from
	 * the fallback.
	 */
	private static List<ApplicationInfo> getInstalledApplications(
			Context context, int flags) {
		List<ApplicationInfo> ret = new ArrayList<ApplicationInfo>();
		PackageManager pm = context.getPackageManager();

		try {
			List<PackageInfo> pkgInfos = pm.getInstalledPackages(flags);

			for (PackageInfo pkgInfo : pkgInfos) {
				ret.add(pkgInfo.applicationInfo);
			}
		} catch (Exception e) {
			Logger.error("AppUtils", e.getMessage());
			// Fall back to listing packages through the pm shell command
			BufferedReader reader = null;
			Process process = null;
			try {
				process = Runtime.getRuntime().exec("pm list packages");

				reader = new BufferedReader(new InputStreamReader(
						process.getInputStream()));
				String line;

				while ((line = reader.readLine()) != null) {
					// Lines have the form "package:<name>", and the text after the first colon is
					// taken as the name. A line with no colon is used whole, because indexOf
					// returns -1.
					String packageName = line.substring(line.indexOf(":") + 1);
					// A name that getPackageInfo cannot resolve throws and ends the loop; packages
					// already added stay in ret.
					PackageInfo packageInfo = pm.getPackageInfo(packageName,
							flags);
					ret.add(packageInfo.applicationInfo);
				}

				// The output has already been read to the end, so waitFor lets the command exit
				// before the destroy in finally runs.
				process.waitFor();

			} catch (Exception e1) {
				Logger.error("AppUtils", e1.getMessage());
			} finally {
				if (process != null) {
					process.destroy();
				}
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e1) {
						Logger.error("AppUtils", e1.getMessage());
					}
				}
			}
		}

		return ret;
	}

	public static List<File> getAppFiles(Context context, boolean includeSystem) {
		// Flags 0 request no extra package details; only flags and sourceDir are read below.
		List<ApplicationInfo> appInfos = getInstalledApplications(context, 0);
		List<File> result = new ArrayList<File>();

		boolean isSystem;

		if (appInfos != null) {
			for (ApplicationInfo appInfo : appInfos) {
				// Fallback entries can carry a null applicationInfo, so nulls are skipped.
				if (appInfo != null) {
					isSystem = ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
					if (isSystem && !includeSystem) {
						Logger.debug("AppUtils", "skip system app "
								+ appInfo.sourceDir);
						continue;
					}
					// sourceDir is the path of the installed APK.
					result.add(new File(appInfo.sourceDir));
				}
			}
		}

		return result;
	}

	public static boolean isPackageInstalled(String packageName, Context context) {

		boolean installed = false;

		PackageManager pm = context.getPackageManager();

		try {
			// Any exception, not only NameNotFoundException, is reported as not installed.
			pm.getPackageInfo(packageName, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		} catch (Exception e) {
			installed = false;
		}

		return installed;
	}

	public static AppInfo getAppInfo(String packageName, Context context) {
		PackageManager pm = context.getPackageManager();

		String appName = null;
		boolean isSystem = false;

		// Any failure in the lookup, the label or the flags yields AppInfo(null, false, false).
		// context.getPackageManager() above is outside this try.
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
			appName = pm.getApplicationLabel(appInfo).toString();
			isSystem = ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);

			return new AppInfo(appName, isSystem, true);
		} catch (Exception e) {
			return new AppInfo(null, false, false);
		}
	}
}
