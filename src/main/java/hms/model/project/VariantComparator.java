/*
 * Orders SimulationVariant objects by simulation variant name alone, through
 * compareSimulationVariant and the shared string comparison.
 */
package hms.model.project;

import java.util.Comparator;

/**
 * A <CODE>VariantComparator</CODE> orders simulation variants by name.
 *
 */
public class VariantComparator implements Comparator
{

	public int compareVariants(SimulationVariant first, SimulationVariant second)
	{
		return(first.compareSimulationVariant(second));
	}

	public int compare(Object obj1, Object obj2)
	{
		// Both arguments must be SimulationVariant instances, or this cast throws
		// ClassCastException.
		SimulationVariant first = (SimulationVariant)obj1;
		SimulationVariant second = (SimulationVariant)obj2;
		return(compareVariants(first,second));
	}

}
