/*
 * A stand-in for the wristband device, used by the Robolectric tests and the launcher.
 *
 * It plays the band on Robolectric's Bluetooth shadows: it advertises its name, model service UUID
 * and pair code to the LE scan the library starts, accepts the GATT connection, and answers every
 * characteristic write and read from the state it holds: a clock that set-time changes, the
 * settings it was sent, a battery level, version strings, and per-minute steps and heart rate,
 * sleep, blood-pressure, HRV and exercise records, which it returns for the dates asked, and the ECG
 * kept with HRV records, streamed on a download or an instant measurement; a blood-pressure
 * measurement between its start and stop markers; it puts
 * the notification and call texts it is sent together and shows them (getMessages). Each GATT
 * callback reaches the library on the band's own thread a little later, as over a real link. An
 * MTK band also takes a firmware update and then reports the new version.
 */
package com.ixvanix.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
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

import com.ixvanix.bluetooth.activitytracker.MGActivityTracker;
import com.ixvanix.bluetooth.command.gomore.GomoreLoadType;
import com.ixvanix.bluetooth.command.hrv.ReadBioHrvDataCommand;
import com.ixvanix.bluetooth.command.hrv.exercise.ExerciseLoadType;
import com.ixvanix.bluetooth.dao.DBManager;
import com.ixvanix.bluetooth.dfu.mtk.DeviceUpdater;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

public class FakeBand {

    private static final long MINUTE = 60000L;
    private static final long HOUR = 60 * MINUTE;
    /** An exercise is read back in blocks of half an hour, one data index each. */
    private static final long EXERCISE_BLOCK = 30 * MINUTE;
    private static final long LINK_DELAY_MS = 3;
    private static final String G = "4D61F061";
    private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The services and characteristics the band exposes, by the first group of their UUIDs. */
    private static final String[][] GATT = {
            {"0000180A", "00002A25", "00002A26", "00002A27", "00002A28"},
            {"0000180F", "00002A19"}, {"00001802", "00002A06"}, {"00001803", "00002A06"},
            {"D30F18A0", "4D61F000"}, {"D30F18A1", "4D61F010"},
            {"D30F18A2", G, "4D61F020", "4D61F021", "4D61F022", "4D61F023", "4D61F024", "4D61F025",
                    "4D61F026", "4D61F027", "4D61F028", "4D61120D"},
            {"D30F18A3", "4D61F0FA", "D30FFE01", "D30FFE02", "D30FFE03", "D30FFE04"},
            {"D30F18FD", "4D612AFD"}, {"D30F1985", "4D615981"}};
    private static final List<FakeBand> sBands = new CopyOnWriteArrayList<>();

    private final BluetoothAdapter mAdapter;
    private final BluetoothManager mManager;
    private final BluetoothDevice mDevice;
    private final String mName;
    private final int mModel;
    private final byte[] mPairCode;
    private final ScheduledExecutorService mLink = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, BluetoothGattCharacteristic> mCharacteristics = new HashMap<>();
    private final Set<String> mNotifying = new HashSet<>();
    private BluetoothGatt mGatt;
    private BluetoothGattCallback mLibrary;
    private volatile boolean mConnected;

    private long mClockOffset;
    private int mBattery = 80;
    private String[] mVersions;
    private byte[] mAdditionalData = new byte[18];
    private final byte[] mDeviceId = new byte[18];
    private final Map<String, Integer> mSettings = new HashMap<>();
    private final Map<String, byte[]> mWrites = new HashMap<>();
    private final Map<String, byte[]> mReplies = new HashMap<>();
    /** Minute start → {steps, heart rate}. */
    private final TreeMap<Long, int[]> mMinutes = new TreeMap<>();
    private final TreeMap<Long, Long> mSleeps = new TreeMap<>();
    /** Time → {systolic, diastolic, heart rate}. */
    private final TreeMap<Long, int[]> mPressures = new TreeMap<>();
    /** Time → HRV values in the order the band sends them (see addHrv). */
    private final TreeMap<Long, int[]> mHrvs = new TreeMap<>();
    private final TreeMap<Long, Long> mExercises = new TreeMap<>();
    /** Time of an HRV record → the ECG samples kept with it. */
    private final TreeMap<Long, int[]> mEcgs = new TreeMap<>();
    /** What the next instant measurement reads: ECG samples, then the HRV values. */
    private int[] mSignal = new int[0];
    private int[] mSignalHrv = new int[8];
    /** What the next blood-pressure measurement reads, and whether one waits to be asked for. */
    private int[] mPressureSignal;
    private boolean mPressureMeasuring;
    /** The GoMore secret key (0x54) and checksum (0x55) as the phone wrote them. */
    private final Map<Byte, byte[]> mGoMoreKeys = new HashMap<>();
    /** The firmware image being received, and the length its header gave. */
    private ByteArrayOutputStream mFota;
    private int mFotaLength;
    /** The texts shown, and the one being received with its title. */
    private final List<String> mMessages = new ArrayList<>();
    private final ByteArrayOutputStream mMessage = new ByteArrayOutputStream();
    private String mMessageTitle = "";

    private interface Step {
        void run() throws Exception;
    }

    /**
     * Puts a band in range of the phone: Bluetooth is turned on, the app is granted the Bluetooth
     * permissions, and the band advertises until a connection is made. modelCode is the 16-bit
     * service UUID the band advertises (e.g. "A200", "B000"); pairCode is 4 hex digits.
     */
    public static FakeBand install(Context context, String address, String modelCode, String pairCode) {
        Application application = (Application) context.getApplicationContext();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothManager manager = application.getSystemService(BluetoothManager.class);
        shadowOf(manager.getAdapter()).setEnabled(true);
        FakeBand band = new FakeBand(manager, address, modelCode, pairCode);
        sBands.add(band);
        return band;
    }

    /**
     * Stops every band and clears the library's singletons and static sync state, so the next test
     * starts from a fresh library.
     */
    public static void reset() throws Exception {
        for (FakeBand band : sBands) {
            band.mLink.shutdownNow();
        }
        sBands.clear();
        MGActivityTracker tracker = (MGActivityTracker) MGActivityTracker.getInstance();
        if (tracker != null) {
            tracker.setBatteryLevelNotification(false);
            tracker.mShortTaskHandler.getLooper().quit();
            tracker.mLongTaskHandler.getLooper().quit();
        }
        clear(MGActivityTracker.class, "sInstance");
        clear(BTCore.class, "sInstance");
        clear(DBManager.class, "sDBManager");
        clear(ReadBioHrvDataCommand.class, "mBioHrvData");
        DeviceUpdater.setMGPeripheral(null);
        ExerciseLoadType.onClosureStart();
        GomoreLoadType.onClosureStart();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until done holds, or until timeoutMs pass; returns done's last value. */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(5);
        }
    }

    private FakeBand(BluetoothManager manager, String address, String modelCode, String pairCode) {
        mManager = manager;
        mAdapter = manager.getAdapter();
        mDevice = mAdapter.getRemoteDevice(address);
        mName = "Band " + modelCode;
        mModel = Integer.parseInt(modelCode, 16);
        mPairCode = new byte[]{(byte) Integer.parseInt(pairCode.substring(0, 2), 16), (byte) Integer.parseInt(pairCode.substring(2), 16)};
        String digits = address.replace(":", "");
        mVersions = new String[]{"1.0.0", "1.0", "1.0", "SN" + digits};
        for (int i = 0; i < mDeviceId.length; i++) {
            mDeviceId[i] = (byte) (Character.digit(digits.charAt(i % digits.length()), 16) % 10);
        }
        mClockOffset = time(new byte[]{0, 0x21}, 0, 2) - System.currentTimeMillis();
        shadowOf(mDevice).setName(mName);
        shadowOf(mDevice).setGattConnectionInterceptor(this::accept);
        mLink.scheduleAtFixedRate(guarded(this::advertise), 0, 100, TimeUnit.MILLISECONDS);
    }

    // ---- what tests and the launcher give the band and read from it

    public synchronized Date getClock() {
        return new Date(System.currentTimeMillis() + mClockOffset);
    }

    /**
     * A value the band was sent, by name: stride, weight (kg), age, height, gender, maxHeartRate,
     * restHeartRate, unit, language, smartAlert, timeFormat, goal, wrist, speed, heartRateInterval,
     * hrmScreen, sos, immediateAlert, linkLoss, fotaStatus, recoveryTime (s); trainingEffect and
     * vo2Max as float bits; counters syncLabel and find. Null if never sent.
     */
    public synchronized Integer getSetting(String name) {
        return mSettings.get(name);
    }

    /** The GoMore secret key (opcode 0x54) or checksum (0x55) the band was given, or null. */
    public synchronized byte[] getGoMoreKey(int opcode) {
        return mGoMoreKeys.get((byte) opcode);
    }

    /**
     * The last bytes written to a characteristic (first UUID group), or to G by opcode ("G1E"); a
     * reminder slot also by opcode and slot ("G3400" to "G3409").
     */
    public synchronized byte[] getLastWrite(String key) {
        return mWrites.get(key);
    }

    /** The notification and call texts the band showed, oldest first: "title\ntext", or the text. */
    public synchronized List<String> getMessages() {
        return new ArrayList<>(mMessages);
    }

    public synchronized void setBattery(int percent) {
        mBattery = percent;
    }

    public synchronized void setVersions(String firmware, String hardware, String software, String serial) {
        mVersions = new String[]{firmware, hardware, software, serial};
    }

    public synchronized void addSteps(Date minute, int steps) {
        minute(minute.getTime())[0] += steps;
    }

    public synchronized void addHeartRate(Date minute, int beatsPerMinute) {
        minute(minute.getTime())[1] = beatsPerMinute;
    }

    public synchronized void addSleep(Date start, Date end) {
        mSleeps.put(start.getTime(), end.getTime());
    }

    public synchronized void addBloodPressure(Date time, int systolic, int diastolic, int heartRate) {
        mPressures.put(time.getTime(), new int[]{systolic, diastolic, heartRate});
    }

    /**
     * An HRV measurement: eight values in the order the band sends them, as the library's HrvValue
     * names them: SDNN, LF, HF, LF/HF, stress (first bank), fatigue, body age, heart rate (second).
     */
    public synchronized void addHrv(Date time, int... values) {
        mHrvs.put(time.getTime(), Arrays.copyOf(values, 9));
    }

    /** The ECG samples the band keeps with the HRV record at time, which the app can download. */
    public synchronized void addEcg(Date time, int... samples) {
        mEcgs.put(time.getTime(), samples);
    }

    /**
     * What an instant measurement reads: the ECG samples the band streams, and the HRV values (as
     * addHrv takes them) it then keeps as an instant record of that minute, with the samples.
     */
    public synchronized void setInstantMeasurement(int[] samples, int... hrv) {
        mSignal = samples;
        mSignalHrv = hrv;
    }

    /** What a blood-pressure measurement reads; without it the band stops without a reading. */
    public synchronized void setBloodPressureMeasurement(int systolic, int diastolic, int heartRate) {
        mPressureSignal = new int[]{systolic, diastolic, heartRate};
    }

    /** An exercise; its steps, distance and heart rate come from the minute records it spans. */
    public synchronized void addExercise(Date start, Date end) {
        mExercises.put(start.getTime(), end.getTime());
    }

    public void pressSmartKey() {
        notify("4D612AFD", new byte[]{(byte) 0xD8, 0x7F});
    }

    public void pressSos() {
        notify("4D615981", new byte[]{1});
    }

    /** The band drops the link, as when it goes out of range. */
    public void disconnect() {
        later(() -> shadowOf(mGatt).notifyDisconnection(mDevice.getAddress()));
    }

    // ---- radio

    private void later(Step step) {
        mLink.schedule(guarded(step), LINK_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private static Runnable guarded(Step step) {
        return () -> {
            try {
                step.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
        };
    }

    private void advertise() {
        if (mConnected) {
            return;
        }
        List<BluetoothAdapter.LeScanCallback> scans;
        try {
            scans = new ArrayList<>(shadowOf(mAdapter).getLeScanCallbacks());
        } catch (ConcurrentModificationException e) {
            return; // a scan started or stopped meanwhile; the next advertisement reaches it
        }
        byte[] name = mName.getBytes();
        ByteBuffer record = ByteBuffer.allocate(62).order(ByteOrder.LITTLE_ENDIAN);
        record.put(new byte[]{2, 0x01, 0x06, 3, 0x03}).putShort((short) mModel);
        synchronized (this) {
            record.put((byte) 21).put((byte) 0xFF).put(mPairCode).put(mAdditionalData);
        }
        record.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            scan.onLeScan(mDevice, -60, record.array());
        }
    }

    /** Called inside connectGatt: sets up the GATT table and accepts the connection. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        mGatt = gatt;
        mLibrary = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        for (String[] entry : GATT) {
            BluetoothGattService service = new BluetoothGattService(uuid(entry[0]), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            for (int i = 1; i < entry.length; i++) {
                BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(entry[i]),
                        BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
                characteristic.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                characteristic.setValue(new byte[0]);
                service.addCharacteristic(characteristic);
                shadow.allowCharacteristicNotification(characteristic);
                mCharacteristics.put(entry[i], characteristic);
            }
            shadow.addDiscoverableService(service);
        }
        later(() -> shadow.notifyConnection(mDevice.getAddress()));
    }

    private static UUID uuid(String group) {
        return UUID.fromString(group + (group.startsWith("0000") ? "-0000-1000-8000-00805f9b34fb"
                : group.startsWith("D30F") ? "-C5A4-4487-97E1-96685ADD0C6F" : "-7877-656C-6C00-477569646572"));
    }

    private static String key(BluetoothGattCharacteristic characteristic) {
        return characteristic.getUuid().toString().substring(0, 8).toUpperCase();
    }

    private void notify(String key, byte[]... packets) {
        synchronized (this) {
            if (!mNotifying.contains(key)) {
                return;
            }
        }
        BluetoothGattCharacteristic characteristic = mCharacteristics.get(key);
        for (byte[] packet : packets) {
            later(() -> {
                characteristic.setValue(packet);
                mLibrary.onCharacteristicChanged(mGatt, characteristic);
            });
        }
    }

    /**
     * Robolectric's shadow calls back inside the gatt call. The band hands each callback on later,
     * and only once the library's command waits for it, as a real link's round trip outlasts the
     * gatt call; a command that waits for none (write without response) has let go of the
     * peripheral's lock by then and is answered at once.
     */
    private void reply(BluetoothGattCharacteristic characteristic, Step callback) {
        BTCommand command = mLibrary instanceof MGPeripheral
                ? ((MGPeripheral) mLibrary).getExecutedCommandMap().get(characteristic.getUuid()) : null;
        later(() -> {
            Field field = BTCommand.class.getDeclaredField("mSystemResponseLatch");
            field.setAccessible(true);
            ReentrantLock lock = command == null ? null : (ReentrantLock) ((MGPeripheral) mLibrary).getLock();
            for (int i = 0; i < 1000 && command != null && lock.isLocked(); i++) {
                CountDownLatch latch = (CountDownLatch) field.get(command);
                if (latch != null && latch.getCount() > 0) {
                    break;
                }
                Thread.sleep(1);
            }
            callback.run();
        });
    }

    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mConnected = newState == BluetoothProfile.STATE_CONNECTED;
            // BluetoothManager.getConnectionState, which the library asks, reads this list.
            ShadowBluetoothManager.reset();
            for (FakeBand band : sBands) {
                if (band.mConnected) {
                    shadowOf(mManager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, band.mDevice);
                }
            }
            later(() -> mLibrary.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            later(() -> mLibrary.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            later(() -> mLibrary.onMtuChanged(gatt, mtu, status));
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // The band always reports -60 here, the same level it advertises with, whatever RSSI
            // was asked for. A real band's signal level varies with distance.
            later(() -> mLibrary.onReadRemoteRssi(gatt, -60, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
            reply(characteristic, () -> mLibrary.onDescriptorWrite(gatt, descriptor, status));
            synchronized (FakeBand.this) {
                if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    mNotifying.add(key(characteristic));
                } else {
                    mNotifying.remove(key(characteristic));
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            reply(characteristic, () -> mLibrary.onCharacteristicWrite(gatt, characteristic, status));
            written(characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = read(characteristic);
            reply(characteristic, () -> {
                characteristic.setValue(value);
                mLibrary.onCharacteristicRead(gatt, characteristic, status);
            });
        }
    }

    // ---- protocol

    private synchronized byte[] read(BluetoothGattCharacteristic characteristic) {
        switch (key(characteristic)) {
            case "00002A19":
                return new byte[]{(byte) mBattery};
            case "00002A26":
                return mVersions[0].getBytes();
            case "00002A27":
                return mVersions[1].getBytes();
            case "00002A28":
                return mVersions[2].getBytes();
            case "00002A25":
                return mVersions[3].getBytes();
            case "4D61F010": // the earliest minute record the band holds, else its clock
                return raw(mMinutes.isEmpty() ? getClock().getTime() : mMinutes.firstKey(), 4);
            default:
                byte[] reply = mReplies.get(key(characteristic));
                return reply == null ? new byte[0] : reply;
        }
    }

    private synchronized void written(BluetoothGattCharacteristic characteristic) {
        String key = key(characteristic);
        byte[] value = characteristic.getValue();
        if (value.length == 0) {
            return;
        }
        mWrites.put(key.equals(G) ? String.format("G%02X", value[0]) : key, value);
        long date = value.length >= 2 ? time(value, 0, Math.min(value.length, 3)) : 0;
        switch (key) {
            case "4D61F000":
                mClockOffset = time(value, 0, value.length) - System.currentTimeMillis();
                break;
            case "4D61F020": // a day's totals: date, energy, steps
                date = time(value, 0, 2);
                Calendar next = Calendar.getInstance();
                next.setTimeInMillis(date);
                next.add(Calendar.DAY_OF_MONTH, 1);
                mReplies.put("4D61F021", ByteBuffer.allocate(10).put(value, 0, 2).put(totals(date, next.getTimeInMillis())).array());
                break;
            case "4D61F022": // an hour's totals: date, energy, steps
                mReplies.put("4D61F023", ByteBuffer.allocate(11).put(value, 0, 3).put(totals(date, date + HOUR)).array());
                break;
            case "4D61F024":
                mSettings.put("goal", ByteBuffer.wrap(value, 1, 4).getInt());
                break;
            case "4D61F025":
                if ((value[0] & 0xFF) == 0xAA) { // reset: the band forgets its records
                    mMinutes.clear();
                    mSleeps.clear();
                    mPressures.clear();
                    mHrvs.clear();
                    mEcgs.clear();
                    mExercises.clear();
                }
                break;
            case "4D61F026": // an hour's move by quarter: date, then the mean move a minute of each quarter
                byte[] quarters = Arrays.copyOf(value, 7);
                for (int quarter = 0; quarter < 4; quarter++) {
                    int sum = 0;
                    for (int minute = 0; minute < 15; minute++) {
                        sum += move(date + (quarter * 15 + minute) * MINUTE);
                    }
                    quarters[3 + quarter] = (byte) (sum / 15);
                }
                mReplies.put("4D61F027", quarters);
                break;
            case "4D61F028": // a 20-minute slot, one byte a minute: 0 steps, 1 move, 4 heart rate
                byte[] slot = new byte[20];
                for (int i = 0; i < slot.length; i++) {
                    long minute = date + (value[3] * 20 + i) * MINUTE;
                    int[] record = mMinutes.get(minute);
                    slot[i] = (byte) (value[4] == 1 ? move(minute) : record == null ? 0 : Math.min(255, record[value[4] == 4 ? 1 : 0]));
                }
                mReplies.put(key, slot);
                break;
            case "00002A06":
                mSettings.put(characteristic.getService().getUuid().toString().startsWith("00001802") ? "immediateAlert" : "linkLoss", (int) value[0]);
                break;
            case G:
                mReplies.put(G, general(value));
                break;
            case "4D61F0FA":
                fota(value);
                break;
            case "4D61120D":
                message(value);
                break;
            default:
                break;
        }
    }

    /**
     * Firmware update (MTK bands): 2E 00 and the image length, the image in 2F packets, then 2E 01.
     * A whole image becomes the band's firmware, whose version is the image's text up to its first
     * 0 byte; the update status (0x36) then reads 1, or 2 after an image of another length.
     */
    private void fota(byte[] value) {
        if (value[0] == 0x2F && mFota != null) {
            mFota.write(value, 1, value.length - 1);
        } else if (value[0] == 0x2E && value[1] == 0) {
            mFotaLength = ByteBuffer.wrap(value, 2, 4).getInt();
            mFota = new ByteArrayOutputStream();
        } else if (value[0] == 0x2E && mFota != null) {
            byte[] image = mFota.toByteArray();
            int end = 0;
            while (end < image.length && image[end] != 0) {
                end++;
            }
            if (image.length == mFotaLength) {
                mVersions[0] = new String(image, 0, end);
            }
            mSettings.put("fotaStatus", image.length == mFotaLength ? 1 : 2);
            mFota = null;
        }
    }

    /**
     * Notification (0A) and call (09) texts: the second byte says whether more chunks follow (1),
     * this is the last (0) or it is the title (2); the text is UTF-8 over all of its chunks. An
     * older band's call (02 01) carries the caller's length (FF: none) and the caller.
     */
    private void message(byte[] value) {
        if (value[0] == 0x02) {
            int length = value[2] & 0xFF;
            mMessages.add(length == 0xFF ? "" : new String(value, 3, length, StandardCharsets.UTF_8));
        } else if (value[1] == 2) {
            mMessageTitle = new String(value, 2, value.length - 2, StandardCharsets.UTF_8);
        } else {
            mMessage.write(value, 2, value.length - 2);
            if (value[1] == 0) {
                String text = new String(mMessage.toByteArray(), StandardCharsets.UTF_8);
                mMessages.add(mMessageTitle.isEmpty() ? text : mMessageTitle + "\n" + text);
                mMessage.reset();
                mMessageTitle = "";
            }
        }
    }

    /** The general characteristic: an opcode, its arguments, and what a read returns afterwards. */
    private byte[] general(byte[] value) {
        int index = value.length > 1 ? value[1] & 0xFF : 0;
        switch (value[0]) {
            case 0x02:
                mSettings.put("unit", (int) value[3]);
                mSettings.put("language", (int) value[4]);
                mSettings.put("smartAlert", (int) value[5]);
                break;
            case 0x04: // stride, weight x10, 75, age, height, gender, max and rest heart rate
                mSettings.put("stride", index);
                mSettings.put("weight", ((value[2] & 0xFF) << 8 | value[3] & 0xFF) / 10);
                mSettings.put("age", value[5] & 0xFF);
                mSettings.put("height", value[6] & 0xFF);
                mSettings.put("gender", (int) value[7]);
                mSettings.put("maxHeartRate", value[8] & 0xFF);
                mSettings.put("restHeartRate", value[9] & 0xFF);
                break;
            case 0x08:
                mSettings.merge(index == 1 ? "syncLabel" : "find", 1, Integer::sum);
                break;
            case 0x34: // one of the ten reminder slots, kept apart by slot
                mWrites.put(String.format("G34%02X", index), value);
                break;
            case 0x0D:
                mSettings.put("speed", index);
                break;
            case 0x0E:
                mSettings.put("sos", index);
                break;
            case 0x10:
                mAdditionalData = Arrays.copyOf(Arrays.copyOfRange(value, 1, value.length), 18);
                break;
            case 0x11:
                mSettings.put("timeFormat", index);
                break;
            case 0x14: // sleep session by index, newest first: start and end as date, hour, minute
                Map.Entry<Long, Long> sleep = nth(mSleeps.descendingMap(), index);
                return sleep == null ? new byte[8] : ByteBuffer.allocate(8).put(raw(sleep.getKey(), 4)).put(raw(sleep.getValue(), 4)).array();
            case 0x17:
                mSettings.put("heartRateInterval", index << 8 | value[2] & 0xFF);
                break;
            case 0x1A:
                mSettings.put("hrmScreen", index);
                break;
            case 0x1E: // current heart rate: the latest one measured
                for (int[] record : mMinutes.descendingMap().values()) {
                    if (record[1] > 0) {
                        return new byte[]{(byte) record[1]};
                    }
                }
                return new byte[1];
            case 0x20: // HRV record by index, newest first, in two banks
                return hrv(nth(mHrvs.descendingMap(), index), value[2]);
            case 0x21: // blood pressure by index, newest first: SYS, DIA, HR, time
                if (mPressureMeasuring) { // asked for the measurement's reading, or none: then the stop marker
                    mPressureMeasuring = false;
                    later(() -> notify(G, new byte[]{(byte) 0xDC, (byte) 0xBA}));
                }
                Map.Entry<Long, int[]> pressure = nth(mPressures.descendingMap(), index);
                if (pressure == null) {
                    return new byte[0];
                }
                ByteBuffer buffer = ByteBuffer.allocate(17).order(ByteOrder.LITTLE_ENDIAN);
                buffer.putInt(pressure.getValue()[0]).putInt(pressure.getValue()[1]).putInt(pressure.getValue()[2]);
                return buffer.put(wireTime(pressure.getKey())).array();
            case 0x22:
            case 0x51:
                exerciseData(index, value[0]);
                break;
            case 0x23: // exercise header by index, oldest first; 00 00 when there is none
                Map.Entry<Long, Long> exercise = nth(mExercises, index);
                if (exercise == null) {
                    return new byte[2];
                }
                long start = exercise.getKey();
                long end = exercise.getValue();
                int steps = ByteBuffer.wrap(totals(start, end), 4, 4).getInt();
                int stride = mSettings.containsKey("stride") ? mSettings.get("stride") : 70;
                return ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN).put(wireTime(start)).put(wireTime(end))
                        .putInt(steps).putInt(steps * stride).put((byte) meanHeartRate(start, end)).array(); // distance in cm
            case 0x27: // instant measurement: streamed with sequence numbers, ended by its minute
                long minute = getClock().getTime() / MINUTE * MINUTE;
                int[] hrv = Arrays.copyOf(mSignalHrv, 9);
                hrv[8] = 1;
                mHrvs.put(minute, hrv);
                mEcgs.put(minute, mSignal);
                stream(0x27, mSignal, 4, raw(minute, 4));
                break;
            case 0x2C: // blood-pressure measurement: start marker; kept as a record if it reads one
                mPressureMeasuring = true;
                if (mPressureSignal != null) {
                    mPressures.put(getClock().getTime(), mPressureSignal.clone());
                }
                later(() -> notify(G, new byte[]{(byte) 0xAB, (byte) 0xCD}));
                break;
            case 0x2B: // the ECG of the record of that minute
                int[] ecg = mEcgs.get(time(value, 1, 4));
                stream(0x24, ecg == null ? new int[0] : ecg, 5, new byte[0]);
                break;
            case 0x30:
                mSettings.put("wrist", index);
                break;
            case 0x31:
                return new byte[]{0x31, (byte) (mSettings.containsKey("wrist") ? mSettings.get("wrist") : 0)};
            case 0x32:
            case 0x50: // GoMore delete
                mExercises.clear();
                break;
            case 0x36: // firmware-update status: 0 while no update was done
                return new byte[]{(byte) mSettings.getOrDefault("fotaStatus", 0).intValue()};
            case 0x3B: // GoMore on B061-B065 bands
                return new byte[]{(byte) (mModel >= 0xB061 ? 1 : 0)};
            case 0x52: // GoMore header of exercise `index`, oldest first; part 0 or 1
                return goMoreHeader(nth(mExercises, index), value[2]);
            case 0x54: // GoMore secret key or checksum part at its offset (LE); offset FF FF ends it
            case 0x55:
                int offset = index | (value[2] & 0xFF) << 8;
                if (offset != 0xFFFF) {
                    byte[] held = offset == 0 ? new byte[0] : mGoMoreKeys.getOrDefault(value[0], new byte[0]);
                    held = Arrays.copyOf(held, Math.max(held.length, offset + value.length - 3));
                    System.arraycopy(value, 3, held, offset, value.length - 3);
                    mGoMoreKeys.put(value[0], held);
                }
                break;
            case 0x56: // GoMore last sport: recovery time (int) or training effect, VO2max (float), LE
                mSettings.put(new String[]{"recoveryTime", "trainingEffect", "vo2Max"}[index],
                        ByteBuffer.wrap(value, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
                break;
            case 'd':
                if (index == 'b') {
                    System.arraycopy(value, 2, mDeviceId, 0, mDeviceId.length);
                }
                return Arrays.copyOf(mDeviceId, 20);
            default:
                break;
        }
        return value;
    }

    private byte[] hrv(Map.Entry<Long, int[]> hrv, int bank) {
        if (hrv == null) {
            return new byte[0];
        }
        int[] value = hrv.getValue();
        ByteBuffer buffer = ByteBuffer.allocate(bank == 0 ? 20 : 18).order(ByteOrder.LITTLE_ENDIAN);
        if (bank == 0) { // the first four scaled by 1000
            return buffer.putInt(value[0] * 1000).putInt(value[1] * 1000).putInt(value[2] * 1000).putInt(value[3] * 1000).putInt(value[4]).array();
        }
        byte[] time = wireTime(hrv.getKey());
        // then the mode (0 recorded, 1 instant) and 512 Hz
        return buffer.putInt(value[5]).putInt(value[6]).putInt(value[7]).put(time, 0, 4).put((byte) value[8]).array();
    }

    /**
     * The band's GoMore figures of an exercise. Part 0: training effect and recovery (left to the
     * phone's calculation: 0), activity index (minutes at half the heart rate reserve or more),
     * energy and distance (cm). Part 1: VO2max 15 * max / rest heart rate, and the lactate
     * threshold heart rate at 85 % of the reserve. Little-endian; 20 zero bytes when there is none.
     */
    private byte[] goMoreHeader(Map.Entry<Long, Long> exercise, int part) {
        ByteBuffer header = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        int max = mSettings.getOrDefault("maxHeartRate", 190);
        int rest = mSettings.getOrDefault("restHeartRate", 60);
        if (exercise != null && part == 0) {
            int active = 0;
            for (int[] record : mMinutes.subMap(exercise.getKey(), exercise.getValue()).values()) {
                active += record[1] * 2 >= max + rest ? 1 : 0;
            }
            ByteBuffer totals = ByteBuffer.wrap(totals(exercise.getKey(), exercise.getValue()));
            header.putFloat(0).putInt(0).putInt(active).putInt(totals.getInt()).putInt(totals.getInt() * mSettings.getOrDefault("stride", 70));
        } else if (exercise != null) {
            header.putInt(15 * max / rest).putInt(rest + (max - rest) * 85 / 100);
        }
        return header.array();
    }

    /**
     * Data block by index over all exercises in turn, each exercise's last block first (the
     * library reads an exercise's indexes from the highest down while its clock runs from the
     * start), framed by start and end markers: for an exercise (opcode 0x22), (heart rate,
     * measured) pairs every 3 s; for GoMore (0x51), (steps, heart rate) pairs every second.
     */
    private void exerciseData(int index, byte opcode) {
        long period = opcode == 0x22 ? 3000 : 1000;
        List<byte[]> packets = new ArrayList<>();
        packets.add(new byte[]{(byte) 0xFE, (byte) 0xDC, opcode});
        for (Map.Entry<Long, Long> exercise : mExercises.entrySet()) {
            int blocks = (int) ((exercise.getValue() - exercise.getKey()) / EXERCISE_BLOCK) + 1;
            if (index < blocks) {
                long from = exercise.getKey() + (blocks - 1 - index) * EXERCISE_BLOCK;
                long to = Math.min(exercise.getValue(), from + EXERCISE_BLOCK);
                ByteBuffer packet = ByteBuffer.allocate(20);
                for (long time = from; time < to; time += period) {
                    int[] record = mMinutes.get(time - time % MINUTE);
                    int heartRate = record == null ? 0 : record[1];
                    int second = (int) (time % MINUTE / 1000);
                    int steps = record == null ? 0 : record[0] * (second + 1) / 60 - record[0] * second / 60;
                    packet.put((byte) (opcode == 0x22 ? heartRate : steps)).put((byte) (opcode == 0x22 ? (heartRate > 0 ? 1 : 0) : heartRate));
                    if (!packet.hasRemaining() || time + period >= to) {
                        packets.add(Arrays.copyOf(packet.array(), packet.position()));
                        packet.clear();
                    }
                }
                break;
            }
            index -= blocks;
        }
        packets.add(new byte[]{(byte) 0xED, (byte) 0xCB, opcode});
        later(() -> notify(G, packets.toArray(new byte[0][])));
    }

    /**
     * ECG samples as the band streams them on G: FE DC op, 20-byte packets of little-endian
     * samples (perPacket 4: after a sequence number), ED CB op and end.
     */
    private void stream(int op, int[] samples, int perPacket, byte[] end) {
        List<byte[]> packets = new ArrayList<>();
        packets.add(new byte[]{(byte) 0xFE, (byte) 0xDC, (byte) op});
        for (int i = 0; i < samples.length; i += perPacket) {
            ByteBuffer packet = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
            if (perPacket == 4) {
                packet.putInt(i / 4);
            }
            for (int j = i; j < Math.min(samples.length, i + perPacket); j++) {
                packet.putInt(samples[j]);
            }
            packets.add(packet.array());
        }
        packets.add(ByteBuffer.allocate(3 + end.length).put(new byte[]{(byte) 0xED, (byte) 0xCB, (byte) op}).put(end).array());
        later(() -> notify(G, packets.toArray(new byte[0][])));
    }

    // ---- records

    private int[] minute(long time) {
        return mMinutes.computeIfAbsent(time - time % MINUTE, minute -> new int[2]);
    }

    /** Energy and steps of [from, to), big-endian; energy counts two units a step at 60 kg. */
    private byte[] totals(long from, long to) {
        int steps = 0;
        for (int[] record : mMinutes.subMap(from, to).values()) {
            steps += record[0];
        }
        int weight = mSettings.containsKey("weight") ? mSettings.get("weight") : 60;
        return ByteBuffer.allocate(8).putInt(steps * weight / 30).putInt(steps).array();
    }

    /** Movement of a minute, 0-255: its steps as a share of a brisk 120 a minute, in percent. */
    private int move(long minute) {
        int[] record = mMinutes.get(minute);
        return record == null ? 0 : Math.min(255, record[0] * 100 / 120);
    }

    private int meanHeartRate(long from, long to) {
        int sum = 0;
        int count = 0;
        for (int[] record : mMinutes.subMap(from, to).values()) {
            if (record[1] > 0) {
                sum += record[1];
                count++;
            }
        }
        return count == 0 ? 0 : sum / count;
    }

    private static <V> Map.Entry<Long, V> nth(NavigableMap<Long, V> map, int index) {
        for (Map.Entry<Long, V> entry : map.entrySet()) {
            if (index-- == 0) {
                return entry;
            }
        }
        return null;
    }

    // ---- the band's date bytes: (year-2000)<<1 | month>>3, (month&7)<<5 | day, hour, minute, second

    private static byte[] raw(long time, int length) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int year = calendar.get(Calendar.YEAR) - 2000;
        int month = calendar.get(Calendar.MONTH) + 1;
        return Arrays.copyOf(new byte[]{(byte) (year << 1 | month >> 3), (byte) ((month & 7) << 5 | calendar.get(Calendar.DAY_OF_MONTH)),
                (byte) calendar.get(Calendar.HOUR_OF_DAY), (byte) calendar.get(Calendar.MINUTE), (byte) calendar.get(Calendar.SECOND)}, length);
    }

    /** The bio records' order: minute, hour, the two date bytes swapped, then second. */
    private static byte[] wireTime(long time) {
        byte[] raw = raw(time, 5);
        return new byte[]{raw[3], raw[2], raw[1], raw[0], raw[4]};
    }

    private static long time(byte[] value, int offset, int length) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2000 + ((value[offset] & 0xFF) >> 1), ((value[offset] & 1) << 3 | (value[offset + 1] & 0xFF) >> 5) - 1,
                value[offset + 1] & 0x1F, length > 2 ? value[offset + 2] : 0, length > 3 ? value[offset + 3] : 0, length > 4 ? value[offset + 4] : 0);
        return calendar.getTimeInMillis();
    }
}
