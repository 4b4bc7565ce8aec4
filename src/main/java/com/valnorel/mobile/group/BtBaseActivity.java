/*
 * Base activity that keeps at most one progress dialog in a field: each showProgressDialog call
 * builds and shows a new dialog and replaces the field, and dismissProgressDialog closes and
 * clears it.
 */
package com.valnorel.mobile.group;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class BtBaseActivity extends Activity {

    protected ProgressDialog progressDialog;

    /**
     * A dialog that is no longer showing stays in the field, and the next show call simply
     * overwrites it.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void showProgressDialog(String msg, boolean cancelable,
            DialogInterface.OnCancelListener listener) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        progressDialog.setOnCancelListener(listener);
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
