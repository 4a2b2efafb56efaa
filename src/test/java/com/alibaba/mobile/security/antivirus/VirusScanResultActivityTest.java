package com.alibaba.mobile.security.antivirus;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.alibaba.mobile.security.antivirus.activity.VirusScanResultActivity;
import com.alibaba.mobile.security.antivirus.bean.VirusFileInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VirusScanResultActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rowsUninstallTheAppAndDeleteTheFile() throws Exception {
        AntivirusTestSupport.initApp();
        Application app = RuntimeEnvironment.getApplication();
        File apk = AntivirusTestSupport.build(tmp.getRoot(), "com.example.marked", "code " + AntivirusTestSupport.MARKER);
        AntivirusTestSupport.install(apk, "com.example.marked");
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        File file = AntivirusTestSupport.build(download, "com.zeus.sample.deductmoney", "other code");
        // the lists as the scan page hands them on
        ArrayList<VirusFileInfo> apps = new ArrayList<VirusFileInfo>();
        apps.add(new VirusFileInfo("Test.EICAR.A", "com.example.marked", apk.getPath(), 10, 2, 1, 0, null));
        ArrayList<VirusFileInfo> files = new ArrayList<VirusFileInfo>();
        files.add(new VirusFileInfo("Trojan.DeductMoney.A", "com.zeus.sample.deductmoney", file.getPath(), 4, 1, 1, 1, null));
        Intent intent = new Intent(app, VirusScanResultActivity.class)
                .putParcelableArrayListExtra("appVirusList", apps)
                .putParcelableArrayListExtra("fileVirusList", files)
                .putExtra("virusCount", 2).putExtra("virusRiskCount", 0)
                .putExtra("virusAppCount", 1).putExtra("virusFileCount", 1)
                .putExtra("virusNeedJumpResultOkPage", false);
        VirusScanResultActivity page = Robolectric.buildActivity(VirusScanResultActivity.class, intent).setup().get();
        ExpandableListView list = (ExpandableListView) page.findViewById(R.id.expandable_listview_vsr);
        ExpandableListAdapter rows = list.getExpandableListAdapter();

        View fileRow = rows.getChildView(1, 0, true, null, list);
        fileRow.findViewById(R.id.btn_vsr_list_item_delete).performClick();
        assertFalse(file.exists());

        View appRow = rows.getChildView(0, 0, true, null, list);
        appRow.findViewById(R.id.btn_vsr_list_item_delete).performClick();
        Intent uninstall = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.marked", uninstall.getDataString());
    }
}
