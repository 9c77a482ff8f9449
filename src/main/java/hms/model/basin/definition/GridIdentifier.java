/*
 * Adds grid indices to BasinInfo. copyOf duplicates either of the two implementations it checks
 * for and throws IllegalArgumentException for null or any other class.
 */
package hms.model.basin.definition;

public interface GridIdentifier extends BasinInfo
	{
	int getIndexI();

	int getIndexJ();

	static GridIdentifier copyOf(GridIdentifier other)
		{
		if (other instanceof GridCellIdentifier gridIdentifier)
			{
			return GridCellIdentifier.copyOf(gridIdentifier);
			}
		else if (other instanceof NamedIndexIdentifier namedIndexIdentifier)
			{
			return NamedIndexIdentifier.copyOf(namedIndexIdentifier);
			}
		throw new IllegalArgumentException("Identifier of class " + (other == null ? null : other.getClass()) + " not supported");
		}
	}
