/*
 * Keeps an editable text copy of one subbasin's diffusion wave settings for a table row. The
 * constructor snapshots every value as a string. Each setter replaces one string and fires a
 * property change named after its field. Each isXModified method compares the current text with a
 * fresh reading of the parameters. Two sync objects built at the end of the constructor feed
 * outside changes of the parameters and the basin name into the same setters, and refresh calls
 * detach on both.
 */
package hms.gui.basin.table;

import hms.Messages;
import hms.ParameterValue;
import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.transform.BasinParameters;
import hms.model.basin.transform.TimeStepMethod;
import hms.model.basin.transform.TransformHandler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.DecimalFormat;

/**
 * Table row holding the 2D diffusion wave transform parameters of one subbasin as text;
 * {@link #dispose()} writes them back to the parameters.
 */
public class DiffusionWaveModel implements Disposable2, ElementView, AttributeSetter {

    /**
     * Display text for the warm-up choice. The same strings fill the table's combo box and decide
     * in dispose whether the warm-up values are written, so the flag is only ever held as one of
     * these two texts.
     */
    static final String WARM_UP_YES = Messages.getText("Global_TDW_WarmUpPeriod_Yes");
    static final String WARM_UP_NO = Messages.getText("Global_TDW_WarmUpPeriod_No");
    private final BasinParameters parameters;
    /**
     * Package-private so DiffusionWaveNameSync can overwrite it when the basin is renamed; getId
     * resolves the row through this text.
     */
    String name;
    /**
     * Shared with both sync classes: the name sync fires through it directly, the other sync
     * through the setters.
     */
    final PropertyChangeSupport changeSupport;


    /**
     * Solver settings are kept as the text the user typed; nothing is parsed here, and dispose
     * hands the raw strings to the parameters object.
     */
    private String implicitWeightingFactor;
    private String waterSurfaceTolerance;
    private String volumeTolerance;
    private String maxIterations;

    /**
     * Holds a TimeStepMethod display id; dispose turns it back into the enum with fromDisplayId.
     */
    private String timeStepMethod;
    private String maxCourantNumber;
    private String maxTimeStep;
    /**
     * The fixed-method step is stored in the parameters under the same maximum time step value
     * that maxTimeStep uses.
     */
    private String timeStep;


    /**
     * Holds WARM_UP_YES or WARM_UP_NO rather than a boolean.
     */
    private String useWarmUpPeriod;
    private String warmUpPeriod;
    private String warmUpPeriodFraction;

    private String numberOfCores;
    /**
     * The pattern "0.#" keeps at most one decimal, so a core count of 4.0 becomes "4" and matches
     * the whole-number strings in the cores dropdown; the sync reuses this formatter for incoming
     * values.
     */
    final DecimalFormat decimalFormat;

    private final TransformHandler parametersSync;
    private final BasinEditorBase nameSync;

    /**
     * getTimeStepMethod() and the other always-read getters are dereferenced here, so they must
     * not return null; the warm-up period and fraction are read only when warm-up is on.
     */
    public DiffusionWaveModel(BasinParameters parameters) {
        this.parameters = parameters;
        this.name = this.parameters.getBasin().getName();
        changeSupport = new PropertyChangeSupport(this);
        implicitWeightingFactor = parameters.getImplicitWeightingFactor().toString();
        waterSurfaceTolerance = parameters.getWaterSurfaceTolerance().toString();
        volumeTolerance = parameters.getVolumeTolerance().toString();
        maxIterations = parameters.getMaximumNumberIterations().toString();
        timeStepMethod = parameters.getTimeStepMethod().getDisplayId();

        // Both methods read getMaximumTimeStep. When the method is adaptive the value goes to
        // maxTimeStep; otherwise it goes to timeStep, and the fields of the inactive method get
        // "". For example, adaptive with a stored step of 30 gives maxTimeStep "30" and timeStep
        // "".
        if(parameters.getTimeStepMethod().equals(TimeStepMethod.ADAPTIVE)){
            maxCourantNumber = parameters.getMaximumCourantNumber().toString();
            maxTimeStep = parameters.getMaximumTimeStep().toString();
            timeStep = "";
        }
        else{ //FIXED
            maxCourantNumber = "";
            maxTimeStep = "";
            timeStep = parameters.getMaximumTimeStep().toString();
        }


        // With warm-up off, the period and fraction start as empty strings instead of being read
        // from the parameters.
        useWarmUpPeriod = parameters.isUseWarmUpPeriod() ? WARM_UP_YES : WARM_UP_NO;
        if (parameters.isUseWarmUpPeriod()) {
            warmUpPeriod = parameters.getWarmUpPeriod().toString();
            warmUpPeriodFraction = parameters.getWarmUpPeriodFraction().toString();
        }
        else{
            warmUpPeriod = "";
            warmUpPeriodFraction = "";
        }

        decimalFormat = new DecimalFormat("0.#");
        ParameterValue cores = parameters.getNumberOfCores();
        numberOfCores = decimalFormat.format(cores.getValue());

        // The same parameters object is passed both as the watched base and as the object whose
        // time step method the sync consults.
        parametersSync = new DiffusionWaveSync(this, parameters, parameters);
        nameSync = new DiffusionWaveNameSync(this, parameters.getBasin());
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public BasinInfo getId() {
        // Looks up by the current display name, so after a rename the id follows the new name.
        return BasinLookup.of(name);
    }

    public String getImplicitWeightingFactor() {
        return implicitWeightingFactor;
    }

    public void setImplicitWeightingFactor(String implicitWeightingFactor) {
        String oldValue = this.implicitWeightingFactor;
        this.implicitWeightingFactor = implicitWeightingFactor;
        changeSupport.firePropertyChange("implicitWeightingFactor", oldValue, implicitWeightingFactor);
    }

    /**
     * The comparison is on text, so "0.50" against a stored value whose toString is "0.5" counts
     * as modified.
     */
    public boolean isImplicitWeightingFactorModified() {
        return !implicitWeightingFactor.equals(parameters.getImplicitWeightingFactor().toString());
    }

    public String getWaterSurfaceTolerance() {
        return waterSurfaceTolerance;
    }

    public void setWaterSurfaceTolerance(String waterSurfaceTolerance) {
        String oldValue = this.waterSurfaceTolerance;
        this.waterSurfaceTolerance = waterSurfaceTolerance;
        changeSupport.firePropertyChange("waterSurfaceTolerance", oldValue, waterSurfaceTolerance);
    }

    public boolean isWaterSurfaceToleranceModified() {
        return !waterSurfaceTolerance.equals(parameters.getWaterSurfaceTolerance().toString());
    }

    public String getVolumeTolerance() {
        return volumeTolerance;
    }

    public void setVolumeTolerance(String volumeTolerance) {
        String oldValue = this.volumeTolerance;
        this.volumeTolerance = volumeTolerance;
        changeSupport.firePropertyChange("volumeTolerance", oldValue, volumeTolerance);
    }

    public boolean isVolumeToleranceModified() {
        return !volumeTolerance.equals(parameters.getVolumeTolerance().toString());
    }

    public String getMaxIterations() {
        return maxIterations;
    }

    public void setMaxIterations(String maxIterations) {
        String oldValue = this.maxIterations;
        this.maxIterations = maxIterations;
        changeSupport.firePropertyChange("maxIterations", oldValue, maxIterations);
    }

    public boolean isMaxIterationsModified() {
        return !maxIterations.equals(parameters.getMaximumNumberIterations().toString());
    }

    public String getTimeStepMethod() {
        return timeStepMethod;
    }

    public void setTimeStepMethod(String timeStepMethod) {
        String oldValue = this.timeStepMethod;
        this.timeStepMethod = timeStepMethod;
        changeSupport.firePropertyChange("timeStepMethod", oldValue, timeStepMethod);
    }

    public boolean isTimeStepMethodModified() {
        return !timeStepMethod.equals(parameters.getTimeStepMethod().getDisplayId());
    }

    public String getMaxCourantNumber() {
        return maxCourantNumber;
    }

    public void setMaxCourantNumber(String maxCourantNumber) {
        String oldValue = this.maxCourantNumber;
        this.maxCourantNumber = maxCourantNumber;
        changeSupport.firePropertyChange("maxCourantNumber", oldValue, maxCourantNumber);
    }

    public boolean isMaxCourantNumberModified() {
        return !maxCourantNumber.equals(parameters.getMaximumCourantNumber().toString());
    }

    public String getMaxTimeStep() {
        return maxTimeStep;
    }

    public void setMaxTimeStep(String newMaxTimeStep) {
        String oldValue = this.maxTimeStep;
        this.maxTimeStep = newMaxTimeStep;
        changeSupport.firePropertyChange("maxTimeStep", oldValue, newMaxTimeStep);
    }

    public boolean isMaxTimeStepModified() {
        return !maxTimeStep.equals(parameters.getMaximumTimeStep().toString());
    }

    public String getTimeStep() {
        return timeStep;
    }

    public void setTimeStep(String timeStep) {
        String oldValue = this.timeStep;
        this.timeStep = timeStep;
        changeSupport.firePropertyChange("timeStep", oldValue, timeStep);
    }

    /**
     * Only FIXED has a stored fixed step to compare against. Under any other stored method the
     * result stays true, so this cell reads as modified while the stored method is adaptive.
     */
    public boolean isTimeStepModified() {
        boolean result = true;
        if(parameters.getTimeStepMethod().equals(TimeStepMethod.FIXED)){
            result = !timeStep.equals(parameters.getMaximumTimeStep().toString());
        }

        return result;
    }

    public String getUseWarmUpPeriod() {
        return useWarmUpPeriod;
    }

    public void setUseWarmUpPeriod(String useWarmUpPeriod) {
        String oldValue = this.useWarmUpPeriod;
        this.useWarmUpPeriod = useWarmUpPeriod;
        changeSupport.firePropertyChange("useWarmUpPeriod", oldValue, useWarmUpPeriod);
    }

    public boolean isUseWarmUpPeriodModified() {
        String old = parameters.isUseWarmUpPeriod() ? WARM_UP_YES : WARM_UP_NO;
        return !useWarmUpPeriod.equals(old);
    }

    public String getWarmUpPeriod() {
        return warmUpPeriod;
    }

    public void setWarmUpPeriod(String warmUpPeriod) {
        String oldValue = this.warmUpPeriod;
        this.warmUpPeriod = warmUpPeriod;
        changeSupport.firePropertyChange("warmUpPeriod", oldValue, warmUpPeriod);
    }

    /**
     * With warm-up off in the parameters there is no stored period to compare, so the result is
     * true; the fraction check below follows the same rule.
     */
    public boolean isWarmUpPeriodModified() {
        boolean result = true;
        if(parameters.isUseWarmUpPeriod()){
            result = !warmUpPeriod.equals(parameters.getWarmUpPeriod().toString());
        }

        return result;
    }

    public String getWarmUpPeriodFraction() {
        return warmUpPeriodFraction;
    }

    public void setWarmUpPeriodFraction(String warmUpPeriodFraction) {
        String oldValue = this.warmUpPeriodFraction;
        this.warmUpPeriodFraction = warmUpPeriodFraction;
        changeSupport.firePropertyChange("warmUpPeriodFraction", oldValue, warmUpPeriodFraction);
    }

    public boolean isWarmUpPeriodFractionModified() {
        boolean result = true;
        if(parameters.isUseWarmUpPeriod()){
            result = !warmUpPeriodFraction.equals(parameters.getWarmUpPeriodFraction().toString());
        }

        return result;
    }

    public String getNumberOfCores() {
        return numberOfCores;
    }

    public void setNumberOfCores(final String newNumberOfCores) {
        final String oldNumberOfCores = this.numberOfCores;
        this.numberOfCores = newNumberOfCores;
        changeSupport.firePropertyChange("numberOfCores", oldNumberOfCores, newNumberOfCores);
    }

    /**
     * Formats the stored value the same way as the constructor, so a stored 4.0 and the text "4"
     * compare equal.
     */
    public boolean isNumberOfCoresModified() {
        final String number = decimalFormat.format(parameters.getNumberOfCores().getValue());
        return !numberOfCores.equals(number);
    }

    /**
     * Writes every field back in a fixed order. The time step method is set before the step
     * values, and which step strings are written depends on that method. The warm-up flag is set
     * before the period and fraction, and those two are written only when the flag text equals
     * WARM_UP_YES, so the blank text of an inactive option is not written.
     */
    @Override
    public void dispose() {
        parameters.setImplicitWeightingFactor(implicitWeightingFactor);
        parameters.setWaterSurfaceTolerance(waterSurfaceTolerance);
        parameters.setVolumeTolerance(volumeTolerance);
        parameters.setMaximumNumberIterations(maxIterations);

        TimeStepMethod ts = TimeStepMethod.fromDisplayId(timeStepMethod);

        parameters.setTimeStepMethod(ts);
        // Adaptive writes the Courant number and maxTimeStep. Fixed writes timeStep into the same
        // maximum time step value. Any other method writes neither.
        if(ts.equals(TimeStepMethod.ADAPTIVE)){
            parameters.setMaximumCourantNumber(maxCourantNumber);
            parameters.setMaximumTimeStep(maxTimeStep);
        }
        else if(ts.equals(TimeStepMethod.FIXED)){
            parameters.setMaximumTimeStep(timeStep);
        }

        parameters.setUseWarmUpPeriod(useWarmUpPeriod);
        if(useWarmUpPeriod.equals(WARM_UP_YES)){
            parameters.setWarmUpPeriod(warmUpPeriod);
            parameters.setWarmUpPeriodFraction(warmUpPeriodFraction);
        }

        parameters.setNumberOfCores(numberOfCores);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Detaches both sync objects that the constructor created.
     */
    @Override
    public void refresh() {
        parametersSync.detach();
        nameSync.detach();
    }

    /**
     * Any non-null key throws UnsupportedOperationException; a null key does nothing.
     */
    @Override
    public void setAttribute(String key, String value) {
        if (key != null) {
            throw new UnsupportedOperationException(
                    "2D Diffusion Wave currently has no supported parameters");

        }
    }
}
