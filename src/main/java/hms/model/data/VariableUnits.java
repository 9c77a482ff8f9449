/*
 * Maps each grid DataType to a VariableUnits schema and uses that schema's supported units for
 * naming, conversion factors and matching. The static forType picks a concrete schema class, and
 * unitNames builds on it. Implementers supply only supportedUnits and defaultUnit; the two default
 * methods derive conversion and matching from those. conversionFactor compares unit strings by
 * their letters only, while findMatchingUnit compares through DssUtil's unit strings.
 */
package hms.model.data;

import hms.model.data.grid.DataType;
import hms.model.data.units.BtuPerSquareFootUnits;
import hms.model.data.units.DimensionlessBareUnits;
import hms.model.data.units.DimensionlessPlainUnits;
import hms.model.data.units.DimensionlessSetUnits;
import hms.model.data.units.DimensionlessUnits;
import hms.model.data.units.DimensionlessUnits2;
import hms.model.data.units.EmptyUnits;
import hms.model.data.units.FahrenheitDayUnits;
import hms.model.data.units.FahrenheitUnits;
import hms.model.data.units.FootMetreUnits;
import hms.model.data.units.FootUnits;
import hms.model.data.units.FootUnits2;
import hms.model.data.units.HourUnits;
import hms.model.data.units.InchMetricUnits;
import hms.model.data.units.InchMetricUnits2;
import hms.model.data.units.InchMilliMetreUnits;
import hms.model.data.units.InchMillimetreUnits;
import hms.model.data.units.InchPerHourUnits;
import hms.model.data.units.InchUnits;
import hms.model.data.units.InchUnits2;
import hms.model.data.units.MetricLengthUnits;
import hms.model.data.units.MillimetreUnits;
import hms.model.data.units.MinuteUnits;
import hms.model.data.units.PercentUnits;
import hms.model.data.units.PercentUnits2;
import hms.model.data.units.RatioUnits;
import hms.model.data.units.ScalarUnits;
import hms.model.data.units.UnitlessUnits;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.measure.IncommensurableException;
import javax.measure.Unit;

import mil.army.usace.hec.vortex.util.DssUtil;

import tech.units.indriya.format.SimpleUnitFormat;

public interface VariableUnits
{
	/**
	 * Creates the units schema for the given data type
	 *
	 * @return units instance for the data type
	 */
	public static VariableUnits forType( DataType dType )
	{
		VariableUnits units;

		// A null dType throws NullPointerException here, as any enum switch does. Each call
		// returns a new schema instance.
		switch( dType )
		{
			case COLD_CONTENT_ATI:
				units = new FahrenheitUnits();
				break;
			case COLD_CONTENT:
				units = new InchMetricUnits();
				break;
			case ENERGY:
				units = new BtuPerSquareFootUnits();
				break;
			case ELEVATION:
				units = new FootUnits();
				break;
			case FLOW_LENGTH:
				units = new FootMetreUnits();
				break;
			case LIQUID_WATER_CONTENT:
				units = new InchMilliMetreUnits();
				break;
			case MELT_RATE_ATI:
				units = new FahrenheitDayUnits();
				break;
			case MOISTURE_DEFICIT:
				units = new MetricLengthUnits();
				break;
			case PRECIPITATION_FREQUENCY:
				units = new InchUnits2();
				break;
			case PRECIPITATION_NORMAL:
				units = new MillimetreUnits();
				break;
			// Both storm-timing types fall through to the same schema.
			case PRECIPITATION_STORM_TIME_TO_PEAK:
			case PRECIPITATION_STORM_DURATION:
				units = new MinuteUnits();
				break;
			case WATER_CONTENT:
				units = new DimensionlessUnits();
				break;
			case SCS_CURVE_NUMBER:
				units = new DimensionlessBareUnits();
				break;
			case CROP_COEFFICIENT:
				units = new RatioUnits();
				break;
			case PERCOLATION_RATE:
				units = new InchPerHourUnits();
				break;
			case IMPERVIOUS_AREA:
				units = new PercentUnits();
				break;
			case ASPECT:
				units = new ScalarUnits();
				break;
			case SLOPE:
				units = new PercentUnits2();
				break;
			case ROUGHNESS:
				units = new DimensionlessSetUnits();
				break;
			// Placing default mid-switch does not affect matching; any DataType not listed as a
			// case gets EmptyUnits.
			default:
				units = new EmptyUnits();
				break;
			case POROSITY:
				units = new DimensionlessUnits2();
				break;
			case STORAGE_CAPACITY:
				units = new InchMillimetreUnits();
				break;
			case SNOW_DEPTH:
				units = new FootUnits2();
				break;
			case WATER_POTENTIAL:
				units = new InchUnits();
				break;
			case SATURATION:
				units = new DimensionlessPlainUnits();
				break;
			case ALBEDO:
				units = new UnitlessUnits();
				break;
			case STORAGE_COEFFICIENT:
				units = new HourUnits();
				break;
			case SNOW_WATER_EQUIVALENT:
				units = new InchMetricUnits2();
				break;
		}

		return units;
	}

	public static List<String> unitNames( DataType dType )
	{
		// A fresh schema is built for each call. The names come out in the set's iteration order,
		// as each Unit's toString.
		VariableUnits varUnits = VariableUnits.forType( dType );

		Set<Unit<?>> units = varUnits.supportedUnits();

		List<String> unitNames = new ArrayList<>();

		for( Unit<?> u : units )
		{
			unitNames.add( u.toString() );
		}

		return unitNames;
	}

	/**
	 * Returns the set of all supported units
	 *
	 * @return the set of all supported units
	 */
	public Set<Unit<?>> supportedUnits();

	/**
	 * Retrieves the default unit for elements in this schema
	 *
	 * @return default unit
	 */
	public Unit<?> defaultUnit();

	/*
	 * Factor converting a value in the matching supported unit to toUnit;
	 * 1.0 when no supported unit matches.
	 */
	public default double conversionFactor( Unit<?> toUnit )
	{
		List<String> names = new ArrayList<>();

		for( Unit<?> unit : this.supportedUnits() )
		{
			names.add( unit.toString() );
		}

		// Every run of non-letters is removed before comparing. For example, a toUnit printing as
		// "in/h" becomes "inh", so it matches only a supported name "inh", ignoring case.
		String potentialUnitName = toUnit.toString().replaceAll( "[^A-Za-z]+", "" );

		double conversionFactor = 1.0;

		// The loop does not break, so if several names match, the last one decides the factor.
		for( String name : names )
		{
			if( potentialUnitName.equalsIgnoreCase( name ) )
			{
				// The matched name is parsed back into a Unit so a converter to toUnit can be
				// built.
				Unit<?> fromUnit = SimpleUnitFormat.getInstance().parse( name );

				try
				{
					// The identity check runs in the toUnit-to-fromUnit direction. The factor
					// itself is taken the other way, as the value of 1.0 fromUnit expressed in
					// toUnit.
					if( toUnit.getConverterToAny( fromUnit ).isIdentity() )
					{
						conversionFactor = 1.0;
					}
					else
					{
						conversionFactor = fromUnit.getConverterToAny( toUnit ).convert( 1.0 );
					}
				}
				catch( IncommensurableException e )
				{
					e.printStackTrace();
				}
			}
		}

		return conversionFactor;
	}

	public default Unit<?> findMatchingUnit( Unit<?> hmsUnitFromDss )
	{
		// Return a matching supported unit based on unit string from dss
		String unitStringFromDss = DssUtil.getUnitsString( hmsUnitFromDss );
		// Keys are DssUtil unit strings. If two supported units share a string, the later one put
		// overwrites the earlier.
		Map<String, Unit<?>> supportedUnitsMap = new HashMap<>();
		for( Unit<?> u : supportedUnits() )
		{
			supportedUnitsMap.put( DssUtil.getUnitsString( u ), u );
		}

		// defaultUnit is the fallback when no key equals the incoming DSS string, ignoring case.
		// HashMap order decides which key wins if two keys differ only in case.
		Unit<?> matchingUnit = defaultUnit();
		for( String unitString : supportedUnitsMap.keySet() )
		{
			if( unitStringFromDss.equalsIgnoreCase( unitString ) )
			{
				matchingUnit = supportedUnitsMap.get( unitString );
				break;
			}
		}
		return matchingUnit;
	}
}
