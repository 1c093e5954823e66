package app.webcam.stream;

import android.net.wifi.WifiManager;

/**
 * Holds the wifi manager and turns its int addresses into dotted text.
 */
public class WifiUtil {
    public WifiManager wifiManager;

    public WifiUtil(WifiManager wifiManager) {
        this.wifiManager=wifiManager;
    }

    /**
     * Dotted address of an int as WifiManager gives it (lowest byte first); SocketManager.getIpAddress uses it too.
     */
    public static String formatAddress(int address) {
        StringBuilder ip = new StringBuilder();
        // Lowest byte first: e.g. 0x0100A8C0 becomes 192.168.0.1.
        ip.append((address & 0xFF)).append(".");
        ip.append((address >> 8 & 0xFF)).append(".");
        ip.append((address >> 16 & 0xFF)).append(".");
        // >> keeps the sign, but & 0xFF keeps each part in 0 to 255 even for negative ints.
        ip.append((address >> 24 & 0xFF));
        return ip.toString();
    }
}
