package com.brideno.core.details_video.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Description text that shows its first lines until expanded. A tap on the text acts as a tap on
 * the toggle button, whose icon the caller sets.
 */
public class ExpandableTextView extends AppCompatTextView {
    private static final int COLLAPSED_LINES = 3;
    private boolean expanded = false;
    private ImageView toggleButton;

    public ExpandableTextView(Context context) {
        super(context);
        collapse();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        collapse();
    }

    // Descriptions come as HTML; this view shows their text.
    public void setCharSequence(CharSequence text) {
        setText(Html.fromHtml(text.toString()).toString().trim());
    }

    public void setToggleButton(ImageView toggleButton) {
        this.toggleButton = toggleButton;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ExpandableTextView.this.toggleButton.performClick();
            }
        });
    }

    public void expand() {
        expanded = true;
        setMaxLines(Integer.MAX_VALUE);
        setEllipsize(null);
    }

    public void collapse() {
        expanded = false;
        setMaxLines(COLLAPSED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public boolean isExpanded() {
        return expanded;
    }
}
