package shared;

import android.content.Context;

import app.store.NotificationDbHelper;

/** Makes the one NotificationDbHelper, on the application context, the first time it is asked. */
public final class InstanceLock {
  // NotificationDbHelper passes an id; there is one holder here and the id is unused.
  public InstanceLock(final int id) {}

  public NotificationDbHelper getInstance(final Context context) {
    var helper = NotificationDbHelper.instance;
    if (helper == null) {
      synchronized (this) {
        helper = NotificationDbHelper.instance;
        if (helper == null) {
          helper = new NotificationDbHelper(context.getApplicationContext(), "vita_hub.db", null, 1);
          NotificationDbHelper.instance = helper;
        }
      }
    }
    return helper;
  }
}
