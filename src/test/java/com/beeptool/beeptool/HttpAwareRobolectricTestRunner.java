/*
 * Configures Robolectric's class loading per test method: JUnit hands each method to
 * createClassLoaderConfig, which extends the default configuration before a sandbox is chosen for
 * it.
 */
package com.beeptool.beeptool;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * android-all ships Android's own (partial, older) copies of some org.apache.http classes and
 * Robolectric's sandbox prefers android-all's copy of any class it "acquires". Not acquiring
 * org.apache.http.* makes the sandbox delegate them to the normal class path (httpcore/httpclient).
 * Each test method also gets a sandbox of its own (a class name that no code has is left unacquired per method, which
 * makes its configuration, the sandbox cache's key, unique): the app keeps its state in statics, and a device starts
 * every run in a new process with none of them set.
 */
public class HttpAwareRobolectricTestRunner extends RobolectricTestRunner {
    public HttpAwareRobolectricTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // For Start.start the extra class name is sandbox.for.com.beeptool.beeptool.Start.start.
        // Each test method gets its own name, and so its own cached sandbox with fresh statics.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquirePackage("org.apache.http.")
            .doNotAcquireClass("sandbox.for." + method.getDeclaringClass().getName() + "." + method.getName())
            .build();
    }
}
