package lanmelia.ignrando;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the stand-in for the outside services (stubs/server, standin.Main) once per test JVM, as
 * a process of its own, and ends it with the JVM. The build made its certificate and the hosts file
 * that sends the services' names to 127.0.0.1 (surefire passes them as jdk.net.hosts.file and
 * javax.net.ssl.trustStore); the server keeps its log and data beside them, in target/standin.
 */
public final class StandInServer {
    /** The loopback address the hosts file sends the services' names to (pom property standin.ip). */
    private static final String IP = System.getProperty("standin.ip", "127.0.0.1");

    private static final int START_TIMEOUT_MS = 30000;

    private StandInServer() {
    }

    public static synchronized void ensureStarted() {
        String keystore = System.getProperty("javax.net.ssl.trustStore");
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        if (keystore == null || password == null)
            throw new IllegalStateException("javax.net.ssl.trustStore(Password) not set: run through surefire (pom argLine)");
        keystore = new File(keystore).getAbsolutePath();
        // Each Robolectric sandbox loads this class anew, so the running server is asked, not a field
        if (ping(keystore))
            return;
        File dir = new File(keystore).getParentFile();
        File log = new File(dir, "server.log");
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        try {
            // the SFTP server's jars, kept off the test JVM's class path (pom: sftp-classpath)
            classPath += File.pathSeparator + new String(Files.readAllBytes(new File(dir, "sftp.classpath").toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            throw new IllegalStateException("no sftp.classpath: run through Maven (pom: sftp-classpath)", e);
        }
        try {
            // an argument file, as the class path may be longer than one command-line argument allows
            File args = new File(dir, "server.args");
            Files.write(args.toPath(), ("-Xmx256m\n-Dstandin.ip=" + IP + "\n-cp \"" + classPath.replace("\\", "\\\\") + "\"\nstandin.Main\n\"" + keystore + "\"\n" + password
                    + "\n\"" + dir.getAbsolutePath() + "\"\n").getBytes(StandardCharsets.UTF_8));
            ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "@" + args.getPath());
            pb.redirectErrorStream(true);
            pb.redirectOutput(log);
            // the server ends when this pipe closes, also when this JVM is killed
            pb.redirectInput(ProcessBuilder.Redirect.PIPE);
            final Process process = pb.start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            long end = System.currentTimeMillis() + START_TIMEOUT_MS;
            while (System.currentTimeMillis() < end) {
                if (ping(keystore))
                    return;
                if (!process.isAlive())
                    break;
                Thread.sleep(200);
            }
            process.destroy();
            throw new IllegalStateException("stand-in server did not start, see " + log + ":\n" + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in server", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting the stand-in server", e);
        }
    }

    /** True when this build's server answers; fails when another build's server holds the ports. */
    private static boolean ping(String keystore) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + IP + "/standin/ping").openConnection(Proxy.NO_PROXY);
            c.setConnectTimeout(1000);
            c.setReadTimeout(5000);
            String answer;
            try (InputStream in = c.getInputStream()) {
                answer = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            }
            if (!answer.equals(keystore))
                throw new IllegalStateException("ports 80/443 are held by another stand-in server (for " + answer + ")");
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
