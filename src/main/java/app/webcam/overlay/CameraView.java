/*
 * Shows the camera preview in a floating window and drives the overlays around it. surfaceCreated
 * opens the camera, picks a preview size and starts the preview, and each preview frame is handed
 * to the socket manager's handler thread for encoding. Touch events move the window, bring up the
 * remove target or the full-screen info view, and set subState. onDraw then advances one step of
 * the matching animation per draw and calls invalidate so the next step follows, which makes
 * subState the state machine shared by the two. Service state codes are written at each stage of
 * camera setup.
 */
package app.webcam.overlay;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import app.layout.UiText;
import app.render.Sprite;
import app.scene.Point;

import com.game.core.GameBean;
import com.game.window.WebcamService;

import java.io.IOException;
import java.util.List;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    //-------------------------
    //---核心
    //-------------------------
    public GameBean bean;
    public WebcamService service;

    /**
     * Last raw screen position of the finger. Raw coordinates are used because the view moves with
     * the window, so view-relative positions would shift under the finger.
     */
    public int touchX;
    public int touchY;
    public WindowManager windowManager;
    public LayoutConfig layoutHelper;

    public SurfaceHolder holder;
    public Camera camera;

    public WaveAnimator animator;

    /**
     * Selects both the touch handling and the per-draw step: 1 accepts drags and taps, 2 while the
     * remove target is shown, 3 edge slide, 4 info view animation, 5 point animation started by
     * centerAnimator, 6 once that has run.
     */
    public int subState;
    public void setSubState(int state) {
        this.subState=state;
    }

    /**
     * Entered when the window is dropped on the remove target. It centres the animator in the
     * window and starts subState 5, whose draw steps end by switching to 6, which asks the service
     * to stop.
     */
    public void centerAnimator() {
        service.state = 6;

        WindowManager.LayoutParams params=this.layoutHelper.cameraParams;
        this.animator.x=params.width/2;
        this.animator.y=params.height/2;
        this.animator.setFrame(7);

        this.subState = 5;
    }

    // 配置或电量变化后刷新浮动窗
    public void refresh() {
        service.updateScreenSize();
        this.windowManager.updateViewLayout(this, this.layoutHelper.cameraParams);
        invalidate();
    }

    public final void moveWindow(int dx, int dy) {
        WindowManager.LayoutParams params=this.layoutHelper.cameraParams;
        int l=params.x;
        int t=params.y;

        // When the window is anchored to the right, params.x counts from the right edge, so a
        // rightward drag must lower it: with x 50 and dx 20 it becomes 30, nearer the right edge.
        if(this.layoutHelper.isOnRight()) {
            l=l-dx;
        }else {
            l=l+dx;
        }
        t= t+dy;

        params.x=l;
        params.y=t;
        this.windowManager.updateViewLayout(this, params);
    }

    public CameraView(Context context, GameBean client, WebcamService service) {
        super(context);

        this.bean =client;
        this.service=service;

        this.holder = getHolder();
        this.holder.addCallback(this);
        // Push buffers is the surface type the legacy Camera preview needs on older platform
        // versions.
        this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        this.layoutHelper=this.service.layoutConfig;
        this.windowManager=service.windowManager;

        // SurfaceView skips onDraw by default; clearing this flag lets onDraw run and drive the
        // animations.
        this.setWillNotDraw(false);
        this.animator=new WaveAnimator(client);
    }

    @Override
    public void onDraw(Canvas canvas) {
        animator.draw(canvas);
        WindowManager.LayoutParams params=this.layoutHelper.cameraParams;

        // Each draw performs at most one step for the current subState, and the invalidate at the
        // end schedules the next draw, so the steps run as a frame loop.
        switch(this.subState) {
            case 0: {
                this.subState = 1;
            }
            break;

            case 2: {
                // 删除图标显示
                RemoveView removeView = service.removeView;
                switch(removeView.phase) {
                    case 0: {
                        // 初始化
                        removeView.distance = removeView.layoutConfig.screenHeight / 5;
                        removeView.step = removeView.distance / 3;
                        removeView.phase = 1;
                    }
                    break;
                    case 1: {
                        // 显示中
                        WindowManager.LayoutParams params2 = removeView.layoutConfig.removeParams;
                        int top = params2.y + removeView.step;
                        if (top >= removeView.distance) {
                            // 显示结束
                            params2.y = removeView.distance;
                            removeView.phase = 2;
                        } else {
                            params2.y = top;
                        }
                        // The remove window's layout is reapplied through the service handler
                        // after every step so the new y takes effect.
                        removeView.service.handler.sendEmptyMessage(WebcamService.MSG_UPDATE_REMOVE);
                    }
                    break;
                }
            }
            break;
            case 3: {
                // 滑动
                int left=params.x - slideOffset;
                if(left<0) {
                    left=0;
                }
                params.x=left;
                windowManager.updateViewLayout(this, params);

                // 完成滑动状态
                if(left==0) {
                    this.subState = 1;
                }
            }
            break;
            case 5: {
                // 小球移动动画
                if(animFrame<10) {
                    animFrame++;
                }else {
                    this.subState = 6;
                }

                // While the animator shows frame 7, each draw turns its points by 0.04 radians
                // around the circle whose centre and radius are addressLabelBounds 0, 1 and 2,
                // with point i offset by speed times i.
                if(animator.frame==7) {
                    //---<1>计算圆心位置
                    animator.phase+=0.04f;
                    for(int i=0;i<animator.points.length;i++) {
                        int[] points=animator.points[i];
                        points[0]=UiText.addressLabelBounds[0]+(int)(UiText.addressLabelBounds[2] *Math.cos(animator.speed*i+animator.phase));
                        points[1]=UiText.addressLabelBounds[1]+(int)(UiText.addressLabelBounds[2] *Math.sin(animator.speed*i+animator.phase));
                    }
                }
            }
            break;
            case 6: {
                // 完成变大动画
                service.handler.sendEmptyMessage(WebcamService.MSG_STOP_SERVICE);
            }
            break;
            case 4: {
                // 提示界面渐变动画
                TouchView touchView = service.touchView;
                // touchView.state 0 starts the rise, 2 moves the items up, 1 means shown, and 3
                // moves them back down and then hides the view.
                if (touchView.state == 0) {
                    // 切换到动画持续状态
                    touchView.state = 2;
                } else if (touchView.state == 2) {
                    // ---<1>完成动画处理
                    if (touchView.count >= 5) {
                        touchView.state = 1;
                        touchView.invalidate();
                        invalidate();
                        // Returning early skips the invalidate at the end of onDraw, so both views
                        // are invalidated here first.
                        return;
                    }
                    int iconTop = touchView.iconSprite.y - touchView.iconStep;
                    int ipLabelTop = touchView.ipLabel.y - touchView.ipStep;
                    int addressLabelTop = touchView.addressLabel.y - touchView.addressStep;
                    int portLabelTop = touchView.portLabel.y - touchView.portStep;

                    touchView.iconSprite.y = iconTop;
                    touchView.ipLabel.y = ipLabelTop;
                    touchView.addressLabel.y = addressLabelTop;
                    touchView.portLabel.y = portLabelTop;

                    touchView.count++;
                    touchView.invalidate();
                } else if(touchView.state == 3) {
                    // ---<1>完成动画处理
                    if(touchView.count>=5) {
                        // After five downward steps, both modes reset the icon view's subState to
                        // 1 and hide the view; mode 1 also sends message 10 to the game handler.
                        if (touchView.mode == 1) {
                            touchView.service.iconView.setSubState(1);
                            touchView.service.hideTouchView();
                            touchView.service.gameBean.handler.sendEmptyMessage(10);
                        } else if(touchView.mode == 2) {
                            touchView.service.iconView.setSubState(1);
                            touchView.service.hideTouchView();
                        }

                        touchView.invalidate();
                        invalidate();
                        return;
                    }

                    int iconTop = touchView.iconSprite.y + touchView.iconStep;
                    int ipLabelTop = touchView.ipLabel.y + touchView.ipStep;
                    int addressLabelTop = touchView.addressLabel.y + touchView.addressStep;
                    int portLabelTop = touchView.portLabel.y + touchView.portStep;

                    touchView.iconSprite.y = iconTop;
                    touchView.ipLabel.y = ipLabelTop;
                    touchView.addressLabel.y = addressLabelTop;
                    touchView.portLabel.y = portLabelTop;

                    touchView.count++;
                    touchView.invalidate();
                }
            }
            break;
        }
        invalidate();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        // The size is read from the camera on each frame and passed with the buffer, so the
        // encoder gets the dimensions of the current preview.
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width=size.width;
        int height=size.height;

        // 发送消息
        Message msg=new Message();
        msg.what=1;
        msg.obj=data;
        msg.arg1=width;
        msg.arg2=height;

        Handler handler=service.socketManager.handler;
        // A frame is passed on only when the handler thread exists, no encode is pending, and the
        // last encoded frame has been sent (frameReady false). Otherwise it is dropped rather than
        // queued.
        if((handler!=null)&&(!handler.hasMessages(1))) {
            if(!service.socketManager.frameReady) {
                handler.sendMessage(msg);
                // The first frame handed over moves the service from state 3, set once the preview
                // is wired up, to 5.
                if(service.state==3) {
                    service.state=5; // 开始服务
                }
            }
        }
    }

    /**
     * Per-draw x step of the edge slide, a third of the distance from the release point to the
     * target edge.
     */
    public int slideOffset;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int curX=(int) event.getX();
        int curY=(int) event.getY();

        // 拖动摄像头窗口
        if(this.subState == 1) {
            // ---<1>处理窗口滑动事件
            if(event.getAction()== MotionEvent.ACTION_DOWN) {
                this.touchX = (int)event.getRawX();
                this.touchY = (int)event.getRawY();
            }else if(event.getAction()==MotionEvent.ACTION_MOVE) {
                int curTouchX=(int) event.getRawX();
                int curTouchY=(int) event.getRawY();

                // The first real move starts a drag: the window follows the finger and the remove
                // target window is added. After that, the subState 2 branch handles the rest of
                // the gesture.
                if(curTouchX!=this.touchX||curTouchY!=this.touchY) {
                    moveWindow(curTouchX-this.touchX, curTouchY-this.touchY);
                    this.touchX = curTouchX;
                    this.touchY = curTouchY;

                    service.updateScreenSize();
                    // ---<2>设置删除图标信息
                    // 加载图标信息
                    Drawable drawable=service.gameBean.drawableCache.getDrawable(33);
                    int width=drawable.getIntrinsicWidth();
                    int height=drawable.getIntrinsicHeight();
                    service.layoutConfig.iconWidth=width;
                    service.layoutConfig.iconHeight=height;
                    // The remove target is sized to its drawable and anchored bottom centre.
                    service.layoutConfig.removeParams = service.layoutConfig.createLayoutParams(0, 0, Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM, width, height, 296);
                    // ---<3>添加删除图标窗口
                    service.removeView.setSubState(0);
                    service.windowManager.addView(service.removeView, service.layoutConfig.removeParams);
                    this.subState=2;
                }
            }else if(event.getAction()==MotionEvent.ACTION_UP) {
                // ---<1>加载界面信息
                WebcamService service = this.service;
                this.service.updateScreenSize();
                TouchView touchView = service.touchView;
                LayoutConfig layoutHelper = touchView.layoutConfig;
                // ---<2>加载背景信息
                // 设置屏幕范围的背景信息
                int screenWidth = layoutHelper.screenWidth;
                int screenHeight = layoutHelper.screenHeight;
                // ---<3>设置图标
                // 加载相机图标信息
                Drawable drawable = touchView.gameBean.drawableCache.getDrawable(35);
                int iconWidth = drawable.getIntrinsicWidth();
                int iconHeight = drawable.getIntrinsicHeight();
                // 设置动画效果
                int left = (screenWidth - iconWidth) / 2;
                Sprite iconSprite = touchView.iconSprite;
                iconSprite.x = left;
                iconSprite.y = screenHeight;
                int[] iconBound = new int[] {0, 0, iconWidth, iconHeight};
                iconSprite.setBounds(iconBound);
                touchView.iconSprite.setFrame(3);
                // 初始化数据
                touchView.count = 0;
                // Each step is a fifth of an item's total rise, so the rise takes five draws. The
                // IP label rises the most, four fifths of the height, and the icon the least, one
                // fifth.
                touchView.ipStep = screenHeight * 4 / 5 / 5;
                touchView.addressStep = screenHeight * 3 / 5 / 5;
                touchView.portStep = screenHeight * 2 / 5 / 5;
                touchView.iconStep = screenHeight * 1 / 5 / 5;
                // ---<3>加载文本提示
                // 加载文本提示信息
                int top = screenHeight;
                int centerX = screenWidth / 2;
                touchView.ipLabel.x = centerX;
                touchView.ipLabel.y = top;
                touchView.addressLabel.x = centerX;
                touchView.addressLabel.y = top;
                touchView.portLabel.x = centerX;
                touchView.portLabel.y = top;

                touchView.ipLabel.text = touchView.service.socketManager.getIpAddress();
                touchView.ipLabel.setFrame(4);
                touchView.addressLabel.text = touchView.service.socketManager.address;
                touchView.addressLabel.setFrame(5);
                touchView.portLabel.text = UiText.portTouchText + touchView.gameBean.port;
                touchView.portLabel.setFrame(6);
                // ---<4>完成初始化
                touchView.state = 0;
                // 添加TouchView到全屏浮窗
                service.layoutConfig.touchParams = service.layoutConfig.createLayoutParams(0, 0, Gravity.LEFT|Gravity.TOP, service.layoutConfig.screenWidth, service.layoutConfig.screenHeight, 298);
                service.windowManager.addView(service.touchView, service.layoutConfig.touchParams);
                this.subState=4;
            }
        }
        // 拖动删除按钮
        else if(subState==2) {
            WebcamService service = this.service;
            if(event.getAction()==MotionEvent.ACTION_MOVE) {
                // ---<1>处理窗口滑动事件
                int curTouchX=(int) event.getRawX();
                int curTouchY=(int) event.getRawY();
                moveWindow(curTouchX-this.touchX, curTouchY-this.touchY);
                this.touchX=curTouchX;
                this.touchY=curTouchY;

                // 处理删除按钮变化
                service.removeView.getRemove().setFrame(service.isOverlapping() ? 2 : 1);
                service.removeView.invalidate();
            }else if(event.getAction()==MotionEvent.ACTION_UP) {
                // ---<1>处理窗口滑动事件
                if(service.isOverlapping()) {
                    // Dropping on the target starts the closing animation instead of snapping to
                    // an edge.
                    centerAnimator();
                }else {
                    int screenEventX=(int) event.getRawX();

                    // ---<2>隐藏删除界面
                    service.hideRemoveButton();

                    // ---<3>获取窗口信息
                    WindowManager.LayoutParams params=this.layoutHelper.cameraParams;
                    service.updateScreenSize();
                    // The edge is chosen by comparing the window centre with the screen centre.
                    // When the window is right-anchored, x counts from the right edge, so a centre
                    // below half the width means the window sits in the right half.
                    boolean snapRight=false;
                    if(this.layoutHelper.isOnRight()) {
                        snapRight=(this.layoutHelper.cameraParams.x+this.layoutHelper.windowWidth/2)<(this.layoutHelper.screenWidth/2);
                    }else {
                        snapRight=(this.layoutHelper.cameraParams.x+this.layoutHelper.windowWidth/2)>(this.layoutHelper.screenWidth/2);
                    }

                    if(snapRight) {
                        // With screenWidth 1080, a release at 900 and left anchoring: distance is
                        // 180, slideOffset 60, and x becomes 120 measured from the right. subState
                        // 3 then slides it to 60, then 0.
                        int distance=this.layoutHelper.screenWidth-screenEventX;
                        slideOffset=(int)(distance/3);

                        if(!this.layoutHelper.isOnRight()) {
                            params.x=this.layoutHelper.screenWidth-screenEventX-slideOffset;
                            params.gravity=Gravity.RIGHT|Gravity.TOP;
                        }
                    }else {
                        // Snapping left mirrors this: the step is a third of the release x, and a
                        // right-anchored window is re-anchored left at the release x minus one
                        // step.
                        slideOffset=(int)(screenEventX/3);

                        if(this.layoutHelper.isOnRight()) {
                            params.x=screenEventX-slideOffset;
                            params.gravity=Gravity.LEFT|Gravity.TOP;
                        }
                    }
                    // ---<5>设置动画
                    this.subState = 3;
                    this.windowManager.updateViewLayout(this, params);
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Counts draws of the subState 5 animation.
     */
    public int animFrame;

    public @Override void surfaceCreated(SurfaceHolder holder) {
        // Service state records camera setup: 2 while opening, 4 on any failure, 3 once the
        // preview is connected.
        this.service.state=2;

        boolean preViewStarted=false;
        try {
            this.camera = Camera.open();
        }catch(Exception ex) {
            this.service.state=4;
            return;
        }
        if(this.camera==null) { // Camera.open gives null when there is no back-facing camera
            this.service.state=4;
            return;
        }
        Camera.Parameters params=this.camera.getParameters(); // 获取摄像头信息
        // Preview sizes are cached in bean by list position. The cache is reused only when its
        // count matches the camera's list, and then the size at the spinner's selected position is
        // applied.
        SparseArray<Point> cache=this.bean.previewSizes;
        List<Camera.Size> sizes=params.getSupportedPreviewSizes();

        if((cache!=null)&&sizes.size()==cache.size()) {
            Point point = cache.valueAt(this.bean.resolutionSpinner.getSelectedItemPosition());
            int width = point.x;
            int height = point.y;
            Camera.Parameters params_temp=this.camera.getParameters();
            params_temp.setPreviewSize(width, height); // 设置预览尺寸
            this.camera.setParameters(params_temp); // 设置参数
        }else {
            // Otherwise the cache is rebuilt from the camera's list and its first size is applied.
            cache=new SparseArray<Point>();
            for(int i=0;i<sizes.size();i++) {
                Camera.Size size=sizes.get(i);
                int width=size.width;   // 宽度
                int height=size.height; // 高度

                cache.put(i, new Point(width, height));

                if(i==0) {
                    Camera.Parameters params_temp=this.camera.getParameters();
                    params_temp.setPreviewSize(width, height); // 设置预览尺寸
                    this.camera.setParameters(params_temp); // 设置参数
                }
            }
            this.bean.previewSizes=cache;
        }

        try {
            this.camera.setPreviewDisplay(this.holder); // 设置预览显示
            this.camera.setPreviewCallback(this);       // 设置预览回调
            preViewStarted=true;
            this.service.state=3;
        } catch (IOException e) {
            // The camera is released and set to null, so later calls see that no camera is held.
            this.service.state=4;
            this.camera.release();
            this.camera=null;
        }
        // The preview starts only after both the display and the callback are set.
        if(preViewStarted) {
            this.camera.startPreview(); // 开始预览
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        bean.getClass();
    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        int orientation = newConfig.orientation; // 获取屏幕方向
        // camera is null when it failed to open or was released on a preview error.
        if (camera != null && orientation == Configuration.ORIENTATION_LANDSCAPE){
            camera.setDisplayOrientation(0);
        }else if(camera != null && orientation == Configuration.ORIENTATION_PORTRAIT){
            camera.setDisplayOrientation(90); // 实现摄像头画面90度顺时针翻转
        }
        super.onConfigurationChanged(newConfig);
    }
}
