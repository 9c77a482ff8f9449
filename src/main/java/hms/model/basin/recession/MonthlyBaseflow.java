package hms.model.basin.recession;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.R;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SimulationTimeSeries;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Constant baseflow selected using a constant monthly rate.
 */
public class MonthlyBaseflow extends BaseflowState {

    private static final Logger LOGGER = Logger.getLogger(MonthlyBaseflow.class.getName());
    /**
     * Always twelve entries: index 0 is January and index 11 is December.
     */
    protected ParameterValue[] monthlyRates = new ParameterValue[12];

    /**
     * Constructor.
     * @param basin The Subbasin that this baseflow object belongs to.
     */
    public MonthlyBaseflow(Subbasin basin){
        super(basin);

        for(int i = 0; i < 12; ++i){
            // Each month starts without a value, in flow units of the subbasin's unit system.
            this.monthlyRates[i] = new ParameterValue(R.FLOW, this.basin.getUnitSystem());
        }
    }

    /**
     * Copy Constructor.
     * @param other The MonthlyBaseflow object to copy from.
     * @param basin The Subbasin that this baseflow object belongs to.
     */
    public MonthlyBaseflow(MonthlyBaseflow other, Subbasin basin){
        super(basin);

        for(int i = 0; i < 12; ++i){
            this.monthlyRates[i] = new ParameterValue(other.monthlyRates[i]);
        }
    }

    /**
     * Set the monthly rates.
     * @param values A HecDoubleArray of 12 values, one per month.
     * @return -1 if there are not 12 values, else the sum of the results of setting each month.
     */
    public int setMonthlyRates(HecDoubleArray values){
        // Any count other than 12 is rejected before any month is touched.
        if(values.numberElements() != 12){
            return -1;
        }

        int change = 0;
        for(int i = 0; i < 12; ++i){
            // Unchanged months add 0, so a result of 0 means no month changed or every set
            // returned 0.
            change += this.setMonthlyRateValue(i, values.value(i));
        }

        return change;
    }

    /**
     * Set the value of monthly rate.
     * @param index The index of the month: 0 = January.
     * @param value The new monthly rate value.
     * @return 0 if no change, else the result of setting the value.
     */
    public int setMonthlyRate(int index, String value){

        boolean itemChanged = false;
        int rc = 0;

        this.lock.lock();
        try {
            // Compares the text case-insensitively. Matching text returns 0 without parsing and
            // without notifying.
            if (this.monthlyRates[index].toString().compareToIgnoreCase(value) == 0) {
                return 0;
            }

            itemChanged = true;

            // The new text is parsed in the project's unit system, not the subbasin's.
            int s = ProjectDataRegistry.getSettings().getUnitSystem();

            rc = this.monthlyRates[index].setValue(value, s);

        } finally {
            this.lock.unlock();
            // Runs after the lock is released, and even if setValue fails or throws. It notifies
            // whenever the text differed.
            if(itemChanged){
                this.notifyRateChanged(index);
            }
        }

        return rc;
    }

    /**
     * Set the value of monthly rate.
     * @param index The index of the month: 0 = January.
     * @param value The new monthly rate value.
     * @return 0 if no change, else the result of setting the value.
     */
    public int setMonthlyRateValue(int index, HecDouble value){
        boolean itemChanged = false;
        int rc = 0;

        this.lock.lock();
        try {
            // An equal value returns 0 and listeners are not notified.
            if (this.monthlyRates[index].getValue().equals(value)) {
                return 0;
            }

            itemChanged = true;
            rc = this.monthlyRates[index].setValue(value);

        } finally {
            this.lock.unlock();
            if(itemChanged){
                this.notifyRateChanged(index);
            }
        }

        return rc;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void setDecimals(int decimals){
        // Also applies the decimals to each monthly value
        for(int i = 0; i < 12; ++i){
            // Each month takes the decimals before the state itself does.
            this.monthlyRates[i].setPrecision(decimals);
        }
        super.setDecimals(decimals);
    }

    /**
     * Get the value of an monthly rate.
     * @param index The index of the month: 0 = January.
     * @return A Parameter holding the value.
     */
    public ParameterValue getMonthlyRate(int index){
        this.lock.lock();
        try{
            // Returns a copy, so callers cannot change the stored rate through it.
            return new ParameterValue(this.monthlyRates[index]);

        }
        finally{
            this.lock.unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BaseflowMethod getMethod(){
        return BaseflowMethod.MONTHLY_CONSTANT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getFlowCount(){

        int error = 0;
        boolean[] monthUsed = new boolean[12];
        for(int i = 0; i < 12; ++i){
            monthUsed[i] = false;
        }

        HecTime currentTime = new HecTime();
        SimulationTimeSeries meteorologicData = this.basin.getIncrementalPrecip();
        hms.model.project.Project2 project = this.getProject();
        currentTime.set(project.getStartTime());
        int timeInterval = project.getInterval();

        int valueCount = meteorologicData.getValueCount();

        currentTime.cleanTime();

        // Steps from the start time by one interval per meteorologic value to mark the months the
        // run covers. For example, a Jan 30 start with a 1440-minute interval and 5 values marks
        // January and February.
        for (int i = 0; i < valueCount; i++) {
            int month = currentTime.month();
            // month() is 1-based here, so January goes to index 0.
            monthUsed[month - 1] = true;
            currentTime.addMinutes(timeInterval);
        }

        // Report an error for each month in use that has no rate
        final String[] months = {"January" , "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};

        for (int i = 0; i < 12; ++i){
            if (monthUsed[i] && !this.monthlyRates[i].hasValue()){
                // Reports one error per covered month that has no rate. Limits are only checked
                // when no covered month is missing.
                this.logMessage(41000, new Object[]{months[i], this.basin.getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                error++;
            }
        }

        // If no errors, report the months in use whose rate fails its check
        if (0 == error){
            String nameString = "";
            int badMonthCount = 0;
            for (int i = 0; i < 12; ++i){
                if (monthUsed[i]){
                    // Months outside the run are never limit-checked.
                    if(this.monthlyRates[i].checkLimits() != 0){
                        if(badMonthCount > 0){
                            nameString = nameString.concat(", ");
                        }
                        nameString = nameString.concat(months[i]);
                        ++badMonthCount;
                    }
                }
            }

            if (0 != badMonthCount){
                this.logMessage(41001, new Object[]{this.basin.getName(), Integer.toString(badMonthCount), nameString},
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                // The result becomes the number of months that fail their limits.
                error = badMonthCount;
            }
        }

        return error;
    }

    @Override
    public void initSeries(){
        super.initSeries();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void applyState(boolean recursive){
        if(recursive){
            BaseflowMethod current = this.getCurrentMethod();
            BaseflowMethod method = this.getMethod();
            if(!current.equals(method)){
                this.logMessage(41003, new Object[]{this.getCurrentMethod().getDisplayName(), this.getBasin().getName()},
                        ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public double computeFlow(TimeStep timeStep){
        int month = timeStep.getDateTime().getMonthValue();
        // A month value of 1 is January and maps to index 0.
        return this.monthlyRates[month - 1].getSiValue().value();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateFlow(TimeStep timeStep){

        double flow = this.getFlowSeries().getValueAfter(timeStep);

        int month = timeStep.getDateTime().getMonthValue();

        double baseflow = this.monthlyRates[month - 1].getSiValue().value();

        this.getSeries().setValueAfter(timeStep, baseflow);
        // Storage holds flow plus baseflow. For example, flow 3.0 with a January rate of 2.0
        // stores 5.0.
        this.getStorageSeries().setValueAfter(timeStep, flow + baseflow);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void copyFrom(BaseflowState source){
        // Only a monthly-constant source is copied; any other method leaves the rates unchanged.
        // Each month goes through the setter, so listeners hear about each changed month.
        if(source.getMethod().equals(BaseflowMethod.MONTHLY_CONSTANT)){
            MonthlyBaseflow m = (MonthlyBaseflow)source;
            for(int i = 0; i < 12; ++i){
                this.setMonthlyRateValue(i, m.getMonthlyRate(i).getValue());
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int writeDetails(PrintWriter stream){
        super.writeDetails(stream);
        stream.println("  End Baseflow:");
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readParameters(TreeNode node){

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeParameters(TreeNode node){

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readCommands(List<ParsedLine> commands){

        ParameterValue value = new ParameterValue();
        HecDoubleArray values = new HecDoubleArray(12);

        int count = 0;
        for(ParsedLine p : commands){
            if(p.used){
                continue;
            }
            if(p.key.compareToIgnoreCase("MonthlyRate") == 0){
                p.used = true;
                // MonthlyRate lines fill months in file order. A blank value moves to the next
                // month without setting one.
                if(p.value.length() > 0){
                    value.setValue(p.value, 2);
                    values.element(count++).set(value.getValue());
                }
                else{
                    count++;
                }
            }
            else if(p.key.compareToIgnoreCase("end") == 0){
                p.used = true;
            }
        }

        // Without any MonthlyRate line the current rates stay as they are. Otherwise all twelve
        // array entries are applied.
        if(0 < count){
            this.setMonthlyRates(values);
        }
    }

    @Override
    public int readCommand(String first, List<ParsedLine> commands){

        this.setCurrentMethod(BaseflowMethod.fromName(first));
        // Marked dirty exactly when the method read from the file matches this state's method.
        this.setDirty(this.getCurrentMethod().equals(this.getMethod()));

        for(ParsedLine p : commands){
            if(p.used){
                continue;
            }
            // Consumes only up to the first unused EndBaseflow. Lines before it are passed over
            // without being marked used.
            if(p.key.compareToIgnoreCase("EndBaseflow") == 0){
                p.used = true;
                break;
            }
        }

        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void printSummary(PrintWriter stream){
        super.printSummary(stream);

        for(int i = 0; i < 12; ++i){
            stream.println("     Monthly rate: " + this.monthlyRates[i].format(2));
        }
    }

    private void notifyRateChanged(int index){
        super.notifyListeners();
        List<Object> listEntries;
        synchronized(this.listeners){
            // Snapshot taken under the listeners lock so callbacks run without holding it.
            listEntries = new ArrayList<>(listeners);
        }
        // All observers share one copy of the rate, taken at notification time.
        ParameterValue rate = new ParameterValue(this.monthlyRates[index]);
        // Only MonthlyBaseflowObserver listeners get the month index. Every listener gets the
        // general notification above.
        listEntries.stream().filter(MonthlyBaseflowObserver.class::isInstance).map(MonthlyBaseflowObserver.class::cast).forEach(m -> m.onRateChanged(index, rate));
    }

    @Override
    protected void applyParameter(Parameter<?> parameter){
        super.updateParameter(parameter);
    }

    @Override
    public List<ModelParameter> getInputs(){
        return new ArrayList<>();
    }

    @Override
    public List<ModelParameter> getOutputs(){
        return new ArrayList<>();
    }

    /** The monthly rates are typed in the subbasin's units. */
    @Override
    public void setUnitSystem(int unitSystem) {
        for (ParameterValue rate : this.monthlyRates) {
            rate.setUnitSystem(unitSystem);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Parameter<?>> getParameterList(){
        return new ArrayList<>();
    }

    /**
     * Get the number of parameters in this object.
     * @return Always 0.
     */
    @Override
    public int getParameterCount(){
        return 0;
    }

    @Override
    public List<ModelParameter> getComponents(){
        return new ArrayList<>();
    }

    @Override
    public void setDefaultValue(HecDouble value){

    }

    @Override
    public ParameterOwner transform(ModelParameter owner){
        return null;
    }

    @Override
    public ParameterValue getParameterValue(Parameter<?> parameter){
        return new ParameterValue();
    }

    @Override
    public int setParameterValue(Parameter<?> parameter, HecDouble value){
        return 0;
    }

}
