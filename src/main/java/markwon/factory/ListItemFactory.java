/*
 * Picks the list item span from the LIST_ITEM_TYPE prop: bullet items get a BulletListItemSpan at
 * their nesting level, and any other type gets an OrderedListItemSpan with a number label.
 */
package markwon.factory;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.SpanFactory;
import io.noties.markwon.core.CoreProps;
import io.noties.markwon.core.spans.BulletListItemSpan;
import io.noties.markwon.core.spans.OrderedListItemSpan;

public class ListItemFactory implements SpanFactory {

    @Override
    public Object getSpans(MarkwonConfiguration configuration, RenderProps props) {

        if (CoreProps.ListItemType.BULLET == CoreProps.LIST_ITEM_TYPE.require(props)) {
            return new BulletListItemSpan(configuration.theme(), CoreProps.BULLET_LIST_ITEM_LEVEL.require(props));
        }

        // Ordered items get their number followed by a dot and a no-break space
        final String text = CoreProps.ORDERED_LIST_ITEM_NUMBER.require(props) + ".\u00A0";

        // Item number 3 thus gets the label 3. followed by a no-break space.
        return new OrderedListItemSpan(configuration.theme(), text);
    }
}
