/*
 * Supplies a HeadingSpan styled by the theme for the level in the HEADING_LEVEL prop, which
 * require expects to be set in the render props.
 */
package markwon.factory;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;
import io.noties.markwon.core.spans.HeadingSpan;
import io.noties.markwon.core.CoreProps;

public class OrderedListFactory implements SpanFactory {

    @Override
    public Object getSpans(MarkwonConfiguration configuration, RenderProps props) {
        return new HeadingSpan(configuration.theme(), CoreProps.HEADING_LEVEL.require(props));
    }
}
