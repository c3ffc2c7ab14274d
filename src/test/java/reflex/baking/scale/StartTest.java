/*
 * Checks what the app does at launch: the scale screen, the 13-row menu drawer, a buy popup shown
 * only on the first start, and the prompts when Bluetooth or location is off. @Before only
 * prepares the phone, so each test can change system services before it launches the app itself.
 * Dialogs are read through ShadowDialog and flattened to their texts.
 */
package reflex.baking.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import reflex.baking.scale.BakingScale.BakingScaleFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void preparePhone() {
        ScaleApp.preparePhone();
    }

    /**
     * ShadowDialog keeps every dialog ever shown, so only the ones still showing are kept, each
     * turned into the list of its texts.
     */
    private static List<String> shownDialogTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                texts.add(ScaleApp.texts(dialog.getWindow().getDecorView()).toString());
            }
        }
        return texts;
    }

    @Test
    public void launchShowsTheScaleScreenAndTheMenuDrawer() {
        MainActivity activity = ScaleApp.launch();
        // The container starts with the baking scale screen.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BakingScaleFragment);
        assertEquals("Tare", ScaleApp.text(activity, R.id.btnTare));
        assertEquals(13, ((ListView) activity.findViewById(R.id.list_menu)).getAdapter().getCount());
        activity.findViewById(R.id.btnMenu).performClick();
        View root = activity.getWindow().getDecorView();
        // DrawerLayout advances its slide-in from computeScroll, which runs while drawing. So each
        // 16 ms of looper time is followed by a draw, and 60 frames give close to one second.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        assertTrue(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void buyScalePopupShowsOnceOnFirstStart() {
        ScaleApp.launch();
        // On a first start exactly one dialog is up: the buy popup with its title and two buttons.
        assertEquals("[[Buy a baking scale, Maybe later, Learn More]]", shownDialogTexts().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ScaleApp.idle();
        assertEquals("[]", shownDialogTexts().toString());
        // After the popup is dismissed, a fresh start shows no popup again.
        ScaleApp.restart();
        assertEquals("[]", shownDialogTexts().toString());
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() {
        Context app = RuntimeEnvironment.getApplication();
        // Disabling the shadow adapter before launch makes the app ask for Bluetooth to be turned
        // on.
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(false);
        // The request comes from startActivityForResult on the launched activity and carries the
        // app's own request code.
        ShadowActivity.IntentForResult request = shadowOf(ScaleApp.launch()).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(Constant.REQUEST_ENABLE_BT, request.requestCode);
    }

    @Test
    public void locationOffShowsTheLocationAlert() {
        Context app = RuntimeEnvironment.getApplication();
        // With location services off, launch raises an alert asking for location to be turned on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        ScaleApp.launch();
        assertTrue(shownDialogTexts().toString().contains("Please turn on location"));
    }
}
