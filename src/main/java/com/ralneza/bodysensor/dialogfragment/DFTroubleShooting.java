/*
 * Builds a slide-in screen that shows help text rendered from HTML and, when the stored target
 * device has a user record, offers a factory reset. Tapping reset opens a yes/no confirmation. On
 * yes, a progress dialog opens and an AsyncTask runs the reset steps off the UI thread. Those
 * steps connect to the device, send a reset, wait, delete stored user data for the target address,
 * reconnect and send a system reset. Toasts are posted back to the UI thread when a connection
 * never comes up, and the progress dialog is kept in a field so the task can close it when it
 * finishes.
 */
package com.ralneza.bodysensor.dialogfragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.MXWApp;
import com.ralneza.bodysensor.MainActivity;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.data.DBProgramData;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgIProgress;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgMessageYN;
import com.ralneza.bodysensor.ui.WarningUtil;
import com.ralneza.bodysensor.util.UtilTime;

import timber.log.Timber;

/**
 * Shows trouble shooting hints and lets the user factory reset the paired device.
 */
public class DFTroubleShooting extends DFBaseFromRight {

    public static final String TAG = "DF_TROUBLE_SHOOTING";

    /**
     * Set by showPairProgress and read by hidePairProgress; it stays null until the first reset
     * starts, which the null check in hidePairProgress covers.
     */
    private DlgIProgress mDlgProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.df_trouble_shooting, container);
        setupTitleText(v, R.string.fcTroubleShooting);
        setupButtons(v);
        hideButtonOK();

        TextView tv = ((TextView)v.findViewById(R.id.textview_trouble_shooting_content));
        String content= String.format(getString(R.string.df_trouble_shooting_content));
        // The resource string holds HTML markup, so it goes through Html.fromHtml to render its
        // formatting in the TextView.
        tv.setText(Html.fromHtml(content));

        setupBtns(v);

        // With cancel disabled, a back press or outside tap does not close the screen; the back
        // button's listener is the way out.
        setCancelable(false);


        return v;


    }

    private void setupBtns(View v) {
        v.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // Without a matching device record, the reset row is hidden and never gets a listener, so
        // no reset can start.
        if(!hasDevice()){
            v.findViewById(R.id.view_factory_reset).setVisibility(View.GONE);
            return;
        }
        v.findViewById(R.id.view_factory_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                factoryReset();
            }
        });



    }

    private void factoryReset(){

        DlgMessageYN dlg = new DlgMessageYN();

        dlg.setTitle(getString(R.string.fcFactoryResetDevice))
                .setDes(getString(R.string.ynFactoryResetDeviceDes))

                .setPositiveButton(null,new DlgMessageYN.btnHandler() {
                    @Override
                    public boolean onBtnHandler() {
                        // The progress dialog is shown before the task starts so it covers the
                        // whole task; onPostExecute closes it.
                        showPairProgress();
                        new FactoryResetThread().execute();

                        return true;
                    }
                });
                dlg.showHelper(getActivity());

    }

    private boolean hasDevice(){
        DBProgramData db = DBProgramData.getInstance();

        // Looks up the user device record for the currently targeted MAC address; null means no
        // device is registered for it.
        return db.getUserDeviceByAddress(db.getTargetDeviceMac())!=null;
    }

    private void showPairProgress(){
        mDlgProgress = new DlgIProgress();
        mDlgProgress.setDescription(getString(R.string.ipReseting));
        mDlgProgress.showHelper(getActivity());

    }

    private void hidePairProgress(){
        if (mDlgProgress!=null){
            mDlgProgress.dismiss();

        }
    }
    @Override
    public String getDialogTag() {
        return TAG;
    }

    /**
     * doInBackground runs on a worker thread, while onProgressUpdate and onPostExecute run on the
     * UI thread; the String progress values are toast messages.
     */
    class FactoryResetThread extends AsyncTask<Void , String , Void>{


        @Override
        protected Void doInBackground(Void... params) {
            process();

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // Only the first value is shown; process publishes one message each time a connection
            // wait times out.
            WarningUtil.showToastShort(getActivity(),values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs after process returns, including when either connection wait timed out.
            hidePairProgress();
            super.onPostExecute(aVoid);
        }

        private void process(){
            // The cast requires the hosting activity to be MainActivity; any other host throws
            // ClassCastException.
            MainActivity activity = (MainActivity) getActivity();
            DBProgramData db = DBProgramData.getInstance();

            Timber.d("connecting device");
            {
                // A connect is started only when not already connected; the loop below then polls
                // for the result.
                if(!activity.isConnected()){
                    activity.connectDevice();
                }

                int retryCount =  0;
                final int TERMINATE_RETRY_CNT = 30;
                // Polls once a second. The check runs after each sleep, so with retryCount 0 to 30
                // there are 31 sleeps before the break, about 31 seconds at most.
                while (!activity.isConnected()){
                    UtilTime.sleep(1000);
                    if(retryCount == TERMINATE_RETRY_CNT){
                        Timber.d("can not connect device");
                        publishProgress( "can not connect device");
                        // The break only ends the waiting; the reset steps below still run whether
                        // or not the device connected.
                        break;

                    }
                    retryCount++;
                }
            }


            Timber.d("reset device");
            MXWApp.resetDevice();

            // Fixed five-second pause after the reset command before stored data is cleared and a
            // reconnection is tried.
            UtilTime.sleep(5000);

            db.removeUserDataByDevice(db.getTargetDeviceMac());

            Timber.d("connecting device");
            {
                // The reset may have dropped the link, so connecting is repeated with the same
                // polling of up to about 31 seconds.
                if(!activity.isConnected()){
                    activity.connectDevice();

                }

                int retryCount =  0;
                final int TERMINATE_RETRY_CNT = 30;
                while (!activity.isConnected()){
                    UtilTime.sleep(1000);
                    if(retryCount == TERMINATE_RETRY_CNT){
                        Timber.d("can not connect device");
                        publishProgress( "can not connect device");
                        break;

                    }
                    retryCount++;
                }
            }


            Timber.d("factory reset device");
            // The system reset is sent after the second wait, again whether or not that wait ended
            // connected.
            MXWApp.resetDeviceSystem();
        }
    }
}
