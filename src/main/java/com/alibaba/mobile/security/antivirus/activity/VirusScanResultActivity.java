/*
 * Shows the outcome of a virus scan as three always-expanded groups (infected apps, infected files
 * and risk items such as real-time protection being off, a pending virus database update or
 * clipboard content) and lets the user uninstall, delete, fix or ignore each entry. Counts come
 * from intent extras, then from VirusScanPrefs, and the lists come from the intent or from
 * serialized cache files. Uninstalls leave the activity, so a preference flag and the static
 * position fields mark work in progress, and onResume reloads data, drops entries that are already
 * gone and refreshes the header and colors. Once no issue or risk remains, it either routes to the
 * result-OK page or switches to the safe layout with tip stubs and an optional rating view.
 */
package com.alibaba.mobile.security.antivirus.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.money.sheild.rwj.api.UpdateRequest;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.mobile.security.antivirus.R;
import com.alibaba.mobile.security.antivirus.bean.VirusCachePaths;
import com.alibaba.mobile.security.antivirus.bean.VirusFileInfo;
import com.alibaba.mobile.security.antivirus.bean.VirusFileInfoS;
import com.alibaba.mobile.security.antivirus.bean.VirusScanItem;
import com.alibaba.mobile.security.antivirus.listener.ResultListener;
import com.alibaba.mobile.security.antivirus.risk.ClipboardRiskChecker;
import com.alibaba.mobile.security.antivirus.update.UpdateManager;
import com.alibaba.mobile.security.antivirus.util.AppUtils;
import com.alibaba.mobile.security.antivirus.util.ClipboardUtils;
import com.alibaba.mobile.security.antivirus.util.FileUtils2;
import com.alibaba.mobile.security.antivirus.util.UpdateUtils;
import com.alibaba.mobile.security.antiviruslib.preferences.VirusScanPrefs;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.ConditionChecker;
import com.alibaba.mobile.security.common.util.PackageUtils;
import com.alibaba.mobile.security.libui.util.SystemBarHelper;
import com.alibaba.mobile.security.libui.activity.BaseActivity;
import com.alibaba.mobile.security.libui.widget.IconTextView;
import com.alibaba.mobile.security.libui.widget.RateView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered under this ARouter path so other modules can open it by route. parseIntentData reads
 * the flag extras and loadVirusData reads the count and list extras that callers attach.
 */
@Route(path = "/antivirus/virus_scan_result")
public class VirusScanResultActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "VirusScanResultActivity";

    // title
    private RelativeLayout resultLayout, titleLayout;
    /**
     * Found once in initViews; taps go to onClick, which saves data and finishes the activity.
     */
    private IconTextView backButton;
    private TextView titleText;
    private RelativeLayout settingLayout;
    /**
     * Visible only when prefs report both hasUpdate and hasReadSettingBtn; clearSettingRedDot
     * hides it again when the settings entry is tapped or an update succeeds.
     */
    private ImageView settingRedDot;

    // textView
    private TextView smallTipsText, bigTipsText;
    // ScrollLayout
    private LinearLayout scrollLayout;

    // expandable listview
    private ExpandableListView expandableListView;

    /**
     * The button and its surrounding frame share one branch in onClick. setUiTips and
     * saveScanStatus show them only while there are no risks and at most one infected app.
     */
    private Button handleButton;
    private RelativeLayout handleFrame;

    /**
     * Cached in initViews; getVirusTypeName reads its strings from here, so it must not run before
     * initViews.
     */
    private Resources resources;

    // count for virus
    private int countIssue = 0, countApp = 0, countFile = 0, countRisks = 0;
    /**
     * Assigned only when the rate stub is inflated in changeUiAfterHandleAll; otherwise it stays
     * null.
     */
    private RateView rateView;

    // list data
    private List<VirusScanItem> groupData;
    /**
     * Infected apps shown as group 0, taken from the intent or the app cache file.
     * performApkDeleteStatus removes entries whose package is no longer installed.
     */
    private ArrayList<VirusFileInfo> listAppVirus;
    /**
     * Infected files shown as group 1. performFileDeleteStatus removes entries whose path no
     * longer exists.
     */
    private ArrayList<VirusFileInfo> listFileVirus;
    /**
     * Risk rows shown as group 2 and rebuilt from scratch by makeRisksList. Each entry's apkOrFile
     * holds the kind: 2 for real-time protection, 3 for a database update, 4 for clipboard
     * content.
     */
    private ArrayList<VirusFileInfo> listRisk;

    /**
     * Indexed by group position: 0 for apps, 1 for files and 2 for the status/risk group, the same
     * order the adapter uses.
     */
    private int[] groupTitleIds = {R.string.antivirus_scan_result_app_risky,
                                   R.string.antivirus_scan_result_file_risky,
                                   R.string.antivirus_scan_result_status_risky};
    /**
     * Static, so every instance shares them. -1 means nothing is pending; 0 means an uninstall or
     * deletion was started and the matching perform*DeleteStatus method should reconcile the list.
     * onDestroy resets both. positionRiskItem holds the index of the risk row whose action button
     * was last tapped.
     */
    private static int positionPerformingApp = -1, positionPerformingFile = -1, positionRiskItem = -1;
    /**
     * Null until setupAdapter runs; every notifyDataSetChanged call checks it first.
     */
    private NormalExpandableListAdapter listAdapter;

    /**
     * hasVirusProcessing mirrors the preference flag that is set when an app uninstall starts.
     * isAutoProcessingAll is true from a "handle all" tap until the end of the next onResume, and
     * while it is set loadVirusData is skipped.
     */
    private boolean hasVirusProcessing = false, isAutoProcessingAll = false,
        hasPerformedVirus2 = false, needJumpResultOK = true, needShowRateUs = false;

    /**
     * Serializable copies of the two lists. They exist only to be written to or read from the
     * cache files.
     */
    private ArrayList<VirusFileInfoS> cachedAppVirusList, cachedFileVirusList;
    /**
     * One map reused for every statistics event and cleared before each use, so no parameters leak
     * from one event to the next.
     */
    HashMap<String, String> statParams = new HashMap<String, String>();
    /**
     * Preference wrapper. Most methods create it lazily when it is null, and loadVirusData
     * replaces it on every call.
     */
    private VirusScanPrefs antivirusManager;
    /**
     * ignoreDbUpdate and ignoreClipboard start from intent extras and are set again when the user
     * ignores those risks; makeRisksList skips a risk while its flag is true.
     */
    private boolean hasPerformedVirus = false, hasOpenedAlready = false, ignoreDbUpdate = false,
        ignoreClipboard = false,fromVirusKill=false;
    /**
     * Kept as fields because a ViewStub cannot be found by id once it has been inflated.
     * initTipStubs looks them up while they still exist.
     */
    private ViewStub recommendStub, tipsStub;

    /**
     * Builds the views and reads the processing flag, but leaves data loading to onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate time1 = " + System.currentTimeMillis());
        parseIntentData();
        initViews();

        checkVirusProcessing();

        // A saved state means this instance is recreated after having been shown before, so it is
        // treated like a return from an uninstall.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("hasOpenedAlready")) {
                hasOpenedAlready = true;
                Log.d(TAG, "onCreate - hasOpenedAlready = " + hasOpenedAlready);
                // listAppVirus is still null here, so performApkDeleteStatus only logs.
                // positionPerformingApp stays 0, and the real reconcile happens after
                // loadVirusData in onResume.
                positionPerformingApp = 0;
                performApkDeleteStatus();
            }
        }

        // Storage permission is requested up front unless the virus-kill flow opened the screen.
        // The -1 argument means no deletion follows a grant.
        if (!fromVirusKill) {
            requestStoragePermission(-1);
        }
        Log.d(TAG, "onCreate time2 = " + System.currentTimeMillis());
    }

    /**
     * The hasOpenedAlready flag is what onCreate checks to reconcile the app list after
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState - start");
        outState.putBoolean("hasOpenedAlready", true);
        outState.putInt("virusAppCount", countApp);
        outState.putInt("virusCount", countIssue);
        outState.putInt("virusRiskCount", countRisks);
        super.onSaveInstanceState(outState);
    }

    /*
     * get intent data
     */
    private void parseIntentData() {
        // Any failure reading the extras is only printed, and the fields keep their declared
        // defaults, for example needJumpResultOK stays true.
        try {
            needJumpResultOK = getIntent().getBooleanExtra("virusNeedJumpResultOkPage", true);
            ignoreDbUpdate = getIntent().getBooleanExtra("virusIgnoreDBUpdate", false);
            ignoreClipboard = getIntent().getBooleanExtra("virusIgnoreClipboard", false);
            fromVirusKill=getIntent().getBooleanExtra("virus_kill_from",false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getIntentData - needJumpResultOK = " + needJumpResultOK);
    }

    /**
     * Inflates the layout and binds the views. Each lookup is guarded by a null check, so click
     * listeners are registered only when a view is first found.
     */
    private void initViews() {
        setContentView(R.layout.activity_virus_scan_result);
        resources = getResources();
        // init title Bar
        if (resultLayout == null) {
            resultLayout = (RelativeLayout) findViewById(R.id.all_antivirus_result);
        }
        if (titleLayout == null) {
            titleLayout = (RelativeLayout) findViewById(R.id.vsr_title);
        }

        if (backButton == null) {
            backButton = (IconTextView) findViewById(R.id.btn_topbar_back);
            backButton.setOnClickListener(this);
        }

        if (titleText == null) {
            titleText = (TextView) findViewById(R.id.txt_topbar_title);
        }
        titleText.setText(R.string.antivirus_moudule_name);

        if (settingLayout == null) {
            settingLayout = (RelativeLayout) findViewById(R.id.layout_topbar_setting);
            settingLayout.setClickable(true);
            settingLayout.setOnClickListener(this);
        }

        if (settingRedDot == null) {
            settingRedDot = (ImageView) findViewById(R.id.img_topbar_setting_reddot);
        }

        if (antivirusManager == null) {
            antivirusManager = new VirusScanPrefs(getApplicationContext());
        }

        // The red dot depends on two preferences: it is shown only when an update exists and
        // hasReadSettingBtn is true, and hidden when no update exists.
        if (antivirusManager.hasUpdate()) {
            if (antivirusManager.hasReadSettingBtn()) {
                settingRedDot.setVisibility(View.VISIBLE);
            }
        } else {
            settingRedDot.setVisibility(View.GONE);
        }

        handleButton = (Button) findViewById(R.id.btn_antivirus_result_handle);
        handleButton.setOnClickListener(this);

        handleFrame = (RelativeLayout) findViewById(R.id.frame_btn_antivirus_result_handle);
        handleFrame.setOnClickListener(this);

        bigTipsText = (TextView) findViewById(R.id.txt_antivirus_result_big_tips);
        smallTipsText = (TextView) findViewById(R.id.txt_antivirus_result_small_tips);
        // Stubs must be found now, before anything inflates them, because inflation removes them
        // from the view tree.
        initTipStubs();
    }

    /**
     * The status bar color follows the counts. Example: countIssue 1 and countApp 1 give the virus
     * color; countRisks 2 with no apps or files gives the risk color; countIssue 3 with countApp
     * and countFile both 0 falls through to the base color.
     */
    @Override
    protected int getStatusBarColor() {
        if ((countIssue > 0 && countApp > 0) || countFile > 0 ) {
            return getResources().getColor(R.color.colorTitleHasVirus);
        } else if (countRisks > 0 && countApp <= 0 && countFile<=0) {
            return getResources().getColor(R.color.colorTitleHasRisk);
        } else {
            return super.getStatusBarColor();
        }
    }

    /**
     * get the virus data
     */
    private void loadVirusData() {
        // Runs on each onResume unless a "handle all" pass is in progress. It decides between the
        // safe layout and the grouped list, then rebuilds the groups and the adapter.
        Log.d(TAG, "getVirusData - start");
        antivirusManager = new VirusScanPrefs(getApplication().getApplicationContext());
        statParams.clear();
        // The statistics value is 0 when fresh scan results are used and 1 when cached results are
        // used.
        if (antivirusManager != null && !antivirusManager.shouldUseCachedScanResult()) {
            statParams.put("value", "0");
        } else {
            statParams.put("value", "1");
        }
        Statistics.onEvent("antivirus_result_opened", statParams);

        Intent intent = getIntent();

        // Each count is read from the intent only while it is still 0, so a nonzero value kept
        // from an earlier pass stays as it is.
        if (countIssue == 0) {
            Log.d(TAG, "getVirusData - get countIssue");
            countIssue = intent.getIntExtra("virusCount", 0);
        }
        if (countApp == 0) {
            Log.d(TAG, "getVirusData - get countApp");
            countApp = intent.getIntExtra("virusAppCount", 0);
        }

        if (countFile == 0) {
            Log.d(TAG, "getVirusData - get countFile");
            countFile = intent.getIntExtra("virusFileCount", 0);
        }

        if (countRisks == 0) {
            Log.d(TAG, "getVirusData - get countRisks");
            countRisks = intent.getIntExtra("virusRiskCount", 0);
        }

        // Falls back to the risk count stored at the last save when neither the field nor the
        // intent provides one.
        if (countRisks == 0) {
            countRisks = antivirusManager.getNowRiskCount();
        }
        Log.d(TAG, "getVirusData - countIssue from intent = " + countIssue + " countRisks = " + countRisks);
        // With still no issue count, getScanStatus replaces countIssue, countApp and countFile
        // with the values persisted by saveScanStatus.
        if (countIssue == 0) {
            getScanStatus();
        }

        // Recomputes listRisk from the current settings and clipboard, and replaces countRisks
        // with the number of risk items found now.
        makeRisksList();

        // if scan result is safe, inflate recommend callrecord/tips
        Log.d(TAG, "getVirusData - countIssue from local = " + countIssue + ", countApp = " + countApp + ", countFile = "
            + countFile);
        // Safe case: nothing found. inflate throws once a stub is already inflated, and that
        // exception is swallowed, so repeated onResume calls do no harm.
        if (countIssue <= 0 && countRisks <= 0) {
            if(tipsStub != null){
            	try {
            		tipsStub.inflate();
            	} catch (Exception e) {
				}
            }
            if(recommendStub != null){
            	try {
            		recommendStub.inflate();
            	} catch (Exception e) {
				}
            }
            
            handleFrame.setVisibility(View.GONE);
            changeBackground(0);
            needShowRateUs = false;
        } else {
            // Issues or risks exist. The background moves to risk (1) and then to danger (2) when
            // there are viruses, so danger wins when both apply.
            needShowRateUs = true;
            if (countRisks > 0) {
                changeBackground(1);
                handleButton.setVisibility(View.GONE);
                handleFrame.setVisibility(View.GONE);
            }
            if (countIssue > 0) {
                changeBackground(2);
            }
            // A transparent top bar lets the risk or danger background drawable show behind it.
            titleLayout.setBackgroundResource(R.color.transparent);
            // Also creates a fresh groupData, so the groups are rebuilt from empty on every call.
            initScanList();

            /*
			 * if the intent carries no app virus list, use the local cache
			 * 0:app,1:file
			 */
            listAppVirus = intent.getParcelableArrayListExtra("appVirusList");
            // When the intent carries no app list but the count says infected apps exist, the list
            // is read back from the app cache file.
            if ((listAppVirus == null || listAppVirus.size() == 0) && countApp > 0) {
                getVirusInfoFromLocal(0);
            }

            // add app virus item
            Log.d(TAG, "getVirusData - countApp from local = " + countApp + " countRisks = " + countRisks);
            // The single-item handle button is hidden when there are two or more apps or any risk.
            if (countApp > 1 || countRisks > 0) {
                handleButton.setVisibility(View.GONE);
                handleFrame.setVisibility(View.GONE);
            }

            // The item's count field holds a color resource id, not a number: red when the app
            // list has entries and green otherwise.
            VirusScanItem virusScanItem = new VirusScanItem();
            virusScanItem.title = getResources().getString(groupTitleIds[0]);
            if (listAppVirus != null && listAppVirus.size() > 0) {
                for (VirusFileInfo vfi : listAppVirus) {
                    Log.d(TAG, "VFI - app : " + vfi.toString());
                }
                virusScanItem.summary = getResources().getString(
                        R.string.antivirus_scan_result_danger);
                virusScanItem.count = R.color.redScan;
            } else {
                virusScanItem.summary = getResources().getString(
                		R.string.antivirus_scan_result_safe);
                virusScanItem.count = R.color.greenScan;
            }

            // add to groupData
            groupData.add(virusScanItem);

            // fileList
            if (listAppVirus == null || countIssue > listAppVirus.size()) {
                // Reached only when the app list is absent or countIssue exceeds its size.
                // Example: 3 issues with 2 apps leaves 1 for files. Otherwise listFileVirus keeps
                // whatever value it already had.
                listFileVirus = intent.getParcelableArrayListExtra("fileVirusList");
                if ((listFileVirus == null || listFileVirus.size() == 0) && countFile > 0) {
                    getVirusInfoFromLocal(1);
                }
            }

            // File group item, red or green under the same rule as the app group.
            VirusScanItem virusScanItem1 = new VirusScanItem();
            virusScanItem1.title = getResources().getString(groupTitleIds[1]);
            if (listFileVirus != null && listFileVirus.size() > 0) {
                for (VirusFileInfo vfi : listFileVirus) {
                    Log.d(TAG, "VFI - file : " + vfi.toString());
                }
                virusScanItem1.summary = getResources().getString(
                        R.string.antivirus_scan_result_danger);
                virusScanItem1.count = R.color.redScan;
            } else {
                virusScanItem1.summary = getResources().getString(
                        R.string.antivirus_scan_result_safe);
                virusScanItem1.count = R.color.greenScan;
            }

            // add to groupData
            groupData.add(virusScanItem1);

            // add status group
            addStatusGroup();

            // The adapter is built over the three lists as they stand now, so it must come after
            // all three groups are added.
            setupAdapter();
        }

        // The intent extra overrides the needShowRateUs value set just above, and defaults to
        // false.
        needShowRateUs = intent.getBooleanExtra("virusNeedShowRate", false);
        // After a return from an uninstall, reconciles the app list now that it has been loaded.
        if (hasOpenedAlready) {
            Log.d(TAG, "getVirusData - hasOpenedAlready = " + hasOpenedAlready);
            positionPerformingApp = 0;
            performApkDeleteStatus();
        }
        Log.d(TAG, "getVirusData - end");
    }

    /**
     * The scroll stub is inflated on the first call only; later inflate calls throw, the exception
     * is swallowed, and the inflated views are then found by their own ids.
     */
    private void initScanList() {
        ViewStub scrollStub = (ViewStub) findViewById(R.id.vs_antivirus_result_scroll);
        try {
        	scrollStub.inflate();
		} catch (Exception e) {
		}
        
        scrollLayout = (LinearLayout) findViewById(R.id.ll_antivirus_result_scroll);

        expandableListView = (ExpandableListView) findViewById(R.id.expandable_listview_vsr);
        expandableListView.setGroupIndicator(null);

        expandableListView.setDivider(null);

        // A new list each call, which setupAdapter later hands to a new adapter.
        groupData = new ArrayList<VirusScanItem>();
    }

    /**
     * Rebuilds listRisk first, which also fires its statistics events again, so the status group
     * summary matches the current countRisks.
     */
    private void addStatusGroup() {
        makeRisksList();

        VirusScanItem virusScanItem2 = new VirusScanItem();
        virusScanItem2.title = getResources().getString(groupTitleIds[2]);
        if (countRisks > 0) {
            virusScanItem2.summary = getResources().getString(
                    R.string.antivirus_scan_result_risky);
            virusScanItem2.count = R.color.redScan;
        } else {
            virusScanItem2.summary = getResources().getString(
                    R.string.antivirus_scan_result_safe);
            virusScanItem2.count = R.color.greenScan;
        }
        groupData.add(virusScanItem2);
    }

    /**
     * Builds the risk list: real-time protection (2), virus db update (3), clipboard (4).
     */
    private void makeRisksList() {
        // Starts from an empty list and adds at most one item of each kind, in the order 2, 3, 4.
        listRisk = new ArrayList<VirusFileInfo>();
        int riskType = 0;
        ClipboardRiskChecker clipboardRiskChecker = new ClipboardRiskChecker(getApplication());

        // The real-time protection item is added only when the checker's isRiskFound is false and
        // isRtpDisabled is false. Because it is added first, it sits at index 0, which
        // checkRtpRiskStatus relies on.
        if (clipboardRiskChecker.isRiskFound() || isRtpDisabled()) {
        } else {
            // realtime
            Log.d(TAG, "makeRisksList - rtp");
            VirusFileInfo vfi = new VirusFileInfo(null, null, null, 0, 0, 0, 2, null);
            listRisk.add(vfi);
            riskType++;
            recordStatEvent("antivirus_rtp_show", -1);
        }
        // The database update item needs the checker's checkRisks to be true and ignoreDbUpdate to
        // be false.
        if (clipboardRiskChecker.checkRisks() && !ignoreDbUpdate) {
            // update
            Log.d(TAG, "makeRisksList - update");
            VirusFileInfo vfi = new VirusFileInfo(null, null, null, 0, 0, 0, 3, null);
            listRisk.add(vfi);
            riskType++;
            recordStatEvent("antivirus_virusdb_show", -1);
        }
        // The clipboard item carries the text of the first clip item as its tips string, which the
        // risk row displays.
        if (clipboardRiskChecker.hasClipboardContext() && !ignoreClipboard) {
            // clipboard
            Log.d(TAG, "makeRisksList - clipboard");
            VirusFileInfo vfi = new VirusFileInfo(null, null, null, 0, 0, 0, 4, clipboardRiskChecker.getClipData()
                    .getItemAt(0).getText().toString());
            listRisk.add(vfi);
            riskType++;
            recordStatEvent("antivirus_clipboard_show", -1);
        }
        // countRisks becomes the number of items just added, from 0 to 3.
        countRisks = riskType;
        if (countRisks > 0) {
            recordStatEvent("antivirus_found_risks", 1);
        } else {
            recordStatEvent("antivirus_found_risks", 0);
        }
        // Refreshes the header texts and the handle button from the new countRisks.
        setUiTips(false);
    }

    /**
     * The adapter keeps references to these list objects, so later removals from the same lists
     * followed by notifyDataSetChanged update the rows.
     */
    private void setupAdapter() {
        listAdapter = new NormalExpandableListAdapter(this, groupData, listAppVirus, listFileVirus, listRisk);
        expandableListView.setAdapter(listAdapter);

        // the expand all the group list
        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            // Every group starts expanded.
            expandableListView.expandGroup(i);
        }

        // the group onClick Event will return true
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                // Returning true consumes the group click, so a tap can never collapse a group.
                return true;
            }
        });
    }

    /**
     * check storage permission
     */
    private void requestStoragePermission(final int pos) {
        Log.d(TAG, "permissionAdapterToScanFile - SDK_INT = " + Build.VERSION.SDK_INT);
        // Below Android M, storage is granted at install time and nothing happens here. For that
        // case performHandleAll calls deleteAllVirusFiles itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // When the permission is missing, it is requested with code 1 and any deletion
                // waits for onRequestPermissionsResult. When it is granted and pos is 1, the
                // "handle all" file deletion starts right away.
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Toast.makeText(this, "Please grant the permission this time", Toast.LENGTH_LONG).show();
                    }

                    requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
                    statParams.clear();
                    statParams.put("from", "1");
                    Statistics.onEvent("show_permission_write_external_storage", statParams);
                } else {
                    Log.d(TAG, "onClick granted");
                    if (pos == 1) {
                        deleteAllVirusFiles();
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "startAppScan - Exception = " + e.toString());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the only request code this class uses.
        if (requestCode == 1) {
            try {
                // Only the first entry is checked, since only WRITE_EXTERNAL_STORAGE is ever
                // requested.
                if (permissions != null && grantResults != null && permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onClick granted");
                    statParams.clear();
                    statParams.put("result", "1");
                    Statistics.onEvent("result_permission_write_external_storage", statParams);
                    // positionPerformingFile is 0 only when performHandleAll was waiting on this
                    // permission before deleting files.
                    if (positionPerformingFile == 0) {
                        deleteAllVirusFiles();
                    }

                } else {
                    Log.d(TAG, "onRequestPermissionsResult no permission!");
                    statParams.clear();
                    statParams.put("result", "0");
                    Statistics.onEvent("result_permission_write_external_storage", statParams);
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, "onRequestPermissionsResult: e = " + e.toString());
            } catch (Exception e) {
                Log.e(TAG, "onRequestPermissionsResult: e = " + e.toString());
            }
        }
    }

    /**
     * Brings the real-time protection risk row in line with the current settings after the user
     * returns, for example from the settings screen. Called on every onResume.
     */
    private void checkRtpRiskStatus() {
        Log.d(TAG, "checkRTPRiskStatusFromSettings");
        if (antivirusManager == null) {
            antivirusManager = new VirusScanPrefs(getApplicationContext());
        }

        if (listRisk != null && listRisk.size() > 0) {
            // The real-time protection item is always at index 0 when present, because
            // makeRisksList adds it first and addRtpRiskItem inserts it at 0.
            if (listRisk.get(0).apkOrFile == 2) {
                Log.d(TAG, "checkRTPRiskStatusFromSettings - 1");
                // Protection is now switched on or marked ignored, so the row is removed. If
                // nothing remains, the status group turns safe and the whole screen shows the safe
                // state.
                if (antivirusManager.getRealTimeProtectionSwitch() || isRtpDisabled()) {
                    Log.d(TAG, "checkRTPRiskStatusFromSettings - remove rtp item");
                    removeRiskItem(0);
                    if (countRisks <= 0 && countIssue <= 0) {
                        setGroupStatus(2, true);
                        changeScanResultUiStatus(true);
                    } else if (countRisks == 0 && countIssue > 0) {
                        changeBackground(2);
                    }
                }

                // With no infected apps or files, the tip stubs are inflated but kept hidden, and
                // the header shows the risk state.
                if (countApp <= 0 && countFile <= 0) {
                    initTipStubs();
                    inflateTipStubs();
                    recommendStub.setVisibility(View.GONE);
                    tipsStub.setVisibility(View.GONE);
                    changeScanResultUiStatus(false);
                }
            } else {
                Log.d(TAG, "checkRTPRiskStatusFromSettings - 2");
                // The first item is some other risk, so a real-time protection row is inserted
                // when protection is off and not ignored.
                if (!antivirusManager.getRealTimeProtectionSwitch() && !isRtpDisabled()) {
                    Log.d(TAG, "checkRTPRiskStatusFromSettings - add rtp item");
                    addRtpRiskItem();
                    changeScanResultUiStatus(false);
                }
            }
        } else if (listRisk != null && listRisk.size() == 0) {
            // Empty risk list: the row is added back only when protection is off and not ignored,
            // and the status group turns risky.
            if (!antivirusManager.getRealTimeProtectionSwitch() && !isRtpDisabled()) {
                Log.d(TAG, "checkRTPRiskStatusFromSettings - 3");
                addRtpRiskItem();
                setGroupStatus(2, false);
                changeScanResultUiStatus(false);
            }
        }
    }

    /**
     * Inserts at 0 to keep the real-time protection item first, then raises countRisks by one to
     * match.
     */
    private void addRtpRiskItem() {
        VirusFileInfo vfi = new VirusFileInfo(null, null, null, 0, 0, 0, 2, null);
        listRisk.add(0, vfi);
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        countRisks = countRisks + 1;
    }

    /**
     * Position 2 is the status group. Calls with a null groupData or an out-of-range position do
     * nothing, for example after the safe layout was chosen and no groups were built.
     */
    private void setGroupStatus(int position, boolean isSafe) {
        if (groupData != null && position < groupData.size()) {
            if (isSafe) {
                groupData.get(position).summary = getResources().getString(
                        R.string.antivirus_scan_result_safe);
                groupData.get(position).count = R.color.greenScan;
            } else {
                groupData.get(position).summary = getResources().getString(
                        R.string.antivirus_scan_result_risky);
                groupData.get(position).count = R.color.redScan;
            }
        }
    }

    /**
     * Runs in onResume before loadVirusData, so it works on the risk list from the previous pass.
     * A stored database risk status of 1 sets ignoreDbUpdate, which keeps the next makeRisksList
     * from adding the update row.
     */
    private void checkDbUpdateFromSettings() {
        Log.d(TAG, "checkDBUppdateFromSettings");
        if (antivirusManager == null) {
            antivirusManager = new VirusScanPrefs(getApplicationContext());
        }

        if (antivirusManager.getRiskStatusDb() == 1) {
            Log.d(TAG, "checkDBUppdateFromSettings - RiskStatusDB = " + antivirusManager.getRiskStatusDb());
            ignoreDbUpdate = true;
        } else {
            if (listRisk != null && listRisk.size() > 0) {
                // When a row is present but prefs no longer report an update, the stale update row
                // is removed, and the status group turns safe if it was the last risk.
                int position = findRiskIndex(3);
                // remove the update item if no update is pending
                if (!(position == -1)) {
                    if (!antivirusManager.hasUpdate()) {
                        removeRiskItem(position);
                        if (countRisks == 0) {
                            setGroupStatus(2, true);
                        }
                        return;
                    }

                }
            }
        }
    }

    /**
     * Returns the index of the last entry with the given apkOrFile, or -1 when none matches or the
     * list is empty. Example: kinds [2, 3] with type 3 gives 1.
     */
    private int findRiskIndex(int type) {
        int position = -1;
        if (listRisk != null && listRisk.size() > 0) {
            for (int i = 0; i < listRisk.size(); i++) {
                if (listRisk.get(i).apkOrFile == type) {
                    position = i;
                }
            }
        }
        return position;
    }

    /**
     * Removes the row when the index is valid, then lowers countRisks by one and posts message 0
     * so messageHandler refreshes the header on its next turn.
     */
    private void removeRiskItem(int position) {
        try {
            if (listRisk.size() > 0 && position < listRisk.size()) {
                listRisk.remove(position);
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        countRisks = countRisks - 1;
        messageHandler.sendEmptyMessage(0);
    }

    /**
     * Stores the ignore flag as true and the real-time protection risk status as 1. From then on
     * isRtpDisabled returns true and makeRisksList leaves the row out.
     */
    private void enableRtp() {
        if (antivirusManager == null) {
            antivirusManager = new VirusScanPrefs(getApplicationContext());
        }
        antivirusManager.setRealTimeProtectionIgnore(true);
        antivirusManager.setRiskStatusRtp(1);
    }

    /**
     * Returns the stored ignore flag; true means the real-time protection row must not be shown.
     */
    private boolean isRtpDisabled() {
        if (antivirusManager == null) {
            antivirusManager = new VirusScanPrefs(getApplicationContext());
        }
        return antivirusManager.getRealTimeProtectionIgnore();
    }

    /**
     * Sets the header texts from the counts. Example: countIssue 2 and countRisks 1 show "3" with
     * the plural string. With no issues and no risks, it hands over to changeUiAfterHandleAll
     * unless a "handle all" pass is still running.
     */
    private void setUiTips(boolean hasAppOperated) {
        Log.d(TAG, "setUITips start - countRisks = " + countRisks + " countIssue = " + countIssue);

        try {
            if (countIssue > 0) {
                Log.d(TAG, "setUITips start - 1");
                bigTipsText.setText(R.string.antivirus_scan_result_status_danger);
                if (countIssue + countRisks == 1) {
                    smallTipsText.setText((countIssue + countRisks) + " "
                            + getResources().getString(R.string.antivirus_scan_result_issue));
                } else {
                    smallTipsText.setText((countIssue + countRisks) + " "
                            + getResources().getString(R.string.antivirus_scan_result_issues));
                }

                // Issue,and apps count<=1
                if (countRisks <= 0 && countApp <= 1 && countApp >= 0) {
                    Log.d(TAG, "setUITips start - 2");
                    handleFrame.setVisibility(View.VISIBLE);
                    handleButton.setVisibility(View.VISIBLE);
                    handleButton.setText(R.string.antivirus_scan_result_handle);
                } else {
                    Log.d(TAG, "setUITips start - 3");
                    handleFrame.setVisibility(View.GONE);
                }
            } else if (countRisks > 0) {
                if (countRisks > 0) {
                    changeBackground(1);
                    handleButton.setVisibility(View.GONE);
                    handleFrame.setVisibility(View.GONE);
                }
                bigTipsText.setText(R.string.antivirus_scan_result_risky);
                if (countRisks == 1) {
                    smallTipsText.setText(countRisks + " "
                            + getResources().getString(R.string.antivirus_scan_result_issue));
                } else {
                    smallTipsText.setText(countRisks + " "
                            + getResources().getString(R.string.antivirus_scan_result_issues));
                }

                // issue operated
                handleFrame.setVisibility(View.GONE);

                if (scrollLayout != null) {
                    scrollLayout.setVisibility(View.VISIBLE);
                }

                // Risks only: the tip stubs are inflated and then hidden, so they exist but stay
                // out of view while risks remain.
                initTipStubs();
                inflateTipStubs();
                recommendStub.setVisibility(View.GONE);
                tipsStub.setVisibility(View.GONE);
            } else {
                if (!isAutoProcessingAll) {
                    changeUiAfterHandleAll(hasAppOperated);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "setUITips Exception - " + e.toString());
        }
        Log.d(TAG, "setUITips end");
    }

    @Override
    public void onClick(View v) {
        // The settings entry, the handle button or frame, and the back button are the only views
        // registered with this listener.
        final int id = v.getId();
        if (id == R.id.layout_topbar_setting) {
            // Acknowledges the update dot before opening the settings screen.
            clearSettingRedDot();

            statParams.clear();
            statParams.put("value", "0");
            Statistics.onEvent("antivirus_lib_update", statParams);
            Intent intent = new Intent(VirusScanResultActivity.this, VirusScanSettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.btn_antivirus_result_handle || id == R.id.frame_btn_antivirus_result_handle) {
            // With issues, starts the "handle all" pass. Without issues, the button just saves the
            // state and closes.
            if (countIssue > 0) {
                performHandleAll();
            } else {
                saveDataToLocal(true);
                finish();
            }
        } else if (id == R.id.btn_topbar_back) {
            saveDataToLocal(true);
            finish();
        }
    }

    /**
     * Does nothing unless an update is pending. Otherwise it stores hasReadSettingBtn as false,
     * which keeps initViews from showing the dot again.
     */
    private void clearSettingRedDot() {
        if (antivirusManager == null) {
            antivirusManager = new VirusScanPrefs(getApplicationContext());
        }
        if (antivirusManager.hasUpdate()) {
            antivirusManager.setReadSettingBtn(false);
            settingRedDot.setVisibility(View.GONE);
        }
    }

    /*
     * perform handle all
     */
    private void performHandleAll() {
        // Marks a "handle all" pass. It uninstalls the first infected app, which hands control to
        // the system uninstall screen, and deletes every infected file. onResume reconciles both
        // lists afterwards.
        Log.d(TAG, "performHandleAll - start");
        isAutoProcessingAll = true;
        // apk
        if (listAppVirus != null && listAppVirus.size() > 0) {
            Log.d(TAG, "performHandleAll - 1");
            positionPerformingApp = 0;
            // Stores the current value of hasVirusProcessing in prefs; this call does not set it
            // to true.
            setVirusProcessing(hasVirusProcessing);
            // Only index 0 is uninstalled per pass; any remaining apps stay in the list after
            // onResume reconciles it.
            AppUtils.uninstallApp(this, listAppVirus.get(0).packageName);
        }
        // file
        if (listFileVirus != null && listFileVirus.size() > 0) {
            positionPerformingFile = 0;
            // From Android M, deletion waits until the storage permission is confirmed or granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestStoragePermission(1);
            } else {
                deleteAllVirusFiles();
            }
        }
    }

    /**
     * delete all virus files
     */
    private void deleteAllVirusFiles() {
        // Deletion runs off the UI thread. The list check is posted back once all files are
        // handled because performFileDeleteStatus changes views and the list.
        new Thread(new Runnable() {

            public void run() {
                // iterate over a copy: the UI thread removes deleted entries from the list
                for (VirusFileInfo vfi : new ArrayList<VirusFileInfo>(listFileVirus)) {
                    Log.d(TAG, "auto delete file path = " + vfi.filePath);
                    // The delete result is ignored here; performFileDeleteStatus later checks
                    // which paths still exist.
                    FileUtils2.deleteFile(vfi.filePath);
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Set back to 0 because performFileDeleteStatus returns at once when it is
                        // -1, which an earlier reconcile may have set.
                        positionPerformingFile = 0;
                        performFileDeleteStatus();
                    }
                });
            }
        }).start();
    }

    /**
     * Acts only once no issue and no risk remain. It either routes to the result-OK page or
     * switches this screen to its safe state, with an optional rating view.
     */
    private void changeUiAfterHandleAll(boolean hasAppProcessed) {
        Log.d(TAG, "changeUIAfterHandleAll - START - needShowRateUs = " + needShowRateUs + " needJumpResultOK = "
                + needJumpResultOK);

		/*
		 * if has app processed,then change the ui.if has not processed then
		 * need jump to result ok page
		 */
        try {
            if (countIssue <= 0 && countRisks <= 0) {
                // Passes the rating and ignore flags on so the OK page behaves the same, then
                // closes this screen.
                if (needJumpResultOK) {
                    Log.d(TAG, "changeUIAfterHandleAll - START - needJumpResultOK - 1");
                    ARouter.getInstance().build("/antivirus/virus_scan_result_ok")
                            .withBoolean("virusNeedShowRate", needShowRateUs)
                            .withBoolean("virusIgnoreClipboard", ignoreClipboard)
                            .withBoolean("virusIgnoreDBUpdate", ignoreDbUpdate).navigation();

                    finish();
                }

                if (needJumpResultOK) {
                    Log.d(TAG, "changeUIAfterHandleAll - START - needJumpResultOK - 2");
                    finish();
                } else {
                    // Any of these signs of work means viruses were handled here, which sets
                    // hasPerformedVirus and sends the statistics event once.
                    if (needShowRateUs || isAutoProcessingAll || !(positionPerformingApp == -1)
                            || !(positionPerformingFile == -1)) {
                        Log.d(TAG, "changeUIAfterHandleAll - here");
                        hasPerformedVirus = true;
                        statParams.clear();
                        statParams.put("value", "0");
                        Statistics.onEvent("antivirus_virus_performed", statParams);
                    }

                    changeScanResultUiStatus(true);
					/*
					 * show rateus
					 */
                    if (needShowRateUs) {

                        if (antivirusManager == null) {
                            antivirusManager = new VirusScanPrefs(getApplicationContext());
                        }
                        Log.d(TAG, "changeUIAfterHandleAll - need show rateus - 1");
                        // The rating view needs the prefs' shouldShowRate, an installed Google
                        // Play and ConditionChecker to be satisfied.
                        if (antivirusManager.shouldShowRate() && PackageUtils.isGooglePlayInstalled()
                                && ConditionChecker.isSatisfied(getApplicationContext())) {
                            Log.d(TAG, "changeUIAfterHandleAll - need show rateus - 2");
                            ViewStub rateStub = (ViewStub) findViewById(R.id.vs_antivirus_result_rate);
                            if (rateStub != null) {
                                // findViewById returns the stub only before its first inflation,
                                // so the null check keeps it from being inflated twice.
                                rateStub.inflate();
                                rateView = (RateView) findViewById(R.id.rb_rate);
                                if (rateView != null) {
                                    rateView.setDataTrackerType(1);
                                }
                            }
                        } else {
                            Log.d(TAG, "changeUIAfterHandleAll - dont need show rateus");
                        }
                    }
                }
            }
		} catch (Exception e) {
			Log.e(TAG, "changeUIAfterHandleAll - E = " + e.toString());
		}
    }

    /**
     * change scan result ui status: safe, unsafe
     * @param isSafe
     */
    private void changeScanResultUiStatus(boolean isSafe) {
        // The status bar color comes from the counts through getStatusBarColor, not from isSafe.
        SystemBarHelper.setStatusBarTint(this, getStatusBarColor());
        // Safe state: blue background, secure texts, list and handle button hidden, tips shown.
        if (isSafe) {
            changeBackground(0);
            if (bigTipsText != null) {
                bigTipsText.setText(R.string.antivirus_scan_result_secure);
            }
            if (smallTipsText != null) {
                smallTipsText.setText(R.string.antivirus_scan_result_excellent);
            }
            if (handleFrame != null) {
                handleFrame.setVisibility(View.GONE);
            }

            if (scrollLayout != null) {
                scrollLayout.setVisibility(View.GONE);
            }

            // inflate the recommend viewstub
            Log.d(TAG, "changeScanResultUIStatus true");
            initTipStubs();
            inflateTipStubs();
            // The recommendation block appears only when both counts are zero, while the tips
            // block appears in any safe state.
            if (countIssue <= 0 && countRisks <= 0) {
                recommendStub.setVisibility(View.VISIBLE);
            }

            tipsStub.setVisibility(View.VISIBLE);
        } else {
            // Unsafe state: the danger background when any app or file virus exists, otherwise the
            // risk background. Example: countRisks 1 shows "1" with the singular issue string.
            if (countApp > 0 || countFile > 0) {
                changeBackground(2);
            } else {
                changeBackground(1);
            }
            bigTipsText.setText(R.string.antivirus_scan_result_risky);
            if (countRisks == 1) {
                smallTipsText.setText(countRisks + " "
                        + getResources().getString(R.string.antivirus_scan_result_issue));
            } else {
                smallTipsText.setText(countRisks + " "
                        + getResources().getString(R.string.antivirus_scan_result_issues));
            }

            if (scrollLayout != null) {
                scrollLayout.setVisibility(View.VISIBLE);
            }

            initTipStubs();
            inflateTipStubs();
            recommendStub.setVisibility(View.GONE);
            tipsStub.setVisibility(View.GONE);
            Log.d(TAG, "changeScanResultUIStatus false");
        }
    }

    /**
     * Maps fileType codes 0 to 11 to display names; types 9 and 11 share one string. Any other
     * code gives an empty name.
     */
    private String getVirusTypeName(int type) {
        String typeName = "";
        switch (type) {
            case 0:
                typeName = resources.getString(R.string.antivirus_scan_result_type_invalid);
                break;
            case 1:
                typeName = resources.getString(R.string.antivirus_scan_result_type_steal_account);
                break;
            case 2:
                typeName = resources.getString(R.string.antivirus_scan_result_type_sms_intercept);
                break;
            case 3:
                typeName = resources.getString(R.string.antivirus_scan_result_type_fake_app);
                break;
            case 4:
                typeName = resources.getString(R.string.antivirus_scan_result_type_deduct_money);
                break;
            case 5:
                typeName = resources.getString(R.string.antivirus_scan_result_type_privacy_spy);
                break;
            case 6:
                typeName = resources.getString(R.string.antivirus_scan_result_type_remote_ctl);
                break;
            case 7:
                typeName = resources.getString(R.string.antivirus_scan_result_type_system_destroy);
                break;
            case 8:
                typeName = resources.getString(R.string.antivirus_scan_result_type_fraud_trick);
                break;
            case 9:
                typeName = resources.getString(R.string.antivirus_scan_result_type_rogue_action);
                break;
            case 10:
                typeName = resources.getString(R.string.antivirus_scan_result_type_other);
                break;
            case 11:
                typeName = resources.getString(R.string.antivirus_scan_result_type_rogue_action);
                break;
        }
        return typeName;
    }

    /**
     * Runs on the UI thread when one file row is deleted. Whether or not the delete succeeded, the
     * reconcile runs, and it drops only entries whose path no longer exists, so a failed file
     * stays listed after the toast.
     */
    private void deleteVirusFile(String filePath) {
        boolean result = FileUtils2.deleteFile(filePath);
        if (result) {
            performFileDeleteStatus();
        } else {
            Toast.makeText(this, R.string.antivirus_scan_result_file_delete_fail, Toast.LENGTH_SHORT).show();
            performFileDeleteStatus();
        }
    }

    /**
     * Order matters. The processing flag is read and the database setting applied before loading,
     * the app list is reconciled after loading, and a "handle all" pass is finished and then
     * cleared at the end.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkVirusProcessing();
        // Must come before loadVirusData, so that an ignored database update is already reflected
        // in ignoreDbUpdate when makeRisksList runs.
        checkDbUpdateFromSettings();

        // Skipped while "handle all" is in progress, so the lists being reconciled are not rebuilt
        // underneath it.
        if (!isAutoProcessingAll) {
            loadVirusData();
        }

        Log.d(TAG, "onResume - isAutoProcessingAll = " + isAutoProcessingAll + "\nhasVirusProcessing = " + hasVirusProcessing);

        performApkDeleteStatus();
        performAllStatusTips();

        // Back from an uninstall or a "handle all" pass: clears the stored processing flag and
        // persists the reduced counts.
        if (hasVirusProcessing || isAutoProcessingAll) {
            Log.d(TAG, "onResume - saveScanStatus");
            hasVirusProcessing = false;
            setVirusProcessing(hasVirusProcessing);
            saveScanStatus();
        }

        if (isAutoProcessingAll) {
            Log.d(TAG, "onResume - isAutoProcessingAll = true");
            changeUiAfterHandleAll(false);
        }

        checkRtpRiskStatus();
        setUiTips(false);

        // Reconciles the file list deleted during the pass, then clears the pass flag so the next
        // resume loads data normally.
        if (isAutoProcessingAll) {
            performFileDeleteStatus();
        }
        if (isAutoProcessingAll) {
            isAutoProcessingAll = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Persists counts and lists before the default back handling closes the screen.
        saveDataToLocal(true);
        super.onBackPressed();
    }

    /**
     * Resets the shared static positions so a later instance does not start with a pending
     * reconcile.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        positionPerformingApp = -1;
        positionPerformingFile = -1;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /*
     * save the virus data to local cache if virus existed
     */
	private void saveDataToLocal(boolean hasOperation) {
		Log.d(TAG, "saveDataToLocal - countIssue = " + countIssue);
		if (countIssue > 0) {
			if (hasOperation) {
				statParams.clear();
				statParams.put("value", "1");
				Statistics.onEvent("antivirus_virus_performed", statParams);
			}

			saveScanStatus();
			// need convert data structure
			convertVirusDataPToS();
			// for apk
			if (cachedAppVirusList != null && cachedAppVirusList.size() > 0) {
				Log.d(TAG, "saveDataToLocal - app");
				saveVirusInfoToLocal(cachedAppVirusList, 0);
			}
			// for file
			if (cachedFileVirusList != null && cachedFileVirusList.size() > 0) {
				Log.d(TAG, "saveDataToLocal - file");
				saveVirusInfoToLocal(cachedFileVirusList, 1);
			} else {
				saveVirusInfoToLocal((ArrayList<VirusFileInfoS>) null, 1);
			}
		} else if ((countRisks > 0) || (countIssue == 0)) {
			saveScanStatus();
		}
	}

    /**
     * Writes the counts to prefs. The app and file counts come from the current list sizes, not
     * from countApp or countFile. Example: 1 listed app with no stored risks makes the handle
     * button and frame visible.
     */
    private void saveScanStatus() {
        Log.d(TAG, "saveScanStatus - countIssue = " + countIssue + " countRisks = " + countRisks);
        if (antivirusManager == null) {
            antivirusManager = new VirusScanPrefs(getApplicationContext());
        }
        antivirusManager.setNowVirusCount(countIssue);
        antivirusManager.setNowRiskCount(countRisks);

        if (listAppVirus != null && listAppVirus.size() > 0) {
            antivirusManager.setNowAppVirusCount(listAppVirus.size());
            Log.d(TAG, "saveScanStatus - countAppVirus = " + antivirusManager.getNowAppVirusCount());
            if (antivirusManager.getNowAppVirusCount() < 2 && antivirusManager.getNowRiskCount() <= 0) {
                handleButton.setVisibility(View.VISIBLE);
                handleFrame.setVisibility(View.VISIBLE);
            }
        } else {
            antivirusManager.setNowAppVirusCount(0);
        }

        if (listFileVirus != null && listFileVirus.size() > 0) {
            Log.d(TAG, "saveScanStatus - countFileVirus = " + listFileVirus.size());
            antivirusManager.setNowFileVirusCount(listFileVirus.size());
        } else {
            antivirusManager.setNowFileVirusCount(0);
        }
    }

    /**
     * Reads back the counts written by saveScanStatus and overwrites the three count fields.
     */
    private void getScanStatus() {
        if (antivirusManager == null) {
            antivirusManager = new VirusScanPrefs(getApplicationContext());
        }
        countIssue = antivirusManager.getNowVirusCount();
        countApp = antivirusManager.getNowAppVirusCount();
        countFile = antivirusManager.getNowFileVirusCount();

        Log.d(TAG, "getScanStatus - countIssue = " + countIssue + "\ncountApp = " + countApp + "\ncountFile  = " + countFile);
    }

    /**
     * remove uninstalled apps from the list and update the counts
     */
    private void performApkDeleteStatus() {
        Log.d(TAG, "performApkDeleteStatus - positionPerformingApp = " + positionPerformingApp);
        if (positionPerformingApp == -1) {
            return;
        }

        try {
            if (listAppVirus != null && listAppVirus.size() > 0) {
                for (int i = 0; i < listAppVirus.size(); i++) {

                    if (!AppUtils.isAppInstalled(VirusScanResultActivity.this,
                            listAppVirus.get(i).packageName)) {
                        Log.d(TAG, "performApkDeleteStatus - delete - listAppVirus.size = "
                                + listAppVirus.size());
                        listAppVirus.remove(i);
                        // Stepping back re-checks the element that shifted into this index.
                        // Example: with [a, b, c] and b uninstalled, i returns to 0 and the loop's
                        // increment then checks c at index 1.
                        i = i - 1;

                        countIssue--;
                        countApp--;

                        Log.d(TAG, "performApkDeleteStatus - listAppVirus.size = " + listAppVirus.size() +
                                " countApp = " + countApp + " countIssue = " + countIssue);
                        // The last issue is gone, so countApp is forced to 0 and the OK page is
                        // chosen for when changeUiAfterHandleAll runs.
                        if (countIssue == 0) {
                            countApp = 0;
                            needJumpResultOK = true;
                        }
                    }
                }
                Log.d(TAG, "performApkDeleteStatus - step - 1");
                if (listAdapter != null) {
                    Log.d(TAG, "performApkDeleteStatus - refresh");
                    listAdapter.notifyDataSetChanged();
                }
                // Cleared so later calls skip the scan until another uninstall marks it again.
                positionPerformingApp = -1;
                // clear saved apk data
                if (listAppVirus.size() == 0) {
                    saveVirusInfoToLocal((ArrayList<VirusFileInfoS>) null, 0);
                }

                // Persists without the statistics event, since this is a reconcile rather than a
                // user action.
                saveDataToLocal(false);
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "performApkDeleteStatus - e = " + e.getMessage() + ":" + e.toString());
        }
    }

    /**
     * remove deleted files from the list and update the counts
     */
    private void performFileDeleteStatus() {
        Log.d(TAG, "performFileDeleteStatus - step - 1 - positionPerformingFile = "
                + positionPerformingFile);
        if (positionPerformingFile == -1) {
            return;
        }

        try {
            if (listFileVirus != null && listFileVirus.size() > 0) {
                Log.d(TAG, "performFileDeleteStatus - step - 1 - listFileVirus.size() = "
                        + listFileVirus.size());
                for (int i = 0; i < listFileVirus.size(); i++) {
                    VirusFileInfo vfi = listFileVirus.get(i);
                    Log.d(TAG, "performFileDeleteStatus - vfi = " + vfi.toString());
                    if (!FileUtils2.fileExists(vfi.filePath)) {
                        listFileVirus.remove(i);
                        // Step back so the element that moved into this slot is checked on the
                        // next iteration.
                        i = i - 1;
                        countIssue--;
                        countFile--;

                        if (countIssue == 0) {
                            countFile = 0;
                            needJumpResultOK = true;
                        }
                    }
                }

                Log.d(TAG, "performFileDeleteStatus - step - 2");
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                positionPerformingFile = -1;
                // save data
                saveScanStatus();
                isAutoProcessingAll = false;
                setUiTips(true);
            }
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "performFileDeleteStatus - e = " + e.getMessage() + ":" + e.toString());
        }
    }

    /**
     * perform file/apk delete status: change the UI to safe or not
     */
    private void performAllStatusTips() {
        Log.d(TAG, "performAllStatusTips - positionPerformingFile = " + positionPerformingFile
                + "\npositionPerformingApp = " + positionPerformingApp);
        if (countIssue <= 0 && countRisks <= 0
                && (positionPerformingFile != -1 || positionPerformingApp != -1)) {

            try {
                changeScanResultUiStatus(true);
            } catch (Exception e) {

                Log.e(TAG, e.getMessage() + ":" + e.toString());
            }
        } else {
            Log.d(TAG, "performAllStatusTips - 1");
            if (positionPerformingFile != -1 || (positionPerformingApp != -1 && !hasPerformedVirus)) {
                statParams.clear();
                statParams.put("value", "1");
                Statistics.onEvent("antivirus_virus_performed", statParams);
            }
        }
    }

    /**
     * convert the parcelable virus lists into serializable ones
     */
    private void convertVirusDataPToS() {
        Log.d(TAG, "convertVirusDataPToS");
        cachedFileVirusList = null;
        cachedAppVirusList = null;
        if (listFileVirus != null && listFileVirus.size() > 0) {
            cachedFileVirusList = new ArrayList<VirusFileInfoS>();
            Log.d(TAG, "convertVirusDataPToS - 1");
            for (int i = 0; i < listFileVirus.size(); i++) {
                VirusFileInfo info = listFileVirus.get(i);
                // The last constructor argument, the tips text, is passed as null; only the fields
                // needed to rebuild rows are cached.
                VirusFileInfoS vfis = new VirusFileInfoS(info.fileName, info.packageName, info.filePath,
                        info.fileType, info.level, info.resultCode, info.apkOrFile, null);
                cachedFileVirusList.add(vfis);
            }
        }
        if (listAppVirus != null && listAppVirus.size() > 0) {
            cachedAppVirusList = new ArrayList<VirusFileInfoS>();
            Log.d(TAG, "convertVirusDataPToS - 2");
            for (int i = 0; i < listAppVirus.size(); i++) {
                VirusFileInfo info = listAppVirus.get(i);
                VirusFileInfoS vfis = new VirusFileInfoS(info.fileName, info.packageName, info.filePath,
                        info.fileType, info.level, info.resultCode, info.apkOrFile, null);
                cachedAppVirusList.add(vfis);
            }
        }
    }

    /**
     * convert the serializable virus lists back into parcelable ones
     *
     * @param type : 0 for apk, 1 for file;
     */
    private void convertVirusDataSToP(int type) {
        Log.d(TAG, "convertVirusDataSToP");
        switch (type) {
            case 0:
                Log.d(TAG, "convertVirusDataSToP - 1");
                listAppVirus = new ArrayList<VirusFileInfo>();
                if (cachedAppVirusList != null && cachedAppVirusList.size() > 0) {
                    for (int i = 0; i < cachedAppVirusList.size(); i++) {
                        VirusFileInfoS info = cachedAppVirusList.get(i);
                        VirusFileInfo vfis = new VirusFileInfo(info.fileName, info.packageName, info.filePath,
                                info.fileType, info.level, info.resultCode, info.apkOrFile, null);
                        listAppVirus.add(vfis);
                    }
                }
                break;
            case 1:
                Log.d(TAG, "convertVirusDataSToP - 2");
                listFileVirus = new ArrayList<VirusFileInfo>();
                if (cachedFileVirusList != null && cachedFileVirusList.size() > 0) {
                    for (int i = 0; i < cachedFileVirusList.size(); i++) {
                        VirusFileInfoS info = cachedFileVirusList.get(i);
                        VirusFileInfo vfis = new VirusFileInfo(info.fileName, info.packageName, info.filePath,
                                info.fileType, info.level, info.resultCode, info.apkOrFile, null);
                        listFileVirus.add(vfis);
                    }
                }
                break;
        }
    }

    /**
     * save the virus list to its cache file, or delete the cache file when the list is empty
     * @param cachedVirusFileList
     * @param type 0 for app, 1 for file
     */
    private void saveVirusInfoToLocal(ArrayList<VirusFileInfoS> cachedVirusFileList, int type) {
        ObjectOutputStream os = null;
        FileOutputStream fos = null;
        Log.d(TAG, "saveVirusInFoToLocal");
        String virusCatchKey = "";
        try {
            switch (type) {
                case 0:
                    Log.d(TAG, "saveVirusInFoToLocal - app Path");
                    virusCatchKey = VirusCachePaths.catchVirusAppPath;
                    break;
                case 1:
                    Log.d(TAG, "saveVirusInFoToLocal - file Path");
                    virusCatchKey = VirusCachePaths.catchVirusFilePath;
                    break;
            }

            if (cachedVirusFileList == null || cachedVirusFileList.size() == 0) {
                FileUtils2.deleteFile(virusCatchKey);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        try {
            File vaFile = null;
            switch (type) {
                case 0:
                    Log.d(TAG, "saveVirusInFoToLocal - app");
                    vaFile = new File(VirusCachePaths.catchVirusAppPath);
                    break;
                case 1:
                    Log.d(TAG, "saveVirusInFoToLocal - file");
                    vaFile = new File(VirusCachePaths.catchVirusFilePath);
                    break;
            }

            if (vaFile != null) {
                Log.d(TAG, "saveVirusInFoToLocal - PATH = " + vaFile.getAbsolutePath());
                // create the parent folders before the file itself
                if (!vaFile.getParentFile().exists()) {
                    vaFile.getParentFile().mkdirs();
                }
                if (!vaFile.exists()) {
                    vaFile.createNewFile();
                }
                fos = new FileOutputStream(vaFile.toString());
                os = new ObjectOutputStream(fos);
                os.writeObject(cachedVirusFileList);
            }
        } catch (Exception ex) {
            Log.e(TAG, "saveVirusInFoToLocal - E = " + ex.toString());
        } finally {
            // Closes the ObjectOutputStream first and the underlying FileOutputStream second; a
            // failure in either close is only printed.
            if (os != null)
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

        }
    }

    /**
     * read the cached virus list from its local file
     *
     * @param type 0 for app, 1 for file
     */
    private void getVirusInfoFromLocal(int type) {
        ObjectInputStream input = null;
        FileInputStream fis = null;
        Log.d(TAG, "getVirusInfoFromLocal");

        try {
            File vaFile = null;
            switch (type) {
                case 0:
                    Log.d(TAG, "getVirusInfoFromLocal - virus apk");
                    vaFile = new File(VirusCachePaths.catchVirusAppPath);
                    break;
                case 1:
                    Log.d(TAG, "getVirusInfoFromLocal - virus file");
                    vaFile = new File(VirusCachePaths.catchVirusFilePath);
                    break;
            }
            if (vaFile != null) {
                // create the parent folders before the file itself
                if (!vaFile.getParentFile().exists()) {
                    vaFile.getParentFile().mkdirs();
                }
                // A missing file is created empty. The ObjectInputStream constructor then fails
                // with an EOFException on the missing header, which the catch below logs, so no
                // list is replaced.
                if (!vaFile.exists()) {
                    vaFile.createNewFile();
                }
                fis = new FileInputStream(vaFile.toString());
                input = new ObjectInputStream(fis);
                // Unchecked cast: content of another type raises ClassCastException, which is
                // handled by the same catch.
                ArrayList<VirusFileInfoS> savedArrayList = (ArrayList<VirusFileInfoS>) input.readObject();
                for (int i = 0; i < savedArrayList.size(); i++) {
                    Log.d(TAG, "getVirusInfoFromLocal - type = " + type + " savedArrayList = "
                            + savedArrayList.toString());
                }
                // Type 0 fills the app cache and listAppVirus; type 1 fills the file cache and
                // listFileVirus.
                switch (type) {
                    case 0:
                        cachedAppVirusList = new ArrayList<VirusFileInfoS>();
                        cachedAppVirusList.addAll(savedArrayList);
                        convertVirusDataSToP(0);
                        break;
                    case 1:
                        cachedFileVirusList = new ArrayList<VirusFileInfoS>();
                        cachedFileVirusList.addAll(savedArrayList);
                        convertVirusDataSToP(1);
                        break;
                }
            } else {
                Log.d(TAG, "getVirusInfoFromLocal - do not has cache type = " + type);
            }
        } catch (Exception ex) {
            Log.e(TAG, "getVirusInfoFromLocal type = " + type + " - e = " + ex.toString());
        } finally {
            if (input != null)
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * check if has virus processing before
     */
    private void checkVirusProcessing() {
        if (antivirusManager == null) {
            antivirusManager = new VirusScanPrefs(getApplicationContext());
        }
        hasVirusProcessing = antivirusManager.hasVirusProcessing();
        Log.d(TAG, "hasVirusProcessing - hasVirusProcessing = " + hasVirusProcessing);
        if (hasVirusProcessing) {
            positionPerformingApp = 0;
            hasOpenedAlready = true;
        }
    }

    /**
     * set VirusProcessing to preference service
     *
     * @param hasProcessing - bool
     */
    private void setVirusProcessing(boolean hasProcessing) {
        Log.d(TAG, "setVirusProcessing - start");
        if (antivirusManager == null) {
            antivirusManager = new VirusScanPrefs(getApplicationContext());
        }
        antivirusManager.setHasVirusProcessing(hasProcessing);
    }

    /**
     * rtp open
     */
    private void openRealTimeProtection() {
        Log.d(TAG, "openRealTimeProtection - start");
        if (antivirusManager == null) {
            antivirusManager = new VirusScanPrefs(getApplicationContext());
        }
        antivirusManager.setRealTimeProtectionSwitch(true);
        listRisk.remove(positionRiskItem);
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
        antivirusManager.setRiskStatusRtp(0);
        // countRisks is lowered by hand because listRisk is not rebuilt here.
        countRisks = countRisks - 1;
        setUiTips(false);
    }

    /**
     * start virus lib update
     */
    private void startVirusDbUpdate() {
        new UpdateManager(messageHandler, getApplicationContext()).updateVirusData();
    }

    /**
     * ignore update the virus lib
     *
     * @param version - string
     */
    private void ignoreVirusFile(String version) {
        VirusScanPrefs antivirusManager = new VirusScanPrefs(getApplicationContext());
        antivirusManager.setNowVirusLibVersion(version);
        antivirusManager.setReadSettingBtn(false);
        antivirusManager.setHasUpdate(false);
    }

    /**
     * stat record
     *
     * @param eventString -string
     * @param recordValue -int
     */
    private void recordStatEvent(String eventString, int recordValue) {
        statParams.clear();
        if (recordValue != -1) {
            statParams.put("value", "" + recordValue);
            Statistics.onEvent(eventString, statParams);
        } else {
            Statistics.onEvent(eventString);
        }
    }

    /**
     * change background color
     *
     * @param type: 0 for safe, 1 for risk, 2 for danger
     */
    private void changeBackground(int type) {
        SystemBarHelper.setStatusBarTint(this, getStatusBarColor());
        switch (type) {
            case 0:
                if (resultLayout != null) {
                    resultLayout.setBackgroundColor(getResources().getColor(R.color.theme_color_blue));
                }
                if (titleLayout != null) {
                    titleLayout.setBackgroundColor(getResources().getColor(R.color.theme_color_blue));
                }
                break;
            case 1:
                if (resultLayout != null) {
                    resultLayout.setBackgroundResource(R.drawable.bg_virus_scan_result_risky);
                }
                if (titleLayout != null) {
                    titleLayout.setBackgroundResource(R.color.transparent);
                }
                break;
            case 2:
                if (resultLayout != null) {
                    resultLayout.setBackgroundResource(R.drawable.bg_virus_scan_result_danger);
                }
                if (titleLayout != null) {
                    titleLayout.setBackgroundResource(R.color.transparent);
                }
                break;
        }
    }

    /**
     * record that a risk item of the given type was handled or ignored
     */
    private void setRiskIgnore(int position) {
        if (antivirusManager == null) {
            antivirusManager = new VirusScanPrefs(getApplicationContext());
        }

        try {
            switch (position) {
                case 2:
                    antivirusManager.setRiskStatusRtp(1);
                    break;
                case 3:
                    antivirusManager.setRiskStatusDb(1);
                    break;
                case 4:
                    antivirusManager.setRiskStatusCb(1);
                    break;
                default:
                    Log.e(TAG, "setRiskIgnore - ERROR TYPE!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * init tips and recommend viewstub
     */
    private void initTipStubs() {
        try {
            if (recommendStub == null) {
                recommendStub = (ViewStub) findViewById(R.id.vs_antivirus_result_recommend_callrecord);
            }
            if (tipsStub == null) {
                tipsStub = (ViewStub) findViewById(R.id.vs_antivirus_result_tips);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A stub still has a parent only until it is inflated, so each is inflated at most once. Later
     * setVisibility calls on the stub fields are forwarded by ViewStub to the inflated views.
     */
    private void inflateTipStubs() {
        try {
            if (recommendStub.getParent() != null) {
                recommendStub.inflate();
            }

            if (tipsStub.getParent() != null) {
                tipsStub.inflate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the main thread without an explicit Looper, so it binds to the main looper and
     * updates views safely. Message 0 comes from removeRiskItem; the other cases are shown for
     * virus database updates.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // a risk item changed: no risk and issues left
                    if (countRisks == 0 && countIssue > 0) {
                        changeBackground(2);
                    }
                    setUiTips(false);
                    break;

                case 1:
                    Toast.makeText(getApplicationContext(),
                            getText(R.string.antivirus_scan_db_update_toast_error), Toast.LENGTH_SHORT).show();
                    break;

                case 3:
                    Toast.makeText(getApplicationContext(),
                            getText(R.string.antivirus_scan_db_update_toast_ok), Toast.LENGTH_SHORT).show();
                    clearSettingRedDot();
                    // On success the database risk status is cleared. A valid version string in
                    // the update result is also recorded as the current library version, which
                    // clears the update flags.
                    UpdateRequest.UpdateStatus updateStatus = (UpdateRequest.UpdateStatus) msg.obj;
                    antivirusManager.setRiskStatusDb(0);
                    if (UpdateUtils.isValidVersion(updateStatus.description)) {
                        ignoreVirusFile(updateStatus.description);
                    }
                    break;

                case 2:
                    Toast.makeText(getApplicationContext(),
                            getText(R.string.antivirus_scan_db_update_toast_start), Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Non-static inner adapter, so its click handlers call the activity's methods and write the
     * activity's fields directly. It keeps the list references it is given, and its own listRisk
     * field shadows the activity's.
     */
    public class NormalExpandableListAdapter extends BaseExpandableListAdapter {

        private static final String TAG = "NormalExpandableListAda";

        private Context ctx;
        private List<VirusScanItem> groupData;
        private List<VirusFileInfo> listAppVFI, listFileVFI, listRisk;

        /**
         * Receives the group position on each expand; nothing here sets it except
         * setOnGroupExpandedListener.
         */
        private ResultListener mOnGroupExpandedListener;

        public NormalExpandableListAdapter(Context context, List<VirusScanItem> groupData,
                                           List<VirusFileInfo> listAppVFI, List<VirusFileInfo> listFileVFI, List<VirusFileInfo> listRisk) {
            this.ctx = context;
            this.groupData = groupData;
            this.listAppVFI = listAppVFI;
            this.listFileVFI = listFileVFI;
            this.listRisk = listRisk;
        }

        public void setOnGroupExpandedListener(ResultListener listener) {
            mOnGroupExpandedListener = listener;
        }

        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        /**
         * Group 0 counts apps, group 1 counts files, and every other position counts risk items; a
         * null list counts as 0.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            int count = 0;
            if (groupPosition == 0) {
                if (listAppVFI != null && listAppVFI.size() > 0) {
                    count = listAppVFI.size();
                }
            } else if (groupPosition == 1) {
                if (listFileVFI != null && listFileVFI.size() > 0) {
                    count = listFileVFI.size();
                }
            } else {
                if (listRisk != null && listRisk.size() > 0) {
                    count = listRisk.size();
                }
            }

            return count;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        /**
         * Returns null instead of throwing when the list is null or the index is out of range.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object o = null;
            if (groupPosition == 0) {
                if (listAppVFI != null && listAppVFI.size() > 0) {
                    if (childPosition < listAppVFI.size()) {
                        o = listAppVFI.get(childPosition);
                    }
                }
            } else if (groupPosition == 1) {
                if (listFileVFI != null && listFileVFI.size() > 0) {
                    if (childPosition < listFileVFI.size()) {
                        o = listFileVFI.get(childPosition);
                    }
                }
            } else {
                if (listRisk != null && listRisk.size() > 0) {
                    if (childPosition < listRisk.size()) {
                        o = listRisk.get(childPosition);
                    }
                }
            }
            return o;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Ids are plain positions, reported as stable.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * The status text and color come from the group item, where count is a color resource id.
         * A group with no children is always shown as safe in green, whatever its item says.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_group_list_virus_scan_result, parent, false);
                holder = new GroupViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.txt_group_antivirus_result_name);
                holder.status = (TextView) convertView.findViewById(R.id.txt_group_antivirus_result_status);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }
            holder.title.setText(groupData.get(groupPosition).title);
            String temp = groupData.get(groupPosition).summary;
            holder.status.setText(temp);
            holder.status.setTextColor(ctx.getResources().getColor(groupData.get(groupPosition).count));
            if (getChildrenCount(groupPosition) == 0) {
                holder.status.setTextColor(ctx.getResources().getColor(R.color.greenScan));
                holder.status.setText(R.string.antivirus_scan_result_safe);
            }
            return convertView;
        }

        /**
         * Rows are recycled through the holder, so every bind must set all texts, visibility and
         * listeners again for the current position.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_list_virus_scan_result, parent, false);
                holder = new ChildViewHolder();
                holder.logo = (ImageView) convertView.findViewById(R.id.img_vsr_list_item_logo);
                holder.name = (TextView) convertView.findViewById(R.id.txt_vsr_list_item_name);
                holder.type = (TextView) convertView.findViewById(R.id.txt_vsr_list_item_type);
                holder.tips = (TextView) convertView.findViewById(R.id.txt_vsr_list_item_tips);
                holder.ignoreButton = (Button) convertView.findViewById(R.id.btn_vsr_list_item_ignore);
                holder.deleteButton = (Button) convertView.findViewById(R.id.btn_vsr_list_item_delete);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            if (groupPosition == 0) {
                try {
                    // The icon is read from the APK path and the label from the installed package.
                    // If that fails, the cached file name and a generic icon are shown instead.
                    holder.logo.setImageDrawable(AppUtils.getApkIcon(ctx, listAppVFI.get(childPosition).filePath));
                    holder.name.setText(AppUtils.getAppLabel(ctx, listAppVFI.get(childPosition).packageName));
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());

                    holder.name.setText(listAppVFI.get(childPosition).fileName);
                    holder.logo.setImageResource(R.mipmap.icon_new_issue_founded);
                }

                String typeName = getVirusTypeName(listAppVFI.get(childPosition).fileType);
                holder.type.setText(typeName);

                holder.deleteButton.setText(R.string.antivirus_scan_result_delete);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "app child - onClick");
                        // Persists the processing flag and marks the app reconcile before starting
                        // the uninstall. Control leaves for the system uninstaller, and onResume
                        // later drops the package if it is gone.
                        hasVirusProcessing = true;
                        setVirusProcessing(hasVirusProcessing);
                        positionPerformingApp = 0;

                        hasOpenedAlready = true;
                        checkVirusProcessing();
                        if (listAppVFI.size() > 0) {
                            AppUtils.uninstallApp(ctx, listAppVFI.get(childPosition).packageName);
                        }
                    }
                });
                holder.tips.setVisibility(View.GONE);
                holder.ignoreButton.setVisibility(View.GONE);
            } else if (groupPosition == 1) {
                try {
                    holder.logo.setImageDrawable(AppUtils.getApkIcon(ctx, listFileVFI.get(childPosition).filePath));
                    holder.name.setText(AppUtils.getApkLabel(ctx, listFileVFI.get(childPosition).filePath));
                } catch (Exception ex) {
                    Log.e(TAG, ex.toString());

                    holder.name.setText(listFileVFI.get(childPosition).fileName);
                    holder.logo.setImageResource(R.mipmap.icon_new_issue_founded);
                }

                String typeName = getVirusTypeName(listFileVFI.get(childPosition).fileType);
                holder.type.setText(typeName);

                holder.deleteButton.setText(R.string.antivirus_scan_result_delete);
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "file child - onClick");

                        // Marks the file reconcile as pending; deleteVirusFile then deletes
                        // synchronously and reconciles at once, since positionPerformingFile is
                        // already 0.
                        hasVirusProcessing = true;
                        positionPerformingFile = 0;

                        if (listFileVFI.size() > 0) {
                            deleteVirusFile(listFileVFI.get(childPosition).filePath);
                        }
                    }
                });
                holder.tips.setVisibility(View.GONE);
                holder.ignoreButton.setVisibility(View.GONE);
            } else if (groupPosition == 2) {
                // Captured as final so both button handlers act on this row's risk kind even after
                // the row view is recycled.
                final VirusFileInfo riskInfo = listRisk.get(childPosition);
                holder.tips.setVisibility(View.VISIBLE);
                switch (riskInfo.apkOrFile) {
                    case 2:
                        holder.logo.setImageResource(R.mipmap.con_sr_rtp);
                        holder.name.setText(R.string.antivirus_scan_result_risk_rtp_title);
                        holder.type.setText(R.string.antivirus_scan_result_risk_rtp_tips);
                        holder.tips.setText(R.string.antivirus_scan_result_risk_rtp_tips1);
                        holder.tips.setTextColor(Color.rgb(253, 65, 54));
                        holder.ignoreButton.setText(R.string.antivirus_scan_result_ignore);
                        holder.deleteButton.setText(R.string.antivirus_scan_result_enable);

                        break;
                    case 3:
                        holder.logo.setImageResource(R.mipmap.icon_sr_update);
                        holder.name.setText(R.string.antivirus_scan_result_risk_update_title);
                        holder.type.setText(R.string.antivirus_scan_result_risk_update_tips);
                        holder.tips.setText("");
                        holder.ignoreButton.setText(R.string.antivirus_scan_result_ignore);
                        holder.deleteButton.setText(R.string.antivirus_scan_result_upgrade);
                        break;
                    case 4:
                        holder.logo.setImageResource(R.mipmap.con_sr_clipboard);
                        holder.name.setText(R.string.antivirus_scan_result_risk_clipboard_title);
                        holder.type.setText(R.string.antivirus_scan_result_risk_clipboard_tips);
                        holder.tips.setText(riskInfo.tips);
                        holder.tips.setTextColor(Color.rgb(111, 115, 134));
                        holder.ignoreButton.setText(R.string.antivirus_scan_result_ignore);
                        holder.deleteButton.setText(R.string.antivirus_scan_result_delete);
                        break;
                }

                // The right-hand button fixes the risk: turn on protection (2), start a database
                // update (3) or clear the clipboard (4).
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "risk child - rightBtn onClick");
                        // Read by openRealTimeProtection to know which row to remove.
                        positionRiskItem = childPosition;
                        switch (riskInfo.apkOrFile) {
                            case 2:
                                try {
                                    openRealTimeProtection();
                                } catch (Exception ex) {
                                    Log.e(TAG, ex.toString());
                                }
                                recordStatEvent("antivirus_rtp_button_click", 1);
                                break;
                            case 3:
                                // Records the database risk status as 1 before the update starts;
                                // handler case 3 sets it back to 0 on success.
                                setRiskIgnore(3);
                                startVirusDbUpdate();
                                removeRiskItem(childPosition);
                                recordStatEvent("antivirus_virusdb_button_click", 1);
                                break;
                            case 4:
                                // Clears the clipboard, removes the row and stores the clipboard
                                // risk status as 0.
                                ClipboardUtils.clearClipboard(VirusScanResultActivity.this);
                                removeRiskItem(childPosition);
                                if (antivirusManager == null) {
                                    antivirusManager = new VirusScanPrefs(getApplicationContext());
                                }
                                try {
                                    antivirusManager.setRiskStatusCb(0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                recordStatEvent("antivirus_clipboard_button_click", 1);
                                break;
                        }
                    }
                });

                holder.ignoreButton.setVisibility(View.VISIBLE);
                // The left-hand button ignores the risk: it marks it in prefs, sets the matching
                // session flag so makeRisksList skips it, and removes the row in every case.
                holder.ignoreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG, "risk child - leftBtn onClick");
                        switch (riskInfo.apkOrFile) {
                            case 2:
                                enableRtp();
                                setRiskIgnore(2);
                                recordStatEvent("antivirus_rtp_button_click", 0);
                                break;
                            case 3:
                                ignoreDbUpdate = true;
                                setRiskIgnore(3);
                                recordStatEvent("antivirus_virusdb_button_click", 0);
                                break;
                            case 4:
                                ignoreClipboard = true;
                                setRiskIgnore(4);
                                recordStatEvent("antivirus_clipboard_button_click", 0);
                                break;
                        }
                        removeRiskItem(childPosition);
                    }
                });
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Forwards the expanded group position to the listener when one is set.
         */
        @Override
        public void onGroupExpanded(int groupPosition) {
            Log.d(TAG, "onGroupExpanded() called with: groupPosition = [" + groupPosition + "]");
            if (mOnGroupExpandedListener != null)
                mOnGroupExpandedListener.onResult(groupPosition);
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            Log.d(TAG, "onGroupCollapsed() called with: groupPosition = [" + groupPosition + "]");
        }

        /**
         * Caches the two group text views so recycled group rows skip findViewById.
         */
        private class GroupViewHolder {
            TextView title;
            TextView status;
        }

        /**
         * Caches the row views; ignoreButton is hidden for app and file rows and shown for risk
         * rows.
         */
        private class ChildViewHolder {
            public ImageView logo;
            public TextView name, type, tips;
            public Button ignoreButton, deleteButton;
        }

    }

}
