/*
 * Polls a JSON story feed in the background and posts at most one notification per run, for the
 * newest story in the user's chosen language. doWork reads the language from ThemeHelper,
 * downloads and parses the feed, and compares the first matching story's id with the id last
 * notified for that language. That id is kept in the same preferences file ThemeHelper uses. When
 * the ids differ, sendNotification posts a high-priority notification whose tap opens MainActivity
 * with the story URL as an extra. The new id is then saved, so later runs stay silent until the
 * feed changes.
 */
package in.evrono.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoryNotificationWorker extends Worker {
    private static final String API_FEED_URL = "https://portal.example/api/stories.json";
    public static final String CHANNEL_ID = "dnn_drip_alerts";
    public static final String CHANNEL_NAME = "Defence News Nexus Alerts";
    private static final String KEY_LAST_STORY = "last_notified_story_id";
    private static final String PREF_NAME = "dnn_settings";

    public StoryNotificationWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        HttpURLConnection conn = null;
        try {
            String activeLang = ThemeHelper.getLanguage(getApplicationContext());
            // When the "dnn.feed.url" system property is set, it replaces the built-in feed
            // address.
            URL url = new URL(System.getProperty("dnn.feed.url", API_FEED_URL));
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            // Any status other than 200 ends the run as a success with nothing posted, so
            // WorkManager does not retry it; only thrown exceptions lead to a retry.
            if (conn.getResponseCode() == 200) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators, which the JSON parser does not need.
                    sb.append(line);
                }
                reader.close();

                JSONObject jsonResponse = new JSONObject(sb.toString());
                JSONArray stories = jsonResponse.optJSONArray("stories");
                if (stories != null && stories.length() > 0) {
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
                    // The last notified story ID is stored per language.
                    String lastSeenId = prefs.getString(KEY_LAST_STORY + "_" + activeLang, "");

                    // Only the first story whose lang matches is examined, so the feed order
                    // decides which story counts as newest. Example: with active "hi", stored id
                    // "42" and stories [en/50, hi/43, hi/42], one notification is posted for 43
                    // and "43" is stored; a later run on the same feed finds 43 again and posts
                    // nothing.
                    for (int i = 0; i < stories.length(); i++) {
                        JSONObject story = stories.getJSONObject(i);
                        String lang = story.optString("lang", "en");
                        // A story without an id reads as "", which equals the default when no id
                        // has been stored yet, so such a story never triggers a notification in
                        // that state.
                        String storyId = story.optString("id", "");

                        if (lang.equalsIgnoreCase(activeLang)) {
                            if (!storyId.equals(lastSeenId)) {
                                String title = story.optString("title", "Defence News Update");
                                String summary = story.optString("summary", "Tap to read the full story on Defence News Nexus.");
                                String targetUrl = story.optString("url", "https://portal.example");

                                sendNotification(title, summary, targetUrl);

                                // The id is saved only after the notification is posted; apply
                                // writes it asynchronously.
                                prefs.edit().putString(KEY_LAST_STORY + "_" + activeLang, storyId).apply();
                            }
                            break;
                        }
                    }
                }
            }
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            // Parse errors, timeouts and I/O failures all ask WorkManager to run the work again
            // later with backoff.
            return Result.retry();
        } finally {
            // Closes the response stream and socket on every path, the failed ones included.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void sendNotification(String title, String summary, String targetUrl) {
        Context context = getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8.0; creating one with an existing ID updates it rather
        // than adding a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Real-time notifications when new defense stories drop.");
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("target_url", targetUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The time-based request code gives each notification its own PendingIntent, so
        // FLAG_UPDATE_CURRENT does not overwrite the target_url of an earlier notification that is
        // still showing.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(summary)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(summary))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        if (manager != null) {
            // A time-based ID keeps each story as a separate notification instead of replacing the
            // previous one; the int cast drops high bits but still differs between calls made in
            // different milliseconds.
            manager.notify((int) System.currentTimeMillis(), builder.build());
        }
    }
}
