// Stand-in for a library's binder interface under the obfuscated name d.c.b.a.c.a, with its stub
// a_2 whose p0 is the AIDL asInterface: TextUtil.readBinderInterface reads it from a parcel.
package d.c.b.a.c;

import android.os.IBinder;
import android.os.IInterface;

public interface a extends IInterface {

    class a_2 {
        public static a p0(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface("d.c.b.a.c.a");
            if (local instanceof a) {
                return (a) local;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements a {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
