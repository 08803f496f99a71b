package markwon.factory;

import io.noties.markwon.core.spans.LinkSpan;

import vb.g_2;
import vb.r_2;
import vb.t_2;

public class LinkFactory implements t_2 {
    @Override
    public Object a(g_2 configuration, r_2 props) {
        // A fresh LinkSpan per call from one prop and two configuration values.
        return new LinkSpan(configuration.g(), wb.b_2.e.d(props), configuration.d());
    }
}
