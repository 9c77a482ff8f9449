/*
 * Keeps editable text copies of a banded energy budget snow model's parameters for a table row.
 * The constructor reads each value into a string, shows an undefined albedo method as Kondo and
 * Yamazaki, then builds three listener objects that are given this view. Each setter fires a
 * property change named after its field, and each isXModified compares the copy with the model's
 * current value as text. setAttribute routes a labelled value to its setter, dispose writes every
 * copy back and clears the ones the model rejects, and refresh detaches the listeners.
 */
package hms.gui.basin.table;

import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.gui.dsspath.ComboBox;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.snow.AlbedoDecayMethod;
import hms.model.basin.snow.AlbedoKind;
import hms.model.basin.snow.AlbedoMethod;
import hms.model.basin.snow.BandParameters;
import hms.model.basin.snow.BandedEnergyBudgetSnow;
import hms.model.basin.snow.BasinListener;
import hms.model.basin.snow.EnergyBudget;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;

public class SnowSoilParameters implements ElementView, AttributeSetter
{
	/**
	 * The model this row edits: the modified checks read from it and dispose writes to it.
	 */
	private final BandedEnergyBudgetSnow model;
	/**
	 * Fires with this view as source; listeners added through addPropertyChangeListener receive
	 * every setter's event.
	 */
	private final PropertyChangeSupport changeSupport;

	/**
	 * Listener objects built at the end of the constructor and detached in refresh.
	 */
	private final BasinEditorBase stateModel;
	private final BandParameters syncModel;
	private final BasinListener depthModel;

	/**
	 * Can change through setName, and getId looks the id up from its current value.
	 */
	private String name;
	private String indexPrecip;
	private String rainThresholdTemperature;
	private String snowThresholdTemperature;
	private String albedoMethod;
	private String newSnowAlbedo;
	private String minSnowAlbedo;
	private String albedoRefreshDepth;
	private String albedoDecayCoeffMethod;
	private String albedoDecayCoeffPatternName;
	private String albedoDecayCoeffConstant;
	private String snowThermalCond;
	private String capillaryRetentionFraction;
	private String snowHydraulicCond;
	private String soilDepth;

	public SnowSoilParameters(BandedEnergyBudgetSnow model)
	{
		this.model = model;
		changeSupport = new PropertyChangeSupport(this);

		name = model.getName();
		// Values are kept as the model's toString text, and each isXModified below compares
		// against that same conversion, so an unedited field reads as unmodified.
		indexPrecip = model.getIndexPrecip().toString();
		rainThresholdTemperature = model.getRainThresholdTemperature().toString();
		snowThresholdTemperature = model.getSnowThresholdTemperature().toString();

		// migrate undefined albedo methods to Kondo
		if (model.getAlbedoMethod().equals(AlbedoMethod.UNDEFINED)) {
			// isAlbedoMethodModified still compares with the model's own label, so for an
			// UNDEFINED model the albedo cell can show as modified before any edit.
			albedoMethod = AlbedoMethod.KONDO_AND_YAMAZAKI.getLabel();
		} else {
			albedoMethod = model.getAlbedoMethod().getLabel();
		}

		newSnowAlbedo = model.getNewSnowAlbedo().toString();
		minSnowAlbedo = model.getMinSnowAlbedo().toString();
		albedoRefreshDepth = model.getAlbedoRefreshDepth().toString();
		albedoDecayCoeffMethod = model.getAlbedoDecayMethod().getLabel();
		// A null pattern name is stored as an empty string, so later equals calls on this field do
		// not meet null.
		albedoDecayCoeffPatternName = Objects.toString(model.getEnergyBudget().getPatternName(), "");
		albedoDecayCoeffConstant = model.getSlopeValue().toString();
		snowThermalCond = model.getSnowThermalConductivity().toString();
		capillaryRetentionFraction = model.getCapillaryRetention().toString();
		snowHydraulicCond = model.getSnowHydraulicConductivity().toString();
		soilDepth = model.getEffectiveGroundDepth().toString();

		// Built last, so the view handed to each listener already holds every loaded value.
		stateModel = createStateModel();
		syncModel = createSyncModel();
		depthModel = createDepthModel();
	}

	private BasinEditorBase createStateModel()
	{
		return new SnowElementListener(this, model.getBasin());
	}

	private BandParameters createSyncModel()
	{
		return new CellNameListener(this, model);
	}

	private BasinListener createDepthModel()
	{
		EnergyBudget budget = model.getEnergyBudget();
		return new ReachChangeAdapter(this, budget);
	}

	@Override
	public String getName()
	{
		return name;
	}

	/**
	 * sets a parameter value by its attribute name
	 */
	@Override
	public void setAttribute(final String attribute, final String value)
	{
		// The switch has no default, so any kind not listed is ignored. Index precipitation,
		// albedo method, decay method and pattern name cannot be set this way.
		final AlbedoKind kind = AlbedoKind.fromName(attribute);
		switch (kind) {
			case RAIN_THRESHOLD_TEMP:
				setRainThresholdTemperature(value);
				break;
			case SNOW_THRESHOLD_TEMP:
				setSnowThresholdTemperature(value);
				break;
			case NEW_SNOW_ALBEDO:
				setNewSnowAlbedo(value);
				break;
			case MIN_SNOW_ALBEDO:
				setMinSnowAlbedo(value);
				break;
			case ALBEDO_REFRESH_DEPTH:
				setAlbedoRefreshDepth(value);
				break;
			case ALBEDO_DECAY_COEF:
				setAlbedoDecayCoeffConstant(value);
				break;
			case SNOW_HYDRAULIC_CONDUCTIVITY:
				setSnowHydraulicCond(value);
				break;
			case CAPILLARY_RETENTION:
				setCapillaryRetentionFraction(value);
				break;
			case EFFECTIVE_GROUND_DEPTH:
				setSoilDepth(value);
				break;
			case SNOW_THERMAL_CONDUCTIVITY:
				setSnowThermalCond(value);
				break;
		}
	}

	@Override
	public BasinInfo getId()
	{
		return BasinLookup.of(name);
	}

	public void setName(final String value)
	{
		String previous = name;
		name = value;
		changeSupport.firePropertyChange("name", previous, value);
	}

	public String getIndexPrecip()
	{
		return indexPrecip;
	}

	public void setIndexPrecip(final String value)
	{
		String previous = indexPrecip;
		indexPrecip = value;
		changeSupport.firePropertyChange("indexPrecip", previous, value);
	}

	public boolean isIndexPrecipModified()
	{
		return !indexPrecip.equals(model.getIndexPrecip().toString());
	}

	public String getRainThresholdTemperature()
	{
		return rainThresholdTemperature;
	}

	public void setRainThresholdTemperature(final String value)
	{
		String previous = rainThresholdTemperature;
		rainThresholdTemperature = value;
		changeSupport.firePropertyChange("rainThresholdTemperature", previous, value);
	}

	public boolean isRainThresholdTemperatureModified()
	{
		return !rainThresholdTemperature.equals(model.getRainThresholdTemperature().toString());
	}

	public String getSnowThresholdTemperature()
	{
		return snowThresholdTemperature;
	}

	public void setSnowThresholdTemperature(final String value)
	{
		String previous = snowThresholdTemperature;
		snowThresholdTemperature = value;
		changeSupport.firePropertyChange("snowThresholdTemperature", previous, value);
	}

	public boolean isSnowThresholdTemperatureModified()
	{
		return !snowThresholdTemperature.equals(model.getSnowThresholdTemperature().toString());
	}

	public String getAlbedoMethod()
	{
		return albedoMethod;
	}

	public void setAlbedoMethod(final String value)
	{
		final String previous = albedoMethod;
		albedoMethod = value;
		changeSupport.firePropertyChange("albedoMethod", previous, value);
	}

	/**
	 * Compares labels; the label is turned back into an AlbedoMethod through fromLabel only in
	 * dispose.
	 */
	public boolean isAlbedoMethodModified()
	{
		return !albedoMethod.equals(model.getAlbedoMethod().getLabel());
	}

	public String getNewSnowAlbedo()
	{
		return newSnowAlbedo;
	}

	public void setNewSnowAlbedo(final String value)
	{
		String previous = newSnowAlbedo;
		newSnowAlbedo = value;
		changeSupport.firePropertyChange("newSnowAlbedo", previous, value);
	}

	public boolean isNewSnowAlbedoModified()
	{
		return !newSnowAlbedo.equals(model.getNewSnowAlbedo().toString());
	}

	public String getAlbedoDecayCoeffMethod()
	{
		return albedoDecayCoeffMethod;
	}

	/**
	 * Choosing FIXED_VALUE clears the pattern name and ANNUAL_PATTERN clears the constant. Each
	 * clear goes through its setter, so its own event fires before the event for the method
	 * itself.
	 */
	public void setAlbedoDecayCoeffMethod(String value)
	{
		String previous = albedoDecayCoeffMethod;
		albedoDecayCoeffMethod = value;
		AlbedoDecayMethod decayMethod = AlbedoDecayMethod.fromLabel(value);
		if (decayMethod.equals(AlbedoDecayMethod.FIXED_VALUE)) {
			setAlbedoDecayCoeffPatternName("");
		}
		if (decayMethod.equals(AlbedoDecayMethod.ANNUAL_PATTERN)) {
			setAlbedoDecayCoeffConstant("");
		}
		changeSupport.firePropertyChange("albedoDecayCoeffMethod", previous, value);
	}

	public boolean isAlbedoDecayCoeffMethodModified()
	{
		return !albedoDecayCoeffMethod.equals(model.getAlbedoDecayMethod().getLabel());
	}

	/**
	 * Gives an empty string for any method other than annual pattern. With annual pattern, a null
	 * or blank name is shown as ComboBox.NONE_OPTION.
	 */
	public String getAlbedoDecayCoeffPatternName()
	{
		if (!isAnnualPattern()) return "";
		return (albedoDecayCoeffPatternName == null || albedoDecayCoeffPatternName.isBlank())
			? ComboBox.NONE_OPTION
			: albedoDecayCoeffPatternName;
	}

	public void setAlbedoDecayCoeffPatternName(String value)
	{
		final String previous = albedoDecayCoeffPatternName;
		// The reverse mapping: null or NONE_OPTION is stored as an empty string.
		albedoDecayCoeffPatternName = (value == null || value.equals(ComboBox.NONE_OPTION))
			? ""
			: value;
		// The event carries the value as passed, not as stored. Example: passing NONE_OPTION
		// stores "" but fires with NONE_OPTION as the new value.
		changeSupport.firePropertyChange("albedoDecayCoeffPatternName", previous, value);
	}

	boolean isAlbedoDecayCoeffPatternNameModified()
	{
		// A null pattern in the model counts as empty, matching how the constructor loads it.
		final String current = Objects.toString(model.getEnergyBudget().getPatternName(), "");
		return !albedoDecayCoeffPatternName.equals(current);
	}

	private boolean isAnnualPattern()
	{
		// Reads the method from the current text field, so it follows edits not yet written back.
		return AlbedoDecayMethod.fromLabel(albedoDecayCoeffMethod).equals(AlbedoDecayMethod.ANNUAL_PATTERN);
	}

	public String getAlbedoDecayCoeffConstant()
	{
		return albedoDecayCoeffConstant;
	}

	public void setAlbedoDecayCoeffConstant(final String value)
	{
		String previous = albedoDecayCoeffConstant;
		albedoDecayCoeffConstant = value;
		changeSupport.firePropertyChange("albedoDecayCoeffConstant", previous, value);
	}

	public boolean isAlbedoDecayCoeffConstantModified()
	{
		// Compared with the model's slope value, which is what the constructor loaded the constant
		// from.
		return !albedoDecayCoeffConstant.equals(model.getSlopeValue().toString());
	}

	public String getMinSnowAlbedo()
	{
		return minSnowAlbedo;
	}

	public void setMinSnowAlbedo(final String value)
	{
		String previous = minSnowAlbedo;
		minSnowAlbedo = value;
		changeSupport.firePropertyChange("minSnowAlbedo", previous, value);
	}

	public boolean isMinSnowAlbedoModified()
	{
		return !minSnowAlbedo.equals(model.getMinSnowAlbedo().toString());
	}

	public String getAlbedoRefreshDepth()
	{
		return albedoRefreshDepth;
	}

	public void setAlbedoRefreshDepth(final String value)
	{
		String previous = albedoRefreshDepth;
		albedoRefreshDepth = value;
		changeSupport.firePropertyChange("albedoRefreshDepth", previous, value);
	}

	public boolean isAlbedoRefreshDepthModified()
	{
		return !albedoRefreshDepth.equals(model.getAlbedoRefreshDepth().toString());
	}

	public String getSnowThermalCond()
	{
		return snowThermalCond;
	}

	public void setSnowThermalCond(final String value)
	{
		String previous = snowThermalCond;
		snowThermalCond = value;
		changeSupport.firePropertyChange("snowThermalCond", previous, value);
	}

	public boolean isSnowThermalCondModified()
	{
		return !snowThermalCond.equals(model.getSnowThermalConductivity().toString());
	}

	public String getCapillaryRetentionFraction()
	{
		return capillaryRetentionFraction;
	}

	public void setCapillaryRetentionFraction(final String value)
	{
		String previous = capillaryRetentionFraction;
		capillaryRetentionFraction = value;
		changeSupport.firePropertyChange("capillaryRetentionFraction", previous, value);
	}

	public boolean isCapillaryRetentionFractionModified()
	{
		return !capillaryRetentionFraction.equals(model.getCapillaryRetention().toString());
	}

	public String getSnowHydraulicCond()
	{
		return snowHydraulicCond;
	}

	public void setSnowHydraulicCond(final String value)
	{
		String previous = snowHydraulicCond;
		snowHydraulicCond = value;
		changeSupport.firePropertyChange("snowHydraulicCond", previous, value);
	}

	public boolean isSnowHydraulicCondModified()
	{
		return !snowHydraulicCond.equals(model.getSnowHydraulicConductivity().toString());
	}

	public String getSoilDepth()
	{
		return soilDepth;
	}

	public void setSoilDepth(final String value)
	{
		String previous = soilDepth;
		// Unlike the other setters, this stores null as an empty string, so a later
		// isSoilDepthModified call still has a string to compare. The event still carries the raw
		// value.
		soilDepth = Objects.toString(value, "");
		changeSupport.firePropertyChange("soilDepth", previous, value);
	}

	public boolean isSoilDepthModified()
	{
		return !soilDepth.equals(model.getEffectiveGroundDepth().toString());
	}

	@Override
	public void refresh()
	{
		// Only detaches the three listeners; values are not reloaded from the model.
		stateModel.detach();
		syncModel.detach();
		depthModel.detach();
	}

	@Override
	public void dispose()
	{
		// a non-zero result means the model rejected the value, so the field is cleared
		if (model.setIndexPrecipFromText(indexPrecip) != 0) setIndexPrecip("");
		if (model.setRainThresholdTemp(rainThresholdTemperature) != 0) setRainThresholdTemperature("");
		if (model.setSnowThresholdTemp(snowThresholdTemperature) != 0) setSnowThresholdTemperature("");
		// The albedo method is written without checking a result, so its field is never cleared
		// here.
		model.setAlbedoMethod(AlbedoMethod.fromLabel(albedoMethod));
		if (model.setNewSnowAlbedo(newSnowAlbedo) != 0) setNewSnowAlbedo("");
		if (model.setMinSnowAlbedo(minSnowAlbedo) != 0) setMinSnowAlbedo("");
		if (model.setRefreshDepth(albedoRefreshDepth) != 0) setAlbedoRefreshDepth("");
		// The decay method is written before the pattern name and the constant. A rejection calls
		// setAlbedoDecayCoeffMethod with an empty label.
		if (model.setAlbedoDecayMethod(AlbedoDecayMethod.fromLabel(albedoDecayCoeffMethod)) != 0) setAlbedoDecayCoeffMethod("");
		// The pattern name is written without a result check; it is an empty string when no
		// pattern is chosen.
		model.setAlbedoPattern(albedoDecayCoeffPatternName);
		if (model.setDecayCoef(albedoDecayCoeffConstant) != 0) setAlbedoDecayCoeffConstant("");
		if (model.setThermalConductivity(snowThermalCond) != 0) setSnowThermalCond("");
		if (model.setCapillaryRetention(capillaryRetentionFraction) != 0) setCapillaryRetentionFraction("");
		if (model.setHydraulicConductivity(snowHydraulicCond) != 0) setSnowHydraulicCond("");
		// Each clear goes through its setter, so listeners get a property change for it.
		if (model.setGroundDepth(soilDepth) != 0) setSoilDepth("");
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		changeSupport.removePropertyChangeListener(listener);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		changeSupport.addPropertyChangeListener(listener);
	}
}
