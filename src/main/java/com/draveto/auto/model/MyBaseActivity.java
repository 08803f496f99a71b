/*
 * Fixes the startup order for subclass screens. onCreate sets the layout from getLayoutId unless
 * it is 0, then calls initView before initData. It calls initData(Bundle) only when restoring from
 * saved state.
 */
package com.draveto.auto.model;

import android.os.Bundle;

import com.draveto.auto.BaseActivity;

public abstract class MyBaseActivity extends BaseActivity {
	protected abstract int getLayoutId();

	protected abstract void initData();

	protected void initData(Bundle savedInstanceState) {

	}

	protected abstract void initView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = getLayoutId();
		if (layoutId != 0) {
			setContentView(layoutId);
		}

		initView();
		initData();

		if (savedInstanceState != null){
			initData(savedInstanceState);
		}
	}
}
