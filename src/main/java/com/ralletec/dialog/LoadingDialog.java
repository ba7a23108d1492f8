/*
 * Shows the loading layout in the given theme and lets the user dismiss it with back or a touch
 * outside.
 */
package com.ralletec.dialog;

import android.app.Dialog;
import android.content.Context;

import com.ralletec.wifishareV2.lite.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_loading);
        configure(context);
    }

    public void configure(Context context){
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

}
