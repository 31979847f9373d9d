/*
 * Empty final class that ParcelServiceFactory takes as a parameter.
 */
package modules;


public final class NetworkModule {
}
