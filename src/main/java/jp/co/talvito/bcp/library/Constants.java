/*
 * Shared RFCOMM service UUID and a 1024-byte buffer size, the same values BluetoothCommunication
 * declares privately.
 */
package jp.co.talvito.bcp.library;

import java.util.UUID;

public abstract class Constants {
    public final static UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    public final static int BUFFER_SIZE = 1024;
}
