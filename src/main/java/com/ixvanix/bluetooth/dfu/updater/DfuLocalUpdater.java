/*
 * Implements the updater interface with every operation left empty. It only stores the Context
 * passed to the constructor, and check never calls back the listener it receives.
 */
package com.ixvanix.bluetooth.dfu.updater;

import android.content.Context;

import com.ixvanix.bluetooth.dfu.DfuVersionListener;

public class DfuLocalUpdater implements DfuUpdater {
	private Context mContext;

	public DfuLocalUpdater(Context context) {
		mContext = context;
	}

	@Override
	public void setRepositoryUrl(String url) {

	}

	@Override
	public void setDevice(String mUseID, String mUserToken) {

	}

	@Override
	public void check(DfuVersionListener listener, String current) {
	}

	@Override
	public void start(){
	}

	@Override
	public void setFilename(String filename) {

	}

	@Override
	public void clean() {

	}
}
