/*
 * Hosts the drawer menu and the scale screen and keeps the Bluetooth LE link to a scale. onCreate
 * builds the menu, adds the scale fragment and calls startBluetooth, which handles permissions,
 * then the Bluetooth switch, then a scan. The first advertiser whose name is in SCALE_NAMES is
 * connected, and each notifying characteristic is then subscribed, one descriptor write at a time.
 * Notification packets are parsed on the UI thread and handed to the registered ActivityListener,
 * with the last weight and address kept. A disconnect clears the link and starts a new scan, while
 * drawer taps open a picker fragment or send a text command.
 */
package reflex.baking.scale;

import android.Manifest;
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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.elvishew.xlog.LogLevel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import reflex.baking.scale.BakingScale.BakingScaleFragment;
import reflex.baking.scale.CountryPicker.CountryPickerFragment;
import reflex.baking.scale.IDUtils.HexUtil;
import reflex.baking.scale.LanguagePicker.LanguagePickerFragment;
import reflex.baking.scale.LanguagePicker.LocalizationHelper;
import reflex.baking.scale.Menu.MenuListener;
import reflex.baking.scale.Menu.MenuObject;
import reflex.baking.scale.Menu.Menu_ListAdapter;

/**
 * Hosts the scale screen and the settings drawer, and keeps the Bluetooth LE connection to the
 * scale: weight packets go to the current screen through ActivityListener.
 */
public class MainActivity extends AppCompatActivity implements MenuListener {
    /**
     * A device with no advertised name never matches, because the list holds no null.
     */
    private static final List<String> SCALE_NAMES = Arrays.asList("SC02", "smartchef01", "nutridisk", "nutriscale");
    /**
     * The standard Client Characteristic Configuration descriptor, written to switch notifications
     * on.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Passed unchanged with every weight update to the listener.
     */
    private static final int SCALE_CAPACITY = 5000;

    public DrawerLayout drawerLayout;
    public String deviceConnected = "";
    public boolean isConnected;
    public boolean isSpeakerEnabled;
    /**
     * Decimal count of the last weight packet, e.g. 2 when its second byte is 0x21.
     */
    public int readingDecimal;
    /**
     * Loaded from a preference in onCreate, 0 when none is stored, and replaced by convertUnit.
     */
    public int currentUnitType;

    private ActivityListener activityListener;
    private Menu_ListAdapter menuAdapter;
    private SharedPreferences preferences;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Descriptors found during service discovery and not yet written; one is taken off per
     * descriptor write.
     */
    private final ArrayDeque<BluetoothGattDescriptor> pendingDescriptors = new ArrayDeque<>();
    /**
     * Set just before startScan and cleared once a scale is found, so a scan connects to at most
     * one device.
     */
    private boolean isScanning;
    /**
     * Together with lastMacAddress, resent by convertUnit and used by performMacPosting; it is 0
     * and "" before the first packet.
     */
    private float lastWeightInGram;
    private String lastMacAddress = "";
    /**
     * Kept in memory only, so a newly created activity logs each address again.
     */
    private final Set<String> postedMacAddresses = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferences = getSharedPreferences(Constant.SMARTCHEF_PREF, MODE_PRIVATE);
        currentUnitType = preferences.getInt("com.reflex.ww.smartfoodscale_last_unit", 0);
        // Runs before the UI is built, so the keep-screen-on flag matches the stored setting from
        // the start.
        applyPreventLock();

        drawerLayout = findViewById(R.id.drawer_layout);
        menuAdapter = new Menu_ListAdapter(this, this);
        // Resulting positions are header 0, language 1, region 2, prevent lock 3, header 4, then
        // the eight items at 5 to 12; the tests address rows by these numbers.
        menuAdapter.addSectionHeaderItem(new MenuObject("MENU_TITLE"));
        for (String name : new String[]{"MENU_LANGUAGE", "MENU_REGION", "MENU_PREVENT_LOCK"}) {
            menuAdapter.addItem(new MenuObject(name));
        }
        menuAdapter.addSectionHeaderItem(new MenuObject("MENU_TITLE4"));
        for (String name : new String[]{"MENU_SHUTOFFTIME", "MENU_TRANSMISSION", "MENU_BUZZER", "Scale Test",
                "MENU_ONLINESHOPPING", "MENU_TUTORIAL", "MENU_SUPPORT", "MENU_VERSION"}) {
            menuAdapter.addItem(new MenuObject(name));
        }
        ((ListView) findViewById(R.id.list_menu)).setAdapter(menuAdapter);

        // On recreation the fragment manager restores the existing scale fragment, so one is added
        // only on a first start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new BakingScaleFragment()).commit();
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        startBluetooth();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BluetoothLeScanner scanner = bluetoothAdapter == null ? null : bluetoothAdapter.getBluetoothLeScanner();
        // Stops an unfinished scan and releases the GATT client so neither outlives the activity.
        if (isScanning && scanner != null) {
            scanner.stopScan(scanCallback);
        }
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
        }
    }

    public void setActivityListener(ActivityListener listener) {
        activityListener = listener;
    }

    //MARK: - Bluetooth LE

    private String[] scanPermissions() {
        // API 31 and later need the two Bluetooth runtime permissions; earlier versions need fine
        // location to scan.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    /**
     * Asks for what is missing (permissions, then Bluetooth on) and scans for the scale once all
     * is there; the answers come back here through onRequestPermissionsResult and onActivityResult.
     */
    private void startBluetooth() {
        // Returns while a scan is running or a GATT client exists, so the repeated calls from the
        // permission, enable and disconnect paths never start a second scan or connection.
        if (bluetoothAdapter == null || isScanning || bluetoothGatt != null) {
            return;
        }
        for (String permission : scanPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // The whole set is requested if any one permission is missing.
                ActivityCompat.requestPermissions(this, scanPermissions(), Constant.REQUEST_DISCOVERY);
                return;
            }
        }
        if (!bluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), Constant.REQUEST_ENABLE_BT);
            return;
        }
        BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
        // No scanner is returned while Bluetooth is off; isScanning then stays false and no scan
        // starts.
        if (scanner != null) {
            isScanning = true;
            scanner.startScan(scanCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was cancelled; a single denial ends here, and nothing
        // asks again until startBluetooth is next called.
        if (requestCode == Constant.REQUEST_DISCOVERY && grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            startBluetooth();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the user refuses the prompt, Bluetooth stays off and no scan runs.
        if (requestCode == Constant.REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            startBluetooth();
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // isScanning also drops results that arrive after stopScan, so only the first matching
            // device is connected.
            if (isScanning && SCALE_NAMES.contains(device.getName())) {
                isScanning = false;
                bluetoothAdapter.getBluetoothLeScanner().stopScan(this);
                // The client is kept at once, so startBluetooth will not scan again while the
                // connection is still forming.
                bluetoothGatt = device.connectGatt(MainActivity.this, false, gattCallback);
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            // GATT callbacks arrive off the main thread, so the state and listener changes are
            // moved onto the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        bluetoothGatt = gatt;
                        deviceConnected = gatt.getDevice().getName();
                        isConnected = true;
                        gatt.discoverServices();
                    } else {
                        // bluetoothGatt must be nulled before startBluetooth, which returns early
                        // while any client is set.
                        gatt.close();
                        bluetoothGatt = null;
                        writeCharacteristic = null;
                        deviceConnected = "";
                        isConnected = false;
                        startBluetooth();
                    }
                    if (activityListener != null) {
                        activityListener.updateBlueToothStatus(isConnected);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Each notifying characteristic of each service is enabled locally and its descriptor
            // queued, and the first writable one found, with or without response, becomes the
            // command target.
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    int properties = characteristic.getProperties();
                    if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        gatt.setCharacteristicNotification(characteristic, true);
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
                        if (descriptor != null) {
                            pendingDescriptors.add(descriptor);
                        }
                    }
                    if (writeCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        writeCharacteristic = characteristic;
                    }
                }
            }
            // Starts the chain, which onDescriptorWrite continues until the queue is empty.
            writeNextDescriptor(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Moves to the next descriptor whatever the status of the last write.
            writeNextDescriptor(gatt);
        }

        // A scale answers one GATT write at a time, so the descriptors are written one after another.
        private void writeNextDescriptor(BluetoothGatt gatt) {
            BluetoothGattDescriptor descriptor = pendingDescriptors.poll();
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Read on the callback thread and parsed on the UI thread.
            final byte[] value = characteristic.getValue();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    smartchefScale01ReadValueForCharacteristic(value, gatt.getDevice().getAddress());
                }
            });
        }
    };

    /**
     * Weight packet: [0] 0xAA, [1] decimals in the high nibble and 1 in the low nibble when
     * negative, [2..4] the count, least significant byte first. Battery packet: [0] 0xBB, [1] level.
     */
    public void smartchefScale01ReadValueForCharacteristic(byte[] value, String macAddress) {
        // Short packets, and any packet while no listener is registered, are dropped without
        // updating the last weight.
        if (value == null || value.length < 2 || activityListener == null) {
            return;
        }
        // An 0xAA packet shorter than five bytes matches neither branch and is ignored.
        if ((value[0] & 0xFF) == 0xAA && value.length >= 5) {
            // The mask removes the sign bits Java extends from a negative byte, so 0xA1 gives 10,
            // not -6.
            readingDecimal = (value[1] >> 4) & 0x0F;
            // Each byte is masked to 0..255 before shifting, so the count is unsigned, up to
            // 16777215; bytes 0x10 0x27 0x00 give 16 + 39*256 = 10000.
            int count = (value[2] & 0xFF) | (value[3] & 0xFF) << 8 | (value[4] & 0xFF) << 16;
            // With readingDecimal 2 a count of 10000 becomes 100.0 g, and a low nibble of 1, as in
            // 0x21, makes it -100.0 g.
            float weightInGram = (float) (count / Math.pow(10, readingDecimal));
            if ((value[1] & 0x0F) == 1) {
                weightInGram = -weightInGram;
            }
            lastWeightInGram = weightInGram;
            lastMacAddress = macAddress;
            activityListener.notificationWeightReadingUpdate(weightInGram, macAddress, SCALE_CAPACITY);
        } else if ((value[0] & 0xFF) == 0xBB) {
            // The level is passed as 0..255.
            activityListener.notificationBatteryStatusUpdate(value[1] & 0xFF);
        }
    }

    /**
     * Without a link or a writable characteristic the command is dropped silently; the text goes
     * out as ASCII bytes.
     */
    public void sendBTCommand(String command) {
        if (isConnected && bluetoothGatt != null && writeCharacteristic != null) {
            writeCharacteristic.setValue(command.getBytes(StandardCharsets.US_ASCII));
            bluetoothGatt.writeCharacteristic(writeCharacteristic);
        }
    }

    public void convertUnit(int unitType, boolean isUserChoice, String unitName) {
        currentUnitType = unitType;
        if (activityListener != null) {
            // Resends the last reading so the current screen redraws it in the new unit.
            activityListener.notificationWeightReadingUpdate(lastWeightInGram, lastMacAddress, SCALE_CAPACITY);
        }
    }

    /**
     * Logs the scale's address with its capacity, once per scale.
     */
    public void performMacPosting(String capacity) {
        // Set.add returns false for an address already logged, so each scale is logged once; an
        // empty address, as after the scale test, is never logged.
        if (!lastMacAddress.isEmpty() && postedMacAddresses.add(lastMacAddress)) {
            MyApplication.globalFilePrinter.println(LogLevel.INFO, Constant.TEXT_LOG,
                    "MAC: " + lastMacAddress + " capacity: " + capacity + " g");
        }
    }

    public boolean isChinaSpecific() {
        // An empty string when no region is stored, which matches none of the three names.
        String region = preferences.getString(Constant.PREF_COUNTRY, "");
        return region.equals("中国") || region.equals("香港 (英語)") || region.equals("台灣");
    }

    public void doLocalizeUI() {
        menuAdapter.notifyDataSetChanged();
        if (activityListener != null) {
            activityListener.languageDidChange();
        }
    }

    /**
     * The title is a fixed constant; the message and button text are taken in the stored app
     * language.
     */
    public void showLocationInfoAlert() {
        new AlertDialog.Builder(this)
                .setTitle(Constant.MSG_REQUIREMENT)
                .setMessage(LocalizationHelper.getLocalizedString(this, R.string.MSG_LOCATION_REQUIRED))
                .setPositiveButton(LocalizationHelper.getLocalizedString(this, R.string.Button_SETTINGS), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void applyPreventLock() {
        // Reads the stored flag on each call, so the same method serves onCreate and the toggle.
        if (preferences.getBoolean(Constant.PREF_PREVENTAUTOLOCK, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void openPicker(Fragment picker) {
        drawerLayout.closeDrawers();
        // Added over the scale screen instead of replacing it, and put on the back stack so Back
        // and the picker's own buttons pop it.
        getSupportFragmentManager().beginTransaction().add(R.id.container, picker).addToBackStack(null).commit();
    }

    //MARK: - MenuListener

    @Override
    public void languageClicked() {
        openPicker(new LanguagePickerFragment());
    }

    @Override
    public void regionClicked() {
        openPicker(new CountryPickerFragment());
    }

    @Override
    public void chatSupportClicked() {
        drawerLayout.closeDrawers();
        // Opens the support page in a Custom Tab tinted with the app colour.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(Color.parseColor(Constant.App_ColorTheme));
        builder.build().launchUrl(this, Uri.parse("https://scale-vendor.example/support/"));
    }

    @Override
    public void defaultUnitClicked(int index) {
    }

    @Override
    public void transmissionModeClicked(int index) {
        drawerLayout.closeDrawers();
        // The index is appended to the text, so index 2 sends "transmission2".
        sendBTCommand("transmission" + index);
    }

    @Override
    public void shutOffTimerClicked(int index) {
        drawerLayout.closeDrawers();
        sendBTCommand("shutoff" + index);
    }

    @Override
    public void memberLoginClicked() {
    }

    @Override
    public void buzzerControlClicked() {
        drawerLayout.closeDrawers();
        sendBTCommand("buzzer");
    }

    @Override
    public void scaleTestClicked() {
        drawerLayout.closeDrawers();
        // Feeds a fixed weight packet through the same parser the notifications use, with an empty
        // address, so it works without a scale.
        smartchefScale01ReadValueForCharacteristic(HexUtil.hexStringToBytes("aa30e24000cccccc"), "");
    }

    @Override
    public void preventPhoneLockWhileActiveClicked() {
        drawerLayout.closeDrawers();
        // Flips the stored flag, applies it to the window and redraws the menu so the row shows
        // the new state.
        preferences.edit().putBoolean(Constant.PREF_PREVENTAUTOLOCK,
                !preferences.getBoolean(Constant.PREF_PREVENTAUTOLOCK, false)).apply();
        applyPreventLock();
        menuAdapter.notifyDataSetChanged();
    }
}
