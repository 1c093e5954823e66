package app.scene;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.os.*;
import android.view.*;

import app.layout.UiText;
import app.webcam.stream.SocketManager;
import com.game.core.GameBean;
import com.game.ipwebcam.MainActivity;
import com.game.ipwebcam.R;

import java.io.*;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class WebcamScreenTest {
    GameBean g;
    WebcamScreen s;
    /**
     * Built without a WifiManager. Only its frame and socket parts are used here.
     */
    SocketManager server = new SocketManager(null);
    /**
     * The scene is drawn into this screen-sized bitmap on every tick, and the tests read pixels
     * from it.
     */
    Bitmap screen = Bitmap.createBitmap(1280, 752, Bitmap.Config.ARGB_8888);

    @After
    public void stop() throws Exception {
        if (server.thread != null) {
            server.running = false;
            // Closing the server socket makes a blocked accept throw, so the server thread can see
            // that running is false and end.
            server.serverSocket.close();
            server.thread.join(2000);
        }
        g.frameClient.running = false;
        g.frameClient.thread.join(2000);
    }

    static int freePort() throws IOException {
        // Binding to port 0 lets the system choose a free port. The try block releases it, so
        // either the server or a refused connection can then use it.
        try (ServerSocket free = new ServerSocket(0)) {
            return free.getLocalPort();
        }
    }

    /** MainActivity created (no render thread), a 1280x752 surface, the entry at 127.0.0.1:port, scene 6 loaded. */
    void open(int port) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).create().get();
        g = a.gameBean;
        ShadowSurfaceView.FakeSurfaceHolder h = ((ShadowSurfaceView) Shadow.extract(a.findViewById(R.id.core))).getFakeSurfaceHolder();
        // Reports a 1280x752 surface to every registered callback, as if the view had been laid
        // out, so the scene runs at a design scale of 1.
        for (SurfaceHolder.Callback cb : h.getCallbacks()) cb.surfaceChanged(h, PixelFormat.RGBA_8888, 1280, 752);
        // Sets the connection entry the viewer scene reads when it loads.
        g.addEntry("Local", "127.0.0.1", "" + port);
        // Setting nextScene before loading lets the scene find itself current as the transition
        // ends.
        g.nextScene = 6;
        s = (WebcamScreen) g.sceneManager.createComponent(6);
        s.load();
        g.currentScene = 6;
    }

    /** SocketManager alone serving a w x h NV21 frame (left half luma 60, right 200); the first call opens the viewer on it. */
    void serve(int w, int h) throws Exception {
        // An NV21 frame holds w*h luma bytes and then w*h/2 bytes of interleaved chroma. For
        // 640x480 that is 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // A chroma value of 128 is neutral, so the frame decodes to grey levels.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++) {
            Arrays.fill(nv21, y * w, y * w + w / 2, (byte) 60);
            Arrays.fill(nv21, y * w + w / 2, y * w + w, (byte) 200);
        }
        server.jpegBuffer = new ByteArrayOutputStream();
        server.bounds = new Rect();
        // The frame is passed in as a Message, with arg1 = width, arg2 = height and obj = the NV21
        // bytes.
        server.handleMessage(Message.obtain(null, 0, w, h, nv21));
        if (server.thread == null) {
            server.port = freePort();
            server.running = true;
            (server.thread = new Thread(server)).start();
            // Waits for the listening socket to exist before the client is pointed at it, so the
            // first connection isn't refused.
            until(() -> server.serverSocket != null);
            open(server.port);
        }
    }

    void tick() throws Exception {
        if (s != null) {
            s.update(40);
            s.pause();
            s.draw(new Canvas(screen));
        }
        // The short sleep gives the server and client threads time to move data. Idling the looper
        // then runs whatever they posted to the main thread.
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void until(BooleanSupplier done) throws Exception {
        // Gives up after 500 ticks, then asserts the condition.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) tick();
        assertTrue(done.getAsBoolean());
    }

    /** A touch at x, y of each pointer, in screen pixels = design units at scale 1. */
    void touch(int action, float... xy) {
        PointerCoords[] c = new PointerCoords[xy.length / 2];
        for (int i = 0; i < c.length; i++) {
            c[i] = new PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // The pointer id array always has two entries, but only the first c.length of them are
        // used. The first pointer's position is also passed directly to onTouch.
        s.onTouch(xy[0], xy[1], MotionEvent.obtain(0, 0, action, c.length, new int[] {0, 1}, c, 0, 1, 1, 0, 0, 0, 0));
    }

    void tap(float x, float y) throws Exception {
        touch(ACTION_DOWN, x, y);
        touch(ACTION_UP, x, y);
        tick();
    }

    float[] centre() {
        // The frame's centre in bitmap coordinates, mapped through the view matrix into screen
        // pixels.
        float[] c = {s.viewState.baseWidth / 2f, s.viewState.baseHeight / 2f};
        s.viewState.matrix.mapPoints(c);
        return c;
    }

    float[] matrix() {
        float[] v = new float[9];
        s.viewState.matrix.getValues(v);
        return v;
    }

    void back() throws Exception {
        // Calling resume here acts as the back key. The scene then heads home, and the stream
        // thread must end.
        s.resume();
        until(() -> g.nextScene == 2);
        g.frameClient.thread.join(2000);
        assertFalse("stream closed", g.frameClient.thread.isAlive());
    }

    @Test
    public void framesFromLocalServerAreDrawnFittedAtTheirSizeAndBackClosesTheStream() throws Exception {
        serve(640, 480);
        until(() -> s.layer == 1);
        // The top labels show the host and the port that the scene connected to.
        assertEquals("127.0.0.1:" + server.port, s.modeLabel.text + ":" + s.topLabel.text);
        // While waiting for the first frame, the progress bar shows frame 1.
        assertEquals(1, s.progressBar.frame);
        until(() -> s.previewView.bitmap != null && s.ticker.frame == 0);  // the fade in is over
        assertEquals("orbit stopped", 0, s.progressBar.frame);
        Bitmap shown = s.previewView.bitmap;
        assertEquals("640x480", shown.getWidth() + "x" + shown.getHeight());
        // Fitting 480 rows to 752 pixels scales the frame by about 1.567, so it is 1002.67 pixels
        // wide. Centred on 1280, its left edge is 640 - 501.33 = 138.67.
        float left = 640 - 320 * 752 / 480f;
        float[] corners = {0, 0, 640, 480};
        s.viewState.matrix.mapPoints(corners);
        assertArrayEquals(new float[] {left, 0, 1280 - left, 752}, corners, 0.01f);
        // Outside the frame the screen stays black.
        assertEquals(0, Color.red(screen.getPixel((int) left - 5, 376)));
        // The left half of the frame has luma 60, which gives a red value near 60.
        assertEquals(60, Color.red(screen.getPixel((int) left + 20, 376)), 8);

        serve(320, 240);  // the next frames come at a new size
        until(() -> s.previewView.bitmap.getWidth() == 320);
        assertEquals(240, s.previewView.bitmap.getHeight());
        // A new frame size refits the frame: 240 rows now fill the 752-pixel height.
        assertEquals(752 / 240f, s.viewState.scale, 1e-4);
        back();
    }

    @Test
    public void refusedConnectionOrAPortThatIsNoNumberShowsItsMessageAndBackStillReturnsHome() throws Exception {
        PrintStream err = System.err;
        // Each failed connection attempt prints a stack trace, so the error stream is muted until
        // the finally block restores it.
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));  // a trace per retry
        try {
            // The port was released by freePort, so nothing is listening on it and the connection
            // is refused.
            open(freePort());
            // Hint frame 6 is the error message, and its text names the cause.
            until(() -> s.hintLabel.frame == 6);
            assertTrue(s.hintLabel.text, s.hintLabel.text.contains("refused"));
            back();
            g.addEntry("Local", "127.0.0.1", "");  // the entry's port box emptied
            // A new scene is created for the second case, so it reads the changed entry when it
            // loads.
            s = new WebcamScreen(g);
            s.load();
            until(() -> s.hintLabel.frame == 6);
            assertTrue(s.hintLabel.text, s.hintLabel.text.contains("port out of range"));
        } finally {
            System.setErr(err);
        }
    }

    @Test
    public void panPinchAndTheSettingsRotateByQuarterTurnsAndReset() throws Exception {
        serve(640, 480);
        until(() -> s.layer == 2);
        float[] fitted = matrix();
        // The first move at the same point as the press only sets where the drag starts.
        touch(ACTION_DOWN, 600, 300);
        touch(ACTION_MOVE, 600, 300);
        touch(ACTION_MOVE, 650, 330);
        // The drag of (50, 30) moves the frame centre from the screen centre (640, 376) to (690,
        // 406).
        assertArrayEquals("drag pans", new float[] {690, 406}, centre(), 0.01f);
        // A second pointer goes down at index 1, 200 pixels to the right of the first.
        touch(ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, 650, 330, 850, 330);
        for (int i = 0; i < 4; i++) touch(ACTION_MOVE, 650, 330, 850, 330);
        // As long as the distance stays at 200 these moves only measure it, so the scale is
        // unchanged.
        assertEquals("first pinch moves only measure", fitted[0], matrix()[0], 1e-4f);
        // Moving the first finger 20 pixels left makes the distance 220, which zooms by 220 / 200
        // = 1.1.
        touch(ACTION_MOVE, 630, 330, 850, 330);
        assertEquals(fitted[0] * 1.1f, matrix()[0], 1e-4);
        touch(ACTION_POINTER_UP | 1 << ACTION_POINTER_INDEX_SHIFT, 630, 330, 850, 330);
        // The remaining finger goes on from where it was. The centre may move by only this 1
        // pixel, which the tolerance of 1.01 below allows.
        touch(ACTION_MOVE, 631, 330);
        assertArrayEquals("zoomed about the frame centre, no jump on lifting a finger", new float[] {690, 406}, centre(), 1.01f);
        touch(ACTION_UP, 631, 330);

        tap(1200, 675);  // settings
        // Reset brings back the fitted matrix that was saved before the drag.
        tap(500, 120);  // reset
        assertArrayEquals(fitted, matrix(), 0.01f);
        for (int turn = 1; turn <= 4; turn++) {
            tap(1060, 300);  // rotate
            assertEquals(10, s.rotationLabel.frame);
            // The rotation label gives the angle as text: 90, 180, 270 and then 0 after the fourth
            // turn.
            assertEquals(90 * (turn % 4) + "", UiText.rotationLabels[s.rotationLabel.index]);
            if (turn == 1) {  // a quarter turn about the frame centre, still at the screen centre
                float[] v = matrix();
                // A quarter turn changes the diagonal scale s into the entries 0, -s, s, 0, which
                // matches the standard rotation matrix.
                assertArrayEquals(new float[] {0, -fitted[0], fitted[0], 0}, new float[] {v[0], v[1], v[3], v[4]}, 1e-4f);
                assertArrayEquals(new float[] {640, 376}, centre(), 0.01f);
            }
        }
        // Four quarter turns bring the fitted matrix back.
        assertArrayEquals(fitted, matrix(), 0.01f);
        tap(1060, 650);  // start
        assertEquals(2, s.layer);
    }

    @Test
    public void captureSavesThePngWithTheWatermarkAndAFailedWriteShowsTheFailureLabel() throws Exception {
        serve(640, 480);
        until(() -> s.layer == 2);
        tap(1200, 675);  // settings
        tap(1060, 480);  // mode
        tap(1060, 650);  // start
        assertEquals(2, s.layer);
        // A copy of what is shown, taken before the capture, so the saved PNG can be compared with
        // it.
        Bitmap shown = s.viewState.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        tap(637, 637);
        assertEquals(7, s.saveLabel.frame);
        // The label shows the path of the saved file relative to external storage. Its name is
        // made of two number groups.
        assertTrue(s.saveLabel.text, s.saveLabel.text.matches("/IPwebcam/image_\\d+_\\d+\\.png"));
        Bitmap png;
        try (InputStream in = new FileInputStream(Environment.getExternalStorageDirectory() + s.saveLabel.text)) {
            png = BitmapFactory.decodeStream(in);
        }
        assertEquals("640x480", png.getWidth() + "x" + png.getHeight());
        int changed = 0;
        for (int i = 0; i < 640 * 480; i++) {
            int x = i % 640, y = i / 640;
            // Any pixel whose green channel differs by more than 30 counts as watermark. It must
            // lie in the top band, between x 351 and 625.
            if (Math.abs(Color.green(png.getPixel(x, y)) - Color.green(shown.getPixel(x, y))) > 30) {
                assertTrue("watermark at its layout: " + x + "," + y, x > 350 && x <= 625 && y < 50);
                changed++;
            }
        }
        // More than 200 changed pixels show that the watermark was drawn and the match isn't just
        // noise.
        assertTrue(changed > 200);
        assertEquals(6, s.captureButton.frame);

        File dir = new File(Environment.getExternalStorageDirectory(), "IPwebcam");
        for (File f : dir.listFiles()) f.delete();
        // Replaces the folder with a plain file of the same name, so the next save can't make its
        // directory.
        assertTrue(dir.delete() && dir.createNewFile());  // the folder can't be made
        tap(637, 637);
        // Save frame 15 is the failure label. The capture button goes back to frame 6, as it did
        // after the save that worked.
        assertEquals(15, s.saveLabel.frame);
        assertEquals(6, s.captureButton.frame);
    }
}
