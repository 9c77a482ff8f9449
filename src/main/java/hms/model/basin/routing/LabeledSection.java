package hms.model.basin.routing;

/**
 * A StorageObserver built on an eight point cross section.
 */
public class LabeledSection extends StorageObserver
{
	/**
	 * Constructor.
	 * 
	 * @param section
	 *				Eight point cross section
	 */
	public LabeledSection(final EightPointCrossSection section)
	{
		super(section);
	}

	/**
	 * Accepts a label; the label is not used.
	 * 
	 * @param label
	 *				String used for labeling
	 */
	public void setLabel(final String label)
	{
	}
}
