/*
 * Serves an external skin from its folder under the skin root and falls back to built-in skin 0
 * for anything the folder does not supply. Image keys map to PNG file names in the folder, and
 * color keys map to entries of its skin_config.json, using the same logical keys as
 * DefaultSkinResources. Each lookup first checks its name table; a key with no name, an image that
 * decodes to null, or a missing or unreadable config is answered by the fallback provider, built
 * on first use.
 */
package com.alibaba.mobile.applock.skin.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.mobile.applock.log.LogUtil;
import com.alibaba.mobile.applock.skin.SkinManager;
import com.alibaba.mobile.applock.util.BitmapUtils;
import com.alibaba.mobile.applock.util.ViewUtils;
import com.alibaba.mobile.security.common.AppContext;
import com.pnf.dex2jar0;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileSkinResources implements SkinProvider {

    private static final String TAG = FileSkinResources.class.getSimpleName();

    /**
     * Folder number under the skin root, resolved through SkinManager on each file access.
     */
    private int skinType = 0;
    private Map<Integer, String> drawableNames = new HashMap<Integer, String>();
    private Map<Integer, String> colorNames = new HashMap<Integer, String>();
    private SkinProvider fallbackResources = null;
    private Context context = AppContext.getContext();

    /**
     * Raw text of skin_config.json, filled by the first getColor that reads the file and reused by
     * later calls on this object.
     */
    private String configJson = "";

    public FileSkinResources(int type) {
        skinType = type;
        loadNames();
    }

    /**
     * Builds one DefaultSkinResources for type 0 on first use and keeps it for the life of this
     * object.
     */
    private SkinProvider getFallbackResources() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (fallbackResources != null) {
            return fallbackResources;
        }
        fallbackResources = new DefaultSkinResources(context, 0);
        return fallbackResources;
    }

    /**
     * Drawable keys 9 and 10 and color key 3 have no entry here, so they always come from the
     * fallback.
     */
    private void loadNames() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        drawableNames.put(4, "background_image.png");
        drawableNames.put(5, "password_default_image.png");
        drawableNames.put(6, "password_selected_image.png");
        drawableNames.put(7, "password_delete_default_image.png");
        drawableNames.put(8, "password_delete_selected_image.png");
        drawableNames.put(1, "pattern_default_image.png");
        drawableNames.put(2, "pattern_selected_image.png");
        drawableNames.put(3, "pattern_error_image.png");

        colorNames.put(1, "pattern_line_default_color");
        colorNames.put(2, "pattern_line_error_color");
        colorNames.put(4, "title_default_color");
        colorNames.put(5, "title_error_color");
        colorNames.put(6, "password_number_default_color");
        colorNames.put(7, "password_number_selected_color");
        colorNames.put(8, "password_indicator_stroke_color");
        colorNames.put(9, "password_indicator_fill_color");
        colorNames.put(10, "password_indicator_error_color");
    }

    @Override
    public Bitmap createBitmap(int id, View component) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        final String fileName = drawableNames.get(id);
        Bitmap b = null;
        // No file for this key, so the built-in drawable is turned into a bitmap instead.
        if (TextUtils.isEmpty(fileName)) {
            b = ViewUtils.drawableToBitmap(getFallbackResources().getDrawable(id));
        } else {
            File file = new File(
                    SkinManager.getInstance().getSkinPath(skinType) + File.separatorChar + fileName);
            // May return null; getDrawable treats null as a cue to use the fallback.
            b = BitmapUtils.decodeFile(context, component, file);
        }
        return b;
    }

    @Override
    public Drawable getDrawable(int id) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        Bitmap b = createBitmap(id, null);
        if (b == null) {
            // e.g. when key 3's file decodes to null, the built-in skin_create_pattern_error
            // drawable is returned.
            return getFallbackResources().getDrawable(id);
        }
        return new BitmapDrawable(context.getResources(), b);
    }

    @Override
    public int getColor(int id) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        final String key = colorNames.get(id);
        if (TextUtils.isEmpty(key)) {
            return getFallbackResources().getColor(id);
        }

        // Cached text is parsed again on each call. optInt returns 0 when the key is absent or not
        // a number, so such a color comes back as fully transparent black, not the fallback color.
        if (TextUtils.isEmpty(configJson) == false) {
            try {
                JSONObject json = new JSONObject(configJson);
                return json.optInt(key);
            } catch (JSONException e) {
                LogUtil.error(TAG, e.getMessage());
            }
        }

        File file = new File(
                SkinManager.getInstance().getSkinPath(skinType) + File.separatorChar + "skin_config.json");
        if (file.exists()) {
            try {
                // Lines are joined with no separator, which valid JSON allows because it never
                // needs whitespace between tokens.
                if (TextUtils.isEmpty(configJson)) {
                    FileInputStream in = new FileInputStream(file);
                    InputStreamReader inreader = new InputStreamReader(in);
                    BufferedReader reader = new BufferedReader(inreader);
                    try {
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            configJson = configJson + line;
                        }
                    } finally {
                        // Closing the BufferedReader also closes the wrapped reader and file
                        // stream.
                        reader.close();
                    }
                }
                JSONObject json = new JSONObject(configJson);
                return json.optInt(key);
            } catch (FileNotFoundException e) {
                LogUtil.error(TAG, e.getMessage());
            } catch (IOException e) {
                LogUtil.error(TAG, e.getMessage());
            } catch (JSONException e) {
                LogUtil.error(TAG, e.getMessage());
            }
        }
        // Reached when the config file is missing or reading or parsing failed.
        return getFallbackResources().getColor(id);
    }
}
