/*
 * Runs the server page as a step machine inside pause(). Each call checks the current layer and
 * moves at most one step, so permission grants and the service start are noticed on later calls
 * without waiting. Anything that needs the activity is sent through game.handler as message 15 or
 * 16. Touches only act on ACTION_DOWN while the fade overlay is clear (frame 0). Both ways out,
 * back through resume() and the close button, start the overlay fading to black. Once the overlay
 * reports covered (frame 2), pause() sets nextScene to 2 and starts the fade back in.
 */
package app.scene;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Build;
import android.view.MotionEvent;

import com.game.core.GameBean;
import com.game.window.WebcamService;

import app.layout.UiText;
import app.render.Scene;
import app.sprite.FadeOverlay;
import app.sprite.LabelSprite;
import app.sprite.TitleSprite;
import app.sprite.ToggleButton;

/**
 * Scene 5, the server: asks for what is missing (camera permission, then draw-over permission),
 * starts WebcamService and shows that the service is open. Layers: 0 start, 1 check the camera
 * permission, 2 wait for it, 3 draw-over permission, 4 wait for the service, 5 service open.
 */
public class SelectScene extends Scene {
    public TitleSprite background;
    public LabelSprite[] permissionLabels;
    public LabelSprite titleLabel;
    public ToggleButton drawOverButton;
    public ToggleButton closeButton;
    public FadeOverlay animator;

    public SelectScene(GameBean gameBean) {
        super(gameBean);
    }

    @Override
    public void load() {
        this.background = new TitleSprite(this.game);
        this.background.setFrame(0);

        // The array is sized from cameraPermissionLines but filled from cameraPermissionArray, so
        // the text array must have at least as many entries as there are positions.
        this.permissionLabels = new LabelSprite[UiText.cameraPermissionLines.length];
        for (int i = 0; i < this.permissionLabels.length; i++) {
            this.permissionLabels[i] = new LabelSprite(this.game);
            this.permissionLabels[i].text = UiText.cameraPermissionArray[i];
            this.permissionLabels[i].setPosition(UiText.cameraPermissionLines[i]);
        }

        // The title label gets its text and position only later, in layer 3 or in showServiceOpen.
        this.titleLabel = new LabelSprite(this.game);

        this.drawOverButton = new ToggleButton(this.game);
        this.drawOverButton.setPosition(UiText.drawOverButtonPos);
        this.drawOverButton.setBounds(UiText.squareButtonBounds);

        this.closeButton = new ToggleButton(this.game);
        this.closeButton.setPosition(UiText.squareButtonPos);
        this.closeButton.setBounds(UiText.squareButtonBounds);

        this.animator = new FadeOverlay(this.game);
        // The scene starts in the fade-in state (3), so the page appears from black and taps wait
        // until the overlay reaches 0.
        this.animator.setFrame(3);
    }

    @Override
    public void update(long deltaTime) {
        // update only advances the fade; all of the page's steps happen in pause().
        this.animator.updateFade(deltaTime);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing goes back to front, and the overlay comes last so a fade covers everything under
        // it.
        this.background.drawTitle(canvas);
        for (LabelSprite label : this.permissionLabels) {
            label.drawLabel(canvas);
        }
        this.titleLabel.drawLabel(canvas);
        this.drawOverButton.drawState(canvas);
        this.closeButton.drawState(canvas);
        this.animator.drawOverlay(canvas);
    }

    @Override
    public void resume() {
        // Back fades out, and pause() returns home once the screen is covered.
        this.animator.setFrame(1);
    }

    @Override
    public void pause() {
        if (this.layer == 0) {
            // The service already serving: show it open.
            if (this.game.webcamService != null && this.game.webcamService.state == 5) {
                showServiceOpen();
            } else {
                // With no running service, the next call starts with the camera check.
                this.layer = 1;
            }
        } else if (this.layer == 1) {
            // hasCameraPermission is always true below API 23, so those devices go straight to the
            // draw-over step.
            if (hasCameraPermission()) {
                this.layer = 3;
            } else {
                // Frame 9 shows the permission lines centred in black with an outline. Message 15
                // is sent only here, and layer 2 only polls, so a denied request is not asked
                // again from this page.
                setPermissionFrame(9);
                this.game.handler.sendEmptyMessage(15);  // the activity requests CAMERA
                this.layer = 2;
            }
        } else if (this.layer == 2) {
            if (hasCameraPermission()) {
                // Frame 0 hides the permission lines once the grant is seen.
                setPermissionFrame(0);
                this.layer = 3;
            }
        } else if (this.layer == 3) {
            // Both the title and the button are set to frame 0, which draws nothing, before the
            // service starts. startForegroundService exists from API 26, and startService is used
            // below it.
            if (this.game.canDrawOverlays()) {
                this.titleLabel.setFrame(0);
                this.drawOverButton.setFrame(0);
                Intent intent = new Intent(this.game, WebcamService.class);
                if (Build.VERSION.SDK_INT >= 26) {
                    this.game.startForegroundService(intent);
                } else {
                    this.game.startService(intent);
                }
                this.layer = 4;
            } else if (this.drawOverButton.frame == 0) {
                // Taps on the button ask the activity for the draw-over settings.
                this.titleLabel.text = UiText.drawOverText;
                this.titleLabel.setPosition(UiText.drawOverTextPos);
                this.titleLabel.setFrame(9);
                // Frame 15 shows the open image and also makes the frame check above false, so
                // this setup runs once per visit to layer 3.
                this.drawOverButton.setFrame(15);
            }
        } else if (this.layer == 4) {
            // This is the same serving check as in layer 0: a service state of 5 moves the page to
            // layer 5.
            if (this.game.webcamService != null && this.game.webcamService.state == 5) {
                showServiceOpen();
            }
        }

        // This runs after the layer step on every call, whatever the layer. Setting frame 3 right
        // away keeps the scene switch from being requested twice.
        if (this.animator.frame == 2) {
            this.game.nextScene = 2;
            this.animator.setFrame(3);
        }
    }

    @Override
    public void onTouch(float x, float y, MotionEvent motionEvent) {
        int touchX = (int) x;
        int touchY = (int) y;

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && this.animator.frame == 0) {
            // A button tap only counts on the layer where that button is active, so taps on a
            // button that isn't in use do nothing.
            if (this.layer == 3 && this.drawOverButton.contains(touchX, touchY)) {
                this.game.handler.sendEmptyMessage(16);  // the activity opens the draw-over settings
            } else if (this.layer == 5 && this.closeButton.contains(touchX, touchY)) {
                // Close the service the way the remove icon does, then fade home.
                this.game.webcamService.iconView.centerAnimator();
                // Selected draws the close button darkened while the fade runs.
                this.closeButton.setSelected(true);
                // Starts the fade to black; pause() then switches to scene 2 once the screen is
                // covered.
                this.animator.setFrame(1);
            }
        }
    }

    public boolean hasCameraPermission() {
        // Runtime permissions start at API 23; on older versions manifest permissions are granted
        // at install.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return this.game.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void setPermissionFrame(int frame) {
        for (LabelSprite label : this.permissionLabels) {
            label.setFrame(frame);
        }
    }

    /**
     * This is reached from layer 0 and layer 4. Setting layer 5 is what makes onTouch accept taps
     * on the close button.
     */
    public void showServiceOpen() {
        this.titleLabel.text = UiText.serviceOpenText;
        this.titleLabel.setPosition(UiText.serviceOpenTextPos);
        this.titleLabel.setFrame(9);
        this.closeButton.setFrame(16);
        this.layer = 5;
    }
}
