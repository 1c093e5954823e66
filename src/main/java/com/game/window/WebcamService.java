/*
 * Runs as a foreground service that shows a floating camera window over other apps and serves
 * camera frames over the network. onStartCommand posts the notification, builds the overlay views
 * and LayoutConfig, starts the SocketManager's two threads, registers ConfigReceiver and posts
 * MSG_SHOW_CAMERA to its own handler. Window changes arrive as messages and are applied in
 * handleMessage on that handler's looper. onDestroy undoes this setup: it detaches the overlay
 * views, releases the camera, closes the server socket, quits the manager's looper and unregisters
 * the receiver. The public fields are shared with the overlay views, which receive this service in
 * their constructors.
 */
package com.game.window;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.game.core.GameBean;
import com.game.ipwebcam.MainActivity;
import com.game.ipwebcam.R;

import app.layout.DisplaySettings;
import app.webcam.overlay.CameraView;
import app.webcam.overlay.ConfigReceiver;
import app.webcam.overlay.LayoutConfig;
import app.webcam.overlay.RemoveView;
import app.webcam.overlay.TouchView;
import app.webcam.stream.LooperThread;
import app.webcam.stream.SocketManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;

public class WebcamService extends Service implements Handler.Callback
{

    //Handler msg
    public static final int MSG_STOP_SERVICE = 1;
    public static final int MSG_SHOW_CAMERA = 2;
    public static final int MSG_UPDATE_REMOVE = 3;
    public static final int MSG_REFRESH = 4;
    public static final int MSG_KEEP_SCREEN_ON = 5;

    /**
     * This is the only state value defined, and it is assigned at the end of view setup in
     * onStartCommand.
     */
    public static final int STATE_STARTED = 1;


    //开启必备资源
    public SocketManager socketManager;
    /**
     * Created in onStartCommand on that call's looper, which is the main thread for a service, so
     * every WindowManager call in handleMessage runs on that thread.
     */
    public Handler handler;
    public GameBean gameBean;

    public boolean running;
    public LayoutConfig layoutConfig;
    public WindowManager windowManager;
    public BroadcastReceiver configReceiver;

    public int state;


    public CameraView iconView; //浮动窗

    /**
     * Needs windowManager and layoutConfig to be set first. getRealMetrics reports the full
     * display size, including areas covered by system bars.
     */
    public void updateScreenSize()
    {

        //获取实际屏幕尺寸
        WindowManager wm = windowManager;
        Display d = wm.getDefaultDisplay();
        DisplayMetrics p = new DisplayMetrics();
        d.getRealMetrics(p);
        int screenWidth = p.widthPixels;
        int screenHeight = p.heightPixels;
        layoutConfig.screenWidth = screenWidth;
        layoutConfig.screenHeight = screenHeight;
    }

    public RemoveView removeView; //移除框
    public TouchView touchView;


    //判断位置是否重叠
    public boolean isOverlapping()
    {
        // Each box is built from the view's on-screen origin plus the width and height in its
        // layout params. The comparisons are strict, so boxes that only share an edge do not
        // count: an icon spanning x 0–100 and a dustbin spanning x 100–200 fail 100 < 100 and
        // return false.
        View iconView = this.iconView; //浮动按钮
        View dustbinView = this.removeView; //移除框
        WindowManager.LayoutParams iconLayoutParams = layoutConfig.cameraParams;
        WindowManager.LayoutParams dustbinLayoutParams = layoutConfig.removeParams;

        int[] iconLoc = new int[2];
        int[] dustbinLoc = new int[2];
        iconView.getLocationOnScreen(iconLoc);
        dustbinView.getLocationOnScreen(dustbinLoc);
        int iconLeft = iconLoc[0];
        int iconTop = iconLoc[1];
        int iconRight = iconLoc[0] + iconLayoutParams.width;
        int iconBottom = iconLoc[1] + iconLayoutParams.height;

        int dustbinLeft = dustbinLoc[0];
        int dustbinTop = dustbinLoc[1];
        int dustbinRight = dustbinLoc[0] + dustbinLayoutParams.width;
        int dustbinBottom = dustbinLoc[1] + dustbinLayoutParams.height;
        return iconLeft < dustbinRight && dustbinLeft < iconRight && iconTop < dustbinBottom && dustbinTop < iconBottom;
    }


    @Override
    public boolean handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case MSG_STOP_SERVICE:
                stopSelf();
                break;
            case MSG_SHOW_CAMERA:
                float s1 = DisplaySettings.scaleX;
                float s2 = DisplaySettings.scaleY;
                // The smaller scale is used so the window keeps its 350:250 shape. With scaleX 1.5
                // and scaleY 1.2, s is 1.2 and the window becomes 420 by 300.
                float s = (s1 > s2) ? (s2) : (s1);

                //重置尺寸
                int camera_width = (int) (350 * s);
                int camera_height = (int) (250 * s);

                layoutConfig.cameraWidth = camera_width;
                layoutConfig.cameraHeight = camera_height;
                layoutConfig.windowWidth = camera_width;

                // The screen size is refreshed before the params are built so that LayoutConfig
                // holds the current display size.
                updateScreenSize();

                // A new params object replaces cameraParams each time this runs. isOverlapping and
                // MSG_KEEP_SCREEN_ON read that object, so both depend on this message having been
                // handled.
                layoutConfig.cameraParams = layoutConfig.createLayoutParams(
                        0, 0, Gravity.TOP | Gravity.LEFT, //左上角
                        layoutConfig.cameraWidth, layoutConfig.cameraHeight, 16777512
                );

                // This message is posted from onStartCommand, so the view is attached only after
                // that method returns and the looper processes the queue.
                windowManager.addView(iconView, layoutConfig.cameraParams);
                break;
            case MSG_UPDATE_REMOVE:
                // removeView must already be attached, because updateViewLayout does not add it.
                windowManager.updateViewLayout(removeView, layoutConfig.removeParams);
                break;
            case MSG_REFRESH:
                iconView.refresh();
                break;
            case MSG_KEEP_SCREEN_ON:
                WindowManager.LayoutParams lp = layoutConfig.cameraParams;
                // The flag is OR-ed into the stored cameraParams object itself, so it stays set
                // for any later updateViewLayout that uses those params.
                lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                windowManager.updateViewLayout(iconView, lp);
                break;
        }
        // Every message, including an unknown code, is reported as handled.
        return true;
    }

    /**
     * 浮动窗销毁
     */
    @Override
    public void onDestroy()
    {
        try
        {
            // removeView throws IllegalArgumentException when the view was never attached, for
            // example if MSG_SHOW_CAMERA never ran, so that case is logged and skipped.
            windowManager.removeView(iconView);
        }
        catch (IllegalArgumentException e)
        {
            Log.v("TEST", "removeIconView e:" + e.toString());
        }
        // Each hide call catches its own IllegalArgumentException, so a view that is not attached
        // does not stop the rest of teardown.
        hideRemoveButton(); //隐藏X
        hideTouchView(); //隐藏触摸窗

        //释放相机
        CameraView cameraView = iconView;
        // The preview is stopped and the callback cleared before release, so no frame callback
        // reaches a released camera. The field is nulled even when no camera was open.
        Camera camera = cameraView.camera;
        if (camera != null)
        {
            camera.stopPreview();
            cameraView.camera.setPreviewCallback(null);
            cameraView.camera.release();
        }
        cameraView.camera = null;
        cameraView.setVisibility(View.GONE);

        //关闭网络服务
        SocketManager manager = socketManager;
        if (manager != null)
        {
            ServerSocket serverSocket = manager.serverSocket;
            if (serverSocket != null)
            {
                try
                {
                    // Closing the server socket makes any thread blocked in accept on it get a
                    // SocketException.
                    serverSocket.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            Handler managerHandler = manager.handler;
            if (managerHandler != null)
            {
                // Looper.quit ends the message loop of the thread that owns this handler's looper
                // and drops any messages still queued.
                managerHandler.getLooper().quit();
            }
            else
            {
                Log.v("TEST", "SocketManager handler==null");
            }
            manager.running = false;
        }
        unregisterReceiver(configReceiver);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= 26)
        {
            // Android API 26 and later need a channel before posting. This id string must match
            // the one passed to setChannelId below.
            NotificationChannel channel = new NotificationChannel(
                    "com.game.wifwebcam",
                    "channelName",
                    NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) getSystemService
                    (NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
        Intent intent2 = new Intent(WebcamService.this, MainActivity.class);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping the notification opens MainActivity in a new task and clears any activities
        // above it.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(getApplication(), 0, intent2, 0);


        Notification.Builder builder = new Notification.Builder(this)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.small_icon)
                .setTicker(this.getText(R.string.app_name))
                .setContentTitle(this.getText(R.string.notification_title))
                .setContentText(this.getText(R.string.notification_text))
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent);
        if (sdkVersion >= 26)
        {
            builder.setChannelId("com.game.wifwebcam");
        }
        Notification notification = builder.build();
        // startForeground with id 1 keeps the service running in the foreground while this
        // notification is shown.
        startForeground(1, notification);


        //消息传送器
        handler = new Handler(Looper.myLooper(), this);
        // The cast throws ClassCastException unless the application object is a GameBean.
        gameBean = (GameBean) getApplicationContext(); //获取Application对象
        // Storing the service on GameBean lets any code that holds the application object reach
        // it.
        gameBean.webcamService = this;
        layoutConfig = new LayoutConfig();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        iconView = new CameraView(this, gameBean, this);
        removeView = new RemoveView(this, gameBean, this);
        touchView = new TouchView(this, gameBean, this);
        state = WebcamService.STATE_STARTED;

        //网络服务：消息线程压缩帧，服务线程发送帧
        socketManager = new SocketManager((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE));
        // gameBean.port is a string, so a non-numeric value throws NumberFormatException here,
        // after the notification and views already exist.
        socketManager.port = Integer.parseInt(gameBean.port);
        socketManager.jpegBuffer = new ByteArrayOutputStream();
        socketManager.bounds = new Rect();
        new Thread(new LooperThread(socketManager, socketManager)).start();
        // running is set to true before the server thread starts, so its run method sees true from
        // the start. The looper thread is started earlier.
        socketManager.running = true;
        socketManager.thread = new Thread(socketManager);
        socketManager.thread.start();
        // Handled only after this method returns; see MSG_SHOW_CAMERA.
        handler.sendEmptyMessage(MSG_SHOW_CAMERA); //显示浮动窗

        configReceiver = new ConfigReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registerReceiver delivers the current
        // battery state to the receiver right away.
        registerReceiver(configReceiver, filter);
        // Each start command repeats the whole setup, creating new views, threads and another
        // receiver.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not offered, so clients can only start the service.
        return null;
    }

    /**
     * Removal throws IllegalArgumentException when the view is not attached. The exception is
     * logged, so this can be called whether or not the button is shown.
     */
    public void hideRemoveButton()
    {

        try
        {
            windowManager.removeView(removeView);
        }
        catch (IllegalArgumentException e)
        {
            Log.v("TEST", "removeRemoveView e:" + e.toString());
        }

    }

    /**
     * Works like hideRemoveButton, for the touch window.
     */
    public void hideTouchView()
    {

        try
        {
            windowManager.removeView(touchView);
        }
        catch (IllegalArgumentException e)
        {
            Log.v("TEST", "removeTouchView e:" + e.toString());
        }

    }
}
