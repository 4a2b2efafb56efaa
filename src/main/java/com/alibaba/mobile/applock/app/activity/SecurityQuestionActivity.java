/*
 * Shows the security question page for question code 1 or 3, read from the launching intent
 * together with a place value that is passed on to SecurityQuestionFragment. Callers start it with
 * launch and get back either result code 1 with a ConfirmResult boolean or result code 2 with an
 * empty intent, set through the two public result methods. A notification action clears the
 * usage_access_need_show1 preference in onCreate, and onDestroy sets it to true. isMonitorExempt
 * decides per intent from the LOCK_PAGE flag and the question code.
 */
package com.alibaba.mobile.applock.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobile.applock.R;
import com.alibaba.mobile.applock.app.fragment.SecurityQuestionFragment;
import com.alibaba.mobile.applock.log.LogUtil;
import com.alibaba.mobile.applock.util.ActivityUtils;
import com.alibaba.mobile.applock.util.PrefsUtils;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.widget.CommonTitleBar;

public class SecurityQuestionActivity extends BaseActivity {

    private final static String logTag = SecurityQuestionActivity.class.getSimpleName();

    private CommonTitleBar titleBar;

    /**
     * 从外部启动
     * @param fragment
     * @param securityQuestionCode
     * @param securityQuestionPlace
     * @param requestCode
     */
    public static void launch(Fragment fragment, int securityQuestionCode, int securityQuestionPlace, int requestCode){
        // Both values are read back in onCreate; a code other than 1 or 3 leaves the page without
        // a fragment.
        Intent intent = new Intent(fragment.getContext(), SecurityQuestionActivity.class);
        intent.putExtra("securityQuestionCode", securityQuestionCode);
        intent.putExtra("securityQuestionPlace", securityQuestionPlace);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int securityQuestionCode = -1;
        int securityQuestionPlace = -1;
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        setContentView(R.layout.applock_question_layout);
        titleBar = (CommonTitleBar)findViewById(R.id.applock_question_title);
        setupTitleBar();

        if(!ActivityUtils.isValidIntent(intent)){
            finish();
            return;
        }

        boolean flag = false;
        try{
            // A missing extra reads as false, so only launches marked as coming from the
            // notification bar are counted.
            flag = intent.getBooleanExtra("from_notify_bar", false);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(flag){
            Statistics.onEvent("send_security_question_notification");
        }

        // Only this action string clears the preference; onDestroy sets it to true again for every
        // launch, whatever the action.
        if("android.intent.action.from.Notifcation".equals(intent.getAction())){
            PrefsUtils.putBoolean("usage_access_need_show1", false).apply();
        }
        try{
            securityQuestionCode = intent.getIntExtra("securityQuestionCode", -1);
            securityQuestionPlace = intent.getIntExtra("securityQuestionPlace", -1);
        } catch (Exception e){
            e.printStackTrace();
        }

        Fragment fragment;
        switch (securityQuestionCode){
            case 1:
                fragment = new SecurityQuestionFragment(1, securityQuestionPlace);
                break;
            case 3:
                fragment = new SecurityQuestionFragment(3, securityQuestionPlace);
                break;
            // An unknown or missing code (-1) is only logged: the activity stays open with an
            // empty container, and the page-show event is not sent.
            default:
                LogUtil.error(logTag, "unknow SECURITY_QUESTION_CODE: "+securityQuestionCode);
                return;
        }
        // The fragment is added under the tag "reset" and replaces whatever the container held.
        getSupportFragmentManager().beginTransaction().replace(R.id.root_question_layout, fragment, "reset").commitAllowingStateLoss();
        Statistics.onEvent("applock_question_page_show");
    }

    public void setupTitleBar(){
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected boolean isMonitorExempt(Intent intent) {
        // An invalid intent, a LOCK_PAGE flag of true, or any code but 3 returns true; only a
        // valid intent with code 3 and no LOCK_PAGE flag returns false. For example, code 1 gives
        // true and code 3 gives false.
        if(ActivityUtils.isValidIntent(intent)){
            boolean goingon = false;
            try{
                goingon = intent.getBooleanExtra("LOCK_PAGE", false);
            }catch (Exception e){
                e.printStackTrace();
            }
            if(goingon){
                return true;
            }
            int securityQuestionCode = -1;

            try{
                securityQuestionCode = intent.getIntExtra("securityQuestionCode", -1);
            }catch (Exception e){
                e.printStackTrace();
            }

            if(securityQuestionCode == 3){
                return false;
            }
        }
        return true;
    }

    public void finishWithResetResult(){
        // Records result code 2 for the caller of launch; the result reaches that fragment's
        // onActivityResult once this activity finishes.
        setResult(2, new Intent());
    }

    public void setConfirmResult(boolean isPassed){
        Intent resultIntent = new Intent();
        // Result code 1 carries the pass or fail answer under "ConfirmResult".
        resultIntent.putExtra("ConfirmResult", isPassed);
        setResult(1, resultIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrefsUtils.putBoolean("usage_access_need_show1", true).apply();
    }

    @Override
    protected int getThemeStatusBarColor() {
        return getResources().getColor(R.color.applock_lock_create);
    }
}
