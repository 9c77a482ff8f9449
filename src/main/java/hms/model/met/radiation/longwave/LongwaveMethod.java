/*
 * Enumerates the longwave radiation methods, each with a text tag used when reading and writing
 * parameters, a message key for its localized name and a gridded flag. fromString matches the tag
 * ignoring case, and getSelectableMethods builds the localized choice list.
 */
package hms.model.met.radiation.longwave;

import hms.Messages;
import hms.model.ModelMethod;
import hms.model.MethodCategory;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;

import java.util.EnumSet;
import java.util.Vector;

/**
 * This class represents the different longwave radiation methods
 * that are supported by the application.
 */
public enum LongwaveMethod implements ModelMethod {
	GRIDDED_SHAPIRO_LONGWAVE("Gridded Shapiro", "GridShapiroLongwave_Name", true),
	FAO_56_LONGWAVE("FAO 56", "Fao56Long_Name", false),
	NO_LONGWAVE("None", "No_Longwave_Name", false),
	SATTERLUND("Satterlund", "SatterlundLongwave_Name", false),
	SHAPIRO_LONGWAVE("Shapiro Longwave", "ShapiroLongwave_Name", false),
	GAGE_LONGWAVE("Gage", "SpecLongwave_Name", false),
	GRID_LONGWAVE("Grid", "GridLongwave_Name", true),
	INTERPOLATED_LONGWAVE("Interpolated Longwave", "InterpolatedLongwave_Name", false),
	STEFAN_BOLTZMANN_LONGWAVE("Stefan Boltzmann", "StefanBoltzmannLongwave_Name", false),
	UNDEFINED_LONGWAVE("Undefined", "Undefined", false);

	private String string;
	private String displayStringKey;
	/**
	 * True only for GRIDDED_SHAPIRO_LONGWAVE and GRID_LONGWAVE; LongwaveRadiationMethod.hasData
	 * depends on it.
	 */
	private boolean isGridded;

	/**
	 * @param _string Text used to identify this method
	 * @param _displayString Key of the localized display name of this method
	 * @param _isGridded Whether this method uses gridded data
	 **/
	LongwaveMethod(String _string, String _displayString, boolean _isGridded) {
		this.string = _string;
		this.displayStringKey = _displayString;
		this.isGridded = _isGridded;
	}

	@Override public String toString() {
		return this.string;
	}

	public static LongwaveMethod fromString(String _string) {
		for (LongwaveMethod method: LongwaveMethod.values()) {
			if (method.string.equalsIgnoreCase(_string)) {
				return method;
			}
		}

		// Unmatched or null input yields UNDEFINED_LONGWAVE rather than an exception.
		return UNDEFINED_LONGWAVE;
	}

	public static Vector<String> getSelectableMethods() {
		Vector<String> methods = new Vector<>(LongwaveMethod.values().length);

		// Every method except None and Undefined is added by display name before sorting.
		for (LongwaveMethod method: EnumSet.complementOf(EnumSet.of(NO_LONGWAVE, UNDEFINED_LONGWAVE))) {
			methods.add(method.getDisplayName());
		}

		// Without loaded project data both Shapiro methods are removed by display name.
		if (!ProjectDataRegistry.isLoaded()) {
			methods.remove(GRIDDED_SHAPIRO_LONGWAVE.getDisplayName());
			methods.remove(SHAPIRO_LONGWAVE.getDisplayName());
		}

		methods.sort(DataUtil.getCollator());
		// None is inserted after the sort, so it always heads the list whatever its localized
		// name.
		methods.add(0, NO_LONGWAVE.getDisplayName());

		return methods;
	}

	@Override public String getDisplayName() {
		return Messages.getText(this.displayStringKey);
	}

	public boolean isGridded() {
		return this.isGridded;
	}

	@Override public MethodCategory getCategory() {
		return MethodCategory.LONGWAVE_RADIATION;
	}
}
