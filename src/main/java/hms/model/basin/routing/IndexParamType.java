/*
 * Enumerates the index parameter choices for Muskingum-Cunge routing, plus a fallback. Each
 * constant pairs an internal name, which toString returns, with a message key that getDisplayName
 * resolves through Messages. Both lookups scan values() case-insensitively and return UNSPECIFIED
 * when nothing matches, so callers never receive null.
 */
package hms.model.basin.routing;

import hms.Messages;

public enum IndexParamType
{
    INDEX_CELERITY("Index Celerity", "Global_MCunge_IndexCelerity"),
                    
    INDEX_FLOW("Index Flow", "Global_MCunge_IndexFlow"),
    
    UNSPECIFIED("Unspecified", "UndefinedParameterKey");

    private String _internalName;


    private String _displayStringKey;

    IndexParamType(String internalName, String displayStringKey) {

        _internalName = internalName;
        _displayStringKey = displayStringKey;

    }

    @Override
    public String toString() {
        return _internalName;
    }

    public String getDisplayName() {
        return Messages.getText(_displayStringKey);
    }

    /**
     * Matching runs against the resolved message text, so the result depends on the text Messages
     * currently returns for each key; UNSPECIFIED itself can match its own display text.
     */
    public static IndexParamType fromDisplayName(String name) {
        IndexParamType[] types = IndexParamType.values();

        for (IndexParamType t : types) {
            if (t.getDisplayName().equalsIgnoreCase(name)) {
                return t;
            }

        }

        return IndexParamType.UNSPECIFIED;
    }

    /**
     * Matches the internal name, for example "index flow" returns INDEX_FLOW; a null or unknown
     * name falls through to UNSPECIFIED.
     */
    public static IndexParamType fromInternalName(String name) {

        IndexParamType[] types = IndexParamType.values();

        for (IndexParamType t : types) {
            if (t.toString().equalsIgnoreCase(name)) {
                return t;
            }

        }

        return IndexParamType.UNSPECIFIED;
    }


}
