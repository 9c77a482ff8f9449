/*
 * An immutable grid-cell identifier made of a name and two indices, set through the nested builder
 * and duplicated by copyOf. Equality and ordering accept any GridIdentifier. Names compare
 * case-sensitively for equals but ignore case for ordering. A cell whose indexJ is 0 equals a
 * NamedIndexIdentifier with the same name and indexI, and the two hash alike because both hash the
 * name, indexI and the J value.
 */
package hms.model.basin.definition;

import java.util.Objects;

public class GridCellIdentifier implements GridIdentifier, Comparable
	{
	private final String name;
	private final int indexI;
	private final int indexJ;

	private GridCellIdentifier(GridCellIdentifierBuilder builder)
		{
		name = builder.name;
		indexI = builder.indexI;
		indexJ = builder.indexJ;
		}

	private GridCellIdentifier(GridCellIdentifier other)
		{
		this.name = other.name;
		this.indexI = other.indexI;
		this.indexJ = other.indexJ;
		}

	public static GridCellIdentifierBuilder builder()
		{
		return new GridCellIdentifierBuilder();
		}

	static GridCellIdentifier copyOf(GridCellIdentifier object)
		{
		return new GridCellIdentifier(object);
		}

	public String getName()
		{
		return name;
		}

	public int getIndexI()
		{
		return indexI;
		}

	public int getIndexJ()
		{
		return indexJ;
		}

	@Override
	public boolean equals(Object o)
		{
		if (this == o)
			{
			return true;
			}

		if (!(o instanceof GridIdentifier))
			{
			return false;
			}

		GridIdentifier that = (GridIdentifier) o;
		return this.indexI == that.getIndexI()
				&& this.indexJ == that.getIndexJ()
				&& this.name.equals(that.getName());
		}

	@Override
	public int hashCode()
		{
		return Objects.hash(name, indexI, indexJ);
		}

	@Override
	public String toString()
		{
		return getName() + ": " + getIndexI() + ": " + getIndexJ();
		}

	@Override
	public boolean isNamed()
		{
		return false;
		}

	@Override
	public int compareIdentifier(BasinInfo o)
		{
		int retval = 0;

		// A BasinInfo that is not a GridIdentifier, such as a BasinLookup, compares as 0.
		// Otherwise the order is name, then indexI, then indexJ: ("A",1,2) against ("a",1,3) ties
		// on name and indexI and returns a negative value from indexJ.
		if (o instanceof GridIdentifier)
			{
			GridIdentifier other = (GridIdentifier) o;

			retval = String.CASE_INSENSITIVE_ORDER.compare(name, other.getName());
			if (retval != 0)
				{
				return retval;
				}

			retval = Integer.compare(indexI, other.getIndexI());
			if (retval != 0)
				{
				return retval;
				}
			retval = Integer.compare(indexJ, other.getIndexJ());
			}
		return retval;
		}

	@Override
	public int compareTo(Object o)
		{
		return compareIdentifier((BasinInfo) o);
		}

	/**
	 * The fields stay null and 0 until set. build copies them, so changing the builder afterwards
	 * does not affect identifiers already built.
	 */
	public static class GridCellIdentifierBuilder
		{
		private String name;
		private int indexI;
		private int indexJ;

		public GridCellIdentifierBuilder setName(String name)
			{
			this.name = name;
			return this;
			}

		public GridCellIdentifierBuilder setIndexI(int indexI)
			{
			this.indexI = indexI;
			return this;
			}

		public GridCellIdentifierBuilder setIndexJ(int indexJ)
			{
			this.indexJ = indexJ;
			return this;
			}

		public GridCellIdentifier build()
			{
			return new GridCellIdentifier(this);
			}
		}
	}
