/* Stand-in for Velbetix's backend web services (test and demo use): the listening socket in front of the JDK HTTP server. */
package com.velbetix.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * The app puts Chinese text into its paths without URL-encoding it (a team search, "充值" in the
 * credit purchase path), and com.sun.net.httpserver answers "400 Bad request URI" to a request
 * line holding raw non-ASCII bytes. So the public port is this small relay: it %-encodes the bytes
 * of each request line that a URI may not hold, and passes everything else through unchanged to
 * the JDK server on its own loopback port. Bodies are relayed by Content-Length or chunked
 * framing, so kept-alive connections get every request line mended.
 */
class FrontDoor {

    private static final String TAG = FrontDoor.class.getSimpleName();

    private static final int MAX_HEAD = 64 * 1024;

    private final ServerSocket mListener;
    private final InetAddress mBackHost;
    private final int mBackPort;
    private final ExecutorService mThreads;
    private final Set<Socket> mOpen = Collections.synchronizedSet(new HashSet<Socket>());
    private volatile boolean mClosed;

    FrontDoor(InetAddress host, int port, int backPort, ExecutorService threads) throws IOException {
        mListener = new ServerSocket();
        mListener.setReuseAddress(true);
        mListener.bind(new InetSocketAddress(host, port));
        mBackHost = host;
        mBackPort = backPort;
        mThreads = threads;
    }

    int port() {
        return mListener.getLocalPort();
    }

    void start() {
        mThreads.execute(() -> {
            while (!mClosed) {
                try {
                    final Socket client = mListener.accept();
                    mThreads.execute(() -> serve(client));
                } catch (IOException e) {
                    if (!mClosed) {
                        BackendServer.log(TAG + ": accept failed: " + e);
                    }
                }
            }
        });
    }

    void close() {
        mClosed = true;
        closeQuietly(mListener);
        synchronized (mOpen) {
            for (Socket s : mOpen) {
                closeQuietly(s);
            }
            mOpen.clear();
        }
    }

    private void serve(final Socket client) {
        Socket back = null;
        try {
            back = new Socket(mBackHost, mBackPort);
            mOpen.add(client);
            mOpen.add(back);
            final Socket server = back;
            // answers flow back untouched
            mThreads.execute(() -> {
                try {
                    copy(server.getInputStream(), client.getOutputStream());
                } catch (IOException e) {
                    // the other side went away
                } finally {
                    closeQuietly(client);
                    closeQuietly(server);
                }
            });
            forwardRequests(client.getInputStream(), back.getOutputStream());
            back.shutdownOutput();
        } catch (IOException e) {
            closeQuietly(client);
            if (back != null) {
                closeQuietly(back);
            }
        } finally {
            mOpen.remove(client);
            if (back != null) {
                mOpen.remove(back);
            }
        }
    }

    private void forwardRequests(InputStream in, OutputStream out) throws IOException {
        while (true) {
            byte[] head = readHead(in);
            if (head == null) {
                return;
            }
            String text = new String(head, StandardCharsets.ISO_8859_1);
            int eol = text.indexOf('\n');
            String line = eol < 0 ? text : text.substring(0, eol);
            String rest = eol < 0 ? "" : text.substring(eol);
            out.write(mendRequestLine(line.endsWith("\r") ? line.substring(0, line.length() - 1) : line)
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(((line.endsWith("\r") ? "\r" : "") + rest).getBytes(StandardCharsets.ISO_8859_1));
            String headers = rest.toLowerCase(Locale.ROOT);
            if (headers.matches("(?s).*\ntransfer-encoding:[^\n]*chunked.*")) {
                copyChunked(in, out);
            } else {
                long length = contentLength(headers);
                copyExactly(in, out, length);
            }
            out.flush();
        }
    }

    /** "GET /a/中 HTTP/1.1" becomes "GET /a/%E4%B8%AD HTTP/1.1"; the text is in ISO-8859-1 bytes. */
    static String mendRequestLine(String line) {
        int first = line.indexOf(' ');
        int last = line.lastIndexOf(' ');
        if (first < 0 || last <= first) {
            return line;
        }
        String uri = line.substring(first + 1, last);
        StringBuilder sb = new StringBuilder(line.substring(0, first + 1));
        for (int i = 0; i < uri.length(); i++) {
            char c = uri.charAt(i);
            boolean escapeOk = c == '%' && i + 2 < uri.length()
                    && Character.digit(uri.charAt(i + 1), 16) >= 0 && Character.digit(uri.charAt(i + 2), 16) >= 0;
            if (c >= 0x80 || c <= 0x20 || c == 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0 || (c == '%' && !escapeOk)) {
                sb.append('%').append(String.format("%02X", (int) c & 0xff));
            } else {
                sb.append(c);
            }
        }
        return sb.append(line.substring(last)).toString();
    }

    /** The request head up to and including the blank line, or null at the end of the stream. */
    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int newlines = 0;
        int b;
        while ((b = in.read()) >= 0) {
            if (head.size() == 0 && (b == '\r' || b == '\n')) {
                continue; // stray line ends between requests
            }
            head.write(b);
            if (b == '\n') {
                newlines++;
                if (newlines == 2) {
                    return head.toByteArray();
                }
            } else if (b != '\r') {
                newlines = 0;
            }
            if (head.size() > MAX_HEAD) {
                throw new IOException("request head too long");
            }
        }
        return head.size() == 0 ? null : head.toByteArray();
    }

    private static long contentLength(String headers) {
        for (String h : headers.split("\n")) {
            if (h.startsWith("content-length:")) {
                try {
                    return Long.parseLong(h.substring(15).trim());
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return 0;
    }

    private static void copyChunked(InputStream in, OutputStream out) throws IOException {
        while (true) {
            String sizeLine = readLine(in, out);
            int semi = sizeLine.indexOf(';');
            long size = Long.parseLong((semi < 0 ? sizeLine : sizeLine.substring(0, semi)).trim(), 16);
            if (size == 0) {
                // trailer lines up to the blank one
                while (!readLine(in, out).isEmpty()) {
                    // copied by readLine
                }
                return;
            }
            copyExactly(in, out, size);
            readLine(in, out);
        }
    }

    /** Copies one line (with its line end) and returns it without the line end. */
    private static String readLine(InputStream in, OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder();
        int b;
        while ((b = in.read()) >= 0) {
            out.write(b);
            if (b == '\n') {
                break;
            }
            if (b != '\r') {
                sb.append((char) b);
            }
        }
        if (b < 0) {
            throw new IOException("connection closed inside a chunked body");
        }
        return sb.toString();
    }

    private static void copyExactly(InputStream in, OutputStream out, long length) throws IOException {
        byte[] buf = new byte[8192];
        while (length > 0) {
            int n = in.read(buf, 0, (int) Math.min(buf.length, length));
            if (n < 0) {
                throw new IOException("connection closed inside a body");
            }
            out.write(buf, 0, n);
            length -= n;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) >= 0) {
            out.write(buf, 0, n);
            out.flush();
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // nothing to do
        }
    }
}
