/*
 * A ListView that adds no behaviour; its constructors forward to ListView's so it can be built in
 * code or inflated from layout XML.
 */
package com.ralletec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list base of FreeWiFiList, which handles the pull-to-refresh gesture itself.
 */
public class RefreshListView extends ListView {

    public RefreshListView(Context context) {
        super(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
