/*
 * Makes sure an XMPP server answers at velbetix.xmpp before the first test runs. start() picks a
 * free port when none is set. It returns at once when a server already answers or one was already
 * launched. Otherwise it clears target/prosody and launches prosody with the port in its
 * environment. It registers a shutdown hook that stops the server, then polls the port for up to
 * 15 s. The method is synchronized and guarded by the static process field, so one JVM launches at
 * most one server.
 */
package com.velbetix;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Test support: Debian's prosody, the real XMPP server of the chat, started from the project's
 * folder as `prosody -F --config stubs/xmpp/prosody.cfg.lua` once per JVM, on a fresh store under
 * target/prosody (its log is target/prosody.log), and stopped (SIGTERM) when the JVM exits. Without
 * velbetix.xmpp it takes a free port (so runs in other checkouts don't meet it) and sets the setting;
 * with it, a server already answering there is used as it is. No prosody on the path fails the
 * tests: .ci/run installs it.
 * Surefire runs it as a listener (pom.xml), so the server is up and velbetix.xmpp is set before the
 * first test's app starts: app classes read the setting once per JVM.
 */
public final class XmppServer extends RunListener {

    /**
     * The field is set once the process starts, and a non-null value stops any later launch.
     */
    private static Process sProcess;

    @Override
    public void testRunStarted(Description description) {
        start();
    }

    public static synchronized void start() {
        if (System.getProperty("velbetix.xmpp") == null) {
            // Port 0 lets the system pick a free port. The socket is closed again at once, so
            // prosody can bind the port.
            try (ServerSocket free = new ServerSocket(0)) {
                System.setProperty("velbetix.xmpp", "127.0.0.1:" + free.getLocalPort());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        String setting = System.getProperty("velbetix.xmpp");
        String host = setting.substring(0, setting.lastIndexOf(':'));
        int port = Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1));
        // A server found answering is used as it is: nothing is launched, and no hook will stop
        // it.
        if (sProcess != null || answers(host, port)) {
            return;
        }
        File data = new File("target/prosody");
        File log = new File("target/prosody.log");
        try {
            // The store is emptied on every launch, so accounts from earlier runs do not carry
            // over.
            delete(data);
            data.mkdirs();
            // -F keeps prosody in the foreground, so this Process is the server itself and
            // destroy() reaches it. Its stdout and stderr share one log file.
            ProcessBuilder builder = new ProcessBuilder("prosody", "-F", "--config",
                    "stubs/xmpp/prosody.cfg.lua").redirectErrorStream(true).redirectOutput(log);
            // The chosen port reaches the server only through this environment variable.
            builder.environment().put("VELBETIX_XMPP_PORT", String.valueOf(port));
            sProcess = builder.start();
        } catch (IOException e) {
            throw new IllegalStateException("prosody could not be started (.ci/run installs it)", e);
        }
        final Process process = sProcess;
        // destroy() sends SIGTERM. An interrupted wait kills the process outright, and a process
        // still running after 5 s is left to end on its own.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                process.destroy();
                try {
                    process.waitFor(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    process.destroyForcibly();
                }
            }
        });
        // The port is polled every 100 ms for up to 15 s. A process that exits early fails the
        // start at once, with the log text in the message.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(15);
        while (!answers(host, port)) {
            if (!process.isAlive() || System.nanoTime() > end) {
                throw new IllegalStateException("prosody did not start: " + read(log));
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean answers(String host, int port) {
        try (Socket socket = new Socket()) {
            // The connect timeout is 500 ms; refused and timed-out connections alike count as not
            // answering.
            socket.connect(new InetSocketAddress(host, port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void delete(File file) throws IOException {
        // listFiles returns null for a plain file or a missing path, which ends the recursion.
        // deleteIfExists accepts a path that is not there on a first run.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        Files.deleteIfExists(file.toPath());
    }

    private static String read(File file) {
        try {
            // If the log cannot be read, the exception's text is returned instead, so the start-up
            // failure still carries a message.
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return e.toString();
        }
    }
}
