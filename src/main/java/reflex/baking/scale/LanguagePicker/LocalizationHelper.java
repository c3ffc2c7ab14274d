package reflex.baking.scale.LanguagePicker;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import reflex.baking.scale.Constant;

/**
 * Picks the app's strings in the language stored under Constant.PREF_LANG_CODE, without touching
 * the JVM default locale.
 */
public class LocalizationHelper {

    public static String getLanguageCode(Context context) {
        // "en" until a language has been stored.
        return context.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE)
                .getString(Constant.PREF_LANG_CODE, "en");
    }

    /**
     * The language part of the stored code, e.g. "zh" for "zh_CN".
     */
    public static String getLanguage(Context context) {
        return getLanguageCode(context).split("_")[0];
    }

    public static void setLocale(Context context, String languageCode) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        context.getSharedPreferences(Constant.SMARTCHEF_PREF, Context.MODE_PRIVATE).edit()
                .putString(Constant.PREF_LANG_CODE, languageCode).apply();
    }

    public static String getLocalizedString(Context context, int resId) {
        String[] code = getLanguageCode(context).split("_");
        // A copy, so the context's own resources keep their locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // The country is empty when the code has no "_", e.g. "en".
        configuration.setLocale(new Locale(code[0], code.length > 1 ? code[1] : ""));
        return context.createConfigurationContext(configuration).getResources().getString(resId);
    }
}
