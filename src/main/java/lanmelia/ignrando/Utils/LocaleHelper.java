/*
 * Stores the chosen language code and applies it. onAttach and setLocale return a context
 * configured for that locale, while getSelectedLang and setSelectedLang map menu indexes to stored
 * codes; setSelectedLang stores the code without applying it.
 */
package lanmelia.ignrando.Utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app language is kept in the "IGNRANDO" preferences; an empty value follows the system
 * language. The indexes of getSelectedLang/setSelectedLang are the entries of
 * R.array.langSupported: 0 system, 1 French, 2 English.
 */
public class LocaleHelper {
    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";
    private static final String[] LANGUAGES = {"", "fr", "en"};

    public static Context onAttach(Context context) {
        String lang = getPersistedLocale(context);
        if (lang.length() == 0)
            return context;
        return updateResources(context, lang);
    }

    public static String getPersistedLocale(Context context) {
        return PreferenceUtils.getString(context, SELECTED_LANGUAGE, "");
    }

    public static Context setLocale(Context context, String language) {
        // null is stored as "", the system language.
        if (language == null)
            language = "";
        PreferenceUtils.setString(context, SELECTED_LANGUAGE, language);
        if (language.length() == 0)
            return context;
        return updateResources(context, language);
    }

    public static int getSelectedLang(Context context) {
        String lang = getPersistedLocale(context);
        for (int i = 0; i < LANGUAGES.length; i++) {
            // Case is ignored, so "FR" gives 1; an unknown code such as "de" falls through to 0.
            if (LANGUAGES[i].equalsIgnoreCase(lang))
                return i;
        }
        return 0;
    }

    public static void setSelectedLang(Context context, int index) {
        // An out-of-range index, such as -1 or 3, stores "" for the system language.
        if (index < 0 || index >= LANGUAGES.length)
            index = 0;
        PreferenceUtils.setString(context, SELECTED_LANGUAGE, LANGUAGES[index]);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // This also sets the JVM default, so later default-locale formatting in the process uses
        // this language.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        // This works on a copy, so the current configuration changes only through
        // updateConfiguration below.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        // The activity's own resources follow too, for callers that ignore the returned context.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
