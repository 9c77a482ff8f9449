package hms.model.blend;

import hms.model.Descriptor;

import java.util.Objects;

/**
 * This object is used for caching and looking up parameters on a forecast. It contains the target object's name,
 * the parameter key, and the parameters order/position.
 * The name and index hold the object's location and the key allows
 * multiple parameters for an object.
 *
 */
class ParameterKey
{
	// The target object's name.
	private String name;

	// A model parameter descriptor.
	private Descriptor key;

	// The order of the object in its group.
	private int order;

	/**
	 * Initializes the object with the given name, key, and parameter index.
	 *
	 * @param name The target object's name.
	 * @param key The model parameter.
	 * @param order The location of the parameter in its collection.
	 */
	ParameterKey( final String name, final Descriptor key, final int order)
	{
		// The fields are only assigned here, so the hash stays stable while the key sits in a map.
		this.name = name;
		this.key = key;
		this.order = order;
	}

	/**
	 * Gets the element's name.
	 *
	 * @return The element's name.
	 */
	String getName()
	{
		return name;
	}

	/**
	 * Gets the model parameter.
	 *
	 * @return The model parameter.
	 */
	public Descriptor getKey()
	{
		return key;
	}

	/**
	 * Gets the location of the parameter.
	 *
	 * @return The location of the parameter.
	 */
	public int getOrder()
	{
		return order;
	}

	/**
	 * Specifies whether some other object is "equal to" this one.
	 *
	 * @param o The object to check against.
	 *
	 * @return True if the given object is the same as this object, otherwise false.
	 */
	@Override
	public boolean equals( Object o )
	{
		if ( this == o )
			return true;

		if ( o == null || getClass() != o.getClass() )
			return false;

		final ParameterKey that = (ParameterKey)o;

		// Equal only for the exact same class with the same order, name and key. Names are
		// compared with String.equals, so case matters. A null name or key equals only another
		// null.
		return (order == that.order) && Objects.equals( name, that.name ) && Objects.equals( key, that.key );
	}

	/**
	 * Gets the hash code of the key.
	 *
	 * @return The hash code of the key.
	 */
	@Override
	public int hashCode()
	{
		// Uses the same three fields as equals, so equal keys hash alike.
		return Objects.hash( name, key, order );
	}
}
