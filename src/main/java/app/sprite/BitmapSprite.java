package app.sprite;

import android.graphics.Bitmap;

import com.game.core.GameBean;

import app.render.Sprite;
import app.scene.TextRenderer;
import app.webcam.stream.FrameClient;

/**
 * The viewer's stream picture: frame 1 the live frame in bitmap, drawn by WebcamScreen.
 */
public class BitmapSprite extends Sprite
{
	public TextRenderer sprite;
	public Bitmap bitmap;
	public FrameClient loader;
	
	public BitmapSprite(GameBean game)
	{
		super(game);
	}
}
