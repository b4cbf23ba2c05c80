/*
 * Runs the first-start flow as a four-page pager: welcome, profile, add device and goal setting.
 * Each page fragment is given this fragment so it can call back into the StepInterface methods,
 * which move the pager one page at a time. Stepping past the last page, or skipping pairing, ends
 * the flow through the activity's finishFirstStart. When the logo animation ends, the pager moves
 * to the profile page unless the activity needs a database upgrade. In that case
 * finishUpgradeDatebase moves it on, but only after the user confirms a dialog.
 */
package com.ralneza.bodysensor.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.StepInterface;
import com.ralneza.bodysensor.dialogfragment.DFAddNewDevice;
import com.ralneza.bodysensor.dialogfragment.DFGoalSetting;
import com.ralneza.bodysensor.dialogfragment.DFProfile;
import com.ralneza.bodysensor.ui.WarningUtil;

import timber.log.Timber;

public class FContainerFirst extends Fragment implements StepInterface {

	/**
	 * Page positions in the pager. getItem maps each one to its fragment, and every position must
	 * stay below NUM_PAGES.
	 */
	private static final int INDEX_FIRST_LAUNCH = 0;
	private static final int INDEX_PROFILE = 1;
	private static final int INDEX_ADD_DEVICE = 2;
	private static final int INDEX_GOAL_SETTING = 3;
	
	/**
	 * Page count reported by the adapter. nextStep treats reaching this value as the end of the
	 * flow.
	 */
	private static final int NUM_PAGES = 4;
	
	private MainActivity mActivity = null;
	private FWelcome mFirstLaunch = null;
	private DFProfile mDFProfile = null;
	private DFAddNewDevice mDFAddNewDevice = null;
	private DFGoalSetting mDFGoalSetting = null;
    private ViewPager mViewPager = null;
	
	/**
	 * Kept in a field so the OK listener can dismiss the same dialog it was built for.
	 */
	private Dialog mDialog = null;
	
	@Override
    public void onDestroyView() {
        super.onDestroyView();
    }
	
	@Override
    public void onDetach() {
        super.onDetach();
        System.gc();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = (MainActivity) getActivity();
		// Inflated with no parent, so the layout root's own layout parameters are not applied at
		// inflation time.
		View view = inflater.inflate(R.layout.container_first, null);
		
		// New page fragments are built on every view creation, and getItem hands out these
		// instances. FragmentPagerAdapter only calls getItem for a position it has not already
		// attached.
		mFirstLaunch = new FWelcome();
		mDFProfile = new DFProfile();
		mDFAddNewDevice = new DFAddNewDevice();
		mDFGoalSetting = new DFGoalSetting();
		
		mFirstLaunch.setFCFirst(this);
		mDFProfile.setFragment(this);
		mDFAddNewDevice.setFragment(this);
		mDFGoalSetting.setFCFirst(this);
		
        // The child fragment manager ties the pages' lifecycle to this fragment rather than to the
        // activity.
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
        
        mViewPager = (ViewPager) view.findViewById(R.id.first_view_pager);
        mViewPager.setAdapter(adapter);
		
		return view;
	}
	
	public void finishLogoAnim() {
		// While a database upgrade is pending, the pager stays on the welcome page, and
		// finishUpgradeDatebase advances it once the upgrade is confirmed.
		if (!mActivity.needUpgradeDB()) {
			mViewPager.setCurrentItem(INDEX_PROFILE);
		}
	}
	
	public void finishUpgradeDatebase() {
		// The page changes only when the user presses OK, and the listener then closes its own
		// dialog.
		mDialog = WarningUtil.getDialogOK(mActivity, R.string.dlg_upgrade_title
                                            , R.string.dlg_upgrade_des
                                            , R.string.ok
                                            , new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    mViewPager.setCurrentItem(INDEX_PROFILE);
                                                    mDialog.dismiss();
                                                }
                                            });
		mDialog.show();
	}

	public void skipPairDevice() {
		// Skipping pairing ends the whole flow at once, so the goal page is never shown.
		finish();
	}

	@Override
	public void previousStep() {
		// Example: from page 1, prev is 0 and the pager moves; from page 0, prev is -1 and nothing
		// happens.
		final int prev = mViewPager.getCurrentItem() - 1;
        if (prev >= 0) {
            mViewPager.setCurrentItem(prev);
        }
	}

	@Override
	public void nextStep() {
		// Example: on the goal page (3), next is 4, which equals NUM_PAGES, so the flow finishes
		// instead of moving.
		final int next = mViewPager.getCurrentItem() + 1;
        if (next < NUM_PAGES) {
            mViewPager.setCurrentItem(next);
        }else{
        	finish();
        }
	}

	@Override
	public void finish() {
		// Does nothing unless the stored activity is a MainActivity, which also covers a null
		// field before onCreateView has run.
		if (mActivity instanceof MainActivity)
			((MainActivity)mActivity).finishFirstStart();
	}
	
	/**
	 * An inner class, so it can read the page fragments held by the enclosing fragment.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {
		
	    public MyPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }
	
	    @Override
	    public Fragment getItem(int position) {
	        switch (position) {
	            case INDEX_FIRST_LAUNCH:
	                return mFirstLaunch;
	            case INDEX_PROFILE:
	            	return mDFProfile;
	            case INDEX_ADD_DEVICE:
	            	return mDFAddNewDevice;
	            case INDEX_GOAL_SETTING:
	            	return mDFGoalSetting;
	            default:
                    // A position outside 0 to 3 is logged and falls through to the null return.
                    Timber.e("getItem, position" + Integer.toString(position));
	        }
	        return null;
	    }
	
	    @Override
	    public int getCount() {
	        return NUM_PAGES;
	    }
	}
}
