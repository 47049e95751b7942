package mobi.ixtevan.raylibrary;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.ApiServer;

/** The stand-in API server for tests, and the wait for the app's background requests. */
public final class StandInServer {

    /**
     * Not instantiable; only static helpers.
     */
    private StandInServer() {
    }

    /** a chat address on this machine that takes connections and never answers (see start) */
    private static ServerSocket silentChat;

    /**
     * Starts a stand-in on a free port and points the app at it (ray.server); call it before the App is created, e.g. in @BeforeClass.
     * The app's chat is pointed at a silent address, where it waits instead of reconnecting at once as it does when no chat
     * server answers; ChatServer.start points it at prosody instead.
     */
    public static ApiServer start() throws IOException {
        ApiServer server = new ApiServer();
        server.start();
        System.setProperty("ray.server", server.getBaseUrl());
        if (silentChat == null) {
            // Port 0 takes any free port and the loopback binding keeps it off the network.
            // Created once per JVM, so later test classes reuse the same address.
            silentChat = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            List<Socket> held = new ArrayList<>();
            Thread holder = new Thread(() -> {
                try {
                    while (true) {
                        // Each accepted connection is kept referenced and is never read, written
                        // or closed here, so the chat client waits on it.
                        held.add(silentChat.accept());
                    }
                } catch (IOException closed) {
                    // the test JVM ends
                }
            });
            // Daemon, so the thread blocked in accept never keeps the test JVM alive.
            holder.setDaemon(true);
            holder.start();
        }
        // Set on every call, not only the first, because ChatServer.start may have pointed
        // ray.chat elsewhere since.
        System.setProperty("ray.chat", "127.0.0.1:" + silentChat.getLocalPort());
        return server;
    }

    /** Idles the main looper until no AsyncTask request (FooPetition) is running or waiting. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Both are checked: a request still queued has no active thread yet.
        await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // On timeout this returns without failing, leaving the caller's assertions to report what
        // is missing.
        long end = System.currentTimeMillis() + 10_000;
        do {
            // Idling first runs the main-looper callbacks that finished tasks posted, which may
            // start further work before the check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
        // Runs what the last completed task posted after the loop's final check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
