/*
 * Creates either the settings injector or the main injector from its module.
 */
package app.di;

import modules.MainModule;
import modules.SettingsModule;

public interface SubcomponentFactory {

    SettingsInjector createSettingsInjector(final SettingsModule module);
    MainInjector createMainInjector(final MainModule module);
}
