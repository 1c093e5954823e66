/*
 * Tests two WorkManager internals under Robolectric. First, WorkManagerTaskExecutor: its
 * main-thread executor posts tasks to the main looper, and its background executor hands tasks to
 * the wrapped executor one at a time. Second, InnerFutureListener: it settles a
 * ConstraintTrackingWorker's future with retry when the worker is flagged unmet, and otherwise
 * passes on the inner future's result. Each test builds its own executors, futures and workers, so
 * nothing is shared between them.
 */
package androidx.work.impl.workers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.futures.SettableFuture;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    @Test
    public void mainExecutorRunsOnMainLooperAndWrappedExecutorKeepsOrder() {
        // Collects what the background executor hands on, so the test can run each task itself and
        // control when it runs.
        List<Runnable> handed = new ArrayList<>();
        WorkManagerTaskExecutor executors = new WorkManagerTaskExecutor(handed::add);
        List<Object> ran = new ArrayList<>();
        // Records the looper of the thread that runs the task, to show the task ran on the main
        // thread.
        executors.mMainThreadExecutor.execute(() -> ran.add(Looper.myLooper()));
        assertTrue(ran.isEmpty());
        // Nothing runs until the main looper is idled, which is why ran was still empty on the
        // line before.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Looper.getMainLooper()), ran);

        ran.clear();
        for (int i = 0; i < 3; i++) {
            int n = i;
            executors.mBackgroundExecutor.execute(() -> ran.add(n));
        }
        // one task at a time reaches the given executor, the next only when the last has run
        assertEquals(1, handed.size());
        // Running one handed task lets the wrapper hand over the next, so this loop drains all
        // three tasks in submission order.
        while (!handed.isEmpty()) {
            handed.remove(0).run();
        }
        assertEquals(List.of(0, 1, 2), ran);
    }

    @Test
    public void listenerRetriesWhenUnmetElseHandsOnTheInnerResult() throws Exception {
        SettableFuture<ListenableWorker.Result> inner = SettableFuture.create();
        ConstraintTrackingWorker unmet = worker();
        // With the flag set, the listener settles the future with retry and never reads the inner
        // future, which is still unset here.
        unmet.mAreConstraintsUnmet = true;
        new InnerFutureListener(unmet, inner).run();
        assertTrue(unmet.mFuture.isDone());
        assertEquals(ListenableWorker.Result.retry(), unmet.mFuture.get());

        ConstraintTrackingWorker met = worker();
        // Without the flag, the worker's future stays open until the inner future completes, and
        // then takes its value.
        new InnerFutureListener(met, inner).run();
        assertFalse(met.mFuture.isDone());
        inner.set(ListenableWorker.Result.success());
        assertEquals(ListenableWorker.Result.success(), met.mFuture.get());
    }

    private static ConstraintTrackingWorker worker() {
        // Runnable::run is passed as the executor, so anything given to it runs at once on the
        // calling thread.
        return new ConstraintTrackingWorker(RuntimeEnvironment.getApplication(), new WorkerParameters(
                UUID.randomUUID(), Data.EMPTY, List.of(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run,
                null, null, null, null));
    }
}
