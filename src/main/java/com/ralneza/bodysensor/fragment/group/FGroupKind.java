/*
 * Shows the first step of adding a group: a single-choice list of three group kinds, each row
 * built from parallel image and string resource arrays. Tapping a row records its position.
 * Tapping the Next view turns that position into a GroupKind, hands it to the DFAddNewGroup dialog
 * and asks the dialog to advance. setDFAddNewGroup must be called before Next is pressed. Next is
 * refused with a toast until a row has been tapped.
 */
package com.ralneza.bodysensor.fragment.group;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneza.bodysensor.GroupActivity;
import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.group.GroupKind;
import com.ralneza.bodysensor.dialogfragment.group.DFAddNewGroup;
import com.ralneza.bodysensor.ui.InertCheckBox;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ralneza.bodysensor.util.UtilDBG;

public class FGroupKind extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private GroupActivity mActivity;
    private ListView mListView;
    /**
     * -1 means no row has been tapped yet; otherwise it holds the list position, which onClick
     * uses directly as the GroupKind value.
     */
    private int mIndexSelected = -1;
    private DFAddNewGroup mDFAddNewGroup;

    /**
     * Parallel arrays indexed by list position, and their order must match the GroupKind values:
     * position 1 is both the second row and GroupKind.getTypeOfValue(1).
     */
    private int[] mImgKindResIds = {R.drawable.group_kind_1, R.drawable.group_kind_2, R.drawable.group_kind_3};
    private int[] mStrKindResIds = {R.string.strFamily, R.string.strSchool, R.string.strOthers};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UtilDBG.logMethod();
        return inflater.inflate(R.layout.fragment_group_kind, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Throws ClassCastException if the hosting activity is not a GroupActivity.
        mActivity = (GroupActivity) getActivity();
        View view = getView();

        /** list of group type **/
        SingleListAdapter adapterGroupType = new SingleListAdapter();
        mListView = (ListView) view.findViewById(R.id.lv_group_type);
        mListView.setAdapter(adapterGroupType);
        mListView.setOnItemClickListener(this);

        /** Title bar **/
        TextView textTitleBar = (TextView) view.findViewById(R.id.text_title_bar);
        textTitleBar.setText(R.string.setup_groups);

        /** Title - Button **/
        view.findViewById(R.id.btnCancel).setVisibility(View.INVISIBLE);
        view.findViewById(R.id.btnOK).setVisibility(View.INVISIBLE);

        view.findViewById(R.id.view_next).setOnClickListener(this);
    }

    public void setDFAddNewGroup(DFAddNewGroup dfAddNewGroup) {
        mDFAddNewGroup = dfAddNewGroup;
    }

    @Override
    public void onClick(View view) {
        // When MXWApp.isClickFast(view) is true, the click is ignored entirely, before any toast
        // or step change.
        if (MXWApp.isClickFast(view)) {
            return;
        }
        // This check runs before the switch, so it applies to any view routed here; only the Next
        // view is registered in onActivityCreated.
        if (mIndexSelected == -1) {
            WarningUtil.showToastLong(mActivity, "You need to select one kind of group");
            return;
        }
        switch (view.getId()) {
            case R.id.view_next:
                // Throws NullPointerException if setDFAddNewGroup was never called.
                mDFAddNewGroup.setGroupKind(GroupKind.getTypeOfValue(mIndexSelected));
                mDFAddNewGroup.nextStep();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        UtilDBG.i("[DANA] FSelectGroupType > onItemClick > position : " + position);
        // Only the index is stored, and a later tap on another row simply overwrites it; the row's
        // check box is not updated here.
        mIndexSelected = position;
    }

    private class ViewHolder {
        public InertCheckBox rbSelect;
        public ImageView imgGroupKind;
        public TextView textGroupKind;
        public View viewExtra;

        public ViewHolder(View view) {
            rbSelect = (InertCheckBox) view.findViewById(R.id.rb_select);
            imgGroupKind = (ImageView) view.findViewById(R.id.img_group_kind);
            textGroupKind = (TextView) view.findViewById(R.id.text_name);
            viewExtra = (View) view.findViewById(R.id.text_group_extra);
        }
    }

    protected class SingleListAdapter extends BaseAdapter {
        /**
         * Resolved when the adapter is constructed in onActivityCreated, by which point
         * getActivity() returns the attached activity.
         */
        private final LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return mStrKindResIds.length;
        }

        @Override
        public String getItem(int position) {
            return getString(mStrKindResIds[position]);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so selection relies on the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row already carries its ViewHolder in the tag, which avoids repeating the
            // findViewById lookups.
            if (view == null) {
                view = mInflater.inflate(R.layout.listitem_group_type, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.imgGroupKind.setImageResource(mImgKindResIds[position]);
            holder.textGroupKind.setText(getString(mStrKindResIds[position]));
            // Rows other than the school kind hide the extra view; the school row leaves it as
            // inflated.
            if (position != GroupKind.SCHOOL.getValue()) {
                holder.viewExtra.setVisibility(View.GONE);
            }
            return view;
        }
    }
}
