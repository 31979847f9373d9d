/*
 * Empty final class that the GetUser, SetUser and SetPaidStatus use case factories take.
 */
package modules;


public final class SettingsModule {
}
