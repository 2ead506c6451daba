/*
 * Hosts the registration steps in one container layout, starting with Register_1, and keeps the
 * fragment shown at each step position so a later step can fetch the one before it through
 * getLastFragment.
 */
package com.zendevo.foscamnvr.view.subview.register;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.zendevo.foscamnvr.R;
import com.zendevo.foscamnvr.base.BaseFragmentActivity;

/**
 * 注册界面容器：第一步 Register_1（位置0），第二步 Register_2（位置1），协议页 Register_protocol。
 */
public class RegisterFragmentActivity extends BaseFragmentActivity {

	/** 各注册步骤的Fragment，下标为步骤位置 */
	private Fragment[] mTagFragments = new Fragment[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_fragment_activity);
		Register_1 first = new Register_1();
		resetTagFragment(first, 0);
		setFragmentContent(R.id.ll_registerfragmentactivity, first);
	}

	/**
	 * 返回位置index之前的Fragment（位置0没有上一页）
	 */
	public Fragment getLastFragment(int index) {
		// Position 0 has no earlier step, so 0, negative and too-large indexes yield null, and
		// index 1 returns slot 0.
		if (index <= 0 || index > mTagFragments.length) {
			return null;
		}
		return mTagFragments[index - 1];
	}

	/**
	 * 记录位置index上显示的Fragment
	 */
	public void resetTagFragment(Fragment fragment, int index) {
		mTagFragments[index] = fragment;
	}
}
