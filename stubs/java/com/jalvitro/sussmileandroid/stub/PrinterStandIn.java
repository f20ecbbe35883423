/*
 * Stand-in for the Bluetooth/TCP label printer, which can't be had: it reads the command frames a
 * client writes (ESC ... LF NUL, or { ... |} with the other control code), keeps them and the raw
 * bytes, and answers what the label library waits for. Plain Java: serve() takes a pair of streams
 * (under Robolectric, those of the RFCOMM socket), listen() takes TCP connections on 127.0.0.1.
 */
package com.jalvitro.sussmileandroid.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Answers a status frame for WS ("02" operating while labels come out), the print mode name for
 * WX, one status per label printed for an issue (XS) and one for a feed (T). Its status and its
 * roll of labels can be set: "13" (paper end) stops an issue until paper is loaded again. All it
 * does and writes happens on one thread, which stays alive as a pipe's writer must.
 */
public class PrinterStandIn {
    public static final String READY = "00";
    public static final String PAPER_END = "13";
    private static final String OPERATING = "02";
    private static final String ISSUE_END = "40";
    private static final String FEED_END = "41";
    private static final long LABEL_MILLIS = 300;
    private static final Charset TEXT = Charset.forName("Windows-31J");

    private final ScheduledExecutorService printer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "printer"));
    private final List<byte[]> frames = new ArrayList<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile String status = READY;
    private volatile String mode = "TPCL";
    private volatile int printed;
    private int paper = Integer.MAX_VALUE;
    private int pending;
    private boolean labelDue;
    private volatile OutputStream out;
    private ServerSocket server;

    /** Reads what the client writes from in and answers on out, on threads of its own. */
    public void serve(InputStream in, OutputStream out) {
        printer.execute(() -> this.out = out);
        daemon(() -> read(in, out), "printer-in").start();
    }

    /** Listens on 127.0.0.1 (port 0: any free one) for "TCP://127.0.0.1:port"; returns the port. */
    public int listen(int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        daemon(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    serve(socket.getInputStream(), socket.getOutputStream());
                }
            } catch (IOException closed) {
                // the stand-in was closed
            }
        }, "printer-tcp").start();
        return server.getLocalPort();
    }

    public void close() throws IOException {
        if (server != null) server.close();
    }

    /** Sets the two-digit status it reports, e.g. "00" ready, "01" cover open, "13" paper end. */
    public void setStatus(String code) {
        printer.execute(() -> {
            status = code;
            print();
        });
    }

    /** Loads a roll of so many labels; loading paper after a paper end goes on with the issue. */
    public void setPaper(int labels) {
        printer.execute(() -> {
            paper = labels;
            if (labels > 0 && status.equals(PAPER_END)) status = READY;
            print();
        });
    }

    public String status() {
        return status;
    }

    public String mode() {
        return mode;
    }

    public int printed() {
        return printed;
    }

    /** The commands received so far, without their framing, as text. */
    public synchronized List<String> frames() {
        List<String> list = new ArrayList<>();
        for (byte[] frame : frames) list.add(new String(frame, TEXT));
        return list;
    }

    /** Every byte received so far. */
    public synchronized byte[] received() {
        return received.toByteArray();
    }

    private void read(InputStream in, OutputStream out) {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        try {
            for (int b, last = -1; (b = in.read()) != -1; last = b) {
                byte[] command = null;
                synchronized (this) {
                    received.write(b);
                    frame.write(b);
                    if (last == '\n' && b == 0 || last == '|' && b == '}') {
                        byte[] bytes = frame.toByteArray();
                        frame.reset();
                        int start = 0;
                        while (start < bytes.length - 2 && bytes[start] != 0x1B && bytes[start] != '{') start++;
                        if (start < bytes.length - 3) {
                            command = Arrays.copyOfRange(bytes, start + 1, bytes.length - 2);
                            frames.add(command);
                        }
                    }
                }
                if (command != null) {
                    byte[] c = command;
                    printer.execute(() -> answer(c));
                }
            }
        } catch (IOException closed) {
            // the client went away
        }
        printer.execute(() -> {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        });
    }

    private void answer(byte[] command) {
        String text = new String(command, TEXT);
        if (text.equals("WS")) {
            send(pending > 0 && status.equals(READY) ? OPERATING : status, '1', 0);
        } else if (text.equals("WX")) {
            write(String.format("%-16s", mode));
        } else if (text.startsWith("M;") && command.length == 3) {
            String name = modeName(command[2] & 0xFF);
            if (name != null) mode = name;
        } else if (text.startsWith("XS;I,")) {
            pending = Integer.parseInt(text.substring(5, 9));
            print();
        } else if (text.startsWith("T")) {
            send(feed() ? FEED_END : status, '2', 0);
        }
    }

    /** Prints the labels still pending, one every LABEL_MILLIS with a status frame each, while ready. */
    private void print() {
        if (pending > 0 && !labelDue) {
            labelDue = true;
            printer.schedule(this::printLabel, LABEL_MILLIS, TimeUnit.MILLISECONDS);
        }
    }

    private void printLabel() {
        labelDue = false;
        if (pending == 0) return;
        if (!feed()) {
            send(status, '2', pending);
            return;
        }
        pending--;
        printed++;
        send(ISSUE_END, '2', pending);
        print();
    }

    /** Moves one label on; with none left the status turns to paper end. */
    private boolean feed() {
        if (status.equals(READY) && paper == 0) status = PAPER_END;
        if (!status.equals(READY)) return false;
        paper--;
        return true;
    }

    /** 01 02, the status, '1' (asked) or '2' (on its own), four digits, 03 04 CR LF. */
    private void send(String code, char kind, int count) {
        write(code + kind + String.format("%04d", count));
    }

    /** One frame in one write: 01 02, the text, 03 04 CR LF. */
    private void write(String text) {
        if (out == null) return;
        try {
            out.write(("\u0001\u0002" + text + "\u0003\u0004\r\n").getBytes(TEXT));
            out.flush();
        } catch (IOException gone) {
            // the client went away
        }
    }

    private static String modeName(int code) {
        switch (code & 0x7F) {
            case 0x30: return "LABEL";
            case 0x31: return "RECEIPT";
            case 0x32: return "RECEIPT1";
            case 0x34: return "ESC/POS";
            case 0x41: return "TPCL";
            case 0x42: return "TPCL1";
            default: return null;
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread thread = new Thread(r, name);
        thread.setDaemon(true);
        return thread;
    }
}
