/*
 * Hosts the game's render loop on a SurfaceView and keeps it in step with the shared GameBean. The
 * loop in run reads currentScene and nextScene to pick, load or switch the active scene, then
 * updates and draws it each frame. Touch and key input reach the scene only when no switch is
 * pending. surfaceChanged stores screen size and scale factors in DisplaySettings, and its ready
 * flag decides whether the loop draws at all. pause writes the connection settings to a private
 * file, then stops the loop by clearing running and joining renderThread.
 */
package com.game.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import game.graphics.cache.DrawableCache;
import game.graphics.cache.ElementFactory;
import app.layout.DisplaySettings;
import app.render.Scene;
import app.scene.Point;
import app.webcam.stream.ConnectionInfo;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Updates and draws scenes on renderThread while running is true; scene ids -1 and -2 are special
 * values for the loop in run.
 */
public class CoreController extends SurfaceView implements SurfaceHolder.Callback, Runnable {
   /**
    * Time of the previous frame; run passes the difference to scene.update.
    */
   public long lastFrameTime;
   /**
    * Time of the last scene.pause call; run calls it at most once every 200 ms. It starts at 0, so
    * the first drawn frame calls it at once.
    */
   public long lastFpsTime;
   public GameBean gameBean;
   public DrawableCache drawableCache;
   public ElementFactory sceneManager;
   /**
    * Volatile so the render thread sees pause's write of false and leaves its loop.
    */
   public volatile boolean running;
   public SurfaceHolder surfaceHolder;
   public Thread renderThread;

   public CoreController(Context context, AttributeSet attrs) {
      super(context, attrs);
      // The application context must be a GameBean, or this cast throws ClassCastException.
      this.gameBean = (GameBean)context.getApplicationContext();
      this.surfaceHolder = this.getHolder();
      this.surfaceHolder.addCallback(this);
      GameBean bean = this.gameBean;
      // References are copied once; if GameBean.initialize later assigns new sceneManager or
      // drawableCache objects, this view keeps the old ones.
      this.sceneManager = bean.sceneManager;
      this.drawableCache = bean.drawableCache;
      // The loop in run exits at once until running is set to true, and pause then needs
      // renderThread to be non-null.
      this.running = false;
   }

   // Saves the connection settings and stops the render thread.
   public void pause() {
      GameBean bean = this.gameBean;
      FileOutputStream stream = null;

      try {
         // Mode 0 is private and truncates the file. Record order: spinner position, size count,
         // then key, x, y per size, IP, port, entry count, then title, detail, summary per entry,
         // then selected index. Any reader must follow this order.
         stream = bean.activity.openFileOutput("IP_WEBCAM", 0);
         DataOutputStream out = new DataOutputStream(stream);
         // resolutionSpinner must be non-null here, and so must ipEntries further down.
         out.writeInt(bean.resolutionSpinner.getSelectedItemPosition());
         SparseArray<Point> previewSizes = bean.previewSizes;
         int size;
         // A null previewSizes is written as count 0 with no size records.
         if (previewSizes != null) {
            size = previewSizes.size();
         } else {
            size = 0;
         }

         out.writeInt(size);

         for(int index = 0; index < size; ++index) {
            Point point = previewSizes.valueAt(index);
            out.writeInt(previewSizes.keyAt(index));
            out.writeInt(point.x);
            out.writeInt(point.y);
         }

         // ipAddress, port and every entry's title, detail and summary must be non-null, since
         // writeUTF cannot encode null.
         out.writeUTF(bean.ipAddress);
         out.writeUTF(bean.port);
         out.writeInt(bean.ipEntries.size());

         for(int index = 0; index < bean.ipEntries.size(); ++index) {
            ConnectionInfo entry = bean.ipEntries.get(index);
            out.writeUTF(entry.title);
            out.writeUTF(entry.detail);
            out.writeUTF(entry.summary);
         }

         out.writeInt(bean.selectedEntry);
      } catch (FileNotFoundException e) {
         Log.v("TEST", "FileNotFoundException:" + e);
      } catch (IOException e) {
         Log.v("TEST", "IOException:" + e);
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      }

      if (this.running) {
         this.running = false;

         try {
            // Blocks until the current frame ends, so no frame still holds the surface after pause
            // returns.
            this.renderThread.join();
         } catch (Exception e) {
            Log.v("TEST", "pause e:" + e);
         }
      }

   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      GameBean bean = this.gameBean;
      int scene = bean.currentScene;
      // Input is passed on only when no scene switch is pending; here the returned scene is not
      // used and the key goes to the default handling.
      if (scene == bean.nextScene) {
         this.sceneManager.createComponent(scene);
      }

      return super.onKeyDown(keyCode, event);
   }

   @Override
   public boolean onKeyUp(int keyCode, KeyEvent event) {
      GameBean bean = this.gameBean;
      int scene = bean.currentScene;
      if (scene == bean.nextScene) {
         this.sceneManager.createComponent(scene);
      }

      return super.onKeyUp(keyCode, event);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      GameBean bean = this.gameBean;
      int scene = bean.currentScene;
      if (scene == bean.nextScene) {
         // Converts screen pixels to design units, for example x 960 with scaleX 1.5 gives 640.
         // Returning true claims every touch event.
         this.sceneManager.createComponent(scene).onTouch(event.getX() / DisplaySettings.scaleX, event.getY() / DisplaySettings.scaleY, event);
      }

      return true;
   }

   @Override
   public void run() {
      this.lastFrameTime = System.currentTimeMillis();
      while(this.running) {
         // While not ready, the loop repeats without drawing or sleeping.
         if (DisplaySettings.ready) {
            GameBean bean = this.gameBean;
            int current = bean.currentScene;
            int next = bean.nextScene;
            // Stays 2 only in the first-load case below; the other two cases overwrite it.
            int sceneId = 2;
            Scene scene;
            // -1 means no scene is loaded yet, -2 means the app should close.
            if (current == -1) {
               // First frame: scene 2 is loaded and both ids become 2. So after initialize
               // (current -1, next 0), nextScene 0 is replaced by 2.
               scene = this.sceneManager.createComponent(2);
               scene.load();
               next = 2;
            } else if (current != next && next != -2) {
               this.sceneManager.cache.clear();
               this.drawableCache.cache.clear();
               scene = this.sceneManager.createComponent(next);
               scene.load();
               sceneId = next;
            } else {
               scene = this.sceneManager.createComponent(current);
               sceneId = current;
            }

            // On -2 the ids are left as they are, so the current scene is still updated and drawn
            // and finish is called again every frame until running is cleared.
            if (next != -2) {
               GameBean target = this.gameBean;
               target.currentScene = sceneId;
               target.nextScene = next;
            } else {
               ((Activity)this.gameBean.activity).finish();
            }

            // Elapsed milliseconds since the previous frame, or since the loop started.
            scene.update(System.currentTimeMillis() - this.lastFrameTime);
            // Taken after update, so the next delta also covers this frame's drawing.
            this.lastFrameTime = System.currentTimeMillis();
            if (System.currentTimeMillis() - this.lastFpsTime > 200L) {
               this.lastFpsTime = System.currentTimeMillis();
               scene.pause();
            }

            // lockCanvas can return null when the surface is not valid; drawRect then throws, and
            // the catch below logs it and skips the frame.
            Canvas canvas = this.surfaceHolder.lockCanvas();

            try {
               // Filling the whole screen with paint 8 first clears the previous frame.
               canvas.drawRect(0.0F, 0.0F, DisplaySettings.screenWidth, DisplaySettings.screenHeight, this.gameBean.paintCache.getPaint(8));
               // Posted even when the scene's draw throws, so the surface is not left locked.
               try {
                  scene.draw(canvas);
               } finally {
                  this.surfaceHolder.unlockCanvasAndPost(canvas);
               }
            } catch (Exception e) {
               Log.v("TEST", "run e:" + e);
            }
         }
      }

   }

   @Override
   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      // Calls with an unchanged size keep the existing scales and caches.
      if (!(DisplaySettings.screenWidth == width && DisplaySettings.screenHeight == height)) {
         // Stops the loop from drawing while the new values are written.
         DisplaySettings.ready = false;
         DisplaySettings.screenWidth = width;
         DisplaySettings.screenHeight = height;
         Drawable background = this.drawableCache.getDrawable(-1);
         // 1 = landscape, 2 = portrait
         int orientation;
         if (width > height) {
            orientation = 1;
         } else {
            orientation = 2;
         }

         float scaleY;
         if (orientation == 1) {
            int intrinsicWidth = background.getIntrinsicWidth();
            int intrinsicHeight = background.getIntrinsicHeight();
            // Landscape: zoom compares the screen with the background's intrinsic size, and scale
            // compares it with a 1280×752 design; 1920×1128 gives scales of 1.5 and 1.5.
            DisplaySettings.zoomX = (float)width / (float)intrinsicWidth;
            DisplaySettings.zoomY = (float)height / (float)intrinsicHeight;
            DisplaySettings.scaleX = (float)width / 1280.0F;
            scaleY = (float)height / 752.0F;
         } else {
            int intrinsicHeight = background.getIntrinsicHeight();
            int intrinsicWidth = background.getIntrinsicWidth();
            // Portrait swaps the axes: width is compared with the background's height and with
            // 752, so 752×1280 gives scales of 1.
            DisplaySettings.zoomX = (float)width / (float)intrinsicHeight;
            DisplaySettings.zoomY = (float)height / (float)intrinsicWidth;
            DisplaySettings.scaleX = (float)width / 752.0F;
            scaleY = (float)height / 1280.0F;
         }

         DisplaySettings.scaleY = scaleY;
         // Emptied after the scales are stored, so nothing cached under the old size is kept.
         this.gameBean.paintCache.cache.clear();
         this.drawableCache.cache.clear();
         // 20 design units in pixels; scaleX 1.5 gives 30.
         DisplaySettings.maxSpeed = DisplaySettings.scaleX * 20.0F;
         // Portrait leaves ready false, so nothing is drawn until a landscape size arrives.
         if (orientation == 1) {
            DisplaySettings.ready = true;
         }
      }

   }

   @Override
   public void surfaceCreated(SurfaceHolder holder) {
      // Focus lets key events reach onKeyDown and onKeyUp.
      this.setFocusable(true);
   }

   @Override
   public void surfaceDestroyed(SurfaceHolder holder) {
      // Saves settings and stops the loop so it no longer locks a destroyed surface.
      this.pause();
   }
}
