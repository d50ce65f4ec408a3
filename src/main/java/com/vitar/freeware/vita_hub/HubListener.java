/*
 * Records posted notifications into the items table unless their category, or "etc" when none is
 * set, is in the "off" set stored in the "vita_hub" shared preferences. Each kept notification's
 * content intent is saved in a static map keyed by the notification key, for later lookup. A plain
 * notification becomes one row. A MessagingStyle notification becomes one row per message; the
 * columns shared by the whole notification are filled once and reused. Inserts use
 * CONFLICT_IGNORE, so a row that breaks a table constraint is dropped instead of failing, and the
 * tests show reposted messages stored once.
 */
package com.vitar.freeware.vita_hub;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.store.NotificationDbHelper;

// 게시된 알림을 items 테이블에 기록한다.
public class HubListener extends NotificationListenerService {
  /**
   * Static and concurrent, so other components can look up an intent by notification key. This
   * class only adds entries, and a repost with the same key replaces the old intent.
   */
  public static final Map<String, PendingIntent> contentIntents = new ConcurrentHashMap<>();
  /**
   * Used when the preferences hold no "off" set. Set.of is immutable and has no fixed iteration
   * order.
   */
  public static final Set<String> defaultOffTypes = Set.of("progress", "service", "sys", "transport");

  @Override
  public void onNotificationPosted(final StatusBarNotification sbn) {
    final var n = sbn.getNotification();
    final var type = n.category != null ? n.category : "etc";
    // Read on every post, so a settings change applies to the next notification without restarting
    // the service.
    final var off = getSharedPreferences("vita_hub", MODE_PRIVATE).getStringSet("off", defaultOffTypes);
    if (off.contains(type))
      return;
    // Stored only for notifications that pass the filter, before anything is written to the
    // database.
    if (n.contentIntent != null)
      contentIntents.put(sbn.getKey(), n.contentIntent);
    final var extras = n.extras;
    final var title = string(extras.getCharSequence(Notification.EXTRA_TITLE));
    final var convo = string(extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE));
    final var row = new ContentValues();
    row.put("pkg", sbn.getPackageName());
    row.put("app", appLabel(sbn.getPackageName()));
    row.put("source", type);
    // Never null: the conversation title wins, then the title, then "". For example, a
    // MessagingStyle titled "group" gives "group", and a plain note titled "a" gives "a".
    row.put("convo", convo != null ? convo : title != null ? title : "");
    row.put("title", title);
    row.put("nkey", sbn.getKey());
    final var db = NotificationDbHelper.lock.getInstance(this).getWritableDatabase();
    final var messages = extras.getParcelableArray(Notification.EXTRA_MESSAGES);
    // Without messages, one row takes EXTRA_TEXT and the post time, and leaves sender and exact
    // unset.
    if (messages == null) {
      row.put("text", string(extras.getCharSequence(Notification.EXTRA_TEXT)));
      row.put("time", sbn.getPostTime());
      db.insertWithOnConflict("items", null, row, SQLiteDatabase.CONFLICT_IGNORE);
      return;
    }
    // Each message is a bundle under MessagingStyle.Message's keys: sender, text, time.
    for (final var message : messages) {
      final var bundle = (Bundle) message;
      row.put("sender", string(bundle.getCharSequence("sender")));
      row.put("text", string(bundle.getCharSequence("text")));
      // The message's own time is used, not the post time, so reposting the same conversation
      // produces identical rows.
      row.put("time", bundle.getLong("time"));
      // The row is reused across iterations. Package, app, source, convo, title and nkey carry
      // over, while sender, text, time and exact are rewritten for each message.
      row.put("exact", 1);
      db.insertWithOnConflict("items", null, row, SQLiteDatabase.CONFLICT_IGNORE);
    }
  }

  /**
   * Returns null when the package is not installed, and the row then stores a null app.
   */
  private String appLabel(final String pkg) {
    final var pm = getPackageManager();
    try {
      return pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
    } catch (final PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  /**
   * Keeps null as null, and flattens styled text to a plain String.
   */
  private static String string(final CharSequence text) {
    return text != null ? text.toString() : null;
  }
}
