/*
 * Shows the clean-result layout and hands it to a ResultAnimator. An animated show reads the four
 * sizes from the args, disables back and schedules the animation. Back presses are consumed while
 * the animator reports back as disabled.
 */
package com.ali.money.shield.AliCleaner.module.result;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ali.money.shield.AliCleaner.R;
import com.ali.money.shield.AliCleaner.module.DataModule;
import com.pnf.dex2jar0;

public class ResultModule extends DataModule {
	private ResultAnimator resultAnimator;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		View contentView = inflater.inflate(
				R.layout.cleaner_result_module_layout, container, false);
		ImageView rotateIcon = (ImageView) contentView
				.findViewById(R.id.rotate_icon);
		// If setting the image throws an Error, for example while decoding the drawable, the icon
		// keeps what the layout gave it.
		try {
			rotateIcon.setImageResource(R.drawable.ic_clean_clear);
		} catch (Error e) {
		}
		resultAnimator = new ResultAnimator(getActivity(), contentView);
		return contentView;
	}

	@Override
	protected void onShown(boolean animated) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		super.onShown(animated);
		if (animated) {
			setTopBannerBgColor(getActivity().getResources().getColor(
					R.color.theme_color_blue));
			applyArgs();
			if (resultAnimator != null) {
				resultAnimator.disableBack();
				resultAnimator.scheduleAnimation();
			}
		} else {
			// A non-animated show drops the animator, so no animation runs and back presses fall
			// through to the superclass.
			resultAnimator = null;
		}
	}

	@Override
	public boolean onBackPressed() {
		if (resultAnimator != null && !resultAnimator.isBackEnabled()) {
			return true;
		}
		return super.onBackPressed();
	}

	private void applyArgs() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		Bundle args = getArgs();
		// Missing args or keys give 0, which the animator shows as "0 KB".
		long memSize = args != null ? args.getLong(
				"args_clear_mem_size", 0L) : 0L;
		long storageSize = args != null ? args.getLong(
				"args_clear_storage_size", 0L) : 0L;
		long beforeMemSize = args != null ? args.getLong(
				"args_clear_before_mem_size", 0L) : 0L;
		long beforeStorageSize = args != null ? args.getLong(
				"args_clear_before_storage_size", 0L) : 0L;
		if (resultAnimator != null) {
			resultAnimator.setSizes(memSize, storageSize, beforeMemSize,
					beforeStorageSize);
		}
	}
}
