// Starts the app's chat server: Debian's prosody with the configuration in stubs/prosody (messaging.example, its PubSub
// service pubsub.messaging.example, the bot's host messenger.example) on a free port of 127.0.0.1, with a self-signed
// certificate made at start and its data under target/prosody. Points the app at it (system property ray.chat) and makes
// the JVM trust the certificate (javax.net.ssl.trustStore). Every user of the API stand-in gets a chat account with the
// chat_credentials the API hands out (prosodyctl register), the seeded users at start and each new one as it registers.
// The bot assistant (BotClient) logs in as bot@messenger.example for the API stand-in started last.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Map;

public class ChatServer {

    private static ChatServer running;

    private final File config = new File("stubs/prosody/prosody.cfg.lua").getAbsoluteFile();
    private final File data = new File("target/prosody").getAbsoluteFile();
    private final int port;
    private final Process process;
    private final Seed.Credentials botCredentials = new Seed.Credentials();
    /** the bot assistant of the API stand-in started last */
    public BotClient bot;

    /** the running chat server (started once a JVM), with the accounts of the stand-in's users */
    public static synchronized ChatServer start(ApiServer api) throws IOException {
        if (running == null) {
            running = new ChatServer();
        }
        for (Seed.User user : api.users.values()) {
            running.register(user.chatCredentials);
        }
        api.chat = running;
        // a test's StandInServer.start may have pointed the app's chat elsewhere meanwhile
        System.setProperty("ray.chat", "127.0.0.1:" + running.port);
        if (running.bot != null) {
            running.bot.disconnect();
        }
        try {
            running.bot = new BotClient(api, running.port, running.botCredentials);
        } catch (Exception e) {
            throw new IOException("the bot did not log in", e);
        }
        return running;
    }

    private ChatServer() throws IOException {
        String running = System.getProperty("ray.chat.prosody");
        if (running != null) {
            // started in this JVM already (by a class loaded elsewhere): the same server, certificate and trust store
            port = Integer.parseInt(running.substring(running.indexOf(':') + 1));
            process = null;
            return;
        }
        delete(data);
        new File(data, "data").mkdirs();
        run("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30", "-subj", "/CN=messaging.example",
                "-addext", "subjectAltName=DNS:messaging.example,DNS:messenger.example,DNS:pubsub.messaging.example",
                "-keyout", data + "/chat.key", "-out", data + "/chat.crt");
        trust(new File(data, "chat.crt"), new File(data, "truststore.p12"));
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        process = command("prosody", "--config", config.getPath(), "-F").redirectOutput(new File(data, "prosody.out")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (long end = System.currentTimeMillis() + 10000; ; ) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end || !process.isAlive()) {
                    throw new IOException("prosody did not start, see " + data + "/prosody.out", e);
                }
                sleep(50);
            }
        }
        System.setProperty("ray.chat.prosody", "127.0.0.1:" + port);
        botCredentials.jid = BotClient.JID;
        botCredentials.pwd = java.util.UUID.randomUUID().toString();
        register(botCredentials);
    }

    public int getPort() {
        return port;
    }

    /** creates (or sets the password of) the chat account of the credentials */
    public void register(Seed.Credentials credentials) {
        String[] jid = credentials.jid.split("@");
        run("prosodyctl", "--config", config.getPath(), "register", jid[0], jid[1], credentials.pwd);
    }

    /** a trust store holding the certificate, made the JVM's default */
    private static void trust(File certificate, File store) throws IOException {
        try (InputStream in = new FileInputStream(certificate); OutputStream out = new FileOutputStream(store)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, null);
            keyStore.setCertificateEntry("chat", CertificateFactory.getInstance("X.509").generateCertificate(in));
            keyStore.store(out, "changeit".toCharArray());
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    private ProcessBuilder command(String... command) {
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        Map<String, String> env = builder.environment();
        env.put("RAY_CHAT_DATA", data.getPath());
        env.put("RAY_CHAT_PORT", String.valueOf(port));
        env.put("RAY_CHAT_MODULES", config.getParent());
        return builder;
    }

    private void run(String... command) {
        try {
            if (command(command).redirectOutput(new File(data, "command.out")).start().waitFor() != 0) {
                throw new IOException(Arrays.toString(command) + " failed, see " + data + "/command.out");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
