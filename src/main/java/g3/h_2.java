/*
 * Read-only settings interface of sixteen getters returning f3.d_2 values, flags, numbers and an
 * i3.o_2.
 */
package g3;

import i3.o_2;

public interface h_2 {
    f3.d_2 a();

    Integer b();

    f3.d_2 c();

    boolean d();

    f3.d_2 e();

    boolean f();

    f3.d_2 g();

    Integer h();

    o_2 i();

    boolean j();

    f3.d_2 k();

    Boolean l();

    Float m();

    f3.d_2 n();

    f3.d_2 o();

    f3.d_2 p();
}
