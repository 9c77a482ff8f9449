package hms.gui.results;

import hec.heclib.util.HecTime;
import hms.model.project.ComputeBase;
import hms.model.project.ComputeListener;
import hms.model.project.Project2;

import java.util.logging.Level;

/**
 * This event handler is attached to a compute object, refreshing the owning SummaryTablePanel when
 * the compute changes.
 */
class ProjectEventListener
  extends ComputeListener
{
/**
 * The owner object for the current listener.
 */
  final SummaryTablePanel owner;

/**
 * INTERNAL -- Create a listener for compute changes.
 *
 * @param owner The SummaryTablePanel instance that owns this listener.
 * @param compute The ComputeBase object to listen to.
 */
  ProjectEventListener (SummaryTablePanel owner, ComputeBase compute)
    {super(compute);

    this.owner = owner;

    return;
  }

/**
 * This should detach the listener.
 */
  @Override
    public void detach()
      {super.detach();
  }

/**
 * Notify the component that the Last Modified field has been changed. Refreshes the table.
 *
 * @param evt The new Last Modified date/time.
 */
  @Override
    public void onLastModifiedChanged (HecTime evt)
    {
      try {
          owner.refreshTime();
      }
      catch (NullPointerException np) {
        SummaryTablePanel.LOGGER.log (Level.SEVERE, np, np::getMessage);
      }

      return;
    }

/**
 * Called when a change in the compute's input is detected. Refreshes the table.
 */
  @Override
    public void onInputChanged ()
    {
      try {
          owner.refreshTime();
      }
      catch (NullPointerException np) {
        SummaryTablePanel.LOGGER.log (Level.SEVERE, np, np::getMessage);
      }

      return;
    }

/**
 * Notify the module that the Last Execution field has been changed. Everything is refreshed when
 * the new time is missing or undefined.
 *
 * @param evt The HecTime replacement for the previous value.
 */
  @Override
    public void onLastExecutionChanged (HecTime evt)
    {
      try {
          // Only a missing or undefined time triggers a full refresh; a defined time does nothing.
          if ((evt == null) || !evt.isDefined()) {
          owner.closeView();
        }
      }
      catch (NullPointerException np) {
        SummaryTablePanel.LOGGER.log (Level.SEVERE, np, np::getMessage);
      }

      return;
    }

/**
 * Receives a compute event flag. When the flag is set the compute is refreshed, otherwise the
 * table is refreshed.
 *
 * @param compute The Project2 reference given with the event.
 * @param evt The flag given with the event.
 */
  @Override
    public void onComputeEventFlag (Project2 compute, boolean evt)
    {
      try {
        // A set flag refreshes the compute, a clear flag only the table.
        if (evt)
          {owner.rebuildLayout();}
        else
          {owner.refreshTime();}
      }
      catch (NullPointerException np) {
        SummaryTablePanel.LOGGER.log (Level.SEVERE, np, np::getMessage);
      }

      return;
    }
}
