/*
 * Answers channel calls by their name, call.f, against two stores: the "vita_hub"
 * SharedPreferences (keys keepDays, default 14, and off) and the items table of
 * NotificationDbHelper. The list call prunes old rows before it reads, open marks the opened
 * notification seen, and the settings calls read and write the same preference keys. Unknown names
 * go to result.b, and any exception goes to result.a with the code "hub". The same class also
 * unpacks a handled flag for key-event replies.
 */
package app.store;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;

import com.vitar.freeware.vita_hub.HubListener;
import com.vitar.freeware.vita_hub.MainActivity;

import java.util.Collections;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 최근 알림 기록 채널 핸들러 (list/deleteAll/status/openListenerSettings/getSettings/setSettings/open).
 * 키 이벤트 응답도 같은 클래스로 처리한다.
 */
public final class HubChannelHandler implements o0.l_2, o0.c_2 {
  public final Object owner;

  public HubChannelHandler(final Object owner) {
    this.owner = owner;
  }

  @Override
  public void a(Object reply) {
    // A null reply, a missing key or bad JSON all report false. Errors are only logged.
    boolean handled = false;
    if (reply != null) {
      try {
        handled = ((JSONObject) reply).getBoolean("handled");
      } catch (final JSONException jsonException) {
        Log.e("KeyEventChannel", "Unable to unpack JSON message: " + jsonException);
      }
    }
    ((e0.v_2) ((HubChannelHandler) this.owner).owner).a(handled);
  }

  @Override
  public void d(final K.Q_2 call, final a0.l_2 result) {
    // d needs owner to be a MainActivity, while a needs it to be a HubChannelHandler, so one
    // instance serves only one of the two paths.
    final var activity = (MainActivity) this.owner;
    final var prefs = activity.getSharedPreferences("vita_hub", Context.MODE_PRIVATE);
    final var hub = NotificationDbHelper.lock.getInstance(activity);
    try {
      String name = call.f;
      // A null name becomes "", which matches no case and falls to result.b.
      switch (name != null ? name : "") {
        case "status" -> {
          result.c(Collections.singletonMap("listener", activity.isListenerEnabled()));
        }
        case "openListenerSettings" -> {
          activity.startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
          result.c(Boolean.TRUE);
        }
        case "list" -> {
          // With the default of 14 days, the cutoff is now minus 1,209,600,000 ms.
          final var keepDays = prefs.getInt("keepDays", 14);
          // DAY_IN_MILLIS is a long, so the product stays in long; as an int it would overflow
          // from 25 days.
          final long cutoff = System.currentTimeMillis() - keepDays * DateUtils.DAY_IN_MILLIS;
          // Rows older than the cutoff are deleted for good before the read, and queryItems
          // filters on the same cutoff.
          hub.getWritableDatabase().execSQL("DELETE FROM items WHERE time < ?", new Long[]{cutoff});
          result.c(NotificationDbHelper.queryItems(hub, cutoff));
        }
        case "deleteAll" -> {
          hub.getWritableDatabase().execSQL("DELETE FROM items");
          result.c(Boolean.TRUE);
        }
        case "open" -> {
          var key = (String) call.k("key");
          var pkg = (String) call.k("pkg");
          // A missing pkg makes this throw NullPointerException, which the outer catch passes to
          // result.a.
          Intrinsics.checkNotNull(pkg);
          final PendingIntent intent;
          if (key != null) {
            // A key with no entry in contentIntents gives null, which leads to the app-launch
            // fallback.
            intent = HubListener.contentIntents.get(key);
          } else {
            intent = null;
          }
          // PendingIntent로 연 경우에만 true를 돌려준다.
          boolean opened = false;
          try {
            if (intent != null) {
              // opened becomes true only after send returns, so a send that throws still falls
              // through to launching the app.
              intent.send();
              opened = true;
            }
          } catch (final Exception e) {
            // 실패하면 앱 실행으로 대신한다.
          }
          if (!opened) {
            // If the package has no launch intent, nothing is opened, and false is returned.
            var launch = activity.getPackageManager().getLaunchIntentForPackage(pkg);
            if (launch != null) {
              activity.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
          }
          if (key != null) {
            // The seen mark is made whenever a key was given, whether or not anything opened, and
            // seen=0 limits the update to unseen rows.
            hub.getWritableDatabase().execSQL("UPDATE items SET seen=1 WHERE nkey=? AND seen=0", new String[]{key});
          }
          result.c(opened);
        }
        case "getSettings" -> {
          final var defaults = HubListener.defaultOffTypes;
          // If "off" was never stored, HubListener.defaultOffTypes is used.
          final var stored = prefs.getStringSet("off", defaults);
          final var off = CollectionsKt.toList(stored != null ? stored : defaults);
          result.c(MapsKt.mapOf(
              new Pair<>("off", off),
              new Pair<>("keepDays", prefs.getInt("keepDays", 14))));
        }
        case "setSettings" -> {
          var editor = prefs.edit();
          // Keys missing from the call leave the stored values unchanged. A given "off" list
          // replaces the whole set, and toSet collapses duplicates.
          final var off = (List<String>) call.k("off");
          if (off != null)
            editor.putStringSet("off", CollectionsKt.toSet(off));
          var keepDays = (Integer) call.k("keepDays");
          if (keepDays != null)
            editor.putInt("keepDays", keepDays);
          // apply writes the preferences in the background, so the TRUE reply does not wait for
          // the disk write.
          editor.apply();
          result.c(Boolean.TRUE);
        }
        default -> result.b();
      }
    } catch (final Exception e) {
      result.a("hub", e.getMessage(), null);
    }
  }
}
