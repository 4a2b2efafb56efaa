/*
 * Drives a media vault screen for one media type. Each public operation shows a progress indicator
 * on the view, hands the work to a dispatcher or to the MediaVaultManager singleton, and updates
 * the view from a callback. Full and per-folder loads come back through accept, which groups files
 * by month into a flat list of header and item rows. Folder loading uses its own consumer that
 * counts files per bucket. mediaType is fixed at construction and passed to every load and file
 * operation, and most view updates are posted through a main-looper handler.
 */
package com.alibaba.master.mediavault.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.master.mediavault.R;
import com.alibaba.master.mediavault.FileConsumer;
import com.alibaba.master.mediavault.MediaFiles;
import com.alibaba.master.mediavault.MediaScanListener;
import com.alibaba.master.mediavault.MediaVaultManager;
import com.alibaba.master.mediavault.callback.DefaultOperationDispatcher;
import com.alibaba.master.mediavault.callback.OperationDispatcher;
import com.alibaba.master.mediavault.view.MediaVaultView;
import com.alibaba.master.mediavault.model.MediaItem;
import com.alibaba.mobile.security.common.AppContext;
import com.alibaba.mobile.security.common.util.StringUtils;
import com.pnf.dex2jar0;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts both as the presenter and as the FileConsumer for full and per-folder loads, so accept
 * receives the results of those two loads.
 */
public class MediaFilesPresenterImpl implements FileConsumer, MediaFilesPresenter {

    /**
     * Dispatcher used for the three load operations; it is always the default implementation
     * created in the constructor.
     */
    private OperationDispatcher loader;
    /**
     * Screen that receives progress, lists, toasts and navigation calls.
     */
    private MediaVaultView view;

    /**
     * Also selects the timestamp source in accept and the toast text in hideFiles.
     */
    private int mediaType;

    /**
     * Bound to the main looper, so posted runnables update the view on the UI thread whatever
     * thread a callback arrives on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public MediaFilesPresenterImpl(MediaVaultView view, int mediaType) {
        this.view = view;
        this.loader = new DefaultOperationDispatcher();
        this.mediaType = mediaType;
    }


    /**
     * Builds a sectioned list. Files are grouped by the calendar month of getTime, and the
     * LinkedHashMap keeps groups in first-seen order. Each group is emitted as one header row
     * followed by its items, while allFiles keeps the incoming list unchanged for the view.
     */
    @Override
    public void accept(MediaFiles files) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        final List<MediaItem> result = new ArrayList<>();
        final List<MediaFiles.File> allFiles = new ArrayList<>();
        allFiles.addAll(files.getFiles());
        final Map<String, List<MediaItem>> map = new LinkedHashMap<>();
        Calendar calendar = Calendar.getInstance();
        for (MediaFiles.File file : files.getFiles()) {
            calendar.setTimeInMillis(file.getTime());
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            // The key is the zero-based month followed by the year, so a file from March 2024 gets
            // the key "22024", and files from the same month and year share a group.
            String yearMonth = String.valueOf(month) + String.valueOf(year);
            MediaItem item = new MediaItem(file);

            // media types 3 and 4 keep their time in seconds
            if (mediaType != 3 && mediaType != 4) {
                // Only the item's position takes this value; grouping above always uses getTime.
                item.setPosition(file.getTime());
            } else {
                item.setPosition(file.getModifiedTime() * 1000L);
            }

            // Appends to an existing month group or starts a new one with this item.
            if (map.containsKey(yearMonth)) {
                List<MediaItem> userList = map.get(yearMonth);
                userList.add(item);
            } else {
                List<MediaItem> users = new ArrayList<>();
                users.add(item);
                map.put(yearMonth, users);
            }
        }
        for (Map.Entry<String, List<MediaItem>> entry : map.entrySet()) {
            // The header row carries the first item's position. For example, group A with a1 and
            // a2 and group B with b1 yield: header A, a1, a2, header B, b1.
            result.add(new MediaItem(entry.getValue().get(0).getPosition()));
            result.addAll(entry.getValue());
        }
        // The lists are final so this runnable can show them on the main thread, where the loading
        // spinner is also hidden.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                if (view != null) {
                    view.showMediaList(allFiles, result);
                    view.hideLoadingProgress();
                }
            }
        });
    }

    @Override
    public void loadFiles() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (view != null) {
            view.showLoadingProgress();
        }
        // Results come back through accept, which hides the progress shown here.
        loader.executeTypeOperation(mediaType, true, this);
    }

    @Override
    public void loadFolderFiles(String parentFolder) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (view != null) {
            view.showLoadingProgress();
        }
        // Same flow as loadFiles but limited to one parent folder; results again land in accept.
        loader.executeOperation(mediaType, parentFolder, true, this);
    }

    @Override
    public void loadFolders() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (view != null) {
            view.showLoadingProgress();
        }
        // Uses a null folder and a separate consumer, so the result becomes a folder summary
        // instead of the dated media list.
        loader.executeOperation(mediaType, null, true, new FileConsumer() {
            @Override
            public void accept(MediaFiles files) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                // With no files, the spinner is hidden and no selector is shown.
                if (files.getFiles().isEmpty()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.hideLoadingProgress();
                        }
                    });
                } else {
                    final List<MediaFiles.File> result = new ArrayList<>();
                    final Map<String, MediaFiles.File> map = new HashMap<>();
                    // Entry 0 is a summary holding the total file count and, as its title, the
                    // first file's path (the cover the folder list loads).
                    final MediaFiles.File header = new MediaFiles.File();
                    header.setCount(files.getFiles().size());
                    if (!files.getFiles().isEmpty()) {
                        header.setTitle(files.getFiles().get(0).path);
                    }
                    result.add(header);
                    // Keeps one entry per bucketId. The first file of a bucket supplies its title,
                    // path, name and modified time, and later files only raise the count. For
                    // example, files in buckets X, Y, X give X a count of 2 and Y a count of 1.
                    for (MediaFiles.File file : files.getFiles()) {
                        if (!map.containsKey(file.bucketId)) {
                            MediaFiles.File temp = new MediaFiles.File();
                            temp.setCount(1);
                            temp.setTitle(file.path);
                            temp.bucketId = file.bucketId;
                            temp.bucketName = file.bucketName;
                            temp.path = file.path;
                            temp.setModifiedTime(file.getModifiedTime());
                            map.put(file.bucketId, temp);
                        } else {
                            map.get(file.bucketId).setCount(map.get(file.bucketId).getCount() + 1);
                        }
                    }
                    // HashMap iteration order is unspecified, so the folders after the summary
                    // entry appear in no guaranteed order.
                    for (Map.Entry<String, MediaFiles.File> entry : map.entrySet()) {
                        result.add(entry.getValue());
                    }
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dex2jar0.b(dex2jar0.a() ? 1 : 0);
                            if (view != null) {
                                view.showMediaFolderSelector(result);
                                view.hideLoadingProgress();
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void deleteFiles(List<MediaFiles.File> fileList) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (view != null) {
            view.showLoadingProgress();
        }
        // The manager receives a copy, so later changes to the caller's list do not affect the
        // delete.
        List<MediaFiles.File> list = new ArrayList<>();
        list.addAll(fileList);
        // Progress is ignored, and on completion the list is reloaded through refreshMediaList
        // whatever the status.
        MediaVaultManager.getInstance().deleteFiles(list, mediaType, new MediaScanListener() {
            @Override
            public void onScanProgress(int current, int total) {

            }

            @Override
            public void onScanComplete(int status, List<MediaFiles.File> files) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.refreshMediaList();
                            view.hideLoadingProgress();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void shareFiles(List<MediaFiles.File> fileList) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (view != null) {
            view.showLoadingProgress();
        }
        // Exports the list as passed and hands the exported files to the share view; the status is
        // not consulted.
        MediaVaultManager.getInstance().exportFiles(fileList, mediaType, new MediaScanListener() {
            @Override
            public void onScanProgress(int current, int total) {

            }

            @Override
            public void onScanComplete(int status, final List<MediaFiles.File> files) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dex2jar0.b(dex2jar0.a() ? 1 : 0);
                        if (view != null) {
                            view.showShareView(files);
                            view.hideLoadingProgress();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void playFile(MediaFiles.File file) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (view != null) {
            view.showLoadingProgress();
        }
        // Playback first exports the single file, then plays the first exported entry, or null if
        // the export returned nothing.
        List<MediaFiles.File> list = new ArrayList<>();
        list.add(file);
        MediaVaultManager.getInstance().exportFiles(list, mediaType, new MediaScanListener() {
            @Override
            public void onScanProgress(int current, int total) {

            }

            @Override
            public void onScanComplete(int status, final List<MediaFiles.File> files) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dex2jar0.b(dex2jar0.a() ? 1 : 0);
                        if (view != null) {
                            view.hideLoadingProgress();
                            view.playVideo(files.isEmpty() ? null : files.get(0));
                        }
                    }
                });
            }
        });
    }


    @Override
    public void restoreFiles(List<MediaFiles.File> fileList) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (view != null) {
            // Restore uses the determinate process progress rather than the loading spinner, and
            // onScanProgress feeds it current and total counts.
            view.showProcessProgress();
        }
        List<MediaFiles.File> list = new ArrayList<>();
        list.addAll(fileList);
        MediaVaultManager.getInstance().restoreFiles(list, mediaType, new MediaScanListener() {
            @Override
            public void onScanProgress(int current, int total) {
                if (view != null) {
                    view.updateProcessProgress(current, total);
                }
            }

            @Override
            public void onScanComplete(int status, List<MediaFiles.File> files) {
                // Refreshes the list and then hides progress, called directly in the callback
                // rather than posted through the handler.
                if (view == null) {
                    return;
                }
                view.refreshMediaList();
                view.hideProcessProgress();
            }
        });
    }

    @Override
    public void hideFiles(List<MediaFiles.File> fileList) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (view != null) {
            view.showProcessProgress();
        }
        // The caller's list is passed unchanged, and progress counts go straight to the view.
        MediaVaultManager.getInstance().hideFiles(fileList, mediaType, new MediaScanListener() {
            @Override
            public void onScanProgress(int current, int total) {
                view.updateProcessProgress(current, total);
            }

            @Override
            public void onScanComplete(int status, List<MediaFiles.File> files) {
                dex2jar0.b(dex2jar0.a() ? 1 : 0);
                if (view == null) {
                    return;
                }
                // The screen is finished before the toast is built. The toast count is the size of
                // the list reported back, not the size of the request.
                view.hideProcessProgress();
                view.doFinish();

                String toastMsg = "";
                // Only types 1 and 2 have a message. For example, type 1 with 3 hidden files
                // formats photo_hide_success with 3. Any other type leaves the text empty, so no
                // toast is shown.
                if (MediaFilesPresenterImpl.this.mediaType == 1) {
                    toastMsg = StringUtils.safeFormat(AppContext.getContext().getResources().getString(R.string.photo_hide_success), Integer.valueOf(files.size()));
                } else if (MediaFilesPresenterImpl.this.mediaType == 2) {
                    toastMsg = StringUtils.safeFormat(AppContext.getContext().getResources().getString(R.string.video_hide_success), Integer.valueOf(files.size()));
                }
                if (!TextUtils.isEmpty(toastMsg)) {
                    view.showToast(toastMsg);
                }

            }
        });
    }
}
