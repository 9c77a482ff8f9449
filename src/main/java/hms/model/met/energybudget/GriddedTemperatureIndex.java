/*
 * Configures a gridded temperature-index snow method by parsing keyed lines and by building
 * GriddedTemperatureIndexSnow elements for subbasins. Most grid names are stored as fields here.
 * The temperature grid name and the time shift are also pushed into the met model's temperature
 * component. getGridName maps a DataType to the matching stored name. setData runs the superclass
 * parser, claims its own keys from the unused lines, and then passes the whole list to params.
 */
package hms.model.met.energybudget;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.grid.DataType;
import hms.model.data.timeshift.TimeShiftMethod;
import hms.model.data.timeshift.TimeShiftType;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.temperature.GriddedTemperatureComponent;
import hms.util.ParsedLine;

import java.util.List;

@Deprecated
public class GriddedTemperatureIndex extends TemperatureIndexMethod {
    /**
     * Grid names start empty. Each setter stores a name unless it matches the current one under
     * the name comparator.
     */
    private String elevationGridName = "";
    /**
     * Last parsed time shift; it starts at 0.
     */
    private int timeShift = 0;
    private String coldContentGridName = "", coldContentATIGridName = "", interceptionGridName = "";
    private String liquidWaterGridName = "", meltRateATIGridName = "", snowWaterEquivalentGridName = "";
    /**
     * Starts false and is set only by the UseDefaultInitialValues key or its setter.
     */
    private boolean useDefaultInitialValues = false;

    public GriddedTemperatureIndex(MetModel metModel)
    {
        super(metModel);
    }

    @Override
    public boolean isGridded() { return true; }

    /**
     * Always reports the method as unavailable.
     */
    @Override
    public boolean isAvailable() { return false; }

    @Override
    public SnowMethod getType()
    {
        return SnowMethod.GRIDDED_TEMPERATURE_INDEX;
    }

    public String getGridName(DataType dataType)
    {
        // Any DataType without a case below, such as ELEVATION, returns the empty string.
        String str = "";
        switch(dataType)
        {
        case TEMPERATURE:
                // The temperature name is not a field here; it is read from the met model's
                // temperature component.
                str = getTemperatureGridName();
                break;
        case COLD_CONTENT:
                str = getColdContentGridName();
                break;
        case COLD_CONTENT_ATI:
                str = getColdContentATIGridName();
                break;
        case LIQUID_WATER_CONTENT:
                str = getLiquidWaterGridName();
                break;
        case MELT_RATE_ATI:
                str = getMeltRateGridName();
                break;
        case SNOW_WATER_EQUIVALENT:
                str = getSnowWaterEquivalentGridName();
                break;
        }
        return str;
    }

    public synchronized String getTemperatureGridName()
    {
        return getModel().getTemperatureComponent().getGridName();
    }

    public synchronized String getColdContentGridName()
    {
        return coldContentGridName;
    }

    public synchronized String getColdContentATIGridName()
    {
        return coldContentATIGridName;
    }

    /**
     * Alias that returns the same value as getColdContentATIGridName.
     */
    public String getColdContentAtiGridName()
    {
        return getColdContentATIGridName();
    }

    /**
     * Returns the melt-rate ATI name through getMeltRateGridName.
     */
    public String getMeltRateAtiGridName()
    {
        return getMeltRateGridName();
    }

    public String getAirTemperatureGridName()
    {
        return getTemperatureGridName();
    }

    public void setTemperatureGridName(String value)
    {
        setTemperatureGrid(value);
    }

    public synchronized String getLiquidWaterGridName()
    {
        return liquidWaterGridName;
    }

    public synchronized String getMeltRateGridName()
    {
        return meltRateATIGridName;
    }

    public synchronized String getSnowWaterEquivalentGridName()
    {
        return snowWaterEquivalentGridName;
    }

    public synchronized void setUseDefaultInitialValues(boolean parameterValue)
    {
        if(useDefaultInitialValues==parameterValue) return;
        useDefaultInitialValues=parameterValue;
    }


    public synchronized void setElevationGridName(String value)
    {
// Skips only when both names are non-null and compare equal, so a null argument always replaces
// the current name.
if(elevationGridName != null && value != null && DataUtil.getNameComparator().compare(elevationGridName, value) == 0) return;
        elevationGridName=value;
    }

    public synchronized void setTemperatureGrid(String value)
    {
        // Stores the name on the model's temperature component, so getTemperatureGridName sees it
        // at once.
        getModel().getTemperatureComponent().setGridName(value);

    }

    public synchronized void setColdContentGridName(String value)
    {
if(coldContentGridName != null && value != null && DataUtil.getNameComparator().compare(coldContentGridName, value) == 0) return;
        coldContentGridName=value;
    }

    public synchronized void setColdContentATIGridName(String value)
    {
if(coldContentATIGridName != null && value != null && DataUtil.getNameComparator().compare(coldContentATIGridName, value) == 0) return;
        coldContentATIGridName=value;
    }

    public synchronized void setInterceptionGridName(String value)
    {
if(interceptionGridName != null && value != null && DataUtil.getNameComparator().compare(interceptionGridName, value) == 0) return;
        interceptionGridName=value;
    }

    public synchronized void setLiquidWaterGridName(String value)
    {
if(liquidWaterGridName != null && value != null && DataUtil.getNameComparator().compare(liquidWaterGridName, value) == 0) return;
        liquidWaterGridName=value;
    }

    public synchronized void setMeltRateATIGridName(String value)
    {
if(meltRateATIGridName != null && value != null && DataUtil.getNameComparator().compare(meltRateATIGridName, value) == 0) return;
        meltRateATIGridName=value;
    }

    public synchronized void setSnowWaterEquivalentGridName(String value)
    {
if(snowWaterEquivalentGridName != null && value != null && DataUtil.getNameComparator().compare(snowWaterEquivalentGridName, value) == 0) return;
        snowWaterEquivalentGridName=value;
    }

    @Override
    public synchronized SnowmeltElement createElement(SubbasinMet subbasinMet)
    {
        // Unlike createElementFrom, there is no catch here, so a failure in the constructor
        // reaches the caller.
        return new GriddedTemperatureIndexSnow(getUnitSystem(), subbasinMet, this);
    }

    @Override
    public synchronized SnowmeltElement createElementFrom(SnowmeltElement fromElement, SubbasinMet subbasinMet) {
        try {
            // A source element of another type throws on this cast. That is reported as error
            // 21450 with the subbasin name, and null is returned.
            GriddedTemperatureIndexSnow variableMethod = new GriddedTemperatureIndexSnow((GriddedTemperatureIndexSnow) fromElement, subbasinMet, this);
            variableMethod.setName(subbasinMet.getName());
            return variableMethod;
        } catch (Exception ex) {
            Object[] ePAry = {subbasinMet.getName()};
            ErrorProcessor.notifyError(21450, ePAry, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return null;
        }
    }


    public synchronized void setTimeShift(int timeShift) {
        // This applies only to a gridded temperature component: it gets a new SPECIFIED time-shift
        // method carrying the value, even when the value is unchanged.
        if (getModel().getTemperatureComponent() instanceof GriddedTemperatureComponent) {
            GriddedTemperatureComponent g = (GriddedTemperatureComponent) getModel().getTemperatureComponent();
            TimeShiftMethod t = TimeShiftMethod.create(TimeShiftType.SPECIFIED);
            t.setTimeShift(timeShift);
            g.setTimeShiftMethod(t);
        }

        // The local copy is updated after the component, so repeated calls with the same value
        // still replace the component's shift method.
        if (this.timeShift == timeShift) return;
        this.timeShift = timeShift;
    }

    public synchronized void setTimeShiftFromString(String gridTimeShift) {
        int i = 0;
        try {
            // Text that cannot be parsed, such as "2h", is ignored without any message; neither
            // the component nor the field changes.
            i = Integer.parseInt(gridTimeShift);
            setTimeShift(i);
        } catch (NumberFormatException e) {
            // Ignore errors
        }
    }

    @Override
    public void loadInto(DataSource2 dataSource) throws UnsupportedOperationException
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setData(List<ParsedLine> list) {
        // Notifications stay off while the settings change and are turned back on at the end.
        setNotificationsEnabled(false);
        // The superclass parses first and marks its keys as used, so the loop here handles only
        // the lines still free.
        super.setData(list);
        for (int kk = 0, size = list.size(); kk < size; ++kk) {

            ParsedLine pl = list.get(kk);
            if (pl.used) {
                continue;
            }
            // Keys match in any letter case. Each match marks the line used so later consumers can
            // skip it.
            if (pl.key.compareToIgnoreCase("GridTimeShift") == 0) {
                setTimeShiftFromString(pl.value);
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("ElevationGridName") == 0) {
                setElevationGridName(pl.value);
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("TemperatureGridName") == 0) {
                // TemperatureGridName goes to the met model's temperature component rather than to
                // a field of this class.
                setTemperatureGrid(pl.value);
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("ColdContentGridName") == 0) {
                setColdContentGridName(pl.value);
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("ColdContentATIGridName") == 0) {
                setColdContentATIGridName(pl.value);
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("InterceptionGridName") == 0) {
                setInterceptionGridName(pl.value);
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("LiquidWaterGridName") == 0) {
                setLiquidWaterGridName(pl.value);
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("MeltRateATIGridName") == 0) {
                setMeltRateATIGridName(pl.value);
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("SnowWaterEquivalentGridName") == 0) {
                setSnowWaterEquivalentGridName(pl.value);
                pl.used = true;
            } else if (pl.key.compareToIgnoreCase("UseDefaultInitialValues") == 0) {
                // Only "yes", in any case, enables default initial values; any other text disables
                // them.
                if (pl.value.compareToIgnoreCase("yes") == 0) {
                    setUseDefaultInitialValues(true);
                } else {
                    setUseDefaultInitialValues(false);
                }
                pl.used = true;
            }
        }
        // The full list, including lines marked used above, is passed on for the remaining
        // parameters.
        params.applyProperties(list);
        setNotificationsEnabled(true);
    }

} // end of GriddedTemperatureIndex
