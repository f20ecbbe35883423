/*
 * Opens a Bluetooth RFCOMM connection to a device given its MAC address. It then runs a background
 * reader that fills a shared direct ByteBuffer, which callers drain with Receive, while Send
 * writes through the same task's output stream. Open gets the adapter, creates the socket,
 * connects on a cached thread pool within a ten-second limit, opens both streams and submits the
 * reader. Close cancels the reader, waits up to three seconds for it, shuts the pool down and
 * releases the socket. Open does nothing while a reader future exists, so Close has to come before
 * any reopen.
 */
package jp.co.talvito.bcp.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class BluetoothCommunication {
    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord; Constants declares the same
     * value.
     */
    private final static UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    /**
     * Capacity of m_ReceiveBuffer in bytes, which bounds how much unread data can build up between
     * Receive calls.
     */
    private final static int RECEIVE_BUFFER_SIZE = 1024;
    /**
     * How long Open waits for the connect task before giving up and forcing the socket closed.
     */
    private final static int TIMEOUT_SECONDS_CONNECT = 10;
    /**
     * How long Close waits for the reader task to finish after cancelling it.
     */
    private final static int TIMEOUT_SECONDS_CLOSE = 3;

    private ReceiverTask m_ReceiverTask = null;
    /**
     * A non-null value marks the connection as open; Open, Send, Receive and Close all test it.
     */
    private Future<String> m_ReceiverFuture = null;
    private ExecutorService m_CommunicaterExecutorService = null;
    /**
     * Shared by the outer class and both tasks; either task's cancel may close it and set it to
     * null.
     */
    private BluetoothSocketWrap m_Sock = null;

    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Set before the adapter lookup is posted to the main looper and cleared by that runnable, so
     * the calling thread can poll for completion.
     */
    private AtomicBoolean mIsGetBluetoothTask = new AtomicBoolean(false);

    /**
     * The reader puts bytes at position and Receive flips, reads and compacts, so position always
     * equals the count of unread bytes; both sides synchronize on this object.
     */
    private ByteBuffer m_ReceiveBuffer = ByteBuffer.allocateDirect(RECEIVE_BUFFER_SIZE);

    /**
     * Throws BluetoothControlException for a missing adapter, disabled Bluetooth, a bad address, a
     * socket that cannot be created, a failed or timed-out connect, or streams that cannot be
     * opened.
     */
    public void Open(String macaddress) throws BluetoothControlException {
        Generate.OutLog("Start");
        // openで Futureが以前からあるときは一度Closeを必要とする
        if (m_ReceiverFuture != null){
            // Returns without error and leaves the existing connection untouched.
            return;
        }

        getBluetoothAdapter();
        if (mBluetoothAdapter == null) {
            throw new BluetoothControlException(getClass().getName() + " BluetoothAdapter is null");
        }
        // The inner exception is rethrown as it is, so only unexpected failures from isEnabled get
        // wrapped with the "not get" message.
        try {
            if (mBluetoothAdapter.isEnabled() == false) {
                throw new BluetoothControlException(getClass().getName() + " Bluetooth not Enable");
            }
        } catch (BluetoothControlException ble) {
            throw ble;
        }
        catch(Exception e){
            e.printStackTrace();
            throw new BluetoothControlException(getClass().getName() + " Bluetooth Enable not get " +e.getMessage());
        }

        BluetoothDevice device = null;
        try {
            // getRemoteDevice throws IllegalArgumentException for a malformed address, which is
            // mapped to BluetoothControlException below.
            device = mBluetoothAdapter.getRemoteDevice(macaddress);
            if(device == null){
                throw new BluetoothControlException(getClass().getName() + " Not found BluetoothDevice");
            }
        }
        catch(IllegalArgumentException ie){
            ie.printStackTrace();
            throw new BluetoothControlException(getClass().getName() + " Not found BluetoothDevice " +ie.getMessage());
        }


        try {
            m_Sock = new BluetoothSocketWrap(device.createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE));
        } catch (IOException e) {
            e.printStackTrace();
            try {
                // No reader future exists yet, so Close only releases any held socket here; its
                // own errors are printed so the caller sees the socket creation failure.
                Close();
            } catch (Throwable th) {
                th.printStackTrace();
            }
            throw new BluetoothControlException(getClass().getName() + " Failed to BluetoothSocket");
        }
        // Discovery is cancelled before connecting because an active scan slows down connection
        // attempts.
        if (mBluetoothAdapter.isDiscovering())
            mBluetoothAdapter.cancelDiscovery();

        // A fresh pool is made for each Open; Close shuts it down with shutdownNow.
        m_CommunicaterExecutorService = Executors.newCachedThreadPool();
        ConnecterTask connecterTask = new ConnecterTask();
        Future<String> connectFuture;
        try {
            connectFuture = m_CommunicaterExecutorService.submit(connecterTask);
        }
        catch(RejectedExecutionException rje){
            Generate.WriteErrorLog("connecterTask RejectedExecutionException Message=" + rje.getMessage());
            rje.printStackTrace();
            throw new BluetoothControlException("Connect RejectedExecutionException Error");
        }
        catch(NullPointerException nue){
            Generate.WriteErrorLog("connecterTask NullPointerException Message=" + nue.getMessage());
            nue.printStackTrace();
            throw new BluetoothControlException("Connect NullPointerException Error");
        }
        try {
            // Blocks for up to TIMEOUT_SECONDS_CONNECT; an IOException from ConnecterTask arrives
            // here wrapped in ExecutionException.
            connectFuture.get(TIMEOUT_SECONDS_CONNECT, TimeUnit.SECONDS);
            Generate.OutLog("SockConnected true");
            // Setting the flag lets BluetoothSocketWrap.close really close the socket later, since
            // it skips unconnected sockets.
            m_Sock.setSockConnected(true);

        } catch (CancellationException ce) {
            Generate.WriteErrorLog("connecterTask CancellationException Message=" + ce.getMessage());
            ce.printStackTrace();
            throw new BluetoothControlException("Connect CancellationException Error");

        } catch (InterruptedException ie) {
            Generate.WriteErrorLog("connecterTask InterruptedException Message=" + ie.getMessage());
            ie.printStackTrace();
            throw new BluetoothControlException("Connect InterruptedException Error");

        } catch (ExecutionException ex) {
            Generate.WriteErrorLog("connecterTask ExecutionException Message=" + ex.getMessage());
            ex.printStackTrace();
            throw new BluetoothControlException("Connect ExecutionException Error");

        } catch (TimeoutException te) {
            Generate.WriteErrorLog("connecterTask TimeoutException Message=" + te.getMessage());
            te.printStackTrace();
            // Force-closing the socket unblocks the pending connect call; the future is then
            // cancelled with interruption.
            connecterTask.cancel();
            connectFuture.cancel(true);
            throw new BluetoothControlException("Connect Timeout Error");
        }
        catch(Exception e){
            Generate.WriteErrorLog("connecterTask Exception Message=" + e.getMessage());
            e.printStackTrace();
            throw new BluetoothControlException("Connect Exception Error");
        }

        // The reader is built only after the connect succeeds; ReadyStream has to run before
        // submit, or call throws because the streams are null.
        m_ReceiverTask = new ReceiverTask();
        try {
            try {
                m_ReceiverTask.ReadyStream();

            } catch (BluetoothControlException ie) {
                // ReadyStream has already cancelled the reader; this also force-closes the socket
                // if it is still held.
                connecterTask.cancel();
                throw ie;
            }
            // From this assignment on the connection counts as open for Send, Receive and Close.
            m_ReceiverFuture = m_CommunicaterExecutorService.submit(m_ReceiverTask);

        } catch (RejectedExecutionException rje) {
            Generate.WriteErrorLog("ReceiverTask RejectedExecutionException Message=" + rje.getMessage());
            rje.printStackTrace();
            connecterTask.cancel();
            throw new BluetoothControlException("ReceiverTask RejectedExecutionException Error");
        }
        catch(NullPointerException nue){
            Generate.WriteErrorLog("ReceiverTask NullPointerException Message=" + nue.getMessage());
            nue.printStackTrace();
            connecterTask.cancel();
            throw new BluetoothControlException("ReceiverTask NullPointerException Error");
        }
    }

    // Looperのないthreadでは main threadでAdapterを取得し、完了まで待つ
    private void getBluetoothAdapter() {
        // A thread without a Looper gets the adapter via the main thread; the else branch reads it
        // directly.
        if(Looper.myLooper() == null){
            mIsGetBluetoothTask.set(true);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Written on the main thread; clearing the AtomicBoolean afterwards makes
                        // this assignment visible to the thread polling the flag.
                        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    }
                    catch (Exception e) {
                        mBluetoothAdapter = null;
                    }
                    finally {
                        mIsGetBluetoothTask.set(false);
                    }
                }
            };
            mainHandler.post(runnable);

            // task end 待ち
            while(mIsGetBluetoothTask.get()){
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            mIsGetBluetoothTask.set(false);

        }
        else{
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
    }


    /**
     * Runs the blocking connect on the pool so that Open can bound it with a timeout; cancel is
     * how a hung connect gets interrupted.
     */
    private final class ConnecterTask implements Cancelable<String> {
        @Override
        public String call() throws Exception {
            Generate.OutLog("start");
            try {
                m_Sock.connect();
                Generate.OutLog("Connect OK");

            } catch (IOException e) {
                e.printStackTrace();
                Generate.WriteErrorLog("Not Connect " + e.getMessage());
                // Open receives this wrapped in ExecutionException from the future.
                throw new BluetoothControlException(getClass().getName() + " BluetoothSocket connect error", e);
            }
            return null;
        }

        @Override
        public void cancel() {
            Generate.OutLog("start");
            if (m_Sock != null) {
                try {
                    Generate.OutLog( " m_Sock.close() start");
                    // closeCompulsory is used because the connected flag is still false while the
                    // connect is pending, and plain close would skip the socket.
                    m_Sock.closeCompulsory();
                    Generate.OutLog(" m_Sock.close() end");
                } catch (IOException e) {
                }
                m_Sock.setBluetoothSocket(null);
                m_Sock  = null;
            }
        }
    }


    /**
     * Owns the socket streams: call loops reading into m_ReceiveBuffer until cancelled or a read
     * fails, write sends caller data, and cancel closes the output stream, the input stream and
     * then the socket.
     */
    private final class ReceiverTask implements Cancelable<String> {

        /**
         * getAndSet in cancel lets the closing steps run only once, even when the reader thread
         * and Close both call cancel.
         */
        private final AtomicBoolean mm_Closed = new AtomicBoolean(
                false);
        private InputStream mm_In = null;
        private OutputStream mm_Out = null;

        public ReceiverTask() {
        }

        public void ReadyStream() throws BluetoothControlException {
            Generate.OutLog("start");
            try {
                mm_In = m_Sock.getBluetoothSocket().getInputStream();
                mm_Out = m_Sock.getBluetoothSocket().getOutputStream();
                Generate.OutLog("Stream OK");

            } catch (IOException e) {
                e.printStackTrace();
                cancel();
                throw new BluetoothControlException(getClass().getName() + " Failed to getStream", e);
            }
        }

        @Override
        public String call() throws Exception {
            int bytes;
            Generate.OutLog("start");
            if (mm_Out != null && mm_In != null) {
                // Keep listening to the InputStream while connected
                while (!mm_Closed.get()) {
                    try {
                        byte[] buffer = null;
                        // 残りのバッファを計算する
                        synchronized (m_ReceiveBuffer) {
                            // Reads only what fits in the free space; with capacity 1024 and 300
                            // unread bytes, at most 724 bytes are requested.
                            bytes = m_ReceiveBuffer.capacity() - m_ReceiveBuffer.position();
                        }

                        buffer = new byte[bytes];
                        // Blocks until data arrives; closing the stream from cancel makes this
                        // throw IOException, which ends the loop.
                        bytes = mm_In.read(buffer);
                        Generate.OutLog("read size =" + Integer.toString(bytes));

                        // Bytes are appended under the lock so Receive never flips or compacts
                        // during an append.
                        synchronized (m_ReceiveBuffer) {
                            for (int i = 0; i < bytes; i++) {
                                m_ReceiveBuffer.put(buffer[i]);
                            }
                        }
                    } catch (IOException e) {
                        Generate.OutLog("Call cancel()");
                        // cancel does nothing more if Close already cancelled, and break ends the
                        // task normally with null.
                        cancel();
                        break;
                    }
                }
                Generate.OutLog("finish");
            } else {
                Generate.WriteErrorLog("Not Stream Init. Please Call before ReadyStream()");
                // Thrown when ReadyStream was not called or failed; it reaches Close as
                // ExecutionException from the future.
                throw new BluetoothControlException(getClass().getName() +
                        "Not Stream Init. Please Call before ReadyStream()");
            }
            return null;
        }

        @Override
        public void cancel() {
            Generate.OutLog("start");
            // Returns at once if cancel has already run.
            if (mm_Closed.getAndSet(true) != false)
                return;
            if (mm_Out != null) {
                try {
                    mm_Out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                mm_Out = null;
            }
            if (mm_In != null) {
                try {
                    mm_In.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mm_In = null;
            }
            if (m_Sock != null) {
                try {
                    // close only closes a socket marked connected; the reference is dropped in any
                    // case.
                    m_Sock.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                m_Sock.setBluetoothSocket(null);
                m_Sock  = null;
            }
        }

        /**
         * Returns 0 without writing when there is no output stream or the buffer is null or empty;
         * otherwise writes every byte and returns the length, wrapping an IOException.
         */
        public int write(byte[] buffer) throws BluetoothControlException {
            Generate.OutLog("start");
            if (mm_Out == null) {
                Generate.OutLog("mm_Out null");
                return 0;
            }
            if(buffer == null){
                Generate.OutLog("buffer null");
                return 0;
            }
            else{
                if(buffer.length <= 0){
                    Generate.OutLog("buffer no data");
                    return 0;
                }
            }
            try {
                mm_Out.write(buffer);
            } catch (IOException e) {
                e.printStackTrace();
                Generate.WriteErrorLog("Error " + e.getMessage());
                throw new BluetoothControlException(e);
            }
            return buffer.length;
        }
    }


    /**
     * Cancelling first closes the streams, which unblocks the reader's read so the bounded wait
     * can finish; resources are released before the first wait failure is rethrown.
     */
    public void Close() throws Throwable {
        Generate.OutLog("Start");
        Throwable thr = null;
        if(m_ReceiverFuture != null) {
            if (m_ReceiverTask != null) {
                try {
                    m_ReceiverTask.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    m_ReceiverFuture.get(TIMEOUT_SECONDS_CLOSE, TimeUnit.SECONDS);
                } catch (CancellationException ce) {
                    thr = ce;
                    ce.printStackTrace();
                } catch (InterruptedException ie) {
                    thr = ie;
                    ie.printStackTrace();
                } catch (ExecutionException ex) {
                    thr = ex;
                    ex.printStackTrace();
                } catch (TimeoutException te) {
                    thr = te;
                    te.printStackTrace();
                    // On timeout the reader thread is interrupted through the future.
                    m_ReceiverFuture.cancel(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    thr = e;
                }
            }
            if (thr != null) {
                Generate.WriteErrorLog("BluetoothCommunication Close Error " + thr.getMessage());
            }

            // Clearing these fields returns the object to the closed state so that Open can run
            // again.
            m_CommunicaterExecutorService.shutdownNow();
            m_CommunicaterExecutorService = null;
            m_ReceiverFuture = null;
            m_ReceiverTask = null;
        }
        // Also reached when no reader was started, for example when Open failed after the socket
        // was created.
        if (m_Sock != null) {
            try {
                m_Sock.close();
            } catch (IOException e) {
            }
            m_Sock.setBluetoothSocket(null);
            m_Sock  = null;
        }

        // Rethrown only after the pool and socket have been released.
        if (thr != null) {
            throw thr;
        }
    }

    /**
     * Returns 0 when not open; otherwise returns the byte count from the reader task's write.
     */
    public int Send(byte[] buffer) throws BluetoothControlException {
        Generate.OutLog("Start");
        if((m_ReceiverFuture == null) || (m_ReceiverTask == null)){
            Generate.OutLog("not open");
            return 0;
        }
        return m_ReceiverTask.write(buffer);
    }

    /**
     * Copies up to size of the oldest unread bytes into buffer and returns the count; it returns 0
     * when not open, when size is 0 or less, or when nothing is buffered, and buffer must hold at
     * least that many bytes.
     */
    public int Receive(byte[] buffer, int size) {
        int nRet = 0;
        int sz = 0;

        if (m_ReceiverFuture == null) {
            Generate.OutLog("not open");
            return 0;
        }

        synchronized (m_ReceiveBuffer) {
            // サイズ算出
            sz = Math.min(size, m_ReceiveBuffer.position());
            if (sz <= 0) {
                return 0;
            }

            // 読み込みバッファへ移行
            ((Buffer) m_ReceiveBuffer).flip();

            for (int i = 0; i < sz; i++) {
                buffer[i] = m_ReceiveBuffer.get();
            }
            // 圧縮する　（recieve_buffer->capacity() - recieve_buffer->pos）
            m_ReceiveBuffer.compact();

            nRet = sz;
        }
        return nRet;
    }

}
