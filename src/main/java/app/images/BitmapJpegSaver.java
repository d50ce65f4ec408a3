/*
 * Decodes the image file at sourcePath into a Bitmap and writes it to targetPath as a JPEG at the
 * given quality, then returns targetPath from invoke. On API 28 and later, decoding goes through
 * ImageDecoder with DecoderHeaderListener attached, and older versions use BitmapFactory. Any
 * failure, checked or not, leaves invoke through sneakyThrow.
 */
package app.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;

import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class BitmapJpegSaver implements Function0<Object> {
  public final String sourcePath;
  public final String targetPath;
  public final int quality;

  public BitmapJpegSaver(final int quality, final String source, final String dest) {
    this.sourcePath = source;
    this.targetPath = dest;
    this.quality = quality;
  }

  @Override
  public final Object invoke() {
    try {
      final Bitmap bitmap;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        bitmap = ImageDecoder.decodeBitmap(
            ImageDecoder.createSource(new File(sourcePath)), new DecoderHeaderListener());
      } else {
        // decodeFile returns null instead of throwing when the file is missing or cannot be
        // decoded, so null is turned into an exception here.
        bitmap = BitmapFactory.decodeFile(sourcePath);
        if (bitmap == null)
          throw new IllegalStateException("사진을 읽을 수 없습니다");
      }
      Intrinsics.checkNotNull(bitmap);
      final var stream = new FileOutputStream(targetPath);
      try {
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
      } catch (final Throwable t) {
        CloseableKt.closeFinally(stream, t);
        throw t;
      }
      // The stream is closed on both the normal and the failing path, and the bitmap is recycled
      // only after the write succeeds.
      CloseableKt.closeFinally(stream, null);

      bitmap.recycle();

      return targetPath;
    } catch (final Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // 검사 예외를 감싸지 않고 그대로 던진다.
  @SuppressWarnings("unchecked")
  static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
    throw (T) thrown;
  }
}
