package c.q.r.p.m;

import android.os.Handler;
import android.os.Looper;

import c.q.r.p.h;

import java.util.concurrent.Executor;

public class b_2 implements a {
    public final Handler b = new Handler(Looper.getMainLooper());
    // Runs tasks on the main thread through the handler.
    public final Executor c = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            b_2.this.b.post(runnable);
        }
    };
    public final Executor a;

    /**
     * a holds the given executor wrapped in h; only c runs tasks on the main thread.
     */
    public b_2(Executor executor) {
        a = new h(executor);
    }
}
