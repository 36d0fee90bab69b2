/*
 * Stand-in written for this project for the BLE client library com.inuker.bluetooth.library,
 * which no registry here serves. Own code written from the app's calls, with only the members
 * that the app uses.
 */
package com.inuker.bluetooth.library.connect.response;

/**
 * Answer to an unnotify: code 0 on success, negative on failure.
 */
public interface BleUnnotifyResponse {
    void onResponse(int code);
}
