/*
 * Abstract base for a screen: subclasses implement draw, update with elapsed time, load and pause,
 * while resume, touch and key handlers default to doing nothing.
 */
package app.render;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

/**
 *  Scene - Scene의 랜더링을 관리하는 클래스
 */
public abstract class Scene
{
	public GameBean game;
	public int layer; 
	
	public Scene(GameBean game) {
		super();
		this.game = game;
	}
	
	public abstract void draw(Canvas canvas);
	public abstract void update(long elapse);
	public abstract void load();
	public void resume()
	{
	}
	
	public abstract void pause();
	public void onTouch(float x, float y, MotionEvent event)
	{
	}
	
	public void onKey(int code)
	{
	}

}
