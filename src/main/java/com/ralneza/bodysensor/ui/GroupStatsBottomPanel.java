/*
 * Wires the three buttons of a stats screen's bottom panel (clear, save and history) to one
 * listener. The constructor finds the panel and the buttons under the given root view, registers
 * itself as their click handler, and starts the panel hidden. Callers reveal the panel with show
 * and can check it with isVisible. A click is dropped when MXWApp.isClickFast reports it for that
 * view, or when no listener has been set.
 */
package com.ralneza.bodysensor.ui;

import android.view.View;

import com.ralneza.bodysensor.MXWActivity;
import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.R;

public class GroupStatsBottomPanel implements View.OnClickListener {
       private View mViewPanel;
       public OnBottomPanelListener mListener;

    public void setOnBottomPanelListener(OnBottomPanelListener listener) {
        this.mListener = listener;
    }

    public interface OnBottomPanelListener{
        void onClearClicked();
        void onSaveClicked();
        void onHistoryClicked();
    }

    public GroupStatsBottomPanel(MXWActivity activity, View viewRoot){
        mViewPanel=viewRoot.findViewById(R.id.view_stats_bottom_panel);
        viewRoot.findViewById(R.id.view_sync_clear).setOnClickListener(this);
        viewRoot.findViewById(R.id.view_stats_save).setOnClickListener(this);
        viewRoot.findViewById(R.id.view_stats_history).setOnClickListener(this);
        // INVISIBLE hides the panel but keeps its layout space. Nothing in this class hides it
        // again after show.
        mViewPanel.setVisibility(View.INVISIBLE);

    }


    public boolean isVisible(){
        return mViewPanel.getVisibility() == View.VISIBLE;
    }

    public void show(){
        mViewPanel.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View view) {
        if(MXWApp.isClickFast(view)){
            return;
        }

        // The listener is set separately from construction, so clicks that arrive before
        // setOnBottomPanelListener is called are ignored.
        if(mListener==null){
            return ;
        }

        switch (view.getId()){
            case R.id.view_sync_clear:
                mListener.onClearClicked();
                break;
            case R.id.view_stats_save:
                mListener.onSaveClicked();
                break;
            case R.id.view_stats_history:
                mListener.onHistoryClicked();
                break;
        }
    }
}
