/*
 * Shows a full-width message dialog with one confirm button; callers set the message by string
 * resource and then call show.
 */
package com.ralletec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralletec.wifishareV2.lite.R;

public class NormalDialog {
	Context context;
	Dialog dialog;
	TextView messageText;
	Button confirmButton;
	/**
	 * Called on confirm only when non-null.
	 */
	OnConfirmListener listener;
	public NormalDialog(Context context) {
		this.context = context;
		dialog = new Dialog(this.context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(R.layout.layout_dialog_normal);
		messageText = (TextView) dialog.findViewById(R.id.content);
		confirmButton = (Button) dialog.findViewById(R.id.disconnect_btnConfirm);
		// Stretches the window to the display width.
		WindowManager m = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay(); 
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = d.getWidth();
        dialog.getWindow().setAttributes(p);
        
        // Confirm runs the listener first, if there is one, and only then dismisses.
        confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null) {
					listener.onConfirm();
				}
				dismiss();
			}
		});
	}
	
	public void show() {

		dialog.show();
	}
		
	
	/**
	 * Takes a string resource id, not text.
	 */
	public void setMessage(int id) {
		messageText.setText(id);
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
	public interface OnConfirmListener{
		public void onConfirm();
	}
}
