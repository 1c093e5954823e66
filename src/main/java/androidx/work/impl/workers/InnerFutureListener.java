package androidx.work.impl.workers;

import androidx.work.ListenableWorker;

import com.google.common.util.concurrent.ListenableFuture;

public class InnerFutureListener implements Runnable {
    public final ConstraintTrackingWorker worker;
    public final ListenableFuture<ListenableWorker.Result> innerFuture;

    public InnerFutureListener(ConstraintTrackingWorker worker, ListenableFuture<ListenableWorker.Result> innerFuture) {
        this.worker = worker;
        this.innerFuture = innerFuture;
    }

    @Override
    public void run() {
        // mAreConstraintsUnmet is read and acted on while holding mLock, so no other block locked
        // on mLock can interleave.
        synchronized (worker.mLock) {
            if (worker.mAreConstraintsUnmet) {
                // Constraints became unmet, so innerFuture's result is ignored and the work is
                // retried.
                worker.setFutureRetry();
            } else {
                // mFuture completes with whatever innerFuture completes with, including
                // cancellation.
                worker.mFuture.setFuture(innerFuture);
            }
        }
    }
}
