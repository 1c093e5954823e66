package app.sprite;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.render.Sprite;

/**
 * An icon or bar image at x,y.
 * Frames (DrawableCache id): 0 nothing, 1 youtube (5), 2 resolution (13), 3 port (14),
 * 4 create mode bar (17), 5 join mode bar (18), 6 capture (21), 7 capturing (22),
 * 8 menu in full-screen mode (27), 9 menu in watermark mode (28), 10 facebook (6).
 */
public class IconSprite extends Sprite
{
	/**
	 * Indexed by frame; entry 0 is never drawn.
	 */
	public static final int[] IMAGES = {0, 5, 13, 14, 17, 18, 21, 22, 27, 28, 6};
	
	public IconSprite(GameBean game)
	{
		super(game);
	}
	
	public void drawIcon(Canvas canvas)
	{
		// Frame 0 and frames outside IMAGES draw nothing instead of indexing out of range.
		if (frame <= 0 || frame >= IMAGES.length)
		{
			return;
		}
		drawImage(canvas, IMAGES[frame], x, y);
	}
}
