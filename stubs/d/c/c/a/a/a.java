// Stand-in for a future type kept under the obfuscated name d.c.c.a.a.a (a ListenableFuture-like
// interface), which c.q.r.q.a hands to ConstraintTrackingWorker's future. No member of it is called.
package d.c.c.a.a;

public interface a {
}
