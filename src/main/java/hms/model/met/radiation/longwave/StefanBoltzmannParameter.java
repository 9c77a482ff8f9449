package hms.model.met.radiation.longwave;

import hms.Messages;
import hms.model.Descriptor;
import hms.model.ModelMethod;
import hms.util.FileUtil;

/**
 * Parameters of the Stefan-Boltzmann long wave radiation method.
 */
public enum StefanBoltzmannParameter implements Descriptor
{
	/**
	 * Method to calculate atmospheric emissivity.
	 */
	ATMOSPHERIC_EMISSIVITY_METHOD(
			"Atmospheric Emissivity",
			"StefanBoltzmannLongwave_AtmosphericEmissivity_Key", 0),
	/**
	 * Method to calculate saturation vapor pressure.
	 */
	SATURATION_VAPOR_PRESSURE_METHOD(
			"Saturation Vapor Pressure",
			"StefanBoltzmannLongwave_SaturationVaporPressure_Key", 1),
	/**
	 * Used when an enum wasn't found.
	 */
	UNDEFINED("Undefined", "UndefinedParameterKey", -1);

	/**
	 * The default name for this instance, returned by {@link #getKey()}. Use
	 * {@link #getLabel(boolean)} to retrieve the name for display purposes.
	 */
	private final String internalName;
	/**
	 * The {@link #internalName} with spaces removed.
	 */
	private final String noBlanksName;
	/**
	 * The String key to retrieve the displayed name of this instance. The String
	 * itself is retrieved using {@link Messages#getText(String)}.
	 */
	private final String displayStringKey;
	/**
	 * The order index
	 */
	private final int orderIndex;

	/**
	 * Simple constructor
	 * @param internalName The default name.
	 * @param displayStringKey The key of the displayed name.
	 * @param orderIndex The order index.
	 */
	private StefanBoltzmannParameter (final String internalName, final String displayStringKey, final int orderIndex)
	{
		// The order indexes are 0 and 1; UNDEFINED uses -1 so it sorts apart from the real
		// parameters.
		this.internalName = internalName;
		this.displayStringKey = displayStringKey;
		this.orderIndex = orderIndex;
		// Spaces are removed; for example, "Atmospheric Emissivity" becomes
		// "AtmosphericEmissivity".
		this.noBlanksName = FileUtil.removeSpaces(internalName);
	}
	
	@Override
	public String getKey()
	{
		// Returns the internal name, not the message key used for display.
		return internalName;
	}

	@Override
	public int getIndex()
	{
		return orderIndex;
	}

	@Override
	public String getLabel(boolean withPrefix)
	{
		String label = "";
		if (withPrefix)
		{
			// With the prefix, the label is the method's display name, then " - ", then this
			// parameter's display text.
			label = Messages.getText("StefanBoltzmannLongwave_Name") +
					" - ";
		}
		return label.concat(Messages.getText(displayStringKey));
	}

	@Override
	public ModelMethod getUnit()
	{
		// Every constant, UNDEFINED included, belongs to the Stefan-Boltzmann method.
		return LongwaveMethod.STEFAN_BOLTZMANN_LONGWAVE;
	}

}
