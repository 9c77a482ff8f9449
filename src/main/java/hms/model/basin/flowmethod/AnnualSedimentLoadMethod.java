/*
 * Computes sediment concentration and load for a source basin from an annual load and a
 * concentration exponent, using a rating curve fitted through the basin's flow method. onStart
 * pro-rates the annual load to the run length and asks the flow method for a rating coefficient.
 * routeSediment then applies that coefficient to the outflow series at each step, stores the
 * concentration in a series built on first use, and spreads the step load over the grade cells.
 * The coefficient is shared state between the two, so onStart must run before any routeSediment
 * call. Setters ignore unchanged values; otherwise they finalize the basin and notify
 * SedimentLoadListener observers with a copy of the parameter.
 */
package hms.model.basin.flowmethod;

import hec.heclib.dss.DssDataType;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.LapseRateMetMethod;
import hms.MessageLog;
import hms.ParameterKeys;
import hms.ParameterValue;
import hms.util.FileUtil;
import hms.util.ParsedLine;
import hms.model.TimeStep;
import hms.model.basin.SedimentMethod;
import hms.model.basin.SourceBasin;
import hms.model.basin.sediment.DivertedSedimentSeries;
import hms.model.basin.sediment.GradeLoadDistributor;
import hms.model.basin.sediment.InflowSeriesSet;
import hms.model.basin.sediment.ValueArray;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.UnitConversion;
import hms.model.project.Project2;
import hms.model.ModelException2;

import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public class AnnualSedimentLoadMethod extends BasinMethod implements LapseRateMetMethod {
    private final ParameterValue annualLoad;
    private final ParameterValue concentrationExponent;
    /**
     * Concentration output, created on first use by getSeries; every other member reaches it
     * through that getter.
     */
    private SimulationTimeSeries series;
    /**
     * Rating coefficient set by onStart and read at each routeSediment step; it holds 0.0 until
     * onStart runs.
     */
    private double coefficient;

    public AnnualSedimentLoadMethod(SourceBasin basin) {
        super(basin);
        final int count = basin.getUnitSystem();
        // Both parameters start in the basin's unit system. Only the annual load registers this
        // method as its converter, and toEnglish and toSi never scale the exponent's number.
        annualLoad = new ParameterValue(ParameterKeys.ANNUAL_LOAD, count);
        annualLoad.setLapseRateMethod(this);
        concentrationExponent = new ParameterValue(ParameterKeys.CONCENTRATION_EXPONENT, count);
    }

    public AnnualSedimentLoadMethod(AnnualSedimentLoadMethod method, SourceBasin basin) {
        super(method, basin);
        // The parameters are copied, so the new method shares no mutable value with the template.
        // The load must register this instance, not the template, as its converter.
        annualLoad = new ParameterValue(method.annualLoad);
        annualLoad.setLapseRateMethod(this);
        concentrationExponent = new ParameterValue(method.concentrationExponent);
    }

    @Override
    public SedimentMethod getMethodType() {
        return SedimentMethod.ANNUAL_LOAD;
    }

    /**
     * Both parameters take the source's unit system; the load, in tons or tonnes, is converted by
     * the method's own conversion (the base converts no value of no standard unit).
     */
    @Override
    public synchronized void setStep(final int step) {
        // The stored number is converted while the parameter still carries its old unit system,
        // because toEnglish and toSi act only when that system differs from the target. Relabeling
        // first would make both return the value unchanged. An undefined load is only relabeled.
        if (annualLoad.isDefined()) {
            annualLoad.set(step == 1 ? toEnglish(annualLoad) : toSi(annualLoad));
        }
        annualLoad.setUnitSystem(step, false);
        concentrationExponent.setUnitSystem(step);
    }

    @Override
    public HecDouble toEnglish(final ParameterValue value) {
        // Returns a copy. A value already in unit system 1 comes back unchanged, and for keys
        // other than the annual load only the precision is reapplied.
        HecDouble hd = new HecDouble(value.getValue());
        if (value.unitSystem() == 2) {
            double number = value.getValue().value();
            final int precision = value.getValue().precision();
            if (value.getKey().isKey(ParameterKeys.ANNUAL_LOAD)) {
                number *= HecDataConversion.conversionFactor(171, 271);
            }
            hd.set(number, precision);
        }
        return hd;
    }

    @Override
    public HecDouble toSi(final ParameterValue value) {
        // Mirror of toEnglish: only a value in unit system 1 is scaled, by the inverse factor, and
        // its precision is kept.
        HecDouble hd = new HecDouble(value.getValue());
        if (value.unitSystem() == 1) {
            double number = value.getValue().value();
            final int precision = value.getValue().precision();
            if (value.getKey().isKey(ParameterKeys.ANNUAL_LOAD)) {
                number *= HecDataConversion.conversionFactor(271, 171);
            }
            hd.set(number, precision);
        }
        return hd;
    }

    @Override
    public int routeFlow(final MessageLog log) {
        // Every problem is counted instead of stopping at the first, so one pass reports all
        // errors.
        int issues = 0;
        Object[] args = new Object[1];
        args[0] = getBasin().getName();
        // Each parameter gives at most one error: an undefined value is reported alone, and its
        // issue count is checked only once it is defined.
        if (!getAnnualLoad().isDefined()) {
            getBasin().report(43860, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++issues;
        } else if (getAnnualLoad().countIssues() != 0) {
            getBasin().report(43861, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++issues;
        }
        if (!getConcentrationExponent().isDefined()) {
            getBasin().report(43862, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++issues;
        } else if (getConcentrationExponent().countIssues() != 0) {
            getBasin().report(43863, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++issues;
        }
        // validate the context
        final int check = getContext().routeFlow(log);
        // Context issues are added at their own count, plus one summary report for the basin.
        if (check > 0) {
            getBasin().report(43864, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            issues += check;
        }
        // A basin on the zero-flow method is rejected, because the load here is derived from the
        // basin's outflow series. This error goes through ErrorProcessor rather than the basin's
        // report.
        if (getBasin().getFlowMethodType().equals(hms.model.basin.FlowMethod.ZERO_FLOW)) {
            ErrorProcessor.notifyError(43865, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++issues;
        }
        return issues;
    }

    @Override
    public void onStart() {
        final Project2 project = getBasin().getRun();
        HecTime t1 = new HecTime(project.getStartTime());
        HecTime t2 = new HecTime(project.getEndTime());
        // length of the simulation in days
        double span = 0.0;
        final double minutes = 1440.0;
        // The span counts partial first and last days. On the same day it is the minute difference
        // over 1440, e.g. 06:00 to 18:00 gives 0.5. On the next day it is the rest of the first
        // day plus the elapsed part of the last, e.g. 18:00 to 06:00 gives (1440-1080+360)/1440 =
        // 0.5. Otherwise the whole days in between are added, e.g. noon on day 1 to noon on day 4
        // gives 2 + 0.5 + 0.5 = 3.0.
        if (t2.julian() - t1.julian() == 0) {
            span = (double) (t2.minutesSinceMidnight() - t1.minutesSinceMidnight()) / minutes;
        } else if (t2.julian() - t1.julian() == 1) {
            span = (minutes - t1.minutesSinceMidnight() + t2.minutesSinceMidnight()) / minutes;
        } else {
            span = t2.julian() - t1.julian() - 1
                    + (minutes - t1.minutesSinceMidnight()) / minutes
                    + (double) t2.minutesSinceMidnight() / minutes;
        }
        // Output follows the basin's unit system, while values are stored through an identity mg/L
        // conversion.
        getSeries().setOutputUnitSystem(getBasin().getUnitSystem());
        final double days = 365.0;
        // Pro-rates the annual load to the run length on a 365-day year. For example, 2.5 days of
        // a 730 load gives 5.0. The load is taken in SI (tonnes), as the rating computes in SI.
        final double load = (span * toSi(annualLoad).value()) / days;
        // The exponent is used as is, with no unit conversion, both here and in routeSediment.
        final double expn = getConcentrationExponent().doubleValue();
        // The flow method turns the period load into a coefficient; for a constant flow method see
        // computeRatingCoefficient. An undefined coefficient is reported and stops the run with
        // ModelException2.
        coefficient = getBasin().getFlowMethod().computeRatingCoefficient(load, expn);
        if (!FileUtil.isDefinedValue(coefficient)) {
            Object[] args = new Object[1];
            args[0] = getBasin().getName();
            ErrorProcessor.notifyError(43866, args, ErrorLevel.ERROR,
                    ErrorDestination.DISPLAYLIST);
            throw new ModelException2();
        }
    }

    @Override
    public int routeSediment(final TimeStep step) {
        // With no sediment table, the step is skipped and no concentration is written.
        DivertedSedimentSeries sedimentSeries = getSedimentTable();
        if (sedimentSeries == null) {
            return 0;
        }
        final int duration = step.getDuration();
        final SimulationTimeSeries simSeries = getBasin().getOutflowSeries();
        // Flows at both ends of the step are scaled by 1000 before the power law.
        // computeRatingCoefficient applies the same scaling to the constant flow, so the
        // coefficient and these flows agree.
        final double flow1 = simSeries.getValueAt(step) * 1000.0;
        final double flow2 = simSeries.getValueAfter(step) * 1000.0;
        final double expn = getConcentrationExponent().doubleValue();
        // Concentration is the average of coefficient·q^e at the two ends. The load rate uses
        // q^(e+1), that is, concentration times flow, averaged the same way.
        final double conc = 0.5 * coefficient * (Math.pow(flow1, expn) + Math.pow(flow2, expn));
        getSeries().setValueAfter(step, conc);
        final double energy = 0.5 * (coefficient * Math.pow(flow1, expn + 1) + coefficient * Math.pow(flow2, expn + 1));
        // Rate times step minutes times 60 gives the step total, divided by 1e9 to match the scale
        // used when the coefficient was fitted. For example, a rate of 2e6 over a 60-minute step
        // gives 2e6·3600/1e9 = 7.2.
        final double load = energy * duration * 60.0 / 1E09;
        ValueArray cells = new ValueArray(getBasinInfo());
        // The context splits the step load over the grade cells. The same cells go to the sediment
        // table and, when present, to the basin's sediment volume series.
        GradeLoadDistributor.distributeLoad(load, getContext(), getBasinInfo(), cells);
        sedimentSeries.assign(step, cells);
        InflowSeriesSet inflow = getBasin().getSedimentVolumeSeriesSafe();
        if (inflow != null) {
            inflow.assign(step, cells);
        }
        return 0;
    }

    @Override
    public void refreshData() {
        super.refreshData();
        // Reapplies the basin's unit system to the concentration output after the base refresh.
        getSeries().applyOutputUnitSystem(getBasin().getUnitSystem());
    }

    @Override
    public List<HmsTimeSeries> getTimeSeries() {
        // Adds the concentration series to the base list, tagged as sediment concentration, only
        // when the underlying series is not null.
        List<HmsTimeSeries> lst = super.getTimeSeries();
        HmsTimeSeries ts = getSeries().getSeries();
        if (ts != null) {
            ts.setSeriesType(SeriesType.create(SeriesKind.SEDIMENT_CONCENTRATION));
            lst.add(ts);
        }
        return lst;
    }

    private SimulationTimeSeries getSeries() {
        // Built on first use as a period-average series in unit system 2, with an identity mg/L
        // conversion.
        if (series == null) {
            series = new SimulationTimeSeries(DssDataType.PER_AVER, 2,
                    new UnitConversion("MG/L", "MG/L", 1.0));
            series.setRecordType(SeriesKind.SEDIMENT_CONCENTRATION);
        }
        return series;
    }

    @Override
    public void applyText(String s1, String s2, String s3) {
        super.applyText(s1, s2, s3);
        // The location parts pass straight through, with the sediment concentration name in the
        // third place.
        getSeries().setLocation(s1, s2, DataUtil.getSedimentConc(), s3);
    }

    @Override
    public void setRange(LocalDateTime start, LocalDateTime end, int interval) {
        super.setRange(start, end, interval);
        // The output series takes the same time window as the method.
        getSeries().setTimeWindow(start, end, interval);
    }

    @Override
    public synchronized void linkMethod(final BasinMethod method) {
        // Only a method of the same sediment type is copied; null or any other type is ignored.
        // Values go through the setters, so listeners fire only for values that differ.
        if ((method == null) || !method.getMethodType().equals(this.getMethodType())) {
            return;
        }
        AnnualSedimentLoadMethod other = (AnnualSedimentLoadMethod) method;
        setAnnualLoad(other.getAnnualLoad().getValue());
        setConcentrationExponent(other.getConcentrationExponent().getValue());
    }

    public ParameterValue getAnnualLoad() {
        // Returns a copy, so callers cannot change the stored load without going through a setter.
        return new ParameterValue(annualLoad);
    }

    public int setAnnualLoad(String spec) {
        // A string equal to the current text, ignoring case, is a no-op that returns 0 and
        // notifies nobody. Otherwise the text is parsed with the configured decimal separator mode
        // and listeners are told before the result is returned.
        if (annualLoad.toString().compareToIgnoreCase(spec) == 0) {
            return 0;
        }
        int retval = 0;
        final int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        retval = annualLoad.setValue(spec, separator);
        notifyLoadListeners();
        return retval;
    }

    public int setAnnualLoad(final HecDouble hd) {
        // An equal value returns 0 without notifying anyone.
        if (annualLoad.getValue().equals(hd)) {
            return 0;
        }
        int retval = 0;
        retval = annualLoad.setValue(hd);
        notifyLoadListeners();
        return retval;
    }

    /** The concentration exponent, in the form the soil panel reads it once set up. */
    public ParameterValue finishSetup() {
        return getConcentrationExponent();
    }

    public ParameterValue getConcentrationExponent() {
        return new ParameterValue(concentrationExponent);
    }

    public int setConcentrationExponent(String spec) {
        // Same rules as setAnnualLoad(String), but exponent listeners are notified.
        if (concentrationExponent.toString().compareToIgnoreCase(spec) == 0) {
            return 0;
        }
        int retval = 0;
        final int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        retval = concentrationExponent.setValue(spec, separator);
        notifyExponentListeners();
        return retval;
    }

    public int setConcentrationExponent(final HecDouble hd) {
        if (concentrationExponent.getValue().equals(hd)) {
            return 0;
        }
        int retval = 0;
        retval = concentrationExponent.setValue(hd);
        notifyExponentListeners();
        return retval;
    }

    private void notifyLoadListeners() {
        // The basin is finalized before listeners run. The listener list is copied under its lock,
        // so callbacks run unlocked and may add or remove listeners. Every listener receives the
        // same copy of the parameter.
        finalizeBasin();
        final List<?> temp;
        synchronized (listeners) {
            temp = new ArrayList<>(listeners);
        }
        final ParameterValue pv = new ParameterValue(annualLoad);
        temp.stream().filter(SedimentLoadListener.class::isInstance)
                .map(SedimentLoadListener.class::cast)
                .forEach(p -> p.onLoadChanged(pv));
    }

    private void notifyExponentListeners() {
        // Same order as notifyLoadListeners: finalize, take a snapshot, then call each exponent
        // callback.
        finalizeBasin();
        final List<?> temp;
        synchronized (listeners) {
            temp = new ArrayList<>(listeners);
        }
        final ParameterValue pv = new ParameterValue(concentrationExponent);
        temp.stream().filter(SedimentLoadListener.class::isInstance)
                .map(SedimentLoadListener.class::cast)
                .forEach(p -> p.onExponentChanged(pv));
    }

    @Override
    public void readRecords(final List<ParsedLine> recs) {
        // One parser value is reused for each matching record.
        final ParameterValue pv = new ParameterValue();
        final int counter = recs.size();
        for (int i = 0; i < counter; ++i) {
            ParsedLine pl = recs.get(i);
            // Records already claimed by an earlier reader are skipped. Each record matched here
            // is marked used so later readers pass over it.
            if (pl.used) {
                continue;
            }
            if (pl.key.equalsIgnoreCase("AnnualSedimentLoad")) {
                pl.used = true;
                // Values are parsed with the fixed mode 2 instead of the configured separator
                // mode, then stored through the setters, which notify listeners.
                pv.setValue(pl.value, 2);
                setAnnualLoad(pv.getValue());
            } else if (pl.key.equalsIgnoreCase("SedimentConcentrationExponent")) {
                pl.used = true;
                pv.setValue(pl.value, 2);
                setConcentrationExponent(pv.getValue());
            } else if (pl.key.equalsIgnoreCase("EndSedimentMethod")) {
                pl.used = true;
                break;
            }
        }
        getContext().readRecords(recs);
    }

    @Override
    public synchronized void writeSummary(PrintWriter pw) {
        super.writeSummary(pw);
        // The context's own summary lines go between the two parameters and the closing marker.
        pw.println("     Annual Sediment Load: " + annualLoad.formatValue(2));
        pw.println("     Sediment Concentration Exponent: " + concentrationExponent.formatValue(2));
        getContext().writeSummary(pw);
        pw.println("     End Sediment Method:");
    }
}
