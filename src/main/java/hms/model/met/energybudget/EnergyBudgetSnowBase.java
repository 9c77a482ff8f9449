/*
 * Per-subbasin snowmelt element that owns its own set of energy budget snow parameters, built
 * fresh or copied from another element's set. It reports those parameters as a list. When applied
 * to a basin whose snow model is a SnowModel, it writes the values into that model's EnergyBudget
 * parameters.
 */
package hms.model.met.energybudget;

import hms.model.ModelParameter;
import hms.model.basin.Subbasin;
import hms.model.basin.snow.EnergyBudget;
import hms.model.basin.snow.SnowModel;
import hms.model.met.SubbasinMet;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for use in MetModels; provides common views of values and handle values of entire basin
 */
@Deprecated
public abstract class EnergyBudgetSnowBase extends SnowmeltElement {

	/**
	 * Created in each constructor with this element as owner, so the set either takes this
	 * element's unit system or copies the other element's values.
	 */
	private SnowParameterSet parameterSet;

	public EnergyBudgetSnowBase(int defaultsMode, SubbasinMet owner, EnergyBudgetSnowController controller) {
		super(defaultsMode, owner, controller);
		this.parameterSet = new SnowParameterSet(this);
	}

	public EnergyBudgetSnowBase(EnergyBudgetSnowBase other, SubbasinMet owner, EnergyBudgetSnowController controller) {
		super(other, owner, controller);
		this.parameterSet = new SnowParameterSet(other.parameterSet, this);
	}

	protected SnowParameterSet getParameterSet() {
		return this.parameterSet;
	}

	@Override
	public int getEnergyBudgetState(){
		return super.getEnergyBudgetState();
	}

	@Override
	public synchronized int writeReport(PrintWriter writer) {
		return 0;
	}

	@Override
	public List<ModelParameter> getParameterList() {
		// A new list on each call, but it holds the set's own ModelParameter objects, so editing
		// an entry edits this element's values.
		List<ModelParameter> list = new ArrayList<>();
		list.addAll(this.parameterSet.getParameterList());
		return list;
	}

	@Override
	protected void applyBasin(Subbasin basin) {
		// The basin's index goes in as the model index and this element's unit system as the
		// comparison index, so when the two are equal the values are written in their default
		// units.
		Object model = basin.getSnowModel();
		if (model instanceof SnowModel) {
			SnowModel b = (SnowModel) model;
			EnergyBudget params = b.getParams();
			getParameterSet().applyValues(params, basin.getIndex(), this.getUnitSystem());
		}
	}

}
