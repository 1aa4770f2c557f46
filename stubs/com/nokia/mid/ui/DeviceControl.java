// Stand-in for the Nokia UI API's DeviceControl, which no registry serves: this host has no vibrator.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void startVibra(int frequency, long duration) {
    }
}
