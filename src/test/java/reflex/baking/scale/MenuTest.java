/*
 * Robolectric tests that drive the drawer menu and its pickers through real views. Before each
 * test, ScaleApp grants the permissions, turns Bluetooth and location on and launches
 * MainActivity. The helpers build menu rows through the adapter's getView and click them, then
 * idle the main looper so queued fragment transactions and UI work finish before the asserts. Rows
 * are addressed by their positions in the menu that MainActivity.onCreate builds. Results are
 * checked in stored preferences, row texts, window flags and the commands a ScaleStandIn received.
 */
package reflex.baking.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static reflex.baking.scale.ScaleApp.menuRow;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import reflex.baking.scale.CountryPicker.CountryAdapter;
import reflex.baking.scale.Menu.MenuObject;
import reflex.baking.scale.Menu.Menu_ListAdapter;
import scale.ScaleStandIn;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    MainActivity activity;
    SharedPreferences preferences;

    @Before
    public void start() {
        ScaleApp.preparePhone();
        activity = ScaleApp.launch();
        preferences = activity.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE);
    }

    /**
     * The row is a fresh view from the adapter, so the click runs the listener the adapter
     * attached to that view.
     */
    private void tapRowButton(int row, int buttonId) {
        menuRow(activity, row).findViewById(buttonId).performClick();
        ScaleApp.idle();
    }

    private void pick(int listId, int position) {
        ListView list = activity.findViewById(listId);
        // The position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private String rowButton(int row) {
        return ((Button) menuRow(activity, row).findViewById(R.id.btnButton)).getText().toString();
    }

    @Test
    public void languagePickerDoneStoresTheLanguage() {
        tapRowButton(1, R.id.btnButton);
        // Position 3 of the language list is expected to store "nl" and show Dutch.
        pick(R.id.list_language, 3);
        activity.findViewById(R.id.btn_done_lang).performClick();
        ScaleApp.idle();
        assertEquals("nl", preferences.getString(Constant.PREF_LANG_CODE, null));
        assertEquals("Dutch", rowButton(1));
        assertNull(activity.findViewById(R.id.list_language));
    }

    @Test
    public void languagePickerBackChangesNothing() {
        // The scale reads 120 before tare, so the history total shows whether the scale screen
        // kept its state under the picker.
        ScaleApp.connect("SC02", 0).weigh(120);
        ScaleApp.idle();
        activity.findViewById(R.id.btnTare).performClick();
        tapRowButton(1, R.id.btnButton);
        pick(R.id.list_language, 3);
        activity.findViewById(R.id.btn_back_lang).performClick();
        ScaleApp.idle();
        assertNull(preferences.getString(Constant.PREF_LANG, null));
        assertEquals("English", rowButton(1));
        assertNull(activity.findViewById(R.id.list_language));
        assertEquals("120 g", ScaleApp.text(activity, R.id.tvTotalHistory));
    }

    @Test
    public void regionPickerSearchesAndStoresTheRegion() {
        tapRowButton(2, R.id.btnButton);
        ((EditText) activity.findViewById(R.id.edit_search_region)).setText("台");
        ListView list = activity.findViewById(R.id.list_region);
        // The one typed character narrows the list to a single match, which then sits at position
        // 0.
        assertEquals(1, list.getAdapter().getCount());
        pick(R.id.list_region, 0);
        activity.findViewById(R.id.btn_done_region).performClick();
        ScaleApp.idle();
        assertEquals("台灣", preferences.getString(Constant.PREF_COUNTRY, null));
        assertEquals("台灣", rowButton(2));
        // The stored name is one of the three that isChinaSpecific accepts.
        assertTrue(activity.isChinaSpecific());
    }

    @Test
    public void regionPickerShowsTheWwListForThatLogin() {
        preferences.edit().putString(Constant.PREF_LOGIN, "ww").commit();
        tapRowButton(2, R.id.btnButton);
        assertEquals(15, ((ListView) activity.findViewById(R.id.list_region)).getAdapter().getCount());
        activity.findViewById(R.id.btn_back_region).performClick();
        ScaleApp.idle();
        // Back with no row tapped leaves no region stored.
        assertNull(preferences.getString(Constant.PREF_COUNTRY, null));
    }

    @Test
    public void onlineRegionListReloadReplacesItsRows() throws JSONException {
        ArrayList<JSONObject> fresh = new ArrayList<>();
        for (String name : new String[]{"Canada", "France", "Japan"}) {
            fresh.add(new JSONObject().put("en", name));
        }
        // The adapter starts with two of the three rows; after reload and an empty filter it must
        // show all three, and the caller's list must still hold three.
        CountryAdapter adapter = new CountryAdapter(activity, 0, new ArrayList<>(fresh.subList(0, 2)), true);
        adapter.reload(fresh, true, 0);
        adapter.filter("");
        assertEquals(3, adapter.getCount());
        assertEquals(3, fresh.size());
    }

    @Test
    public void preventLockTogglesAndKeepsTheScreenOn() {
        tapRowButton(3, R.id.btnButton);
        assertTrue(preferences.getBoolean(Constant.PREF_PREVENTAUTOLOCK, false));
        assertEquals("on", rowButton(3));
        int keepScreenOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(keepScreenOn, activity.getWindow().getAttributes().flags & keepScreenOn);
        // The flag must survive a restart because onCreate reapplies the stored setting; the next
        // line restarts again to keep a live activity for the rest of the test.
        assertEquals(keepScreenOn, ScaleApp.restart().getWindow().getAttributes().flags & keepScreenOn);
        activity = ScaleApp.restart();
        tapRowButton(3, R.id.btnButton);
        assertEquals("off", rowButton(3));
        assertEquals(0, activity.getWindow().getAttributes().flags & keepScreenOn);
    }

    @Test
    public void scaleSettingsRowsSendTheirCommands() {
        ScaleStandIn scale = ScaleApp.connect("SC02", 0);
        tapRowButton(5, R.id.btn_seg_s3);
        tapRowButton(6, R.id.btn_seg_t2);
        tapRowButton(7, R.id.btnButton);
        assertEquals(Arrays.asList("shutoff3", "transmission2", "buzzer"), scale.commands);
    }

    @Test
    public void scaleTestRowShowsTheTestReading() {
        // Row 8 is the scale test, which needs no connected scale.
        tapRowButton(8, R.id.btnButton);
        assertEquals("16.610", ScaleApp.text(activity, R.id.tvWeightReading));
    }

    @Test
    public void menuRebuiltWithoutHeadersShowsItemRows() {
        Menu_ListAdapter menu = (Menu_ListAdapter) ((ListView) activity.findViewById(R.id.list_menu)).getAdapter();
        // After clear, position 0 holds an item instead of a header, and it must still render as
        // the language row.
        menu.clear();
        menu.addItem(new MenuObject("MENU_LANGUAGE"));
        assertEquals("English", rowButton(0));
    }

    @Test
    public void linkRowsOpenTheirPages() {
        // Rows 9 and 11 open pages, and row 12 shows the version label and number.
        menuRow(activity, 9).performClick();
        assertEquals("https://scale-vendor.example/special-offers/", shadowOf(activity).getNextStartedActivity().getDataString());
        menuRow(activity, 11).performClick();
        Intent support = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        assertEquals("https://scale-vendor.example/support/", support.getDataString());
        assertEquals("[Version, 1.19(19)]", ScaleApp.texts(menuRow(activity, 12)).toString());
    }
}
