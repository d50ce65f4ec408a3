/*
 * Checks each ViewHelper setter by reading the matching property back from the view. The TextView
 * covers tooltip, uniform auto-size, font variation and preset sizes, and the o_2 view covers
 * autofill importance.
 */
package app.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import app.core.o_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewHelperTest {
  @Test
  public void viewHelpers() {
    final var context = RuntimeEnvironment.getApplication();
    final var view = new TextView(context);
    ViewHelper.setTooltip("tip", view);
    assertEquals("tip", view.getTooltipText());
    // Arguments are min 10, max 40 and step 2, read back as integers.
    ViewHelper.setAutoSizeUniform(view, 10, 40, 2);
    assertEquals(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM, view.getAutoSizeTextType());
    assertEquals(10, view.getAutoSizeMinTextSize());
    assertEquals(40, view.getAutoSizeMaxTextSize());
    assertEquals(2, view.getAutoSizeStepGranularity());
    ViewHelper.setFontVariation(view, "'wght' 700");
    assertEquals("'wght' 700", view.getFontVariationSettings());
    // Preset sizes replace the uniform min and max set earlier.
    ViewHelper.setAutoSizePresets(view, new int[]{12, 24});
    assertArrayEquals(new int[]{12, 24}, view.getAutoSizeTextAvailableSizes());
    final var node = new o_2(context);
    // Autofill importance is set to YES on a plain View, not only on a TextView.
    ViewHelper.setImportantForAutofill(node);
    assertEquals(View.IMPORTANT_FOR_AUTOFILL_YES, node.getImportantForAutofill());
  }
}
