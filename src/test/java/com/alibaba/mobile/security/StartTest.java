package com.alibaba.mobile.security;

import android.app.Activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.mobile.security.activity.MainHomeActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/**
 * The start command: boots the app from its launcher, saves a picture of the screen it reaches
 * (target/start.png, or -Dstart.png=FILE) and prints the screen's visible text. With
 * -Dstart.open=CLASS_NAME or -Dstart.open=/route/path it then opens that screen from the home
 * screen and shows it instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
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
    public void start() throws Exception {
        Activity screen = Start.launch();
        assertEquals(MainHomeActivity.class, screen.getClass());
        String open = System.getProperty("start.open", "");
        if (!open.isEmpty()) {
            screen = Start.open(screen, open);
        }
        Start.savePicture(screen, new File(System.getProperty("start.png", "target/start.png")));
        System.out.println("[start] screen: " + screen.getClass().getName() + "\n" + Start.visibleText(screen));
    }
}
