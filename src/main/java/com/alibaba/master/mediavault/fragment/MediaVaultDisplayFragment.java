/*
 * Shows the vault's files of one media type in a three-column grid and sends user actions to a
 * presenter, which reports back through the MediaVaultView methods (showMediaList, progress, share
 * and playback callbacks). onCreateView inflates the layout once and keeps it in rootView, and
 * initComponent wires the grid, the adapter, the presenter and the action buttons. onResume checks
 * storage permission and asks the presenter to load files. Selection state lives in the adapter.
 * The fragment reflects it in the bottom action panel and the add button, and passes it to the
 * host activity through updateSelectionState, but only when isActive finds that the host's current
 * media type equals mViewType.
 */
package com.alibaba.master.mediavault.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.master.mediavault.R;
import com.alibaba.master.mediavault.MediaFiles;
import com.alibaba.master.mediavault.adapter.MediaGridAdapter;
import com.alibaba.master.mediavault.activity.ImageBrowserActivity;
import com.alibaba.master.mediavault.activity.MediaVaultAddActivity;
import com.alibaba.master.mediavault.animation.Rotate3dAnimation;
import com.alibaba.master.mediavault.presenter.MediaFilesPresenter;
import com.alibaba.master.mediavault.presenter.MediaFilesPresenterImpl;
import com.alibaba.master.mediavault.view.MediaVaultHost;
import com.alibaba.master.mediavault.view.MediaVaultView;
import com.alibaba.master.mediavault.model.MediaItem;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.component.MessageDialog;
import com.alibaba.mobile.security.libui.util.DialogUtil;
import com.alibaba.mobile.security.libui.util.ToastUtils;
import com.alibaba.mobile.security.libui.widget.RecyclerViewEmptySupport;
import com.alibaba.mobile.security.libui.widget.SpacingItemDecoration;

import com.alibaba.permission.util.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaVaultDisplayFragment extends Fragment implements MediaGridAdapter.MediaActionListener, MediaVaultView {
    /**
     * Lists longer than this are cut to a window around the clicked item before being handed to
     * the image browser in onMediaClick.
     */
    private static final int BROWSER_MODE_SIZE_LIMIT = 200;

    /**
     * Passed when requesting storage permissions; onRequestPermissionsResult reloads files only
     * for this code.
     */
    private static final int REQUEST_CODE_REQUEST_PERMISSION = 1;

    /**
     * Grid span count; rows that getSpanSize does not treat as single cells take all three spans.
     */
    private static final int COLUMN_NUMBER = 3;

    /**
     * Created in initComponent with mViewType; it loads, shares, deletes, restores and plays files
     * for this fragment.
     */
    private MediaFilesPresenter mSafeBoxPresenter;

    /**
     * Holds the displayed items and the selection; stays null until initComponent runs, which
     * getTotalSize, getSelectedSize and setEditMode check for.
     */
    private MediaGridAdapter mSafeBoxMediaAdapter;

    private ImageButton addButton;

    private ViewGroup safeBoxBottomPanel;

    private AlertDialog alert;

    private RecyclerViewEmptySupport mPhotoRecyclerView;

    private ViewGroup permissionHintLayout;

    private View rootView;

    public static final int REQUEST_CODE_STORAGE_PERMISSION = 1;

    protected ProgressDialog mLoadingDialog;

    private Button btnPermissionRequest;

    /**
     * Flat copy of the last file list from showMediaList, used to find the clicked item's index
     * for the browser and to decide add-button visibility.
     */
    private List<MediaFiles.File> mediaFileList = new ArrayList<MediaFiles.File>();

    /**
     * Set from the "mediaType" argument in initComponent, or -1 if it is absent. 3 selects photo
     * texts and share limits and 4 video ones; 1 and 3 open the image browser, 2 and 4 play video.
     */
    private int mViewType = 3;

    private View emptyView;

    /**
     * Rotating progress dialog for long operations, built lazily in showProcessProgress and
     * separate from the spinner in mLoadingDialog.
     */
    private AlertDialog progressDialog;

    private ImageView progressIcon;

    private TextView progressText;

    /**
     * Counts onCreateView calls; the number is sent with the crash-tracking event in setEditMode.
     */
    private int createTimes = 0;

    public static MediaVaultDisplayFragment newInstance(Bundle bundle) {
        MediaVaultDisplayFragment f = new MediaVaultDisplayFragment();
        f.setArguments(bundle);
        return f;
    }

    public MediaVaultDisplayFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Incremented on every call, including those that reuse the cached view.
        createTimes++;
        // The inflated view is cached for the fragment's lifetime, so a later call returns the
        // same view without rerunning initComponent, and the adapter, presenter and listeners
        // carry over.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_media_vault_display, container, false);
            initComponent();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only write permission is checked here, though the hint button requests read and write
        // together.
        if (PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionHintLayout.setVisibility(View.GONE);
            // Reloading on every resume picks up files added in MediaVaultAddActivity when the
            // user returns.
            mSafeBoxPresenter.loadFiles();
        } else {
            HashMap<String, String> hashMap = new HashMap<>(1);
            hashMap.put("type", Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Statistics.onEvent("vault_no_permission", hashMap);
            permissionHintLayout.setVisibility(View.VISIBLE);
        }
        // Event value is 0 for photo type 3 and 1 for any other type.
        Statistics.onEvent("vault_page_show", "value", mViewType == 3 ? 0 : 1);
    }

    @Override
    public void onDestroyView() {
        try {
            // rootView outlives its view hierarchy; detaching it from the old parent lets
            // onCreateView return it again without Android rejecting a child that already has a
            // parent.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_REQUEST_PERMISSION: {
                // grantResults[0] belongs to the first requested permission,
                // READ_EXTERNAL_STORAGE, in the array built in initComponent.
                if (permissions.length > 0 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mSafeBoxPresenter.loadFiles();
                }
            }
        }
    }

    @Override
    public void showMediaList(List<MediaFiles.File> items, List<MediaItem> allMedias) {
        // The adapter displays allMedias, while the plain file list goes to mediaFileList for
        // browsing, counting and add-button visibility.
        mSafeBoxMediaAdapter.setItems(allMedias);
        mediaFileList.clear();
        mediaFileList.addAll(items);
        // An empty list leaves nothing to select, so select mode is turned off, which also hides
        // the bottom panel.
        if (items.isEmpty()) {
            setEditMode(false);
        }
        // When empty, the add action is offered by the empty view's own button wired in
        // initEmptyView.
        addButton.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        notifyDataChanged();
    }

    @Override
    public void showMediaFolderSelector(List<MediaFiles.File> files) {

    }

    @Override
    public void refreshMediaList() {
        // Reload first, then drop the adapter's selection so no stale choice survives the list
        // change.
        mSafeBoxPresenter.loadFiles();
        mSafeBoxMediaAdapter.clearSelection();
    }

    @Override
    public void doFinish() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void showShareView(List<MediaFiles.File> fileList) {
        try {
            if (fileList != null && !fileList.isEmpty()) {
                ArrayList<String> shareList = new ArrayList<>();
                for (MediaFiles.File file : fileList) {
                    shareList.add(file.path);
                }
                // Type 3 shares one or several images; any other type shares only the first path
                // as a video, and handleShare already limits type 4 to one selected file.
                if (mViewType == 3) {
                    //分享图片
                    if (shareList.size() == 1) {
                        DialogUtil.shareImage(getActivity(), getString(R.string.safebox_share_image_title), null,
                                getString(R.string.safebox_share_content), shareList.get(0));
                    } else {
                        DialogUtil.shareImages(getActivity(), getString(R.string.safebox_share_image_title), null,
                                getString(R.string.safebox_share_content), shareList);
                    }
                } else {
                    //分享视频
                    DialogUtil.shareVideo(getActivity(), getString(R.string.safebox_share_video_title), null,
                            getString(R.string.safebox_share_content), shareList.get(0));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void playVideo(MediaFiles.File file) {
        goToPlayVideo(file);
    }

    @Override
    public void showLoadingProgress() {
        // An empty message leaves any earlier message in place, because showProgressDialog sets
        // text only when it is non-empty.
        showProgressDialog("", false);
    }

    @Override
    public void hideLoadingProgress() {
        hideProgressDialog();
    }

    @Override
    public void showProcessProgress() {
        try {
            // The dialog is built once and reused; progressIcon and progressText point into its
            // view, so later calls update the same widgets.
            if (progressDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ProgressDialogTheme);
                View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.progress_dialog_safebox, null);
                progressIcon = (ImageView) dialogView.findViewById(R.id.progress_icon);
                progressText = (TextView) dialogView.findViewById(R.id.progress_text);
                builder.setView(dialogView);
                builder.setCancelable(false);
                progressDialog = builder.create();
            }
            if (progressIcon != null) {
                // Posting defers the start until the icon is laid out; before layout its width and
                // height would be 0 and the rotation pivot would sit at the corner.
                progressIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        float centerX = progressIcon.getWidth() / 2.0f;
                        float centerY = progressIcon.getHeight() / 2.0f;
                        Rotate3dAnimation animation =
                                new Rotate3dAnimation(0, 360, centerX, centerY);
                        // Each turn takes 2000 ms and repeats 100 more times, so one animation
                        // lasts at most 101 × 2 s = 202 s unless it is cleared first.
                        animation.setDuration(2000);
                        animation.setRepeatCount(100);
                        animation.setFillAfter(true);
                        animation.setInterpolator(new LinearInterpolator());
                        progressIcon.startAnimation(animation);
                    }
                });
            }

            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideProcessProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                // Clearing the animation here means each showProcessProgress call starts a fresh
                // rotation.
                progressIcon.clearAnimation();
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateProcessProgress(int progress, int total) {
        try {
            // progressText is set only once the dialog has been built, so it is not null when this
            // check passes; progress 3 of 10 shows as "3/10".
            if (progressText != null && progressDialog.isShowing()) {
                progressText.setText(progress + "/" + total);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showToast(String toast) {
        try {
            ToastUtils.showToast(getActivity(), toast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSelectChange() {
        // The action panel appears only in select mode with at least one file chosen.
        if (mSafeBoxMediaAdapter.isSelectMode() && !mSafeBoxMediaAdapter.getSelectedFiles().isEmpty()) {
            safeBoxBottomPanel.setVisibility(View.VISIBLE);
        } else {
            safeBoxBottomPanel.setVisibility(View.GONE);
        }

        updateTitle(true);
        notifyDataChanged();
    }
    protected void notifyDataChanged() {
        // The host activity has to implement MediaVaultHost, otherwise this cast throws; a null
        // activity skips the update.
        MediaVaultHost listener = (MediaVaultHost) getActivity();
        if(listener != null && isActive()) {
            listener.updateSelectionState(mSafeBoxMediaAdapter.isSelectMode());
        }
    }
    @Override
    public void onMediaClick(MediaFiles.File file) {
        switch (mViewType) {
            case 1:
            case 3:
                //go to browse image page
                if (file != null && !TextUtils.isEmpty(file.path)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ImageBrowserActivity.class);
                    ArrayList<MediaFiles.File> splitList = new ArrayList<>();
                    int index = 0;
                    // The loop keeps the last path match and leaves index at 0 when the clicked
                    // path is not in the list.
                    for (int i = 0; i < mediaFileList.size(); i++) {
                        if (file.path.equals(mediaFileList.get(i).path)) {
                            index = i;
                        }
                    }
                    // large lists are cut to at most 100 items on each side of the clicked one
                    if (mediaFileList.size() > BROWSER_MODE_SIZE_LIMIT) {

                        // Example with 500 files and index 350: start 250; 500 − 350 = 150 > 100
                        // gives end 450; index becomes 100 in a 200-item window. With index 450:
                        // start 350; 50 is not above 100, so end is 500; index becomes 100 again.
                        int start = index > 100 ? index - 100 : 0;
                        int end = mediaFileList.size() - index > 100 ? index + 100 : mediaFileList.size();
                        index = index - start;
                        splitList.addAll(mediaFileList.subList(start, end));
                    } else {
                        splitList.addAll(mediaFileList);
                    }
                    intent.putExtra("index", index);
                    intent.putExtra("imageList", splitList);
                    startActivity(intent);
                }
                break;
            case 2:
            case 4:
                //go to play video
                mSafeBoxPresenter.playFile(file);
                break;
        }
    }

    public void handleSelectAll(boolean isSelectAll){
        // Same panel rule as onSelectChange, but the host is updated only through updateTitle,
        // always with select mode true.
        mSafeBoxMediaAdapter.selectAll(isSelectAll);
        if (mSafeBoxMediaAdapter.isSelectMode() && !mSafeBoxMediaAdapter.getSelectedFiles().isEmpty()) {
            safeBoxBottomPanel.setVisibility(View.VISIBLE);
        } else {
            safeBoxBottomPanel.setVisibility(View.GONE);
        }
        updateTitle(true);
    }

    private void initComponent() {
        permissionHintLayout = (ViewGroup) rootView.findViewById(R.id.ll_permission_hint);
        btnPermissionRequest = (Button) rootView.findViewById(R.id.btn_permission_request);
        btnPermissionRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back to onRequestPermissionsResult with this request code.
                PermissionUtils.requestPermissions(MediaVaultDisplayFragment.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_REQUEST_PERMISSION);
            }
        });
        emptyView = rootView.findViewById(R.id.empty_view);
        // getArguments() must be non-null here; newInstance sets it, and -1 matches no case in
        // onMediaClick or initEmptyView.
        mViewType = getArguments().getInt("mediaType", -1);
        safeBoxBottomPanel = (ViewGroup) rootView.findViewById(R.id.safebox_bottom_action_panel);
        mPhotoRecyclerView = (RecyclerViewEmptySupport) rootView.findViewById(R.id.rv_media_list);
        addButton = (ImageButton) rootView.findViewById(R.id.fab_add);
        final GridLayoutManager photoLayoutManager = new GridLayoutManager(getActivity(), COLUMN_NUMBER);
        // View types 1 and 3 fill a single cell; every other type spans the whole row of
        // COLUMN_NUMBER cells.
        photoLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = mSafeBoxMediaAdapter.getItemViewType(position);
                switch (type) {
                    case 1:
                    case 3:
                        return 1;
                    default:
                        return COLUMN_NUMBER;
                }
            }
        });
        mPhotoRecyclerView.addItemDecoration(new SpacingItemDecoration(getActivity(), R.dimen.media_list_horizontal_margin));
        mPhotoRecyclerView.setLayoutManager(photoLayoutManager);
        mSafeBoxMediaAdapter = new MediaGridAdapter(getActivity());
        mSafeBoxMediaAdapter.setFooterLayoutId(R.layout.empty_footer);
        mPhotoRecyclerView.setAdapter(mSafeBoxMediaAdapter);
        mPhotoRecyclerView.setEmptyView(emptyView);
        // Lets up to 20 recycled views of cell types 1 and 3 be kept for reuse while the grid
        // scrolls.
        if (null != mPhotoRecyclerView.getRecycledViewPool()) {
            mPhotoRecyclerView.getRecycledViewPool().setMaxRecycledViews(1, 20);
            mPhotoRecyclerView.getRecycledViewPool().setMaxRecycledViews(3, 20);
        }
        mSafeBoxMediaAdapter.setListener(this);
        // The presenter is created after the adapter and its listener exist, since its callbacks
        // use them.
        mSafeBoxPresenter = new MediaFilesPresenterImpl(this, mViewType);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFiles();
            }
        });

        rootView.findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleShare();
            }
        });

        rootView.findViewById(R.id.ll_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFiles();
            }
        });
        rootView.findViewById(R.id.ll_unhide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreFiles();
            }
        });
        initEmptyView();
    }

    /**
     * Called by showMediaList, the confirm dialog and any outside caller; it changes views only
     * once the adapter has been created.
     */
    public void setEditMode(boolean selectMode) {
        if (getActivity() != null) {
            if (null != mSafeBoxMediaAdapter) {
                mSafeBoxMediaAdapter.setSelectMode(selectMode);
                // Add is offered only outside select mode and when there are files.
                addButton.setVisibility(!selectMode && !mediaFileList.isEmpty() ? View.VISIBLE : View.GONE);
                if (selectMode && !mSafeBoxMediaAdapter.getSelectedFiles().isEmpty()) {
                    safeBoxBottomPanel.setVisibility(View.VISIBLE);
                } else {
                    safeBoxBottomPanel.setVisibility(View.GONE);
                }
                updateTitle(selectMode);
            } else {
                // A null adapter means initComponent has not run on this instance, so diagnostics
                // are logged instead of touching views that are not set yet.
                Statistics.onEvent("CRASH_TRACK_VAULT_NOT_CREATED", "fragment", this.toString(), "createTimes", createTimes, "rootView", rootView == null ? "null" : rootView.toString(), "activity", getActivity());
            }
        }
    }

    /**
     * add files
     */
    public void addFiles() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), MediaVaultAddActivity.class);
        // Type 3 is passed to the add screen as 1, any other type as 2.
        intent.putExtra("mediaType", mViewType == 3 ? 1 : 2);
        startActivity(intent);
        Statistics.onEvent("vault_page_fab_click", "value", mViewType == 3 ? 0 : 1);
    }

    private void updateTitle(boolean selectMode) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            MediaVaultHost listener = (MediaVaultHost) getActivity();
            // Only the fragment whose media type the host currently shows may update the host's
            // selection state; the cast above throws if the activity is not a MediaVaultHost.
            if(isActive()) {
                listener.updateSelectionState(selectMode);
            }
        }
    }

    private boolean isActive() {
        boolean valid = false;
        try {
            // Any exception, such as a null activity or one that is not a MediaVaultHost, counts
            // as not active.
            valid = ((MediaVaultHost)getActivity()).getCurrentMediaType() == mViewType;
        } catch (Exception e) {
        }
        return valid;
    }

    private void initEmptyView() {
        TextView emptyText1 = (TextView) rootView.findViewById(R.id.empty_page_textView1);
        TextView emptyText2 = (TextView) rootView.findViewById(R.id.empty_page_textView2);
        rootView.findViewById(R.id.fab_empty_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaVaultDisplayFragment.this.addFiles();
            }
        });
        // Types other than 3 and 4 keep the layout's default empty texts.
        switch (mViewType) {
            case 3:
                emptyText1.setText(R.string.empty_safebox_photos);
                emptyText2.setVisibility(View.VISIBLE);
                emptyText2.setText(R.string.empty_safebox_tap);
                break;
            case 4:
                emptyText1.setText(R.string.empty_safebox_videos);
                emptyText2.setVisibility(View.VISIBLE);
                emptyText2.setText(R.string.empty_safebox_tap);
                break;
        }
    }

    private void goToPlayVideo(MediaFiles.File file) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File f = new File(file.path);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {//兼容7.0
                Uri contentUri = FileProvider.getUriForFile(getActivity(), "com.alibaba.master.mediavault.provider", f);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "video/*");
                startActivity(intent);
            } else {
                //这里用file://+文件路径和直接用Uri.fromFile(f)是一样的
                Uri uri = Uri.fromFile(f);
                intent.setDataAndType(uri, "video/*");
                // When no activity handles the intent, resInfo is null and the dereference below
                // throws, ending in the catch that shows the open-failed toast.
                ResolveInfo resInfo = getActivity().getPackageManager().resolveActivity(intent, 0);
                String packageName = resInfo.activityInfo.applicationInfo.packageName;
                startActivity(intent);
            }
            Statistics.onEvent("vault_video_play");
        } catch (Exception e) {
            if (getActivity() != null) {
                ToastUtils.showToast(getActivity(), R.string.open_video_failed);
            }
            e.printStackTrace();
        }
    }

    public void showProgressDialog(String msg, boolean isCancelable) {
        try {
            // Created once and reused; style and cancelability are reapplied on every call.
            if (mLoadingDialog == null) {
                mLoadingDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogTheme);
            }

            mLoadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mLoadingDialog.setCancelable(isCancelable);
            if (!TextUtils.isEmpty(msg)) {
                mLoadingDialog.setMessage(msg);
            }
            // Showing a dialog while the activity is finishing can fail with a bad window token,
            // so it is skipped.
            if (!getActivity().isFinishing()) {
                mLoadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgressDialog() {
        try {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getTotalSize() {
        // Returns 0 until initComponent has created the adapter, even if files were set.
        return mSafeBoxMediaAdapter == null ? 0 :  mediaFileList.size();
    }

    public int getSelectedSize() {
        return mSafeBoxMediaAdapter == null ? 0 :  mSafeBoxMediaAdapter.getSelectedFiles().size();
    }

    private void handleShare() {
        try {
            //check share amount
            if (mViewType == 3) {
                if (mSafeBoxMediaAdapter.getSelectedFiles().size() > 9) {
                    ToastUtils.showLongToast(getActivity(), R.string.share_image_amount_restrict);
                    return;
                }
            } else if (mViewType == 4) {
                if (mSafeBoxMediaAdapter.getSelectedFiles().size() > 1) {
                    ToastUtils.showLongToast(getActivity(), R.string.share_video_amount_restrict);
                    return;
                }
            }

            if (!mSafeBoxMediaAdapter.getSelectedFiles().isEmpty()) {
                mSafeBoxPresenter.shareFiles(mSafeBoxMediaAdapter.getSelectedFiles());
                Statistics.onEvent("vault_share_btn_click", getEventsMap());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void deleteFiles() {
        Statistics.onEvent("vault_delete_btn_click", getEventsMap());
        showActionConfirmDialog(true);
    }

    /**
     * "value" is 0 for type 3 and 1 otherwise; "page" is always "1".
     */
    private HashMap<String,String> getEventsMap() {
        HashMap<String, String> map = new HashMap<>();
        if (mViewType == 3) {
            map.put("value",String.valueOf(0));
            map.put("page", String.valueOf(1));
        } else {
            map.put("value",String.valueOf(1));
            map.put("page", String.valueOf(1));
        }
        return map;
    }

    void restoreFiles() {
        Statistics.onEvent("vault_unhide_btn_click", getEventsMap());
        showActionConfirmDialog(false);
    }

    private void showActionConfirmDialog(final boolean isDelete) {
        if (alert == null || !alert.isShowing()) {
            final MessageDialog dialog = new MessageDialog(getActivity());
            dialog.setTitle(R.string.dialog_tips);
            // Each branch replaces the generic title set just above; type 3 uses photo strings and
            // any other type video strings.
            if(isDelete){
                if(mViewType == 3){
                    dialog.setTitle(getString(R.string.dialog_delete_photo));
                    dialog.setMessage(getString(R.string.dialog_delete_photo_detail));
                }else {
                    dialog.setTitle(getString(R.string.dialog_delete_video));
                    dialog.setMessage(getString(R.string.dialog_delete_video_detail));
                }
            }else {
                if(mViewType == 3){
                    dialog.setTitle(getString(R.string.dialog_restore_photo));
                    dialog.setMessage(getString(R.string.dialog_restore_photo_detail));
                }else {
                    dialog.setTitle(getString(R.string.dialog_restore_video));
                    dialog.setMessage(getString(R.string.dialog_restore_video_detail));
                }
            }
            dialog.setCancelable(true);

            dialog.setButtons(android.R.string.cancel,
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    },
                    isDelete?R.string.delete:R.string.cancel_hidden,
                    new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            // The selected files are handed to the presenter before select mode is
                            // turned off, and the matching statistics event is sent for the chosen
                            // action.
                            dialog.cancel();
                            if(isDelete){
                                mSafeBoxPresenter.deleteFiles(mSafeBoxMediaAdapter.getSelectedFiles());
                                Statistics.onEvent("vault_delete_confirm_btn_click", getEventsMap());
                            }else {
                                mSafeBoxPresenter.restoreFiles(mSafeBoxMediaAdapter.getSelectedFiles());
                                Statistics.onEvent("vault_unhide_confirm_btn_click", getEventsMap());
                            }
                            if(mSafeBoxMediaAdapter.isSelectMode()) {
                                setEditMode(false);
                            }
                        }
                    }
            );

            dialog.show();
        }
    }

}
