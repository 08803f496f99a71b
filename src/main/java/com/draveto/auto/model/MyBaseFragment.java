/*
 * Delays loadData until the fragment both has its view and has been marked visible, whichever of
 * the two happens last. onCreateView and setUserVisibleHint each call lazLoad after updating their
 * flag. lazLoad loads once and then clears the visible flag, so a later load needs a new visible
 * hint.
 */
package com.draveto.auto.model;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.fragment.BaseFragment;

public abstract class MyBaseFragment extends BaseFragment {
	private int isVisible = 0;
	protected boolean isViewCreated;
	public View rootView;

	public abstract int getLayoutId();

	public abstract void initView();

	public abstract void loadData();

	protected void lazLoad() {
		if (isViewCreated && isVisible == 1) {
			isVisible = 0;
			loadData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutId(), container, false);
		initView();
		isViewCreated = true;
		lazLoad();
		return rootView;
	}

	protected void onInVisible() {
	}

	@Override
	public void onShowPage() {
		super.onShowPage();
		setUserVisibleHint(true);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			isVisible = 1;
		} else {
			isVisible = 0;
			onInVisible();
		}
		lazLoad();
	}
}
