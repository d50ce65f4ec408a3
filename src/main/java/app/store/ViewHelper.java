package app.store;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import app.core.o_2;

// View 미세조정(tooltip, 긴 값 auto-size, 가변 폰트 축, 자동 완성 지정).
public abstract class ViewHelper {

  // View에 tooltip 설정.
  public static void setTooltip(final CharSequence text, final View view) {
    // setTooltipText needs API 26.
    view.setTooltipText(text);
  }

  // 가능한 폰트 크기(픽셀) 안에서 박스에 맞게 자동 축소.
  public static void setAutoSizeUniform(final TextView view, final int minPx, final int maxPx, final int stepPx) {
    // Sizes are in pixels. The platform rejects a step of zero or less, or a minimum above the
    // maximum.
    view.setAutoSizeTextTypeUniformWithConfiguration(minPx, maxPx, stepPx, TypedValue.COMPLEX_UNIT_PX);
  }

  // 가변 폰트 축 설정.
  public static void setFontVariation(final TextView view, final String settings) {
    // The boolean result is ignored, so an unsupported setting string fails silently.
    view.setFontVariationSettings(settings);
  }

  // 자동 축소를 preset 크기(픽셀) 단계로.
  public static void setAutoSizePresets(final TextView view, final int[] presets) {
    // Preset sizes are in pixels.
    view.setAutoSizeTextTypeUniformWithPresetSizes(presets, TypedValue.COMPLEX_UNIT_PX);
  }

  // 자동 완성 대상으로 지정.
  public static void setImportantForAutofill(final o_2 node) {
    node.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_YES);
  }
}
