/*
 * Plain mutable counters, all starting at zero, with no methods or checks.
 */
package com.ralletec.model;

/**
 * Progress of one speed-test download: the declared size and bytes received, and the speed in
 * bytes per second.
 */
public class DownloadStats {
    public long total = 0;
    public long received = 0;
    public long speed = 0;
}
