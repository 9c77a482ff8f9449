package hms.gui.forecast;

import hms.model.basin.CalibrationVariable;

/**
 * A calibration variable was added to the shown computation point: a row is added for it when it
 * belongs to the set the dialog shows.
 */
class ElementNameListener implements Runnable
{
	final ZoneConfigPanel owner;
	final CalibrationVariable variable;
	final int set;

	ElementNameListener(ZoneConfigPanel owner, CalibrationVariable variable, int set)
	{
		this.owner = owner;
		this.variable = variable;
		this.set = set;
	}

	@Override
	public void run()
	{
		// The dialog shows parameter set 1.
		if (set != 1 || owner.pointPanel == null) return;
		ElementRow row = new ElementRow(owner, variable);
		row.buildUi();
		owner.pointPanel.add(row);
		owner.pointPanel.revalidate();
		owner.pointPanel.repaint();
	}
}
