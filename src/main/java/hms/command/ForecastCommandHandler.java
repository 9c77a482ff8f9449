/*
 * Serves forecast-alternative commands that a host sends as XML documents. dispatchCommand maps
 * each command to a handler, and most handlers follow the same path: find the project from the
 * request's compute directory or ProjectDirectory, look up the forecast alternative named by the
 * ForecastAlternative element, then fill in or replace the response document. Several handlers
 * first record the alternative as the compute spec and set the basin name and a "FOR:"-prefixed
 * path prefix in ProjectDataRegistry, so later reads and writes of results depend on that shared
 * registry state. Alternative and adjustment editors are posted to the Swing event thread and
 * computes go to the event bus, so those commands answer before the work is done; the end of a
 * compute reaches the host later as an EndCompute notification through the AlternativeEditor
 * listener. A separate group copies or imports a project into a destination folder, copying DSS
 * records while leaving out those whose F part starts with "FOR:".
 */
package hms.command;

import hec.heclib.dss.DSSPathname;
import hec.heclib.dss.HecDSSFileAccess;
import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataManager;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.Hms;
import hms.Messages;
import hms.util.FileUtil;
import hms.task.CopyProjectTask;
import hms.task.ForecastComputeTask;
import hms.gui.dsspath.ExtensionFileFilter;
import hms.model.Project;
import hms.model.ProjectOpener;
import hms.model.ModelException2;
import hms.model.basin.BasinElement2;
import hms.model.basin.ElementUtils;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.RouteMethod;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.snow.SnowMethod;
import hms.model.basin.transform.TransformMethod;
import hms.model.blend.Forecast;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ComputeType;
import hms.model.project.ElementType;
import hms.model.project.Project2;
import hms.model.MethodCategory;
import hms.model.data.AnnualPatternData;
import hms.model.data.DataUtil;
import hms.model.data.HmsTimeSeries;
import hms.model.data.DataSource2;
import hms.model.data.GageReference;
import hms.model.data.PairedData;
import hms.model.data.SeriesType;
import hms.model.data.SeriesKind;
import hms.model.data.DataSource3;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.entry.EntryType;
import hms.model.data.gage.GageType;
import hms.model.data.grid.DataType;
import hms.model.data.variant.SeriesValue;

import java.awt.Point;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdom.Document;
import org.jdom.Element;

import rma.swing.WindowUtilities;
import rma.util.RMAIO;

public class ForecastCommandHandler extends BaseCommand {

    /**
     * Receives the IOException warnings raised while terrain files in a copied project are
     * rewritten.
     */
    private static final Logger log = Logger.getLogger(ForecastCommandHandler.class.getName());
    /**
     * The compute listener for the alternative most recently sent to compute. replaceEditor
     * detaches the old listener before storing a new one, so at most one listener made by this
     * handler is attached at a time.
     */
    AlternativeEditor editor = null;

    /**
     * The response starts with status OK and carries the command string and request id; each case
     * either adds content to it or replaces it with a new document. Some commands go to helpers
     * whose names differ from the command: CANCEL_COMPUTE saves the current project, REMOVE_MAP
     * calls afterCommand, and GET_DATA_LOCATIONS goes through dispatchDataDirection.
     */
    protected Document dispatchCommand(Document request, RtsCommand command, String id) {
        Document response = newResponse(command.commandString(), id, CommandStatus.OK);
        switch (command) {
            case ADD_MAP:
                response = defaultResponse(request, response);
                break;
            case CANCEL_COMPUTE:
                response = saveCurrentProject(request, response);
                break;
            case CLOSE_FORECAST:
                response = closeForecast(request, response);
                break;
            case CLOSE_PROJECT:
                response = closeProject2(request, response);
                break;
            case COMPUTE:
                response = compute(request, response);
                break;
            case COPY_MODEL_FILES:
                response = copyModelFiles(request, response);
                break;
            case CREATE_PROJECT:
                response = createProject2(request, response);
                break;
            case DISPLAY_ELEMENT_EDITOR:
                response = displayElementEditor(request, response);
                break;
            case DISPLAY_OUTPUT:
                response = displayOutput(request, response);
                break;
            case DISPLAY_USER_INTERFACE:
                response = openOrLaunch(request, response);
                break;
            case EDIT_ACTION:
                response = editAction(request, response);
                break;
            case EDIT_ALTERNATIVE:
                response = editAlternative(request, response);
                break;
            case EXIT:
                response = exitApplication(request, response);
                break;
            case GET_DATA_LOCATIONS:
                response = dispatchDataDirection(request, response);
                break;
            case GET_EDIT_ACTIONS:
                response = getEditActions(request, response);
                break;
            case GET_FORECAST_ALTERNATIVES:
                response = getForecastAlternatives(request, response);
                break;
            case GET_GLOBAL_EDIT_ACTIONS:
                response = getGlobalEditActions(request, response);
                break;
            case GET_GRAPHIC_ELEMENTS:
                response = getGraphicElements(request, response);
                break;
            case GET_LOG_FILE:
                response = getLogFileName(request, response);
                break;
            case GET_OUTPUT_REPORTS:
                response = getOutputReports(request, response);
                break;
            case GET_PROJECT_DIRECTORY:
                response = getProjectDirectory(request, response);
                break;
            case GET_PROJECT_NAME:
                response = getProjectName(request, response);
                break;
            case GET_VERSION:
                response = addVersionInfo(request, response);
                break;
            case IMPORT_DATA:
                response = importProject(request, response);
                break;
            case NEED_TO_COMPUTE:
                response = needToCompute(request, response);
                break;
            case OPEN_PROJECT:
                response = openProject(request, response);
                break;
            case REMOVE_MAP:
                response = afterCommand(request, response);
                break;
            case SAVE_PROJECT:
                response = saveProject(request, response);
                break;
            case SET_DATA_LOCATIONS:
                response = setDataLocations(request, response);
                break;
            // UNKNOWN and the default case both put the full request text in the message, but they
            // answer with different statuses, so the host can tell a command it does not recognize
            // from a recognized command that has no handler here.
            case UNKNOWN: {
                String message = "Unknown command: " + documentToString(request);
                response = buildStatusResponse(command.commandString(), id, CommandStatus.Error_UnknownCommand, message);
                break;
            }
            default: {
                String message = "Command not implemented: " + documentToString(request);
                response = buildStatusResponse(command.commandString(), id, CommandStatus.Error_CommandNotImplemented, message);
            }
        }
        return response;
    }

    /**
     * Closes the open project only when its directory lies under the ForecastFolder given in the
     * request. With no open project, or with no ForecastFolder element, the response is returned
     * as it came in.
     */
    private Document closeForecast(Document request, Document response) {
        var project = this.getProjectManager().project();
        if (project == null) {
            return response;
        }

        var foreFolder = request.getRootElement().getChild("ForecastFolder");
        if (foreFolder != null) {
            String foreDir = RMAIO.replace(foreFolder.getText(), "\\", "/");
            // Both paths have backslashes changed to forward slashes, so "C:\fc\run1" and
            // "C:/fc/run1/hms" compare as "C:/fc/run1" and "C:/fc/run1/hms", and the prefix test
            // succeeds. The test is a plain string prefix check with case kept.
            if (RMAIO.replace(project.projectDirectory(), "\\", "/").startsWith(foreDir)) {
                this.getProjectManager().closeProject();
            }
        }
        return response;
    }

    /**
     * Opens the interface on the alternative named in the request. If prepareAlternative fails,
     * its error root has already been copied into response, so the error is returned and the
     * interface is never launched.
     */
    @Override
    protected Document openProjectAt(Document request, Document response, String id) {
        if (!prepareAlternative(request, response)) {
            return response;
        }

        // The frame is made visible and raised only after the alternative and its run settings are
        // prepared.
        Hms.launchInterface(false);
        Hms.hmsFrame().setVisible(true);
        WindowUtilities.toFront(Hms.hmsFrame());
        
        return response;
    }

    /**
     * Answers at once with the OK response. The editor opens later on the Swing event thread, so a
     * failure inside EditAlternativeTask does not appear in this response.
     */
    private Document editAlternative(Document request, Document response) {
        var project = this.findProject(request);
        if (project == null) {
            return this.noProjectResponse(request);
        }

        var forecast = this.findAlternative(request, project);
        if (forecast == null) {
            return this.alternativeNotFound(request);
        }

        // Posted with invokeLater because Swing components must be created on the event dispatch
        // thread, while the command arrives on another thread.
        SwingUtilities.invokeLater(new EditAlternativeTask(this, project, forecast));
        return response;
    }

    /**
     * Lists every forecast alternative in the project. Unlike most handlers here, it returns an
     * error built from a fixed message number when the project is missing, instead of
     * noProjectResponse.
     */
    private Document getForecastAlternatives(Document request, Document response) {
        var project = this.findProject(request);
        if (project == null) {
            String msg = ErrorProcessor.getMessage(16157);
            return buildErrorResponse(request, CommandStatus.Error_CommandFailed, msg);
        }

        var alternatives = project.getForecastManager().getAlternatives();
        var rootEleme = response.getRootElement();

        // The alternatives collection is cast to List<Forecast>. Each entry becomes an Alternative
        // element whose Name, Description and Filename children hold their text in a "value"
        // attribute, not as element content.
        for (Forecast alternative : (List<Forecast>) alternatives) {
            var alterEleme = new Element("Alternative");

            var nameEleme = new Element("Name");
            nameEleme.setAttribute("value", alternative.getName());
            alterEleme.addContent(nameEleme);

            var descriptEleme = new Element("Description");
            descriptEleme.setAttribute("value", alternative.getDescription());
            alterEleme.addContent(descriptEleme);

            var fileEleme = new Element("Filename");
            fileEleme.setAttribute("value", alternative.getFilename());
            alterEleme.addContent(fileEleme);

            rootEleme.addContent(alterEleme);
        }

        return response;
    }

    /**
     * Returns null and posts a warning with the alternative's name when the alternative names no
     * basin. Callers must check for null either way, because a lookup by a non-empty name can also
     * return null.
     */
    private BasinModel3 getBasin(Forecast alternative) {
        BasinModel3 basin = null;

        String name = alternative.getBasinName();
        if ((name == null) || (name.length() == 0)) {
            var args = new Object[1];
            args[0] = alternative.getName();
            ErrorProcessor.notifyError(16165, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        } else {
            // The lookup goes to the project held by ProjectDataRegistry, not to a project the
            // caller passes in, so it depends on the registry holding the same project that
            // findProject chose.
            basin = ProjectDataRegistry.getProject().getBasinProxy(name);
        }

        return basin;
    }

    /**
     * Works like getBasin for the meteorologic model: an empty or null met name gives null and a
     * warning, and any other name goes to the registry's project.
     */
    private MetProxy getMet(Forecast alternative) {
        MetProxy met = null;

        String name = alternative.getMetName();
        if ((name == null) || (name.length() == 0)) {
            var args = new Object[1];
            args[0] = alternative.getName();
            ErrorProcessor.notifyError(16166, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
        } else {
            met = ProjectDataRegistry.getProject().getMetProxy(name);
        }

        return met;
    }

    /**
     * Builds the list of EditAction elements that the host may show for one alternative. Each
     * action has a display Label and the EditCommand string that editAction later parses, so the
     * command text here and the tests in editAction must stay in step.
     */
    public Document getEditActions(Document request, Document response) {
        var project = findProject(request);
        if (project == null) {
            return noProjectResponse(request);
        }
        var forecast = this.findAlternative(request, project);

        if (forecast == null) {
            String altName = getOpenPath(request);
            String msg = ErrorProcessor.getMessage(16150, altName);
            return buildErrorResponse(request, CommandStatus.Error_CommandFailed, msg);
        }

        // The basin model is acquired only when a proxy exists; the finally block releases it only
        // when a model was acquired, which keeps each acquireModel paired with one release.
        BasinModel3 basinProxy = getBasin(forecast);
        BasinModel2 basin = null;

        if (basinProxy != null) {
            basin = basinProxy.acquireModel();
        }

        try {
            Element rootElem = response.getRootElement();

            String label = null;
            String command = null;

            // Compute, forecast configuration and the combined adjustment editor are listed for
            // every alternative that is found, even when its basin cannot be loaded.
            Element actionEleme = new Element("EditAction");
            Element sub = new Element("Label");
            sub.addContent(Messages.get("RtsCommand_Compute"));
            actionEleme.addContent(sub);
            sub = new Element("EditCommand");
            sub.addContent("ComputeForecastAlternative");
            actionEleme.addContent(sub);
            rootElem.addContent(actionEleme);

            actionEleme = new Element("EditAction");
            sub = new Element("Label");
            sub.addContent(Messages.get("RtsCommand_ForecastConfiguration"));
            actionEleme.addContent(sub);
            sub = new Element("EditCommand");
            sub.addContent("EditForecastAlternative");
            actionEleme.addContent(sub);
            rootElem.addContent(actionEleme);

            actionEleme = new Element("EditAction");
            sub = new Element("Label");
            sub.addContent(Messages.get("RtsCommand_CombinedForecastAdjustmentEditor"));
            actionEleme.addContent(sub);
            sub = new Element("EditCommand");
            sub.addContent("OpenCombinedForecastAdjustmentEditor");
            actionEleme.addContent(sub);
            rootElem.addContent(actionEleme);

            // Per-method actions come from the methods the basin's elements actually use. Each
            // method family is listed only when the alternative has a non-empty name for that
            // family, and the "none" and "unspecified" values are left out because there is
            // nothing to adjust.
            if (basin != null) {
                /**
                 * Get all of the SubBasinElements.
                 */
                List subbasins = basin.getElements(ElementType.SUBBASIN);

                // getLossName is called without a null check, so this line expects the alternative
                // to return an empty string, not null, when no loss name is set.
                if (forecast.getLossName().length() > 0) {
                    for (Iterator iter = ElementUtils.collectLossRates(subbasins).iterator(); iter.hasNext();) {
                        LossMethod method = (LossMethod) iter.next();
                        if ((method != LossMethod.LOSS_RATE_NONE) && (method != LossMethod.UNSPECIFIED_LOSS_RATE)) {
                            actionEleme = new Element("EditAction");
                            label = MethodCategory.LOSS_RATE.getDisplayName() + ": " + method.getDisplayName();
                            sub = new Element("Label");
                            sub.addContent(label);
                            actionEleme.addContent(sub);
                            // The command is the prefix plus the method's toString. editAction
                            // takes the text after the first ':' and passes it to
                            // LossMethod.fromName, so toString and fromName must agree on the same
                            // spelling.
                            command = "AdjustLoss:" + method;
                            sub = new Element("EditCommand");
                            sub.addContent(command);
                            actionEleme.addContent(sub);
                            rootElem.addContent(actionEleme);
                        }
                    }
                }

                if (forecast.getTransformName().length() > 0) {
                    for (Iterator iter = ElementUtils.collectTransforms(subbasins).iterator(); iter.hasNext();) {
                        var transform = (TransformMethod) iter.next();
                        if ((transform != TransformMethod.TRANSFORM_NONE) && (transform != TransformMethod.UNSPECIFIED_TRANSFORM)) {
                            actionEleme = new Element("EditAction");
                            label = MethodCategory.TRANSFORM.getDisplayName() + ": " + transform.getDisplayName();
                            sub = new Element("Label");
                            sub.addContent(label);
                            actionEleme.addContent(sub);
                            command = "AdjustTransform:" + transform;
                            sub = new Element("EditCommand");
                            sub.addContent(command);
                            actionEleme.addContent(sub);
                            rootElem.addContent(actionEleme);
                        }
                    }
                }

                if (forecast.getBaseflowName().length() > 0) {
                    for (Iterator iter = ElementUtils.collectBaseflows(subbasins).iterator(); iter.hasNext();) {
                        var method = (BaseflowMethod) iter.next();
                        if ((method != BaseflowMethod.BASEFLOW_NONE) && (method != BaseflowMethod.UNSPECIFIED_BASEFLOW)) {
                            actionEleme = new Element("EditAction");
                            label = MethodCategory.BASEFLOW.getDisplayName() + ": " + method.getDisplayName();
                            sub = new Element("Label");
                            sub.addContent(label);
                            actionEleme.addContent(sub);
                            command = "AdjustBaseflow:" + method;
                            sub = new Element("EditCommand");
                            sub.addContent(command);
                            actionEleme.addContent(sub);
                            rootElem.addContent(actionEleme);
                        }
                    }
                }

                if (forecast.getRouteName().length() > 0) {
                    // Routing methods are gathered from reach elements rather than subbasins.
                    // editAction decodes this command with RouteMethod.fromInternalName instead of
                    // fromName.
                    for (RouteMethod method : ElementUtils.collectRoutes(basin.getElements(ElementType.REACH))) {
                        if ((method != RouteMethod.ROUTE_NONE) && (method != RouteMethod.UNSPECIFIED_ROUTE)) {
                            actionEleme = new Element("EditAction");
                            label = MethodCategory.CHANNEL_ROUTE.getDisplayName() + ": " + method.getDisplayName();
                            sub = new Element("Label");
                            sub.addContent(label);
                            actionEleme.addContent(sub);
                            command = "AdjustRouting:" + method;
                            sub = new Element("EditCommand");
                            sub.addContent(command);
                            actionEleme.addContent(sub);
                            rootElem.addContent(actionEleme);
                        }
                    }
                }

                if (forecast.getSnowName().length() > 0) {
                    // Snow methods are taken from collectDistinctCategories over the subbasins,
                    // and each value is cast to SnowMethod.
                    for (Iterator iter = ElementUtils.collectDistinctCategories(subbasins).iterator(); iter.hasNext();) {
                        var method = (SnowMethod) iter.next();
                        if ((method != SnowMethod.NONE) && (method != SnowMethod.UNDEFINED)) {
                            actionEleme = new Element("EditAction");
                            label = MethodCategory.SNOW.getDisplayName() + ": " + method.getDisplayName();
                            sub = new Element("Label");
                            sub.addContent(label);
                            actionEleme.addContent(sub);
                            command = "AdjustSnow:" + method;
                            sub = new Element("EditCommand");
                            sub.addContent(command);
                            actionEleme.addContent(sub);
                            rootElem.addContent(actionEleme);
                        }
                    }
                }

                // Blending, zone configurations and the calibration table are listed only when the
                // basin model was loaded, after all of the per-method actions.
                actionEleme = new Element("EditAction");
                label = MethodCategory.BLENDING.getDisplayName();
                sub = new Element("Label");
                sub.addContent(label);
                actionEleme.addContent(sub);
                command = "EditBlending";
                sub = new Element("EditCommand");
                sub.addContent(command);
                actionEleme.addContent(sub);
                rootElem.addContent(actionEleme);

                actionEleme = new Element("EditAction");
                label = Messages.get("RtsCommand_ZoneConfigurations");
                sub = new Element("Label");
                sub.addContent(label);
                actionEleme.addContent(sub);
                command = "EditZoneConfigurations";
                sub = new Element("EditCommand");
                sub.addContent(command);
                actionEleme.addContent(sub);
                rootElem.addContent(actionEleme);

                actionEleme = new Element("EditAction");
                label = Messages.get("RM_Run_CalibrationTable_L");
                sub = new Element("Label");
                sub.addContent(label);
                actionEleme.addContent(sub);
                command = "ViewCalibrationTable";
                sub = new Element("EditCommand");
                sub.addContent(command);
                actionEleme.addContent(sub);
                rootElem.addContent(actionEleme);
            }
        } finally {
            // Releases only when acquisition took place; when basinProxy was null, basin is also
            // null and nothing is released.
            if (basin != null) {
                basinProxy.release();
            }
        }
        return response;
    }

    /**
     * Returns the one action that does not depend on an alternative. editAction handles
     * OpenForecastAlternativeManager before it looks up any alternative.
     */
    public Document getGlobalEditActions(Document request, Document response) {
        Element rootElem = response.getRootElement();

        Element actionEleme = new Element("EditAction");
        var sub = new Element("Label");
        sub.addContent(Messages.get("ForeMD_Title"));
        actionEleme.addContent(sub);
        sub = new Element("EditCommand");
        sub.addContent("OpenForecastAlternativeManager");
        actionEleme.addContent(sub);
        // Tells the host that this action may run with no alternative selected.
        sub = new Element("RequiresAlternative");
        sub.addContent("false");
        actionEleme.addContent(sub);
        rootElem.addContent(actionEleme);

        return response;
    }

    /**
     * Adds the basin's elements of every type as graphic elements. If the alternative has no
     * basin, the response is returned with no elements and status OK.
     */
    public Document getGraphicElements(Document request, Document response) {
        var project = findProject(request);
        if (project == null) {
            return noProjectResponse(request);
        }

        String altName = getOpenPath(request);
        var forecast = project.getForecastManager().findAlternative(altName);
        if (forecast == null) {
            return alternativeNotFound(request);
        }

        // Here the alternative is looked up directly through the forecast manager; this has the
        // same effect as findAlternative.
        BasinModel3 basinProxy = getBasin(forecast);
        if (basinProxy != null) {
            BasinModel2 basin = basinProxy.acquireModel();

            try {
                List elements = basin.getElements(ElementType.UNSPECIFIED);
                addGraphicElements(response, elements);
            } catch (NullPointerException e) {
                return response;
            } finally {
                basinProxy.release();
            }
        }

        return response;
    }

    /**
     * Checks that the project, the alternative and the basin can be found, and returns the
     * matching error if one cannot. The basin model is acquired and released once, and the
     * response gets no content of its own.
     */
    public Document getOutputReports(Document request, Document response) {
        var project = findProject(request);
        if (project == null) {
            return noProjectResponse(request);
        }
        var forecast = this.findAlternative(request, project);
        if (forecast == null) {
            String altName = getOpenPath(request);
            String msg = ErrorProcessor.getMessage(16150, altName);
            return buildErrorResponse(request, CommandStatus.Error_CommandFailed, msg);
        }

        BasinModel3 basinProxy = getBasin(forecast);
        if (basinProxy == null) {
            return basinNotFound(request);
        }

        // no report entries are added to the response
        basinProxy.acquireModel();
        response.getRootElement();
        basinProxy.release();

        return response;
    }

    /**
     * Chooses the project directory from the request: when parseComputeOptions gives a compute
     * directory, the "hms" folder inside it is used; otherwise the ProjectDirectory child is used.
     * If neither gives a non-empty path, the project already open is returned, and this can be
     * null.
     */
    protected Project findProject(Document request) {
        String projectDir = null;
        var computeOptions = parseComputeOptions(request);
        var outputPath = computeOptions.computeDirectory;
        if (outputPath != null) {
            projectDir = FileUtil.joinPath(outputPath, "hms");
        } else {
            projectDir = request.getRootElement().getChildText("ProjectDirectory");
        }
        Project project = getProjectManager().project();
        if ((projectDir != null) && (projectDir.length() > 0)) {
            if (project != null) {
                // Paths are compared ignoring case, so "C:/Work/HMS" matches an open project at
                // "c:/work/hms" and no reopen takes place. Any other directory is opened through
                // openProjectDirectory.
                if (0 == project.projectDirectory().compareToIgnoreCase(projectDir)) {
                    return project;
                } else {
                    project = openProjectDirectory(projectDir);
                }
            } else {
                project = openProjectDirectory(projectDir);
            }
        }

        return project;
    }

    /**
     * Looks up the alternative named by the request's ForecastAlternative element. The name is ""
     * when that element is absent.
     */
    private Forecast findAlternative(Document request, Project project) {
        var altName = getOpenPath(request);
        return project.getForecastManager().findAlternative(altName);
    }

    /**
     * Readies an alternative for display or editing. It returns false after copying the matching
     * error document's root into res, so callers that go on to return res send that error. The
     * compute spec is always set, but the run settings from the request are applied only when its
     * compute options are enabled.
     */
    private boolean prepareAlternative(Document req, Document res) {
        var project = this.findProject(req);

        if (project == null) {
            res.setRootElement(this.noProjectResponse(req).getRootElement());
            return false;
        }

        String altName = this.getOpenPath(req);
        var alternative = project.getForecastManager().findAlternative(altName);
        if (alternative == null) {
            res.setRootElement(this.alternativeNotFound(req).getRootElement());
            return false;
        }

        // Registers the alternative as the registry's compute spec before the run settings are
        // changed, so the settings below apply to that alternative.
        ProjectDataRegistry.setComputeSpec(alternative, ForecastCommandHandler.class);

        var options = parseComputeOptions(req);
        // The F part, DSS file names and the lookback, forecast start and forecast end times all
        // come from the request. The output F part becomes the registry's basin name, and the
        // prefix becomes "FOR:" plus the alternative name.
        if (options.enabled) {
            String dssFile = options.dssFileName;
            String basinName = options.outputFPart;
            HecTime lookbackStart = options.lookbackStartTime;
            HecTime forecastEnd = options.forecastEndTime;
            HecTime forecastStart = options.forecastStartTime;

            // The dialog manager is marked busy before the settings are written. No line in this
            // method clears the busy flag.
            Hms.hmsDialogManager().setBusy(true);
            try {
                ProjectDataRegistry.setBasinName(basinName, ForecastCommandHandler.class);
                alternative.setPathPrefix(forecastPathPrefix(altName));
                alternative.toRunConfig().setDssFileName(dssFile);
                alternative.setDssFile(project.projectDSSFileName());
                alternative.setLookbackStart(lookbackStart);
                alternative.setForecastEnd(forecastEnd);
                alternative.setForecastStart(forecastStart);
            } catch (ModelException2 exception) {
                res.setRootElement(this.buildErrorResponse(req, CommandStatus.Error_CommandFailed, "").getRootElement());
                return false;
            }
        } else {
            // With compute options disabled, the basin name and path prefix are set to empty
            // strings, so results are read without the forecast prefix.
            ProjectDataRegistry.setBasinName("", ForecastCommandHandler.class);
            alternative.setPathPrefix("");
        }
        return true;
    }

    /**
     * Starts a compute of the alternative on the event bus and returns at once. An OK response
     * means the task was submitted, not that it finished; the finish is reported later by
     * setClosing through the listener that replaceEditor installs.
     */
    private Document compute(Document request, Document response) {
        var project = this.findProject(request);

        if (project == null) {
            return noProjectResponse(request);
        }

        try {
            String altName = getOpenPath(request);
            var alternative = project.getForecastManager().findAlternative(altName);
            if (alternative == null) {
                return this.alternativeNotFound(request);
            }

            // The compute spec is registered and the command marked active before the run settings
            // are read, in the same order prepareAlternative uses.
            ProjectDataRegistry.setComputeSpec(alternative, ForecastCommandHandler.class);
            this.setCommandActive(true);

            ComputeOptions options = parseComputeOptions(request);
            String dssFile = options.dssFileName;
            String basinName = options.outputFPart;
            HecTime lookbackStart = options.lookbackStartTime;
            HecTime forecastEnd = options.forecastEndTime;
            HecTime forecastStart = options.forecastStartTime;
            boolean doForceCompute = options.forceRecompute;

            Hms.hmsDialogManager().setBusy(true);

            // The met model's run files are set from the alternative's current file path and
            // output file name before the path prefix and DSS settings change. Unlike
            // prepareAlternative, these setters run whether or not the compute options are
            // enabled.
            this.syncMetData(alternative);
            ProjectDataRegistry.setBasinName(basinName, ForecastCommandHandler.class);
            alternative.setPathPrefix(this.forecastPathPrefix(altName));
            alternative.toRunConfig().setDssFileName(dssFile);
            alternative.setDssFile(project.projectDSSFileName());
            alternative.setLookbackStart(lookbackStart);
            alternative.setForecastEnd(forecastEnd);
            alternative.setForecastStart(forecastStart);

            // The listener is replaced before the task is submitted, so it exists by the time the
            // task can report compute events.
            this.replaceEditor(alternative);

            // The forced-recompute flag, the DSS file and the F part are passed to the task as
            // well as stored on the alternative.
            hms.util.EventBus.submit(new ForecastComputeTask(alternative, doForceCompute, dssFile, basinName));

        } catch (Exception exception) {
            ErrorProcessor.notifyError(exception);
            var msg = ErrorProcessor.getMessage(16151);
            response = this.buildExceptionResponse(request, CommandStatus.Error_CommandFailed, msg, exception);
        }
        return response;
    }

    /**
     * Disposes the previous listener first so it stops reporting for an earlier alternative, then
     * stores and returns the new one.
     */
    private AlternativeEditor replaceEditor(Forecast alternative) {
        if (this.editor != null) {
            this.editor.dispose();
        }

        this.editor = new AlternativeEditor(alternative, this);

        return this.editor;
    }

    /**
     * Called when a compute ends. It clears the project model that onComputeEvent set, marks the
     * command inactive, and sends the host a notification that the compute has ended.
     */
    private void setClosing(boolean succeeded) {
        super.setProjectModel((Project2) null);
        this.setCommandActive(false);
        // The message is a NotificationType element with the text EndCompute and a Success child
        // holding "true" or "false", wrapped by buildNotification and sent as a string.
        Element sub = new Element("NotificationType");
        sub.addContent("EndCompute");
        Element status = new Element("Success");
        status.addContent(Boolean.toString(succeeded));
        sub.addContent(status);
        String text = documentToString(buildNotification(sub));
        this.sendMessage(text);
    }

    /**
     * Points the met model's run files at the alternative's file path and output file name.
     * Nothing happens when the alternative has no met model, and the proxy is released after use.
     */
    private void syncMetData(Forecast alternative) {
        var metProxy = this.getMet(alternative);
        if (metProxy != null) {
            var met = metProxy.getModel();
            met.setRunFiles(alternative.getFilePath(), alternative.getOutputFileName());
            metProxy.release();
        }
    }

    /**
     * Builds the prefix used to key forecast results and data variants; for example, "Run1" gives
     * "FOR:Run1". copyDssFile leaves out any record whose F part starts with this "FOR:" prefix.
     */
    private String forecastPathPrefix(String name) {
        return "FOR:" + name;
    }

    /**
     * Imports a project file into DestinationDirectory under ProjectName. It opens the source
     * project, clears HMS files already in the destination, copies the project with its data, and
     * then removes some alternatives by name. Cancelling the file chooser or the replace prompt
     * returns an error with the import-cancelled message.
     */
    private Document importProject(Document request, Document response) {
        Element rootElem = request.getRootElement();
        String projName = rootElem.getChild("ProjectName").getText();
        String path = rootElem.getChild("DestinationDirectory").getText();
        var subEleme = rootElem.getChild("ProjectFileName");
        String originProjectFile = null;
        if (subEleme != null) {
            originProjectFile = subEleme.getText();
        }
        // With no ProjectFileName in the request, the user is asked to pick a .hms file. The
        // interface is launched first if there is no frame, because the chooser needs a visible
        // parent, and the chooser starts in the last directory used when that directory exists.
        if (originProjectFile == null) {
            JFrame frame = Hms.hmsFrame();
            if (frame == null) {
                Hms.launchInterface(false);
                frame = Hms.hmsFrame();
            }
            frame.setVisible(true);
            WindowUtilities.toFront(frame);

            File file = null;
            JFileChooser fc = new JFileChooser();
            ExtensionFileFilter hmsFilter = new ExtensionFileFilter();
            hmsFilter.setExtension("hms");
            hmsFilter.setDescription(Messages.get("OpenPrj_PrjFiles") + " (*.hms)");
            fc.addChoosableFileFilter(hmsFilter);
            fc.setFileFilter(hmsFilter);
            fc.setDialogTitle(Messages.get("OpenPrj_SelectPrjFile"));
            String dir = getProjectManager().programSettings().getLastDirectory();
            file = new File(dir);
            if (file.exists()) {
                fc.setCurrentDirectory(file);
            }

            int status = fc.showDialog(frame, Messages.get("OpenPrj_Select"));
            // JFileChooser returns 0 (APPROVE_OPTION) when a file is chosen; cancelling or closing
            // leaves originProjectFile null, which the next test treats as a cancel.
            if (status == 0) {
                originProjectFile = fc.getSelectedFile().getPath();
            }
            // The frame is hidden again whether or not a file was chosen.
            frame.setVisible(false);
        }

        if (originProjectFile == null) {
            String msg = Messages.get("Rts_ImportCancelled");
            return buildErrorResponse(request, CommandStatus.Error_CommandFailed, msg);
        }

        // if the destination already holds a project file of the same name, ask the user to continue
        String projName2 = projName;
        String projFile = FileUtil.joinPath(path, FileUtil.withExtension(projName2, ".hms"));
        File file = new File(projFile);

        // The check uses the destination name, not the source name. For example, ProjectName
        // "Basin" and DestinationDirectory "/d" test "/d/Basin.hms". The dialog is set always on
        // top so it shows even when no window of the application is in front.
        if (file.exists()) {
            String title = Messages.get("Rts_ReplaceProjectTitle");
            String msg = Messages.get("Rts_ReplaceProjectMsg");
            msg = MessageFormat.format(msg, projName2, path, originProjectFile);

            var opt = new JOptionPane(msg, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);

            var opt_diag = opt.createDialog(null, title);
            opt_diag.setAlwaysOnTop(true);
            opt_diag.toFront();
            opt_diag.setVisible(true);

            Object status = opt.getValue();
            // A null value means the dialog was closed without a choice; it cancels the import, as
            // the No button does.
            if ((status == null) || status.equals(JOptionPane.NO_OPTION)) {
                msg = Messages.get("Rts_ImportCancelled");
                return this.buildErrorResponse(request, CommandStatus.Error_CommandFailed, msg);
            }
        }

        var opener = new ProjectOpener();
        // If the open fails, response becomes an error, but the method still goes on with whatever
        // getProject returns, so a project that was already open can be copied.
        boolean opened = opener.openProjectWithOptions(null, originProjectFile, true);
        if (!opened) {
            response = this.buildErrorResponse(request, CommandStatus.Error_CommandFailed, "");
        }
        // From here on the copy uses getProject, the project the opener has just made current.
        var project = this.getProject();
        if (project != null) {
            var projDir = new File(path);
            if (projDir.exists()) { // remove existing project files from this folder
                // Files are picked by HmsFileFilter. A failed delete is not checked, and
                // CopyProjectTask then writes into the folder.
                var files = projDir.listFiles(new HmsFileFilter());
                for (var somePath : files) {
                    somePath.delete();
                }
            }
            String desc = project.description();
            var task = new CopyProjectTask(projName2, path, desc);
            task.setCopyData(true);

            // A note naming the project and destination is posted before the copy starts.
            ErrorProcessor.notifyError(16158, new Object[]{projName, path}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);

            // The copy runs on the event bus, and this thread blocks for up to 8 minutes waiting
            // for its result.
            var futureStatus = hms.util.EventBus.submit(task);
            try {
                long timeout = 8L; // min
                TimeUnit units = TimeUnit.MINUTES;
                // The task's result is cast to Integer. Only a status of 0 triggers initEngine and
                // the completion note; any other status returns the response unchanged.
                int status = (Integer) futureStatus.get(timeout, units);
                if (status == 0) {
                    this.initEngine();

                    ErrorProcessor.notifyError(16161, new Object[]{}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                }
            } catch (InterruptedException | ExecutionException ex) {
                response = this.buildErrorResponse(request, CommandStatus.Error_CommandFailed, "");
            } catch (TimeoutException tex) {
                var now = new HecTime(10);
                now.setCurrent();

                String msg2 = "Timed out waitng for copy to finish at " + now.time();
                response = this.buildErrorResponse(request, CommandStatus.Error_CommandFailed, msg2);
            }
        } else {
            response = this.buildErrorResponse(request, CommandStatus.Error_CommandFailed, "");
        }

        return response;
    }

    /**
     * Removes from the imported project each alternative whose name matches the pattern, posting a
     * note for each one.
     */
    private void initEngine() {
        var manager = this.getProject().getForecastManager();
        var alternatives = manager.getAlternatives();

        // alternatives whose names match the pattern below are removed
        var tmpCollection = new ArrayList<Forecast>(alternatives);
        // The first branch matches a single letter or digit followed by ':' at the start of the
        // name, as in "A:Run"; the second matches a letter or digit, then a digit, then ':',
        // anywhere, as in "Run12:x". A name such as "Run1" matches neither. The loop walks a copy
        // of the list, so removing an alternative does not disturb the iteration.
        var pattern = Pattern.compile("^[a-zA-Z0-9]:|[a-zA-Z0-9][0-9]:");
        for (var alternative : tmpCollection) {
            var altName = alternative.getName();
            var matcher = pattern.matcher(altName);
            if (matcher.find()) {
                ErrorProcessor.notifyError(16159, new Object[]{altName}, ErrorLevel.NOTE, ErrorDestination.DISPLAYLIST);
                manager.removeAlternative(alternative);
            }
        }
    }

    /**
     * Opens the project in SourceDirectory only to learn its name, then copies its files to
     * DestinationDirectory and rewrites terrain files there. Both directories come from "value"
     * attributes, and the OK response gains no content.
     */
    private Document copyModelFiles(Document request, Document response) {
        String pPath = request.getRootElement().getChild("SourceDirectory").getAttributeValue("value");
        var tempProject = this.openProjectDirectory(pPath);

        if (tempProject != null) {
            String pName = tempProject.name();
            String path = request.getRootElement().getChild("DestinationDirectory").getAttributeValue("value");
            this.copyProjectFiles(pName, pPath, path);
            // Runs after the copy, so the terrain files it rewrites are the new copies in the
            // destination.
            this.buildMessageResponse(pPath, path);
        } else {
            response = this.noProjectResponse(request);
        }

        return response;
    }

    /**
     * Copies the top level of a project folder file by file. The order of the tests matters: the
     * project's own DSS file is matched before the general ".dss" skip, so it is the only
     * top-level DSS file copied, and it goes through copyDssFile.
     */
    private void copyProjectFiles(String projectName, String sourcePath, String destPath) {
        var dir = new File(sourcePath);
        var files = dir.listFiles();
        String projectDSS = FileUtil.withExtension(projectName, ".dss");

        for (File file : files) {
            String name = file.getName();

            // project dss; forecast records are left out of the copy
            if (name.equals(projectDSS)) {
                this.copyDssFile(file, destPath);
            } // temporary files
            else if (name.endsWith(".bak") || name.endsWith("%") || name.endsWith(".dss")
                    || name.endsWith(".dsc") || name.endsWith(".access") || name.endsWith(".log")
                    || name.endsWith(".out")) {
                continue;
            } // file structure
            else if (file.isDirectory()) {
                // Only subfolders whose names are on this list are copied, recursively through
                // copyDirectory; any other subfolder is left out. Other plain files are copied
                // byte for byte.
                if ("datavar".equals(name) || "forecast".equals(name)
                        || "montecarlo".equals(name) || "optimizer".equals(name)
                        || "results".equals(name) || "basinStates".equals(name)
                        || "maps".equals(name) || "gis".equals(name) || "regions".equals(name) || "basinIntersects".equals(name)
                        || "scripts".equals(name) || "data".equals(name)) {

                    this.copyDirectory(file, new File(destPath, name));
                }
            } else {
                this.copyFile(file, new File(destPath, name));
            }
        }
        // Paired data records in the registry are copied after the files, so their DSS files end
        // up under the destination.
        this.copyForecastRecords(sourcePath, destPath);
    }

    /**
     * Rewrites .terrain files in destPath so that the relative Terrain Directory becomes a path
     * under startPath. No response document is built, and IO errors are logged as warnings.
     */
    private void buildMessageResponse(String startPath, String destPath) {
        var path = Path.of(destPath);
        // Files.walk with depth 1 visits destPath itself and its direct children only. The
        // lowercased name test matches ".terrain" in any case.
        try (Stream<Path> stream = Files.walk(path, 1)) {
            stream.forEach((Consumer<Path>) aFilePath -> {
                        String fileName = aFilePath.toString().toLowerCase();
                        if (fileName.endsWith(".terrain")) {
                            try {
                                List<String> lines = Files.readAllLines(aFilePath);
                                List<String> newLines = new ArrayList<>();
                                for (String line : lines) {
                                    // parts[0] must be whitespace followed by "Terrain Directory",
                                    // in any case, with at least one leading space or tab. For
                                    // example, "  Terrain Directory: terrain" with startPath
                                    // "/src/p" becomes "  Terrain Directory: /src/p/terrain" when
                                    // the separator is "/". Only the text between the first and
                                    // second colon is kept as parts[1].
                                    String[] parts = line.split(":");
                                    if (parts[0].matches("(?i)\\s+Terrain Directory")) {
                                        newLines.add(parts[0] + ": " + startPath + File.separator + parts[1].trim());
                                    } else {
                                        newLines.add(line);
                                    }
                                }
                                // The file is deleted and recreated, and then each line and a line
                                // separator are appended in separate writes, each of which opens
                                // and closes the file.
                                Files.deleteIfExists(aFilePath);
                                Files.createFile(aFilePath);
                                for (String newLine : newLines) {
                                    Files.writeString(aFilePath, newLine, StandardOpenOption.APPEND);
                                    Files.writeString(aFilePath, System.lineSeparator(), StandardOpenOption.APPEND);
                                }
                            } catch (IOException ex) {
                                log.log(Level.WARNING, ex, ex::getMessage);
                            }
                        }
                    });
        } catch (IOException ex) {
            log.log(Level.WARNING, ex, ex::getMessage);
        }
    }

    /**
     * Copies each paired data record that the registry knows about into a DSS file under destPath.
     * Each record's source DSS file name comes from its description, and the part of that path
     * below the source project folder is kept in the destination.
     */
    private void copyForecastRecords(String sourcePath, String destPath) {
        // remove the current directory from the path
        String basePath = FileUtil.withTrailingSeparator(sourcePath.toLowerCase(), "/");

        var pairRecords = new ArrayList<PairedData>();
        pairRecords.addAll(ProjectDataRegistry.getPairedDataContainer().listAll());

        for (var pairedRecord : pairRecords) {
            // A new source handle (dss2) and destination handle (dss1) are made for each record
            // and closed at the end of that pass.
            var dss2 = new HecDSSUtilities();
            var dss1 = new HecDSSUtilities();
            
            DSSPathname pathname = new DSSPathname(pairedRecord.getPathname());
            // annual pattern records use a fixed D part
            if (pairedRecord instanceof AnnualPatternData) {
                pathname.setDPart("01JAN2000");
            }
            // The description, with a trailing '/' ensured, is used as the source DSS file name.
            String dssPath = FileUtil.withTrailingSeparator(pairedRecord.getDescription(), "/");
            dss2.setDSSFileName(dssPath);

            // The match ignores case because basePath was lowercased. When the source folder
            // occurs in the path, only the text after it is joined to destPath; otherwise the
            // whole path is joined.
            int offset = dssPath.toLowerCase().indexOf(basePath);
            String chopDssPath = dssPath;
            if (offset >= 0) {
                chopDssPath = dssPath.substring(offset + basePath.length());
            }

            String dssFile = FileUtil.joinPath(destPath, chopDssPath);
            var file = new File(FileUtil.resolve(dssFile));
            // mkdirs is called on the resolved destination path when nothing exists there yet.
            if (!file.exists()) {
                file.mkdirs();
            }
            dss1.setDSSFileName(dssFile);
            var pathnames = new Vector<String>();

            pathnames.add(pathname.getPathname());

            // copyRecordsInto is called on the destination handle with the source as its argument
            // and the single pathname. A negative count posts an error naming the pattern, the
            // description and the destination file, and the loop goes on.
            int count = dss1.copyRecordsInto(dss2, pathnames);
            
            if (count < 0) {
                Object[] args = new Object[]{pairedRecord.getPatternName(), pairedRecord.getDescription(), dssFile};
                ErrorProcessor.notifyError(16160, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            }
            dss2.close();
            dss1.close();
        }
    }

    /**
     * Copies one DSS file into the folder path under the same name, skipping every record whose F
     * part starts with "FOR:", which is the forecast path prefix.
     */
    private void copyDssFile(File sourcePath, String path) {
        String sPath = sourcePath.getAbsolutePath();
        String fileName = sourcePath.getName();

        var dss2 = new HecDSSUtilities(); // source
        var dss1 = new HecDSSUtilities(); // destination

        dss2.setDSSFileName(sPath);
        String dssFile = FileUtil.joinPath(path, fileName);
        var file = new File(FileUtil.resolve(dssFile));
        if (!file.exists()) {
            file.mkdirs();
        }

        dss1.setDSSFileName(dssFile);

        // A null pathname list copies nothing, but both handles are still closed.
        String[] tmpRecords = dss2.getPathnameList(false);
        if (tmpRecords != null) {
            var pathnames = new Vector<String>();
            for (var record : tmpRecords) {
                var pathname = new DSSPathname(record);
                String fPart = pathname.fPart();
                // For example, a record with F part "FOR:Run1:Basin" is skipped, while "Basin" is
                // copied.
                if (fPart.startsWith("FOR:")) {
                    continue;
                }

                pathnames.add(record);
            }
            dss2.copyRecordsFrom(dss1, pathnames);
        }
        dss2.close();
        dss1.close();
    }

    /**
     * File.equals compares the abstract path names, so only paths spelled the same way are treated
     * as the same file.
     */
    private boolean copyFile(File source, File dest) {
        //If the path is the same don't copy just return true
        if (source.equals(dest)) {
            return true;
        }

        // The input stream is opened apart from the try-with-resources so that a missing source
        // can report its own error number and return false before any destination folder is
        // created.
        BufferedInputStream in;
        try {
            in = new BufferedInputStream(new FileInputStream(source.getPath()));
        } catch (FileNotFoundException err) {
            System.out.println("copyFile: source file not found " + source.getPath());
            ErrorProcessor.notifyError(16169, new Object[]{source.getPath(), null}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }

        // try (in) closes the input stream when the block ends. Missing parent folders of dest are
        // created before it is opened for writing.
        try (in) {
            String path = dest.getPath();
            File outFile = dest.getParentFile();
            if (!outFile.exists()) {
                outFile.mkdirs();
            }
            try (BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
                // Copies in 1024-byte blocks until read returns -1; a read of 0 bytes writes
                // nothing and goes on reading.
                int maxBuffer = 1024;
                byte[] inBuffer = new byte[maxBuffer];

                int count = 0;
                int length = in.read(inBuffer, 0, maxBuffer);
                while (length > -1) {
                    out.write(inBuffer, 0, length);
                    length = in.read(inBuffer, 0, maxBuffer);
                }

                out.flush();
            }
        } catch (IOException ioe) {
            ErrorProcessor.notifyError(16170, new Object[]{source.getPath(), dest.getPath()}, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
            return false;
        }

        return true;
    }

    /**
     * Copies a text file line by line. A missing source prints a message and returns false, and an
     * IOException does the same; neither posts an ErrorProcessor error, unlike copyFile.
     */
    private boolean copyForecastFile(File source, File dest) {
        // copy the file, leaving out the Simulation Variant blocks

        //If the path is the same don't copy just return true
        if (source.equals(dest)) {
            return true;
        }

        BufferedReader in;
        try {
            FileReader freader = new FileReader(source.getPath());
            in = new BufferedReader(freader);
        } catch (FileNotFoundException err) {
            System.out.println("copyFile: source file not found " + source.getPath());
            return false;
        }

        try (in) {
            String path = dest.getPath();
            File outFile = dest.getParentFile();
            if (!outFile.exists()) {
                outFile.mkdirs();
            }
            try (var out = new PrintWriter(new BufferedWriter(new FileWriter(path)))) {

                String str = in.readLine();
                while (str != null) {
                    String strTmp = str.trim();
                    // "Simulation Variant" is 18 characters, so the trimmed line must have at
                    // least 3 more characters; a bare "Simulation Variant" line is copied like any
                    // other.
                    if (strTmp.startsWith("Simulation Variant") && strTmp.length() > 20) {
                        // Skips lines until one contains "End Simulation Variant". If the file
                        // ends first, str becomes null and the outer loop stops.
                        while ((str != null) && (str.indexOf("End Simulation Variant")) < 0) {
                            str = in.readLine();
                        }
                        // Reads past the End line so it is not written either, then goes back to
                        // test the next line as a new one.
                        str = in.readLine();
                        continue;
                    }
                    out.println(str);
                    str = in.readLine();
                }

                out.flush();
            }
        } catch (IOException ioe) {
            System.out.println("copyForecastFile: IOException copying file " + source.getPath() + " to " + dest.getPath() + " Error: " + ioe);
            return false;
        }

        return true;
    }

    /**
     * Copies a folder recursively. It returns false as soon as the destination cannot be created,
     * and otherwise returns false when any forecast or plain file in this folder fails to copy,
     * while still copying the rest.
     */
    private boolean copyDirectory(File source, File dest) {
        //Make sure the destination path exists
        boolean result = true;
        if (!dest.exists()) {
            result = dest.mkdirs();
            if (!result) {
                return result;
            }
        }

        //Don't copy bak files
        File[] sources = source.listFiles();
        String aName;
        for (File src : sources) {

            // Skip some file types
            aName = src.getName();
            // Unlike the top level, .dss files are not skipped here; they are sent to copyDssFile
            // below.
            if (aName.endsWith(".bak") || aName.endsWith(".dsc") || aName.endsWith(".log") || aName.endsWith(".out")) {
                continue;
            }

            // Copy to the destination directory
            File outFile = new File(dest, src.getName());
            if (src.isDirectory()) {
                copyDirectory(src, outFile);
            } else if (src.getName().endsWith(".forecast")) {
                if (!copyForecastFile(src, new File(dest, aName))) {
                    result = false;
                }
            } else if (aName.endsWith(".dss")) {
                // A DSS file inside a copied folder keeps the same name in dest, and its "FOR:"
                // records are left out.
                this.copyDssFile(src, dest.toString());
            } else {
                if (!copyFile(src, outFile)) {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * Opens the editor dialog for one element of the alternative's basin. GraphicElement in the
     * request names the element.
     */
    private Document displayElementEditor(Document request, Document response) {
        var project = this.findProject(request);

        if (project == null) {
            return noProjectResponse(request);
        }

        var forecast = this.findAlternative(request, project);

        if (forecast == null) {
            return alternativeNotFound(request);
        }

        ProjectDataRegistry.setComputeSpec(forecast, ForecastCommandHandler.class);

        var opts = parseComputeOptions(request);
        String outputPath = opts.outputFPart;
        // A non-empty output F part sets the registry basin name and the "FOR:" prefix; otherwise
        // both are set to empty strings. displayOutput uses the same rule.
        if ((outputPath != null) && (outputPath.length() > 0)) {
            ProjectDataRegistry.setBasinName(outputPath, ForecastCommandHandler.class);
            forecast.setPathPrefix(this.forecastPathPrefix(forecast.getName()));
        } else {
            ProjectDataRegistry.setBasinName("", ForecastCommandHandler.class);
            forecast.setPathPrefix("");
        }

        String element = request.getRootElement().getChildText("GraphicElement");
        String basinName = forecast.getBasinName();
        Point location = null;
        // Open dialogs are reset before the new one is opened. The location is null, and a null
        // dialog gives an error with an empty message.
        Hms.hmsDialogManager().resetDialogs();
        var dialog = Hms.hmsDialogManager().openElementDialog(basinName, element, location);
        if (dialog != null) {
            WindowUtilities.toFront(dialog);
        } else {
            response = this.buildErrorResponse(request, CommandStatus.Error_CommandFailed, "");
        }

        return response;
    }

    /**
     * Shows a graph or table of results for one element. OutputElement picks the view: the two
     * prefixed forms carry the element after a ':', and the three exact names take it from
     * GraphicElement. Any other value gives an error built from the OutputElement text.
     */
    private Document displayOutput(Document request, Document response) {
        var project = this.findProject(request);

        if (project == null) {
            return noProjectResponse(request);
        }

        String outputElement = request.getRootElement().getChildText("OutputElement");
        var forecast = this.findAlternative(request, project);
        if (forecast == null) {
            return alternativeNotFound(request);
        }
        ProjectDataRegistry.setComputeSpec(forecast, ForecastCommandHandler.class);
        String name = forecast.getName();
        var opts = this.parseComputeOptions(request);
        String outputPath = opts.outputFPart;
        if ((outputPath != null) && (outputPath.length() > 0)) {
            ProjectDataRegistry.setBasinName(outputPath, ForecastCommandHandler.class);
            forecast.setPathPrefix(this.forecastPathPrefix(name));
        } else {
            ProjectDataRegistry.setBasinName("", ForecastCommandHandler.class);
            forecast.setPathPrefix("");
        }

        // "ShowSnowMeltGraph" does not start with "ShowGraph", so neither branch can catch the
        // other's requests.
        if (outputElement.startsWith("ShowGraph")) {
            // "ShowGraph:Reach-1" gives "Reach-1". With no ':', indexOf returns -1, and
            // substring(0) keeps the whole text as the element name.
            String graphElement = outputElement.substring(outputElement.indexOf(':') + 1);
            boolean dialog = this.showGraph(name, outputPath, graphElement);
            if (!dialog) {
                var msg = ErrorProcessor.getMessage(16152, graphElement);
                response = this.buildErrorResponse(request, CommandStatus.Error_CommandFailed, msg);
            }
        } else if (outputElement.startsWith("ShowSnowMeltGraph")) {
            String graphElement = outputElement.substring(outputElement.indexOf(':') + 1);
            boolean dialog = this.showSnowMeltGraph(name, outputPath, graphElement);
            if (!dialog) {
                var msg = ErrorProcessor.getMessage(16168, graphElement);
                response = this.buildErrorResponse(request, CommandStatus.Error_CommandFailed, msg);
            }
        } else if (outputElement.equals("displayElementGraph")) {
            String graphElement = request.getRootElement().getChildText("GraphicElement");
            boolean dialog = this.showGraph(name, outputPath, graphElement);
            if (!dialog) {
                var msg = ErrorProcessor.getMessage(16152, graphElement);
                response = this.buildErrorResponse(request, CommandStatus.Error_CommandFailed, msg);
            }
        } else if (outputElement.equals("displayElementTimeSeriesTable")) {
            String graphElement = request.getRootElement().getChildText("GraphicElement");
            boolean dialog = this.showTimeSeriesTable(name, outputPath, graphElement);
            if (!dialog) {
                var msg = ErrorProcessor.getMessage(16153, graphElement);
                response = this.buildErrorResponse(request, CommandStatus.Error_CommandFailed, msg);
            }
        } else if (outputElement.equals("displayElementSummaryTable")) {
            String graphElement = request.getRootElement().getChildText("GraphicElement");
            boolean dialog = this.showSummaryTable(name, outputPath, graphElement);
            if (!dialog) {
                var msg = ErrorProcessor.getMessage(16154, graphElement);
                response = this.buildErrorResponse(request, CommandStatus.Error_CommandFailed, msg);
            }
        } else {
            String msg = ErrorProcessor.getMessage(16155, outputElement);
            response = this.buildErrorResponse(request, CommandStatus.Error_CommandFailed, msg);
        }

        return response;
    }

    /**
     * Clears the current graphs before opening one for the single element, with
     * ComputeType.FORECAST and the output F part. The four show helpers return true in every case,
     * so displayOutput's failure branches do not fire through them.
     */
    private boolean showGraph(String name, String outputPath, String graphElem) {
        List elements = new ArrayList();
        elements.add(graphElem);
        Hms.hmsDialogManager().clearGraphs();
        Hms.hmsDialogManager().showGraph(ComputeType.FORECAST, name, outputPath, "", elements);
        return true;
    }
    private boolean showSnowMeltGraph(String name, String outputPath, String graphElem) {
        List elements = new ArrayList();
        elements.add(graphElem);
        Hms.hmsDialogManager().clearGraphs();
        Hms.hmsDialogManager().showSnowMeltGraph(ComputeType.FORECAST, name, outputPath, "", elements);
        return true;
    }

    private boolean showTimeSeriesTable(String name, String outputPath, String graphElem) {
        boolean success = true;
        List elements = new ArrayList();
        elements.add(graphElem);
        Hms.hmsDialogManager().clearGraphs();
        Hms.hmsDialogManager().showTimeSeriesTable(ComputeType.FORECAST, name, outputPath, "", elements);
        return success;
    }

    private boolean showSummaryTable(String name, String outputPath, String graphElem) {
        boolean success = true;
        List elements = new ArrayList();
        elements.add(graphElem);
        Hms.hmsDialogManager().clearGraphs();
        Hms.hmsDialogManager().showSummaryTable(ComputeType.FORECAST, name, outputPath, "", elements);
        return success;
    }

    /**
     * Runs an edit command from getEditActions. It uses the project already open rather than
     * findProject, and each editor opens on the Swing event thread after the response has been
     * sent.
     */
    private Document editAction(Document request, Document response) {
        var project = this.getProjectManager().project();

        if (project == null) {
            return noProjectResponse(request);
        }

        String action = request.getRootElement().getChildText("Action");
        // The alternative manager needs only the project, so it is started before any alternative
        // is prepared.
        if ("OpenForecastAlternativeManager".equals(action)) {
            SwingUtilities.invokeLater(new AlternativeManagerTask(this, project));
            return response;
        }

        // On failure a new error response with an empty message is returned, not the one
        // prepareAlternative put into response.
        if (!this.prepareAlternative(request, response)) {
            return this.buildErrorResponse(request, CommandStatus.Error_CommandFailed, "");
        }

        // prepareAlternative has already found the alternative and set the compute spec and
        // prefix; the lookup is repeated here to get the object.
        String altName = this.getOpenPath(request);
        var alternative = project.getForecastManager().findAlternative(altName);

        if (alternative == null) {
            return this.alternativeNotFound(request);
        }

        // adjust commands carry the method after a ':'
        if ("EditForecastAlternative".equals(action)) {
            SwingUtilities.invokeLater(new EditForecastAlternativeTask(this, project, alternative));
        } else if ("EditZoneConfigurations".equals(action)) {
            SwingUtilities.invokeLater(new EditZoneConfigurationsTask(this, project, alternative));
        } else if ("ViewCalibrationTable".equals(action)) {
            SwingUtilities.invokeLater(new ViewCalibrationTableTask(this, project, altName));
        } else if ("OpenCombinedForecastAdjustmentEditor".equals(action)) {
            SwingUtilities.invokeLater(new CombinedAdjustmentEditorTask(this, project, alternative));
        } else if (action.startsWith("AdjustLoss")) {
            var method = LossMethod.fromName(action.substring(action.indexOf(':') + 1));
            SwingUtilities.invokeLater(new AdjustLossTask(this, project, alternative, method));
        } else if (action.startsWith("AdjustTransform")) {
            var transform = TransformMethod.fromName(action.substring(action.indexOf(':') + 1));
            SwingUtilities.invokeLater(new AdjustTransformTask(this, project, alternative, transform));
        } else if (action.startsWith("AdjustBaseflow")) {
            var baseflow = BaseflowMethod.fromName(action.substring(action.indexOf(':') + 1));
            SwingUtilities.invokeLater(new AdjustBaseflowTask(this, project, alternative, baseflow));
        } else if (action.startsWith("AdjustRouting")) {
            // Routing is the one family decoded by internal name, to match the toString used when
            // the command was built.
            RouteMethod method = RouteMethod.fromInternalName(action.substring(action.indexOf(':') + 1));
            SwingUtilities.invokeLater(new AdjustRoutingTask(this, project, alternative, method));
        } else if (action.startsWith("AdjustSnow")) {
            var method = SnowMethod.fromName(action.substring(action.indexOf(':') + 1));
            SwingUtilities.invokeLater(new AdjustSnowTask(this, project, alternative, method));
        } else if (action.startsWith("EditBlending")) {
            SwingUtilities.invokeLater(new EditBlendingTask(this, project, alternative));
        } else if ("ComputeForecastAlternative".equals(action)) {
            response = this.compute(request, response);
        } else {
            String msg = ErrorProcessor.getMessage(16156, action);
            response = this.buildErrorResponse(request, CommandStatus.Error_CommandFailed, msg);
        }

        return response;
    }

    /**
     * Saves the data locations the host sends for the alternative's inputs. Each DataLocation is
     * matched to a met or basin data source by name and parameter, and the matching grid or gage
     * entry and the forecast data source are updated to read from the given DSS path, or from a
     * linked location. The registry's grid, gage and element data are saved in every case.
     */
    private Document setDataLocations(Document request, Document response) {
        var project = this.getProjectManager().project();

        if (project == null) {
            return noProjectResponse(request);
        }

        String altName = getOpenPath(request);
        var forecast = project.getForecastManager().findAlternative(altName);
        if (forecast == null) {
            return alternativeNotFound(request);
        }
        String forecastRef = altName;

        // The data variant keyed by "FOR:" plus the alternative name has its data sources cleared
        // before the met and basin checks, so the clearing stays in effect even if one of them is
        // then missing.
        var dataVariant = ProjectDataRegistry.findElement(this.forecastPathPrefix(altName));
        dataVariant.clearDataSources();
        var metProxy = this.getMet(forecast);
        if (metProxy == null) {
            return metNotFound(request);
        }

        var basinProxy = getBasin(forecast);
        if (basinProxy == null) {
            return basinNotFound(request);
        }

        MetModel met = null;
        BasinModel2 basin = null;

        try {
            met = metProxy.getModel();
            DataSource2 fDataSources = met.getDataSources();
            basin = basinProxy.acquireModel();

            // Basin data sources are added to the met's collection so one loop searches both.
            fDataSources.addAll(basin.getDataSources());

            var rootElem = request.getRootElement();
            var dLocations = rootElem.getChild("DataLocations");
            List<Element> locations = (List<Element>) dLocations.getChildren("DataLocation");

            for (Element locElem : locations) {
                DSSPathname pathname;
                String linkLocation = "";
                String linkParameter = "";
                String linkDssFile = "";
                String dssFileName = "";

                String modelName = locElem.getAttributeValue("Name");
                String modelParameter = locElem.getAttributeValue("Parameter");
                String linkToModel = locElem.getAttributeValue("Model");
                if (linkToModel == null) {
                    linkToModel = "";
                }
                // The variable is named upStreamLocation but holds the DownStreamLocation child.
                // When that child is present, its nested DataLocation supplies the DSS path and
                // the link name, parameter and DSS file.
                Element upStreamLocation = locElem.getChild("DownStreamLocation");

                var modelIter = fDataSources.iterator();
                while (modelIter.hasNext()) {
                    var source = (GageReference) modelIter.next();
                    String sourceName = source.getName();

                    // Only the first source whose name matches and whose parameter text equals the
                    // request's, ignoring case, is used; the break below ends the search for this
                    // location.
                    boolean found = DataUtil.nameMatcher().equals(modelName, sourceName);
                    if (found) {
                        String modelParam = "";
                        var valueType = source.getType();
                        // Data type 2 is handled as a grid through DataType and the table data;
                        // data type 0 as a gage through GageType and the lookup data. A source of
                        // any other type gets an empty parameter and matches only an empty
                        // Parameter attribute.
                        if (valueType.getDataType() == 2) {
                            DataType aType = (DataType) source.getType();
                            modelParam = aType.toString();
                        } else if (source.getType().getDataType() == 0) {
                            GageType aType = (GageType) source.getType();
                            modelParam = aType.toString();
                        }
                        if (modelParameter.equalsIgnoreCase(modelParam)) {
                            if (upStreamLocation == null) {//this datavar has no downstream location
                                pathname = new DSSPathname(locElem.getAttributeValue("DssPath"));
                            } else {
                                Element downStreamLocation = upStreamLocation.getChild("DataLocation");
                                String locationPath = downStreamLocation.getAttributeValue("DssPath");
                                pathname = new DSSPathname(locationPath);

                                linkDssFile = downStreamLocation.getAttributeValue("DSSFile");
                                if (linkDssFile == null) {
                                    dssFileName = "";
                                } else if (linkDssFile.startsWith("hms")) {
                                    dssFileName = linkDssFile.substring(4);
                                } else {
                                    dssFileName = linkDssFile;
                                }

                                linkLocation = downStreamLocation.getAttributeValue("Name");
                                linkParameter = downStreamLocation.getAttributeValue("Parameter");
                            }
                            DataSource3 dataSource = null;
                            // The series value records the link model, location, parameter and DSS
                            // file. The link location and parameter stay empty when there is no
                            // downstream location.
                            var seriesValue = SeriesValue.builder()
                                    .setEnabled(true)
                                    .setModel(linkToModel)
                                    .setName(linkLocation)
                                    .setParameter(linkParameter)
                                    .setDssFile(linkDssFile);

                            if (source.getType().getDataType() == 2) {
                                var grid = source.getTableData();

                                if (grid != null) {
                                    grid.setEntryType(EntryType.MODIFIABLE_DSS);
                                    var record = grid.findEntry(forecastRef, dssFileName, pathname.pathname());
                                    dataSource = dataVariant.getOrCreateDataSource(grid.getName(), grid.getType());

                                    grid.putEntry(record.getKey(), seriesValue);
                                }
                            } else if (source.getType().getDataType() == 0) {
                                var entry = source.getLookupData();

                                if (entry != null) {
                                    entry.setEntryType(EntryType.MODIFIABLE_DSS);
                                    var record = entry.findSeries(forecastRef, dssFileName, pathname.pathname());
                                    dataSource = dataVariant.getOrCreateDataSource(entry.getName(), entry.getGageType());

                                    entry.putSeries(record.getKey(), seriesValue);
                                }
                            }
                            if (dataSource != null) {
                                dataSource.setDssFileName(dssFileName);
                                dataSource.setDssPathname(pathname.getPathname());

                                if (linkLocation != null && linkLocation.length() > 0) {
                                    dataSource.setLinkName(linkLocation);
                                }
                                if (linkParameter != null) {
                                    dataSource.setLinkParameter(linkParameter);
                                }
                                if (linkDssFile != null) {
                                    dataSource.setLinkDssFileName(linkDssFile);
                                }

                                dataSource.setLinkToModel(linkToModel);
                                dataSource.setUseLink(upStreamLocation != null);
                            }

                            // Stops at the first matching source for this location and moves on to
                            // the next DataLocation.
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            return this.buildExceptionResponse(request, CommandStatus.Error_CommandFailed, "", ex);
        } finally {
            // The proxies are released only if their models were obtained. The three saves run on
            // success, on error and on early return alike, so any partial updates are written to
            // disk.
            if (met != null) {
                metProxy.release();
            }
            if (basin != null) {
                basinProxy.release();
            }

            // store the Cache, ie grids and timeSeries data, to disk
            ProjectDataRegistry.saveGridData();
            ProjectDataRegistry.saveGageData();

            ProjectDataRegistry.getElementLookup().saveAll();
        }

        return response;
    }

    /**
     * Reports each input data source of the alternative's met and basin models as a DataLocation.
     * It skips albedo, elevation and storage-capacity grids, and marks a location out of date when
     * the forecast data source was updated before its grid or gage data last changed.
     */
    @Override
    protected Document handleInputDirection(Document request, Document response) {
        var project = this.findProject(request);
        if (project == null) {
            return noProjectResponse(request);
        }
        String name = this.getOpenPath(request);
        var alternative = project.getForecastManager().getAlternative(name);

        if (alternative == null) {
            return this.alternativeNotFound(request);
        }

        int interval = alternative.getInterval();
        var metProxy = this.getMet(alternative);

        if (metProxy == null) {
            return this.metNotFound(request);
        }

        var met = metProxy.getModel();
        var dataSources = met.getDataSources();
        var basinProxy = getBasin(alternative);

        if (basinProxy == null) {
            // When the basin is missing, the met proxy taken just above is released before
            // returning.
            if (met != null) {
                metProxy.release();
            }
            return basinNotFound(request);
        }

        var basin = basinProxy.acquireModel();
        // As in setDataLocations, basin data sources are added to the met's collection so one loop
        // covers both.
        dataSources.addAll(basin.getDataSources());

        try {
            var iter = dataSources.iterator();
            var rootElem = response.getRootElement();
            Element nameElem = null;
            Element parameterElem = null;
            Element pathnameElem = null;
            Element sourceElem = null;
            Element timeStepElem = null;
            // The variant keyed by "FOR:" plus the name may be missing; then no data source is
            // found, and every location is reported as up to date with no link.
            var grids = ProjectDataRegistry.findElementByKey(forecastPathPrefix(name));

            while (iter.hasNext()) {
                DataSource3 dataSource = null;
                boolean outOfDate = false;
                boolean create = false;
                var gageReference = (GageReference) iter.next();

                if (gageReference.getType().getDataType() == 2) {
                    DataType dataType = (DataType) gageReference.getType();
                    if (dataType.equals(DataType.ALBEDO) || dataType.equals(DataType.ELEVATION) || dataType.equals(DataType.STORAGE_CAPACITY)) {
                        continue;
                    }

                    var grid = gageReference.getTableData();

                    if (grid != null) {
                        nameElem = new Element("Name");
                        nameElem.addContent(grid.getName());
                        parameterElem = new Element("Parameter");
                        parameterElem.addContent(grid.getType().toString());
                        pathnameElem = new Element("Pathname");
                        pathnameElem.addContent(grid.getSource().getDssPath());
                        sourceElem = new Element("SourceType");
                        sourceElem.addContent("DSSGrid");
                        timeStepElem = new Element("TimeStep");
                        timeStepElem.setAttribute("increment", "Minute");
                        timeStepElem.addContent(Integer.toString(interval));

                        if (grids != null) {
                            dataSource = grids.findDataSource(grid.getName(), grid.getType());
                            if (dataSource != null) {
                                HecTime lastModified = grid.getLastModified();
                                HecTime lastUpdated = dataSource.getLastModified();
                                // For example, a grid changed after the data source's last update
                                // makes lessThan true, and the location is marked outOfDate "Yes".
                                outOfDate = lastUpdated.lessThan(lastModified);
                            }
                        }

                        create = true;
                    }
                } else if (gageReference.getType().getDataType() == 0) {
                    var entry = gageReference.getLookupData();

                    if (entry != null) {
                        nameElem = new Element("Name");
                        nameElem.addContent(entry.getName());
                        parameterElem = new Element("Parameter");
                        parameterElem.addContent(entry.getGageType().toString());

                        pathnameElem = new Element("Pathname");
                        pathnameElem.addContent(entry.getCurrentSeries().getPathname());
                        sourceElem = new Element("SourceType");
                        sourceElem.addContent("DSSTimeSeries");
                        timeStepElem = null;
                        if (grids != null) {
                            dataSource = grids.findDataSource(entry.getName(), entry.getGageType());
                            if (dataSource != null) {
                                HecTime updateTime = dataSource.getLastModified();
                                outOfDate = updateTime.lessThan(entry.getLastModified());
                            }
                        }

                        create = true;
                    }
                }

                if (create) {
                    Element childElem = new Element("DataLocation");
                    childElem.addContent(nameElem);
                    childElem.addContent(parameterElem);
                    childElem.addContent(pathnameElem);
                    childElem.addContent(sourceElem);
                    if (timeStepElem != null) {
                        childElem.addContent(timeStepElem);
                    }
                    // The outOfDate attribute is "Yes" or "No". TimeStep, in minutes from the
                    // alternative's interval, is added for grids only.
                    childElem.setAttribute("outOfDate", outOfDate ? "Yes" : "No");

                    rootElem.addContent(childElem);

                    // Link details appear only for a data source set to use a link: a LinkToData
                    // child holds Location, Parameter, Pathname and, when non-empty, DssFile.
                    if (dataSource != null && dataSource.isUseLink()) {
                        var locElem = new Element("LinkToData");
                        childElem.addContent(locElem);
                        // The Model element is added to the DataLocation itself, not inside
                        // LinkToData.
                        var modelElem = new Element("Model");
                        modelElem.setAttribute("name", dataSource.getLinkToModel());
                        childElem.addContent(modelElem);
                        var locationElem = new Element("Location");
                        locationElem.setAttribute("name", dataSource.getLinkName());
                        locElem.addContent(locationElem);

                        parameterElem = new Element("Parameter");
                        parameterElem.addContent(dataSource.getLinkParameter());
                        locElem.addContent(parameterElem);

                        pathnameElem = new Element("Pathname");
                        pathnameElem.addContent(dataSource.getDssPathname());
                        locElem.addContent(pathnameElem);

                        String dssFile = dataSource.getLinkDssFileName();
                        if (dssFile.length() > 0) {
                            var dssFileElem = new Element("DssFile");
                            dssFileElem.addContent(dssFile);
                            locElem.addContent(dssFileElem);
                        }
                    }
                }
            }
        } finally {
            metProxy.release();
            basinProxy.release();
        }

        return response;
    }

    /**
     * Lists the output series of every basin element as DataLocations, after getting the basin
     * ready to write to the alternative's DSS file under the output F part. The alternative must
     * already have a DSS file name, and a missing output F part is treated as "".
     */
    @Override
    protected Document handleOutputDirection(Document request, Document response) {
        var project = this.findProject(request);
        String name = this.getOpenPath(request);
        var alternative = project.getForecastManager().getAlternative(name);

        if (alternative == null) {
            return alternativeNotFound(request);
        }

        var computeOptions = parseComputeOptions(request);
        String outputPathname = computeOptions.outputFPart;
        if (outputPathname == null) {
            outputPathname = "";
        }

        String dssFile = alternative.getDssFile();
        if ((dssFile == null) || (dssFile.length() == 0)) {
            String msg = ErrorProcessor.getMessage(16167);
            return buildErrorResponse(request, CommandStatus.Error_CommandFailed, msg);
        }

        // mkdirs is called on the resolved DSS path when nothing exists there.
        var file = new File(FileUtil.resolve(dssFile));
        if (!file.exists()) {
            file.mkdirs();
        }

        // When the file is not yet a DSS file, a HecDataManager is opened on it and closed
        // straight away.
        if (!HecDSSFileAccess.doesDSSFileExist(dssFile)) {
            HecDataManager dss = new HecDataManager(dssFile);
            dss.close();
            dss = null;
        }

        var basinProxy = this.getBasin(alternative);
        if (basinProxy == null) {
            return this.basinNotFound(request);
        }

        BasinModel2 basin = basinProxy.acquireModel();
        Element rootElem = response.getRootElement();

        try {
            // prepare gets the DSS file and F part before any series is read, so the series found
            // below belong to this output.
            basin.prepare(dssFile, outputPathname);
            int interval = alternative.getInterval();
            String dssInterval = "";
            // An interval of 0 or less leaves the E part empty instead of asking HmsTimeSeries for
            // one.
            if (interval > 0) {
                dssInterval = HmsTimeSeries.getEPartFromInterval(interval);
            }

            List subbasins = basin.getElements(ElementType.UNSPECIFIED);

            // Each element can add up to six locations, in a fixed order: Flow, Local Flow, Stage,
            // Pool Elevation, Precipitation and LWASS, one for each series the element has.
            for (Object subbasin : subbasins) {
                BasinElement2 basinElement = (BasinElement2) subbasin;

                Object result = basinElement.getSeries(SeriesType.of(SeriesKind.OUTFLOW));
                if (result != null) {
                    rootElem.addContent(buildDataLocation((HmsTimeSeries) result, "Flow", basinElement, dssInterval, outputPathname));
                }

                result = basinElement.getSeries(SeriesType.of(SeriesKind.LOCAL_FLOW));
                if (result != null) {
                    rootElem.addContent(buildDataLocation((HmsTimeSeries) result, "Local Flow", basinElement, dssInterval, outputPathname));
                }

                result = basinElement.getSeries(SeriesType.of(SeriesKind.STAGE));
                if (result != null) {
                    rootElem.addContent(buildDataLocation((HmsTimeSeries) result, "Stage", basinElement, dssInterval, outputPathname));
                }

                result = basinElement.getSeries(SeriesType.of(SeriesKind.RESERVOIR_ELEVATION));
                if (result != null) {
                    rootElem.addContent(buildDataLocation((HmsTimeSeries) result, "Pool Elevation", basinElement, dssInterval, outputPathname));
                }

                result = basinElement.getSeries(SeriesType.of(SeriesKind.INCREMENTAL_PRECIP));
                if (result != null) {
                    rootElem.addContent(buildDataLocation((HmsTimeSeries) result, "Precipitation", basinElement, dssInterval, outputPathname));
                }

                result = basinElement.getSeries(SeriesType.of(SeriesKind.LWASS));
                if (result != null) {
                    rootElem.addContent(buildDataLocation((HmsTimeSeries) result, "LWASS", basinElement, dssInterval, outputPathname));
                }
            }
        } finally {
            basinProxy.release();
        }

        return response;
    }

    /**
     * Tells the host whether the alternative must be recomputed: "true" when it was changed after
     * the compute time stored for this output F part, or after the LastComputeTime in the request.
     */
    private Document needToCompute(Document request, Document response) {
        var project = this.getProjectManager().project();

        if (project == null) {
            return noProjectResponse(request);
        }

        String alternativeName = getOpenPath(request);
        var alternative = project.getForecastManager().getAlternative(alternativeName);
        if (alternative == null) {
            return alternativeNotFound(request);
        }

        var computeOptions = parseComputeOptions(request);
        String outputPathname = computeOptions.outputFPart;

        boolean result = false;

        var aTime = alternative.getModifiedTime();
        var computeTime = alternative.getComputeTime(outputPathname);
        // For example, a change at 10:00 with a stored compute at 09:00 gives true without reading
        // the request time.
        if (aTime.greaterThan(computeTime)) {
            result = true;
        } else {
            // Only reached when the stored compute time is not older than the change. The request
            // must then carry LastComputeTime, which is parsed into the HecTime.
            String timeString = request.getRootElement().getChild("LastComputeTime").getText();
            HecTime lastCompute = new HecTime(10);
            lastCompute.set(timeString);
            if (aTime.greaterThan(lastCompute)) {
                result = true;
            }
        }

        var elem = new Element("NeedToCompute");
        elem.addContent(result ? "true" : "false");
        response.getRootElement().addContent(elem);

        return response;
    }

    /**
     * Returns the name attribute of the ForecastAlternative element, or "" when that element is
     * absent. Every handler here uses it to name the alternative.
     */
    @Override
    protected String getOpenPath(Document request) {
        var child = request.getRootElement().getChild("ForecastAlternative");
        String name = "";
        if (child != null) {
            name = child.getAttributeValue("name");
        }
        return name;
    }

    /**
     * Builds a failed-command error whose message includes the alternative name from the request.
     */
    protected Document alternativeNotFound(Document request) {
        String alternative = this.getOpenPath(request);
        var msg = ErrorProcessor.getMessage(16150, alternative);

        return this.buildErrorResponse(request, CommandStatus.Error_CommandFailed, msg);
    }

    /**
     * The message argument is the alternative name from the request, not a basin name.
     */
    protected Document basinNotFound(Document request) {
        String basin = this.getOpenPath(request);
        var msg = ErrorProcessor.getMessage(16165, basin);

        return this.buildErrorResponse(request, CommandStatus.Error_CommandFailed, msg);
    }

    /**
     * As in basinNotFound, the message argument is the alternative name.
     */
    protected Document metNotFound(Document request) {
        String met = this.getOpenPath(request);
        var msg = ErrorProcessor.getMessage(16166, met);

        return this.buildErrorResponse(request, CommandStatus.Error_CommandFailed, msg);
    }

    /**
     * Follows the compute of the alternative the host asked for: when it starts, the handler
     * reports the compute's progress to the host; when it ends, the handler tells the host.
     */
    private static class AlternativeEditor extends hms.model.project.ComputeListener {
        /**
         * The handler that receives compute events and sends the end notification.
         */
        private final ForecastCommandHandler owner;

        AlternativeEditor(Forecast alternative, ForecastCommandHandler owner) {
            super(alternative);
            this.owner = owner;
        }

        /**
         * Hands the project model of a running compute to the handler; setClosing clears it again
         * at the end.
         */
        @Override
        public void onComputeEvent(Project2 model) {
            owner.setProjectModel(model);
        }

        /**
         * Passes the outcome to setClosing, which marks the command inactive and tells the host
         * whether the compute succeeded.
         */
        @Override
        public void onComputeEventFlag(Project2 model, boolean succeeded) {
            owner.setClosing(succeeded);
        }

        /**
         * Called by replaceEditor before a new listener takes over, so this one stops receiving
         * events.
         */
        void dispose() {
            detach();
        }
    }
}
