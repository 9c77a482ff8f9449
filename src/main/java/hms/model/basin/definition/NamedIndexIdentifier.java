/*
 * An immutable identifier made of a name and a single index, built through the nested builder;
 * getIndexJ is fixed at 0. Equality accepts any GridIdentifier with the same name and indexI whose
 * indexJ is 0. The hash includes that 0, so it agrees with GridCellIdentifier's hash for an equal
 * cell.
 */
package hms.model.basin.definition;

import java.util.Objects;

public class NamedIndexIdentifier implements GridIdentifier, Comparable
	{
	private final int indexI;
	private final String name;

	private NamedIndexIdentifier(NamedIndexIdentifierBuilder builder)
		{
		indexI = builder.indexI;
		name = builder.name;
		}

	private NamedIndexIdentifier(NamedIndexIdentifier other)
		{
		this.name = other.name;
		this.indexI = other.indexI;
		}

	public static NamedIndexIdentifierBuilder builder()
		{
		return new NamedIndexIdentifierBuilder();
		}

	static NamedIndexIdentifier copyOf(NamedIndexIdentifier object)
		{
		return new NamedIndexIdentifier(object);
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
		return 0;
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
				&& 0 == that.getIndexJ()
				&& this.name.equals(that.getName());
		}

	@Override
	public int hashCode()
		{
		return Objects.hash(name, indexI, 0);
		}

	@Override
	public String toString()
		{
		// Prints the name and indexI only, e.g. "A: 1", unlike the three-part form of
		// GridCellIdentifier.
		return name + ": " + indexI;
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

		// Orders by case-insensitive name, then by indexI, and never looks at indexJ. Against a
		// GridCellIdentifier ("A",1,5) it therefore returns 0 although equals is false; a non-grid
		// BasinInfo also compares as 0.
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
			}
		return retval;
		}

	@Override
	public int compareTo(Object o)
		{
		return compareIdentifier((BasinInfo) o);
		}

	public static class NamedIndexIdentifierBuilder
		{
		private String name;
		private int indexI;

		public NamedIndexIdentifierBuilder setName(String name)
			{
			this.name = name;
			return this;
			}

		public NamedIndexIdentifierBuilder setIndexI(int indexI)
			{
			this.indexI = indexI;
			return this;
			}

		public NamedIndexIdentifier build()
			{
			return new NamedIndexIdentifier(this);
			}
		}
	}
