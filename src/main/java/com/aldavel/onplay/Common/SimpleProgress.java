package com.aldavel.onplay.Common;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One progress dialog for the activity, shown while a login or payment is waited for.
 */
public class SimpleProgress {
    private ProgressDialog dialog;

    public SimpleProgress(Activity activity) {
        dialog = new ProgressDialog(activity);
    }

    public void showProgressDialog() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void hideProgressDialog() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void onDestroy() {
        hideProgressDialog();
    }
}
