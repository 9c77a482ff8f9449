package hms.model.met;

/**
 * Listens to a meteorologic model for the renaming of its subbasins; a rename reaches
 * onPropertyChanged with the old and the new name.
 */
public class MetNameModel extends MetEventHandler
{
	public MetNameModel(MetModel model)
	{
		super(model);
	}

	@Override
	public void handlePair(String oldName, String newName)
	{
		onPropertyChanged(oldName, newName);
	}

	/**
	 * Called when a subbasin of the model is renamed.
	 *
	 * @param oldName The name before the change.
	 * @param newName The name after the change.
	 */
	public void onPropertyChanged(String oldName, String newName)
	{
	}
}
