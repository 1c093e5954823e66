/*
 * Checks the two places where the app's pieces must agree. SocketManager and WifiUtil must read a
 * DHCP address the same way, and FrameClient must read a frame in the layout SocketManager writes.
 * The test also checks that GameBean's scene manager maps each scene id to its scene class. Both
 * tests use the Robolectric application, and the scene test initializes it as GameBean before
 * asking for scenes.
 */
package app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import app.scene.MenuScene;
import app.scene.MenuScreen;
import app.scene.SelectScene;
import app.scene.SplashScene;
import app.scene.WebcamScreen;
import app.scene.WifiInfoScene;
import app.webcam.stream.FrameClient;
import app.webcam.stream.SocketManager;
import app.webcam.stream.WifiUtil;

import com.game.core.GameBean;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JoinsTest {

    @Test
    public void addressAndFrameHeaderReadAsTheServerWritesThem() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        DhcpInfo dhcp = new DhcpInfo();
        // Read from the lowest byte up: 0x7F, 0x00, 0x00, 0xFE, which gives the expected
        // 127.0.0.254.
        dhcp.ipAddress = 0xFE00007F; // lowest byte first, as WifiManager gives it
        shadowOf(wifi).setDhcpInfo(dhcp);
        SocketManager server = new SocketManager(wifi);
        assertEquals("127.0.0.254", server.getIpAddress());
        assertEquals(server.getIpAddress(), WifiUtil.formatAddress(dhcp.ipAddress));

        // a frame laid out by SocketManager (width, height, length, data) is read back by FrameClient
        byte[] jpeg = new byte[3000];
        // A nonzero last byte makes a short or misaligned read show up in the array comparison.
        jpeg[2999] = 9;
        server.frame = new byte[12 + jpeg.length];
        // Each writeInt call returns the offset just past the four bytes it wrote: 0 goes to 4,
        // then 8, then 12. That is why the header takes the 12 bytes added to the frame size.
        int offset = server.writeInt(server.writeInt(server.writeInt(0, 1280), 200), jpeg.length);
        System.arraycopy(jpeg, 0, server.frame, offset, jpeg.length);
        FrameClient client = new FrameClient();
        // readFrame returns true once a whole frame has been read. It sets width, height and frame
        // from the header and data.
        assertTrue(client.readFrame(new BufferedInputStream(new ByteArrayInputStream(server.frame))));
        assertEquals(1280, client.width);
        assertEquals(200, client.height);
        assertArrayEquals(jpeg, client.frame);
    }

    @Test
    public void eachSceneIdGivesItsScene() {
        GameBean game = (GameBean) RuntimeEnvironment.getApplication();
        // The application stands in as its own activity before initialize, which the scene manager
        // needs.
        game.activity = game;
        game.initialize();
        Class<?>[] scenes = {MenuScreen.class, MenuScene.class, SplashScene.class,
                WifiInfoScene.class, SelectScene.class, WebcamScreen.class};
        // Ids 1 to 6 map in order onto the scenes array, so id 1 gives scenes[0].
        for (int id = 1; id <= 6; id++) {
            assertEquals(scenes[id - 1], game.sceneManager.createComponent(id).getClass());
        }
        // Asking twice for id 2 gives the same instance, so the home scene is reused rather than
        // built again.
        assertSame(game.sceneManager.createComponent(2), game.sceneManager.createComponent(2));
    }
}
