// Stand-in for React Native's ReactRootView (not runnable here): the view a JS app would draw into; it shows the app's name and keeps its properties.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReactRootView extends FrameLayout {
    private final TextView label;
    private Bundle appProperties;

    public ReactRootView(Context context) {
        super(context);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
        appProperties = initialProperties;
        reactInstanceManager.createReactContextInBackground();
        label.setText(moduleName);
    }

    public void unmountReactApplication() {
        label.setText("");
    }

    public Bundle getAppProperties() {
        return appProperties;
    }

    public void setAppProperties(Bundle appProperties) {
        this.appProperties = appProperties;
    }
}
