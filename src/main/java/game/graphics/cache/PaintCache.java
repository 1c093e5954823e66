/*
 * Builds ScaledPaint objects on demand by numeric id and caches them in a SparseArray, so callers
 * that ask for the same id share one paint. Each case sets colour values through the constructor
 * and may add text alignment, an ARGB override and a stroke style. Id 36 is built fresh on every
 * call, and ids with no case yield null.
 */
package game.graphics.cache;

import android.graphics.Paint;
import android.util.SparseArray;

import com.game.core.GameBean;

import app.render.ScaledPaint;

/**
 * 组件画笔的缓存
 */
public class PaintCache
{

    /**
     * The instances are shared, so changing a paint returned for a cached id changes it for every
     * caller of that id.
     */
    public SparseArray<ScaledPaint> cache;


    public PaintCache(GameBean bean)
    {

        cache = new SparseArray<>();
    }




    /**
     * 按编号获取画笔，创建后放入缓存（未定义的编号缓存null）
     */
    public ScaledPaint getPaint(int id)
    {
        // get returns null both for absent ids and for ids stored as null, so ids with no case run
        // the switch again and re-store null on every call.
        ScaledPaint p = cache.get(id);

        if (p == null)
        {
            switch (id)
            {
                case 1:
                    p = new ScaledPaint(255, 19, 171, 181);
                    break;
                case 2:
                    p = new ScaledPaint(255,0,0,0,72);
                    p.setTextAlign(Paint.Align.CENTER);
                    break;
                case 3:
                    p = new ScaledPaint(255, 107, 165, 15);
                    p.color = 1;
                    break;
                case 4:
                    p = new ScaledPaint(255,255,255,255,60);
                    p.setTextAlign(Paint.Align.CENTER);
                    break;
                case 5:
                    p = new ScaledPaint(255, 190, 27, 65);
                    p.color = 1;
                    break;
                case 6:
                    p = new ScaledPaint(255,255,255,255,60);
                    p.setTextAlign(Paint.Align.CENTER);
                    break;
                case 7:
                    p = new ScaledPaint(155, 0, 0, 0);
                    break;
                case 8:
                    p = new ScaledPaint(255, 0, 0, 0);
                    break;
                case 9:
                    p =new ScaledPaint(255,0,0,0,40);
                    p.setTextAlign(Paint.Align.RIGHT);
                    break;
                case 10:
                    p = new ScaledPaint(255,0,0,0,110);
                    p.setTextAlign(Paint.Align.CENTER);
                    break;
                case 11:
                    p = new ScaledPaint(255,0,0,0,110);
                    p.setTextAlign(Paint.Align.CENTER);
                    // Case 11 differs from case 10 only in this opaque white colour and a 15-wide
                    // stroke, so it paints outlines instead of fills. Ids 14, 35, 40, 42 and 44
                    // follow the same pattern against 13, 34, 39, 41 and 43, with 44 using width
                    // 10.
                    p.setARGB(255,255,255,255);
                    p.setStyle(Paint.Style.STROKE);
                    p.setStrokeWidth(15);
                    break;
                case 12:
                    p = new ScaledPaint(255, 0, 0, 0);
                    break;
                case 13:
                    p = new ScaledPaint(255,0,0,0,90);
                    p.setTextAlign(Paint.Align.CENTER);
                    break;
                case 14:
                    p = new ScaledPaint(255,0,0,0,90);
                    p.setTextAlign(Paint.Align.CENTER);
                    p.setARGB(255,255,255,255);
                    p.setStyle(Paint.Style.STROKE);
                    p.setStrokeWidth(15);
                    break;

                //透明度依次递减
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                    // Alpha falls by 30 per id: 23 gives 255, 24 gives 225, and 30 gives 255 -
                    // 30*7 = 45.
                    p = new ScaledPaint(255 -30*(id-23), 0, 0, 0);
                    break;
                case 31:
                    p = new ScaledPaint(255,255,255,255,50);
                    p.setTextAlign(Paint.Align.LEFT);
                    break;
                case 33:
                    p = new ScaledPaint(255,0,0,0,70);
                    p.setTextAlign(Paint.Align.CENTER);
                    break;
                case 34:
                    p = new ScaledPaint(255,0,0,0,30);
                    p.setTextAlign(Paint.Align.RIGHT);
                    break;
                case 35:
                    p = new ScaledPaint(255,0,0,0,30);
                    p.setTextAlign(Paint.Align.RIGHT);
                    p.setARGB(255,255,255,255);
                    p.setStyle(Paint.Style.STROKE);
                    p.setStrokeWidth(15);
                    break;
                case 36:
                    //此画笔不放入缓存
                    p=new ScaledPaint(255,255,255,255,70);
                    p.setTextAlign(Paint.Align.RIGHT);
                    // Returning early skips the put below, so each caller gets its own paint and
                    // can change it without affecting anyone else's.
                    return p;
                case 37:
                    p = new ScaledPaint(255,0,0,255,70);
                    p.setTextAlign(Paint.Align.CENTER);
                    break;
                case 38:
                    p = new ScaledPaint(255,255,0,0,70);
                    p.setTextAlign(Paint.Align.CENTER);
                    break;
                case 39:
                    p = new ScaledPaint(255,0,0,0,70);
                    p.setTextAlign(Paint.Align.CENTER);
                    break;
                case 40:
                    p = new ScaledPaint(255,0,0,0,70);
                    p.setTextAlign(Paint.Align.CENTER);
                    p.setARGB(255,255,255,255);
                    p.setStyle(Paint.Style.STROKE);
                    p.setStrokeWidth(15);
                    break;
                case 41:
                    p = new ScaledPaint(255,0,0,0,100);
                    p.setTextAlign(Paint.Align.CENTER);
                    break;
                case 42:
                    p = new ScaledPaint(255,0,0,0,100);
                    p.setTextAlign(Paint.Align.CENTER);
                    p.setARGB(255,255,255,255);
                    p.setStyle(Paint.Style.STROKE);
                    p.setStrokeWidth(15);
                    break;
                case 43:
                    p = new ScaledPaint(255,0,0,0,80);
                    p.setTextAlign(Paint.Align.CENTER);
                    break;
                case 44:
                    p = new ScaledPaint(255,0,0,0,80);
                    p.setTextAlign(Paint.Align.CENTER);
                    p.setARGB(255,255,255,255);
                    p.setStyle(Paint.Style.STROKE);
                    p.setStrokeWidth(10);
                    break;
                case 45:
                    p = new ScaledPaint(255,255,255,255);
                    break;
                // p stays null here, so ids such as 0, 15 to 22, 32 or anything above 45 return
                // null and callers must check for it.
                default:
                    break;
            }

            // This also runs when p is null and stores a null entry.
            this.cache.put(id, p);
        }

        return p;
    }
}
