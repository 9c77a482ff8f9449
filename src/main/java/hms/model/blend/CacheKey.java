package hms.model.blend;

import hms.model.data.DataUtil;

/**
 * This object is used for caching and looking up soil moisture adjustments on a forecast.
 *
 */
class CacheKey {

	// The target object's name.
	private String name;

	// The target's status.
	private SimulationStatus status;

	// The hash code of the key.
	private int hash = 0;

	/**
	 * Initializes the object with the given soil moisture adjustment.
	 *
	 * @param sma The soil moisture adjustment.
	 */
	CacheKey(SoilMoistureAdjustment sma )
	{
		// The hash is computed in the constructor, so a null target name or state variable throws
		// here.
		this.name = sma.getTargetName();
		this.status = sma.getStateVariable();
		hash = hashCode();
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
		try {
			CacheKey cacheKey = (CacheKey)o;

			// Names are compared with the project collator, not String.equals. Any non-CacheKey is
			// caught below and returns false.
			if ( !DataUtil.getCollator().equals( this.name, cacheKey.getName() ) )
				return false;

			if ( !this.status.equals(cacheKey.getKeyObject()) )
				return false;

			return true;
		}

		catch ( ClassCastException ex) {
			return false;
		}

	}

	/**
	 * Gets the target's name.
	 *
	 * @return The element's name.
	 */
	final String getName()
	{
		return name;
	}

	/**
	 * Gets the target's status.
	 *
	 * @return The target's status.
	 */
	private SimulationStatus getKeyObject()
	{
		return status;
	}

	/**
	 * Gets the hash code of the key.
	 *
	 * @return The hash code of the key.
	 */
	@Override
	public int hashCode()
	{
		int h = hash;

		// 0 marks "not yet computed". A key whose real hash is 0 is recomputed on every call; the
		// result is the same each time.
		if ( h == 0 )
		{
			h = 17;
			h = h * 31 + name.hashCode();
			h = h * 31 + status.hashCode();
			hash = h;
		}

		return h;
	}
}
