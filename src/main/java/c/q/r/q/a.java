package c.q.r.q;

import androidx.work.impl.workers.ConstraintTrackingWorker;

public class a implements Runnable {
    public final ConstraintTrackingWorker c;
    public final d.c.c.a.a.a b;

    public a(ConstraintTrackingWorker worker, d.c.c.a.a.a future) {
        c = worker;
        b = future;
    }

    @Override
    public void run() {
        // h_2 is read and acted on while holding c.g, so no other block locked on g can
        // interleave.
        synchronized (c.g) {
            if (c.h_2) {
                c.b();
            } else {
                c.i_2.l(b);
            }
        }
    }
}
