package hms.model.project;

import java.util.Comparator;

/**
 * A <CODE>VariantComparator</CODE> orders simulation variants by name.
 *
 */
public class VariantComparator implements Comparator
{

	public int compareVariants(SimulationVariant var1, SimulationVariant var2)
	{
		// Orders by name only, the same ordering compareTo uses.
		return(var1.compareSimulationVariant(var2));
	}

	public int compare(Object obj1, Object obj2)
	{
		SimulationVariant var1 = (SimulationVariant)obj1;
		SimulationVariant var2 = (SimulationVariant)obj2;
		return(compareVariants(var1,var2));
	}

}
