/*
 * Base fragment that swaps fragments into a container through a caller-supplied transaction and
 * reports each fragment to analytics as a page from onResume to onPause.
 */
package com.zendevo.foscamnvr.base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.zendevo.foscamnvr.common.Tip;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {

	/**
	 * 显示当前Fragment
	 *
	 * @param mFragmentManager FragmentTransaction实例
	 * @param id 当前Fragment的显示位置
	 */
	protected void gotoFragment(FragmentTransaction mFragmentManager, int id, Fragment fragment) {
		// A null fragment or container id 0 skips the swap; otherwise the given transaction is
		// committed here and cannot be reused.
		if (fragment == null || id == 0)
			return;
		mFragmentManager.replace(id, fragment);
		mFragmentManager.commit();
	}

	/**
	 * 显示上一个Fragment
	 *
	 * @param mFragmentManager FragmentTransaction实例
	 * @param id 上一个Fragment的显示位置
	 */
	protected void gobackFragment(FragmentTransaction mFragmentManager, int id, Fragment fragment) {
		if (fragment == null || id == 0)
			return;
		mFragmentManager.replace(id, fragment);
		mFragmentManager.commit();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().toString());
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().toString());
	}

	/**
	 * 显示toast
	 *
	 * @param resId 提示文本的资源ID
	 */
	public void showTipBottom(int resId) {
		if (isAdded()) {
			// isAdded() guards getActivity(), which returns null when the fragment is not
			// attached.
			Tip.showBottom(getActivity(), resId, 396);
		}
	}
}
