// Stand-in for the PDA's scanner SDK (com.zltd.industry), which ships only with the device and
// can't be had here. It keeps the members the screens call; trigger() plays the hardware scan key.
package com.zltd.industry;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScannerManager {

    private static ScannerManager instance;

    private final List<IScannerStatusListener> listeners = new ArrayList<IScannerStatusListener>();
    private boolean enabled = false;

    public interface IScannerStatusListener {
        void onScannerStatusChanage(int status);

        void onScannerResultChanage(byte[] data);
    }

    private ScannerManager() {
    }

    public static synchronized ScannerManager getInstance() {
        if (instance == null) {
            instance = new ScannerManager();
        }
        return instance;
    }

    // Power to the scan head; a disabled scanner reads nothing.
    public synchronized void scannerEnable(boolean enable) {
        enabled = enable;
    }

    // Trigger mode and output mode matter only on the device.
    public void setScanMode(int mode) {
    }

    public void setDataTransferType(int type) {
    }

    // Screens add their listener on every resume; a listener already registered is not added twice.
    public synchronized void addScannerStatusListener(IScannerStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeScannerStatusListener(IScannerStatusListener listener) {
        listeners.remove(listener);
    }

    // The scan key read a barcode: its text goes to every registered listener as UTF-8 bytes.
    public void trigger(String text) {
        List<IScannerStatusListener> current;
        synchronized (this) {
            if (!enabled) {
                return;
            }
            current = new ArrayList<IScannerStatusListener>(listeners);
        }
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        for (IScannerStatusListener listener : current) {
            listener.onScannerResultChanage(data);
        }
    }
}
