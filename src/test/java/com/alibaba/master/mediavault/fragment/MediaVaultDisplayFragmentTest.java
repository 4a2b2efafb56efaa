package com.alibaba.master.mediavault.fragment;

import static com.alibaba.master.mediavault.VaultTestSupport.bytes;
import static com.alibaba.master.mediavault.VaultTestSupport.hideAll;
import static com.alibaba.master.mediavault.VaultTestSupport.paths;
import static com.alibaba.master.mediavault.VaultTestSupport.photo;
import static com.alibaba.master.mediavault.VaultTestSupport.vaultFiles;
import static com.alibaba.master.mediavault.VaultTestSupport.video;
import static com.alibaba.master.mediavault.VaultTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.master.mediavault.R;
import com.alibaba.master.mediavault.VaultTestSupport;
import com.alibaba.master.mediavault.activity.MediaVaultMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MediaVaultDisplayFragmentTest {
    private MediaVaultMainActivity activity;
    private View page;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        VaultTestSupport.setUp();
    }

    /** Opens the vault on the tab (0 photos, 1 videos) and waits for its list. */
    private void open(int index, final int items) throws Exception {
        activity = Robolectric.buildActivity(MediaVaultMainActivity.class, new Intent().putExtra("index", index)).setup().get();
        page = activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_viewpager + ":" + index).getView();
        list = (RecyclerView) page.findViewById(R.id.rv_media_list);
        // items plus the footer
        waitFor(() -> list.getAdapter().getItemCount() == items + 1 && list.findViewHolderForAdapterPosition(items - 1) != null);
    }

    private void select(final int... positions) throws Exception {
        activity.findViewById(R.id.tv_select).performClick();
        waitFor(() -> list.findViewHolderForAdapterPosition(positions[positions.length - 1]) != null);
        for (int position : positions) {
            list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image_cover).performClick();
        }
    }

    private void confirm(int action) {
        page.findViewById(action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
    }

    @Test
    public void listsHiddenPhotosByMonthAndUnhidesThem() throws Exception {
        File march = photo("march.png", 300, 200, 1710000000000L);
        File april = photo("april.png", 300, 200, 1712000000000L);
        byte[] marchBytes = bytes(march);
        byte[] aprilBytes = bytes(april);
        hideAll(1);
        waitFor(() -> paths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());
        // hidden in two different months
        File[] hidden = vaultFiles("image");
        hidden[0].setLastModified(1710000000000L);
        hidden[1].setLastModified(1712000000000L);

        open(0, 4);
        assertEquals(0, list.getAdapter().getItemViewType(0));
        assertEquals(0, list.getAdapter().getItemViewType(2));
        select(1, 3);
        confirm(R.id.ll_unhide);
        waitFor(() -> march.exists() && april.exists() && paths(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size() == 2);

        assertArrayEquals(marchBytes, bytes(march));
        assertArrayEquals(aprilBytes, bytes(april));
        assertEquals(0, vaultFiles("image").length);
    }

    @Test
    public void deletesSelectedHiddenPhotos() throws Exception {
        File photo = photo("gone.png", 300, 200, 1710000000000L);
        hideAll(1);
        open(0, 2);
        select(1);
        confirm(R.id.ll_delete);
        waitFor(() -> vaultFiles("image").length == 0);
        assertFalse(photo.exists());
    }

    @Test
    public void sharesDecryptedCopiesOfSelectedPhotos() throws Exception {
        File first = photo("first.png", 300, 200, 1710000000000L);
        File second = photo("second.png", 300, 200, 1710000100000L);
        byte[] firstBytes = bytes(first);
        byte[] secondBytes = bytes(second);
        hideAll(1);
        open(0, 3);
        select(1, 2);
        page.findViewById(R.id.ll_share).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        ArrayList<String> shared = new ArrayList<>();
        for (Uri uri : uris) {
            shared.add(new String(bytes(activity.getContentResolver().openInputStream(uri)), "ISO-8859-1"));
        }
        assertTrue(shared.contains(new String(firstBytes, "ISO-8859-1")));
        assertTrue(shared.contains(new String(secondBytes, "ISO-8859-1")));
    }

    @Test
    public void playsAHiddenVideoThroughItsDecryptedCopy() throws Exception {
        File clip = video("clip.mp4", 1710000000000L);
        byte[] original = bytes(clip);
        hideAll(2);
        waitFor(() -> paths(MediaStore.Video.Media.EXTERNAL_CONTENT_URI).isEmpty());
        assertFalse(clip.exists());

        open(1, 2);
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.play_icon).isShown());
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image_cover).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertArrayEquals(original, bytes(activity.getContentResolver().openInputStream(view.getData())));
    }
}
