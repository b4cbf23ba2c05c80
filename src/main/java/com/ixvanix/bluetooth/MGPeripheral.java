/*
 * Wraps one Bluetooth LE device connection behind a listener-based API, layered over the shared
 * BTCore. Requests such as scan, connect and read are forwarded to BTCore with this object as the
 * GATT callback, so GATT events come back into the overrides here. Connection events are routed to
 * the registered listeners, and characteristic events go to the BTCommand stored for that
 * characteristic UUID. Timeouts, RSSI polling and auto-reconnect are delayed messages on mHandler.
 * State such as mTargetAddress, mNewTargetAddress and mInitialized is shared between public calls,
 * GATT callbacks and handler messages, and a device counts as ready only after it connects and its
 * services are discovered.
 */
package com.ixvanix.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixvanix.bluetooth.command.AttributeValue;
import com.ixvanix.bluetooth.command.battery_service.BatteryLevelCommand;
import com.ixvanix.bluetooth.command.device_information.ReadFWRevisionCommand;
import com.ixvanix.bluetooth.command.device_information.ReadHWRevisionCommand;
import com.ixvanix.bluetooth.command.device_information.ReadSWRevisionCommand;
import com.ixvanix.bluetooth.command.device_information.ReadSerialNumberCommand;
import com.ixvanix.bluetooth.command.feature.AttributeType;
import com.ixvanix.bluetooth.command.wrist_mode.ReadWristModeCommand;
import com.ixvanix.bluetooth.command.wrist_mode.WriteWristModeCommand;
import com.ixvanix.bluetooth.dao.DBManager;
import com.ixvanix.bluetooth.dao.Device;
import com.ixvanix.bluetooth.util.UtilLog;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Extends BluetoothGattCallback, so passing this to BTCore.connect makes this same instance
 * receive every GATT event for the connection.
 */
public abstract class MGPeripheral extends BluetoothGattCallback implements MGPeripheralApi {

    public Context mContext;
    protected int mBatteryLevel;
    static final String TAG = "MGPeripheral";
    protected DBManager mDBManager;
    /**
     * Handler() with no Looper binds to the Looper of the constructing thread. That thread must
     * have one, and every listener notification and timer message below runs on it.
     */
    protected Handler mHandler = new PeripheralHandler(this);
    /**
     * Backed by its own HandlerThread from the constructor. Because that thread is single, posted
     * read commands run one at a time in the order they were posted.
     */
    protected Handler mShortTaskHandler;
    /**
     * Backed by a second HandlerThread, so work posted here does not queue behind the short-task
     * reads.
     */
    protected Handler mLongTaskHandler;
    protected static UUID[] sServiceUuids;
    /**
     * Message "what" codes, sent to mHandler and dispatched by PeripheralHandler.handleMessage.
     */
    final static int COMMAND_CONNECT_TIME_OUT = 0;
    final static int COMMAND_SCAN_TIME_OUT = 1;
    final static int COMMAND_READ_RSSI = 2;
    final static int COMMAND_AUTO_CONNECT = 3;
    final static int COMMAND_RECONNECT = 4;
    /**
     * Service UUIDs that DeviceModel.getDeviceModel(UUID) compares against to classify a device.
     */
    public static final UUID UUID_POWER_WATCH_1A2B = UUID.fromString("00001a2b-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_POWER_WATCH_3A4B = UUID.fromString("00003a4b-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_ENERGY_CAPSULE_4C2D = UUID.fromString("00004c2d-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_HEART_RATE_P02 = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    //E2
    public static final UUID UUID_POWER_WATCH_A000 = UUID.fromString("0000a000-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_POWER_WATCH_A001 = UUID.fromString("0000a001-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_POWER_WATCH_A100 = UUID.fromString("0000a100-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_POWER_WATCH_A101 = UUID.fromString("0000a101-0000-1000-8000-00805f9b34fb");
    //E3
    public static final UUID UUID_POWER_WATCH_A200 = UUID.fromString("0000a200-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_POWER_WATCH_A201 = UUID.fromString("0000a201-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_POWER_WATCH_A202 = UUID.fromString("0000a202-0000-1000-8000-00805f9b34fb");
    //E2S
    public static final UUID UUID_POWER_WATCH_A300 = UUID.fromString("0000a300-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_E4_WATCH_B000 = UUID.fromString("0000b000-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SID2_WATCH_B001 = UUID.fromString("0000b001-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_GLS2_WATCH_B002 = UUID.fromString("0000b002-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_K4_WATCH_B003 = UUID.fromString("0000b003-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_GLK4_WATCH_B004 = UUID.fromString("0000b004-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_TELY_WATCH_B005 = UUID.fromString("0000b005-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_SID2_WATCH_B061 = UUID.fromString("0000b061-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_GLS2_WATCH_B062 = UUID.fromString("0000b062-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_K4_WATCH_B063 = UUID.fromString("0000b063-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_GLK4_WATCH_B064 = UUID.fromString("0000b064-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_TELY_WATCH_B065 = UUID.fromString("0000b065-0000-1000-8000-00805f9b34fb");

    public static final UUID UUID_POWER_WATCH_A203 = UUID.fromString("0000a203-0000-1000-8000-00805f9b34fb");

    /**
     * Caller-facing classification returned by getDeviceType. Its numeric values do not line up
     * with DeviceModel: DeviceModel POWER_WATCH_A203 (27) maps to E3H P (17), so convert through
     * getDeviceType rather than by number.
     */
    public enum DeviceType {
        UNKNOWN(0),
        ENERGY_CAPSULE(1),
        HEART_RATE(2),
        CYCLE_SPEED_CADENCE(3),
        BIKE_COMPUTER(4),
        CYCLE_POWER(5),
        POWER_WATCH(6),
        E3H_OLD(7),
        E2Ultra(8),
        E2H(9),
        E3H(10),
        E2S(11),
        E2HB(12),
        E2B(13),
        E3HB(14),
        E4(15),
        SID2(16),
        E3HP(17),
        GLS2(18),
        K4(19),
        GLK4(20),
        TELY(21),
        SID2_GOMORE(22),
        GLS2_GOMORE(23),
        K4_GOMORE(24),
        GLK4_GOMORE(25),
        TELY_GOMORE(26),;

        private final int value;

        private DeviceType(int value) {
            this.value = value;
        }
    }

    /**
     * Address the caller asked to connect to. It is kept after a connect timeout, so autoConnect
     * and reconnect can retry it, and it is cleared only by disconnect.
     */
    private String mTargetAddress;
    /**
     * Copy of mTargetAddress taken when a connected state arrives, and reset to null on every
     * connection-state callback. isConnected queries this field, not mTargetAddress.
     */
    private String mNewTargetAddress;
    /**
     * Backed by ConcurrentHashMap, so listeners can be added or removed from any thread while a
     * posted runnable iterates the set, without a ConcurrentModificationException.
     */
    private Set<BTEventListener> mBTEventListeners = Collections.newSetFromMap(new ConcurrentHashMap<BTEventListener, Boolean>());
    private Set<AttributeListener> mAttributeListeners = Collections.newSetFromMap(new ConcurrentHashMap<AttributeListener, Boolean>());
    /**
     * Delay in milliseconds, 10 seconds, before the first auto-connect attempt after
     * enableAutoConnectTimer.
     */
    private final int mAutoConnectInterval = 10000;
    /**
     * Auto-connect attempts made since the last enableAutoConnectTimer call. autoConnect stops
     * trying once it reaches 20.
     */
    private int mAutoConnectCount;
    private boolean mAutoConnect;
    private int mTimeoutInterval;
    private int rssiReadingPeriod;
    /**
     * Maps a characteristic UUID to the command awaiting its GATT result. Each read, write, change
     * or descriptor-write callback looks up its handler here by characteristic UUID, so an entry
     * must exist before the device answers.
     */
    private ConcurrentMap<UUID, BTCommand> mExecutedCommandMap = new ConcurrentHashMap<>();
    private boolean mInitialized;
    /**
     * Fair ReentrantLock, which grants waiting threads the lock in arrival order. It is exposed
     * through getLock.
     */
    private Lock mLock = new ReentrantLock(true);

    /**
     * Holds the peripheral only through a WeakReference, so queued messages do not keep it alive.
     * Messages that arrive after the peripheral has been collected are dropped.
     */
    private static class PeripheralHandler extends Handler {
        private final WeakReference<MGPeripheral> mPeripheral;

        public PeripheralHandler(MGPeripheral peripheral) {
            mPeripheral = new WeakReference<MGPeripheral>(peripheral);
        }

        @Override
        public void handleMessage(Message msg) {
            MGPeripheral peripheral = mPeripheral.get();
            if (peripheral != null) {
                switch (msg.what) {
                    case COMMAND_CONNECT_TIME_OUT:
                        peripheral.notifyConnectTimeOut();
                        break;
                    case COMMAND_SCAN_TIME_OUT:
                        peripheral.notifyDeviceNotFound();
                        break;
                    case COMMAND_AUTO_CONNECT:
                        peripheral.autoConnect();
                        break;
                    // Each RSSI tick reads RSSI and reschedules itself after rssiReadingPeriod
                    // milliseconds while that period stays positive. It also runs an autoConnect
                    // pass. The chain ends when the period is set to zero or below, or when
                    // onPeripheralDisconnect removes the pending message.
                    case COMMAND_READ_RSSI:
                        peripheral.readRssi();
                        if (peripheral.rssiReadingPeriod > 0) {
                            peripheral.mHandler.sendEmptyMessageDelayed(COMMAND_READ_RSSI, peripheral.rssiReadingPeriod);
                        }
                        peripheral.autoConnect();
                        break;
                    case COMMAND_RECONNECT:
                        peripheral.reconnect();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean isBtOn() {
        return mBTCore.isBtOn();
    }

    @Override
    public DeviceType getDeviceType(String address) {
        if (address == null) {
            return DeviceType.UNKNOWN;
        }
        int deviceModel;
        Device device = mDBManager.getDevice(address);
        if (device == null) {
            return DeviceType.UNKNOWN;
        }
        deviceModel = device.getModel();
        // getDeviceModel(int) indexes DeviceModel by ordinal, so the stored model must lie between
        // 0 and 27.
        switch (DeviceModel.getDeviceModel(deviceModel)) {
            case ENERGY_CAPSULE_4C2D:
                return DeviceType.ENERGY_CAPSULE;
            case HEART_RATE:
                return DeviceType.HEART_RATE;
            case CYCLE_SPEED_CADENCE:
                return DeviceType.CYCLE_SPEED_CADENCE;
            case BIKE_COMPUTER:
                return DeviceType.BIKE_COMPUTER;
            case CYCLE_POWER:
                return DeviceType.CYCLE_POWER;
            case POWER_WATCH_1A2B:
                return DeviceType.POWER_WATCH;
            case POWER_WATCH_3A4B:
                return DeviceType.E3H_OLD;
            case POWER_WATCH_A000:
                return DeviceType.E2Ultra;
            case POWER_WATCH_A100:
                return DeviceType.E2H;
            case POWER_WATCH_A101:
                return DeviceType.E2HB;
            case POWER_WATCH_A200:
                return DeviceType.E3H;
            case POWER_WATCH_A201:
                return DeviceType.E3HB;
            // Both A201 and A202 hardware report the same E3HB type. Use getDeviceModelNumber to
            // tell them apart.
            case POWER_WATCH_A202:
                return DeviceType.E3HB;
            case POWER_WATCH_A001:
                return DeviceType.E2B;
            case POWER_WATCH_A300:
                return DeviceType.E2S;
            case E4_WATCH_B000:
                return DeviceType.E4;
            case SID2_WATCH_B001:
                return DeviceType.SID2;
            case GLS2_WATCH_B002:
                return DeviceType.GLS2;

            case K4_WATCH_B003:
                return DeviceType.K4;
            case GLK4_WATCH_B004:
                return DeviceType.GLK4;
            case TELY_WATCH_B005:
                return DeviceType.TELY;
            case SID2_WATCH_B061:
                return DeviceType.SID2_GOMORE;
            case GLS2_WATCH_B062:
                return DeviceType.GLS2_GOMORE;
            case K4_WATCH_B063:
                return DeviceType.K4_GOMORE;
            case GLK4_WATCH_B064:
                return DeviceType.GLK4_GOMORE;
            case TELY_WATCH_B065:
                return DeviceType.TELY_GOMORE;
            case POWER_WATCH_A203:
                return DeviceType.E3HP;
            default:
                return DeviceType.UNKNOWN;

        }
    }

    @Override
    public String getDeviceModelNumber(String address) {
        if (address == null) {
            return null;
        }
        int deviceModel;
        Device device = mDBManager.getDevice(address);
        if (device == null) {
            return null;
        }
        String deviceModelStr = null;
        deviceModel = device.getModel();
        UtilLog.d(String.format("[DFU] address: %s, model: %d, DeviceModel: %s", device.getAddress(), device.getModel(), DeviceModel.getDeviceModel(deviceModel)));
        switch (DeviceModel.getDeviceModel(deviceModel)) {
            case ENERGY_CAPSULE_4C2D:
                deviceModelStr = "4C2D";
                break;
            case POWER_WATCH_1A2B:
                deviceModelStr = "1A2B";
                break;
            case POWER_WATCH_3A4B:
                deviceModelStr = "3A4B";
                break;
            case POWER_WATCH_A000:
                deviceModelStr = "A000";
                break;
            case POWER_WATCH_A100:
                deviceModelStr = "A100";
                break;
            case POWER_WATCH_A200:
                deviceModelStr = "A200";
                break;
            case POWER_WATCH_A101:
                deviceModelStr = "A101";
                break;
            case POWER_WATCH_A001:
                deviceModelStr = "A001";
                break;
            case POWER_WATCH_A201:
                deviceModelStr = "A201";
                break;
            case POWER_WATCH_A202:
                deviceModelStr = "A202";
                break;
            case POWER_WATCH_A300:
                deviceModelStr = "A300";
                break;
            case E4_WATCH_B000:
                deviceModelStr = "B000";
                break;
            case SID2_WATCH_B001:
                deviceModelStr = "B001";
                break;
            case GLS2_WATCH_B002:
                deviceModelStr = "B002";
                break;
            case K4_WATCH_B003:
                deviceModelStr = "B003";
                break;
            case GLK4_WATCH_B004:
                deviceModelStr = "B004";
                break;
            case TELY_WATCH_B005:
                deviceModelStr = "B005";
                break;
            case SID2_WATCH_B061:
                deviceModelStr = "B061";
                break;
            case GLS2_WATCH_B062:
                deviceModelStr = "B062";
                break;
            case K4_WATCH_B063:
                deviceModelStr = "B063";
                break;
            case GLK4_WATCH_B064:
                deviceModelStr = "B064";
                break;
            case TELY_WATCH_B065:
                deviceModelStr = "B065";
                break;
            case POWER_WATCH_A203:
                deviceModelStr = "A203";
                break;
            default:
                break;
        }
        return deviceModelStr;
    }

    public MGPeripheral(Context context) {
        // Keeps the application context, so a long-lived peripheral does not hold on to an
        // Activity that was passed in.
        mContext = context.getApplicationContext();
        mBTCore = BTCore.getInstance(mContext);
        mDBManager = DBManager.getInstance(mContext);
        // Both HandlerThreads are started here, before their Loopers are requested, because
        // getLooper waits for a running thread.
        HandlerThread shortTaskThread = new HandlerThread("MGPeripheralShortTaskThread");
        shortTaskThread.start();
        mShortTaskHandler = new Handler(shortTaskThread.getLooper());
        HandlerThread longTaskThread = new HandlerThread("MGPeripheralLongTaskThread");
        longTaskThread.start();
        mLongTaskHandler = new Handler(longTaskThread.getLooper());
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public boolean scan(int timeout) {
        boolean result = mBTCore.scan(this);
        if (timeout > 0) {
            mHandler.sendEmptyMessageDelayed(COMMAND_SCAN_TIME_OUT, timeout);
        }
        return result;
    }

    @Override
    public void stopScan() {
        mBTCore.stopScan();
    }

    @Override
    public void connect(String targetAddress, int timeoutInterval) {
        if (targetAddress == null) {
            return;
        }
        UtilLog.d("connect to " + targetAddress);
        UtilLog.d("has mac: " + mTargetAddress);
        UtilLog.d("isConnected: " + isConnected());
        if (targetAddress.equals(mTargetAddress) && isConnected()) {
            UtilLog.d("has connect to the same address, skip");
            return;
        }

        if (mTargetAddress != null && !mTargetAddress.equals(targetAddress)) {
            UtilLog.d("connect to the another address");
            disconnect();
        }

        UtilLog.d("connect: " + targetAddress);
        mTargetAddress = targetAddress;
        mTimeoutInterval = timeoutInterval;
        // Direct connections pass false as BTCore's third flag. Only autoConnect passes the
        // mAutoConnect setting.
        mBTCore.connect(targetAddress, this, false);
        // The timeout is removed by onPeripheralConnect. If it fires first, notifyConnectTimeOut
        // reports the timeout and asks BTCore to disconnect.
        if (timeoutInterval > 0) {
            mHandler.sendEmptyMessageDelayed(COMMAND_CONNECT_TIME_OUT, timeoutInterval);
        }
        if (mAutoConnect) {
            enableAutoConnectTimer();
        }
    }

    @Override
    public void disconnect() {
        mBTCore.disconnect(mTargetAddress);
        mTargetAddress = null;
    }

    @Override
    public void setRssiReadingPeriod(int period) {
        rssiReadingPeriod = period;
        mHandler.removeMessages(COMMAND_READ_RSSI);
        if (rssiReadingPeriod > 0 && isConnected()) {
            mHandler.sendEmptyMessage(COMMAND_READ_RSSI);
        }
    }

    @Override
    public boolean isConnected() {
        return mBTCore.getConnectionState(mNewTargetAddress) == BluetoothProfile.STATE_CONNECTED;
    }

    @Override
    public boolean isReady() {
        boolean isReady = isConnected() && mInitialized;
        if (!isReady) {
            UtilLog.d("Device is not ready.");
        }
        return isReady;
    }

    @Override
    public void registerBTEventListener(BTEventListener listener) {
        mBTEventListeners.add(listener);
    }

    @Override
    public void unregisterBTEventListener(BTEventListener listener) {
        mBTEventListeners.remove(listener);
    }

    @Override
    public void setAutoConnect(boolean enable) {
        mAutoConnect = enable;
        if (enable) {
            enableAutoConnectTimer();
            mBTCore.addAutoConnectPeripheral(this);
        } else {
            disableAutoConnectTimer();
            mBTCore.removeAutoConnectPeripheral(this);
        }
    }

    @Override
    public void registerAttributeListener(AttributeListener listener) {
        mAttributeListeners.add(listener);
    }

    @Override
    public void unregisterAttributeListener(AttributeListener listener) {
        mAttributeListeners.remove(listener);
    }

    @Override
    public void readFWRevision() {
        mShortTaskHandler.post(new Runnable() {

            @Override
            public void run() {
                new ReadFWRevisionCommand(MGPeripheral.this).read();
            }
        });
    }

    @Override
    public void readHWRevision() {
        mShortTaskHandler.post(new Runnable() {

            @Override
            public void run() {
                new ReadHWRevisionCommand(MGPeripheral.this).read();
            }
        });
    }

    @Override
    public void readSWRevision() {
        mShortTaskHandler.post(new Runnable() {

            @Override
            public void run() {
                new ReadSWRevisionCommand(MGPeripheral.this).read();
            }
        });
    }

    @Override
    public void readSerialNumber() {
        mShortTaskHandler.post(new Runnable() {

            @Override
            public void run() {
                new ReadSerialNumberCommand(MGPeripheral.this).read();
            }
        });
    }

    @Override
    public void readBatteryLevel() {
        mShortTaskHandler.post(new Runnable() {

            @Override
            public void run() {
                new BatteryLevelCommand(MGPeripheral.this).read();
            }
        });
    }

    @Override
    public void readWristMode() {
        mShortTaskHandler.post(new Runnable() {

            @Override
            public void run() {
                new WriteWristModeCommand(MGPeripheral.this).writeWithResponse();
                new ReadWristModeCommand(MGPeripheral.this).read();
            }
        });
    }

    public String getTargetAddress() {
        return mTargetAddress;
    }

    UUID[] getServiceUuids() {
        return sServiceUuids;
    }

    /**
     * Exposes the live map, not a copy, so entries placed here are what the GATT callbacks
     * dispatch to.
     */
    public Map<UUID, BTCommand> getExecutedCommandMap() {
        return mExecutedCommandMap;
    }

    public Lock getLock() {
        return mLock;
    }

    /**
     * Listener calls are posted to mHandler, so attribute results reach listeners on the handler's
     * thread and not on the thread that produced them.
     */
    public void notifyAttributeRead(final AttributeType attributeType, final AttributeValue attributeValue) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (AttributeListener listener : mAttributeListeners) {
                    listener.onAttributeRead(attributeType, attributeValue);
                }
            }
        });
    }

    /**
     * Listeners are notified first. BTCore is then told to disconnect, while mTargetAddress is
     * kept for later retries.
     */
    void notifyConnectTimeOut() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (BTEventListener listener : mBTEventListeners) {
                    listener.onConnectTimeOut(MGPeripheral.this);
                }
            }
        });
        mBTCore.disconnect(mTargetAddress);
    }

    void notifyDeviceNotFound() {
        // Stops scanning before informing listeners, so no discovery arrives after the not-found
        // notice.
        stopScan();
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (BTEventListener listener : mBTEventListeners) {
                    listener.onScanDeviceNotFound(MGPeripheral.this);
                }
            }
        });
    }

    boolean registerNotification(String address, UUID serviceUuid, UUID characteristicUuid) {
        return mBTCore.registerNotification(address, serviceUuid, characteristicUuid);
    }

    boolean unregisterNotification(String address, UUID serviceUuid, UUID characteristicUuid) {
        return mBTCore.unregisterNotification(address, serviceUuid, characteristicUuid);
    }

    boolean read(String address, UUID serviceUuid, UUID characteristicUuid) {
        return mBTCore.read(address, serviceUuid, characteristicUuid);
    }

    /**
     * Uses a write with response, which the device acknowledges. writeNotResponse below uses
     * BTCore's write without response instead.
     */
    boolean write(String address, UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        return mBTCore.writeWithResponse(address, serviceUuid, characteristicUuid, value);
    }

    boolean writeNotResponse(String address, UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        return mBTCore.writeWithNotResponse(address, serviceUuid, characteristicUuid, value);
    }

    void onDeviceDiscover(BluetoothDevice device, final AdvertisingData advertisingData) {
        // Cancels the scan timeout on the first discovery, so onScanDeviceNotFound does not follow
        // a successful find.
        mHandler.removeMessages(COMMAND_SCAN_TIME_OUT);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BTEventListener listener : mBTEventListeners) {
                    listener.onDeviceDiscover(MGPeripheral.this, advertisingData);
                }
            }
        });
    }

    protected void deviceReady() {
        // Sets only the flag that isReady checks. Listeners are told separately by
        // notifyDeviceReady.
        mInitialized = true;
        UtilLog.d("deviceReady");
    }

    /**
     * Cancels the connect timeout and starts service discovery. mInitialized is reset until
     * onServicesDiscovered succeeds, and RSSI polling begins if a period was set before the
     * connection.
     */
    protected void onPeripheralConnect(BluetoothGatt gatt) {
        mHandler.removeMessages(COMMAND_CONNECT_TIME_OUT);
        gatt.discoverServices();
        mInitialized = false;
        if (rssiReadingPeriod > 0) {
            mHandler.sendEmptyMessage(COMMAND_READ_RSSI);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BTEventListener listener : mBTEventListeners) {
                    listener.onDeviceConnect(MGPeripheral.this);
                }
            }
        });
    }

    /**
     * Drops the gatt from BTCore and stops RSSI polling. The value passed as oldState is the GATT
     * status from onConnectionStateChange, and listeners receive it with the device address.
     */
    protected void onPeripheralDisconnect(final BluetoothGatt gatt, final int oldState) {
        mBTCore.removeGatt(gatt);
        mHandler.removeMessages(COMMAND_READ_RSSI);
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (BTEventListener listener : mBTEventListeners) {
                    listener.onDeviceDisconnect(MGPeripheral.this, gatt.getDevice().getAddress(), oldState);
                }
            }
        });
    }

    private void readRssi() {
        mBTCore.readRssi(mTargetAddress);
    }

    private void notifyDeviceReady() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                for (BTEventListener listener : mBTEventListeners) {
                    listener.onDeviceReady(MGPeripheral.this);
                }
            }
        });
    }

    void enableAutoConnectTimer() {
        // Resets the attempt counter, so every enable gives a fresh budget of 20 attempts. It also
        // replaces any pending attempt, so only one is ever queued.
        mAutoConnectCount = 0;
        mHandler.removeMessages(COMMAND_AUTO_CONNECT);
        mHandler.sendEmptyMessageDelayed(COMMAND_AUTO_CONNECT, mAutoConnectInterval);
    }

    void disableAutoConnectTimer() {
        mHandler.removeMessages(COMMAND_AUTO_CONNECT);
    }

    /**
     * Each pass makes at most one connect attempt, and only while disconnected with a known
     * address. For example, after 20 passes without a reset, mAutoConnectCount is 20 and later
     * passes do nothing. Once connected, the pending auto-connect message is cancelled.
     */
    private void autoConnect() {
        if (!isConnected()) {
            if (mTargetAddress != null && mAutoConnectCount < 20) {
                mBTCore.connect(mTargetAddress, this, mAutoConnect);
                mAutoConnectCount++;
            }
        } else {
            mHandler.removeMessages(COMMAND_AUTO_CONNECT);
        }
    }


    private BTCore mBTCore;

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, final int rssi, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    for (BTEventListener listener : mBTEventListeners) {
                        listener.onRssiUpdate(MGPeripheral.this, rssi);
                    }
                }
            });
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        UtilLog.d("onConnectionStateChange connect to status" + status);
        UtilLog.d("onConnectionStateChange connect to newState" + newState);

        // Cleared on every state callback, so isConnected reads false unless this callback reports
        // STATE_CONNECTED.
        mNewTargetAddress = null;

        // These two status codes are handled as a disconnect whatever newState reports: listeners
        // are notified and the gatt is closed.
        if (status == 133 || status == 257) {
            mNewTargetAddress = null;
            onPeripheralDisconnect(gatt, status);
            bleClose(gatt);
        }

        // The address becomes visible to isConnected before onPeripheralConnect runs, so listeners
        // reached through it already see a connected device.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            mNewTargetAddress = mTargetAddress;
            onPeripheralConnect(gatt);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // After a disconnect the gatt is closed, and with auto-connect enabled a fresh
            // 10-second attempt cycle is scheduled.
            onPeripheralDisconnect(gatt, status);
            bleClose(gatt);
            if (mAutoConnect) {
                enableAutoConnectTimer();
            }
        }
    }

    /**
     * Repeats connect with the last address and timeout. connect skips it when that address is
     * already connected and ignores it when the address is null.
     */
    protected void reconnect() {
        connect(mTargetAddress, mTimeoutInterval);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Read, write and change callbacks are dispatched by characteristic UUID to the command
        // registered in mExecutedCommandMap. That entry must be present when the device answers.
        mExecutedCommandMap.get(characteristic.getUuid()).onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        mExecutedCommandMap.get(characteristic.getUuid()).onCharacteristicWrite(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        mExecutedCommandMap.get(characteristic.getUuid()).onCharacteristicChanged(gatt, characteristic);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        UtilLog.d("onDescriptorRead");
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // A descriptor write is routed by the UUID of the descriptor's parent characteristic, so
        // the command that owns the characteristic receives it.
        mExecutedCommandMap.get(descriptor.getCharacteristic().getUuid()).onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Requests a 512-byte MTU and then waits 500 ms before declaring readiness.
            // onMtuChanged is empty, so readiness does not depend on the MTU result, and an
            // interrupt only cuts the wait short.
            mBTCore.changMtuSize(gatt, 512);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            deviceReady();
            notifyDeviceReady();
        } else {
            // On failed discovery the device is disconnected, and mInitialized stays false.
            UtilLog.e(String.format("onServicesDiscovered fail received status: %d, disconnect", status));
            mBTCore.disconnect(mTargetAddress);
        }
    }

   /**
    * A null gatt is ignored. Otherwise the gatt is disconnected and then closed, releasing its
    * client.
    */
   public void bleClose(BluetoothGatt gatt) {
        if (gatt == null) {
            return;
        }
        gatt.disconnect();
        gatt.close();
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
    }

    /**
     * Hardware model stored in Device.getModel. The constants are declared in value order from 0
     * to 27, so each ordinal equals its value. getDeviceModel(int) relies on this, and inserting a
     * constant in the middle would shift every later model.
     */
    public enum DeviceModel {
        UNKNOWN(0),
        ENERGY_CAPSULE_4C2D(1),
        HEART_RATE(2),
        CYCLE_SPEED_CADENCE(3),
        BIKE_COMPUTER(4),
        CYCLE_POWER(5),
        POWER_WATCH_1A2B(6),
        POWER_WATCH_3A4B(7),
        POWER_WATCH_A000(8),
        POWER_WATCH_A100(9),
        POWER_WATCH_A200(10),
        POWER_WATCH_A300(11),
        POWER_WATCH_A101(12),
        POWER_WATCH_A001(13),
        POWER_WATCH_A201(14),
        POWER_WATCH_A202(15),
        E4_WATCH_B000(16),
        SID2_WATCH_B001(17),
        GLS2_WATCH_B002(18),
        K4_WATCH_B003(19),
        GLK4_WATCH_B004(20),
        TELY_WATCH_B005(21),
        SID2_WATCH_B061(22),
        GLS2_WATCH_B062(23),
        K4_WATCH_B063(24),
        GLK4_WATCH_B064(25),
        TELY_WATCH_B065(26),
        POWER_WATCH_A203(27),;

        private final int value;

        private DeviceModel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Compares the UUID against each known service UUID in turn, and anything unmatched yields
         * UNKNOWN. No UUID maps to CYCLE_SPEED_CADENCE, BIKE_COMPUTER or CYCLE_POWER. The argument
         * must not be null, because equals is called on it.
         */
        public static DeviceModel getDeviceModel(UUID uuid) {
            if (uuid.equals(UUID_POWER_WATCH_1A2B)) {
                return POWER_WATCH_1A2B;
            } else if (uuid.equals(UUID_POWER_WATCH_3A4B)) {
                return POWER_WATCH_3A4B;
            } else if (uuid.equals(UUID_ENERGY_CAPSULE_4C2D)) {
                return ENERGY_CAPSULE_4C2D;
            } else if (uuid.equals(UUID_HEART_RATE_P02)) {
                return HEART_RATE;
            } else if (uuid.equals(UUID_POWER_WATCH_A000)) {
                return POWER_WATCH_A000;
            } else if (uuid.equals(UUID_POWER_WATCH_A001)) {
                return POWER_WATCH_A001;
            } else if (uuid.equals(UUID_POWER_WATCH_A101)) {
                return POWER_WATCH_A101;
            } else if (uuid.equals(UUID_POWER_WATCH_A100)) {
                return POWER_WATCH_A100;
            } else if (uuid.equals(UUID_POWER_WATCH_A200)) {
                return POWER_WATCH_A200;
            } else if (uuid.equals(UUID_POWER_WATCH_A201)) {
                return POWER_WATCH_A201;
            } else if (uuid.equals(UUID_POWER_WATCH_A202)) {
                return POWER_WATCH_A202;
            } else if (uuid.equals(UUID_POWER_WATCH_A300)) {
                return POWER_WATCH_A300;
            } else if (uuid.equals(UUID_E4_WATCH_B000)) {
                return E4_WATCH_B000;
            } else if (uuid.equals(UUID_SID2_WATCH_B001)) {
                return SID2_WATCH_B001;
            } else if (uuid.equals(UUID_GLS2_WATCH_B002)) {
                return GLS2_WATCH_B002;
            } else if (uuid.equals(UUID_K4_WATCH_B003)) {
                return K4_WATCH_B003;
            } else if (uuid.equals(UUID_GLK4_WATCH_B004)) {
                return GLK4_WATCH_B004;
            } else if (uuid.equals(UUID_TELY_WATCH_B005)) {
                return TELY_WATCH_B005;
            } else if (uuid.equals(UUID_SID2_WATCH_B061)) {
                return SID2_WATCH_B061;
            } else if (uuid.equals(UUID_GLS2_WATCH_B062)) {
                return GLS2_WATCH_B062;
            } else if (uuid.equals(UUID_K4_WATCH_B063)) {
                return K4_WATCH_B063;
            } else if (uuid.equals(UUID_GLK4_WATCH_B064)) {
                return GLK4_WATCH_B064;
            } else if (uuid.equals(UUID_TELY_WATCH_B065)) {
                return TELY_WATCH_B065;
            } else if (uuid.equals(UUID_POWER_WATCH_A203)) {
                return POWER_WATCH_A203;
            } else {
                return UNKNOWN;
            }
        }

        public static DeviceModel getDeviceModel(int value) {
            // Indexes values() by ordinal, so value must be between 0 and 27. For example, 15
            // gives POWER_WATCH_A202.
            return values()[value];
        }

    }
}
