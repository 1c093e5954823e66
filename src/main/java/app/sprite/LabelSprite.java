package app.sprite;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.game.core.GameBean;

import app.layout.DisplaySettings;
import app.layout.UiText;
import app.render.ScaledPaint;
import app.render.Sprite;

/**
 * A line of text; lines wider than the 1280 design width are shrunk and kept on screen.
 * Frames: 0 nothing, 1 text at x,y right-aligned black (version), 2 the start menu's lines
 * (UiText.multiTextArray at titleLinePositions), 3 text centred at x,y blue (host), 4 text centred
 * at x,y red (port), 5 UiText.connectText at connectTitlePos, 6 text at x,y as a message (white on
 * a dark band, left edge at x: failure message), 7 text as a message (saved path), 8 UiText.waterText
 * where the watermark goes (topRightButtonArea, paint 36), 9 text centred at x,y black outlined,
 * 10 UiText.rotationLabels[index] at rotationLabelPos, 15 UiText.writePermissionText as a message
 * (save failure). Black text has a white outline so it reads on the art too.
 */
public class LabelSprite extends Sprite
{
	/**
	 * Design units kept between a centred line and the screen edge.
	 */
	public static final int MARGIN = 10;
	/**
	 * Design units of band around a message's text on each side.
	 */
	public static final int PAD = 6;
	
	public String text;
	public int index;
	
	public LabelSprite(GameBean game)
	{
		super(game);
	}
	
	public void drawLabel(Canvas canvas)
	{
		switch (frame)
		{
			case 1:
				drawText(canvas, text, x, y, getPaint(9));
				break;
			case 2:
				for (int i = 0; i < UiText.titleLinePositions.length; i++)
				{
					// Both arrays are read at the same index, so multiTextArray needs at least as
					// many entries as titleLinePositions.
					drawLine(this, canvas, UiText.multiTextArray[i], UiText.titleLinePositions[i][0], UiText.titleLinePositions[i][1], 40, 39);
				}
				break;
			case 3:
				drawLine(this, canvas, text, x, y, 0, 37);
				break;
			case 4:
				drawLine(this, canvas, text, x, y, 0, 38);
				break;
			case 5:
				drawLine(this, canvas, UiText.connectText, UiText.connectTitlePos[0], UiText.connectTitlePos[1], 40, 39);
				break;
			case 6:
			case 7:
				drawMessage(canvas, text);
				break;
			case 8:
				drawText(canvas, UiText.waterText, UiText.topRightButtonArea[0], UiText.topRightButtonArea[1], getPaint(36));
				break;
			case 9:
				drawLine(this, canvas, text, x, y, 40, 39);
				break;
			case 10:
				// index must be a valid position in rotationLabels.
				drawLine(this, canvas, UiText.rotationLabels[index], UiText.rotationLabelPos[0], UiText.rotationLabelPos[1], 40, 39);
				break;
			case 15:
				drawMessage(canvas, UiText.writePermissionText);
				break;
		}
	}
	
	/**
	 * Draws white text (paint 31) with its left top edge at x,y on a darkening band (paint 7).
	 */
	public void drawMessage(Canvas canvas, String string)
	{
		if (string == null)
		{
			return;
		}
		ScaledPaint paint = getPaint(31);
		Rect bounds = paint.measureBounds(string);
		// x and y are design units; the band is drawn in screen pixels.
		float left = x * DisplaySettings.scaleX;
		float top = y * DisplaySettings.scaleY;
		float pad = PAD * DisplaySettings.scaleX;
		float width = bounds.width() + pad * 2;
		// Room from x to the right edge of the 1280 design width.
		float room = (1280 - x) * DisplaySettings.scaleX;
		// save and restore keep the scale from reaching later draws.
		canvas.save();
		if (width > room)
		{
			// Scaled about the top-left corner so the band ends at the right edge; e.g. room 400
			// px and width 500 px give 0.8.
			canvas.scale(room / width, room / width, left, top);
		}
		canvas.drawRect(left, top, left + width, top + bounds.height() + pad * 2, getPaint(7));
		// The text sits PAD inside the band, matching the padding added on each side.
		drawText(canvas, string, x + PAD, y + PAD, paint);
		canvas.restore();
	}
	
	/**
	 * Draws centred text at x,y (design units) in the fill paint over the outline paint (0 for
	 * none), shrunk to the design width and moved inside it when it would run off an edge.
	 */
	public static void drawLine(Sprite sprite, Canvas canvas, String string, int x, int y, int outline, int fill)
	{
		if (string == null)
		{
			return;
		}
		ScaledPaint paint = sprite.getPaint(fill);
		// Half width in design units plus MARGIN; e.g. a 1400-unit line gives 710, scale 640/710,
		// about 0.9, and half becomes 640.
		float half = paint.measureText(string) / 2 / DisplaySettings.scaleX + MARGIN;
		float scale = Math.min(1f, 640 / half);
		half *= scale;
		// Keeps the centre between half and 1280 minus half, so the line stays on screen.
		int center = (int) Math.max(half, Math.min(1280 - half, x));
		canvas.save();
		canvas.scale(scale, scale, center * DisplaySettings.scaleX, y * DisplaySettings.scaleY);
		if (outline != 0)
		{
			// Outline first so the fill lies over it.
			sprite.drawText(canvas, string, center, y, sprite.getPaint(outline));
		}
		sprite.drawText(canvas, string, center, y, paint);
		canvas.restore();
	}
}
