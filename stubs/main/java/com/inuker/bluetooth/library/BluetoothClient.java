/*
 * Stand-in written for this project for the BLE client library com.inuker.bluetooth.library,
 * which no registry here serves. Own code written from the app's calls, with only the members
 * that the app uses.
 */
package com.inuker.bluetooth.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattCharacter;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.model.BleGattService;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * BLE client over android.bluetooth. Every answer, event and status reaches the caller later, on
 * the main thread. Codes: 0 is success, -1 failure; connect status 16 is connected, 32
 * disconnected. GATT requests on one device run one at a time, in the order asked.
 */
public class BluetoothClient {
    private static final int CODE_OK = 0;
    private static final int CODE_FAIL = -1;
    private static final int STATUS_CONNECTED = 16;
    private static final int STATUS_DISCONNECTED = 32;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BluetoothStateListener> stateListeners = new ArrayList<>();
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();
    private final Map<String, Connection> connections = new HashMap<>();
    private Search search;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                for (BluetoothStateListener listener : new ArrayList<>(stateListeners)) {
                    listener.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                }
            }
        }
    };

    public BluetoothClient(Context context) {
        this.context = context;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public boolean isBluetoothOpened() {
        return adapter.isEnabled();
    }

    /**
     * Asks the adapter to switch on. State listeners hear when it has.
     */
    public void openBluetooth() {
        adapter.enable();
    }

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        if (stateListeners.isEmpty()) {
            context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        stateListeners.add(listener);
    }

    public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
        if (stateListeners.remove(listener) && stateListeners.isEmpty()) {
            context.unregisterReceiver(stateReceiver);
        }
    }

    /**
     * Runs the request's phases in order. A search still running is canceled first.
     */
    public void search(SearchRequest request, SearchResponse response) {
        stopSearch();
        search = new Search(request, response);
        handler.post(response::onSearchStarted);
        search.next();
    }

    public void stopSearch() {
        if (search != null) {
            Search s = search;
            search = null;
            s.endPhase();
            handler.post(s.response::onSearchCanceled);
        }
    }

    /**
     * Answers at once if the device is already connected. Otherwise connects, then discovers the
     * services; each step is retried its options' number of times after the first try.
     */
    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        Connection c = connections.get(mac);
        if (c != null) {
            BleGattProfile profile = c.profile;
            handler.post(() -> response.onResponse(profile != null ? CODE_OK : CODE_FAIL, profile));
            return;
        }
        c = new Connection(mac, options, response);
        connections.put(mac, c);
        c.connect();
    }

    public void disconnect(String mac) {
        Connection c = connections.remove(mac);
        if (c != null) {
            c.disconnect();
        }
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list == null) {
            list = new ArrayList<>();
            statusListeners.put(mac, list);
        }
        list.add(listener);
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void read(String mac, UUID service, UUID character, final BleReadResponse response) {
        run(mac, new Op(service, character) {
            @Override
            boolean start(Connection conn, BluetoothGattCharacteristic c) {
                return conn.gatt.readCharacteristic(c);
            }

            @Override
            void done(int code, byte[] value) {
                response.onResponse(code, value);
            }
        });
    }

    public void write(String mac, UUID service, UUID character, final byte[] value, final BleWriteResponse response) {
        run(mac, new Op(service, character) {
            @Override
            boolean start(Connection conn, BluetoothGattCharacteristic c) {
                c.setValue(value);
                return conn.gatt.writeCharacteristic(c);
            }

            @Override
            void done(int code, byte[] v) {
                response.onResponse(code);
            }
        });
    }

    /**
     * Enables the characteristic's notifications; each value then reaches response.onNotify.
     */
    public void notify(String mac, UUID service, UUID character, final BleNotifyResponse response) {
        run(mac, new Op(service, character) {
            @Override
            boolean start(Connection conn, BluetoothGattCharacteristic c) {
                conn.notifies.put(key(c), response);
                return setNotification(conn, c, true);
            }

            @Override
            void done(int code, byte[] value) {
                response.onResponse(code);
            }
        });
    }

    public void unnotify(String mac, UUID service, UUID character, final BleUnnotifyResponse response) {
        run(mac, new Op(service, character) {
            @Override
            boolean start(Connection conn, BluetoothGattCharacteristic c) {
                conn.notifies.remove(key(c));
                return setNotification(conn, c, false);
            }

            @Override
            void done(int code, byte[] value) {
                response.onResponse(code);
            }
        });
    }

    /**
     * Switches notifications locally, then writes the client configuration descriptor when the
     * characteristic has one; without one the request is done at once.
     */
    private boolean setNotification(final Connection conn, BluetoothGattCharacteristic c, boolean enable) {
        if (!conn.gatt.setCharacteristicNotification(c, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = c.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) {
            handler.post(() -> conn.finish(BluetoothGatt.GATT_SUCCESS, null));
            return true;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return conn.gatt.writeDescriptor(descriptor);
    }

    private static String key(BluetoothGattCharacteristic c) {
        return c.getService().getUuid() + "/" + c.getUuid();
    }

    private void run(String mac, final Op op) {
        Connection conn = connections.get(mac);
        if (conn != null && conn.profile != null) {
            conn.ops.add(op);
            conn.next();
        } else {
            handler.post(() -> op.done(CODE_FAIL, null));
        }
    }

    private void notifyStatus(final String mac, final int status) {
        handler.post(() -> {
            List<BleConnectStatusListener> list = statusListeners.get(mac);
            if (list != null) {
                for (BleConnectStatusListener listener : new ArrayList<>(list)) {
                    listener.onConnectStatusChanged(mac, status);
                }
            }
        });
    }

    /**
     * One GATT request on one characteristic.
     */
    private abstract static class Op {
        final UUID service;
        final UUID character;

        Op(UUID service, UUID character) {
            this.service = service;
            this.character = character;
        }

        /**
         * False when the stack refuses the request; otherwise its callback finishes it.
         */
        abstract boolean start(Connection conn, BluetoothGattCharacteristic c);

        abstract void done(int code, byte[] value);
    }

    /**
     * One search: its phases one after the other, each ended by its duration.
     */
    private class Search extends ScanCallback {
        final SearchResponse response;
        final Iterator<SearchRequest.Phase> phases;
        SearchRequest.Phase phase;
        BluetoothLeScanner scanner;
        final Runnable phaseEnd = () -> {
            endPhase();
            next();
        };
        final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                found((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE),
                        intent.getStringExtra(BluetoothDevice.EXTRA_NAME));
            }
        };

        Search(SearchRequest request, SearchResponse response) {
            this.response = response;
            phases = request.getPhases().iterator();
        }

        void next() {
            if (!phases.hasNext()) {
                search = null;
                handler.post(response::onSearchStopped);
                return;
            }
            phase = phases.next();
            if (phase.classic) {
                context.registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
                adapter.startDiscovery();
            } else {
                // The adapter has no LE scanner while it is off; the phase then finds nothing.
                scanner = adapter.getBluetoothLeScanner();
                if (scanner != null) {
                    scanner.startScan(this);
                }
            }
            handler.postDelayed(phaseEnd, phase.duration);
        }

        void endPhase() {
            handler.removeCallbacks(phaseEnd);
            if (phase.classic) {
                adapter.cancelDiscovery();
                context.unregisterReceiver(foundReceiver);
            } else if (scanner != null) {
                scanner.stopScan(this);
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            found(result.getDevice(), result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null);
        }

        /**
         * Results of a search that has ended since are dropped.
         */
        void found(BluetoothDevice device, String name) {
            final SearchResult result = new SearchResult(device, name != null ? name : device.getName());
            handler.post(() -> {
                if (search == this) {
                    response.onDeviceFounded(result);
                }
            });
        }
    }

    /**
     * One device's GATT link. Stack callbacks are moved to the main thread, and those of a gatt
     * that is no longer current are ignored.
     */
    private class Connection extends BluetoothGattCallback {
        final String mac;
        final BleConnectOptions options;
        BleConnectResponse response;
        BluetoothGatt gatt;
        boolean connected;
        /**
         * Set once the services are discovered: the connection is ready.
         */
        BleGattProfile profile;
        int connectTries;
        int discoverTries;
        final Runnable timeout = this::attemptFailed;
        final Map<String, BleNotifyResponse> notifies = new HashMap<>();
        final LinkedList<Op> ops = new LinkedList<>();
        Op current;

        Connection(String mac, BleConnectOptions options, BleConnectResponse response) {
            this.mac = mac;
            this.options = options;
            this.response = response;
        }

        void connect() {
            connectTries++;
            connected = false;
            gatt = adapter.getRemoteDevice(mac).connectGatt(context, false, this);
            handler.postDelayed(timeout, options.getConnectTimeout());
        }

        void discover() {
            discoverTries++;
            handler.postDelayed(timeout, options.getServiceDiscoverTimeout());
            if (!gatt.discoverServices()) {
                handler.removeCallbacks(timeout);
                handler.post(timeout);
            }
        }

        /**
         * The current connect or discovery try failed or timed out: try again, or give up.
         */
        void attemptFailed() {
            handler.removeCallbacks(timeout);
            if (connected && discoverTries <= options.getServiceDiscoverRetry()) {
                discover();
            } else if (!connected && connectTries <= options.getConnectRetry()) {
                release();
                connect();
            } else {
                if (connections.get(mac) == this) {
                    connections.remove(mac);
                }
                release();
                answer(CODE_FAIL);
            }
        }

        void disconnect() {
            if (profile != null) {
                // The stack's disconnected callback finishes it, see lost().
                gatt.disconnect();
            } else {
                handler.removeCallbacks(timeout);
                release();
                answer(CODE_FAIL);
            }
        }

        void release() {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }

        void answer(final int code) {
            final BleConnectResponse r = response;
            final BleGattProfile p = profile;
            response = null;
            if (r != null) {
                handler.post(() -> r.onResponse(code, p));
            }
        }

        /**
         * A ready link went down: pending requests fail and listeners hear 32.
         */
        void lost() {
            if (connections.get(mac) == this) {
                connections.remove(mac);
            }
            release();
            profile = null;
            if (current != null) {
                ops.addFirst(current);
                current = null;
            }
            for (final Op op : ops) {
                handler.post(() -> op.done(CODE_FAIL, null));
            }
            ops.clear();
            notifies.clear();
            notifyStatus(mac, STATUS_DISCONNECTED);
        }

        void next() {
            while (current == null && !ops.isEmpty()) {
                final Op op = ops.poll();
                BluetoothGattService s = gatt.getService(op.service);
                BluetoothGattCharacteristic c = s == null ? null : s.getCharacteristic(op.character);
                current = op;
                if (c == null || !op.start(this, c)) {
                    current = null;
                    handler.post(() -> op.done(CODE_FAIL, null));
                }
            }
        }

        void finish(int status, byte[] value) {
            Op op = current;
            if (op != null) {
                current = null;
                op.done(status == BluetoothGatt.GATT_SUCCESS ? CODE_OK : CODE_FAIL, value);
                next();
            }
        }

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(() -> {
                if (g != gatt) {
                    return;
                }
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    if (!connected) {
                        handler.removeCallbacks(timeout);
                        connected = true;
                        discoverTries = 0;
                        discover();
                    }
                } else if (profile != null) {
                    lost();
                } else {
                    connected = false;
                    attemptFailed();
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(() -> {
                if (g != gatt || !connected || profile != null) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    attemptFailed();
                    return;
                }
                handler.removeCallbacks(timeout);
                List<BleGattService> services = new ArrayList<>();
                for (BluetoothGattService s : g.getServices()) {
                    List<BleGattCharacter> characters = new ArrayList<>();
                    for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                        characters.add(new BleGattCharacter(c.getUuid()));
                    }
                    services.add(new BleGattService(s.getUuid(), characters));
                }
                profile = new BleGattProfile(services);
                notifyStatus(mac, STATUS_CONNECTED);
                answer(CODE_OK);
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt g, BluetoothGattCharacteristic c, final byte[] value, final int status) {
            handler.post(() -> {
                if (g == gatt) {
                    finish(status, value);
                }
            });
        }

        /**
         * Called instead of the one above before Android 13.
         */
        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            onCharacteristicRead(g, c, c.getValue() == null ? null : c.getValue().clone(), status);
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic c, final int status) {
            handler.post(() -> {
                if (g == gatt) {
                    finish(status, null);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor d, final int status) {
            handler.post(() -> {
                if (g == gatt) {
                    finish(status, null);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt g, final BluetoothGattCharacteristic c, final byte[] value) {
            handler.post(() -> {
                BleNotifyResponse r = notifies.get(key(c));
                if (g == gatt && r != null) {
                    r.onNotify(c.getService().getUuid(), c.getUuid(), value);
                }
            });
        }

        /**
         * Called instead of the one above before Android 13.
         */
        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            onCharacteristicChanged(g, c, c.getValue().clone());
        }
    }
}
