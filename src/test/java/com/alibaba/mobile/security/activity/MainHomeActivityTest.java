package com.alibaba.mobile.security.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ali.money.shield.boost.BoostActivity;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.mobile.security.R;
import com.alibaba.mobile.security.Start;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainHomeActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** ARouter keeps the application of the test that first inited it: init it with this one. */
    @Before
    public void initRouter() {
        ARouter.getInstance().destroy();
        ARouter.init(RuntimeEnvironment.getApplication());
    }

    /** ARouter keeps its first application for the JVM; let the next test's application init it again. */
    @After
    public void resetRouter() {
        ARouter.getInstance().destroy();
    }

    /** Each test sandbox loads the server class anew: free the port for the next one. */
    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void launchReachesHomeWithPagesDrawerAndCards() throws Exception {
        Activity home = Start.launch();

        assertEquals(MainHomeActivity.class, home.getClass());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.e9)).getAdapter().getCount());
        assertEquals(4, ((RecyclerView) home.findViewById(R.id.ec)).getAdapter().getItemCount());
        RecyclerView cards = (RecyclerView) home.findViewById(R.id.e8);
        assertTrue(cards.getAdapter().getItemCount() >= 10);
        assertNotNull(home.findViewById(R.id.oo));
    }

    @Test
    public void boostCardOpensTheBoostScreen() throws Exception {
        Activity home = Start.launch();

        home.findViewById(R.id.oo).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BoostActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void fourthDrawerItemOpensAbout() throws Exception {
        Activity home = Start.launch();
        RecyclerView drawer = (RecyclerView) home.findViewById(R.id.ec);

        View about = drawer.getLayoutManager().findViewByPosition(3);
        about.performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
    }
}
