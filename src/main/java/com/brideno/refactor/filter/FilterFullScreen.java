/*
 * Fragment for a full-screen filter page. It inflates a layout with a toolbar and a container,
 * colors the toolbar with the app's highlight color, sends the back icon to FullScreenNavigator,
 * and embeds a FilterFragment as a child in the container.
 */
package com.brideno.refactor.filter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.R;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.react.FilterFragment;
import com.brideno.refactor.navigator.FullScreenNavigator;

public class FilterFullScreen extends LVAFragment {
    private ImageView iconBack;
    private ConstraintLayout toolbar ;
    private TextView titleText;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_filter_full_screen, container, false);
        setUpView(v);
        return v;
    }
    private void setUpView(View v) {
        v.setBackgroundColor(Color.WHITE);

        iconBack = v.findViewById(R.id.icon_back);
        toolbar = v.findViewById(R.id.constraint_toolbar_filter);
        titleText = v.findViewById(R.id.title_text);
        titleText.setTypeface(LVATabUtilities.getDefaultFont());

        toolbar.setBackgroundColor(GetPropertiesApp.getHighlightHEX());

        iconBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FullScreenNavigator.back();
            }
        });

        try {
            // Checked first so a view rebuilt over a restored child fragment manager does not get
            // a second FilterFragment stacked in the same container.
            if (getChildFragmentManager().findFragmentById(R.id.frame_layout_react) == null) {
                // The child is put on the child back stack, so a back press can pop it within this
                // fragment.
                getChildFragmentManager().beginTransaction().add(R.id.frame_layout_react, new FilterFragment()).addToBackStack(null).commit();
            }
        } catch (Exception ex) {
            // Any failure of the transaction, such as a commit after state was saved, is only
            // logged, and the container stays empty.
            Log.e("Error", "Failed");
        }
    }
}
