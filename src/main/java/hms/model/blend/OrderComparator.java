/*
 * Orders elements by ascending index of their parameter's owner, so elements whose owners share an
 * index compare as equal.
 */
package hms.model.blend;

import java.util.Comparator;

/**
 * Sorts elements based on the order index of their parameter's owner.
 *
 */
class OrderComparator implements Comparator
{
	final Forecast forecast;

	OrderComparator( Forecast forecast )
	{
		this.forecast = forecast;
	}

	public int compareByOrder( final ElementBase b1, final ElementBase b2 )
	{
		final int index1 = b1.getParameter().getOwner().getIndex();
		final int index2 = b2.getParameter().getOwner().getIndex();

		int comp = 0;

		// Comparing rather than subtracting keeps indexes such as Integer.MIN_VALUE from
		// overflowing the sign.
		if ( index1 < index2 )
			comp = -1;

		else if ( index1 > index2 )
			comp = 1;

		return comp;
	}

	@Override
	public int compare( Object o1, Object o2 )
	{
		return compareByOrder( (ElementBase)o1, (ElementBase)o2 );
	}
}
