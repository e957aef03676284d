package testsupport;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The app installs crash reporters (Bugly, Umeng) as the JVM's default uncaught-exception handler,
 * and they end the process after reporting. The tests of a class share one JVM, so after each test
 * the handler is set back to one that prints the exception and leaves the JVM running.
 */
public class UncaughtExceptionGuard extends RunListener {

    private static final Thread.UncaughtExceptionHandler PRINT = (thread, e) -> {
        System.err.println("Uncaught exception in thread " + thread.getName() + ":");
        e.printStackTrace();
    };

    @Override
    public void testRunStarted(Description description) {
        Thread.setDefaultUncaughtExceptionHandler(PRINT);
    }

    @Override
    public void testFinished(Description description) {
        Thread.setDefaultUncaughtExceptionHandler(PRINT);
    }
}
