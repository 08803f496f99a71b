package com.draveto.auto;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;

/** A test against its own stub server, started before each test and stopped after it. */
public abstract class ServerTest {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
