package hms.model.basin.transform;

import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.intContainer;

import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.data.DataObserver;

/**
 * Builds the Clark unit graph of one step for the variable Clark method: Tc and R are taken from
 * the excess-Tc and excess-R curves at the step's excess rate, then the ordinates are computed as
 * for the constant method.
 */
class ModelObserver
{
	private final ClarkTransform owner;

	ModelObserver(ClarkTransform owner)
	{
		this.owner = owner;
	}

	/**
	 * @param area subbasin area
	 * @param step the step being computed; its excess depth sets Tc and R
	 * @return the unit graph ordinates of the step
	 */
	double[] computeOrdinates(double area, TimeStep step)
	{
		double hours = step.getDurationHours();
		double excess = owner.getBasin().getSurface().getDepth();
		double tc = owner.adjustTc(excess, hours);
		double storage = owner.adjustStorage(excess, hours);

		boolean timeArea = false;
		DataObserver timeAreaCurve = null;
		if (owner.getTimeAreaMethod().equals(TimeAreaMethod.PAIRED_DATA)) {
			timeArea = true;
			timeAreaCurve = owner.loadTimeAreaCurve(true);
		}

		int minutes = step.getIntervalMinutes();
		intContainer size = new intContainer();
		if (owner.computeTimeStep(minutes, tc, storage, size) != 0) {
			throw new ModelException2();
		}
		intContainer position = new intContainer();
		doubleArrayContainer ordinates = new doubleArrayContainer();
		if (owner.computeUnitHydrograph(minutes, tc, storage, area, timeArea, timeAreaCurve, size.value,
				position, ordinates) != 0) {
			throw new ModelException2();
		}
		return ordinates.array;
	}
}
