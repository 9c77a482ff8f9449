/*
 * Loads a basin model from a keyword/value text file into a BasinModel2. readBasinFile reads the
 * first block, which holds the Basin header and the basin-wide controls. It then reads one block
 * at a time and dispatches on the block's first key: basin-wide sections go to the model, grouped
 * sections are split up and handed over, and element blocks create an element through addElement
 * before the type-specific readers fill it. Every consumed entry is marked used, and leftovers go
 * to reportUnusedEntries. Downstream, DivertTo and AuxiliaryFlowTo targets are collected by name
 * and only connected once every element exists, after which the saved model version and flags
 * gathered while reading decide whether to recompute and resave.
 */
package hms.util;

import hec.map.WorldRect;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsVersion;
import hms.ParameterValue;
import hms.geo.BasinFileLocator;
import hms.geometry.MeshModel;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinHandlerParent;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.Diversion;
import hms.model.basin.Reservoir;
import hms.model.basin.RouteMethod;
import hms.model.basin.SourceBasin;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.discretization.FileDiscretization;
import hms.model.basin.discretization.NoneDiscretization;
import hms.model.basin.canopy.Canopy;
import hms.model.basin.canopy.CanopyMethod;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.recession.BaseflowState;
import hms.model.basin.sediment.AbstractErosion;
import hms.model.basin.sediment.ErosionMethodType;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.surface.ComponentSource;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.transform.BasinParameters;
import hms.model.basin.transform.Transform;
import hms.model.basin.transform.TransformMethod;
import hms.model.basin.transform.TwoDConnection;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;
import hms.model.project.ProjectSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Works on the inherited entries list and currentEntry cursor, and the fields below carry state
 * between methods during one read. Because of that, each instance should run one readBasinFile at
 * a time.
 */
public class BasinFileReader extends ParameterFileLoader {
	
	/**
	 * Used only by loadGridRegionFiles, to report region files that are missing or unreadable.
	 */
	private static final Logger log = Logger.getLogger(BasinFileReader.class.getName());

	/**
	 * Assigned at the start of readBasinFile, and every other method writes into this model.
	 */
	protected BasinModel2 basinModel;
	/**
	 * Holds the element whose block is being read. The type-specific readers cast it to Subbasin,
	 * Diversion, Reservoir and so on, so it must match the type that readBasinFile dispatched on.
	 */
	protected BasinElement2 currentElement;
	/**
	 * Key under which Downstream and DivertTo/AuxiliaryFlowTo targets are recorded for later
	 * connection.
	 */
	protected String currentElementName;
	/**
	 * Fetched again on each readBasinFile. applyProjectTypeSettings writes the process methods
	 * found in subbasin and reach blocks into it.
	 */
	protected ProjectSettings projectConfig;
	/**
	 * Holds the outcome of the most recent deficit-and-constant loss method applied in
	 * applyLossRate. After the file is closed, it decides whether evapotranspiration basins force
	 * a recompute.
	 */
	private boolean deficitConstantSeen;
	/**
	 * These flags are cleared at the start of each read and set while subbasin blocks are parsed.
	 */
	private boolean greenAmptSeen;
	private boolean modClarkSeen;
	private boolean linearReservoirSeen;
	/**
	 * Passed to connectDownstream and connectDiversion in validateReferences. It is false unless
	 * setStrictValidation is called before readBasinFile.
	 */
	private boolean strictValidation;
	
	// These fields handle forward references to downstream elements.
	// They are emptied once the references have been connected.
	protected Map<String, List<String>> downstreamNames = new HashMap<>(20);
	/**
	 * Shared by diversions (DivertTo) and reservoirs (AuxiliaryFlowTo), with one target per
	 * element name. A second record for the same element overwrites the first. All targets are
	 * connected through connectDiversion.
	 */
	protected Map<String, String> divertToNames = new HashMap<>(5);
	
	/**
	 * Set from the basin-wide GridCellFile record. resolveBasinDataSet falls back to it only when
	 * no grid region name is given.
	 */
	private String gridCellFilePath;
	/**
	 * Basin-wide region name. A subbasin's own GridRegionName record takes precedence over it in
	 * resolveBasinDataSet.
	 */
	private String gridRegionName;
	
	/**
	 * Strict reference checking is off unless the caller turns it on.
	 */
	public BasinFileReader() {
		strictValidation = false;
	}
	
	/**
	 * Takes effect for the next readBasinFile, because the value is read only when references are
	 * connected at the end of the read.
	 */
	public void setStrictValidation(boolean value) {
		this.strictValidation = value;
	}
	
	/**
	 * Applies the basin-wide controls in the first block, whose Basin header readBasinFile has
	 * already consumed. It always returns 0, and readBasinFile ignores the result.
	 */
	private int applyBasinControls(String folder) {
		int result_flag = 0;
		applyFileInfo(basinModel);
		int nLines = entries.size();
		
		for (int i = 0; i < nLines; ++i) {
			currentEntry = entries.get(i);
			// Entries already taken by applyFileInfo are skipped.
			if (currentEntry.used) {		// previous process has taken this keyword
				continue;
			}
			if (currentEntry.key == null || currentEntry.key.length() < 1) {
				currentEntry.used = true;
				continue;
			}
			// Entries with an empty value are dropped, except End and the aquatic, chemical and
			// sediment section markers. Those markers stay unused so the sediment routing reader,
			// or else reportUnusedEntries, still sees them.
			if (currentEntry.value == null || currentEntry.value.length() < 1) {
				if (currentEntry.key.toLowerCase().compareTo("end") != 0
					&& currentEntry.key.toLowerCase().compareTo("channelaquaticproperties") != 0
					&& currentEntry.key.toLowerCase().compareTo("aquaticproperties") != 0
					&& currentEntry.key.toLowerCase().compareTo("endaquaticproperties") != 0
					&& currentEntry.key.toLowerCase().compareTo("chemicalproperties") != 0
					&& currentEntry.key.toLowerCase().compareTo("endchemicalproperties") != 0
					&& currentEntry.key.toLowerCase().compareTo("sedimentproperties") != 0
					&& currentEntry.key.toLowerCase().compareTo("endsedimentproperties") != 0) {
					currentEntry.used = true;
					continue;
				}
			}
			// MapFile is consumed but has no effect here.
			if (currentEntry.key.compareToIgnoreCase("MapFile") == 0) {
				currentEntry.used = true;
			} else if (currentEntry.key.compareToIgnoreCase("GridCellFile") == 0) {
				// Save the grid cell file name.  If no grid regions are specified, we will then use this file.
				String path = FileUtil.joinPath(folder, FileUtil.normalizeSeparators(currentEntry.value, basinModel.savedFilepathSeparator()));
				basinModel.setGridCellFile(path, true);
				gridCellFilePath = path;
				currentEntry.used = true;
			} else if (currentEntry.key.compareToIgnoreCase("GridRegionName") == 0) {
				// Only remembered here; it is applied per subbasin when older files resolve their
				// discretization.
				gridRegionName = currentEntry.value;
				currentEntry.used = true;
			} else if (currentEntry.key.compareToIgnoreCase("EnableFlowRatio") == 0) {
				// Any value other than Yes, in any case, turns the option off. The same holds for
				// the other Yes/No controls below.
				if (currentEntry.value.compareToIgnoreCase("Yes") == 0) {
					basinModel.setFlowRatioEnabled(true);
				} else {
					basinModel.setFlowRatioEnabled(false);
				}
				currentEntry.used = true;
			} else if (currentEntry.key.compareToIgnoreCase("ComputeLocalFlowAtJunctions") == 0) {
				if (currentEntry.value.compareToIgnoreCase("Yes") == 0) {
					basinModel.setComputeLocalFlowAtJunctions(true);
				} else {
					basinModel.setComputeLocalFlowAtJunctions(false);
				}
				currentEntry.used = true;
			} else if (currentEntry.key.equalsIgnoreCase("UnregulatedOutputRequired")) {
				basinModel.setUnregulatedOutputRequired("Yes".equalsIgnoreCase(currentEntry.value));
				currentEntry.used = true;
			} else if (currentEntry.key.compareToIgnoreCase("AllowBlending") == 0) {
				basinModel.getBlendOptions().setAllowBlending("Yes".equalsIgnoreCase(currentEntry.value));
				currentEntry.used = true;
			} else if (currentEntry.key.compareToIgnoreCase("MissingFlowToZero") == 0) {
				if (currentEntry.value.compareToIgnoreCase("Yes") == 0) {
					basinModel.setMissingFlowToZero(true);
				} else {
					basinModel.setMissingFlowToZero(false);
				}
				currentEntry.used = true;
			} else if (currentEntry.key.equalsIgnoreCase("EnableSedimentRouting")) {
				basinModel.setSedimentRoutingEnabled(currentEntry.value.equalsIgnoreCase("Yes"));
				currentEntry.used = true;
			} else if (currentEntry.key.equalsIgnoreCase("EnableQualityRouting")) {
				// EnableQualityRouting is accepted but ignored.
				currentEntry.used = true;
			}
		}

		// This runs after the loop because the EnableSedimentRouting flag may appear anywhere in
		// the block. The sediment reader then works on the same entries, including the section
		// markers kept above.
		if (basinModel.isSedimentRoutingEnabled()) {
			basinModel.getSedimentRouting().read(entries);
		}
		// Reports whatever neither this loop nor the sediment reader consumed.
		reportUnusedEntries(basinModel);
		return result_flag;
	}
	
	/**
	 * Returns -1 if the file cannot be opened, has no records, or does not start with a Basin
	 * header. Otherwise it returns the warning count. When save_validation is true, the version
	 * checks may resave the basin and all project data.
	 */
	public int readBasinFile(String filePath, BasinModel2 model, String folder, boolean save_validation) {
		
		// Per-read state is reset, so one instance can read several files in turn.
		warningCount = 0;
		downstreamNames.clear();
		divertToNames.clear();
		deficitConstantSeen = false;
		greenAmptSeen = false;
		modClarkSeen = false;
		linearReservoirSeen = false;
		basinModel = model;

		projectConfig = ProjectDataRegistry.getSettings().getProjectSettings();
		// Get access to an open input stream
		BufferedReader in = openReader(filePath);
		// Returns before the try block, so there is no reader to close.
		if (in == null)
			return -1;
		try {
		// The first block must exist and must begin with the Basin record.
		int nRead = FileUtil.readRecords(in, entries, false, false);
		if (nRead == 0) {
			Object[] Args = new Object[1];
			Args[0] = filePath;
			ErrorProcessor.notifyError(11051, Args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			// The finally block below still closes the reader on this early return.
			return -1;
		}
		// The first entry must be "Basin: Model Name"
		currentEntry = entries.get(0);
		if (currentEntry == null || currentEntry.key == null || currentEntry.key.compareToIgnoreCase("Basin") != 0) {
			Object[] Args = new Object[1];
			Args[0] = filePath;
			ErrorProcessor.notifyError(11051, Args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			return -1;
		}
		currentEntry.used = true;
		// Notifications and model-modified tracking are switched off only after the header checks.
		// This means the early returns above never leave them suspended, and they are restored at
		// the end of the method.
		basinModel.getElementManager().suspendNotifications();
		basinModel.setAcceptModelModified(false);
		basinModel.setName(currentEntry.value);

		// Consumes the remaining records of the first block as basin-wide controls.
		applyBasinControls(folder);

		while(true) {
			// Each call refills entries with the next block, and a zero count ends the loop.
			nRead = FileUtil.readRecords(in, entries, false, false);
			if (nRead == 0)
				break;
			int nLines = entries.size();
			currentEntry = entries.get(0);
			// Ignore bad input (shouldn't happen unless file is hand edited)
			if (currentEntry.key == null || currentEntry.key.length() < 1) {
				currentEntry.used = true;
				continue;
			}
			// Default attributes apply to the model as a whole, and their leftovers are reported.
			if (currentEntry.key.compareToIgnoreCase("DefaultAttributes") == 0) {
				basinModel.applyDefaultSettings(entries);
				reportUnusedEntries(basinModel);
				continue;
			}
			if (currentEntry.key.compareToIgnoreCase("BasinLayerProperties") == 0) {
				basinModel.readMapLayers(entries, folder);
				continue;
			}
			if (currentEntry.key.compareToIgnoreCase("BasinSpatialProperties") == 0) {
				basinModel.readMapProperties(entries, folder);
				continue;
			}
			// Run settings are read first. Spatial properties are then read in three cases: when
			// there are no map layers at all, when at most one layer exists and the run settings
			// hold map objects, or when the model already has spatial properties.
			if (currentEntry.key.compareToIgnoreCase("BasinSchematicProperties") == 0) {
				basinModel.readRunSettings(entries, folder);
				reportUnusedEntries(basinModel);
				if (basinModel.getMapLayers() == null) {
					basinModel.readSpatialProperties(entries, folder);
				} else if (basinModel.getMapLayers().getLayerCount() <= 1 && basinModel.getRunSettings().getMapObjects(false).size() > 0) {
					basinModel.readSpatialProperties(entries, folder);
				} else if (!basinModel.getSpatialProperties().isEmpty()) {
					basinModel.readSpatialProperties(entries, folder);
				}
				continue;
			}
			// The whole block is split into ComputationPoint…EndComputationPoint groups, and
			// leftovers are not reported.
			if (currentEntry.key.equalsIgnoreCase("ComputationPoint")) {		// Computation point section
				groupComputationPoints();
				continue;
			}
			if (currentEntry.key.equalsIgnoreCase("ZoneConfiguration")) {
				groupZoneConfigurations();
				continue;
			}
			if (currentEntry.key.equalsIgnoreCase("Land-SurfacePoint")) {
				groupLandSurfacePoints();
				continue;
			}
			if (currentEntry.key.compareToIgnoreCase("SoilMoistureUnit") == 0) {
				readSoilMoistureUnit();
				reportUnusedEntries(basinModel);
				continue;
			}
			// Only the header is marked used, and the block is not passed to reportUnusedEntries,
			// so its other records are neither read nor reported.
			if (currentEntry.key.compareToIgnoreCase("SmaTime-SeriesTable") == 0) {	// Skip records inside time series tables
				currentEntry.used = true;
				continue;
			}
			// At this point, currentEntry contains "element-type: name"
			ElementType elementType;
			if (currentEntry.key.equalsIgnoreCase("GriddedSubbasin")) { // Gridded subbasins are read as subbasins
				elementType = ElementType.SUBBASIN;
			} else {
				elementType = ElementType.fromInternalName(currentEntry.key);
			}
			currentElementName = (currentEntry.value);
			// For subbasins and reaches, applyProjectTypeSettings records their process methods in
			// the project settings without consuming them. The element readers therefore still see
			// those records.
			if (elementType.equals(ElementType.SUBBASIN) || elementType.equals(ElementType.REACH)) {
				currentEntry.used = true;
				applyProjectTypeSettings();
			}
			else if (elementType.equals(ElementType.UNSPECIFIED)) {
				Object[] Args = new Object[2];
				Args[0] = filePath;
				Args[1] = currentEntry.key + ":" + currentEntry.value;
				ErrorProcessor.notifyError(11052, Args, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
				reportUnusedEntries(basinModel);
				continue;
			} else {
				currentEntry.used = true;
			}
			currentElement = basinModel.addElement(currentElementName, elementType);
			// If addElement returns null, the block is skipped and its entries are reported.
			if (currentElement == null) {
				reportUnusedEntries(basinModel);
				continue;
			}
			// Clears the flag; elements left without a type are flagged again after all blocks are
			// read.
			currentElement.setFlagged(false);
			// the element keeps the Last Modified time its block gives while the rest of the file is read
			currentElement.setTrackingEnabled(false);
			// Inherited common entries are applied first. The loop below then handles keys shared
			// by every element type.
			applyEntries(currentElement);
			//parse the general element key/value pairs
			ParameterValue param = new ParameterValue();
			for (int i = 0; i < nLines; i++) {
				currentEntry = entries.get(i);
				if (currentEntry.used){
					continue;
				}
				// Ignore bad input (shouldn't happen unless file is hand edited)
				if (currentEntry.key == null || currentEntry.key.length() < 1) {
					currentEntry.used = true;
					continue;
				}
				// Downstream may appear several times, and each target is appended in file order.
				// Connection waits until the end because the target element may appear later in
				// the file.
				if (currentEntry.key.compareToIgnoreCase("Downstream") == 0) {
					List<String> namesList = downstreamNames.get(currentElementName);
					if (namesList == null) {
						namesList = new ArrayList<>(2);
					}
					namesList.add(currentEntry.value);
					downstreamNames.put(currentElementName, namesList);
					currentEntry.used = true;
				} else if (currentEntry.key.equalsIgnoreCase("ComputationPoint")) {
					// Only Yes marks the element as a computation point.
					currentElement.updateComputationPoint(currentEntry.value.equalsIgnoreCase("Yes"));
					currentEntry.used = true;
				} else if (currentEntry.key.compareToIgnoreCase("ObservedHydrographGage") == 0) {
					currentElement.setObservedHydrographGage(currentEntry.value);
					currentEntry.used = true;
				} else if (currentEntry.key.compareToIgnoreCase("ObservedStageGage") == 0) {
					currentElement.setObservedStageGage(currentEntry.value);
					currentEntry.used = true;
				} else if (currentEntry.key.compareToIgnoreCase("ObservedSedimentGage") == 0) {
					currentElement.setObservedSedimentGage(currentEntry.value);
					currentEntry.used = true;
				} else if (currentEntry.key.compareToIgnoreCase("ReferenceOutflowGage") == 0){
					currentElement.setReferenceOutflowGage(currentEntry.value);
					currentEntry.used = true;
				} else if (currentEntry.key.compareToIgnoreCase("ReferenceFlow") == 0) {
					param.setValue(currentEntry.value, 2);
					currentElement.setReferenceFlow(param.getValue());
					currentEntry.used = true;
				} else if (currentEntry.key.compareToIgnoreCase("ReferenceFlowLabel") == 0) {
					currentElement.setReferenceFlowLabel(currentEntry.value);
					currentEntry.used = true;
				} else if (currentEntry.key.compareToIgnoreCase("ReferencePicture") == 0) {	// contains both picture name and symbol
					// The picture path is normalized and joined to the basin folder the same way
					// as GridCellFile.
					String path = FileUtil.joinPath(folder, FileUtil.normalizeSeparators(currentEntry.value, basinModel.savedFilepathSeparator()));
					currentElement.setReferencePicture(path, true);
					currentEntry.used = true;
				} else if (currentEntry.key.compareToIgnoreCase("RatingTableInDSS") == 0) {
					// This flag is no longer used.
					currentEntry.used = true;
				} else if (currentEntry.key.compareToIgnoreCase("RatingTableName") == 0) {
					currentElement.setStageFlowTableName(currentEntry.value);
					currentEntry.used = true;
				} else if (currentEntry.key.compareToIgnoreCase("BlendMethod") == 0) {
					currentEntry.used = true;
				}
			}
			// Junction and sink blocks have no extra keys. Any other type gets only the general
			// keys above.
			if (elementType.equals(ElementType.SUBBASIN))
				readSubbasinProperties();
			else if (elementType.equals(ElementType.REACH))
				readReachProperties();
			else if (elementType.equals(ElementType.JUNCTION))
				readJunctionProperties();
			else if (elementType.equals(ElementType.SOURCE))
				readSourceProperties();
			else if (elementType.equals(ElementType.SINK))
				readSinkProperties();
			else if (elementType.equals(ElementType.DIVERSION))
				readDiversionProperties();
			else if (elementType.equals(ElementType.RESERVOIR))
				readReservoirProperties();
			reportUnusedEntries(basinModel);
		}		// end while not end-of-file
		// Links are connected only after every block is read, so forward references can resolve.
		validateReferences();

		// Check for elements that had no Element Type
		List<BasinElement2> unresolved_elements = basinModel.getElementsOfType(ElementType.UNSPECIFIED).stream()
				.filter(e -> e.getElementType() == ElementType.UNSPECIFIED).toList();
		basinModel.applyMissingFlowToZero(unresolved_elements);
		for (BasinElement2 unresolved_e : unresolved_elements) {
			unresolved_e.setFlagged(true);
		}

		// With no unresolved elements, reset the extents to undefined values.
		if (unresolved_elements.isEmpty()) {
			// This reset happens only when every element resolved to a known type.
			basinModel.getRunSettings().setExtent(new WorldRect(Double.NaN, Double.NaN, Double.NaN, Double.NaN));
			basinModel.getRunSettings().setDisplayExtent(new WorldRect(Double.NaN, Double.NaN, Double.NaN, Double.NaN));
		}
		
		} finally {
			// Close failures are printed to standard output and not propagated, so the method
			// continues.
			try {
				in.close();
			}
			catch (IOException e) {
				System.out.println("File IO Exception: " + in.toString());
				System.out.println(e.getMessage());
				e.printStackTrace();
			}
		}

		// BEGIN version-dependent processing and model update logic
		if (warningCount == 0) {
			if (basinModel.savedModelVersion().length() == 0
					|| HmsVersion.compareVersions(basinModel.savedModelVersion(), "3.0") <= 0) {
				// Models saved at version 3.0 or earlier get default run settings.
				basinModel.getRunSettings().resetDefaults();
				basinModel.setComputeRequired(true);
			}
			// A deficit-and-constant basin matters only if at least one basin uses
			// evapotranspiration.
			if (deficitConstantSeen && save_validation) {
				// If a deficit and constant loss rate method is used, we must check if any basins use ET.
				if (basinModel.countEvapotranspirationBasins() > 0) {
					basinModel.setComputeRequired(true);
				}
			}
			// Green and Ampt files saved at 3.5 or earlier need a compute when the model's
			// parameter sum is positive. The linear reservoir test below does the same at 4.3.
			if (greenAmptSeen && save_validation) {
				if (basinModel.savedModelVersion().length() == 0 || HmsVersion.compareVersions(basinModel.savedModelVersion(), "3.5") <= 0) {
					if (basinModel.sumGreenAmptParameter() > 0) {
						basinModel.setComputeRequired(true);
					}
				}
			}
			if (linearReservoirSeen && save_validation) {
				if (basinModel.savedModelVersion().length() == 0 || HmsVersion.compareVersions(basinModel.savedModelVersion(), "4.3") <= 0) {
					if (basinModel.sumLinearReservoirParameter() > 0) {
						basinModel.setComputeRequired(true);
					}
				}
			}
			// This applies to any model saved at 4.0 or earlier with a positive subbasin parameter
			// sum, whatever methods it uses.
			if (basinModel.savedModelVersion().length() == 0 || HmsVersion.compareVersions(basinModel.savedModelVersion(), "4.0") <= 0) {
				if (basinModel.sumSubbasinParameter() > 0) {
					basinModel.setComputeRequired(true);
				}
			}
			// Any file saved before the version returned by HmsVersion.getVersion(3) requires a
			// compute.
			if (basinModel.savedModelVersion().length() == 0 || HmsVersion.compareVersions(basinModel.savedModelVersion(), HmsVersion.getVersion(3)) < 0) {
				basinModel.setComputeRequired(true);
			}
			// The basin file and all project data are rewritten only when the caller allows it and
			// the model reports that it needs a compute.
			if (save_validation && basinModel.needsCompute()) {
				basinModel.saveToFile(filePath);
				ProjectDataRegistry.saveAll();
			}
		}

		// This check runs even when there were warnings. A read-only file blocks later saves.
		if (!new File(filePath).canWrite()) {
			basinModel.setSavePermitted(false);
		}
		// END version-dependent processing and model update logic
		basinModel.getElementManager().resumeNotifications();
		// Tracking was turned off for each element as its block was read. It is turned back on
		// here, after notifications resume.
		basinModel.getElements().forEach(element -> element.setTrackingEnabled(true));
		basinModel.setAcceptModelModified(true);
		return warningCount;
	}


//Read an element's transform/loss rate/baseflow from current basin file
	protected void readSubbasinProperties() {
		ParameterValue param = new ParameterValue();
		boolean canopyAdded		= false;
		boolean snowAdded		= false;
		boolean surfaceAdded	= false;
		boolean lossRateAdded	= false;
		boolean transformAdded	= false;
		boolean baseflowAdded	= false;
		Transform transform;
		Discretization discretization;
		Subbasin subbasin = (Subbasin)currentElement;
		// Files saved at 4.7 or later carry their discretization in the block. A None
		// discretization that points somewhere other than the basin's data source file is replaced
		// by one pointing at that file. Older files use resolveBasinDataSet.
		if (HmsVersion.compareVersions(basinModel.savedModelVersion(), "4.7") >= 0) {
			Discretization fromEntries = Discretization.fromEntries(entries);
			String path = BasinFileLocator.getDataSourceFile(basinModel).toString();
			if (fromEntries instanceof NoneDiscretization
				&& !fromEntries.getPath().equals(path)) {
				discretization = NoneDiscretization.fromPath(BasinFileLocator.getDataSourceFile(basinModel).toString());
			} else {
				discretization = fromEntries;
			}
		} else {
			discretization = resolveBasinDataSet();
		}
		subbasin.setDiscretization(discretization);
		// A copy is stored in the project parameters under the basin name and then the subbasin
		// name, so later changes to the subbasin's object do not reach it.
		ProjectDataRegistry.getOrCreateParameters(basinModel.name()).put(subbasin.getName(), Discretization.copyOf(discretization));
		int count = entries.size();
		for (int i = 0; i < count; i++) {
			currentEntry = entries.get(i);
			if (currentEntry.used) {
				continue;
			}
			// Keys are non-null here because the general pass in readBasinFile marked every
			// empty-key entry used.
			if (currentEntry.key.compareToIgnoreCase("Area") == 0) {
				param.setValue(currentEntry.value, 2);
				currentElement.setArea(param.getValue());
				currentEntry.used = true;
			} else if (currentEntry.key.compareToIgnoreCase("FlowRatio") == 0) {
				// A FlowRatio record turns flow ratios on for the whole basin, even when
				// EnableFlowRatio said No.
				basinModel.setFlowRatioEnabled(true);
				param.setValue(currentEntry.value, 2);
				subbasin.setFlowRatio(param.getValue());
				currentEntry.used = true;
			} else if (currentEntry.key.compareToIgnoreCase("ObservedSweGage") == 0) {
				subbasin.setSweGage(currentEntry.value);
				currentEntry.used = true;
			} else if (currentEntry.key.equalsIgnoreCase("Canopy") || currentEntry.key.equalsIgnoreCase("Canopy1") || currentEntry.key.equalsIgnoreCase("Canopy2")) {
				currentEntry.used = true;
				int canopyNumber = 1;
				if (currentEntry.key.equalsIgnoreCase("Canopy2")) {
					canopyNumber = 2;
				}
				applyCanopy(CanopyMethod.fromName(currentEntry.value), canopyNumber);
				canopyAdded = true;
			} else if (currentEntry.key.equalsIgnoreCase("BeginSnow")){
				SnowMethod snowMethod = SnowMethod.fromLabel(currentEntry.value);
				currentEntry.used = true;
				applySnow(snowMethod);
				snowAdded = true;
			} else if (currentEntry.key.equalsIgnoreCase("Surface") || currentEntry.key.equalsIgnoreCase("Surface1") || currentEntry.key.equalsIgnoreCase("Surface2")) {
				currentEntry.used = true;
				int surfaceNumber = 1;
				if (currentEntry.key.equalsIgnoreCase("Surface2")) {
					surfaceNumber = 2;
				}
				applySurface(SurfaceMethod.fromString(currentEntry.value), surfaceNumber);
				surfaceAdded = true;
			} else if (currentEntry.key.equalsIgnoreCase("lossrate") || currentEntry.key.equalsIgnoreCase("lossrate1") || currentEntry.key.equalsIgnoreCase("lossrate2")) {
				currentEntry.used = true;
				int lossrate = 1;
				if (currentEntry.key.equalsIgnoreCase("lossrate2")) {
					lossrate = 2;
				}
				LossMethod lossMethod = LossMethod.fromInternalName(currentEntry.value);
				applyLossRate(lossMethod, lossrate);
				lossRateAdded = true;
				// For these soil-moisture style loss methods, a simple or dynamic canopy or
				// surface already on the subbasin counts as added. The NONE defaults below then do
				// not wipe it. For example, with DEFICIT_CONSTANT, a DYNAMIC surface and no
				// Surface record, the surface is kept.
				if (lossMethod.equals(LossMethod.DEFICIT_CONSTANT)) {
					if (!canopyAdded && subbasin.getCanopyMethod().equals(CanopyMethod.SIMPLE))
						canopyAdded = true;
					if (!surfaceAdded && subbasin.getSurfaceMethod().equals(SurfaceMethod.SIMPLE))
						surfaceAdded = true;
					if (!surfaceAdded && subbasin.getSurfaceMethod().equals(SurfaceMethod.DYNAMIC))
						surfaceAdded = true;
				} else if (lossMethod.equals(LossMethod.GRIDDED_DEFICIT_CONSTANT)) {
					if (!canopyAdded && subbasin.getCanopyMethod().equals(CanopyMethod.SIMPLE))
						canopyAdded = true;
					if (!surfaceAdded && subbasin.getSurfaceMethod().equals(SurfaceMethod.SIMPLE))
						surfaceAdded = true;
					if (!surfaceAdded && subbasin.getSurfaceMethod().equals(SurfaceMethod.DYNAMIC))
						surfaceAdded = true;
				} else if (lossMethod.equals(LossMethod.SOIL_MOISTURE_ACCOUNT)) {
					if (!canopyAdded && subbasin.getCanopyMethod().equals(CanopyMethod.SIMPLE))
						canopyAdded = true;
					if (!surfaceAdded && subbasin.getSurfaceMethod().equals(SurfaceMethod.SIMPLE))
						surfaceAdded = true;
					if (!surfaceAdded && subbasin.getSurfaceMethod().equals(SurfaceMethod.DYNAMIC))
						surfaceAdded = true;
				} else if (lossMethod.equals(LossMethod.GRIDDED_SOIL_MOISTURE_ACCOUNT)) {
					if (!canopyAdded && subbasin.getCanopyMethod().equals(CanopyMethod.GRIDDED_SIMPLE))
						canopyAdded = true;
					if (!surfaceAdded && subbasin.getSurfaceMethod().equals(SurfaceMethod.GRIDDED_SIMPLE))
						surfaceAdded = true;
					if (!surfaceAdded && subbasin.getSurfaceMethod().equals(SurfaceMethod.GRIDDED_DYNAMIC))
						surfaceAdded = true;
				}
			} else if (currentEntry.key.equalsIgnoreCase("transform")) {
				currentEntry.used = true;
				TransformMethod transformMethod = TransformMethod.fromName(currentEntry.value);
				// setTransformMethod may return null, in which case no transform parameters are
				// parsed from the block.
				transform = subbasin.setTransformMethod(transformMethod);
				if (transform != null) {
					transform.parseLines(entries);
				}
				if (transformMethod.equals(TransformMethod.MOD_CLARK)) {
					modClarkSeen = true;
				}
				transformAdded = true;
			} else if (currentEntry.key.equalsIgnoreCase("baseflow")) {
				currentEntry.used = true;
				BaseflowMethod baseflowMethod = BaseflowMethod.fromName(currentEntry.value);
				// The baseflow object, when one is returned, reads its own parameters from the
				// whole block.
				BaseflowState baseflow = subbasin.setBaseflowMethod(baseflowMethod);
				if (baseflow != null) {
					baseflow.readCommands(entries);
				}
				if (baseflowMethod.equals(BaseflowMethod.LINEAR_RESERVOIR)) {
					linearReservoirSeen = true;
				}
				baseflowAdded = true;
			} else if (currentEntry.key.equalsIgnoreCase("waterquality")) {
				// Water quality records are accepted and discarded.
				currentEntry.used = true;		// ignore record
			} else if (currentEntry.key.equalsIgnoreCase("erosion")) {
				currentEntry.used = true;
				AbstractErosion erosion = subbasin.setErosionMethod(ErosionMethodType.fromName(currentEntry.value));
				if (erosion != null) {
					erosion.loadRecords(entries);
				}
			}
		}
		// For kinematic wave subbasins, the second canopy, surface and loss slots are also reset
		// to NONE.
		if (!canopyAdded) {
			subbasin.setCanopyMethod(CanopyMethod.NONE);
			if (subbasin.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE))
				subbasin.setCanopyMethod2(CanopyMethod.NONE);
		}
		if (!snowAdded) {
			subbasin.updateSnowMethod(SnowMethod.NONE);
		}
		if (!surfaceAdded) {
			subbasin.setSurfaceMethod(SurfaceMethod.NONE);
			if (subbasin.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE))
				subbasin.setSurfaceMethod2(SurfaceMethod.NONE);
		}
		if (!lossRateAdded) {
			subbasin.setLossMethod(LossMethod.LOSS_RATE_NONE);
			if (subbasin.getTransformMethod().equals(TransformMethod.KINEMATIC_WAVE))
				subbasin.setLossMethod2(LossMethod.LOSS_RATE_NONE);
		}
		if (!transformAdded){
			subbasin.setTransformMethod(TransformMethod.TRANSFORM_NONE);
		}
		if (!baseflowAdded){
			subbasin.setBaseflowMethod(BaseflowMethod.BASEFLOW_NONE);
		}

		// 2D diffusion wave uses the Linear Reservoir field for interflow.  In case the baseflow and
		//	transform records were hand edited, we need to handle this here.
		if (subbasin.getTransformMethod().equals(TransformMethod.TWO_D_DIFFUSION_WAVE) &&
				subbasin.getBaseflowMethod().equals(BaseflowMethod.LINEAR_RESERVOIR)) {
			subbasin.setBaseflowMethod(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW);
		}
	}

	// Search the entries for the subwatershed-specific canopy data for a single watershed element
	private void applyCanopy(CanopyMethod method, int which) {
		Canopy canopy = null;
		if (which == 1) {
			canopy = ((Subbasin)currentElement).setCanopyMethod(method);
		} else if (which == 2) {
			canopy = ((Subbasin)currentElement).setCanopyMethod2(method);
		}
		if (canopy != null) {
			canopy.readParameters(entries);
		}
	}

	/**
	 * The snow object returned by updateSnowMethod loads its parameters from the whole block.
	 */
	private void applySnow(SnowMethod method) {
		Object snow = null;
		((Subbasin)currentElement).updateSnowMethod(method).loadData(entries);
	}

	/**
	 * Mirrors applyCanopy for the surface slots.
	 */
	private void applySurface(SurfaceMethod method, int which) {
		ComponentSource source = null;
		if (which == 1) {
			source = ((Subbasin)currentElement).setSurfaceMethod(method);
		} else if (which == 2) {
			source = ((Subbasin)currentElement).setSurfaceMethod2(method);
		}
		if (source != null) {
			source.readRecords(entries);
		}
	}

	/**
	 * deficitConstantSeen is assigned rather than accumulated, so the last deficit-and-constant
	 * loss read decides it. greenAmptSeen becomes true whether or not the properties applied.
	 */
	private void applyLossRate(LossMethod method, int which) {
		HydrologyEvent event = null;
		boolean applied = false;
		if (which == 1) {
			event = ((Subbasin)currentElement).setLossMethod(method);
		} else if (which == 2) {
			event = ((Subbasin)currentElement).setLossMethod2(method);
		}
		if (event != null) {
			applied = event.applyProperties(entries);
		}
		if (method.equals(LossMethod.DEFICIT_CONSTANT)) {
			deficitConstantSeen = applied;
		} else if (method.equals(LossMethod.GREEN_AMPT)) {
			greenAmptSeen = true;
		}
	}


	/**
	 * Reach records are handed to the element through a BasinModel cast.
	 */
	protected void readReachProperties() {
		((BasinModel) currentElement).applyRecords(entries);
	}

	/**
	 * Junctions have no records beyond the general ones.
	 */
	protected void readJunctionProperties() {
	}

	protected void readSourceProperties() {
		((SourceBasin) currentElement).parseProperties(entries);
	}

	protected void readSinkProperties() {
	}

	/**
	 * parseDiverterLines runs first, and only the DivertTo records it leaves unused are captured.
	 * If several are left, the last one wins.
	 */
	protected void readDiversionProperties() {
		((Diversion)currentElement).parseDiverterLines(entries);
		// We need to capture the "DivertTo" record so we can connect it after all elements have been added
		int nLines = entries.size();
		for (int i = 0; i < nLines; ++i) {
			currentEntry = entries.get(i);
			if (currentEntry.used) {
				continue;
			}
			if (currentEntry.key.compareToIgnoreCase("DivertTo") == 0) {
				divertToNames.put(currentElementName, currentEntry.value);
				currentEntry.used = true;
			}
		}
	}

	/**
	 * AuxiliaryFlowTo goes into the same map as DivertTo, so it is connected through
	 * connectDiversion in validateReferences.
	 */
	protected void readReservoirProperties() {
		((Reservoir)currentElement).readProperties(entries);
		// We need to capture the "AuxiliaryFlowTo" record so we can connect it after all elements have been added
		int nLines = entries.size();
		for (int i = 0; i < nLines; ++i) {
			currentEntry = entries.get(i);
			if (!currentEntry.used && currentEntry.key.equalsIgnoreCase("AuxiliaryFlowTo")) {
				divertToNames.put(currentElementName, currentEntry.value);
				currentEntry.used = true;
			}
		}
	}

	/**
	 * Walks the whole block. Each ComputationPoint record starts a fresh group, and each
	 * EndComputationPoint closes it and passes it to the model. For example, [ComputationPoint A,
	 * x, EndComputationPoint, ComputationPoint B, y, EndComputationPoint] gives two calls of three
	 * lines each. The same list object is cleared and refilled for each group.
	 */
	private void groupComputationPoints() {
		List<ParsedLine> lines = new ArrayList<ParsedLine>();
		for (ParsedLine currentLine : entries) {
			if (currentLine.used) {
				continue;
			}
			if (currentLine.key.equalsIgnoreCase("ComputationPoint")) {
				lines.clear();
				lines.add(currentLine);
				continue;
			}
			if (currentLine.key.equalsIgnoreCase("EndComputationPoint")) {
				lines.add(currentLine);
				basinModel.readComputationPoints(lines);
				continue;
			}
			lines.add(currentLine);
		}
	}

	/**
	 * Groups ZoneConfiguration…EndZoneConfiguration records the same way as
	 * groupComputationPoints.
	 */
	private void groupZoneConfigurations() {
		List<ParsedLine> lines = new ArrayList<ParsedLine>();
		for (ParsedLine currentLine : entries) {
			if (currentLine.used) {
				continue;
			}
			if (currentLine.key.equalsIgnoreCase("ZoneConfiguration")) {
				lines.clear();
				lines.add(currentLine);
				continue;
			}
			if (currentLine.key.equalsIgnoreCase("EndZoneConfiguration")) {
				lines.add(currentLine);
				basinModel.readZoneConfigurations(lines);
				continue;
			}
			lines.add(currentLine);
		}
	}

	/**
	 * Groups Land-SurfacePoint…EndLand-SurfacePoint records the same way as
	 * groupComputationPoints.
	 */
	private void groupLandSurfacePoints() {
		List<ParsedLine> lines = new ArrayList<ParsedLine>();
		for (ParsedLine currentLine : entries) {
			if (currentLine.used) {
				continue;
			}
			if (currentLine.key.equalsIgnoreCase("Land-SurfacePoint")) {
				lines.clear();
				lines.add(currentLine);
				continue;
			}
			if (currentLine.key.equalsIgnoreCase("EndLand-SurfacePoint")) {
				lines.add(currentLine);
				basinModel.readLandSurfacePoints(lines);
				continue;
			}
			lines.add(currentLine);
		}
	}

	/**
	 * Runs before the element is created and leaves entries unused. When a key repeats, the last
	 * value wins. Lossrate2 is not considered here.
	 */
	private void applyProjectTypeSettings() {
		int nLines = entries.size();
		for (int i = 0; i < nLines; ++i) {
			currentEntry = entries.get(i);
			if (currentEntry.used) {
				continue;
			}
			if (currentEntry.key.compareToIgnoreCase("Lossrate") == 0
				|| currentEntry.key.compareToIgnoreCase("Lossrate1") == 0) {
				projectConfig.setLossMethod(LossMethod.fromInternalName(currentEntry.value));
			} else if (currentEntry.key.compareToIgnoreCase("Transform") == 0) {
				projectConfig.setTransformMethod(TransformMethod.fromName(currentEntry.value));
			} else if (currentEntry.key.compareToIgnoreCase("Baseflow") == 0) {
				projectConfig.setBaseflowMethod(BaseflowMethod.fromName(currentEntry.value));
			} else if (currentEntry.key.compareToIgnoreCase("Route") == 0) {
				projectConfig.setRouteMethod(RouteMethod.fromInternalName(currentEntry.value));
			}
		}
	}

	/**
	 * Matches Lossrate, Lossrate1, Lossrate2, Transform and Baseflow in any case. Route is not
	 * included, and a null keyword throws NullPointerException.
	 */
	public static boolean isProcessKeyword(String keyword) {
		if (keyword.compareToIgnoreCase("Lossrate") == 0) {
			return true;
		}
		if (keyword.compareToIgnoreCase("Lossrate1") == 0) {
			return true;
		}
		if (keyword.compareToIgnoreCase("Lossrate2") == 0) {
			return true;
		}
		if (keyword.compareToIgnoreCase("Transform") == 0) {
			return true;
		}
		if (keyword.compareToIgnoreCase("Baseflow") == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Connects the recorded references in a fixed order: downstream links, then 2D flow links,
	 * then diversions. finalizeComponents runs last, when all links exist.
	 */
	private void validateReferences() {
		// Connect "Downstream" links
		for (String elementName : basinModel.getElementManager().getElementNames()) {
			List<String> downstreamElementNames = downstreamNames.get(elementName);
			if (downstreamElementNames == null) {
				continue;
			}
			for (String downstreamElementName : downstreamElementNames) {
				if (basinModel.connectDownstream(elementName, downstreamElementName, strictValidation) == 0) {
					// everything is working fine; just continue
				} else {
					// report error as unable to resolve reference
					Object[] args = new Object[2];
					args[0] = elementName;
					args[1] = downstreamElementName;
					ErrorProcessor.notifyError(11059, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				}
			}
		}
		// Connect "FlowLink" links
		List<Subbasin> basins = basinModel.getElementsOfType(ElementType.SUBBASIN).stream().map(Subbasin.class::cast)
				.filter(s -> s.getTransformMethod() == TransformMethod.TWO_D_DIFFUSION_WAVE).toList();
		for (Subbasin basin : basins) {
			MeshModel model = ((BasinParameters)basin.getTransform()).getMesh();
			if (model == null) {
				continue;
			}
			for (TwoDConnection connection : model.getBoundaryList()) {
				for (String downstream : connection.getDownstreamFlowLinks()) {
					if (basinModel.connectDownstream(connection.getName(), downstream, strictValidation) == 0) {
						// everything is working fine; just continue
					} else {
						// report error as unable to resolve reference
						Object[] args = new Object[2];
						args[0] = connection.getName();
						args[1] = downstream;
						ErrorProcessor.notifyError(11061, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
					}
				}
			}
		}
		// The map is emptied once used, as the field comment requires.
		downstreamNames.clear();

		// Connect "DivertTo" links
		for (String diverterName : divertToNames.keySet()) {
			String receiverName = divertToNames.get(diverterName);
			if (basinModel.connectDiversion(diverterName, receiverName, strictValidation) == 0) {
				// everything is working fine; just continue
			} else {
				// report error as unable to resolve reference
				Object[] args = new Object[2];
				args[0] = diverterName;
				args[1] = receiverName;
				ErrorProcessor.notifyError(11058, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			}
		}
		divertToNames.clear();
		basinModel.finalizeComponents();
	}

	/**
	 * Looks up the unit by the header's value. If no unit is found, only the header is consumed
	 * and readBasinFile reports the rest.
	 */
	private void readSoilMoistureUnit() {
		BasinHandlerParent parent = ProjectDataRegistry.getBasinStore().getUnit(currentEntry.value);
		currentEntry.used = true;
		if (parent != null) {
			parent.load(entries);
		}
	}
	
	/**
	 * Chooses the discretization for files saved before 4.7. The order is the subbasin's own
	 * GridRegionName, then the basin-wide name, then the GridCellFile, and otherwise a None
	 * discretization at the data source path. If a region name is given but its file is unknown or
	 * missing, the result is None and there is no fall back to the grid cell file.
	 */
	private Discretization resolveBasinDataSet() {
		Discretization discretization;
		Optional<ParsedLine> line = entries.stream().filter(e -> e.key.equalsIgnoreCase("GridRegionName")).findAny();
		String path = BasinFileLocator.getDataSourceFile(basinModel).toString();
		if (line.isPresent()) {
			String regionalGridPath = loadGridRegionFiles().get(line.get().getValue());
			if (regionalGridPath != null && Files.exists(Paths.get(regionalGridPath))) {
				discretization = FileDiscretization.builder().setPath(regionalGridPath).build();
			} else {
				discretization = NoneDiscretization.fromPath(path);
			}
			// Only the subbasin-level GridRegionName record is consumed here; the basin-wide one
			// was consumed earlier.
			line.get().setUsed(true);
		} else if (gridRegionName != null && !gridRegionName.isEmpty()) {
			// The region file is parsed again for every subbasin that needs it.
			String regionalGridPath = loadGridRegionFiles().get(gridRegionName);
			if (regionalGridPath != null && Files.exists(Paths.get(regionalGridPath))) {
				discretization = FileDiscretization.builder().setPath(regionalGridPath).build();
			} else {
				discretization = NoneDiscretization.fromPath(path);
			}
		} else if (gridCellFilePath != null && Files.exists(Paths.get(gridCellFilePath))) {
			discretization = FileDiscretization.builder().setPath(gridCellFilePath).build();
		} else {
			discretization = NoneDiscretization.fromPath(path);
		}
		return discretization;
	}

	/**
	 * Builds a region-name to file-path map from the project directory's .regn file. The file name
	 * is the project name with whitespace turned into underscores, so a project named Upper Creek
	 * reads Upper_Creek.regn. If that file does not exist, the map is empty.
	 */
	private Map<String, String> loadGridRegionFiles() {
		Map<String, String> gridRegions = new HashMap<>();
		Project project = ProjectDataRegistry.getProject();
		String directory = project.projectDirectory();
		String fileName = project.name().replaceAll("\\s", "_");
		String gridRegionFile = directory + File.separator + fileName + ".regn";
		if (Files.exists(Paths.get(gridRegionFile))) {
			try (Scanner scanner = new Scanner(Paths.get(gridRegionFile))) {
				String currentGridRegion = null;
				while (scanner.hasNext()) {
					String line = scanner.nextLine();
					// Grid Region: and End: are matched before trimming, so they must start the
					// line. File Name: is matched after trimming and may be indented.
					if (line.startsWith("Grid Region:")) {
						// A split limit of 2 keeps any later colons in the value.
						currentGridRegion = line.split(":", 2)[1].trim();
					}
					if (line.startsWith("End:")) {
						currentGridRegion = null;
					}
					line = line.trim();
					if (currentGridRegion != null && line.startsWith("File Name:")) {
						String path = line.split(":", 2)[1].trim();
						path = FilePaths.normalizeSeparators(path);
						Path listedPath = Paths.get(path);
						Path filePath;
						// Relative paths resolve against the project directory.
						if (!listedPath.isAbsolute()) {
							filePath = Paths.get(directory).resolve(listedPath);
						} else {
							filePath = listedPath;
						}
						// Only existing files are added. A region listed twice keeps its last
						// existing file.
						if (Files.exists(filePath)) {
							gridRegions.put(currentGridRegion, filePath.toString());
							continue;
						}
						log.warning(() -> "File " + filePath + " does not exist.");
					}
				}
			} catch (IOException e) {
				// On an I/O error, the regions gathered so far are still returned.
				log.log(Level.SEVERE, e, e::getMessage);
			}
		}
		return gridRegions;
	}

}
