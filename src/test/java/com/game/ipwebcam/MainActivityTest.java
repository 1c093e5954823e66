/*
 * Robolectric tests of MainActivity and the GameBean it exposes, covering four things: startup
 * reaching home scene 2, the defaults, settings that outlive a pause and destroy, the port box on
 * the create page, and the entry dialog. Most tests call open(), which only creates and starts the
 * activity. They then post what-codes 6, 7 or 12 to g.handler and idle the main looper so the page
 * or dialog appears. Only the first test runs the full Launcher.start path with its render thread.
 */
package com.game.ipwebcam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;

import app.scene.MenuScene;
import app.scene.Point;
import com.game.core.CoreController;
import com.game.core.GameBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every test must assign c before it ends, because stopRenderThread reads the core view
     * through it.
     */
    ActivityController<MainActivity> c;

    /**
     * Pausing the core view stops the render thread that Launcher.start runs, so it does not
     * outlive the test. For activities from open() the same call simply runs without a running
     * thread.
     */
    @After
    public void stopRenderThread() {
        ((CoreController) c.get().findViewById(R.id.core)).pause();
    }

    // Not resumed: no render thread (it would spin without a surface).
    GameBean open() {
        // Stops at start(): without resume() no render thread is started, so each scene change
        // here comes only from handler messages.
        c = Robolectric.buildActivity(MainActivity.class).create().start();
        return c.get().gameBean;
    }

    @Test
    public void startReachesHomeWithVersionAndBackThereFinishes() throws Exception {
        c = Launcher.start();
        GameBean g = c.get().gameBean;
        // Launcher.start polls until scene 2, so this fails only if home was not reached within
        // its 1000 tries.
        assertEquals(2, g.currentScene);
        assertEquals("v1.0", ((MenuScene) g.getCurrentScene()).versionLabel.text);
        Launcher.step(c.get(), "back");
        // Finishing after back is not immediate; this polls up to 100 times, 10 ms each, before
        // asserting.
        for (int i = 0; i < 100 && !c.get().isFinishing(); i++) Launcher.idle(10);
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void freshStartGetsDefaultsAndSettingsWrittenOnPauseComeBack() throws Exception {
        GameBean g = open();
        assertEquals("8888", g.port);
        assertEquals("Webcam", g.getSelectedEntry().title);
        // The resolution spinner stays empty until page 6 lists the preview sizes.
        assertEquals(0, g.resolutionSpinner.getCount());

        g.previewSizes = new SparseArray<>();
        g.previewSizes.put(0, new Point(640, 480));
        g.previewSizes.put(1, new Point(320, 240));
        g.handler.sendEmptyMessage(6); // create page: the sizes CameraView found are listed
        Launcher.idle(10);
        // Index 1 is 320x240 from the two sizes put above.
        g.resolutionSpinner.setSelection(1);
        g.addEntry("Cam2", "127.0.0.1", "9000");
        g.selectedEntry = 1;
        g.ipAddress = "127.0.0.1";
        g.port = "9000";
        // Destroying writes the settings; the fields are then cleared on the same bean, so the
        // asserts after the second open() can pass only if they were read back.
        c.pause().stop().destroy();
        g.previewSizes = null;
        g.ipEntries = null;
        g.ipAddress = g.port = null;
        g.selectedEntry = 0;

        // The return value is ignored: g is still checked, which relies on the new activity
        // holding the same GameBean instance.
        open();
        assertEquals("320x240", g.resolutionSpinner.getSelectedItem());
        assertEquals(480, g.previewSizes.get(0).y);
        assertEquals("127.0.0.1", g.ipAddress);
        assertEquals("9000", g.port);
        assertEquals(2, g.ipEntries.size());
        // The added Cam2 entry comes back first, and the restored selection index 1 then points at
        // Webcam.
        assertEquals("Cam2", g.ipEntries.get(0).title);
        assertEquals("127.0.0.1", g.ipEntries.get(0).detail);
        assertEquals("9000", g.ipEntries.get(0).summary);
        assertEquals("Webcam", g.getSelectedEntry().title);
    }

    @Test
    public void createPageShowsPortBoxThatNormalisesTyping() throws Exception {
        GameBean g = open();
        EditText port = c.get().extraEdit;
        g.handler.sendEmptyMessage(6);
        Launcher.idle(10);
        assertEquals(View.VISIBLE, port.getVisibility());
        assertEquals(View.VISIBLE, g.resolutionSpinner.getVisibility());
        assertEquals("8888", port.getText().toString());
        // Each pair is typed text and the text the box and g.port end up with: empty becomes 0, a
        // leading zero is dropped, and both 8o and 65536 become 65535.
        String[][] typed = {{"", "0"}, {"080", "80"}, {"8o", "65535"}, {"65536", "65535"}};
        for (String[] t : typed) {
            port.setText(t[0]);
            assertEquals(t[1], port.getText().toString());
            assertEquals(t[1], g.port);
        }
        // Message 7 leaves the create page and hides the port box again.
        g.handler.sendEmptyMessage(7);
        Launcher.idle(10);
        assertEquals(View.GONE, port.getVisibility());
    }

    @Test
    public void entryDialogAddsEntryAndRefusesAddressOver255() throws Exception {
        GameBean g = open();
        g.handler.sendEmptyMessage(12);
        Launcher.idle(10);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText address = d.findViewById(R.id.address);
        ((EditText) d.findViewById(R.id.title)).setText("Cam2");
        address.setText("127.0.0.");
        // An octet of 256 is refused as a whole, so the text stays at 127.0.0. rather than keeping
        // part of it.
        address.append("256");
        assertEquals("127.0.0.", address.getText().toString());
        address.append("1");
        ((EditText) d.findViewById(R.id.port)).setText("9000");
        // OK adds the entry and selects it, giving two entries with Cam2 as the selected one.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.idle(10);
        assertEquals(2, g.ipEntries.size());
        assertEquals("Cam2", g.getSelectedEntry().title);
        assertEquals("127.0.0.1", g.getSelectedEntry().detail);
        assertEquals("9000", g.getSelectedEntry().summary);
    }
}
