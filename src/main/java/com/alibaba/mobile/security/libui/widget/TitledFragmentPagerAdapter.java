/*
 * Pager adapter backed by two parallel lists, titles and fragments, where index i holds page i's
 * title and fragment. addFragment and addPage append a pair. addRestoredFragment appends a title
 * and, for the fragment, prefers one the FragmentManager already holds under a generated tag.
 */
package com.alibaba.mobile.security.libui.widget;

import android.app.Fragment;
import android.app.FragmentManager;

import com.pnf.dex2jar0;

import java.util.ArrayList;
import java.util.List;

public class TitledFragmentPagerAdapter extends BaseFragmentPagerAdapter {
    /**
     * Both lists must stay the same length: getCount reads fragments, while getPageTitle indexes
     * titles with the same position.
     */
    List<String> titles = new ArrayList<String>();
    List<Fragment> fragments = new ArrayList<Fragment>();

    public TitledFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    public void addFragment(String title, Fragment fragment) {
        titles.add(title);
        fragments.add(fragment);
    }

    public void addPage(String title, Fragment fragment) {
        addFragment(title, fragment);
    }

    public Fragment getPage(int position) {
        return getItem(position);
    }

    public Fragment getFragment(int position) {
        return getItem(position);
    }

    /**
     * 优先复用FragmentManager中已存在的同名fragment
     */
    public void addRestoredFragment(String title, Fragment fragment, int position) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        titles.add(title);
        // fragments.size() is the index the new entry will take, and it goes into the tag along
        // with position. If a fragment is found under that tag, the fragment passed in is not
        // stored.
        String name = makeFragmentName(position, fragments.size());
        Fragment existingFragment = fragmentManager.findFragmentByTag(name);
        if (existingFragment != null)
            fragments.add(existingFragment);
        else
            fragments.add(fragment);
    }

}
