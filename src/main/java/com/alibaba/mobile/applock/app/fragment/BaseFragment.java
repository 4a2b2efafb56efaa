/*
 * Base for fragments hosted in a BaseActivity. It turns on the options menu, clears the cached
 * menu and lets each subclass fill it through prepareActionBarMenu. It also keeps the attached
 * activity, so the host can be found even when getActivity returns null. Subclasses supply a title
 * and a navigation icon, and can intercept back presses by overriding onBackPressed.
 */
package com.alibaba.mobile.applock.app.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;

import com.alibaba.mobile.applock.app.activity.BaseActivity;
import com.alibaba.mobile.applock.log.LogUtil;
import com.pnf.dex2jar0;

public abstract class BaseFragment extends Fragment {
	
	private static final String TAG = "BaseFragment";
	
	private BaseActivity actionBarActivity;
	
	/**
	 * Set in onAttach and cleared in onDetach; getActionBarActivity uses it as a fallback host.
	 */
	protected Activity attachActivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so that onPrepareOptionsMenu below is called for this fragment.
		setHasOptionsMenu(true);
	}
	
	/**
	 * Registers the given fragment as the host's current fragment; does nothing when no
	 * BaseActivity host is found.
	 */
	public void requestInterceptOnBackPressed(BaseFragment fragment) {
		BaseActivity act = getActionBarActivity();
		if (act != null) {
			act.setCurrentFragment(fragment);
		}
	}
	
	/**
	 * Returns the host as a BaseActivity, falling back to attachActivity when getActivity is null;
	 * logs and returns null when the host is missing or of another type.
	 */
	public BaseActivity getActionBarActivity() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		@SuppressWarnings("deprecation")
		Activity activity = getActivity();
		if(activity == null) {
			activity = attachActivity;
		}
		if(activity instanceof BaseActivity) {
			return (BaseActivity) activity;
		}
		LogUtil.debug(TAG, "root activity must be ActionBarActivity");
		return null;
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.clear();// 作用：系统会缓存actionmenu，把之前的缓存清掉
		Activity activity = getActivity();
		// Without an activity there is no menu inflater, so the subclass is skipped and the menu
		// stays empty.
		if(activity != null) {
            prepareActionBarMenu(activity.getMenuInflater(), menu);
        }
		super.onPrepareOptionsMenu(menu);
	}

	
	protected boolean isHideActionLogo() {
	    return false;
	}
	
	/**
	 * 重写设置标题
	 */
	protected abstract String setTitle();
	
	/**
	 * 重写准备菜单
	 */
	protected abstract Menu prepareActionBarMenu(MenuInflater menuInflater,
                                                 Menu menu);
	
	/**
	 * 重写设置返回按钮
	 */
	protected abstract Drawable setNavigationButton();
	
	public Drawable getDrawable(int resDrawable) {
        return getActivity().getResources().getDrawable(resDrawable);
	}

	/**
	 * 子类可重写此方法来拦截返回事件
	 */
	public boolean onBackPressed() {
		// By default the back press is not consumed.
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		super.onAttach(activity);
		attachActivity = activity;
		LogUtil.debug(TAG, "onAttach:"+activity.getClass().getSimpleName()+", "+getClass().getSimpleName());
	}

	@Override
	public void onDetach() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		super.onDetach();
		attachActivity = null;
		LogUtil.debug(TAG, "onDetach, "+getClass().getSimpleName());
	}
}
