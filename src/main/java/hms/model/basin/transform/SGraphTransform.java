/*
 * Builds a subbasin transform's outflow ordinates from a named percent table (the S-graph) and a
 * lag, which is either entered directly or computed from stream length, centroid length, slope,
 * roughness and two exponents. Parameters arrive through parseLines, copyFrom or the assign
 * methods, and every change is passed on to SGraphBindingBase listeners. getPriority checks the
 * table and the parameters the chosen lag method needs before a run. computeResidualOrdinates then
 * samples a spline through the table's cumulative curve once per time interval, differences it
 * into ordinates and caches them until refreshStore clears the cache. The shared lock guards the
 * table name, the lag method and the parameter reads.
 */
package hms.model.basin.transform;

import com.fasterxml.jackson.annotation.JsonGetter;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.data.DataObserver;
import hms.model.data.DataSource2;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.util.BasinFileReader;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.analysis.UnivariateFunction;
import org.apache.commons.math3.analysis.interpolation.SplineInterpolator;
import org.apache.commons.math3.analysis.interpolation.UnivariateInterpolator;

/**
 * The transform keeps its table through a TransformWatcher. When a table is named but cannot be
 * found, sGraphTable stays null, and later calls look the name up again in the project registry.
 */
public class SGraphTransform extends AbstractTransform {

    private static final Logger logger = Logger.getLogger(SGraphTransform.class.getName());

    /**
     * Each static parameter below is a template holding the allowed range and the units.
     * Constructors build per-instance models from these templates, and findParameter builds new
     * copies from them.
     */
    private static final ModelParameter lagParam = new ModelParameter(SGraphParameter.LAG, new ParameterValue(0.01, 500.0, 4, UnitDimension.NON_DIMENSIONAL, "HR", "HR"));

    private static final ModelParameter streamLengthParam = new ModelParameter(SGraphParameter.STREAM_LENGTH, new ParameterValue(0.01, 500, 2, UnitDimension.LENGTH_LONG, "KM", "MI"));

    private static final ModelParameter centroidLengthParam = new ModelParameter(SGraphParameter.CENTROID_LENGTH, new ParameterValue(0.01, 500, 2, UnitDimension.LENGTH_LONG, "KM", "MI"));

    private static final ModelParameter streamSlopeParam = new ModelParameter(SGraphParameter.STREAM_SLOPE, new ParameterValue(0.1, 200.0, 4, UnitDimension.OTHER_DIMENSION, "M/KM", "FT/MI"));

    private static final ModelParameter roughnessParam = new ModelParameter(SGraphParameter.ROUGHNESS, new ParameterValue(0.1, 5.0, 3, UnitDimension.NON_DIMENSIONAL, "", ""));

    private static final ModelParameter mExponentParam = new ModelParameter(SGraphParameter.M_EXPONENT, new ParameterValue(0.2, 0.5, 3, UnitDimension.NON_DIMENSIONAL, "", ""));

    private static final ModelParameter pExponentParam = new ModelParameter(SGraphParameter.P_EXPONENT, new ParameterValue(0.4, 0.6, 3, UnitDimension.NON_DIMENSIONAL, "", ""));

    /**
     * Filled once by the static block and only read by findParameter, so its order sets which
     * template a case-insensitive name match finds first.
     */
    private static final List<Parameter<?>> allParams = new ArrayList<>();

    static {
        allParams.add(lagParam);
        allParams.add(streamLengthParam);
        allParams.add(centroidLengthParam);
        allParams.add(streamSlopeParam);
        allParams.add(roughnessParam);
        allParams.add(mExponentParam);
        allParams.add(pExponentParam);
    }

    /**
     * Null or empty means no table is chosen. getPriority reports either case as an error.
     */
    private String sGraphName = null;
    private final ModelParameter lagModel;
    private final ModelParameter streamLengthModel;
    private final ModelParameter centroidLengthModel;
    private final ModelParameter streamSlopeModel;
    private final ModelParameter roughnessModel;
    private final ModelParameter mExponentModel;
    private final ModelParameter pExponentModel;
    /**
     * Selects which parameters computeResidualOrdinates and getPriority use. SPECIFIED uses only
     * the lag, and MARICOPA derives the lag from the other six parameters.
     */
    private SGraphLagMethod lagMethod;

    /**
     * Null means the ordinates must be recomputed. refreshStore resets it to null, and
     * computeResidualOrdinates fills it on its next call.
     */
    private double[] cachedOrdinates;
    /**
     * Null whenever no table name is set or the named table was not found in the registry.
     * loadTable reaches the table through this field.
     */
    private TransformWatcher sGraphTable;

    public SGraphTransform(Subbasin basin) {
        super(basin);
        lagModel = new ModelParameter(lagParam);
        streamLengthModel = new ModelParameter(streamLengthParam);
        centroidLengthModel = new ModelParameter(centroidLengthParam);
        streamSlopeModel = new ModelParameter(streamSlopeParam);
        roughnessModel = new ModelParameter(roughnessParam);
        mExponentModel = new ModelParameter(mExponentParam);
        pExponentModel = new ModelParameter(pExponentParam);
        // New parameter models take their display precision from the subbasin, so they match the
        // other parameters of the basin.
        int places = basin.getDecimalPlaces();
        lagModel.setDecimals(places);
        streamLengthModel.setDecimals(places);
        centroidLengthModel.setDecimals(places);
        streamSlopeModel.setDecimals(places);
        roughnessModel.setDecimals(places);
        mExponentModel.setDecimals(places);
        pExponentModel.setDecimals(places);
        lagMethod = SGraphLagMethod.SPECIFIED;
        sGraphTable = null;
    }

    /**
     * Copies the parameters and lag method from another transform into one owned by newBasin. It
     * attaches a new watcher to the same table, found through the source's watcher or by name, so
     * the two transforms never share a watcher.
     */
    public SGraphTransform(SGraphTransform copy, Subbasin newBasin) {
        super(newBasin);
        sGraphName = copy.getSGraph();
        lagModel = new ModelParameter(copy.getLagModel());
        streamLengthModel = new ModelParameter(copy.getStreamLengthModel());
        centroidLengthModel = new ModelParameter(copy.getCentroidLengthModel());
        streamSlopeModel = new ModelParameter(copy.getStreamSlopeModel());
        roughnessModel = new ModelParameter(copy.getRoughnessModel());
        mExponentModel = new ModelParameter(copy.getMExponentModel());
        pExponentModel = new ModelParameter(copy.getPExponentModel());
        lagMethod = copy.getLagMethod();
        sGraphTable = null;
        if (sGraphName != null) {
            if (sGraphName.length() > 0) {
                // loadTable(true) returns the table the source already watches. If the source has
                // no watcher, it looks the name up in the registry.
                DataObserver source = copy.loadTable(true);
                if (source != null) {
                    sGraphTable = new TransformWatcher(this, source);
                }
            }
        }
    }

    @Override
    public void dispose() {
        // Detaching stops the watcher from reporting table changes to this transform. Clearing the
        // field makes later loadTable calls fall back to a name lookup.
        if (sGraphTable != null) {
            sGraphTable.detach();
            sGraphTable = null;
        }
        super.dispose();
    }

    /**
     * Gets the table from the current watcher. When sGraphTable is null, the dereference throws
     * NullPointerException, and only then does load decide whether to look the name up in the
     * registry (true) or return null (false).
     */
    private DataObserver loadTable(boolean load) {
        DataObserver table;
        table = null;
        try {
            table = (DataObserver) this.sGraphTable.getPairedData();
        } catch (NullPointerException e) {
            if (load) {
                table = ProjectDataRegistry.getTypedElement(sGraphName, PairedDataType.PERCENT_TABLE);
            }
        }
        return table;
    }

    public SGraphLagMethod getLagMethod() {
        lock.lock();
        try {
            return lagMethod;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Changes the lag method, and only an actual change notifies listeners. The notification runs
     * in finally after the lock is released, so listeners may call back into this object without
     * holding the lock. The early return leaves notify false, so nothing is sent.
     */
    public void setLagMethod(SGraphLagMethod lagMethod) {
        boolean notify = false;
        lock.lock();
        try {
            if (this.lagMethod.equals(lagMethod)) {
                return;
            } else {
                this.lagMethod = lagMethod;
                notify = true;
            }
        } finally {
            lock.unlock();
            if (notify) {
                notifyLagMethod(this.lagMethod);
            }
        }
    }

    private ModelParameter getLagModel() {
        return lagModel;
    }

    private ModelParameter getStreamLengthModel() {
        return streamLengthModel;
    }

    private ModelParameter getCentroidLengthModel() {
        return centroidLengthModel;
    }

    private ModelParameter getStreamSlopeModel() {
        return streamSlopeModel;
    }

    private ModelParameter getRoughnessModel() {
        return roughnessModel;
    }

    private ModelParameter getMExponentModel() {
        return mExponentModel;
    }

    private ModelParameter getPExponentModel() {
        return pExponentModel;
    }

    /**
     * Sets the table name, replaces the watcher and tells listeners. A name equal to the current
     * one under the project collator returns without notifying. A null old or new name never
     * counts as equal, so setting null twice still notifies.
     */
    public void setSGraph(String newName) {
        // Only update if the name has changed
        boolean notify = false;
        lock.lock();
        try {
            if (((this.sGraphName != null) && (newName != null))
                    && (DataUtil.getCollator().compare(this.sGraphName, newName) == 0)) {
                return;
            }
            this.sGraphName = newName;

            // The old watcher is always detached before a new one is made, so at most one watcher
            // is attached for this transform.
            if (sGraphTable != null) {
                // Get rid of the old table
                sGraphTable.detach();
                sGraphTable = null;
            }
            if (this.sGraphName != null) {
                if (this.sGraphName.length() > 0) {
                    // This can be set to an empty string
                    DataObserver source = ProjectDataRegistry.getTypedElement(this.sGraphName, PairedDataType.PERCENT_TABLE);
                    // A name missing from the registry is still stored. The watcher simply stays
                    // null, and getPriority reports the missing table.
                    if (source != null) {
                        sGraphTable = new TransformWatcher(this, source);
                    }
                }
            }
            notify = true;
        } finally {
            lock.unlock();
            // Listeners are called after unlock, as in setLagMethod, so their callbacks can take
            // the lock.
            if (notify) {
                updateListeners();
            }
        }
    }


    /**
     * Each assign method passes a text or HecDouble value to the shared assignParameter of the
     * base class and returns its int status unchanged. Change notification comes back through
     * notifyParameterChanged.
     */
    public int assignLag(String valueString) {
        return assignParameter(getLagModel(), valueString);
    }

    public int assignLag(HecDouble newValue) {
        return assignParameter(getLagModel(), newValue);
    }

    public int assignStreamLength(String valueString) {
        return assignParameter(getStreamLengthModel(), valueString);
    }

    public int assignStreamLength(HecDouble newValue) {
        return assignParameter(getStreamLengthModel(), newValue);
    }

    public int assignCentroidLength(String valueString) {
        return assignParameter(getCentroidLengthModel(), valueString);
    }

    public int assignCentroidLength(HecDouble newValue) {
        return assignParameter(getCentroidLengthModel(), newValue);
    }

    public int assignStreamSlope(String valueString) {
        return assignParameter(getStreamSlopeModel(), valueString);
    }

    public int assignStreamSlope(HecDouble newValue) {
        return assignParameter(getStreamSlopeModel(), newValue);
    }

    public int assignRoughness(String valueString) {
        return assignParameter(getRoughnessModel(), valueString);
    }

    public int assignRoughness(HecDouble newValue) {
        return assignParameter(getRoughnessModel(), newValue);
    }

    public int assignMExponent(String valueString) {
        return assignParameter(getMExponentModel(), valueString);
    }

    public int assignMExponent(HecDouble newValue) {
        return assignParameter(getMExponentModel(), newValue);
    }

    public int assignPExponent(String valueString) {
        return assignParameter(getPExponentModel(), valueString);
    }

    public int assignPExponent(HecDouble newValue) {
        return assignParameter(getPExponentModel(), newValue);
    }

    @Override
    public synchronized void setUnitSystem(int places) {
        getLagModel().setDecimals(places);
        getCentroidLengthModel().setDecimals(places);
        getMExponentModel().setDecimals(places);
        getPExponentModel().setDecimals(places);
        getRoughnessModel().setDecimals(places);
        getStreamLengthModel().setDecimals(places);
        getStreamSlopeModel().setDecimals(places);
        super.setUnitSystem(places);
    }

    @Override
    public TransformMethod getTransformMethod() {
        return TransformMethod.S_GRAPH_TRANSFORM;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    /**
     * getSGraph
     *
     * @return String containing name of S Graph
     */
    @JsonGetter("sGraph")
    public String getSGraph() {
        lock.lock();
        try {
            return sGraphName;
        } finally {
            lock.unlock();
        }
    }

    @JsonGetter("lag")
    public ParameterValue getLag() {
        lock.lock();
        try {
            return new ParameterValue(getLagModel().getParams());
        } finally {
            lock.unlock();
        }
    }

    public ParameterValue getStreamLength() {
        lock.lock();
        try {
            return new ParameterValue(getStreamLengthModel().getParams());
        } finally {
            lock.unlock();
        }
    }

    public ParameterValue getCentroidLength() {
        lock.lock();
        try {
            return new ParameterValue(getCentroidLengthModel().getParams());
        } finally {
            lock.unlock();
        }
    }

    public ParameterValue getStreamSlope() {
        lock.lock();
        try {
            return new ParameterValue(getStreamSlopeModel().getParams());
        } finally {
            lock.unlock();
        }
    }

    public ParameterValue getRoughness() {
        lock.lock();
        try {
            return new ParameterValue(getRoughnessModel().getParams());
        } finally {
            lock.unlock();
        }
    }

    public ParameterValue getMExponent() {
        lock.lock();
        try {
            return new ParameterValue(getMExponentModel().getParams());
        } finally {
            lock.unlock();
        }
    }

    public ParameterValue getPExponent() {
        lock.lock();
        try {
            return new ParameterValue(getPExponentModel().getParams());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Checks the transform before a run and returns the number of problems found, sending one
     * message per problem. Zero means the table and the parameters the lag method needs are all
     * usable.
     */
    @Override
    public int getPriority() {
        int errorCnt = 0;
        Object[] args = new Object[1];
        args[0] = subbasin.getName();
        if (sGraphName == null || sGraphName.length() == 0) {
            notifyError(41820, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            errorCnt++;
        } else {
            // Have named table, is it present ?
            if (loadTable(true) == null) {
                notifyError(41821, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCnt++;
            } else {
                boolean okay = true;
                HecDoubleArray x = new HecDoubleArray();
                HecDoubleArray y = new HecDoubleArray();
                DataObserver table = loadTable(true);
                // Field errors of the table are added to the count together with the structural
                // checks below.
                errorCnt += table.countInvalidFields();  // only valid if table is present

                // A negative return means the table could not be read. A count below 2 means too
                // few rows to form a curve.
                int rtn = table.readOrdinates(x, y);
                if (rtn < 0) {
                    Object[] bogus = new Object[3];
                    bogus[0] = sGraphName;
                    bogus[1] = subbasin.getName();
                    bogus[2] = subbasin.getType().name();
                    notifyError(41827, bogus, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCnt++;
                } else if (rtn < 2) {
                    Object[] bogus = new Object[2];
                    bogus[0] = sGraphName;
                    bogus[1] = subbasin.getName();
                    notifyError(41828, bogus, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCnt++;
                } else {
                    try {
                        // okay stays true if the monotonic check throws, so a NullPointerException
                        // here is only logged and not counted as an error.
                        okay = table.isMonotonic(2, 2);
                    } catch (NullPointerException npe) {
                        logger.log(Level.WARNING, npe, npe::getMessage);
                    }
                    if (!okay) {
                        Object[] arg = new Object[2];
                        arg[0] = sGraphName;
                        arg[1] = subbasin.getName();
                        notifyError(41826, arg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                        errorCnt++;
                    }
                }
            }
        }

        // Check other parameters based on the lag method
        ParameterValue value = getLagModel().getParams();
        final SGraphLagMethod method = getLagMethod();
        if (method.equals(SGraphLagMethod.SPECIFIED)) {
            if (value.isDefined()) {
                if (value.checkRange() != 0) {
                    notifyError(41823, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCnt++;
                }
            } else {
                notifyError(41822, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCnt++;
            }
        } else if (method.equals(SGraphLagMethod.MARICOPA)) {
            if (value.isDefined()) {
                if (value.checkRange() != 0) {
                    notifyError(41823, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCnt++;
                }
            }
            value = getStreamLengthModel().getParams();
            if (value.isDefined()) {
                if (value.checkRange() != 0) {
                    notifyError(41832, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCnt++;
                }
            } else {
                notifyError(41831, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCnt++;
            }
            value = getCentroidLengthModel().getParams();
            if (value.isDefined()) {
                if (value.checkRange() != 0) {
                    notifyError(41834, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCnt++;
                }
            } else {
                notifyError(41833, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCnt++;
            }
            value = getStreamSlopeModel().getParams();
            if (value.isDefined()) {
                if (value.checkRange() != 0) {
                    notifyError(41836, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCnt++;
                }
            } else {
                notifyError(41835, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCnt++;
            }
            value = getRoughnessModel().getParams();
            if (value.isDefined()) {
                if (value.checkRange() != 0) {
                    notifyError(41838, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCnt++;
                }
            } else {
                notifyError(41837, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCnt++;
            }
            value = getMExponentModel().getParams();
            if (value.isDefined()) {
                if (value.checkRange() != 0) {
                    notifyError(41840, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCnt++;
                }
            } else {
                notifyError(41839, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCnt++;
            }
            value = getPExponentModel().getParams();
            if (value.isDefined()) {
                if (value.checkRange() != 0) {
                    notifyError(41842, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    errorCnt++;
                }
            } else {
                notifyError(41841, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                errorCnt++;
            }
        }
        return errorCnt;
    }

    @Override
    public synchronized void printSummary(PrintWriter writer) {
        super.printSummary(writer);
        if (sGraphName != null && sGraphName.length() > 0) {
            writer.println("     S-graph: " + sGraphName);
        }
        writer.println("     Lag Method: " + getLagMethod());

        getLagModel().writeSummary(writer);
        getStreamLengthModel().writeSummary(writer);
        getCentroidLengthModel().writeSummary(writer);
        getStreamSlopeModel().writeSummary(writer);
        getRoughnessModel().writeSummary(writer);
        getMExponentModel().writeSummary(writer);
        getPExponentModel().writeSummary(writer);
    }

    @Override
    public void parseLines(List<ParsedLine> properties) {
        for (ParsedLine pair : properties) {
            if (pair.used) {
                continue;
            }
            SGraphParameter p = SGraphParameter.fromKey(pair.key);
            switch (p) {
                case LAG:
                    assignLag(ModelParameter.parseHecDouble(pair.value));
                    pair.used = true;
                    break;
                case STREAM_LENGTH:
                    assignStreamLength(ModelParameter.parseHecDouble(pair.value));
                    pair.used = true;
                    break;
                case CENTROID_LENGTH:
                    assignCentroidLength(ModelParameter.parseHecDouble(pair.value));
                    pair.used = true;
                    break;
                case STREAM_SLOPE:
                    assignStreamSlope(ModelParameter.parseHecDouble(pair.value));
                    pair.used = true;
                    break;
                case ROUGHNESS:
                    assignRoughness(ModelParameter.parseHecDouble(pair.value));
                    pair.used = true;
                    break;
                case M_EXPONENT:
                    assignMExponent(ModelParameter.parseHecDouble(pair.value));
                    pair.used = true;
                    break;
                case P_EXPONENT:
                    assignPExponent(ModelParameter.parseHecDouble(pair.value));
                    pair.used = true;
                    break;
                default:
                    break;
            } // end switch
            // A line matched by the parameter switch skips the name-based checks below.
            if (pair.used) {
                continue;
            }
            // The table name and the lag method are matched case-insensitively by key, outside the
            // parameter enum.
            if (pair.key.compareToIgnoreCase("s-graph") == 0) {
                setSGraph(pair.value);
                pair.used = true;
                continue;
            }
            if (pair.key.equalsIgnoreCase("LagMethod")) {
                setLagMethod(SGraphLagMethod.fromName(pair.value));
                pair.used = true;
                continue;
            }
            if (BasinFileReader.isProcessKeyword(pair.key)) {
                return;
            }
        } // end for
    }

    @Override
    public int printDetails(PrintWriter writer) {
        int msg = super.printDetails(writer);
        if (msg != 0) {
            return msg;
        }
        printResidual(writer);
        writer.println("  End Transform:");
        return 0;
    }

    @Override
    public int parseTransform(String line, List<ParsedLine> lines) {
        int rtn = 0;
        // set the type for transform
        TransformMethod type = TransformMethod.fromName(line);
        setTransformType(type);
        if (getTransformType().equals(getTransformMethod())) {
            rtn = parseResidual(lines);
            setPending(true);
        } else {
            skipTransformLines(lines);
        }
        return rtn;
    }

    @Override
    public synchronized void copyFrom(Transform src) {
        if (src.getTransformMethod().equals(TransformMethod.S_GRAPH_TRANSFORM)) {
            SGraphTransform ntm = (SGraphTransform) src;
            setSGraph(ntm.getSGraph());
            assignLag(ntm.getLag().toHecDouble());
            setLagMethod(ntm.getLagMethod());
            assignCentroidLength(ntm.getCentroidLength().toHecDouble());
            assignMExponent(ntm.getMExponent().toHecDouble());
            assignPExponent(ntm.getPExponent().toHecDouble());
            assignRoughness(ntm.getRoughness().toHecDouble());
            assignStreamLength(ntm.getStreamLength().toHecDouble());
            assignStreamSlope(ntm.getStreamSlope().toHecDouble());
        }
    }

    @Override
    public void setDataSource(DataSource2 http) {
        super.setDataSource(http);
        if (sGraphName != null) {
            if (sGraphName.length() > 0) {  // Can be an empty string
                GageReference gage;
                try {
                    // loadTable(false) does no registry lookup, so it returns null when no watcher
                    // exists.
                    DataObserver table = loadTable(false);
                    if (table != null) {
                        gage = new GageReference(http, sGraphName, PairedDataType.PERCENT_TABLE, table);
                    } else {
                        gage = new GageReference(http, sGraphName, PairedDataType.PERCENT_TABLE);
                    }
                } catch (NullPointerException npe) {
                    gage = new GageReference(http, sGraphName, PairedDataType.PERCENT_TABLE);
                }
                http.addItem(gage);
            }
        }
    }

    @Override
    public void refreshStore() {
        super.refreshStore();
        cachedOrdinates = null;
    }

    @Override
    protected double[] computeResidualOrdinates() {
        if (cachedOrdinates == null) {
            int delta = getProject().getTimeInterval();
            final String tName = sGraphName;
            double tLag;
            final SGraphLagMethod method = getLagMethod();
            switch (method) {
                case SPECIFIED:
                    tLag = getLagModel().getParams().doubleValue();
                    if (getLagModel().getParams().isDefined()) {
                        tLag = getLagModel().getParams().doubleValue();
                        Object[] notice = new Object[2];
                        notice[0] = getLagModel().getParams().toString();
                        notice[1] = getBasin().getName();
                        ErrorProcessor.notifyError(41844, notice, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                    }
                    break;
                case MARICOPA:
                    // Compute tLag
                    final double streamLength = getStreamLengthModel().getParams().getEnglishValue().value();
                    final double centroidLength = getCentroidLengthModel().getParams().getEnglishValue().value();
                    final double streamSlope = getStreamSlopeModel().getParams().getHecDouble().value();
                    final double roughness = getRoughnessModel().getParams().getHecDouble().value();
                    final double mExponent = getMExponentModel().getParams().doubleValue();
                    final double pExponent = getPExponentModel().getParams().doubleValue();
                    // Lag is roughness times (L × Lc / S^p)^m, using the English-unit lengths and
                    // the stored slope value. Example: roughness 1, L 4, Lc 2, S 16, p 0.5, m 0.5
                    // gives 8/4 = 2, then 2^0.5 ≈ 1.414 hours.
                    tLag = roughness * Math.pow((streamLength * centroidLength / Math.pow(streamSlope, pExponent)), mExponent);
                    Object[] notice = new Object[2];
                    notice[0] = (new HecDouble(tLag, 1)).toString();
                    notice[1] = getBasin().getName();
                    ErrorProcessor.notifyError(41843, notice, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown lag method " + method);
            }

            DataObserver table = loadTable(true);
            if (table == null) {
                Object[] bogus = new Object[3];
                bogus[0] = tName;
                bogus[1] = subbasin.getName();
                bogus[2] = subbasin.getType().name();
                ErrorProcessor.notifyError(41824, bogus, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException2();
            }
            // tLag is in hours and totalLag in minutes. Spline input is percent of lag, so a time
            // i minutes maps to 100·i/totalLag.
            double totalLag = tLag * 60.0;
            // The last percent of lag in the table is the end of the curve. The loop below
            // evaluates the spline only up to this percent. -Float.MAX_VALUE is the value treated
            // here as "no data".
            double peakPercent = table.getMaxX(2);
            if (peakPercent == -Float.MAX_VALUE) {
                Object[] bogus = new Object[2];
                bogus[0] = tName;
                bogus[1] = subbasin.getName();
                ErrorProcessor.notifyError(41825, bogus, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException2();
            }
            double td = totalLag * peakPercent / 100.0;
            // The array size is the number of whole intervals up to td plus room for slot 0, the
            // closing 1.0 added after the loop, and one spare. With td 240 and delta 15 this gives
            // 19.
            double ordinate = td / delta + 3.0;
            int dataRow = (int) ordinate;
            HecDoubleArray x = new HecDoubleArray();
            HecDoubleArray y = new HecDoubleArray();
            int rows = table.readOrdinates(x, y);
            // SplineInterpolator from Commons Math needs at least three points with strictly
            // increasing x, so two or fewer rows cannot form a spline.
            if (rows <= 2) {
                Object[] bogus = new Object[3];
                bogus[0] = tName;
                bogus[1] = subbasin.getName();
                bogus[2] = subbasin.getType().name();
                ErrorProcessor.notifyError(41824, bogus, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException2();
            }
            // The curve must start at zero percent of lag, because coarse[0] is taken from the
            // first y without interpolation.
            if (x.value(0).value() > 0 || x.value(0).value() < 0) {
                Object[] bogus = new Object[2];
                bogus[0] = tName;
                bogus[1] = subbasin.getName();
                ErrorProcessor.notifyError(41829, bogus, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException2();
            }
            double[] coarse = new double[dataRow];
            UnivariateFunction spline;
            int index = 1;

            // Table y values are percents, so dividing by 100 turns them into fractions of total
            // volume.
            coarse[0] = y.value(0).value() / 100.0;
            UnivariateInterpolator si = new SplineInterpolator();
            spline = si.interpolate(x.getDoubleArray(), y.getDoubleArray());
            // i runs over delta, 2·delta, and so on up to td, filling coarse[1] onward. With delta
            // 15 and td 240 that is 16 samples, and index ends at 17.
            for (double i = delta; i <= td; i += delta) {
                try {
                    coarse[index] = spline.value(100.0 * i / totalLag) / 100.0;
                } catch (IllegalArgumentException ex) {
                    coarse[index] = 0;
                }
                index++;
            }

            // Make sure the curve ends at 100 percent
            if (coarse[index - 1] < 1.0) {
                coarse[index] = 1.0;
                index++;
            }

            // coarse[] now has the untrimmed volume array, which must be differenced to become ordinates.
            final double factor = subbasin.getArea().getSiValue().value() * 1000.0 / (60.0 * delta);
            // One slot more than the cumulative entries leaves room for the closing zero.
            cachedOrdinates = new double[index + 1];
            cachedOrdinates[0] = factor * coarse[0];
            int negativeCount = 0;
            int k = 1;
            // Differencing turns the cumulative curve into per-interval increments. A falling
            // curve would give negative ordinates, so these are set to zero and counted for a
            // single warning.
            for (int j = 1; j < index; j++) {
                cachedOrdinates[k] = factor * (coarse[j] - coarse[j - 1]);
                if (cachedOrdinates[k] < 0.0) {
                    negativeCount++;
                    cachedOrdinates[k] = 0.0;
                }
                k++;
            }

            // End the ordinates with a zero
            if (cachedOrdinates[k - 1] > 0.0) {
                cachedOrdinates[k] = 0.0;
            }
            if (negativeCount > 0) {
                Object[] bogus = new Object[2];
                bogus[0] = Integer.toString(negativeCount);
                bogus[1] = subbasin.getName();
                ErrorProcessor.notifyError(41830, bogus, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
            // The finished ordinates are written out only on recomputation, not on cached calls.
            super.writeSeries(cachedOrdinates);
        }
        return cachedOrdinates;
    }

    @Override
    public void setTimeStepEnabled(TimeStep ts, boolean state) {
        if (state) {
            if (!getTransformType().equals(getTransformMethod())) {
                Object[] msg = new Object[2];
                msg[0] = getTransformType().getDisplayName();
                msg[1] = getBasin().getName();
                notifyError(41845, msg, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                state = false;
            }
        }
        initResidual(state);
    }

    @Override
    public double getSeriesValue(TimeStep ts) {
        return firstResidualOrdinate();
    }

    /**
     * Copies the matching listeners while holding the listeners monitor, so callbacks run on the
     * copy outside it.
     */
    private List<SGraphBindingBase> getSGraphListeners() {
        List<SGraphBindingBase> subs = new ArrayList<>();
        synchronized (listeners) {
            for (TransformObserver itr : listeners) {
                if (itr instanceof SGraphBindingBase) {
                    subs.add((SGraphBindingBase) itr);
                }
            }
        }
        return subs;
    }

    /**
     * Tells all listeners through the base class, then gives S-graph listeners the new table name.
     * The list is copied under the monitor before the callbacks run.
     */
    private void updateListeners() {
        super.notifyListeners();
        List<TransformObserver> list;
        synchronized (listeners) {
            list = new ArrayList<>(listeners);
        }
        list.stream().filter(SGraphBindingBase.class::isInstance).map(SGraphBindingBase.class::cast).forEach((obs) -> {
            obs.onNameChanged(sGraphName);
        });
    }

    private void notifyLagMethod(SGraphLagMethod method) {
        List<SGraphBindingBase> list = getSGraphListeners();
        list.forEach((itr) -> {
            itr.onLagMethodChanged(method);
        });
    }

    @Override
    protected void notifyParameterChanged(Parameter<?> p) {
        super.commit(p);
        List<SGraphBindingBase> list = getSGraphListeners();
        ParameterValue pv = new ParameterValue((ParameterValue) p.getValue());
        SGraphParameter type = (SGraphParameter) p.getOwner();
        for (SGraphBindingBase itr : list) {
            switch (type) {
                case LAG:
                    itr.onLagChanged(pv);
                    break;
                case STREAM_LENGTH:
                    itr.onStreamLengthChanged(pv);
                    break;
                case CENTROID_LENGTH:
                    itr.onCentroidLengthChanged(pv);
                    break;
                case STREAM_SLOPE:
                    itr.onStreamSlopeChanged(pv);
                    break;
                case ROUGHNESS:
                    itr.onRoughnessChanged(pv);
                    break;
                case M_EXPONENT:
                    itr.onMExponentChanged(pv);
                    break;
                case P_EXPONENT:
                    itr.onPExponentChanged(pv);
                    break;
                default:
                    break;
            }  // end switch
        }  // end for
    }

    @Override
    public int addData(String oldPathname, String newPathname, PairedDataType type) {
        int rtn = super.addData(oldPathname, newPathname, type);
        if (type.equals(PairedDataType.PERCENT_TABLE)) {
            if (DataUtil.getCollator().equals(oldPathname, getSGraph())) {
                setSGraph(newPathname);
                rtn++;
            }
        }
        return rtn;
    }

    @Override
    public int addData(String pathname, PairedDataType type) {
        int rtn = super.addData(pathname, type);
        if (type.equals(PairedDataType.PERCENT_TABLE)) {
            if (DataUtil.getCollator().equals(pathname, getSGraph())) {
                setSGraph("");  // Can be blank
                rtn++;
            }
        }
        return rtn;
    }

    @Override
    public int setParameterValue(Parameter<?> parameter, HecDouble value) {
        int rtn = 0;

        if (parameter.getOwner() instanceof SGraphParameter type) {
            switch (type) {
                case LAG:
                    assignLag(value);
                    rtn++;
                    break;
                case STREAM_LENGTH:
                case CENTROID_LENGTH:
                case STREAM_SLOPE:
                case ROUGHNESS:
                case M_EXPONENT:
                case P_EXPONENT:
                default:
                    throw new IllegalArgumentException("parameter type = " + type);
            }
        }
        return rtn;
    }

    @Override
    public ParameterValue getParameterValue(Parameter<?> p) {
        ParameterValue pv = new ParameterValue();

        if (p.getOwner() instanceof SGraphParameter type) {
            switch (type) {
                case LAG:
                    pv = getLag();
                    break;
                case STREAM_LENGTH:
                case CENTROID_LENGTH:
                case STREAM_SLOPE:
                case ROUGHNESS:
                case M_EXPONENT:
                case P_EXPONENT:
                default:
                    throw new IllegalArgumentException("parameter type = " + type);
            }
        }
        return pv;
    }

    @Override
    public ParameterOwner transform(ModelParameter inputParameter) {
        SGraphTransform owner = null;
        if (inputParameter.getOwner() instanceof SGraphParameter) {
            owner = this;
        }
        return owner;
    }

    @Override
    public List<ModelParameter> getInputs() {
        List<ModelParameter> list = new ArrayList<>();
        list.add(getLagModel());
        return list;
    }

    @Override
    public List<ModelParameter> getOutputs() {
        List<ModelParameter> list = new ArrayList<>();
        list.add(getLagModel());
        return list;
    }

    @Override
    public List<Parameter<?>> getSeriesList() {
        List<Parameter<?>> list = new ArrayList<>();
        list.add(getLagModel());
        return list;
    }

    /** The lag and the lengths; the stream slope has no conversion of its own and keeps its number. */
    @Override
    public List<Parameter<?>> getUnitParameters() {
        return List.of(lagModel, streamLengthModel, centroidLengthModel);
    }

    @Override
    public List<ModelParameter> getOutflows() {
        List<ModelParameter> list = new ArrayList<>();
        list.add(getLagModel());
        return list;
    }

    /**
     * Finds a template by case-insensitive type name and returns a new ModelParameter built from
     * it with the given decimal places. An unknown name throws IllegalArgumentException.
     */
    public static Parameter<?> findParameter(String parameterName, int places) {
        for (Parameter<?> p : allParams) {
            if (p.getTypeName().equalsIgnoreCase(parameterName)) {
                if (p instanceof ModelParameter) {
                    return new ModelParameter((ModelParameter) p, places);
                }
            }
        } // end for
        throw new IllegalArgumentException(parameterName + " is not a valid SGraphTransform parameter");
    }

    /** The subbasin of the transform. */
    public Subbasin getOwner() {
        return getBasin();
    }
}
