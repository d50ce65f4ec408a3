/*
 * Checks the image jobs against real files under Robolectric. Before each test, makeFiles writes a
 * 40x30 PNG and a text file with a .png name into the cache directory. The tests cover JPEG
 * re-encoding with BitmapJpegSaver, and metadata reading through UriMapLoader built from a URI
 * list, from a single URI with 1, and from an Intent with 2.
 */
package app.images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageJobsTest {
  private File dir;
  private File picture;
  private File text;
  private ImageMetadataReader reader;

  @Before
  public void makeFiles() throws IOException {
    dir = RuntimeEnvironment.getApplication().getCacheDir();
    picture = new File(dir, "picture.png");
    try (var out = new FileOutputStream(picture)) {
      // PNG is lossless, so the quality of 100 has no effect. Only the 40x30 size matters to the
      // assertions.
      Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    text = new File(dir, "text.png");
    // The file has a .png name but no image content, so only the content decides. The reader sees
    // outWidth <= 0 and returns null.
    Files.writeString(text.toPath(), "not a picture");
    reader = new ImageMetadataReader(RuntimeEnvironment.getApplication());
  }

  @Test
  public void saveAsJpeg() {
    final var target = new File(dir, "out.jpg").getPath();
    assertEquals(target, new BitmapJpegSaver(80, picture.getPath(), target).invoke());
    final var options = new BitmapFactory.Options();
    // decodeFile also fills options. Height 30 and "image/jpeg" show the pixels were re-encoded at
    // the same size.
    assertEquals(40, BitmapFactory.decodeFile(target, options).getWidth());
    assertEquals(30, options.outHeight);
    assertEquals("image/jpeg", options.outMimeType);
  }

  @Test
  public void saveFromMissingSourceThrows() {
    assertThrows(IOException.class,
        () -> new BitmapJpegSaver(80, new File(dir, "none.png").getPath(), new File(dir, "o.jpg").getPath()).invoke());
  }

  @Test
  public void metadataForList() {
    // Three inputs go in: the picture, the non-image, and a file that doesn't exist. Only the
    // picture's map comes back, so in list form both failures are left out instead of thrown.
    final var uris = new ArrayList<>(List.of(Uri.fromFile(picture), Uri.fromFile(text), Uri.fromFile(new File(dir, "none"))));
    final var maps = (List<?>) new UriMapLoader(uris, reader).invoke();
    assertEquals(List.of(Map.of("uri", Uri.fromFile(picture).toString(), "width", "40", "height", "30",
        "mimeType", "image/png")), maps);
  }

  @Test
  public void metadataForOneUri() {
    // In the single-URI form a missing file throws. readMetadata rethrows the resolver's checked
    // FileNotFoundException undeclared, and assertThrows still catches it.
    final var map = (Map<?, ?>) new UriMapLoader(reader, Uri.fromFile(picture), 1).invoke();
    assertEquals("30", map.get("height"));
    assertThrows(FileNotFoundException.class,
        () -> new UriMapLoader(reader, Uri.fromFile(new File(dir, "none")), 1).invoke());
  }

  @Test
  public void metadataForIntent() {
    final var intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
    // newRawUri starts the clip with one item, and addItem makes two of the same picture. The
    // intent has no data URI, so the expected size of 2 shows duplicates are not merged.
    final var clip = ClipData.newRawUri("pictures", Uri.fromFile(picture));
    clip.addItem(new ClipData.Item(Uri.fromFile(picture)));
    intent.setClipData(clip);
    assertEquals(2, ((List<?>) new UriMapLoader(reader, intent, 2).invoke()).size());
  }
}
