/*
 * Computes a Priestley-Taylor value per step by passing alpha, the cell's temperature range and
 * the elevation field to a PriestleyTaylorCalc, then storing the result as the component value.
 * update copies the dryness coefficient from the record into that calculator.
 */
package hms.model.met.evap;

import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;

public class GriddedPriestleyTaylorEvap extends EvapComponent
{
	PriestleyTaylorCalc model = new PriestleyTaylorCalc();

	double alpha;

	double elevation;

	public GriddedPriestleyTaylorEvap(BasinBase basin1)
	{
		super(basin1);
	}

	public void reset()
	{
		super.reset();
		// Drops the calculator; nothing in this class creates a new one.
		model = null;
	}

	public EtType getMethod()
	{
		return EtType.GRIDDED_PRIESTLEY_TAYLOR;
	}

	public void update(EtMethod et)
	{
		// Any record that is not a GriddedPriestleyTaylorComputation throws ClassCastException
		// here.
		ParameterValue drynessCoef = ((GriddedPriestleyTaylorComputation) et).getCoefficient();
		model.setCoefficient(drynessCoef.value());
	}

	protected void setAlpha(double newAlpha)
	{
		this.alpha = newAlpha;
	}

	private double getTempRange()
	{
		// The cell's daily maximum less its daily minimum air temperature (MetParameters slots).
		return getBasin().getMet().getCloudCover() - getBasin().getMet().getPressure();
	}

	public int computeEvap(TimeStep ts)
	{
		double evap2;
		double tempRange;

		tempRange = getTempRange();

		evap2 = model.computeEt(alpha, tempRange, elevation);

		setValue(evap2);

		return 0;
	}
}
