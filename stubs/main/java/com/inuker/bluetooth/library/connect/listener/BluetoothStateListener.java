/*
 * Stand-in written for this project for the BLE client library com.inuker.bluetooth.library,
 * which no registry here serves. Own code written from the app's calls, with only the members
 * that the app uses.
 */
package com.inuker.bluetooth.library.connect.listener;

/**
 * Told when the Bluetooth adapter has switched on (true) or off (false).
 */
public interface BluetoothStateListener {
    void onBluetoothStateChanged(boolean isOpen);
}
