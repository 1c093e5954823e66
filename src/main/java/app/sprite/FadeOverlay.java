package app.sprite;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.layout.DisplaySettings;
import app.render.Sprite;

/**
 * Full-screen fade between a scene's pages, in PaintCache's steps 30 (lightest) to 23 (black).
 * Frames: 0 clear (the scene takes taps), 1 fading to black, turning to 2 when covered,
 * 2 covered, waiting for the scene's pause() to act and set 3, 3 fading back in, turning to 0.
 */
public class FadeOverlay extends Sprite
{
	/** Milliseconds per step; a longer gap between updates still counts as one step. */
	public static final int STEP = 40;
	
	public FadeOverlay(GameBean game)
	{
		super(game);
	}
	
	public void updateFade(long elapsed)
	{
		if (frame == 1 || frame == 3)
		{
			// Each delta is bounded to one step, so the fade is still seen after a long gap.
			this.elapsed += (int) Math.min(elapsed, STEP);
			// Eight steps of 40 ms: a fade takes at least 320 ms, and longer when updates come
			// slower than 40 ms.
			if (this.elapsed >= STEP * 8)
			{
				setFrame(frame == 1 ? 2 : 0);
			}
		}
	}
	
	public void drawOverlay(Canvas canvas)
	{
		int paint;
		if (frame == 1)
		{
			// Steps 0 to 7 map to paints 30 down to 23; e.g. 120 ms gives step 3, paint 27.
			paint = 30 - Math.min(elapsed / STEP, 7);
		}
		else if (frame == 2)
		{
			paint = 23;
		}
		else if (frame == 3)
		{
			paint = 23 + Math.min(elapsed / STEP, 7);
		}
		else
		{
			return;
		}
		// 1280 by 752 is the design area, scaled to screen pixels.
		canvas.drawRect(0, 0, DisplaySettings.scaleX * 1280, DisplaySettings.scaleY * 752, getPaint(paint));
	}
}
