package hms.model.met.evap;

import hms.model.data.DataUtil;
import hms.model.met.MetComponent2;

/**
 * Per-subbasin evaporation instance. Only the first count entries of values are meaningful; values
 * stays null until filled.
 */
@Deprecated
public abstract class EvapInstance extends MetComponent2 {
	private EvapMethodBase parent;
	
	protected double[] values;
	protected int count;

	/*****************************************************************************************/

	/**
	 * Creates a new instance of EvapInstance.
	 *  
	 * @param name
	 *            The subbasin name.
	 * @param order
	 *            The computational order of this station.
	 * @param parent
	 *            The parent evaportranspiration object
	 */
	public EvapInstance(String name, int order, EvapMethodBase parent)
	{
		super(name, order);
		this.parent = parent;
		count = 0;
		values = null;
	}

	
	/*****************************************************************************************/

	/**
	 * This constructor creates an evaporation instance
	 * @param other The evaporation instance to copy
	 * @param parent
	 *            The parent evaportranspiration object
	 */
	public EvapInstance(EvapInstance other, EvapMethodBase parent)
	{
		super(other.getName(), other.order);
		this.parent = parent;
		count = other.count;
		if(other.values != null)
		{
			// Copies only the first count entries into a new array, so the copy shares no storage
			// with other. other.values must hold at least count entries.
			this.values = new double[count];
			for(int i=0; i<count; i++)
				this.values[i] = other.values[i];
		}
		else
		{
			this.values = null;
		}
	}

	
	/*****************************************************************************************/

	@Override
	public void setOrder(int order) {
		// Order keeps the value given at construction; later calls leave it unchanged.
		;  // This is a no-op for evap instances
	}

	
	/*****************************************************************************************/

	@Override
	public boolean equals(Object other)
	{
		if(other == null)
			return false;
		
		try
		{
			// Equality is by name only, compared with the project collator. An object that is not
			// an EvapInstance falls through to the inherited equals.
			EvapInstance evap = (EvapInstance) other;
			if(!DataUtil.getCollator().equals(this.getName(), evap.getName()) )
				return false;
			else
				return true;
		}
		catch(ClassCastException e)
		{
			return super.equals(other);
		}
	}

}
