package com.brilano.stub.server;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.nio.file.Files;

import urls.HealthProfileUrls;

/**
 * {@code @Rule public StubServerRule server = new StubServerRule();} starts the replacement server on a free port with a fresh data directory ({@code server.dataDir}; mails in its outbox/) and points the app's base URL at it.
 */
public class StubServerRule extends ExternalResource {
    public File dataDir;
    private StubServer server;

    @Override
    protected void before() throws Exception {
        dataDir = Files.createTempDirectory("lh-stub").toFile();
        server = StubServer.start(0, dataDir);
        System.setProperty(HealthProfileUrls.BASE_URL_SETTING, "http://127.0.0.1:" + server.port() + "/");
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(HealthProfileUrls.BASE_URL_SETTING);
    }
}
