/*
 * Passes battery and configuration broadcasts to the floating-window service. The charging state
 * becomes the text of the icon view's animator, and both kinds of broadcast end in a refresh
 * message posted on the service's handler.
 */
package app.webcam.overlay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.game.window.WebcamService;

import app.layout.UiText;

/**
 * 配置与电量广播：配置变化时刷新浮动窗；电量变化时在浮动窗显示充电状态，充电时保持屏幕常亮
 */
public class ConfigReceiver extends BroadcastReceiver {

    public WebcamService service;

    public ConfigReceiver(WebcamService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // Any nonzero plug type counts as charging. A missing extra defaults to 0, which means
            // not charging.
            boolean charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
            this.service.iconView.animator.text = UiText.chargingArray[charging ? 0 : 1];
            if (charging) {
                // The keep-screen-on message is sent only while charging, and always before the
                // refresh.
                this.service.handler.sendEmptyMessage(WebcamService.MSG_KEEP_SCREEN_ON);
            }
            this.service.handler.sendEmptyMessage(WebcamService.MSG_REFRESH);
        } else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
            this.service.handler.sendEmptyMessage(WebcamService.MSG_REFRESH);
        }
    }
}
