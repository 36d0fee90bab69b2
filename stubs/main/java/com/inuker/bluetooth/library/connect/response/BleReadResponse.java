/*
 * Stand-in written for this project for the BLE client library com.inuker.bluetooth.library,
 * which no registry here serves. Own code written from the app's calls, with only the members
 * that the app uses.
 */
package com.inuker.bluetooth.library.connect.response;

/**
 * Answer to a read: code 0 with the characteristic's value, or a negative code with null.
 */
public interface BleReadResponse {
    void onResponse(int code, byte[] data);
}
