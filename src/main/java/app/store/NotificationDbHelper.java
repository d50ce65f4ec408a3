/*
 * Opens the SQLite database that holds the items table of received notifications. onCreate makes
 * the table and an index on time, and queryItems returns the rows at or after a cutoff as maps,
 * newest first, for the hub channel's list call. The lock and instance fields are static, so every
 * caller shares them.
 */
package app.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.io.CloseableKt;

import shared.InstanceLock;

/**
 * 최근 알림 기록 저장소. 최대 3000건, 기간은 설정으로 정리.
 */
// 알림 기록 DB 헬퍼.
public final class NotificationDbHelper extends SQLiteOpenHelper {
  public static final InstanceLock lock = new InstanceLock(15);
  public static volatile NotificationDbHelper instance;

  public NotificationDbHelper(final Context c, final String name,
      final SQLiteDatabase.CursorFactory cf, final int v) {
    super(c, name, cf, v);
  }

  // cutoff 이후 알림을 시간 역순으로 최대 3000건 조회.
  public static ArrayList<Map<String, Object>> queryItems(final NotificationDbHelper helper, final long cutoff) {
    final var list = new ArrayList<Map<String, Object>>();
    final var c = helper.getReadableDatabase().rawQuery(
        "SELECT id,pkg,app,source,convo,title,sender,text,time,exact,seen,nkey FROM items" +
        " WHERE time>=? ORDER BY time DESC LIMIT ?",
        new String[]{String.valueOf(cutoff), String.valueOf(3000)});
    // Columns are read by position, so this order must match the SELECT list above.
    try {
      while (c.moveToNext()) {
        list.add(MapsKt.mapOf(
            new Pair<>("id", c.getLong(0)),
            new Pair<>("pkg", c.getString(1)),
            new Pair<>("app", c.getString(2)),
            new Pair<>("source", c.getString(3)),
            new Pair<>("convo", c.getString(4)),
            new Pair<>("title", c.getString(5)),
            new Pair<>("sender", c.getString(6)),
            new Pair<>("text", c.getString(7)),
            new Pair<>("time", c.getLong(8)),
            new Pair<>("exact", c.getInt(9) == 1),
            new Pair<>("seen", c.getInt(10) == 1),
            new Pair<>("key", c.getString(11))));
      }
    } catch (final Throwable t) {
      // The cursor is closed whether the loop finishes or throws.
      CloseableKt.closeFinally(c, t);
      throw t;
    }
    CloseableKt.closeFinally(c, null);
    return list;
  }

  @Override
  public final void onCreate(final SQLiteDatabase db) {
    // The UNIQUE constraint makes a row that repeats pkg, convo, sender, text and time conflict
    // with the existing one. SQLite treats NULLs in a unique key as distinct, so rows with a null
    // sender or text never conflict.
    db.execSQL("CREATE TABLE items(\n                id INTEGER PRIMARY KEY AUTOINCREMENT,\n                pkg TEXT NOT NULL, app TEXT, source TEXT NOT NULL, convo TEXT NOT NULL,\n                title TEXT, sender TEXT, text TEXT,\n                time INTEGER NOT NULL, exact INTEGER NOT NULL DEFAULT 0,\n                seen INTEGER NOT NULL DEFAULT 0, nkey TEXT,\n                UNIQUE(pkg, convo, sender, text, time))");
    // The time index serves the time filter and ordering in queryItems and the age-based DELETE in
    // the hub channel.
    db.execSQL("CREATE INDEX items_time ON items(time)");
  }

  @Override
  public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    // 스키마 변경 없음.
  }
}
