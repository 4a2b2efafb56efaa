package com.alibaba.master.mediavault.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.master.mediavault.R;
import com.alibaba.master.mediavault.VaultTestSupport;
import com.alibaba.mobile.security.libui.widget.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaVaultMainActivityTest {

    @Before
    public void setUp() throws Exception {
        VaultTestSupport.setUp();
    }

    @Test
    public void routeOpensTheVaultAndIndexExtraPicksTheVideoTab() {
        ARouter.getInstance().build("/mediavault/activity_vault_main").withInt("index", 1).navigation();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaVaultMainActivity.class.getName(), intent.getComponent().getClassName());

        MediaVaultMainActivity activity = Robolectric.buildActivity(MediaVaultMainActivity.class, intent).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tl_media_vault_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Photos", tabs.getTabAt(0).getText().toString());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_viewpager)).getCurrentItem());
        assertEquals(4, activity.getCurrentMediaType());
    }
}
