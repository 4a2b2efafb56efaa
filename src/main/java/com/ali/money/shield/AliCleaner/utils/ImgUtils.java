/*
 * Turns cleaner-scheme strings into image byte streams. Scheme parses the prefix, and
 * loadIconStream uses it to choose between an installed app's icon, an APK archive's icon and a
 * video thumbnail. Each result is PNG-encoded into an in-memory stream. drawableToStream and
 * drawableToBitmap handle the drawable cases; a drawable that is not a BitmapDrawable is first
 * rendered into a new bitmap. Errors inside each case are caught and logged or dropped, so the
 * caller, SchemeModelLoader, gets null instead of an exception.
 */
package com.ali.money.shield.AliCleaner.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;

import com.alibaba.mobile.security.common.util.Logger2;
import com.pnf.dex2jar0;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Locale;

public class ImgUtils {
    public enum Scheme {
        PKGNAME("cleanerpkgname"), APKFILE("cleanerapkfile"), VIDEOFILE("cleanervideo"), UNKNOWN("");

        private String schemeName;
        private String schemePrefix;

        private Scheme(String schemeName) {
            this.schemeName = schemeName;
            this.schemePrefix = schemeName + "://";
        }

        public static Scheme fromUri(String uri) {
            if (uri != null) {
                // This quick test is case-sensitive, so only strings that start with lowercase
                // "cleaner" reach the loop. No such string can start with "://", so UNKNOWN itself
                // never matches there.
                if (!uri.startsWith("cleaner")) {
                    return UNKNOWN;
                }

                for (Scheme scheme : Scheme.values()) {
                    if (scheme.matchesScheme(uri)) {
                        return scheme;
                    }
                }
            }
            // A null uri, or one that fits no constant, also gives UNKNOWN.
            return UNKNOWN;
        }

        private boolean matchesScheme(String uri) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            // Lowercasing with Locale.US keeps the comparison the same whatever the device's
            // locale.
            return uri.toLowerCase(Locale.US).startsWith(schemePrefix);
        }

        public String stripScheme(String uri) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            if (!matchesScheme(uri)) {
                throw new IllegalArgumentException(
                        String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri,
                                this.schemeName));
            }
            return uri.substring(schemePrefix.length());
        }

        public String withScheme(String path) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            // The inverse of stripScheme; path is not encoded here, while the APKFILE and
            // VIDEOFILE readers apply Uri.decode to what they strip.
            return this.schemePrefix + path;
        }
    }

    public static InputStream loadIconStream(Context appContext, String uriString) {
        InputStream inputStream = null;
        PackageManager packageManager = appContext.getPackageManager();
        Scheme scheme = Scheme.fromUri(uriString);
        switch (scheme) {
            case PKGNAME:
                // stripScheme cannot throw here, because fromUri has already matched this prefix.
                String packageName = Scheme.PKGNAME.stripScheme(uriString);
                try {
                    Drawable drawable = packageManager.getApplicationIcon(packageName);
                    inputStream = drawableToStream(drawable);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    Logger2.logError("ImgUtils",
                            "getApplicationIcon() error" + e.toString());
                }
                break;
            case APKFILE:
                String apkFilePath = Uri.decode(Scheme.APKFILE.stripScheme(uriString));
                try {
                    PackageInfo packageInfo =
                            packageManager.getPackageArchiveInfo(apkFilePath,
                                    0);
                    if (packageInfo != null) {
                        final ApplicationInfo appInfo = packageInfo.applicationInfo;
                        // Pointing both source dirs at the archive lets loadIcon read the icon
                        // from the APK's own resources, since an archive that is not installed has
                        // no install path.
                        appInfo.sourceDir = apkFilePath;
                        appInfo.publicSourceDir = apkFilePath;
                        Drawable drawable =
                                appInfo.loadIcon(packageManager);
                        inputStream = drawableToStream(drawable);
                    }
                } catch (OutOfMemoryError e) {
                    Logger2.logError("ImgUtils",
                            "load ApkFile icon error: " + e.getMessage());
                    e.printStackTrace();
                } catch (Throwable e) {
                    Logger2.logError("ImgUtils",
                            "getPackageArchiveInfo() error" + e.toString());
                }
                break;
            case VIDEOFILE:
                try {
                    String videoPath =
                            Uri.decode(Scheme.VIDEOFILE.stripScheme(uriString));
                    // If no thumbnail can be made, the null bitmap makes compress throw; the catch
                    // below swallows it and leaves inputStream null.
                    Bitmap thumbnailImg = ThumbnailUtils.createVideoThumbnail(videoPath, 3);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    thumbnailImg.compress(Bitmap.CompressFormat.PNG, 100, out);
                    inputStream = new ByteArrayInputStream(out.toByteArray());
                } catch (Error e) {
                } catch (Throwable e) {
                }
                break;
            case UNKNOWN:
            default:
                break;
        }
        // Returns null for UNKNOWN and for any case that failed.
        return inputStream;
    }

    private static InputStream drawableToStream(Drawable drawable) {
        if (drawable != null) {
            Bitmap bitmap = null;
            boolean needRecycle = false;
            // A BitmapDrawable's bitmap belongs to the drawable and is used as it is. Only a
            // bitmap rendered here is recycled, in the finally block after it has been compressed.
            if ((drawable instanceof BitmapDrawable)) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                bitmap = drawableToBitmap(drawable);
                needRecycle = true;
            }
            if (bitmap != null) {
                try {
                    ByteArrayOutputStream os = new ByteArrayOutputStream();
                    // Quality 100 has no effect for PNG, which is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    return new ByteArrayInputStream(os.toByteArray());
                } finally {
                    if (needRecycle) {
                        bitmap.recycle();
                    }
                }
            }
        }
        return null;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Rect rect = new Rect();
        drawable.copyBounds(rect);
        // A drawable without an intrinsic size reports -1, which makes createBitmap throw; when
        // called from loadIconStream, that error is caught there.
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Sets the bounds to the whole bitmap so the drawable fills it when drawn.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        // restore the original bounds
        drawable.setBounds(rect);

        return bitmap;
    }
}
