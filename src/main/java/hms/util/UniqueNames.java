package hms.util;

import java.util.function.Predicate;
import java.util.logging.Logger;

/**
 * Static methods for generating unique names independent of specific collections of items.
 *
 */
public class UniqueNames {
    private static final Logger logger = Logger.getLogger(UniqueNames.class.getName());

    private UniqueNames() {
        // Not intended to be instantiated.
    }

    /**
     * Provided a target name, attempts to generate a unique name.
     * <p>
     * Appends " - Copy (n)" to target name until finds unique name.
     * <p>
     * Unlike generateUniqueCountName, first tries the target name itself.
     *
     * @param targetName        Desired name.
     * @param isNameAvailable   Predicate that returns true if the name is currently not in use.
     * @return                  Unique name, or an empty string if none was found.
     */
    public static String generateUniqueCopyName(String targetName, Predicate<String> isNameAvailable) {
        // If desired name is available, just use it
        if (isNameAvailable.test(targetName)) {
            return targetName;
        }

        // Add " - Copy" to desired name
        String targetNameCopy = targetName + " - Copy";
        if (isNameAvailable.test(targetNameCopy)) {
            return targetNameCopy;
        }

        // Add " - Copy (n)" to desired node name
        for (int i = 2; i < 999; i++) {
            String strN = targetName + " - Copy (" + i + ")";
            if (isNameAvailable.test(strN)) {
                return strN;
            }
        }

        logger.warning("Failed to generate unique name");
        // The empty string marks that all candidates were taken, so callers must check for it
        // before using the name.
        return "";
    }

    /**
     * Provided a target name, attempts to generate a unique name.
     * <p>
     * Appends " n" to target name until finds unique name.
     *
     * @param targetName        Desired name.
     * @param isNameAvailable   Predicate that returns true if the name is currently not in use.
     * @return                  Unique name, or an empty string if none was found.
     */
    public static String generateUniqueCountName(String targetName, Predicate<String> isNameAvailable) {

        // Starts at " 1" and never tries targetName alone. Gives up after " 998".
        for (int i = 1; i < 999; i++) {

            String strN = targetName + " " + i;
            if (isNameAvailable.test(strN)) {
                return strN;
            }
        }

        logger.warning("Failed to generate unique name with count suffix");
        return "";
    }


}
