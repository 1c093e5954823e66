/*
 * Holds application-wide state shared with CoreController: the scene ids its loop reads and
 * writes, the caches and the webcam connection list that pause saves. initialize uses activity for
 * the caches, the Wi-Fi service and resources, so activity must be set first. resetDefaults builds
 * a one-entry list. addEntry keeps titles unique, puts the newest entry first and selects it.
 */
package com.game.core;

import android.app.Application;
import android.content.Context;
import android.media.SoundPool;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.SparseArray;
import android.widget.Spinner;

import com.game.window.WebcamService;
import game.graphics.cache.DrawableCache;
import game.graphics.cache.ElementFactory;
import game.graphics.cache.PaintCache;
import app.layout.UiText;
import app.render.Scene;
import app.scene.Point;
import app.webcam.stream.ConnectionInfo;
import app.webcam.stream.FrameClient;
import app.webcam.stream.WifiUtil;

import java.util.HashMap;
import java.util.Vector;

public class GameBean extends Application {
    public DrawableCache drawableCache;
    public ElementFactory sceneManager;
    public PaintCache paintCache;
    public int nextScene;
    /**
     * -1 means no scene is loaded yet; the render loop then loads scene 2.
     */
    public int currentScene = -1;
    public FrameClient frameClient;
    public Handler handler;
    /**
     * Cast to Activity by CoreController when the app closes.
     */
    public Context activity;
    public WebcamService webcamService;
    public WifiManager wifiManager;
    public WifiUtil wifiHelper;
    public Spinner resolutionSpinner;
    public SparseArray<Point> previewSizes;
    public int listSize;
    public String ipAddress;
    public String port;
    public Vector<ConnectionInfo> ipEntries;
    /**
     * Index into ipEntries; getSelectedEntry throws if it is out of range, including when the list
     * is empty.
     */
    public int selectedEntry;

    public void addEntry(String webcam, String ipAddress, String port) {
        // Removing an existing entry with the same title keeps titles unique. removeEntry also
        // resets selectedEntry to 0, which is where the new entry goes, so [A, B] plus a new B
        // gives [B, A] with B selected.
        removeEntry(webcam);
        ConnectionInfo entry = new ConnectionInfo();
        // detail holds the address and summary holds the port, in the title, detail, summary order
        // that pause writes.
        entry.detail = ipAddress;
        entry.summary = port;
        entry.title = webcam;
        ipEntries.insertElementAt(entry, 0);
    }

    public void initialize() {
        currentScene = -1;
        nextScene = 0;
        sceneManager = new ElementFactory(this);
        drawableCache = new DrawableCache(activity);
        new SoundPool(3, 3, 5);
        new HashMap<>();
        paintCache = new PaintCache(this);
        wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        wifiHelper = new WifiUtil(wifiManager);
        // The old client's running flag is cleared before it is replaced.
        if (frameClient != null) {
            frameClient.running = false;
        }
        frameClient = new FrameClient();
        new UiText(activity.getResources());
        currentScene = -1;
    }

    public void removeEntry(String name) {
        int i = 0;
        while (i < ipEntries.size()) {
            // Only the first match is removed; each title must be non-null.
            if (ipEntries.get(i).title.equals(name)) {
                ipEntries.remove(i);
                break;
            } else {
                i++;
            }
        }
        // Reset even when no entry matched.
        selectedEntry = 0;
    }

    public ConnectionInfo getSelectedEntry() {
        return ipEntries.get(selectedEntry);
    }

    public Scene getCurrentScene() {
        return sceneManager.createComponent(currentScene);
    }

    public final void resetDefaults() {
        listSize = 0;
        ipAddress = "192.168.43.1";
        port = "8888";
        // Replaces the whole list, so afterwards it holds just the "Webcam" entry with
        // selectedEntry 0.
        ipEntries = new Vector<>();
        addEntry("Webcam", "192.168.43.1", "8888");
    }


    public boolean canDrawOverlays() {
        // Below API 23 there is no runtime overlay permission to check, so this returns true.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return Settings.canDrawOverlays(getApplicationContext());
    }
}
