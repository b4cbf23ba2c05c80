/*
 * Plays a fade-in on the launch logo each time the fragment resumes, then hides the logo and tells
 * the attached FContainerFirst that the animation has finished. The container must be set through
 * setFCFirst before the animation ends, or the finish signal is skipped.
 */
package com.ralneza.bodysensor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;

public class FFirstLaunch extends Fragment {

    private MainActivity mActivity = null;
    private View mViewLogo;

    private FContainerFirst mFCFirst = null;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the host activity's result listener when this view goes away. mActivity is set in
        // onCreateView, which runs before this.
        mActivity.setOnActivityResultListener(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();

        View v = inflater.inflate(R.layout.first_launch, container, false);

        mViewLogo = v.findViewById(R.id.view_bs2_logo);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.logo_fade_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The logo is hidden first and the container is notified after, so the container
                // acts on a logo that is already hidden.
                mViewLogo.setVisibility(View.INVISIBLE);

                if(mFCFirst!=null) {
                    mFCFirst.finishLogoAnim();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mViewLogo.startAnimation(anim);
    }

    public void setFCFirst(FContainerFirst o) { mFCFirst = o; }
}
