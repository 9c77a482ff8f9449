/*
 * Gage-based dew point method of a met model: it creates and copies DewPointGage data for
 * stations, loads their gage series for the run window, and answers queries for basin elements by
 * finding the station named by each element's location. computeHumidity returns that station's dew
 * point, while computeRate returns its relative humidity and handles values below 1 according to
 * the model's lenient setting. A missing station is reported and raised as ModelException2. Its
 * parameter block is a marker followed by End, and it counts no elements and loads no records of
 * its own.
 */
package hms.model.met.gage;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.TimeStep;
import hms.model.Element2;
import hms.model.ModelException2;
import hms.model.basin.BasinElement2;
import hms.model.data.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.GageComponent;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DewPointMethod extends ElementBase implements GageComponent
{

    /* Properties */

    private final Set<String> warnedMessages = new HashSet<>();

    /* Constructors */

    DewPointMethod(MetModel model)
    {
        super(model);
    }

    DewPointMethod(DewPointMethod method, MetModel model)
    {
        super(method, model);
    }

    /* Methods */

    @Override
    public DewPointMethodType getDewPointType()
    {
        return DewPointMethodType.GAGE_DEW_POINT;
    }

    @Override
    public boolean isStormBased()
    {
        return true;
    }

    @Override
    public HumidityMeasureType getVariable()
    {
        return HumidityMeasureType.DEW_POINT;
    }

    @Override
    public AbstractGageMet createElementData(MetComponent station)
    {
        return new DewPointGage(station, getUnitSystem());
    }

    @Override
    public AbstractGageMet copyElementData(AbstractGageMet station, MetComponent container)
    {
        return new DewPointGage((DewPointGage)station, container);
    }

    @Override
    public void applyTimeWindow(List<? extends MetComponent> stations, String reason, Set<MetComponentType2> types)
    {
        Project2 project = getProject();
        // When the execution time is defined and later than the data time of all stations
        // together, nothing is loaded and the method returns early.
        HecTime tw = project.getExecutionTime();
        if (tw.isDefined())
        {
            HecTime modified = getDataTime(stations);
            if (tw.greaterThan(modified)) return;
        }

        // Each station is then checked alone in one reused single-element list; only stations
        // whose data time is at or after the execution time are reloaded, and an undefined
        // execution time reloads every station.
        List<MetComponent> group = new ArrayList<>();
        for (MetComponent station : stations)
        {
            group.clear();
            group.add(station);
            if (tw.isDefined())
            {
                HecTime modified = getDataTime(group);
                if (tw.greaterThan(modified)) continue;
            }
            station.getDewPoint().loadSeries(project);
            // Yields to other threads between station loads.
            java.lang.Thread.yield();
        }
    }

    private AbstractGageMet findStation(String name)
    {
        // Null when the model has no component with that name, which every caller reports as error
        // 24525.
        MetComponent owner = getModel().findComponent(name);
        return owner != null ? owner.getDewPoint() : null;
    }

    @Override
    public double computeHumidity(Element2 target, TimeStep unitHint)
    {
        double result;
        String name = target.getLocation().getName();
        AbstractGageMet statLoc = findStation(name);
        if (statLoc == null)
        {
            reportError(24525, new Object[] { name }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2();
        }
        // The value returned is the station's dew point at the given step.
        result = statLoc.getDewPointAt(unitHint);
        return result;
    }

    @Override
    public double[] computeHumidities(Element2[] targets, TimeStep unitHint)
    {
        // Fills one dew point per target in target order; the first target without a station stops
        // the whole call with an error, so no partial array is returned.
        double[] result = new double[targets.length];
        for (int i = 0; i < result.length; i++)
        {
            double value;
            String name = targets[i].getLocation().getName();
            AbstractGageMet statLoc = findStation(name);
            value = Double.NaN;
            if (statLoc == null)
            {
                reportError(24525, new Object[] { name },
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                throw new ModelException2();
            }
            value = statLoc.getDewPointAt(unitHint);
            result[i] = value;
        }
        return result;
    }

    @Override
    public double computeRate(Element2 target, TimeStep unitHint)
    {
        double result;
        String name = target.getLocation().getName();
        AbstractGageMet statLoc = findStation(name);
        if (statLoc == null)
        {
            reportError(24525, new Object[] { name }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2();
        }
        result = statLoc.getHumidityAt(unitHint);

        Object[] params = new Object[] {unitHint.getLabel(), name};
        // Values below 1 are either clamped with a one-time warning or rejected
        if (result < 1.0)
        {
            if (getModel().isLenient())
            {
                // The formatted message includes the step label and station name, so in lenient
                // mode each distinct step and station pair warns once per method instance; a later
                // value such as 0.4 for an already-warned pair is raised to 1.0 silently.
                final String message = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 22190, params);
                if (!warnedMessages.contains(message))
                {
                    ErrorProcessor.notifyError(22190, params, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    warnedMessages.add(message);
                }
                result = 1.0;
            }
            else
            {
                // In strict mode a value below 1 is an error and the run stops with
                // ModelException2.
                ErrorProcessor.notifyError(22192, params, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException2();
            }
        }
        return result;
    }

    @Override
    public double[] computeRates(Element2[] targets, TimeStep unitHint)
    {
        double[] result = new double[targets.length];
        for (int i = 0; i < result.length; i++)
        {
            double value;
            String name = targets[i].getLocation().getName();
            AbstractGageMet statLoc = findStation(name);
            value = Double.NaN;
            if (statLoc == null)
            {
                reportError(24525, new Object[] { name },
                        ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                throw new ModelException2();
            }
            // Each target goes through computeRate, so the same lookup and the same clamping or
            // rejection below 1 apply per element.
            value = computeRate(targets[i], unitHint);
            result[i] = value;
        }
        return result;
    }

    @Override
    public void readParameters(List<ParsedLine> lines)
    {
        // Notifications are off while the base properties and this block are read; the
        // DewPointParameters marker is consumed and reading stops at the first unused End line.
        setNotificationsEnabled(false);
        readBaseProperties(lines);
        for (ParsedLine line : lines)
        {
            if (line.used)
            {
                continue;
            }

            if (line.key.equalsIgnoreCase("DewPointParameters"))
            {
                line.used = true;
                continue;
            }

            if (line.key.equalsIgnoreCase("End"))
            {
                line.used = true;
                break;
            }
        }
        setNotificationsEnabled(true);
    }

    @Override
    public int writeParameters(PrintWriter out)
    {
        // Writes the base parameters followed by the End line that readParameters stops at.
        super.writeParameters(out);
        out.println("End:");
        return 0;
    }

    @Override
    public int countOf(List<BasinElement2> list)
    {
        // No elements are counted for this method, whatever the list holds.
        return 0;
    }

    @Override
    public void setCount(int index) {}

    @Override
    public void loadRecords(DataSource2 source) {}

    @Override
    public GageType getDataType()
    {
        return GageType.TEMPERATURE_GAGE;
    }

}
