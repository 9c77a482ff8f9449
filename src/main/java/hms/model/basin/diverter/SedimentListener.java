/*
 * Observes one gradation curve and, on each curve change, has its specified-load sediment method
 * notify its listeners through refreshLoad.
 */
package hms.model.basin.diverter;

import hms.model.basin.sediment.GradationCurve;
import hms.model.basin.sediment.GradationCurveObserver;

class SedimentListener extends GradationCurveObserver
{
	SpecifiedLoadSediment sediment;

	SedimentListener(SpecifiedLoadSediment load, GradationCurve curve)
	{
		super(curve);
		sediment = load;
	}

	@Override
	public void onCurveChanged()
	{
		sediment.refreshLoad();
	}
}
