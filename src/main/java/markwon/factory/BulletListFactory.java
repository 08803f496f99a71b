/*
 * Supplies a CodeBlockSpan styled by the configured theme for each node it is registered for,
 * ignoring the render props.
 */
package markwon.factory;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;
import io.noties.markwon.core.spans.CodeBlockSpan;

public class BulletListFactory implements SpanFactory {

    @Override
    public Object getSpans(MarkwonConfiguration configuration, RenderProps props) {
        return new CodeBlockSpan(configuration.theme());
    }
}
