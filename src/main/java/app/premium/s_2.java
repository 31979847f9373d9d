/*
 * Extends c_2 with f, which maps one l1.n_2 value to another.
 */
package app.premium;

public interface s_2 extends c_2 {

    l1.n_2 f(l1.n_2 data);
}
