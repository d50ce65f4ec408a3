package app.images;

import android.graphics.ImageDecoder;

import util.ImageDecoderHelper;

/**
 * Runs after the header is read and before pixel decoding, handing the decoder to
 * ImageDecoderHelper.useSoftwareAllocator.
 */
public final class DecoderHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    @Override
    public final void onHeaderDecoded(final ImageDecoder decoder, final ImageDecoder.ImageInfo info, final ImageDecoder.Source source) {
        ImageDecoderHelper.useSoftwareAllocator(decoder);
    }
}
