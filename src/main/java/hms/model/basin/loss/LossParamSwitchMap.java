/*
 * Turns ExponentialParameter constants into integer codes 1 to 10 through an ordinal-indexed table
 * for switch statements; each write has its own try, so a constant absent at run time leaves its
 * slot 0 rather than stopping class initialization.
 */
package hms.model.basin.loss;

/**
 * This class contains the information for mapping
 * of the ExponentialParameter enumeration in order
 * to be used with a switch statement.
 *
 *
  */
class LossParamSwitchMap
{
	static final int[]	ms_enumMap	= new int[ExponentialParameter.values().length];


	static
	{
		try
		{
			// Values take codes 1 to 5, scale factors 6 to 9 and UNDEFINED 10; START_LOSS_COEFF
			// has ordinal 6, getIndex 2 and code 4, so the three numberings must not be mixed.
			ms_enumMap[ExponentialParameter.INITIAL_LOSS.ordinal()] = 1;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_enumMap[ExponentialParameter.PRECIP_EXPONENT.ordinal()] = 2;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_enumMap[ExponentialParameter.LOSS_COEFF_RATIO.ordinal()] = 3;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_enumMap[ExponentialParameter.START_LOSS_COEFF.ordinal()] = 4;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_enumMap[ExponentialParameter.PERCENT_IMPERVIOUS.ordinal()] = 5;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_enumMap[ExponentialParameter.INITIAL_LOSS_SF.ordinal()] = 6;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_enumMap[ExponentialParameter.PRECIP_EXPONENT_SF.ordinal()] = 7;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_enumMap[ExponentialParameter.LOSS_COEFF_RATIO_SF.ordinal()] = 8;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_enumMap[ExponentialParameter.START_LOSS_COEFF_SF.ordinal()] = 9;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_enumMap[ExponentialParameter.UNDEFINED.ordinal()] = 10;
		}
		catch (final NoSuchFieldError ex)
		{

		}
	}
}
