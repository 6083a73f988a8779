package app.ui;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives every screen the language the user picked. The choice lives in the "stblanguagepref"
 * preferences (which ClearCacheFragment wipes) under "stblanguagepref_name", named like the other
 * "<file>_name" settings, as a language tag such as "en" or "ar".
 */
public class LocaleContextWrapper {

    // With no saved language the context is returned as it is, so the device language applies.
    public static Context wrap(Context context) {
        String language = context.getSharedPreferences("stblanguagepref", Context.MODE_PRIVATE)
                .getString("stblanguagepref_name", "");
        if (language == null || language.isEmpty()) {
            return context;
        }
        Locale locale = Locale.forLanguageTag(language);
        // This also changes the process-wide default, which any formatting without an explicit
        // locale then uses.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // Right-to-left languages such as "ar" flip the layout as well.
        configuration.setLayoutDirection(locale);
        // This is a new context, and callers must use it in place of the one they passed.
        return context.createConfigurationContext(configuration);
    }
}
