/*
 * Supplies a StrongEmphasisSpan, which needs neither the theme nor the render props, for each node
 * it is registered for.
 */
package markwon.factory;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;
import io.noties.markwon.core.spans.StrongEmphasisSpan;

public class SoftBreakFactory implements SpanFactory {

    @Override
    public Object getSpans(MarkwonConfiguration configuration, RenderProps props) {
        return new StrongEmphasisSpan();
    }
}
