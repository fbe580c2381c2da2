/*
 * Shows alert dialogs on the shared main activity, passing the title, the message and the OK
 * button text through getLocalizedString before display.
 */
package com.brideno.helper;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.refactor.navigator.MainActivity;

import static com.brideno.core.LVATabUtilities.mainActivity;

public class ShowDialogMessage {
    /**
     * Unlike showDialog, this does not check the activity's state before building the dialog. Its
     * OK listener has an empty body, so a tap only closes the dialog.
     */
    public static void showNoSearch(){
        new AlertDialog.Builder(mainActivity, 5)
                .setTitle(LVATabUtilities.getLocalizedString(mainActivity.getString(R.string.no_search_results_found)))
                .setMessage(LVATabUtilities.getLocalizedString(mainActivity.getString(R.string.try_a_different_filter)))
                .setPositiveButton(LVATabUtilities.getLocalizedString(mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    public static void showDialog(String title, String message, DialogInterface.OnClickListener clickEvent){
        // The next three checks return silently when there is no activity, when it is finishing,
        // or when its status is anything other than PLAY. In those cases no dialog appears and
        // clickEvent is never called.
        if (mainActivity == null) return;
        if (mainActivity.isFinishing()) return;
        if (mainActivity.status != MainActivity.Status.PLAY) return;
        new AlertDialog.Builder(mainActivity, 5)
                .setTitle(LVATabUtilities.getLocalizedString(title))
                .setMessage(LVATabUtilities.getLocalizedString(message))
                .setPositiveButton(LVATabUtilities.getLocalizedString(
                        mainActivity.getString(R.string.ok)), clickEvent).show();
    }
}
