package hms.util;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Number helpers.
 */
public final class MathUtil {

    private MathUtil() {
    }

    /** A random int from origin (inclusive) to bound (exclusive). */
    public static int nextInt(int origin, int bound) {
        return ThreadLocalRandom.current().nextInt(origin, bound);
    }
}
