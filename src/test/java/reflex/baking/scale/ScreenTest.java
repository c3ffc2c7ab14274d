/*
 * Checks the screen controls while an SC02 scale is connected: the light/dark toggle, spoken
 * readings, and the save and buy actions. Icons are read by resource id and texts through
 * ScaleApp.
 */
package reflex.baking.scale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import scale.ScaleStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
    MainActivity activity;
    ScaleStandIn scale;

    @Before
    public void start() {
        ScaleApp.preparePhone();
        activity = ScaleApp.launch();
        // Every test starts already connected, so weigh sends readings straight to the screen.
        scale = ScaleApp.connect("SC02", 0);
    }

    private int icon(int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void colourToggleSwitchesTheScreenAndTheHistoryRows() {
        scale.weigh(100);
        ScaleApp.idle();
        activity.findViewById(R.id.btnTare).performClick();
        ScaleApp.idle();
        RecyclerView history = activity.findViewById(R.id.recyclerview_TareHistory);
        // In the default dark mode, history rows have white text.
        assertEquals(Color.WHITE, ((TextView) history.getChildAt(0)).getCurrentTextColor());

        // The toggle changes the main background and also rows already in the history list, not
        // only new ones.
        activity.findViewById(R.id.btnColorModeToggle).performClick();
        ScaleApp.idle();
        assertEquals(R.drawable.bright_mode_icon, icon(R.id.btnColorModeToggle));
        assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(R.id.mainView).getBackground()).getColor());
        assertEquals(Color.BLACK, ((TextView) history.getChildAt(0)).getCurrentTextColor());

        activity.findViewById(R.id.btnColorModeToggle).performClick();
        ScaleApp.idle();
        assertEquals(R.drawable.dark_mode_icon, icon(R.id.btnColorModeToggle));
        assertEquals(Color.WHITE, ((TextView) history.getChildAt(0)).getCurrentTextColor());
    }

    @Test
    public void speakerSpeaksNewReadings() throws InterruptedException {
        activity.findViewById(R.id.btnSpeakerMode).performClick();
        assertEquals(R.drawable.speaker_active, icon(R.id.btnSpeakerMode));
        // Takes the TextToSpeech instance the app created when speaker mode was switched on.
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The first reading is sent only after just over 3 s of real time have passed since
        // speaker mode came on.
        Thread.sleep(3100);
        scale.weigh(250);
        ScaleApp.idle();
        assertEquals("250 grams", speech.getLastSpokenText());
        scale.weigh(251);
        ScaleApp.idle();
        // A 1 g change right after that is not spoken, so the last spoken text stays at 250 grams.
        assertEquals("250 grams", speech.getLastSpokenText());

        // A second click turns speaker mode off and swaps the icon back.
        activity.findViewById(R.id.btnSpeakerMode).performClick();
        assertEquals(R.drawable.speaker_noactive, icon(R.id.btnSpeakerMode));
    }

    @Test
    public void saveShowsComingSoonAndTheBuyLinkOpensTheShop() {
        activity.findViewById(R.id.btnSave).performClick();
        ScaleApp.idle();
        // Save opens a dialog instead of saving; its texts are gathered from the dialog's decor
        // view.
        assertTrue(ScaleApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("This function is coming soon."));
        activity.findViewById(R.id.tvBuyScale).performClick();
        // The buy link starts an activity whose intent data is the shop URL.
        assertEquals("https://vendor.example/special-offers/", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
