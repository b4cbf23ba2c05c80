/*
 * Base fragment whose subclasses assign mRootView, and whose generic lookup casts a found child
 * view to whatever type the caller expects.
 */
package com.ralneza.bodysensor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class FBase extends Fragment {

    protected View mRootView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException where the caller
     * assigns the result; mRootView must be set before any lookup.
     */
    @SuppressWarnings("unchecked")
    public final <E extends View> E getView(int id) {
        return (E) mRootView.findViewById(id);
    }
}
