/*
 * Process-wide manager for Bluetooth Low Energy scanning and GATT connections, created once by
 * getInstance and keyed by device MAC address. It keeps one BluetoothGatt per address in
 * mAvailableGattMap, filled by connect and emptied by removeGatt. Every read, write and
 * notification call looks the characteristic up through that map, so a device must be connected
 * and its services discovered first. As the adapter's scan callback, it parses each advertisement
 * and stores devices whose service UUIDs match the scan target's in the database. It reports each
 * device to the target once per scan, plus once more if a later advertisement marks it as pairing.
 */
package com.ixvanix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.ixvanix.bluetooth.dao.DBManager;
import com.ixvanix.bluetooth.dao.Device;
import com.ixvanix.bluetooth.util.Util;
import com.ixvanix.bluetooth.util.UtilLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

class BTCore implements BluetoothAdapter.LeScanCallback {

    /**
     * Lazily set by getInstance; the context, adapter, database and handler from the first call
     * are kept for the life of the process.
     */
    private static BTCore sInstance;
    /**
     * AD type codes compared with the type byte of each advertising structure in
     * parseAdvertisingData.
     */
    private static final byte BLE_GAP_AD_TYPE_MANUFACTURER_SPECIFIC_DATA = (byte) 0xFF;
    private static final byte BLE_GAP_AD_TYPE_16BIT_SERVICE_UUID_COMPLETE = 0x03;
    private static final byte BLE_GAP_AD_TYPE_16BIT_SERVICE_UUID_MORE_AVAILABLE = 0x02;
    private static final byte BLE_GAP_AD_TYPE_32BIT_SERVICE_UUID_COMPLETE = 0x05;
    private static final byte BLE_GAP_AD_TYPE_32BIT_SERVICE_UUID_MORE_AVAILABLE = 0x04;
    private static final byte BLE_GAP_AD_TYPE_128BIT_SERVICE_UUID_COMPLETE = 0x07;
    private static final byte BLE_GAP_AD_TYPE_128BIT_SERVICE_UUID_MORE_AVAILABLE = 0x06;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    private Context mContext;
    /**
     * One GATT client per MAC address; connect replaces an entry, removeGatt drops and closes it,
     * and disconnect leaves it in place.
     */
    private ConcurrentMap<String, BluetoothGatt> mAvailableGattMap;
    private Timer mAutoConnectTimer;
    /**
     * Concurrent key sets, so scan callbacks and other threads can add, remove and iterate without
     * a ConcurrentModificationException.
     */
    private Set<MGPeripheral> autoConnectTargetPeripherals = Collections.newSetFromMap(new ConcurrentHashMap<MGPeripheral, Boolean>());
    /**
     * Devices already reported as pairing during the current scan; cleared by scan.
     */
    private Set<BluetoothDevice> discoveredPairingPeripherals = Collections.newSetFromMap(new ConcurrentHashMap<BluetoothDevice, Boolean>());
    /**
     * Devices already reported as ordinary discoveries during the current scan; cleared by scan.
     */
    private Set<BluetoothDevice> discoveredPeripherals = Collections.newSetFromMap(new ConcurrentHashMap<BluetoothDevice, Boolean>());
    /**
     * Receives discovery callbacks and supplies the service UUIDs that mark a pairing device; it
     * must be set by scan before any onLeScan callback.
     */
    private MGPeripheral mScanTargetPeripheral;
    private DBManager dbManager;
    private Handler mHandler;

    private BTCore() {
        mAvailableGattMap = new ConcurrentHashMap<>();
    }

    /**
     * Only the first call initialises the adapter, context, database and handler; later calls
     * ignore their context argument. The Handler binds to the calling thread's Looper, so the
     * first call must come from a thread that has one, such as the main thread.
     */
    static BTCore getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new BTCore();
            sInstance.mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            sInstance.mBluetoothAdapter = sInstance.mBluetoothManager.getAdapter();
            sInstance.mContext = context;
            sInstance.dbManager = DBManager.getInstance(context);
            sInstance.mHandler = new Handler();
            UtilLog.debug = false;
        }

        return sInstance;
    }

    public boolean isBtOn() {

        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            return true;
        }

        return false;
    }

    void addAutoConnectPeripheral(MGPeripheral peripheral) {
        autoConnectTargetPeripherals.add(peripheral);
    }

    void removeAutoConnectPeripheral(MGPeripheral peripheral) {
        autoConnectTargetPeripherals.remove(peripheral);
    }

    /**
     * Shows a toast and returns false when Bluetooth is off. Otherwise it stops any running scan
     * and clears both de-duplication sets, so devices seen earlier are reported again. It then
     * starts a legacy LE scan whose results come back to onLeScan.
     */
    boolean scan(MGPeripheral peripheral) {

        if (!isBtOn()) {
            Toast.makeText(mContext, mContext.getString(R.string.please_turn_on_bluebooth), Toast.LENGTH_LONG).show();
            return false;
        }

        stopScan();

        discoveredPeripherals.clear();
        discoveredPairingPeripherals.clear();
        this.mScanTargetPeripheral = peripheral;

        return mBluetoothAdapter.startLeScan(this);
    }

    void stopScan() {
        UtilLog.d("stopScan");
        mBluetoothAdapter.stopLeScan(this);
    }

    /**
     * Ignores null. Otherwise it forgets the address and closes the client, after which the client
     * cannot be reused and connect must create a new one.
     */
    void removeGatt(BluetoothGatt gatt) {
        if (gatt == null) {
            return;
        }
        UtilLog.d("release gatt with mac address: " + gatt.getDevice().getAddress());
        mAvailableGattMap.remove(gatt.getDevice().getAddress());
        gatt.close();
    }

    /**
     * Turns the adapter off and posts enable on mHandler six seconds later; does nothing if the
     * adapter is already off.
     */
    void restart() {
        UtilLog.d("bt restart");

        if (mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.disable();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothAdapter.enable();
                }
            }, 6000);
        }
    }


    /**
     * Does nothing while Bluetooth is off. An existing client for the address is removed and
     * disconnected before a new one is created, so the map holds at most one client per address;
     * the previous client is not closed here. Connection progress is reported to gattCallback, not
     * returned.
     */
    void connect(String targetAddress, BluetoothGattCallback gattCallback, boolean autoConnect) {

        if (!isBtOn()) {
            return;
        }

        BluetoothDevice device;
        BluetoothGatt gatt;

        UtilLog.d("===========================================");
        UtilLog.d("mAvailableGattMap size: " + mAvailableGattMap.size());
        if (mAvailableGattMap.containsKey(targetAddress)) {
            UtilLog.d("existed mac address: " + targetAddress);
            BluetoothGatt prevGatt = mAvailableGattMap.get(targetAddress);
            mAvailableGattMap.remove(targetAddress);

            if (prevGatt != null) {
                prevGatt.disconnect();
            }
        }

        device = mBluetoothAdapter.getRemoteDevice(targetAddress);
        gatt = device.connectGatt(mContext, autoConnect, gattCallback);

        if (gatt != null) {
            UtilLog.d("connect mac address: " + targetAddress);
            mAvailableGattMap.put(targetAddress, gatt);
        }
        UtilLog.d("===========================================");
    }

    /**
     * MTU requests exist from API 21, so on older versions the call is skipped. The result is
     * reported through the gatt callback's onMtuChanged.
     */
    void changMtuSize(BluetoothGatt gatt, int MtuSize) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gatt.requestMtu(MtuSize);
        }
    }

    /**
     * Asks the stored client to disconnect but keeps it in the map, leaving connect or removeGatt
     * to decide its fate later. An unknown address or Bluetooth being off makes this a no-op.
     */
    void disconnect(final String targetAddress) {

        if (!isBtOn()) {
            return;
        }

        if (targetAddress == null || mAvailableGattMap.get(targetAddress) == null) {
            return;
        }

        BluetoothGatt gatt = mAvailableGattMap.get(targetAddress);
        if (gatt == null) {
            return;
        }

        gatt.disconnect();
    }

    /**
     * The RSSI is not returned here; the request is only queued, and its value arrives through the
     * gatt callback's onReadRemoteRssi.
     */
    void readRssi(String targetAddress) {

        if (targetAddress == null) {
            return;
        }

        if (mAvailableGattMap.containsKey(targetAddress)) {
            BluetoothGatt gatt = mAvailableGattMap.get(targetAddress);
            gatt.readRemoteRssi();
        }
    }

    /**
     * Asks BluetoothManager for the GATT profile state of the address; a null address or Bluetooth
     * being off yields STATE_DISCONNECTED without a query.
     */
    int getConnectionState(String targetAddress) {
        int connectionState = BluetoothProfile.STATE_DISCONNECTED;

        if (targetAddress != null) {

            if (!isBtOn()) {
                return connectionState;
            }

            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(targetAddress);

            connectionState = mBluetoothManager.getConnectionState(device, BluetoothProfile.GATT);
        }

        return connectionState;
    }

    /**
     * Two steps are needed: setCharacteristicNotification only enables local delivery, while
     * writing ENABLE_NOTIFICATION_VALUE to the standard Client Characteristic Configuration
     * descriptor asks the device to send them. Returns whether the descriptor write was started;
     * its completion arrives in onDescriptorWrite.
     */
    boolean registerNotification(String targetAddress, UUID serviceUuid, UUID characteristicUuid) {

        BluetoothGattCharacteristic characteristic = getGattCharacteristic(targetAddress, serviceUuid, characteristicUuid);
        BluetoothGatt gatt;

        if (characteristic == null) {
            return false;
        }

        gatt = mAvailableGattMap.get(targetAddress);
        if (!gatt.setCharacteristicNotification(characteristic, true)) {
            return false;
        }

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor == null) {
            return false;
        }

        if (!descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return false;
        }

        return gatt.writeDescriptor(descriptor);
    }

    /**
     * Reverse of registerNotification: stops local delivery, then writes
     * DISABLE_NOTIFICATION_VALUE to the same descriptor.
     */
    boolean unregisterNotification(String targetAddress, UUID serviceUuid, UUID characteristicUuid) {

        BluetoothGattCharacteristic characteristic = getGattCharacteristic(targetAddress, serviceUuid, characteristicUuid);
        BluetoothGatt gatt;

        if (characteristic == null) {
            return false;
        }

        gatt = mAvailableGattMap.get(targetAddress);
        if (!gatt.setCharacteristicNotification(characteristic, false)) {
            return false;
        }

        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
        if (descriptor == null) {
            return false;
        }

        if (!descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
            return false;
        }

        return gatt.writeDescriptor(descriptor);
    }


    /**
     * Returns only whether the read was started, and the value arrives in the gatt callback's
     * onCharacteristicRead. Returns false when there is no client, service or characteristic.
     */
    boolean read(String targetAddress, UUID serviceUuid, UUID characteristicUuid) {

        BluetoothGattCharacteristic characteristic = getGattCharacteristic(targetAddress, serviceUuid, characteristicUuid);
        BluetoothGatt gatt;

        if (characteristic == null) {
            return false;
        }

        gatt = mAvailableGattMap.get(targetAddress);

        return gatt.readCharacteristic(characteristic);
    }


    /**
     * Sets the value on the cached characteristic object and starts a write with its current write
     * type; completion arrives in onCharacteristicWrite.
     */
    boolean writeWithResponse(String targetAddress, UUID serviceUuid, UUID characteristicUuid, byte[] value) {

        BluetoothGattCharacteristic characteristic = getGattCharacteristic(targetAddress, serviceUuid, characteristicUuid);
        BluetoothGatt gatt;

        if (characteristic == null) {
            return false;
        }

        characteristic.setValue(value);

        gatt = mAvailableGattMap.get(targetAddress);

        return gatt.writeCharacteristic(characteristic);
    }

    boolean writeWithNotResponse(String targetAddress, UUID serviceUuid, UUID characteristicUuid, byte[] value) {

        BluetoothGattCharacteristic characteristic = getNewGattCharacteristic(targetAddress, serviceUuid, characteristicUuid);
        BluetoothGatt gatt;

        if (characteristic == null) {
            UtilLog.d("startUpdate: " + characteristic);
            return false;
        }

        characteristic.setValue(value);

        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

        gatt = mAvailableGattMap.get(targetAddress);

        boolean started = gatt.writeCharacteristic(characteristic);
        // The characteristic object comes from the cached service, so without this reset later
        // writes through it would keep the no-response type.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        return started;
    }


    /**
     * Returns null when the address is null, when it has no client, when the client lacks the
     * service (for example before service discovery), or when the service lacks the
     * characteristic.
     */
    BluetoothGattCharacteristic getGattCharacteristic(String targetAddress, UUID serviceUuid, UUID characteristicUuid) {

        if (targetAddress == null) {
            return null;
        }

        BluetoothGatt gatt = mAvailableGattMap.get(targetAddress);
        if (gatt == null) {
            return null;
        }

        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return null;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        return characteristic;
    }

    /**
     * Looks the characteristic up the same way as getGattCharacteristic; used by
     * writeWithNotResponse.
     */
    BluetoothGattCharacteristic getNewGattCharacteristic(String targetAddress, UUID serviceUuid, UUID characteristicUuid) {

        if (targetAddress == null) {
            return null;
        }

        BluetoothGatt gatt = mAvailableGattMap.get(targetAddress);
        if (gatt == null) {
            return null;
        }

        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return null;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        return characteristic;
    }

    /**
     * Runs for every advertisement received during a scan, possibly many times per device. Pairing
     * devices are handled first, and a device already reported as pairing is dropped there. Any
     * other device is passed to the scan target only the first time it is seen.
     */
    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

        AdvertisingData data = parseAdvertisingData(scanRecord);
        data.deviceName = device.getName();
        data.address = device.getAddress();
        data.rssi = rssi;

        if (storeDeviceInfoAndMarkPairing(device, data)) {
            return;
        }

        if (discoveredPeripherals.contains(device)) {
            return;
        }

        mScanTargetPeripheral.onDeviceDiscover(device, data);

        discoveredPeripherals.add(device);
    }


    /**
     * True only when the name exactly equals one entry of the support_device_names resource array;
     * null never matches.
     */
    private boolean validateDeviceName(String deviceName) {
        if (deviceName == null) {
            return false;
        }

        String[] supportDeviceNames = mContext.getResources().getStringArray(R.array.support_device_names);
        for (String name : supportDeviceNames) {
            if (deviceName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when onLeScan needs to do nothing more: either the device was already reported
     * as pairing, or one of its advertised service UUIDs equals one of the target's. On a match,
     * the first matching UUID picks the model value stored with the address, the data is flagged
     * as pairing, and the target is told once. A device advertising no service UUIDs never matches
     * and returns false.
     */
    private boolean storeDeviceInfoAndMarkPairing(BluetoothDevice device, AdvertisingData data) {

        if (discoveredPairingPeripherals.contains(device)) {
            return true;
        }

        for (UUID uuid : data.serviceUuids) {
            UUID[] serviceUuids = mScanTargetPeripheral.getServiceUuids();
            for (UUID serviceUuid : serviceUuids) {
                if (uuid.equals(serviceUuid)) {
                    int sourceType = MGPeripheral.DeviceModel.getDeviceModel(uuid).getValue();
                    dbManager.addDevice(new Device(device.getAddress(), sourceType));
                    data.isPairing = true;
                    discoveredPairingPeripherals.add(device);
                    mScanTargetPeripheral.onDeviceDiscover(device, data);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Switches each registered peripheral's auto-connect timer on when enable is true and off
     * otherwise; the set is filled by addAutoConnectPeripheral and emptied by
     * removeAutoConnectPeripheral.
     */
    void autoConnect(boolean enable) {
        UtilLog.d(String.format("alden autoConnectTargetPeripherals: %s", autoConnectTargetPeripherals));

        for (MGPeripheral peripheral : autoConnectTargetPeripherals) {
            UtilLog.d(String.format("alden getConnectionState: %s", getConnectionState(peripheral.getTargetAddress())));

            // only peripherals that are fully disconnected or connected are touched
            if (getConnectionState(peripheral.getTargetAddress()) == BluetoothProfile.STATE_DISCONNECTED
                    || getConnectionState(peripheral.getTargetAddress()) == BluetoothProfile.STATE_CONNECTED) {
                if (enable) {
                    peripheral.enableAutoConnectTimer();
                } else {
                    peripheral.disableAutoConnectTimer();
                }
            }
        }
    }

    /**
     * Walks the raw scan record structure by structure, collecting 16-bit and 128-bit service
     * UUIDs and the manufacturer data's pair code and extra bytes. After the type byte is read,
     * index points at the payload and dataLength - 1 payload bytes remain. Name, address and RSSI
     * are not filled here; onLeScan adds them.
     */
    private AdvertisingData parseAdvertisingData(byte[] scanRecord) {
        int skipByte;
        int index = 0;
        AdvertisingData data = new AdvertisingData();
        List<UUID> serviceUUIDs = new ArrayList<>();
        StringBuilder stringB = new StringBuilder();

        for (byte b : scanRecord)
            stringB.append(b + ",");

        // each AD structure is: length (covers type and payload), type, payload
        while (index < scanRecord.length - 2) {
            int dataLength = scanRecord[index++] & 0xff;
            // A zero length ends parsing, and a length running past the buffer stops parsing
            // instead of reading out of range.
            if (dataLength == 0) break;
            if (dataLength > scanRecord.length - index) break;

            // Kept as a signed value: the manufacturer code 0xFF reads as -1, which is also the
            // value of the (byte) 0xFF case constant, so the switch still matches.
            int dataType = scanRecord[index++];

            switch (dataType) {
                case BLE_GAP_AD_TYPE_16BIT_SERVICE_UUID_COMPLETE:
                case BLE_GAP_AD_TYPE_16BIT_SERVICE_UUID_MORE_AVAILABLE:
                    // Each pass consumes two payload bytes until only the type byte's count is
                    // left. Example: length 5 holds the type plus two UUIDs, so passes run at 5
                    // and 3 and stop at 1. Bytes 0x0D,0x18 give 0x180D, expanded into the base
                    // UUID 0000180d-0000-1000-8000-00805f9b34fb.
                    while (dataLength > 2) {
                        // The shift sign-extends the high byte, so the 0xffff mask keeps only the
                        // 16 UUID bits; bytes 0x34,0x92 yield 0xFFFF9234 before the mask and
                        // 0x9234 after it.
                        int uuid16 = 0xffff & ((scanRecord[index++] & 0xff) + (scanRecord[index++] << 8));
                        dataLength -= 2;

                        serviceUUIDs.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", uuid16)));
                    }
                    break;
                case BLE_GAP_AD_TYPE_128BIT_SERVICE_UUID_COMPLETE:
                case BLE_GAP_AD_TYPE_128BIT_SERVICE_UUID_MORE_AVAILABLE:
                    // A 128-bit UUID is stored little-endian, so the first eight bytes read as the
                    // least significant half and the next eight as the most significant. Length 17
                    // (the type plus one UUID) gives exactly one pass.
                    while (dataLength > 16) {
                        try {
                            ByteBuffer bb = ByteBuffer.wrap(scanRecord, index, 16).order(ByteOrder.LITTLE_ENDIAN);
                            long lsb = bb.getLong();
                            long msb = bb.getLong();
                            serviceUUIDs.add(new UUID(msb, lsb));
                        } catch (IndexOutOfBoundsException e) {
                            // truncated record: skip this UUID
                        }
                        // Advances even when the UUID was skipped, keeping index aligned with the
                        // structure's payload.
                        index += 16;
                        dataLength -= 16;
                    }
                    break;
                case BLE_GAP_AD_TYPE_MANUFACTURER_SPECIFIC_DATA: {
                    if (dataLength >= 3) {
                        // The first two payload bytes become the pair code. The next 18 bytes are
                        // kept only when the record still holds them (index + 20 is at most the
                        // record length), so copyOfRange never pads with zeros.
                        data.pairCode = Util.byteArrayToPairString(new byte[]{scanRecord[index], scanRecord[index + 1]});
                        int tempDataLength = 18;
                        if (index + tempDataLength + 1 < scanRecord.length) {
                            byte[] additionalData = Arrays.copyOfRange(scanRecord, index + 2, index + 2 + tempDataLength);
                            data.additionalData = additionalData;
                        }
                    }

                    // Moves past the payload to the next structure's length byte, whether or not
                    // the manufacturer fields were read.
                    skipByte = dataLength - 1;
                    index += skipByte;
                    break;
                }
                default:
                    // Unrecognised types are skipped whole by the same payload-length step.
                    skipByte = dataLength - 1;
                    index += skipByte;
                    break;
            }
        }

        data.serviceUuids = serviceUUIDs;
        return data;
    }

}
