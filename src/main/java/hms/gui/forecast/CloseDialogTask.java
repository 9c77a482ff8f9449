package hms.gui.forecast;

import hms.model.MethodCategory;

/**
 * Closes the dialog when its edited method belongs to a given category.
 */
class CloseDialogTask implements Runnable
{
	//#region class members
	final MethodCategory type;
	final ForecastParamDialog owner;
	//#endregion

	CloseDialogTask(ForecastParamDialog owner, MethodCategory type)
	{
		this.owner = owner;
		this.type = type;
	}

	/**
	 * Closes the owner without prompting if its method category matches {@code type}.
	 */
	@Override
	public void run()
	{
		// are we done?
		if(owner.getForecastSpec().getCategory().equals(type))
			owner.close(false);
	}
}
