package app.sprite;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.layout.DisplaySettings;
import app.render.Sprite;

/**
 * Background and title art of a scene.
 * Frames: 0 full-screen background (image 1 at 0,0), 1 title art (image 4 at x,y),
 * 2 the viewer's preview background (full screen in paint 8, behind the stream).
 */
public class TitleSprite extends Sprite
{
	public TitleSprite(GameBean game)
	{
		super(game);
	}
	
	public void drawTitle(Canvas canvas)
	{
		if (frame == 0)
		{
			// Drawn at the origin; x and y are ignored.
			drawImage(canvas, 1, 0, 0);
		}
		else if (frame == 1)
		{
			drawImage(canvas, 4, x, y);
		}
		else if (frame == 2)
		{
			// The same 1280 by 752 design area FadeOverlay covers, filled with paint 8.
			canvas.drawRect(0, 0, DisplaySettings.scaleX * 1280, DisplaySettings.scaleY * 752, getPaint(8));
		}
	}
}
