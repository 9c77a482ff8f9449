package hms.model.met.pressure;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.basin.BasinElement2;
import hms.model.basin.Subbasin;
import hms.model.data.DataSource2;
import hms.model.data.DssPathnameBuilder;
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
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class of the atmospheric pressure methods of a met model. A method computes a value or set of
 * values of atmospheric pressure for the elements of the subbasins, using the series attached to the
 * components of the model.
 *
 */
public abstract class AtmosphericPressureMethod extends MetComponentBase implements MetComponentInterface{
    private static final Logger LOGGER = Logger.getLogger(AtmosphericPressureMethod.class.getName());

    /**
     * Constructs a new instance for the given model.
     **/
    AtmosphericPressureMethod(MetModel model){
        super(model);
    }

    /**
     * Constructs a new instance from the given source.
     * @param source
     */
    AtmosphericPressureMethod(AtmosphericPressureMethod source, MetModel model){
        super(model);
    }

    /**
     * Creates an atmospheric pressure method component for the given pressure method.
     *
     * @param method
     * The method of the component to be created.
     * <p>This method does not require that the code of the method exist but will
     * if not will produce an error and instead return a {@code NoPressureController}
     * since all model elements must have a controller of some type.
     * @param model
     * The model in which the component will be created.
     */
    public static AtmosphericPressureMethod create(PressureMethod method, MetModel model) {
        AtmosphericPressureMethod component;

        // Unknown methods still yield a no-pressure controller so every model always has a
        // pressure component, and an error is reported.
        switch (method) {
            case GRID_PRESSURE:
                component = new PressureGridController(model);
                break;

            case NO_PRESSURE:
                component = new NoPressureController(model);
                break;

            case GAGE_PRESSURE:
                component = new GagePressureMethodGroup(model);
                break;

            case INTERPOLATED_PRESSURE:
                component = new InterpolatedPressureController(model);
                break;

            case BAROMETRIC_PRESSURE:
                component = new BarometricPressureMethod2(model);
                break;

            default:
                component = new NoPressureController(model);
                Object[] msgCreate = { method.toString() };
                ErrorProcessor.notifyError(20396, msgCreate, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        return component;
    }

    public static AtmosphericPressureMethod copyOf(AtmosphericPressureMethod source, MetModel model) {
        PressureMethod method = source.getMethod();
        AtmosphericPressureMethod component;

        // Unlike create, copying an unknown method throws, since there is no source state to fall
        // back on.
        switch (method) {
            case GRID_PRESSURE:
                component = new PressureGridController((PressureGridController)source, model);
                break;

            case NO_PRESSURE:
                component = new NoPressureController((NoPressureController)source, model);
                break;

            case GAGE_PRESSURE:
                component = new GagePressureMethodGroup(source, model);
                break;

            case INTERPOLATED_PRESSURE:
                // The interpolation settings are read from the source and passed to the copy.
                InterpolationSettings settings = ((InterpolatedPressureController)source).getSource();
                component = new InterpolatedPressureController(settings, source, model);
                break;

            case BAROMETRIC_PRESSURE:
                component = new BarometricPressureMethod2(source, model);
                break;

            default:
                throw new IllegalArgumentException("Unknown atmospheric pressure method"+method);
        }

        return component;
    }

    /**
     * Returns the type of this component.
     * @return MetComponentType2.ATMOSPHERIC_PRESSURE
     */
    @Override
    public final MetComponentType2 getMetType(){
        return MetComponentType2.ATMOSPHERIC_PRESSURE;
    }
    /**
     * Cannot return true for gage-driven pressure.
     * @return boolean
     */
    @Override
    public boolean hasFixedValues(){
        // Pressure methods never report fixed values, so they always report varying values.
        return false;
    }
    /**
     * Any value that is not a fixed value.
     * @return boolean
     */
    @Override
    public boolean hasVaryingValues(){
        return !hasFixedValues();
    }
    /**
     * Returns the set of dependencies that this component has on other components
     * of the model.
     * <p>This implementation does not allow any dependencies.
     * @return {@code Collections.emptySet()}
     */
    @Override
    public final Set<MetComponentType2> getMetTypes(){
        // Pressure components depend on no other met component, so they may be computed in any
        // order.
        return Collections.emptySet();
    }
    /**
     * Returns the current method.
     * @return PressureMethod
     */
    public abstract PressureMethod getMethod();

    /**
     * Creates a time series of atmospheric pressure for the component and
     * connects it to the component.
     *
     * @param component
     * The component for which to create the series.
     */
    public abstract AtmosphericPressureMethod2 createSeries(MetComponent component);
    /**
     * Creates a pressure method based on the method and sets the component
     * of the new method to the one given.
     *
     * @param source
     * The atmospheric pressure method series whose properties will be copied.
     * @param component
     * The element of the basin model the new series will control.
     *
     * @return AtmosphericPressureMethod2 - The newly copied pressure method.
     */
    public abstract AtmosphericPressureMethod2 copySeries(AtmosphericPressureMethod2 source, MetComponent component);
    /**
     * For each element in the list, this version attempts to connect to the source and
     * fill the series.
     * @param list
     * @param what
     * @param types
     */
    public abstract void attachSeries(List<? extends MetComponent> list, String what, Set<MetComponentType2> types);
    /**
     * The time a new component series starts from: the time this method was last modified.
     *
     * @return HecTime the method's modified time
     */
    public HecTime getDefaultTime(){
        return getModifiedTime();
    }
    /**
     * Returns the value for the given element at the given time.
     *
     * @param element The basin element in question.
     * @param timeStep The current time step.
     *
     * @return double The computed pressure.
     */
    public abstract double computeValue(Element2 element, TimeStep timeStep);
    /**
     *
     * @param elements array of elements to compute
     * @param timeStep The current time step
     * @return the computed pressures
     */
    public abstract double[] computeValues(Element2[] elements, TimeStep timeStep);
    /**
     * Counts the number of validation errors in the series controlling the given components.
     * @param list
     * @return the number of validation errors
     */
    public int countErrors(List<? extends MetComponent> list) {
        int errCount = 0;
        Iterator iter = list.iterator();
        while (iter.hasNext()) {
            // Each listed component must have a pressure series; a null series throws here.
            AtmosphericPressureMethod2 pressure = ((MetComponent)iter.next()).getPressureSeries();
            errCount += pressure.countErrors();
        }
        return errCount;
    }
    /**
     *
     * @param list
     */
    public void resetSeries(List<? extends MetComponent> list){
        Iterator<? extends MetComponent> iter = list.iterator();
        while (iter.hasNext()) {
            iter.next().getPressureSeries().refresh();
        }
    }
    /**
     * For methods that require only one element for each subbasin this method always returns zero.
     * @param componentList List of BasinElements which are checked to determine if a conflict exists
     * @return int the number of conflicts
     */
    @Override
    public int countOf(List<BasinElement2> componentList){
        return 0;
    }

    @Override
    public void setCount(int anInterval){
        // nothing yet
    }
    /**
     * Adds references to the project data the method reads; a method that reads none adds none.
     */
    public void registerWith(DataSource2 ds){
    }

    /** The references the method adds are its data references. */
    @Override
    public void loadRecords(DataSource2 recordMap){
        registerWith(recordMap);
    }

    /** Sets the time-step index of the method's series; a method without per-step series has none. */
    public void setTimeStep(int timeStep){
    }

    /** Drops values the method cached for the run; a method that caches none has nothing to drop. */
    public void clearCache(){
    }
    /**
     * Refreshes all objects under the control of this object so that output
     * will be properly displayed in the correct units. Iterate through all components of type {@code ATMOSPHERIC_PRESSURE}
     * and pass them up the tree to get propagated.
     * @param source
     */
    @Override
    public void propagateSettings(DataSource2 source){
        Iterator<MetComponent2> iter = this.getModel().getComponents(MetComponentType2.ATMOSPHERIC_PRESSURE).iterator();
        while (iter.hasNext()) {
            iter.next().setDataSource(source);
        }
    }
    /**
     * For each element in the given list, the first and last times of its series are used to update the latest time. When finished the latest
     * value is returned. Null pointer and class cast exceptions are logged and the element is skipped.
     * @param list List of MetModelElements to be checked
     * @return HecTime the latest time found from attached components
     */
    @Override
    public HecTime getDataTime(List<?> list){
        // Starts undefined so the first defined time found is taken as is.
        HecTime retval = new HecTime(10);
        Iterator<?> iter = list.iterator();
        while (iter.hasNext()) {
            try {
                AtmosphericPressureMethod2 pressure = ((MetComponent)iter.next()).getPressureSeries();
                // Both first and last times are considered, so the result is the latest of all
                // first and last times in the list.
                if (pressure.getFirstTime().isDefined()) {
                    if (!retval.isDefined()){
                        retval.set(pressure.getFirstTime());
                    }else if (retval.lessThan(pressure.getFirstTime())){
                        retval.set(pressure.getFirstTime());
                    }
                }
                if (pressure.getLastTime().isDefined()) {
                    if (!retval.isDefined()){
                        retval.set(pressure.getLastTime());
                    }else if (retval.lessThan(pressure.getLastTime())){
                        retval.set(pressure.getLastTime());
                    }
                }
            } catch (NullPointerException | ClassCastException ex) {
                LOGGER.log(Level.WARNING, ex, ex::getMessage);
            }
        }
        return retval;
    }
    /**
     * Returns true if every record exists in the DSS file of the model.
     * @param simulation The simulation time window being used
     * @param list List of MetModelElement2s that are being checked in the DSS file
     * @return boolean True if all records are found
     */
    @Override
    public boolean hasAllRecords(Project2 simulation, List<MetComponent2> list){
        int interval = simulation.getIntervalMinutes();
        HecTime first = new HecTime(simulation.getStartValue());
        // Records are checked from one interval after the start, since the first value lies at the
        // end of the first interval.
        first.addMinutes(interval);
        HecTime last = new HecTime(simulation.getEndValue());
        String fileName = this.getModel().getDssFilePath();
        HecDataManager dss = new HecDataManager(fileName);
        DssPathnameBuilder pathCreator = new DssPathnameBuilder(dss.getDssFileVersion());
        boolean hasRecords = true;
        Iterator<MetComponent2> iter = list.iterator();
        while (iter.hasNext()) {
            // Every list element must be a pressure series; other types throw a
            // ClassCastException.
            AtmosphericPressureMethod2 pressure = (AtmosphericPressureMethod2)iter.next();
            // create the A, B, C and F parts of the DSS paths for the element
            String source = pressure.getSeries().getPathname();
            DSSPathname dssPath = new DSSPathname(source);
            pathCreator.setAPart(dssPath.aPart());
            pathCreator.setBPart(dssPath.bPart());
            pathCreator.setCPart(dssPath.cPart());
            pathCreator.setFPart(dssPath.fPart());
            pathCreator.setIntervalMinutes(interval);
            List<String> pathList = pathCreator.buildPathnames(first, last);
            Iterator<String> pathIter = pathList.iterator();
            while (pathIter.hasNext()) {
                String pathname = pathIter.next();
                // Stops at the first absent record; the outer check then ends the search for the
                // remaining elements.
                if (!dss.recordExists(pathname)) {
                    hasRecords = false;
                    break;
                }
            }
            if (!hasRecords) {
            break;
            }
        }
        dss.done();
        return hasRecords;
    }
    /**
     * Returns the series object for the given basin element.
     * @param basinElementName Name of the subbasin
     * @return AtmosphericPressureMethod2
     */
    AtmosphericPressureMethod2 findSeries(String basinElementName){
        // Returns null when no component has the given name.
        MetComponent comp = getModel().findComponent(basinElementName);
        if (comp != null) {
            return comp.getPressureSeries();
        } else {
                return null;
        }
    }

    /**
     * Computes and sets the basin value for the given list of subbasins at the
     * given time. Only active subbasins are computed.
     *
     * @param basinList
     * The list of subbasins for which to compute pressure.
     * @param timeStep
     * The time for which to compute the pressure values.
     *
     * @return 0
     */
    public int computeBasinValues(List<Subbasin> basinList, TimeStep timeStep){
        for (Subbasin sub : basinList){
            // Inactive subbasins are skipped and keep their previous computed values.
            if (sub.isEnabled()) {
                List<? extends BasinBase> subList = sub.getSubbasinList();
                Element2[] elements = subList.stream().map(BasinBase::asElement).toArray(Element2[]::new);
                double[] values = computeValues(elements, timeStep);
                // Values are assigned by position, relying on computeValues returning one value
                // per element in input order.
                for (int i = 0; i < subList.size(); i++) {
                    BasinBase element = subList.get(i);
                    element.setComputedValue(values[i]);
                }
            }
        }
        return 0;
    }
    /**
     * Assigns the relevant parameters from the given list. Only the names of parameters known to this component will be accepted.
     * @param list The list of valid properties to use
     */
    public abstract void applyParameters(List<ParsedLine> list);

    /** Reads the properties every method shares (name, description, modified time) from the lines. */
    protected void applyBaseParameters(List<ParsedLine> list){
        readBaseProperties(list);
    }

    public int writeSummary(PrintWriter out){
        out.println();
        out.println("Atmospheric Pressure Method Parameters: "+getMethod().toString());
        super.writeBaseSummary(out);
        return 0;
    }

    public String getLabel(){
        return "";
    }
    /**
    * Change the default scenario to another value.
    * @param scenario The name of the scenario to load
    */
    public void setScenario(String scenario){
    }

    /** The name of the grid the method reads: its label, set through setScenario. */
    public String getGridName() {
        return getLabel();
    }

    public void setGridName(String name) {
        setScenario(name);
    }

    private List<MetComponent2> getComponents(){
        return this.getModel().getComponents(getMetType());
    }

    /**
     * When a recompute is needed, recomputes the base and invalidates each attached
     * atmospheric pressure component.
     */
    @Override
    public void recompute(){
        // Components are invalidated only when a recompute was needed, so unchanged settings keep
        // cached results.
        if (isDirty()) {
            super.recompute();
            // Iterate and invalidate each attached component
            List<?> components = getComponents();
            Iterator<?> iter = components.iterator();
            while (iter.hasNext()) {
                ((MetComponent2)iter.next()).invalidate();
            }
        }
    }

}
