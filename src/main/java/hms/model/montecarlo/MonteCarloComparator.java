/*
 * Sorts MonteCarloAnalysis objects through a raw Comparator that hands each pair to the first
 * object's compareOrder.
 */
package hms.model.montecarlo;

import java.util.Comparator;

/**
 * Orders MonteCarloAnalysis instances.
 */
public class MonteCarloComparator implements Comparator
{
	public int compareItems( MonteCarloAnalysis o1, MonteCarloAnalysis o2 )
	{
		return o1.compareOrder( o2 );
	}
	@Override
	public int compare( Object o1, Object o2 )
	{
		// Both arguments are cast, so any other type raises ClassCastException.
		return compareItems( ( MonteCarloAnalysis )o1, ( MonteCarloAnalysis )o2 );
	}
}
