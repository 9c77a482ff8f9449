package hms.gui.forecast;

import hms.model.MethodCategory;
import hms.model.blend.Forecast;
import hms.model.blend.NoOpRunListener;

/**
 * Closes the parameter dialog when the forecast's methods change elsewhere: a method change
 * closes it when the dialog edits that category and no method is selected any longer; a change
 * of the method category closes it when the dialog edits that category.
 */
class ParamEventListener extends NoOpRunListener
{
	//#region class members
	private ForecastParamDialog owner;
	final ForecastParamDialog outer;
	//#endregion

	public ParamEventListener(ForecastParamDialog outer, ForecastParamDialog owner, Forecast forecast)
	{
		super(forecast);
		this.outer = outer;
		this.owner = owner;
	}

	@Override
	public void detach()
	{
		super.detach();
		// Events arriving after this hit a null owner and are dropped.
		owner = null;
	}

	@Override
	public void onLossMethodChanged(String arg)
	{
		closeFor(arg, MethodCategory.LOSS_RATE);
	}

	@Override
	public void onTransformMethodChanged(String arg)
	{
		closeFor(arg, MethodCategory.TRANSFORM);
	}

	@Override
	public void onRoutingMethodChanged(String arg)
	{
		closeFor(arg, MethodCategory.CHANNEL_ROUTE);
	}

	@Override
	public void onSnowMethodChanged(String arg)
	{
		closeFor(arg, MethodCategory.SNOW);
	}

	@Override
	public void onBaseflowMethodChanged(String arg)
	{
		closeFor(arg, MethodCategory.BASEFLOW);
	}

	@Override
	public void onMethodCategoryChanged(MethodCategory arg)
	{
		if (owner != null)
			owner.scheduleCloseFor(arg);
	}

	private void closeFor(String selected, MethodCategory type)
	{
		if (owner != null)
			owner.scheduleCloseForType(selected, type);
	}
}
