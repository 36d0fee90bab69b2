/*
 * Stand-in written for this project for the BLE client library com.inuker.bluetooth.library,
 * which no registry here serves. Own code written from the app's calls, with only the members
 * that the app uses.
 */
package com.inuker.bluetooth.library.connect.response;

/**
 * Answer to a write: code 0 on success, negative on failure.
 */
public interface BleWriteResponse {
    void onResponse(int code);
}
