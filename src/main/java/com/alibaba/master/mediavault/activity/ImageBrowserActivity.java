/*
 * Shows vault images full screen in a swipeable pager and lets the user share, delete or restore
 * the one on screen. onCreate reads the list and start index from the launching intent, and
 * initViews hands that same list to the pager adapter, so later removals from imageList followed
 * by notifyDataSetChanged change the pages. currentIndex points at the shown image: the page
 * listener keeps it in step with the pager, and the title, share and delete/restore paths all read
 * it. Vault operations go through the MediaVaultManager singleton, and their completion callbacks
 * post list and view changes to the UI thread. Taps on a photo slide the title bar and bottom
 * panel out of view or back in.
 */
package com.alibaba.master.mediavault.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.alibaba.master.mediavault.R;
import com.alibaba.master.mediavault.MediaFiles;
import com.alibaba.master.mediavault.MediaScanListener;
import com.alibaba.master.mediavault.MediaVaultManager;
import com.alibaba.master.mediavault.adapter.PhotoPagerAdapter;
import uk.co.senab.photoview.PhotoViewAttacher;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.util.DialogUtil;
import com.alibaba.mobile.security.libui.activity.BaseActivity;
import com.alibaba.mobile.security.libui.component.MessageDialog;
import com.alibaba.mobile.security.libui.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageBrowserActivity extends BaseActivity implements PhotoViewAttacher.OnViewTapListener {

    /**
     * Position in imageList of the image shown; onCreate fills it from the "index" extra (default
     * 0), initViews resets an out-of-range value to 0, and onPageSelected overwrites it on every
     * page change.
     */
    private int currentIndex = 0;
    /**
     * Same list instance the adapter reads, so edits here plus notifyDataSetChanged are what
     * change the pager.
     */
    private ArrayList<MediaFiles.File> imageList;
    /**
     * Target state of the bars, flipped by toggleBars when the animations start rather than when
     * they end.
     */
    private boolean barsVisible = true;
    private PhotoPagerAdapter adapter;
    /**
     * Sent with every Statistics event from this screen; onCreate sets both keys to "0" and
     * nothing here changes them afterwards.
     */
    private HashMap<String, String> trackParams = new HashMap<>();

    /**
     * Both are looked up in initViews and are null before it runs, so the onResume runnable and
     * toggleBars rely on onCreate having completed.
     */
    CommonTitleBar titleBar;
    ViewGroup bottomPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browser);
        // The extras must be read before initViews, which builds the adapter from imageList and
        // bounds-checks currentIndex.
        imageList = (ArrayList<MediaFiles.File>) getIntent().getSerializableExtra("imageList");
        currentIndex = getIntent().getIntExtra("index", 0);
        trackParams.put("value", String.valueOf(0));
        trackParams.put("page", String.valueOf(0));
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Auto-hides the bars 1500 ms after each resume while they are shown. The runnable calls
        // toggleBars only if the bars are still shown when it runs, so a tap that hid the bars
        // within the delay is kept.
        if (barsVisible) {
            bottomPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (barsVisible) {
                        toggleBars();
                    }
                }
            }, 1500);
        }
    }

    /**
     * Every tap on a photo flips the bars; the view and tap coordinates are not used.
     */
    @Override
    public void onViewTap(View view, float x, float y) {
        toggleBars();
    }

    /**
     * Exports only the image at currentIndex and, once the export callback reports at least one
     * file, passes the path of the first returned file with the share title to
     * DialogUtil.shareFile; an empty result shows nothing. The click event is logged at once,
     * before the export completes.
     */
    public void handleShare(View view) {
        final List<MediaFiles.File> list = new ArrayList<>();
        list.add(imageList.get(currentIndex));
        MediaVaultManager.getInstance().exportFiles(list, 3, new MediaScanListener() {
            @Override
            public void onScanComplete(int total, List<MediaFiles.File> files) {
                if (!files.isEmpty()) {
                    // The share call works with the activity, so it is posted to the UI thread
                    // instead of running wherever the callback is invoked; any exception it throws
                    // is printed and dropped.
                    ImageBrowserActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DialogUtil.shareFile(ImageBrowserActivity.this, ImageBrowserActivity.this.getString(R.string.safebox_share_image_title), null, null, files.get(0).path);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void onScanProgress(int current, int total) {

            }
        });
        Statistics.onEvent("vault_share_btn_click", trackParams);
    }

    /**
     * Only opens the confirmation dialog; nothing is deleted until its confirm button is pressed.
     * The click is logged after the dialog is shown.
     */
    public void deleteFiles(View view) {
        showDeleteRestoreDialog(true);
        Statistics.onEvent("vault_delete_btn_click", trackParams);
    }

    /**
     * Same as deleteFiles but for restoring; here the click event is logged before the dialog is
     * built.
     */
    public void restoreFiles(View view) {
        Statistics.onEvent("vault_unhide_btn_click", trackParams);
        showDeleteRestoreDialog(false);
    }

    public void onOutsidePhotoTap() {

    }

    @Override
    protected boolean isLockAtForeground(Intent intent) {
        return true;
    }

    private void initViews() {
        titleBar = (CommonTitleBar) findViewById(R.id.ctb_title_bar);
        bottomPanel = (ViewGroup) findViewById(R.id.bottom_action_panel);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);

        adapter = new PhotoPagerAdapter(this, imageList);
        adapter.setTapListener(this);
        // The adapter must be set before setCurrentItem, because a pager without an adapter has no
        // pages to move to.
        viewPager.setAdapter(adapter);
        // If the index is at or past the list end, the pager stays on its first page, currentIndex
        // is reset to match it, and no title is set until a page is selected.
        if (currentIndex < imageList.size()) {
            viewPager.setCurrentItem(currentIndex);
            updateTitle();
        } else {
            currentIndex = 0;
        }
        // The listener is added after the initial setCurrentItem, so the starting page does not
        // pass through onPageSelected, which is why updateTitle is called directly above.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                updateTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The title bar's left button closes the browser.
        titleBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Shows the file name of the image at currentIndex without its vault suffix, or an empty title
     * when currentIndex is at or past the list end.
     */
    private void updateTitle() {
        // Any exception, for example a null fileName reaching indexOf, is printed and leaves the
        // previous title in place.
        try {
            String name = "";
            if (currentIndex < imageList.size()) {
                name = imageList.get(currentIndex).fileName;
            }
            // Strip the vault suffix from the stored file name
            int idx = name.indexOf(".alibabaimg");
            // idx > 0 rather than >= 0 leaves a name that starts with the suffix unchanged, so the
            // title is never cut to nothing; a name without the suffix (idx -1) is shown whole.
            if (idx > 0) {
                name = name.substring(0, idx);
            }
            titleBar.setTitle(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one confirmation dialog for both actions: the delete flag picks the title, message
     * and confirm label, and the confirm handler runs MediaVaultManager.deleteFiles or
     * restoreFiles on the image at currentIndex. The cancel button, and back since the dialog is
     * cancelable, only close it.
     */
    private void showDeleteRestoreDialog(final boolean delete) {
        final MessageDialog dialog = new MessageDialog(this);
        if (delete) {
            dialog.setTitle(getString(R.string.dialog_delete_photo));
            dialog.setMessage(getString(R.string.dialog_delete_photo_detail));
        } else {
            dialog.setTitle(getString(R.string.dialog_restore_photo));
            dialog.setMessage(getString(R.string.dialog_restore_photo_detail));
        }
        dialog.setCancelable(true);
        dialog.setButtons(android.R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        }, delete ? R.string.delete : R.string.cancel_hidden, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is captured when confirm is pressed, so a later swipe does not change
                // which image the completion callback removes.
                final List<MediaFiles.File> list = new ArrayList<>();
                list.add(imageList.get(currentIndex));
                if (delete) {
                    Statistics.onEvent("vault_delete_confirm_btn_click", trackParams);
                    MediaVaultManager.getInstance().deleteFiles(list, 3, new MediaScanListener() {
                        @Override
                        public void onScanComplete(int total, List<MediaFiles.File> files) {
                            // The completion does not look at total or files; it removes the image
                            // and either refreshes the pager and title or, when no images remain,
                            // finishes so the pager is not left without pages.
                            ImageBrowserActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Removes the image captured at confirm time, wherever it
                                    // now sits in the list. currentIndex is not changed.
                                    imageList.remove(list.get(0));
                                    if (!imageList.isEmpty()) {
                                        adapter.notifyDataSetChanged();
                                        updateTitle();
                                    } else {
                                        finish();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onScanProgress(int current, int total) {

                        }
                    });
                } else {
                    Statistics.onEvent("vault_unhide_confirm_btn_click", trackParams);
                    MediaVaultManager.getInstance().restoreFiles(list, 3, new MediaScanListener() {
                        @Override
                        public void onScanComplete(int total, List<MediaFiles.File> files) {
                            ImageBrowserActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Same removal and refresh as the delete path, run after
                                    // restoreFiles completes.
                                    imageList.remove(list.get(0));
                                    if (!imageList.isEmpty()) {
                                        adapter.notifyDataSetChanged();
                                        updateTitle();
                                    } else {
                                        finish();
                                    }
                                }
                            });
                        }

                        @Override
                        public void onScanProgress(int current, int total) {

                        }
                    });
                }
                // The dialog closes as soon as the operation is started; the list changes only
                // later, in the completion callback.
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Slides both bars out or in together over 200 ms with a linear interpolator, and flips
     * barsVisible at once so the next call takes the other branch even while these animations
     * still run.
     */
    private void toggleBars() {
        if (barsVisible) {
            // Y goes from 0 to -1 of the bar's own height, moving the title bar up by exactly its
            // height; the panel animation below uses +1 to move down by its height.
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The animation does not fill after, so the bar would be drawn at its resting
                    // place again when it ends; it is set GONE here to keep it hidden.
                    titleBar.clearAnimation();
                    titleBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            titleBar.startAnimation(animation);
            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomPanel.clearAnimation();
                    bottomPanel.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            bottomPanel.startAnimation(animation);
            barsVisible = false;
        } else {
            // The reverse slide: the title bar starts one height above its place (-1) and the
            // panel one height below (+1), both ending at 0, and each is set VISIBLE in its end
            // listener.
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    titleBar.clearAnimation();
                    titleBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // The interpolator is set after the listener here; either order works because both
            // come before startAnimation.
            animation.setInterpolator(new LinearInterpolator());
            titleBar.startAnimation(animation);

            animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(200);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomPanel.clearAnimation();
                    bottomPanel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            animation.setInterpolator(new LinearInterpolator());
            bottomPanel.startAnimation(animation);

            barsVisible = true;
        }
    }
}
