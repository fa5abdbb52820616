/*
 * Stores the dark-mode flag and language code in the "dnn_settings" preferences file, which
 * StoryNotificationWorker also reads for its per-language story ids, and applies the theme both to
 * AppCompat and to WebView page content.
 */
package in.evrono.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;

public class ThemeHelper {
    private static final String PREF_NAME = "dnn_settings";
    private static final String KEY_DARK_MODE = "dark_mode_enabled";
    private static final String KEY_LANG = "active_language";

    public static boolean isDarkMode(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_DARK_MODE, false);
    }

    /**
     * Persists the choice, then switches AppCompat's default night mode for the whole process,
     * which recreates started activities so they follow it.
     */
    public static void setDarkMode(Context context, boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_DARK_MODE, enabled).apply();
        if (enabled) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    public static String getLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Returns "en" when nothing is stored, the same value the worker assumes for stories
        // without a lang.
        return prefs.getString(KEY_LANG, "en");
    }

    public static void setLanguage(Context context, String lang) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_LANG, lang).apply();
    }

    /**
     * Recolors only the page already loaded, through inline styles on the body and on p, h1–h4,
     * span, div and a elements. Elements added later keep their own colors, and passing false
     * leaves earlier changes in place.
     */
    public static void applyDarkModeToWebView(WebView webView, boolean isDark) {
        if (webView == null) return;
        if (isDark) {
            String css = "document.body.style.backgroundColor='#0F172A';" +
                         "document.body.style.color='#F8FAFC';" +
                         "var els = document.querySelectorAll('p, h1, h2, h3, h4, span, div, a');" +
                         "els.forEach(function(e){ e.style.color='#F8FAFC'; });";
            webView.evaluateJavascript("javascript:(function(){ " + css + " })()", null);
        }
    }
}
