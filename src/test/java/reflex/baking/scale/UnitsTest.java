/*
 * Checks weight units beyond grams. The region saved in preferences before launch decides which
 * units the picker offers. Readings are compared in honey volume units, regional units and the two
 * dual-mode displays, with units chosen by number through ScaleApp.chooseUnit.
 */
package reflex.baking.scale;

import static org.junit.Assert.assertEquals;
import static reflex.baking.scale.ScaleApp.text;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import scale.ScaleStandIn;

@RunWith(RobolectricTestRunner.class)
public class UnitsTest {
    MainActivity activity;
    ScaleStandIn scale;

    /**
     * commit writes synchronously, so the region is stored before launch reads it.
     */
    private void start(String region) {
        ScaleApp.preparePhone();
        RuntimeEnvironment.getApplication().getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE)
                .edit().putString(Constant.PREF_COUNTRY, region).commit();
        activity = ScaleApp.launch();
        scale = ScaleApp.connect("SC02", 1);
    }

    /**
     * Weighs first and then picks the unit, so the returned text is the current load converted to
     * that unit.
     */
    private String weighIn(double grams, int unit) {
        scale.weigh(grams);
        ScaleApp.chooseUnit(activity, R.id.tvUnit, unit);
        return text(activity, R.id.tvWeightReading);
    }

    @Test
    public void honeyUnitsShowTheirOwnUnit() {
        start("United States");
        // Unit 18 shows as tbs: 215 g gives 10.00, so 21.5 g each; unit 19, a cup, is 340 g.
        assertEquals("10.00", weighIn(215, 18));
        assertEquals("tbs", text(activity, R.id.tvUnit));
        assertEquals("1.00", weighIn(340, 19));
        assertEquals("cup", text(activity, R.id.tvUnit));
        assertEquals("0.500", weighIn(500, Constant.UNIT_KG));
    }

    @Test
    public void unitListHasTheRegionalUnitsOnlyInChineseRegions() {
        start("United States");
        activity.findViewById(R.id.tvUnit).performClick();
        // start runs twice, each time with a new launch, so the latest dialog is the picker of the
        // current activity; the United States region lists 20 units.
        assertEquals(20, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).getCount());
        start("台灣");
        activity.findViewById(R.id.tvUnit).performClick();
        // The 台灣 region lists 29 units, 9 more than the United States.
        assertEquals(29, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).getCount());
    }

    @Test
    public void regionalUnitInSingleAndDualMode() {
        start("中国");
        // Unit 24 is 37.5 g (375 → 10.00), unit 25 is 37.8 g (37.8 → 1.00) and unit 22 is 3.75 g
        // (37.5 → 10.00).
        assertEquals("10.00", weighIn(375, 24));
        assertEquals("1.00", weighIn(37.8, 25));
        assertEquals("10.00", weighIn(37.5, 22));

        activity.findViewById(R.id.btn_dual_mode_on).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_dual_mode).getVisibility());
        ScaleApp.chooseUnit(activity, R.id.tvunit_left_dual, 24);
        ScaleApp.chooseUnit(activity, R.id.tvunit_right_dual, Constant.UNIT_OZ);
        scale.weigh(750);
        ScaleApp.idle();
        // 750 g in unit 24 is 750 / 37.5 = 20.00; in ounces it is 750 / 28.3495 ≈ 26.455.
        assertEquals("20.00", text(activity, R.id.tv_weight_left_dual));
        assertEquals("tae", text(activity, R.id.tvunit_left_dual));
        assertEquals("26.455", text(activity, R.id.tv_weight_right_dual));
        ScaleApp.chooseUnit(activity, R.id.tvunit_left_dual, 22);
        // Changing the left unit converts the same load again: 750 / 3.75 = 200.00.
        assertEquals("200.00", text(activity, R.id.tv_weight_left_dual));

        activity.findViewById(R.id.btnTare_dual_mode).performClick();
        // The dual-mode tare zeroes both sides, each with its own unit's decimals.
        assertEquals("0.00", text(activity, R.id.tv_weight_left_dual));
        assertEquals("0.000", text(activity, R.id.tv_weight_right_dual));

        activity.findViewById(R.id.btn_dual_mode_off).performClick();
        // Turning dual mode off hides the layout as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_dual_mode).getVisibility());
    }
}
