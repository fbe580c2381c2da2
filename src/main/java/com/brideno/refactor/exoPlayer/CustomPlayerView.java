/*
 * PlayerView that drives a cast button found in its controller layout. setCastButtonAction looks
 * up the button on its first call and attaches a click handler that builds a route chooser dialog
 * when first needed, wired to the callback stored by setRouterCallback. Every call then sets the
 * button's visibility and icon from the two flags. The dialog is created once and kept, so later
 * taps reuse it.
 */
package com.brideno.refactor.exoPlayer;

import android.content.Context;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.PlayerView;
import com.brideno.chromecast.CustomMediaRouteChooserDialog;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;

public class CustomPlayerView extends PlayerView {
    private  ImageView ivCast;
    private CustomMediaRouteChooserDialog chooserDialog;
    /**
     * Handed to the chooser dialog only when the dialog is first created, so it must be set before
     * the first tap; a later change does not reach an existing dialog.
     */
    private MediaRouter.Callback routerCallback;
    public CustomPlayerView(Context context) {
        super(context);
    }

    public CustomPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRouterCallback(MediaRouter.Callback routerCallback) {
        this.routerCallback = routerCallback;
    }

    public void setCastButtonAction(boolean showExternalVideo,boolean isConnected){
        // The button lookup and click wiring run only on the first call; later calls just refresh
        // visibility and icon.
        if(ivCast==null) {
            ivCast = findViewById(R.id.cast_btn);
            if (ivCast != null) {
                Glide.with(LVATabUtilities.context)
                        .load(R.drawable.ic_cast_white)
                        .into(ivCast);
                ivCast.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (chooserDialog == null) {
                            chooserDialog = new CustomMediaRouteChooserDialog(getContext());
                            chooserDialog.setmCallback(routerCallback);
                        }
                        // Repeated taps while the dialog is open do not show it a second time.
                        if(!chooserDialog.isShowing()){
                            chooserDialog.show();
                        }
                    }
                });

            }else{
                // Reached when the controller layout has no cast_btn view; the message names the
                // layout that supplies it.
                throw new NullPointerException("call app:controller_layout_id=\"@layout/exo_playback_control_view_using_exoplayer\"");
            }
        }

        if(ivCast!=null) {
            ivCast.setVisibility(showExternalVideo?View.VISIBLE:View.GONE);
        }

        // The icon is reloaded on every call, so isConnected true shows the connected icon and
        // false goes back to the plain cast icon.
        if (ivCast != null) {
            Glide.with(LVATabUtilities.context)
                    .load(isConnected?R.drawable.ic_cast_connected_white:R.drawable.ic_cast_white)
                    .into(ivCast);
        }

    }
}
