/*
 * Serves the built-in skins by turning small logical ids into real app resource ids and then
 * handing them to the normal Android Resources lookup. It extends Resources over the app's own
 * assets, display metrics and configuration, so any id it receives resolves like an ordinary
 * resource. buildMappings fills a list of SkinMapping tables, one per skin type, and each lookup
 * reads the table at index skinType. Ids with no entry in that table pass through unchanged, so
 * callers may mix logical keys with plain R ids.
 */
package com.alibaba.mobile.applock.skin.resource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import com.alibaba.mobile.applock.R;
import com.alibaba.mobile.applock.util.BitmapUtils;
import com.pnf.dex2jar0;

import java.util.ArrayList;
import java.util.List;

public class DefaultSkinResources extends Resources implements SkinProvider {

    /**
     * Index into mappings; kept at 0 or above by the constructor.
     */
    private int skinType = 0;

    private Context context = null;

    /**
     * One SkinMapping per skin type, stored at that type's index.
     */
    List<SkinMapping> mappings = new ArrayList<SkinMapping>(5);

    public DefaultSkinResources(Context context, int skinType) {
        // Built over the app's own AssetManager, metrics and configuration, so unmapped ids
        // resolve as they would through context.getResources().
        super(context.getResources().getAssets(), context.getResources()
                .getDisplayMetrics(), context.getResources().getConfiguration());
        this.context = context;
        buildMappings();
        // Negative types become 0; lookups need mappings to hold an entry at this index.
        this.skinType = skinType < 0 ? 0 : skinType;
    }

    /**
     * Decodes the drawable mapped from the logical id through BitmapUtils, passing the target view
     * along; e.g. key 4 becomes R.drawable.skin_color_7f000000.
     */
    @Override
    public Bitmap createBitmap(int id, View component) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        final int drawableId = getDrawableId(id);
        return BitmapUtils.decodeResource(context, component, drawableId);
    }

    /**
     * Because this overrides Resources, FileSkinResources' fallback calls with logical keys also
     * go through the mapping; e.g. getDrawable(1) loads skin_pattern_default_wallpaper.
     */
    @Override
    public Drawable getDrawable(int id) {
        return super.getDrawable(getDrawableId(id));
    }

    /**
     * e.g. getColor(2) returns the value of R.color.skin_color_ff6600, while getColor of an
     * unmapped R.color id reads that id directly.
     */
    @Override
    public int getColor(int id) {
        return super.getColor(getColorId(id));
    }

    /**
     * Dimension keys 1 to 3 are top margins; e.g. getDimensionPixelSize(3) reads
     * R.dimen.pincode_view_margin_top.
     */
    @Override
    public int getDimensionPixelSize(int id) {
        return super.getDimensionPixelSize(getDimensionId(id));
    }

    /**
     * Same mapping as getDimensionPixelSize, but returns the unrounded float size.
     */
    @Override
    public float getDimension(int id) {
        return super.getDimension(getDimensionId(id));
    }

    /**
     * SparseIntArray.get returns 0 for a missing key, and 0 is never a valid resource id, so 0
     * means the id is passed on unchanged. Real resource ids carry a package byte and are far
     * above the keys 1 to 10, so the two kinds never collide.
     */
    private int getDimensionId(int id) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        SkinMapping mapping = mappings.get(skinType);
        int _id = mapping.dimenIds.get(id);
        if (_id == 0) {
            _id = id;
        }
        return _id;
    }

    /**
     * Same rule for colors; e.g. key 3 maps to R.color.color_00000000.
     */
    private int getColorId(int id) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        SkinMapping mapping = mappings.get(skinType);
        int _id = mapping.colorIds.get(id);
        if (_id == 0) {
            _id = id;
        }
        return _id;
    }

    /**
     * Same rule for drawables; only keys 1 to 10 are mapped.
     */
    private int getDrawableId(int id) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        SkinMapping mapping = mappings.get(skinType);
        int _id = mapping.drawableIds.get(id);
        if (_id == 0) {
            _id = id;
        }
        return _id;
    }

    /**
     * Fills the table for skin type 0. Each setter writes a fixed key, and FileSkinResources uses
     * the same drawable and color keys for its file names, so the two must change together.
     */
    private void buildMappings() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        SkinMapping mapping = null;

        // ///////////////////////////////////////////////////////////////
        // 默认的皮肤索引
        mapping = new SkinMapping();
        mapping.setBackgroundImage(R.drawable.skin_color_7f000000);
        mapping.setTransparentColor(R.color.color_00000000);
        mapping.setPatternDefaultWallpaper(R.drawable.skin_pattern_default_wallpaper);
        mapping.setPatternErrorImage(R.drawable.skin_create_pattern_error);
        mapping.setPatternSelectedWallpaper(R.drawable.skin_pattern_selected_wallpaper);
        mapping.setPatternLineDefaultColor(R.color.skin_color_7fffffff);
        mapping.setPatternLineErrorColor(R.color.skin_color_ff6600);
        mapping.setTitleDefaultColor(R.color.skin_color_ffffff);
        mapping.setTitleErrorColor(R.color.skin_color_ff6600);
        mapping.setPasswordNumberDefaultColor(R.color.skin_color_ffffff);
        mapping.setPasswordNumberSelectedColor(R.color.skin_color_ffffff);
        mapping.setIndicatorErrorColor(R.color.skin_color_ff6600);
        mapping.setPasswordDeleteImage(R.drawable.skin_delete);
        mapping.setPasswordDefaultImage(R.drawable.skin_password_default_wallpaper);
        mapping.setPasswordDeleteSelectedImage(R.drawable.skin_password_delete_selected_anhei);
        mapping.setPasswordSelectedImage(R.drawable.skin_password_selected_wallpaper);
        mapping.setPasswordIndicatorSelectedImage(R.drawable.skin_password_indicator_selected_anhei);
        mapping.setPasswordIndicatorDefaultImage(R.drawable.skin_password_indicator_default_anhei);
        mapping.setLockIndicatorMarginTop(R.dimen.lock_indicator_margin_top);
        mapping.setLockAppIconMarginTop(R.dimen.skin_lock_appicon_margin_top);
        mapping.setPincodeViewMarginTop(R.dimen.pincode_view_margin_top);
        mapping.setIndicatorStrokeColor(R.color.color_e6ffffff);
        mapping.setIndicatorFillColor(R.color.skin_color_ffffff);
        // Index 0 is the slot that skin type 0 reads.
        mappings.add(0, mapping);

    }

    /**
     * Three tables from logical key to resource id; drawable, color and dimension keys are
     * separate number spaces, so key 1 names a different item in each.
     */
    static class SkinMapping {
        /**
         * Drawable keys: 1 to 3 pattern images, 4 background, 5 to 8 password key images, 9 and 10
         * password indicator images.
         */
        public SparseIntArray drawableIds;

        /**
         * Color keys: 1 and 2 pattern line, 3 transparent, 4 and 5 title, 6 and 7 password digits,
         * 8 to 10 indicator stroke, fill and error.
         */
        public SparseIntArray colorIds;

        /**
         * Dimension keys: 1 lock indicator, 2 app icon and 3 pin code view top margins.
         */
        public SparseIntArray dimenIds;

        public SkinMapping() {
            drawableIds = new SparseIntArray();
            colorIds = new SparseIntArray();
            dimenIds = new SparseIntArray();
        }

        public void setPatternDefaultWallpaper(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            drawableIds.put(1, id);
        }

        public void setPatternSelectedWallpaper(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            drawableIds.put(2, id);
        }

        public void setPatternErrorImage(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            drawableIds.put(3, id);
        }

        public void setBackgroundImage(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            drawableIds.put(4, id);
        }

        public void setPasswordDefaultImage(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            drawableIds.put(5, id);
        }

        public void setPasswordSelectedImage(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            drawableIds.put(6, id);
        }

        public void setPasswordDeleteImage(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            drawableIds.put(7, id);
        }

        public void setPasswordDeleteSelectedImage(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            drawableIds
                    .put(8, id);
        }

        public void setPasswordIndicatorSelectedImage(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            drawableIds
                    .put(9, id);
        }

        public void setPasswordIndicatorDefaultImage(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            drawableIds
                    .put(10, id);
        }

        public void setPatternLineDefaultColor(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            colorIds.put(1, id);
        }

        public void setPatternLineErrorColor(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            colorIds.put(2, id);
        }

        public void setTransparentColor(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            colorIds.put(3, id);
        }

        public void setTitleDefaultColor(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            colorIds.put(4, id);
        }

        public void setTitleErrorColor(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            colorIds.put(5, id);
        }

        public void setPasswordNumberDefaultColor(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            colorIds.put(6, id);
        }

        public void setPasswordNumberSelectedColor(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            colorIds.put(7, id);
        }

        public void setIndicatorStrokeColor(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            colorIds.put(8, id);
        }

        public void setIndicatorFillColor(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            colorIds.put(9, id);
        }

        public void setIndicatorErrorColor(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            colorIds.put(10, id);
        }

        public void setLockIndicatorMarginTop(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            dimenIds.put(1, id);
        }

        public void setLockAppIconMarginTop(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            dimenIds.put(2, id);
        }

        public void setPincodeViewMarginTop(int id) {
            dex2jar0.b(dex2jar0.a() ? 1 : 0);
            dimenIds.put(3, id);
        }
    }
}
