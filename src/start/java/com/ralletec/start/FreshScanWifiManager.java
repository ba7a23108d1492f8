/*
 * Shadows WifiManager through Robolectric's annotation and overrides only getScanResults, which
 * copies the list the parent shadow holds.
 */
package com.ralletec.start;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's WifiManager with one change: getScanResults returns a new list on each call, as
 * the platform does, where Robolectric hands out the list it keeps. The app filters the list it
 * gets in place.
 */
@Implements(WifiManager.class)
public class FreshScanWifiManager extends ShadowWifiManager {
    @Implementation
    @Override
    protected List<ScanResult> getScanResults() {
        List<ScanResult> kept = super.getScanResults();
        // The copy keeps the list set by AppStart.scan intact when the app filters in place; a
        // null list passes through as null.
        return kept == null ? null : new ArrayList<ScanResult>(kept);
    }
}
