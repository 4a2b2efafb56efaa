/*
 * Lists the device's photos or videos in a three-column selectable grid and lets the user pick a
 * folder, select files one by one or all at once, and hide the chosen files. The mediaType intent
 * extra picks the mode: 1 for photos, 2 for videos. initViews must run first, because it builds
 * the adapter and the presenter that onResume and the other callbacks use. The presenter drives
 * the screen through the MediaVaultView callbacks: the file list, the folder popup, the loading
 * and progress dialogs, and finishing. selectedFolder, mediaFiles and hideDone are shared state
 * that decide what is loaded, when check-all is ticked and whether the hide button can be used.
 */
package com.alibaba.master.mediavault.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.master.mediavault.R;
import com.alibaba.master.mediavault.MediaFiles;
import com.alibaba.master.mediavault.adapter.FolderAdapter;
import com.alibaba.master.mediavault.adapter.MediaGridAdapter;
import com.alibaba.master.mediavault.animation.Rotate3dAnimation;
import com.alibaba.master.mediavault.presenter.MediaFilesPresenter;
import com.alibaba.master.mediavault.presenter.MediaFilesPresenterImpl;
import com.alibaba.master.mediavault.view.MediaVaultView;
import com.alibaba.master.mediavault.model.MediaItem;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.common.util.StringUtils;
import com.alibaba.mobile.security.libui.activity.BaseActivity;
import com.alibaba.mobile.security.libui.util.SystemBarHelper;
import com.alibaba.mobile.security.libui.util.ToastUtils;
import com.alibaba.mobile.security.libui.widget.CheckableIconTextView;
import com.alibaba.mobile.security.libui.widget.RecyclerViewEmptySupport;
import com.alibaba.mobile.security.libui.widget.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 图片、视频安全隔离导入Activity
 *
 */
public class MediaVaultAddActivity extends BaseActivity implements MediaGridAdapter.MediaActionListener, MediaVaultView {

    private RecyclerViewEmptySupport mediaList;
    private MediaGridAdapter mediaAdapter;
    /**
     * Holds the flat file list from the last showMediaList; onSelectChange compares its size with
     * the adapter's selection count.
     */
    private List<MediaFiles.File> mediaFiles = new ArrayList<>();
    private TextView folderTitleView;
    private Button hideButton;
    /**
     * Overwritten in initViews by the intent extra, which defaults to -1; with any value other
     * than 1 or 2, no folder title, empty-page text or statistics event is set, and the hide
     * button keeps the plain hide label.
     */
    private int mediaType = 1;
    private MediaFilesPresenter presenter;
    private CheckableIconTextView checkAllView;
    private ImageView vaultIcon;
    private PopupWindow folderPopup;
    private ProgressDialog loadingDialog;
    /**
     * Set once a hide request has been issued; from then on updateHideButton keeps the button
     * disabled whatever the selection.
     */
    private boolean hideDone = false;
    /**
     * Built lazily on the first showProcessProgress and reused; processIcon and processText point
     * into its layout.
     */
    private AlertDialog processDialog;
    private ImageView processIcon;
    private View emptyView;
    private TextView processText;

    /**
     * 当前选中的文件夹id
     */
    private String selectedFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_vault_add);
        // Must come before updateHideButton, which reads hideButton and mediaAdapter.
        initViews();
        updateHideButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the current folder on every resume; selectedFolder is still null until a folder
        // is picked, so the first load passes null to the presenter.
        presenter.loadFolderFiles(selectedFolder);
        if (mediaType == 1) {
            Statistics.onEvent("vault_photos_select_show");
        } else if (mediaType == 2) {
            Statistics.onEvent("vault_videos_select_show");
        }
    }

    @Override
    public void showMediaList(List<MediaFiles.File> files, List<MediaItem> mediaItems) {
        // The adapter gets the rendered items, whose view types drive the span lookup, while
        // mediaFiles gets only the files used for counting.
        mediaAdapter.setItems(mediaItems);
        mediaFiles.clear();
        mediaFiles.addAll(files);
        // Recomputes the label and the enabled state from whatever the adapter now reports as
        // selected.
        updateHideButton();
        // An empty folder hides check-all, the vault icon and the hide button, and the grid's
        // empty view takes their place.
        if (files.isEmpty()) {
            checkAllView.setVisibility(View.GONE);
            vaultIcon.setVisibility(View.GONE);
            hideButton.setVisibility(View.GONE);
        } else {
            checkAllView.setVisibility(View.VISIBLE);
            vaultIcon.setVisibility(View.VISIBLE);
            hideButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showShareView(List<MediaFiles.File> files) {

    }

    @Override
    public void showMediaFolderSelector(List<MediaFiles.File> folders) {
        showFolderPopup(folders);
    }

    @Override
    public void refreshMediaList() {
        // Reloads before clearing the selection, so the adapter is left with no selected files
        // once the refreshed list arrives.
        presenter.loadFolderFiles(selectedFolder);
        mediaAdapter.clearSelection();
    }

    @Override
    public void playVideo(MediaFiles.File mediumFile) {

    }

    @Override
    public void showLoadingProgress() {
        showLoading(getString(R.string.loading), true);
    }

    @Override
    public void hideLoadingProgress() {
        dismissLoading();
    }

    @Override
    public void doFinish() {
        finish();
    }

    @Override
    public void showProcessProgress() {
        try {
            // Built once, so later calls only restart the animation and show the same dialog.
            if (processDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ProgressDialogTheme);
                View view = LayoutInflater.from(this).inflate(R.layout.progress_dialog_safebox, null);
                processIcon = (ImageView) view.findViewById(R.id.progress_icon);
                processText = (TextView) view.findViewById(R.id.progress_text);
                builder.setView(view);
                builder.setCancelable(false);
                processDialog = builder.create();
            }
            if (processIcon != null) {
                // Posted so the icon has been laid out and getWidth/getHeight give its real size
                // for the rotation centre. The animation runs 2000 ms and repeats 100 times, so
                // 101 runs, about 202 seconds of spin, unless hideProcessProgress clears it first.
                processIcon.post(new Runnable() {
                    @Override
                    public void run() {
                        float centerX = processIcon.getWidth() / 2.0f;
                        float centerY = processIcon.getHeight() / 2.0f;
                        Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(0, 360, centerX, centerY);
                        rotate3dAnimation.setDuration(2000);
                        rotate3dAnimation.setRepeatCount(100);
                        rotate3dAnimation.setFillAfter(true);
                        rotate3dAnimation.setInterpolator(new LinearInterpolator());
                        processIcon.startAnimation(rotate3dAnimation);
                    }
                });

            }
            // Any exception from building, animating or showing the dialog is printed and ignored.
            processDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideProcessProgress() {
        try {
            if (processDialog != null && processDialog.isShowing()) {
                // The animation is cleared before dismissal so the repeating spin stops with the
                // dialog.
                processIcon.clearAnimation();
                processDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateProcessProgress(int current, int total) {
        try {
            // The text is only updated while the dialog is showing. For example, current = 3 and total =
            // 10 displays "3/10".
            if (processText != null && processDialog.isShowing()) {
                processText.setText(current + "/" + total);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.show(this, msg);
    }

    // 选择状态改变
    @Override
    public void onSelectChange() {
        // Check-all is ticked only when the selection count equals the loaded file count: 5 of 5
        // ticks it, 4 of 5 clears it.
        checkAllView.setChecked(mediaAdapter.getSelectedFiles().size() == mediaFiles.size());
        updateHideButton();
    }

    @Override
    public void onMediaClick(MediaFiles.File image) {

    }

    @Override
    protected boolean isLockAtForeground(Intent foreground) {
        return true;
    }

    /**
     * 选择文件夹
     *
     * @param view
     */
    public void handleSelectFolder(View view) {
        // showMediaFolderSelector is the view callback that opens the popup with a folder list.
        presenter.loadFolders();
    }

    public void handleHideMediaFiles(View view) {
        try {
            // The button is disabled and hideDone set only if the presenter call returns without
            // throwing; an exception finishes the activity instead.
            presenter.hideFiles(mediaAdapter.getSelectedFiles());
            if (mediaType == 1) {
                Statistics.onEvent("vault_photos_btn_click");
            } else if (mediaType == 2) {
                Statistics.onEvent("vault_videos_btn_click");
            }
            view.setEnabled(false);
            hideDone = true;
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    public void handleCheckAll(View view) {
        try {
            // The view is toggled first, and its new state is then pushed to the adapter, so both
            // always agree.
            checkAllView.setChecked(!checkAllView.isChecked());
            mediaAdapter.selectAll(checkAllView.isChecked());
            updateHideButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        emptyView = findViewById(R.id.empty_view);
        // Read before the presenter and the titles are set up below, because both depend on it.
        mediaType = getIntent().getIntExtra("mediaType", -1);
        mediaList = (RecyclerViewEmptySupport) findViewById(R.id.rv_media_list);
        hideButton = (Button) findViewById(R.id.tv_hide);
        vaultIcon = (ImageView) findViewById(R.id.iv_media_vault_icon);
        checkAllView = (CheckableIconTextView) findViewById(R.id.safebox_check_all);
        checkAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCheckAll(v);
            }
        });
        folderTitleView = (TextView) findViewById(R.id.tv_media_vault);
        folderTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSelectFolder(v);
            }
        });

        // Three columns: view type 1 takes one cell, and any other view type spans all 3 columns
        // as a full-width row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // mediaAdapter is read lazily at layout time; by then it has been assigned below.
                switch (mediaAdapter.getItemViewType(position)) {
                    case 1:
                        return 1;
                }
                return 3;
            }
        });
        mediaList.addItemDecoration(new SpacingItemDecoration(this, R.dimen.media_list_horizontal_margin));
        mediaList.setLayoutManager(layoutManager);
        //添加空View
        mediaList.setEmptyView(emptyView);
        mediaAdapter = new MediaGridAdapter(this);
        mediaList.setAdapter(mediaAdapter);
        mediaAdapter.setListener(this);
        mediaAdapter.setSelectMode(true);
        // Created last, once mediaType is known; onResume and the click handlers rely on it being
        // non-null.
        presenter = new MediaFilesPresenterImpl(this, mediaType);

        if (mediaType == 1) {
            folderTitleView.setText(R.string.all_photos);
        } else if (mediaType == 2) {
            folderTitleView.setText(R.string.all_videos);
        }
        findViewById(R.id.itv_left_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setupEmptyView();
    }

    private void showFolderPopup(List<MediaFiles.File> folders) {
        try {

            // The content view, the adapter and the PopupWindow are all built again on each call,
            // so the folder list is always current.
            View contentView = LayoutInflater.from(this).inflate(R.layout.pop_window_media_list, null);
            RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.media_list);
            FolderAdapter adapter = new FolderAdapter(this);
            // Passes the current folder id so the list can mark it.
            adapter.setSelectedBucketId(selectedFolder);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            adapter.setSelectionListener(new FolderAdapter.FolderSelectionListener() {
                @Override
                public void onFolderSelected(String bucketId, String folderName) {
                    // Picking a folder records its id, reloads the files, sets the title to the
                    // folder name or to the "all" string when the name is empty, clears the
                    // selection and check-all, closes the popup and logs the type.
                    selectedFolder = bucketId;
                    presenter.loadFolderFiles(selectedFolder);
                    // Any mediaType other than 1 falls back to the videos string here.
                    String folderTitle = mediaType == 1 ? getString(R.string.all_photos) : getString(R.string.all_videos);
                    folderTitleView.setText(!TextUtils.isEmpty(folderName) ? folderName : folderTitle);
                    mediaAdapter.clearSelection();
                    checkAllView.setChecked(false);
                    dismissFolderPopup();
                    HashMap<String, String> param = new HashMap<>();
                    param.put("type", String.valueOf(mediaType));
                    Statistics.onEvent("vault_gallery_dir_click", param);
                }
            });
            // The last argument makes the popup focusable, so it takes input while it is open.
            folderPopup = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT, true);
            folderPopup.setBackgroundDrawable(new BitmapDrawable());
            folderPopup.setAnimationStyle(R.style.PopupWindowAnimation);
            adapter.setFolders(folders);
            // Undoes the 0.7 window dim applied just before showing, however the popup is closed.
            folderPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1f);
                }
            });

            // Height is rows × item height plus 50 dp, then clamped to 50%–70% of the screen. On a
            // 2000 px screen with 150 px rows: 20 folders give 3000+ px, cut to 1400; 3 folders at
            // density 3 give 450 + 150 = 600, raised to 1000.
            int height = (int) (folders.size() * getResources().getDimensionPixelSize(R.dimen.media_folder_list_item_height) + SystemBarHelper.dipToPx(this, 50.0f));
            int maxHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.7);
            int minHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.5);
            if (maxHeight <= height) {
                height = maxHeight;
            }
            if (height < minHeight) {
                height = minHeight;
            }
            folderPopup.setHeight(height);
            folderPopup.update();
            setWindowAlpha(0.7f);

            // hideButton only supplies the window token; the popup sits at the window's bottom
            // edge.
            folderPopup.showAtLocation(hideButton, Gravity.BOTTOM, 0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void dismissFolderPopup() {
        // folderPopup is null until the first popup has been shown.
        if (folderPopup != null && folderPopup.isShowing()) {
            folderPopup.dismiss();
        }
    }

    /**
     * 设置屏幕透明度
     *
     * @param bgAlpha 屏幕透明度0.0-1.0 1表示完全不透明
     */
    private void setWindowAlpha(float bgAlpha) {
        try {
            // Changes the alpha of the whole activity window, dimming everything behind the popup.
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = bgAlpha;
            getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupEmptyView() {
        TextView textView1 = (TextView) findViewById(R.id.empty_page_textView1);
        // The add button in the shared empty layout is hidden on this screen.
        findViewById(R.id.fab_empty_add).setVisibility(View.GONE);
        switch (mediaType) {
            case 1:
                textView1.setText(R.string.empty_photo_gallery);
                break;
            case 2:
                textView1.setText(R.string.empty_video_gallery);
                break;
        }
    }

    private void updateHideButton() {
        // Enabled only while nothing has been hidden yet and at least one file is selected.
        hideButton.setEnabled(!hideDone && !mediaAdapter.getSelectedFiles().isEmpty());
        if (mediaAdapter.getSelectedFiles().isEmpty()) {
            hideButton.setText(R.string.hide);
        } else {
            switch (mediaType) {
                case 1:
                    // The format string gets the selection count, so 3 selected photos give
                    // btn_photo_hide formatted with 3.
                    hideButton.setText(StringUtils.safeFormat(getString(R.string.btn_photo_hide), mediaAdapter.getSelectedFiles().size()));
                    break;
                case 2:
                    hideButton.setText(StringUtils.safeFormat(getString(R.string.btn_video_hide), mediaAdapter.getSelectedFiles().size()));
                    break;
                default:
                    hideButton.setText(R.string.hide);
                    break;
            }
        }
    }

    /**
     * 开始加载
     *
     * @param message
     * @param cancelable
     */
    public void showLoading(String message, boolean cancelable) {
        try {

            // The dialog is reused; its style, cancelability, cancel listener and message are set
            // again on each call.
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(this, R.style.CustomProgressDialogStyle);
            }
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            loadingDialog.setCancelable(cancelable);
            // Cancelling the spinner, which showLoadingProgress allows, closes the whole screen.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            });

            // An empty message keeps whatever message the reused dialog last had.
            if (!TextUtils.isEmpty(message)) {
                loadingDialog.setMessage(message);
            }

            // Not shown while the activity is finishing, so a late presenter callback does not
            // open a dialog over a closing screen.
            if (!isFinishing()) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 结束加载
     */
    public void dismissLoading() {
        try {
            // A null check covers calls made before showLoading ever ran.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
