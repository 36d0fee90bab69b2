/*
 * Wraps a core BLE manager to scan for, connect to and watch one monitor device, and to poll that
 * device's battery level. connectBluetooth stops any scan and drops the previous device. On
 * success it parses the GATT profile into mRNMonitorBle, which the notify, power and name/MAC
 * methods all read. A per-device status listener clears that field when the current device drops
 * and opens a reconnect dialog. Status events are forwarded to registered listeners. Once a
 * connection completes, battery reads repeat every five seconds, and each result, including
 * failure as -1, is pushed to the power listeners.
 */
package com.callarel.thermometer.manager;

import android.content.Context;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.callarel.thermcore.app.common.MainThread;
import com.callarel.thermcore.bean.RNMonitorBle;
import com.callarel.thermcore.bluetooth.ThermBLEManager;
import com.callarel.thermcore.util.RNBleUtil;
import com.callarel.thermcore.util.SPUtils;
import com.callarel.thermometer.page.common.BleDevAutoConnDailog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * app内部所有蓝牙核心工具类，例如和外部设备之间连接，解析，状态记录等。
 */
public class EarPhoneManager {

    private RNMonitorBle mRNMonitorBle; // 当前app连接的外设
    private int bleDevPower = -1; // 外设电池电量
    /**
     * Copy-on-write lists let the notify loops iterate a snapshot, so a callback may add or remove
     * listeners without a ConcurrentModificationException.
     */
    private List<BleConnectStatusListener> mListeners = new CopyOnWriteArrayList<>();
    private List<Runnable> bleDevPowerChangeListeners = new CopyOnWriteArrayList<>();
    private final ThermBLEManager bleManager = new ThermBLEManager(); // 核心蓝牙控制库
    private final Runnable autoReadPowerRunnable; // 自动读取电池电量

    public EarPhoneManager(Context context) {
        bleManager.init(context);
        // The lambda reads the field through EarPhoneManager.this because a blank final field
        // cannot be named by its simple name before it is assigned. Each run reads the power and
        // then reschedules itself 5000 ms later, forming a chain that only MainThread.cancel
        // stops.
        autoReadPowerRunnable = () -> {
            readBLEPower();
            MainThread.runLater(EarPhoneManager.this.autoReadPowerRunnable, 5000);
        };
    }

    /**
     * app当前连接的方案商蓝牙耳机的MAC地址
     *
     * @return 绑定的MAC地址
     */
    public String getBleDevMac() {
        // Returns "" when nothing is connected, unlike the getConnected* methods below, which
        // return "---".
        return mRNMonitorBle == null ? "" : mRNMonitorBle.getMac();
    }

    /**
     * 获取当前耳机电池电量的显示文本
     *
     * @return 字符串文本
     */
    public String getBleDevPowerText() {
        // -1 is the unknown value set on a failed or empty read; for example 85 becomes "85%" and
        // -1 becomes "---".
        return bleDevPower < 0 ? "---" : bleDevPower + "%";
    }

    /**
     * 获取当前耳机电池电量
     *
     * @return 具体数值，如果为不可用值，则会为 -1
     */
    public int getBleDevPower() {
        return bleDevPower;
    }

    /**
     * @return 根据蓝牙设备名称，其中去掉 E
     */
    public String getConnectedBleDevName() {
        // Removes every uppercase E, not only a prefix; for example "E12E" becomes "12".
        return isRNBleDevConnected() ? mRNMonitorBle.getName().replace("E", "") : "---";
    }

    /**
     * @return 根据蓝牙设备生产商提供的MAC地址
     */
    public String getConnectedBleDevMac() {
        return isRNBleDevConnected() ? mRNMonitorBle.getMac() : "---";
    }

    /**
     * Connection state is only whether a parsed device is held. The field is set after a full
     * connect and cleared either by a disconnect event for that device or by connectBluetooth
     * switching devices.
     */
    public boolean isRNBleDevConnected() {
        return mRNMonitorBle != null;
    }

    public void addRNBleDevConnectListener(BleConnectStatusListener mListener) {
        if (mListeners.contains(mListener)) {
            return;
        }
        // Duplicate registrations are ignored and new listeners go to the end, so listeners are
        // notified in registration order.
        mListeners.add(mListeners.size(), mListener);
    }

    public void removeRNBleDevConnectListener(BleConnectStatusListener mListener) {
        if (!mListeners.contains(mListener)) {
            return;
        }
        mListeners.remove(mListener);
    }

    public void addRNBleDevPowerChangedListener(Runnable r) {
        if (bleDevPowerChangeListeners.contains(r)) {
            return;
        }
        // Same de-duplicated, append-ordered registration as the status listeners.
        bleDevPowerChangeListeners.add(bleDevPowerChangeListeners.size(), r);
    }

    public void removeRNBleDevPowerChangedListener(Runnable r) {
        if (!bleDevPowerChangeListeners.contains(r)) {
            return;
        }
        bleDevPowerChangeListeners.remove(r);
    }

    /**
     * 开启温度计特征通知
     *
     * @param bleResp 广播，体温，数据的具体数值处理
     */
    public void openTemperatureCharacteNotify(BleNotifyResponse bleResp) {
        // Uses whichever device is held at the moment, so it needs a completed connection first.
        bleManager.openTemperatureCharacteNotify(bleResp, mRNMonitorBle);
    }

    public void closeTemperatureCharacteNotify(BleUnnotifyResponse bleResp) {
        bleManager.closeTemperatureCharacteNotify(bleResp, mRNMonitorBle);
    }

    /**
     * 停止搜索蓝牙设备
     */
    public void onSearchBluetoothStop() {
        bleManager.onSearchBluetoothStop();
    }

    /**
     * 断开当前指定的蓝牙设备连接
     *
     * @param mac 设备MAC地址
     */
    public void disConnectBluetooth(String mac) {
        bleManager.disConnectBluetooth(mac);
    }

    /**
     * 蓝牙的开关操作
     *
     * @param listener 外部事件，蓝牙开启手机后的下一步操作
     */
    public void openBluetooth(BluetoothStateListener listener) {
        bleManager.openBluetooth(listener);
    }

    /**
     * 搜索外部蓝牙设备
     *
     * @param mSearchResponse 外部操作
     */
    public void onSearchBluetoothStart(SearchResponse mSearchResponse) {
        // One search runs about 17 seconds in total: 3 × 3 s BLE, then 5 s classic, then 3 s BLE.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 3)      // 先扫BLE设备3次，每次3s
                .searchBluetoothClassicDevice(5000)     // 再扫经典蓝牙5s
                .searchBluetoothLeDevice(3000)          // 再扫BLE设备3s
                .build();
        bleManager.onSearchBluetoothStart(request, mSearchResponse);
    }


    /**
     * 链接蓝牙设备
     *
     * @param context 上下文
     * @param mac     设备MAC地址
     * @param name    设备名称
     * @param onError 链接错误
     * @param onOk    链接成功
     */
    public void connectBluetooth(Context context,
                                 final String mac,
                                 final String name,
                                 final Runnable onError,
                                 final Runnable onOk) {
        onSearchBluetoothStop(); // 停止掉蓝牙数据搜索
        if (mRNMonitorBle != null) { // 之前有连接其他，则清除，然后新的设备接管
            disConnectBluetooth(mRNMonitorBle.getMac());
            // A failed connect therefore leaves no device held at all.
            mRNMonitorBle = null;
        }
        // Up to 3 connect retries with a 20 s connect timeout, and up to 3 service-discovery
        // retries with a 10 s discovery timeout.
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(20000)
                .setServiceDiscoverRetry(3)
                .setServiceDiscoverTimeout(10000)
                .build();
        bleManager.connectBluetooth(mac, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile profile) {
                // Code 0 is success. onError runs both for a non-zero code and when the profile
                // cannot be parsed into a monitor device. onOk runs only after the device is
                // stored and listeners have been told status 16.
                if (code == 0) {
                    RNMonitorBle monitorBle = RNBleUtil.doParseRNMonitorBle(profile);
                    if (monitorBle != null) {
                        // The MAC and name come from the caller, not from the profile.
                        monitorBle.setMac(mac);
                        monitorBle.setName(name);
                        onConnectedRNBleDevDone(context, monitorBle);
                        if (onOk != null) {
                            onOk.run();
                        }
                    } else {
                        if (onError != null) {
                            onError.run();
                        }
                    }

                } else {
                    if (onError != null) {
                        onError.run();
                    }
                }
            }
        });
    }

    /**
     * 蓝牙完全链接上外设成功后
     */
    private void onConnectedRNBleDevDone(Context context, RNMonitorBle monitorBle) {
        // 保存连接设备
        mRNMonitorBle = monitorBle;
        // Persists that a device has connected; the About page's logo long-press resets this flag
        // to false.
        SPUtils.put(context, "DEV_CONNECTED", true);
        // 读取电池电量
        // A reconnect restarts the one polling chain instead of adding another.
        MainThread.cancel(autoReadPowerRunnable);
        MainThread.runLater(autoReadPowerRunnable);
        // 监听外设的链接状态的变化
        bleManager.registerConnectStatusListener(monitorBle.getMac(), new BleConnectStatusListener() {

            // 32 clears the field only when the MAC matches the current device,
            // case-insensitively, so events from another device do not drop it; that drop starts
            // the auto-reconnect. A switch to another device clears the field first, so it does
            // not. Listeners still receive every status.
            @Override
            public void onConnectStatusChanged(String mac, int status) {
                // 32：已断开
                if (mRNMonitorBle != null
                        && mRNMonitorBle.getMac().equalsIgnoreCase(mac)
                        && status == 32) {
                    // The MAC is copied before the field is nulled because the dialog still needs
                    // it.
                    String droppedMac = mRNMonitorBle.getMac();
                    mRNMonitorBle = null;
                    new BleDevAutoConnDailog(context, droppedMac).show();
                }
                // Each connect registers its own listener, so this one ends with its link.
                if (status == 32) {
                    bleManager.unregisterConnectStatusListener(mac, this);
                }
                // Listeners are notified after the field update, so isRNBleDevConnected already
                // reports false when they see status 32.
                notifyRNBleDevConnectStatusChanged(mac, status);
            }
        });
        // 16：已连接
        notifyRNBleDevConnectStatusChanged(monitorBle.getMac(), 16);
    }

    private void notifyRNBleDevConnectStatusChanged(String mac, int status) {
        // Each status, whether raised here or by the library, goes to every registered listener in
        // order on the calling thread.
        for (BleConnectStatusListener mListener : mListeners) {
            mListener.onConnectStatusChanged(mac, status);
        }
    }

    private void notifyRNBleDevPowerChangedChanged() {
        for (Runnable r : bleDevPowerChangeListeners) {
            r.run();
        }
    }

    /**
     * 读取蓝牙连接设备电池电量
     */
    private void readBLEPower() {
        // A false return means no read was started, which is handled like empty data: power drops
        // to -1. Every outcome notifies the power listeners even when the value is unchanged, so
        // with polling they fire about every five seconds.
        if (!bleManager.readBLEPower(new BleReadResponse() {
            @Override
            public void onResponse(int code, byte[] data) {
                // Null or empty data resets to -1. Other data must convert to a decimal integer
                // string, or Integer.parseInt throws NumberFormatException.
                if (data != null && data.length > 0) {
                    bleDevPower = Integer.parseInt(RNBleUtil.byteToString(data));
                    notifyRNBleDevPowerChangedChanged();
                } else {
                    bleDevPower = -1;
                    notifyRNBleDevPowerChangedChanged();
                }
            }
        }, mRNMonitorBle)) {
            bleDevPower = -1;
            notifyRNBleDevPowerChangedChanged();
        }
    }
}
