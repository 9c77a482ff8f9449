/*
 * Lists the selectable aspect-reduction methods. Each constant pairs an internal label, used for
 * lookups from stored text, with a message key that Messages resolves for display. UNDEFINED is
 * the fallback that both lookups return and the only inactive value.
 */
package hms.model.met.radiation;

import hms.Messages;
import hms.model.Choice;

public enum AspectReductionType implements Choice {

    DUFFIE_AND_BECKMAN_1991("DuffieAndBeckman1991", "DuffieAndBeckman1991_ID"),
    UNDEFINED("Undefined", "Undefined_ID");

    private final String name;
    private final String displayID;

    AspectReductionType(String name, String id) {
        this.name = name;
        this.displayID = id;
    }

    public String displayName() {
        return Messages.get(displayID);
    }

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public boolean isActive() {
        return this != UNDEFINED;
    }

    /**
     * Matches the internal label ignoring case, so "duffieandbeckman1991" finds
     * DUFFIE_AND_BECKMAN_1991; null or unknown text yields UNDEFINED instead of throwing.
     */
    public static AspectReductionType fromInternalString(String name) {
        for (AspectReductionType type : AspectReductionType.values()) {
            if (type.getLabel().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNDEFINED;
    }

    /**
     * Compares against the localized text from Messages, so the result depends on the message set
     * that is loaded.
     */
    public static AspectReductionType fromDisplayName(String name) {
        for (AspectReductionType type : AspectReductionType.values()) {
            if (type.displayName().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return UNDEFINED;
    }
}
