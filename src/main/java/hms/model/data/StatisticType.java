package hms.model.data;

import hms.Messages;

/**
 * Each constant pairs an internal name with a localized display name. The internal name is
 * returned by toString and matched by fromInternalName. The display name is read through Messages
 * when the enum initializes.
 */
public enum StatisticType {

    MEAN                ("Mean", Messages.getText("PE3_M_Mean")),
    MINIMUM             ("Minimum", Messages.getText("PE3_M_Minimum")),
    MAXIMUM             ("Maximum", Messages.getText("PE3_M_Maximum")),
    MEAN_PLUS_STD_DEV   ("Mean Plus Std Dev", Messages.getText("PE3_M_MeanPlusStdDev")),
    MEAN_MINUS_STD_DEV  ("Mean Minus Std Dev", Messages.getText("PE3_M_MeanMinusStdDev")),
    UNMODIFIED          ("Unmodified", Messages.getText("PE3_M_Unmodified"));

    private String _internalName;
    private String _displayName;

    /**
     * @param internalName the name used by this class
     * @param displayName the display name for this class
     */
    private StatisticType(String internalName, String displayName) {
        _internalName = internalName;
        _displayName = displayName;
    }
    
    /**
     * @return the internal name of this StatisticType
     */
    @Override
    public String toString() {
        return _internalName;
    }

    /**
     * @return the display name of this StatisticType
     */
    public String getDisplayName() {
        return _displayName;
    }
    /**
     * Retrieve a StatisticType based on the internal name
     * @param name internal name to match
     * @return the StatisticType that matches 'name', or UNMODIFIED
     */
    public static StatisticType fromInternalName(String name){
        StatisticType[] types = StatisticType.values();
        for(int i = 0; i < types.length; i++){
            if(types[i].toString().equalsIgnoreCase(name)){
                return types[i];
            }
        }
        // Unknown names and null both fall back to UNMODIFIED. A caller cannot tell a real
        // "Unmodified" from an unrecognized name.
        return UNMODIFIED;
    }

    /**
     * Retrieve a StatisticType based on the display name
     * @param displayName display name to match
     * @return the StatisticType that matches 'displayName', or UNMODIFIED
     */
    public static StatisticType fromDisplayName(String displayName){
        // Matching ignores case but uses the localized display names, so the result depends on the
        // active message texts.
        StatisticType[] types = StatisticType.values();
        for(int i = 0; i < types.length; i++){
            if(types[i].getDisplayName().equalsIgnoreCase(displayName)){
                return types[i];
            }
        }
        return UNMODIFIED;
    }
}
