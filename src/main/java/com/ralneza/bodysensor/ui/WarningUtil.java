package com.ralneza.bodysensor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralneza.bodysensor.R;
import com.ralneza.bodysensor.dialogfragment.dialog.DlgMessageOK;

/**
 * Warnings: an OK message as a dialog fragment or as a plain Dialog (for callers that keep and
 * dismiss it themselves), and toasts. A title of 0 or null shows the app name.
 */
public class WarningUtil {

    public static void showDFMessageOK(FragmentActivity activity, int titleRes, int msgRes) {
        showDFMessageOK(activity, titleRes == 0 ? null : activity.getString(titleRes), activity.getString(msgRes));
    }

    public static void showDFMessageOK(FragmentActivity activity, String title, String msg) {
        new DlgMessageOK().setTitle(title).addDesString(msg).showHelper(activity);
    }

    public static Dialog getDialogOK(Activity activity, int titleRes, int msgRes, int okRes, View.OnClickListener listener) {
        String title = titleRes == 0 ? activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString() : activity.getString(titleRes);
        return getDialogOK(activity, title, activity.getString(msgRes), activity.getString(okRes), listener);
    }

    /**
     * The OK button runs the listener only; the caller dismisses the dialog.
     */
    public static Dialog getDialogOK(Activity activity, String title, String msg, String ok, View.OnClickListener listener) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dlg_message);
        ((TextView) dialog.findViewById(R.id.txt_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.text_content)).setText(msg);
        Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
        btnOK.setText(ok);
        btnOK.setOnClickListener(listener);
        dialog.findViewById(R.id.btnCancel).setVisibility(View.GONE);
        return dialog;
    }

    public static void showToastLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    public static void showToastLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showToastShort(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
