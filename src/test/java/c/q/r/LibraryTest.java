package c.q.r;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import c.q.r.p.m.b_2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void mainExecutorRunsOnMainLooperAndWrappedExecutorKeepsOrder() {
        List<Runnable> handed = new ArrayList<>();
        b_2 executors = new b_2(handed::add);
        List<Object> ran = new ArrayList<>();
        executors.c.execute(() -> ran.add(Looper.myLooper()));
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Looper.getMainLooper()), ran);

        ran.clear();
        for (int i = 0; i < 3; i++) {
            int n = i;
            executors.a.execute(() -> ran.add(n));
        }
        // one task at a time reaches the given executor, the next only when the last has run
        assertEquals(1, handed.size());
        while (!handed.isEmpty()) {
            handed.remove(0).run();
        }
        assertEquals(List.of(0, 1, 2), ran);
    }

    @Test
    public void workerRunnableRetriesWhenUnmetElseSetsFuture() {
        d.c.c.a.a.a future = new d.c.c.a.a.a() { };
        ConstraintTrackingWorker unmet = new ConstraintTrackingWorker();
        unmet.h_2 = true;
        new c.q.r.q.a(unmet, future).run();
        assertTrue(unmet.retry);
        assertNull(unmet.i_2.future);

        ConstraintTrackingWorker met = new ConstraintTrackingWorker();
        new c.q.r.q.a(met, future).run();
        assertFalse(met.retry);
        assertSame(future, met.i_2.future);
    }
}
