package com.zenrivo.zenrivo.bluetooth;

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
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * The GATT connection to one Bluetooth LE device. Its events reach the screen through
 * OnServiceDiscoverListener and OnDataAvailableListener.
 */
public class BluetoothLeClass {
    private static final String TAG = "BluetoothLeClass";
    /** The descriptor that switches a characteristic's notifications on and off. */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");

    public interface OnServiceDiscoverListener {
        void onServiceDiscover(BluetoothGatt gatt);
    }

    public interface OnDataAvailableListener {
        void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

        /** A notified change of the characteristic's value. */
        void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    private final Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;
    /**
     * True from a read or descriptor write until its answer arrives; the answer may come before
     * the request call returns, so a request keeps it set only while it is still unanswered.
     */
    private volatile boolean mBusy = false;
    private OnServiceDiscoverListener mOnServiceDiscoverListener;
    private OnDataAvailableListener mOnDataAvailableListener;

    public BluetoothLeClass(Context context) {
        mContext = context;
    }

    public void setOnServiceDiscoverListener(OnServiceDiscoverListener listener) {
        mOnServiceDiscoverListener = listener;
    }

    public void setOnDataAvailableListener(OnDataAvailableListener listener) {
        mOnDataAvailableListener = listener;
    }

    /**
     * Android calls these methods on a binder thread, not the main thread, so listeners that touch
     * views must post to the main thread.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // Services are discovered again after every connection. The listener hears about
                // them only when discovery succeeds.
                Log.i(TAG, "Connected, discovering services: " + gatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect leaves mBluetoothGatt set. Only close() releases it.
                Log.i(TAG, "Disconnected");
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && mOnServiceDiscoverListener != null) {
                mOnServiceDiscoverListener.onServiceDiscover(gatt);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The flag is cleared before the listener runs, so a read started from the listener
            // sets it again and stays set.
            mBusy = false;
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onCharacteristicWrite(gatt, characteristic);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Any answer clears the flag, whatever its status.
            mBusy = false;
        }
    };

    /**
     * False when the device has no Bluetooth.
     */
    public boolean initialize() {
        // getSystemService can return null where the system has no Bluetooth service.
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            mBluetoothAdapter = manager.getAdapter();
        }
        return mBluetoothAdapter != null;
    }

    /**
     * Connects to the device at address, reusing the connection to the same device.
     */
    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        // For the same address, the kept connection is reconnected instead of a second one being
        // opened.
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            return mBluetoothGatt.connect();
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // With autoConnect false this is a direct connection attempt, not a wait for the device to
        // come into range.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            // The GATT object is kept so that connect() to the same address can reuse it.
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            // Nulling the field makes connect() open a new connection and turns the request
            // methods into no-ops.
            mBluetoothGatt = null;
        }
    }

    /**
     * The services found on the connected device; null with no connection.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // The list stays empty until service discovery has finished.
        return mBluetoothGatt == null ? null : mBluetoothGatt.getServices();
    }

    /**
     * Switches the characteristic's notifications, on the device too where it has the
     * configuration descriptor.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothGatt == null) {
            return;
        }
        // The local switch only routes notifications to onCharacteristicChanged. The device sends
        // them only after the descriptor is written.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            // The flag is set before the call because onDescriptorWrite may clear it before
            // writeDescriptor returns.
            mBusy = true;
            // An answer that already came keeps the flag false. A write that was not started
            // clears it, since no answer will come.
            mBusy = mBluetoothGatt.writeDescriptor(descriptor) && mBusy;
        }
    }

    /**
     * Asks for the characteristic's value; it arrives in onCharacteristicRead.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null) {
            return;
        }
        mBusy = true;
        // The same ordering as the descriptor write: set first, and keep it only while the read is
        // queued and unanswered.
        mBusy = mBluetoothGatt.readCharacteristic(characteristic) && mBusy;
    }

    /**
     * Waits until the last read or descriptor write is answered, at most ms milliseconds.
     */
    public void waitIdle(int ms) {
        // The wait sleeps the calling thread in 10 ms steps. A value of 0 or less returns at once,
        // and an interrupt ends the wait early.
        long end = System.currentTimeMillis() + ms;
        while (mBusy && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
