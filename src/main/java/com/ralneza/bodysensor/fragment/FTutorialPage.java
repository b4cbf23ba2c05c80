/*
 * A tutorial page that only inflates the layout resource id passed to newInstance.
 */
package com.ralneza.bodysensor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FTutorialPage extends Fragment {

	private static final String RES_ID = "res_id";
	
	private int mResId;
	
	/**
	 * Stores the layout id in the arguments bundle, which is kept with the fragment, so a
	 * recreated page inflates the same layout.
	 */
	public static FTutorialPage newInstance(int resId) {
		FTutorialPage fTutorialPage = new FTutorialPage();
		Bundle bundle = new Bundle();
		bundle.putInt(RES_ID, resId);
		fTutorialPage.setArguments(bundle);
		return fTutorialPage;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments is null if the fragment was built without newInstance, which would throw
		// here.
		mResId = getArguments().getInt(RES_ID);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        return inflater.inflate(mResId, container, false);
	}
	
}
