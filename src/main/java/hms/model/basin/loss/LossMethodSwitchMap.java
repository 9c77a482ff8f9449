package hms.model.basin.loss;

/**
 * This class contains the information to map the LossMethod
 * enumeration in order to be used with a switch statement.
 *
 *
  */
class LossMethodSwitchMap
{
	/**
	 * Only the two deficit-constant types are mapped; all other loss methods read as 0.
	 */
	static final int[]	enumMap	= new int[LossMethod.values().length];

	static
	{
		try
		{
			enumMap[LossMethod.GRIDDED_DEFICIT_CONSTANT.ordinal()] = 1;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			enumMap[LossMethod.DEFICIT_CONSTANT.ordinal()] = 2;
		}
		catch (final NoSuchFieldError ex)
		{

		}
	}
}
