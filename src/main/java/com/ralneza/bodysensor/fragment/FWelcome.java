/*
 * Plays a fade-in animation on the logo each time the fragment resumes. When the animation ends,
 * it hides the logo and tells the FContainerFirst set through setFCFirst that the logo animation
 * is done. The hosting MainActivity is cached in onCreateView, and its activity-result listener is
 * cleared to null when the view is destroyed.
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

public class FWelcome extends Fragment
{
    /**
     * Cast from getActivity in onCreateView; onResume and onDestroyView both use it, so both rely
     * on onCreateView having run.
     */
    private MainActivity mActivity = null;
    private View mViewLogo;
    private FContainerFirst mFCFirst = null;

    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mActivity.setOnActivityResultListener(null);
    }

    ///////////////////////////////////////////////////////////////////////////
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);

        mViewLogo = view.findViewById(R.id.imgLogo);

        return view;
    }

    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onResume() {
        super.onResume();

        Animation anim = AnimationUtils.loadAnimation(mActivity, R.anim.logo_fade_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The logo is hidden once the animation ends, and the container is notified only
                // if setFCFirst was called before this point.
                mViewLogo.setVisibility(View.INVISIBLE);

                if ( mFCFirst != null )
                {
                    mFCFirst.finishLogoAnim();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        mViewLogo.startAnimation(anim);
    }

    ///////////////////////////////////////////////////////////////////////////
    public void setFCFirst(FContainerFirst fCFirst) {
        mFCFirst = fCFirst;
    }
}
