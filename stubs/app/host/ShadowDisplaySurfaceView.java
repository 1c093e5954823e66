// Stand-in for the phone's display under Robolectric, the app's host, whose SurfaceView holder gives no
// canvas and never waits: a render loop then spins without frames, and a scene that counts time by the
// frame sees none pass. This holder does what a 60 Hz display does: lockCanvas waits for the next frame and
// gives a canvas of the surface's size (set by emitSurfaceChanged), and unlockCanvasAndPost shows it
// (shown). Registered in src/test/resources/robolectric.properties.
package app.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {
    private final Display display = new Display();

    @Implementation
    protected SurfaceHolder getHolder() {
        return display;
    }

    @Override
    public Display getFakeSurfaceHolder() {
        return display;
    }

    public static class Display extends FakeSurfaceHolder {
        public static final long FRAME_MILLIS = 16;
        private Bitmap buffer;
        private long nextFrame;
        /** The last frame posted, or null before the first. */
        public volatile Bitmap shown;

        @Override
        public void emitSurfaceChanged(int format, int width, int height) {
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            super.emitSurfaceChanged(format, width, height);
        }

        @Override
        public Canvas lockCanvas() {
            long now = System.currentTimeMillis();
            if (nextFrame > now) {
                try {
                    Thread.sleep(nextFrame - now);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            nextFrame = Math.max(now, nextFrame) + FRAME_MILLIS;
            return buffer == null ? null : new Canvas(buffer);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // Ignores the canvas argument and copies the buffer, while Android posts the given
            // canvas, which must come from lockCanvas.
            shown = buffer.copy(Bitmap.Config.ARGB_8888, false);
        }
    }
}
