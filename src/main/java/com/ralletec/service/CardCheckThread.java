/*
 * Runs one background pass that reconciles stored card state with the server. If the last card use
 * was recorded as failed, it resends that use with the stored card id and stops. Otherwise it
 * needs an active network, a logged-in user and a stored card time. When the card is not marked
 * used and that time is more than ten minutes off, it clears the time and returns the saved card
 * id.
 */
package com.ralletec.service;

import android.net.wifi.WifiInfo;
import android.os.Handler;

import com.ralletec.utils.CommitMessage;
import com.ralletec.utils.ServiceLocator;

public class CardCheckThread extends Thread {
	Handler handler;

	public CardCheckThread(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Always returns false, so run never stops at this check; getSsid is still called.
	 */
	public boolean checkWifiInfo() {
		WifiInfo info = ServiceLocator.getWifiManagerHelper().getCurrentConnection(ServiceLocator.getContext());
		ServiceLocator.getAppHelper().getSsid(info);
		return false;
	}

	public void clearCardTime() {
		ServiceLocator.getPrefs().remove(CommitMessage.M_CARDTIME);
	}

	@Override
	public void run() {
		// Defaults to true when nothing is stored, so the resend branch runs only after a false
		// has been saved.
		Boolean cardUsedRet=ServiceLocator.getPrefs().getBoolean(CommitMessage.M_CARD_USEDRET,true);
		if(!cardUsedRet){
			String cardCode=ServiceLocator.getPrefs().getString(CommitMessage.M_CARDID);
			ServiceLocator.getCommitMessage().usedCardPark(handler, ServiceLocator.getDeviceInfo().getMac(ServiceLocator.getContext()), 201,cardCode);
			return;
		}
		if (checkWifiInfo() == true) {
			return;
		}
		if (ServiceLocator.getWifiManagerHelper().getActiveNetwork(ServiceLocator.getContext()) == null) {
			return;
		}

		String mac = ServiceLocator.getDeviceInfo().getMac(ServiceLocator.getContext());
		String cardTime = ServiceLocator.getPrefs().getString(CommitMessage.M_CARDTIME);
		if (ServiceLocator.getLoginManager().isLoggedIn() == true 
				&& cardTime != null && cardUsedRet==true) {
			try{
				Boolean iscardused=ServiceLocator.getPrefs().getBoolean(CommitMessage.M_CARD_ISUSED, false);
				if(iscardused==false){
					Long nowTime = System.currentTimeMillis();
					// A stored time that is not a number throws here and is dropped by the empty
					// catch, so the card time stays in place for the next pass.
					Long oldTime = Long.parseLong(cardTime);
					// Math.abs also counts a stored time in the future: one 700000 ms ahead still
					// gives 700000 and exceeds the limit.
					Long subTime=Long.valueOf(Math.abs(nowTime-oldTime));
					// card time older than ten minutes
					if (subTime > 600000L) { 
						// The time is cleared before the card is returned, so a later pass finds
						// no card time and does not return the card again.
						clearCardTime();
						ServiceLocator.getCommitMessage().backCardPark(null, mac, -1, ServiceLocator.getPrefs().getString(CommitMessage.M_SAVE_CARDID));
					}
				}
			}catch(Exception ex){
				
			}

		}
	}
}
