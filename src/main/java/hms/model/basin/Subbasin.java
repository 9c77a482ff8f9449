package hms.model.basin;

import app.grid.GridCell;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;
import hec.heclib.util.doubleArrayContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.LapseRateMetMethod;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.blend.SimulationStatus;
import hms.R;
import hms.Slider;
import hms.CheckResult;
import hms.geo.BasinFileLocator;
import hms.geometry.MeshModel;
import hms.geometry.hdf.GeometryLoader;
import hms.basin.sqlite.CellReader;
import hms.model.MethodCategory;
import hms.model.ModelMethod;
import hms.model.ModelException2;
import hms.model.ProgramSettings;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.ParameterBounds;
import hms.model.TimeStep;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.canopy.CanopyElement;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.canopy.GriddedSimpleCanopy;
import hms.model.basin.canopy.NoCanopy;
import hms.model.basin.canopy.SimpleCanopy;
import hms.model.basin.loss.EnergyBudgetLossRate;
import hms.model.basin.loss.BasinSimulation;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BasinContext;
import hms.model.basin.recession.LinearReservoirMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.recession.BaseflowState;
import hms.model.basin.recession.BoundedRecession;
import hms.model.basin.recession.ModelContext;
import hms.model.basin.recession.MonthlyBaseflow;
import hms.model.basin.recession.NoBaseflowMethod;
import hms.model.basin.recession.RecessionBaseflow;
import hms.model.basin.sediment.AbstractErosion;
import hms.model.basin.sediment.DivertedSedimentSeries;
import hms.model.basin.sediment.InflowSeriesSet;
import hms.model.basin.sediment.ValueArray;
import hms.model.basin.sediment.BuildUpWashOff;
import hms.model.basin.sediment.EmergencyDebrisFlow;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.sediment.FallVelocityMethod;
import hms.model.basin.sediment.GriddedRhemErosion;
import hms.model.basin.sediment.LosAngelesDebrisFlow;
import hms.model.basin.sediment.LosAngelesDebrisFlow2T5;
import hms.model.basin.sediment.MsdpmDebrisFlow;
import hms.model.basin.sediment.MusleErosion;
import hms.model.basin.sediment.NullErosionElement;
import hms.model.basin.sediment.RhemBasinModel;
import hms.model.basin.sediment.RhemSedimentMethod;
import hms.model.basin.sediment.SedimentTransport;
import hms.model.basin.sediment.TwoDStSedimentMethod;
import hms.model.basin.sediment.UsgsLongTermDebrisFlow;
import hms.model.basin.snow.BandedEnergyBudgetSnow;
import hms.model.basin.snow.BandedTemperatureIndexSnow;
import hms.model.basin.snow.ElementSet;
import hms.model.basin.snow.ElementState;
import hms.model.basin.snow.GriddedEnergyBudgetSnow;
import hms.model.basin.snow.GriddedTemperatureIndexSnow;
import hms.model.basin.snow.NullHybridSnowModel;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.snow.SnowStateRecord;
import hms.model.basin.snow.SnowModel2;
import hms.model.basin.surface.ComponentSource;
import hms.model.basin.surface.GriddedDynamicSurface;
import hms.model.basin.surface.GriddedSimpleSurface;
import hms.model.basin.surface.NullSurface;
import hms.model.basin.surface.StorageBase;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.surface.SubbasinElement;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.basin.discretization.NoneDiscretization;
import hms.model.basin.discretization.StructuredDiscretization;
import hms.model.basin.discretization.FileDiscretization2;
import hms.model.basin.transform.KinematicWave;
import hms.model.basin.transform.ScsTransform;
import hms.model.basin.transform.BasinParameters;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.ModClarkTransform;
import hms.model.basin.transform.NoTransform;
import hms.model.basin.transform.SGraphTransform;
import hms.model.basin.transform.SnyderTransform;
import hms.model.basin.transform.TabularTransform;
import hms.model.basin.transform.Transform;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.DataUtil;
import hms.model.data.grid.DataType;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.HmsTimeSeries;
import hms.model.data.DataSource2;
import hms.model.data.GageReference;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.model.data.UnitConversion;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.data.PairedDataType;
import hms.model.basin.sediment.GradeScaleType;
import hms.model.data.summary.BasinStatistics;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.gridded.PrecipMethod;
import hms.model.met.temperature.TemperatureTimeSeriesMethod;
import hms.model.project.ElementType;
import hms.model.project.RunManager;
import hms.model.project.Project2;
import hms.model.blend.ForecastRun;
import hms.util.FileUtil;
import hms.util.ParsedLine;
import hms.util.TimeConverter;

import java.io.PrintWriter;
import java.nio.file.Paths;
import java.security.InvalidParameterException;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Jackson writes these properties first and in this order; public getters outside the list that
 * carry JsonGetter, such as canopy2 and surface2, follow them, and getters marked JsonIgnore are
 * left out.
 */
@JsonPropertyOrder(value = {"elementType", "name", "lastModifiedTime", "latitude", "longitude",
    "canvasX", "canvasY", "labelX", "labelY",
    "area", "schematicProperties", "downstream",
    "canopy", "surface", "lossRate",
    "transform", "baseflow"
})
public class Subbasin extends BasinElement2
{
    // Receives the exceptions that transform replacement, the compute steps and the statistics
    // updates catch and log at WARNING before carrying on.
    private static final Logger LOGGER = Logger.getLogger(Subbasin.class.getName());

    // The discretization that places the subbasin on cells. The first constructor starts it as a
    // NoneDiscretization with an empty path; setDiscretization and setName replace it, and
    // getDiscretization, getDataSource and getDiscretizationKind all return this same object.
    private Discretization schematic;
    // First canopy layer; its canopy number is 0 when it stands alone and 1 when canopy2 exists or
    // the transform is a kinematic wave. setCanopyMethod replaces it with a default component of
    // the new method rather than converting the old one.
    private Canopy canopy;
    // Second canopy layer, numbered 2; set through setCanopyMethod2 and dropped by
    // setTransformMethod when the new transform is not a kinematic wave.
    private Canopy canopy2;
    // Snow component. The first constructor sets it through updateSnowMethod(NONE), which yields a
    // NullHybridSnowModel, and setTimeInterval, updateTimeWindow, setTimeWindow, setPathParts and
    // getSnowMethod call it without a null check. Its isElevationBanded answer decides whether
    // elevationBands exists.
    private ElementState snow;
    // First surface layer, numbered 0 alone or 1 beside surface2 or a kinematic wave; its excess
    // series is the subbasin's excess unless the transform is a kinematic wave (see getExcess).
    private ComponentSource surface;
    // Second surface layer, numbered 2; its enabled flag survives a method change in
    // setSurfaceMethod2, and it is disposed when the transform stops being a kinematic wave.
    private ComponentSource surface2;
    // First loss layer, indexed 0 alone or 1 beside lossRate2 or a kinematic wave. validate counts
    // a missing or disabled first loss as an error, and the lumped path binds it into
    // primaryRouting when it is a BasinSimulation.
    private HydrologyEvent lossRate;
    // Second loss layer, index 2; it computes, is prepared and is bound into secondaryRouting only
    // while it is enabled, and it is closed when the transform stops being a kinematic wave.
    private HydrologyEvent lossRate2;
    // Transform component; setTransformMethod copies parameters from the one it replaces, and a
    // TWO_D_DIFFUSION_WAVE transform (a BasinParameters) carries the mesh whose boundary elements
    // become the outlets and compute nodes.
    private Transform transform;
    // Baseflow component; setTransformMethod swaps it between LINEAR_RESERVOIR and
    // MESH_LINEAR_RESERVOIR_INTERFLOW as the transform moves into or out of the two-dimensional
    // diffusion wave.
    private BaseflowState baseflow;
    // Erosion component; updateSediment sets it to NONE whenever sediment is off, and
    // initializeElement prepares it unless it is TWO_D_RHEM, TWO_D_ST or NONE.
    private AbstractErosion erosion;
    // Read through isSedimentComputed: initializeElement clears it and computeSediment sets it
    // after a successful erosion compute. While it is set, routeSedimentPeriod adds the period's
    // load to the stored outflow and runPostProcessing skips the whole-run sediment compute.
    private boolean sedimentRunning;
    // Outflow multiplier: computeInternal multiplies the period's outflow by it when it is
    // defined, after the baseflow has been added. The copy constructor shares this ParameterValue
    // object with the source subbasin.
    private ParameterValue flowRatio;
    // Second outflow multiplier, applied after flowRatio in computeInternal. It starts at the same
    // sentinel the code writes into its missing-value arrays, and computeInternal scales only when
    // the value differs from that sentinel, so a subbasin that never called setDepthScale is not
    // scaled.
    private double depthScale;
    // Precipitation multiplier. At exactly 1.0 on a subbasin with no gridded component the
    // precipitation getters hand back the meteorology's series; any other value makes the subbasin
    // write scaled values into its own precipIncrement series.
    private double scale;
    // Elevation band set; only updateElevationBands creates or drops it, and many callers run that
    // method first, so the set follows the snow method lazily rather than at the moment the method
    // changes.
    private BasinElementSet elevationBands = null;
    // Cell set for gridded components, created or dropped by updateGridCells to follow isGridded
    // (the copy constructor may copy it). When it exists it takes precedence over the elevation
    // bands and the lumped components in the compute branches.
    private SubbasinRunner gridCells = null;
    // Binds the first canopy, a fresh snow layer record, the first surface and the first loss for
    // the lumped path. initializeElement builds and prepares it, beforeCompute rebuilds it each
    // step and loads that step's inputs, and computePrecipStep advances it; modules are bound only
    // when lossRate is a BasinSimulation.
    private BasinSolver primaryRouting;
    // Counterpart of primaryRouting for the second layers; null unless lossRate2 exists, is
    // enabled and is a BasinSimulation, and computePrecipStep advances it only when it is
    // non-null.
    private BasinSolver secondaryRouting;
    // The subbasin's own incremental precipitation, created lazily by getPrecipIncrement; it
    // receives values only when the scale is not 1.0 or the subbasin is gridded, because otherwise
    // the meteorology's series is used directly.
    private SimulationTimeSeries precipIncrement;
    // Cumulative counterpart of precipIncrement, created lazily and rebuilt from the increments by
    // accumulatePrecip at the end of a run.
    private SimulationTimeSeries precipCumulative;
    // Name of the observed snow water equivalent gage. setSweGage stores a null or empty name as
    // an empty string, and hasObservedSwe checks on each call that the gage manager can still find
    // a SWE gage under this name.
    @Deprecated
    private String sweGageId;
    // Observed SWE values over the run window, filled by copyObservedSwe from the gage and created
    // lazily by getObservedSwe.
    @Deprecated
    private SimulationTimeSeries observedSwe;
    // Simulated minus observed SWE for each step, filled by computeResidualSwe and created lazily
    // by getResidualSwe.
    @Deprecated
    private SimulationTimeSeries residualSwe;
    // Set by copyObservedSwe once gage values have been written; clearing it through
    // setSweObserved(false) also clears residualFlag.
    @Deprecated
    boolean sweObserved = false;
    // Tells getResidualSweSeries whether the residual series is current; setSweObserved(false)
    // clears it together with the observed flag.
    @Deprecated
    private boolean residualFlag = false;
    // Listener that ties the subbasin to its SWE gage; created only when the gage is found, and
    // detached when the gage name changes or the subbasin is disposed.
    @Deprecated
    private BasinChangeListener sweGage;
    // Guards against re-entrant method change notifications
    private boolean canopyBusy;
    // The snow, surface and loss flags below follow the canopy flag's pattern: each is set for the
    // length of the matching fire...MethodChanged call and cleared at its end. Transform and
    // baseflow method changes have no such flag.
    private boolean snowBusy;
    private boolean surfaceBusy;
    private boolean lossBusy;
    private boolean erosionBusy;
    // Spatial output variables; created lazily as an empty list, filled by setSpatialVariables
    // with copies sized to the subbasin, and written by writeSpatialVariables.
    private Collection<SpatialVariable> spatialVariables;
    // Starts true, but initializeRun sets it false, and writeSpatialVariables writes nothing while
    // it is false.
    private boolean spatialEnabled = true;
    // Guards the component input paths while they are collected.
    private final java.util.concurrent.locks.ReentrantLock inputLock = new java.util.concurrent.locks.ReentrantLock();

    // Constructor for a new subbasin. The component fields start null so that each setter below
    // finds no previous component, then the project defaults fill canopy, surface, loss,
    // transform, baseflow and erosion. Each setter fires its method-changed notification, and the
    // canopy, snow, surface, loss and transform setters run updateGridCells, so a gridded default
    // creates the cell set here.
    public Subbasin(final ComponentBuilder context) {
        super(context);
        schematic = NoneDiscretization.fromPath("");
        canopy = null;
        canopy2 = null;
        surface = null;
        surface2 = null;
        lossRate = null;
        lossRate2 = null;
        transform = null;
        baseflow = null;
        erosion = null;
        flowRatio = new ParameterValue(R.FLOW_RATIO);
        depthScale = -3.4028234663852886E38;
        scale = 1.0;
        sweGageId = "";
        observedSwe = null;
        residualSwe = null;
        // ProgramSettings supplies the default method of each process except snow, which starts as
        // NONE on the next lines.
        final ProgramSettings project = context.dataSet;
        setCanopyMethod(project.getDefaultCanopyMethod());
        updateSnowMethod(SnowMethod.NONE);
        setSurfaceMethod(project.getDefaultSurfaceMethod());
        setLossMethod(project.getDefaultLossMethod());
        // While baseflow is still null, getBaseflowMethod reports UNSPECIFIED_BASEFLOW, so the
        // transform setter's baseflow swap does nothing here and setBaseflowMethod then installs
        // the project default.
        setTransformMethod(project.getDefaultTransformMethod());
        setBaseflowMethod(project.getDefaultBaseflowMethod());
        setErosionMethod(project.getDefaultErosionMethod());
        lossBusy = false;
    }

    /**
     * Creates a copy of the given subbasin.
     */
    public Subbasin(final BasinModel2 basin, final Subbasin subbasin) {
        // The parent copies the shared element data first; then scalar settings are taken over,
        // flowRatio and the discretization by reference, and each component is rebuilt by a copy
        // method that binds the new component to this subbasin.
        super(basin, subbasin);
        flowRatio = subbasin.flowRatio;
        depthScale = subbasin.depthScale;
        scale = subbasin.getScale();
        sweGageId = subbasin.sweGageId;
        observedSwe = null;
        residualSwe = null;
        sweGage = null;
        // A SWE gage listener is recreated only when the copied gage name is still found among the
        // SWE gages; the observed and residual series start empty and are read again on demand.
        if (sweGageId != null && sweGageId.length() > 0) {
            final DataEntry gage = ProjectDataRegistry.getGageManager().find(sweGageId, GageType.SWE_GAGE);
            if (gage != null) {
                sweGage = new BasinChangeListener(this, gage);
            }
        }
        schematic = subbasin.getDiscretization();
        canopy = copyCanopy(subbasin.canopy);
        if (subbasin.canopy2 != null) {
            canopy2 = copyCanopy(subbasin.canopy2);
        }
        snow = copySnow(subbasin.snow);
        surface = copySurface(subbasin.surface);
        if (subbasin.surface2 != null) {
            surface2 = copySurface(subbasin.surface2);
        }
        lossRate = copyLossRate(subbasin.lossRate);
        if (subbasin.lossRate2 != null) {
            lossRate2 = copyLossRate(subbasin.lossRate2);
        }
        // copyTransform, copyBaseflow and copyErosion also store the new component in their field
        // and dispose whatever the field held, whereas the canopy, snow, surface and loss copies
        // only return the new component for the assignment here.
        transform = copyTransform(subbasin.transform);
        baseflow = copyBaseflow(subbasin.baseflow);
        erosion = copyErosion(subbasin.erosion);
        // A source cell set is copied into a new SubbasinRunner; when the source had none but
        // computes on cells, a fresh set is made instead.
        if (subbasin.gridCells != null) {
            gridCells = new SubbasinRunner(this, subbasin.gridCells);
        }
        if (gridCells == null && subbasin.isGridded()) {
            gridCells = new SubbasinRunner(this);
        }
        lossBusy = false;
    }

    @Override
    public void setName(final String name) {
        // super.setName runs first, so getName below, used for the mesh writer, already returns
        // the new name.
        super.setName(name);

        // The discretization files are rebuilt in the project directory under the new subbasin
        // name, so a rename points the subbasin at a new file rather than the old one.
        final String projectDirectory = ProjectDataRegistry.getProject().projectDirectory();

        // A structured discretization keeps its projection and cell size but is rebuilt on an
        // sqlite file named after the subbasin.
        if (DiscretizationType.STRUCTURED == getDiscretization().getType()) {
            final StructuredDiscretization structured = (StructuredDiscretization) getDiscretization();
            final String outputFileName = FileUtil.withExtension(name, "sqlite");
            final String outputFile = Paths.get(projectDirectory, outputFileName).toString();
            schematic = StructuredDiscretization.builder()
                    .setFilePath(outputFile)
                    .setProjection(structured.getProjection())
                    .setCellSize(structured.getCellSize())
                    .build();

        } else if (DiscretizationType.UNSTRUCTURED.equals(schematic.getType())) {
            // An unstructured discretization moves to an hdf file named after the subbasin.
            final String outputFileName = FileUtil.withExtension(name, "hdf");
            final String outputFile = Paths.get(projectDirectory, outputFileName).toString();

            // With a two-dimensional diffusion wave transform the mesh's boundary elements become
            // the discretization's elements, the meshes are saved into the new hdf file and the
            // mesh writes its output there; any other transform gets a discretization with no
            // elements.
            if (TransformMethod.TWO_D_DIFFUSION_WAVE.equals(getTransformMethod())) {
                final MeshModel mesh = ((BasinParameters) getTransform()).getMesh();
                // A new list is built from the mesh's boundary list, so the builder does not
                // receive the mesh's own list object.
                final List elements = new ArrayList<>(mesh.getBoundaryList());
                schematic = FileDiscretization2.builder()
                        .file(outputFile)
                        .elements(elements)
                        .build();
                final GeometryLoader writer = GeometryLoader.newBuilder()
                        .withPath(outputFile)
                        .withSubbasinName(getName())
                        .build();
                writer.saveModels(getMeshes());

                mesh.setOutputFile(outputFile);
            } else {
                schematic = FileDiscretization2.builder()
                        .file(outputFile)
                        .elements(Collections.emptyList())
                        .build();
            }
        }
    }

    public Map<String, MeshModel> getMeshes() {
        // Gives at most one mesh, keyed by the subbasin name, and only for a two-dimensional
        // diffusion wave transform that has a mesh; Map.copyOf makes the result unmodifiable.
        final Map<String, MeshModel> meshes = new HashMap<>();
        if (TransformMethod.TWO_D_DIFFUSION_WAVE.equals(getTransformMethod())) {
            final MeshModel mesh = ((BasinParameters) getTransform()).getMesh();
            if (mesh != null) {
                meshes.put(getName(), mesh);
            }
        }
        return Map.copyOf(meshes);
    }

    @Override
    @JsonIgnore
    public boolean isChanged() {
        return super.isChanged();
    }

    /*
     * Releases everything the subbasin holds.
     */
    @Override
    public void dispose() {
        // Releases each component through its own call (clearListeners for canopies, close for
        // losses, dispose for the rest) and nulls its field, then drops the observed series, the
        // flow ratio, the bands and the cell set before the parent disposes. Afterwards flowRatio
        // and snow are null, so setFlowRatio or setTimeInterval would throw a
        // NullPointerException.
        if (sweGage != null) {
            sweGage.detach();
            sweGage = null;
        }
        if (canopy != null) {
            canopy.clearListeners();
            canopy = null;
        }
        if (canopy2 != null) {
            canopy2.clearListeners();
            canopy2 = null;
        }
        if (snow != null) {
            snow.dispose();
            snow = null;
        }
        if (surface != null) {
            surface.dispose();
            surface = null;
        }
        if (surface2 != null) {
            surface2.dispose();
            surface2 = null;
        }
        if (lossRate != null) {
            lossRate.close();
            lossRate = null;
        }
        if (lossRate2 != null) {
            lossRate2.close();
            lossRate2 = null;
        }
        if (transform != null) {
            transform.dispose();
            transform = null;
        }
        if (baseflow != null) {
            baseflow.dispose();
            baseflow = null;
        }
        if (erosion != null) {
            erosion.dispose();
            erosion = null;
        }
        observedSwe = null;
        residualSwe = null;
        flowRatio = null;
        if (elevationBands != null) {
            elevationBands.dispose();
            elevationBands = null;
        }
        if (gridCells != null) {
            gridCells.reset();
            gridCells = null;
        }
        super.dispose();
    }

    private String getSchematicSourceName() {
        // Path of the basin model's own file as BasinFileLocator reports it; setDiscretization
        // expects a structured discretization to name this same path.
        return BasinFileLocator.getPath(getBasin()).toString();
    }

    public void setDiscretization(final Discretization inSchematic) {
        // An equal discretization returns at once, so no notification fires and the cell set is
        // not touched.
        if (inSchematic.equals(schematic)) {
            return;
        }

        // Check that a structured schematic points to this basin's source file.
        final DiscretizationType type = inSchematic.getType();
        if (DiscretizationType.STRUCTURED == type) {
            final String sourceName = inSchematic.getPath();
            // A mismatching path is reported as an error in the display list, but the
            // discretization is still accepted below.
            if (!sourceName.equals(getSchematicSourceName())) {
                report(42308, new Object[] {sourceName, getName()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
        }

        // Records whether the type differs from the current one; it has to be worked out before
        // the swap, while the old type is still at hand, and is read after the swap.
        final AtomicBoolean changed = new AtomicBoolean();

        // Has the type of data source changed?
        if (!type.equals(schematic.getType())) {
            changed.set(true);
        }

        // The schematic is replaced before the notifications, so listeners of schematicChanged and
        // onDiscretization see the new discretization.
        schematic = inSchematic;

        updateGridCells();
        // fireSchematicChanged marks the subbasin dirty and flags the cell set for rebuild; a
        // changed type additionally sends onDiscretization with the new type.
        fireSchematicChanged();
        if (changed.get()) {
            fireSchematicTypeChanged();
        }
    }

    /**
     * True if any of the components computes on grid cells.
     */
    @JsonIgnore
    public boolean isGridded() {
        // Java's && binds before ||, so each component is tested for null before it is asked. Only
        // the first transform, loss, surface, snow and canopy are consulted; the second layers,
        // baseflow and erosion never make the subbasin gridded.
        return transform != null && transform.isGridded()
                || lossRate != null && lossRate.isGridded()
                || surface != null && surface.isGridded()
                || snow != null && snow.isGridded()
                || canopy != null && canopy.isGridded();
    }

    @Override
    public CheckResult validationResult() {
        if (getTransform().getTransformMethod() == TransformMethod.TWO_D_DIFFUSION_WAVE) {
            return CheckResult.of(false,
                    ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 10228, new String[] {getName()}));
        }
        return CheckResult.empty();
    }

    private void updateGridCells() {
        // Only creates or drops the cell set: none exists and a component is gridded, so one is
        // made; one exists and nothing is gridded any more, so it is reset and dropped. An
        // existing set on a still-gridded subbasin is kept unchanged.
        if (gridCells == null) {
            if (isGridded()) {
                gridCells = new SubbasinRunner(this);
            }
        } else if (!isGridded()) {
            gridCells.reset();
            gridCells = null;
        }
    }

    @JsonIgnore
    public SubbasinRunner getGridCells() {
        return gridCells;
    }

    /** The cell elements of a gridded subbasin; empty while the subbasin has no cell set. */
    @JsonIgnore
    public List<BasinBase> getSubbasinList() {
        // For a gridded subbasin the cell set supplies the elements. Otherwise each cell from
        // getCells is wrapped in a new BasinBase, so the list is empty when the discretization has
        // no readable cell file, and a read failure surfaces as ModelException2 from getCells.
        if (gridCells != null) {
            return gridCells.getElementList();
        }
        // A subbasin of lumped methods stands on the cells of its discretization (the gridded
        // precipitation averages them).
        return getCells().stream().map(BasinBase::new).toList();
    }

    @JsonIgnore
    public List<GridCell> getCells() {
        if (gridCells != null) {
            return gridCells.getCells();
        }

        // Find the discretization of the schematic
        final String sourceName = schematic.getPath();
        if (CellReader.isSupportedFile(sourceName)) {
            try {
                return getCellSources();
            } catch (final IllegalStateException exception) {
                LOGGER.log(Level.WARNING, exception, exception::getMessage);
                report(42307, new Object[] {getName(), exception.getLocalizedMessage()},
                        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                throw new ModelException2();
            }
        }

        // No cell source
        return Collections.emptyList();
    }

    public List<GridCell> getCellSources() {
        // Reads only the cells of kind "discretization" that belong to this subbasin's name; an
        // IllegalStateException from the reader is not caught here but in getCells.
        final String sourceName = schematic.getPath();
        return CellReader.newBuilder()
                .withPath(sourceName)
                .withKind("discretization")
                .withNames(Collections.singleton(getName()))
                .build()
                .readCells();
    }

    public synchronized Canopy setCanopyMethod(final CanopyMethod inCanopyMethod) {
        // Asking for the method already in use returns the existing canopy without notifying
        // anyone. A real change builds a default canopy of the new method, so the old canopy's
        // parameters are not carried over.
        if (canopy != null && canopy.getMethod().equals(inCanopyMethod)) {
            return canopy;
        }
        if (canopy != null) {
            // The outgoing canopy's listeners are cleared before the replacement; createCanopy
            // clears them again on the same object.
            canopy.clearListeners();
        }
        canopy = createCanopy(inCanopyMethod, canopy);
        // The new canopy is enabled. Numbering example: with canopy2 present the layers become 1
        // and 2; without it the first canopy is 0.
        if (canopy != null) {
            canopy.setEnabled(true);

            // Hook the canopies together
            if (canopy2 != null) {
                canopy2.setCanopyNumber(2);
                canopy.setCanopyNumber(1);
            } else {
                canopy.setCanopyNumber(0);
            }
        }
        // A gridded canopy method can create the cell set and a lumped one can drop it, so
        // updateGridCells runs before listeners hear of the change.
        updateGridCells();
        fireCanopyMethodChanged();
        return canopy;
    }

    public synchronized Canopy setCanopyMethod2(final CanopyMethod inCanopyMethod) {
        // Replaces the second canopy. Unlike the first layer, the new second canopy takes the
        // enabled flag of the one it replaces, so a disabled layer stays disabled and a layer
        // created where none existed starts disabled.
        if (canopy2 != null && canopy2.getMethod().equals(inCanopyMethod)) {
            return canopy2;
        }
        if (canopy2 != null) {
            canopy2.clearListeners();
        }
        boolean enabled = false;
        if (canopy2 != null) {
            enabled = canopy2.isEnabled();
        }
        canopy2 = createCanopy(inCanopyMethod, canopy2);
        if (canopy2 != null) {
            canopy2.setEnabled(enabled);
            canopy2.setCanopyNumber(2);
            if (canopy != null) {
                canopy.setCanopyNumber(1);
            }
        }
        // Listeners are told only when the first canopy is missing or uses a different method from
        // the new second one. This setter skips updateGridCells, since isGridded ignores the
        // second layer.
        if (canopy == null || !canopy.getMethod().equals(canopy2.getMethod())) {
            fireCanopyMethodChanged();
        }
        return canopy2;
    }

    public void setSnowMethod(final SnowMethod inSnowMethod) {
        // Same as updateSnowMethod without the return value.
        updateSnowMethod(inSnowMethod);
    }

    public synchronized ElementState updateSnowMethod(final SnowMethod inSnowMethod) {
        // An existing snow component of the requested method is kept and returned with no
        // notification; otherwise it is disposed and nulled before the switch, so an unknown
        // method throws with snow left null.
        if (snow != null) {
            if (snow.getElementType().equals(inSnowMethod)) {
                return snow;
            }
            snow.dispose();
            snow = null;
        }

        // NONE still creates a component, so snow is non-null after any successful call; the
        // ENERGY_BUDGET and TEMPERATURE_INDEX methods map to the banded classes, the GRIDDED_
        // methods to the gridded ones.
        switch (inSnowMethod) {
            case ENERGY_BUDGET:
                snow = new BandedEnergyBudgetSnow(this);
                break;
            case GRIDDED_ENERGY_BUDGET:
                snow = new GriddedEnergyBudgetSnow(this);
                break;
            case GRIDDED_TEMPERATURE_INDEX:
                snow = new GriddedTemperatureIndexSnow(this);
                break;
            case GRIDDED_HYBRID:
                snow = new SnowModel2(this);
                break;
            case TEMPERATURE_INDEX:
                snow = new BandedTemperatureIndexSnow(this);
                break;
            case NONE:
                snow = new NullHybridSnowModel(this);
                break;
            default:
                throw new IllegalArgumentException("Unknown snow method: " + inSnowMethod);
        }

        // The cell set is updated now because a gridded snow method makes the subbasin gridded.
        // Elevation bands are not rebuilt here; updateElevationBands catches up the next time it
        // runs, as in updateTimeWindow or setPathParts.
        updateGridCells();
        fireSnowMethodChanged(inSnowMethod);
        return snow;
    }

    public synchronized ComponentSource setSurfaceMethod(final SurfaceMethod inSurfaceMethod) {
        // Same pattern as setCanopyMethod: an unchanged method returns the current surface
        // silently; otherwise the old surface is detached, createSurface disposes it and returns a
        // default surface of the new method, which is enabled and numbered 0, or 1 beside a second
        // surface.
        if (surface != null && surface.getMethod().equals(inSurfaceMethod)) {
            return surface;
        }
        if (surface != null) {
            surface.detach();
        }
        surface = createSurface(inSurfaceMethod, surface);
        if (surface != null) {
            surface.setEnabled(true);

            // Hook the surfaces together
            if (surface2 != null) {
                surface2.setSurfaceNumber(2);
                surface.setSurfaceNumber(1);
            } else {
                surface.setSurfaceNumber(0);
            }
        }
        updateGridCells();
        fireSurfaceMethodChanged();
        return surface;
    }

    public synchronized ComponentSource setSurfaceMethod2(final SurfaceMethod inSurfaceMethod) {
        // Carries the enabled flag of the replaced second surface over to the new one; like
        // setCanopyMethod2 it skips updateGridCells and notifies only when the first surface is
        // missing or differs in method.
        if (surface2 != null && surface2.getMethod().equals(inSurfaceMethod)) {
            return surface2;
        }
        if (surface2 != null) {
            surface2.detach();
        }
        boolean enabled = false;
        if (surface2 != null) {
            enabled = surface2.isEnabled();
        }
        surface2 = createSurface(inSurfaceMethod, surface2);
        if (surface2 != null) {
            surface2.setEnabled(enabled);
            surface2.setSurfaceNumber(2);
            if (surface != null) {
                surface.setSurfaceNumber(1);
            }
        }
        if (surface == null || !surface.getMethod().equals(surface2.getMethod())) {
            fireSurfaceMethodChanged();
        }
        return surface2;
    }

    public synchronized HydrologyEvent setLossMethod(final LossMethod inMethod) {
        // Compares by loss rate type; an unchanged type returns the current loss without
        // notification. The old loss is detached here and closed by createLoss, and
        // HydrologyEvent.create supplies the new default loss.
        if (lossRate != null && lossRate.getLossRateType().equals(inMethod)) {
            return lossRate;
        }
        if (lossRate != null) {
            lossRate.detach();
        }
        lossRate = createLoss(inMethod, lossRate);

        // The new first loss is enabled and indexed 0 alone or 1 beside a second loss;
        // updateGridCells then runs because a gridded loss method makes the subbasin gridded.
        if (lossRate != null) {
            lossRate.setEnabled(true);
            if (lossRate2 != null) {
                lossRate2.setIndex(2);
                lossRate.setIndex(1);
            } else {
                lossRate.setIndex(0);
            }
        }
        updateGridCells();
        fireLossMethodChanged();
        return lossRate;
    }

    public synchronized HydrologyEvent setLossMethod2(final LossMethod inMethod) {
        // Second-layer version of setLossMethod: the enabled flag of the replaced second loss
        // carries over, the index is 2, the first loss becomes 1, and the notification fires only
        // when the first loss is missing or of a different type.
        if (lossRate2 != null && lossRate2.getLossRateType().equals(inMethod)) {
            return lossRate2;
        }
        if (lossRate2 != null) {
            lossRate2.detach();
        }
        boolean enabled = false;
        if (lossRate2 != null) {
            enabled = lossRate2.isEnabled();
        }
        lossRate2 = createLoss(inMethod, lossRate2);

        if (lossRate2 != null) {
            lossRate2.setEnabled(enabled);
            lossRate2.setIndex(2);
            if (lossRate != null) {
                lossRate.setIndex(1);
            }
        }
        if (lossRate == null || !lossRate.getLossRateType().equals(lossRate2.getLossRateType())) {
            fireLossMethodChanged();
        }
        return lossRate2;
    }

    public synchronized Transform setTransformMethod(final TransformMethod inTransformMethod) {
        // An unchanged method returns the current transform. Otherwise the new default transform
        // is built first, then takes what it can from the old one through copyFrom, and the old
        // one is disposed. An unknown method throws before transform is reassigned, so the old
        // transform stays in place.
        if (transform != null && transform.getTransformMethod().equals(inTransformMethod)) {
            return transform;
        }
        final Transform oldTransform = transform;
        // TRANSFORM_NONE and UNSPECIFIED_TRANSFORM both build a NoTransform, so getTransformMethod
        // afterwards reports whatever NoTransform reports for itself.
        switch (inTransformMethod) {
            case SNYDER:
                transform = new SnyderTransform(this);
                break;
            case CLARK:
                transform = new ClarkTransform(this);
                break;
            case MOD_CLARK:
                transform = new ModClarkTransform(this);
                break;
            case SCS_TRANSFORM:
                transform = new ScsTransform(this);
                break;
            case TABULAR_TRANSFORM:
                transform = new TabularTransform(this);
                break;
            case KINEMATIC_WAVE:
                transform = new KinematicWave(this);
                break;
            case S_GRAPH_TRANSFORM:
                transform = new SGraphTransform(this);
                break;
            case TWO_D_DIFFUSION_WAVE:
                transform = new BasinParameters(this);
                break;
            case TRANSFORM_NONE:
            case UNSPECIFIED_TRANSFORM:
                transform = new NoTransform(this);
                break;
            default:
                throw new IllegalArgumentException("Unknown Transform Method: " + inTransformMethod);
        }

        // A NullPointerException during the copy is logged and ignored, so the new transform keeps
        // defaults for whatever was not copied; the old transform is disposed either way.
        if (oldTransform != null) {
            try {
                transform.copyFrom(oldTransform);
            } catch (final NullPointerException exception) {
                LOGGER.log(Level.WARNING, exception, exception::getMessage);
            }
            oldTransform.dispose();
        }

        // Only the kinematic wave uses the second layers
        if (!inTransformMethod.equals(TransformMethod.KINEMATIC_WAVE)) {
            // Leaving the kinematic wave removes each second layer that exists and fires one
            // method-changed notification per removed layer; the first layers are renumbered 0
            // whether or not a second layer existed.
            if (canopy2 != null) {
                canopy2.clearListeners();
                canopy2 = null;
                fireCanopyMethodChanged();
            }
            if (canopy != null) {
                canopy.setCanopyNumber(0);
            }
            if (surface2 != null) {
                surface2.dispose();
                surface2 = null;
                fireSurfaceMethodChanged();
            }
            if (surface != null) {
                surface.setSurfaceNumber(0);
            }
            if (lossRate2 != null) {
                lossRate2.close();
                lossRate2 = null;
                fireLossMethodChanged();
            }
            if (lossRate != null) {
                lossRate.setIndex(0);
            }
        }

        // A kinematic wave numbers the first layers 1 even when no second layers exist yet, and
        // fires a method-changed notification for each first layer present.
        if (inTransformMethod.equals(TransformMethod.KINEMATIC_WAVE)) {
            if (canopy != null) {
                canopy.setCanopyNumber(1);
                fireCanopyMethodChanged();
            }
            if (surface != null) {
                surface.setSurfaceNumber(1);
                fireSurfaceMethodChanged();
            }
            if (lossRate != null) {
                lossRate.setIndex(1);
                fireLossMethodChanged();
            }
        }

        // A gridded transform makes the subbasin gridded, so the cell set follows the new
        // transform before listeners hear of the change.
        updateGridCells();
        fireTransformMethodChanged();

        // Switch between the mesh and the lumped linear reservoir baseflow
        if (inTransformMethod.equals(TransformMethod.TWO_D_DIFFUSION_WAVE)
                && getBaseflowMethod().equals(BaseflowMethod.LINEAR_RESERVOIR)) {
            // Example: a CLARK subbasin with LINEAR_RESERVOIR baseflow switched to
            // TWO_D_DIFFUSION_WAVE gets MESH_LINEAR_RESERVOIR_INTERFLOW; switching back to another
            // transform turns that into LINEAR_RESERVOIR again. Other baseflow methods are left
            // alone.
            setBaseflowMethod(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW);
        }
        if (!inTransformMethod.equals(TransformMethod.TWO_D_DIFFUSION_WAVE)
                && getBaseflowMethod().equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW)) {
            setBaseflowMethod(BaseflowMethod.LINEAR_RESERVOIR);
        }

        return transform;
    }

    // Replaces the baseflow unless the type already matches. UNSPECIFIED_BASEFLOW and
    // BASEFLOW_NONE both create NoBaseflowMethod. An unknown type throws with baseflow already null.
    public synchronized BaseflowState setBaseflowMethod(final BaseflowMethod inMethod) {
        // An unchanged method returns the current baseflow silently. The baseflow is not part of
        // isGridded, so no cell-set update follows a change.
        if (baseflow != null && baseflow.getMethod().equals(inMethod)) {
            return baseflow;
        }

        final BaseflowState oldBaseflow = baseflow;

        if (baseflow != null) {
            baseflow.dispose();
            baseflow = null;
        }

        switch (inMethod) {
            case RECESSION:
                baseflow = new RecessionBaseflow(this);
                break;
            case BOUNDED_RECESSION:
                baseflow = new BoundedRecession(this);
                break;
            case MONTHLY_CONSTANT:
                baseflow = new MonthlyBaseflow(this);
                break;
            case NL_BOUSSINESQ:
                baseflow = new ModelContext(this);
                break;
            case LINEAR_RESERVOIR:
                baseflow = new LinearReservoirMethod(this);
                break;
            case MESH_LINEAR_RESERVOIR_INTERFLOW:
                baseflow = new BasinContext(this);
                break;
            case UNSPECIFIED_BASEFLOW:
            case BASEFLOW_NONE:
                baseflow = new NoBaseflowMethod(this);
                break;
            default:
                throw new IllegalArgumentException("Unknown baseflow method: " + inMethod);
        }

        // The replaced baseflow's parameters are copied into the new one; a NullPointerException
        // during the copy only logs a warning on the anonymous logger, leaving the rest at
        // defaults.
        if (oldBaseflow != null) {
            try {
                baseflow.copyFrom(oldBaseflow);
            } catch (final NullPointerException npe) {
                Logger.getAnonymousLogger().warning(npe::getMessage);
            }
            oldBaseflow.dispose();
        }

        // fireBaseflowMethodChanged applies the subbasin's unit system to the methods before
        // listeners receive the new baseflow method.
        fireBaseflowMethodChanged();

        return baseflow;
    }

    /**
     * Sets the erosion method.
     */
    public synchronized AbstractErosion setErosionMethod(final ErosionMethodType inMethod) {
        // An unchanged erosion method returns the current erosion without notification.
        if (erosion != null && erosion.getErosionMethod().equals(inMethod)) {
            return erosion;
        }

        // The old erosion is closed first, so an unknown type throws InvalidParameterException
        // with erosion left null. NONE and UNSPECIFIED both create NullErosionElement.
        if (erosion != null) {
            erosion.dispose();
            erosion = null;
        }

        switch (inMethod) {
            case BUILD_UP_WASH_OFF:
                erosion = new BuildUpWashOff(this);
                break;
            case GRIDDED_RHEM:
                erosion = new GriddedRhemErosion(this);
                break;
            case LA_DEBRIS_FLOW:
                erosion = new LosAngelesDebrisFlow(this);
                break;
            case LA_DEBRIS_FLOW_2T5:
                erosion = new LosAngelesDebrisFlow2T5(this);
                break;
            case MSDPM:
                erosion = new MsdpmDebrisFlow(this);
                break;
            case MUSLE:
                erosion = new MusleErosion(this);
                break;
            case RHEM:
                erosion = new RhemBasinModel(this);
                break;
            case TWO_D_RHEM:
                erosion = new RhemSedimentMethod(this);
                break;
            case TWO_D_ST:
                erosion = new TwoDStSedimentMethod(this);
                break;
            case USGS_LONG_TERM:
                erosion = new UsgsLongTermDebrisFlow(this);
                break;
            case USGS_EMERGENCY_ASSESSMENT:
                erosion = new EmergencyDebrisFlow(this);
                break;
            case NONE:
            case UNSPECIFIED:
                erosion = new NullErosionElement(this);
                break;
            default:
                throw new InvalidParameterException("Unknown erosion method: " + inMethod);
        }

        // Erosion is not part of isGridded, so no cell-set update is needed; the notification
        // flags an existing cell set for an erosion update.
        fireErosionMethodChanged();

        return erosion;
    }

    /**
     * Returns the number of canopies compatible with the loss method.
     */
    protected int countCompatibleCanopies() {
        // Counts the canopy layers whose isCompatible accepts the first loss method, giving 0, 1
        // or 2. Example: two canopies of which only the second accepts the loss method give 1.
        int count = 0;
        final LossMethod lossRateType = getLossMethod();
        if (canopy != null && lossRateType != null && canopy.isCompatible(lossRateType)) {
            count++;
        }
        if (canopy2 != null && lossRateType != null && canopy2.isCompatible(lossRateType)) {
            count++;
        }
        return count;
    }

    /**
     * For a Green and Ampt loss with a zero initial content, switches a missing canopy
     * to a simple canopy with zero storage. Returns the number of adjusted layers.
     */
    protected int adjustGreenAmptCanopy() {
        // Counts one for each layer whose Green and Ampt initial content is defined and exactly 0,
        // whether or not the canopy changed. The second loss is cast to EnergyBudgetLossRate as well, so
        // a different second loss type throws ClassCastException.
        int messageCount = 0;

        // Nothing happens unless the first loss method is GREEN_AMPT; the first loss is then cast
        // to EnergyBudgetLossRate, and its initial content must be defined and equal to 0.0 before
        // the canopy is touched.
        if (getLossMethod().equals(LossMethod.GREEN_AMPT)) {
            final EnergyBudgetLossRate loss = (EnergyBudgetLossRate) getLossRate();
            if (loss != null
                    && loss.getInitialContent().isDefined()
                    && loss.getInitialContent().equalsValue(0.0)) {

                // Only a NONE or UNSPECIFIED canopy is replaced; a canopy of another method is
                // left as it is, but the layer still adds 1 to the count.
                if (getCanopy().getMethod().equals(CanopyMethod.NONE)
                        || getCanopy().getMethod().equals(CanopyMethod.UNSPECIFIED)) {
                    // setCanopyMethod fires the canopy notifications and returns a new
                    // SimpleCanopy whose initial storage is taken from the loss's initial content.
                    // Example: initial content 0.0 and canopy NONE give a SimpleCanopy; when
                    // setInitialStorage returns 0, its maximum storage and the loss's initial
                    // content are both written as "0.0", and the layer counts 1.
                    final SimpleCanopy simpleCanopy = (SimpleCanopy) setCanopyMethod(CanopyMethod.SIMPLE);
                    if (simpleCanopy != null && simpleCanopy.setInitialStorage(loss.getInitialContent().getHecDouble()) == 0) {
                        simpleCanopy.setMaxStorage("0.0");
                        loss.setInitialContent("0.0");
                    }
                }
                messageCount++;
            }
            // The same check repeats for the second loss and second canopy, replacing the second
            // canopy through setCanopyMethod2, which keeps the enabled flag of the canopy it
            // replaces.
            final EnergyBudgetLossRate loss2 = (EnergyBudgetLossRate) getLossRate2();
            if (loss2 != null
                    && loss2.getInitialContent().isDefined()
                    && loss2.getInitialContent().equalsValue(0.0)) {

                if (getCanopy2().getMethod().equals(CanopyMethod.NONE)
                        || getCanopy2().getMethod().equals(CanopyMethod.UNSPECIFIED)) {
                    final SimpleCanopy simpleCanopy2 = (SimpleCanopy) setCanopyMethod2(CanopyMethod.SIMPLE);
                    if (simpleCanopy2 != null && simpleCanopy2.setInitialStorage(loss2.getInitialContent().getHecDouble()) >= 0) {
                        simpleCanopy2.setMaxStorage("0.0");
                        loss2.setInitialContent("0.0");
                    }
                }
                messageCount++;
            }
        }
        return messageCount;
    }

    protected int updateLinearReservoir() {
        // Asks a LINEAR_RESERVOIR baseflow to update its layers and returns 1; any other baseflow
        // method gives 0 and no change.
        int messageCount = 0;

        if (getBaseflowMethod().equals(BaseflowMethod.LINEAR_RESERVOIR)) {
            ((LinearReservoirMethod) getBaseflow()).updateLayers();
            messageCount++;
        }
        return messageCount;
    }

    public int setFlowRatio(final String value) {
        // The comparison is on the text form, ignoring case, so typing the current value again
        // returns 0 with no parse and no notification.
        if (flowRatio.toString().compareToIgnoreCase(value) == 0) {
            return 0;
        }
        // The parse uses the settings' decimal separator mode. The status from setValue is
        // returned as is, and listeners are told even when that status is not 0.
        final int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
        final int result = flowRatio.setValue(value, separator);
        fireFlowRatioChanged();
        return result;
    }

    public int setFlowRatio(final HecDouble value) {
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which decides
        // whether listeners are told. This overload returns 0 whether or not the value changed.
        if (Double.compare(flowRatio.getDouble(), value.value()) == 0) {
            return 0;
        }
        flowRatio.set(value);
        final int result = 0;
        fireFlowRatioChanged();
        return result;
    }

    protected double getScale() {
        return scale;
    }

    public void setScale(final double newScale) {
        // A scale other than 1.0 prepares the subbasin's own increment and cumulative series with
        // the element's time interval and the run's unit system, so getRun must be non-null then.
        // Setting 1.0 again leaves those series as they are, while the getters return to the
        // meteorology's series.
        scale = newScale;

        // A scaled precipitation needs its own series
        if (scale != 1.0) {
            getPrecipIncrement().setTimeInterval(getTimeInterval());
            getPrecipCumulative().setTimeInterval(getTimeInterval());

            final int units = getRun().getUnitSystem();
            getPrecipIncrement().setUnitSystem(units);
            getPrecipCumulative().setUnitSystem(units);
            getPrecipIncrement().setOutputUnitSystem(units);
            getPrecipCumulative().setOutputUnitSystem(units);
        }
    }

    public void setDepthScale(final double depthScale) {
        // A value other than the missing-value sentinel turns on depth scaling in computeInternal;
        // for example 0.5 halves the period's outflow after the flow ratio has been applied.
        this.depthScale = depthScale;
    }

    public synchronized void setCopySnow(final boolean copySnowToUpstream) {
    }

    // Builds a canopy of the same class as the given one, copied from it and bound to this
    // subbasin, without touching the canopy fields; the caller decides where the copy goes. A null
    // argument gives null, and a method outside the switch, UNSPECIFIED included, posts a warning
    // and throws IllegalArgumentException.
    public synchronized Canopy copyCanopy(final Canopy canopyComponent) {
        final Canopy newCanopy;

        // If the passed in canopy is null, don't copy it.
        if (canopyComponent == null) {
            return null;
        }

        switch (canopyComponent.getMethod()) {
            case DYNAMIC:
                newCanopy = new CanopyElement((CanopyElement) canopyComponent, this);
                break;
            case GRIDDED_SIMPLE:
                newCanopy = new GriddedSimpleCanopy((GriddedSimpleCanopy) canopyComponent, this);
                break;
            case NONE:
                newCanopy = new NoCanopy((NoCanopy) canopyComponent, this);
                break;
            case SIMPLE:
                newCanopy = new SimpleCanopy((SimpleCanopy) canopyComponent, this);
                break;
            default:
                ErrorProcessor.notifyError(
                        "Programmer didn't write code to copy "
                                + canopyComponent.getMethod().toString() + " canopy method in "
                                + "Subbasin.copyCanopyElement", ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                throw new IllegalArgumentException("Canopy Method: " + canopyComponent.getMethod());
        }
        return newCanopy;
    }

    // Snow counterpart of copyCanopy: one copy constructor per snow method, each taking the source
    // cast to its class; a method outside the switch throws IllegalArgumentException. The copy is
    // returned, not stored.
    private synchronized ElementState copySnow(final ElementState methodToCopy) {
        final ElementState newSnow;

        if (methodToCopy == null) {
            return null;
        }

        switch (methodToCopy.getElementType()) {
            case ENERGY_BUDGET:
                newSnow = new BandedEnergyBudgetSnow((BandedEnergyBudgetSnow) methodToCopy, this);
                break;
            case GRIDDED_ENERGY_BUDGET:
                newSnow = new GriddedEnergyBudgetSnow((GriddedEnergyBudgetSnow) methodToCopy, this);
                break;
            case GRIDDED_TEMPERATURE_INDEX:
                newSnow = new GriddedTemperatureIndexSnow((GriddedTemperatureIndexSnow) methodToCopy, this);
                break;
            case GRIDDED_HYBRID:
                newSnow = new SnowModel2((SnowModel2) methodToCopy, this);
                break;
            case TEMPERATURE_INDEX:
                newSnow = new BandedTemperatureIndexSnow((BandedTemperatureIndexSnow) methodToCopy, this);
                break;
            case NONE:
                newSnow = new NullHybridSnowModel((NullHybridSnowModel) methodToCopy, this);
                break;
            default:
                throw new IllegalArgumentException("Unknown snow method in Subbasin::copySnowElement: "
                        + methodToCopy.getElementType());
        }

        return newSnow;
    }

    /**
     * Copy the passed in surface component and hook it to this subbasin.
     *
     * @param surfaceComponent Basin component to copy.
     * @return The new copy of the component.
     */
    protected synchronized ComponentSource copySurface(final ComponentSource surfaceComponent) {
        // NONE and UNSPECIFIED both copy as NullSurface. Each case casts the source to the class
        // its method implies, so a source whose class does not match its method throws
        // ClassCastException. The copy is returned, not stored.
        ComponentSource newSurface = null;

        if (surfaceComponent == null) {
            return newSurface;
        }

        final SurfaceMethod surfaceMethod = surfaceComponent.getMethod();

        switch (surfaceMethod) {
            case DYNAMIC:
                newSurface = new SubbasinElement((SubbasinElement) surfaceComponent, this);
                break;
            case SIMPLE:
                newSurface = new StorageBase((StorageBase) surfaceComponent, this);
                break;
            case GRIDDED_DYNAMIC:
                newSurface = new GriddedDynamicSurface((GriddedDynamicSurface) surfaceComponent, this);
                break;
            case GRIDDED_SIMPLE:
                newSurface = new GriddedSimpleSurface((GriddedSimpleSurface) surfaceComponent, this);
                break;
            case NONE:
            case UNSPECIFIED:
                newSurface = new NullSurface((NullSurface) surfaceComponent, this);
                break;
            default:
                throw new IllegalArgumentException("Unknown surface type: " + surfaceMethod);
        }
        return newSurface;
    }

    /**
     * Attach a copy of the given loss rate as the given layer.
     */
    public synchronized HydrologyEvent copyLossRate(final HydrologyEvent methodToCopy, final int methodIndex) {
        // Index 1 closes and replaces the first loss and index 2 the second; any other index
        // returns null and changes nothing, as does a null source. No indices are set and no
        // listeners are told, unlike setLossMethod and setLossMethod2.
        if (methodToCopy == null) {
            return null;
        }

        if (methodIndex == 1) {
            if (lossRate != null) {
                lossRate.close();
                lossRate = null;
            }
            lossRate = copyLossRate(methodToCopy);
            return lossRate;
        }
        if (methodIndex == 2) {
            if (lossRate2 != null) {
                lossRate2.close();
                lossRate2 = null;
            }
            lossRate2 = copyLossRate(methodToCopy);
            return lossRate2;
        }
        return null;
    }

    /**
     * Copy the passed in loss rate component and hook it to this subbasin.
     *
     * @param methodToCopy Component to copy
     * @return The new copied component.
     */
    public synchronized HydrologyEvent copyLossRate(final HydrologyEvent methodToCopy) {
        // The class-specific copy is left to HydrologyEvent.copyFor; the copy is returned without
        // being stored in either loss field.
        if (methodToCopy == null) {
            return null;
        }

        return HydrologyEvent.copyFor(methodToCopy, this);
    }

    /**
     * Copy the passed in transform component and make it the transform of this subbasin.
     *
     * @param transformComponent Basin component to copy.
     * @return The new copy of the component.
     */
    public synchronized Transform copyTransform(final Transform transformComponent) {
        // Disposes the current transform before building the copy, so a method outside the switch,
        // including UNSPECIFIED_TRANSFORM that setTransformMethod accepts, throws with transform
        // left null. A null source returns null and keeps the current transform. No notification
        // fires.
        if (transformComponent == null) {
            return null;
        }

        if (transform != null) {
            transform.dispose();
            transform = null;
        }

        final TransformMethod methodToCopy = transformComponent.getTransformMethod();
        switch (methodToCopy) {
            case SNYDER:
                transform = new SnyderTransform((SnyderTransform) transformComponent, this);
                break;
            case CLARK:
                transform = new ClarkTransform((ClarkTransform) transformComponent, this);
                break;
            case MOD_CLARK:
                transform = new ModClarkTransform((ModClarkTransform) transformComponent, this);
                break;
            case SCS_TRANSFORM:
                transform = new ScsTransform((ScsTransform) transformComponent, this);
                break;
            case TABULAR_TRANSFORM:
                transform = new TabularTransform((TabularTransform) transformComponent, this);
                break;
            case KINEMATIC_WAVE:
                transform = new KinematicWave((KinematicWave) transformComponent, this);
                break;
            case S_GRAPH_TRANSFORM:
                transform = new SGraphTransform((SGraphTransform) transformComponent, this);
                break;
            case TWO_D_DIFFUSION_WAVE:
                transform = new BasinParameters((BasinParameters) transformComponent, this);
                break;
            case TRANSFORM_NONE:
                transform = new NoTransform((NoTransform) transformComponent, this);
                break;
            default:
                throw new IllegalArgumentException("Unknown Transform Method: " + methodToCopy);
        }

        return transform;
    }

    // Disposes the current baseflow and builds the copy in its place; UNSPECIFIED_BASEFLOW is not
    // in this switch, so it throws and leaves baseflow null. A null source returns null and keeps
    // the current baseflow.
    public synchronized BaseflowState copyBaseflow(final BaseflowState methodToCopy) {
        if (methodToCopy == null) {
            return null;
        }

        if (baseflow != null) {
            baseflow.dispose();
            baseflow = null;
        }

        final BaseflowMethod inMethod = methodToCopy.getMethod();
        switch (inMethod) {
            case RECESSION:
                baseflow = new RecessionBaseflow((RecessionBaseflow) methodToCopy, this);
                break;
            case BOUNDED_RECESSION:
                baseflow = new BoundedRecession((BoundedRecession) methodToCopy, this);
                break;
            case MONTHLY_CONSTANT:
                baseflow = new MonthlyBaseflow((MonthlyBaseflow) methodToCopy, this);
                break;
            case NL_BOUSSINESQ:
                baseflow = new ModelContext((ModelContext) methodToCopy, this);
                break;
            case LINEAR_RESERVOIR:
                baseflow = new LinearReservoirMethod((LinearReservoirMethod) methodToCopy, this);
                break;
            case MESH_LINEAR_RESERVOIR_INTERFLOW:
                baseflow = new BasinContext((BasinContext) methodToCopy, this);
                break;
            case BASEFLOW_NONE:
                baseflow = new NoBaseflowMethod((NoBaseflowMethod) methodToCopy, this);
                break;
            default:
                throw new IllegalArgumentException("Unknown baseflow method: " + inMethod);
        }

        return baseflow;
    }

    /**
     * Copy the passed in erosion component and make it the erosion method of this subbasin.
     *
     * @param methodToCopy Basin component to copy.
     * @return The new copy of the component.
     */
    public synchronized AbstractErosion copyErosion(final AbstractErosion methodToCopy) {
        // Disposes the current erosion and builds the copy in its place. RHEM is built new and
        // then takes the source's parameters through copyParameters instead of a copy constructor.
        // A method outside the switch, UNSPECIFIED included, posts a warning and returns null with
        // erosion left null rather than throwing.
        if (methodToCopy == null) {
            return null;
        }

        if (erosion != null) {
            erosion.dispose();
            erosion = null;
        }

        switch (methodToCopy.getErosionMethod()) {
            case BUILD_UP_WASH_OFF:
                erosion = new BuildUpWashOff((BuildUpWashOff) methodToCopy, this);
                break;
            case GRIDDED_RHEM:
                erosion = new GriddedRhemErosion((GriddedRhemErosion) methodToCopy, this);
                break;
            case LA_DEBRIS_FLOW:
                erosion = new LosAngelesDebrisFlow((LosAngelesDebrisFlow) methodToCopy, this);
                break;
            case LA_DEBRIS_FLOW_2T5:
                erosion = new LosAngelesDebrisFlow2T5((LosAngelesDebrisFlow2T5) methodToCopy, this);
                break;
            case MSDPM:
                erosion = new MsdpmDebrisFlow((MsdpmDebrisFlow) methodToCopy, this);
                break;
            case MUSLE:
                erosion = new MusleErosion((MusleErosion) methodToCopy, this);
                break;
            case RHEM:
                erosion = new RhemBasinModel(this);
                erosion.copyParameters(methodToCopy);
                break;
            case TWO_D_RHEM:
                erosion = new RhemSedimentMethod((RhemSedimentMethod) methodToCopy, this);
                break;
            case TWO_D_ST:
                erosion = new TwoDStSedimentMethod((TwoDStSedimentMethod) methodToCopy, this);
                break;
            case USGS_LONG_TERM:
                erosion = new UsgsLongTermDebrisFlow((UsgsLongTermDebrisFlow) methodToCopy, this);
                break;
            case USGS_EMERGENCY_ASSESSMENT:
                erosion = new EmergencyDebrisFlow((EmergencyDebrisFlow) methodToCopy, this);
                break;
            case NONE:
                erosion = new NullErosionElement((NullErosionElement) methodToCopy, this);
                break;
            default:
                ErrorProcessor.notifyError(
                        "Programmer didn't write code to copy "
                                + methodToCopy.getErosionMethod().toString() + " erosion method in "
                                + "Subbasin.copyErosionElement", ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                break;
        }
        return erosion;
    }

    /**
     * Set the time interval of the subbasin and all its components.
     */
    @Override
    public synchronized void setTimeInterval(final int timeInterval) {
        // The parent takes the interval first, then each existing component, with snow called
        // without a null check. A changed notification then fires for every process, each marking
        // the subbasin dirty; all but the baseflow one also flag an existing cell set, and the
        // snow one resyncs the bands.
        super.setTimeInterval(timeInterval);
        if (canopy != null) {
            canopy.setTimeInterval(timeInterval);
        }
        if (canopy2 != null) {
            canopy2.setTimeInterval(timeInterval);
        }
        snow.setTimeInterval(timeInterval);
        if (surface != null) {
            surface.setTimeInterval(timeInterval);
        }
        if (surface2 != null) {
            surface2.setTimeInterval(timeInterval);
        }
        if (lossRate != null) {
            lossRate.setTimeInterval(timeInterval);
        }
        if (lossRate2 != null) {
            lossRate2.setTimeInterval(timeInterval);
        }
        if (transform != null) {
            transform.setTimeInterval(timeInterval);
        }
        if (baseflow != null) {
            baseflow.setTimeInterval(timeInterval);
        }
        if (erosion != null) {
            erosion.setTimeInterval(timeInterval);
        }
        fireCanopyChanged();
        fireSnowChanged(snow);
        fireSurfaceChanged();
        fireLossChanged();
        fireTransformChanged();
        fireBaseflowChanged();
        fireErosionChanged();
    }

    /**
     * Set the run time window for this subbasin and its components.
     */
    @Override
    public void updateTimeWindow(final LocalDateTime newPeriodStart, final LocalDateTime newPeriodEnd,
            final int newIntervalSeconds) {
        // Pushes the run window to the parent, the observed SWE pair, the precipitation series,
        // the meteorology and each existing component. The precipitation series are created if
        // needed and windowed whether or not they will carry values.
        super.updateTimeWindow(newPeriodStart, newPeriodEnd, newIntervalSeconds);
        // Without a findable SWE gage the observed flag is cleared, which also marks the residual
        // as not computed.
        if (hasObservedSwe()) {
            getObservedSwe().setTimeWindow(newPeriodStart, newPeriodEnd, newIntervalSeconds);
            getResidualSwe().setTimeWindow(newPeriodStart, newPeriodEnd, newIntervalSeconds);
        } else {
            setSweObserved(false);
        }
        getPrecipIncrement().setTimeWindow(newPeriodStart, newPeriodEnd, newIntervalSeconds);
        getPrecipCumulative().setTimeWindow(newPeriodStart, newPeriodEnd, newIntervalSeconds);
        // The meteorology is found only while the basin is paired with a met model (a compute).
        if (getMeteorology() != null) {
            getMeteorology().setTimeWindow(newPeriodStart, newPeriodEnd, newIntervalSeconds);
        }

        if (canopy != null) {
            canopy.setTimeWindow(newPeriodStart, newPeriodEnd, newIntervalSeconds);
        }
        if (canopy2 != null) {
            canopy2.setTimeWindow(newPeriodStart, newPeriodEnd, newIntervalSeconds);
        }
        snow.setTimeWindow(newPeriodStart, newPeriodEnd, newIntervalSeconds);
        if (surface != null) {
            surface.setTimeWindow(newPeriodStart, newPeriodEnd, newIntervalSeconds);
        }
        if (surface2 != null) {
            surface2.setTimeWindow(newPeriodStart, newPeriodEnd, newIntervalSeconds);
        }
        if (lossRate != null) {
            lossRate.setTimeWindow(newPeriodStart, newPeriodEnd, newIntervalSeconds);
        }
        if (lossRate2 != null) {
            lossRate2.setTimeWindow(newPeriodStart, newPeriodEnd, newIntervalSeconds);
        }
        if (transform != null) {
            // The transform takes the window through setTimeRange and the erosion through
            // updateTimeWindow; the other components use setTimeWindow.
            transform.setTimeRange(newPeriodStart, newPeriodEnd, newIntervalSeconds);
        }
        if (baseflow != null) {
            baseflow.setTimeWindow(newPeriodStart, newPeriodEnd, newIntervalSeconds);
        }
        if (gridCells != null) {
            // A cell set takes the window through addPrecipInterval.
            gridCells.addPrecipInterval(newPeriodStart, newPeriodEnd, newIntervalSeconds);
        }
        // Runs before the bands are windowed, so a snow method changed since the last call creates
        // or drops the bands first.
        updateElevationBands();
        if (elevationBands != null) {
            elevationBands.setTimeWindow(newPeriodStart, newPeriodEnd, newIntervalSeconds);
        }
        if (erosion != null) {
            erosion.updateTimeWindow(newPeriodStart, newPeriodEnd, newIntervalSeconds);
        }
    }

    /**
     * The series of the subbasin's methods (canopy, snow, surface, loss, transform, baseflow,
     * erosion), its precipitation, observed SWE, cells and elevation bands take the subbasin's
     * path parts too.
     */
    @Override
    public void setPathParts(final String k, final String f) {
        super.setPathParts(k, f);
        // The B part of the subbasin's series is its name key; k and f pass through unchanged to
        // each component.
        final String b = getNameKey();
        if (hasObservedSwe()) {
            getObservedSwe().setLocation(k, b, DataUtil.getSweObserved(), f);
            getResidualSwe().setLocation(k, b, DataUtil.getSweResidual(), f);
        }
        getPrecipIncrement().setLocation(k, b, DataUtil.incrementalPrecipPart(), f);
        getPrecipCumulative().setLocation(k, b, DataUtil.cumulativePrecipPart(), f);
        // The loops skip missing layers; canopies and surfaces store their series under the parts,
        // losses name theirs, and the transform and baseflow receive the parts through their
        // three-string setTimeWindow overload.
        for (final Canopy model : new Canopy[] {canopy, canopy2}) {
            if (model != null) {
                model.storeSeries(k, b, f);
            }
        }
        for (final ComponentSource model : new ComponentSource[] {surface, surface2}) {
            if (model != null) {
                model.storeSeries(k, b, f);
            }
        }
        for (final HydrologyEvent model : new HydrologyEvent[] {lossRate, lossRate2}) {
            if (model != null) {
                model.setTimeSeriesNames(k, b, f);
            }
        }
        if (transform != null) {
            transform.setTimeWindow(k, b, f);
        }
        if (baseflow != null) {
            baseflow.setTimeWindow(k, b, f);
        }
        // An UNSPECIFIED erosion is skipped, while a NONE erosion is still given the parts.
        if (erosion != null && !erosion.getErosionMethod().equals(ErosionMethodType.UNSPECIFIED)) {
            erosion.storeSeries(k, b, f);
        }
        // Snow is given the parts without a null check.
        snow.assignText(k, getNameKey(), f);
        if (gridCells != null) {
            gridCells.addPrecipRecord(k, getNameKey(), f);
        }
        // The bands are created or dropped to match the snow method before they receive the k and
        // f parts.
        final BasinElementSet bands = updateElevationBands();
        if (bands != null) {
            bands.setDataSource(k, f);
        }
    }

    @Override
    public void setTimeWindow(final String startDateTime, final String endDateTime) {
        super.setTimeWindow(startDateTime, endDateTime);
        // The element's current interval is used for every series; the strings are parsed through
        // HecTime into LocalDateTime values.
        final int timeInterval = getTimeInterval();
        final LocalDateTime start = new HecTime(startDateTime).getLocalDateTime();
        final LocalDateTime end = new HecTime(endDateTime).getLocalDateTime();
        if (hasObservedSwe()) {
            getObservedSwe().setTimeWindow(start, end, timeInterval);
            getResidualSwe().setTimeWindow(start, end, timeInterval);
            // Reset the observed flag if the window changed
            final SimulationTimeSeries gage = getObservedSwe();
            // After windowing, the observed flag is cleared when the observed series' B part is
            // not the subbasin name (ignoring case) or its end differs from the new end, so the
            // gage is read again on the next request.
            if (!gage.getBPart().equalsIgnoreCase(getName())
                    || !end.equals(gage.getEndTime())) {
                setSweObserved(false);
            }
        }
        getPrecipIncrement().setTimeWindow(start, end, timeInterval);
        getPrecipCumulative().setTimeWindow(start, end, timeInterval);

        final Canopy model = getCanopy();
        if (model != null) {
            model.setTimeWindow(start, end, timeInterval);
        }
        final Canopy model2 = getCanopy2();
        if (model2 != null) {
            model2.setTimeWindow(start, end, timeInterval);
        }
        snow.setTimeWindow(start, end, timeInterval);
        final ComponentSource gen = getSurface();
        if (gen != null) {
            gen.setTimeWindow(start, end, timeInterval);
        }
        final ComponentSource gen2 = getSurface2();
        if (gen2 != null) {
            gen2.setTimeWindow(start, end, timeInterval);
        }
        final HydrologyEvent lrGen = getLossRate();
        if (lrGen != null) {
            lrGen.setTimeWindow(start, end, timeInterval);
        }
        final HydrologyEvent lrGen2 = getLossRate2();
        if (lrGen2 != null) {
            lrGen2.setTimeWindow(start, end, timeInterval);
        }
        final Transform transformGen = getTransform();
        if (transformGen != null) {
            transformGen.setTimeRange(start, end, timeInterval);
        }
        final BaseflowState baseflowGen = getBaseflow();
        if (baseflowGen != null) {
            baseflowGen.setTimeWindow(start, end, timeInterval);
        }
        final SubbasinRunner cells = getGridCells();
        if (cells != null) {
            cells.addPrecipInterval(start, end, timeInterval);
        }
        final BasinElementSet bands = updateElevationBands();
        if (bands != null) {
            bands.setTimeWindow(start, end, timeInterval);
        }
        final AbstractErosion erosionModel = getErosion();
        // As in setPathParts, an UNSPECIFIED erosion is not given the window.
        if (erosionModel != null
                && !erosionModel.getErosionMethod().equals(ErosionMethodType.UNSPECIFIED)) {
            erosionModel.updateTimeWindow(start, end, timeInterval);
        }
    }

    public synchronized Discretization getDiscretization() {
        return schematic;
    }

    public synchronized Discretization getDataSource() {
        return schematic;
    }

    // Serialized as the "canopy" property. It is null after dispose, or after copyFrom from a
    // subbasin without a canopy.
    @JsonGetter("canopy")
    public synchronized Canopy getCanopy() {
        return canopy;
    }

    @JsonGetter("canopy2")
    public synchronized Canopy getCanopy2() {
        return canopy2;
    }

    // Returns a new SnowStateRecord on each call, so each BasinSolver built in initializeElement
    // or beforeCompute gets its own snow layer record.
    private ElementSet createSnowLayer() {
        return new SnowStateRecord(this);
    }

    // Same as createSnowLayer; the second routing layer gets a separate record.
    private ElementSet createSnowLayer2() {
        return new SnowStateRecord(this);
    }

    @JsonGetter("surface")
    public synchronized ComponentSource getSurface() {
        return surface;
    }

    @JsonGetter("surface2")
    public synchronized ComponentSource getSurface2() {
        return surface2;
    }

    @JsonGetter("lossRate")
    public synchronized HydrologyEvent getLossRate() {
        return lossRate;
    }

    public synchronized HydrologyEvent getLossRate2() {
        return lossRate2;
    }

    @JsonGetter("transform")
    public synchronized Transform getTransform() {
        return transform;
    }

    @JsonGetter("baseflow")
    public synchronized BaseflowState getBaseflow() {
        return baseflow;
    }

    public synchronized AbstractErosion getErosion() {
        return erosion;
    }

    // Each method getter returns the component's method, or its UNSPECIFIED constant when the
    // component is null, so callers can compare methods without a null check.
    public synchronized CanopyMethod getCanopyMethod() {
        if (canopy != null) {
            return canopy.getMethod();
        }
        return CanopyMethod.UNSPECIFIED;
    }

    // Unlike the other method getters this one has no fallback and throws when snow is null.
    public synchronized SnowMethod getSnowMethod() {
        return snow.getElementType();
    }

    public synchronized SurfaceMethod getSurfaceMethod() {
        if (surface != null) {
            return surface.getMethod();
        }
        return SurfaceMethod.UNSPECIFIED;
    }

    public synchronized LossMethod getLossMethod() {
        if (lossRate != null) {
            return lossRate.getLossRateType();
        }
        return LossMethod.UNSPECIFIED_LOSS_RATE;
    }

    // Reads through getTransform, which is synchronized on the same subbasin; Java monitors are
    // reentrant, so the nested call does not block.
    public synchronized TransformMethod getTransformMethod() {
        if (getTransform() != null) {
            return getTransform().getTransformMethod();
        }
        return TransformMethod.UNSPECIFIED_TRANSFORM;
    }

    public synchronized BaseflowMethod getBaseflowMethod() {
        if (baseflow != null) {
            return baseflow.getMethod();
        }
        return BaseflowMethod.UNSPECIFIED_BASEFLOW;
    }

    public synchronized ErosionMethodType getErosionMethod() {
        if (erosion != null) {
            return erosion.getErosionMethod();
        }
        return ErosionMethodType.UNSPECIFIED;
    }

    // The component of a process when it uses the given method, else null. The kinematic forms
    // answer for the second layer, which lives only beside a kinematic wave transform.
    public synchronized BaseflowState getBaseflow(final BaseflowMethod method) {
        return method.equals(getBaseflowMethod()) ? baseflow : null;
    }

    public synchronized Transform getTransform(final TransformMethod method) {
        return method.equals(getTransformMethod()) ? transform : null;
    }

    // Example: with no first loss, getLossMethod reports UNSPECIFIED_LOSS_RATE, so
    // getLoss(UNSPECIFIED_LOSS_RATE) matches and returns the null lossRate; a null result
    // therefore does not tell a mismatch from an absent loss.
    public synchronized HydrologyEvent getLoss(final LossMethod method) {
        return method.equals(getLossMethod()) ? lossRate : null;
    }

    // Answers from lossRate2 directly, since there is no method getter for the second layer; a
    // missing second loss gives null for any method.
    public synchronized HydrologyEvent getKinematicLoss(final LossMethod method) {
        return lossRate2 != null && method.equals(lossRate2.getLossRateType()) ? lossRate2 : null;
    }

    public synchronized Canopy getCanopy(final CanopyMethod method) {
        return method.equals(getCanopyMethod()) ? canopy : null;
    }

    public synchronized Canopy getKinematicCanopy(final CanopyMethod method) {
        return canopy2 != null && method.equals(canopy2.getMethod()) ? canopy2 : null;
    }

    public synchronized ComponentSource getSurface(final SurfaceMethod method) {
        return method.equals(getSurfaceMethod()) ? surface : null;
    }

    public synchronized ComponentSource getKinematicSurface(final SurfaceMethod method) {
        return surface2 != null && method.equals(surface2.getMethod()) ? surface2 : null;
    }

    public synchronized AbstractErosion getErosion(final ErosionMethodType method) {
        return method.equals(getErosionMethod()) ? erosion : null;
    }

    // Returns the stored object itself; setting its value directly bypasses setFlowRatio, so no
    // notification fires and the subbasin is not marked dirty.
    public ParameterValue getFlowRatio() {
        return flowRatio;
    }

    @Override
    public ElementType getElementType() {
        return ElementType.SUBBASIN;
    }

    @JsonIgnore
    public SimulationTimeSeries getLiquidWaterSeries() {
        // The snow component's output series; getSeriesBySeriesType returns it for the LWASS kind,
        // and computePrecipStep adds it to the statistics as surface water.
        return getSnow().getOutputSeries();
    }

    /**
     * Get the incremental precipitation series.
     */
    @JsonIgnore
    public SimulationTimeSeries getPrecipIncrement() {
        // Built on first use as a period-cumulative series in unit system 2 with a
        // millimetre-to-inch conversion, tagged as incremental precipitation. Values are written
        // into it only on scaled or gridded subbasins; otherwise it exists but the meteorology's
        // series is used.
        if (precipIncrement == null) {
            final double multiplier = UnitConversion.factor(101, 201);
            precipIncrement = new SimulationTimeSeries(
                    DssDataType.PER_CUM,
                    2,
                    new UnitConversion("MM", "IN", multiplier));
            precipIncrement.setKind(SeriesKind.INCREMENTAL_PRECIP);
        }
        return precipIncrement;
    }

    /**
     * Get the cumulative precipitation series.
     */
    @JsonIgnore
    private SimulationTimeSeries getPrecipCumulative() {
        // Same construction as getPrecipIncrement but with the instantaneous-cumulative DSS type,
        // tagged as cumulative precipitation; accumulatePrecip fills it from the increments.
        if (precipCumulative == null) {
            final double multiplier = UnitConversion.factor(101, 201);
            precipCumulative = new SimulationTimeSeries(
                    DssDataType.INST_CUM,
                    2,
                    new UnitConversion("MM", "IN", multiplier));
            precipCumulative.setKind(SeriesKind.CUMULATIVE_PRECIP);
        }
        return precipCumulative;
    }

    /**
     * The meteorology precipitation is used directly unless it is scaled or distributed to cells.
     *
     * @return The incremental precipitation series for this subbasin.
     */
    @JsonIgnore
    public SimulationTimeSeries getIncrementalPrecip() {
        // Example: scale 0.8, or any gridded component, returns the subbasin's own series; scale
        // 1.0 with no gridded component returns the meteorology's series, or null when no met
        // model is paired with the basin's run.
        if (getScale() == 1.0 && !isGridded()) {
            final SubbasinMet meteorology = getMeteorology();
            if (meteorology != null) {
                return meteorology.getIncrementalPrecip();
            }
            return null;
        }
        return getPrecipIncrement();
    }

    /**
     * @return The cumulative precipitation series for this subbasin.
     */
    @JsonIgnore
    public SimulationTimeSeries getCumulativePrecip() {
        // Mirrors getIncrementalPrecip for the cumulative series; the subbasin's own series holds
        // values only after accumulatePrecip.
        if (getScale() == 1.0 && !isGridded()) {
            final SubbasinMet meteorology = getMeteorology();
            if (meteorology != null) {
                return meteorology.getCumulativePrecip();
            }
            return null;
        }
        return getPrecipCumulative();
    }

    @JsonIgnore
    public SimulationTimeSeries getMoistureDeficit() {
        return lossRate.getSeries(SeriesKind.MOISTURE_DEFICIT);
    }

    @JsonIgnore
    public SimulationTimeSeries getAirTemperature() {
        return ((TemperatureTimeSeriesMethod) getMeteorology().getComponent(MetComponentType2.AIR_TEMPERATURE)).getAirTemperatureSeries();
    }

    @JsonIgnore
    public HmsTimeSeries getDirectRunoffSeries() {
        return transform.getDirectRunoff().getSeries();
    }

    @JsonIgnore
    public MetModel getMeteorologicModel() {
        MetModel meteorologicModel = null;
        final Project2 run = getBasin().getRun();
        if (run != null) {
            meteorologicModel = run.getMeteorology();
        }
        return meteorologicModel;
    }

    @JsonIgnore
    public SubbasinMet getMeteorology() {
        SubbasinMet subbasinMeteorology = null;
        final MetModel network = getMeteorologicModel();
        if (network != null) {
            subbasinMeteorology = network.getSubbasinMeteorology(getName());
        }
        return subbasinMeteorology;
    }

    public ElementState getSnow() {
        return snow;
    }

    /**
     * Precipitation for the time step, averaged over the cells when gridded, times the scale.
     */
    private double getPrecipitation(final TimeStep time) {
        // Gridded example: cells holding 2, 4 and 6 give (2 + 4 + 6) / 3 = 4, and scale 0.5 turns
        // that into 2. An empty cell list divides 0.0 by 0 and yields NaN. The lumped path reads
        // the meteorology's incremental series for the step and converts it unless the value is
        // the missing-value sentinel.
        double rainfall;
        if (isGridded()) {
            // The met model's gridded precipitation is written onto the cells for this step before
            // their values are averaged.
            final PrecipMethod grid = getMeteorologicModel().getPrecip();
            getGridCells().applyGridValues(grid, time);
            final List<BasinBase> cells = getGridCells().getElementList();
            rainfall = cells.stream()
                    .map(BasinBase::getPrecipitation)
                    .mapToDouble(Double::doubleValue)
                    .sum() / cells.size();
        } else {
            final SimulationTimeSeries precip = getMeteorology().getIncrementalPrecip();
            rainfall = precip.getValue(time);
            // A series in U.S. customary units (the HMR 52 storm's inches) is taken in millimetres.
            if (precip.getUnitSystem() == 1 && rainfall != -3.4028234663852886E38) {
                rainfall *= UnitConversion.factor(201, 101);
            }
        }
        return rainfall * getScale();
    }

    @JsonIgnore
    public boolean isElevationBanded() {
        return getSnow().isElevationBanded();
    }

    /**
     * Creates or drops the elevation bands to match the snow method.
     */
    private BasinElementSet updateElevationBands() {
        // Returns the band set after bringing it in line: not banded disposes and nulls an
        // existing set; banded with no set builds one and syncs its elements; banded with a set
        // returns it unchanged. Callers use the result as a bands-or-null answer.
        if (!isElevationBanded()) {
            if (elevationBands != null) {
                elevationBands.dispose();
            }
            elevationBands = null;
        } else if (elevationBands == null) {
            elevationBands = new BasinElementSet(this);
            elevationBands.syncElements();
        }
        return elevationBands;
    }

    @Override
    public int validate() {
        // Starts from the parent's count and adds one per error reported here plus whatever the
        // components' validate calls return; warnings are reported without raising the count.
        int count = super.validate();
        final Object[] args = new Object[1];
        args[0] = getName();
        // An undefined area and an area out of range are separate errors, and only the first that
        // applies is reported.
        if (!getArea().isDefined()) {
            report(42281, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        } else if (getArea().checkRange() != 0) {
            report(42282, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        // Needs a met model; a gridded precipitation method requires a discretization whose type
        // is not NONE.
        if (getMeteorologicModel().getPrecipMethod().isGridded()
                && (getDiscretization() == null || schematic.getType().equals(DiscretizationType.NONE))) {
            report(42306, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        // A disabled canopy, surface or second loss is not validated, while snow is validated
        // unconditionally.
        if (getCanopy() != null && getCanopy().isEnabled()) {
            count += getCanopy().validate();
        }
        if (getCanopy2() != null && getCanopy2().isEnabled()) {
            count += getCanopy2().validate();
        }
        count += getSnow().validate();
        if (getSurface() != null && getSurface().isEnabled()) {
            count += getSurface().validate();
        }
        if (getSurface2() != null && getSurface2().isEnabled()) {
            count += getSurface2().validate();
        }
        // The first loss must exist and be enabled. The four gridded loss methods each require a
        // MOD_CLARK or TWO_D_DIFFUSION_WAVE transform and report their own error otherwise; the
        // loss's own validation count is added in every case of this branch.
        if (getLossRate() != null && getLossRate().isEnabled()) {
            // Gridded loss methods need a gridded transform
            if (getLossRate().getLossRateType().equals(LossMethod.GRIDDED_SCS_LOSS)) {
                if (!getTransform().getTransformMethod().equals(TransformMethod.MOD_CLARK)
                        && !getTransform().getTransformMethod().equals(TransformMethod.TWO_D_DIFFUSION_WAVE)) {
                    report(42283, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    count++;
                }
            } else if (getLossRate().getLossRateType().equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)) {
                if (!getTransform().getTransformMethod().equals(TransformMethod.MOD_CLARK)
                        && !getTransform().getTransformMethod().equals(TransformMethod.TWO_D_DIFFUSION_WAVE)) {
                    report(42284, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    count++;
                }
            } else if (getLossRate().getLossRateType().equals(LossMethod.GRIDDED_DEFICIT_CONSTANT)) {
                if (!getTransform().getTransformMethod().equals(TransformMethod.MOD_CLARK)
                        && !getTransform().getTransformMethod().equals(TransformMethod.TWO_D_DIFFUSION_WAVE)) {
                    report(42290, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                    count++;
                }
            } else if (getLossRate().getLossRateType().equals(LossMethod.GRIDDED_GREEN_AMPT)
                    && !getTransform().getTransformMethod().equals(TransformMethod.MOD_CLARK)
                    && !getTransform().getTransformMethod().equals(TransformMethod.TWO_D_DIFFUSION_WAVE)) {
                report(42299, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                count++;
            }
            count += getLossRate().validate();
        } else {
            // A missing or disabled first loss is itself counted as one error.
            report(42285, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        if (getLossRate2() != null && getLossRate2().isEnabled()) {
            count += getLossRate2().validate();
        }
        // A missing transform and a missing baseflow each count as one error.
        if (getTransform() != null) {
            count += getTransform().validate();
        } else {
            report(42286, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        if (getBaseflow() != null) {
            count += getBaseflow().validate();
        } else {
            report(42287, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        if (getErosion() != null) {
            count += getErosion().validate(this);
        }
        // Elevation-banded snow together with a kinematic wave transform is an error.
        if (isElevationBanded() && getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE)) {
            report(42300, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            count++;
        }
        // A named SWE gage that cannot be found, or one whose index is above 0, gives a warning
        // that does not raise the count.
        if (getSweGageId() != null && getSweGageId().length() > 0) {
            final DataEntry gage = ProjectDataRegistry.getGageManager().find(getSweGageId(), GageType.SWE_GAGE);
            if (gage == null) {
                final Object[] gageArgs = new Object[2];
                gageArgs[0] = getSweGageId();
                gageArgs[1] = getName();
                report(42297, gageArgs, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            } else if (gage.getIndex() > 0) {
                report(42298, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
        }
        for (final LandSurfacePoint series : getDependentSeries()) {
        }
        // The count is stored in errorCount as well as returned.
        errorCount = count;
        return count;
    }

    @Deprecated
    public int setSweGage(final String swe) {
        final int result = 0;
        // First check that this is really a change
        if (sweGageId != null && swe != null
                && DataUtil.nameComparator().compare(sweGageId, swe) == 0) {
            return result;
        }

        if (swe != null && swe.length() > 0) {
            sweGageId = swe;
        } else {
            sweGageId = "";
        }
        setSweObserved(false);

        markDirty();

        if (sweGage != null) {
            sweGage.detach();
            sweGage = null;
        }
        if (sweGageId != null && sweGageId.length() > 0) {
            final DataEntry gage = ProjectDataRegistry.getGageManager().find(sweGageId, GageType.SWE_GAGE);
            if (gage != null) {
                sweGage = new BasinChangeListener(this, gage);
            }
        }

        // The listener list is copied under its own lock and the copy is notified, so the lock is
        // not held during callbacks and a listener that changes the list does not disturb the
        // iteration.
        final List<Object> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.stream()
                .filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast)
                .forEach(listener -> {
                    listener.setSweGageValid(hasObservedSwe());
                    listener.setSweGage(sweGageId);
                });

        return result;
    }

    @JsonIgnore
    @Deprecated
    public boolean hasObservedSwe() {
        // Queries the gage manager on every call, so a gage removed from the project turns this
        // false without any change to sweGageId.
        boolean hasObservedSwe = false;
        if (sweGageId != null && sweGageId.length() > 0
                && ProjectDataRegistry.getGageManager().find(sweGageId, GageType.SWE_GAGE) != null) {
            hasObservedSwe = true;
        }
        return hasObservedSwe;
    }

    @JsonIgnore
    @Deprecated
    public boolean isSweObserved() {
        return sweObserved;
    }

    @Deprecated
    public void setSweObserved(final boolean isObserved) {
        sweObserved = isObserved;

        if (!isObserved) {
            setResidualComputed(false);
        }
    }

    @Deprecated
    public String getSweGageId() {
        return sweGageId;
    }

    @Deprecated
    public SimulationTimeSeries getObservedSwe() {
        if (observedSwe == null) {
            final double multiplier = UnitConversion.factor(101, 201);
            observedSwe = new SimulationTimeSeries(
                    DssDataType.INST_VAL,
                    2,
                    new UnitConversion("MM", "IN", multiplier));
            observedSwe.setKind(SeriesKind.OBSERVED_SWE);
        }
        return observedSwe;
    }

    @Deprecated
    public HmsTimeSeries getObservedSweSeries() {
        if (!hasObservedSwe()) {
            return null;
        }
        if (!isSweObserved()) {
            copyObservedSwe();
        }
        return getObservedSwe().getSeries();
    }

    @Deprecated
    private SimulationTimeSeries getResidualSwe() {
        if (residualSwe == null) {
            final double multiplier = UnitConversion.factor(101, 201);
            residualSwe = new SimulationTimeSeries(
                    DssDataType.INST_VAL,
                    2,
                    new UnitConversion("MM", "IN", multiplier));
            residualSwe.setKind(SeriesKind.RESIDUAL_SWE);
        }
        return residualSwe;
    }

    @JsonIgnore
    @Deprecated
    public HmsTimeSeries getResidualSweSeries() {
        if (!hasObservedSwe()) {
            return null;
        }
        if (!isResidualComputed()) {
            computeResidualSwe();
        }
        return getResidualSwe().getSeries();
    }

    @Deprecated
    private boolean isResidualComputed() {
        return residualFlag;
    }

    @Deprecated
    private void setResidualComputed(final boolean running) {
        residualFlag = running;
    }

    /**
     * Copies the observed snow water equivalent gage into the observed series for the run window.
     *
     * @return 0 on success, a negative code otherwise
     */
    @Deprecated
    public int copyObservedSwe() {
        // Return codes: -1 when no gage name is set, -2 when the gage is not found, -3 when its
        // index is above 0, when nothing was read, or when every value read is missing outside a
        // forecast run; 0 otherwise. The read covers the run's start to end at the run's interval.
        if (sweGageId != null && sweGageId.length() >= 1) {
            final DataEntry swe = ProjectDataRegistry.getGageManager().find(sweGageId, GageType.SWE_GAGE);
            if (swe == null) {
                final Object[] args = new Object[1];
                args[0] = getName();
                ErrorProcessor.notifyError(42292, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                return -2;
            }

            if (swe.getIndex() > 0) {
                final Object[] args = new Object[1];
                args[0] = getName();
                ErrorProcessor.notifyError(42301, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                return -3;
            }

            // The window comes from the run, so the run must exist; the series takes the element's
            // interval and the run's unit system, and the gage values are read in that unit
            // system.
            final Project2 runSession = getRun();

            final LocalDateTime startDate = runSession.getStartTime().getLocalDateTime();
            final LocalDateTime endDate = runSession.getEndTime().getLocalDateTime();
            final int timeInterval = runSession.getTimeInterval();

            final SimulationTimeSeries snowTimeSeries = getObservedSwe();
            snowTimeSeries.setTimeWindow(startDate, endDate, timeInterval);
            snowTimeSeries.setTimeInterval(getTimeInterval());
            snowTimeSeries.setUnitSystem(getRun().getUnitSystem());

            final int unitType = snowTimeSeries.getUnitSystem();

            final doubleArrayContainer values = new doubleArrayContainer();

            // The gage view fills values.array over the window in the requested unit system and
            // returns how many values it read.
            final int readCount = swe.getView().readValuesArray(startDate, endDate,
                    timeInterval, unitType, 0, values);

            int status = 0;

            // Counts whole intervals between start and end, in minutes; the series holds one value
            // more. Example: a 24 hour window at a 60 minute interval gives length 1440 / 60 = 24
            // and 25 values.
            final int length = (int) (startDate.until(endDate, ChronoUnit.MINUTES) / timeInterval);

            if (readCount > 0) {
                final int missingCount = FileUtil.countMissing(values.array);
                // When all length + 1 values are missing outside a forecast run, the series is
                // filled with the missing-value sentinel, the flag is cleared and -3 is returned.
                // A forecast run keeps the all-missing values and counts as observed.
                if (missingCount == length + 1 && !(runSession instanceof ForecastRun)) {
                    final double[] missing = new double[length + 1];
                    Arrays.fill(missing, -3.4028234663852886E38);
                    snowTimeSeries.setValues(missing);
                    snowTimeSeries.finishWrite();
                    setSweObserved(false);
                    status = -3;

                    final Object[] args = new Object[1];
                    args[0] = getName();
                    ErrorProcessor.notifyError(42292, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                } else {
                    // The values are written as read and the subbasin counts as observed; some
                    // missing values only add a warning naming the gage and the subbasin.
                    snowTimeSeries.setValues(values.array);
                    snowTimeSeries.finishWrite();
                    setSweObserved(true);

                    if (missingCount > 0) {
                        final Object[] args = new Object[2];
                        args[0] = sweGageId;
                        args[1] = getName();
                        ErrorProcessor.notifyError(42294, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                    }
                }
            } else {
                // Nothing read gives the same sentinel-filled series, cleared flag and -3 as the
                // all-missing case.
                final double[] missing = new double[length + 1];
                Arrays.fill(missing, -3.4028234663852886E38);
                snowTimeSeries.setValues(missing);
                snowTimeSeries.finishWrite();
                setSweObserved(false);
                status = -3;
                final Object[] args = new Object[1];
                args[0] = getName();
                ErrorProcessor.notifyError(42292, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
            }
            // The observed values and their unit system are also handed to the run statistics; a
            // NullPointerException there is logged and does not change the status.
            try {
                final BasinStatistics results = (BasinStatistics) getResults();
                results.addObservedSwe(snowTimeSeries.getValues());
                results.setObservedSweUnits(snowTimeSeries.getUnitSystem());
            } catch (final NullPointerException exception) {
                LOGGER.log(Level.WARNING, exception, exception::getMessage);
            }

            return status;
        }
        final Object[] args = new Object[1];
        args[0] = getName();
        ErrorProcessor.notifyError(42292, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        return -1;
    }

    /**
     * Computes the residual between the simulated and the observed snow water equivalent.
     *
     * @return an error code
     */
    @Deprecated
    protected int computeResidualSwe() {
        // Residual = simulated SWE minus observed SWE for each step, both taken in unit system 2.
        // Example: simulated 120 and observed 100 give 20; a missing observation gives a missing
        // residual. Returns -1 without a gage, the copy's negative code when reading fails, -2
        // when every step is missing, -3 when the observations were not usable, else 0.
        int errorCode = 0;

        if (!hasObservedSwe()) {
            return -1;
        }

        // The gage is read again first, so the residual uses current observations.
        final int copyFlag = copyObservedSwe();
        if (copyFlag < 0) {
            return copyFlag;
        }

        // The snow series sets the window and the length; without one only a warning is posted and
        // 0 is returned.
        final SimulationTimeSeries snowTimeSeries = getSnow().getSweSeries();
        final SimulationTimeSeries swe = getObservedSwe();
        final SimulationTimeSeries destinationSeries = getResidualSwe();
        final Project2 runSession = getRun();

        if (snowTimeSeries != null) {
            final LocalDateTime startTime = snowTimeSeries.getStartTime();
            final LocalDateTime endTime = snowTimeSeries.getEndTime();
            final int timeInterval = snowTimeSeries.getInterval();

            swe.setTimeWindow(startTime, endTime, timeInterval);

            destinationSeries.setTimeWindow(startTime, endTime, timeInterval);
            destinationSeries.setUnitSystem(2);
            destinationSeries.setTimeInterval(getTimeInterval());

            final int length = snowTimeSeries.getSize();

            if (hasObservedSwe() && isSweObserved()) {
                final int unitType = snowTimeSeries.getUnitSystem();
                // Both series are converted to unit system 2 for the subtraction; the snow series
                // is converted back afterwards if it started in another system, while the observed
                // series stays converted.
                snowTimeSeries.convertTo(2);
                swe.convertTo(2);

                int missingCount = 0;

                // The first step is handled before the loop, at the snow series' start time; the
                // loop then advances one step at a time for the remaining length minus 1 values.
                TimeStep time = TimeStep.of(startTime, timeInterval);
                final double first = swe.getValueAt(time);
                double residual;
                if (first == -3.4028234663852886E38) {
                    residual = -3.4028234663852886E38;
                    missingCount++;
                } else {
                    residual = snowTimeSeries.getValueAt(time) - first;
                }
                destinationSeries.setValue(time, residual);

                for (int index = 1; index < length; index++) {
                    time = time.next();
                    final double observed = swe.getValue(time);
                    double next;
                    if (observed == -3.4028234663852886E38) {
                        next = -3.4028234663852886E38;
                        missingCount++;
                    } else {
                        next = snowTimeSeries.getValue(time) - observed;
                    }
                    destinationSeries.setValue(time, next);
                }

                destinationSeries.finishWrite();

                // Example: 10 steps with 10 missing observations return -2; 9 missing leave 0.
                if (missingCount >= length) {
                    errorCode = -2;
                }

                if (unitType != snowTimeSeries.getUnitSystem()) {
                    snowTimeSeries.convertTo(unitType);
                }
            } else {
                // Without usable observations the residual series is filled with the missing-value
                // sentinel and -3 is returned.
                final double[] missing = new double[length];
                Arrays.fill(missing, -3.4028234663852886E38);
                destinationSeries.setValues(missing);
                destinationSeries.finishWrite();
                errorCode = -3;
            }
        } else {
            final Object[] args = new Object[1];
            args[0] = getName();
            ErrorProcessor.notifyError(42295, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }
        // A nonzero code posts a warning unless the run is a forecast run.
        if (errorCode != 0 && !(runSession instanceof ForecastRun)) {
            final Object[] args = new Object[1];
            args[0] = getName();
            ErrorProcessor.notifyError(42295, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        }

        return errorCode;
    }

    private Collection<LandSurfacePoint> getDependentSeries() {
        // Series that depend on this subbasin, as the basin model lists them under the subbasin's
        // name; setGageReferences and the gage rename and remove calls visit them.
        return getBasin().getDependentSeries(getName());
    }

    public void setMeteorologyCells(final SubbasinCellSet cells) {
        // Hands the scale to the meteorology as its precipitation rate before giving it the cells;
        // nothing happens without a paired meteorology.
        final SubbasinMet meteorology = getMeteorology();
        if (meteorology != null) {
            meteorology.setPrecipRate(getScale());
            meteorology.updateBasin(cells);
        }
    }

    @Override
    public Basin getOutflowTarget() {
        // A two-dimensional diffusion wave subbasin has no single outflow target; getOutlets gives
        // its mesh boundary elements instead.
        if (TransformMethod.TWO_D_DIFFUSION_WAVE.equals(getTransformMethod())) {
            return null;
        }
        return super.getOutflowTarget();
    }

    @Override
    public List<Basin> getOutlets() {
        if (TransformMethod.TWO_D_DIFFUSION_WAVE.equals(getTransformMethod())) {
            return new ArrayList<>(((BasinParameters) getTransform()).getMesh().getBoundaryList());
        }
        return super.getOutlets();
    }

    /** The grading scale type of the subbasin's sediment. */
    public GradeScaleType getGradeScaleMethod() {
        // Reads the grading scale type from the grade scale the parent supplies.
        return getGradeScale().getGradingScale();
    }

    /** The subbasin's series set, with its sediment and depth summaries. */
    public BasinStatistics getStatistics() {
        // Casts the parent's series set, which initializeElement replaces with a BasinStatistics
        // at the start of each run.
        return (BasinStatistics) seriesSet;
    }

    @Override
    public void initializeElement() {
        // Recreate the result data
        final Project2 runSession = getRun();
        // A new statistics object, started at the run's start time and interval, replaces the
        // previous run's before the parent initializes.
        seriesSet = new BasinStatistics(this, runSession.getStartTime(), runSession.getInterval());
        super.initializeElement();

        final int units = getRun().getUnitSystem();
        final int timeInterval = getTimeInterval();

        // The subbasin's own precipitation series are set up under the same condition in which
        // getIncrementalPrecip returns them: a scale other than 1.0 or a gridded subbasin.
        if (getScale() != 1.0 || isGridded()) {
            getPrecipIncrement().setTimeInterval(timeInterval);
            getPrecipCumulative().setTimeInterval(timeInterval);
            getPrecipIncrement().setUnitSystem(units);
            getPrecipCumulative().setUnitSystem(units);
            getPrecipIncrement().setOutputUnitSystem(units);
            getPrecipCumulative().setOutputUnitSystem(units);
        }
        // The observed and residual SWE series take the run's unit system even when no gage is
        // set, and are created if needed.
        getObservedSwe().setUnitSystem(units);
        getResidualSwe().setUnitSystem(units);
        // The snow and loss series keep values only once they have a location (setPathParts), so
        // they take the run's window again.
        snow.setTimeWindow(runSession.getStartTime().getLocalDateTime(), runSession.getEndTime().getLocalDateTime(), timeInterval);
        for (final HydrologyEvent loss : new HydrologyEvent[] {lossRate, lossRate2}) {
            if (loss != null) {
                loss.setTimeWindow(runSession.getStartTime().getLocalDateTime(), runSession.getEndTime().getLocalDateTime(), timeInterval);
            }
        }

        // A gridded subbasin prepares through the cell set's beginRun, a banded one syncs and
        // begins its bands, and a lumped one prepares its components here.
        final SubbasinRunner cells = getGridCells();
        if (cells != null) {
            cells.beginRun();
        } else {
            final BasinElementSet bands = updateElevationBands();
            if (bands != null) {
                bands.syncElements();
                bands.beginRun();
            } else {
                // The lumped path needs a paired meteorology and non-null first canopy, surface
                // and loss.
                getMeteorology().prepare();
                // The components' series take the run's output units and the loss starts its sums
                // afresh, as the gridded cells' components do (SubbasinRunner.beginRun).
                getCanopy().resetParameters();
                getSurface().initSeries();
                // The first loss is reinitialized and prepared unconditionally, the second only
                // when it is present and enabled.
                getLossRate().reinitialize();
                getLossRate().prepare();
                if (lossRate2 != null && lossRate2.isEnabled()) {
                    lossRate2.reinitialize();
                    lossRate2.prepare();
                }

                // Layer routing is connected only for an BasinSimulation. Any other loss type
                // leaves primaryRouting built but unconnected.
                primaryRouting = new BasinSolver(this);
                if (lossRate instanceof BasinSimulation) {
                    primaryRouting.bindModules(getCanopy(), createSnowLayer(), getSurface(), (BasinSimulation) getLossRate());
                    primaryRouting.prepare();
                }
                // Cleared so a second routing layer left from an earlier run does not survive into
                // a run without one.
                secondaryRouting = null;
                // The second routing layer exists only when the second loss is present, enabled
                // and an BasinSimulation.
                if (lossRate2 != null && lossRate2.isEnabled()
                        && lossRate2 instanceof BasinSimulation) {
                    secondaryRouting = new BasinSolver(this);
                    secondaryRouting.bindModules(getCanopy2(), createSnowLayer2(), getSurface2(), (BasinSimulation) getLossRate2());
                    secondaryRouting.prepare();
                }
            }
            // The transform is prepared on the banded and lumped paths, not for a gridded
            // subbasin. Its store then takes the run's output units, as the gridded path's does.
            getTransform().prepare();
            // The banded and lumped paths prepare the transform and refresh its store.
            getTransform().refreshStore();
        }

        // The baseflow is prepared on every path, the gridded one included.
        getBaseflow().prepare();

        // The components start the run from its start snapshot, when it has one, or else from
        // their parameters (initial loss, canopy and surface storage, initial baseflow ...).
        final boolean fromState = getRun().getSpecification().getOptions().usesStartSnapshot();
        if (cells != null) {
            // A gridded subbasin sets the cells' starting state at the run's first time step; this
            // is the only state call on that path.
            cells.initializeState(TimeStep.of(getRun()), fromState);
        } else {
            // Lumped components set their starting storage from the snapshot or from their
            // parameters; on a banded subbasin the bands do it through setActive.
            if (!isElevationBanded()) {
                getCanopy().computeCanopyStorage(fromState);
                getSurface().setActive(fromState);
                getLossRate().setSimulating(fromState);
                if (canopy2 != null) {
                    canopy2.computeCanopyStorage(fromState);
                }
                if (surface2 != null) {
                    surface2.setActive(fromState);
                }
                if (lossRate2 != null && lossRate2.isEnabled()) {
                    lossRate2.setSimulating(fromState);
                }
            } else {
                updateElevationBands().setActive(fromState);
            }
            // The transform and baseflow take their starting state on the banded and lumped paths.
            getTransform().applyState(TimeStep.of(getRun()), fromState);
            getBaseflow().applyState(fromState);
        }

        // Units for the statistics come from the transform's direct runoff and the baseflow
        // series; a missing series is logged, and a statistics object of another class is logged
        // and skipped.
        try {
            final BasinStatistics results = (BasinStatistics) getResults();

            try {
                results.setDirectFlowUnits(getTransform().getDirectRunoff().getUnitType());
            } catch (final NullPointerException exception) {
                LOGGER.log(Level.WARNING, exception, exception::getMessage);
            }

            try {
                results.setBaseflowUnits(getBaseflow().getSeries().getUnitSystem());
            } catch (final NullPointerException exception) {
                LOGGER.log(Level.WARNING, exception, exception::getMessage);
            }
        } catch (final ClassCastException exception) {
            LOGGER.log(Level.WARNING, exception, exception::getMessage);
        }

        // Start up the erosion method unless it is two dimensional or none
        final AbstractErosion erosionMethod = getErosion();
        // TWO_D_RHEM, TWO_D_ST and NONE erosion are not prepared; any other erosion is prepared
        // and started from the snapshot flag.
        if (erosionMethod != null
                && erosionMethod.getErosionMethod() != ErosionMethodType.TWO_D_RHEM
                && erosionMethod.getErosionMethod() != ErosionMethodType.TWO_D_ST
                && erosionMethod.getErosionMethod() != ErosionMethodType.NONE) {
            erosionMethod.prepare();
            erosionMethod.setActive(fromState);
        }
        // The sediment flag starts cleared, so runPostProcessing computes sediment unless
        // computeSediment runs earlier.
        setSedimentComputed(false);
    }

    @JsonIgnore
    public Collection<SpatialVariable> getSpatialVariables() {
        if (spatialVariables == null) {
            spatialVariables = new ArrayList<>();
        }
        return spatialVariables;
    }

    public void setSpatialVariables(final Collection<SpatialVariable> spatialVariablesIn) {
        // Replaces the set with copies of the given variables, each tagged with this subbasin's
        // name and sized to the cell count. Example: a lumped subbasin gives each copy 1 slot; a
        // gridded one with 400 cells gives 400. The given variables themselves are not changed.
        final Collection<SpatialVariable> mySpatialVariables = getSpatialVariables();
        mySpatialVariables.clear();
        int numberCells;
        // isLumped covers elevation-banded subbasins too, so they also get a single slot.
        if (isLumped()) {
            numberCells = 1;
        } else {
            numberCells = getGridCells().getElementCount();
        }

        for (final SpatialVariable variable : spatialVariablesIn) {
            final SpatialVariable copy = new SpatialVariable(variable);
            copy.setSourceName(getName());
            copy.allocateValues(numberCells);
            mySpatialVariables.add(copy);
        }
    }

    // Writes each enabled spatial variable for this step, at its end, while spatial output is enabled. Lumped
    // subbasins fill index 0 themselves; gridded ones let the cell set fill every cell.
    public void writeSpatialVariables(final TimeStep time) {
        // Cumulative and incremental kinds accumulate at index 0 through addValue, while the
        // moisture deficit is overwritten through setValue; snow kinds are written by the snow
        // component, and hydraulic, sediment and UNDEFINED kinds write nothing. Each active
        // variable is stamped with the step's end time, and an unknown kind throws.
        if (isSpatialEnabled()) {
            final HecTime computeTime = TimeConverter.toHecTime(time.getEndTime());
            for (final SpatialVariable variable : getSpatialVariables()) {
                if (variable.isActive()) {
                    if (isLumped()) {
                        final SpatialVariableType type = variable.getType();
                        switch (type) {
                            case CUM_LOSS:
                            case INC_LOSS:
                                variable.addValue(0, getLossRate().getLoss());
                                break;
                            case MOISTURE_DEFICIT:
                                variable.setValue(0, getLossRate().getDeficit());
                                break;
                            case CUM_EXCESS:
                            case INC_EXCESS:
                                variable.addValue(0, getSurface().getExcess());
                                break;
                            case CUM_PRECIP:
                            case INC_PRECIP:
                                // Precipitation comes from getPrecipitation, so the value added is
                                // already multiplied by the scale.
                                variable.addValue(0, getPrecipitation(time));
                                break;
                            case AIR_TEMPERATURE:
                            case ATMOSPHERIC_PRESSURE:
                            case HUMIDITY:
                            case WIND_SPEED:
                            case LONGWAVE_RADIATION:
                            case NET_SHORTWAVE_RADIATION:
                            case ALBEDO:
                            case ATI:
                            case COLD_CONTENT:
                            case COLD_CONTENT_ATI:
                            case HEAT_DEFICIT:
                            case LIQUID_WATER_CONTENT:
                            case MELT_RATE_ATI:
                            case PACK_ENERGY:
                            case PACK_TEMPERATURE:
                            case SNOW_DEPTH:
                            case SOLAR_SHADING_COEFFICIENT:
                            case SURFACE_TEMPERATURE:
                            case PACK_CONDENSATION:
                            case PACK_SUBLIMATION:
                            case SWE:
                                getSnow().writeSpatialVariable(time, variable, 0);
                                break;
                            case FLOW_DEPTH:
                            case HYDRAULIC_DEPTH:
                            case CELL_VELOCITY:
                            case WATER_SURFACE_ELEVATION:
                            case BED_CHANGE:
                            case CLAY_BED_CHANGE:
                            case SILT_BED_CHANGE:
                            case SAND_BED_CHANGE:
                            case GRAVEL_BED_CHANGE:
                            case SEDIMENT_CONCENTRATION:
                            case CLAY_SEDIMENT_CONCENTRATION:
                            case SILT_SEDIMENT_CONCENTRATION:
                            case SAND_SEDIMENT_CONCENTRATION:
                            case GRAVEL_SEDIMENT_CONCENTRATION:
                            case UNDEFINED:
                                break;
                            default:
                                throw new IllegalArgumentException("Unknown spatial variable type: " + type);
                        }
                    } else {
                        // A gridded subbasin hands the whole variable to the cell set.
                        getGridCells().assignElementIndices(variable);
                    }
                    variable.setTime(computeTime);
                }
            }
        }
    }

    /**
     * True if the subbasin computes as a single lumped unit.
     */
    public boolean isLumped() {
        // Example: a FILE_SPECIFIED discretization whose file is not valid, elevation-banded snow,
        // or a subbasin with no gridded component counts as lumped even when a cell file exists.
        // Java's && binds before ||, so the validity test applies only to FILE_SPECIFIED.
        return DiscretizationType.NONE.equals(getDiscretization().getType())
                || DiscretizationType.FILE_SPECIFIED.equals(getDiscretization().getType()) && !getDiscretization().isValid()
                || isElevationBanded()
                || !isGridded();
    }

    /*
     * Compute this element for one time step.
     * @return < 0 an error code, otherwise the status of the base computation
     */
    @Override
    public int computeFlow(final TimeStep timeDataStruct, boolean viewForecastData) {
        // Holds the compute semaphore for the whole step and releases it in finally however the
        // step ends. Returns 0 for a disabled subbasin, the parent's code when it is negative, -1
        // when the transform, baseflow or erosion is missing, and otherwise the parent's code.
        boolean acquired = false;
        try {
            computeSemaphore.acquire();
            acquired = true;

            if (!isEnabled()) {
                return 0;
            }
            // With more than one run the routed flow is marked dirty and the results take the
            // regulation flag; a single run marks it clean.
            if (getRun().getRunCount() > 1) {
                getRoutedFlow().setDirty(true);
                getResults().setRegulated(isRegulatedFlag());
            } else {
                getRoutedFlow().setDirty(false);
            }

            // The parent computes first; a negative code stops the step before any component
            // computes.
            final int returnCode = super.compute(timeDataStruct, viewForecastData);
            if (returnCode < 0) {
                return returnCode;
            }

            // Per-step preparation runs before the meteorology is stored and before any component
            // computes.
            onTimeStep(timeDataStruct);

            super.storeMeteorology();

            // Forecast viewing is turned off for this step when the subbasin has no forecast, with
            // a warning naming the subbasin.
            if (viewForecastData && !hasForecast()) {
                final Object[] args = new Object[1];
                args[0] = getName();
                report(42303, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
                viewForecastData = false;
            }

            final SubbasinRunner cellsBasin = getGridCells();
            double directRunoff;
            // A gridded subbasin updates its cells and takes the direct runoff from the cell set;
            // the transform does not compute on this path.
            if (cellsBasin != null) {
                cellsBasin.updateComponents(timeDataStruct);
                directRunoff = cellsBasin.computeFlow(timeDataStruct);
            } else {
                // Banded subbasins compute through the bands; lumped ones compute each enabled
                // component, canopy before surface before loss, first layer before second.
                final BasinElementSet bands = updateElevationBands();
                if (bands != null) {
                    bands.compute(viewForecastData);
                } else {
                    if (canopy != null && canopy.isEnabled()) {
                        canopy.compute(viewForecastData);
                    }
                    if (canopy2 != null && canopy2.isEnabled()) {
                        canopy2.compute(viewForecastData);
                    }
                    if (surface != null && surface.isEnabled()) {
                        surface.compute(viewForecastData);
                    }
                    if (surface2 != null && surface2.isEnabled()) {
                        surface2.compute(viewForecastData);
                    }
                    if (lossRate != null && lossRate.isEnabled()) {
                        lossRate.compute(viewForecastData);
                    }
                    if (lossRate2 != null && lossRate2.isEnabled()) {
                        lossRate2.compute(viewForecastData);
                    }
                }
                if (transform == null) {
                    return -1;
                }
                // The transform computes, and its runoff for the step becomes the direct runoff
                // stored in the transform's direct runoff series.
                transform.compute(timeDataStruct, viewForecastData);
                directRunoff = transform.getRunoff(timeDataStruct);
                transform.getDirectRunoff().setValue(timeDataStruct, directRunoff);
            }

            if (baseflow == null) {
                return -1;
            }
            baseflow.compute(viewForecastData);
            final double baseFlow = baseflow.getBaseflow(timeDataStruct);
            baseflow.getSeries().setValue(timeDataStruct, baseFlow);
            // Outflow = baseflow + direct runoff. Example: direct runoff 12.5 and baseflow 3.0
            // store 15.5 in the outflow series for this step; flowRatio and depthScale are not
            // applied on this path.
            final double totalFlow = baseFlow + directRunoff;
            getOutflowSeries().setValue(timeDataStruct, totalFlow);
            // The transform also receives the step's baseflow, so a transform must exist even on
            // the gridded path.
            transform.addBaseflow(timeDataStruct, baseFlow);
            // The statistics take direct runoff, baseflow and outflow for the step; a missing
            // piece is logged, and a statistics object of another class is logged and skipped.
            try {
                final BasinStatistics results = (BasinStatistics) getResults();
                try {
                    results.addDirectFlow(directRunoff);
                    results.addBaseflow(baseFlow);
                    results.addOutflow(totalFlow, false);
                } catch (final NullPointerException exception) {
                    LOGGER.log(Level.WARNING, exception, exception::getMessage);
                }
            } catch (final ClassCastException exception) {
                LOGGER.log(Level.WARNING, exception, exception::getMessage);
            }

            // A compute listener, when set, hears of the step before erosion computes.
            if (computeListener != null) {
                computeListener.stepComputed(timeDataStruct);
            }

            // Erosion is computed after the flow is known
            if (erosion == null) {
                return -1;
            }
            // Erosion computes after the flows are stored; then the total flow becomes the last
            // result and inflow is marked computed.
            erosion.compute(viewForecastData);
            setLastResult(totalFlow);
            setInflowComputed(true);
            return returnCode;
        } catch (final InterruptedException exception) {
            LOGGER.log(Level.WARNING, exception, exception::getMessage);
            return -1;
        } finally {
            if (acquired) {
                computeSemaphore.release();
            }
        }
    }

    @Override
    public void onTimeStep(final TimeStep timeDataStruct) {
        // Same three-way branch as computeFlow: the cell set advances its time, the bands prepare
        // their step, or the lumped path writes the meteorology state and prepares the first
        // layers and each enabled second layer. The lumped path needs a paired meteorology.
        final SubbasinRunner cellsBasin = getGridCells();
        if (cellsBasin != null) {
            cellsBasin.advanceTime(timeDataStruct);
        } else {
            final BasinElementSet bands = updateElevationBands();
            if (bands != null) {
                bands.prepareStep(timeDataStruct);
            } else {
                getMeteorology().writeState(timeDataStruct);
                getCanopy().prepareStep(timeDataStruct);
                getSurface().prepareStep(timeDataStruct);
                getLossRate().prepareStep(timeDataStruct);

                final Canopy secondCanopy = getCanopy2();
                if (secondCanopy != null && secondCanopy.isEnabled()) {
                    secondCanopy.prepareStep(timeDataStruct);
                }
                final ComponentSource secondSurface = getSurface2();
                if (secondSurface != null && secondSurface.isEnabled()) {
                    secondSurface.prepareStep(timeDataStruct);
                }
                final HydrologyEvent secondLoss = getLossRate2();
                if (secondLoss != null && secondLoss.isEnabled()) {
                    secondLoss.prepareStep(timeDataStruct);
                }
            }
        }
    }

    @Override
    protected void updateSediment() {
        // After the parent updates its sediment settings, enabled sediment keeps the current
        // erosion (creating NONE when there is none) and gives it the grade scale; disabled
        // sediment sets the erosion to NONE, replacing any other method.
        super.updateSediment();
        if (isSedimentEnabled()) {
            if (erosion == null) {
                setErosionMethod(ErosionMethodType.NONE);
            }
            erosion.applyGradation(getGradeScale());
        } else {
            setErosionMethod(ErosionMethodType.NONE);
        }
    }

    @Override
    @JsonIgnore
    public HecTime computeTime(final HecTime time, final boolean recursive,
            final Optional<Map<String, HecTime>> lastTimes) {
        // Under timeLock, returns the later of the parent's last computed time and the
        // meteorology's latest update. Example: parent 12:00 and meteorology 13:00 give 13:00; an
        // undefined parent time takes the meteorology's. When a map is passed, the result is
        // stored in it under the subbasin's name.
        timeLock.lock();
        try {
            final HecTime lastTime = super.computeTime(time, recursive, lastTimes);
            final SubbasinMet meteorology = getMeteorology();
            if (meteorology != null) {
                final HecTime meteorologyTime = meteorology.getLatestUpdateTime();
                if (meteorologyTime != null && meteorologyTime.isDefined()) {
                    if (!lastTime.isDefined()) {
                        lastTime.set(meteorologyTime);
                    } else if (lastTime.lessThan(meteorologyTime)) {
                        lastTime.set(meteorologyTime);
                    }
                }
            }
            if (lastTimes.isPresent()) {
                lastTimes.get().remove(getName());
                lastTimes.get().put(getName(), lastTime);
            }
            return lastTime;
        } finally {
            timeLock.unlock();
        }
    }

    @Override
    public BasinDataType compute(final TimeStep time) {
        boolean acquired = false;
        try {
            try {
                // The routing semaphore is held while the period computes and is released in
                // finally only if it was acquired.
                routingSemaphore.acquire();
                acquired = true;
                final BasinDataType state = getComputeStatus();
                // A period already computed, with or without change, returns its state without
                // work.
                if (BasinDataType.COMPUTED_NO_CHANGE == state || BasinDataType.PERIOD_COMPUTED == state) {
                    return state;
                }
                super.prepareRoute(time);
                BasinDataType result = computeInternal(time);
                // Sediment follows the flow for the same period unless the flow failed.
                if (isSedimentEnabled() && BasinDataType.FAILED != result) {
                    result = computeSedimentPeriod(time);
                }
                return result;
            } catch (final InterruptedException exception) {
                // An interrupt while waiting for the semaphore returns FAILED.
                LOGGER.log(Level.WARNING, exception, exception::getMessage);
                return BasinDataType.FAILED;
            }
        } finally {
            if (acquired) {
                routingSemaphore.release();
            }
        }
    }

    @Override
    BasinDataType computeInternal(final TimeStep time) {
        // The transform routes first. The baseflow then routes, and its value at the period's end
        // is handed to the transform and added to the direct runoff. Example: direct runoff 10 and
        // baseflow 2 give 12; a flowRatio of 0.5 makes 6, and a depthScale of 2 makes it 12 again.
        final Transform transformMethod = getTransform();
        transformMethod.route(time);
        final BaseflowState baseflowMethod = getBaseflow();
        // The run's first period also stores the outflow at its start: the baseflow alone.
        if (isRunStart(time)) {
            // Math.max keeps a negative starting baseflow from giving a negative outflow; for
            // example -0.3 stores 0.0.
            getOutflowSeries().setValue(time, Math.max(0.0, baseflowMethod.getBaseflow(time)));
        }
        baseflowMethod.route(time);
        // Baseflow is routed first so that the transform receives this period's baseflow value.
        // The components store a period's flows at its end (setValueAfter), where the elements
        // downstream read them (ComputedBasin.computeDownstream).
        final double baseFlow = baseflowMethod.getSeries().getValueAfter(time);
        transformMethod.setBaseflow(time, baseFlow);
        // The outflow is the direct runoff plus the baseflow, as in computeFlow.
        getOutflowSeries().setValueAfter(time, transformMethod.getDirectRunoff().getValueAfter(time) + baseFlow);
        // flowRatio applies only when defined, depthScale only when it differs from the
        // missing-value sentinel; each multiplies the value already stored at the period's end.
        if (flowRatio.isDefined()) {
            final double flow = getOutflowSeries().getValueAfter(time) * flowRatio.getDouble();
            getOutflowSeries().setValueAfter(time, flow);
        }
        if (depthScale != -3.4028234663852886E38) {
            final double flow = getOutflowSeries().getValueAfter(time) * depthScale;
            getOutflowSeries().setValueAfter(time, flow);
        }
        try {
            final BasinStatistics results = (BasinStatistics) getResults();
            try {
                // The statistics count from the run start: the first period also adds the flows at its start.
                if (isRunStart(time)) {
                    results.addDirectFlow(0.0);
                    results.addBaseflow(getOutflowSeries().getValue(time));
                    results.addOutflow(getOutflowSeries().getValue(time), false);
                }
                results.addDirectFlow(transformMethod.getDirectRunoff().getValueAfter(time));
                results.addBaseflow(baseflowMethod.getSeries().getValueAfter(time));
                // The outflow statistic is read from the routed flow series, whereas direct runoff
                // and baseflow come from their component series.
                results.addOutflow(getRoutedFlow().getValueAfter(time), false);
            } catch (final NullPointerException exception) {
                LOGGER.log(Level.WARNING, exception, exception::getMessage);
            }
        } catch (final ClassCastException exception) {
            LOGGER.log(Level.WARNING, exception, exception::getMessage);
        }
        if (computeListener != null) {
            computeListener.periodComputed(time);
        }
        // The stored status makes a later compute call for this period return at once.
        final BasinDataType state = BasinDataType.PERIOD_COMPUTED;
        setComputeStatus(state);
        return state;
    }

    public BasinDataType computeSedimentPeriod(final TimeStep time) {
        // Skips a period whose sediment is already computed; otherwise prepares sediment for the
        // period and routes it.
        final BasinDataType state = getSedimentState();
        if (BasinDataType.COMPUTED_NO_CHANGE != state && BasinDataType.PERIOD_COMPUTED != state) {
            super.prepareSediment(time);
            return routeSedimentPeriod(time);
        }
        return state;
    }

    public BasinDataType routeSedimentPeriod(final TimeStep time) {
        final AbstractErosion erosionMethod = getErosion();
        // TWO_D_RHEM and TWO_D_ST skip the routing below but still have the period marked
        // computed. getSedimentInflow returns null, so the load is an empty ValueArray sized to
        // the grade scale.
        if (erosionMethod != null
                && erosionMethod.getErosionMethod() != ErosionMethodType.TWO_D_RHEM
                && erosionMethod.getErosionMethod() != ErosionMethodType.TWO_D_ST) {
            final DivertedSedimentSeries inflow = getSedimentInflow();
            ValueArray load;
            if (inflow != null) {
                load = inflow.readAssigned(time);
            } else {
                load = new ValueArray(getGradeScale());
            }
            // Once sediment is computed, the period's stored outflow plus the load is written back
            // to the outflow and volume series and the run sediment is updated; before that, the
            // outflow and volume just take the load.
            if (isSedimentComputed()) {
                final DivertedSedimentSeries outflow = getSedimentOutflow();
                if (outflow != null) {
                    // A new ValueArray is built from the stored outflow before the load is added
                    // to it.
                    final ValueArray total = new ValueArray(outflow.readAssigned(time));
                    total.addAll(load);
                    final DivertedSedimentSeries outflowSeries = getSedimentOutflow();
                    if (outflowSeries != null) {
                        outflowSeries.assign(time, total);
                        updateFromRunSediment(time);
                    }
                    final InflowSeriesSet volume = getSedimentVolume();
                    if (volume != null) {
                        volume.assign(time, total);
                        updateFromRunSedimentVolume(time);
                    }
                }
            } else {
                final DivertedSedimentSeries outflow = getSedimentOutflow();
                if (outflow != null) {
                    outflow.assign(time, load);
                }
                final InflowSeriesSet volume = getSedimentVolume();
                if (volume != null) {
                    volume.assign(time, load);
                }
            }
        }
        final BasinDataType state = BasinDataType.PERIOD_COMPUTED;
        setSedimentState(state);
        return state;
    }

    @Override
    public void runPostProcessing() {
        // Banded non-gridded subbasins finish their bands and gridded ones their cell set before
        // updateState builds cumulative precipitation and updates component state; then the
        // parent, transform and baseflow finish and the outflow series is flushed.
        if (isElevationBanded() && !isGridded()) {
            updateElevationBands().finishRun();
        }
        if (isGridded()) {
            getGridCells().finish();
        }
        updateState();
        super.runPostProcessing();
        getTransform().finish();
        getBaseflow().finish();
        getOutflowSeries().finishWrite();
        // Sediment not computed during the run is computed now for the whole run and then routed
        // step by step by routeAllSediment.
        if (isSedimentEnabled() && !isSedimentComputed()) {
            computeSediment();
            routeAllSediment();
        }
        // Observed data is processed after the simulated flows are written; then the meteorology
        // finishes and the subbasin is marked computed.
        computeObserved();
        getMeteorology().finish();
        setComputeFlag(true);
        setComputeStatus(BasinDataType.BASIN_COMPUTED);
    }

    public BasinDataType computeSediment() {
        boolean acquired = false;
        try {
            routingSemaphore.acquire();
            acquired = true;
            // A nonzero result from the erosion throws ModelException2, and finally still releases
            // the semaphore. Success sets the sediment flag, so routeSedimentPeriod then adds
            // loads to the stored outflow.
            if (erosion.computeSediment() != 0) {
                throw new ModelException2();
            }
            setSedimentComputed(true);
            return BasinDataType.SEDIMENT_COMPUTED;
        } catch (final InterruptedException exception) {
            LOGGER.log(Level.WARNING, exception, exception::getMessage);
            return BasinDataType.FAILED;
        } finally {
            if (acquired) {
                routingSemaphore.release();
            }
            // The yield runs on every exit, failures included.
            Thread.yield();
        }
    }

    private void routeAllSediment() {
        final DivertedSedimentSeries outflow = getSedimentOutflow();
        // Walks every value of the sediment outflow series from its start, one interval at a time;
        // the outflow series must exist. Example: 48 stored values update run sediment and volume
        // for 48 steps.
        final int size = outflow.getSeries().getValueCount();
        TimeStep time = TimeStep.of(outflow.getStartTime(), outflow.getInterval());
        for (int index = 0; index < size; index++) {
            updateFromRunSediment(time);
            updateFromRunSedimentVolume(time);
            time = time.next();
        }
    }

    // The sediment load leaving the subbasin, by grain class.
    public DivertedSedimentSeries getSedimentOutflow() {
        return getSedimentSeriesSafe();
    }

    // The sediment volume leaving the subbasin, by grain class.
    private InflowSeriesSet getSedimentVolume() {
        return getSedimentVolumeSeriesSafe();
    }

    // A subbasin has no upstream elements, so no sediment load flows into it.
    private DivertedSedimentSeries getSedimentInflow() {
        return null;
    }

    private boolean isSedimentComputed() {
        // Reads the flag that computeSediment sets and initializeElement clears.
        return sedimentRunning;
    }

    private void setSedimentComputed(final boolean computed) {
        sedimentRunning = computed;
    }

    @Override
    protected void restoreState() {
        // After the parent restores state, the observed SWE is read again when its gage is
        // findable.
        super.restoreState();
        if (hasObservedSwe()) {
            copyObservedSwe();
        }
    }

    private int computeObserved() {
        // Loads the observed hydrograph when a flow gage is named; with a stage series computes
        // stage from the table and stops on a negative status, else applies the observed stage
        // when named; then computes the SWE residual when a SWE gage is named, ignoring its code.
        // Returns the stage status or 0.
        int status = 0;
        final String flowGageId = getObservedHydrographGageName();
        if (flowGageId != null && flowGageId.length() > 0) {
            loadObservedHydrograph();
        }
        if (hasStageSeries()) {
            status = computeStageFromTable();
            if (status < 0) {
                return status;
            }
            final String stageGageId = getObservedStageGageName();
            if (stageGageId != null && stageGageId.length() > 0) {
                applyObservedStage();
            }
        }
        final String sweId = getSweGageId();
        if (sweId != null && sweId.length() > 0) {
            computeResidualSwe();
        }
        Thread.yield();
        return status;
    }

    @Override
    public void beforeCompute(final TimeStep timeDataStruct) {
        // Gridded subbasins advance an existing cell set; banded ones compute the meteorology step
        // and prepare the bands; lumped ones compute the meteorology step and build fresh routing
        // layers for the step.
        if (isGridded()) {
            if (gridCells != null) {
                gridCells.advanceTime(timeDataStruct);
            }
        } else if (isElevationBanded()) {
            getMeteorology().computeStep(timeDataStruct);
            final BasinElementSet bands = updateElevationBands();
            if (bands != null) {
                bands.prepareStep(timeDataStruct);
            }
        } else {
            getMeteorology().computeStep(timeDataStruct);
            // A new BasinSolver is built each step and, when the first loss is a BasinSimulation,
            // bound and given the step's inputs; computePrecipStep then advances it.
            primaryRouting = new BasinSolver(this);
            if (lossRate instanceof BasinSimulation) {
                primaryRouting.bindModules(canopy, createSnowLayer(), surface, (BasinSimulation) lossRate);
                primaryRouting.loadInputs(timeDataStruct);
            }
            secondaryRouting = null;
            // The second layer is rebuilt only for an enabled second loss that is a
            // BasinSimulation; otherwise secondaryRouting is null for this step.
            if (lossRate2 != null && lossRate2.isEnabled() && lossRate2 instanceof BasinSimulation) {
                secondaryRouting = new BasinSolver(this);
                secondaryRouting.bindModules(canopy2, createSnowLayer2(), surface2, (BasinSimulation) lossRate2);
                secondaryRouting.loadInputs(timeDataStruct);
            }
        }
        // The results must be a BasinStatistics, since the cast sits outside the try. Snow water
        // at the step's start is added when the snow keeps a SWE series.
        final BasinStatistics results = (BasinStatistics) getResults();
        try {
            final ElementState snowMethod = getSnow();
            if (snowMethod.getSweSeries() != null) {
                results.addSnowWater(snowMethod.getSweSeries().getValueAt(timeDataStruct));
            }
        } catch (final NullPointerException exception) {
            LOGGER.log(Level.WARNING, exception, exception::getMessage);
        }
    }

    @Override
    public void initializeParameters() {
        getTransform().initializeParameters();
        if (isSedimentEnabled()) {
            getErosion().initializeParameters();
        }
    }

    protected void clearErosionBusy() {
        // Clears the erosionBusy flag; reset calls it after the parent resets.
        erosionBusy = false;
    }

    @Override
    public void reset() {
        super.reset();
        clearErosionBusy();
    }

    @Override
    public void markDirty() { super.markDirty(); }

    private int updateState() {
        // End-of-run update: cumulative precipitation is built, then the meteorology, snow, first
        // canopy, surface and loss, and any existing second layers update their state in that
        // order. Needs a paired meteorology; returns 0.
        final int status = 0;
        final int timeInterval = getTimeInterval();
        accumulatePrecip(timeInterval);
        getMeteorology().update(timeInterval);
        getSnow().updateState();
        getCanopy().updateState();
        if (getCanopy2() != null) {
            getCanopy2().updateState();
        }
        getSurface().updateState();
        if (getSurface2() != null) {
            getSurface2().updateState();
        }
        getLossRate().updateState();
        if (getLossRate2() != null) {
            getLossRate2().updateState();
        }
        return status;
    }

    /**
     * Builds the cumulative precipitation from the incremental precipitation.
     */
    private void accumulatePrecip(final int timeInterval) {
        // Example: increments [1, missing, 2] with no earlier precipitation give cumulative [0, 1,
        // 1, 3]; the array has one value more than the increments, starting with the total before
        // the first step.
        if (getScale() == 1.0 && !isGridded()) {
            // The meteorology precipitation is used as is
            return;
        }
        final SimulationTimeSeries series = getIncrementalPrecip();
        series.setTimeInterval(timeInterval);
        // The cumulative series is rebuilt only when isAvailable reports it ready; the increment
        // series is committed either way.
        if (getPrecipCumulative().isAvailable()) {
            final SimulationTimeSeries cumulative = getPrecipCumulative();
            cumulative.setUnitSystem(series.getUnitSystem());
            cumulative.setTimeInterval(timeInterval);
            // The cumulative series ends up in the run's unit system; this call overrides the one
            // with the increment's unit system above.
            cumulative.setUnitSystem(getRun().getUnitSystem());

            // Precipitation that fell before the series starts
            final TimeStep firstTime = TimeStep.of(cumulative.getStartTime(), cumulative.getInterval());
            double lastPrecip = 0.0;
            final LocalDateTime runStartTime = getRun().getStartTime().getLocalDateTime();
            // When the cumulative series starts after the run start, its existing first value,
            // unless missing, becomes the starting total, so precipitation before the series start
            // is kept.
            if (cumulative.getStartTime().isAfter(runStartTime)) {
                final double firstPrecip = cumulative.getValueAt(firstTime);
                if (firstPrecip != -3.4028234663852886E38) {
                    lastPrecip = firstPrecip;
                }
            }

            final double[] originalPrecip = series.getValues();
            final double[] cumulativePrecip = new double[originalPrecip.length + 1];
            cumulativePrecip[0] = lastPrecip;
            for (int index = 0; index < originalPrecip.length; index++) {
                // A missing increment adds nothing, but its slot still gets the running total, so
                // the cumulative series has no gaps.
                if (originalPrecip[index] != -3.4028234663852886E38) {
                    lastPrecip += originalPrecip[index];
                }
                cumulativePrecip[index + 1] = lastPrecip;
            }

            // The values are written, finished and committed in that order.
            cumulative.setValues(cumulativePrecip);
            cumulative.finishWrite();
            cumulative.commit();
        }
        getPrecipIncrement().commit();
    }

    protected int computeCanopyCells(final TimeStep time) {
        // Only a gridded subbasin asks its canopy to compute cells; otherwise 0 is returned
        // without work.
        int status = 0;
        if (isGridded()) {
            status = getCanopy().computeCells(time);
        }
        return status;
    }

    public int computePrecipStep(final TimeStep timeDataStruct) {
        // Computes the step's precipitation and water balance on the three paths, then feeds the
        // statistics. A negative status from the cell statistics or a routing layer returns at
        // once, before the statistics; the cell failure is reported with the subbasin name and the
        // step label. The lumped path needs primaryRouting from beforeCompute for the same step.
        int status;
        if (isGridded()) {
            status = getGridCells().computeStatistics(timeDataStruct);
            if (status < 0) {
                final Object[] args = new Object[2];
                args[0] = getName();
                args[1] = timeDataStruct.getLabel();
                report(42305, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
                return status;
            }
        } else if (isElevationBanded()) {
            final double rainfall = getPrecipitation(timeDataStruct);
            // The scaled value goes into the subbasin's own increment series only when the scale
            // is not exactly 1, at the step's end. With scale 1, the getters read the meteorology
            // series instead.
            if (getScale() != 1.0) {
                // Example: a meteorology value of 4 at scale 1.5 gives rainfall 6, stored in the
                // subbasin's own series at the step's end; at scale 1.0 nothing is stored and the
                // meteorology series is read instead.
                getPrecipIncrement().setValueAfter(timeDataStruct, rainfall);
            }
            status = updateElevationBands().runStep(timeDataStruct, rainfall);
        } else {
            final double rainfall = getPrecipitation(timeDataStruct);
            if (getScale() != 1.0) {
                getPrecipIncrement().setValueAfter(timeDataStruct, rainfall);
            }
            // The same scaled rainfall drives the first and then the second routing layer; each
            // layer accumulates its outputs and then its loss finishes the step.
            status = primaryRouting.advance(timeDataStruct, rainfall);
            if (status < 0) {
                return status;
            }
            primaryRouting.accumulateOutputs(timeDataStruct);
            lossRate.finishStep(timeDataStruct);
            if (secondaryRouting != null) {
                status = secondaryRouting.advance(timeDataStruct, rainfall);
                if (status < 0) {
                    return status;
                }
                secondaryRouting.accumulateOutputs(timeDataStruct);
                lossRate2.finishStep(timeDataStruct);
            }
        }

        try {
            // At step index 1 the unit system of each statistic is recorded along with the values;
            // later steps add values only. Each statistic has its own try, so one missing series
            // does not skip the rest.
            final int index = timeDataStruct.getIndex();
            final BasinStatistics results = (BasinStatistics) getResults();

            try {
                // A scaled or gridded subbasin's own (periodic) series holds the step's value at its end.
                results.addRainfallDepths(getScale() != 1.0 || isGridded() ? getIncrementalPrecip().getValueAfter(timeDataStruct)
                        : getIncrementalPrecip().getValue(timeDataStruct),
                        getLoss().getValueAfter(timeDataStruct),
                        getExcess().getValueAfter(timeDataStruct));
                if (index == 1) {
                    results.setPrecipitationUnits(getIncrementalPrecip().getUnitSystem());
                    results.setLossUnits(getLoss().getUnitSystem());
                    results.setExcessUnits(getExcess().getUnitSystem());
                }
            } catch (final NullPointerException exception) {
                LOGGER.log(Level.WARNING, exception, exception::getMessage);
            }

            try {
                // Air temperature needs a paired meteorology; without one the NullPointerException
                // is logged and the next statistic is tried.
                if (getAirTemperature() != null) {
                    results.addAirTemperature(getAirTemperature().getValueAfter(timeDataStruct));
                    if (index == 1) {
                        results.setAirTemperatureUnits(getAirTemperature().getUnitSystem());
                    }
                }
            } catch (final NullPointerException exception) {
                LOGGER.log(Level.WARNING, exception, exception::getMessage);
            }

            try {
                if (getLiquidWaterSeries() != null) {
                    results.addSurfaceWater(getLiquidWaterSeries().getValueAfter(timeDataStruct));
                    if (index == 1) {
                        results.setSurfaceWaterUnits(getLiquidWaterSeries().getUnitSystem());
                    }
                }
            } catch (final NullPointerException exception) {
                LOGGER.log(Level.WARNING, exception, exception::getMessage);
            }

            try {
                final ElementState snowMethod = getSnow();
                if (snowMethod.getSweSeries() != null) {
                    results.addSnowWater(snowMethod.getSweSeries().getValue(timeDataStruct));
                    if (index == 1) {
                        results.setSnowWaterUnits(snowMethod.getSweSeries().getUnitType());
                    }
                }
            } catch (final NullPointerException exception) {
                LOGGER.log(Level.WARNING, exception, exception::getMessage);
            }

            try {
                if (getMoistureDeficit() != null) {
                    results.addMoistureDeficit(getMoistureDeficit().getValue(timeDataStruct));
                    if (index == 1) {
                        results.setMoistureDeficitUnits(getMoistureDeficit().getUnitSystem());
                    }
                }
            } catch (final NullPointerException exception) {
                LOGGER.log(Level.WARNING, exception, exception::getMessage);
            }
        } catch (final ClassCastException exception) {
            LOGGER.log(Level.WARNING, exception, exception::getMessage);
        }
        return status;
    }

    /**
     * Copy the settings of another subbasin.
     */
    @Override
    public synchronized int copyFrom(final BasinElement2 sourceWatershed) {
        if (sourceWatershed.getElementType().equals(ElementType.SUBBASIN)) {
            // Copies only from another subbasin; any other element type leaves this one unchanged
            // and returns 0. The parent copy runs first and its negative status is returned as is.
            final Subbasin subbasin = (Subbasin) sourceWatershed;

            final int status = super.copyFrom(sourceWatershed);
            if (status < 0) {
                return status;
            }

            // Flow ratio and SWE gage go through their setters, so listeners are told of them.
            setFlowRatio(subbasin.getFlowRatio().getHecDouble());

            setSweGage(subbasin.sweGageId);
            // The grid cells and the snow method (with its elevation bands) go with the copy too.
            setDiscretization(Discretization.copyOf(subbasin.getDiscretization()));
            // Snow is replaced by a copy directly, with no method-changed notification and no
            // cell-set or band update at this point.
            if (snow != null) {
                snow.dispose();
            }
            snow = copySnow(subbasin.snow);

            // Each process follows one rule: when the source has the component, the method is set
            // (notifying on change) and the parameters are copied; when it has none, the local
            // component is released and nulled.
            if (subbasin.getCanopy() != null) {
                setCanopyMethod(subbasin.getCanopyMethod());
                if (canopy != null) {
                    canopy.copyParameters(subbasin.getCanopy());
                }
            } else if (canopy != null) {
                canopy.clearListeners();
                canopy = null;
            }

            if (subbasin.getCanopy2() != null) {
                setCanopyMethod2(subbasin.getCanopy2().getMethod());
                if (canopy2 != null) {
                    canopy2.copyParameters(subbasin.getCanopy2());
                }
            } else if (canopy2 != null) {
                canopy2.clearListeners();
                canopy2 = null;
            }

            if (subbasin.getSurface() != null) {
                setSurfaceMethod(subbasin.getSurfaceMethod());
                if (surface != null) {
                    surface.copyParameters(subbasin.getSurface());
                }
            } else if (surface != null) {
                surface.dispose();
                surface = null;
            }

            if (subbasin.getSurface2() != null) {
                setSurfaceMethod2(subbasin.getSurface2().getMethod());
                if (surface2 != null) {
                    surface2.copyParameters(subbasin.getSurface2());
                }
            } else if (surface2 != null) {
                surface2.dispose();
                surface2 = null;
            }

            if (subbasin.getLossRate() != null) {
                setLossMethod(subbasin.getLossMethod());
                if (lossRate != null) {
                    lossRate.copyParameters(subbasin.getLossRate());
                }
            } else if (lossRate != null) {
                lossRate.close();
                lossRate = null;
            }

            if (subbasin.getLossRate2() != null) {
                setLossMethod2(subbasin.getLossRate2().getLossRateType());
                if (lossRate2 != null) {
                    lossRate2.copyParameters(subbasin.getLossRate2());
                }
            } else if (lossRate2 != null) {
                lossRate2.close();
                lossRate2 = null;
            }

            if (subbasin.getTransform() != null) {
                setTransformMethod(subbasin.getTransformMethod());
                if (transform != null) {
                    // The transform takes the source's parameters through copyFrom rather than
                    // copyParameters.
                    transform.copyFrom(subbasin.getTransform());
                }
            } else if (transform != null) {
                transform.dispose();
                transform = null;
            }

            // The baseflow is set after the transform, so the source's baseflow method replaces
            // any linear reservoir swap that setTransformMethod made.
            if (subbasin.getBaseflow() != null) {
                setBaseflowMethod(subbasin.getBaseflowMethod());
                if (baseflow != null) {
                    baseflow.copyFrom(subbasin.getBaseflow());
                }
            } else if (baseflow != null) {
                baseflow.dispose();
                baseflow = null;
            }

            if (subbasin.getErosion() != null) {
                setErosionMethod(subbasin.getErosionMethod());
                if (erosion != null) {
                    erosion.copyParameters(subbasin.getErosion());
                }
            } else if (erosion != null) {
                erosion.dispose();
                erosion = null;
            }
        }
        // A successful copy also returns 0; only the parent's negative status is passed on.
        return 0;
    }

    /**
     * Write out the element for debugging.
     */
    @Override
    public synchronized void print(final PrintWriter out) {
        // Writes the parent's part, then the flow ratio to 2 decimals when defined, the SWE gage
        // when named, the discretization summary and the summaries of enabled components; erosion
        // appears only when sediment is enabled, the transform and baseflow whenever they exist.
        super.print(out);

        if (flowRatio.isDefined()) {
            out.println("     Flow Ratio: " + flowRatio.format(2));
        }

        if (sweGageId != null && sweGageId.length() > 0) {
            out.println("     Observed Swe Gage: " + sweGageId);
        }

        schematic.printSummary(out);

        if (canopy != null && canopy.isEnabled()) {
            canopy.writeSummary(out);
        }
        if (canopy2 != null && canopy2.isEnabled()) {
            canopy2.writeSummary(out);
        }
        if (snow != null) {
            snow.writeReport(out);
        }
        if (surface != null && surface.isEnabled()) {
            surface.printSummary(out);
        }
        if (surface2 != null && surface2.isEnabled()) {
            surface2.printSummary(out);
        }
        if (lossRate != null && lossRate.isEnabled()) {
            lossRate.printDetails(out);
        }
        if (lossRate2 != null && lossRate2.isEnabled()) {
            lossRate2.printDetails(out);
        }
        if (transform != null) {
            transform.printSummary(out);
        }
        if (baseflow != null) {
            baseflow.write(out);
        }
        if (erosion != null && isSedimentEnabled()) {
            erosion.writeSummary(out);
        }
    }

    /** Builds the cells of a gridded subbasin again from its discretization (its grid cell file). */
    public void refreshGridCells() {
        // The old set is reset and dropped first, so updateGridCells creates a fresh one; the new
        // set is then asked for its elements.
        if (gridCells != null) {
            gridCells.reset();
            gridCells = null;
        }
        updateGridCells();
        if (gridCells != null) {
            gridCells.getElements();
        }
    }

    /** Brings the grid cell set in step with the subbasin's discretization; see updateGridCells. */
    public void update() {
        // Creates or drops the cell set to match isGridded, which depends on the components'
        // methods.
        updateGridCells();
    }

    /** Whether the run computes precipitation for the subbasin: its met model has a precipitation method. */
    @JsonIgnore
    public boolean isPrecipitationEnabled() {
        // True when a met model is paired and its precipitation method type is not optional.
        final MetModel metModel = getMeteorologicModel();
        return metModel != null && !metModel.getPrecipMethodType().isOptional();
    }

    /**
     * Sets a state variable (such as a soil moisture storage) to the value given: on the grid
     * cells, the elevation bands or the lumped loss, whichever holds the subbasin's state.
     */
    public void adjustState(final SimulationStatus state, final ParameterValue value) {
        // The cell set takes precedence over the bands, and the bands over the first loss; with
        // none of them the call does nothing. The second loss is not set.
        if (gridCells != null) {
            gridCells.writeState(state, value);
        } else if (isElevationBanded()) {
            updateElevationBands().applyData(state, value);
        } else if (lossRate != null) {
            lossRate.setStatus(state, value);
        }
    }

    /** Saves the state of the lumped canopy, surface and loss under the node; see removeFrom. */
    public void addTo(final ContainerNode node) {
        // Only the first canopy, surface and loss are saved; second layers, snow, transform and
        // baseflow are not.
        if (canopy != null) {
            canopy.saveState(node);
        }
        if (surface != null) {
            surface.saveState(node);
        }
        if (lossRate != null) {
            lossRate.saveState(node);
        }
    }

    /** Puts back the state addTo saved under the node. */
    public void removeFrom(final ContainerNode node) {
        // Loads in the order addTo saves, from a node that addTo filled.
        if (canopy != null) {
            canopy.loadState(node);
        }
        if (surface != null) {
            surface.loadState(node);
        }
        if (lossRate != null) {
            lossRate.loadState(node);
        }
    }

    public void addClimatePairs(final ClimatePairs climatePairs) {
        // Only lumped layers take the pairs directly
        if (gridCells == null && elevationBands == null) {
            final Canopy model = getCanopy();
            if (model != null) {
                model.addClimatePairs(climatePairs);
            }
            final Canopy model2 = getCanopy2();
            if (model2 != null) {
                model2.addClimatePairs(climatePairs);
            }
            final ComponentSource gen = getSurface();
            if (gen != null) {
                gen.addClimatePairs(climatePairs);
            }
            final ComponentSource gen2 = getSurface2();
            if (gen2 != null) {
                gen2.addClimatePairs(climatePairs);
            }
            final HydrologyEvent lrGen = getLossRate();
            if (lrGen != null) {
                lrGen.addClimatePairs(climatePairs);
            }
            final HydrologyEvent lrGen2 = getLossRate2();
            if (lrGen2 != null) {
                lrGen2.addClimatePairs(climatePairs);
            }
        }
        // The transform and baseflow receive the pairs on every path, gridded and banded included.
        final Transform transformGen = getTransform();
        if (transformGen != null) {
            transformGen.addClimatePairs(climatePairs);
        }
        final BaseflowState baseflowGen = getBaseflow();
        if (baseflow != null) {
            baseflowGen.addClimatePairs(climatePairs);
        }
    }

    public void removeClimatePairs(final ClimatePairs climatePairs) {
        // Only lumped layers take the pairs directly
        if (gridCells == null && elevationBands == null) {
            final Canopy model = getCanopy();
            if (model != null) {
                model.removeClimatePairs(climatePairs);
            }
            final Canopy model2 = getCanopy2();
            if (model2 != null) {
                model2.removeClimatePairs(climatePairs);
            }
            final ComponentSource gen = getSurface();
            if (gen != null) {
                gen.removeClimatePairs(climatePairs);
            }
            final ComponentSource gen2 = getSurface2();
            if (gen2 != null) {
                gen2.removeClimatePairs(climatePairs);
            }
            final HydrologyEvent lrGen = getLossRate();
            if (lrGen != null) {
                lrGen.removeClimatePairs(climatePairs);
            }
            final HydrologyEvent lrGen2 = getLossRate2();
            if (lrGen2 != null) {
                lrGen2.removeClimatePairs(climatePairs);
            }
        }
        final Transform transformGen = getTransform();
        if (transformGen != null) {
            transformGen.removeClimatePairs(climatePairs);
        }
        final BaseflowState baseflowGen = getBaseflow();
        if (baseflow != null) {
            baseflowGen.removeClimatePairs(climatePairs);
        }
    }

    /** Writes the subbasin's block of the basin file: its records and methods (print), then "End:". */
    @Override
    public synchronized void writeTo(final PrintWriter out) {
        // The basin-file block is the debug print followed by an "End:" line.
        print(out);
        out.println("End:");
    }

    @Override
    public int write(final PrintWriter buffer) {
        // Stops on a nonzero parent status. A gridded subbasin writes only its cell state and
        // returns 0 without transform, baseflow or the closing line; a banded one writes the
        // bands' report; a lumped one writes each component. Canopies and surfaces stop on a
        // negative result, losses, transform and baseflow on any nonzero one.
        final int status = super.write(buffer);
        if (status != 0) {
            return status;
        }

        if (gridCells != null) {
            gridCells.printState(buffer);
            return 0;
        }
        if (elevationBands != null) {
            elevationBands.writeReport(buffer);
        } else {
            if (canopy != null) {
                final int result = canopy.writeState(buffer);
                if (result < 0) {
                    return result;
                }
            }
            if (canopy2 != null) {
                final int result = canopy2.writeState(buffer);
                if (result < 0) {
                    return result;
                }
            }
            if (surface != null) {
                final int result = surface.printDetail(buffer);
                if (result < 0) {
                    return result;
                }
            }
            if (surface2 != null) {
                final int result = surface2.printDetail(buffer);
                if (result < 0) {
                    return result;
                }
            }
            if (lossRate != null) {
                final int result = lossRate.printSummary(buffer);
                if (result != 0) {
                    return result;
                }
            }
            if (lossRate2 != null) {
                final int result = lossRate2.printSummary(buffer);
                if (result != 0) {
                    return result;
                }
            }
        }

        if (transform != null) {
            final int result = transform.printDetails(buffer);
            if (result != 0) {
                return result;
            }
        }
        if (baseflow != null) {
            final int result = baseflow.printState(buffer);
            if (result != 0) {
                return result;
            }
        }
        buffer.println("End:");
        return 0;
    }

    /**
     * Read this element from an ASCII file for debugging.
     */
    @Override
    public int writeElement(final List<ParsedLine> buffer) {
        // Scans parsed state lines: keys match without regard to case, lines already processed are
        // skipped, and each component reads its section from the shared buffer. The line is marked
        // processed even when its component is missing, except GridCell lines, which are left to
        // the cell set. An "End" key stops the scan, and 0 is returned in every case.
        final int end = buffer.size();

        for (int index = 0; index < end; index++) {
            final ParsedLine line = buffer.get(index);
            if (line.processed) {
                continue;
            }

            // "Canopy" and "Canopy1" both address the first layer and "Canopy2" the second;
            // Surface and Loss keys work the same way.
            if (line.key.compareToIgnoreCase("GridCell") == 0) {
                if (gridCells != null) {
                    gridCells.readStateRecords(buffer);
                }
            } else if (line.key.compareToIgnoreCase("ElevationBand") == 0) {
                if (elevationBands != null) {
                    elevationBands.loadParameterSets(buffer);
                }
                line.processed = true;
            } else if (line.key.compareToIgnoreCase("Canopy") == 0
                    || line.key.compareToIgnoreCase("Canopy1") == 0) {
                if (canopy != null) {
                    canopy.read(line.value, buffer);
                }
                line.processed = true;
            } else if (line.key.compareToIgnoreCase("Canopy2") == 0) {
                if (canopy2 != null) {
                    canopy2.read(line.value, buffer);
                }
                line.processed = true;
            } else if (line.key.compareToIgnoreCase("Surface") == 0
                    || line.key.compareToIgnoreCase("Surface1") == 0) {
                if (surface != null) {
                    surface.read(line.value, buffer);
                }
                line.processed = true;
            } else if (line.key.compareToIgnoreCase("Surface2") == 0) {
                if (surface2 != null) {
                    surface2.read(line.value, buffer);
                }
                line.processed = true;
            } else if (line.key.compareToIgnoreCase("Loss") == 0
                    || line.key.compareToIgnoreCase("Loss1") == 0) {
                if (lossRate != null) {
                    lossRate.read(line.value, buffer);
                }
                line.processed = true;
            } else if (line.key.compareToIgnoreCase("Loss2") == 0) {
                if (lossRate2 != null) {
                    lossRate2.read(line.value, buffer);
                }
                line.processed = true;
            } else if (line.key.compareToIgnoreCase("Transform") == 0) {
                if (transform != null) {
                    transform.read(line.value, buffer);
                }
                line.processed = true;
            } else if (line.key.compareToIgnoreCase("Baseflow") == 0) {
                if (baseflow != null) {
                    baseflow.read(line.value, buffer);
                }
                line.processed = true;
            } else if (line.key.compareToIgnoreCase("Erosion") == 0) {
                if (erosion != null) {
                    erosion.read(buffer);
                }
                line.processed = true;
            } else if (line.key.compareToIgnoreCase("End") == 0) {
                return 0;
            }
        }

        return 0;
    }

    public void setLossAdjustment(final CalibrationVariable loss, final ParameterValue efficiency) {
        // Gridded subbasins adjust through the cell set and banded ones through the bands; lumped
        // ones adjust each loss present and mark it not calibrated.
        if (isGridded()) {
            getGridCells().setLossAdjustment(loss, efficiency);
        } else if (isElevationBanded()) {
            updateElevationBands().setLossAdjustment(loss, efficiency);
        } else {
            getLossRate().setLossAdjustment(loss, efficiency);
            getLossRate().setCalibrated(false);
            if (getLossRate2() != null) {
                getLossRate2().setLossAdjustment(loss, efficiency);
                getLossRate2().setCalibrated(false);
            }
        }
    }

    @Override
    public SimulationTimeSeries getSeriesBySeriesType(final SeriesType type) {
        // The parent's series wins; otherwise the kind selects a subbasin series, and other kinds
        // give null. Sediment concentration needs an erosion component.
        SimulationTimeSeries series = super.getSeriesBySeriesType(type);
        if (series != null) {
            return series;
        }

        if (type.equals(SeriesType.of(SeriesKind.INCREMENTAL_PRECIP))) {
            series = getIncrementalPrecip();
        } else if (type.equals(SeriesType.of(SeriesKind.CUMULATIVE_PRECIP))) {
            series = getCumulativePrecip();
        } else if (type.equals(SeriesType.of(SeriesKind.LWASS))) {
            series = getLiquidWaterSeries();
        } else if (type.equals(SeriesType.of(SeriesKind.SWE))) {
            series = getSnow().getSweSeries();
        } else if (type.equals(SeriesType.of(SeriesKind.MOISTURE_DEFICIT))) {
            series = getMoistureDeficit();
        } else if (type.equals(SeriesType.of(SeriesKind.AIR_TEMPERATURE))) {
            series = getAirTemperature();
        } else if (type.equals(SeriesType.of(SeriesKind.SEDIMENT_CONCENTRATION))) {
            series = getErosion().getConcentrationSeries();
        }

        return series;
    }

    @Override
    @JsonIgnore
    public List<HmsTimeSeries> collectTimeSeries() {
        final List<HmsTimeSeries> list = super.collectTimeSeries();

        final SubbasinMet meteorology = getMeteorology();

        if (getScale() == 1.0 && !isGridded()) {
            if (meteorology != null) {
                list.addAll(meteorology.getTimeSeriesList());
            }
        } else {
            final HmsTimeSeries increment = getPrecipIncrement().getSeries();
            if (increment != null) {
                list.add(increment);
            }
            final HmsTimeSeries cumulative = getPrecipCumulative().getSeries();
            if (cumulative != null) {
                list.add(cumulative);
            }
        }
        // With snow method NONE the meteorology also adds its series for the outflow's F part.
        if (meteorology != null && getSnowMethod() == SnowMethod.NONE) {
            list.addAll(meteorology.getTimeSeries(getOutflowSeries().getFPart()));
        }
        // Observed and residual SWE appear only when the gage is findable and has been read;
        // fetching them may compute the residual.
        if (hasObservedSwe() && isSweObserved()) {
            final HmsTimeSeries series = getObservedSweSeries();
            if (series != null) {
                series.setSeriesType(SeriesType.of(SeriesKind.OBSERVED_SWE));
                list.add(series);
            }
            final HmsTimeSeries residual = getResidualSweSeries();
            if (residual != null) {
                residual.setSeriesType(SeriesType.of(SeriesKind.RESIDUAL_SWE));
                list.add(residual);
            }
        }

        if (getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE)) {
            list.addAll(((KinematicWave) getTransform()).getLayerTimeSeries());
        } else {
            if (canopy != null) {
                list.addAll(canopy.getTimeSeries());
            }
            list.addAll(snow.getTimeSeries());
            if (surface != null) {
                list.addAll(surface.getTimeSeries());
            }
            if (lossRate != null) {
                list.addAll(lossRate.getTimeSeries());
            }

            // Without a kinematic wave the excess and loss series come from the first surface and
            // loss and are tagged with their series types before being added.
            final SimulationTimeSeries excessSeries = getExcess();
            if (excessSeries != null) {
                final HmsTimeSeries excess = excessSeries.getSeries();
                if (excess != null) {
                    excess.setSeriesType(SeriesType.of(SeriesKind.PRECIP_EXCESS));
                    list.add(excess);
                }
                final HmsTimeSeries cumulativeExcess = getCumulativeExcess().getSeries();
                if (cumulativeExcess != null) {
                    cumulativeExcess.setSeriesType(SeriesType.of(SeriesKind.CUMULATIVE_EXCESS));
                    list.add(cumulativeExcess);
                }
                final HmsTimeSeries loss = getLoss().getSeries();
                if (loss != null) {
                    loss.setSeriesType(SeriesType.of(SeriesKind.PRECIP_LOSS));
                    list.add(loss);
                }
                final HmsTimeSeries cumulativeLoss = getCumulativeLoss().getSeries();
                if (cumulativeLoss != null) {
                    cumulativeLoss.setSeriesType(SeriesType.of(SeriesKind.CUMULATIVE_LOSS));
                    list.add(cumulativeLoss);
                }
            }
        }

        if (transform != null) {
            list.addAll(transform.getOutputSeries());
        }
        if (baseflow != null) {
            list.addAll(baseflow.getTimeSeries());
        }

        return list;
    }

    @Override
    @JsonIgnore
    public List<SeriesType> collectSeriesTypes() {
        // Lists the series types the subbasin can offer, whether or not they hold values yet.
        // Second layers add theirs only when enabled and when the first layer exists; the four
        // excess and loss types follow whenever a first loss exists.
        final List<SeriesType> list = super.collectSeriesTypes();

        final SubbasinMet meteorology = getMeteorology();
        if (meteorology != null) {
            list.addAll(meteorology.getSeriesTypes());
        }

        if (hasObservedSwe()) {
            list.add(SeriesType.of(SeriesKind.OBSERVED_SWE));
            list.add(SeriesType.of(SeriesKind.RESIDUAL_SWE));
        }

        if (snow != null) {
            list.addAll(snow.getDataSets());
        }

        if (canopy != null) {
            list.addAll(canopy.getTimeSeriesTypes());
            if (canopy2 != null && canopy2.isEnabled()) {
                list.addAll(canopy2.getTimeSeriesTypes());
            }
        }

        if (surface != null) {
            list.addAll(surface.getSeriesList());
            if (surface2 != null && surface2.isEnabled()) {
                list.addAll(surface2.getSeriesList());
            }
        }

        if (lossRate != null) {
            list.addAll(lossRate.getDataTypes());
            if (lossRate2 != null && lossRate2.isEnabled()) {
                list.addAll(lossRate2.getDataTypes());
            }
            list.add(SeriesType.of(SeriesKind.PRECIP_EXCESS));
            list.add(SeriesType.of(SeriesKind.CUMULATIVE_EXCESS));
            list.add(SeriesType.of(SeriesKind.PRECIP_LOSS));
            list.add(SeriesType.of(SeriesKind.CUMULATIVE_LOSS));
        }

        if (transform != null) {
            list.addAll(transform.getOutputTypes());
        }

        if (baseflow != null) {
            list.addAll(baseflow.getTimeSeriesTypes());
        }

        return list;
    }

    @Override
    @JsonIgnore
    public List<HmsTimeSeries> collectSedimentSeries() {
        // With sediment on, the erosion's series are listed, and the routed sediment, inflow and
        // volume series only when the transform is a kinematic wave.
        final List<HmsTimeSeries> list = super.collectSedimentSeries();

        if (isSedimentEnabled()) {
            if (erosion != null) {
                list.addAll(erosion.getTimeSeriesList());
            }

            if (hasSurfaceRouting()) {
                list.addAll(getSedimentSeriesSafe().getTimeSeries());
                list.addAll(getInflowSeriesSafe().getTimeSeries());
                list.addAll(getSedimentVolumeSeriesSafe().getTimeSeries());
            }
        }
        return list;
    }

    @Override
    boolean hasSurfaceRouting() {
        return getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE);
    }

    /**
     * Add the time series paths of this element and its components to the input list.
     */
    @Override
    public void setGageReferences(final DataSource2 inputList) {
        // The lock covers only the subbasin's own components; the dependent series add their gage
        // records after it is released. A named SWE gage is added as a SWE gage reference.
        inputLock.lock();
        try {
            super.setGageReferences(inputList);

            if (sweGageId != null && sweGageId.length() > 0) {
                inputList.addItem(new GageReference(inputList, sweGageId, GageType.SWE_GAGE));
            }

            if (canopy != null) {
                canopy.addInputPaths(inputList);
            }
            if (canopy2 != null) {
                canopy2.addInputPaths(inputList);
            }
            snow.addInputPaths(inputList);
            if (surface != null) {
                surface.addInputPaths(inputList);
            }
            if (surface2 != null) {
                surface2.addInputPaths(inputList);
            }
            if (lossRate != null) {
                lossRate.registerSources(inputList);
            }
            if (lossRate2 != null) {
                lossRate2.registerSources(inputList);
            }
            if (transform != null) {
                transform.addInputPaths(inputList);
            }
            if (baseflow != null) {
                baseflow.addInputPaths(inputList);
            }
            if (erosion != null) {
                erosion.addInputPaths(inputList);
            }
        } finally {
            inputLock.unlock();
        }

        for (final LandSurfacePoint series : getDependentSeries()) {
            series.populateGageRecords(inputList);
        }
    }

    // Kinematic wave excess comes from the transform, any other from the first surface, so
    // transform and, off the kinematic wave, surface must be non-null. The three getters below
    // make the same choice for cumulative excess and loss.
    private SimulationTimeSeries getExcess() {
        final SimulationTimeSeries series;
        if (transform.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE)) {
            series = ((KinematicWave) transform).getExcessSeries();
        } else {
            series = surface.getExcessSeries();
        }
        return series;
    }

    private SimulationTimeSeries getCumulativeExcess() {
        final SimulationTimeSeries series;
        if (transform.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE)) {
            series = ((KinematicWave) transform).getCumulativeExcessSeries();
        } else {
            series = surface.getCumulativeExcessSeries();
        }
        return series;
    }

    private SimulationTimeSeries getLoss() {
        final SimulationTimeSeries series;
        if (transform.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE)) {
            series = ((KinematicWave) getTransform()).getLossSeries();
        } else {
            series = lossRate.getLossSeries();
        }
        return series;
    }

    private SimulationTimeSeries getCumulativeLoss() {
        final SimulationTimeSeries series;
        if (transform.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE)) {
            series = ((KinematicWave) getTransform()).getCumulativeLossSeries();
        } else {
            series = lossRate.getCumulativeLossSeries();
        }
        return series;
    }

    @Override
    protected void invalidate() {
        if (gridCells != null) {
            gridCells.setNeedsRebuild(true);
        }
        super.invalidate();
    }

    public void fireCanopy2Visibility() {
        // Sends the second canopy's visibility, true only when it exists and is enabled, to
        // ComponentEventAdapter listeners; other listener types are filtered out.
        final boolean visible = canopy2 != null && canopy2.isEnabled();

        final List<Object> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.stream()
                .filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast)
                .forEach(listener -> listener.setCanopy2Visible(visible));
    }

    public void fireSurface2Visibility() {
        // Same as fireCanopy2Visibility, for the second surface.
        final boolean visible = surface2 != null && surface2.isEnabled();

        final List<Object> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.stream()
                .filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast)
                .forEach(listener -> listener.setSurface2Visible(visible));
    }

    public void fireLoss2Visibility() {
        // Same as fireCanopy2Visibility, for the second loss.
        final boolean visible = lossRate2 != null && lossRate2.isEnabled();

        final List<Object> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.stream()
                .filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast)
                .forEach(listener -> listener.setLoss2Visible(visible));
    }

    public void fireSchematicChanged() {
        // Marks the subbasin dirty, flags the cell set for rebuild and passes the current
        // schematic to the adapters; setDiscretization calls it after each accepted change.
        markDirty();
        if (gridCells != null) {
            gridCells.setNeedsRebuild(true);
        }

        final List<Object> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.stream()
                .filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast)
                .forEach(listener -> listener.schematicChanged(schematic));
    }

    private void fireSchematicTypeChanged() {
        // setDiscretization sends this only when the discretization type changed; listeners get
        // the new type.
        markDirty();
        if (gridCells != null) {
            gridCells.setNeedsRebuild(true);
        }

        final List<Object> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.stream()
                .filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast)
                .forEach(listener -> listener.onDiscretization(schematic.getType()));
    }

    public void fireCanopyChanged() {
        // The plain changed notifications report an edited component, while the method-changed
        // ones report a replaced component and also apply the unit system to the methods. This one
        // flags the cell set for an infiltration update.
        markDirty();
        if (gridCells != null) {
            gridCells.setNeedsInfiltrationUpdate(true);
        }

        final List<Object> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.stream()
                .filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast)
                .forEach(listener -> listener.canopyChanged(canopy));
    }

    private void fireCanopyMethodChanged() {
        // A nested call during the notification returns at once. The unit system is 0 when the
        // subbasin has no basin model, and setMethodUnits then passes 0 straight to each
        // parameter. Listeners receive the first canopy's method, so it must exist.
        if (canopyBusy) {
            return;
        }
        canopyBusy = true;
        markDirty();
        setMethodUnits(getModel() == null ? 0 : getUnitSystem());
        if (gridCells != null) {
            gridCells.setNeedsInfiltrationUpdate(true);
        }

        final List<Object> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.stream()
                .filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast)
                .forEach(listener -> listener.onCanopyMethod(canopy.getMethod()));
        canopyBusy = false;
    }

    public void fireSnowChanged(final ElementState inSnowMethod) {
        // Besides flagging the cell set for a routing update, this creates or drops the bands to
        // match the snow method and resyncs their elements.
        markDirty();
        if (gridCells != null) {
            gridCells.setNeedsRoutingUpdate(true);
        }
        final BasinElementSet bands = updateElevationBands();
        if (bands != null) {
            bands.syncElements();
        }

        final List<Object> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.stream()
                .filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast)
                .forEach(listener -> listener.snowChanged(inSnowMethod));
    }

    private void fireSnowMethodChanged(final SnowMethod inSnowMethod) {
        // Guarded by snowBusy; listeners receive the method passed in. Unlike fireSnowChanged it
        // does not resync the bands.
        if (snowBusy) {
            return;
        }
        snowBusy = true;
        markDirty();
        setMethodUnits(getModel() == null ? 0 : getUnitSystem());
        if (gridCells != null) {
            gridCells.setNeedsRoutingUpdate(true);
        }

        final List<Object> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.stream()
                .filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast)
                .forEach(listener -> listener.onSnowMethod(inSnowMethod));
        snowBusy = false;
    }

    public void fireSurfaceChanged() {
        // Flags an existing cell set for a surface update before the adapters hear of the edited
        // surface.
        markDirty();
        if (gridCells != null) {
            gridCells.setNeedsSurfaceUpdate(true);
        }

        final List<Object> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.stream()
                .filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast)
                .forEach(listener -> listener.surfaceChanged(surface));
    }

    private void fireSurfaceMethodChanged() {
        // Guarded by surfaceBusy; listeners receive the first surface's method, so it must exist.
        if (surfaceBusy) {
            return;
        }
        surfaceBusy = true;
        markDirty();
        setMethodUnits(getModel() == null ? 0 : getUnitSystem());
        if (gridCells != null) {
            gridCells.setNeedsSurfaceUpdate(true);
        }

        final List<Object> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.stream()
                .filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast)
                .forEach(listener -> listener.onSurfaceMethod(surface.getMethod()));
        surfaceBusy = false;
    }

    public void fireLossChanged() {
        // Flags an existing cell set for a loss update before the adapters hear of the edited
        // loss.
        markDirty();
        if (gridCells != null) {
            gridCells.setNeedsLossUpdate(true);
        }

        final List<Object> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.stream()
                .filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast)
                .forEach(listener -> listener.lossChanged(lossRate));
    }

    private void fireLossMethodChanged() {
        // Guarded by lossBusy; listeners receive the first loss's type, so lossRate must be
        // non-null.
        if (lossBusy) {
            return;
        }
        lossBusy = true;
        markDirty();
        setMethodUnits(getModel() == null ? 0 : getUnitSystem());
        if (gridCells != null) {
            gridCells.setNeedsLossUpdate(true);
        }

        final List<Object> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.stream()
                .filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast)
                .forEach(listener -> listener.onLossMethod(lossRate.getLossRateType()));
        lossBusy = false;
    }

    public void fireTransformChanged() {
        // Flags an existing cell set for a transform update before the adapters hear of the edited
        // transform.
        markDirty();
        if (gridCells != null) {
            gridCells.setNeedsTransformUpdate(true);
        }

        final List<Object> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.stream()
                .filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast)
                .forEach(listener -> listener.transformChanged(transform));
    }

    private void fireTransformMethodChanged() {
        // Has no re-entrancy guard; the unit system is applied to the methods before listeners get
        // the new transform method.
        markDirty();
        setMethodUnits(getModel() == null ? 0 : getUnitSystem());
        if (gridCells != null) {
            gridCells.setNeedsTransformUpdate(true);
        }

        final List<Object> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.stream()
                .filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast)
                .forEach(listener -> listener.onTransformMethod(transform.getTransformMethod()));
    }

    public void fireBaseflowChanged() {
        // Baseflow edits flag nothing on the cell set; only the dirty mark and the adapters are
        // involved.
        markDirty();

        final List<Object> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.stream()
                .filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast)
                .forEach(listener -> listener.baseflowChanged(baseflow));
    }

    private void fireBaseflowMethodChanged() {
        // Applies the unit system to the methods before listeners get the new baseflow method; no
        // cell-set flag is set.
        markDirty();
        setMethodUnits(getModel() == null ? 0 : getUnitSystem());

        final List<Object> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.stream()
                .filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast)
                .forEach(listener -> listener.onBaseflowMethod(baseflow.getMethod()));
    }

    public void fireErosionChanged() {
        // Flags an existing cell set for an erosion update before the adapters hear of the edited
        // erosion.
        markDirty();
        if (gridCells != null) {
            gridCells.setNeedsErosionUpdate(true);
        }

        final List<Object> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.stream()
                .filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast)
                .forEach(listener -> listener.erosionChanged(erosion));
    }

    private void fireErosionMethodChanged() {
        // Applies the unit system and flags the cell set before listeners get the new erosion
        // method.
        markDirty();
        setMethodUnits(getModel() == null ? 0 : getUnitSystem());
        if (gridCells != null) {
            gridCells.setNeedsErosionUpdate(true);
        }

        final List<Object> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.stream()
                .filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast)
                .forEach(listener -> listener.onErosionMethod(erosion.getErosionMethod()));
    }

    private void fireFlowRatioChanged() {
        // Listeners receive the flow ratio as a HecDouble after the subbasin is marked dirty.
        markDirty();

        final List<Object> snapshot;
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        snapshot.stream()
                .filter(ComponentEventAdapter.class::isInstance)
                .map(ComponentEventAdapter.class::cast)
                .forEach(listener -> listener.flowRatioChanged(flowRatio.getHecDouble()));
    }

    /**
     * Create a canopy of the given method, closing the old one.
     */
    protected synchronized Canopy createCanopy(final CanopyMethod methodToCopy, Canopy canopyModel) {
        // Clearing the listeners of the passed model is the only use made of it; the new canopy
        // starts from defaults. NONE and UNSPECIFIED both build a NoCanopy.
        if (canopyModel != null) {
            canopyModel.clearListeners();
            canopyModel = null;
        }

        Canopy newCanopy;

        switch (methodToCopy) {
            case DYNAMIC:
                newCanopy = new CanopyElement(this);
                break;
            case GRIDDED_SIMPLE:
                newCanopy = new GriddedSimpleCanopy(this);
                break;
            case NONE:
            case UNSPECIFIED:
                newCanopy = new NoCanopy(this);
                break;
            case SIMPLE:
                newCanopy = new SimpleCanopy(this);
                break;
            default:
                throw new IllegalArgumentException("Canopy Method: " + methodToCopy);
        }

        return newCanopy;
    }

    /**
     * Create a surface of the given method, closing the old one.
     */
    private synchronized ComponentSource createSurface(final SurfaceMethod methodToCopy, final ComponentSource surfaceModel) {
        // Disposes the passed surface and returns a default one of the method; NONE and
        // UNSPECIFIED both build a NullSurface.
        if (surfaceModel != null) {
            surfaceModel.dispose();
        }

        ComponentSource newSurface;

        switch (methodToCopy) {
            case DYNAMIC:
                newSurface = new SubbasinElement(this);
                break;
            case SIMPLE:
                newSurface = new StorageBase(this);
                break;
            case GRIDDED_DYNAMIC:
                newSurface = new GriddedDynamicSurface(this);
                break;
            case GRIDDED_SIMPLE:
                newSurface = new GriddedSimpleSurface(this);
                break;
            case NONE:
            case UNSPECIFIED:
                newSurface = new NullSurface(this);
                break;
            default:
                throw new IllegalArgumentException("Unknown surface type: " + methodToCopy);
        }

        return newSurface;
    }

    /**
     * Create a loss rate of the given method, closing the old one.
     */
    protected synchronized HydrologyEvent createLoss(final LossMethod methodToCopy, final HydrologyEvent lossModel) {
        // Closes the passed loss, then lets HydrologyEvent.create build the new loss for this
        // subbasin.
        if (lossModel != null) {
            lossModel.close();
        }
        return HydrologyEvent.create(methodToCopy, this);
    }

    @Override
    public int renameGage(final String parameter, final String newValue, final GageType tsType) {
        // Returns the number of records renamed: the parent's, 1 for this subbasin's SWE gage when
        // it matches under DataUtil.nameComparator, and each component's and dependent series'
        // count. Snow and erosion are not asked.
        int recordCount = super.renameGage(parameter, newValue, tsType);

        if (tsType.equals(GageType.SWE_GAGE) && DataUtil.nameComparator().equals(parameter, getSweGageId())) {
            setSweGage(newValue);
            recordCount++;
        }

        if (canopy != null) {
            recordCount += canopy.renameGage(parameter, newValue, tsType);
        }
        if (canopy2 != null) {
            recordCount += canopy2.renameGage(parameter, newValue, tsType);
        }
        if (surface != null) {
            recordCount += surface.renameGage(parameter, newValue, tsType);
        }
        if (surface2 != null) {
            recordCount += surface2.renameGage(parameter, newValue, tsType);
        }
        if (lossRate != null) {
            recordCount += lossRate.renameGage(parameter, newValue, tsType);
        }
        if (lossRate2 != null) {
            recordCount += lossRate2.renameGage(parameter, newValue, tsType);
        }
        if (transform != null) {
            recordCount += transform.renameGage(parameter, newValue, tsType);
        }
        if (baseflow != null) {
            recordCount += baseflow.renameGage(parameter, newValue, tsType);
        }

        for (final LandSurfacePoint series : getDependentSeries()) {
            recordCount += series.renameGage(parameter, newValue, tsType);
        }
        return recordCount;
    }

    @Override
    public int removeGage(final String parameter, final GageType tsType) {
        int recordCount = super.removeGage(parameter, tsType);

        if (tsType.equals(GageType.SWE_GAGE) && DataUtil.nameComparator().equals(parameter, getSweGageId())) {
            setSweGage("");
            recordCount++;
        }

        if (canopy != null) {
            recordCount += canopy.removeGage(parameter, tsType);
        }
        if (canopy2 != null) {
            recordCount += canopy2.removeGage(parameter, tsType);
        }
        if (surface != null) {
            recordCount += surface.removeGage(parameter, tsType);
        }
        if (surface2 != null) {
            recordCount += surface2.removeGage(parameter, tsType);
        }
        if (lossRate != null) {
            recordCount += lossRate.removeGage(parameter, tsType);
        }
        if (lossRate2 != null) {
            recordCount += lossRate2.removeGage(parameter, tsType);
        }
        if (transform != null) {
            recordCount += transform.removeGage(parameter, tsType);
        }
        if (baseflow != null) {
            recordCount += baseflow.removeGage(parameter, tsType);
        }

        for (final LandSurfacePoint series : getDependentSeries()) {
            recordCount += series.removeGage(parameter, tsType);
        }
        return recordCount;
    }

    @Override
    public int renamePairedData(final String parameter, final String newValue, final PairedDataType format) {
        int recordCount = super.renamePairedData(parameter, newValue, format);

        if (canopy != null) {
            recordCount += canopy.renamePairedData(parameter, newValue, format);
        }
        if (canopy2 != null) {
            recordCount += canopy2.renamePairedData(parameter, newValue, format);
        }
        if (surface != null) {
            recordCount += surface.renamePairedData(parameter, newValue, format);
        }
        if (surface2 != null) {
            recordCount += surface2.renamePairedData(parameter, newValue, format);
        }
        if (lossRate != null) {
            recordCount += lossRate.renamePairedData(parameter, newValue, format);
        }
        if (lossRate2 != null) {
            recordCount += lossRate2.renamePairedData(parameter, newValue, format);
        }
        if (transform != null) {
            recordCount += transform.renamePairedData(parameter, newValue, format);
        }
        if (baseflow != null) {
            recordCount += baseflow.renamePairedData(parameter, newValue, format);
        }
        return recordCount;
    }

    @Override
    public int removePairedData(final String parameter, final PairedDataType format) {
        int recordCount = super.removePairedData(parameter, format);

        if (canopy != null) {
            recordCount += canopy.removePairedData(parameter, format);
        }
        if (canopy2 != null) {
            recordCount += canopy2.removePairedData(parameter, format);
        }
        if (surface != null) {
            recordCount += surface.removePairedData(parameter, format);
        }
        if (surface2 != null) {
            recordCount += surface2.removePairedData(parameter, format);
        }
        if (lossRate != null) {
            recordCount += lossRate.removePairedData(parameter, format);
        }
        if (lossRate2 != null) {
            recordCount += lossRate2.removePairedData(parameter, format);
        }
        if (transform != null) {
            recordCount += transform.removePairedData(parameter, format);
        }
        if (baseflow != null) {
            recordCount += baseflow.removePairedData(parameter, format);
        }
        return recordCount;
    }

    @Override
    public int renameGrid(final String parameter, final String newValue, final DataType tsType) {
        int recordCount = super.renameGrid(parameter, newValue, tsType);

        if (canopy != null) {
            recordCount += canopy.renameGrid(parameter, newValue, tsType);
        }
        if (canopy2 != null) {
            recordCount += canopy2.renameGrid(parameter, newValue, tsType);
        }
        if (snow != null) {
            recordCount += snow.renameGrid(parameter, newValue, tsType);
        }
        if (surface != null) {
            recordCount += surface.renameGrid(parameter, newValue, tsType);
        }
        if (surface2 != null) {
            recordCount += surface2.renameGrid(parameter, newValue, tsType);
        }
        if (lossRate != null) {
            recordCount += lossRate.renameGrid(parameter, newValue, tsType);
        }
        if (lossRate2 != null) {
            recordCount += lossRate2.renameGrid(parameter, newValue, tsType);
        }
        if (transform != null) {
            recordCount += transform.renameGrid(parameter, newValue, tsType);
        }
        if (erosion != null) {
            recordCount += erosion.renameGrid(parameter, newValue, tsType);
        }
        return recordCount;
    }

    @Override
    public int removeGrid(final String parameter, final DataType tsType) {
        int recordCount = super.removeGrid(parameter, tsType);

        if (canopy != null) {
            recordCount += canopy.removeGrid(parameter, tsType);
        }
        if (canopy2 != null) {
            recordCount += canopy2.removeGrid(parameter, tsType);
        }
        if (surface != null) {
            recordCount += surface.removeGrid(parameter, tsType);
        }
        if (snow != null) {
            recordCount += snow.removeGrid(parameter, tsType);
        }
        if (surface2 != null) {
            recordCount += surface2.removeGrid(parameter, tsType);
        }
        if (lossRate != null) {
            recordCount += lossRate.removeGrid(parameter, tsType);
        }
        if (lossRate2 != null) {
            recordCount += lossRate2.removeGrid(parameter, tsType);
        }
        if (transform != null) {
            recordCount += transform.removeGrid(parameter, tsType);
        }
        if (erosion != null) {
            recordCount += erosion.removeGrid(parameter, tsType);
        }
        return recordCount;
    }

    @Override
    public void updateParameter(final ModelParameter source, final boolean parameterize) {
        final MethodCategory type = source.getType().getCategory();
        final boolean distribution = isElevationBanded();

        if (distribution) {
            updateElevationBands().setRecordValues(source, parameterize);
        }

        final int track = source.getIndex();
        if (!distribution || distribution && track == 0) {
            switch (type) {
                case CANOPY:
                    if (track <= 1) {
                        getCanopy().parameterize(source, parameterize);
                    } else if (track == 2) {
                        getCanopy2().parameterize(source, parameterize);
                    }
                    break;
                case SURFACE:
                    if (track <= 1) {
                        getSurface().parameterize(source, parameterize);
                    } else if (track == 2) {
                        getSurface2().parameterize(source, parameterize);
                    }
                    break;
                case LOSS_RATE:
                    if (track <= 1) {
                        getLossRate().parameterize(source, parameterize);
                    } else if (track == 2) {
                        getLossRate2().parameterize(source, parameterize);
                    }
                    break;
                default:
                    break;
            }
        }

        switch (type) {
            case TRANSFORM:
                getTransform().parameterize(source, parameterize);
                break;
            case BASEFLOW:
                getBaseflow().parameterize(source, parameterize);
                break;
            default:
                break;
        }
    }

    @Override
    public int setParameterValue(final Parameter<?> source, final String newValue) {
        // Model parameters are parsed into a HecDouble and go through the numeric overload; other
        // parameters are taken as text only in the erosion category, giving 0 elsewhere.
        if (source instanceof ModelParameter) {
            return setParameterValue(source, new HecDouble(newValue));
        }

        int recordCount = 0;

        if (source.getType().getCategory() == MethodCategory.EROSION) {
            recordCount += getErosion().setParameter(source, newValue);
        }

        return recordCount;
    }

    @Override
    public int setParameterValue(final Parameter<?> source, final HecDouble value) {
        int recordCount = 0;

        final MethodCategory type = source.getType().getCategory();
        final boolean distribution = isElevationBanded();

        if (distribution) {
            recordCount += updateElevationBands().loadSeries(source, value);
        }

        final int track = source.getIndex();
        if (!distribution || distribution && track == 0) {
            switch (type) {
                case CANOPY:
                    if (track <= 1) {
                        recordCount += getCanopy().setParameterValue(source, value);
                    } else if (track == 2) {
                        recordCount += getCanopy2().setParameterValue(source, value);
                    }
                    break;
                case SURFACE:
                    if (track <= 1) {
                        recordCount += getSurface().setParameter(source, value);
                    } else if (track == 2) {
                        recordCount += getSurface2().setParameter(source, value);
                    }
                    break;
                case LOSS_RATE:
                    if (track <= 1) {
                        recordCount += getLossRate().setParameter(source, value);
                    } else if (track == 2) {
                        recordCount += getLossRate2().setParameter(source, value);
                    }
                    break;
                case PRECIP:
                    recordCount += getMeteorology().setParameter(source, value);
                    break;
                case SNOW:
                    recordCount += getSnow().setParameter(source, value);
                    break;
                default:
                    break;
            }
        }

        switch (type) {
            case TRANSFORM:
                recordCount += getTransform().setParameter(source, value);
                break;
            case BASEFLOW:
                recordCount += getBaseflow().setParameterValue(source, value);
                break;
            case EROSION:
                recordCount += getErosion().setParameter(source, value);
                break;
            default:
                break;
        }

        return recordCount;
    }

    @Override
    public ParameterValue getParameterValue(final Parameter<?> source) {
        // Starts from an empty ParameterValue, which comes back for other categories and for layer
        // indices above 2. Unlike the setters, the elevation bands are not consulted.
        ParameterValue path = new ParameterValue();

        final MethodCategory type = source.getType().getCategory();
        final int track = source.getIndex();
        switch (type) {
            case CANOPY:
                if (track <= 1) {
                    path = getCanopy().getParameter(source);
                } else if (track == 2) {
                    path = getCanopy2().getParameter(source);
                }
                break;
            case SURFACE:
                if (track <= 1) {
                    path = getSurface().getParameter(source);
                } else if (track == 2) {
                    path = getSurface2().getParameter(source);
                }
                break;
            case LOSS_RATE:
                if (track <= 1) {
                    path = getLossRate().getParameter(source);
                } else if (track == 2) {
                    path = getLossRate2().getParameter(source);
                }
                break;
            case TRANSFORM:
                path = getTransform().getParameter(source);
                break;
            case BASEFLOW:
                path = getBaseflow().getParameter(source);
                break;
            case SNOW:
                path = getSnow().getParameter(source);
                break;
            case EROSION:
                path = getErosion().getParameter(source);
                break;
            default:
                break;
        }
        return path;
    }

    @Override
    public ParameterBounds getBounds(final ModelParameter source) {
        // Banded snow takes its bounds from the bands; canopy, surface and loss by layer index.
        // The second switch sets the result for transform, baseflow and erosion; anything else
        // gives null.
        ParameterBounds picker = null;

        final MethodCategory type = source.getType().getCategory();
        if (type.equals(MethodCategory.SNOW) && isElevationBanded()) {
            picker = updateElevationBands().getPicker(source);
        } else {
            final int track = source.getIndex();
            switch (type) {
                case CANOPY:
                    if (track <= 1) {
                        picker = getCanopy().getPicker(source);
                    } else if (track == 2) {
                        picker = getCanopy2().getPicker(source);
                    }
                    break;
                case SURFACE:
                    if (track <= 1) {
                        picker = getSurface().getPicker(source);
                    } else if (track == 2) {
                        picker = getSurface2().getPicker(source);
                    }
                    break;
                case LOSS_RATE:
                    if (track <= 1) {
                        picker = getLossRate().getPicker(source);
                    } else if (track == 2) {
                        picker = getLossRate2().getPicker(source);
                    }
                    break;
                default:
                    break;
            }
        }
        switch (type) {
            case TRANSFORM:
                picker = getTransform().getPicker(source);
                break;
            case BASEFLOW:
                picker = getBaseflow().getPicker(source);
                break;
            case EROSION:
                picker = getErosion().getPicker(source);
                break;
            default:
                break;
        }

        return picker;
    }

    @Override
    public boolean hasChannelRouting() {
        // Only a kinematic wave transform reports channel routing, and then only when its isRouted
        // says so.
        if (getTransform() instanceof KinematicWave kinematicWave) {
            return kinematicWave.isRouted();
        }
        return false;
    }

    @Override
    public List<ModelParameter> getMethodParameters(final ModelMethod type) {
        final List<ModelParameter> paths = super.getMethodParameters(type);
        switch (type.getCategory()) {
            case CANOPY: {
                final Canopy model = getCanopy();
                if (model != null) {
                    paths.addAll(model.getParameters(type));
                }
                final Canopy model2 = getCanopy2();
                if (model2 != null) {
                    paths.addAll(model2.getParameters(type));
                }
                break;
            }
            case SURFACE: {
                final ComponentSource gen = getSurface();
                if (gen != null) {
                    paths.addAll(gen.getParameters(type));
                }
                final ComponentSource gen2 = getSurface2();
                if (gen2 != null) {
                    paths.addAll(gen2.getParameters(type));
                }
                break;
            }
            case LOSS_RATE: {
                final HydrologyEvent lrGen = getLossRate();
                if (lrGen != null) {
                    paths.addAll(lrGen.getParameters(type));
                }
                final HydrologyEvent lrGen2 = getLossRate2();
                if (lrGen2 != null) {
                    paths.addAll(lrGen2.getParameters(type));
                }
                break;
            }
            case TRANSFORM: {
                final Transform transformGen = getTransform();
                if (transformGen != null) {
                    paths.addAll(transformGen.getParameters(type));
                }
                break;
            }
            case BASEFLOW: {
                final BaseflowState baseflowGen = getBaseflow();
                if (baseflowGen != null) {
                    paths.addAll(baseflowGen.getParameters(type));
                }
                break;
            }
            case SNOW: {
                final ElementState snowGen = getSnow();
                if (snowGen != null) {
                    paths.addAll(snowGen.getCategoryParameters());
                }
                break;
            }
            default:
                break;
        }

        return paths;
    }

    @Override
    @JsonIgnore
    public List<Parameter<?>> getParameters() {
        final List<Parameter<?>> paths = super.getParameters();
        final SubbasinMet meteorology = getMeteorology();
        if (meteorology != null) {
            paths.addAll(meteorology.getParameters());
        }
        final Canopy model = getCanopy();
        if (model != null) {
            paths.addAll(model.getParameters());
        }
        final Canopy model2 = getCanopy2();
        if (model2 != null) {
            paths.addAll(model2.getParameters());
        }
        final ElementState snowGen = getSnow();
        if (snowGen != null) {
            paths.addAll(snowGen.getParameters());
        }
        if (isElevationBanded()) {
            paths.addAll(updateElevationBands().getSeriesList());
        }
        final ComponentSource layerGeneration = getSurface();
        if (layerGeneration != null) {
            paths.addAll(layerGeneration.getParameters());
        }
        final ComponentSource layerGeneration2 = getSurface2();
        if (layerGeneration2 != null) {
            paths.addAll(layerGeneration2.getParameters());
        }
        final HydrologyEvent lrGen = getLossRate();
        if (lrGen != null) {
            paths.addAll(lrGen.getParameters());
        }
        final HydrologyEvent lrGen2 = getLossRate2();
        if (lrGen2 != null) {
            paths.addAll(lrGen2.getParameters());
        }
        final Transform transformGen = getTransform();
        if (transformGen != null) {
            paths.addAll(transformGen.getParameters());
        }
        final BaseflowState baseflowGen = getBaseflow();
        if (baseflowGen != null) {
            paths.addAll(baseflowGen.getParameters());
        }

        return paths;
    }

    /**
     * The values of the subbasin's methods are typed in its basin's units, as its area is, so they
     * take its unit system with it; the meteorology keeps the met model's.
     */
    @Override
    public void setUnitSystem(final int unitSystem) {
        // After the parent, the parameters of every method take the same unit system.
        super.setUnitSystem(unitSystem);
        setMethodUnits(unitSystem);
    }

    /** The values of the methods take the unit system, as a method chosen later takes its subbasin's. */
    private void setMethodUnits(final int unitSystem) {
        // Canopies, snow, surfaces and losses convert through their getParameters lists, the
        // transform through getUnitParameters, while baseflow and erosion set the unit system on
        // themselves.
        if (canopy != null) setMethodUnits(canopy, canopy.getParameters(), unitSystem);
        if (canopy2 != null) setMethodUnits(canopy2, canopy2.getParameters(), unitSystem);
        if (snow != null) setMethodUnits(snow, snow.getParameters(), unitSystem);
        if (surface != null) setMethodUnits(surface, surface.getParameters(), unitSystem);
        if (surface2 != null) setMethodUnits(surface2, surface2.getParameters(), unitSystem);
        if (lossRate != null) setMethodUnits(lossRate, lossRate.getParameters(), unitSystem);
        if (lossRate2 != null) setMethodUnits(lossRate2, lossRate2.getParameters(), unitSystem);
        if (transform != null) setMethodUnits(transform, transform.getUnitParameters(), unitSystem);
        if (baseflow != null) baseflow.setUnitSystem(unitSystem);
        if (erosion != null) erosion.setUnitSystem(unitSystem);
    }

    /**
     * A value of no standard unit (a lapse rate, a conductivity, an exponential loss coefficient) is
     * converted by its method, or else its kind, where either converts it (the base converts none).
     */
    private static void setMethodUnits(final Object method, final List<Parameter<?>> parameters, final int unitSystem) {
        // A value is converted only when it belongs to a ModelParameter, has OTHER_DIMENSION, the
        // unit system is not 0, and the method (or else the parameter's kind) is a
        // LapseRateMetMethod. Defined values use toEnglish for unit system 1 and toSi otherwise,
        // then the value is relabelled with setUnitSystem(unitSystem, false); undefined ones are
        // only relabelled. Every other parameter gets p.setUnitSystem.
        for (final Parameter<?> p : parameters) {
            final Object by = method instanceof LapseRateMetMethod ? method : p.getKind();
            final ParameterValue value = p instanceof ModelParameter ? ((ModelParameter) p).getParams() : null;
            if (unitSystem != 0 && by instanceof LapseRateMetMethod && value != null
                    && value.getDimension() == UnitDimension.OTHER_DIMENSION) {
                final LapseRateMetMethod converter = (LapseRateMetMethod) by;
                if (value.isDefined()) {
                    value.set(unitSystem == 1 ? converter.toEnglish(value) : converter.toSi(value));
                }
                value.setUnitSystem(unitSystem, false);
            } else {
                p.setUnitSystem(unitSystem);
            }
        }
    }

    @Override
    @JsonIgnore
    public List<Parameter<?>> getParameterSources() {
        final List<Parameter<?>> paths = super.getParameterSources();
        final SubbasinMet meteorology = getMeteorology();
        if (meteorology != null) {
            paths.addAll(meteorology.getParameters());
        }
        final Canopy model = getCanopy();
        if (model != null) {
            paths.addAll(model.getParameters());
        }
        final Canopy model2 = getCanopy2();
        if (model2 != null) {
            paths.addAll(model2.getParameters());
        }
        final ElementState snowGen = getSnow();
        if (snowGen != null) {
            paths.addAll(snowGen.getParameters());
        }
        if (isElevationBanded()) {
            paths.addAll(updateElevationBands().getSeriesList());
        }
        final ComponentSource layerGeneration = getSurface();
        if (layerGeneration != null) {
            paths.addAll(layerGeneration.getParameters());
        }
        final ComponentSource layerGeneration2 = getSurface2();
        if (layerGeneration2 != null) {
            paths.addAll(layerGeneration2.getParameters());
        }
        final HydrologyEvent lrGen = getLossRate();
        if (lrGen != null) {
            paths.addAll(lrGen.getParameters());
        }
        final HydrologyEvent lrGen2 = getLossRate2();
        if (lrGen2 != null) {
            paths.addAll(lrGen2.getParameters());
        }
        final Transform transformGen = getTransform();
        if (transformGen != null) {
            paths.addAll(transformGen.getParameters());
        }
        final BaseflowState baseflowGen = getBaseflow();
        if (baseflowGen != null) {
            paths.addAll(baseflowGen.getParameters());
        }
        final AbstractErosion erosionGen = getErosion();
        if (erosionGen != null) {
            paths.addAll(erosionGen.getOutputs());
        }

        return paths;
    }

    @Override
    @JsonIgnore
    public List<ModelParameter> getForecastParameters() {
        final List<ModelParameter> paths = super.getForecastParameters();
        final SubbasinMet meteorology = getMeteorology();
        if (meteorology != null) {
            paths.addAll(meteorology.getForecastParameters());
        }
        final Canopy model = getCanopy();
        if (model != null) {
            paths.addAll(model.getForecastParameters());
        }
        final Canopy model2 = getCanopy2();
        if (model2 != null) {
            paths.addAll(model2.getForecastParameters());
        }
        final ElementState snowGen = getSnow();
        if (snowGen != null) {
            paths.addAll(snowGen.getForecastParameters());
        }
        if (isElevationBanded()) {
            paths.addAll(updateElevationBands().getForecastParameters());
        }
        final ComponentSource layerGeneration = getSurface();
        if (layerGeneration != null) {
            paths.addAll(layerGeneration.getForecastParameters());
        }
        final ComponentSource layerGeneration2 = getSurface2();
        if (layerGeneration2 != null) {
            paths.addAll(layerGeneration2.getForecastParameters());
        }
        final HydrologyEvent lrGen = getLossRate();
        if (lrGen != null) {
            paths.addAll(lrGen.getForecastParameters());
        }
        final HydrologyEvent lrGen2 = getLossRate2();
        if (lrGen2 != null) {
            paths.addAll(lrGen2.getForecastParameters());
        }
        final Transform transformGen = getTransform();
        if (transformGen != null) {
            paths.addAll(transformGen.getForecastParameters());
        }
        final BaseflowState baseflowGen = getBaseflow();
        if (baseflowGen != null) {
            paths.addAll(baseflowGen.getForecastParameters());
        }

        return paths;
    }

    @Override
    public Slider getSlider(final ModelParameter source) {
        Slider slider = new Slider(source.getLabel());

        final int track = source.getIndex();
        final MethodCategory type = source.getType().getCategory();
        switch (type) {
            case CANOPY:
                if (track <= 1) {
                    slider = new Slider(source.getLabel(), getCanopy().getPicker(source));
                } else if (track == 2) {
                    slider = new Slider(source.getLabel(), getCanopy2().getPicker(source));
                }
                break;
            case SURFACE:
                if (track <= 1) {
                    slider = new Slider(source.getLabel(), getSurface().getPicker(source));
                } else if (track == 2) {
                    slider = new Slider(source.getLabel(), getSurface2().getPicker(source));
                }
                break;
            case LOSS_RATE:
                if (track <= 1) {
                    slider = new Slider(source.getLabel(), getLossRate().getPicker(source));
                } else if (track == 2) {
                    slider = new Slider(source.getLabel(), getLossRate2().getPicker(source));
                }
                break;
            case TRANSFORM:
                slider = new Slider(source.getLabel(), getTransform().getPicker(source));
                break;
            case BASEFLOW:
                slider = new Slider(source.getLabel(), getBaseflow().getPicker(source));
                break;
            default:
                break;
        }
        return slider;
    }

    @JsonIgnore
    public List<ModelParameter> getPrimaryParameters() {
        final List<ModelParameter> paths = new ArrayList<>();
        final Canopy model = getCanopy();
        if (model != null) {
            paths.addAll(model.getPrimaryParameters());
        }
        final ComponentSource layerGeneration = getSurface();
        if (layerGeneration != null) {
            paths.addAll(layerGeneration.getPrimaryParameters());
        }
        final HydrologyEvent lrGen = getLossRate();
        if (lrGen != null) {
            paths.addAll(lrGen.getPrimaryParameters());
        }
        final Transform transformGen = getTransform();
        if (transformGen != null) {
            paths.addAll(transformGen.getPrimaryParameters());
        }

        return paths;
    }

    @Override
    void initializeRun() {
        super.initializeRun();
        setSpatialEnabled(false);
    }

    private void setSpatialEnabled(final boolean enabled) {
        spatialEnabled = enabled;
    }

    private boolean isSpatialEnabled() {
        return spatialEnabled;
    }

    // MeshModel elements come before the subbasin itself in the list.
    @Override
    public List<Basin> getComputeNodes() {
        final List<Basin> nodes = new ArrayList<>();
        // Two dimensional routing adds the mesh elements
        if (TransformMethod.TWO_D_DIFFUSION_WAVE.equals(getTransformMethod())) {
            final MeshModel mesh = ((BasinParameters) getTransform()).getMesh();
            if (mesh != null) {
                nodes.addAll(mesh.getBoundaryList());
            }
        }
        nodes.add(this);
        return nodes;
    }

    // The forms the callers use for the members above.

    /** The snow method state. */
    public ElementState getElementState() {
        // The alias getters below return the same objects as the getters they call, without
        // copying.
        return getSnow();
    }

    public ElementState getSnowElement() {
        return getSnow();
    }

    public ElementState getSnowmeltMethod() {
        return getSnow();
    }

    public ElementState getSnowModel() {
        return getSnow();
    }

    public ElementState getBasinType() {
        return getSnow();
    }

    /** The unit system of the subbasin's values (2 is metric), as the parameter labels ask for it. */
    @JsonIgnore
    public int getModelType() {
        return getUnitSystem();
    }

    /** The value the subbasin tables show: the area. */
    @JsonIgnore
    public ParameterValue getDisplayValue() {
        return getArea();
    }

    @JsonIgnore
    public Discretization getDiscretizationKind() {
        return getDiscretization();
    }

    /** The computation interval, minutes. */
    public int getInterval() {
        return getTimeInterval();
    }

    public SubbasinMet getMet() {
        return getMeteorology();
    }

    public SubbasinMet getSubbasinMet() {
        return getMeteorology();
    }

    public SubbasinMet getMetComponent() {
        return getMeteorology();
    }

    public MetModel getMetModel() {
        return getMeteorologicModel();
    }

    /** Decimal places of the basin model's parameters. */
    public int getPrecision() {
        // Needs a basin model; getDecimals, getDigits and getDecimalPlaces return this same value.
        return getModel().getPrecision();
    }

    public int getDecimals() {
        return getPrecision();
    }

    public int getDigits() {
        return getPrecision();
    }

    public int getDecimalPlaces() {
        return getPrecision();
    }

    public LossMethod getLossMethodType() {
        return getLossMethod();
    }

    public TransformMethod getTransformMethodType() {
        return getTransformMethod();
    }

    public TransformMethod getTransformType() {
        return getTransformMethod();
    }

    public BaseflowMethod getBaseflowMethodType() {
        return getBaseflowMethod();
    }

    public ErosionMethodType getErosionMethodType() {
        return getErosionMethod();
    }

    public Transform setTransformType(final TransformMethod method) {
        return setTransformMethod(method);
    }

    public HydrologyEvent setSecondLossMethod(final LossMethod method) {
        return setLossMethod2(method);
    }

    // Primary is layer 1 (or the single layer), secondary and alternate are layer 2.
    public Canopy getPrimaryCanopy() {
        return getCanopy();
    }

    public Canopy getSecondaryCanopy() {
        return getCanopy2();
    }

    public Canopy getCanopyAlternate() {
        return getCanopy2();
    }

    public Canopy getAlternateCanopy() {
        return getCanopy2();
    }

    public ComponentSource getPrimarySurface() {
        return getSurface();
    }

    public ComponentSource getSecondarySurface() {
        return getSurface2();
    }

    public ComponentSource getPrimaryComponent() {
        return getSurface();
    }

    public ComponentSource getSecondaryComponent() {
        return getSurface2();
    }

    public HydrologyEvent getPrimaryLossRate() {
        return getLossRate();
    }

    public HydrologyEvent getSecondaryLossRate() {
        return getLossRate2();
    }

    public HydrologyEvent getPrimaryLossMethod() {
        return getLossRate();
    }

    public HydrologyEvent getEventLoss() {
        return getLossRate();
    }

    public HydrologyEvent getSecondaryLossMethod() {
        return getLossRate2();
    }

    public HydrologyEvent getAlternateLossMethod() {
        return getLossRate2();
    }

    public HydrologyEvent getAlternateLoss() {
        return getLossRate2();
    }

    public HydrologyEvent getLiveLossMethod() {
        return getLossRate2();
    }

    public HydrologyEvent getPendingLoss() {
        return getLossRate2();
    }

    public AbstractErosion getSediment() {
        return getErosion();
    }

    public AbstractErosion getDebrisModel() {
        return getErosion();
    }

    public String getSweGage() {
        return getSweGageId();
    }

    public int setObservedSweGage(final String swe) {
        return setSweGage(swe);
    }

    public String getSubbasinName() {
        return getName();
    }

    public Canopy replaceCanopy(final CanopyMethod method) {
        return setCanopyMethod(method);
    }

    public Canopy replaceCanopy2(final CanopyMethod method) {
        return setCanopyMethod2(method);
    }

    public ComponentSource replaceSurface(final SurfaceMethod method) {
        return setSurfaceMethod(method);
    }

    public ComponentSource replaceSurface2(final SurfaceMethod method) {
        return setSurfaceMethod2(method);
    }

    public Canopy changeCanopyMethod(final CanopyMethod method) {
        return setCanopyMethod(method);
    }

    public ElementState changeSnowMethod(final SnowMethod method) {
        return updateSnowMethod(method);
    }

    public ComponentSource changeSurfaceMethod(final SurfaceMethod method) {
        return setSurfaceMethod(method);
    }

    public HydrologyEvent changeLossMethod(final LossMethod method) {
        return setLossMethod(method);
    }

    public Transform changeTransformMethod(final TransformMethod method) {
        return setTransformMethod(method);
    }

    public BaseflowState changeBaseflowMethod(final BaseflowMethod method) {
        return setBaseflowMethod(method);
    }

    public AbstractErosion changeErosionMethod(final ErosionMethodType method) {
        return setErosionMethod(method);
    }

    /** The basin model that holds this subbasin. */
    public BasinModel2 getBasin() {
        return getModel();
    }

    /** The computation interval, minutes. */
    public int getTimeStep() {
        return getTimeInterval();
    }

    public ElementState getSnowSettings() {
        return getSnow();
    }

    public void setDataSource(final Discretization inSchematic) {
        setDiscretization(inSchematic);
    }

    // Sediment settings of the basin model, in the forms the sediment methods ask for them.
    public boolean isSedimentActive() {
        return isSedimentEnabled();
    }

    public boolean isCohesiveActive() {
        return isCohesiveSediment();
    }

    public SedimentTransport getTransportPotential() {
        return getSedimentTransport();
    }

    public SedimentTransport getCohesiveTransport() {
        return getHinderedSedimentTransport();
    }

    public FallVelocityMethod getFallVelocity() {
        return getFallVelocityMethod();
    }

    // The second layers beside a kinematic wave transform.
    public Canopy createKinematicCanopy(final CanopyMethod method) {
        return setCanopyMethod2(method);
    }

    public ComponentSource createKinematicSurface(final SurfaceMethod method) {
        return setSurfaceMethod2(method);
    }

    public HydrologyEvent createKinematicLoss(final LossMethod method) {
        return setLossMethod2(method);
    }

    public HydrologyEvent getSecondLoss() {
        return getLossRate2();
    }

    /** A new loss of the first zone's method with its default parameters, not yet attached. */
    public synchronized HydrologyEvent createLoss() {
        // Builds a loss of the first loss's method; with no first loss it asks
        // HydrologyEvent.create for UNSPECIFIED_LOSS_RATE. The result is not stored in either loss
        // field.
        return HydrologyEvent.create(getLossMethodType(), this);
    }

    /**
     * Attaches the given loss as the second zone (layer 2), closing the one it replaces, the way
     * setLossMethod2 does.
     */
    public synchronized void setSecondLoss(final HydrologyEvent loss) {
        // Passing the current second loss again does not close it, and a null loss clears the
        // second layer without renumbering the first. Unlike setLossMethod2, the enabled flag is
        // left as the given loss has it, and the notification fires whether or not the methods
        // differ.
        if (lossRate2 != null && lossRate2 != loss) {
            lossRate2.close();
        }
        lossRate2 = loss;
        if (lossRate2 != null) {
            lossRate2.setIndex(2);
            if (lossRate != null) {
                lossRate.setIndex(1);
            }
        }
        fireLossMethodChanged();
    }

    public int setRatio(final HecDouble value) {
        return setFlowRatio(value);
    }

    /** True when the subbasin has a discretization other than none. */
    public boolean isDiscretized() {
        // Any discretization type other than NONE counts, whether or not its file is valid.
        return !DiscretizationType.NONE.equals(getDiscretization().getType());
    }

    /** The precipitation excess of the subbasin. */
    public HmsTimeSeries getExcessSeries() {
        // Needs a transform and, for a transform other than a kinematic wave, a first surface.
        return getExcess().getTimeSeries();
    }

    /**
     * True when the transform of this subbasin writes into the extended store: the subbasin
     * computes on cells (it is not lumped), so the store gathers the runoff of each cell.
     */
    public boolean usesExtendedStore() {
        return !isLumped();
    }

    /** A lumped subbasin computes as one cell. */
    public boolean isSingleCell() {
        return isLumped();
    }

    /** The canopy of layer 1 (or the only canopy). */
    public Canopy getLocalCanopy() {
        return getCanopy();
    }

    /** The canopy of layer 2. */
    public Canopy getGlobalCanopy() {
        return getCanopy2();
    }

    /** The incremental precipitation of the subbasin. */
    public SimulationTimeSeries getPrecipSeries() {
        return getIncrementalPrecip();
    }

    @Override
    public String toString() {
        return getName();
    }
}
