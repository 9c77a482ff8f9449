/*
 * Enumerates the snow methods with a fixed internal string, a message key for the display name, a
 * gridded flag and an order index. Lookups by internal string or by localized display name ignore
 * case and fall back to UNDEFINED. createModel sends each method to its own parameter factory, and
 * the name and parameter helpers go through it.
 */
package hms.model.basin.snow;

import hms.Messages;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.Parameter;

import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public enum SnowMethod implements ModelMethod {
	/**
	 * sortByOrder uses the last value: NONE, at -1, sorts first and UNDEFINED, at 5, last.
	 */
	ENERGY_BUDGET("Energy Budget", "EnergyBudget_Name", false, 0),
	GRIDDED_ENERGY_BUDGET("Gridded Energy Budget", "GridEnergyBudget_Name", true, 1),
	TEMPERATURE_INDEX("Temperature Index", "TempIndex_Name", false, 2),
	GRIDDED_TEMPERATURE_INDEX("Gridded Temperature Index", "GridTempIndex_Name", true, 3),
	GRIDDED_HYBRID("Gridded Hybrid", "GridHybrid_Name", true, 4),
	NONE("None", "No_Snowmelt_Name", false, -1),
	UNDEFINED("Undefined", "UndefinedSnow_Name", false,5);

	private String _string;
	private String _displayStringKey;
	private boolean _isGridded = false;
	private int _orderIndex;

	SnowMethod(String s, String skey, boolean gridded, int i) {
		_string = s;
		_displayStringKey = skey;
		_isGridded = gridded;
		_orderIndex = i;
	}

	public boolean isGridded() {
		return _isGridded;
	}

	@Override
	public String toString() {
		return _string;
	}

	/** The fixed internal string, the form fromLabel matches. */
	public String getLabel() {
		return _string;
	}

	/**
	 * fromName and fromString both end here; a null label matches nothing and gives UNDEFINED.
	 */
	public static SnowMethod fromLabel(String label) {
		SnowMethod[] methods = SnowMethod.values();
		for (int i = 0; i < methods.length; ++i) {
			if (methods[i]._string.equalsIgnoreCase(label)) {
				return methods[i];
			}
		}
		return SnowMethod.UNDEFINED;
	}

	public int getOrderIndex() {
		return _orderIndex;
	}

	/**
	 * Sorts the given list in place and returns that same list, so the caller must pass a
	 * modifiable list.
	 */
	public static List<SnowMethod> sortByOrder(List<SnowMethod> methods) {
		methods.sort(Comparator.comparing(SnowMethod::getOrderIndex));
		return methods;
	}

	public static Vector<String> getChoiceNames() {
		Vector<String> choices = new Vector<String>(values().length);
		// Takes every method except NONE and UNDEFINED, five in all, and sorts their display names
		// with the data collator.
		for (Iterator it = EnumSet.complementOf(EnumSet.of(NONE, UNDEFINED)).iterator(); it.hasNext();) {
			SnowMethod sm = (SnowMethod) it.next();
			choices.add(sm.getDisplayName());
		}
		Collections.sort(choices, hms.model.data.DataUtil.getCollator());
		// NONE is always listed first
		choices.add(0,NONE.getDisplayName());
		return choices;
	}
	
	@Override
	public String getDisplayName() {
		return Messages.getText(_displayStringKey);
	}

	/**
	 * label is the receiver of equalsIgnoreCase, so it must not be null; it is matched against the
	 * current localized text of each method.
	 */
	public static SnowMethod fromDisplayName(String label) {
		SnowMethod[] methods = SnowMethod.values();
		for (int i = 0; i < methods.length; ++i) {
			if (label.equalsIgnoreCase(Messages.getText(methods[i]._displayStringKey))) {
				return methods[i];
			}
		}
		return SnowMethod.UNDEFINED;
	}
	
	@Override
	public MethodCategory getCategory() {
        return MethodCategory.SNOW;
	}

	/**
	 * NONE gives null and UNDEFINED reaches the default branch and throws
	 * IllegalArgumentException.
	 */
	public static Parameter<?> createModel(SnowMethod method, String name, int disab) {
		Parameter<?> parameter;
		switch (method) {
			case ENERGY_BUDGET:
				parameter = BandedEnergyBudgetSnow.createParameter(name, disab);
				break;
			case GRIDDED_ENERGY_BUDGET:
				parameter = EnergyBudget.findParameterCopy(name, disab);
				break;
			case TEMPERATURE_INDEX:
				parameter = BandedTemperatureIndexSnow.createParameter(name, disab);
				break;
			case GRIDDED_TEMPERATURE_INDEX:
				parameter = GriddedTemperatureIndexSnow.findParameter(name, disab);
				break;
			case GRIDDED_HYBRID:
				parameter = HybridSnowParameters.createParameter(name,disab);
				break;
			case NONE:
				parameter =  null;
				break;
			default:
				throw new IllegalArgumentException("method = " + method);
		}
		return parameter;
	}
	
	public static String getSnowTabLabel(SnowMethod method) {
		switch (method) {
		case ENERGY_BUDGET:
			return Messages.getText("EnergyBudget_SnowTab_L");
		case GRIDDED_ENERGY_BUDGET:
			return Messages.getText("GridEnergyBudget_SnowTab_L");
		case TEMPERATURE_INDEX:
			return Messages.getText("TempIndex_SnowTab_L");
		case GRIDDED_TEMPERATURE_INDEX:
			return Messages.getText("GridTempIndex_SnowTab_L");
		case GRIDDED_HYBRID:
			return Messages.getText("GridHybrid_SnowTab_L");
		// NONE and UNDEFINED have no tab, so they give the empty string.
		case NONE:
		case UNDEFINED:
			break;
		}
		return "";
	}

	/** The method of an internal name, as the model factory and command handlers name it. */
	public static SnowMethod fromName(String name) {
		return fromLabel(name);
	}

	public static SnowMethod fromString(String name) {
		return fromName(name);
	}

	/**
	 * The name the method's parameter for key (matched without regard to case) stands under for
	 * the subbasin of the given index; a method without parameters (NONE) keeps the key.
	 */
	public static String getParameterName(SnowMethod method, String key, int index) {
		// NONE yields no parameter, so the key itself is returned; UNDEFINED throws from
		// createModel.
		Parameter<?> parameter = createModel(method, key, index);
		return parameter == null ? key : parameter.getName();
	}

	/** The parameter of a method, as the model factory names it. */
	public static Parameter<?> createParameter(SnowMethod method, String name, int disab) {
		return createModel(method, name, disab);
	}
}
