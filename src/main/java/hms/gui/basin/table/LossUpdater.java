/*
 * Listens to an SCS loss element and copies each changed initial abstraction, curve number or
 * percent impervious, as text, into the LossModel, whose setters then fire the row's property
 * changes.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.loss.ScsLoss2;
import hms.model.basin.loss.ScsLossListener;

/**
 * Updates the model values
 */
class LossUpdater extends ScsLossListener {

	final LossModel model;

	LossUpdater(LossModel model,
			ScsLoss2 loss) {
		super(loss);
		this.model = model;
	}

	@Override
	public void initialAbstractionChanged(ParameterValue value) {
		model.setInitialAbstraction(value.toString());
	}

	@Override
	public void curveNumberChanged(ParameterValue value) {
		model.setCurveNumber(value.toString());
	}

	@Override
	public void percentImperviousChanged(ParameterValue value) {
		model.setPercentImpervious(value.toString());
	}
}
