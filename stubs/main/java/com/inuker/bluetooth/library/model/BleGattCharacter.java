/*
 * Stand-in written for this project for the BLE client library com.inuker.bluetooth.library,
 * which no registry here serves. Own code written from the app's calls, with only the members
 * that the app uses.
 */
package com.inuker.bluetooth.library.model;

import java.util.UUID;

/**
 * One discovered characteristic.
 */
public class BleGattCharacter {
    private final UUID uuid;

    public BleGattCharacter(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() {
        return uuid;
    }

    @Override
    public String toString() {
        return uuid.toString();
    }
}
