/*
 * Renames one named item of the loaded project in the data store and can also set its description.
 * The node kind given at construction decides which store call is used. The caller builds the
 * task, may attach a basin proxy with setTarget and a callback with setListener, and then runs it
 * directly or through call. rename walks one long if-else chain keyed on the kind: terrain, basin,
 * met and control items go through the Project or the task manager; zone configurations and break
 * points go through the attached basin model; gages go through the gage store; tables go through
 * the paired-data container. A grid rename step then runs after the chain for any kind that maps
 * to a grid data type, and the callback is told the final name or, on failure, the old one.
 */
package hms.task;

import hms.ErrorProcessor;
import hms.Hms;
import hms.NodeType;
import hms.map.MapPanel;
import hms.model.Project;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ZoneConfiguration;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.gage.GageType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.met.MetProxy;

import java.util.Optional;
import java.util.concurrent.Callable;

/**
 * Holds one rename request: the node kind, its current and wanted names, and an optional
 * description. It implements raw Callable, so the rename can be queued as a job that returns an
 * Object.
 */
public class RenameTask implements Callable {
    /**
     * Selects the branch taken in rename. Through DataType.fromPlugin it also decides whether the
     * grid store is asked to rename.
     */
    private final NodeType kind;
    private final String oldName;
    private final String newName;
    /**
     * Empty means the item's description is left untouched. When present, it is written to the
     * renamed item, which is looked up by the name the store returned rather than by newName.
     */
    private final Optional<String> description;
    /**
     * Only the ZONE_CONFIGURATION and BREAK_POINT branches read this, casting it to BasinModel3;
     * every other kind ignores it.
     */
    private Object target;
    /**
     * Null means rename reports nothing. When set, it receives pairs of (requested name, name
     * actually in effect).
     */
    private PairCallback listener;

    /**
     * Starts with no target and no listener, so a caller renaming a zone configuration or break
     * point has to call setTarget before running the task.
     */
    public RenameTask(NodeType kind, String oldName, String newName, Optional<String> description) {
        this.kind = kind;
        this.oldName = oldName;
        this.newName = newName;
        this.description = description;
        this.target = null;
        this.listener = null;
    }

    /**
     * Must be set before call or rename runs. For zone configurations and break points, a value
     * that is not a BasinModel3 makes rename return oldName at once.
     */
    public void setTarget(Object target) {
        this.target = target;
    }

    /**
     * Must be set before running. The callback is invoked synchronously on the thread that
     * executes rename.
     */
    public void setListener(PairCallback listener) {
        this.listener = listener;
    }

    /**
     * Returns the name the item ends up with: the store's returned name on success, or oldName
     * when a step throws. It returns an empty string when the kind matches no branch and maps to
     * no grid type. Throwables from the rename steps are caught below, reported to ErrorProcessor
     * and turned into the oldName result.
     */
    public String rename() throws Exception {
        // Stays empty if no branch assigns it, and that empty string is what the caller receives
        // for an unhandled kind.
        String result = "";

        try {
            Project project = DataStore.getProject();

            // Terrain is renamed through the task manager rather than the Project, and every basin
            // model is held acquired while it runs.
            if (this.kind.equals(NodeType.TERRAIN)) {
                // Acquires each basin proxy's model before the rename. The finally block releases
                // the same list, so acquire and release stay paired even when the rename throws.
                project.getBasinProxyList().forEach(BasinModel3::acquireModel);
                try {
                    // The Optional guards a null map panel, in which case only the store rename
                    // happens; otherwise the panel's layer cache is cleared before the terrain
                    // name changes.
                    Optional.ofNullable(Hms.hmsFrame().getMapPanel())
                            .ifPresent(MapPanel::clearLayerCache);
                    String renamed = DataStore.getTaskManager().renameTerrain(oldName, newName);
                    // The description goes to whatever selection DataStore returns for the new
                    // name. If that lookup gives null, the description is skipped without error.
                    description.ifPresent(
                            desc -> Optional.ofNullable(DataStore.getSelection(renamed))
                                            .ifPresent(selection -> selection.setDescription(desc))
                            );
                    result = renamed;
                }
                finally {
                    project.getBasinProxyList().forEach(BasinModel3::release);
                }
            }
            else if (this.kind.equals(NodeType.BASIN)) {
                // The Project may return a name other than newName. The description lookup, and
                // the listener check at the end, both use this returned name.
                result = project.renameBasin(oldName, newName);
                if (description.isPresent()) {
                    final BasinModel3 basinProxy =
                            project.getBasinProxy(result);
                    final BasinModel2 model =
                            basinProxy.acquireModel();
                    model.setDescription(description.get());
                    basinProxy.release();
                }
            }
            else if (this.kind.equals(NodeType.ZONE_CONFIGURATION)) { 
                final BasinModel3 proxy;
                try {
                    // A target of the wrong type throws ClassCastException, and the task returns
                    // oldName here, outside the outer catch, so neither ErrorProcessor nor the
                    // listener hears of it. A null target passes the cast instead; acquireModel
                    // then throws NullPointerException, which the outer catch reports and answers
                    // with the listener call (newName, oldName).
                    proxy = (BasinModel3)target;
                }
                catch (ClassCastException ex) {
                    return oldName;
                }

                // Acquired before the inner try, so the finally releases only a model that was
                // actually acquired.
                final BasinModel2 model = proxy.acquireModel();

                try {
                    // The zone configuration belongs to the basin model, so the model performs the
                    // rename and supplies the final name used for the description.
                    result = model.renameZoneConfiguration(oldName, newName);
                    if (description.isPresent()) {
                        final Object model2_ = null;
                        // If no zone is found under result, the description is skipped without error.
                        final ZoneConfiguration zone = model.findZoneConfiguration(result);
                        if (zone != null) {
                            zone.setDescription(description.get());
                        }
                    }
                }
                finally {
                    // Releases on both success and failure. Any exception still reaches the outer
                    // catch after the release.
                    proxy.release();
                }
            }
            else if (this.kind.equals(NodeType.BREAK_POINT)) {
                final BasinModel3 proxy;
                try {
                    // Same cast rule as for zone configurations: a wrong type returns oldName
                    // silently, while null falls through to the outer catch.
                    proxy = (BasinModel3)target;
                }
                catch (ClassCastException ex) {
                    return oldName;
                }

                final BasinModel2 model = proxy.acquireModel();

                try {
                    // Break points are renamed through the model's spatial properties, which
                    // return the final name used for the description write.
                    result = model.getSpatialProperties().renameBreakPoint(oldName, newName);
                    if (description.isPresent()) {
                        final Object model2_ = null;
                        // If no break point is found under result, the description is skipped without
                        // error. findBreakPoint returns a copy, so the description is set on the stored one.
                        model.getSpatialProperties().setBreakPointDescription(result, description.get());
                    }
                }
                finally {
                    // Paired with the acquireModel above; it runs whether or not the rename or the
                    // description write threw.
                    proxy.release();
                }
            }
            else if (this.kind.equals(NodeType.MET)) {
                // Follows the basin pattern: rename in the Project, then, only when a description
                // is given, acquire the met model, set the description and release it.
                result = project.renameMet(oldName, newName);
                if (description.isPresent()) {
                    final MetProxy metProxy =
                            project.getMetProxy(result);
                    metProxy.acquire().setDescription(description.get());
                    metProxy.release();
                }
            }
            else if (this.kind.equals(NodeType.CONTROL)) {
                // Order matters: renameControl takes only the new name and acts on the control
                // that openControl made current. control() then returns that same current control
                // for the description.
                project.openControl(oldName);
                result = project.renameControl(newName);
                if (description.isPresent()) {
                    project.control().setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.TS_PRECIP_GAGE)) {
                // Gage series are renamed through the gage store, and the branches differ only in
                // the GageType passed. renameSeries returns the renamed series, its getName
                // becomes result, and result with the same type keys getGage for the description.
                result = DataStore.getGageData().renameSeries(oldName, newName, GageType.PRECIP_GAGE).getName();
                if (description.isPresent()) {
                    DataStore.getGageData().getGage(result, GageType.PRECIP_GAGE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.TS_DISCHARGE_GAGE)) {
                // Each further gage branch repeats this two-call pattern. Both calls in a branch
                // must use the same GageType, or the description lookup would search a different
                // set of series.
                result = DataStore.getGageData().renameSeries(oldName, newName, GageType.FLOW_GAGE).getName();
                if (description.isPresent()) {
                    DataStore.getGageData().getGage(result, GageType.FLOW_GAGE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.TS_STAGE_GAGE)) {
                result = DataStore.getGageData().renameSeries(oldName, newName, GageType.STAGE_GAGE).getName();
                if (description.isPresent()) {
                    DataStore.getGageData().getGage(result, GageType.STAGE_GAGE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.TS_CROP_GAGE)) {
                result = DataStore.getGageData().renameSeries(oldName, newName, GageType.CROP_COEFFICIENT).getName();
                if (description.isPresent()) {
                    DataStore.getGageData().getGage(result, GageType.CROP_COEFFICIENT).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.TS_SOLAR_GAGE)) {
                result = DataStore.getGageData().renameSeries(oldName, newName, GageType.RADIATION).getName();
                if (description.isPresent()) {
                    DataStore.getGageData().getGage(result, GageType.RADIATION).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.TS_TEMPERATURE_GAGE)) {
                result = DataStore.getGageData().renameSeries(oldName, newName, GageType.TEMPERATURE_GAGE).getName();
                if (description.isPresent()) {
                    DataStore.getGageData().getGage(result, GageType.TEMPERATURE_GAGE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.TS_SWE_GAGE)) {
                result = DataStore.getGageData().renameSeries(oldName, newName, GageType.SWE_GAGE).getName();
                if (description.isPresent()) {
                    DataStore.getGageData().getGage(result, GageType.SWE_GAGE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.TS_WINDSPEED_GAGE)) {
                result = DataStore.getGageData().renameSeries(oldName, newName, GageType.WINDSPEED).getName();
                if (description.isPresent()) {
                    DataStore.getGageData().getGage(result, GageType.WINDSPEED).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.TS_SEDIMENT_GAGE)) {
                result = DataStore.getGageData().renameSeries(oldName, newName, GageType.SEDIMENT_LOAD).getName();
                if (description.isPresent()) {
                    DataStore.getGageData().getGage(result, GageType.SEDIMENT_LOAD).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.TS_CONCENTRATION_GAGE)) {
                result = DataStore.getGageData().renameSeries(oldName, newName, GageType.CONCENTRATION).getName();
                if (description.isPresent()) {
                    DataStore.getGageData().getGage(result, GageType.CONCENTRATION).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.TS_AIR_PRESSURE_GAGE)) {
                result = DataStore.getGageData().renameSeries(oldName, newName, GageType.AIR_PRESSURE).getName();
                if (description.isPresent()) {
                    DataStore.getGageData().getGage(result, GageType.AIR_PRESSURE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.TS_HUMIDITY_GAGE)) {
                result = DataStore.getGageData().renameSeries(oldName, newName, GageType.HUMIDITY).getName();
                if (description.isPresent()) {
                    DataStore.getGageData().getGage(result, GageType.HUMIDITY).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.TS_ALTITUDE_GAGE)) {
                result = DataStore.getGageData().renameSeries(oldName, newName, GageType.ALTITUDE).getName();
                if (description.isPresent()) {
                    DataStore.getGageData().getGage(result, GageType.ALTITUDE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.TS_PERCENT_GAGE)) {
                result = DataStore.getGageData().renameSeries(oldName, newName, GageType.PERCENT).getName();
                if (description.isPresent()) {
                    DataStore.getGageData().getGage(result, GageType.PERCENT).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.TS_ET_GAGE)) {
                result = DataStore.getGageData().renameSeries(oldName, newName, GageType.ET_GAGE).getName();
                if (description.isPresent()) {
                    DataStore.getGageData().getGage(result, GageType.ET_GAGE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.TS_SUNSHINE_GAGE)) {
                result = DataStore.getGageData().renameSeries(oldName, newName, GageType.SUNSHINE_HOURS).getName();
                if (description.isPresent()) {
                    DataStore.getGageData().getGage(result, GageType.SUNSHINE_HOURS).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.SD_FUNCTION)) {
                // Paired-data tables follow the gage pattern through the paired-data container.
                // renameTable returns the renamed table, and its name plus the same PairedDataType
                // fetch the element whose description is set.
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.STORAGE_OUTFLOW_TABLE).getName();
                if (description.isPresent()) {
                    // getElementFor is keyed on result, not newName, so a name the container
                    // changed during the rename is still found.
                    DataStore.getElementFor(result, PairedDataType.STORAGE_OUTFLOW_TABLE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.ES_FUNCTION)) {
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.ELEVATION_STORAGE_TABLE).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.ELEVATION_STORAGE_TABLE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.EA_FUNCTION)) {
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.ELEVATION_AREA_TABLE).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.ELEVATION_AREA_TABLE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.ED_FUNCTION)) {
                // Node kinds and table types are not always named alike. Here ED_FUNCTION pairs
                // with STAGE_FLOW_TABLE, so each branch's pairing has to be kept as written.
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.STAGE_FLOW_TABLE).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.STAGE_FLOW_TABLE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.UH_CURVES)) {
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.UHG_TABLE).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.UHG_TABLE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.SG_CURVES)) {
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.PERCENT_TABLE).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.PERCENT_TABLE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.CROSS_SECTIONS)) {
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.DISTANCE_ELEVATION_TABLE).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.DISTANCE_ELEVATION_TABLE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.INFLOW_LAG_FUNCTION)) {
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.INFLOW_LAG_TABLE).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.INFLOW_LAG_TABLE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.OUTFLOW_K_FUNCTION)) {
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.OUTFLOW_K_TABLE).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.OUTFLOW_K_TABLE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.ID_FUNCTION)) {
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.INFLOW_DIVERSION_TABLE).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.INFLOW_DIVERSION_TABLE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.EW_FUNCTION)) {
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.ELEVATION_WIDTH_TABLE).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.ELEVATION_WIDTH_TABLE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.EWP_FUNCTION)) {
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.ELEVATION_PERIMETER_TABLE).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.ELEVATION_PERIMETER_TABLE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.AR_FUNCTION)) {
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.AREA_REDUCTION_FACTOR).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.AREA_REDUCTION_FACTOR).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.DP_FUNCTION)) {
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.DIAMETER_PERCENT_TABLE).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.DIAMETER_PERCENT_TABLE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.DURP_FUNCTION)) {
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.DURATION_PRECIP).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.DURATION_PRECIP).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.ATI_MELTRATE)) {
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.ATI_MELTRATE).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.ATI_MELTRATE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.ATI_COLDRATE)) {
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.ATI_COLDRATE).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.ATI_COLDRATE).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.PERCENT_PATTERN)) {
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.PERCENT_PATTERN).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.PERCENT_PATTERN).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.PARAMETER_VALUE_PATTERN)) {
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.PARAMETER_VALUE_PATTERN).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.PARAMETER_VALUE_PATTERN).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.STORAGE_PATTERN)) {
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.STORAGE_PATTERN).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.STORAGE_PATTERN).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.ELEVATION_PATTERN)) {
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.ELEVATION_PATTERN).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.ELEVATION_PATTERN).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.DAILY_ELEVATION_PATTERN)) {
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.DAILY_ELEVATION_PATTERN).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.DAILY_ELEVATION_PATTERN).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.PROBABILITY_DISTRIBUTION)) {
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.PROBABILITY_DISTRIBUTION).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.PROBABILITY_DISTRIBUTION).setDescription(description.get());
                }
            }
            else if (this.kind.equals(NodeType.PARAMETER_VALUE_SAMPLE)) {
                // Here PARAMETER_VALUE_SAMPLE pairs with PARAMETER_VALUE, another case where the
                // node and table names differ.
                result = DataStore.getPairedDataContainer().renameTable(oldName, newName, PairedDataType.PARAMETER_VALUE).getName();
                if (description.isPresent()) {
                    DataStore.getElementFor(result, PairedDataType.PARAMETER_VALUE).setDescription(description.get());
                }
            }

            // Runs after the if-else chain for every kind, not instead of it. Any kind that
            // DataType.fromPlugin maps to something other than UNKNOWN also gets its grid renamed,
            // and the grid's returned name then replaces whatever result held.
            DataType dataType = DataType.fromPlugin(this.kind);
            if (!dataType.equals(DataType.UNKNOWN)) {
                result = DataStore.getGridData().renameGrid(oldName, newName, dataType).getName();
                // The grid is fetched again by the returned name and the same data type. Its
                // description is set only when one was given.
                CropGrid grid = DataStore.getGridData().getGrid(result, dataType);
                description.ifPresent(grid::setDescription);
            }

            // On success the callback fires only when the final name differs from the requested
            // one. Example: requesting "B" when the store returns a different name calls
            // accept("B", that name).
            if (listener != null) {
                // Names are compared with the collator from DataUtil rather than String.equals, so
                // names the collator ranks as equal count as unchanged. For an unhandled kind,
                // result is the empty string, so a non-empty newName normally gives the call
                // (newName, "").
                if (!DataUtil.getCollator().equals(newName, result)) {
                    listener.accept(newName, result);
                }
            }

            return result;
        } //try
        catch (Throwable error) {
            // A failure is reported and the task answers with oldName. Store changes made by steps
            // that finished before the throw are not undone here.
            ErrorProcessor.notifyError(error);
            if (listener != null) {
                // Unlike the success path, this call does not depend on comparing names: on
                // failure the listener always receives (newName, oldName).
                listener.accept(newName, oldName);
            }
            return oldName;
        }
    }

    @Override
    public Object call() throws Exception {
        return rename();
    }
}
