package com.alibaba.master.mediavault.activity;

import static com.alibaba.master.mediavault.VaultTestSupport.bytes;
import static com.alibaba.master.mediavault.VaultTestSupport.paths;
import static com.alibaba.master.mediavault.VaultTestSupport.photo;
import static com.alibaba.master.mediavault.VaultTestSupport.vaultFiles;
import static com.alibaba.master.mediavault.VaultTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.master.mediavault.R;
import com.alibaba.master.mediavault.VaultTestSupport;
import com.alibaba.master.mediavault.adapter.MediaGridAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaVaultAddActivityTest {

    @Before
    public void setUp() throws Exception {
        VaultTestSupport.setUp();
    }

    @Test
    public void hidesAPhotoChosenInAFolderFromTheEmptyVault() throws Exception {
        File kept = photo("Camera", "kept.png", 300, 200, 1700000000000L);
        File chosen = photo("Screenshots", "chosen.png", 300, 200, 1700000100000L);
        byte[] original = bytes(chosen);
        ActivityController<MediaVaultMainActivity> vaultScreen = Robolectric.buildActivity(MediaVaultMainActivity.class).setup();
        final View page = vaultScreen.get().getFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_viewpager + ":0").getView();
        // the empty photo page shows its message and its add button, not the list
        waitFor(() -> page.findViewById(R.id.fab_empty_add).isShown());
        assertEquals(vaultScreen.get().getString(R.string.empty_safebox_photos),
                ((TextView) page.findViewById(R.id.empty_page_textView1)).getText().toString());
        assertFalse(page.findViewById(R.id.rv_media_list).isShown());
        assertFalse(page.findViewById(R.id.fab_add).isShown());
        page.findViewById(R.id.fab_empty_add).performClick();
        final MediaVaultAddActivity activity = Robolectric.buildActivity(MediaVaultAddActivity.class,
                shadowOf(vaultScreen.get()).getNextStartedActivity()).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_media_list);
        // a month header and both photos
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        activity.findViewById(R.id.tv_media_vault).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        final RecyclerView folders = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.media_list);
        // "All" and the two folders
        waitFor(() -> folders.getAdapter().getItemCount() == 3 && folders.findViewHolderForAdapterPosition(2) != null);
        for (int i = 1; i < 3; i++) {
            View row = folders.findViewHolderForAdapterPosition(i).itemView;
            if ("Screenshots".equals(((TextView) row.findViewById(R.id.media_name)).getText().toString())) {
                row.performClick();
                break;
            }
        }
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Screenshots", ((TextView) activity.findViewById(R.id.tv_media_vault)).getText().toString());

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_cover).performClick();
        activity.findViewById(R.id.tv_hide).performClick();
        waitFor(() -> activity.isFinishing() && paths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size() == 1);

        assertFalse(chosen.exists());
        assertTrue(kept.exists());
        assertEquals(Collections.singletonList(kept.getAbsolutePath()), paths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        File[] hidden = vaultFiles("image");
        assertEquals(1, hidden.length);
        assertTrue(hidden[0].getName().startsWith("do_not_delete_"));
        byte[] vault = bytes(hidden[0]);
        assertNull(BitmapFactory.decodeByteArray(vault, 0, vault.length));
        assertFalse(Arrays.equals(original, Arrays.copyOfRange(vault, vault.length - original.length, vault.length)));

        // back in the vault: the photo under its month, the add button at the bottom right
        vaultScreen.pause().resume();
        waitFor(() -> page.findViewById(R.id.rv_media_list).isShown() && ((RecyclerView) page.findViewById(R.id.rv_media_list)).getAdapter().getItemCount() == 3);
        assertFalse(page.findViewById(R.id.empty_view).isShown());
        View add = page.findViewById(R.id.fab_add);
        assertTrue(add.isShown());
        assertEquals(page.getWidth() - add.getRight(), page.getHeight() - add.getBottom());
    }

    @Test
    public void checkAllSelectsEveryPhotoToHide() throws Exception {
        photo("Camera", "a.png", 300, 200, 1700000000000L);
        photo("Camera", "b.png", 300, 200, 1700000100000L);
        MediaVaultAddActivity activity = Robolectric.buildActivity(MediaVaultAddActivity.class,
                new Intent().putExtra("mediaType", 1)).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_media_list);
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        activity.findViewById(R.id.safebox_check_all).performClick();

        assertEquals(2, ((MediaGridAdapter) list.getAdapter()).getSelectedFiles().size());
        assertTrue(activity.findViewById(R.id.tv_hide).isEnabled());
    }
}
