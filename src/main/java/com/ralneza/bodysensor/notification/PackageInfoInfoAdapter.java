/*
 * Binds a list of installed packages to rows showing each app's label, icon and an enabled toggle.
 * The toggle's state is read from DBProgramData on every bind, and a tap reports the row's package
 * name and new checked state to the listener. The adapter writes nothing back, so the listener
 * must persist the choice for later binds to show it.
 */
package com.ralneza.bodysensor.notification;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;

import java.util.List;

public class PackageInfoInfoAdapter extends RecyclerView.Adapter<PackageInfoInfoAdapter.ViewHolder> {

    public List<PackageInfo> mPackageInfoInfo;
    public DBProgramData mDBProgramData;
    public Context mContext;

    public PackageInfoInfoClickedListener mPackageInfoInfoClickedListener;

    /**
     * The list is held by reference, so changes made to it elsewhere show only after the adapter
     * is notified.
     */
    public PackageInfoInfoAdapter(List<PackageInfo> info, DBProgramData dbProgramData, Context context, PackageInfoInfoClickedListener listener) {
        mPackageInfoInfo = info;
        mDBProgramData = dbProgramData;
        mContext = context;
        mPackageInfoInfoClickedListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.df_applicationinfo_adapter, parent, false);
        return new PackageInfoInfoAdapter.ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mTextTime.setText(String.valueOf(mContext.getPackageManager().getApplicationLabel(mPackageInfoInfo.get(position).applicationInfo).toString()));
        holder.mIconView.setImageDrawable(mPackageInfoInfo.get(position).applicationInfo.loadIcon(mContext.getPackageManager()));
        // Both branches set the state because a recycled holder keeps the previous row's checked
        // value.
        if (mDBProgramData.queryApplicationInfoData(mPackageInfoInfo.get(position).packageName)) {
            holder.mToggleButton.setChecked(true);
        } else {
            holder.mToggleButton.setChecked(false);
        }

        //TODO: 判斷App存不存在
    }

    @Override
    public int getItemCount() {
        return mPackageInfoInfo.size();
    }

    /**
     * Inner (non-static) so the click handler can reach the adapter's list and listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextTime;
        public ToggleButton mToggleButton;
        public ImageView mIconView;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextTime = (TextView) itemView.findViewById(R.id.app_name);
            mIconView = (ImageView) itemView.findViewById(R.id.app_icon);
            mToggleButton = (ToggleButton) itemView.findViewById(R.id.app_status);

            mToggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPackageInfoInfoClickedListener != null) {
                        // Position is read at click time so it matches the row's current place;
                        // isChecked already holds the state after the tap's toggle.
                        mPackageInfoInfoClickedListener.onToggleButtonClicked(mPackageInfoInfo.get(getAdapterPosition()).packageName, mToggleButton.isChecked());
                    }
                }
            });

        }
    }
}
