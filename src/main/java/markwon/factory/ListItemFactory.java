package markwon.factory;

import vb.g_2;
import vb.r_2;
import vb.t_2;

public class ListItemFactory implements t_2 {

    @Override
    public Object a(g_2 configuration, r_2 props) {

        // Only the BULLET type takes this branch; every other type gets numbered text.
        if (wb.b_2.a_2.BULLET == wb.b_2.a.d(props)) {
            return new yb.b_2(configuration.g(), wb.b_2.b.d(props));
        }

        // Ordered items get their number followed by a dot and a no-break space
        final String text = wb.b_2.c.d(props) + ".\u00A0";

        return new yb.h_2(configuration.g(), text);
    }
}
