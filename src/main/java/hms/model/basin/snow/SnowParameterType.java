/*
 * Lists the parameters of the temperature index snow methods, each with a key, a message key for
 * its label and an order index, and each reporting TEMPERATURE_INDEX as its method. fromKey maps a
 * file key back to a constant through the blank-free form of its key. toEnglish and toSi convert
 * lapse rate values between the two unit systems and return a plain copy for every other kind.
 */
package hms.model.basin.snow;

import hec.heclib.util.HecDouble;

import hms.LapseRateMetMethod;
import hms.ParameterValue;
import hms.model.Descriptor;
import hms.model.ModelMethod;

public enum SnowParameterType implements Descriptor, LapseRateMetMethod
{
	INDEX_PRECIP      ("Index Precipitation", "BandedTempIndexSnow_IndexPrecip", 1),
	LAPSE_RATE        ("Lapse Rate", "BandedTempIndexSnow_LapseRate", 0),
	// Initial state of the gridded temperature index method: how each state starts, and the
	// constant it starts from. The constants are written under these names and read back by fromKey.
	SWE_INITIAL_TYPE        ("Snow Water Equivalent Initial Type", "GriddedTempIndexSnow_SweInitialType", 2),
	CC_INITIAL_TYPE         ("Cold Content Initial Type", "GriddedTempIndexSnow_ColdContentInitialType", 3),
	LIQUID_INITIAL_TYPE     ("Liquid Water Initial Type", "GriddedTempIndexSnow_LiquidWaterInitialType", 4),
	CC_ATI_INITIAL_TYPE     ("Cold Content ATI Initial Type", "GriddedTempIndexSnow_ColdContentAtiInitialType", 5),
	MELT_ATI_INITIAL_TYPE   ("Melt Rate ATI Initial Type", "GriddedTempIndexSnow_MeltRateAtiInitialType", 6),
	CONSTANT_SWE_VALUE      ("Snow Water Equivalent", "GriddedTempIndexSnow_SnowWaterEquivalent", 7),
	CONSTANT_CC_VALUE       ("Cold Content", "GriddedTempIndexSnow_ColdContent", 8),
	CONSTANT_LIQUID_VALUE   ("Liquid Water", "GriddedTempIndexSnow_LiquidWater", 9),
	CONSTANT_CCATI_VALUE    ("Cold Content ATI", "GriddedTempIndexSnow_ColdContentAti", 10),
	CONSTANT_MELTATI_VALUE  ("Melt Rate ATI", "GriddedTempIndexSnow_MeltRateAti", 11),
	UNDEFINED         ("Undefined", "UndefinedParameterKey", -1);


	private String _internalName;
	private String _noBlanksName;
	private String _displayStringKey;
	/**
	 * Returned by getIndex; UNDEFINED carries -1, outside the 0 to 11 used by the other constants.
	 */
	private int _orderIndex;

	/**
	 * The blank-free name is worked out once here, so fromKey does not rebuild it on each lookup.
	 */
	private SnowParameterType( String internalName,
							   String displayStringKey,
							   int orderIndex )
	{
		_internalName = internalName;
		_displayStringKey = displayStringKey;
		_orderIndex  = orderIndex;
		_noBlanksName = hms.util.FileUtil.removeBlanks( internalName );
	}


	/**
	 *
	 * 
	 * @return the key for this value.
	 */
	@Override
	public String getKey()
	{
		return _internalName;
	}

	
	@Override
	public int getIndex()
	{
		return _orderIndex;
	}


	@Override
	public String getLabel( boolean includeCategory )
	{
		String prefix = "";
		if (includeCategory) {
			// With includeCategory, the label gets the TI_Name message and " - " in front of the
			// constant's own label.
			prefix = hms.Messages.getString( "TI_Name" ) + " - ";
		}
		return prefix.concat( hms.Messages.getString( _displayStringKey ) );
	}


	@Override
	public ModelMethod getUnit()
	{
		// Every constant, UNDEFINED included, reports the temperature index method.
		return SnowMethod.TEMPERATURE_INDEX;
	}


	@Override
	public String toString()
	{
		return _internalName;
	}


	/**
	 * The type whose name, with blanks removed, matches a file key (ignoring case); UNDEFINED
	 * when none does.
	 */
	public static SnowParameterType fromKey( String key )
	{
		for ( SnowParameterType type : values() ) {
			if ( type._noBlanksName.equalsIgnoreCase( key ) ) {
				return type;
			}
		}
		return UNDEFINED;
	}


	@Override
	public HecDouble toEnglish(ParameterValue pv)
	{
		HecDouble result;
		result = new HecDouble(pv.getValue());
		// Only LAPSE_RATE values are converted, and only from unit system 2; unit system 1 and all
		// other kinds come back as a copy of the value with its precision.
		if(pv.getUnitSystem() != 1 && pv.getParameterKind().equals(LAPSE_RATE)){
			double value = pv.getValue().value();
			int precision = pv.getValue().precision();
			if(pv.getUnitSystem() == 2){
			    // Zero stays zero; otherwise the value is multiplied by 1.8 and 0.3048, so 6.5
			    // becomes 3.56616 at the same precision.
			    if (value==0.0)
			        result.set(value,precision);
			    else
			        result.set(value*1.8 * 0.3048,precision);			        
			    
			}
		}
		return result;
	}


	@Override
	public HecDouble toSi(ParameterValue pv)
	{
		HecDouble result;
		result = new HecDouble(pv.getValue());
		// Mirrors toEnglish: only LAPSE_RATE from unit system 1 is converted, dividing by 0.3048
		// and multiplying by 5/9, so 3.56616 goes back to 6.5, while zero stays zero.
		if(pv.getUnitSystem() != 2 && pv.getParameterKind().equals(LAPSE_RATE)){
			double value = pv.getValue().value();
			int precision = pv.getValue().precision();
			if(pv.getUnitSystem() == 1){
			    if (value==0)
			        result.set(value,precision);
			    else
			        result.set( value / 0.3048 * (5.0/9.0),precision);			        			        
			}
		}
		return result;
	}

}
