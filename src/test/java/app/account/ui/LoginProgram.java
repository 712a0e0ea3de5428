package app.account.ui;

import org.junit.rules.ExternalResource;

import start.StartServers;

/** Runs the login program's start around each test (LoginFlow.startLoginProgram) and closes its stand-ins. */
public class LoginProgram extends ExternalResource {

    public StartServers servers;

    @Override
    protected void before() throws Exception {
        servers = LoginFlow.startLoginProgram();
    }

    @Override
    protected void after() {
        servers.close();
    }
}
