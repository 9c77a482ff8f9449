/*
 * Sediment diversion method that keeps one percent efficiency per grain type and, at each time
 * step, splits every size class's incoming sediment mass between the diverted flow and the
 * passed-on flow. A class's diverted mass is its mass over the step's mean inflow, times the
 * efficiency of its grain type, times the mean diverted flow. The rest goes to the basin state and
 * the sediment volume series, and the diverted part goes to the results. Efficiencies come from
 * records, from linking to another instance or from the setters, and each change notifies the
 * generic listeners first and then any EfficiencyListener.
 */
package hms.model.basin.diverter;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParameterKind;
import hms.ParameterValue;
import hms.util.ParsedLine;
import hms.model.TimeStep;
import hms.model.basin.Diversion;
import hms.model.basin.sediment.DivertedSedimentSeries;
import hms.model.basin.sediment.GradeScale2;
import hms.model.basin.sediment.GradeScaleType;
import hms.model.basin.sediment.GrainSize;
import hms.model.basin.sediment.GrainType;
import hms.model.basin.sediment.InflowSeriesSet;
import hms.model.basin.sediment.ValueArray;
import hms.model.data.DataStore;
import hms.model.data.SimulationTimeSeries;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Efficiency sediment method
 *
 */
public class EfficiencySediment extends SedimentHandler {

    /**
     * Indexed by GrainType ordinal; compute and validate find each size class's entry through its
     * grain type.
     */
    private ParameterValue[] efficiencies;

    /**
     * The array length follows the owner's grading scale: 6 entries for AGU_20 and 4 for SIMPLE_4.
     * Each entry starts unset.
     */
    public EfficiencySediment(Diversion div) {
        super(div);

        int decimals = div.getIndex();
        GradeScale2 gradePara = div.getGradeScale();
        GradeScaleType scale = gradePara.getGradingScale();
        if (scale.equals(GradeScaleType.AGU_20)) {
            efficiencies = new ParameterValue[6];
        } else if (scale.equals(GradeScaleType.SIMPLE_4)) {
            efficiencies = new ParameterValue[4];
        }

        for (int i = 0; i < efficiencies.length; ++i) {
            efficiencies[i] = new ParameterValue(ParameterKind.DIVERSION_EFFICIENCY, decimals);
        }
    }

    /**
     * Copies each efficiency into an array of the same length as other's.
     */
    public EfficiencySediment(EfficiencySediment other, Diversion owner) {
        super(other, owner);

        int count = other.efficiencies.length;
        efficiencies = new ParameterValue[count];
        for (int i = 0; i < count; ++i) {
            efficiencies[i] = new ParameterValue(other.efficiencies[i]);
        }
    }

    @Override
    public SedimentMethod getMethodType() {
        return SedimentMethod.EFFICIENCY;
    }

    @Override
    public synchronized void setStep(int digits) {
        for (int i = 0; i < efficiencies.length; ++i) {
            efficiencies[i].setDecimals(digits);
        }
    }

    /**
     * Checks each grain type found in the catalog only once, however many size classes share it.
     * An unset efficiency gives error 44480, and a set one with an error code gives 44481. Returns
     * the number of errors.
     */
    @Override
    public int validate(MessageLog log) {
        
        int errs = 0;
        
        GrainSize[] sizes = getCatalog().getGrains();
        
        Object[] _errArgs = new Object[2];
        _errArgs[1] = getBasin().getName();
        
        boolean[] done = new boolean[efficiencies.length];
        Arrays.fill(done, false);
        for (int i = 0; i < sizes.length; ++i) {
            GrainType gt = sizes[i].getGrainType();
            int idx = gt.ordinal();
            if (!done[idx]) {

                _errArgs[0] = gt.localizedDisplayName();
                if (!getEfficiency(idx).isSet()) {

                    getBasin().notifyError(
                            44480,
                            _errArgs,
                            ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    errs++;

                } else if (getEfficiency(idx).getErrorCode() != 0) {

                    getBasin().notifyError(
                            44481,
                            _errArgs,
                            ErrorLevel.ERROR,
                            ErrorDestination.DISPLAYLIST);
                    errs++;
                }

                done[idx] = true;
            }
        }
        
        return errs;
    }
    
    @Override
    public void compute(TimeStep ts) {

        // basin series
        DivertedSedimentSeries catalog = getBasinCatalog();
        DivertedSedimentSeries state = getBasinState();
        // With no basin state series nothing is computed or assigned.
        if (state == null) {
            return;
        }
        DivertedSedimentSeries results = getBasinResults();

        // incoming and diverted flows
        SimulationTimeSeries inflowSeries = getBasin().getActiveInflowSeries();
        SimulationTimeSeries divertedSeries = getBasin().getDivertedFlowSeriesOrCreate();
        
        // compute diverted flow efficiencies for each size
        int sizes = catalog.getSizeClassCount();
        GrainSize[] idx = getCatalog().getGrains();
        double[] efficiencyFactor = new double[sizes];
        // An unset efficiency counts as zero, so that class passes downstream entirely; a set one
        // becomes a fraction, 40 percent giving 0.4.
        for (int i = 0; i < sizes; ++i) {
            int eIdx = idx[i].getGrainType().ordinal();
            if (efficiencies[eIdx].isSet()) {
                efficiencyFactor[i] = 0.01 * efficiencies[eIdx].getPercent();
            } else {
                efficiencyFactor[i] = 0.0;
            }
        }

        // arrays to hold diverted and not diverted sediment
        ValueArray mDiv = new ValueArray(getCatalog());
        ValueArray mNot = new ValueArray(getCatalog());

        // basin inflow and diverted flow rates for current timestep
        double qIn = 0.5 * (inflowSeries.getValueAt(ts) + inflowSeries.getValueAfter(ts));
        double qDv = 0.5 * (divertedSeries.getValueAt(ts) + divertedSeries.getValueAfter(ts));

        // assigned inflow grading
        ValueArray incoming = catalog.readAssigned(ts);
        // Example: mass 100, qIn 20, qDv 5 and efficiency 40 percent give a concentration of 5, a
        // diverted mass of 5 × 0.4 × 5 = 10 and a passed mass of 90. With no inflow the
        // concentration is 0 and nothing is diverted.
        for (int i = 0; i < sizes; ++i) {

            // grain size mass
            double mass = incoming.getClassMass(i);

            // total concentration factor
            double nF = (qIn > 0) ? (mass / qIn) : 0;

            // diverted mass
            double diverted = nF * efficiencyFactor[i] * qDv;

            // distribute mass
            mDiv.setMass(i, diverted);
            mNot.setMass(i, mass - diverted);
        }

        // Passed mass goes to the basin state and, when present, to the sediment volume series;
        // diverted mass goes to the results.
        state.assign(ts, mNot);
        results.assign(ts, mDiv);

        InflowSeriesSet iss = basin.getSedimentVolumeSeries();
        if (iss != null) {
            iss.assign(ts, mNot);
        }
    }

    // property linker
    @Override
    public void linkFrom(SedimentHandler sh) {
        
        // Links only from another efficiency method; any other type leaves this one unchanged. The
        // array is resized first, then values are copied one by one, so each entry that differs
        // raises its own notice.
        if (sh instanceof EfficiencySediment) {
            
            EfficiencySediment lsed = (EfficiencySediment) sh;
            
            int newCount = lsed.efficiencies.length;
            resize(newCount);
            for (int i = 0; i < newCount; ++i) {
                setEfficiency(i, lsed.getEfficiency(i).toHecDouble());
            }
        }
    }

    @Override
    public void setRecords(List<ParsedLine> list) {
        
        // Collects unused SedimentDiversionEfficiency lines in order, parsed with separator mode
        // 2, and stops at the first unused EndSedimentMethod. It then applies all values in one
        // call. Lines with other keys are skipped and stay unused.
        int sz = list.size();
        ParameterValue pv = new ParameterValue();
        
        HecDoubleArray values = new HecDoubleArray(efficiencies.length);
        
        for (int idx=0, i=0; i<sz; ++i) {
            
            ParsedLine pl = list.get(i);
            if (pl.used) continue;
            
            if (pl.key.equalsIgnoreCase("SedimentDiversionEfficiency")) {
                pl.used = true;
                pv.setFromText(pl.value, 2);
                values.set(idx, pv.toHecDouble());
                ++idx;
            } else if (pl.key.equalsIgnoreCase("EndSedimentMethod")) {
                pl.used = true;
                break;
            }
        }
        setEfficiencies(values);
    }

    @Override
    public synchronized void writeSummary(PrintWriter pw) {
        // Prints the base summary, then one line per efficiency with two decimals, then the end
        // marker.
        super.writeSummary(pw);
        for (int i = 0; i < efficiencies.length; ++i) {
            pw.println("     Sediment Diversion Efficiency: " + efficiencies[i].format(2));
        }
        pw.println("     End Sediment Method:");
    }

    /**
     * Growing keeps the existing entries and appends unset ones, and shrinking drops the trailing
     * entries. Listeners get onResized only when the count changes.
     */
    public void resize(int newCount) {
    
        if (newCount > efficiencies.length) {            
            ParameterValue[] old = efficiencies;
            efficiencies = new ParameterValue[newCount];
            for (int i=0; i<old.length; ++i) {
                efficiencies[i] = old[i];
            }
            int decimals = DataStore.getSettings().getDecimalSeparatorMode();
            for (int i=old.length; i<newCount; ++i) {
                efficiencies[i] = new ParameterValue(ParameterKind.DIVERSION_EFFICIENCY, decimals);
            }
            old = null;
            notifyResized();
        } else if (newCount < efficiencies.length) {
            ParameterValue[] old = efficiencies;
            efficiencies = new ParameterValue[newCount];
            for (int i=0; i<newCount; ++i) {
                efficiencies[i] = old[i];
            }
            old = null;
            notifyResized();
        }
    }
    
    public synchronized ParameterValue getEfficiency(int idx) {
        // Returns a new value built from the entry, or null when idx is outside the array.
        return (idx >= 0 && idx <= efficiencies.length - 1) ? new ParameterValue(efficiencies[idx]) : null;
    }

    /**
     * An equal value returns 0 without a notice; otherwise the setValue status is returned after
     * listeners hear of this index.
     */
    public int setEfficiency(int idx, HecDouble arg) {

        int stat = 0;
        
        if (efficiencies[idx].toHecDouble().equals(arg)) {
            return stat;
        }

        stat = efficiencies[idx].setValue(arg);

        notifyEfficiencyChanged(idx);
        return stat;
    }

    /**
     * Text equal to the current text, ignoring case, changes nothing; otherwise the text is parsed
     * with the user's decimal separator mode.
     */
    public int setEfficiencyText(int idx, String arg) {

        int stat = 0;
        
        if (efficiencies[idx].toString().compareToIgnoreCase(arg) == 0) {
            return stat;
        }

        int separator = DataStore.getSettings().getDecimalSeparatorMode();
        stat = efficiencies[idx].setFromText(arg, separator);

        notifyEfficiencyChanged(idx);
        return stat;
    }

    public int setEfficiencies(HecDoubleArray array) {
        
        int stat = 0;
        
        // Only the first min(length, elements) entries are compared and written, and later entries
        // keep their values. If any of them differs, all of them are written, the last nonzero
        // setValue status is returned and one bulk notice is sent.
        int count = Math.min(efficiencies.length, array.numberElements());
        boolean unchanged = true;
        for (int i = 0; i < count; ++i) {
            if (!efficiencies[i].toHecDouble().equals(array.element(i))) {
                unchanged = false;
                break;
            }
        }

        if (unchanged) {
            return stat;
        }

        for (int i = 0; i < count; ++i) {
            int s = efficiencies[i].setValue(array.element(i));
            if (s != 0) {
                stat = s;
            }
        }

        notifyEfficienciesChanged();
        return stat;
    }

    /**
     * Generic listeners first; then each EfficiencyListener receives the index and a new value
     * built from that entry.
     */
    private void notifyEfficiencyChanged(int idx) {
        
        notifyListeners();

        List<MethodListener> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }
        list.stream()
                .filter(e -> e instanceof EfficiencyListener)
                .map(e -> (EfficiencyListener) e)
                .forEach(e -> e.onEfficiencyChanged(idx, new ParameterValue(efficiencies[idx])));
    }

    private void notifyEfficienciesChanged() {
        
        notifyListeners();

        List<MethodListener> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }
        
        // The array is new, but System.arraycopy copies references, so its elements are the stored
        // ParameterValue objects themselves.
        ParameterValue[] store = new ParameterValue[efficiencies.length];
        System.arraycopy(efficiencies, 0, store, 0, store.length);
        
        list.stream()
                .filter(e -> e instanceof EfficiencyListener)
                .map(e -> (EfficiencyListener) e)
                .forEach(e -> e.onEfficienciesChanged(store));
    }
    
    /**
     * After the generic notice, each EfficiencyListener is told the new length.
     */
    private void notifyResized() {
        
        notifyListeners();

        List<MethodListener> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }
        
        list.stream()
                .filter(e -> e instanceof EfficiencyListener)
                .map(e -> (EfficiencyListener) e)
                .forEach(e -> e.onResized(efficiencies.length));
    }
   
}
