/*
 * Stand-in written for this project for the BLE client library com.inuker.bluetooth.library,
 * which no registry here serves. Own code written from the app's calls, with only the members
 * that the app uses.
 */
package com.inuker.bluetooth.library.connect.listener;

/**
 * Told of one device's connection changes: status 16 when connected, 32 when disconnected.
 */
public interface BleConnectStatusListener {
    void onConnectStatusChanged(String mac, int status);
}
