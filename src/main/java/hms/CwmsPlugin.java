/*
 * Exposes the HMS engine to a CWMS client through a single object whose methods mostly return 0
 * for success and -1 for failure, or an empty result when nothing applies. Nearly every call
 * starts from the engine's current project, reached through Hms.hmsEngine(), and many basin calls
 * also use the current basin kept in ProjectDataRegistry. The met model opened by openMetModel is
 * held in the metProxy field, and later met setters and getters act on it until closeMetModel
 * clears it, so openProject and then openMetModel or openBasinModel must come before those calls.
 * Forecast alternatives are mirrored to the client through a holder that rebuilds one watcher per
 * alternative whenever the forecast manager changes. A forecast compute passes its percent
 * complete and messages to the caller's RmiProgress while it runs.
 */
package hms;

import hec.csinterface.RmiProgress;
import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.HecTime;
import hec.heclib.util.HecTimeArray;
import hec.heclib.util.doubleArrayContainer;
import hec.heclib.util.intArrayContainer;
import hec.io.TimeSeriesContainer;

import hms.cache.ForecastRunManager;
import hms.cache.SimulationResult;
import hms.cache.SubbasinElement;
import hms.model.ModelParameter;
import hms.model.Parameter;
import hms.model.Project;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinZone;
import hms.model.basin.RouteMethod;
import hms.model.basin.Subbasin;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.b.BlendMethodType;
import hms.model.basin.loss.DeficitConstantMethod;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.recession.BoundedRecession;
import hms.model.basin.recession.RecessionBaseflow;
import hms.model.basin.routing.MuskingumRoute;
import hms.model.basin.snow.ParameterName;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.TransformMethod;
import hms.model.blend.AdjustmentType;
import hms.model.blend.BlendingElement;
import hms.model.blend.Forecast;
import hms.model.blend.ForecastManager;
import hms.model.blend.ForecastObserver;
import hms.model.data.DataSeriesModel;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.GageReference;
import hms.model.data.HmsTimeSeries;
import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.met.MetComponent2;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.SubbasinMet;
import hms.model.met.energybudget.GriddedTemperatureIndex;
import hms.model.met.energybudget.SnowmeltMethod;
import hms.model.met.energybudget.TemperatureIndexMethod;
import hms.model.met.energybudget.TemperatureIndexModel;
import hms.model.met.gridded.GriddedPrecipComponent;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.met.gridded.SpecifiedAveragePrecip;
import hms.model.project.AnalysisObserverBase;
import hms.model.project.AnalysisRunner;
import hms.model.project.Control;
import hms.model.project.ElementType;
import hms.model.project.RunProject;
import hms.util.FileUtil;
import hms.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

import wcds.hfp.HfpHmsChangeListener;
import wcds.hfp.model.BlendLocation;
import wcds.hfp.model.HfpAlternativeDataContainer;
import wcds.hfp.model.HfpBasinElement;
import wcds.hfp.model.HfpReach;
import wcds.hfp.model.HfpSubbasin;
import wcds.hms.server.CwmsHmsMode;

/**
 * Main control object for the CWMS plugin for HMS.
 */
public class CwmsPlugin {
	///////////////////////////////////////////////////////////////////
	// Fields
	///////////////////////////////////////////////////////////////////

	/**
	 * Progress callback of the forecast compute in progress.
	 */
	private RmiProgress progress;

	/**
	 * Manages forecast alternatives and compute coordination with HMS.
	 */
	private ForecastManagerHolder forecastManagerHolder;

	/**
	 * Interface to a change listener, loosely coupling CWMS and HMS change events.
	 */
	private HfpHmsChangeListener changeListener;

	/**
	 * Flag indicating Forecast Alternative add event in progress from plugin API.
	 */
	private boolean addingForecast = false;

	/**
	 * Flag indicating Forecast Alternative delete event in progress from plugin API.
	 */
	private boolean deletingForecast = false;

	/**
	 * Flag indicating Forecast Alternative compute event in progress from plugin API.
	 */
	private boolean computing = false;

	/**
	 * Flag indicating Forecast Alternative update event in progress from plugin API.
	 */
	private boolean updatingForecast = false;

	/**
	 * Flag indicating the plugin is closing: change notifications are no longer sent.
	 */
	private boolean closing = false;

	/**
	 * MetProxy object stored here between calls from plugin API for updating current Met.
	 */
	private hms.model.met.MetProxy metProxy;

	/**
	 * One watcher per forecast alternative of the open project's forecast manager. The list is
	 * null until the first successful openProject, and is then rebuilt in place by
	 * loadAlternativeWatchers whenever a project opens or the holder reports an added, replaced or
	 * removed alternative.
	 */
	private List<ForecastAlternativeWatcher> alternativeWatchers;

	///////////////////////////////////////////////////////////////////
	// Constructors and Initialization 
	///////////////////////////////////////////////////////////////////

	/**
	 * Constructor instantiates a new plugin object and initializes the HMS engine.
	 */
	public CwmsPlugin ()
	{
		super();
		// The engine is started here, before any API method runs, because every method below
		// reaches the project through the static Hms.hmsEngine() accessor.
		this.initHms();
	}
	
	/**
	 * Initialize the HMS engine.
	 */
	private void initHms() {
		// The created Hms object is not stored; the engine is reached afterwards only through
		// Hms.hmsEngine() and Hms.hmsDialogManager().
		new Hms(true, true);
	}
	
	/**
	 * Close the CWMS plugin.
	 */
	public void close() {
		// The flag is raised before the engine closes, so isClosing already reports true to
		// collaborators while the shutdown is in progress.
		closing = true;
		Hms.hmsEngine().close();
	}

	/**
	 * Package-visible, so that watchers and holders built with this plugin can check whether the
	 * plugin is shutting down.
	 */
	final boolean isClosing() {
		return closing;
	}
	
	///////////////////////////////////////////////////////////////////
	// HMS Change Listener Interface
	///////////////////////////////////////////////////////////////////
	
	/**
	 * Implement HFP interface through which HMS change notifications
	 * are passed along to plugin clients. 
	 * @param l Concrete implementation of abstract class HfpHmsChangeListener
	 */
	public void setChangeListener (HfpHmsChangeListener l) {
		// A later call replaces any earlier listener; collaborators read the current one through
		// getChangeListener.
		changeListener = l;
	}
	
	/**
	 * @return changeListener Abstract implementation controlled by plugin clients.
	 */
	final HfpHmsChangeListener getChangeListener() {
		return changeListener;
	}
	
	///////////////////////////////////////////////////////////////////
	// API Methods
	///////////////////////////////////////////////////////////////////

	public String[] getHmsVersionInfo()
	{
		// The labels are padded with spaces so that the colons line up when the three strings are
		// printed one per line.
		String[] result = new String[] {
			"HMS Version: " + HmsVersion.getFullVersion(),
			"      Build: " + HmsVersion.getRevisionNumber(),
			"       Time: " + HmsVersion.getBuildDate()
		};
		return result;
	}

	/**
	 * Opens the named project in the engine and returns -1 only when the engine gives back no
	 * project; a project that opens always leads to a rebuild of the alternative watchers.
	 */
	public int openProject (String projectName, String projectDirectory, String projectDssFile)
	{
		int result = 0;
		// An empty unit system string is handed to the engine rather than a named system.
		String unitSystem = "";
		HashMap<String,String> dssFilePaths = new HashMap<String,String>();
		// The map holds a single entry, keyed by "*", that points at the project DSS file given by
		// the caller.
		dssFilePaths.put("*", projectDssFile);
		String path = projectDirectory;
		try
		{
			File file = new File(projectDirectory);
			// The canonical form resolves relative parts of the directory; if that fails with an
			// IOException, path keeps the directory string exactly as passed in.
			path = file.getCanonicalPath();
		}
		catch(IOException ioe)
		{
			// do nothing
		}

		Project project = Hms.hmsEngine().openProject(projectName, path, unitSystem, dssFilePaths);
		if(null ==project)
		{
			result = -1;
		}
		else
		{
			ForecastManager fm = project.getForecastManager();
			// The first open creates the holder. Opening again with the same forecast manager
			// keeps the existing holder, so no duplicate listener is attached.
			if(null == forecastManagerHolder)
			{
				forecastManagerHolder = new ForecastManagerHolder(project.getForecastManager(), this);
			}
			else if(!fm.equals(forecastManagerHolder.getForecastManager()))
			{
				// The old holder is disposed before being replaced, so it stops reloading watchers
				// for a forecast manager that is no longer current.
				forecastManagerHolder.dispose();
				forecastManagerHolder = new ForecastManagerHolder(project.getForecastManager(), this);
			}
			// Watchers are rebuilt on every successful open, even when the holder was kept, so
			// they match the manager's forecasts as they stand now.
			loadAlternativeWatchers(fm);
		}
		return result;
	}

	/**
	 * Replaces the watchers with one watcher per forecast alternative, so that
	 * alternative changes are passed along to plugin clients.
	 * 
	 * @param fm Forecast manager whose alternatives are watched
	 */
	private void loadAlternativeWatchers(ForecastManager fm) {
		// The first call creates the list. Later calls reuse the same list object after disposing
		// and removing every watcher it holds.
		if (alternativeWatchers == null) {
			alternativeWatchers = new ArrayList<ForecastAlternativeWatcher>();
		} else {
			// Iteration runs over a copy, so any change dispose makes to alternativeWatchers
			// cannot break the loop with a ConcurrentModificationException.
			List<ForecastAlternativeWatcher> watchers = new ArrayList<ForecastAlternativeWatcher>(alternativeWatchers);
			for (ForecastAlternativeWatcher watcher : watchers) {
				watcher.dispose();
			}
			alternativeWatchers.clear();
		}
		// One new watcher is added for each forecast, in the order the manager returns them.
		for (Forecast f : fm.getForecasts()) {
			ForecastAlternativeWatcher watcher = new ForecastAlternativeWatcher(f, this);
			alternativeWatchers.add(watcher);
		}
	}

	public int saveProject ()
	{
		int result = 0;

		// The project's saveAll code is returned unchanged; -1 is returned only when no project is
		// open.
		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			result = -1;
		}
		else
		{
			result = project.saveAll();
		}
		return result;
	}
	
	public int closeProject ()
	{
		int result = 0;

		// The engine is asked to close its project and 0 is returned whether or not a project was
		// open.
		Hms.hmsEngine().closeProject();

		return result;
	}
	
	public int setProjectDssFilePath(String filePath)
	{
		int result = -1;
		
		Project project = Hms.hmsEngine().project();
		if (project != null) {
			// Only the project's DSS file name changes; gage and grid entries keep their own file
			// names.
			project.setProjectDSSFileName(filePath);
			result = 0;
		}
		
		return result;
	}
	
	public int setGageDssFilePath(String filePath)
	{
		int result = -1;

		Project project = Hms.hmsEngine().project();
		if (project != null)
		{
			// Every gage entry of every gage type is pointed at the same file. Only the file name
			// changes here; the entry type is left as it was.
			for (DataEntry gageEntry : ProjectDataRegistry.getGageManager().getGageEntries())
			{
				gageEntry.setDssFileName(filePath);
			}
			result = 0;
		}
		
		return result;
	}

	/**
	 * Points the precipitation data, and the temperature or snow data where present, of the open
	 * met model at one DSS file. The result stays -1 unless the precipitation method or the snow
	 * method is one of the handled kinds, and either part can set it to 0 on its own.
	 */
	public int setPrecipDssFilePath(String filePath)
	{
		int result = -1;

		if(null == metProxy)
		{
			result = -1;
		}
		else
		{
			MetModel metModel = metProxy.getMetModel();
			if(null == metModel)
			{
				// The proxy is released before returning so that the model reference taken by
				// getMetModel is not left held.
				metProxy.release();
				result = -1;
			}
			else
			{
				PrecipMethodType precipMethod = metModel.getPrecipMethodType();
				if (precipMethod.equals(PrecipMethodType.GRIDDED_PRECIP))
				{
					// For gridded precipitation only the one PRECIPITATION grid named by the
					// component is updated; its entry type is not changed.
					GriddedPrecipComponent griddedPrecip = (GriddedPrecipComponent) metModel.getPrecipComponent();
					String gridName = griddedPrecip.getGridName();
					CropGrid grid = ProjectDataRegistry.getGridManager().getGrid(gridName, DataType.PRECIPITATION);
					grid.setDssFileName(filePath);
					result = 0;
				}
				else if (precipMethod.equals(PrecipMethodType.INVERSE_DISTANCE) || precipMethod.equals(PrecipMethodType.WEIGHTED_GAGES))
				{
					// Each gage used by the model is switched to an external DSS entry before its
					// file name is set. Gages with no entry are skipped.
					for (DataSeriesModel pdGage : metModel.getGageContainer().getGages()) {
						DataEntry gageEntry = pdGage.getGageEntry();
						if (null != gageEntry) {
							gageEntry.setEntryType(EntryType.EXTERNAL_DSS);
							gageEntry.setDssFileName(filePath);
						}
					}
					result = 0;
				}
				else if (precipMethod.equals(PrecipMethodType.SPECIFIED_AVERAGE))
				{
					List<MetComponent2> metComponents = metModel.getPrecipSeries();
					for (MetComponent2 m : metComponents)
					{
						// Every precipitation series is cast to SpecifiedAveragePrecip, and its
						// gage is looked up by name among the precipitation gages. Names with no
						// registered gage are skipped.
						SpecifiedAveragePrecip specPrecip = (SpecifiedAveragePrecip) m;
						String gageName = specPrecip.getGage();
						DataEntry gage = ProjectDataRegistry.getGageManager().getGage(gageName, GageType.PRECIP_GAGE);
						if (gage != null)
						{
							gage.setEntryType(EntryType.EXTERNAL_DSS);
							gage.setDssFileName(filePath);
						}
					}
					result = 0;
				}
			
				// The snow method is checked whether or not the precipitation method matched, so a
				// met model with an unhandled precipitation method can still return 0 through its
				// snow data.
				SnowMethod snowMethod = metModel.getSnowMethod();
				if (snowMethod.equals(SnowMethod.GRIDDED_TEMPERATURE_INDEX))
				{
					GriddedTemperatureIndex griddedMethod = (GriddedTemperatureIndex) metModel.getSnowmeltMethod();
					// These six grid types make up the gridded temperature index data. A type
					// whose grid is not registered is skipped, and the others are still updated.
					List<DataType> gridTypes = List.of(DataType.TEMPERATURE,
							DataType.COLD_CONTENT,
							DataType.COLD_CONTENT_ATI,
							DataType.LIQUID_WATER_CONTENT,
							DataType.MELT_RATE_ATI,
							DataType.SNOW_WATER_EQUIVALENT);
					gridTypes.forEach(type -> {
							String gridName = griddedMethod.getGridName(type);
							CropGrid grid = ProjectDataRegistry.getGridManager().getGrid(gridName, type);
							if (grid != null) {
								grid.setDssFileName(filePath);
							}
					});
					result = 0;
				}
				else if (snowMethod.equals(SnowMethod.TEMPERATURE_INDEX))
				{
					TemperatureIndexMethod tempIndexMethod = (TemperatureIndexMethod) metModel.getSnowmeltMethod();
					List<SubbasinMet> subbasins = tempIndexMethod.getSubbasins();
					for (SubbasinMet sb : subbasins)
					{
						// Only subbasins whose snow component is a TemperatureIndexModel are
						// touched. Their temperature gages get the new file name but keep their
						// current entry type.
						if (sb.getSnowComponent() instanceof TemperatureIndexModel)
						{
							TemperatureIndexModel tim = (TemperatureIndexModel) sb.getSnowComponent();
							String gageName = tim.getGageName();
							DataEntry gage = ProjectDataRegistry.getGageManager().getGage(gageName, GageType.TEMPERATURE_GAGE);
							if (gage != null)
							{
								gage.setDssFileName(filePath);
							}
						}
					}
					result = 0;
				}
			
				// This single release matches the getMetModel call above and runs on every path
				// through the method branches.
				metProxy.release();
			}
		}
		
		return result;
	}

	/**
	 * Only a gridded precipitation component has a grid name to set. For any other precipitation
	 * method the proxy is released and -1 is returned.
	 */
	public int setPrecipGridName(String gridName)
	{
		int result = -1;

		if(null == metProxy)
		{
			result = -1;
		}
		else
		{
			MetModel metModel = metProxy.getMetModel();
			if(null == metModel)
			{
				metProxy.release();
				result = -1;
			}
			else
			{
				PrecipMethodType precipMethod = metModel.getPrecipMethodType();
				if (precipMethod.equals(PrecipMethodType.GRIDDED_PRECIP))
				{
					GriddedPrecipComponent griddedPrecip = (GriddedPrecipComponent) metModel.getPrecipComponent();
					griddedPrecip.setGridName(gridName);
					result = 0;
				}
				metProxy.release();
			}
		}
		return result;
	}

	/**
	 * Only the gridded temperature index snow method takes a temperature grid name. For any other
	 * snow method the result is -1.
	 */
	public int setTemperatureGridName(String gridName)
	{
		int result = -1;

		if(null == metProxy)
		{
			result = -1;
		}
		else
		{
			MetModel metModel = metProxy.getMetModel();
			if(null == metModel)
			{
				metProxy.release();
				result = -1;
			}
			else
			{
				SnowMethod snowMethod = metModel.getSnowMethod();
				if (snowMethod.equals(SnowMethod.GRIDDED_TEMPERATURE_INDEX))
				{
					GriddedTemperatureIndex griddedMethod = (GriddedTemperatureIndex) metModel.getSnowmeltMethod();
					griddedMethod.setTemperatureGridName(gridName);
					result = 0;
				}
				metProxy.release();
			}
		}
		return result;
	}

	public int openMetModel (String name)
	{
		int result = 0;

		// The previous proxy is dropped first and is not saved, so with no project open the field
		// stays null and every later met call returns -1.
		metProxy = null;
		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			result = -1;
		}
		else
		{
			// The result is 0 whenever a project is open, even if no met model has this name and
			// the field ends up null.
			metProxy = project.getMetProxy(name);
		}
		return result;
	}
	
	/**
	 * Adds the basin name to the open met model and returns -1 only when no met model is open or
	 * it cannot be loaded.
	 */
	public int addBasinNameToMetModel(String basinName)
	{
		int result = 0;

		if(null == metProxy)
		{
			result = -1;
		}
		else
		{
			MetModel metModel = metProxy.getMetModel();
			if(null == metModel)
			{
				metProxy.release();
				result = -1;
			}
			else
			{
				metModel.addBasinName(basinName);
				metProxy.release();
			}
		}
		return result;
	}
	
	/**
	 * Copies a met model under a new name. When no model has the old name, nothing is copied and 0
	 * is still returned.
	 */
	public int copyMetModel(String oldMetName, String newMetName)
	{
		int result = 0;
		
		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			result = -1;
		}
		else
		{
			MetProxy oldProxy = project.getMetProxy(oldMetName);
			if (oldProxy != null)
			{
				project.copyMet(oldProxy, newMetName, false);
			}
		}
		return result;
	}
	
	public int setPrecipMethod (String methodName)
	{
		int result = 0;

		if(null == metProxy)
		{
			result = -1;
		}
		else
		{
			MetModel metModel = metProxy.getMetModel();
			if(null == metModel)
			{
				metProxy.release();
				result = -1;
			}
			else
			{
				// The method name is resolved with PrecipMethodType.fromName, and a null from
				// setPrecipMethod is reported as -1.
				if(null == metModel.setPrecipMethod(PrecipMethodType.fromName(methodName)))
				{
					result = -1;
				}
				metProxy.release();
			}
		}
		return result;
	}
	
	public String getPrecipMethod()
	{
		// The string of UNDEFINED_PRECIP is returned when no met model is open or it cannot be
		// loaded.
		String result = PrecipMethodType.UNDEFINED_PRECIP.toString();

		if(null != metProxy)
		{
			MetModel metModel = metProxy.getMetModel();
			if(null != metModel)
			{
				result = metModel.getPrecipMethod().toString();
			}
			// The release runs even when getMetModel gave back null.
			metProxy.release();
		}
		return result;
	}
	
	public String getSnowMethod()
	{
		// As in getPrecipMethod, the UNDEFINED snow method string is the fallback when no model is
		// available.
		String result = SnowMethod.UNDEFINED.toString();

		if(null != metProxy)
		{
			MetModel metModel = metProxy.getMetModel();
			if(null != metModel)
			{
				result = metModel.getSnowMethod().toString();
			}
			metProxy.release();
		}
		return result;
	}
	
	public int saveMetModel()
	{
		int result = 0;

		if(null != metProxy)
		{
			// The proxy's own save code is returned. With no met model open there is nothing to
			// save, and the result is 0.
			result = metProxy.save();
		}
		return result;
	}

	public int addPrecipGage(String gageName, String filePath, String gagePath)
	{
		int result = 0;
		
		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			result = -1;
		}
		else
		{
			// The gage is created only if no precipitation gage with this name exists. An existing
			// gage keeps its name but gets the new file and path.
			DataEntry gageEntry = ProjectDataRegistry.getGageManager().getGage(gageName, GageType.PRECIP_GAGE);
			if (gageEntry == null)
			{
				ProjectDataRegistry.getGageManager().addGage(gageName, "", GageType.PRECIP_GAGE);
				// The gage is fetched again after addGage because the code takes the new entry
				// from the manager rather than from addGage.
				gageEntry = ProjectDataRegistry.getGageManager().getGage(gageName, GageType.PRECIP_GAGE); 
			}
			if (gageEntry != null)
			{
				// The entry becomes an external DSS entry and is given both the file and the path
				// within it. Changing the entry type alone would leave the gage without its data
				// source.
				gageEntry.setEntryType(EntryType.EXTERNAL_DSS);
				gageEntry.setDssFileName(filePath);
				gageEntry.setRelativePath(gagePath);
			}
			else
			{
				result = -1;
			}
		}
		
		return result;
	}

	public int addPairedData(String dataType, String name,
			String dssFilePath, String gagePath)
	{
		int result = 0;

		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			result = -1;
		}
		else
		{
			// Unknown type names resolve to UNKNOWN_PD and are rejected with -1 before the paired
			// data manager is touched.
			PairedDataType type = PairedDataType.fromString(dataType);
			if(type.equals(PairedDataType.UNKNOWN_PD))
			{
				result = -1;
			}
			else
			{
				PairedDataContainer2 container = ProjectDataRegistry.getPairedDataManager();
				PairedData data = container.getData(name, type);
				if (data == null)
				{
					// Missing data is created with this name and type. An existing item of the
					// same name and type is reused and overwritten, so repeated calls do not add
					// duplicates.
					data = container.addData(name, "", type);
				}
				if (data != null)
				{
					// The item is enabled, loaded from the DSS file, and then given the record
					// path through readFrom.
					data.setEnabled(true);
					data.loadData(dssFilePath, false, false);
					data.readFrom(gagePath, false);
				}
				else
				{
					result = -1;
				}
			}
		}
		return result;
	}
	
	/**
	 * Stores a paired data table from the given arrays. Unlike addPairedData, the item is left
	 * disabled, and the description string goes to readFrom.
	 */
	public int addPairedDataTable(String dataType,String name, String description,
			double[] xTable, double[] yTable, String xUnit, String yUnit)
	{
		int result = 0;

		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			result = -1;
		}
		else
		{
			PairedDataType type = PairedDataType.fromString(dataType);
			if(type.equals(PairedDataType.UNKNOWN_PD))
			{
				result = -1;
			}
			else
			{
				PairedDataContainer2 container = ProjectDataRegistry.getPairedDataManager();
				PairedData data = container.getData(name, type);
				if (data == null)
				{
					data = container.addData(name, "", type);
				}
				if (data != null)
				{
					data.setEnabled(false);
					data.readFrom(description, false);
					// Units and values are written only when the item is a DataObserver. Any other
					// paired data kind keeps its old values, and the call still returns 0.
					if (data instanceof DataObserver)
					{
						DataObserver observer = (DataObserver) data;
						HecDoubleArray xArray = new HecDoubleArray(xTable);
						HecDoubleArray yArray = new HecDoubleArray(yTable);
						observer.setUnits(xUnit, yUnit, false);
						observer.setValues(xArray, yArray);
					}
				}
				else
				{
					result = -1;
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns xArray, yArray, xUnits, yUnits, Description and UnitSystem for a paired data item.
	 * The map is empty when no project is open, the type is unknown, the item is missing, or it is
	 * not a DataObserver.
	 */
	public Map<String,Object> getPairedData (String dataType, String name)
	{
		Map<String,Object> result = new HashMap<String, Object>();

		Project project = Hms.hmsEngine().project();
		if(null != project)
		{
			PairedDataType type = PairedDataType.fromString(dataType);
			if(!type.equals(PairedDataType.UNKNOWN_PD))
			{
				PairedDataContainer2 container = ProjectDataRegistry.getPairedDataManager();
				PairedData data = container.getData(name, type);
				if(null != data)
				{
					if (data instanceof DataObserver)
					{
						DataObserver observer = (DataObserver) data;
						HecDoubleArray xArray = new HecDoubleArray();
						HecDoubleArray yArray = new HecDoubleArray();
						observer.getValues(xArray,yArray);
						result.put("xArray", xArray.getDoubleArray());
						result.put("yArray", yArray.getDoubleArray());
						result.put("xUnits", observer.getXUnits());
						result.put("yUnits", observer.getYUnits());
						result.put("Description", observer.getDescription());
						// The unit system is taken from the x units alone.
						result.put("UnitSystem", HecDataConversion.getUnitSystem(observer.getXUnits()));
					}
				}
			}
		}
		return result;
	}

	/**
	 * Stores an annual pattern from parallel time and value arrays. Only data that is an
	 * AnnualPatternData receives the values; any other kind of the requested type is left
	 * unchanged, and the result is still 0.
	 */
	public int addAnnualPattern(String dataType,String name,
			String description, int[] timeArray, double[] valueArray, String units)
	{
		int result = 0;

		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			result = -1;
		}
		else
		{
			PairedDataType type = PairedDataType.fromString(dataType);
			if(type.equals(PairedDataType.UNKNOWN_PD))
			{
				result = -1;
			}
			else
			{
				PairedDataContainer2 container = ProjectDataRegistry.getPairedDataManager();
				PairedData data = container.getData(name, type);
				if (data == null)
				{
					data = container.addData(name, "", type);
				}
				if (data != null)
				{
					if (data instanceof AnnualPatternData)
					{
						AnnualPatternData observer = (AnnualPatternData) data;
						observer.setEnabled(false);
						HecTimeArray aTimeArray = new HecTimeArray();
						// The int times are copied into an HecTimeArray, and the values are
						// wrapped in an HecDoubleArray, before both go to the pattern together
						// with its units.
						aTimeArray.set(timeArray);
						HecDoubleArray aValueArray = new HecDoubleArray(valueArray);
						observer.setUnits(units, false);
						observer.setValues(aTimeArray, aValueArray);
					}
				}
				else
				{
					result = -1;
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns TimeArray, ValueArray, Units, Description and UnitSystem for an annual pattern, or
	 * an empty map when any lookup fails or the data is not an AnnualPatternData.
	 */
	public Map<String,Object> getAnnualPatternData (String dataType, String name)
	{
		Map<String,Object> result = new HashMap<String, Object>();

		Project project = Hms.hmsEngine().project();
		if(null != project)
		{
			PairedDataType type = PairedDataType.fromString(dataType);
			if(!type.equals(PairedDataType.UNKNOWN_PD))
			{
				PairedDataContainer2 container = ProjectDataRegistry.getPairedDataManager();
				PairedData data = container.getData(name, type);
				if(null != data)
				{
					if (data instanceof AnnualPatternData)
					{
						AnnualPatternData patternData = (AnnualPatternData) data;
						// The times and values are read into container objects whose array fields
						// are then put straight into the map.
						intArrayContainer timeArray = new intArrayContainer();
						patternData.getTimes(timeArray);
						result.put("TimeArray", timeArray.array);
						doubleArrayContainer values = new doubleArrayContainer();
						patternData.getValues(values);
						result.put("ValueArray", values.array);
						result.put("Units", patternData.getUnits());
						result.put("Description", patternData.getDescription());
						result.put("UnitSystem", HecDataConversion.getUnitSystem(patternData.getUnits()));
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Used to add gridded data.
	 * 
	 * @param dataType String naming the grid data type
	 * @param name     String with the name of the grid
	 * @param dssFile  String with filepath to the DSS file containing the grid
	 * @param dssPath  String with the DSS pathname of the grid
	 * @return int return code
	 */
	public int addGrid(String dataType, String name, String dssFile, String dssPath)
	{
		int result = 0;
		Project project = Hms.hmsEngine().project();
		if (null == project)
		{
			result = -1;
		}
		else
		{
			// The data type name is resolved with DataType.fromString, and the UNKNOWN result is
			// rejected with -1.
			DataType type = DataType.fromString(dataType);
			if (type.equals(DataType.UNKNOWN))
			{
				result = -1;
			}
			else
			{
				// An existing grid of this name and type is reused, so a repeated call overwrites
				// its file and pathname instead of adding a second grid.
				CropGrid grid = ProjectDataRegistry.getGridManager().getOrCreateGrid(name, type);
				grid.setDssFileName(dssFile);
				grid.setDssPathname(dssPath);
			}
		}
		return result;
	}

	/**
	 * Used to get a description of a grid
	 * 
	 * @param dataType String naming the grid data type
	 * @param name     String with the name of the grid
	 * @return Map with definition, including keys 'DSSFileName', 'Pathname' and
	 *         'Description'
	 */
	public Map<String, String> getGridDefinition(String dataType, String name)
	{
		// The map stays empty when no project is open, the type name is unknown, or no grid of
		// that name and type exists.
		Map<String, String> result = new HashMap<String, String>();
		Project project = Hms.hmsEngine().project();
		if (null != project)
		{
			DataType type = DataType.fromString(dataType);
			if (type.equals(DataType.UNKNOWN))
			{
				// Already returns empty Map
			}
			else
			{
				CropGrid grid = ProjectDataRegistry.getGridManager().getGrid(name, type);
				if (grid != null)
				{
					result.put("Description", grid.getDescription());
					// Both the file name and the pathname come from the grid's DSS descriptor.
					result.put("DSSFileName", grid.getDssDescriptor().getFileName());
					result.put("Pathname", grid.getDssDescriptor().getPathname());
				}
			}
		}
		return result;
	}

	/**
	 * @return Interface is launched (true or false)
	 */
	public boolean launchInterface ()
	{
		// The engine's launchInterface is called with false, and its result is returned as is.
		return Hms.launchInterface(false);
	}

	/**
	 *
	 * @param mode Desired interface (dialog) to launch
	 * @return Interface is launched (true or false)
	 */
	public boolean launchInterface (CwmsHmsMode mode)
	{
		// Each launcher is queued on the Swing event thread with invokeLater, so this method
		// returns before any dialog appears, and it returns true for every mode. The current
		// project, which may be null, is handed to the launcher.
		boolean result = true;

		if (result)
		{
			Project project = Hms.hmsEngine().project();
			switch (mode)
			{
				case FORECAST_MANAGER :
				{
					SwingUtilities.invokeLater(new ForecastManagerLauncher(this, project));
					break;
				}
				case CURRENT_FORECAST :
				{
					SwingUtilities.invokeLater(new CurrentForecastLauncher(this, project));
					break;
				}
				case CURRENT_ZONE_CONFIGURATION :
				// The current zone configuration mode and the zone configuration manager mode both
				// open the same launcher.
				case ZONE_CONFIG_MANAGER :
				{
					SwingUtilities.invokeLater(new ZoneConfigLauncher(this, project));
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Used to set the current Basin model based upon basin model name. 
	 * 
	 * @param basinModelname String with basin model name
	 * @return int return code
	 */
	public int openBasinModel(String basinModelname)
	{
		int result;
		Project project = Hms.hmsEngine().project();
		if (null == project)
		{
			result = -1;
		}
		else
		{
			// The proxy may be null when no basin model has this name. Success is decided by
			// reading the current basin back from the registry, not by checking the proxy.
			BasinModel3 basinModel = project.getBasinProxy(basinModelname);

			ProjectDataRegistry.setCurrentBasin(basinModel, CwmsPlugin.class);

			if (null == ProjectDataRegistry.getCurrentBasin())
			{
				result = -1;
			}
			else
			{
				result = 0;
			}
		}
		return result;
	}
	
	/**
	 * Closes the current basin model when there is one, and returns 0 whether or not a basin was
	 * open; -1 means only that no project is open.
	 */
	public int closeBasinModel(boolean saveFlag)
	{
		int result = 0;
		
		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			result = -1;
		}
		else
		{
			BasinModel3 basinModel = ProjectDataRegistry.getCurrentBasin();
			if (basinModel != null)
			{
				basinModel.close(false);
			}
		}
		
		return result;
	}
	
	public int closeMetModel(boolean saveFlag)
	{
		int result = 0;

		// The open met model is saved and the field is then cleared even if the save fails, and
		// the save code is returned. With nothing open the result is 0.
		if(null != metProxy)
		{
			result = metProxy.save();
		}
		metProxy = null;
		return result;
	}
	
	public int createControl (String controlName, HecTime startTime,
			HecTime endTime, int timeInterval)
	{
		int result = 0;

		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			result = -1;
		}
		else
		{
			// An existing control with this name is reused; only a missing one is created.
			Control control = project.openControl(controlName);
			if(null == control)
			{
				// Create the control when it does not exist yet.
				control = project.createNewControl(controlName, "", true);
				// The project is saved right after a new control is created, before its times are
				// set.
				project.saveProject();
			}
			if(null == control)
			{
				result = -1;
			}
			else
			{
				// The start, end and interval overwrite whatever the control held, and saveControl
				// then writes them out.
				control.setStartTime(startTime);
				control.setEndTime(endTime);
				control.setTimeInterval(timeInterval);
				project.saveControl();
			}
		}
		return result;
	}
	
	public int createRun (String runName,
			String basinModelName, String metModelName, String controlName)
	{
		int result = 0;

		Project project = Hms.hmsEngine().project();
		if(null == project){
			result = -1;
		}
		else
		{
			// An existing run keeps its identity and has its three model names replaced, and the
			// result stays 0. A new run returns the code from addRun.
			RunProject run = project.getRunManager().getRun(runName);
			if(null == run)
			{
				RunProject newRun = new RunProject(runName);
				newRun.setBasinModelName(basinModelName, true);
				newRun.setMetModelName(metModelName, true);
				newRun.setControlName(controlName, true);
				result = project.getRunManager().addRun(newRun);
			}
			else
			{
				run.setBasinModelName(basinModelName, true);
				run.setMetModelName(metModelName, true);
				run.setControlName(controlName, true);
			}
			// The run log is saved whether the run was new or updated.
			project.saveRunLog();
		}
		return result;
	}
	
	/**
	 * Computes the current run for the named subbasins only, then reads each one's incremental
	 * precipitation series from the run results. Returns null when no project, current basin or
	 * usable current run exists.
	 */
	public List<TimeSeriesContainer> getHyetographs(
			List<String> subbasinList, String runName)
	{
		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return null;
		}

		BasinModel3 basinModel = ProjectDataRegistry.getCurrentBasin();
		if(null == basinModel)
		{
			return null;
		}
		BasinModel2 bm2 = basinModel.getModel();
		List<BasinElement2> subbasins = new ArrayList<BasinElement2>();
		int subCount = subbasinList.size();
		for(int i = 0; i < subCount; i++)
		{
			String name = subbasinList.get(i);
			// A name that refers to an element that is not a Subbasin throws ClassCastException
			// and is skipped. Names with no element are skipped too, so the output can be shorter
			// than the input list.
			try
			{
				BasinElement2 element = bm2.getElement(name);
				Subbasin subbasin = null;
				if(null != element)
				{
					subbasin = (Subbasin)element;
					subbasins.add(subbasin);
				}
			}
			catch(ClassCastException cce)
			{
				// do nothing
			}
		}

		MetModel metModel = metProxy.getMetModel();
		try
		{
			// Only a gridded met model is switched into hyetograph mode and given the basin's grid
			// cell file, joined onto the project directory.
			if (metModel.getPrecipMethodType() == PrecipMethodType.GRIDDED_PRECIP)
			{
				metModel.setComputingHyetographs(true);
				String dssFilePath = FileUtil.joinPath(DataUtil.getProjectDirectory(), bm2.getGridCellFileName());
				metModel.setGridCellFileName(dssFilePath);
			}
			
			boolean quiet = true;
			RunProject run = null;
			// If the registry's current run is not a RunProject, or if getCurrentRun throws
			// NullPointerException, the method returns null. The finally block still clears the
			// hyetograph flag.
			try {
				run = (RunProject) ProjectDataRegistry.getCurrentRun();
			} catch (ClassCastException e1) {
				return null;
			} catch (NullPointerException e) {
				return null;
			}
			// The compute runs under the current run's name, limited to the collected subbasins,
			// with quiet set to true.
			project.getRunManager().computeRunSelection(run.getName(), subbasins, quiet);
			project.saveRunLog();
		}
		finally
		{
			// The flag is cleared for every precipitation method and on every exit from the try
			// block, so a failed or abandoned compute cannot leave the met model in hyetograph
			// mode.
			metModel.setComputingHyetographs(false);
		}
		
		// Results are looked up by the runName argument, while the compute above used the current
		// run's name. One container per collected subbasin is filled, in the same order.
		List<TimeSeriesContainer> result = new ArrayList<TimeSeriesContainer>();
		int count = subbasins.size();
		for (int i = 0; i < count; i++)
		{
			// The run's compute has let go of its met components: the hyetograph is read from the
			// run's results.
			SubbasinElement subbasin = (SubbasinElement) ProjectDataRegistry.getRunResults()
					.getResult(runName, subbasins.get(i).getName(), false);
			HmsTimeSeries series = subbasin.getTimeSeries(SeriesType.of(SeriesKind.INCREMENTAL_PRECIP));
			TimeSeriesContainer tsc = new TimeSeriesContainer();
			series.read(tsc, true);
			result.add(tsc);
		}
		// The basin and met references taken earlier are released only once every series has been
		// read.
		basinModel.release();
		metProxy.release();

		return result;
	}
	
	/**
	 * Assigns a gage to one subbasin's specified average precipitation. Any other precipitation
	 * method gives -1, and the proxy is released in both cases.
	 */
	public int setSpecifiedHyetograph(String subbasinName, String gageName)
	{
		int result = 0;

		if(null == metProxy)
		{
			result = -1;
		}
		else
		{
			MetModel metModel = metProxy.getMetModel();
			if(null == metModel)
			{
				metProxy.release();
				return -1;
			}
			if (metModel.getPrecipMethodType() == PrecipMethodType.SPECIFIED_AVERAGE)
			{
				// The subbasin's precipitation component is assumed to be a SpecifiedAveragePrecip
				// once the method type has been checked.
				SpecifiedAveragePrecip precip = (SpecifiedAveragePrecip) metModel.getSubbasin(subbasinName).getPrecipComponent();
				precip.setGage(gageName);
			}
			else
			{
				result = -1;
			}
			metProxy.release();
		}
		return result;
	}

	/**
	 * Returns the subbasin's own area as a double, or 0 when no project, no current basin, or no
	 * element with this name exists.
	 */
	public double getSubbasinArea(String subbasinName)
	{
		double result = 0.;

		Project project = Hms.hmsEngine().project();
		if (null == project) {
			return result;
		}

		BasinModel3 basinModel = ProjectDataRegistry.getCurrentBasin();
		if(null != basinModel)
		{
			BasinModel2 bm2 = basinModel.getModel();
			// The element is cast to Subbasin, so this call is meant only for subbasin names;
			// getDrainageArea accepts any element.
			Subbasin subbasin = (Subbasin) bm2.getElement(subbasinName);
			if(null != subbasin)
			{
				result = subbasin.getArea().doubleValue();
			}
			basinModel.release();
		}
		return result;
	}
	
	public double getDrainageArea(String subbasinName)
	{
		double result = 0.;

		Project project = Hms.hmsEngine().project();
		if (null == project) {
			return result;
		}

		BasinModel3 basinModel = ProjectDataRegistry.getCurrentBasin();
		if(null != basinModel)
		{
			BasinModel2 bm2 = basinModel.getModel();
			BasinElement2 element = bm2.getElement(subbasinName);
			if(null != element)
			{
				// Drainage area is read from any element type, so it also works for elements
				// downstream of several subbasins.
				result = element.getDrainageArea().doubleValue();
			}
			basinModel.release();
		}
		return result;
	}

	/**
	 * Returns the grid names and parameter values of the gridded temperature index snow method,
	 * keyed by the fixed grid labels and the ParameterName keys. For any other snow method, or
	 * when no model can be loaded, the map is empty.
	 */
	public Map<String,String> getSnowParameters(String subbasinName)
	{
		Map<String,String> result = new HashMap<String,String>();

		if(null == metProxy)
		{
			return result;
		}
		MetModel metModel = metProxy.getMetModel();
		if(null != metModel)
		{
			SnowMethod snowMethod = metModel.getSnowmeltMethod().getType();
			if(snowMethod.equals(SnowMethod.GRIDDED_TEMPERATURE_INDEX))
			{
				GriddedTemperatureIndex model = (GriddedTemperatureIndex) metModel.getSnowmeltMethod();
				result.put("AirTemperatureGridName", model.getAirTemperatureGridName());
				result.put("ColdContentGridName", model.getColdContentGridName());
				result.put("ColdContentAtiGridName", model.getColdContentAtiGridName());
				result.put("MeltRateAtiGridName", model.getMeltRateAtiGridName());
				result.put("LiquidWaterGridName", model.getLiquidWaterGridName());
				result.put("SnowWaterEquivalentGridName", model.getSnowWaterEquivalentGridName());
				// Each parameter value is stored through its toString form, so callers must parse
				// the numbers back out of the map.
				ParameterValue value = model.getBaseTemperature();
				result.put(ParameterName.BASE_TEMPERATURE.getKey(), value.toString());
				value = model.getPxTemperature();
				result.put(ParameterName.PX_TEMPERATURE.getKey(), value.toString());
				value = model.getCcAtiDecayFactor();
				result.put(ParameterName.CC_ATI_DECAY_FACTOR.getKey(), value.toString());
				value = model.getCcAtiSnowLimit();
				result.put(ParameterName.CC_ATI_SNOW_LIMIT.getKey(), value.toString());
				value = model.getDryMeltPrecipLimit();
				result.put(ParameterName.DRY_MELT_PRECIP_LIMIT.getKey(), value.toString());
				value = model.getWetMeltRate();
				result.put(ParameterName.WET_MELT_RATE.getKey(), value.toString());
				value = model.getMrAtiDecayFactor();
				result.put(ParameterName.MR_ATI_DECAY_FACTOR.getKey(), value.toString());
				value = model.getLiquidWaterCapacity();
				result.put(ParameterName.LIQUID_WATER_CAPACITY.getKey(), value.toString());
				// Option 1 adds only the ground melt pattern, and option 2 adds only the ground
				// melt rate. Any other option adds neither key.
				switch (model.getGroundMeltOption())
				{
					case 1 : // input grid
					{
						String g = model.getGroundMeltPattern();
						result.put(ParameterName.GROUND_MELT_PATTERN.getKey(), g);
						break;
					}
					case 2 : // input value
					{
						value = model.getGroundMeltRate();
						result.put(ParameterName.GROUND_MELT_RATE.getKey(), value.toString());
						break;
					}
				}

				// The melt rate table, cold rate table and percent melt rate pattern are stored as
				// the names the model returns.
				String table = model.getMeltRateTable();
				result.put(ParameterName.MR_ATI_MELT_RATE_TABLE.getKey(), table);
				table =  model.getColdRateTable();
				result.put(ParameterName.MR_ATI_COLD_RATE_TABLE.getKey(), table);
				String pattern = model.getPercentMeltRatePattern();
				result.put(ParameterName.PERCENT_MELT_RATE_PATTERN.getKey(), pattern);
			}
		}
		metProxy.release();

		return result;
	}

	/**
	 * Writes each entry of values into the open met model's snowmelt method. The key names the
	 * parameter, and the value is its text.
	 */
	public int setSnowMeltParameters(Map<String,String> values)
	{
		int result = 0;

		if(null == metProxy)
		{
			result = -1;
		}
		else
		{
			MetModel metModel = metProxy.getMetModel();
			if(null == metModel)
			{
				metProxy.release();
				return -1;
			}
			try
			{
				SnowmeltMethod method = metModel.getSnowmeltMethod();
				SnowMethod snowMethod = method.getType();
				// The met model's unit system is what is passed as the third argument to
				// SnowMethod.createParameter for every key.
				int subbasinIndex = metModel.getUnitSystem();
				Iterator<String> iterator = values.keySet().iterator();
				while(iterator.hasNext())
				{
					String key = iterator.next();
					String value = values.get(key);
					// Each key becomes a parameter of the current snow method type. A key that
					// fails throws out of the loop, and keys already written before it keep their
					// new values.
					Parameter<?> parameter = SnowMethod.createParameter(snowMethod, key, subbasinIndex);
					method.writeTo(parameter, value);
				}
			}
			catch(Exception e)
			{
				// Any exception is reported through ErrorProcessor, and -1 is returned.
				ErrorProcessor.notifyError(e);
				return -1;
			}
			metProxy.release();
		}
		return result;
	}
	
	public String getBasinFileName(String name)
	{
		String result = "";

		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return result;
		}
		// The basin's file name is read from the proxy without setting it as the current basin.
		// The result is "" when no basin model has this name.
		BasinModel3 basinModelProxy = project.getBasinProxy(name);
		if(null != basinModelProxy)
		{
			result = basinModelProxy.getFileName();
		}
		return result;
	}
	
	public String getGridCellFileName(String basinName)
	{
		String result = "";

		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return result;
		}
		BasinModel3 basinModel = ProjectDataRegistry.getCurrentBasin();
		// The grid cell file name is given only for the current basin, and only when its name
		// matches basinName under the project's name comparator; otherwise the result is "".
		if((null != basinModel) && (DataUtil.getNameComparator().
				equals(basinName, basinModel.name())))
		{
			BasinModel2 bm2 = basinModel.getModel();
			result = bm2.getGridCellFileName();
			basinModel.release();
		}
		
		return result;
	}
	
	public String getBasinModelName(HfpAlternativeDataContainer alternative)
	{
		String result = "";

		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return result;
		}
		// The alternative is found by name in the project's forecast manager, and "" is returned
		// when no forecast has that name.
		String name = alternative.getName();
		Forecast forecast = project.getForecastManager().getForecast(name);
		if(null != forecast)
		{
			result = forecast.getBasinModelName();
		}
		return result;
	}

	////////////////////////
	// Forecast Manager
	////////////////////////
	
	public List<HfpAlternativeDataContainer> getForecastAlternatives()
	{
		// Builds one container per forecast alternative, in the manager's order, filled by
		// populateAlternative. The list is empty when no project is open.
		List<HfpAlternativeDataContainer> result =
				new ArrayList<HfpAlternativeDataContainer>();

		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return result;
		}

		ForecastManager fm = project.getForecastManager();
		List<Forecast> forecasts = fm.getForecasts();
		int count = forecasts.size();
		for(int index = 0; index < count;index++)
		{
			Forecast forecast = (Forecast) forecasts.get(index);
			HfpAlternativeDataContainer container = new HfpAlternativeDataContainer();
			populateAlternative(container, forecast);
			result.add(container);
		}
		return result;
	}

	/**
	 * @param container Object to populate from Forecast.
	 * @param forecast Source for populating HfpAlternativeDataContainer.
	 * @return HfpAlternativeDataContainer Now updated.
	 */
	final HfpAlternativeDataContainer populateAlternative(
			HfpAlternativeDataContainer container, Forecast forecast) {
		container.setName(forecast.getName());
		container.setDescription(forecast.getDescription());
		container.setBasinModelName(forecast.getBasinModelName());
		container.setLossZoneConfigName(forecast.getLossZoneConfigName());
		container.setTransformZoneConfigName(forecast.getTransformZoneConfigName());
		container.setBaseflowZoneConfigName(forecast.getBaseflowZoneConfigName());
		// A time step of zero or less is not copied, so the container keeps whatever step it
		// already had.
		int dtMinutes = forecast.getComputationTimeStep();
	
		if(dtMinutes > 0)
		{
			container.setComputationTimeStep(dtMinutes);
		}
	
		HecTime lastModified = forecast.getLastModifiedTime();
		// The last modified time is passed as milliseconds, the same form
		// setAlternativeModifiedTime takes back in.
		container.setLastModifiedTime(lastModified.getTimeInMillis());
		return container;
	}

	final boolean isComputing ()
	{
		// Reports the computing field, read by collaborators built with this plugin.
		return this.computing;
	}


	/**
	 * 
	 * @param sourceName
	 * @param targetName
	 * @param saveDirectory "" or null indicates the Forecast should be added to 
	 * the current project.
	 * @return 0 on success, -1 otherwise
	 */
	public int copyForecastAlternative(String sourceName, String targetName, String saveDirectory)
	{
		// Copies an alternative under a new name. When the source is missing, the result is -1 and
		// nothing is written.
		int result = 0;
		
		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return -1;
		}
		ForecastManager fm = project.getForecastManager();
		Forecast forecast = fm.getForecast(sourceName);
		if(forecast != null)
		{
			// With a save directory, the copy is written as a file under a forecast subfolder of
			// that directory, named after targetName with the .forecast extension added, and is
			// not registered with the current project's manager.
			if((saveDirectory != null) && (saveDirectory.length() > 0))
			{
				String name = targetName;
				name = FileUtil.addExtension(name, ".forecast");
				String dirPath = saveDirectory;
				dirPath = FileUtil.joinPath(dirPath, "forecast");
				File dirFile = new File(dirPath);
				
				if(!dirFile.exists())
				{
					// The forecast subfolder and any missing parent folders are created before the
					// file is written.
					dirFile.mkdirs();
				}
				String newPath = FileUtil.joinPath(dirPath, name);

				Forecast newAlt = new Forecast(forecast, targetName);
				boolean saveFlag = true;
				newAlt.saveAs(newPath, saveFlag);
			}
			else
			{
				// Without a save directory, the copy is registered with the current project's
				// forecast manager.
				Forecast newAlt = new Forecast(forecast, targetName);
				fm.registerForecast(newAlt);
				if (null == newAlt)
				{
					result = -1;
				}
			}
		}
		else
		{
			result = -1;
		}
		return result;
	}
	
	public int deleteForecastAlternative(String forecastName)
	{
		int result = 0;
		
		// A call made while a delete is already under way does nothing and returns 0. This keeps a
		// callback fired during removeForecast from removing the alternative again.
		if(!isDeletingForecast())
		{
			Project project = Hms.hmsEngine().project();
			if(null == project)
			{
				return -1;
			}
			ForecastManager fm = project.getForecastManager();
			Forecast forecast = fm.getForecast(forecastName);
			if(null != forecast)
			{
				// The flag is true only for the duration of removeForecast, so watchers can tell
				// this delete came from the plugin API.
				setDeletingForecast(true);
				fm.removeForecast(forecast);
				setDeletingForecast(false);
			}
		}
		return result;
	}
	
	/**
	 * Makes the named alternative current and creates it first if the manager does not have it. A
	 * non-empty basinName or metName also replaces the forecast's model name.
	 */
	public int setCurrentForecast (String forecastName, String basinName, String metName)
	{
		int result = 0;

		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return -1;
		}
		ForecastManager fm = project.getForecastManager();
		Forecast forecast = fm.getForecast(forecastName);
		if(null == forecast)
		{
			HashMap contexts = new HashMap();
			// The same contexts map goes to both the constructor and loadFromFile, and the
			// project's saved path separator is used when reading.
			forecast = new Forecast(forecastName,contexts);
			
			String separator = project.savedFilepathSeparator();
			forecast.loadFromFile(separator, contexts);

			// The adding flag covers only the addForecast call, so watchers reacting to that add
			// can see it came from the plugin API.
			setAddingForecast(true);
			fm.addForecast(forecast);
			setAddingForecast(false);
		}
		if(null == forecast)
		{
			result = -1;
		}
		else
		{
			// An empty string leaves the forecast's basin or met model name unchanged.
			if(basinName.length() > 0)
			{
				forecast.setBasinModelName(basinName);
			}
			if(metName.length() > 0)
			{
				forecast.setMetModelName(metName);
			}
			// The forecast becomes current whether it already existed or was just loaded.
			fm.setCurrentForecast(forecast);
		}
		return result;
	}

	/**
	 * @return true while a forecast is being added to the Forecast Manager from the plugin API.
	 */
	final boolean isAddingForecast() {
		return this.addingForecast;
	}

	/**
	 * @param addingForecast True if software is currently tracking a forecast being added to a ForecastManager
	 *
	 * @see #isAddingForecast()
	 */
	private void setAddingForecast(boolean addingForecast) {
		this.addingForecast = addingForecast;
	}

	/**
	 * @return true when tracking deletion of a Forecast from a ForecastManager, false otherwise.
	 * @see #isAddingForecast()
	 */
	final boolean isDeletingForecast() {
		return this.deletingForecast;
	}

	/**
	 * @param deletingForecast True when tracking deletion of a Forecast from a ForecastManager
	 * @see #isDeletingForecast()
	 */
	private void setDeletingForecast(boolean deletingForecast) {
		this.deletingForecast = deletingForecast;
	}

	/**
	 * @return true while fields of the current forecast are being updated from the plugin API.
	 */
	final boolean isUpdatingForecast() {
		return this.updatingForecast;
	}

	/**
	 * @param updatingForecast true whenever updating forecast fields programmatically.
	 * @see #isUpdatingForecast()
	 */
	private void setUpdatingForecast(boolean updatingForecast) {
		this.updatingForecast = updatingForecast;
	}

	/**
	 * Times that are undefined and a non-positive time step are not changed.
	 * 
	 * @return 0 on success, -1 otherwise
	 */
	public int setForecastTimeWindow(HecTime startTime, HecTime endTime,
			HecTime computationTime, int compMinutes)
	{
		int result = 0;
		
		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return -1;
		}

		Forecast forecast = project.getForecastManager().getCurrentForecast();
		if(null == forecast)
		{
			result = -1;
		}
		else
		{
			// The updating flag spans every field change below, so watchers can treat all of them
			// as one plugin-driven update of the current forecast.
			setUpdatingForecast(true);
			if(startTime.isDefined())
			{
				forecast.setStartTime(startTime);
			}
			if(endTime.isDefined())
			{
				forecast.setEndTime(endTime);
			}
			if(computationTime.isDefined())
			{
				forecast.setForecastTime(computationTime);
			}
			// For example, compMinutes of 15 sets a 15 minute step, while 0 or -5 leaves the
			// existing step in place.
			if(compMinutes > 0)
			{
				forecast.setComputationTimeStep(compMinutes);
			}
			setUpdatingForecast(false);
		}

		return result;
	}
	
	/**
	 * 
	 * @param forecastName alternative name to parse and update forecast fields
	 * from "internal storage."
	 * @return 0 = success
	 */
	public int refreshForecastAlternative(String forecastName)
	{
		int result = 0;
		
		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return -1;
		}
		ForecastManager fm = project.getForecastManager();
		// The manager's return code is passed back unchanged.
		result = fm.refreshForecast(forecastName);

		return result;
	}
	
	/**
	 * @param name String name of forecast
	 * @param lastModified long time in milliseconds
	 * @return int 0 == success
	 */
	public int setAlternativeModifiedTime(String name, long lastModified)
	{
		int result = 0;

		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return -1;
		}
		ForecastManager fm = project.getForecastManager();
		// Only an existing forecast gets the new time; an unknown name returns -1.
		Forecast forecast = fm.getForecast(name);
		if(null != forecast)
		{
			// The integer passed to HecTime selects its time granularity. The millisecond value
			// (UTC) becomes the forecast's last modified time.
			HecTime hecTime = new HecTime(10);
			hecTime.setTimeInMillis(lastModified);
			forecast.setLastModified(hecTime);
		}
		else
		{
			result = -1;
		}
		
		return result;
	}
	
	/**
	 * Computes the current forecast.
	 * @param rmiProgress receives progress and messages of the compute.
	 * @param zipPath
	 * @param destDir
	 * @return result 0 == success
	 */
	public int computeCurrentForecast (RmiProgress rmiProgress,
			String zipPath, String destDir)
	{
		// Computes the current forecast, writes its results to the project DSS file, and extracts
		// the zip into destDir only after a successful compute. Returns -1 when no project or no
		// current forecast exists; otherwise returns the forecast's compute code.
		int result = 0;

		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return -1;
		}
		ForecastManager fm = project.getForecastManager();
		Forecast forecast = fm.getCurrentForecast();
		if(null == forecast)
		{
			result = -1;
		}
		else
		{
			// The dialog manager is told that a compute is in progress before the compute starts.
			Hms.hmsDialogManager().setComputeInProgress(true);

			if (result == 0)
			{
				// The callback is stored before the progress task is created, so the first percent
				// report already has somewhere to go.
				this.progress = rmiProgress;
				ForecastComputeTask rmiProgressTask = new ForecastComputeTask(this, forecast.getProjectPart());

				// The message holder is created before the compute, so notes, warnings and errors
				// issued during it reach the caller.
				ComputeReferenceHolder refs = new ComputeReferenceHolder(this);

				// Results are written to the project DSS file.
				forecast.setDssFileName(project.projectDSSFileName());

				boolean isZeroLength = true;
				// The zip at zipPath is extracted into destDir only after a successful compute.
				result = forecast.compute(isZeroLength);

				if(result == 0)
				{
					FileUtils.unzipFile(new File(zipPath), new File(destDir));
				}

				// The task is stopped and the holder released before progress is cleared.
				// Reversing this order would let a late callback use a null progress field.
				rmiProgressTask.stop();
				refs.releaseReferences();
				this.progress = null;
			}
		}

		return result;
	}
	
	/**
	 * The fraction is dropped by the cast, so 42.9 is reported as 42.
	 */
	private void reportProgress (double progress)
	{
		try
		{
			// A RemoteException from the client is swallowed, so a lost connection to the caller
			// does not abort the compute.
			this.progress.setProgress((int) progress);
		}
		catch(RemoteException re)
		{
			// do nothing
		}
	}

	private void reportError (String error)
	{
		try
		{
			// Errors go to the caller's error output; a RemoteException is ignored, as in
			// reportProgress.
			this.progress.printErrorMessage(error);
		}
		catch(RemoteException re)
		{
			// do nothing
		}
	}

	private void reportWarning(String warning)
	{
		try
		{
			// Warnings go to the caller's warning output; remote failures are ignored.
			this.progress.printWarningMessage(warning);
		}
		catch(RemoteException re)
		{
			// do nothing
		}
	}

	private void reportMessage(String message)
	{
		try
		{
			// Notes go to the caller's plain message output; remote failures are ignored.
			this.progress.printMessage(message);
		}
		catch(RemoteException re)
		{
			// do nothing
		}
	}

	///////////////////
	// Zone Configuration
	///////////////////

	public int setCurrentZoneConfigurationName (String basinName, String configName)
	{
		int result = 0;

		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return -1;
		}
		// The call fails with -1 unless the current basin is the one named by basinName, compared
		// with the project's name comparator.
		BasinModel3 basinModel = ProjectDataRegistry.getCurrentBasin();
		if((null == basinModel) || (!DataUtil.getNameComparator().
				equals(basinName, basinModel.name())))
		{
			return -1;
		}
		BasinModel2 bm2 = basinModel.getModel();
		
		// The configuration name is set for the whole current basin model.
		bm2.setCurrentZoneConfiguration(configName);

		basinModel.release();
		
		return result;
	}

	/**
	 * Sets the zone configuration of a parameter set of the current forecast.
	 * 
	 * @param parameterSet name of the parameter set to change
	 * @param zoneConfig zone configuration to associate with this parameter set
	 * @return error code (0=success)
	 */
	public int setZoneConfigurationName(String parameterSet, String zoneConfig)
	{
		int result = 0;
		Project project = Hms.hmsEngine().project();
		if (null == project)
		{
			return -1;
		}
		Forecast forecast = project.getForecastManager().getCurrentForecast();
		// The updating flag is raised even when no current forecast exists and is lowered again
		// before returning.
		setUpdatingForecast(true);
		if (null == forecast)
		{
			result = -1;
		}
		else
		{
			// Parameter set names are matched without regard to case. Any name other than LossRate
			// or Baseflow changes nothing, and the result is still 0.
			if (parameterSet.equalsIgnoreCase("LossRate"))
			{
				forecast.setLossZoneConfigName(zoneConfig);
			}
			else if (parameterSet.equalsIgnoreCase("Baseflow"))
			{
				forecast.setBaseflowZoneConfigName(zoneConfig);
			}
		}
		setUpdatingForecast(false);
		return result;
	}

	/**
	 * Modify the parameter (adjustment) for a forecast. If no forecast has
	 * been created, do nothing.
	 * 
	 * @param forecastName name of forecast to adjust
	 * @param modelParameterName parameter name, as listed in DeficitConstantMethod
	 * @param adjustmentType type of adjustment
	 * @param adjustmentValue value of adjustment
	 * @return 0 on success, -1 otherwise
	 */
	public int setLossRateAdjustment(String forecastName, String modelParameterName, String adjustmentType, double adjustmentValue)
	{
		int result = 0;
		Project project = Hms.hmsEngine().project();
		if (null == project)
		{
			return -1;
		}
		Forecast forecast = project.getForecastManager().getCurrentForecast();
		if (null == forecast)
		{
			result = -1;
		}
		else
		{
			setUpdatingForecast(true);
			// The forecast's unit system is passed as the subtype when the parameter is created by
			// name.
			int subType = forecast.getUnitSystem();
			try {
				// A name the loss method does not know throws IllegalArgumentException, which
				// becomes -1. A parameter that is not a ModelParameter is skipped, and the result
				// stays 0.
				Parameter param = DeficitConstantMethod.createParameter(modelParameterName, subType);
				if (param instanceof ModelParameter)
				{
					ModelParameter adjustedParam = (ModelParameter) param;
					AdjustmentType type = AdjustmentType.fromString(adjustmentType);
					HecDouble value = new HecDouble(adjustmentValue);
					// The adjustment is applied through the current forecast but is keyed by the
					// forecastName argument.
					forecast.setAdjustment(forecastName, adjustedParam, type, value);
				}
			} catch (IllegalArgumentException e) {
				result = -1;
			}
			setUpdatingForecast(false);
		}
		return result;
	}
	
	/**
	 * Modify the parameter (adjustment) for a forecast. If no forecast has
	 * been created, do nothing. This is used for both BoundedRecession
	 * and RecessionBaseflow.
	 * 
	 * @param forecastName name of forecast to adjust
	 * @param modelParameterName parameter name, as listed in RecessionBaseflow
	 * or BoundedRecession
	 * @param adjustmentType type of adjustment
	 * @param adjustmentValue value of adjustment
	 * @return 0 on success, -1 otherwise
	 */
	public int setBaseflowAdjustment(String forecastName, String modelParameterName, String adjustmentType, double adjustmentValue)
	{
		int result = 0;
		Project project = Hms.hmsEngine().project();
		if (null == project)
		{
			return -1;
		}
		Forecast forecast = project.getForecastManager().getCurrentForecast();
		if (null == forecast)
		{
			result = -1;
		}
		else
		{
			setUpdatingForecast(true);
			int subType = forecast.getUnitSystem();
			try {
				// Treat each type of BaseFlow implementation separately
				// (Recession and BoundedRecession)
				Parameter param = RecessionBaseflow.copyParameterByName(modelParameterName, subType);
				if (param instanceof ModelParameter)
				{
					ModelParameter adjustedParam = (ModelParameter) param;
					AdjustmentType type = AdjustmentType.fromString(adjustmentType);
					HecDouble value = new HecDouble(adjustmentValue);
					forecast.setAdjustment(forecastName, adjustedParam, type, value);
				}
				// The bounded recession parameter of the same name is adjusted next, so one call
				// can adjust both methods. If the first lookup throws, this second one is skipped
				// and the result is -1.
				Parameter boundedParam = BoundedRecession.createParameter(modelParameterName, subType);
				if (boundedParam instanceof ModelParameter)
				{
					ModelParameter adjustedParam = (ModelParameter) boundedParam;
					AdjustmentType type = AdjustmentType.fromString(adjustmentType);
					HecDouble value = new HecDouble(adjustmentValue);
					forecast.setAdjustment(forecastName, adjustedParam, type, value);
				}
			} catch (IllegalArgumentException e) {
				result = -1;
			}
			setUpdatingForecast(false);
		}
		return result;
	}
	
	/**
	 * Adds a new ZoneConfiguration to the current basin model contained in the
	 * "basinModel" tree. Method will not delete any existing configuration of
	 * the same name.
	 * 
	 * @param configurationName String describing name of configuration
	 * @param description String with description for configuration
	 * @param basinName String with current basin model name
	 * @param zoneMappings Map used to create configuration, where, for each
	 * key, there is a corresponding String array of mapped elements for each
	 * created zone
	 * @return int
	 */
	public int addZoneConfiguration(String configurationName, String description, String basinName, Map<String, String[]> zoneMappings)
	{
		// Adds a subbasin zone configuration to the current basin. The call fails with -1 when no
		// project is open or the current basin is not the one named by basinName.
		int result = 0;
		
		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return -1;
		}
		BasinModel3 basinModel = ProjectDataRegistry.getCurrentBasin();
		if (null == basinModel || !DataUtil.getNameComparator().equals(basinName, basinModel.name()))
		{
			return -1;
		}
		BasinModel2 bm2 = basinModel.getModel();
		// An existing configuration with this name is left untouched, and the call returns 0
		// without applying the mappings.
		if (bm2.getZoneConfiguration(configurationName) == null) {
			bm2.addZoneConfiguration(new ZoneConfiguration(configurationName, description, ElementType.SUBBASIN, bm2));
			// The configuration is read back from the basin after being added, and the zones are
			// built on that stored object.
			ZoneConfiguration configuration = bm2.getZoneConfiguration(configurationName);
			configuration.setDescription(description);
			Set<String> zoneNames = zoneMappings.keySet();
			for (String name : zoneNames) {
				// Each map key names a zone; a zone already present in the configuration is
				// reused, and every listed element name is added to it.
				BasinZone zone = configuration.getZone(name);
				if (zone == null) {
					zone = configuration.addZone(name,"");
				}
				String[] values = zoneMappings.get(name);
				for (String value : values) {
					zone.addElement(value);
				}
			}
		}
		basinModel.release();
		return result;
	}
	
	/**
	 * Adds a new ZoneConfiguration to the current basin model contained in the
	 * "basinModel" tree. Method will delete any existing configuration of
	 * the same name.
	 * 
	 * @param configurationName String describing name of configuration
	 * @param description String with description for configuration
	 * @param basinName String with current basin model name
	 * @param zoneMappings Map used to create configuration, where, for each
	 * key, there is a corresponding String array of mapped elements for each
	 * created zone
	 * @return int
	 */
	public int replaceZoneConfiguration(String configurationName, String description, String basinName, Map<String, String[]> zoneMappings)
	{
		// Replaces any configuration with this name by one built from zoneMappings. Unlike
		// addZoneConfiguration, existing zones are never reused.
		int result = 0;
		
		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return -1;
		}
		BasinModel3 basinModel = ProjectDataRegistry.getCurrentBasin();
		// Check for null basin model, or wrong basin model
		if (null == basinModel || !DataUtil.getNameComparator().equals(basinName, basinModel.name())) {
			return -1;
		}
		BasinModel2 bm2 = basinModel.getModel();
		ZoneConfiguration oldConfig = bm2.getZoneConfiguration(configurationName);
		if (oldConfig != null) {
			// Delete old configuration, if it exists
			bm2.removeZoneConfiguration(oldConfig);
		}
		// Now add new configuration
		bm2.addZoneConfiguration(new ZoneConfiguration(configurationName, description, ElementType.SUBBASIN, bm2));
		ZoneConfiguration configuration = bm2.getZoneConfiguration(configurationName);
		configuration.setDescription(description);
		Set<String> zoneNames = zoneMappings.keySet();
		for (String name : zoneNames) {
			// The configuration is new, so each zone is added directly without checking whether it
			// already exists.
			BasinZone zone = configuration.addZone(name,"");
			String[] values = zoneMappings.get(name);
			for (String value : values) {
				zone.addElement(value);
			}
		}
		basinModel.release();
		return result;
	}
	
	/**
	 * Deletes a zone configuration from the current basin model.
	 * 
	 * @param basinName String with the current basin model name
	 * @param configurationName String with the name of the configuration to
	 * delete
	 * @return int
	 */
	public int deleteZoneConfiguration(String basinName, String configurationName)
	{
		// The result starts at -1 and becomes 0 only when a configuration with this name was
		// actually removed.
		int result = -1;
		
		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return result;
		}
		if (configurationName == null)
		{
			return result;
		}
		BasinModel3 basinModel = ProjectDataRegistry.getCurrentBasin();
		// Check for null basin model, or wrong basin model
		if (null == basinModel || !DataUtil.getNameComparator().equals(basinName, basinModel.name())) {
			return result;
		}
		BasinModel2 bm2 = basinModel.getModel();
		ZoneConfiguration oldConfig = bm2.getZoneConfiguration(configurationName);
		if (oldConfig != null)
		{
			bm2.removeZoneConfiguration(oldConfig);
			result = 0;
		}
		basinModel.release();
		return result;
	}
	
	/**
	 * Renames a zone configuration 
	 * @param basinName String with the current basin model name
	 * @param oldName String with the "old name" of the configuration to
	 * rename
	 * @param newName String with the "new name" of the configuration
	 * being renamed
	 * @return int
	 */
	public int renameZoneConfiguration(String basinName, String oldName, String newName)
	{
		// Both names must be non-empty, and the current basin must match basinName, before the
		// rename is attempted.
		int result = -1;

		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return result;
		}
		if (oldName == null || oldName.length() == 0) {
			return result;
		}
		if (newName == null || newName.length() == 0) {
			return result;
		}
		BasinModel3 basinModel = ProjectDataRegistry.getCurrentBasin();
		// Check for null basin model, or wrong basin model
		if (null == basinModel || !DataUtil.getNameComparator().equals(basinName, basinModel.name())) {
			return result;
		}
		BasinModel2 bm2 = basinModel.getModel();
		String testName = bm2.renameZoneConfiguration(oldName, newName);
		// The rename counts as successful only when the basin returns exactly newName.
		if (testName.equals(newName)) {
			result = 0;
		}
		basinModel.release();
		return result;
	}
	
	/**
	 * Returns each zone's element names keyed by zone name, plus the configuration's description
	 * under the key ".description.". The map is empty when any lookup fails.
	 */
	public Map<String,List<String>> getZoneConfiguration(String basinName, String configurationName) {
		
		Map <String,List<String>> result = new HashMap<String,List<String>>();
		
		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return result;
		}
		if (configurationName == null)
		{
			return result;
		}
		BasinModel3 basinModel = ProjectDataRegistry.getCurrentBasin();
		// Check for null basin model, or wrong basin model
		if (null == basinModel || !DataUtil.getNameComparator().equals(basinName, basinModel.name())) {
			return result;
		}
		BasinModel2 bm2 = basinModel.getModel();
		ZoneConfiguration config = bm2.getZoneConfiguration(configurationName);
		if (config != null) {
			// Placing all members into a List
			for (BasinZone zone : config.getZones()) {
				List<String> mapList = new ArrayList<String>();
				for (String member : zone.getElements()) {
					mapList.add(member);
				}
				result.put(zone.getName(), mapList);
			}
			
			List<String> descriptorList = new ArrayList<String>();
			descriptorList.add(config.getDescription());
			// The description shares the map with the zone names, so a zone named ".description."
			// would be replaced by this entry.
			result.put(".description.", descriptorList);
		}
		
		basinModel.release();
		
		return result;
	}
	
	/**
	 * Get the names of all basin models stored in the current project. 
	 * 
	 * @return array of Strings, containing all basin models in current
	 * project
	 */
	public String[] getBasinModelNames()
	{
		String[] result = new String[0];
		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return result;
		}
		List<String> names = project.getBasinNameList();
		// The project's list is sorted in place with the project name comparator before being
		// copied into the array.
		Collections.sort(names, DataUtil.getNameComparator());
		result = new String[names.size()];
		names.toArray(result);
		return result;
	}

	/**
	 * Get the names of all meteorologic models stored in the current project. 
	 * 
	 * @return array of Strings, containing all meteorologic models in current
	 * project
	 */
	public String[] getMetModelNames()
	{
		String[] result = new String[0];
		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return result;
		}
		List<String> names = project.getMetNameList();
		// Met model names are sorted the same way as basin model names.
		Collections.sort(names, DataUtil.getNameComparator());
		result = new String[names.size()];
		names.toArray(result);
		return result;
	}
	
	/**
	 * Returns the names of all ZoneConfigurations associated to the given
	 * basin model.
	 * 
	 * @param basinModelName String with name of current basin model
	 * @return String array of all configuration names
	 */
	public String[] getZoneConfigurationNames(String basinModelName)
	{
		String[] result = new String[0];
		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return result;
		}
		// A non-empty name makes that basin current as a side effect. With an empty or null name,
		// the basin that is already current is used.
		if ((basinModelName != null) && (basinModelName.length() > 0))
		{
			ProjectDataRegistry.setCurrentBasin(project.getBasinProxy(basinModelName), CwmsPlugin.class);
		}
		BasinModel3 basinModel = ProjectDataRegistry.getCurrentBasin();
		if (null != basinModel) {
			BasinModel2 basin = basinModel.getModel();
			// The set removes repeated names before the array is built.
			Set<String> zoneNames = new HashSet<String>();
			for (ZoneConfiguration zone :  basin.getZoneConfigurations()) {
				zoneNames.add(zone.getName());
			}
			result = new String[zoneNames.size()];
			int i = 0;
			for (String name : zoneNames) {
				result[i] = name;
				i++;
			}
			// The names are sorted in natural String order, not with the name comparator used for
			// model names.
			Arrays.sort(result);
			basinModel.release();
		}
		return result;
	}
	
	/**
	 * Creates a wrapper for BasinElement objects that the console will
	 * parse.
	 * 
	 * @param basinModelName String with the current basin model name
	 * @return ArrayList containing HfpBasinElement objects
	 */
	public List<HfpBasinElement> getElementList(String basinModelName)
	{
		// Wraps every element of the named basin for the client. Subbasins carry area, loss,
		// transform and baseflow values, and every element carries whether it has an observed
		// hydrograph.
		List<HfpBasinElement> list = new ArrayList<HfpBasinElement>();
		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return list;
		}
		if ((basinModelName == null) || (basinModelName.length() < 1))
		{
			return list;
		}
		
		BasinModel3 basinModel = project.getBasinProxy(basinModelName);
		if (basinModel == null)
		{
			return list;
		}
		// Listing the elements also makes this basin the current basin in the registry.
		ProjectDataRegistry.setCurrentBasin(basinModel, CwmsPlugin.class); 
		BasinModel2 bm2 = basinModel.getModel();
		for (BasinElement2 element : bm2.getElementRegistry().getElements()) {
			HfpBasinElement newElement;
			if (element instanceof Subbasin)
			{
				Subbasin subbasin = (Subbasin) element;
				HfpSubbasin hfpSubbasin = new HfpSubbasin(element.getName());
				// Retrieve drainage area
				double w = subbasin.getArea().getPrimaryValue().value();
				hfpSubbasin.setArea(w);

				// Loss values are copied only for the deficit constant method, and transform
				// values only for the modified Clark transform. Other methods leave those fields
				// unset.
				if (subbasin.getLossMethodType().equals(LossMethod.DEFICIT_CONSTANT))
				{
					DeficitConstantMethod lossMethod = (DeficitConstantMethod) subbasin.getLossRate();
					hfpSubbasin.setConstantLossRate(lossMethod.getConstantRate().getPrimaryValue().value());
					hfpSubbasin.setInitialDeficit(lossMethod.getInitialDeficit().getPrimaryValue().value());
					hfpSubbasin.setRecoveryRateFactor(lossMethod.getRecoveryFactor().doubleValue());
				}

				if (subbasin.getTransformMethodType().equals(TransformMethod.MOD_CLARK))
				{
					ClarkTransform clark = (ClarkTransform) subbasin.getTransform();
					hfpSubbasin.setTimeOfConcentration(clark.getTimeOfConcentration().doubleValue());
					hfpSubbasin.setStorageCoefficient(clark.getStorageCoefficient().doubleValue());
				}

				if (subbasin.getBaseflowMethodType().equals(BaseflowMethod.BOUNDED_RECESSION))
				{
					BoundedRecession baseflow = (BoundedRecession) subbasin.getBaseflow();
					hfpSubbasin.setBaseflowMethod(subbasin.getBaseflowMethodType().toString());
					hfpSubbasin.setRecessionConstant(baseflow.getRecessionConstant().getPrimaryValue().value());
					hfpSubbasin.setRecessionThreshold(baseflow.getThresholdRatio().getPrimaryValue().value());
					double d;
					// In ratio mode the stored flow to area ratio is used as is. Otherwise the
					// initial discharge is divided by the area, so 120 over an area of 40 gives 3.
					if (baseflow.getFlowMode() == FlowMode.RATIO) {
						d = baseflow.getFlowAreaRatio().getPrimaryValue().value();
					}
					else {
						// Initial discharge is turned into a ratio per drainage area
						d = baseflow.getInitialDischarge().getPrimaryValue().value() / w;
					}
					hfpSubbasin.setFlowAreaRatio(d);
				}
				else if (subbasin.getBaseflowMethodType().equals(BaseflowMethod.RECESSION))
				{
					// Recession baseflow follows the same steps as bounded recession, including
					// the conversion from discharge to ratio.
					RecessionBaseflow baseflow = (RecessionBaseflow) subbasin.getBaseflow();
					hfpSubbasin.setBaseflowMethod(subbasin.getBaseflowMethodType().toString());
					hfpSubbasin.setRecessionConstant(baseflow.getRecessionConstant().getPrimaryValue().value());
					hfpSubbasin.setRecessionThreshold(baseflow.getThresholdRatio().getPrimaryValue().value());
					double d;
					if (baseflow.getFlowMode() == FlowMode.RATIO) {
						d = baseflow.getFlowAreaRatio().getPrimaryValue().value();
					}
					else {
						// Initial discharge is turned into a ratio per drainage area
						d = baseflow.getInitialDischarge().getPrimaryValue().value() / w;
					}
					hfpSubbasin.setFlowAreaRatio(d);
				}
				newElement = hfpSubbasin;
			} else if (element instanceof BasinModel) {
				newElement = new HfpReach(element.getName());
			} else {
				newElement = new HfpBasinElement(element.getName());
			}

			list.add(newElement);
			// The observed hydrograph flag is set on every element after it is added to the list.
			boolean flag = element.hasObservedHydrograph();
			newElement.setObservedHydrographAvailable(flag);
		}
		basinModel.release();
		return list;
	}

    /**
     * @param forecastName 
     * @param elementName 
     * @param rowIndex 1 selects the primary values, any other value the
     * secondary values
     * @return HashMap<String, Double> of hydrograph parameter values. Units are
     * dependent upon the selection passed in rowIndex.
     */
    public Map<String, Double> getAdjustedParameterData (
    		String forecastName, String elementName, int rowIndex)
	{
	 	// Collects a forecast element's loss, transform and baseflow parameters. An element-level
	 	// adjusted value is used when the method has changed, and the zone value otherwise.
	 	// Routing reaches report Muskingum K and X.
	 	Map<String, Double> result = new HashMap<String,Double>();
	 	
	 	Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return result;
		}
		if (forecastName.length() > 0)
		{
			Forecast forecast = project.getForecastManager().getForecast(forecastName);
			if(null != forecast)
			{
				BasinModel2 basinModel2 = forecast.getBasinModel();
				BasinElement2 basinElement = forecast.getElement(elementName);
				if (basinElement instanceof Subbasin)
				{
					Subbasin subbasin = (Subbasin) basinElement;
					ParameterValue modelContext;
					// When the forecast marks the loss method as changed for this element, the
					// element's own adjusted parameters are read. Otherwise the values come from
					// the element's zone in the forecast's loss zone configuration.
					boolean lossRateHasChanged = forecast.hasLossMethodChanged(elementName, subbasin.getLossMethodType());
					if (lossRateHasChanged) {
						// Get model parameters
						if (subbasin.getLossMethodType().equals(LossMethod.DEFICIT_CONSTANT))
						{
							DeficitConstantMethod lossMethod = (DeficitConstantMethod) subbasin.getLossRate();
							double d = 0.;
							ModelParameter deficit = lossMethod.getInitialDeficitParameter();
							modelContext = forecast.getAdjustedParameter(elementName, deficit);
							// rowIndex 1 reads the primary value, and any other number reads the
							// secondary value.
							if (rowIndex == 1) {
								d = modelContext.getPrimaryValue().value();
							}
							else {
								d = modelContext.getSecondaryValue().value();
							}
							result.put("InitialDeficit", Double.valueOf(d));

							ModelParameter loss = lossMethod.getConstantRateParameter();
							modelContext = forecast.getAdjustedParameter(elementName, loss);
							if (rowIndex == 1) {
								d = modelContext.getPrimaryValue().value();
							}
							else {
								d = modelContext.getSecondaryValue().value();
							}
							result.put("LossRate", Double.valueOf(d));
						}
					} else {
						// If the element has no zone in the loss configuration, no loss values are
						// added.
						BasinZone zone = basinModel2.getZoneConfiguration(forecast.getLossZoneConfigName()).getZoneForElement(elementName);
						if (zone != null && subbasin.getLossMethodType().equals(LossMethod.DEFICIT_CONSTANT))
						{
							DeficitConstantMethod lossMethod = (DeficitConstantMethod) subbasin.getLossRate();
							double d = 0.;

							// Initial Deficit
							ModelParameter initialDeficit = lossMethod.getInitialDeficitParameter();
							modelContext = forecast.getZoneParameter(elementName, zone.getName(), initialDeficit);
							if (rowIndex == 1) {
								d = modelContext.getPrimaryValue().value();
							}
							else {
								d = modelContext.getSecondaryValue().value();
							}
							result.put("InitialDeficit", Double.valueOf(d));

							// Loss Rate
							ModelParameter lossRate = lossMethod.getConstantRateParameter();
							modelContext = forecast.getZoneParameter(elementName, zone.getName(), lossRate);
							if (rowIndex == 1) {
								d = modelContext.getPrimaryValue().value();
							}
							else {
								d = modelContext.getSecondaryValue().value();
							}
							result.put("LossRate", Double.valueOf(d));
						}
					}
					
					boolean transformHasChanged = forecast.hasTransformMethodChanged(elementName, subbasin.getTransformMethodType());
					if (transformHasChanged) {
						// Get model parameters
						if (subbasin.getTransformMethodType().equals(TransformMethod.MOD_CLARK))
						{
							ClarkTransform clark = (ClarkTransform) subbasin.getTransform();
							double code;
							ModelParameter tc = clark.getTimeOfConcentrationParameter();
							modelContext = forecast.getAdjustedParameter(elementName, tc);
							// Clark values are read with doubleValue, so rowIndex has no effect on
							// them.
							code = modelContext.doubleValue();
							
							result.put("TimeOfConcentration", code);
							
							ModelParameter sc = clark.getStorageCoefficientParameter();
							modelContext = forecast.getAdjustedParameter(elementName, sc);
							code = modelContext.doubleValue();
							
							result.put("StorageCoefficient", code);
						}
					} else {
						// The transform zone is looked up in the forecast's transform zone
						// configuration, separate from the loss one.
						BasinZone zone = basinModel2.getZoneConfiguration(forecast.getTransformZoneConfigName()).getZoneForElement(elementName);
						if (zone != null && subbasin.getTransformMethodType().equals(TransformMethod.MOD_CLARK))
						{
							ClarkTransform clark = (ClarkTransform) subbasin.getTransform();
							double code;
							ModelParameter tc = clark.getTimeOfConcentrationParameter();
							modelContext = forecast.getZoneParameter(elementName, zone.getName(), tc);
							code = modelContext.doubleValue();
							
							result.put("TimeOfConcentration", code);

							ModelParameter sc = clark.getStorageCoefficientParameter();
							modelContext = forecast.getZoneParameter(elementName, zone.getName(), sc);
							code = modelContext.doubleValue();
							
							result.put("StorageCoefficient", code);
						}
					}

					boolean baseflowHasChanged = forecast.hasBaseflowMethodChanged(elementName, subbasin.getBaseflowMethodType());
					if (baseflowHasChanged) {
						// Bounded recession reports only the recession factor, while recession
						// baseflow reports both threshold flow and recession factor.
						if (subbasin.getBaseflowMethodType().equals(BaseflowMethod.BOUNDED_RECESSION))
						{
							BoundedRecession baseflow = (BoundedRecession) subbasin.getBaseflow();
							double d = 0.;
							ModelParameter ratioConstant = baseflow.getRecessionConstantParameter();
							modelContext = forecast.getAdjustedParameter(elementName, ratioConstant);
							if (rowIndex == 1) {
								d = modelContext.getPrimaryValue().value();
							}
							else {
								d = modelContext.getSecondaryValue().value();
							}
							result.put("RecessionFactor", Double.valueOf(d));
						}
						else if (subbasin.getBaseflowMethodType().equals(BaseflowMethod.RECESSION))
						{
							RecessionBaseflow baseflow = (RecessionBaseflow) subbasin.getBaseflow();
							double d = 0.;
							ModelParameter thresholdFlow = baseflow.getThresholdFlowParameter();
							modelContext = forecast.getAdjustedParameter(elementName, thresholdFlow);
							if (rowIndex == 1) {
								d = modelContext.getPrimaryValue().value();
							}
							else {
								d = modelContext.getSecondaryValue().value();
							}
							result.put("ThresholdFlow", Double.valueOf(d));

							ModelParameter ratioConstant = baseflow.getRecessionConstantParameter();
							modelContext = forecast.getAdjustedParameter(elementName, ratioConstant);
							if (rowIndex == 1) {
								d = modelContext.getPrimaryValue().value();
							}
							else {
								d = modelContext.getSecondaryValue().value();
							}
							result.put("RecessionFactor", Double.valueOf(d));
						}
					} else {
						// The zone comes from the forecast's baseflow zone configuration; with no
						// zone for the element, no baseflow parameters are added.
						BasinZone zone = basinModel2.getZoneConfiguration(forecast.getBaseflowZoneConfigName()).getZoneForElement(elementName);

						if (zone != null)
						{
							if (subbasin.getBaseflowMethodType().equals(BaseflowMethod.BOUNDED_RECESSION))
							{
								BoundedRecession baseflow = (BoundedRecession) subbasin.getBaseflow();
								double d = 0.;
								ModelParameter ratioConstant = baseflow.getRecessionConstantParameter();
								modelContext = forecast.getZoneParameter(elementName, zone.getName(), ratioConstant);
								if (rowIndex == 1) {
									d = modelContext.getPrimaryValue().value();
								}
								else {
									d = modelContext.getSecondaryValue().value();
								}
								result.put("RecessionFactor", Double.valueOf(d));
							}
							else if (subbasin.getBaseflowMethodType().equals(BaseflowMethod.RECESSION))
							{
								RecessionBaseflow baseflow = (RecessionBaseflow) subbasin.getBaseflow();
								double d = 0.;
								ModelParameter thresholdFlow = baseflow.getThresholdFlowParameter();
								modelContext = forecast.getZoneParameter(elementName, zone.getName(), thresholdFlow);
								if (rowIndex == 1) {
									d = modelContext.getPrimaryValue().value();
								}
								else {
									d = modelContext.getSecondaryValue().value();
								}
								result.put("ThresholdFlow", Double.valueOf(d));

								ModelParameter ratioConstant = baseflow.getRecessionConstantParameter();
								modelContext = forecast.getZoneParameter(elementName, zone.getName(), ratioConstant);
								if (rowIndex == 1) {
									d = modelContext.getPrimaryValue().value();
								}
								else {
									d = modelContext.getSecondaryValue().value();
								}
								result.put("RecessionFactor", Double.valueOf(d));
							}
						}
					}
					
					// Baseflow at the forecast's initialization time is read from the simulation
					// cache for this forecast and element.
					SubbasinElement ProjectElement = (SubbasinElement) ProjectDataRegistry.getSimulationCache().getResult(forecastName, elementName, "", false);
					HmsTimeSeries tr = ProjectElement.getTimeSeries(SeriesType.forKind(SeriesKind.BASEFLOW));
					HecTime initializationTime = forecast.getInitializationTime();
					HecDouble doubles = new HecDouble();
					tr.getValue(initializationTime, doubles);
					Double doube = doubles.value();
					// A defined value is divided by the subbasin area, primary or secondary by
					// rowIndex. For example, 500 over 250 gives 2.0. An undefined value is stored
					// without division.
					if (doubles.isDefined())
					{
						double area;
						if(rowIndex == 1)
						{
							area = subbasin.getArea().getPrimaryValue().value();
						}
						else
						{
							area = subbasin.getArea().getSecondaryValue().value();
						}
						doube = doube/area;
					}
					result.put("BaseflowTOF", doube);
				}
				else if (basinElement instanceof BasinModel) {
					BasinModel routingModel = (BasinModel) basinElement;
					// Only Muskingum routing reports K and X; other routing methods add nothing.
					if (routingModel.getRouteMethod() == RouteMethod.MUSKINGUM) {
						MuskingumRoute muskingum = (MuskingumRoute) routingModel.getRouting();
						
						result.put("MuskingumK", Double.valueOf(muskingum.getK().doubleValue()));
						result.put("MuskingumX", Double.valueOf(muskingum.getX().doubleValue()));
					}
				}
				 
			}
		}	
	 	
	 	return result;
	}
	
	/**
	 * Used to obtain a HEC-DSS TimeSeriesContainer object with the
	 * observed hydrograph of an element in a forecast.
	 * 
	 * @param forecastName String containing forecast name
	 * @param keyElement String with key of hydrologic element 
	 * @return TimeSeriesContainer class
	 */
	public TimeSeriesContainer getForecastObservedHydrograph(String forecastName, String keyElement)
	{
		// Returns null when no project, no cached result, or no observed flow series exists for
		// the element.
		TimeSeriesContainer result = null;

		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return result;
		}
		ForecastRunManager cache = ProjectDataRegistry.getSimulationCache();
		SimulationResult sr = 
			cache.getResult(forecastName, keyElement, "", false);
		if(null != sr)
		{
			HmsTimeSeries tr = sr.getTimeSeries(SeriesType.forKind(SeriesKind.OBSERVED_FLOW));
			if(null != tr)
			{
				result = new TimeSeriesContainer();
				// A new container is filled from the cached observed flow series.
				tr.read(result, false);
			}
		}
		return result;
	}
	

	/**
	 * Used to get the time that a Forecast was last modified.
	 * @param name forecast name, within the current project. 
	 * @return HecTime
	 */
	public HecTime getForecastModifiedTime(String name)
	{
		// A freshly constructed HecTime is returned when no project is open, the name is empty, or
		// no forecast has that name.
		HecTime result = new HecTime();
		
		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return result;
		}
		if(name.length() > 0)
		{
			ForecastManager fm = project.getForecastManager();
			Forecast forecast = fm.getForecast(name);
			if(null != forecast)
			{
				result = forecast.getLastModifiedTime();
			}
		}
		
		return result;
	}
	
	/**
	 * Used to get all blending locations as defined for the named 
	 * Forecast.
	 * 
	 * @return List of BlendLocation objects
	 */
	public List<BlendLocation> getBlendLocationList (String name)
	{
		// Lists each blending element of the named forecast with its method. Only linear taper
		// elements also get a taper time.
		List<BlendLocation> result = new ArrayList<BlendLocation>();
		
		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return result;
		}
		if(name.length() > 0)
		{
			ForecastManager fm = project.getForecastManager();
			Forecast forecast = fm.getForecast(name);
			if(null == forecast)
			{
				return result;
			}
			else
			{
				List<BlendingElement> blendingElements = forecast.getBlendingElements();
				Iterator<BlendingElement> elementIterator = blendingElements.iterator();
				while(elementIterator.hasNext())
				{
					BlendingElement element = (BlendingElement) elementIterator.next();
					BlendLocation location = new BlendLocation();
					location.setName(element.getName());
					BlendMethodType bmt = element.getBlendMethod();
					String blendMethod = bmt.toString();
					location.setBlendMethod(blendMethod);
					if(bmt.equals(BlendMethodType.LINEAR_TAPER_BLEND))
					{
						// The stored taper time is divided by 60 to undo the scaling in
						// setBlendingMethod, so a stored 120 comes back as 2.
						location.setTaperTime(element.getTaperTime().doubleValue()/60.0);
					}
					result.add(location);
				}
			}
		}

		return result;
	}
	
	/**
	 * Sets the blending method and taper time of a blending location in the
	 * current forecast. The taper time is stored multiplied by 60.
	 * 
	 * @param name
	 * @param blendMethod
	 * @param taperTime
	 * @return 0 on success, -1 otherwise
	 */
	public int setBlendingMethod(String name, String blendMethod, double taperTime)
	{
		int result = 0;
		
		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return -1;
		}
		Forecast forecast = project.getForecastManager().getCurrentForecast();
		if(null == forecast)
		{
			result = -1;
		}
		else
		{
			// A missing blending element is created and added to the current forecast before its
			// method is set.
			BlendingElement element = forecast.getBlendingElement(name);
			if(null == element)
			{
				element = new BlendingElement(name, forecast);
				forecast.addBlendingElement(element);
			}
			BlendMethodType type = BlendMethodType.fromName(blendMethod);
			element.setBlendMethod(type);
			
			// The incoming taper time is multiplied by 60 before storage, so 2 is stored as 120.
			taperTime = taperTime * 60.0;
			element.setTaperTime(new HecDouble(taperTime));
		}
		return result;
	}
	
	/**
	 * Used to query a meteorologic model for gridded data in order to get
	 * pathname information for HEC-DSS data.
	 * 
	 * @param metName
	 * @return List containing String arrays of gridded data
	 * definition. Each array contains 2 strings:
	 * Data name e.g. "precipitation"
	 * Pathname e.g. "//BASIN/PRECIP"
	 */
	public List<String[]> getMetGridPathnames (String metName)
	{
		// Lists the gridded data types and DSS pathnames referenced by the named met model, as
		// two-string arrays. The list is empty when no project or proxy is found.
		List<String[]> result = new ArrayList<String[]>();
		
		Project project = Hms.hmsEngine().project();
		if(null == project)
		{
			return result;
		}
		
		// This local proxy hides the field of the same name, so the met model held by openMetModel
		// is not affected.
		MetProxy metProxy = project.getMetProxy(metName);
		if(null != metProxy)
		{
			MetModel model = metProxy.getMetModel();
			List<GageReference> gages = model.getGageReferences();
			Iterator<GageReference> iterator = gages.iterator();
			while(iterator.hasNext())
			{
				GageReference gage = (GageReference) iterator.next();
				// Category code 2 marks a grid
				if(gage.getType().getDataType() == 2)
				{
					CropGrid grid = gage.getGrid();
					String string1 = grid.getDataType().toString();
					String string2 = grid.getDssDescriptor().getPathname();
					// Each entry holds the grid's data type name first and its DSS pathname
					// second.
					String[] definition = {string1, string2};
					result.add(definition);
				}
			}
			metProxy.release();
		}
		
		return result;
	}

	/**
	 * Keeps one watcher per forecast alternative while the forecast manager adds, replaces or
	 * removes alternatives. dispose stops the listening.
	 */
	static class ForecastManagerHolder extends ForecastObserver {

		/**
		 * Cleared by dispose so that events arriving after disposal do nothing.
		 */
		private CwmsPlugin plugin;

		ForecastManagerHolder(ForecastManager manager, CwmsPlugin plugin) {
			// The superclass is handed the manager, whose alternative add, replace and remove
			// events reach the overrides below.
			super(manager);
			this.plugin = plugin;
		}

		void dispose() {
			// The holder detaches from the manager before dropping the plugin, so it receives no
			// further events.
			detach();
			plugin = null;
		}

		@Override
		public void onAlternativeAdded(Forecast item) {
			// Every kind of change rebuilds the full watcher list, so the watchers always match
			// the manager's forecasts rather than being patched one at a time.
			reloadWatchers();
		}

		@Override
		public void onAlternativeReplaced(Forecast item) {
			reloadWatchers();
		}

		@Override
		public void onAlternativeRemoved(Forecast item) {
			reloadWatchers();
		}

		private void reloadWatchers() {
			// A null plugin means the holder was disposed, so the reload is skipped.
			if (plugin != null) {
				plugin.loadAlternativeWatchers(getForecastManager());
			}
		}
	}

	/**
	 * Passes the percent complete of the forecast compute to the plugin's progress callback until
	 * stopped.
	 */
	static class ForecastComputeTask extends AnalysisObserverBase {

		private final CwmsPlugin plugin;

		ForecastComputeTask(CwmsPlugin plugin, AnalysisRunner progressSource) {
			// The forecast's project part is the source of the percent events.
			super(progressSource);
			this.plugin = plugin;
		}

		@Override
		public void onPercent(int percent) {
			// The int percent is widened to double and truncated back, so its value passes through
			// unchanged.
			plugin.reportProgress(percent);
		}

		void stop() {
			// Detaching ends the percent callbacks; computeCurrentForecast calls this before it
			// clears the progress field.
			detach();
		}
	}

	/**
	 * Passes the messages issued during the forecast compute to the plugin's progress callback
	 * until its references are released.
	 */
	static class ComputeReferenceHolder extends ErrorObserver {

		private final CwmsPlugin plugin;

		ComputeReferenceHolder(CwmsPlugin plugin) {
			// Only the plugin is stored; each overridden observe method forwards one message kind
			// to it.
			this.plugin = plugin;
		}

		@Override
		public void observeNote(String message) {
			// Notes become plain messages, warnings become warning messages, and errors become
			// error messages on the caller's progress object.
			plugin.reportMessage(message);
		}

		@Override
		public void observeWarning(String message) {
			plugin.reportWarning(message);
		}

		@Override
		public void observeError(String message) {
			plugin.reportError(message);
		}
	}
}
