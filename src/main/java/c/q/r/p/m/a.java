package c.q.r.p.m;

/**
 * Has no members; b_2 is the implementation in this package.
 */
public interface a {
}
