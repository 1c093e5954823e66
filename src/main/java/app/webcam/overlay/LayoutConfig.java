/*
 * Holds the screen and window sizes of the floating windows and builds their WindowManager
 * parameters. isOnRight reads cameraParams, so cameraParams must be set before it is called.
 */
package app.webcam.overlay;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 浮动窗的布局信息：屏幕尺寸、各窗口的尺寸与布局参数
 */
public class LayoutConfig {

    public int screenWidth;
    public int screenHeight;

    public int windowWidth;     // 摄像头窗口宽度
    public int cameraWidth;
    public int cameraHeight;
    public int iconWidth;       // 移除图标尺寸
    public int iconHeight;

    public WindowManager.LayoutParams cameraParams;  // 摄像头窗口
    public WindowManager.LayoutParams removeParams;  // 移除图标窗口
    public WindowManager.LayoutParams touchParams;   // 全屏提示窗口

    // 摄像头窗口是否靠右对齐（x从屏幕右边算起）
    public boolean isOnRight() {
        // The mask keeps only the horizontal bits of the gravity, so a vertical part does not
        // matter: RIGHT|TOP gives true and LEFT|TOP gives false.
        return (cameraParams.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
    }

    // 创建浮动窗布局参数
    public WindowManager.LayoutParams createLayoutParams(int x, int y, int gravity, int width, int height, int flags) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26, TYPE_APPLICATION_OVERLAY is the window type apps use for overlays;
            // older versions use TYPE_PHONE.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // RGBA_8888 gives the window an alpha channel, so translucent drawing shows the screen
        // beneath it.
        params.format = PixelFormat.RGBA_8888;
        params.flags = flags;
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        params.width = width;
        params.height = height;
        return params;
    }
}
