package hms.model.met.evap;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Element2;
import hms.model.Parameter;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.basin.BasinElement2;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.DssPathnameBuilder;
import hms.model.met.MetComponent;
import hms.model.met.MetMethod;
import hms.model.met.MetComponent2;
import hms.model.met.MetComponentBase;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.gage.DewPointMethodType;
import hms.model.met.pressure.PressureMethod;
import hms.model.met.radiation.longwave.LongwaveMethod;
import hms.model.met.radiation.shortwave.ShortwaveType;
import hms.model.met.temperature.AirTemperatureType;
import hms.model.met.windspeed.WindSpeedMethod;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for Evapotranspiration (Et) methods such as
 * 'No Method', 'Annual', etc.
 * <p>
 * These methods provide an Et determination based on user specified input 
 * parameters for the given method.
 * </p>
 */
public abstract class EvapMethodBase extends MetComponentBase {
    
    /**
     * Base class that holds per-instance evapotranspiration state and provides the shared
     * validation, summary and data checks.
     */
    private static final Logger logger = Logger.getLogger(EvapMethodBase.class.getName());
    
    protected boolean ready = false;  // don't compute until ready
    protected List<EvapInstance> instances = new ArrayList<>();

    EvapMethodBase(MetModel model) {
        super(model);
    }
    
    /**
     * Contstructor used to create a copy of the other method. Each instance
     * in the list is to be copied into this new object.
     * @param m the instance to copy
     * @param model the owner of this object
     */
    EvapMethodBase(EvapMethodBase m, MetModel model) {
        super(model); 
        // Copies the other method's instances into the new object.
        copyInstances(m.instances);
    }
    
    /**
     * Adds the given instances to this method's list.
     * @param source the instances to add
     */
    protected void copyInstances(List<EvapInstance> source) {
        instances.addAll(source);
    }

    /**
     * Factory method for creating evapotranspiration method objects.
     * Returns an instance of the specified type.
     * <p>
     * If type is not supported, an instance of NoEvapMethod will be created,
     * an error message will be added to the message log, and the newly
     * created NoEvapMethod object will be returned.
     * </p>
     * @param type
     * @param model
     * @return new method instance
     */
    public static EvapMethodBase create(EtType type, MetModel model) {
        
        EvapMethodBase m;
        switch (type) {
            case ANNUAL_EVAP -> m = new AnnualEvapMethod(model);
            case HAMON -> m = new HamonMethod(model);
            case HARGREAVES -> m = new HargreavesMethod(model);
            case INTERPOLATED_ET -> m = new InterpolatedEtMethod(model);
            case MONTHLY_EVAP -> m = new MonthlyEvapMethod(model);
            case NONE_EVAPOTRANS -> m = new NoEvapMethod(model);
            case PENMAN_MONTEITH -> m = new PenmanMonteithMethod(model);
            case PRIESTLEY_TAYLOR -> m = new PriestleyTaylorMethod(model);
            case SPECIFIED_ET -> m = new SpecifiedEtMethod(model);
            case GRIDDED_HAMON -> m = new HamonEtMethod(model);
            case GRIDDED_PENMAN_MONTEITH -> m = new GriddedPenmanMonteithMethod(model);
            case GRIDDED_PRIESTLEY_TAYLOR -> m = new GriddedPriestleyTaylorEt(model);
            case GRIDDED_HARGREAVES -> m = new HargreavesEtMethod(model);
            // An unknown type falls back to NoEvapMethod and logs an error instead of throwing, so
            // loading can continue.
            default -> {
                // Required object type is not yet implemented
                // report error and create a default method to use instead
                m = new NoEvapMethod(model);

                // unrecognized method type
                Object[] args = new Object[] {type.toString()};
                ErrorProcessor.notifyError(20375, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }

        return m;
    }
    
    /**
     * Creates a copy of the given method instance.
     * @param m the method to copy
     * @param model the model to accept the new Et component
     * @return newly allocated and copied method instance
     */
    public static EvapMethodBase copy(EvapMethodBase m, MetModel model) {
        
        EvapMethodBase copy;
        switch (m.getMethod()) {
            case ANNUAL_EVAP -> copy = new AnnualEvapMethod((AnnualEvapMethod)m, model);
            case HAMON -> copy = new HamonMethod((HamonMethod)m, model);
            case HARGREAVES -> copy = new HargreavesMethod((HargreavesMethod)m, model);
            // These constructors take the base type, so no cast is needed here.
            case INTERPOLATED_ET -> copy = new InterpolatedEtMethod(m,model);
            case MONTHLY_EVAP -> copy = new MonthlyEvapMethod((MonthlyEvapMethod)m, model);
            case NONE_EVAPOTRANS -> copy = new NoEvapMethod(m, model);
            case PENMAN_MONTEITH -> copy = new PenmanMonteithMethod((PenmanMonteithMethod)m, model);
            case PRIESTLEY_TAYLOR -> copy = new PriestleyTaylorMethod((PriestleyTaylorMethod)m, model);
            case SPECIFIED_ET -> copy = new SpecifiedEtMethod(m, model);
            case GRIDDED_HAMON -> copy = new HamonEtMethod((HamonEtMethod)m, model);
            case GRIDDED_PENMAN_MONTEITH -> copy = new GriddedPenmanMonteithMethod((GriddedPenmanMonteithMethod)m, model);
            case GRIDDED_PRIESTLEY_TAYLOR -> copy = new GriddedPriestleyTaylorEt((GriddedPriestleyTaylorEt)m, model);
            case GRIDDED_HARGREAVES -> copy = new HargreavesEtMethod((HargreavesEtMethod)m, model);
            // Unlike create, copy throws on an unknown type rather than falling back.
            default -> throw new IllegalArgumentException("Evapotranspiration method: " + m.getMethod());
        }

        return copy;
    }

    @Override
    public void reset() {
        super.reset();
        instances.clear();
    }

    /**
     * Gets the category of this component (Evapotranspiration)
     * @return evapotranspiration
     */
    @Override
    public final MetComponentType2 getMetType() {
        return MetComponentType2.EVAPOTRANSPIRATION;
    }

    /**
     * Determines whether the method type of this object is complete.
     * @return isComplete
     */
    @Override
    public boolean isComplete() {
        return this.getMethod().isComplete();
    }

    /**
     * Determines whether the method type of this object is incomplete.
     * @return isIncomplete
     */
    @Override
    public boolean isIncomplete() {
        return !isComplete();
    }
    
    /**
     * Determines whether this method is gridded.
     * @return true if gridded; otherwise false
     */
    public boolean isGridded() {
        return false;
    }
    
    /**
     * Whether the method's ET values are given directly as data rather than computed.
     * @return false unless a method says otherwise
     */
    public boolean isDirect() {
        return false;
    }

    /**
     * Hands the method the project data references; methods that read none ignore them.
     * @param references the data references
     */
    public void configure(DataSource2 references) {
    }

    /**
     * Adds the references to the gage data the method reads; a method that reads none adds none.
     * @param mapping the references to add to
     */
    public void addSeriesDefinitions(DataSource2 mapping) {
    }

    // What each method needs and can do; the methods say which apply to them.

    public boolean supportsDirectEt() {
        return false;
    }

    public boolean supportsDaily() {
        return false;
    }

    public boolean isSimulated() {
        return false;
    }

    public boolean isDerived() {
        return false;
    }

    public boolean usesTemperature() {
        return false;
    }

    public boolean usesSolar() {
        return false;
    }

    /** @return true if the method uses the data of one or more meteorological gages. */
    public boolean needsMetData() {
        return false;
    }

    public boolean needsBasinData() {
        return false;
    }

    public boolean needsGridData() {
        return false;
    }

    /** @return true if the method writes gridded ET values. */
    public boolean hasGridOutput() {
        return false;
    }

    // The inputs validateInputs checks the met model for.

    private boolean hasTemperature() {
        return usesTemperature() || needsMetData();
    }

    private boolean hasPressure() {
        return needsMetData();
    }

    private boolean hasDewPoint() {
        return needsMetData();
    }

    private boolean hasWind() {
        return needsMetData();
    }

    private boolean hasShortwave() {
        return usesSolar() || needsMetData();
    }

    private boolean hasLongwave() {
        return needsMetData();
    }

    /**
     * Gets the type of unit system that this method uses,
     * taken from the met model.
     * @return unit system used by this method
     */
    public int getUnitSystem() {
        MetModel mm = getModel();
        return mm.getUnitSystem();
    }
    
    /**
     * Sets the number of decimals of the method's parameters; methods with parameters apply it to
     * them, the base has none.
     */
    public synchronized void setDecimals(int decimals) {
    }

    /**
     * Sets the computation time step on each instance.
     * @param minutes  number of minutes in the computation time step
     */
    public synchronized void setPeriod(int minutes) {
        
        for (EvapInstance instance : instances) {
            instance.setTimeStep(minutes);
        }
    }
    
    /**
     * Gets the Et computation method that this object uses.
     * @return computation method used by this class
     */
    public abstract EtType getMethod();

    public EtType getType() {
        return getMethod();
    }

    /**
     * Reads the method properties from the parsed input lines.
     * 
     * @param data properties record data
     */
    public abstract void readProperties(List<ParsedLine> data);
    
    public int validateBasins(List<BasinElement2> basins) { return 0; }
    
    public abstract EtMethod createMet(SubbasinMet parent);
    public abstract EtMethod copyMet(EtMethod methodToCopy, SubbasinMet parent);

    public abstract void loadFromSource(List<? extends MetComponent> components, String dataSource);
    
    /**
     * Calculates the evapotranspiration (ET) value of specified time step and element.
     * If the element is a grid this method computes ET using the calculation.
     * Otherwise the point value is taken from the time-series data of the met
     * whose name matches the element's name.
     * 
     * @param element grid or subbasin
     * @param ts the time step
     * @return et value in depth
     */
    public double getEtValue(Element2 element, TimeStep ts) {

        double etValue;
        
        if (element.isGridCell()) {
            etValue = computeEt(element, ts);
        } else {
            // no ET calculated. fetch data from the named Et
            EtMethod m = findMetByName(element.getName());
            // Throws a NullPointerException when no subbasin met matches the element's name,
            // because findMetByName then returns null.
            etValue = m.getValueFor(ts);
        }

        return etValue;
    }
    
    /**
     * Algorithm to compute the Et value.
     * @param element grid or subbasin
     * @param ts time step
     * @return evapotranspiration value
     */
    protected abstract double computeEt(Element2 element, TimeStep ts);
    
    /**
     * Searches for the EtMethod associated with the 
     * SubbasinMet with the given name.
     * @return The Et method to use for the given sub-basin, or null
     */
    EtMethod findMetByName(final String stringName) {
        
        // Get the met for this station:
        final MetModel metModel = getModel();
        final SubbasinMet baseMet = metModel.getSubbasinMet(stringName);
        
        if (baseMet != null) {
            return baseMet.getEvapotranspiration();
        }
        
        return null;
    }
    
    /**
     * The evapotranspiration tasks among the listeners of this method, copied so they can be
     * walked while listeners come and go.
     */
    protected List<EvapTask> getObservers() {
        List<EvapTask> tasks = new ArrayList<>();
        for (MetMethod listener : copyListeners()) {
            if (listener instanceof EvapTask) {
                tasks.add((EvapTask) listener);
            }
        }
        return tasks;
    }

    /**
     * The subbasin meteorology records among the given components; other components are left out.
     */
    protected List<SubbasinMet> getSubbasinMets(List<? extends MetComponent> components) {
        return components.stream()
                .filter(SubbasinMet.class::isInstance).map(SubbasinMet.class::cast)
                .toList();
    }

    @Override
    public HecTime getDataTime(List<?> subbasinList) {
        
        // Starts undefined; the first defined start or end time is taken, and after that only
        // later times replace it.
        final HecTime tw = new HecTime(10);
        List<SubbasinMet> mets = subbasinList.stream()
                .filter(SubbasinMet.class::isInstance).map(SubbasinMet.class::cast)
                .toList();
        
        // iterate through the subbasins
        for (EtMethod m : mets.stream().map(SubbasinMet::getEvapotranspiration)
                .filter(Objects::nonNull)
                .toList()) {
            
            // start time
            if (m.getStartTime().isDefined()) {
                if (!tw.isDefined()) {
                    tw.set(m.getStartTime());
                } else if (tw.lessThan(m.getStartTime())) {
                    tw.set(m.getStartTime());
                }
            }
            // end time
            if (m.getEndTime().isDefined()) {
                if (!tw.isDefined()) {
                    tw.set(m.getEndTime());
                } else if (tw.lessThan(m.getEndTime())) {
                    tw.set(m.getEndTime());
                }
            }
        }
        
        return tw;
    }
    
    /**
     * Queries the DSS to determine if the entire project period
     * exists in the DSS.
     * @param p used to find the time-window.
     * @param mets the list of met components whose pathnames are checked
     * @return true if all records exist in the DSS file
     */
    @Override
    public boolean hasAllRecords(Project2 p, List<MetComponent2> mets) {
        int computeInterval = p.getComputeInterval();
        
        // begin and end times from the project. Used in the period check pathnames.
        HecTime beginTime = new HecTime(p.getStartTime());
        // Skips the start instant, because the first interval's value is stamped at its end.
        beginTime.addMinutes(computeInterval); // advance to the first interval
        HecTime endTime = new HecTime(p.getEndTime());
        
        String filename = getModel().getDssFile();
        HecDataManager openedDss = new HecDataManager(filename);
        DssPathnameBuilder pn = new DssPathnameBuilder(openedDss.getDssFileVersion());
        
        boolean allExist = true;
        for (MetComponent2 m : mets) {
            
            EtMethod cc = (EtMethod)m;
            String path = cc.getSeriesSource().getPathname();
            DSSPathname path1 = new DSSPathname(path);
            
            pn.setAPart(path1.aPart());
            pn.setBPart(path1.bPart());
            pn.setCPart(path1.cPart());
            pn.setFPart(path1.fPart());
            // The interval comes from the project, not from the stored path, so records at a
            // different interval count as missing.
            pn.setIntervalMinutes(computeInterval);
            
            // Confirm the existence of the data from the start to end times
            for (String pathToCheck : pn.buildPathnames(beginTime, endTime)) {
                
                // stop checking after one fails
                if (!openedDss.recordExists(pathToCheck)) {
                    allExist = false;
                    // Stops at the first missing record; the outer loop then stops too.
                    break; 
                }
            }
            
            if (!allExist) {
                break;
            }
        }

        openedDss.done();
        return allExist;
    }

    /**
     * Searches the subbasins for an Et override and returns the value of the
     * first override that is non-zero.
     *
     * @param subbasins list of subbasins to search.
     * @param ts time step. used if there are time series overrides in the list.
     * @return override value, or zero if no override was found.
     */
    public int evaluateBasins(List<Subbasin> subbasins, TimeStep ts) {
        int etMethodValue = 0;
        for (Subbasin b : subbasins) {
            if (b.isGridded()) {
                // A later subbasin's override replaces an earlier value that was zero, and the
                // loop stops at the first non-zero one.
                etMethodValue = b.getSubbasinMet().getEvapotranspiration().computeForUnit(ts);
            }
            
            if (etMethodValue != 0) {
                break;
            }
        }
        return etMethodValue;
    }

    @Override
    public void attachData(DataSource2 source) {
        
        // inform children as well
        for (EtMethod m : (List<EtMethod>) (List) getModel().getComponents(MetComponentType2.EVAPOTRANSPIRATION)) {
            m.collectData(source);
        }
    }
    
    /**
     * Prepares the given mets; does nothing by default.
     * @param mets the list of mets to prepare
     */
    public void prepare(List<SubbasinMet> mets) { }
    
    public int validate(List<SubbasinMet> mets) {
        return validateInputs(mets);
    }

    /**
     * Method to provide additional Evapotranspiration checks on the 
     * user inputs. Ensures the inputs required for the given method
     * exist in the met model.
     * @param mets
     * @return  0 on success, else error count
     */
    public int validateInputs(List<SubbasinMet> mets) {
        int nerrors = 0;
        
        final MetModel mm = getModel();
        boolean bLenient = mm.isMissingDataToDefault();
        EtType evapMethod = this.getMethod();

        final Object[] eArgs = new Object[]{evapMethod.getDisplayName()};
        
        // Check for temperature input
        if (this.hasTemperature()) {
            
            // Temperature required for method
            AirTemperatureType tt = mm.getTemperatureType();
            if (tt.equals(AirTemperatureType.NO_TEMPERATURE)) {
                notifyError(20003, eArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                nerrors++;
            }
        }
        
        // Check for pressure input
        if (this.hasPressure()) {
            
            PressureMethod pm = mm.getPressureType();
            
            // pressure required for method
            if (pm.equals(PressureMethod.NO_PRESSURE)) {
                if (bLenient) {
                    // Standard sea-level pressure is used as a warning value when no pressure
                    // method is set in lenient mode.
                    Object[] args = new Object[]{101.325, "kPa"}; //standard atmospheric pressure
                    // English unit system: convert to inches of mercury
                    if (mm.getUnitSystem() == 1) {
                        double[] h = new double[]{101.325};
                        // Converts kPa to inches of mercury for the English unit system.
                        HecDataConversion.convertDoubleUnits(h, 1, 180, 280);
                        args[0] = h[0];
                        args[1] = "inches Hg";
                    }
                    
                    notifyError(20004, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);

                } else {
                    notifyError(20005, eArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    nerrors++;
                }
            }
        }
        
        // check for dew point data
        // if defined 
        if (this.hasDewPoint()) {
            if (mm.getDewPointType().equals(DewPointMethodType.NO_DEW_POINT)) {
                // A missing dew point only produces a note and is not counted as an error.
                notifyError(20006, new Object[0], ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            }
        }
        
        if (this.hasWind()) {
            if (mm.getWindType().equals(WindSpeedMethod.NO_WIND)) {
                if (bLenient) {
                    notifyError(20007, new Object[0], ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    notifyError(20008, eArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    nerrors++;
                }
            }
        }
        
        // check for Shortwave radiation
        if (this.hasShortwave()) {
            if (mm.getShortwaveType().equals(ShortwaveType.NO_SHORTWAVE)) {
                notifyError(20009, eArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                nerrors++;
            }
        }
        
        // check for Longwave radiation
        if (this.hasLongwave()) {
            if (mm.getLongwaveType().equals(LongwaveMethod.NO_LONGWAVE)) {
                notifyError(20010, eArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                nerrors++;
            }
        }
        
        // each individual method validates itself
        for (SubbasinMet m : mets) {
            // Also runs each subbasin's own validation and adds its error count to the total.
            nerrors += m.getEvapotranspiration().validate();
        }
        
        return nerrors;
    }
    
    /**
     * Writes a summary of the object for display in the log.
     * @param writer
     * @return 0 on success
     */
    public int writeSummary(PrintWriter writer) {

        for (EvapInstance i : instances) {

            writer.println();
            
            if (i.writeSummary(writer) != 0) {
                // Stops at the first failed instance; setReady(false) is then skipped.
                return -1;
            }
        }
        
        // prepare for the next run
        this.setReady(false);

        return 0;
    }
    
    /**
     * Determine if this object is ready to compute Et
     * @return true if ready; otherwise false
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Set the ready status of this object
     * @param r
     */
    public void setReady(boolean r) {
        this.ready = r;
    }
    
    /**
     * Sets up the values that a model read from an old file lacks (the loader calls it for
     * models of version 3.0 and older); does nothing by default.
     */
    public void initializeValues() { }

    /** Marks the method modified (telling its listeners and met model), or clears the mark. */
    public void setModified(boolean modified) {
        if (modified) {
            markModified();
        } else {
            setDirty(false);
        }
    }
    
    /** 
     * Verifies that a given name exists in the list
     * managed by objects of this class.
     * 
     * @param name to find
     * @return true if item exists in list
     */
    protected boolean containsName(String name) {

        for (EvapInstance i : instances) {
            // Name is case insensitive 
            if ( DataUtil.nameComparator().equals(name, i.getName()) )
                return true;
        }
        return false;
    }

    /**
    * Refreshes the mets and runs each task in this object's task list.
    */
    protected void runTasks() { 
        
        this.refreshMets();
        
        Iterator iterator = this.getMethods().iterator();
        while (iterator.hasNext()) {
            try {
                ((EvapTask) iterator.next()).run();
            } catch (ClassCastException ex) {
                logger.log(Level.WARNING, ex, ex::getMessage);
            }
        }
    }
    
    /**
     * Default behavior: do nothing.
     * <p>
     * Subclasses should override and provide an implementation to handle
     * the parameter change appropriately.
     * </p>
     * @param x the parameter type holding the value to apply
     * @param v value
     * @return count of changed parameters, if any 
     */
    @Override
    public int applyParameterValue(Parameter<?> x, HecDouble v) {
        return 0;
    }
    
    // Helper method to get the child components
    private List<MetComponent2> getCategoryMets() {
        return getModel().getComponents(this.getMetType());
    }
    
    @Override
    public void refreshMets() {
        // When refresh is disabled, neither this method nor the category mets are refreshed.
        if (isEnabled()) {
            super.refreshMets();
            for (MetComponent2 em : getCategoryMets()) {
                em.invalidate();
            }
        }
    }
    
}
