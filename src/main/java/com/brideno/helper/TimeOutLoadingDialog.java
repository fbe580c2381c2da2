package com.brideno.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;

/**
 * Tells the user that loading failed or took too long; its one button runs the caller's action.
 */
public class TimeOutLoadingDialog {

    public static void show(Activity activity, DialogInterface.OnClickListener onOk) {
        if (activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle(LVATabUtilities.getLocalizedString(activity.getString(R.string.sorry)))
                .setMessage(LVATabUtilities.getLocalizedString(activity.getString(R.string.check_connection_and_try_again)))
                .setCancelable(false)
                .setPositiveButton(LVATabUtilities.getLocalizedString(activity.getString(R.string.ok)), onOk)
                .show();
    }
}
