/*
 * Watches the paired-data container and, when a diameter-percent table is added, removed or
 * renamed, has FireLossPanel rebuild its grade-curve list; events for other paired-data types are
 * ignored. FireLossPanel releases this listener by calling refresh(), which runs the superclass
 * refresh and then drops the panel reference.
 */
package hms.gui.basin;

import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;

import java.util.logging.Level;

class PercentTableListener extends PairedDataListener
{
  protected FireLossPanel panel;

  public PercentTableListener(final FireLossPanel panel, final PairedDataContainer2 datastore)
  {
    super(datastore);
    this.panel = panel;
  }

  @Override
  public void refresh()
  {
    super.refresh();
    panel = null;
  }

  @Override
  public void onPairedDataAdded(final PairedData data)
  {
    try
    {
      if (data.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE))
      {
        // The panel posts the rebuild itself to the event thread. A panel cleared by refresh(), or
        // a null data item, gives a NullPointerException that is logged at SEVERE.
        panel.reloadGradeCurveOptions();
      }
    }
    catch (final NullPointerException e)
    {
      FireLossPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }

  @Override
  public void onPairedDataRemoved(final PairedData data)
  {
    try
    {
      if (data.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE))
      {
        panel.reloadGradeCurveOptions();
      }
    }
    catch (final NullPointerException e)
    {
      FireLossPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }

  @Override
  public void onPairedDataRenamed(final String oldLabel, final PairedData data)
  {
    try
    {
      if (data.getType().equals(PairedDataType.DIAMETER_PERCENT_TABLE))
      {
        panel.reloadGradeCurveOptions();
      }
    }
    catch (final NullPointerException e)
    {
      FireLossPanel.LOGGER.log(Level.SEVERE, e, e::getMessage);
    }
  }
}
