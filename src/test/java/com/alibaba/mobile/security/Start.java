package com.alibaba.mobile.security;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start under the Robolectric host: launches the manifest's launcher activity the way the
 * home screen app does, follows the screens it opens (the splash hands on to the home screen
 * after its 2 s), and shows a screen as a picture and as its visible text.
 */
public final class Start {
    private Start() {
    }

    /** Launches the app from its launcher entry and returns the screen it settles on. */
    public static Activity launch() throws Exception {
        showStatusBar();
        // Frames come as the clock passes each vsync, as on a phone: by default Robolectric moves
        // the clock on to the next frame whenever one is asked for, so an endless animation (the
        // scan page's, the power saver result's) would keep the looper from ever going idle.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        // The app is installed as the start runs: a phone records that time, Robolectric leaves 0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(startActivity(launcher));
    }

    /**
     * Gives the host display a phone's status bar, which Robolectric leaves out by default: the
     * windows then get its insets, as the app's translucent-status screens expect.
     */
    private static void showStatusBar() throws Exception {
        Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
        Method forDisplay = systemUi.getMethod("systemUiForDefaultDisplay");
        Field standard = systemUi.getField("STANDARD_STATUS_BAR");
        Method setBehavior = systemUi.getMethod("setStatusBarBehavior", standard.getType());
        forDisplay.setAccessible(true);
        standard.setAccessible(true);
        setBehavior.setAccessible(true);
        setBehavior.invoke(forDisplay.invoke(null), standard.get(null));
    }

    /** Opens a screen from the given one, by activity class name or by route path. */
    static Activity open(Activity from, String target) throws Exception {
        if (target.startsWith("/")) {
            ARouter.getInstance().build(target).navigation(from);
        } else {
            from.startActivity(new Intent(from, Class.forName(target)));
        }
        return follow(from);
    }

    /** Runs the main looper for the given time, letting background work post its results. */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        shadowOf(getMainLooper()).idle();
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Starts each activity that the current screen opens, until one opens no other. */
    static Activity follow(Activity screen) throws Exception {
        for (int i = 0; i < 10; i++) {
            settle(300);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                if (next != null) {
                    System.out.println("[start] opened outside the app: " + next);
                }
                break;
            }
            screen = startActivity(next);
        }
        settle(500);
        return screen;
    }

    private static Activity startActivity(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("[start] " + cls.getName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Draws the screen's window into a PNG file. */
    static void savePicture(Activity screen, File file) throws IOException {
        View decor = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] picture: " + file.getAbsolutePath());
    }

    /** The text of the screen's shown text views, one a line, in the order of the view tree. */
    static String visibleText(Activity screen) {
        StringBuilder text = new StringBuilder();
        collectText(screen.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), text);
            }
        }
    }
}
