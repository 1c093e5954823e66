/*
 * Draws cached drawables and scaled text, and tests whether a point lies inside the sprite's
 * rectangle. Position comes from setPosition and bounds from setBounds; contains combines both,
 * while the draw methods take their own coordinates.
 */
package app.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.game.core.GameBean;

import game.graphics.cache.DrawableCache;
import game.graphics.cache.PaintCache;
import app.layout.DisplaySettings;
import common.graphics.draw.CanvasUtils;

public class Sprite
{
	public int frame;
	public int elapsed;
	
	public int x;
	public int y;
	/**
	 * Empty until setBounds runs, while contains reads four entries.
	 */
	public int[] bounds = new int[0];
	
	public DrawableCache drawables;
	public PaintCache paints;
	
	public Sprite(GameBean game)
	{
		this.drawables = game.drawableCache;
		this.paints = game.paintCache;
	}
	
	public void drawImage(Canvas canvas, int drawableIndex, int x, int y)
	{
		Drawable drawable;
		drawable = drawables.getDrawable(drawableIndex);
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		CanvasUtils.drawDrawable(canvas, drawable, x, y, width, height);
		
	}
	
	public void drawImageAlpha(Canvas canvas, int drawableIndex, int x, int y, int alpha)
	{
		Drawable drawable;
		drawable = drawables.getDrawable(drawableIndex);
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		drawable.setAlpha(alpha);
		CanvasUtils.drawDrawable(canvas, drawable, x, y, width, height);
		// Alpha is restored so the same drawable, fetched again, is not left faded.
		drawable.setAlpha(255);
	}
	
	
	
	public void drawText(Canvas canvas, String string, int x, int y, ScaledPaint paint)
	{
		if (string == null)
		{
			Log.v("TEST", "drawText == null");
			return;
		}
		
		if (paint == null)
		{
			Log.v("TEST", "paint==null");
			return;
		}
		
		float screenX = x * DisplaySettings.scaleX;
		float screenY = y * DisplaySettings.scaleY;
		Paint.Align align = paint.getTextAlign();
		if (align == Paint.Align.CENTER)
		{
			// Centered text uses the offset precomputed in ScaledPaint instead of measuring.
			screenY += paint.baseline;
		}
		else
		{
			// Subtracting the measured top, negative above the baseline, makes y mark the text's
			// top; a top of -22 moves it down 22.
			paint.measureBounds(string);
			screenX -= paint.textBounds.left;
			screenY -= paint.textBounds.top;
		}
		
		canvas.save();
		canvas.drawText(string, screenX, screenY, paint);
		canvas.restore();
	}
	
	public boolean contains(int x, int y)
	{
		int left = bounds[0];
		int originX = this.x;
		int top = bounds[1];
		int originY = this.y;
		int right = originX + bounds[2];
		int bottom = originY + bounds[3];
		
		boolean result = true;
		// Edges are exclusive, and right and bottom are origin plus bounds[2] and bounds[3]:
		// position {100, 200} with bounds {0, 0, 50, 20} accepts x 101..149, y 201..219.
		if (x <= left + originX)
			result = false;
		if (x >= right)
			result = false;
		if (y <= top + originY)
			result = false;
		if (y >= bottom)
			result = false;
		
		return result;
	}
	
	public ScaledPaint getPaint(int paintIndex)
	{
		return paints.getPaint(paintIndex);
	}
	
	public void setBounds(int[] bounds)
	{
		// Copying means later changes to the caller's array, such as a UiText constant, leave this
		// hit area unchanged.
		this.bounds = new int[bounds.length];
		for (int i = 0; i < bounds.length; i++)
		{
			this.bounds[i] = bounds[i];
		}
	}
	
	public void setPosition(int[] position)
	{
		this.x = position[0];
		this.y = position[1];
	}
	
	public void setFrame(int frame)
	{
		// Resets elapsed so timing for the new frame starts at zero.
		this.elapsed = 0;
		this.frame = frame;
	}
}
