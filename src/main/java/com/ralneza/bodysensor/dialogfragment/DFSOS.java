/*
 * Shows the SOS screen: a titled page with the base class's buttons and an HTML-formatted tip
 * text.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.R;

public class DFSOS extends DFBaseFromRight {
    @Override
    public String getDialogTag() {
        return "df_sos";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout's root layout_* attributes are not applied against a
        // parent.
        View view = inflater.inflate(R.layout.df_sos, null);

        setupTitleText(view, R.string.sos);
        setupButtons(view);

        TextView sosTip = (TextView) view.findViewById(R.id.sos_tip);
        sosTip.setText(Html.fromHtml(getString(R.string.sos_tip)));

        return view;
    }
}
