package hms.model.frequency;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.R;
import hms.model.Identifiable;
import hms.model.Project;
import hms.model.ProjectListenerAdapter;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.ComponentEventAdapter;
import hms.model.basin.Diversion;
import hms.model.basin.Reservoir;
import hms.model.basin.SourceBasin;
import hms.model.basin.Subbasin;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesType;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;
import hms.model.project.ElementType;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.beans.PropertyChangeSupport;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * This object represents a specific location in a frequency analysis project.
 * An analysis point contains a list of frequency ordinates.
 *
 */
public class AnalysisPoint extends Identifiable implements Comparable {

  /**
   * Shared by the listener classes in this package, which log the NullPointerExceptions they
   * swallow here instead of letting them reach the caller.
   */
  static final Logger LOGGER = Logger.getLogger(AnalysisPoint.class.getName());
  /**
   * The identifier for the ordinate and its element.
   */

  private String ordinateName;

  /**
   * The name of the analysis for which this ordinate exists.
   */
  private String analysisName;

  /**
   * The AEP designator for this analysis point.
   */
  private String aep;

  /**
   * The name of the <code>MetModel</code> associated with this ordinate.
   */
  private String metModelName;

  /**
   * The name of the <code>BasinModel</code> associated with this ordinate.
   */
  private String basinModelName;

  /**
   * The name of the <code>BasinElement</code> associated with this ordinate.
   * This must be the name of a single, upstream-most element if an element list
   * is to be generated for the purpose of batch importing frequency data.
   */
  private String elementName;

  /**
   * The type of the analysis point.
   */
  private SeriesType timeSeriesType;

  /**
   * The start time of the analysis point.
   */
  private HecTime startTime;

  /**
   * The end time of the analysis point.
   */
  private HecTime endTime;

  /**
   * The time interval for the simulation.
   */
  private int timeInterval;

  /**
   * The list of elements for which frequency data must be imported and the
   * chosen 'output time series' option set.
   */
  private List<BasinElement2> elements = null;

  /**
   * The element to which this <code>AnalysisPoint</code> is linked.
   */
  private BasinElement2 element = null;

  /**
   * A list of elements linked to this analysis point.
   */
  private List<BasinElement2> linkedElements;

  /**
   * The met model associated with this analysis point.
   */
  private MetModel metModel = null;

  /**
   * The frequency analysis that contains this analysis point.
   */
  private FrequencyAnalysis context;
  /**
   * Copied field by field in the copy constructor, so a copy never shares this holder with its
   * source.
   */
  final private ParameterValue metProxyHolder;

  private Project project;

  /**
   * The listener to use to refresh the model names when a project object is
   * renamed or removed.
   */
  private ProjectListenerAdapter basinListener;

  /**
   * A vector to hold listeners for all the elements used in the analysis.
   */
  private final Vector<ComponentEventAdapter> ordinates;

  private final PropertyChangeSupport changeSupport;

  private final List<AnalysisPointListener> listeners;

  /**
   *
   * @param name
   * @param context
   */
  public AnalysisPoint(String name, FrequencyAnalysis context) {
    // The name becomes the identifier that loadElement later looks up in the basin model, so it
    // must match a basin element name.
    super(name, 0, 0.0, 0.0, 0.0, 0.0);

    this.context = context;

    metProxyHolder = new ParameterValue(R.DEFAULT_PARAMETER, 0);

    project = ProjectDataRegistry.getProject();

    initBasinListener();

    ordinates = new Vector<>();
    listeners = new ArrayList<>();

    startTime = new HecTime();
    endTime = new HecTime();

    this.changeSupport = new PropertyChangeSupport(this);
  }

  /**
   *
   * @param analysisPoint the analysis point to copy.
   * @param context
   */
  AnalysisPoint(AnalysisPoint analysisPoint, FrequencyAnalysis context) {
    super(analysisPoint);
    // A copy starts out modified so that it is treated as unsaved state separate from the point it
    // came from.
    touchModifiedTime();

    this.project = ProjectDataRegistry.getProject();

    this.context = context;
    // The linked element is not copied; it is resolved again through loadElement against this
    // copy's own context.
    this.element = null;

    metProxyHolder = new ParameterValue(analysisPoint.metProxyHolder);

    this.setOrdinateName(analysisPoint.getOrdinateName());
    // The analysis name comes from the new context rather than the source point, so a copy placed
    // in another analysis reports that analysis.
    this.setAnalysisName(context.getName());
    this.setAEP(analysisPoint.getAEP());
    this.setMetModelName(analysisPoint.getMetModelName());
    this.setBasinModelName(analysisPoint.getBasinModelName());
    this.setElementName(analysisPoint.getElementName());
    this.setTimeSeriesType(analysisPoint.getTimeSeriesType());
    this.setStartTime(analysisPoint.getStartTime());
    this.setEndTime(analysisPoint.getEndTime());
    this.setTimeInterval(analysisPoint.getTimeInterval());

    // The listener is created after the model names are set; each copy gets its own listener
    // rather than sharing the source's.
    initBasinListener();

    this.listeners = new ArrayList<>();
    ordinates = new Vector<>();

    this.changeSupport = new PropertyChangeSupport(this);
  }

  /**
   * Initialize the project model listener.
   */
  private void initBasinListener() {
    // The listener keeps the basin and met model names in step when the project renames or removes
    // those models.
    this.basinListener = new ModelNameListener(this, project);
  }

  /**
   * Gets the name of item or object associated with this ordinate.
   *
   * @return
   */
  public String getOrdinateName() {
    return ordinateName;
  }

  /**
   * Sets the name of item or object associated with this ordinate.
   *
   * @param value
   */
  public void setOrdinateName(String value) {
    this.ordinateName = value;
  }

  /**
   * Gets the name of the analysis to which this ordinate refers.
   *
   * @return
   */
  public String getAnalysisName() {
    return this.analysisName;
  }

  /**
   * Sets the name of the analysis to which this ordinate refers.
   *
   * @param value
   */
  public void setAnalysisName(String value) {
    this.analysisName = value;
  }

  /**
   * Gets the AEP designator for this analysis point.
   *
   * @return
   */
  public String getAEP() {
    return this.aep;
  }

  /**
   * Sets the AEP designator for this analysis point.
   *
   * @param value
   */
  public void setAEP(String value) {
    // Events fire only on a real change, so setting the same value again, including null to null,
    // notifies no one.
    if (!Objects.equals(this.aep, value)) {
      this.aep = value;
      this.fireAEPChanged(value);
    }
  }

  /**
   * Gets the name of the <code>MetModel</code> associated with this ordinate.
   *
   * @return
   */
  public String getMetModelName() {
    return this.metModelName;
  }

  /**
   * Sets name of the <code>MetModel</code> associated with this ordinate.
   *
   * @param value
   */
  public void setMetModelName(String value) {
    if (!Objects.equals(this.metModelName, value)) {
      this.metModelName = value;
      this.fireMetModelNameChanged(value);
    }
  }

  /**
   * Gets the name of the <code>BasinModel</code> associated with this ordinate.
   *
   * @return
   */
  public String getBasinModelName() {
    return this.basinModelName;
  }

  /**
   * Sets the name of the <code>BasinModel</code> associated with this ordinate.
   *
   * @param value
   */
  public void setBasinModelName(String value) {
    if (!Objects.equals(this.basinModelName, value)) {
      this.basinModelName = value;
      this.fireBasinModelNameChanged(value);
    }
  }

  /**
   * Gets the name of the <code>BasinElement</code> associated with this
   * ordinate. This must be the name of a single, upstream-most element if an
   * element list is to be generated for the purpose of batch importing
   * frequency data.
   *
   * @return
   */
  public String getElementName() {
    return this.elementName;
  }

  /**
   * Sets name of the <code>BasinElement</code> associated with this ordinate.
   * This must be the name of a single, upstream-most element if an element list
   * is to be generated for the purpose of batch importing frequency data.
   *
   * @param value
   */
  public void setElementName(String value) {
    if (!Objects.equals(this.elementName, value)) {
      this.elementName = value;
      this.fireElementNameChanged(value);
    }
  }

  /**
   * Gets the type of the analysis point.
   *
   * @return
   */
  public SeriesType getTimeSeriesType() {
    return this.timeSeriesType;
  }

  /**
   * Sets the type of the analysis point.
   *
   * @param value
   */
  public void setTimeSeriesType(SeriesType value) {
    // The first assignment from null fires no event, so loading a stored type does not notify
    // listeners; later changes, including a change back to null, do.
    SeriesType oldValue = this.timeSeriesType;
    this.timeSeriesType = value;
    if (oldValue != null && !oldValue.equals(value)) {
      fireTimeSeriesTypeChanged(this.timeSeriesType);
    }
  }

  /**
   * Gets the start time of the analysis point.
   *
   * @return
   */
  public HecTime getStartTime() {
    return this.startTime;
  }

  /**
   * Sets the start time of the analysis point.
   *
   * @param value
   */
  public void setStartTime(HecTime value) {
    // The reference is stored as given, so a caller that changes the same HecTime later also
    // changes this point's start time.
    this.startTime = value;
  }

  /**
   * Gets the end time of the analysis point.
   *
   * @return
   */
  public HecTime getEndTime() {
    return this.endTime;
  }

  /**
   * Sets the end time of the analysis point.
   *
   * @param value
   */
  public void setEndTime(HecTime value) {
    this.endTime = value;
  }

  /**
   * Gets the time interval for the simulation.
   *
   * @return
   */
  public int getTimeInterval() {
    return this.timeInterval;
  }

  /**
   * Sets the time interval for the simulation.
   *
   * @param value
   */
  public void setTimeInterval(int value) {
    this.timeInterval = value;
  }

  @Override
  public void dispose() {
    // The met proxy is released only when a model was loaded, matching the loadModel call made in
    // loadMetModel.
    if (metModel != null) {
      MetProxy metProxy = project.getMetProxy(this.getMetModelName());
      metModel = null;
      metProxy.release();
    }
    this.element = null;
    // The project is cleared before the listener cleanup, so loadMetModel does nothing if it is
    // reached during disposal.
    this.project = null;
    // Element listeners are cleared before disposal listeners are told, so no element callback
    // reaches a half-disposed point.
    this.clearElements();
    this.clearOrdinates();
    this.clearLinkedElements();
    this.clearListeners();
    if (this.basinListener != null) {
      // The project listener is closed here so that this point stops tracking model renames after
      // disposal.
      this.basinListener.onProjectClosing();
      this.basinListener = null;
    }
    this.elements = null;
    this.context = null;

    super.dispose();
  }

  ///
  ///   Element Type:
  ///
  @Override
  public ElementType getProjectSettings() {
    return ElementType.ANALYSIS_POINT;
  }

  /**
   *
   * @return
   */
  public List<BasinElement2> loadElements() {
    // A Subbasin with no basin model has been removed from its model, so the cached element and
    // list are dropped and loaded again.
    if (element instanceof Subbasin) {
      Subbasin sbasin = (Subbasin) element;
      if (sbasin.getBasinModel() == null) {
        this.elements = null;
        this.element = null;
      }
    }
    // load the element for this ordinate:
    if ((this.elements == null)) {
      // load the first element:
      if (this.element == null) {
        // The element is resolved again from the named basin model; a missing model or element is
        // reported and leaves element null.
        this.loadElement();
      }
      if (metModel == null) {
        this.loadMetModel();
      }
      if (this.element != null) {
        // Old listeners are cleared before new ones are made, so an element is never watched
        // twice.
        this.clearOrdinates();
        // now, load the basin model:
        BasinModel2 basinModel = this.context.loadBasinModel(this.getBasinModelName());
        if (basinModel != null) {
          // use the element found to be the downstream-most to 
          // generate the list for all elements upstream
          // of this element:
          this.elements = basinModel.getUpstreamElements(element);
          this.createOrdinates(basinModel);
          // The option is the DSS file name and the value is the display id, so every upstream
          // element writes output under this point's id.
          this.applyOptionToElements(
                  context.getDssFileName(),
                  this.getDisplayId());
          this.applyTimeWindow(
                  this.getStartTime().getLocalDateTime(),
                  this.getEndTime().getLocalDateTime(),
                  this.getTimeInterval());
        }
      }
    }
    // Returns null when the basin model or the element cannot be found.
    return this.elements;
  }

  /**
   * Gets the linked elements.
   *
   * @return
   */
  public List<BasinElement2> getLinkedElements() {
    return this.linkedElements;
  }

  /**
   *
   */
  protected void setLinkedElements(List<BasinElement2> elements) {
    this.linkedElements = elements;
  }

  /**
   * Clears all components in a linked list, then disposes of the list
   * reference.
   */
  protected void clearLinkedElements() {
    // Each linked element is disposed before the list is dropped, so this point owns them and
    // callers must not reuse them afterwards.
    if (this.linkedElements != null) {
      for (BasinElement2 element : linkedElements) {
        element.dispose();
      }
      this.linkedElements.clear();
      this.linkedElements = null;
    }
  }

  /**
   *
   */
  final void refreshElements() {
    // Called by element listeners when the basin topology changes; unlike loadElements it does not
    // reapply options or the time window.
    if (this.elements != null && this.elements.size() > 0) {
      this.clearOrdinates();
      this.clearElements();
    }
    // load the first element:

    if (this.element != null) {
      // now, load the basin model:
      BasinModel2 basinModel = this.context.loadBasinModel(this.getBasinModelName());
      if (basinModel != null) {
        // use the element found to be the downstream-most to 
        // generate the list for all elements upstream
        // of this element:
        this.elements = basinModel.getUpstreamElements(element);
        this.createOrdinates(basinModel);
      }
    }
  } // end FUNCTION refreshElements

  /**
   * Removes all <code>BasinElement2</code> objects from the elements list
   * associated with this ordinate.
   */
  private void clearElements() {
    if (this.elements != null) {
      // The loop runs over a copy because dispose on an element may reach back and change
      // this.elements.
      Vector<BasinElement2> vector = new Vector<>(this.elements);
      for (Iterator it = vector.iterator(); it.hasNext();) {
        BasinElement2 element = (BasinElement2) it.next();
        element.dispose();
      }
      this.elements.clear();
      this.elements = null;
    }
  }

  /**
   * Removes all <code>ComponentEventAdapter</code> objects from the elements
   * list associated with this ordinate.
   */
  private void clearOrdinates() {
    if (this.ordinates != null) {
      // Loops over a copy because onUpdate may change the listener vector while it is being
      // walked.
      Vector<ComponentEventAdapter> vector = new Vector<>(this.ordinates);
      for (Iterator it = vector.iterator(); it.hasNext();) {
        ComponentEventAdapter element = (ComponentEventAdapter) it.next();
        element.onUpdate();
      }
      this.ordinates.clear();
    }
  }

  /**
   * Creates a list of ordinates for all the basin elements in the list of
   * elements.
   *
   * @param basinModel the <code>BasinModel2</code> from which to get the
   * elements.
   */
  private void createOrdinates(BasinModel2 basinModel) {

    for (BasinElement2 element : this.elements) {
      // The listener is attached to the instance held by the given basin model, looked up by
      // identifier, not to the entry in the upstream list.
      BasinElement2 basinElement = basinModel.getElement(element.getName());
      ComponentEventAdapter listener = null;
      // create a new listener for the appropriate element:
      if (element.getElementType().equals(ElementType.DIVERSION)) {
        listener = this.createDiversionListener((Diversion) basinElement);
      } else if (element.getElementType().equals(ElementType.JUNCTION)) {
        listener = this.createJunctionListener(basinElement);
      } else if (element.getElementType().equals(ElementType.REACH)) {
        // Reach listeners take a BasinModel, so the looked-up element is cast to that type; an
        // element of another class here throws a ClassCastException.
        listener = this.createReachListener((BasinModel) basinElement);
      } else if (element.getElementType().equals(ElementType.RESERVOIR)) {
        listener = this.createReservoirListener((Reservoir) basinElement);
      } else if (element.getElementType().equals(ElementType.SOURCE)) {
        listener = this.createSourceListener((SourceBasin) basinElement);
      } else if (element.getElementType().equals(ElementType.SUBBASIN)) {
        listener = this.createSubbasinListener((Subbasin) basinElement);
      } else if (element.getElementType().equals(ElementType.SINK)) {
        listener = this.createSinkListener(basinElement);
      }
      // Element types not named above get no listener and so are not watched for changes.
      if (listener != null) {
        this.ordinates.add(listener);
      }

    }

  } // end FUNCTION createOrdinates

  /**
   *
   * @param element
   * @return
   */
  ComponentEventAdapter createDiversionListener(Diversion element) {
    return new DiversionListener(this, element);
  }

  /**
   *
   * @param element
   * @return
   */
  ComponentEventAdapter createJunctionListener(BasinElement2 element) {
    return new JunctionListener(this, element);
  }

  /**
   *
   * @param element
   * @return
   */
  ComponentEventAdapter createReachListener(BasinModel element) {
    return new ReachListener(this, element);
  }

  /**
   *
   * @param element
   * @return
   */
  ComponentEventAdapter createReservoirListener(Reservoir element) {
    return new ReservoirListener(this, element);
  }

  /**
   *
   * @param element
   * @return
   */
  ComponentEventAdapter createSourceListener(SourceBasin element) {
    return new SourceListener(this, element);
  }

  /**
   *
   * @param element
   * @return
   */
  ComponentEventAdapter createSubbasinListener(Subbasin element) {
    return new SubbasinListener(this, element);
  }

  /**
   *
   * @param element
   * @return
   */
  ComponentEventAdapter createSinkListener(BasinElement2 element) {
    return new ComputeListener(this, element);
  }

  /**
   * Gets the first element in the list of elements that must be simulated to
   * generate frequency data for this ordinate.
   *
   * @return
   */
  public BasinElement2 getElement() {
    // load the first element:
    if (this.element == null) {
      this.loadElement();
    }
    return this.element;
  }

  /**
   * Compares this AnalysisPoint with the one specified. Always returns 0.
   *
   * @param analysisPoint the object to compare to.
   * @return
   */
  public int compareTo2(AnalysisPoint analysisPoint) {
    // Every pair compares as equal, so sorting keeps the order analysis points were added in.
    return 0;
  }

  /**
   * Loads the initial element from the corresponding basin model for this
   * ordinate.
   */
  private int loadElement() {
    // Returns 0 on success, -1 when the basin model is missing and -2 when the element is missing
    // from it; callers here ignore the code and check element instead.
    int returnValue = 0;
    // load the basin model:
    BasinModel2 basinModel = this.context.loadBasinModel(this.getBasinModelName());
    // get the element from the loaded basin model:
    if (basinModel != null) {
      element = basinModel.getElement(this.getElementName());
    } else {
      // no basin model found:
      this.reportError(11001, null);
      this.element = null;
      returnValue = -1;
    }
    if ((basinModel != null) && (element == null)) {
      Object[] args = new Object[2];
      args[0] = this.getElementName();
      args[1] = basinModel.name();
      this.reportError(11003, args);
      returnValue = -2;
    }
    return returnValue;
  }

  private void loadMetModel() {
    if (project != null) {
      MetProxy metProxy = project.getMetProxy(this.getMetModelName());
      // metProxy is null when the met model name is unknown to the project, so it is released only if found.
      this.metModel = this.context.loadMetModel(this.getMetModelName());
      if (this.metModel == null) {
        // no met model found:
        this.reportError(11002, null);
        // The proxy is released on failure, so only a loaded model keeps a hold that dispose later
        // releases.
        if (metProxy != null) {
          metProxy.release();
        }
      }
    }
  }

  /**
   *
   * @param element
   */
  public void refreshElement(BasinElement2 element) {
    // Throws NullPointerException when elements is null; the listeners calling this catch and log
    // it.
    for (BasinElement2 element2 : elements) {
      if (DataUtil.getCollator().equals(element2.getName(), element.getName())) {
        break;
      }
    }

  }

  /**
   * Applies the option string and value to all the elements in the list of
   * elements of this ordinate.
   *
   * @param option the option to apply.
   * @param optionValue the value of the option to apply.
   */
  public void applyOptionToElements(String option, String optionValue) {
    // The list is loaded if needed, but loadElements may still leave it null, and then nothing is
    // applied.
    if (this.elements == null) {
      this.loadElements();
    }
    if (this.metModel == null) {
      this.loadMetModel();
    }
    if (elements == null) {
      return;
    }
    for (BasinElement2 element2 : elements) {
      element2.setPathParts(option, optionValue);
      if (element2.getElementType().equals(ElementType.SUBBASIN) && (this.metModel != null)) {
        // Subbasins are also given the option in the met model, so the met model writes to the
        // same output as the basin element.
        metModel.getSubbasin(element2.getName()).applyOption(option, optionValue);
      }
    }
  }

  /**
   * Sets the time window for this ordinate's simulation on all the elements in
   * its elements list.
   *
   * @param start the simulation start time for the ordinate.
   * @param end the simulation end time for the ordinate.
   * @param timeInterval the time interval for the output time series.
   */
  public void applyTimeWindow(LocalDateTime start, LocalDateTime end,
          int timeInterval) {
    if (this.elements == null) {
      this.loadElements();
    }
    if (this.metModel == null) {
      this.loadMetModel();
    }
    if (elements == null) {
      return;
    }
    for (BasinElement2 element : elements) {
      element.updateTimeWindow(start, end, timeInterval);
      if (element.getElementType().equals(ElementType.SUBBASIN) && (this.metModel != null)) {
        // Subbasins also get the window in the met model so that the met and basin computations
        // cover the same period.
        metModel.getSubbasin(element.getName()).setTimeWindow(start, end, timeInterval);
      }
    }
  }

  /**
   * Builds the display id from the analysis prefix, the element name and the
   * AEP.
   *
   * @return
   */
  public String getDisplayId() {
    // For example, prefix "FA_", element "Outlet" and AEP "0.01" give "FA_Outlet:0.01"; a null
    // part prints as "null".
    return this.context.getPrefix() + this.getElementName() + ":" + this.getAEP();
  }

  private FrequencyAnalysis getContext() {
    return this.context;
  }

  ///
  ///   Issue an error:
  ///
  /**
   *
   * @param errorCode
   * @param args
   */
  private void reportError(int errorCode, Object[] args) {
    getContext().issueError(
            errorCode, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
  }

  /**
   *
   * @param pw
   */
  @Override
  public void writeDetails(PrintWriter pw) {
    pw.println();
    pw.println("     Frequency Ordinate: ");
    pw.println("     Ordinate Name: " + this.getOrdinateName());
    pw.println("     Analysis Name: " + this.getAnalysisName());
    pw.println("     AEP: " + this.getAEP());
    pw.println("     Met Model Name: " + this.getMetModelName());
    pw.println("     Basin Model Name: " + this.getBasinModelName());
    pw.println("     Element Name: " + this.getElementName());
    if (this.getTimeSeriesType() != null) {
      pw.println("     Time Series Type: " + this
              .getTimeSeriesType().getKind());
    }
    HecTime time = this.getStartTime();
    if (time != null && time.isDefined()) {
      pw.println("     Start Date: " + time.date());
      pw.println("     Start Time: " + time.time());
    }

    time = this.getEndTime();
    if (time != null && time.isDefined()) {
      pw.println("     End Date: " + time.date());
      pw.println("     End Time: " + time.time());
    }
    int interval = this.getTimeInterval();
    // Integer.MIN_VALUE counts as an unset interval and the line is left out.
    if (interval != Integer.MIN_VALUE) {
      pw.println("     Time Interval: " + interval);
    }
    pw.println("     End Frequency Ordinate:");
  } // end FUNCTION writeDetails

  /**
   * Load the analysis point properties.
   *
   * @param properties
   */
  public void loadProperties(List<ParsedLine> properties) {

    // A StartTime seen before any StartDate is parsed with an empty date, so the file must list
    // the date before the time.
    String startDate = "";
    String endDate = "";

    for (ParsedLine property : properties) {

      if (property.key.equalsIgnoreCase("OrdinateName")) {
        this.setOrdinateName(property.value);
        property.used = true;

      } else if (property.key.equalsIgnoreCase("AnalysisName")) {
        this.setAnalysisName(property.value);
        property.used = true;

      } else if (property.key.equalsIgnoreCase("AEP")) {
        this.setAEP(property.value);
        property.used = true;

      } else if (property.key.equalsIgnoreCase("MetModelName")) {
        this.setMetModelName(property.value);
        property.used = true;

      } else if (property.key.equalsIgnoreCase("BasinModelName")) {
        this.setBasinModelName(property.value);
        property.used = true;

      } else if (property.key.equalsIgnoreCase("ElementName")) {
        this.setElementName(property.value);
        property.used = true;

      } else if (property.key.equalsIgnoreCase("TimeSeriesType")) {
        // TimeSeriesType is stored by kind name and turned back into a SeriesType.
        this.setTimeSeriesType(SeriesType.forKind(SeriesKind.parse(property.value)));
        property.used = true;

      } else if (property.key.equalsIgnoreCase("StartDate")) {
        // The date is only held here; the start time is set when the StartTime line arrives,
        // joined to the date as "date, time".
        startDate = FileUtil.normalizeDate(property.value);
        property.used = true;

      } else if (property.key.equalsIgnoreCase("StartTime")) {
        setStartTime(DataUtil
                .parseDateTime(startDate + ", " + property.value));
        property.used = true;

      } else if (property.key.equalsIgnoreCase("EndDate")) {
        endDate = FileUtil.normalizeDate(property.value);
        property.used = true;

      } else if (property.key.equalsIgnoreCase("EndTime")) {
        setEndTime(DataUtil
                .parseDateTime(endDate + ", " + property.value));
        property.used = true;

      } else if (property.key.equalsIgnoreCase("TimeInterval")) {
        // A value that is not a number throws NumberFormatException and stops loading the
        // remaining properties.
        setTimeInterval(Integer.parseInt(property.value));
        // Keys that do not match stay unused, which leaves them for other readers of the same
        // lines.
        property.used = true;
      }
    }
  }

  /**
   * Determines whether this analysis point is missing any required attribute.
   *
   * @return
   */
  public boolean isMissingFields() {
    boolean isMissing = false;

    // Checks stop at the first missing field; the time interval is never checked.
    if (this.getAEP() == null || this.getAEP().equals("")) {
      isMissing = true;
    } else if (this.getMetModelName() == null || this.getMetModelName().equals("")) {
      isMissing = true;
    } else if (this.getBasinModelName() == null || this.getBasinModelName().equals("")) {
      isMissing = true;
    } else if (this.getElementName() == null || this.getElementName().equals("")) {
      isMissing = true;
    } else if (this.getTimeSeriesType() == null) {
      isMissing = true;
    } else if (this.getStartTime() == null) {
      isMissing = true;
    } else if (this.getEndTime() == null) {
      isMissing = true;
    }

    return isMissing;
  }

  /**
   * renameElement
   *
   * @param oldName
   * @param newName
   */
  public void renameElement(String oldName, String newName) {
    // Names are compared with the shared collator so the match follows the same rules as element
    // lookup elsewhere.
    if (DataUtil.getCollator().equals(oldName, this.getElementName())) {
      this.setElementName(newName);
    }
  }

  ///
  ///   Listener Administration:
  ///
  protected List<AnalysisPointListener> copyPointListeners() {
    List<AnalysisPointListener> returnValue = new ArrayList<>();
    if (this.listeners != null) {
      // Listeners are notified through a copy, so one may remove itself during a callback without
      // a ConcurrentModificationException.
      synchronized (this.listeners) {
        returnValue = new ArrayList<>(this.listeners);
      }
    }
    return returnValue;
  }

  public void addListener(AnalysisPointListener listener) {
    synchronized (this.listeners) {
      this.listeners.add(listener);
    }
  }

  public void removeListener(AnalysisPointListener listener) {
    synchronized (this.listeners) {
      this.listeners.remove(listener);
    }
  }

  private void clearListeners() {
    // Every listener is told this point is disposed before the list is cleared, so each can drop
    // its reference.
    if ((this.listeners != null) && (!this.listeners.isEmpty())) {
      synchronized (this.listeners) {
        // Notify through a copy:
        Vector<AnalysisPointListener> vlisteners = new Vector<>(this.listeners);
        Iterator<AnalysisPointListener> iterator = vlisteners.iterator();
        while (iterator.hasNext()) {
          iterator.next().analysisPointDisposed();
        }
        this.listeners.clear();
      }
    }
  }

  private void fireAEPChanged(String aep) {
    // Each fire method asks the base class through canFireEvents with a null time before notifying
    // anyone.
    if (this.setLastModified((HecTime) null)) {
      List<AnalysisPointListener> listeners = this.copyPointListeners();
      for (AnalysisPointListener listener : listeners) {
        listener.aepChanged(aep);
      }
    }
  }

  private void fireMetModelNameChanged(String mmName) {
    if (this.setLastModified((HecTime) null)) {
      List<AnalysisPointListener> listeners = this.copyPointListeners();
      for (AnalysisPointListener listener : listeners) {
        listener.metModelNameChanged(mmName);
      }
    }
  }

  private void fireBasinModelNameChanged(String bmName) {
    if (this.setLastModified((HecTime) null)) {
      List<AnalysisPointListener> listeners = this.copyPointListeners();
      for (AnalysisPointListener listener : listeners) {
        listener.basinModelNameChanged(bmName);
      }
    }
  }

  private void fireElementNameChanged(String elementName) {
    if (this.setLastModified((HecTime) null)) {
      List<AnalysisPointListener> listeners = this.copyPointListeners();
      for (AnalysisPointListener listener : listeners) {
        listener.elementNameChanged(elementName);
      }
    }
  }

  private void fireTimeSeriesTypeChanged(SeriesType seriesType) {
    if (this.setLastModified((HecTime) null)) {
      List<AnalysisPointListener> listeners = this.copyPointListeners();
      for (AnalysisPointListener listener : listeners) {
        listener.timeSeriesTypeChanged(seriesType);
      }
    }
  }

  ///
  ///   Comparable Interface:
  ///
  @Override
  public int compareTo(Object o) {
    // Throws ClassCastException when o is not an AnalysisPoint.
    return this.compareTo2((AnalysisPoint) o);
  }
}
