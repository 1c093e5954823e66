/*
 * Connects to the selected camera entry, shows its decoded frames on a movable, zoomable view and
 * can save a watermarked PNG of the current frame. pause, called repeatedly, steps the inherited
 * layer field: 0 starts the frame client thread, 1 waits for the first frame, 2 is the live view
 * where onTouch drives pan, pinch and capture, 5 is the panel for reset, rotate and view mode, and
 * 3 fades out and leaves for scene 2. viewState carries the frame size, matrix, gesture memory and
 * capture status shared by onFrame, onTouch, pause and draw.
 */
package app.scene;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.layout.DisplaySettings;
import app.layout.UiText;
import app.render.Scene;
import app.render.ScaledPaint;
import app.sprite.BitmapSprite;
import app.sprite.FadeOverlay;
import app.sprite.IconSprite;
import app.sprite.LabelSprite;
import app.sprite.LevelSprite;
import app.sprite.OrbitSprite;
import app.sprite.TitleSprite;
import app.sprite.ToggleButton;
import app.webcam.stream.ConnectionInfo;
import app.webcam.stream.FrameClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

// Screen for the camera stream and capture workflow.
public class WebcamScreen extends Scene {
    public IconSprite backButton;
    public IconSprite captureButton;
    public IconSprite titleBar;
    public LabelSprite toggleLabel;
    public LabelSprite topLabel;
    public LabelSprite modeLabel;
    public LabelSprite saveLabel;  // shows the path of the saved picture
    public LabelSprite hintLabel;
    public LabelSprite statusLabel;
    public LabelSprite rotationLabel;
    public LevelSprite overlay;
    public TitleSprite background;
    public OrbitSprite progressBar;
    public FadeOverlay ticker;
    /**
     * Its frame field is the capture status: 0 idle, 1 saving, 2 saved, 3 failed; its matrix maps
     * the decoded frame onto the screen.
     */
    public TextRenderer viewState;
    public ToggleButton prevButton;  // resets the view
    public ToggleButton nextButton;  // rotates the view by 90 degrees
    public ToggleButton modeButton;   // toggles the view mode
    public ToggleButton startButton;  // back to the preview
    public BitmapSprite previewView;    // show the preview window
    /**
     * Taken from game.frameClient on connect; in this class, setting running to false on exit is
     * the only step that stops it.
     */
    public FrameClient streamLoader;
    /**
     * True from a press on the view until the finger lifts; moves are ignored while it is false,
     * and a press on the panel button never sets it.
     */
    public boolean touchActive;  // denote if touched

    public WebcamScreen(GameBean app) {
        super(app);
    }

    @Override
    public void load() {
        // previewView is given viewState as its sprite, so draw reaches the latest decoded bitmap
        // and the matrix through it.
        background = new TitleSprite(game);
        background.setFrame(0);
        ticker = new FadeOverlay(game);
        ticker.setFrame(3);
        viewState = new TextRenderer();
        modeLabel = new LabelSprite(game);
        modeLabel.setPosition(UiText.messageLeftPos);
        titleBar = new IconSprite(game);
        titleBar.setPosition(UiText.messageLowerPos);
        topLabel = new LabelSprite(game);
        topLabel.setPosition(UiText.messageRightPos);
        statusLabel = new LabelSprite(game);
        hintLabel = new LabelSprite(game);
        captureButton = new IconSprite(game);
        captureButton.setPosition(UiText.centerIconPos);
        captureButton.setBounds(UiText.centerIconBounds);
        toggleLabel = new LabelSprite(game);
        saveLabel = new LabelSprite(game);
        saveLabel.setPosition(UiText.bottomLeftPos);
        progressBar = new OrbitSprite(game);
        progressBar.setPosition(UiText.connectFooterPos);
        previewView = new BitmapSprite(game);  // show the preview window
        previewView.sprite = viewState;
        backButton = new IconSprite(game);
        backButton.setPosition(UiText.nextButtonPos);
        backButton.setBounds(UiText.nextButtonBounds);
        overlay = new LevelSprite(game);
        startButton = new ToggleButton(game);
        startButton.setPosition(UiText.applyButtonPos);
        startButton.setBounds(UiText.applyButtonBounds);
        modeButton = new ToggleButton(game);
        modeButton.setPosition(UiText.portButtonPos);
        modeButton.setBounds(UiText.portButtonBounds);
        prevButton = new ToggleButton(game);
        prevButton.setPosition(UiText.headerButtonPos);
        prevButton.setBounds(UiText.headerButtonBounds);
        nextButton = new ToggleButton(game);
        nextButton.setPosition(UiText.ipButtonPos);
        nextButton.setBounds(UiText.ipButtonBounds);
        rotationLabel = new LabelSprite(game);
    }

    @Override
    public void resume() {
        game.handler.sendEmptyMessage(11);
    }

    @Override
    public void pause() {
        if (layer == 0) {  // connect to the selected camera
            titleBar.setFrame(3);
            statusLabel.setFrame(5);
            ConnectionInfo ipInfo = game.getSelectedEntry();
            // detail is used as the host and summary as the port; a summary that is no decimal
            // number (an emptied port box) becomes port -1, whose failure the stream shows.
            String address = ipInfo.detail;
            String port = ipInfo.summary;
            modeLabel.text = address;
            modeLabel.setFrame(3);
            topLabel.text = port;
            topLabel.setFrame(4);
            // Do the connection
            streamLoader = game.frameClient;
            streamLoader.listener = this;
            streamLoader.host = address;
            try {
                streamLoader.port = Integer.valueOf(port);
            } catch (NumberFormatException e) {
                streamLoader.port = -1;
            }
            streamLoader.thread = new Thread(streamLoader);
            streamLoader.running = true;
            streamLoader.thread.start();
            streamLoader.state = 1;
            // The progress orbit is shown here and animated by update only while layer is 1.
            progressBar.setFrame(1);
            layer = 1;
        } else if (layer == 1) {  // wait for the first frame
            // visible is set by onFrame when a frame's size differs from the stored one, so the
            // view opens only once a frame has arrived.
            if (viewState.visible) {
                backButton.setFrame(8);
                resetState();
                layer = 2;
            }
        } else if (layer == 2) {
            // Reports a save started in onTouch: on success the relative path is shown and the
            // capture button returns to frame 6, on failure message 14 is sent. Resetting the
            // status to 0 allows the next capture; any other status returns unchanged.
            if (viewState.frame == 2) {
                saveLabel.text = viewState.text;
                saveLabel.setFrame(7);
                captureButton.setFrame(6);
            } else if (viewState.frame == 3) {
                // Not able to save pictures
                game.handler.sendEmptyMessage(14);
            } else {
                return;
            }
            viewState.frame = 0;
        } else if (layer == 3) {
            // Waits for the fade started by onKey flag 11 to reach frame 2, then stops the stream
            // loop and switches to scene 2.
            if (ticker.frame == 2) {
                streamLoader.running = false;
                game.nextScene = 2;
            }
        } else if (layer == 5) {
            // Reset rebuilds the matrix and copies quarterTurns, as resetMatrix leaves it, into
            // the label.
            if (prevButton.selected) {
                viewState.resetMatrix();
                rotationLabel.index = viewState.quarterTurns;
                prevButton.setSelected(false);
            } else if (nextButton.selected) {
                // quarterTurns counts quarter turns from 0 to 3. The fourth press wraps it to 0 while the
                // matrix gains a full 360 degree turn. The turn is about the frame centre, for
                // example 320,240 for a 640x480 frame.
                viewState.quarterTurns++;
                int centerX = viewState.baseWidth / 2;
                int centerY = viewState.baseHeight / 2;
                if (viewState.quarterTurns > 3) viewState.quarterTurns = 0;
                viewState.matrix.preRotate((float) 90.0, centerX, centerY);
                rotationLabel.index = viewState.quarterTurns;
                nextButton.setSelected(false);
            } else if (modeButton.selected) {
                // viewMode switches between 0 (full screen with pan and pinch) and 1 (watermark
                // capture); any other value is left as it is.
                if (viewState.viewMode == 0) viewState.viewMode = 1;
                else if (viewState.viewMode == 1) viewState.viewMode = 0;
                updateButtons();
                modeButton.setSelected(false);
            }
            // startButton is checked apart from the other three, so it still runs on a call that
            // handled one of them, and closes the panel through resetState.
            if (startButton.selected) {
                resetState();
            }
        }
    }

    @Override
    public void draw(Canvas v) {
        background.drawTitle(v);
        statusLabel.drawLabel(v);
        titleBar.drawIcon(v);
        topLabel.drawLabel(v);
        modeLabel.drawLabel(v);
        progressBar.drawOrbit(v);  // Loading Progress
        // When loader.state reads 0, the previous bitmap is recycled and viewState's latest bitmap
        // is taken; state is then set to 1, so the same frame is not taken twice.
        if (previewView.frame == 1) {
            if (previewView.loader.state == 0) {  // take over the latest decoded frame
                if (previewView.bitmap != null) previewView.bitmap.recycle();
                previewView.bitmap = previewView.sprite.bitmap;
                previewView.loader.state = 1;
            }
            if (previewView.bitmap != null) {
                TransformMatrix m = previewView.sprite.matrix;//show the frame
                v.save();
                // The matrix holds the pans, pinch zooms and quarter turns applied in onTouch and
                // pause.
                v.drawBitmap(previewView.bitmap,m,null);
                v.restore();
            }
        } else if (previewView.frame == 2) {
            ScaledPaint p = previewView.getPaint(1);
            float left, top, width, height;
            left = 0;
            top = 0;
            width = DisplaySettings.scaleX * 1280;
            height = DisplaySettings.scaleY * 752;
            left *= DisplaySettings.scaleX;
            top *= DisplaySettings.scaleY;
            v.save();
            if(p.color == 1) {
                v.drawRect(left - width, top - height,
                        left + width, top + height, p);
            }else {
                v.drawRect(left, top, width + left, height + top, p);
            }
            v.restore();
        }
        captureButton.drawIcon(v);
        toggleLabel.drawLabel(v);
        hintLabel.drawLabel(v);
        saveLabel.drawLabel(v);
        backButton.drawIcon(v);
        int textX = UiText.portLabelPos[0];
        int textY = UiText.portLabelPos[1];
        // overlay.value follows viewMode through updateButtons and picks image 27 or 28 for the
        // current mode.
        if (overlay.frame == 1) {
            // Image 1 goes at the overlay's own position first, then the mode image at
            // portLabelPos on top of it.
            overlay.drawImage(v, 1, overlay.x, overlay.y);
            if (overlay.value == 0) {
                overlay.drawImage(v, 27, textX, textY);
            } else if (overlay.value == 1) {
                overlay.drawImage(v, 28, textX, textY);
            }
        }
        modeButton.drawState(v);
        startButton.drawState(v);
        prevButton.drawState(v);
        nextButton.drawState(v);
        rotationLabel.drawLabel(v);
        // Handle transition
        ticker.drawOverlay(v);
    }

    @Override
    public void update(long deltaTime) {
        // The fade always advances; the connect orbit only while layer is 1.
        ticker.updateFade(deltaTime);
        if (layer == 1) {
            progressBar.updateOrbit();
        }
    }

    /**
     * Stores the frame's size and bytes in viewState and decodes them for draw. Only a size change
     * refits the scale and resets the matrix, so pans and zooms survive new frames of the same
     * size.
     */
    public void onFrame(int width, int height, byte[] data) {
        if (viewState.baseWidth != width || viewState.baseHeight != height) {
            viewState.baseWidth = width;
            viewState.baseHeight = height;
            // Get the scale ratio which fits the frame into the screen
            float scaleX = DisplaySettings.screenWidth / (width * (float) 1.0);
            float scaleY = DisplaySettings.screenHeight / (height * (float) 1.0);
            if (scaleY > scaleX) viewState.scale = scaleX;
            else viewState.scale = scaleY;
            viewState.resetMatrix();
            viewState.visible = true;
        }
        viewState.baseWidth = width;
        viewState.baseHeight = height;
        viewState.data = data;
        if (data != null) {
            // Null data keeps the previous bitmap; bytes that BitmapFactory cannot decode give
            // null, which replaces it.
            viewState.bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        hintLabel.setFrame(0);
    }

    @Override
    // Receive events from other views
    public void onKey(int flag) {
        // Flag 11 starts the exit fade from any layer; flag 14 shows saveLabel frame 15 and
        // restores the capture button.
        if (flag == 11) {
            ticker.setFrame(1);
            layer = 3;
        } else if (flag == 14) {
            saveLabel.setFrame(15);
            captureButton.setFrame(6);
        }
    }

    @Override
    public void onTouch(float x, float y, MotionEvent event) {
        int posX = (int) x;
        int posY = (int) y;
        // Only the live view and the panel take touches; num is the number of pointers in this
        // event.
        if (layer == 2) {  // Fullscreen preview
            int num = event.getPointerCount();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {  // press
                // A press on backButton opens the panel: updateButtons matches the controls to the
                // view mode, and layer 5 switches pause and onTouch to panel handling.
                if (backButton.contains(posX, posY)) {
                    updateButtons();
                    overlay.setFrame(1);
                    modeButton.setFrame(12);
                    startButton.setFrame(6);
                    layer = 5;
                } else {
                    if (viewState.viewMode == 0) {  // full screen
                        // lastTouchX and lastTouchY are -1 when no drag is under way, and
                        // lastPinchDistance is 0 when no pinch is. A new one-finger press clears
                        // all three so the next move starts a fresh gesture.
                        if (num == 1) {   // Single Point touched
                            // Reset the last touch point and the pinch distance
                            viewState.lastTouchX = -1;
                            viewState.lastTouchY = -1;
                            viewState.lastPinchDistance = 0;
                        }
                    } else if (viewState.viewMode == 1) {  // water marked
                        // A capture starts only when no earlier result is pending and the press is
                        // on the capture button; the whole save runs inside this touch call.
                        if (viewState.frame == 0 && captureButton.contains(posX, posY)) {
                            viewState.frame = 1; //Start to save
                            captureButton.setFrame(7);
                            Calendar calendar = Calendar.getInstance();
                            // Date, then time down to the millisecond, each field zero padded so that
                            // two captures never share a name.
                            String name = String.format(Locale.US, "image_%1$tY%1$tm%1$td_%1$tH%1$tM%1$tS%1$tL", calendar);
                            // text is the path under the storage root shown later by saveLabel,
                            // while path is the full file written.
                            viewState.text = "/IPwebcam/" + name + ".png";
                            String dir = Environment.getExternalStorageDirectory() + "/IPwebcam/";
                            String path = dir + name + ".png";
                            try {
                                File folder = new File(dir);
                                if (!folder.exists()) {
                                    folder.mkdirs();
                                }
                                File file = new File(path);
                                // The watermark goes on a mutable ARGB_8888 copy, so the bitmap
                                // shown on screen stays unmarked.
                                Bitmap bitmap = viewState.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                // The watermark layout is given for 1280 by 752 and scaled by
                                // these ratios: for a 640 by 480 frame ratioX is 0.5 and ratioY
                                // about 0.638, so a layout size of 40 becomes a 20 pixel text.
                                float ratioX = bitmap.getWidth() / 1280.0F;
                                float ratioY = bitmap.getHeight() / 752.0F;
                                int[] layout = UiText.topRightButtonArea;
                                int textSize = (int) (layout[2] * ratioX);
                                ScaledPaint paint = new ScaledPaint(255, 255, 255, 255, textSize);
                                paint.setTextAlign(Paint.Align.RIGHT);
                                float textX = layout[0] * ratioX;
                                float textY = layout[1] * ratioY;
                                // Stamp the watermark on the saved copy
                                TextRenderer.drawText(new Canvas(bitmap), UiText.waterText, textX, textY, paint);
                                // The stream is closed however the save ends.
                                try (FileOutputStream stream = new FileOutputStream(file)) {
                                    // PNG is lossless, so the quality value 100 has no effect.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    stream.flush();
                                }
                                viewState.frame = 2;
                            } catch (FileNotFoundException e) {
                                viewState.frame = 3;
                                e.printStackTrace();
                                Log.v("TEST", "FileNotFoundException:" + e.toString());
                            } catch (IOException e) {
                                viewState.frame = 3;
                                e.printStackTrace();
                                Log.v("TEST", "IOException:" + e.toString());
                            }
                        }
                    }
                    // Set for any press off the panel button in either mode, so the moves that
                    // follow are handled.
                    touchActive = true;
                }
                saveLabel.setFrame(0);  // Hide the save hint
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {  // Move
                if (touchActive) {
                    if (viewState.viewMode == 0) {   // full screen
                        if (num == 2) {  // Two points touched
                            float x0 = event.getX(0);
                            float y0 = event.getY(0);
                            float x1 = event.getX(1);
                            float y1 = event.getY(1);
                            float dx = Math.abs(x0 - x1);
                            float dy = Math.abs(y0 - y1);
                            double distance = Math.sqrt(dy * dy + dx * dx);
                            // The first two-finger move only records the distance, the next three
                            // only count, and from the fifth on each move scales by the ratio to
                            // the last recorded distance. Example: 200 recorded, 250 on the fifth
                            // move gives a factor of 1.25 about the frame centre, and 250 becomes
                            // the new base. moveCount is reset only when the distance is recorded
                            // afresh.
                            double lastDistance = viewState.lastPinchDistance;
                            if (lastDistance == 0.0) {
                                viewState.lastPinchDistance = distance;
                                viewState.moveCount = 0;
                            } else if (viewState.moveCount > 3) {
                                // Scale by the change of the pinch distance
                                float factor = (float) (distance / lastDistance);
                                viewState.lastZoom = factor;
                                viewState.currentScale *= factor;
                                viewState.matrix.preScale(factor, factor,
                                        viewState.baseWidth / 2, viewState.baseHeight / 2);
                                viewState.lastPinchDistance = distance;
                            }
                            viewState.moveCount++;
                        } else if (num == 1) {  // One point touched
                            float endX = event.getX();
                            float endY = event.getY();
                            // The -1 marker skips the first move after a press or a pointer lift,
                            // so the view does not jump by the finger's whole position;
                            // postTranslate shifts in screen pixels after the existing scale and
                            // rotation.
                            if (viewState.lastTouchX != -1 && viewState.lastTouchY != -1) {
                                // Translate
                                viewState.matrix.postTranslate(endX - viewState.lastTouchX,
                                        endY - viewState.lastTouchY);
                            }
                            // Always to get the last point
                            viewState.lastTouchX = endX;
                            viewState.lastTouchY = endY;
                        }
                    }  // Water Marked dont allow move and scale
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                touchActive = false;
            } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                if (viewState.viewMode != 0) {
                    return;
                }
                if (touchActive && num == 2) {
                    viewState.lastPinchDistance = 0;
                    viewState.lastTouchX = -1;
                    viewState.lastTouchY = -1;
                }
                touchActive = false;
            }
        } else if (layer == 5) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Reset and rotate respond only while showing frames 13 and 14, which
                // updateButtons sets in full screen mode, so they do nothing in watermark mode.
                if (prevButton.contains(posX, posY) && prevButton.frame == 13) {
                    prevButton.setSelected(true);
                } else if (nextButton.contains(posX, posY) && nextButton.frame == 14) {
                    nextButton.setSelected(true);
                } else if (modeButton.contains(posX, posY)) {
                    modeButton.setSelected(true);
                } else if (startButton.contains(posX, posY)) {
                    startButton.setSelected(true);
                }
            }
        }
    }

    /**
     * Matches the controls to viewMode: 0 shows reset and rotate, 1 hides them and shows the capture
     * button.
     */
    public final void updateButtons() {
        // overlay.value mirrors viewMode so draw shows the matching mode image; a viewMode other
        // than 0 or 1 leaves the controls as they were.
        overlay.value = viewState.viewMode;
        if (overlay.value == 0) {
            backButton.setFrame(8);
            prevButton.setFrame(13);
            nextButton.setFrame(14);
            rotationLabel.setFrame(10);
            captureButton.setFrame(0);
        } else if (overlay.value == 1) {
            backButton.setFrame(9);
            prevButton.setFrame(0);
            nextButton.setFrame(0);
            rotationLabel.setFrame(0);
            captureButton.setFrame(6);
        }
    }

    public final void resetState() {
        // Links previewView to the stream client so draw can read and set its state, turns the
        // preview on, sets the connection and panel sprites to frame 0 and returns to layer 2; it
        // serves both the first frame and the panel's start button.
        previewView.loader = streamLoader;
        previewView.frame = 1;  // preview state
        background.setFrame(2);
        titleBar.setFrame(0);
        statusLabel.setFrame(0);
        modeLabel.setFrame(0);
        topLabel.setFrame(0);
        progressBar.setFrame(0);
        hintLabel.setFrame(0);
        toggleLabel.setFrame(8);
        overlay.setFrame(0);
        modeButton.setFrame(0);
        startButton.setFrame(0);
        prevButton.setFrame(0);
        nextButton.setFrame(0);
        rotationLabel.setFrame(0);
        startButton.setSelected(false);
        layer = 2;
    }

}
