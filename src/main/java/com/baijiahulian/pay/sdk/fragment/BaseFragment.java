/*
 * Abstract fragment base that reports visibility, hidden-state and resume/pause changes to the
 * applog Tracker before the framework's own handling runs, so each subclass gets this reporting
 * without overriding these methods.
 */
package com.baijiahulian.pay.sdk.fragment;

import androidx.fragment.app.Fragment;

import com.baijiahulian.pay.sdk.listener.IGetTagListener;
import com.bytedance.applog.tracker.Tracker;

public abstract class BaseFragment extends Fragment implements IGetTagListener {
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Tracker.setUserVisibleHint(this, isVisibleToUser);
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		Tracker.onHiddenChanged(this, hidden);
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onResume() {
		Tracker.onResume(this);
		super.onResume();
	}

	@Override
	public void onPause() {
		Tracker.onPause(this);
		super.onPause();
	}
}
