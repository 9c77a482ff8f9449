package hms.model.blend;

import java.util.Comparator;

/**
 * The comparator for forecast objects.
 *
 */
public class ForecastComparator implements Comparator {

	/**
	 * Compares the given objects.
	 *
	 * @param f1 The first object.
	 * @param f2 The second object.
	 *
	 * @return The comparison result.
	 */
	public int compareRuns( final Forecast f1, final Forecast f2 )
	{
		// Ordering is whatever Forecast.compareTo defines.
		return f1.compareTo( f2 );
	}

	/**
	 * Compares the given objects.
	 *
	 * @param o1 The first object.
	 * @param o2 The second object.
	 *
	 * @return The comparison result.
	 */
	@Override
	public int compare( Object o1, Object o2 )
	{
		// Raw Comparator: anything other than Forecast throws ClassCastException.
		return compareRuns( (Forecast)o1, (Forecast)o2 );
	}

}
