/*
 * Builds the main menu, animates its fade overlay and a strip of images that scrolls back and
 * forth inside a clipped panel, and turns taps into scene changes or handler messages. load()
 * creates every sprite, update() moves the overlay and the strip, and draw() paints them in a
 * fixed back-to-front order. pause() steps on the layer field: its first call sends handler
 * message 5 and may request scene 5, and later calls wait for the overlay to reach frame 2 before
 * routing on whichever toggle is selected. onTouch() only marks a toggle selected and starts the
 * overlay; pause() acts on that selection.
 */
package app.scene;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.layout.DisplaySettings;
import app.layout.UiText;
import app.render.Scene;
import app.sprite.FadeOverlay;
import app.sprite.IconSprite;
import app.sprite.LabelSprite;
import app.sprite.OffsetSprite;
import app.sprite.TitleSprite;
import app.sprite.ToggleButton;
import app.text.TextUtil;

public class MenuScene extends Scene {
    public TitleSprite background;
    public TitleSprite titleArt;
    /**
     * Its frame field is the strip's phase (1 wait, 2 scroll forward, 3 wait, 4 scroll back);
     * offsetX, elapsed and maxOffset hold the scroll state.
     */
    public OffsetSprite counter;
    public ToggleButton startButton;
    public IconSprite youtubeButton;
    public IconSprite facebookButton;
    public LabelSprite versionLabel;
    public ToggleButton wifiButton;
    public ToggleButton httpButton;
    /**
     * Frame 0 is the only frame in which onTouch() accepts taps, and frame 2 is the only one at
     * which pause() routes.
     */
    public FadeOverlay animator;

    public MenuScene(GameBean gameBean) {
        super(gameBean);
    }

    @Override
    public void load() {
        this.background = new TitleSprite(this.game);
        this.background.setFrame(0);

        this.versionLabel = new LabelSprite(this.game);
        StringBuilder builder = TextUtil.newBuilder("v");
        // A GameBean is assigned to an Application here, so the package lookup runs on the game
        // object itself.
        Application application = this.game;
        String versionName;
        try {
            versionName = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // On lookup failure the label reads "vnull" instead of leaving the label without text.
            versionName = "null";
        }
        this.versionLabel.text = builder.append(versionName).toString();
        this.versionLabel.setPosition(UiText.bottomRightPos);
        this.versionLabel.setFrame(1);

        this.titleArt = new TitleSprite(this.game);

        this.titleArt.setPosition(UiText.cornerOffset);
        this.titleArt.setFrame(1);

        this.counter = new OffsetSprite(this.game);
        this.counter.setPosition(UiText.panelPos);
        this.counter.setBounds(UiText.panelBounds);
        this.counter.setFrame(1);

        OffsetSprite counter = this.counter;
        // The last image's left edge reaches the first slot when offsetX equals maxOffset. With 4
        // images and a spacing of 100, maxOffset is 3 * 100 = 300.
        counter.maxOffset = (UiText.imageOrder.length - 1) * UiText.panelBarRect[2];

        this.startButton = new ToggleButton(this.game);
        this.startButton.setPosition(UiText.upperButtonPos);
        this.startButton.setBounds(UiText.upperButtonBounds);
        this.startButton.setFrame(1);

        this.youtubeButton = new IconSprite(this.game);
        this.youtubeButton.setPosition(UiText.lowerButtonPos);
        this.youtubeButton.setBounds(UiText.lowerButtonBounds);
        this.youtubeButton.setFrame(1);

        this.facebookButton = new IconSprite(this.game);
        this.facebookButton.setPosition(UiText.cornerIconPos);
        this.facebookButton.setBounds(UiText.cornerIconBounds);
        this.facebookButton.setFrame(10);

        this.wifiButton = new ToggleButton(this.game);
        this.wifiButton.setPosition(UiText.sideLowerButtonPos);
        this.wifiButton.setBounds(UiText.sideLowerButtonBounds);
        this.wifiButton.setFrame(3);

        this.httpButton = new ToggleButton(this.game);
        this.httpButton.setPosition(UiText.sideUpperButtonPos);
        this.httpButton.setBounds(UiText.sideUpperButtonBounds);
        this.httpButton.setFrame(2);

        this.animator = new FadeOverlay(this.game);
        this.animator.setFrame(3);
    }

    @Override
    public void update(long deltaTime) {
        // The fade uses elapsed time, but the strip below moves one unit per call whatever
        // deltaTime is, so its speed follows the update rate.
        this.animator.updateFade(deltaTime);

        // Strip cycle: wait, scroll forward, wait, scroll back
        OffsetSprite counter = this.counter;
        // Index 2 is the spacing between strip images, and index 3 is the wait length, counted in
        // update calls.
        int[] progress = UiText.panelBarRect;
        int frame = this.counter.frame;

        if (frame == 1) {
            // With a wait of 60 and elapsed starting at 0, sixty calls count up to 60 and the
            // sixty-first switches to scrolling.
            if (this.counter.elapsed >= progress[3]) {
                counter.frame = 2;
            } else {
                counter.elapsed = this.counter.elapsed + 1;
            }
        } else if (frame == 2) {
            counter.offsetX = this.counter.offsetX + 1;

            // Clamping keeps offsetX within 0..maxOffset. Resetting elapsed makes the next wait
            // start from zero.
            if (counter.offsetX > counter.maxOffset) {
                counter.offsetX = counter.maxOffset;

                counter.elapsed = 0;
                counter.frame = 3;
            }
        } else if (frame == 3) {
            // This second wait reuses the counter that was zeroed when the forward scroll ended.
            if (counter.elapsed >= progress[3]) {
                counter.frame = 4;
            } else {
                counter.elapsed = this.counter.elapsed + 1;
            }
        } else if (frame == 4) {
            counter.offsetX = this.counter.offsetX - 1;

            // The back scroll clamps at 0 and zeroes elapsed in the same way before the cycle
            // restarts at frame 1.
            if (counter.offsetX < 0) {
                counter.offsetX = 0;

                counter.elapsed = 0;
                counter.frame = 1;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Each draw covers what was drawn before it, so this order sets the layering.
        background.drawTitle(canvas);
        titleArt.drawTitle(canvas);
        wifiButton.drawState(canvas);
        httpButton.drawState(canvas);
        counter.drawImage(canvas, 38, counter.x, counter.y);

        // The clip is placed in layout units relative to the panel and then multiplied by the
        // display scale. For example, 10 + a panel x of 20 = 30, which becomes 60 at scaleX 2.
        int clipX = UiText.panelContentRect[0] + counter.x;
        int clipY = UiText.panelContentRect[1] + counter.y;
        int clipWidth = UiText.panelContentRect[2];
        int clipHeight = UiText.panelContentRect[3];

        float realClipX = clipX * DisplaySettings.scaleX;
        float realClipY = clipY * DisplaySettings.scaleY;
        float realClipWidth = clipWidth * DisplaySettings.scaleX;
        float realClipHeight = clipHeight * DisplaySettings.scaleY;

        // save() and restore() bracket the clip so that it limits only the strip images. Without
        // restore(), the buttons and label drawn later would be clipped too.
        canvas.save();
        canvas.clipRect(realClipX, realClipY, realClipX + realClipWidth, realClipY + realClipHeight);

        for (int i = 0; i < UiText.imageOrder.length; i++) {
            int keyCode = UiText.imageOrder[i];

            // Image i sits i spacings to the right and is shifted left by offsetX. With spacing
            // 100 and offsetX 150, images 0, 1 and 2 land at -150, -50 and 50 from the strip
            // origin, and the clip hides what falls outside the panel.
            int x = counter.x + UiText.panelBarRect[0] + (i * UiText.panelBarRect[2]);
            int y = counter.y + UiText.panelBarRect[1];

            counter.drawImage(canvas, keyCode, x - counter.offsetX, y);
        }

        canvas.restore();
        startButton.drawState(canvas);
        youtubeButton.drawIcon(canvas);
        facebookButton.drawIcon(canvas);
        versionLabel.drawLabel(canvas);
        animator.drawOverlay(canvas);
    }

    @Override
    public void onKey(int index) {
        // Do nothing
    }

    @Override
    public void resume() {
        this.game.nextScene = -2;
    }

    @Override
    public void pause() {
        if (this.layer == 0) {
            this.game.handler.sendEmptyMessage(5);

            if (this.game.webcamService != null && this.game.webcamService.state == 5) {
                this.game.nextScene = 5;
            }
            this.layer = 1;
        } else if (this.layer == 1 && this.animator.frame == 2) {
            if (this.wifiButton.selected) {
                this.game.nextScene = 3;
                this.wifiButton.setSelected(false);
            } else if (this.httpButton.selected) {
                this.game.nextScene = 4;
                this.httpButton.setSelected(false);
            } else if (this.startButton.selected) {
                this.game.nextScene = 1;
                this.startButton.setSelected(false);
            }
            this.animator.setFrame(3);
        }
    }

    @Override
    public void onTouch(float x, float y, MotionEvent motionEvent) {
        int touchX = (int) x;
        int touchY = (int) y;

        // Only a press while the overlay is at frame 0 counts, so taps during a fade are ignored.
        if (this.layer == 1 && motionEvent.getAction() == MotionEvent.ACTION_DOWN && this.animator.frame == 0) {
            ToggleButton button = null;
            // Bounds are tested in this order and the first hit wins. The three toggles start the
            // overlay, while the panel and the two icons only send a handler message and return
            // without a fade.
            if (this.httpButton.contains(touchX, touchY)) {
                this.animator.setFrame(1);
                button = this.httpButton;
            } else if (this.startButton.contains(touchX, touchY)) {
                this.animator.setFrame(1);
                button = this.startButton;
            } else if (this.wifiButton.contains(touchX, touchY)) {
                this.animator.setFrame(1);
                button = this.wifiButton;
            } else if (this.counter.contains(touchX, touchY)) {
                this.game.handler.sendEmptyMessage(1);
                return;
            } else if (this.youtubeButton.contains(touchX, touchY)) {
                this.game.handler.sendEmptyMessage(2);
                return;
            } else if (this.facebookButton.contains(touchX, touchY)) {
                this.game.handler.sendEmptyMessage(3);
                return;
            }
            if (button != null) {
                button.setSelected(true);
            }
        }
    }
}
