package hms.model.met.gridded;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * HMR 52 parameters
 */
public enum Hmr52Parameter implements Descriptor {

    /**
     * The third argument is the order index returned by getIndex. It does not follow declaration
     * order, no constant uses 2 or 5, and UNDEFINED uses -1.
     */
    CENTER_X_COORD("Storm Center X-coordinate", "HMR52_XCoord_L", 3),
    CENTER_Y_COORD("Storm Center Y-coordinate", "HMR52_YCoord_L", 4),

    PEAK_HOUR("Peak Hour", "HMR52_PeakHour", 8),
    PREFERRED_ORIENTATION("Preferred Orientation", "HMR52_PreferredOrientation_L", 7),
    RATIO_1_TO_6_HOUR("1 to 6-hour ratio", "HMR52_Ratio1to6_L", 6),
    STORM_AREA("Storm Area", "HMR52_StormArea_L", 0),
    STORM_ORIENTATION("Storm Orientation", "HMR52_StormOrientation_L", 1),
    UNDEFINED("Undefined", "UndefinedParameterKey", -1);
    
    /** Unique identifier for this parameter. */
    private String _internalName;
    private String _noBlanksName;
    /** String key for use with Messages to get the display name. */
    private String _displayStringKey;
    /** Index used to order this parameter. */
    private int _orderIndex;

    Hmr52Parameter(String name, String labelKey, int index) {
        _internalName = name;
        _displayStringKey = labelKey;
        _orderIndex = index;
        // The space-free name is computed once here and compared by fromName.
        _noBlanksName = FileUtil.removeSpaces(_internalName);
    }

	@Override
	public String getKey() {
		return _internalName;
	}	
    
    public String getNoBlanksName() {
        return _noBlanksName;
    }


    @Override
    public int getIndex() {
        return _orderIndex;
    }

    /**
     * Gets the display name for this parameter.

     * @param prependModelName if <code>true</code>, the parameter name will be
     *  prefixed with that of the model.
     * @return the name used to display this parameter to the user
     */
    @Override
    public String getLabel(boolean prependModelName) {
       String retName = "";
       
       if (prependModelName) {
          retName += Messages.getText("HMR52_Name") + " - ";
       }
       
       retName += Messages.getText(_displayStringKey);  
       
       return retName;
    }

    /**
     * Every constant, UNDEFINED included, reports the HMR_52 method.
     */
    @Override public ModelMethod getUnit() {
        return PrecipMethodType.HMR_52;
    }

    /**
     * Matches the space-free name ignoring case, so "peakhour" finds PEAK_HOUR. Unknown or null
     * names give UNDEFINED.
     */
    public static Hmr52Parameter fromName(String noBlanksName) {
        for (Hmr52Parameter param : Hmr52Parameter.values()) {
            if (param.getNoBlanksName().equalsIgnoreCase(noBlanksName)) {
                return param;
            }
        }

        return UNDEFINED;
    }
}
