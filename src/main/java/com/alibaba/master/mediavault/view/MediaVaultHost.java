package com.alibaba.master.mediavault.view;

/**
 * The activity that holds the vault pages: it shows their selection state and knows which media
 * type (3 photos, 4 videos) is on screen.
 */
public interface MediaVaultHost {

    void updateSelectionState(boolean hasSelectedItems);

    int getCurrentMediaType();
}
