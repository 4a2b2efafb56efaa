package com.alibaba.mobile.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ali.babasecurity.appmonitor.AppMonitor;
import com.ali.babasecurity.appmonitor.c.AuthManager;
import com.alibaba.mobile.applock.app.activity.LockCompareActivity;
import com.alibaba.mobile.applock.app.activity.SecurityQuestionActivity;
import com.alibaba.mobile.applock.app.codecreater.LockCreateActivity;
import com.alibaba.mobile.applock.util.SecurityQuestionUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ResetPasscodeTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        LockTestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        LockTestSupport.createPin("2580");
    }

    private Activity answer(Intent intent, String answer) {
        Activity activity = Robolectric.buildActivity(SecurityQuestionActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.security_questions_edit_text)).setText(answer);
        activity.findViewById(R.id.submit_button).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void forgottenPasscodeIsResetThroughTheSecurityQuestion() {
        Intent set = new Intent(app, SecurityQuestionActivity.class)
                .putExtra("securityQuestionCode", 1).putExtra("securityQuestionPlace", 5);
        assertEquals(2, shadowOf(answer(set, "Rex")).getResultCode());
        assertTrue(SecurityQuestionUtils.isSecurityQuestionSet());

        Intent lock = new Intent(app, LockCompareActivity.class).putExtra("extra_lock_package_name", "com.whatsapp");
        LockCompareActivity lockActivity = Robolectric.buildActivity(LockCompareActivity.class, lock).setup().get();
        lockActivity.findViewById(R.id.itv_right_icon).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_forget_passwd).performClick();
        Intent verify = shadowOf(lockActivity).getNextStartedActivityForResult().intent;
        assertEquals(3, verify.getIntExtra("securityQuestionCode", -1));

        assertFalse(answer(verify, "Max").isFinishing());
        ShadowActivity verified = shadowOf(answer(verify, "Rex"));
        assertEquals(1, verified.getResultCode());
        shadowOf(lockActivity).receiveResult(verify, verified.getResultCode(), verified.getResultIntent());

        Intent create = shadowOf(lockActivity).getNextStartedActivity();
        assertEquals(LockCreateActivity.class.getName(), create.getComponent().getClassName());
        LockCreateActivity createActivity = Robolectric.buildActivity(LockCreateActivity.class, create).setup().get();
        LockTestSupport.typePin(createActivity, "4711");
        LockTestSupport.typePin(createActivity, "4711");
        AuthManager auth = AppMonitor.getInstance(app).getService(AuthManager.class);
        assertTrue(auth.checkPassword("4711"));
        assertFalse(auth.checkPassword("2580"));
    }
}
