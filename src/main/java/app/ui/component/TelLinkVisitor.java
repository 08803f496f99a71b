/*
 * Listens to each run of text that Markwon's core plugin adds. It finds web URLs and email
 * addresses with Linkify and 11-digit numbers with a regex, and gives the numbers tel: spans.
 * Every URLSpan found this way is then rendered again as a real markdown link span at the matching
 * offset in the visitor's output.
 */
package app.ui.component;

import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import io.noties.markwon.MarkwonVisitor;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;
import io.noties.markwon.SpannableBuilder;
import io.noties.markwon.core.CorePlugin;
import io.noties.markwon.core.CoreProps;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;

import org.commonmark.node.Link;

public final class TelLinkVisitor implements CorePlugin.OnTextAddedListener {
  TelLinkVisitor() {
  }

  @Override
  public void onTextAdded(MarkwonVisitor visitor, String text, int start) {
    boolean linked = false;
    Intrinsics.checkNotNullParameter(visitor, "visitor");
    Intrinsics.checkNotNullParameter(text, "text");
    SpanFactory spanFactory = visitor.configuration().spansFactory().get(Link.class);
    // Without a span factory for Link there is no way to style links, so the text is left as it
    // is.
    if (spanFactory == null) {
      return;
    }
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
    // Mask 3 is Linkify.WEB_URLS (1) plus EMAIL_ADDRESSES (2); phone linking is handled only by
    // the regex below.
    if (Linkify.addLinks(spannableStringBuilder, 3)) {
      linked = true;
    }
    // 11-digit numbers starting with 1 that are not part of a longer digit run
    Regex phonePattern = new Regex("(?<!\\d)1[0-9]{10}(?!\\d)");
    boolean hasLinks = linked;
    for (Iterator it = phonePattern.findAll(text, 0).iterator(); it.hasNext(); ) {
      MatchResult match = (MatchResult) it.next();
      // The range end is inclusive, so +1 makes the exclusive end. A match at 5..15 gives a span
      // from 5 to 16, and 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
      spannableStringBuilder.setSpan(new URLSpan("tel:" + match.getValue()), match.getRange().getFirst(), match.getRange().getLast() + 1, 33);
      hasLinks = true;
    }
    if (hasLinks) {
      URLSpan[] spans = spannableStringBuilder.getSpans(0, spannableStringBuilder.length(), URLSpan.class);
      // Nothing is applied if no URLSpan survived on the temporary builder.
      if (spans == null || spans.length == 0) {
        return;
      }
      RenderProps renderProps = visitor.renderProps();
      Intrinsics.checkNotNullExpressionValue(renderProps, "renderProps(...)");
      SpannableBuilder builder = visitor.builder();
      Intrinsics.checkNotNullExpressionValue(builder, "builder(...)");
      Intrinsics.checkNotNull(spans);
      // Re-apply every found link as a markdown link span, offset into the rendered text
      for (URLSpan span : spans) {
        // LINK_DESTINATION is overwritten before each span is created, so every link span gets its
        // own URL from the shared render props.
        CoreProps.LINK_DESTINATION.set(renderProps, span.getURL());
        // Positions on the temporary builder are relative to text. Adding start maps them into the
        // visitor's output, so text added at 40 with a span at 5..16 is styled from 45 to 56.
        SpannableBuilder.setSpans(builder, spanFactory.getSpans(visitor.configuration(), renderProps), spannableStringBuilder.getSpanStart(span) + start, spannableStringBuilder.getSpanEnd(span) + start);
      }
    }
  }
}
