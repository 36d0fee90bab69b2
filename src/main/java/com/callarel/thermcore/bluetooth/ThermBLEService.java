/*
 * Bound Android service that owns a single BluetoothClient and exposes its operations to callers
 * in the same process through LocalBinder. Every operation goes through getBleClient, so the
 * client is created and hooked to the Bluetooth state listener on first use. openBluetooth and the
 * internal state listener share one pending-listener slot, where a caller asking to turn Bluetooth
 * on waits until the next state change. onDestroy unregisters the state listener.
 */
package com.callarel.thermcore.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.UUID;

public class ThermBLEService extends Service {
    private final IBinder mBinder = new LocalBinder();
    private BluetoothClient mBleClient;
    /**
     * Holds at most one waiting caller from openBluetooth; a second request made before a state
     * change replaces the first, and the first is then never called.
     */
    private BluetoothStateListener mProxyBluetoothStateListener;

    /**
     * Service的内部类，用于返回服务的对象
     */
    public class LocalBinder extends Binder {
        /**
         * Returning the enclosing instance works only for clients in the same process, which is
         * how ThermBLEManager casts the binder.
         */
        public ThermBLEService getService() {
            return ThermBLEService.this;
        }
    }

    /**
     * Registered on the client once by getBleClient and removed in releaseBle.
     */
    private final BluetoothStateListener mBluetoothStateListener = new BluetoothStateListener() {

        @Override
        public void onBluetoothStateChanged(boolean isOpen) {
            // The pending caller is told once and then cleared.
            if (mProxyBluetoothStateListener != null) {
                mProxyBluetoothStateListener.onBluetoothStateChanged(isOpen);
                mProxyBluetoothStateListener = null;
            }
        }
    };

    //开启蓝牙
    public void openBluetooth(BluetoothStateListener bluetoothStateListener) {
        // If Bluetooth is already on, the caller is answered at once with true and nothing is
        // stored. Otherwise the open request is sent and the caller waits for the next state
        // change, which may report false.
        BluetoothClient client = getBleClient();
        if (client.isBluetoothOpened())
            bluetoothStateListener.onBluetoothStateChanged(true);
        else {
            client.openBluetooth();
            mProxyBluetoothStateListener = bluetoothStateListener;
        }
    }

    //停止搜索设备
    public void stopSearchBleDevices() {
        getBleClient().stopSearch();
    }

    //搜索设备
    public void searchBleDevices(SearchRequest request, SearchResponse response) {
        getBleClient().search(request, response);
    }

    public void connectBleDevice(String mac, BleConnectOptions bleConnectOptions, BleConnectResponse connectResponse) {
        getBleClient().connect(mac, bleConnectOptions, connectResponse);
    }

    public void disconnectBleDevice(String mac) {
        getBleClient().disconnect(mac);
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener connectStatusListener) {
        getBleClient().registerConnectStatusListener(mac, connectStatusListener);
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener connectStatusListener) {
        getBleClient().unregisterConnectStatusListener(mac, connectStatusListener);
    }

    //开通温度监测的监听
    public void openRNMonitorBleNotify(String mac, UUID serviceUUid, UUID characterUUid, BleNotifyResponse response) {
        getBleClient().notify(mac, serviceUUid, characterUUid, response);
    }

    //关闭温度监测的监听
    public void closeRNMonitorBleNotify(String mac, UUID serviceUUid, UUID characterUUid, BleUnnotifyResponse response) {
        getBleClient().unnotify(mac, serviceUUid, characterUUid, response);
    }

    public void read(String mac, UUID serviceUUid, UUID characterUUid, BleReadResponse response) {
        getBleClient().read(mac, serviceUUid, characterUUid, response);
    }

    public void write(String mac, UUID serviceUUid, UUID characterUUid, byte[] value, BleWriteResponse response) {
        getBleClient().write(mac, serviceUUid, characterUUid, value, response);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Creating the client lazily means the state listener is registered only once for each client.
     */
    private BluetoothClient getBleClient() {
        if (mBleClient == null) {
            mBleClient = new BluetoothClient(this);
            mBleClient.registerBluetoothStateListener(mBluetoothStateListener);
        }
        return mBleClient;
    }

    /**
     * Only unregisters the listener; the client reference is kept.
     */
    private void releaseBle() {
        if (mBleClient != null) {
            mBleClient.unregisterBluetoothStateListener(mBluetoothStateListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once the listener is unregistered, no further state changes reach a pending
        // openBluetooth caller.
        releaseBle();
    }
}
