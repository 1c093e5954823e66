/*
 * Loads localized strings from Android resources into static fields when constructed, and keeps
 * fixed layout positions and rectangles as constant arrays. Sprite.setPosition reads a position
 * array's first two values as x and y, and setBounds copies a rectangle that Sprite.contains then
 * offsets from that position. The text fields are static, so they stay null until an instance is
 * built, and each new instance overwrites the values every other class reads.
 */
package app.layout;

import android.content.res.Resources;

import com.game.ipwebcam.R;

/**
 *  관련 문구 관리 클래스
 */
public class UiText
{
	/**
	 * Read by loadString and loadStringArray, so it must be assigned before either runs, which is
	 * why the constructor sets it first.
	 */
	public Resources resource;
	/**
	 * These text fields are null until a UiText is constructed.
	 */
	public static String[] multiTextArray;
	public static String ipFailText;
	public static String connectText;
	public static String waterText; 
	public static String routerText;
	public static String forwardText;
	public static String drawOverText;
	public static String serviceOpenText;
	public static String wideIpText;
	public static String localIpText;
	public static String portTouchText;
	public static String[] cameraPermissionArray;
	public static String writePermissionText;
    public static String[] chargingArray;

	// 화면 배치 좌표 ({x, y}) 와 영역 ({left, top, width, height})
	public static final int[] cornerOffset = {20, 40};
	/**
	 * Bounds start at {0, 0}, so with Sprite.contains the hit area runs from the position to
	 * position plus width and height, exclusive on every edge; for upperButtonPos with
	 * upperButtonBounds that is x 391..879 and y 341..439.
	 */
	public static final int[] upperButtonPos = {390, 340};
	public static final int[] upperButtonBounds = {0, 0, 490, 100};
	public static final int[] lowerButtonPos = {390, 530};
	public static final int[] lowerButtonBounds = {0, 0, 490, 100};
	public static final int[] panelPos = {50, 360};
	public static final int[] panelBounds = {0, 0, 300, 300};
	/**
	 * Four-value rects not paired with a position, like this one, give left and top directly with
	 * width and height.
	 */
	public static final int[] panelBarRect = {50, 75, 210, 10};
	public static final int[] panelContentRect = {5, 60, 290, 230};
	public static final int[] cornerIconPos = {1040, 620};
	public static final int[] cornerIconBounds = {0, 0, 100, 115};
	public static final int[] sideLowerButtonPos = {915, 500};
	public static final int[] sideLowerButtonBounds = {0, 0, 350, 100};
	public static final int[] sideUpperButtonPos = {915, 360};
	public static final int[] sideUpperButtonBounds = {0, 0, 350, 100};
	public static final int[] leftLabelPos = {85, 50};
	public static final int[] centerLabelPos = {655, 40};
	public static final int[] infoTextPos = {325, 220};
	public static final int[] rightLabelPos = {1100, 90};
	public static final int[] bottomRightPos = {1270, 710};
	public static final int[] subLabelPos = {330, 90};
	public static final int[] topBoxRect = {700, 50, 490, 100};
	public static final int[] middleBoxRect = {700, 210, 490, 120};
	public static final int[] bottomLeftPos = {0, 700};
	public static final int[] centerIconPos = {562, 562};
	public static final int[] centerIconBounds = {0, 0, 150, 150};
	/**
	 * Holds three values rather than the four-value area shape described above, as do
	 * topRightButtonBounds and addressLabelBounds.
	 */
	public static final int[] topRightButtonArea = {1250, 10, 70};
	public static final int[] topRightButtonBounds = {0, 0, 70};
	/**
	 * Eight sizes, descending one step at a time from 30 to 23.
	 */
	public static final int[] textSizeSteps = {30, 29, 28, 27, 26, 25, 24, 23};
	public static final int[] footerTextPos = {280, 590};
	public static final int[] leftColumnPos = {240, 195};
	public static final int[] titleBoxSize = {400, 75};
	/**
	 * Each inner array is one {x, y} pair.
	 */
	public static final int[][] titleLinePositions = {{640, 100}, {640, 250}};
	public static final int[] leftRowButtonPos = {170, 380};
	public static final int[] rightRowButtonPos = {750, 380};
	public static final int[] middleRowButtonPos = {440, 380};
	public static final int[] rowButtonBounds = {0, 0, 400, 150};
	public static final int[] bottomButtonPos = {525, 600};
	public static final int[] bottomButtonBounds = {0, 0, 230, 100};
	public static final int[] rightArrowPos = {1090, 195};
	public static final int[] rightArrowBounds = {0, 0, 150, 150};
	public static final int[] leftArrowPos = {45, 195};
	public static final int[] leftArrowBounds = {0, 0, 150, 150};
	/**
	 * Each value from 39 through 56 appears exactly once, in a custom order rather than ascending.
	 */
	public static final int[] imageOrder = {40, 41, 42, 52, 43, 44, 45, 46, 47, 48, 49, 54, 50, 55, 53, 39, 51, 56};
	public static final int[] messageLeftPos = {240, 270};
	public static final int[] messageLowerPos = {355, 450};
	public static final int[] messageRightPos = {780, 500};
	public static final int[] connectTitlePos = {640, 110};
	public static final int[] connectFooterPos = {640, 640};
	public static final int[] bannerSize = {1280, 200};
	public static final int[] confirmButtonPos = {900, 575};
	public static final int[] confirmButtonBounds = {0, 0, 150, 150};
	public static final int[] guideImagePos = {235, 150};
	public static final int[] guideImageSize = {230, 140};
	public static final int[] guideTextPos = {280, 230};
	public static final int[] routerTitlePos = {640, 80};
	public static final int[] routerBodyPos = {640, 270};
	public static final int[] forwardTitlePos = {640, 70};
	public static final int[] forwardSubtitlePos = {640, 80};
	public static final int[] forwardBodyPos = {640, 165};
	public static final int[] nextButtonPos = {1150, 625};
	public static final int[] nextButtonBounds = {0, 0, 100, 100};
	public static final int[] portLabelPos = {450, 430};
	public static final int[] applyButtonPos = {945, 600};
	public static final int[] applyButtonBounds = {0, 0, 230, 100};
	public static final int[] portButtonPos = {910, 430};
	public static final int[] portButtonBounds = {0, 0, 300, 100};
	public static final int[] headerButtonPos = {300, 70};
	public static final int[] headerButtonBounds = {0, 0, 400, 100};
	public static final int[] ipButtonPos = {910, 250};
	public static final int[] ipButtonBounds = {0, 0, 300, 100};
	public static final int[] rotationLabelPos = {500, 300};
	/**
	 * Kept as strings so they can be passed straight to Sprite.drawText, which takes a String.
	 */
	public static final String[] rotationLabels = {"0", "90", "180", "270"};
	public static final int[] settingsTitlePos = {640, 100};
	public static final int[] settingsBodyPos = {640, 250};
	public static final int[] centerButtonPos = {440, 360};
	public static final int[] centerButtonBounds = {0, 0, 400, 150};
	public static final int[] leftLowerButtonPos = {170, 520};
	public static final int[] leftLowerButtonBounds = {0, 0, 400, 150};
	public static final int[] rightLowerButtonPos = {750, 520};
	public static final int[] rightLowerButtonBounds = {0, 0, 400, 150};
	public static final int[] leftNotePos = {225, 350};
	public static final int[] rightNotePos = {700, 400};
	public static final int[] squareButtonPos = {540, 460};
	public static final int[] squareButtonBounds = {0, 0, 200, 200};
	public static final int[] drawOverButtonPos = {640, 450};
	public static final int[] drawOverTextPos = {640, 175};
	public static final int[] serviceOpenTextPos = {640, 175};
	public static final int[] addressLabelBounds = {0, 0, 100};
	/**
	 * Two {x, y} pairs, the same shape as titleLinePositions.
	 */
	public static final int[][] cameraPermissionLines = {{640, 360}, {640, 510}};
	public static final int[][] writePermissionLines = {{640, 135}, {640, 320}};


	/**
	 * Resources are read immediately, so an instance must be built before any code reads the
	 * static text; Resources throws NotFoundException for an id it lacks.
	 */
	public UiText(Resources resource)
	{
		this.resource = resource;
        multiTextArray = loadStringArray(R.array.multi_text);
        ipFailText = loadString(R.string.get_ip_fail);
        connectText = loadString(R.string.connect_text);
		waterText = loadString(R.string.water_text);
		routerText = loadString(R.string.router_text);
		forwardText = loadString(R.string.forward_text);
		loadString(R.string.name);
		drawOverText = loadString(R.string.draw_over);
		serviceOpenText = loadString(R.string.service_open);
		wideIpText = loadString(R.string.wide_ip);
		localIpText = loadString(R.string.local_ip);
		portTouchText = loadString(R.string.port_touch);
		cameraPermissionArray = loadStringArray(R.array.camera_permission);
		writePermissionText = loadString(R.string.write_permission);
		chargingArray = loadStringArray(R.array.charging);
	}

	/**
	 * Both lookups go through the stored resource field, so a null resource makes them throw
	 * NullPointerException.
	 */
	public String[] loadStringArray(int id)
	{
        return resource.getStringArray(id);
    }
    
	public String loadString(int id)
	{
    	return resource.getString(id);
    }
    
}
