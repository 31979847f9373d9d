/*
 * Empty final class that factories in this package take as a parameter.
 */
package modules;


public final class MainModule {
}
