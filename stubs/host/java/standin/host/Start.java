/*
 * Stand-in for the Android device that hosts the app: starts the stand-in server of stubs/server
 * on 127.0.0.1:8070 (api.example through the hosts file) and runs the app's MainActivity under
 * Robolectric (StartSession), printing what the screen shows and writing a PNG of it.
 */
package standin.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import standin.server.StandInServer;

public class Start {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        StandInServer server = StandInServer.start(8070);
        Result result = new JUnitCore().run(StartSession.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
