/*
 * Tests of WebcamService and its floating CameraView window on a 1280x752 screen. One test walks
 * the app from home through create and go, grants camera and draw-over permission, and starts the
 * service from the intent the app sent. It then reads one preview frame from the TCP port as
 * width, height, length and JPEG bytes. The other tests use serve(), which makes the application's
 * GameBean act as its own activity and starts the service directly. Its handler only records each
 * message's what in sent. The touch and frames helpers drain the main looper after each event or
 * onDraw, so posted work has run before the asserts.
 */
package com.game.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.net.DhcpInfo;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import app.layout.UiText;
import app.render.Scene;
import app.webcam.overlay.CameraView;
import com.game.core.CoreController;
import com.game.core.GameBean;
import com.game.ipwebcam.Launcher;
import com.game.ipwebcam.MainActivity;
import com.game.ipwebcam.R;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class WebcamServiceTest {
    /**
     * Created by each test that serves; destroyed in stop() so the service's window and socket do
     * not reach the next test.
     */
    ServiceController<WebcamService> sc;
    ActivityController<MainActivity> ac;
    /**
     * The what of every message the service posts to the bean's handler in serve(), in order.
     */
    List<Integer> sent = new ArrayList<>();
    /**
     * One small reused canvas: onDraw is called only to advance the window's animation frames, and
     * what it draws is not checked.
     */
    Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

    @After
    public void stop() {
        if (sc != null) sc.destroy();
        if (ac != null) ((CoreController) ac.get().findViewById(R.id.core)).pause();
    }

    /**
     * Binding port 0 lets the system pick an unused port; the socket is closed so the service
     * under test can bind that number.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /**
     * Polls up to 300 times, each a 10 ms Launcher.idle, then asserts once more so a timeout fails
     * as an assertion.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) Launcher.idle(10);
        assertTrue(done.getAsBoolean());
    }

    /**
     * Runs every task already due on the main looper without moving its clock, unlike
     * Launcher.idle, which advances 10 ms steps and sleeps.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service as scene 5 starts it, its window on screen, without the activity. */
    CameraView serve() throws Exception {
        GameBean g = (GameBean) RuntimeEnvironment.getApplication();
        // With no activity, the bean itself serves as the context the service reads through
        // g.activity.
        g.activity = g;
        g.initialize();
        // Defaults are reset first so the port set next is the only value that differs between
        // runs.
        g.resetDefaults();
        g.port = String.valueOf(freePort());
        shadowOf(g.wifiManager).setDhcpInfo(new DhcpInfo()); // the touch view shows the address
        // Messages are recorded instead of reaching any scene, so tests can count what the service
        // reports.
        g.handler = new Handler(Looper.getMainLooper(), m -> sent.add(m.what));
        sc = Robolectric.buildService(WebcamService.class).create().startCommand(0, 1);
        idle();
        frames(sc.get().iconView, 1); // the first frame makes the window draggable
        return sc.get().iconView;
    }

    void touch(View v, int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle();
    }

    void frames(CameraView v, int n) {
        for (int i = 0; i < n; i++) v.onDraw(canvas);
        idle();
    }

    @Test
    public void createThenGoAsksPermissionsStartsServiceAndServesPreviewAsJpeg() throws Exception {
        ac = Launcher.start();
        MainActivity a = ac.get();
        GameBean g = a.gameBean;
        // Waits for the home animation to be at frame 0 before tapping, so the tap lands on the
        // settled button layout.
        waitFor(() -> g.getCurrentScene().layer == 1 && ((app.scene.MenuScene) g.getCurrentScene()).animator.frame == 0);
        Launcher.step(a, "tap 635 390"); // home: start
        waitFor(() -> g.currentScene == 1 && ((app.scene.MenuScreen) g.getCurrentScene()).ticker.frame == 0);
        Launcher.step(a, "tap 370 455"); // create
        waitFor(() -> g.getCurrentScene().layer == 2 && ((app.scene.MenuScreen) g.getCurrentScene()).ticker.frame == 0);
        int port = freePort();
        a.extraEdit.setText(String.valueOf(port));
        Launcher.step(a, "tap 640 455"); // go
        // Go moves to scene 5, which asks for the camera first; the scene is kept so its layer can
        // be watched through later steps.
        waitFor(() -> g.currentScene == 5 && Manifest.permission.CAMERA.equals(shadowOf(a).getLastRequestedPermission().requestedPermissions[0]));
        Scene scene = g.getCurrentScene();
        shadowOf(g).grantPermissions(Manifest.permission.CAMERA);
        waitFor(() -> scene.layer == 3);
        Launcher.step(a, "tap 740 550"); // draw-over button
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        waitFor(() -> scene.layer == 4);

        // The started service is only recorded by Robolectric, so the test builds it from that
        // same intent.
        Intent started = shadowOf(g).getNextStartedService();
        sc = Robolectric.buildService(WebcamService.class, started).create().startCommand(0, 1);
        WebcamService s = sc.get();
        idle();
        assertTrue(shadowOf(s).getLastForegroundNotification() != null);
        assertTrue(s.iconView.isAttachedToWindow());
        ShadowSurfaceView.FakeSurfaceHolder h = ((ShadowSurfaceView) Shadow.extract(s.iconView)).getFakeSurfaceHolder();
        // Surface creation is fired by hand; only after that is iconView.camera read and its
        // preview size used.
        for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceCreated(h);
        Camera camera = s.iconView.camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is fed only once the socket manager has a handler, so it has somewhere to go.
        waitFor(() -> s.socketManager.handler != null);
        // NV21 needs width*height*3/2 bytes; a 640x480 preview, for example, takes 460800.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        waitFor(() -> scene.layer == 5); // the service reports state 5: shown open

        try (Socket client = new Socket("127.0.0.1", port)) {
            // A 10 s read timeout makes a missing frame fail the test instead of hanging it.
            client.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(client.getInputStream());
            // DataInputStream reads big-endian ints: width, height, then the JPEG length that
            // sizes the array.
            int width = in.readInt(), height = in.readInt();
            byte[] jpeg = new byte[in.readInt()];
            in.readFully(jpeg);
            Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            assertEquals(size.width, width);
            assertEquals(size.height, height);
            assertEquals(width, frame.getWidth());
            assertEquals(height, frame.getHeight());
        }
    }

    @Test
    public void removeIconLightsOnlyWhenWindowsOverlapAndDropThereStopsService() throws Exception {
        CameraView v = serve();
        WebcamService s = sc.get();
        touch(v, MotionEvent.ACTION_DOWN, 0, 0);
        // The first move puts the window under the finger and shows the remove icon.
        touch(v, MotionEvent.ACTION_MOVE, 500, 500); // the window follows the finger from 0,0
        assertTrue(s.removeView.isAttachedToWindow());
        frames(v, 4); // the remove icon rises
        int[] r = new int[2];
        s.removeView.getLocationOnScreen(r);
        // Worked case: if the icon's left is 500 and its width 100, x is 600, so the window's left
        // edge sits exactly on the icon's right edge.
        int x = r[0] + s.layoutConfig.removeParams.width; // left edge on the icon's right edge
        for (int i = 0; i < 2; i++) {
            touch(v, MotionEvent.ACTION_MOVE, x, r[1]);
            touch(v, MotionEvent.ACTION_MOVE, x, r[1]); // isOverlapping reads the laid-out place
            // Pass 0 with edges just touching gives frame 1; pass 1, one pixel further left,
            // overlaps and gives frame 2.
            assertEquals(i == 0 ? 1 : 2, s.removeView.getRemove().frame); // touching edges don't count
            x--;
        }
        // Releasing while overlapping sets state 6, and twelve more frames let the service stop
        // itself.
        touch(v, MotionEvent.ACTION_UP, x, r[1]);
        assertEquals(6, s.state);
        frames(v, 12);
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void releaseSlidesWindowToNearerEdge() throws Exception {
        CameraView v = serve();
        WindowManager.LayoutParams p = sc.get().layoutConfig.cameraParams;
        // The screen's centre is x 640: ending at 800 is on the right half, ending at 200 on the
        // left.
        int[][] drags = {{0, 0, 800, 300}, {900, 300, 200, 310}}; // centre on the right half, then on the left
        int[] edges = {Gravity.RIGHT, Gravity.LEFT};
        for (int i = 0; i < 2; i++) {
            touch(v, MotionEvent.ACTION_DOWN, drags[i][0], drags[i][1]);
            touch(v, MotionEvent.ACTION_MOVE, drags[i][2], drags[i][3]);
            touch(v, MotionEvent.ACTION_UP, drags[i][2], drags[i][3]);
            // A release away from the remove icon detaches it at once.
            assertFalse(sc.get().removeView.isAttachedToWindow());
            // Three frames finish the slide: the window sits at x 0 from the chosen edge, and
            // subState returns to 1.
            frames(v, 3);
            assertEquals(1, v.subState);
            assertEquals(0, p.x);
            assertEquals(edges[i], p.gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
        }
    }

    @Test
    public void tapShowsTouchViewWhoseHomeIconOpensAppAndElsewhereCloses() throws Exception {
        CameraView v = serve();
        WebcamService s = sc.get();
        int[][] taps = {{640, 620}, {10, 10}}; // the home icon (from 540,602), elsewhere
        for (int[] tap : taps) {
            // A down and up at the same point without a move counts as a tap and opens the touch
            // view.
            touch(v, MotionEvent.ACTION_DOWN, 5, 5);
            touch(v, MotionEvent.ACTION_UP, 5, 5);
            assertTrue(s.touchView.isAttachedToWindow());
            assertEquals(UiText.portTouchText + s.gameBean.port, s.touchView.portLabel.text);
            // Seven frames bring the touch view to state 1, when it accepts taps.
            frames(v, 7);
            assertEquals(1, s.touchView.state);
            touch(s.touchView, MotionEvent.ACTION_DOWN, tap[0], tap[1]);
            frames(v, 7);
            assertFalse(s.touchView.isAttachedToWindow());
            assertEquals(1, v.subState);
        }
        // Both taps close the touch view, but only the home icon posts what 10, so exactly one is
        // recorded.
        assertEquals(1, sent.stream().filter(m -> m == 10).count());
    }

    @Test
    public void configurationAndBatteryBroadcastsRefreshWindowShowChargingAndKeepScreenOn() throws Exception {
        CameraView v = serve();
        // Zeroing the width shows that the configuration broadcast recomputes it: 1280 dp at mdpi
        // is 1280 px.
        sc.get().layoutConfig.screenWidth = 0;
        v.getContext().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();
        assertEquals(1280, sc.get().layoutConfig.screenWidth);
        Configuration turned = new Configuration(v.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        v.dispatchConfigurationChanged(turned); // turned before the camera opened: nothing to rotate
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // Unplugged shows chargingArray[1] and leaves FLAG_KEEP_SCREEN_ON clear.
        v.getContext().sendBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        idle();
        assertEquals(UiText.chargingArray[1], v.animator.text);
        assertEquals(0, sc.get().layoutConfig.cameraParams.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The same intent is reused, and putExtra overwrites the plugged value with AC, which
        // shows chargingArray[0] and sets the keep-screen-on flag.
        v.getContext().sendBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        idle();
        assertEquals(UiText.chargingArray[0], v.animator.text);
        assertTrue((sc.get().layoutConfig.cameraParams.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
