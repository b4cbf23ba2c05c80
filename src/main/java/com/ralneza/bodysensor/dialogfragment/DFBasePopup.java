/*
 * Dialog base whose theme scale-animates as a popup.
 */
package com.ralneza.bodysensor.dialogfragment;

import com.ralneza.bodysensor.R;

public abstract class DFBasePopup extends DFBase {

    @Override
    public int getDialogTheme() { return R.style.app_dlg_scale_tt; }

}
