/*
 * Drives MainActivity's channel handler and HubListener together. Notifications are posted
 * straight into the listener, and results are read back through channel methods: list, deleteAll,
 * open, status, openListenerSettings, getSettings and setSettings. The database helper singleton
 * and HubListener.contentIntents are static and outlive each test's activity, so reset clears both
 * afterwards; otherwise rows and intents would leak into the next test.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Person;
import android.content.ComponentName;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Process;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.service.notification.StatusBarNotification;

import com.vitar.freeware.vita_hub.HubListener;
import com.vitar.freeware.vita_hub.MainActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HubChannelHandlerTest {
  /**
   * The app's own package, so posts come from an installed app and "open" has a package to start.
   */
  private static final String PKG = "com.vitar.freeware.vita_hub";
  private MainActivity activity;
  private HubListener listener;

  @Before
  public void start() {
    // setup() runs onCreate, which creates the channel the tests call.
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    listener = Robolectric.setupService(HubListener.class);
  }

  @After
  public void reset() {
    // Nulling the singleton makes the next test's lookup build a new helper on that test's fresh
    // application.
    NotificationDbHelper.instance = null;
    HubListener.contentIntents.clear();
  }

  // Calls the channel as the Flutter side does and returns its answer.
  private Object call(final String method, final Object... args) {
    // Arguments alternate key and value. An odd count reads past the end and throws.
    final Map<String, Object> map = new HashMap<>();
    for (int i = 0; i < args.length; i += 2)
      map.put((String) args[i], args[i + 1]);
    // A one-element array lets the anonymous result write back. It stays null if no reply arrives
    // before d returns.
    final Object[] answer = new Object[1];
    activity.channel.d(new K.Q_2(method, map), new a0.l_2() {
      public void c(final Object result) { answer[0] = result; }
      // Only the error code is kept, as "error " plus code. For example, a "hub" code becomes
      // "error hub".
      public void a(final String code, final String message, final Object details) { answer[0] = "error " + code; }
      public void b() { answer[0] = "not implemented"; }
    });
    return answer[0];
  }

  private void post(final int id, final Notification.Builder builder, final long time) {
    // Tag is null and uid and pid are 0. The key comes from user, package, id and tag, so
    // reposting an id gives the same key.
    listener.onNotificationPosted(new StatusBarNotification(
        PKG, PKG, id, null, 0, 0, builder.build(), Process.myUserHandle(), null, time));
  }

  private Notification.Builder note(final String title) {
    // Channel "c". The text is the title plus "!", so tests can tell the two columns apart.
    return new Notification.Builder(activity, "c").setContentTitle(title).setContentText(title + "!");
  }

  @SuppressWarnings("unchecked")
  private List<Map<String, Object>> items() {
    return (List<Map<String, Object>>) call("list");
  }

  @Test
  public void list() {
    final long now = System.currentTimeMillis();
    // Twenty days is past the default keepDays of 14. The old item is missing from the list and
    // from the table, which is left with 2 rows.
    post(1, note("old"), now - 20 * DateUtils.DAY_IN_MILLIS);
    post(2, note("a"), now - 2000);
    post(3, note("b"), now - 1000);
    final var items = items();
    assertEquals(2, items.size());
    // Newest first: "b" at now-1000 comes before "a" at now-2000.
    assertEquals("b", items.get(0).get("title"));
    assertEquals("a!", items.get(1).get("text"));
    assertEquals(PKG, items.get(1).get("pkg"));
    assertEquals(2, DatabaseUtils.queryNumEntries(NotificationDbHelper.instance.getReadableDatabase(), "items"));
  }

  @Test
  public void deleteAll() {
    post(1, note("a"), System.currentTimeMillis());
    assertEquals(true, call("deleteAll"));
    assertTrue(items().isEmpty());
  }

  @Test
  public void open() {
    // The "shown" action tells the stored content intent apart from the fallback launch.
    final var target = new Intent(activity, MainActivity.class).setAction("shown");
    post(1, note("a").setContentIntent(
        PendingIntent.getActivity(activity, 0, target, PendingIntent.FLAG_IMMUTABLE)), System.currentTimeMillis());
    // Opening by key sends the stored PendingIntent and marks the item seen.
    assertEquals(true, call("open", "key", items().get(0).get("key"), "pkg", PKG));
    assertEquals("shown", shadowOf(activity).getNextStartedActivity().getAction());
    assertEquals(true, items().get(0).get("seen"));

    // Without a key, open answers false and starts an ACTION_MAIN intent instead.
    assertEquals(false, call("open", "pkg", PKG));
    assertEquals(Intent.ACTION_MAIN, shadowOf(activity).getNextStartedActivity().getAction());
  }

  @Test
  public void status() {
    // Stays false until the secure setting contains the flattened HubListener component, the same
    // string MainActivity.isListenerEnabled looks for.
    assertEquals(Map.of("listener", false), call("status"));
    Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners",
        new ComponentName(activity, HubListener.class).flattenToString());
    assertEquals(Map.of("listener", true), call("status"));
  }

  @Test
  public void openListenerSettings() {
    assertEquals(true, call("openListenerSettings"));
    assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
        shadowOf(activity).getNextStartedActivity().getAction());
  }

  @Test
  @SuppressWarnings("unchecked")
  public void settings() {
    var settings = (Map<String, Object>) call("getSettings");
    // Compared as sets, since the default set has no fixed order.
    assertEquals(HubListener.defaultOffTypes, new HashSet<>((List<String>) settings.get("off")));
    assertEquals(14, settings.get("keepDays"));
    // Replaces the off set rather than merging it, so afterwards "progress" is no longer off.
    assertEquals(true, call("setSettings", "off", List.of("email"), "keepDays", 3));
    settings = (Map<String, Object>) call("getSettings");
    assertEquals(List.of("email"), settings.get("off"));
    assertEquals(3, settings.get("keepDays"));
  }

  @Test
  public void unknownMethod() {
    assertEquals("not implemented", call("nothing"));
  }

  @Test
  public void keyEventReply() throws Exception {
    final Boolean[] handled = new Boolean[1];
    // The test expects {"handled":true} to report true, while null and an empty object both report
    // false.
    final var reply = new HubChannelHandler(new HubChannelHandler((e0.v_2) h -> handled[0] = h));
    reply.a(new JSONObject().put("handled", true));
    assertTrue(handled[0]);
    reply.a(null);
    assertFalse(handled[0]);
    reply.a(new JSONObject());
    assertFalse(handled[0]);
  }

  @Test
  public void openWithoutPkgIsAnError() {
    // open with a key but no pkg answers with error code "hub".
    assertEquals("error hub", call("open", "key", "k"));
  }

  @Test
  public void offTypesAreNotRecorded() {
    final long now = System.currentTimeMillis();
    // Trace: "progress" is off by default and dropped, and "email" is stored. After setSettings,
    // "progress" is stored and "email" is dropped. Newest first, the list is progress at now-2000,
    // then email at now-3000.
    post(1, note("a").setCategory("progress"), now - 4000);
    post(2, note("b").setCategory("email"), now - 3000);
    call("setSettings", "off", List.of("email"));
    post(3, note("c").setCategory("progress"), now - 2000);
    post(4, note("d").setCategory("email"), now - 1000);
    final var items = items();
    assertEquals(2, items.size());
    assertEquals("progress", items.get(0).get("source"));
    assertEquals("email", items.get(1).get("source"));
  }

  @Test
  public void messagesPostedTwiceAreStoredOnce() {
    final long now = System.currentTimeMillis();
    final var style = new Notification.MessagingStyle(new Person.Builder().setName("me").build())
        .setConversationTitle("group")
        .addMessage("hi", now - 5000, new Person.Builder().setName("ann").build())
        .addMessage("yo", now - 4000, new Person.Builder().setName("bob").build());
    // The same id means the same key, and messages keep their own times. The second post's rows
    // are therefore duplicates, and the list holds 2: bob's "yo" first, then ann's "hi".
    post(1, note("group").setStyle(style), now);
    post(1, note("group").setStyle(style), now + 1000);
    final var items = items();
    assertEquals(2, items.size());
    assertEquals("bob", items.get(0).get("sender"));
    assertEquals("hi", items.get(1).get("text"));
    // exact was stored as 1 and comes back as true. convo takes the conversation title.
    assertEquals(true, items.get(1).get("exact"));
    assertEquals("group", items.get(1).get("convo"));
  }
}
