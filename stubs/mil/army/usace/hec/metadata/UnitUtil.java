// Stand-in for mil.army.usace.hec.metadata.UnitUtil (outside library, not served): unit-system checks.
package mil.army.usace.hec.metadata;

public final class UnitUtil {
    private UnitUtil() {
    }

    /** 1 (U.S. customary) and 2 (SI) are unit systems; anything else is not. */
    public static boolean isValidUnitsSystem(int unitSystem) {
        return unitSystem == 1 || unitSystem == 2;
    }
}
