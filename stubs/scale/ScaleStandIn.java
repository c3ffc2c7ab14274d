/*
 * Stand-in for the Bluetooth kitchen scale, which is a device and is not rebuilt here. It plays the
 * scale on Robolectric's Bluetooth shadows, for the tests and the start program: it advertises a
 * name and an address, takes the app's GATT connection, sends weight packets in the app's protocol
 * (see ../shared/PROJECT.md) from the grams put on it, zeroes itself on "tare" and answers
 * "battery" with a battery packet. The service and characteristic UUIDs are random: the app looks
 * for properties, not UUIDs.
 */
package scale;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScaleStandIn {
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String name;
    public final String address;
    /** Every command the app wrote, in order. */
    public final List<String> commands = new CopyOnWriteArrayList<>();
    private final int decimals;
    private final BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic notifyCharacteristic = new BluetoothGattCharacteristic(UUID.randomUUID(),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final BluetoothGattCharacteristic commandCharacteristic = new BluetoothGattCharacteristic(UUID.randomUUID(),
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private double grams;
    private double zero;
    private int batteryLevel = 100;

    public ScaleStandIn(String name, String address, int decimals) {
        this.name = name;
        this.address = address;
        this.decimals = decimals;
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyCharacteristic);
        service.addCharacteristic(commandCharacteristic);
    }

    /** Comes in range: a scan that runs now or starts later finds it. */
    public void advertise() {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::accept);
        ScanResult result = new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : new ArrayList<>(scanner.getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Takes the connection the app opened; the link comes up a moment later, as a real one does. */
    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        appCallback = shadowGatt.getGattCallback();
        shadowGatt.setGattCallback(new Link());
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notifyCharacteristic);
        new Handler(Looper.getMainLooper()).post(() -> shadowGatt.notifyConnection(address));
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** Switches the scale off: the link drops and it no longer advertises its name. */
    public void switchOff() {
        shadowOf(device).setName(null);
        shadowOf(gatt).notifyDisconnection(address);
    }

    /** Puts a load of the given grams on the pan; the scale sends the new reading. */
    public void weigh(double grams) {
        this.grams = grams;
        sendWeight();
    }

    public void setBatteryLevel(int level) {
        batteryLevel = level;
    }

    private void sendWeight() {
        double net = grams - zero;
        long count = Math.round(Math.abs(net) * Math.pow(10, decimals));
        send(new byte[]{(byte) 0xAA, (byte) (decimals << 4 | (net < 0 ? 1 : 0)),
                (byte) count, (byte) (count >> 8), (byte) (count >> 16), (byte) 0xCC, (byte) 0xCC, (byte) 0xCC});
    }

    private void send(byte[] packet) {
        notifyCharacteristic.setValue(packet);
        appCallback.onCharacteristicChanged(gatt, notifyCharacteristic);
    }

    /** The scale's side of the link: hands every event on to the app and acts on its commands. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            appCallback.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            appCallback.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            appCallback.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            appCallback.onCharacteristicWrite(g, characteristic, status);
            String command = new String(characteristic.getValue(), StandardCharsets.US_ASCII);
            commands.add(command);
            if (command.equals("tare")) {
                zero = grams;
                sendWeight();
            } else if (command.equals("battery")) {
                send(new byte[]{(byte) 0xBB, (byte) batteryLevel});
            }
        }
    }
}
