package app.sprite;

import com.game.core.GameBean;

import app.render.Sprite;

/**
 * The viewer's settings panel: frame 1 shown, value the view mode (0 image 27, 1 image 28).
 */
public class LevelSprite extends Sprite
{
	public int value;
	
	public LevelSprite(GameBean game)
	{
		super(game);
	}
}
