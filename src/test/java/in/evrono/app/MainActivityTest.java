package in.evrono.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<ActivityController<MainActivity>> launched = new ArrayList<>();

    @Rule
    public final FeedServer feed = new FeedServer();

    @Before
    public void setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context);
    }

    // AppCompat recreates every live activity when the night mode changes, so none outlives its test.
    @After
    public void tearDown() {
        launched.forEach(ActivityController::destroy);
    }

    private MainActivity launch(Intent intent) {
        intent.setClass(context, MainActivity.class);
        launched.add(Robolectric.buildActivity(MainActivity.class, intent).setup());
        return launched.get(launched.size() - 1).get();
    }

    /** Chooses the options menu item with this title, as the user would. */
    static void select(MainActivity activity, String title) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(title)) {
                activity.onOptionsItemSelected(item);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static void select(MainActivity activity, int titleRes) {
        select(activity, activity.getString(titleRes));
    }

    @Test
    public void launchOpensHomePageAndShowsProgressUntilLoaded() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        WebView view = activity.findViewById(R.id.webView);
        SwipeRefreshLayout swipeRefresh = activity.findViewById(R.id.swipeRefresh);
        View progressBar = activity.findViewById(R.id.progressBar);
        assertEquals("https://portal.example", shadowOf(view).getLastLoadedUrl());
        assertTrue(view.getSettings().getJavaScriptEnabled());

        shadowOf(view).getWebViewClient().onPageFinished(view, "https://portal.example");
        assertEquals(View.GONE, progressBar.getVisibility());

        swipeRefresh.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipeRefresh, "mListener").onRefresh();
        assertEquals(1, shadowOf(view).getReloadInvocations());
        shadowOf(view).getWebViewClient().onPageStarted(view, "https://portal.example", null);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://portal.example");
        assertFalse(swipeRefresh.isRefreshing());
    }

    @Test
    public void launchAsksToPostNotifications() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void notificationIntentOpensTargetUrl() {
        MainActivity activity = launch(new Intent().putExtra("target_url", "https://portal.example/story/7"));
        WebView view = activity.findViewById(R.id.webView);
        assertEquals("https://portal.example/story/7", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void loadErrorShowsOfflineMessage() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        WebView view = activity.findViewById(R.id.webView);
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", "https://portal.example");
        assertEquals(activity.getString(R.string.offline_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void themeToggleSwitchesDarkModeAndDarkensLoadedPages() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        select(activity, R.string.theme_toggle);
        assertTrue(ThemeHelper.isDarkMode(context));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        activity = launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        WebView view = activity.findViewById(R.id.webView);
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://portal.example");
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("#0F172A"));

        select(activity, R.string.theme_toggle);
        assertFalse(ThemeHelper.isDarkMode(context));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void languageItemsChooseNotifiedLanguage() {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        select(activity, R.string.lang_hi);
        assertEquals("hi", ThemeHelper.getLanguage(context));
        select(activity, R.string.lang_en);
        assertEquals("en", ThemeHelper.getLanguage(context));
    }
}
