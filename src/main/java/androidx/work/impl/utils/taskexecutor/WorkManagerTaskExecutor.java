package androidx.work.impl.utils.taskexecutor;

import android.os.Handler;
import android.os.Looper;

import androidx.work.impl.utils.SerialExecutor;

import java.util.concurrent.Executor;

public class WorkManagerTaskExecutor implements TaskExecutor {
    public final Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    // Runs tasks on the main thread through the handler.
    public final Executor mMainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            // post only queues the runnable on the main looper, so the task runs after the current
            // main-thread work even when execute is called from the main thread.
            mMainThreadHandler.post(runnable);
        }
    };
    public final Executor mBackgroundExecutor;

    /**
     * mBackgroundExecutor holds the given executor wrapped in SerialExecutor; only
     * mMainThreadExecutor runs tasks on the main thread.
     */
    public WorkManagerTaskExecutor(Executor executor) {
        mBackgroundExecutor = new SerialExecutor(executor);
    }
}
