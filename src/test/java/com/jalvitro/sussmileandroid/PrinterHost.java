/*
 * Sets up Robolectric's Bluetooth so the app finds a label printer at MAC. attach grants
 * BLUETOOTH_CONNECT, switches the adapter on, and hands a PrinterStandIn both ends of the shadow
 * RFCOMM socket. Bytes the app writes then reach the printer, and what the printer sends back is
 * what the app reads. Tests that need no printer skip attach, which leaves Bluetooth off.
 */
package com.jalvitro.sussmileandroid;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.jalvitro.sussmileandroid.stub.PrinterStandIn;

import java.io.File;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** Under Robolectric: a paired Bluetooth label printer, the stand-in on the RFCOMM socket's streams. */
public class PrinterHost {
    public static final String MAC = "00:11:22:33:44:55";
    /** The label library's data files, for BCPControl.setSystemPath. */
    public static final String SYSTEM_PATH = new File("src/main/assets/BCP_Print_for_Android").getAbsolutePath();

    /** Turns Bluetooth on and attaches a stand-in to the one RFCOMM socket a test gets. */
    public static PrinterStandIn attach() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The device is looked up by MAC with the same UUID that tests use later to check the
        // socket, so that check and the attached printer refer to the same device.
        BluetoothSocket socket = adapter.getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        ShadowBluetoothSocket shadow = shadowOf(socket);
        PrinterStandIn printer = new PrinterStandIn();
        // The sink receives what the app writes to the socket, and the feeder supplies what the
        // app reads from it.
        printer.serve(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
        return printer;
    }
}
