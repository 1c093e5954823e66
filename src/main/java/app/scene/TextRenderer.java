/*
 * Draws text positioned by its measured bounds, and rebuilds a matrix that centres a base-sized
 * image on screen at the current scale. The other public fields carry no logic here.
 */
package app.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import app.layout.DisplaySettings;
import app.render.ScaledPaint;

public class TextRenderer {

    public boolean visible;
    public Bitmap bitmap;
    public byte[] data;
    public double lastPinchDistance;
    public float lastTouchY;
    public int baseWidth;
    public int baseHeight;
    public int frame;
    public float scale;
    public String text = "";
    public float lastZoom;
    public float currentScale;
    public float lastTouchX;
    public int viewMode;
    public int quarterTurns;
    public int moveCount;
    public TransformMatrix matrix = new TransformMatrix();

    public static void drawText(Canvas canvas, String text, float originX, float originY, ScaledPaint paint) {
        if (text == null) {
            Log.v("TEST", "drawText == null");
            return;
        }
        float y;
        float x;
        // Centred text is shifted down by the paint's baseline value. Other alignments subtract
        // the bounds' left and top so the text's top-left lands on the origin: with bounds.top =
        // -20, y becomes originY + 20.
        if (paint.getTextAlign() == Paint.Align.CENTER) {
            x = originX;
            y = originY + paint.baseline;
        } else {
            Rect bounds = paint.measureBounds(text);
            x = originX - bounds.left;
            y = originY - bounds.top;
        }
        canvas.save();
        canvas.drawText(text, x, y, paint);
        canvas.restore();
    }

    public void resetMatrix() {
        // The quarter-turn count returns to zero because the rebuilt matrix holds no rotation.
        this.quarterTurns = 0;

        this.matrix.reset();
        // Post operations apply in call order: centre the image on the origin, scale it, then move
        // it to the screen centre. With baseWidth 200, scale 2 and screenWidth 1080, x = 0 goes to
        // -100, then -200, then 340. Integer halving truncates, so a width of 101 gives -50.
        this.matrix.postTranslate(-this.baseWidth / 2, -this.baseHeight / 2);
        Matrix matrix = this.matrix;
        float scale = this.scale;
        matrix.postScale(scale, scale);
        this.matrix.postTranslate(DisplaySettings.screenWidth / 2, DisplaySettings.screenHeight / 2);
    }
}
