/*
 * Shows the pairing-succeeded page of the add-device dialog; its next button calls nextStep on the
 * DFAddNewDevice given through setDFAddNew.
 */
package com.ralneza.bodysensor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.dialogfragment.DFAddNewDevice;

public class FPairSuccess extends Fragment implements View.OnClickListener {

    /**
     * Null until setDFAddNew runs; a click before that is ignored by the null check in onClick.
     */
    DFAddNewDevice mDFAddNew = null; 

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pair_success, null, false);
        v.findViewById(R.id.next).setOnClickListener(this);
        return v;
    }

    public void setDFAddNew(DFAddNewDevice pDFAdd) {
        mDFAddNew = pDFAdd;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.next) {
            if(mDFAddNew != null) {
                mDFAddNew.nextStep();
            }
        }
    }
}
