package com.alibaba.mobile.security.activity;

import android.widget.Button;
import android.widget.EditText;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.mobile.security.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.ShellHandlers;
import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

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
    public void submitStaysOffUntilBothFieldsAreFilled() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Button submit = (Button) activity.findViewById(R.id.dw);

        assertFalse(submit.isEnabled());
        ((EditText) activity.findViewById(R.id.dt)).setText("Scan is slow");
        assertFalse(submit.isEnabled());
        ((EditText) activity.findViewById(R.id.du)).setText("me@example.com");
        assertTrue(submit.isEnabled());
    }

    @Test
    public void feedbackReachesTheServerAndShowsSuccess() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.dt)).setText("Please add a dark theme");
        ((EditText) activity.findViewById(R.id.du)).setText("user@example.com");

        activity.findViewById(R.id.dw).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.h1), ShadowToast.getTextOfLatestToast());
        String advise = ShellHandlers.feedbacks().get(ShellHandlers.feedbacks().size() - 1).getString("advise");
        assertEquals("Please add a dark theme", advise);
    }

    @Test
    public void unreachableServerShowsFailureAndAllowsRetry() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.dt)).setText("Crash on start");
        ((EditText) activity.findViewById(R.id.du)).setText("user@example.com");
        Button submit = (Button) activity.findViewById(R.id.dw);
        StubServer.stop();
        try {
            submit.performClick();
            for (int i = 0; i < 100 && !submit.isEnabled(); i++) {
                Thread.sleep(50);
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        } finally {
            StubServer.start();
        }

        assertTrue(submit.isEnabled());
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.gz), ShadowToast.getTextOfLatestToast());
    }
}
