package hms.model.met.temperature;

import hms.model.met.MetComponentBase;
import hms.model.met.MetModel;

/**
 * An empty {@link AbstractMetMethod} serves as a parent class for all concrete instantiations of a
 * temperature method.
 */
public abstract class AbstractMetMethod extends MetComponentBase
{
	/**
	 * Only hands the owning model to the base class and adds no state of its own.
	 */
	public AbstractMetMethod(MetModel model)
	{
		super(model);
	}
}
