/*
 * Applies an app language by resolving a Locale, making it the JVM default, and writing it into
 * two Resources configurations: the application's and the given context's. The autodetect entry
 * takes the system's first locale, and any other entry is parsed from its languageTag.
 */
package locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import app.model.LocaleItem;

import java.util.Locale;

/**
 * The app language: set on the app's and the activity's resources, so the screens shown from then
 * on use it.
 */
public final class LocaleHelper {

    /**
     * The entry that follows the system language.
     */
    public static final String AUTODETECT = "autodetect_SYS";

    private LocaleHelper() {
    }

    public static Locale getFirstLocale(LocaleList locales) {
        return locales.get(0);
    }

    /**
     * Makes the given language the app's; the autodetect entry goes back to the system language.
     */
    @SuppressWarnings("deprecation")
    public static void applyLanguage(Context context, LocaleItem language) {
        // The check reads localeTag but the parse reads languageTag, so a non-autodetect entry
        // needs a valid languageTag. For example, languageTag "es" gives Spanish.
        Locale locale = AUTODETECT.equals(language.localeTag)
                ? getFirstLocale(Resources.getSystem().getConfiguration().getLocales())
                : Locale.forLanguageTag(language.languageTag);
        Locale.setDefault(locale);
        // When context is the application itself, both entries are the same Resources, which is
        // then updated twice.
        Resources[] all = { context.getApplicationContext().getResources(), context.getResources() };
        for (Resources resources : all) {
            // A copy is edited, so the Configuration returned by getConfiguration is not changed
            // directly.
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
