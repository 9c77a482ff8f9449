package hms.model.met.gage;

import hec.heclib.util.HecTime;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.model.Element2;
import hms.model.ModelException2;
import hms.model.TimeStep;
import hms.model.basin.BasinElement2;
import hms.model.data.DataSource2;
import hms.model.data.gage.GageType;
import hms.model.met.MetDataSource;
import hms.model.met.HumidityMeasureType;
import hms.model.met.MetComponent;
import hms.model.met.MetComponentType2;
import hms.model.met.MetModel;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Humidity method for components based on humidity gages.
 */
public class GageHumidity extends ElementBase implements MetDataSource {
  
  /** Warnings already reported, so each one is only emitted once. */
  private final Set<String> warnedMessages = new HashSet<String>();

  /**
   * Construct with the owning model.
   * 
   * @param model the MetModel that owns this method.
   */
  GageHumidity(MetModel model) {
    super(model);
  }

  /**
   * Copy constructor.
   * 
   * @param other the method to copy.
   * @param model the MetModel that owns this element.
   */
  GageHumidity(GageHumidity other, MetModel model) {
    super(other, model);
  }

  @Override
  public DewPointMethodType getDewPointType() {
    return DewPointMethodType.GAGE_HUMIDITY;
  }

  @Override
  public boolean isStormBased() {
    return true;
  }

  @Override
  public HumidityMeasureType getVariable() {
    return HumidityMeasureType.RELATIVE_HUMIDITY;
  }

  @Override
  public AbstractGageMet createElementData(MetComponent owner) {
    return new HumidityGage(owner, getUnitSystem());
  }

  
  @Override
  public AbstractGageMet copyElementData(AbstractGageMet original, MetComponent owner) {
    return new HumidityGage((HumidityGage) original, owner);
  }

  /**
   * Loads the gage series of each component whose data can
   * reach into the simulation time window.
   *   
   * @param components the components of our model to initialize
   */
  @Override
  public void applyTimeWindow(List<? extends MetComponent> components, 
      String diagnostic, Set<MetComponentType2> dependentTypes) {
    
    Project2 project = getProject();
    HecTime start = project.getStartTime();
    // Skip all loading when the run starts after the latest data any component could supply, since
    // no component would need its series.
    if (start.isDefined() && start.greaterThan(getLatestTime(components))) {
      // -- no data to be loaded
      return;
    }
    // One reused list lets the same latest-time test be applied to a single component at a time.
    List<MetComponent> singleton = new ArrayList<MetComponent>();
    for (MetComponent component : components) {
      singleton.clear();
      singleton.add(component);
      // A component whose own data ends before the start is skipped, even when others still
      // overlap the run.
      if (start.isDefined() && start.greaterThan(getLatestTime(singleton))) {
        continue;
      }
      HumidityGage series = (HumidityGage) component.getGage();
      series.loadSeries(project);
      // Each gage load can be long, so other threads get a turn between components.
      Thread.yield();
    }
  }

  @Override
  public double computeHumidity(Element2 element, TimeStep time) {
    // The gage is found by the element's name, so the element and its component must share that
    // name.
    String name = element.getId().getName();
    AbstractGageMet gage = findSeries(name);
    if (gage == null) {
      reportError(24650, new Object [] {name}, ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
      // A missing component is reported to the display list and then stops the computation.
      throw new ModelException2();
    }
    return gage.getDewPointAt(time);
  }
  
  @Override
  public double[] computeHumidities(Element2[] elements, TimeStep time) {
    double[] values = new double[elements.length];
    for (int i = 0; i < values.length; i++) {
      String name = elements[i].getId().getName();
      AbstractGageMet gage = findSeries(name);
      // NaN stays in the slot only if the lookup below fails and the exception is caught above.
      values[i] = Double.NaN;
      if (gage == null) {
        reportError(24650, new Object [] {name}, ErrorLevel.ERROR,
            ErrorDestination.DISPLAYLIST);
        throw new ModelException2();
      }
      // For this method getValues returns dew point values, while getAdjustedValues returns
      // humidity.
      values[i] = gage.getDewPointAt(time);
    }
    return values;
  }

  /**
   * Returns the humidity at the element, no less than 1.0.  When the
   * model is lenient, lower values are raised to 1.0 and a warning is
   * emitted once per message; otherwise an error is reported.
   * 
   * @param element the element where the value is requested.
   * @param time the time step of the requested value.
   * @return the humidity value.
   */
  @Override
  public double computeRate(Element2 element, TimeStep time) {
    String name = element.getId().getName();
    AbstractGageMet gage = findSeries(name);
    if (gage == null) {
      reportError(24650, new Object [] {name}, ErrorLevel.ERROR,
          ErrorDestination.DISPLAYLIST);
      throw new ModelException2();
    }
    double humidity = gage.getHumidityAt(time);
    // The same time label and name feed both the warning text and the duplicate check.
    Object [] arguments = new Object[] { time.getLabel(), name};
    if (humidity < 1.0) {
      if (getModel().isLenient()) {
        String message = ErrorProcessor.getFormattedMessage(
            ErrorLevel.WARNING, 22190, 
            arguments);
        // Warnings are kept apart by their formatted text, so each time step and element pair is
        // warned about once for the life of this object.
        if (!warnedMessages.contains(message)) {
          ErrorProcessor.notifyError(22190,
              arguments, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
          warnedMessages.add(message);
        }
        // Only the lenient path clamps; a value of exactly 1.0 passes unchanged.
        humidity = 1.00;
      } else {
        ErrorProcessor.notifyError(22192,
            arguments, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
        throw new ModelException2();
      }
    }
    return humidity;
  }

  @Override
  public double[] computeRates(Element2[] elements, TimeStep time) {
    double[] values = new double[elements.length];
    for (int i = 0; i < values.length; i++) {
      String name = elements[i].getId().getName();
      AbstractGageMet gage = findSeries(name);
      values[i] = Double.NaN;
      if (gage == null) {
        reportError(24650, new Object [] {name}, ErrorLevel.ERROR,
            ErrorDestination.DISPLAYLIST);
        throw new ModelException2();
      }
      values[i] = computeRate(elements[i], time);
    }
    return values;
    
  }

  /**
   * Returns null when the model has no component with this name; callers report this and throw.
   */
  private AbstractGageMet findSeries(String name) {
    MetComponent owner = getModel().findComponent(name);
    if (owner != null) {
      return owner.getGage();
    } else {
      return null;
    }
  }

  @Override
  public void readParameters(List<ParsedLine> parsed) {
    // Parsing is switched off while lines are consumed and switched back on at the end.
    setNotificationsEnabled(false);
    readBaseProperties(parsed);
    for (ParsedLine line : parsed) {
      if (line.used) {
        continue;
      } else if (line.key.equalsIgnoreCase("DewPointParameters")) {
        line.used = true;
        continue;
      } else if (line.key.equalsIgnoreCase("End")) {
        line.used = true;
        // Lines after "End" are left for the caller.
        break;
      }
    }
    setNotificationsEnabled(true);
  }
  
  /**
   * Write out the method parameters, plus global parameters.
   * @param writer the PrintWriter that parameters will be written to
   */
  @Override
  public int writeParameters(PrintWriter writer) {
    super.writeParameters(writer);
    // The closing "End:" line matches the key that readInputs stops at.
    writer.println("End:");
    return 0;
  }

  @Override
  public int countOf(List<BasinElement2> basins) {
    return 0;
  }

  @Override
  public void setCount(int precision) { }

  @Override
  public void loadRecords(DataSource2 store) { }

  @Override
  public GageType getData() {
    return GageType.HUMIDITY;
  }

}
