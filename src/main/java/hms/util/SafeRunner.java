package hms.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs a piece of work from an event handler so that a failure is logged instead of reaching the
 * event thread.
 */
public final class SafeRunner {

    private static final Logger LOGGER = Logger.getLogger(SafeRunner.class.getName());

    private SafeRunner() {
    }

    public static void run(Runnable work) {
        try {
            work.run();
        } catch (RuntimeException ex) {
            LOGGER.log(Level.WARNING, ex, ex::getMessage);
        }
    }
}
