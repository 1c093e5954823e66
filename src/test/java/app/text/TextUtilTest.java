package app.text;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextUtilTest {

    @Test
    public void readBinderInterfaceWrapsTheBinderAndRecyclesTheParcel() {
        Binder binder = new Binder();
        Parcel parcel = Parcel.obtain();
        parcel.writeStrongBinder(binder);
        // Writing leaves the position after the binder, so the parcel is rewound or the read would
        // find nothing there.
        parcel.setDataPosition(0);
        assertSame(binder, TextUtil.readBinderInterface(parcel).asBinder());
        // a recycled parcel goes back to the pool and is handed out again
        assertSame(parcel, Parcel.obtain());
    }
}
