package reflex.baking.scale;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import scale.ScaleStandIn;

/** Starts the app as a phone would, for the tests and the start program. */
public final class ScaleApp {
    public static final String ADDRESS = "00:11:22:33:44:55";

    private ScaleApp() {
    }

    /** Permissions granted, Bluetooth and location on. */
    public static void preparePhone() {
        Application app = RuntimeEnvironment.getApplication();
        // Both Bluetooth and location permissions are granted, so scanPermissions is met at any
        // SDK level.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Bluetooth is on, so startBluetooth scans instead of asking to enable it.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
    }

    private static ActivityController<MainActivity> current;

    public static MainActivity launch() {
        // setup runs create, start and resume; idle then runs what they posted.
        current = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return current.get();
    }

    /** Closes the app and starts it again. */
    public static MainActivity restart() {
        // Runs in lifecycle order, and destroy closes the GATT connection. Preferences belong to
        // the application and survive.
        current.pause().stop().destroy();
        return launch();
    }

    /** Brings a scale of that name in range and lets the app connect to it. */
    public static ScaleStandIn connect(String name, int decimals) {
        ScaleStandIn scale = new ScaleStandIn(name, ADDRESS, decimals);
        // advertise puts the scale in scan results; idle lets the connection and its callbacks
        // run.
        scale.advertise();
        idle();
        return scale;
    }

    /** Taps the unit label with that id and picks the unit at that position of its dialog. */
    public static void chooseUnit(MainActivity activity, int unitLabelId, int position) {
        activity.findViewById(unitLabelId).performClick();
        // The dialog the click just opened.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Row i of the drawer menu, as the drawer shows it. */
    public static View menuRow(MainActivity activity, int i) {
        ListView menu = activity.findViewById(R.id.list_menu);
        return menu.getAdapter().getView(i, null, menu);
    }

    public static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs what the main thread has queued, and the next frame's layout. */
    public static void idle() {
        // Advances the main looper's clock by 20 ms, running everything that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The texts of the visible text views and buttons under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        // A view that is not visible hides its whole subtree.
        if (root.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Buttons are TextViews, so their labels count. Empty texts are skipped.
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }
}
