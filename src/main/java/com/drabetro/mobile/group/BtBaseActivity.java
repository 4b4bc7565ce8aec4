/*
 * Lets subclass activities show and dismiss one progress dialog held in a shared field.
 * showProgressDialog fills the field, and dismissProgressDialog closes it and clears it.
 */
package com.drabetro.mobile.group;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class BtBaseActivity extends Activity
{
	protected ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 
	 * dismiss the progress dialog
	 */
	protected void dismissProgressDialog () {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// The field is cleared only after a dialog that is showing has been dismissed; a
			// dialog that is not showing stays in the field.
			progressDialog = null;
		}
	}
	
	/**
	 * 
	 * show the progress dialog
	 * @param alertText
	 * @param cancelable
	 */
	protected void showProgressDialog (String alertText, boolean cancelable, DialogInterface.OnCancelListener onCancelListener) {
		// Any dialog already in the field is overwritten rather than dismissed, so a later
		// dismissProgressDialog reaches only the newest one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(alertText);
	 	progressDialog.setCancelable(cancelable);
	 	progressDialog.setOnCancelListener(onCancelListener);
	 	progressDialog.show();
	}
}
