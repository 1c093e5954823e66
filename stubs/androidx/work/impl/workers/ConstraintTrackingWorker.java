// Stand-in for the obfuscated build of androidx.work's ConstraintTrackingWorker that c.q.r.q.a runs
// over (the real class has no members g, h_2, i_2, and no served package holds this one): g is the
// lock, h_2 says the constraints are unmet, b() gives up with a retry, i_2 is the settable future
// whose l(future) takes the future it is handed.
package androidx.work.impl.workers;

public class ConstraintTrackingWorker {
    public final Object g = new Object();
    public boolean h_2;
    public final SettableFuture i_2 = new SettableFuture();
    public boolean retry;

    public void b() {
        retry = true;
    }

    public static class SettableFuture {
        public d.c.c.a.a.a future;

        public boolean l(d.c.c.a.a.a future) {
            this.future = future;
            return true;
        }
    }
}
