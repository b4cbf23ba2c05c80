/*
 * Builds the app's main tab bar inside a FragmentTabHost whose pages are child fragments shown in
 * realtabcontent. onCreateView sets the host up, then updateTab picks the tab set from the stored
 * target device MAC, adding each tab through addTabHelper with a custom icon-and-label indicator.
 * setCurrentTab and clearAllTabs let outside code switch or empty the tabs later, and both need
 * onCreateView to have run first because mTabHost is only assigned there.
 */
package com.ralneza.bodysensor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.fragment.bio.FTabBio;
import com.ralneza.bodysensor.fragment.exercise.FTabExercise;

public class FContainerMain extends Fragment {

	private DBProgramData mPD;
    private FragmentTabHost mTabHost;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.container_main, container, false);
        mPD = DBProgramData.getInstance();
        
        // Init tab
        mTabHost = (FragmentTabHost) v.findViewById(android.R.id.tabhost);
        // setup must run before any addTab call, which is why updateTab comes after it; tab
        // fragments are managed by this fragment's child fragment manager.
        mTabHost.setup(this.getActivity(), this.getChildFragmentManager(), R.id.realtabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null);

        updateTab(mPD.getTargetDeviceMac());
        // Applied after the tabs are added, stretching the tab widget to the full height of its
        // parent.
        mTabHost.getTabWidget().getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        
        return v;
    }
    
    // Helper function for adding a tab to the app
    public void addTabHelper(Class<?> fragClass, String tag, String title, Integer imgId) {
        // Inflated with no parent so the tab host can attach it as the indicator; a null imgId
        // keeps whatever icon the layout defines.
        View customTab=LayoutInflater.from(getActivity()).inflate(R.layout.custom_tab, null);
        ImageView tabIcon=(ImageView)customTab.findViewById(R.id.tabIcon);
        TextView text=(TextView)customTab.findViewById(R.id.tabText);

        if (imgId != null) {
            tabIcon.setImageResource(imgId);
        }
        text.setText(title);

        // Passing null arguments means each tab fragment is created without an arguments bundle.
        mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(customTab), fragClass, null);
    }

    public void clearAllTabs(){
        mTabHost.clearAllTabs();
    }

    public void setCurrentTab(String tag) {
        if (tag == null) {
            return;
        }

        // Case-insensitive filter: only these four tags switch tabs, so NEW_HOME, BIO and EXERCISE
        // are ignored here.
        if (tag.compareToIgnoreCase("HOME") == 0 || tag.compareToIgnoreCase("TREND") == 0 ||
                tag.compareToIgnoreCase("PLAYGROUND") == 0 || tag.compareToIgnoreCase("SETTING") == 0 ) {
            mTabHost.setCurrentTabByTag(tag);
        }
    }
    
    /**
     * Appends tabs without removing existing ones, so calling it twice without clearAllTabs adds a
     * second set. When hasBioFeature is true the order is NEW_HOME, BIO, EXERCISE, TREND, SETTING
     * (five tabs); otherwise HOME, PLAYGROUND, TREND, SETTING (four).
     */
    public void updateTab(String macTargetDevice) {
    	// Home tab - new/general home will be rendered depending on the device
        if (MXWApp.hasBioFeature(macTargetDevice)) {
            addTabHelper(FTabNewHome.class, "NEW_HOME", getString(R.string.home),
                    R.drawable.tab_home);
            addTabHelper(FTabBio.class, "BIO", getString(R.string.bio), R.drawable.tab_bio);
            addTabHelper(FTabExercise.class, "EXERCISE", getString(R.string.exercise),
                    R.drawable.tab_playground);
        } else {
            addTabHelper(FTabHome.class, "HOME", getString(R.string.home), R.drawable.tab_home);

            // Playground
            addTabHelper(FTabPlayground.class, "PLAYGROUND", getString(R.string.playground),
                    R.drawable.tab_playground);
        }

        // Trend
        addTabHelper(FTabTrend.class, "TREND", getString(R.string.trend), R.drawable.tab_trend);
        // Setting
        addTabHelper(FTabConf.class, "SETTING", getString(R.string.setting), R.drawable.tab_setting);
    }
}
