/*
 * Validates one DSS grid record against the rules for a single grid data type chosen when the
 * validator is built. validate runs five independent checks in a fixed order: C part, stored data
 * type, E part for instantaneous data, D and E parts for period data, and units. It never stops at
 * the first failure, so one call can fire several error events. The static lookup tables supply
 * the accepted C-part names, DSS data types and unit strings for each data type. Listeners must be
 * registered with addErrorListener before validate runs, because events are sent only as they
 * happen and are not stored.
 */
package hms.model.data.dss;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.DssDataType;
import hec.heclib.grid.GridInfo;

import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.data.grid.DataType;
import hms.util.OrListFormatter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Set;

/**
 * Checks a DSS grid record's pathname, data type and units against what is accepted for a
 * given {@link DataType}. Every problem found is reported to the registered listeners as an
 * {@code "error"} property change carrying the formatted message.
 */
final class DssRecordValidator {

	/**
	 * Fixed for the life of the validator; every lookup in validate is keyed on this value.
	 */
	private final DataType dataType;
	/**
	 * Uses this validator as the event source; each error is sent with a null old value, so each
	 * non-null message fires, even if it repeats an earlier one.
	 */
	private final PropertyChangeSupport changeSupport;

	DssRecordValidator(DataType dataType) {
		this.dataType = dataType;
		this.changeSupport = new PropertyChangeSupport(this);
	}

	/**
	 * Each failed check fires its own event and clears the flag without returning early, so the
	 * result is false if any check failed. For an UNKNOWN data type, getCPartNames throws before
	 * any event is fired.
	 */
	boolean validate(DSSPathname path, GridInfo gridInfo) {

		// Assume valid until we detect otherwise
		boolean isValid = true;

		Set<String> allowedParameters = getCPartNames(dataType);
		// A C part passes if its trimmed, upper-cased form is an exact listed name, or if the
		// looser substring rule accepts it. For PRECIPITATION, "PRECIP-INC" passes the exact test,
		// and "PRECIP-DAILY" fails it but passes the substring rule.
		if (!(allowedParameters.contains(path.cPart().trim().toUpperCase()) || matchesCPart(dataType, path))) {
			// The message lists only the exact names, not the substring rules that would also have
			// been accepted.
			String formattedList = OrListFormatter.formatOrList(allowedParameters.toArray(String[]::new));
			String formattedMessage = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19911, new Object[]{formattedList, path});
			changeSupport.firePropertyChange("error", null, formattedMessage);
			isValid = false;
		}

		// Converts the integer type code stored in the grid header into the DSS enum, so it can be
		// compared with the allowed set.
		DssDataType dssDataType = DssDataType.fromInt(gridInfo.getDataType());
		if (!getAllowedDataTypes(dataType).contains(dssDataType)) {
			String formattedMessage = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19912, new Object[]{dssDataType, path});
			changeSupport.firePropertyChange("error", null, formattedMessage);
			isValid = false;
		}

		// An instantaneous record is flagged when its E part (the interval) is not empty.
		if (dssDataType.equals(DssDataType.INST_VAL) && !path.ePart().isEmpty()) {
			String formattedMessage = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19909, new Object[]{dssDataType, path});
			changeSupport.firePropertyChange("error", null, formattedMessage);
			isValid = false;
		}

		// Period-average and period-cumulative records need both a D part and an E part. Both
		// checks can fail on the same record and fire two events.
		if (dssDataType.equals(DssDataType.PER_AVER) || dssDataType.equals(DssDataType.PER_CUM)) {
			if (path.dPart().isEmpty()) {
				String formattedMessage = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19908, new Object[]{path});
				changeSupport.firePropertyChange("error", null, formattedMessage);
				isValid = false;
			}
			if (path.ePart().isEmpty()) {
				String formattedMessage = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19910, new Object[]{dssDataType, path});
				changeSupport.firePropertyChange("error", null, formattedMessage);
				isValid = false;
			}
		}

		// Trimming and upper-casing first lets " deg c " match "DEG C" for TEMPERATURE. The unit
		// sets are written in upper case for this reason.
		String units = gridInfo.getDataUnits().trim().toUpperCase();
		if (!getAllowedUnits(dataType).contains(units)) {
			String formattedMessage = ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 19913, new Object[]{units, path});
			changeSupport.firePropertyChange("error", null, formattedMessage);
			isValid = false;
		}

		return isValid;
	}

	/**
	 * Also used as the exact-match list for EVAPOTRANSPIRATION and PRECIPITATION_NORMAL inside
	 * matchesCPart. Some names are shared by two types, for example "PRECIPITATION" for
	 * PRECIPITATION and PRECIPITATION_NORMAL, and "WATER CONTENT" for LIQUID_WATER_CONTENT and
	 * WATER_CONTENT.
	 */
	static Set<String> getCPartNames(DataType dataType) {
		return switch (dataType) {
			case PRECIPITATION -> Set.of("PRECIPITATION", "PRECIP", "PRECIP-INC");
			case TEMPERATURE -> Set.of("TEMPERATURE", "TEMP", "TEMP-AIR", "AIRTEMP");
			case AIR_PRESSURE -> Set.of("PRESSURE", "AIR PRESSURE");
			case ALBEDO -> Set.of("ALBEDO");
			case ASPECT -> Set.of("ASPECT");
			case COLD_CONTENT -> Set.of("COLD CONTENT");
			case COLD_CONTENT_ATI -> Set.of("COLD CONTENT ATI");
			case CROP_COEFFICIENT -> Set.of("CROP COEFFICIENT");
			case ELEVATION -> Set.of("ELEV", "ELEVATION");
			case ENERGY -> Set.of("ENERGY");
			case EVAPOTRANSPIRATION -> Set.of("EVAPOTRANSPIRATION");
			case FLOW_LENGTH -> Set.of("FLOW LENGTH", "LENGTH");
			case HUMIDITY -> Set.of("HUMIDITY");
			case IMPERVIOUS_AREA -> Set.of("IMPERVIOUS", "IMPERVIOUS AREA");
			case LIQUID_WATER_CONTENT -> Set.of("LIQUID WATER CONTENT", "LIQUID WATER", "WATER CONTENT");
			case MELT_RATE_ATI -> Set.of("MELTRATE ATI", "MELT RATE ATI");
			case MOISTURE_DEFICIT -> Set.of("MOISTURE DEFICIT");
			case PERCOLATION_RATE -> Set.of("PERCOLATION", "PERCOLATION RATE");
			case POROSITY -> Set.of("POROSITY");
			case PRECIPITATION_FREQUENCY -> Set.of("PRECIPITATION-FREQUENCY", "PRECIPITATION-FREQ", "PRECIP-FREQUENCY", "PRECIP-FREQ");
			case PRECIPITATION_NORMAL -> Set.of("PRECIPITATION", "PRECIPITATION-NORMAL", "PRECIPITATION-NORM", "PRECIP-NORMAL", "PRECIP-NORM");
			case PRECIPITATION_STORM_DURATION -> Set.of("PRECIPITATION STORM DURATION", "PRECIP STORM DURATION", "STORM DURATION", "DURATION");
			case PRECIPITATION_STORM_TIME_TO_PEAK -> Set.of("PRECIPITATION STORM TIME TO PEAK", "PRECIP STORM TIME TO PEAK", "STORM TIME TO PEAK", "TIME TO PEAK");
			case SATURATION -> Set.of("SATURATION");
			case SCS_CURVE_NUMBER -> Set.of("CURVE NUMBER");
			case SLOPE -> Set.of("SLOPE");
			case SNOW_DEPTH -> Set.of("SNOW DEPTH", "DEPTH");
			case SNOW_WATER_EQUIVALENT -> Set.of("SNOW WATER EQUIVALENT", "SWE");
			case RADIATION -> Set.of("RADIATION", "SOLAR");
			case ROUGHNESS -> Set.of("ROUGHNESS");
			case STORAGE_CAPACITY -> Set.of("STORAGE CAPACITY");
			case STORAGE_COEFFICIENT -> Set.of("STORAGE COEFFICIENT");
			case WATER_CONTENT -> Set.of("WATER CONTENT");
			case WATER_POTENTIAL -> Set.of("WATER POTENTIAL");
			case WIND_SPEED -> Set.of("WINDSPEED");
			// UNKNOWN has no name list, so it throws instead of returning an empty set.
			case UNKNOWN -> {
				String formattedMessage = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 19914, new Object[]{dataType});
				throw new UnsupportedOperationException(formattedMessage);
			}
		};
	}

	/**
	 * Compares the C part as stored, with no trimming or case change, so a lowercase "precip" can
	 * pass only through the exact-name check in validate. Several rules overlap; for example "COLD
	 * CONTENT" contains "COLD", so it matches both COLD_CONTENT and COLD_CONTENT_ATI.
	 */
	private static boolean matchesCPart(DataType dataType, DSSPathname path) {
		String cPart = path.cPart();
		return switch (dataType) {
			// The "FREQ" test separates plain precipitation from frequency grids. "PRECIP-FREQ" is
			// rejected here but accepted by the PRECIPITATION_FREQUENCY rule below.
			case PRECIPITATION -> cPart.contains("PRECIP") && !cPart.contains("FREQ");
			case TEMPERATURE -> cPart.contains("TEMP");
			case AIR_PRESSURE -> cPart.contains("PRESSURE");
			case ALBEDO -> cPart.contains("ALBEDO");
			case ASPECT -> cPart.contains("ASPECT");
			case COLD_CONTENT -> cPart.contains("COLD");
			case COLD_CONTENT_ATI -> cPart.contains("COLD") || cPart.contains("ATI");
			case CROP_COEFFICIENT -> cPart.contains("CROP");
			case ELEVATION -> cPart.contains("ELEV");
			case ENERGY -> cPart.contains("ENERGY");
			case EVAPOTRANSPIRATION -> getCPartNames(DataType.EVAPOTRANSPIRATION).contains(cPart);
			case FLOW_LENGTH -> cPart.contains("LENGTH");
			case HUMIDITY -> cPart.contains("HUMIDITY");
			case IMPERVIOUS_AREA -> cPart.contains("IMPERVIOUS");
			case LIQUID_WATER_CONTENT -> cPart.contains("LIQUID");
			case MELT_RATE_ATI -> cPart.contains("MELT") || cPart.contains("ATI");
			case MOISTURE_DEFICIT -> cPart.contains("DEFICIT");
			case PERCOLATION_RATE -> cPart.contains("PERCOLATION");
			case POROSITY -> cPart.contains("POR");
			case PRECIPITATION_FREQUENCY -> cPart.contains("PRECIP") && cPart.contains("FREQ");
			case PRECIPITATION_NORMAL -> getCPartNames(DataType.PRECIPITATION_NORMAL).contains(cPart);
			case PRECIPITATION_STORM_DURATION -> cPart.contains("DURATION");
			case PRECIPITATION_STORM_TIME_TO_PEAK -> cPart.contains("PEAK");
			case SATURATION -> cPart.contains("SAT");
			case SCS_CURVE_NUMBER -> cPart.contains("CURVE");
			case SLOPE -> cPart.contains("SLOPE");
			case SNOW_DEPTH -> cPart.contains("DEPTH") && cPart.contains("SNOW");
			case SNOW_WATER_EQUIVALENT -> cPart.contains("SWE") || cPart.contains("EQUIV");
			case RADIATION -> cPart.contains("RADIATION");
			case ROUGHNESS -> cPart.contains("ROUGHNESS");
			case STORAGE_CAPACITY -> cPart.contains("STOR") && cPart.contains("CAP");
			case STORAGE_COEFFICIENT -> cPart.contains("STOR") && cPart.contains("COEF");
			case WATER_CONTENT -> cPart.contains("WATER") && cPart.contains("CONTENT");
			case WATER_POTENTIAL -> cPart.contains("WATER") && cPart.contains("POTENTIAL");
			case WIND_SPEED -> cPart.contains("WINDSPEED");
			case UNKNOWN -> false;
		};
	}

	/**
	 * Any data type not listed falls to the default and throws, so a newly added type needs an
	 * entry here before it can be validated.
	 */
	static Set<DssDataType> getAllowedDataTypes(DataType dataType) {
		return switch (dataType) {
			case PRECIPITATION -> Set.of(DssDataType.PER_CUM);
			case TEMPERATURE, AIR_PRESSURE, CROP_COEFFICIENT, HUMIDITY, PRECIPITATION_STORM_DURATION,
					PRECIPITATION_STORM_TIME_TO_PEAK, RADIATION, WIND_SPEED -> Set.of(DssDataType.INST_VAL, DssDataType.PER_AVER);
			case ALBEDO -> Set.of(DssDataType.PER_AVER);
			case ASPECT, ELEVATION, ENERGY, FLOW_LENGTH, IMPERVIOUS_AREA, MOISTURE_DEFICIT,
					PERCOLATION_RATE, POROSITY, PRECIPITATION_FREQUENCY, SATURATION, SCS_CURVE_NUMBER, SLOPE,
					ROUGHNESS, STORAGE_CAPACITY, STORAGE_COEFFICIENT, WATER_CONTENT, WATER_POTENTIAL -> Set.of(DssDataType.INST_VAL);
			case COLD_CONTENT, COLD_CONTENT_ATI, LIQUID_WATER_CONTENT, MELT_RATE_ATI, SNOW_DEPTH,
					SNOW_WATER_EQUIVALENT -> Set.of(DssDataType.INST_VAL, DssDataType.PER_CUM);
			// PRECIPITATION_NORMAL is the only type that accepts all three of these DSS data
			// types.
			case PRECIPITATION_NORMAL -> Set.of(DssDataType.INST_VAL, DssDataType.PER_AVER, DssDataType.PER_CUM);
			default -> {
				String formattedMessage = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 20664, new Object[]{dataType});
				throw new UnsupportedOperationException(formattedMessage);
			}
		};
	}

	/**
	 * Like getAllowedDataTypes, this throws for any type that has no case here.
	 */
	static Set<String> getAllowedUnits(DataType dataType) {
		return switch (dataType) {
			case PRECIPITATION, COLD_CONTENT, LIQUID_WATER_CONTENT, MOISTURE_DEFICIT, PRECIPITATION_FREQUENCY,
					STORAGE_CAPACITY, WATER_POTENTIAL -> Set.of("IN", "INCHES", "MM");
			case TEMPERATURE, COLD_CONTENT_ATI -> Set.of("DEG C", "DEGC", "DEG F", "DEGF");
			case AIR_PRESSURE -> Set.of("KPA", "IN HG", "INHG");
			case ALBEDO, ASPECT, CROP_COEFFICIENT, POROSITY,  SATURATION, SCS_CURVE_NUMBER,
					ROUGHNESS, WATER_CONTENT -> Set.of("UNDEF", "");
			case ELEVATION, FLOW_LENGTH -> Set.of("FT", "FEET", "M", "METERS");
			case ENERGY -> Set.of("J/M2", "JOULE/M2", "BTU/FT2");
			case HUMIDITY, IMPERVIOUS_AREA -> Set.of("%");
			case MELT_RATE_ATI -> Set.of("DEG C-D", "DEGC-D", "DEGC-DAY", "DEG C-DAY", "DEG F-DAY", "DEG F-D",
					"DEGF-D", "DEGF-DAY");
			case PERCOLATION_RATE -> Set.of("MM/HR", "IN/HR");
			case PRECIPITATION_NORMAL, SNOW_WATER_EQUIVALENT -> Set.of("IN", "INCH", "INCHES", "MM", "MILLIMETERS");
			case PRECIPITATION_STORM_DURATION, PRECIPITATION_STORM_TIME_TO_PEAK -> Set.of("HR", "HOUR", "MIN",
					"MINUTES", "SEC", "SECONDS");
			case SLOPE -> Set.of("%", "M/M", "FT/FT");
			case SNOW_DEPTH -> Set.of("FT", "FEET", "M", "METERS", "IN", "INCH", "INCHES", "MM", "MILLIMETERS");
			case RADIATION -> Set.of("WATT/M2", "W/M2", "LANG/MIN");
			case STORAGE_COEFFICIENT -> Set.of("HR", "HOUR");
			case WIND_SPEED -> Set.of("KPH", "MPH");
			default -> {
				String formattedMessage = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 20664, new Object[]{dataType});
				throw new UnsupportedOperationException(formattedMessage);
			}
		};
	}

	/**
	 * Only listeners added before a call to validate receive that call's messages.
	 */
	void addErrorListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}
}
