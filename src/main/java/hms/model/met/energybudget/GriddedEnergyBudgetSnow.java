/*
 * Gridded variant of the energy budget snow element. Applying it to a basin first writes the
 * parameter values through the base class. Then, when the basin's snow model is a SnowBasinModel,
 * it copies the grid names, terrain name and parameter set held by the owning gridded method into
 * that model.
 */
package hms.model.met.energybudget;

import hms.model.basin.Subbasin;
import hms.model.basin.snow.SnowBasinModel;
import hms.model.basin.snow.SnowMethod;
import hms.model.met.MetComponentType;
import hms.model.met.SubbasinMet;
import hms.util.ParsedLine;

import java.util.List;

/**
 * Wrapper for use in MetModels; provides common views of values and handle values of entire basin
 */
@Deprecated
public class GriddedEnergyBudgetSnow extends EnergyBudgetSnowBase {
	public GriddedEnergyBudgetSnow(int defaultListType, SubbasinMet owner, EnergyBudgetSnowController controller) {
		super(defaultListType, owner, controller);
	}

	public GriddedEnergyBudgetSnow(GriddedEnergyBudgetSnow other, SubbasinMet owner, EnergyBudgetSnowController controller) {
		super(other, owner, controller);
	}

	@Override
	public SnowMethod getMethod() {
		return SnowMethod.GRIDDED_ENERGY_BUDGET;
	}

	@Override
	public MetComponentType getMetComponentType() {
		return MetComponentType.GRIDDED_ENERGY_BUDGET_SNOW;
	}

	@Override
	public void readProperties(List<ParsedLine> items) {
		// Nothing is read here; the grid names reach the basin from the owning method when the
		// element is applied.
		;
	}

	@Override
	protected void applyBasin(Subbasin basin) {
		super.applyBasin(basin);
		Object model = basin.getSnowModel();
		if (model instanceof SnowBasinModel) {
			SnowBasinModel b = (SnowBasinModel)model;
			// The owning method must be a GriddedEnergyBudget; any other type throws
			// ClassCastException here.
			GriddedEnergyBudget parent = (GriddedEnergyBudget)this.getSnowmeltMethod();
			b.setAirTemperatureGridName(parent.getAirTemperatureGridName());
			b.setDewPointGridName(parent.getDewPointGridName());
			b.setHumidityGridName(parent.getHumidityGridName());
			b.setAtmosphericPressureGridName(parent.getAtmosphericPressureGridName());
			b.setWindSpeedGridName(parent.getWindSpeedGridName());
			b.setTerrainName(parent.getTerrainName());
			b.setElevationGridName(parent.getElevationGridName());
			b.setParameterSet(parent.getParameterSet());
		}
	}
}
