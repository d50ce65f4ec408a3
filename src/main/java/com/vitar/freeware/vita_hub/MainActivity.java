package com.vitar.freeware.vita_hub;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Bundle;
import android.provider.Settings;

import app.store.HubChannelHandler;

// 앱 화면. Flutter 쪽 메서드 채널은 channel 이 받는다.
public class MainActivity extends Activity {
  public HubChannelHandler channel;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    channel = new HubChannelHandler(this);
  }

  // Whether the user granted HubListener notification access in the system settings.
  public boolean isListenerEnabled() {
    final var granted = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
    return granted != null
        && granted.contains(new ComponentName(this, HubListener.class).flattenToString());
  }
}
