/*
 * Lists the MUSLE parameter keys. Each carries a display name, the same name without blanks, a
 * message key for its label and an order index. The order index does not follow declaration order:
 * the concentration exponent is 6 and the flow-rate threshold is 1. fromNoBlanksName is how
 * MusleErosion.loadRecords maps record keys to parameters. UNDEFINED is the fallback for keys that
 * match nothing.
 */
package hms.model.basin.sediment;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

public enum MusleParameter implements Descriptor
{
	CONCENTRATION_EXPONENT("Sediment Concentration Exponent", "EMU_ConcentrationExponent_DK", 6),
	FLOW_RATE_THRESHOLD("Erosion Flow Rate Threshold", "EMU_FlowRateThreshold_DK", 1),
	ERODIBILITY_FACTOR("Soil Erodibility Factor", "EMU_ErodibilityFactor_DK", 2),
	LENGTH_SLOPE_FACTOR("Length-Slope Factor", "EMU_LengthSlopeFactor_DK", 3),
	COVER_FACTOR("Cover Management Factor", "EMU_CoverFactor_DK", 4),
	EROSION_CONTROL_FACTOR("Erosion Control Factor", "EMU_ErosionControlFactor_DK", 5),
	GRADATION_CURVE("Gradation Curve Name", "EMU_GradationCurve_DK", 7),
	UNDEFINED("Undefined", "Undefined", -1);

	private final String _noBlanksName;
	private final String _internalName;
	private final String _displayStringKey;
	private final int _orderIndex;
	
	
	private MusleParameter(String n, String str, int i) {
		_internalName = n;
		// The name without blanks is derived once here, so lookups compare against a stored
		// string.
		_noBlanksName = FileUtil.removeSpaces(n);
		_displayStringKey = str;
		_orderIndex = i;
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

	@Override
	public String getLabel(boolean includeUnit) {
		// With includeUnit, the label is prefixed by the MUSLE method's display name and " - ".
		String m = includeUnit ? this.getUnit().getDisplayName() + " - " :"";
		return m.concat(Messages.getText(_displayStringKey));
	}


	@Override
	public ModelMethod getUnit() {
		return ErosionMethodType.MUSLE;
	} 
	
	public static MusleParameter fromNoBlanksName(String str) {
		// The search is case-insensitive and returns the first match. An unknown key, or
		// UNDEFINED's own name, yields UNDEFINED.
		for(MusleParameter p : MusleParameter.values())
			if(p.getNoBlanksName().equalsIgnoreCase(str)) 
				return p;
		
		return UNDEFINED;
	}

	
}
