package hms.gui.results;

import hec.heclib.util.HecTime;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeListener;
import hms.model.project.Project2;

import java.util.logging.Level;

/**
 * Listens to a compute and refreshes the summary panel when it changes.
 */
class ProjectSummaryListener
  extends ComputeListener
{
/**
 * The panel owns this object's description and existence.
 */
  private ElementSummaryPanel panel;

/**
 * Creates an instance of the listener attached to the indicated Compute,
 * forwarding the information to the indicated panel.
 *
 * @param compute The compute bounded by the panel.
 * @param panel The visual reports provider.
 */
  public ProjectSummaryListener
    (ComputeBase compute, ElementSummaryPanel panel)
    {super(compute);
    this.panel = panel;
    return;
  }

/**
 * This should detach the listener.
 */
  @Override
    public void detach()
      {super.detach();
    // Cleared on detach, so a late event is logged and does not update a released panel.
    this.panel = null;
    return;
  }

/**
 * Refreshes the panel status when the Last Modified field changes.
 *
 * @param evt The HecTime replacement for the previous value.
 */
  @Override
    public void onLastModifiedChanged (HecTime evt)
    {
      try {
      panel.updateExecutionTime();
      }
      catch (NullPointerException np) {
        ElementSummaryPanel.LOGGER.log(java.util.logging.Level.SEVERE, np, np::getMessage);
      }
      return;
  }

/**
 * Refreshes the panel status when the compute input changes.
 */
  @Override
    public void onInputChanged()
      {
      try {
      panel.updateExecutionTime();
      }
      catch (NullPointerException np) {
        ElementSummaryPanel.LOGGER.log(java.util.logging.Level.SEVERE, np, np::getMessage);
      }
      return;
  }

/**
 * Resets the panel's execution time when the new Last Execution time is missing or undefined.
 *
 * @param evt The HecTime object providing the executed time of the computation.
 */
  @Override
    public void onLastExecutionChanged (HecTime evt)
      {try {
      // A defined time is ignored; only a missing or undefined one resets the panel.
      if ((evt == null) || !evt.isDefined()) {
      panel.updateExecutionTime();
      }}
      catch (NullPointerException np) {
        ElementSummaryPanel.LOGGER.log(java.util.logging.Level.SEVERE, np, np::getMessage);
      }
    return;
  }

/**
 * Refreshes the panel's compute when the flag is set, its status otherwise.
 *
 * @param compute The Project2 reference given with the event.
 * @param evt The flag given with the event.
 */
  @Override
    public void onComputeEventFlag (Project2 compute, boolean evt)
      {
      try {
        // A set flag refreshes the compute, a clear flag only the status.
        if (evt)
          {panel.relayout();}
        else
          {panel.updateExecutionTime();}
      }
      catch (NullPointerException np) {
        ElementSummaryPanel.LOGGER.log(java.util.logging.Level.SEVERE, np, np::getMessage);
      }

      return;
    }
}
