/*
 * Runs a depth-area analysis point by point. For each analysis point it builds the upstream basin
 * element tree, updates meteorology and repeats the basin compute until the basin stops asking for
 * another run, then stores that point's results. doCompute opens the log writer and DSS message
 * file and sizes the shared run control through prepare. It then loops over the points, flushes
 * the result store and reports elapsed time; its finally block releases and closes everything
 * whether the run succeeds or fails. currentElement is set only while a point is being analyzed,
 * which parseDateTime depends on.
 */
package hms.model.analysis;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsModelData;
import hms.Messages;
import hms.ParameterValue;
import hms.cache.ResultStore;
import hms.model.Project;
import hms.model.ModelException2;
import hms.model.basin.BasinRef;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.ElementUtils;
import hms.model.basin.snow.SnowMethod;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.model.met.gridded.HypotheticalStorm;
import hms.model.met.gridded.PrecipMethod;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.project.AnalysisRunner;
import hms.model.project.ComputeSpecification;
import hms.model.project.ElementType;
import hms.model.project.Project2;
import hms.model.project.RatioType;
import hms.model.project.SimulationVariant;
import hms.model.project.TimeWindow;

import java.io.PrintWriter;
import java.util.List;

/**
 * Compute task bound to one DepthAreaAnalysis, which supplies the name, run control, DSS file
 * name, analysis points and result store used throughout.
 */
public class BasinAnalysisTask extends Project2 {
    /**
     * Set in the constructor and replaceable through setAnalysis; every getter and compute step
     * reads it, so it must be non-null before any compute.
     */
    private DepthAreaAnalysis analysis;
    private String elementName;
    /**
     * Point currently being analyzed: assigned at the top of each loop pass in doCompute and reset
     * to null after the loop, so parseDateTime only works during a point's analysis.
     */
    private AnalysisPoint currentElement;

    public BasinAnalysisTask(Project project, DepthAreaAnalysis owner, boolean serial) {
        super(project, owner, serial);
        this.analysis = owner;
        registerMessages();
    }

    private DepthAreaAnalysis getAnalysis() {
        return this.analysis;
    }

    void setAnalysis(DepthAreaAnalysis owner) {
        this.analysis = owner;
    }

    /**
     * Runs the analysis on the calling thread.
     *
     * @return true if the compute is successful
     */
    boolean compute() {
        return doCompute();
    }

    private String analysisName() {
        return getAnalysis().getName();
    }

    @Override
    public String getName() {
        return getAnalysis().getName();
    }

    @Override
    public void setRunState(boolean running) {
        // The running flag is recorded in the shared depth-area results registry, keyed by the
        // owning analysis rather than kept on this task.
        ProjectDataRegistry.getDepthAreaResults().setAnalysisRunning(this.analysis, running);
    }

    @Override
    protected void prepare() {
        AnalysisRunner computation = createComputation();
        computation.setComputation(this);
        // The outer progress total is the number of points, matching the one incrementSecondCount
        // per point in doCompute; with 4 points the counter ends at 4 of 4.
        computation.setSecondTotal(getAnalysis().getAnalysisPoints().size());
        applyResults(computation);
    }

    private void showPointStatus(String pointName) {
        AnalysisRunner computation = createComputation();
        computation.setDescription(Messages.getText("AN_Analyzing_Point_L") + " " + "\"" + pointName + "\"");
    }

    private void showStatus(String statusText) {
        createComputation().setName(statusText);
    }

    /**
     * Sets the inner progress total for one point: meteorology's affected-element count plus the
     * basin's compute steps for the same elements, e.g. 3 affected plus 12 steps gives 15.
     */
    private void computeBasins(List<BasinElement2> basinElements) {
        TimeWindow window = getSpecification().getTimeSettings();
        HecTime startTime = window.getStartTime();
        HecTime endTime = window.getEndTime();
        // The met window is applied before meteorology counts affected elements, and the time
        // window before the basin counts its steps.
        applyMetWindow(startTime, endTime);
        int affectedCount = getMeteorology().countAffected(basinElements);
        applyTimeWindow(startTime, endTime);
        int totalUnits = affectedCount + getBasin().countComputeSteps(basinElements);
        AnalysisRunner computation = createComputation();
        computation.setFirstTotal(totalUnits);
        computation.setCurrentTime(startTime);
    }

    @Override
    public AnalysisRunner createComputation() {
        // Returns the owning analysis's run control on every call instead of building one, so all
        // status text and progress counters in this class land on one shared object.
        return getAnalysis().getRunControl();
    }

    @Override
    protected boolean doCompute() {
        // The log writer is attached to the model messages for the whole run; the finally block
        // detaches it before closing it.
        PrintWriter savedWriter = openLogWriter();
        HmsModelData modelData = getMessages();
        modelData.setWriter(savedWriter);
        DataUtil.openMessageFile(this.analysis.getDssFileName());
        // Wall-clock start, used both for the start message and for the elapsed-time report at the
        // end.
        HecTime touchy = new HecTime(0);
        try {
            touchy.setCurrent();
            long startRealTime = touchy.getTimeInMillis();
            Object[] args = new Object[]{analysisName(), DataUtil.formatDateTime(touchy, true)};
            ErrorProcessor.notifyError(15401, args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

            // State is reset and the run count set to 1 before validation, and the analysis title
            // serves as the model name until the first point replaces it with its path.
            resetState();
            setRunCount(1);
            validateTimeWindow();
            setElementName(this.analysis.buildTitle());

            prepare();

            AnalysisRunner computation = createComputation();
            computation.resetSecondCount();
            List<AnalysisPoint> analysisPoints = getAnalysis().getAnalysisPoints();
            // A null or empty point list skips the loop, but results are still flushed and the run
            // reported as successful.
            if (analysisPoints != null && !analysisPoints.isEmpty()) {
                for (AnalysisPoint point : analysisPoints) {
                    this.currentElement = point;
                    analyzeElement(point);
                    computation.incrementSecondCount();
                }
            }
            // Cleared so that parseDateTime cannot look up results under a point that has
            // finished.
            this.currentElement = null;
            this.analysis.setLastRunTime(getCurrentTime());
            storeResults();
            showStatus(Messages.getText("AN_AnalyzingDone_L"));
            computation.setSecondComplete(true);

            HecTime now = new HecTime(0);
            now.setCurrent();
            long endRealTime = now.getTimeInMillis();
            Object[] endArgs = new Object[]{analysisName(), DataUtil.formatDateTime(now, true)};
            ErrorProcessor.notifyError(15402, endArgs, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            // Elapsed whole seconds split into zero-padded minutes and seconds: 125000 ms gives
            // 125 s, then minutes 2 and seconds 125 - 120 = 5, reported as "02" and "05".
            long timeDelta = (endRealTime - startRealTime) / 1000;
            int minutes = (int) timeDelta / 60;
            long seconds = timeDelta - minutes * 60;
            String minutesText = String.format("%02d", minutes);
            String secondsText = String.format("%02d", seconds);
            Object[] timingArgs = new Object[]{minutesText, secondsText};
            report(15312, timingArgs, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

            setRunFlags(true);
            return true;
        } catch (ModelException2 modelError) {
            AnalysisRunner computation = createComputation();
            computation.setComplete(false);
            HecTime errTime = new HecTime(0);
            errTime.setCurrent();
            Object[] errorArgs = new Object[]{analysisName(), DataUtil.formatDateTime(errTime, true)};
            ErrorProcessor.notifyError(15403, errorArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            setRunFlags(false);

            if (ProjectDataRegistry.isLoaded()) {
                modelError.printStackTrace();
            }
            return false;
        } catch (Throwable oops) {
            AnalysisRunner computation = createComputation();
            computation.setComplete(false);
            if (oops instanceof OutOfMemoryError) {
                report(100, null, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            } else {
                HecTime errTime = new HecTime(0);
                errTime.setCurrent();
                Object[] errorArgs = new Object[]{analysisName(), DataUtil.formatDateTime(errTime, true)};
                ErrorProcessor.notifyError(15403, errorArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
            setRunFlags(false);

            if (ProjectDataRegistry.isLoaded()) {
                oops.printStackTrace();
            }
            return false;
        } finally {
            // Cleanup order: release the run's resources, detach then close the writer, reset the
            // message file, then close the DSS file opened before the try by the same name.
            release();
            modelData.setWriter(null);
            if (savedWriter != null) {
                savedWriter.close();
            }
            DataUtil.initMessageFile(false);
            HecDSSFileAccess.close(this.analysis.getDssFileName(), false);
        }
    }

    @Override
    public String getModelName() {
        return this.elementName;
    }

    private void setElementName(String title) {
        this.elementName = title;
    }

    /**
     * Analyzes one point; a point whose total area is unset or not above zero throws, which stops
     * all remaining points.
     */
    private void analyzeElement(AnalysisPoint point) {
        showPointStatus(point.getName());
        ParameterValue area = point.getElement().getTotalArea();
        // Example: an area of 0.0 fails this test, so error 15404 is sent and a ModelException2 is
        // thrown with the same text.
        if (area.isSet() && !(area.getValue().value() <= 0.0D)) {
            Object[] detailArgs = new Object[]{point.getElement().getName()};
            ErrorProcessor.notifyError(15407, detailArgs, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

            MetModel meteorology = getMeteorology();
            BasinModel2 basin = getBasin();
            PrecipMethod f15Freq = meteorology.getPrecipMethod();
            // Only a hypothetical storm using the frequency-grid precip method is told which point
            // it is computed for, via a BasinRef made from the analysis's basin model name and the
            // point's element name.
            if (f15Freq instanceof HypotheticalStorm &&
                    ((HypotheticalStorm) f15Freq).getPrecipMethod().equals(PrecipMethodType.PRECIP_FREQ_GRID)) {
                HypotheticalStorm f15 = (HypotheticalStorm) f15Freq;
                String dssFileName = getAnalysis().readBasinModelName();
                f15.setComputationPoint(new BasinRef(dssFileName, point.getElementName()));
            }
            // Copy of the area used for the compatibility check and the area note, so formatting
            // changes do not touch the element's own value.
            ParameterValue totalArea = new ParameterValue(area);
            HecTime execTime = this.analysis.getLastExecution();
            // The variant carries the analysis's last execution time and uses the point path as
            // output F part, keeping each point's results apart; the same path becomes the model
            // name.
            SimulationVariant variant = new SimulationVariant();
            variant.setDataVariantName("");
            variant.setDataVariantName("");
            variant.setExecutionTime(execTime);
            variant.setOutputFPart(point.getPath());
            setElementName(point.getPath());
            // The element tree rooted at the point's element is saved on the point and set as the
            // task's current elements before components are attached, because later steps read
            // them through getBasinElements.
            List<BasinElement2> basinElements = basin.getElementTree(basin.getElement(point.getName()));
            point.setSavedElements(basinElements);
            setBasinElements(basinElements);
            attachComponents();

            // Stored result times are assigned to the elements before progress totals are computed
            // for them.
            assignResults(point, basinElements);
            computeBasins(basinElements);

            // If the storm method accepts the area, the area is reported with two decimals in
            // square kilometers for unit system 2 and in square miles otherwise; if not, only
            // warning 15406 is issued and the compute continues.
            if (f15Freq.isCompatible(totalArea)) {
                Object[] areaDetailArgs = new Object[3];
                areaDetailArgs[0] = point.getName();
                ParameterValue adjustedArea = new ParameterValue(totalArea);
                adjustedArea.setDecimals(2);
                if (meteorology.getUnitSystem() == 2) {
                    areaDetailArgs[1] = adjustedArea.inSquareKm().toString();
                    areaDetailArgs[2] = "sq.km.";
                } else {
                    areaDetailArgs[1] = adjustedArea.inSquareMiles().toString();
                    areaDetailArgs[2] = "sq.mi.";
                }
                report(15405, areaDetailArgs, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            } else {
                Object[] areaWarningArgs = new Object[1];
                areaWarningArgs[0] = point.getName();
                report(15406, areaWarningArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
            showStatus(Messages.getText("AN_Analyzing_Precip_L"));
            analyzePrecip(variant);

            // The inner progress count is captured after precipitation and restored before each
            // extra basin pass, so repeated passes do not push progress past its total.
            int savedFirstCount = createComputation().getFirstCount();
            setRunCount(1);
            // Repeat the basin compute as long as the basin asks for another run
            while (true) {
                // The second pass is labeled as the unregulated compute when the basin needs
                // unregulated output; every other pass uses the generic basin label.
                if (getRunCount() == 2 && basin.isUnregulatedOutputRequired()) {
                    showStatus(Messages.getText("AN_Analyzing_Unregulated_L"));
                } else {
                    showStatus(Messages.getText("AN_Analyzing_Basin_L"));
                }
                TimeWindow window = getSpecification().getTimeSettings();
                // Fresh copies of the window times on each pass keep the specification's own times
                // from being altered by the element state setup.
                HecTime startTime = new HecTime(window.getStartTime());
                HecTime endTime = new HecTime(window.getEndTime());
                basin.initializeElementStates(basinElements, isComputeRequired(), startTime, false, variant);
                applyTimeWindow(startTime, endTime);
                basin.updateElementStates(basinElements);
                applyRunRange(variant);
                // The loop ends only here or by an exception: once the basin sets no further
                // compute flags, the point's results are stored and its saved elements cleared.
                // Otherwise the run count rises and the basin compute repeats.
                if (!basin.applyComputeFlags(basinElements)) {
                    storeElement(point);
                    point.clearSavedElements();
                    return;
                }
                incrementRunCount();
                createComputation().setFirstCount(savedFirstCount);
            }
        } else {
            Object[] areaErrorArgs = new Object[1];
            areaErrorArgs[0] = point.getElement().getName();
            ErrorProcessor.notifyError(15404, areaErrorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(ErrorProcessor.getMessage(15404, areaErrorArgs));
        }
    }

    private void analyzePrecip(SimulationVariant variant) {
        MetModel meteorology = getMeteorology();
        ComputeSpecification specification = getSpecification();
        // Only subbasins among the current elements are checked and updated.
        List<BasinElement2> elements = ElementUtils.filterByKind(getBasinElements(), ElementType.SUBBASIN);
        // Non-gridded snowmelt is an error when any subbasin passes anyFlaggedSubbasin; error
        // 15251 is reported and thrown before any precipitation work.
        if (!meteorology.getSnowmeltType().equals(SnowMethod.NONE) && !meteorology.getSnowmeltMethod().isGridded()
                && ElementUtils.anyFlaggedSubbasin(elements)) {
            Object[] snowArgs = {meteorology.name(), getBasin().name()};
            report(15251, snowArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw new ModelException2(HmsModelData.getMessage(15251, snowArgs));
        }
        // Meteorology is updated when precipitation is not gridded, temperature is not gridded, or
        // some subbasin fails the flag test. With subbasins but no precipitation method, error
        // 15252 is thrown; with no subbasins, only note 15253 is given when a precip method is
        // set.
        if (!meteorology.getPrecipMethodType().isGridded() || meteorology.hasNonGriddedTemperature() || ElementUtils.anyUnflaggedSubbasin(elements)) {
            if (elements.size() > 0) {
                if (meteorology.getPrecipMethodType().equals(PrecipMethodType.NONE_PRECIP)) {
                    Object[] precipArgs = {getBasin().name(), meteorology.name()};
                    report(15252, precipArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    throw new ModelException2(HmsModelData.getMessage(15252, precipArgs));
                }
                TimeWindow window = specification.getTimeSettings();
                applyMetWindow(window.getStartTime(), window.getEndTime());
                meteorology.updateValues(elements, isComputeRequired(), variant);
            } else if (!meteorology.getPrecipMethodType().equals(PrecipMethodType.NONE_PRECIP)) {
                Object[] rainArgs = {meteorology.name(), getBasin().name()};
                report(15253, rainArgs, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            }
        }
    }

    private void applyRunRange(SimulationVariant variant) {
        BasinModel2 basin = getBasin();
        ComputeSpecification specification = getSpecification();
        // Only flow-ratio control passes the ratio value to the basin: as subbasin offset when the
        // specification is complete and as source value when it is valid. In every other case each
        // receives the negated largest float value.
        if (specification.getControlSettings().equals(RatioType.FLOW_RATIO)) {
            if (specification.isComplete()) {
                double factor = specification.getGridSettings().getRatioValue().value();
                basin.setSubbasinOffset(factor);
            } else {
                basin.setSubbasinOffset(-3.4028234663852886E38);
            }
            if (specification.isValid()) {
                basin.setSourceValue(specification.getGridSettings().getRatioValue());
            } else {
                basin.setSourceValue(-3.4028234663852886E38);
            }
        } else {
            basin.setSubbasinOffset(-3.4028234663852886E38);
            basin.setSourceValue(-3.4028234663852886E38);
        }
        List<BasinElement2> basinElements = getBasinElements();
        basin.determineAllComputeStatus(basinElements);
        // Element compute status is determined before states are computed; a negative status
        // throws a message-less ModelException2, which doCompute treats as a failed run.
        int status = basin.computeStatesAndRun(basinElements, isComputeRequired(), variant);
        if (status < 0) {
            throw new ModelException2();
        }
    }

    protected ResultStore getDataStore5() {
        // All points share the owning analysis's result store.
        return getAnalysis().getDataStore4();
    }

    private void storeElement(AnalysisPoint point) {
        // Results are stored under the point together with the basin and the current time.
        getDataStore5().store(point, getBasin(), getCurrentTime());
    }

    @Override
    public void storeResults() {
        // Called once after all points, so stored point results are flushed together.
        getDataStore5().flush();
    }

    /**
     * Each element in the tree gets the time stored under the point's name and its own element
     * name.
     */
    protected void assignResults(AnalysisPoint point, List<BasinElement2> elements) {
        String resource = point.getName();
        ResultStore store = getDataStore5();
        for (BasinElement2 element : elements) {
            HecTime lookup = store.lookup(resource, element.getName());
            element.setResultTime(lookup);
        }
    }

    @Override
    public HecTime parseDateTime(String data) {
        // Not a text parser: the text is used as the second lookup key under the current point's
        // name, the same key shape assignResults uses.
        return getDataStore5().lookup(this.currentElement.getName(), data);
    }
}
