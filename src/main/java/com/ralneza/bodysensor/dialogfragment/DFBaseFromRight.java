/*
 * Dialog base whose theme slides in from the right.
 */
package com.ralneza.bodysensor.dialogfragment;

import com.ralneza.bodysensor.R;

public abstract class DFBaseFromRight extends DFBase {

    @Override
    public int getDialogTheme() { return R.style.app_df_trans_rr; }

}
