/*
 * Paint that scales text size and stroke width by DisplaySettings.scaleX so layout units become
 * screen pixels, and keeps a baseline offset and reusable bounds for Sprite.drawText.
 */
package app.render;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import app.layout.DisplaySettings;

/**
 * 텍스트 사이즈를 관리하는 클래스
 */

public class ScaledPaint extends Paint
{
	public RectF boundsF = new RectF();
	public Rect textBounds = new Rect();
	public float baseline;
	public int color;
	
	public ScaledPaint(int pAlpha, int red, int green, int blue)
	{
	    setAntiAlias(true);
	    setARGB(pAlpha, red, green, blue);
    }
	
	public ScaledPaint(int pAlpha, int red, int green, int blue, int size)
	{
		// Scale is read once here, so text size ignores later changes to scaleX.
		float fSize = DisplaySettings.scaleX * size;
		setAntiAlias(true);
		setTypeface(Typeface.DEFAULT_BOLD);
		setARGB(pAlpha, red, green, blue);
		setTextSize(fSize);
		FontMetrics metrics = getFontMetrics();
		// For example, size 30 at scale 1 with descent 8 gives (30 - 8) / 2 = 11, which
		// Sprite.drawText adds to y only for centered text.
		baseline = (fSize - metrics.descent) / 2f;
	}
	
	public Rect measureBounds(String text)
	{
		int length = text.length();
		getTextBounds(text, 0, length, textBounds);
		return textBounds;
	}
	
	@Override
	public void setStrokeWidth(float width)
	{
		super.setStrokeWidth(width * DisplaySettings.scaleX);
	}
}
