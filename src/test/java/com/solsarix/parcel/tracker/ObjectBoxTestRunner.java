package com.solsarix.parcel.tracker;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner for tests that open a BoxStore: ObjectBox's JNI library binds to one class
 * loader, so io.objectbox stays out of the sandboxes and every sandbox shares it.
 */
public class ObjectBoxTestRunner extends RobolectricTestRunner {

    public ObjectBoxTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("io.objectbox")
                .doNotAcquireClass("io.objectbox.BoxStore")
                .build();
    }
}
