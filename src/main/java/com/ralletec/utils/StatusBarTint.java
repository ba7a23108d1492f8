/*
 * Adds one full-width view to the window's decor view when built, and later shows, hides or
 * colours it.
 */
package com.ralletec.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Colours an activity's translucent status bar with a view of the bar's height laid under it.
 */
public class StatusBarTint {
    private final View tintView;
    private boolean tintEnabled = false;

    public StatusBarTint(Activity activity) {
        Resources res = activity.getResources();
        int heightId = res.getIdentifier("status_bar_height", "dimen", "android");
        // The height comes from the platform's status_bar_height dimension; if that resource is
        // not found, the view gets height 0 and tints nothing.
        int height = heightId > 0 ? res.getDimensionPixelSize(heightId) : 0;
        tintView = new View(activity);
        tintView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        // Starts hidden, so nothing shows until setStatusBarTintEnabled(true).
        tintView.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(tintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        tintEnabled = enabled;
        tintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int colorRes) {
        // colorRes is a colour resource id, resolved through the view's own resources.
        tintView.setBackgroundColor(tintView.getResources().getColor(colorRes));
    }
}
