/*
 * Draws layer content filled with a color read from an Integer animation, optionally through a
 * ColorFilter set by value callback. The constructor passes the other l1.r settings to a_2,
 * subscribes to the color animation and adds it to the layer. h swaps the color callback or
 * replaces the filter animation on that layer.
 */
package app.premium;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;

public class t_2 extends a_2 {

    private final m1.b_2 r;
    private final String s;
    private final boolean t;
    private final h1.a_2<Integer, Integer> u;
    private h1.a_2<ColorFilter, ColorFilter> v;

    public t_2(com.airbnb.lottie.n_2 lottieDrawable, m1.b_2 layer, l1.r solidLayer) {
        super(lottieDrawable, layer,
                solidLayer.b().a(),
                solidLayer.e().a(),
                solidLayer.g(),
                solidLayer.i(),
                solidLayer.j(),
                solidLayer.f(),
                solidLayer.d()
        );
        r = layer;
        s = solidLayer.h();
        t = solidLayer.k();
        u = solidLayer.c().a();
        u.a(this);
        layer.i(u);
    }

    @Override public void g(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        // A set t flag skips drawing entirely, including the superclass drawing.
        if (t) {
            return;
        }
        // The color is read again on every draw, so animated changes appear on the next frame.
        i.setColor(((h1.b_2) u).p());

        if (v != null) {
            i.setColorFilter(v.h());
        }
        super.g(canvas, parentMatrix, parentAlpha);
    }

    @Override public String getName() {
        return s;
    }

    @SuppressWarnings("SuspiciousMethodCalls")
    @Override
    public <T> void h(T property, r1.c_2<T> callback) {
        super.h(property, callback);
        if (property == e1.u_2.b) {
            u.n((r1.c_2<Integer>) callback);
        } else if (property == e1.u_2.K) {
            // The previous filter animation is removed from the layer first, so replacing or
            // clearing it never leaves a stale one attached.
            if (v != null) {
                r.G(v);
            }

            if (callback == null) {
                v = null;
            } else {
                v = new h1.q_2<>((r1.c_2<ColorFilter>) callback);
                v.a(this);
                r.i(v);
            }
        }
    }
}
