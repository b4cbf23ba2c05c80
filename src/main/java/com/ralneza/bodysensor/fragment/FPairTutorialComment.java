/*
 * Shows the pairing tutorial page of the add-device dialog and drives its buttons: cancel calls
 * previousStep, skip calls skipPairDevice, and next first asks for coarse location through
 * AndPermission. Only a granted request advances the dialog with nextStep; a request needing a
 * rationale waits for the user's choice in a dialog, and a permanent denial opens a dialog
 * pointing to the system settings. The Actino tweak and the skip flag are applied once, when the
 * view is built.
 */
package com.ralneza.bodysensor.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.bodysensor.BaseProductFlavors;
import com.ralneza.bodysensor.ProductFlavors;
import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.dialogfragment.DFAddNewDevice;
import com.yanzhenjie.alertdialog.AlertDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

public class FPairTutorialComment extends Fragment
        implements View.OnClickListener {

    /**
     * Request codes tag each AndPermission call so its callbacks can tell which request answered;
     * onSucceed only acts on 100.
     */
    private final static int REQUEST_CODE_ACCESS_COARSE_LOCATION = 100;
    private final static int REQUEST_CODE_SETTING = 300;

    private DFAddNewDevice mDFAddNew = null; 
    /**
     * Read only in initView, so setHideSkipBtn must be called before the view is created to have
     * any effect.
     */
    private boolean mHideSkipBtn = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pair_tutorial_comment, null, false);
        initView(v);
        return v;
    }
    
    private void initView(View v){
        // The title bar's OK button is hidden but keeps its space, since INVISIBLE is used rather
        // than GONE.
        v.findViewById(R.id.btnOK).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.btnCancel).setOnClickListener(this);
        v.findViewById(R.id.view_next).setOnClickListener(this);
        v.findViewById(R.id.view_skip_pair).setOnClickListener(this);
        ((TextView)v.findViewById(R.id.text_title_bar)).setText(R.string.pair_my_capsule);
        if (BaseProductFlavors.TYPE.Actino == ProductFlavors.getInstance().getProductType()){
            v.findViewById(R.id.tutorial_comment3).setVisibility(View.INVISIBLE);
        }
        if (mHideSkipBtn) {
            v.findViewById(R.id.view_skip_pair).setVisibility(View.INVISIBLE);
        }

    }

    public void setDFAddNew(DFAddNewDevice pDFAdd) {
        mDFAddNew = pDFAdd;
    }

    public void setHideSkipBtn(boolean bHide) {
        mHideSkipBtn = bHide;
    }

    @Override
    public void onClick(View v) {
        // Without a dialog to report to, every button is a no-op, including the permission
        // request.
        if(mDFAddNew == null) {
            return;
        }
        int id = v.getId();
        switch (id){
            case R.id.btnCancel:
                mDFAddNew.previousStep();
                break;
            case R.id.view_next:
                // Both listener fields are set when the fragment is constructed, so they are ready
                // before any click.
                AndPermission.with(this)
                        .requestCode(REQUEST_CODE_ACCESS_COARSE_LOCATION)
                        .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .rationale(rationaleListener)
                        .callback(listener)
                        .send();
                break;
            case R.id.view_skip_pair:
                mDFAddNew.skipPairDevice();
                break;
        }
    }

    /**
     * AndPermission calls this listener (given to callback) with the result of the request.
     */
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // Granted location moves the dialog on; any other request code is ignored.
            switch (requestCode){
                case REQUEST_CODE_ACCESS_COARSE_LOCATION:
                    mDFAddNew.nextStep();
                    break;
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 用户否勾选了不再提示并且拒绝了权限,之后申请权限，会直接回调onFailed()
            if (AndPermission.hasAlwaysDeniedPermission(getActivity(), deniedPermissions)) {
                // Opened only when the denial is permanent; other denials do nothing and the user
                // stays on this page to tap next again.
                AndPermission.defaultSettingDialog(getActivity(), REQUEST_CODE_SETTING)
                        .setTitle(R.string.dialog_request_permission_fail_title)
                        .setMessage(R.string.dialog_request_permission_location_fail_desc)
                        .setPositiveButton(R.string.setting)
                        .show();
            }
        }
    };

    private RationaleListener rationaleListener = new RationaleListener() {
        @Override
        public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
            // Agree resumes the paused permission request and deny cancels it, so the request goes
            // on only after the user answers this dialog.
            AlertDialog.build(getActivity())
                    .setTitle(R.string.dialog_request_permission_rationale_title)
                    .setMessage(R.string.dialog_request_permission_rationale_location_desc)
                    .setPositiveButton(R.string.dialog_request_permission_agree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            rationale.resume();
                        }
                    })
                    .setNegativeButton(R.string.dialog_request_permission_deny, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            rationale.cancel();
                        }
                    }).show();
        }
    };
}
