package app.sprite;

import com.game.core.GameBean;

import app.render.Sprite;

/**
 * SplashScene's logo: value is its alpha, the frame the scene's fade state (1 hold, 2 in, 3 out, 4 done).
 */
public class CounterSprite extends Sprite
{
	public int value;
	
	public CounterSprite(GameBean game)
	{
		super(game);
	}
}
