/*
 * Shows a screen-wide confirm/cancel prompt. The constructor inflates the layout and wires both
 * buttons: confirm calls the OnConfirmListener passed to setListener and then closes the dialog,
 * while cancel only closes it. setListener therefore has to be called before the user can tap
 * confirm.
 */
package com.ralletec.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.ralletec.wifishareV2.lite.R;

public class DisconnectDialog {
	Dialog dialog;
	Context context;
	Button confirmButton;
	Button cancelButton;
	OnConfirmListener listener;
	
	public DisconnectDialog(Context context) {
		this.context = context;
		dialog = new Dialog(this.context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(R.layout.layout_dialog_who_prompt);
		confirmButton = (Button)dialog.findViewById(R.id.disconnect_btnConfirm);
		cancelButton = (Button)dialog.findViewById(R.id.disconnect_btnCancel);
		// The window width is set to the default display's width, so the sheet spans the screen
		// instead of wrapping its content.
		Display display =((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
		lp.width=display.getWidth();	
		dialog.getWindow().setAttributes(lp);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onConfirm();
				dismiss();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				dismiss();
			}
		});		
	}

	public void show(){
		dialog.show();
	}
	
	public void setListener(OnConfirmListener listener){
		this.listener = listener;
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
		
	public interface OnConfirmListener {
		void onConfirm();
	}

}
