/*
 * Shows the pairing-failed page of the add-device dialog; its try-again button calls previousStep
 * on the DFAddNewDevice set through setDFAddNew.
 */
package com.ralneza.bodysensor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.dialogfragment.DFAddNewDevice;

public class FPairFail extends Fragment implements View.OnClickListener {

    /**
     * Stays null until setDFAddNew is called, and while null the button does nothing.
     */
    DFAddNewDevice mDFAddNew = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no layout params from container are applied to the root.
        View v = inflater.inflate(R.layout.fragment_pair_fail, null, false);
        View btFail = (View) v.findViewById(R.id.bt_try_again);
        btFail.setOnClickListener(this);
        return v;
    }

    public void setDFAddNew(DFAddNewDevice pDFAdd) {
        mDFAddNew = pDFAdd;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.bt_try_again) {
            if(mDFAddNew != null) {
                mDFAddNew.previousStep();
            }
        } 
    }
}
