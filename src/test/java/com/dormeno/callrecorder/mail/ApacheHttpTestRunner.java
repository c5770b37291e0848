package com.dormeno.callrecorder.mail;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with all of org.apache.http from httpclient 4.5 on the test classpath. The platform
 * that the app targets has a whole Apache client; android-all holds only a part of an older one,
 * whose SSLSocketFactory a plain DefaultHttpClient can't use for https.
 */
public class ApacheHttpTestRunner extends RobolectricTestRunner {
    public ApacheHttpTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Every method's configuration leaves org.apache.http to the test classpath's httpclient
        // jar instead of android-all's instrumented copy.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.")
                // Robolectric shares a sandbox among configurations that differ in packages alone.
                .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
    }
}
