/*
 * Names the one hypothetical-storm parameter set per subbasin, the storm depth. It gives the key,
 * display text and order it reports as a Descriptor, plus a lookup from a key back to a constant.
 * It follows the same pattern as StormParamType, with UNDEFINED for unknown keys.
 */
package hms.model.met.gridded;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * Parameters of the hypothetical storm that are specified per subbasin.
 */
public enum SubbasinParameter implements Descriptor{
	
	SUBBASIN_STORM_DEPTH("Depth","HypotheticalSubbasin_Depth_L", 1),
	UNDEFINED("Undefined","UndefinedParameterKey",-1);
	
	private final String internalName;	
	private final String notBlanksName;
	private final String displayStringKey; 
	private final int orderIndex;
	
	private SubbasinParameter(String name, String displayStringKey, int index){
		internalName = name;
		this.displayStringKey = displayStringKey;
		orderIndex = index;
		notBlanksName = FileUtil.removeSpaces(name);
	}
	/**
	 * Returns the internal name used as the parameter key.
	 */
	@Override
	public String getKey(){
		return internalName;
	}
	
	public String getNoBlanksName() {
		return notBlanksName;
	}
	
	@Override
	public int getIndex(){
		return orderIndex;
	}

	/**
	 * Returns the display label, optionally prefixed with the storm name.
	 */
	@Override
	public String getLabel(boolean showRoot){
		String display = "";
		// With showRoot the label is prefixed by the storm name and a dash.
		if (showRoot) {
			display = Messages.getText("Hypothetical_Name")+" - ";
		}
		return (display + Messages.getText(displayStringKey));
	}
	
	@Override
	public ModelMethod getUnit(){
		return PrecipMethodType.HYPOTHETICAL_STORM;
	}

	
	/**
	 * The loop body is the single if statement, and the return runs only after the loop. Matching
	 * ignores case, so "depth" or "DEPTH" gives SUBBASIN_STORM_DEPTH, and anything else, null
	 * included, gives UNDEFINED.
	 */
	static SubbasinParameter fromName(String name){
	    for (SubbasinParameter param : SubbasinParameter.values())
	        if (param.getNoBlanksName().equalsIgnoreCase(name))
	        	return param;
            return UNDEFINED;
	}
}
