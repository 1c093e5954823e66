package app.sprite;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.layout.DisplaySettings;
import app.render.Sprite;

/**
 * The viewer's loading animation while it waits for the first frame.
 * Frames: 0 nothing, 1 eight dots circling x,y, fading behind the leading one (paints 23 to 30).
 */
public class OrbitSprite extends Sprite
{
	public static final int RADIUS = 50;
	public static final int DOT = 12;
	
	public OrbitSprite(GameBean game)
	{
		super(game);
	}
	
	public void updateOrbit()
	{
		elapsed++;
	}
	
	public void drawOrbit(Canvas canvas)
	{
		if (frame != 1)
		{
			return;
		}
		// One eighth of a turn every six updates.
		int lead = elapsed / 6;
		for (int i = 0; i < 8; i++)
		{
			// Dot i trails the lead by i eighths of a turn and takes paint 23 + i, so the lead
			// gets 23 and the last dot 30.
			double angle = Math.PI / 4 * (lead - i);
			// Offsets are added in design units and then scaled to pixels.
			float cx = (float) (x + RADIUS * Math.cos(angle)) * DisplaySettings.scaleX;
			float cy = (float) (y + RADIUS * Math.sin(angle)) * DisplaySettings.scaleY;
			canvas.drawCircle(cx, cy, DOT * DisplaySettings.scaleX, getPaint(23 + i));
		}
	}
}
