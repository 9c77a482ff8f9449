/*
 * Describes the bounded recession baseflow parameters, each with a file key, a message key for its
 * label and an order index, all tied to the BOUNDED_RECESSION method. fromName turns a key read
 * from input back into a constant, falling back to UNDEFINED.
 */
package hms.model.basin.recession;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtils;

/**
 * Bounded Recession baseflow model parameters.
 *
 */
public enum BoundedParameter implements Descriptor {

	/** The initial baseflow */
	INITIAL_BASEFLOW("Initial Baseflow", "BoundInitialBaseflowKey", 0),
	/** Flow/Area ratio for initial baseflow */
	INITIAL_FLOW_RATIO("Initial Flow/Area Ratio", "BoundInitialFlowRatioKey", 1),
	/** Recession factor for the Recession model */
	RECESSION_FACTOR("Recession Factor", "BoundRecessionFactorKey", 2),
	/**
	 * Sentinel that fromName returns when nothing matches; its index of -1 lies outside the 0 to 2
	 * used by the real parameters.
	 */
	UNDEFINED("Undefined", "Undefined", -1); // special parameter ID for unknown names

	private String _internalName;
	private String _displayStringKey;
	private String _noBlanksName;
	private int _orderIndex;

	BoundedParameter(String internalName_, String displayString_, int orderIndex_) {
		_internalName = internalName_;
		_displayStringKey = displayString_;
		_orderIndex = orderIndex_;
		// Worked out once here, so each fromName lookup compares against a ready value.
		_noBlanksName = FileUtils.removeSpaces(_internalName);
	}
	@Override
	public String getKey(){
		return _internalName;
	}
	public String getNoBlanksName(){
		return _noBlanksName;
	}
	@Override
	public String getLabel(boolean local) {
		String retval = "";
		
		if(local){
			retval += Messages.getText("BBO_Name") + " - ";
		}
		retval += Messages.getText(_displayStringKey);

		return retval;
	}

	@Override
	public ModelMethod getUnit() {
		return BaseflowMethod.BOUNDED_RECESSION;
	}
	@Override
	public int getIndex(){
		return _orderIndex;
	}
	
	public static BoundedParameter fromName(String name){
		for (BoundedParameter id : BoundedParameter.values()) {
			// The match ignores case, and a null name matches nothing, so it yields UNDEFINED.
			if(id.getNoBlanksName().equalsIgnoreCase(name)){
				return id;
			}
		}
		
		return UNDEFINED;
	}
}
