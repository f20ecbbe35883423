/*
 * Connects a hardware barcode scanner to the app through broadcast intents. register or register2
 * registers the receiver for the scan-data action, then turns the scanner on and asks for
 * broadcast output. Each scan broadcast becomes a Barcode with an uppercased value and goes to the
 * listener. unregister turns the scanner off and removes the receiver, and it must get a context
 * the receiver was registered with.
 */
package com.jalvitro.sussmileandroid.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalvitro.sussmileandroid.model.entities.Barcode;

/**
 * Creates and holds an intent listener and broadcast receiver.
 * Method used to register the Barcode listener
 */
public class ScannerReceiver extends BroadcastReceiver {

    /**
     * The name of the intent that will post scan data
     */
    private static String CASIO_ACTION = "casio.intent.action.BROADCAST";

    /**
     * The name of the intent that will turn ON the scanner
     */
    private static String ACTION_OPEN               = "casio.intent.action.SCANNER_ON";

    /**
     * The name of the intent that will turn OFF the scanner
     */
    private static String ACTION_CLOSE              = "casio.intent.action.SCANNER_OFF";

    /**
     * The name of the intent that sets the scanner receive mode
     */
    private static String ACTION_SET_RECEIVE_TYPE   = "casio.intent.action.OUTPUTTYPE";

    /**
     * The receive mode for scan data
     */
    private static int RECEIVE_AS_BROADCAST         = 3;

    private static final int CODE_39        = 0x00000006;
    private static final int QR             = 0x00000015;

    /**
     * Called for every accepted scan with no null check, so register must be given a non-null
     * listener.
     */
    private ScannerReceiver.ScannerListener listener;
    private boolean readsAnySymbology = false; //QRのみ読むか、全部読むか

    public interface ScannerListener {
        void onBarScan(Barcode scannedbarCode);
    }

    /**
     * Registers the receiver before turning the scanner on, so scan broadcasts sent once the
     * scanner is on can reach onReceive.
     */
    private ScannerReceiver(Context context, ScannerReceiver.ScannerListener listener) {
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(CASIO_ACTION);
        context.registerReceiver(this, filter);
        open(context);
    }

    /**
     * The field is set to true whatever readsAnySymbology is passed.
     */
    private ScannerReceiver(Context context, boolean readsAnySymbology, ScannerReceiver.ScannerListener listener) {
        this.listener = listener;
        this.readsAnySymbology = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(CASIO_ACTION);
        context.registerReceiver(this, filter);
        open(context);
    }

    /**
     * Create the BroadcastReceiver and register the intent listeners
     * @param context The application context
     * @param listener implementation of interface for handling scan data
     */
    public static ScannerReceiver register(Context context, ScannerReceiver.ScannerListener listener) {
        return new ScannerReceiver(context, listener);
    }
    /**
     * Builds a receiver the same way as register, but with readsAnySymbology set to true.
     */
    public static ScannerReceiver register2(Context context, ScannerReceiver.ScannerListener listener) {
        return new ScannerReceiver(context, true, listener);
    }

    /**
     * Responds to scan data received from the scan engine
     * @param context The application context
     * @param intent The received intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Ignores any intent whose action is not the scan-data action, even though the filter
        // admits only that action.
        if (!CASIO_ACTION.equals(action)) {
            return;
        }

        // A missing symbologyID extra becomes 0, and a missing name stays null in the Barcode.
        int symbologyID  = intent.getIntExtra("symbologyID", 0/*default*/);
        String symbologyName    = intent.getStringExtra("symbologyName");
        byte[] value            = intent.getByteArrayExtra("value");

        // A broadcast without a value byte array is dropped, and the listener is not called.
        if (value == null) {
            return;
        }
        // Decodes with the platform default charset.
        String valueStr = new String(value);

        Barcode barcode = new Barcode();
        barcode.symbologyID = symbologyID;
        barcode.symbologyName = symbologyName;
        // Uppercasing means a scan of "abc12" reaches the listener as "ABC12".
        barcode.value = valueStr.toUpperCase();
        listener.onBarScan(barcode);

    }

    /**
     * Close the scan engine and turn off the scanner
     * @param context The application context
     */
    public void unregister(Context context) {
        // With a null context nothing happens, and the receiver stays registered. Calling
        // unregister twice makes unregisterReceiver throw IllegalArgumentException.
        if (context != null) {
            close(context);
            context.unregisterReceiver(this);
        }
    }

    /**
     * Open the scan engine and enables the output as broadcast
     * @param context The application context
     */
    private void open(Context context) {
        // Sends the scanner-on broadcast before the output-type broadcast, so the mode is set
        // after the scanner is on.
        Intent enableIntent = new Intent(ACTION_OPEN);
        if (context != null) {
            context.sendBroadcast(enableIntent);
            setReceiveType(context);
        }
    }

    /**
     * Set the receive mode of scan data and specify the output as broadcast
     * @param context The application context
     */
    private void setReceiveType(Context context) {
        Intent receiveIntent = new Intent(ACTION_SET_RECEIVE_TYPE);
        // Asks the scanner to send scan data as broadcasts (mode 3) so that onReceive gets them.
        receiveIntent.putExtra("outputType", RECEIVE_AS_BROADCAST);
        if (context != null) {
            context.sendBroadcast(receiveIntent);
        }
    }

    /**
     * Turn off and release the scan engine
     * @param context The application context
     */
    private void close(Context context) {
        Intent disableIntent = new Intent(ACTION_CLOSE);
        if (context != null) {
            context.sendBroadcast(disableIntent);
        }
    }
}
