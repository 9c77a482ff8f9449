/*
 * Receives MFP commands as XML documents and sends each to a handler that finds the project named
 * in the command. The handlers read or change met models, basin models, controls, runs and cached
 * grid and gage data, and answer with an XML response document. Each handler starts from a
 * pre-built OK response and either appends children to its root or returns a separate error
 * document. Handlers that open a met or basin model through a proxy call getModel and release the
 * proxy when they finish. Opening a project replaces the basin listeners, which add or drop
 * per-basin zone notifiers as basin models change or runs start. The hyetograph path switches a
 * run to the "Lookback" variant, computes the chosen subbasins and reports their incremental
 * precipitation series.
 */
package hms.command;

import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;

import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.cache.SimulationResult;
import hms.cache.SubbasinElement;
import hms.model.ModelParameter;
import hms.model.Project;
import hms.model.basin.BasinAdapter;
import hms.model.basin.BasinBase;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.BasinZone;
import hms.model.basin.Subbasin;
import hms.model.basin.SubbasinCellSet;
import hms.model.basin.ZoneConfiguration;
import hms.model.basin.discretization.Discretization;
import hms.model.basin.snow.ParameterName;
import hms.model.data.DataSource2;
import hms.model.data.DataSource3;
import hms.model.data.DataUtil;
import hms.model.data.DataVariant;
import hms.model.data.GageReference;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.data.grid.CropGrid;
import hms.model.data.grid.DataType;
import hms.model.data.grid.TimeStamp;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.data.variant.SeriesRecord;
import hms.model.data.variant.SeriesValue;
import hms.model.met.MetComponent;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.met.energybudget.GriddedTemperatureIndex;
import hms.model.met.energybudget.TemperatureIndexMethod;
import hms.model.met.gridded.GriddedPrecipComponent;
import hms.model.met.gridded.PrecipMethodType;
import hms.model.project.ElementType;
import hms.model.project.RunManager;
import hms.model.project.RunProject;
import hms.model.project.Control;
import hms.util.FileUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;

import org.jdom.Document;
import org.jdom.Element;

/**
 * MFP command dispatcher for ForecastCommandHandler.
 *
 */
public class MfpCommandHandler {

    /**
     * The owning command handler; every handler goes through it to find the project named in a
     * command, build the no-project reply, render a document as text and parse compute options.
     */
    ForecastCommandHandler context;
    /**
     * Listeners, one per basin model of the last opened project; null until the first
     * OPEN_HMS_PROJECT command and rebuilt on each later one.
     */
    private List<BasinSession> basinSessions;
    /**
     * Zone notifiers, at most one per basin name under DataUtil's name comparator, as
     * addModelSession checks. The list is created in openHmsProject before any BasinSession
     * exists, so the callbacks that use it find it non-null.
     */
    private List<BasinZoneNotifier> modelSessions;

    /**
     * Only stores the owning handler; both session lists stay null until a project is opened.
     */
    public MfpCommandHandler(ForecastCommandHandler ch) {
        context = ch;
    }
    final ForecastCommandHandler getContext() {
        return context;
    }

    /**
     * Routes one parsed command to its handler. The OK response is built first from the command
     * string and id and passed in, so a successful handler only appends content. A failing handler
     * returns its own error document, which is why the result is whatever the handler returns
     * rather than the shared response.
     */
    protected Document dispatchCommand(Document command, MfpCommand mCommand, String commandId) {

        Document response = BaseCommand.newResponse(mCommand.commandString(), commandId, CommandStatus.OK );

        Document result;
        switch (mCommand) {

            case ADD_BASIN_MODEL_TO_MET_MODEL:
                result = addBasinModelToMetModel(command, response);
                break;
            case CREATE_CONTROL_SPEC:
                result = createControlSpec(command, response);
                break;
            case CREATE_RUN:
                result = createRun(command, response);
                break;
            case EDIT_ZONE_CONFIGURATION:
                result = editZoneConfiguration(command, response);
                break;
            case GET_BASIN_MODEL_NAMES:
                result = getBasinModelNames(command, response);
                break;
            case GET_GRIDCELL_FILENAME:
                result = getGridCellFileName(command, response);
                break;
            case GET_GRID_DEFINITION:
                result = getGridDefinition(command, response);
                break;
            case GET_HYETOGRAPHS:
                result = getHyetographs(command, response);
                break;
            case GET_INPUT_DATA_LOCATIONS:
                result = getInputDataLocations(command, response);
                break;
            case GET_MET_MODEL_NAME_FROM_FILE:
                result = getMetModelNameFromFile(command, response);
                break;
            case GET_MET_MODEL_NAMES:
                result = getMetModelNames(command, response);
                break;
            case GET_MET_SUBBASIN_NAMES:
                result = getMetSubbasinNames(command, response);
                break;
            case GET_PRECIP_GAGE_INFO:
                result = getPrecipGageInfo(command, response);
                break;
            case GET_PRECIP_GRID_SPECS:
                result = getPrecipGridSpecs(command, response);
                break;
            case GET_PRECIP_METHOD:
                result = getPrecipMethod(command, response);
                break;
            case GET_SNOW_GRID_NAME:
                result = getSnowGridName(command, response);
                break;
            case GET_SNOW_METHOD:
                result = getSnowMethod(command, response);
                break;
            case GET_SNOW_PARAMETER:
                result = getSnowParameter(command, response);
                break;
            case GET_SUBBASIN_AREA:
                result = getSubbasinArea(command, response);
                break;
            case GET_SUBBASIN_CELL_DATA:
                result = getSubbasinCellData(command, response);
                break;
            case GET_ZONE_CONFIGURATION:
                result = getZoneConfiguration(command, response);
                break;
            case GET_ZONE_CONFIGURATION_NAMES:
                result = getZoneConfigurationNames(command, response);
                break;
            case OPEN_HMS_PROJECT:
                result = openHmsProject(command, response);
                break;
            case SAVE_PROJECT:
                result = saveProject(command, response);
                break;
            case SET_DATA_LOCATIONS:
                result = setDataLocations(command, response);
                break;
            // UNKNOWN and default both reply with a status document carrying the full command
            // text; default covers any MfpCommand constant without a case here and reports it as
            // not implemented rather than unknown.
            case UNKNOWN: {
                String errorMessage = "Unknown command: " + getContext().documentToString(command);
                result = BaseCommand.buildStatusResponse(mCommand.commandString(),
                        commandId, CommandStatus.Error_UnknownCommand, errorMessage);
                break;
            }
            default: {
                String errorMessage = "Command not implemented: " + getContext().documentToString(command);
                result = BaseCommand.buildStatusResponse(mCommand.commandString(),
                        commandId, CommandStatus.Error_CommandNotImplemented, errorMessage);
                break;
            }
        }
        return result;
    }

    private Document openHmsProject(Document command, Document response) {

        // As in every handler below except saveProject, a command naming no open project gets the
        // context's no-project reply and nothing else runs.
        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }

        // once a project has been opened, drop the old sessions and open sessions for the basin models in the project

        closeModelSessions();
        // Old notifiers are released before the list is replaced, otherwise they would be dropped
        // without release being called. The fresh list must exist before createBasinSessions runs,
        // because the new listeners can call addModelSession.
        modelSessions = new ArrayList<>();
        closeBasinSessions();
        createBasinSessions(theProject);
        return response;
    }

    // basin sessions created at opening of a project
    private void createBasinSessions(Project theProject) {

        // A new list is built each time; closeBasinSessions has already emptied the old one. Each
        // session is given this handler so its callbacks can add or remove model sessions.
        basinSessions = new ArrayList<>();
        for(BasinModel3 basin : theProject.getBasinProxyList()) {
            BasinSession session = new BasinSession(basin ,this);
            basinSessions.add(session);
        }
    }
    // sessions created in an MFP session need to be closed
    private void closeBasinSessions() {
        if (basinSessions != null) {
            // The loop runs over a copy, so it stays valid even if a close call changes
            // basinSessions. The list is emptied afterwards and left non-null.
            Iterator<BasinSession> iter = new ArrayList(basinSessions).iterator();
            while (iter.hasNext()) {
                iter.next().close();
            }
            basinSessions.clear();
        }
    }
    // close the model sessions of a previously opened project
    private void closeModelSessions() {
        if (modelSessions != null) {
            // Same copy-then-clear pattern as closeBasinSessions, releasing each notifier. Before
            // the first project is opened the list is null and nothing happens.
            Iterator<BasinZoneNotifier> iter = new ArrayList(modelSessions).iterator();
            while (iter.hasNext()) {
                iter.next().release();
            }
            modelSessions.clear();
        }
    }

    /**
     * Stores a basin model name in the named met model. An unknown met model name gives error
     * 16100 with the name as its argument. The basin name is written as given, with no check that
     * such a basin model exists.
     */
    private Document addBasinModelToMetModel(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }

        Element dataRoot = command.getRootElement();
        String metName = dataRoot.getChildText("MeteorologicModelName");

        MetProxy metProxy = theProject.getMetProxy(metName);
        if (metProxy == null) {
            String errorMessage = ErrorProcessor.getMessage(16100, new Object[]{metName});
            return BaseCommand.buildErrorResponse(command, CommandStatus.Error_CommandFailed, errorMessage);
        }

        MetModel metModel = metProxy.getModel();
        metModel.setBasinModelName(dataRoot.getChildText("BasinModelName"));
        metProxy.release();
        return response;
    }

    /**
     * Creates or updates a control specification from the command's name, start, end and interval.
     * All four texts are parsed before the project's controls are touched. A non-numeric
     * TimeInterval therefore throws NumberFormatException before any control is opened or created.
     */
    private Document createControlSpec(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }

        Element data = command.getRootElement();
        String controlName = data.getChildText("ControlSpecificationName");
        String startString = data.getChildText("StartTime");
        HecTime aStartTime = new HecTime(startString);
        String endString = data.getChildText("EndTime");
        HecTime anEndTime = new HecTime(endString);
        String intervalString = data.getChildText("TimeInterval");
        int aTimeInterval = Integer.parseInt(intervalString);

        // create a new control spec, or recover the existing
        Control theControl = theProject.openControl(controlName);
        if (theControl == null) {
            // When no control of that name opens, a new one is created and the project is saved at
            // once. If creation also yields null, the command fails with error 16101 and the
            // control name.
            theControl = theProject.createNewControl(controlName, "", true);
            theProject.saveProject();
        }
        // ok or still null?
        if (theControl == null) {
            String errorMessage = ErrorProcessor.getMessage(16101, new Object[]{controlName});
            return BaseCommand.buildErrorResponse(command, CommandStatus.Error_CommandFailed, errorMessage);
        }

        // The three values overwrite whatever an existing control held, and saveControl then
        // persists them. For example, TimeInterval "15" becomes the int 15, and the time strings
        // go through HecTime parsing.
        theControl.setStartTime(aStartTime);
        theControl.setEndTime(anEndTime);
        theControl.setTimeInterval(aTimeInterval);
        theProject.saveControl();
        return response;
    }

    /**
     * Creates a run that ties a basin model, met model and control together, or points an existing
     * run of that name at the three given models. Only adding a new run can fail: a negative
     * result from addRun gives error 16102 with the run name. The run log is saved on both paths.
     */
    private Document createRun(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }

        Element data = command.getRootElement();
        String runName = data.getChildText("RunName");
        String basinName = data.getChildText("BasinModelName");
        String metName = data.getChildText("MeteorologicModelName");
        String controlName = data.getChildText("ControlSpecificationName");

        // create the run if it doesn't yet exist, otherwise update its models
        RunManager manager = theProject.getRunManager();
        RunProject theRun = manager.findRun(runName);
        if (theRun == null) {
            // The three models are set before addRun, so the run enters the manager already
            // complete. The names are not checked here against the project's models.
            theRun = new RunProject(runName);
            theRun.setMetModel(metName, true);
            theRun.setBasinModel(basinName, true);
            theRun.setControl(controlName, true);
            int result = manager.addRun(theRun);
            if (result < 0) {
                String errorMessage = ErrorProcessor.getMessage(16102, new Object[]{runName});
                return BaseCommand.buildErrorResponse(command, CommandStatus.Error_CommandFailed, errorMessage);
            }
        }
        else {
            theRun.setMetModel(metName, true);
            theRun.setBasinModel(basinName, true);
            theRun.setControl(controlName, true);
        }
        theProject.saveRunLog();
        return response;
    }

    /**
     * One BasinModelName element per basin proxy, in the order getBasinProxyList yields them. A
     * project with no basin models returns the OK response with no children.
     */
    private Document getBasinModelNames(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }

        Element responseRoot = response.getRootElement();
        for (BasinModel3 basinModel : theProject.getBasinProxyList()) {
            Element nameElement = new Element("BasinModelName");
            nameElement.addContent(basinModel.getNameSync());
            responseRoot.addContent(nameElement);
        }
        return response;
    }

    /**
     * Finds the met model stored in a given file. The path is cut to its base name and given the
     * .met extension, then compared with equals, so case matters, against each met proxy's file
     * name; the first match wins. When nothing matches, the reply still holds a MetModelName
     * element with empty text rather than an error.
     */
    private Document getMetModelNameFromFile(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }

        Element data = command.getRootElement();
        String fileName = FileUtil.withExtension(FileUtil.baseName(data.getChild("FileName").getText()), ".met");

        String metModelName = "";
        for (MetProxy metProxy : theProject.getMetProxyList()) {

            if (metProxy.getFileName().equals(fileName)) {
                metModelName = metProxy.getName();
                break;
            }
        }

        Element rootElement = response.getRootElement();
        Element modelNameElement = new Element("MetModelName");
        modelNameElement.addContent(metModelName);
        rootElement.addContent(modelNameElement);

        return response;
    }

    /**
     * Same shape as getBasinModelNames but over met proxies. getModel is not called, so there is
     * no proxy to release.
     */
    private Document getMetModelNames(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }

        Element responseRoot = response.getRootElement();
        for (MetProxy metModel : theProject.getMetProxyList()) {
            Element nameElement = new Element("MetModelName");
            nameElement.addContent(metModel.getName());
            responseRoot.addContent(nameElement);
        }
        return response;
    }

    /**
     * One SubbasinName element per subbasin that the met model itself lists. The proxy is released
     * after the list is written.
     */
    private Document getMetSubbasinNames(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }

        Element data = command.getRootElement();
        Element responseRoot = response.getRootElement();
        String metName = data.getChildText("MeteorologicModelName");
        MetProxy metProxy = theProject.getMetProxy(metName);
        if (metProxy == null) {
            String errorMessage = ErrorProcessor.getMessage(16100, new Object[]{metName});
            return BaseCommand.buildErrorResponse(command, CommandStatus.Error_CommandFailed, errorMessage);
        }
        MetModel metModel = metProxy.getModel();
        List<? extends MetComponent> metSubbasins = metModel.getSubbasins();
        for (MetComponent subbasinElement : metSubbasins) {
            Element nameElement = new Element("SubbasinName");
            nameElement.addContent(subbasinElement.getName());
            responseRoot.addContent(nameElement);
        }
        metProxy.release();
        return response;
    }

    /**
     * Describes one zone configuration as nested elements: ZoneConfiguration, then a Zone per
     * zone, then a BasinElement per element name, each with a name attribute. An unknown basin
     * gives error 16107 with no arguments. An unknown configuration name leaves the OK response
     * empty.
     */
    private Document getZoneConfiguration(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }

        Element data = command.getRootElement();
        Element responseRoot = response.getRootElement();
        String basinName = data.getChildText("BasinModelName");
        String configurationName = data.getChildText("ZoneConfigurationName");

        BasinModel3 basinProxy = theProject.getBasinProxy(basinName);
        if (basinProxy == null) {
            String errorMessage = ErrorProcessor.getMessage(16107, new Object[0]);
            return BaseCommand.buildErrorResponse(command, CommandStatus.Error_CommandFailed, errorMessage);
        }
        BasinModel2 basinModel = basinProxy.getModel();

        ZoneConfiguration theZone = basinModel.getZoneConfiguration(configurationName);
        if (theZone != null) {
            Element zoneElement = new Element("ZoneConfiguration");
            zoneElement.setAttribute("name", theZone.getName());
            responseRoot.addContent(zoneElement);
            List<BasinZone> theZones = theZone.getZones();
            for (BasinZone abasinZone : theZones) {
                Element aZoneElement = new Element("Zone");
                aZoneElement.setAttribute("name", abasinZone.getName());
                zoneElement.addContent(aZoneElement);
                List<String> subs = abasinZone.getElementNames();
                for (String aSubName : subs) {
                    Element aSubElement = new Element("BasinElement");
                    aSubElement.setAttribute("name", aSubName);
                    aZoneElement.addContent(aSubElement);
                }
            }
        }
        basinProxy.release();
        return response;
    }

    /**
     * Lists the basin model's zone configuration names, one element each. The proxy is released
     * after the loop; the error path has no proxy to release.
     */
    private Document getZoneConfigurationNames(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }

        Element data = command.getRootElement();
        Element responseRoot = response.getRootElement();
        String basinName = data.getChildText("BasinModelName");

        BasinModel3 basinProxy = theProject.getBasinProxy(basinName);
        if (basinProxy == null) {
            String errorMessage = ErrorProcessor.getMessage(16107, new Object[0]);
            return BaseCommand.buildErrorResponse(command, CommandStatus.Error_CommandFailed, errorMessage);
        }
        BasinModel2 basinModel = basinProxy.getModel();

        List<ZoneConfiguration> zones = basinModel.getZoneConfigurations();
        for (ZoneConfiguration foo : zones) {
            Element nameElement = new Element("ZoneConfigurationName");
            nameElement.addContent(foo.getName());
            responseRoot.addContent(nameElement);
        }
        basinProxy.release();
        return response;
    }

    /**
     * Reports where a grid's data lives in DSS. GridType must name a known DataType, else error
     * 16103 carries the given text. The grid is then looked up by name and type in the project's
     * grid registry. A missing grid returns the OK response with no Grid element, so callers must
     * check for it.
     */
    private Document getGridDefinition(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }

        Element data = command.getRootElement();
        Element responseRoot = response.getRootElement();
        String gridType = data.getChildText("GridType");

        DataType dType = DataType.fromString(gridType);
        if (dType == DataType.UNKNOWN) {
            String errorMessage = ErrorProcessor.getMessage(16103, new Object[]{gridType});
            return BaseCommand.buildErrorResponse(command, CommandStatus.Error_CommandFailed, errorMessage);
        }

        String gridName = data.getChildText("GridName");
        CropGrid foo = ProjectDataRegistry.getGridData().findGrid(gridName, dType);
        if (foo != null) {
            Element gridElement = new Element("Grid");
            responseRoot.addContent(gridElement);
            Element gridName2 = new Element("Name");
            gridName2.addContent(foo.getName());
            gridElement.addContent(gridName2);
            Element dssFileElement = new Element("DssFileName");
            dssFileElement.addContent(foo.getDssLocation().getFileName());
            gridElement.addContent(dssFileElement);
            Element dssPathElement = new Element("DssPathname");
            dssPathElement.addContent(foo.getDssLocation().getPathname());
            gridElement.addContent(dssPathElement);
        }
        return response;
    }

    /**
     * Precipitation gages are listed only for the three gage-based methods tested here; any other
     * method gives an empty reply.
     */
    private Document getPrecipGageInfo(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }

        Element data = command.getRootElement();
        Element responseRoot = response.getRootElement();
        String metName = data.getChildText("MeteorologicModelName");

        MetProxy metProxy = theProject.getMetProxy(metName);
        if (metProxy == null) {
            String errorMessage = ErrorProcessor.getMessage(16100, new Object[]{metName});
            return BaseCommand.buildErrorResponse(command, CommandStatus.Error_CommandFailed, errorMessage);
        }
        MetModel metModel = metProxy.getModel();

        PrecipMethodType method = metModel.getPrecipMethodType();
        if (method == PrecipMethodType.INVERSE_DISTANCE ||
                method == PrecipMethodType.SPECIFIED_AVERAGE ||
                method == PrecipMethodType.WEIGHTED_GAGES) {

            DataSource2 references = metModel.getDataReferences();
            Iterator<GageReference> iter = references.iterator();
            while (iter.hasNext()) {
                GageReference ref = iter.next();
                // The category test runs first, so the cast to GageType is applied only to
                // references this code reads through getGage. When no gage is attached, the
                // pathname attribute is left out but the element with its name is still added.
                if (ref.getType().getCategory() == 0) {
                    if ((GageType)ref.getType() == GageType.PRECIP_GAGE) {
                        Element gageElement = new Element("PrecipGage");
                        gageElement.setAttribute("name", ref.getName());
                        DataEntry source = ref.getGage();
                        if (source != null) {
                            gageElement.setAttribute("pathname", source.getDssLocation().getPathname());
                        }
                        responseRoot.addContent(gageElement);
                    }
                }
            }
        }
        metProxy.release();
        return response;
    }

    /**
     * Returns the name, DSS file and pathname of the met model's precipitation grid. The cast of
     * the precip component is guarded by the GRIDDED_PRECIP test; other methods give an empty OK
     * response.
     */
    private Document getPrecipGridSpecs(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }

        Element data = command.getRootElement();
        Element responseRoot = response.getRootElement();
        String metName = data.getChildText("MeteorologicModelName");

        MetProxy metProxy = theProject.getMetProxy(metName);
        if (metProxy == null) {
            String errorMessage = ErrorProcessor.getMessage(16100, new Object[]{metName});
            return BaseCommand.buildErrorResponse(command, CommandStatus.Error_CommandFailed, errorMessage);
        }
        MetModel metModel = metProxy.getModel();
        if (metModel.getPrecipMethodType() == PrecipMethodType.GRIDDED_PRECIP) {
            GriddedPrecipComponent grid = (GriddedPrecipComponent)metModel.getPrecipComponent();
            TimeStamp ts = grid.getPrecipGrid();
            Element gridElement = new Element("PrecipGrid");
            responseRoot.addContent(gridElement);
            Element gridName = new Element("Name");
            gridName.addContent(ts.getName());
            gridElement.addContent(gridName);
            Element dssFileElement = new Element("DssFileName");
            dssFileElement.addContent(ts.getDssLocation().getFileName());
            gridElement.addContent(dssFileElement);
            Element dssPathElement = new Element("DssPathname");
            dssPathElement.addContent(ts.getDssLocation().getPathname());
            gridElement.addContent(dssPathElement);
        }
        metProxy.release();
        return response;
    }

    /**
     * Writes the toString form of getPrecipMethod, not of getPrecipMethodType, which the other
     * precipitation handlers test.
     */
    private Document getPrecipMethod(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }

        Element data = command.getRootElement();
        Element responseRoot = response.getRootElement();
        String metName = data.getChildText("MeteorologicModelName");

        MetProxy metProxy = theProject.getMetProxy(metName);
        if (metProxy == null) {
            String errorMessage = ErrorProcessor.getMessage(16100, new Object[]{metName});
            return BaseCommand.buildErrorResponse(command, CommandStatus.Error_CommandFailed, errorMessage);
        }
        MetModel metModel = metProxy.getModel();
        Element method = new Element("PrecipMethod");
        method.addContent(metModel.getPrecipMethod().toString());
        responseRoot.addContent(method);
        metProxy.release();
        return response;
    }

    /**
     * Reports the snow method through toString on whatever object getSnowMethod returns.
     */
    private Document getSnowMethod(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }

        Element data = command.getRootElement();
        Element responseRoot = response.getRootElement();
        String metName = data.getChildText("MeteorologicModelName");

        MetProxy metProxy = theProject.getMetProxy(metName);
        if (metProxy == null) {
            String errorMessage = ErrorProcessor.getMessage(16100, new Object[]{metName});
            return BaseCommand.buildErrorResponse(command, CommandStatus.Error_CommandFailed, errorMessage);
        }
        MetModel metModel = metProxy.getModel();
        Object method = metModel.getSnowMethod();
        Element methodElement = new Element("SnowMethod");
        methodElement.addContent(method.toString());
        responseRoot.addContent(methodElement);

        metProxy.release();
        return response;
    }

    /**
     * Reads one snow parameter from a temperature index snow component. ParameterName.fromString
     * turns the command text into a name. That name and a fresh ParameterValue are wrapped in a
     * ModelParameter and handed to compute. The returned value is written as a decimal string, so
     * 2.5 becomes "2.5". Any other snow component leaves the reply empty.
     */
    private Document getSnowParameter(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }

        Element data = command.getRootElement();
        String metName = data.getChildText("MeteorologicModelName");

        MetProxy metProxy = theProject.getMetProxy(metName);
        if (metProxy == null) {
            String errorMessage = ErrorProcessor.getMessage(16100, new Object[]{metName});
            return BaseCommand.buildErrorResponse(command, CommandStatus.Error_CommandFailed, errorMessage);
        }
        MetModel metModel = metProxy.getModel();

        String parameterName = data.getChildText("ParameterName");
        Object method = metModel.getSnowComponent();
        if (method instanceof TemperatureIndexMethod) {
            TemperatureIndexMethod tempMethod = (TemperatureIndexMethod)method;
            ParameterName aParam = ParameterName.fromString(parameterName);
            ParameterValue dummy = new ParameterValue();
            ModelParameter anOb = new ModelParameter(aParam, dummy);
            ParameterValue theValue = tempMethod.compute(anOb);
            Element outValue = new Element("ParameterValue");
            outValue.addContent(Double.toString(theValue.getValue().value()));
            response.getRootElement().addContent(outValue);
        }
        metProxy.release();
        return response;
    }

    /**
     * Reports a grid name for a gridded temperature index snow component. Only GridType
     * "AirTemperature", in any letter case, returns the temperature grid name; other types still
     * get an empty GridName element. Met models with a different snow component get no element at
     * all.
     */
    private Document getSnowGridName(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }

        Element data = command.getRootElement();
        String metName = data.getChildText("MeteorologicModelName");

        MetProxy metProxy = theProject.getMetProxy(metName);
        if (metProxy == null) {
            String errorMessage = ErrorProcessor.getMessage(16100, new Object[]{metName});
            return BaseCommand.buildErrorResponse(command, CommandStatus.Error_CommandFailed, errorMessage);
        }
        MetModel metModel = metProxy.getModel();
        String gridTypeName = data.getChildText("GridType");
        Object method = metModel.getSnowComponent();
        if (method instanceof GriddedTemperatureIndex) {
            GriddedTemperatureIndex tempMethod = (GriddedTemperatureIndex)method;
            String gridName = "";
            if (gridTypeName.equalsIgnoreCase("AirTemperature")) {
                gridName = tempMethod.getTemperatureGridName();
            }
            Element gridNameElement = new Element("GridName");
            gridNameElement.addContent(gridName);
            response.getRootElement().addContent(gridNameElement);
        }
        metProxy.release();
        return response;
    }

    /**
     * Returns a subbasin's area as the text of its display value. This command names the basin
     * with BasinName rather than BasinModelName. A missing name, or one that belongs to a
     * non-subbasin element, still yields a SubbasinArea element with empty text.
     */
    private Document getSubbasinArea(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }

        Element data = command.getRootElement();
        Element responseRoot = response.getRootElement();
        String basinName = data.getChildText("BasinName");
        String subbasinName = data.getChildText("SubbasinName");

        BasinModel3 basinProxy = theProject.getBasinProxy(basinName);
        if (basinProxy == null) {
            String errorMessage = ErrorProcessor.getMessage(16107, new Object[0]);
            return BaseCommand.buildErrorResponse(command, CommandStatus.Error_CommandFailed, errorMessage);
        }
        BasinModel2 basinModel = basinProxy.getModel();

        String area = "";
        BasinElement2 element = basinModel.getElement(subbasinName);
        if (element instanceof Subbasin) {
            Subbasin subbasin = (Subbasin) element;
            area = subbasin.getArea().getDisplayValue().toString();
        }
        Element areaElement = new Element("SubbasinArea");
        areaElement.addContent(area);
        responseRoot.addContent(areaElement);

        basinProxy.release();
        return response;
    }

    /**
     * Lists the grid cells of a discretized subbasin inside a Subbasin element that carries name
     * and area. Each cell has x, y and area attributes. The subbasin area here comes from
     * getValue, while getSubbasinArea uses getDisplayValue. Elements that are not discretized, or
     * not subbasins, give an empty reply.
     */
    private Document getSubbasinCellData(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }

        Element data = command.getRootElement();
        Element responseRoot = response.getRootElement();
        String basinName = data.getChildText("BasinName");

        BasinModel3 basinProxy = theProject.getBasinProxy(basinName);
        if (basinProxy == null) {
            String errorMessage = ErrorProcessor.getMessage(16107, new Object[0]);
            return BaseCommand.buildErrorResponse(command, CommandStatus.Error_CommandFailed, errorMessage);
        }
        BasinModel2 basinModel = basinProxy.getModel();

        String subbasinName = data.getChildText("SubbasinName");
        BasinElement2 element = basinModel.getElement(subbasinName);
        if (element instanceof Subbasin) {
            Subbasin subbasin = (Subbasin) element;
            if (subbasin.isDiscretized()) {
                SubbasinCellSet theCells = subbasin.getGridCells().getElements();
                Element subElement = new Element("Subbasin");
                subElement.setAttribute("name", subbasin.getName());
                subElement.setAttribute("area", subbasin.getArea().getValue().toString());
                List<BasinBase> aList = theCells.getCells();
                for (BasinBase basinBase : aList) {
                    Element cellElement = new Element("GridCell");
                    cellElement.setAttribute("x", Integer.toString(basinBase.getX()));
                    cellElement.setAttribute("y", Integer.toString(basinBase.getY()));
                    cellElement.setAttribute("area", Double.toString(basinBase.getArea()));
                    subElement.addContent(cellElement);
                }
                responseRoot.addContent(subElement);
            }
        }

        basinProxy.release();
        return response;
    }

    /**
     * Reports the grid cell file for a basin model. The basin's own grid cell file name is the
     * default.
     */
    private Document getGridCellFileName(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }

        Element data = command.getRootElement();
        Element responseRoot = response.getRootElement();

        BasinModel3 basinProxy = theProject.getBasinProxy(data.getChildText("BasinModelName"));
        if (basinProxy == null) {
            String errorMessage = ErrorProcessor.getMessage(16107, new Object[0]);
            return BaseCommand.buildErrorResponse(command, CommandStatus.Error_CommandFailed, errorMessage);
        }
        BasinModel2 basinModel = basinProxy.getModel();
        String fileName = basinModel.getGridCellFileName();

        // use the subbasins' file only if they all share a single discretization

        Set<Discretization> modFilesSet = basinModel.getElementManager().getElementsByType(ElementType.SUBBASIN).stream()
                .filter(element -> element instanceof Subbasin)
                .map(element -> (Subbasin) element).
                map( subbasin -> subbasin.getDiscretization()).
                collect(Collectors.toSet());

        // The set holds the distinct discretizations, by their equality, across all subbasin
        // elements. With exactly one, for example every subbasin using a discretization with path
        // "cells.mod", that path is reported. Two different discretizations, or no subbasins, keep
        // the basin's file. The regex must match the whole path, so it needs a lowercase ".mod" at
        // the end.
        if (modFilesSet.size() == 1) {
            String modFileName = modFilesSet.iterator().next().getPath();
            if (modFileName.matches(".*\\.mod")) { // only a .mod file replaces the basin's file
                fileName = modFileName;
            }
        }
        // write out the file name
        Element cellFileName = new Element("GridCellFileName");
        cellFileName.addContent(fileName);
        responseRoot.addContent(cellFileName);

        basinProxy.release();
        return response;
    }

    /**
     * Schedules a basin dialog task on the Swing event thread and returns OK at once. The task
     * runs after this method returns, so the reply says nothing about what happens in the dialog.
     */
    private Document editZoneConfiguration(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }

        Element data = command.getRootElement();
        String basinName = data.getChildText("BasinModelName");

        BasinDialogTask task = new BasinDialogTask(this, theProject, basinName);
        SwingUtilities.invokeLater(task);

        return response;
    }

    /**
     * Returns grid and gage data locations of the meteorologic model.
     *
     * @param command - description of required data
     */
    protected Document getInputDataLocations(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }
        // This command names the met model with MetModelName, where others use
        // MeteorologicModelName. MfpAlternativeName selects the grid entry that is checked for a
        // link.
        String metName = command.getRootElement().getChildText("MetModelName");
        String mfpName = command.getRootElement().getChildText("MfpAlternativeName");

        MetProxy metProxy = theProject.getMetProxy(metName);
        if (metProxy == null) {
            String errorMessage = ErrorProcessor.getMessage(16100, new Object[]{metName});
            return BaseCommand.buildErrorResponse(command, CommandStatus.Error_CommandFailed, errorMessage);
        }
        MetModel metModel = metProxy.getModel();
        DataSource2 referenceSources = metModel.getDataReferences();

        Iterator<GageReference> modelSources = referenceSources.iterator();
        Element aDataElement = null;
        Element nameElement = null;
        Element parameterElement = null;
        Element pathnameElement = null;
        Element fileNameElement = null;
        Element responseRoot = response.getRootElement();

        // create a data element and necessary children for each source except synthetic

        while (modelSources.hasNext()) {
            // The flag and series are reset for each reference, so element variables left from an
            // earlier reference are never appended again. References with no grid or gage, or of
            // another category, add nothing.
            boolean isNotSynthetic = false;
            SeriesRecord mfpSeries = null;

            GageReference aDataRef = modelSources.next();
            // Category 2 references are read through getGrid, reported with SourceType DSSGrid,
            // and their entry is found by lookupEntry with the alternative name. Category 0
            // references use getGage, SourceType DSSTimeSeries and the gage's active series.
            if (aDataRef.getType().getCategory() == 2) {
                CropGrid grid = aDataRef.getGrid();
                if (grid != null) {
                    nameElement = new Element("Name");
                    nameElement.addContent(grid.getName());
                    parameterElement = new Element("Parameter");
                    parameterElement.addContent(grid.getDataType().toString());
                    pathnameElement = new Element("Pathname");
                    pathnameElement.addContent(grid.getDssLocation().getPathname());
                    fileNameElement = new Element("SourceType");
                    fileNameElement.addContent("DSSGrid");
                    isNotSynthetic = true;
                    mfpSeries = grid.lookupEntry(mfpName);
                }
            }
            else if (aDataRef.getType().getCategory() == 0) {
                DataEntry gage = aDataRef.getGage();
                if (gage != null) {
                    nameElement = new Element("Name");
                    nameElement.addContent(gage.getName());
                    parameterElement = new Element("Parameter");
                    parameterElement.addContent(gage.getGageType().toString());
                    pathnameElement = new Element("Pathname");
                    pathnameElement.addContent(gage.getDssLocation().getPathname());
                    fileNameElement = new Element("SourceType");
                    fileNameElement.addContent("DSSTimeSeries");
                    isNotSynthetic = true;
                    mfpSeries = gage.getActiveSeries();
                }
            }
            if (isNotSynthetic) {
                aDataElement = new Element("DataLocation");
                aDataElement.addContent(nameElement);
                aDataElement.addContent(parameterElement);
                aDataElement.addContent(pathnameElement);
                aDataElement.addContent(fileNameElement);
                responseRoot.addContent(aDataElement);

                // A link is reported only when the chosen series is linked. Model goes on the
                // DataLocation beside LinkToData, while Location, Parameter, Pathname and the
                // optional DssFile go inside LinkToData. That Pathname is the series' own
                // pathname, not the reference's.
                if (mfpSeries != null && mfpSeries.getLink().isLinked()) {
                    Element linkToElement = new Element("LinkToData");
                    aDataElement.addContent(linkToElement);
                    SeriesValue value = mfpSeries.getLink();
                    Element modelNameElement = new Element("Model");
                    modelNameElement.setAttribute("name", value.getModelName());
                    aDataElement.addContent(modelNameElement);
                    Element locationElement = new Element("Location");
                    locationElement.setAttribute("name", value.getLocationName());
                    linkToElement.addContent(locationElement);
                    parameterElement = new Element("Parameter");
                    parameterElement.addContent(value.getParameter());
                    linkToElement.addContent(parameterElement);
                    pathnameElement = new Element("Pathname");
                    pathnameElement.addContent(mfpSeries.getPathname());
                    linkToElement.addContent(pathnameElement);

                    // DssFile is added only when the link stores a non-empty file name.
                    String alternativeName = value.getDssFile();
                    if (!alternativeName.isEmpty()) {
                        fileNameElement = new Element("DssFile");
                        fileNameElement.addContent(alternativeName);
                        linkToElement.addContent(fileNameElement);
                    }
                }
            }
        }

        metProxy.release();
        return response;
    }

    // save element from DSS to mfp alternative
    private Document setDataLocations(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            return getContext().noProjectResponse(command);
        }

        // Each DataLocation is matched against the met model's references first by name, with
        // DataUtil's comparator, then by parameter, compared without case to the reference type's
        // text. A reference of neither category has an empty parameter. Only the first reference
        // matching both is changed; the search for that location then stops.
        Element root = command.getRootElement();
        String mfpAlternative = root.getChildText("MfpAlternativeName");
        String metName = root.getChildText("MetModelName");

        MetProxy metProxy = theProject.getMetProxy(metName);
        if (metProxy == null) {
            String errorMessage = ErrorProcessor.getMessage(16100, new Object[]{metName});
            return BaseCommand.buildErrorResponse(command, CommandStatus.Error_CommandFailed, errorMessage);
        }
        MetModel metModel = metProxy.getModel();
        DataSource2 referenceSources = metModel.getDataReferences();

        Element dataLocations = root.getChild("DataLocations");
        List<Element> locations = dataLocations.getChildren("DataLocation");
        Iterator<Element> iter = locations.iterator();
        String alternativeName;
        while (iter.hasNext()) {

            Element location = iter.next();
            // the following values describe the element to modify
            String locName = location.getAttributeValue("Name");
            String locParm = location.getAttributeValue("Parameter");
            String locPath = location.getAttributeValue("DssPath");

            // these values describe the element to link to
            String model = location.getAttributeValue("Model");
            // A missing Model attribute becomes an empty string, so the link value built below
            // always carries a model name.
            if (model == null) model = "";
            alternativeName = mfpAlternative;

            Iterator<GageReference> modelSources;
            Element downLocation = location.getChild("DownStreamLocation");
            // With a DownStreamLocation child, the element is linked to that location: its record
            // for the alternative, DSS file and downstream pathname is fetched and replaced by a
            // linked SeriesValue. The attributes here are spelled DSSPath and DSSFile, while the
            // outer element uses DssPath.
            if (downLocation != null) {

                String otherPath = downLocation.getAttributeValue("DSSPath");
                DSSPathname downPath = new DSSPathname(otherPath);
                String dssFile = downLocation.getAttributeValue("DSSFile");
                String dssFileName;
                // The file used for lookup drops the first four characters when the value starts
                // with "hms", so "hms_run.dss" becomes "run.dss". The link value below keeps the
                // unstripped text.
                if (dssFile == null ) {
                    dssFileName = "";
                }
                else if (dssFile.startsWith("hms")) {
                    dssFileName = dssFile.substring(4);
                }
                else {
                    dssFileName = dssFile;
                }

                modelSources = referenceSources.iterator();
                while (modelSources.hasNext()) {
                    GageReference aDataRef = modelSources.next();
                    String sourceName = aDataRef.getName();

                    if (DataUtil.nameComparator().equals(locName, sourceName)) {
                        // check parameter
                        String sourceParameter = "";
                        if (aDataRef.getType().getCategory() == 2) {
                            sourceParameter = ((DataType)aDataRef.getType()).toString();
                        }
                        else if (aDataRef.getType().getCategory() == 0) {
                            sourceParameter = ((GageType)aDataRef.getType()).toString();
                        }

                        String linkName = downLocation.getAttributeValue("Name");
                        String linkParameter = downLocation.getAttributeValue("Parameter");
                        // The link value is built before the parameter test, from the downstream
                        // Name and Parameter and the command's Model, but it is stored only when
                        // the parameter matches.
                        SeriesValue value = SeriesValue.builder().linked(true).model(model).location(linkName).parameter(linkParameter).dssFile(dssFile);

                        if (locParm.equalsIgnoreCase(sourceParameter)) {
                            if (aDataRef.getType().getCategory() == 2) {
                                // modify cache entry for grid
                                CropGrid grid = aDataRef.getGrid();
                                if (grid != null) {
                                    // Grids and gages go through the same steps: set the entry
                                    // type to MODIFIABLE_DSS, find the record for the alternative,
                                    // the stripped file name and the downstream pathname, then
                                    // store the link value under that record's id.
                                    grid.setEntryType(EntryType.MODIFIABLE_DSS);
                                    SeriesRecord record = grid.findEntry(alternativeName, dssFileName, downPath.pathname());
                                    grid.putEntry(record.getId(), value);
                                }
                            }
                            else if (aDataRef.getType().getCategory() == 0) {
                                // modify cache entry for this gage
                                DataEntry dataEntry = aDataRef.getGage();
                                if (dataEntry != null) {
                                    dataEntry.setEntryType(EntryType.MODIFIABLE_DSS);
                                    SeriesRecord record = dataEntry.findSeries(alternativeName, dssFileName, downPath.pathname());
                                    dataEntry.putSeries( record.getId(), value);
                                }
                            }
                            break;
                        }
                    }
                }
            }
            // the simulation for this element becomes the lookback
            else {
                // Without a downstream location, the element's own DssPath is used. The matching
                // grid or gage is set to MODIFIABLE_DSS, and its entry for variant "Lookback", an
                // empty file name and that path is looked up through findEntry or findSeries.
                // Matching follows the same rules as the linked branch.
                String dssFileName = "";
                String lookback = "Lookback";
                modelSources = referenceSources.iterator();
                while (modelSources.hasNext()) {
                    GageReference aDataRef = modelSources.next();
                    String sourceName = aDataRef.getName();

                    if (DataUtil.nameComparator().equals(locName, sourceName)) {
                        // check parameter
                        String sourceParameter = "";
                        if (aDataRef.getType().getCategory() == 2) {
                            sourceParameter = ((DataType) aDataRef.getType()).toString();
                        } else if (aDataRef.getType().getCategory() == 0) {
                            sourceParameter = ((GageType) aDataRef.getType()).toString();
                        }

                        if (locParm.equalsIgnoreCase(sourceParameter)) {
                            if (aDataRef.getType().getCategory() == 2) {
                                // modify cache entry for grid
                                CropGrid grid = aDataRef.getGrid();
                                if (grid != null) {
                                    grid.setEntryType(EntryType.MODIFIABLE_DSS);
                                    grid.findEntry(lookback, dssFileName, locPath);
                                }
                            } else if (aDataRef.getType().getCategory() == 0) {
                                // modify cache entry for this gage
                                DataEntry dataEntry = aDataRef.getGage();
                                if (dataEntry != null) {
                                    dataEntry.setEntryType(EntryType.MODIFIABLE_DSS);
                                    dataEntry.findSeries(lookback, dssFileName, locPath);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        // save cache entries
        ProjectDataRegistry.saveGridData();
        // Both registries are saved once, after every location is processed, and the met proxy is
        // released last.
        ProjectDataRegistry.saveGageData();
        metProxy.release();
        return response;
    }

    // saves the cached grid and gage data of the open project
    private Document saveProject(Document command, Document response) {
        // This checks the project manager's current project rather than the project named in the
        // command. On failure it returns error 16104 instead of the no-project reply; otherwise
        // only the two registries are written.
        if ( getContext().getProjectManager().project() == null ) {
            String errorMessage = ErrorProcessor.getMessage(16104, new Object[0]);
            response = BaseCommand.buildErrorResponse(command, CommandStatus.Error_CommandFailed, errorMessage);
        }
        else {
            ProjectDataRegistry.saveGridData();
            ProjectDataRegistry.saveGageData();
        }
        return response;
    }

    /**
     * Computes the chosen subbasins of a run and returns the DSS location of each one's
     * incremental precipitation series. The run is activated by name first. A failed activation
     * gives error 16105 with the run name; a missing project gives 16104.
     */
    private Document getHyetographs(Document command, Document response) {

        Project theProject = getContext().findProject(command);
        if (theProject == null) {
            String errorMessage = ErrorProcessor.getMessage(16104, new Object[0]);
            response = BaseCommand.buildErrorResponse(command, CommandStatus.Error_CommandFailed, errorMessage);
        }
        else {
            Element data = command.getRootElement();
            // name specified in command data
            String runName = data.getChildText("RunName");
            // activate the run named in the command
            boolean status = theProject.getRunManager().activateRun(runName, false);
            if (status) {
                // The DSS file name from the command's compute options becomes the key for
                // setupRunLookback, which points each grid and gage data source of the met model
                // at that file.
                ComputeOptions c_options = getContext().parseComputeOptions(command);
                String locKey = c_options.dssFileName;
                // now that we have a run, get it and compute it
                RunProject theRun = theProject.getRunManager().getActiveRun();
                BasinModel3 basinProxy = theProject.getBasinProxy(theRun.getBasinModelName());
                BasinModel2 basinModel = basinProxy.getModel();
                try {
                    // get all the elements we need to compute
                    List<BasinElement2> elements = new ArrayList<>();
                    // Each Subbasin child names an element. Names not found are skipped as null,
                    // and elements of other kinds are skipped through the caught
                    // ClassCastException, so the list holds only subbasins, in command order.
                    Iterator<Element> iter = data.getChildren("Subbasin").iterator();
                    while (iter.hasNext()) {
                        Element element = iter.next();
                        String elementName = element.getAttributeValue("name");
                        try {
                            Subbasin subbasin = (Subbasin) basinModel.getElement(elementName);
                            if (subbasin != null) {
                                elements.add(subbasin);
                            }
                        } catch (ClassCastException exc) {
                            // do nothing - only interested in subbasins
                        }
                    }
                    // now do the computes and get the outputs
                    MetProxy metProxy = theProject.getMetProxy(theRun.getMetModelName());
                    MetModel metModel = metProxy.getModel();
                    try {
                        // The lookback setup runs before the compute, so the run uses the
                        // "Lookback" variant. For gridded precipitation, the met model is switched
                        // to gridded compute and given the basin's grid cell file joined to the
                        // project directory.
                        setupRunLookback(theRun, metModel, locKey, runName);
                        // if this is gridded precip, do it gridded
                        if (metModel.getPrecipMethodType() == PrecipMethodType.GRIDDED_PRECIP) {
                            metModel.setGriddedCompute(true);
                            metModel.setGridCellFileName(FileUtil.join(DataUtil.getProjectDirectory(), basinModel.getGridCellFileName()));
                        }
                        // Both flags are passed unchanged to computeRunSelectionWithFlag: depths
                        // are computed and progress is shown.
                        boolean computeDepths = true;
                        boolean showProgress = true;
                        // compute the selected elements and wait for the run
                        ComputeRunTask runTask = new ComputeRunTask(theRun, this);
                        theProject.getRunManager().computeRunSelectionWithFlag(theRun.getName(), elements, computeDepths, showProgress);
                        runTask.waitForCompletion();
                        theProject.saveRunLog();
                    } finally {
                        // This finally resets gridded compute and releases the met proxy even when
                        // the setup or the compute throws; the outer finally releases the basin
                        // proxy.
                        metModel.setGriddedCompute(false);
                        metProxy.release();
                    }
                    Element responseRoot = response.getRootElement();
                    for (BasinElement2 element : elements) {
                        // Results are looked up by run name and element name. Elements with no
                        // result, or a result that is not a SubbasinElement, are left out, so the
                        // reply may hold fewer Subbasin elements than were requested.
                        SimulationResult result = ProjectDataRegistry.getRunResults().getResult(runName, element.getName(), false);
                        if (result != null && result instanceof SubbasinElement) {
                            SubbasinElement series = (SubbasinElement) result;
                            HmsTimeSeries hyetograph = series.getTimeSeries(SeriesType.of(SeriesKind.INCREMENTAL_PRECIP));
                            Element subbasinElement = new Element("Subbasin");
                            responseRoot.addContent(subbasinElement);
                            Element subbasinName = new Element("Name");
                            subbasinName.addContent(element.getName());
                            subbasinElement.addContent(subbasinName);
                            Element hyetograph1 = new Element("Hyetograph");
                            subbasinElement.addContent(hyetograph1);
                            Element dssName = new Element("DssFileName");
                            dssName.addContent(hyetograph.DSSFileName());
                            hyetograph1.addContent(dssName);
                            Element pathname = new Element("Pathname");
                            pathname.addContent(hyetograph.pathname().toString());
                            hyetograph1.addContent(pathname);
                        }
                    }
                } finally {
                    basinProxy.release();
                }
            }
            else {
                String errorMessage = ErrorProcessor.getMessage(16105, new Object[]{runName});
                return BaseCommand.buildErrorResponse(command, CommandStatus.Error_CommandFailed, errorMessage);
            }
        }
        return response;
    }

    // prepare the run for a compute with the 'Lookback' variant,
    // pointing the met model's grid and gage data at the given DSS file

    private void setupRunLookback(RunProject theRun, MetModel metModel, String alternativeKey, String runName) {

        // Resets the shared "Lookback" variant and repoints the met model's data at the
        // alternative file. Its data sources are cleared first, so none left from an earlier call
        // remain, and the run's compute variant is then set to it.
        String lookBack = "Lookback";
        DataVariant element = ProjectDataRegistry.findElement(lookBack);
        DSSPathname pathname;
        DataSource3 aDataRef;
        element.clearDataSources();
        // set the run's compute variant
        theRun.setComputeVariant(lookBack);
        // change cached file name and/or pathname
        Iterator<GageReference> iter = metModel.getDataReferences().iterator();
        // One DSSPathname is reused for all references and reset with setPathname each time. A
        // grid takes the pathname of a newly created entry; a gage takes its active series'
        // pathname.
        pathname = new DSSPathname();
        while (iter.hasNext()) {
            // aDataRef is reset for each reference, so one without a grid or gage never reuses the
            // previous reference's data source.
            aDataRef = null;
            GageReference dataRef = iter.next();
            if (dataRef.getType().getCategory() == 2) {
                CropGrid grid = dataRef.getGrid();
                if (grid != null) {
                    pathname.setPathname(grid.createEntry().getPathname());
                    grid.setEntryType(EntryType.MODIFIABLE_DSS);
                    // getOrCreateDataSource returns the variant's source for this name and data
                    // type; gages make the same call with their gage type.
                    aDataRef = element.getOrCreateDataSource(grid.getName(), grid.getDataType());
                    grid.removeEntry(alternativeKey);
                    grid.updateEntry(pathname.toString());
                    grid.clearEntries();
                }
            }
            else if (dataRef.getType().getCategory() == 0) {
                DataEntry gage = dataRef.getGage();
                if (gage != null) {
                    pathname.setPathname(gage.getActiveSeries().getPathname());
                    gage.setEntryType(EntryType.MODIFIABLE_DSS);
                    aDataRef = element.getOrCreateDataSource(gage.getName(), gage.getGageType());
                    gage.setSeriesUnits(alternativeKey);
                    gage.setSeriesType(pathname.toString());
                    gage.clearSeries();
                }
            }
            // Each grid or gage found gets a variant data source whose DSS file is the alternative
            // key and whose pathname is the one chosen above.
            if (aDataRef != null) {
                aDataRef.setDssFileName(alternativeKey);
                aDataRef.setDssPathname(pathname.toString());
            }
        }
        // Grid data, gage data and the element lookup are all saved after the loop, before control
        // returns to the compute in getHyetographs.
        ProjectDataRegistry.saveGridData();
        ProjectDataRegistry.saveGageData();
        ProjectDataRegistry.getElementLookup().saveAll();
    }

    /**
     * Adds a zone notifier for the basin model unless one with the same name already exists under
     * DataUtil's comparator, so each basin name has at most one. BasinSession.onSimulationChanged
     * calls this after openHmsProject has created the list.
     */
    private void addModelSession(BasinModel2 basinModel) {

        String modelName = basinModel.name();
        boolean found = false;
        for (BasinZoneNotifier session : modelSessions) {
            if (DataUtil.nameComparator().equals(session.getBasinName(), modelName)) {
                found = true;
                break;
            }
        }
        if (!found) {
            BasinZoneNotifier modelSession = new BasinZoneNotifier(basinModel, this);
            modelSessions.add(modelSession);
        }
    }

    private void removeModelSession(String modelName) {
        // The loop runs over a copy because the matching notifier is removed from the live list
        // inside it. Only the first match is removed and released; given addModelSession's check,
        // it is the only one.
        List<BasinZoneNotifier> copy = new ArrayList<>(modelSessions);
        for (BasinZoneNotifier session : copy) {
            if (DataUtil.nameComparator().equals(session.getBasinName(), modelName)) {
                modelSessions.remove(session);
                session.release();
                break;
            }
        }
    }

    /**
     * Follows one basin model of the project while the MFP session is open: a model session is
     * added when the model is opened and removed when it closes.
     */
    private static final class BasinSession extends BasinAdapter {
        /**
         * The dispatcher whose model-session methods these callbacks call.
         */
        private final MfpCommandHandler handler;

        BasinSession(BasinModel3 basin, MfpCommandHandler handler) {
            super(basin);
            this.handler = handler;
        }

        /**
         * Each time the adapter reports a changed BasinModel2, a model session is added for it; a
         * repeat for the same basin name adds nothing.
         */
        @Override
        public void onSimulationChanged(BasinModel2 sim) {
            handler.addModelSession(sim);
        }

        /**
         * When a run starts, the model session for this adapter's basin name is removed and
         * released.
         */
        @Override
        public void onRunStarted() {
            handler.removeModelSession(getBasinName());
        }

        /**
         * Unregisters the adapter; closeBasinSessions calls this for each session when another
         * project is opened.
         */
        void close() {
            unregister();
        }
    }
}
