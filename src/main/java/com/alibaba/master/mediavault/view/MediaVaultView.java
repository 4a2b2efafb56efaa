package com.alibaba.master.mediavault.view;

import com.alibaba.master.mediavault.MediaFiles;
import com.alibaba.master.mediavault.model.MediaItem;

import java.util.List;

/**
 * A screen that shows media files of one type and the progress of the presenter's actions.
 */
public interface MediaVaultView {

    void showMediaList(List<MediaFiles.File> files, List<MediaItem> items);

    void showShareView(List<MediaFiles.File> files);

    void showMediaFolderSelector(List<MediaFiles.File> folders);

    void refreshMediaList();

    void playVideo(MediaFiles.File file);

    void showLoadingProgress();

    void hideLoadingProgress();

    void doFinish();

    void showProcessProgress();

    void hideProcessProgress();

    void updateProcessProgress(int current, int total);

    void showToast(String msg);
}
