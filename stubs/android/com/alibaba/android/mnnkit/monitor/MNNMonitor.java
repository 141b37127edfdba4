// Stand-in for MNNKit's MNNMonitor (MNNKit is native code and not served here): its usage
// reporting, which only remembers whether it is on.
package com.alibaba.android.mnnkit.monitor;

public final class MNNMonitor {

    public static boolean monitorEnabled = true;

    private MNNMonitor() {
    }

    public static void setMonitorEnable(boolean enable) {
        monitorEnabled = enable;
    }
}
