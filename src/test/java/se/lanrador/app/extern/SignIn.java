package se.lanrador.app.extern;

import java.io.IOException;

import signin.SignInStandIn;

/** Runs the sign-in stand-in on its default port, once for the test JVM at a time. */
final class SignIn
{
    private static final String RUNNING = "lanrador.signin";
    private static SignInStandIn server;

    private SignIn()
    {}

    /** Starts the stand-in for this sandbox, stopping the one another sandbox started. */
    static synchronized void start() throws IOException
    {
        if (server != null)
            return;
        AppRun.stopRunning(RUNNING);
        server = new SignInStandIn(SignInStandIn.DEFAULT_PORT);
        server.start();
        final SignInStandIn started = server;
        System.getProperties().put(RUNNING, (AutoCloseable) started::stop);
    }

    /** Stops the stand-in, as a sign-in service that goes down; {@link #start()} starts it again. */
    static synchronized void stop()
    {
        System.getProperties().remove(RUNNING);
        server.stop();
        server = null;
    }
}
