package app.sprite;

import com.game.core.GameBean;

import app.render.Sprite;

/**
 * The home's promo strip: offsetX is the scroll, maxOffset its limit; the frame is the scene's
 * strip cycle (1 wait, 2 forward, 3 wait, 4 back), the scene draws the strip itself.
 */
public class OffsetSprite extends Sprite
{
	public int offsetX;
	public int maxOffset;
	
	public OffsetSprite(GameBean game)
	{
		super(game);
	}
}
