/*
 * Sums received and sent bytes on all interfaces minus mobile, then divides by 1024 with
 * truncation, so 3,000 bytes gives 2 KB.
 */
package com.ralletec.utils;

import android.net.TrafficStats;

public class TrafficUsage {

    public Long getTrafficBytes(){
        Long totalRx = TrafficStats.getTotalRxBytes()-TrafficStats.getMobileRxBytes();
        Long totalTx = TrafficStats.getTotalTxBytes()-TrafficStats.getMobileTxBytes();
        return (totalRx+totalTx)/1024; //KB
    }

}
