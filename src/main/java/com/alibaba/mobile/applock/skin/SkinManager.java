/*
 * Holds the process-wide choice of lock-screen skin and hands out the provider that resolves
 * resources for it. Types 0 to 4 are built in and served by DefaultSkinResources. Any other type
 * is a folder named after the number under the skin root, served by FileSkinResources. The type is
 * read from preferences once, in the constructor, and checked against its folder again on each
 * getSkinType call.
 */
package com.alibaba.mobile.applock.skin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.master.mediavault.util.SdcardUtils;
import com.alibaba.mobile.applock.skin.resource.DefaultSkinResources;
import com.alibaba.mobile.applock.skin.resource.FileSkinResources;
import com.alibaba.mobile.applock.skin.resource.SkinProvider;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.security.common.AppContext;
import com.pnf.dex2jar0;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class SkinManager {

    // //////////////////////////////////////////////////
    // static variables and methods
    // //////////////////////////////////////////////////
    private static final String TAG = SkinManager.class.getSimpleName();

    /**
     * Folder path added under the storage root; e.g. a storage path of /sdcard gives the root
     * /sdcard/.sectionInfo/system.
     */
    private static final String SKIN_DIR_NAME = ".sectionInfo" + File.separatorChar + "system";

    /**
     * volatile lets getInstance read this without locking and still see a fully built instance.
     */
    private static volatile SkinManager instance = null;

    /**
     * Field initializers run before this body, so the values set here are the ones that remain.
     */
    private SkinManager() {
        // 首先判断内置的皮肤
        skinType = PrefsUtils.getIntOrMinusOne("pref_val_skin_type");
        // A missing or negative stored value becomes the built-in type 0.
        if(skinType < 0){
            skinType = 0;
        }
        // Must be set before the folder check below, which builds the root from the app files
        // folder through this context when there is no SD card path.
        context = AppContext.getContext();
        if (isValidSkinType(skinType)) {
            skinProvider = new DefaultSkinResources(context, skinType);
        } else {
            // 检查皮肤目录是否存在，不存在，则重置皮肤设置
            File dir = new File(getSkinRootPath(context) + File.separatorChar
                    + skinType);
            // A skin folder that no longer exists resets the type in memory and in preferences, so
            // later launches also start on type 0.
            if (dir.exists() == false) {
                skinType = 0;
                PrefsUtils.putInt("pref_val_skin_type", skinType);
                skinProvider = new DefaultSkinResources(context, skinType);
            } else {
                skinProvider = new FileSkinResources(skinType);
            }
        }
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The locked re-check keeps two first callers racing here from building two instances.
     */
    public static SkinManager getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (SkinManager.class) {
            if (instance == null) {
                instance = new SkinManager();
            }
        }
        return instance;
    }

    // //////////////////////////////////////////////////
    // member variables and methods
    // //////////////////////////////////////////////////
    private String skinRootPath;

    private List<SkinListener> listeners = new ArrayList<SkinListener>(4);

    private List<Object> pendingObservers = new ArrayList<Object>(4);

    private SkinProvider skinProvider = null;

    private int skinType = 0;

    private Context context = null;

    private Handler handler;

    /**
     * Gives the stored type when it is built in or its folder exists, otherwise 0, without
     * changing the stored value or preferences.
     */
    public int getSkinType() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        synchronized (this) {
            if (isValidSkinType(skinType)) {
                return skinType;
            } else {
                File f = new File(getSkinPath(skinType));
                if (f.exists()) {
                    return skinType;
                }
            }
            return 0;
        }
    }

    public SkinProvider getSkinProvider() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        synchronized (this) {
            // Re-entering the lock through getSkinType works because Java monitors are reentrant;
            // a folder removed after start yields type 0 and a built-in provider.
            final int type = getSkinType();
            if (isValidSkinType(type)) {
                if (skinProvider instanceof DefaultSkinResources == false) {
                    skinProvider = new DefaultSkinResources(context, type);
                }
            } else {
                // A new FileSkinResources is built on every call, so the config text it caches is
                // not kept between calls.
                skinProvider = new FileSkinResources(type);
            }
            return skinProvider;
        }
    }

    /**
     * Null and duplicate listeners are ignored.
     */
    public synchronized void addListener(SkinListener l) {
        if (l != null) {
            if (listeners.contains(l) == false) {
                listeners.add(l);
            }
        }
    }

    public synchronized void removeListener(SkinListener l) {
        if (l != null) {
            listeners.remove(l);
        }
    }

    /**
     * Computed once and cached; later calls ignore the context argument. The SD card wins whenever
     * SdcardUtils reports a non-empty path.
     */
    public String getSkinRootPath(Context context) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (TextUtils.isEmpty(skinRootPath) == false) {
            return skinRootPath;
        }

        // 优先SD卡
        String sdcardPath = SdcardUtils.getSdcardPath();
        if (TextUtils.isEmpty(sdcardPath) == false) {
            skinRootPath = sdcardPath + File.separatorChar + SKIN_DIR_NAME;
        } else {
            skinRootPath = context.getFilesDir().getAbsolutePath()
                    + File.separatorChar + SKIN_DIR_NAME;
        }
        return skinRootPath;
    }

    /**
     * Exactly 0 to 4 count as built in; e.g. 5 is looked up as a skin folder.
     */
    public boolean isValidSkinType(int type) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        return type == 0
                || type == 1
                || type == 2
                || type == 3 || type == 4;
    }

    /**
     * e.g. type 7 under root R gives R/7, where FileSkinResources looks for its images and
     * skin_config.json.
     */
    public String getSkinPath(int type) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        return getSkinRootPath(context) + File.separatorChar + type;
    }
}
