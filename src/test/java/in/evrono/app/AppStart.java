package in.evrono.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as Android would: MainActivity from the launcher intent, with
 * work-testing's driver in the place of the device's job scheduler, which Robolectric lacks. The
 * story check runs at start; then the options menu items titled in -Dmenu (comma-separated) are
 * chosen, and the next 15-minute period's check runs. Not a test: the README runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Notification> shown = new ArrayList<>();

    @Test
    public void start() throws Exception {
        WorkManagerTestInitHelper.initializeTestWorkManager(context);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        System.out.println("MainActivity opened " + shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        showNotifications();
        for (String title : System.getProperty("menu", "").split(",")) {
            if (!title.isEmpty()) {
                MainActivityTest.select(activity, title);
                System.out.println("Menu: " + title + " (dark mode " + ThemeHelper.isDarkMode(context) + ", language " + ThemeHelper.getLanguage(context) + ")");
            }
        }
        UUID id = WorkManager.getInstance(context).getWorkInfosForUniqueWork(MainActivity.WORK_NAME).get().get(0).getId();
        WorkManagerTestInitHelper.getTestDriver(context).setPeriodDelayMet(id);
        showNotifications();
    }

    private void showNotifications() {
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        posted.removeAll(shown);
        shown.addAll(posted);
        System.out.println("Story check (language " + ThemeHelper.getLanguage(context) + "): " + posted.size() + " new notification(s)");
        for (Notification notification : posted) {
            System.out.println("  " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " -> "
                    + shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("target_url"));
        }
    }
}
