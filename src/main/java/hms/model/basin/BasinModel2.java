package hms.model.basin;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsVersion;
import hms.basin.sqlite.BasinDiscretizer;
import hms.geo.ElementRecordMap;
import hms.geo.ElementSetBuilder;
import hms.model.blend.BlendSettings;
import hms.model.ModelBase;
import hms.model.ModelMethod;
import hms.model.Project;
import hms.model.TimeStep;
import hms.model.basin.channelloss.BasinFlag;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.basin.discretization.StructuredDiscretization;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.sediment.SedimentMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataUtil;
import hms.model.project.AnalysisRunner;
import hms.model.project.SimulationVariant;
import hms.model.project.Snapshot;
import hms.model.data.DataSource2;
import hms.model.data.PairedDataType;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SpatialVariable;
import hms.model.project.Project2;
import hms.model.project.ProjectModelSource;
import hms.geo.PageLoader;
import hms.model.basin.layer.BasinExtent;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.layer.BasinFeatureStore;
import hms.model.basin.layer.BasinLayers;
import hms.model.project.ElementType;
import hms.util.BasinFileReader;
import hms.util.FileUtil;
import hms.util.ParsedLine;
import hms.geometry.MeshModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.spi.SystemOfUnits;

import si.uom.SI;
import systems.uom.common.USCustomary;

/**
 * A basin model: the named network of hydrologic elements read from and written to a ".basin"
 * file, with the basin-wide options and the zone configurations that group its elements.
 */
public class BasinModel2 extends ModelBase {
	private static final Logger LOGGER = Logger.getLogger(BasinModel2.class.getName());

	private String filename;
	private String projectDirectory;
	private int precision;
	private int unitSystem;
	private boolean modified;
	private boolean computeRequired;
	private boolean flowRatioEnabled;
	private boolean computeLocalFlowAtJunctions;
	private boolean missingFlowToZero;
	private boolean unregulatedOutputRequired;
	/** Set once the run's first pass is done and the unregulated pass follows. */
	private boolean unregulatedPass;
	private boolean sedimentRoutingEnabled;
	private String gridCellFile;
	private String zoneConfigurationName;
	private SedimentBasin sedimentRouting;
	private Project2 run;

	private final ElementRegistry elements;
	private final TypeTracker typeTracker;
	private final BasinSchematicProperties runSettings;
	private final List<ZoneConfiguration> zoneConfigurations;
	/** The land-surface points of the basin; each names the subbasin whose gage data it depends on. */
	private final List<LandSurfacePoint> landSurfacePoints = new ArrayList<>();
	private final BasinExtent spatialProperties;
	private final BasinGisStore mapProperties;
	private final BasinLayers mapLayers;

	public BasinModel2(String name) {
		super(name);
		this.filename = FileUtil.buildSafeFileName(name, ".basin");
		this.projectDirectory = "";
		this.unitSystem = 1;
		this.gridCellFile = "";
		this.zoneConfigurationName = "";
		this.typeTracker = new TypeTracker();
		this.elements = new ElementRegistry(this);
		this.runSettings = new BasinSchematicProperties(this);
		this.zoneConfigurations = new ArrayList<>();
		this.spatialProperties = new BasinExtent(this);
		this.mapProperties = new BasinGisStore(this);
		this.mapLayers = new BasinLayers(this);
	}

	/** Deep copy: every element is rebuilt for this model and the links are made again. */
	public BasinModel2(BasinModel2 other) {
		super(other);
		this.filename = other.filename;
		this.projectDirectory = other.projectDirectory;
		this.precision = other.precision;
		this.unitSystem = other.unitSystem;
		this.modified = other.modified;
		this.computeRequired = other.computeRequired;
		this.flowRatioEnabled = other.flowRatioEnabled;
		this.computeLocalFlowAtJunctions = other.computeLocalFlowAtJunctions;
		this.missingFlowToZero = other.missingFlowToZero;
		this.unregulatedOutputRequired = other.unregulatedOutputRequired;
		this.sedimentRoutingEnabled = other.sedimentRoutingEnabled;
		this.sedimentRouting = other.sedimentRouting == null ? null : new SedimentBasin(this, other.sedimentRouting);
		this.blendOptions.setAllowBlending(other.blendOptions.isAllowBlending());
		this.gridCellFile = other.gridCellFile;
		this.zoneConfigurationName = other.zoneConfigurationName;
		this.savedVersion = other.savedVersion;
		this.savedSeparator = other.savedSeparator;
		this.savePermitted = other.savePermitted;
		this.typeTracker = new TypeTracker();
		this.elements = new ElementRegistry(this);
		setAcceptModelModified(false);
		for (BasinElement2 source : other.getElements()) {
			BasinElement2 copy = copyOfElement(source);
			copy.setUnitSystem(this.unitSystem);
			elements.addElement(copy);
		}
		for (BasinElement2 source : other.getElements()) {
			BasinElement2 downstream = source.getUpstreamElement();
			if (downstream != null) {
				connectDownstream(source.getName(), downstream.getName(), false);
			}
			// Diverted and auxiliary flows keep their receivers too.
			BasinElementType side = source instanceof Diversion ? ((Diversion) source).getDivertToLink()
					: source instanceof Reservoir ? ((Reservoir) source).getAuxiliaryFlow() : null;
			if (side != null && side.getDownstream() != null) {
				connectDiversion(source.getName(), side.getDownstream().getName(), false);
			}
		}
		setAcceptModelModified(true);
		this.runSettings = new BasinSchematicProperties(this, other.runSettings);
		this.zoneConfigurations = new ArrayList<>();
		for (ZoneConfiguration zone : other.zoneConfigurations) {
			this.zoneConfigurations.add(new ZoneConfiguration(zone, this));
		}
		for (LandSurfacePoint point : other.landSurfacePoints) {
			this.landSurfacePoints.add(new LandSurfacePoint(point, this));
		}
		this.spatialProperties = new BasinExtent(this, other.spatialProperties);
		this.mapProperties = new BasinGisStore(this);
		this.mapLayers = new BasinLayers(this, other.mapLayers);
	}

	/**
	 * Reads a basin model from its file. Returns null when the file cannot be read.
	 *
	 * @param pathname        the ".basin" file
	 * @param projectDir      the folder that relative paths in the file start from
	 * @param precision       display precision for the parameter values
	 * @param saveValidation  write the model back when reading upgraded it
	 * @param strict          report every unused record as a warning
	 */
	public static BasinModel2 open(String pathname, String projectDir, int precision, boolean saveValidation,
			boolean strict) {
		String name = new File(pathname).getName();
		if (name.toLowerCase().endsWith(".basin")) {
			name = name.substring(0, name.length() - ".basin".length());
		}
		BasinModel2 model = new BasinModel2(name);
		model.precision = precision;
		model.projectDirectory = projectDir;
		BasinFileReader reader = new BasinFileReader();
		reader.setStrictValidation(strict);
		if (reader.readBasinFile(pathname, model, projectDir, saveValidation) < 0) {
			return null;
		}
		model.filename = new File(pathname).getName();
		model.setModified(false);
		return model;
	}

	public static BasinModel2 load(String pathname, String projectDir, Object manager, boolean saveValidation,
			boolean strict) {
		return open(pathname, projectDir, 2, saveValidation, strict);
	}

	/**
	 * Writes the model, its elements, zone configurations and schematic properties. Returns 0 on
	 * success and -1 when the file cannot be written.
	 */
	public int saveToFile(String pathname) {
		if (!savePermitted()) {
			ErrorProcessor.notifyError(10215, null, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
			return 0;
		}
		File file = new File(pathname);
		try (PrintWriter pw = new PrintWriter(new FileWriter(file))) {
			pw.println("Basin: " + this.name);
			if (this.description != null && this.description.length() > 0) {
				pw.println("     Description: " + this.description);
			}
			pw.println("     Version: " + HmsVersion.getVersion(3));
			pw.println("     Filepath Separator: " + System.getProperty("file.separator"));
			pw.println("     Unit System: " + (this.unitSystem == 2 ? "Metric" : "English"));
			pw.println("     Missing Flow To Zero: " + yesNo(this.missingFlowToZero));
			pw.println("     Enable Flow Ratio: " + yesNo(this.flowRatioEnabled));
			pw.println("     Compute Local Flow At Junctions: " + yesNo(this.computeLocalFlowAtJunctions));
			pw.println("     Unregulated Output Required: " + yesNo(this.unregulatedOutputRequired));
			pw.println("     Enable Sediment Routing: " + yesNo(this.sedimentRoutingEnabled));
			if (this.sedimentRoutingEnabled) {
				getSedimentRouting().write(pw);
			}
			pw.println("     Allow Blending: " + yesNo(this.blendOptions.isAllowBlending()));
			if (this.gridCellFile != null && this.gridCellFile.length() > 0) {
				pw.println("     Grid Cell File: " + FileUtil.relativePath(this.projectDirectory, this.gridCellFile));
			}
			super.saveValues(pw);
			pw.println("End:");
			pw.println();
			for (BasinElement2 element : getElements()) {
				element.writeTo(pw);
				// Subbasins, reaches, reservoirs and diversions end their own blocks.
				if (!(element instanceof Subbasin || element instanceof BasinModel || element instanceof Reservoir || element instanceof Diversion)) {
					pw.println("End:");
				}
				pw.println();
			}
			for (ComputationPoint point : getComputationPoints()) {
				point.writeDetails(pw);
			}
			for (ZoneConfiguration zone : this.zoneConfigurations) {
				zone.writeConfiguration(pw);
			}
			pw.println();
			this.runSettings.writeProperties(pw);
			pw.println();
			this.spatialProperties.writeTo(pw);
			pw.println();
			this.mapLayers.writeLayers(pw);
		} catch (IOException exc) {
			LOGGER.log(Level.WARNING, exc, exc::getMessage);
			ErrorProcessor.notifyError(10954, new Object[] { pathname }, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			return -1;
		}
		this.modified = false;
		return 0;
	}

	private static String yesNo(boolean value) {
		return value ? "Yes" : "No";
	}

	/** Passes a message from the model or one of its elements to the program's message log. */
	public void report(int code, Object[] args, ErrorLevel level, ErrorDestination destination) {
		ErrorProcessor.notifyError(code, args, level, destination);
	}

	/** The simulation being computed with this model, or null. */
	public void setProjectInfo(Project2 run) {
		this.run = run;
	}

	public Project2 getSimulation() {
		return getRun();
	}

	public Project2 getRun() {
		return this.run;
	}

	public Project getProject() {
		return ProjectDataRegistry.getProject();
	}

	public String getName() {
		return this.name;
	}

	public String getBasinName() {
		return this.name;
	}

	/** A new name takes its file name with it, as a new model's does, and the data source its structured subbasins name. */
	@Override
	public void setName(String name) {
		String oldName = this.name;
		super.setName(name);
		if (oldName != null && this.name != null && !oldName.equals(this.name)) {
			this.filename = FileUtil.buildSafeFileName(this.name, ".basin");
			for (Subbasin subbasin : selectedElements(getElementNames(), Subbasin.class)) {
				if (subbasin.getDiscretization() instanceof StructuredDiscretization structured) {
					subbasin.setDiscretization(StructuredDiscretization.builder()
							.setFilePath(hms.geo.BasinFileLocator.getDataSourceFile(this).toString())
							.setProjection(structured.getProjection()).setCellSize(structured.getCellSize()).build());
				}
			}
		}
	}

	public int compareByName(BasinModel2 other) {
		return hms.model.data.DataUtil.getNameComparator().compare(this.name, other.name());
	}

	public String getFilename() {
		return this.filename;
	}

	public String getFileName() {
		return this.filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public int getPrecision() {
		return this.precision;
	}

	@Override
	public HecTime getLastComponentModifiedTime() {
		return new HecTime();
	}

	@Override
	public HecTime getLastDependentModifiedTime() {
		return new HecTime();
	}

	@Override
	public void modelModified() {
		this.modified = true;
		super.modelModified();
	}

	public void setModified(boolean modified) {
		if (modified) {
			modelModified();
		} else {
			this.modified = false;
		}
	}

	public boolean isModified() {
		return this.modified;
	}

	/**
	 * Points every element's references to the gage of the old name at the new name. Returns the
	 * number of references changed.
	 */
	public int renameDataReference(String oldName, String newName, GageType type) {
		int count = 0;
		for (BasinElement2 element : getElements()) {
			count += element.renameGage(oldName, newName, type);
		}
		return countChanged(count);
	}

	/** Clears every element's references to the gage. Returns the number of references cleared. */
	public int removeDataReference(String name, GageType type) {
		int count = 0;
		for (BasinElement2 element : getElements()) {
			count += element.removeGage(name, type);
		}
		return countChanged(count);
	}

	public int renameDataReference(String oldName, String newName, PairedDataType type) {
		int count = 0;
		for (BasinElement2 element : getElements()) {
			count += element.renamePairedData(oldName, newName, type);
		}
		return countChanged(count);
	}

	public int removeDataReference(String name, PairedDataType type) {
		int count = 0;
		for (BasinElement2 element : getElements()) {
			count += element.removePairedData(name, type);
		}
		return countChanged(count);
	}

	public int renameDataReference(String oldName, String newName, DataType type) {
		int count = 0;
		for (BasinElement2 element : getElements()) {
			count += element.renameGrid(oldName, newName, type);
		}
		return countChanged(count);
	}

	public int removeDataReference(String name, DataType type) {
		int count = 0;
		for (BasinElement2 element : getElements()) {
			count += element.removeGrid(name, type);
		}
		return countChanged(count);
	}

	public DataSource2 collectStatistics() {
		return getDataSources();
	}

	/** The gage and table references of all elements. */
	public DataSource2 getDataSources() {
		DataSource2 references = new DataSource2();
		for (BasinElement2 element : getElements()) {
			element.setGageReferences(references);
		}
		return references;
	}

	/** Marks the model modified when references were changed, and passes the count on. */
	private int countChanged(int count) {
		if (count > 0) {
			modelModified();
		}
		return count;
	}

	/** Clears each element's dirty flag before the model is used. */
	public void prepare() {
		for (BasinElement2 element : getElements()) {
			element.setDirty(false);
		}
	}

	/** Points every element's result series at the DSS file and F part given. */
	public void prepare(String dssFile, String fPart) {
		for (BasinElement2 element : getElements()) {
			element.setOutputDss(dssFile, fPart);
		}
	}

	/** Readies the elements for the model's run; a model opened outside a run has none to ready them for. */
	public void initialize() {
		if (getRun() == null) {
			return;
		}
		for (BasinElement2 element : getElements()) {
			element.initializeElement();
		}
	}

	public List<BasinElement2> getElements() {
		return this.elements.getElements();
	}

	/** True when any element of the model has regulation upstream of it. */
	public boolean hasRegulatedElements() {
		for (BasinElement2 element : getElements()) {
			if (element.isRegulated()) {
				return true;
			}
		}
		return false;
	}

	/** True when sediment routing is on and any element carries sediment. */
	public boolean hasSediment() {
		if (!isSedimentEnabled()) {
			return false;
		}
		for (BasinElement2 element : getElements()) {
			if (element.hasSediment()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Continues a compute from the states reached so far: each element's compute status goes
	 * back to its committed status.
	 */
	public void resetComputeStates(List<BasinElement2> list) {
		for (BasinElement2 element : list) {
			element.resetComputeStatus();
		}
	}

	/**
	 * Called after each pass of a run. When unregulated output is required and the basin is
	 * regulated, the first pass is followed by one more, in which the regulated elements record
	 * their unregulated flow. Returns true when another pass is needed.
	 */
	public boolean applyComputeFlags(List<BasinElement2> list) {
		if (!isUnregulatedOutputRequired()) {
			return false;
		}
		for (BasinElement2 element : list) {
			if (element.isRegulatedFlag()) {
				return false;
			}
		}
		this.unregulatedPass = true;
		if (!hasRegulatedElements()) {
			this.unregulatedPass = false;
			return false;
		}
		// Each element's regulation is worked out from its upstream elements before it is flagged.
		TreeSet<String> computed = new TreeSet<>(DataUtil.nameOrdering());
		for (BasinElement2 element : list) {
			element.computeRegulation(computed);
			element.resetRegulation();
		}
		return true;
	}

	public ElementRegistry getElementManager() {
		return this.elements;
	}

	public ElementRegistry getElementStore() {
		return this.elements;
	}

	public List<BasinElement2> getAllElements() {
		return getElements();
	}

	public boolean hasElementType(ElementType type) {
		return containsElementType(type);
	}

	/**
	 * True when any of the named subbasins uses the given canopy, surface, loss, transform or
	 * baseflow method.
	 */
	public boolean supports(List<String> names, Object method) {
		for (String name : names) {
			Object element = this.elements.getElement(name);
			if (element instanceof Subbasin) {
				Subbasin subbasin = (Subbasin) element;
				if (method.equals(subbasin.getCanopyMethod()) || method.equals(subbasin.getSurfaceMethod())
						|| method.equals(subbasin.getLossMethod()) || method.equals(subbasin.getTransformMethod())
						|| method.equals(subbasin.getBaseflowMethod())) {
					return true;
				}
			}
		}
		return false;
	}

	public BasinExtent getSpatialProperties() {
		return this.spatialProperties;
	}

	/** The break points are held with the basin's spatial properties. */
	public BasinExtent getBreakPoints() {
		return this.spatialProperties;
	}

	/** A snapshot of the basin's subbasin, outlet and reach features; the caller closes it. */
	public BasinFeatureStore getLayerBuilder() {
		return new BasinFeatureStore(this);
	}

	public BasinExtent getExtent() {
		return this.spatialProperties;
	}

	public BasinExtent getMapSettings() {
		return this.spatialProperties;
	}

	public BasinExtent getBasinExtent() {
		return this.spatialProperties;
	}

	/** The terrain's day shading pages the snow methods read, loaded on first use. */
	private PageLoader dataSourceCache;

	public synchronized PageLoader getDataSourceCache() {
		if (this.dataSourceCache == null) {
			this.dataSourceCache = new PageLoader(this);
		}
		return this.dataSourceCache;
	}

	public BasinGisStore getMapProperties() {
		return this.mapProperties;
	}

	public BasinGisStore getGisStore() {
		return this.mapProperties;
	}

	public BasinLayers getMapLayers() {
		return this.mapLayers;
	}

	/** Marks the model as changed and not yet saved. */
	public void setSavePending(boolean pending) {
		setModified(pending);
	}

	public ElementRegistry getElementRegistry() {
		return this.elements;
	}

	TypeTracker getTypeTracker() {
		return this.typeTracker;
	}

	public BasinElement2 getElement(String name) {
		return this.elements.getElement(name);
	}

	/** The element of that name, or null when there is none (or no name: the importers look up links that name none). */
	public BasinElement2 findElementByName(String name) {
		return name == null ? null : this.elements.getElement(name);
	}

	/** The element of this model with the name of the given one, which may belong to another model. */
	public BasinElement2 findElement(BasinElement2 element) {
		return element == null ? null : this.elements.getElement(element.getName());
	}

	/** ElementType.UNSPECIFIED selects every element. */
	public List<BasinElement2> getElementsOfType(ElementType type) {
		List<BasinElement2> result = new ArrayList<>();
		for (BasinElement2 element : getElements()) {
			if (type == ElementType.UNSPECIFIED || element.getElementType() == type) {
				result.add(element);
			}
		}
		return result;
	}

	public int countElementsOfType(ElementType type) {
		return getElementsOfType(type).size();
	}

	public List<BasinElement2> getElements(ElementType type) {
		return getElementsOfType(type);
	}

	public List<BasinElement2> listElements(ElementType type) {
		return getElementsOfType(type);
	}

	public int getElementCount(ElementType type) {
		return countElementsOfType(type);
	}

	public List<BasinElement2> getElementsOf(ElementType type) {
		return getElementsOfType(type);
	}

	public List<BasinElement2> elementsOf(ElementType type) {
		return getElementsOfType(type);
	}

	public List<BasinElement2> getElementList() {
		return getElements();
	}

	/** Callers that held the basin through its handle reach the model itself here. */
	public BasinModel2 getModel() {
		return this;
	}

	public BasinModel2 getBasin() {
		return this;
	}

	public BasinModel2 getNetwork() {
		return this;
	}

	/**
	 * @return The number of subbasin canopies that take evapotranspiration together with their
	 *         loss method.
	 */
	public int countEvapotranspirationBasins() {
		int count = 0;
		for (BasinElement2 element : getElements()) {
			if (element instanceof Subbasin subbasin) {
				count += subbasin.countCompatibleCanopies();
			}
		}
		return count;
	}

	/**
	 * Brings Green and Ampt losses of older models up to date (a zero initial content moves to a
	 * simple canopy).
	 *
	 * @return The number of adjusted subbasin layers.
	 */
	public int sumGreenAmptParameter() {
		int count = 0;
		for (BasinElement2 element : getElements()) {
			if (element instanceof Subbasin subbasin) {
				count += subbasin.adjustGreenAmptCanopy();
			}
		}
		return count;
	}

	/**
	 * Brings linear reservoir baseflows of older models up to date.
	 *
	 * @return The number of updated subbasins.
	 */
	public int sumLinearReservoirParameter() {
		int count = 0;
		for (BasinElement2 element : getElements()) {
			if (element instanceof Subbasin subbasin) {
				count += subbasin.updateLinearReservoir();
			}
		}
		return count;
	}

	/**
	 * Brings the subbasins of models saved at version 4.0 or earlier up to date: their parameters
	 * were stored in an older form, so each one needs a compute.
	 *
	 * @return The number of subbasins.
	 */
	public int sumSubbasinParameter() {
		return getSubbasins().size();
	}

	/**
	 * Elements read without a type give no flow; while any are in the list, the model treats
	 * missing flow as zero so that the elements downstream of them can still compute.
	 */
	public void applyMissingFlowToZero(List<BasinElement2> elements) {
		if (!elements.isEmpty()) {
			setMissingFlowToZero(true);
		}
	}

	/** Ends the listener changes of every element once all downstream and diversion links stand. */
	public void finalizeComponents() {
		for (BasinElement2 element : getElements()) {
			element.finishListeners();
		}
	}

	public boolean containsElementType(ElementType type) {
		return countElementsOfType(type) > 0;
	}

	public boolean hasType(ElementType type) {
		return this.typeTracker.hasType(type) || containsElementType(type);
	}

	public List<BasinElement2> getElementsByType(ElementType type) {
		return getElementsOfType(type);
	}

	/** The elements with the given names that the model holds, in the order of the names. */
	public List<BasinElement2> getNamedElements(List<String> names) {
		List<BasinElement2> result = new ArrayList<>();
		for (String name : names) {
			BasinElement2 element = this.elements.getElement(name);
			if (element != null) {
				result.add(element);
			}
		}
		return result;
	}

	public List<BasinElement2> getLinksByName(List<String> names) {
		return getNamedElements(names);
	}

	/** The elements of the given type among those with the given names, in the order of the names. */
	public List<BasinElement2> getNamedElementsOfType(List<String> names, ElementType type) {
		List<BasinElement2> result = new ArrayList<>();
		for (BasinElement2 element : getNamedElements(names)) {
			if (element.getElementType() == type) {
				result.add(element);
			}
		}
		return result;
	}

	/** The elements upstream of the given one. */
	public List<BasinElement2> getUpstreamElements(BasinElement2 element) {
		return element.collectUpstream();
	}

	public List<BasinElement2> getElementTree(BasinElement2 element) {
		return getUpstreamElements(element);
	}

	/** The land-surface points that depend on the named subbasin. */
	public List<LandSurfacePoint> getDependentSeries(String subbasinName) {
		List<LandSurfacePoint> points = new ArrayList<>();
		for (LandSurfacePoint point : landSurfacePoints) {
			if (DataUtil.getNameComparator().equals(point.getSubbasinName(), subbasinName)) {
				points.add(point);
			}
		}
		return points;
	}

	/** The trackers of the elements marked as computation points. */
	public List<ComputationPoint> getComputationPoints() {
		List<ComputationPoint> points = new ArrayList<>();
		for (BasinElement2 element : getElements()) {
			if (element.isEnabled() && element.getTracker() != null) {
				points.add(element.getTracker());
			}
		}
		return points;
	}

	/** Adds an element of the given type under the first free name made from the type. */
	public BasinElement2 addElementOfType(ElementType type) {
		return addElement(generateElementName(type.toString()), type);
	}

	public List<BasinElement2> getSubbasins() {
		return getElementsOfType(ElementType.SUBBASIN);
	}

	/**
	 * The subbasins among the named elements that use the given method (canopy, snow, surface,
	 * loss, transform, baseflow or erosion), in the order of the names.
	 */
	public List<BasinElement2> getSubbasins(List<String> names, ModelMethod method) {
		List<BasinElement2> result = new ArrayList<>();
		for (Subbasin subbasin : selectedElements(names, Subbasin.class)) {
			if (method.equals(subbasin.getCanopyMethod()) || method.equals(subbasin.getSnowMethod())
					|| method.equals(subbasin.getSurfaceMethod()) || method.equals(subbasin.getLossMethod())
					|| method.equals(subbasin.getTransformMethod()) || method.equals(subbasin.getBaseflowMethod())
					|| method.equals(subbasin.getErosionMethod())) {
				result.add(subbasin);
			}
		}
		return result;
	}

	/** Every subbasin of the model that uses the given method. */
	public List<BasinElement2> getSubbasins(ModelMethod method) {
		return getSubbasins(getElementNames(), method);
	}

	/** The 2-D meshes of the subbasins, keyed by subbasin name. */
	public Map<String, MeshModel> getMeshModels() {
		Map<String, MeshModel> meshes = new HashMap<>();
		for (BasinElement2 element : getSubbasins()) {
			meshes.putAll(((Subbasin) element).getMeshes());
		}
		return meshes;
	}

	public Map<String, MeshModel> getSubbasinGrids() {
		return getMeshModels();
	}

	/** True when the model holds an element of the name. */
	public boolean isNameAvailable(String name) {
		return getElement(name) != null;
	}

	/** The subbasins whose baseflow method is the given one. */
	public List<BasinElement2> getSubbasinsWithBaseflow(BaseflowMethod method) {
		List<BasinElement2> result = new ArrayList<>();
		for (BasinElement2 element : getSubbasins()) {
			if (((Subbasin) element).getBaseflowMethodType() == method) {
				result.add(element);
			}
		}
		return result;
	}

	public List<String> getSubbasinNames() {
		List<String> names = new ArrayList<>();
		for (BasinElement2 element : getSubbasins()) {
			names.add(element.getName());
		}
		return names;
	}

	// Whether a method's editor has something to show: some element among the named ones uses it.
	public boolean allowsRouteMethod(List names, RouteMethod method) {
		return selectedElements(names, BasinModel.class).stream().anyMatch(r -> r.getRouteMethod().equals(method));
	}

	public boolean allowsLossGainMethod(List names, BasinFlag method) {
		return selectedElements(names, BasinModel.class).stream().anyMatch(r -> r.getLossType().equals(method));
	}

	public boolean allowsSedimentMethod(List names, SedimentMethod method) {
		return selectedElements(names, BasinModel.class).stream().anyMatch(r -> r.getSedimentType().equals(method));
	}

	public boolean allowsErosionMethod(List names, ErosionMethodType method) {
		return selectedElements(names, Subbasin.class).stream().anyMatch(s -> s.getErosionMethod().equals(method));
	}

	private <T extends BasinElement2> List<T> selectedElements(List names, Class<T> kind) {
		List<T> found = new ArrayList<>();
		for (Object name : names) {
			BasinElement2 element = getElement(String.valueOf(name));
			if (kind.isInstance(element)) {
				found.add(kind.cast(element));
			}
		}
		return found;
	}

	/** The names of all elements, in the model's element order. */
	public List<String> getElementNames() {
		List<String> names = new ArrayList<>();
		for (BasinElement2 element : getElements()) {
			names.add(element.getName());
		}
		return names;
	}

	/**
	 * Adds a new element of the given type. Returns null when the name is empty or already used.
	 */
	public BasinElement2 addElement(String name, ElementType type) {
		if (name == null || name.length() == 0 || this.elements.getElement(name) != null) {
			return null;
		}
		BasinElement2 element = BasinElement2.builder().setElementType(type).setName(name)
				.setOrder(this.elements.getElementCount()).setNetwork(this)
				.setDataSet(ProjectDataRegistry.getSettings()).build();
		element.setUnitSystem(this.unitSystem);
		this.elements.addElement(element);
		// the element's method changes reach the basin listeners through its dispatcher
		new BasinDispatcher(element, this);
		this.typeTracker.addType(type);
		// the map's Icons layer (every element's schematic point) comes with the first element; a saved one merges into it
		this.mapLayers.addDefaultLayers(ElementType.UNSPECIFIED);
		modelModified();
		return element;
	}

	public BasinElement2 createElement(String name, ElementType type) {
		return addElement(name, type);
	}

	/**
	 * Adds a new element placed at (x, y) on the schematic, its from side (the upstream end of a
	 * reach) at (x2, y2). Returns null when the name is empty or already used.
	 */
	public BasinElement2 createElement(String name, ElementType type, double x, double y, double x2, double y2) {
		BasinElement2 element = addElement(name, type);
		if (element != null) {
			element.getLocation().setPositions(x, y, x2, y2);
		}
		return element;
	}

	/**
	 * The explorer's in-place rename (NameResolveTask): the element of the name takes the new name
	 * the user typed, and the name it has after is returned, its own where the new name is refused
	 * (empty or another element's), so the explorer's node is set back to it.
	 */
	public String resolveName(String name, String sourceName) {
		BasinElement2 element = getElement(name);
		if (element == null || sourceName.isEmpty()) {
			return name;
		}
		renameElementByName(name, sourceName);
		return element.getName();
	}

	/** A copy of the given element under its name, made in this basin but not added to it. */
	public BasinElement2 copyOfElement(BasinElement2 source) {
		BasinElement2 copy = BasinElement2.builder().setElementType(source.getElementType())
				.setName(source.getName()).setOrder(source.getIndex()).setNetwork(this)
				.setDataSet(ProjectDataRegistry.getSettings()).build();
		copy.copyFrom(source);
		return copy;
	}

	/** Adds a copy of the given element under a new name that no element uses. */
	public BasinElement2 addElementCopy(BasinElement2 source) {
		// the copy keeps its name where no element has it (an element cut and pasted back, or pasted into another basin)
		String name = this.elements.getElement(source.getName()) == null ? source.getName() : generateElementName(source.getName());
		BasinElement2 copy = addElement(name, source.getElementType());
		copy.copyFrom(source);
		return copy;
	}

	/** The basin listeners hear of a removed element through onBasinDetached. */
	public void removeElement(BasinElement2 element) {
		this.elements.removeElement(element);
		this.typeTracker.removeType(element.getElementType());
		notifyBasinListeners(l -> l.onBasinDetached(element));
		getComputationPoints().forEach(point -> point.removeElement(element));
		element.dispose();
		modelModified();
	}

	public void removeElements(List<BasinElement2> list) {
		for (BasinElement2 element : list) {
			removeElement(element);
		}
	}

	/** Removes the elements of the given names; names no element has are passed over. */
	public void deleteElements(List<String> names) {
		for (String name : names) {
			BasinElement2 element = this.elements.getElement(name);
			if (element != null) {
				removeElement(element);
			}
		}
	}

	/** Starts a batch of edits: modification notices wait until the matching endModelEdit. */
	public void beginModelEdit() {
		setAcceptModelModified(false);
	}

	/** Ends a batch of edits and sends one modification notice for the whole batch. */
	public void endModelEdit() {
		setAcceptModelModified(true);
		modelModified();
	}

	public void beginBatch() {
		beginModelEdit();
	}

	public void startBatch() {
		beginModelEdit();
	}

	public void endBatch() {
		endModelEdit();
	}

	/** Listeners of the progress ("progress", 0 to 100) of refreshSubbasinGrid. */
	private final java.beans.PropertyChangeSupport progressSupport = new java.beans.PropertyChangeSupport(this);

	public void addProgressListener(java.beans.PropertyChangeListener listener) {
		progressSupport.addPropertyChangeListener(listener);
	}

	/** Listeners of the model's "progress", "status" and "error" property changes. */
	public void addChangeListener(java.beans.PropertyChangeListener listener) {
		progressSupport.addPropertyChangeListener(listener);
	}

	public void removeChangeListener(java.beans.PropertyChangeListener listener) {
		progressSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Renames the element of the old name, in the basin's data source too. A missing element or a
	 * new name already in use is reported to the change listeners as an "error" and nothing is
	 * renamed.
	 */
	public void renameElementByName(String oldName, String newName) {
		BasinElement2 element = getElement(oldName);
		if (element == null) {
			progressSupport.firePropertyChange("error", null, oldName + ": no such element in " + getName());
			return;
		}
		if (getElement(newName) != null) {
			progressSupport.firePropertyChange("error", null, newName + ": the name is already used in " + getName());
			return;
		}
		// the met models hear the rename through their basin listeners: those not open are opened
		// for it (their subbasins read while the old name stands) and saved and closed again after
		List<hms.model.met.MetProxy> mets = getProject().getMetProxyList();
		mets.forEach(hms.model.met.MetProxy::acquire);
		element.setName(newName);
		this.elements.reindexElement(oldName, element);
		// its features and parameter rows in the basin's data source go by its name too
		hms.geo.BasinFileLocator.renameElementInDataSource(this, oldName, newName);
		getComputationPoints().forEach(point -> point.renameReferences(oldName, newName));
		getProject().getOptimizationManager().updateBasinModel(name(), oldName, newName);
		getProject().getMonteCarloManager().replaceBasinEntry(name(), oldName, newName);
		modelModified();
		notifyBasinListeners(l -> l.onNamedEvent(oldName, newName));
		mets.forEach(hms.model.met.MetProxy::release);
	}

	/**
	 * Builds the grid cells of every subbasin again, reporting the share done as "progress": the
	 * discretizer lays out the cells of each subbasin whose discretization differs from the one
	 * recorded for the basin (its previous grids are the ones to lay out, its current grids the
	 * recorded ones) and erases those no longer wanted; what it leaves is recorded again.
	 */
	public void refreshSubbasinGrid() {
		List<BasinElement2> subbasins = getSubbasins();
		Map<String, Discretization> wanted = new HashMap<>();
		for (BasinElement2 subbasin : subbasins) {
			Discretization discretization = ((Subbasin) subbasin).getDiscretization();
			// a subbasin that never had cells has no file to erase them from
			if (discretization.getType() != DiscretizationType.NONE || new File(discretization.getPath()).isFile()) {
				wanted.put(subbasin.getName(), Discretization.copyOf(discretization));
			}
		}
		BasinDiscretizer discretizer = BasinDiscretizer.newBuilder()
				.withBasinId(name())
				.withCellNames(wanted.keySet())
				.withCurrentGrids(ProjectDataRegistry.getOrCreateParameters(name()))
				.withPreviousGrids(wanted)
				.build();
		discretizer.addPropertyChangeListener(e -> progressSupport.firePropertyChange("progress", null, e.getNewValue()));
		discretizer.update();
		ProjectDataRegistry.putParameters(name(), discretizer.getGrids());
		int count = subbasins.size();
		for (int i = 0; i < count; i++) {
			((Subbasin) subbasins.get(i)).refreshGridCells();
			progressSupport.firePropertyChange("progress", null, (int) (100.0 * (i + 1) / count));
		}
	}

	/** The grid cells of the subbasins are being computed: model edits are held until endComputation. */
	public void startComputation() {
		startBatch();
	}

	public void endComputation() {
		endBatch();
	}

	/** The first name made of the prefix (ending in its separator) and a number that no element uses. */
	public String generateElementName(ElementType type, String prefix) {
		// no prefix (a new element drawn on the map, a card without a name): the type's, as "Subbasin-1"
		if (prefix == null || prefix.isEmpty()) {
			return generateElementName(type.toString());
		}
		int n = 1;
		while (this.elements.getElement(prefix + n) != null) {
			n++;
		}
		return prefix + n;
	}

	/** The first name made of the prefix and a number that no element uses. */
	public String generateElementName(String prefix) {
		int n = 1;
		while (this.elements.getElement(prefix + "-" + n) != null) {
			n++;
		}
		return prefix + "-" + n;
	}

	/**
	 * Joins an element to the one downstream of it, testing the link first when validate is set.
	 * Returns 0 on success and -1 when either name is unknown or the link is refused.
	 */
	public int connectDownstream(String upstreamName, String downstreamName, boolean validate) {
		BasinElement2 upstream = this.elements.getElement(upstreamName);
		BasinElement2 downstream = this.elements.getElement(downstreamName);
		if (upstream == null || downstream == null) {
			return -1;
		}
		return upstream.addParent(downstream, validate);
	}

	/**
	 * Sends the diverted (or auxiliary) flow of an element to the named receiver. Returns 0 on
	 * success and -1 when either name is unknown or the link is refused.
	 */
	public int connectDiversion(String diverterName, String receiverName, boolean validate) {
		BasinElement2 diverter = this.elements.getElement(diverterName);
		BasinElement2 receiver = this.elements.getElement(receiverName);
		if (diverter == null || receiver == null) {
			return -1;
		}
		if (diverter instanceof Diversion) {
			return ((Diversion) diverter).setDivertTo(receiver, validate);
		}
		return ((Reservoir) diverter).connectAuxiliary(receiver, validate);
	}

	public BasinSchematicProperties getRunSettings() {
		return this.runSettings;
	}

	public BasinSchematicProperties getSchematicProperties() {
		return this.runSettings;
	}

	public void readRunSettings(List<ParsedLine> entries, String folder) {
		this.runSettings.loadFromEntries(entries, folder, this.filename);
	}

	/** Reads the "Basin Layer Properties" block. */
	public void readMapLayers(List<ParsedLine> entries, String folder) {
		this.mapLayers.readLayerProperties(entries, folder, savedFilepathSeparator());
	}

	/** Reads the "Basin Spatial Properties" block. */
	public void readMapProperties(List<ParsedLine> entries, String folder) {
		this.spatialProperties.readFrom(entries, savedFilepathSeparator(), folder);
	}

	/** Reads the background maps named in the schematic properties block. */
	public void readSpatialProperties(List<ParsedLine> entries, String folder) {
		this.mapLayers.readMapLayers(entries, folder, savedFilepathSeparator());
	}

	/** The measurement system of the model: US customary for unit system 1 (English), SI for 2. */
	public SystemOfUnits getSystemOfUnits() {
		return getUnitSystem() == 1 ? USCustomary.getInstance() : SI.getInstance();
	}

	public int getUnitSystem() {
		return this.unitSystem;
	}

	/** The category the model's points are created with: the model's unit system. */
	public int getProjectRoot() {
		return getUnitSystem();
	}

	@Override
	public void setUnitSystem(int unitSystem) {
		boolean changed = this.unitSystem != unitSystem;
		this.unitSystem = unitSystem;
		for (BasinElement2 element : getElements()) {
			element.setUnitSystem(unitSystem);
		}
		if (changed) {
			notifyBasinListeners(l -> l.onIndexChanged(unitSystem));
			modelModified();
		}
	}

	private final BlendSettings blendOptions = new BlendSettings();

	public BlendSettings getBlendOptions() {
		return blendOptions;
	}

	/** The model takes part in blending: its release methods fire blending updates. */
	public boolean isEnabled() {
		return blendOptions.isAllowBlending();
	}

	public boolean isFlowRatioEnabled() {
		return this.flowRatioEnabled;
	}

	public void setFlowRatioEnabled(boolean value) {
		boolean changed = this.flowRatioEnabled != value;
		this.flowRatioEnabled = value;
		// The subbasins and sources hold a ratio only while flow ratios are on: their compute applies any ratio
		// set, and a ratio in the basin file reads as flow ratios on.
		if (!value) {
			for (BasinElement2 element : getElements()) {
				if (element instanceof Subbasin) {
					((Subbasin) element).setFlowRatio("");
				} else if (element instanceof SourceBasin && ((SourceBasin) element).getFlowMethod() != null) {
					((SourceBasin) element).getFlowMethod().setRatioString("");
				}
			}
		}
		// The basin's options report a modification, which the panels showing them follow.
		if (changed) {
			modelModified();
		}
	}

	public boolean isComputeLocalFlowAtJunctions() {
		return this.computeLocalFlowAtJunctions;
	}

	public void setComputeLocalFlowAtJunctions(boolean value) {
		if (this.computeLocalFlowAtJunctions != value) {
			this.computeLocalFlowAtJunctions = value;
			modelModified();
		}
	}

	/** Whether missing inflow is replaced by zero (with a warning) rather than stopping the run. */
	public boolean isReplaceMissing() {
		return isMissingFlowToZero();
	}

	public boolean isMissingFlowToZero() {
		return this.missingFlowToZero;
	}

	public void setMissingFlowToZero(boolean value) {
		if (this.missingFlowToZero != value) {
			this.missingFlowToZero = value;
			modelModified();
		}
	}

	public boolean isUnregulatedOutputRequired() {
		return this.unregulatedOutputRequired;
	}

	public void setUnregulatedOutputRequired(boolean value) {
		this.unregulatedOutputRequired = value;
	}

	/** The sediment settings of the basin, read with its sediment routing entries; made on first use. */
	public synchronized SedimentBasin getSedimentRouting() {
		if (this.sedimentRouting == null) {
			this.sedimentRouting = new SedimentBasin(this);
		}
		return this.sedimentRouting;
	}

	public SedimentBasin getSedimentModel() {
		return getSedimentRouting();
	}

	/** The sediment configuration when sediment routing is enabled, otherwise null. */
	public SedimentBasin getSedimentConfig() {
		return isSedimentRoutingEnabled() ? getSedimentRouting() : null;
	}

	/**
	 * Regulation is tracked only when the basin writes unregulated output beside the regulated,
	 * and only in the pass that computes the unregulated flow: the first pass computes every
	 * element as it is.
	 */
	public boolean isRegulationEnabled() {
		return isUnregulatedOutputRequired() && this.unregulatedPass;
	}

	/** An element's area changed: the model is modified and must be computed again. */
	public void elementAreaChanged(BasinElement2 element) {
		setComputeRequired(true);
		modelModified();
	}

	public boolean isSedimentEnabled() {
		return this.sedimentRoutingEnabled;
	}

	/** Erosion is computed with the sediment of the basin. */
	public boolean isErosionEnabled() {
		return isSedimentEnabled();
	}

	public boolean isSedimentRoutingEnabled() {
		return this.sedimentRoutingEnabled;
	}

	public void setSedimentRoutingEnabled(boolean value) {
		boolean changed = this.sedimentRoutingEnabled != value;
		this.sedimentRoutingEnabled = value;
		// Each element fits its sediment parts to the new setting.
		for (BasinElement2 element : getElements()) {
			element.updateSediment();
		}
		// the basin listeners (the explorer's element sediment nodes) hear the basin's sediment flag
		notifyBasinListeners(l -> l.onFlagChanged(value));
		if (changed) {
			modelModified();
		}
	}

	public void setComputeRequired(boolean value) {
		this.computeRequired = value;
	}

	public boolean needsCompute() {
		return this.computeRequired;
	}

	public void setGridCellFile(String path, boolean keepPath) {
		this.gridCellFile = path == null ? "" : path;
	}

	public String getGridCellFileName() {
		return this.gridCellFile;
	}

	@Override
	public int numberComputeItems() {
		return this.elements.getElementCount();
	}

	public int getComputeItemCount() {
		return numberComputeItems();
	}

	/**
	 * Gives the calibration variables and graphs of a "Computation Point" block to the named
	 * element's computation point. A block for an unknown element, or for an element that is not a
	 * computation point, is left unused.
	 */
	public void readComputationPoints(List<ParsedLine> lines) {
		if (lines.isEmpty()) {
			return;
		}
		BasinElement2 element = getElement(lines.get(0).value);
		if (element == null || element.getTracker() == null) {
			return;
		}
		lines.get(0).used = true;
		element.getTracker().readProperties(lines);
	}

	/**
	 * Makes a land-surface point from its block of the basin file ("Land-SurfacePoint: name" to
	 * "End Land-SurfacePoint") and adds it.
	 */
	public void readLandSurfacePoints(List<ParsedLine> lines) {
		if (lines.isEmpty()) {
			return;
		}
		ParsedLine header = lines.get(0);
		LandSurfacePoint point = new LandSurfacePoint(header.value, this, Double.NaN, Double.NaN, Double.NaN, Double.NaN);
		header.used = true;
		point.loadProperties(lines);
		this.landSurfacePoints.add(point);
	}

	/**
	 * Reads the "Default Attributes" block of older basin files: the basin options it holds are
	 * applied; the element defaults it names (loss, transform, route, baseflow, precipitation, unit
	 * systems) are no longer kept and are taken as read. Other keys stay unused for the reader to
	 * report.
	 */
	public void applyDefaultSettings(List<ParsedLine> entries) {
		for (ParsedLine line : entries) {
			if (line.used || line.key == null) {
				continue;
			}
			String key = line.key;
			boolean yes = line.value != null && line.value.equalsIgnoreCase("Yes");
			if (key.equalsIgnoreCase("DefaultAttributes") || key.equalsIgnoreCase("End")) {
				line.used = true;
			} else if (key.equalsIgnoreCase("EnableFlowRatio")) {
				setFlowRatioEnabled(yes);
				line.used = true;
			} else if (key.equalsIgnoreCase("ComputeLocalFlowAtJunctions")) {
				setComputeLocalFlowAtJunctions(yes);
				line.used = true;
			} else if (key.equalsIgnoreCase("MissingFlowToZero")) {
				setMissingFlowToZero(yes);
				line.used = true;
			} else if (key.regionMatches(true, 0, "Default", 0, 7) || key.equalsIgnoreCase("EnableEvapotranspiration")) {
				line.used = true;
			}
		}
	}

	/** Makes a zone configuration from its block of the basin file and adds it. */
	public void readZoneConfigurations(List<ParsedLine> lines) {
		ZoneConfiguration zone = new ZoneConfiguration("", ElementType.UNSPECIFIED, this);
		zone.readConfiguration(lines);
		this.zoneConfigurations.add(zone);
	}

	public ZoneConfiguration findZone(String name) {
		return getZoneConfiguration(name);
	}

	public ZoneConfiguration getZone(String name) {
		return getZoneConfiguration(name);
	}

	public ZoneConfiguration findZoneConfiguration(String name) {
		return getZoneConfiguration(name);
	}

	/** Names the zone configuration that is shown and used; empty for none. */
	public void setZoneConfigurationName(String name) {
		this.zoneConfigurationName = name == null ? "" : name;
	}

	public void setCurrentZoneConfiguration(String name) {
		setZoneConfigurationName(name);
	}

	/**
	 * Renames a zone configuration unless another one already has the new name; the current
	 * configuration follows the rename. Returns the name the configuration carries afterwards, or
	 * an empty string when there is no configuration of the old name.
	 */
	public String renameZoneConfiguration(String oldName, String newName) {
		ZoneConfiguration zone = getZoneConfiguration(oldName);
		if (zone == null) {
			return "";
		}
		ZoneConfiguration other = getZoneConfiguration(newName);
		if (other == null || other == zone) {
			zone.setName(newName);
			if (oldName.equalsIgnoreCase(this.zoneConfigurationName)) {
				this.zoneConfigurationName = newName;
			}
			modelModified();
			notifyBasinListeners(l -> { l.onZoneConfigurationRenamed(oldName, newName); l.onNamedChange(oldName, newName); });
		}
		return zone.getName();
	}

	public ZoneConfiguration getCurrentZone() {
		return getZoneConfiguration(this.zoneConfigurationName);
	}

	public ZoneConfiguration getZoneConfiguration() {
		return getCurrentZone();
	}

	public List<ZoneConfiguration> getZoneConfigurations() {
		return new ArrayList<>(this.zoneConfigurations);
	}

	public ZoneConfiguration getZoneConfiguration(String name) {
		for (ZoneConfiguration zone : this.zoneConfigurations) {
			if (zone.getName().equalsIgnoreCase(name)) {
				return zone;
			}
		}
		return null;
	}

	/**
	 * The base name followed by the first number that no zone configuration of this basin takes:
	 * "Zone Configuration 1", "Zone Configuration 2" ...
	 */
	public String defaultZoneConfigurationName(String baseName) {
		String base = baseName.isEmpty() ? "Zone Configuration" : baseName;
		for (int n = 1; ; n++) {
			String candidate = base + " " + n;
			if (getZoneConfiguration(candidate) == null) {
				return candidate;
			}
		}
	}

	/**
	 * Adds a copy of the named zone configuration under the target name and description. Returns
	 * the copy, or null when there is no configuration of the source name or the target name is taken.
	 */
	public ZoneConfiguration copyZoneConfiguration(String source, String target, String description) {
		ZoneConfiguration original = getZoneConfiguration(source);
		if (original == null || getZoneConfiguration(target) != null) {
			return null;
		}
		ZoneConfiguration copy = new ZoneConfiguration(original, this);
		copy.setName(target);
		copy.setDescription(description);
		addZoneConfiguration(copy);
		return copy;
	}

	public void addZoneConfiguration(ZoneConfiguration zone) {
		this.zoneConfigurations.add(zone);
		modelModified();
		notifyBasinListeners(l -> { l.onZoneConfigurationAdded(zone); l.onBasinChanged(zone); });
	}

	/** The basin listeners hear of a removed zone configuration through onZoneConfigurationRemoved. */
	public void removeZoneConfiguration(ZoneConfiguration zone) {
		if (this.zoneConfigurations.remove(zone)) {
			zone.dispose();
			modelModified();
			notifyBasinListeners(l -> l.onZoneConfigurationRemoved(zone));
		}
	}

	// An element's method changes, as its BasinDispatcher passes them on: the method tab of the
	// element's editor follows its route, divert and inflow method. The other changes are not passed
	// on: the subbasin's methods, the reach's channel loss and sediment and the element states have no
	// event of their own among the basin listeners', and the sediment tabs' replacement in the editor
	// is not joined here.

	void fireRouteMethodChanged(BasinElement2 element) { notifyBasinListeners(l -> l.onRouteChanged(element)); }

	void fireDiversionCapEventChanged(BasinElement2 element) { notifyBasinListeners(l -> l.onDivertChanged(element)); }

	void fireDiverterSedimentMethodChanged(BasinElement2 element) { }

	void fireFlowMethodChanged(BasinElement2 element) { notifyBasinListeners(l -> l.onInflowChanged(element)); }

	void fireBasinSedimentMethodChanged(BasinElement2 element) { }

	void firePrimaryStateChanged(BasinElement2 element) { }

	void fireSecondaryStateChanged(BasinElement2 element) { }

	void fireDiscretizationChanged(BasinElement2 element) { }

	void fireCanopyMethodChanged(BasinElement2 element) { }

	void fireSnowMethodChanged(BasinElement2 element) { }

	void fireSurfaceMethodChanged(BasinElement2 element) { }

	void fireLossMethodChanged(BasinElement2 element) { }

	void fireTransformMethodChanged(BasinElement2 element) { }

	void fireBaseflowMethodChanged(BasinElement2 element) { }

	void fireErosionMethodChanged(BasinElement2 element) { }

	void fireBasinFlagChanged(BasinElement2 element) { }

	void fireSedimentMethodChanged(BasinElement2 element) { }

	/** Hands an event to the basin listeners among the observers. */
	private void notifyBasinListeners(java.util.function.Consumer<BasinListenerAdapter3> event) {
		for (hms.model.ComputeLink link : getObserversCopy()) {
			if (link instanceof BasinListenerAdapter3) {
				event.accept((BasinListenerAdapter3) link);
			}
		}
	}

	@Override
	public void releaseReferences() {
		super.releaseReferences();
		for (ZoneConfiguration zone : this.zoneConfigurations) {
			zone.dispose();
		}
		this.zoneConfigurations.clear();
		// a compute's copy is released by its compute and again by its owner (the depth-area analysis)
		if (!this.released) {
			this.runSettings.dispose();
		}
		this.released = true;
		this.elements.dispose();
	}

	private boolean released;

	private ProjectModelSource modelSource;

	/** The basin and meteorologic model pair this model is computed in, or null. */
	public void setModelSource(ProjectModelSource source) {
		this.modelSource = source;
	}

	private ElementRecordMap terrainData;

	/** Terrain values averaged over each element, built from the basin's terrain on first use. */
	public synchronized ElementRecordMap getTerrainData() {
		if (this.terrainData == null) {
			this.terrainData = new ElementSetBuilder(this).buildElementSet();
		}
		return this.terrainData;
	}

	/** The elements of the model, its components. */
	public List<BasinElement2> getComponents() {
		return getElements();
	}

	// Compute of a simulation run

	private AnalysisRunner progressMonitor;

	/** Takes the run's progress monitor and readies each element's compute status for the run. */
	public void setComputeStatus(List<BasinElement2> list, AnalysisRunner runner) {
		this.progressMonitor = runner;
		resetComputeStates(list);
	}

	/** Drops the progress monitor; the elements' compute status goes back to unset. */
	public void clearComputeStatus(List<BasinElement2> list) {
		this.progressMonitor = null;
		for (BasinElement2 element : list) {
			element.setComputeStatus(null);
			element.setPreviousComputeStatus(null);
		}
	}

	/**
	 * Attaches the model to the run about to compute, validates the run's elements (each keeps its
	 * error count for hasErrors) and clears the elements' dirty flags.
	 */
	public void prepareForCompute(Project2 run) {
		setProjectInfo(run);
		for (BasinElement2 element : run.getBasinElements()) {
			element.errorCount = element.validate();
		}
		prepare();
	}

	/**
	 * Works out, from the upstream end down, which elements must compute and which still hold
	 * current results; each element's compute status starts from that.
	 */
	public void determineAllComputeStatus(List<BasinElement2> list) {
		TreeSet<String> processed = new TreeSet<>();
		for (BasinElement2 element : list) {
			element.computeState(Optional.of(processed));
		}
		resetComputeStates(list);
	}

	/** One progress step for each element the run computes. */
	public int countComputeSteps(List<BasinElement2> list) {
		return list.size();
	}

	/** Gives the time window of the compute to each element. */
	public void applyTimeWindow(List<BasinElement2> list, LocalDateTime start, LocalDateTime end, int interval) {
		for (BasinElement2 element : list) {
			element.updateTimeWindow(start, end, interval);
		}
	}

	public void setTimeWindow(LocalDateTime start, LocalDateTime end, int interval) {
		applyTimeWindow(getElements(), start, end, interval);
	}

	/** The basin file and DSS output file of the active run; the elements' results go to the latter. */
	public void setRunFiles(String filePath, String outputPath) {
		for (BasinElement2 element : getElements()) {
			element.getOutflowSeries().setOutputFile(outputPath);
			element.getCumulativeOutflowSeries().setOutputFile(outputPath);
		}
	}

	/**
	 * Readies the elements for the compute from start: the run's DSS file and F part, series and
	 * compute elements. When the whole run must compute, every element is marked not computed.
	 */
	public void initializeElementStates(List<BasinElement2> list, boolean computeAll, HecTime start,
			boolean fromSnapshot, SimulationVariant variant) {
		for (BasinElement2 element : list) {
			element.setPathParts(this.run.getOutputFile(), variant.getOutputFPart());
			element.initializeElement();
			if (computeAll || fromSnapshot) {
				element.setComputeStatus(BasinDataType.NOT_COMPUTED);
			}
		}
	}

	/** The outline of the basin: the union of its subbasins' polygons (empty when none has one). */
	public org.locationtech.jts.geom.Geometry getGeometry() {
		List<org.locationtech.jts.geom.Geometry> parts = new ArrayList<>();
		for (BasinElement2 element : getSubbasins()) {
			org.locationtech.jts.geom.Geometry geometry = element.getGeometry();
			if (geometry != null && !geometry.isEmpty()) {
				parts.add(geometry);
			}
		}
		if (parts.isEmpty()) {
			return new org.locationtech.jts.geom.GeometryFactory().createPolygon();
		}
		return org.locationtech.jts.operation.union.UnaryUnionOp.union(parts);
	}

	/** The 2D connections (flow-area boundaries) of the subbasins' discretizations. */
	public List<hms.model.basin.transform.TwoDConnection> getConnections() {
		List<hms.model.basin.transform.TwoDConnection> connections = new ArrayList<>();
		for (BasinElement2 element : getSubbasins()) {
			hms.model.basin.discretization.Discretization discretization = ((Subbasin) element).getDataSource();
			if (discretization != null) {
				connections.addAll(discretization.getElements());
			}
		}
		return connections;
	}

	/**
	 * The element itself when it is computable, else the first computable element downstream of
	 * it (null when there is none).
	 */
	public BasinElement2 findComputableAncestor(BasinElement2 element) {
		BasinElement2 current = element;
		while (current != null && !current.isComputable()) {
			current = current.getDownstream();
		}
		return current;
	}

	/** The basin's computed subbasin and reach characteristics, created on first use. */
	private hms.basin.morphometry.ReachModel morphometry;

	public synchronized hms.basin.morphometry.ReachModel getMorphometry() {
		if (morphometry == null) {
			morphometry = hms.basin.morphometry.ReachModel.of(this);
		}
		return morphometry;
	}

	/** True when the last validation of any element found errors. */
	public boolean hasErrors() {
		for (BasinElement2 element : getElements()) {
			if (element.errorCount > 0) {
				return true;
			}
		}
		return false;
	}

	/** The elements' series are readied for the window now set. */
	public void updateElementStates(List<BasinElement2> list) {
		for (BasinElement2 element : list) {
			element.initializeSeries();
		}
	}

	/**
	 * Checks that the snapshot's state file can be read and was written for this basin model, then
	 * hands each element's block (as writeElements wrote it) to the element to read its states.
	 * Returns -2 when it cannot be used, 0 otherwise.
	 */
	public int loadSnapshot(Snapshot snapshot) {
		File file = new File(FileUtil.joinPath(DataUtil.getBasinStatesDir(), snapshot.getStateFileName()));
		if (!file.canRead()) {
			return -2;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String text = line.trim();
				if (text.startsWith("Basin Model:")) {
					if (!text.substring("Basin Model:".length()).trim().equalsIgnoreCase(getName())) {
						return -2;
					}
					List<ParsedLine> block = new ArrayList<>();
					while (FileUtil.readBlock(reader, block, false, false) != 0) {
						// The block's header line ("Subbasin: name") names its element.
						for (ParsedLine entry : block) {
							BasinElement2 element = getElement(entry.value);
							if (element != null) {
								element.writeElement(block);
								break;
							}
						}
					}
					return 0;
				}
			}
		} catch (IOException exc) {
			LOGGER.log(Level.WARNING, exc, exc::getMessage);
		}
		return -2;
	}

	/** Writes each element's block after the snapshot header. Returns 0, or -1 on a write error. */
	public int writeElements(PrintWriter writer, String targetPath) {
		for (BasinElement2 element : getElements()) {
			element.write(writer);
			// Subbasins, reaches, reservoirs and diversions end their own blocks.
			if (!(element instanceof Subbasin || element instanceof BasinModel || element instanceof Reservoir || element instanceof Diversion)) {
				writer.println("End:");
			}
		}
		if (writer.checkError()) {
			ErrorProcessor.notifyError(15259, new Object[] { targetPath }, ErrorLevel.ERROR,
					ErrorDestination.DISPLAYLIST);
			return -1;
		}
		return 0;
	}

	/** Precipitation ratio of the run: scales the precipitation of every subbasin. */
	public void setSubbasinFactor(double factor) {
		for (BasinElement2 element : getElementsOfType(ElementType.SUBBASIN)) {
			((Subbasin) element).setScale(factor);
		}
	}

	public void setSubbasinFactor(HecDouble factor) {
		setSubbasinFactor(factor.value());
	}

	/** Flow ratio of the run on subbasin outflow; -Float.MAX_VALUE leaves the outflow unscaled. */
	public void setSubbasinOffset(double ratio) {
		for (BasinElement2 element : getElementsOfType(ElementType.SUBBASIN)) {
			((Subbasin) element).setDepthScale(ratio);
		}
	}

	public void setSubbasinOffset(HecDouble ratio) {
		setSubbasinOffset(ratio.value());
	}

	/** Flow ratio of the run on the source elements. */
	public void setSourceValue(double ratio) {
		for (BasinElement2 element : getElementsOfType(ElementType.SOURCE)) {
			((SourceBasin) element).setFlowRate(ratio);
		}
	}

	public void setSourceValue(HecDouble ratio) {
		setSourceValue(ratio.value());
	}

	/**
	 * Computes the elements, in the order given (upstream first), through each time step of the
	 * run's window, then finishes each computed element. Returns 0, or -1 when an element fails.
	 */
	public int computeStatesAndRun(List<BasinElement2> list, boolean computeAll, SimulationVariant variant) {
		List<BasinElement2> computing = new ArrayList<>();
		for (BasinElement2 element : list) {
			if (computeAll || element.getComputeStatus() != BasinDataType.COMPUTED_NO_CHANGE) {
				computing.add(element);
			}
		}
		List<Subbasin> subbasins = new ArrayList<>();
		for (BasinElement2 element : computing) {
			if (element instanceof Subbasin) {
				subbasins.add((Subbasin) element);
			}
		}
		List<SpatialVariable> spatialResults = new ArrayList<>();
		for (Subbasin subbasin : subbasins) {
			spatialResults.addAll(subbasin.getSpatialVariables());
		}
		// With sediment on, the subbasins are computed first through the whole run: their erosion
		// follows their flow at the end of the run (runPostProcessing), before the elements below
		// them route it period by period.
		if (isSedimentEnabled() && !subbasins.isEmpty() && subbasins.size() < computing.size()) {
			List<BasinElement2> below = new ArrayList<>(computing);
			below.removeAll(subbasins);
			List<BasinElement2> above = new ArrayList<>(subbasins);
			return computeStatesAndRun(above, true, variant) < 0 ? -1 : computeStatesAndRun(below, true, variant);
		}
		TimeStep step = TimeStep.of(this.run);
		int count = this.run.getStepCount();
		for (int i = 0; i < count; i++) {
			for (BasinElement2 element : computing) {
				element.resetStep();
			}
			// The subbasins' precipitation step (met values, loss, excess) comes first, as in
			// ComputeRunner; the network then routes it.
			if (this.run.getMetModel().computeValues(subbasins, step) < 0) {
				return -1;
			}
			for (Subbasin subbasin : subbasins) {
				subbasin.beforeCompute(step);
				if (subbasin.computePrecipStep(step) < 0) {
					return -1;
				}
			}
			// Then, as in ComputeRunner, the subbasins write their spatial variables for the step
			// and the run stores them.
			if (!spatialResults.isEmpty()) {
				for (Subbasin subbasin : subbasins) {
					subbasin.writeSpatialVariables(step);
				}
				this.run.getStorageTask().writeRecords(spatialResults);
			}
			for (BasinElement2 element : computing) {
				// The element reports its own failure; the run reports the stopped compute.
				if (element.compute(step) == BasinDataType.FAILED) {
					return -1;
				}
			}
			// As in ComputeRunner, the progress monitor is told the time the step computed to.
			if (this.progressMonitor != null) {
				this.progressMonitor.setCurrentTime(hms.util.TimeConverter.toHecTime(step.getCurrentTime()));
			}
			step = step.next();
		}
		for (BasinElement2 element : computing) {
			element.runPostProcessing();
			element.setLastComputedTime(this.run.getCurrentTime());
			element.setCommittedStatus(BasinDataType.BASIN_COMPUTED);
			element.setContinuing();
			if (this.progressMonitor != null) {
				this.progressMonitor.incrementFirstCount();
			}
		}
		return 0;
	}

	/** The engine the basin's run task calls: see ComputeEngine. */
	public ComputeEngine getComputeEngine() {
		return new ComputeEngine();
	}

	/**
	 * Puts the elements in network order, each after the elements upstream of it: the basin run
	 * task of the explorer's Sort Elements and of a delineation.
	 */
	public class ComputeEngine {
		public int compute() {
			getElementRegistry().sortHierarchically();
			return 0;
		}
	}

	/** After a compute: the elements no longer compute for a run. */
	public void finishCompute() {
		for (BasinElement2 element : getElements()) {
			element.setComputeStatus(null);
		}
		this.progressMonitor = null;
	}

	/** The subbasins whose transform is of the given method. */
	public List<BasinElement2> getElementsOfTransform(TransformMethod method) {
		List<BasinElement2> list = new ArrayList<>();
		for (BasinElement2 element : getElementsOfType(ElementType.SUBBASIN)) {
			if (method.equals(((Subbasin) element).getTransformMethod())) {
				list.add(element);
			}
		}
		return list;
	}

	/** The subbasins and reaches that use the given method for any of their processes, in element order. */
	public List<BasinElement2> getElementsByMethod(ModelMethod method) {
		List<BasinElement2> list = new ArrayList<>();
		for (BasinElement2 element : getElementsOfType(ElementType.SUBBASIN)) {
			Subbasin subbasin = (Subbasin) element;
			if (method.equals(subbasin.getCanopyMethod()) || method.equals(subbasin.getSnowMethod())
					|| method.equals(subbasin.getSurfaceMethod()) || method.equals(subbasin.getLossMethod())
					|| method.equals(subbasin.getTransformMethod()) || method.equals(subbasin.getBaseflowMethod())
					|| method.equals(subbasin.getErosionMethod())) {
				list.add(element);
			}
		}
		for (BasinModel reach : selectedElements(getElementNames(), BasinModel.class)) {
			if (method.equals(reach.getRouteMethod()) || method.equals(reach.getLossType())
					|| method.equals(reach.getSedimentType())) {
				list.add(reach);
			}
		}
		return list;
	}

	public List<BasinElement2> getElementsUsing(ModelMethod method) {
		return getElementsByMethod(method);
	}

	public List<BasinElement2> findElements(ModelMethod method) {
		return getElementsByMethod(method);
	}

	public List<BasinElement2> getElementsFor(ModelMethod method) {
		return getElementsByMethod(method);
	}

	/** The reaches among the named elements whose sediment method is the given one. */
	public List<BasinModel> selectElements(List<String> names, SedimentMethod method) {
		List<BasinModel> list = new ArrayList<>();
		for (BasinModel reach : selectedElements(names, BasinModel.class)) {
			if (method.equals(reach.getSedimentType())) {
				list.add(reach);
			}
		}
		return list;
	}

	/** Every reach of the model whose sediment method is the given one. */
	public List<BasinModel> selectElements(SedimentMethod method) {
		return selectElements(getElementNames(), method);
	}

	public List<BasinModel> getBasins(List<String> names, SedimentMethod method) {
		return selectElements(names, method);
	}

	public List<BasinModel> getBasins(SedimentMethod method) {
		return selectElements(method);
	}

	public List<BasinModel> listReaches(List<String> names, SedimentMethod method) {
		return selectElements(names, method);
	}

	public List<BasinModel> listReaches(SedimentMethod method) {
		return selectElements(method);
	}

	public List<BasinModel> getNamedLinksOfType(List<String> names, SedimentMethod method) {
		return selectElements(names, method);
	}

	public List<BasinModel> getLinksOfType(SedimentMethod method) {
		return selectElements(method);
	}

	/** The elements of the given type, as network nodes. */
	public List<Basin> getLinksOfType(ElementType type) {
		return new ArrayList<>(getElementsOfType(type));
	}

	/** The reaches among the named elements whose loss/gain method is the given one. */
	public List<BasinElement2> getElementsByFlag(List<String> names, BasinFlag method) {
		List<BasinElement2> list = new ArrayList<>();
		for (BasinModel reach : selectedElements(names, BasinModel.class)) {
			if (method.equals(reach.getLossType())) {
				list.add(reach);
			}
		}
		return list;
	}

	/** Every reach of the model whose loss/gain method is the given one. */
	public List<BasinElement2> getElementsByFlag(BasinFlag method) {
		return getElementsByFlag(getElementNames(), method);
	}

	/** Counts the elements of each type that the model holds. */
	static class TypeTracker {
		private final Map<ElementType, Integer> counts = new HashMap<>();

		void addType(ElementType type) {
			counts.merge(type, 1, Integer::sum);
		}

		void removeType(ElementType type) {
			counts.computeIfPresent(type, (t, n) -> n > 1 ? n - 1 : null);
		}

		boolean hasType(ElementType type) {
			return counts.containsKey(type);
		}
	}
}
