// Stand-in for the Cast framework's MiniControllerFragment (not served here): a bar with the cast media's title and a play/pause toggle, shown while media is loaded.
package com.google.android.gms.cast.framework.media.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;

public class MiniControllerFragment extends Fragment {
    private UIMediaController uiMediaController;
    private View bar;
    private TextView title;
    private Button toggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiMediaController = new UIMediaController(getActivity()) {
            @Override
            public void onStatusUpdated() {
                updateViews();
                super.onStatusUpdated();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built in code with only a title and a text toggle; the real fragment inflates its own
        // layout with art, subtitle, progress and styled buttons.
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setBackgroundColor(Color.DKGRAY);
        title = new TextView(inflater.getContext());
        title.setTextColor(Color.WHITE);
        layout.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        toggle = new Button(inflater.getContext());
        toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoteMediaClient client = uiMediaController.getRemoteMediaClient();
                if (client != null) client.togglePlayback();
            }
        });
        layout.addView(toggle);
        bar = layout;
        updateViews();
        return layout;
    }

    @Override
    public void onDestroy() {
        uiMediaController.dispose();
        super.onDestroy();
    }

    public UIMediaController getUIMediaController() {
        return uiMediaController;
    }

    private void updateViews() {
        if (bar == null) return;
        RemoteMediaClient client = uiMediaController.getRemoteMediaClient();
        MediaInfo info = client == null ? null : client.getMediaInfo();
        bar.setVisibility(client != null && client.hasMediaSession() ? View.VISIBLE : View.GONE);
        MediaMetadata metadata = info == null ? null : info.getMetadata();
        title.setText(metadata == null ? "" : metadata.getString(MediaMetadata.KEY_TITLE));
        toggle.setText(client != null && client.isPlaying() ? "Pause" : "Play");
    }
}
