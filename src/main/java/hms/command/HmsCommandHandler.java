/*
 * Routes WAT XML command documents to HEC-HMS actions: project open, import, save and close;
 * computing a simulation run or a Monte Carlo (FRA) alternative; reporting and setting DSS data
 * locations; and opening editors and output displays. dispatchCommand creates an OK response for
 * each request. Each handler fills that response, or replaces it with an error document built from
 * the request. Most handlers check that a project is loaded, read the request's Alternative child
 * through getAlternative, look up a run or an analysis by name, and acquire and release the met
 * and basin proxies around each read. The "MCA:" or "RUN:" alternative key ties setDataLocations,
 * relinkDssPaths and handleInputDirection to the same registry entry. Links stored by
 * setDataLocations are therefore rewritten by computeAlternative before an FRA compute, and
 * reported back by handleInputDirection.
 */
package hms.command;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;
import hec.heclib.util.stringContainer;
import hec.io.TimeSeriesContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.cache.MonteCarloResults2;
import hms.cache.ParameterEntry;
import hms.cache.SimulationResult;
import hms.gui.ElementEditor;
import hms.gui.actions2.MainFrame;
import hms.gui.dsspath.ExtensionFileFilter;
import hms.gui.results.DataDisplayInfo;
import hms.model.Project;
import hms.model.ProjectOpener;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataSource2;
import hms.model.data.DataSource3;
import hms.model.data.DataUtil;
import hms.model.data.DataVariant;
import hms.model.data.GageReference;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.entry.DataSourceFactory;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.variant.SeriesRecord;
import hms.model.data.variant.SeriesValue;
import hms.model.met.MetProxy;
import hms.model.montecarlo.ComputeRunner;
import hms.model.montecarlo.Element2;
import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloParameter;
import hms.model.montecarlo.RunSettings;
import hms.model.project.ComputeType;
import hms.model.project.Control;
import hms.model.project.ElementType;
import hms.model.project.RunManager;
import hms.model.project.RunProject;
import hms.util.EventBus;
import hms.util.FileUtil;
import hms.task.CopyProjectTask;
import hms.task.MonteCarloDeleteTask;
import hms.task.RunLoadTask;

import java.awt.Point;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdom.Document;
import org.jdom.Element;

import rma.swing.WindowUtilities;

/**
 * Command handler for HEC-HMS
 */
public class HmsCommandHandler extends BaseCommand {
   /**
    * The OK response made here is handed to the chosen handler. A handler returns it, possibly
    * with content added, or returns an error document instead. The command's string and the
    * request id are carried into the response, so the caller can match replies to requests.
    */
   protected Document dispatchCommand(Document doc, WatCommand command, String id) {
      String commandString = command.commandString();

      // Handlers only replace this document on failure, so any command that reaches a handler
      // without error is answered with status OK.
      Document response = newResponse(commandString, id, CommandStatus.OK);
      switch (command) {
         case ADD_MAP:
            response = defaultResponse(doc, response);
            break;
         case CANCEL_COMPUTE:
            response = saveCurrentProject(doc, response);
            break;
         case CLOSE_PROJECT:
            response = closeProject2(doc, response);
            break;
         case COMPUTE:
            response = computeRun(doc, response);
            break;
         case CREATE_PROJECT:
            response = createProject2(doc, response);
            break;
         case DISPLAY_OUTPUT:
            response = displayOutput(doc, response);
            break;
         case DISPLAY_USER_INTERFACE:
            response = openOrLaunch(doc, response);
            break;
         case DISPLAY_ELEMENT_EDITOR:
            response = displayElementEditor(doc, response);
            break;
         case EDIT_ACTION:
            response = editAction(doc, response);
            break;
         case EXIT:
            response = exitApplication(doc, response);
            break;
         case GET_DATA_LOCATIONS:
            // dispatchDataDirection is inherited. handleInputDirection and handleOutputDirection
            // further down are this class's overrides of the data-direction hooks.
            response = dispatchDataDirection(doc, response);
            break;
         case GET_ALTERNATIVE_LIST:
            response = getAlternativeList(doc, response);
            break;
         // GET_GRAPHIC_ELEMENTS: return the GraphicElements for the alternative
         case GET_GRAPHIC_ELEMENTS:
            response = getGraphicElements(doc, response);
            break;
         case GET_LOG_FILE:
            response = getLogFileName(doc, response);
            break;
         case GET_OUTPUT_VARIABLES:
            response = getOutputVariables(doc, response);
            break;
         case GET_OUTPUT_VARIABLE_VALUES:
            response = getOutputVariableValues(doc, response);
            break;
         case GET_PROJECT_DIRECTORY:
            response = getProjectDirectory(doc, response);
            break;
         case GET_PROJECT_NAME:
            response = getProjectName(doc, response);
            break;
         case GET_VERSION:
            response = addVersionInfo(doc, response);
            break;
         case IMPORT_DATA:
            response = importProject(doc, response);
            break;
         case NEED_TO_COMPUTE:
            response = needToCompute(doc, response);
            break;
         case OPEN_PROJECT:
            response = openProject(doc, response);
            break;
         case REMOVE_MAP:
            response = afterCommand(doc, response);
            break;
         case SAVE_PROJECT:
            response = saveProject(doc, response);
            break;
         case SET_DATA_LOCATIONS:
            response = setDataLocations(doc, response);
            break;
         case UNKNOWN:
            // msg is declared in this case, but Java scopes it to the whole switch block, so the
            // default branch below assigns and uses the same variable. Both error messages embed
            // the full request text.
            String msg = "Unknown command: " + documentToString(doc);
            response = buildStatusResponse(command.commandString(), id, CommandStatus.Error_UnknownCommand, msg);
            break;
         default:
            msg = "Command not implemented: " + documentToString(doc);
            response = buildStatusResponse(command.commandString(), id, CommandStatus.Error_CommandNotImplemented, msg);
            break;
      }

      return response;
   }

   /**
    * Computes the alternative specified in the request document
    *
    * @param docIn The request WAT Document
    * @param docOut The response WAT Document
    * @return The response WAT Document
    */
   private Document computeRun(Document docIn, Document docOut) {
      // A loaded project is required. Without one, the reply carries message 16201 from
      // ErrorProcessor, and nothing else is read from the request.
      Project project = getProjectManager().project();
      if (project == null) {
         String message = ErrorProcessor.getMessage(16201, new Object[0]);
         return buildErrorResponse(docIn, CommandStatus.Error_CommandFailed, message);
      }

      // get the alternative to compute
      RunSpec spec = getAlternative(docIn);
      String runName = spec.getName();

      // FRA computes go through computeAlternative, which builds a simulation runner from the
      // spec. Every other request computes a named simulation run through the project's
      // RunManager.
      if (spec.isFraCompute()) {
         // computeAlternative reports only true or false, so the error message is built here with
         // the alternative's name.
         if (!computeAlternative(project, spec)) {
            String message = "Command failed: Compute error for alternative " + '"' + runName + '"';
            docOut = buildErrorResponse(docIn, CommandStatus.Error_CommandFailed, message);
         }
      } else {
         // get this run's control specifications
         RunManager runManager = project.getRunManager();
         // findRun returns null for an unknown name, and the error below names the run in quotes.
         RunProject run = runManager.findRun(runName);
         if (run == null) {
            String message = "Command failed: Cannot find run " + '"' + runName + '"';
            return buildErrorResponse(docIn, CommandStatus.Error_CommandFailed, message);
         }
         String controlName = run.getControlName();
         // The control named by the run is opened so its start and end times can be overwritten by
         // the request's window below.
         Control control = project.openControl(controlName);

         // set time window for run
         HecTime runStartTime = spec.getRunStartTime();
         HecTime runEndTime = spec.getRunEndTime();
         // The request's time window replaces the control's only when both ends are defined;
         // otherwise the control keeps its own times. The run's records of an earlier compute are
         // dropped, so the records copied to the request's file hold this window's values alone.
         if (runStartTime.isDefined() && runEndTime.isDefined()) {
            control.setStartTime(spec.getRunStartTime());
            control.setEndTime(spec.getRunEndTime());
            run.deleteRunRecords();
         }

         // create the explorer node for the run
         ExplorerNode explorerNode = new ExplorerNode(run, this);
         // The ExplorerNode created just above exists only for the length of this compute and is
         // detached straight after it, whatever the result.
         boolean computeOk = runManager.computeRunUnspecified(run.getName(), true);
         explorerNode.detach();

         // The F part is renamed only after a successful compute, so a failed compute leaves the
         // run's pathnames unchanged and returns an error response instead.
         if (computeOk) {
            // rename the pathname's fpart portion
            run.renameFPart(spec.getDssFileName(), spec.getOutputFPart());
         } else {
            String message = "Command failed: Compute error for run " + '"' + runName + '"';
            docOut = buildErrorResponse(docIn, CommandStatus.Error_CommandFailed, message);
         }
      }

      return docOut;
   }

   /**
    * Computes an FRA alternative
    *
    * @param project The current project
    * @param spec The alternative to compute
    * @return true if the compute succeeded
    */
   private boolean computeAlternative(Project project, RunSpec spec) {
      // Set the HMS command in active mode
      setCommandActive(true);

      // get the met and basin model backing stores
      String metName = "";
      // computeAlternative wraps the whole FRA compute between setCommandActive(true) and
      // setCommandActive(false). Each early return for a missing analysis or run clears the flag
      // first. It returns false without building a response, so computeRun supplies the error
      // text.
      String basinName = "";
      String uncertainParamsOid = "";

      // get the met, basin, and parameters from the spec
      String runName = spec.getName();
      ComputeType runType = spec.getType();

      // For a Monte Carlo alternative the met and basin names come from the analysis. Any other
      // spec type is looked up as a simulation run.
      if (runType == ComputeType.MONTE_CARLO) {
         MonteCarloAnalysis mca = project.getMonteCarloManager().findAnalysis(runName);
         if (mca == null) {
            setCommandActive(false);
            return false;
         }
         metName = mca.getMetModelName();
         basinName = mca.getBasinModelName();
      } else {
         RunProject run = project.getRunManager().findRun(runName);
         if (run == null) {
            setCommandActive(false);
            return false;
         }
         metName = run.getMeteorologyName();
         basinName = run.getBasinName();
      }

      // create the dss file and its directory if they do not exist
      String dssFileName = spec.getDssFileName();
      // The DSS file's parent directory is created first, because the HecDataManager created below
      // needs an existing folder to hold the new file.
      File file = new File(FileUtil.getParentPath(dssFileName));
      if (!file.exists()) {
         file.mkdirs();
      }
      HecDataManager dataMgr = null;
      // Constructing a HecDataManager on a missing path and closing it at once is how this method
      // makes sure the output DSS file exists before the simulation writes to it.
      boolean dssOk = HecDSSFileAccess.doesDSSFileExist(dssFileName);
      if (!dssOk) {
         dataMgr = new HecDataManager(dssFileName);
         dataMgr.close();
         dataMgr = null;
      }

      // get the met and basin model
      MetProxy metProxy = project.getMetProxy(metName);
      BasinModel3 basinProxy = project.getBasinProxy(basinName);

      // relink dss pathnames in any data sources prior to creating the simulation
      String elementKey = alternativeKey(runType, runName);
      // The key and F part passed here must match what setDataLocations stored. relinkDssPaths
      // looks up the registry entry by that key and rewrites linked pathnames to this output F
      // part.
      String outputFPart = spec.getOutputFPart();
      // Relinking happens before createSimulation, so the runner sees data sources that already
      // point at the request's DSS file and F part.
      relinkDssPaths(elementKey, metProxy, basinProxy, dssFileName, outputFPart);

      // create the simulation
      ComputeRunner simulation = createSimulation(spec);

      // Set the current index for WAT status display
      int index = (spec.getLifeCycle() - 1) * spec.getTotalEvents() + spec.getEvent();
      simulation.setCurrentIndex(index);

      // create an explorer tree model for the simulation
      ExplorerNode explorer = new ExplorerNode(simulation, this);

      // perform the simulation
      boolean computeOk = simulation.runSimulation();
      // The explorer node is detached, then the runner is disposed and the command flag cleared.
      // This is the reverse order of their setup.
      explorer.detach();

      // do needed cleanup
      simulation.dispose();

      // set the HMS command back to inactive mode
      setCommandActive(false);

      return computeOk;
   }

   /**
    * Creates the simulation for the alternative
    *
    * @param spec The alternative to simulate
    * @return The simulation
    */
   private ComputeRunner createSimulation(RunSpec spec) {
      // createSimulation builds the runner without computing anything. getOutputVariableValues
      // also calls it to reach stored Monte Carlo results.
      String mcKey = alternativeKey(spec.getType(), spec.getName());

      RunSettings settings = new RunSettings();

      settings.setProjectName(spec.getName());
      settings.setRunType(spec.getType());
      // Each RunSettings value is copied from one spec field. The alternative key is stored
      // through setEndDate and the output F part through setStartDate, so code that reads those
      // settings gets these values, not dates. Keep each pairing intact when editing.
      settings.setEndDate(mcKey);
      settings.setRunDirectory(spec.getComputeDirectory());
      settings.setLabel(spec.getDssFileName());
      settings.setStartDate(spec.getOutputFPart());
      settings.setSeedFraction(spec.getEventSeed());
      settings.setStartTime(spec.getRunStartTime());
      settings.setEndTime(spec.getRunEndTime());
      // Realization, life cycle, event, total life cycles and total events go into the run, grid,
      // variant, gage and step counts in that order.
      settings.setRunCount(spec.getRealization());
      settings.setGridCount(spec.getLifeCycle());
      settings.setVariantCount(spec.getEvent());
      settings.setGageCount(spec.getTotalLifecycles());
      settings.setStepCount(spec.getTotalEvents());

      ComputeRunner simRunner = new ComputeRunner(settings);
      return simRunner;
   }

   /**
    * Sets the data locations for external DSS data.
    *
    * @param requestDoc WAT document containing the data locations
    * @param responseDoc The response WAT Document
    * @return The response WAT Document
    */
   private Document setDataLocations(Document requestDoc, Document responseDoc) {
      // verify that a project is loaded
      Project project = getProjectManager().project();
      // setDataLocations stores, for each requested data location, a link to a downstream DSS
      // record. Links are stored both in the matching grid or gage table entry and in the
      // alternative's registry data source. All registry data is saved once at the end.
      if (project == null) {
         return noProjectResponse(requestDoc);
      }

      RunSpec spec = getAlternative(requestDoc);
      ComputeType runType = spec.getType();
      String runName = spec.getName();

      // get the data store for the alternative
      DataVariant ee = ProjectDataRegistry.findElement(this.alternativeKey(runType, runName));
      // The registry entry is found with findElement on the alternative key. Its data sources are
      // emptied before any are added, so only the locations in this request remain linked
      // afterwards.
      ee.clearDataSources(); // clear out the old data sources prior to adding the new ones

      // get the met model source and the basin model backing store
      MetProxy metProxy = null;
      BasinModel3 basinProxy = null;

      // Only the met and basin names differ between the two alternative kinds. An unknown name
      // returns the 16200 error before the request's locations are read.
      if (runType == ComputeType.MONTE_CARLO) {
         MonteCarloAnalysis mca = project.getMonteCarloManager().findAnalysis(runName);
         if (mca == null) {
            return alternativeNotFoundError(requestDoc);
         }
         String metName = mca.getMetModelName();
         metProxy = project.getMetProxy(metName);
         String basinName = mca.getBasinModelName();
         basinProxy = project.getBasinProxy(basinName);
      } else {
         RunProject run = project.getRunManager().findRun(runName);
         if (run == null) {
            return alternativeNotFoundError(requestDoc);
         }
         String metName = run.getMeteorologyName();
         metProxy = project.getMetProxy(metName);
         String basinName = run.getBasinName();
         basinProxy = project.getBasinProxy(basinName);
      }

      // get the data sources
      DataSource2 dataSources = metProxy.acquire().getDataSources();
      // Each proxy is released right after its data sources are read. Basin sources are appended
      // to the met sources so that one loop below searches both.
      metProxy.release();
      DataSource2 basinSources = basinProxy.acquireModel().collectStatistics();
      dataSources.addAll(basinSources);
      basinProxy.release();

      // process the response
      Element root = requestDoc.getRootElement();
      // The request holds a DataLocations element with DataLocation children. Each child carries
      // Name, Parameter and Model attributes and may hold a DownStreamLocation that wraps another
      // DataLocation.
      Element dataLocations = root.getChild("DataLocations");
      List dataLocList = (List) dataLocations.getChildren("DataLocation");

      Iterator it = dataLocList.iterator();
      while (it.hasNext()) {
         Element dataLoc = (Element) it.next();
         String srcName = dataLoc.getAttributeValue("Name");
         String srcParam = dataLoc.getAttributeValue("Parameter");
         String dstModel = dataLoc.getAttributeValue("Model");
         // A missing Model attribute becomes an empty string so that withModel and setLinkToModel
         // below always get a non-null value.
         if (dstModel == null) {
            dstModel = "";
         }

         // get the gage reference from the model data sources that matches the name and parameter
         Iterator sources = dataSources.iterator();
         // Sources are scanned in the order the combined collection returns them, and the scan
         // stops at the first one whose name and parameter match.
         while (sources.hasNext()) {
            GageReference gageRef = (GageReference) sources.next();
            String refName = gageRef.getName();
            // Name equality uses the collator from DataUtil, so its comparison rules decide which
            // source matches. The parameter check below ignores case.
            if (DataUtil.getCollator().equals(srcName, refName)) {
               // category 2 is grid data, category 0 is gage data
               String refParam = "";
               // Category 2 sources are grids and category 0 sources are gages, as the comment
               // above says. For any other category refParam stays empty, so it matches only an
               // empty Parameter attribute.
               if (gageRef.getType().getCategory() == 2) {
                  refParam = ((DataType) gageRef.getType()).toString();
               } else if (gageRef.getType().getCategory() == 0) {
                  refParam = ((GageType) gageRef.getType()).toString();
               }
               if (srcParam.equalsIgnoreCase(refParam)) {
                  // get the destination location
                  String dstName = "";
                  String dstParam = "";
                  DSSPathname dstPathname;
                  String dSSFile = "";
                  String dstDssFile = "";
                  boolean link = false;

                  // Without a DownStreamLocation, link stays false. The DssPath of the location
                  // itself is parsed, but nothing is stored for this location; the match only ends
                  // the search.
                  Element dstElem = dataLoc.getChild("DownStreamLocation");
                  if (dstElem == null) {
                     link = false;
                     dstPathname = new DSSPathname(dataLoc.getAttributeValue("DssPath"));
                     dSSFile = "";
                  } else {
                     link = true;
                     // The downstream record's pathname, file, name and parameter are all read
                     // from the DataLocation nested inside DownStreamLocation.
                     dstElem = dstElem.getChild("DataLocation");
                     dstPathname = new DSSPathname(dstElem.getAttributeValue("DssPath"));
                     dstDssFile = dstElem.getAttributeValue("DSSFile");
                     if (dstDssFile == null) {
                        dSSFile = "";
                     } else if (dstDssFile.startsWith("hms")) {
                        dSSFile = dstDssFile.substring(4);
                     } else {
                        dSSFile = dstDssFile;
                     }
                     dstName = dstElem.getAttributeValue("Name");
                     dstParam = dstElem.getAttributeValue("Parameter");
                  }

                  // add the dst info to the proxy table
                  if (link) {
                     // src stays null when the source has no grid or gage table, and then the
                     // registry data source is not touched.
                     DataSource3 src = null;
                     if (gageRef.getType().getCategory() == 2) {
                        CropGrid grid = gageRef.getTableData();
                        if (grid != null) {
                           grid.setEntryType(EntryType.MODIFIABLE_DSS);
                           // The grid is marked MODIFIABLE_DSS before its entry for this run, file
                           // and pathname is looked up. The new SeriesValue then replaces the
                           // value stored under that entry's key.
                           SeriesRecord sd = grid.findEntry(runName, dSSFile, dstPathname.pathname());
                           // getOrCreateDataSource keys the registry data source by grid name and
                           // type. handleInputDirection and relinkDssPaths look it up with the
                           // same pair.
                           src = ee.getOrCreateDataSource(grid.getName(), grid.getType());
                           SeriesValue dv = SeriesValue.create().withLink(true).withModel(dstModel)
                                   .withLocation(dstName).withParameter(dstParam).withDssFile(dstDssFile);
                           grid.putEntry(sd.getKey(), dv);
                        }
                     } else if (gageRef.getType().getCategory() == 0) {
                        // The gage path mirrors the grid path above, using the gage table's series
                        // methods and its gage type as the key.
                        DataEntry gt = gageRef.getLookupData();
                        if (gt != null) {
                           gt.setPathPart(EntryType.MODIFIABLE_DSS);
                           SeriesRecord sd = gt.findSeries(runName, dSSFile, dstPathname.pathname());
                           src = ee.getOrCreateDataSource(gt.getName(), gt.getGageType());
                           SeriesValue dv = SeriesValue.create().withLink(true).withModel(dstModel)
                                   .withLocation(dstName).withParameter(dstParam).withDssFile(dstDssFile);
                           gt.putSeries(sd.getKey(), dv);
                        }
                     }
                     // The registry data source records the same link as the table entry, plus the
                     // downstream pathname. relinkDssPaths later reads the pathname and useLink
                     // flag from here.
                     if (src != null) {
                        src.setDssFileName(dSSFile);
                        src.setDssPathname(dstPathname.getPathname());
                        // The name is written only when non-empty, and the parameter and DSS file
                        // only when present, so a missing attribute leaves whatever value the data
                        // source already had.
                        if (dstName != null && dstName.length() > 0) {
                           src.setLinkName(dstName);
                        }
                        if (dstParam != null) {
                           src.setLinkParameter(dstParam);
                        }
                        if (dstDssFile != null) {
                           src.setLinkDssFileName(dstDssFile);
                        }
                        src.setLinkToModel(dstModel);
                        src.setUseLink(link);
                     }
                  }
                  // Only the first matching source is updated for each requested location, even
                  // when link is false.
                  break;
               }
            }
         }
      }

      // Grid data, gage data and the element lookup are saved once after every location is
      // handled, so a request with several locations writes each store one time.
      ProjectDataRegistry.saveGridData();
      ProjectDataRegistry.saveGageData();
      ProjectDataRegistry.getElementLookup().saveAll();

      return responseDoc;
   }

   /**
    * Builds the registry key for an alternative, for example "RUN:Base" or "MCA:Base". Any other
    * ComputeType throws IllegalArgumentException. handleInputDirection builds the same strings
    * inline, so both prefixes must change together.
    */
   private String alternativeKey(ComputeType runType, String runName) {
      String key;
      switch (runType) {
         case MONTE_CARLO:
            key = "MCA:" + runName;
            break;
         case RUN:
            key = "RUN:" + runName;
            break;
         default:
            throw new IllegalArgumentException("Invalid alternativeType: " + runType);
      }
      return key;
   }

   /**
    * Sets any DSS links in the alternative's data sources to the specified DSS file
    *
    * @param elementKey The alternative's key
    * @param metProxy The alternative's met model proxy
    * @param basinProxy the alternative's basin model proxy
    * @param dssFile The DSS file name to relink to
    * @param fPart The new fPart of the DSS pathname
    */
   private void relinkDssPaths(String elementKey, MetProxy metProxy, BasinModel3 basinProxy,
           String dssFile, String fPart) {
      // get the data source container element
      DataVariant ee = ProjectDataRegistry.findElementByKey(elementKey);
      // With no registry entry for the key nothing is relinked, and the sources keep whatever DSS
      // paths they already had.
      if (ee != null) {
         // get the data sources
         DataSource2 dataSources = metProxy.acquire().getDataSources();
         // As in setDataLocations, the met and basin sources are merged into one collection and
         // each proxy is released straight after reading.
         metProxy.release();
         DataSource2 basinSources = basinProxy.acquireModel().collectStatistics();
         dataSources.addAll(basinSources);
         basinProxy.release();

         // get the new fPart: everything before the third colon
         int start = fPart.indexOf(':');
         // fPart must contain at least three colons. For example, "A:B:C:D" yields colon positions
         // 1, 3 and 5, so newFPart is "A:B:C". With fewer colons, stop is -1 and substring throws
         // StringIndexOutOfBoundsException.
         start = fPart.indexOf(':', start + 1);
         int stop = fPart.indexOf(':', start + 1);
         String newFPart = fPart.substring(0, stop);

         // update each data source
         Iterator it = dataSources.iterator();
         // Only sources whose table uses a DSS entry type and that have a registry data source
         // under the same name and type are changed. All others are skipped.
         while (it.hasNext()) {
            GageReference gageRef = (GageReference) it.next();
            if (gageRef.getType().getCategory() == 2) {
               CropGrid grid = gageRef.getTableData();
               if (grid != null) {
                  DataSourceFactory dt = grid.getWindow();
                  DataSource3 de = ee.findDataSource(grid.getName(), grid.getType());
                  if (dt.getEntryType().isDss() && de != null) {
                     // The grid's entry for the target DSS file is removed before the relinked
                     // pathname is applied, and the entries are cleared once the grid is done.
                     grid.removeEntry(dssFile);
                     if (de.isUseLink()) {
                        String dstPath = de.getDssPathname();
                        DSSPathname dstRec = new DSSPathname(dstPath);
                        String oldFPart = dstRec.fPart();
                        // start and stop are reused here to find the third colon of the stored F
                        // part. For example, old "X:Y:Z:tail" with newFPart "A:B:C" becomes
                        // "A:B:C:tail". With no colons, or only two, stop ends at -1 or 0 and the
                        // F part is kept as is.
                        stop = oldFPart.indexOf(':');
                        start = oldFPart.indexOf(':', stop + 1);
                        stop = oldFPart.indexOf(':', start + 1);
                        if (stop > 0) {
                           oldFPart = newFPart + oldFPart.substring(stop);
                        }
                        dstRec.setFPart(oldFPart);
                        // The rebuilt pathname replaces the grid's entry only for sources marked
                        // to use a link. Unlinked grids just lose the entry for dssFile.
                        grid.updateEntry(dstRec.getPathname());
                     }
                     grid.clearEntries();
                  }
               }
            } else if (gageRef.getType().getCategory() == 0) {
               DataEntry gt = gageRef.getLookupData();
               if (gt != null) {
                  DataSourceFactory dt = gt.getPathname();
                  DataSource3 de = ee.findDataSource(gt.getName(), gt.getGageType());
                  if (dt.getEntryType().isDss() && de != null) {
                     // The gage's series file becomes the link's DSS file when one is stored,
                     // otherwise the compute's own DSS file.
                     String linkDssFile = de.getLinkDssFileName();
                     if (linkDssFile.length() > 0) {
                        gt.setSeriesUnits(de.getLinkDssFileName());
                     } else {
                        gt.setSeriesUnits(dssFile);
                     }
                     // The same F-part swap as in the grid branch is applied to linked gages, and
                     // the result is passed to setSeriesType.
                     if (de.isUseLink()) {
                        String dstPath = de.getDssPathname();

                        DSSPathname dstRec = new DSSPathname(dstPath);
                        String oldFPart = dstRec.fPart();
                        stop = oldFPart.indexOf(':');
                        start = oldFPart.indexOf(':', stop + 1);
                        stop = oldFPart.indexOf(':', start + 1);
                        if (stop > 0) {
                           oldFPart = newFPart + oldFPart.substring(stop);
                        }
                        dstRec.setFPart(oldFPart);
                        gt.setSeriesType(dstRec.getPathname());
                     }
                     // clearSeries runs for every DSS-backed gage that has a registry data source,
                     // linked or not.
                     gt.clearSeries();
                  }
               }
            }
         }
      }
   }
   // <editor-fold defaultstate="collapsed" desc="handleInputDirection">

   /**
    * Adds the data locations of the alternative's data sources to the response
    *
    * @param requestDoc The request WAT Document to be processed
    * @param responseDoc The response WAT Document containing the data locations
    */
   @Override
   protected Document handleInputDirection(Document requestDoc, Document responseDoc) {
      // verify that a project is loaded
      Project project = getProjectManager().project();
      // handleInputDirection lists one DataLocation for each met or basin source that has grid or
      // gage table data. Where a link exists, it also adds LinkToData details, taken from the
      // registry data source or from the table's series record for this run.
      if (project == null) {
         return noProjectResponse(requestDoc);
      }

      // get the run spec
      RunSpec spec = this.getAlternative(requestDoc);
      ComputeType alternativeType = spec.getType();
      String runName = spec.getName();

      // elementKey is built here with the same "MCA:" and "RUN:" prefixes that alternativeKey
      // uses, so the registry lookup finds the entry setDataLocations wrote.
      String elementKey = "";
      // get the meteorology and basin models
      MetProxy metProxy = null;
      BasinModel3 basinProxy = null;
      if (alternativeType == ComputeType.MONTE_CARLO) {
         MonteCarloAnalysis mca = project.getMonteCarloManager().findAnalysis(runName);
         if (mca == null) {
            return alternativeNotFoundError(requestDoc);
         }
         elementKey = "MCA:" + runName;
         metProxy = project.getMetProxy(mca.getMetModelName());
         basinProxy = project.getBasinProxy(mca.getBasinModelName());
      } else {
         RunProject run = project.getRunManager().findRun(runName);
         if (run == null) {
            return alternativeNotFoundError(requestDoc);
         }
         elementKey = "RUN:" + runName;
         metProxy = project.getMetProxy(run.getMeteorologyName());
         basinProxy = project.getBasinProxy(run.getBasinName());
      }

      // get the set of data sources
      DataSource2 dataSources = metProxy.acquire().getDataSources();
      // The combined collection holds the met sources first and then the basin sources, and
      // DataLocation elements are emitted in that order.
      metProxy.release();
      DataSource2 basinSources = basinProxy.acquireModel().collectStatistics();
      dataSources.addAll(basinSources);
      basinProxy.release();

      // build the data source set iterator
      Iterator it = dataSources.iterator();

      // buildup the data location response
      boolean hasDataLocation = false;
      Element dataLocElem = null;
      Element name = null;
      Element parameter = null;
      Element pathname = null;
      Element sourceType = null;
      Element links = responseDoc.getRootElement();

      // get the data element from the backing store
      DataVariant ee = ProjectDataRegistry.findElementByKey(elementKey);
      // A missing registry entry is allowed. In that case de stays null and only links held in the
      // series record can be reported.
      while (it.hasNext()) {
         // reset for each data source
         hasDataLocation = false;
         // The reset makes a source with no table data add nothing, instead of repeating the
         // previous source's elements.
         name = null;
         parameter = null;
         pathname = null;
         sourceType = null;
         SeriesRecord seriesRecord = null;
         DataSource3 de = null;

         GageReference gageRef = (GageReference) it.next();
         // Grid sources report their window pathname and SourceType DSSGrid. Gage sources below
         // report their current series pathname and SourceType DSSTimeSeries.
         if (gageRef.getType().getCategory() == 2) {
            CropGrid grid = gageRef.getTableData();
            if (grid != null) {
               // buildup the response data
               hasDataLocation = true;
               name = new Element("Name");
               name.addContent(grid.getName());
               parameter = new Element("Parameter");
               parameter.addContent(grid.getType().toString());
               pathname = new Element("Pathname");
               pathname.addContent(grid.getWindow().getPathname());
               sourceType = new Element("SourceType");
               sourceType.addContent("DSSGrid");
               // The series record for this run is kept as the fallback source of link details
               // when the registry has none.
               seriesRecord = grid.lookupEntry(runName);
               if (ee != null) {
                  de = ee.findDataSource(grid.getName(), grid.getType());
               }
            }
         } else if (gageRef.getType().getCategory() == 0) {
            DataEntry gt = gageRef.getLookupData();
            if (gt != null) {
               // buildup the response data
               hasDataLocation = true;
               name = new Element("Name");
               name.addContent(gt.getName());
               parameter = new Element("Parameter");
               parameter.addContent(gt.getGageType().toString());
               pathname = new Element("Pathname");
               pathname.addContent(gt.getCurrentSeries().getPathname());
               sourceType = new Element("SourceType");
               sourceType.addContent("DSSTimeSeries");
               seriesRecord = gt.getSeries(runName);
               if (ee != null) {
                  de = ee.findDataSource(gt.getName(), gt.getGageType());
               }
            }
         }

         // add the data location to the response
         if (hasDataLocation) {
            // The location element is attached to the response root before its link children are
            // added. JDOM allows content to be added to an element that already has a parent.
            dataLocElem = new Element("DataLocation");
            dataLocElem.addContent(name);
            dataLocElem.addContent(parameter);
            dataLocElem.addContent(pathname);
            dataLocElem.addContent(sourceType);
            links.addContent(dataLocElem);
            // The registry's data source takes precedence. The series record is used only when no
            // registry data source with useLink set exists for this name and type.
            if (de != null && de.isUseLink()) {
               Element linkToData = new Element("LinkToData");
               dataLocElem.addContent(linkToData);

               // Model is added to DataLocation itself, while Location, Parameter, Pathname and
               // DssFile go inside LinkToData. Callers read the model name from that level.
               Element model = new Element("Model");
               model.setAttribute("name", de.getLinkToModel());
               dataLocElem.addContent(model);

               Element dstLocation = new Element("Location");
               dstLocation.setAttribute("name", de.getLinkName());
               linkToData.addContent(dstLocation);

               parameter = new Element("Parameter");
               parameter.addContent(de.getLinkParameter());
               linkToData.addContent(parameter);

               pathname = new Element("Pathname");
               pathname.addContent(de.getDssPathname());
               linkToData.addContent(pathname);
               String dssFile = de.getLinkDssFileName();
               // The DssFile element is written only for a non-empty link file name, so an empty
               // name means the caller gets no DssFile element.
               if (dssFile.length() > 0) {
                  Element de2 = new Element("DssFile");
                  de2.addContent(dssFile);
                  linkToData.addContent(de2);
               }
            } else if (seriesRecord != null && seriesRecord.getValue().isLink()) {
               // This branch mirrors the one above, but reads model, location, parameter and DSS
               // file from the record's SeriesValue and the pathname from the record itself.
               Element linkToData = new Element("LinkToData");
               dataLocElem.addContent(linkToData);

               SeriesValue dv = seriesRecord.getValue();

               Element model = new Element("Model");
               model.setAttribute("name", dv.getModel());
               dataLocElem.addContent(model);

               Element location = new Element("Location");
               location.setAttribute("name", dv.getLocation());
               linkToData.addContent(location);

               parameter = new Element("Parameter");
               parameter.addContent(dv.getParameter());
               linkToData.addContent(parameter);

               pathname = new Element("Pathname");
               pathname.addContent(seriesRecord.getPathname());
               linkToData.addContent(pathname);

               String dssFile = dv.getDssFile();
               if (!dssFile.isEmpty()) {
                  Element de2 = new Element("DssFile");
                  de2.addContent(dssFile);
                  linkToData.addContent(de2);
               }
            }
         }
      }
      return responseDoc;
   }
   // </editor-fold>
   // <editor-fold defaultstate="collapsed" desc="handleOutputDirection">

   /**
    * Adds the output data locations of the alternative to the response
    *
    * @param requestDoc The request WAT Document to be processed
    * @param responseDoc The response WAT Document containing the data locations
    */
   @Override
   protected Document handleOutputDirection(Document requestDoc, Document responseDoc) {
      // The project is taken from Hms.hmsEngine() here. The output DSS file and time interval come
      // from the analysis, or from the run and its control.
      Project project = Hms.hmsEngine().project();
      if (project == null) {
         return noProjectResponse(requestDoc);
      }

      // get the run spec
      RunSpec spec = this.getAlternative(requestDoc);
      ComputeType alternativeType = spec.getType();
      String runName = spec.getName();

      // get the dssFileName
      String dssFileName = "";
      int controlInterval = 0;
      BasinModel3 basinProxy = null;
      if (alternativeType == ComputeType.MONTE_CARLO) {
         MonteCarloAnalysis mca = project.getMonteCarloManager().findAnalysis(runName);
         if (mca == null) {
            return alternativeNotFoundError(requestDoc);
         }
         dssFileName = mca.getDssFileName();
         controlInterval = mca.getTimeInterval();
         basinProxy = project.getBasinProxy(mca.getBasinModelName());
      } else {
         RunProject run = project.getRunManager().findRun(runName);
         if (run == null) {
            return alternativeNotFoundError(requestDoc);
         }
         dssFileName = run.getDssFileName();
         String controlName = run.getControlName();
         controlInterval = project.openControl(controlName).getInterval();
         basinProxy = project.getBasinProxy(run.getBasinName());
      }

      // get the time interval from the control
      String ePart = "";
      // The E part is built only for a positive interval. With an interval of zero, ePart stays
      // empty when passed to buildDataLocation.
      if (controlInterval > 0) {
         ePart = HmsTimeSeries.getEPartFromInterval(controlInterval);
      }

      // get the f part
      String fPart = spec.getOutputFPart();
      // Without an output F part or a DSS file there is nothing to describe, so the response is
      // returned with no locations and status OK.
      if (fPart == null || fPart.length() == 0 || dssFileName == null
              || dssFileName.length() == 0) {
         return responseDoc;
      }

      // if the dss file does not exist, create it
      File file = new File(FileUtil.getParentPath(dssFileName));
      // As in computeAlternative, the folder and an empty DSS file are created when missing,
      // before any element is pointed at that file.
      if (!file.exists()) {
         file.mkdirs();
      }
      HecDataManager dataMgr = null;
      boolean dssOk = HecDSSFileAccess.doesDSSFileExist(dssFileName);
      if (!dssOk) {
         dataMgr = new HecDataManager(dssFileName);
         dataMgr.close();
         dataMgr = null;
      }

      // build the locations data
      Element root = responseDoc.getRootElement();
      try {
         // get the basin model
         BasinModel2 basin = basinProxy.acquireModel();
         // The basin model acquired above is released in the finally block, so both branches give
         // it back even when one throws.
         if (alternativeType == ComputeType.MONTE_CARLO) {
            // get the list of user defined elements from the data element
            MonteCarloAnalysis mca = project.getMonteCarloManager().findAnalysis(runName);
            // For a Monte Carlo analysis only its user-chosen output points and series types are
            // listed. Each point is resolved by name in the basin.
            List<Element2> points = mca.getOutputPoints();

            Iterator it = points.iterator();
            while (it.hasNext()) {
               // process each element
               Element2 point = (Element2) it.next();
               String elementName = point.getName();
               List series = point.getSeriesTypes();
               Iterator it2 = series.iterator();
               while (it2.hasNext()) {
                  // process each time series for this element
                  Object seriesObj = it2.next();
                  SeriesType seriesData = (SeriesType) seriesObj;
                  BasinElement2 element = basin.findElementByName(elementName);
                  // setOutputDss points the element at this DSS file and F part before its time
                  // series is fetched, so the returned series describes the output location.
                  element.setOutputDss(dssFileName, fPart);

                  // add the catchment time series
                  if (seriesData.equals(SeriesType.create(SeriesKind.OUTFLOW))) { // computed runoff
                     // Six series kinds are recognised, with the labels Flow, Local Flow, Stage,
                     // Pool Elevation, Precipitation and LWASS. A series type outside these adds
                     // nothing, and a null series is skipped.
                     HmsTimeSeries data = element.getTimeSeries(SeriesType.create(SeriesKind.OUTFLOW));
                     if (data != null) {
                        Element locElem = buildDataLocation(data, "Flow", element, ePart, fPart);
                        root.addContent(locElem);
                     }
                  } else if (seriesData.equals(SeriesType.create(SeriesKind.LOCAL_FLOW))) { // local computed runoff
                     HmsTimeSeries data = element.getTimeSeries(SeriesType.create(SeriesKind.LOCAL_FLOW));
                     if (data != null) {
                        Element locElem = buildDataLocation(data, "Local Flow", element, ePart, fPart);
                        root.addContent(locElem);
                     }
                     // add the reach time series
                  } else if (seriesData.equals(SeriesType.create(SeriesKind.STAGE))) { // stage
                     HmsTimeSeries data = element.getTimeSeries(SeriesType.create(SeriesKind.STAGE));
                     if (data != null) {
                        Element locElem = buildDataLocation(data, "Stage", element, ePart, fPart);
                        root.addContent(locElem);
                     }
                     // add the reservoir time series
                  } else if (seriesData.equals(SeriesType.create(SeriesKind.RESERVOIR_ELEVATION))) { // reservoir elevation
                     HmsTimeSeries data = element.getTimeSeries(SeriesType.create(SeriesKind.RESERVOIR_ELEVATION));
                     if (data != null) {
                        Element locElem = buildDataLocation(data, "Pool Elevation", element, ePart, fPart);
                        root.addContent(locElem);
                     }
                     // add the subbasin time series
                  } else if (seriesData.equals(SeriesType.create(SeriesKind.INCREMENTAL_PRECIP))) { // precipitation
                     HmsTimeSeries data = element.getTimeSeries(SeriesType.create(SeriesKind.INCREMENTAL_PRECIP));
                     if (data != null) {
                        Element locElem = buildDataLocation(data, "Precipitation", element, ePart, fPart);
                        root.addContent(locElem);
                     }
                  } else if (seriesData.equals(SeriesType.create(SeriesKind.LWASS))) { // lwass
                     HmsTimeSeries data = element.getTimeSeries(SeriesType.create(SeriesKind.LWASS));
                     if (data != null) {
                        Element locElem = buildDataLocation(data, "LWASS", element, ePart, fPart);
                        root.addContent(locElem);
                     }
                  }
               }
            }

         } else { // RUN
            // get the list of elements from the basin model
            List elements = basin.getElementsOfType(ElementType.UNSPECIFIED);
            // For a simulation run every element returned for ElementType.UNSPECIFIED is checked
            // for all six kinds, in a fixed order, and each non-null series adds one location.
            Iterator it = elements.iterator();
            while (it.hasNext()) {
               // add each data source for the element
               BasinElement2 element = (BasinElement2) it.next();
               element.setOutputDss(dssFileName, fPart);
               HmsTimeSeries data = null;

               // add the catchment time series
               data = element.getTimeSeries(SeriesType.create(SeriesKind.OUTFLOW));
               if (data != null) {
                  Element locElem = buildDataLocation(data, "Flow", element, ePart, fPart);
                  root.addContent(locElem);
               }
               data = element.getTimeSeries(SeriesType.create(SeriesKind.LOCAL_FLOW));
               if (data != null) {
                  Element locElem = buildDataLocation(data, "Local Flow", element, ePart, fPart);
                  root.addContent(locElem);
               }

               // add the reach time series
               data = element.getTimeSeries(SeriesType.create(SeriesKind.STAGE));
               if (data != null) {
                  Element locElem = buildDataLocation(data, "Stage", element, ePart, fPart);
                  root.addContent(locElem);
               }

               // add the reservoir time series
               data = element.getTimeSeries(SeriesType.create(SeriesKind.RESERVOIR_ELEVATION));
               if (data != null) {
                  Element locElem = buildDataLocation(data, "Pool Elevation", element, ePart, fPart);
                  root.addContent(locElem);
               }

               // add the subbasin time series
               data = element.getTimeSeries(SeriesType.create(SeriesKind.INCREMENTAL_PRECIP));
               if (data != null) {
                  Element locElem = buildDataLocation(data, "Precipitation", element, ePart, fPart);
                  root.addContent(locElem);
               }
               data = element.getTimeSeries(SeriesType.create(SeriesKind.LWASS));
               if (data != null) {
                  Element locElem = buildDataLocation(data, "LWASS", element, ePart, fPart);
                  root.addContent(locElem);
               }
            }
         }

      } finally {
         basinProxy.release();
      }

      return responseDoc;
   }
   // </editor-fold>

   /**
    * Adds the list of element graphics to a WAT document
    *
    * @param requestDoc - request WAT Document
    * @param responseDoc - response WAT Document
    * @return responseDoc - response WAT Document
    */
   private Document getGraphicElements(Document requestDoc, Document responseDoc) {
      // verify that a project is loaded
      Project project = getProjectManager().project();
      // getGraphicElements resolves the alternative's basin model, collects its elements of
      // ElementType.UNSPECIFIED and passes them to addGraphicElements before the proxy is
      // released.
      if (project == null) {
         return noProjectResponse(requestDoc);
      }

      // get the alternative parameters from the request document
      RunSpec spec = getAlternative(requestDoc);
      ComputeType alternativeType = spec.getType();
      String runName = spec.getName();
      String basinName = "";
      String uncertainParamsOid = "";

      // get the basin name
      if (alternativeType == ComputeType.MONTE_CARLO) {
         MonteCarloAnalysis mca = project.getMonteCarloManager().findAnalysis(runName);
         if (mca == null) {
            return alternativeNotFoundError(requestDoc);
         }
         basinName = mca.getBasinModelName();
      } else {
         RunProject run = project.getRunManager().findRun(runName);
         if (run == null) {
            return alternativeNotFoundError(requestDoc);
         }
         basinName = run.getBasinName();
      }

      // get the basin model
      BasinModel3 basinProxy = project.getBasinProxy(basinName);

      // The model stays acquired only while the element list is built, and is released once
      // addGraphicElements has written the response.
      BasinModel2 basinModel = basinProxy.acquireModel();
      List<BasinElement2> basinElems = basinModel.getElementsOfType(ElementType.UNSPECIFIED);
      addGraphicElements(responseDoc, basinElems);
      basinProxy.release();

      return responseDoc;
   }

   @Override
   protected Document openProjectAt(Document requestDoc, Document responseDoc, String requestXml) {
      // Only the alternative's type is taken from the request. launchAlternativeTask receives
      // requestXml as its second argument, and the response is returned unchanged.
      ComputeType dataDirection = getAlternative(requestDoc).getType();
      launchAlternativeTask(dataDirection, requestXml);
      return responseDoc;
   }

   /**
    * Launches the interface with a false flag, then queues one serial task on EventBus:
    * MonteCarloDeleteTask for a Monte Carlo alternative, RunLoadTask for anything else. The Future
    * is not kept, so callers do not wait for the task.
    */
   private void launchAlternativeTask(ComputeType runType, final String runName) {
      Hms.launchInterface(false);

      if (runType == ComputeType.MONTE_CARLO) {
         EventBus.submitSerial(new MonteCarloDeleteTask(runName));
      } else {
         EventBus.submitSerial(new RunLoadTask(runName));
      }
   }

   /**
    * displayElementEditor reads ElementName from the request and opens that element's editor in
    * the alternative's basin. The point is null, so the editor's placement is left to the dialog
    * manager.
    */
   private Document displayElementEditor(Document docIn, Document docOut) {
      // get the alternative parameters from the request document
      RunSpec spec = getAlternative(docIn);
      ComputeType alternativeType = spec.getType();
      String runName = spec.getName();

      Element rootElement = docIn.getRootElement();
      String elementName = rootElement.getChildText("ElementName");
      Point point = null;
      String basinName = "";
      String uncertainParamsOid = "";
      try {
         if (alternativeType == ComputeType.MONTE_CARLO) {
            // The basin name is reached through a chain of calls on the engine's project. A
            // missing project, analysis or run surfaces as the NullPointerException caught below.
            basinName = Hms.hmsEngine().project().getMonteCarloManager().findAnalysis(runName).getBasinName();
         } else {
            basinName = Hms.hmsEngine().project().getRunManager().findRun(runName).getBasinName();
         }
      } catch (NullPointerException e) {
         // Both failure paths of this method return an error with an empty message.
         return buildErrorResponse(docIn, CommandStatus.Error_CommandFailed, "");
      }
      final ElementEditor ee = Hms.hmsDialogManager().openElementEditor(basinName, elementName, point);

      if (ee != null) {
         // Setting always-on-top and then clearing it raises the editor above other windows
         // without leaving it pinned there.
         ee.setAlwaysOnTop(true);
         ee.setAlwaysOnTop(false);
      } else {
         docOut = buildErrorResponse(docIn, CommandStatus.Error_CommandFailed, "");
         return docOut;
      }
      return docOut;
   }

   /**
    * editAction maps the Action text, compared ignoring case, to a basin, met, run or uncertainty
    * edit. Any other value returns message 16203 naming the action.
    */
   private Document editAction(Document docIn, Document docOut) {
      Project project = getProjectManager().project();
      if (project == null) {
         return noProjectResponse(docIn);
      }

      // get the alternative parameters from the request document
      RunSpec spec = getAlternative(docIn);
      ComputeType alternativeType = spec.getType();
      String runName = spec.getName();

      Element rootElement = docIn.getRootElement();
      String action = rootElement.getChildText("Action");
      if (action.equalsIgnoreCase("EditBasin")) {
         // EditBasin and EditMet use the request's alternative type, while EditRun and
         // EditUncertainty below fix it to RUN and MONTE_CARLO.
         editBasin(alternativeType, runName);
      } else if (action.equalsIgnoreCase("EditMet")) {
         editMet(alternativeType, runName);
      } else if (action.equalsIgnoreCase("EditRun")) {
         editRun(runName);
      } else if (action.equalsIgnoreCase("EditUncertainty")) {
         editUncertainty(runName);
      } else {
         String message = ErrorProcessor.getMessage(16203, new Object[]{action});
         docOut = buildErrorResponse(docIn, CommandStatus.Error_CommandFailed, message);
      }
      return docOut;
   }

   private Document importProject(Document docIn, Document docOut) {
      // importProject opens a project file, then copies the loaded project into the destination
      // directory under the requested name, waiting for the copy to finish.
      Element root = docIn.getRootElement();

      // get command properties
      String projectName = root.getChild("ProjectName").getText();
      // ProjectName and DestinationDirectory must be present, because getText is called on them
      // directly. ProjectFileName is optional, and when it is missing the user picks the file.
      String destDirectory = root.getChild("DestinationDirectory").getText();
      Element child = root.getChild("ProjectFileName");
      String projectFile = null;
      if (child != null) {
         projectFile = child.getText();
      }

      // open project
      MainFrame mainFrame = null;
      if (projectFile == null) {
         // The main frame is launched and brought forward only in this branch. With a file given
         // in the request, mainFrame stays null and the dialogs below have no owner window.
         Hms.launchInterface(false);
         mainFrame = Hms.hmsFrame();
         WindowUtilities.toFront(mainFrame);
         JFileChooser chooser = new JFileChooser();
         ExtensionFileFilter filter
                 = new ExtensionFileFilter();
         filter.addExtension("hms");
         filter.setDescription(hms.Messages.getText("OpenPrj_PrjFiles") + " (*.hms)");
         chooser.addChoosableFileFilter(filter);
         chooser.setFileFilter(filter);
         chooser.setDialogTitle(Messages.getText("OpenPrj_SelectPrjFile"));

         // get the current project open directory
         String openDir = getProjectManager().programSettings().getOpenDirectory();
         // The chooser starts in the program's saved open directory when it exists, otherwise in
         // JFileChooser's default folder.
         File dir = new File(openDir);
         if (dir.exists()) {
            chooser.setCurrentDirectory(dir);
         }
         // Only APPROVE_OPTION sets projectFile. A cancelled chooser leaves it null, so nothing is
         // opened and the untouched OK response is returned.
         int result = chooser.showDialog(mainFrame, Messages.getText("OpenPrj_Select"));
         if (result == JFileChooser.APPROVE_OPTION) {
            projectFile = chooser.getSelectedFile().getPath();
         }
      }

      // Open the project
      if (projectFile != null) {
         // notify if the destination project exists
         String projectPathname = FileUtil.joinPath(destDirectory, FileUtil.buildSafeFileName(projectName, ".hms"));
         // The destination file name is built with buildSafeFileName, so the existence check tests
         // the name the copy will write.
         File file = new File(projectPathname);
         if (file.exists()) {
            Object[] args = {projectName, destDirectory, projectFile};
            String msg = MessageFormat.format(Messages.getText("Wat_ReplaceProjectMsg"), args);
            String title = Messages.getText("Wat_ReplaceProjectTitle");
            int answer = JOptionPane.showConfirmDialog(mainFrame, msg, title, JOptionPane.YES_NO_OPTION);
            // Only an explicit No stops the import. The reply then names the user's cancel in its
            // error message.
            if (answer == JOptionPane.NO_OPTION) {
               return buildErrorResponse(docIn, CommandStatus.Error_CommandFailed, "Import cancelled by user");
            }
         }

         ProjectOpener opener = new ProjectOpener();
         // A failed open marks the response as an error, but the copy below still runs when a
         // project is loaded.
         boolean noErrors = opener.openProjectWithOptions(mainFrame, projectFile, true);
         if (!noErrors) {
            docOut = buildErrorResponse(docIn, CommandStatus.Error_CommandFailed, "");
         }

         // save the imported project to the destination directory
         Project project = getProject();
         // The copy works from whatever project the handler holds after the open. With none
         // loaded, the command fails with an empty message.
         if (project != null) {
            // delete everything in the destination directory
            file = new File(destDirectory);
            // Only files accepted by HmsFileFilter are removed from the destination before
            // the copy. listFiles covers one level, so nested directory contents are not walked.
            if (file.exists()) {
               HmsFileFilter nameFilter = new HmsFileFilter();
               File[] list = file.listFiles(nameFilter);
               for (File rem : list) {
                  rem.delete();
               }
            }
            String description = project.description();
            // The copy includes the project's data as well as its model files.
            boolean copyData = true;
            CopyProjectTask copyTask = new CopyProjectTask(projectName, destDirectory, description);
            copyTask.setCopyData(copyData);

            // Note 16158 goes to the display list with the project name and destination before the
            // copy starts.
            Object[] notifyArgs = {projectName, destDirectory};
            ErrorProcessor.notifyError(16158, notifyArgs, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
            // The copy task is queued on EventBus's serial queue, and this thread blocks on its
            // Future.
            final Future future = EventBus.submitSerial(copyTask);
            try {
               // wait up to 20 min for the copy of project data to occur
               int timeout = 20;
               // The wait is capped at 20 minutes. An interruption or a failure inside the task
               // gives an error with an empty message.
               future.get(timeout, TimeUnit.MINUTES);
            } catch (InterruptedException iex) {
               docOut = buildErrorResponse(docIn, CommandStatus.Error_CommandFailed, "");
            } catch (ExecutionException eex) {
               docOut = buildErrorResponse(docIn, CommandStatus.Error_CommandFailed, "");
            } catch (TimeoutException tex) {
               // On timeout the error message includes the current time from HecTime. The copy
               // task is not cancelled and may still finish later.
               HecTime simTime = new HecTime(10);
               simTime.setCurrent();
               String message = "Timed out waitng for copy to finish at " + simTime.time();
               docOut = buildErrorResponse(docIn, CommandStatus.Error_CommandFailed, message);
            }
         } else {
            docOut = buildErrorResponse(docIn, CommandStatus.Error_CommandFailed, "");
         }
      }
      return docOut;
   }

   /**
    * editBasin first loads the alternative through launchAlternativeTask, then queues the matching
    * basin editor on the Swing event thread. The editor runnable is not tied to the completion of
    * the queued task.
    */
   private void editBasin(ComputeType alternativeType, String runName) {
      launchAlternativeTask(alternativeType, runName);
      if (alternativeType == ComputeType.MONTE_CARLO) {
         SwingUtilities.invokeLater(new MonteCarloBasinEditor(this, runName));
      } else {
         SwingUtilities.invokeLater(new RunBasinEditor(this, runName));
      }
   }

   /**
    * editMet follows the same pattern as editBasin, queuing a met editor for the Monte Carlo
    * analysis or the run.
    */
   private void editMet(ComputeType alternativeType, String runName) {
      launchAlternativeTask(alternativeType, runName);

      if (alternativeType == ComputeType.MONTE_CARLO) {
         SwingUtilities.invokeLater(new MonteCarloMetEditor(this, runName));
      } else {
         SwingUtilities.invokeLater(new RunMetEditor(this, runName));
      }
   }

   /**
    * editRun opens the basin editor and then the run editor. invokeLater runs runnables in the
    * order queued, so the basin editor's runnable runs first.
    */
   private void editRun(String runName) {
      // launch the basin portion of the run
      editBasin(ComputeType.RUN, runName);

      // launch the run portion of the run
      SwingUtilities.invokeLater(new RunEditTask(this, runName));
   }

   /**
    * editUncertainty opens the Monte Carlo basin editor and then queues the analysis editor after
    * it, the same way editRun does for runs.
    */
   private void editUncertainty(String runName) {
      // launch the basin portion of the mca
      editBasin(ComputeType.MONTE_CARLO, runName);

      // launch the uncertainty portion of the mca
      SwingUtilities.invokeLater(new MonteCarloEditTask(this, runName));
   }

   /**
    * getAlternativeList writes one Run element for each simulation run, followed by one MCAnalysis
    * element for each Monte Carlo analysis. Each carries Name and Description children. Without a
    * project it returns an error with an empty message.
    */
   private Document getAlternativeList(Document requestDoc, Document responseDoc) {
      Project project = Hms.hmsEngine().project();
      if (project != null) {
         // get the list of computeable alternatives
         List<RunProject> runs = project.getRunManager().getRuns();
         List<MonteCarloAnalysis> mcAnalyses = project.getMonteCarloManager().getAnalyses();

         // build the response
         Element rootElem = responseDoc.getRootElement();
         Element runElement = null;
         Element nameElem = null;
         Element descriptionElement = null;
         for (RunProject run : runs) {
            runElement = new Element("Run");
            rootElem.addContent(runElement);
            nameElem = new Element("Name");
            nameElem.addContent(run.getName());
            runElement.addContent(nameElem);
            descriptionElement = new Element("Description");
            descriptionElement.addContent(run.getDescription());
            runElement.addContent(descriptionElement);
         }
         for (MonteCarloAnalysis mc : mcAnalyses) {
            runElement = new Element("MCAnalysis");
            rootElem.addContent(runElement);
            nameElem = new Element("Name");
            nameElem.addContent(mc.getName());
            runElement.addContent(nameElem);
            descriptionElement = new Element("Description");
            descriptionElement.addContent(mc.getAnalysisDescription());
            runElement.addContent(descriptionElement);
         }

      } else {
         return buildErrorResponse(requestDoc, CommandStatus.Error_CommandFailed, "");
      }

      return responseDoc;
   }

   private Document needToCompute(Document docIn, Document docOut) {
      // verify that a project is loaded
      Project project = getProjectManager().project();
      if (project == null) {
         return noProjectResponse(docIn);
      }

      // get the alternative parameters from the request document
      RunSpec spec = getAlternative(docIn);
      ComputeType alternativeType = spec.getType();
      String runName = spec.getName();

      // get the time when the alternative was last computed
      Element root = docIn.getRootElement();
      // LastComputeTime must be present in the request. It is parsed into a HecTime and converted
      // by FileUtil.toLocalTime before any comparison.
      String dateTime = root.getChild("LastComputeTime").getText();
      HecTime lastComputeTime = new HecTime(10);
      lastComputeTime.set(dateTime);
      lastComputeTime = FileUtil.toLocalTime(lastComputeTime);

      // compare the compute time with the alternative's modification times
      boolean needToCompute = false;
      // The alternative's own modified time is first compared with its stored last compute time,
      // not the request's. Only when that test fails are the met and basin times compared with the
      // request's time.
      HecTime modTime;
      if (alternativeType == ComputeType.MONTE_CARLO) {
         MonteCarloAnalysis mca = project.getMonteCarloManager().findAnalysis(runName);
         if (mca == null) {
            return alternativeNotFoundError(docIn);
         }
         modTime = mca.getLastModifiedTime();
         // greaterThan is a strict test, so equal times do not set the flag. For example, an
         // analysis saved after its last compute answers true without its met or basin being
         // checked.
         if (modTime.greaterThan(mca.getLastComputeTime())) {
            needToCompute = true;
         } else {
            String metName = mca.getMeteorologyName();
            MetProxy metMgr = project.getMetProxy(metName);
            modTime = metMgr.getLastModifiedTime();
            if (modTime.greaterThan(lastComputeTime)) {
               needToCompute = true;
            }
            // Either the met model or the basin model being newer than the request's compute time
            // is enough to set the flag.
            modTime = project.getBasinProxy(mca.getBasinName()).getLastModifiedTime();
            if (modTime.greaterThan(lastComputeTime)) {
               needToCompute = true;
            }
         }
      } else {
         RunProject run = project.getRunManager().findRun(runName);
         if (run == null) {
            return alternativeNotFoundError(docIn);
         }

         modTime = run.getLastModifiedTime();
         // Simulation runs use the same two-stage test as Monte Carlo analyses, with the run's own
         // times and its met and basin names.
         if (modTime.greaterThan(run.getLastComputeTime())) {
            needToCompute = true;
         } else {
            String metName = run.getMeteorologyName();
            MetProxy metMgr = project.getMetProxy(metName);
            modTime = metMgr.getLastModifiedTime();
            if (modTime.greaterThan(lastComputeTime)) {
               needToCompute = true;
            }
            modTime = project.getBasinProxy(run.getBasinName()).getLastModifiedTime();
            if (modTime.greaterThan(lastComputeTime)) {
               needToCompute = true;
            }
         }
      }

      // add needToCompute status
      Element ntc = new Element("NeedToCompute");
      // The answer is sent as the literal text "true" or "false" in a NeedToCompute element on the
      // response root.
      ntc.addContent(needToCompute ? "true" : "false");
      root = docOut.getRootElement();
      root.addContent(ntc);

      return docOut;
   }

   private Document displayOutput(Document requestDoc, Document responseDoc) {
      boolean outputDisplayed = false;

      // displayOutput reads OutputCommand and ElementName and turns every Alternative child into a
      // RunSpec. At least one Alternative is required, because the first one is read
      // unconditionally.
      Element root = requestDoc.getRootElement();
      String outputCommand = root.getChildText("OutputCommand");
      String elementName = root.getChildText("ElementName");

      // get the list of alternatives to process
      List children = root.getChildren("Alternative");
      List<RunSpec> rs = new ArrayList<RunSpec>(children.size());
      Iterator it = children.iterator();
      while (it.hasNext()) {
         Object childObj = it.next();
         Element childElem = (Element) childObj;
         RunSpec spec = RunSpec.fromElement(childElem);
         rs.add(spec);
      }

      // display output based upon the specified command
      if (rs.get(0).getType() == ComputeType.MONTE_CARLO) {
         // Only the first alternative's type is checked. When it is Monte Carlo, the whole request
         // is answered as not implemented.
         String msg = "FRA results are not available from HEC-HMS at this time";
         return buildErrorResponse(requestDoc, CommandStatus.Error_CommandNotImplemented, msg);
      }

      // Command names are compared ignoring case. Each display command has a single-alternative
      // path and, for graphs and tables, a compare path for several alternatives.
      if (outputCommand.equalsIgnoreCase("displayElementGraph")) { // hydrograph
         if (rs.size() == 1) {
            outputDisplayed = buildMessageResponse(rs.get(0).getName(), elementName);
         } else { // show the hydrograph for more than one run alternative for this element
            List<String> alternatives = new ArrayList<String>(rs.size());
            it = rs.iterator();
            while (it.hasNext()) {
               RunSpec spec = (RunSpec) it.next();
               alternatives.add(spec.getName());
            }
            outputDisplayed = displayMultipleGraphs(alternatives, elementName);
         }
      } else if (outputCommand.equalsIgnoreCase("displayElementSnowGraph")) { // snow graph
         // With more than one alternative, the snow graph command uses displayMultipleGraphs,
         // which draws the same outflow compare graph as displayElementGraph.
         if (rs.size() == 1) {
            outputDisplayed = displayElementSnowGraph(rs.get(0).getName(), elementName);
         } else { // show the graph for more than one run alternative for this element
            List<String> alternatives = new ArrayList<String>(rs.size());
            it = rs.iterator();
            while (it.hasNext()) {
               RunSpec spec = (RunSpec) it.next();
               alternatives.add(spec.getName());
            }
            outputDisplayed = displayMultipleGraphs(alternatives, elementName);
         }
      } else if (outputCommand.equalsIgnoreCase("displayElementTimeSeriesTable")) { // time-series tables
         if (rs.size() == 1) {
            outputDisplayed = displayElementTimeSeriesTable(rs.get(0).getName(), elementName);
         } else { // show the time-series table for more than one run alternative for this element
            List<String> alternatives = new ArrayList<String>(rs.size());
            it = rs.iterator();
            while (it.hasNext()) {
               RunSpec spec = (RunSpec) it.next();
               alternatives.add(spec.getName());
            }
            outputDisplayed = displayMultipleTimeSeriesTables(alternatives, elementName);
         }
      } else if (outputCommand.equalsIgnoreCase("displayElementSummaryTable")) { // summary tables
         // Summary, global and calibration displays open one view per alternative. outputDisplayed
         // keeps only the last call's result.
         Iterator it1 = rs.iterator();
         while (it1.hasNext()) {
            RunSpec spec = (RunSpec) it1.next();
            outputDisplayed = this.displayElementSummaryTable(spec.getName(), elementName);
         }
      } else if (outputCommand.equalsIgnoreCase("global_summary")) { // global summary tables
         Iterator it1 = rs.iterator();
         while (it1.hasNext()) {
            RunSpec spec = (RunSpec) it1.next();
            outputDisplayed = displayGlobalSummary(spec.getName(), spec.getType());
         }
      } else if (outputCommand.equalsIgnoreCase("calibration_summary")) { // calibration summary
         Iterator it1 = rs.iterator();
         while (it1.hasNext()) {
            RunSpec spec = (RunSpec) it1.next();
            outputDisplayed = displayCalibrationSummary(spec.getName(), spec.getType());
         }
      } else {
         // An unrecognised command is answered with message 16202, which names the command.
         String message = ErrorProcessor.getMessage(16202, new Object[]{outputCommand});
         return buildErrorResponse(requestDoc, CommandStatus.Error_CommandFailed, message);
      }

      // return output not displayed if necessary
      if (!outputDisplayed) {
         // Every display helper in this class returns true, so this error is reached only for an
         // empty summary loop, which the check on the first alternative above rules out.
         responseDoc = buildErrorResponse(requestDoc, CommandStatus.Error_CommandFailed, "");
      }

      return responseDoc;
   }

   /**
    * Clears earlier output displays, then shows the element graph for one run and one element. It
    * always returns true.
    */
   private boolean buildMessageResponse(String runName, String elementName) {
      // ensure output is generated
      boolean outputDisplayed = true;

      // build the output element list
      List elementList = new ArrayList();
      elementList.add(elementName);

      // remove any output that was active from the previous WAT command
      Hms.hmsDialogManager().clearOutputDisplays();

      // process the output
      Hms.hmsDialogManager().displayElementGraph(ComputeType.RUN, runName, "", "", elementList);
      return outputDisplayed;
   }

   /**
    * Shows the snow graph for one element of one run, after clearing earlier output displays. It
    * always returns true.
    */
   private boolean displayElementSnowGraph(String runName, String elementName) {
      // ensure output is generated
      boolean outputDisplayed = true;

      // build the output element list
      List elementList = new ArrayList();
      elementList.add(elementName);

      // remove any output that was active from the previous WAT command
      Hms.hmsDialogManager().clearOutputDisplays();

      // process the output
      Hms.hmsDialogManager().displayElementSnowGraph(ComputeType.RUN, runName, "", "", elementList);
      return outputDisplayed;
   }

   /**
    * Builds one DataDisplayInfo for each run, always for the element's OUTFLOW series with RUN
    * type and empty third and fourth arguments, and shows them in one compare graph. Earlier
    * displays are not cleared here.
    */
   private boolean displayMultipleGraphs(List<String> runNames, String elementName) {
      // build the data display information for the specified element and runs
      ArrayList<DataDisplayInfo> ddis = new ArrayList<DataDisplayInfo>();
      SeriesType stype = SeriesType.create(SeriesKind.OUTFLOW);
      Iterator it = runNames.iterator();
      while (it.hasNext()) {
         String runName = (String) it.next();
         DataDisplayInfo ddi
                 = new DataDisplayInfo(ComputeType.RUN, runName, "", "", elementName, stype);
         ddis.add(ddi);
      }

      // display the compare graph
      Hms.hmsDialogManager().displayCompareGraph(ddis);

      return true;
   }

   /**
    * Shows the time-series table for one element of one run, after clearing earlier output
    * displays.
    */
   private boolean displayElementTimeSeriesTable(String runName, String elementName) {
      // ensure output is generated
      boolean outputDisplayed = true;

      // build the output element list
      List elementList = new ArrayList();
      elementList.add(elementName);

      // remove any output that was active from the previous WAT command
      Hms.hmsDialogManager().clearOutputDisplays();

      // process the output
      Hms.hmsDialogManager().displayElementTimeSeriesTable(ComputeType.RUN, runName, "", "", elementList);
      return outputDisplayed;
   }

   /**
    * Like displayMultipleGraphs, but the same OUTFLOW DataDisplayInfo list is shown as a compare
    * table.
    */
   private boolean displayMultipleTimeSeriesTables(List<String> runNames, String elementName) {
      // build the data display information for the specified element and runs
      ArrayList<DataDisplayInfo> ddis = new ArrayList<DataDisplayInfo>();
      SeriesType stype = SeriesType.create(SeriesKind.OUTFLOW);
      Iterator it = runNames.iterator();
      while (it.hasNext()) {
         String runName = (String) it.next();
         DataDisplayInfo ddi
                 = new DataDisplayInfo(ComputeType.RUN, runName, "", "", elementName, stype);
         ddis.add(ddi);
      }

      // display the compare table
      Hms.hmsDialogManager().displayCompareTable(ddis);

      return true;
   }

   /**
    * Shows the summary table for one element of one run, after clearing earlier output displays.
    */
   private boolean displayElementSummaryTable(String runName, String elementName) {
      // ensure output is generated
      boolean outputDisplayed = true;

      // build the output element list
      List elementList = new ArrayList();
      elementList.add(elementName);

      // remove any output that was active from the previous WAT command
      Hms.hmsDialogManager().clearOutputDisplays();

      // process the output
      Hms.hmsDialogManager().displayElementSummaryTable(ComputeType.RUN, runName, "", "", elementList);
      return outputDisplayed;
   }

   /**
    * Hands the run name and alternative type to the dialog manager's global summary and always
    * reports success.
    */
   private boolean displayGlobalSummary(String runName, ComputeType alternativeType) {
      Hms.hmsDialogManager().displayGlobalSummary(runName, alternativeType);
      return true;
   }

   /**
    * Hands the run name and alternative type to the dialog manager's calibration summary and
    * always reports success.
    */
   private boolean displayCalibrationSummary(String runName, ComputeType alternativeType) {
      Hms.hmsDialogManager().displayCalibrationSummary(runName, alternativeType);
      return true;
   }

   /**
    * Returns the alternative or path in the request document
    *
    * @param requestDoc The WAT Document from which to get the alternative name
    * @return The name of the alternative contained in the request document
    */
   @Override
   protected String getOpenPath(Document requestDoc) {
      // Reads the name attribute of the request's Alternative element. JDOM returns null when that
      // attribute is absent, while a missing Alternative element gives an empty string.
      Element root = requestDoc.getRootElement();
      Element alternative = root.getChild("Alternative");
      String path = "";
      if (alternative != null) {
         path = alternative.getAttributeValue("name");
      }
      return path;
   }

   /**
    * Returns the alternative specified in the request document
    *
    * @param requestDoc The WAT Document from which to get the alternative information
    * @return The alternative object that was specified
    */
   private RunSpec getAlternative(Document requestDoc) {
      // Every handler that works on an alternative takes its spec from here. A request without an
      // Alternative element yields a default RunSpec rather than null.
      Element root = requestDoc.getRootElement();
      Element altElem = root.getChild("Alternative");
      if (altElem != null) {
         return RunSpec.fromElement(altElem);
      } else {
         return new RunSpec();
      }
   }

   /**
    * Handles the error response when the user attempts to open an undefined alternative
    *
    * @param requestDoc The WAT Document for the request
    * @return The response WAT Document for the error response
    */
   private Document alternativeNotFoundError(Document requestDoc) {
      // The error text is message 16200 with the alternative's name attribute as its argument.
      String action = getOpenPath(requestDoc);
      Object[] args = {action};
      String message = ErrorProcessor.getMessage(16200, args);
      return this.buildErrorResponse(requestDoc, CommandStatus.Error_CommandFailed, message);
   }
   // <editor-fold defaultstate="collapsed" desc="Monte Carlo">

   private Document getOutputVariables(Document requestDoc, Document responseDoc) {
      // verify that a project is loaded
      Project project = getProjectManager().project();
      // getOutputVariables lists what getOutputVariableValues can later fetch: one PointVariable
      // per output point and series type, then one ParameterVariable per uncertain parameter.
      if (project == null) {
         return noProjectResponse(requestDoc);
      }

      RunSpec spec = getAlternative(requestDoc);
      ComputeType alternativeType = spec.getType();
      String runName = spec.getName();
      // Simulation runs and unknown analyses add nothing, so the response returns with status OK
      // and no variables.
      if (alternativeType == ComputeType.MONTE_CARLO) {
         MonteCarloAnalysis mca = project.getMonteCarloManager().findAnalysis(runName);
         if (mca != null) {
            // get the list of user defined elements from the alternative
            Element root = responseDoc.getRootElement();
            List<Element2> points = mca.getOutputPoints();

            Iterator it = points.iterator();
            while (it.hasNext()) {
               // process each element
               Element2 point = (Element2) it.next();
               String pointName = point.getName();
               List<SeriesType> series = point.getSeriesTypes();
               Iterator it2 = series.iterator();
               while (it2.hasNext()) {
                  // process each time series for this element
                  SeriesType data = (SeriesType) it2.next();
                  // The series kind's string is the TimeSeriesType text that
                  // getOutputVariableValues later turns back into a kind with SeriesKind.parse.
                  Element pointVar = new Element("PointVariable");
                  Element timeSeries = new Element("TimeSeriesType");
                  timeSeries.addContent(data.getKind().toString());
                  pointVar.addContent(timeSeries);
                  Element text = new Element("DisplayString");
                  text.addContent(data.getText());
                  // DisplayString is nested inside TimeSeriesType, while PointName is a sibling of
                  // TimeSeriesType under PointVariable.
                  timeSeries.addContent(text);
                  text = new Element("PointName");
                  text.addContent(pointName);
                  pointVar.addContent(text);
                  root.addContent(pointVar);
               }
            }

            // write the parameter results for the simulation
            List<MonteCarloParameter> params = mca.getParameterList();
            it = params.iterator();
            while (it.hasNext()) {
               MonteCarloParameter param = (MonteCarloParameter) it.next();
               Element parameterVar = new Element("ParameterVariable");
               Element text = new Element("TargetName");
               text.addContent(param.getTargetName());
               parameterVar.addContent(text);
               text = new Element("ParameterName");
               // The parameter name is the display name of the parameter's data container
               // descriptor, called with a false flag.
               text.addContent(param.getDataContainer().getDescriptor().getDisplayName(false));
               parameterVar.addContent(text);
               root.addContent(parameterVar);
            }
         }
      }

      return responseDoc;
   }

   private Document getOutputVariableValues(Document requestDoc, Document responseDoc) {
      // verify that a project is loaded
      Project project = getProjectManager().project();
      // getOutputVariableValues answers each requested OutputVariable from the stored results of
      // the Monte Carlo analysis. Time series are answered with their maximum value and parameters
      // with their value, each with units.
      if (project == null) {
         return noProjectResponse(requestDoc);
      }

      RunSpec spec = getAlternative(requestDoc);
      ComputeType alternativeType = spec.getType();
      String runName = spec.getName();
      if (alternativeType == ComputeType.MONTE_CARLO) {
         MonteCarloAnalysis mca = project.getMonteCarloManager().findAnalysis(runName);
         if (mca != null) {
            // get the data manager for the fra compute
            ComputeRunner sim = createSimulation(spec);
            // The runner is created only to reach its data manager, which is cast to
            // MonteCarloResults2. Nothing is computed.
            MonteCarloResults2 mcResults = (MonteCarloResults2) sim.getDataManager();

            // get the list of user defined elements from the response document
            Element root = responseDoc.getRootElement();
            Element outVar = null;
            Element outElem = null;
            String outIndex = null;
            String outType = null;
            // Each OutputVariable in the request carries index and type attributes. The index is
            // echoed in the reply so the caller can pair values with requests.
            List children = requestDoc.getRootElement().getChildren("OutputVariable");
            Iterator it = children.iterator();
            // A set keeps each DSS file once, so the finally block closes each file a single time
            // however many series were read from it.
            Set<String> dssFilesToClose = new HashSet<String>();
            try {
            while (it.hasNext()) {
               outVar = (Element) it.next();
               outIndex = outVar.getAttributeValue("index");
               outType = outVar.getAttributeValue("type");
               // Type names are compared ignoring case, and any type other than TimeSeries or
               // Parameter is skipped without a reply entry.
               if (outType.equalsIgnoreCase("TimeSeries")) {
                  String tsType = outVar.getChild("TimeSeriesType").getText();
                  String pointName = outVar.getChild("PointName").getText();
                  // A point not found in the results adds no OutputVariable, so the reply can hold
                  // fewer entries than the request.
                  SimulationResult elemData = mcResults.findElement(pointName);
                  if (elemData != null) {
                     HmsTimeSeries data = elemData.getTimeSeries(SeriesType.create(SeriesKind.parse(tsType)));
                     // keep track of dss files that were opened to access their time series
                     dssFilesToClose.add(data.DSSFileName());

                     // The whole series is read into a TimeSeriesContainer, and only its maximum
                     // value and units are returned.
                     TimeSeriesContainer tsc = new TimeSeriesContainer();
                     data.read(tsc, true);
                     double maxVal = tsc.maxmimumValue();
                     String units = tsc.units;
                     outElem = new Element("OutputVariable");
                     outElem.setAttribute("index", outIndex);
                     outElem.setAttribute("type", outType);
                     root.addContent(outElem);
                     Element outVarElem = new Element("TimeSeriesType");
                     outVarElem.addContent(tsType);
                     outElem.addContent(outVarElem);
                     outVarElem = new Element("PointName");
                     outVarElem.addContent(pointName);
                     outElem.addContent(outVarElem);
                     Element valueElem = new Element("Value");
                     valueElem.addContent(Double.toString(maxVal));
                     valueElem.setAttribute("units", units);
                     outElem.addContent(valueElem);
                  }
               } else if (outType.equalsIgnoreCase("Parameter")) {
                  // Parameters are matched by TargetName and ParameterName, the same pair
                  // getOutputVariables reports.
                  String targetName = outVar.getChildText("TargetName");
                  String parameterName = outVar.getChildText("ParameterName");
                  ParameterEntry paramEntry = mcResults.findParameter(targetName, parameterName);
                  if (paramEntry != null) {
                     outElem = new Element("OutputVariable");
                     outElem.setAttribute("index", outIndex);
                     outElem.setAttribute("type", outType);
                     root.addContent(outElem);

                     Element targetVal = new Element("TargetName");
                     targetVal.addContent(targetName);
                     outElem.addContent(targetVal);
                     String value = paramEntry.getValue().toString();
                     // The units attribute is filled from the entry's comment text.
                     String units = paramEntry.getComment();
                     Element parameterVal = new Element("ParameterName");
                     parameterVal.addContent(parameterName);
                     outElem.addContent(parameterVal);
                     Element valueElem = new Element("Value");

                     valueElem.addContent(value);
                     valueElem.setAttribute("units", units);
                     outElem.addContent(valueElem);
                  }

               }
            }
            } finally {

            // close all dss files that were opened
            it = dssFilesToClose.iterator();
            // Each DSS file opened while reading series is closed through a HecDataManager built
            // on its cleaned name, before the runner is disposed. This runs even if reading fails.
            while (it.hasNext()) {
               String dssFile = (String) it.next();
               stringContainer cleanName = new stringContainer();
               HecDataManager.cleanDSSFileName(dssFile, cleanName);
               HecDataManager dataMgr = new HecDataManager(cleanName.toString());
               dataMgr.closeDSSFile();
            }

            // close the data for the monte carlo analysis
            sim.dispose();
            }
         }
      }

      return responseDoc;
   }
   // </editor-fold>
}
