/*
 * Holds one spatial output variable: a type, a write interval, a DSS data type, a unit conversion
 * and one double value per zone, plus the time those values belong to. Choosing a type through
 * setType, either from the constructor or from a SpatialVariableType property line in
 * readProperties, fixes the display name, the units pair and whether values are instantaneous,
 * cumulative or periodic. Callers size the zone array with allocateValues before any setValue,
 * addValue, setValues or clearValues call. Values can be set whole with setValues or built up per
 * zone with addValue, and getFloatValues hands them out as floats in the chosen unit system.
 */
package hms.model.data;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecTime;

import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SpatialVariable implements Comparable {

    private SpatialVariableType type;

    private String name;
    private int writeInterval;
    private DssDataType dataType;
    private String sourceName;
    private double[] values;
    private HecTime time;
    private UnitConversion unitConversion;
    private int unitSystem;
    private boolean active;
    private String comment = "";

    /**
     * Order value; initialised to -1 and not read by this class.
     */
    private int order;

    /**
     * The defaults match what setType would give UNDEFINED, which matters because setType returns
     * early when the type is unchanged and would not fill them in.
     */
    public SpatialVariable() {
        type = SpatialVariableType.UNDEFINED;
        name = "";
        writeInterval = 0;
        dataType = DssDataType.INVAL;
        sourceName = "";
        values = null;
        time = new HecTime();
        unitConversion = new UnitConversion("", "", 1.0);
        unitSystem = 2;
        active = true;
        order = -1;
    }

    /**
     * Copies only the definition: the type, name, write interval, data type, source name, unit
     * conversion and unit system. The zone values, time, comment and active flag are not copied,
     * so values stays null until allocateValues is called on the copy.
     */
    public SpatialVariable(SpatialVariable spatialVar) {
        // The type is assigned directly rather than through setType, so the copied name and unit
        // conversion are kept instead of being rebuilt from the type.
        type = spatialVar.getType();
        name = spatialVar.getName();
        writeInterval = spatialVar.getWriteInterval();
        dataType = spatialVar.getDataType();
        sourceName = spatialVar.getSourceName();
        values = null;
        time = new HecTime();
        unitConversion = new UnitConversion(spatialVar.getUnitConversion());
        unitSystem = spatialVar.getUnitSystem();
        active = true;
        order = -1;
    }

    public SpatialVariable(SpatialVariableType type) {
        this();
        setType(type);
    }

    /**
     * @return the type
     */
    public SpatialVariableType getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    private void setType(SpatialVariableType type) {

        // Re-setting the same type keeps any name, conversion or data type set since.
        if (this.type == type) {
            return;
        }

        this.type = type;
        // The name is replaced by the type's display name, so a name set before the type changes
        // is lost.
        setName(type.getDisplayName());
        setUnitConversion(type);
        setDataTypeFor(type);

    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @param active the active to set
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * @return the active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * @return the writeInterval
     */
    public synchronized int getWriteInterval() {
        return writeInterval;
    }

    /**
     * @param writeInterval the writeInterval to set
     */
    public synchronized void setWriteInterval(int writeInterval) {
        // Returning early on an equal value leaves the field untouched, and only a different value
        // is stored.
        if (getWriteInterval() == writeInterval) {
            return;
        }

        this.writeInterval = writeInterval;
    }

    /**
     * @return the dataType
     */
    public DssDataType getDataType() {
        return dataType;
    }

    /**
     * @return the sourceName
     */
    public String getSourceName() {
        return sourceName;
    }

    /**
     * @return the unit conversion
     */
    private UnitConversion getUnitConversion() {
        return unitConversion;
    }

    public void setUnitSystem(int unitSystem) {
        this.unitSystem = unitSystem;
    }

    /**
     * @return the unitSystem
     */
    private int getUnitSystem() {
        return unitSystem;
    }

    /**
     * @return unit label for the current unit system
     */
    public String getUnits() {
        // Unit system 1 gives the metric label and 2 gives the English label. Any other value
        // gives "unitless", even when the conversion has units.
        if (unitSystem == 1) {
            return getUnitConversion().getMetricUnits();
        }
        if (unitSystem == 2) {
            return getUnitConversion().getEnglishUnits();
        }
        return "unitless";
    }

    public float[] getFloatValues() {
        // A new array is built, so the stored doubles are never converted in place. Narrowing to
        // float loses precision beyond about seven significant digits.
        float[] valueArray = new float[values.length];
        for (int i = 0; i < values.length; ++i) {
            valueArray[i] = (float) values[i];
        }
        int u = getUnitSystem();
        // Only unit system 1 converts; system 2, the default, returns the stored values as they
        // are.
        if (u == 1) {
            getUnitConversion().convert(valueArray, u);
        }
        return valueArray;
    }

    /**
     * @return the current time
     */
    public HecTime getTime() {
        return time;
    }

    /**
     * @param sourceName the source name to set
     */
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * Allocates memory for the array of zone values represented by this Spatial
     * Variable. This method must be called before any calculated values can be
     * added.
     *
     * @param count size of values array
     */
    public void allocateValues(int count) {
        // Replaces any existing array, so all earlier zone values are dropped and every zone
        // starts at 0.0.
        values = new double[count];
    }

    /**
     * @param value the time to set
     */
    public void setTime(HecTime value) {
        time.set(value);
    }

    /**
     * @param valuesIn values array to set
     */
    public void setValues(float[] valuesIn, String originalUnit) {
        // Input labelled with the metric units is converted with target system 2 before storing.
        // Input with a null unit or any other label is stored unconverted.
        if (originalUnit != null && originalUnit.equals(getUnitConversion().getMetricUnits())) {
            getUnitConversion().convert(valuesIn, 2);
        }
        // Needs values to have been allocated already, since its length is read here. On a size
        // mismatch the array is re-created to the input's size rather than failing, and a warning
        // is logged.
        if (values.length != valuesIn.length) {
            Logger.getLogger(SpatialVariable.class.getName())
                    .log(Level.WARNING, "Inconsistent size when settings values in SpatialVariable. Resettings array size.");
            values = new double[valuesIn.length];
        }
        for (int i = 0; i < values.length; ++i) {
            values[i] = valuesIn[i];
        }
    }

    /**
     * @param valueIndex value index
     * @param valueIn    the value to set
     */
    public void setValue(int valueIndex, double valueIn) {
        // The index must lie within the allocated array; an index outside it throws
        // ArrayIndexOutOfBoundsException.
        values[valueIndex] = valueIn;
    }

    /**
     * Adds the given value to the existing value at the specified index.
     *
     * @param valueIndex index for which value will be increased
     * @param valueIn    the value to add
     */
    public void addValue(int valueIndex, double valueIn) {
        // Accumulates into the zone, e.g. 2.5 already stored plus 1.0 gives 3.5. The index rules
        // are the same as for setValue.
        double previousValue = values[valueIndex];
        values[valueIndex] = previousValue + valueIn;
    }

    public void resetIfPeriodCumulative() {
        // Only PER_CUM data types are cleared; by setDataTypeFor these are the incremental excess,
        // loss and precipitation and the pack condensation and sublimation types. Clearing them
        // lets addValue sums start from zero.
        if (getDataType().equals(DssDataType.PER_CUM)) {
            clearValues();
        }
    }

    /**
     * Assigns zero as the value at all spatial zones.
     */
    public void clearValues() {
        // Zeros every zone but keeps the array length; values must already be allocated.
        Arrays.fill(values, 0);
    }

    /**
     * Writes the text entry used to define this spatial variable to the
     * supplied print stream using a tabular format.
     *
     * @param writer PrintWriter object
     */
    public void writeDefinition(PrintWriter writer) {

        writer.println();
        // The type is written with its toString form, and the interval as the bare integer held in
        // writeInterval.
        writer.println("     Spatial Variable Type: " + getType().toString());
        writer.println("     Variable Write Interval: " + getWriteInterval());
        writer.println("     End Spatial Variable:");
    }

    public void readProperties(List<ParsedLine> props) {

        // Lines already marked used are skipped, and each line this method handles is marked used.
        // That lets several readers work through one shared property list in turn.
        for (ParsedLine pls : props) {

            if (pls.used) {
                continue;
            }

            if (pls.key.equalsIgnoreCase("SpatialVariableType")) {
                // Goes through setType, so reading a type also resets the name, unit conversion
                // and data type.
                setType(SpatialVariableType.fromInternalName(pls.value));
                pls.used = true;
                continue;
            }

            if (pls.key.equalsIgnoreCase("VariableWriteInterval")) {
                // A value that is not an integer makes Integer.parseInt throw
                // NumberFormatException, and the remaining lines are not read.
                setWriteInterval(Integer.parseInt(pls.value));
                pls.used = true;
                continue;
            }

            //Stop loop on next section
            if (pls.key.equalsIgnoreCase("EndSpatialVariable")) {
                // The end line is consumed as well, so a later reader of the same list starts
                // after this variable's section.
                pls.used = true;
                break;
            }
        }

    }

    private void setUnitConversion(SpatialVariableType type) {

        // Each type gets a (metric label, English label, factor) triple. Types with matching
        // labels use factor 1.0, and the temperature types use the constructor that takes a
        // boolean instead of a factor.
        switch (type) {
            case SURFACE_TEMPERATURE, ATI, AIR_TEMPERATURE, COLD_CONTENT_ATI, PACK_TEMPERATURE ->
                    unitConversion = new UnitConversion("DEG C", "DEG F", true);
            case LONGWAVE_RADIATION, NET_SHORTWAVE_RADIATION -> {
                double rc = UnitConversion.factor(150, 250);
                unitConversion = new UnitConversion("WATT/M2", "LANG/MIN", rc);
            }
            case HUMIDITY -> unitConversion = new UnitConversion("%", "%", 1.0);
            case ALBEDO, SOLAR_SHADING_COEFFICIENT ->
                    unitConversion = new UnitConversion("", "", 1.0);
            case WIND_SPEED -> {
                double rc = UnitConversion.factor(190, 290);
                unitConversion = new UnitConversion("KPH", "MPH", rc);
            }
            case PACK_ENERGY -> {
                // J/M2 to BTU/FT2: divided by 1055.056 J per BTU and by the square feet in a square
                // metre.
                double rc = 1.0 / (1055.056 * HecDataConversion.conversionFactor(111, 211));
                unitConversion = new UnitConversion("J/M2", "BTU/FT2", rc);
            }
            case PACK_CONDENSATION, PACK_SUBLIMATION, SNOW_DEPTH, SWE, COLD_CONTENT, CUM_EXCESS, CUM_LOSS, CUM_PRECIP, HEAT_DEFICIT, INC_EXCESS, INC_LOSS, MOISTURE_DEFICIT, INC_PRECIP, LIQUID_WATER_CONTENT -> {
                double rc = UnitConversion.factor(101, 201);
                unitConversion = new UnitConversion("MM", "IN", rc);
            }
            case ATMOSPHERIC_PRESSURE -> {
                double rc = UnitConversion.factor(180, 280);
                unitConversion = new UnitConversion("KPA", "IN HG", rc);
            }
            case BED_CHANGE, CLAY_BED_CHANGE, SILT_BED_CHANGE, SAND_BED_CHANGE, GRAVEL_BED_CHANGE, FLOW_DEPTH, HYDRAULIC_DEPTH, WATER_SURFACE_ELEVATION -> {
                double rc = UnitConversion.factor(100, 200);
                unitConversion = new UnitConversion("M", "FT", rc);
            }
            case MELT_RATE_ATI -> {
                double rc = UnitConversion.DEGREE_DAY_FACTOR;
                unitConversion = new UnitConversion("DEGC-D", "DEGF-D", rc);
            }
            case FACE_VELOCITY, CELL_VELOCITY -> {
                double rc = UnitConversion.factor(100, 200);
                unitConversion = new UnitConversion("M/S", "FT/S", rc);
            }
            case UNDEFINED -> unitConversion = new UnitConversion("", "", 1.0);
            case SEDIMENT_CONCENTRATION, CLAY_SEDIMENT_CONCENTRATION, SILT_SEDIMENT_CONCENTRATION, SAND_SEDIMENT_CONCENTRATION, GRAVEL_SEDIMENT_CONCENTRATION ->
                    unitConversion = new UnitConversion("MG/L", "MG/L", 1.0);
            // A type that none of the cases name throws here, so a new SpatialVariableType value
            // needs a case added.
            default -> throw new IllegalArgumentException("Unknown spatial variable type: " + type);
        }

    }

    private void setDataTypeFor(SpatialVariableType type) {

        // Depth, velocity, energy, state and concentration types are instantaneous values, running
        // totals are INST_CUM, per-step increments are PER_CUM and weather inputs are PER_AVER.
        switch (type) {
            case BED_CHANGE, CLAY_BED_CHANGE, SILT_BED_CHANGE, SAND_BED_CHANGE, GRAVEL_BED_CHANGE, FLOW_DEPTH, HYDRAULIC_DEPTH, WATER_SURFACE_ELEVATION, FACE_VELOCITY, CELL_VELOCITY, PACK_ENERGY, COLD_CONTENT_ATI, MELT_RATE_ATI, SEDIMENT_CONCENTRATION, CLAY_SEDIMENT_CONCENTRATION, SILT_SEDIMENT_CONCENTRATION, SAND_SEDIMENT_CONCENTRATION, GRAVEL_SEDIMENT_CONCENTRATION, ALBEDO, SOLAR_SHADING_COEFFICIENT, COLD_CONTENT, HEAT_DEFICIT, MOISTURE_DEFICIT, LIQUID_WATER_CONTENT, SNOW_DEPTH, SWE ->
                    dataType = DssDataType.INST_VAL;
            case CUM_EXCESS, CUM_LOSS, CUM_PRECIP -> dataType = DssDataType.INST_CUM;
            case INC_EXCESS, INC_LOSS, INC_PRECIP, PACK_CONDENSATION, PACK_SUBLIMATION -> dataType = DssDataType.PER_CUM;
            case AIR_TEMPERATURE, ATI, PACK_TEMPERATURE, SURFACE_TEMPERATURE, ATMOSPHERIC_PRESSURE, HUMIDITY, WIND_SPEED, LONGWAVE_RADIATION, NET_SHORTWAVE_RADIATION ->
                    dataType = DssDataType.PER_AVER;
            case UNDEFINED -> dataType = DssDataType.INVAL;
            // As in setUnitConversion, an unlisted type throws rather than keeping the previous
            // data type.
            default -> throw new IllegalArgumentException("Unknown spatial variable type: " + type);
        }

    }

    public int compareByType(SpatialVariable variable) {
        // A null argument compares as equal (0) instead of throwing. Otherwise the order is the
        // SpatialVariableType enum declaration order.
        if (variable != null) {
            return getType().compareTo(variable.getType());
        }
        return 0;
    }

    /**
     * @return the comment, or an empty string
     */
    public String getComment() {
        return comment;
    }

    /**
     * @param comment the comment to set
     */
    public void setComment(String comment) {
        if (comment == null) {
            comment = "";
        }
        this.comment = comment;
    }

    @Override
    public int compareTo(Object o) {
        // Passing an object that is not a SpatialVariable throws ClassCastException; null is
        // passed through and compares as 0.
        SpatialVariable var = (SpatialVariable) o;
        return compareByType(var);
    }

}
