/*
 * Couples a subbasin to a 2D mesh solver. It holds the solver's numerical settings, builds a
 * MeshModel from the subbasin's HDF discretization file and drives the shared SolverBridge through
 * each simulation step. Settings arrive from parseLines or the setters, and each real change fires
 * listener callbacks; getPriority then checks them, the file and every boundary connection, and
 * counts the problems. prepare clears meshInitialized so that the next refreshStore hands the mesh
 * and control parameters to the solver once. In each step, setTimeStepEnabled seeds the boundaries
 * and indexOf sends boundary values and per-cell forcing, solves, and writes flow, stage, cell
 * state and optional sediment results back into cells, connections and series.
 */
package hms.model.basin.transform;

import hec.heclib.dss.DssDataType;
import hec.heclib.util.HecDouble;
import hec.surface.MeshBathymetry;
import hec.surface.MeshBoundary;
import hec.surface.MeshBoundaryType;
import hec.surface.MeshGeometry;

import hms.CheckResult;
import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.geometry.BoundaryRecord;
import hms.geometry.MeshModel;
import hms.geometry.hdf.GeometryLoader;
import hms.geometry.hdf.GeometryReader;
import hms.data.io.DatasetReader;
import hms.model.ModelException2;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.TimeStep;
import hms.model.basin.Basin2;
import hms.model.basin.BasinBase;
import hms.model.basin.BasinElementType;
import hms.model.basin.Reservoir;
import hms.model.basin.SolverBridge;
import hms.model.basin.Subbasin;
import hms.model.basin.SubbasinRunner;
import hms.model.basin.TreeNode;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.recession.BaseflowState;
import hms.model.basin.sediment.AbstractErosion;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.sediment.GradeScale2;
import hms.model.basin.sediment.GradeScaleType;
import hms.model.basin.sediment.GrainType;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesType;
import hms.model.data.SeriesKind;
import hms.model.data.SimulationTimeSeries;
import hms.model.data.SpatialVariable;
import hms.model.data.SpatialVariableType;
import hms.model.data.UnitConversion;
import hms.model.data.DataUtil;
import hms.model.data.gage.DataEntry;
import hms.model.project.Project2;
import hms.util.BasinFileReader;
import hms.util.Hdf5Groups;
import hms.util.ParsedLine;
import hms.util.UnitConversions;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Transform for the 2D diffusion wave method of a subbasin.
 * <p>
 * This class holds the numerical parameters of the 2D solver (tolerances, iteration limit,
 * time step settings, warm up period and number of cores), reads the mesh of the subbasin
 * from its discretization file and passes the mesh, its boundary conditions and the
 * parameters to the solver.
 * </p>
 */
public class BasinParameters extends Transform {

	/**
	 * The shared logger instance.
	 */
	private static final Logger LOGGER = Logger.getLogger(BasinParameters.class.getName());
    
    /**
     * The active 2D surface flow area mesh model.
     */
    private MeshModel mesh;

    /**
     * Whether the mesh and the control parameters have been passed to the solver.
     */
    private boolean meshInitialized;

    /**
     * Name of the subbasin this transform was created for.
     */
    private final String subbasinName;

    /*
     * Numerical parameters passed to the 2D solver. Each one is a ParameterValue so that it
     * can be shown in SI or US customary units.
     */
    private final ParameterValue convergenceTolerance;
    
    /**
     * Starts as ADAPTIVE. Only in ADAPTIVE mode do refreshStore pass the maximum Courant number to
     * the solver and getPriority and printSummary look at it; any other mode sends -1.0 in its
     * place.
     */
    private TimeStepMethod timeStepMethod = TimeStepMethod.ADAPTIVE;

    /**
     * Used only while timeStepMethod is ADAPTIVE; its value goes to setControlParameters as the
     * Courant limit.
     */
    private final ParameterValue maximumCourantNumber;
    
    /**
     * Seconds, as its two unit labels say. refreshStore caps it at the project interval in
     * seconds, so a 60 s setting with a 15 minute interval sends 60, and a 3600 s setting sends
     * 900.
     */
    private final ParameterValue maximumTimeStep;

    /**
     * One of the only two parameters whose unit system follows setUnitSystem; its dimension is
     * LENGTH_MEDIUM with M and FT labels.
     */
    private final ParameterValue volumeTolerance;

    /**
     * Follows setUnitSystem together with volumeTolerance, so both tolerances always share one
     * unit system.
     */
    private final ParameterValue waterSurfaceTolerance;

    /**
     * Always read back through getIntValue, both when it is sent to the solver and when it is
     * printed.
     */
    private final ParameterValue maximumNumberIterations;
	
	/**
	 * Sent to the solver through solver.reserved in refreshStore; getTheta and setTheta reach the
	 * same object.
	 */
	private final ParameterValue implicitWeightingFactor;

	/**
	 * When true, getPriority checks the two warm-up values, and updateBoundaries starts the solver
	 * warm-up and seeds connections with solver results; when false it seeds them with zeros.
	 */
	private boolean useWarmUpPeriod = false;
	
	/**
	 * Labelled in hours; updateBoundaries multiplies it by 60 before passing it on, so 2 becomes
	 * 120.0.
	 */
	private final ParameterValue warmUpPeriod;
	
	/**
	 * Passed unchanged to initializeWarmUp2 beside the warm-up period.
	 */
	private final ParameterValue warmUpPeriodFraction;
    
    /**
     * getPriority lowers it to Runtime.availableProcessors() when it asks for more cores, with a
     * warning and no error count.
     */
    private final ParameterValue numberOfCores;

	/**
	 * Taken from the subbasin and handed to setUnitSystem, which passes it on to the two
	 * tolerances.
	 */
	private int interval;
	
    /**
     * Created on first use by getOutflowSeries. Each step it holds the summed outflow of the
     * boundary connections whose baseflow ratio is zero.
     */
    private SimulationTimeSeries outflowSeries;

    /**
     * Converts cubic feet to cubic meters.
     */
    private static final double CUBIC_FEET_TO_CUBIC_METERS = Math.pow(0.3048, 3);

    /**
     * Creates the 2D transform of a subbasin with default parameter values.
     *
     * @param source The subbasin this transform belongs to.
     */
    public BasinParameters(Subbasin source) {
        // The parent must be set up first, since the lines below read the subbasin through it.
        super(source);
        // Captured once; a later interval change on the subbasin does not reach this field.
        this.interval = source.getInterval();
        // Kept as given, while getSubbasinName reads the live name from the basin instead of this
        // field.
        this.subbasinName = source.getName();

        // Every value given a default below lies between the first two numbers passed to its
        // ParameterValue here.
        this.implicitWeightingFactor = new ParameterValue(0.5, 1.0, 2, UnitDimension.NON_DIMENSIONAL, "", "");
        this.convergenceTolerance = new ParameterValue(0.00001, 10, 5, UnitDimension.NON_DIMENSIONAL, "M/M", "FT/FT");
        this.maximumCourantNumber = new ParameterValue(00.01, 10, 2, UnitDimension.NON_DIMENSIONAL, "", "");
		this.maximumTimeStep =  new ParameterValue(0.01, 60.0*60.0, 1, UnitDimension.NON_DIMENSIONAL, "SEC", "SEC");
        this.volumeTolerance = new ParameterValue(0.00001, 0.2, 5, UnitDimension.LENGTH_MEDIUM, "M", "FT");
        this.waterSurfaceTolerance = new ParameterValue(0.00001, 0.2, 5, UnitDimension.LENGTH_MEDIUM, "M", "FT");
        this.maximumNumberIterations = new ParameterValue(1.0, 40.0, 3, UnitDimension.NON_DIMENSIONAL, "", "");
		this.warmUpPeriod = new ParameterValue(0.1, 100.0,0, UnitDimension.NON_DIMENSIONAL,"HR", "HR");
		this.warmUpPeriodFraction = new ParameterValue(0.0, 1.0, 2, UnitDimension.NON_DIMENSIONAL, "", "");
        this.numberOfCores = new ParameterValue(0.0, 100.0, 0, UnitDimension.NON_DIMENSIONAL, "", "");

        // Default values
        this.convergenceTolerance.setValue(new HecDouble(0.001, 3));
        this.maximumCourantNumber.setValue(new HecDouble(1.0,1));
        // The two tolerances get unit system 1 before their 0.01 default is stored, and
        // setUnitSystem(interval) below sets them again.
        this.volumeTolerance.setUnitSystem(1);
        this.volumeTolerance.setValue(new HecDouble(0.01,2));
        this.waterSurfaceTolerance.setUnitSystem(1);
        this.waterSurfaceTolerance.setValue(new HecDouble(0.01,2));
        this.maximumNumberIterations.setValue(new HecDouble(20.0,0));
        this.implicitWeightingFactor.setValue(new HecDouble(1.0, 1));
        this.numberOfCores.setValue(new HecDouble(1.0,0));
		// warmUpPeriod and warmUpPeriodFraction get no default value, so they keep whatever state
		// a new ParameterValue starts with until parsed or edited.
		this.maximumTimeStep.setValue(new HecDouble(60.0, 0));

		// Runs after the defaults so that the tolerances end in the unit system derived from
		// interval.
		setUnitSystem(this.interval);

		// The mesh field stays null here; getMesh reads it lazily, and the first refreshStore then
		// initializes the solver.
		this.meshInitialized = false;	
    }
	
	/**
     * Creates a copy of an existing 2D transform for another subbasin.
     * <p>
     * The mesh is read again from the file of the target subbasin, and copies of the
     * <code>MeshBoundary</code> objects of the source mesh are put into it.
     * </p>
     *
     * @param participant The transform to copy.
     * @param alternative The subbasin the copy belongs to.
     */
    public BasinParameters(BasinParameters participant, Subbasin alternative) {
        // The parent copy runs first, so validateFiles and getBasin below already see the target
        // subbasin.
        super(participant, alternative);
        this.interval = alternative.getInterval();

        // getSubbasinName returns the participant's current basin name, so the copy keeps the
        // source name, not the target's.
        this.subbasinName = participant.getSubbasinName();
        // Each parameter gets its own new ParameterValue object built from the participant's, so
        // the two transforms do not share a field object.
        this.convergenceTolerance = new ParameterValue(participant.getConvergenceTolerance());
		// Any mode other than ADAPTIVE, null included, becomes FIXED in the copy.
		if(TimeStepMethod.ADAPTIVE.equals(participant.getTimeStepMethod())) {
			this.timeStepMethod = TimeStepMethod.ADAPTIVE;
		}else {
			this.timeStepMethod = TimeStepMethod.FIXED;
		}
		this.maximumCourantNumber = new ParameterValue(participant.getMaximumCourantNumber());
		this.maximumTimeStep = new ParameterValue(participant.getMaximumTimeStep());
        this.volumeTolerance = new ParameterValue(participant.getVolumeTolerance());
        this.waterSurfaceTolerance = new ParameterValue(participant.getWaterSurfaceTolerance());
        this.maximumNumberIterations = new ParameterValue(participant.getMaximumNumberIterations());
		this.useWarmUpPeriod = participant.isUseWarmUpPeriod();
		this.warmUpPeriod = new ParameterValue(participant.getWarmUpPeriod());
		this.warmUpPeriodFraction = new ParameterValue(participant.getWarmUpPeriodFraction());
		this.implicitWeightingFactor = new ParameterValue(participant.getImplicitWeightingFactor());
        this.numberOfCores = new ParameterValue(participant.getNumberOfCores());

		setUnitSystem(this.interval);

		// The mesh is only read when the discretization file is valid
		final CheckResult existingFileResult = validateFiles();
		// On an invalid file the copy keeps a null mesh, and a later getMesh tries the target file
		// again, returning null while it stays invalid.
		if(!existingFileResult.isValid()) {
			return;
		}

		// Read the geometry and the boundaries from the HDF file
		final String fileName = alternative.getDataSource().getPath();
		final String fileTitle = alternative.getName();
		final MeshModel newModel = new MeshModel(fileTitle);

		final GeometryReader reader = GeometryReader.newBuilder()
				.setPath(fileName)
				.setTitle(fileTitle)
				.setBasin(alternative.getName())
				.setSubbasin(alternative)
				.setStrict(false)
				.build();

		// Geometry is read before boundaries, in the same order getMesh uses.
		reader.readGeometry(newModel);
		reader.readBoundaries(newModel);

		// Set the properties of the new mesh model
		String modelVersion = Hdf5Groups.readProjection(fileName);
		newModel.setFilePath(fileName);
		newModel.setBasin(alternative);
		newModel.setAreaName(alternative.getName());
		newModel.setModelVersion(modelVersion);
		// Map.replace changes only keys already present, so a source boundary whose BC line name
		// has no key in this map is skipped without notice.
		final Map<String, MeshBoundary> boundaries = newModel.getBoundaries();
	
		// Copy the boundaries of the source mesh
		final MeshBoundary[] meshModelBoundaries = participant.getMesh().getBoundaries().values().toArray(new MeshBoundary[0]);
		for (MeshBoundary meshBoundaryItem : meshModelBoundaries) {
			String bcLineName = meshBoundaryItem.getBCLineName();
			try {
			// Each replacement is a new MeshBoundary built from the source one, so the target mesh
			// gets its own boundary object.
			boundaries.replace(bcLineName, new MeshBoundary(meshBoundaryItem));
			} catch (Exception ex) {
			// Reports error 49052 with the line and subbasin names, then aborts the whole copy
			// with IllegalArgumentException.
			notifyError(49052, new Object[]{meshBoundaryItem.getBCLineName(), fileTitle}, ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
			throw new IllegalArgumentException("Error initializing 2D Connection " + meshBoundaryItem.getBCLineName() + " within subbasin " + alternative.getName() + ". Please check your input."); 
			}
		}

		// Works on a list copy; the model's boundaries are rebuilt from it after the loop.
		final List<TwoDConnection> modelBoundaries = new ArrayList<>(newModel.getBoundaryList());
		for (TwoDConnection twoDConnection : participant.getMesh().getBoundaryList()) {
			final String bcLineName = twoDConnection.getName();
			// Keys have the form "SA: <subbasin> BCLine: <line>", so line North in subbasin Sub1
			// gives "SA: Sub1 BCLine: North".
			final String entryKey = "SA: " + fileTitle + " BCLine: " + bcLineName;

			final MeshBoundary targetBoundary = boundaries.get(entryKey);
			// A source connection with no matching boundary in the new mesh reports 49051 and
			// aborts the copy.
			if (targetBoundary == null) {
				notifyError(49051,new Object[]{entryKey, fileTitle},ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				throw new IllegalArgumentException("Could not find 2D Connection " + entryKey + " within mesh " + fileTitle);
			}

			// Builds a connection that keeps the source settings but points at the new model and
			// its boundary.
			final TwoDConnection bcLineName3 = new TwoDConnection(twoDConnection, newModel, targetBoundary);
			final TwoDConnection oldBoundary = modelBoundaries.stream()
					.filter(oldB -> oldB.getName().equals(bcLineName))
					.findFirst()
					.orElse(null);

			// Only connections the new mesh already has by name are swapped; a source connection
			// without a counterpart is dropped.
			if (oldBoundary != null) {
				modelBoundaries.remove(oldBoundary);
				modelBoundaries.add(bcLineName3);
			}

		}

		// getBoundaryList returns a copy, so the connections are put back into the new mesh.
		newModel.clearBoundaries();
		// Every connection is put back under the same "SA: ... BCLine: ..." key form, together
		// with its own MeshBoundary.
		for (TwoDConnection connection : modelBoundaries) {
			newModel.putBoundary("SA: " + fileTitle + " BCLine: " + connection.getName(), connection.getMeshBoundary(), connection);
		}
		this.mesh = newModel;

		// Set after the mesh is assigned so the next refreshStore sends this new mesh to the
		// solver.
		this.meshInitialized = false;
		
	}
    
    /**
     * Passes the interval to the volume and water surface tolerances and to the parent class.
     *
     * @param interval The interval.
     */
	@Override
    public synchronized void setUnitSystem(final int interval) {
        // Both tolerances follow the interval before the parent is updated.
        getVolumeTolerance().setUnitSystem(interval);
        getWaterSurfaceTolerance().setUnitSystem(interval);
        super.setUnitSystem(interval);
    }
    
    /**
     * Returns the transform method of this class.
     */
    @Override
	public TransformMethod getTransformMethod() {
		return TransformMethod.TWO_D_DIFFUSION_WAVE;
	}

	/**
	 * Reports this transform as active for every subbasin.
	 */
	@Override
	public boolean isActive() {
		return true;
	}

    /**
     * Reads the name from the basin each call, so it follows a rename.
     */
    public synchronized String getSubbasinName() {
        return getBasin().getName();
    }

    public synchronized ParameterValue getConvergenceTolerance() { 
        return convergenceTolerance; 
    }


	public synchronized TimeStepMethod getTimeStepMethod() { 
        return timeStepMethod; 
    }

/**
 * Notifies listeners only when the mode really changes; setting the current mode again does
 * nothing.
 */
public synchronized void setTimeStepMethod(TimeStepMethod value){
	if(this.timeStepMethod.equals(value)) {
	    return;
	}else {
		this.timeStepMethod = value;
		notifyTimeStepMethodChanged(this.timeStepMethod);
	}

}

    public synchronized ParameterValue getMaximumCourantNumber() { 
        return maximumCourantNumber; 
    }

	/**
	 * Compares with HecDouble.equals, so an equal value sets nothing and fires no notification.
	 */
	public synchronized void setMaximumCourantNumber(HecDouble value) {
	if (maximumCourantNumber.getHecValue().equals(value)) {
		return;
	}

	maximumCourantNumber.setValue(value);
    notifyMaximumCourantNumberChanged(maximumCourantNumber);
	}

	/**
	 * Compares the text form first, so retyping the shown text fires nothing; otherwise the text
	 * is parsed with the decimal separator from the project settings.
	 */
	public synchronized void setMaximumCourantNumber(String value) {
	if (this.maximumCourantNumber.toString().equals(value)) {
		return;
	}

	final int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();

	this.maximumCourantNumber.setText(value, separator);
	notifyMaximumCourantNumberChanged(this.maximumCourantNumber);
	}

    public synchronized ParameterValue getMaximumTimeStep() { 
        return maximumTimeStep; 
    }

	public synchronized void setMaximumTimeStep(HecDouble value) {
		if (maximumTimeStep.getHecValue().equals(value)) {
		return;
		}

		maximumTimeStep.setValue(value);
		notifyMaximumTimeStepChanged(this.maximumTimeStep);
	}

	public synchronized void setMaximumTimeStep(String value) {
		// Avoid firing unnecessary update notifications if the parameter value string remains unchanged
		if (this.maximumTimeStep.toString().equals(value)) {
			return;
		}

		final int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();

		this.maximumTimeStep.setText(value, separator);
		notifyMaximumTimeStepChanged(this.maximumTimeStep);
	}

    public synchronized ParameterValue getVolumeTolerance() { 
        return volumeTolerance; 
    }

	public synchronized void setVolumeTolerance(HecDouble value) {
	if (volumeTolerance.getHecValue().equals(value)) {
		return;
	}

	volumeTolerance.setValue(value);
	notifyVolumeToleranceChanged(volumeTolerance);
	}

	public synchronized void setVolumeTolerance(String value) {
	if (this.volumeTolerance.toString().equals(value)) {
		return;
	}

	final int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();

	this.volumeTolerance.setText(value, separator);
	notifyVolumeToleranceChanged(this.volumeTolerance);
	}

    public synchronized ParameterValue getWaterSurfaceTolerance() { 
        return waterSurfaceTolerance; 
    }

	public synchronized void setWaterSurfaceTolerance(HecDouble value) {
	if (waterSurfaceTolerance.getHecValue().equals(value)) {
		return;
	}

	waterSurfaceTolerance.setValue(value);
	notifyWaterSurfaceToleranceChanged(waterSurfaceTolerance);
	}

	public synchronized void setWaterSurfaceTolerance(String value) {
	if (this.waterSurfaceTolerance.toString().equals(value)) {
		return;
	}

	final int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();

	this.waterSurfaceTolerance.setText(value, separator);
	notifyWaterSurfaceToleranceChanged(this.waterSurfaceTolerance);
	}

    public synchronized ParameterValue getMaximumNumberIterations() { 
        return maximumNumberIterations; 
    }

	/**
	 * Compares whole numbers, so setting 20 while 20 is stored fires nothing.
	 */
	public synchronized void setMaximumNumberIterations(final int value) {
	if (maximumNumberIterations.getIntValue() == value) {
		return;
	}

	maximumNumberIterations.setValue(new HecDouble(value));
	notifyMaximumNumberIterationsChanged(maximumNumberIterations);
	}

	public synchronized void setMaximumNumberIterations(final String value) {
	if (this.maximumNumberIterations.toString().equals(value)) {
		return;
	}

	final int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();

	this.maximumNumberIterations.setText(value, separator);
	notifyMaximumNumberIterationsChanged(this.maximumNumberIterations);
	}

	public synchronized boolean isUseWarmUpPeriod() {
	return useWarmUpPeriod;
	}

	/**
	 * Null or empty text leaves the flag alone; "yes" in any case gives true and any other text
	 * false, with a notification each time, since there is no equality check.
	 */
	public synchronized void setUseWarmUpPeriod(final String value) {
	if (value == null || value.isEmpty()) {
		return;
	}

	this.useWarmUpPeriod = value.equalsIgnoreCase("yes");
	notifyUseWarmUpPeriodChanged(this.useWarmUpPeriod);
	}

	/**
	 * The boolean form notifies only when the flag really changes.
	 */
	public synchronized void setUseWarmUpPeriod(boolean useWarmUpPeriod) {
	if (this.useWarmUpPeriod == useWarmUpPeriod) {
		return;
	}
	this.useWarmUpPeriod = useWarmUpPeriod;
	notifyUseWarmUpPeriodChanged(this.useWarmUpPeriod);
	}

	public synchronized ParameterValue getWarmUpPeriod() {
	return warmUpPeriod;
	}

	/**
	 * Compares as an int and stores the value as a new HecDouble; parseLines passes the parsed
	 * value through getIntValue.
	 */
	public synchronized void setWarmUpPeriod(final int warmUpPeriod) {
	if (this.warmUpPeriod.getIntValue() == warmUpPeriod) {
		return;
	}

	this.warmUpPeriod.setValue(new HecDouble(warmUpPeriod));
	notifyWarmUpPeriodChanged(this.warmUpPeriod);
	}

	public synchronized void setWarmUpPeriod(final String value) {
	if (this.warmUpPeriod.toString().equals(value)) {
		return;
	}

	final int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();

	this.warmUpPeriod.setText(value, separator);
	notifyWarmUpPeriodChanged(this.warmUpPeriod);
	}

	public synchronized ParameterValue getWarmUpPeriodFraction() {
	return warmUpPeriodFraction;
	}

	public synchronized void setWarmUpPeriodFraction(HecDouble warmUpPeriodFraction) {
	if (this.warmUpPeriodFraction.getHecValue() == warmUpPeriodFraction) {
		return;
	}

	this.warmUpPeriodFraction.setValue(warmUpPeriodFraction);
	notifyWarmUpPeriodFractionChanged(this.warmUpPeriodFraction);
	}

	public synchronized void setWarmUpPeriodFraction(final String value) {
	if (this.warmUpPeriodFraction.toString().equals(value)) {
		return;
	}

	final int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();

	this.warmUpPeriodFraction.setText(value, separator);
	notifyWarmUpPeriodFractionChanged(this.warmUpPeriodFraction);
	}

	/**
	 * The 2D transform has no parameter value transforms, so it will always return null.
	 */
	@Override
	public ParameterOwner transform(ModelParameter input) {
		// Returns null for every input.
		return null;
	}

	/**
	 * The solver is one shared instance; every call on it is keyed by the basin name, so several
	 * subbasins can use it side by side.
	 */
	public SolverBridge getSolver() {
		return SolverBridge.getInstance();
	}

    /**
    * Checks that the discretization method of the subbasin is supported and that its
    * discretization file is an existing HDF file with a projection.
    * @return a valid result, or a failed result with the error message
    */
   private CheckResult validateFiles() {

	// The checks run in a fixed order: method, file extension, existence, projection. The first
	// failure is returned with one formatted message.
	final DiscretizationType method = getBasin().getDataSource().getType();
	final String path = getBasin().getDataSource().getPath();

	Object[] args = new Object[1];

	// args[0] is the basin field from the parent, unlike the later checks that pass the path.
	if(!isUnstructuredDiscretization(method)) {
		args[0] = this.basin;
		return CheckResult.of(false, ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 49003, args));
	}

	// The pattern is case sensitive: "mesh.hdf5" passes, "mesh.HDF" fails.
	if(!path.matches(".*\\.(hdf|hdf5)$")) {
		args[0] = this.basin;
		return CheckResult.of(false, ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 49005, args));
	}

	if(path.isEmpty() || !Files.exists(Path.of(path))){
		args[0] = path;
		return CheckResult.of(false, ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 49053, args));
	}

	// Opens the file only once it is known to exist, and requires a non-empty projection.
	final DatasetReader reader = DatasetReader.builder()
			.setPath(path)
			.build();

	String projection = reader.getProjection();
	if(projection == null || projection.isEmpty()) {
		args[0] = path;
		return CheckResult.of(false, ErrorProcessor.getFormattedMessage(ErrorLevel.ERROR, 49006, args));
	}

	return CheckResult.empty();
   }

   /**
    * A null method throws NullPointerException from the switch; values outside the four listed
    * throw IllegalArgumentException.
    */
   private boolean isUnstructuredDiscretization(DiscretizationType method) {
	
	return switch(method) {
	
		case NONE, STRUCTURED -> false;
		
		case FILE_SPECIFIED, UNSTRUCTURED -> true;
		
		default -> throw new IllegalArgumentException("Unknown Discretization Method: " + method);
		};
   }

/**
 * Four baseflow methods are accepted; the five listed as false, and any other value, are not.
 */
private boolean isBaseflowMethodSupported(BaseflowMethod method) {

	return switch (method) {
		case BASEFLOW_NONE, LINEAR_RESERVOIR, MESH_LINEAR_RESERVOIR_INTERFLOW, MONTHLY_CONSTANT -> true;
		case UNSPECIFIED_BASEFLOW, BOUNDED_RECESSION, NL_BOUSSINESQ, RECESSION, SMA_GROUNDWATER -> false;
		default -> throw new IllegalArgumentException("Unknown Baseflow Method: " + method);
	};
	
}

	
	/**
	 * Returns the mesh's cell list, or a new empty list when no mesh can be read.
	 */
	public List<BasinElementType> getBoundaryConditions() {
		if (getMesh() != null) {
			return getMesh().getCellList();
		}

		return new ArrayList<>();
	}

	   /**
     * Checks the parameters, the discretization file and the mesh boundaries, and reports
     * every problem found.
     *
     * @return the count of the parent class plus the number of errors found here.
     */
    @Override
	public int getPriority() {

		// Starts from the parent's count. Each error adds one, a gage whose index is positive adds
		// that index, and warnings, including the core cap, add nothing.
		int priority = super.getPriority();

		final Subbasin basin = getBasin();
		final String subbasinName = basin.getName();
		final Object[] args = new Object[1];
		args[0] = subbasinName;
		
		final Discretization discretization = basin.getDataSource();
		final String discretizationFile = discretization.getPath();
		
		final BaseflowMethod baseflowMethod = basin.getBaseflowMethod();

		// Names longer than 16 characters fail, so a 17-character name counts one error.
		if (subbasinName.length() > 16) {
			notifyError(49002, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			priority++;
		}

		final CheckResult existingFileResult = validateFiles();
		// Every message from the file check is shown, but the failed check adds only one to the
		// count.
		if(!existingFileResult.isValid()) {
			for (String s : existingFileResult.getMessages()) {
				ErrorProcessor.notifyError(s, ErrorDestination.DISPLAYLIST);
			}
			priority++;
		}

		// Instead of failing, the count is lowered through the private setter, which also notifies
		// listeners.
		if (getNumberOfCores().getIntValue() > Runtime.getRuntime().availableProcessors()) {
			notifyError(49001, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			this.setNumberOfCores(Runtime.getRuntime().availableProcessors());
		}

		if (!isBaseflowMethodSupported(baseflowMethod)) {
			args[0] = subbasinName;
			notifyError(49004, args, ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
			priority++;
		}
		
		args[0] = subbasinName;
		// Each parameter check tells "not set" apart from a nonzero status and reports a separate
		// code for each.
		if (TimeStepMethod.ADAPTIVE.equals(getTimeStepMethod())) {
			final ParameterValue maxCourantNumber = getMaximumCourantNumber();
			if (!maxCourantNumber.isSet()) {
				notifyError(49008, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				priority++;
			} else if (maxCourantNumber.getStatus() != 0) {
				notifyError(49009, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				priority++;
			}
		}

		// Validate Maximum Time Step
		final ParameterValue maxTimeStep = getMaximumTimeStep();
		if (!maxTimeStep.isSet()) {
			notifyError(49043, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			priority++;
		} else if (maxTimeStep.getStatus() != 0) {
			notifyError(49044, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			priority++;
		}

		final ParameterValue implicitWeightingFactor = getImplicitWeightingFactor();
		if (!implicitWeightingFactor.isSet()) {
			notifyError(49045, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			priority++;
		} else if (implicitWeightingFactor.getStatus() != 0) {
			notifyError(49046, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			priority++;
		}

		// The warm-up values are only checked while the warm-up is switched on.
		if(useWarmUpPeriod){
			final ParameterValue warmUpPeriod = getWarmUpPeriod();
			if (!warmUpPeriod.isSet()) {
				notifyError(49047, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				priority++;
			} else if (warmUpPeriod.getStatus() != 0) {
				notifyError(49048, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				priority++;
			}

			final ParameterValue warmUpPeriodFraction = getWarmUpPeriodFraction();
			if (!warmUpPeriodFraction.isSet()) {
				notifyError(49049, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				priority++;
			} else if (warmUpPeriodFraction.getStatus() != 0) {
				notifyError(49050, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				priority++;
			}
		}

		final ParameterValue waterSurfaceTolerance = getWaterSurfaceTolerance();
		if (!waterSurfaceTolerance.isSet()) {
			notifyError(49010, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			priority++;
		} else if (waterSurfaceTolerance.getStatus() != 0) {
			notifyError(49011, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			priority++;
		}

		final ParameterValue volumeTolerance = getVolumeTolerance();
		if (!volumeTolerance.isSet()) {
			notifyError(49012, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			priority++;
		} else if (volumeTolerance.getStatus() != 0) {
			notifyError(49013, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			priority++;
		}

		final ParameterValue maxIterations = getMaximumNumberIterations();
		if (!maxIterations.isSet()) {
			notifyError(49014, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			priority++;
		} else if (maxIterations.getStatus() != 0) {
			notifyError(49015, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			priority++;
		}

		// Mesh checks run only for an unstructured method with a non-empty path; getMesh may read
		// the file at this point.
		if (isUnstructuredDiscretization(discretization.getType()) && discretizationFile != null && !discretizationFile.isEmpty()) {
			
			final MeshModel mesh = getMesh();
			
			if (mesh == null) {
				notifyError(49016, args, ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
				priority++;
			} else {
				final MeshGeometry geometry = mesh.getGeometry(mesh.getName());
				final MeshBathymetry bathymetry = mesh.getBathymetry(mesh.getName());
				final Collection<MeshBoundary> boundary3 = mesh.getBoundaryCollection();
				

				// Missing geometry or bathymetry is reported as an error, yet does not raise the
				// count.
				if ((geometry == null) || (bathymetry == null)) {
					notifyError(49033, args, ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
				}

				if (boundary3.isEmpty()) {
					notifyError(49017, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
				}

				// Both boundary checks take the running count and return it increased.
				priority = checkFlowBoundaries(priority, basin, mesh.getBoundaryList());
				priority = checkMeshBoundaries(priority, basin, mesh.getBoundaries());
			}

		}
	
		return priority;
	}

	/**
	 * Checks each connection by its boundary type and, when the subbasin has a baseflow method
	 * other than BASEFLOW_NONE, sums the baseflow ratios of FLOW, NORMAL_DEPTH, RATING_CURVE and
	 * STAGE connections. A single NONE-type connection skips the check that the ratios total one.
	 */
	private int checkFlowBoundaries(int priority, final Subbasin basin, final List<TwoDConnection> flowAreaBoundaries) {
		final String subbasinName = basin.getName();
		boolean noBoundary = false;
		double totalBaseflowRatio = 0.0;	
	
		for (TwoDConnection boundary : flowAreaBoundaries) {
			switch (boundary.getBoundaryType()) {
				case FLOW -> {
					final ParameterValue slope = boundary.getFlowEnergySlope();
					final Object[] slopeErrorArgs = new Object[2];
					slopeErrorArgs[0] = boundary.getName();
					slopeErrorArgs[1] = subbasinName;
	
					if (!slope.isSet()) {
						notifyError(49021, slopeErrorArgs,ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						priority++;
					} else if (slope.getStatus() != 0) {
						notifyError(49022, slopeErrorArgs,ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						priority++;
					}
	
					// Without a connected downstream link, a flow connection needs its own flow
					// hydrograph.
					if (boundary.getDownstreamLink() == null || boundary.getDownstreamLink().isUnconnected()) {
						// No downstream link, so a flow hydrograph is needed.
						final String gageName = boundary.getFlowHydrographName();
						final Object[] gageErrorArgs = new Object[1];
						gageErrorArgs[0] = boundary.getName();
	
						if (gageName != null && !gageName.isEmpty()) {
							// Hydrograph name is non-empty, we need to retrieve gage series and check for validity
							final DataEntry gageSeries = boundary.loadFlowGage(true);
							if (gageSeries == null) {
								final Object[] err = new Object[2];
								err[0] = gageName;
								err[1] = boundary.getName();
								notifyError(49026, err, ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
								priority++;
							} else {
								gageErrorArgs[0] = boundary.getName();
								final int record = gageSeries.getIndex();
								// A positive index raises the count by that index, so an index of
								// 3 adds 3.
								if (record > 0) {
									notifyError(49027, gageErrorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
									priority += record;
								}
							}
						} else {
							notifyError(49025, gageErrorArgs, ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
							priority++;
						}
					}
	
					if(!BaseflowMethod.BASEFLOW_NONE.equals(basin.getBaseflowMethod())) {
						final ParameterValue baseflowRatio = boundary.getBaseflowRatio();
						// The ratio is added before it is checked for being set, so an unset ratio
						// still adds whatever value() returns.
						totalBaseflowRatio += baseflowRatio.getValue().value();
	
						final Object[] errorArgs  = new Object[2];
						errorArgs[0] = boundary.getName();
						errorArgs[1] = subbasinName;
	
						if(!baseflowRatio.isSet()) {
							notifyError(49034, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							priority++;
						} else if(baseflowRatio.getStatus() != 0) {
							notifyError(49035, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							priority++;
						}
					}

				}
				case NORMAL_DEPTH -> {
					final ParameterValue normalDepthSlope = boundary.getNormalDepthSlopeValue();
					final Object[] errorArgs = new Object[2];
					errorArgs[0] = boundary.getName();
					errorArgs[1] = subbasinName;
	
					if (!normalDepthSlope.isSet()) {
						notifyError(49018, errorArgs, ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
						priority++;
					} else if (normalDepthSlope.getStatus() != 0) {
						notifyError(49019, errorArgs,ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						priority++;
					}
	
					if(!BaseflowMethod.BASEFLOW_NONE.equals(basin.getBaseflowMethod())) {
						final ParameterValue baseflowRatio = boundary.getBaseflowRatio();
						totalBaseflowRatio += baseflowRatio.getValue().value();
	
						final Object[] errorArgs2  = new Object[2];
						errorArgs2[0] = boundary.getName();
						errorArgs2[1] = subbasinName;
	
						if(!baseflowRatio.isSet()) {
							notifyError(49034, errorArgs2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							priority++;
						} else if(baseflowRatio.getStatus() != 0) {
							notifyError(49035, errorArgs2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							priority++;
						}
					}

				}
				case RATING_CURVE -> {
					final String ratingCurveName = boundary.getRatingCurveName();
					final Object[] errorArgs = new Object[1];
					errorArgs[0] = boundary.getName();
	
					if (ratingCurveName == null || ratingCurveName.isEmpty()) {
						notifyError(49030, errorArgs, ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
						priority++;
					}
	
					if(!BaseflowMethod.BASEFLOW_NONE.equals(basin.getBaseflowMethod())) {
						final ParameterValue baseflowRatio = boundary.getBaseflowRatio();
						totalBaseflowRatio += baseflowRatio.getValue().value();
	
						final Object[] errorArgs2 = new Object[2];
						errorArgs2[0] = boundary.getName();
						errorArgs2[1] = subbasinName;
	
						if(!baseflowRatio.isSet()) {
							notifyError(49034, errorArgs2, ErrorLevel.ERROR,ErrorDestination.DISPLAYLIST);
							priority++;
						} else if(baseflowRatio.getStatus() != 0) {
							notifyError(49035, errorArgs2, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							priority++;
						}
					}
	
				}
				case STAGE -> {
					Object[] errorArgs;
					// A stage connection draining to a reservoir takes its stage from there, so it
					// needs routing on that reservoir and no stage gage.
					if (boundary.getDownstreamElement() instanceof Reservoir) {
						final Reservoir reservoir = (Reservoir) boundary.getDownstreamElement();
						if (!reservoir.isRoutingEnabled()) {
							errorArgs = new Object[3];
							errorArgs[0] = boundary.getName();
							errorArgs[1] = subbasinName;
							errorArgs[2] = reservoir.getName();
							notifyError(49020,
									errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							priority++;
						}
					} else {
						String gageName = boundary.getStageHydrographName();
						if (gageName != null && !gageName.isEmpty()) {
							DataEntry gageSeries;
							gageSeries = boundary.loadStageGage(true);
							if (gageSeries == null) {
								errorArgs = new Object[2];
								errorArgs[0] = gageName;
								errorArgs[1] = boundary.getName();
								notifyError(49029,
										errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
								priority++;
							} else {
								errorArgs = new Object[1];
								errorArgs[0] = boundary.getName();
								final int record = gageSeries.getIndex();
								if (record > 0) {
									notifyError(49027,
											errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
									priority += record;
								}
							}
						} else {
							errorArgs = new Object[1];
							errorArgs[0] = boundary.getName();
							notifyError(49028,
									errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							priority++;
						}
					}
					if(!BaseflowMethod.BASEFLOW_NONE.equals(basin.getBaseflowMethod())) {
						final ParameterValue baseflowRatio = boundary.getBaseflowRatio();
						totalBaseflowRatio += baseflowRatio.getValue().value();

						final Object[] errorArgs1  = new Object[2];
						errorArgs1[0] = boundary.getName();
						errorArgs1[1] = subbasinName;

						if(!baseflowRatio.isSet()) {
							notifyError(49034, errorArgs1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							priority++;
						} else if(baseflowRatio.getStatus() != 0) {
							notifyError(49035, errorArgs1, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							priority++;
						}
					}

				}
				case NONE -> noBoundary = true;
				default -> {
					
				}
			}
		}
		// The total is compared at float precision: 0.9999999999999999 rounds to 1.0f and passes,
		// while 0.99 fails with 49036.
		if(!BaseflowMethod.BASEFLOW_NONE.equals(basin.getBaseflowMethod()) && !noBoundary) {
			final Object[] totalErrorArgs = new Object[1];
			totalErrorArgs[0] = subbasinName;
			if((float) totalBaseflowRatio != 1.0f) {
				notifyError(49036, totalErrorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				priority++;
		}}
		return priority;
	}


	/**
	 * Checks the raw mesh boundaries: a flow or normal depth slope that is NaN counts as unset and
	 * one at or below zero as invalid; rating curves need non-empty stage and flow arrays of equal
	 * length, so 5 stages with 4 flows gives 49024. A null or empty map leaves the count
	 * unchanged.
	 */
	private int checkMeshBoundaries(int priority, final Subbasin basin, final Map<String, MeshBoundary> flowAreaBoundaries) {
		final String subbasinName = basin.getName();

		if (flowAreaBoundaries != null && !flowAreaBoundaries.isEmpty()) {
			Object[] errorArgs;
			for (MeshBoundary boundary : flowAreaBoundaries.values()) {
				switch (boundary.getBoundaryType()) {
					case FLOW -> {
						Double slopeValue = boundary.getSlope();
						errorArgs = new Object[2];
						errorArgs[0] = boundary.getBCLineName();
						errorArgs[1] = subbasinName;

						if(slopeValue.isNaN()){
							notifyError(49021, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							priority++;
						}else if(slopeValue <= 0.0){
							notifyError(49022, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							priority++;
						}
					}

					case NORMAL_DEPTH -> {
						Double slopeValue2 = boundary.getSlope();
						errorArgs = new Object[2];
						errorArgs[0] = boundary.getBCLineName();
						errorArgs[1] = subbasinName;

						if(slopeValue2.isNaN()){
							notifyError(49018, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							priority++;
						}else if(slopeValue2 <= 0.0){
							notifyError(49019, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							priority++;
						}
					}

					case RATING_CURVE -> {
						final double[] ratingStage = boundary.getRatingCurveStage();
						final double[] ratingFlow = boundary.getRatingCurveFlow();

						errorArgs = new Object[2];
						errorArgs[0] = boundary.getBCLineName();
						errorArgs[1] = subbasinName;

						if(ratingStage.length == 0 || ratingFlow.length == 0){
							notifyError(49023, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							priority++;
						}else if(ratingStage.length != ratingFlow.length){
							notifyError(49024, errorArgs, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
							priority++;
						}

					}

					default -> {
					}
				}
			}
		}

		return priority;
	}

	/**
	 * Counts the subbasin's outlets, not the mesh boundaries.
	 */
	public int getBoundaryCount() {
		return this.getBasin().getOutlets().size();
	}

	/** The number of 2D cells of the subbasin, in the order the solver indexes them. */
	public int getCellCount() {
		return this.getBasin().getGridCells().getElementCount();
	}

	/**
	 * Reads the mesh on the first call and caches it. While the file fails validateFiles it
	 * returns null without caching, so each call checks the file again.
	 */
	public MeshModel getMesh() {
		if(this.mesh == null){
			Subbasin subbasin = getBasin();
			String fileName = subbasin.getDataSource().getPath();
			String fileTitle = subbasin.getName();
			final MeshModel newModel = new MeshModel(fileTitle);
			// The data source's connections carry the user settings that are copied onto the
			// freshly read connections below.
			List<TwoDConnection> currentBoundaryList = subbasin.getDataSource().getElements();

			// The mesh is only read when the discretization file is valid
			final CheckResult existingFileResult = validateFiles();
			if(existingFileResult.isValid()) {
				GeometryReader reader = GeometryReader.newBuilder()
						.setPath(fileName)
						.setTitle(fileTitle)
						.setBasin(subbasin.getName())
						.setSubbasin(subbasin)
						.setStrict(false)
						.build();

				reader.readGeometry(newModel);
				reader.readBoundaries(newModel);
				// The projection attribute is stored as the model version, which renameFlowArea
				// later passes to GeometryLoader.
				String modelVersion = reader.getAttributes().get("Projection");
				newModel.setFilePath(fileName);
				newModel.setBasin(subbasin);
				newModel.setAreaName(subbasin.getName());
				newModel.setModelVersion(modelVersion);

				this.mesh = newModel;
			}else{
				return null;
			}

			List<TwoDConnection> modelBoundaries = this.mesh.getBoundaryList();

			// For each data source connection with a same-named connection in the mesh, copies the
			// flow energy slope and adds its downstream flow links; connections without a match
			// are skipped.
			if (!modelBoundaries.isEmpty()) {

				for (TwoDConnection twoDConnection : currentBoundaryList) {

					TwoDConnection boundary = modelBoundaries.stream()
							.filter(oldB -> oldB.getName().equals(twoDConnection.getName()))
							.findFirst()
							.orElse(null);

					if (boundary == null) {
						continue;
					}

					boundary.setFlowEnergySlope(twoDConnection.getFlowEnergySlope().getHecValue());
					List<String> flowElements = twoDConnection.getDownstreamFlowLinks();

					if (flowElements != null && !flowElements.isEmpty()) {
						for (String flowElement : flowElements) {
							boundary.addDownstreamFlowLink(flowElement);
						}

					}

				}

			}
		}

		return this.mesh;
	}

	@Override
	public void prepare() {
		// Clearing the flag makes the next refreshStore send the mesh and parameters to the solver
		// again.
		this.meshInitialized = false;

	}

	@Override
	public void refreshStore(){
		super.refreshStore();
		// Nothing is sent when no mesh can be read or the solver already has it.
		MeshModel currentMesh = getMesh();
		if(currentMesh != null && !this.meshInitialized) {
			String basinName = getBasin().getName();
			SolverBridge solver = getSolver();

			// The solver needs the subbasin and its flow state set up before it gets control
			// parameters, so these two calls come first.
			solver.initializeSubbasin(basinName, currentMesh, getConvergenceTolerance().getValue().value());
			solver.initializeFlow(basinName);
			this.meshInitialized = true;

			// Stays -1.0 for the fixed time step method, where no Courant limit applies.
			double cn = -1.0f;
			if (TimeStepMethod.ADAPTIVE.equals(getTimeStepMethod())) {
				cn = getMaximumCourantNumber().getValue().value();
			}

			final int interval = getProject().getIntervalMinutes();

			// Interval minutes in seconds: 15 minutes gives 900.0, and an unset maximum time step
			// leaves that value.
			double maxTimeStep = (interval)*60.0;
			final ParameterValue maxTS = getMaximumTimeStep();
			if (maxTS.isSet()) {
				maxTimeStep = Math.min(maxTimeStep,maxTS.getValue().value());
			}

			final double volumeTolerance = getVolumeTolerance().getValue().value();
			final double waterSurfaceTolerance = getWaterSurfaceTolerance().getValue().value();
			final int maximumNumberIterations = getMaximumNumberIterations().getIntValue();
			final double implicitWeightingFactor = getImplicitWeightingFactor().getValue().value();
            final int numberCores = getNumberOfCores().getIntValue();

			// The implicit weighting factor goes to the solver through reserved, before the
			// control parameters.
			solver.reserved(basinName, implicitWeightingFactor);
			solver.setControlParameters(basinName, cn, maxTimeStep, volumeTolerance, waterSurfaceTolerance, maximumNumberIterations);
			solver.setNumberThreads(basinName, numberCores);

			// The spatial outputs use the project interval in minutes as their write interval.
			setupOutputVariables(currentMesh, interval);
		}

	}

	/**
	 * Sets the outflow series units, gives each connection the subbasin interval, then builds the
	 * spatial outputs: four always, two more with TWO_D_ST erosion and eight more with a SIMPLE_4
	 * gradation, 14 at most. Each is sized by the mesh's cell area count.
	 */
	private void setupOutputVariables(MeshModel currentMesh, final int interval) {
        
        final Subbasin subbasin = getBasin();
        final String basinName = subbasin.getName();
        final int inputInterval = subbasin.getInterval();

		// The series first takes the subbasin interval, then the project's unit system is applied
		// on top of it.
		getOutflowSeries().setOutputUnitSystem(inputInterval);
		getOutflowSeries().applyOutputUnitSystem(this.getProject().getSpecification().getUnitSystem());

        List<TwoDConnection> boundaryList = getMesh().getBoundaryList();
        for (TwoDConnection twoDConnection : boundaryList) {
            twoDConnection.setInterval(inputInterval);
        }

        final Collection<SpatialVariable> meshSeriesList = new ArrayList<>();

        SpatialVariable waterDepth = new SpatialVariable(SpatialVariableType.HYDRAULIC_DEPTH);
        meshSeriesList.add(waterDepth);

        SpatialVariable waterSurfaceElev = new SpatialVariable(SpatialVariableType.WATER_SURFACE_ELEVATION);
        meshSeriesList.add(waterSurfaceElev);

        SpatialVariable faceVelocity = new SpatialVariable(SpatialVariableType.FACE_VELOCITY);
        meshSeriesList.add(faceVelocity);

        SpatialVariable cellVelocity = new SpatialVariable(SpatialVariableType.CELL_VELOCITY);
        meshSeriesList.add(cellVelocity);

        final AbstractErosion erosion = subbasin.getErosion();

        if(erosion.getErosionMethod().equals(ErosionMethodType.TWO_D_ST)){
            SpatialVariable bedChange = new SpatialVariable(SpatialVariableType.BED_CHANGE);
            meshSeriesList.add(bedChange);

            SpatialVariable sedimentConcentration = new SpatialVariable(SpatialVariableType.SEDIMENT_CONCENTRATION);
            meshSeriesList.add(sedimentConcentration);

			GradeScaleType gradeScale = erosion.getGradation().getGradingScale();
            if(GradeScaleType.SIMPLE_4.equals(gradeScale)){
                SpatialVariable clayBedChange = new SpatialVariable(SpatialVariableType.CLAY_BED_CHANGE);
                meshSeriesList.add(clayBedChange);
                SpatialVariable siltBedChange = new SpatialVariable(SpatialVariableType.SILT_BED_CHANGE);
				meshSeriesList.add(siltBedChange);
                SpatialVariable sandBedChange = new SpatialVariable(SpatialVariableType.SAND_BED_CHANGE);
				meshSeriesList.add(sandBedChange);
                SpatialVariable gravelBedChange = new SpatialVariable(SpatialVariableType.GRAVEL_BED_CHANGE);
				meshSeriesList.add(gravelBedChange);
                SpatialVariable clayCcentration = new SpatialVariable(SpatialVariableType.CLAY_SEDIMENT_CONCENTRATION);
				meshSeriesList.add(clayCcentration);
                SpatialVariable siltCcentration = new SpatialVariable(SpatialVariableType.SILT_SEDIMENT_CONCENTRATION);
				meshSeriesList.add(siltCcentration);
                SpatialVariable sandCcentration = new SpatialVariable(SpatialVariableType.SAND_SEDIMENT_CONCENTRATION);
				meshSeriesList.add(sandCcentration);
                SpatialVariable gravelCcentration = new SpatialVariable(SpatialVariableType.GRAVEL_SEDIMENT_CONCENTRATION);
				meshSeriesList.add(gravelCcentration);
            }
        }

        for (SpatialVariable spatialVariable : meshSeriesList) {
			spatialVariable.setSourceName(basinName);
			spatialVariable.allocateValues(currentMesh.getCellAreaCount(basinName));
			spatialVariable.setWriteInterval(interval);
		}
    }

	/**
	 * Passes the flow to every boundary connection of the mesh.
	 */
	@Override
	public void applyFlow(TimeStep timeStep, double flowCuFt) {
		// Every connection gets the same flow; indexOf calls this with 0.0 after storing its
		// results.
		getMesh().getBoundaryList().forEach(boundary -> {
			boundary.applyInflow(timeStep, flowCuFt);
		});
	}

	/**
	 * Passes the baseflow of the subbasin to every boundary connection of the mesh.
	 */
	@Override
	public void applyBoundaryFlow(TimeStep timeStep, double baseFlowRate) {
		// Every connection gets the same baseflow rate; updateBoundaries calls this with 0.0.
		final List<TwoDConnection> boundaries = getMesh().getBoundaryList();
		for (TwoDConnection boundary : boundaries) {
			boundary.applyBaseflow(timeStep, baseFlowRate);
		}
	}

	@Override
	public void prepareNextStep() {
	}

	/**
	 * Runs the 2D solver for one time step and stores its results in the cells, the
	 * boundary connections and, with 2D sediment transport, the sediment series.
	 */
	@Override
	public int indexOf(TimeStep timeStep) {
		final Subbasin subbasin = getBasin();
		final SubbasinRunner runner = subbasin.getGridCells();
		final String basinName = subbasin.getName();
		final BaseflowState baseflowState = subbasin.getBaseflow();

		// The baseflow accumulator is closed before new values come in; each cell is added to it
		// after the solve, and applyFlow ends the step.
		baseflowState.finishAccumulator();
		// Throws ModelException2 on a missing flow or stage, before anything is solved.
		setBoundaryValues(timeStep); 

		LocalDateTime startTime = getProject().getStartTime().getLocalDateTime();
		// Hours from the project start to the step end: a start at 00:00 and an end at 06:30 give
		// 390 minutes and 6.5 hours.
		long minutesFromStart = ChronoUnit.MINUTES.between(startTime, timeStep.getEndTime());
		double elapsedHours = minutesFromStart / 60.0;
		
		// A 0.25 hour step gives 15.0 minutes.
		final double timeStepMinutes = 60.0f * timeStep.getDurationHours();

		// The order of getElementList defines each cell's array index, and both passes below must
		// walk it in that same order.
		final int cellCount = runner.getElementCount();
		final double[] forcing2D = new double[cellCount];
		final double[] inflow2D = new double[cellCount];
        final double[] areas2D = new double[cellCount];
		final double[] wetAreas = new double[cellCount];
		final double[] volumes = new double[cellCount];
		final double[] waterSurfaces = new double[cellCount];
		// Every water surface starts at -Float.MAX_VALUE before the solver fills the array.
		for (int i = 0; i < cellCount; i++) waterSurfaces[i] = -3.4028234663852886E38;
		final double[] cellVelocity = new double[cellCount];
		int count = 0;

		Iterator<BasinBase> basinIterator = runner.getElementList().iterator();
		while (basinIterator.hasNext()) {
			// Each element must be a Basin2, or the cast throws ClassCastException.
			Basin2 sub = (Basin2) basinIterator.next();
			areas2D[count] = sub.getCellArea() * 0.0032808398950131237 / timeStepMinutes;
			inflow2D[count] = sub.getInflowDepth() * UnitConversions.UNITS_100_TO_200;
			// Forcing is the cell's outflow plus runoff volume, scaled by its area and a fixed
			// factor and divided by the step length in minutes.
			forcing2D[count] = (sub.getOutflow() + sub.getRunoffVolume()) * sub.getArea() * 35314.66672148859 / timeStepMinutes;
			count++;
		}

		final SolverBridge solver = getSolver();
		final AbstractErosion erosion = getBasin().getErosion();

		// The sediment solve also takes the inflow and area arrays; the flow-only solve uses just
		// the forcing.
		if(erosion.getErosionMethod().equals(ErosionMethodType.TWO_D_ST)){

			solver.solvePeriodSediment(basinName, elapsedHours, timeStepMinutes, forcing2D, inflow2D, areas2D, cellCount);

		}else{

			solver.solvePeriodFlow(basinName, elapsedHours, timeStepMinutes, forcing2D, cellCount);

		}

		// Only connections whose baseflow ratio is set and equal to zero add to the subbasin
		// outflow; mesh boundaries of type NONE are skipped.
		double totalFlow = 0.0f;
		final MeshModel mesh = getMesh();
		final Collection<MeshBoundary> meshBoundaries = mesh.getBoundaryCollection();
		final List<TwoDConnection> flowAreaBoundaryList = mesh.getBoundaryList();

		for (MeshBoundary meshBoundary : meshBoundaries) {
			if(MeshBoundaryType.NONE.equals(meshBoundary.getBoundaryType())){
				continue;
			}
			final double boundaryOutflow = solver.getBoundaryOutflow2(basinName, meshBoundary.getBCLineName());
			final double boundaryStage = solver.getBoundaryStage2(basinName, meshBoundary.getBCLineName());

			final String boundaryName = meshBoundary.getBCLineName();
			final TwoDConnection connection = flowAreaBoundaryList.stream()
					.filter(c -> c.getName().equals(boundaryName))
					.findFirst()
					.orElse(null);

			if (connection != null) {
				// Solver outflow is multiplied by 0.3048 cubed and stage by 0.3048: an outflow of
				// 100 is stored as about 2.8317 and a stage of 10 as 3.048.
				connection.getSurfaceFlow().setValueAfter(timeStep, boundaryOutflow * CUBIC_FEET_TO_CUBIC_METERS);
				connection.getStage().setValueAfter(timeStep, boundaryStage * 0.3048);

				if(connection.getBaseflowRatio().isSet() && connection.getBaseflowRatio().isEqualToValue(0.0)) {
					totalFlow += boundaryOutflow * CUBIC_FEET_TO_CUBIC_METERS;
				}
			}
		}

		// Face velocities are sized by the mesh's face count, not the cell count.
		final double[] faceVelocityList = new double[mesh.getFaceCount(basinName)];

		// Connections get zero inflow only after their results for this step are stored.
		applyFlow(timeStep, 0.0);
		getOutflowSeries().setValueAfter(timeStep, totalFlow);
		solver.getCellWetArea(basinName, wetAreas);
		solver.getCellVolume(basinName, volumes);

        solver.getCellWaterSurface(basinName, waterSurfaces);
		solver.getFaceVelocity(basinName, faceVelocityList);		
		solver.getCellVelocity(basinName, cellVelocity);

		// Lengths are multiplied by 0.3048, areas by 0.3048 squared (0.09290304) and volumes by
		// 0.3048 cubed.
		for (int i = 0; i < cellCount; i++) {
			waterSurfaces[i] = waterSurfaces[i] * 0.3048;
			faceVelocityList[i] = faceVelocityList[i] * 0.3048;
			cellVelocity[i] = cellVelocity[i] * 0.3048;
			wetAreas[i] = wetAreas[i] * 0.09290304;
			volumes[i] = volumes[i] * CUBIC_FEET_TO_CUBIC_METERS;
		}

		double depth;
		count = 0;
		basinIterator = runner.getElementList().iterator();
		while (basinIterator.hasNext()) {
			Basin2 sub = (Basin2) basinIterator.next();

			// Depth is the wet area divided by one million, or zero for NaN; the coefficient is
			// depth over area capped at one, so wet area 500000 on area 1.0 gives 0.5 and wet area
			// 2000000 gives 1.0.
			final double wetAreaElement = wetAreas[count];
			if (Double.isNaN(wetAreaElement)) {
				depth = 0.0f;
			} else {
				depth = wetAreaElement / 1000000.0f;
			}

			final double area = sub.getArea();
			double basinCoefficient = 0.0f;
			if (area > 0.0f) {
				basinCoefficient = Math.min(depth / area, 1.0f);
			}
			sub.setCoefficient(basinCoefficient);
			sub.setStorageVolume(volumes[count]);
			// Stored before the dry test, so a cell with zero volume and zero wet area keeps NaN
			// here.
			final double percolationElement = volumes[count] / wetAreas[count];
			sub.setPercolation(percolationElement);
			// A volume over wet area that is zero, negative or NaN marks the cell dry. In that case the
			// elevation, and the value passed to setEvapotranspiration, both get the
			// -Float.MAX_VALUE marker.
			if (!(percolationElement > 0.0f)) {
				sub.setWaterSurfaceElevation(-3.4028234663852886e38f);
				sub.setEvapotranspiration(-3.4028234663852886e38f);
			} else {
				sub.setWaterSurfaceElevation(waterSurfaces[count]);
				sub.setEvapotranspiration(cellVelocity[count]);
			}
			// Each cell is added to the baseflow sums after all its values are set.
			baseflowState.addStepSums(sub);
			count++;
		}
		baseflowState.applyFlow(timeStep);

		// The sediment results are read only after the flow results above.
		if(erosion.getErosionMethod().equals(ErosionMethodType.TWO_D_ST)){

			double totalSedimentConcentration = 0.0f;
			double sedimentVolume = 0.0f;
			final GradeScale2 grade = erosion.getGradation();

			timeStep.getIndex();
			
			for (MeshBoundary boundaryCell : meshBoundaries) {

				if (boundaryCell == null) {
					continue;
				}
				final String boundaryCellName = boundaryCell.getBCLineName();
				
				// Connections that are missing or of type NONE get no sediment values.
				if (!flowAreaBoundaryList.isEmpty()) {
				
					final TwoDConnection twoDFlowArea = flowAreaBoundaryList.stream()
							.filter(c -> c.getName().equals(boundaryCellName))
							.findFirst()
							.orElse(null);
					
					if (twoDFlowArea == null || MeshBoundaryType.NONE == twoDFlowArea.getBoundaryType()) {
						continue;
					}
					
					final double boundSedLoad = solver.getBoundaryTotalLoad2(basinName, boundaryCellName);
                
					final double boundTSC = solver.getBoundaryTotalConcentration2(basinName, boundaryCellName);
                
                    // Each load is scaled by 0.90718474 before it is stored; concentrations are
                    // stored as returned. The running total stays unscaled and is scaled once for
                    // the subbasin series.
                    twoDFlowArea.getSedimentLoad().getSeries().setValueAfter(timeStep, boundSedLoad * 0.90718474);
					twoDFlowArea.getSedimentConcentration().setValueAfter(timeStep, boundTSC);
                    
					sedimentVolume += boundSedLoad;
					totalSedimentConcentration += boundTSC;
				}
			}

			getBasin().getSedimentOutflow().getSeries().setValueAfter(timeStep, sedimentVolume * 0.90718474);
			erosion.getConcentrationSeries().setValueAfter(timeStep, totalSedimentConcentration);


			//Setting Concentration && BedChange
			final double [] tsc2D =  new double[cellCount];
			final double [] clipChange2D = new double[cellCount];
			solver.getCellTotalConcentration(basinName, tsc2D);
			solver.getCellTotalBedChange(basinName, clipChange2D);


			//Sliced Sediment Concentrations
			final double[] clayTSC2D =  new double[cellCount];
			final double[] siltTSC2D =  new double[cellCount];
			final double[] sandTSC2D =  new double[cellCount];
			final double[] gravelTSC2D =  new double[cellCount];

			//Sliced Bed Changes
			final double[] clayBed2D  = new double[cellCount];
			final double[] siltBed2D =  new double[cellCount];
			final double[] sandBed2D =  new double[cellCount];
			final double[] gravelBed2D =  new double[cellCount];

			// For a SIMPLE_4 gradation each grain's position in the gradation is the grain slot
			// passed to the solver; a repeated grain type overwrites the arrays of the earlier
			// one.
			if(GradeScaleType.SIMPLE_4.equals(erosion.getGradation().getGradingScale())){
				for (int i = 0; i < grade.getGrainCount(); i++) {

					GrainType grainType = grade.getGrain(i).getGrainType();
					switch (grainType) {
						case CLAY -> {
							solver.getCellBedChange(basinName, clayBed2D, i);
							solver.getCellConcentration(basinName, clayTSC2D, i);
						}
						case SILT -> {
							solver.getCellBedChange(basinName, siltBed2D, i);
							solver.getCellConcentration(basinName, siltTSC2D, i);
						}
						case SAND -> {
							solver.getCellBedChange(basinName, sandBed2D, i);
							solver.getCellConcentration(basinName, sandTSC2D, i);
						}
						case GRAVEL -> {
							solver.getCellBedChange(basinName, gravelBed2D, i);
							solver.getCellConcentration(basinName, gravelTSC2D, i);
						}
						default -> {
						}
					}

				}
			}
			
			// Total and per-grain bed changes are multiplied by 0.3048; concentrations are left as
			// returned.
			for (int i = 0; i < cellCount; i++) {
				clipChange2D[i] = clipChange2D[i] * 0.3048;

				if(GradeScaleType.SIMPLE_4.equals(erosion.getGradation().getGradingScale())){
					clayBed2D[i] = clayBed2D[i] * 0.3048;
					siltBed2D[i] = siltBed2D[i] * 0.3048;
					sandBed2D[i] = sandBed2D[i] * 0.3048;
					gravelBed2D[i] = gravelBed2D[i] * 0.3048;
				}

			}

			count = 0;

			// Second pass in the same element order: each grain type writes its bed change and
			// concentration through the pair of Basin2 setters in its case.
			for(final BasinBase baseItem : runner.getElementList()){

				final Basin2 sub = (Basin2) baseItem;
				// Total concentration and total bed change go to every cell, whatever the
				// gradation.
				sub.setSedimentConcentration(tsc2D[count]);
				sub.setSurfaceRunoff(clipChange2D[count]);

				if(GradeScaleType.SIMPLE_4.equals(erosion.getGradation().getGradingScale())){


				for (int i = 0; i < grade.getGrainCount(); i++) {

					GrainType grainType = grade.getGrain(i).getGrainType();
					switch (grainType) {
						case CLAY -> {
						sub.setInterflow(clayBed2D[count]);
						sub.setGroundwater(clayTSC2D[count]);
						}
						case SILT -> {
						sub.setBaseflowRate(siltBed2D[count]);
						sub.setCanopyStorage(siltTSC2D[count]);
						}
						case SAND -> {
						sub.setChannelStorage(sandBed2D[count]);
						sub.setSnowpack(sandTSC2D[count]);
						}
						case GRAVEL -> {
						sub.setGravelBedChange(gravelBed2D[count]);
						sub.setPondedDepth(gravelTSC2D[count]);
						}
						default -> {
						}
					}
				}
			}
			count++;	

			}
		}

		// Returns 0 for every step.
		return 0;
	}

	/**
	 * When routing is asked for but the subbasin's selected transform is another one, warning
	 * 45456 is shown and the step runs without routing. The solver flow state is set up before the
	 * boundaries are seeded and each connection computes its flow.
	 */
	@Override
	public void setTimeStepEnabled(TimeStep timeStep, boolean routeFlow) {
	
		final String basinName = getBasin().getName();
	
		// Routing is only possible when the selected transform is this one
		if (routeFlow && !getTransformType().equals(getTransformMethod())) {
			Object[] args = new Object[]{getTransformType().getDisplayName(), basinName};
			notifyError(45456, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			routeFlow = false;
		}
	
		SolverBridge.getInstance().initializeFlowState(basinName);
		updateBoundaries(timeStep);
	
		final List<TwoDConnection> boundaryConnections = getMesh().getBoundaryList();
		for (TwoDConnection boundaryItem : boundaryConnections) {
			boundaryItem.computeFlow(timeStep, routeFlow);
		}
	}
	

/**
 * Sends flow and stage boundary values to the solver, throwing ModelException2 with code 49038 or
 * 49040 when a value equals -Float.MAX_VALUE. It then starts the warm-up if enabled, seeds each
 * connection's flow and stage, and writes the zero-ratio total to the outflow series.
 */
private void updateBoundaries(final TimeStep timeStep) {
	
	final SolverBridge solver = SolverBridge.getInstance();
	final String basinName = getBasin().getName();

	final MeshModel mesh = getMesh();
	final Collection<MeshBoundary> meshBoundaries = mesh.getBoundaryCollection();
	final List<TwoDConnection> flowAreaBoundaries = mesh.getBoundaryList();

	final Project2 project = getProject();
	
	final int interval = project.getInterval();
	project.getStartTime().getLocalDateTime().plusMinutes(interval);

	// The same element value 2 is passed to the solver by setBoundaryValues.
	int stageElement = 2;

	for (MeshBoundary meshBoundary : meshBoundaries) {

		final String boundaryName = meshBoundary.getBCLineName();
        
		final TwoDConnection boundaryCell = flowAreaBoundaries.stream()
                    .filter(c -> c.getName().equals(boundaryName))
                    .findFirst()
                    .orElse(null);


		if (boundaryCell == null) {
            continue;
        }

		switch (meshBoundary.getBoundaryType()) {

			case FLOW -> {
			
				final double flowValue = boundaryCell.getStageAt(timeStep, stageElement);
				
				if (flowValue != -3.4028234663852886E38) {
					
					solver.setBoundaryFlow(basinName, boundaryName, flowValue, stageElement);
					
				} else {
					Object msg[] = { boundaryName };
					notifyError(49038, msg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					throw new ModelException2(ErrorProcessor.getMessage(49038, msg));
				}
			}
			case STAGE -> {
				
				double stageValue =  boundaryCell.getBoundaryStageAt(timeStep, stageElement);
				
				// Set the boundary stage when a stage value is defined
				if (stageValue != -3.4028234663852886E38) {
					
					solver.setBoundaryStage(basinName, boundaryName, stageValue, stageElement);
					
				} else {

					Object []msg = new Object[1];
					msg[0] = boundaryCell.getName();
					ErrorProcessor.notifyError(49040, msg,
							ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					throw new ModelException2(ErrorProcessor.getMessage(49040, msg));
				}
			}
			// Rating curve, normal depth and NONE boundaries send nothing to the solver at this
			// point.
			case RATING_CURVE, NONE -> {
			}
			
			case NORMAL_DEPTH -> {
			}
			// Any other boundary type stops the run with IllegalArgumentException.
			default -> {
				throw new IllegalArgumentException("Unknown boundary type: " + meshBoundary.getBoundaryType());
			}
		}
	}

	final boolean warmUp = isUseWarmUpPeriod();

	if(warmUp) {
		// Hours are turned into minutes: 2 becomes 120.0.
		final double warmUpPeriod = this.getWarmUpPeriod().getValue().value() * 60.0f;
		final double warmUpPeriodFraction = this.getWarmUpPeriodFraction().getValue().value();
		solver.initializeWarmUp2(basinName, warmUpPeriod, warmUpPeriodFraction);
	}

	double totalFlow = 0.0f;
	for (MeshBoundary meshBoundary : meshBoundaries) {

		// Without a warm-up every connection is seeded with zero flow and stage.
		final double boundaryOutflow = warmUp ? solver.getBoundaryOutflow2(basinName, meshBoundary.getBCLineName()) : 0.0f;
		final double boundaryStage = warmUp ? solver.getBoundaryStage2(basinName, meshBoundary.getBCLineName()) : 0.0f;
		
		final String bcLineName = meshBoundary.getBCLineName();
		for (TwoDConnection connection : flowAreaBoundaries) {
			if(connection.getName().equals(bcLineName)){
				connection.getSurfaceFlow().setValue(timeStep, boundaryOutflow * CUBIC_FEET_TO_CUBIC_METERS);
				connection.getStage().setValue(timeStep, boundaryStage*0.3048);

				// Unlike indexOf, this test does not ask whether the ratio is set, only whether it
				// equals zero.
				if (connection.getBaseflowRatio().isEqualToValue(0.0)) {
					totalFlow += boundaryOutflow * CUBIC_FEET_TO_CUBIC_METERS;
				}
			}
		}
	}

	applyBoundaryFlow(timeStep, 0.0);
	// Written with setValue here, while indexOf writes the same series with setValueAfter.
	getOutflowSeries().setValue(timeStep, totalFlow);
}

	/**
	 * Lets every flow and stage boundary connection prepare for the given time step.
	 */
	public void initializeBoundaries(final TimeStep timeStep) {
		// Only flow and stage connections load their series; all other types are skipped.
		for (TwoDConnection connection : getMesh().getBoundaryList()) {
			if (!connection.getBoundaryType().equals(MeshBoundaryType.FLOW) && !connection.getBoundaryType().equals(MeshBoundaryType.STAGE)) {
				continue;
			}
			connection.loadOutflowSeries(timeStep);
		}
	}

	/** The runner's call at the start of each step; see initializeBoundaries. */
	public void finishBoundaries(final TimeStep timeStep) {
		initializeBoundaries(timeStep);
	}

	/**
	 * Passes the current flow and stage values of the boundary connections to the solver.
	 */
	private void setBoundaryValues(final TimeStep timeStep) {
		// Reads values through getFlowAt and getBoundaryStage, while updateBoundaries uses
		// getStageAt and getBoundaryStageAt with the element argument.
		final SolverBridge solver = SolverBridge.getInstance();
		final String basinName = getBasin().getName();
		final MeshModel mesh = getMesh();
		final Collection<MeshBoundary> meshBoundaries = mesh.getBoundaryCollection();
		final List<TwoDConnection> flowAreaBoundaries = mesh.getBoundaryList();
		final int stageElement = 2;

		for (MeshBoundary meshBoundary : meshBoundaries) {
			final String boundaryName = meshBoundary.getBCLineName();
			final TwoDConnection boundaryCell = flowAreaBoundaries.stream()
					.filter(c -> c.getName().equals(boundaryName))
					.findFirst()
					.orElse(null);

			if (boundaryCell == null) {
				continue;
			}

			switch (meshBoundary.getBoundaryType()) {
				case FLOW -> {
					final double flowValue = boundaryCell.getFlowAt(timeStep);
					if (flowValue != -3.4028234663852886E38) {
						solver.setBoundaryFlow(basinName, boundaryName, flowValue, stageElement);
					} else {
						Object[] msg = { boundaryName };
						notifyError(49038, msg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						throw new ModelException2(ErrorProcessor.getMessage(49038, msg));
					}
				}
				case STAGE -> {
					final double stageValue = boundaryCell.getBoundaryStage(timeStep);
					if (stageValue != -3.4028234663852886E38) {
						solver.setBoundaryStage(basinName, boundaryName, stageValue, stageElement);
					} else {
						Object[] msg = { boundaryName };
						notifyError(49040, msg, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
						throw new ModelException2(ErrorProcessor.getMessage(49040, msg));
					}
				}
				case NORMAL_DEPTH, RATING_CURVE, NONE -> {
				}
				default -> {
					throw new IllegalArgumentException("Unknown boundary type: " + meshBoundary.getBoundaryType());
				}
			}
		}
	}

	/**
	 * The runoff of a gridded subbasin on the mesh: solves the mesh for the step (see indexOf) and
	 * returns the flow that left it through its boundaries at the end of the step.
	 */
	public double getCumulativeError(TimeStep timeStep) {
		// Runs the whole step through indexOf, so each call drives one solve.
		indexOf(timeStep);
		return getOutflowSeries().getValueAfter(timeStep);
	}

	@Override
	public double getSeriesValue(TimeStep timeStep) {
		// Returns 0.0 for every step.
		return 0.0;
	}

	@Override
	public void copyFrom(Transform source) {
	}

	@Override
	protected void notifyParameterChanged(Parameter<?> parameter) {
	}

	/**
	 * Returns the time series of the parent class and of all boundary connections.
	 */
	@Override
	public List<HmsTimeSeries> getOutputSeries() {
		// Adds each connection's non-empty result series to the list from the parent.
		final List<HmsTimeSeries> seriesList = super.getOutputSeries();
		for (TwoDConnection connection : getMesh().getBoundaryList()) {
			final List<HmsTimeSeries> connectionSeries = connection.getResultSeries();
			if (connectionSeries != null && !connectionSeries.isEmpty()) {
				seriesList.addAll(connectionSeries);
			}
		}
		return seriesList;
	}

	/**
	 * Returns the result data of the parent class and of all boundary connections.
	 */
	@Override
	public List<SeriesType> getOutputTypes() {
		final List<SeriesType> dataList = super.getOutputTypes();
		for (TwoDConnection connection : getMesh().getBoundaryList()) {
			final List<SeriesType> connectionData = connection.getResultTypes();
			if (connectionData != null && !connectionData.isEmpty()) {
				dataList.addAll(connectionData);
			}
		}
		return dataList;
	}

	   /**
     * Not used by this transform.
     *
     * @param label    The property label.
     * @param entries  The lines of the property.
     * @return always 0.
     */
	@Override
	public int parseTransform(String label, List<ParsedLine> entries) {
		return 0;
	}

		/**
	 * Reads the parameters of this transform from the given lines and marks the lines used.
	 *
	 * @param lines The lines read from the file.
	 */
	@Override
	public void parseLines(final List<ParsedLine> lines) {
		// One scratch ParameterValue is parsed for each numeric key, always with separator mode 2
		// rather than the project setting, and its value is then handed to the matching setter.
		final ParameterValue parameter = new ParameterValue();

		// Process each unused line until a keyword of another process is found
		for (ParsedLine line : lines) {
			// Used lines are skipped and keys match in any case. The loop stops at the first
			// unused line whose key is a process keyword, so later lines are never read.
			if (line.used) {
                continue;
            }
			if (line.key.equalsIgnoreCase("ImplicitWeightingFactor")) {
				parameter.setText(line.value, 2);
				setImplicitWeightingFactor(parameter.getHecValue());
				line.used = true;
			} else if (line.key.equalsIgnoreCase("WaterSurfaceTolerance")) {
				parameter.setText(line.value, 2);
				setWaterSurfaceTolerance(parameter.getHecValue());
				line.used = true;
			} else if (line.key.equalsIgnoreCase("VolumeTolerance")) {
				parameter.setText(line.value, 2);
				setVolumeTolerance(parameter.getHecValue());
				line.used = true;
			} else if (line.key.equalsIgnoreCase("MaximumNumberIterations")) {
				parameter.setText(line.value, 2);
				setMaximumNumberIterations(parameter.getIntValue());
				line.used = true;
			} else if (line.key.equalsIgnoreCase("TimeStepMethod")) {

				// Only the ADAPTIVE display id, in any case, selects ADAPTIVE; every other value
				// selects FIXED.
				if (TimeStepMethod.ADAPTIVE.getDisplayId().equalsIgnoreCase(line.value)) {
					setTimeStepMethod(TimeStepMethod.ADAPTIVE);
				} else {
					setTimeStepMethod(TimeStepMethod.FIXED);
				}

				line.used = true;
			} else if (line.key.equalsIgnoreCase("MaximumCourantNumber")) { 
				parameter.setText(line.value, 2);
				setMaximumCourantNumber(parameter.getHecValue());
				line.used = true;	
			} else if (line.key.equalsIgnoreCase("MaximumTimeStep")) { 
				parameter.setText(line.value, 2);
				setMaximumTimeStep(parameter.getHecValue());
				line.used = true;	
			} else if (line.key.equalsIgnoreCase("UseWarmUpPeriod")) { 
				setUseWarmUpPeriod(line.value);
				line.used = true;
			} else if (line.key.equalsIgnoreCase("WarmUpPeriod")) { 
				parameter.setText(line.value, 2);
				setWarmUpPeriod(parameter.getIntValue());
				line.used = true;
			}else if (line.key.equalsIgnoreCase("WarmUpPeriodFraction")) { 
				parameter.setText(line.value, 2);
				setWarmUpPeriodFraction(parameter.getHecValue());
				line.used = true;
			}else if (line.key.equalsIgnoreCase("NumberOfCores")) { 
				parameter.setText(line.value, 2);
				setNumberOfCores(parameter.getIntValue());
				line.used = true;	
			}

			else if (BasinFileReader.isProcessKeyword(line.key)) {
				break;
			}
		}   
	}

	/**
	 * Writes the parameters of this transform to the given writer.
	 *
	 * @param out The writer.
	 */
	@Override
	public synchronized void printSummary(final PrintWriter out) {

    // Each line is indented five spaces; unset values are skipped, and the Courant number appears
    // only for ADAPTIVE.
    out.println();
	out.println("     Transform: " + getTransformMethod().toString());

	final ParameterValue imp = getImplicitWeightingFactor();
	if(imp.isSet()){
		out.println("     Implicit Weighting Factor: " + imp);
	}
	final ParameterValue wsTolerance = getWaterSurfaceTolerance();
	if(wsTolerance.isSet()){
		out.println("     Water Surface Tolerance: " + wsTolerance);
	}

	final ParameterValue vTolerance = getVolumeTolerance();
	if(vTolerance.isSet()){
		out.println("     Volume Tolerance: " + vTolerance);
	}

	final ParameterValue maxIterations = getMaximumNumberIterations();
	if(maxIterations.isSet()){
		out.println("     Maximum Number Iterations: " + maxIterations.getIntValue());
	}
	out.println("     Time Step Method: " + getTimeStepMethod().getDisplayId());

	if (TimeStepMethod.ADAPTIVE.equals(getTimeStepMethod())) {
		final ParameterValue courantNumber = getMaximumCourantNumber();
		if (courantNumber.isSet()) {
			out.println("     Maximum Courant Number: " + courantNumber);
		}
	}

	final ParameterValue maxTimeStep = getMaximumTimeStep();
	if (maxTimeStep.isSet()) {
        // Values of at least one print in full form; smaller values print through getIntValue.
        if (maxTimeStep.isAtLeast(1.0f)) {
				out.println("     Maximum Time Step: " + maxTimeStep);
			} else {
				out.println("     Maximum Time Step: " + maxTimeStep.getIntValue());
			}
	    
	}

	if(isUseWarmUpPeriod()) {
		out.println("     Use Warm Up Period: Yes");
		final ParameterValue warmupPeriod = getWarmUpPeriod();

		if (warmupPeriod.isSet()) {
			if (warmupPeriod.isAtLeast(1.0f)) {
				out.println("     Warm Up Period: " + warmupPeriod);
			} else {
				out.println("     Warm Up Period: " + warmupPeriod.getIntValue());
			}
        }

		final ParameterValue warmUpPeriodFraction = getWarmUpPeriodFraction();
		if (warmUpPeriodFraction.isSet()) {
			out.println("     Warm Up Period Fraction: " + warmUpPeriodFraction);
		}
	} else {
		out.println("     Use Warm Up Period: No");
	}

	final ParameterValue numberCor = getNumberOfCores();
	if (numberCor.isSet()) {
		out.println("     Number Of Cores: " + numberCor.getIntValue());
	}
}

   /**
     * Not supported by this transform.
     *
     * @param element The child node.
     */
	@Override
	public void writeSummary(TreeNode element) {
		// Throws UnsupportedOperationException on every call.
		throw new UnsupportedOperationException();		
	}
    /**
     * Not supported by this transform.
     *
     * @param node The child node.
     */
	@Override
	public void loadSummary(TreeNode node) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Collects the TransformHandler listeners while holding the listeners lock, so the handlers
	 * are called afterwards without the lock.
	 */
	private List<TransformHandler> getListeners4(){

        final ArrayList<TransformHandler> handlers = new ArrayList<>();
		synchronized(this.listeners){
            for (TransformObserver listener : this.listeners) {
			    if(listener instanceof TransformHandler) {
				    handlers.add((TransformHandler) listener);
			    }
		    }
		}

        return handlers;
    }

    /**
     * Each notify method first calls the parent's notifyListeners, then the handler method for its
     * parameter: time step method to setMode, Courant number to setRainfall, maximum time step to
     * setEvaporation, volume tolerance to setOutflow, water surface tolerance to setInflow,
     * iterations to setStorage, warm-up flag to setActive, warm-up period to setBaseflow, fraction
     * to setRunoff, weighting factor to setInitial, cores to setLoss.
     */
    private void notifyTimeStepMethodChanged(final TimeStepMethod value){
        super.notifyListeners();
        for (TransformHandler handler : getListeners4()) {
			handler.setMode(value);
		}
    }

    private void notifyMaximumCourantNumberChanged(final ParameterValue maximumCourantNumber){
        super.notifyListeners();
        for (TransformHandler handler : getListeners4()) {
			handler.setRainfall(maximumCourantNumber);
		}
    }

    private void notifyMaximumTimeStepChanged(final ParameterValue evaporation){
        super.notifyListeners();
        for (TransformHandler handler : getListeners4()) {
			handler.setEvaporation(evaporation);
		}
    }

    private void notifyVolumeToleranceChanged(final ParameterValue outflow) {
        super.notifyListeners();
        for (TransformHandler handler : getListeners4()) {
			handler.setOutflow(outflow);
		}
    }

    private void notifyWaterSurfaceToleranceChanged(final ParameterValue inflow) {
        super.notifyListeners();
        for (TransformHandler handler : getListeners4()) {
			handler.setInflow(inflow);
		}
    }

    private void notifyMaximumNumberIterationsChanged(final ParameterValue storage) {
        super.notifyListeners();
        for (TransformHandler handler : getListeners4()) {
			handler.setStorage(storage);
		}
    }

	private void notifyUseWarmUpPeriodChanged(final boolean useWarmUpPeriod) {
        super.notifyListeners();
        for (TransformHandler handler : getListeners4()) {
			handler.setActive(useWarmUpPeriod);
		}
    }

	private void notifyWarmUpPeriodChanged(final ParameterValue warmUpPeriod) {
        super.notifyListeners();
        for (TransformHandler handler : getListeners4()) {
			handler.setBaseflow(warmUpPeriod);
		}
    }

	private void notifyWarmUpPeriodFractionChanged(final ParameterValue warmUpPeriodFraction) {
        super.notifyListeners();
        for (TransformHandler handler : getListeners4()) {
			handler.setRunoff(warmUpPeriodFraction);
		}
    }

	private void notifyImplicitWeightingFactorChanged(final ParameterValue implicitWeightingFactor) {
        super.notifyListeners();
        for (TransformHandler handler : getListeners4()) {
			handler.setInitial(implicitWeightingFactor);
		}
    }

	private void notifyNumberOfCoresChanged(final ParameterValue numberCores) {
        super.notifyListeners();
        for (TransformHandler handler : getListeners4()) {
			handler.setLoss(numberCores);
		}
    }

    /**
     * Time step values are not used by this transform.
     * @param parameter The parameter.
     * @param value The value.
     * @return always 0.
     */
	@Override
	public int setParameterValue(final Parameter<?> parameter, HecDouble value) {
		// Ignores the parameter and the value and returns 0.
		return 0;
    }

    /**
     * Time step values are not used by this transform.
     * @param parameter The parameter.
     * @return a new, empty parameter value.
     */
	@Override
	public ParameterValue getParameterValue(final Parameter<?> parameter) {
		// A new empty object on each call, so changing it affects nothing here.
		return new ParameterValue();
	}

    /**
     * @return an empty list.
     */
	@Override
	public List<ModelParameter> getInputs() {
		return new ArrayList<>();
	}


    /**
     * @return an empty list.
     */
	@Override
	public List<ModelParameter> getOutputs() {
		return new ArrayList<>();
	}

    /**
     * @return an empty list.
     */
	@Override
	public List<Parameter<?>> getSeriesList() {
		return new ArrayList<>();
	}


    /**
     * @return an empty list.
     */
	@Override
	public List<ModelParameter> getOutflows() {
		return new ArrayList<>();
	}

	public synchronized ParameterValue getImplicitWeightingFactor() {
		return implicitWeightingFactor;
	}

	public synchronized void setImplicitWeightingFactor(HecDouble value) {
	if (implicitWeightingFactor.getHecValue() == value) {
		return;
	}

	implicitWeightingFactor.setValue(value);
	notifyImplicitWeightingFactorChanged(implicitWeightingFactor);
	}

	public synchronized void setImplicitWeightingFactor(final String value) {
	if (implicitWeightingFactor.toString().equals(value)) {
		return;
	}

	final int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();

	implicitWeightingFactor.setText(value, separator);
	notifyImplicitWeightingFactorChanged(implicitWeightingFactor);
	}

	/** The implicit weighting factor (theta), under the name the solver panel uses. */
	public ParameterValue getTheta() {
		return getImplicitWeightingFactor();
	}

	public void setTheta(final String value) {
		setImplicitWeightingFactor(value);
	}

	/** The maximum number of iterations, under the name the solver panel uses. */
	public ParameterValue getMaxIterations() {
		return getMaximumNumberIterations();
	}

	public void setMaxIterations(final String value) {
		setMaximumNumberIterations(value);
	}

	/** The maximum Courant number, under the name the solver panel uses. */
	public ParameterValue getMaxCourantNumber() {
		return getMaximumCourantNumber();
	}

	public void setMaxCourantNumber(final String value) {
		setMaximumCourantNumber(value);
	}

	/** The one time step value (maximum for adaptive, fixed otherwise), as the solver panel names it. */
	public ParameterValue getTimeStep() {
		return getMaximumTimeStep();
	}

	public void setTimeStep(final String value) {
		setMaximumTimeStep(value);
	}

	/** The warm-up period fraction, under the name the solver panel uses. */
	public ParameterValue getWarmUpFraction() {
		return getWarmUpPeriodFraction();
	}

	public void setWarmUpFraction(final String value) {
		setWarmUpPeriodFraction(value);
	}

	/** Whether the warm-up period is used, under the name the solver panel uses. */
	public boolean isWarmUpUsed() {
		return isUseWarmUpPeriod();
	}

	public void setWarmUpUsed(final boolean used) {
		setUseWarmUpPeriod(used);
	}

    public synchronized ParameterValue getNumberOfCores() {
        return numberOfCores;
    }
    /**
     * Private; getPriority uses it to cap the cores, and parseLines to store the parsed count.
     */
    private synchronized void setNumberOfCores(final int numberOfCores) {
	if (this.numberOfCores.getIntValue() == numberOfCores) {
		return;
	}

	this.numberOfCores.setValue(new HecDouble(numberOfCores));
	notifyNumberOfCoresChanged(this.numberOfCores);
	}

	public synchronized void setNumberOfCores(final String value) {
	if (this.numberOfCores.toString().equals(value)) {
		return;
	}

	final int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();

	this.numberOfCores.setText(value, separator);
	notifyNumberOfCoresChanged(this.numberOfCores);
	}


	/**
	 * Built on first call; the series holds instantaneous values and is tagged TWO_D_SURFACE_FLOW.
	 */
	public SimulationTimeSeries getOutflowSeries(){
		if(outflowSeries == null){
			final double udFactor = UnitConversion.getConversionFactor(120, 220);
			final UnitConversion udInfo = new UnitConversion("M3/S", "CFS", udFactor);

			outflowSeries = new SimulationTimeSeries(DssDataType.INST_VAL, 2, udInfo);
			outflowSeries.setRecordType(SeriesKind.TWO_D_SURFACE_FLOW);
		}

		return outflowSeries;
	}
		   /**
     * Sets the data locations of the outflow series and of the boundary connections.
     *
     * @param f    The first location argument.
     * @param path The second location argument.
     * @param s    The third location argument.
     */
	@Override
	public void addData(final String f, final String path, final String s) {
		// The outflow series uses the surface flow parameter name from DataUtil, and each
		// connection stores its results under the first and third arguments.
		super.addData(f, path, s);
		getOutflowSeries().setLocation(f, path, DataUtil.getFlowSurface(), s);
		List<TwoDConnection> connections = getMesh().getBoundaryList();
		for(TwoDConnection connection : connections){
			connection.saveResults(f, s);
		}
			
	}

    /**
     * Sets the time window of the outflow series and of the boundary connections.
     *
     * @param start    Start of the time window.
     * @param end      End of the time window.
     * @param interval The interval.
     */
	@Override
	public void setTimeRange(final LocalDateTime start, final LocalDateTime end, final int interval) {
		// The outflow series and every connection get the same window as the parent.
		super.setTimeRange(start, end, interval);
		getOutflowSeries().setTimeWindow(start, end, interval);
		
		List<TwoDConnection> connections = getMesh().getBoundaryList();
		for(TwoDConnection connection : connections){
			connection.setTimeWindow(start, end, interval);
		}	
		
	}

	/**
	 * Renames the mesh and rebuilds its maps under the new name, then writes the changed models
	 * back through GeometryLoader. Returns early when no mesh can be read.
	 */
	public void renameFlowArea(final String value){
		final String path = getBasin().getDataSource().getPath();
		final MeshModel mesh = getMesh();
		if (mesh == null) {
			return;
		}

		final String oldFlowId = mesh.getName();
		mesh.setName(value);
		mesh.setAreaName(value);

		// Loops over a copy of the values so the map can be cleared inside the loop; with a single
		// record the map ends up holding that record under the new name.
		for (BoundaryRecord record : new ArrayList<>(mesh.getRecords().values())) {
			final BoundaryRecord newRecord = new BoundaryRecord(record);
			newRecord.setName(value);
			mesh.getRecords().clear();
			mesh.putRecord(value, newRecord);
		}

		for (MeshGeometry geometry : new ArrayList<>(mesh.getGeometries().values())) {
			final MeshGeometry newGeometry = new MeshGeometry(geometry);
			newGeometry.setName(value);
			mesh.getGeometries().clear();
			mesh.putGeometry(value, newGeometry);
		}

		for (MeshBathymetry bathymetry : new ArrayList<>(mesh.getBathymetries().values())) {
			MeshBathymetry newBathymetry = new MeshBathymetry(bathymetry);
			newBathymetry.setName(value);
			mesh.getBathymetries().clear();
			mesh.putBathymetry(value, newBathymetry);
		}

		final Map<String, MeshBoundary> boundaries = mesh.getBoundaries();

		// Boundaries are collected by BC line name, where putIfAbsent keeps the first of two with
		// the same name; each matching connection, compared in any case, is collected once.
		Map<String, MeshBoundary> replacementBoundary = new HashMap<>();
		final List<TwoDConnection> flowLines = new ArrayList<>();
		for (MeshBoundary boundary : boundaries.values()) {
			final String mName = boundary.getBCLineName();
			final MeshBoundary newBoundary = new MeshBoundary(boundary);
			newBoundary.setFlowAreaName(value);
			newBoundary.setBCLineName(mName);

			boundaries.remove(boundary);
			replacementBoundary.putIfAbsent(mName, newBoundary);
			for (TwoDConnection connection : mesh.getBoundaryList()) {
				if (connection.getName().equalsIgnoreCase(boundary.getBCLineName()) &&
						!flowLines.contains(connection)) {
					flowLines.add(connection);
				}
			}
		}

		// Both maps are emptied, then each boundary is put back keyed by its BC line name with
		// every connection of that name.
		boundaries.clear();
		mesh.clearBoundaries();
		if (!replacementBoundary.isEmpty()) {
			for (Map.Entry<String, MeshBoundary> replacementBoundaryEntry : replacementBoundary.entrySet()) {
				final MeshBoundary boundary = replacementBoundaryEntry.getValue();
				for (TwoDConnection flowLinesItem : flowLines) {
					if (flowLinesItem.getName().equalsIgnoreCase(boundary.getBCLineName())) {
						mesh.putBoundary(boundary.getBCLineName(), boundary, flowLinesItem);
					}
				}
			}
		}

		// A copy of the basin's mesh map, with the old name swapped for the new one, is what the
		// loader saves; the basin's own map is not changed here.
		final Map<String, MeshModel> meshRegistry = new HashMap<>(getBasin().getMeshes());
		meshRegistry.remove(oldFlowId);
		meshRegistry.put(mesh.getName(), mesh);

		final GeometryLoader geometryLoader = GeometryLoader.newBuilder()
			.setPath(path)
			.setSubbasinName(value)
			.setVersion(mesh.getModelVersion())
			.setInterval(getBasin().getInterval())
			.build();

		// The subbasin is loaded before the models are loaded and saved, all at the discretization
		// path.
		geometryLoader.loadSubbasin(path);
		geometryLoader.loadModels(meshRegistry);
		geometryLoader.saveModels(meshRegistry);

		// The path, area name and basin are set again after the loader runs.
		mesh.setFilePath(path);
		mesh.setAreaName(value);
		mesh.setBasin(getBasin());
	}
}
