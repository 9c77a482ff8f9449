/*
 * Holds the settings of one uncertainty analysis, reads them from and writes them to its .mca
 * file, and runs its realizations. The constructor sets defaults and then calls load, so values
 * found in the file replace them. The basin and met models are acquired lazily through project
 * proxies and released when their names change. The runner, the model set, the log name and the
 * DSS name are also created on first use, and the file names are derived from the analysis name.
 * getCount validates the parameters, computes each realization on new copies of the basin and met
 * models, and then writes the parameter values and the statistics.
 */
package hms.model.montecarlo;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.cache.DataSet;
import hms.cache.ElementStateStore;
import hms.cache.ModelSet;
import hms.model.Parameter;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SpatialVariable;
import hms.model.met.MetComponentBase;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.AnalysisRunner;
import hms.model.project.ComputeSpecParameter;
import hms.model.project.ComputeSpecification;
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
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An uncertainty (Monte Carlo) analysis: for each chosen parameter a sampling method draws one
 * value per realization; each realization is computed as a simulation of the basin and met
 * models over the time window. Each analysis is kept in its own .mca file of the Monte Carlo
 * directory.
 */
public class MonteCarloAnalysis extends SamplingContext implements Comparable {

    /**
     * Used only by load, to log a read failure of the .mca file.
     */
    static final Logger LOGGER = Logger.getLogger(MonteCarloAnalysis.class.getName());

    private String name;
    private String description;
    private String basinName;
    private String metName;
    private String outputFile;
    private String dataFile;
    private String logFile;
    private String path;
    private String filepathSeparator;
    /**
     * Empty means the name has not been derived yet; getDssFileName builds it from the analysis
     * name on first use, and setName empties it so it follows a rename.
     */
    private String dssFileName;
    private String units = "";

    /**
     * isValid requires both times to be defined, and save writes the date and time lines only for
     * a defined time.
     */
    private HecTime startTime;
    private HecTime endTime;
    /**
     * The interval in minutes. IntervalTable reports "Unknown" when it is zero or negative, and
     * getSpatialWriteInterval returns it unchanged.
     */
    private int interval;
    /**
     * The constructor defaults it to the current time in milliseconds. setSeed keeps it and the
     * sampler in step.
     */
    private long seed;
    /**
     * Kept as parameter text. getCount truncates it to a whole count and refuses NaN or anything
     * below one.
     */
    private ParameterValue realizations;
    private int batchSize;
    /**
     * The number of realizations that finished in the last compute. It is reset to zero at the
     * start of getCount and by clear, and hasResults requires it to be above zero.
     */
    private int completedCount;
    private OutputControlMode outputControlMode;

    private List<MonteCarloParameter> parameters;
    private List<Element2> outputElements;
    private SaveStateRatioSettings settings;
    private RandomValueGenerator sampler;
    /**
     * Created by getRunner on first use; every compute after that reuses it.
     */
    private AnalysisRunner runner;
    /**
     * Acquired through the basin proxy by getBasinModel. setBasinName releases the proxy only when
     * this field is set.
     */
    private BasinModel2 basinModel;
    private MetModel metModel;
    /**
     * Created on first use by the synchronized getModelSet.
     */
    private ModelSet modelSet;

    public MonteCarloAnalysis(String name) {
        super();
        // The name is set before load runs at the end, because getMcaFilePath builds the file path
        // from it.
        this.name = name;
        description = "";
        basinName = "";
        metName = "";
        outputFile = "";
        dataFile = "";
        logFile = "";
        path = "";
        filepathSeparator = File.separator;
        dssFileName = "";
        startTime = new HecTime(10);
        endTime = new HecTime(10);
        interval = 0;
        seed = System.currentTimeMillis();
        realizations = new ParameterValue();
        batchSize = 1;
        completedCount = 0;
        outputControlMode = OutputControlMode.ALL;
        parameters = new ArrayList<>();
        outputElements = new ArrayList<>();
        settings = new SaveStateRatioSettings();
        sampler = new RandomValueGenerator();
        // The sampler must exist before load, because a Seed line in the file calls setSeed, which
        // reseeds it.
        sampler.setSeed(seed);
        // Loading last lets every key found in the file override the defaults above. A missing
        // file leaves the defaults as they are.
        load();
    }

    /**
     * Copies the settings of another analysis under a new name. File names, the log and completed
     * results are not copied, so the copy derives its own files from its new name and starts with
     * no results. load is not called.
     */
    public MonteCarloAnalysis(MonteCarloAnalysis source, String name) {
        super(source);
        this.name = name;
        description = source.description;
        basinName = source.basinName;
        metName = source.metName;
        outputFile = "";
        dataFile = "";
        logFile = "";
        path = source.path;
        filepathSeparator = source.filepathSeparator;
        dssFileName = "";
        startTime = new HecTime(source.startTime);
        endTime = new HecTime(source.endTime);
        interval = source.interval;
        // The same seed gives the copy's sampler the same starting state as a fresh sampler of the
        // source.
        seed = source.seed;
        realizations = new ParameterValue(source.realizations);
        batchSize = source.batchSize;
        completedCount = 0;
        outputControlMode = source.outputControlMode;
        settings = new SaveStateRatioSettings(source.settings);
        sampler = new RandomValueGenerator();
        sampler.setSeed(seed);
        parameters = new ArrayList<>();
        // Each copied parameter and output element is owned by this analysis, so their change
        // notices reach the copy and not the source.
        for (MonteCarloParameter parameter : source.parameters) {
            parameters.add(new MonteCarloParameter(parameter, this));
        }
        outputElements = new ArrayList<>();
        for (Element2 element : source.outputElements) {
            outputElements.add(new Element2(element, this));
        }
    }

    // ------------------------------------------------------------------ names

    @Override
    public String getName() {
        return name;
    }

    public void setName(String newName) {
        // A null or unchanged name does nothing, so no files are deleted.
        if (newName == null || newName.equals(name)) {
            return;
        }
        // The files named from the old name go, as a frequency analysis' do: a .mca file left
        // behind is read back as an analysis of the old name when the project is opened again.
        deleteFiles();
        // deleteFiles runs while the old name is still set, because every file path it deletes is
        // derived from the name.
        clear();
        name = newName;
        // Emptied so that getDssFileName and ensureLogFile derive the new paths from the new name
        // on their next call.
        dssFileName = "";
        logFile = "";
        setModifiedNow();
        notifyNameChanged(newName);
    }

    public String getDescription() {
        return description;
    }

    public String getAnalysisDescription() {
        return getDescription();
    }

    public void setDescription(String text) {
        // A null text is stored as empty. save then leaves out the Description line.
        description = (text == null) ? "" : text;
        fireChanged(null);
    }

    public void setLabel(String label) {
        setDescription(label);
    }

    @Override
    public ComputeType getType() {
        return ComputeType.MONTE_CARLO;
    }

    public ComputeType getComputeType() {
        return getType();
    }

    @Override
    public int compareTo(Object o) {
        // Orders analyses by name with the project's collator. Any other kind of object fails the
        // cast with a ClassCastException.
        return compareOrder((MonteCarloAnalysis) o);
    }

    public int compareOrder(MonteCarloAnalysis other) {
        return DataUtil.getCollator().compare(getName(), other.getName());
    }

    // ------------------------------------------------------------------ models

    @Override
    public String getBasinName() {
        return basinName;
    }

    public String getBasinModelName() {
        return getBasinName();
    }

    @Override
    public void setBasinName(String newName) {
        // The release is looked up under the old basinName before it is overwritten, and only when
        // getBasinModel had acquired a model, so each acquire is matched by one release.
        if (basinModel != null) {
            BasinModel3 proxy = ProjectDataRegistry.getProject().getBasinProxy(basinName);
            if (proxy != null) {
                proxy.release();
            }
        }
        basinName = (newName == null) ? "" : newName;
        // Dropped so that the next getBasinModel acquires the model of the new name.
        basinModel = null;
        super.setBasinName(basinName);
        fireChanged(null);
    }

    public void setBasinModelName(String newName) {
        setBasinName(newName);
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
        // The same pairing as setBasinName: the proxy of the old met name is released only if its
        // model was acquired.
        if (metModel != null) {
            MetProxy proxy = ProjectDataRegistry.getProject().getMetProxy(metName);
            if (proxy != null) {
                proxy.release();
            }
        }
        metName = (newName == null) ? "" : newName;
        metModel = null;
        super.setMetName(metName);
        fireChanged(null);
    }

    public void setMetModelName(String newName) {
        setMetName(newName);
    }

    /**
     * A basin element renamed from oldName to newName: the parameters that sample it follow.
     */
    public void renameBasinEntry(String oldName, String newName) {
        // Parameters are renamed first, and then the output element of the old name, found with
        // the collator, takes the new name. Both lists follow the basin.
        for (MonteCarloParameter parameter : parameters) {
            parameter.renameTarget(oldName, newName);
        }
        Element2 element = findElement(oldName);
        if (element != null) {
            element.setName(newName);
        }
        fireChanged(null);
    }

    /**
     * The basin model is acquired on first use and kept while the analysis is open.
     */
    public BasinModel2 getBasinModel() {
        // When the project has no proxy for the name, null is returned and nothing is kept, so the
        // lookup is tried again on the next call.
        if (basinModel == null) {
            BasinModel3 proxy = ProjectDataRegistry.getProject().getBasinProxy(basinName);
            if (proxy != null) {
                basinModel = proxy.acquireModel();
            }
        }
        return basinModel;
    }

    public MetModel getMetModel() {
        if (metModel == null) {
            MetProxy proxy = ProjectDataRegistry.getProject().getMetProxy(metName);
            if (proxy != null) {
                metModel = proxy.acquire();
            }
        }
        return metModel;
    }

    // ------------------------------------------------------------------ time window

    @Override
    public HecTime getStartTime() {
        return startTime;
    }

    public void setStartTime(HecTime time) {
        startTime = new HecTime(time);
        fireChanged(null);
    }

    public HecTime getEndTime() {
        return endTime;
    }

    public void setEndTime(HecTime time) {
        endTime = new HecTime(time);
        fireChanged(null);
    }

    public int getInterval() {
        return interval;
    }

    public int getTimeInterval() {
        return getInterval();
    }

    public void setInterval(int minutes) {
        interval = minutes;
        fireChanged(null);
    }

    /** @return the interval names of the series this analysis writes, by element and series type */
    public IntervalTable getIntervalTable() {
        // The table reads interval and the output elements live, so its answers follow later
        // changes to either. For example, with interval 60 and the element listed, it gives
        // IntervalParser's name for 60; with interval 0 it gives "Unknown".
        return new IntervalTable();
    }

    /**
     * The interval of the analysis output series: every series of an output element is written at
     * the analysis interval; other elements are "Unknown".
     */
    public class IntervalTable {
        public String getIntervalName(String elementName, hms.model.data.SeriesType type) {
            if (interval <= 0 || findElement(elementName) == null) {
                return "Unknown";
            }
            return hms.util.IntervalParser.intervalToName(interval);
        }
    }

    public TimeWindow getTimeWindow() {
        return new TimeWindow(startTime, endTime, interval);
    }

    @Override
    public TimeWindow getTimeSettings() {
        return getTimeWindow();
    }

    // ------------------------------------------------------------------ sampling

    public long getSeed() {
        return seed;
    }

    /** Sets the unit system name ("English" or "Metric") the analysis reports in. */
    public void setUnits(String units) {
        this.units = (units == null) ? "" : units;
        fireChanged(null);
    }

    public void setSeed(long value) {
        // load calls this too, so a Seed line in the file also reseeds the sampler.
        seed = value;
        sampler.setSeed(value);
    }

    public RandomValueGenerator getSampler() {
        return sampler;
    }

    /**
     * @return the number of realizations (samples) to compute
     */
    public ParameterValue getRealizations() {
        return realizations;
    }

    public void setRealizations(String text) {
        realizations.setValue(text, 0);
        fireChanged(null);
    }

    public void setBatchSize(String text) {
        // Integer.parseInt throws NumberFormatException for text that is not a whole number, and a
        // null text fails on trim.
        batchSize = Integer.parseInt(text.trim());
    }

    public int getCompletedCount() {
        return completedCount;
    }

    public List<MonteCarloParameter> getParameterList() {
        return parameters;
    }

    /**
     * Adds a new parameter, its target and sampling not chosen yet, as the last of the analysis.
     */
    public MonteCarloParameter addParameter() {
        // The new parameter goes last in the list. Only listeners that are
        // SimulationListenerAdapters are told; other listener types are skipped.
        MonteCarloParameter parameter = new MonteCarloParameter(this);
        parameters.add(parameter);
        setModifiedNow();
        for (hms.model.project.ComputeListener listener : getListeners()) {
            if (listener instanceof SimulationListenerAdapter) {
                ((SimulationListenerAdapter) listener).onLayerChanged(parameter); // the explorer adds its node
            }
        }
        return parameter;
    }

    /**
     * Removes the parameter at the index (from 0); the explorer drops the analysis' last parameter node.
     */
    public boolean removeParameter(int index) {
        // List.remove throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
        // Otherwise the parameter is disposed before the listeners hear of it, and the result is
        // always true.
        MonteCarloParameter parameter = parameters.remove(index);
        parameter.dispose();
        setModifiedNow();
        for (hms.model.project.ComputeListener listener : getListeners()) {
            if (listener instanceof SimulationListenerAdapter) {
                ((SimulationListenerAdapter) listener).onTypeChanged(parameter);
            }
        }
        return true;
    }

    /**
     * @return the output elements: the basin elements whose series are kept from each realization
     */
    public List<Element2> getOutputPoints() {
        return outputElements;
    }

    public List<Element2> getElementList() {
        return getOutputPoints();
    }

    public List<Element2> getElements() {
        return getOutputPoints();
    }

    public Element2 findElement(String elementName) {
        // Names are compared with the project's collator. The first match is returned, or null
        // when no element matches.
        for (Element2 element : outputElements) {
            if (DataUtil.getCollator().equals(element.getName(), elementName)) {
                return element;
            }
        }
        return null;
    }

    public Element2 getElement(String elementName) {
        return findElement(elementName);
    }

    public Element2 getOrCreateElement(String elementName) {
        // An existing element is reused, so repeated OutputElement lines in a file do not create
        // duplicates. Only a new element is announced.
        Element2 element = findElement(elementName);
        if (element == null) {
            element = new Element2(elementName, this);
            outputElements.add(element);
            fireChanged(element);
        }
        return element;
    }

    /** @return whether the analysis may be edited: not while it computes. */
    public boolean isEditable() {
        return !getRunning();
    }

    /**
     * The targets a parameter can be sampled on: the elements of the basin model, then the
     * meteorologic method categories the met model uses, then the compute specification.
     */
    public List<String> getElementNames() {
        // Basin elements come first in the basin's order. For example, a basin with two elements
        // and a met model with only a precipitation method gives the two element names, then the
        // precipitation name, then the compute specification.
        List<String> names = new ArrayList<>();
        BasinModel2 basin = getBasinModel();
        if (basin != null) {
            for (BasinElement2 element : basin.getElements()) {
                names.add(element.getName());
            }
        }
        MetModel met = getMetModel();
        if (met != null) {
            // The met categories are tested in a fixed order, and only methods the met model has
            // are listed.
            if (met.getShortwaveMethod() != null) {
                names.add(UncertaintyParameterType.SHORTWAVE_RADIATION.getDisplayName());
            }
            if (met.getLongwaveMethod() != null) {
                names.add(UncertaintyParameterType.LONGWAVE_RADIATION.getDisplayName());
            }
            if (met.getPrecipMethod() != null) {
                names.add(UncertaintyParameterType.PRECIP.getDisplayName());
            }
            if (met.getEvapMethod() != null) {
                names.add(UncertaintyParameterType.ET.getDisplayName());
            }
            if (met.getSnowmeltMethod() != null) {
                names.add(UncertaintyParameterType.SNOW.getDisplayName());
            }
        }
        // The compute specification is always listed last, even when there is no basin or met
        // model.
        names.add(UncertaintyParameterType.COMPUTE_SPEC.getDisplayName());
        return names;
    }

    /**
     * @return the parameters of the named target (a basin element, a met method category or the
     *         compute specification); empty when the target is unknown
     */
    public List<? extends Parameter<?>> getVariables(String targetName) {
        UncertaintyParameterType type = UncertaintyParameterType.fromDisplayName(targetName);
        // The compute specification offers a single parameter, the sample date.
        if (type.equals(UncertaintyParameterType.COMPUTE_SPEC)) {
            return List.of(ComputeSpecification.parameterByName(ComputeSpecParameter.SAMPLE_DATE.getKey()));
        }
        MetComponentBase method = null;
        MetModel met = getMetModel();
        if (met != null) {
            if (type.equals(UncertaintyParameterType.SHORTWAVE_RADIATION)) {
                method = met.getShortwaveMethod();
            } else if (type.equals(UncertaintyParameterType.LONGWAVE_RADIATION)) {
                method = met.getLongwaveMethod();
            } else if (type.equals(UncertaintyParameterType.PRECIP)) {
                method = met.getPrecipMethod();
            } else if (type.equals(UncertaintyParameterType.ET)) {
                method = met.getEvapMethod();
            } else if (type.equals(UncertaintyParameterType.SNOW)) {
                method = met.getSnowmeltMethod();
            }
        }
        // A met category whose method is missing from the met model falls through to the basin
        // lookup below.
        if (method != null) {
            return method.getParameterList();
        }
        BasinModel2 basin = getBasinModel();
        BasinElement2 element = (basin == null) ? null : basin.findElementByName(targetName);
        // An unknown name gives a new empty list rather than null.
        return (element == null) ? new ArrayList<Parameter<?>>() : element.getParameters();
    }

    /** @return the store of the element results of the analysis. */
    public ElementStateStore getResults() {
        return getStateStore();
    }

    /**
     * Writes the element results to the results file.
     *
     * @return 0, as the other compute types report a successful save
     */
    public int saveResults() {
        getStateStore().save();
        return 0;
    }

    /**
     * @return the value drawn for the parameter in realization simulation, as written to the
     *         compute file
     */
    @Override
    String formatValue(int simulation, MonteCarloParameter param) {
        // getCount sets the running simulation as the runner's computation before the values are
        // assigned, so this text comes from the realization being computed.
        return param.getOrdinateText(simulation, getModelProperties().getComputation());
    }

    @Override
    AnalysisRunner getModelProperties() {
        return getRunner();
    }

    public AnalysisRunner getRunStatus() {
        return getRunner();
    }

    public AnalysisRunner getRunner() {
        // The runner takes the name and description current at creation. setName and
        // setDescription do not update an existing runner.
        if (runner == null) {
            runner = new AnalysisRunner(2);
            runner.setName(name);
            runner.setDescription(description);
        }
        return runner;
    }

    // ------------------------------------------------------------------ output and files

    public String getOutputFile() {
        return outputFile;
    }

    public void setOutputFile(String file) {
        outputFile = (file == null) ? "" : file;
        fireChanged(null);
    }

    @Override
    public String getOutputName() {
        return getDssFilename();
    }

    public String getDataFile() {
        return dataFile;
    }

    public void setDataFile(String file) {
        dataFile = (file == null) ? "" : file;
    }

    public String getLogFile() {
        return ensureLogFile();
    }

    @Override
    public String ensureLogFile() {
        // Derived once from the name with unsafe characters replaced, then kept until setName
        // empties it.
        if (logFile.isEmpty()) {
            logFile = FileUtil.replaceUnsafeChars(name) + ".log";
        }
        return logFile;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        path = (value == null) ? "" : value;
    }

    public String getWorkDirectory() {
        return FileUtil.replaceUnsafeChars(name);
    }

    public void setFilepathSeparator(String separator) {
        filepathSeparator = separator;
    }

    public OutputControlMode getOutputControlMode() {
        return outputControlMode;
    }

    @Override
    public OutputControlMode getOutputType() {
        return getOutputControlMode();
    }

    public void setOutputControlMode(OutputControlMode mode) {
        outputControlMode = mode;
        fireChanged(null);
    }

    public SaveStateRatioSettings getOutputControlSettings() {
        return settings;
    }

    @Override
    public SaveStateRatioSettings getParameters() {
        return settings;
    }

    @Override
    public String getDssFileName() {
        if (dssFileName.isEmpty()) {
            // Joins the Monte Carlo directory with the name, with unsafe characters replaced, plus
            // ".dss". The result is cached until setName or setDssFileName empties it.
            dssFileName = FileUtil.joinPath(DataUtil.getMonteCarloDirectory(), FileUtil.replaceUnsafeChars(name) + ".dss");
        }
        return dssFileName;
    }

    public String getDssFilename() {
        return getDssFileName();
    }

    @Override
    public void setDssFileName(String fileName) {
        dssFileName = (fileName == null) ? "" : fileName;
    }

    /**
     * @return the F part of every DSS record this analysis writes
     */
    public String getDssFPart() {
        // Every record written by this analysis shares this F part, so its records are told apart
        // from other analyses' records in the same DSS file.
        return "MCA:" + FileUtil.replaceUnsafeChars(name);
    }

    @Override
    public String getRecordPathname() {
        return getDssFPart();
    }

    public HecTime getLastModifiedTime() {
        return getLastModified();
    }

    public HecTime getLastComputeTime() {
        return getLastExecution();
    }

    public boolean hasResults() {
        // Both are needed: a recorded execution time and at least one completed realization.
        return hasLastExecution() && completedCount > 0;
    }

    // ------------------------------------------------------------------ changes and messages

    public void reportError(int id, Object[] args, ErrorLevel level, ErrorDestination where) {
        ErrorProcessor.notifyError(id, args, level, where);
    }

    public void fireChanged(Object source) {
        // Every setting change marks the analysis modified and tells the input listeners; the
        // source argument is not used here.
        setModifiedNow();
        notifyInputChanged();
    }

    /**
     * Drops the results: the realizations must be computed again.
     */
    public void clear() {
        completedCount = 0;
        clearLastExecution();
    }

    /**
     * Deletes the files of this analysis: the .mca file, its log and its DSS file.
     */
    public void deleteFiles() {
        // The DSS file is closed before its delete. Each File.delete returns false rather than
        // throwing when a file is missing, so absent files are passed over.
        HecDSSFileAccess.close(getDssFileName(), false);
        new File(getDssFileName()).delete();
        new File(FileUtil.joinPath(DataUtil.getMonteCarloDirectory(), getLogFile())).delete();
        new File(getMcaFilePath()).delete();
    }

    // ------------------------------------------------------------------ file

    private String getMcaFilePath() {
        return FileUtil.joinPath(DataUtil.getMonteCarloDirectory(), FileUtil.makeFileName(name, "mca"));
    }

    /**
     * Reads the .mca file of this analysis, if there is one.
     */
    private void load() {
        // A failure building the path leaves the defaults in place with no message.
        File file;
        try {
            file = new File(getMcaFilePath());
        } catch (RuntimeException e) {
            return;
        }
        // A missing or unreadable file is not an error: the analysis keeps its defaults.
        if (!file.canRead()) {
            return;
        }
        List<ParsedLine> lines = new ArrayList<>();
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            FileUtil.readParsedLines(br, lines, false, false);
        } catch (IOException e) {
            // A read error is logged as a warning and none of the file's lines are applied.
            LOGGER.log(Level.WARNING, e, e::getMessage);
            return;
        }
        loadFrom(lines);
    }

    /**
     * Takes the analysis settings and its parameters from the lines of an .mca file.
     */
    public void loadFrom(List<ParsedLine> lines) {
        // Each line it handles is marked used, so readTimeProperties at the end and later passes
        // skip it.
        for (int i = 0; i < lines.size(); i++) {
            ParsedLine line = lines.get(i);
            if (line.used) {
                continue;
            }
            String key = line.key;
            String value = line.value;
            if (key.equalsIgnoreCase("MonteCarloAnalysis")) {
                line.used = true;
            } else if (key.equalsIgnoreCase("Description")) {
                description = value;
                line.used = true;
            } else if (key.equalsIgnoreCase("BasinModelName")) {
                basinName = value;
                line.used = true;
            } else if (key.equalsIgnoreCase("MetModelName")) {
                metName = value;
                line.used = true;
            } else if (key.equalsIgnoreCase("StartDate")) {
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
                // Integer.parseInt throws NumberFormatException on a value that is not a whole
                // number, which aborts the load. The same holds for the Seed and
                // CompletedRealizations lines.
                interval = Integer.parseInt(value.trim());
                line.used = true;
            } else if (key.equalsIgnoreCase("Seed")) {
                setSeed(Long.parseLong(value.trim()));
                line.used = true;
            } else if (key.equalsIgnoreCase("Realizations")) {
                realizations.setValue(value, 0);
                line.used = true;
            } else if (key.equalsIgnoreCase("CompletedRealizations")) {
                completedCount = Integer.parseInt(value.trim());
                line.used = true;
            } else if (key.equalsIgnoreCase("OutputFile")) {
                outputFile = value;
                line.used = true;
            } else if (key.equalsIgnoreCase("DataFile")) {
                dataFile = value;
                line.used = true;
            } else if (key.equalsIgnoreCase("OutputControl")) {
                // The mode whose name matches ignoring case is taken. An unknown value keeps the
                // previous mode.
                for (OutputControlMode mode : OutputControlMode.values()) {
                    if (mode.toString().equalsIgnoreCase(value)) {
                        outputControlMode = mode;
                    }
                }
                line.used = true;
            } else if (key.equalsIgnoreCase("OutputElement")) {
                getOrCreateElement(value);
                line.used = true;
            } else if (key.equalsIgnoreCase("OutputSeries")) {
                // A series belongs to the element added last. A series line before any element
                // line is marked used and dropped.
                if (!outputElements.isEmpty()) {
                    outputElements.get(outputElements.size() - 1).readSeries(value);
                }
                line.used = true;
            } else if (key.equalsIgnoreCase("AnalysisVariable")) {
                // The parameter reads the lines after this one. Any line it marks used is skipped
                // by this loop as it goes on.
                line.used = true;
                MonteCarloParameter parameter = new MonteCarloParameter(this);
                parameter.loadFromRecords(lines.subList(i + 1, lines.size()));
                parameters.add(parameter);
            }
        }
        // Reads the time properties from the remaining lines.
        readTimeProperties(lines);
    }

    /**
     * Writes the .mca file of this analysis.
     *
     * @return zero if successful
     */
    public int save() throws IOException {
        // The path is built from the current name, so a saved file follows a rename made through
        // setName.
        String fileName = getMcaFilePath();
        try (PrintWriter out = new PrintWriter(new FileWriter(fileName))) {
            out.println("Monte Carlo Analysis: " + name);
            // Optional lines are written only when set: the description, a defined start or end,
            // defined realizations, and output and data files that are not empty.
            if (!description.isEmpty()) {
                out.println("     Description: " + description);
            }
            printTimes(out);
            out.println("     Basin Model Name: " + basinName);
            out.println("     Met Model Name: " + metName);
            if (startTime.isDefined()) {
                out.println("     Start Date: " + startTime.date(4));
                out.println("     Start Time: " + startTime.getTime(false));
            }
            if (endTime.isDefined()) {
                out.println("     End Date: " + endTime.date(4));
                out.println("     End Time: " + endTime.getTime(false));
            }
            out.println("     Time Interval: " + interval);
            out.println("     Seed: " + seed);
            if (realizations.isDefined()) {
                out.println("     Realizations: " + realizations.format(0));
            }
            out.println("     Completed Realizations: " + completedCount);
            if (!outputFile.isEmpty()) {
                out.println("     Output File: " + outputFile);
            }
            if (!dataFile.isEmpty()) {
                out.println("     Data File: " + dataFile);
            }
            out.println("     Output Control: " + outputControlMode);
            // Output elements are written before the parameters, matching the order loadFrom reads
            // them back, and End closes the block.
            for (Element2 element : outputElements) {
                element.write(out);
            }
            for (MonteCarloParameter parameter : parameters) {
                parameter.describe(out);
            }
            out.println("End:");
        } catch (IOException e) {
            // The failure is shown in the display list with the file name and then rethrown, so
            // the caller still sees the IOException.
            ErrorProcessor.notifyError(15557, new Object[]{fileName},
                    ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            throw e;
        }
        return 0;
    }

    // ------------------------------------------------------------------ compute specification

    @Override
    public void close() {
        HecDSSFileAccess.close(getDssFileName(), false);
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
        return hasResults();
    }

    @Override
    public boolean isValid() {
        // All six must hold. For example, an analysis with both models, both times and
        // realizations set but no parameters is not valid, so it cannot be run.
        return !basinName.isEmpty() && !metName.isEmpty() && startTime.isDefined() && endTime.isDefined()
                && realizations.isDefined() && !parameters.isEmpty();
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
    public boolean isRunnable() {
        return isValid();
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
    public SimulationVariant toRunConfig() {
        // The run configuration carries only the DSS file, the F part and the last execution time.
        SimulationVariant variant = new SimulationVariant();
        variant.setDssFileName(getDssFileName());
        variant.setOutputFPart(getDssFPart());
        variant.setExecutionTime(getLastExecution());
        return variant;
    }

    /**
     * The realization results of this analysis; created on first use.
     */
    public synchronized ModelSet getModelSet() {
        // Synchronized so that two threads asking at once get the same set.
        if (modelSet == null) {
            modelSet = new ModelSet(this);
        }
        return modelSet;
    }

    public ModelSet getResultSet() {
        return getModelSet();
    }

    @Override
    public ElementStateStore getStateStore() {
        return getModelSet();
    }

    @Override
    public boolean isSaveSpatialResults() {
        // No spatial results are kept, so the three methods below always return null.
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

    /** The time of the last compute; the name the result panels use. */
    public HecTime getLastExecuteTime() {
        return getLastComputeTime();
    }

    /**
     * Computes the analysis, as the progress dialog's task asks: each realization draws its
     * parameter values, computes copies of the basin and met models over the time window and
     * hands its output series to the statistics, which are written once all are computed.
     *
     * @return the number of realizations computed, or -1 when the analysis is not valid or a
     *         realization failed
     */
    public int getCount() {
        // For example, 2.7 realizations gives a count of 2 through the int cast below.
        double total = realizations.doubleValue();
        // Nothing is reset or computed when this check fails, so earlier results stay.
        if (!isValid() || Double.isNaN(total) || total < 1) {
            return -1;
        }
        int count = (int) total;
        hms.model.Project project = ProjectDataRegistry.getProject();
        // Each parameter is checked first; the check also reads a table sampler's table.
        int problems = 0;
        // Every parameter is validated rather than stopping at the first failure, and each gets
        // room for count values even if a later check fails.
        for (MonteCarloParameter parameter : parameters) {
            problems += parameter.validate();
            parameter.allocateOrdinates(count);
        }
        // With any problem found, no realization is computed.
        if (problems > 0) {
            return -1;
        }
        // One statistics object per compute; each simulation reports to it as a listener.
        RealizationStatistics statistics = new RealizationStatistics(this);
        AnalysisRunner status = getRunner();
        // The runner's second count is used for progress, from 0 up to count.
        status.restart();
        status.setSecondTotal(count);
        // Reset before the loop, so after a failure it holds the number of realizations that
        // finished.
        completedCount = 0;
        // Sample numbers start at 1, so the last realization is number count.
        for (int i = 1; i <= count; i++) {
            MonteCarloSimulation simulation = new MonteCarloSimulation(project, this, false);
            simulation.setSampleNumber(i);
            simulation.setListeners(java.util.List.of(statistics));

            MetProxy metProxy = project.getMetProxy(metName);
            // The met and basin models are reloaded from the project and copied for every
            // realization, so values assigned in one realization never reach the next. Each proxy
            // is released as soon as its copy is made.
            metProxy.loadFromProject();
            MetModel metCopy = new MetModel(metProxy.acquire());
            metProxy.release();
            simulation.setMeteorology(metCopy);
            BasinModel3 basinProxy = project.getBasinProxy(basinName);
            basinProxy.loadFromProjectDirectory();
            BasinModel2 basinCopy = new BasinModel2(basinProxy.acquireModel());
            basinProxy.release();
            simulation.setBasin(basinCopy);
            // The analysis itself serves as the simulation's specification.
            simulation.setSpecification(this);
            simulation.setBasinElements(basinCopy.getElements());
            // A dependent parameter reads its independent value from the runner's computation
            // (formatValue), as the other analyses' runners hold their computes.
            status.setComputation(simulation);
            // This must follow setComputation above, because dependent parameters read their
            // independent values through formatValue and the runner's computation.
            simulation.assignValues(parameters, getTimeWindow());

            // The met components find their subbasins through the pair; the simulation releases
            // the copies when its compute ends.
            hms.model.project.ProjectModels models = hms.model.project.ProjectModels.create(basinCopy, metCopy);
            boolean success;
            try {
                // Whether the compute succeeds or throws, the model pair is detached and the
                // simulation's resources are released.
                success = simulation.doCompute();
            } finally {
                models.detach();
                simulation.releaseResources();
            }
            if (!success) {
                // The first failed realization ends the compute. The statistics are not stored and
                // the last run time is not changed.
                return -1;
            }
            completedCount = i;
            status.incrementSecondCount();
        }
        // Parameter values are written only after every realization has succeeded.
        for (MonteCarloParameter parameter : parameters) {
            parameter.writeToDss(1);
        }
        // A store result of zero counts as success; any other value makes the compute report -1.
        int stored = statistics.store();
        HecTime now = new HecTime(10);
        now.setCurrent();
        // The run time is recorded and the results saved even when storing the statistics failed,
        // and the listeners are told whether it succeeded.
        setLastRunTime(now);
        saveResults();
        notifyEnd(status.getComputation(), stored == 0); // the analysis' listeners (its open result windows, the main window) hear of the compute's end
        status.setComplete(stored == 0);
        return (stored == 0) ? count : -1;
    }
}
