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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the Bluetooth/TCP label printer. It reads the command frames a client writes
 * (ESC ... LF NUL, or { ... |} with the other control code), keeps them and the raw bytes, and
 * answers what the library waits for: a status frame for WS, the print mode name for WX, one
 * status per label printed for an issue (XS) and one for a feed (T). Its status and its roll of
 * labels can be set, e.g. "13" (paper end) stops an issue until paper is loaded again.
 */
public class PrinterStandIn {
    public static final String READY = "00";
    public static final String PAPER_END = "13";
    private static final String ISSUE_END = "40";
    private static final String FEED_END = "41";
    private static final long LABEL_MILLIS = 200;
    private static final Charset TEXT = Charset.forName("Windows-31J");

    private final ExecutorService printer = Executors.newSingleThreadExecutor(r -> daemon(r, "printer"));
    private final List<byte[]> frames = new ArrayList<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private volatile String status = READY;
    private volatile String mode = "TPCL";
    private volatile int printed;
    private int paper = Integer.MAX_VALUE;
    private int pending;
    private OutputStream out;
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
            send(status, '1', 0);
        } else if (text.equals("WX")) {
            byte[] name = String.format("%-16s", mode).getBytes(TEXT);
            write(new byte[] {1, 2}, name, new byte[] {3, 4, '\r', '\n'});
        } else if (text.startsWith("M;") && command.length == 3) {
            String name = modeName(command[2] & 0xFF);
            if (name != null) mode = name;
        } else if (text.startsWith("XS;I,")) {
            pending = Integer.parseInt(text.substring(5, 9));
            print();
        } else if (text.startsWith("T")) {
            send(status.equals(READY) && paper > 0 ? FEED_END : status, '2', 0);
        }
    }

    /** Prints the labels still pending, one status frame each, until done or not ready. */
    private void print() {
        while (pending > 0) {
            if (status.equals(READY) && paper == 0) status = PAPER_END;
            if (!status.equals(READY)) {
                send(status, '2', pending);
                return;
            }
            try {
                Thread.sleep(LABEL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            paper--;
            pending--;
            printed++;
            send(ISSUE_END, '2', pending);
        }
    }

    /** 01 02, the status, '1' (asked) or '2' (on its own), four digits, 03 04 CR LF. */
    private void send(String code, char kind, int count) {
        write(new byte[] {1, 2}, (code + kind + String.format("%04d", count)).getBytes(TEXT), new byte[] {3, 4, '\r', '\n'});
    }

    private void write(byte[]... parts) {
        if (out == null) return;
        try {
            for (byte[] part : parts) out.write(part);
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
