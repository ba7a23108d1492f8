/*
 * Runs a timed download speed test on a background thread and reports the result. startSpeedTest
 * starts at most one thread at a time, guarded by state; that thread calls downloadFile, which
 * reads the test URL one byte at a time for up to five seconds while updating a DownloadStats with
 * the bytes received and a bytes-per-second rate. When reading ends, the speed is posted to the UI
 * handler as text and passed to reportSpeed, which sends it along with network, device and
 * location details. The finally block puts state back to idle so another test can start.
 */
package com.ralletec.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.util.Log;

import com.ralletec.model.DownloadStats;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class SpeedMonitor {
    Context context;
    public long currentSpeed = 0;
    long bytesReceived = 0;     //Total bytes received
    long totalSize = 0;         //File size
    long elapsedTime = 0;       //Elapsed time
    List<Long> speedSamples = new ArrayList<Long>();//Samples for calculating average speed
    byte[] fileData = null;
    DownloadStats downloadStats = null;
    /**
     * This is the value before any test has run; startSpeedTest treats it like idle because it
     * only checks for active.
     */
    private final int unsetState = -1;
    private final int activeState = 1;
    private final int idleState = 0;
    /**
     * Volatile because startSpeedTest reads it on the caller's thread while the download thread
     * sets it back to idle through resetState.
     */
    private volatile int state = unsetState;
    private String wifiPrefix = "wifi:";
    private String wifiIdLabel = "wifiid";
    private String gprsLabel = "gprs";


    public SpeedMonitor(Context context) {
        this.context = context;

    }

    /**
     * Input is in thousands of bytes per second. Above 1024 it is shown in MB, so 1536 gives
     * "1.5MB/S". Zero is shown as "1KB/S".
     */
    public String formatSpeed(long downloadSpeed) {
        if (downloadSpeed > 1024) {
            return (float) downloadSpeed / 1024 + "MB/S";
        } else {
            if (downloadSpeed == 0) {
                downloadSpeed = 1;
            }
            return downloadSpeed + "KB/S";

        }
    }

    public void resetState() {
        state = idleState;

    }

    /**
     * Any failure while collecting details or sending is swallowed, so a lost report leaves the
     * speed already posted to the UI unchanged.
     */
    public void reportSpeed(Long downloadSpeed) {
        try {

            String mid = ServiceLocator.getLoginManager().getUserMidChecked();
            WifiInfo wifiInfo = ServiceLocator.getWifiManagerHelper().getCurrentConnection(context);
            String ssid = ServiceLocator.getAppHelper().getSsid(wifiInfo);
            String bssid = wifiInfo != null ? wifiInfo.getBSSID() : null;
            String deviceModel = ServiceLocator.getDeviceInfo().getDeviceModel();
            LocationHelper.LocationInfo location = LocationHelper.getLastLocation(ServiceLocator.getContext());
            String lat = null;
            String lon = null;
            if (location != null) {
                lat =  String.valueOf(location.latitude);
                lon =  String.valueOf(location.longitude);
            }
            // This label is kept when neither mobile nor wifi is active.
            String connType = wifiPrefix;

            // Mobile is checked first, so when both networks report active the label is the gprs
            // one.
            if (ServiceLocator.getWifiManagerHelper().isMobileNetwork(ServiceLocator.getContext())) {
                connType = gprsLabel;
            } else if (ServiceLocator.getWifiManagerHelper().isWifiNetworkActive(ServiceLocator.getContext())) {
                // An ssid equal to the wifi-id constant gets a fixed label; any other wifi gets
                // "wifi:" + normalized ssid + ":" + bssid.
                if (wifiInfo != null && ServiceLocator.getAppHelper().getSsid(wifiInfo).equals(Constants.wifiIdSuffix)) {
                    connType = wifiIdLabel;
                } else if (wifiInfo != null) {
                    connType = wifiPrefix + ServiceLocator.getAppHelper().normalizeSsid(wifiInfo.getSSID()) + ":" + wifiInfo.getBSSID();

                }
            }
            // The speed goes out as its decimal string; the trailing nulls and -1 fill arguments
            // this report leaves empty.
            ServiceLocator.getCommitMessage().commitSpeedInfo(mid,connType,ssid,bssid, String.valueOf(downloadSpeed), deviceModel, lat, lon, null, null, null, null,null,-1);
        } catch (Exception e) {

        }
    }

    /**
     * Static, so stopDownloading on any instance ends every read loop; downloadFile sets it back
     * to true when it starts, so a stop only affects a download that is already reading.
     */
    static volatile boolean downloading = true;

    public byte[] downloadFile(String filePath, DownloadStats stats) {
        InputStream is = null;
        downloading = true;
        byte[] data = null;
        try {
            Log.d("URL:", filePath);
            URL url = new URL(filePath);
            URLConnection conn = url.openConnection();
            // Twenty-second limits apply to connecting and to each blocked read; the five-second
            // cap below is checked only after a byte arrives, so a stalled read can still wait up
            // to twenty seconds.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            // getContentLength returns -1 when the length is unknown; the speed is then measured
            // without keeping the bytes.
            int totalSize = conn.getContentLength();
            is = conn.getInputStream();
            stats.total = totalSize;
            data = new byte[Math.max(totalSize, 0)];

            int value = 0;
            int index = 0;
            long startTime = System.currentTimeMillis();
            long intervalTime = 0;

            // read runs before the flag is tested, so after a stop one more byte is consumed but
            // not counted.
            while ((value = is.read()) != -1 && downloading) {
                stats.received++;
                intervalTime = System.currentTimeMillis() - startTime;
                // give up after five seconds of reading
                if (intervalTime > 5 * 1000) {
                    Logger.log("intervalTime  =" + intervalTime);
                    Logger.log("time over tem*** had =" + stats.received);
                    break;
                }
                // The first byte can arrive in the same millisecond as the start; a fixed 1000
                // avoids dividing by zero.
                if (intervalTime == 0) {
                    stats.speed = 1000;
                } else {
                    // The division is done in whole numbers before scaling, e.g. 5000 bytes after
                    // 2000 ms gives 5000 / 2000 = 2, then 2000 bytes per second.
                    stats.speed = (stats.received / intervalTime) * 1000;
                }


                if (index < totalSize)
                    data[index++] = (byte) value;
            }
            // Dividing by 1000 gives the thousands unit formatSpeed expects, so 2000 becomes 2 and
            // is shown as "2KB/S".
            MessageSender.send(ServiceLocator.getUiHandler(), 226, formatSpeed(stats.speed / 1000));
            reportSpeed(stats.speed / 1000);
        } catch (Exception e) {
            Log.e("exception : ", "" + e.getMessage());
        } finally {
            // Runs after an exception too, so a failed download never leaves the monitor marked
            // active.
            resetState();
            if (is != null) {
                try {
                    is.close();

                } catch (Exception e) {
                    Log.e("exception : ", e.getMessage());
                }
            }
        }
        // Holds the first totalSize bytes that were read, zero-filled past what arrived; it is
        // empty when the length was unknown and null when the connection failed before the array
        // was made.
        return data;

    }

    public void stop() {
        stopDownloading();
    }

    public void startSpeedTest() {
        speedSamples.clear();
        bytesReceived = 0;
        totalSize = 0;
        elapsedTime = 0;
        downloadStats = new DownloadStats();
        // Only one test thread runs at a time, but the counters above are reset even when a test
        // is already in progress.
        if (state != activeState) {
            Logger.log("speed value = " + state);
            state = activeState;
            new Thread() {
                @Override
                public void run() {
                    Logger.log("**********开始  ReadFile*******");
                    // downloadStats is read from the field when the thread starts, and the result
                    // is stored in fileData when the download returns.
                    fileData = downloadFile(ServerUrls.speedTestUrl, downloadStats);
                }
            }.start();
        }
    }


    public void stopDownloading() {
        downloading = false;
    }


}
