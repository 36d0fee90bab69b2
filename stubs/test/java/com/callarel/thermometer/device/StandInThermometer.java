/*
 * Stand-in for the physical ear thermometer (a BLE peripheral), written for this project's start
 * and tests. It is played through Robolectric's Bluetooth shadows, so it works only inside a
 * Robolectric environment, on the main thread.
 */
package com.callarel.thermometer.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.callarel.thermcore.util.RNBLEConst;

import org.robolectric.shadows.BluetoothGattCharacteristicBuilder;
import org.robolectric.shadows.BluetoothGattServiceBuilder;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

/**
 * An ear thermometer with a name and MAC. While in range it advertises and accepts connections,
 * serving the temperature service (notify characteristic with a client configuration descriptor)
 * and the battery service (read characteristic holding the level).
 */
public class StandInThermometer {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String name;
    private final String mac;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean inRange;
    private int battery = 100;
    private ScanResult advertisement;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic temperature;
    private BluetoothGattCharacteristic batteryLevel;

    public StandInThermometer(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    /**
     * Starts advertising and accepting connections: LE scans started from now on find it, and so
     * do the ones already running.
     */
    public void comeInRange() {
        inRange = true;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        advertisement = new ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(advertisement);
        for (ScanCallback callback : new ArrayList<>(scanner.getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advertisement);
        }
    }

    /**
     * Stops advertising, drops a connection and leaves later connection attempts unanswered.
     */
    public void outOfRange() {
        inRange = false;
        if (advertisement != null) {
            ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
            // The shadow has no call to withdraw a scan result.
            Set<ScanResult> results = ReflectionHelpers.getField(scanner, "scanResults");
            results.remove(advertisement);
            advertisement = null;
        }
        drop();
    }

    /**
     * Battery level in percent, served by the battery level characteristic as one byte.
     */
    public void setBattery(int level) {
        battery = level;
        if (batteryLevel != null) {
            batteryLevel.setValue(new byte[]{(byte) level});
        }
    }

    /**
     * Sends one notification of body and environment temperature (℃), each as a signed whole part
     * and signed hundredths, e.g. 36.52 and 25.1 as {36, 52, 25, 10}. Sent only while connected
     * with notifications enabled by the phone; returns whether it was.
     */
    public boolean sendReading(float body, float environment) {
        if (!isNotifying()) {
            return false;
        }
        int b = Math.round(body * 100);
        int e = Math.round(environment * 100);
        byte[] value = {(byte) (b / 100), (byte) (b % 100), (byte) (e / 100), (byte) (e % 100)};
        temperature.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, temperature, value);
        return true;
    }

    /**
     * Ends the connection from the device's side, as when it is switched off.
     */
    public void drop() {
        if (isConnected()) {
            shadowOf(gatt).notifyDisconnection(mac);
        }
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    public boolean isNotifying() {
        return isConnected() && Arrays.equals(temperature.getDescriptor(CLIENT_CONFIG).getValue(),
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    /**
     * Serves a new connection and answers it later on the main looper, as a radio link does.
     */
    private void accept(BluetoothGatt newGatt) {
        if (!inRange) {
            return;
        }
        gatt = newGatt;
        temperature = characteristic(RNBLEConst.RN_MONITOR_BLE_TEMPERATURE_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        temperature.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        batteryLevel = characteristic(RNBLEConst.RN_MONITOR_POWER_CLIENT_UUID, BluetoothGattCharacteristic.PROPERTY_READ);
        batteryLevel.setValue(new byte[]{(byte) battery});
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service(RNBLEConst.RN_MONITOR_BLE_SERVICE_UUID, temperature));
        shadow.addDiscoverableService(service(RNBLEConst.RN_MONITOR_POWER_SERVICE_UUID, batteryLevel));
        shadow.allowCharacteristicNotification(temperature);
        mainHandler.post(() -> shadow.notifyConnection(mac));
    }

    private static BluetoothGattCharacteristic characteristic(String uuid, int properties) {
        return BluetoothGattCharacteristicBuilder.newBuilder()
                .setUuid(UUID.fromString(uuid))
                .setProperties(properties)
                .setPermissions(BluetoothGattCharacteristic.PERMISSION_READ)
                .build();
    }

    private static BluetoothGattService service(String uuid, BluetoothGattCharacteristic c) {
        BluetoothGattService service = BluetoothGattServiceBuilder.newBuilder()
                .setUuid(UUID.fromString(uuid))
                .setServiceType(BluetoothGattService.SERVICE_TYPE_PRIMARY)
                .build();
        service.addCharacteristic(c);
        return service;
    }
}
