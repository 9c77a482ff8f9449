/*
 * Kinds of release rule for a rule-based reservoir. Each constant pairs an internal name, used by
 * toString and fromName for stored text, with a message key whose localized text is what
 * getDisplayName and fromDisplayName work with.
 */
package hms.model.basin.reservoir;

import hms.Messages;

public enum ReservoirRuleType {

    MAXIMUM_RELEASE_MAIN("Maximum Release Main","RRB_RuleType_MaxReleaseMain"),
    MAXIMUM_RELEASE_AUXILIARY("Maximum Release Auxiliary","RRB_RuleType_MaxReleaseAux"),
    MINIMUM_RELEASE_MAIN("Minimum Release Main","RRB_RuleType_MinReleaseMain"),
    MINIMUM_RELEASE_AUXILIARY("Minimum Release Auxiliary","RRB_RuleType_MinReleaseAux"),
    MAX_RATE_FLOW_CHANGE("Maximum Rate Flow Change","RRB_RuleType_MaxRateFlowChange"),
    MAXIMUM_DOWNSTREAM_FLOW("Maximum Downstream Flow","RRB_RuleType_MaxDownstreamFlow"),
    MINIMUM_DOWNSTREAM_FLOW("Minimum Downstream Flow","RRB_RuleType_MinDownstreamFlow"),
    SPECIFIED_DOWNSTREAM_FLOW("Specified Downstream Flow","RRB_RuleType_SpecifiedDownstreamFlow"),
    SPECIFIED_RELEASE_MAIN("Specified Release Main","RRB_RuleType_SpecifiedReleaseMain"),
    SPECIFIED_RELEASE_AUXILIARY("Specified Release Auxiliary","RRB_RuleType_SpecifiedReleaseAux"),

    UNDEFINED("Undefined","RRB_RuleType_Undefined");

    private final String _internalName;

    private final String _displayStringKey;
    private ReservoirRuleType(String name, String displayStringKey) {
        _internalName = name;
        _displayStringKey = displayStringKey;
    }

    public String toString() {
        return _internalName;
    }

    /**
     * Compares the internal name ignoring case, e.g. "maximum rate flow change" gives
     * MAX_RATE_FLOW_CHANGE; a null or unknown name gives UNDEFINED rather than an exception.
     */
    public static ReservoirRuleType fromName(String name) {
        ReservoirRuleType[] types = ReservoirRuleType.values();
        for (ReservoirRuleType type : types) {
            if ( type.toString().equalsIgnoreCase(name) )
                return type;
        }
        return UNDEFINED;
    }

    public String getDisplayName() {
        return Messages.getString(_displayStringKey);
    }

    /**
     * Matches against the localized text, so the result follows the message bundle in use; the
     * first constant in declaration order whose text matches wins, and no match gives UNDEFINED.
     */
    public static ReservoirRuleType fromDisplayName(final String name) {
        ReservoirRuleType[] methods = ReservoirRuleType.values();
        for( ReservoirRuleType method : methods ) {
            if( method.getDisplayName().equalsIgnoreCase(name) ) {
                return method;
            }
        }
        return UNDEFINED;
    }
}
