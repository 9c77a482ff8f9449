/*
 * Builds the Transform for a SimulationModel. The version without data gives fixed parameters, and
 * the version with data fits them.
 */
package hms.model.transform;

public class TransformFactory
{
	public static Transform create(final SimulationModel model)
	{
		if (model == SimulationModel.LOG_10)
			return new LogTransform();

		if (model == SimulationModel.BOX_COX)
			return new BoxCoxTransform();

		// Null, NONE and any other value give the identity transform.
		return new IdentityTransform();
	}

	public static Transform create(final SimulationModel model, double[] data)
	{
		if (model == SimulationModel.LOG_10)
			return new LogTransform(data);

		if (model == SimulationModel.BOX_COX)
			return new BoxCoxTransform(data);

		// The data is ignored for NONE.
		return new IdentityTransform();
	}
}
