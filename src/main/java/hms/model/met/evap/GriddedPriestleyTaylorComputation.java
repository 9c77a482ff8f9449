/*
 * Computes gridded Priestley-Taylor evapotranspiration for one subbasin met element, and reads its
 * coefficient from the GriddedPriestleyTaylorEt parent that created it. onProjectChanged fills the
 * output series over the whole project window from the met model's air temperature and shortwave
 * methods. computeForUnit writes, per time step, the weighted average of the values of the
 * subbasins' evap bindings. computeBasinValues is called from the parent's evaluateBasins; it
 * passes each subbasin's air temperature to that subbasin's evap binding, creating the binding
 * first if it is missing. initListeners installs a WeightedAverageAccumulator bound to this
 * instance.
 */
package hms.model.met.evap;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.TimeStep;
import hms.model.basin.BasinBase;
import hms.model.met.MetComponentType;
import hms.model.met.MetGageType;
import hms.model.met.SubbasinMet;
import hms.model.met.radiation.shortwave.ShortwaveRadiationMethod;
import hms.model.met.temperature.AirTemperatureMethod;
import hms.model.met.temperature.TemperatureTimeSeriesMethod;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class GriddedPriestleyTaylorComputation extends EtMethod {
    /**
     * The gridded method shared by every computation it creates. getCoefficient reads through it,
     * so all of those computations see the same coefficient.
     */
    GriddedPriestleyTaylorEt parent;

    /**
     * Creates a new instance.
     * @param index the method index.
     * @param met the meteorologic element that owns this method.
     * @param parent the gridded method that created this instance.
     */
    public GriddedPriestleyTaylorComputation(int index, SubbasinMet met, GriddedPriestleyTaylorEt parent) {

        super(index, met);
        // The parent is stored as given; getCoefficient dereferences it on every call, so it must
        // be non-null before the coefficient is read.
        this.parent = parent;

    }

    /**
     * Copy constructor.
     * @param other the object to be copied.
     * @param metElement the meteorologic element that owns the copy.
     * @param parent the gridded method that owns the copy.
     */
    public GriddedPriestleyTaylorComputation(GriddedPriestleyTaylorComputation other,
                                             SubbasinMet metElement,
                                             GriddedPriestleyTaylorEt parent) {
        super(other, metElement);
        // The copy is bound to the parent passed in, not to the parent of other, so a copied model
        // reads its own coefficient.
        this.parent = parent;
    }

    @Override
    public EtType getType() {
        return EtType.GRIDDED_PRIESTLEY_TAYLOR;
    }


    @Override
    public Set<MetGageType> getSourceMethods() {
        // No gage types are requested, so gage collection adds nothing for this method.
        return Collections.emptySet();
    }

    public synchronized ParameterValue getCoefficient() {
        // The parent returns a new ParameterValue, so changing the returned object leaves the
        // stored coefficient unchanged.
        return parent.getCoefficient();
    }

    @Override
    public MetComponentType getCategory() {
        return MetComponentType.GRIDDED_PRIESTLEY_TAYLOR_EVAPOTRANSPIRATION;
    }

    @Override
    @Deprecated
    public int computeLegacy() {
        // Does no work and always reports 0.
        return 0;
    }

    @Override
    public void onProjectChanged(Project2 project) {
        // The project step is converted from minutes to seconds, for example 15 minutes gives 900
        // seconds.
        double timeStepSeconds = 60.0 * project.getTimeStepMinutes();
        TemperatureTimeSeriesMethod temperature = getMetModel().getTemperatureMethod();
        ShortwaveRadiationMethod shortwave = getMetModel().getShortwaveMethod();
        // One calculator instance is reused for every step of the loop.
        PriestleyTaylorCalc input = new PriestleyTaylorCalc();
        LocalDateTime end = project.getEndTime().getLocalDateTime();
        TimeStep ts = TimeStep.startingAt(project);

        // The comparison is strict, so a step that starts exactly at the end time is not computed
        // or stored.
        while (ts.getDateTime().isBefore(end)) {
            double temp = temperature.getAirTemperature(ts);
            double sw = shortwave.getShortwaveAt(ts);
            double result = input.computeEt(temp, sw, timeStepSeconds);
            // Each step's ET is stored against that step in the series source.
            getSeriesSource().setValueAfter(ts, result);
            ts = ts.next();
        }
        // The buffer is refreshed once, after every value in the window has been written.
        getSeriesSource().refreshBuffer();
    }

    @Override
    public int computeForUnit(TimeStep ts) {

        // Stays 0 on every path, so callers cannot see a failure from this method.
        int result = 0;
        List<BasinBase> subbasins = getSubbasins();
        double sum = 0;
        double weightedSum = 0;

        //Weighted average across basins
        for (BasinBase b : subbasins) {
            // The cast requires every subbasin's evap method to be a GriddedPriestleyTaylorEvap;
            // any other type throws ClassCastException and aborts the loop.
            GriddedPriestleyTaylorEvap binding = (GriddedPriestleyTaylorEvap) b.getEvapMethod();
            // computeEvap must run before getValue so the value read belongs to this step.
            binding.computeEvap(ts);
            double weight = b.getWeight();
            sum += (binding.getValue() * weight);
            weightedSum += weight;
        }

        // If the total weight is 0, the raw sum is kept instead of being divided; an empty list
        // therefore stores 0. Example: values 3 and 6 with weights 2 and 1 give (6 + 6) / 3 = 4.
        if (weightedSum > 0) {
            sum = sum/weightedSum;
        }
        setUnitValue(ts, sum);

        return result;
    }

    @Override
    public void readProperties(List<ParsedLine> props) {
    }

    @Override
    public void onUnitChanged(TimeStep currentTime) {
    }

    @Override
    public int validate() {
        return 0;
    }

    /**
     * The binding carries the air temperature method (getMethod) and the time step (getModel).
     * Returns -1 if any subbasin gave an unusable temperature, otherwise 0.
     */
    int computeBasinValues(ModelBinding binding) {
        int result = 0;
        int bad = 0;
        AirTemperatureMethod temperature = binding.getMethod();
        TimeStep ts = binding.getModel();

        for (BasinBase b : getSubbasins()) {
            GriddedPriestleyTaylorEvap method = (GriddedPriestleyTaylorEvap) b.getEvapMethod();

            if (method == null) {
                // configureEvap is given this computation; the evap method is read again
                // afterwards so the newly created binding is used.
                b.configureEvap(this);
                method = (GriddedPriestleyTaylorEvap) b.getEvapMethod();
            }
            double value = temperature.getAirTemperature(b.getElement(), ts);

            // -Float.MAX_VALUE marks a missing value
            if (value != -3.4028234663852886E38 && !Double.isInfinite(value) && !Double.isNaN(value)) {
                method.setAlpha(value);
            }
            else {
                // A rejected value skips setAlpha, so that subbasin's binding keeps whatever it
                // held before.
                ++bad;
            }
        }

        if (bad > 0) {
            // One error is raised for all rejected subbasins together; it carries the bad count,
            // the total count, the method name and the step label, for example "2" of "5".
            ErrorProcessor.notifyError(21650,
                                  new Object[] {
                                      Integer.toString(bad),
                                      Integer.toString(getSubbasins().size()), getMethodName(),
                                      ts.getLabel() }, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            result = -1;
        }
        return result;
    }

    @Override
    public void initListeners() {
       // Each call replaces the previous listener set with a new accumulator that writes into this
       // computation's series.
       listeners = new WeightedAverageAccumulator(this);
    }
}
