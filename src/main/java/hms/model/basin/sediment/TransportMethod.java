package hms.model.basin.sediment;

import hms.Messages;

/**
 * Sediment transport methods supported by the program.
 */
public enum TransportMethod {

    /**
     * The Ackers White transport formula.
     */
    ACKERS_WHITE("Ackers White", "BasinSed_Potential_AckersWhite"),

    /**
     * The Engelund Hansen Transport Formula.
     */
    ENGELUND_HANSEN("Engelund Hansen", "BasinSed_Potential_EnglundHansen"),

    /**
     * The Krone Partheniades method.
     */
    KRONE_PARTHENAIDES("Krone Partheniades", "BasinSed_Cohesive_KroneParthenaides"),

    /**
     * The Laursen Copeland transport formula.
     */
    LAURSEN_COPELAND("Laursen Copeland", "BasinSed_Potential_LaursenCopeland"),

    /**
     * The Meyer Peter Mueller transport formula.
     */
    MEYER_PETER_MUELLER("Meyer Peter Mueller", "BasinSed_Potential_MeyerPeterMuller"),

    /**
     * No sediment transport.
     */
    NONE("None", "BasinSed_Potential_None"),

    /**
     * The sediment delivery ratio method.
     */
    SDR("Sediment Delivery Ratio", "BasinSed_Potential_SDR"),

    /**
     * The Toffaleti method of determining sediment transport potential.
     */
    TOFFALETI("Toffaleti", "BasinSed_Potential_Toffaleti"),

    /**
     * The Wilcock transport formula.
     */
    WILCOCK("Wilcock", "BasinSed_Potential_Wilcock"),

    /**
     * The Yang transport formula.
     */
    YANG("Yang", "BasinSed_Potential_Yang"),

    /**
     * No transport method has been specified.
     */
    UNSPECIFIED("Unspecified", "Unspecified");

    /**
     * The transport method's name.
     */
    private final String _name;

    /**
     * Key of the transport method's localized name.
     */
    private final String _displayId;

    /**
     * Private constructor.
     *
     * @param displayName Transport method name.
     * @param inputId Key of the localized name.
     */
    TransportMethod(final String displayName, final String inputId) {
        // The display name is used by toString and fromName; the key is used by getLocalizedId and
        // fromDisplayId.
        this._name = displayName;
        this._displayId = inputId;
    }

    /**
     * Returns the transport method's name.
     *
     * @return The name.
     */
    @Override
    public String toString() {
        return this._name;
    }

    /**
     * Returns the transport method's localized name.
     *
     * @return Localized name.
     */
    public String getLocalizedId() {
        // Each call looks up the key again, so matching follows the current message set.
        return Messages.getString(this._displayId);
    }

    /**
     * Retrieves the transport method by its localized name.
     *
     * @param text String containing a string representation to match.
     * @return Matching enumeration constant, <code>NONE</code> if the text is null, or <code>UNSPECIFIED</code> if no match.
     */
    public static TransportMethod fromDisplayId(final String text) {
        TransportMethod result = null;

        if (text == null) {
            // Null text maps to NONE, while any unmatched non-null text maps to UNSPECIFIED.
            result = TransportMethod.NONE;
        } else {
            for (TransportMethod value : TransportMethod.values()) {
                // Case-insensitive comparison, and the first match in declaration order wins.
                if (value.getLocalizedId().equalsIgnoreCase(text)) {
                    result = value;
                    break;
                }
            }

            result = ((result == null) ? TransportMethod.UNSPECIFIED : result);
        }

        return result;
    }

    /**
     * Retrieves the sediment transport potential method by its name.
     *
     * @param text String containing a string representation to match.
     * @return Matching enumeration constant, or <code>UNSPECIFIED</code> if no match.
     */
    public static TransportMethod fromName(final String text) {
        // Null text matches nothing, so it returns UNSPECIFIED, unlike fromDisplayId.
        TransportMethod result = UNSPECIFIED;

        for (int i = 0; i < TransportMethod.values().length; i++) {
            if (TransportMethod.values()[i].toString().equalsIgnoreCase(text)) {
                result = TransportMethod.values()[i];
                break;
            }
        }

        // alternate spelling
        if ("Krone Parthenaides".equals(text)) {
            result = KRONE_PARTHENAIDES;
        }

        return result;
    }
}
