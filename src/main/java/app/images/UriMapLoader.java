/*
 * Runs one ImageMetadataReader lookup when invoked, chosen by mode: mode 0 reads every Uri in a
 * list, mode 1 reads one Uri, and any other mode reads an Intent.
 */
package app.images;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

import kotlin.jvm.functions.Function0;

public final class UriMapLoader implements Function0<Object> {
  public final int mode;
  public final ImageMetadataReader loader;
  public final Object input;

  public UriMapLoader(final ArrayList<Uri> uris, final ImageMetadataReader loader) {
    this.mode = 0;
    this.loader = loader;
    this.input = uris;
  }

  /**
   * invoke casts input by mode, so arg must be a Uri when mode is 1 and an Intent for any other
   * nonzero value.
   */
  public UriMapLoader(final ImageMetadataReader loader, final Parcelable arg, final int mode) {
    this.mode = mode;
    this.loader = loader;
    this.input = arg;
  }

  @Override
  public final Object invoke() {
    switch (this.mode) {
      case 0 -> {
        final var out = new ArrayList<Map<String, String>>();
        for (final var uri : (ArrayList<Uri>) this.input) {
          Map<String, String> metadata = null;
          // A read that throws or returns null drops only that Uri, so three Uris with one failing
          // give a list of two.
          try {
            metadata = this.loader.readMetadata(uri);
          } catch (final Exception ignored) {
            // 읽을 수 없는 항목은 건너뜀
          }
          if (metadata != null) {
            out.add(metadata);
          }
        }
        return out;
      }
      case 1 -> {
        return this.loader.readMetadata((Uri) this.input);
      }
      default -> {
        return this.loader.readIntentMetadata((Intent) this.input);
      }
    }
  }
}
