/*
 * Holds a lookup table from AlbedoKind ordinal to a case number, filled once when the class
 * initialises.
 */
package hms.gui.basin.table;

import hms.model.basin.snow.AlbedoKind;

/**
 * Maps each AlbedoKind ordinal to a fixed case number from 1 to 10. Constants not listed keep
 * the default 0.
 */
class SnowParamSwitchMap
{
	// Case number for each snow parameter, indexed by ordinal.
	static final int[] SNOW_PARAMETER_CASES = new int[AlbedoKind.values().length];

	/**
	 * Each assignment sits in its own try, so an AlbedoKind constant missing at run time raises
	 * NoSuchFieldError only for that line. The error is ignored, that slot keeps 0, and the other
	 * slots are still filled. Callers index the array with ordinal(), which is why it is sized to
	 * the enum's constant count.
	 */
	static
	{
		try
		{
			SNOW_PARAMETER_CASES[AlbedoKind.RAIN_THRESHOLD_TEMP.ordinal()] = 1;
		}
		catch (final NoSuchFieldError ignored) {}
		try
		{
			SNOW_PARAMETER_CASES[AlbedoKind.SNOW_THRESHOLD_TEMP.ordinal()] = 2;
		}
		catch (final NoSuchFieldError ignored) {}
		try
		{
			SNOW_PARAMETER_CASES[AlbedoKind.NEW_SNOW_ALBEDO.ordinal()] = 3;
		}
		catch (final NoSuchFieldError ignored) {}
		try
		{
			SNOW_PARAMETER_CASES[AlbedoKind.MIN_SNOW_ALBEDO.ordinal()] = 4;
		}
		catch (final NoSuchFieldError ignored) {}
		try
		{
			SNOW_PARAMETER_CASES[AlbedoKind.ALBEDO_REFRESH_DEPTH.ordinal()] = 5;
		}
		catch (final NoSuchFieldError ignored) {}
		try
		{
			SNOW_PARAMETER_CASES[AlbedoKind.ALBEDO_DECAY_COEF.ordinal()] = 6;
		}
		catch (final NoSuchFieldError ignored) {}
		try
		{
			SNOW_PARAMETER_CASES[AlbedoKind.SNOW_HYDRAULIC_CONDUCTIVITY.ordinal()] = 7;
		}
		catch (final NoSuchFieldError ignored) {}
		try
		{
			SNOW_PARAMETER_CASES[AlbedoKind.CAPILLARY_RETENTION.ordinal()] = 8;
		}
		catch (final NoSuchFieldError ignored) {}
		try
		{
			SNOW_PARAMETER_CASES[AlbedoKind.EFFECTIVE_GROUND_DEPTH.ordinal()] = 9;
		}
		catch (final NoSuchFieldError ignored) {}
		try
		{
			SNOW_PARAMETER_CASES[AlbedoKind.SNOW_THERMAL_CONDUCTIVITY.ordinal()] = 10;
		}
		catch (final NoSuchFieldError ignored) {}
	}
}
