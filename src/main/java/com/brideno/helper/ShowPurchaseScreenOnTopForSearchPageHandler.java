/*
 * Decides, for a video picked from search, whether to show a "no products" dialog or open the
 * full-screen purchase screen. showPurchaseScreenVideo handles the sign-up requirement for the
 * Pivotshare source and the preview checks, then hands off to purchaseButtonClicked. That method
 * handles an already loaded purchase screen and an empty product ID. It then stores the item to
 * buy on FullScreenPurchaseScreen before opening the screen, because the screen is opened with no
 * item argument.
 */
package com.brideno.helper;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.brideno.core.ItemToPurchase;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.core.Utilities;
import com.brideno.core.Video;
import com.brideno.core.purchase_screen.FullScreenPurchaseScreen;

import static com.brideno.core.LVATabUtilities.appBasicInfo;
import static com.brideno.core.LVATabUtilities.getLocalizedString;
import static com.brideno.core.LVATabUtilities.mainActivity;
import static com.brideno.core.Utilities.forceUseSignUpBeforeWatchVideo;
import static com.brideno.core.Utilities.userIsSignedIn;

public class ShowPurchaseScreenOnTopForSearchPageHandler {
    public static void showPurchaseScreenVideo(final Video video) {
        if (LVATabUtilities.getDataSource().equals("Pivotshare")) {
            // forceUseSignUpBeforeWatchVideo does not end this method. Execution always continues
            // to the preview check below.
            if (!userIsSignedIn() && video.isPurchased()) {
                forceUseSignUpBeforeWatchVideo();
            }

        }
        // Only a video with no preview, an empty Pivotshare preview URL and type "post" gets the
        // dialog here. Every other combination goes on to purchaseButtonClicked.
        if (!video.hasPreviewVideo() && video.getPivotsharePreviewVideoUrl().isEmpty()) {
            if (video.getType().equals("post")) {
                new AlertDialog.Builder(mainActivity, R.style.FullScreenDialogStyle)
                        .setMessage(getLocalizedString(mainActivity.getString(R.string.there_are_no_products_for_this_video)))
                        .setPositiveButton(getLocalizedString(mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            } else {
                purchaseButtonClicked(video);
            }

        } else {
            purchaseButtonClicked(video);
        }


    }


    private static void purchaseButtonClicked(Video video) {
        Log.d("BRIDENO", "purchaseButton Clicked!");
        Log.d("BRIDENO", "Product ID " + video.getProductId());
        // When a purchase screen is already loaded, this sends a back press and returns instead of
        // opening a second screen.
        if (LVATabUtilities.purchaseScreenAlreadyLoaded()) {
            mainActivity.onBackPressed();
            return;
        }
        // Because && binds tighter than ||, the Kajabi exemption applies only to a product ID that
        // is literally two quote characters. For example, a non-Pivotshare source with DataSource
        // "Kajabi" and product ID "" still gets the dialog, while "\"\"" under Kajabi passes. The
        // Pivotshare source skips this check entirely.
        if (!LVATabUtilities.getDataSource().equals("Pivotshare") && (TextUtils.isEmpty(video.getProductId()) || video.getProductId().equals("\"\"") && !appBasicInfo.get("DataSource").equals("Kajabi"))) {
            new AlertDialog.Builder(mainActivity, R.style.FullScreenDialogStyle)
                    .setMessage(getLocalizedString(mainActivity.getString(R.string.there_are_no_products_for_this_video)))
                    .setPositiveButton(getLocalizedString(mainActivity.getString(R.string.ok)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
            return;
        }

        // The item is keyed by the video ID, not by the product ID checked above.
        FullScreenPurchaseScreen.setItemToPurchase(new ItemToPurchase("video", video.getVideoId()));
        Utilities.showPurchaseFullScreen(null, "");
    }
}
