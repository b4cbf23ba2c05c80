/*
 * Pop-up showing raw-data download progress in a circular progress view with its percentage text
 * visible, under a fixed "Download..." title. It cannot be cancelled by the user and stays until
 * code dismisses it. setprogress and getProgressValue pass straight through to the progress view,
 * which exists only once onCreateView has run. onStart widens the window to full width.
 */
package com.ralneza.bodysensor.dialogfragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.dialogfragment.DFBasePopup;
import com.white.progressview.CircleProgressView;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Popup showing the raw data download progress.
 */
public class DlgRawDataDownload extends DFBasePopup {

    private String mTitle = null;
    private List<String> mListDes;
    private TextView mMeasuring;
    private CircleProgressView mProgressView;

    public DlgRawDataDownload(){
            mListDes = new ArrayList<>();


    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){




        View view = inflater.inflate(R.layout.dlg_rawdata_download,container);


        mMeasuring =(TextView)view.findViewById(R.id.measuring_title);


        mProgressView =(CircleProgressView) view.findViewById(R.id.circle_progress_normal);

        mProgressView.setTextVisible(true);


        mMeasuring.setText("Download...");




        // Back press and outside taps do not close this dialog.
        setCancelable(false);


        return view;



    }

    @Override
    public void onStart() {
        super.onStart();
        // After the dialog is set up, the width fills the screen and the height wraps the content;
        // with no dialog or window, this is skipped.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);


        }
    }
    public DlgRawDataDownload setTitle(String s){
        mTitle = s;
        return this;
    }


    public DlgRawDataDownload addDesString(String s){
        if(mListDes == null){
            Timber.e("addDesString, the list is null");
            return this;
        }
        mListDes.add(s);
        return this;
    }

    /**
     * Writes straight into the progress view, so it must be called after onCreateView, when the
     * field is no longer null.
     */
    public DlgRawDataDownload setprogress(int t){
        mProgressView.setProgress(t);
        return this;
    }

    /**
     * Reads the current value back from the progress view; it has the same requirement that the
     * view is already created.
     */
    public int getProgressValue(){
        return mProgressView.getProgress();
    }

    /**
     * Closes the dialog; because the user cannot cancel it, a call like this is what ends it.
     */
    public DlgRawDataDownload setDismiss(){

        this.dismiss();
        return this;
    }
    @Override
    public String getDialogTag() {
        return "dlg_rawdata";
    }
}
