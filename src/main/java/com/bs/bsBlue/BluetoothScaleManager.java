package com.bs.bsBlue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 蓝牙电子秤管理。
 * The scale is a paired device reached over an RFCOMM serial (SPP) socket. It sends its weight
 * again and again, each reading written back to front and ended by '=': 12.50 comes as "05.21=".
 * A reading may also end with a line break. One reading thread hands every reading to the
 * listener.
 */
public class BluetoothScaleManager {

    /**
     * The standard Serial Port Profile UUID; the scale has to offer this service.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Only digits and an optional fraction match, never a sign or exponent, so BigDecimal below
     * always gets a plain decimal.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    private static BluetoothScaleManager instance;

    private BluetoothSocket socket;
    private ReadThread readThread;
    /**
     * volatile because the reading thread reads it while another thread may replace it.
     */
    private volatile OnBluethScaleListener listener;

    private BluetoothScaleManager() {
    }

    /**
     * Synchronized so two first callers cannot create two managers, each with its own socket.
     */
    public static synchronized BluetoothScaleManager getInstance() {
        if (instance == null) {
            instance = new BluetoothScaleManager();
        }
        return instance;
    }

    //设备是否支持蓝牙
    public boolean isSupportBluetooth() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    //蓝牙是否打开
    public boolean isBluetoothOpen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    //已配对的蓝牙设备; empty when Bluetooth is missing, off or not permitted
    public List<BluetoothDevice> checkDevices() {
        List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return devices;
        }
        try {
            devices.addAll(adapter.getBondedDevices());
        } catch (SecurityException e) {
            Log.e("BluetoothScaleManager", "no permission to list paired devices", e);
        }
        return devices;
    }

    /**
     * 连接电子秤。Returns 1 when the device has no Bluetooth, 2 when the connection failed, 3 when
     * connected. An earlier connection is closed first.
     */
    public synchronized int connect(BluetoothDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return 1;
        }
        // Runs before the null check, so connect(null) still closes the earlier connection and
        // returns 2.
        disConnect();
        if (device == null) {
            return 2;
        }
        try {
            // Discovery slows a connection down; without the permission it is simply left running.
            adapter.cancelDiscovery();
        } catch (SecurityException e) {
        }
        BluetoothSocket newSocket = null;
        try {
            newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks until the link is up or fails, holding the lock all the while, so disConnect
            // from another thread waits.
            newSocket.connect();
        } catch (IOException | SecurityException e) {
            Log.e("BluetoothScaleManager", "connect failed", e);
            // The socket that failed to connect is closed; socket stays null from disConnect.
            closeQuietly(newSocket);
            return 2;
        }
        // Only a connected socket is stored and read from.
        socket = newSocket;
        readThread = new ReadThread(newSocket);
        readThread.start();
        return 3;
    }

    public void setOnBluethScaleListener(OnBluethScaleListener listener) {
        this.listener = listener;
    }

    //断开连接
    public synchronized void disConnect() {
        if (readThread != null) {
            // The thread is not joined: it stops at its next check of running, or when closing the
            // socket ends its read.
            readThread.running = false;
            readThread = null;
        }
        // Closing the socket also ends the blocked read of the reading thread.
        closeQuietly(socket);
        socket = null;
    }

    private static void closeQuietly(BluetoothSocket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Hands one reading to the listener. The reading is turned the right way round; the first
     * number in it is the value (leading zeros dropped, decimals kept), its letters are the unit.
     * Readings without a digit are dropped.
     */
    private void report(String original) {
        // E.g. "05.21=" becomes "=12.50", whose first number is "12.50".
        String turned = new StringBuilder(original).reverse().toString();
        Matcher m = NUMBER.matcher(turned);
        if (!m.find()) {
            return;
        }
        // Leading zeros go, trailing zeros stay: "0012.50" gives "12.50".
        String value = new BigDecimal(m.group()).toPlainString();
        // Every letter anywhere in the reading counts, in order: "gk00.2=" turns to "=2.00kg" and
        // gives "kg".
        String unit = turned.replaceAll("[^A-Za-z]", "");
        // Copied once so a listener cleared between the check and the call is not used.
        OnBluethScaleListener l = listener;
        if (l != null) {
            l.readScaleValue(original, value, unit);
        }
    }

    //读取线程
    private class ReadThread extends Thread {
        private final BluetoothSocket socket;
        /**
         * volatile: disConnect clears it from another thread.
         */
        volatile boolean running = true;

        ReadThread(BluetoothSocket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            StringBuilder reading = new StringBuilder();
            byte[] buffer = new byte[256];
            try {
                InputStream in = socket.getInputStream();
                int n;
                while (running && (n = in.read(buffer)) != -1) {
                    for (int i = 0; i < n && running; i++) {
                        // Each byte becomes one char 0 to 255; & 0xFF keeps bytes above 127 from
                        // turning negative.
                        char c = (char) (buffer[i] & 0xFF);
                        if (c == '=') {
                            // The '=' stays in so listeners get the reading as it was sent.
                            reading.append(c);
                            report(reading.toString());
                            reading.setLength(0);
                        } else if (c == '\r' || c == '\n') {
                            // A second line break, like the \n after \r, reports nothing.
                            if (reading.length() > 0) {
                                report(reading.toString());
                                reading.setLength(0);
                            }
                        } else {
                            reading.append(c);
                        }
                    }
                }
                // The stream ended: whatever came after the last '=' is a reading too.
                if (running && reading.length() > 0) {
                    // Only when the stream ended on its own; after disConnect a partial reading is
                    // dropped.
                    report(reading.toString());
                }
            } catch (IOException e) {
                // Socket closed by disConnect, or the scale went away.
            }
        }
    }
}
