/*
 * Identifies a basin element by name. compareTo casts any argument to BasinInfo, so comparing with
 * another type throws ClassCastException, and the ordering itself comes from compareIdentifier.
 */
package hms.model.basin.definition;

public interface BasinInfo extends Comparable
	{
	String getName();

	/** The name of the subbasin this identifies. */
	default String getSubbasinName()
		{
		return getName();
		}

	String toString();

	boolean isNamed();

	int compareIdentifier(BasinInfo o);

	@Override
	default int compareTo(Object o)
		{
		return compareIdentifier((BasinInfo) o);
		}
	}
