/*
 * Runs a three-page menu as a state machine kept in the inherited layer field: 1 is the main page
 * with play, webcam and back, 2 is the page opened by play, and 3 is the webcam page that browses
 * game.ipEntries. onTouch only selects a button and sets the ticker to frame 1. pause, called
 * repeatedly, carries out the selected action once ticker.frame reads 2, a value this class never
 * sets itself, and then sets frame 3. Pages are built by changing sprite frames, not by creating
 * sprites, so load must run before any other method.
 */
package app.scene;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

import java.util.Vector;

import app.layout.UiText;
import app.render.Scene;
import app.sprite.FadeOverlay;
import app.sprite.IconSprite;
import app.sprite.LabelSprite;
import app.sprite.TitleSprite;
import app.sprite.ToggleButton;
import app.webcam.stream.ConnectionInfo;

// The main menu and its sub pages
public class MenuScreen extends Scene {

    public TitleSprite background;
    /**
     * The row buttons change meaning by page: playButton and webcamButton open pages 2 and 3,
     * aboutButton moves on to another scene from pages 2 and 3, and backButton leaves the current
     * page.
     */
    public ToggleButton playButton;
    public ToggleButton webcamButton;
    public ToggleButton aboutButton;
    public ToggleButton backButton;
    public ToggleButton optionsButton;
    public ToggleButton nextButton;

    public IconSprite titleBar;
    public IconSprite bottomBar;
    public IconSprite footerBar;
    public LabelSprite nameLabel;
    public LabelSprite valueLabel;
    public LabelSprite titleLabel;
    public LabelSprite hintLabel;

    /**
     * Gates both input and actions: onTouch takes presses only at frame 0, and pause acts only at
     * frame 2.
     */
    public FadeOverlay ticker;

    public MenuScreen(GameBean app) {
        super(app);
    }

    @Override
    public void load() {
        // Sprites are created and placed here, but most visible frames come from resetMenu, which
        // pause calls while layer is still 0.
        background = new TitleSprite(game);
        // Initial the menu buttons
        playButton = new ToggleButton(game);
        playButton.setPosition(UiText.leftRowButtonPos);
        playButton.setBounds(UiText.rowButtonBounds);
        webcamButton = new ToggleButton(game);
        webcamButton.setPosition(UiText.rightRowButtonPos);
        webcamButton.setBounds(UiText.rowButtonBounds);
        aboutButton = new ToggleButton(game);
        aboutButton.setPosition(UiText.middleRowButtonPos);
        aboutButton.setBounds(UiText.rowButtonBounds);
        backButton = new ToggleButton(game);
        backButton.setPosition(UiText.bottomButtonPos);
        backButton.setBounds(UiText.bottomButtonBounds);
        backButton.setFrame(6);
        optionsButton = new ToggleButton(game);
        optionsButton.setPosition(UiText.rightArrowPos);
        optionsButton.setBounds(UiText.rightArrowBounds);
        nextButton = new ToggleButton(game);
        nextButton.setPosition(UiText.leftArrowPos);
        nextButton.setBounds(UiText.leftArrowBounds);
        valueLabel = new LabelSprite(game);
        valueLabel.setPosition(UiText.infoTextPos);
        titleLabel = new LabelSprite(game);
        titleBar = new IconSprite(game);
        titleBar.setPosition(UiText.leftLabelPos);
        bottomBar = new IconSprite(game);
        nameLabel = new LabelSprite(game);
        nameLabel.setPosition(UiText.subLabelPos);
        hintLabel = new LabelSprite(game);
        hintLabel.setPosition(UiText.rightLabelPos);
        footerBar = new IconSprite(game);
        footerBar.setPosition(UiText.footerTextPos);
        ticker = new FadeOverlay(game);
        ticker.setFrame(3);
    }

    @Override
    public void resume() {
        // Frame 1 keeps onTouch ignoring presses until the ticker is back at frame 0.
        ticker.setFrame(1);
        backButton.setSelected(true);
    }

    @Override
    public void pause() {
        // Layer 0 only builds the main page and returns before the ticker is touched, so the next
        // call finds layer 1.
        if (layer == 0) {  // Initial menu layout
            resetMenu();
            return;
        } else if (layer == 1) {  // Normal main menu
            if (ticker.frame == 2) {
                if (playButton.selected) {
                    game.handler.sendEmptyMessage(6);
                    titleLabel.setFrame(0);
                    playButton.setFrame(0);
                    webcamButton.setFrame(0);
                    aboutButton.setFrame(9);
                    backButton.setFrame(6);
                    titleBar.setFrame(2);
                    // bottomBar sits at leftColumnPos on page 2 and at centerLabelPos on page 3;
                    // resetMenu sets its frame to 0 without moving it back.
                    bottomBar.setPosition(UiText.leftColumnPos);
                    bottomBar.setFrame(3);
                    footerBar.setFrame(4);
                    playButton.setSelected(false);
                    webcamButton.setSelected(false);
                    aboutButton.setSelected(false);
                    backButton.setSelected(false);
                    layer = 2;
                } else if (webcamButton.selected) {
                    updateMenu();
                    titleLabel.setFrame(0);
                    playButton.setFrame(0);
                    webcamButton.setFrame(0);
                    aboutButton.setFrame(7);
                    backButton.setFrame(6);
                    optionsButton.setFrame(8);
                    bottomBar.setPosition(UiText.centerLabelPos);
                    bottomBar.setFrame(3);
                    footerBar.setFrame(5);
                    playButton.setSelected(false);
                    webcamButton.setSelected(false);
                    aboutButton.setSelected(false);
                    backButton.setSelected(false);
                    layer = 3;
                } else if (backButton.selected) {
                    game.nextScene = 2;
                }
            } else return;
        } else if (layer == 2) {
            if (ticker.frame == 2) {
                if (aboutButton.selected) {
                    game.handler.sendEmptyMessage(7);
                    game.handler.sendEmptyMessage(5);
                    game.nextScene = 5;
                } else if (backButton.selected) {  // Back to Main
                    game.handler.sendEmptyMessage(7);
                    resetMenu();
                }
            } else return;
        } else if (layer == 3) {  // Webcam menu
            // Options and next are handled on every call regardless of the ticker, and each clears
            // its own selection so it acts once per press.
            if (optionsButton.selected) {
                game.handler.sendEmptyMessage(12);
                optionsButton.setSelected(false);
            } else if (nextButton.selected) {
                // Switch to the next camera entry
                game.selectedEntry++;
                // With three entries, index 2 becomes 3 and wraps to 0, so the arrow cycles
                // through every entry.
                if (game.selectedEntry >= game.ipEntries.size()) {
                    game.selectedEntry = 0;
                }
                updateMenu();
                nextButton.setSelected(false);
            }
            if (ticker.frame == 2) {
                // Still on the web cam menu
                if (aboutButton.selected) {
                    game.handler.sendEmptyMessage(5);
                    game.nextScene = 6;
                } else if (backButton.selected) {
                    resetMenu();
                }
            } else return;
        } else {
            return;
        }
        // Reached only after a branch ran at ticker frame 2, so each handled step ends by moving
        // the overlay to frame 3.
        ticker.setFrame(3);
    }

    @Override
    public void draw(Canvas v) {
        // Later sprites cover earlier ones; the ticker is painted last so the fade covers the
        // whole menu.
        background.drawTitle(v);
        playButton.drawState(v);
        webcamButton.drawState(v);
        aboutButton.drawState(v);
        backButton.drawState(v);
        optionsButton.drawState(v);
        nextButton.drawState(v);
        titleLabel.drawLabel(v);
        nameLabel.drawLabel(v);
        titleBar.drawIcon(v);
        valueLabel.drawLabel(v);
        bottomBar.drawIcon(v);
        hintLabel.drawLabel(v);
        footerBar.drawIcon(v);
        // Handle transition
        ticker.drawOverlay(v);
    }

    @Override
    // Receive events from other views
    public void onKey(int flag) {
        // Flag 12 refreshes the entry labels and the next arrow from the currently selected entry.
        if (flag == 12) {
            updateMenu();
        }
    }

    @Override
    public void onTouch(float x, float y, MotionEvent event) {
        int posX = (int) x;
        int posY = (int) y;
        // Only presses count, and a press while the ticker is away from frame 0 is dropped, so a
        // second tap during a fade does nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (ticker.frame != 0) return;
            if (layer == 1) {  // Main menu
                if (playButton.contains(posX, posY)) {
                    ticker.setFrame(1);
                    playButton.setSelected(true);
                } else if (webcamButton.contains(posX, posY)) {
                    ticker.setFrame(1);
                    webcamButton.setSelected(true);
                } else if (backButton.contains(posX, posY)) {
                    ticker.setFrame(1);
                    backButton.setSelected(true);
                }
            } else if (layer == 2) {
                if (aboutButton.contains(posX, posY)) {
                    ticker.setFrame(1);
                    aboutButton.setSelected(true);
                } else if (backButton.contains(posX, posY)) {  // Back
                    ticker.setFrame(1);
                    backButton.setSelected(true);
                }
            } else if (layer == 3) {  // webcam menu
                // Options and next do not start the fade, so pause carries them out on its next
                // call; about and back start it as on the other pages.
                if (optionsButton.contains(posX, posY)) {  // Options
                    optionsButton.setSelected(true);
                } else if (nextButton.contains(posX, posY)) {
                    nextButton.setSelected(true);
                } else if (aboutButton.contains(posX, posY)) {
                    aboutButton.setSelected(true);
                    ticker.setFrame(1);
                } else if (backButton.contains(posX, posY)) {  // Back
                    ticker.setFrame(1);
                    backButton.setSelected(true);
                }
            }
        }
    }

    @Override
    public void update(long deltaTime) {
        ticker.updateFade(deltaTime);
    }

    public final void updateMenu() {
        // ipEntries is read only for its size: the next arrow gets frame 10 when there is more
        // than one entry to cycle to, else frame 0.
        Vector<ConnectionInfo> ipEntries = game.ipEntries;
        ConnectionInfo ipInfo = game.getSelectedEntry();
        nameLabel.text = ipInfo.detail;   // Host
        nameLabel.setFrame(3);
        valueLabel.text = ipInfo.title;
        hintLabel.text = ipInfo.summary;  // Port
        hintLabel.setFrame(4);
        valueLabel.setFrame(9);
        if (ipEntries.size() > 1) nextButton.setFrame(10);
        else nextButton.setFrame(0);
    }

    /**
     * Returns every sprite to the main page's frames, clears the four row selections and sets
     * layer 1; optionsButton and nextButton get frame 0 but keep their selection.
     */
    public final void resetMenu() {
        titleLabel.setFrame(2);
        playButton.setFrame(4);
        webcamButton.setFrame(5);
        aboutButton.setFrame(0);
        backButton.setFrame(6);
        titleBar.setFrame(0);
        bottomBar.setFrame(0);
        hintLabel.setFrame(0);
        nameLabel.setFrame(0);
        valueLabel.setFrame(0);
        optionsButton.setFrame(0);
        nextButton.setFrame(0);
        footerBar.setFrame(0);
        playButton.setSelected(false);
        webcamButton.setSelected(false);
        aboutButton.setSelected(false);
        backButton.setSelected(false);
        layer = 1;
    }
}
