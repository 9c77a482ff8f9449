/*
 * Tells whether the JVM reports Windows, by substring match on os.name.
 */
package hms.util;

public class OperatingSystem {

    private static final String osName = System.getProperty("os.name").toLowerCase();

    public static boolean isWindows() {
        return osName.contains("win");
    }
}
