package com.brivirel.sleep.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;

import stubserver.StubServer;

/**
 * Robolectric with one stub server for the whole JVM: it starts before any sandbox, so the app's
 * Constant reads its address from {@code sleep.server}, and it stays outside the sandboxes.
 */
public class AppTestRunner extends RobolectricTestRunner {

    private static StubServer sServer;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Starting the server here, before the sandbox loads the app, sets sleep.server before the
        // app's Constant reads it.
        server();
    }

    /**
     * The shared stub server, started on a free port of 127.0.0.1.
     */
    public static synchronized StubServer server() {
        if (sServer == null) {
            try {
                // Port 0 lets the system pick a free port, so parallel JVMs do not collide.
                sServer = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("sleep.server", sServer.getBaseUrl());
        }
        return sServer;
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // These packages are loaded outside the sandbox, so sServer is one instance for every test
        // class rather than one per sandbox.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver")
                .doNotAcquirePackage("com.brivirel.sleep.testing")
                .build();
    }
}
