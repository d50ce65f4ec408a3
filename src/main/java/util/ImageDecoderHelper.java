package util;

import android.graphics.ImageDecoder;

public final class ImageDecoderHelper {
  // A software bitmap can be compressed and recycled; a hardware one can't.
  public static void useSoftwareAllocator(final ImageDecoder decoder) {
    decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
  }
}
