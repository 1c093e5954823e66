/*
 * Renders the home scene's scrolling key strip to an off-screen bitmap and compares the pixels
 * with the source drawables. It then steps the scene with fixed 16 ms updates through one whole
 * cycle. The cycle is: wait, scroll to the last key, wait, scroll back, and it ends when the strip
 * returns to its first wait frame. The test counts how many updates the strip spends in each
 * frame, and records the lowest and highest offsets it reaches.
 */
package app.scene;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import app.layout.UiText;
import app.sprite.OffsetSprite;

import com.game.core.GameBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuSceneTest {
    GameBean game;
    MenuScene home;

    /**
     * Gives the pixel at x, y of the cached drawable with this id, which must be a BitmapDrawable.
     */
    int image(int id, int x, int y) {
        return ((BitmapDrawable) game.drawableCache.getDrawable(id)).getBitmap().getPixel(x, y);
    }

    /** Colours alike within the rounding of a 565 image drawn on an 8888 screen. */
    static void assertNear(String what, int expected, int actual) {
        // Compares blue, green and red one byte each, and skips alpha. A channel may differ by at
        // most 4.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(what, Math.abs((expected >> shift & 255) - (actual >> shift & 255)) <= 4);
        }
    }

    /**
     * Draws the whole scene into a new 1280x752 bitmap on every call, so each sample shows the
     * scene's current state.
     */
    int screen(int x, int y) {
        Bitmap b = Bitmap.createBitmap(1280, 752, Bitmap.Config.ARGB_8888);
        home.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    @Test
    public void stripScrollsToItsLastKeyAndBackWaitingAtEachEndInsideItsClip() {
        game = (GameBean) RuntimeEnvironment.getApplication();
        game.activity = game;
        game.initialize();
        home = new MenuScene(game);
        home.load();
        home.animator.setFrame(0); // no fade over the strip
        OffsetSprite strip = home.counter;
        int[] keys = UiText.imageOrder, bar = UiText.panelBarRect;
        // The sample point sits 5 pixels inside the strip's bar, which is where pixel (5, 5) of a
        // key image lands.
        int keyX = strip.x + bar[0] + 5, keyY = strip.y + bar[1] + 5;
        // the clip's right edge lies inside the panel: the second key is cut there
        int edgeX = strip.x + UiText.panelContentRect[0] + UiText.panelContentRect[2] + 2;
        // The strip can scroll at most one bar width per key after the first. For example, four
        // keys with a bar width of 100 give a maxOffset of 300.
        assertEquals((keys.length - 1) * bar[2], strip.maxOffset);
        assertNear("the first key", image(keys[0], 5, 5), screen(keyX, keyY));
        assertNear("no key past the clip", image(38, edgeX - strip.x, bar[1] + 5), screen(edgeX, keyY));

        // Holds one count per strip frame, 0 to 4. Each count is taken before the update, so it
        // records the frame the update started in.
        int[] updates = new int[5];
        int low = 0, high = 0;
        do {
            updates[strip.frame]++;
            home.update(16);
            low = Math.min(low, strip.offsetX);
            high = Math.max(high, strip.offsetX);
            // The first time frame 3 is seen, before any update has counted there, the strip has
            // fully scrolled.
            if (strip.frame == 3 && updates[3] == 0) {
                assertNear("the last key stands where the first began", image(keys[keys.length - 1], 5, 5), screen(keyX, keyY));
            }
        } while ((strip.frame != 1 || updates[4] == 0) && updates[2] < 100000);
        // The offset never passes either end of its range.
        assertEquals(0, low);
        assertEquals(strip.maxOffset, high);
        // each wait lasts bar[3] updates plus the one that moves on; each run one pixel an update
        assertArrayEquals(new int[] {0, bar[3] + 1, strip.maxOffset + 1, bar[3] + 1, strip.maxOffset + 1}, updates);
        // Back in its first wait, the strip's elapsed count has started again from zero.
        assertEquals(0, strip.elapsed);
    }
}
