/*
 * Builds the longwave radiation series for one subbasin by running through the project's steps and
 * feeding air temperature, a humidity measure and shortwave radiation into its own
 * RadiationInputs. initialize loads basin latitude, longitude, elevation and humidity type into
 * those inputs. prepareRun then sets each step's inputs, subtracts net longwave radiation from
 * blackbody emission and stores the result in the inherited data series. Elevation is read and
 * written under the inherited lock. Each change pushes the new value into the inputs and then
 * tells any ElevationListener registered on this method. validate counts missing basin coordinates
 * and elevation problems.
 */
package hms.model.met.radiation.longwave;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.UnitSystem;
import hms.geo.CoordinateValue;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.data.DataSource2;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.GageType;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponent;
import hms.model.met.MetGageType;
import hms.model.met.MetListener;
import hms.model.met.gage.AbstractGageMet;
import hms.model.met.radiation.RadiationCalculator;
import hms.model.met.radiation.RadiationInputs;
import hms.model.met.radiation.shortwave.ShortwaveRadiationMethod;
import hms.model.met.temperature.TemperatureTimeSeriesMethod;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Computes the longwave radiation of a Subbasin according to the FAO 56 method.
 */
public class Fao56LongwaveRadiation extends AbstractLongwaveMethod
{
    /**
     * Every instance, clones included, creates its own inputs, so per-step values set in
     * prepareRun are never shared between subbasins.
     */
    private final RadiationInputs radiationModel;
    private final ParameterValue elevation;

    /**
     * Constructor for creating a Longwave Method from an existing Subbasin
     *
     * @param model     The subbasin
     * @param timeSteps The number of timeSteps in the computation interval.
     */
    public Fao56LongwaveRadiation(MetComponent model, int timeSteps)
    {
        super(model, timeSteps);
        radiationModel = new RadiationInputs();
        this.elevation = new ParameterValue(UnitSystem.LENGTH_MODEL, timeSteps);
    }

    /**
     * Constructor for creating a clone of a Fao56LongwaveRadiation
     *
     * @param source The Fao56LongwaveRadiation to clone
     * @param model  The Subbasin that will own the cloned method
     */
    public Fao56LongwaveRadiation(Fao56LongwaveRadiation source, MetComponent model)
    {
        super(source, model);
        this.radiationModel = new RadiationInputs();
        // The clone takes the source's elevation but starts with empty radiation inputs; the
        // meridian, coordinates and elevation are loaded into them later through
        // setTimeZoneMeridian and initialize.
        this.elevation = new ParameterValue(source.getElevation());
    }

    /**
     * Returns the type of the Longwave Method
     *
     * @return The type of the method
     */
    @Override
    public LongwaveMethod getType()
    {
        return LongwaveMethod.FAO_56_LONGWAVE;
    }

    /**
     * Air temperature is always required; a dew point gage or humidity gage is added only for
     * those humidity types. For DAILY_MIN_TEMPERATURE the set holds only air temperature, because
     * prepareRun takes the daily minimum from the temperature data.
     */
    public Set<MetGageType> getRequiredVariables()
    {
        Set<MetGageType> set = new HashSet<>();
        set.add(MetGageType.AIR_TEMPERATURE);
        HumidityMeasureType vaporType = getVaporPressureType();
        switch (vaporType)
        {
            case DEW_POINT: set.add(MetGageType.DEW_POINT_TEMPERATURE); break;
            case RELATIVE_HUMIDITY: set.add(MetGageType.HUMIDITY); break;
            default: // Nothing to do in other cases.
        }
        return set;
    }

    @Override
    public int importData(String mapName, String path, GageType gageType)
    {
        return super.importData(mapName, path, gageType);
    }

    /**
     * Sets the data for this object to use.
     */
    @Override
    public void collectData(DataSource2 source)
    {
        super.collectData(source);
    }

    /**
     * Fao56LongwaveMethod calls this with its relay's degrees when it creates, copies or
     * initializes the subbasin methods, so every child uses the same standard meridian.
     */
    protected void setTimeZoneMeridian(double meridian)
    {
        getRadiationModel().setStandardMeridian(meridian);
    }

    /**
     * Reads the longwave radiation properties of this method.
     * This method will update the properties of
     * this object equal to those read from the file.  The ParsedLines that are used in this method have
     * their "used" flag set to true.
     *
     * @param lines The properties for the Meteorologic model.
     */
    @Override
    public void readProperties(List<ParsedLine> lines)
    {
        // Change notifications stay off while lines are read and are switched back on after the
        // loop.
        setNotificationsEnabled(false);
        ParameterValue temp = new ParameterValue();

        for (ParsedLine line : lines)
        {
            // Lines already consumed by another reader are skipped, so each key is applied once.
            if (line.used)
                continue;
            if (line.key.equalsIgnoreCase("Elevation"))
            {
                // The text is parsed with precision 2 into a scratch value; setElevation then
                // stores it and notifies only if its text differs from the current elevation.
                temp.setFromString(line.value, 2);
                setElevation(temp.asHecDouble());
                line.used = true;
            }
            else if (line.key.equalsIgnoreCase("VaporPressureType"))
            {
                // The key is consumed but its value is ignored; the vapor pressure type always
                // comes from the owner's humidity method.
                line.used = true;
            }
            else if (line.key.equalsIgnoreCase("EndLongwaveRadiation") || line.key.equalsIgnoreCase("EndLong-WaveRadiation"))
            {
                line.used = true;
                break;
            }
            else if (line.key.equalsIgnoreCase("End"))
            {
                line.used = true;
                break;
            }
        }
        setNotificationsEnabled(true);
    }

    /**
     * Writes the properties of this method to the specified PrintWriter.
     *
     * @param out The Writer to be used for this method.
     * @return The number of errors that should be reported to the top-level writer.
     */
    @Override
    public synchronized int writeSummary(PrintWriter out)
    {
        super.writeSummary(out);
        ParameterValue elevation = getElevation();
        // An undefined elevation is left out of the summary rather than printed empty.
        if (elevation.isDefined())
            out.println("     Elevation: " + elevation.formatValue(2));
        out.println("     Vapor Pressure Type: " + getVaporPressureType());
        out.println("     End Longwave Radiation: ");
        return 0;
    }

    @Override
    public int validate()
    {
        // Latitude and longitude are checked only when a basin is attached. The elevation check
        // gives at most one error: undefined, or defined with a nonzero status. A basin with bad
        // latitude and an undefined elevation returns 2.
        int count = 0;
        BasinElement2 basin = getBasinData();
        if (basin != null)
        {
            if (!basin.getLatitude().isValid())
            {
                count++;
                addMessage(24950, new Object[]{ basin.getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }

            if (!basin.getLongitude().isValid())
            {
                count++;
                addMessage(24951, new Object[]{ basin.getName() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }
        ParameterValue elevation = getElevation();
        if (!elevation.isDefined())
        {
            count++;
            addMessage(25070, new Object[]{ getElementName(), null }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        else if (elevation.getStatus() != 0)
        {
            count++;
            addMessage(25071, new Object[]{ getElementName(), null }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        return count;
    }

    /**
     * Sets the Index for this component to the specified index.  This may affect internal data structures.
     *
     * @param index The index for this component.
     */
    @Override
    public synchronized void setIndex(int index)
    {
        // The elevation receives the same index as the component, so both refer to the same slot.
        super.setIndex(index);
        getElevation().setIndex(index);
    }

    public HumidityMeasureType getVaporPressureType()
    {
        return getOwner().getHumidityMethod();
    }

    public ParameterValue getElevation()
    {
        // Callers get a new ParameterValue built under the lock; changes are meant to go through
        // setElevation or setElevationText, which notify.
        lock.lock();
        try
        {
            return new ParameterValue(this.elevation);
        }
        finally
        {
            lock.unlock();
        }
    }

    public void setElevation(HecDouble source)
    {
        lock.lock();

        boolean changed = false;
        ParameterValue elev = null;
        try
        {
            // Equal text means no change: the early return still unlocks in finally, and because
            // changed is false no listener is called.
            if (elevation.toString().equals(source.toString()))
                return;

            elevation.setHecDouble(source);
            changed = true;
            // Listeners receive the stored elevation object itself, not a separate value.
            elev = elevation;
        }
        finally
        {
            // The lock is released before notifying, so listeners run without holding it.
            lock.unlock();
            if (changed)
                notifyElevationChanged(elev);
        }
    }

    public void setElevationText(String elev)
    {
        lock.lock();

        boolean changed = false;
        ParameterValue elevation = null;
        try
        {
            if (this.elevation.toString().equals(elev))
                return;

            // The decimal separator mode setting is passed as the precision for parsing the text.
            int precision = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
            this.elevation.setFromString(elev, precision);
            changed = true;
            elevation = this.elevation;
        }
        finally
        {
            lock.unlock();
            if (changed)
                notifyElevationChanged(elevation);
        }
    }

    @Override
    public void initialize()
    {
        // The base initialize resets the ready flag and the series unit systems before the basin
        // values are loaded.
        super.initialize();

        BasinElement2 basin = getBasinData();
        applyLatitude(basin.getLatitude());
        applyLongitude(basin.getLongitude());

        RadiationInputs inputs = getRadiationModel();
        // The elevation's unit-set value is what the radiation inputs use.
        inputs.setElevation(getElevation().getUnitSet().value());
        inputs.setHumidityType(getVaporPressureType());
    }

    @Override
    public void onStep(TimeStep step)
    {

    }

    /** Hands the current elevation to the radiation inputs the steps are computed with. */
    private void clearSettings()
    {
        getRadiationModel().setElevation(getElevation().getUnitSet().value());
    }

    private RadiationInputs getRadiationModel()
    {
        return radiationModel;
    }

    private void applyLatitude(CoordinateValue value)
    {
        getRadiationModel().setLatitude(value.getDegrees());
    }
    private void applyLongitude(CoordinateValue value)
    {
        getRadiationModel().setLongitude(value.getDegrees());
    }

    private java.util.List<ElevationListener> getElevationListeners()
    {
        List<ElevationListener> list = new ArrayList<>();
        synchronized (listeners)
        {
            for (MetListener listener : listeners)
            {
                if (listener instanceof ElevationListener)
                    list.add((ElevationListener) listener);
            }
        }
        return list;
    }

    private void notifyElevationChanged(ParameterValue value)
    {
        // The radiation inputs get the new elevation before any listener is told.
        clearSettings();
        for (ElevationListener listener : getElevationListeners())
            listener.onElevationChanged(value);
    }

    @Override
    public void prepareRun(Project2 project)
    {
        TemperatureTimeSeriesMethod temperatureData = getOwner().getAirTemperature();
        // One gage supplies both dew point and relative humidity; which reading is taken depends
        // on the humidity type.
        AbstractGageMet humidityData = getOwner().getDewPoint();
        ShortwaveRadiationMethod shortwaveData = getOwner().getShortwaveRadiation();
        RadiationInputs inputs = getRadiationModel();
        HumidityMeasureType vaptype = getVaporPressureType();
        // The humidity type is set here as well, so the calculator and the per-step switch below
        // use the same type.
        inputs.setHumidityType(vaptype);

        LocalDateTime endTime = project.getEndTime().getLocalDateTime();
        // Steps run while their time is strictly before the project end, so a step starting
        // exactly at the end time gets no value. With hourly steps from 00:00 and an end of 03:00,
        // only the steps at 00:00, 01:00 and 02:00 are computed, if the first step falls at 00:00.
        for (TimeStep step = TimeStep.firstStep(project); step.getTime().isBefore(endTime); step = step.next())
        {
            inputs.setTemperature(temperatureData.getAirTemperature(step));
            
            // Only the input matching the humidity type is updated; the others keep whatever
            // values they held before.
            switch (vaptype)
            {
                case DEW_POINT: inputs.setDewPoint(humidityData.getDewPointAt(step)); break;
                case RELATIVE_HUMIDITY: inputs.setRelativeHumidity(humidityData.getHumidityAt(step)); break;
                case DAILY_MIN_TEMPERATURE: inputs.setMinTemperature(temperatureData.getDailyMinimum(step.getDate())); break;
                default: /* Nothing to do in other cases. */
            }

            inputs.setSolarRadiation(shortwaveData.getShortwaveAt(step));
            // The value stored is blackbody emission minus net longwave: with emission 0.55 and
            // net 0.10, 0.45 is written for the step.
            double net = RadiationCalculator.netLongwaveRadiation(step, inputs);
            double blackBody = RadiationCalculator.blackbodyEmission(inputs);
            double langleys = blackBody - net;
            getDataSeries().setValueAfter(step, langleys);
        }
        // The buffer is refreshed once, after every step has been written.
        getDataSeries().refreshBuffer();
    }


    @Override
    public Collection getDependencies()
    {
        // The dependencies are exactly the required variables, so they follow the current humidity
        // type.
        return getRequiredVariables();
    }
}
