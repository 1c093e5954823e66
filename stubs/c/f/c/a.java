// Stand-in for a support library's get-a-drawable-by-id (ContextCompat.getDrawable), kept by the
// first commit under its obfuscated name c.f.c.a.a; DrawableCache loads its background with it.
package c.f.c;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a {
    public static Drawable a(Context context, int id) {
        return context.getDrawable(id);
    }
}
