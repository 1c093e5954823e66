/*
 * Loads image resources on demand, scales them to the screen with the DisplaySettings zoom factors
 * and keeps each result in a SparseArray keyed by an integer icon id. getDrawable maps each id to
 * a resource and a loader: ids 33 to 35 keep their proportions, most others stretch per axis, -1
 * loads the ground image unscaled, and 0 or any unlisted id falls back to the mark image. Both
 * loaders decode with the shared decodeOptions and pass the bitmap to scaleBitmap, which builds
 * the scaled copy and frees the source. A cached drawable keeps the zoom that was in effect when
 * it was first loaded, so DisplaySettings must be set before any call.
 */
package game.graphics.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import app.layout.DisplaySettings;

import com.game.ipwebcam.R;

/**
 * 组件图片的缓存
 */
public class DrawableCache
{

    public Context context;
    /**
     * Entries are never removed here, so each drawable lives as long as the cache, and later zoom
     * changes do not affect drawables already loaded.
     */
    public SparseArray<Drawable> cache;

    /**
     * 必须要DisplaySetting开启并记录完屏幕分辨率才能用
     * @param context 用于读取资源
     */
    public DrawableCache(Context context)
    {
        // RGB_565 is only a preferred config, at two bytes per pixel, and the decoder may still
        // choose another.
        decodeOptions=new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;//默认这个
        decodeOptions.inPurgeable=true;//当存储Pixel的内存空间在系统内存不足时可以被回收
        decodeOptions.inInputShareable=true;//inPurgeable为TRUE的情况下才生效
        this.context = context;
        this.cache = new SparseArray();
    }
    /**
     * One options object is reused by every decode in both loaders.
     */
    public BitmapFactory.Options decodeOptions;
    public Drawable getDrawable(int icon)
    {
        // A null entry counts as a miss, so the switch below runs only the first time an id is
        // requested, unless a loader produced null.
        Drawable drawable = this.cache.get(icon);
        if (drawable == null)
        {
            switch (icon)
            {
                // The window overlay icons use uniform scaling so they keep their proportions on
                // screens whose X and Y zooms differ.
                case 33:
                    drawable = loadResourceUniform(R.raw.window_remove);
                    break;
                case 34:
                    drawable = loadResourceUniform(R.raw.window_touch);
                    break;
                case 35:
                    drawable = loadResourceUniform(R.raw.window_home);
                    break;
                case 1:
                    // Per-axis scaling. The same ground resource is also loaded unscaled under id
                    // -1, and the two results are cached as separate drawables.
                    drawable = loadResourceScaledX(R.drawable.ground);
                    break;
                case 2:
                    drawable = loadResourceScaledX(R.raw.logo);
                    break;
                case 3:
                    drawable = loadResourceScaledX(R.raw.icon_logo);
                    break;
                case 4:
                    drawable = loadResourceScaledX(R.raw.title);
                    break;

                case 5:
                    drawable = loadResourceScaledX(R.raw.youtube);
                    break;

                case 6:
                    drawable = loadResourceScaledX(R.raw.fb);
                    break;
                case 7:
                    drawable = loadResourceScaledX(R.raw.guide);
                    break;
                case 8:
                    drawable = loadResourceScaledX(R.raw.start);
                    break;

                case 9:
                    drawable = loadResourceScaledX(R.raw.create);
                    break;
                case 10:
                    drawable = loadResourceScaledX(R.raw.join);
                    break;
                case 11:
                    drawable = loadResourceScaledX(R.raw.icon_back);
                    break;
                case 12:
                    drawable = loadResourceScaledX(R.raw.go);
                    break;
                case 13:
                    drawable = loadResourceScaledX(R.raw.resolution);
                    break;
                case 14:
                    drawable = loadResourceScaledX(R.raw.port);
                    break;
                case 15:
                    drawable = loadResourceScaledX(R.raw.ipframe);
                    break;
                case 16:
                    drawable = loadResourceScaledX(R.raw.edit);
                    break;
                case 17:
                    drawable = loadResourceScaledX(R.raw.mode_create);
                    break;
                case 18:
                    drawable = loadResourceScaledX(R.raw.mode_join);
                    break;
                case 19:
                    drawable = loadResourceScaledX(R.raw.ok);
                    break;
                case 20:
                    drawable = loadResourceScaledX(R.raw.next);
                    break;
                case 21:
                    drawable = loadResourceScaledX(R.raw.screenshot);
                    break;
                case 22:
                    drawable = loadResourceScaledX(R.raw.screenshot01);
                    break;
                case 23:
                    drawable = loadResourceScaledX(R.raw.guide01);
                    break;
                case 24:
                    drawable = loadResourceScaledX(R.raw.guide02);
                    break;
                case 25:
                    drawable = loadResourceScaledX(R.raw.guide03);
                    break;
                case 26:
                    drawable = loadResourceScaledX(R.raw.guide_next);
                    break;
                case 27:
                    drawable = loadResourceScaledX(R.raw.move);
                    break;
                case 28:
                    drawable = loadResourceScaledX(R.raw.camera);
                    break;

                case 29:
                    drawable = loadResourceScaledX(R.raw.menu_mode);
                    break;
                case 30:
                    drawable = loadResourceScaledX(R.raw.menu_restore);
                    break;
                case 31:
                    drawable = loadResourceScaledX(R.raw.menu_rotate);
                    break;
                case 32:
                    drawable = loadResourceScaledX(R.raw.open);
                    break;
                case 36:
                    drawable = loadResourceScaledX(R.raw.close);
                    break;
                case 37:
                    drawable = loadResourceScaledX(R.raw.exit);
                    break;
                case 38:
                    drawable = loadResourceScaledX(R.raw.cm_bg);
                    break;
                case 39:
                    drawable = loadResourceScaledX(R.raw.cm_mouse);
                    break;
                case 40:
                    drawable = loadResourceScaledX(R.raw.cm_bingo);
                    break;
                case 41:
                    drawable = loadResourceScaledX(R.raw.cm_chat);
                    break;
                case 42:
                    drawable = loadResourceScaledX(R.raw.cm_wifiwebcam);
                    break;
                case 43:
                    drawable = loadResourceScaledX(R.raw.cm_seven);
                    break;
                case 44:
                    drawable = loadResourceScaledX(R.raw.cm_red);
                    break;
                case 45:
                    drawable = loadResourceScaledX(R.raw.cm_ninety);
                    break;
                case 46:
                    drawable = loadResourceScaledX(R.raw.cm_bigtwo);
                    break;
                case 47:
                    drawable = loadResourceScaledX(R.raw.cm_deuces);
                    break;
                case 48:
                    drawable = loadResourceScaledX(R.raw.cm_avalon);
                    break;
                case 49:
                    drawable = loadResourceScaledX(R.raw.cm_mahjong);
                    break;
                case 50:
                    drawable = loadResourceScaledX(R.raw.cm_talkie2);
                    break;
                case 51:
                    drawable = loadResourceScaledX(R.raw.cm_black);
                    break;
                case 52:
                    drawable = loadResourceScaledX(R.raw.cm_talkie);
                    break;
                case 53:
                    drawable = loadResourceScaledX(R.raw.cm_photo);
                    break;
                case 54:
                    drawable = loadResourceScaledX(R.raw.cm_keyboard);
                    break;
                case 55:
                    drawable = loadResourceScaledX(R.raw.cm_ipwebcam);
                    break;
                case 56:
                    drawable = loadResourceScaledX(R.raw.cm_screen);
                    break;
                case 57:
                    drawable = loadResourceScaledX(R.raw.screen_on);
                    break;

                case -1://这种背景会缓存这个bitmap
                    // ContextCompat returns the drawable without any zoom applied, sized only by
                    // resource density.
                    drawable = ContextCompat.getDrawable(context, R.drawable.ground);
                    break;
                // Each unknown id decodes and caches its own copy of the mark image, so ids 0 and
                // 99 hold two separate drawables.
                default://0和默认都是
                    drawable = loadResourceScaledX(R.mipmap.mark);
                    break;
            }
            //加入缓存
            this.cache.put(icon, drawable);
        }
        return drawable;
    }

    /***
     * 等比例缩放（取X、Y中较小的比例）
     */
    public final Drawable loadResourceUniform(int resourceId)
    {
        // The smaller zoom is used for both axes: with zoomX 2.0 and zoomY 1.5, a decoded 100 by
        // 40 bitmap becomes 150 by 60 and keeps its shape.
        float endScaleX = DisplaySettings.zoomX;
        float endScaleY = DisplaySettings.zoomY;
        float endScale = (endScaleX > endScaleY) ? (endScaleY) : (endScaleX);
        Matrix matrix = new Matrix();
        matrix.postScale(endScale, endScale);
        Resources res = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, resourceId, decodeOptions);
        return scaleBitmap(bitmap, matrix);
    }

    /***
     * 按X、Y轴比例分别缩放
     */
    public final Drawable loadResourceScaledX(int resourceId)
    {
        // Each axis uses its own zoom: with zoomX 2.0 and zoomY 1.5, a decoded 100 by 40 bitmap
        // becomes 200 by 60, so the image stretches when the two factors differ.
        Matrix matrix = new Matrix();
        matrix.postScale(DisplaySettings.zoomX, DisplaySettings.zoomY);
        Resources res = context.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, resourceId, decodeOptions);
        return scaleBitmap(bitmap, matrix);
    }


    /**
     * 传入bitmap与变换信息，创建一个可绘制的Drawable对象，该对象将指定的图片按矩阵缩放
     *
     * @param bitmap 需要进行缩放的位图
     * @param matrix 矩阵
     * @return 传入的bitmap进行缩放后的Drawable对象
     */
    public final Drawable scaleBitmap(Bitmap bitmap, Matrix matrix)
    {
        /**
         * 根据给定的矩形区域 source和设定宽度高度信息，按照matrix变换创建一个新的位图
         */
        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // Passing Resources gives the drawable the display density used for sizing.
        Drawable drawable = new BitmapDrawable(context.getResources(), newBitmap);

        //释放掉旧的图片
        if (bitmap.hashCode() != newBitmap.hashCode())
        {
            // Bitmap.createBitmap can return the source itself when the matrix changes nothing,
            // for example a zoom of 1 on both axes. Recycling it then would leave the drawable
            // holding a recycled bitmap, so the source is freed only when a separate copy was
            // made. The hashCode comparison serves as that identity test.
            bitmap.recycle();
        }
        return drawable;
    }
}
