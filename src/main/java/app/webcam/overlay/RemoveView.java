/*
 * Draws the remove icon from one sprite whose frame others reach through getRemove. Frame 2 draws
 * image 33 opaque, and any other frame draws it with alpha 128. The phase, distance and step
 * fields are only stored here, with setSubState writing phase.
 */
package app.webcam.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.game.core.GameBean;
import com.game.window.WebcamService;

import app.render.Sprite;

/**
 * 移除图标窗口：从屏幕底部升起，摄像头窗口在其上时高亮（帧2），否则半透明（帧1）
 */
public class RemoveView extends View {

    public WebcamService service;
    public LayoutConfig layoutConfig;

    public int phase;     // 0 初始化, 1 显示中, 2 显示结束
    public int distance;  // 升起的高度
    public int step;      // 每帧升起的距离

    public Sprite remove;

    public RemoveView(Context context, GameBean gameBean, WebcamService service) {
        super(context);
        this.service = service;
        this.layoutConfig = service.layoutConfig;
        this.remove = new Sprite(gameBean);
        // The sprite starts in frame 1, the translucent look.
        this.remove.setFrame(1);
    }

    public void setSubState(int state) {
        this.phase = state;
    }

    public Sprite getRemove() {
        return this.remove;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.remove.frame == 2) {
            this.remove.drawImage(canvas, 33, 0, 0);
        } else {
            this.remove.drawImageAlpha(canvas, 33, 0, 0, 128);
        }
    }
}
