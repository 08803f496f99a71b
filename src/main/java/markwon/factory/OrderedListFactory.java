package markwon.factory;

import vb.g_2;
import vb.r_2;
import vb.t_2;

public class OrderedListFactory implements t_2 {

    @Override
    public Object a(g_2 configuration, r_2 props) {
        // Reads one prop per call, so each list gets its own object.
        return new yb.f_2(configuration.g(), wb.b_2.d.d(props));
    }
}
