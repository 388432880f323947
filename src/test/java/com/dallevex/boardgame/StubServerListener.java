package com.dallevex.boardgame;

import com.dallevex.stubserver.StubServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in server once per test JVM, outside Robolectric's sandbox, and makes the JVM
 * trust its self-signed HTTPS key (the app's REST calls go over HTTPS).
 */
public class StubServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServer.start();
        System.setProperty("javax.net.ssl.trustStore", StubServer.tlsStore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", StubServer.TLS_PASSWORD);
    }
}
