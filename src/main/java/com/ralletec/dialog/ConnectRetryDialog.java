/*
 * Wraps a full-width Dialog that asks whether to reconnect to one SSID: confirm disconnects, tries
 * to join that SSID and dismisses, while cancel only dismisses. The caller builds it and then
 * calls show.
 */
package com.ralletec.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralletec.utils.MessageSender;
import com.ralletec.utils.ServiceLocator;
import com.ralletec.wifishareV2.lite.R;

public class ConnectRetryDialog {
	Context context;
	Dialog dialog;
	TextView text;
	Button btnConfirm, btnCancel;
	public ConnectRetryDialog(Context context, final String ssid) {
		this.context = context;
		dialog = new Dialog(this.context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(R.layout.layout_dialog_who_prompt);
		text = (TextView) dialog.findViewById(R.id.connect_context);	
		text.setText(R.string.network_reconnect);
		btnConfirm = (Button) dialog.findViewById(R.id.disconnect_btnConfirm);
		btnCancel = (Button) dialog.findViewById(R.id.disconnect_btnCancel);
		// Sets the window width to the display width so the sheet spans the screen.
		WindowManager m = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = m.getDefaultDisplay(); 
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = d.getWidth();   
        dialog.getWindow().setAttributes(p);
        
        // ssid is captured here, so each instance reconnects only to the SSID it was built with.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				reconnect(ssid);
				dismiss();
			}
		});
        btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				dismiss();
			}
		});
	}
	
	public void show() {
		dialog.show();
	}
	/**
	 * Disconnects first, then asks the helper to join ssid; code 15 goes to the UI handler only
	 * when connectToSsid reports success.
	 */
	public void reconnect(String ssid) {
		ServiceLocator.getWifiManagerHelper().disconnectWifi(ServiceLocator.getContext());
		boolean ret = ServiceLocator.getWifiManagerHelper().connectToSsid(ssid, ServiceLocator.getContext());
		if(ret)
		 MessageSender.send(ServiceLocator.getUiHandler(),15,"");
	}
	public void dismiss() {
		dialog.dismiss();
	}
}
