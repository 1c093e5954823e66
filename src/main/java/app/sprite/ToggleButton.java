package app.sprite;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.game.core.GameBean;

import app.layout.DisplaySettings;
import app.render.Sprite;

/**
 * A button image at x,y; while selected it is drawn darkened (paint 7 over it).
 * Frames (DrawableCache id): 0 nothing, 1 start (8), 2 guide (7), 3 logo (3), 4 create (9),
 * 5 join (10), 6 back (11), 7 go (12), 8 edit (16), 9 ok (19), 10 next (20), 11 guide next (26),
 * 12 mode (29), 13 reset (30), 14 rotate (31), 15 open (32), 16 close (36).
 */
public class ToggleButton extends Sprite
{
	public static final int[] IMAGES = {0, 8, 7, 3, 9, 10, 11, 12, 16, 19, 20, 26, 29, 30, 31, 32, 36};
	
	public boolean selected;
	
	public ToggleButton(GameBean game)
	{
		super(game);
	}
	
	/**
	 * Nothing here clears it, so a button stays darkened until set false.
	 */
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	
	public void drawState(Canvas canvas)
	{
		// Frame 0 and frames outside IMAGES draw nothing.
		if (frame <= 0 || frame >= IMAGES.length)
		{
			return;
		}
		drawImage(canvas, IMAGES[frame], x, y);
		if (selected)
		{
			// The shade box uses the drawable's intrinsic pixel size from the button's scaled
			// top-left corner.
			Drawable drawable = drawables.getDrawable(IMAGES[frame]);
			int left = (int) (x * DisplaySettings.scaleX);
			int top = (int) (y * DisplaySettings.scaleY);
			canvas.drawRect(left, top, left + drawable.getIntrinsicWidth(), top + drawable.getIntrinsicHeight(), getPaint(7));
		}
	}
}
