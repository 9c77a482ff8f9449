package hms;

/**
 * Like a {@link Boolean}, but with a third value, {@code UNSET}.
 */
public class TriState {

	/** Counter used to number the instances. */
	private static int nextOrdinal = 0;
	/**
	 * Ordinals follow declaration order, so NO is 0, YES is 1 and UNSET is 2. Reordering these
	 * lines changes each constant's value.
	 */
	public static final TriState NO = new TriState(nextOrdinal++);
	public static final TriState YES = new TriState(nextOrdinal++);
	/** Use this value to represent nullity. */
	public static final TriState UNSET = new TriState(nextOrdinal++);
	
	/** Ordinal of this instance. */
	protected int value;
	

	/** Create an instance with the given ordinal. */
	public TriState(int ordinal) {
		value = ordinal;
	}
	
	/**
	 * Compare values for this class.
	 * 
	 * @param compare for this instance
	 * @return true iff the current instance has the same value as compare
	 */
	public boolean hasSameValue(TriState compare) {
		// Compares ordinals, not identity, so a new TriState built with ordinal 1 matches YES.
		return (compare.value == value);
	}

	@Override
	public String toString() {
		// Any ordinal other than those of NO and YES prints as Unset.
		String result = new String("Unset");
		if (NO.hasSameValue(this))
			result = new String("No");
		else if (YES.hasSameValue(this))
			result = new String("Yes");
		return result;		
	}
}
