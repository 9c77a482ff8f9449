/*
 * Reservoir spillway whose outflow comes from a named stage-flow table found in
 * ProjectDataRegistry. setRatingCurveName, under the inherited lock, replaces the
 * StructureDataListener binding to that table. Outside the lock it then clears the cached bottom
 * elevation and passes the new name to SpillwayRatingObserver listeners. getRatingCurve reads the
 * table through the binding and, when asked to, falls back to a registry lookup by name. Free flow
 * interpolates the table at the given stage, submerged flow returns the last stored rate, and the
 * bottom elevation comes from the table and is cached.
 */
package hms.model.basin.hydraulics;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.basin.Reservoir;
import hms.model.data.DataObserver;
import hms.model.data.GageReference;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class SpillwayRatingCurve
extends AbstractSpillway {
    private String ratingCurveName = "";
    /**
     * Null when the name is empty or no table of that name existed at assignment; getRatingCurve
     * then falls back to the registry.
     */
    private StructureDataListener ratingCurveBinding = null;
    // -3.4028234663852886E38 marks an undefined value
    private double cachedMinimumStage;

    public SpillwayRatingCurve(Reservoir r) {
        super(r);
        this.cachedMinimumStage = -3.4028234663852886E38;
    }

    public SpillwayRatingCurve(SpillwayRatingCurve original, Reservoir r) {
        super(original, r);
        this.ratingCurveName = original.ratingCurveName;
        this.ratingCurveBinding = null;
        // The copy gets its own binding to the table the original resolves, through its binding or
        // the registry. The cache starts at the undefined marker.
        if (this.ratingCurveName != null && this.ratingCurveName.length() > 0) {
            DataObserver xyPattern = original.getRatingCurve(true);
            if (xyPattern != null) {
                this.ratingCurveBinding = new StructureDataListener(this, xyPattern);
            }
        }
        this.cachedMinimumStage = -3.4028234663852886E38;
    }

    private DataObserver getRatingCurve(boolean strict) {
        DataObserver xyPattern = null;
        // A null binding surfaces as a NullPointerException here. Strict callers then look the
        // name up in the registry, which can find a table added after the name was set; non-strict
        // callers get null.
        try {
            xyPattern = (DataObserver)this.ratingCurveBinding.getPairedData();
        }
        catch (NullPointerException ex) {
            if (strict) {
                xyPattern = ProjectDataRegistry.getTypedElement(this.ratingCurveName, PairedDataType.STAGE_FLOW_TABLE);
            }
        }
        return xyPattern;
    }

    @Override
    public void dispose() {
        if (this.ratingCurveBinding != null) {
            this.ratingCurveBinding.detach();
            this.ratingCurveBinding = null;
        }
        super.dispose();
    }

    @Override
    public StructureType getStructureType() {
        return StructureType.RATING_CURVE_SPILLWAY;
    }

    @Override
    public synchronized void copyFrom(BasinElement src) {
        // Only another rating-curve spillway is copied; going through setRatingCurveName rebinds
        // and notifies when the name differs.
        if (src instanceof SpillwayRatingCurve) {
            super.copyFrom(src);
            this.setRatingCurveName(((SpillwayRatingCurve)src).getRatingCurveName());
        }
    }

    @Override
    public int getParameterCount() {
        // Each problem is reported and counted: an empty name gives one error, and a name with no
        // table gives one. A found table adds its invalid-field count, plus one more if
        // isMonotonic(2, 0) fails.
        int errorCount = 0;
        String curveName = this.getRatingCurveName();
        if (curveName == null || curveName.length() == 0) {
            Object[] args = new Object[]{this.getReservoirElement().getName()};
            this.getBasinElement().reportError(43350, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            ++errorCount;
        } else {
            DataObserver xyPattern = this.getRatingCurve(true);
            if (xyPattern == null) {
                Object[] args = new Object[]{curveName, this.getReservoirElement().getName()};
                this.getBasinElement().reportError(43351, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                ++errorCount;
            } else {
                errorCount += xyPattern.countInvalidFields();
                if (!xyPattern.isMonotonic(2, 0)) {
                    Object[] args = new Object[]{curveName, this.getReservoirElement().getName()};
                    this.getBasinElement().reportError(43352, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    ++errorCount;
                }
            }
        }
        return errorCount;
    }

    public String getRatingCurveName() {
        this.lock.lock();
        try {
            return this.ratingCurveName;
        }
        finally {
            this.lock.unlock();
        }
    }

    public void setRatingCurveName(String name) {
        boolean needsWriting = false;
        this.lock.lock();
        try {
            // Names the collator treats as equal return early, and the finally block unlocks
            // without notifying because needsWriting is still false. A null on either side counts
            // as a change.
            if (this.ratingCurveName != null && name != null && DataUtil.getCollator().compare(this.ratingCurveName, name) == 0) {
                return;
            }
            this.ratingCurveName = name;
            needsWriting = true;
            // The old binding is dropped first, so a name with no matching table leaves no
            // binding.
            if (this.ratingCurveBinding != null) {
                this.ratingCurveBinding.detach();
                this.ratingCurveBinding = null;
            }
            if (this.ratingCurveName != null && this.ratingCurveName.length() > 0) {
                DataObserver pattern = ProjectDataRegistry.getTypedElement(this.ratingCurveName, PairedDataType.STAGE_FLOW_TABLE);
                if (pattern != null) {
                    this.ratingCurveBinding = new StructureDataListener(this, pattern);
                }
            }
        }
        finally {
            this.lock.unlock();
            // Observers are called only after the lock is released.
            if (needsWriting) {
                this.notifyObservers();
            }
        }
    }

    private void notifyObservers() {
        // A name change invalidates the cached bottom elevation. Listeners are copied under their
        // own monitor and called outside it, and only SpillwayRatingObserver instances get the new
        // name.
        this.cachedMinimumStage = -3.4028234663852886E38;
        List<Object> lf = new ArrayList<Object>();
        synchronized (this.listeners) {
            lf.addAll(this.listeners);
        }
        lf.stream().filter(SpillwayRatingObserver.class::isInstance).map(SpillwayRatingObserver.class::cast).forEach(l -> l.onRatingCurveChanged(this.ratingCurveName));
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        this.cachedMinimumStage = -3.4028234663852886E38;
    }

    @Override
    protected double computeSubmergedFlow(double pes) {
        // Returns whatever rate computeFreeFlow last stored, without looking at the stage.
        return this.getFlowRate();
    }

    @Override
    protected double computeFreeFlow(double pes) {
        this.setFlowRate(this.interpolateFlow(pes));
        return this.getFlowRate();
    }

    private double interpolateFlow(double pes) {
        // An undefined stage yields the undefined marker, and a stage below the bottom elevation
        // yields zero flow; otherwise the table is interpolated.
        double qspill = -3.4028234663852886E38;
        if (pes != -3.4028234663852886E38) {
            if (pes < this.getBottomElevation()) {
                qspill = 0.0;
            } else {
                DataObserver xyPattern = this.getRatingCurve(true);
                qspill = xyPattern.interpolateY(pes, 2);
                // An undefined interpolation result is reported as error 43353 with the stage and
                // the table name, and the marker is still returned. The stage is shown in M when
                // the unit system setting is 2; otherwise it is scaled by the conversion factor
                // and shown in FT.
                if (qspill == -3.4028234663852886E38) {
                    Object[] args = new Object[]{null, null};
                    if (ProjectDataRegistry.getSettings().getUnitSystem() == 2) {
                        ParameterValue pval = new ParameterValue();
                        pval.setHecDouble(new HecDouble(pes, 3));
                        args[0] = pval + " M";
                    } else {
                        double stage = HecDataConversion.conversionFactor(100, 200) * pes;
                        ParameterValue pval = new ParameterValue();
                        pval.setHecDouble(new HecDouble(stage, 3));
                        args[0] = pval + " FT";
                    }
                    args[1] = xyPattern.getPatternName();
                    ErrorProcessor.notifyError(43353, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                }
            }
        }
        return qspill;
    }

    @Override
    public double getBottomElevation() {
        // When no table is found, the marker is returned and nothing is cached, so the next call
        // tries again.
        if (this.cachedMinimumStage == -3.4028234663852886E38) {
            DataObserver xyPair = this.getRatingCurve(true);
            if (xyPair != null) {
                HecDoubleArray x = new HecDoubleArray();
                HecDoubleArray y = new HecDoubleArray();
                xyPair.readOrdinates(x, y);
                // highest stage before the curve first gives a positive flow
                this.cachedMinimumStage = x.element(0).value();
                // The first point's flow is never tested. With stages 100, 101, 102, 103 and flows
                // 0, 0, 5, 10, the loop moves to 101, stops at 102, and caches 101.
                for (int i = 1; i < x.numberElements(); ++i) {
                    if (y.element(i).value() > 0.0) break;
                    this.cachedMinimumStage = x.element(i).value();
                }
                // Tables in unit system 1 are scaled by the conversion factor before caching.
                if (xyPair.getUnitSystem() == 1) {
                    this.cachedMinimumStage *= HecDataConversion.conversionFactor(200, 100);
                }
            }
        }
        return this.cachedMinimumStage;
    }

    @Override
    public synchronized void writeDetails(PrintWriter writer) {
        writer.println();
        writer.println("     Spillway: " + this.getStructureType().toString());
        writer.println("     Spillway Outlet: " + (this.isDiversion() ? "Auxiliary" : "Main"));
        writer.println("     Spillway Rating Curve Name: " + this.getRatingCurveName());
        writer.println("     End Spillway:");
    }

    @Override
    public void readDetails(List<ParsedLine> lines) {
        // Every line is scanned rather than stopping at an end marker. EndSpillway and end lines
        // are only marked used, and unknown keys stay unused.
        int i = 0;
        int size = lines.size();
        while (i < size) {
            ParsedLine line = lines.get(i);
            if (!line.used) {
                if (line.key.equalsIgnoreCase("SpillwayOutlet")) {
                    this.setDiversion(line.value.equalsIgnoreCase("Auxiliary"));
                    line.used = true;
                } else if (line.key.equalsIgnoreCase("SpillwayRatingCurveName")) {
                    this.setRatingCurveName(line.value);
                    line.used = true;
                } else if (line.key.equalsIgnoreCase("EndSpillway")) {
                    line.used = true;
                } else if (line.key.equalsIgnoreCase("end")) {
                    line.used = true;
                }
            }
            ++i;
        }
    }

    @Override
    public int countTimeSeries(String key, String value, PairedDataType type) {
        int ctr = super.countTimeSeries(key, value, type);
        // For a stage-flow key that the collator matches to the current name, the name becomes
        // value and one is added to the base count.
        if (type.equals(PairedDataType.STAGE_FLOW_TABLE) && DataUtil.getCollator().equals(key, this.getRatingCurveName())) {
            ++ctr;
            this.setRatingCurveName(value);
        }
        return ctr;
    }

    @Override
    public int countTimeSeriesFor(String key, PairedDataType type) {
        int ctr = super.countTimeSeriesFor(key, type);
        // Same match, but the name is cleared, which also drops the binding and notifies
        // observers.
        if (type.equals(PairedDataType.STAGE_FLOW_TABLE) && DataUtil.getCollator().equals(key, this.getRatingCurveName())) {
            ++ctr;
            this.setRatingCurveName("");
        }
        return ctr;
    }

    @Override
    public void onDataChange(DataSource2 src) {
        GageReference ref;
        super.onDataChange(src);
        String tableName = this.getRatingCurveName();
        // Adds a GageReference for the named table to src. It carries the bound table only when a
        // binding exists, since the non-strict lookup skips the registry.
        if (tableName != null && tableName.length() > 0) {
            try {
                DataObserver table = this.getRatingCurve(false);
                ref = table != null ? new GageReference(src, tableName, PairedDataType.STAGE_FLOW_TABLE, table) : new GageReference(src, tableName, PairedDataType.STAGE_FLOW_TABLE);
            }
            catch (NullPointerException npe) {
                ref = new GageReference(src, tableName, PairedDataType.STAGE_FLOW_TABLE);
            }
            src.addItem(ref);
        }
    }

    @Override
    protected void applyTo(Parameter<?> model) {
    }

    public static Parameter<?> loadRatingTable(String name, int unitSystem) {
        return null;
    }
}
