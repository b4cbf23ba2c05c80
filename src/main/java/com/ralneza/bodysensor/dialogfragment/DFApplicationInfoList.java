/*
 * Lists installed packages with a toggle for each, and records the toggled package names in
 * program data. onCreateView loads the package list and the shared DBProgramData. updataView then
 * builds a RecyclerView whose adapter gets both, plus this fragment as its click listener. Each
 * toggle comes back to onToggleButtonClicked, which writes the change at once.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.fragment.conf.RecyclerViewDecoration;
import com.ralneza.bodysensor.notification.PackageInfoInfoAdapter;
import com.ralneza.bodysensor.notification.PackageInfoInfoClickedListener;
import com.ralneza.bodysensor.notification.PackageInfoInfoList;

import java.util.List;

public class DFApplicationInfoList extends DFBaseFromRight implements PackageInfoInfoClickedListener{

    private RecyclerView mRecyclerView;
    private List<PackageInfo> mApplicationInfo;
    private DBProgramData mPD;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container, the two-argument inflate attaches the layout to it and
        // returns the container rather than the layout's own root.
        View view = inflater.inflate(R.layout.df_applicatinoinfo, container);
        PackageInfoInfoList mPackageInfoInfoList = new PackageInfoInfoList(getContext());
        mPD = DBProgramData.getInstance();
        mApplicationInfo = mPackageInfoInfoList.check();
        updataView(view);
        return view;
    }

    private void updataView(View view){
        // The back button uses the base class's cancel listener.
        view.findViewById(R.id.btnBack).setOnClickListener(mCancelClickListener);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.application_recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        PackageInfoInfoAdapter mApplicationInfoAdapter = new PackageInfoInfoAdapter(mApplicationInfo, mPD, getContext(), this);
        mRecyclerView.setAdapter(mApplicationInfoAdapter);
        RecyclerView.ItemDecoration mRVDecoration = new RecyclerViewDecoration(getContext(), OrientationHelper.VERTICAL);
        mRecyclerView.addItemDecoration(mRVDecoration);
        mRecyclerView.setVisibility(View.VISIBLE);
        // Keeps up to 10 off-screen rows bound before they are recycled.
        mRecyclerView.setItemViewCacheSize(10);

    }

    @Override
    public void onToggleButtonClicked(String packageName, boolean isChecked) {
        // A checked toggle saves the package name and an unchecked one deletes it, so each click
        // is stored immediately.
        if(isChecked){
            mPD.saveApplicationInfoData(packageName);
        } else {
            mPD.deleteApplicationInfoData(packageName);
        }
    }

    @Override
    public String getDialogTag() {
        return "df_applicationlist_tag";
    }
}
