/*
 * Empty final class with no members, state or methods.
 */
package modules;


public final class SubcomponentModule {
}
