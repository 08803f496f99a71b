package markwon.factory;

import vb.g_2;
import vb.r_2;
import vb.t_2;

public class BulletListFactory implements t_2 {

    @Override
    public Object a(g_2 configuration, r_2 props) {
        // A fresh object on each call; props are not read.
        return new yb.c_2(configuration.g());
    }
}
