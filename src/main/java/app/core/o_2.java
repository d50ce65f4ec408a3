/*
 * Plain View subclass that only forwards its context to View and adds no behavior.
 */
package app.core;

import android.content.Context;
import android.view.View;

// 앱의 기본 View.
public class o_2 extends View {
  public o_2(final Context context) {
    super(context);
  }
}
