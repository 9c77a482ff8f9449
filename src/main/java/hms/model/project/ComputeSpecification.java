/*
 * Declares what a compute must expose to the code that runs it and stores its results: its model
 * and output names, DSS file and record path, time window, save-state and flow-ratio settings, and
 * its element and spatial result stores. Many default methods are second names that forward to one
 * abstract accessor, so an implementation supplies each value once. The save-state defaults read
 * through getParameters on every call. parameterByName is a static lookup that accepts a single
 * parameter name.
 */
package hms.model.project;

import hec.heclib.util.HecTime;

import hms.ParameterValue;
import hms.cache.DataSet;
import hms.cache.ElementStateStore;
import hms.results.TimeSeriesResultsManager;
import hms.model.Parameter;
import hms.model.TextParameter;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;

import java.util.Collection;
import java.util.Set;

public interface ComputeSpecification {
    String getName();

    ComputeType getType();

    /**
     * The defaults that only forward let callers use either name; overriding the abstract accessor
     * changes both names at once.
     */
    default ComputeType getComputeType() {
        return getType();
    }

    void close();

    void dispose();

    void setLastExecution(HecTime t);

    HecTime getLastExecution();

    Collection<SpatialVariable> getAllDataSets();

    TimeSeriesResultsManager getDataExport();

    default TimeSeriesResultsManager getResultsManager() {
        return getDataExport();
    }

    String getBasinName();

    String getMeteorologyName();

    default String getMetName() {
        return getMeteorologyName();
    }

    void setBasin(String basinName);

    String getRecordPathname();

    String getDssFileName();

    void setDssFileName(String dssFileName);

    /**
     * The save-state defaults further down call this on every use, so they always see the object's
     * current values, and they fail with NullPointerException if it returns null.
     */
    SaveStateRatioSettings getParameters();

    TimeWindow getTimeSettings();

    /** The save-state settings under the names the compute uses. */
    default SaveStateRatioSettings getOptions() {
        return getParameters();
    }

    default SaveStateRatioSettings getSaveStateSettings() {
        return getParameters();
    }

    default boolean isSaveSnapshot() {
        return getParameters().shouldSaveState();
    }

    default String getSaveSnapshotName() {
        return getParameters().getSaveStateName();
    }

    default HecTime getSaveSnapshotTime() {
        return getParameters().getSaveStateTime();
    }

    default String getStartSnapshotName() {
        return getParameters().getStartStateName();
    }

    default TimeWindow getTimeWindow() {
        return getTimeSettings();
    }

    /** Results are written in the unit system the program settings name. */
    default int getOutputUnitSystem() {
        // The settings are read again at each call, so the value follows the program settings
        // rather than anything stored in the compute.
        return ProjectDataRegistry.getSettings().getUnitSystem();
    }

    default int getOutputUnits() {
        return getOutputUnitSystem();
    }

    default int getUnitSystem() {
        return getOutputUnitSystem();
    }

    RatioType getControlSettings();

    ParameterValue getGridSettings();

    boolean isComplete();

    boolean isValid();

    // The run's flow ratio under the forms the analyses call: the ratio type and value, whether it
    // applies to the sources (the inflow into the network) and to the subbasin outflow.
    default RatioType getRatioType() {
        return getControlSettings();
    }

    default ParameterValue getRatio() {
        return getGridSettings();
    }

    /**
     * Unless overridden, these two take their answers from isValid and isComplete, so an
     * implementation's isValid carries the sources flag and its isComplete the subbasin flag.
     */
    default boolean appliesInflowRatio() {
        return isValid();
    }

    default boolean appliesOutflowRatio() {
        return isComplete();
    }

    HecTime getLastRunTime();

    void setLastRunTime(HecTime lastRunTime);

    String ensureLogFile();

    boolean isDisabled();

    String getComputeName();

    String getModelName();

    String getOutputName();

    boolean isRunnable();

    HecTime getStartTime();

    SaveTiming getSaveTiming();

    String getDataVariantName();

    default String getDataKey() {
        return getDataVariantName();
    }

    /**
     * getSimulationVariant and getVariant call this again each time, so an implementation that
     * builds a new variant per call returns a fresh object from each of them.
     */
    SimulationVariant toRunConfig();

    default SimulationVariant getSimulationVariant() {
        return toRunConfig();
    }

    default SimulationVariant getVariant() {
        return toRunConfig();
    }

    ElementStateStore getStateStore();

    boolean isSaveSpatialResults();

    DataSet createSpatialResults(Project2 project);

    DataSet getOrCreateSpatialResults(Project2 project);

    DataSet getSpatialResults();

    void exportSpatialResults(String path, Set<SpatialVariableType> variableTypes);

    Collection<SpatialVariable> getSpatialVariables();

    int getSpatialWriteInterval();

    OutputControlMode getOutputType();

    TimeSeriesResultsManager getOutputWriter();

    boolean matchesParameter(SeriesKind kind, String name);

    default boolean matchesSpec(SeriesKind kind, String name) {
        return matchesParameter(kind, name);
    }

    /**
     * Only the sample-date key is accepted, and each match returns a new TextParameter. Any other
     * name throws IllegalArgumentException with that name in the message, and a null name throws
     * NullPointerException from the equals call.
     */
    static Parameter<?> parameterByName(String name) {
        if (name.equals(ComputeSpecParameter.SAMPLE_DATE.getKey())) {
            return new TextParameter(ComputeSpecParameter.SAMPLE_DATE);
        } else {
            throw new IllegalArgumentException(name + " is not a valid ComputeSpecification parameter");
        }
    }
}
