package com.evrotia.bookv4.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager的Fragment适配器：每页是列表里对应位置的Fragment。
 */
public class ReaderPagerAdpater extends FragmentPagerAdapter {
	private List<Fragment> fragmentList;

	public ReaderPagerAdpater(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		// getItem is called only when the FragmentManager does not already hold that page, so
		// changing the list later won't replace a page already created.
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
