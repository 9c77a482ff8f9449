/*
 * Defines the two lag choices for the S-graph transform, each with a stored name and a message
 * key, and converts between constants and their stored names, translated names or full labels.
 */
package hms.model.basin.transform;

import hms.Messages;
import java.util.HashMap;
import java.util.Map;

public enum SGraphLagMethod {
    SPECIFIED("Specified", "TSG_LagMethod_Standard"),
    MARICOPA("Maricopa", "TSG_LagMethod_Regression");

    private final String name;
    private final String displayName;

    /**
     * Keyed by toString(), the stored name; fromName returns null for unknown or differently cased
     * names.
     */
    private static final Map<String, SGraphLagMethod> _nameMap = new HashMap<>();

    static {
        for (SGraphLagMethod gbl : values()) {
            _nameMap.put(gbl.toString(), gbl);
        }
    }

    SGraphLagMethod(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public static SGraphLagMethod fromName(String name) {
        return _nameMap.get(name);
    }

    public String getLocalizedName() {
        return Messages.getText(displayName);
    }

    /**
     * Built as the transform's display name, " : ", then the translated key; fromFullLabel
     * compares against this same string.
     */
    public String getFullLabel() {
        return TransformMethod.S_GRAPH_TRANSFORM.getDisplayName() + " : " + Messages.getText(displayName);
    }

    /**
     * Matches translated text ignoring case; unmatched or null input falls back to SPECIFIED,
     * unlike fromName.
     */
    public static SGraphLagMethod fromLocalizedName(String name) {
        for (SGraphLagMethod gbl : values()) {
            if (gbl.getLocalizedName().equalsIgnoreCase(name)) {
                return gbl;
            }
        }
        return SPECIFIED;
    }

    public static SGraphLagMethod fromFullLabel(String label) {
        for (SGraphLagMethod gbl : values()) {
            if (gbl.getFullLabel().equalsIgnoreCase(label)) {
                return gbl;
            }
        }
        return SPECIFIED;
    }

    /**
     * Returns the stored name rather than the constant identifier, so _nameMap keys come from
     * here.
     */
    @Override
    public String toString() {
        return name;
    }
}
