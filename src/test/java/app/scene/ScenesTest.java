/*
 * Starts the real MainActivity through Launcher and drives it the way a user would, sending text
 * commands such as "tap x y" and "back" with Launcher.step. Scene changes happen over later idle
 * rounds, so every check polls the game's state with waitFor instead of asserting right away.
 * ready() waits until a scene is current, its transition is finished, and its fade has cleared; it
 * then returns the cached instance so its fields can be read. Ids used here: 1 is the start menu,
 * 2 the home, 3 the logo and 4 the guide. After each test the core view is paused.
 */
package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.DhcpInfo;

import app.render.Scene;
import app.sprite.FadeOverlay;
import com.game.core.CoreController;
import com.game.core.GameBean;
import com.game.ipwebcam.Launcher;
import com.game.ipwebcam.MainActivity;
import com.game.ipwebcam.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Home icons, back, logo and guide scenes, driven through the running app (taps in design = screen pixels). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
public class ScenesTest {
    ActivityController<MainActivity> ac;
    MainActivity a;
    GameBean g;

    @Before
    public void start() throws Exception {
        // Launcher.start gives the activity controller. The GameBean is reached through the
        // activity.
        ac = Launcher.start();
        a = ac.get();
        g = a.gameBean;
    }

    @After
    public void stop() {
        ((CoreController) a.findViewById(R.id.core)).pause();
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // Polls up to 800 times with Launcher.idle(10) between checks, then asserts. A scene that
        // never arrives fails the test instead of hanging it.
        for (int i = 0; i < 800 && !done.getAsBoolean(); i++) Launcher.idle(10);
        assertTrue(done.getAsBoolean());
    }

    /** Scene id once shown and taking taps (layer 1, its fade clear); read from the cache, never created here. */
    @SuppressWarnings("unchecked")
    <T extends Scene> T ready(int id, Function<T, FadeOverlay> fade) throws Exception {
        // Current and next scene both equal to id means no transition is pending.
        waitFor(() -> g.currentScene == id && g.nextScene == id);
        T s = (T) g.sceneManager.cache.get(id);
        // Layer 1 and fade frame 0 together mean the scene accepts taps. A tap sent before that
        // may be ignored.
        waitFor(() -> s.layer == 1 && fade.apply(s).frame == 0);
        return s;
    }

    MenuScene home() throws Exception {
        // The home scene is id 2, and its fade is the animator field.
        return ready(2, (MenuScene s) -> s.animator);
    }

    @Test
    public void promoStripAndIconsOpenTheirPages() throws Exception {
        MenuScene home = home();
        // Each pair is a tap command and the URI the opened page must show. The first one searches
        // the store for the app's own name.
        String[][] taps = {{"tap 200 510", "market://search?q=" + a.getString(R.string.app_name)}, // strip: message 1
                {"tap 635 580", "https://www.youtube.com/"}, {"tap 1090 677", "https://www.facebook.com/"}}; // 2, 3
        for (String[] t : taps) {
            Launcher.step(a, t[0]);
            // The started activity shows up only after later idle rounds, so the test waits for it
            // before reading it.
            waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
            // getNextStartedActivity also removes the intent, so the next round's peek sees only
            // the intent from the next tap.
            Intent opened = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(t[1], opened.getDataString());
        }
        assertEquals(0, home.animator.frame); // no button taken: the home stays
        assertEquals(2, g.currentScene);
    }

    @Test
    public void backReturnsHomeFromStartMenuAndGuideAndExitsAtHome() throws Exception {
        home();
        Launcher.step(a, "tap 635 390"); // start button
        // The start menu is id 1, and it fades with its ticker.
        ready(1, (MenuScreen s) -> s.ticker);
        Launcher.step(a, "back");
        home();
        Launcher.step(a, "tap 1090 410"); // http button: guide
        // The guide is id 4.
        ready(4, (WifiInfoScene s) -> s.animator);
        Launcher.step(a, "back");
        home();
        // Back on the home scene leaves the app, and the activity then starts finishing.
        Launcher.step(a, "back");
        waitFor(a::isFinishing);
    }

    @Test
    public void logoFadesInHoldsFadesOutAndReturnsHome() throws Exception {
        home();
        Launcher.step(a, "tap 1090 550"); // wifi button
        // Only the scene switch is awaited here. The logo's fade is sampled from its start.
        waitFor(() -> g.currentScene == 3);
        SplashScene logo = (SplashScene) g.sceneManager.cache.get(3);
        List<Integer> frames = new ArrayList<>();
        // last holds the frame and value from the previous poll. steps counts, for each frame, how
        // many polls saw the value change.
        int[] last = {0, 0}, steps = new int[5]; // last frame and value; value changes seen per frame
        waitFor(() -> {
            int frame = logo.fade.frame, value = logo.fade.value;
            // Records each new nonzero frame once, in the order the frames are entered.
            if (frame != last[0] && frame != 0) frames.add(frame);
            if (frame == last[0] && value != last[1]) {
                steps[frame]++;
                // Frame 2 only brightens and frame 3 only darkens. In any other frame the value
                // must not change while the frame stays the same.
                assertTrue("fading the wrong way", frame == 2 ? value > last[1] : frame == 3 && value < last[1]);
            }
            // Throughout the hold, the fade stays fully opaque at 255.
            if (frame == 1) assertEquals(255, value);
            last[0] = frame;
            last[1] = value;
            return g.currentScene == 2;
        });
        assertEquals(List.of(2, 1, 3), frames.subList(0, 3)); // in, hold, out (4, done, lasts one pause)
        assertTrue(steps[2] > 5 && steps[3] > 5); // gradual both ways
        assertEquals(5, logo.frames); // the hold: five pause() calls
        assertEquals(0, logo.fade.value);
    }

    @Test
    public void guidePagesCycleRouterForwardingLocalAddressAndPort() throws Exception {
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F; // 127.0.0.1 this phone
        dhcp.serverAddress = 0x0200007F; // 127.0.0.2 the router
        shadowOf(g.wifiManager).setDhcpInfo(dhcp);
        // The port is read as a string and is shown unchanged on the guide's page.
        g.port = "9123";
        home();
        Launcher.step(a, "tap 1090 410"); // http button
        WifiInfoScene guide = ready(4, (WifiInfoScene s) -> s.animator);
        // The guide's info panel shows the router address, the phone's address and the port, in
        // that order.
        assertArrayEquals(new String[] {"127.0.0.2", "127.0.0.1", "9123"},
                new String[] {guide.infoPanel.gatewayAddress, guide.infoPanel.localAddress, guide.infoPanel.port});
        assertEquals(1, guide.infoPanel.frame); // router
        for (int page : new int[] {2, 3, 1}) { // forwarding, local address and port, router again
            Launcher.step(a, "tap 975 650"); // next
            // The test also waits for the next button to be deselected, so the following tap isn't
            // dropped while the button still counts as pressed.
            waitFor(() -> guide.infoPanel.frame == page && !guide.nextPageButton.selected);
        }
        assertEquals(4, g.currentScene); // next stays in the guide (back: see the back test)
    }
}
