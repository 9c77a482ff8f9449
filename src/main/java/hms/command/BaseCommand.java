package hms.command;

import hec.heclib.dss.DSSPathname;
import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.HmsModelData;
import hms.HmsVersion;
import hms.Hms;
import hms.Messages;
import hms.map.MapFrame;
import hms.model.Project;
import hms.model.ProjectManager;
import hms.model.ProjectOpener;
import hms.model.ElementLocation;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel3;
import hms.model.basin.Diversion;
import hms.model.data.HmsTimeSeries;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.AnalysisRunner;
import hms.model.project.ElementType;
import hms.model.project.Project2;
import hms.gui.actions2.MainFrame;

import java.io.File;
import java.rmi.RemoteException;
import java.util.List;

import javax.swing.SwingUtilities;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import rma.swing.WindowUtilities;

/**
 * Base class for external command handlers
 */
public abstract class BaseCommand
{

  // Keep track of the current project
  private Project2 projectModel = null;

  private AnalysisRunnerListener projectListener;
  private CommandResponder responder;
  private ModelDataListener modelListener;

  private XMLOutputter outputter;
  private CallbackMessenger callbackMessenger = null;
  private boolean closing = false;
  private boolean commandActive = false;
  private String lastProjectDirectory;
  private boolean conversionCanceled;
  private boolean incompatibleProject;

  /**
   * Construct a new command handler
   */
  public BaseCommand()
  {
    // The engine is started before anything else so that every later call through Hms.hmsEngine()
    // has a manager to return.
    initEngine(); // Initialize the HMS engine
    responder = new CommandResponder(this);
    modelListener = null;
    outputter = new XMLOutputter();
    lastProjectDirectory = "";
  }
    
  /**
   * Initialize the HMS engine
   */
  private void initEngine()
  {
    // The instance is not kept; the Hms constructor is relied on to set up the static engine state
    // that the rest of this class reads.
    new Hms(true, true);
  }

  /**
   * Return the responder the host hands its requests to
   */
  public CommandResponder getResponder()
  {
    return responder;
  }

  /**
   * Return the HMS project manager
   */
  protected ProjectManager getProjectManager()
  {
    return Hms.hmsEngine();
  }

  /**
   * Return the current HMS project
   */
  protected Project getProject()
  {
    return getProjectManager().project();
  }

  /**
   * Return XML document as a formatted string
   */
  protected String documentToString(Document doc)
  {
    return outputter.outputString(doc);
  }

  /**
   * Build error with message
   */
  static protected Document buildErrorResponse(Document request,
      CommandStatus status, String message)
  {
    // A null exception means buildFullResponse adds no ExceptionMessage element.
    return buildExceptionResponse(request, status, message, null);
  }

  /**
   * Build error with message and exception
   */
  static protected Document buildExceptionResponse(Document request, 
    CommandStatus status, String message, Exception exception)
  {
    // The response echoes the request's command and id so the caller can match it to what it sent;
    // missing attributes fall back to "UnrecognizedDocument" and "-1".
    Document response;
    Element requestRoot = request.getRootElement();
    String commandString = requestRoot.getAttributeValue("command");
    if (commandString == null)
      commandString = "UnrecognizedDocument";
    String idString = requestRoot.getAttributeValue("id");
    if (idString == null)
      idString = "-1";
    response = buildFullResponse(commandString, idString, status, 
      message, exception);
    return response;
  }

  /**
   * Build status response with message
   */
  static protected Document buildStatusResponse(String commandName,
      String idAttribute, CommandStatus status, String message)
  {
    return buildFullResponse(commandName, idAttribute, status, message, null);
  }

  /**
   * Build error with message and exception
   */
  static protected Document buildFullResponse(String commandName,
      String idAttribute, CommandStatus status, String message, 
      Exception e)
  {
    Document response = newResponse(commandName, idAttribute, status);
    Element root = response.getRootElement();
    // An empty or null message adds no ErrorMessage element, so a plain status response carries
    // only the root attributes.
    if (message != null && message.length() > 0) {
      Element messageElement = new Element("ErrorMessage");
      messageElement.addContent(message);
      root.addContent(messageElement);
    }
    if (e != null) {
      String exceptionMessage = e.getMessage();
      // An exception without a message text is dropped silently rather than writing an empty
      // ExceptionMessage element.
      if (exceptionMessage != null && exceptionMessage.length() > 0) {
        Element exceptionElement = new Element("ExceptionMessage");
        exceptionElement.addContent(exceptionMessage);
        root.addContent(exceptionElement);
      }
    }
    return response;
  }

  /**
   * Create a new response document for the given command and id
   */
  static protected Document newResponse(String commandName, String idAttribute, 
      CommandStatus status)
  {
    Element newRoot = new Element("Response");
    newRoot.setAttribute("command", commandName);
    newRoot.setAttribute("id", idAttribute);
    // The status is written through toString, so the caller sees the enum constant name, for
    // example "Error_CommandFailed".
    newRoot.setAttribute("status", status.toString());
    return new Document(newRoot);
  }

  /**
   * Create the default response for the command
   * To be overridden when appropriate
   */
  protected Document defaultResponse(Document request, Document response)
  {
    return response;
  }
  
  /**
   * Do something as each command is finishing
   * To be overridden when appropriate
   */
  protected Document afterCommand(Document request, Document response)
  {
    return response;
  }

  /**
   * Process an ExitApplication command
   */
  protected Document exitApplication(Document request, Document response)
  {
    // The closing flag is set before the project manager closes, so listeners reacting to the
    // close can tell that the application is exiting.
    setClosing(true);
    getProjectManager().close();
    if (Hms.hmsFrame() != null)
      Hms.shutdownInterface();
    // The engine shutdown is queued on the Swing event thread so it runs after this response is
    // returned and after pending interface events.
    SwingUtilities.invokeLater(new ShutdownEngineTask(this));
    return response;
  }

  /**
   * Process a CloseProject command
   */
  protected Document closeProject2(Document request, Document response)
  {
    getProjectManager().closeProject();
    return response;
  }

  /**
   * Return true if exiting the application
   */
  protected boolean isClosing()
  {
    return closing;
  }
  
  /**
   * Set closing state
   */
  private void setClosing(boolean state)
  {
    closing = state;
  }
  
  /**
   * Return true if a command is currently active
   */
  final boolean isCommandActive()
  {
    return commandActive;
  }
  
  /**
   * Set command active flag
   */
  protected void setCommandActive(boolean state)
  {
    commandActive = state;
  }
  
  /**
   * Process the SaveCurrentProject command
   */
  protected Document saveCurrentProject(Document request, Document response)
  {
    // With no project model set this command does nothing and still returns the unchanged
    // response.
    Project2 model = getProjectModel();
    if (model != null)
      model.save();
    return response;
  }

  /**
   * Process the CreateProject command
   */
  protected Document createProject2(Document request, Document response)
  {
    Element requestRoot = request.getRootElement();
    String name = requestRoot.getChildText("ProjectName");
    String directory = requestRoot.getChildText("ProjectDirectory");
    String description = "";
    Element descriptionElement = requestRoot.getChild("ProjectDescription");
    if (descriptionElement != null)
      description = descriptionElement.getText();
    // A request without a ProjectDirectory makes getChildText return null, and the File
    // constructor throws on a null path.
    File projectDir = new File(directory);

    // Create directory if it doesn't already exist
    if (projectDir.exists() == false)
      projectDir.mkdirs();

    // Check the project directory for existing projects
    Project project = null;
    HmsFileFilter filter = new HmsFileFilter();
    File[] files = projectDir.listFiles(filter);
    // Any existing .hms file in the directory blocks creation, so at most one project file lives
    // in a directory.
    if (files.length > 0) {
      Object[] args = {directory};
      ErrorProcessor.notifyError(16058, args, 
        ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
    }
    else {
      project = getProjectManager().createProject(name, directory, description);
    }

    // A null project covers both an occupied directory and a failed create, and both yield error
    // 16051 in the response.
    if (project != null)
      project.saveProject();
    else {
      String message = ErrorProcessor.getMessage(16051, new Object[0]);
      response = buildErrorResponse(request, CommandStatus.Error_CommandFailed, message);
    }
    return response;
  }
  
  /**
   * Process the OpenOrLaunch command
   */
  protected Document openOrLaunch(Document request, Document response)
  {
    Document openResponse;

    // Register the map class without a basin model
    ProjectDataRegistry.register((BasinModel3) null, MapFrame.class);

    // Get path and open if specified
    String openPath = getOpenPath(request);
    // A non-empty open path opens without showing the interface; otherwise the named project is
    // opened and the main frame is launched and brought to the front.
    if (openPath.length() > 0) {
      openResponse = openProjectAt(request, response, openPath);
    }

    // Otherwise open the project named in the request
    else {
      openResponse = openProject(request, response);

      // Launch the GUI
      Hms.launchInterface(false);
      // launchInterface is expected to create the frame, since setVisible is called on it without
      // a null check.
      MainFrame hmsFrame = Hms.hmsFrame();
      hmsFrame.setVisible(true);
      WindowUtilities.toFront(hmsFrame);
    }
    return openResponse;
  }
  
  /**
   * Returns the path to open.
   * To be overridden when appropriate
   */
  abstract protected String getOpenPath(Document request);
  
  /**
   * Open a project at the given path.
   * To be overridden when appropriate
   */
  abstract protected Document openProjectAt(Document request, Document response, 
    String path);

  /**
   * Processes the GetProjectDirectory command
   */
  protected Document getProjectDirectory(Document request, Document response)
  {
    Project project = getProjectManager().project();
    // Every query that needs an open project returns the standard 16053 error when none is open.
    if (project == null)
      return noProjectResponse(request);
    String projectDirectory = project.projectDirectory();
    Element directoryElement = new Element("Directory");
    directoryElement.addContent(projectDirectory);
    response.getRootElement().addContent(directoryElement);
    return response;
  }

  /**
   * Processes the GetLogFileName command
   */
  protected Document getLogFileName(Document request, Document response)
  {
    Project project = getProjectManager().project();
    if (project == null)
      return noProjectResponse(request);
    String path = project.getProjectLogFileName();
    Element nameElement = new Element("LogFileName");
    nameElement.addContent(path);
    response.getRootElement().addContent(nameElement);
    return response;
  }

  /**
   * Processes the DataDirection command
   */
  protected Document dispatchDataDirection(Document request, 
    Document response)
  {
    if (getProjectManager().project() == null)
      return noProjectResponse(request);
    Element requestRoot = request.getRootElement();
    String direction = requestRoot.getChildText("Direction");
    // The direction match ignores case, so "input" and "INPUT" both dispatch to the input handler;
    // anything else, including a missing element, gives error 16052.
    if ("Input".equalsIgnoreCase(direction))
      return handleInputDirection(request, response);
    else if ("Output".equalsIgnoreCase(direction))
      return handleOutputDirection(request, response);
    else {
      String message = ErrorProcessor.getMessage(16052, new Object[0]);
      response = buildErrorResponse(request, CommandStatus.Error_CommandFailed, message);
    }
    return response;
  }
  
  /**
   * Handle the input direction for a dispatched DataDirection command
   * To be overridden when appropriate
   */
  abstract protected Document handleInputDirection(Document request, 
    Document response);
  
  /**
   * Handle the output direction for a dispatched DataDirection command
   * To be overridden when appropriate
   */
  abstract protected Document handleOutputDirection(Document request, 
    Document response);
  
  /**
   * Build a DataLocation XML element with the given parameters
   */
  protected Element buildDataLocation(HmsTimeSeries hmsTimeSeries,
      String parameter, BasinElement2 basinElement, String ePart, 
      String fPart)
  {
    Element nameElement = new Element("Name");
    nameElement.addContent(basinElement.getName());
    Element parameterElement = new Element("Parameter");
    parameterElement.addContent(parameter);
    // Only the E and F parts of the series pathname are replaced; the other parts are kept as
    // stored.
    DSSPathname dssPath = new DSSPathname(hmsTimeSeries.pathname());
    dssPath.setEPart(ePart);
    dssPath.setFPart(fPart);
    Element pathElement = new Element("Pathname");
    pathElement.addContent(dssPath.pathname());
    Element sourceTypeElement = new Element("SourceType");
    sourceTypeElement.addContent("DSSTimeSeries");
    Element locationXElement = new Element("CanvasX");
    locationXElement.addContent(Double.toString(basinElement.getLocation().getX()));
    Element locationYElement = new Element("CanvasY");
    locationYElement.addContent(Double.toString(basinElement.getLocation().getY()));
    Element dataLocationElement = new Element("DataLocation");
    dataLocationElement.addContent(nameElement);
    dataLocationElement.addContent(parameterElement);
    dataLocationElement.addContent(pathElement);
    dataLocationElement.addContent(sourceTypeElement);
    dataLocationElement.addContent(locationXElement);
    dataLocationElement.addContent(locationYElement);
    return dataLocationElement;
  }

  /**
   * Get the name of the current project
   */
  protected Document getProjectName(Document request, Document response) 
  {
    Project project = getProjectManager().project();
    if (project == null)
      return noProjectResponse(request);
    String name = project.name();
    Element projectNameElement = new Element("ProjectName");
    projectNameElement.addContent(name);
    response.getRootElement().addContent(projectNameElement);
    return response;
  }
  
  /**
   * Add version information to the response
   */
  protected Document addVersionInfo(Document request, Document response) 
  {
    Element responseRoot = response.getRootElement();
    Element hmsVersionElement = new Element("HmsVersion");
    responseRoot.addContent(hmsVersionElement);
    
    Element versionElement = new Element("Version");
    versionElement.addContent(HmsVersion.getVersion(1));
    hmsVersionElement.addContent(versionElement);
    
    String briefVersion = HmsVersion.getVersion(3);
    String majorRev = "";
    String minorRev = "";
    // Everything before the first dot is dropped. For a brief version "4.2.1" the major revision
    // is "2" and the minor "1"; for "4.2" the major is "2" and the minor stays empty.
    int dotIndex = briefVersion.indexOf('.');
    if (dotIndex > 0) {
      majorRev = briefVersion.substring(dotIndex + 1);
      dotIndex = majorRev.indexOf('.');
      if (dotIndex > 0) {
        minorRev = majorRev.substring(dotIndex + 1);
        majorRev = majorRev.substring(0, dotIndex);
      }
    }
    
    Element majorRevElement = new Element("MajorRevision");
    majorRevElement.addContent(majorRev);
    hmsVersionElement.addContent(majorRevElement);
    
    Element minorRevElement = new Element("MinorRevision");
    minorRevElement.addContent(minorRev);
    hmsVersionElement.addContent(minorRevElement);
    
    Element buildTypeElement = new Element("Type");
    buildTypeElement.addContent(HmsVersion.getBuildLabel());
    hmsVersionElement.addContent(buildTypeElement);

    Element buildElement = new Element("Build");
    buildElement.addContent(HmsVersion.getRevisionNumber());
    hmsVersionElement.addContent(buildElement);

    Element timeElement = new Element("Time");
    timeElement.addContent(HmsVersion.getBuildDate());
    hmsVersionElement.addContent(timeElement);
    
    return response;
  }

  /**
   * Process the OpenProject command
   */
  protected Document openProject(Document request, Document response)
  {
    Element requestRoot = request.getRootElement();
    String name = requestRoot.getChildText("ProjectName");
    String directory = requestRoot.getChildText("ProjectDirectory");
    // A missing ProjectName or ProjectDirectory element makes getChildText return null and throws
    // here; empty values skip the open and return the response unchanged.
    if (name.length() > 0 && directory.length() > 0) {
      String description = "";
      Element descriptionElement = requestRoot.getChild("Description");
      if (descriptionElement != null) {
        // The description is read but not passed on anywhere.
        description = descriptionElement.getAttributeValue("value");
      }
      Project project = openProjectDirectory(directory);
      // The directory is recorded after the open attempt so that a repeated failing open of the
      // same directory does not raise the multiple-projects dialog again.
      lastProjectDirectory = directory;
      if (project == null) {
        Object[] args = {name};
        // The failure flags set by openProjectDirectory choose the status: a user-cancelled
        // conversion first, then a project from a newer version, else a generic failure.
        if (isConversionCanceled()) {
          String message = ErrorProcessor.getMessage(16059, args);
          response = buildErrorResponse(request, 
            CommandStatus.Error_ProjectConversionCanceledByUser, message);
        }
        else if (isIncompatibleProject()) {
          String version = HmsVersion.getVersion(2);
          String message = 
            ErrorProcessor.getMessage(16060, new Object[]{name, version});
          response = buildErrorResponse(request, CommandStatus.Error_IncompatibleProject, 
            message);
        }
        else {
          String message = ErrorProcessor.getMessage(16056, args);
          response = buildErrorResponse(request, CommandStatus.Error_CommandFailed, message);
        }
      }
    }
    return response;
  }

  /**
   * Open a project directory and return the Project object
   */
  Project openProjectDirectory(String directory)
  {
    File projectDir = new File(directory);

    // Create directory if it doesn't already exist
    if (projectDir.exists() == false)
      projectDir.mkdirs();

    // Look for project files in the directory
    Project project = null;
    HmsFileFilter filter = new HmsFileFilter();
    File[] files = projectDir.listFiles(filter);

    // Both flags are cleared before each attempt so a result from an earlier open never leaks into
    // this one.
    setConversionCanceled(false);
    setIncompatibleProject(false);

    // Only a directory with exactly one .hms file is opened; none yields null with no flag set,
    // and several yield null after an alert.
    if (files.length == 1) {
      ProjectManager projectManager = getProjectManager();
      ProjectOpener opener = new ProjectOpener();
      // When the open fails, only one flag is set, with cancelled conversion taking precedence
      // over newer version.
      if (opener.openProjectWithOptions(null, files[0].getPath(), true)) {
        project = projectManager.project();
      }
      else {
        if (opener.isConversionCancelled()) {
          setConversionCanceled(true);
        }
        else if (opener.isNewerVersion()) {
          setIncompatibleProject(true);
        }
      }      
    }
    else if (files.length > 1) {
      // Alert only when the directory differs from the last one opened
      if (!directory.equals(lastProjectDirectory)) {
        Object[] args = {directory};
        String captionTitle = Messages.getString("Cmd_MultipleProjectsTitle");
        String message = 
          ErrorProcessor.getMessage(16057, args);
        // The dialog is shown on the event thread while the error also goes to the display list.
        SwingUtilities.invokeLater(
          new MultipleProjectsDialogTask(this, message, captionTitle));
        ErrorProcessor.notifyError(16057, args, ErrorLevel.ERROR, 
          ErrorDestination.DISPLAYLIST);
      }
    }
    return project;
  }

  private void setConversionCanceled(boolean state)
  {
    conversionCanceled = state;
  }

  private boolean isConversionCanceled()
  {
    return conversionCanceled;
  }
  
  private void setIncompatibleProject(boolean state)
  {
    incompatibleProject = state;
  }

  private boolean isIncompatibleProject()
  {
    return incompatibleProject;
  }
  
  /**
   * Process the SaveProject command
   */
  protected Document saveProject(Document request, Document response)
  {
    Project project = getProjectManager().project();
    if (project == null) {
      String message = ErrorProcessor.getMessage(16053, new Object[0]);
      response = buildErrorResponse(request, CommandStatus.Error_CommandFailed, message);
    }
    else if (project.saveAll() < 0) {
      String message = ErrorProcessor.getMessage(16051, new Object[0]);
      response = buildErrorResponse(request, CommandStatus.Error_CommandFailed, message);
    }
    return response;
  }
  
  /**
   * Return the current project model
   */
  final synchronized Project2 getProjectModel()
  {
    return projectModel;
  }

  /**
   * Set the current project model
   */
  protected synchronized void setProjectModel(Project2 model)
  {
    // Listeners for the old model are disposed before new ones are made, so at most one pair is
    // attached at a time. The model listener is disposed both when clearing and when a new model
    // replaces the old one.
    projectModel = model;
    if (projectListener != null) {
      projectListener.dispose();
      projectListener = null;
    }
    if (projectModel == null) {
      if (modelListener != null){
        modelListener.dispose();
        modelListener = null;
      }

    }
    else {
      if (modelListener != null)
        modelListener.dispose();
      AnalysisRunner runner = model.createComputation();
      projectListener = new AnalysisRunnerListener(runner, this);
      HmsModelData modelData = model.getMessages();
      modelListener = new ModelDataListener(modelData, this);
    }
  }
  
  /**
   * Set the messenger used to send messages to the caller
   */
  protected void setCallbackMessenger(CallbackMessenger messenger)
  {
    callbackMessenger = messenger;
  }
  
  /**
   * Send a message to the caller
   */
  protected void sendMessage(String message)
  {
    // With no messenger set, messages are dropped; a RemoteException on send is also ignored so a
    // lost caller cannot abort the command.
    if (callbackMessenger != null) {
      try
      {
        callbackMessenger.send(message);
      } catch (RemoteException e)
      {
      }
    }
  }
  
  /**
   * Generate a response for no current project
   */
  protected Document noProjectResponse(Document request)
  {
    String message = ErrorProcessor.getMessage(16053, new Object[0]);
    return buildErrorResponse(request, CommandStatus.Error_CommandFailed, message);
  }

  /**
   * Return a message as a DOM document
   * Format of the message is:
   * <Message type="info" program="HMS">message</Message>
   * @param type The type of message to encode
   * @param messageText The message to encode
   */
  private Document buildMessageResponse(String type, String messageText)
  {
    Element messageElement = new Element("Message");
    messageElement.setAttribute("type", type);
    messageElement.setAttribute("program", "HMS");
    messageElement.addContent(messageText);
    return new Document(messageElement);
  }
  
  /**
   * Return a compute status message as a DOM document
   * Format of the message is:
   * <ComputeMessage type="info" program="HMS">
   *   message
   * </ComputeMessage>
   * @param type The type of message to encode
   * @param message The message to encode
   */
  protected Document buildComputeMessage(String type, String message)
  {
    Element messageElement = new Element("ComputeMessage");
    messageElement.setAttribute("type", type);
    messageElement.setAttribute("program", "HMS");
    messageElement.addContent(message);
    return new Document(messageElement);
  }

  /**
   * Return compute progress message as a DOM document
   * @param status The status message
   * @param percentDone Percent done
   */
  private Document buildComputeProgress(String status, int percentDone)
  {
    Element messageElement = new Element("ComputeProgress");
    
    // Add status
    Element statusElement = new Element("Status");
    statusElement.addContent(status);
    messageElement.addContent(statusElement);
    
    // Add percent done
    Element percentElement = new Element("PercentDone");
    percentElement.addContent(Integer.toString(percentDone));
    messageElement.addContent(percentElement);
    
    return new Document(messageElement);
  }
  
  /**
   * Build a notification element surrounded by a Notification tag
   */
  protected Document buildNotification(Element contentElement)
  {
    Element notificationElement = new Element("Notification");
    notificationElement.setAttribute("program", "HMS");
    notificationElement.addContent(contentElement);
    return new Document(notificationElement);
  }
  
  /**
   * Parse the compute options section of the document
   * @return Compute options
   */
  protected ComputeOptions parseComputeOptions(Document request)
  {
    ComputeOptions options = new ComputeOptions();
    Element requestRoot = request.getRootElement();
    Element computeOptions = requestRoot.getChild("ComputeOptions");
    if (computeOptions != null) {

      // Any ComputeOptions element enables the options, even if all its children are missing.
      options.enabled = true;
      
      // Get DSS file name
      options.dssFileName = computeOptions.getChildText("DssFileName");

      // Get DSS output F part
      options.outputFPart = computeOptions.getChildText("OutputFPart");

      // Get compute directory
      options.computeDirectory = computeOptions.getChildText("ComputeDirectory");
      
      // Get lookback start time
      String lookbackStartText = computeOptions.getChildText("LookbackStartTime");
      // Missing time elements pass null to HecTime, so the resulting time depends on that
      // constructor's handling.
      options.lookbackStartTime = new HecTime(lookbackStartText);

      // Get forecast start time
      String startTimeText = computeOptions.getChildText("ForecastStartTime");
      options.forecastStartTime = new HecTime(startTimeText);
      
      // Get forecast end time
      String endTimeText = computeOptions.getChildText("ForecastEndTime");
      options.forecastEndTime = new HecTime(endTimeText);
      
      // Get simulation name
      options.simulationName = computeOptions.getChildText("SimulationName");
      
      // Get forceRecompute option
      String forceText = computeOptions.getChildText("ForceRecompute");
      // parseBoolean gives true only for "true" in any case; a missing or other value gives false.
      options.forceRecompute = Boolean.parseBoolean(forceText);
        
    }
    else {
      options.enabled = false;
    }
    return options;
  }
  
  /**
   * Add graphic elements information to the document
   */
  protected void addGraphicElements(
    Document document, List<BasinElement2> graphicElements)
  {
    // Add each graphic element under the root element
    Element parentElement = document.getRootElement();
    for (BasinElement2 graphicElement : graphicElements) {
      Element newGraphicElement = new Element("GraphicElement");
      newGraphicElement.setAttribute("name", graphicElement.getName());
      Element descriptionHolder = new Element("Description");
      descriptionHolder.addContent(graphicElement.getDescription());
      newGraphicElement.addContent(descriptionHolder);
      Element computeHolder = new Element("ComputationPoint");
      if (graphicElement.isComputationPoint())
        computeHolder.addContent("Yes");
      else
        computeHolder.addContent("No");
      newGraphicElement.addContent(computeHolder);
      if (graphicElement.getDownstreamElement() != null) {
        Element downstreamHolder = new Element("DownstreamElement");
        downstreamHolder.setAttribute("name", graphicElement.getDownstreamElement().getName());
        newGraphicElement.addContent(downstreamHolder);
      }
      ElementLocation location = graphicElement.getLocation();
      Element locationHolder = new Element("BasePoint");
      locationHolder.setAttribute("x", Double.toString(location.getX()));
      locationHolder.setAttribute("y", Double.toString(location.getY()));
      newGraphicElement.addContent(locationHolder);
      // Types other than those listed get no type attribute but are still added.
      if (graphicElement.getElementType().equals(
        ElementType.REACH)) {
        newGraphicElement.setAttribute("type", "Reach");
        locationHolder = new Element("FromPoint");
        locationHolder.setAttribute("x", Double.toString(location.getFromCanvasX()));
        locationHolder.setAttribute("y", Double.toString(location.getFromCanvasY()));
        newGraphicElement.addContent(locationHolder);
      }
      else if (graphicElement.getElementType().equals(
        ElementType.JUNCTION)) {
        newGraphicElement.setAttribute("type", "Junction");
      }
      else if (graphicElement.getElementType().equals(
        ElementType.SUBBASIN)) {
        newGraphicElement.setAttribute("type", "Subbasin");
      }
      else if (graphicElement.getElementType().equals(
        ElementType.DIVERSION)) {
        newGraphicElement.setAttribute("type", "Diversion");
        // The divert-to point uses the target element's from coordinates, as a reach start point.
        BasinElement2 dt = ((Diversion)graphicElement).getDivertToPlan();
        if (dt != null) {
          location = dt.getLocation();
          locationHolder = new Element("DivertToPoint");
          locationHolder.setAttribute("x", Double.toString(location.getFromCanvasX()));
          locationHolder.setAttribute("y", Double.toString(location.getFromCanvasY()));
          newGraphicElement.addContent(locationHolder);
        }
      }
      else if (graphicElement.getElementType().equals(
        ElementType.RESERVOIR)) {
        newGraphicElement.setAttribute("type", "Reservoir");
      }
      else if (graphicElement.getElementType().equals(
        ElementType.SOURCE)) {
        newGraphicElement.setAttribute("type", "Source");
      }
      else if (graphicElement.getElementType().equals(
        ElementType.SINK)) {
        newGraphicElement.setAttribute("type", "Sink");
      }
      parentElement.addContent(newGraphicElement);
    }
  }

  /**
   * Sends the progress of the current compute to the caller: the runner's status text with the
   * percent done.
   */
  private static class AnalysisRunnerListener extends hms.model.project.AnalysisObserverBase
  {
    private final BaseCommand owner;
    private String status = "";
    private int percentDone = 0;

    AnalysisRunnerListener(AnalysisRunner runner, BaseCommand owner)
    {
      super(runner);
      this.owner = owner;
    }

    @Override
    public void onNameChanged(final String name)
    {
      status = name;
      send();
    }

    @Override
    public void onPercent(final int p)
    {
      percentDone = p;
      send();
    }

    private void send()
    {
      owner.sendMessage(owner.documentToString(owner.buildComputeProgress(status, percentDone)));
    }

    void dispose()
    {
      detach();
    }
  }

  /**
   * Sends the notes, warnings and errors of the current compute to the caller.
   */
  private static class ModelDataListener extends hms.MessageListener
  {
    private final BaseCommand owner;

    ModelDataListener(HmsModelData modelData, BaseCommand owner)
    {
      super(modelData);
      this.owner = owner;
    }

    @Override
    public void observeNote(String m)
    {
      owner.sendMessage(owner.documentToString(owner.buildMessageResponse("info", m)));
    }

    @Override
    public void observeWarning(String m)
    {
      owner.sendMessage(owner.documentToString(owner.buildMessageResponse("warning", m)));
    }

    @Override
    public void observeError(String m)
    {
      owner.sendMessage(owner.documentToString(owner.buildMessageResponse("error", m)));
    }

    void dispose()
    {
      detach();
    }
  }
}
