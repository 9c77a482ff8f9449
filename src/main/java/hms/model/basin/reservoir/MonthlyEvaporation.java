package hms.model.basin.reservoir;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterTypes;
import hms.ParameterValue;
import hms.model.basin.Reservoir;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The monthly evaporation rates.
 */
public class MonthlyEvaporation extends EvaporationMethod {
    /**
     * The array of 12 values representing the monthly evaporation rates
     */
    ParameterValue[] monthlyRates;

    /**
     * February always has 28 days, so a leap year does not change the per-second rate.
     */
    private static final double[] DAYS_IN_MONTH = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    public MonthlyEvaporation(Reservoir parent) {
        super(parent);
        // All 12 rates start out in the parent's unit system.
        int count = parent.getUnitSystem();
        monthlyRates = new ParameterValue[12];
        for (int i = 0; i < 12; i++) {
            monthlyRates[i] = new ParameterValue(ParameterTypes.EVAPORATION_RATE, count);
        }
    }

    public MonthlyEvaporation(MonthlyEvaporation source, Reservoir parent) {
        super(source, parent);
        // Each month gets a new ParameterValue built from the source rate, so the copy never
        // shares rate objects with the source.
        monthlyRates = new ParameterValue[12];
        for (int i = 0; i < 12; i++) {
            monthlyRates[i] = new ParameterValue(source.monthlyRates[i]);
        }
    }

    /**
     * Get the evaporation type of this method.
     *
     * @return MONTHLY_EVAPORATION
     */
    @Override
    public LossType getLossType() {
        return LossType.MONTHLY_EVAPORATION;
    }

    @Override
    public int validate() {
        int errorCount = 0;
        int[] timesInRun = new int[12];

        //initialize the time array
        for (int i = 0; i < 12; i++) {
            timesInRun[i] = 0;
        }

        int numberNonZeroValues = 0;
        Project2 project = getBasin().getRun();
        // The first time checked is one interval after the start. Each step then marks the month
        // just before its end time, so a run ending exactly at midnight on the first of a month
        // does not mark that month, matching computeLoss.
        HecTime time = new HecTime(project.getStartTime());
        int value = project.getInterval();
        time.addMinutes(value);
        int numberTimeWindows = project.getStepCount();
        time.addMinutes(-1);
        for (int j = 0; j < numberTimeWindows; j++) {
            timesInRun[time.month() - 1] = 1;
            time.addMinutes(value);
        }

        String[] months = new String[12];

        months[0] = "January";
        months[1] = "February";
        months[2] = "March";
        months[3] = "April";
        months[4] = "May";
        months[5] = "June";
        months[6] = "July";
        months[7] = "August";
        months[8] = "September";
        months[9] = "October";
        months[10] = "November";
        months[11] = "December";

        //check that every month covered in the run has a defined rate
        for (int i = 0; i < 12; i++) {
            //if the month is in the run and the series is undefined report missing month
            if (timesInRun[i] == 1 && !getEvaporationSeries()[i].isDefined()) {
                Object[] messageParams = new Object[2];
                messageParams[0] = months[i];
                messageParams[1] = getBasin().getName();
                getBasin().notifyError(44380, messageParams, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);

                errorCount++;
            }
        }

        //only check for months with out-of-range values if no validation errors have occurred.
        if (errorCount == 0) {
            String nonZeroValuesMonths = new String();
            for (int i = 0; i < 12; i++) {
                //if the month is in the run and its rate is out of range then add it to the months string
                if (timesInRun[i] == 1 && getEvaporationSeries()[i].checkRange() != 0) {
                    // errorCount is still 0 before the first month is added, so the comma
                    // separator only appears from the second month onward.
                    if (errorCount > 0) {
                        nonZeroValuesMonths = nonZeroValuesMonths.concat(", ");
                    }
                    nonZeroValuesMonths = nonZeroValuesMonths.concat(months[i]);
                    numberNonZeroValues += 1;
                    errorCount += 1;
                }
            }

            if (numberNonZeroValues > 0) {
                Object[] messageParams = new Object[3];
                messageParams[0] = getBasin().getName();
                messageParams[1] = Integer.toString(numberNonZeroValues);
                messageParams[2] = nonZeroValuesMonths;
                getBasin().notifyError(
                    44381,
                    messageParams,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            }

        }

        // Evaporation needs a surface area column. Table types not listed here throw instead of
        // being accepted silently.
        TableType tableType = getBasin().getRouteElement().getTableType();
        switch (tableType) {
            case ELEVATION_AREA:
            case ELEVATION_AREA_OUTFLOW:
            case ELEVATION_STORAGE_AREA:
            case ELEVATION_STORAGE_AREA_OUTFLOW:
                //Tables with a surface area column are valid
                break;
            case ELEVATION_STORAGE:
            case ELEVATION_STORAGE_OUTFLOW:
            case STORAGE_OUTFLOW:
            case UNSPECIFIED_TABLE:
                //Tables without a surface area column are not valid
                Object[] messageParams = new Object[1];
                messageParams[0] = getBasin().getName();
                getBasin().notifyError(
                    44382,
                    messageParams,
                    ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
                errorCount++;
                break;
            default:
                throw new IllegalArgumentException("Unknown table type: " + tableType);
        }
        return errorCount;

    }

    @Override
    public void setAllRates(int newValue) {
        for (int i = 0; i < monthlyRates.length; i++) {
            monthlyRates[i].setUnitSystem(newValue);
        }
    }

    @Override
    public double computeLoss(double area, double dt) {
        // Subtracting one second puts a time at exactly midnight on the first of a month into the
        // month before. For example, 1 Feb 00:00 counts as January.
        int monthNumber = getEvaporationTime().minusSeconds(1).getMonthValue();

        // Convert mm to m and divide by # of days in month and # of seconds in a day
        double perArea = monthlyRates[monthNumber - 1].getSiValue().value() / 1000 / DAYS_IN_MONTH[monthNumber - 1] / 86400 * dt;

        double kilofeet = getBasin().convertUnits(area);
        double result;

        // The -Float.MAX_VALUE returned by the area conversion is a failure marker and is passed
        // on to the caller unchanged.
        if (kilofeet == -Float.MAX_VALUE) {
            result = -Float.MAX_VALUE;
        } else {
            result = perArea * kilofeet;
        }

        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * hms.model.basin.reservoir.EvaporationMethod#applyFrom(hms.model.basin.reservoir.
     * BasinMethod)
     */
    @Override
    public void copyFrom(BasinMethod from) {
        if (from.getLossType().equals(LossType.MONTHLY_EVAPORATION)) {
            MonthlyEvaporation monthly = (MonthlyEvaporation) from;
            updateRates(monthly.getEvaporationSeries());
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * hms.model.basin.reservoir.EvaporationMethod#readCommands(java.util.List)
     */
    @Override
    public void readCommands(List<ParsedLine> managerContent) {
        int numLines = managerContent.size();
        int numberRates = 0;
        HecDouble[] evaporationRates = new HecDouble[12];
        ParameterValue pv = new ParameterValue();

        // Read in the evaporation rates
        for (int i = 0; i < numLines; i++) {
            ParsedLine element = managerContent.get(i);

            if (element.used) {
                continue;
            }

            if (element.key.equalsIgnoreCase("EvaporationRate")) {
                if (numberRates < 12) {
                    pv.parse(element.value, 2);
                    evaporationRates[numberRates] = new HecDouble(pv.getValue());
                    numberRates++;
                } else {
                    Object[] messageParams = new Object[1];
                    messageParams[0] = getBasin().getName();
                    ErrorProcessor.notifyError(920454, messageParams, ErrorLevel.WARNING,
                        ErrorDestination.DISPLAYLIST);
                }

                element.used = true;
            } else if (element.key.equalsIgnoreCase("EndEvaporation")) {
                element.used = true;

                i = numLines; // Terminate the loop
            }
        }

        // With fewer than 12 rates, only the first ones are replaced and later months keep their
        // current values. With no rates, nothing changes and nobody is notified.
        if (numberRates > 0) {
            setRates(evaporationRates, numberRates);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * hms.model.basin.reservoir.EvaporationMethod#writeDetails(java.io.PrintWriter)
     */
    @Override
    public void writeDetails(PrintWriter dataOut) {
        super.writeDetails(dataOut);

        // Always writes exactly 12 rates, followed by the end marker that loadFromRecords stops
        // at.
        for (int i = 0; i < 12; i++) {
            dataOut.println("     Evaporation Rate: " + monthlyRates[i].format(2));
        }
        dataOut.println("     End Evaporation:");
    }

    /**
     * Returns the live array itself, so changes made through it skip the modification mark and the
     * listeners.
     */
    public synchronized ParameterValue[] getEvaporationSeries() {
        return monthlyRates;
    }

    /**
     * Parses the rate of one month from a string and notifies listeners when it is a modification.
     *
     * @param newValue The new rate as text
     * @param index The month index, 0 for January
     * @return the status
     */
    public synchronized int setRateFromString(String newValue, int index) {
        int result = 0;

        // Only update if this is a modification
        if (monthlyRates[index].toString().compareToIgnoreCase(newValue) != 0) {
            int units = ProjectDataRegistry.getSettings().getUnitSystem();
            int status = monthlyRates[index].parse(newValue, units);
            notifyRateChanged(monthlyRates[index], index);
            result = status;
        }

        return result;
    }

    /**
     * Sets the first rates to the given values and notifies listeners when it is a modification.
     *
     * @param newValues The new rates
     * @param count The number of rates to set
     * @return the status, negative if setting a rate failed
     */
    public synchronized int setRates(HecDouble[] newValues, int count) {
        int numSame = 0;

        // Only update if this is a modification
        for (int i = 0; i < count && i < 12; i++) {
            if (monthlyRates[i].getValue().equals(newValues[i])) {
                numSame++;
            }
        }

        // When the first count rates already hold these values, nothing is written and no
        // notification is sent.
        if (numSame == count) {
            return 0;
        }

        int result = 0;
        for (int i = 0; i < count && i < 12; i++) {
            int status = monthlyRates[i].setValue(newValues[i]);
            // One failing rate does not stop the others being set; the last negative status is the
            // one returned.
            if (status < 0) {
                result = status;
            }
        }

        notifyUpdated();
        return result;
    }

    private void updateRates(ParameterValue[] newRates) {

        // Only update if this is a modification
        int numSame = 0;
        for (int i = 0; i < newRates.length && i < 12; i++) {
            if (monthlyRates[i].getValue().equals(newRates[i].getValue())) {
                numSame++;
            }
        }

        if (numSame == newRates.length) {
            return;
        }

        for (int i = 0; i < newRates.length && i < 12; i++) {
            monthlyRates[i].copyFrom(newRates[i]);
        }

        notifyUpdated();
    }

    private void notifyUpdated() {
        registerWithBasin();
        List<?> toNotify;
        // The listeners are copied while holding the lock, and the callbacks run after it is
        // released. A listener can therefore add or remove listeners while being notified. Only
        // RateListener instances are called.
        synchronized (listeners) {
            toNotify = new ArrayList<>(listeners);
        }
        toNotify.stream()
            .filter(RateListener.class::isInstance)
            .map(RateListener.class::cast)
            .forEach(o -> o.onUpdated());
    }

    private void notifyRateChanged(ParameterValue pv, int index) {
        registerWithBasin();
        List<?> toNotify;
        synchronized (listeners) {
            toNotify = new ArrayList<>(listeners);
        }
        toNotify.stream()
            .filter(RateListener.class::isInstance)
            .map(RateListener.class::cast)
            .forEach(o -> o.onRateChanged(pv, index));
    }

}
