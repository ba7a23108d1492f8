/*
 * Reports whether auto-connect is on; an unset or unreadable preference counts as on.
 */
package com.ralletec.utils;

public class AutoConnectSetting {

    public Boolean isAutoConnectEnabled(){
        return ServiceLocator.getPrefs().getBooleanOrTrue(Constants.wifiConnectFlagKey);
    }



}
