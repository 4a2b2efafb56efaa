/*
 * Drives a home-screen status card that picks one of six scene states from stored virus-scan data,
 * a junk scan and memory use, then shows matching texts and sends taps to a screen for that scene.
 * onResume decides whether to rerun startAnalysis. startAnalysis settles virus states on the UI
 * thread through checkRisk. When no risk is stored, it runs checkCleanState and then
 * checkBoostState on a worker thread and posts the result back through setCurrentState.
 * setCurrentState notifies the listener, logs a show event and calls updateState, which redraws
 * the views from mRiskCount and mMemorySize while the fragment is added.
 */
package com.alibaba.mobile.security.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.ali.money.shield.AliCleaner.utils.CleanerUtil;
import com.ali.money.shield.alicleanerlib.scan.ScanTask;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.mobile.security.R;
import com.alibaba.mobile.security.antivirus.risk.ClipboardRiskChecker;
import com.alibaba.mobile.security.antiviruslib.preferences.VirusScanPrefs;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.StringUtils;
import com.alibaba.mobile.security.util.AppPreferences;
import com.alibaba.mobile.security.util.StorageUtils;

/**
 * 首页默认页面
 */
public class MainHomeDefaultPageFragment extends Fragment {

    /**
     * Keys for the per-scene repeat counters kept in AppPreferences; the clean and boost counters
     * are read and incremented in this class.
     */
    private static final String HomepageSceneTypeVirus = "virus";
    private static final String HomepageSceneTypeClean = "clean";
    private static final String HomepageSceneTypeBoost = "boost";

    /**
     * These codes double as indexes into the name array in getSceneName, so their order must match
     * it.
     */
    public static final int SceneStateAnalyzing = 0;
    public static final int SceneStateNeverScanned = 1;
    public static final int SceneStateVirusRisk = 2;
    public static final int SceneStateClean = 3;
    public static final int SceneStateBoost = 4;
    public static final int SceneStateOptimized = 5;

    public LottieAnimationView animationView;
    public Button actionButton;
    public TextView statusTextView;
    public TextView descTextView;
    public View statusLayout;

    /**
     * Stays at -1 until onCreateView sets the analyzing state; onResume skips its scene checks
     * while the value is negative.
     */
    private int mCurrentState = -1;
    private ClipboardRiskChecker mRisksChecker; // 剪贴板风险的检测类
    private VirusScanPrefs mVirusScanPreference; // 病毒扫描设置
    private int mRiskCount = 0; // 风险个数
    private long mTrushSize = 0;
    private long mMemorySize = 0;
    private float mBoostRatio = 0;
    /**
     * Non-null while an analysis worker runs, so startAnalysis does not start a second one; the
     * worker clears it when it finishes.
     */
    private volatile Thread mThread;
    private OnStateChangeListener mStateChangeListener;
    /**
     * Written by the worker thread and read through isAnalyzing, hence volatile.
     */
    private volatile boolean mAnalyzing = false;
    /**
     * Zero means no analysis has finished yet, which makes onResume start one regardless of the
     * minimum interval.
     */
    private volatile long mLastAnalysisTime = 0;

    public boolean isAnalyzing() {
        return mAnalyzing;
    }

    /**
     * The listener is given the previous state, not the new one.
     */
    public void setOnStateChangeListerer(OnStateChangeListener listener) {
        mStateChangeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cv, container, false);

        animationView = (LottieAnimationView) rootView.findViewById(R.id.oc);
        animationView.useHardwareAcceleration();

        actionButton = (Button) rootView.findViewById(R.id.og);
        statusTextView = (TextView) rootView.findViewById(R.id.oe);
        descTextView = (TextView) rootView.findViewById(R.id.of);

        statusLayout = rootView.findViewById(R.id.od);

        // The status area and the button behave the same: each logs a click with the current scene
        // name and runs performAction; updateState disables both while analyzing.
        statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Statistics.onEvent("homepage_scene_circle_click", "scene", getCurrentSceneName());
                performAction(getCurrentState());
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Statistics.onEvent("homepage_scene_button_click", "scene", getCurrentSceneName());
                performAction(getCurrentState());
            }
        });

        // Moves the state from -1 to analyzing, so the listener first receives -1, and the card
        // shows the analyzing text until startAnalysis decides a scene.
        setCurrentState(SceneStateAnalyzing);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set when the card is showing something worth refreshing: a stored risk, or the clean or
        // boost scene while the CleanerUtil interval check returns true, in which case that
        // scene's repeat counter is also incremented.
        boolean validState = false;

        if (mCurrentState >= 0) {
            int riskCount = checkRisk();
            if (mCurrentState == SceneStateVirusRisk || riskCount > 0) {
                validState = true;
            } else if (mCurrentState == SceneStateClean
                    && CleanerUtil.isCheckUpdateWithin(AppPreferences.getCleanSceneShowInterval())) {
                AppPreferences.recordSceneRepeat(HomepageSceneTypeClean, AppPreferences.getSceneRepeat(HomepageSceneTypeClean) + 1);
                validState = true;
            } else if (mCurrentState == SceneStateBoost
                    && CleanerUtil.isCleanMemoryWithin(AppPreferences.getBoostSceneShowInterval())) {
                AppPreferences.recordSceneRepeat(HomepageSceneTypeBoost, AppPreferences.getSceneRepeat(HomepageSceneTypeBoost) + 1);
                validState = true;
            }
        }

        // Without a valid state, analysis reruns only when none has finished or the minimum
        // interval has passed; for an interval of 60000, a resume 30000 ms after the last run
        // keeps the current scene.
        if (validState || mLastAnalysisTime == 0 || System.currentTimeMillis() - mLastAnalysisTime
                >= AppPreferences.getHomepageAnalysisMinInterval()) {
            startAnalysis();
        }

        // Resumes the animation paused in onPause.
        animationView.resumeAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        animationView.pauseAnimation();
    }

    public static String getSceneName(int sceneState) {
        // Any state outside 0 to 5, such as the initial -1, gets an empty name.
        String[] sceneNames = {"analyzing", "never_scanned", "virus", "clean", "boost", "optimized"};
        if (sceneState >= 0 && sceneState < sceneNames.length) {
            return sceneNames[sceneState];
        }
        return "";
    }

    public String getCurrentSceneName() {
        return getSceneName(getCurrentState());
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(int state) {
        int previousState = mCurrentState;
        mCurrentState = state;
        // The listener call and the show event fire only on a real change, while updateState runs
        // every time so new counts are redrawn even when the state is unchanged.
        if (previousState != mCurrentState) {
            if (mStateChangeListener != null) {
                mStateChangeListener.onStateChanged(previousState);
            }

            Statistics.onEvent("homepage_scene_show", "scene", getSceneName(state));
        }
        updateState();
    }

    public void updateState() {
        // The worker's posted result can arrive after detachment, and the virus-risk branch needs
        // getActivity(), so nothing is drawn unless the fragment is added.
        if (!isAdded()) {
            return;
        }

        // A state with no case here, such as -1, leaves the views as they are.
        switch (mCurrentState) {
            case SceneStateAnalyzing: {
                statusTextView.setText(R.string.i_);
                descTextView.setVisibility(View.GONE);

                statusLayout.setClickable(false);

                actionButton.setVisibility(View.INVISIBLE);
                break;
            }
            case SceneStateNeverScanned: {
                statusTextView.setText(R.string.ie);
                descTextView.setText(R.string.i9);
                descTextView.setVisibility(View.VISIBLE);

                statusLayout.setClickable(true);

                actionButton.setText(R.string.i5);
                actionButton.setVisibility(View.VISIBLE);
                break;
            }
            case SceneStateVirusRisk: {
                statusTextView.setText(R.string.id);
                // mRiskCount is whatever the latest checkRisk stored.
                descTextView.setText(String.format(getActivity().getString(R.string.i8), mRiskCount));
                descTextView.setVisibility(View.VISIBLE);

                statusLayout.setClickable(true);

                actionButton.setText(R.string.i4);
                actionButton.setVisibility(View.VISIBLE);
                break;
            }
            case SceneStateClean: {
                statusTextView.setText(R.string.ic);
                descTextView.setVisibility(View.GONE);

                statusLayout.setClickable(true);

                actionButton.setText(R.string.i3);
                actionButton.setVisibility(View.VISIBLE);
                break;
            }
            case SceneStateBoost: {
                // With a positive cache size from checkBoostState the formatted size is shown;
                // otherwise a plain text is shown and the description is hidden.
                if (mMemorySize > 0) {
                    statusTextView.setText(StringUtils.formatSize(mMemorySize));
                    descTextView.setText(R.string.i7);
                    descTextView.setVisibility(View.VISIBLE);
                } else {
                    statusTextView.setText(R.string.ib);
                    descTextView.setVisibility(View.GONE);
                }

                statusLayout.setClickable(true);

                actionButton.setText(R.string.i2);
                actionButton.setVisibility(View.VISIBLE);
                break;
            }
            case SceneStateOptimized: {
                statusTextView.setText(R.string.ia);
                descTextView.setText(R.string.i6);
                descTextView.setVisibility(View.VISIBLE);

                statusLayout.setClickable(true);

                actionButton.setText(R.string.i3);
                actionButton.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * 获取风险数量
     */
    public int getRiskCount() {
        // Reads the stored count again and overwrites mRiskCount; it returns -1 until
        // startAnalysis has created the preferences object.
        return checkRisk();
    }

    private void startAnalysis() {
        // Detached fragments have no activity to build preferences from, and a running worker
        // already covers the request.
        if (!isAdded() || mThread != null) {
            return;
        }
        if (mVirusScanPreference == null) {
            mVirusScanPreference = new VirusScanPrefs(getActivity().getApplicationContext());
        }
        // A result of -1 means never scanned, a positive result means virus risk, and 0 starts the
        // background check; for example, a stored count of 3 shows the risk scene with 3 in its
        // description.
        int riskCount = checkRisk();
        if (riskCount < 0) {
            setCurrentState(SceneStateNeverScanned);
        } else if (riskCount > 0) {
            setCurrentState(SceneStateVirusRisk);
        } else {
            setCurrentState(SceneStateAnalyzing);

            mAnalyzing = true;
            mThread = new Thread() {
                public void run() {
                    // Clean wins over boost, and checkBoostState runs only when checkCleanState
                    // returns false; if neither applies, the scene is optimized.
                    int analysisResult = checkCleanState() ? SceneStateClean : checkBoostState() ? SceneStateBoost : SceneStateOptimized;
                    mAnalyzing = false;
                    // If the fragment has lost its activity, the result is dropped, but the
                    // timestamp and thread reset below still happen.
                    Activity activity = getActivity();
                    if (activity != null) {
                        final int finalState = analysisResult;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setCurrentState(finalState);
                            }
                        });
                    }
                    // Clearing mThread after the timestamp lets the next startAnalysis call begin
                    // a new worker.
                    mLastAnalysisTime = System.currentTimeMillis();
                    mThread = null;
                }
            };
            mThread.start();
        }
    }

    private int checkRisk() {
        // Reset first, so the -1 path leaves a count of 0 for updateState.
        mRiskCount = 0;

        // 判断病毒个数
        if (mVirusScanPreference == null || mVirusScanPreference.isFirstScanForNewHome()) {
            return -1;
        }
        mRiskCount += mVirusScanPreference.getNowVirusCount();

        return mRiskCount;
    }

    private boolean checkCleanState() {
        boolean state = false;
        // The scan runs only while the clean scene has been shown fewer than its maximum count and
        // the CleanerUtil interval check is false; otherwise the size is 0 and the result is
        // false.
        if (AppPreferences.getSceneRepeat(HomepageSceneTypeClean) < AppPreferences.getCleanSceneMaxShowCnt()
                && !CleanerUtil.isCheckUpdateWithin(AppPreferences.getCleanSceneShowInterval())) {
            Activity activity = getActivity();
            if (activity == null) {
                mTrushSize = 0;
                return false;
            }
            // Runs on the worker thread; totalSize is treated as bytes by isCleanNeeded.
            ScanTask.ScanResult2 cachedResult = ScanTask.startScan(activity.getApplicationContext(), -1);
            mTrushSize = cachedResult.totalSize;
            state = StorageUtils.isCleanNeeded(mTrushSize);
        } else {
            mTrushSize = 0;
        }
        return state;
    }

    private boolean checkBoostState() {
        boolean state = false;
        if (AppPreferences.getSceneRepeat(HomepageSceneTypeBoost) < AppPreferences.getBoostSceneMaxShowCnt()
                && !CleanerUtil.isCleanMemoryWithin(AppPreferences.getBoostSceneShowInterval())) {
            // One-element array used as an out parameter that receives the used-memory fraction
            // from isMemoryLow.
            float[] usedRate = new float[1];
            usedRate[0] = 0;
            state = StorageUtils.isMemoryLow(usedRate);
            // The cache size is read only when memory is low, and boost is offered only if that
            // size is also positive.
            mMemorySize = state ? CleanerUtil.getAppCacheSize() : 0;
            mBoostRatio = usedRate[0];
            state = state && mMemorySize > 0;
        } else {
            mMemorySize = 0;
            mBoostRatio = 0;
        }
        return state;
    }

    /**
     * Analyzing and unknown states do nothing; optimized opens the same route as clean.
     */
    private void performAction(int state) {
        switch (state) {
            case SceneStateNeverScanned: {
                ARouter.getInstance().build("/antivirus/activity_scan").withInt("virus_kill_from", 0).navigation();
                break;
            }
            case SceneStateVirusRisk: {
                ARouter.getInstance().build("/antivirus/virus_scan_result").navigation();
                break;
            }
            case SceneStateClean: {
                ARouter.getInstance().build("/clean/activity_clean").navigation();
                break;
            }
            case SceneStateBoost: {
                ARouter.getInstance().build("/clean/activity_boost").navigation();
                break;
            }
            case SceneStateOptimized: {
                ARouter.getInstance().build("/clean/activity_clean").navigation();
                break;
            }
        }
    }

    /**
     * Called with the state that was just replaced.
     */
    public interface OnStateChangeListener {
        void onStateChanged(int state);
    }
}
