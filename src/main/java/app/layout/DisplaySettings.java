/*
 * Holds shared static screen size and scale factors; Sprite and ScaledPaint multiply coordinates
 * and text sizes by scaleX and scaleY.
 */
package app.layout;

/**
 * 화면 크기와 배율 값을 저장하는 클래스
 */
public class DisplaySettings
{
	public static int screenWidth;
	public static int screenHeight;
	public static float zoomX = 1;
	public static float zoomY = 1;
	public static float scaleX = 1;
	public static float scaleY = 1;
	public static float maxSpeed = 5;
	public static volatile boolean ready;
}
