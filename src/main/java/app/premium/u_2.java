/*
 * Keeps three Float animations from an l1.s_2, plus its name, a flag and an l1.s_2.a_2 value, and
 * relays each change to listeners added through c. The constructor adds each animation to the
 * layer and subscribes to it, so any change calls a, which notifies listeners in the order added.
 */
package app.premium;

import java.util.ArrayList;
import java.util.List;

public class u_2 implements c_2, h1.a_2.b_2 {

    private final String a;
    private final boolean b;
    private final List<h1.a_2.b_2> c = new ArrayList<>();
    private final l1.s_2.a_2 d;
    private final h1.a_2<?, Float> e;
    private final h1.a_2<?, Float> f;
    private final h1.a_2<?, Float> g;

    public u_2(m1.b_2 layer, l1.s_2 trimPath) {
        a = trimPath.c();
        b = trimPath.g();
        d = trimPath.f();
        e = trimPath.e().a();
        f = trimPath.b().a();
        g = trimPath.d().a();
        layer.i(e);
        layer.i(f);
        layer.i(g);
        e.a(this);
        f.a(this);
        g.a(this);
    }

    @Override public void a() {
        for (int i = 0; i < c.size(); i++) {
            c.get(i).a();
        }
    }

    void c(h1.a_2.b_2 listener) {
        c.add(listener);
    }

    @Override public void b(
            List<c_2> keyPath,
            List<c_2> accumulator) {
        // Do nothing.
    }

    /**
     * The getters do not follow field order: e returns the animation from trimPath.b(), and i
     * returns the one from trimPath.e().
     */
    public h1.a_2<?, Float> e() {
        return f;
    }

    public h1.a_2<?, Float> h() {
        return g;
    }
    public h1.a_2<?, Float> i() {
        return e;
    }

    l1.s_2.a_2 j() {
        return d;
    }

    public boolean k() {
        return b;
    }
}
