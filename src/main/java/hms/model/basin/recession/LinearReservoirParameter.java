package hms.model.basin.recession;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * Enumeration of the parameters used by the linear reservoir baseflow method
 * 
 */
public enum LinearReservoirParameter implements Descriptor
{
	/* 	
	Each constant holds an internal name, the message key of its display string and an order index.
	*/
	
	GW1_BASEFLOW_FRACTION ("GW-1 Baseflow Fraction", "BLR_GW1Fraction", 0),
	/**
	 * Indices run 0 to 14 in blocks of five per groundwater layer, so GW-n starts at 5*(n-1), e.g.
	 * GW-3 at 10.
	 */
	GW1_INITIAL_BASEFLOW ("GW-1 Initial Baseflow", "BLR_GW1InitialBaseflow",1),
	GW1_INITIAL_FLOW_RATIO ("GW-1 Initial Flow/Area Ratio", "BLR_GW1InitialFlowRatio",2),
	GW1_NUMBER_RESERVOIRS ("GW-1 Number Reservoirs", "BLR_GW1NumberReservoirs",3),
	GW1_ROUTE_COEFFICIENT ("GW-1 Routing Coefficient", "BLR_GW1RouteCoefficient",4),

	GW2_BASEFLOW_FRACTION  ("GW-2 Baseflow Fraction", "BLR_GW2Fraction", 5),
	GW2_INITIAL_BASEFLOW ("GW-2 Initial Baseflow", "BLR_GW2InitialBaseflow",6),
	GW2_INITIAL_FLOW_RATIO ("GW-2 Initial Flow/Area Ratio", "BLR_GW2InitialFlowRatio",7),
	GW2_NUMBER_RESERVOIRS ("GW-2 Number Reservoirs", "BLR_GW2NumberReservoirs",8),
	GW2_ROUTE_COEFFICIENT ("GW-2 Routing Coefficient", "BLR_GW2RouteCoefficient",9),
	
	GW3_BASEFLOW_FRACTION  ("GW-3 Baseflow Fraction", "BLR_GW3Fraction", 10),
	GW3_INITIAL_BASEFLOW ("GW-3 Initial Baseflow", "BLR_GW3InitialBaseflow",11),
	GW3_INITIAL_FLOW_RATIO ("GW-3 Initial Flow/Area Ratio", "BLR_GW3InitialFlowRatio",12),
	GW3_NUMBER_RESERVOIRS ("GW-3 Number Reservoirs", "BLR_GW3NumberReservoirs",13),
	GW3_ROUTE_COEFFICIENT ("GW-3 Routing Coefficient", "BLR_GW3RouteCoefficient",14),

	/*
		Returned when no parameter matches a given name.
	 */
	UNDEFINED ("Undefined", "Undefined", -1);
	
	// Private instance data
	private String _internalName;     		      // internal parameter name
	private String _displayStringKey;        	  // message key of the display string
	private String _noBlanksName;     // internal name without blanks
	/**
	 * UNDEFINED carries -1, so test for it before using the index in an array.
	 */
	private int _orderIndex;                      // Useful for array/table indexing
	
	// Constructor
	LinearReservoirParameter (String key, String label, int i) {
		_internalName = key;
		_displayStringKey = label;
		_orderIndex = i;
		// fromNoBlanksName matches against this name, so renaming an internal name changes the
		// lookup key.
		_noBlanksName = FileUtil.removeSpaces(key);
	}
	// Public methods

	
	/**
	 * Obtain the internal name of the parameter
	 *
	 */
	@Override
	public String getKey () {return _internalName;}
	
	/**
	 * Obtain the name with no blanks
	 * @return The single-word name, useful for ASCII strings.
	 */

	public String getNoBlanksName () {return _noBlanksName;}
	
	/**
	 * Method to obtain the order index to use with arrays or tables of parameter values.
	 * @return index starting from zero, useful for array indexing.
	 */
	@Override
	public int getIndex () {return _orderIndex;}

	/**
	 * Method to obtain the String used for labeling the parameter on a GUI
	 * @param full: if true, then return the "full" name, which starts with the option name.
	 *             If false, just return the display string without any prefix
	 */
	@Override
	public String getLabel (boolean full) {
		String usePrefix;
		// With full set, the label is the BLR_Name text, then " - ", then this parameter's own
		// text.
		if (full) usePrefix = Messages.getText("BLR_Name")+ " - ";
		else usePrefix = "";
		return usePrefix.concat(Messages.getText(_displayStringKey));
	}
	
	@Override
	public ModelMethod getUnit() {return BaseflowMethod.LINEAR_RESERVOIR;}
	
	/**
	 * method to find which option corresponds to a given NoBlanksName
	 * 
	 */
	public static LinearReservoirParameter fromNoBlanksName (String nbName) {
		Class<LinearReservoirParameter> valuesClass = LinearReservoirParameter.class;
		LinearReservoirParameter[] options = valuesClass.getEnumConstants();

		// Linear scan with a case-insensitive match. A null name matches nothing because
		// equalsIgnoreCase returns false for null.
		for (LinearReservoirParameter option : options)
			if (option.getNoBlanksName().equalsIgnoreCase(nbName)) return option;

		// Unknown names yield UNDEFINED rather than null, so callers must test for it.
		return UNDEFINED;
	}
	
	
} // end LinearReservoirParameter Enum
