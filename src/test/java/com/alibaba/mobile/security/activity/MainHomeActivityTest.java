package com.alibaba.mobile.security.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ali.money.shield.boost.BoostActivity;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.mobile.security.R;
import com.alibaba.mobile.security.Start;
import com.alibaba.mobile.security.libui.widget.CommonTitleBar;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ShellHandlers;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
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
    public void publishedConfigShowsTheOperateIconThatOpensItsPage() throws Exception {
        String url = StubServer.baseUrl() + "/terms.html";
        ShellHandlers.publish("{\"operateEnabled\":true,\"operateUrl\":\"" + url + "\"}");
        Activity home = Start.launch();

        ImageView icon = ((CommonTitleBar) home.findViewById(R.id.dg)).getRightImageView();
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(url, next.getStringExtra("url"));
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

    @Test
    public void guideArrowScrollsTheCardsUpAPage() throws Exception {
        Activity home = Start.launch();
        RecyclerView cards = (RecyclerView) home.findViewById(R.id.e8);

        home.findViewById(R.id.ow).performClick();

        assertEquals(1, ((LinearLayoutManager) cards.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
