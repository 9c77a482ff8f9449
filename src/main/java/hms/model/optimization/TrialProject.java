/*
 * Holds one optimization trial's settings (basin and met model names, time window, target element,
 * objective statistic, search method and variables) and keeps them in a per-trial .optim text
 * file, which the name constructor reads through load and which save writes through writeReport.
 * Setters compare the new value with the old one first, and on a real change call markModified,
 * which stamps the modification time and notifies listeners. compute builds copies of the basin
 * and met models from their project proxies, limits the run to the location and the elements
 * upstream of it, and runs an OptimizationRun; saveResults then marks the trial computed, stamps
 * the execution time, may write convergence results, and saves the file. Basin and met models used
 * outside a compute are acquired lazily from proxies by the current model name and released on
 * close or before that name changes. Many accessors are aliases over a few fields, so the trial
 * can serve callers of the compute specification interface.
 */
package hms.model.optimization;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecPairedData;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.cache.ConvergenceResult;
import hms.cache.DataSet;
import hms.cache.ElementStateStore;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SpatialVariable;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.energybudget.SnowmeltMethod;
import hms.model.met.gridded.PrecipMethod;
import hms.model.objective.Objective;
import hms.model.objective.ObjectiveStatistic;
import hms.model.optimization.sampling.ChainHistory;
import hms.model.optimization.sampling.MarkovChainSearch;
import hms.model.optimization.sampling.SearchOutput;
import hms.model.project.AnalysisRunner;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeListener;
import hms.model.project.ComputeType;
import hms.model.project.OutputControlMode;
import hms.model.project.Project2;
import hms.model.project.RatioType;
import hms.model.project.SaveStateRatioSettings;
import hms.model.project.SaveTiming;
import hms.model.project.SimulationVariant;
import hms.model.project.TimeWindow;
import hms.results.TimeSeriesResultsManager;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.jdom.Element;

/**
 * An optimization trial: the parameters, objective function and search method that estimate
 * basin and meteorologic parameters from the computed flow at one element of a basin model.
 * Each trial is kept in its own .optim file of the optimization directory.
 */
public class TrialProject extends ComputeBase implements Comparable {
    /**
     * Read only by load, to log a failed read of the .optim file.
     */
    private static final Logger LOGGER = Logger.getLogger(TrialProject.class.getName());

    private String name;
    private String description;
    private String basinName;
    private String metName;
    private String locationName;
    private String outputFile;
    private String filePath;
    private String path;
    /**
     * Empty means not yet derived: getDssFileName builds the path from the trial name on first use
     * and caches it here.
     */
    private String dssFileName;
    /**
     * Empty means not yet derived; ensureLogFile fills it from the trial name and caches it, so it
     * must be blanked whenever the name changes.
     */
    private String logFileName;
    /**
     * Free text handed in by the compute; clearOutputs blanks it.
     */
    private String computeSummary;

    private HecTime startTime;
    private HecTime endTime;
    /**
     * Minutes, as setInterval names its parameter; also returned as the spatial write interval.
     */
    private int interval;

    private SearchType searchType;
    /**
     * Null while searchType is UNDEFINED, or any type setSearchType has no case for; isReady then
     * fails, which lets compute call validate on it without a null check.
     */
    private ModelContext searchMethod;
    /**
     * Null until a statistic is set or an ObjectiveFunction line is loaded; isReady requires it.
     */
    private Objective objective;
    private ObjectiveStatistic statistic;
    private ObjectiveType timeSeriesType;
    private GoalType goalType;
    private OutputControlMode outputControl;

    private List<OptimizationVariable> variables;
    private SaveStateRatioSettings settings;
    private AnalysisRunner optimizationPlan;
    /**
     * Built lazily by getConvergenceResult; clearOutputs drops it so the next access builds a
     * fresh one.
     */
    private ConvergenceResult convergenceResult;
    private ChainHistory markovSearch;
    private SearchOutput markovSearchOutput;
    private int basinIndex;
    private int metIndex;
    /**
     * Counts only together with a recorded last execution; see isComputed.
     */
    private boolean computed;
    /**
     * Acquired from the proxy named by basinName, so it has to be released through that same proxy
     * before basinName changes.
     */
    private BasinModel2 basinModel;
    private MetModel metModel;

    /**
     * Fields get their defaults first and load runs last, because load writes into them: it sets
     * dates on the existing startTime and endTime objects and appends to the variables list, so
     * these must already exist. When no .optim file can be read, the defaults stay.
     */
    public TrialProject(String name) {
        super();
        this.name = name;
        description = "";
        basinName = "";
        metName = "";
        locationName = "";
        outputFile = "";
        filePath = "";
        path = "";
        dssFileName = "";
        logFileName = "";
        computeSummary = "";
        startTime = new HecTime(10);
        endTime = new HecTime(10);
        interval = 0;
        searchType = SearchType.UNDEFINED;
        searchMethod = null;
        statistic = ObjectiveStatistic.UNSPECIFIED_OBJECTIVE_FUNCTION;
        objective = null;
        timeSeriesType = ObjectiveType.UNDEFINED;
        goalType = GoalType.MINIMIZE;
        outputControl = OutputControlMode.ALL;
        variables = new ArrayList<>();
        settings = new SaveStateRatioSettings();
        computed = false;
        load();
    }

    public TrialProject(TrialProject source, String name) {
        super(source);
        this.name = name;
        description = source.description;
        basinName = source.basinName;
        metName = source.metName;
        locationName = source.locationName;
        outputFile = source.outputFile;
        filePath = source.filePath;
        path = source.path;
        // Left blank so the copy derives its own .dss and .log paths from its new name instead of
        // sharing the source's files.
        dssFileName = "";
        logFileName = "";
        computeSummary = "";
        startTime = new HecTime(source.startTime);
        endTime = new HecTime(source.endTime);
        interval = source.interval;
        statistic = source.statistic;
        // the copy keeps the objective's transform and time window and the search's settings
        objective = (source.objective == null) ? null : Objective.newBuilder().copyFrom(source.objective).build();
        timeSeriesType = source.timeSeriesType;
        goalType = source.goalType;
        outputControl = source.outputControl;
        settings = new SaveStateRatioSettings(source.settings);
        // searchType is set to UNDEFINED first so setSearchType sees a change and builds a fresh
        // search of the source's type; when the source itself is UNDEFINED, setSearchType returns
        // at once and the copy has no search method.
        searchType = SearchType.UNDEFINED;
        searchMethod = null;
        setSearchType(source.searchType);
        // In setSearchType the old search was null, so nothing was copied there; the source's
        // settings are copied here instead.
        if (searchMethod != null && source.searchMethod != null) {
            searchMethod.copySettings(source.searchMethod);
        }
        variables = new ArrayList<>();
        // Each variable is rebuilt with this trial as its owner, so the copy's variables do not
        // refer back to the source trial.
        for (OptimizationVariable variable : source.variables) {
            variables.add(new OptimizationVariable(variable, this));
        }
        computed = false;
    }

    /**
     * @return true when the search method supports the statistic: a Markov chain search takes the sum
     *         of squared residuals alone (its validate and accept test); the other searches take any statistic
     */
    public static boolean supportsStatistic(SearchType searchType, ObjectiveStatistic statistic) {
        if (searchType == SearchType.MARKOV) {
            return statistic == ObjectiveStatistic.SUM_SQUARED_RESIDUALS;
        }
        return true;
    }

    // ------------------------------------------------------------------ names

    @Override
    public String getName() {
        return name;
    }

    public String getKey() {
        return getName();
    }

    public String getTrialName() {
        return getName();
    }

    public String getAlternativeName() {
        return getName();
    }

    /** Its callers (the searches) hand it on as the DSS file of the evaluation records: the trial's DSS file. */
    public String getProjectName() {
        return getDssFile();
    }

    public void setName(String newName) {
        // A null name or the present name does nothing, so no files are deleted and no events
        // fire.
        if (newName == null || newName.equals(name)) {
            return;
        }
        // The files named from the old name go, as an uncertainty analysis' do: an .optim file left
        // behind is read back as a trial of the old name when the project is opened again. Its results
        // are cleared under the new name: the explorer looks the trial up by the name it is told.
        clearDssFile();
        // clearDssFile had to run before this, because the .dss, .out, .log and .optim paths it
        // deletes are all derived from the current name.
        name = newName;
        // ensureLogFile, called inside clearDssFile, cached the old log path; blanking both cached
        // names makes the next lookups derive paths from the new name.
        dssFileName = "";
        logFileName = "";
        clearOutputs();
        setModifiedNow();
        notifyNameChanged(newName);
    }

    public boolean matchesName(String other) {
        // Compared through the project's collator rather than String.equals, the same ordering
        // compareTo uses.
        return DataUtil.getCollator().equals(name, other);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String text) {
        // null is treated as the empty string, and an unchanged value fires no modification event.
        if (description.equals(text == null ? "" : text)) {
            return;
        }
        description = (text == null) ? "" : text;
        markModified();
    }

    public void setLabel(String label) {
        setDescription(label);
    }

    @Override
    public ComputeType getType() {
        return ComputeType.TRIAL;
    }

    public ComputeType getComputeType() {
        return getType();
    }

    @Override
    public int compareTo(Object o) {
        // Orders trials by name under the project's collator; comparing with anything that is not
        // a TrialProject throws ClassCastException from the cast.
        return DataUtil.getCollator().compare(getName(), ((TrialProject) o).getName());
    }

    // ------------------------------------------------------------------ models

    @Override
    public String getBasinName() {
        return basinName;
    }

    public String getBasinModelName() {
        return getBasinName();
    }

    public String getTrialBasinName() {
        return getBasinName();
    }

    public String getBasinProxyName() {
        return getBasinName();
    }

    @Override
    public void setBasinName(String newName) {
        if (basinName.equals(newName == null ? "" : newName)) {
            return;
        }
        // Release must come before basinName changes, since releaseBasinModel finds the proxy by
        // the current name; done afterwards, it would release the new model's proxy and leave the
        // old acquisition held.
        releaseBasinModel();
        basinName = (newName == null) ? "" : newName;
        // The base class keeps its own basin name, so it is told the normalized value, never null.
        super.setBasinName(basinName);
        markModified();
    }

    @Override
    public void setBasin(String newName) {
        setBasinName(newName);
    }

    public String getMetName() {
        return metName;
    }

    public String getMetModelName() {
        return getMetName();
    }

    @Override
    public String getMeteorologyName() {
        return getMetName();
    }

    @Override
    public void setMetName(String newName) {
        if (metName.equals(newName == null ? "" : newName)) {
            return;
        }
        // As in setBasinName: the met model is released through the proxy of the old name before
        // the name changes.
        releaseMetModel();
        metName = (newName == null) ? "" : newName;
        super.setMetName(metName);
        markModified();
    }

    /**
     * An element of the trial's basin model renamed from oldModelName to newModelName: the
     * location and the parameters on it follow.
     */
    public void updateModel(String oldModelName, String newModelName) {
        // Only a location equal to the old name under the collator follows; for example, a
        // location Outlet with Outlet renamed to Outlet2 becomes Outlet2 and fires a modification,
        // while every variable is asked to rename its own target.
        if (DataUtil.getCollator().equals(locationName, oldModelName)) {
            setLocationName(newModelName);
        }
        variables.forEach(variable -> variable.renameTarget(oldModelName, newModelName));
    }

    public void setBasinIndex(int index) {
        basinIndex = index;
    }

    public void setMetIndex(int index) {
        metIndex = index;
    }

    /**
     * The basin model is acquired on first use and kept while the trial is open.
     */
    public BasinModel2 getBasinModel() {
        // Returns null while no proxy matches basinName, such as an empty or deleted name, and
        // nothing is cached then, so a later call tries again.
        if (basinModel == null) {
            BasinModel3 proxy = ProjectDataRegistry.getProject().getBasinProxy(basinName);
            if (proxy != null) {
                basinModel = proxy.acquireModel();
            }
        }
        return basinModel;
    }

    private void releaseBasinModel() {
        if (basinModel != null) {
            BasinModel3 proxy = ProjectDataRegistry.getProject().getBasinProxy(basinName);
            if (proxy != null) {
                proxy.release();
            }
            basinModel = null;
        }
    }

    public List<BasinElement2> getBasinElements() {
        BasinModel2 basin = getBasinModel();
        // An empty list when the basin model cannot be acquired, so callers can iterate without a
        // null check.
        return (basin == null) ? Collections.emptyList() : basin.getElements();
    }

    private MetModel getMetModel() {
        if (metModel == null) {
            MetProxy proxy = ProjectDataRegistry.getProject().getMetProxy(metName);
            if (proxy != null) {
                metModel = proxy.acquire();
            }
        }
        return metModel;
    }

    private void releaseMetModel() {
        if (metModel != null) {
            MetProxy proxy = ProjectDataRegistry.getProject().getMetProxy(metName);
            if (proxy != null) {
                proxy.release();
            }
            metModel = null;
        }
    }

    public PrecipMethod getPrecipMethod() {
        MetModel met = getMetModel();
        return (met == null) ? null : met.getPrecipMethod();
    }

    public SnowmeltMethod getSnowmeltMethod() {
        MetModel met = getMetModel();
        return (met == null) ? null : met.getSnowmeltMethod();
    }

    // ------------------------------------------------------------------ time window

    @Override
    public HecTime getStartTime() {
        return startTime;
    }

    public void setStartTime(HecTime time) {
        // An equal time is a no-op, so no modification event fires.
        if (startTime.equalTo(time)) {
            return;
        }
        startTime = new HecTime(time);
        markModified();
    }

    public HecTime getEndTime() {
        return endTime;
    }

    public void setEndTime(HecTime time) {
        if (endTime.equalTo(time)) {
            return;
        }
        endTime = new HecTime(time);
        markModified();
    }

    public String getStartDate() {
        return startTime.date(4);
    }

    public String getEndDate() {
        return endTime.date(4);
    }

    public int getInterval() {
        return interval;
    }

    public int getTimeInterval() {
        return getInterval();
    }

    public void setInterval(int minutes) {
        if (interval == minutes) {
            return;
        }
        interval = minutes;
        markModified();
    }

    public TimeWindow getTimeWindow() {
        // A new TimeWindow is built on every call from the present start, end and interval.
        return new TimeWindow(startTime, endTime, interval);
    }

    @Override
    public TimeWindow getTimeSettings() {
        return getTimeWindow();
    }

    // ------------------------------------------------------------------ objective

    public Objective getObjective() {
        return objective;
    }

    public ObjectiveStatistic getStatistic() {
        return statistic;
    }

    public void setStatistic(ObjectiveStatistic value) {
        // The same statistic is a no-op only when an objective exists; otherwise a new Objective
        // replaces the old one, so window and transform properties set on the previous objective
        // are not carried over.
        if (value == statistic && objective != null) {
            return;
        }
        statistic = value;
        objective = Objective.create(value);
        markModified();
    }

    public ObjectiveType getTimeSeriesType() {
        return timeSeriesType;
    }

    public ObjectiveType getObjectiveType() {
        return getTimeSeriesType();
    }

    public void setTimeSeriesType(ObjectiveType type) {
        if (type == timeSeriesType) {
            return;
        }
        timeSeriesType = type;
        markModified();
    }

    public GoalType getGoalType() {
        return goalType;
    }

    public void setGoalType(GoalType type) {
        if (type == goalType) {
            return;
        }
        goalType = type;
        markModified();
    }

    /**
     * @return the element whose computed series the objective function compares
     */
    public String getLocationName() {
        return locationName;
    }

    public String getTargetElementName() {
        return getLocationName();
    }

    public void setLocationName(String value) {
        if (locationName.equals(value == null ? "" : value)) {
            return;
        }
        locationName = (value == null) ? "" : value;
        markModified();
    }

    public void setUnits(String units) {
        // Without a search method the units are dropped; the trial itself does not keep them.
        if (searchMethod != null) {
            searchMethod.setUnits(units);
        }
    }

    // ------------------------------------------------------------------ search method

    public SearchType getSearchType() {
        return searchType;
    }

    /**
     * Switches the search method; a new search of the chosen type replaces the present one and
     * takes its common settings.
     */
    public void setSearchType(SearchType type) {
        // A null or unchanged type keeps the present search object and everything it holds.
        if (type == null || type == searchType) {
            return;
        }
        // Kept so the new search can take over its common settings below.
        ModelContext old = searchMethod;
        searchType = type;
        switch (type) {
            case SIMPLEX:
                searchMethod = new SimplexSearch(this);
                break;
            case DIFFERENTIALEVOLUTION:
                searchMethod = new DifferentialEvolutionSearch(this);
                break;
            case UNIVARIATE:
                searchMethod = new UnivariateSearch(this);
                break;
            case MARKOV:
                searchMethod = new MarkovChainSearch(this);
                break;
            // UNDEFINED, and any type without a case here, leaves no search method, so isReady
            // returns false until another type is chosen.
            default:
                searchMethod = null;
        }
        // Settings are copied only when both searches exist; the first search chosen after
        // UNDEFINED starts with its own defaults.
        if (old != null && searchMethod != null) {
            searchMethod.copySettings(old);
        }
        markModified();
    }

    public ModelContext getSearchMethod() {
        return searchMethod;
    }

    public ModelContext getOptimizer() {
        return getSearchMethod();
    }

    /** The compute plan its progress dialog follows, which a trial of no search method has too. */
    public AnalysisRunner getOptimization() {
        return getOptimizationPlan();
    }

    public ConvergenceResult getConvergenceResult() {
        if (convergenceResult == null) {
            convergenceResult = new ConvergenceResult(this);
        }
        return convergenceResult;
    }

    /** @return the chains of the Markov chain search of this trial. */
    public ChainHistory getMarkovSearch() {
        if (markovSearch == null) {
            markovSearch = new ChainHistory(this);
        }
        return markovSearch;
    }

    /** @return the posterior sample of the Markov chain search of this trial. */
    public SearchOutput getMarkovSearchOutput() {
        if (markovSearchOutput == null) {
            markovSearchOutput = new SearchOutput(this);
        }
        return markovSearchOutput;
    }

    // ------------------------------------------------------------------ variables

    public List<OptimizationVariable> getOptimizationVariables() {
        return variables;
    }

    public List<OptimizationVariable> getVariables() {
        return getOptimizationVariables();
    }

    /**
     * @return the variables the search changes: those not locked
     */
    public List<OptimizationVariable> getEnabledVariables() {
        // A new list on every call, in the order of the variables list; changing it does not
        // change the trial's variables.
        List<OptimizationVariable> enabled = new ArrayList<>();
        for (OptimizationVariable variable : variables) {
            if (!variable.isLocked()) {
                enabled.add(variable);
            }
        }
        return enabled;
    }

    public OptimizationVariable addVariable() {
        OptimizationVariable variable = new OptimizationVariable(this);
        // The index is the list size before the append, so with three variables the new one gets
        // index 3.
        variable.setIndex(variables.size());
        variables.add(variable);
        setModifiedNow(); // no input the open editor shows: its tabs are not read again, so their edits not yet applied stay
        for (ComputeListener listener : getListeners()) {
            if (listener instanceof OptimizationProjectAdapter) {
                ((OptimizationProjectAdapter) listener).onOptimizationEvent(null); // the explorer adds its node
            }
        }
        return variable;
    }

    public boolean removeVariable(OptimizationVariable variable) {
        // Removal uses equals on the list; the variable is disposed and listeners told only when
        // it was actually in the list.
        boolean removed = variables.remove(variable);
        if (removed) {
            variable.dispose();
            setModifiedNow(); // as addVariable: the open editor's tabs are not read again
            for (ComputeListener listener : getListeners()) {
                if (listener instanceof OptimizationProjectAdapter) {
                    ((OptimizationProjectAdapter) listener).onOptimizationStart(null); // the explorer drops its last node
                }
            }
        }
        return removed;
    }

    /**
     * @param displayName the display string of a variable's parameter, as the trial's results name
     *        it (OptimizationVariable.appendXml)
     * @return the variable, or null
     */
    public OptimizationVariable findParameter(String displayName) {
        // The first variable in list order whose parameter display string matches under the
        // collator wins; variables with no parameter yet are skipped.
        for (OptimizationVariable variable : variables) {
            ModelParameter parameter = variable.getParameter();
            if (parameter != null && DataUtil.getCollator().equals(parameter.getDisplayString(true), displayName)) {
                return variable;
            }
        }
        return null;
    }

    /**
     * @return the model parameters of the element that a variable may set; of a subbasin's loss
     *         methods only their input parameters, those their getBounds gives a range for
     */
    public List<ModelParameter> getParameters(BasinElement2 element) {
        // Only parameters that are ModelParameter instances can be set by a variable; others of
        // the element are left out.
        List<ModelParameter> list = new ArrayList<>();
        for (Parameter<?> parameter : element.getParameters()) {
            if (parameter instanceof ModelParameter) {
                list.add((ModelParameter) parameter);
            }
        }
        // For a subbasin, a parameter that belongs to a loss method's full set but not to its
        // input set is dropped; a null second loss method is skipped, and parameters of neither
        // method stay.
        if (element instanceof Subbasin subbasin) {
            for (HydrologyEvent loss : Arrays.asList(subbasin.getLossRate(), subbasin.getLossRate2())) {
                if (loss != null) {
                    list.removeIf(p -> loss.getAllParameters().contains(p) && !loss.getInputParameters().contains(p));
                }
            }
        }
        return list;
    }

    // ------------------------------------------------------------------ output and files

    public String getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(String file) {
        if (outputFile.equals(file == null ? "" : file)) {
            return;
        }
        outputFile = (file == null) ? "" : file;
        markModified();
    }

    public OutputControlMode getOutputControl() {
        return outputControl;
    }

    @Override
    public OutputControlMode getOutputType() {
        return getOutputControl();
    }

    public void setOutputControl(OutputControlMode mode) {
        if (mode == outputControl) {
            return;
        }
        outputControl = mode;
        // The output writer's selection is updated before markModified, so listeners notified
        // there see the new mode already applied.
        getOutputWriter().setSelection(outputControl);
        markModified();
    }

    public SaveStateRatioSettings getOutputControlSettings() {
        return settings;
    }

    public SaveStateRatioSettings getSettings() {
        return settings;
    }

    @Override
    public SaveStateRatioSettings getParameters() {
        return settings;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        // A path change fires no modification event and does not mark the trial modified.
        path = (value == null) ? "" : value;
    }

    public void setBasePath(String value) {
        setPath(value);
    }

    public void setFilePath(String value) {
        filePath = (value == null) ? "" : value;
    }

    public String getOptimFileName() {
        return FileUtil.withExtension(name, "optim");
    }

    private String getOptimFilePath() {
        // The path load reads and save writes, so the trial name decides which .optim file a trial
        // finds when it is built.
        return FileUtil.joinPath(DataUtil.getOptimDirectory(), getOptimFileName());
    }

    public String getBasinFileName() {
        return FileUtil.replaceUnsafeChars(basinName) + ".basin";
    }

    public String getMetFileName() {
        return FileUtil.replaceUnsafeChars(metName) + ".met";
    }

    /**
     * @return the F part of every DSS record this trial writes
     */
    public String getOptimPathname() {
        // For a name replaceUnsafeChars leaves unchanged, such as T1, the F part is TRIAL:T1.
        return "TRIAL:" + FileUtil.replaceUnsafeChars(name);
    }

    @Override
    public String getRecordPathname() {
        return getOptimPathname();
    }

    public File getDssInfo() {
        return new File(getDssFile());
    }

    public String getDssFile() {
        return getDssFileName();
    }

    @Override
    public String getDssFileName() {
        // Derived once from the optimizer directory and the name, then cached; setDssFileName with
        // null or an empty string makes the next call derive it again.
        if (dssFileName.isEmpty()) {
            dssFileName = FileUtil.joinPath(DataUtil.getOptimizerDir(), FileUtil.replaceUnsafeChars(name) + ".dss");
        }
        return dssFileName;
    }

    @Override
    public void setDssFileName(String fileName) {
        dssFileName = (fileName == null) ? "" : fileName;
    }

    /** The trial's files (.dss, .out, .log, .optim) go, as its manager's delete and a rename ask. */
    public void clearDssFile() {
        // The DSS file is closed first so it is not held open when it is deleted; each delete
        // result is ignored, so files that do not exist cause no error. The .out path is the DSS
        // path with its extension replaced.
        HecDSSFileAccess.close(getDssFile(), false);
        new File(getDssFile()).delete();
        new File(FileUtil.stripExtension(getDssFile()) + ".out").delete();
        new File(ensureLogFile()).delete();
        new File(getOptimFilePath()).delete();
    }

    public String getLogFileName() {
        return ensureLogFile();
    }

    @Override
    public String ensureLogFile() {
        if (logFileName.isEmpty()) {
            logFileName = FileUtil.joinPath(DataUtil.getOptimDirectory(), FileUtil.replaceUnsafeChars(name) + ".log");
        }
        return logFileName;
    }

    public void clearOutputs() {
        // Resets the computed state, summary, last execution and convergence cache in memory only;
        // no result files are touched.
        computed = false;
        computeSummary = "";
        clearLastExecution();
        convergenceResult = null;
    }

    // ------------------------------------------------------------------ compute

    public AnalysisRunner getOptimizationPlan() {
        // Built lazily; the name and description are copied only when the plan is first built.
        if (optimizationPlan == null) {
            optimizationPlan = new AnalysisRunner(2);
            optimizationPlan.setName(name);
            optimizationPlan.setDescription(description);
        }
        return optimizationPlan;
    }

    /**
     * Computes this trial: an optimization run on copies of its basin and met models over the
     * trial's location and the elements upstream of it.
     *
     * @return 0 on successful completion, -1 when the trial is not ready, its search method's
     *         settings are refused (reported to the message list) or the compute failed
     */
    public int compute() {
        // isReady is tested first and the || stops there when it fails, so validate is reached
        // only with a search method; any positive count from validate refuses the compute.
        if (!isReady() || searchMethod.validate(ErrorProcessor::notifyError) > 0) {
            return -1;
        }
        hms.model.Project project = ProjectDataRegistry.getProject();
        OptimizationRun run = new OptimizationRun(project, this, false);

        MetProxy metProxy = project.getMetProxy(getMetName());
        if (metProxy == null) {
            return -1;
        }
        // The proxy is loaded, its model acquired to build the MetModel the run uses, and the
        // acquisition released at once, so the proxy is not left held by the compute.
        metProxy.loadFromProject();
        MetModel metCopy = new MetModel(metProxy.acquire());
        metProxy.release();
        run.setMeteorology(metCopy);

        BasinModel3 basinProxy = project.getBasinProxy(getBasinName());
        if (basinProxy == null) {
            // Every early return after a copy is made releases the references of the copies made
            // so far.
            metCopy.releaseReferences();
            return -1;
        }
        basinProxy.loadFromProjectDirectory();
        BasinModel2 basinCopy = new BasinModel2(basinProxy.acquireModel());
        basinProxy.release();
        run.setBasin(basinCopy);
        run.setSpecification(this);

        // The location is looked up in the copy; a name not in the basin model ends the compute
        // with -1.
        BasinElement2 location = basinCopy.getElement(getLocationName());
        if (location == null) {
            metCopy.releaseReferences();
            basinCopy.releaseReferences();
            return -1;
        }
        // The run gets the elements upstream of the location, and the location element itself
        // through the second setBasin call.
        run.setBasinElements(basinCopy.getUpstreamElements(location));
        run.setBasin(location);

        // The met components find their subbasins through the pair; the run releases the copies
        // when its compute ends (Project2.release).
        hms.model.project.ProjectModels models = hms.model.project.ProjectModels.create(basinCopy, metCopy);
        boolean success;
        try {
            // try/finally detaches the model pair even when doCompute throws; in that case
            // notifyEnd is skipped and the exception leaves compute.
            success = run.doCompute();
        } finally {
            models.detach();
        }
        notifyEnd(run, success); // the trial's listeners (its open result windows, the main window) hear of the compute's end
        return success ? 0 : -1;
    }

    public SimulationVariant getVariant() {
        return toRunConfig();
    }

    @Override
    public SimulationVariant toRunConfig() {
        // Results of a run with this variant go to the trial's DSS file under its TRIAL F part,
        // tagged with the last execution time.
        SimulationVariant variant = new SimulationVariant();
        variant.setDssFileName(getDssFile());
        variant.setOutputFPart(getOptimPathname());
        variant.setExecutionTime(getLastExecution());
        return variant;
    }

    public boolean isComputed() {
        // Both are needed: load sets computed only when a last execution was read, and
        // clearLastExecution alone also makes this false.
        return computed && hasLastExecution();
    }

    public boolean hasResults() {
        return isComputed();
    }

    public boolean isResultCurrent() {
        return isComputed() && isUpToDate();
    }

    /**
     * As a run is with its control, the trial is current only while its basin and met models were
     * not modified after its last compute.
     */
    @Override
    public boolean isUpToDate() {
        // False when either proxy is missing; for example, a basin model modified at 10:00 after a
        // last execution at 09:00 makes the trial out of date.
        if (!super.isUpToDate()) {
            return false;
        }
        BasinModel3 basin = ProjectDataRegistry.getProject().getBasinProxy(basinName);
        MetProxy met = ProjectDataRegistry.getProject().getMetProxy(metName);
        return basin != null && met != null && !basin.getLastModifiedTime().greaterThan(getLastExecution())
                && !met.getLastModifiedTime().greaterThan(getLastExecution());
    }

    public boolean hasFlowResults() {
        return hasResults();
    }

    public boolean hasStageResults() {
        return hasResults();
    }

    /** The convergence statistics graph's item: only a Markov chain sampling records its convergence. */
    public boolean hasPrecipResults() {
        return new TrialResults(this).hasConvergence();
    }

    /** The objective function graph's item: as the explorer, for a search (not a sampling) with an objective. */
    public boolean hasSedimentResults() {
        return new TrialResults(this).hasObjectiveGraph();
    }

    /** The objective function summary's item: as the explorer, for a trial computed with an objective. */
    public boolean hasErosionResults() {
        return new TrialResults(this).hasObjectiveFunction();
    }

    public boolean isComputing() {
        return getRunning();
    }

    /**
     * @return true when the trial has what a compute needs: models, window, location, objective,
     *         a search method and at least one variable
     */
    public boolean isReady() {
        // Every condition must hold; the interval is not checked, so an interval of zero does not
        // block a compute.
        return !basinName.isEmpty() && !metName.isEmpty() && startTime.isDefined() && endTime.isDefined()
                && !locationName.isEmpty() && objective != null && searchMethod != null && !variables.isEmpty();
    }

    public void invalidate() {
        // Unlike clearOutputs, the compute summary and the convergence cache are kept.
        computed = false;
        clearLastExecution();
    }

    public HecTime getExecutionTime() {
        return getLastExecution();
    }

    public void setComputeSummary(String summary) {
        computeSummary = (summary == null) ? "" : summary;
    }

    public String getComputeSummary() {
        return computeSummary;
    }

    /**
     * Marks the trial computed and writes the search results (convergence record) when asked and
     * the search ran since the project was opened; else the stored results stand.
     */
    public void saveResults(boolean writeConvergence) throws IOException {
        // The one time is both the execution stamp and, through save, part of the written file.
        HecTime now = new HecTime(10);
        now.setCurrent();
        // marked computed before the execution time tells the listeners (the menus' enablers ask it)
        computed = true;
        updateLastExecution(now);
        // Expects a search method; the compute path has one, since isReady requires it.
        if (writeConvergence && searchMethod.getStatus() != OptimizationStage.UNKNOWN) {
            getConvergenceResult().writeResults();
        }
        // The .optim file is rewritten so the new execution time persists across reopening the
        // project.
        save(false);
    }

    /**
     * Appends the search, objective and variable results to the convergence results root, in the
     * form ConvergenceResult reads them back.
     */
    public void addResults(Element root) {
        if (searchMethod != null) {
            searchMethod.writeXml(root);
        }
        if (objective != null) {
            Element el = new Element("Objective");
            // Any goal other than MAXIMIZE, a null goal included, is written as Minimize, matching
            // how loadFrom reads Goal.
            el.setAttribute("goal", GoalType.MAXIMIZE.equals(goalType) ? "Maximize" : "Minimize");
            el.addContent(new Element("TargetElementName").setText(locationName));
            el.addContent(new Element("ObjectiveType").setText(timeSeriesType.toString()));
            Element function = new Element("ObjectiveFunction").setAttribute("type", statistic.toString());
            // the objective's own window, else the trial's, over which it was computed
            function.addContent(new Element("StartTime").setText(
                    (objective.getStartTime().isDefined() ? objective.getStartTime() : startTime).toString(4)));
            function.addContent(new Element("EndTime").setText(
                    (objective.getEndTime().isDefined() ? objective.getEndTime() : endTime).toString(4)));
            el.addContent(function);
            // FinalValue is written only when the search has a best value, with the search's units
            // as its attribute.
            if (searchMethod != null && searchMethod.getBestValue() != null) {
                el.addContent(new Element("FinalValue").setAttribute("units", searchMethod.getUnits())
                        .setText(Double.toString(searchMethod.getBestValue().value())));
            }
            // a search stopped before it converged has no best value, but its evaluations stand, as its variables' do
            if (searchMethod != null) {
                HecPairedData evaluations = searchMethod.getPairedData("EVALUATION");
                Element record = new Element("EvaluationValueRecord");
                record.addContent(new Element("DssFileName").setText(evaluations.DSSFileName()));
                record.addContent(new Element("DssPathname").setText(evaluations.pathname()));
                el.addContent(record);
            }
            root.addContent(el);
        }
        // the Markov search writes its variables in its own Search element, read back as its samples
        if (searchType != SearchType.MARKOV) {
            for (OptimizationVariable variable : variables) {
                variable.appendXml(root);
            }
        }
    }

    public void markModified() {
        setModifiedNow();
        notifyInputChanged();
    }

    public void notifyModified(Object source) {
        markModified();
    }

    // ------------------------------------------------------------------ file

    /**
     * Reads the .optim file of this trial, if there is one.
     */
    private void load() {
        File file;
        // When the path cannot be built, such as with no optimization directory available, the
        // trial keeps its defaults.
        try {
            file = new File(getOptimFilePath());
        } catch (RuntimeException e) {
            return;
        }
        // A missing or unreadable file is the ordinary case for a new trial: defaults stay.
        if (!file.canRead()) {
            return;
        }
        List<ParsedLine> lines = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            List<ParsedLine> block = new ArrayList<>();
            // Blocks are read until readParsedLines returns zero or less, and every block is
            // gathered before any line is applied.
            while (FileUtil.readParsedLines(br, block, false, false) > 0) {
                lines.addAll(block);
            }
        } catch (IOException e) {
            // On a read error nothing is applied, not even the lines already read.
            LOGGER.log(Level.WARNING, e, e::getMessage);
            return;
        }
        loadFrom(lines);
    }

    /**
     * Takes the trial settings, search method, objective and variables from the lines of an .optim
     * file.
     */
    public void loadFrom(List<ParsedLine> lines) {
        // One pass over the lines; lines already marked used are skipped, so a line marked by a
        // reader handed the rest of the list is not taken again here.
        for (int i = 0; i < lines.size(); i++) {
            ParsedLine line = lines.get(i);
            if (line.used) {
                continue;
            }
            String key = line.key;
            String value = line.value;
            if (key.equalsIgnoreCase("TrialName") || key.equalsIgnoreCase("OptimizationAnalysis")) {
                line.used = true;
            } else if (key.equalsIgnoreCase("Description")) {
                description = value;
                line.used = true;
            } else if (key.equalsIgnoreCase("BasinModelName")) {
                basinName = value;
                super.setBasinName(value);
                line.used = true;
            } else if (key.equalsIgnoreCase("MetModelName")) {
                metName = value;
                super.setMetName(value);
                line.used = true;
            } else if (key.equalsIgnoreCase("StartDate")) {
                // Date and time go separately into the same HecTime, so StartDate and StartTime
                // may come in either order.
                startTime.setDate(value);
                line.used = true;
            } else if (key.equalsIgnoreCase("StartTime")) {
                startTime.setTime(value);
                line.used = true;
            } else if (key.equalsIgnoreCase("EndDate")) {
                endTime.setDate(value);
                line.used = true;
            } else if (key.equalsIgnoreCase("EndTime")) {
                endTime.setTime(value);
                line.used = true;
            } else if (key.equalsIgnoreCase("TimeInterval")) {
                // A value that is not an integer throws NumberFormatException out of loadFrom, and
                // through load out of the constructor.
                interval = Integer.parseInt(value.trim());
                line.used = true;
            } else if (key.equalsIgnoreCase("OutputFile")) {
                outputFile = value;
                line.used = true;
            } else if (key.equalsIgnoreCase("OutputControl")) {
                // A value matching no mode leaves the present output control unchanged.
                for (OutputControlMode mode : OutputControlMode.values()) {
                    if (mode.toString().equalsIgnoreCase(value)) {
                        outputControl = mode;
                    }
                }
                line.used = true;
            } else if (key.equalsIgnoreCase("Location")) {
                locationName = value;
                line.used = true;
            } else if (key.equalsIgnoreCase("ObjectiveType")) {
                for (ObjectiveType type : ObjectiveType.values()) {
                    if (type.toString().equalsIgnoreCase(value)) {
                        timeSeriesType = type;
                    }
                }
                line.used = true;
            } else if (key.equalsIgnoreCase("Goal")) {
                // Any value other than Maximize, ignoring case, gives MINIMIZE.
                goalType = value.equalsIgnoreCase("Maximize") ? GoalType.MAXIMIZE : GoalType.MINIMIZE;
                line.used = true;
            } else if (key.equalsIgnoreCase("ObjectiveFunction")) {
                // A statistic name matching nothing leaves statistic and objective as they were,
                // and any existing objective still reads the following properties.
                for (ObjectiveStatistic stat : ObjectiveStatistic.values()) {
                    if (stat.toString().equalsIgnoreCase(value)) {
                        statistic = stat;
                        objective = Objective.create(stat);
                    }
                }
                line.used = true;
                if (objective != null) {
                    objective.readProperties(lines.subList(i + 1, lines.size()));
                }
            } else if (key.equalsIgnoreCase("SearchMethod")) {
                // When the file's type equals the present one, setSearchType keeps the existing
                // search, which then loads the records itself.
                setSearchType(SearchType.fromInternalName(value));
                line.used = true;
                if (searchMethod != null) {
                    searchMethod.loadRecords(lines.subList(i + 1, lines.size()));
                }
            } else if (key.equalsIgnoreCase("OptimizationVariable")) {
                line.used = true;
                OptimizationVariable variable = new OptimizationVariable(this);
                variable.loadFrom(lines.subList(i + 1, lines.size()));
                // Variables are numbered in the order their blocks appear in the file.
                variable.setIndex(variables.size());
                variables.add(variable);
            } else if (key.equalsIgnoreCase("LastExecutionDate") || key.equalsIgnoreCase("LastExecutionTime")
                    || key.equalsIgnoreCase("LastModifiedDate") || key.equalsIgnoreCase("LastModifiedTime")) {
                // read below by readTimeProperties
            }
        }
        // Applied after the loop over the whole list, so time stamps anywhere in the file are
        // found.
        applyProperties(lines);
        readTimeProperties(lines);
        // A trial counts as computed only when a last execution time was read from the file.
        computed = hasLastExecution();
    }

    /**
     * Writes the .optim file of this trial.
     *
     * @param saveAsNew true when saving into a new project directory
     * @return zero if successful
     */
    public int save(boolean saveAsNew) throws IOException {
        String fileName = getOptimFilePath();
        // FileWriter replaces any existing .optim file; saveAsNew is not read here.
        try (PrintWriter out = new PrintWriter(new FileWriter(fileName))) {
            writeReport(out);
        } catch (IOException e) {
            // The failure is reported to the display list and then rethrown, so callers see both;
            // without an exception the return is always 0.
            ErrorProcessor.notifyError(16605, new Object[]{fileName},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw e;
        }
        return 0;
    }

    private void writeReport(PrintWriter out) {
        out.println("Trial Name: " + name);
        if (!description.isEmpty()) {
            out.println("     Description: " + description);
        }
        printTimes(out);
        out.println("     Basin Model Name: " + basinName);
        out.println("     Met Model Name: " + metName);
        // Undefined times are left out, so reading the file back leaves the default times.
        if (startTime.isDefined()) {
            out.println("     Start Date: " + startTime.date(4));
            out.println("     Start Time: " + startTime.getTime(false));
        }
        if (endTime.isDefined()) {
            out.println("     End Date: " + endTime.date(4));
            out.println("     End Time: " + endTime.getTime(false));
        }
        out.println("     Time Interval: " + interval);
        if (!outputFile.isEmpty()) {
            out.println("     Output File: " + outputFile);
        }
        out.println("     Output Control: " + outputControl);
        out.println("     Location: " + locationName);
        out.println("     Objective Type: " + timeSeriesType);
        out.println("     Goal: " + (goalType == GoalType.MAXIMIZE ? "Maximize" : "Minimize"));
        getOutputWriter().writeResults(out);
        // End: closes the trial block; the objective, search and variable blocks follow it as
        // separate sections.
        out.println("End:");
        if (objective != null) {
            objective.writeReport(out);
        }
        if (searchMethod != null) {
            out.println();
            out.println("Search Method: " + searchType);
            searchMethod.writeReport(out);
        }
        for (OptimizationVariable variable : variables) {
            variable.writeReport(out);
        }
    }

    // ------------------------------------------------------------------ compute specification

    @Override
    public void close() {
        // After close, the next getBasinModel or getMetModel call acquires the model again from
        // its proxy.
        HecDSSFileAccess.close(getDssFile(), false);
        releaseBasinModel();
        releaseMetModel();
    }

    @Override
    public RatioType getControlSettings() {
        return settings.getRatioType();
    }

    @Override
    public ParameterValue getGridSettings() {
        return settings.getRatio();
    }

    @Override
    public boolean isComplete() {
        return isComputed();
    }

    @Override
    public boolean isValid() {
        return isReady();
    }

    @Override
    public HecTime getLastRunTime() {
        return getLastExecution();
    }

    @Override
    public void setLastRunTime(HecTime time) {
        setLastExecution(time);
    }

    @Override
    public boolean isDisabled() {
        return !enabled;
    }

    @Override
    public String getComputeName() {
        return getName();
    }

    @Override
    public String getModelName() {
        return getBasinName();
    }

    @Override
    public String getOutputName() {
        return getOutputFile();
    }

    @Override
    public boolean isRunnable() {
        return isReady();
    }

    @Override
    public SaveTiming getSaveTiming() {
        return settings.getSaveStateType();
    }

    @Override
    public String getDataVariantName() {
        return "";
    }

    @Override
    public ElementStateStore getStateStore() {
        // The convergence result, built on first access, serves as the state store.
        return getConvergenceResult();
    }

    @Override
    public boolean isSaveSpatialResults() {
        // A trial keeps no spatial results; the spatial result methods below return null.
        return false;
    }

    @Override
    public DataSet createSpatialResults(Project2 project) {
        return null;
    }

    @Override
    public DataSet getOrCreateSpatialResults(Project2 project) {
        return null;
    }

    @Override
    public DataSet getSpatialResults() {
        return null;
    }

    @Override
    public Collection<SpatialVariable> getSpatialVariables() {
        return getDataSets();
    }

    @Override
    public int getSpatialWriteInterval() {
        // The spatial write interval is simply the trial's time interval.
        return interval;
    }

    @Override
    public TimeSeriesResultsManager getOutputWriter() {
        return getDataExport();
    }

    @Override
    public boolean matchesParameter(SeriesKind kind, String className) {
        return matchesSpec(kind, className);
    }
}
