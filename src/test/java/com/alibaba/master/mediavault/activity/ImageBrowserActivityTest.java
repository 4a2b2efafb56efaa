package com.alibaba.master.mediavault.activity;

import static com.alibaba.master.mediavault.VaultTestSupport.bytes;
import static com.alibaba.master.mediavault.VaultTestSupport.hideAll;
import static com.alibaba.master.mediavault.VaultTestSupport.photo;
import static com.alibaba.master.mediavault.VaultTestSupport.vaultFiles;
import static com.alibaba.master.mediavault.VaultTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.master.mediavault.MediaFiles;
import com.alibaba.master.mediavault.MediaVaultManager;
import com.alibaba.master.mediavault.R;
import com.alibaba.master.mediavault.VaultTestSupport;
import com.alibaba.master.mediavault.loader.VaultFileSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ImageBrowserActivityTest {

    @Before
    public void setUp() throws Exception {
        VaultTestSupport.setUp();
    }

    @Test
    public void showsTheDecryptedPhotoAndDeletesIt() throws Exception {
        File photo = photo("view.png", 300, 200, 1710000000000L);
        byte[] original = bytes(photo);
        hideAll(1);
        ArrayList<MediaFiles.File> hidden = new ArrayList<>(MediaVaultManager.getInstance().getFiles(3, true, null).getFiles());
        assertEquals(1, hidden.size());

        final ImageBrowserActivity activity = Robolectric.buildActivity(ImageBrowserActivity.class,
                new Intent().putExtra("imageList", hidden).putExtra("index", 0)).setup().get();
        final ImageView photoView = (ImageView) activity.findViewById(R.id.photo_view);
        final View placeHolder = activity.findViewById(R.id.place_holder);
        waitFor(() -> photoView.getDrawable() != null && placeHolder.getVisibility() == View.GONE);
        assertArrayEquals(original, bytes(new VaultFileSource(hidden.get(0).path).openStream()));

        // a tap on the photo hides the bars
        photoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        photoView.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, activity.findViewById(R.id.ctb_title_bar).getVisibility());

        ((ViewGroup) activity.findViewById(R.id.bottom_action_panel)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals(0, vaultFiles("image").length);
        assertFalse(photo.exists());
    }
}
