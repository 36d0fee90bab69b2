/*
 * Holds what is known about one monitor device: its MAC and name, plus the GATT services and
 * characteristics used for power and temperature. ThermBLEManager takes the MAC and the UUIDs from
 * this object when it issues reads and notification requests.
 */
package com.callarel.thermcore.bean;

import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattService;

public class RNMonitorBle {
    private String mac;
    private String name;
    private BleGattService monitorPowerService;
    private BleGattCharacter monitorPowerCharacter;
    private BleGattService monitorGattService;
    private BleGattCharacter temperatureCharacter;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMonitorGattService(BleGattService monitorGattService) {
        this.monitorGattService = monitorGattService;
    }

    public void setTemperatureCharacter(BleGattCharacter temperatureCharacter) {
        this.temperatureCharacter = temperatureCharacter;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public BleGattService getMonitorPowerService() {
        return monitorPowerService;
    }

    public void setMonitorPowerService(BleGattService monitorPowerService) {
        this.monitorPowerService = monitorPowerService;
    }

    public BleGattCharacter getMonitorPowerCharacter() {
        return monitorPowerCharacter;
    }

    public void setMonitorPowerCharacter(BleGattCharacter monitorPowerCharacter) {
        this.monitorPowerCharacter = monitorPowerCharacter;
    }

    public BleGattService getMonitorGattService() {
        return monitorGattService;
    }

    public BleGattCharacter getTemperatureCharacter() {
        return temperatureCharacter;
    }

    /**
     * True once both services are set. The two characteristics are not checked, so power reads and
     * temperature notifications also need those set beforehand.
     */
    public boolean isInitDone() {
        return monitorGattService != null && monitorPowerService != null;
    }
}
