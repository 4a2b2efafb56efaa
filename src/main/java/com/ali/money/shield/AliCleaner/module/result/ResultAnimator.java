/*
 * Plays the clean-result animation and then opens OptimizedActivity with the sizes. setSizes shows
 * the total freed size. scheduleAnimation waits for the next pre-draw, then spins the icon five
 * turns over 3 s while the shown size counts down to 0, with two circle images drifting out
 * diagonally. When the spin ends, those views are hidden and the done icon scales up. 300 ms after
 * that, OptimizedActivity starts with the four sizes and this activity finishes. backEnabled is
 * false from the start of runAnimation until the spin ends.
 */
package com.ali.money.shield.AliCleaner.module.result;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.money.shield.AliCleaner.R;
import com.ali.money.shield.AliCleaner.OptimizedActivity;
import com.ali.money.shield.AliCleaner.utils.AnimatorEndListener;
import com.pnf.dex2jar0;

public class ResultAnimator {

	private Activity activity;
	private View rootView;
	private View rotateIcon;
	private View clearDoneIcon;
	private TextView sizeText;
	private TextView unitText;
	private ImageView circleLeft, circleRight;
	/**
	 * Read by the host's back handling; disableBack and runAnimation clear it, and only the end of
	 * the spin sets it again.
	 */
	private boolean backEnabled = true;

	private long totalSize = 0L;

	private long memSize = 0L;
	private long storageSize = 0L;
	private long beforeMemSize = 0L;
	private long beforeStorageSize = 0L;

	public ResultAnimator(Activity activity, View rootView) {
		this.activity = activity;
		this.rootView = rootView;
		rotateIcon = rootView.findViewById(R.id.rotate_icon);
		clearDoneIcon = rootView.findViewById(R.id.clear_completed_icon);
		sizeText = (TextView) rootView.findViewById(R.id.tv_clear_num);
		unitText = (TextView) rootView.findViewById(R.id.tv_clear_num_unit);
		circleLeft = (ImageView) rootView.findViewById(R.id.iv_circle_left);
		circleRight = (ImageView) rootView.findViewById(R.id.iv_circle_right);
	}

	/**
	 * Bytes are shown as whole KB below 1 MiB, whole MB below 1 GiB, and GB with one decimal above
	 * that, all truncated. Example: 1,572,864 gives "1" (MB) and 3,221,225,472 gives "3.0". Sizes
	 * under 1024 show "0". unitOf must use the same thresholds.
	 */
	public static String formatSize(long size) {
		return size < (1L * 1024 * 1024) ? String.valueOf(size / 1024)
				: size < (1L * 1024 * 1024 * 1024) ? String.valueOf(size
						/ (1024 * 1024)) : String.format("%.1f",
						Double.valueOf(1.0 * size / (1024 * 1024 * 1024)));
	}

	public static String unitOf(long size) {
		return size < (1L * 1024 * 1024) ? "KB" : size < (1L * 1024 * 1024 * 1024) ? "MB"
				: "GB";
	}

	public boolean isBackEnabled() {
		return backEnabled;
	}

	public void disableBack() {
		backEnabled = false;
	}

	public void setSizes(long memSize, long storageSize, long beforeMemSize,
			long beforeStorageSize) {
		this.beforeMemSize = beforeMemSize;
		this.beforeStorageSize = beforeStorageSize;
		this.storageSize = storageSize;
		this.memSize = memSize;
		totalSize = this.memSize + this.storageSize;
		sizeText.setText(formatSize(totalSize));
		unitText.setText(unitOf(totalSize));
	}

	public void scheduleAnimation() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		// The one-shot listener removes itself, so the animation runs once, on the frame the root
		// is next drawn.
		if (rootView != null) {
			rootView.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {

						@Override
						public boolean onPreDraw() {
							rootView.getViewTreeObserver()
									.removeOnPreDrawListener(this);
							runAnimation();
							return true;
						}
					});
		}
	}

	private void runAnimation() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		backEnabled = false;
		ObjectAnimator rotate = ObjectAnimator.ofFloat(rotateIcon,
				View.ROTATION, 0, 5 * 360);
		rotate.setDuration(3000);
		rotate.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				dex2jar0.b(dex2jar0.a() ? 1 : 0);
				// Count the displayed size down as the icon spins
				long size = (long) ((1 - ((Float) animation.getAnimatedValue() / (5 * 360))) * totalSize);
				sizeText.setText(formatSize(size));
				unitText.setText(unitOf(size));
			}
		});
		rotate.addListener(new AnimatorEndListener() {
			@Override
			public void onFinished(Animator animator) {
				dex2jar0.b(dex2jar0.a() ? 1 : 0);
				backEnabled = true;
				rotateIcon.setVisibility(View.GONE);
				sizeText.setVisibility(View.GONE);
				unitText.setVisibility(View.GONE);
				circleRight.setVisibility(View.GONE);
				circleLeft.setVisibility(View.GONE);
				clearDoneIcon.setVisibility(View.VISIBLE);
				showCompleteAnimation();
			}
		});
		rotate.start();
		// Each circle travels half the screen width: the right one moves right and up, the left
		// one moves left and down, by their own dimensions. With delays of 300 and 500 ms and 1800
		// ms each, both finish by 2300 ms, before the 3000 ms spin ends.
		int rightOffsetX = activity.getResources().getDisplayMetrics().widthPixels;
		int rightOffsetY = activity
				.getResources()
				.getDimensionPixelSize(
						R.dimen.alicleaner_snow_r_view_height);
		circleRight.setAlpha(0f);
		ObjectAnimator rightAlpha = ObjectAnimator.ofFloat(circleRight,
				View.ALPHA, 0f, 1f);
		ObjectAnimator rightOffsetXA = ObjectAnimator.ofFloat(circleRight,
				View.TRANSLATION_X, 0, rightOffsetX / 2);
		ObjectAnimator rightOffsetYA = ObjectAnimator.ofFloat(circleRight,
				View.TRANSLATION_Y, 0, -rightOffsetY);
		AnimatorSet rightAnim = new AnimatorSet();
		rightAnim.playTogether(rightAlpha, rightOffsetXA, rightOffsetYA);
		rightAnim.setDuration(1800);
		rightAnim.setStartDelay(300);
		rightAnim.addListener(new AnimatorEndListener() {
			@Override
			public void onFinished(Animator animator) {
				dex2jar0.b(dex2jar0.a() ? 1 : 0);
				circleRight.setVisibility(View.GONE);
			}
		});
		rightAnim.start();

		int leftOffsetX = -rightOffsetX;
		int leftOffsetY = activity
				.getResources()
				.getDimensionPixelSize(
						R.dimen.alicleaner_snow_l_view_height);
		circleLeft.setAlpha(0f);
		ObjectAnimator leftAlpha = ObjectAnimator.ofFloat(circleLeft,
				View.ALPHA, 0f, 1f);
		ObjectAnimator leftOffsetXA = ObjectAnimator.ofFloat(circleLeft,
				View.TRANSLATION_X, 0, leftOffsetX / 2);
		ObjectAnimator leftOffsetYA = ObjectAnimator.ofFloat(circleLeft,
				View.TRANSLATION_Y, 0, leftOffsetY);
		AnimatorSet leftAnim = new AnimatorSet();
		leftAnim.playTogether(leftAlpha, leftOffsetXA, leftOffsetYA);
		leftAnim.setDuration(1800);
		leftAnim.setStartDelay(500);
		leftAnim.addListener(new AnimatorEndListener() {
			@Override
			public void onFinished(Animator animator) {
				dex2jar0.b(dex2jar0.a() ? 1 : 0);
				circleLeft.setVisibility(View.GONE);
			}
		});
		leftAnim.start();
	}

	private void showCompleteAnimation() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(clearDoneIcon,
				View.SCALE_X, 0.1f, 1f);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(clearDoneIcon,
				View.SCALE_Y, 0.1f, 1f);
		AnimatorSet animSet = new AnimatorSet();
		animSet.playTogether(scaleX, scaleY);
		animSet.setDuration(500);
		animSet.addListener(new AnimatorEndListener() {
			@Override
			public void onFinished(Animator animator) {
				openOptimizedActivity();
			}
		});
		animSet.start();
	}

	private void openOptimizedActivity() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		// A main-looper Handler keeps the launch on the UI thread after a 300 ms pause following
		// the done icon's scale-up.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				dex2jar0.b(dex2jar0.a() ? 1 : 0);
				Log.e("GLcl.OptimizedActivity",
						"333 startOptimizedActivity");
				OptimizedActivity.start(activity, memSize, storageSize,
						beforeMemSize, beforeStorageSize);
				activity.finish();
			}

		}, 300);
	}
}
