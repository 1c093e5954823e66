package com.game.ipwebcam;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.net.DhcpInfo;
import android.os.BatteryManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;

import app.host.ShadowDisplaySurfaceView;
import com.game.core.CoreController;
import com.game.core.GameBean;
import com.game.window.WebcamService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The start (not a test): mvn -B -q test -Dtest=Launcher -Dinput="wait 1000; tap 640 390; wait 1000; back" */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class Launcher {
    /** Starts the app as a phone does, gives it a 1280x752 surface, waits for the home. */
    public static ActivityController<MainActivity> start() throws Exception {
        // visible() attaches the activity's window, so its views are laid out and the core view
        // can be found below.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible();
        DhcpInfo dhcp = new DhcpInfo(); // the host's network: this machine, 127.0.0.1, is address and gateway
        dhcp.ipAddress = dhcp.serverAddress = 0x0100007F;
        shadowOf(c.get().gameBean.wifiManager).setDhcpInfo(dhcp);
        // Robolectric never creates a surface by itself, so each callback is told by hand, and
        // before the size change, as a phone would.
        ShadowSurfaceView.FakeSurfaceHolder h = ((ShadowSurfaceView) Shadow.extract(c.get().findViewById(R.id.core))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceCreated(h);
        // 1280x752 pixels matches the qualifiers: 1280dp by 752dp at mdpi, one pixel per dp.
        h.emitSurfaceChanged(PixelFormat.RGBA_8888, 1280, 752);
        // Waits at most 1000 x 10 ms = 10 s for scene 2, then returns anyway and leaves the check
        // to the caller.
        for (int i = 0; i < 1000 && c.get().gameBean.currentScene != 2; i++) idle(10);
        return c;
    }

    /** Runs the main looper for ms beside the render thread. */
    public static void idle(long ms) throws Exception {
        // The looper's clock and real time both move 10 ms a turn, so posted messages and the
        // separate render thread keep pace; 25 ms runs three turns.
        for (; ms > 0; ms -= 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /**
     * One input step: "tap X Y" (screen pixels), "back", "wait MS", "allow" (the user grants what is asked: the last permission request, and drawing over other apps once its settings are open),
     * "window down|move|up X Y" (a finger on the floating camera window, screen pixels), "overlay X Y" (a tap on
     * the floating window's touch view), "charge on|off" (the charger plugged in or out), "type ID TEXT" (keys
     * typed into the field of that id name, in the open dialog if there is one), "ok" (the dialog's OK),
     * "drag X1 Y1 X2 Y2" (one finger moved in steps), "pinch X Y D1 D2" (two fingers about X,Y, their distance
     * going from D1 to D2) or "select ID N" (item N of the spinner of that id name).
     */
    public static void step(MainActivity a, String step) throws Exception {
        // Words split on any run of whitespace, so extra spaces are accepted; a missing argument
        // throws ArrayIndexOutOfBoundsException.
        String[] w = step.trim().split("\\s+");
        if (w[0].equals("tap")) {
            long t = SystemClock.uptimeMillis();
            float x = Float.parseFloat(w[1]), y = Float.parseFloat(w[2]);
            a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            // The up keeps the down's start time and comes 50 ms after it, well under the
            // long-press timeout, so it reads as a tap.
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        } else if (w[0].equals("back")) {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (w[0].equals("allow")) {
            // Grants only when a request was made; the overlay grant below is set to false again
            // until a step has opened the overlay settings.
            if (shadowOf(a).getLastRequestedPermission() != null) {
                shadowOf(a.getApplication()).grantPermissions(shadowOf(a).getLastRequestedPermission().requestedPermissions);
            }
            ShadowSettings.setCanDrawOverlays(overlaySettingsOpened);
        } else if (w[0].equals("window") || w[0].equals("overlay")) {
            WebcamService service = a.gameBean.webcamService;
            boolean window = w[0].equals("window");
            long t = SystemClock.uptimeMillis();
            float x = Float.parseFloat(w[window ? 2 : 1]), y = Float.parseFloat(w[window ? 3 : 2]);
            // The list order gives each word its MotionEvent action value: down 0, up 1, move 2;
            // an unknown word gives -1.
            int action = window ? List.of("down", "up", "move").indexOf(w[1]) : MotionEvent.ACTION_DOWN;
            (window ? service.iconView : service.touchView).dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        } else if (w[0].equals("drag") || w[0].equals("pinch")) {
            boolean drag = w[0].equals("drag");
            float[] v = new float[4];
            for (int i = 0; i < 4; i++) v[i] = Float.parseFloat(w[i + 1]);
            // A pinch's first finger starts D1/2 left of X, where touch() puts pointer 0 for two
            // fingers.
            touch(a, MotionEvent.ACTION_DOWN, 1, drag ? v[0] : v[0] - v[2] / 2, v[1], 0);
            // The second finger goes down as pointer index 1, carried in the action's index bits.
            if (!drag) touch(a, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, v[0], v[1], v[2]);
            // Eleven moves at f = 0, 0.1 ... 1, so the last one lands exactly on the end point or
            // on distance D2.
            for (int i = 0; i <= 10; i++) {
                float f = i / 10f;
                if (drag) touch(a, MotionEvent.ACTION_MOVE, 1, v[0] + (v[2] - v[0]) * f, v[1] + (v[3] - v[1]) * f, 0);
                else touch(a, MotionEvent.ACTION_MOVE, 2, v[0], v[1], v[2] + (v[3] - v[2]) * f);
            }
            if (!drag) touch(a, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, v[0], v[1], v[3]);
            // The last finger lifts where the moves ended: the drag's end, or for a pinch the left
            // finger at X - D2/2.
            touch(a, MotionEvent.ACTION_UP, 1, drag ? v[2] : v[0] - v[3] / 2, drag ? v[3] : v[1], 0);
        } else if (w[0].equals("select")) {
            ((AdapterView<?>) field(a, w[1])).setSelection(Integer.parseInt(w[2]));
        } else if (w[0].equals("type")) {
            EditText field = (EditText) field(a, w[1]);
            // Cleared, then filled one character at a time so the field's filters and watchers see
            // each key as typing; no TEXT leaves it empty.
            field.setText("");
            for (char key : (w.length > 2 ? w[2] : "").toCharArray()) field.append(String.valueOf(key));
        } else if (w[0].equals("ok")) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else if (w[0].equals("charge")) {
            // Plugged 0 means on battery; any word but on counts as off.
            a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, w[1].equals("on") ? BatteryManager.BATTERY_PLUGGED_AC : 0));
        } else if (!w[0].equals("wait")) {
            // Any unknown word stops the run; wait has no action of its own and only idles below.
            throw new IllegalArgumentException(step);
        }
        // Every step but wait gives the app 100 ms to react; wait MS idles MS instead.
        idle(w[0].equals("wait") ? Long.parseLong(w[1]) : 100);
    }

    /** The view of that id name, in the open dialog if there is one. */
    static View field(MainActivity a, String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        int id = a.getResources().getIdentifier(name, "id", a.getPackageName());
        // A dismissed dialog can still be the latest one, so isShowing decides where to look.
        return dialog != null && dialog.isShowing() ? dialog.findViewById(id) : a.findViewById(id);
    }

    /** A touch event of one finger at x,y, or of two fingers d apart about x,y. */
    static void touch(MainActivity a, int action, int fingers, float x, float y, float d) throws Exception {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            ids[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            at[i] = new MotionEvent.PointerCoords();
            // With two fingers, pointer 0 sits d/2 left of x and pointer 1 d/2 right: x 640, d 200
            // gives 540 and 740.
            at[i].x = fingers == 1 ? x : x + (i == 0 ? -d : d) / 2;
            at[i].y = y;
            at[i].pressure = at[i].size = 1;
        }
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, fingers, ids, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        // 20 ms after each event gives the render thread time to take it before the next.
        idle(20);
    }

    /** The last frame the render loop posted to the display, then the views shown over it. */
    public static Bitmap screen(GameBean g) throws Exception {
        CoreController core = ((MainActivity) g.activity).findViewById(R.id.core);
        ShadowDisplaySurfaceView.Display display = ((ShadowDisplaySurfaceView) Shadow.extract(core)).getFakeSurfaceHolder();
        // Cleared so the wait below is for a new frame, one that follows the last step.
        display.shown = null; // a frame drawn from now on
        // Gives up after 500 x 10 ms = 5 s; shown is then still null and the copy below throws.
        for (int i = 0; i < 500 && display.shown == null; i++) idle(10);
        // A mutable copy, so the views can be drawn over it without changing the display's own
        // frame.
        Bitmap b = display.shown.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(b);
        ViewGroup root = (ViewGroup) core.getParent();
        // Starts at 1, so the first child is not drawn here; the rest are drawn when visible, each
        // at its own offset.
        for (int i = 1; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v.getVisibility() == View.VISIBLE) {
                canvas.translate(v.getLeft(), v.getTop());
                v.draw(canvas);
                // Undone after each view so the next one is placed from the bitmap's origin.
                canvas.translate(-v.getLeft(), -v.getTop());
            }
        }
        WebcamService s = g.webcamService;
        if (s != null && s.windowManager != null) { // the windows the service shows over other apps, where the window manager put them
            for (View v : ((ShadowWindowManagerImpl) Shadow.extract(s.windowManager)).getViews()) {
                if (v == root.getRootView()) continue; // the activity's own window
                int[] at = new int[2];
                v.getLocationOnScreen(at);
                canvas.translate(at[0], at[1]);
                v.draw(canvas);
                canvas.translate(-at[0], -at[1]);
            }
        }
        return b;
    }

    static ServiceController<WebcamService> service;
    /**
     * Stays true once any step has opened the overlay settings; allow reads it.
     */
    static boolean overlaySettingsOpened;

    /**
     * The host's part of serving: creates a service the app started, shows its camera surface, hands it a
     * preview frame, draws its window's frames and ends it once it stops itself.
     */
    static void serve(MainActivity a) throws Exception {
        // Robolectric only records a started service, so the host builds it from the recorded
        // intent.
        Intent started = shadowOf(a.getApplication()).getNextStartedService();
        if (started != null) {
            service = Robolectric.buildService(WebcamService.class, started).create().startCommand(0, 1);
            idle(100);
            // The service's camera view gets no surface of its own either; it is created by hand
            // like the activity's.
            ShadowSurfaceView.FakeSurfaceHolder h = ((ShadowSurfaceView) Shadow.extract(a.gameBean.webcamService.iconView)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceCreated(h);
            idle(100);
        }
        WebcamService s = a.gameBean.webcamService;
        Camera camera = s != null && s.iconView != null ? s.iconView.camera : null;
        // A preview frame is handed over only once the socket manager has its handler.
        if (camera != null && s.socketManager.handler != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            shadowOf(camera).invokePreviewCallback(picture(size.width, size.height));
            idle(100);
        }
        // At most ten frames, and only while the window is still attached.
        for (int i = 0; i < 10 && s != null && s.iconView.isAttachedToWindow(); i++) {
            s.iconView.onDraw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            idle(10);
        }
        // Robolectric does not end a service that stopped itself; it is destroyed here and
        // forgotten so a later start builds a new one.
        if (service != null && shadowOf(s).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
    }

    /** An NV21 preview frame: brightness rising from left to right, and a bright top-left corner. */
    static byte[] picture(int width, int height) {
        // NV21 holds a full-size Y plane, then V and U at a quarter of it: 640x480 takes 307200 +
        // 153600 = 460800 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The top-left quarter is at 255; elsewhere Y rises from 16 at the left edge to
                // just under 176 at the right.
                nv21[y * width + x] = (byte) (x < width / 4 && y < height / 4 ? 255 : 16 + 160 * x / width);
            }
        }
        Arrays.fill(nv21, width * height, nv21.length, (byte) 128); // no colour
        return nv21;
    }

    /** The app closed and opened again as on a phone: its pause writes IP_WEBCAM, a new activity starts in the same app. */
    static ActivityController<MainActivity> restart(ActivityController<MainActivity> c) throws Exception {
        // The old activity is fully destroyed first, so its pause has written the settings before
        // the new one reads them.
        c.pause().stop().destroy();
        return start();
    }

    /** What the service shows over other apps. */
    static String overlays(WebcamService s) {
        if (s == null) return "";
        WindowManager.LayoutParams p = s.layoutConfig.cameraParams;
        return " service state " + s.state
                + (s.iconView.isAttachedToWindow() ? " window at " + ((p.gravity & Gravity.RIGHT) == Gravity.RIGHT ? "right " : "left ") + p.x + "," + p.y : "")
                + ((p.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0 ? " keeps the screen on" : "")
                + (s.removeView.isAttachedToWindow() ? " remove icon" + (s.removeView.getRemove().frame == 2 ? " (over it)" : "") : "")
                + (s.touchView.isAttachedToWindow() ? " touch view: " + s.touchView.ipLabel.text + " " + s.touchView.portLabel.text : "");
    }

    @Test
    public void run() throws Exception {
        String build = System.getProperty("build.dir", "target");
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(build, "sdcard").toAbsolutePath()); // the phone's external storage
        ActivityController<MainActivity> c = start();
        String entry = System.getProperty("entry"); // host:port of a camera to join, selected first
        // Host and port are split at the colons; the whole string is the entry's title, and
        // without a colon [1] throws.
        if (entry != null) c.get().gameBean.addEntry(entry, entry.split(":")[0], entry.split(":")[1]);
        // A start step always comes first, so step-00 shows the home before any input; step()
        // never runs it, as i > 0 below.
        String[] steps = ("start;" + System.getProperty("input", "")).split(";");
        String dir = build + "/screens";
        new File(dir).mkdirs();
        for (int i = 0; i < steps.length; i++) {
            // restart replaces the controller, so every later step works on the new activity.
            if (steps[i].trim().equals("restart")) c = restart(c);
            else if (i > 0 && !steps[i].isBlank()) step(c.get(), steps[i]);
            // Two digits keep the names in step order up to step-99.
            String name = String.format("%s/step-%02d.png", dir, i);
            try (FileOutputStream out = new FileOutputStream(name)) {
                screen(c.get().gameBean).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Serving comes after the screenshot, so a service this step started first appears on
            // the next step's picture.
            serve(c.get());
            Intent opened = shadowOf(c.get()).getNextStartedActivity();
            // Once set it stays set for the rest of the run.
            overlaySettingsOpened |= opened != null && Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(opened.getAction());
            System.out.println(name + ": " + steps[i].trim() + " -> scene " + c.get().gameBean.currentScene
                    + (c.get().isFinishing() ? " (finished)" : "") + (opened != null ? " opened " + opened : "")
                    + overlays(c.get().gameBean.webcamService));
        }
        c.pause().stop().destroy();
    }
}
