package hms.gui.results;

import hec.heclib.util.HecTime;
import hms.ParameterValue;
import hms.cache.SinkResult;
import hms.cache.SimulationResult;
import hms.cache.TimeSeriesBuffer;
import hms.gui.Disposable2;
import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.data.ProjectDataRegistry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

/**
 * A summary record for one element, holding the formatted values taken from a simulation result.
 * Sink results supply their own values for some of the fields.
 */
public class GlobalSummaryRecord
implements Disposable2, ElementView
{
  /**
   * Used only for the warning from save.
   */
  private static final Logger logger =
    Logger.getLogger(GlobalSummaryRecord.class.getName());

/**
 * The basin associated with a summary data record.
 */
  private final String basinName;

/**
 * Formatted values taken from the result.
 */
  private final String timeText, statusText, peakText, volumeText;

/**
 * Formatted values taken from the result.
 */
  private final String identifier, summaryLine, detailText;

  private final HecTime startTime;

/**
 * The property change support object managing all of the listeners receiving change notifications.
 */
  private final PropertyChangeSupport changeSupport;

/**
 * INTERNAL -- Creates an instance of a global summary record for the table display.
 *
 * @param simulation The SimulationResult object to use for the contents of the record.
 */
  public GlobalSummaryRecord (SimulationResult simulation)
  {super();

    TimeSeriesBuffer data = simulation.getTimeSeries();

    basinName = simulation.getBasinName();

    // One ParameterValue is reused and appended to step by step, so each field holds what toString
    // returns after the appends so far.
    ParameterValue value = new ParameterValue();
      value.append(data.stdDev);
      value.appendUnits(ProjectDataRegistry.getSettings().getUnitsLabel());

    identifier = value.toString();

    // Sink results supply the summary, time and detail values; other results use minimum, minimum
    // time and mean.
    if (data instanceof SinkResult) {
      SinkResult sink = (SinkResult)data;

      // Set the value.
        value.append(sink.sinkValue);

        summaryLine = value.toString();
        startTime = sink.sinkTime;

      value.append(sink.sinkDetail);
        detailText = value.toString();

      value.append(sink.sinkTail);
    }
    else {
      // Set the value.
        value.append(data.minimum);

        summaryLine = value.toString();
        startTime = data.minimumTime;

      value.append(data.mean);
        detailText = value.toString();

      value.append(data.sum);
    }

    // Taken after the last branch-specific append, so it reflects sinkTail or sum.
    timeText = value.toString();

    // The appends run in a fixed order and each field reads the state at that point; reordering
    // them changes every later field.
    value.append(data.skew);
      statusText = value.toString();
    value.append(data.kurtosis);
      volumeText = value.toString();
    value.append(data.total);
      peakText = value.toString();

    changeSupport = new PropertyChangeSupport(this);

    return;
  }

/**
 * Returns the basin name of this record.
 */
  @Override
    public String getName()
    {return basinName;}

/**
 * Looks up the BasinInfo for the basin name of this record.
 */
  @Override
    public BasinInfo getId()
    {return BasinLookup.of(basinName);}

/**
 * Returns the identifier string for this element.
 */
  String getIdentifier()
    {return identifier;}

/**
 * @return String The formatted summary line value.
 */
  String getDetailText()
    {return summaryLine;}

/**
 * @return HecTime The time associated with the summary line value.
 */
  HecTime getStartTime()
    {return startTime;}

/**
 * @return String The formatted detail value.
 */
  String getStatusText()
    {return detailText;}

/**
 * @return String The formatted time text value.
 */
  String getTimeText()
    {return timeText;}

/**
 * @return String The formatted status value.
 */
  String getPeakText()
    {return statusText;}

/**
 * @return String The formatted volume value.
 */
  String getVolumeText()
    {return volumeText;}

/**
 * @return String The formatted final value.
 */
  String getFinalText()
    {return peakText;}

/**
 * Removes a listener from this record.
 *
 * @param listener The event listener object to remove.
 */
  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener)
    {this.changeSupport.removePropertyChangeListener(listener);}

/**
 * Adds an event listener to this record.
 *
 * @param listener The event listener object to attach.
 */
  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener)
    {this.changeSupport.addPropertyChangeListener(listener);}

/**
 * Uses the ElementView default.
 */
  @Override
  public void dispose()
    {ElementView.super.dispose();}

/**
 * Not supported for global summary records; only logs a warning.
 */
  @Override
  public void save()
  {
    logger.warning(() -> "This method should not be used to save values in the global summary framework");

    return;
  }

}
