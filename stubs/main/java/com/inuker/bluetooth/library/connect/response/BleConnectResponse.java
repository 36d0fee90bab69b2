/*
 * Stand-in written for this project for the BLE client library com.inuker.bluetooth.library,
 * which no registry here serves. Own code written from the app's calls, with only the members
 * that the app uses.
 */
package com.inuker.bluetooth.library.connect.response;

import com.inuker.bluetooth.library.model.BleGattProfile;

/**
 * Answer to a connect: code 0 with the discovered profile, or a negative code with a null profile.
 */
public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile profile);
}
