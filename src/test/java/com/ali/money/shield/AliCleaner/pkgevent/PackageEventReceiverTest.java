package com.ali.money.shield.AliCleaner.pkgevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.ali.money.shield.AliCleaner.CleanerTestSupport;
import com.ali.money.shield.AliCleaner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PackageEventReceiverTest {

    @Test
    public void uninstallLeftoversAreOfferedAndDeleted() throws Exception {
        final Application app = CleanerTestSupport.setUp();
        final File leftover = CleanerTestSupport.junk("RemovedDemo/data/x.bin", 6000).getParentFile().getParentFile();

        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + CleanerTestSupport.REMOVED_APP));
        // The manifest routes the broadcast here; the host drops the filters' package data, so it is handed over directly.
        assertEquals(PackageEventReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(removed, 0).get(0).activityInfo.name);
        new PackageEventReceiver().onReceive(app, removed);
        CleanerTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent offer = shadowOf(app).getNextStartedActivity();
        assertEquals(PackageEventDialog.class.getName(), offer.getComponent().getClassName());
        assertEquals(6000, offer.getLongExtra("junkSize", 0));

        ActivityController<PackageEventDialog> first = Robolectric.buildActivity(PackageEventDialog.class, offer).setup();
        assertEquals("Removed Demo was uninstalled and left 6.0KB of files behind.",
                ((TextView) first.get().findViewById(R.id.dialog_des_tv)).getText().toString());
        // A later dialog is dismissed and the first one is rotated: the first still cleans its item.
        ActivityController<PackageEventDialog> second = Robolectric.buildActivity(PackageEventDialog.class, offer).setup();
        second.get().findViewById(R.id.dialog_button1).performClick();
        second.pause().stop().destroy();
        PackageEventDialog dialog = first.recreate().get();
        dialog.findViewById(R.id.dialog_button2).performClick();
        CleanerTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !leftover.exists();
            }
        });
        assertFalse(leftover.exists());
    }
}
