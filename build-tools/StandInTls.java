/*
 * Builds, in the folder given as the first argument, the hosts file and the two PKCS12 stores that
 * a test JVM points at. main writes hosts only when it is absent, then returns early if both
 * stores exist. Otherwise it rebuilds them with three keytool runs in a fixed order: generate the
 * key pair in server.p12, export its certificate to standin.cer, then import that file into
 * trust.p12. Each step reads what the step before wrote, and keytool ends main with an IOException
 * at the first run that fails.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Makes what a run needs to reach the stand-in server (stubs/server) under the login server's
 * fixed name, into one folder (argument 1, e.g. target/stand-in), once per build folder:
 * - server.p12: key and self-signed certificate for login-api.example (store password "standin");
 * - trust.p12: that certificate alone, the test JVM's javax.net.ssl.trustStore;
 * - hosts: the test JVM's jdk.net.hosts.file. It maps login-api.example to a loopback address
 *   chosen at random in 127.0.0.0/8 for this build folder, so that runs in several checkouts at
 *   once each get their own port 443, and maps localhost to 127.0.0.1.
 * Runs keytool of the running JDK.
 */
public class StandInTls {
    /**
     * One password serves as both store and key password for both stores, so a reader needs only
     * this value.
     */
    static final String PASSWORD = "standin";
    static final String HOST = "login-api.example";

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args[0]);
        Files.createDirectories(dir);
        Path hosts = dir.resolve("hosts");
        // hosts is kept once written, so the address stays fixed for this folder across runs;
        // deleting the file makes the next run pick another.
        if (!Files.exists(hosts)) {
            ThreadLocalRandom random = ThreadLocalRandom.current();
            String address = "127." + random.nextInt(1, 255) + "." + random.nextInt(0, 256) + "." + random.nextInt(1, 255);
            Files.writeString(hosts, address + " " + HOST + "\n127.0.0.1 localhost\n");
        }
        Path server = dir.resolve("server.p12");
        Path trust = dir.resolve("trust.p12");
        // Either both stores survive or both are rebuilt, so trust.p12 always holds the
        // certificate of the key now in server.p12, even after a run that failed midway.
        if (Files.exists(server) && Files.exists(trust)) return;
        Files.deleteIfExists(server);
        Files.deleteIfExists(trust);
        Path cert = dir.resolve("standin.cer");
        keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST + ",dns:localhost,ip:127.0.0.1",
                "-keystore", server.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", "standin", "-keystore", server.toString(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-file", cert.toString());
        // -noprompt keeps keytool from waiting for a trust answer on the inherited input.
        keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cert.toString(),
                "-keystore", trust.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        System.out.println("StandInTls: " + server + ", " + trust + ", " + hosts);
    }

    static void keytool(String... args) throws IOException, InterruptedException {
        List<String> command = new ArrayList<>();
        // keytool is taken from the running JDK's java.home, so it matches the JVM running this
        // tool.
        command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) throw new IOException("keytool failed: " + command);
    }
}
