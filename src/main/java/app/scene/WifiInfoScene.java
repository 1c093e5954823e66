/*
 * Shows network details for the stream and returns to the menu scene. On its first pause() call it
 * reads the gateway and local addresses from the Wi-Fi manager's DHCP info, falling back to a
 * fixed string when Wi-Fi is off, copies the port from the game, and shows page 1. Later calls act
 * on the button selections that onTouch() and resume() make. draw() picks what to paint from the
 * info panel's frame, which holds the current page.
 */
package app.scene;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.layout.UiText;
import app.render.Scene;
import app.sprite.FadeOverlay;
import app.sprite.NetworkInfoSprite;
import app.sprite.TitleSprite;
import app.sprite.ToggleButton;
import app.webcam.stream.WifiUtil;

/**
 * Shows network details as three pages that the next page button steps through; the back button
 * fades out to scene 2.
 */
public class WifiInfoScene extends Scene {
    public TitleSprite background;
    public ToggleButton backButton;
    public ToggleButton nextPageButton;
    /**
     * onTouch() accepts taps only at frame 0, and pause() routes or resets only at frame 2.
     */
    public FadeOverlay animator;
    /**
     * Its frame field is the page shown, from 1 to 3. Any other value draws no panel content.
     */
    public NetworkInfoSprite infoPanel;

    public WifiInfoScene(GameBean gameBean) {
        super(gameBean);
    }

    @Override
    public void load() {
        this.background = new TitleSprite(this.game);
        this.background.setFrame(0);

        this.infoPanel = new NetworkInfoSprite(this.game);

        this.backButton = new ToggleButton(this.game);
        this.backButton.setPosition(UiText.bottomButtonPos);
        this.backButton.setBounds(UiText.bottomButtonBounds);
        this.backButton.setFrame(6);

        this.nextPageButton = new ToggleButton(this.game);
        this.nextPageButton.setPosition(UiText.confirmButtonPos);
        this.nextPageButton.setBounds(UiText.confirmButtonBounds);
        this.nextPageButton.setFrame(11);

        this.animator = new FadeOverlay(this.game);
        this.animator.setFrame(3);
    }

    @Override
    public void update(long deltaTime) {
        this.animator.updateFade(deltaTime);
    }

    @Override
    public void draw(Canvas canvas) {
        this.background.drawTitle(canvas);

        if (this.infoPanel.frame == 1) {
            this.infoPanel.drawAddressLine(canvas, UiText.routerText, UiText.routerTitlePos);
            this.infoPanel.drawImage(canvas, 23, UiText.guideImagePos[0], UiText.guideImagePos[1]);
            // Pages 1 and 3 draw their text with paint 37, and page 3 draws the port with paint
            // 38.
            this.infoPanel.drawText(canvas, this.infoPanel.gatewayAddress, UiText.routerBodyPos[0], UiText.routerBodyPos[1], this.infoPanel.getPaint(37));
        } else if (this.infoPanel.frame == 2) {
            this.infoPanel.drawAddressLine(canvas, UiText.forwardText, UiText.forwardTitlePos);
            this.infoPanel.drawImage(canvas, 24, UiText.guideImageSize[0], UiText.guideImageSize[1]);
        } else if (this.infoPanel.frame == 3) {
            this.infoPanel.drawText(canvas, this.infoPanel.localAddress, UiText.forwardSubtitlePos[0], UiText.forwardSubtitlePos[1], this.infoPanel.getPaint(37));
            this.infoPanel.drawText(canvas, this.infoPanel.port, UiText.forwardBodyPos[0], UiText.forwardBodyPos[1], this.infoPanel.getPaint(38));
            this.infoPanel.drawImage(canvas, 25, UiText.guideTextPos[0], UiText.guideTextPos[1]);
        }

        this.backButton.drawState(canvas);
        this.nextPageButton.drawState(canvas);
        this.animator.drawOverlay(canvas);
    }

    @Override
    public void resume() {
        // Selecting the back button on resume means pause() routes to scene 2 the next time the
        // overlay reaches frame 2.
        this.animator.setFrame(1);
        this.backButton.setSelected(true);
    }

    @Override
    public void pause() {
        if (this.layer == 0) {
            this.infoPanel.frame = 1;
            WifiUtil wifiUtil = this.game.wifiHelper;
            // Wi-Fi state is checked separately for each address. Both values are read only at
            // layer 0, so network changes after that are not shown.
            String address1 = wifiUtil.wifiManager.isWifiEnabled() ? WifiUtil.formatAddress(wifiUtil.wifiManager.getDhcpInfo().serverAddress) : "192.168.0.1";
            String address2 = wifiUtil.wifiManager.isWifiEnabled() ? WifiUtil.formatAddress(wifiUtil.wifiManager.getDhcpInfo().ipAddress) : "192.168.0.1";

            this.infoPanel.gatewayAddress = address1;
            this.infoPanel.localAddress = address2;
            // The port is copied as a string at the same moment, so later edits to it do not reach
            // this panel.
            this.infoPanel.port = this.game.port;
            this.layer = 1;
        } else if (this.layer == 1) {
            // Cycle through the three info pages
            if (this.nextPageButton.selected) {
                if (this.infoPanel.frame == 1) {
                    this.infoPanel.frame = 2;
                } else if (this.infoPanel.frame == 2) {
                    this.infoPanel.frame = 3;
                } else if (this.infoPanel.frame == 3) {
                    this.infoPanel.frame = 1;
                }
                this.nextPageButton.setSelected(false);
            }
            if (this.animator.frame == 2) {
                if (this.backButton.selected) {
                    this.game.nextScene = 2;
                    this.backButton.setSelected(false);
                }
                // This runs whenever the overlay hits frame 2, even when the back button is not
                // selected.
                this.animator.setFrame(3);
            }
        }
    }

    @Override
    public void onTouch(float x, float y, MotionEvent motionEvent) {
        int touchX = (int) x;
        int touchY = (int) y;

        if (this.layer == 1 && motionEvent.getAction() == MotionEvent.ACTION_DOWN && this.animator.frame == 0) {
            ToggleButton button = null;
            // A next page tap starts no fade, so the page changes without leaving the scene.
            if (this.nextPageButton.contains(touchX, touchY)) {
                button = this.nextPageButton;
            } else if (this.backButton.contains(touchX, touchY)) {
                this.animator.setFrame(1);
                button = this.backButton;
            }
            // button stays null when the tap misses both buttons.
            if (button != null) {
                button.setSelected(true);
            }
        }
    }
}
