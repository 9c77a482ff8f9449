/*
 * A basin identifier made of a name only; each call to a factory method creates a new instance.
 * Equality is an exact, case-sensitive name match, while compareIdentifier ignores case, so
 * "Basin" and "basin" sort as equal yet are not equals.
 */
package hms.model.basin.definition;

import java.util.Objects;

public class BasinLookup implements BasinInfo, Comparable
	{
	private final String name;

	private BasinLookup(String name)
		{
		this.name = name;
		}

	public static BasinLookup of(String name)
		{
		return new BasinLookup(name);
		}

	/** The same as of. */
	public static BasinLookup find(String name)
		{
		return of(name);
		}

	public String getName()
		{
		return name;
		}

	@Override
	public boolean equals(Object o)
		{
		if (this == o)
			{
			return true;
			}

		if (o == null || getClass() != o.getClass())
			{
			return false;
			}

		BasinLookup that = (BasinLookup) o;
		return name.equals(that.name);
		}

	@Override
	public int hashCode()
		{
		return Objects.hash(name);
		}

	@Override
	public String toString()
		{
		return getName();
		}

	@Override
	public boolean isNamed()
		{
		return true;
		}

	@Override
	public int compareIdentifier(BasinInfo o)
		{
		// Compares against any BasinInfo, grid identifiers included, by name alone.
		return String.CASE_INSENSITIVE_ORDER.compare(name, o.getName());
		}

	@Override
	public int compareTo(Object o)
		{
		return compareIdentifier((BasinInfo) o);
		}
	}
