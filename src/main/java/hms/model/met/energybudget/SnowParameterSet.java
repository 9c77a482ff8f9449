/*
 * Holds the ten energy budget snow parameters, each as its own ModelParameter built from a shared
 * static definition. Values come in three ways: through string setters used for defaults, through
 * parsed file lines in applyLines, or by copying another set. They go out as a ModelParameter
 * list, and through applyValues into an EnergyBudget in one of three unit views. Registered
 * listeners are fired and cleared by notifyListeners, and a fired listener calls removeListener on
 * its owner.
 */
package hms.model.met.energybudget;

import hec.heclib.util.HecDouble;

import hms.ParameterBounds;
import hms.ParameterValue;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.snow.AlbedoKind;
import hms.model.basin.snow.EnergyBudget;
import hms.util.ParsedLine;

import java.util.ArrayList;
import java.util.List;

import static hms.UnitDimension.LENGTH_MEDIUM;
import static hms.UnitDimension.LENGTH_SHORT;
import static hms.UnitDimension.NON_DIMENSIONAL;
import static hms.UnitDimension.OTHER_DIMENSION;
import static hms.UnitDimension.TEMPERATURE;

/**
 * Holds value arrays for fields and provides access to applied values and values in and out of a SnowmeltMethod or
 * SnowmeltElement
 */
@Deprecated
public class SnowParameterSet {
	/**
	 * Shared definitions, one per parameter kind, each pairing an AlbedoKind with a ParameterValue
	 * that carries numeric settings, a unit dimension and metric then English unit labels; every
	 * set builds its own values from these.
	 */
	private static final ModelParameter rainThresholdParam = new ModelParameter(AlbedoKind.RAIN_THRESHOLD_TEMP,
			new ParameterValue(-50, 45, 2, TEMPERATURE, "C", "F"));
	private static final ModelParameter snowThresholdParam = new ModelParameter(AlbedoKind.SNOW_THRESHOLD_TEMP,
			new ParameterValue(-50, 45, 2, TEMPERATURE, "C", "F"));
	private static final ModelParameter newSnowAlbedoParam = new ModelParameter(AlbedoKind.NEW_SNOW_ALBEDO,
			new ParameterValue(0, 1, 3, NON_DIMENSIONAL, "", ""));
	private static final ModelParameter minSnowAlbedoParam = new ModelParameter(AlbedoKind.MIN_SNOW_ALBEDO,
			new ParameterValue(0, 1, 3, NON_DIMENSIONAL, "", ""));
	private static final ModelParameter albedoRefreshDepthParam = new ModelParameter(AlbedoKind.ALBEDO_REFRESH_DEPTH,
			new ParameterValue(0.01, 10, 3, LENGTH_SHORT, "MM", "IN"));
	private static final ModelParameter albedoDecayCoefParam = new ModelParameter(AlbedoKind.ALBEDO_DECAY_COEF,
			new ParameterValue(1, 300, 2, NON_DIMENSIONAL, "HR", "HR"));
	private static final ModelParameter effectiveGroundDepthParam = new ModelParameter(AlbedoKind.EFFECTIVE_GROUND_DEPTH,
			new ParameterValue(0.001, 10, 3, LENGTH_MEDIUM, "M", "FT"));
	private static final ModelParameter capillaryRetentionParam = new ModelParameter(AlbedoKind.CAPILLARY_RETENTION,
			new ParameterValue(0.001, 1, 3, NON_DIMENSIONAL, "", ""));
	private static final ModelParameter snowHydraulicConductivityParam = new ModelParameter(AlbedoKind.SNOW_HYDRAULIC_CONDUCTIVITY,
			new ParameterValue(0.0001, 0.1, 4, LENGTH_MEDIUM, "M/S", "FT/S"));
	private static final ModelParameter snowThermalConductivityParam = new ModelParameter(AlbedoKind.SNOW_THERMAL_CONDUCTIVITY,
			new ParameterValue(100., 1100, 2, OTHER_DIMENSION, "J/M/DEG C/HR", "BTU/FT/DEG F/HR"));

	/**
	 * Lists the definitions in the same order that getParameterList reports the per-set values.
	 */
	private static final List<Parameter<?>> allParameterDefs = new ArrayList<>();
	static {
		allParameterDefs.add(rainThresholdParam);
		allParameterDefs.add(snowThresholdParam);
		allParameterDefs.add(newSnowAlbedoParam);
		allParameterDefs.add(minSnowAlbedoParam);
		allParameterDefs.add(albedoRefreshDepthParam);
		allParameterDefs.add(albedoDecayCoefParam);
		allParameterDefs.add(snowHydraulicConductivityParam);
		allParameterDefs.add(capillaryRetentionParam);
		allParameterDefs.add(effectiveGroundDepthParam);
		allParameterDefs.add(snowThermalConductivityParam);
	}

	/**
	 * Guarded by synchronizing on the list itself in both removeListener and notifyListeners.
	 */
	private final List<ParameterSetListener> listeners = new ArrayList<>();
	/**
	 * At most one of these three owner references is set, depending on which type the constructor
	 * matches.
	 */
	private	EnergyBudgetSnowController energyBudgetController;
	private EnergyBudgetSnowBase energyBudgetSnow;
	private EnergyBudgetBand elevationBand;

	/**
	 * Per-set values, each built either from the matching static definition with the owner's unit
	 * system or from the other set's value; never reassigned.
	 */
	private final ModelParameter	rainThresholdValues;
	private final ModelParameter	snowThresholdValues;
	private final ModelParameter	newSnowAlbedoValues;
	private final ModelParameter	minSnowAlbedoValues;
	private final ModelParameter	albedoDecayValues;
	private final ModelParameter	albedoRefreshValues;
	private final ModelParameter	snowHydraulicValues;
	private final ModelParameter	capillaryRetentionValues;
	private final ModelParameter	effectiveGroundValues;
	private final ModelParameter	snowThermalValues;

	/**
	 * Creates a snow parameter set sized for the owning element
	 * @param owningElement an EnergyBudgetSnowController, EnergyBudgetSnow or EnergyBudgetBand
	 */
	public SnowParameterSet(Object owningElement) {
		// An owner of any other type leaves all three owner references null and gives every
		// parameter a unit system of zero.
		int unitSystem = 0;
		// Checked in this order, the controller first; a band takes the unit system of its parent
		// rather than its own.
		if (owningElement instanceof EnergyBudgetSnowController) {
			this.energyBudgetController = (EnergyBudgetSnowController) owningElement;
			unitSystem = energyBudgetController.getUnitSystem();
		} else if (owningElement instanceof EnergyBudgetSnowBase) {
			this.energyBudgetSnow = (EnergyBudgetSnowBase) owningElement;
			unitSystem = energyBudgetSnow.getUnitSystem();
		} else if (owningElement instanceof EnergyBudgetBand) {
			this.elevationBand = (EnergyBudgetBand) owningElement;
			unitSystem = elevationBand.getParent().getUnitSystem();
		}
		rainThresholdValues = new ModelParameter(rainThresholdParam, unitSystem);
		snowThresholdValues = new ModelParameter(snowThresholdParam, unitSystem);
		newSnowAlbedoValues = new ModelParameter(newSnowAlbedoParam, unitSystem);
		minSnowAlbedoValues = new ModelParameter(minSnowAlbedoParam, unitSystem);
		albedoDecayValues = new ModelParameter(albedoDecayCoefParam, unitSystem);
		albedoRefreshValues = new ModelParameter(albedoRefreshDepthParam, unitSystem);
		snowHydraulicValues = new ModelParameter(snowHydraulicConductivityParam, unitSystem);
		capillaryRetentionValues = new ModelParameter(capillaryRetentionParam, unitSystem);
		effectiveGroundValues = new ModelParameter(effectiveGroundDepthParam, unitSystem);
		snowThermalValues = new ModelParameter(snowThermalConductivityParam, unitSystem);
	}

	/**
	 * Creates a copy of the specified SnowParameterSet for the specified parent
	 * @param other the parameter set to copy; must not be null
	 * @param owningElement an EnergyBudgetSnowController, EnergyBudgetSnow or EnergyBudgetBand
	 */
	public SnowParameterSet(SnowParameterSet other, Object owningElement) {
		// Owner type is matched by the suffix of the fully qualified class name, not by
		// instanceof. A GriddedEnergyBudgetSnow matches "EnergyBudgetSnow", while a name ending in
		// none of the three suffixes sets no owner reference. A null owner throws
		// NullPointerException here.
		String name = owningElement.getClass().getName();
		if (name.endsWith("EnergyBudgetSnowController")) {
			this.energyBudgetController = (EnergyBudgetSnowController) owningElement;
		} else if (name.endsWith("EnergyBudgetSnow")) {
			this.energyBudgetSnow = (EnergyBudgetSnowBase) owningElement;
		} else if (name.endsWith("EnergyBudgetBand")) {
			this.elevationBand = (EnergyBudgetBand) owningElement;
		}
		// Unlike the first constructor, no unit system is read from the owner; each value is built
		// from the other set's ModelParameter.
		rainThresholdValues = new ModelParameter(other.getRainThresholdParamValues());
		snowThresholdValues = new ModelParameter(other.getSnowThresholdParamValues());
		newSnowAlbedoValues = new ModelParameter(other.getNewSnowAlbedoParamValues());
		minSnowAlbedoValues = new ModelParameter(other.getMinSnowAlbedoParamValues());
		albedoDecayValues = new ModelParameter(other.getAlbedoDecayParamValues());
		albedoRefreshValues = new ModelParameter(other.getAlbedoRefreshParamValues());
		snowHydraulicValues = new ModelParameter(other.getSnowHydraulicParamValues());
		capillaryRetentionValues = new ModelParameter(other.getCapillaryParamValues());
		effectiveGroundValues = new ModelParameter(other.getEffectiveGroundParamValues());
		snowThermalValues = new ModelParameter(other.getSnowThermalParamValues());
	}

	public void removeListener (ParameterSetListener listener){
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	protected void notifyListeners(){
		// Returns early when nothing is registered, without taking the lock.
		if((listeners == null) || listeners.isEmpty())
			return;
		synchronized (listeners){
			// Iterates over a snapshot because each fire calls removeListener on its owner, which
			// for this set edits the list during the loop. The lock is reentrant, so that call
			// from the same thread does not block.
			List<ParameterSetListener> copy = new ArrayList<>(listeners);
			for(ParameterSetListener listener: copy)
				listener.fire();
			// Clears the list, so listeners registered before this call are not fired again by a
			// later one.
			listeners.clear();
		}
	}

	public void applyLines(List<ParsedLine> lines) {
		// Claims recognised lines by setting used and leaves lines already used by earlier readers
		// alone. For example, a line whose key maps to NEW_SNOW_ALBEDO with value 0.9 is parsed,
		// applied and flagged used even if the apply status is nonzero; only the hydraulic
		// conductivity case checks the status.
		for (ParsedLine entry : lines) {
			if (entry.used) {
				continue;
			}
			switch (AlbedoKind.fromName(entry.key)) {
				case RAIN_THRESHOLD_TEMP:
					setRainThresholdValue(ModelParameter.parseValue(entry.value));
					entry.used = true;
					break;
				case SNOW_THRESHOLD_TEMP:
					setSnowThresholdValue(ModelParameter.parseValue(entry.value));
					entry.used = true;
					break;
				case NEW_SNOW_ALBEDO:
					setNewSnowAlbedoValue(ModelParameter.parseValue(entry.value));
					entry.used = true;
					break;
				case MIN_SNOW_ALBEDO:
					setMinSnowAlbedoValue(ModelParameter.parseValue(entry.value));
					entry.used = true;
					break;
				case ALBEDO_REFRESH_DEPTH:
					setAlbedoRefreshValue(ModelParameter.parseValue(entry.value));
					entry.used = true;
					break;
				case ALBEDO_DECAY_COEF:
					setAlbedoDecayValue(ModelParameter.parseValue(entry.value));
					entry.used = true;
					break;
				case SNOW_HYDRAULIC_CONDUCTIVITY:
					// Hydraulic conductivity is applied from the raw text through setFromString
					// rather than parsed to a HecDouble first. A malformed value therefore ends as
					// a -3 status, and the line is then left unconsumed.
					if (setSnowHydraulic(entry.value) == 0) {
						entry.used = true;
					}
					break;
				case CAPILLARY_RETENTION:
					setCapillaryRetentionValue(ModelParameter.parseValue(entry.value));
					entry.used = true;
					break;
				case EFFECTIVE_GROUND_DEPTH:
					setEffectiveGroundValue(ModelParameter.parseValue(entry.value));
					entry.used = true;
					break;
				case SNOW_THERMAL_CONDUCTIVITY:
					setSnowThermalValue(ModelParameter.parseValue(entry.value));
					entry.used = true;
					break;
			}
			// A line that no parameter took and whose key is End, in any letter case, is also
			// consumed.
			if (!entry.used && (entry.key.compareToIgnoreCase("End") == 0)) {
				entry.used = true;
			}
		}
	}

	/**
	 * Returns 0 when updateFromString completes and -3 when it throws NumberFormatException; any
	 * other exception propagates to the caller.
	 */
	private int applyStringValue(Parameter<ParameterValue> field, String value) {
		int status = 0;
		try {
			// whether the value was taken does not change the status
			field.updateFromString(value);
		} catch (NumberFormatException e) {
			status = -3;
		}
		return status;
	}

	private int applyDoubleValue(Parameter<ParameterValue> field, HecDouble value) {
		// Skips the write and returns 0 when the current default value already equals the new one
		// at the same precision. A held 0.85 at precision 2 against a new 0.85 at precision 3
		// still goes through setValue, whose status is returned.
		HecDouble current = field.getValue().getValueDefault();
		if ((current.precision() == value.precision()) && current.equals(value)) {
			return 0;
		}
		return field.getValue().setValue(value);
	}

	ParameterValue getNewSnowAlbedo() {
		return getNewSnowAlbedoParamValues().getValue();
	}

	int setNewSnowAlbedo(String valueString) {
		return applyStringValue(getNewSnowAlbedoParamValues(), valueString);
	}

	/**
	 * The HecDouble setters are private and called only from applyLines, while the package-level
	 * string setters serve the controller's defaults.
	 */
	private int setNewSnowAlbedoValue(HecDouble newSnowAlbedoValue) {
		return applyDoubleValue(getNewSnowAlbedoParamValues(), newSnowAlbedoValue);
	}

	private synchronized ModelParameter getNewSnowAlbedoParamValues() {
		return newSnowAlbedoValues;
	}

	ParameterValue getMinSnowAlbedo() {
		return getMinSnowAlbedoParamValues().getValue();
	}

	int setMinSnowAlbedo(String valueString) {
		return applyStringValue(getMinSnowAlbedoParamValues(), valueString);
	}

	private int setMinSnowAlbedoValue(HecDouble minSnowAlbedoValue) {
		return applyDoubleValue(getMinSnowAlbedoParamValues(), minSnowAlbedoValue);
	}

	private synchronized ModelParameter getMinSnowAlbedoParamValues() {
		return minSnowAlbedoValues;
	}

	ParameterValue getAlbedoRefresh() {
		return getAlbedoRefreshParamValues().getValue();
	}

	int setAlbedoRefresh(String valueString) {
		return applyStringValue(getAlbedoRefreshParamValues(), valueString);
	}

	private int setAlbedoRefreshValue(HecDouble albedoRefreshValue) {
		return applyDoubleValue(getAlbedoRefreshParamValues(), albedoRefreshValue);
	}

	private synchronized ModelParameter getAlbedoRefreshParamValues() {
		return albedoRefreshValues;
	}

	ParameterValue getAlbedoDecay() {
		return getAlbedoDecayParamValues().getValue();
	}

	int setAlbedoDecay(String valueString) {
		return applyStringValue(getAlbedoDecayParamValues(), valueString);
	}

	private int setAlbedoDecayValue(HecDouble albdoDecayValue) {
		return applyDoubleValue(getAlbedoDecayParamValues(), albdoDecayValue);
	}

	private synchronized ModelParameter getAlbedoDecayParamValues() {
		return albedoDecayValues;
	}

	/**
	 * This getter and the five after it wrap the held value in a new ParameterValue, whereas the
	 * four albedo getters above return the held value as is.
	 */
	ParameterValue getCapillaryRetention() {
		return new ParameterValue(getCapillaryParamValues().getValue());
	}

	int setCapillaryRetention(String valueString) {
		return applyStringValue(getCapillaryParamValues(), valueString);
	}

	private int setCapillaryRetentionValue(HecDouble capillaryValue) {
		return applyDoubleValue(getCapillaryParamValues(), capillaryValue);
	}

	private synchronized ModelParameter getCapillaryParamValues() {
		return capillaryRetentionValues;
	}

	ParameterValue getSnowHydraulic() {
		return new ParameterValue(getSnowHydraulicParamValues().getValue());
	}

	/**
	 * Also called by applyLines, whose hydraulic conductivity case relies on the 0 or -3 status.
	 */
	synchronized int setSnowHydraulic(String valueString) {
		return applyStringValue(getSnowHydraulicParamValues(), valueString);
	}

	private synchronized ModelParameter getSnowHydraulicParamValues() {
		return snowHydraulicValues;
	}

	ParameterValue getSnowThermal() {
		return new ParameterValue(getSnowThermalParamValues().getValue());
	}

	synchronized int setSnowThermal(String valueString) {
		return applyStringValue(getSnowThermalParamValues(), valueString);
	}

	private synchronized int setSnowThermalValue(HecDouble valueString) {
		return applyDoubleValue(getSnowThermalParamValues(), valueString);
	}

	private synchronized ModelParameter getSnowThermalParamValues() {
		return snowThermalValues;
	}

	ParameterValue getEffectiveGround() {
		return new ParameterValue(getEffectiveGroundParamValues().getValue());
	}

	int setEffectiveGround(String valueString) {
		return applyStringValue(getEffectiveGroundParamValues(), valueString);
	}

	private int setEffectiveGroundValue(HecDouble valueString) {
		return applyDoubleValue(getEffectiveGroundParamValues(), valueString);
	}

	private synchronized ModelParameter getEffectiveGroundParamValues() {
		return effectiveGroundValues;
	}

	ParameterValue getRainThreshold() {
		return new ParameterValue(getRainThresholdParamValues().getValue());
	}

	int setRainThreshold(String valueString) {
		return applyStringValue(getRainThresholdParamValues(), valueString);
	}

	private int setRainThresholdValue(HecDouble rainThresholdValue) {
		return applyDoubleValue(getRainThresholdParamValues(), rainThresholdValue);
	}

	private synchronized ModelParameter getRainThresholdParamValues() {
		return rainThresholdValues;
	}

	ParameterValue getSnowThreshold() {
		return new ParameterValue(getSnowThresholdParamValues().getValue());
	}

	int setSnowThreshold(String valueString) {
		return applyStringValue(getSnowThresholdParamValues(), valueString);
	}

	private int setSnowThresholdValue(HecDouble snowThresholdValue) {
		return applyDoubleValue(getSnowThresholdParamValues(), snowThresholdValue);
	}

	private synchronized ModelParameter getSnowThresholdParamValues() {
		return snowThresholdValues;
	}

	private ParameterValue unsupportedValue(Parameter<?> param) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Builds a new list on each call, holding this set's own ModelParameter objects in the same
	 * order as the static definition list.
	 */
	public List<ModelParameter> getParameterList() {
		List<ModelParameter> list = new ArrayList<>();
		list.add(this.getRainThresholdParamValues());
		list.add(this.getSnowThresholdParamValues());
		list.add(this.getNewSnowAlbedoParamValues());
		list.add(this.getMinSnowAlbedoParamValues());
		list.add(this.getAlbedoRefreshParamValues());
		list.add(this.getAlbedoDecayParamValues());
		list.add(this.getSnowHydraulicParamValues());
		list.add(this.getCapillaryParamValues());
		list.add(this.getEffectiveGroundParamValues());
		list.add(this.getSnowThermalParamValues());
		return list;
	}

	public ParameterBounds createBounds(ModelParameter param) {
		ParameterValue value = unsupportedValue(param);
		ParameterBounds result = new ParameterBounds(value);
		if (param.getParameter() instanceof AlbedoKind) {
			AlbedoKind p = (AlbedoKind) param.getParameter();
			switch (p) {
				case RAIN_THRESHOLD_TEMP:
				case SNOW_THRESHOLD_TEMP:
					boolean english = param.getValue().getUnitSystem() == 1;
					if (english) {
						result.setMinimum(new HecDouble(22.0, 1));
						result.setMaximum(new HecDouble(42.0, 1));
					} else {
						result.setMinimum(new HecDouble(-6.0, 1));
						result.setMaximum(new HecDouble(6.0, 1));
					}
					break;
			}
		}
		return result;
	}

	/**
	 * Picks the unit view by index. A modelIndex equal to noGriddedModelIndex writes the default
	 * values, otherwise 1 writes metric values and 2 English values, and any other index writes
	 * nothing. The equality test comes first, so modelIndex 1 with noGriddedModelIndex 1 writes
	 * default values, while modelIndex 2 with noGriddedModelIndex 1 writes English ones. Every
	 * branch that runs sets all ten EnergyBudget values.
	 */
	void applyValues(EnergyBudget pSnow, int modelIndex, int noGriddedModelIndex) {
		if (modelIndex == noGriddedModelIndex) {
			pSnow.setDecayCoefValue(getAlbedoDecay().getValueDefault());
			pSnow.setRefreshDepthValue(getAlbedoRefresh().getValueDefault());
			pSnow.setCapillaryRetentionValue(getCapillaryRetention().getValueDefault());
			pSnow.setGroundDepthValue(getEffectiveGround().getValueDefault());
			pSnow.setMinSnowAlbedoValue(getMinSnowAlbedo().getValueDefault());
			pSnow.setNewSnowAlbedoValue(getNewSnowAlbedo().getValueDefault());
			pSnow.setRainThresholdTempValue(getRainThreshold().getValueDefault());
			pSnow.setHydraulicConductivityValue(getSnowHydraulic().getValueDefault());
			pSnow.setThermalConductivityValue(getSnowThermal().getValueDefault());
			pSnow.setSnowThresholdTempValue(getSnowThreshold().getValueDefault());
		} else if (modelIndex == 1) {
			pSnow.setDecayCoefValue(getAlbedoDecay().getValueMetric());
			pSnow.setRefreshDepthValue(getAlbedoRefresh().getValueMetric());
			pSnow.setCapillaryRetentionValue(getCapillaryRetention().getValueMetric());
			pSnow.setGroundDepthValue(getEffectiveGround().getValueMetric());
			pSnow.setMinSnowAlbedoValue(getMinSnowAlbedo().getValueMetric());
			pSnow.setNewSnowAlbedoValue(getNewSnowAlbedo().getValueMetric());
			pSnow.setRainThresholdTempValue(getRainThreshold().getValueMetric());
			pSnow.setHydraulicConductivityValue(getSnowHydraulic().getValueMetric());
			pSnow.setThermalConductivityValue(getSnowThermal().getValueMetric());
			pSnow.setSnowThresholdTempValue(getSnowThreshold().getValueMetric());
		} else if (modelIndex == 2) {
			pSnow.setDecayCoefValue(getAlbedoDecay().getValueEnglish());
			pSnow.setRefreshDepthValue(getAlbedoRefresh().getValueEnglish());
			pSnow.setCapillaryRetentionValue(getCapillaryRetention().getValueEnglish());
			pSnow.setGroundDepthValue(getEffectiveGround().getValueEnglish());
			pSnow.setMinSnowAlbedoValue(getMinSnowAlbedo().getValueEnglish());
			pSnow.setNewSnowAlbedoValue(getNewSnowAlbedo().getValueEnglish());
			pSnow.setRainThresholdTempValue(getRainThreshold().getValueEnglish());
			pSnow.setHydraulicConductivityValue(getSnowHydraulic().getValueEnglish());
			pSnow.setThermalConductivityValue(getSnowThermal().getValueEnglish());
			pSnow.setSnowThresholdTempValue(getSnowThreshold().getValueEnglish());
		}
	}
}
