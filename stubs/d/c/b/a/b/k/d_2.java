// Stand-in for a library's logging helper under the obfuscated name d.c.b.a.b.k.d_2, which
// TextUtil.toRemoteException calls to log a failure with its cause.
package d.c.b.a.b.k;

import android.util.Log;

public class d_2 {
    public static void j1(String message, Throwable cause) {
        Log.e("TEST", message, cause);
    }
}
