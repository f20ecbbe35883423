/*
 * Holds a BluetoothSocket that may be null, together with an atomic connected flag that
 * BluetoothCommunication sets after a successful connect. close only closes a socket marked
 * connected, while closeCompulsory closes it either way, which stops a connect still in progress.
 * Both clear the flag, and every operation is skipped when the socket is null.
 */
package jp.co.talvito.bcp.library;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class BluetoothSocketWrap{

    private BluetoothSocket mBluetoothSocket = null;
    private AtomicBoolean m_SockConnected = new AtomicBoolean(false);

    public BluetoothSocketWrap(BluetoothSocket bluetoothSocket){
        mBluetoothSocket = bluetoothSocket;
    }

    public void setBluetoothSocket(BluetoothSocket bluetoothSocket) {
        mBluetoothSocket = bluetoothSocket;
    }

    public BluetoothSocket getBluetoothSocket() {
        return mBluetoothSocket;
    }

    public void setSockConnected(boolean newValue) {
        m_SockConnected.set(newValue);
    }

    public boolean isSockConnected() { return m_SockConnected.get(); }

    public void close() throws  IOException{
        if(mBluetoothSocket != null ) {
            if(isSockConnected()) {
                mBluetoothSocket.close();
                setSockConnected(false);
            }
        }
    }

    public void closeCompulsory() throws  IOException{
        if(mBluetoothSocket != null ) {
            mBluetoothSocket.close();
            setSockConnected(false);
        }
    }

    /**
     * Blocks until connected or throws IOException; with a null socket it returns at once without
     * connecting.
     */
    public void connect() throws  IOException{
        if(mBluetoothSocket != null) {
            mBluetoothSocket.connect();
        }
    }

}
