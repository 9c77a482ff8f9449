package hms.model.basin.loss;

/**
 * This class contains the information for mapping
 * of the GreenAmptParameter enumeration in order
 * to be used with a switch statement.
 *
 *
  */
class GreenAmptParameterSwitchMap
{
	/**
	 * Covers only six constants; the rest, scale factors included, read as 0.
	 */
	static final int[]	ms_enumMap	= new int[GreenAmptParameter.values().length];


	static
	{
		try
		{
			ms_enumMap[GreenAmptParameter.INITIAL_CONTENT.ordinal()] = 1;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_enumMap[GreenAmptParameter.SATURATED_CONTENT.ordinal()] = 2;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_enumMap[GreenAmptParameter.MOISTURE_DEFICIT.ordinal()] = 3;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_enumMap[GreenAmptParameter.WETTING_FRONT_SUCTION.ordinal()] = 4;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_enumMap[GreenAmptParameter.HYDRAULIC_CONDUCTIVITY.ordinal()] = 5;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_enumMap[GreenAmptParameter.PERCENT_IMPERVIOUS.ordinal()] = 6;
		}
		catch (final NoSuchFieldError ex)
		{

		}
	}
}
