package in.evrono.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoryNotificationWorkerTest {
    private static final String FEED = "{\"stories\":["
            + "{\"id\":\"h1\",\"lang\":\"hi\",\"title\":\"Hindi story\",\"summary\":\"Hindi summary\",\"url\":\"https://portal.example/h1\"},"
            + "{\"id\":\"e2\",\"lang\":\"en\",\"title\":\"Newest story\",\"summary\":\"Newest summary\",\"url\":\"https://portal.example/e2\"},"
            + "{\"id\":\"e1\",\"lang\":\"en\",\"title\":\"Older story\",\"summary\":\"Older summary\",\"url\":\"https://portal.example/e1\"}]}";

    private final Context context = RuntimeEnvironment.getApplication();

    @Rule
    public final FeedServer feed = new FeedServer();

    @Before
    public void setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context);
    }

    private ListenableWorker.Result run() {
        return TestWorkerBuilder.from(context, StoryNotificationWorker.class, new SynchronousExecutor()).build().doWork();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String title(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void scheduledWorkNotifiesNewestStoryOfActiveLanguage() throws Exception {
        feed.body = FEED;
        Robolectric.buildActivity(MainActivity.class).setup();
        UUID id = WorkManager.getInstance(context).getWorkInfosForUniqueWork(MainActivity.WORK_NAME).get().get(0).getId();
        WorkManagerTestInitHelper.getTestDriver(context).setPeriodDelayMet(id);

        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Newest story", title(notification));
        assertEquals("Newest summary", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://portal.example/e2", opened.getStringExtra("target_url"));
    }

    @Test
    public void eachLanguageIsNotifiedOncePerStory() {
        feed.body = FEED;
        assertEquals(ListenableWorker.Result.success(), run());
        run();
        assertEquals(1, notifications().size());

        ThemeHelper.setLanguage(context, "hi");
        run();
        ThemeHelper.setLanguage(context, "en");
        run();
        assertEquals(2, notifications().size());
        assertEquals(Set.of("Newest story", "Hindi story"), notifications().stream().map(StoryNotificationWorkerTest::title).collect(Collectors.toSet()));
    }

    @Test
    public void errorAnswerOrEmptyFeedSucceedsWithoutNotification() {
        feed.status = 500;
        assertEquals(ListenableWorker.Result.success(), run());
        feed.status = 200;
        assertEquals(ListenableWorker.Result.success(), run());
        assertEquals(0, notifications().size());
    }

    @Test
    public void malformedFeedAsksForRetry() {
        feed.body = "<html>not json</html>";
        assertEquals(ListenableWorker.Result.retry(), run());
    }
}
