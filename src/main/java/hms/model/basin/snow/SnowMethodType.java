/*
 * Lists the choices for a snow method, each pairing an internal label with a message key used to
 * look up its display name. The two static lookups compare without regard to case against the
 * label or the display name and return UNDEFINED when nothing matches; UNDEFINED is the only
 * choice reported as inactive.
 */
package hms.model.basin.snow;

import hms.Messages;
import hms.model.Choice;

/**
 * An enumeration of supported snow method types.
 */
public enum SnowMethodType implements Choice {

    ANNUAL_PATTERN("Annual Pattern", "DMRAnnualPattern"),
    ATI_FUNCTION("ATI Function", "DMRAtiFunction"),
    FIXED_VALUE("Fixed Value","DMRFixedValue"),
    UNDEFINED("Undefined","UndefinedValueKey");

    
	private String _displayStringKey; 
	private String _internalString; 
	
	private SnowMethodType(String internalString, String displayStringKey){
		_internalString = internalString;
		_displayStringKey = displayStringKey;
	}
	
    public String getDisplayName() {
		return Messages.getString(_displayStringKey);
	}

	@Override
	public String getLabel() {
		return _internalString;
	}

	@Override
	public boolean isActive() {
		return this != UNDEFINED;
	}

	/**
	 * A null or unknown label yields UNDEFINED.
	 */
	public static SnowMethodType fromInternalString(String internalString){
		
		for(SnowMethodType type : SnowMethodType.values()){
			if(type.getLabel().equalsIgnoreCase(internalString)){
				return type;
			}
		}
		return UNDEFINED;
	}
	
	
	/**
	 * Display names are fetched from Messages on each comparison, so matching follows the current
	 * message text.
	 */
	public static SnowMethodType fromDisplayString(String displayString){
		
		for(SnowMethodType type : SnowMethodType.values()){
			if(type.getDisplayName().equalsIgnoreCase(displayString)){
				return type;
			}
		}
		return UNDEFINED;
	}

    /** The display name, as the editors name it. */
    public String getDisplayString() {
        return getDisplayName();
    }
}
