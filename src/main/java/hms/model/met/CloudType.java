package hms.model.met;

/**
 * Kind of cloud that makes up one layer of a layered cloud cover.
 */
public enum CloudType
{
	THIN_CIRRUS,
	ALTOCUMULUS,
	STRATUS;

	/**
	 * One-based position of the type; the longwave computation uses index - 1 to pick its row of
	 * cloud emission coefficients.
	 */
	public int getIndex()
	{
		return ordinal() + 1;
	}
}
