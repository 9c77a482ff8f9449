package hms.model.montecarlo;

import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.cache.DataSet;
import hms.cache.ElementStateStore;
import hms.cache.MonteCarloResults2;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataSource3;
import hms.model.data.DataUtil;
import hms.model.data.DataVariant;
import hms.model.data.DssCatalogCache;
import hms.model.data.GageReference;
import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SpatialVariable;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataSetCollection;
import hms.model.data.grid.GridManagerParser;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.AnalysisRunner;
import hms.model.project.Control;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.OutputControlMode;
import hms.model.project.Project2;
import hms.model.project.ProjectFile;
import hms.model.project.ProjectModels;
import hms.model.project.RatioType;
import hms.model.project.RunProject;
import hms.model.project.SaveStateRatioSettings;
import hms.model.project.SaveTiming;
import hms.model.project.SimulationVariant;
import hms.model.project.TimeWindow;
import hms.util.FileUtil;
import hms.ParameterValue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Runs one Monte Carlo compute and writes a copy of the resulting project,
 * its gage, grid, paired data and data variant files into the run directory.
 *
 * @see EventSimulation
 */
public class ComputeRunner extends SamplingContext
{
  /**
   * Runs the compute on its own copies of the met and basin models and writes the project, gage,
   * grid, paired data and data variant files into the run directory.
   */
  private static final Logger log = Logger.getLogger(ComputeRunner.class.getName());

  /** Settings for this run. */
  private RunSettings settings;

  /** The Monte Carlo analysis specification resolved from the project. */
  private MonteCarloAnalysis monteCarloRun;

  /**
   * Resolved on first use by getRun() for run types other than Monte Carlo. getSpecification()
   * picks between this and monteCarloRun by run type.
   */
  private RunProject run;
  private TimeWindow timeSettings;
  private SaveStateRatioSettings modelSettings;
  /**
   * Created on the first getModelProperties() call and disposed in dispose().
   */
  private AnalysisRunner statusListener;

  /** Working directory to which the output project is copied. */
  private String runDirectory;

  /** Cached log-file name. */
  private String logFileName;

  /**
   * Created on the first toRunConfig() call. runSimulation stores the project name, data
   * variant name and output F part on it.
   */
  private SimulationVariant computeOptions;
  private String runName;
  private boolean enabled;
  private int priority;
  private OutputControlMode recordScope;
  private MonteCarloResults2 dataManager;
  /**
   * Guards sessionCache. Because the lock is reentrant, getOrCreateSessionCache can call
   * createSessionCache while already holding it.
   */
  private ReentrantLock lock;
  private DataSet sessionCache;

  /**
   * @param settings run settings for this MC run
   */
  public ComputeRunner(RunSettings settings)
  {
    super();

    // Every getter reads settings, so it must be non-null before any other method runs.
    this.settings = settings;
    this.monteCarloRun = null;

    // Time zone for outputs
    TimeZone tz = ProjectDataRegistry.getProject().projectTimeZone();
    // Output times follow the project time zone. runSimulation fills in the start, end and
    // interval.
    this.timeSettings = new TimeWindow(tz);

    this.modelSettings = new SaveStateRatioSettings();
    this.runName = "";

    this.dataManager = null;

    this.sessionCache = null;
    this.lock = new ReentrantLock();
    // Every element is recorded unless recordScope is changed.
    this.recordScope = OutputControlMode.ALL;
  }

  @Override
  public void dispose()
  {
    this.monteCarloRun = null;

    // The listener is disposed before it is dropped, so getModelProperties() can create a fresh
    // one afterwards.
    if (this.statusListener != null)
    {
      this.statusListener.dispose();
      this.statusListener = null;
    }

    if (this.sessionCache != null)
    {
      this.sessionCache = null;
    }

    super.dispose();
  }

  /**
   * Runs the simulation and writes a copy of the project into the run
   * directory.
   *
   * @return true if the compute completed successfully, false otherwise
   */
  public boolean runSimulation()
  {
    int currIndex = 0;

    long t1 = System.currentTimeMillis();

    String runDir = this.getRunDirectory();
    ComputeSpecification spec = this.getSpecification();

    EventSimulation eventSim = new EventSimulation(null, this, true);

    // Save project name, variant name, and version label.
    SimulationVariant simVariant = this.toRunConfig();
    //  Save the project name
    simVariant.setSimulationVariant(this.getProjectName());
    // Save the data variant name.
    simVariant.setDataVariantName(this.getDataVariantName());
    // Save the start date as the output F part.
    simVariant.setOutputFPart(this.getRecordPathname());

    // Get met name and initialize the met model.
    String metName = spec.getMeteorologyName();

    // Get MetProxy based on met name.
    MetProxy metProxy = ProjectDataRegistry.getProject().getMetProxy(metName);
    // The project proxy is released right after the model is copied, so the compute works on its
    // own MetModel and does not hold the project's shared one.
    MetModel metModel = metProxy.acquire();

    // Make a copy of the Met Model so the MetProxy can be closed.
    metModel = new MetModel(metModel);
    metProxy.release();
    // The copy is wrapped in a fresh proxy. This proxy, not the project's, is closed at the end of
    // the run or on the early return.
    metProxy = new MetProxy(metModel);

    // Save models so they can be disposed at end of method
    eventSim.setMeteorology(metModel);

    // Get basin name and initialize the basin model.
    String basinName = spec.getBasinName();

    // Get basin proxy based on basin name.
    BasinModel3 basinProxy = ProjectDataRegistry.getProject().getBasinProxy(basinName);

    // Get basin model from proxy.
    BasinModel2 basinModel = basinProxy.acquireModel();

    // Make a copy of the Basin Model so the BasinProxy can be closed.
    basinModel = new BasinModel2(basinModel);
    basinProxy.release();
    // Same pattern as the met model: loadFromDirectory and close later act on this wrapped copy.
    basinProxy = new BasinModel3(basinModel);

    // Save models so they can be disposed at end of method
    eventSim.setBasin(basinModel);
    // UNSPECIFIED collects the basin elements. updateSourcePaths later walks this list.
    eventSim.setBasinElements(basinModel.getElementsOfType(ElementType.UNSPECIFIED));

    // Create the project models.
    ProjectModels projModels = ProjectModels.create(basinModel, metModel);

    // Setup the time settings.
    TimeWindow timeSettings = this.getTimeSettings();
    // Start and end come from RunSettings, while the interval is taken from the specification.
    timeSettings.setStartTime(this.getStartTime());
    timeSettings.setEndTime(this.getEndTime());

    // Be sure the interval matches the spec.
    timeSettings.setInterval(spec.getTimeSettings().getInterval());

    // Set the runner that owns this simulation.
    eventSim.setSpecification(this);

    // For Monte Carlo, stop without computing when the analysis already
    // reports completed results.
    if (this.getRunType() == ComputeType.MONTE_CARLO)
    {
      // An analysis that already reports completed results is not recomputed. The models are
      // disposed, both wrapped proxies are closed, and nothing is written to the run directory.
      if (getMonteCarloRun().getCompletedCount() > 0)
      {
        // Dispose of models.
        projModels.detach();
        eventSim.release();

        metProxy.close(false);
        basinProxy.close(false);

        return false;
      }
    }

    // Run options
    RunSettings runSettings = this.getSettings();
    this.setDssFileName(runSettings.getLabel());

    // For Monte Carlo, generate samples and update the structures used for data
    // output.
    long saveSeed = 0L;
    if (this.getRunType() == ComputeType.MONTE_CARLO)
    {
      // The analysis seed is overwritten with the run's seed and restored from saveSeed after the
      // compute, so the shared analysis keeps its own seed.
      MonteCarloAnalysis run = this.getMonteCarloRun();

      // Save the current seed so it can be restored afterwards.
      saveSeed = run.getSeed();

      long seed = runSettings.getSeed();

      // Parameters for message 16850, in order: seed, run count, grid count, variant count, all as
      // strings.
      Object[] params = new Object[4];
      params[0] = Long.toString(seed);
      params[1] = Integer.toString(runSettings.getRunCount());
      params[2] = Integer.toString(runSettings.getGridCount());
      params[3] = Integer.toString(runSettings.getVariantCount());
      ErrorProcessor.notifyError(16850, params, ErrorLevel.NOTE
          , ErrorDestination.DISPLAYLIST);

      // Both the analysis and its sampler get the seed before the sample set is created.
      run.setSeed(seed);
      run.getSampler().setSeed(seed);

      eventSim.assignValues(run.getParameterList(), this.getTimeSettings());

      basinProxy.loadFromDirectory(runDir);
      metProxy.loadFromPath(runDir);

      eventSim.setRecords(run.getOutputPoints());
    }

    // Prepare the simulation before the compute.
    notifyStart(eventSim);

    // Finally perform the simulation
    boolean status = eventSim.doCompute();
    // finishCompute receives the execute status. The files below are written even when status is
    // false.
    notifyEnd(eventSim, status);

    // The copy steps below all target the same run DSS file. Whichever runs first creates it, and
    // it is closed only after all of them have run.
    long t2 = System.currentTimeMillis();

    double delta = t2 - t1;
    ErrorProcessor.notifyError("Compute took " + Double.toString(delta / 1000.0) + " sec"
        , ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

    // Save the Project file.
    this.saveProject(eventSim);
    long tSaved = System.currentTimeMillis();

    // Save the GageManager file.
    this.copyGageManager(runDir, eventSim);
    long t3 = System.currentTimeMillis();
    delta = t3 - tSaved;
    ErrorProcessor.notifyError("Copy GageManager took " + Double.toString(delta / 1000.0) + " sec"
        , ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

    // Save the GridManager file.
    this.copyGridManager(runDir);

    long t4 = System.currentTimeMillis();
    delta = t4 - t3;
    ErrorProcessor.notifyError("Copy GridManager took " + Double.toString(delta / 1000.0) + " sec"
        , ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

    this.copyPairedData(runDir);

    long t5 = System.currentTimeMillis();
    delta = t5 - t4;
    ErrorProcessor.notifyError("Copy PairedData took " + Double.toString(delta / 1000.0) + " sec"
        , ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

    // Save DataVariant file.
    this.copyDataVariant(eventSim, runDir);

    long t6 = System.currentTimeMillis();
    delta = t6 - t5;
    ErrorProcessor.notifyError("Copy DataVariant took " + Double.toString(delta / 1000.0) + " sec"
        , ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);


    // Total time for the project copy, measured from the end of the compute (t2), not from the
    // start.
    delta = t6 - t2;
    ErrorProcessor.notifyError("Create HMS project took " + Double.toString(delta / 1000.0) + " sec"
        , ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

    // Close and release project resources
    projModels.detach();

    // Release the dss file.
    eventSim.releaseDssFile();
    // Close the simulation's dss file
    stringContainer sc = new stringContainer();
    // The simulation's DSS path is normalized through cleanDSSFileName, and the file is closed by
    // that name.
    HecDataManager.cleanDSSFileName(eventSim.getOutputDssPath(), sc);
    new HecDataManager(sc.toString()).closeDSSFile();

    if (this.getRunType() == ComputeType.MONTE_CARLO)
    {
      // Restores the analysis seed that was replaced before sampling.
      this.getMonteCarloRun().setSeed(saveSeed);
    }

    // Dispose of models, then close the wrapped copies created above (not the project's
    // proxies), in the order of the early return.
    eventSim.release();
    metProxy.close(false);
    basinProxy.close(false);

    // status is the result of execute(); the copy steps do not change it.
    return status;
  }

  // Getters and Setters

  @Override
  public AnalysisRunner getModelProperties()
  {
    // A single AnalysisRunner, built with argument 1, is created on first use and kept until
    // dispose().
    if (this.statusListener == null)
    {
      this.statusListener = new AnalysisRunner(1);
    }
    return this.statusListener;
  }

  /**
   * Returns the working directory for this run's output project copy.
   * Lazy-initializes from {@link RunSettings}; creates the directory if absent.
   */
  public String getRunDirectory()
  {
    // Resolved once from RunSettings. A later change to the settings' directory is not picked up.
    if (this.runDirectory == null)
    {
      this.runDirectory = this.getSettings().getRunDirectory();
      // Make sure the path exists.
      File f = new File(this.runDirectory);
      if (!f.exists())
      {
        f.mkdirs();
      }
    }

    return this.runDirectory;
  }

  /**
   * Writes the {@link DataEntry} gage entries into a new gage file in the
   * run directory.  Entries with time series also get their data copied
   * into the run's DSS file.
   *
   * @param runDir working run directory
   * @param eventSim active simulation
   */
  private void copyGageManager(String runDir, EventSimulation eventSim)
  {
    // The run DSS file keeps the project's DSS file name but lives in the run directory.
    String dssPath = FileUtil.joinPath(runDir
        , FileUtil.getFileName(ProjectDataRegistry.getProject().projectDSSFileName()));

    // Make sure the path exists.
    File pathName = new File(FileUtil.getParentPath(dssPath));
    if (!pathName.exists())
    {
      pathName.mkdirs();
    }
    // Save the DSS data to the new dss file.

    // Create the file, in case it does not already exist.
    if (!HecDSSFileAccess.doesDSSFileExist(dssPath))
    {
      // Opening and closing a HecDataManager creates the DSS file, so the record copies below have
      // a target.
      HecDataManager dtm = new HecDataManager(dssPath);
      dtm.close();
      dtm = null;
    }

    // Series entries are windowed to the simulation's run start and end.
    HecTime runStartTime = eventSim.getStartTime();
    HecTime runEndTime = eventSim.getEndTime();

    DataSource2 source = DataSource2.create();
    // Iterate through all entries and add the stored time series.
    for (DataEntry de: ProjectDataRegistry.getGageData().getEntries())
    {
      // Only entries with series data are moved into the run DSS file. Static entries are copied
      // unchanged.
      if (de.hasSeries())
      {
        // Add the time series data to the new file.
        DataSourceFactory dssPathname = copyDataSource(de.getPathname(), dssPath);

        // This is a time series entry.  Save its dss Pathname
        DataEntry updated = DataEntry.copyOf(de);
        updated.setPathname(dssPathname);
        source.addStoredSeries(updated);
        source.refresh(updated);
        source.updateWindow(updated, hms.model.data.variant.TimeWindow.of(runStartTime, runEndTime));
      }
      else
      {
        // This is not a time series entry. A copy of the original entry is used.
        DataEntry staticEntry = DataEntry.copyOf(de);
        source.addStoredSeries(staticEntry);
      }
    }

    // Write the changes.
    String pathName2 = FileUtil.joinPath(runDir
        , FileUtil.getFileName(ProjectDataRegistry.getProject().getDefaultGageFilePath()));
    // The gage file takes the name of the project's default gage file.
    DataSource2.writeTo(source, pathName2);
    source.releaseReferences();
  }

  /**
   * Writes the {@link DataSetCollection} entries into the run directory,
   * including all grid DSS data.
   *
   * @param runDir working run directory
   */
  private void copyGridManager(String runDir)
  {
    DataSetCollection gridManager = ProjectDataRegistry.getGridData();

    String pathName2 = FileUtil.joinPath(runDir
        , FileUtil.getFileName(ProjectDataRegistry.getProject().getDefaultGridFilePath()));

    // Collection bound to the run-directory grid file, with runDir as its base directory. Grids
    // are added to it and it is saved back to that same path.
    DataSetCollection gm = GridManagerParser.forFile(pathName2).withBaseDir(runDir)
        .build();

    String dssPath = FileUtil.joinPath(runDir
        , FileUtil.getFileName(ProjectDataRegistry.getProject().projectDSSFileName()));
    // Make sure the path exists.
    File pathName22 = new File(FileUtil.getParentPath(dssPath));
    if (!pathName22.exists())
    {
      pathName22.mkdirs();
    }

    // Create the file, in case it does not already exist.
    if (!HecDSSFileAccess.doesDSSFileExist(dssPath))
    {
      HecDataManager dtm = new HecDataManager(dssPath);
      dtm.close();
    }

    for (CropGrid grid: gridManager.getGrids())
    {
      // Grids with pending data get their window moved into the run DSS file. Other grids keep
      // their original window.
      if (grid.hasPending())
      {
        // Add the grid data to the new file.
        DataSourceFactory newWin = copyDataSource(grid.getWindow(), dssPath);

        // Save the grid with its new data source.
        CropGrid newCG = CropGrid.copyOf(grid);
        newCG.setWindow(newWin);
        gm.addGrid(newCG);
      }
      else
      {
        // A copy of the original grid is used.
        CropGrid newCG = CropGrid.copyOf(grid);
        gm.addGrid(newCG);
      }
    }

    // Now write out the new grid definitions.
    DataSetCollection.save(gm, pathName2);
  }

  private static DataSourceFactory copyDataSource(DataSourceFactory factory, String targetPath)
  {
    // DSS sources go record by record into a DSS target. The extension check ignores case, so a
    // name ending in .DSS also qualifies.
    if (factory.getSourceType().isDss() && targetPath.toLowerCase().endsWith(".dss"))
    {
      return copyDssRecords(factory, targetPath);
    }

    try
    {
      Path to = Path.of(targetPath);

      // Don't copy the data if it already exists.
      if (Files.isRegularFile(to))
      {
        return factory.withFile(targetPath);
      }

      Files.copy(Path.of(factory.getFilePath()), to);
      return factory.withFile(targetPath);
    }
    catch (IOException ex)
    {
      // On an IO failure the error is shown and logged, and null is returned instead of a factory.
      ErrorProcessor.notifyError("Failed to copy data source: " + ex.getMessage()
          , ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
      log.warning(ex.getMessage());
      return null;
    }
  }

  private static DataSourceFactory copyDssRecords(DataSourceFactory factory, String targetPath)
  {
    // Only the pathnames the catalog matches against the factory's pathname are copied.
    Set<String> copyPaths = DssCatalogCache.INSTANCE.findPathnames(factory.getFilePath(), factory.getPathname());
    HecDSSUtilities dss = new HecDSSUtilities();
    dss.setDSSFileName(factory.getFilePath());
    dss.copyRecordsInto(targetPath, new Vector<>(copyPaths));
    dss.done();
    return factory.withFile(targetPath);
  }

  /**
   * Writes the {@link PairedDataContainer2} entries into the run directory
   * and relocates each table's DSS path into the run's DSS file.
   *
   * @param runDir working run directory
   */
  private void copyPairedData(String runDir)
  {
    // Copy the ElementStore
    PairedDataContainer2 filesManager = ProjectDataRegistry.getPairedDataContainer();

    // The run directory version of the ElementStore
    String elementFile = FileUtil.joinPath(runDir
        , FileUtil.getFileName(filesManager.getFilePath()));
    // New container rooted at runDir and saved under the element file's name in the run directory.
    PairedDataContainer2 pdc = new PairedDataContainer2(null, runDir, null);
    pdc.setFilePath(elementFile);

    String dssPath = FileUtil.joinPath(runDir
        , FileUtil.getFileName(ProjectDataRegistry.getProject().projectDSSFileName()));
    // Make sure the path exists.
    File pathName22 = new File(FileUtil.getParentPath(dssPath));
    if (!pathName22.exists())
    {
      pathName22.mkdirs();
    }

    // Create the file, in case it does not already exist.
    if (!HecDSSFileAccess.doesDSSFileExist(dssPath))
    {
      HecDataManager dtm = new HecDataManager(dssPath);
      dtm.close();
      dtm = null;
    }

    // Add the element tables.
    for (PairedData htd : filesManager.getAll())
    {
      // Each table is given the run DSS path through withName and stored in the run-directory
      // container.
      pdc.replaceData(htd.withName(dssPath));
    }
    // Saved before close, so the file holds every table added above.
    pdc.saveToFile(elementFile);
    pdc.close();
  }

  /**
   * Writes the run's {@link DataVariant} variant file into the run
   * directory with updated DSS source-path references.
   *
   * @param eventSim active simulation (providing current source objects)
   * @param runDir working run directory
   */
  private void copyDataVariant(EventSimulation eventSim, String runDir)
  {
    // Get the current data veriant
    DataVariant dvRun = ProjectDataRegistry.getElementLookup().findVariant(this.getDataVariantName());

    // Save the DataVariant as a new data variant file.
    DataVariant newDataVariant = new DataVariant(dvRun);

    // Only newDataVariant is updated; dvRun is not touched here. The variant is looked up by
    // getDataVariantName(), the same value runSimulation and saveProject use as the data variant name.
    this.updateSourcePaths(newDataVariant, eventSim);

    // Add the DataVariant variant file name.
    String dvName = FileUtil.getFileName(dvRun.getFilePath());
    // Save the updated DataVariant file to the run directory.
    String pathName = FileUtil.joinPath(runDir
        , FileUtil.getFileName(DataUtil.getDatavarDir()));
    // Make sure the path exists.
    File pathName2 = new File(pathName);
    // The variant file goes in a subfolder named after the last segment of the project's data
    // variant directory.
    if (!pathName2.exists())
    {
      pathName2.mkdirs();
    }
    pathName = FileUtil.joinPath(pathName, dvName);
    // The file keeps the original variant file's name.
    newDataVariant.writeFile(pathName, true);
  }

  /**
   * Walks every gage and grid reference of the simulation's
   * {@link hms.model.data.DataSource2} and updates the corresponding
   * {@link DataSource3} entries in the {@link DataVariant}
   * with the relocated DSS paths.
   *
   * @param newDataVariant variant to update
   * @param eventSim active simulation
   */
  private void updateSourcePaths(DataVariant newDataVariant, EventSimulation eventSim)
  {
    // Met references come first, then each basin element adds its own to the same list.
    hms.model.data.DataSource2 source = eventSim.getMetModel().getDataReferences();

    for (BasinElement2 basinElement : eventSim.getBasinElements())
    {
      basinElement.setGageReferences(source);
    }

    for (Iterator<?> iter = source.iterator(); iter.hasNext();)
    {
      // Only grid (2) and gage (0) reference types are handled; any other type is skipped.
      GageReference reference = (GageReference) iter.next();
      // Update the DataVariant with the new reference.
      int type = reference.getType().getDataType();
      // 2: grid reference
      if ( type == 2)
      {
        CropGrid grid = reference.getTableData();
        if (grid != null)
        {
          DataSourceFactory ttp = grid.getWindow();
          // We need to get the associated DataSource3.
          DataSource3 dataSource3 = newDataVariant.findDataSource(grid.getName(), grid.getType());
          // A source is updated only if its type supports DSS paths and the variant has an entry
          // with the same name and type. Otherwise the variant keeps its old path.
          if (ttp.getSourceType().supportsDssPaths() && dataSource3 != null)
          {
            dataSource3.setDssFileName(ttp.getFilePath());
            dataSource3.setDssPathname(ttp.getPathname());
          }
        }
      }
      // 0: gage reference
      else if ( type == 0)
      {
        DataEntry gageData = (DataEntry) reference.getData();
        if (gageData != null)
        {
          DataSourceFactory ttp = gageData.getPathname();
          // We need to get the associated DataSource3.
          DataSource3 dataSource3 = newDataVariant.findDataSource(gageData.getName(), gageData.getGageType());
          // Same rule as for grids, matched by gage name and gage type.
          if (ttp.getSourceType().supportsDssPaths() && dataSource3 != null)
          {
            dataSource3.setDssFileName(ttp.getFilePath());
            dataSource3.setDssPathname(ttp.getPathname());
          }
        }
      }
    }
  }



  /**
   * @return the settings for this run
   */
  RunSettings getSettings()
  {
    return this.settings;
  }

  /**
   * Informs the controller which simulation we are currently processing in
   * the queue.
   *
   * @param currentIndex index of the simulation being processed
   */
  public void setCurrentIndex(int currentIndex)
  {
    // The index is stored in RunSettings, not on this runner.
    this.getSettings().setCurrentIndex(currentIndex);
  }

  /**
   * @return simulation start time
   */
  public HecTime getStartTime()
  {
    return this.getSettings().getStartTime();
  }

  /**
   * @return simulation end time
   */
  public HecTime getEndTime()
  {
    return this.getSettings().getEndTime();
  }

  /**
   * @return name used to look up the run specification
   */
  private String getProjectName()
  {
    return this.getSettings().getProjectName();
  }

  /**
   * @return type of compute requested
   */
  private ComputeType getRunType()
  {
    return this.getSettings().getRunType();
  }

  /**
   * @return the ComputeSpecification corresponding to the run type
   */
  private ComputeSpecification getSpecification()
  {
    // Monte Carlo runs use the analysis. Every other run type uses the run looked up by project
    // name.
    if (this.getRunType() == ComputeType.MONTE_CARLO)
    {
      return getMonteCarloRun();
    }
    return getRun();
  }

  private MonteCarloAnalysis getMonteCarloRun()
  {
    // The first call also sets the batch size. Later calls return the cached analysis unchanged.
    if (this.monteCarloRun == null)
    {
      // Retrieve the specification from the HMS project
      this.monteCarloRun = ProjectDataRegistry.getProject()
          .getMonteCarloManager().getAnalysis(getProjectName());
      // The batch size is the product of the gage and step counts
      int batchSize = settings.getGageCount() * settings.getStepCount();
      // For example, 4 gages and 25 steps give a batch size of 100, passed as the string "100".
      monteCarloRun.setBatchSize(String.valueOf(batchSize));
    }
    return this.monteCarloRun;
  }

  private RunProject getRun()
  {
    if (this.run == null)
    {
      // Retrieve the specification from the HMS project
      this.run = ProjectDataRegistry.getProject().getRunManager().getRun(this.getProjectName());
    }
    return this.run;
  }

  @Override
  public String getComputeName()
  {
    return this.getProjectName();
  }

  @Override
  public ParameterValue getRealizations()
  {
    // Reads the field directly, so getMonteCarloRun() must have run first, or this throws
    // NullPointerException.
    return this.monteCarloRun.getRealizations();
  }

  @Override
  public ComputeType getType()
  {
    return ComputeType.MONTE_CARLO;
  }

  @Override
  public String getBasinName()
  {
    return this.getSpecification().getBasinName();
  }

  @Override
  public String getMeteorologyName()
  {
    return this.getSpecification().getMeteorologyName();
  }

  @Override
  public void setBasin(String specName)
  {
    // The spec name is applied as the basin name of the current specification.
    this.getSpecification().setBasin(specName);
  }

  @Override
  public String getRecordPathname()
  {
    return this.getSettings().getStartDate();
  }

  @Override
  public String getDssFileName()
  {
    return this.runName;
  }

  @Override
  public void setDssFileName(String runName)
  {
    this.runName = runName;
  }

  @Override
  public SaveStateRatioSettings getParameters()
  {
    return this.modelSettings;
  }

  @Override
  public TimeWindow getTimeSettings()
  {
    return this.timeSettings;
  }

  @Override
  public RatioType getControlSettings()
  {
    // Monte Carlo runs never apply a ratio.
    return RatioType.NO_RATIO;
  }

  @Override
  public ParameterValue getGridSettings()
  {
    ParameterValue statistics = new ParameterValue();
    // Holds one value, 1.0 at index 0.
    statistics.setValue(1.0, 0);
    return statistics;
  }

  @Override
  public boolean isComplete()
  {
    return false;
  }

  @Override
  public boolean isValid()
  {
    return false;
  }

  private String getCachedLogFileName()
  {
    return this.logFileName;
  }

  @Override
  public String ensureLogFile()
  {
    // Get the base name of the log file
    String logFileBase = this.getComputeName();

    String fileName = getCachedLogFileName();
    // With no cached name, the name is built from the compute name. An empty compute name returns
    // the null or empty cached value and creates no file.
    if (fileName == null || fileName.length() == 0)
    {
      // If no log file is available
      if (logFileBase.length() ==0)
      {
        // then flag no log file
        return fileName;
      }
      // Create the name of the log file from the log file base
      fileName = FileUtil.buildSafeFileName(logFileBase, ".log");
    }

    // Create the log file
    String fullPathName = FileUtil.joinPath(this.getRunDirectory(), fileName);

    // If the textLog file does not exist, create it.
    File textLog = new File(fullPathName);
    // A failure to create the file is reported as 15600, and an unreadable or unwritable file as
    // 15601. Neither stops the name from being cached and returned.
    if (!textLog.exists())
    {
      // Create the output file
      try
      {
        textLog.createNewFile();
      }
      catch (IOException ex)
      {
        Object[] params = new Object[1];
        params[0] = fileName;
        ErrorProcessor.notifyError(15600, params, ErrorLevel.ERROR
            , ErrorDestination.DISPLAYLIST);
      }
    }
    // Make sure the textLog file exists and we have access to it.
    if (!(textLog.canWrite() && textLog.canRead()))
    {
      Object[] params = new Object[1];
      params[0] = fileName;
      ErrorProcessor.notifyError(15601, params, ErrorLevel.ERROR
          , ErrorDestination.DISPLAYLIST);
    }
    this.logFileName = fileName;
    return fileName;
  }

  @Override
  public boolean isDisabled()
  {
    return false;
  }

  @Override
  public String getModelName()
  {
    return "";
  }

  @Override
  public String getOutputName()
  {
    return "";
  }

  @Override
  public String getName()
  {
    return "";
  }

  @Override
  public boolean isRunnable()
  {
    return false;
  }

  @Override
  public HecTime getLastRunTime()
  {
    return new HecTime();
  }

  @Override
  public SaveTiming getSaveTiming()
  {
    // This runner has no save timing; any call throws.
    throw new UnsupportedOperationException();
  }

  @Override
  public OutputControlMode getOutputType()
  {
    return this.recordScope;
  }

  @Override
  public String getDataVariantName()
  {
    return this.getSettings().getEndDate();
  }

  @Override
  public SimulationVariant toRunConfig()
  {
    if (this.computeOptions == null)
    {
      this.computeOptions = new SimulationVariant();
    }
    return this.computeOptions;
  }

  @Override
  public Collection<SpatialVariable> getSpatialVariables()
  {
    return Collections.emptyList();
  }

  /** The output F part under the name the results store reads it by. */
  public String getStartDate()
  {
    return getRecordPathname();
  }

  /** The results store under the name the command handler reads it by. */
  public ElementStateStore getDataManager()
  {
    return getStateStore();
  }

  @Override
  public ElementStateStore getStateStore()
  {
    if (this.dataManager == null)
    {
      // Results store created on first use, with this runner as its owner.
      this.dataManager = new MonteCarloResults2(this);
    }
    return this.dataManager;

  }

  @Override
  public boolean isSaveSpatialResults()
  {
    return this.enabled;
  }

  @Override
  public DataSet createSpatialResults(Project2 project)
  {
    // Replaces any existing session cache.
    lock.lock();
    try
    {
      this.sessionCache = new DataSet(this, project);
      return this.sessionCache;
    }
    finally
    {
      lock.unlock();
    }
  }

  @Override
  public DataSet getOrCreateSpatialResults(Project2 project)
  {
    lock.lock();
    try
    {
      if (this.sessionCache == null)
      {
        // Called while holding the lock; the reentrant lock lets createSessionCache take it again.
        this.sessionCache = createSpatialResults(project);
      }
      return this.sessionCache;
    }
    finally
    {
      lock.unlock();
    }
  }

  @Override
  public int getSpatialWriteInterval()
  {
    return this.priority;
  }

  @Override
  public DataSet getSpatialResults()
  {
    lock.lock();
    try
    {
      return this.sessionCache;
    }
    finally
    {
      lock.unlock();
    }
  }

  public void writeParameterVariables(Element parent)
  {
    // Writes one ParameterVariable element per analysis parameter, in iteration order. Each has a
    // TargetName, a ParameterName and a Value carrying a units attribute.
    MonteCarloAnalysis mca = this.getMonteCarloRun();
    Iterator<MonteCarloParameter> iter = mca.getParameterList().iterator();
    while (iter.hasNext())
    {
      MonteCarloParameter param = iter.next();
      Element child = new Element("ParameterVariable");
      parent.addContent(child);
      // Save the name of the object involved.
      Element target = new Element("TargetName");
      target.addContent(param.getName());
      child.addContent(target);
      // Save the parameter involved.
      Element parameterName = new Element("ParameterName");
      parameterName.addContent(param.getDataContainer().describe(false));
      child.addContent(parameterName);
      // Save the base value for this parameter
      Element baseValue = new Element("Value");
      baseValue.setAttribute("units", param.getDataContainer().getUnits());
      // The value written is the one drawn for this realization.
      baseValue.addContent(param.getMissingValue().toString());
      child.addContent(baseValue);
    }
  }

  /**
   * Saves the project to disk. This method builds an object representation of the project, and generates
   * a configuration file that can be saved to persistent storage.
   */
  private void saveProject(EventSimulation eventSim)
  {
    String projectName = ProjectDataRegistry.getProject().name();
    String description = ProjectDataRegistry.getProject().description();
    ProjectFile hmsProject = new ProjectFile(projectName, description, this.getRunDirectory());
    // Only the DSS file name is stored, since the file sits in the run directory next to the
    // project.
    hmsProject.setDssFileName(
        FileUtil.getFileName(eventSim.getOutputDssPath()));

    hmsProject.updatePrecipEntry(eventSim.getMetModel());
    hmsProject.updateBasinEntry(eventSim.getBasinModel());

    // The control window uses the settings' start and end times with the simulation's interval.
    Control timeWindow = hmsProject.createControl("FRA Event", this.getStartTime()
        , this.getEndTime(), eventSim.getTimeInterval());
    hmsProject.updateControlEntry(timeWindow);

    RunProject run = new RunProject(eventSim.getName());
    run.setBasinName(eventSim.getBasinModel().name(), false);
    run.setMeteorologyName(eventSim.getMetModel().name(), false);
    run.setControlName(timeWindow.name(), false);
    // Must match the value copyDataVariant uses to look up the variant.
    run.setDataVariantName(this.getDataVariantName());

    hmsProject.addRunRecord(run);

    hmsProject.save();
  }

  @Override
  public String formatValue(int iteration, MonteCarloParameter parameter)
  {
    // Like getRealizations, this needs monteCarloRun already resolved.
    return this.monteCarloRun.formatValue(iteration, parameter);
  }

}
