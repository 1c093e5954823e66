/*
 * Plays a splash image that fades in, holds and fades out, then requests scene 2. pause() steps
 * layer 0 to 3: it starts the fade-in, waits until the fade reports frame 1, counts five more
 * pause() calls, starts the fade-out, and finally sets nextScene once the fade reaches frame 4.
 * update() moves the alpha value in frames 2 and 3, and draw() shows image 2 with that alpha in
 * frames 1 to 3.
 */
package app.scene;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.render.Scene;
import app.sprite.CounterSprite;

public class SplashScene extends Scene {
    public CounterSprite fade;
    public int frames;

    public SplashScene(GameBean gameBean) {
        super(gameBean);
    }

    @Override
    public void load() {
        this.fade = new CounterSprite(this.game);
    }

    @Override
    public void update(long deltaTime) {
        if (this.fade.frame == 2) {
            // Integer division means a deltaTime of 16 adds 2, and any deltaTime under 8 adds
            // nothing.
            this.fade.value = this.fade.value + ((int) (deltaTime / 8));

            // Clamping to 255 keeps the alpha in range, and frame 1 is the signal that pause()
            // waits for at layer 1.
            if (this.fade.value > 255) {
                this.fade.value = 255;
                this.fade.frame = 1;
            }
        } else if (this.fade.frame == 3) {
            this.fade.value = this.fade.value - ((int) (deltaTime / 8));

            if (this.fade.value < 0) {
                this.fade.value = 0;
                this.fade.frame = 4;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.fade.frame == 1 || this.fade.frame == 2 || this.fade.frame == 3) {
            this.fade.drawImageAlpha(canvas, 2, this.fade.x, this.fade.y, this.fade.value);
        }
    }

    @Override
    public void pause() {
        if (this.layer == 0) {
            this.fade.setFrame(2);
            this.layer = 1;
        } else if (this.layer == 1) {
            if (this.fade.frame == 1) {
                this.fade.setFrame(1);
                this.layer = 2;
            }
        } else if (this.layer == 2) {
            // The hold lasts five pause() calls rather than a measured time.
            this.frames++;

            if (this.frames == 5) {
                this.fade.setFrame(3);
                this.layer = 3;
            }
        } else if (this.layer == 3 && this.fade.frame == 4) {
            this.game.nextScene = 2;
        }
    }
}
