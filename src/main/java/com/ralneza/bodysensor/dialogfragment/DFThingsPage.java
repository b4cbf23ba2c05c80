package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;

/**
 * Shows a title and a message that callers pass in through two setters. The setters only store the
 * strings, and onCreateView copies them into the text views, so they must be called before the
 * view is created; later calls do not update what is shown.
 */
public class DFThingsPage extends DFBaseFromRight {
    private MainActivity mActivity;
    private TextView mTitleMessage;
    private TextView mThingsMessage;
    String mSelectMessage;
    String mtitleMessage;

    @Override
    public String getDialogTag() {
        return "df_things";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.df_things, container);
        mThingsMessage = (TextView) view.findViewById(R.id.things_message);
        mTitleMessage = (TextView) view.findViewById(R.id.title_message);
        // Strings not set beforehand are still null here, and the text views get null.
        mThingsMessage.setText(mSelectMessage);
        mTitleMessage.setText(mtitleMessage);
        return view;
    }

    public void selectMeassage (String message){
        mSelectMessage = message;
    }

    public void setTitleMeassage (String title){
        mtitleMessage = title;
    }


}
