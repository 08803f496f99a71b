package markwon.factory;

import vb.g_2;
import vb.r_2;
import vb.t_2;

public class ThematicBreakFactory implements t_2 {

    @Override
    public Object a(g_2 configuration, r_2 props) {
        // Uses neither configuration nor props, and returns a new instance each call.
        return new yb.e_2();
    }
}
