package com.alibaba.master.mediavault.presenter;

import com.alibaba.master.mediavault.MediaFiles;

import java.util.List;

/**
 * Actions a media vault screen can request for one media type. The implementation starts each
 * action and returns; results reach the view later.
 */
public interface MediaFilesPresenter {

    /**
     * load project all files
     */
    void loadFiles();

    /**
     * load the files of one folder
     */
    void loadFolderFiles(String file);

    /**
     * show the folder selector
     */
    void loadFolders();


    /**
     * delete source file
     */
    void deleteFiles(List<MediaFiles.File> fileList);


    /**
     * export files from project
     */
    void shareFiles(List<MediaFiles.File> fileList);


    /**
     * play videofile
     */
    void playFile(MediaFiles.File file);


    /**
     * restore source file
     */
    void restoreFiles(List<MediaFiles.File> fileList);


    /**
     * hide source file to local
     */
    void hideFiles(List<MediaFiles.File> fileList);


}
