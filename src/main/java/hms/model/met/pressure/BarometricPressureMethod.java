package hms.model.met.pressure;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.geo.ErrorTable;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.met.MetComponent;
import hms.model.met.temperature.LapseRateMode;
import hms.model.met.temperature.TemperatureComponent;
import hms.model.project.Project2;
import hms.util.FileUtil;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The component for atmospheric pressure based on a barometric equation, herein known as the
 * Barometric Equation.
 *
 */
public class BarometricPressureMethod extends AtmosphericPressureMethod2 {
    private final Set<String> reportedMessages = new HashSet<>();
    private ErrorTable pressureTable;

    /**
     * Constructor used to create a new instance.
     *
     * @param element
     * The element which the new instance will control.
     * @param methodID
     * The unique identification number of the new instance.
     */
    public BarometricPressureMethod(MetComponent element, int methodID) {
        super(element, methodID);
    }

    /**
     * Constructor used to create a new instance by copying an existing one.
     *
     * @param source
     * The existing instance to copy.
     * @param element
     * The element which the new copy will control.
     */
    public BarometricPressureMethod(BarometricPressureMethod source, MetComponent element){
        super(source, element);
    }

    /**
     * Returns the method used by this component to compute atmospheric pressure.
     *
     * @return {@link PressureMethod#BAROMETRIC_PRESSURE}
     */
    @Override
    public PressureMethod getType() {
        return PressureMethod.BAROMETRIC_PRESSURE;
    }

    /**
     * Counts the validation errors in this component.
     *
     * @return The number of validation errors found in this component.
     */
    @Override
    public int countErrors(){
        int errCount = super.countErrors();
        TemperatureComponent comp = getLapseRate();
        // Adds the lapse rate component's own error count to the inherited count.
        errCount += comp.getCount();
        if (errCount > 0) {
            notifyError(24310, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        }

        TemperatureComponent defTemp = getOwner().getAirTemperature().getLapseRateMethod();
        // When both the default temperature and the lapse rate use fixed mode, they must be the
        // same component or an extra error is counted.
        if (LapseRateMode.FIXED.equals(defTemp.getTemperatureMethod())
                && LapseRateMode.FIXED.equals(comp.getTemperatureMethod())
                && !comp.equals(defTemp)) {
            notifyError(24311, new Object[0], ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errCount++;
        }
        return errCount;
    }

    /**
     * Fills the barometric pressure time series using the barometric table provided for the
     * barometric pressure component.
     *
     * @param simulation
     * The simulation time window.
     */
    public void fillSeries(Project2 simulation) {
        // The table must be set with setPressureTable before filling, as the elevation comes from
        // it.
        double elevation = pressureTable.getElevation();

        LocalDateTime end = simulation.getEndValue().getLocalDateTime();
        // Steps run from the simulation start up to but not including the end time.
        for (TimeStep step = TimeStep.from(simulation); step.getTime().isBefore(end); step = step.next()){
            // Starts from standard sea-level pressure in kPa, which is returned unchanged when the
            // elevation is not finite.
            double pressure = adjustValue(step, 101.325, elevation, 0.0);
            getSeries().setValueAfter(step, pressure);
        }
        getSeries().refreshBuffer();
    }

    /**
     * Returns the value of barometric pressure at the given time step.
     *
     * @param timeStep
     * The time step for which to return the barometric pressure value.
     *
     * @return The barometric pressure for the given time step.
     */
    @Override
    public double valueAt(TimeStep timeStep) {
        return getSeries().getValueAfter(timeStep);
    }

    /**
     * Returns a {@code Double.NaN} because this component does not compute averages.
     *
     * @return {@code Double.NaN}
     */
    @Override
    double computeAverage() {
        return Double.NaN;
    }

    /**
     * Writes a summary of this component to the given print writer.
     *
     * @param out
     * The print writer to which this component writes its data.
     *
     * @return 0
     */
    @Override
    public synchronized int writeSummary(PrintWriter out) {
        super.writeSummary(out);
        out.println("     End Atmospheric Pressure: ");
        return 0;
    }

    /**
     * Sets the data paths for the pressure time series.
     *
     * @param aPart
     * The A-Part of the DSS pathname.
     * @param bPart
     * The B-Part of the DSS pathname.
     * @param fPart
     * The F-Part of the DSS pathname.
     */
    @Override
    public void setSeriesData(String aPart, String bPart, String fPart){
        getSeries().setLocation(aPart, bPart, DataUtil.getAirPressure(), fPart);
    }

    /**
     * Sets the time of the start and end of the time series for this component.
     *
     * @param startTime
     * The start time for the time series.
     * @param endTime
     * The end time for the time series.
     * @param interval
     * The computation interval of the time series.
     */
    @Override
    public void setTimeWindow(LocalDateTime startTime, LocalDateTime endTime, int interval) {
        getSeries().setTimeWindow(startTime, endTime, interval);
    }

    /**
     * Returns the time series managed by this component.
     *
     * @param scenario
     * Ignored.
     *
     * @return The time series managed by this component (in a {@code List}).
     */
    @Override
    public List<HmsTimeSeries> getTimeSeries(String scenario) {
        ArrayList timeSeries = new ArrayList();
        HmsTimeSeries series = getSeries().getSeries();
        if (series != null) {
            timeSeries.add(series);
        }
        return timeSeries;
    }

    /**
     * Returns the list of time series types managed by this component.
     *
     * @return The list of series types managed by this component.
     */
    @Override
    public List<SeriesType> getSeriesTypes() {
        List<SeriesType> types = new ArrayList<>();
        types.add(SeriesType.fromKind(SeriesKind.AIR_PRESSURE));
        return types;
    }

    /**
     * Computes a barometric pressure value based on the lapse rate and use of the Barometric Equation.
     *
     * @param timeStep The step whose pressure is adjusted
     * @param oldPressure The old pressure value found by a separate method
     * @param elevation The elevation of the measurement station
     * @param diff unused
     *
     * @return The computed barometric pressure.
     *
     * @exception ModelException2 when the lapse rate is zero and the model is not strict.
     */
    @Override
    double adjustValue(TimeStep timeStep, double oldPressure, double elevation, double diff){
        double newPressure = oldPressure;
        double lapseRate = getLapseRateValue(timeStep);
        // A near-zero lapse rate would make the exponent divide by zero, so it is rejected before
        // computing.
        if (Math.abs(lapseRate) <= 0.0001) {
            Object[] msgLapse = {this.getName()};
            // In strict models each distinct warning is reported only once, and the input pressure
            // is returned unchanged.
            if (this.getOwner().getMetModel().isMissingDataToDefault()){
                String formattedMessage = ErrorProcessor.getFormattedMessage(ErrorLevel.WARNING, 24910, msgLapse);
                if (!reportedMessages.contains(formattedMessage)){
                    ErrorProcessor.notifyError(24910, msgLapse, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    reportedMessages.add(formattedMessage);
                }
                return newPressure;
            }
            ErrorProcessor.notifyError(24911, msgLapse, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2();
        } else if (FileUtil.isFinite(elevation)) {
            // The lapse rate is per kilometre, so dividing by 1000 gives per metre; 288.16 K is
            // the standard sea-level temperature.
            double ratio = -1 * lapseRate / 1000.0 * elevation / 288.16;
            // g * M / (R * L) with g = 9.81 m/s^2 and M = 0.0289644 kg/mol, the molar mass of standard air
            double exponent = 0.28414076400000005 / (8.31444 * (lapseRate / 1000.0));
            // 1013.25 hPa is standard sea-level pressure; the old pressure value is not used once
            // the elevation is finite.
            newPressure = 1013.25 * Math.pow( (1 + ratio), exponent);
            // convert from hPa to kPa
            newPressure = newPressure / 10.0;
        }
        return newPressure;
    }

    /**
     * Sets the error table to be used by the barometric pressure component.
     *
     * @param pressureTable
     * The error table to be use by this component.
     */
    public void setPressureTable(ErrorTable pressureTable) {
        this.pressureTable = pressureTable;
    }
}
