/*
 * Supplies a ThematicBreakSpan styled by the configured theme for each node it is registered for,
 * ignoring the render props.
 */
package markwon.factory;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;
import io.noties.markwon.core.spans.ThematicBreakSpan;

public class ImageFactory implements SpanFactory {

    @Override
    public Object getSpans(MarkwonConfiguration configuration, RenderProps props) {
        return new ThematicBreakSpan(configuration.theme());
    }
}
