/*
 * Checked exception with the three usual constructors: a message, a message with a cause, or a
 * cause alone, whose message then comes from the cause.
 */
package jp.co.talvito.bcp.library;

/**
 * Thrown by BluetoothCommunication when the adapter, the device, the socket or its streams fail.
 */
public class BluetoothControlException extends Exception {

    public BluetoothControlException(String message) {
        super(message);
    }

    public BluetoothControlException(String message, Throwable cause) {
        super(message, cause);
    }

    public BluetoothControlException(Throwable cause) {
        super(cause);
    }
}
