// Stand-in for a library's serial executor (obfuscated c.q.r.p.h), which c.q.r.p.m.b_2 wraps around
// a given executor: tasks go to that executor one at a time, in the order they were given.
package c.q.r.p;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public class h implements Executor {
    private final Executor executor;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;

    public h(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(final Runnable runnable) {
        tasks.add(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        if (active == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
