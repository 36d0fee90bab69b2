/*
 * Client-side front for ThermBLEService: init binds the service, and once binding completes each
 * call is forwarded to it. Binding is asynchronous, so before onServiceConnected runs, and again
 * after a disconnect, every call silently does nothing or returns false. Device-specific calls
 * take an RNMonitorBle and pull the MAC and the service and characteristic UUIDs from it. release
 * must come after init, because it unbinds through the context stored there.
 */
package com.callarel.thermcore.bluetooth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.callarel.thermcore.bean.RNMonitorBle;

import java.util.UUID;

public class ThermBLEManager {
    private Context mContext;
    private ThermBLEService mRNBluetoothService;

    /**
     * Stores the service once bound and clears it on disconnect; every forwarding method checks
     * this field for null.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mRNBluetoothService = ((ThermBLEService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mRNBluetoothService = null;
        }
    };

    /**
     * Keeps the context for release; BIND_AUTO_CREATE starts the service if it is not already
     * running.
     */
    public void init(Context context) {
        mContext = context;
        Intent gattServiceIntent = new Intent(context, ThermBLEService.class);
        context.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void release(Context context) {
        // The parameter is ignored and the context saved by init is used instead, so init must
        // have run first.
        mContext.unbindService(mServiceConnection);
    }

    /**
     * The listener is reached only when the service is bound; otherwise it is never called.
     */
    public void openBluetooth(BluetoothStateListener bluetoothStateListener) {
        if (mRNBluetoothService == null) {
            return;
        }
        mRNBluetoothService.openBluetooth(bluetoothStateListener);
    }

    public void onSearchBluetoothStart(SearchRequest searchRequest, SearchResponse searchResponse) {
        if (mRNBluetoothService == null) {
            return;
        }
        mRNBluetoothService.searchBleDevices(searchRequest, searchResponse);
    }

    public void onSearchBluetoothStop() {
        if (mRNBluetoothService == null) {
            return;
        }
        mRNBluetoothService.stopSearchBleDevices();
    }

    public void connectBluetooth(String mac, BleConnectOptions options, BleConnectResponse response) {
        if (mRNBluetoothService == null) {
            return;
        }
        mRNBluetoothService.connectBleDevice(mac, options, response);
    }

    public void disConnectBluetooth(String mac) {
        if (mRNBluetoothService == null) {
            return;
        }
        mRNBluetoothService.disconnectBleDevice(mac);
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener connectStatusListener) {
        if (mRNBluetoothService == null) {
            return;
        }
        mRNBluetoothService.registerConnectStatusListener(mac, connectStatusListener);
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener connectStatusListener) {
        if (mRNBluetoothService == null) {
            return;
        }
        mRNBluetoothService.unregisterConnectStatusListener(mac, connectStatusListener);
    }

    /**
     * Returns false only when the service is unbound or the device is null. True means the read
     * was issued, and the result arrives through bleReadResponse. The device must already carry
     * its power service and power characteristic.
     */
    public boolean readBLEPower(BleReadResponse bleReadResponse, RNMonitorBle rnMonitorBle) {
        if (mRNBluetoothService == null || rnMonitorBle == null) {
            return false;
        }
        UUID serviceUUid = rnMonitorBle.getMonitorPowerService().getUUID();
        UUID powerUUid = rnMonitorBle.getMonitorPowerCharacter().getUuid();
        mRNBluetoothService.read(rnMonitorBle.getMac(), serviceUUid, powerUUid, bleReadResponse);
        return true;
    }

    /**
     * Requires the device's GATT service and temperature characteristic to be set;
     * closeTemperatureCharacteNotify targets the same UUID pair.
     */
    public void openTemperatureCharacteNotify(BleNotifyResponse response, RNMonitorBle rnMonitorBle) {
        if (mRNBluetoothService == null || rnMonitorBle == null) {
            return;
        }
        UUID serviceUUid = rnMonitorBle.getMonitorGattService().getUUID();
        UUID temperatureUUid = rnMonitorBle.getTemperatureCharacter().getUuid();
        mRNBluetoothService.openRNMonitorBleNotify(rnMonitorBle.getMac(), serviceUUid, temperatureUUid, response);
    }

    /**
     * Uses the same service and characteristic pair as the open call, so the matching subscription
     * is the one turned off.
     */
    public void closeTemperatureCharacteNotify(BleUnnotifyResponse response, RNMonitorBle rnMonitorBle) {
        if (mRNBluetoothService == null || rnMonitorBle == null) {
            return;
        }
        UUID serviceUUid = rnMonitorBle.getMonitorGattService().getUUID();
        UUID temperatureUUid = rnMonitorBle.getTemperatureCharacter().getUuid();
        mRNBluetoothService.closeRNMonitorBleNotify(rnMonitorBle.getMac(), serviceUUid, temperatureUUid, response);
    }
}
