/*
 * Builds three ordinal-indexed tables that turn GreenAmptParameter, CapillarityMethod and
 * InitialVariable constants into small integer codes for switch statements. Each slot is written
 * in its own try, so a constant absent at run time leaves its slot 0 instead of stopping class
 * initialization; 0 is also the code of any constant not listed.
 */
package hms.model.basin.loss;

/**
 * This class contains the information for mapping
 * of the GreenAmptParameter, CapillarityMethod and
 * InitialVariable enumerations in order
 * to be used with a switch statement.
 *
 *
  */
class GreenAmptSwitchMap
{
	static final int[]	ms_initialVariableMap;
	static final int[]	ms_capillarityMethodMap;
	static final int[]	ms_parameterMap	= new int[GreenAmptParameter.values().length];


	static
	{
		try
		{
			// Codes differ from both ordinal and getIndex: WETTING_FRONT_SUCTION has ordinal 6,
			// index 6 and code 5, while SOIL_SORPTIVITY has ordinal 7, index 6 and code 6. All
			// fourteen constants get codes 1 to 14.
			ms_parameterMap[GreenAmptParameter.INITIAL_CONTENT.ordinal()] = 1;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_parameterMap[GreenAmptParameter.SATURATED_CONTENT.ordinal()] = 2;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_parameterMap[GreenAmptParameter.MOISTURE_DEFICIT.ordinal()] = 3;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_parameterMap[GreenAmptParameter.HYDRAULIC_CONDUCTIVITY.ordinal()] = 4;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_parameterMap[GreenAmptParameter.WETTING_FRONT_SUCTION.ordinal()] = 5;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_parameterMap[GreenAmptParameter.SOIL_SORPTIVITY.ordinal()] = 6;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_parameterMap[GreenAmptParameter.PERCENT_IMPERVIOUS.ordinal()] = 7;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_parameterMap[GreenAmptParameter.INITIAL_CONTENT_SF.ordinal()] = 8;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_parameterMap[GreenAmptParameter.SATURATED_CONTENT_SF.ordinal()] = 9;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_parameterMap[GreenAmptParameter.MOISTURE_DEFICIT_SF.ordinal()] = 10;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_parameterMap[GreenAmptParameter.HYDRAULIC_CONDUCTIVITY_SF.ordinal()] = 11;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_parameterMap[GreenAmptParameter.WETTING_FRONT_SUCTION_SF.ordinal()] = 12;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_parameterMap[GreenAmptParameter.SOIL_SORPTIVITY_SF.ordinal()] = 13;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_parameterMap[GreenAmptParameter.UNDEFINED.ordinal()] = 14;
		}
		catch (final NoSuchFieldError ex)
		{

		}

		// UNDEFINED is not listed, so its slot stays 0.
		ms_capillarityMethodMap = new int[CapillarityMethod.values().length];
		try
		{
			ms_capillarityMethodMap[CapillarityMethod.SUCTION.ordinal()] = 1;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_capillarityMethodMap[CapillarityMethod.SORPTIVITY.ordinal()] = 2;
		}
		catch (final NoSuchFieldError ex)
		{

		}

		// All three constants get codes 1 to 3; MOISTURE_DEFICIT, ordinal 0, gets code 2.
		ms_initialVariableMap = new int[InitialVariable.values().length];
		try
		{
			ms_initialVariableMap[InitialVariable.WATER_CONTENT.ordinal()] = 1;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_initialVariableMap[InitialVariable.MOISTURE_DEFICIT.ordinal()] = 2;
		}
		catch (final NoSuchFieldError ex)
		{

		}
		try
		{
			ms_initialVariableMap[InitialVariable.UNSPECIFIED_VARIABLE.ordinal()] = 3;
		}
		catch (final NoSuchFieldError ex)
		{

		}
	}
}
