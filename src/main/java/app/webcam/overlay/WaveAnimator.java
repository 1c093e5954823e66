/*
 * A sprite for the camera window that draws eight dots at the offsets in points around x,y in
 * frame 7. In any other frame it draws the charging text at the top left, if that text is set.
 */
package app.webcam.overlay;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.render.ScaledPaint;
import app.render.Sprite;

/**
 * 摄像头窗口的动画：帧7为绕(x, y)旋转的圆点（移除时）；text为充电状态提示
 */
public class WaveAnimator extends Sprite {

    public float phase;
    public float speed;
    public int[][] points;
    public String text;

    public WaveAnimator(GameBean game) {
        super(game);
        this.points = new int[8][2];
        // speed is one eighth of a turn (2π/8). points starts as eight {0,0} pairs, so all dots
        // sit on x,y until the offsets are filled.
        this.speed = (float) (2 * Math.PI / this.points.length);
    }

    public void draw(Canvas canvas) {
        if (this.frame == 7) {
            // 圆点以(x, y)为圆心
            ScaledPaint paint = getPaint(1);
            for (int i = 0; i < this.points.length; i++) {
                canvas.drawCircle(this.x + this.points[i][0], this.y + this.points[i][1], 10, paint);
            }
        } else if (this.text != null) {
            ScaledPaint paint = getPaint(31);
            // The baseline sits at 10 plus the text size, so the top of the text lands about 10 px
            // from the top edge.
            canvas.drawText(this.text, 10, 10 + paint.getTextSize(), paint);
        }
    }
}
