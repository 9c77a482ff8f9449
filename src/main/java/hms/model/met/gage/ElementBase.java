/*
 * Shared base for every dew point method of a meteorologic model. Two static factories build a new
 * method or copy an existing one for a DewPointMethodType, and the base supplies defaults and
 * shared steps that subclasses override. Per-element dew point data hang off each MetComponent
 * through getDewPoint(), so validation, counter resets, data-time queries and lookups by name all
 * walk the model's components and act on that object. hasAllRecords checks the DSS file for each
 * expected record of each gage's series before a run, and computeBasinValues writes
 * subclass-computed values into gridded subbasins.
 */
package hms.model.met.gage;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinBase;
import hms.model.basin.Subbasin;
import hms.model.data.DataSource2;
import hms.model.data.DssPathnameBuilder;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponent;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentBase;
import hms.model.met.MetComponentInterface;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.interpolation.InterpolationSettings;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class ElementBase extends MetComponentBase implements MetComponentInterface {

    /**
     * Used only by getDataTime, to log elements it has to skip.
     */
    private static final Logger LOGGER = Logger.getLogger(ElementBase.class.getName());

    /**
     * Constructs a new container for meteorologic model information.
     *
     * @param parent the meteorologic model that contains this component.
     */
    ElementBase(MetModel parent) {
        super(parent);
    }

    /**
     * Only the modified time is carried over here; each subclass copy constructor copies its own
     * parameters after calling this.
     */
    ElementBase(ElementBase copyMethod, MetModel parent) {
        super(parent);
        setModifiedTime(copyMethod.getModifiedTime());
    }

    /**
     * Each listed type maps to a fresh instance of its concrete class. Any constant without its
     * own case, such as UNDEFINED_DEW_POINT, still gets a NoDewPointController, so callers never
     * receive null. Error 20397 is also reported for that type.
     */
    public static ElementBase createMethod(DewPointMethodType type, MetModel parent) {
        ElementBase theMethod;

        switch(type) {
            case GAGE_DEW_POINT:
                theMethod = new DewPointMethod(parent);
                break;
            case GAGE_HUMIDITY:
                theMethod = new GageHumidity(parent);
                break;
            case GRID_DEW_POINT:
                theMethod = new DewPointGridMethod(parent);
                break;
            case GRID_HUMIDITY:
                theMethod = new HumidityGrid(parent);
                break;
            case INTERPOLATED_DEW_POINT:
                theMethod = new InterpolatedDewPointElement(parent);
                break;
            case INTERPOLATED_HUMIDITY:
                theMethod = new InterpolatedHumidityController(parent);
                break;
            case PRECIPTATION_INDEX_HUMIDITY:
                theMethod = new PrecipIndexHumidityMethod(parent);
                break;
            case NO_DEW_POINT:
                theMethod = new NoDewPointController(parent);
                break;
            default:
                theMethod = new NoDewPointController(parent);
                // The error argument is the internal English name, for example "Undefined" for
                // UNDEFINED_DEW_POINT.
                Object[] args = new Object[1];
                args[0] = type.toString();
                ErrorProcessor.notifyError(20397,
                        args, ErrorLevel.ERROR,
                        ErrorDestination.DISPLAYLIST);
                break;
        }

        return theMethod;
    }

    /**
     * Dispatches on the source's own type and casts the source to the matching class. A source
     * whose class does not match its reported type fails with ClassCastException. Unlike
     * createMethod, an unlisted type throws IllegalArgumentException here instead of falling back
     * to NoDewPointController.
     */
    public static ElementBase copyMethod(final ElementBase copyMethod, MetModel parent) {

        DewPointMethodType copyType = copyMethod.getDewPointType();

        ElementBase retval;

        switch (copyType) {
            case GAGE_DEW_POINT:
                retval = new DewPointMethod((DewPointMethod) copyMethod, parent);
                break;
            case GAGE_HUMIDITY:
                retval = new GageHumidity((GageHumidity) copyMethod, parent);
                break;
            case GRID_DEW_POINT:
                retval = new DewPointGridMethod((DewPointGridMethod) copyMethod, parent);
                break;
            case GRID_HUMIDITY:
                retval = new HumidityGrid((HumidityGrid) copyMethod, parent);
                break;
            case INTERPOLATED_DEW_POINT:
                // The interpolated methods are rebuilt from the source's InterpolationSettings
                // together with the source itself, rather than through a same-class copy
                // constructor.
                InterpolatedDewPointElement dewPointController =
                    (InterpolatedDewPointElement) copyMethod;
                InterpolationSettings dewPointSettings = dewPointController.getSource();
                retval = new InterpolatedDewPointElement(
                    dewPointSettings, copyMethod, parent);
                break;
            case INTERPOLATED_HUMIDITY:
                InterpolatedHumidityController elem =
                    (InterpolatedHumidityController) copyMethod;
                InterpolationSettings settings = elem.getSource();
                retval = new InterpolatedHumidityController(
                    settings, copyMethod, parent);
                break;
            case PRECIPTATION_INDEX_HUMIDITY:
                retval =
                    new PrecipIndexHumidityMethod((PrecipIndexHumidityMethod) copyMethod, parent);
                break;
            case NO_DEW_POINT:
                retval = new NoDewPointController((NoDewPointController) copyMethod, parent);
                break;
            default:
                throw new IllegalArgumentException("Unknown dew point method" + copyType);
        }

        return retval;
    }

    /**
     * Type of meteorologic component.
     *
     * @return dew point component identifier
     */
    @Override
    public final MetComponentType2 getMetType() {
        return MetComponentType2.DEW_POINT;
    }

    /**
     * Dew point data are never present.
     *
     * @return false.
     */
    @Override
    public boolean hasData() {
        // Because this returns false, isMissingData returns true unless a subclass overrides one
        // of the two methods.
        return false;
    }

    /**
     * Data are missing whenever no data are present.
     *
     * @return the negation of {@link #hasData()}
     */
    @Override
    public boolean isMissingData() {
        // Derived from hasData, so a subclass that overrides hasData alone changes both answers.
        return !hasData();
    }

    /**
     * Dew point methods do not have dependencies by default.
     *
     * @return an empty set.
     */
    @Override
    public Set<MetComponentType2> getMetTypes() {
        // PrecipIndexHumidityMethod overrides this to declare its dependence on precipitation.
        return Collections.emptySet();
    }

    /**
     * Each subclass returns one fixed constant. copyMethod, resolveVariable and hasAllRecords all
     * switch on this value.
     */
    public abstract DewPointMethodType getDewPointType();
    public abstract HumidityMeasureType getVariable();
    public abstract AbstractGageMet createElementData(MetComponent met);
    public abstract AbstractGageMet copyElementData(final AbstractGageMet old, MetComponent met);
    public abstract void applyTimeWindow(List<? extends MetComponent> met, String name, Set<MetComponentType2> met_types);

    /**
     * Adds the error counts returned by each component's dew point object. Subclasses such as
     * PrecipIndexHumidityMethod add their own parameter errors to this sum.
     */
    public int validateElements(List<? extends MetComponent> met) {
        int count = 0;

        for (MetComponent m : met) {
            AbstractGageMet dewPoint = m.getDewPoint();
            count += dewPoint.validate();
        }

        return count;
    }

    /**
     * Applies the settings of each component's dew point object before a run.
     * PrecipIndexHumidityMethod extends this step to cache the run interval.
     */
    public void resetElementCounters(List<? extends MetComponent> elements) {
        for (MetComponent component : elements) {
            AbstractGageMet dewPointElement = component.getDewPoint();
            dewPointElement.applySettings();
        }
    }

    /**
     * Derives the measured quantity from the method type alone. The three dew point types give
     * DEW_POINT, the four humidity types give RELATIVE_HUMIDITY, and NO_DEW_POINT gives
     * DAILY_MIN_TEMPERATURE. UNDEFINED_DEW_POINT reaches the default case and throws.
     */
    public HumidityMeasureType resolveVariable() {
        DewPointMethodType type = getDewPointType();
        HumidityMeasureType variable;

        switch(type) {
            case GRID_DEW_POINT:
            case GAGE_DEW_POINT:
            case INTERPOLATED_DEW_POINT:
                variable = HumidityMeasureType.DEW_POINT;
                break;
            case GRID_HUMIDITY:
            case GAGE_HUMIDITY:
            case INTERPOLATED_HUMIDITY:
            case PRECIPTATION_INDEX_HUMIDITY:
                variable = HumidityMeasureType.RELATIVE_HUMIDITY;
                break;
            case NO_DEW_POINT:
                variable = HumidityMeasureType.DAILY_MIN_TEMPERATURE;
                break;
            default:
                throw new IllegalArgumentException("Unknown dew point method: " + type);
        }

        return variable;
    }

    public abstract double computeHumidity(Element2 element, TimeStep timeStep);

    public abstract double[] computeHumidities(Element2[] element, TimeStep timeStep);

    public abstract double computeRate(Element2 element, TimeStep timeStep);

    public abstract double[] computeRates(Element2[] element, TimeStep timeStep);

    public abstract void readParameters(List<ParsedLine> parsedLines);

    /**
     * Starts a method block with a blank line, a header such as "Dew Point Method Parameters:
     * Precipitation Index Humidity" and the last-modified properties. Subclasses append their
     * parameters and the closing "End:" line. This implementation always returns 0.
     */
    public int writeParameters(PrintWriter out) {
        out.println();
        out.println("Dew Point Method Parameters: " + getDewPointType().toString());
        super.writeLastModified(out);
        return 0;
    }

    @Override
    public void collectRecords(DataSource2 source) {
        // Reads every dew point series of the model, not only the method's own elements.
        for (MetComponent2 series : getModel().getSeries(MetComponentType2.DEW_POINT)) {
            series.collectData(source);
        }
    }

    /**
     * Returns the latest defined time across all elements, comparing both the latest data time and
     * the latest update time. The result starts undefined, takes the first defined value, and is
     * replaced only by a strictly later one. For example, if A has data to 12:00 and an update at
     * 13:00 and B has data to 14:00, the result is 14:00. If no element has a defined time, the
     * result stays as constructed.
     */
    @Override
    public HecTime getDataTime(List<?> elements) {
        HecTime latestTime = new HecTime(10);

        for (Object element : elements) {
            try {
                AbstractGageMet dewPoint = ((MetComponent) element).getDewPoint();

                if (dewPoint.getLatestTime().isDefined()) {
                    if (!latestTime.isDefined()) {
                        latestTime.set(dewPoint.getLatestTime());
                    } else if (latestTime.lessThan(dewPoint.getLatestTime())) {
                        latestTime.set(dewPoint.getLatestTime());
                    }
                }

                if (dewPoint.getLatestUpdateTime().isDefined()) {
                    if (!latestTime.isDefined()) {
                        latestTime.set(dewPoint.getLatestUpdateTime());
                    } else if (latestTime.lessThan(dewPoint.getLatestUpdateTime())) {
                        latestTime.set(dewPoint.getLatestUpdateTime());
                    }

                }
            } catch (NullPointerException | ClassCastException exception) {
                LOGGER.log(Level.WARNING, exception, exception::getMessage);
            }
        }

        return latestTime;
    }

    /**
     * Opens the model's DSS file and checks, gage by gage, that every record expected for the run
     * window at the run interval exists. The first missing record ends the whole search and
     * returns false. Because the type is the same for every gage, types with no gage series
     * (interpolated dew point, none, undefined) skip all gages and return true. The file manager
     * is released after the loop.
     */
    @Override
    public boolean hasAllRecords(Project2 project, List<MetComponent2> elements) {
        final int minutes = project.getInterval(); // run time interval
        final HecTime start = new HecTime(project.getStartTime()); // run start
        final HecTime stop = new HecTime(project.getEndTime()); // run end
        final String dssPath = getModel().getDssPath(); // the open DSS file to be read from
        final HecDataManager heg = new HecDataManager(dssPath); // file read manager
        final DssPathnameBuilder pathnameBuilder = // provides path names matching expected pattern
            new DssPathnameBuilder(heg.getDssFileVersion());
        boolean retval = true; // return value
        DewPointMethodType type = getDewPointType();

        // skip the first interval of the run
        start.addMinutes(minutes);

        // compute expected DSS time window for each gage
        SEARCH_GAGES:
        for (MetComponent2 basinGage : elements) {
            String gagePathname = null;
            // The list must hold AbstractGageMet objects; any other element throws
            // ClassCastException here.
            AbstractGageMet gage = (AbstractGageMet) basinGage;

            switch (type) {
                case GAGE_DEW_POINT:
                case GRID_DEW_POINT:
                    gagePathname = gage.getDewPointSeries().getPathname();
                    break;
                case GAGE_HUMIDITY:
                case GRID_HUMIDITY:
                case INTERPOLATED_HUMIDITY:
                case PRECIPTATION_INDEX_HUMIDITY:
                    gagePathname = gage.getHumiditySeries().getPathname();
                    break;
                case INTERPOLATED_DEW_POINT:
                case NO_DEW_POINT:
                case UNDEFINED_DEW_POINT:
                    // Continues the outer loop, so no pathname is built for this gage.
                    continue SEARCH_GAGES;
                default:
                    throw new IllegalArgumentException(
                                "Unknown dew point method: " + type);
            }

            final DSSPathname dssPathname = new DSSPathname(gagePathname);
            // The builder is shared by all gages, and each gage overwrites these five settings
            // before building, so these values never carry over from the previous gage.
            pathnameBuilder.setAPart(dssPathname.aPart());
            pathnameBuilder.setBPart(dssPathname.bPart());
            pathnameBuilder.setCPart(dssPathname.cPart());
            pathnameBuilder.setFPart(dssPathname.fPart());
            pathnameBuilder.setIntervalMinutes(minutes);

            for (String pathname :
                    pathnameBuilder.buildPathnames(start, stop)) {
                if (!heg.recordExists(pathname)) {
                    retval = false;
                    break SEARCH_GAGES;
                }
            }
        }

        heg.done();
        return retval;
    }

    /**
     * Finds a component by name and returns its dew point object, or null when the model has no
     * such component. PrecipIndexHumidityMethod.computeRate reports an error and throws on null.
     */
    AbstractGageMet findElement(final String name) {
        MetComponent met = getModel().getComponent(name);

        if (met != null) {
            return met.getDewPoint();
        } else {
            return null;
        }
    }

    /**
     * Default for methods that keep no label: always empty, and setLabel discards its argument.
     */
    public String getLabel() {
        return "";
    }

    public void setLabel(final String label) {
    }

    /** The name of the grid the method reads; methods that read no grid have none. */
    public String getGridName() {
        return "";
    }

    /** Names the grid the method reads; methods that read no grid ignore it. */
    public void setGridName(String name) {
    }

    /**
     * Default for methods that keep no description: always empty, and setDescription discards its
     * argument.
     */
    public String getDescription() {
        return "";
    }

    public void setDescription(final String description) {
    }

    /**
     * getMetType is final and returns DEW_POINT, so this is the same series list that
     * collectRecords walks.
     */
    private List<MetComponent2> getElements() {
        return getModel().getSeries(getMetType());
    }

    /**
     * Only gridded subbasins are processed; others are left untouched. The grid cells are
     * converted to Element2 in list order, so index i of both result arrays belongs to cell i.
     * resolveVariable runs before the loop, so an undefined method throws before any subbasin is
     * changed. The warning count returned here is always 0.
     */
    public int computeBasinValues(List<Subbasin> subbasins, TimeStep timeStep) {
        int warnings = 0;
        HumidityMeasureType variable = resolveVariable();

        for (Subbasin basin : subbasins) {
            if (basin.isGridded()) {
                List<BasinBase> subbasinElements = basin.getSubbasinList();
                Element2[] internalBaseElements =
                        subbasinElements.stream().map(BasinBase::asElement)
                                .toArray(Element2[]::new);
                double[] rates = computeRates(internalBaseElements, timeStep);
                double[] humidity = computeHumidities(internalBaseElements, timeStep);

                for (int i = 0; i < subbasinElements.size(); i++) {
                    final BasinBase be = subbasinElements.get(i);
                    // Each cell's rate and humidity are stored through setRadiationMin and
                    // setEvaporationMin, and the cell is then tagged with the resolved variable.
                    be.getMet().setRadiationMin(rates[i]);
                    be.getMet().setEvaporationMin(humidity[i]);
                    be.setMetData(variable);
                }
            }
        }

        return warnings;
    }

    @Override
    public void notifyListenersModified() {
        // Nothing propagates while the method is not dirty. This lets readParameters call the
        // setters without marking the model's dew point series as modified.
        if (isDirty()) {
            super.notifyListenersModified();
            getElements().forEach(MetComponent2::notifyModified);
        }
    }
}
