/*
 * Shows the outcome of a memory boost, given the freed byte count through the "boostSize" extra
 * set by launch. A positive size logs an event, creates shortcuts, animates the completion icon
 * in, reveals the freed-size text and closes itself about a second later. Zero or a missing extra
 * shows an already-optimized message with a button that closes the screen.
 */
package com.ali.money.shield.boost;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.money.shield.AliCleaner.R;
import com.ali.money.shield.AliCleaner.utils.AnimatorEndListener;
import com.ali.money.shield.AliCleaner.utils.FileSizeFormatter;
import com.ali.money.shield.AliCleaner.utils.ShortcutHelper;
import com.alibaba.mobile.security.common.statistics.Statistics;
import com.alibaba.mobile.security.libui.activity.BaseActivity;
import com.alibaba.mobile.security.libui.widget.CommonTitleBar;

public class BoostResultActivity extends BaseActivity {
    private long boostSize = 0L;

    /**
     * Static entry point so callers pass the size under the same extra key onCreate reads.
     */
    public static void launch(Context context, long boostSize) {
        Intent intent = new Intent(context, BoostResultActivity.class);
        intent.putExtra("boostSize", boostSize);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boost_result_activity);
        CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.common_title);
        titleBar.setLeftOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							finish();
						}
					});
        

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra yields 0, which takes the already-optimized branch in showResult.
            boostSize = intent.getLongExtra("boostSize", 0);
        }

        showResult(boostSize);
    }

    private void showResult(long boostSize) {
        ImageView icon = (ImageView) findViewById(R.id.boost_completed_icon);
        final TextView memory = (TextView) findViewById(R.id.boost_memory_size);
        Button viewButton = (Button) findViewById(R.id.btn_completed);

        // Only positive sizes count as a completed boost; negative values are treated like zero.
        if (boostSize > 0) {
        	Statistics.onEvent("boost_completed_result");
        	
        	ShortcutHelper.createShortcuts();
        	
            viewButton.setVisibility(View.GONE);
            memory.setText(getString(R.string.boost_resut_desc, FileSizeFormatter.formatSize(
            		getApplicationContext(), boostSize)));

            // The text stays invisible until the icon animation ends, then appears all at once.
            memory.setAlpha(0.0f);

            // Icon grows from 10% to full size on both axes together over 500 ms.
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(icon, View.SCALE_X, 0.1f, 1f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(icon, View.SCALE_Y, 0.1f, 1f);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(scaleX, scaleY);
            set.setDuration(500);
            set.addListener(new AnimatorEndListener() {
                @Override
                public void onFinished(Animator animation) {

                    memory.setAlpha(1.0f);

                    // Closes the screen 1000 ms after the text appears, about 1.5 s after the
                    // animation starts.
                    Handler handle = new Handler(Looper.getMainLooper());
                    handle.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            BoostResultActivity.this.finish();
                        }
                    }, 1000);
                }
            });

            set.start();
        } else {
            // This branch never closes itself; the button or the title bar's back action ends the
            // screen.
            memory.setText(getString(R.string.boost_resut_opti_desc));
            viewButton.setVisibility(View.VISIBLE);

            viewButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();

                }

            });

        }

    }
}
