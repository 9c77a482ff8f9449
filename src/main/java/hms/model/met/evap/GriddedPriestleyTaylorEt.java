/*
 * Holds the model-wide settings of gridded Priestley-Taylor ET, which are a coefficient and the
 * deprecated grid names. It creates one GriddedPriestleyTaylorComputation per subbasin met
 * element, and each of those reads the coefficient back through this object. Coefficient changes
 * made through setCoefficient or setCoefficientText are pushed as a copy to every
 * PriestleyTaylorObserver. loadFromSource triggers each subbasin's onProjectChanged.
 * evaluateBasins hands one ModelBinding, holding the step and the air temperature method, to each
 * subbasin's computeBasinValues. readProperties parses saved key and value lines, and writeSummary
 * prints the parameters.
 */
package hms.model.met.evap;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterDefaults;
import hms.ParameterValue;
import hms.model.Element2;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetComponent;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.radiation.shortwave.GridShortwaveComponent;
import hms.model.met.radiation.shortwave.ShortwaveComponent;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GriddedPriestleyTaylorEt extends EtMethod2 {
    /**
     * Used only to log observers that cannot be cast to PriestleyTaylorObserver.
     */
    private static final Logger LOGGER = Logger.getLogger(GriddedPriestleyTaylorEt.class.getName());

    /** Deprecated crop coefficient grid name. */
    @Deprecated
    private String gridName = "";

    /**
     * The coefficient is final and is changed in place by parseValue and setValue; the getters
     * hand out copies.
     */
    private final ParameterValue coefficient;

    /**
     * Creates a new instance for the specified met model.
     * @param metModel met model containing this method.
     */
    public GriddedPriestleyTaylorEt(MetModel metModel) {
        super(metModel);
        // The default comes from ParameterDefaults and is expressed in this method's unit system.
        coefficient =
            new ParameterValue(ParameterDefaults.PRIESTLEY_TAYLOR_COEFFICIENT, getUnitSystem());
    }

    /**
     * Copy constructor.
     * @param other the object to be copied.
     * @param metModel met model containing the new copy.
     */
    public GriddedPriestleyTaylorEt(GriddedPriestleyTaylorEt other, MetModel metModel) {
        super(other, metModel);
        // The copy owns a separate coefficient, so later edits to either object do not affect the
        // other.
        coefficient = new ParameterValue(other.coefficient);
    }

    @Override
    public EtType getMethod() {
        return EtType.GRIDDED_PRIESTLEY_TAYLOR;
    }

    @Override
    public boolean needsBasinData() {
        return false;
    }

    @Override
    public synchronized EtMethod createMet(SubbasinMet subbasin) {
        try {
            // Any exception raised while building the computation is reported as error 21611 with
            // the subbasin name, and null is returned, so callers must handle null.
            EtMethod result = new GriddedPriestleyTaylorComputation(getUnitSystem(), subbasin, this);
            result.setIndex(getUnitSystem());
            return result;
        }
        catch (Exception e) {
            ErrorProcessor.notifyError(21611, new Object[] {subbasin.getName()},
                                       ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        return null;
    }

    @Override
    public synchronized EtMethod copyMet(EtMethod source, SubbasinMet subbasin) {
        try {
            // If source is not a GriddedPriestleyTaylorComputation, the cast throws; that
            // exception is caught and reported the same way as in createMet, and null is returned.
            return new GriddedPriestleyTaylorComputation(
                            (GriddedPriestleyTaylorComputation) source, subbasin, this);
        }
        catch (Exception e) {
            ErrorProcessor.notifyError(21611, new Object[] {subbasin.getName()},
                                       ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        return null;
    }

    @Deprecated
    public synchronized String getGridName() {
        return gridName;
    }

    public synchronized ParameterValue getCoefficient() {
        // Returns a copy, so the stored coefficient changes only through the setters, and the
        // setters notify observers.
        return new ParameterValue(coefficient);
    }

    @Deprecated
    public synchronized void setTemperatureGridName(String fileName) {
        // Nothing is stored here; the name goes to the model's air temperature method as its lapse
        // name.
        getModel().getAirTemperatureMethod().setLapseName(fileName);
    }

    @Deprecated
    public synchronized void setSolarRadiationGridName(String fileName) {
        ShortwaveComponent shortwave = getModel().getShortwaveComponent();

        // Only a GridShortwaveComponent takes a grid name; any other shortwave component is left
        // unchanged.
        if (shortwave != null && shortwave instanceof GridShortwaveComponent) {
            ((GridShortwaveComponent) shortwave).setGridName(fileName);
        }
    }

    @Deprecated
    public synchronized void setGridName(String name) {
        // A name equal to the current one under the pathname comparator is ignored. If either name
        // is null, the new name is always assigned.
        if ((this.gridName != null && name != null)
            && DataUtil.getPathnameComparator().equals(this.gridName, name)) {
            return;
        }
        this.gridName = name;
    }

    /**
     * Sets the priestley-taylor coefficient from text.
     * @param text the coefficient text.
     * @return an error code, or 0 if the coefficient has not changed.
     */
    public synchronized int setCoefficientText(String text) {
        // The text is compared case-insensitively with the current text. A match returns 0 without
        // parsing or notifying observers.
        if (coefficient.toString().equalsIgnoreCase(text)) {
            return 0;
        }
        // The decimal separator mode from the project settings controls how the text is parsed.
        int precision = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        int result = coefficient.parseValue(text, precision);
        // Observers are notified whatever code parseValue returned.
        pushCoefficientToObservers();
        return result;
    }

    /**
     * Sets the coefficient parameter by value.
     * @param hd the coefficient.
     * @return an error code, or 0 if the coefficient has not changed.
     */
    public synchronized int setCoefficient(HecDouble hd) {
        // An equal HecDouble returns 0 before any change or notification happens.
        if (coefficient.getValue().equals(hd)) {
            return 0;
        }
        int result = coefficient.setValue(hd);
        pushCoefficientToObservers();
        return result;
    }

    @Override
    public int validate(List<SubbasinMet> subbasins) {
        // Adds at most one coefficient error to the base count: 21609 if the value is invalid,
        // otherwise 21610 if it carries an error code.
        int i = super.validate(subbasins);

        if (!coefficient.isValid()) {
            ++i;
            reportError(21609, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        else if (coefficient.getErrorCode() != 0) {
            ++i;
            reportError(21610, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }
        return i;
    }

    @Override
    public boolean isGridded() {
        return true;
    }

    @Override
    public boolean needsGridData() {
        return true;
    }

    @Override
    public void loadFromSource(List<? extends MetComponent> units, String s) {
        Project2 p = getProject();
        HecTime start = p.getStartTime();

        // If the project start is defined and falls after the latest time available in all units,
        // nothing is loaded.
        if (start.isDefined() && start.greaterThan(getLatestTime(units))) {
            return;
        }
        // A one-element list is reused, so getLatestTime can be asked about each unit on its own.
        List<MetComponent> times = new ArrayList<>();

        for (MetComponent mc : units) {

            // Units that are not SubbasinMet are skipped.
            if (mc instanceof SubbasinMet) {

                SubbasinMet sm = (SubbasinMet) mc;

                times.clear();
                times.add(mc);

                if (start.isDefined() && start.greaterThan(getLatestTime(times))) {
                    continue;
                }
                // The subbasin's evapotranspiration method recomputes its series for project p.
                sm.getEvapotranspiration().onProjectChanged(p);
            }
        }
        // Lets other runnable threads run once every unit has been processed.
        Thread.yield();
    }

    @Override
    protected double computeEt(Element2 e, TimeStep step) {
        MetModel model = getModel();
        double t = model.getTemperature(e, step);
        double r = model.getSolarRadiation(e, step);
        // Step minutes are converted to seconds, for example 60 minutes gives 3600 seconds.
        double ts = step.getMinutes() * 60.0;
        // The coefficient is taken in base units from a copy, and then passed with temperature,
        // radiation and step length to the Priestley-Taylor formula.
        return PriestleyTaylorCalc.priestleyTaylorEt(t, r, getCoefficient().getBaseValue().value(), ts);
    }

    @Override
    public void resetData(DataSource2 source) {
    }

    @Override
    public void onDataUpdate(DataSource2 source) {
        super.onDataUpdate(source);
        // resetData is empty in this class, so only the base update has any effect.
        resetData(source);
    }

    @Override
    public int writeSummary(PrintWriter stream) {

        stream.println();
        stream.println("Evapotranspiration Method Parameters: " + getMethod().toString());
        writeBaseSummary(stream);

        // The coefficient line is printed only when the coefficient is valid; "End:" is always
        // printed.
        if (coefficient.isValid()) {
            stream.println("     Priestley-Taylor Coefficient: " + coefficient.formatValue(2));
        }
        stream.println("End:");
        return super.writeSummary(stream);
    }

    @Override
    public void readProperties(List<ParsedLine> props) {
        // Notifications stay off while lines are applied and are turned back on after the loop.
        setNotificationsEnabled(false);
        super.readBaseProperties(props);

        for (ParsedLine e : props) {
            // Lines already consumed, including those taken by readBaseProperties, are not
            // processed again.
            if (e.used) {
                continue;
            }
            if (e.key.equalsIgnoreCase("Priestley-TaylorCoefficient")) {
                ParameterValue value = new ParameterValue();
                // Parsed with precision 2, then applied through setCoefficient so observers
                // receive the new value.
                value.parseValue(e.value, 2);
                setCoefficient(value.getValue());
                e.used = true;
            }
            else if (e.key.equalsIgnoreCase("TemperatureGridName")) {
                setTemperatureGridName(e.value);
                e.used = true;
            }
            else if (e.key.equalsIgnoreCase("SolarRadiationGridName")) {
                setSolarRadiationGridName(e.value);
                e.used = true;
            }
            else if (e.key.equalsIgnoreCase("CropCoefficientGridName")) {
                setGridName(e.value);
                e.used = true;
            }
            else if (e.key.equalsIgnoreCase("End")) {
                e.used = true;
                break;
            }
        }
        setNotificationsEnabled(true);
    }

    /**
     * Computes the basin average ET for all basins assigned to this gridded PT model.
     * @param basins list of basins assigned.
     * @param ts the current time.
     * @return the first non-zero result of a basin computation, or 0.
     */
    @Override
    public int evaluateBasins(List<Subbasin> basins, TimeStep ts) {
        // One binding is shared by every basin for this step.
        ModelBinding temperature = new ModelBinding();
        temperature.setModel(ts);
        temperature.setMethod(getModel().getAirTemperatureMethod());

        for (Subbasin b : basins) {
            // Each subbasin's evapotranspiration must be a GriddedPriestleyTaylorComputation;
            // anything else throws ClassCastException.
            GriddedPriestleyTaylorComputation met =
                (GriddedPriestleyTaylorComputation) b.getSubbasinMet().getEvapotranspiration();
            int result = met.computeBasinValues(temperature);

            // Stops at the first basin that fails; the remaining basins get no temperature for
            // this step.
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    private void pushCoefficientToObservers() {

        List<EvapTask> observers = getObservers();
        // One copy is handed to every observer, so the observers share that object but not the
        // field.
        ParameterValue coefficient = new ParameterValue(this.coefficient);

        for (EvapTask observer : observers) {
            try {
                ((PriestleyTaylorObserver) observer).onCoefficientChanged(coefficient);
            }
            catch (ClassCastException e) {
                // An observer that is not a PriestleyTaylorObserver is logged at WARNING and
                // skipped; the remaining observers are still notified.
                LOGGER.log(Level.WARNING, e, e::getMessage);
            }
        }
    }
}
