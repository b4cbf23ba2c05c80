/*
 * Shows the heart rate zone explanation with the user's maximum heart rate, taken as 220 minus the
 * profile age, in the text and on the zone bar.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.ui.ViewHeartRateZoneBar;

public class DFHeartRateZone extends DFBaseFromRight {

	private static final int HEART_RATE_UPPER_LIMIT = 220;

    private ViewHeartRateZoneBar mViewHeartRateZoneBar;

	@Override
	public View onCreateView(LayoutInflater i, ViewGroup g, Bundle b) {
        View v = i.inflate(R.layout.df_heart_rate_zone, null);

        setupTitleText(v, R.string.df_heart_rate_zone_title);
        setupButtons(v);

		updateView(v);

        return v;
	}

	private void updateView(View v) {
		DBProgramData pd = DBProgramData.getInstance();
		// Example: age 30 gives 220 - 30 = 190, which fills the HTML content string and sets the
		// bar's maximum.
		int max_heart_rate = HEART_RATE_UPPER_LIMIT - pd.getPersonYearOld();

		String s = String.format(getString(R.string.df_heart_rate_zone_content), max_heart_rate);
		((TextView)v.findViewById(R.id.text_content)).setText(Html.fromHtml(s));

        mViewHeartRateZoneBar = (ViewHeartRateZoneBar)v.findViewById(R.id.view_heart_rate_zone);
        mViewHeartRateZoneBar.setHeartRateMax(max_heart_rate);

	}

	@Override
	public String getDialogTag() {
		return "df_heart_rate_zone";
	}

}
