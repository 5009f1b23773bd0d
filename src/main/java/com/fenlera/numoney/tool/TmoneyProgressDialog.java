package com.fenlera.numoney.tool;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog shown while a request runs. show replaces any dialog still open;
 * dismiss closes the current one, if any.
 */
public class TmoneyProgressDialog {

    private static ProgressDialog progressDialog;

    public static void show(Context context) {
        dismiss();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Mohon tunggu...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
