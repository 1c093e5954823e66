package androidx.work.impl.utils.taskexecutor;

/**
 * Has no members; WorkManagerTaskExecutor is the implementation in this package.
 */
public interface TaskExecutor {
}
