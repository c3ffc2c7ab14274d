/*
 * Checks the scale connection end to end. Each test launches MainActivity under Robolectric,
 * connects a scale object through ScaleApp, puts loads on it and reads the views that the weight
 * packets update. ScaleApp.idle runs queued main-looper work, so a packet's effects reach the
 * screen before the assertions. Some tests feed raw packets straight into
 * smartchefScale01ReadValueForCharacteristic. Others check the commands the app writes to the
 * scale, the status icon, the battery callback, the timer threads and the log file.
 */
package reflex.baking.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static reflex.baking.scale.ScaleApp.text;

import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import reflex.baking.scale.BakingScale.BakingScaleFragment;
import reflex.baking.scale.IDUtils.HexUtil;
import reflex.baking.scale.IDUtils.IDUtilityManager;
import scale.ScaleStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScaleConnectionTest {
    MainActivity activity;

    @Before
    public void start() {
        ScaleApp.preparePhone();
        activity = ScaleApp.launch();
    }

    /**
     * Reads the resource id the status ImageView's drawable was created from, so icons compare as
     * R.drawable ids.
     */
    private int statusIcon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.img_blue_status)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void readingShowsInGramsAndInTheChosenUnit() {
        ScaleStandIn scale = ScaleApp.connect("SC02", 1);
        assertEquals("SC02", activity.deviceConnected);
        assertEquals(R.drawable.blue_connect, statusIcon());
        scale.weigh(500);
        ScaleApp.idle();
        assertEquals("500.0", text(activity, R.id.tvWeightReading));
        assertEquals("500 g", text(activity, R.id.tv_Top_right));
        // Remaining capacity is the 5000 g capacity minus the load: 5000 − 500 = 4500.0.
        assertEquals("Remaining capacity : 4500.0 g", text(activity, R.id.tvRemainingCapacity));

        ScaleApp.chooseUnit(activity, R.id.tvUnit, Constant.UNIT_LB);
        // Switching units converts the last reading again without a new packet: 500 / 453.592 ≈
        // 1.102 lb.
        assertEquals("1.102", text(activity, R.id.tvWeightReading));
        assertEquals("lb", text(activity, R.id.tvUnit));

        scale.weigh(6000);
        ScaleApp.idle();
        // 6000 g is above the 5000 g capacity, so the reading turns to the overload text.
        assertEquals("overload", text(activity, R.id.tvWeightReading));

        activity.smartchefScale01ReadValueForCharacteristic(HexUtil.hexStringToBytes("aa00640000cccccc"), "66:55:44:33:22:11");
        // A later packet fed in directly does not clear the overload text.
        assertEquals("overload", text(activity, R.id.tvWeightReading));
    }

    @Test
    public void chosenUnitIsRestoredAtTheNextStart() {
        ScaleApp.chooseUnit(activity, R.id.tvUnit, Constant.UNIT_KG);
        // restart builds a new MainActivity, so the unit chosen on the old one has to come back
        // from saved state.
        MainActivity next = ScaleApp.restart();
        ScaleApp.connect("SC02", 0).weigh(1500);
        ScaleApp.idle();
        // 1500 g in kilograms shows with three decimals: 1.500.
        assertEquals("1.500", text(next, R.id.tvWeightReading));
        assertEquals("kg", text(next, R.id.tvUnit));
    }

    @Test
    public void tareRecordsTheNetWeightInTheHistory() {
        ScaleStandIn scale = ScaleApp.connect("SC02", 1);
        scale.weigh(150.5);
        ScaleApp.idle();
        activity.findViewById(R.id.btnTare).performClick();
        assertEquals("0.0", text(activity, R.id.tvWeightReading));
        scale.weigh(250.5);
        ScaleApp.idle();
        activity.findViewById(R.id.btnTare).performClick();
        // The history holds rounded net weights. The first tare stores 150.5 g as 151.0 g and the
        // second stores 250.5 − 150.5 = 100.0 g, which together make 251.0 g.
        assertEquals("251.0 g", text(activity, R.id.tvTotalHistory));
        ScaleApp.idle();
        assertEquals("[151.0 g, 100.0 g]", ScaleApp.texts(activity.findViewById(R.id.recyclerview_TareHistory)).toString());

        activity.findViewById(R.id.btnClear).performClick();
        // Clear empties the history, so the total falls back to 0.0 g.
        assertEquals("0.0 g", text(activity, R.id.tvTotalHistory));
    }

    @Test
    public void tareWorksWhereTheDecimalMarkIsAComma() {
        // The default locale is global to the JVM, so the old value is saved and restored in
        // finally; otherwise later tests in the same process would format with a comma.
        Locale phoneLocale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            ScaleApp.connect("SC02", 1).weigh(150.5);
            ScaleApp.idle();
            activity.findViewById(R.id.btnTare).performClick();
            // Under the German locale the same 150.5 g tare is formatted with a decimal comma.
            assertEquals("151,0 g", text(activity, R.id.tvTotalHistory));
        } finally {
            Locale.setDefault(phoneLocale);
        }
    }

    @Test
    public void tareOnNutridiskIsDoneByTheScale() {
        // For this scale name the app writes a tare command instead of taring itself. The scale
        // records the command, zeroes on it and sends a new reading.
        ScaleStandIn scale = ScaleApp.connect("nutridisk", 0);
        scale.weigh(300);
        ScaleApp.idle();
        activity.findViewById(R.id.btnTare).performClick();
        ScaleApp.idle();
        assertTrue(scale.commands.contains("tare"));
        // With zero decimals the zeroed reading shows as "0", and the 300 g on the pan goes into
        // the history.
        assertEquals("0", text(activity, R.id.tvWeightReading));
        assertEquals("300 g", text(activity, R.id.tvTotalHistory));
    }

    /** The scale screen, recording what the battery callback receives. */
    public static class BatteryScreen extends BakingScaleFragment {
        /**
         * -1 marks that no callback has come yet; volatile lets the test thread see a write made
         * on another thread.
         */
        volatile int level = -1;

        @Override
        public void notificationBatteryStatusUpdate(int level) {
            // Only records the level; the base screen's own handling is skipped.
            this.level = level;
        }
    }

    @Test
    public void batteryIsAskedEveryEightSecondsAndReachesTheScreen() throws InterruptedException {
        BatteryScreen screen = new BatteryScreen();
        // commitNow puts the recording screen into the container synchronously, before the scale
        // connects.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, screen).commitNow();
        ScaleStandIn scale = ScaleApp.connect("nutriscale", 0);
        scale.setBatteryLevel(57);
        // Polls in real time for up to 120 × 100 ms = 12 s until the app has written "battery";
        // the scale answers that command at once with a battery packet.
        for (int i = 0; i < 120 && !scale.commands.contains("battery"); i++) {
            Thread.sleep(100);
        }
        // Runs the main looper so the battery packet's handling reaches the screen callback.
        ScaleApp.idle();
        assertEquals(57, screen.level);
    }

    private static long timerThreads() {
        // java.util.Timer threads are named "Timer-" plus a number by default, so this counts the
        // live timers in the JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void batteryTimerStopsWithTheScreen() throws InterruptedException {
        // The baseline is taken while the first activity and its timer are running.
        long timers = timerThreads();
        ScaleApp.restart();
        // Waits up to 50 × 20 ms = 1 s for the old screen's timer to end after the restart.
        for (int i = 0; i < 50 && timerThreads() > timers; i++) {
            Thread.sleep(20);
        }
        // The new activity may start its own timer, but the old one must be gone, so the count may
        // not rise above the baseline.
        assertTrue(timerThreads() <= timers);
    }

    @Test
    public void disconnectShowsTheDisconnectedIconAndScansAgain() {
        ScaleStandIn scale = ScaleApp.connect("smartchef01", 0);
        // switchOff clears the advertised name and reports the link as down.
        scale.switchOff();
        ScaleApp.idle();
        assertEquals(R.drawable.red_disconnect, statusIcon());
        assertEquals("", activity.deviceConnected);
        // The app scans again after the drop, so a scale that starts advertising connects without
        // a restart.
        ScaleApp.connect("SC02", 0);
        assertEquals("SC02", activity.deviceConnected);
    }

    @Test
    public void otherDevicesAreNotConnected() {
        // A device with an unrecognised name is found by the scan but never connected.
        ScaleStandIn other = ScaleApp.connect("headphones", 0);
        assertEquals("", activity.deviceConnected);
        assertTrue(!other.isConnected());
    }

    @Test
    public void packetRules() {
        // Raw packets go straight into the parser with an empty address, bypassing Bluetooth.
        activity.smartchefScale01ReadValueForCharacteristic(HexUtil.hexStringToBytes("aa11d20400cccccc"), "");
        assertEquals("-123.4", text(activity, R.id.tvWeightReading));
        activity.smartchefScale01ReadValueForCharacteristic(HexUtil.hexStringToBytes("aa2039300000"), "");
        assertEquals("123.45", text(activity, R.id.tvWeightReading));
        // readingDecimal keeps the decimal count taken from the latest packet.
        assertEquals(2, activity.readingDecimal);
        activity.smartchefScale01ReadValueForCharacteristic(HexUtil.hexStringToBytes("aa30e24000cccccc"), "");
        assertEquals("16.610", text(activity, R.id.tvWeightReading));
        activity.smartchefScale01ReadValueForCharacteristic(HexUtil.hexStringToBytes("cc30e24000cccccc"), "");
        activity.smartchefScale01ReadValueForCharacteristic(HexUtil.hexStringToBytes("aa"), "");
        // The two malformed packets are dropped, so the display keeps 16.610.
        assertEquals("16.610", text(activity, R.id.tvWeightReading));
    }

    @Test
    public void scaleAddressAndCapacityAreLoggedOncePerScale() throws Exception {
        ScaleStandIn scale = ScaleApp.connect("SC02", 0);
        // Two readings come from the same scale to show that the address and capacity line is
        // written only once.
        scale.weigh(10);
        scale.weigh(20);
        ScaleApp.idle();
        File log = new File(IDUtilityManager.getAppFolderPath(), MyApplication.logFileName);
        String expected = "MAC: " + ScaleApp.ADDRESS + " capacity: 5000 g";
        // Polls for up to 50 × 100 ms = 5 s until the line appears, since the file may be written
        // after idle returns.
        for (int i = 0; i < 50 && !(log.exists() && Files.readString(log.toPath()).contains(expected)); i++) {
            Thread.sleep(100);
        }
        // The whole trimmed file is compared rather than checked with contains, so a second copy
        // of the line fails the test.
        assertEquals(expected, Files.readString(log.toPath(), StandardCharsets.UTF_8).trim());
    }
}
