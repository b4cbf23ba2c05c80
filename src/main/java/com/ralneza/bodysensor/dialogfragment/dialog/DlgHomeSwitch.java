/*
 * Pop-up with a switch-device button and a switch-mode button, each tied to a caller-supplied
 * handler set through chained setters before the dialog is shown. Both buttons share one click
 * listener, which picks the handler by comparing the clicked view. A handler returning true, or a
 * missing handler, dismisses the dialog. An optional label for the mode button is stored and
 * applied when the view is created.
 */
package com.ralneza.bodysensor.dialogfragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.dialogfragment.DFBasePopup;

import timber.log.Timber;

/**
 * Popup offering to switch the device or the mode.
 */
public class DlgHomeSwitch extends DFBasePopup implements View.OnClickListener{

    /**
     * Label for the mode button; while null, the layout's own text stays.
     */
    private String mStringSwitch = null;
    /**
     * Per-button callback; returning true closes the dialog, false keeps it open.
     */
    public interface btnHandler
    {
        // return value: true, dismiss
        boolean onBtnHandler();

    }

    private btnHandler mHandlerSwitchDevice;
    private btnHandler mHandlerSwitchMode;

    private Button mBtnSwitchDevice;
    private Button mBtnSwitchMode;

    public DlgHomeSwitch(){
        super();
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){


        // Tapping outside closes the dialog without calling either handler.
        this.getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.dlg_home_switch,container);

        mBtnSwitchDevice =(Button) view.findViewById(R.id.btn_switch_device);
        mBtnSwitchMode =(Button) view.findViewById(R.id.btn_switch_mode);

        // The label is applied only here, so setSwitchModeButton must run before the view is
        // created for the text to change.
        if(mStringSwitch!= null){
            mBtnSwitchMode.setText(mStringSwitch);
        }
        mBtnSwitchDevice.setOnClickListener(this);
        mBtnSwitchMode.setOnClickListener(this);

        return view;
    }


    public DlgHomeSwitch setSwitchDeviceButton(btnHandler handler){
        mHandlerSwitchDevice = handler;
        return this;
    }


    public DlgHomeSwitch setSwitchModeButton(String str , btnHandler handler){

        // A null str leaves any earlier label in place while still replacing the handler.
        if(str!= null) {
            mStringSwitch = str;
        }
        mHandlerSwitchMode = handler;
        return this;

    }

    private void dismissIt(){
        if(getDialog()!=null){
            getDialog().dismiss();
        }
    }


    /**
     * A null handler closes the dialog directly; otherwise closing depends on the handler's return
     * value.
     */
    private void onHandle(btnHandler handler ){

        if (handler != null ){
           if( handler.onBtnHandler()){
               dismissIt();
           }

        } else{
            dismissIt();
        }

    }

    @Override
    public void onClick(View v) {

        Timber.d("DlgSwitchMode, onClick !!!!!!!!!!!!!");
        if(v == mBtnSwitchDevice){
            onHandle(mHandlerSwitchDevice);

        }else if( v == mBtnSwitchMode ){
            onHandle(mHandlerSwitchMode);
        }else{
            // A click from any other view closes the dialog and logs an error.
            dismissIt();
            Timber.e("DlgSwitchMode, unexpected onClick()");
        }

    }

    @Override
    public String getDialogTag() {
        return "dlg_home_switch";
    }
}
