package app.images;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Reads a picture's size and type through the content resolver, without decoding its pixels. */
public final class ImageMetadataReader {
  private final Context context;

  public ImageMetadataReader(final Context context) {
    this.context = context;
  }

  // Null when the content is not a picture; the resolver's exception when it can't be opened.
  public Map<String, String> readMetadata(final Uri uri) {
    final var options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    try (var in = context.getContentResolver().openInputStream(uri)) {
      BitmapFactory.decodeStream(in, null, options);
    } catch (final IOException e) {
      throw BitmapJpegSaver.sneakyThrow(e);
    }
    if (options.outWidth <= 0 || options.outMimeType == null)
      return null;
    return Map.of("uri", uri.toString(), "width", String.valueOf(options.outWidth),
        "height", String.valueOf(options.outHeight), "mimeType", options.outMimeType);
  }

  // The intent's data URI and its clip data items, read as UriMapLoader's mode 0 reads a list.
  @SuppressWarnings("unchecked")
  public List<Map<String, String>> readIntentMetadata(final Intent intent) {
    final var uris = new ArrayList<Uri>();
    if (intent.getData() != null)
      uris.add(intent.getData());
    final var clip = intent.getClipData();
    for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
      final var uri = clip.getItemAt(i).getUri();
      if (uri != null)
        uris.add(uri);
    }
    return (List<Map<String, String>>) new UriMapLoader(uris, this).invoke();
  }
}
