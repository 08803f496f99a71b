/*
 * Singleton factory that AndroidView in MarkdownKt uses to create the markdown TextView. It makes
 * the text selectable, sets a 16sp size and installs LinkMovementMethod, so link spans added by
 * Markwon can be tapped.
 */
package app.ui.component;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class MarkdownTextViewFactory extends Lambda implements Function1 {
  public static final MarkdownTextViewFactory INSTANCE = new MarkdownTextViewFactory();

  MarkdownTextViewFactory() {
    super(1);
  }

  public final TextView invoke(Context context) {
    Intrinsics.checkNotNullParameter(context, "it");
    TextView textView = new TextView(context);
    textView.setTextIsSelectable(true);
    // Unit 2 is sp, so the size scales with the user's font setting.
    textView.setTextSize(2, 16.0f);
    textView.setMovementMethod(LinkMovementMethod.getInstance());
    return textView;
  }

  @Override
  public /* bridge */ /* synthetic */ Object invoke(Object obj) {
    return invoke((Context) obj);
  }
}
