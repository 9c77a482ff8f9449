/*
 * Snowmelt method that holds one parameter set for the whole met model and creates a banded energy
 * budget element for each subbasin. The constructor builds the set and fills it with defaults for
 * the model's unit system, and setData later overwrites them from parsed lines with notifications
 * switched off. Element creation and copying report failures through the error processor and
 * return null.
 */
package hms.model.met.energybudget;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterBounds;
import hms.ParameterValue;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.snow.SnowMethod;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.util.ParsedLine;

import java.util.List;

/**
 * The energy budget snowmelt method; creates the subbasin elements and holds the shared parameter set.
 */
@Deprecated
public class EnergyBudgetSnowController extends SnowmeltMethod {

	protected SnowParameterSet parameterSet;

	public EnergyBudgetSnowController(MetModel model) {
		super(model);
		// Must precede setDefaults, which writes into this set.
		this.parameterSet = new SnowParameterSet(this);
		setDefaults(model.getUnitSystem());
	}

	@Override
	public void dispose() {
		// Fires and clears the set's listeners before the base disposal runs.
		this.parameterSet.notifyListeners();
		super.dispose();
	}

	public boolean isEnergyBudget() {
		return true;
	}

	@Override
	public synchronized SnowmeltElement createElement(SubbasinMet owner) {
		try {
			// Any exception during construction is reported as error 22050 with the subbasin name
			// on the display list, and null is returned, so callers must allow for a null element.
			return new BandedEnergyBudgetMet(getUnitSystem(), owner, this);
		}
		catch (Exception e) {
			Object[] args = new Object[1];
			args[0] = owner.getName();
			ErrorProcessor.notifyError(22050, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		return null;
	}

	@Override
	public synchronized SnowmeltElement createElementFrom(SnowmeltElement original, SubbasinMet owner) {
		try {
			// The original must be a BandedEnergyBudgetMet; any other type fails the cast and
			// takes the same error path, returning null.
			BandedEnergyBudgetMet created = new BandedEnergyBudgetMet((BandedEnergyBudgetMet)original, owner, this);
			created.setName(owner.getName());
			return created;
		}
		catch (Exception e) {
			Object[] args = new Object[1];
			args[0] = owner.getName();
			ErrorProcessor.notifyError(22050, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
		}
		return null;
	}

	@Override
	public SnowMethod getType() {
		return SnowMethod.ENERGY_BUDGET;
	}

	@Override
	public boolean isGridded() {
		return this.getType().isGridded();
	}

	private void setDefaults(int defaultListType) {
		// Unit system 2 takes the first group of values and every other value, including zero,
		// takes the second. The groups hold the same quantities in two unit sets, for example a
		// rain threshold of 3.0 C against 3.0 × 1.8 + 32 = 37.4 F, and a ground depth of 0.100 m
		// against 0.328 ft.
		if (defaultListType == 2) {
			getParameterSetOwn().setRainThreshold("3.0");
			getParameterSetOwn().setSnowThreshold("-1.0");
			getParameterSetOwn().setNewSnowAlbedo("0.85");
			getParameterSetOwn().setMinSnowAlbedo("0.50");
			getParameterSetOwn().setAlbedoRefresh("3.0");
			getParameterSetOwn().setAlbedoDecay("96");
			getParameterSetOwn().setSnowHydraulic("0.005");
			getParameterSetOwn().setCapillaryRetention("0.05");
			getParameterSetOwn().setEffectiveGround("0.100");
			getParameterSetOwn().setSnowThermal("300.0");
		}
		else {
			getParameterSetOwn().setRainThreshold("37.4");
			getParameterSetOwn().setSnowThreshold("30.2");
			getParameterSetOwn().setNewSnowAlbedo("0.85");
			getParameterSetOwn().setMinSnowAlbedo("0.50");
			getParameterSetOwn().setAlbedoRefresh("0.118");
			getParameterSetOwn().setAlbedoDecay("96");
			getParameterSetOwn().setSnowHydraulic("0.0164");
			getParameterSetOwn().setCapillaryRetention("0.05");
			getParameterSetOwn().setEffectiveGround("0.328");
			getParameterSetOwn().setSnowThermal("53596.8");
		}
	}

	private SnowParameterSet getParameterSetOwn() {
		return this.parameterSet;
	}

	@Override
	public void setData(List<ParsedLine> items){
		// Notifications stay off while the base properties and then the set's lines are read;
		// applyLines skips any line already flagged as used.
		setNotificationsEnabled(false);
		super.readBaseProperties(items);
		getParameterSetOwn().applyLines(items);
		setNotificationsEnabled(true);
	}

	@Override
	public ParameterValue compute(Parameter<?> param) {
		// These three generic entry points always throw; values are read and written through the
		// parameter set instead.
		throw new UnsupportedOperationException();
	}

	@Override
	public int setValue(Parameter<?> param, HecDouble value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int writeTo(Parameter<?> param, String value) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ParameterBounds computeFor(ModelParameter param) {
		return this.parameterSet.createBounds(param);
	}

}
