package com.ralneza.bodysensor.fragment.conf;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * A divider between the rows of a list, drawn along the given orientation.
 */
public class RecyclerViewDecoration extends DividerItemDecoration {
    public RecyclerViewDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
