/*
 * Runs the gridded Priestley-Taylor computation under the non-gridded type, taking the coefficient
 * from a MetDrynessRecord instead.
 */
package hms.model.met.evap;

import hms.ParameterValue;
import hms.model.basin.BasinBase;

public class PriestleyTaylorEvap extends GriddedPriestleyTaylorEvap
{
	public PriestleyTaylorEvap(BasinBase basin)
	{
		super(basin);
	}

	public EtType getMethod()
	{
		return EtType.PRIESTLEY_TAYLOR;
	}

	public void update(EtMethod et)
	{
		// Any other record type throws ClassCastException.
		ParameterValue drynessCoef = ((MetDrynessRecord) et).getDrynessCoefficient();
		model.setCoefficient(drynessCoef.value());
	}
}
