package app.sprite;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.render.Sprite;

/**
 * WifiInfoScene's guide pages: frame 1 router (gateway address), 2 port forwarding, 3 local
 * address and port; the scene draws the page, this draws its heading lines.
 */
public class NetworkInfoSprite extends Sprite
{
	public String gatewayAddress;
	public String localAddress;
	public String port;
	
	public NetworkInfoSprite(GameBean game)
	{
		super(game);
	}
	
	/**
	 * Draws a heading line centred at position (design units), black with a white outline,
	 * shrunk to the design width when longer.
	 */
	public void drawAddressLine(Canvas canvas, String text, int[] position)
	{
		// 40 outline and 39 fill are the pair LabelSprite frame 9 uses, so headings match those
		// labels.
		LabelSprite.drawLine(this, canvas, text, position[0], position[1], 40, 39);
	}
}
