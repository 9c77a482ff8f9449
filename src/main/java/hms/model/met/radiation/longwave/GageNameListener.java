package hms.model.met.radiation.longwave;

/**
 * Listens for changes in the gage names used by {@link ShapiroLongwave}.
 */
public class GageNameListener extends LongwaveComponent
{
	/**
	 * Notifies the listener that the air temperature gage has changed to the
	 * provided name.
	 *
	 * @param gageName The new gage name.
	 */
	public void onTemperatureGageChanged(String gageName)
	{
	}

	/**
	 * Notifies the listener that the humidity gage has changed to the
	 * provided name.
	 *
	 * @param gageName The new gage name.
	 */
	public void onHumidityGageChanged(String gageName)
	{
	}
}
