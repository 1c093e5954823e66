package com.game.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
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
@Config(qualifiers = "w1280dp-h752dp-land-mdpi", shadows = app.host.ShadowYuvImage.class)
public class WebcamServiceTest {
    ServiceController<WebcamService> sc;
    ActivityController<MainActivity> ac;
    List<Integer> sent = new ArrayList<>();
    Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));

    @After
    public void stop() {
        if (sc != null) sc.destroy();
        if (ac != null) ((CoreController) ac.get().findViewById(R.id.core)).pause();
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) Launcher.idle(10);
        assertTrue(done.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service as scene 5 starts it, its window on screen, without the activity. */
    CameraView serve() throws Exception {
        GameBean g = (GameBean) RuntimeEnvironment.getApplication();
        g.activity = g;
        g.initialize();
        g.resetDefaults();
        g.port = String.valueOf(freePort());
        g.handler = new Handler(Looper.getMainLooper(), m -> sent.add(m.what));
        sc = Robolectric.buildService(WebcamService.class).create().startCommand(0, 1);
        idle();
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
        waitFor(() -> g.getCurrentScene().layer == 1 && ((app.scene.MenuScene) g.getCurrentScene()).animator.frame == 0);
        Launcher.step(a, "tap 635 390"); // home: start
        waitFor(() -> g.currentScene == 1 && ((app.scene.MenuScreen) g.getCurrentScene()).ticker.frame == 0);
        Launcher.step(a, "tap 370 455"); // create
        waitFor(() -> g.getCurrentScene().layer == 2 && ((app.scene.MenuScreen) g.getCurrentScene()).ticker.frame == 0);
        int port = freePort();
        a.extraEdit.setText(String.valueOf(port));
        Launcher.step(a, "tap 640 455"); // go
        waitFor(() -> g.currentScene == 5 && g.getCurrentScene().layer == 2);
        Scene scene = g.getCurrentScene();
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(g).grantPermissions(Manifest.permission.CAMERA);
        waitFor(() -> scene.layer == 3);
        Launcher.step(a, "tap 740 550"); // draw-over button
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(a).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        waitFor(() -> scene.layer == 4);

        Intent started = shadowOf(g).getNextStartedService();
        sc = Robolectric.buildService(WebcamService.class, started).create().startCommand(0, 1);
        WebcamService s = sc.get();
        idle();
        assertTrue(s.iconView.isAttachedToWindow());
        ShadowSurfaceView.FakeSurfaceHolder h = ((ShadowSurfaceView) Shadow.extract(s.iconView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceCreated(h);
        Camera camera = s.iconView.camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        waitFor(() -> s.socketManager.handler != null);
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        waitFor(() -> scene.layer == 5); // the service reports state 5: shown open

        try (Socket client = new Socket("127.0.0.1", port)) {
            DataInputStream in = new DataInputStream(client.getInputStream());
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
}
