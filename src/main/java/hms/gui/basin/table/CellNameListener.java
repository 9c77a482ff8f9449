/*
 * Bridges snow band parameter edits to a SnowSoilParameters owner: when index precipitation data
 * is set, its string form goes to owner.setIndexPrecip.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.snow.BandParameters;
import hms.model.basin.snow.BandedEnergyBudgetSnow;

class CellNameListener extends BandParameters {
	
	final SnowSoilParameters owner;

	CellNameListener(SnowSoilParameters parent, BandedEnergyBudgetSnow element) {
		super(element);
		owner = parent;
	}

	@Override
	public void setIndexPrecipData(ParameterValue data) {
		owner.setIndexPrecip(data.toString());
	}
}
