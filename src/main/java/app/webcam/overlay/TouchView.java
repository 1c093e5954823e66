/*
 * Full-screen window shown after the camera window is tapped. It draws the home icon and up to
 * three address labels in raw screen pixels. It turns the first tap made after the window has
 * fully appeared into a choice. The view only records that choice in mode and moves state to 3
 * with count reset. The animation that follows and the action for mode are left to the code that
 * drives state and count. The step fields are only stored here.
 */
package app.webcam.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.game.core.GameBean;
import com.game.window.WebcamService;

import app.layout.UiText;
import app.render.ScaledPaint;
import app.render.Sprite;
import app.sprite.LabelSprite;

/**
 * 点击摄像头窗口后的全屏提示窗：显示地址与端口（从底部升起），点主页图标打开应用（mode 1），
 * 点其它位置关闭（mode 2）；动画由CameraView的状态4执行
 */
public class TouchView extends View {

    public GameBean gameBean;
    public WebcamService service;
    public LayoutConfig layoutConfig;

    public int state;  // 0 开始, 2 显示动画, 1 显示完成, 3 关闭动画
    public int count;  // 动画帧数
    public int mode;   // 1 打开应用, 2 关闭

    public Sprite iconSprite;
    public LabelSprite ipLabel;
    public LabelSprite addressLabel;
    public LabelSprite portLabel;

    public int iconStep;
    public int ipStep;
    public int addressStep;
    public int portStep;

    public TouchView(Context context, GameBean gameBean, WebcamService service) {
        super(context);
        this.gameBean = gameBean;
        this.service = service;
        this.layoutConfig = service.layoutConfig;
        this.iconSprite = new Sprite(gameBean);
        this.ipLabel = new LabelSprite(gameBean);
        this.addressLabel = new LabelSprite(gameBean);
        this.portLabel = new LabelSprite(gameBean);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 坐标为屏幕像素
        if (this.iconSprite.frame == 3) {
            // Image 35 is drawn at its intrinsic size with the sprite's x,y as its top left
            // corner, and only in frame 3.
            Drawable drawable = this.gameBean.drawableCache.getDrawable(35);
            drawable.setBounds(this.iconSprite.x, this.iconSprite.y,
                    this.iconSprite.x + drawable.getIntrinsicWidth(), this.iconSprite.y + drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        // Each label draws only in frames 4 to 6; other frames skip it.
        drawLabel(canvas, this.ipLabel);
        drawLabel(canvas, this.addressLabel);
        drawLabel(canvas, this.portLabel);
    }

    public void drawLabel(Canvas canvas, LabelSprite label) {
        String text;
        if (label.frame == 4) {
            // Frames 4 and 5 put a caption and a space before the label's text, so text T in frame
            // 4 shows as localIpText followed by " T".
            text = UiText.localIpText + " " + label.text;
        } else if (label.frame == 5) {
            text = UiText.wideIpText + " " + label.text;
        } else if (label.frame == 6) {
            text = label.text;
        } else {
            return;
        }
        ScaledPaint paint = label.getPaint(4);
        // Unlike LabelSprite.drawLine, x,y are used as raw pixels with y as the text baseline,
        // with no scaling or centring.
        canvas.drawText(text, label.x, label.y, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 显示完成后才能选择
        if (this.state == 1 && event.getAction() == MotionEvent.ACTION_DOWN) {
            // A hit on the icon chooses opening the app; a tap anywhere else chooses closing.
            if (this.iconSprite.contains((int) event.getX(), (int) event.getY())) {
                this.mode = 1;
            } else {
                this.mode = 2;
            }
            this.count = 0;
            this.state = 3;
        }
        // Returning true consumes every touch, so the view keeps getting the gesture; touches
        // outside state 1 have no effect.
        return true;
    }
}
