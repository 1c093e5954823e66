/*
 * Checks the home scene's fade and touch handling by calling update, pause, onTouch and draw
 * directly on a MenuScene built on the Robolectric application. When a button is tapped, the fade
 * covers the screen. Only the pause call after the fade has covered changes nextScene. While the
 * fade runs, taps are ignored. The draw tests compare rendered pixels to check that a pressed
 * button looks darker and that each control shows over the title background at its touch centre.
 */
package app.sprite;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import app.render.Sprite;
import app.scene.MenuScene;

import com.game.core.GameBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpriteTest {
    GameBean game;
    MenuScene home;

    @Before
    public void setUp() {
        game = (GameBean) RuntimeEnvironment.getApplication();
        game.activity = game;
        game.initialize();
        // A main-looper handler is set up for work the scene may post.
        game.handler = new Handler(Looper.getMainLooper());
        home = new MenuScene(game);
        home.load();
        home.pause(); // layer 0 -> 1
    }

    void tap(Sprite s) {
        // Taps the centre of the sprite's touch bounds, with the bounds offset from the sprite's
        // position.
        int x = s.x + s.bounds[0] + s.bounds[2] / 2, y = s.y + s.bounds[1] + s.bounds[3] / 2;
        home.onTouch(x, y, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    int fadeUntilChange() {
        int start = home.animator.frame, n = 0;
        while (home.animator.frame == start && n++ < 100) home.update(16);
        return home.animator.frame;
    }

    Bitmap draw() {
        Bitmap b = Bitmap.createBitmap(1280, 752, Bitmap.Config.ARGB_8888);
        home.draw(new Canvas(b));
        return b;
    }

    @Test
    public void fadeCoversThenSceneActsThenClearsAndTapsWaitForIt() {
        home.update(System.currentTimeMillis()); // the first frame's delta is the epoch
        // Frame 3 is the fade-in. Frame 0 is clear and comes next.
        assertEquals("a huge delta does not skip the fade-in", 3, home.animator.frame);
        assertEquals(0, fadeUntilChange());

        tap(home.wifiButton);
        // The tap starts covering, which is frame 1, and marks the button as pressed.
        assertEquals(1, home.animator.frame);
        assertTrue(home.wifiButton.selected);
        home.pause(); // not covered yet: the scene waits
        // A pause made before the screen is covered doesn't change the scene.
        assertEquals(0, game.nextScene);
        tap(home.httpButton);
        assertFalse("taps wait for the fade", home.httpButton.selected);

        assertEquals(2, fadeUntilChange());
        // Once covered, the centre of the screen is opaque black.
        assertEquals(0xFF000000, draw().getPixel(640, 376));
        home.update(1000);
        // A long update doesn't move on from frame 2. Only a pause call ends the wait.
        assertEquals("covered, it waits for the scene", 2, home.animator.frame);
        home.pause();
        // That pause moves on from the wifi button to scene 3, deselects the button and then
        // clears the fade.
        assertEquals(3, game.nextScene);
        assertFalse(home.wifiButton.selected);
        assertEquals(0, fadeUntilChange());
    }

    @Test
    public void selectedButtonLooksPressed() {
        while (home.animator.frame != 0) home.update(40);
        ToggleButton b = home.startButton;
        int x = b.x + b.bounds[2] / 2, y = b.y + b.bounds[3] / 2;
        int up = draw().getPixel(x, y);
        b.setSelected(true);
        int down = draw().getPixel(x, y);
        assertNotEquals(up, down);
        assertTrue(brightness(down) < brightness(up));
    }

    static int brightness(int c) {
        // Sums the red, green and blue bytes, so a darker colour gives a lower number.
        return (c >> 16 & 255) + (c >> 8 & 255) + (c & 255);
    }

    @Test
    public void homeShowsEachControlInsideItsTouchBounds() {
        while (home.animator.frame != 0) home.update(40);
        Bitmap screen = draw(), ground = Bitmap.createBitmap(1280, 752, Bitmap.Config.ARGB_8888);
        // Draws only the title background, to compare against the full scene.
        home.background.drawTitle(new Canvas(ground));
        for (Sprite s : new Sprite[] {home.startButton, home.wifiButton, home.httpButton,
                home.youtubeButton, home.facebookButton, home.counter}) {
            int x = s.x + s.bounds[0] + s.bounds[2] / 2, y = s.y + s.bounds[1] + s.bounds[3] / 2;
            // A control's centre must differ from the background there, so each control is drawn
            // inside its own touch area.
            assertNotEquals(ground.getPixel(x, y), screen.getPixel(x, y));
        }
    }
}
