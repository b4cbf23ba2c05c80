/*
 * Pop-up shown during a measurement. It inflates its layout, starts a frame animation, and shows a
 * title (the app name when none is set), fixed "Measuring..." text and a calibration image. When
 * started, it stretches its window to full width. The title and description setters chain and only
 * store values, and the title is read only at view creation.
 */
package com.ralneza.bodysensor.dialogfragment.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.dialogfragment.DFBasePopup;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Popup shown while a measurement is running.
 */
public class DlgMeasuringOK extends DFBasePopup {
    private ImageView mImageView;
    private TextView mMeasuringMessage;
    /**
     * While null, the app name is shown instead.
     */
    private String mTitle = null;
    private List<String> mListDes;
    private TextView mMeasuring;
    private Button mButtonOK;
    private ImageView mImgMeasuring;

    public DlgMeasuringOK(){
        // The list is created in the constructor so addDesString can append before any view
        // exists.
        mListDes = new ArrayList<>();


    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

            View view = inflater.inflate(R.layout.dlg_measuring_ok, container);

            mMeasuringMessage = (TextView) view.findViewById(R.id.measuring_message);
            mMeasuring = (TextView) view.findViewById(R.id.measuring_title);
            mImageView = (ImageView) view.findViewById(R.id.imageView);
            mImgMeasuring = (ImageView) view.findViewById(R.id.img_measuring);

            // The cast requires the img_measuring drawable to be an AnimationDrawable, otherwise
            // it throws ClassCastException.
            AnimationDrawable mAnimationDrawable = (AnimationDrawable) mImgMeasuring.getDrawable();
            mAnimationDrawable.setCallback(mImgMeasuring);
            // Passing true for restart resets the animation to its first frame before start()
            // plays it.
            mAnimationDrawable.setVisible(true,true);
            mAnimationDrawable.start();

            setupButtons(view);



            if (mTitle == null) {
                mMeasuringMessage.setText(getResources().getString(R.string.app_name));
            } else
                mMeasuringMessage.setText(mTitle);
            mMeasuring.setText("Measuring...");
            mImageView.setImageResource(R.drawable.bp_callibration);

            return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart has set up the dialog. The null checks skip resizing when there
        // is no dialog or window, otherwise the width fills the screen and the height wraps the
        // content.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);


        }
    }
    public DlgMeasuringOK setTitle(String s){
        mTitle = s;
        return this;
    }


    /**
     * Appends one description line; the null check returns the dialog unchanged instead of
     * throwing.
     */
    public DlgMeasuringOK addDesString(String s){
        if(mListDes == null){
            Timber.e("addDesString, the list is null");
            return this;
        }
        mListDes.add(s);
        return this;
    }
    /**
     * Closes the dialog and still returns this so it can end a call chain.
     */
    public DlgMeasuringOK setdismiss(){

        this.dismiss();
        return this;
    }


    @Override
    public String getDialogTag() {
        return "dlg_measuring_ok";
    }
}
