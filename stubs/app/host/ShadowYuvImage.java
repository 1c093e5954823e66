// Stand-in for android.graphics.YuvImage.compressToJpeg under Robolectric, the app's host, where the
// native JPEG encoder writes nothing and returns false. This shadow converts the NV21 frame (the only
// format the app uses) to RGB and compresses it with Bitmap.compress, which works in NATIVE graphics
// mode. Registered in src/test/resources/robolectric.properties (shadows=app.host.ShadowYuvImage).
package app.host;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage realImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        // Reads every image as NV21 and ignores getYuvFormat, while Android also encodes YUY2.
        byte[] data = realImage.getYuvData();
        int[] strides = realImage.getStrides();
        int frameSize = strides[0] * realImage.getHeight();
        int width = rectangle.width();
        int height = rectangle.height();
        int[] argb = new int[width * height];
        for (int j = 0; j < height; j++) {
            int row = rectangle.top + j;
            for (int i = 0; i < width; i++) {
                int col = rectangle.left + i;
                int y = data[row * strides[0] + col] & 0xFF;
                int uv = frameSize + (row >> 1) * strides[1] + (col & ~1);
                int v = (data[uv] & 0xFF) - 128;
                int u = (data[uv + 1] & 0xFF) - 128;
                int r = clamp(y + 1.402f * v);
                int g = clamp(y - 0.344f * u - 0.714f * v);
                int b = clamp(y + 1.772f * u);
                argb[j * width + i] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(float value) {
        return value < 0 ? 0 : (value > 255 ? 255 : (int) value);
    }
}
