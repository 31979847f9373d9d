/*
 * Root entry point that creates a SubcomponentFactory from a SubcomponentModule.
 */
package app.di;

import modules.SubcomponentModule;

public interface ComponentFactory {

    SubcomponentFactory newSubcomponentFactory(final SubcomponentModule module);
}
