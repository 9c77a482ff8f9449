/*
 * Drives a basin model's time-stepped compute. On each step until the project's end time, it first
 * computes the subbasin cells (met values, preparation, then the precipitation step, serially or
 * on the common fork/join pool) and writes their spatial results. It then computes the routed
 * network elements as parallel tasks. Registered ComputeListeners hear when each step begins and
 * ends, and an optional AnalysisRunner gets the time and a count increment after every finished
 * step. A negative status from either phase posts a message and ends the run with -1; after the
 * loop, elements still NOT_COMPUTED get post-processing.
 */
package hms.model.basin;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.model.Identifiable;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SpatialVariable;
import hms.model.met.MetModel;
import hms.model.project.AnalysisRunner;
import hms.model.project.Project2;
import hms.util.FileUtil;
import hms.util.TimeConverter;
import hms.util.Timer2;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ForkJoinPool;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ComputeRunner {
    private static final Logger log = Logger.getLogger(ComputeRunner.class.getName());
    private final BasinModel2 basin;
    /**
     * Guarded by synchronizing on the list itself; notification walks a copy from
     * snapshotListeners, so adding or removing listeners during a step does not disturb it.
     */
    private final List<ComputeListener> listeners;
    /**
     * Null unless setProjectListener was called; notifyTimeEnd skips it when null.
     */
    private AnalysisRunner projectListener;
    /**
     * Both timers accumulate over a whole run: reset at the start of runCompute, then started and
     * stopped around each step's cell and network work.
     */
    private final Timer2 excessTimer;
    private final Timer2 networkTimer;

    public ComputeRunner(BasinModel2 basin) {
        this.excessTimer = new Timer2("compute excess");
        this.networkTimer = new Timer2("compute network");
        this.basin = basin;
        this.listeners = new ArrayList<>();
        this.projectListener = null;
    }

    protected void addListener(ComputeListener l) {
        synchronized(this.listeners) {
            this.listeners.add(l);
        }
    }

    protected void removeListener(ComputeListener l) {
        synchronized(this.listeners) {
            this.listeners.remove(l);
        }
    }

    /**
     * All parallel work here goes to the JVM-wide common pool, shared with any other code that
     * uses it.
     */
    private static ForkJoinPool sharedPool() {
        return ForkJoinPool.commonPool();
    }

    /**
     * Returns the last status from computeNodes (0 if no step ran) or -1 when a step's cells or
     * nodes fail; a ModelException2 from either phase is logged, reported and rethrown. Entries of
     * basinComputedElements are cast to ComputedBasin in computeNodes.
     */
    public int runCompute(List<BasinElement2> basinElements, List<BasinElement2> basinComputedElements, String routingStructureName) {
        int computeStatus = 0;
        Project2 projectInfo = this.getProject();
        LocalDateTime endTime = projectInfo.getEndTime().getLocalDateTime();
        TimeStep step = TimeStep.of(projectInfo);
        this.excessTimer.reset();
        this.networkTimer.reset();
        List<Subbasin> filterForSubBasins = new ArrayList<>();

        // Only Subbasin instances take part in the cell phase; other elements are only given time
        // steps, reset and post-processed.
        for (BasinElement2 element : basinElements) {
            if (element instanceof Subbasin subbasin) {
                filterForSubBasins.add(subbasin);
            }
        }

        // resultsList gathers the selected subbasins' spatial variables once, before the loop, and
        // is stored after every step's cell phase.
        List<Subbasin> computeList = this.filterByState(filterForSubBasins, routingStructureName);
        List<SpatialVariable> resultsList = new ArrayList<>();

        for (Subbasin subbasin : computeList) {
            resultsList.addAll(subbasin.getSpatialVariables());
        }

        // Elements get the first step before the loop; inside it they get the step again only when
        // its date changes, e.g. once per day with hourly steps.
        for (BasinElement2 element : basinElements) {
            element.setTimeStep(step);
        }

        LocalDate previousDate = step.getDate();

        // The test is on the step's start, so a last step that starts before endTime still runs
        // even if it ends after it.
        while(step.getStartTime().isBefore(endTime)) {
            HecTime startTime = TimeConverter.toHecTimeUtc(step.getStartTime());
            HecTime currentTime = TimeConverter.toHecTimeUtc(step.getEndTime());
            if (!previousDate.equals(step.getDate())) {
                for (BasinElement2 element : basinElements) {
                    element.setTimeStep(step);
                }

                previousDate = step.getDate();
            }

            // The project hears the step's start time before element step state is reset and
            // listeners are told the step has begun.
            projectInfo.onTimeChanged(startTime);
            this.notifyTimeStep(basinElements, step);

            try {
                computeStatus = this.computeCells(computeList, step);
                // Skipped when no selected subbasin has spatial variables; otherwise each writes
                // its values for this step before they are stored together.
                if (!resultsList.isEmpty()) {
                    for (Subbasin subbasin : computeList) {
                        subbasin.writeSpatialVariables(step);
                    }

                    this.storeResults(resultsList);
                }
            } catch (ModelException2 ex) {
                log.log(Level.WARNING, ex, ex::getMessage);
                // Cell-phase failures are reported with code 45850 and the step label; node-phase
                // failures below use 45851 and the step's end time.
                this.postMessage(45850, new Object[]{step.getLabel()}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                throw ex;
            }

            if (computeStatus < 0) {
                this.postMessage(45850, new Object[]{step.getLabel()}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                return -1;
            }

            try {
                computeStatus = this.computeNodes(basinComputedElements, step);
            } catch (ModelException2 ex) {
                log.log(Level.WARNING, ex, ex::getMessage);
                this.postMessage(45851, new Object[]{currentTime.dateAndTime()}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                throw ex;
            }

            if (computeStatus < 0) {
                this.postMessage(45851, new Object[]{currentTime.dateAndTime()}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                return -1;
            }

            // Listeners and the project listener hear about a step only after both phases
            // succeeded.
            this.notifyTimeEnd(currentTime);
            step = step.next();
        }

        if (ProjectDataRegistry.isLoaded()) {
            this.excessTimer.printIfDebug();
            this.networkTimer.printIfDebug();
        }

        Timer2 finishTimer = new Timer2("finish compute");
        finishTimer.start();
        // Post-processing runs once, after the last step; above 2000 elements the same work is
        // split by CellInitTask, whose leaf size matches this threshold.
        if (basinElements.size() <= 2000) {
            for (BasinElement2 element : basinElements) {
                if (element.getComputeStatus() == BasinDataType.NOT_COMPUTED) {
                    element.runPostProcessing();
                }
            }
        } else {
            CellInitTask initTask = new CellInitTask(basinElements, 0, basinElements.size());
            sharedPool().invoke(initTask);
        }

        finishTimer.stop();
        if (ProjectDataRegistry.isLoaded()) {
            finishTimer.printIfDebug();
        }

        return computeStatus;
    }

    private void postMessage(int i, Object[] objects, ErrorLevel note, ErrorDestination displaylist) {
        this.getProject().report(i, objects, note, displaylist);
    }

    /**
     * A negative prepare code is returned as is. Otherwise the serial path returns the first
     * nonzero precipitation code at once; when every cell succeeds, or the parallel path
     * completes, the result is -1 if hasErrors reports errors and 0 if not.
     */
    private int computeCells(List<Subbasin> cellList, TimeStep step) {
        int errorCode = this.prepareCells(cellList, step);
        if (errorCode >= 0) {
            this.excessTimer.start();
            // Ten or fewer cells run serially; GridCellCalcTask uses the same leaf size of 10, so
            // it splits only longer lists.
            if (cellList.size() <= 10) {
                for (Subbasin subbasin : cellList) {
                    errorCode = subbasin.computePrecipStep(step);
                    if (errorCode != 0) {
                        return errorCode;
                    }
                }
            } else {
                GridCellCalcTask task = new GridCellCalcTask(cellList, 0, cellList.size(), step);
                sharedPool().invoke(task);
            }

            this.excessTimer.stop();
            if (this.hasErrors()) {
                errorCode = -1;
            } else {
                errorCode = 0;
            }
        }

        return errorCode;
    }


    /**
     * Each node becomes a ComputeTask submitted to the common pool at once, so a step's nodes may
     * run concurrently; they are then joined in list order.
     */
    private int computeNodes(List<BasinElement2> childNodes, TimeStep step) {
        int result = 0;
        this.networkTimer.start();
        Collection<ComputeTask> tasks = new ArrayList<>();
        for (BasinElement2 computedBasinNode : childNodes) {
            try {
                ComputeTask task = new ComputeTask((ComputedBasin) computedBasinNode, step);
                tasks.add(task);
                sharedPool().execute(task);
            } catch (ClassCastException ex) {
                log.log(Level.WARNING, ex, ex::getMessage);
                if(computedBasinNode.getComputeStatus().equals(BasinDataType.FAILED)){
                    result = -1;
                    break;
                }
            }
        }
        // Joining stops at the first task whose raw result is FAILED, giving -1; hasErrors is
        // checked only when every task succeeded.
        if (result == 0) {
            for (ComputeTask task : tasks) {
                task.join();
                if (task.getRawResult().equals(BasinDataType.FAILED)) {
                    result = -1;
                    break;
                }
            }
            if (result == 0) {
                this.networkTimer.stop();
                if (this.hasErrors()) {
                    result = -1;
                }
            }
        }
        return result;
    }

    /**
     * True when the project's consumeNotePending call returns true or Identifiable.isReadOnly()
     * holds; in either case message 45852 is posted.
     */
    private boolean hasErrors() {
        boolean result = this.getProject().consumeNotePending();
        if (!result) {
            result = Identifiable.isReadOnly();
        }

        if (result) {
            this.postMessage(45852, new Object[0], ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
        }

        return result;
    }

    private int prepareCells(List<Subbasin> gridCellList, TimeStep step) {
        // Met values for every cell are computed before any cell's beforeCompute; a negative code
        // stops the preparation there.
        int errorCode = this.getMetModel().computeValues(gridCellList, step);
        if (errorCode < 0) {
            return errorCode;
        }

        for (Subbasin subbasin : gridCellList) {
            subbasin.beforeCompute(step);
            if (errorCode < 0) {
                return errorCode;
            }
        }
        return errorCode;
    }

    private MetModel getMetModel() {
        return this.getBasinModel().getRun().getMetModel();
    }

    private BasinModel2 getBasinModel() {
        return this.basin;
    }

    private Project2 getProject() {
        return this.getBasinModel().getRun();
    }

    /**
     * Only subbasins with the TWO_D_DIFFUSION_WAVE transform are named to the 2D solver; sediment
     * setup is added when at least one of them also uses TWO_D_ST erosion.
     */
    protected void prepareGridCells(List<Subbasin> gridCells) {
        Timer2 timer = new Timer2("prepare grid cells");
        timer.start();
        List<String> listOfSubBasinsNames = new ArrayList<>();
        boolean is2DSedimentUsed = false;
        for (Subbasin subbasin : gridCells) {
            if (subbasin.getTransformMethod().equals(TransformMethod.TWO_D_DIFFUSION_WAVE)) {
                listOfSubBasinsNames.add(subbasin.getName());
                if (subbasin.getErosionMethodType().equals(ErosionMethodType.TWO_D_ST)) {
                    is2DSedimentUsed = true;
                }
            }
        }
        this.start2DLog(listOfSubBasinsNames, is2DSedimentUsed);
        timer.stop();
        timer.printIfDebug();
    }

    private void start2DLog(List<String> subbasinNames, boolean is2DSedimentUsed) {
        // With no 2D subbasins the solver bridge is left untouched.
        if (subbasinNames.size() > 0) {
            String[] cells2DNames = subbasinNames.toArray(new String[0]);
            Project2 project = this.getProject();
            String projectName = project.getSpecification().getName();
            SolverBridge bridge2D = SolverBridge.getInstance();
            bridge2D.setListener(project);
            // The log file goes in the loaded project's directory, named from the project name
            // with a _2D.log suffix.
            bridge2D.setLogFile(FileUtil.joinPath(ProjectDataRegistry.getProject().projectDirectory(), FileUtil.buildSafeFileName(projectName, "_2D.log")));
            bridge2D.setUnitSystem2(this.getBasinModel().getUnitSystem());
            bridge2D.setupFlow(cells2DNames);
            // Sediment setup uses the same cell names and comes after flow setup.
            if (is2DSedimentUsed) {
                bridge2D.setupSediment(cells2DNames);
                bridge2D.setSedimentProperties2(this.getBasinModel().getSedimentRouting());
            }
        }
    }

    protected void setRunning(boolean running) {
    }

    private List<Subbasin> filterByState(List<Subbasin> allGridCells, String routingPath) {
        List<Subbasin> result = new ArrayList<>();

        HecTime projExec = this.getBasinModel().getRun().getExecutionTime();

        if (projExec == null || !projExec.isDefined()) {
            // No recorded execution time: every subbasin is computed
            result.addAll(allGridCells);
        } else {
            // Only process cells that are pending compute.
            for (Subbasin cell : allGridCells) {
                // Once an execution time is recorded, a cell with any other status, such as one
                // already computed, is left out of every step.
                BasinDataType status = cell.getComputeStatus();
                if (status == BasinDataType.NOT_COMPUTED) {
                    result.add(cell);
                }
            }
        }
        return result;
    }


    private void storeResults(Collection<SpatialVariable> resultsList) {
        if (resultsList.isEmpty()) {
            return;
        }

        this.getProject().getStorageTask().writeRecords(resultsList);
    }

    /**
     * The copy is taken under the lock so listener callbacks run without holding it.
     */
    private List<ComputeListener> snapshotListeners() {
        synchronized(this.listeners) {
            return new ArrayList<>(this.listeners);
        }
    }

    private void notifyTimeStep(List<BasinElement2> basinElements, TimeStep step) {
        for (BasinElement2 element : basinElements) {
            // Every element's per-step state is reset before listeners are told the step has
            // begun.
            element.resetStep();
        }

        for (ComputeListener listener : this.snapshotListeners()) {
            listener.beginStep(step);
        }

    }

    private void notifyTimeEnd(HecTime currentTime) {
        for (ComputeListener listener : this.snapshotListeners()) {
            listener.endStep(currentTime);
        }

        if (this.projectListener != null) {
            this.projectListener.setCurrentTime(currentTime);
            this.projectListener.incrementFirstCount();
        }
    }

    public void setProjectListener(AnalysisRunner listener) {
        this.projectListener = listener;
    }

    public void clearProjectListener() {
        this.projectListener = null;
    }

    public int getTimeStepCount() {
        return this.getProject().getStepCount();
    }
}
