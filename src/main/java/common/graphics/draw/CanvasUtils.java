package common.graphics.draw;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import app.layout.DisplaySettings;

public class CanvasUtils
{
	/**
	 * x and y are in design units and are scaled to screen pixels here, as Sprite.drawText does;
	 * width and height are already in screen pixels (DrawableCache scales the images).
	 */
	public static void drawDrawable(Canvas canvas, Drawable drawable, int x, int y, int width, int height)
	{
		int left = (int) (x * DisplaySettings.scaleX);
		int top = (int) (y * DisplaySettings.scaleY);
		// Only the origin is scaled; width and height are added unscaled, so the image keeps its
		// cached pixel size.
		drawable.setBounds(left, top, left + width, top + height);
		drawable.draw(canvas);
	}
}
