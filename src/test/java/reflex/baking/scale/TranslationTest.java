/*
 * Checks in-app language switching. A helper picks a language through the menu's language row, and
 * the tests read the relocalised scale screen and menu rows.
 */
package reflex.baking.scale;

import static org.junit.Assert.assertEquals;
import static reflex.baking.scale.ScaleApp.text;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TranslationTest {
    MainActivity activity;

    @Before
    public void start() {
        ScaleApp.preparePhone();
        activity = ScaleApp.launch();
    }

    /**
     * Opens the language picker from menu row 1, clicks the row at the given position and confirms
     * with Done; idle lets the screen rebuild in the new language.
     */
    private void chooseLanguage(int position) {
        ScaleApp.menuRow(activity, 1).findViewById(R.id.btnButton).performClick();
        ScaleApp.idle();
        ListView list = activity.findViewById(R.id.list_language);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        activity.findViewById(R.id.btn_done_lang).performClick();
        ScaleApp.idle();
    }

    @Test
    public void germanRelocalisesTheScaleScreenAndTheMenu() {
        chooseLanguage(1);
        assertEquals("Tara", text(activity, R.id.btnTare));
        assertEquals("Tara-Verlauf", text(activity, R.id.tvTareHistory));
        assertEquals("[Sprache, German]", ScaleApp.texts(ScaleApp.menuRow(activity, 1)).toString());
        assertEquals("[Einstellungen]", ScaleApp.texts(ScaleApp.menuRow(activity, 0)).toString());
        // The app changes its own strings without changing the JVM default locale.
        assertEquals(Locale.US, Locale.getDefault());
    }

    @Test
    public void traditionalChinesePicksTheTaiwanStrings() {
        // Position 8 picks the Traditional Chinese strings; position 7 then switches the tare
        // button to the Simplified text.
        chooseLanguage(8);
        assertEquals("扣重", text(activity, R.id.btnTare));
        assertEquals("[語言, Chinese (Traditional)]", ScaleApp.texts(ScaleApp.menuRow(activity, 1)).toString());
        chooseLanguage(7);
        assertEquals("去皮", text(activity, R.id.btnTare));
    }
}
